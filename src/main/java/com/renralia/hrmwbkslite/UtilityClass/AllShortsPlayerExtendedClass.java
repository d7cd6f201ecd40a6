/*
 * Plays short videos on one shared ExoPlayer and records engagement around them: views, shares and
 * "edified" reactions, plus live counters for a short. playShortVid attaches the player to a
 * PlayerView and picks a downloaded copy or the stream URL. It then installs a single listener
 * that shows buffering, runs a once-a-second position timer and, on each READY, reports a view.
 * View and share events pass through a device-local store so each id counts once per device, then
 * go through Realtime Database transactions on shortsVideos/<id> counters, with Firestore detail
 * writes handed to PostsExtendedClass. getShortVideoAnalytics reads those same counters back into
 * text views. Playback needs the six-argument constructor, and postsExtendedClass is set by the
 * one-argument constructor or by playShortVid.
 */
package com.renralia.hrmwbkslite.UtilityClass;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.FileProvider;
import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;

import com.renralia.hrmwbkslite.Databases.LikedShortsDB;
import com.renralia.hrmwbkslite.Databases.SharedPostStore;
import com.renralia.hrmwbkslite.Databases.VideoViewedStore;
import com.renralia.hrmwbkslite.R;
import com.renralia.hrmwbkslite.SendNotification;
import com.renralia.hrmwbkslite.adapter.AllShortsVidAdapter;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

public class AllShortsPlayerExtendedClass {
    /**
     * Used for files, stores, preferences, resources and toasts; the share and edified methods
     * need only this and the helpers, never the player.
     */
    Context context;
    /**
     * Shared player supplied by the caller; prepareVideo swaps its media item and listener for
     * each short.
     */
    private ExoPlayer exoPlayer;
    /**
     * Toggled by taps on the PlayerView; it starts true even though prepareVideo begins playback,
     * so the first tap takes the play branch, which with the player already running only hides the
     * overlays and fires the callback.
     */
    private boolean isPaused = true;
    /**
     * Runs the once-a-second position timer and is also stored per position in videoHandlerArray.
     */
    Handler handler;
    AllShortsVidAdapter adapter;
    /**
     * PlayerView per adapter position; prepareVideo keeps each view under its latest position
     * only.
     */
    SparseArray<PlayerView> videoViewSparseArray;
    /**
     * Handler per adapter position, filled when a short reaches READY.
     */
    SparseArray<Handler> videoHandlerArray;
    MediaItem mediaItem;
    /**
     * The one listener this instance keeps on exoPlayer; replaced on each prepareVideo call.
     */
    private Player.Listener playerListener;
    /**
     * The self-reposting timer, kept so a later READY can cancel it before starting a new one.
     */
    private Runnable timeRunnable;
    /**
     * Leaves the player, handler, adapter and sparse arrays null, so instances built this way
     * serve sharing, edified and analytics calls but not playShortVid.
     */
    public AllShortsPlayerExtendedClass(Context context){
       this.context = context;
       postsExtendedClass = new PostsExtendedClass(context);
    }
    /**
     * Stores the caller's references, so entries put into the sparse arrays here are seen by
     * whoever passed them in.
     */
    public AllShortsPlayerExtendedClass(Context context, AllShortsVidAdapter adapter, Handler handler,
                                        ExoPlayer exoPlayer,  SparseArray<PlayerView> videoViewSparseArray,SparseArray<Handler> videoHandlerArray){
       this.context = context;
       this.adapter = adapter;
       this.handler = handler;
       this.exoPlayer = exoPlayer;
       this.videoViewSparseArray = videoViewSparseArray;
       this.videoHandlerArray =videoHandlerArray;
    }
    /**
     * Field initializers run before either constructor body, so these helpers exist whichever
     * constructor is used.
     */
    GeneralFunctionalClass functionalClass = new GeneralFunctionalClass();
    CustomTextTrimmer trimmer = new CustomTextTrimmer();
    MyGeneralClass myGeneralClass = new MyGeneralClass();
    /**
     * No initializer: after the six-argument constructor it stays null until playShortVid assigns
     * it, and the view, share and edified paths call into it.
     */
    PostsExtendedClass postsExtendedClass;

