/*
 * Base activity that, while in the foreground, listens for locally broadcast push messages and
 * shows each one as a dialog. onResume registers the receiver, sets the app-wide active flag,
 * refreshes the newsletter model after an earlier pause and hands the stored latest push URL to
 * handlePushMessageUrlString. onPause undoes the registration and active flag and rotates the
 * newsletter model. The base URL handler stores a non-null URL and finishes the activity, while
 * subclasses override it to open the content themselves.
 */
package com.galmetor.sportsdaytalk.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galmetor.sportsdaytalk.GalvestonApplication;
import com.galmetor.sportsdaytalk.R;
import com.galmetor.sportsdaytalk.feeds.NewsletterModelProvider;
import com.galmetor.sportsdaytalk.push.GalvestonPushMessage;
import com.galmetor.sportsdaytalk.push.PushMessagingService;
import com.galmetor.sportsdaytalk.push.PushStorageController;
import com.google.firebase.messaging.RemoteMessage;

public class GalvestonActivity extends AppCompatActivity {

    /**
     * Starts false so the first resume skips the refresh; every pause sets it, so each later
     * resume refreshes the newsletter model that onPause rotated.
     */
    private boolean shouldRefreshNewsletter = false;

    @Override
    protected void onResume() {
        super.onResume();

        registerToReceiveNewPushes();

        if (shouldRefreshNewsletter) {
            NewsletterModelProvider.getInstance().refresh(this);
        }

        GalvestonApplication.getInstance().setActive(true);

        // Runs on every resume, so a URL saved by the launch screen or by a dialog tap reaches the
        // handler when this screen returns to the foreground.
        handlePushMessageUrlString(PushStorageController.getInstance().getLatestPushMessageUrlString());
    }

    @Override
    protected void onPause() {
        super.onPause();

        unregisterForNewPushes();

        shouldRefreshNewsletter = true;
        NewsletterModelProvider.getInstance().rotateNewsletterModel();

        GalvestonApplication.getInstance().setActive(false);
    }

    void registerToReceiveNewPushes() {
        // The receiver is built once and reused, so each resume registers the same instance that
        // unregisterForNewPushes later removes.
        if (localBroadcastReceiver == null) {
            localBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    RemoteMessage remoteMessage = intent.getParcelableExtra(PushMessagingService.PushEventIntentMessageKey);
                    if (remoteMessage == null) {
                        return;
                    }

                    final GalvestonPushMessage galvestonPushMessage = new GalvestonPushMessage(remoteMessage);
                    // Messages the push wrapper marks as not for display are dropped without any
                    // dialog.
                    if (!galvestonPushMessage.shouldBeShownToUser()) {
                        return;
                    }

                    String messageTitle = galvestonPushMessage.getTitle();
                    // Falls back to the app name when the push has no title, so the dialog title
                    // is never empty.
                    if (TextUtils.isEmpty(messageTitle)) {
                        messageTitle = GalvestonApplication.getInstance().getString(R.string.app_name);
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(GalvestonActivity.this);
                    builder.setTitle(messageTitle);
                    if (remoteMessage != null) {
                        builder.setMessage(galvestonPushMessage.getBody());
                    }
                    builder.setNegativeButton(GalvestonApplication.getInstance().getString(R.string.galveston_push_dismiss), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Do-nothing
                        }
                    });

                    // The view-story button is added only when the push carries a URL; tapping it
                    // goes through the same handler that onResume uses.
                    if (galvestonPushMessage.getUrlString() != null) {
                        builder.setPositiveButton(GalvestonApplication.getInstance().getString(R.string.galveston_push_view_story), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                handlePushMessageUrlString(galvestonPushMessage.getUrlString());
                            }
                        });
                    }

                    builder.show();
                }
            };
        }

        // Only local broadcasts with the push-event action reach the receiver, and only between
        // onResume and onPause.
        LocalBroadcastManager.getInstance(this).registerReceiver(localBroadcastReceiver, new IntentFilter(PushMessagingService.FirebasePushEventIntentActionName));
    }

    void unregisterForNewPushes() {
        if (localBroadcastReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(localBroadcastReceiver);
        }
    }

    /**
     * Base behavior: a non-null URL is saved for the next screen and this activity closes; null
     * leaves storage and the activity untouched.
     */
    protected void handlePushMessageUrlString(String pushMessageUrlString) {
        if (pushMessageUrlString != null) {
            PushStorageController.getInstance().setLatestPushUrlString(pushMessageUrlString);
            finish();
        }
    }

    /**
     * Null until the first call to registerToReceiveNewPushes, then kept for the activity's
     * lifetime.
     */
    protected BroadcastReceiver localBroadcastReceiver;

}
