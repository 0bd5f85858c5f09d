/*
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads.admanager), not the real library:
 * a load is logged under the tag "Ads" and ends on the main thread with onAdFailedToLoad and a
 * no-fill error, so no interstitial ad is ever made.
 */
package com.google.android.gms.ads.admanager;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.LoadAdError;

public abstract class AdManagerInterstitialAd {

    public static void load(Context context, String adUnitId, AdManagerAdRequest adManagerAdRequest,
                            final AdManagerInterstitialAdLoadCallback loadCallback) {
        Log.i("Ads", "load interstitial " + adUnitId + " " + adManagerAdRequest + ": no fill");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loadCallback.onAdFailedToLoad(LoadAdError.noFill());
            }
        });
    }

    public abstract void show(Activity activity);
}
