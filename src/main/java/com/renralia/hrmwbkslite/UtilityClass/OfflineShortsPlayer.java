/*
 * Plays one saved short video in a player view, preferring a downloaded local copy over the remote
 * URL, and wires up the controls around that item. playShortVid builds a new ExoPlayer and keeps
 * the seek bar in step through a handler that polls the position every second. The isPaused flag
 * is shared by the state listener, the seek bar and the tap-to-toggle handler. The same call fills
 * in the author, avatar and description and attaches the share, report, menu and back actions.
 * Sharing gets the cover image onto the device, passes it to the share helper, and then counts the
 * share once per post: through a local store, a Realtime Database transaction and a Firestore
 * write.
 */
package com.renralia.hrmwbkslite.UtilityClass;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;

import com.bumptech.glide.Glide;
import com.renralia.hrmwbkslite.Databases.SharedPostStore;
import com.renralia.hrmwbkslite.Posts;
import com.renralia.hrmwbkslite.R;
import com.renralia.hrmwbkslite.adapter.SavedShortsAdapter;
import com.renralia.hrmwbkslite.bottomsheets.ShortsDescBottomsheet;
import com.renralia.hrmwbkslite.bottomsheets.ShortsMenuBottomsheet;
import com.renralia.hrmwbkslite.newActivities.ShortVideosOffline;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;

public class OfflineShortsPlayer {
    /**
     * The handler belongs to the thread that built this object, and the progress runnable is
     * posted on it so seek bar updates run there.
     */
    Handler handler = new Handler();
    /**
     * Starts true, so the first STATE_READY pauses the video right after buffering. Playback then
     * starts only after a tap or after the seek bar is released.
     */
    private boolean isPaused = true;
    /**
     * Replaced on every playShortVid call, and released by the back button.
     */
    private ExoPlayer exoPlayer;
    MediaItem mediaItem;
    PostsExtendedClass postsExtendedClass;
    Context context;
    SavedShortsAdapter adapter;
    /**
     * The context is later cast to AppCompatActivity and to ShortVideosOffline to show bottom
     * sheets, so it must be an activity of that type when those controls are used.
     */
    public OfflineShortsPlayer(Context mContext,SavedShortsAdapter mAdapter) {
        context = mContext;
        adapter = mAdapter;
    }

    /**
     * The listeners set here capture these parameters, so each item's views need their own call.
     * position goes to the start callback and to the menu sheet.
     */
    public void playShortVid(String videoUrl, String profilePicUrl, String userName, String videoDescription, PlayerView videoView, SeekBar seekBar, View backBtn, CircleImageView profileImage, TextView postText, View moreBtn, TextView authorName, View titleLayout, View menuButton, String postId, int position, View playBtnImageView, View shareBtn, View reportBtn, String bloggerPageId, String profilePicture, String email, String imageUrl, String allImages, CircularProgressIndicator progressIndicator, SavedShortsAdapter.savedVideoStartedCallback videoCallback) {

        //we instantiate the posts helper class
        postsExtendedClass = new PostsExtendedClass(context);

        // Reposts itself every 1000 ms so the seek bar follows the player position in
        // milliseconds. It starts on STATE_READY and is removed only by the back button.
        final Runnable progressUpdater = new Runnable() {
            @Override
            public void run() {
                seekBar.setProgress((int) exoPlayer.getCurrentPosition());
                handler.postDelayed(this, 1000); // Update progress every second
            }
        };

        //check the video url validation
        if (videoUrl != null && !videoUrl.isEmpty()) {

            progressIndicator.setProgressCompat(50,true);
            // Indeterminate mode shows a spinner until STATE_READY hides it.
            progressIndicator.setIndeterminate(true);

            exoPlayer = new ExoPlayer.Builder(context).build();


            videoView.setUseController(false);

            //attached exoplayer to Videoview
            videoView.setPlayer(exoPlayer);

            //create the mediaItem, from the downloaded file when it exists
             String fileName =   "hbr_shorts_" + postId + ".mp4";
            // The downloaded copy is looked up in the app's external files directory under a name
            // built from the post id; for post abc that is hbr_shorts_abc.mp4.
            File file = new File(context.getExternalFilesDir(null), fileName);
            if(file.exists()){
                Toast.makeText(context, "file exist", Toast.LENGTH_SHORT).show();
                try{
                    // Uses a content URI from the app's FileProvider, whose authority is the
                    // package name plus ".provider", rather than a raw file path. A failure here
                    // is only logged.
                    mediaItem = MediaItem.fromUri(FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", file));
                }catch (Exception e){
                    Log.e("Video not found", e.getMessage());
                }

            }else {
                // With no local copy, the video streams from the given URL.
                mediaItem = MediaItem.fromUri(videoUrl);
            }


            //prepare and play our exoplayer using the mediaItem created above
            exoPlayer.setMediaItem(mediaItem);
            // play is requested right after prepare, but the STATE_READY branch below pauses it
            // again while isPaused is still true.
            exoPlayer.prepare();
            exoPlayer.play();

            //listener to check when video buffers/playing and when finished buffering.
            exoPlayer.addListener(new Player.Listener() {
                @Override
                public void onPlaybackStateChanged(int state) {
                    switch (state) {
                        case ExoPlayer.STATE_BUFFERING:
                            //handle show loading
                            progressIndicator.show();
                            break;

                        // Rewinds to the start when playback ends, so the item can be played
                        // again.
                        case ExoPlayer.STATE_ENDED:
                            exoPlayer.seekTo(0L);
                            // This block will be executed when the media playback state transitions to STATE_ENDED

                            break;
                        case ExoPlayer.STATE_READY:
                            progressIndicator.hide();
                            //finished buffering, pause video and give user access to play the video
                            if (isPaused) {
                                exoPlayer.pause();
                            }
                            // The duration in milliseconds becomes the seek bar maximum, matching
                            // the units used by the updater and by seekTo.
                            seekBar.setMax((int) exoPlayer.getDuration());

                            // READY fires again after each seek or rebuffer, so the old callback
                            // is removed before posting to keep exactly one updater running.
                            handler.removeCallbacks(progressUpdater);
                            handler.postDelayed(progressUpdater, 1000);

                            break;

                    }
                };

            });

            //implement seekbar with exoplayer
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                    // Update ExoPlayer's playback position when SeekBar is manually moved
                    if (b) {
                        exoPlayer.seekTo(i);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    // Pauses during a drag so the playing video does not pull the thumb away from
                    // the user's finger.
                    if(exoPlayer.isPlaying()) {
                        try {
                            exoPlayer.pause();
                            isPaused = true;
                        }catch (Exception e){
                            Log.e("pause error", e.getMessage());
                        }
                    }

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    //resume the video
                    try{
                        // Releasing the thumb always resumes playback, even if the video was
                        // paused before the drag.
                        exoPlayer.play();
                        isPaused = false;
                    }catch (Exception e){
                        Log.e("resume error", e.getMessage());
                    }

                }
            });



        }



