package com.renralia.hrmwbkslite.UtilityClass;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.DefaultLoadControl;
import androidx.media3.exoplayer.DefaultRenderersFactory;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.RenderersFactory;
import androidx.media3.exoplayer.mediacodec.MediaCodecSelector;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;
import androidx.media3.ui.PlayerView;

import com.renralia.hrmwbkslite.Databases.LikedShortsDB;
import com.renralia.hrmwbkslite.Databases.SharedPostStore;
import com.renralia.hrmwbkslite.Databases.VideoViewedStore;
import com.renralia.hrmwbkslite.R;
import com.renralia.hrmwbkslite.SendNotification;
import com.renralia.hrmwbkslite.Shortsvideos;
import com.renralia.hrmwbkslite.bottomsheets.ShortsDescBottomsheet;
import com.renralia.hrmwbkslite.bottomsheets.ShortsMenuBottomsheet;
import com.renralia.hrmwbkslite.bottomsheets.ShortsVideoCommentSheet;
import com.renralia.hrmwbkslite.newActivities.UserProfilePage;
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

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;

public class ShortsPlayerExtendedClass {
    Dialog customSnackBarDialog;
    CustomSnackbar customSnackbar;
    private Dialog dialog;
    PlayerView playerView;
    ImageView play_pause_indicator,shareShorts,commentOnShorts,menu_item,edifyBtn,edifyBtn_red, stopShortVideo,volumeControl;
    TextView shortsDesc,vidOwner,commentCount,countViewsTv,countEdifiedTv,shareCount,videoTime,current_duration;
    CircleImageView profile;
    Button openMoreShorts;
    LinearLayoutCompat descViewLay,viewsHolder;
    PostsExtendedClass postsExtendedClass;
    Context context;
    Handler handler = new Handler(Looper.getMainLooper());
    CustomTextTrimmer trimmer = new CustomTextTrimmer();
    ProgressBar progressIndicator;
    private ExoPlayer exoPlayer;
    private boolean isPaused = true;
    private Runnable updateTime;
    private DatabaseReference analyticsRef;
    private ValueEventListener analyticsListener;
    GeneralFunctionalClass functionalClass = new GeneralFunctionalClass();
    MyGeneralClass myGeneralClass = new MyGeneralClass();
    Handler customSnackBarHandler = new Handler();
    boolean isMuted = true;


    public ShortsPlayerExtendedClass(Context context){
        this.context = context;
    }


    /**
     * This builds and shows a full-screen dialog player for one short. It wires every control to
     * the given video's ids and owner. isDismissAll only decides whether the more-shorts button
     * opens the shorts screen before closing.
     */
    public void openShortsPlayer(String vidUrl,String desc,String owner,String fileId,String thumbnail,String ownerImage,String ownerEmail,
                                 int itemPosition,boolean isDismissAll,boolean showMoreVideosButton){
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.shorts_player_layout);
        initViews();
        customSnackbar = new CustomSnackbar(context);


        // show the progress indicator while the video loads
        progressIndicator.setVisibility(View.VISIBLE);

        LikedShortsDB likedShortsDB = new LikedShortsDB(context);




        postsExtendedClass = new PostsExtendedClass(context);

        //prepare video player
        prepareVideoPlayer(vidUrl,fileId,volumeControl);


        //click player to play or pause video
        playerView.setOnClickListener(v->{
            if (exoPlayer != null){
                // The flag is flipped before branching, so a true value here means the tap asked
                // for a pause. A false value means it asked for playback.
                isPaused = !isPaused;
                if (isPaused){
                    //pause video
                    try {
                        exoPlayer.pause();
                        isPaused = true;
                        play_pause_indicator.setVisibility(View.VISIBLE);
                    }catch (Exception e){
                        Log.e("play vid error","video playback error");
                    }
                }else {
                    //play video
                    try {
                        exoPlayer.play();
                        isPaused = false;
                        play_pause_indicator.setVisibility(View.GONE);
                    }catch (Exception e){
                        Log.e("pause vid error","unable to pause video");
                    }
                }
            }

        });

        //play video when play button is pressed
        play_pause_indicator.setOnClickListener(v->{
            try {
                if (!exoPlayer.isPlaying()){
                    exoPlayer.play();
                    isPaused = false;
                }
                play_pause_indicator.setVisibility(View.GONE);
            }catch (Exception e){
                Log.e("play vid error","video playback error");
            }
        });

