/*
 * Exercises EditorActivity under Robolectric with native graphics, adding generated solid-colour
 * photos through the picker so that each becomes a SmartPhotoView layer on the CanvasPhotoView.
 * The canvas's mViews list holds the background first and then the layers in stacking order. Tests
 * check results by rendering views into bitmaps and counting or sampling pixels, and read private
 * fields with ReflectionHelpers. Results move between activities through their shadows.
 * openWithPhoto sets the editor and canvas fields and must be called first, because addPhoto and
 * click depend on them.
 */
package com.pribera.flowerframes.stickers.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import com.adobe.creativesdk.aviary.StandInEditorActivity;
import com.pribera.flowerframes.stickers.R;
import com.pribera.flowerframes.stickers.TestSupport;
import com.pribera.flowerframes.stickers.libs.photo.views.BubbleInputDialog;
import com.pribera.flowerframes.stickers.libs.photo.views.BubbleTextView;
import com.pribera.flowerframes.stickers.libs.photo.views.CanvasPhotoView;
import com.pribera.flowerframes.stickers.libs.photo.views.SmartPhotoView;
import com.pribera.flowerframes.stickers.utils.PhotoDialogUtil;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The collage editor, layer effect and bubble text, and the tools panel rules the editor rests on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorActivityTest {
    /**
     * Null until openWithPhoto runs.
     */
    private EditorActivity editor;
    private CanvasPhotoView canvas;

    /** Home "Editor", then the picker it opens answers with a 160x100 photo of that colour. */
    private SmartPhotoView openWithPhoto(int color) throws Exception {
        // Started directly with the MODE_EDITOR extra rather than through the home screen.
        editor = TestSupport.start(EditorActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), EditorActivity.class)
                        .putExtra(EditorActivity.EDITOR_MODE, EditorActivity.MODE_EDITOR));
        canvas = editor.canvasPhotoView;
        return addPhoto(color);
    }

    private SmartPhotoView addPhoto(int color) throws Exception {
        TestSupport.pick(editor, TestSupport.png("photo" + color, 160, 100, color));
        // The layer just added is the last entry in mViews.
        return (SmartPhotoView) canvas.mViews.get(canvas.mViews.size() - 1);
    }

    private static File pictures(String path) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), path);
    }

    private void click(int id) {
        editor.findViewById(id).performClick();
        TestSupport.idle();
    }

    private static void tap(View v, float x, float y) {
        // Sends a down and an up at the same point with no movement in between, recycling each
        // event after dispatch, then lets the main looper run.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
            v.dispatchTouchEvent(e);
            e.recycle();
        }
        TestSupport.idle();
    }

    private static void tapCentre(View v) {
        tap(v, v.getWidth() / 2f, v.getHeight() / 2f);
    }

    private static Bitmap render(View v) {
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new android.graphics.Canvas(b));
        return b;
    }

    /** The background as drawn (Picasso fades it in). */
    private int backgroundPixel() {
        // Renders the background view and samples (5, 5), the same point assetBackground reads
        // from the asset file, so the two can be compared directly.
        return render(canvas.getBackgroundImageView()).getPixel(5, 5);
    }

    private int assetBackground(int i) throws Exception {
        // i indexes the order in which the assets "backgrounds" folder lists its files.
        String name = "backgrounds/" + editor.getAssets().list("backgrounds")[i];
        return BitmapFactory.decodeStream(editor.getAssets().open(name)).getPixel(5, 5);
    }

    /** Width and height of the layer's drawn bitmap: its pixels of that colour on the centre lines. */
    private static int[] extent(View layer, int color) {
        Bitmap b = render(layer);
        int[] size = new int[2];
        // Only pixels exactly equal to color count, along the middle row for width and the middle
        // column for height, so blended edge pixels are left out.
        for (int x = 0; x < b.getWidth(); x++) size[0] += b.getPixel(x, b.getHeight() / 2) == color ? 1 : 0;
        for (int y = 0; y < b.getHeight(); y++) size[1] += b.getPixel(b.getWidth() / 2, y) == color ? 1 : 0;
        return size;
    }

    @Test
    @Config(qualifiers = "h640dp")
    public void photoLayerBackgroundsTransparencySizeAndSave() throws Exception {
        SmartPhotoView layer = openWithPhoto(Color.GREEN);
        // The background is entry 0 of mViews and the photo is child 1 of the canvas.
        assertEquals(2, canvas.mViews.size());
        assertSame(canvas.getBackgroundImageView(), canvas.mViews.get(0));
        assertSame(layer, canvas.getChildAt(1));
        assertEquals(SmartPhotoView.StickerViewType.PHOTO, ReflectionHelpers.getField(layer, "mStickerViewType"));

        // The first asset background shows at once; a tap on the second one in the strip changes it.
        int first = assetBackground(0), second = assetBackground(1);
        // The background loads asynchronously, so each change is waited for until the sampled
        // pixel matches.
        TestSupport.waitFor(() -> backgroundPixel() == first);
        RecyclerView strip = editor.findViewById(R.id.recyclerBackground);
        strip.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.image).performClick();
        TestSupport.waitFor(() -> backgroundPixel() == second);
        click(R.id.btnBackground);
        TestSupport.pick(editor, TestSupport.png("background", 50, 50, Color.BLUE));
        TestSupport.waitFor(() -> backgroundPixel() == Color.BLUE);

        View tools = editor.findViewById(R.id.rlContainerToolsView);
        // The tools panel stays hidden until a layer is tapped.
        assertFalse(tools.isShown());
        tapCentre(layer);
        assertTrue(tools.isShown());
        click(R.id.toolTransparent);
        ((SeekBar) editor.findViewById(R.id.seekBarTransparent)).setProgress(40);
        assertEquals(0.4f, layer.getAlpha(), 0.001f);

        TextView label = editor.findViewById(R.id.tvSize);
        View square = editor.findViewById(R.id.regionScreen);
        // The h640dp qualifier makes the free area taller than the square, so a centred square has
        // a positive top.
        int top = square.getTop(); // centred in a free area taller than the square
        assertEquals((((View) square.getParent()).getHeight() - square.getHeight()) / 2, top);
        assertTrue(top > 0);
        // The first press sets "1 : 1" and the second sets "Fit"; after relayout the square must
        // be back at its starting top.
        click(R.id.toolSizePhoto);
        assertEquals("1 : 1", label.getText().toString());
        click(R.id.toolSizePhoto);
        assertEquals("Fit", label.getText().toString());
        TestSupport.waitFor(() -> !square.isLayoutRequested());
        assertEquals(top, square.getTop()); // centred again, as at the start

        click(R.id.ivSave);
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof PhotoDialogUtil);
        TestSupport.draw(editor.getWindow().getDecorView(), "editor-saved");
        // Exactly one PNG is expected, named with 14 digits.
        File[] saved = pictures("photo-beauty-plus").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().matches("\\d{14}\\.png"));
        Bitmap png = BitmapFactory.decodeFile(saved[0].getPath());
        assertEquals(Color.BLUE, png.getPixel(2, 2));
        // The layer at 40 % over the blue background; its delete handle (off its top-left corner) is hidden.
        int w = png.getWidth() / 2, h = png.getHeight() / 2, mid = png.getPixel(w, h);
        assertEquals(Color.BLUE, png.getPixel(w - 84, h - 54));
        assertEquals(102, Color.green(mid), 3);
        assertEquals(153, Color.blue(mid), 3);
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        TestSupport.draw(shown.getWindow().getDecorView(), "editor-saved-dialog");
        // The dialog's content view holds an ImageView as its first child, and that view must show
        // exactly the saved PNG.
        ImageView picture = (ImageView) ((android.view.ViewGroup) shown.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(((BitmapDrawable) picture.getDrawable()).getBitmap().sameAs(png));
    }

    @Test
    public void toolsPanelScalesXThenYRestacksAndDeletes() throws Exception {
        SmartPhotoView lower = openWithPhoto(Color.YELLOW);
        click(R.id.btnPhoto);
        SmartPhotoView layer = addPhoto(Color.GREEN);
        tapCentre(layer);
        // Each tool's label must fit on one line.
        for (int id : new int[] {R.id.toolTransparent, R.id.toolScale, R.id.toolDrop, R.id.toolRise}) {
            assertEquals(1, ((TextView) editor.findViewById(id)).getLineCount());
        }

        click(R.id.toolScale);
        SeekBar scale = editor.findViewById(R.id.seekBarScale);
        int[] size = extent(layer, Color.GREEN);
        for (int p = 60; p <= 100; p += 10) scale.setProgress(p); // five steps up: x 1.104
        int[] wide = extent(layer, Color.GREEN);
        // Scaling along X must widen the layer by at least 12 px while its height stays within 1
        // px.
        assertTrue(wide[0] >= size[0] + 12);
        assertEquals(size[1], wide[1], 1);
        // tvScaleY switches the bar to the vertical axis: the width must keep its value within 1
        // px and the height must shrink by at least 5 px.
        click(R.id.tvScaleY);
        for (int p = 90; p >= 60; p -= 10) scale.setProgress(p); // four steps down: x 0.922
        int[] flat = extent(layer, Color.GREEN);
        assertEquals(wide[0], flat[0], 1);
        assertTrue(flat[1] <= size[1] - 5);
        TestSupport.draw(editor.getWindow().getDecorView(), "editor-tools");

        // Drop moves the selected layer from child 2 to child 1, in both the view children and
        // mViews, and pushes the yellow layer up to 2; Rise undoes this.
        click(R.id.toolDrop);
        assertEquals(1, canvas.indexOfChild(layer));
        assertEquals(1, canvas.mViews.indexOf(layer));
        assertEquals(2, canvas.indexOfChild(lower));
        click(R.id.toolRise);
        assertEquals(2, canvas.indexOfChild(layer));
        assertEquals(2, canvas.mViews.indexOf(layer));

        // The delete handle sits on the bitmap's top-left corner.
        tap(layer, (layer.getWidth() - flat[0]) / 2f, (layer.getHeight() - flat[1]) / 2f);
        assertEquals(-1, canvas.indexOfChild(layer));
        assertFalse(canvas.mViews.contains(layer));
        assertFalse(editor.findViewById(R.id.rlContainerToolsView).isShown());
    }

    @Test
    public void effectSendsTheLayerThroughTheImageEditorAndDeletesTheTemporaryFile() throws Exception {
        SmartPhotoView layer = openWithPhoto(Color.MAGENTA);
        Bitmap before = layer.getBitmap();
        tapCentre(layer);
        click(R.id.btnEffect);
        // Effect writes the layer's bitmap to a temporary PNG and starts PhotoActivity for result
        // with that path in the "file" extra.
        ShadowActivity shadowEditor = shadowOf(editor);
        TestSupport.waitFor(() -> shadowEditor.peekNextStartedActivityForResult() != null);
        Intent toPhoto = shadowEditor.getNextStartedActivityForResult().intent;
        File tmp = pictures("photo-beauty-plus-tmp/bitmap-tmp.png");
        assertEquals(PhotoActivity.class.getName(), toPhoto.getComponent().getClassName());
        assertEquals(tmp.getAbsolutePath(), toPhoto.getStringExtra("file"));
        assertTrue(BitmapFactory.decodeFile(tmp.getPath()).sameAs(before));

        // PhotoActivity starts StandInEditorActivity for result; that activity's result is fed
        // back to PhotoActivity, which must finish, and PhotoActivity's result is then fed to the
        // editor.
        PhotoActivity photo = Robolectric.buildActivity(PhotoActivity.class, toPhoto).setup().get();
        Intent toStandIn = shadowOf(photo).getNextStartedActivityForResult().intent;
        StandInEditorActivity standIn = Robolectric.buildActivity(StandInEditorActivity.class, toStandIn).setup().get();
        shadowOf(photo).receiveResult(toStandIn, shadowOf(standIn).getResultCode(), shadowOf(standIn).getResultIntent());
        assertTrue(photo.isFinishing());
        TestSupport.draw(photo.getWindow().getDecorView(), "photo-effect");
        shadowEditor.receiveResult(toPhoto, shadowOf(photo).getResultCode(), shadowOf(photo).getResultIntent());
        TestSupport.idle();

        // The temporary file is gone afterwards, while the layer stays on the canvas with the very
        // same bitmap object.
        assertFalse(tmp.exists());
        assertTrue(canvas.mViews.contains(layer));
        assertSame(before, layer.getBitmap());
    }

    @Test
    public void bubbleTapAsksForTextAndTheBubbleShowsIt() throws Exception {
        openWithPhoto(Color.GREEN);
        // The bubble becomes the third view in mViews, after the background and the photo.
        canvas.addBubble();
        TestSupport.idle();
        BubbleTextView bubble = (BubbleTextView) canvas.mViews.get(2);
        Bitmap empty = bubble.getBitmap();
        tapCentre(bubble);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog instanceof BubbleInputDialog && dialog.isShowing());
        ((EditText) shadowOf(dialog).getView()).setText("Hello");
        TestSupport.draw(dialog.getWindow().getDecorView(), "bubble-dialog");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();

        assertFalse(dialog.isShowing());
        assertEquals("Hello", ReflectionHelpers.getField(bubble, "mText"));
        // The empty bubble has no dark pixels in its middle; once the text is set, more than 50
        // must appear.
        assertEquals(0, dark(empty));
        assertTrue(dark(bubble.getBitmap()) > 50);
        TestSupport.draw(editor.getWindow().getDecorView(), "editor-bubble");
    }

    /** Near-black pixels inside the bubble's border: the text. */
    private static int dark(Bitmap b) {
        // Scans the central three fifths on each axis and counts pixels with alpha above 200 and
        // red below 90. For example, on a 100x100 bitmap x and y run from 20 to 79.
        int n = 0;
        for (int y = b.getHeight() / 5; y < b.getHeight() * 4 / 5; y++)
            for (int x = b.getWidth() / 5; x < b.getWidth() * 4 / 5; x++)
                n += Color.alpha(b.getPixel(x, y)) > 200 && Color.red(b.getPixel(x, y)) < 90 ? 1 : 0;
        return n;
    }
}
