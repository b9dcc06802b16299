package com.pribera.flowerframes.stickers.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class DataUtil {
    public static ArrayList loadBackgroundsData(Context context) {
        ArrayList data = new ArrayList<Object>();
        Resources res = context.getResources();
        AssetManager am = res.getAssets();
        try {
            // AssetManager.list returns names relative to the folder, which is why the folder
            // prefix is added back below.
            String fileList[] = am.list("backgrounds");
            if (fileList != null) {
                for (int i = 0; i < fileList.length; i++) {
                    data.add("file:///android_asset/backgrounds/"+fileList[i]);
                }
            }
        } catch (Exception e) {
        }
        return data;
    }

    /**
     * Same pattern as loadBackgroundsData, applied to the faces asset folder.
     */
    public static ArrayList loadFaceStylesData(Context context) {
        ArrayList data = new ArrayList<Object>();
        Resources res = context.getResources();
        AssetManager am = res.getAssets();
        try {
            String fileList[] = am.list("faces");
            if (fileList != null) {
                for (int i = 0; i < fileList.length; i++) {
                    data.add("file:///android_asset/faces/"+fileList[i]);
                }
            }
        } catch (Exception e) {
        }
        return data;
    }

    /**
     * Same pattern, applied to the shapes asset folder.
     */
    public static ArrayList loadShape(Context context){
        ArrayList dataShapes = new ArrayList<Object>();
        Resources res = context.getResources();
        AssetManager am = res.getAssets();
        try {
            String fileList[] = am.list("shapes");
            if (fileList != null) {
                for (int i = 0; i < fileList.length; i++) {
                    dataShapes.add("file:///android_asset/shapes/"+fileList[i]);
                }
            }
        } catch (Exception e) {
        }
        return dataShapes;
    }

    /**
     * General form of the loaders above, with type inserted verbatim as the asset path. For
     * example, loadAsset(context, "faces") returns the same list as loadFaceStylesData, and a
     * nested path like "stickers/k" also works.
     */
    public static ArrayList loadAsset(Context context, String type) {
        ArrayList data = new ArrayList<Object>();
        Resources res = context.getResources();
        AssetManager am = res.getAssets();
        try {
            String fileList[] = am.list(type);
            if (fileList != null) {
                for (int i = 0; i < fileList.length; i++) {
                    data.add("file:///android_asset/"+type+"/"+fileList[i]);
                }
            }
        } catch (Exception e) {
        }
        return data;
    }

    /**
     * Lists saved cropped photos. getPhotoFramesPathCropped creates the folder if needed, so a
     * first call usually returns an empty list.
     */
    public static ArrayList<String> loadCroppedPhoto(){
        File file = SaveBitmapUtil.getPhotoFramesPathCropped();
        return loadFiles(file);
    }

    /**
     * Returns the absolute paths of every entry, subfolders included. listFiles returns null when
     * file is not a readable directory, and the check below turns that into an empty list.
     */
    public static ArrayList<String> loadFiles(File file){
        File[] files = file.listFiles();
        ArrayList<String> result = new ArrayList<String>();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                result.add(files[i].getAbsolutePath());
            }
        }
        return result;
    }

    /**
     * Unlike the raw-typed loaders, a listing IOException is printed with its stack trace before
     * the empty or partial list is returned.
     */
    public static ArrayList<String> loadStickers(Context context){
        ArrayList<String> result = new ArrayList<String>();
        Resources res = context.getResources();
        AssetManager am = res.getAssets();
        try {
            String fileList[] = am.list("stickers");
            if (fileList != null) {
                for (int i = 0; i < fileList.length; i++) {
                    result.add("file:///android_asset/stickers/"+fileList[i]);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }
    /**
     * Returns bare entry names from the same stickers folder, with no URI prefix. A name that is a
     * subfolder can be passed as key to loadStickers(context, key).
     */
    public static ArrayList<String> loadNameStickers(Context context){
        ArrayList<String> result = new ArrayList<String>();
        Resources res = context.getResources();
        AssetManager am = res.getAssets();
        try {
            String fileList[] = am.list("stickers");
            if (fileList != null) {
                for (int i = 0; i < fileList.length; i++) {
                    result.add(fileList[i]);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }
    public static ArrayList<String> loadStickers(Context context, String key){
        ArrayList<String> result = new ArrayList<String>();
        Resources res = context.getResources();
        AssetManager am = res.getAssets();
        try {
            String fileList[] = am.list("stickers/" + key);
            if (fileList != null) {
                for (int i = 0; i < fileList.length; i++) {
                    result.add("file:///android_asset/stickers/" + key + "/" + fileList[i]);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Same pattern as the other asset loaders, applied to the photoFrames folder.
     */
    public static ArrayList loadFrames(Context context) {
        ArrayList dataFrames = new ArrayList<Object>();
        Resources res = context.getResources();
        AssetManager am = res.getAssets();
        try {
            String fileList[] = am.list("photoFrames");
            if (fileList != null) {
                for (int i = 0; i < fileList.length; i++) {
                    dataFrames.add("file:///android_asset/photoFrames/"+fileList[i]);
                }
            }
        } catch (Exception e) {
        }
        return dataFrames;
    }
}
