/*
 * Shows a full-screen-player ad in a carousel page, with a placeholder image under it that shows
 * or hides as the ad reports success or failure. onCreateView gets a new ad from DFPAdServer for
 * each view and adds its ad view centered with a 4dp top margin. onStart sets this fragment as the
 * ad listener and onStop removes it, so load callbacks arrive only while the fragment is started.
 * onResume requests the ad once per view, and onDestroyView releases it.
 */
package com.galmetor.sportsdaytalk.fragments.player;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.galmetor.sportsdaytalk.GalvestonApplication;
import com.galmetor.sportsdaytalk.R;
import com.galmetor.sportsdaytalk.Util;
import com.galmetor.sportsdaytalk.ads.DFPAd;
import com.galmetor.sportsdaytalk.ads.DFPAdServer;
import com.galmetor.sportsdaytalk.config.AppConfig;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.welvotec.library.logging.Log;
import com.welvotec.library.utils.Utils;

/**
 * Carousel page that shows an ad, or a placeholder image when the ad fails to load.
 */

public class CarouselAdImageFragment extends Fragment implements DFPAd.DFPAdListener {
    /**
     * Made visible when the ad fails, and made invisible (still taking its space) when it loads.
     */
    private ImageView adPlaceholderImageView;
    private DFPAd ad;
    /**
     * Set on the first resume after the view, and its ad, are created, so later resumes of the same
     * view do not request the ad again.
     */
    private Boolean isAdRequested = false;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        FrameLayout layout = (FrameLayout) inflater.inflate(R.layout.fragment_carousel_ad_image, container, false);
        adPlaceholderImageView = layout.findViewById(R.id.carousel_no_ad_image_view);

        // Each new view gets its own ad, and clearing the flag lets the next resume load it.
        ad = DFPAdServer.getAdForFullscreenRadioPlayer();
        isAdRequested = false;
        AdManagerAdView adview = ad.getAdView();

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        // The 4dp margin is converted to pixels with the application context, so the conversion
        // does not depend on the fragment's own context.
        layoutParams.setMargins(0, Utils.pixelsFromDp(4, GalvestonApplication.getInstance().getApplicationContext()), 0, 0);

        adview.setLayoutParams(layoutParams);
        layout.addView(adview);

        layout.requestLayout();

        return layout;
    }

    @Override
    public void onStart() {
        super.onStart();
        ad.setDFPAdListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only request the ad once per view.
        if (!isAdRequested) {
            isAdRequested = true;
            // The load starts after onStart has set the listener, so the load result reaches
            // adDidLoad or adDidFailToLoad.
            ad.loadAd();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        ad.removeDFPAdListener();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d("cleaning up carousel ad");
        // Matches onCreateView: the ad made for this view is cleaned up together with the view.
        ad.cleanup();
    }

    @Override
    public void adDidFailToLoad() {
        adPlaceholderImageView.setVisibility(View.VISIBLE);
    }

    @Override
    public void adDidLoad() {
        adPlaceholderImageView.setVisibility(View.INVISIBLE);

        if (AppConfig.INSTANCE.showDebugAdInfo()) {
            Util.showAdDebugMessageAlert(getActivity(), ad);
        }
    }

    @Override
    public void adDidClose() {}
}
