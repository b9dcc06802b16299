package com.pribera.flowerframes.stickers.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.view.View;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Bitmap loading, capturing and compositing helpers shared by the screens.
 */
public class FunctionUtil {
    private static final String ASSET_PREFIX = "file:///android_asset/";

    /**
     * Decodes a picked image (content: or file: URI). Returns null when it cannot be read.
     */
    public static Bitmap getBitmap(Context context, Uri uri) {
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }

    public static Bitmap getBitmapFromFile(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /**
     * url is an asset URI such as "file:///android_asset/shapes/square.png". Returns null when the
     * asset is missing.
     */
    public static Bitmap getAssetBitmap(Context context, String url) {
        try {
            InputStream in = context.getAssets().open(url.replace(ASSET_PREFIX, ""));
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Draws the view as it is laid out into a new bitmap of its size.
     */
    public static Bitmap getViewBitmap(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Draws mask over bitmap with the given mode, e.g. DST_IN keeps bitmap only where mask is
     * opaque and DST_OVER puts mask behind it.
     */
    public static Bitmap getMaskedBitmap(Bitmap bitmap, Bitmap mask, PorterDuff.Mode mode) {
        Bitmap result = bitmap.isMutable() ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setXfermode(new PorterDuffXfermode(mode));
        new Canvas(result).drawBitmap(mask, 0, 0, paint);
        return result;
    }

    /**
     * Adds a transparent margin of borderSize on every side, where a mark drawn behind with
     * DST_OVER shows as a rim.
     */
    public static Bitmap addWhiteBorder(Bitmap bitmap, int borderSize) {
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth() + borderSize * 2,
                bitmap.getHeight() + borderSize * 2, Bitmap.Config.ARGB_8888);
        new Canvas(result).drawBitmap(bitmap, borderSize, borderSize, null);
        return result;
    }

    /**
     * Paints every pixel in color, keeping the pixel's alpha.
     */
    public static Bitmap changeColor(Bitmap bitmap, int color) {
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        new Canvas(result).drawBitmap(bitmap, 0, 0, paint);
        return result;
    }

    /**
     * Cuts away the fully transparent rows and columns around the content. A bitmap with no
     * visible pixel is returned as it is.
     */
    public static Bitmap cropBitmapTransparency(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int minX = width, minY = height, maxX = -1, maxY = -1;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if ((pixels[y * width + x] >>> 24) != 0) {
                    minX = Math.min(minX, x);
                    maxX = Math.max(maxX, x);
                    minY = Math.min(minY, y);
                    maxY = Math.max(maxY, y);
                }
            }
        }
        if (maxX < 0) {
            return bitmap;
        }
        return Bitmap.createBitmap(bitmap, minX, minY, maxX - minX + 1, maxY - minY + 1);
    }

    public static int convertDpToPixel(int dp, Context context) {
        return (int) (dp * context.getResources().getDisplayMetrics().density);
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * File names in assets/fonts.
     */
    public static ArrayList<String> getListFont(Context context) {
        ArrayList<String> result = new ArrayList<String>();
        try {
            String[] fileList = context.getAssets().list("fonts");
            if (fileList != null) {
                result.addAll(Arrays.asList(fileList));
            }
        } catch (Exception e) {
        }
        return result;
    }
}
