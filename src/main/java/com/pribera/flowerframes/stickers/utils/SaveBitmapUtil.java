/*
 * Saves a PNG, named by the current time, into one of two folders under the public Pictures
 * directory. The image comes either from a given bitmap or from capturing a view, and success plus
 * the file are then reported to OnDone on the main thread. The static folder getters create their
 * folder on demand, and DataUtil.loadCroppedPhoto reads back from the cropped one.
 */
package com.pribera.flowerframes.stickers.utils;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SaveBitmapUtil extends AsyncTask<Void, Void, Boolean> {
    public interface OnDone{
        void onResult(boolean result, File file);
    }
    /**
     * PHOTO selects the PHOTO_PATH folder, and CROPPED selects PHOTO_PATH_CROPPED.
     */
    public enum SaveType{
        CROPPED, PHOTO;
    }
    private OnDone onDone;
    private SaveType saveType;
    private View view;
    private Bitmap bitmap;
    private File file;
    public static final String PHOTO_PATH = "photo-beauty-plus";
    public static final String PHOTO_PATH_CROPPED = "photo-beauty-plus-cropped";
    /**
     * With this constructor, bitmap stays null, so doInBackground captures the view with
     * FunctionUtil.getViewBitmap.
     */
    public SaveBitmapUtil(View view, SaveType saveType, OnDone onDone){
        this.view = view;
        this.saveType = saveType;
        this.onDone = onDone;
        bitmap = null;
    }

    public SaveBitmapUtil(Bitmap bitmap, SaveType saveType, OnDone onDone){
        this.bitmap = bitmap;
        this.saveType = saveType;
        this.onDone = onDone;
        this.view = null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Requests a redraw on the main thread before the capture, which happens later on the
        // background thread.
        if(view != null)
            view.invalidate();
    }

    @Override
    protected Boolean doInBackground(Void... params) {

        boolean result = false;
        try{
            // The timestamp is second-precision, so two saves to the same folder within one second
            // produce the same name, and FileOutputStream replaces the earlier file.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            String fileName = sdf.format(new Date()) + ".png";
            if(saveType == SaveType.PHOTO) {
                file = getPhotoFramesPath();
            }else{
                file = getPhotoFramesPathCropped();
            }
            file = new File(file, fileName);
            OutputStream fOut = new FileOutputStream(file);
            try {
                if(bitmap == null) {
                    bitmap = FunctionUtil.getViewBitmap(view);
                }
                // PNG is lossless, so the quality value of 100 has no effect here.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                fOut.flush();
                // Set only after compress and flush return without throwing, which lets the
                // finally block tell a finished write from a failed one.
                result = true;
            } finally {
                fOut.close();
                // A partly written file is removed.
                if(!result) file.delete();
            }
        }catch (Exception e){ result = false;}
        return result;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        // file is null if resolving the folder threw. When the result is false, a partly written
        // file there has been removed.
        onDone.onResult(aBoolean, file);
    }

    /**
     * mkdir returns false both when the folder already exists and when creation fails. In either
     * case, the Pictures root is created and mkdir is retried, and the folder is returned even if
     * both attempts fail.
     */
    public static File getPhotoFramesPath(){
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

    /**
     * Same logic applied to PHOTO_PATH + "-tmp", which equals SaveTmpUtil.PHOTO_PATH, so both
     * classes address the same folder.
     */
    public static File getPhotoFramesPathTmp(){
        File file = new File(getDirectoryPictures(), PHOTO_PATH+"-tmp");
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

    /**
     * Same logic applied to the cropped folder that DataUtil.loadCroppedPhoto lists.
     */
    public static File getPhotoFramesPathCropped(){
        File file = new File(getDirectoryPictures(), PHOTO_PATH_CROPPED);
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

    private static void createRootPictures(){
        try {
            // A File with an empty child names the Pictures directory itself, and mkdir creates
            // only that last level, not any missing parents.
            File file = new File(getDirectoryPictures(), "");
            file.mkdir();
        } catch (Exception e) {
        }
    }
}
