/*
 * Sets up the app process: on start it initializes the Adobe Creative SDK foundation, and it gives
 * that SDK's image editor its client credentials through the IAviaryClientCredentials callbacks
 * that follow.
 */
package com.pribera.flowerframes.stickers;

import android.support.multidex.MultiDexApplication;

import com.adobe.creativesdk.aviary.IAviaryClientCredentials;
import com.adobe.creativesdk.foundation.AdobeCSDKFoundation;

public class MainApplication extends MultiDexApplication implements IAviaryClientCredentials {

    private static final String CREATIVE_SDK_CLIENT_ID = "YOUR_CLIENT_ID";
    private static final String CREATIVE_SDK_CLIENT_SECRET = "YOUR_CLIENT_SECRET";

    @Override
    public void onCreate() {
        super.onCreate();
        /* Initialize CreativeSDK */
        AdobeCSDKFoundation.initializeCSDKFoundation(getApplicationContext());
    }

    /**
     * The image-editor SDK calls these getters when it needs this app's credentials, and each one
     * returns the constant declared above.
     */
    @Override
    public String getClientID() {
        return CREATIVE_SDK_CLIENT_ID;
    }

    @Override
    public String getClientSecret() {
        return CREATIVE_SDK_CLIENT_SECRET;
    }

    @Override
    public String getBillingKey() {
        return "";

    }
}
