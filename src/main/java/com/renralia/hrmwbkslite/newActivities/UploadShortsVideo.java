/*
 * Lets a user with a registered email pick an MP4 clip, preview it looping with a thumbnail frame,
 * and post it as a short video. onCreate binds the views, then handleVideoPicker either opens the
 * system picker or shows a dialog leading to registration. Picker results arrive in
 * activityVideoLauncher, which fills videoUri and thumbnail; the change, cancel and post buttons
 * all read or reset these two fields. Posting checks size and duration on a single background
 * thread, hands the result back to the main looper, and on success uploadVideo chains the video
 * upload, thumbnail upload, Firestore write and notifications.
 */
package com.renralia.hrmwbkslite.newActivities;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.renralia.hrmwbkslite.Posts;
import com.renralia.hrmwbkslite.R;
import com.renralia.hrmwbkslite.RegisterPage;
import com.renralia.hrmwbkslite.SendNotification;
import com.renralia.hrmwbkslite.UtilityClass.CustomTextTrimmer;
import com.renralia.hrmwbkslite.UtilityClass.GeneralFunctionalClass;
import com.renralia.hrmwbkslite.UtilityClass.MyGeneralClass;
import com.renralia.hrmwbkslite.UtilityClass.UserAccountStatus;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UploadShortsVideo extends AppCompatActivity {

    /**
     * The selected clip, set by activityVideoLauncher and set back to null on a rejected pick, on
     * change and on cancel; posting needs it non-null.
     */
    Uri videoUri;
    VideoView selectedShortsVideoView;
    Button cancelShortVid, postShortVid, changeShortVid;
    EditText shorts_editText;
    /**
     * Frame taken from the selected clip; it stays null if extraction throws, and then the post
     * button does nothing.
     */
    Bitmap thumbnail;
    ImageView shortsThumbImg;
    /**
     * The two URL fields are filled inside uploadVideo's callbacks and are only read later in that
     * same chain.
     */
    String mimeType, shorts_vidUrl, shorts_thumbUrl;
    FirebaseFirestore firestore;
    SendNotification notification;
    GeneralFunctionalClass.User user;
    TextView countShortsDesc;
    RelativeLayout relativeLayout;

    /**
     * The single thread runs the size and duration checks for post clicks one after another, away
     * from the main thread; onDestroy shuts it down.
     */
    ExecutorService executorService = Executors.newSingleThreadExecutor();
    /**
     * Bound to the main looper so background results can touch dialogs and views, which must only
     * be changed on the UI thread.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Flipped on each tap of the video view; true means the last tap paused playback.
     */
    private boolean isPaused = false;

    UserAccountStatus userAccountStatus;
    GeneralFunctionalClass functionalClass = new GeneralFunctionalClass();
    MyGeneralClass myGeneralClass = new MyGeneralClass();
    CustomTextTrimmer trimmer = new CustomTextTrimmer();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so these calls come first.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        supportRequestWindowFeature(AppCompatDelegate.FEATURE_SUPPORT_ACTION_BAR_OVERLAY);
        setContentView(R.layout.activity_upload_shorts_video);

        selectedShortsVideoView = findViewById(R.id.selectedShortVideoview);
        cancelShortVid = findViewById(R.id.removeShortsVid);
        postShortVid = findViewById(R.id.postShorts);
        changeShortVid = findViewById(R.id.changeShorts);
        shorts_editText = findViewById(R.id.short_desc_field);
        countShortsDesc = findViewById(R.id.countShortsDesc);
        shortsThumbImg = findViewById(R.id.selectShortsThumbImg);
        relativeLayout = findViewById(R.id.uploadVideoLayout);
        notification = new SendNotification(this);

        // The returned user decides in handleVideoPicker whether the picker opens at all, and
        // supplies the name, ID and email written with the post.
        user = functionalClass.getUserDetailsOnly(this);
        userAccountStatus = new UserAccountStatus(this, postShortVid, true);

        userAccountStatus.checkUserBlockStatus();

        // The picker is launched right away, so the screen opens straight into video selection.
        handleVideoPicker();
        handleClickListener();

        MyGeneralClass.CallOnBackPressed(this,null,true);
    }

    /**
     * Handles selecting a video file using either content picker Intent or document picker Intent,
     * depending on the Android version. It also validates if the user has a profile linked to their account.
     * If no profile is found, displays a dialog prompting them to create one.
     * Supported video format: MP4
     * <p>
     * Prerequisites:
     * - activityVideoLauncher: ActivityResultLauncher for handling video selection.
     * - RegisterPage: Activity for creating a user profile.
     */

    private void handleVideoPicker() {

        // A null or empty email means no linked profile. The post button is hidden, no picker
        // opens, and the dialog cannot be dismissed by tapping outside, so the user must choose
        // Cancel or Create Profile, and both close this screen.
        if (user.regEmail == null || user.regEmail.isEmpty()) {
            postShortVid.setVisibility(View.GONE);

            //send user to the registration page
            new MaterialAlertDialogBuilder(this)
                    .setCancelable(false)
                    .setTitle("User Not Found")
                    .setMessage("To create a short video, you need to set up your profile. Your linked profile will be use at any part of the app where user generated contents are allowed.")
                    .setNegativeButton("Cancel", (di, i) -> {
                        finish();
                    })
                    .setPositiveButton("Create Profile", (di, i) -> {
                        startActivity(new Intent(UploadShortsVideo.this, RegisterPage.class));
                        finish();
                    }).show();
        } else {
             if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
                 try{
                     Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                     intent.addCategory(Intent.CATEGORY_OPENABLE);
                     intent.setType("video/mp4");
                     activityVideoLauncher.launch(intent);
                 } catch(Exception e) {
                     Log.e("intent error", "unable to open video files");
                 }
            } else {
                Intent intent = new Intent();
                intent.setType("video/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"video/mp4"});
                activityVideoLauncher.launch(intent);
            }
        }
    }

    /**
     * ActivityResultLauncher to handle the result of selecting a video file.
     * It retrieves the selected video's URI, determines its MIME type, and processes it accordingly.
     * If the video is in MP4 format, it sets up video playback and extracts a thumbnail.
     * If the video is not in MP4 format, it provides a warning message to guide the user.
     */
    ActivityResultLauncher<Intent> activityVideoLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    int resultcode = result.getResultCode();
                    Intent data = result.getData();

                    // A cancelled picker returns a code other than RESULT_OK and is ignored, so
                    // the previous selection, if any, is left as it was.
                    if (resultcode == RESULT_OK) {
                        if (data != null) {
                            videoUri = data.getData();

                            // Content URIs get their type from the resolver. Any other scheme
                            // falls back to an extension lookup: for example "clip.mp4" gives
                            // "mp4", which maps to "video/mp4". The extension is lowercased first
                            // so that an upper-case extension can match the lookup table.
                            if (videoUri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
                                ContentResolver cr = getApplicationContext().getContentResolver();
                                mimeType = cr.getType(videoUri);
                            } else {
                                String fileExtension = MimeTypeMap.getFileExtensionFromUrl(videoUri.toString());
                                mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension.toLowerCase());
                            }

                            // A null type counts as unsupported, the same as any non-MP4 type.
                            if (mimeType != null && mimeType.equals("video/mp4")) {
                                // Set the selected video URI to VideoView
                                selectedShortsVideoView.setVideoURI(videoUri);

                                // Set up video playback when the preparation is complete
                                selectedShortsVideoView.setOnPreparedListener(mp -> {
                                    selectedShortsVideoView.start();
                                    mp.setLooping(true);
                                });

                                // Handle video click to pause or resume playback
                                selectedShortsVideoView.setOnClickListener(view -> {
                                    isPaused = !isPaused;

                                    if (isPaused) {
                                        try {
                                            selectedShortsVideoView.pause();
                                        } catch (Exception e) {
                                            Log.e("pause error", "failed to pause video");
                                        }
                                    } else {
                                        try {
                                            selectedShortsVideoView.start();
                                        } catch (Exception e) {
                                            Log.e("resume error", "failed to resume video");
                                        }
                                    }
                                });

                                // Generate and set the thumbnail for the video
                                try {
                                    MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                                    mediaMetadataRetriever.setDataSource(UploadShortsVideo.this, videoUri);
                                    // The time is in microseconds, so 2000000 asks for the frame
                                    // near the 2 second mark. OPTION_CLOSEST_SYNC takes the
                                    // nearest sync frame, which may not be exactly 2 seconds in.
                                    thumbnail = mediaMetadataRetriever.getFrameAtTime(2000000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                                    shortsThumbImg.setImageBitmap(thumbnail); // Display the generated thumbnail
                                    // Release is reached only when every earlier call succeeds; a
                                    // thrown exception skips to the log and leaves the thumbnail
                                    // as it was.
                                    mediaMetadataRetriever.release();
                                } catch (Exception e) {
                                    Log.e("retriever error", "unable to generate thumbnail");
                                }
                            } else {
                                // Clearing both fields makes the post button's null check fail, so
                                // the rejected file cannot be posted.
                                videoUri = null;
                                thumbnail = null;
                                shortsThumbImg.setImageDrawable(null);
                                // Show a warning for unsupported formats
                                Snackbar.make(relativeLayout, "Your selected file is not a MP4 video. Only MP4 videos are supported. click on the video button to select a new MP4 video", Snackbar.LENGTH_INDEFINITE)
                                        .setTextMaxLines(10)
                                        .setAction("ok", view -> {
                                            Toast.makeText(UploadShortsVideo.this, "Select a MP4 video", Toast.LENGTH_LONG).show();
                                        })
                                        .show();
                            }
                        } else {
                            Toast.makeText(UploadShortsVideo.this, "error in getting video", Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
    );

    /**
     * Handles click listeners for video upload, cancellation, and changing video selection.
     * Manages text trimming and input constraints for the short video description.
     * Validates the selected video's size and duration before upload.
     * Shows alerts when the file is too large or the video is too long.
     */
    private void handleClickListener() {

        // Sets up the description field with a limit of 400 and the "/400" label, and ties it to
        // the counter view.
        new CustomTextTrimmer().TextTrimmer(shorts_editText, countShortsDesc, 400, "/400");
        if (shorts_editText.isFocusable()) {
            shorts_editText.setMaxLines(5);
        }

        // Resets a description that holds only whitespace to an empty field.
        if (shorts_editText.getText().toString().trim().isEmpty()) {
            shorts_editText.setText("");
        }

        // Playback is stopped before finishing, so the video view is not left playing while the
        // activity closes.
        cancelShortVid.setOnClickListener(view -> {
            selectedShortsVideoView.stopPlayback(); // Stop the video before closing
            videoUri = null;
            finish();
        });

        changeShortVid.setOnClickListener(view -> {
            // The current selection is dropped before the picker opens. If the user then cancels
            // the picker, videoUri stays null and posting does nothing until a new MP4 is chosen.
            if (videoUri != null) {
                if (!videoUri.equals(Uri.parse(""))) {
                    selectedShortsVideoView.stopPlayback(); // Stop the video before changing
                    videoUri = null;
                }
            }

            // Uses the same intents as handleVideoPicker but without the profile check, because
            // this button is only reached once the screen is in use.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("video/mp4");
                activityVideoLauncher.launch(intent);
            } else {
                Intent intent = new Intent();
                intent.setType("video/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"video/mp4"});
                activityVideoLauncher.launch(intent);
            }
        });

        postShortVid.setOnClickListener(view -> {
            // Clicks before a valid MP4 with a thumbnail has been selected are ignored without any
            // message.
            if (videoUri != null && thumbnail != null) {
                // This progress dialog covers only the background checks. It is dismissed on the
                // main thread in every branch before an alert or the upload begins.
                Dialog dialog = GeneralFunctionalClass.CustomProgressDialog(this, "Processing video", true, true);

                executorService.execute(() -> {

                    long size = 0;
                    // The provider's SIZE column gives the byte count. A null cursor, a missing
                    // column (index -1) or an empty cursor leaves size at 0, and the size check
                    // then passes.
                    Cursor returnCursor = getContentResolver().query(videoUri, null, null, null, null);
                    if (returnCursor != null) {
                        try {
                            int sizeIndex = returnCursor.getColumnIndex(OpenableColumns.SIZE);
                            if (sizeIndex >= 0 && returnCursor.moveToFirst()) {
                                size = returnCursor.getLong(sizeIndex);
                            }
                        } finally {
                            returnCursor.close();
                        }
                    }

                    // Bytes are converted to mebibytes: 52,428,800 bytes is exactly 50.0 and
                    // passes, and one byte more gives just over 50 and is rejected.
                    double fileSize = size / (1024.0 * 1024.0);

                    // Stays 0 if reading the metadata throws, so the duration check
                    // then passes.
                    long fileDuration = 0;
                    try {
                        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                        retriever.setDataSource(getApplicationContext(), videoUri);

                        // Get the duration of the video in milliseconds
                        String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                        // The duration metadata is a millisecond string, for example "95000". A
                        // null value makes parseLong throw, and that exception is caught below.
                        fileDuration = Long.parseLong(time);
                        retriever.release();

                    } catch (IOException | RuntimeException e) {
                        Log.e("fileDuration error", String.valueOf(e.getMessage()));
                    }

                    // For example 180000 ms gives 180.0 seconds, which passes, while 180001 ms
                    // gives 180.001 and is rejected.
                    double fileDurationInSeconds = fileDuration / 1000.0;

                    // Dialogs can only be shown from the main thread, so the decision runs through
                    // the handler. Size is checked first, so a clip that is over both limits
                    // reports only the size.
                    handler.post(() -> {
                        if (fileSize > 50) {// check if file size is more than 50 megabyte
                            MaterialAlertDialogBuilder fileSizeErrDialog = new MaterialAlertDialogBuilder(UploadShortsVideo.this);
                            fileSizeErrDialog.setMessage("File size is bigger than 50 megabyte");
                            fileSizeErrDialog.setNegativeButton("Cancel", (di, i) -> {
                                di.dismiss();
                            });
                            fileSizeErrDialog.create().show();

                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        } else if (fileDurationInSeconds > 180) { // check if video file duration is more than 3 minutes
                            MaterialAlertDialogBuilder videoDuration = new MaterialAlertDialogBuilder(UploadShortsVideo.this);
                            videoDuration.setMessage("Video duration is more than 3 minutes");
                            videoDuration.setNegativeButton("Cancel", (di, i) -> {
                                di.dismiss();
                            });
                            videoDuration.create().show();

                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }

                        } else if (fileSize <= 50 && fileDurationInSeconds <= 180) {
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            uploadVideo();
                        }
                    });
                });
            }
        });
    }

    /**
     * Runs a fixed chain of asynchronous steps: upload the video, fetch its URL, compress and
     * upload the thumbnail, fetch that URL, write the Firestore document, then notify and
     * navigate. Each step starts only inside the success listener of the one before it. One ID
     * names the video object, the thumbnail object and the document. A failed upload is only
     * logged.
     */
    private void uploadVideo() {
        Boolean cancelable = true;
        Dialog dialog = GeneralFunctionalClass.CustomProgressDialog(UploadShortsVideo.this, "Posting short video ...", cancelable, cancelable);

        // The ID is taken once and reused, so the storage paths and the document key stay matched.
        String shorts_vidID = GeneralFunctionalClass.timeID();
        String shorts_time = GeneralFunctionalClass.GetCurrentDate12Hour();
        String shorts_currentYear = GeneralFunctionalClass.getCurrentYear();
        // A pick made while the cancellable dialog is open can replace or clear the field.
        final Bitmap thumbToUpload = thumbnail;

        // The video is stored under shorts_video/<id> from the selected URI.
        StorageReference videoRef = FirebaseStorage.getInstance().getReference().child("shorts_video")
                .child(shorts_vidID);
        videoRef.putFile(videoUri)
                .addOnSuccessListener(taskSnapshot -> {
                    // The download URL arrives asynchronously. The thumbnail chain below starts
                    // only after this field is assigned.
                    taskSnapshot.getStorage().getDownloadUrl().addOnSuccessListener(vidUri -> {
                        shorts_vidUrl = vidUri.toString();

                    // The thumbnail goes under shorts_thumb/<id>, the same ID as the video, so the
                    // two objects can be paired.
                    StorageReference thumbRef = FirebaseStorage.getInstance().getReference().child("shorts_thumb")
                            .child(shorts_vidID);
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // The bitmap is encoded to JPEG at quality 100 in memory and uploaded as raw
                    // bytes, so no temporary file is written.
                    thumbToUpload.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                    byte[] thumbData = baos.toByteArray();
                    thumbRef.putBytes(thumbData).addOnSuccessListener(taskSnapshot1 -> {
                                taskSnapshot1.getStorage().getDownloadUrl().addOnSuccessListener(uri -> {
                                    // The timestamp is epoch milliseconds taken when the thumbnail
                                    // URL arrives, not when the post button was pressed.
                                    long imageTimestamp = new Date().getTime();
                                    shorts_thumbUrl = uri.toString();
                                    // The description is read here, after both uploads finish, so
                                    // edits made during the upload are included in the post.
                                    String shorts_desc = shorts_editText.getText().toString().trim();

                                    HashMap<String, Object> data = new HashMap<>();
                                    data.put("shorts_id", shorts_vidID);
                                    data.put("shorts_date", shorts_time);
                                    data.put("shorts_vid", shorts_vidUrl);
                                    data.put("shorts_thumbnail", shorts_thumbUrl);
                                    // Fields without content in this flow are stored as empty
                                    // strings.
                                    data.put("shorts_text", "");
                                    data.put("userOwnPic", "");
                                    data.put("shorts_desc", shorts_desc);
                                    data.put("shorts_name", user.regUserName);
                                    data.put("user_id", user.regUserID);
                                    data.put("shorts_email", user.regEmail);
                                    data.put("timestamp", imageTimestamp);
                                    data.put("year", shorts_currentYear);

                                    firestore = FirebaseFirestore.getInstance();
                                    // set() on a document with a known key creates or overwrites
                                    // that document, so the ID also works as the post's key in the
                                    // shorts collection.
                                    firestore.collection("shorts").document(shorts_vidID).set(data).
                                            addOnSuccessListener(unused -> {

                                                // Notification errors are caught so that the dialog
                                                // is still dismissed and the Posts screen still
                                                // opens after a successful write.
                                                try {
                                                    // The message is the poster's name followed by a
                                                    // shortened description, and it is sent with the
                                                    // thumbnail URL and the post ID.
                                                    notification.sendBlogPostNotification(getString(R.string.short_videos),
                                                            user.regUserName + " posted a short clip: " + CustomTextTrimmer.shortenText(shorts_desc),
                                                            shorts_thumbUrl, shorts_vidID, "divine_blogs_topic_v1");

                                                    myGeneralClass.addNotificationToFireStore(getString(R.string.short_videos),
                                                            user.regUserName + " posted a short clip: " + CustomTextTrimmer.shortenText(shorts_desc),
                                                            shorts_thumbUrl, shorts_vidID, "divine_blogs_topic_v1", user.regEmail, "");
                                                } catch (Exception err) {
                                                    Log.e("notificationErr", "unable to send notification");
                                                }

                                                if (dialog.isShowing()) {
                                                    dialog.dismiss();
                                                }
                                                // Posts is started on top of this activity; this
                                                // screen is not finished here.
                                                startActivity(new Intent(UploadShortsVideo.this, Posts.class));
                                            });
                                });

                            })
                            .addOnFailureListener(e -> {
                                Log.e("video thumbnail", "video thumbnail upload to firebase error");
                            });
                    });
                })
                .addOnFailureListener(e -> {
                    Log.e("video upload", "video upload to firebase error");
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // shutdown() lets a running check finish but accepts no new tasks.
        executorService.shutdown();
        // Removes main-thread posts that are still queued, so a pending check result does not show
        // dialogs after the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
        // Also calls the account-status object's shutdown method, since that object was created in
        // onCreate and lives only as long as this screen.
        userAccountStatus.shutDownExecutorServiceFromUserAccountStatus();
    }
}
