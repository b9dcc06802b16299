/*
 * Robolectric tests that drive PhotoActivity from its "photo" or "camera" extra through
 * StandInEditorActivity and back. Each test starts the screen and answers the picker or camera
 * request it launched. It then takes the editor intent the screen started with editorIntent and
 * plays it through runEditor, which builds the editor activity on that intent and feeds its result
 * back to the screen. MediaProvider is registered before every test so the camera path can turn a
 * path into a file: Uri. The checks cover the written PNG, the shown ImageView, the toast, the
 * media scan and the share chooser.
 */
package com.pribera.flowerframes.stickers.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;
import com.adobe.creativesdk.aviary.AdobeImageIntent;
import com.adobe.creativesdk.aviary.StandInEditorActivity;
import com.pribera.flowerframes.stickers.R;
import com.pribera.flowerframes.stickers.TestSupport;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

/** Home "Effects" / "Camera" → the image editor stand-in → result shown, saved, shared. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoActivityTest {

    /**
     * The platform's media provider: for a camera intent with a file: output (targetSdk < 30)
     * Android creates the file and asks it to scan it for a Uri; this one answers the file: Uri.
     */
    public static class MediaProvider extends ContentProvider {
        /**
         * Returning true reports that the provider loaded.
         */
        @Override public boolean onCreate() { return true; }
        /**
         * The method name and extras are never checked, so every call gets the same answer: the
         * path argument turned into a file: Uri under EXTRA_STREAM.
         */
        @Override public Bundle call(String method, String path, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return out;
        }
        /**
         * The other operations do nothing: queries and types give null, inserts give no Uri, and
         * deletes and updates change zero rows.
         */
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Runs before each test, so the provider is in place before the screen is built.
     */
    @Before
    public void mediaProvider() {
        // Registers MediaProvider under MediaStore.AUTHORITY, so a media-provider call made while
        // the screen starts reaches this class.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
    }

    /**
     * Puts the source flag as a boolean true extra and always puts "tool"; a null tool still adds
     * the key, with a null value.
     */
    private static PhotoActivity start(String extra, String tool) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoActivity.class)
                .putExtra(extra, true).putExtra("tool", tool);
        return TestSupport.start(PhotoActivity.class, intent);
    }

    /** The editor intent the screen started, checked to be the stand-in's. */
    private static Intent editorIntent(Activity screen) {
        // getNextStartedActivityForResult removes the start it returns, so a second call looks at
        // the next start the screen made, not the same one.
        Intent edit = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(StandInEditorActivity.class.getName(), edit.getComponent().getClassName());
        return edit;
    }

    /** Runs the editor stand-in on the intent; returns the file it wrote. */
    private static File runEditor(PhotoActivity screen, Intent edit) {
        // The result is read right after setup(), so the editor activity must have set it by the
        // end of create, start and resume.
        Activity standIn = Robolectric.buildActivity(StandInEditorActivity.class, edit).setup().get();
        // Delivers the editor's code and data to the screen as its activity result; idle then lets
        // posted work finish before the output file is read.
        shadowOf(screen).receiveResult(edit, shadowOf(standIn).getResultCode(),
                shadowOf(standIn).getResultIntent());
        TestSupport.idle();
        // The file comes from the EXTRA_OUTPUT the screen put on the editor intent, not from the
        // result, so the screen decides where the edit is written.
        return new File(edit.getStringExtra(AdobeImageIntent.EXTRA_OUTPUT));
    }

    @Test
    public void effectsEditsPickedPhotoThenShowsSavesScansAndShares() throws Exception {
        PhotoActivity screen = start("photo", null);
        TestSupport.pick(screen, TestSupport.png("green", 60, 40, Color.GREEN));
        Intent edit = editorIntent(screen);
        File out = runEditor(screen, edit);
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "photo-beauty-plus");
        assertEquals(dir, out.getParentFile());
        // The name must be exactly fourteen digits and then ".png"; a thirteen-digit name or a
        // ".jpg" fails, and the name is given as the message.
        assertTrue(out.getName(), out.getName().matches("\\d{14}\\.png"));
        // (30, 20) is the centre of the 60x40 green pick, so the written file kept the picked
        // pixels.
        assertEquals(Color.GREEN, BitmapFactory.decodeFile(out.getPath()).getPixel(30, 20));

        ImageView result = screen.findViewById(R.id.ivResult);
        assertNotNull(result.getDrawable());
        // Samples the drawn window at the ImageView's centre: getLocationInWindow gives its
        // top-left corner, so a 400x300 view at (0, 100) is sampled at (200, 250).
        Bitmap window = TestSupport.draw(screen.getWindow().getDecorView(), "photo-result");
        int[] at = new int[2];
        result.getLocationInWindow(at);
        assertEquals(Color.GREEN, window.getPixel(at[0] + result.getWidth() / 2, at[1] + result.getHeight() / 2));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Saved at: "));
        // The shadow records the paths handed to the media scanner, so this proves the saved file
        // was scanned.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(out.getPath()));

        // Share must open a chooser that wraps an ACTION_SEND whose stream is the same saved
        // file's Uri.
        screen.findViewById(R.id.btnShare).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(out), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void cameraCaptureGoesToTheEditor() throws Exception {
        PhotoActivity screen = start("camera", null);
        // The camera request must carry an EXTRA_OUTPUT Uri, because the test writes the shot
        // there itself.
        Intent capture = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File shot = new File(TestSupport.png("shot", 30, 20, Color.YELLOW).getPath());
        // No camera app runs, so a 30x20 yellow PNG is copied to the output path; REPLACE_EXISTING
        // is needed because that file may already exist.
        Files.copy(shot.toPath(), new File(output.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        // A camera that wrote to EXTRA_OUTPUT may return no data, so the screen has to use the Uri
        // it chose, not the result intent.
        shadowOf(screen).receiveResult(capture, Activity.RESULT_OK, null);
        TestSupport.idle();

        Intent edit = editorIntent(screen);
        assertEquals(output, edit.getData());
        File out = runEditor(screen, edit);
        // (15, 10) is the centre of the 30x20 shot.
        assertEquals(Color.YELLOW, BitmapFactory.decodeFile(out.getPath()).getPixel(15, 10));
    }

    @Test
    public void recreatedWhileTheCameraIsOpenStartsNothingAgainAndEditsTheShot() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoActivity.class).putExtra("camera", true);
        // setup() starts the screen, which opens the camera at once.
        ActivityController<PhotoActivity> controller = Robolectric.buildActivity(PhotoActivity.class, intent).setup();
        Intent capture = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The recreated screen must not start a second capture; only the first request stays
        // queued.
        PhotoActivity screen = controller.recreate().get();
        assertNull(shadowOf(screen).getNextStartedActivityForResult());

        // The result is delivered to the new instance, and it must still reach the editor with the
        // first Uri, so that Uri has to survive the recreation.
        shadowOf(screen).receiveResult(capture, Activity.RESULT_OK, null);
        TestSupport.idle();
        assertEquals(output, editorIntent(screen).getData());
    }

    @Test
    public void cancelledPickOrCaptureClosesTheScreen() {
        // Both sources are checked in one test; the source name is the assertion message, so a
        // failure shows which one stayed open.
        for (String source : new String[] {"photo", "camera"}) {
            PhotoActivity screen = start(source, null);
            TestSupport.answer(screen, Activity.RESULT_CANCELED, null);
            assertTrue(source, screen.isFinishing());
        }
    }

    @Test
    public void toolExtraQuickLaunchesThatTool() throws Exception {
        // "CROP" must reach the editor intent unchanged as its tool extra.
        PhotoActivity screen = start("photo", "CROP");
        TestSupport.pick(screen, TestSupport.png("tool", 10, 10, Color.RED));
        assertEquals("CROP", editorIntent(screen).getStringExtra(AdobeImageIntent.EXTRA_TOOL));
    }
}
