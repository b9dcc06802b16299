package com.pribera.flowerframes.stickers.libs.photo.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

/**
 * A speech bubble layer: the bubble image with its text drawn centred on it. A tap on it asks for
 * the text (through the listener's onClick).
 */
public class BubbleTextView extends SmartPhotoView {

    public interface OperationListener {
        void onDeleteClick();

        void onEdit(BubbleTextView v);

        void onClick(BubbleTextView v);

        void onTop(BubbleTextView v);
    }

    /** The current text; BubbleInputDialog starts from it. */
    String mText = "";
    private final int mTextColor;
    private Bitmap mBubble;
    private OperationListener mBubbleListener;

    /** color is the text colour, -1 meaning the default black; id is not used. */
    public BubbleTextView(Context context, int color, long id) {
        super(context);
        mTextColor = color == -1 ? Color.BLACK : color;
    }

    public void setOperationListener(OperationListener listener) {
        mBubbleListener = listener;
    }

    public void setImageResource(int resId) {
        mBubble = BitmapFactory.decodeResource(getResources(), resId);
        render();
    }

    public void setText(String text) {
        mText = text == null ? "" : text;
        render();
    }

    /** Draws the text, wrapped and shrunk to fit, on a copy of the bubble image. */
    @SuppressWarnings("deprecation") // StaticLayout.Builder needs API 23, minSdk is 16
    private void render() {
        if (mBubble == null) return;
        Bitmap bitmap = mBubble.copy(Bitmap.Config.ARGB_8888, true);
        if (mText.isEmpty() || bitmap == null) {
            setImageBitmap(mBubble);
            return;
        }
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(mTextColor);
        int width = Math.max(1, (int) (bitmap.getWidth() * 0.7f));
        float size = Math.max(8f, bitmap.getHeight() / 8f);
        StaticLayout layout;
        do {
            paint.setTextSize(size);
            layout = new StaticLayout(mText, paint, width, Layout.Alignment.ALIGN_CENTER, 1f, 0f, false);
            size *= 0.9f;
        } while (layout.getHeight() > bitmap.getHeight() * 0.7f && size > 8f);

        Canvas canvas = new Canvas(bitmap);
        canvas.translate((bitmap.getWidth() - width) / 2f, (bitmap.getHeight() - layout.getHeight()) / 2f);
        layout.draw(canvas);
        setImageBitmap(bitmap);
    }

    @Override
    protected void onDeleteHandle() {
        if (mBubbleListener != null) mBubbleListener.onDeleteClick();
    }

    @Override
    protected void onTopHandle() {
        if (mBubbleListener != null) mBubbleListener.onTop(this);
    }

    @Override
    protected void onBodyDown() {
        if (mBubbleListener != null) mBubbleListener.onEdit(this);
    }

    @Override
    protected void onBodyTap() {
        if (mBubbleListener != null) mBubbleListener.onClick(this);
    }
}