        videoView.setOnClickListener((view) -> {
            // The flag is flipped first, so it records the state this tap asks for. A tap on a
            // paused video plays it and reports the start, with this item's position, to the
            // callback.
            isPaused = !isPaused;
            if (!isPaused) {
                try {
                    exoPlayer.play();

                   if(videoCallback != null){
                       videoCallback.onVideoStart(position);
                   }


                    // The play icon is hidden only when playback starts; this handler does not
                    // show it again on pause.
                    playBtnImageView.setVisibility(View.GONE);
                } catch (Exception e) {
                    Log.e("pause vid error", e.getMessage());
                }
            } else {
                try {
                    exoPlayer.pause();
                } catch (Exception e) {
                    Log.e("pause vid error", e.getMessage());
                }
            }
        });


        if (profilePicUrl != null && !profilePicUrl.isEmpty()) {
            Glide
                    .with(profileImage.getContext().getApplicationContext())
                    .load(profilePicUrl)
                    .into(profileImage);
        } else {
            profileImage.setImageResource(R.drawable.baseline_person_pic);
        }
        // Runs after the Glide load above and is given the separate profilePicture argument.
        MyGeneralClass.DisplayUserProfilePic(profileImage, profilePicture);

        if(videoDescription != null && !videoDescription.isEmpty()){
            postText.setText(videoDescription);
            // The line count is known only after layout, so the check is posted to run once the
            // text view has been measured. More than two lines shows the more button.
            postText.post(() -> {

                if (postText.getLineCount() > 2) {
                    // The text has more than two lines
                    moreBtn.setVisibility(View.VISIBLE);

                } else {
                    moreBtn.setVisibility(View.GONE);
                }
            });
        }

        if(userName != null && !userName.isEmpty()){
            authorName.setText(userName);
        }

        titleLayout.setOnClickListener((view) -> {
            // The same posted line check applies here: only descriptions longer than two lines
            // open the description sheet.
            postText.post(() -> {
                // Check if the lines inside the TextView are more than two
                if (postText.getLineCount() > 2) {
                    // The text has more than two lines, handle the title click event
                    ShortsDescBottomsheet  desc = new ShortsDescBottomsheet(videoDescription, userName, imageUrl);
                    desc.show(((AppCompatActivity)context).getSupportFragmentManager(), "");
                } else {
                    // The text has two or fewer lines
                    // No need to handle the title click event
                }
            });
        });


        shareBtn.setOnClickListener((view) -> {
            // Pauses playback before the share flow starts.
            if (exoPlayer.isPlaying()) {
                exoPlayer.pause();
            }
            shareVideo(postId, userName, imageUrl);

        });

