/*
 * Writes a bitmap as PNG to the fixed name bitmap-tmp.png in a temporary folder under public
 * Pictures, on a background thread. It then reports success and the file to OnDone on the main
 * thread. Each run overwrites that same file, so only the latest saved bitmap is kept.
 */
package com.pribera.flowerframes.stickers.utils;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class SaveTmpUtil extends AsyncTask<Void, Void, Boolean> {
    public interface OnDone{
        void onResult(boolean result, File file);
    }
    private OnDone onDone;
    private Bitmap bitmap;
    private File file;
    /**
     * The same folder name that SaveBitmapUtil.getPhotoFramesPathTmp resolves to.
     */
    public static final String PHOTO_PATH = "photo-beauty-plus-tmp";
    public SaveTmpUtil(Bitmap bitmap, OnDone onDone){
        this.bitmap = bitmap;
        this.onDone = onDone;
    }
    @Override
    protected Boolean doInBackground(Void... params) {

        boolean result = false;
        try{
            String fileName = "bitmap-tmp.png";
            file = getPhotoFramesPath();
            file = new File(file, fileName);
            // FileOutputStream truncates any earlier bitmap-tmp.png before the new data is
            // written.
            OutputStream fOut = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                fOut.flush();
            } finally {
                fOut.close();
            }
            // Reached only when compress, flush and close all return without throwing; otherwise
            // the catch returns false.
            result = true;
        }catch (Exception e){ result = false;}
        return result;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        // file is already set whenever the path was built, so it is passed even when the result is
        // false.
        onDone.onResult(aBoolean, file);
    }

    /**
     * Uses the same mkdir-then-retry logic as SaveBitmapUtil's folder getters: on a false return,
     * it creates the Pictures root and tries again.
     */
    private static File getPhotoFramesPath(){
        File file = new File(getDirectoryPictures(), PHOTO_PATH);
        try{
            boolean result = file.mkdir();
            if(!result){
                createRootPictures();
                file.mkdir();
            }
        }catch (Exception e){
            createRootPictures();
            file.mkdir();
        }
        return file;
    }
    private static File getDirectoryPictures(){
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
    }

    /**
     * Creates only the Pictures directory level itself; any failure is ignored.
     */
    private static void createRootPictures(){
        try {
            File file = new File(getDirectoryPictures(), "");
            file.mkdir();
        } catch (Exception e) {
        }
    }
}
