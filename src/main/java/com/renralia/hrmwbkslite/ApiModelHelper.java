package com.renralia.hrmwbkslite;

import android.app.NotificationChannel;

import com.renralia.hrmwbkslite.UtilityClass.AudioPlaybackService;

// Methods of this class shall not be called on android versions below Oreo.
public final class ApiModelHelper {

    public static NotificationChannel createNotificationChannel(
            String id, CharSequence name, int importance) {
        return new NotificationChannel(id, name, importance);
    }

    /**
     * Returns the service for class c from the given service context.
     */
    public static Object getSystemService(AudioPlaybackService service, Class c) {
        return service.getSystemService(c);
    }

}
