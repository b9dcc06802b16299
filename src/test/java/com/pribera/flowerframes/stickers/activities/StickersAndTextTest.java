/*
 * Robolectric tests of the editor's Sticker and Text buttons, each adding one layer above the
 * canvas background. Before each test the editor is opened in MODE_EDITOR, the photo picker it
 * opens first is cancelled, and the test waits until the canvas still has a background drawable.
 * onlyLayer then checks that exactly one layer sits above the background and reads its private
 * mStickerViewType by reflection. The sticker result is relayed to the editor by hand. The text
 * test styles the dialog, presses Done, and then cancels a second dialog.
 */
package com.pribera.flowerframes.stickers.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import com.pribera.flowerframes.stickers.R;
import com.pribera.flowerframes.stickers.TestSupport;
import com.pribera.flowerframes.stickers.libs.photo.views.CanvasPhotoView;
import com.pribera.flowerframes.stickers.libs.photo.views.SmartPhotoView;
import com.pribera.flowerframes.stickers.views.TextBitmapViewDialog;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The editor's "Sticker" and "Text" add their layers. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickersAndTextTest {
    /**
     * JUnit creates a new test instance for each test, so these are set afresh by openEditor every
     * time.
     */
    private EditorActivity editor;
    private CanvasPhotoView canvas;

    @Before
    public void openEditor() throws Exception {
        editor = TestSupport.start(EditorActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), EditorActivity.class)
                        .putExtra(EditorActivity.EDITOR_MODE, EditorActivity.MODE_EDITOR));
        canvas = editor.canvasPhotoView;
        // Cancelling the picker must not close the editor; the next line proves a background still
        // appears.
        TestSupport.answer(editor, Activity.RESULT_CANCELED, null); // the photo picker it opens first
        TestSupport.waitFor(() -> canvas.getBackgroundImageView().getDrawable() != null);
    }

    /**
     * A size of 2 means the background plus exactly one added layer.
     */
    private SmartPhotoView onlyLayer(SmartPhotoView.StickerViewType type) {
        assertEquals(2, canvas.mViews.size());
        SmartPhotoView layer = (SmartPhotoView) canvas.mViews.get(1);
        // The field is read by name through reflection, so renaming it breaks this at run time,
        // not at compile time.
        assertEquals(type, ReflectionHelpers.getField(layer, "mStickerViewType"));
        return layer;
    }

    @Test
    public void stickerTabsPerFolderAndATapAddsThatSticker() throws Exception {
        editor.findViewById(R.id.btnSticker).performClick();
        // The editor only queues the sticker screen, so its intent is replayed into an activity
        // built by hand.
        Intent started = shadowOf(editor).getNextStartedActivityForResult().intent;
        // The tabs survive the screen's recreation (a rotation), when the system restores its pages.
        StickersActivity stickers = Robolectric.buildActivity(StickersActivity.class, started).setup().recreate().get();
        // Lets the pages and adapters created after recreation settle before they are read.
        TestSupport.idle();

        String[] folders = {"flowers", "hearts"}; // the folders of assets/stickers
        PagerAdapter tabs = ((ViewPager) stickers.findViewById(R.id.viewPager)).getAdapter();
        // One tab per folder, titled with the folder name in the same order.
        assertEquals(folders.length, tabs.getCount());
        for (int i = 0; i < folders.length; i++) assertEquals(folders[i], tabs.getPageTitle(i));

        RecyclerView grid = stickers.findViewById(R.id.recyclerShape);
        // The grid shown matches the file count of the first folder, so the first tab is the one
        // selected.
        assertEquals(stickers.getAssets().list("stickers/" + folders[0]).length, grid.getAdapter().getItemCount());
        // Picasso swaps the placeholder for the sticker.
        TestSupport.waitFor(() -> grid.getChildCount() > 0
                && ((ImageView) grid.getChildAt(0).findViewById(R.id.image)).getDrawable() instanceof BitmapDrawable);
        long faded = SystemClock.uptimeMillis() + 250; // and fades it in over 200 ms
        TestSupport.waitFor(() -> SystemClock.uptimeMillis() > faded);
        // Draws the sticker screen after the fade so the snapshot shows loaded stickers.
        TestSupport.draw(stickers.getWindow().getDecorView(), "stickers");
        // Tapping the first sticker's image finishes the screen with that sticker as its result.
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.image).performClick();

        assertTrue(stickers.isFinishing());
        Intent result = shadowOf(stickers).getResultIntent();
        // The result is an android_asset Uri string; stripping the prefix leaves an asset path
        // such as "stickers/flowers/…", which is opened again below.
        String asset = result.getStringExtra("result").replace("file:///android_asset/", "");
        assertTrue(asset.startsWith("stickers/" + folders[0] + "/"));
        // Relays the sticker screen's code and data to the editor as its activity result.
        shadowOf(editor).receiveResult(started, shadowOf(stickers).getResultCode(), result);
        TestSupport.idle();
        Bitmap sticker = onlyLayer(SmartPhotoView.StickerViewType.STICKER).getBitmap();
        // sameAs compares size and pixels, so the layer must hold the asset exactly, unscaled.
        assertTrue(sticker.sameAs(BitmapFactory.decodeStream(stickers.getAssets().open(asset))));
        TestSupport.draw(editor.getWindow().getDecorView(), "editor-sticker");
    }

    @Test
    public void textDialogDoneAddsTheStyledTextCancelAddsNothing() throws Exception {
        editor.findViewById(R.id.btnText).performClick();
        TestSupport.idle();
        // The dialog is found as the latest one shown after the click.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof TextBitmapViewDialog && dialog.isShowing());
        Spinner fonts = dialog.findViewById(R.id.spinner);
        // Position 0 is "None" and position 1 the one bundled font, so selecting 1 changes the
        // typeface.
        assertEquals(2, fonts.getCount());
        assertEquals("None", fonts.getItemAtPosition(0));
        assertEquals("Adine kirnberg", fonts.getItemAtPosition(1));

        fonts.setSelection(1);
        TestSupport.idle();
        EditText text = dialog.findViewById(R.id.editText);
        text.setText("Hello");
        dialog.findViewById(R.id.ivBold).performClick();
        dialog.findViewById(R.id.ivUnderline).performClick();
        ((SeekBar) dialog.findViewById(R.id.discreteSeekBar)).setProgress(40);
        // Lets the toggles and size change take effect before they are read back.
        TestSupport.idle();
        assertTrue(text.getTypeface().isBold());
        assertTrue((text.getPaintFlags() & Paint.UNDERLINE_TEXT_FLAG) != 0);
        // A seek-bar progress of 40 gives a text size of 40 px, checked to within 0.01.
        assertEquals(40f, text.getTextSize(), 0.01f);
        TestSupport.draw(dialog.getWindow().getDecorView(), "text-dialog");

        dialog.findViewById(R.id.tvDone).performClick();
        assertFalse(dialog.isShowing());
        Bitmap rendered = onlyLayer(SmartPhotoView.StickerViewType.TEXT).getBitmap();
        // Counts nearly opaque pixels (alpha above 200) in the rendered text; more than 300 rules
        // out a blank bitmap; solid letters covering 20x20 px alone give 400.
        int ink = 0;
        for (int y = 0; y < rendered.getHeight(); y++)
            for (int x = 0; x < rendered.getWidth(); x++)
                ink += Color.alpha(rendered.getPixel(x, y)) > 200 ? 1 : 0;
        assertTrue("text pixels: " + ink, ink > 300);
        TestSupport.idle();
        TestSupport.draw(editor.getWindow().getDecorView(), "editor-text");

        // A second click builds a new dialog rather than reopening the first.
        editor.findViewById(R.id.btnText).performClick();
        Dialog second = ShadowDialog.getLatestDialog();
        assertNotSame(dialog, second);
        second.findViewById(R.id.tvCancel).performClick();
        assertFalse(second.isShowing());
        // onlyLayer still finds exactly one TEXT layer, so Cancel added nothing.
        onlyLayer(SmartPhotoView.StickerViewType.TEXT);
    }
}
