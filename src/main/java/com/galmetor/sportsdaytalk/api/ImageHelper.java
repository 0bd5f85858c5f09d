/*
 * Turns an image URL string into an Android Uri by parsing and rebuilding it; a null or empty
 * string gives null.
 */
package com.galmetor.sportsdaytalk.api;

import android.net.Uri;

public class ImageHelper {

    public static Uri imageUriForImageUrl(String imageUrl, int maxWidth) {
        return imageUriForImageUrl(imageUrl, maxWidth, -1);
    }

    public static Uri imageUriForImageUrl(String imageUrl, int maxWidth, int maxFileSize) {
        if ( imageUrl == null || imageUrl.length() == 0 ) {
            return null;
        }

        Uri sourceUri = Uri.parse(imageUrl);

        Uri.Builder urlBuilder = sourceUri.buildUpon();

        return urlBuilder.build();
    }


}
