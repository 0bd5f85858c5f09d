/*
 * Hosts one Google Ad Manager ad inside a feed cell and shows a placeholder image until the ad
 * loads. setDFPAd swaps the cell's ad, moves the listener from the old ad to the new one, and
 * starts a load if none is running. The load callbacks then either attach the ad view or fall back
 * to the placeholder. When a loaded ad is shown, the cell's height becomes the ad's height plus
 * padding. If another cell held the ad view, it is moved into this one.
 */
package com.galmetor.sportsdaytalk.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.galmetor.sportsdaytalk.GalvestonApplication;
import com.galmetor.sportsdaytalk.R;
import com.galmetor.sportsdaytalk.ads.DFPAd;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.welvotec.library.logging.Log;
import com.welvotec.library.utils.Utils;

public class DFPAdCellView extends FrameLayout implements DFPAd.DFPAdListener {

  /**
   * Both values are in dp and are converted to pixels where they are used.
   */
  private static final int AD_TOP_MARGIN = 10;
  private static final int VIEW_HEIGHT_PADDING = 30;

  private DFPAd ad;
  private ImageView bannerAdPlaceholderImageView;
  private ImageView largeAdPlaceholderImageView;

  public DFPAdCellView(Context context) {
    super(context);
  }

  public DFPAdCellView(Context context, AttributeSet attrs) {
    super(context, attrs, 0);
  }

  public DFPAdCellView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();

    this.bannerAdPlaceholderImageView = this.findViewById(R.id.dfp_ad_banner_placeholder);
    this.largeAdPlaceholderImageView = this.findViewById(R.id.dfp_ad_big_placeholder);

  }

  /**
   * dfpAd must be non-null. When the cell is rebound to a different, unloaded ad, the new ad's
   * requested size follows the old ad's. One configured size gives BANNER. Otherwise, if the old
   * ad's current size is 50dp tall the result is BANNER, and any other height gives
   * MEDIUM_RECTANGLE.
   */
  public void setDFPAd(DFPAd dfpAd) {
    DFPAd prevAd = this.ad;

    if (dfpAd != ad) {
      this.ad = dfpAd;

      if (prevAd != null) {
        prevAd.removeDFPAdListener();
      }

      if (prevAd != null && !dfpAd.isLoaded()) {
        if (prevAd.getAdView().getAdSizes().length == 1) {
          this.ad.getAdView().setAdSizes(AdSize.BANNER);
        } else {
          if (prevAd.getAdView().getAdSize().getHeight() == 50){
            this.ad.getAdView().setAdSizes(AdSize.BANNER);
          } else {
            this.ad.getAdView().setAdSizes(AdSize.MEDIUM_RECTANGLE);
          }
        }
      }
    }

    // The listener is set again even when the ad is unchanged, so every bind leaves this cell as
    // the listener.
    this.ad.setDFPAdListener(this);

    if (dfpAd.isLoaded()) {
      this.configureAdLayout();
    } else {
      removeAnyAdViews();
      showPlaceholder();

      // Skips a second request while one is running; the listener set above receives the result.
      if (!dfpAd.isLoading()) {
        this.ad.loadAd();

        Log.i("ads: LOADING AD...");
      }
    }
  }

  private void configureAdLayout() {
    AdManagerAdView adView = ad.getAdView();
    AdSize adSize = adView.getAdSize();

    ViewGroup.LayoutParams params = this.getLayoutParams();
    // Example: a 250dp medium rectangle makes the cell 280dp tall, converted to pixels.
    params.height = Utils.pixelsFromDp(adSize.getHeight() + VIEW_HEIGHT_PADDING, GalvestonApplication.getInstance().getApplicationContext());
    this.setLayoutParams(params);

    LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
    layoutParams.setMargins(0, Utils.pixelsFromDp(AD_TOP_MARGIN, GalvestonApplication.getInstance().getApplicationContext()), 0, 0);
    adView.setLayoutParams(layoutParams);

    removeAnyAdViews();

    // A view can have only one parent, so the ad view is detached from the cell that held it
    // before it is added here. The cast assumes that parent is another DFPAdCellView.
    if (adView.getParent() != this) {
      if (adView.getParent() != null) {
        ((DFPAdCellView) adView.getParent()).removeView(adView);
      }
      this.addView(adView);
    }

    this.requestLayout();
  }

  /**
   * Removes the first AdManagerAdView child that is not the current ad's view, then stops, so each
   * call removes at most one.
   */
  private void removeAnyAdViews() {
    for (int i = 0; i < this.getChildCount(); i++) {
      View child = this.getChildAt(i);
      if (child instanceof AdManagerAdView) {
        if (child != ad.getAdView()) {
          this.removeView(child);
          break;
        }
      }
    }
  }

  private void showPlaceholder() {

    AdSize adSize = this.ad.getAdView().getAdSize();

    // A height of 50dp selects the banner placeholder; an unknown size or any other height shows
    // the large placeholder.
    bannerAdPlaceholderImageView.setVisibility(adSize != null && adSize.getHeight() == 50 ? VISIBLE : GONE);
    largeAdPlaceholderImageView.setVisibility(adSize != null && adSize.getHeight() == 50 ? GONE : VISIBLE);
  }


  @Override
  public void adDidLoad() {
    bannerAdPlaceholderImageView.setVisibility(GONE);
    largeAdPlaceholderImageView.setVisibility(GONE);
    this.configureAdLayout();
  }

  @Override
  public void adDidFailToLoad() {
    this.showPlaceholder();
    // Detaches the failed ad's view and leaves the placeholder showing.
    this.removeView(this.ad.getAdView());
  }

  @Override
  public void adDidClose() { }

}
