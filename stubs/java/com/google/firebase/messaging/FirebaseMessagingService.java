/*
 * Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging), not the real library:
 * a plain Service whose callbacks do nothing until a subclass overrides them. Nothing delivers
 * pushes here; a run calls onMessageReceived with a RemoteMessage built from a push's Bundle.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
