// Stand-in for com.google.firebase.messaging.FirebaseMessaging (Firebase Cloud Messaging SDK): not the real
// library. It records the topics the app subscribes to; a message sent to one of them (by the Functions
// stand-in) is delivered as Android delivers it: startService with a com.google.firebase.MESSAGING_EVENT
// intent for the app's own FirebaseMessagingService, the message data as extras.
package com.google.firebase.messaging;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class FirebaseMessaging {
    static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";

    private static FirebaseMessaging instance;
    private static final Set<String> topics = new HashSet<>();
    private static long messageCount;

    private FirebaseMessaging() {
    }

    @NonNull
    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    @NonNull
    public Task<Void> subscribeToTopic(@NonNull String topic) {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        synchronized (topics) {
            // Any topic name is accepted and the task completes without a server round trip, while
            // the real SDK throws IllegalArgumentException for a name outside its allowed topic
            // format.
            topics.add(topic);
        }
        new Handler(Looper.getMainLooper()).post(() -> source.setResult(null));
        return source.getTask();
    }

    /** Drops the subscriptions (for tests). */
    public static void resetToSeed() {
        synchronized (topics) {
            topics.clear();
        }
    }

    /**
     * Sends a data message to a topic (used by the Functions stand-in). It reaches the app only when the
     * app has subscribed to the topic.
     */
    public static void sendToTopic(@NonNull String topic, @NonNull Map<String, String> data) {
        synchronized (topics) {
            if (!topics.contains(topic)) {
                return;
            }
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            Context context = application();
            Intent intent = new Intent(ACTION_MESSAGING_EVENT);
            intent.setPackage(context.getPackageName());
            ResolveInfo service = context.getPackageManager().resolveService(intent, 0);
            if (service == null || service.serviceInfo == null) {
                return;
            }
            intent.setClassName(service.serviceInfo.packageName, service.serviceInfo.name);
            for (Map.Entry<String, String> entry : data.entrySet()) {
                intent.putExtra(entry.getKey(), entry.getValue());
            }
            intent.putExtra("from", "/topics/" + topic);
            intent.putExtra("google.message_id", "0:" + System.currentTimeMillis() + "-" + (++messageCount));
            intent.putExtra("google.sent_time", System.currentTimeMillis());
            context.startService(intent);
        });
    }

    private static Context application() {
        try {
            return (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("messaging stand-in: no application", e);
        }
    }
}
