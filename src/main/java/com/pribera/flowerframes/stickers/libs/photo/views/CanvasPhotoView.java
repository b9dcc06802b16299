/*
 * Layered photo-editing canvas: a RelativeLayout whose children are the background image at index
 * 0, followed by stickers, text bubbles and an optional frame, in the order they were added.
 * mViews holds the same views in the same order, so index changes in onTop, dropView and riseView
 * are applied to the list and to the layout together. Selecting a sticker or bubble turns edit
 * mode off on the previous one; hideBitmapTools turns it off on both and tells focusView.
 * generateBitmap draws the whole layout into a bitmap after that.
 */
package com.pribera.flowerframes.stickers.libs.photo.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pribera.flowerframes.stickers.R;

import java.util.ArrayList;

public class CanvasPhotoView extends RelativeLayout {

    /**
     * Index 0 is always ivBackground, which is why reordering never moves a view below index 1.
     */
    public ArrayList<View> mViews;
    /**
     * Root view of the content layout
     */
    private RelativeLayout mContentRootView;
    private BubbleTextView mCurrentEditTextView;
    private SmartPhotoView mCurrentView;
    private BubbleInputDialog mBubbleInputDialog;
    private ImageView ivBackground;
    private ImageView ivPhotoFrame;
    private FocusView focusView;

    /**
     * When true, onTop never sends a top sticker down, and dropView keeps stickers above index 4,
     * so the lowest slots stay fixed.
     */
    private boolean isBlurType;

    public CanvasPhotoView(Context context) {
        super(context);
        init();
    }

    public CanvasPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CanvasPhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        setLayoutParams(lp);
        // Every add and remove below acts on this layout itself.
        mContentRootView = this;

        mViews = new ArrayList<>();
        mBubbleInputDialog = new BubbleInputDialog(getContext());
        // Writes the text entered in the dialog into the bubble it was opened for.
        mBubbleInputDialog
                .setCompleteCallBack(new BubbleInputDialog.CompleteCallBack() {

                    @Override
                    public void onComplete(View bubbleTextView, String msg) {
                        ((BubbleTextView) bubbleTextView).setText(msg);
                    }
                });

        ivBackground = new ImageView(getContext());
        ivBackground.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        ivBackground.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ivBackground.setClickable(false);

        mViews.add(ivBackground);
        addView(ivBackground);

