/*
 * Turns incoming push messages into local notifications that open MainActivity. A message with a
 * data payload is read from its "title", "text" and "imageUrl" keys and is only displayed. A
 * message with just a notification payload is displayed and is also saved as a Firestore document,
 * along with the signed-in user's email and a server timestamp.
 */
package com.renralia.hrmwbkslite;

import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;

import com.renralia.hrmwbkslite.UtilityClass.GeneralFunctionalClass;
import com.renralia.hrmwbkslite.UtilityClass2.NotificationUtils;
import com.renralia.hrmwbkslite.models2.NotificationModel;
import com.renralia.hrmwbkslite.securityClass.Helper;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(@NonNull RemoteMessage message) {
        super.onMessageReceived(message);

        // A non-empty data map wins even when a notification payload is also present. A message
        // with neither is dropped without any notification.
        if (!message.getData().isEmpty()) {
            handleData(message.getData());
        } else if (message.getNotification() != null) {
            handleNotification(message.getNotification());
        }
    }

    @Override
    public void onNewToken(@NonNull String s) {
        // The new token is only handed to the superclass and is not stored or sent anywhere here.
        super.onNewToken(s);
    }

    /**
     * Missing keys leave null fields in the model. This path writes nothing to Firestore.
     */
    private void handleData(Map<String, String> data) {
        String title = data.get("title");
        String message = data.get("text");
        String image = data.get("imageUrl");

        NotificationModel model = new NotificationModel();
        model.setTitle(title);
        model.setMessage(message);
        model.setImageUrl(image);

        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        new NotificationUtils(getApplicationContext()).displayNotification(model, intent);
    }

    private void handleNotification(RemoteMessage.Notification notification) {
        String title = notification.getTitle();
        String message = notification.getBody();
        // A message without a picture keeps an empty image, so it is shown as text and stored
        // with no image.
        String notImage = notification.getImageUrl() == null ? "" : notification.getImageUrl().toString();

        NotificationModel model = new NotificationModel();
        model.setTitle(title);
        model.setMessage(message);
        model.setImageUrl(notImage);

        // Every stored notification gets the same fixed post ID and topic. The write starts before
        // the notification is shown but does not block it.
        addNotificationToFireStore(title,
                message,
                notImage,
                "hbr404",
                "hbr_soft_team_updates");

        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        new NotificationUtils(getApplicationContext()).displayNotification(model, intent);
    }

    private void addNotificationToFireStore(String title,
                                            String body,
                                            String imageUrl,
                                            String postID,
                                            String topic) {
        GeneralFunctionalClass generalFunctionalClass = new GeneralFunctionalClass();
        GeneralFunctionalClass.User regUser = generalFunctionalClass.getUserDetailsOnly(this);
        Helper helper = new Helper();

        String collectionPath = helper.NotificationCollection();
        FirebaseFirestore firebaseFirestore = FirebaseFirestore.getInstance();
        // The same ID is both the document key and a stored field. Two calls that get the same ID
        // write to one document, and set() makes the later write replace the earlier one.
        String docID = GeneralFunctionalClass.timeID();

        HashMap<String, Object> data = new HashMap<>();
        data.put("docID", docID);
        data.put("title", title);
        data.put("body", body);
        data.put("imageUrl", imageUrl);
        data.put("postID", postID);
        data.put("topic", topic);
        data.put("user_email", regUser.regEmail);
        // Firestore fills this in with the server's clock when the write is applied, not the
        // device's clock.
        data.put("timestamp", FieldValue.serverTimestamp());

        // The write is asynchronous. Only failure is logged, and success is never reported back.
        firebaseFirestore.collection(collectionPath)
                .document(docID)
                .set(data)
                .addOnFailureListener(e -> Log.e("TAG", "failed to add notification"));
    }
}
