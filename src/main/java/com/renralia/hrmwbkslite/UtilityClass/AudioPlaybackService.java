/*
 * Runs audiobook playback in a service that other components drive with started-service intents
 * carrying an action (START, PLAY, PAUSE, SEEK, STOP), and that bound clients can also reach
 * through a local binder. START loads the book's URL, title, cover, saved start time and queue,
 * then prepares a MediaPlayer asynchronously. onPrepared seeks to the saved time, starts playback
 * and begins a once-per-second position broadcast. When a book ends, onCompletion moves to the
 * queued book at currentPosition, wrapping to the start, and prepareNextAudioBook swaps the shared
 * fields before preparing a new player. Status, position, duration, book data and offline state go
 * out as local broadcasts, while other local broadcasts append to or replace the queue.
 */
package com.renralia.hrmwbkslite.UtilityClass;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.renralia.hrmwbkslite.Databases.SavedAudioBookTimeDB;
import com.renralia.hrmwbkslite.R;
import com.renralia.hrmwbkslite.interfaces.NetworkAction;
import com.renralia.hrmwbkslite.model.QueuedAudioBooksModel;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Acts as its own MediaPlayer listener, so every player built in prepareMediaPlayer reports
 * preparation, completion and errors back to the methods below.
 */
public class AudioPlaybackService extends Service implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    private static final int NOTIFICATION_ID = 1;
    private static final String CHANNEL_ID = "hbr_audio_books";
    private final IBinder binder = new LocalBinder();
    private MediaPlayer mediaPlayer;
    /**
     * Picks the notification button: true shows Pause and sends PAUSE, false shows Play and sends
     * PLAY; set by playAudio, pauseAudio and onPrepared.
     */
    private boolean isPlaying = true;
    private Handler handler;
    private Runnable updateRunnable;
    private String book_cover;
    private String audioBookTitle;
    private String audioUrl;
    /**
     * Start offset in milliseconds applied by onPrepared; comes from START or, for queued books,
     * from the database lookup.
     */
    private int savedAudioTime;
    private String web_audioBook_id;
    /**
     * Created on the first notification build and reused, so every rebuilt notification carries
     * the same session token; released in onDestroy.
     */
    private android.support.v4.media.session.MediaSessionCompat mediaSession;

    ArrayList<QueuedAudioBooksModel> queuedAudioBooksModels;
    private boolean isConnectedToInternet = false;
    /**
     * Index of the next queued book to play, not the one playing: prepareNextAudioBook increments
     * it after preparing the book at this index.
     */
    private int currentPosition = 0;
    Context context;
    File localFile;

    @Override
    public void onCreate() {
        super.onCreate();
        queuedAudioBooksModels = new ArrayList<>();
        // Both queue receivers are local broadcasts, so only senders in this process reach them;
        // they are unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(updateQueueListReceiver, new IntentFilter("com.renralia.hrmwbkslite.UPDATE_QUEUE_LIST"));
        LocalBroadcastManager.getInstance(this).registerReceiver(updateQueuedListItemPositions, new IntentFilter("com.renralia.hrmwbkslite.UPDATE_QUEUED_ITEM_POSITION"));
        // Connectivity changes feed isConnectedToInternet through networkChangeReceiver; until one
        // of its callbacks runs the flag stays false.
        registerReceiver(networkChangeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY lets the system restart the service with a null intent, which this check
        // turns into a no-op.
        if (intent != null) {
            String action = intent.getAction();
            if(action != null) {
                switch (action) {
                    case "START":
                        // Only START carries book data; the other actions work on whatever player
                        // and fields already exist.
                        audioUrl = intent.getStringExtra("audiobookUrl");
                        audioBookTitle = intent.getStringExtra("audiobookTitle");
                        book_cover = intent.getStringExtra("bookCover");
                        savedAudioTime = intent.getIntExtra("savedAudioTime", 0);
                        queuedAudioBooksModels = intent.getParcelableArrayListExtra("queuedAudioBooks");
                        // nextAudioBookIndex names the queue entry to play after this book
                        // finishes, matching what currentPosition means.
                        currentPosition = intent.getIntExtra("nextAudioBookIndex",0);
                        // Preparation finishes asynchronously, so playback begins later in
                        // onPrepared while the foreground notification is posted right away.
                        prepareMediaPlayer();
                        startForegroundService();
                        break;
                    case "PLAY":
                        playAudio();
                        // PLAY and PAUSE leave the player alone when it is already in that state,
                        // but the notification is still rebuilt.
                        updateNotification();
                        break;
                    case "PAUSE":
                        pauseAudio();
                        updateNotification();
                        break;
                    case "SEEK":
                        // Position is in milliseconds; a missing extra seeks to the start.
                        int position = intent.getIntExtra("position", 0);
                        seekTo(position);
                        updateNotification();
                        break;
                    case "STOP":
                        // stopSelf leads to onDestroy once no client is bound, which releases the
                        // player and session; the ongoing notification is cancelled and replaced
                        // by a swipeable stopped one.
                        stopSelf();
                        NotificationManagerCompat.from(this).cancel(NOTIFICATION_ID);
                        makeNotificationDismissible();
                        break;
                    default:
                        Log.e("Unknown action", action);
                        break;
                }
            }
        }
        return START_STICKY;
    }


    private void prepareMediaPlayer() {
        // Releasing the previous player first keeps one MediaPlayer per START or queue advance;
        // the listeners are attached again because they belong to the new instance.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        try {
            // audioUrl may be a remote URL or a local path chosen in prepareNextAudioBook; an
            // IOException is only logged, leaving the new player unprepared so onPrepared never
            // runs.
            mediaPlayer.setDataSource(audioUrl);
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            Log.e("TAG", e.getMessage());
        }
    }

    private void playAudio() {
        // The isPlaying check keeps a repeated PLAY from rebroadcasting status or starting another
        // seek bar loop.
        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
            isPlaying = true;
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.renralia.hrmwbkslite.UPDATE_AUDIO_PLAYER_UI")
                    .putExtra("status", "PLAYING"));
            startUpdatingSeekBar();
        }
    }

    private void pauseAudio() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            // The seek bar loop is removed here; its runnable would also end at its next tick
            // because the player no longer reports playing.
            mediaPlayer.pause();
            isPlaying = false;
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.renralia.hrmwbkslite.UPDATE_AUDIO_PLAYER_UI")
                    .putExtra("status", "PAUSED"));
            stopUpdatingSeekBar();
        }
    }

    private void seekTo(int position) {
        if (mediaPlayer != null) {
            // Passes the position straight to MediaPlayer without a broadcast, so the UI sees the
            // new spot at the next seek bar tick while playing.
            mediaPlayer.seekTo(position);
        }
    }

    private void startUpdatingSeekBar() {
        // Runs on the main looper; handler and updateRunnable are replaced on every call, and
        // stopUpdatingSeekBar removes callbacks of the current runnable.
        handler = new Handler(Looper.getMainLooper());
        updateRunnable = new Runnable() {
            @Override
            public void run() {
                // The loop reposts itself only while playing, so a pause or completion ends it at
                // the next tick even without an explicit removal.
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    int currentPosition = mediaPlayer.getCurrentPosition();
                    LocalBroadcastManager.getInstance(AudioPlaybackService.this).sendBroadcast(
                            new Intent("com.renralia.hrmwbkslite.UPDATE_SEEKBAR")
                                    .putExtra("currentPosition", currentPosition)
                    );
                    handler.postDelayed(this, 1000); // Update every second
                }
            }
        };
        handler.post(updateRunnable);
    }

    private void stopUpdatingSeekBar() {
        if (handler != null && updateRunnable != null) {
            handler.removeCallbacks(updateRunnable);
        }
    }

    // Start foreground service with notification
    private void startForegroundService() {
        try {
            // Any exception from startForeground is only logged; the player prepared just before
            // keeps going, but the service is not marked foreground.
            startForeground(NOTIFICATION_ID, buildNotification());
        } catch (Exception e) {
            Log.e("TAG", e.getMessage());
        }
    }

    private Notification buildNotification() {
        // Called on every rebuild; creating a channel with an existing ID does not add a second
        // channel.
        createNotificationChannel();
        if (mediaSession == null) {
            mediaSession = new android.support.v4.media.session.MediaSessionCompat(this, "AudioBookSession");
        }

        Intent notificationIntent = new Intent(this, AudioBookPlayer.class);
        // Tapping the notification body opens AudioBookPlayer.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);

        Bitmap hbr_logo = BitmapFactory.decodeResource(getResources(), com.renralia.hrmwbkslite.R.drawable.hbrlitevectoricon);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(AudioPlaybackService.this, CHANNEL_ID)
                .setContentTitle("hbrlite - AUDIO BOOKS")
                .setContentText(audioBookTitle)
                .setSubText(audioBookTitle)
                .setSmallIcon(R.drawable.hbrlitevectoricon)
                .setLargeIcon(hbr_logo)
                .setContentIntent(pendingIntent)
                .setOngoing(true) // Keep notification alive until stopped explicitly
                .setStyle(new androidx.media.app.NotificationCompat.MediaStyle()
                        .setShowActionsInCompactView(0, 1) // Show play/pause and stop buttons in compact view
                        .setMediaSession(mediaSession.getSessionToken()));

        // Add media buttons (Play/Pause and Stop)
        Intent playPauseIntent = new Intent(this, AudioPlaybackService.class);
        // The button offers the opposite of the current state. Both service PendingIntents use
        // request code 0 but differ by action, so the system keeps them apart.
        playPauseIntent.setAction(isPlaying ? "PAUSE" : "PLAY");
        PendingIntent playPausePendingIntent = PendingIntent.getService(this, 0, playPauseIntent, PendingIntent.FLAG_IMMUTABLE);
        builder.addAction(isPlaying ? R.drawable.baseline_pause_circle_24 : R.drawable.baseline_play_circle_filled_24, isPlaying ? "Pause" : "Play", playPausePendingIntent);

        Intent stopIntent = new Intent(this, AudioPlaybackService.class);
        stopIntent.setAction("STOP");
        PendingIntent stopPendingIntent = PendingIntent.getService(this, 0, stopIntent, PendingIntent.FLAG_IMMUTABLE);
        builder.addAction(R.drawable.baseline_stop_circle_24_black, "Stop", stopPendingIntent);

        // Download and set large book cover image
        Glide.with(this)
                .asBitmap()
                .load(book_cover)
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        // Set the book cover as the large image
                        builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(resource));

                        // From API 33 a notification is only reposted when POST_NOTIFICATIONS is
                        // granted. Otherwise the update is skipped.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && ActivityCompat.checkSelfPermission(AudioPlaybackService.this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                            Log.w("TAG", "Notification permission not granted");
                            return;
                        }
                        NotificationManagerCompat.from(AudioPlaybackService.this).notify(NOTIFICATION_ID, builder.build());
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }
                });

        // Returned without waiting for Glide, so callers post the cover-less version first.
        return builder.build();
    }


    // Create notification channel (for Android Oreo and above)
    private void createNotificationChannel() {
        // Channels exist only from Android O; on older versions the channel ID passed to the
        // builder has no effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    CHANNEL_ID,
                    "Audio Book Player Channel",
                    NotificationManager.IMPORTANCE_DEFAULT
            );
            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(channel);
        }
    }

    private void updateNotification() {
        Notification notification = buildNotification();
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Same ID as the foreground notification, so this replaces it in place rather than adding
        // a second one.
        manager.notify(NOTIFICATION_ID, notification); // Update the notification
    }

    /**
     * Posts a final Playback stopped notification under the same ID with ongoing off, so it can be
     * swiped away; it shows the last title and has no actions.
     */
    private void makeNotificationDismissible() {
        Intent notificationIntent = new Intent(this, AudioBookPlayer.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
        Bitmap hbr_logo = BitmapFactory.decodeResource(getResources(), com.renralia.hrmwbkslite.R.drawable.hbrlitevectoricon);

        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle(audioBookTitle)
                .setContentText("Playback stopped")
                .setSmallIcon(com.renralia.hrmwbkslite.R.drawable.hbrlitevectoricon)
                .setLargeIcon(hbr_logo)
                .setContentIntent(pendingIntent)
                .setOngoing(false) // Allow user to swipe away the notification
                .build();
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(NOTIFICATION_ID, notification);
    }


    public class LocalBinder extends Binder {
        /**
         * Package-private accessor that lets clients bound through onBind call the running service
         * instance directly.
         */
        AudioPlaybackService getService() {
            return AudioPlaybackService.this;
        }
    }

    /**
     * Loads the saved start time for audioBookTitle. With several rows the last row's second
     * column wins, and with none the time resets to 0. Any exception is printed and leaves the
     * previous value in place.
     */
    private void getAudioBookLastPlaybackDuration() {
        // The database helper and the cursor are both closed by try-with-resources, even when
        // reading fails.
        try (SavedAudioBookTimeDB db = new SavedAudioBookTimeDB(this)) {
            try (Cursor audioTime = db.getAudioTime(audioBookTitle)) {
                if (audioTime.getCount() > 0) {
                    while (audioTime.moveToNext()) {
                        savedAudioTime = audioTime.getInt(1);
                    }
                } else {
                    savedAudioTime = 0;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void prepareNextAudioBook() {
        // currentPosition must be within 0..size-1 here. onCompletion wraps it to 0 when it
        // reaches size, but a "nextAudioBookIndex" from START is not checked.
        String filenameFromUrl = MyGeneralClass.getNameFromStorageUrl(queuedAudioBooksModels.get(currentPosition).getUrl());
        // A downloaded copy in the app's external files directory, named from the storage URL, is
        // preferred over streaming.
        localFile = new File(this.getExternalFilesDir(null), filenameFromUrl);

        if (localFile.exists()) {
            audioUrl = localFile.getAbsolutePath();
        } else {
            audioUrl = queuedAudioBooksModels.get(currentPosition).getUrl();
        }
        audioBookTitle = queuedAudioBooksModels.get(currentPosition).getTitle();
        book_cover = queuedAudioBooksModels.get(currentPosition).getBookCover();
        web_audioBook_id = queuedAudioBooksModels.get(currentPosition).getWeb_audioBook_id();

        // A source containing https is not prepared while offline. The UI gets the title and an
        // offline status, and currentPosition is not advanced. Title, cover and id fields already
        // point to the skipped book.
        if (!isConnectedToInternet && audioUrl.contains("https")) {
            Intent checkConnection = new Intent("com.renralia.hrmwbkslite.CONNECTION_STATUS");
            checkConnection.putExtra("status", "offline");
            checkConnection.putExtra("title", audioBookTitle);
            LocalBroadcastManager.getInstance(this).sendBroadcast(checkConnection);
        } else {
            // The saved time must be loaded before prepareMediaPlayer because onPrepared reads
            // savedAudioTime. The increment comes after, so currentPosition names the following
            // book: with 3 queued books at index 1, book 1 is prepared and currentPosition becomes
            // 2.
            getAudioBookLastPlaybackDuration();
            prepareMediaPlayer();
            updateNotification();
            currentPosition++;
            Intent intent = new Intent("com.renralia.hrmwbkslite.UPDATE_BOOK_DATA_UI");
            intent.putExtra("audioBookTitle", audioBookTitle);
            intent.putExtra("bookCover", book_cover);
            intent.putExtra("web_audioBook_id", web_audioBook_id);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }

    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // The seek bar is reset to 0 before deciding what plays next.
        LocalBroadcastManager.getInstance(AudioPlaybackService.this).sendBroadcast(new Intent("com.renralia.hrmwbkslite.UPDATE_SEEKBAR").putExtra("currentPosition", 0));
        if (!queuedAudioBooksModels.isEmpty()) {
            // Example: with 3 queued books, currentPosition 3 means the last one has played, so it
            // wraps to 0, book 0 is prepared and currentPosition becomes 1.
            if (currentPosition < queuedAudioBooksModels.size()) {
                prepareNextAudioBook();
            } else {
                currentPosition = 0;
                prepareNextAudioBook();
            }
        } else {
            // With an empty queue the player is rewound but not restarted, and the UI is told
            // playback completed.
            mediaPlayer.seekTo(0);
            LocalBroadcastManager.getInstance(AudioPlaybackService.this).sendBroadcast(new Intent("com.renralia.hrmwbkslite.UPDATE_AUDIO_PLAYER_UI")
                    .putExtra("status", "COMPLETED"));
            stopUpdatingSeekBar();
        }
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion; the service is asked to stop instead.
        stopSelf();
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        // savedAudioTime is in milliseconds and is applied before start, so playback resumes at
        // the saved spot; 0 plays from the beginning.
        mediaPlayer.seekTo(savedAudioTime);
        mediaPlayer.start();
        isPlaying = true;
        LocalBroadcastManager.getInstance(AudioPlaybackService.this).sendBroadcast(new Intent("com.renralia.hrmwbkslite.UPDATE_AUDIO_PLAYER_UI")
                .putExtra("status", "PLAYING"));

        // The duration in milliseconds is broadcast on each prepare, once per book.
        LocalBroadcastManager.getInstance(AudioPlaybackService.this)
                .sendBroadcast(new Intent("com.renralia.hrmwbkslite.AUDIO_DURATION")
                        .putExtra("duration", mediaPlayer.getDuration()));
        startUpdatingSeekBar();
    }

    BroadcastReceiver updateQueueListReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Appends one book built from the intent's extras to the end of the queue; duplicates
            // are not filtered and currentPosition is unchanged.
            QueuedAudioBooksModel queuedAudioBooksModel = new QueuedAudioBooksModel();
            queuedAudioBooksModel.setTitle(intent.getStringExtra("title"));
            queuedAudioBooksModel.setUrl(intent.getStringExtra("url"));
            queuedAudioBooksModel.setBookCover(intent.getStringExtra("cover"));
            queuedAudioBooksModel.setWeb_audioBook_id(intent.getStringExtra("web_audioBook_id"));
            queuedAudioBooksModels.add(queuedAudioBooksModel);
        }
    };

    BroadcastReceiver updateQueuedListItemPositions = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // This replaces the whole queue with the reordered list. The next book is the one after
            // the playing book in the new order; a removed playing book leaves its place to the
            // book that followed it.
            queuedAudioBooksModels = intent.getParcelableArrayListExtra("updatedQueueList");
            // Example: queue A,B,C with B playing gives currentPosition 2. New order B,A,C sets it
            // to 1, then finds B at 0, so it stays 1 and A plays next. If B is removed, leaving
            // A,C, no title matches and index 1 picks C.
            currentPosition = Math.max(currentPosition - 1, 0);
            for (int i = 0; i < queuedAudioBooksModels.size(); i++) {
                // Matching is by title and the loop keeps the last match, so with repeated titles
                // the later entry decides.
                if (queuedAudioBooksModels.get(i).getTitle().equals(audioBookTitle)) currentPosition = i + 1;
            }
        }
    };


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The player and media session are released first. The foreground notification is then
        // removed and replaced by the swipeable stopped one, and all three receivers are
        // unregistered last.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (mediaSession != null) {
            mediaSession.release();
            mediaSession = null;
        }
        stopForeground(true);
        NotificationManagerCompat.from(this).cancel(NOTIFICATION_ID);
        makeNotificationDismissible();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(updateQueueListReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(updateQueuedListItemPositions);
        unregisterReceiver(networkChangeReceiver);
    }


    /**
     * Field initializers run before onCreate, so this receiver exists when it is registered there.
     * It only flips isConnectedToInternet, which prepareNextAudioBook reads before preparing a
     * remote queued book.
     */
    private NetworkChangeReceiver networkChangeReceiver = new NetworkChangeReceiver(new NetworkAction() {
        @Override
        public void whenOnline() {
            isConnectedToInternet = true;
        }

        @Override
        public void whenOffline() {
            isConnectedToInternet = false;
        }
    });
}
