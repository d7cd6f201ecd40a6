// Stand-in for com.google.firebase.messaging.RemoteMessage (Firebase Cloud Messaging SDK): not the real
// library. Built from the extras of a delivered MESSAGING_EVENT intent: plain keys are the data,
// "gcm.notification.*" keys the notification, "google.*", "gcm.*", "from", "collapse_key" and
// "message_type" are delivery fields.
package com.google.firebase.messaging;

import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private static final String NOTIFICATION_PREFIX = "gcm.notification.";

    private final Bundle bundle;

    public RemoteMessage(@NonNull Bundle bundle) {
        this.bundle = bundle;
    }

    @NonNull
    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : bundle.keySet()) {
            if (!key.startsWith("google.") && !key.startsWith("gcm.") && !key.equals("from")
                    && !key.equals("collapse_key") && !key.equals("message_type")) {
                // A key whose value is not a String is kept here with a null value; the Firebase
                // SDK keeps only String values in the data map.
                data.put(key, bundle.getString(key));
            }
        }
        return Collections.unmodifiableMap(data);
    }

    @Nullable
    public Notification getNotification() {
        for (String key : bundle.keySet()) {
            if (key.startsWith(NOTIFICATION_PREFIX)) {
                return new Notification(bundle);
            }
        }
        return null;
    }

    public static class Notification {
        private final String title;
        private final String body;
        private final String image;

        Notification(Bundle bundle) {
            title = bundle.getString(NOTIFICATION_PREFIX + "title");
            body = bundle.getString(NOTIFICATION_PREFIX + "body");
            image = bundle.getString(NOTIFICATION_PREFIX + "image");
        }

        @Nullable
        public String getTitle() {
            return title;
        }

        @Nullable
        public String getBody() {
            return body;
        }

        @Nullable
        public Uri getImageUrl() {
            return image != null ? Uri.parse(image) : null;
        }
    }
}
