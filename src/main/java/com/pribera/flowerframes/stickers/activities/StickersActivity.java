package com.pribera.flowerframes.stickers.activities;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.pribera.flowerframes.stickers.R;
import com.pribera.flowerframes.stickers.adapters.StickersFragmentPagerAdapter;
import com.pribera.flowerframes.stickers.utils.DataUtil;

/**
 * One tab per sticker set (a folder of assets/stickers). A tap on a sticker returns its asset
 * path as the "result" extra.
 */
public class StickersActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stickers);

        ViewPager viewPager = findViewById(R.id.viewPager);
        viewPager.setAdapter(new StickersFragmentPagerAdapter(getSupportFragmentManager(),
                DataUtil.loadNameStickers(this)));
    }
}
