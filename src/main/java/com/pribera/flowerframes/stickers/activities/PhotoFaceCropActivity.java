/*
 * Lets the user pick a gallery photo, place a movable face or shape outline over it, and cut the
 * photo to that shape. onCreate asks for a photo and, after the first layout, shows the first face
 * style as a tinted outline in a FreePhotoView. Face-list picks, ShapeActivity results, colour
 * choices and the scale seek bar then replace or adjust that overlay. cropPhoto chains two
 * AsyncTasks that share bitmapResult: the first masks a snapshot of the photo with a snapshot of
 * the solid shape, and the second optionally adds a coloured border and trims the result before
 * saving it. The saved file then goes to EditorActivity or back to the caller, depending on the
 * "addMore" extra.
 */
package com.pribera.flowerframes.stickers.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.pribera.flowerframes.stickers.R;
import com.pribera.flowerframes.stickers.adapters.BackgroundAdapter;
import com.pribera.flowerframes.stickers.interfaces.DataInterface;
import com.pribera.flowerframes.stickers.utils.DataSingletonUtil;
import com.pribera.flowerframes.stickers.utils.DataUtil;
import com.pribera.flowerframes.stickers.utils.FunctionUtil;
import com.pribera.flowerframes.stickers.utils.SaveBitmapUtil;
import com.pribera.flowerframes.stickers.views.FreePhotoView;
import com.startapp.android.publish.StartAppAd;
import com.victor.loading.rotate.RotateLoading;