    public void playShortVid(String url, PlayerView playerView, String postDocId, int videoPosition,
                             View videoImageImgView, ProgressBar loadingShortVideo,
                             AllShortsVidAdapter.VideoStartCallback callback, ImageView playImg,
                             TextView currentDuration, TextView totalDuration){
      // A fresh helper per call, so later view reports from this short's listener have one to use.
      postsExtendedClass = new PostsExtendedClass(context);

      prepareVideo(url,postDocId,playerView,loadingShortVideo,callback,videoPosition,currentDuration,totalDuration);

      // The flag is flipped first and the new value read: false means play was asked for, true
      // means pause.
      playerView.setOnClickListener(ups -> {
          if(exoPlayer != null){
              isPaused = !isPaused;
           if (!isPaused){
               try{
                   if(!exoPlayer.isPlaying()){
                       exoPlayer.play();
                   }
                   if (callback != null) {
                       callback.onVideoStart(videoPosition);
                   }
                   // The thumbnail is hidden only on play; once gone, a pause does not bring it
                   // back.
                   if(videoImageImgView.getVisibility() == View.VISIBLE){
                       videoImageImgView.setVisibility(View.GONE);// hide the thumbnail
                   }
                   playImg.setVisibility(View.GONE); // hide the playBtn
               }catch (Exception e){
                 Log.e("play vid error",e.getMessage());
               }
           }else {
               try{
                   exoPlayer.pause();
                   // Pausing shows playImg as the resume target; the thumbnail stays hidden.
                   playImg.setVisibility(View.VISIBLE);
               }catch (Exception e){
                   Log.e("pause vid error",e.getMessage());
               }
           }
          }
      });
        // Resume-only path: isPaused is set false only when playback actually had to start, so the
        // next PlayerView tap pauses.
        playImg.setOnClickListener(v -> {
            try{
                if(!exoPlayer.isPlaying()){
                    exoPlayer.play();
                    isPaused = false;
                }
                if (callback != null) {
                    callback.onVideoStart(videoPosition);
                }
                if(videoImageImgView.getVisibility() == View.VISIBLE){
                    videoImageImgView.setVisibility(View.GONE);// hide the thumbnail
                }
                playImg.setVisibility(View.GONE); // hide the playBtn
            }catch (Exception e){
                Log.e("play vid error",e.getMessage());
            }
        });
    }
    /**
     * With a null or empty URL nothing happens: no spinner, no player attached, and the previous
     * listener stays on the player.
     */
    private void prepareVideo(String mp4Video,String postDocId, PlayerView playerView,
                              ProgressBar loadingShortVideo,AllShortsVidAdapter.VideoStartCallback callback,
                              int videoPosition,TextView currentDuration,TextView totalDuration){

        if(mp4Video != null && !mp4Video.isEmpty()){

            // Spinner shown up front; the listener hides it once the player reports READY.
            loadingShortVideo.setVisibility(View.VISIBLE);
            // Controls are hidden because playback is driven by the taps, playImg and the duration
            // labels.
            playerView.setUseController(false);
            playerView.setPlayer(exoPlayer);
            // add every video to sparse array, dropping the key a recycled view was stored under
            int staleIndex = videoViewSparseArray.indexOfValue(playerView);
            if (staleIndex >= 0) {
                videoViewSparseArray.removeAt(staleIndex);
            }
            videoViewSparseArray.put(videoPosition,playerView);

            // play the downloaded copy if present, otherwise stream the url
            String fileName = "hbr_shorts_"+postDocId+".mp4";
            // Downloaded copies live in the app-specific external files directory as
            // hbr_shorts_<postDocId>.mp4.
            File downloadedVideo = new File(context.getExternalFilesDir(null),fileName);
            if (downloadedVideo.exists()) {
                 Toast.makeText(context, "file exist", Toast.LENGTH_SHORT).show();
                try {
                    // The authority is the package name plus ".provider", which must match the
                    // FileProvider declared for the app.
                    Uri videoUri = FileProvider.getUriForFile(context,
                            context.getApplicationContext().getPackageName() + ".provider", downloadedVideo);
                    mediaItem = MediaItem.fromUri(videoUri);
                } catch (Exception e) {
                    Log.e("Video not found",e.getMessage());
                }
            } else {
                mediaItem = MediaItem.fromUri(mp4Video);
            }

            // Set the MediaItem and prepare ExoPlayer
            exoPlayer.setMediaItem(mediaItem);
            try{
                // Playback starts as soon as the item is prepared; a failure here is only logged,
                // and the callback below still fires.
                exoPlayer.prepare();
                exoPlayer.play();
            }catch (Exception e){
                Log.e("playback error", "limited resources to play video");
            }
            // callback must be non-null here, unlike in the tap listeners where it is checked.
            callback.onVideoStart(videoPosition);
       // Each call replaces the previous listener on the shared player, so a state change only
       // updates the current short's views and tracks its postDocId.
       if (playerListener != null) {
           exoPlayer.removeListener(playerListener);
       }
       playerListener = new Player.Listener(){
           @Override
           public void onPlaybackStateChanged(int state) {
               switch (state) {
                   case Player.STATE_BUFFERING:
                       // Shown whenever the player stalls to load, not only at first load.
                       loadingShortVideo.setVisibility(View.VISIBLE);
                       break;
                   // READY comes again after every rebuffer and after the rewind at ENDED, so this
                   // case runs many times per short; swapping the timer and the once-per-device
                   // view store keep that from stacking timers or repeating the count.
                   case Player.STATE_READY:
                       loadingShortVideo.setVisibility(View.GONE);
                       // Total duration is written only while playing; a READY reached while
                       // paused leaves the total label as it was.
                       if (exoPlayer != null && exoPlayer.isPlaying()) {
                           convertVideoTimerFromMillis(exoPlayer.getDuration(), totalDuration);// get duration to set the total duration

                       }
                       // delay update to every seconds; a later READY replaces the earlier timer
                       if (timeRunnable != null) {
                           handler.removeCallbacks(timeRunnable);
                       }
                       // Re-posts itself every second until removed and updates the label only
                       // while playing, so pausing freezes the shown time without stopping the
                       // loop; at a position of 125000 ms the label reads 02:05.
                       timeRunnable = new Runnable() {
                           @Override
                           public void run() {
                               if (exoPlayer != null && exoPlayer.isPlaying()) {
                                   convertVideoTimerFromMillis(exoPlayer.getCurrentPosition(), currentDuration);// get current duration to set the current duration
                               }

                               // Check every second (1000 milliseconds)
                               handler.postDelayed(this, 1000);
                           }
                       };
                       // Start the progress update
                      handler.post(timeRunnable);

                      // Stores the timer's handler under this position, next to the PlayerView
                      // kept in videoViewSparseArray.
                      videoHandlerArray.put(videoPosition,handler);

                       // count the view of this short video
                       notifyShortVideoWatched(postDocId);
                       break;
                   case Player.STATE_IDLE:
                       // retry playback when ExoPlayer is idle after a stop; a player that failed
                       // stays idle, so a video that cannot load is not prepared again and again.
                       if (exoPlayer.getPlayerError() != null) {
                           break;
                       }
                       try{
                           // prepare on an idle player reloads the media item it still holds, then
                           // playback is requested again.
                           exoPlayer.prepare();
                           exoPlayer.play();
                       }catch (Exception e){
                           Log.e("playback error", "limited resources to play video");
                       }
                       break;
                   case Player.STATE_ENDED:
                       // rewind to the start when playback ends
                       exoPlayer.seekTo(0);
                       break;
               }
           }

           @Override
           public void onPlayerError(@NonNull PlaybackException error) {
               // Errors are only logged; the player then sits in IDLE with getPlayerError set,
               // which the IDLE case checks before re-preparing.
               Player.Listener.super.onPlayerError(error);
              Log.e("exoplayer err","error from video player");
           }
       };
       // Added only after the previous one was removed, so this method leaves one listener of its
       // own on the shared player.
       exoPlayer.addListener(playerListener);
        }
    }

