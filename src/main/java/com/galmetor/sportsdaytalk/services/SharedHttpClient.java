/*
 * Holds one OkHttpClient that the app's services share for their requests.
 */
package com.galmetor.sportsdaytalk.services;

import okhttp3.OkHttpClient;

public class SharedHttpClient {

    public static final OkHttpClient OK_HTTP_CLIENT = new OkHttpClient();

}
