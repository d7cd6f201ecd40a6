/*
 * Sends a push-notification request by packing title, text, image URL, post ID and topic into a
 * map and calling the Firebase callable function "sendNotification" with it. Both methods build
 * the same five keys. sendNotification uses a fixed postID and prints the failure's stack trace,
 * while sendBlogPostNotification takes postID from the caller and shows only the toast. The call
 * is asynchronous, so the stored Context is used later, when the result arrives.
 */
package com.renralia.hrmwbkslite;

import android.content.Context;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.functions.FirebaseFunctions;
import com.google.firebase.functions.HttpsCallableResult;

import java.util.HashMap;
import java.util.Map;

public class SendNotification {
    /**
     * Kept only to show the result toasts, so it must still be usable when the callable finishes.
     */
    Context context;

    public SendNotification(Context context) {
        this.context = context;
    }

    public void sendNotification(String title, String text, String imageUrl, String topic){
        FirebaseFunctions functions = FirebaseFunctions.getInstance();
        Map<String, Object> notificationData = new HashMap<>();
        notificationData.put("title", title);
        notificationData.put("text", text);
        notificationData.put("imageUrl", imageUrl);
        // A fixed value here, unlike sendBlogPostNotification, which passes the caller's post ID.
        notificationData.put("postID", "hbr404");
        notificationData.put("topic", topic);

        // The callable runs in the background; the listener fires once the task ends, whether it
        // succeeded or failed.
        functions
                .getHttpsCallable("sendNotification")
                .call(notificationData)
                .addOnCompleteListener(new OnCompleteListener<HttpsCallableResult>() {
                    @Override
                    public void onComplete(@NonNull Task<HttpsCallableResult> task) {
                        if (task.isSuccessful()){
                            Toast.makeText(context, "Notification sent", Toast.LENGTH_SHORT).show();
                        } else {
                            task.getException().printStackTrace();
                            Toast.makeText(context, "Notification failed", Toast.LENGTH_LONG).show();
                        }
                    }
                })
                .addOnFailureListener(e -> e.printStackTrace());
    }

    public void sendBlogPostNotification(String title, String text, String imageUrl, String postID, String topic){
        FirebaseFunctions functions = FirebaseFunctions.getInstance();
        Map<String, Object> notificationData = new HashMap<>();
        notificationData.put("title", title);
        notificationData.put("text", text);
        notificationData.put("imageUrl", imageUrl);
        notificationData.put("postID", postID);
        notificationData.put("topic", topic);

        functions
                .getHttpsCallable("sendNotification")
                .call(notificationData)
                .addOnCompleteListener(new OnCompleteListener<HttpsCallableResult>() {
                    @Override
                    public void onComplete(@NonNull Task<HttpsCallableResult> task) {
                        if (task.isSuccessful()){
                            Toast.makeText(context, "Notification sent", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, "Notification failed", Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }
}
