package com.pribera.flowerframes.stickers.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pribera.flowerframes.stickers.R;
import com.pribera.flowerframes.stickers.adapters.StickersAdapter;
import com.pribera.flowerframes.stickers.utils.DataUtil;

import java.util.ArrayList;

/**
 * The sticker set name comes through the constructor rather than an arguments bundle. Lint's check
 * for that is silenced.
 */
@SuppressLint("ValidFragment")
public class StickerFragment extends Fragment {

    public static final int COL_COUNT = 3;
    private RecyclerView recyclerShape;
    private ArrayList<String> dataStickers;
    private String sticker;

    public StickerFragment(String sticker) {
        this.sticker = sticker;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_stickers, container, false);

        recyclerShape = (RecyclerView) view.findViewById(R.id.recyclerShape);

        // The sticker list is reloaded each time the view is created.
        dataStickers = DataUtil.loadStickers(getActivity(), sticker);

        StickersAdapter mDataAdapter = new StickersAdapter(getActivity(), dataStickers);
        recyclerShape.setAdapter(mDataAdapter);

        // Three vertical columns. A staggered layout lets items of different heights pack without
        // gaps.
        StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(COL_COUNT, StaggeredGridLayoutManager.VERTICAL);
        recyclerShape.setLayoutManager(manager);

        return view;
    }
}
