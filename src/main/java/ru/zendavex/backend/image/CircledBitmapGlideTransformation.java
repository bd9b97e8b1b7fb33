/*
 * Glide bitmap transformation that hands each decoded bitmap, with a border width, a border color,
 * an optional overlay bitmap and a target size, to ImageLoaderHelper.makeCircleBitmap and returns
 * its result. Callers configure the instance through the setters before Glide applies it. equals,
 * hashCode and updateDiskCacheKey are all built from the same five settings, so Glide's memory and
 * disk caches keep separate results for each combination.
 */
package ru.zendavex.backend.image;

import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.security.MessageDigest;

import ru.zendavex.app.LPApplication;

public class CircledBitmapGlideTransformation extends BitmapTransformation {
    private static final String ID = "ru.zendavex.backend.image.CircledBitmapGlideTransformation";
    /**
     * Written first into the disk cache key so keys from this class cannot match keys from another
     * transformation with the same setting bytes.
     */
    private static final byte[] ID_BYTES = ID.getBytes(Charset.forName("UTF-8"));

    private Bitmap overlayBitmap;
    private int borderWidth;
    /**
     * Boxed so that null can mean no color was given; null is passed through to makeCircleBitmap
     * as is.
     */
    private Integer borderColor;
    /**
     * -1 means no override; see transform for how non-positive values fall back.
     */
    private int overrideWidth = -1;
    private int overrideHeight = -1;

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // An override wins only when it is above zero, so with output 300x300, overrideWidth 120
        // and overrideHeight -1 the helper gets 120x300. The pool comes from the application-wide
        // Glide instance rather than from the pool argument.
        return ImageLoaderHelper.getInstance().makeCircleBitmap(toTransform, borderWidth, borderColor,
                (overrideWidth > 0 ? overrideWidth : outWidth),
                (overrideHeight > 0 ? overrideHeight : outHeight),
                overlayBitmap,
                Glide.get(LPApplication.getInstance()).getBitmapPool());
    }

    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
    }

    public void setOverlayBitmap(Bitmap overlayBitmap) {
        this.overlayBitmap = overlayBitmap;
    }

    public void setBorderColor(Integer borderColor) {
        this.borderColor = borderColor;
    }

    public void setOverrideWidth(int overrideWidth) {
        this.overrideWidth = overrideWidth;
    }

    public void setOverrideHeight(int overrideHeight) {
        this.overrideHeight = overrideHeight;
    }

    /**
     * Instances are equal when their border, overlay and size settings match. This matches
     * hashCode and the disk cache key built from ID and those settings.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CircledBitmapGlideTransformation)) {
            return false;
        }
        CircledBitmapGlideTransformation other = (CircledBitmapGlideTransformation) o;
        // The overlay is compared by reference, which matches the identity hash used in hashCode
        // and in the cache key.
        return borderWidth == other.borderWidth
                && (borderColor == null ? other.borderColor == null : borderColor.equals(other.borderColor))
                && overrideWidth == other.overrideWidth
                && overrideHeight == other.overrideHeight
                && overlayBitmap == other.overlayBitmap;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
        // 24 bytes hold six 4-byte ints. The extra flag int keeps a null color apart from color 0:
        // null writes 0,0 while color 0 writes 1,0.
        byte[] data = ByteBuffer.allocate(24)
                .putInt(borderWidth)
                .putInt(borderColor == null ? 0 : 1)
                .putInt(borderColor == null ? 0 : borderColor)
                .putInt(overrideWidth)
                .putInt(overrideHeight)
                .putInt(System.identityHashCode(overlayBitmap))
                .array();
        messageDigest.update(data);
    }


    @Override
    public int hashCode() {
        // Fixed seed, then each field folded in with multiplier 31; the overlay uses its identity
        // hash to agree with the reference check in equals.
        int result = -1566861551;
        result = 31 * result + borderWidth;
        result = 31 * result + (borderColor == null ? 0 : borderColor.hashCode());
        result = 31 * result + overrideWidth;
        result = 31 * result + overrideHeight;
        result = 31 * result + System.identityHashCode(overlayBitmap);
        return result;
    }
}
