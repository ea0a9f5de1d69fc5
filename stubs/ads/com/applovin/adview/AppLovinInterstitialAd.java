/*
 * Stand-in for the AppLovin interstitial ad, which is not rebuilt here: only the members the app
 * calls. No ad is ever ready, so nothing is shown.
 */
package com.applovin.adview;

import android.app.Activity;

public class AppLovinInterstitialAd {

    public static boolean isAdReadyToDisplay(Activity activity) {
        // Always false, unlike AppLovin, whose call reports whether an interstitial is loaded.
        return false;
    }

    public static void show(Activity activity) {
    }
}
