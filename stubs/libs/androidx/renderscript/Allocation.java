// Stand-in for the AndroidX RenderScript support library (androidx.renderscript), which no package registry serves: only the members this project calls.
package androidx.renderscript;

import android.graphics.Bitmap;

/** Memory for a script: wraps the platform android.renderscript.Allocation. */
public class Allocation {
    final android.renderscript.Allocation platform;

    private Allocation(android.renderscript.Allocation platform) {
        this.platform = platform;
    }

    public static Allocation createFromBitmap(RenderScript rs, Bitmap bitmap) {
        return new Allocation(android.renderscript.Allocation.createFromBitmap(rs.platform, bitmap));
    }

    public void copyTo(Bitmap bitmap) {
        platform.copyTo(bitmap);
    }

    public void destroy() {
        platform.destroy();
    }
}
