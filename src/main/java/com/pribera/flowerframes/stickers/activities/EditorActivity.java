/*
 * Hosts a photo editor screen in which picked photos, crops, stickers, text and frames are stacked
 * as layers on a CanvasPhotoView. The EDITOR_MODE intent extra selects the setup: a background
 * list, a frame workflow, a square shape or frame workflow, or the blender help dialog. Tools open
 * picker or child activities with startActivityForResult, and onActivityResult matches the request
 * code to add or replace the matching layer. In the square modes a blurred copy of the picked
 * photo fills the background, while a movable photo layer and a mask and border layer are
 * composited into a single result image. Saving renders the whole editor region to a bitmap on a
 * background task.
 */
package com.pribera.flowerframes.stickers.activities;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.commit451.nativestackblur.NativeStackBlur;
import com.pribera.flowerframes.stickers.MarshMallowPermission;
import com.pribera.flowerframes.stickers.R;
import com.pribera.flowerframes.stickers.adapters.BackgroundAdapter;
import com.pribera.flowerframes.stickers.dialogs.BlenderHelpDialog;
import com.pribera.flowerframes.stickers.interfaces.DataInterface;
import com.pribera.flowerframes.stickers.libs.photo.views.CanvasPhotoView;
import com.pribera.flowerframes.stickers.libs.photo.views.SmartPhotoView;
import com.pribera.flowerframes.stickers.utils.BitmapUtil;
import com.pribera.flowerframes.stickers.utils.DataSingletonUtil;
import com.pribera.flowerframes.stickers.utils.DataUtil;
import com.pribera.flowerframes.stickers.utils.FunctionUtil;
import com.pribera.flowerframes.stickers.utils.PhotoDialogUtil;
import com.pribera.flowerframes.stickers.utils.SaveBitmapUtil;
import com.pribera.flowerframes.stickers.utils.SaveTmpUtil;
import com.pribera.flowerframes.stickers.views.FreePhotoView;
import com.pribera.flowerframes.stickers.views.TextBitmapViewDialog;
import com.pribera.flowerframes.stickers.views.ToolsView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.banner.Banner;
import com.victor.loading.rotate.RotateLoading;

import java.io.File;
import java.util.ArrayList;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

import uk.co.senab.photoview.PhotoView;

/**
 * Each public onClick method here takes a View so it can be bound from the layout, and the code
 * also calls these methods with null to start the same flow directly.
 */
public class EditorActivity extends AppCompatActivity {

    /**
     * Intent extra key read once in onCreate; its value must be one of the MODE_ constants below,
     * and any other value sets up no mode at all.
     */
    public static String EDITOR_MODE = "EDITOR_MODE";
    public static final int MODE_EDITOR = 0;
    public static final int MODE_FRAME = 1;
    public static final int MODE_SQUARE_SHAPE = 2;
    public static final int MODE_SQUARE_FRAME = 3;
    public static final int MODE_BLENDER = 4;

    /**
     * Request codes for startActivityForResult; onActivityResult tests them in order, so they must
     * stay distinct, and codes matching none of them are passed to the blender dialog.
     */
    public static int RESULT_LOAD_SHAPE_CROPPED = 10003;
    public static int RESULT_LOAD_SHAPE_ADD = 10004;
    public static int RESULT_LOAD_BACKGROUND = 10005;
    public static int RESULT_LOAD_STICKER = 10006;
    public static int RESULT_LOAD_EFFECT = 10007;
    public static int RESULT_LOAD_PHOTO = 10008;
    public static int RESULT_LOAD_SQUARE = 10009;
    public static int RESULT_LOAD_FRAME = 10010;

