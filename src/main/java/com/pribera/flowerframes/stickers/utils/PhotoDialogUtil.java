/*
 * A dialog with no title whose only content is an ImageView showing the file, decoded at full size
 * when the dialog is built.
 */
package com.pribera.flowerframes.stickers.utils;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.BitmapFactory;
import android.view.Window;
import android.widget.ImageView;

import java.io.File;

/**
 * Shows a saved picture in a dialog.
 */
public class PhotoDialogUtil extends Dialog {

    public PhotoDialogUtil(Activity activity, File file) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ImageView imageView = new ImageView(activity);
        imageView.setAdjustViewBounds(true);
        // If the file cannot be decoded, the ImageView receives null and shows nothing.
        imageView.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
        setContentView(imageView);
    }
}
