package com.adobe.creativesdk.foundation;

import android.content.Context;

import com.adobe.creativesdk.aviary.IAviaryClientCredentials;

/**
 * Stand-in for the Adobe Creative SDK's AdobeCSDKFoundation: only checks that the application
 * carries client credentials. No network, no licence.
 */
public class AdobeCSDKFoundation {

    private AdobeCSDKFoundation() {
    }

    public static void initializeCSDKFoundation(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (!(app instanceof IAviaryClientCredentials)) {
            throw new IllegalStateException("The application class must implement IAviaryClientCredentials");
        }
    }
}
