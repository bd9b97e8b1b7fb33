/*
 * Multiplies a value by the system display density; toDpI truncates, so 3 at density 1.5 gives 4.
 */
package ru.zendavex.utill;

import android.content.res.Resources;

public class DimensionConverter {
    public static int toDpI(int baseVal) {
        return (int) (baseVal * Resources.getSystem().getDisplayMetrics().density);
    }

    public static float toDpF(int baseVal) {
        return baseVal * Resources.getSystem().getDisplayMetrics().density;
    }
}
