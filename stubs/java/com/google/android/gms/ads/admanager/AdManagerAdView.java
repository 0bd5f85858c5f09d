/*
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads.admanager), not the real library:
 * a FrameLayout that never shows an ad. Each loadAd is logged under the tag "Ads" and ends on the
 * main thread with the listener's onAdFailedToLoad and a no-fill error.
 */
package com.google.android.gms.ads.admanager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.LoadAdError;

import java.util.Arrays;

public final class AdManagerAdView extends FrameLayout {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdSize[] adSizes;
    private AdListener adListener;

    public AdManagerAdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSizes(AdSize... adSizes) {
        this.adSizes = adSizes;
    }

    /** With no ad ever loaded, the first of the sizes set, or null if none were. */
    public AdSize getAdSize() {
        return adSizes == null ? null : adSizes[0];
    }

    public AdSize[] getAdSizes() {
        return adSizes;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(final AdManagerAdRequest adManagerAdRequest) {
        Log.i("Ads", "loadAd " + adUnitId + " sizes=" + Arrays.toString(adSizes) + " " + adManagerAdRequest + ": no fill");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdFailedToLoad(LoadAdError.noFill());
                }
            }
        });
    }

    public void pause() {
    }

    /** A load still to end reports nothing after this. */
    public void destroy() {
        mainHandler.removeCallbacksAndMessages(null);
    }
}
