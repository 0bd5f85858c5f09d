/*
 * Checks NewsletterSignupService's handling of the signup API's answer. A local server answers
 * each signup POST with the next entry from a queue, and a local broadcast receiver records the
 * status the service reports. Each signUp call enqueues the work, waits for the status and reads
 * the stored subscription flag. The first request's path and JSON body are also checked. A final
 * call runs after the server is closed.
 */
package com.galmetor.sportsdaytalk.services;

import static org.junit.Assert.assertEquals;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galmetor.sportsdaytalk.testing.AppRunner;
import com.galmetor.sportsdaytalk.testing.InTestServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NewsletterSignupServiceTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Written by the broadcast receiver and reset by each signUp, so a status from an earlier call
     * is not read again.
     */
    private String status;

    /** Signs up for the Stars newsletter; returns the broadcast status and the stored subscription. */
    private String signUp() throws InterruptedException {
        status = null;
        Intent intent = new Intent();
        intent.putExtra(NewsletterSignupService.EMAIL_EXTRA_PARAM, "fan@example.com");
        intent.putExtra(NewsletterSignupService.NEWSLETTER_TYPE_EXTRA_PARAM, NewsletterSignupService.NewsletterType.STARS);
        NewsletterSignupService.enqueueWork(context, intent);
        AppRunner.runUntil(() -> status != null, 10000);
        boolean subscribed = context.getSharedPreferences("NewsletterPrefs", Context.MODE_PRIVATE)
                .getBoolean("SubscribedToNewsletterStars", false);
        return status.replace("com.galmetor.sportsdaytalk.api.", "") + " " + subscribed;
    }

    @Test
    public void onlyTheQuotedAcceptedAnswerSubscribesAndTheStarsCodeIsPosted() throws Exception {
        // Only broadcasts carrying an extra keyed by the service's class name set the status.
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                if (intent.hasExtra(NewsletterSignupService.class.getName())) {
                    status = intent.getStringExtra(NewsletterSignupService.class.getName());
                }
            }
        }, new IntentFilter("com.galmetor.sportsdaytalk.api.BROADCAST"));
        // One answer is popped per signup POST, in call order. A quoted "ACCEPTED" in either case
        // completes; "REJECTED" fails and leaves the flag false; a bare, unquoted ACCEPTED also
        // fails.
        Deque<String> answers = new ArrayDeque<>(List.of("\"ACCEPTED\"", "\"accepted\"", "\"REJECTED\"", "\"ACCEPTED\"", "ACCEPTED"));

        // Other requests get an empty reply, so only signup POSTs use up answers. The five signUp
        // calls below match the five answers.
        try (InTestServer server = new InTestServer(request -> request.startsWith("POST /newsletter/signup ") ? answers.pop() : "")) {
            assertEquals("COMPLETED true", signUp());
            // The server records each request as its method and path followed by a space and the
            // JSON body.
            String request = server.requests.stream().filter(r -> r.startsWith("POST")).findFirst().get();
            assertEquals("POST /newsletter/signup", request.substring(0, request.indexOf(" {")));
            JSONObject body = new JSONObject(request.substring(request.indexOf(" {") + 1));
            assertEquals("fan@example.com", body.getString("email"));
            assertEquals("NL-STARS", body.getString("newsLetterCode"));
            // The subscribed field is sent as the string "true", not a JSON boolean.
            assertEquals("true", body.get("subscribed"));

            assertEquals("COMPLETED true", signUp());
            assertEquals("FAILED false", signUp());
            assertEquals("COMPLETED true", signUp());
            assertEquals("FAILED false", signUp());
        }
        // No server at all.
        assertEquals("FAILED false", signUp());
    }
}
