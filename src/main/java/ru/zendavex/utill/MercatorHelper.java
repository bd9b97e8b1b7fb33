/*
 * Converts between latitude/longitude and a 256-unit Mercator world square whose origin is at
 * 128,128. The Pixel methods wrap the Point ones and scale their results by 2^zoom. All of them
 * share the static origin and scale constants.
 */
package ru.zendavex.utill;

import android.graphics.PointF;

public class MercatorHelper {

    private static PointF pixelOrigin_ = new PointF(128,128);
    private static float pixelsPerLonDegree_ = 256/360.0f;
    private static float pixelsPerLonRadian_ = 256/(2*(float)Math.PI);
    private static final float _RANGE = 256f;

    /**
     * Clamps value to the range opt_min to opt_max; if opt_min exceeds opt_max the result is
     * opt_max.
     */
    public static float bound(float value, float opt_min, float opt_max) {
        return Math.min(Math.max(value, opt_min), opt_max);
    }

    public static PointF fromLatLngToPoint(float lat, float lon) {
        PointF point = new PointF(0, 0);
        float origin_x , origin_y , siny;

        // The longitude is wrapped into 0..360 before x is computed. For example, -90 becomes
        // 270, so x = 128 + 270 × 0.711 ≈ 320.
        while (lon > 360f) {
            lon -= 360f;
        }
        while (lon < 0f) {
            lon += 360f;
        }

        origin_x = pixelOrigin_.x;
        origin_y = pixelOrigin_.y;
        point.x = origin_x + lon * pixelsPerLonDegree_;

        // Clamping keeps the log argument finite; at a sine of exactly 1 or -1 the ratio would be
        // infinite or zero.
        siny = bound((float)Math.sin(degreesToRadians(lat)), -0.9999f, 0.9999f);

        // A latitude of 0 gives y = 128, and larger values give smaller y.
        point.y =(float)(origin_y +  0.5 * Math.log((1.0f + siny) / (1.0f - siny))* (-pixelsPerLonRadian_));
        return point;
    }

    public static PointF fromPointToLatLng(PointF point) {
        float origin_x, origin_y, i1, i2, i3;
        origin_x = pixelOrigin_.x;
        origin_y = pixelOrigin_.y;
        // Inverts the forward mapping; x values 128 to 384 give longitudes 0 to 360, so x = 320
        // returns 270 rather than -90.
        i1 = (point.x - origin_x) / pixelsPerLonDegree_;
        i2 = (point.y - origin_y) / (-pixelsPerLonRadian_);
        i3 = radiansToDegrees((float) Math.atan((float) Math.exp(i2)) * 2f - (float) (Math.PI / 2));
        // Latitude is returned in x and longitude in y, the reverse of the argument order of
        // fromLatLngToPoint.
        return new PointF(i3, i1);
    }

    public static PointF fromPixelToLatLng(int x, int y, float zoom) {
        return fromPointToLatLng(new PointF((float) (x / Math.pow(2, zoom)),(float)(y / Math.pow(2, zoom))));
    }

    public static PointF fromLatLngToPixel(float lat, float lon, float zoom) {
        PointF point = fromLatLngToPoint(lat, lon);
        // Example: zoom 2 multiplies by 4, so a point x of 320 becomes pixel 1280.
        point.x =(float)Math.round(point.x * Math.pow(2, zoom));
        point.y = (float)Math.round(point.y * Math.pow(2, zoom));
        return point;
    }

    public static float degreesToRadians(float deg) {
        return deg * (float) (Math.PI / 180);
    }

    public static float radiansToDegrees(float rad) {
        return rad / (float) (Math.PI / 180);
    }
}
