/*
 * Makes one pager page per string in the list, using that string both as the tab title and as the
 * argument for a new StickerFragment. A fresh fragment is built each time getItem is called.
 */
package com.pribera.flowerframes.stickers.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.pribera.flowerframes.stickers.fragments.StickerFragment;

import java.util.ArrayList;

public class StickersFragmentPagerAdapter extends FragmentPagerAdapter {
    ArrayList<String> mData;

    public StickersFragmentPagerAdapter(FragmentManager fm, ArrayList<String> data) {
        super(fm);
        mData = data;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mData.get(position);
    }

    @Override
    public Fragment getItem(int position) {
        return new StickerFragment(mData.get(position));
    }

    @Override
    public int getCount() {
        return mData.size();
    }
}
