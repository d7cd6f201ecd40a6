// Stand-in for com.google.firebase.messaging.FirebaseMessagingService (Firebase Cloud Messaging SDK): not the
// real library. A Service that turns the delivering MESSAGING_EVENT intent into a RemoteMessage and hands it
// to onMessageReceived.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(@NonNull RemoteMessage message) {
    }

    /**
     * Never called here, while the real service calls it when a registration token is issued or
     * refreshed.
     */
    public void onNewToken(@NonNull String token) {
    }

    @Override
    public final int onStartCommand(@Nullable Intent intent, int flags, int startId) {
        if (intent != null && FirebaseMessaging.ACTION_MESSAGING_EVENT.equals(intent.getAction())) {
            Bundle extras = intent.getExtras();
            onMessageReceived(new RemoteMessage(extras != null ? extras : new Bundle()));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Nullable
    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }
}
