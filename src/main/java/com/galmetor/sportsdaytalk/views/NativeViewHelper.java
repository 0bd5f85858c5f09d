package com.galmetor.sportsdaytalk.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;

import com.galmetor.sportsdaytalk.GalvestonApplication;
import com.galmetor.sportsdaytalk.R;
import com.galmetor.sportsdaytalk.ads.DFPAd;
import com.galmetor.sportsdaytalk.ads.DFPAdServer;
import com.galmetor.sportsdaytalk.models.Article;
import com.galmetor.sportsdaytalk.models.Image;
import com.welvotec.library.hybridwebview.HybridWebView;
import com.welvotec.library.hybridwebview.NativeView;

import io.realm.RealmList;

/**
 * Builds the native views that the story page shows over its placeholders: the header, inline
 * photos and ads. Each view keeps the full width of its placeholder and reports its own height
 * back to the page.
 */
@SuppressWarnings("deprecation")
public class NativeViewHelper {

    /**
     * The ad's own sizes, chosen by DFPAdServer for the position, decide the cell's height: the
     * matching placeholder until the ad loads, then the ad.
     */
    public static NativeView adView(DFPAd ad, DFPAdServer.ArticleViewAdPosition position) {
        Context context = GalvestonApplication.getInstance().getApplicationContext();
        DFPAdCellView adCellView = (DFPAdCellView) LayoutInflater.from(context)
                .inflate(R.layout.cell_dfp_ad_layout, null, false);
        setWebViewLayoutParams(adCellView);
        adCellView.setDFPAd(ad);

        return new NativeView(adCellView, NativeView.NativeViewLayoutOptions.UseNativeViewHeight);
    }

    public static NativeView articleHeaderNativeView(Article article, HybridWebView webView) {
        ArticleHeaderView headerView = (ArticleHeaderView) LayoutInflater.from(webView.getContext())
                .inflate(R.layout.cell_article_header, null, false);
        setWebViewLayoutParams(headerView);
        // The story page shows the plain overlay and no feed cell separator.
        headerView.setShouldUseBlurView(false);
        headerView.adjustLayoutForArticleView();
        headerView.configureIfNeeded(article);

        return new NativeView(headerView, NativeView.NativeViewLayoutOptions.UseNativeViewHeight);
    }

    /**
     * Inflated with the web view's context, so a tap on the photo can reach the hosting
     * MainActivity to open the gallery.
     */
    public static NativeView articleInlinePhotoView(Article article, RealmList<Image> images, HybridWebView webView) {
        InlinePhotoView inlinePhotoView = (InlinePhotoView) LayoutInflater.from(webView.getContext())
                .inflate(R.layout.view_inline_photo, null, false);
        setWebViewLayoutParams(inlinePhotoView);
        inlinePhotoView.configureWithImages(images, article);

        return new NativeView(inlinePhotoView, NativeView.NativeViewLayoutOptions.UseNativeViewHeight);
    }

    /**
     * HybridWebView positions its children with AbsoluteLayout params. The width follows the
     * placeholder once the page reports it; the height is the view's own.
     */
    private static void setWebViewLayoutParams(View view) {
        view.setLayoutParams(new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0));
    }
}