        //mute or unmute video and video volume control
        volumeControl.setOnClickListener(v->{
            if (isMuted){
                exoPlayer.setVolume(1f);
                volumeControl.setImageResource(R.drawable.baseline_volume_up_24);
                isMuted = false;
            }else {
                exoPlayer.setVolume(0f);
                volumeControl.setImageResource(R.drawable.baseline_volume_off_24);
                isMuted = true;
                // The snackbar is dismissed after 4 s through a separate handler. That handler is
                // not cleared when the dialog is dismissed.
                customSnackBarDialog = customSnackbar.hbrSnackBar(context.getString(R.string.sound_is_muted),R.drawable.baseline_volume_off_24,-1,0);
                customSnackBarHandler.postDelayed(() -> customSnackBarDialog.dismiss(),4000);
            }
        });


        //open more shorts videos in short videos page
        openMoreShorts.setOnClickListener(v->{
            //pause video before navigating to other screen
            if (exoPlayer.isPlaying()){
                exoPlayer.pause();
            }
            if (!isDismissAll){
                context.startActivity(new Intent(context,Shortsvideos.class));
            }else {
                dialog.dismiss();
            }

            // Dismissing fires the dismiss listener, which releases the player and closes
            // likedShortsDB.
            dialog.dismiss();

        });

        //show 'more shorts button' if necessary
        if (showMoreVideosButton){
            openMoreShorts.setVisibility(View.VISIBLE);
        }else {
            openMoreShorts.setVisibility(View.GONE);
        }


        //ShareShorts videos
        shareShorts.setOnClickListener(v->{
            if (exoPlayer.isPlaying()){
                exoPlayer.pause();
            }
            shareVideo(fileId,owner,thumbnail);
        });


        //comment on shorts videos
        commentOnShorts.setOnClickListener(v->{
            ShortsVideoCommentSheet commentSheet = new ShortsVideoCommentSheet(fileId,owner);
            commentSheet.show(((AppCompatActivity)context).getSupportFragmentManager(),"");
        });

        //display profile pic of video owner
        MyGeneralClass.DisplayUserProfilePic(profile,ownerImage);

        //open user profile page when their image is clicked
        profile.setOnClickListener(v->{
            if(ownerEmail != null && !ownerEmail.isEmpty()) {
                Intent intent = new Intent(context, UserProfilePage.class);
                String VideoOwnerPageId = trimmer.sanitizeText(ownerEmail);
                intent.putExtra("blogger page id", VideoOwnerPageId);
                intent.putExtra("blogger email", ownerEmail);
                context.startActivity(intent);
            }

        });

        //video desc
        if (desc != null && !desc.isEmpty()){
            shortsDesc.setVisibility(View.VISIBLE);
            shortsDesc.setText(desc);

            // Line count and layout only exist after the view has been measured. Posting defers
            // this check until after the first layout pass; called directly, getLayout() could
            // still be null.
            shortsDesc.post(()->{
                int maxLines = 3;
                String btnText = context.getString(R.string.read_more_ellipse);
                if (shortsDesc.getLineCount() > maxLines){
                    // This is the character index where the third visible line ends (maxLines - 1
                    // = 2, zero-based). The text is cut there and the read-more suffix is
                    // appended, so at most three lines show.
                    int lineEndIndex = shortsDesc.getLayout().getLineEnd(maxLines-1);
                    String text = desc.substring(0,lineEndIndex).trim();
                    String newText = text + btnText;
                    shortsDesc.setMaxLines(maxLines);
                    shortsDesc.setText(newText);

                }
            });
        }else {
            shortsDesc.setVisibility(View.GONE);
        }


        //video owner text
        if (owner != null && !owner.isEmpty()){
            vidOwner.setText(owner);
        }

        //clicking on a long description opens the full description in a bottom sheet
        descViewLay.setOnClickListener(v->{
            int maxLines = 2;
            // Once trimmed, the description shows at most three lines. So any text longer than two
            // lines opens the full text in a bottom sheet. Shorter text ignores the tap.
            if (shortsDesc.getLineCount() > maxLines){
                ShortsDescBottomsheet shortsDescBottomsheet = new ShortsDescBottomsheet(desc,owner,thumbnail);
                shortsDescBottomsheet.show(((AppCompatActivity)context).getSupportFragmentManager(),"");
            }
        });

        //open menu
        menu_item.setOnClickListener(v->{
            ShortsMenuBottomsheet shortsMenuBottomsheet = new ShortsMenuBottomsheet(null,null,"",
                    fileId,"",vidUrl,thumbnail,desc,owner,"",itemPosition,"");
            shortsMenuBottomsheet.show(((AppCompatActivity)context).getSupportFragmentManager(),"shorts bottom menu");
        });