    /**
     * Formats milliseconds as mm:ss, both zero-padded; 125000 ms gives 125 s, then 2 min and 5 s,
     * so "02:05". The view must be a TextView, as it is cast before setText.
     */
    private void convertVideoTimerFromMillis(long duration,View view){
        // Calculate minutes and seconds
        int seconds = (int) (duration / 1000);
        int minutes = seconds / 60;
        int hours = minutes /60;
        seconds = seconds % 60;
        minutes = minutes % 60;

        // Format the minutes and seconds to two digits
        @SuppressLint("SetTextI18n") String secondsStr = String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds);
        // Post the update to the UI thread
        Handler updateUIHandler = new Handler(Looper.getMainLooper());
        int delay = 0;
        updateUIHandler.postDelayed(() -> {
            // Update your TextView here with the formatted time
            ((TextView) view).setText(secondsStr);
        }, delay);
    }

    /**
     * Counts a view once per device: a row for the id in VideoViewedStore means it was already
     * counted. A null or empty cursor leads to the Realtime increment, the Firestore detail write
     * and the local record, in that order; the transaction is asynchronous, so the local row is
     * written whether or not it later commits. try-with-resources closes the cursor, then the
     * store, and skips a null cursor.
     */
    private void notifyShortVideoWatched(String postDocId){
        try (VideoViewedStore viewedStore = new VideoViewedStore(context);
             Cursor cursor = viewedStore.getVideoWatched(postDocId)) {

            if (cursor != null && cursor.getCount() == 0) {
                addToRealtimeDBViews(postDocId);
                postsExtendedClass.addUserDetailsToViewedVideoDocInFireStoreDB(postDocId);
                // add post id
                viewedStore.addVideoToViewsDB(postDocId);
            }else if(cursor == null){
                addToRealtimeDBViews(postDocId);
                postsExtendedClass.addUserDetailsToViewedVideoDocInFireStoreDB(postDocId);
                // add post id
                viewedStore.addVideoToViewsDB(postDocId);
            }
        }catch (Exception e){
            Log.e("TAG", e.getMessage());
        }
    }

    /**
     * Raises shortsVideos/<postDocId>/views atomically; Firebase may rerun doTransaction against
     * newer server data, so it must stay free of side effects. A missing node reads as null and
     * becomes 1; 4 becomes 5.
     */
    private void addToRealtimeDBViews(String postDocId){
        FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
        String refpath = "shortsVideos/"+postDocId+"/views";
        DatabaseReference databaseReference = firebaseDatabase.getReference(refpath);

        databaseReference.runTransaction(new Transaction.Handler() {
            @NonNull
            @Override
            public Transaction.Result doTransaction(@NonNull MutableData mutableData) {
                Integer current = mutableData.getValue(Integer.class);
                if(current == null || current == 0){
                    mutableData.setValue(1);
                }else{
                    mutableData.setValue(current + 1);
                }
                return Transaction.success(mutableData);
            }

            // The outcome is not acted on; nothing is retried here.
            @Override
            public void onComplete(DatabaseError databaseError, boolean committed,
                                   DataSnapshot currentData) {
                //This method will be called once with the results of the transaction.
            }
        });
    }

    // user clicked the share image
    public void shareVideo (String shortsVidfileName, String postOwner, String uploaderLogoUrl){
        // The dialog is dismissed on success and on failure; a failed logo download shares the
        // message as text.
        Dialog dialog = GeneralFunctionalClass.CustomProgressDialog(context,"",true,true);
        // share the video to other people
        String message ="Divine blogs" + "\n" + "\n" + "Post from "+postOwner+"\n"+
                "https://shorts-share.example/divineshorts/"+shortsVidfileName;
        // check user logo

        String logoFileName = MyGeneralClass.getNameFromStorageUrl(uploaderLogoUrl) + ".jpg";// local file name of the uploader logo
        // The uploader logo is cached under this name in the app-specific external files
        // directory, so later shares of the same uploader skip the download.
        File downloadedImgFile = new File(context.getExternalFilesDir(null), logoFileName);
        if (downloadedImgFile.exists()) {// picture is downloaded
            GeneralFunctionalClass.ShareMediaHelper(context, "image/jpeg", downloadedImgFile, message);
            notifyShortVideoShared(shortsVidfileName);
            // dismiss the dialog if this method is still showing
            if (dialog.isShowing()){
                dialog.dismiss();
            }
        } else {// not downloaded yet
            // Specify the path to your logo in Firebase Storage
            StorageReference logoReference = FirebaseStorage.getInstance().getReferenceFromUrl(uploaderLogoUrl);

            // download the logo into the app's external files directory
            logoReference.getFile(downloadedImgFile).addOnSuccessListener(taskSnapshot -> {
                // Logo downloaded successfully, share it with the message
                GeneralFunctionalClass.ShareMediaHelper(context,"image/jpeg",downloadedImgFile,message);
                // The download wrote straight into downloadedImgFile, so that file now serves as
                // the cache for later shares.
                notifyShortVideoShared(shortsVidfileName);
                if (dialog.isShowing()){
                    dialog.dismiss();
                }

            }).addOnFailureListener(e -> {
                if (dialog.isShowing()){
                    dialog.dismiss();
                }
                // A part-written file would otherwise be reused as the logo.
                if (downloadedImgFile.exists() && !downloadedImgFile.delete()){
                    Log.e("TAG", "unable to remove partial download");
                }
                // The failure path still shares the message, as text only, and still reports the
                // share.
                GeneralFunctionalClass.ShareTextHelper(context, message);
                notifyShortVideoShared(shortsVidfileName);
                Log.e("TAG", String.valueOf(e.getMessage()));
            });
        }


    }

    /**
     * Same once-per-device scheme as views, keyed by the id in SharedPostStore: the first share of
     * an id on this device raises shortsVideos/<id>/shares and adds the Firestore share details,
     * while repeats change nothing remotely. The id must be the key getShortVideoAnalytics reads
     * for the count to show there.
     */
    private void notifyShortVideoShared(String shortVidfileId){
        try (SharedPostStore sharedPostStore = new SharedPostStore(context);
             Cursor cursor = sharedPostStore.getPostShared(shortVidfileId)) {
            if(cursor != null && cursor.getCount() == 0){
                addPostSharedToRealtimeDB(shortVidfileId);
                postsExtendedClass.addUserDetailsToSharesDocInFireStoreDB(shortVidfileId);
                //add post id
                sharedPostStore.addPostToSharedDB(shortVidfileId);
            } else if(cursor == null){
                addPostSharedToRealtimeDB(shortVidfileId);
                postsExtendedClass.addUserDetailsToSharesDocInFireStoreDB(shortVidfileId);
                //add post id
                sharedPostStore.addPostToSharedDB(shortVidfileId);
            }
        }catch (Exception e){
            Log.e("share error","error storing shared video details");
        }
    }

    /**
     * Same atomic increment as views but on the shares child: null or 0 becomes 1, 7 becomes 8.
     */
    private void addPostSharedToRealtimeDB(String fileDocId){
        FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
        String refPath = "shortsVideos/"+fileDocId+"/shares";
        DatabaseReference databaseReference = firebaseDatabase.getReference(refPath);
        databaseReference.runTransaction(new Transaction.Handler() {
            @NonNull
            @Override
            public Transaction.Result doTransaction(@NonNull MutableData mutableData) {
                Integer current = mutableData.getValue(Integer.class);
                if(current == null || current == 0){
                    mutableData.setValue(1);
                }else{
                    mutableData.setValue(current + 1);
                }
                return Transaction.success(mutableData);
            }

            @Override
            public void onComplete(@Nullable DatabaseError databaseError, boolean committed,
                                   @Nullable DataSnapshot currentData) {

            }
        });
    }

    /**
     * Both branches record the id in LikedShortsDB, slide the edified image in, hide the button
     * and raise the shared edified counter. Unlike views and shares, no local store is checked
     * first, so each call adds one to the counter. A user counts as registered when regEmail is
     * non-empty; only then, and only if "show details" in the "liked post privacy" preferences is
     * true (default false), are the user's details written to Firestore.
     */
    public void trackEdifiedShortVideos(String firebaseDocumentID,View edifiedbtn,View edifiedImg,String postOwner) {
        GeneralFunctionalClass.User user = functionalClass.getUserDetailsOnly(context);

        if (user.regEmail != null && !user.regEmail.isEmpty()) {
            try (LikedShortsDB likedShortsDB = new LikedShortsDB(context);){
                likedShortsDB.addLikedVideoToDB(firebaseDocumentID);
            }catch (Exception e){
                Log.e("likedShortsDB","failed to close database");
            }
            // Image shown and button hidden together, so the two views act as one toggle;
            // removeEdifiedFromDatabases swaps them back.
            edifiedImg.startAnimation(AnimationUtils.loadAnimation(context,R.anim.slide_in_bottom));
            edifiedImg.setVisibility(View.VISIBLE);
            edifiedbtn.setVisibility(View.GONE);
            SharedPreferences sharedPreferences = context.getSharedPreferences("liked post privacy", Context.MODE_PRIVATE);
            boolean showDetails = sharedPreferences.getBoolean("show details", false);
            //true (show details)
            if (showDetails){
                postsExtendedClass.addUserDetailsToEdifiedDocInFireStore(firebaseDocumentID,postOwner);
                notifyEdifiedVideoEvent(firebaseDocumentID,postOwner);

            }// false don't show details
            else {
                notifyEdifiedVideoEvent(firebaseDocumentID,postOwner);
            }


        } else {
            // Guests raise the counter before updating local and view state; the end state matches
            // the registered branch without the Firestore details.
            notifyEdifiedVideoEvent(firebaseDocumentID,postOwner);
            try (LikedShortsDB db = new LikedShortsDB(context);){
                  db.addLikedVideoToDB(firebaseDocumentID);
            }catch (Exception e){
                Log.e("likedShortsDB","failed to close database");
            }
            edifiedImg.startAnimation(AnimationUtils.loadAnimation(context,R.anim.slide_in_bottom));
            edifiedImg.setVisibility(View.VISIBLE);
            edifiedbtn.setVisibility(View.GONE);
        }

    }

    private void notifyEdifiedVideoEvent(String firebaseDocumentID,String postOwner){

        // User details are read when the call is made and captured for onComplete.
        GeneralFunctionalClass.User user = functionalClass.getUserDetailsOnly(context);
        // increment number of edified on the post
        FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
        String refPath = "shortsVideos/"+firebaseDocumentID+"/edified";
        DatabaseReference databaseReference = firebaseDatabase.getReference(refPath);

        // doTransaction may be re-run by Firebase on contention, so the notification and
        // Firestore notification are sent from onComplete once the increment has committed.
        databaseReference.runTransaction(new Transaction.Handler() {
            @NonNull
            @Override
            public Transaction.Result doTransaction(@NonNull MutableData mutableData) {
                Integer current = mutableData.getValue(Integer.class);
                if(current == null || current == 0){
                    mutableData.setValue(1);
                }else{
                    mutableData.setValue(current + 1);
                }

                return Transaction.success(mutableData);
            }

            @Override
            public void onComplete(DatabaseError databaseError, boolean committed,
                                   DataSnapshot currentData) {
                // An aborted or failed transaction returns here, so no notification goes out for
                // an edified that was not counted.
                if (!committed) {
                    return;
                }
                String userDetail;
                // Only null triggers the generic label; an empty username is used as it is.
                if (user.regUserName != null){
                    userDetail = user.regUserName;
                }else {
                    userDetail = "A user";
                }

                String notBody = userDetail+" was edified by "+postOwner+ "'s"+" short video "+"\u2764\ufe0f" + "\u2764\ufe0f";
                try{
                    // The push notification and the Firestore notification record carry the same
                    // title, body, post id and topic; an exception from the first skips the
                    // second, and either is only logged.
                    SendNotification notification = new SendNotification(context);
                            notification.sendBlogPostNotification(context.getString(R.string.short_videos),
                                    notBody, "https://imageref404.jpg",
                                    firebaseDocumentID, "divine_blogs_topic_v1");


                    myGeneralClass.addNotificationToFireStore(context.getString(R.string.short_videos),
                            notBody, "https://imageref404.jpg",
                            firebaseDocumentID,"divine_blogs_topic_v1",
                            user.regEmail,"");

                }catch (Exception e){
                    Log.e("notificationErr","unable to send notification");
                }
            }
        });
    }

    /**
     * For a registered user the counter is lowered only after the user's edified document is
     * deleted, and the email is then pulled from the post's edifiedby array; guests lower it at
     * once. Both paths clear the local like and swap the views back.
     */
    public void removeEdifiedFromDatabases(String firebaseDocumentID,View edifiedBtn,View edifiedImg) {
        GeneralFunctionalClass.User user = functionalClass.getUserDetailsOnly(context);

        if (user.regEmail != null && !user.regEmail.isEmpty()) {
            try (LikedShortsDB likedShortsDB = new LikedShortsDB(context);){
                likedShortsDB.removeLikedVideoId(firebaseDocumentID);
            }catch (Exception e){
                Log.e("likedShortsDB","failed to close database");
            }
            edifiedImg.startAnimation(AnimationUtils.loadAnimation(context,R.anim.slide_out_buttom));
            edifiedImg.setVisibility(View.GONE);
            edifiedBtn.setVisibility(View.VISIBLE);

            // document name of this user's edified entry for the post
            String refDocName = trimmer.sanitizeText(user.regEmail)+firebaseDocumentID;
            Map<String, Object> arrayValueRemoved = new HashMap<>();
            // arrayRemove drops every occurrence of the email and leaves the array unchanged if it
            // is absent.
            arrayValueRemoved.put("edifiedby", FieldValue.arrayRemove(user.regEmail));
            FirebaseFirestore firebaseFirestore = FirebaseFirestore.getInstance();
            // Only a success listener is attached, so the array update and the decrement run only
            // after the delete succeeds.
            firebaseFirestore.collection("edified souls").document(refDocName).
                    delete().addOnSuccessListener(unused -> {
                        // remove user from the post
                        firebaseFirestore.collection("Blog Posts").
                                document(firebaseDocumentID).
                                update(arrayValueRemoved).
                                addOnFailureListener(e -> Log.e("Updating post err",e.getMessage()));

                       // The decrement starts right after the array update is issued, without
                       // waiting for it.
                       notifyEdifiedRemovedEvent(firebaseDocumentID);

                    });

        } else {
            notifyEdifiedRemovedEvent(firebaseDocumentID);

            try (LikedShortsDB db = new LikedShortsDB(context);){
                        db.removeLikedVideoId(firebaseDocumentID);
                }catch (Exception e){
                Log.e("likedShortsDB","failed to close database");
            }
            edifiedImg.startAnimation(AnimationUtils.loadAnimation(context,R.anim.slide_out_buttom));
            edifiedImg.setVisibility(View.GONE);
            edifiedBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Atomic decrement floored at zero: null or 0 stays 0, 3 becomes 2, so this never drives the
     * counter negative. No notification is sent for a removal.
     */
    private void notifyEdifiedRemovedEvent(String firebaseDocumentID){

        FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
        String refPath = "shortsVideos/"+firebaseDocumentID+"/edified";
        DatabaseReference databaseReference = firebaseDatabase.getReference(refPath);

        databaseReference.runTransaction(new Transaction.Handler() {
            @NonNull
            @Override
            public Transaction.Result doTransaction(@NonNull MutableData mutableData) {
                Integer current = mutableData.getValue(Integer.class);
                if(current == null || current == 0){
                    mutableData.setValue(0);
                }else{
                    mutableData.setValue(current - 1);
                }
                return Transaction.success(mutableData);
            }

            @Override
            public void onComplete(DatabaseError databaseError, boolean committed,
                                   DataSnapshot currentData) {

            }
        });
    }

    /**
     * Adds a persistent listener, so the text views keep refreshing on every change until the
     * listener is removed. Each call replaces the listener added earlier for the same views; its
     * remover is kept as a tag on viewsCountTV, so it survives a new instance per bind. A field
     * that is missing or not an integer leaves its view as it is.
     */
    public void getShortVideoAnalytics(Context context,String shortFileID, TextView viewsCountTV,
                                       TextView noSoulsTV, TextView sharesCountTV,
                                       TextView commentsCountTV, LinearLayoutCompat viewsLL) {
        // The context parameter shadows the field, so the strings set in onDataChange come from
        // the caller's context.
        FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
        String refPath = "shortsVideos/"+shortFileID;
        DatabaseReference databaseReference = firebaseDatabase.getReference(refPath);

        // A remover left by an earlier call on this TextView runs first, so a rebound view stops
        // following the previous short before listening to the new one.
        Object oldRemoval = viewsCountTV.getTag(R.id.viewCount);
        if (oldRemoval instanceof Runnable) {
            ((Runnable) oldRemoval).run();
        }
        ValueEventListener listener = new ValueEventListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // check for edified count
                if (dataSnapshot.exists() && dataSnapshot.child("edified").getValue(Integer.class) != null){
                    int edified = Objects.requireNonNull(dataSnapshot.child("edified").getValue(Integer.class));
                    // 0 hides the label; 1 or more shows formatNumber of the count, a space and
                    // the edified string. A negative value matches neither branch and leaves the
                    // label as it was.
                    if (edified == 0){
                        // remove edified from view
                        noSoulsTV.setVisibility(View.GONE);
                    }else if (edified >= 1){
                        // show edified on views
                        String edifiedString = trimmer.formatNumber(edified) + " " + context.getString(R.string.edified);
                        noSoulsTV.setVisibility(View.VISIBLE);
                        noSoulsTV.setText(edifiedString);
                    }
                }

                // check for short views
                if (dataSnapshot.exists() && dataSnapshot.child("views").getValue(Integer.class) != null){
                    int views = Objects.requireNonNull(dataSnapshot.child("views").getValue(Integer.class));
                    // Views drive the whole viewsLL row rather than the text alone; 0 hides the
                    // row.
                    if (views == 0){
                       // remove views from short
                        viewsLL.setVisibility(View.GONE);
                    }else if (views >= 1){
                      viewsLL.setVisibility(View.VISIBLE);
                        viewsCountTV.setText(trimmer.formatNumber(views));
                    }
                }

                // check for shares
                if (dataSnapshot.exists() && dataSnapshot.child("shares").getValue(Integer.class) != null){
                    int shares = Objects.requireNonNull(dataSnapshot.child("shares").getValue(Integer.class));
                    // Set the value of the cmShareCount text view.
                    String cmShareCountString = "";
                    // Exactly 1 takes the singular string and more take the plural, so 3 gives "3
                    // " plus the plural. For 0 the text is also cleared, since setText runs with
                    // the empty string. Unlike edified and views, the raw number is used without
                    // formatNumber.
                    if (shares == 0){
                        sharesCountTV.setVisibility(View.GONE);
                    }else if (shares == 1){
                        cmShareCountString = shares + " "+context.getString(R.string.Share);
                      sharesCountTV.setVisibility(View.VISIBLE);
                    }else if (shares > 1){
                        cmShareCountString = shares + " "+context.getString(R.string.shares);
                      sharesCountTV.setVisibility(View.VISIBLE);
                    }
                    sharesCountTV.setText(cmShareCountString);
                }

                // check for comments
                if (dataSnapshot.exists() && dataSnapshot.child("comments").getValue(Integer.class) != null){
                    int comment = Objects.requireNonNull(
                            dataSnapshot.child("comments").getValue(Integer.class));

                    // Set the value of the comment count text view.
                    String cmCommentsCountString = "";
                    // Same 0, 1 and more rule as shares, with the comment strings.
                    if (comment == 0){
                        commentsCountTV.setVisibility(View.GONE);
                    }else if (comment == 1){
                        cmCommentsCountString = comment +" "+context.getString(R.string.comment);
                        commentsCountTV.setVisibility(View.VISIBLE);
                    }else if (comment > 1){
                        cmCommentsCountString = comment +" "+context.getString(R.string.comments);
                        commentsCountTV.setVisibility(View.VISIBLE);
                    }
                    commentsCountTV.setText(cmCommentsCountString);
                }
            }

            // Cancellation is ignored; the views keep their last values.
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        };
        // Firebase delivers the current value once right after the listener is added, then again
        // on each change under this short's node, so each delivery rewrites all four counters.
        databaseReference.addValueEventListener(listener);
        // The remover captures this reference and listener, so the next call for this view, from
        // any instance, can detach it.
        viewsCountTV.setTag(R.id.viewCount, (Runnable) () -> databaseReference.removeEventListener(listener));
    }
}
