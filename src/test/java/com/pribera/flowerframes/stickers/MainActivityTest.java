/*
 * One test checks that the launcher entry is MainActivity. It then clicks each of nine buttons and
 * checks the next intent started: its target class and, where one is expected, its extra. Each row
 * of the table gives a button id, a target class and an expected extra. An Integer is an editor
 * mode, a String is a boolean key and null skips the extra check.
 */
package com.pribera.flowerframes.stickers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import com.pribera.flowerframes.stickers.activities.EditorActivity;
import com.pribera.flowerframes.stickers.activities.MainActivity;
import com.pribera.flowerframes.stickers.activities.PhotoActivity;
import com.pribera.flowerframes.stickers.activities.PhotoFaceCropActivity;
import com.pribera.flowerframes.stickers.activities.PhotoShapeCropActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The launcher is the home screen, and each of its buttons starts the screen it names. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    @Test
    public void launcherButtonsStartTheirScreens() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The application object must be MainApplication.
        assertTrue(app instanceof MainApplication);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        // start grants the storage permissions, runs the activity through setup and drains the
        // main looper.
        MainActivity home = TestSupport.start(MainActivity.class, launch);

        Object[][] buttons = {
                {R.id.btnEditor, EditorActivity.class, EditorActivity.MODE_EDITOR},
                {R.id.btnFrames, EditorActivity.class, EditorActivity.MODE_FRAME},
                {R.id.btnSquareShape, EditorActivity.class, EditorActivity.MODE_SQUARE_SHAPE},
                {R.id.btnSquareFrame, EditorActivity.class, EditorActivity.MODE_SQUARE_FRAME},
                {R.id.btnBlender, EditorActivity.class, EditorActivity.MODE_BLENDER},
                {R.id.btnShapeCrop, PhotoShapeCropActivity.class, null},
                {R.id.btnFaceCrop, PhotoFaceCropActivity.class, null},
                {R.id.btnEffects, PhotoActivity.class, "photo"},
                {R.id.btnCamera, PhotoActivity.class, "camera"},
        };
        for (Object[] b : buttons) {
            Button button = home.findViewById((Integer) b[0]);
            // isShown is true only when the button and all its parents are visible and attached;
            // the label must also be non-empty.
            assertTrue(button.isShown() && button.getText().length() > 0);
            button.performClick();
            // Each call takes the next intent off the queue, so every click is checked against its
            // own intent. A click that starts nothing returns null and fails at getComponent.
            Intent started = shadowOf(home).getNextStartedActivity();
            assertEquals(((Class<?>) b[1]).getName(), started.getComponent().getClassName());
            if (b[2] instanceof Integer) {
                // A missing extra is read as -1.
                assertEquals(b[2], started.getIntExtra(EditorActivity.EDITOR_MODE, -1));
            } else if (b[2] instanceof String) {
                // A missing key is read as false and fails the check.
                assertTrue(started.getBooleanExtra((String) b[2], false));
            }
        }
    }
}