        //track edified shorts
        edifyBtn.setOnClickListener(v->{
            trackEdifiedShortVideos(fileId,edifyBtn,edifyBtn_red,owner);
        });

        //remove edified shorts
        edifyBtn_red.setOnClickListener(v->{
            removeEdifiedFromDatabases(fileId,edifyBtn,edifyBtn_red,v);
        });



        //get videos analytics
        getShortVideoAnalytics(fileId,countViewsTv,countEdifiedTv,shareCount,viewsHolder);


        //display edified state
        //check if videos was edified
        Cursor getLikedPostCursor = likedShortsDB.getLikedVideo(fileId);
        // The red button means this device has a local liked record for the file id. Its state
        // comes from LikedShortsDB, not from the server.
        if(getLikedPostCursor.getCount() > 0) {
            //display edified btn
            edifyBtn.setVisibility(View.GONE);
            edifyBtn_red.setVisibility(View.VISIBLE);
            getLikedPostCursor.close();

        }else{
            //display btn
            edifyBtn.setVisibility(View.VISIBLE);
            edifyBtn_red.setVisibility(View.GONE);
        }

        stopShortVideo.setOnClickListener(v->{
            try {
                if (exoPlayer != null) {
                    exoPlayer.release();
                }
                likedShortsDB.close(); //close database to prevent memory leaks
                dialog.dismiss();
            }catch (Exception e){
                Log.e("release error","error releasing video player");
            }

        });


        //release video player
        dialog.setOnDismissListener(dialog -> {
            try {
                if (exoPlayer != null) {
                    exoPlayer.release();
                }
                likedShortsDB.close(); //close the database to prevent memory leaks
                //stop the timer updates once the dialog is dismissed
                if (updateTime != null) {
                    handler.removeCallbacks(updateTime);
                }
                if (analyticsRef != null && analyticsListener != null) {
                    analyticsRef.removeEventListener(analyticsListener);
                }
            } catch (Exception e) {
                Log.e("TAG", "error occurred while dismissing dialog");
            }

        });


