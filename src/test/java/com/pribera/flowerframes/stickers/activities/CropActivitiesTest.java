/*
 * Drives the shape crop, face crop and cropped-gallery screens under Robolectric with native
 * graphics, the way a user would. Each test starts a screen with the intent that a home or editor
 * button sends and picks a generated solid-colour photo through TestSupport. It then chooses a
 * shape in ShapeActivity, presses crop, and checks the PNG written to the shared crop folder and
 * what the editor does with it. Screens are chained by hand: follow starts whatever a host started
 * for result, and back feeds the finished screen's code and intent to the host. The static helpers
 * are package-visible so SquareAndFrameModesTest can reuse them.
 */
package com.pribera.flowerframes.stickers.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import com.flask.colorpicker.ColorPickerView;
import com.pribera.flowerframes.stickers.R;
import com.pribera.flowerframes.stickers.TestSupport;
import com.pribera.flowerframes.stickers.libs.photo.views.SmartPhotoView;
import com.pribera.flowerframes.stickers.utils.DataSingletonUtil;
import com.pribera.flowerframes.stickers.views.FreePhotoView;
import com.pribera.flowerframes.stickers.views.SizeFitImageView;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.Predicate;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Shape crop, face crop and the cropped gallery, as a user goes through them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropActivitiesTest {
    /**
     * PHOTO is the opaque colour of every generated photo, and finding it at a cut's centre shows
     * the photo survived the crop. BLUE is what pickBlue is expected to choose as the border
     * colour.
     */
    static final int PHOTO = 0xFF43A047;
    static final int BLUE = 0xFF0000FF;

    /**
     * Runs both before and after each test, so a test that fails midway leaves nothing behind and
     * a test never starts on leftovers; crop() depends on this because it expects the folder to
     * hold exactly one file.
     */
    @Before
    @After
    public void clean() {
        // listFiles gives null while the folder does not exist yet, which is why the loop
        // condition checks for null; only direct children are deleted.
        File[] old = cropDir().listFiles();
        for (int i = 0; old != null && i < old.length; i++) old[i].delete();
        resetHandOver();
    }

    /** The app's hand-over state outlives a test; leave none behind for the next one. */
    static void resetHandOver() {
        // The singleton keeps its fields across tests in one process, so the picked file, border
        // flag and colour are put back to no file, no border and white.
        DataSingletonUtil s = DataSingletonUtil.getInstance();
        s.selectedFile = null;
        s.currentCheckedBorder = false;
        s.currentColor = Color.WHITE;
    }

    @Test
    public void shapeCropSavesPhotoCutToShapeAndOpensEditorWithIt() throws Exception {
        PhotoShapeCropActivity crop = TestSupport.start(PhotoShapeCropActivity.class, home(R.id.btnShapeCrop));
        TestSupport.pick(crop, TestSupport.png("photo", 300, 300, PHOTO));
        FreePhotoView shape = chooseShape(crop, "circle.png");
        // Maps the shape drawable's bounds through its image matrix into view coordinates, so the
        // centre checks test where the shape is actually drawn (within 1 px of the view's middle)
        // rather than the drawable's own bounds.
        RectF r = new RectF(shape.getDrawable().getBounds());
        shape.getImageMatrix().mapRect(r);
        assertEquals(shape.getWidth() / 2f, r.centerX(), 1);
        assertEquals(shape.getHeight() / 2f, r.centerY(), 1);
        dragScaleUp(crop, shape);
        shot(crop, "shape-crop");

        File saved = crop(crop);
        Bitmap b = BitmapFactory.decodeFile(saved.getPath());
        // A circle cut leaves the corners of its bounding square empty, so both corners must be
        // fully transparent while assertTrimmed still finds content on every edge.
        assertTrimmed(b);
        assertEquals(0, Color.alpha(b.getPixel(0, 0)));
        assertEquals(0, Color.alpha(b.getPixel(b.getWidth() - 1, b.getHeight() - 1)));
        assertEquals(PHOTO, b.getPixel(b.getWidth() / 2, b.getHeight() / 2));

        // Started from home, the crop screen opens the editor itself instead of returning a
        // result; the test starting from the editor checks the other path.
        Intent next = shadowOf(crop).getNextStartedActivity();
        assertEquals(EditorActivity.class.getName(), next.getComponent().getClassName());
        EditorActivity editor = TestSupport.start(EditorActivity.class, next);
        assertCroppedLayer(editor, saved);
        shot(editor, "shape-crop-editor");
    }

    @Test
    public void checkedBorderGivesTheCropARimOfThePickedColour() throws Exception {
        PhotoShapeCropActivity crop = TestSupport.start(PhotoShapeCropActivity.class, home(R.id.btnShapeCrop));
        TestSupport.pick(crop, TestSupport.png("photo", 300, 300, PHOTO));
        chooseShape(crop, "circle.png");
        // The border checkbox is ticked before the colour is chosen, and the saved rim must then
        // be exactly BLUE.
        crop.findViewById(R.id.checkBoxBorder).performClick();
        pickBlue(crop);
        shot(crop, "shape-crop-border");

        Bitmap b = BitmapFactory.decodeFile(crop(crop).getPath());
        assertTrimmed(b);
        assertEquals(BLUE, rim(b));
        assertEquals(PHOTO, b.getPixel(b.getWidth() / 2, b.getHeight() / 2));
    }

    @Test
    public void cropBeforeAnyShapeAsksForOneAndSavesNothing() throws Exception {
        PhotoShapeCropActivity crop = TestSupport.start(PhotoShapeCropActivity.class, home(R.id.btnShapeCrop));
        TestSupport.pick(crop, TestSupport.png("photo", 300, 300, PHOTO));
        // Pressing crop before any shape is chosen must only show the toast: the screen stays open
        // and the folder stays empty.
        crop.findViewById(R.id.ivCrop).performClick();
        TestSupport.idle();
        assertEquals("Please choose crop shape...", ShadowToast.getTextOfLatestToast());
        assertFalse(crop.isFinishing());
        // list() also gives null when the folder was never created, so both null and empty mean
        // nothing was saved.
        String[] files = cropDir().list();
        assertTrue(files == null || files.length == 0);
    }

    @Test
    public void shapeCropFromEditorReturnsThePathAndEditorAddsIt() throws Exception {
        EditorActivity editor = editorWithoutPhoto();
        editor.findViewById(R.id.btnShapeCrop).performClick();
        PhotoShapeCropActivity crop = follow(editor, PhotoShapeCropActivity.class);
        TestSupport.pick(crop, TestSupport.png("photo", 300, 300, PHOTO));
        chooseShape(crop, "square.png");
        File saved = crop(crop);
        // Drains every activity the crop screen started; none may be the editor, because when
        // opened from the editor the crop screen must finish with a result instead.
        for (Intent i; (i = shadowOf(crop).getNextStartedActivity()) != null; ) {
            assertFalse(String.valueOf(i.getComponent()).contains("EditorActivity"));
        }
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        assertEquals(saved.getPath(), shadowOf(crop).getResultIntent().getStringExtra("result"));
        back(editor, crop);
        assertCroppedLayer(editor, saved);
    }

    @Test
    public void faceCropLoadsFirstStyleAtOnceAndCropsToTheTappedOne() throws Exception {
        PhotoFaceCropActivity crop = TestSupport.start(PhotoFaceCropActivity.class, home(R.id.btnFaceCrop));
        // The first face style is already in place before any photo is picked; tapping another
        // style must swap in a new view and detach the old one.
        FreePhotoView first = shapeIn(crop);
        TestSupport.pick(crop, TestSupport.png("photo", 300, 300, PHOTO));
        tap(crop.findViewById(R.id.recyclerBackground), "faces/rounded.png");
        FreePhotoView second = shapeIn(crop);
        assertNotSame(first, second);
        assertNull(first.getParent());
        dragScaleUp(crop, second);
        shot(crop, "face-crop");
        // a shape from "Shape" shows as its outline (shapes_border), not filled
        Bitmap outline = ((BitmapDrawable) chooseShape(crop, "circle.png").getDrawable()).getBitmap();
        assertEquals(0, Color.alpha(outline.getPixel(outline.getWidth() / 2, outline.getHeight() / 2)));
        // Taps the rounded style again so the crop uses it and not the circle outline chosen just
        // before.
        tap(crop.findViewById(R.id.recyclerBackground), "faces/rounded.png");

        Bitmap b = BitmapFactory.decodeFile(crop(crop).getPath());
        assertTrimmed(b);
        assertEquals(0, Color.alpha(b.getPixel(0, 0)));
        // inside the rounded rectangle, outside the first style's oval
        assertEquals(PHOTO, b.getPixel(b.getWidth() / 10, b.getHeight() / 10));
    }

    @Test
    public void croppedGalleryShowsTipWhenEmptyAndAddsTheTappedCrop() throws Exception {
        EditorActivity editor = editorWithoutPhoto();
        editor.findViewById(R.id.btnCropped).performClick();
        CroppedPhotoActivity empty = follow(editor, CroppedPhotoActivity.class);
        assertEquals(View.VISIBLE, empty.findViewById(R.id.tvTip).getVisibility());
        shot(empty, "cropped-empty");
        // Cancels the pending request on the editor before opening the gallery a second time, so
        // the next follow reads the new request.
        TestSupport.answer(editor, Activity.RESULT_CANCELED, null);

        // A 90x60 PNG with a 14-digit name, the pattern the editor's own saves use, is copied into
        // the crop folder that the gallery lists.
        File saved = new File(cropDir(), "20240101120000.png");
        Files.copy(new File(TestSupport.png("crop", 90, 60, PHOTO).getPath()).toPath(), saved.toPath());
        editor.findViewById(R.id.btnCropped).performClick();
        CroppedPhotoActivity gallery = follow(editor, CroppedPhotoActivity.class);
        assertEquals(View.GONE, gallery.findViewById(R.id.tvTip).getVisibility());
        shot(gallery, "cropped-gallery");
        // Gallery thumbnails carry their file path, so tap matches the item by the saved file's
        // path.
        tap(gallery.findViewById(R.id.recyclerShape), saved.getPath());
        assertEquals(saved.getPath(), shadowOf(gallery).getResultIntent().getStringExtra("result"));
        back(editor, gallery);
        assertCroppedLayer(editor, saved);
    }

    @Test
    public void screensRecreatedWhileTheirPickerIsOpenOpenNoSecondOne() throws Exception {
        // For each of four home buttons, setting up the screen must start exactly one
        // ACTION_GET_CONTENT picker; the recreated instance, as after a configuration change, must
        // start none. The screen's class name is the assertion message, so a failure names the
        // screen.
        for (int button : new int[] {R.id.btnShapeCrop, R.id.btnFaceCrop, R.id.btnEditor, R.id.btnSquareShape}) {
            Intent intent = home(button);
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, intent).setup();
            assertEquals(1, pickersStarted(controller.get()));
            assertEquals(screen.getName(), 0, pickersStarted(controller.recreate().get()));
        }
    }

    private static int pickersStarted(Activity screen) {
        int n = 0;
        // Drains every start-for-result intent from the shadow's queue and counts only
        // ACTION_GET_CONTENT, ignoring any other screens it started.
        for (ShadowActivity.IntentForResult i; (i = shadowOf(screen).getNextStartedActivityForResult()) != null; ) {
            n += Intent.ACTION_GET_CONTENT.equals(i.intent.getAction()) ? 1 : 0;
        }
        return n;
    }

    // ---- steps shared with SquareAndFrameModesTest ----

    static File cropDir() {
        // Public Pictures subfolder where the crop screens are expected to write their PNGs and
        // where the gallery reads them.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "photo-beauty-plus-cropped");
    }

    /** What the home screen's button starts. */
    static Intent home(int button) {
        // Starts a fresh MainActivity on each call and returns the intent the button click
        // started, or null if it started none.
        MainActivity main = TestSupport.start(MainActivity.class, new Intent());
        main.findViewById(button).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    static View find(View v, Predicate<View> p) {
        // Depth-first, parent before children; the first match in child order wins, and null means
        // no view in the tree matched.
        if (p.test(v)) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), p);
            if (f != null) return f;
        }
        return null;
    }

    static void click(View root, String label) {
        // Matches a Button by its exact text; the label is the failure message when performClick
        // reports the click was not handled.
        View b = find(root, v -> v instanceof Button && label.equals(((Button) v).getText().toString()));
        assertTrue(label, b.performClick());
        TestSupport.idle();
    }

    /** Starts the screen the host started for result, with its intent. */
    static <T extends Activity> T follow(Activity host, Class<T> cls) {
        // Uses peek rather than get, so the request stays queued on the host; the intent must name
        // cls or the test fails before starting anything.
        Intent i = shadowOf(host).peekNextStartedActivityForResult().intent;
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return TestSupport.start(cls, i);
    }

    /** Hands the finished screen's result back to the host. */
    static void back(Activity host, Activity done) {
        // A result is handed back only once the screen is finishing, so a screen that never
        // finished fails here instead of delivering default values.
        assertTrue(done.isFinishing());
        TestSupport.answer(host, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
    }

    /** Taps the grid item whose asset or file ends with name. */
    static void tap(View grid, String name) {
        // SizeFitImageView keeps its path in tagUrl and other image views keep it in their tag;
        // String.valueOf turns a missing tag into "null" so the match never throws.
        View item = find(grid, v -> v.getId() == R.id.image && String.valueOf(v instanceof SizeFitImageView
                ? ((SizeFitImageView) v).tagUrl : v.getTag()).endsWith(name));
        assertNotNull(name, item);
        item.performClick();
        TestSupport.idle();
    }

    /** Picks full blue on the colour dialog that "Color" opens, and presses OK. */
    static void pickBlue(Activity a) throws Exception {
        click(a.getWindow().getDecorView(), "Color");
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        View wheel = find(d.getWindow().getDecorView(), v -> v instanceof ColorPickerView);
        TestSupport.draw(d.getWindow().getDecorView(), "colour-dialog");
        // the rim of the wheel at 240 degrees clockwise from the right
        float r = Math.min(wheel.getWidth(), wheel.getHeight()) / 2f - 2;
        float x = wheel.getWidth() / 2f - r / 2, y = wheel.getHeight() / 2f - r * 0.866f;
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        // The colour is applied only when the dialog's positive button is pressed.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
    }

    /** The colour just inside the left edge of the middle row. */
    static int rim(Bitmap b) {
        // Walks the middle row from the left to the first pixel with any alpha, so the bitmap must
        // hold an opaque pixel on that row. It then reads 5 px further in, to land past the edge
        // pixel itself.
        int y = b.getHeight() / 2, x = 0;
        while (Color.alpha(b.getPixel(x, y)) == 0) x++;
        return b.getPixel(x + 5, y);
    }

    /** Draws the screen once its grid thumbnails have come. */
    static Bitmap shot(Activity a, String name) throws Exception {
        View root = a.getWindow().getDecorView();
        // Waits until no R.id.image view still lacks a BitmapDrawable, which means every thumbnail
        // has loaded; each such view is cast to ImageView.
        TestSupport.waitFor(() -> find(root, v -> v.getId() == R.id.image
                && !(((ImageView) v).getDrawable() instanceof BitmapDrawable)) == null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // Picasso's fade-in
        return TestSupport.draw(root, name);
    }

    private static EditorActivity editorWithoutPhoto() {
        EditorActivity editor = TestSupport.start(EditorActivity.class, home(R.id.btnEditor));
        // Cancelling the picker the editor opens at start leaves it with no photo layer.
        TestSupport.answer(editor, Activity.RESULT_CANCELED, null);
        return editor;
    }

    private static FreePhotoView chooseShape(Activity crop, String name) throws Exception {
        click(crop.getWindow().getDecorView(), "Shape");
        ShapeActivity shapes = follow(crop, ShapeActivity.class);
        shot(shapes, "shapes");
        tap(shapes.findViewById(R.id.recyclerShape), "shapes/" + name);
        back(crop, shapes);
        return shapeIn(crop);
    }

    /** The one shape view over the photo, once laid out. */
    private static FreePhotoView shapeIn(Activity crop) throws Exception {
        ViewGroup region = crop.findViewById(R.id.regionEditor);
        // Waits until the last child of the region has a nonzero width, then requires exactly one
        // FreePhotoView there and takes that last child as the shape.
        TestSupport.waitFor(() -> region.getChildAt(region.getChildCount() - 1).getWidth() > 0);
        int n = 0;
        for (int i = 0; i < region.getChildCount(); i++) n += region.getChildAt(i) instanceof FreePhotoView ? 1 : 0;
        assertEquals(1, n);
        return (FreePhotoView) region.getChildAt(region.getChildCount() - 1);
    }

    /** Drags the Scale bar from its middle to the right: the shape grows, the same on both axes. */
    private static void dragScaleUp(Activity crop, FreePhotoView shape) {
        View bar = crop.findViewById(R.id.seekBarScale);
        // Compares the image matrix before and after the drag. The drag makes four 8 px moves and
        // releases 32 px right of the bar's middle. Example: MSCALE_X going from 0.5 to 0.6 gives
        // grownX 1.2, which passes; the Y ratio must equal it within 1e-4.
        float[] before = new float[9], after = new float[9];
        shape.getImageMatrix().getValues(before);
        float x = bar.getWidth() / 2f, y = bar.getHeight() / 2f;
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 4; i++) {
            bar.dispatchTouchEvent(MotionEvent.obtain(0, i, MotionEvent.ACTION_MOVE, x + 8 * i, y, 0));
        }
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 5, MotionEvent.ACTION_UP, x + 32, y, 0));
        shape.getImageMatrix().getValues(after);
        float grownX = after[Matrix.MSCALE_X] / before[Matrix.MSCALE_X];
        assertTrue("grown " + grownX, grownX > 1.02f);
        assertEquals(grownX, after[Matrix.MSCALE_Y] / before[Matrix.MSCALE_Y], 1e-4f);
    }

    private static File crop(Activity crop) throws Exception {
        crop.findViewById(R.id.ivCrop).performClick();
        // Waits for the screen to finish, which follows the save, then requires exactly one file
        // in the folder.
        TestSupport.waitFor(crop::isFinishing);
        File[] files = cropDir().listFiles();
        assertEquals(1, files.length);
        return files[0];
    }

    private static void assertTrimmed(Bitmap b) {
        // Each edge needs at least one pixel with nonzero alpha; any edge row or column that is
        // fully transparent means the saved image was not cut to its content's bounds.
        boolean top = false, bottom = false, left = false, right = false;
        int w = b.getWidth(), h = b.getHeight();
        for (int x = 0; x < w; x++) {
            top |= Color.alpha(b.getPixel(x, 0)) > 0;
            bottom |= Color.alpha(b.getPixel(x, h - 1)) > 0;
        }
        for (int y = 0; y < h; y++) {
            left |= Color.alpha(b.getPixel(0, y)) > 0;
            right |= Color.alpha(b.getPixel(w - 1, y)) > 0;
        }
        assertTrue("transparent border left", top && bottom && left && right);
    }

    private static void assertCroppedLayer(EditorActivity editor, File file) throws Exception {
        // The newest layer is last in mViews; its bitmap must equal the saved file pixel for
        // pixel, and its private type field, read by reflection, must be CROPPED.
        View last = editor.canvasPhotoView.mViews.get(editor.canvasPhotoView.mViews.size() - 1);
        assertTrue(BitmapFactory.decodeFile(file.getPath()).sameAs(((SmartPhotoView) last).getBitmap()));
        Field type = SmartPhotoView.class.getDeclaredField("mStickerViewType");
        type.setAccessible(true);
        assertEquals(SmartPhotoView.StickerViewType.CROPPED, type.get(last));
    }
}
