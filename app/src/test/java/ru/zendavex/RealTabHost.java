/*
 * Two Robolectric shadows with no shadowed methods, so calls on TabHost and TabHost.TabSpec run
 * the framework's own code.
 */
package ru.zendavex;

import android.widget.TabHost;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's legacy ShadowTabHost / ShadowTabSpec fake TabHost (its TabWidget is looked up only
 * through an Activity, so a fragment's TabHost has none while its view is built). These shadows
 * replace them without implementing anything, so the real TabHost runs as on a device
 * (robolectric.properties names them).
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {
    /**
     * Static nested class, so Robolectric can create it without a RealTabHost instance; it is
     * empty like its outer class.
     */
    @Implements(TabHost.TabSpec.class)
    public static class Spec { }
}
