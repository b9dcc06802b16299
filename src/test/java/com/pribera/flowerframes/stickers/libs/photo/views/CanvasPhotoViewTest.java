/*
 * Robolectric test of CanvasPhotoView layer ordering inside a bare Activity. It adds three
 * stickers of widths 60, 100 and 140 and a bubble, then moves layers with the top handle and
 * riseView. After every move assertOrder requires the view children and mViews to hold the same
 * views in the same order, with the background at index 0.
 */
package com.pribera.flowerframes.stickers.libs.photo.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import com.pribera.flowerframes.stickers.TestSupport;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The layer stacking rule: mViews keeps the children's order, so index-based moves stay right. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CanvasPhotoViewTest {

    @Test
    public void topHandleCyclesTheTopmostLayerJustAboveTheBackgroundInBothLists() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CanvasPhotoView canvas = new CanvasPhotoView(activity);
        // A no-op focus listener is set before layers are added.
        canvas.setFocusView(view -> { });
        activity.setContentView(canvas);
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE};
        View[] layers = new View[3];
        for (int i = 0; i < 3; i++) {
            // Widths 60 + 40 * i give 60, 100 and 140, so each layer has a different size.
            Bitmap bitmap = Bitmap.createBitmap(60 + 40 * i, 60, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(colors[i]);
            canvas.addPhotoView(bitmap, SmartPhotoView.StickerViewType.STICKER);
            // i + 1 skips the background at index 0 of mViews.
            layers[i] = canvas.mViews.get(i + 1);
        }
        TestSupport.idle();
        View background = canvas.getBackgroundImageView();
        View top = layers[2];

        tapTopHandle((SmartPhotoView) top);
        // The top handle moves the layer to index 1, directly above the background.
        assertOrder(canvas, background, top, layers[0], layers[1]);
        TestSupport.draw(canvas, "canvas-top-handle");

        canvas.riseView((SmartPhotoView) top);
        // riseView moves the layer up one place, from index 1 to 2.
        assertOrder(canvas, background, layers[0], top, layers[1]);

        // A bubble on top goes the same way.
        canvas.addBubble();
        TestSupport.idle();
        BubbleTextView bubble = (BubbleTextView) canvas.mViews.get(4);
        tapTopHandle(bubble);
        assertOrder(canvas, background, bubble, layers[0], top, layers[1]);
    }

    /** The layer in edit; its top handle is the top-right corner of its centred, unscaled bitmap. */
    private static void tapTopHandle(SmartPhotoView layer) {
        // For a 400x400 layer with a 140x60 bitmap the handle is at ((400 + 140) / 2, (400 - 60) /
        // 2) = (270, 170).
        float x = (layer.getWidth() + layer.mBitmap.getWidth()) / 2f, y = (layer.getHeight() - layer.mBitmap.getHeight()) / 2f;
        // A down and then an up at the same point with zero times make a single tap.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            layer.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        }
    }

    private static void assertOrder(CanvasPhotoView canvas, View... expected) {
        // Both counts are checked first, so an extra or missing view fails before the order is
        // compared.
        assertEquals(expected.length, canvas.getChildCount());
        assertEquals(expected.length, canvas.mViews.size());
        for (int i = 0; i < expected.length; i++) {
            assertSame("child " + i, expected[i], canvas.getChildAt(i));
            assertSame("mViews " + i, expected[i], canvas.mViews.get(i));
        }
    }
}
