package ru.zendavex;

import android.widget.TabHost;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's TabHost shadow keeps tabs in a list of its own (the TabWidget gets no tab views) and finds the
 * TabWidget only through an attached Activity, so a fragment's tabs are empty while its view is created. This
 * takes its place and adds nothing (so does Spec for Robolectric's TabSpec shadow): the platform's TabHost runs as
 * on a device. Both are named in robolectric.properties.
 */
@Implements(TabHost.class)
public class PlatformTabHost extends ShadowViewGroup {
    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }
}