    private RelativeLayout regionEditor;
    private RelativeLayout regionScreen;
    private MarshMallowPermission marshMallowPermission;
    private ToolsView toolsView;
    private FreePhotoView ivSquarePhoto;
    public CanvasPhotoView canvasPhotoView;
    private RecyclerView recyclerBackground;
    private ArrayList<String> dataBackground;
    /**
     * Mode read from the intent in onCreate; later branches use it to tell the square and frame
     * workflows apart.
     */
    private int initMode;
    /**
     * In frame mode the frame picker opens by itself only after the first photo result; later
     * photos just add layers.
     */
    private boolean isFrameFirst = true;
    private RelativeLayout regionNoneEditor;
    /**
     * Border settings for square shape mode, sent to ShapeActivity in onClickStyle and read back
     * from the singleton when it returns.
     */
    private boolean isSquareModeBorder = false;
    private int squareBorderColor = Color.WHITE;
    /**
     * ivSquareCenter holds the mask or border picture that is snapshotted during compositing;
     * ivSquareResult shows the finished composite.
     */
    private ImageView ivSquareCenter, ivSquareResult;
    /**
     * Picked photo for the square modes after resizing; onCutPhoto puts it back on the movable
     * layer each time.
     */
    private Bitmap bitmapSquarePhoto;
    /**
     * bitmapBorder and bitmapMark are both loaded from asset paths derived from urlShape by
     * loadBitmapMarkBorder.
     */
    private Bitmap bitmapBorder;
    private Bitmap bitmapMark;
    /**
     * Unblurred source of the background, so every blur change starts from the sharp picture and
     * blur never builds up over repeated changes.
     */
    private Bitmap blurBitmap;
    /**
     * Remembered seek bar values, so switching between the blur bar and the size bar restores each
     * bar's own position.
     */
    private int valueBlur;
    /**
     * Percent of the screen width the mask layer fills; padding on each side is width * (100 -
     * valueSize) / 100, e.g. 1080 * 10 / 100 = 108 px at the default 90.
     */
    private int valueSize = 90;
    public int screenWidth;
    private int itemSize;
    /**
     * Only the first square background pick waits for layout and runs hardCodeData; later picks
     * recompose at once.
     */
    private boolean isFirstTime = true;
    /**
     * Asset path of the current shape or frame; whether it contains "shape" selects the mask
     * branch in onProcessBitmap and loadBitmapMarkBorder.
     */
    private String urlShape;
    private DiscreteSeekBar seekBarBlur, seekBarSize;
    private RelativeLayout llBlur;
    /**
     * True while the size bar is shown; the shared seek bar listener reads it to decide what a
     * progress change means.
     */
    private boolean isSize;
    private RotateLoading rotateLoading;
    private TextView tvSize;
    private ImageView ivSize;
    private Banner startAppBanner;
    public PhotoView ivBlender;
    private BlenderHelpDialog blenderHelpDialog;
    /** The layer's picture handed to the effect screen, deleted when that screen returns. */
    private String effectPath;

    /**
     * The ad object is shown after the saved photo dialog closes and is also given the back press.
     */
    private StartAppAd startAppAd = new StartAppAd(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        marshMallowPermission = new MarshMallowPermission(this);
        setContentView(R.layout.activity_editor);
        recyclerBackground = findViewById(R.id.recyclerBackground);

        ivBlender = findViewById(R.id.ivBlender);
        regionEditor = findViewById(R.id.regionEditor);
        regionScreen = findViewById(R.id.regionScreen);
        regionNoneEditor = findViewById(R.id.regionNoneEditor);
        seekBarBlur = findViewById(R.id.seekBarBlur);
        seekBarSize = findViewById(R.id.seekBarSize);
        llBlur = findViewById(R.id.llBlur);
        rotateLoading = findViewById(R.id.rotateLoading);
        tvSize = findViewById(R.id.tvSize);
        ivSize = findViewById(R.id.ivSize);

        startAppBanner = findViewById(R.id.startAppBanner);
        startAppBanner.hideBanner();

        ImageView ivSave = findViewById(R.id.ivSave);

        toolsView = new ToolsView(this);
        ivSave.setColorFilter(0xff00FF1E);

        // Both values hold the screen width, so the editing region starts as a square as wide as
        // the screen.
        itemSize = DataSingletonUtil.getInstance().getScreenWidth(this);
        screenWidth = DataSingletonUtil.getInstance().getScreenWidth(this);

        regionScreen.getLayoutParams().height = itemSize;
        regionScreen.getLayoutParams().width = itemSize;

        canvasPhotoView = new CanvasPhotoView(this);
        regionEditor.addView(canvasPhotoView);
        // The canvas reports focus changes to the tools view, which drives the tool panels for the
        // selected layer.
        canvasPhotoView.setFocusView(toolsView.onFocusViewCanvas);

        // A file handed over through the singleton by the previous screen becomes the first
        // cropped layer, and the field is cleared so it is not added a second time.
        if (DataSingletonUtil.getInstance().selectedFile != null) {
            addCanvasCropped(DataSingletonUtil.getInstance().selectedFile);
            DataSingletonUtil.getInstance().selectedFile = null;
            canvasPhotoView.hideBitmapTools();
        }

        initMode = getIntent().getIntExtra(EDITOR_MODE, MODE_EDITOR);

        // A recreated editor opens no picker again: the result of the one it opened comes to it.
        switch (initMode) {
            case MODE_EDITOR:
                initBackground();
                if (savedInstanceState == null) onClickPhoto(null);
                break;
            case MODE_FRAME:
                // initMode is always MODE_FRAME in this case, so the frame tool is shown and the
                // background list hidden.
                showToolPhotoFrame(initMode == MODE_FRAME);
                if (savedInstanceState == null) onClickPhoto(null);
                startAppBanner.showBanner();
                break;
            case MODE_SQUARE_SHAPE:
            case MODE_SQUARE_FRAME:
                recyclerBackground.setVisibility(View.GONE);
                llBlur.setVisibility(View.VISIBLE);
                initSquare();
                if (savedInstanceState == null) onClickBackground(null);
                seekBarBlur.setOnProgressChangeListener(onChangeBlurAndSize);
                seekBarSize.setOnProgressChangeListener(onChangeBlurAndSize);
                break;
            case MODE_BLENDER:
                onClickBlender(null);
                break;
        }
    }

