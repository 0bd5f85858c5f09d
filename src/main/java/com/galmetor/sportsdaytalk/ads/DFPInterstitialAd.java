/*
 * Loads an Ad Manager interstitial for one ad unit and shows it over the given activity as soon as
 * it loads, then reports the outcome to an optional DFPAd.DFPAdListener. Each call to
 * loadInterstitial sends a new request with no targeting, and adDidClose is never called from
 * here.
 */
package com.galmetor.sportsdaytalk.ads;

import android.app.Activity;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback;

public class DFPInterstitialAd {
    private final String adUnitId;

    public DFPInterstitialAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return this.adUnitId;
    }

    public void loadInterstitial(final Activity activity, final DFPAd.DFPAdListener adListener) {
        AdManagerAdRequest request = new AdManagerAdRequest.Builder().build();

        AdManagerInterstitialAd.load(activity, adUnitId, request,
                new AdManagerInterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(AdManagerInterstitialAd interstitialAd) {
                        // The ad is shown before the listener is told it loaded. The loaded ad
                        // object is not kept, so it cannot be shown a second time.
                        interstitialAd.show(activity);

                        if (adListener != null) {
                            adListener.adDidLoad();
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        if (adListener != null) {
                            adListener.adDidFailToLoad();
                        }
                    }
                });
    }
}
