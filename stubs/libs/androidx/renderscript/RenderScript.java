// Stand-in for the AndroidX RenderScript support library (androidx.renderscript), which no package registry serves: only the members this project calls.
package androidx.renderscript;

import android.content.Context;

/** A RenderScript context: wraps the platform android.renderscript.RenderScript. */
public class RenderScript {
    final android.renderscript.RenderScript platform;

    private RenderScript(android.renderscript.RenderScript platform) {
        this.platform = platform;
    }

    public static RenderScript create(Context context) {
        return new RenderScript(android.renderscript.RenderScript.create(context));
    }

    public void destroy() {
        platform.destroy();
    }
}
