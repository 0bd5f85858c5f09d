/*
 * Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging), not the real library:
 * a pushed message read from the extras Bundle of a delivered push, as the real class does.
 * The data are the String extras whose keys are not reserved ("google.*", "gcm.*", "from",
 * "message_type", "collapse_key"). A notification is present when "gcm.n.e" is "1"; its title
 * and body are "gcm.n.title" and "gcm.n.body" (or the older "gcm.notification.*" keys).
 */
package com.google.firebase.messaging;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage implements Parcelable {
    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof String && !key.startsWith("google.") && !key.startsWith("gcm.")
                    && !key.equals("from") && !key.equals("message_type") && !key.equals("collapse_key")) {
                data.put(key, (String) value);
            }
        }
        return data;
    }

    public Notification getNotification() {
        return "1".equals(param("gcm.n.e")) ? new Notification(param("gcm.n.title"), param("gcm.n.body")) : null;
    }

    private String param(String key) {
        return bundle.containsKey(key) ? bundle.getString(key) : bundle.getString(key.replace("gcm.n.", "gcm.notification."));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeBundle(bundle);
    }

    public static final Creator<RemoteMessage> CREATOR = new Creator<RemoteMessage>() {
        @Override
        public RemoteMessage createFromParcel(Parcel source) {
            return new RemoteMessage(source.readBundle(RemoteMessage.class.getClassLoader()));
        }

        @Override
        public RemoteMessage[] newArray(int size) {
            return new RemoteMessage[size];
        }
    };

    public static class Notification {
        private final String title;
        private final String body;

        private Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
