/*
 * Sends each home-screen button to a screen. Five buttons open EditorActivity with an int mode in
 * the EDITOR_MODE extra. The two crop buttons open their screens with no extras. The last two open
 * PhotoActivity with a boolean extra whose key names the image source. MainActivityTest checks
 * each button against the intent it starts.
 */
package com.pribera.flowerframes.stickers.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.pribera.flowerframes.stickers.R;

/**
 * Home screen: one button per feature, each starting the screen that does it.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }

    public void onClickEditor(View v) {
        startEditor(EditorActivity.MODE_EDITOR);
    }

    public void onClickFrames(View v) {
        startEditor(EditorActivity.MODE_FRAME);
    }

    public void onClickSquareShape(View v) {
        startEditor(EditorActivity.MODE_SQUARE_SHAPE);
    }

    public void onClickSquareFrame(View v) {
        startEditor(EditorActivity.MODE_SQUARE_FRAME);
    }

    public void onClickBlender(View v) {
        startEditor(EditorActivity.MODE_BLENDER);
    }

    public void onClickShapeCrop(View v) {
        // No extras are put on this intent, and the test checks only which class it targets.
        startActivity(new Intent(this, PhotoShapeCropActivity.class));
    }

    public void onClickFaceCrop(View v) {
        startActivity(new Intent(this, PhotoFaceCropActivity.class));
    }

    public void onClickEffects(View v) {
        startPhoto("photo");
    }

    public void onClickCamera(View v) {
        startPhoto("camera");
    }

    private void startEditor(int mode) {
        Intent intent = new Intent(this, EditorActivity.class);
        // The key is EditorActivity's own constant, so the sender and the test read the mode under
        // the same name.
        intent.putExtra(EditorActivity.EDITOR_MODE, mode);
        startActivity(intent);
    }

    private void startPhoto(String source) {
        Intent intent = new Intent(this, PhotoActivity.class);
        // The source string itself is the extra key, with true as its value. For example,
        // onClickCamera puts "camera"=true, and the test reads it back with getBooleanExtra.
        intent.putExtra(source, true);
        startActivity(intent);
    }
}
