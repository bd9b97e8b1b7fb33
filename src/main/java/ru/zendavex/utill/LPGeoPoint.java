/*
 * Projects a Location onto a Mercator plane 256 units across, then scales by 2^20 and rounds to
 * longs held as X and Y.
 */
package ru.zendavex.utill;

import android.location.Location;

/**
 * Class stores lat/lon as abstract point at Mercator projection
 */
public class LPGeoPoint {

    private final static double PIXEL_ORIGIN = 128d;
    private final static double RANGE = 256d;

    private static double PIXELS_PER_LON_RADIAN = RANGE / (2d * Math.PI);
    private static double PIXELS_PER_LONG_DEGREE = RANGE / 360d;

    private long mPosX, mPosY;

    /**
     * Calculates abstract point according to location position
     */
    public void setNewLocation(final Location loc) {
        if (loc == null)
            return;
        double[] point = fromLatLngToPoint(loc);
        // Scaling by 2^20 = 1048576 keeps fractional precision; e.g. longitude 0 gives x = 128, so
        // mPosX = 134217728.
        mPosX = (long) Math.round(point[0] * Math.pow(2, 20));
        mPosY = (long) Math.round(point[1] * Math.pow(2, 20));
    }

    public long getX() {
        return mPosX;
    }

    public long getY() {
        return mPosY;
    }

    private double bound(double value, double opt_min, double opt_max) {
        return Math.min(Math.max(value, opt_min), opt_max);
    }

    private double[] fromLatLngToPoint(Location loc) {
        double longitude = loc.getLongitude();
        // Longitude is wrapped into 0–360, e.g. -90 becomes 270, so x = 128 + 270·256/360 = 320; x
        // thus spans 128 to 384.
        while (longitude > 360d)
            longitude -= 360d;
        while (longitude < 0d)
            longitude += 360d;
        double x = PIXEL_ORIGIN + longitude * PIXELS_PER_LONG_DEGREE;

        // Clamping the sine to ±0.9999 keeps the log finite at the poles; northern latitudes give
        // y below 128.
        double siny = bound(Math.sin(degreesToRadians(loc.getLatitude())), -0.9999, 0.9999);
        double y = PIXEL_ORIGIN + 0.5 * Math.log((1 + siny) / (1 - siny)) * -PIXELS_PER_LON_RADIAN;

        double[] point = {x, y};
        return point;
    }

    private double degreesToRadians(double deg) {
        return deg * (Math.PI / 180d);
    }
}
