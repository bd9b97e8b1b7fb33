package ru.zendavex.backend.image;

import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Glide transformation that applies customMaskBitmap through makeCustomMaskedBitmap, with optional
 * blur and forced size. It uses the pool Glide passes in.
 */
public class MaskedBitmapGlideTransformation extends BitmapTransformation {
    private static final String ID = "ru.zendavex.backend.image.MaskedBitmapGlideTransformation";
    private static final byte[] ID_BYTES = ID.getBytes(Charset.forName("UTF-8"));

    private Bitmap customMaskBitmap;
    private int borderWidth;
    private Integer borderColor;
    private int overrideWidth = -1;
    private int overrideHeight = -1;
    private boolean appendBlur = false;

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // An override is applied only when it is above zero. Otherwise Glide's requested dimension
        // is used.
        return ImageLoaderHelper.getInstance().makeCustomMaskedBitmap(
                toTransform,
                (overrideWidth > 0 ? overrideWidth : outWidth),
                (overrideHeight > 0 ? overrideHeight : outHeight),
                customMaskBitmap,
                appendBlur,
                pool);
    }

    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
    }

    public void setCustomMaskBitmap(Bitmap customMaskBitmap) {
        this.customMaskBitmap = customMaskBitmap;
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

    public void setAppendBlur(boolean appendBlur) {
        this.appendBlur = appendBlur;
    }

    /**
     * All instances are equal regardless of mask, blur or size, matching the constant hashCode.
     * Cached results are therefore shared across settings.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof MaskedBitmapGlideTransformation;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
    }


    @Override
    public int hashCode() {
        return -1881710738;
    }
}
