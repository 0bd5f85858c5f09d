/*
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads), not the real library: the
 * callbacks of an ad view, empty until a subclass overrides them.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdFailedToLoad(LoadAdError adError) {
    }

    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