        reportBtn.setOnClickListener((view) -> {
            new MaterialAlertDialogBuilder(context)
                    .setMessage("This feature is not available for the moment, will be activated soon")
                    .setNegativeButton("Cancel", (dialogInterface, i) -> {
                        dialogInterface.dismiss();
                    }).show();
        });
        //opens the shorts menu sheet for the current video.
        menuButton.setOnClickListener((v) -> {
            ShortsMenuBottomsheet  menuBottomsheet = new ShortsMenuBottomsheet(null, adapter, bloggerPageId, postId, email, videoUrl, imageUrl, videoDescription, userName, allImages, position, "offline menu");
            // The context must be a ShortVideosOffline activity; any other activity makes this
            // cast throw ClassCastException.
            menuBottomsheet.show(((ShortVideosOffline)context).getSupportFragmentManager(), "shorts menu sheet");
        });

        backBtn.setOnClickListener((view) -> {
            try{
                // Stops the one-second updater before the player is released so it does not query
                // a released player, then opens the Posts screen. Any failure is only logged.
                handler.removeCallbacks(progressUpdater);
                exoPlayer.release();
                context.startActivity(new Intent(context, Posts.class));
            }catch (Exception e){
                Log.e("TAG", e.getMessage());
            }

        });

    }

    /**
     * Builds the share text from the poster's name and the post id, then shares the cover image as
     * JPEG. The file name is taken from the storage URL plus ".jpg". An existing file is shared at
     * once; otherwise it is first downloaded from Firebase Storage into that same path. The
     * progress dialog is dismissed after sharing.
     */
    private void shareVideo(String postID, String postText, String imageUrl){
        Dialog progressDialog = GeneralFunctionalClass.CustomProgressDialog(context, "", true, true);
        // The postText parameter carries the user name that the caller passes in.
        String shareBody = "Divine blogs" + "\n\n" + "Post from " + postText  + "\n" + "https://videoapp.example/divineshorts/" + postID;
        String imageNamee = MyGeneralClass.getNameFromStorageUrl(imageUrl) + ".jpg";
        File localImageName = new File(context.getExternalFilesDir(null), imageNamee);

        if(localImageName.exists()){
            GeneralFunctionalClass.ShareMediaHelper(context, "image/jpeg", localImageName, shareBody);
            notifyShortVideoShared(postID);
            if(progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } else {
            StorageReference imageUrlRef = FirebaseStorage.getInstance().getReferenceFromUrl(imageUrl);
            imageUrlRef.getFile(localImageName).addOnSuccessListener(taskSnapshot -> {
                GeneralFunctionalClass.ShareMediaHelper(context, "image/jpeg", localImageName, shareBody);
                notifyShortVideoShared(postID);
                if(progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }


            });
        }



    }

    /**
     * Counts a share only the first time this device shares a post. An empty cursor from the local
     * store means the post has not been shared yet, so the counter, the Firestore record and the
     * local entry are all written. A cursor with rows skips all three. Any exception is rethrown
     * unchecked, and both resources are closed when the block ends.
     */
    private void notifyShortVideoShared(String postID){
        //check if the current post has already been shared in the past in the sqlite DB
        try (SharedPostStore sharedPostStore = new SharedPostStore(context);
             Cursor cursor = sharedPostStore.getPostShared(postID)) {
            if (cursor != null && cursor.getCount() == 0) {
                // increment the shares count in the realtime db
                addPostSharedToRealtimeDB(postID);
                // add the post shared to the firestore db
                postsExtendedClass.addUserDetailsToSharesDocInFireStoreDB(postID);
                // add the post to the sqlite store so the same user doesn't share the article more than once.
                sharedPostStore.addPostToSharedDB(postID);
            } else if (cursor == null) {
                // A null cursor is treated the same as a post that was never shared.
                addPostSharedToRealtimeDB(postID);
                postsExtendedClass.addUserDetailsToSharesDocInFireStoreDB(postID);
                sharedPostStore.addPostToSharedDB(postID);
            }
        }catch (Exception e){
            throw new RuntimeException(e);

        }

    }

    /**
     * Increments the shares counter under shortsVideos/<postID> in a transaction, which the client
     * may retry on conflict. For example, a stored 4 becomes 5.
     */
    private void addPostSharedToRealtimeDB(String postID) {
        DatabaseReference likesRef = FirebaseDatabase.getInstance().getReference("shortsVideos/" + postID + "/shares");
        likesRef.runTransaction(new Transaction.Handler() {
            @Override
            public Transaction.Result doTransaction(@NonNull MutableData mutableData) {
                Integer currentValue = mutableData.getValue(Integer.class);
                // A missing counter and a zero counter both become 1.
                if (currentValue == null || currentValue == 0) {
                    mutableData.setValue(1);
                } else {
                    mutableData.setValue(currentValue + 1);
                }
                return Transaction.success(mutableData);
            }

            @Override
            public void onComplete(@Nullable DatabaseError databaseError, boolean committed, @Nullable DataSnapshot dataSnapshot) {

            }
        });
    }
}
