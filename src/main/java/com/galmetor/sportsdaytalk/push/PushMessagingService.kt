/*
 * Receives Firebase Cloud Messaging callbacks for the app. New registration tokens are only
 * logged. Each incoming message that passes GalvestonPushMessage.isValidPushMessage is rebroadcast
 * inside the process through LocalBroadcastManager, under the action
 * FirebasePushEventIntentActionName, with the RemoteMessage stored as a parcelable extra under
 * PushEventIntentMessageKey. The companion's createNotificationChannel is independent of message
 * handling and must run before any notification is posted to the breaking-news channel ID.
 */
package com.galmetor.sportsdaytalk.push

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.galmetor.sportsdaytalk.GalvestonApplication
import com.galmetor.sportsdaytalk.R
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.welvotec.library.logging.Log

class PushMessagingService : FirebaseMessagingService()
{
    companion object
    {
        // Receivers must register for this action on the same LocalBroadcastManager instance,
        // because local broadcasts never leave the process.
        const val FirebasePushEventIntentActionName = "FirebasePushEventIntentActionName"
        const val PushEventIntentMessageKey = "PushEventIntentMessageKey"

        fun createNotificationChannel(context: Context)
        {
            // The as? cast yields null instead of throwing when the service isn't a
            // NotificationManager, and then no channel is created.
            val notificationManager = context.getSystemService(NOTIFICATION_SERVICE) as? NotificationManager

            if (notificationManager != null)
            {
                //Create Notification Channel
                //NOTE:  Oreo notifications filtered out unless channel created
                val channelID = context.getString(R.string.galveston_breaking_news_push_channel_id)
                val name = context.getString(R.string.galveston_breaking_news_push_channel_name)
                // High importance lets notifications on this channel make sound and appear as
                // heads-up notifications.
                val importance = NotificationManager.IMPORTANCE_HIGH
                val notificationChannel = NotificationChannel(channelID, name, importance)
                notificationChannel.description = context.getString(R.string.galveston_breaking_news_push_channel_description)

                // Register the NotificationChannel with the system.
                notificationManager.createNotificationChannel(notificationChannel)
            }
        }
    }

    override fun onNewToken(token: String)
    {
        super.onNewToken(token)

        Log.i("Firebase Messaging Token: $token")
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage)
    {
        super.onMessageReceived(remoteMessage)

        // Messages that fail this check are dropped without a broadcast or a log entry.
        if (GalvestonPushMessage.isValidPushMessage(remoteMessage))
        {
            val intent = Intent(FirebasePushEventIntentActionName)
            intent.putExtra(PushEventIntentMessageKey, remoteMessage)

            LocalBroadcastManager.getInstance(GalvestonApplication.getInstance()).sendBroadcast(intent)
        }
    }
}
