package com.pribera.flowerframes.stickers.views;

import android.content.Context;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;

/**
 * An image that a drag moves by the pointer's travel from DOWN, scaled through setScale. Reports
 * down, up and double taps to an OnCustomTouch.
 */
public class FreePhotoView extends ImageView implements View.OnTouchListener {

    public interface OnCustomTouch {
        void onDoubleTouch(View view);

        void onDown(MotionEvent event);

        void onUp(MotionEvent event);
    }

    /** The image matrix, kept here: ImageView reports it only once laid out. */
    private final Matrix mMatrix = new Matrix();
    private final Matrix mStartMatrix = new Matrix();
    private final int mTouchSlop;
    private final int mDoubleTapSlop;
    private OnCustomTouch mOnCustomTouch;
    private float mDownX, mDownY;
    private long mLastDownTime = -1;
    private boolean mMoved;

    public FreePhotoView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
        setOnTouchListener(this);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mDoubleTapSlop = configuration.getScaledDoubleTapSlop();
    }

    public void setOnCustomTouch(OnCustomTouch onCustomTouch) {
        mOnCustomTouch = onCustomTouch;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                // A double tap: a second DOWN soon after and near the first, which was no drag.
                boolean doubleTap = mLastDownTime >= 0 && !mMoved
                        && event.getEventTime() - mLastDownTime <= ViewConfiguration.getDoubleTapTimeout()
                        && Math.hypot(x - mDownX, y - mDownY) <= mDoubleTapSlop;
                mLastDownTime = doubleTap ? -1 : event.getEventTime();
                mDownX = x;
                mDownY = y;
                mMoved = false;
                mStartMatrix.set(mMatrix);
                if (mOnCustomTouch != null) {
                    mOnCustomTouch.onDown(event);
                    if (doubleTap) mOnCustomTouch.onDoubleTouch(this);
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                float dx = x - mDownX;
                float dy = y - mDownY;
                if (Math.hypot(dx, dy) > mTouchSlop) mMoved = true;
                mMatrix.set(mStartMatrix);
                mMatrix.postTranslate(dx, dy);
                setImageMatrix(mMatrix);
                break;
            }
            case MotionEvent.ACTION_UP:
                if (mOnCustomTouch != null) mOnCustomTouch.onUp(event);
                break;
        }
        return true;
    }

    /** Scales the image about (px, py), given in view coordinates. */
    public void setScale(float sx, float sy, float px, float py) {
        mMatrix.postScale(sx, sy, px, py);
        setImageMatrix(mMatrix);
    }
}
