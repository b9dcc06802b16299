/*
 * Every pixel in the window gets the same weight, unlike a stack blur, whose weights fall off
 * toward the window's ends; a radius below 1 returns an unblurred copy.
 */
package com.commit451.nativestackblur;

import android.graphics.Bitmap;

/**
 * Stand-in for the NativeStackBlur library: a box blur in plain Java, one pass across and one
 * down, over premultiplied pixels. Returns a new bitmap; the source is left alone.
 */
public class NativeStackBlur {

    private NativeStackBlur() {
    }

    public static Bitmap process(Bitmap src, int radius) {
        int width = src.getWidth();
        int height = src.getHeight();
        int[] pixels = new int[width * height];
        src.getPixels(pixels, 0, width, 0, 0, width, height);

        if (radius >= 1) {
            for (int i = 0; i < pixels.length; i++) {
                pixels[i] = premultiply(pixels[i]);
            }
            int[] pass = new int[pixels.length];
            for (int y = 0; y < height; y++) {
                blurLine(pixels, pass, y * width, 1, width, radius);
            }
            for (int x = 0; x < width; x++) {
                blurLine(pass, pixels, x, width, height, radius);
            }
            for (int i = 0; i < pixels.length; i++) {
                pixels[i] = unpremultiply(pixels[i]);
            }
        }

        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    /**
     * Averages each pixel of one row or column over the window [i - radius, i + radius], the edge
     * pixels standing in for those outside.
     */
    private static void blurLine(int[] in, int[] out, int start, int step, int length, int radius) {
        int window = 2 * radius + 1;
        long a = 0;
        long r = 0;
        long g = 0;
        long b = 0;
        for (int i = -radius; i <= radius; i++) {
            int p = in[start + clamp(i, length) * step];
            a += p >>> 24;
            r += (p >> 16) & 0xFF;
            g += (p >> 8) & 0xFF;
            b += p & 0xFF;
        }
        for (int i = 0; i < length; i++) {
            out[start + i * step] = (int) (a / window) << 24 | (int) (r / window) << 16
                    | (int) (g / window) << 8 | (int) (b / window);
            int added = in[start + clamp(i + radius + 1, length) * step];
            int removed = in[start + clamp(i - radius, length) * step];
            a += (added >>> 24) - (removed >>> 24);
            r += ((added >> 16) & 0xFF) - ((removed >> 16) & 0xFF);
            g += ((added >> 8) & 0xFF) - ((removed >> 8) & 0xFF);
            b += (added & 0xFF) - (removed & 0xFF);
        }
    }

    private static int clamp(int i, int length) {
        return i < 0 ? 0 : (i >= length ? length - 1 : i);
    }

    private static int premultiply(int p) {
        int a = p >>> 24;
        int r = ((p >> 16) & 0xFF) * a / 255;
        int g = ((p >> 8) & 0xFF) * a / 255;
        int b = (p & 0xFF) * a / 255;
        return a << 24 | r << 16 | g << 8 | b;
    }

    private static int unpremultiply(int p) {
        int a = p >>> 24;
        if (a == 0) {
            return 0;
        }
        int r = Math.min(255, ((p >> 16) & 0xFF) * 255 / a);
        int g = Math.min(255, ((p >> 8) & 0xFF) * 255 / a);
        int b = Math.min(255, (p & 0xFF) * 255 / a);
        return a << 24 | r << 16 | g << 8 | b;
    }
}
