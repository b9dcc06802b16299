package com.startapp.android.publish;

import android.content.Context;

/**
 * Stand-in for the StartApp ad SDK's StartAppAd: loads and shows no ad.
 */
public class StartAppAd {

    public enum AdMode {
        REWARDED_VIDEO
    }

    // Activities build this in a field initializer, before they have a base context: keep the
    // reference only.
    private Context context;

    public StartAppAd(Context context) {
        this.context = context;
    }

    public void loadAd() {
    }

    public void loadAd(AdMode adMode) {
    }

    public void showAd() {
    }

    public void onBackPressed() {
    }
}
