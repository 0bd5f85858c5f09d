/*
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads.admanager), not the real library:
 * the callbacks of an interstitial load, empty until a subclass overrides them.
 */
package com.google.android.gms.ads.admanager;

import com.google.android.gms.ads.LoadAdError;

public abstract class AdManagerInterstitialAdLoadCallback {

    public void onAdLoaded(AdManagerInterstitialAd interstitialAd) {
    }

    public void onAdFailedToLoad(LoadAdError adError) {
    }
}
