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
 * The sticker set name is given to the constructor and kept in the arguments bundle, so a fragment
 * that the system restores through the empty constructor shows the same set. Lint's check on the
 * one-argument constructor is silenced.
 */
@SuppressLint("ValidFragment")
public class StickerFragment extends Fragment {

    public static final int COL_COUNT = 3;
    private RecyclerView recyclerShape;
    private ArrayList<String> dataStickers;
    private String sticker;

    public StickerFragment() {
    }

    public StickerFragment(String sticker) {
        Bundle arguments = new Bundle();
        arguments.putString("sticker", sticker);
        setArguments(arguments);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_stickers, container, false);
        sticker = getArguments().getString("sticker");

        recyclerShape = view.findViewById(R.id.recyclerShape);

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
