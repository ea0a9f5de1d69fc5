/*
 * Stand-in for the AppLovin ad SDK, which is not rebuilt here: only the member the app calls.
 * It starts no ad service.
 */
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdk {

    /**
     * Empty body, whereas AppLovin's call starts initializing the SDK.
     */
    public static void initializeSdk(Context context) {
    }
}
