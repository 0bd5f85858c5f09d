/*
 * Loads the two custom typefaces from the app's assets once, when the enum singleton is first
 * used, and hands out the same shared Typeface objects after that. GalvestonApplication must
 * already have an instance at that point, and a missing font file fails on that first use.
 */
package com.galmetor.sportsdaytalk.config;

import android.content.res.AssetManager;
import android.graphics.Typeface;

import com.galmetor.sportsdaytalk.GalvestonApplication;

public enum Fonts {
    INSTANCE;

    private final Typeface tungstenSemiBold;
    private final Typeface vitesseBook;

    Fonts() {
        final AssetManager assets = GalvestonApplication.getInstance().getApplicationContext().getAssets();
        // Paths are relative to the assets root, in the same fonts/ folder that
        // ArticleViewWebClient serves to web pages.
        tungstenSemiBold = Typeface.createFromAsset(assets, "fonts/Tungsten-Semibold.otf");
        vitesseBook = Typeface.createFromAsset(assets, "fonts/Vitesse-Book.otf");
    }

    public Typeface getTungstenSemiBold() {
        return tungstenSemiBold;
    }

    public Typeface getVitesseBook() {
        return vitesseBook;
    }
}
