/*
 * Shows one blog post loaded from the Firestore "Blog Posts" collection, opened either from a view
 * link (the last path segment is the document id) or from intent extras. onCreate binds the views,
 * reads the intent and starts the fetch; the fetch stores the post's fields in activity fields,
 * then posts the rendering steps to a main-looper handler. Rendering fills the text, images and
 * liked state, attaches a live Realtime Database listener for the counters, and starts an
 * ExoPlayer with custom play, pause, seek and fullscreen controls. Click handlers read the same
 * shared fields at click time. onDestroy releases the player, stops the executor, clears both
 * handlers and detaches the listener.
 */
package com.renralia.hrmwbkslite.newActivities;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.renralia.hrmwbkslite.Databases.LikedBlogDB;
import com.renralia.hrmwbkslite.R;
import com.renralia.hrmwbkslite.SendNotification;
import com.renralia.hrmwbkslite.UtilityClass.CustomTextTrimmer;
import com.renralia.hrmwbkslite.UtilityClass.GeneralFunctionalClass;
import com.renralia.hrmwbkslite.UtilityClass.MyGeneralClass;
import com.renralia.hrmwbkslite.UtilityClass.PostsExtendedClass;
import com.renralia.hrmwbkslite.adapter.BlogImagesAdapter;
import com.renralia.hrmwbkslite.bottomsheets.BlogCommentBottomsheet;
import com.renralia.hrmwbkslite.bottomsheets.RepliesToCommentSheet;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PostOnFocus extends AppCompatActivity {
    TextView blogger_namez,blog_text,blogDate2, commentTextHint,count_edifies2, count_comment2,shareCount, videoViews;
    ImageView edifiedBtn2,back_arrow, edified_red_btn,pauseVideo, playVideo,commentImgView2,share_blog2;
    CircularProgressIndicator progressIndicator;

    BlogImagesAdapter imagesAdapter;
    SendNotification notification;

    ArrayList<String>imageUrls;
    ConstraintLayout post_reactionsLayout,
            videoLayout, reaction_statsLayout,blog_top_layout,name_date_layout, blogContentsHolder,parentLayout,
            sendCommentHolder;
    BlogCommentBottomsheet blogCommentBottomsheet;
    /**
     * Read from the "open comment" extra. It is only acted on after the fetch renders the post, so
     * the sheet opens with the loaded id and name.
     */
    boolean openCommentBottomsheet;
    CircleImageView inflatedProfile;
    private ExoPlayer exoPlayer;
    PlayerView playerView;
    SeekBar seekBar;
    RecyclerView recyclerView;
    String blog_on_focus, name ,creatorEmail,feed_date,profilePic ,feedMessage,blogVideoThumbnail ;
    boolean isVideoAvailable;
    CustomTextTrimmer trimmer;
    ImageView toggleScreenOrientation;
    TextView comment_textview2,showMoreText;
    /**
     * Current line cap on the post text: 20 when the text is long, then raised by 10 per "show
     * more" tap.
     */
    int visibleLines;
    /**
     * True while playback is paused by the user, by seeking or by onPause. A tap on the player
     * reads it to choose between the play and pause buttons.
     */
    private boolean isPaused = false;


    PostsExtendedClass postsExtendedClass;
    GeneralFunctionalClass functionalClass = new GeneralFunctionalClass();
    GeneralFunctionalClass.User user;
    /**
     * postID and blog_on_focus both end up holding the document's "postID" field once the fetch
     * succeeds.
     */
    String comment_id,postID,videoUrl1;
    /**
     * A single thread only starts the fetch. It is shut down in onDestroy.
     */
    ExecutorService executorService = Executors.newSingleThreadExecutor();
    /**
     * Bound to the main looper, so the fetch's rendering steps run on the UI thread. onDestroy can
     * also drop a render that has not run yet.
     */
    Handler fetchPostHandler = new Handler(Looper.getMainLooper());
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before setContentView, so these two calls stay
        // above it.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        supportRequestWindowFeature(AppCompatDelegate.FEATURE_SUPPORT_ACTION_BAR_OVERLAY);
        setContentView(R.layout.activity_inflate_post_elements);
        // Views are bound before the intent is read, because the fetch callbacks and the replies
        // sheet touch them.
        initViews();
        getIntentValues();

        // user must be set before hideCommentBar, which reads its email and user name.
        user = functionalClass.getUserDetailsOnly(this);
        notification = new SendNotification(this);
        trimmer = new CustomTextTrimmer();
        postsExtendedClass = new PostsExtendedClass(this);
        hideCommentBar();
        // Builds the comment sheet from blog_on_focus as getIntentValues left it. For the extras
        // path that is the id, but name is still null until the fetch completes.
        handleClickEvents();
        MyGeneralClass.CallOnBackPressed(this, null, true);


        // Missing preference file or key means the default false, so light-mode colours and icons
        // apply.
        SharedPreferences sharedPreferences  = getSharedPreferences("Theme type selected", Context.MODE_PRIVATE);
        boolean isNightMode = sharedPreferences.getBoolean("night mode", false);

        if (isNightMode)
        {
            count_edifies2.setTextColor(getResources().getColor(R.color.white));
            back_arrow.setImageResource(R.drawable.baseline_arrow_back_24_white);
            share_blog2.setImageResource(R.drawable.my_custom_forward_arrow);
        }else {
            count_edifies2.setTextColor(getResources().getColor(R.color.zoom_blue));
            back_arrow.setImageResource(R.drawable.baseline_arrow_back_24_black);
            share_blog2.setImageResource(R.drawable.hbrsharepost);
        }
    }

    /**
     * Two entry modes. An ACTION_VIEW intent with a URI is a shared link. Anything else carries
     * the id and flags as extras.
     */
    private void getIntentValues() {
        Intent intent = getIntent();
        String action = intent.getAction();
        Uri data = intent.getData();

        if (Intent.ACTION_VIEW.equals(action) && data != null) {
            // A URI whose path ends in segment abc123 fetches document abc123. A URI with no path
            // gives null or empty, which leads to the dialog.
            String segment = data.getLastPathSegment();
            if (segment != null && !segment.isEmpty()) {
                fetchBlogPost(segment);
            }else {
                // The dialog's only button finishes the activity, so an unusable link never leaves
                // an empty screen open.
                new MaterialAlertDialogBuilder(this)
                        .setTitle("Unknown Request")
                        .setMessage("The post you are trying to view is not available")
                        .setNegativeButton("cancel", (dialog, which) -> {
                            finish();
                        })
                        .show();
            }
        }else {
            blog_on_focus = getIntent().getStringExtra("blog on focus");
            comment_id= getIntent().getStringExtra("comment_id");
            boolean repliesToComment = getIntent().getBooleanExtra("open replies", false);
            openCommentBottomsheet = getIntent().getBooleanExtra("open comment", false);
            // With a null or empty id nothing is fetched, so the screen keeps its default layout
            // contents.
            if (blog_on_focus != null && !blog_on_focus.isEmpty()){
                fetchBlogPost(blog_on_focus);
            }

            // The replies sheet opens at once with the ids from the extras, without waiting for
            // the post fetch. A failure to show it is only logged.
            if (repliesToComment){
                try {
                    RepliesToCommentSheet replybottomsheet = new RepliesToCommentSheet(comment_id,blog_on_focus,"");
                    replybottomsheet.show(getSupportFragmentManager(), "replies to comment");
                }catch (Exception ex){
                    Log.e("TAG", "failed to open comment sheet" );
                }
            }

        }
    }

    private void fetchBlogPost(String blogId) {
        // The executor thread only issues the request. Firestore's get() is asynchronous, and its
        // completion callback does the work.
        executorService.execute(() -> {
            FirebaseFirestore db = FirebaseFirestore.getInstance();
            db.collection("Blog Posts").document(blogId).get()
                    .addOnCompleteListener(task -> {
                                if (task.isSuccessful()) {
                                    DocumentSnapshot document = task.getResult();
                                    // A failed task or a missing document renders nothing and
                                    // shows no message.
                                    if (document.exists()) {

                                        // blog_on_focus is replaced by the stored "postID" field,
                                        // so for a link the id used afterwards comes from the
                                        // document, not from the URI segment.
                                        blog_on_focus = document.getString("postID");
                                        postID = document.getString("postID");
                                        name = document.getString("blogger_name");
                                        creatorEmail = document.getString("blogger_email");
                                        feed_date = document.getString("blog_date");
                                        profilePic = document.getString("blogger_profile_pic");
                                        feedMessage = document.getString("blog_message");

                                        // images is only assigned when the field is a non-empty
                                        // List. If the cast throws, it is caught and imageUrls
                                        // keeps its earlier value, usually null, which hides the
                                        // image list.
                                        Object data = document.get("images");

                                        if (data instanceof List) {
                                            List<?> tempList = (List<?>) data;
                                            if (tempList != null && !tempList.isEmpty()) {
                                                try {
                                                    imageUrls = (ArrayList<String>) tempList;
                                                }catch (Exception e){
                                                    e.printStackTrace();
                                                }
                                            }
                                        }

                                        videoUrl1 = document.getString("video_url");
                                        blogVideoThumbnail = document.getString("video_thumb");

                                        // Order matters here. The sheet and the text need name and
                                        // blog_on_focus, getMyLikedPost needs postID, and
                                        // showVideo needs videoUrl1, and all of these were set
                                        // above.
                                        fetchPostHandler.post(()  -> {
                                            // A shared link has no id before this fetch, so the
                                            // comment sheet is built again with the post's id and name.
                                            blogCommentBottomsheet = new BlogCommentBottomsheet(blog_on_focus, name);
                                            //  if we wanna open the comment bottomsheet when the post interface has loaded
                                            if (openCommentBottomsheet){
                                                try {
                                                    blogCommentBottomsheet.show(getSupportFragmentManager(), "comment sheet");
                                                }catch (Exception ex){
                                                    Log.e("TAG", "failed to open comment sheet" );
                                                }
                                            }
                                            // The four steps are independent of each other but
                                            // must run after the fields are filled.
                                            displayViewsFromBlogAdapter();
                                            getMyLikedPost();
                                            getPostAnalytics();
                                            showVideo();
                                        });



                                    }
                                }
                            }
                         );

        });
    }

    private void getPostAnalytics() {
        //************************************** FETCH BLOG INTERACTIONS **************************************//
        String referenceString = "Reactions/" + blog_on_focus;
        // This listener stays attached until onDestroy and runs again on every change under
        // Reactions/<id>, so the counters refresh live.
        reactionsReference = FirebaseDatabase.getInstance().getReference(referenceString);
        // Each missing child hides its counter instead of showing zero, so a post with no
        // reactions node shows no counters.
        reactionsListener = reactionsReference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {


                // The plural is only used above 1. For example, 1 gives "1 " plus the singular
                // string, 5 gives the plural, and 0 also uses the singular.
                if (snapshot.child("views").exists()) {
                    int countHolder = snapshot.child("views").getValue(Integer.class);
                    String countString = countHolder + " " + getString(R.string.view);
                    if (countHolder > 1) {
                        countString = countHolder +" "+ getString(R.string.views);
                    }
                    videoViews.setText(countString);
                    videoViews.setVisibility(View.VISIBLE);
                } else {
                    videoViews.setVisibility(View.GONE);
                }

                //**** Blog Edifications
                if (snapshot.child("edified").exists())
                {
                    // The edified count has a single string form, with no plural branch.
                    int countHolder = snapshot.child("edified").getValue(Integer.class);
                    String countString = countHolder + " " + getString(R.string.edified);
                    count_edifies2.setText(countString);
                    count_edifies2.setVisibility(View.VISIBLE);
                } else {
                    count_edifies2.setVisibility(View.GONE);
                }


                //**** Blog Shares
                if (snapshot.child("shares").exists())
                {
                    int countHolder = snapshot.child("shares").getValue(Integer.class);
                    String countString = countHolder + " " + getString(R.string.Share);
                    // Counts of 0 or 1 use the singular share string, and 2 or more use the
                    // plural.
                    if (countHolder <= 1) {
                        countString = countHolder +" "+ getString(R.string.Share);
                    }else {
                        countString = countHolder +" "+ getString(R.string.shares);
                    }
                    shareCount.setText(countString);
                    shareCount.setVisibility(View.VISIBLE);
                } else {
                    shareCount.setVisibility(View.GONE);
                }

                //**** Blog Comments
                if (snapshot.child("comments").exists()) {
                    int countHolder = snapshot.child("comments").getValue(Integer.class);
                    String countString = countHolder + " " + getString(R.string.comment);
                    // Same singular and plural rule as shares: at most 1 is singular.
                    if (countHolder <= 1) {
                        countString = countHolder +" "+ getString(R.string.comment);
                    }else {
                        countString = countHolder +" "+ getString(R.string.comments);
                    }
                    count_comment2.setVisibility(View.VISIBLE);
                    count_comment2.setText(countString);
                }else {
                    count_comment2.setVisibility(View.GONE);
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }

        });
    }

    /**
     * Try-with-resources closes both the cursor and the database helper, even when the query
     * throws.
     */
    private void getMyLikedPost() {
        //************************************** FETCH LIKED BLOGS OF THIS USER **************************************//
        try (LikedBlogDB db = new LikedBlogDB(PostOnFocus.this);
             Cursor cursor = db.getLikedPostID(postID))
        {
            // Any row for postID in the local liked table shows the red button in place of the
            // plain one.
            if (cursor.getCount() > 0) {
                // User has liked this post
                edifiedBtn2.setVisibility(View.GONE);
                edified_red_btn.setVisibility(View.VISIBLE);
            } else {
                // User has not liked this post
                edifiedBtn2.setVisibility(View.VISIBLE);
                edified_red_btn.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            // On an error, both buttons keep their current visibility.
            e.printStackTrace();
        }
    }


    private void displayViewsFromBlogAdapter() {
        blogger_namez.setText(name);
        blogDate2.setText(feed_date);
        blog_text.setText(feedMessage);

        // getLineCount is only meaningful after layout, so the count is taken in a posted runnable
        // once the text has been measured and wrapped.
        blog_text.post(() -> {
            int totalLines = blog_text.getLineCount();

            // Example with 47 lines: the cap starts at 20, and taps raise it to 30, then 40, then
            // 47, clamped. At 47 the button hides. Text of 20 lines or fewer never shows the
            // button.
            if (totalLines > 20){
                //show the see more button
                showMoreText.setVisibility(View.VISIBLE);
                visibleLines = 20;
                blog_text.setMaxLines(visibleLines);

                showMoreText.setOnClickListener( v -> {
                    visibleLines += 10; // Show 10 more lines each time
                    if (visibleLines > totalLines){
                        visibleLines = totalLines;
                    }
                    blog_text.setMaxLines(visibleLines);

                    if (visibleLines == totalLines){
                        showMoreText.setVisibility(View.GONE);
                    }else {
                        AnimatorSet animatorSet = new AnimatorSet();
                        // ObjectAnimator drives the view's setMaxLines through the "maxLines"
                        // property name over 2000 ms.
                        ObjectAnimator animator = ObjectAnimator.ofInt(blog_text, "maxLines", visibleLines);
                        animator.setDuration(2000);
                        animatorSet.play(animator);
                        animatorSet.start();
                    }

                });
            }
        });

        // With no picture URL, the profile view keeps its layout image.
        if (profilePic != null && !profilePic.isEmpty()) {
            Glide.with(inflatedProfile).load(profilePic).into(inflatedProfile);
        }
        // Images scroll in a horizontal list. A null or empty list hides the RecyclerView.
        if (imageUrls != null && !imageUrls.isEmpty()) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            recyclerView.setLayoutManager(layoutManager);
            imagesAdapter = new BlogImagesAdapter(imageUrls,this);
            recyclerView.setAdapter(imagesAdapter);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.GONE);
        }
    }

    private void showVideo() {
        // Without a video URL no player is created, and exoPlayer stays null.
        if (videoUrl1 != null && !videoUrl1.isEmpty()){
            videoLayout.setVisibility(View.VISIBLE);
            isVideoAvailable = true;
            exoPlayer = new ExoPlayer.Builder(this).build();
            // The built-in controller is off. This activity's own buttons and seek bar are the
            // only controls.
            playerView.setUseController(false);
            playerView.setPlayer(exoPlayer);
            MediaItem mediaItem = MediaItem.fromUri(videoUrl1);
            exoPlayer.setMediaItem(mediaItem);
            exoPlayer.prepare();
            exoPlayer.play();

            // The listener is added after play(), so the state changes that follow drive the
            // spinner, the seek bar and the watch report.
            exoPlayer.addListener(new Player.Listener() {
                @Override
                public void onPlaybackStateChanged(int state) {
                    switch (state) {
                        case ExoPlayer.STATE_IDLE:
                            // The player is idle, e.g., before it's prepared
                            break;
                        case ExoPlayer.STATE_BUFFERING:
                            // The player is buffering, so show the buffering indicator
                            progressIndicator.show();
                            break;
                        case ExoPlayer.STATE_READY:
                            // The player is ready to play, so hide the buffering indicator
                            progressIndicator.hide();
                            // Duration and position are in milliseconds and are cast to int, so
                            // the seek bar's progress and max share the same unit.
                            seekBar.setMax((int) exoPlayer.getDuration());
                            // Update the SeekBar's progress as the video plays
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    seekBar.setProgress((int) exoPlayer.getCurrentPosition());
                                    handler.postDelayed(this, 1000); // Update every second
                                }
                            }, 1000); // Start after 1 second
                            postsExtendedClass.notifyBlogVideoWatched(blog_on_focus);
                            break;
                        case ExoPlayer.STATE_ENDED:
                            // The video has ended, set isPaused to false
                            isPaused = false;
                            seekBar.setVisibility(View.VISIBLE);
                            // After the end the player is rewound to 0, and the seek bar is shown
                            // so the user can scrub again.
                            exoPlayer.seekTo(0);
                            break;
                    }
                }
            });

            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Seek to the new position when the progress changes
                    if (fromUser) {
                        exoPlayer.seekTo(progress);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    // Pause playback during touch tracking
                    if (exoPlayer.isPlaying()){
                        try {
                            exoPlayer.pause();
                            isPaused = true;
                        }catch (Exception e){
                            Log.e("pause error", e.getMessage() );
                        }
                    }
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Resume playback when touch tracking stops
                    try {
                        // Releasing the thumb always resumes, even if the video was paused before
                        // the drag.
                        exoPlayer.play();
                        isPaused = false;
                    }catch (Exception e){
                        Log.e("resume error", e.getMessage() );
                    }


                }
            });
        }
    }

    private void hideCommentBar() {
        // A null or empty registered email counts as signed out. The comment entry points and the
        // plain like button are hidden.
        if (user.regEmail == null || user.regEmail.isEmpty()){
            sendCommentHolder.setVisibility(View.GONE);
            comment_textview2.setVisibility(View.GONE);
            edifiedBtn2.setVisibility(View.GONE);
            commentImgView2.setVisibility(View.GONE);
        }else {
            // For a signed-in user the hint reads, for example, "Comment as @jane".
            String comment = "Comment as @" + user.regUserName;
            commentTextHint.setText(comment);
        }
    }

    private void handleClickEvents() {
        // One sheet instance is built here from the values current at creation and is reused by
        // both comment entry points; fetchBlogPost replaces it once the post is loaded.
        blogCommentBottomsheet = new BlogCommentBottomsheet(blog_on_focus, name);
        comment_textview2.setOnClickListener(v -> {
            blogCommentBottomsheet.show(getSupportFragmentManager(), "comment sheet");
        });
        sendCommentHolder.setOnClickListener(v -> {
            blogCommentBottomsheet.show(getSupportFragmentManager(), "comment sheet");
        });
        share_blog2.setOnClickListener(v -> {
            // Fields are read at tap time, so a share before the fetch finishes passes whatever
            // they hold then.
            postsExtendedClass.shareBlogPost(this, name, blog_on_focus, blogVideoThumbnail);
        });
        edifiedBtn2.setOnClickListener(v -> {
            // The plain and red buttons are a pair, and the shared helper receives both so it can
            // swap them.
            postsExtendedClass.trackEdifiedState(blog_on_focus, edifiedBtn2, edified_red_btn, v,  name);
        });
        edified_red_btn.setOnClickListener(v -> {
            postsExtendedClass.removeEdified(blog_on_focus, edifiedBtn2, edified_red_btn, v);
        });
        back_arrow.setOnClickListener(v -> finish());
        playVideo.setOnClickListener(v -> {
            // Play and pause each swap the two buttons and keep isPaused in step, which the player
            // tap relies on.
            if (!exoPlayer.isPlaying()) {
                try {
                    exoPlayer.play();
                    isPaused = false;
                    pauseVideo.setVisibility(View.VISIBLE);
                    playVideo.setVisibility(View.GONE);
                }catch (Exception e){
                    Log.e("play vid error", e.getMessage() );
                }
            }
        });
        pauseVideo.setOnClickListener(v -> {
            if (exoPlayer.isPlaying()) {
                try {
                    exoPlayer.pause();
                    isPaused = true;
                    pauseVideo.setVisibility(View.GONE);
                    playVideo.setVisibility(View.VISIBLE);
                }catch (Exception e){
                    Log.e("pause vid error", e.getMessage() );
                }

            }
        });
        playerView.setOnClickListener(v -> {
            // Handle visibility of playerView child elements
            isVideoInterfaceClicked = !isVideoInterfaceClicked;
            if (isVideoInterfaceClicked) {
                // Show playerView's child elements
                seekBar.setVisibility(View.VISIBLE);
                toggleScreenOrientation.setVisibility(View.VISIBLE);
                // The button that appears is the action available now: play when paused, pause
                // when playing.
                if (isPaused)
                {
                    playVideo.setVisibility(View.VISIBLE);
                    pauseVideo.setVisibility(View.GONE);
                } else {
                    playVideo.setVisibility(View.GONE);
                    pauseVideo.setVisibility(View.VISIBLE);
                }
                // Hide playerView's child elements after 7 seconds
                new Handler().postDelayed(() -> {
                    seekBar.setVisibility(View.GONE);
                    if (pauseVideo.getVisibility() == View.VISIBLE){
                        pauseVideo.setVisibility(View.GONE);
                    }
                    if (playVideo.getVisibility() == View.VISIBLE){
                        playVideo.setVisibility(View.GONE);
                    }

                }, 7000);
            } else {
                // Hide playerView's child elements immediately
                seekBar.setVisibility(View.GONE);
                toggleScreenOrientation.setVisibility(View.GONE);
                if (pauseVideo.getVisibility() == View.VISIBLE){
                    pauseVideo.setVisibility(View.GONE);
                }
                if (playVideo.getVisibility() == View.VISIBLE){
                    playVideo.setVisibility(View.GONE);
                }
            }
        });
        toggleScreenOrientation.setOnClickListener(v -> {
            // The flag tracks the toggle, not the real orientation. Each tap flips it and picks
            // landscape or unspecified.
            isFullScreen = !isFullScreen;
            if (isFullScreen) {
                // Set the activity's orientation to landscape
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                // Update the button icon to indicate exiting fullscreen
                toggleScreenOrientation.setImageResource(R.drawable.baseline_fullscreen_exit_24);


                // Make PlayerView fullscreen
                hideNonVideoElement();
            } else {
                // Let the system choose the orientation again
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                // Update the button icon to indicate entering fullscreen
                toggleScreenOrientation.setImageResource(R.drawable.ic_outline_fullscreen_24);
                // Restore PlayerView to its original size
                showNonVideoViews();
            }
        });
    }

    /**
     * Fullscreen hides every non-video section and makes the video container and player fill their
     * parent's height.
     */
    private void hideNonVideoElement() {
        //Hide the interaction layout
        reaction_statsLayout.setVisibility(View.GONE);
        //Hide the views that display the impressions of the post
        post_reactionsLayout.setVisibility(View.GONE);
        //Hide the top layout
        blog_top_layout.setVisibility(View.GONE);
        //Hide the user details & date top layout
        name_date_layout.setVisibility(View.GONE);
        //Hide the blog textview message
        blog_text.setVisibility(View.GONE);
        //Hide the show more text if applicable
        showMoreText.setVisibility(View.GONE);
        //Hide the comment section
        sendCommentHolder.setVisibility(View.GONE);

        //resize the mediaplayerView
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;

        ViewGroup.LayoutParams layoutParams = videoLayout.getLayoutParams();
        // Only the height fields of the existing params objects are changed. Width is untouched.
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;

        ViewGroup.LayoutParams layoutParams2 = playerView.getLayoutParams();
        layoutParams2.height = ViewGroup.LayoutParams.MATCH_PARENT;
    }
    /**
     * The reverse of hideNonVideoElement. The container wraps its content and the player takes
     * half the screen height.
     */
    private void showNonVideoViews()
    {
        //Show the interaction layout
        reaction_statsLayout.setVisibility(View.VISIBLE);
        //Show the views that display the impressions of the post
        post_reactionsLayout.setVisibility(View.VISIBLE);
        //Show the top layout
        blog_top_layout.setVisibility(View.VISIBLE);
        //Show the user details & date top layout
        name_date_layout.setVisibility(View.VISIBLE);
        //Show the blog textview message
        blog_text.setVisibility(View.VISIBLE);
        //Show the show more text
        showMoreText.setVisibility(View.VISIBLE);
        //Show the comment section
        sendCommentHolder.setVisibility(View.VISIBLE);

        //resize the mediaplayerView
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;

        ViewGroup.LayoutParams layoutParams = videoLayout.getLayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        ViewGroup.LayoutParams layoutParams2 = playerView.getLayoutParams();
        // For example, a display reporting 2400 px height gives the player 1200 px.
        layoutParams2.height = height / 2;
    }
    private void initViews() {
        inflatedProfile = findViewById(R.id.person_picture3);
        showMoreText = findViewById(R.id.showMoreText);
        back_arrow = findViewById(R.id.arrowBack);
        blogger_namez = findViewById(R.id.bloggerName2);
        blog_text = findViewById(R.id.blog_message2);
        comment_textview2 = findViewById(R.id.comment_btn2);
        commentTextHint = findViewById(R.id.commentRep);
        commentImgView2 = findViewById(R.id.postCommentBtnImage2);
        count_comment2 = findViewById(R.id.comment_count2);
        videoViews = findViewById(R.id.video_views);
        shareCount =findViewById(R.id.shareCount);
        blogDate2 = findViewById(R.id.feed_date2);
        count_edifies2 = findViewById(R.id.count_edifies2);
        share_blog2 = findViewById(R.id.shareBlogPost2);
        edifiedBtn2 = findViewById(R.id.edified_btn2);
        edified_red_btn = findViewById(R.id.edified_btn_red);
        post_reactionsLayout = findViewById(R.id.feedReactions2);
        reaction_statsLayout = findViewById(R.id.reaction_statistics);
        sendCommentHolder = findViewById(R.id.commentViewDesign);
        blog_top_layout = findViewById(R.id.blog_header);
        name_date_layout = findViewById(R.id.usernameAndDate);
        parentLayout = findViewById(R.id.inflatePostLayout);
        blogContentsHolder = findViewById(R.id.blogContentConstraint);
        videoLayout = findViewById(R.id.inflateVideoLayout);
        playerView = findViewById(R.id.blogVideoPlayer2);
        pauseVideo = findViewById(R.id.pauseBlogVideo2);
        playVideo = findViewById(R.id.playBlogVideo2);
        seekBar = findViewById(R.id.blogVideoSeekbar2);
        recyclerView = findViewById(R.id.imageRecyclerView);
        toggleScreenOrientation = findViewById(R.id.toggleScreenBtn);
        progressIndicator = findViewById(R.id.videoBufferIndicator);
        progressIndicator.setProgressCompat(50,true);
        // The indicator spins indeterminately, since buffering progress is not known.
        progressIndicator.setIndeterminate(true);
    }
    /**
     * Flipped by each player tap to decide whether the overlay controls show or hide.
     */
    boolean isVideoInterfaceClicked;
    boolean isFullScreen;
    /**
     * Created on the main thread, so the seek bar updater runs there. Cleared in onDestroy.
     */
    final Handler handler = new Handler();
    /**
     * The reference and listener are kept so onDestroy can detach the live counter listener.
     */
    DatabaseReference reactionsReference;
    ValueEventListener reactionsListener;

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // When the post has no video, exoPlayer is null. The exception that follows is caught
            // and only logged.
            exoPlayer.pause();
            if (pauseVideo.getVisibility() == View.VISIBLE){
                pauseVideo.setVisibility(View.GONE);
            }
            // Leaving the screen shows the play button and sets isPaused, so the overlay offers
            // play on return.
            playVideo.setVisibility(View.VISIBLE);
            isPaused = true;
        }catch (Exception e){
            Log.e("stopPlayBack error", "error stopping playback" );
        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (exoPlayer != null) {
            // The player exists only for posts with a video, hence the null check before release.
            exoPlayer.release();
        }
        executorService.shutdown();
        // Drops a pending render from the fetch and the repeating seek bar updater, so neither
        // touches views after destruction.
        fetchPostHandler.removeCallbacksAndMessages(null);
        handler.removeCallbacksAndMessages(null);
        // Both are null when the fetch never rendered, so the detach is skipped.
        if (reactionsReference != null && reactionsListener != null) {
            reactionsReference.removeEventListener(reactionsListener);
        }
    }

}
