/*
 * Loads a bitmap from a URI off the main thread while a cancelable progress dialog is shown, then
 * shows the same bitmap in up to two image views, each with its own scale type. Control runs from
 * onPreExecute (show the dialog) to doInBackground (FunctionUtil.getBitmap) to onPostExecute
 * (dismiss the dialog and display). Cancelling the dialog cancels the task, and AsyncTask then
 * calls onCancelled instead of onPostExecute.
 */
package com.pribera.flowerframes.stickers.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.ImageView;

public class LoadImageAsyncTaskUtil extends AsyncTask<Void, Void, Bitmap> implements
        DialogInterface.OnCancelListener{
    private ProgressDialog mProgress;
    private Activity mActivity;
    private Uri mUri;
    private ImageView mImageView1;
    private ImageView mImageView2;
    private ImageView.ScaleType mScaleType1;
    private ImageView.ScaleType mScaleType2;
    /**
     * Either view may be null, and a null view is skipped. The activity serves both as the
     * dialog's context and as the context for decoding.
     */
    public LoadImageAsyncTaskUtil(Activity activity, Uri uri, ImageView imageView1, ImageView imageView2, ImageView.ScaleType scaleType1, ImageView.ScaleType scaleType2){
        mActivity = activity;
        mUri = uri;
        mImageView1 = imageView1;
        mImageView2 = imageView2;
        mScaleType1 = scaleType1;
        mScaleType2 = scaleType2;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mProgress = new ProgressDialog(mActivity);
        mProgress.setIndeterminate(true);
        mProgress.setCancelable(true);
        mProgress.setMessage("Loading image...");
        // Routes dialog cancellation, such as the back key allowed by setCancelable(true), to
        // onCancel, which cancels the task.
        mProgress.setOnCancelListener(this);
        mProgress.show();
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        // Runs on a background thread; a null result leaves both views unchanged.
        return FunctionUtil.getBitmap(mActivity, mUri);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        super.onPostExecute(bitmap);
        try{
            // Dismisses only while the dialog still has a window, and ignores errors, so the
            // bitmap is still displayed even if dismissing fails.
            if(mProgress.getWindow() != null)
                mProgress.dismiss();
        }catch (Exception e){}
        if(bitmap != null) {
            if(mImageView1 != null) {
                mImageView1.setScaleType(mScaleType1);
                mImageView1.setImageBitmap(bitmap);
            }
            if(mImageView2 != null) {
                mImageView2.setScaleType(mScaleType2);
                mImageView2.setImageBitmap(bitmap);
            }
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // cancel(true) may interrupt the background thread, and AsyncTask skips onPostExecute
        // afterwards.
        this.cancel(true);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }
}
