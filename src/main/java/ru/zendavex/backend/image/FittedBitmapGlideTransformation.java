/*
 * Glide bitmap transformation that hands each bitmap to ImageLoaderHelper.makeFittedBitmap at
 * either the Glide target size or override sizes set beforehand. equals, hashCode and
 * updateDiskCacheKey depend only on the two overrides, so results are cached per override pair.
 */
package ru.zendavex.backend.image;

import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.Charset;
import java.security.MessageDigest;

public class FittedBitmapGlideTransformation extends BitmapTransformation {
    private static final String ID = "ru.zendavex.backend.image.FittedBitmapGlideTransformation";
    private static final byte[] ID_BYTES = ID.getBytes(Charset.forName("UTF-8"));

    /**
     * -1 means no override. Unlike the circled and masked transformations, zero counts as a real
     * override here.
     */
    private int overrideWidth = -1;
    private int overrideHeight = -1;

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // The test is >= 0, so only negative overrides fall back. Example: with output 500x400,
        // overrideWidth -1 and overrideHeight 0, the helper gets 500x0.
        return ImageLoaderHelper.getInstance().makeFittedBitmap(toTransform,
                (overrideWidth >= 0 ? overrideWidth : outWidth),
                (overrideHeight >= 0 ? overrideHeight : outHeight));
    }

    public void setOverrideWidth(int overrideWidth) {
        this.overrideWidth = overrideWidth;
    }

    public void setOverrideHeight(int overrideHeight) {
        this.overrideHeight = overrideHeight;
    }

    /**
     * Instances are equal when their override sizes match, consistent with hashCode and the cache key.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof FittedBitmapGlideTransformation
                && ((FittedBitmapGlideTransformation) o).overrideWidth == overrideWidth
                && ((FittedBitmapGlideTransformation) o).overrideHeight == overrideHeight;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
        // After the class ID, the overrides go in as text such as "120x-1", so every distinct pair
        // gives a distinct key.
        messageDigest.update((overrideWidth + "x" + overrideHeight).getBytes(Charset.forName("UTF-8")));
    }


    @Override
    public int hashCode() {
        // Expands to seed*31*31 + overrideWidth*31 + overrideHeight, the same folding that equals
        // relies on.
        return 31 * (31 * -1551341193 + overrideWidth) + overrideHeight;
    }
}
