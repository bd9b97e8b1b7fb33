/*
 * Glide bitmap transformation that hands each bitmap, a target size, an optional custom mask
 * bitmap, a blur flag and Glide's pool to ImageLoaderHelper.makeCustomMaskedBitmap. Settings are
 * applied through setters before use. equals and hashCode compare the mask by reference. The disk
 * cache key is built from the mask's pixel contents, so two distinct mask objects with identical
 * pixels share disk cache entries but not memory cache entries.
 */
package ru.zendavex.backend.image;

import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.security.MessageDigest;

public class MaskedBitmapGlideTransformation extends BitmapTransformation {
    private static final String ID = "ru.zendavex.backend.image.MaskedBitmapGlideTransformation";
    private static final byte[] ID_BYTES = ID.getBytes(Charset.forName("UTF-8"));

    private Bitmap customMaskBitmap;
    private int borderWidth;
    private Integer borderColor;
    private int overrideWidth = -1;
    private int overrideHeight = -1;
    /**
     * Passed straight to the helper; false by default.
     */
    private boolean appendBlur = false;

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // Overrides apply only when above zero; 0 or -1 falls back to the Glide output size. The
        // pool argument given by Glide is passed on here.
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
     * Instances are equal only when mask, blur and size settings match, consistent with hashCode.
     * Cached results are therefore shared only across identical settings.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof MaskedBitmapGlideTransformation)) {
            return false;
        }
        MaskedBitmapGlideTransformation other = (MaskedBitmapGlideTransformation) o;
        // The mask is matched by reference, so an equal-looking mask held in a different Bitmap
        // object makes the instances unequal.
        return customMaskBitmap == other.customMaskBitmap
                && appendBlur == other.appendBlur
                && overrideWidth == other.overrideWidth
                && overrideHeight == other.overrideHeight;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
        // 9 bytes: two 4-byte ints for the overrides, then one byte that is 1 when blur is on.
        messageDigest.update(ByteBuffer.allocate(9).putInt(overrideWidth).putInt(overrideHeight)
                .put((byte) (appendBlur ? 1 : 0)).array());
        // A null mask adds nothing after the settings, so its key differs from any non-null mask,
        // which always adds at least its width and height.
        if (customMaskBitmap != null) {
            int w = customMaskBitmap.getWidth();
            int h = customMaskBitmap.getHeight();
            // Reads the whole mask row by row, with the stride equal to the width, into one packed
            // int per pixel.
            int[] pixels = new int[w * h];
            customMaskBitmap.getPixels(pixels, 0, w, 0, 0, w, h);
            // 8 bytes for width and height plus 4 per pixel; a 10x10 mask gives 8 + 400 = 408
            // bytes. Including the dimensions keeps a 10x20 and a 20x10 mask apart even when their
            // pixel arrays match.
            ByteBuffer buf = ByteBuffer.allocate(8 + 4 * pixels.length);
            buf.putInt(w).putInt(h);
            for (int p : pixels) {
                buf.putInt(p);
            }
            messageDigest.update(buf.array());
        }
    }


    @Override
    public int hashCode() {
        int result = -1881710738;
        // The mask's own hashCode is used here, folded with multiplier 31 from a fixed seed along
        // with the blur flag and the overrides.
        result = 31 * result + (customMaskBitmap == null ? 0 : customMaskBitmap.hashCode());
        result = 31 * result + (appendBlur ? 1 : 0);
        result = 31 * result + overrideWidth;
        result = 31 * result + overrideHeight;
        return result;
    }
}
