/*
 * Lets the user write a blog post of text with either up to 15 gallery images or one MP4 video, or
 * edit the text of an existing post, and stores it in the "Blog Posts" Firestore collection. Two
 * result launchers fill shared state: selectedImagesUriModels for images, and videoUri plus
 * thumbnail for video. The image and video buttons clear each other's selection. Sending runs on a
 * single-thread executor, which uploads the images and then writes the document, or hands off to
 * uploadBlogWithVideo for the size check and the video, thumbnail and document writes. UI changes
 * go through a main-looper handler, and a connectivity receiver turns sending off and on.
 */
package com.renralia.hrmwbkslite.newActivities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renralia.hrmwbkslite.ChatGemini;
import com.renralia.hrmwbkslite.Posts;
import com.renralia.hrmwbkslite.R;
import com.renralia.hrmwbkslite.SendNotification;
import com.renralia.hrmwbkslite.UtilityClass.CustomTextTrimmer;
import com.renralia.hrmwbkslite.UtilityClass.GeneralFunctionalClass;
import com.renralia.hrmwbkslite.UtilityClass.MyGeneralClass;
import com.renralia.hrmwbkslite.UtilityClass.NetworkChangeReceiver;
import com.renralia.hrmwbkslite.UtilityClass.UserAccountStatus;
import com.renralia.hrmwbkslite.adapter.SelectedImagesUriAdapter;
import com.renralia.hrmwbkslite.interfaces.ContentManagementCallback;
import com.renralia.hrmwbkslite.interfaces.NetworkAction;
import com.renralia.hrmwbkslite.model.SelectedImagesUriModel;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Implements ContentManagementCallback so that the image adapter, which is built with this
 * activity as its callback, can report a new selection size through selectedImagesCount.
 */
public class ContentManagement extends AppCompatActivity  implements ContentManagementCallback {
    CustomTextTrimmer customTextTrimmer;
    /**
     * Frame grabbed from the chosen video when it is picked. uploadBlogWithVideo needs it non-null
     * to write a video post and shows a failure message when it is null.
     */
    Bitmap thumbnail;
    VideoView videoView;
    RelativeLayout preview_video_layout;
    RecyclerView recyclerView;
    RelativeLayout thumbnail_layout;
    ImageView vidThumbnailImg;
    EditText writeBlog;
    Button selectImage, sendPost, send_edited_post;
    Button attach_video;
    StorageReference storageReference; //stores blog pictures
    /**
     * MIME type of the last picked video, taken from the content resolver or from the file
     * extension. Only "video/mp4" is accepted.
     */
    String mimeType;
    /**
     * Storage paths for the uploaded video and its JPEG thumbnail. Both use the same post ID as
     * the file name, under the "blog_videos" and "blog_video_thumbs" folders.
     */
    StorageReference videoPath, thumbnailPath;
    private boolean isPaused = false; // Track the pause/resume state
    /**
     * Picked images, each holding its URI as a string. The image launcher keeps this at no more
     * than 15 entries and the video button empties it. It is created in onCreate before any click
     * handler can read it.
     */
    ArrayList<SelectedImagesUriModel> selectedImagesUriModels;
    SelectedImagesUriAdapter selectedImagesUriAdapter;
    TextView uploadVidPreviewInfo, selectedImagesCount;
    ConstraintLayout constraintLayout, blogBottomButtonsLayout;
    /**
     * Static, so every instance of this activity shares these values. uploadBlogWithVideo sets
     * both before it builds the Firestore map that reads them, and the thumbnail URL is used again
     * as the notification image.
     */
    public static String DOWNLOAD_VID_URL;
    public static String DOWNLOAD_THUMB_URL;
    TextView maximum_blog_text;
    @Override
    public void selectedImagesCount(int size) {
        String selectedImages = "selected(" + size + ")    maximum (15)";
        selectedImagesCount.setText(selectedImages);
    }

