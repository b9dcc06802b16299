package com.adobe.creativesdk.aviary;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the Adobe Creative SDK's image editor screen: edits nothing, writes the given
 * picture to the output in the asked format and returns its Uri with "bitmap-changed" false.
 */
public class StandInEditorActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Uri result = null;
        try {
            result = saveUnchanged(getIntent());
        } catch (Exception e) {
            result = null;
        }

        if (result == null) {
            setResult(RESULT_CANCELED);
        } else {
            Intent data = new Intent();
            data.setData(result);
            data.putExtra("bitmap-changed", false);
            setResult(RESULT_OK, data);
        }
        finish();
    }

    /**
     * Reads the picture of the intent's data Uri (content:, file: or a bare path) and writes it to
     * the output. Returns the written picture's Uri, or null when it cannot be read or written.
     */
    private Uri saveUnchanged(Intent intent) throws Exception {
        Uri source = intent.getData();
        if (source == null) {
            return null;
        }
        boolean content = "content".equals(source.getScheme());
        String sourcePath = null;
        if (!content) {
            sourcePath = source.getScheme() == null ? source.toString() : source.getPath();
        }

        // A buffered stream, not the file's own: Robolectric's native decoder would read a
        // FileInputStream through its private descriptor, which Java 17 does not open.
        InputStream in = content ? getContentResolver().openInputStream(source) : new FileInputStream(sourcePath);
        Bitmap bitmap;
        try {
            bitmap = in == null ? null : BitmapFactory.decodeStream(new BufferedInputStream(in));
        } finally {
            if (in != null) {
                in.close();
            }
        }
        if (bitmap == null) {
            return null;
        }

        Bitmap.CompressFormat format = Bitmap.CompressFormat.PNG;
        String formatName = intent.getStringExtra(AdobeImageIntent.EXTRA_OUTPUT_FORMAT);
        if (formatName != null) {
            format = Bitmap.CompressFormat.valueOf(formatName);
        }

        String outputPath = intent.getStringExtra(AdobeImageIntent.EXTRA_OUTPUT);
        if (outputPath == null && content) {
            // No file to name: the picture goes back through the content provider.
            OutputStream out = getContentResolver().openOutputStream(source);
            try {
                return out != null && bitmap.compress(format, 100, out) ? source : null;
            } finally {
                if (out != null) {
                    out.close();
                }
            }
        }

        File output = new File(outputPath != null ? outputPath : sourcePath);
        File parent = output.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        FileOutputStream out = new FileOutputStream(output);
        try {
            if (!bitmap.compress(format, 100, out)) {
                return null;
            }
        } finally {
            out.close();
        }
        return Uri.fromFile(output);
    }
}
