/*
 * Groups small helpers that run against the context given at construction: a network check, a
 * fixed info dialog and an interstitial ad.
 */
package com.brametro.weather.Utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AlertDialog;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.sdk.AppLovinSdk;

public class Models {

    Context context;

    public Models(Context context){
        this.context = context;
    }

    //function to check for internet connection
    public boolean isConnected() {
        ConnectivityManager man = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = man.getActiveNetworkInfo();
        // This is true only when there is an active network and it reports being connected; having
        // no active network gives false.
        return info != null && info.isConnected();
    }

    public void showInfoDialog(){
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle("Attention! Please Note!");
        alert.setIcon(android.R.drawable.ic_dialog_alert);
        alert.setMessage("If the app crashes for any reason, please do the following:-\n\n1. Check for your internet connection (Happens in very rare cases).\n2. Go to Settings > Apps > Weather > Clear Data and then start the app. (Might have caused due to location setting error.\n3. If still the problem persists, contact me by mail or leave a review on play store and we will get back and solve the problem ASAP.\n\nYou can start this info again later in Settings of the App!\nThanks For Downloading!!!");
        // A null listener means OK just closes the dialog.
        alert.setPositiveButton("OK", null);
        alert.show();
    }

    public void showAd(){
        // The context must be an Activity, since it is cast for the ad calls. The SDK is
        // initialized on each call, and an ad shows only if one is ready; otherwise nothing
        // happens.
        AppLovinSdk.initializeSdk(context);
        if (AppLovinInterstitialAd.isAdReadyToDisplay((Activity)context)) {
            AppLovinInterstitialAd.show((Activity)context);
        }
    }
}
