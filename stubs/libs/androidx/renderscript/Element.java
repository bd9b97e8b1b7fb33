// Stand-in for the AndroidX RenderScript support library (androidx.renderscript), which no package registry serves: only the members this project calls.
package androidx.renderscript;

/** A data element type: wraps the platform android.renderscript.Element. */
public class Element {
    final android.renderscript.Element platform;

    private Element(android.renderscript.Element platform) {
        this.platform = platform;
    }

    /** Four unsigned 8-bit channels (RGBA_8888 pixels). */
    public static Element U8_4(RenderScript rs) {
        return new Element(android.renderscript.Element.U8_4(rs.platform));
    }
}
