/*
 * Keeps one lazily created shared instance that holds editing state (border flag, selected file,
 * current color) as public fields, plus a cached screen width. Callers share this state by reading
 * and writing the fields directly through getInstance().
 */
package com.pribera.flowerframes.stickers.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Display;
import android.view.WindowManager;

import java.io.File;

public class DataSingletonUtil {
    private static DataSingletonUtil INSTANCE = null;
    public boolean currentCheckedBorder;
    public File selectedFile = null;
    /**
     * Stays white until a caller assigns another color.
     */
    public int currentColor = Color.WHITE;
    private int screenWidth = 0;

    protected DataSingletonUtil() {

    }

    public static DataSingletonUtil getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new DataSingletonUtil();
        }
        return INSTANCE;
    }

    /**
     * Measures the width once and caches it, with 0 meaning not yet measured, so a failed or zero
     * measurement is retried on the next call. It uses an Activity's window manager when given one
     * and otherwise the system window service; errors are swallowed and return the current cached
     * value.
     */
    public int getScreenWidth(Context mContext) {
        try {
            if (screenWidth == 0) {
                if (mContext instanceof Activity) {
                    Display display = ((Activity) mContext).getWindowManager().getDefaultDisplay();
                    android.graphics.Point size = new android.graphics.Point();
                    display.getSize(size);
                    screenWidth = size.x;
                } else {
                    WindowManager wm = (WindowManager)
                            mContext
                                    .getSystemService(Context.WINDOW_SERVICE);
                    Display display = wm.getDefaultDisplay();
                    screenWidth = display.getWidth(); // deprecated
                }
            }
        } catch (Exception e) {
        }
        return screenWidth;
    }
}
