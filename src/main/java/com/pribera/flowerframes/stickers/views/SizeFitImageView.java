/*
 * An ImageView that resizes its own layout height whenever a bitmap or bitmap-backed drawable is
 * set, so the image keeps its aspect ratio at the view's width. Once the view has been laid out it
 * uses its real width. Before that, while getWidth() is still 0 or 1, it uses the widthSize field
 * that callers assign.
 */
package com.pribera.flowerframes.stickers.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SizeFitImageView extends ImageView {
    /**
     * Width used instead of getWidth() before the view has been measured; if it is left at 0, the
     * computed height is 0.
     */
    public float widthSize;
    public String tagUrl;

    public SizeFitImageView(Context context) {
        super(context);
    }

    public SizeFitImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SizeFitImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        if (bm != null) {

            // Height = width × bitmap height ÷ bitmap width, in integer arithmetic. For example, a
            // 300-px-wide view showing a 600×400 bitmap gets 300*400/600 = 200.
            if (this.getWidth() > 1) {
                this.getLayoutParams().height = this.getWidth() * bm.getHeight() / bm.getWidth();
            } else {
                this.getLayoutParams().height = (int) (widthSize * bm.getHeight() / bm.getWidth());
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        try {
            // A null drawable or one that is not a BitmapDrawable throws here; the exception is
            // caught and the layout height stays as it was.
            Bitmap bm = ((BitmapDrawable) drawable).getBitmap();
            if (bm != null) {

                if (this.getWidth() > 1) {
                    this.getLayoutParams().height = this.getWidth() * bm.getHeight() / bm.getWidth();
                } else {
                    this.getLayoutParams().height = (int) (widthSize * bm.getHeight() / bm.getWidth());
                }
            }
        } catch (Exception e) {
        }
    }
}
