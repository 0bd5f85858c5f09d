/*
 * Wraps a Firebase remote message as title, body and a link URL taken from its data payload.
 * isValidPushMessage is the check to run before the constructor, which reads the notification part
 * without a null check; the URL is looked up under three spellings of its key.
 */
package com.galmetor.sportsdaytalk.push;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class GalvestonPushMessage {

    private String body;
    private String title;
    private String urlString;

    public static boolean isValidPushMessage(RemoteMessage remoteMessage) {
        // Data-only messages have no notification part and are rejected.
        if (remoteMessage.getNotification() == null) {
            return false;
        }

        String body = remoteMessage.getNotification().getBody();
        String title = remoteMessage.getNotification().getTitle();
        String urlString = getUrlStringFromData(remoteMessage.getData());

        // URLUtil.isValidUrl is false for null, so a message with none of the url keys is
        // rejected.
        if (!URLUtil.isValidUrl(urlString)) {
            return false;
        }

        // Needs the URL plus a title or body; a title with an empty body passes here, but
        // shouldBeShownToUser then returns false.
        return !TextUtils.isEmpty(body) || !TextUtils.isEmpty(title);
    }

    public GalvestonPushMessage(RemoteMessage remoteMessage) {
        this.body = remoteMessage.getNotification().getBody();
        this.title = remoteMessage.getNotification().getTitle();
        this.urlString = getUrlStringFromData(remoteMessage.getData());
    }

    public String getUrlString() {
        return this.urlString;
    }

    public String getTitle() {
        return this.title;
    }

    public String getBody() {
        return this.body;
    }

    public boolean shouldBeShownToUser() {
        return !TextUtils.isEmpty(this.body);
    }

    private static String getUrlStringFromData(Map<String, String> data) {
        // Copies the map into a Bundle so one key lookup serves both remote messages and Bundles.
        Bundle bundle = new Bundle();
        for ( Map.Entry<String, String> entry : data.entrySet() ) {
            bundle.putString(entry.getKey(), entry.getValue());
        }

        return getUrlStringFromBundle(bundle);
    }

    public static String getUrlStringFromBundle(Bundle data) {
        if (data == null) {
            return null;
        }

        // Tried in this order and the first non-null value wins; with both "Url" and "URL" present
        // the "Url" value is used, and an empty string also ends the search.
        String[] urlKeys = new String[] {
                "url",
                "Url",
                "URL"
        };

        String urlString = null;
        for (int i = 0; i < urlKeys.length; i++) {
            urlString = data.getString(urlKeys[i]);
            if (urlString != null) {
                break;
            }
        }

        return urlString;
    }
}
