/*
 * Holds one bitmap and a Matrix that maps bitmap pixels to view coordinates. fitToView sets the
 * matrix once, when both a bitmap and a size exist. After that, setScale prepends scaling and
 * drags append translations. On DOWN, touches are hit-tested against the handles at the mapped
 * corners (only in edit) and then against the bitmap through the inverse matrix. Only a DOWN that
 * lands here claims the rest of the gesture. The hooks go to OperationListener unless a subclass
 * overrides them, and a DOWN on the body also notifies the FocusView.
 */
package com.pribera.flowerframes.stickers.libs.photo.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * One layer of the canvas: draws its bitmap through a matrix, moves with a drag and, in edit,
 * shows a frame with a delete handle (top-left) and a top handle (top-right). Touches outside the
 * bitmap are left to the views below.
 */
public class SmartPhotoView extends View {

    public enum StickerViewType { NONE, PHOTO, CROPPED, STICKER, TEXT }

    /**
     * Called by the base hooks. A subclass that overrides the hooks, as BubbleTextView does, never
     * calls it.
     */
    public interface OperationListener {
        void onDeleteClick();

        void onEdit(SmartPhotoView v);

        void onTop(SmartPhotoView v);
    }

    /**
     * Set through setImageBitmap. While it is null, onDraw draws nothing and onTouchEvent passes
     * every touch on.
     */
    public Bitmap mBitmap;

    /**
     * fitToView replaces it, setScale pre-multiplies it and drags post-translate it.
     */
    private final Matrix mMatrix = new Matrix();
    private final Paint mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mHandlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mIconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mFramePath = new Path();
    /**
     * Drawn radius of both handles (12dp). The hit zone is 1.5 times this, and fitToView leaves
     * this much space on each side.
     */
    private final float mHandleRadius;
    /**
     * If a gesture moves less than this between DOWN and UP, it counts as a tap.
     */
    private final int mTouchSlop;

    private StickerViewType mStickerViewType = StickerViewType.NONE;
    private CanvasPhotoView.FocusView mFocusView;
    private OperationListener mOperationListener;
    private boolean mInEdit;
    private boolean mDeleted;
    /**
     * Once true, the fit never runs again, so later bitmaps and size changes keep the current
     * matrix.
     */
    private boolean mFitted;
    /**
     * Set only when a DOWN hits the body; MOVE and UP are ignored without it.
     */
    private boolean mDragging;
    private float mDownX, mDownY, mLastX, mLastY;

