/*
 * Holds the URL of the latest push message in an eagerly created singleton; reading it clears it,
 * so each URL is handed out once.
 */
package com.galmetor.sportsdaytalk.push;

public class PushStorageController {

    private static final PushStorageController instance = new PushStorageController();

    public static PushStorageController getInstance() {
        return instance;
    }

    private String pushMessageUrlString = null;

    public String getLatestPushMessageUrlString() {
        // Read and clear: a second call returns null until setLatestPushUrlString stores a new
        // value.
        String urlString = pushMessageUrlString;
        pushMessageUrlString = null;

        return urlString;
    }

    public void setLatestPushUrlString(String urlString) {
        pushMessageUrlString = urlString;
    }
}
