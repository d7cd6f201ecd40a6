/*
 * Posts a system notification built from a NotificationModel that opens the given Intent when
 * tapped. displayNotification returns early without the notification permission on Android 13 and
 * later, creates or updates the high-importance channel on Android 8 and later, then either posts
 * a plain notification at once or first loads the image with Glide and posts it with a big-picture
 * style. Every notification gets a random ID, so new ones sit beside earlier ones instead of
 * replacing them.
 */
package com.renralia.hrmwbkslite.UtilityClass2;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.renralia.hrmwbkslite.MainActivity;
import com.renralia.hrmwbkslite.R;
import com.renralia.hrmwbkslite.models2.NotificationModel;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class NotificationUtils {
    private Context context;
    private static final String CHANNEL_NAME = "hbr_channel_1001";
    private static final String CHANNEL_ID = "hbr_channel_1001";
    /**
     * Holds one entry, mapping the name "MainActivity" to its class, filled in the constructor.
     */
    Map<String, Class> activityMap = new HashMap<>();

    public NotificationUtils(Context context) {
        this.context = context;
        activityMap.put("MainActivity", MainActivity.class);
    }

    /**
     * Mutates the passed intent's flags, so callers see SINGLE_TOP and CLEAR_TOP on it afterwards;
     * the intent must be non-null.
     */
    public void displayNotification(NotificationModel model, Intent intent) {
        // Without the permission nothing is posted; MainActivity asks the user for it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && ActivityCompat.checkSelfPermission(context,"android.permission.POST_NOTIFICATIONS")!= PackageManager.PERMISSION_GRANTED)
        {
            return;
        }
            String title = model.getTitle();
            String message = model.getMessage();
            String imageUrl = model.getImageUrl();

            // CLEAR_TOP with SINGLE_TOP reuses a running instance of the target activity at the
            // top of the stack, delivering the intent to it instead of stacking a new copy.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // A random request code gives each notification a pending intent of its own, so
            // FLAG_CANCEL_CURRENT leaves the older notifications' intents working.
            PendingIntent pendingIntent = PendingIntent.getActivity(context
                    , new Random().nextInt(), intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            Log.d("NotificationCheck", "Notification Intent: " + intent.getExtras());

            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.hbrlitevectoricon);// notification icon

            // setAutoCancel removes the notification once tapped; the large icon is the same app
            // drawable decoded to a bitmap.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                    .setSmallIcon(R.drawable.hbrlitevectoricon) // small icon for notification
                    .setLargeIcon(bitmap) // large icon for notification
                    .setContentTitle(title)
                    .setContentText(message)
                    .setSubText(context.getString(R.string.app_name))
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent);

            NotificationManager notificationManager = (NotificationManager)
                    context.getSystemService(Context.NOTIFICATION_SERVICE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = new NotificationChannel(
                        CHANNEL_ID,
                        "hbr notification channel",
                        NotificationManager.IMPORTANCE_HIGH);

                // Creating a channel that already exists only updates its name and description, so
                // the description ends up as the title of the latest notification.
                notificationChannel.setDescription(title);
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.RED);
                notificationChannel.enableVibration(true);

                notificationManager.createNotificationChannel(notificationChannel);
            }

            // A null or empty URL, or the fixed placeholder URL, skips the image download and
            // posts the text-only notification immediately.
            if (imageUrl == null || imageUrl.isEmpty() || imageUrl.equals("https://imageref404.jpg"))
            {
                Random random = new Random();
                // IDs range from 0 to 999,999; two notifications drawing the same number would
                // make the later one replace the earlier.
                int id = random.nextInt(1000000);

                notificationManager.notify(id, builder.build());
            }
            else {
                // Glide loads asynchronously and the notification is posted in onResourceReady, so
                // for image notifications the post happens after the bitmap arrives, not before
                // this method returns.
                Glide.with(context).asBitmap()
                        .load(imageUrl)
                        .into(new CustomTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(resource));

                                Random random = new Random();
                                int id = random.nextInt(1000000);

                                notificationManager.notify(id, builder.build());
                            }

                            @Override
                            public void onLoadCleared(@Nullable Drawable placeholder) {

                            }
                        });

            }
        }



    public void playNotificationSound() {

    }
}
