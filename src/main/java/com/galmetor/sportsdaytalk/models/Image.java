/*
 * Realm-stored picture whose URL is its primary key, carrying a credit and a caption. Equality
 * compares all three fields null-safely, while the hash uses only the URL.
 */
package com.galmetor.sportsdaytalk.models;

import android.text.TextUtils;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class Image extends RealmObject {
    @PrimaryKey
    private String imageUrl;
    private String credit;
    private String caption;

    public Image() {
    }

    public Image(String imageUrl, String caption, String credit) {
        this.imageUrl = imageUrl;
        this.caption = caption;
        this.credit = credit;
    }

    public String getCredit() {
        return credit;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getCaption() {
        return caption;
    }

    @Override
    public boolean equals(Object otherObj) {
        if (otherObj instanceof Image){
            Image otherImg = (Image) otherObj;
            // TextUtils.equals treats two nulls as equal, so images with missing credits or
            // captions can still match.
            return (TextUtils.equals(this.imageUrl, otherImg.getImageUrl()) && TextUtils.equals(this.credit, otherImg.getCredit()) && TextUtils.equals(this.caption, otherImg.getCaption()));
        }
        else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Consistent with equals, because equal images always share the same URL.
        return imageUrl.hashCode();
    }
}