import java.io.File;
import java.util.ArrayList;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public class PhotoFaceCropActivity extends AppCompatActivity implements DiscreteSeekBar.OnProgressChangeListener {
    /**
     * Request codes that onActivityResult uses to tell the photo picker's result from the
     * ShapeActivity result.
     */
    public static int RESULT_LOAD_IMAGE = 10001;
    public static int RESULT_LOAD_SHAPE = 10002;
    /**
     * Used as the height of the square regionScreen and as the pivot for seek-bar scaling.
     */
    private int screenWidth;
    private RelativeLayout regionScreen;
    private RelativeLayout regionEditor;
    private RelativeLayout regionNoneEditor;
    private ImageView ivPhoto;
    private FreePhotoView ivShape;
    private RecyclerView recyclerBackground;
    private ArrayList<String> dataFaceStyle;
    /**
     * Written by CropPhotoBackground1, then read and replaced by CropPhotoBackground2, which is
     * started only after the first task finishes.
     */
    private Bitmap bitmapResult;
    /**
     * bitmapMark is the solid shape used as the crop mask. bitmapBorder is its outline, tinted
     * with currentColor, and it is what the user sees while positioning.
     */
    private Bitmap bitmapMark;
    private Bitmap bitmapBorder;
    private int currentColor = Color.WHITE;
    /**
     * When true, the cropped file's path is returned to the caller instead of opening
     * EditorActivity.
     */
    private boolean isAddMore;
    private RotateLoading rotateLoading;
    private CheckBox checkBoxBorder;
    private StartAppAd startAppAd;
    private DiscreteSeekBar seekBarScale;
    /**
     * Last seek-bar value seen during a drag; onStartTrackingTouch resets it to 50 so each drag
     * starts from the neutral point.
     */
    int valueScale;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_face_crop);
        screenWidth = DataSingletonUtil.getInstance().getScreenWidth(this);
        regionNoneEditor = findViewById(R.id.regionNoneEditor);
        regionScreen = findViewById(R.id.regionScreen);
        regionEditor = findViewById(R.id.regionEditor);
        ivPhoto = findViewById(R.id.ivPhoto);
        rotateLoading = findViewById(R.id.rotateLoading);
        checkBoxBorder = findViewById(R.id.checkBoxBorder);
        recyclerBackground = findViewById(R.id.recyclerBackground);
        // Makes the photo area square: its height becomes the screen width.
        regionScreen.getLayoutParams().height = screenWidth;
        ((ImageView)findViewById(R.id.ivCrop)).setColorFilter(0xFF00FF1E);
        // Stays hidden until loadShape shows it, so the scale bar is never used before a shape
        // exists.
        findViewById(R.id.llScaleTool).setVisibility(View.GONE);
        isAddMore = getIntent().getBooleanExtra("addMore", false);
        // The picker opens at once; a recreated screen opens none again and gets the result of the
        // one it opened. Cancelling it while no photo is shown closes the activity.
        if (savedInstanceState == null) choicePhoto(null);
        seekBarScale = findViewById(R.id.seekBarScale);
        seekBarScale.setOnProgressChangeListener(this);
        startAppAd = new StartAppAd(this);
        startAppAd.loadAd(StartAppAd.AdMode.REWARDED_VIDEO);
        //load faces
        dataFaceStyle = DataUtil.loadFaceStylesData(this);
        BackgroundAdapter backgroundAdapter = new BackgroundAdapter(this, dataFaceStyle, onChangeFaceStyle);
        recyclerBackground.setAdapter(backgroundAdapter);
        StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL);
        recyclerBackground.setLayoutManager(manager);
        // The first face is loaded only after layout so that the FreePhotoView gets real sizes.
        // The listener removes itself, so this runs once. dataFaceStyle must hold at least one
        // entry, or get(0) throws.
        regionNoneEditor.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                            regionNoneEditor.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            regionNoneEditor.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                        String facePath = dataFaceStyle.get(0);
                        bitmapMark = FunctionUtil.getAssetBitmap(PhotoFaceCropActivity.this, facePath);
                        // The outline asset is the mask path with "faces/" replaced by
                        // "faces_border/", for example "faces/1.png" becomes "faces_border/1.png".
                        // replace changes every occurrence in the path.
                        bitmapBorder = FunctionUtil.getAssetBitmap(PhotoFaceCropActivity.this, facePath.replace("faces/", "faces_border/"));
                        bitmapBorder = FunctionUtil.changeColor(bitmapBorder, currentColor);
                        loadShape(bitmapBorder);
                    }

                });

    }
    /**
     * Callback for a pick in the face list. It repeats the first-load steps, so the old overlay
     * view is discarded and any move or scale the user made is lost.
     */
    private DataInterface onChangeFaceStyle = new DataInterface() {
        @Override
        public void onResult(String facePath) {
            bitmapMark = FunctionUtil.getAssetBitmap(PhotoFaceCropActivity.this, facePath);
            bitmapBorder = FunctionUtil.getAssetBitmap(PhotoFaceCropActivity.this, facePath.replace("faces/", "faces_border/"));
            bitmapBorder = FunctionUtil.changeColor(bitmapBorder, currentColor);
            loadShape(bitmapBorder);
        }
    };
    /**
     * The view argument is ignored, which is why onCreate can pass null.
     */
    public void choicePhoto(View view) {
        Intent i = new Intent();
        i.setType("image/*");
        i.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(i, RESULT_LOAD_IMAGE);
    }

    public void choiceShape(View view) {
        Intent i = new Intent(this, ShapeActivity.class);
        startActivityForResult(i, RESULT_LOAD_SHAPE);
    }

    public void choiceColor(View view) {
        // Only the positive button applies a colour. The live-selection listener and the cancel
        // button do nothing.
        ColorPickerDialogBuilder
                .with(this)
                .setTitle("Choose color")
                .initialColor(currentColor)
                .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                .density(8)
                .setOnColorSelectedListener(new OnColorSelectedListener() {
                    @Override
                    public void onColorSelected(int selectedColor) {

                    }
                })
                .setPositiveButton("ok", new ColorPickerClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                        currentColor = selectedColor;
                        // bitmapBorder is set just before every loadShape call, so when it is
                        // non-null, ivShape exists. Only the outline is recoloured here;
                        // bitmapMark is tinted later, at crop time, and only when the border box
                        // is checked.
                        if(bitmapBorder != null) {
                            bitmapBorder = FunctionUtil.changeColor(bitmapBorder,currentColor);
                            ivShape.setImageBitmap(bitmapBorder);
                        }
                    }
                })
                .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .lightnessSliderOnly()
                .build()
                .show();
    }

    /**
     * ivShape is null until the first face has loaded after layout, so a crop before then shows a
     * toast instead.
     */
    public void cropPhoto(View view) {
        if(ivShape == null) {
            Toast.makeText(this, "Please choose crop shape...", Toast.LENGTH_SHORT).show();
        } else {
            new CropPhotoBackground1().execute();
        }

    }

    /**
     * First crop stage. onPreExecute runs on the UI thread and swaps the outline for the solid
     * mask, so the background snapshot captures the filled shape at the position and scale the
     * user set.
     */
    private class CropPhotoBackground1 extends AsyncTask<Void,Void,Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            rotateLoading.start();
            findViewById(R.id.toolCrop).setVisibility(View.GONE);
            findViewById(R.id.viewLoading).setVisibility(View.VISIBLE);
            ivShape.setImageBitmap(bitmapMark);
        }

        @Override
        protected Void doInBackground(Void... params) {
            Bitmap background = FunctionUtil.getViewBitmap(ivPhoto);
            Bitmap mask = FunctionUtil.getViewBitmap(ivShape);
            // Mutable copies are masked, and the two snapshots are recycled once the result
            // exists.
            bitmapResult = FunctionUtil.getMaskedBitmap(background.copy(background.getConfig(), true), mask.copy(mask.getConfig(), true), PorterDuff.Mode.DST_IN);
            background.recycle();mask.recycle();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Starting the second stage here guarantees that it sees the bitmapResult just
            // written.
            new CropPhotoBackground2().execute();

        }
    }

    private class CropPhotoBackground2 extends AsyncTask<Void, Void, Void> {
        private boolean isBorder;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The checkbox is read on the UI thread before the background work begins.
            isBorder = checkBoxBorder.isChecked();
            if(isBorder) {
                // This recolours bitmapMark itself, not a copy held by the task, so a later crop
                // on this screen starts from the tinted mask.
                bitmapMark = FunctionUtil.changeColor(bitmapMark, currentColor);
                ivShape.setImageBitmap(bitmapMark);
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            if(isBorder) {
                Bitmap maskBitmap = FunctionUtil.getViewBitmap(ivShape);
                // Border path: both bitmaps are trimmed to their content and the result is passed
                // through addWhiteBorder with a stroke of 20. The tinted silhouette is then
                // stretched to the result's new size and drawn behind it with DST_OVER, so the
                // silhouette shows only where the photo is transparent.
                int stroke = 20;
                bitmapResult = FunctionUtil.cropBitmapTransparency(bitmapResult);
                maskBitmap = FunctionUtil.cropBitmapTransparency(maskBitmap);
                bitmapResult = FunctionUtil.addWhiteBorder(bitmapResult,stroke);
                maskBitmap = Bitmap.createScaledBitmap(maskBitmap, bitmapResult.getWidth(), bitmapResult.getHeight(), true);
                bitmapResult = FunctionUtil.getMaskedBitmap(bitmapResult, maskBitmap, PorterDuff.Mode.DST_OVER);
            }
            // The final trim runs whether or not a border was added.
            bitmapResult = FunctionUtil.cropBitmapTransparency(bitmapResult);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            new SaveBitmapUtil(bitmapResult, SaveBitmapUtil.SaveType.CROPPED, new SaveBitmapUtil.OnDone() {
                @Override
                public void onResult(boolean isSuccess, File file) {
                    if (isSuccess) {
                        // The file goes into the shared singleton before the next screen starts or
                        // the result is returned.
                        DataSingletonUtil.getInstance().selectedFile = file;
                        if (!isAddMore) {
                            startActivity(new Intent(PhotoFaceCropActivity.this, EditorActivity.class));

                        } else {
                            String result = file.getPath();
                            Intent returnIntent = new Intent();
                            returnIntent.putExtra("result", result);
                            // The caller reads the saved path under the "result" key.
                            setResult(RESULT_OK, returnIntent);
                        }
                        // The screen closes after either successful branch; on failure it stays
                        // open for another try.
                        finish();
                    } else {
                        Toast.makeText(PhotoFaceCropActivity.this, "Something wrong! Please try again...", Toast.LENGTH_SHORT).show();
                    }
                    // The loader stops and hides, and the crop tools come back, on both the success
                    // and the failure path.
                    rotateLoading.stop();
                    findViewById(R.id.toolCrop).setVisibility(View.VISIBLE);
                    findViewById(R.id.viewLoading).setVisibility(View.GONE);
                }
            }).execute();
        }
    }

    /**
     * Sizes the editing area to the photo's aspect ratio; for example, a 1200×1600 photo gives
     * heightRatio 1.333. A null bitmap from getBitmap throws at getHeight, and the catch turns
     * that into a toast.
     */
    private void loadPhoto(Bitmap bitmap) {
        try {
            float heightRatio = (bitmap.getHeight() + 0.0f) / bitmap.getWidth();
            // AutoFitSize sets the height of regionScreen, which it stores under the name
            // regionEditor, using regionNoneEditor's height as the limit.
            new AutoFitSize(regionNoneEditor, regionScreen).generate(heightRatio);
            ivPhoto.setImageBitmap(bitmap);
        } catch (Exception e) {
            Toast.makeText(this, "Load photo fail...", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Replaces any previous overlay with a new FreePhotoView that fills regionEditor. Centring and
     * the first scale wait for its layout, because measured sizes are zero until then.
     */
    private void loadShape(Bitmap bitmap) {
        findViewById(R.id.llScaleTool).setVisibility(View.VISIBLE);
        if(ivShape != null) {
            if(ivShape.getParent() != null) {
                ViewGroup parentView = (ViewGroup) ivShape.getParent();
                parentView.removeView(ivShape);
            }

        }
        ivShape = new FreePhotoView(this);
        ivShape.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        ivShape.setImageBitmap(bitmap);
        ivShape.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    ivShape.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    ivShape.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

                // The drawable's bounds give the image's size in view coordinates, used to find
                // the offset that centres it.
                Drawable drawable = ivShape.getDrawable();
                Rect imageBounds = drawable.getBounds();

                // simulate a drag that moves the shape to the center of the view
                float translateX = (ivShape.getMeasuredWidth() - imageBounds.width()) / 2.0f;
                float translateY = (ivShape.getMeasuredHeight() - imageBounds.height()) / 2.0f;
                // The events are dispatched as down, move, up, even though the up event is built
                // before the move. The move carries the centring offset.
                MotionEvent meBegin = MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0);
                MotionEvent meUp = MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0);
                MotionEvent meEnd = MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, translateX, translateY, 0);
                ivShape.onTouch(ivShape, meBegin);
                ivShape.onTouch(ivShape, meEnd);
                ivShape.onTouch(ivShape, meUp);
                // The shape is scaled to fit half the view, taking the smaller ratio. For example,
                // a 1080×1080 view and an 800×600 bitmap give 540/800 = 0.675 and 540/600 = 0.9,
                // so 0.675 is applied around the view centre.
                float bmWidth = bitmap.getWidth();
                float bmHeight = bitmap.getHeight();
                float width = ivShape.getWidth();
                float height = ivShape.getHeight();
                float scaleWidth = (width / 2) / bmWidth;
                float scaleHeight = (height / 2) / bmHeight;
                if (!(scaleWidth < scaleHeight)) scaleWidth = scaleHeight;
                ivShape.setScale(scaleWidth, scaleWidth, width/2, height/2);
            }
        });

        // The view is added after the listener is registered, so its first layout triggers the
        // centring.
        regionEditor.addView(ivShape);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK
                && data != null) {
            Uri uri = data.getData(); //return uri of photo, not your path to image
            Bitmap bitmap = FunctionUtil.getBitmap(this, uri);
            loadPhoto(bitmap);
        } else if(requestCode == RESULT_LOAD_SHAPE && resultCode == RESULT_OK
                && data != null) {
            String url = data.getStringExtra("result");
            // The returned "result" string is used directly as an asset path.
            bitmapMark = FunctionUtil.getAssetBitmap(this, url);
            // ShapeActivity returns a shape of assets/shapes, whose outline is the file of the same
            // name in "/shapes_border".
            bitmapBorder = FunctionUtil.getAssetBitmap(this, url.replace("/shapes", "/shapes_border"));
            bitmapBorder = FunctionUtil.changeColor(bitmapBorder, currentColor);
            loadShape(bitmapBorder);
        }
        // This check stands apart from the branches above, and only the photo request can close
        // the screen here. A cancelled ShapeActivity leaves everything as it was.
        if(requestCode == RESULT_LOAD_IMAGE && resultCode != RESULT_OK && ivPhoto.getDrawable() == null) {
            onBackPressed();
        }
    }

    /**
     * The seek bar acts as a jog control. Each change is compared with the previous value and
     * passes 1.02 when moving up or 0.98 when moving down, around the centre of the square area.
     * For example, dragging 50→51→52 passes 1.02 twice, then going back to 51 passes 0.98. A value
     * of 50 is ignored, so snapping back to 50 after a drag applies no scale.
     */
    @Override
    public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
        float scale;
        if(value != 50) {
            if (value > valueScale) {
                scale = 1.02f;
            } else {
                scale = 0.98f;
            }
            valueScale = value;
            if (ivShape != null) {
                ivShape.setScale(scale, scale, screenWidth/2, screenWidth/2);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(DiscreteSeekBar seekBar) {
        valueScale = 50;
    }

    @Override
    public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
        // Returning to the neutral point lets the next drag scale in either direction.
        seekBarScale.setProgress(50);
    }

    /**
     * Fits the photo area's height to a photo's aspect ratio without exceeding the space given to
     * regionNoneEditor.
     */
    private class AutoFitSize {
        private View regionNoneEditor;
        private View regionEditor;

        public AutoFitSize(View regionNoneEditor, View regionEditor) {
            this.regionNoneEditor = regionNoneEditor;
            this.regionEditor = regionEditor;
        }

        public void generate(final float heightRatio) {
            // A height below 1 means regionNoneEditor is not laid out yet, so the fit waits for
            // its next layout change. That listener removes itself, so the fit runs once.
            if (regionNoneEditor.getHeight() < 1) {
                regionNoneEditor
                        .addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                            @Override
                            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                                regionNoneEditor.removeOnLayoutChangeListener(this);
                                autoFit(heightRatio);
                            }
                        });
            } else {
                autoFit(heightRatio);
            }
        }

        private void autoFit(float heightRatio) {
            // Example: with screenWidth 1080 and ratio 1.333 the wanted height is 1440. If
            // regionNoneEditor is only 1200 tall, 1200 is used. With ratio 0.75, the height is
            // 810.
            if (screenWidth * heightRatio > regionNoneEditor.getHeight()) {
                regionEditor.getLayoutParams().height = regionNoneEditor.getHeight();
            } else {
                regionEditor.getLayoutParams().height =(int) (screenWidth
                        * heightRatio);
            }
        }
    }
}
