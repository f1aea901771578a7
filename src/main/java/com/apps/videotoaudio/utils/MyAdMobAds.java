/*
 * Builds a banner ad view for a fixed unit ID and starts an ad request for it.
 */
package com.apps.videotoaudio.utils;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class MyAdMobAds {
    static final String AD_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";

    static private AdView adView; // The ad unit.


    /**
     * Each call replaces the static view with a new one, so only the latest banner is kept here.
     */
    public static void loadAdMobAd(Context context) {
        adView = new AdView(context);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(AD_UNIT_ID);
        // Load the ad.
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

}