    public SmartPhotoView(Context context) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        mHandleRadius = 12 * density;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        mFramePaint.setStyle(Paint.Style.STROKE);
        mFramePaint.setStrokeWidth(2 * density);
        mFramePaint.setColor(Color.WHITE);
        mHandlePaint.setStyle(Paint.Style.FILL);
        mIconPaint.setStyle(Paint.Style.STROKE);
        mIconPaint.setStrokeWidth(2 * density);
        mIconPaint.setStrokeCap(Paint.Cap.ROUND);
        mIconPaint.setColor(Color.WHITE);
    }

    public void setStickerViewType(StickerViewType stickerViewType) {
        mStickerViewType = stickerViewType;
    }

    public void setFocusView(CanvasPhotoView.FocusView focusView) {
        mFocusView = focusView;
    }

    public void setOperationListener(OperationListener listener) {
        mOperationListener = listener;
    }

    /** Sets or replaces the bitmap; the first one is fitted once the view has a size. */
    public void setImageBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        // Before layout the width is 0, so the fit waits until onSizeChanged.
        if (!mFitted && getWidth() > 0 && getHeight() > 0) {
            fitToView();
        }
        invalidate();
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    /** Scales the layer about (px, py), given in bitmap pixels. */
    public void setScale(float sx, float sy, float px, float py) {
        // Pre-scaling works in bitmap space, so the pivot keeps its place on screen. For example,
        // setScale(2, 2, w/2, h/2) doubles the bitmap about its centre, and the centre does not
        // move.
        mMatrix.preScale(sx, sy, px, py);
        invalidate();
    }

    public void setInEdit(boolean inEdit) {
        mInEdit = inEdit;
        invalidate();
    }

    public boolean isDeleted() {
        return mDeleted;
    }

    // Hooks of the touch code; a subclass may route them to its own listener.

    protected void onDeleteHandle() {
        if (mOperationListener != null) mOperationListener.onDeleteClick();
    }

    protected void onTopHandle() {
        if (mOperationListener != null) mOperationListener.onTop(this);
    }

    protected void onBodyDown() {
        if (mOperationListener != null) mOperationListener.onEdit(this);
    }

    /** A DOWN then UP on the body with little movement. */
    protected void onBodyTap() {
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // This covers a bitmap that was set before the view had a size.
        if (!mFitted && w > 0 && h > 0) {
            fitToView();
        }
    }

    /** Fits the bitmap inside the view (inset by the handles), never enlarging it, centred. */
    private void fitToView() {
        if (mBitmap == null) return;
        float bw = mBitmap.getWidth();
        float bh = mBitmap.getHeight();
        // Example: a view of 1000x800 px, a radius of 36 px and a 2000x1000 bitmap give availW
        // 928, availH 728 and scale 0.464. The shown size is 928x464, translated by (36, 168).
        // max(1, …) keeps the divisor positive when the view is smaller than the handles.
        float availW = Math.max(1, getWidth() - 2 * mHandleRadius);
        float availH = Math.max(1, getHeight() - 2 * mHandleRadius);
        float scale = Math.min(1f, Math.min(availW / bw, availH / bh));
        mMatrix.setScale(scale, scale);
        mMatrix.postTranslate((getWidth() - bw * scale) / 2f, (getHeight() - bh * scale) / 2f);
        mFitted = true;
    }

    /** The bitmap's corners in view coordinates: top-left, top-right, bottom-right, bottom-left. */
    private float[] corners() {
        float w = mBitmap.getWidth();
        float h = mBitmap.getHeight();
        float[] pts = {0, 0, w, 0, w, h, 0, h};
        mMatrix.mapPoints(pts);
        return pts;
    }

    private boolean isNear(float cx, float cy, float x, float y) {
        // The hit zone is larger than the drawn circle, which makes small handles easier to grab.
        return Math.hypot(x - cx, y - cy) <= mHandleRadius * 1.5f;
    }

    private boolean isInBitmap(float x, float y) {
        Matrix inverse = new Matrix();
        // A matrix that cannot be inverted, such as one at zero scale, counts as a miss. The
        // bitmap's edges count as inside.
        if (!mMatrix.invert(inverse)) return false;
        float[] pt = {x, y};
        inverse.mapPoints(pt);
        return pt[0] >= 0 && pt[1] >= 0 && pt[0] <= mBitmap.getWidth() && pt[1] <= mBitmap.getHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets touches reach the views below.
        if (mBitmap == null) return false;
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                float[] c = corners();
                // The delete handle is checked first, then the top handle, then the body, so a
                // touch near a handle goes to the handle. mDeleted is set before the hook, so the
                // listener already sees isDeleted() as true.
                if (mInEdit && isNear(c[0], c[1], x, y)) {
                    mDeleted = true;
                    onDeleteHandle();
                    return true;
                }
                if (mInEdit && isNear(c[2], c[3], x, y)) {
                    onTopHandle();
                    return true;
                }
                // False on DOWN means no later event of this gesture comes here.
                if (!isInBitmap(x, y)) return false;
                mDragging = true;
                mDownX = mLastX = x;
                mDownY = mLastY = y;
                onBodyDown();
                if (mFocusView != null) mFocusView.onFocusViewChanged(this);
                return true;
            }
            case MotionEvent.ACTION_MOVE:
                if (!mDragging) return false;
                // Post-translating moves the bitmap by the on-screen distance whatever the scale,
                // one step at a time from the last point.
                mMatrix.postTranslate(x - mLastX, y - mLastY);
                mLastX = x;
                mLastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                if (!mDragging) return false;
                mDragging = false;
                // Only the distance from DOWN to UP counts, so a drag that returns within the slop
                // still counts as a tap.
                if (Math.hypot(x - mDownX, y - mDownY) < mTouchSlop) onBodyTap();
                return true;
            case MotionEvent.ACTION_CANCEL:
                // CANCEL ends the drag without a tap.
                mDragging = false;
                return true;
            default:
                // Other actions are consumed only while a drag is in progress.
                return mDragging;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBitmap == null) return;
        canvas.drawBitmap(mBitmap, mMatrix, mBitmapPaint);
        if (!mInEdit) return;

        float[] c = corners();
        mFramePath.reset();
        mFramePath.moveTo(c[0], c[1]);
        mFramePath.lineTo(c[2], c[3]);
        mFramePath.lineTo(c[4], c[5]);
        mFramePath.lineTo(c[6], c[7]);
        mFramePath.close();
        canvas.drawPath(mFramePath, mFramePaint);

        // Half the length of each icon stroke; for example, a radius of 36 px gives 16.2 px.
        float d = mHandleRadius * 0.45f;
        // delete handle: red circle with a white X
        mHandlePaint.setColor(Color.RED);
        // The handles are drawn at the same mapped corners the hit test uses, so they stay aligned
        // after moves and scales.
        canvas.drawCircle(c[0], c[1], mHandleRadius, mHandlePaint);
        canvas.drawLine(c[0] - d, c[1] - d, c[0] + d, c[1] + d, mIconPaint);
        canvas.drawLine(c[0] - d, c[1] + d, c[0] + d, c[1] - d, mIconPaint);
        // top handle: blue circle with a white up arrow
        mHandlePaint.setColor(0xFF2196F3);
        canvas.drawCircle(c[2], c[3], mHandleRadius, mHandlePaint);
        // The arrow is a vertical stroke plus two strokes that meet at its tip above the corner.
        canvas.drawLine(c[2], c[3] + d, c[2], c[3] - d, mIconPaint);
        canvas.drawLine(c[2] - d, c[3], c[2], c[3] - d, mIconPaint);
        canvas.drawLine(c[2] + d, c[3], c[2], c[3] - d, mIconPaint);
    }
}