        // A tap on empty canvas clears edit mode and focus.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideBitmapTools();
            }
        });
    }

    /**
     * Turns edit mode off on both the current sticker and the current bubble before marking the
     * new one; the other field keeps its old reference.
     */
    private void setCurrentEdit(SmartPhotoView smartPhotoView) {
        if (mCurrentView != null) {
            mCurrentView.setInEdit(false);
        }

        if (mCurrentEditTextView != null) {
            mCurrentEditTextView.setInEdit(false);
        }

        mCurrentView = smartPhotoView;
        smartPhotoView.setInEdit(true);
    }

    private void setCurrentEdit(BubbleTextView bubbleTextView) {
        if (mCurrentView != null) {
            mCurrentView.setInEdit(false);
        }

        if (mCurrentEditTextView != null) {
            mCurrentEditTextView.setInEdit(false);
        }

        mCurrentEditTextView = bubbleTextView;
        mCurrentEditTextView.setInEdit(true);
    }

    public void setBackground(Bitmap bitmap) {
        ivBackground.setImageBitmap(bitmap);
    }

    public ImageView getBackgroundImageView() {
        return ivBackground;
    }

    /**
     * The new sticker fills the canvas, goes on top in both the list and the layout, and becomes
     * the one in edit. onDeleteClick calls focusView with no null check, so setFocusView must run
     * first.
     */
    public void addPhotoView(Bitmap bitmap, SmartPhotoView.StickerViewType stickerViewType) {
        final SmartPhotoView smartPhotoView = new SmartPhotoView(
                getContext());
        smartPhotoView.setFocusView(focusView);
        smartPhotoView.setImageBitmap(bitmap);
        smartPhotoView.setOperationListener(new SmartPhotoView.OperationListener() {

            @Override
            public void onDeleteClick() {
                mViews.remove(smartPhotoView);
                mContentRootView.removeView(smartPhotoView);

                focusView.onFocusViewChanged(null);
            }

            @Override
            public void onEdit(SmartPhotoView smartPhotoView) {
                if (mCurrentEditTextView != null) {
                    mCurrentEditTextView.setInEdit(false);
                }
                // mCurrentView is not null here, because addPhotoView sets it before any sticker
                // exists.
                mCurrentView.setInEdit(false);
                mCurrentView = smartPhotoView;
                mCurrentView.setInEdit(true);
            }

            @Override
            public void onTop(SmartPhotoView smartPhotoView) {
                // Example: with [background, A, B], tapping B at index 2 (the top) gives
                // [background, B, A]; tapping A moves it to the end. With isBlurType set, a top
                // sticker stays on top.
                int position = mViews.indexOf(smartPhotoView);
                if (position == mViews.size() - 1 && !isBlurType) {
                    // already on top: send it back to just above the background
                    SmartPhotoView stickerTemp = (SmartPhotoView) mViews.remove(position);
                    mViews.add(1, stickerTemp);
                    mContentRootView.removeView(stickerTemp);
                    mContentRootView.addView(stickerTemp, 1);
                } else {
                    SmartPhotoView stickerTemp = (SmartPhotoView) mViews.remove(position);
                    mViews.add(mViews.size(), stickerTemp);
                    mContentRootView.removeView(stickerTemp);
                    mContentRootView.addView(stickerTemp);
                }
            }

        });
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        smartPhotoView.setStickerViewType(stickerViewType);
        mContentRootView.addView(smartPhotoView, lp);

        mViews.add(smartPhotoView);

        setCurrentEdit(smartPhotoView);
    }

    /**
     * Moves the view one step down. Example: with [background, A, B], dropping B from index 2
     * gives [background, B, A]. A view that is not in the list has index -1 and is left alone.
     */
    public void dropView(SmartPhotoView view) {
        int position = mViews.indexOf(view);

        if (!isBlurType && position > 1 || isBlurType && position > 4) {
            SmartPhotoView stickerTemp = (SmartPhotoView) mViews.remove(position);
            mViews.add(position - 1, stickerTemp);
            mContentRootView.removeView(stickerTemp);
            mContentRootView.addView(stickerTemp, position - 1);
        }
    }

    /**
     * Moves the view one step up unless it is already on top; the view must be in mViews.
     */
    public void riseView(SmartPhotoView view) {
        int position = mViews.indexOf(view);
        if (position < mViews.size() - 1) {
            SmartPhotoView stickerTemp = (SmartPhotoView) mViews.remove(position);
            mViews.add(position + 1, stickerTemp);
            mContentRootView.removeView(stickerTemp);
            mContentRootView.addView(stickerTemp, position + 1);
        }
    }

    public void addPhotoView(Bitmap bitmap) {
        addPhotoView(bitmap, SmartPhotoView.StickerViewType.NONE);
    }

    /**
     * The frame is created once on the first call, and later calls replace only its bitmap.
     * Because it is neither clickable nor enabled, it does not take taps.
     */
    public void addFrameView(Bitmap bitmap) {
        if (ivPhotoFrame == null) {
            ivPhotoFrame = new ImageView(getContext());
            ivPhotoFrame.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            ivPhotoFrame.setScaleType(ImageView.ScaleType.FIT_XY);
            ivPhotoFrame.setClickable(false);
            ivPhotoFrame.setEnabled(false);

            mContentRootView.addView(ivPhotoFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

            mViews.add(ivPhotoFrame);
        }

        ivPhotoFrame.setImageBitmap(bitmap);
    }

    public void addBubble() {
        final BubbleTextView bubbleTextView = new BubbleTextView(getContext(), -1, 0L);
        bubbleTextView.setFocusView(focusView);
        bubbleTextView.setImageResource(R.mipmap.bubble_7_rb);
        bubbleTextView.setOperationListener(new BubbleTextView.OperationListener() {
            @Override
            public void onDeleteClick() {
                mViews.remove(bubbleTextView);
                mContentRootView.removeView(bubbleTextView);

                focusView.onFocusViewChanged(null);
            }

            @Override
            public void onEdit(BubbleTextView bubbleTextView) {
                if (mCurrentView != null) {
                    mCurrentView.setInEdit(false);
                }
                // mCurrentEditTextView is not null here, because addBubble sets it before any
                // bubble exists.
                mCurrentEditTextView.setInEdit(false);
                mCurrentEditTextView = bubbleTextView;
                mCurrentEditTextView.setInEdit(true);
            }

            @Override
            public void onClick(BubbleTextView bubbleTextView) {
                mBubbleInputDialog.setBubbleTextView(bubbleTextView);
                mBubbleInputDialog.show();
            }

            @Override
            public void onTop(BubbleTextView bubbleTextView) {
                int position = mViews.indexOf(bubbleTextView);
                // Unlike the sticker version, this ignores isBlurType.
                if (position == mViews.size() - 1) {
                    // already on top: send it back to just above the background
                    BubbleTextView tmp = (BubbleTextView) mViews.remove(position);
                    mViews.add(1, tmp);
                    mContentRootView.removeView(tmp);
                    mContentRootView.addView(tmp, 1);
                } else {
                    BubbleTextView tmp = (BubbleTextView) mViews.remove(position);
                    mViews.add(mViews.size(), tmp);
                    mContentRootView.removeView(tmp);
                    mContentRootView.addView(tmp);
                }
            }
        });
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mContentRootView.addView(bubbleTextView, lp);
        mViews.add(bubbleTextView);
        setCurrentEdit(bubbleTextView);
    }

    public interface FocusView {
        void onFocusViewChanged(View view);
    }

    /**
     * Edit controls are hidden first so they do not show in the image. The layout must already be
     * laid out, since a zero width or height makes createBitmap throw. At ARGB_8888, a 1080×1080
     * canvas takes 4,665,600 bytes.
     */
    public Bitmap generateBitmap() {
        hideBitmapTools();

        Bitmap bitmap = Bitmap.createBitmap(mContentRootView.getWidth(), mContentRootView.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        mContentRootView.draw(canvas);
        return bitmap;
    }

    public void hideBitmapTools() {
        if (mCurrentEditTextView != null) {
            mCurrentEditTextView.setInEdit(false);
        }

        if (mCurrentView != null) {
            mCurrentView.setInEdit(false);
        }

        // focusView may still be unset here, so it is checked before use.
        if (focusView != null) {
            focusView.onFocusViewChanged(null);
        }
    }

    public void setFocusView(FocusView focusView) {
        this.focusView = focusView;
    }

    public SmartPhotoView getCurrentStickerView() {
        return mCurrentView;
    }

    /**
     * Affects only later onTop and dropView calls; views already on the canvas are not moved.
     */
    public void setIsBlurType(boolean isBlurType) {
        this.isBlurType = isBlurType;
    }

    public ArrayList<View> getViews() {
        return mViews;
    }
}
