/*
 * Robolectric tests that open EditorActivity through the home frame, square-shape and square-frame
 * buttons, pick a photo, and check the canvas layers pixel by pixel. Frame and style choices go
 * through FramesActivity or ShapeActivity: the CropActivitiesTest helpers follow the screen the
 * editor started, tap an asset by its path, and go back with the result. RED and GREEN are the
 * colours of the picked photos. The other colours compared are the rings or fills of particular
 * assets, as their comments say.
 */
package com.pribera.flowerframes.stickers.activities;

import static com.pribera.flowerframes.stickers.activities.CropActivitiesTest.back;
import static com.pribera.flowerframes.stickers.activities.CropActivitiesTest.follow;
import static com.pribera.flowerframes.stickers.activities.CropActivitiesTest.home;
import static com.pribera.flowerframes.stickers.activities.CropActivitiesTest.rim;
import static com.pribera.flowerframes.stickers.activities.CropActivitiesTest.shot;
import static com.pribera.flowerframes.stickers.activities.CropActivitiesTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SeekBar;
import com.pribera.flowerframes.stickers.R;
import com.pribera.flowerframes.stickers.TestSupport;
import com.pribera.flowerframes.stickers.libs.photo.views.CanvasPhotoView;
import com.pribera.flowerframes.stickers.libs.photo.views.SmartPhotoView;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The editor's frame, square-shape and square-frame modes from the home screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SquareAndFrameModesTest {
    /**
     * Both are opaque ARGB values, so they compare equal to getPixel on ARGB_8888 bitmaps that
     * hold them unchanged.
     */
    static final int RED = 0xFFE53935;
    static final int GREEN = 0xFF43A047;

    /**
     * JUnit runs this after every test, even a failed one, so each test starts from the same
     * hand-over state.
     */
    @After
    public void clean() {
        CropActivitiesTest.resetHandOver();
    }

    @Test
    public void frameModeLaysThePickedFrameOverTheCanvasAtItsRatio() throws Exception {
        EditorActivity editor = TestSupport.start(EditorActivity.class, home(R.id.btnFrames));
        TestSupport.pick(editor, TestSupport.png("photo", 600, 600, GREEN));
        CanvasPhotoView canvas = editor.canvasPhotoView;
        // mViews holds the background at index 0, so index 1 is the first layer: here the picked
        // photo.
        assertTrue(canvas.mViews.get(1) instanceof SmartPhotoView);

        FramesActivity frames = follow(editor, FramesActivity.class);
        shot(frames, "frames");
        tap(frames.findViewById(R.id.recyclerFrames), "photoFrames/frame3.png");
        back(editor, frames);
        // The frame arrives asynchronously and is added as the last child, so the test polls for
        // it before measuring.
        TestSupport.waitFor(() -> canvas.getChildAt(canvas.getChildCount() - 1) instanceof ImageView);
        // Once laid out, regionScreen takes frame3's 4:3 ratio at full width; a screenWidth of
        // 1080 gives 1080 * 3 / 4 = 810, with integer division rounding down.
        TestSupport.idle();

        // frame3 is 400x300
        assertEquals(editor.screenWidth * 3 / 4, editor.findViewById(R.id.regionScreen).getHeight());
        Bitmap seen = TestSupport.draw(canvas, "frame-mode-canvas");
        // Twenty pixels from the top, centred, shows the frame's colour, so the frame is drawn
        // above the photo; the green centre shows the frame is transparent there.
        assertEquals(0xFF5E35B1, seen.getPixel(seen.getWidth() / 2, 20)); // the frame, over the photo
        assertEquals(GREEN, seen.getPixel(seen.getWidth() / 2, seen.getHeight() / 2));
        assertEquals(View.VISIBLE, editor.findViewById(R.id.startAppBanner).getVisibility());
        shot(editor, "frame-mode");
    }

    @Test
    public void squareShapeBlursTheBackgroundCutsTheSquareAndStyleAddsARim() throws Exception {
        EditorActivity editor = TestSupport.start(EditorActivity.class, home(R.id.btnSquareShape));
        // Two colours meeting in the middle let the test tell a sharp cut from a blurred one at
        // the seam.
        TestSupport.pick(editor, halves());
        ImageView background = editor.canvasPhotoView.getBackgroundImageView();
        ImageView result = (ImageView) editor.canvasPhotoView.mViews.get(1);
        // The cut square is set asynchronously, so the test waits for a drawable before reading
        // it.
        TestSupport.waitFor(() -> result.getDrawable() != null);

        Bitmap square = bitmap(result);
        int mid = square.getWidth() / 2, y = square.getHeight() / 2;
        // Five pixels in from the left, on the middle row, lies outside the square shape and is
        // fully transparent.
        assertEquals(0, Color.alpha(square.getPixel(5, y)));
        // Three pixels either side of the seam are still pure red and pure green, so the square
        // holds the unblurred photo.
        assertEquals(RED, square.getPixel(mid - 3, y)); // sharp photo inside the mark
        assertEquals(GREEN, square.getPixel(mid + 3, y));
        Bitmap blurred = bitmap(background);
        int half = blurred.getWidth() / 2, edge = blurred.getPixel(half, 5);
        // At the seam on row 5 the background mixes the two halves, so it is blurred; 40 pixels
        // left of the seam it is still pure red at the starting blur.
        assertTrue(edge != RED && edge != GREEN); // blurred across the halves
        assertEquals(RED, blurred.getPixel(half - 40, 5));
        ((SeekBar) editor.findViewById(R.id.seekBarBlur)).setProgress(80);
        // At progress 80 that same pixel is no longer pure red, so a higher setting spreads the
        // blur further.
        assertNotEquals(RED, bitmap(background).getPixel(half - 40, 5));
        shot(editor, "square-shape");

        editor.findViewById(R.id.btnStyle).performClick();
        ShapeActivity style = follow(editor, ShapeActivity.class);
        // Style opens ShapeActivity with type "shapes_border" and shows its sub-tool controls.
        assertEquals("shapes_border", style.getIntent().getStringExtra("type"));
        assertEquals(View.VISIBLE, style.findViewById(R.id.rlSubToolControl).getVisibility());
        // Ticking Border and picking blue must come before the shape tap, because the tap returns
        // to the editor.
        style.findViewById(R.id.checkBoxBorder).performClick();
        CropActivitiesTest.pickBlue(style);
        shot(style, "square-shape-style");
        tap(style.findViewById(R.id.recyclerShape), "shapes_border/square.png");
        back(editor, style);
        Bitmap rimmed = bitmap(result);
        assertEquals(CropActivitiesTest.BLUE, rim(rimmed));
        // A third of the way across, on the middle row, is still red inside the rim.
        assertEquals(RED, rimmed.getPixel(rimmed.getWidth() / 3, rimmed.getHeight() / 2));
        shot(editor, "square-shape-rim");

        // A second visit: Style shows Border unticked, and left so the square has no rim.
        EditorActivity again = TestSupport.start(EditorActivity.class, home(R.id.btnSquareShape));
        TestSupport.pick(again, halves());
        ImageView second = (ImageView) again.canvasPhotoView.mViews.get(1);
        TestSupport.waitFor(() -> second.getDrawable() != null);
        again.findViewById(R.id.btnStyle).performClick();
        ShapeActivity restyle = follow(again, ShapeActivity.class);
        assertFalse(((CheckBox) restyle.findViewById(R.id.checkBoxBorder)).isChecked());
        tap(restyle.findViewById(R.id.recyclerShape), "shapes_border/square.png");
        back(again, restyle);
        // rim reads red, the photo's own colour, rather than a border colour, so the tick from the
        // first visit did not carry over.
        assertEquals(RED, rim(bitmap(second)));
    }

    @Test
    public void squareFrameUsesFrame3ByDefaultAndStyleListsFramesBorder() throws Exception {
        // Square frame applies a frame as soon as the photo is picked, before any Style choice.
        EditorActivity editor = TestSupport.start(EditorActivity.class, home(R.id.btnSquareFrame));
        TestSupport.pick(editor, TestSupport.png("photo", 200, 200, GREEN));
        ImageView result = (ImageView) editor.canvasPhotoView.mViews.get(1);
        TestSupport.waitFor(() -> result.getDrawable() != null);
        Bitmap framed = bitmap(result);
        assertEquals(0xFFD4AF37, rim(framed)); // frames_border/3.png's ring
        assertEquals(GREEN, framed.getPixel(framed.getWidth() / 2, framed.getHeight() / 2));
        shot(editor, "square-frame");

        editor.findViewById(R.id.btnStyle).performClick();
        ShapeActivity style = follow(editor, ShapeActivity.class);
        assertEquals("frames_border", style.getIntent().getStringExtra("type"));
        shot(style, "square-frame-style");
        RecyclerView grid = style.findViewById(R.id.recyclerShape);
        // The Style grid for "frames_border" lists exactly two frames.
        assertEquals(2, grid.getAdapter().getItemCount());
        tap(grid, "frames_border/1.png");
        back(editor, style);
        // Choosing 1.png replaces the ring colour on the same result view.
        assertEquals(0xFFB0BEC5, rim(bitmap(result))); // frames_border/1.png's ring
    }

    @Test
    public void squarePickThatCannotBeDecodedLeavesTheEditorOpen() throws Exception {
        EditorActivity editor = TestSupport.start(EditorActivity.class, home(R.id.btnSquareShape));
        // A text file in the cache directory gives a Uri that cannot be decoded as a picture.
        File notAPicture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "note.txt");
        Files.write(notAPicture.toPath(), "no picture".getBytes());
        TestSupport.pick(editor, Uri.fromFile(notAPicture));
        // A failed decode must leave the editor open rather than finish it.
        assertFalse(editor.isFinishing());
    }

    /**
     * The cast throws ClassCastException, failing the test, if the view holds anything other than
     * a BitmapDrawable.
     */
    private static Bitmap bitmap(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /** A photo whose left half is red and right half green. */
    private static Uri halves() throws Exception {
        // 200x200, first filled entirely with RED.
        Bitmap b = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        b.eraseColor(RED);
        int[] green = new int[100 * 200];
        Arrays.fill(green, GREEN);
        // setPixels with stride 100 at x 100, y 0 writes a 100x200 block, so columns 100 to 199
        // turn green; the array holds 100 * 200 = 20000 pixels, exactly that block.
        b.setPixels(green, 0, 100, 100, 0, 100, 200);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "halves.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless and ignores the quality value, so the colours read back exactly.
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }
}