    GeneralFunctionalClass.User user; //this class serves as a POJO for the user details
    SendNotification notification;
    CircleImageView ai_assistant;
    GeneralFunctionalClass functionalClass = new GeneralFunctionalClass();
    private NetworkChangeReceiver networkChangeReceiver;
    ImageView addEmoji;
    PopupWindow emojiPopUpWindow;
    /**
     * One worker thread, so posting tasks run one at a time. onDestroy shuts it down, which still
     * lets an already queued task finish.
     */
    ExecutorService executorService = Executors.newSingleThreadExecutor();
    /**
     * Main-thread handler. The posting code starts on the executor thread, so it posts dialog,
     * button and Snackbar changes through this handler.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    NestedScrollView nestedScrollView;
    SharedPreferences sharedpref;
    Uri videoUri;
    MyGeneralClass myGeneralClass = new MyGeneralClass();
    /**
     * Registered as a field initializer, so registration happens while the activity is
     * constructed, which the Activity Result API requires before the activity starts. The callback
     * checks the MIME type, starts a looping preview, wires tap-to-pause and grabs a thumbnail
     * frame.
     */
    ActivityResultLauncher<Intent> activityVideoLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    int activityResult = result.getResultCode();
                    Intent data = result.getData();
                    // -1 is the platform's RESULT_OK value. A cancelled picker falls through and
                    // changes nothing.
                    if (activityResult == -1) {
                        if (data != null) {
                            videoUri = data.getData();
                            // Content URIs report their type through the resolver. Other schemes,
                            // such as file URIs, fall back to a lookup by extension, which is
                            // lowercased so that an upper-case extension maps the same way.
                            if (videoUri.getScheme().equals("content")) {
                                ContentResolver cR = getApplicationContext().getContentResolver();
                                mimeType = cR.getType(videoUri);
                            } else {
                                String fileExtension = MimeTypeMap.getFileExtensionFromUrl(videoUri.toString());
                                mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension.toLowerCase());
                            }
                            // The null check is needed because either lookup can return null for a
                            // type it does not know.
                            if (mimeType != null && mimeType.equals("video/mp4")) {
                                uploadVidPreviewInfo.setVisibility(View.GONE);
                                videoView.setVideoURI(videoUri);
                                videoView.setOnPreparedListener(mediaPlayer -> {
                                    videoView.start();
                                    mediaPlayer.setLooping(true); // Loop the video
                                });
                                // setOnClickListener replaces any earlier listener, so picking
                                // another video still leaves one toggle. Each tap flips isPaused:
                                // a tap that sets it true pauses, and the next tap resumes.
                                preview_video_layout.setOnClickListener(view -> {
                                    isPaused = !isPaused; // Toggle the pause/resume state
                                    if (isPaused) {
                                        // Pause the video
                                        try {
                                            videoView.pause();
                                        } catch (Exception e) {
                                            Log.e("pause error", e.getMessage());
                                        }

                                    } else {
                                        // Resume the video
                                        try {
                                            videoView.start();
                                        } catch (Exception e) {
                                            Log.e("resume error", e.getMessage());
                                        }
                                    }
                                });
                                // The retriever can throw on an unreadable source. The error is
                                // only logged, so thumbnail is left as it was and the image view
                                // shows that value.
                                try{
                                    MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                                    mediaMetadataRetriever.setDataSource(ContentManagement.this, videoUri);
                                    // The time is given in microseconds. OPTION_CLOSEST_SYNC
                                    // returns the sync frame nearest that time, so the grabbed
                                    // frame can sit a little before or after it.
                                    thumbnail = mediaMetadataRetriever.getFrameAtTime(2000000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC); // Get frame at 2 seconds
                                    mediaMetadataRetriever.release();
                                }catch (Exception e){
                                    Log.e("retriever error", e.getMessage());
                                }
                                vidThumbnailImg.setImageBitmap(thumbnail);
                            } else {
                                // Clearing videoUri makes sendBlogPostToServer take the no-video
                                // path. The indefinite Snackbar stays until the user acts on it.
                                videoUri = null;
                                vidThumbnailImg.setImageDrawable(null);
                                Snackbar.make(constraintLayout, "Your selected file is not a MP4 video. Only MP4 videos are supported. " +
                                        "click on the video button to select a new MP4 video", Snackbar.LENGTH_INDEFINITE)
                                        .setTextMaxLines(10).setAction("ok", view -> {
                                            Toast.makeText(ContentManagement.this, "Select a MP4 video", Toast.LENGTH_LONG).show();
                                        }).show();
                            }
                        } else {
                            // Reached when a successful result carries no intent data.
                            Toast.makeText(ContentManagement.this, "error in getting video", Toast.LENGTH_LONG).show();
                        }
                    }
                }
            });
    /**This is an instance of the ActivityResultLauncher which is used to get multiple images from the gallery*/
    ActivityResultLauncher<Intent> activityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            int checkResult = result.getResultCode();
            Intent data = result.getData();
            // Only a successful result with data is handled. Because EXTRA_ALLOW_MULTIPLE is set,
            // a multi-pick arrives as ClipData, while a single pick may come back only through
            // getData.
            if (checkResult == -1 && data != null) {
                ClipData clipData = data.getClipData();
                if (clipData != null) {
                    List<SelectedImagesUriModel> imagesUriList = new ArrayList<>();
                    // Example: with 12 images already held and 5 picked, items 0 to 2 are taken
                    // (12+0, 12+1 and 12+2 are all under 15). Item 3 sees 12+3 = 15 and breaks,
                    // leaving 15 in total.
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        // The cap counts the items already in selectedImagesUriModels and those
                        // this batch has collected in imagesUriList, which is added after the loop.
                        if (selectedImagesUriModels.size() + imagesUriList.size() < 15) {
                            SelectedImagesUriModel selectedImagesUriModel = new SelectedImagesUriModel();
                            Uri blogImagesUri = clipData.getItemAt(i).getUri();
                            selectedImagesUriModel.setImageUri(blogImagesUri.toString());
                            imagesUriList.add(selectedImagesUriModel);
                            String imageUri = blogImagesUri.toString();
                            Log.d("blogimage", imageUri);
                        } else {
                            break;
                        }
                    }
                    // The adapter is rebuilt over the same list each time, with this activity as
                    // its callback, and the grid is set to three columns.
                    selectedImagesUriModels.addAll(imagesUriList);
                    selectedImagesUriAdapter = new SelectedImagesUriAdapter(ContentManagement.this, selectedImagesUriModels, ContentManagement.this);
                    recyclerView.setLayoutManager(new GridLayoutManager(ContentManagement.this, 3, GridLayoutManager.VERTICAL, false));
                    recyclerView.setAdapter(selectedImagesUriAdapter);
                    selectedImagesUriAdapter.notifyDataSetChanged();

                } else {
                    // The single pick branch is refused at 15, which a batch never passes.
                    if (selectedImagesUriModels.size() == 15) {
                        return;
                    } else {
                        // Appends one image, which can bring the count to exactly 15.
                        SelectedImagesUriModel selectedImagesUriModel = new SelectedImagesUriModel();
                        Uri imageView = data.getData();
                        selectedImagesUriModel.setImageUri(imageView.toString());
                        selectedImagesUriModels.add(selectedImagesUriModel);
                        selectedImagesUriAdapter = new SelectedImagesUriAdapter(ContentManagement.this, selectedImagesUriModels, ContentManagement.this);
                        recyclerView.setAdapter(selectedImagesUriAdapter);
                        selectedImagesUriAdapter.notifyDataSetChanged();
                    }
                }
                // Both branches above have just assigned the adapter, so its count matches the
                // list.
                String selectImages = "selected(" + selectedImagesUriAdapter.getItemCount() + ")    maximum (15)";
                selectedImagesCount.setText(selectImages);
            }
        }
    });
    SharedPreferences.Editor editor;
    /**
     * Stub for the AI prompt panel. ChatWithAI inflates it on the first tap of the assistant icon.
     */
    ViewStub viewStub;

    /**
     * Set after the one allowed inflate, so later taps only change visibility.
     */
    private boolean isViewStubInflated;
    /**
     * Progress dialog shown while posting. It is dismissed by a successful write or by
     * showPostFailure.
     */
    Dialog customDialog;
    UserAccountStatus userAccountStatus;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.supportRequestWindowFeature(1);
        this.supportRequestWindowFeature(109);
        setContentView(R.layout.activity_content_management);

        // Must run first, because every later step reads the view fields that initViews fills.
        initViews();
        notification = new SendNotification(ContentManagement.this); //instantiate the notification class
        customTextTrimmer = new CustomTextTrimmer();
        customTextTrimmer.TextTrimmer(writeBlog, maximum_blog_text,4000, "/" + 4000);
        user = functionalClass.getUserDetailsOnly(ContentManagement.this); //this will get the registered user details
        // Created before handlePreferences, whose online callback calls checkUserBlockStatus on
        // it. onDestroy shuts its executor down.
        userAccountStatus = new UserAccountStatus(this,blogBottomButtonsLayout,true);
        // Must exist before handleClickEvents, whose video button reads it, and before any picker
        // result adds to it.
        selectedImagesUriModels = new ArrayList<>();
        //now we receive the data sent for editing, if any
        receiveIncomingDataForEdit();
        //now handle the click events
        handleClickEvents();
        //now chat with Ai
        ChatWithAI();
        //now handle the preference used to check for the user theme selected
        handlePreferences();
        MyGeneralClass.CallOnBackPressed(ContentManagement.this, null, true);
    }

    /**
     * Applies the saved night or light colours, shows the feature tour while its flag is still
     * true, and registers the connectivity receiver that onDestroy unregisters.
     */
    private void handlePreferences() {
        // Two preference files are read in turn through the same field. The theme is read first
        // and defaults to the light colours.
        sharedpref = getSharedPreferences("Theme type selected", MODE_PRIVATE);
        boolean isNightThemeActivated = sharedpref.getBoolean("night mode", false);
        if (isNightThemeActivated) {
            //you're using the night theme
            nestedScrollView.setBackgroundColor(getResources().getColor(R.color.warmer_dark_shade));
            writeBlog.setHintTextColor(getResources().
                    getColor(R.color.white));
            addEmoji.setImageResource(R.drawable.outline_emoji_emotions_24);
        } else {
            nestedScrollView.setBackgroundColor(Color.parseColor("#efefef"));
            writeBlog.setHintTextColor(getResources().getColor(R.color.black));
            addEmoji.setImageResource(R.drawable.baseline_emoji_emotions_24); //you're using the normal theme
        }
        // The tour flag defaults to true and onDestroy writes false, so the tour appears only
        // until the activity is first destroyed.
        sharedpref = getSharedPreferences("this content popup message", MODE_PRIVATE);
        Boolean showPopUp = sharedpref.getBoolean("show", true);
        if (showPopUp) {
            handleTourMessages(); //this will show you the pop up with limited number of times
        }
        // whenOnline re-enables sending and the AI and emoji controls only when whenOffline has
        // disabled them. It rechecks whether the account is blocked on every online event.
        networkChangeReceiver = new NetworkChangeReceiver(new NetworkAction() {
            @Override
            public void whenOnline() {
                try {
                    if (!sendPost.isEnabled()) { // if the button is disabled then set it to enabled again
                        sendPost.setEnabled(true);
                        ai_assistant.setVisibility(View.VISIBLE);
                        addEmoji.setVisibility(View.VISIBLE);
                        Snackbar.make(constraintLayout, "you're back online", Snackbar.LENGTH_LONG).show();
                    }
                    userAccountStatus.checkUserBlockStatus();
                } catch (Exception e) {
                    Log.e("Network receiver error", "unable to receive broadcast");
                }
            }

            @Override
            public void whenOffline() {
                try {
                    sendPost.setEnabled(false);
                    ai_assistant.setVisibility(View.GONE);
                    addEmoji.setVisibility(View.GONE);
                    Snackbar.make(constraintLayout, "Your internet connection is off, your drafted post won't be published",
                            Snackbar.LENGTH_INDEFINITE).show();
                } catch (Exception e) {
                    Log.e("Network receiver error", "unable to receive broadcast");
                }
            }
        });

        // CONNECTIVITY_ACTION is a platform broadcast. The receiver stays registered until
        // onDestroy.
        registerReceiver(networkChangeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Builds parallel one-entry arrays, so index 0 of each describes the single tour step, which
     * focuses on the AI assistant icon.
     */
    private void handleTourMessages() {
        List<View> showcaseFocusList = new ArrayList<>();
        showcaseFocusList.add(ai_assistant);
        String[] contentMessages = new String[]{"Use Ai assistant to assist you in writing blogs." +
                " Send a topic of interest as your prompt and receive  a wealth of information, potential outlines," +
                " creative suggestions, and even drafted paragraphs to kickstart your writing process"};
        int[] logoImg = new int[]{R.drawable.baseline_auto_awesome_40_white};
        int[] resIds = new int[]{R.color.hbrLogoTeal};
        int[] textDirection = new int[]{0};
        MyGeneralClass.ShowTourMessage(ContentManagement.this, ai_assistant, 0,
                showcaseFocusList, logoImg, resIds, textDirection, contentMessages, constraintLayout);
    }

    /**
     * Checks the text, locks the send button and shows progress. Then, on the executor, it starts
     * one upload per picked image. A video post goes to uploadBlogWithVideo; otherwise the image
     * download URLs are gathered and uploadBlogWithImage writes the document.
     */
    private void sendBlogPostToServer() {
        // The text is trimmed before the check, so input of only spaces or newlines counts as
        // empty and the field shows an error.
        String writtenContent = Objects.requireNonNull(writeBlog.getText()).toString().trim();

        if (writtenContent.trim().isEmpty()) {
            writeBlog.setError("Write something");
            writeBlog.requestFocus();
            return;
        } else {
            // The button is disabled to prevent double posting. The oversized-video answer, a
            // failed upload and the online callback enable it again.
            sendPost.setEnabled(false);
            customDialog = GeneralFunctionalClass.CustomProgressDialog(ContentManagement.this, "Posting Blog...", true, false);
        }
        //send the post to the server
        final String current_date = GeneralFunctionalClass.GetCurrentDate24Hour();
        executorService.execute(()->{
            // The image loop runs even when a video is attached. The video button empties the
            // image list and the image button clears videoUri, so at most one of the two is set
            // here.
            storageReference = FirebaseStorage.getInstance().getReference().child("post-pics"); //the child is the folder where it will be stored
            //this will upload the images when clicked, and then create a blog post in the cloud firestore
            //this list stores the tasks that yield the download url of each uploaded image
            List<Task<Uri>> uploadTasks = new ArrayList<>();
            for (SelectedImagesUriModel uriModel : selectedImagesUriModels) {
                Uri blogImageUri = Uri.parse(uriModel.getImageUri());
                if (blogImageUri != null) {
                    // The file name joins the user name and the value from GenerateRandomDigits,
                    // all under the "post-pics" folder.
                    String fileName = user.regUserName + GeneralFunctionalClass.GenerateRandomDigits();
                    StorageReference imageRef = storageReference.child(fileName);
                    // continueWithTask chains the download-URL request after the upload, so each
                    // task added to uploadTasks ends with that image's URL.
                    Task<Uri> task = imageRef.putFile(blogImageUri).continueWithTask(uploadTask -> {
                        if (!uploadTask.isSuccessful()) {
                            Log.e("upload error", "FAILED TO UPLOAD IMAGE");
                        }
                        return imageRef.getDownloadUrl();
                    });
                    uploadTasks.add(task);
                }
            }
            //if a video is attached then upload the post with the video
            if (videoUri != null) {
                uploadBlogWithVideo(current_date, writtenContent);
            } else { //else upload the post with no video attached to the post
                // whenAllSuccess fails if any task fails. With no images the list is empty and it
                // succeeds at once with no results, which gives a text-only post with an empty
                // images list.
                Tasks.whenAllSuccess(uploadTasks).addOnSuccessListener(objects -> {
                    List<String> downloadUrls = new ArrayList<>();
                    for (Object object : objects) {
                        downloadUrls.add(object.toString());
                    }
                    // The same timeID helper also names video posts, so both kinds of document get
                    // their ID the same way.
                    String imagePostID = GeneralFunctionalClass.timeID();
                    uploadBlogWithImage(imagePostID, writtenContent, downloadUrls, current_date);
                }).addOnFailureListener(e -> {
                    Log.e("upload tasks error", "failed to upload images");
                    showPostFailure("Failed to upload images, please try again");
                });
            }
        });



    }

    /**
     * Posts to the main looper, so any thread can call it. It closes the progress dialog if it is
     * open, re-enables send and shows the message.
     */
    private void showPostFailure(String message) {
        handler.post(() -> {
            if (customDialog != null && customDialog.isShowing()) {
                customDialog.dismiss();
            }
            sendPost.setEnabled(true);
            Snackbar.make(constraintLayout, message, Snackbar.LENGTH_LONG).show();
        });
    }

    /**
     * Reads the video size and rejects files over 100 MB. It then chains: upload the video, get
     * its URL, upload the JPEG thumbnail, get its URL, write the document. A failure at any step
     * ends in showPostFailure with a message for that step.
     */
    private void uploadBlogWithVideo(String current_date, String writtenContent) {
        long maxFileSizeInMB = 100;
        ContentResolver cr = this.getContentResolver();
        /*DESCRIPTION. columnIndexSize is an integer that determines the index to use when getting the length of the video on the disk*/
        long fileSize = 0;
        // If the provider returns no cursor or has no SIZE column, fileSize stays 0 and the video
        // passes the size check.
        Cursor cursor = cr.query(videoUri, null, null, null, null);
        if (cursor != null) {
            try {
                int columnIndexSize = cursor.getColumnIndex(OpenableColumns.SIZE);
                if (columnIndexSize >= 0 && cursor.moveToFirst()) {
                    fileSize = cursor.getLong(columnIndexSize);
                }
            } finally {
                cursor.close();
            }
        }

        // Example: 157,286,400 bytes / 1,048,576 = 150.0 MB, which is above 100, so the dialog is
        // shown. 52,428,800 bytes gives 50.0 and the upload goes ahead.
        double fileSizeInMB = fileSize / (1024.0 * 1024.0);
        if (fileSizeInMB > maxFileSizeInMB) {
            // This method runs on the executor thread, so the dialog and button changes are posted
            // to the main looper.
            handler.post(() -> {
                new MaterialAlertDialogBuilder(this)
                        .setMessage("File size is bigger than " + maxFileSizeInMB + " megabytes")
                        .setNegativeButton("Cancel", (dialog, id) ->
                                dialog.dismiss())
                        .show();
                if (customDialog.isShowing()) {
                    customDialog.dismiss();
                }
                sendPost.setEnabled(true);
            });

        } else if (fileSizeInMB <= maxFileSizeInMB) {
            //this records the current time and returns it as a string which is used as a filename
            String blogPostID = GeneralFunctionalClass.timeID();
            // The video and thumbnail files share blogPostID as their name, and the Firestore
            // document uses the same ID.
            videoPath = FirebaseStorage.getInstance().getReference().child("blog_videos")
                    .child(blogPostID);
            videoPath.putFile(videoUri).addOnSuccessListener(taskSnapshot -> {
                //once the video is uploaded, fetch its download url
                Task<Uri> uriTask = taskSnapshot.getStorage().getDownloadUrl();
                // The video URL is set first, and the thumbnail upload and Firestore write below
                // run only once it is known.
                uriTask.addOnSuccessListener(downloadVideoUri -> {
                    // Kept in the static field so the nested thumbnail callbacks below can read it
                    // when they build the map.
                    DOWNLOAD_VID_URL = downloadVideoUri.toString();

                //this will upload the thumbnail for the video
                if (thumbnail != null) {
                    StorageReference thumbStorageRef = FirebaseStorage.getInstance().getReference()
                            .child("blog_video_thumbs");

                    // Convert Bitmap to byte array
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // Quality 100 keeps the most detail JPEG allows. The bytes are held in memory
                    // and sent with putBytes, because the bitmap has no file of its own.
                    thumbnail.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                    byte[] thumbnailData = baos.toByteArray();
                    thumbnailPath = thumbStorageRef.child(blogPostID);

                    // Upload the thumbnail bytes to Firebase Storage
                    thumbnailPath.putBytes(thumbnailData)
                            .addOnSuccessListener(taskSnapshot1 -> {
                                // Get the download URL of the uploaded thumbnail
                                taskSnapshot1.getStorage().getDownloadUrl().addOnSuccessListener(uri -> {
                                    FirebaseFirestore firestore = FirebaseFirestore.getInstance();
                                    DOWNLOAD_THUMB_URL = uri.toString();
                                    DocumentReference uploadRef = firestore
                                            .collection("Blog Posts").document(blogPostID);
                                    // Millisecond time from the device clock, stored next to the
                                    // formatted blog_date string.
                                    long timestamp = new Date().getTime();
                                    Map<String, Object> uploadMap = new HashMap<>();
                                    // Uses the same field names as uploadBlogWithImage, except
                                    // that this map has no images field and carries the two URLs.
                                    uploadMap.put("postID", blogPostID);
                                    uploadMap.put("blog_date", current_date);
                                    uploadMap.put("blogger_name", user.regUserName);
                                    uploadMap.put("blog_message", writtenContent);
                                    uploadMap.put("video_url", DOWNLOAD_VID_URL);
                                    uploadMap.put("video_thumb", DOWNLOAD_THUMB_URL);
                                    uploadMap.put("blogger_email",user.regEmail);
                                    uploadMap.put("blogger_id", user.regUserID);
                                    uploadMap.put("bloggerpageid", customTextTrimmer.sanitizeText(user.regEmail));
                                    // arrayUnion with no elements stores an empty array when the
                                    // document is newly set.
                                    uploadMap.put("edifiedby", FieldValue.arrayUnion());
                                    uploadMap.put("timestamp",timestamp);
                                    // A failed write closes the progress dialog and enables the
                                    // send button again.
                                    uploadRef.set(uploadMap).addOnSuccessListener(unused -> {
                                        // On success the dialog is dismissed but send stays
                                        // disabled. The Done action opens Posts.
                                        handler.post(() -> {
                                            customDialog.dismiss();
                                            Snackbar.make(constraintLayout, "Hi " + user.regUserName
                                                    + ", Your post IS successfully uploaded. Others will see it on their feed", Snackbar.LENGTH_INDEFINITE)
                                                    .setTextMaxLines(10)
                                                    .setAction("Done", view -> {
                                                        startActivity(new Intent(ContentManagement.this, Posts.class));
                                                    }).show();
                                            // Notification errors are only logged, so the post
                                            // stays published even if they fail.
                                            try {
                                                notification.sendBlogPostNotification(getString(R.string.divine_blogs_video), user.regUserName + " posted a new blog with video: " + writtenContent,
                                                        DOWNLOAD_THUMB_URL, blogPostID, "divine_blogs_topic_v1");
                                                myGeneralClass.addNotificationToFireStore(getString(R.string.divine_blogs_video), CustomTextTrimmer.shortenText(writtenContent),
                                                        DOWNLOAD_THUMB_URL, blogPostID, "divine_blogs_topic_v1",user.regEmail,"");
                                            } catch (Exception e) {
                                                Log.e("notificationErr", "unable to send notification");
                                            }
                                        });
                                    }).addOnFailureListener(e -> showPostFailure("Failed to post, please try again"));
                                }).addOnFailureListener(e -> showPostFailure("Failed to get the thumbnail link, please try again"));
                            }).addOnFailureListener(e -> showPostFailure("Failed to upload the thumbnail, please try again"));
                } else {
                    // Reached when no frame was read at pick time. The video is already uploaded
                    // by then, but no document is written.
                    showPostFailure("Unable to read a thumbnail from this video, please select another MP4 video");
                }
                }).addOnFailureListener(e -> showPostFailure("Failed to get the video link, please try again"));
            }).addOnFailureListener(e -> showPostFailure("Failed to upload the video, please try again"));
        }
    }

    /**
     * Writes the post document under postId. A post with images or text only has no video, so the
     * video fields are null.
     */
    private void uploadBlogWithImage(String postId, String writtenPost, List<String> blogImagesList, String currentDate) {
        // Unlike the video path, success is checked with isSuccessful inside a complete listener,
        // and the failure listener shows the error message.
        long timeStamp = new Date().getTime();
        FirebaseFirestore firestore = FirebaseFirestore.getInstance();
        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put("postID", postId);
        dataMap.put("blog_date", currentDate);
        dataMap.put("blogger_name", user.regUserName);
        dataMap.put("blog_message", writtenPost);
        dataMap.put("images", blogImagesList);
        dataMap.put("video_url", null);
        dataMap.put("video_thumb", null);
        dataMap.put("blogger_id", user.regUserID);
        dataMap.put("blogger_email", user.regEmail);
        dataMap.put("bloggerpageid", customTextTrimmer.sanitizeText(user.regEmail));
        dataMap.put("edifiedby", FieldValue.arrayUnion());
        dataMap.put("timestamp", timeStamp);
        firestore.collection("Blog Posts").
                document(postId).
                set(dataMap).addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        handler.post(() -> {
                            customDialog.dismiss();
                            Snackbar.make(constraintLayout, "Hi " + user.regUserName
                                    + ", Your post IS successfully uploaded. Others will see it on their feed", Snackbar.LENGTH_INDEFINITE)
                                    .setTextMaxLines(10)
                                    .setAction("Done", view -> {
                                        startActivity(new Intent(ContentManagement.this, Posts.class));
                                    }).show();
                            try {
                                //use a default image when the post does not contain any images
                                String postImage = "https://imageref404.jpg";
                                if (!blogImagesList.isEmpty()) {
                                    postImage = blogImagesList.get(0);
                                }
                                notification.sendBlogPostNotification(getString(R.string.divine_blogs_full), user.regUserName + " posted a new blog: " + writtenPost,
                                        postImage, postId, "divine_blogs_topic_v1");
                                myGeneralClass.addNotificationToFireStore(getString(R.string.divine_blogs_full), CustomTextTrimmer.shortenText(writtenPost),
                                        postImage, postId, "divine_blogs_topic_v1",user.regEmail,"");
                            } catch (Exception e) {
                                Log.e("notificationErr", "unable to send notification");
                            }
                        });

                    }
                }).addOnFailureListener(e -> {
                    Log.e("blog post", "failed to post content");
                    showPostFailure("Failed to post, please try again");
                });
    }

    /**
     * Reads the edit extras. A non-empty "blog text" switches the screen to edit mode, and the
     * send-edit listener is wired in every case.
     */
    private void receiveIncomingDataForEdit() {
        String previousText = getIntent().getStringExtra("blog text");
        String doc_ID = getIntent().getStringExtra("doc ID");
        String originalBlogDate = getIntent().getStringExtra("original post date");
        String blogYear = getIntent().getStringExtra("blog_year");
        // With no timestamp extra the current time is used, so the updated document would carry
        // the time of editing.
        long timeStamp = getIntent().getLongExtra("post timestamp", new Date().getTime());
        // Null or empty text leaves the create controls visible and leaves send_edited_post as the
        // layout sets it.
        if (previousText != null && !previousText.isEmpty()) {
            writeBlog.setText(previousText);
            //hide other functions except edited send
            selectImage.setVisibility(View.GONE);
            attach_video.setVisibility(View.GONE);
            send_edited_post.setVisibility(View.VISIBLE);
            thumbnail_layout.setVisibility(View.GONE);
            preview_video_layout.setVisibility(View.GONE);
            sendPost.setVisibility(View.GONE);
            ai_assistant.setVisibility(View.GONE);
        }

        //this is when you want to send the edited data to the server so it can be reflected
        send_edited_post.setOnClickListener(v -> {
            FirebaseFirestore fs = FirebaseFirestore.getInstance();
            //ending is formatted to look like this: post message, new line, Edited:date
            String edited_text = writeBlog.getText().toString() + "\n" + "Edited:" + GeneralFunctionalClass.GetCurrentDate12Hour();
            DocumentReference editedPostRef = fs.collection("Blog Posts").document(doc_ID);
            // The ID, original date, year and timestamp come from the extras read above, so the
            // post keeps its ID and its original date.
            Map<String, Object> editMap = new HashMap<>();
            editMap.put("postID", doc_ID);
            editMap.put("blog_date", originalBlogDate);
            editMap.put("blogger_name", user.regUserName);
            editMap.put("blog_message", edited_text);
            editMap.put("blogger_id", user.regUserID);
            editMap.put("year",blogYear);
            editMap.put("timestamp",timeStamp);
            // update changes only the listed fields, so images, video_url, video_thumb and other
            // stored fields keep their values. Firestore fails an update when no document has that
            // ID.
            editedPostRef.update(editMap).addOnSuccessListener(unused -> {
                Snackbar.make(v, "Your Post have been updated successfully", Snackbar.LENGTH_INDEFINITE)
                        .setAction("Done", view -> startActivity(new Intent(ContentManagement.this, Posts.class)))
                        .setTextMaxLines(2).show();
                try {
                    String topic = "divine_blogs_topic_v1";
                    // Edit notifications always use the fallback image URL, because this screen
                    // does not load the post's images.
                    notification.sendBlogPostNotification(getString(R.string.divine_blogs_full),
                            user.regUserName + " updated his blog post: " + edited_text,
                            "https://imageref404.jpg", doc_ID, topic);
                    myGeneralClass.addNotificationToFireStore(getString(R.string.divine_blogs_full), CustomTextTrimmer.shortenText(edited_text),
                            "https://imageref404.jpg", doc_ID, topic,user.regEmail,"");
                } catch (Exception e) {
                    Log.e("notificationErr", "FAILED TO SEND");
                }

            });


        });

    }

    /**
     * Wires the image, video, emoji and send buttons. The image and video buttons each hide the
     * other's preview and clear its selection, so a post carries only one kind of media.
     */
    private void handleClickEvents() {
        selectImage.setOnClickListener(view -> {
            //we are selecting images
            if (recyclerView.getVisibility() == View.GONE) {
                recyclerView.setVisibility(View.VISIBLE);
                selectedImagesCount.setVisibility(View.VISIBLE);
            }
            //make sure video is disabled
            if (preview_video_layout.getVisibility() == View.VISIBLE) {
                preview_video_layout.setVisibility(View.GONE);
                thumbnail_layout.setVisibility(View.GONE);
                // Clearing videoUri is what makes sendBlogPostToServer take the image path.
                videoUri = null;
            }
            //this will pick the images from the gallery
            imagePicker();
        });

        attach_video.setOnClickListener(view -> {
            if (recyclerView.getVisibility() == View.VISIBLE) {
                recyclerView.setVisibility(View.GONE);
                selectedImagesCount.setVisibility(View.GONE);
            }
            if (preview_video_layout.getVisibility() == View.GONE) {
                preview_video_layout.setVisibility(View.VISIBLE);
                thumbnail_layout.setVisibility(View.VISIBLE);
            }
            // The list can only be non-empty after an image result, and that result always creates
            // the adapter, so the adapter exists when it is notified here.
            if (!selectedImagesUriModels.isEmpty()) {
                selectedImagesUriModels.clear();
                selectedImagesUriAdapter.notifyDataSetChanged();
            }

            // From Android R onward, ACTION_OPEN_DOCUMENT with CATEGORY_OPENABLE is used. Older
            // versions use ACTION_GET_CONTENT and add EXTRA_MIME_TYPES to limit the picker to MP4.
            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
                try {
                    Intent videoIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                    videoIntent.addCategory(Intent.CATEGORY_OPENABLE);
                    videoIntent.setType("video/mp4");
                    activityVideoLauncher.launch(videoIntent);
                } catch (Exception e) {
                    Log.e("videoIntentErr", e.getMessage());
                }
            } else {
                Intent videoIntent = new Intent();
                videoIntent.setType("video/mp4");
                videoIntent.setAction(Intent.ACTION_GET_CONTENT);
                videoIntent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"video/mp4"}); // Specify MIME type for MP4 videos
                activityVideoLauncher.launch(videoIntent);
            }
        });

        addEmoji.setOnClickListener(v->{
            MyGeneralClass.showEmojiPopUpWindow(ContentManagement.this, writeBlog, blogBottomButtonsLayout,
                    constraintLayout);
            GeneralFunctionalClass.hideKeyboard(ContentManagement.this,v);
        });

        sendPost.setOnClickListener(view -> sendBlogPostToServer());

        GeneralFunctionalClass.handleEditing(writeBlog);
    }

    /**
     * The assistant icon inflates the prompt panel on the first tap and shows it again on later
     * taps. Sending a prompt opens ChatGemini with the text as the "prompt" extra.
     */
    private void ChatWithAI() {
        ai_assistant.setOnClickListener(v -> {
            if (!isViewStubInflated) {
                // The listener is set before inflate so that it runs during that single inflate
                // and can wire the panel's views.
                viewStub.setOnInflateListener((stub, inflated) -> {
                    // Initialize views within the inflated layout
                    EditText editText = inflated.findViewById(R.id.edit_text_chat);
                    ImageView imageView = inflated.findViewById(R.id.sendPrompt);
                    CircleImageView circleImageView = inflated.findViewById(R.id.cancel_button);
                    if (editText.isFocusable()) {
                        editText.setMaxLines(5);
                    }
                    circleImageView.setVisibility(View.VISIBLE);
                    String message = "hi " + user.regUserName + "\n\ud83d\ude0a" +
                            "i am your Ai assistant what do you want to write about, i can be of good help.";
                    editText.setHint(message);
                    //now handle clicks
                    imageView.setOnClickListener(imageClick -> {
                        if (editText.getText().toString().isEmpty()) {
                            editText.setError("Please write something you want me to help you on");
                            editText.requestFocus();
                        } else {
                            String prompt = editText.getText().toString();
                            //start the chat screen with this prompt
                            Intent geminiIntent = new Intent(ContentManagement.this, ChatGemini.class);
                            geminiIntent.putExtra("prompt", prompt);
                            startActivity(geminiIntent);
                        }
                    });

                    circleImageView.setOnClickListener(view -> {
                        editText.setText("");
                        // After inflation, setVisibility on a ViewStub applies to the inflated
                        // view, so this hides the panel and the else branch below can show it
                        // again.
                        viewStub.setVisibility(View.GONE);
                    });
                });
                // A ViewStub can be inflated only once, because it removes itself from the
                // hierarchy. The flag keeps later taps away from this call.
                viewStub.inflate();
                isViewStubInflated = true;
            } else {
                if (viewStub.getVisibility() == View.GONE) {
                    viewStub.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    /**This method launches the picker used to select images from the gallery*/
    @SuppressLint("IntentReset")
    private void imagePicker() {
        Intent imageIntent = new Intent();
        // Android R and later use the document picker with CATEGORY_OPENABLE. Older versions use
        // ACTION_GET_CONTENT on the blank intent made above. Both ask for multiple selection.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
            imageIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            imageIntent.setType("image/*");
            imageIntent.addCategory(Intent.CATEGORY_OPENABLE);

        } else {
            imageIntent.setType("image/*");
            imageIntent.setAction(Intent.ACTION_GET_CONTENT);
        }
        imageIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        activityResultLauncher.launch(imageIntent);
    }

    /**
     * Looks up every view field the other methods use. It must run after setContentView and before
     * any method that touches these fields.
     */
    private void initViews() {
        writeBlog = findViewById(R.id.blogEdittext);
        selectImage = findViewById(R.id.selectContentImg);
        sendPost = findViewById(R.id.postBlogContent);
        send_edited_post = findViewById(R.id.postEditedContent);
        constraintLayout = findViewById(R.id.writeBlogLayout);
        blogBottomButtonsLayout = findViewById(R.id.sendBlogBottomLayout);
        maximum_blog_text = findViewById(R.id.blog_text_limit);
        preview_video_layout = findViewById(R.id.videoPreviewLayout);
        thumbnail_layout = findViewById(R.id.blogContentVidThumnail);
        attach_video = findViewById(R.id.selectContentVid);
        videoView = findViewById(R.id.videoPreview);
        uploadVidPreviewInfo = findViewById(R.id.uploadVidInfo);
        vidThumbnailImg = findViewById(R.id.previewThumbnail);
        recyclerView = findViewById(R.id.recyclerview);
        selectedImagesCount = findViewById(R.id.selectedImagesCount);
        addEmoji = findViewById(R.id.emoji);
        ai_assistant = findViewById(R.id.chatHbrAi);
        nestedScrollView = findViewById(R.id.nestedScrollView);
        viewStub = findViewById(R.id.viewStub);
    }


    /**
     * Stops the preview, unregisters the receiver registered in handlePreferences, shuts down both
     * executors and writes the tour flag as false, so the tour is not shown again.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ensure video playback is stopped to prevent leaks
        if (videoView != null) {
            // Check if the VideoView is initialized
            try {
                videoView.stopPlayback();
            } catch (Exception e) {
                Log.e("stop playback err", e.getMessage());
            }
        }

        if (networkChangeReceiver != null) {
            unregisterReceiver(networkChangeReceiver);
        }
        if (emojiPopUpWindow != null) {
            emojiPopUpWindow.dismiss();
        }

        // shutdown lets queued work finish but refuses new tasks, so this executor cannot be used
        // again after destroy.
        executorService.shutdown();
        userAccountStatus.shutDownExecutorServiceFromUserAccountStatus();

        editor = getSharedPreferences("this content popup message", MODE_PRIVATE).edit();
        editor.putBoolean("show", false);
        editor.apply();

    }
}
