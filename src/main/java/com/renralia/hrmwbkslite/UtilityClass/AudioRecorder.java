/*
 * Records microphone audio into an AAC .m4a entry in the shared Music collection, then uploads the
 * finished file to Firebase Storage and passes the download URL to ChatRoomActivityCallback. A
 * recording goes start, then optional pause and resume, then either stop (which uploads) or cancel
 * (which does not). isRecording and isPaused guard each step, so a call made out of order returns
 * early. The elapsed-time label runs separately on CountDownTimer ticks: the caller pairs
 * startRecordingTimer, pauseRecordingTimer, resumeRecordingTimer and stopRecordingTimer with the
 * recorder calls, and those four share cnt and timeRemaining. The context has to be an Activity,
 * because it is cast to AppCompatActivity for permission requests and to Activity for UI-thread
 * work.
 */
package com.renralia.hrmwbkslite.UtilityClass;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.renralia.hrmwbkslite.interfaces.ChatRoomActivityCallback;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public class AudioRecorder {

    /**
     * Progress dialog shown during an upload; it is a field so the asynchronous success and
     * failure listeners can dismiss it.
     */
    Dialog customDialog;
    private Context context;
    private ChatRoomActivityCallback callback;
    private MediaRecorder mediaRecorder;
    private boolean isRecording = false;
    private boolean isPaused = false;
    /**
     * MediaStore entry that the current recording writes to; stopRecording uploads from it.
     */
    private Uri recordedFileUri;
    private CountDownTimer timer;
    /**
     * Countdown length for the next resumeRecordingTimer. It starts at Long.MAX_VALUE so the timer
     * effectively never finishes, and each tick stores what is left.
     */
    private long timeRemaining = Long.MAX_VALUE;
    /**
     * Elapsed whole seconds shown in the timer label; the count carries on across pause and
     * resume, and only stopRecordingTimer resets it.
     */
    private int cnt = 0;

    public AudioRecorder(Context context, ChatRoomActivityCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public void startRecording(String filename) {
        // Without RECORD_AUDIO the method only requests the permission (request code 21, delivered
        // to the Activity's onRequestPermissionsResult) and returns; the caller has to start again
        // after the grant.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {

            mediaRecorder = new MediaRecorder();

            // MediaRecorder needs the source, then the output format, then the encoder, in this
            // order, before an output file is set and prepare() is called.
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

            // The output file is set up only on Android 10 (Q) and newer, where the MediaStore
            // RELATIVE_PATH column and VOLUME_EXTERNAL_PRIMARY are available.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                startRecordingScopedStorage(filename);
            }

        } else if (ActivityCompat.shouldShowRequestPermissionRationale((AppCompatActivity) context, Manifest.permission.RECORD_AUDIO)) {
            ActivityCompat.requestPermissions((AppCompatActivity) context, new String[]{Manifest.permission.RECORD_AUDIO}, 21);
        } else {
            ActivityCompat.requestPermissions((AppCompatActivity) context, new String[]{Manifest.permission.RECORD_AUDIO}, 21);
        }
    }

    private void startRecordingScopedStorage(String filename) {

        ContentValues values = new ContentValues();
        // For filename "note1" the entry is named note1.m4a under Music.
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, filename + ".m4a");
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp4a-latm");
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_MUSIC);

        Uri collection = MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
        recordedFileUri = context.getContentResolver().insert(collection, values);

        if (recordedFileUri != null) {
            try {

                // Opens the new entry for writing, so the recorder writes straight into MediaStore
                // without needing a file path.
                ParcelFileDescriptor fileDescriptor = context.getContentResolver().openFileDescriptor(recordedFileUri, "w");
                mediaRecorder.setOutputFile(fileDescriptor.getFileDescriptor());

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }

        // isRecording and onRecordingStarted are set only after start() succeeds; an IOException
        // from prepare() leaves the state idle.
        try {
            mediaRecorder.prepare();
            mediaRecorder.start();
            isRecording = true;
            callback.onRecordingStarted(true);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void stopRecording() {
        // This guard stops a second stop, or a stop after cancel, from touching a released
        // recorder.
        if (!isRecording) return;
        isRecording = false;
        isPaused = false;
        boolean stopped = true;
        // stop() throws a RuntimeException when no valid audio was captured, for example right
        // after start(). The output is then unusable, so stopped turns false and the upload is
        // skipped.
        try {
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            stopped = false;
            Log.e("MediaRecording", "Stop failed", e);
        }
        // The recorder is released and cleared whether or not stop() succeeded, so the next
        // startRecording builds a fresh one.
        mediaRecorder.release();
        mediaRecorder = null;
        callback.onRecordingStopped();

        // Only the MediaStore entry is uploaded, and only when stop() finalized it; the local file
        // stays in Music after the upload.
        if (stopped && recordedFileUri != null) {
            uploadToFirebaseStorage(recordedFileUri);
        }
    }

    public void pauseRecording(View imgPauseBtn, View imgResumeBtn) {
        // Pausing while already paused, or while not recording, returns without any change.
        if (!isRecording || isPaused) return;
        isPaused = true;

        // MediaRecorder.pause() and resume() exist from Android 7.0 (N). The two views are swapped
        // so only the matching button shows.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mediaRecorder.pause();
            callback.onRecordingPaused();
            imgPauseBtn.setVisibility(View.GONE);
            imgResumeBtn.setVisibility(View.VISIBLE);

        }
    }

    public void resumeRecording(View imgPauseBtn, View imgResumeBtn) {
        // Only an active recording that is paused can resume; isPaused is cleared before the
        // recorder call.
        if (!isRecording || !isPaused) return;
        isPaused = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mediaRecorder.resume();
            callback.onRecordingResumed();
            imgPauseBtn.setVisibility(View.VISIBLE);
            imgResumeBtn.setVisibility(View.GONE);
        }
    }

    public void cancelRecording() {
        // Cancel releases the recorder without calling stop() and skips the upload, reporting
        // onRecordingCancelled instead of onRecordingStopped.
        if (!isRecording) return;
        isRecording = false;
        isPaused = false;
        mediaRecorder.release();
        mediaRecorder = null;
        callback.onRecordingCancelled();
    }

    private void uploadToFirebaseStorage(Uri audioUri) {
        // The storage name comes from GeneralFunctionalClass.timeID() rather than the recorded
        // filename, giving a path of the form chat_audio/<id>.m4a.
        String filename = GeneralFunctionalClass.timeID();

        StorageReference storageReference = FirebaseStorage.getInstance().getReference()
                .child("chat_audio/" + filename + ".m4a");
        try {
            customDialog = GeneralFunctionalClass.CustomProgressDialog(context, "sending audio", true, false);
            InputStream iStream = context.getContentResolver().openInputStream(audioUri);
            // The progress dialog is dismissed when the upload succeeds or fails; a failure is told.
            if (iStream != null) {
                // After the stream upload, a second task fetches the download URL, and only that
                // URL string is handed to onFileUploaded.
                storageReference.putStream(iStream).addOnSuccessListener(taskSnapshot -> taskSnapshot.getStorage().getDownloadUrl().addOnSuccessListener(uri -> {

                    callback.onFileUploaded(uri.toString());
                    ((Activity) context).runOnUiThread(() -> customDialog.dismiss());

                })).addOnFailureListener(e -> {
                    Log.e("ImageUploadErr", "Upload failed", e);
                    ((Activity) context).runOnUiThread(() -> {
                        customDialog.dismiss();
                        Toast.makeText(context, "audio not sent", Toast.LENGTH_LONG).show();
                    });
                });
            }

        } catch (FileNotFoundException e) {
            // openInputStream throws this when the entry cannot be opened; here the dialog is
            // dismissed directly on the calling thread.
            Log.e("MediaRecording", "File not found", e);
            customDialog.dismiss();
            Toast.makeText(context, "audio not sent", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Drives the elapsed-time label from cnt. The countdown length only acts as a limit, and each
     * one-second tick adds one second.
     */
    public void startRecordingTimer(View textView) {

        final Handler mainHandler = new Handler(Looper.getMainLooper());

        timer = new CountDownTimer(Long.MAX_VALUE, 1000) {
            @Override
            public void onTick(long l) {
                // Time comes from cnt, not from the tick's remaining milliseconds. For cnt 3725
                // that is 3725 s, 62 min and 1 h; then seconds 3725 % 60 = 5 and minutes 62 % 60 =
                // 2, which gives "1:02:05".
                cnt++;
                long timeInMilliseconds = cnt * 1000L;

                int elapsedSeconds = (int) (timeInMilliseconds / 1000);
                int elapsedMinutes = elapsedSeconds / 60;
                int elapsedHours = elapsedMinutes / 60;
                elapsedSeconds %= 60;
                elapsedMinutes %= 60;

                int finalElapsedSeconds = elapsedSeconds;
                int finalElapsedMinutes = elapsedMinutes;
                int finalElapsedHours = elapsedHours;

                // The label update is posted to the main looper, so the TextView is only touched
                // on the UI thread.
                mainHandler.postDelayed(() -> ((TextView) textView).setText(String.format(Locale.getDefault(), "%d:%02d:%02d", finalElapsedHours, finalElapsedMinutes, finalElapsedSeconds)), 0);
            }

            @Override
            public void onFinish() {

            }
        };
        timer.start();

    }

    /**
     * Continues the label after pauseRecordingTimer: cnt keeps its value so the display picks up
     * where it stopped, and the countdown restarts from timeRemaining.
     */
    public void resumeRecordingTimer(View textView) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        timer = new CountDownTimer(timeRemaining, 1000) {
            @Override
            public void onTick(long l) {
                // Saves the remaining time so that a later resume starts a countdown of the right
                // length.
                timeRemaining = l;
                cnt++;
                long timeInMilliseconds = cnt * 1000L;

                int elapsedSeconds = (int) (timeInMilliseconds / 1000);
                int elapsedMinutes = elapsedSeconds / 60;
                int elapsedHours = elapsedMinutes / 60;
                elapsedSeconds %= 60;
                elapsedMinutes %= 60;

                int finalElapsedSeconds = elapsedSeconds;
                int finalElapsedMinutes = elapsedMinutes;
                int finalElapsedHours = elapsedHours;
                mainHandler.postDelayed(() -> ((TextView) textView).setText(String.format(Locale.getDefault(), "%d:%02d:%02d", finalElapsedHours, finalElapsedMinutes, finalElapsedSeconds)), 0);
            }

            @Override
            public void onFinish() {

            }
        };
        timer.start();
    }

    public void stopRecordingTimer(View textView) {
        // Resets the label to 0:00:00 and clears cnt and timeRemaining, but only when a timer
        // exists.
        if (timer != null) {
            timer.cancel();
            timer = null;
            ((TextView) textView).setText("0:00:00");
            cnt = 0;
            timeRemaining = Long.MAX_VALUE;
        }
    }

    /**
     * Cancels the ticks but keeps the timer, cnt and timeRemaining, so stopRecordingTimer can
     * still reset them and resumeRecordingTimer can continue the count.
     */
    public void pauseRecordingTimer() {
        if (timer != null) {
            timer.cancel();
        }
    }
}
