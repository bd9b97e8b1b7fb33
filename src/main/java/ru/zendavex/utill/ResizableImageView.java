/*
 * Measures its image at the image's own size rather than the parent's, stretching it
 * proportionally up to the parent height when shorter. The bitmap and drawable setters record the
 * image dimensions that onMeasure reads. The resource and URI setters clear them, so measuring
 * falls back to the drawable's intrinsic size.
 */
package ru.zendavex.utill;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ResizableImageView extends ImageView{
    /**
     * Set by the bitmap and drawable setters and overwritten by onMeasure after scaling, so later
     * passes start from the scaled size; 0 means unknown.
     */
    private int bitmapwidth = 0;
    private int bitmapheight = 0;

    public ResizableImageView(Context context) {
        super(context);
    }

    public ResizableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ResizableImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if(getDrawable()!=null){
            int parentheight = MeasureSpec.getSize(heightMeasureSpec);

            if(bitmapwidth>0&&bitmapheight>0){
                if(bitmapheight<parentheight){
                    // stretch to the parent height, scaling the width by the same factor
                    bitmapwidth = (int)(bitmapwidth * (parentheight * 100f / bitmapheight / 100f));
                    bitmapheight = parentheight;
                }
                setMeasuredDimension(bitmapwidth,bitmapheight);

            }
            else{
                // A negative intrinsic size means the drawable has none, so the default ImageView
                // measuring is used.
                if(getDrawable().getIntrinsicWidth()<0||getDrawable().getIntrinsicHeight()<0){
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                }
                else{
                    setMeasuredDimension(getDrawable().getIntrinsicWidth(),getDrawable().getIntrinsicHeight());
                }
            }
            requestLayout();
        }
        else{
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
     public void setImageBitmap(Bitmap bm) {
        // A null bitmap leaves the previously recorded dimensions in place.
        if (bm != null) {
            bitmapwidth = bm.getWidth();
            bitmapheight = bm.getHeight();
        }
        super.setImageBitmap(bm);
    }

    @Override
    public void setImageDrawable (Drawable drawable) {
        if (drawable != null) {
            bitmapwidth = drawable.getIntrinsicWidth();
            bitmapheight = drawable.getIntrinsicHeight();
        }
        super.setImageDrawable(drawable);
    }

    @Override
    public void setImageResource(int resId) {
        bitmapwidth = 0;
        bitmapheight = 0;
        super.setImageResource(resId);
    }

    @Override
    public void setImageURI(Uri uri) {
        bitmapwidth = 0;
        bitmapheight = 0;
        super.setImageURI(uri);
    }
}
