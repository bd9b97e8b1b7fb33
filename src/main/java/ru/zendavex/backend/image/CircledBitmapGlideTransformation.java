package ru.zendavex.backend.image;

import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.Charset;
import java.security.MessageDigest;

import ru.zendavex.app.LPApplication;

/**
 * Glide transformation that hands the bitmap to ImageLoaderHelper.makeCircleBitmap, with optional
 * border, overlay and forced output size.
 */
public class CircledBitmapGlideTransformation extends BitmapTransformation {
    private static final String ID = "ru.zendavex.backend.image.CircledBitmapGlideTransformation";
    private static final byte[] ID_BYTES = ID.getBytes(Charset.forName("UTF-8"));

    private Bitmap overlayBitmap;
    private int borderWidth;
    private Integer borderColor;
    private int overrideWidth = -1;
    private int overrideHeight = -1;

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // An override is used only when it is above zero. With the default -1, or 0, Glide's
        // outWidth and outHeight apply.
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
     * Every instance equals every other, whatever its border, overlay or size settings. This
     * matches the constant hashCode and the disk cache key built from ID alone.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof CircledBitmapGlideTransformation;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
    }


    @Override
    public int hashCode() {
        return -1566861551;
    }
}
