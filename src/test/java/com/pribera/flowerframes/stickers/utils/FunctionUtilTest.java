/*
 * Checks FunctionUtil's bitmap helpers on actual pixels under Robolectric's native graphics:
 * masking with DST_IN and DST_OVER, adding a margin, tinting while keeping alpha, and trimming
 * transparent edges. Each test builds small ARGB_8888 bitmaps with rect() and reads single pixels
 * back.
 */
package com.pribera.flowerframes.stickers.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The compositing rules the crop and square screens rest on, on real pixels. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FunctionUtilTest {

    /** A transparent bitmap with colour in the rectangle [l, r) x [t, b). */
    private static Bitmap rect(int w, int h, int l, int t, int r, int b, int color) {
        // A new ARGB_8888 bitmap starts with every pixel 0 (Color.TRANSPARENT), so everything
        // outside the rectangle stays transparent.
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        for (int y = t; y < b; y++) {
            for (int x = l; x < r; x++) {
                bitmap.setPixel(x, y, color);
            }
        }
        return bitmap;
    }

    @Test
    public void maskCutsOrPutsBehindAndBorderLeavesRoomForRim() {
        Bitmap photo = rect(4, 4, 0, 0, 4, 4, Color.RED);
        Bitmap leftHalf = rect(4, 4, 0, 0, 2, 4, Color.BLUE);
        // DST_IN keeps the photo only where the mask has alpha: columns 0 and 1 stay red, columns
        // 2 and 3 become transparent.
        Bitmap cut = FunctionUtil.getMaskedBitmap(photo, leftHalf, PorterDuff.Mode.DST_IN);
        assertEquals(Color.RED, cut.getPixel(1, 2));
        assertEquals(Color.TRANSPARENT, cut.getPixel(2, 2));

        // DST_OVER draws the blue fill behind the cut photo: the kept red stays on top, and the
        // cleared right half shows blue.
        Bitmap behind = FunctionUtil.getMaskedBitmap(cut, rect(4, 4, 0, 0, 4, 4, Color.BLUE),
                PorterDuff.Mode.DST_OVER);
        assertEquals(Color.RED, behind.getPixel(1, 2));
        assertEquals(Color.BLUE, behind.getPixel(2, 2));

        // A margin of 2 on each side turns 4x4 into 8x8, with the red at [2, 6) on both axes; the
        // margin stays transparent, so (1,4) and (6,4) read 0.
        Bitmap bordered = FunctionUtil.addWhiteBorder(rect(4, 4, 0, 0, 4, 4, Color.RED), 2);
        assertEquals(8, bordered.getWidth());
        assertEquals(8, bordered.getHeight());
        assertEquals(Color.TRANSPARENT, bordered.getPixel(1, 4));
        assertEquals(Color.TRANSPARENT, bordered.getPixel(6, 4));
        assertEquals(Color.RED, bordered.getPixel(2, 2));
        assertEquals(Color.RED, bordered.getPixel(5, 5));
        // Filling behind with green turns the transparent margin into a rim: (0,0) and (7,3)
        // become green, while the red inside is untouched.
        Bitmap rim = FunctionUtil.getMaskedBitmap(bordered, rect(8, 8, 0, 0, 8, 8, Color.GREEN),
                PorterDuff.Mode.DST_OVER);
        assertEquals(Color.GREEN, rim.getPixel(0, 0));
        assertEquals(Color.GREEN, rim.getPixel(7, 3));
        assertEquals(Color.RED, rim.getPixel(3, 3));
    }

    @Test
    public void tintKeepsAlphaAndTrimFindsContentBounds() {
        // Three pixels: opaque white, white at alpha 0x80, and transparent, so the test can check
        // that only the colour changes.
        Bitmap mark = rect(3, 1, 0, 0, 1, 1, Color.WHITE);
        mark.setPixel(1, 0, 0x80FFFFFF);
        Bitmap tinted = FunctionUtil.changeColor(mark, Color.GREEN);
        assertEquals(Color.GREEN, tinted.getPixel(0, 0));
        int half = tinted.getPixel(1, 0);
        // Alpha and green get a tolerance of 1 and 2 for rounding through premultiplied storage;
        // red plus blue must be exactly 0.
        assertEquals(0x80, Color.alpha(half), 1);
        assertEquals(0xFF, Color.green(half), 2);
        assertEquals(0, Color.red(half) + Color.blue(half));
        assertEquals(Color.TRANSPARENT, tinted.getPixel(2, 0));

        // Red covers x in [2, 6) and y in [3, 7) of a 10x8 bitmap, so the trimmed result is 4x4
        // with red in both opposite corners.
        Bitmap trimmed = FunctionUtil.cropBitmapTransparency(rect(10, 8, 2, 3, 6, 7, Color.RED));
        assertEquals(4, trimmed.getWidth());
        assertEquals(4, trimmed.getHeight());
        assertEquals(Color.RED, trimmed.getPixel(0, 0));
        assertEquals(Color.RED, trimmed.getPixel(3, 3));
        Bitmap empty = Bitmap.createBitmap(5, 5, Bitmap.Config.ARGB_8888);
        // A fully transparent bitmap has no content to bound and comes back as the same object,
        // not a copy.
        assertSame(empty, FunctionUtil.cropBitmapTransparency(empty));
    }
}
