/*
 * Scales a bitmap so its shorter side falls within [minSize, maxSize] while keeping the aspect
 * ratio. When a scaled copy is made, the input bitmap is recycled, so callers must use only the
 * returned bitmap afterwards.
 */
package com.pribera.flowerframes.stickers.utils;

import android.graphics.Bitmap;

public class BitmapUtil {
    public static Bitmap resizeBitmap(Bitmap b, int minSize, int maxSize){
        Bitmap bitmap = b;
        try{
            int bmWidth = b.getWidth();
            int bmHeight = b.getHeight();
            // Picks the shorter side, and a square image takes the height branch. Example:
            // 400x1200 with maxSize 300 becomes 300x900, since 1200*300/400 = 900.
            if(bmWidth < bmHeight){
                if(bmWidth > maxSize){
                    int bmNewWidth = maxSize;
                    // Multiplying before dividing keeps integer division from losing more than a
                    // fraction of a pixel.
                    int bmNewHeight = bmHeight * bmNewWidth / bmWidth;
                    bitmap = Bitmap.createScaledBitmap(b, bmNewWidth, bmNewHeight, false);
                    b.recycle();
                }else if(bmWidth < minSize){
                    int bmNewWidth = minSize;
                    int bmNewHeight = bmHeight * bmNewWidth / bmWidth;
                    bitmap = Bitmap.createScaledBitmap(b, bmNewWidth, bmNewHeight, false);
                    b.recycle();
                }
            }else{
                if(bmHeight > maxSize){
                    int bmNewHeight = maxSize;
                    int bmNewWidth = bmWidth * bmNewHeight / bmHeight;
                    bitmap = Bitmap.createScaledBitmap(b, bmNewWidth, bmNewHeight, false);
                    b.recycle();
                }else if(bmHeight < minSize){
                    int bmNewHeight = minSize;
                    int bmNewWidth = bmWidth * bmNewHeight / bmHeight;
                    bitmap = Bitmap.createScaledBitmap(b, bmNewWidth, bmNewHeight, false);
                    b.recycle();
                }
            }
        }catch (Exception e){}
        // If creating the scaled copy throws, bitmap still holds the input, which is returned
        // unscaled and not recycled.
        return bitmap;
    }
}
