// Stands in for the screen area that the phone's soft keyboard covers, as views see it.
package ru.zendavex;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.graphics.Rect;
import android.view.Display;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Robolectric answers a view's getWindowVisibleDisplayFrame with the display's size (Display.getRectSize); on a phone
 * the soft keyboard's part of the screen is left out. AppHost sets [covered] while the keyboard shows. Named in
 * robolectric.properties.
 */
@Implements(Display.class)
public class KeyboardHost extends ShadowDisplay {
    /** Pixels at the bottom of the screen that the soft keyboard covers. */
    static volatile int covered;

    /**
     * The Display this shadow serves, injected by Robolectric.
     */
    @RealObject private Display display;

    @Implementation
    protected void getRectSize(Rect out) {
        // Calls Display's own getRectSize through the @Direct reflector method, bypassing this
        // shadow so it does not call itself, then trims the keyboard. For example, a 1920 px tall
        // rect with covered 700 ends at 1220.
        reflector(DisplayReflector.class, display).getRectSize(out);
        out.bottom -= covered;
    }

    /**
     * Gives the shadow access to the real getRectSize.
     */
    @ForType(Display.class)
    interface DisplayReflector {
        @Direct void getRectSize(Rect out);
    }
}
