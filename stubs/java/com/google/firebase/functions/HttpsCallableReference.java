// Stand-in for com.google.firebase.functions.HttpsCallableReference (Cloud Functions for Firebase SDK): not
// the real library. The one function the app calls, "sendNotification" {title, text, imageUrl, postID,
// topic}, sends those fields as a data message to the topic through the FirebaseMessaging stand-in. Any other
// name fails with NOT_FOUND. The task completes on the main looper.
package com.google.firebase.functions;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.HashMap;
import java.util.Map;

public class HttpsCallableReference {
    private final String name;

    HttpsCallableReference(String name) {
        this.name = name;
    }

    @NonNull
    public Task<HttpsCallableResult> call(@Nullable Object data) {
        TaskCompletionSource<HttpsCallableResult> source = new TaskCompletionSource<>();
        Handler main = new Handler(Looper.getMainLooper());
        try {
            run(data);
            main.post(() -> source.setResult(new HttpsCallableResult()));
        } catch (Exception e) {
            // The function runs on the caller's thread before call returns, and a failure arrives
            // as a plain Exception with its code only in the message, while the real SDK fails
            // with a FirebaseFunctionsException carrying a Code.
            main.post(() -> source.setException(e));
        }
        return source.getTask();
    }

    private void run(Object data) throws Exception {
        if (!name.equals("sendNotification")) {
            throw new Exception("NOT_FOUND: no callable function named " + name);
        }
        if (!(data instanceof Map) || !(((Map<?, ?>) data).get("topic") instanceof String)) {
            throw new Exception("INVALID_ARGUMENT: sendNotification needs a topic");
        }
        Map<String, String> message = new HashMap<>();
        for (String key : new String[]{"title", "text", "imageUrl", "postID", "topic"}) {
            Object value = ((Map<?, ?>) data).get(key);
            if (value != null) {
                message.put(key, value.toString());
            }
        }
        FirebaseMessaging.sendToTopic(message.get("topic"), message);
    }
}
