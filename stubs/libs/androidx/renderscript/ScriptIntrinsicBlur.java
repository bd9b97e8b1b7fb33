// Stand-in for the AndroidX RenderScript support library (androidx.renderscript), which no package registry serves: only the members this project calls.
package androidx.renderscript;

/** Gaussian blur: wraps the platform android.renderscript.ScriptIntrinsicBlur. */
public class ScriptIntrinsicBlur {
    private final android.renderscript.ScriptIntrinsicBlur platform;

    private ScriptIntrinsicBlur(android.renderscript.ScriptIntrinsicBlur platform) {
        this.platform = platform;
    }

    public static ScriptIntrinsicBlur create(RenderScript rs, Element element) {
        return new ScriptIntrinsicBlur(android.renderscript.ScriptIntrinsicBlur.create(rs.platform, element.platform));
    }

    /** radius in pixels, 0 < radius <= 25 */
    public void setRadius(float radius) {
        platform.setRadius(radius);
    }

    public void setInput(Allocation input) {
        platform.setInput(input.platform);
    }

    public void forEach(Allocation output) {
        platform.forEach(output.platform);
    }

    public void destroy() {
        platform.destroy();
    }
}
