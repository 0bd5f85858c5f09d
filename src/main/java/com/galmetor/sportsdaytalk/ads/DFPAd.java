/*
 * Wraps one Google Ad Manager banner view for a single ad unit. The constructor creates the view
 * with the unit id and sizes and registers this object as the view's AdListener. loadAd builds a
 * request carrying the custom targeting pairs and starts loading. The SDK callbacks then update
 * isLoading and isLoaded and pass the outcome on to an optional DFPAdListener and, when AppConfig
 * allows it, an optional debug listener. Once an ad has loaded, calling loadAd again throws.
 * cleanup drops both listeners and destroys the view.
 */
package com.galmetor.sportsdaytalk.ads;

import com.galmetor.sportsdaytalk.GalvestonApplication;
import com.galmetor.sportsdaytalk.config.AppConfig;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.welvotec.library.logging.Log;

import java.util.HashMap;

public class DFPAd extends AdListener {

    public interface DFPAdDebugListener {
        void showAdDebugInfo(DFPAd ad);
    }

    public interface DFPAdListener {
        void adDidLoad();
        void adDidFailToLoad();
        void adDidClose();
    }

    private String adUnitId;
    private AdSize[] adSizes;
    private HashMap<String, String> customTargetings;
    /**
     * Created on the application context rather than an activity. Callers place it in their layout
     * through getAdView.
     */
    private AdManagerAdView publisherAdView;
    private boolean isLoading;
    private boolean isLoaded;
    private DFPAdDebugListener dfpAdDebugListener;
    private DFPAdListener dfpAdListener;

    public DFPAd(String adUnitId, HashMap<String, String> customTargetings, AdSize... adSizes) {
        this.adUnitId = adUnitId;
        this.customTargetings = customTargetings;
        this.adSizes = adSizes;
        this.publisherAdView = new AdManagerAdView(GalvestonApplication.getInstance().getApplicationContext());
        this.publisherAdView.setAdUnitId(adUnitId);

        // With no sizes passed to the varargs, no sizes are set on the view here.
        if (adSizes.length > 0) {
            this.publisherAdView.setAdSizes(adSizes);
        }

        this.publisherAdView.setAdListener(this);
    }

    public void setDfpAdDebugListener(DFPAdDebugListener listener) {
        this.dfpAdDebugListener = listener;
    }

    public void removeDFPAdDebugListener() {
        this.dfpAdDebugListener = null;
    }

    public String getAdUnitId() {
        return this.adUnitId;
    }

    public AdSize[] getAdSizes() {
        return this.adSizes;
    }

    public HashMap<String, String> getCustomTargetings() {
        return this.customTargetings;
    }

    public void setDFPAdListener(DFPAdListener listener) {
        this.dfpAdListener = listener;
    }

    public void removeDFPAdListener() {
        this.dfpAdListener = null;
    }

    public void loadAd() {
        this.publisherAdView.loadAd(this.loadAdRequest().build());
    }

    public void loadAd(String contentUrl) {
        this.publisherAdView.loadAd(loadAdRequest().setContentUrl(contentUrl).build());
    }

    /**
     * Shared by both loadAd overloads. isLoading is set before the request is sent. A failed load
     * clears isLoading but leaves isLoaded false, so loadAd may be called again. A successful load
     * makes every later call throw.
     */
    private AdManagerAdRequest.Builder loadAdRequest() {
        if (this.isLoaded) {
            throw new RuntimeException("Ad already loaded.");
        }

        this.isLoading = true;
        AdManagerAdRequest.Builder builder = new AdManagerAdRequest.Builder();

        if (this.customTargetings != null) {
            // Each entry becomes one key-value targeting pair on the request. A null map adds no
            // pairs.
            for (String key : this.customTargetings.keySet()) {
                builder.addCustomTargeting(key, customTargetings.get(key));
            }
        }

        return builder;
    }

    public boolean isLoaded() {
        return isLoaded;
    }

    public boolean isLoading() {
        return isLoading;
    }

    public AdManagerAdView getAdView() {
        return this.publisherAdView;
    }

    public void cleanup() {
        removeDFPAdListener();
        removeDFPAdDebugListener();
        destroyAd();
    }

    /**
     * Pauses and then destroys the view but leaves isLoaded and isLoading unchanged, and keeps the
     * reference.
     */
    public void destroyAd() {
        if (this.publisherAdView != null) {
            Log.d("DFPAd", String.format("Destroying ad: %s", adUnitId));
            this.publisherAdView.pause();
            this.publisherAdView.destroy();
        }
    }

    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {
        this.isLoading = false;

        if (this.dfpAdListener != null) {
            this.dfpAdListener.adDidFailToLoad();
        }

        // The debug listener is notified on failure as well as on success, so it can show the unit
        // id, sizes and targeting in both cases.
        if (this.dfpAdDebugListener != null && AppConfig.INSTANCE.showDebugAdInfo()) {
            this.dfpAdDebugListener.showAdDebugInfo(this);
        }

        super.onAdFailedToLoad(loadAdError);
    }

    @Override
    public void onAdLoaded() {
        this.isLoaded = true;
        this.isLoading = false;

        if (this.dfpAdListener != null) {
            this.dfpAdListener.adDidLoad();
        }

        if (this.dfpAdDebugListener != null && AppConfig.INSTANCE.showDebugAdInfo()) {
            this.dfpAdDebugListener.showAdDebugInfo(this);
        }
    }

    /**
     * Only the regular listener hears about closing. The debug listener is not told.
     */
    @Override
    public void onAdClosed() {
        if (this.dfpAdListener != null) {
            this.dfpAdListener.adDidClose();
        }
    }
}