    @Override
    protected void onResume() {
        // Runs on every resume, so storage permission is asked for again each time the screen
        // returns while it is still not granted.
        super.onResume();
        if (!marshMallowPermission.checkPermissionForExternalStorage())
            marshMallowPermission.requestPermissionForExternalStorage();
    }

    /**
     * Shows either the frame tool bar or the background list, never both.
     */
    private void showToolPhotoFrame(boolean isShow) {
        if (isShow) {
            findViewById(R.id.rlFrameTool).setVisibility(View.VISIBLE);
            recyclerBackground.setVisibility(View.GONE);
        } else {
            findViewById(R.id.rlFrameTool).setVisibility(View.GONE);
            recyclerBackground.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills the horizontal single-row background list and shows its first entry on the canvas;
     * with no backgrounds the list is hidden and the banner shown in its place.
     */
    private void initBackground() {
        dataBackground = DataUtil.loadBackgroundsData(this);
        BackgroundAdapter backgroundAdapter = new BackgroundAdapter(this, dataBackground, onChooseBackground);
        recyclerBackground.setAdapter(backgroundAdapter);
        StaggeredGridLayoutManager m = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL);
        recyclerBackground.setLayoutManager(m);
        if (dataBackground.size() > 0) {
            recyclerBackground.setVisibility(View.VISIBLE);
            Picasso.with(this)
                    .load(dataBackground.get(0))
                    .into(canvasPhotoView.getBackgroundImageView());
        } else {
            recyclerBackground.setVisibility(View.GONE);
            startAppBanner.showBanner();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Sticker results carry an asset path, which is decoded from the app's assets rather than
        // from a file.
        if (requestCode == RESULT_LOAD_STICKER && resultCode == RESULT_OK && data != null) {
            String url = data.getStringExtra("result");
            addCanvasSticker(url);
        } else if (requestCode == RESULT_LOAD_SHAPE_CROPPED && resultCode == RESULT_OK && data != null) {
            String url = data.getStringExtra("result");
            File file = new File(url);
            addCanvasCropped(file);
        } else if (requestCode == RESULT_LOAD_SHAPE_ADD && resultCode == RESULT_OK && data != null) {
            String url = data.getStringExtra("result");
            File file = new File(url);
            addCanvasCropped(file);
        } else if (requestCode == RESULT_LOAD_BACKGROUND && resultCode == RESULT_OK && data != null) {
            // Outside the square modes the picked picture simply becomes the canvas background.
            if (initMode != MODE_SQUARE_SHAPE && initMode != MODE_SQUARE_FRAME) {
                Uri selectedImage = data.getData();
                Picasso.with(this)
                        .load(selectedImage)
                        .into(canvasPhotoView.getBackgroundImageView());
            } else {
                Uri selectedImage = data.getData();
                Bitmap pickedBitmap = FunctionUtil.getBitmap(this, selectedImage);
                // A picture that cannot be decoded keeps the current photo, as in the photo branch.
                if (pickedBitmap == null) return;
                bitmapSquarePhoto = pickedBitmap;

                // A mutable copy is taken because the blur result is built from this bitmap and
                // the photo itself is resized below.
                blurBitmap = bitmapSquarePhoto.copy(bitmapSquarePhoto.getConfig(), true);
                try {
                    int nW = DataSingletonUtil.getInstance().getScreenWidth(this);
                    // A photo narrower than the screen is scaled up with its aspect kept before
                    // blurring, e.g. 540x720 on a 1080 px screen becomes 1080x1440, and if scaling
                    // throws, the unscaled copy stays.
                    if (nW > bitmapSquarePhoto.getWidth()) {
                        int nH = bitmapSquarePhoto.getHeight() * nW / bitmapSquarePhoto.getWidth();
                        blurBitmap = Bitmap.createScaledBitmap(bitmapSquarePhoto, nW, nH, false);
                    }
                } catch (Exception e) {
                }
                try {
                    // The background blur uses the blur bar's current position, so a new photo
                    // keeps the chosen blur strength.
                    Bitmap bm = NativeStackBlur.process(blurBitmap, seekBarBlur.getProgress());
                    canvasPhotoView.getBackgroundImageView().setImageBitmap(bm);
                    canvasPhotoView.getBackgroundImageView().invalidate();
                } catch (Exception e) {
                }

                bitmapSquarePhoto = BitmapUtil.resizeBitmap(bitmapSquarePhoto, DataSingletonUtil.getInstance().getScreenWidth(this), 2000);
                // On the first pick the listener removes itself on the first layout change, and
                // hardCodeData runs 1000 ms later, after the canvas and its layers have been laid
                // out.
                if (isFirstTime) {
                    isFirstTime = false;
                    canvasPhotoView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                        @Override
                        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                            canvasPhotoView.removeOnLayoutChangeListener(this);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    hardCodeData();
                                }
                            }, 1000);
                        }
                    });
                } else {
                    // Later picks reuse the current shape and just recompose with the new photo.
                    onCutPhoto();
                }
            }
        } else if (requestCode == RESULT_LOAD_PHOTO && resultCode == RESULT_OK && data != null) {
            Uri selectedImage = data.getData();
            // A picture that cannot be decoded adds no layer, but in frame mode the frame picker
            // still opens after the first result.
            Bitmap bitmap = FunctionUtil.getBitmap(this, selectedImage);
            try {
                if (bitmap != null) {
                    canvasPhotoView.addPhotoView(bitmap, SmartPhotoView.StickerViewType.PHOTO);
                }

                if (initMode == MODE_FRAME && isFrameFirst) {
                    isFrameFirst = false;
                    onClickFrame(null);
                }
            } catch (Exception e) {
            }

        } else if (requestCode == RESULT_LOAD_EFFECT) {
            try {
                // A cancelled effect screen may return no data or no path: the picture handed to it
                // is then the one to delete.
                boolean changed = data != null && data.getBooleanExtra("result", false);
                String path = data != null && data.hasExtra("path") ? data.getStringExtra("path") : effectPath;
                if (changed) {
                    Bitmap nBitmap = FunctionUtil.getBitmapFromFile(path);
                    canvasPhotoView.getCurrentStickerView().setImageBitmap(nBitmap);
                }
                // The file is removed after its bitmap has been read, whether or not the edit was
                // applied.
                File file = new File(path);
                if (file.exists()) {
                    file.delete();
                }
            } catch (Exception e) {
            }
        } else if (requestCode == RESULT_LOAD_SQUARE && resultCode == RESULT_OK && data != null) {
            // Only shape mode takes border settings from the singleton; frame mode keeps the
            // values it has.
            if (initMode == MODE_SQUARE_SHAPE) {
                isSquareModeBorder = DataSingletonUtil.getInstance().currentCheckedBorder;
                squareBorderColor = DataSingletonUtil.getInstance().currentColor;
            }

            // The returned border asset path replaces urlShape, and the mask and border are
            // reloaded before recompositing.
            urlShape = data.getStringExtra("result");
            loadBitmapMarkBorder();
            onCutPhoto();
        } else if (requestCode == RESULT_LOAD_FRAME && resultCode == RESULT_OK && data != null) {
            String url = data.getStringExtra("result");
            loadFrame(url);
        } else {
            // Results for the blender dialog's own requests reach it only while it is showing.
            if (blenderHelpDialog != null && blenderHelpDialog.isShowing())
                blenderHelpDialog.onActivityResult(requestCode, resultCode, data);
        }

        // Cleared after every result, so a file left in the singleton is never picked up later.
        DataSingletonUtil.getInstance().selectedFile = null;
    }

    @Override
    public void onBackPressed() {
        // The ad library sees the back press before the activity finishes.
        startAppAd.onBackPressed();
        super.onBackPressed();
    }

    /**
     * Called by the background list when an entry is chosen; the URL is loaded straight into the
     * canvas background.
     */
    private DataInterface onChooseBackground = new DataInterface() {
        @Override
        public void onResult(String url) {
            Picasso.with(EditorActivity.this)
                    .load(url)
                    .into(canvasPhotoView.getBackgroundImageView());
        }
    };

    /**
     * The file is read into a bitmap and placed as a CROPPED layer, which differs from photo and
     * sticker layers only by its type tag.
     */
    private void addCanvasCropped(File file) {
        Bitmap croppedPhotoBitmap = FunctionUtil.getBitmapFromFile(file.getPath());
        canvasPhotoView.addPhotoView(croppedPhotoBitmap, SmartPhotoView.StickerViewType.CROPPED);
    }

    private void addCanvasSticker(String assetPath) {
        Bitmap stickerBitmap = FunctionUtil.getAssetBitmap(this, assetPath);
        canvasPhotoView.addPhotoView(stickerBitmap, SmartPhotoView.StickerViewType.STICKER);
    }

    /**
     * Switches between the square of screen width and filling the parent; the label and icon name
     * the other layout, the one the next tap selects.
     */
    public void onClickSizePhoto(View v) {
        if (regionScreen.getLayoutParams().width == regionScreen.getLayoutParams().height
                && regionScreen.getLayoutParams().height == itemSize) {
            // Setting new layout params triggers a layout by itself; the other branch edits params
            // in place, so it calls requestLayout.
            regionScreen.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            tvSize.setText("1 : 1");
            ivSize.setImageResource(R.drawable.ic_square);
        } else {
            regionScreen.getLayoutParams().width = itemSize;
            regionScreen.getLayoutParams().height = itemSize;
            regionScreen.requestLayout();
            tvSize.setText("Fit");
            ivSize.setImageResource(R.drawable.ic_extend);
        }
    }

    public void onClickSave(View v) {
        // The save button is swapped for the loading view until 500 ms after the save task reports
        // back.
        findViewById(R.id.toolSave).setVisibility(View.GONE);
        findViewById(R.id.viewLoading).setVisibility(View.VISIBLE);
        // Layer handles are hidden first so they are not drawn into the saved picture.
        canvasPhotoView.hideBitmapTools();
        rotateLoading.start();
        // The editor region is rendered to a bitmap here on the UI thread, and only the writing to
        // storage is done by the task.
        new SaveBitmapUtil(FunctionUtil.getViewBitmap(regionEditor), SaveBitmapUtil.SaveType.PHOTO, new SaveBitmapUtil.OnDone() {
            @Override
            public void onResult(boolean isSuccess, final File file) {
                if (isSuccess) {
                    PhotoDialogUtil photoDialogUtil = new PhotoDialogUtil(EditorActivity.this, file);
                    photoDialogUtil.show();
                    photoDialogUtil.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // An ad is shown when the result dialog is dismissed, and another is
                            // loaded for the next save.
                            startAppAd.showAd();
                            startAppAd.loadAd();
                        }
                    });
                } else {
                    Toast.makeText(EditorActivity.this, "Something wrong! Please try again...", Toast.LENGTH_SHORT).show();
                }

                rotateLoading.stop();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        findViewById(R.id.toolSave).setVisibility(View.VISIBLE);
                        findViewById(R.id.viewLoading).setVisibility(View.GONE);
                    }
                }, 500);
            }
        }).execute();
    }

    /**
     * Both crop tools use the same request code and the addMore flag, so either result is added as
     * a further cropped layer.
     */
    public void onClickShapeCrop(View v) {
        Intent intent = new Intent(this, PhotoShapeCropActivity.class);
        intent.putExtra("addMore", true);
        startActivityForResult(intent, RESULT_LOAD_SHAPE_ADD);
    }

    public void onClickFrameCrop(View v) {
        Intent intent = new Intent(this, PhotoFaceCropActivity.class);
        intent.putExtra("addMore", true);
        startActivityForResult(intent, RESULT_LOAD_SHAPE_ADD);
    }

    /**
     * The selected layer's bitmap is written to a temporary file, whose path is sent to the effect
     * activity named in the component, and only when the package in the literal is installed.
     */
    public void onClickEditEffect(View v) {
        try {
            if (FunctionUtil.isPackageInstalled(this, "com.pribera.flowerframes.stickers")) {
                Bitmap bitmap = canvasPhotoView.getCurrentStickerView().getBitmap();
                new SaveTmpUtil(bitmap, new SaveTmpUtil.OnDone() {
                    @Override
                    public void onResult(boolean isSuccess, File file) {
                        if (!isSuccess) {
                            Toast.makeText(EditorActivity.this, "Oop! Please try again...", Toast.LENGTH_SHORT).show();
                        } else {
                            Intent intent = new Intent();
                            intent.setComponent(new ComponentName("com.pribera.flowerframes.stickers", "com.pribera.flowerframes.stickers.activities.PhotoActivity"));
                            // The path is stored before launching so that the result branch can
                            // delete the file even when the effect screen returns no path.
                            effectPath = file.getAbsolutePath();
                            intent.putExtra("file", effectPath);
                            startActivityForResult(intent, RESULT_LOAD_EFFECT);
                        }
                    }
                }).execute();
            }
        } catch (Exception e) {
            Toast.makeText(this, "Oop! Please try again...", Toast.LENGTH_SHORT).show();
        }
    }

    public void onClickCropped(View v) {
        Intent intent = new Intent(this, CroppedPhotoActivity.class);
        startActivityForResult(intent, RESULT_LOAD_SHAPE_CROPPED);
    }

    /**
     * Opens the system content picker for any image type; the chosen URI comes back under
     * RESULT_LOAD_PHOTO.
     */
    public void onClickPhoto(View v) {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent, RESULT_LOAD_PHOTO);
    }

    /**
     * The dialog is built once and reused, so later taps show the same instance.
     */
    public void onClickBlender(View v) {
        if (blenderHelpDialog == null)
            blenderHelpDialog = new BlenderHelpDialog(this);
        blenderHelpDialog.show();
    }

    public void onClickFrame(View v) {
        Intent intent = new Intent(this, FramesActivity.class);
        startActivityForResult(intent, RESULT_LOAD_FRAME);
    }

    public void onClickSticker(View v) {
        Intent intent = new Intent(this, StickersActivity.class);
        startActivityForResult(intent, RESULT_LOAD_STICKER);
    }

    /**
     * Shares the picker setup with onClickPhoto but uses its own request code, so the result goes
     * to the background branch.
     */
    public void onClickBackground(View v) {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent, RESULT_LOAD_BACKGROUND);
        canvasPhotoView.performClick();
    }

    /**
     * The dialog renders the entered text to a bitmap, which is added as a TEXT layer.
     */
    public void onClickText(View v) {
        new TextBitmapViewDialog(this, new TextBitmapViewDialog.OnResult() {
            @Override
            public void onBitmap(Bitmap bitmap) {
                canvasPhotoView.addPhotoView(bitmap, SmartPhotoView.StickerViewType.TEXT);
            }
        }).show();
    }

    /**
     * Only called in the square modes, so the blur flag is always set here; the three layers are
     * added in order result, photo, mask.
     */
    private void initSquare() {
        canvasPhotoView.setIsBlurType(initMode == MODE_SQUARE_SHAPE || initMode == MODE_SQUARE_FRAME);
        //=========================== Result =====================
        ivSquareResult = new ImageView(this);
        ViewGroup.LayoutParams params2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ivSquareResult.setLayoutParams(params2);
        ivSquareResult.setScaleType(ImageView.ScaleType.FIT_CENTER);
        canvasPhotoView.addView(ivSquareResult);
        // Each layer goes into both the child views and mViews, and later code changes the two
        // together so they keep the same order.
        canvasPhotoView.mViews.add(ivSquareResult);

        //=========================== Photo =======================
        ivSquarePhoto = new FreePhotoView(this);
        ivSquarePhoto.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // MATRIX scaling lets FreePhotoView move and zoom the photo through its image matrix.
        ivSquarePhoto.setScaleType(ImageView.ScaleType.MATRIX);
        canvasPhotoView.addView(ivSquarePhoto);
        canvasPhotoView.mViews.add(ivSquarePhoto);

        //=========================== Mark ========================
        ivSquareCenter = new ImageView(this);
        ViewGroup.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ivSquareCenter.setLayoutParams(params);
        ivSquareCenter.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Initial mask padding from valueSize, using the same formula as the size bar.
        int padding = DataSingletonUtil.getInstance().getScreenWidth(this) * (100 - valueSize) / 100;
        ivSquareCenter.setPadding(padding, padding, padding, padding);
        canvasPhotoView.addView(ivSquareCenter);
        canvasPhotoView.mViews.add(ivSquareCenter);
    }

    /**
     * Touch handling for the movable photo: while a finger is down the live photo and border are
     * shown, and on release the composite is rebuilt.
     */
    FreePhotoView.OnCustomTouch handleTouchPhotoCenter = new FreePhotoView.OnCustomTouch() {
        @Override
        public void onDoubleTouch(View view) {
            // A double tap opens the background picker to change the photo.
            onClickBackground(null);
        }

        @Override
        public void onDown(MotionEvent event) {
            ivSquarePhoto.setAlpha(1f);
            ivSquareCenter.setAlpha(1f);
            // The border replaces the mask on the center layer so the user sees the frame edge
            // while moving the photo.
            ivSquareCenter.setImageBitmap(bitmapBorder);
            canvasPhotoView.performClick();
        }

        @Override
        public void onUp(MotionEvent event) {
            onProcessBitmap();
        }
    };

    /**
     * Chooses the default asset for the mode, loads its mask and border, and centers the photo
     * once after layout.
     */
    private void hardCodeData() {
        if (initMode == MODE_SQUARE_FRAME) {
            urlShape = "file:///android_asset/frames_border/3.png";
        } else
            urlShape = "file:///android_asset/shapes_border/square.png";

        loadBitmapMarkBorder();
        ivSquarePhoto.setImageBitmap(bitmapSquarePhoto);
        ivSquarePhoto.getViewTreeObserver().addOnGlobalLayoutListener(onAutoCenter);
        onCutPhoto();
    }

    /**
     * One-time centering of the photo in its view, removed before doing any work so that later
     * layouts do not center it again.
     */
    private ViewTreeObserver.OnGlobalLayoutListener onAutoCenter = new ViewTreeObserver.OnGlobalLayoutListener() {
        @SuppressWarnings("deprecation")
        @Override
        public void onGlobalLayout() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                ivSquarePhoto.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            } else {
                ivSquarePhoto.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }

            Drawable d = ivSquarePhoto.getDrawable();
            Rect imageBounds = d.getBounds();

            // Offset that centers the drawable, e.g. a 1080x1440 image in a 1080x1080 view gives x
            // 0 and y -180.
            float xCenter = (ivSquarePhoto.getMeasuredWidth() - imageBounds.width()) / 2.0f;
            float yCenter = (ivSquarePhoto.getMeasuredHeight() - imageBounds.height()) / 2.0f;
            // A synthetic down, move and up sent to the view's own onTouch drag the image by the
            // offset, using the same code path as a finger.
            MotionEvent meBegin = MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0);
            MotionEvent meUp = MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0);
            MotionEvent meEnd = MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, xCenter, yCenter, 0);
            ivSquarePhoto.onTouch(ivSquarePhoto, meBegin);
            ivSquarePhoto.onTouch(ivSquarePhoto, meEnd);
            ivSquarePhoto.onTouch(ivSquarePhoto, meUp);
        }
    };

    /**
     * Reloads both layers, moves the photo back to index 2 in the children and in mViews, and
     * recomposes before installing the touch handler.
     */
    private void onCutPhoto() {
        ivSquarePhoto.setAlpha(1f);
        ivSquareCenter.setAlpha(1f);
        ivSquarePhoto.setImageBitmap(bitmapSquarePhoto);
        ivSquareCenter.setImageBitmap(bitmapBorder);
        canvasPhotoView.removeView(ivSquarePhoto);
        canvasPhotoView.mViews.remove(ivSquarePhoto);
        canvasPhotoView.addView(ivSquarePhoto, 2);
        canvasPhotoView.mViews.add(2, ivSquarePhoto);
        onProcessBitmap();
        ivSquarePhoto.setOnCustomTouch(handleTouchPhotoCenter);
    }

    /**
     * Builds the composite from snapshots of the photo layer and the mask layer, then hides both
     * so that only the result shows.
     */
    private void onProcessBitmap() {
        Bitmap bitmapResult;
        // Shape branch: DST_IN keeps the photo only where the mask is opaque.
        if (urlShape.contains("shape")) {
            Bitmap photo = FunctionUtil.getViewBitmap(ivSquarePhoto);
            ivSquareCenter.setImageBitmap(bitmapMark);
            Bitmap overlay = FunctionUtil.getViewBitmap(ivSquareCenter);
            bitmapResult = FunctionUtil.getMaskedBitmap(photo.copy(photo.getConfig(), true), overlay.copy(overlay.getConfig(), true), PorterDuff.Mode.DST_IN);
            overlay.recycle();

            // With a border the mask is tinted with the border color, the result grows by 20 px
            // through addWhiteBorder, and the tinted mask, scaled to that new size, is drawn
            // behind it with DST_OVER.
            if (isSquareModeBorder) {
                ivSquareCenter.setImageBitmap(bitmapMark);
                ivSquareCenter.setColorFilter(squareBorderColor);
                overlay = FunctionUtil.getViewBitmap(ivSquareCenter);
                int bW = 20;
                bitmapResult = FunctionUtil.addWhiteBorder(bitmapResult, bW);
                overlay = Bitmap.createScaledBitmap(overlay, bitmapResult.getWidth(), bitmapResult.getHeight(), true);
                bitmapResult = FunctionUtil.getMaskedBitmap(bitmapResult, overlay, PorterDuff.Mode.DST_OVER);
            }
        } else {
            ivSquareCenter.setImageBitmap(bitmapMark);
            Bitmap photo = FunctionUtil.getViewBitmap(ivSquarePhoto);
            Bitmap overlay = FunctionUtil.getViewBitmap(ivSquareCenter);
            bitmapResult = FunctionUtil.getMaskedBitmap(photo.copy(photo.getConfig(), true), overlay.copy(overlay.getConfig(), true), PorterDuff.Mode.DST_IN);
            overlay.recycle();

            ivSquareCenter.setImageBitmap(bitmapBorder);
            overlay = FunctionUtil.getViewBitmap(ivSquareCenter);
            bitmapResult = FunctionUtil.getMaskedBitmap(bitmapResult, overlay, PorterDuff.Mode.DST_OVER);
        }

        ivSquareResult.setImageBitmap(bitmapResult);
        // The live layers turn transparent rather than being removed, so they can still take
        // touches and are shown again on the next down.
        ivSquarePhoto.setAlpha(0f);
        ivSquareCenter.setAlpha(0f);
    }

    /**
     * In the square modes urlShape names the border asset and the mask path drops "_border", e.g.
     * frames_border/3.png gives frames/3.png.
     */
    private void loadBitmapMarkBorder() {
        if (initMode == MODE_SQUARE_SHAPE || initMode == MODE_SQUARE_FRAME) {
            bitmapBorder = FunctionUtil.getAssetBitmap(this, urlShape);
            bitmapMark = FunctionUtil.getAssetBitmap(this, urlShape.replace("_border", ""));
        } else {
            // Elsewhere a shape path names the mask and the border sits in the matching
            // shapes_border folder.
            if (urlShape.contains("shape")) {
                bitmapMark = FunctionUtil.getAssetBitmap(this, urlShape);
                bitmapBorder = FunctionUtil.getAssetBitmap(this, urlShape.replace("/shapes", "/shapes_border"));
            } else {
                bitmapBorder = FunctionUtil.getAssetBitmap(this, urlShape);
                bitmapMark = FunctionUtil.getAssetBitmap(this, urlShape.replace("_border", ""));
            }
        }
    }

    /**
     * Serves both seek bars: isSize decides whether a value sets the blur radius or the mask size.
     */
    private DiscreteSeekBar.OnProgressChangeListener onChangeBlurAndSize = new DiscreteSeekBar.OnProgressChangeListener() {
        @Override
        public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
            try {
                if (!isSize) {
                    // Blur is always applied to the unblurred blurBitmap, so moving the bar back
                    // reduces the blur.
                    Bitmap bm = NativeStackBlur.process(blurBitmap, value);
                    canvasPhotoView.getBackgroundImageView().setImageBitmap(bm);
                    canvasPhotoView.getBackgroundImageView().invalidate();
                } else {
                    valueSize = value;
                    // Size value to padding, e.g. 1080 px width at 80 gives 216 px on each side,
                    // followed by a full recomposite.
                    int padding = DataSingletonUtil.getInstance().getScreenWidth(EditorActivity.this) * (100 - value) / 100;
                    ivSquareCenter.setPadding(padding, padding, padding, padding);
                    ivSquareCenter.invalidate();
                    onCutPhoto();
                }
            } catch (Exception e) {
            }
        }

        @Override
        public void onStartTrackingTouch(DiscreteSeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
        }
    };

    /**
     * Toggles which bar is visible, saving the progress of the bar being hidden and restoring the
     * other bar's remembered value.
     */
    public void onChangeBlurAndSize(View v) {
        isSize = !isSize;
        TextView tvTypeBlur = findViewById(R.id.tvTypeBlur);
        TextView tvTypeSize = findViewById(R.id.tvTypeSize);
        if (isSize) {
            seekBarSize.setVisibility(View.VISIBLE);
            seekBarBlur.setVisibility(View.GONE);
            valueBlur = seekBarBlur.getProgress();
            seekBarSize.setProgress(valueSize);
            tvTypeSize.setTextColor(0xff00FF1E);
            tvTypeBlur.setTextColor(Color.WHITE);
        } else {
            seekBarSize.setVisibility(View.GONE);
            seekBarBlur.setVisibility(View.VISIBLE);
            valueSize = seekBarSize.getProgress();
            seekBarBlur.setProgress(valueBlur);
            tvTypeSize.setTextColor(Color.WHITE);
            tvTypeBlur.setTextColor(0xff00FF1E);
        }
    }

    /**
     * Frame mode offers only frame borders; shape mode also sends the current border settings so
     * the picker opens with them.
     */
    public void onClickStyle(View v) {
        Intent intent = new Intent(this, ShapeActivity.class);
        if (initMode == MODE_SQUARE_FRAME)
            intent.putExtra("type", "frames_border");
        else {
            intent.putExtra("type", "shapes_border");
            intent.putExtra("SQUARE_WITH_BORDER", isSquareModeBorder);
            intent.putExtra("SQUARE_BORDER_COLOR", squareBorderColor);
            intent.putExtra("SHOW_TOOL_BORDER_SETTING", true);
        }
        startActivityForResult(intent, RESULT_LOAD_SQUARE);
    }

    /**
     * Loads into a Target field, since Picasso keeps only a weak reference to targets and a local
     * one could be collected before the load finishes.
     */
    private void loadFrame(String url) {
        Picasso.with(this)
                .load(url)
                .placeholder(R.drawable.pic_loading)
                .into(target);
    }

    private Target target = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            // Height-to-width ratio of the frame, e.g. 1080x1620 gives 1.5, used to size the
            // editing region before the frame is added.
            float ratio = (float) bitmap.getHeight() / bitmap.getWidth();
            new AutoFitSize(regionNoneEditor, regionScreen).generate(ratio);
            canvasPhotoView.addFrameView(bitmap);
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {

        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {

        }
    };

    /**
     * Sets the editing region's height to fit the frame ratio within the space left by the other
     * controls.
     */
    private class AutoFitSize {
        private View regionNoneEditor;
        private View regionSizeFit;

        public AutoFitSize(View regionNoneEditor, View regionSizeFit) {
            this.regionNoneEditor = regionNoneEditor;
            this.regionSizeFit = regionSizeFit;
        }

        public void generate(final float ratio) {
            // A height below 1 means the region is not laid out yet, so fitting waits for its
            // first layout change and then removes the listener.
            if (regionNoneEditor.getHeight() < 1)
                regionNoneEditor.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        regionNoneEditor.removeOnLayoutChangeListener(this);
                        autoFit(ratio);
                    }
                });
            else
                autoFit(ratio);
        }

        private void autoFit(float ratio) {
            tvSize.setText("Custom");
            // Height is screen width times ratio, capped at the free height unless that height
            // equals itemSize, e.g. 1080 * 1.5 = 1620 capped to 1500 when that is the free height.
            if (screenWidth * ratio > regionNoneEditor.getHeight() && regionNoneEditor.getHeight() != itemSize)
                regionSizeFit.getLayoutParams().height = regionNoneEditor.getHeight();
            else
                regionSizeFit.getLayoutParams().height = (int) (screenWidth * ratio);
        }
    }

    /**
     * These three methods forward layout click handlers to ToolsView, which owns the tool panel
     * behavior.
     */
    public void onHandleEvent(View v) {
        toolsView.onHandleEvent(v);
    }

    public void onHideSubTool(View v) {
        toolsView.onHideSubTool(v);
    }

    public void onChangeScaleXY(View v) {
        toolsView.onChangeScaleXY(v);
    }
}
