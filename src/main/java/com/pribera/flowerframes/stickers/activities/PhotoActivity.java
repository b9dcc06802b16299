/*
 * Runs one image edit through the Adobe editor and then shows or returns its result. onCreate
 * picks the source from the launch extras. A given file path is edited in place and the outcome
 * goes back to the caller; otherwise the user picks a gallery image or takes a camera photo, which
 * is edited into a new timestamped PNG that is shown, scanned into the media store and followed by
 * an ad. Request codes tie each onActivityResult branch to its request, and imageUri, file and
 * sameUri carry state between steps and across recreation.
 */
package com.pribera.flowerframes.stickers.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.adobe.creativesdk.aviary.AdobeImageIntent;
import com.pribera.flowerframes.stickers.R;
import com.pribera.flowerframes.stickers.utils.SaveBitmapUtil;
import com.startapp.android.publish.StartAppAd;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PhotoActivity extends AppCompatActivity {

    /**
     * RESULT_IMAGE is the editor's request code, and the next two are for the gallery picker and
     * the camera; onActivityResult branches on them.
     */
    public static int RESULT_IMAGE = 10000;
    public static int RESULT_LOAD_IMAGE = 10001;
    public static int RESULT_LOAD_CAMERA = 10002;


    private ImageView ivResult;

    private Uri imageUri;
    private Uri editedImageUri;

    /**
     * Built with this activity when the field is set up; a finished edit shows an ad and then
     * loads the next one.
     */
    private StartAppAd startAppAd = new StartAppAd(this);

    /**
     * The editor tool name from the launch extra, which may be null; when it is non-empty,
     * executePhoto opens the editor directly on that tool.
     */
    private String tool = "";

    /**
     * Output file for a new edit: set in executePhoto, read by the result handling and sharePhoto,
     * and kept across recreation.
     */
    File file;

    /**
     * True when a caller-given file is being edited; the editor result is then handed back to the
     * caller instead of being shown here.
     */
    private boolean sameUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo);

        ivResult = findViewById(R.id.ivResult);

        tool = getIntent().getStringExtra("tool");

        // A recreated screen takes its state back and waits for the result of what it started.
        if (savedInstanceState != null) {
            imageUri = savedInstanceState.getParcelable("imageUri");
            editedImageUri = savedInstanceState.getParcelable("editedImageUri");
            file = (File) savedInstanceState.getSerializable("file");
            sameUri = savedInstanceState.getBoolean("sameUri");
            ivResult.setImageURI(editedImageUri);
            return;
        }

        String file = getIntent().getStringExtra("file");
        // A path of length 0 or 1 counts as absent and falls through to the photo and camera
        // extras; if none of the three is set, no request starts.
        if (file != null && file.length() > 1) {
            imageUri = Uri.parse(file);
            sameUri = true;

            executePhotoSameUri();

        } else if (getIntent().getBooleanExtra("photo", false)) {
            choicePhoto();
        } else if (getIntent().getBooleanExtra("camera", false)) {
            choiceCamera();
        }

    }

    private void choicePhoto() {
        Intent photoPickerIntent = new Intent();
        photoPickerIntent.setType("image/*");
        photoPickerIntent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(photoPickerIntent, RESULT_LOAD_IMAGE);
    }

    private void choiceCamera() {
        // The camera always writes to the same name in the temp folder, so each capture replaces
        // the last. imageUri already points there, which is why the camera result branch needs no
        // data.
        File file = new File(SaveBitmapUtil.getPhotoFramesPathTmp(), getPackageName() + ".png");
        imageUri = Uri.fromFile(file);

        Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(takePhotoIntent, RESULT_LOAD_CAMERA);
    }

    public void sharePhoto(View v) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        // Shares the file that executePhoto wrote or that was restored from saved state.
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        startActivity(Intent.createChooser(shareIntent, "Share photo"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // The gallery returns its URI in data, so data must be non-null; the camera branch relies
        // on the imageUri set in choiceCamera instead.
        if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK && null != data) {
            imageUri = data.getData();
            executePhoto();

        } else if (requestCode == RESULT_LOAD_CAMERA && resultCode == RESULT_OK) {
            executePhoto();

        } else if (requestCode == RESULT_IMAGE) {

            // For an in-place edit, tell the caller whether the editor changed the bitmap and
            // where its output is, then close.
            if (sameUri) {
                boolean changed = false;
                // data may be null here; any exception in this block leaves changed false rather
                // than stopping the result from being sent.
                try {
                    Bundle bundleResult = data.getExtras();
                    if (bundleResult != null) {
                        changed = bundleResult.getBoolean("bitmap-changed");
                    }
                } catch (Exception e) {

                }

                Intent resultIntent = new Intent();
                resultIntent.putExtra("result", changed);
                if (data != null && data.getData() != null) {
                    resultIntent.putExtra("path", data.getData().getPath());
                }
                setResult(RESULT_OK, resultIntent);
                // The base onBackPressed finishes the activity, which delivers the result set just
                // above.
                onBackPressed();
                return;
            }


            // If the editor produced no output file, there is nothing to show, so the screen
            // closes.
            if (!file.exists()) {
                onBackPressed();
                return;
            }

            editedImageUri = data.getData();
            ivResult.setImageURI(editedImageUri);

            // The toast text joins the Pictures directory name, a fixed folder name and the output
            // file's name.
            String scannedPath = Environment.DIRECTORY_PICTURES + "/photo-beauty-plus/" + file.getName();
            Toast.makeText(this, "Saved at: " + scannedPath, Toast.LENGTH_LONG).show();


            // Scanning the saved PNG adds it to the media store, so gallery apps can find it.
            MediaScannerConnection.scanFile(this, new String[]{file.getPath()}, null, null);


            // showAd comes before loadAd, so the ad loaded now is the one shown after the next
            // finished edit.
            startAppAd.showAd();
            startAppAd.loadAd();


        }

        // A cancelled or failed pick or capture leaves nothing to edit, so the screen closes; the
        // branches above act only on RESULT_OK for these codes.
        if ((requestCode == RESULT_LOAD_IMAGE || requestCode == RESULT_LOAD_CAMERA) && resultCode != RESULT_OK) {
            onBackPressed();
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read in onCreate's restore branch.
        outState.putParcelable("imageUri", imageUri);
        outState.putParcelable("editedImageUri", editedImageUri);
        outState.putSerializable("file", file);
        outState.putBoolean("sameUri", sameUri);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void executePhotoSameUri() {

        // Edits the caller's image with PNG output and no explicit output file; the edited
        // location comes back in the result data.
        Intent imageEditorIntent = new AdobeImageIntent.Builder(this)
                .setData(imageUri)
                .withOutputFormat(Bitmap.CompressFormat.PNG)
                .build();
        startActivityForResult(imageEditorIntent, RESULT_IMAGE);
    }

    private void executePhoto() {

        // The pattern gives a 14-digit name accurate to the second, plus ".png".
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        String fileName = sdf.format(new Date()) + ".png";

        file = SaveBitmapUtil.getPhotoFramesPath();
        // This becomes the editor's output target; onActivityResult later checks that it exists,
        // then scans it, and sharePhoto sends it.
        file = new File(file, fileName);

        AdobeImageIntent.Builder builder = new AdobeImageIntent.Builder(this)
                .setData(imageUri)
                .withOutput(file);
        if (tool != null && tool.length() > 0) {
            Bundle options = new Bundle();
            // An empty bundle is passed, so the tool opens with no extra options.
            builder.quickLaunchTool(tool, options);
        }

        Intent imageEditorIntent = builder.build();
        startActivityForResult(imageEditorIntent, RESULT_IMAGE);
    }

}