        dialog.show();
        //set the dialog range to be the entire screen
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.MATCH_PARENT);
        //set the dialog background to black
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        // This style only affects the window animations. It is set after show(), together with
        // full-screen size, black background and bottom gravity.
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;//add animation for slide up
        dialog.getWindow().setGravity(Gravity.BOTTOM); //move dialog to the bottom
    }


    /**
     * A null or empty URL returns before any player is built. exoPlayer then stays null, and the
     * click handlers that use it without a check will throw.
     */
    private void prepareVideoPlayer(String fileUrl,String videoFileIDToSendToServer,ImageView volIc) {
        //check validity of file url
        if (fileUrl == null || fileUrl.isEmpty()) {
            return;
        }
        //display progress indicator while video is loading
        progressIndicator.setVisibility(View.VISIBLE);
        RenderersFactory renderersFactory = new DefaultRenderersFactory(context).setMediaCodecSelector(MediaCodecSelector.DEFAULT);
        //set load control.buffering optimise exoplayer performance
        DefaultLoadControl defaultLoadControl = new DefaultLoadControl.Builder()
                .setBufferDurationsMs(50000,50000,2500,5000)
                .build();
        exoPlayer = new ExoPlayer.Builder(context,renderersFactory) //use exo player builder to use custom renderer factory
                .setLoadControl(defaultLoadControl) //use custom load control
                .setMediaSourceFactory(new DefaultMediaSourceFactory(context)) // use DefaultMediaSourceFactory for media source creation
                .build();
        // Built-in controls are turned off because play/pause, mute and the time labels are all
        // driven by this class's own views.
        playerView.setUseController(false);
        playerView.setPlayer(exoPlayer);
        //create media item. media item represent the video to be played from the url
        MediaItem mediaItem = MediaItem.fromUri(fileUrl);
        //set media item in exoplayer
        exoPlayer.setMediaItem(mediaItem);
        //prepare to play video
        try {
            exoPlayer.prepare();
            exoPlayer.play();
            isPaused = false;
        }catch (Exception e){
            Log.e("playback error","limited resources to play video");
        }

        //mute video on start if videos is muted
        SharedPreferences muteAudioPref = context.getSharedPreferences("audio mute pref", Context.MODE_PRIVATE);
        // The mute preference defaults to false, so video plays with sound unless the user stored
        // a mute choice.
        boolean isVideoMuted = muteAudioPref.getBoolean("mute",false);
        if (isVideoMuted){
            exoPlayer.setVolume(0f);
            volIc.setImageResource(R.drawable.baseline_volume_off_24);
            isMuted = true;
            customSnackBarDialog = customSnackbar.hbrSnackBar(context.getString(R.string.sound_is_muted),R.drawable.baseline_volume_off_24,-1,0);
            // This is the muted-on-start notice. It is dismissed after 7 s, while the one shown
            // when muting by hand is dismissed after 4 s.
            customSnackBarHandler.postDelayed(() -> customSnackBarDialog.dismiss(),7000);
        }else {
            volIc.setImageResource(R.drawable.baseline_volume_up_24);
            exoPlayer.setVolume(1.0f);
            isMuted = false;
        }

        //add listener for media player  to check their playback state
        exoPlayer.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int playBackState) {
                switch (playBackState) {
                    case Player.STATE_BUFFERING -> progressIndicator.setVisibility(View.VISIBLE);
                    case Player.STATE_READY -> {
                        progressIndicator.setVisibility(View.GONE);
                        //update the timer on video
                        if (exoPlayer != null && exoPlayer.isPlaying()) {
                            convertVideoTimerFromMillis(exoPlayer.getDuration(),videoTime);
                        }
                        //refresh the duration and current position every second
                        if (updateTime != null) {
                            handler.removeCallbacks(updateTime);
                        }
                        updateTime = new Runnable() {
                            @Override
                            public void run() {
                                if (exoPlayer != null && exoPlayer.isPlaying()) {
                                    convertVideoTimerFromMillis(exoPlayer.getDuration(), videoTime);//update timer
                                    convertVideoTimerFromMillis(exoPlayer.getCurrentPosition(), current_duration);//update timer
                                }
                                // Rescheduling happens unconditionally, so the tick keeps running
                                // until removeCallbacks is called when the dialog is dismissed.
                                handler.postDelayed(this,1000);// call to run every 1000ms
                            }
                        };
                        //start using 'runnable'
                        handler.post(updateTime);
                        // This runs on every STATE_READY, not just the first. The local viewed
                        // store in notifyShortVideoWatched is what keeps the view count to one
                        // increment per video on this device.
                        notifyShortVideoWatched(videoFileIDToSendToServer);
                    }
                    case Player.STATE_ENDED -> {
                        // Seeking back to zero after STATE_ENDED makes the short loop.
                        // play-when-ready is still set, so playback resumes from the start without
                        // a new play() call.
                        exoPlayer.seekTo(0);//move videos to the beginning so video can repeat
                    }
                    // The player returning to STATE_IDLE, for example after an error, is answered
                    // by preparing and playing again.
                    case Player.STATE_IDLE -> {
                        //prepare to play video
                        try {
                            exoPlayer.prepare();
                            exoPlayer.play();
                        }catch (Exception e){
                            Log.e("playback error","limited resources to play video");
                        }
                    }
                }

            }
            @Override
            public void onPlayerError(PlaybackException error) {
                Player.Listener.super.onPlayerError(error);
                Log.e("exoplayer err","video playback error");
            }
        });
    }



    //show millisecond values as mm:ss
    private void convertVideoTimerFromMillis(long milliseconds, View timeDisplay) {
        // Both parts are taken modulo 60, so hours are dropped. For example, 125000 ms gives
        // 02:05, and 3725000 ms (1 h 2 min 5 s) also shows 02:05.
        int seconds = (int) (milliseconds/1000) % 60;
        int minutes = (int) (milliseconds/1000) / 60 % 60;

        // The text update is posted to the main looper, so the label is only touched on the UI
        // thread whichever thread calls this.
        new Handler(Looper.getMainLooper()).postDelayed(()->{
            ((TextView)timeDisplay).setText(String.format(Locale.getDefault(),"%02d:%02d",minutes,seconds));
        },0);

    }

    private void initViews() {
        playerView = dialog.findViewById(R.id.shortsPlayerVideoView);
        shareShorts = dialog.findViewById(R.id.shareShortVid);
        commentOnShorts = dialog.findViewById(R.id.commentOnShortsIcon);
        menu_item = dialog.findViewById(R.id.moreMenu);
        openMoreShorts = dialog.findViewById(R.id.openMoreShortsVideos);
        stopShortVideo = dialog.findViewById(R.id.closeShortsVideo);
        profile = dialog.findViewById(R.id.short_player_profile);
        shortsDesc = dialog.findViewById(R.id.descriptionTextview);
        commentCount = dialog.findViewById(R.id.comment_count);
        vidOwner = dialog.findViewById(R.id.ownerOfVid);
        descViewLay = dialog.findViewById(R.id.shortsDescViewLayout);
        viewsHolder = dialog.findViewById(R.id.viewsHolder);
        countViewsTv = dialog.findViewById(R.id.viewCount);
        edifyBtn = dialog.findViewById(R.id.edified);
        edifyBtn_red = dialog.findViewById(R.id.edified_btn_red);
        countEdifiedTv = dialog.findViewById(R.id.edifiedCount);
        shareCount = dialog.findViewById(R.id.shareCount);
        progressIndicator = dialog.findViewById(R.id.videoBufferIndicator);
        volumeControl = dialog.findViewById(R.id.volumeControl);
        play_pause_indicator = dialog.findViewById(R.id.play_pause_button);
        videoTime = dialog.findViewById(R.id.duration);
        current_duration = dialog.findViewById(R.id.currentDuration);
    }


    //get video attributes such number of views edified,shares etc
    private void getShortVideoAnalytics(String fileId, TextView countViewsTv, TextView countEdifiedTv, TextView shareCount, LinearLayoutCompat viewHolder) {
        // Analytics are read from shortsVideos/<fileId> in the realtime database. The edified,
        // views, shares and comments fields are each optional.
        analyticsRef = FirebaseDatabase.getInstance().getReference("shortsVideos/" + fileId);
        analyticsListener = analyticsRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // This listener stays attached to the video node, so counts update live whenever
                // the realtime database changes. A count of 0 hides its label, and a missing field
                // leaves the label as it is.
                if (snapshot.exists() && snapshot.child("edified").getValue(Integer.class) != null){
                    int countEdified = snapshot.child("edified").getValue(Integer.class);
                    String edifiedString;
                    if (countEdified == 0){
                        countEdifiedTv.setVisibility(View.GONE);
                    }else if (countEdified >= 1){
                        edifiedString = trimmer.formatNumber(countEdified) + " " + context.getString(R.string.edified);
                        countEdifiedTv.setVisibility(View.VISIBLE);
                        countEdifiedTv.setText(edifiedString);
                    }
                }

                if (snapshot.exists() && snapshot.child("views").getValue(Integer.class) != null){
                    int countViews = snapshot.child("views").getValue(Integer.class);
                    if (countViews == 0){
                        viewHolder.setVisibility(View.GONE);
                    }else if (countViews >= 1){
                        // The views holder is shown only for one or more views. The number is
                        // formatted by formatNumber, while share and comment counts are shown raw.
                        viewHolder.setVisibility(View.VISIBLE);
                        countViewsTv.setText(trimmer.formatNumber(countViews));
                    }
                }

                if (snapshot.exists() && snapshot.child("shares").getValue(Integer.class) != null){
                    int countShares = snapshot.child("shares").getValue(Integer.class);
                    String sharesString = "";
                    if (countShares == 0){
                        shareCount.setVisibility(View.GONE);
                    }else if (countShares == 1){
                        sharesString = countShares + " " + context.getString(R.string.Share);
                        shareCount.setVisibility(View.VISIBLE);
                    }else if (countShares > 1){
                        sharesString = countShares + " " + context.getString(R.string.shares);
                        shareCount.setVisibility(View.VISIBLE);
                    }
                    shareCount.setText(sharesString);
                }


                //display comments count
                if (snapshot.exists() && snapshot.child("comments").getValue(Integer.class) != null){
                    int countComments = snapshot.child("comments").getValue(Integer.class);
                    String commentsString = "";
                    if (countComments == 0){
                        commentCount.setVisibility(View.GONE);
                    }else if (countComments == 1){
                        commentsString = countComments + " " + context.getString(R.string.comment);
                        commentCount.setVisibility(View.VISIBLE);
                    }else if (countComments > 1){
                        commentsString = countComments + " " + context.getString(R.string.comments);
                        commentCount.setVisibility(View.VISIBLE);
                    }

                    commentCount.setText(commentsString);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    //notify that a video has been watched
    private void notifyShortVideoWatched(String videoId){
        // Try-with-resources closes both the store and the cursor, even when a remote update
        // throws.
        try(VideoViewedStore videoViewedStore = new VideoViewedStore(context)){
            try(Cursor videoWatched = videoViewedStore.getVideoWatched(videoId)){
                // A missing local record (an empty cursor) or a null cursor counts as not yet
                // watched. The video is then recorded remotely and locally, so later READY states
                // on this device add no more views.
                if (videoWatched != null && videoWatched.getCount() == 0){
                    addToRealtimeDBViews(videoId);
                    postsExtendedClass.addUserDetailsToViewedVideoDocInFireStoreDB(videoId);
                    videoViewedStore.addVideoToViewsDB(videoId);
                }else if (videoWatched == null) {
                    addToRealtimeDBViews(videoId);
                    postsExtendedClass.addUserDetailsToViewedVideoDocInFireStoreDB(videoId);
                    videoViewedStore.addVideoToViewsDB(videoId);
                }
            }
        }catch (Exception x){
            Log.e("Video viewed db","failed to get videos");
        }

    }

    //add 1 to the number of views each time a video is watched
    private void addToRealtimeDBViews(String fileId) {
        DatabaseReference dbRef = FirebaseDatabase.getInstance().getReference("shortsVideos/" + fileId + "/views");
        // Firebase may run doTransaction several times, retrying with fresher data when the node
        // changes concurrently. Every increment is therefore computed from currentData and not
        // cached.
        dbRef.runTransaction(new Transaction.Handler() {
            @NonNull
            @Override
            public Transaction.Result doTransaction(@NonNull MutableData currentData) {
                //get current number of views
                Integer count = currentData.getValue(Integer.class);
                // An absent node and a node holding 0 both become 1, so the first view creates the
                // field.
                if (count == null || count == 0){
                    //set count to 1 if it currently has no value
                    count = 1;
                    currentData.setValue(count);
                }else {
                    //increment the current count
                    count = count + 1;
                    //set the updated count as the new view count
                    currentData.setValue(count);
                }
                //return success status
                return Transaction.success(currentData);
            }

            @Override
            public void onComplete(@Nullable DatabaseError error, boolean committed, @Nullable DataSnapshot currentData) {

            }
        });
    }


    //share video online
    private void shareVideo(String videoId,String ownerName,String thumbnail) {

        // The progress dialog is dismissed on the cached path and after the download succeeds or
        // fails; a failed download shares the message as text.
        Dialog progressDialog = GeneralFunctionalClass.CustomProgressDialog(context,"",true,true);

        String shareMessage = "Divine blogs" + "\n\n" + "Post from " + ownerName + "\n" +
                "https://videoshare.example/divineshorts/" + videoId;

        //check if the thumbnail is already stored locally
        //get filename from storage url
        String fileName = MyGeneralClass.getNameFromStorageUrl(thumbnail) + ".jpg";
        File imageInCache = new File(context.getExternalFilesDir(null),fileName);

        if (imageInCache.exists()){
            //share the stored image
            GeneralFunctionalClass.ShareMediaHelper(context,"image/jpeg",imageInCache,shareMessage);
            notifyShortVideoShared(videoId);
            if (progressDialog.isShowing()){
                progressDialog.dismiss();
            }
        }else {
            //download image
            FirebaseStorage storage = FirebaseStorage.getInstance();
            // getReferenceFromUrl expects a Firebase Storage URL for the thumbnail.
            StorageReference fileReference = storage.getReferenceFromUrl(thumbnail);
            fileReference.getFile(imageInCache).addOnSuccessListener(taskSnapshot->{
                //share image
                GeneralFunctionalClass.ShareMediaHelper(context,"image/jpeg",imageInCache,shareMessage);
                notifyShortVideoShared(videoId);
                if (progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
            }).addOnFailureListener(e -> {
                if (progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
                // A part-written file would otherwise be reused as the thumbnail.
                if (imageInCache.exists() && !imageInCache.delete()){
                    Log.e("TAG", "unable to remove partial download");
                }
                GeneralFunctionalClass.ShareTextHelper(context, shareMessage);
                notifyShortVideoShared(videoId);
                Log.e("TAG", String.valueOf(e.getMessage()));
            });
        }

    }

    //notify short is shared
    private void notifyShortVideoShared(String fileId){
        // The same one-per-device rule as for views applies here: the shares counter and the
        // Firestore shares entry are only updated when the local shared store has no record for
        // this id.
        try(SharedPostStore sharedPostStore = new SharedPostStore(context)){
            try(Cursor postShared = sharedPostStore.getPostShared(fileId)){
                if (postShared != null && postShared.getCount() == 0){
                    addPostSharedToRealtimeDB(fileId);
                    postsExtendedClass.addUserDetailsToSharesDocInFireStoreDB(fileId);
                    sharedPostStore.addPostToSharedDB(fileId);
                }else if (postShared == null) {
                    addPostSharedToRealtimeDB(fileId);
                    postsExtendedClass.addUserDetailsToSharesDocInFireStoreDB(fileId);
                    sharedPostStore.addPostToSharedDB(fileId);
                }
            }
        }catch (Exception x){
            Log.e("TAG","error sharing video");

        }

    }

    //add 1 to the number of shares each time a video is shared
    private void addPostSharedToRealtimeDB(String postId) {
        DatabaseReference dbRef = FirebaseDatabase.getInstance().getReference("shortsVideos/" + postId + "/shares");
        dbRef.runTransaction(new Transaction.Handler() {
            @NonNull
            @Override
            public Transaction.Result doTransaction(@NonNull MutableData currentData) {
                //get current share count
                Integer count = currentData.getValue(Integer.class);
                // A missing or zero share count becomes 1, and any other value is incremented by
                // one.
                if (count == null || count == 0){
                    //set default count to be 1 if it currently has null value
                    count = 1;
                    currentData.setValue(count);
                }else {
                    //increment the current count
                    count = count + 1;
                    //set the updated count as the new share count
                    currentData.setValue(count);
                }
                //return success status
                return Transaction.success(currentData);
            }

            @Override
            public void onComplete(@Nullable DatabaseError error, boolean committed, @Nullable DataSnapshot currentData) {

            }
        });
    }

    //track user who like the post is stored in accordance with privacy settings
    public void trackEdifiedShortVideos(String videoId,View edifyBtn,View edifyBtn_red,String ownerName) {
        //get user details
        GeneralFunctionalClass.User user = functionalClass.getUserDetailsOnly(context);
        // Without a registered email, only the counter, the notification and the local liked
        // record are updated. No Firestore document is written for the user.
        if (user.regEmail == null || user.regEmail.isEmpty()) {
            notifyEdifiedVideoEvent(videoId,ownerName);
            //create a new instance of 'likedpostsDB' directly while opening a connection to database
            //this automatically closes the db after the operation is complete using try block
            try(LikedShortsDB likedShortsDB = new LikedShortsDB(context)) {
                //add videoId to liked videos database
                likedShortsDB.addLikedVideoToDB(videoId);

            }catch (Exception e){
                Log.e("likedShortsDatabase err","unable to store liked video id");
            }
            //Visually display like button
            edifyBtn_red.startAnimation(AnimationUtils.loadAnimation(context,R.anim.slide_in_bottom));
            edifyBtn_red.setVisibility(View.VISIBLE);
            edifyBtn.setVisibility(View.GONE);
            return;
        }
        //for the privacy part

        //get shared preference for check
        SharedPreferences privacyCheckPref = context.getSharedPreferences("liked post privacy",Context.MODE_PRIVATE);
        // Liker details go to Firestore only when the privacy preference is on, and it defaults to
        // off. The counter and the notification are sent either way.
        boolean showLikerInfo = privacyCheckPref.getBoolean("show details", false);

        //store like video in db
        try(LikedShortsDB likedShortsDB = new LikedShortsDB(context)) {
            likedShortsDB.addLikedVideoToDB(videoId);
        }catch (Exception e){
            Log.e("likedShortsDatabase err","unable to store liked video id");
        }

        //Visually display like button
        edifyBtn_red.startAnimation(AnimationUtils.loadAnimation(context,R.anim.slide_in_bottom));
        edifyBtn_red.setVisibility(View.VISIBLE);
        edifyBtn.setVisibility(View.GONE);

        if (showLikerInfo){
            //add user who liked post info
            postsExtendedClass.addUserDetailsToEdifiedDocInFireStore(videoId,ownerName);
        }

        //send notification that video was liked or edified
        notifyEdifiedVideoEvent(videoId,ownerName);


    }

    //send notification that a particular video has been edified
    private void notifyEdifiedVideoEvent(String videoID,String videoOwner) {

        //get user details
        GeneralFunctionalClass.User user = functionalClass.getUserDetailsOnly(context);

        //add 1 to the edified count each time a video is liked
        DatabaseReference dbRef = FirebaseDatabase.getInstance().getReference("shortsVideos/" + videoID + "/edified");

        // The edified counter is updated in a transaction, so concurrent likes from different
        // devices are not lost.
        dbRef.runTransaction(new Transaction.Handler() {
            @NonNull
            @Override
            public Transaction.Result doTransaction(@NonNull MutableData currentData) {
                //get current like count
                Integer count = currentData.getValue(Integer.class);
                if (count == null || count == 0){
                    //set default count to be 1 if it currently has null value
                    count = 1;
                    currentData.setValue(count);
                }else {
                    //increment the current count
                    count = count + 1;
                    //set the updated count as the new like count
                    currentData.setValue(count);
                }

                //return success status
                return Transaction.success(currentData);
            }

            @Override
            public void onComplete(@Nullable DatabaseError error, boolean committed, @Nullable DataSnapshot currentData) {
                if (!committed) {
                    return;
                }
                // This falls back to a generic name when the user has no stored user name.
                String liker;
                if (user.regUserName != null){
                    liker = user.regUserName;
                }else{
                    liker = "A user";
                }

                //add post event to notification db
                try{
                    SendNotification sendNotification = new SendNotification(context);

                    String topic = "divine_blogs_topic_v1";
                    String eventName = context.getString(R.string.short_videos);
                    String defaultImage = "https://imageref404.jpg";
                    String postDesc = liker + " was edified by " + videoOwner + "'s short video ❤️❤️";

                    //send topic notification
                    sendNotification.sendBlogPostNotification(eventName,postDesc,defaultImage,videoID,topic);

                    myGeneralClass.addNotificationToFireStore(eventName,postDesc,defaultImage,
                            videoID,topic,user.regEmail,"");

                }catch (Exception e){
                    Log.e("notificationErr","unable to send notification");
                }
            }
        });
    }

    //remove edified video from databases
    public void removeEdifiedFromDatabases(String videoId,View edifyBtn,View edifyBtn_red,View v) {
        //get user details
        GeneralFunctionalClass.User user = functionalClass.getUserDetailsOnly(context);
        // Without a registered email, the counter is decremented straight away and only the local
        // liked record is removed.
        if (user.regEmail == null || user.regEmail.isEmpty()) {
            //user was not logged in
            notifyEdifiedRemovedEvent(videoId);

            //create a new instance of 'likedpostsDB' directly while opening a connection to database
            //this automatically closes the db after the operation is complete using try block
            try(LikedShortsDB likedShortsDB = new LikedShortsDB(context)) {

                //remove the video id of liked videos from database
                likedShortsDB.removeLikedVideoId(videoId);
                //visually remove video from liked videos
                edifyBtn_red.startAnimation(AnimationUtils.loadAnimation(context,R.anim.slide_out_buttom));
                edifyBtn_red.setVisibility(View.GONE);
                edifyBtn.setVisibility(View.VISIBLE);
            }catch (Exception e){
                Log.e("likedShortsDatabase err","unable to remove liked video id");
            }
            return;//exit method
        }
        //for real logged in account
        //remove edified video from databases

        try (LikedShortsDB likedShortsDB = new LikedShortsDB(context)) {
            likedShortsDB.removeLikedVideoId(videoId);
            edifyBtn_red.startAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_out_buttom));
            edifyBtn_red.setVisibility(View.GONE);
            edifyBtn.setVisibility(View.VISIBLE);
        }catch (Resources.NotFoundException e){
            Log.e("likedShortsDatabase err","unable to remove liked video id");
        }

        //remove from sever
        String documentIdIdentifier = trimmer.sanitizeText(user.regEmail) + videoId;
        HashMap<String,Object> removeLike = new HashMap<>();
        // arrayRemove takes this user's email out of the post's edifiedby array and leaves other
        // entries untouched.
        removeLike.put("edifiedby", FieldValue.arrayRemove(user.regEmail));
        FirebaseFirestore firestore = FirebaseFirestore.getInstance();
        firestore.collection("edified souls")
                .document(documentIdIdentifier)
                .delete()
                .addOnSuccessListener(v1->{
                    firestore.collection("Blog Posts")
                            .document(videoId)
                            .update(removeLike)
                            .addOnFailureListener(e -> Log.e("Updating post err","failure to update post"));

                    // For logged-in users, the counter is decremented only after the Firestore
                    // document delete succeeds. A failed delete leaves the count unchanged.
                    notifyEdifiedRemovedEvent(videoId);
                });

    }


    //notify that a particular video has been removed from edified list
    private void notifyEdifiedRemovedEvent(String videoId) {
        DatabaseReference dbRef = FirebaseDatabase.getInstance().getReference("shortsVideos/" + videoId + "/edified");
        dbRef.runTransaction(new Transaction.Handler() {
            @NonNull
            @Override
            public Transaction.Result doTransaction(@NonNull MutableData currentData) {
                //get current like count
                Integer count = currentData.getValue(Integer.class);
                // A missing or zero count is written as 0, so removing a like never drives the
                // counter negative.
                if (count == null || count == 0){
                    //set count to zero
                    currentData.setValue(0);
                }else {
                    //decrement the current count
                    count = count - 1;
                    //set the updated count as the new like count
                    currentData.setValue(count);
                }
                //return success status
                return Transaction.success(currentData);
            }

            @Override
            public void onComplete(@Nullable DatabaseError error, boolean committed, @Nullable DataSnapshot currentData) {

            }
        });
    }
}
