/*
 * Shows one blog post's video with its own play, pause and full-screen buttons, plus the author,
 * date and text copied from the launching intent's extras. onCreate binds views, fills the texts
 * and images, records the video area's starting height, wires the buttons and only then builds the
 * player. One ExoPlayer exists per activity and is released in onDestroy; it stays null when the
 * post has no video URL, which is why every button handler and lifecycle hook checks it. A
 * listener on the player toggles the spinner and thumbnail and reports a watch once playback is
 * ready.
 */
package com.renralia.hrmwbkslite.newActivities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;

import com.bumptech.glide.Glide;
import com.renralia.hrmwbkslite.R;
import com.renralia.hrmwbkslite.UtilityClass.PostsExtendedClass;

/**
 * Plays the video of one blog post, opened from BlogPostAdapter or SavedBlogsAdapter with the
 * post's details as underscore-keyed extras, and shows the blogger, date and text under it.
 */
public class BlogVideoPlayer extends AppCompatActivity {
    /**
     * Null when the post has no video; created in showVideo and released in onDestroy.
     */
    private ExoPlayer exoPlayer;
    PlayerView playerView;
    ImageView thumbnail, pauseVideo, playVideo, enterFullScreen, exitFullScreen, profilePicture;
    ProgressBar loadingStatus;
    View videoLayout, postDetails;
    TextView bloggerName, blogDate, blogText;
    String videoUrl, postID;
    /**
     * Fixed height of the video area as laid out at creation, written back when leaving full
     * screen.
     */
    int playerHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blog_video_layout);
        videoLayout = findViewById(R.id.blogVideoLayout);
        playerView = findViewById(R.id.blogVideoPlayer);
        thumbnail = findViewById(R.id.blogVideoThumbnail);
        loadingStatus = findViewById(R.id.videoLoadingStatus);
        pauseVideo = findViewById(R.id.pauseBlogVideo);
        playVideo = findViewById(R.id.playBlogVideo);
        enterFullScreen = findViewById(R.id.enter_fullScreenMode);
        exitFullScreen = findViewById(R.id.exit_fullScreenMode);
        postDetails = findViewById(R.id.usernameAndDate);
        profilePicture = findViewById(R.id.person_picture);
        bloggerName = findViewById(R.id.bloggerName);
        blogDate = findViewById(R.id.feed_date);
        blogText = findViewById(R.id.blog_message);

        Intent intent = getIntent();
        videoUrl = intent.getStringExtra("videoUrl");
        postID = intent.getStringExtra("post_id");
        bloggerName.setText(intent.getStringExtra("blogger_name"));
        blogDate.setText(intent.getStringExtra("blog_date"));
        blogText.setText(intent.getStringExtra("blog_text"));
        String profilePic = intent.getStringExtra("profile_pic");
        // Images load only for non-empty extras, so a missing picture leaves whatever the layout
        // already shows.
        if (profilePic != null && !profilePic.isEmpty()) {
            Glide.with(profilePicture).load(profilePic).into(profilePicture);
        }
        String videoThumb = intent.getStringExtra("vid_thumb");
        if (videoThumb != null && !videoThumb.isEmpty()) {
            Glide.with(thumbnail).load(videoThumb).into(thumbnail);
        }

        // Read before any full-screen toggle runs; setFullScreen(true) sets the height to 0, so
        // reading it afterwards would make leaving full screen restore 0.
        playerHeight = videoLayout.getLayoutParams().height;
        handleClickEvents();
        showVideo();
    }

    private void showVideo() {
        // Without a video URL no player is built and only the post details are shown.
        if (videoUrl == null || videoUrl.isEmpty()) {
            videoLayout.setVisibility(View.GONE);
            return;
        }
        PostsExtendedClass postsExtendedClass = new PostsExtendedClass(this);
        exoPlayer = new ExoPlayer.Builder(this).build();
        // The built-in controller is off because this screen supplies its own play, pause and
        // full-screen buttons.
        playerView.setUseController(false);
        playerView.setPlayer(exoPlayer);
        exoPlayer.setMediaItem(MediaItem.fromUri(videoUrl));
        exoPlayer.prepare();
        exoPlayer.play();
        exoPlayer.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int state) {
                // Buffering shows the spinner, ready hides spinner and thumbnail, and ended leaves
                // the player paused at the start with the play button showing, so a tap replays
                // from the beginning.
                if (state == Player.STATE_BUFFERING) {
                    loadingStatus.setVisibility(View.VISIBLE);
                } else if (state == Player.STATE_READY) {
                    loadingStatus.setVisibility(View.GONE);
                    thumbnail.setVisibility(View.GONE);
                    // The store behind it counts one view per device and post.
                    postsExtendedClass.notifyBlogVideoWatched(postID);
                } else if (state == Player.STATE_ENDED) {
                    // Pausing before seekTo(0) keeps the player from starting over on its own once
                    // it is back at the start.
                    exoPlayer.pause();
                    exoPlayer.seekTo(0);
                    showPlayButton(true);
                }
            }
        });
    }

    private void handleClickEvents() {
        // The buttons act only once a player exists; with no video URL they do nothing.
        pauseVideo.setOnClickListener(v -> {
            if (exoPlayer != null) {
                exoPlayer.pause();
                showPlayButton(true);
            }
        });
        playVideo.setOnClickListener(v -> {
            if (exoPlayer != null) {
                exoPlayer.play();
                showPlayButton(false);
            }
        });
        enterFullScreen.setOnClickListener(v -> setFullScreen(true));
        exitFullScreen.setOnClickListener(v -> setFullScreen(false));
    }

    /**
     * Shows exactly one of the two buttons: true means paused, so play is offered.
     */
    private void showPlayButton(boolean paused) {
        playVideo.setVisibility(paused ? View.VISIBLE : View.GONE);
        pauseVideo.setVisibility(paused ? View.GONE : View.VISIBLE);
    }

    private void setFullScreen(boolean fullScreen) {
        // Full screen gives the video all the height the controls leave and hides the post details.
        postDetails.setVisibility(fullScreen ? View.GONE : View.VISIBLE);
        enterFullScreen.setVisibility(fullScreen ? View.GONE : View.VISIBLE);
        exitFullScreen.setVisibility(fullScreen ? View.VISIBLE : View.GONE);
        // The cast assumes videoLayout sits in a LinearLayout; any other parent would throw
        // ClassCastException here.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) videoLayout.getLayoutParams();
        // Height 0 with weight 1 lets the LinearLayout give the video all leftover space;
        // playerHeight with weight 0 puts it back to its fixed size.
        layoutParams.height = fullScreen ? 0 : playerHeight;
        layoutParams.weight = fullScreen ? 1 : 0;
        videoLayout.setLayoutParams(layoutParams);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing as the activity leaves the foreground also switches to the play button, so the
        // buttons match the player on return.
        if (exoPlayer != null) {
            exoPlayer.pause();
            showPlayButton(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releasing frees the player's decoder and network resources; the player must not be used
        // after this.
        if (exoPlayer != null) {
            exoPlayer.release();
        }
    }
}
