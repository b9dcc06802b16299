/*
 * Shows the saved cropped photos in a three-column staggered grid. onCreate loads their paths once
 * from DataUtil and hands the list to CroppedAdapter, and it reveals a tip text when there is
 * nothing to show.
 */
package com.pribera.flowerframes.stickers.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

import com.pribera.flowerframes.stickers.R;
import com.pribera.flowerframes.stickers.adapters.CroppedAdapter;
import com.pribera.flowerframes.stickers.utils.DataUtil;

import java.util.ArrayList;

public class CroppedPhotoActivity extends AppCompatActivity {

    private RecyclerView recyclerShape;

    private ArrayList<String> dataCropped;
    public static final int COL_COUNT = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shape);

        recyclerShape = findViewById(R.id.recyclerShape);

        dataCropped = DataUtil.loadCroppedPhoto();

        // A list size can't be negative, so this only catches an empty list; the grid is still
        // built, with an empty adapter, below the tip.
        if (dataCropped.size() <= 0) {
            findViewById(R.id.tvTip).setVisibility(View.VISIBLE);
        }

        CroppedAdapter mDataAdapter = new CroppedAdapter(this, dataCropped);
        recyclerShape.setAdapter(mDataAdapter);
        // COL_COUNT columns scroll vertically, and each item keeps its own height instead of
        // matching its row.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(COL_COUNT,
                StaggeredGridLayoutManager.VERTICAL);
        recyclerShape.setLayoutManager(layoutManager);
    }

}
