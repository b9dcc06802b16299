/*
 * Lists the available frames in a three-column staggered grid. onCreate loads the frame paths from
 * DataUtil, passing this activity as context, and then binds them through FramesAdapter.
 */
package com.pribera.flowerframes.stickers.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

import com.pribera.flowerframes.stickers.R;
import com.pribera.flowerframes.stickers.adapters.FramesAdapter;
import com.pribera.flowerframes.stickers.utils.DataUtil;

import java.util.ArrayList;

public class FramesActivity extends AppCompatActivity {

    private RecyclerView recyclerFrames;

    private ArrayList<String> dataFrames;
    public static final int COL_COUNT = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frames);

        recyclerFrames = findViewById(R.id.recyclerFrames);

        dataFrames = DataUtil.loadFrames(this);

        // The adapter gets this activity along with the list; unlike the cropped-photo screen, no
        // tip is shown when the list is empty.
        FramesAdapter mDataAdapter = new FramesAdapter(this, dataFrames);
        recyclerFrames.setAdapter(mDataAdapter);
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(COL_COUNT,
                StaggeredGridLayoutManager.VERTICAL);
        recyclerFrames.setLayoutManager(layoutManager);
    }
}
