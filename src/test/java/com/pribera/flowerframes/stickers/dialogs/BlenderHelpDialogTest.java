/*
 * Robolectric tests of the Blender dialog, which shows image 2 at an adjustable alpha over image 1
 * and passes the result to the editor's ivBlender. pickRedAndBlue fills both choices from the
 * gallery the dialog opens, answering each pick with a 400x400 PNG. shows and near compare a
 * view's centre pixel with a tolerance, so colours rounded by blending still match. The first test
 * blends in MODE_BLENDER and saves. The second adds the blend to a normal editing session and
 * checks it is drawn and saved with the other layers.
 */
package com.pribera.flowerframes.stickers.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import com.pribera.flowerframes.stickers.R;
import com.pribera.flowerframes.stickers.TestSupport;
import com.pribera.flowerframes.stickers.activities.EditorActivity;
import com.pribera.flowerframes.stickers.utils.PhotoDialogUtil;
import java.io.File;
import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Home "Blender" → two picked photos blended in the dialog, drawn into the editor, saved. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BlenderHelpDialogTest {
    // 40 % red over blue
    private static final int BLEND = Color.rgb(102, 0, 153);

    /**
     * Returns false until the drawable is a BitmapDrawable, so waitFor keeps polling while images
     * are loading; only the centre pixel is compared.
     */
    private static boolean shows(ImageView view, int color) {
        if (!(view.getDrawable() instanceof BitmapDrawable)) {
            return false;
        }
        Bitmap b = ((BitmapDrawable) view.getDrawable()).getBitmap();
        return near(color, b.getPixel(b.getWidth() / 2, b.getHeight() / 2));
    }

    /**
     * Each RGB channel may differ by at most 3, but alpha must be 255; against BLEND, (100, 2,
     * 155) passes and (106, 0, 153) fails.
     */
    private static boolean near(int expected, int actual) {
        return Math.abs(Color.red(expected) - Color.red(actual)) <= 3
                && Math.abs(Color.green(expected) - Color.green(actual)) <= 3
                && Math.abs(Color.blue(expected) - Color.blue(actual)) <= 3
                && Color.alpha(actual) == 255;
    }

    @Test
    public void blenderMixesTwoPicksIntoTheEditorAndSave() throws Exception {
        // MODE_BLENDER shows the dialog as soon as the editor starts, so it is the latest dialog
        // right after start.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditorActivity.class)
                .putExtra(EditorActivity.EDITOR_MODE, EditorActivity.MODE_BLENDER);
        EditorActivity editor = TestSupport.start(EditorActivity.class, intent);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof BlenderHelpDialog && dialog.isShowing());
        ImageView image1 = dialog.findViewById(R.id.imageView1);
        ImageView image2 = dialog.findViewById(R.id.imageView2);
        ImageView background = dialog.findViewById(R.id.ivBackground);
        ImageView top = dialog.findViewById(R.id.ivImageTop);
        DiscreteSeekBar slider = dialog.findViewById(R.id.discreteSeekBar);
        pickRedAndBlue(editor, dialog);

        // Progress 40 sets the top image's alpha to 0.4, the value BLEND is built from: with red
        // on top, red is 255 * 0.4 = 102 and blue is 255 * 0.6 = 153.
        slider.setProgress(40);
        assertEquals(0.4f, top.getAlpha(), 0.001f);
        // Choosing image 1 when it is already set starts no picker; the slider reads 100 while the
        // top alpha stays at 0.4.
        dialog.findViewById(R.id.llChoice1).performClick();
        assertNull("image 1 is there: no picker", shadowOf(editor).getNextStartedActivityForResult());
        assertEquals(100, slider.getProgress());
        assertEquals(0.4f, top.getAlpha(), 0.001f);

        // Switch swaps the two images, putting red on top at 0.4 over blue; before the swap blue
        // was on top, which would give about (153, 0, 102) instead.
        dialog.findViewById(R.id.ivSwitch).performClick();
        TestSupport.waitFor(() -> shows(background, Color.BLUE) && shows(top, Color.RED)
                && shows(image1, Color.BLUE) && shows(image2, Color.RED));
        TestSupport.idle();
        Bitmap screen = TestSupport.draw(dialog.getWindow().getDecorView(), "blender-dialog");
        int[] at = new int[2];
        top.getLocationInWindow(at);
        // Samples the drawn dialog at the top view's centre in window coordinates, where the two
        // images blend on screen.
        assertTrue(near(BLEND, screen.getPixel(at[0] + top.getWidth() / 2, at[1] + top.getHeight() / 2)));

        // Done closes the dialog and leaves the blend in the editor's ivBlender.
        dialog.findViewById(R.id.llDone).performClick();
        TestSupport.idle();
        assertFalse(dialog.isShowing());
        assertTrue(shows(editor.ivBlender, BLEND));

        editor.onClickSave(null);
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "photo-beauty-plus");
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof PhotoDialogUtil); // saved
        // Exactly one file must be in the folder, so the save wrote once.
        assertEquals(1, dir.list().length);
        File saved = dir.listFiles()[0];
        // The name must be fourteen digits and then ".png".
        assertTrue(saved.getName(), saved.getName().matches("\\d{14}\\.png"));
        Bitmap png = BitmapFactory.decodeFile(saved.getPath());
        assertTrue(near(BLEND, png.getPixel(png.getWidth() / 2, png.getHeight() / 2)));
    }

    @Test
    public void editorBlenderShowsTheBlendOverItsBackgroundBeneathTheLayers() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditorActivity.class)
                .putExtra(EditorActivity.EDITOR_MODE, EditorActivity.MODE_EDITOR);
        EditorActivity editor = TestSupport.start(EditorActivity.class, intent);
        TestSupport.pick(editor, TestSupport.png("photo", 40, 40, Color.GREEN));
        ImageView canvasBackground = editor.canvasPhotoView.getBackgroundImageView();
        // The picked photo becomes the canvas background asynchronously, so the test waits before
        // opening the blender.
        TestSupport.waitFor(() -> canvasBackground.getDrawable() != null);
        editor.findViewById(R.id.btnBlender).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        pickRedAndBlue(editor, dialog);
        dialog.findViewById(R.id.llDone).performClick();
        TestSupport.idle();
        Bitmap blend = ((BitmapDrawable) editor.ivBlender.getDrawable()).getBitmap();
        // The slider is left at its default here, so the expected colour is read from ivBlender
        // rather than taken from BLEND.
        int mixed = blend.getPixel(blend.getWidth() / 2, blend.getHeight() / 2);

        View canvas = editor.findViewById(R.id.regionEditor);
        Bitmap seen = TestSupport.draw(canvas, "editor-blender");
        // Row 10 at the centre of regionEditor shows the blend, while the centre shows the green
        // photo.
        assertTrue(near(mixed, seen.getPixel(seen.getWidth() / 2, 10)));
        assertEquals(Color.GREEN, seen.getPixel(seen.getWidth() / 2, seen.getHeight() / 2));
        editor.onClickSave(null);
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof PhotoDialogUtil);
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "photo-beauty-plus");
        Bitmap png = BitmapFactory.decodeFile(dir.listFiles()[0].getPath());
        // The saved PNG keeps the blend at the same row, so the blend is saved along with the
        // canvas.
        assertTrue(near(mixed, png.getPixel(png.getWidth() / 2, 10)));
    }

    /** Image 1 red and image 2 blue, each from the gallery the dialog opens. */
    private static void pickRedAndBlue(EditorActivity editor, Dialog dialog) throws Exception {
        ImageView image1 = dialog.findViewById(R.id.imageView1), image2 = dialog.findViewById(R.id.imageView2);
        ImageView background = dialog.findViewById(R.id.ivBackground), top = dialog.findViewById(R.id.ivImageTop);
        // Each choice opens the gallery; TestSupport.pick answers it before the next choice is
        // made.
        dialog.findViewById(R.id.llChoice1).performClick();
        TestSupport.pick(editor, TestSupport.png("red", 400, 400, Color.RED));
        // Image 1 feeds both its thumbnail and the background view, and image 2 feeds its
        // thumbnail and the top view; the waits cover both.
        TestSupport.waitFor(() -> shows(image1, Color.RED) && shows(background, Color.RED));
        dialog.findViewById(R.id.llChoice2).performClick();
        TestSupport.pick(editor, TestSupport.png("blue", 400, 400, Color.BLUE));
        TestSupport.waitFor(() -> shows(image2, Color.BLUE) && shows(top, Color.BLUE));
    }
}
