/*
 * Full-screen dialog that blends two photos picked from the device: a background layer under a
 * semi-transparent top layer, both stacked inside rlScreenData. Each choice row either opens the
 * system picker or, once that layer has a photo, selects the layer so the seek bar edits its
 * opacity. currentPending records which layer a pick is for until onActivityResult receives the
 * URI and loads it asynchronously into both the thumbnail and the layer view. The switch button
 * swaps the two URIs and reloads both layers. Done snapshots the stack and passes the bitmap to
 * the editor activity.
 */
package com.pribera.flowerframes.stickers.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pribera.flowerframes.stickers.R;
import com.pribera.flowerframes.stickers.activities.EditorActivity;
import com.pribera.flowerframes.stickers.utils.DataSingletonUtil;
import com.pribera.flowerframes.stickers.utils.FunctionUtil;
import com.pribera.flowerframes.stickers.utils.LoadImageAsyncTaskUtil;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public class BlenderHelpDialog extends Dialog implements DiscreteSeekBar.OnProgressChangeListener, View.OnClickListener {

    /**
     * Values for currentPending that name the layer a pending pick will fill.
     */
    private static final int FROM_IMAGE_1 = 1;
    private static final int FROM_IMAGE_2 = 2;
    /**
     * Request code shared by both pickers and checked in onActivityResult, so the activity can
     * tell these results apart from its own.
     */
    public static int RESULT_LOAD_PHOTO_BLENDER = 20001;

    /**
     * 0 means no pick is pending; it is set back to 0 only after an OK result with data.
     */
    private int currentPending = 0; // FROM_IMAGE_1 or FROM_IMAGE_2
    private EditorActivity activity;

    private ImageView imageView1, imageView2;
    private ImageView ivBackground, ivImageTop;
    private RelativeLayout rlViewData;
    private View rlScreenData;
    private DiscreteSeekBar discreteSeekBar;

    private View llChoice1, llChoice2;

    private View selectedView;
    private Uri uri1;
    private Uri uri2;

    /**
     * Last snapshot made by Done, also shown in the activity's ivBlender.
     */
    private Bitmap result;

    public BlenderHelpDialog(EditorActivity context) {
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        activity = context;

        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_blender_help);

        ImageView ivDone = findViewById(R.id.ivDone);
        // Tints the done icon with a fixed, fully opaque ARGB colour filter.
        ivDone.setColorFilter(0xFF00FF1E);

        imageView1 = findViewById(R.id.imageView1);
        imageView2 = findViewById(R.id.imageView2);

        ivBackground = findViewById(R.id.ivBackground);
        ivImageTop = findViewById(R.id.ivImageTop);
        rlViewData = findViewById(R.id.rlViewData);
        discreteSeekBar = findViewById(R.id.discreteSeekBar);
        llChoice1 = findViewById(R.id.llChoice1);
        llChoice2 = findViewById(R.id.llChoice2);
        rlScreenData = findViewById(R.id.rlScreenData);

        // The alpha of 0.7 must stay in step with the tag of 70 below, because setUpTransparent
        // reads the tag, not the alpha, to place the seek bar.
        ivImageTop.setAlpha(0.7f);

        // the tag holds each layer's opacity in percent
        ivImageTop.setTag(70);
        ivBackground.setTag(100);

        discreteSeekBar.setMax(100);
        discreteSeekBar.setMin(0);
        // No layer is selected yet, so onProgressChanged ignores this value until
        // selectBackgroundLayer or selectTopLayer sets selectedView.
        discreteSeekBar.setProgress(100);
        discreteSeekBar.setOnProgressChangeListener(this);

        // Sets the preview area's height to the screen width that DataSingletonUtil reports.
        rlViewData.getLayoutParams().height = DataSingletonUtil.getInstance().getScreenWidth(context);

        // Both layers start disabled; selectBackgroundLayer and selectTopLayer each enable only
        // the chosen layer.
        ivBackground.setClickable(false);
        ivBackground.setEnabled(false);
        ivImageTop.setClickable(false);
        ivImageTop.setEnabled(false);

        llChoice1.setOnClickListener(this);
        imageView1.setOnClickListener(this);
        llChoice2.setOnClickListener(this);
        imageView2.setOnClickListener(this);
        findViewById(R.id.ivSwitch).setOnClickListener(this);
        findViewById(R.id.llDone).setOnClickListener(this);
    }

    @Override
    public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
        if (selectedView != null) {
            selectedView.setTag(value);
            selectedView.setAlpha(value / 100f);
            selectedView.invalidate();
        }
    }

    @Override
    public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llChoice1:
                choicePhoto1();
                break;
            case R.id.imageView1:
                onImageView1Click();
                break;
            case R.id.ivSwitch:
                // Swaps only when both photos exist. The opacity tags stay on ivBackground and
                // ivImageTop, so the photos trade places but each layer keeps its own opacity.
                if (uri1 != null && uri2 != null) {
                    Uri temp = uri1;
                    uri1 = uri2;
                    uri2 = temp;

                    new LoadImageAsyncTaskUtil(activity, uri1, imageView1, ivBackground,
                            ImageView.ScaleType.CENTER_CROP, ImageView.ScaleType.CENTER_CROP)
                            .execute();

                    new LoadImageAsyncTaskUtil(activity, uri2, imageView2, ivImageTop,
                            ImageView.ScaleType.CENTER_CROP, ImageView.ScaleType.MATRIX)
                            .execute();
                }
                break;
            case R.id.llChoice2:
                choicePhoto2();
                break;
            case R.id.imageView2:
                onImageView2Click();
                break;
            case R.id.llDone:
                // The snapshot is taken before the dialog hides. The dialog is hidden rather than
                // dismissed, so the picked photos and opacities remain for the next show. The
                // canvas background is cleared so that the blend beneath it becomes the background.
                result = FunctionUtil.getViewBitmap(rlScreenData);
                hide();
                activity.ivBlender.setImageBitmap(result);
                activity.canvasPhotoView.getBackgroundImageView().setImageDrawable(null);
                break;
        }
    }

    /**
     * With no photo yet, the row opens the picker; after that it only selects the background
     * layer.
     */
    public void choicePhoto1() {
        if (uri1 == null) {
            onImageView1Click();
        } else {
            selectBackgroundLayer();
        }
    }

    /**
     * The picker result goes to the activity, which must forward it to onActivityResult here.
     * selectBackgroundLayer runs at once, so the background layer is selected even if the pick is
     * cancelled.
     */
    public void onImageView1Click() {
        currentPending = FROM_IMAGE_1;
        Intent photoPickerIntent = new Intent();
        photoPickerIntent.setType("image/*");
        photoPickerIntent.setAction(Intent.ACTION_GET_CONTENT);
        activity.startActivityForResult(photoPickerIntent, RESULT_LOAD_PHOTO_BLENDER);

        selectBackgroundLayer();
    }

    /**
     * Makes the background the seek bar's target, highlights the first row with the lighter editor
     * colour and dims the second, then moves the seek bar to this layer's stored opacity.
     */
    private void selectBackgroundLayer() {
        ivBackground.setClickable(true);
        ivBackground.setEnabled(true);

        ivImageTop.setClickable(false);
        ivImageTop.setEnabled(false);

        selectedView = ivBackground;

        llChoice1.setBackgroundColor(activity.getResources().getColor(R.color.colorEditorLight));
        llChoice2.setBackgroundColor(activity.getResources().getColor(R.color.colorEditor));
        setUpTransparent();
    }

    /**
     * Same as choicePhoto1, but for the top layer.
     */
    public void choicePhoto2() {
        if (uri2 == null) {
            onImageView2Click();
        } else {
            selectTopLayer();
        }
    }

    /**
     * Same as onImageView1Click, but the pick fills the top layer and the top layer is selected at
     * once.
     */
    public void onImageView2Click() {
        currentPending = FROM_IMAGE_2;
        Intent photoPickerIntent = new Intent();
        photoPickerIntent.setType("image/*");
        photoPickerIntent.setAction(Intent.ACTION_GET_CONTENT);
        activity.startActivityForResult(photoPickerIntent, RESULT_LOAD_PHOTO_BLENDER);

        selectTopLayer();
    }

    private void selectTopLayer() {
        ivBackground.setClickable(false);
        ivBackground.setEnabled(false);

        ivImageTop.setClickable(true);
        ivImageTop.setEnabled(true);

        selectedView = ivImageTop;

        llChoice1.setBackgroundColor(activity.getResources().getColor(R.color.colorEditor));
        llChoice2.setBackgroundColor(activity.getResources().getColor(R.color.colorEditorLight));
        setUpTransparent();
    }

    private void setUpTransparent() {
        if (selectedView != null) {
            // The tag must be an Integer; the constructor sets one on both layers. For example,
            // the top layer at its start value puts the seek bar at 70.
            int tag = (int) selectedView.getTag();
            discreteSeekBar.setProgress(tag);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with other request codes, cancelled picks and null data are ignored, and
        // currentPending then keeps its value.
        if (requestCode == RESULT_LOAD_PHOTO_BLENDER
                && resultCode == Activity.RESULT_OK
                && data != null) {

            Uri uri = data.getData();

            switch (currentPending) {
                case FROM_IMAGE_1:
                    // A null URI from the picker still clears uri1, so nothing is loaded and the
                    // next row tap opens the picker again.
                    uri1 = uri;
                    if (uri1 != null) {
                        new LoadImageAsyncTaskUtil(activity, uri1, imageView1, ivBackground,
                                ImageView.ScaleType.CENTER_CROP, ImageView.ScaleType.CENTER_CROP)
                                .execute();
                    }
                    break;
                case FROM_IMAGE_2:
                    uri2 = uri;
                    if (uri2 != null) {
                        new LoadImageAsyncTaskUtil(activity, uri2, imageView2, ivImageTop,
                                ImageView.ScaleType.CENTER_CROP, ImageView.ScaleType.MATRIX)
                                .execute();
                    }
                    break;
            }

            // Clears the pending layer so a later unexpected result matches no case.
            currentPending = 0;
        }
    }

    @Override
    public void onBackPressed() {
        // Back hides the dialog like Done, keeping the photos and opacities, but takes no
        // snapshot.
        hide();
    }
}
