/*
 * Realm-persisted embed metadata whose getHtml wraps the stored embed markup in divs chosen by
 * embed type. The type "rich" gets the galveston-embed-video classes in two nested divs. The type
 * "video" gets the galveston-embed-rich classes in one div. Each class name can carry a suffix
 * built from the provider type with non-alphanumeric characters removed. A null type or any other
 * type is logged and yields null.
 */
package com.galmetor.sportsdaytalk.models;

import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.welvotec.library.logging.Log;

import io.realm.RealmObject;

public class ArticleBodyEmbedDetails extends RealmObject {

    private String type;
    private String html;
    private String providerType;

    private static final String RichEmbedType = "rich";
    private static final String VideoEmbedType = "video";

    public ArticleBodyEmbedDetails() {}

    public ArticleBodyEmbedDetails(String type, String html, String providerType) {
        this.type = type;
        this.html = html;
        this.providerType = providerType;
    }

    /**
     * A null type logs the provider type in its message and returns null.
     */
    public String getHtml() {
        if(type == null) {
            Log.w("Article embed type \"" + this.providerType + "\" not supported.");
            return null;
        }

        String formattedHTML = null;
        // Type names are matched ignoring case, so "Rich" and "RICH" take this branch too.
        if(this.type.equalsIgnoreCase(RichEmbedType)) {
            String providerSlug = getDivSafeProviderType();
            String wrapperClass = "galveston-embed galveston-embed-video";
            // The suffix comes from the provider type stripped of non-alphanumerics, so "You
            // Tube!" becomes "YouTube" and the class becomes "galveston-embed-video-YouTube".
            if(providerSlug != null) {
                wrapperClass += " galveston-embed-video-"+providerSlug;
            }
            String articleInternalWrapperClass = "galveston-embed-video-wrapper";
            if(providerSlug != null) {
                articleInternalWrapperClass += " galveston-embed-video-"+providerSlug+"-wrapper";
            }
            formattedHTML = "<div class=\""+wrapperClass+"\">" +
                    "<div class=\""+articleInternalWrapperClass+"\">" +
                    this.html +
                    "</div>" +
                    "</div>";
        } else if(this.type.equalsIgnoreCase(VideoEmbedType)) {
            String providerType = getDivSafeProviderType();
            String videoWrapperClass = "galveston-embed galveston-embed-rich";
            if(providerType != null) {
                videoWrapperClass += " galveston-embed-rich-"+providerType;
            }
            // Vine embeds: replace their fixed 600 width with the screen width in dp minus a margin.
            if(providerType.equalsIgnoreCase("vine")) {
                DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
                int width = (int) (metrics.widthPixels / metrics.density) - 32;
                this.html = this.html.replace("600", String.valueOf(width));
            }
            formattedHTML = "<div class=\""+videoWrapperClass+"\">" +
                    this.html +
                    "</div>";
        } else {
            Log.w("Article embed type \"" + this.type + "\" not supported.");
        }

        return formattedHTML;
    }

    /**
     * Removes every character that is not a letter or digit, so the value can be used inside a CSS
     * class name.
     */
    private String getDivSafeProviderType() {
        return this.providerType.replaceAll("[^\\p{Alnum}]", "");
    }
}
