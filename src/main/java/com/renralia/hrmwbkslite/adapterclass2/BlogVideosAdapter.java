/*
 * Shows a list of blog videos mixed with full-height banner ads, and picks each row's layout from
 * the model's ad flag. A video row shows a Glide-loaded thumbnail. Tapping it builds a new
 * ExoPlayer for that row, stores the row's PlayerView and seek-bar handler under its adapter
 * position, and sends the position and video details to the callback. One exoPlayer field and the
 * isPaused and isVideoInterfaceClicked flags are shared by all rows, so the tap, seek-bar and
 * state listeners act on the player built last. The host calls pauseVideo or
 * releasePlayerFromPassedVideo for one position, and releasePlayerWhenParentContextIsDestroyed at
 * teardown.
 */
package com.renralia.hrmwbkslite.adapterclass2;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.DefaultLoadControl;
import androidx.media3.exoplayer.DefaultRenderersFactory;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.mediacodec.MediaCodecSelector;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.renralia.hrmwbkslite.R;
import com.renralia.hrmwbkslite.UtilityClass.GeneralFunctionalClass;
import com.renralia.hrmwbkslite.UtilityClass.MyGeneralClass;
import com.renralia.hrmwbkslite.UtilityClass.PostsExtendedClass;
import com.renralia.hrmwbkslite.models2.BlogVideosModel;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class BlogVideosAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type codes returned by getItemViewType and matched in onCreateViewHolder; an ad model
     * maps to 0 and any other model maps to 1.
     */
    private static final int BLOG_VIDEO_TYPE = 1;
    private static final int AD_VIEW_TYPE = 0;
    private Context context;
    ArrayList<BlogVideosModel> blogVideosModels;
    /**
     * Shared by every row. It is set to true only when the player tap or a seek-bar drag pauses
     * playback, and the player tap resumes only while it is true. Every video bind resets it to
     * false.
     */
    private boolean isPaused;
    /**
     * Holds the player built by the latest playVideo call; players built earlier stay reachable
     * only through their PlayerView in videoPlayerViewsArray.
     */
    ExoPlayer exoPlayer;
    Handler handler = new Handler();
    /**
     * Keyed by adapter position and filled in playVideo, so pauseVideo and
     * releasePlayerFromPassedVideo can find the player shown at a page.
     */
    SparseArray<PlayerView> videoPlayerViewsArray = new SparseArray<>();
    /**
     * Per-position handlers that run the seek-bar update loop; a loop stops only when its
     * handler's callbacks are removed.
     */
    SparseArray<Handler> videoHandlerArray = new SparseArray<>();
    /**
     * Rebuilt on every bind, so the READY listener reports watched videos through whichever
     * instance was created last.
     */
    PostsExtendedClass postsExtendedClass;
    private BlogVideoCallback callback;
    ViewPager2 viewPager2;
    /**
     * Flips on every tap of any row's PlayerView: a flip to true pauses, a flip to false resumes.
     */
    private boolean isVideoInterfaceClicked;

    public BlogVideosAdapter(Context context, ArrayList<BlogVideosModel> blogVideosModels, BlogVideoCallback callback, ViewPager2 viewPager2){
        this.context = context;
        this.blogVideosModels = blogVideosModels;
        this.callback = callback;
        this.viewPager2 = viewPager2;
    }

    /**
     * videoPosition fires on every bind and again on a thumbnail tap; videoInfo fires only on a
     * thumbnail tap.
     */
    public interface BlogVideoCallback{
        void videoPosition(int videoPosition);

        void videoInfo(String bloggerName, String bloggerEmail, String postID, String videoDescription, String thumbNailUrl, long timestamp);
    }


    @Override
    public int getItemViewType(int position) {
        BlogVideosModel model = blogVideosModels.get(position);
        if(!model.isAD()){
            return BLOG_VIDEO_TYPE;
        }
        return AD_VIEW_TYPE;
    }

    /**
     * Only type 0 gets the banner layout; every other value inflates the video layout.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if(viewType == AD_VIEW_TYPE){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.banner_ad_view_full_height, parent, false);
            return new AdViewHolder(view);
        }else{
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.blog_video_player_lyt, parent, false);
            return new BlogVideoHolder(view);
        }

    }

    /**
     * Reads the theme preference and rebuilds postsExtendedClass, reports the position, then fills
     * the row according to its holder class.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Night mode defaults to false when the key was never written; only the ad branch uses it.
        SharedPreferences preferences = context.getSharedPreferences("Theme type selected", Context.MODE_PRIVATE);
        boolean nightMode = preferences.getBoolean("night mode", false);

        postsExtendedClass = new PostsExtendedClass(context);
        BlogVideosModel model = blogVideosModels.get(position);
        // This also runs for ad rows and for rows bound before they are on screen, so the last
        // reported position is not always the visible page.
        if(callback != null){
            callback.videoPosition(position);
        }

        if(holder instanceof BlogVideoHolder){
            // The thumbnail and play button appear only after Glide delivers the bitmap.
            // onLoadCleared does nothing, so the image already on the view stays there.
            if(model.getVideo_thumb() != null){
                Glide.with(context).asBitmap().load(model.getVideo_thumb()).into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        ((BlogVideoHolder)holder).videoThumbNail.setImageBitmap(resource);
                        ((BlogVideoHolder)holder).videoThumbNail.setVisibility(View.VISIBLE);
                        ((BlogVideoHolder)holder).playBtn.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }
                });
            }

            // Clears the shared pause flag whenever any video row is bound, including the rebind
            // that pauseVideo triggers.
            isPaused = false;
            BlogVideoHolder blogVideoHolder = (BlogVideoHolder) holder;
            // A thumbnail tap starts playback for this row and hides the thumbnail and play button
            // at once. The READY state hides them again later.
            blogVideoHolder.videoThumbNail.setOnClickListener(v -> {
                String videoUrl = model.getVideo_url();
                String blogPostId = model.getPostID();
                playVideo(videoUrl, blogPostId, ((BlogVideoHolder)holder).playerView, ((BlogVideoHolder)holder).seekBar, ((BlogVideoHolder)holder).progressBar,
                        ((BlogVideoHolder)holder).playBtn, position, ((BlogVideoHolder)holder).videoThumbNail);

                ((BlogVideoHolder)holder).videoThumbNail.setVisibility(View.GONE);
                ((BlogVideoHolder)holder).playBtn.setVisibility(View.GONE);

                // Reports the tapped position again, so the callback ends on the row the user
                // chose rather than on the row bound last.
                callback.videoPosition(position);

                //callback method that feeds active video info to fragment.
                callback.videoInfo(model.getBlogger_name(), model.getBlogger_email(), model.getPostID(),
                        model.getBlog_message(), model.getVideo_thumb(), model.getTimestamp());

            });

            // Attaches the pause/resume toggle to this row's player surface.
            handleVideoPlayerClicked(blogVideoHolder.playerView, blogVideoHolder.playBtn);

        }else if(holder instanceof AdViewHolder){

            // The cast requires the adapter to be built with an AppCompatActivity context whenever
            // an ad row is bound.
            DisplayMetrics displayMetrics = new DisplayMetrics();
            ((AppCompatActivity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            // Width in pixels is turned into dp for the ad size; for example, 1080 px at density
            // 2.75 gives 392 dp.
            int adWidth = displayMetrics.widthPixels;
            // The adaptive banner height is derived from the full screen width in dp for the
            // current orientation.
            AdSize adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, (int) (adWidth / displayMetrics.density));

            // A new AdView is built on every bind and added to the holder's container after the
            // removeOldAdViews call.
            AdView adView = new AdView(context);
            adView.setAdSize(adSize);
            adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
            ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT,
                    ConstraintLayout.LayoutParams.MATCH_PARENT);
            // The top margin is 20 raw pixels, not dp. The banner is pinned to the parent's
            // bottom, start and end but has no top constraint.
            layoutParams.topMargin = 20;
            layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
            layoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
            layoutParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;



            adView.setLayoutParams(layoutParams);
            GeneralFunctionalClass.removeOldAdViews(((AdViewHolder)holder).constraintLayout);
            ((AdViewHolder)holder).constraintLayout.addView(adView);
            // Ads default to enabled. When enabled, the disabled label is hidden, the top menu
            // icon is shown and a banner request is sent. When disabled, no request is made and
            // the top icon is hidden.
            SharedPreferences preferences2 = context.getSharedPreferences("ads privacy", Context.MODE_PRIVATE);
            boolean disableAds = preferences2.getBoolean("disable ads", false);
            if(!disableAds){
                ((AdViewHolder)holder).adsDisabledText.setVisibility(View.GONE);
                ((AdViewHolder)holder).moreVert.setVisibility(View.VISIBLE);
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
            }else{
                ((AdViewHolder) holder).moreVert.setVisibility(View.GONE);
            }
            // the blogger name field is reused as the ad title.
            ((AdViewHolder)holder).title.setText(model.getBlogger_name());
                ((AdViewHolder)holder).moreVert.setOnClickListener(v -> {
                    MyGeneralClass.showAdMenu(context, v, ((AdViewHolder)holder).constraintLayout);
                });
            ((AdViewHolder)holder).moreVertBottom.setVisibility(View.VISIBLE);
            ((AdViewHolder)holder).moreVertBottom.setOnClickListener(v -> {
                MyGeneralClass.showAdMenu(context, v, ((AdViewHolder)holder).constraintLayout);
            });
            // The full-screen message depends on the same disable-ads flag as the banner request.
            String fullScreenAdText;
            if(disableAds){
                fullScreenAdText = "Ads disabled by you. To see ads, go to the app privacy settings and uncheck \"Disable Ads\" option";

            }else{
                fullScreenAdText = "Don't want to see ads, click on the three-dotted icon for more personalized options";

            }
            ((AdViewHolder)holder).fullScreenTextView.setText(fullScreenAdText);
            // app night and day modes set
            if(nightMode){
                ((AdViewHolder)holder).moreVert.setImageResource(R.drawable.baseline_more_horiz_24);
                ((AdViewHolder)holder).moreVertBottom.setImageResource(R.drawable.baseline_more_horiz_24);
                ((AdViewHolder)holder).fullScreenTextView.setBackgroundColor(ContextCompat.getColor(context, R.color.veryDarkGrey));
                ((AdViewHolder)holder).title.setBackgroundColor(ContextCompat.getColor(context, R.color.veryDarkGrey));

            }else{
                ((AdViewHolder)holder).moreVert.setImageResource(R.drawable.baseline_more_horiz_24);
                ((AdViewHolder)holder).moreVertBottom.setImageResource(R.drawable.baseline_more_horiz_24);
                ((AdViewHolder)holder).fullScreenTextView.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
                ((AdViewHolder)holder).title.setBackgroundColor(ContextCompat.getColor(context, R.color.white));

            }

        }
    }

    /**
     * The count includes ad entries, since ads sit in the same list as videos.
     */
    @Override
    public int getItemCount() {
        return blogVideosModels.size();
    }

    /**
     * Looks up the player surface, seek bar, play button, loading spinner and thumbnail once per
     * holder. playVideo and the listeners capture these views.
     */
    private static class BlogVideoHolder extends RecyclerView.ViewHolder{
        PlayerView playerView;
        SeekBar seekBar;
        ImageView playBtn;
        ProgressBar progressBar;
        ImageView videoThumbNail;
        public BlogVideoHolder(@NonNull View itemView) {
            super(itemView);
            playerView = (PlayerView) itemView.findViewById(R.id.blogVideoPlayer);
            seekBar = (SeekBar) itemView.findViewById(R.id.blogVideoSeekbar);
            playBtn = (ImageView) itemView.findViewById(R.id.playBlogVideo);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progress_bar);
            videoThumbNail = itemView.findViewById(R.id.videoThumbnail);

        }
    }

    /**
     * Holds the ad container that receives each new AdView, plus the title, both menu icons and
     * the text views that the ad branch sets.
     */
    private static class AdViewHolder extends RecyclerView.ViewHolder{
        ConstraintLayout constraintLayout;
        TextView title;
        ImageView moreVert;
        TextView adsDisabledText;
        TextView fullScreenTextView;
        ImageView moreVertBottom;
        public AdViewHolder(@NonNull View itemView) {
            super(itemView);
            constraintLayout = itemView.findViewById(R.id.constraintLayout);
            title = itemView.findViewById(R.id.title);
            moreVert = itemView.findViewById(R.id.moreVert);
            adsDisabledText = itemView.findViewById(R.id.adsDisabled);
            fullScreenTextView = itemView.findViewById(R.id.fullScreenTextView);
            moreVertBottom = itemView.findViewById(R.id.moreVertHoritz);
        }
    }

    /**
     * Removes callbacks from the shared handler and from every per-position handler first, so no
     * seek-bar loop reads the player after it is released. Only the player held in exoPlayer is
     * released here.
     */
    public void releasePlayerWhenParentContextIsDestroyed(){
        if(handler != null){
            // Clears the seek bar update loops for all videos before releasing the current
            // player, so no runnable reads from a released player.
            handler.removeCallbacksAndMessages(null);
        }
        // SparseArray keys are positions with gaps, so the loop walks by index and uses valueAt.
        for(int i = 0; i < videoHandlerArray.size(); i++){
            videoHandlerArray.valueAt(i).removeCallbacksAndMessages(null);
        }
        if(exoPlayer != null){
            exoPlayer.release();
        }
    }

    /**
     * Releases the player on the PlayerView stored for this position and calls notifyItemChanged.
     * The rebind reloads the thumbnail and reattaches the tap listener, so a later tap builds a
     * new player. The position's seek-bar loop is then stopped.
     */
    public void releasePlayerFromPassedVideo(int position){
        PlayerView playerView = videoPlayerViewsArray.get(position);
        Handler handler1 = videoHandlerArray.get(position);
        if(playerView != null){
            ExoPlayer activePlayer = (ExoPlayer) playerView.getPlayer();
            if(activePlayer != null) {
                try {
                    activePlayer.release();
                    notifyItemChanged(position);
                }catch (Exception e){
                    Log.e("pause video", "unable to release video player");
                }
            }

        }
        // Runs even when no PlayerView was stored for the position, since a handler may exist on
        // its own.
        if(handler1 != null){
            handler1.removeCallbacksAndMessages(null);
        }

    }


    /**
     * Pauses without releasing. The notifyItemChanged rebind resets isPaused and shows the
     * thumbnail and play button again once Glide delivers. A later tap then goes through
     * playVideo, which releases this paused player before building a new one.
     */
    public void pauseVideo(int position){
        PlayerView playerView = videoPlayerViewsArray.get(position);
        if(playerView != null){
            ExoPlayer activePlayer = (ExoPlayer) playerView.getPlayer();
            if(activePlayer != null) {
                try {
                    activePlayer.pause();
                    notifyItemChanged(position);
                }catch (Exception e){
                    Log.e("pause video", "unable to pause video");
                }
            }
        }
    }

    /**
     * Trace: a first tap while playing flips the flag to true, pauses, shows the play button and
     * sets isPaused; a second tap flips the flag to false and resumes. If the first tap comes
     * while the video is not playing, the flag still flips but nothing else changes.
     */
    private void handleVideoPlayerClicked(PlayerView player, ImageView playBtn){
        player.setOnClickListener(v -> {
            isVideoInterfaceClicked = !isVideoInterfaceClicked;
            if(isVideoInterfaceClicked){
                if(exoPlayer != null && exoPlayer.isPlaying()){
                    exoPlayer.pause();
                    playBtn.setVisibility(View.VISIBLE);
                    isPaused = true;
                }
            }else{
                if(exoPlayer != null && isPaused){
                    exoPlayer.play();
                    playBtn.setVisibility(View.GONE);
                    isPaused = false;
                }
            }
        });
    }


    /**
     * Does nothing for a null or empty URL. Otherwise it shows the spinner, swaps in a new player
     * on this row, registers the view by position, starts playback, and then attaches the state
     * and seek-bar listeners.
     */
    private void playVideo(String videoUrl, String blogPostID, PlayerView playerView, SeekBar seekBar, ProgressBar progressBar, ImageView playBtn, int position,
                           ImageView videoThumbNail){

        if(videoUrl != null && !videoUrl.isEmpty()){
            progressBar.setVisibility(View.VISIBLE);
            // A player left on this PlayerView by an earlier tap is released before the builder
            // below replaces it.
            Player previousPlayer = playerView.getPlayer();
            if(previousPlayer != null){
                previousPlayer.release();
            }
            DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(context)
                    .setMediaCodecSelector(MediaCodecSelector.DEFAULT);
            // The arguments are minimum buffer 50000 ms, maximum buffer 50000 ms, 2500 ms buffered
            // before playback starts, and 5000 ms buffered before it resumes after a rebuffer.
            DefaultLoadControl loadControl = new DefaultLoadControl.Builder().setBufferDurationsMs(50000, 50000, 2500, 5000).build();
            exoPlayer = new ExoPlayer.Builder(context, renderersFactory)
                    .setLoadControl(loadControl)
                    .setMediaSourceFactory(new DefaultMediaSourceFactory(context))
                    .build();
            // The built-in controller is hidden; the row's seek bar and play button act as the
            // controls instead.
            playerView.setUseController(false);
            playerView.setPlayer(exoPlayer);
            // Registered only after setPlayer, so pauseVideo and releasePlayerFromPassedVideo read
            // this new player from the view.
            videoPlayerViewsArray.put(position, playerView);
            MediaItem mediaItem = MediaItem.fromUri(videoUrl);
            exoPlayer.setMediaItem(mediaItem);
            // A failure here is only logged. The listener below is still attached and can retry
            // through the IDLE branch.
            try {
                exoPlayer.prepare();
                exoPlayer.play();
            }catch (Exception e){
                Log.e("playback error", "failed to play video due to limited resources");
            }



            exoPlayer.addListener(new Player.Listener() {
                @Override
                public void onPlaybackStateChanged(int state) {

                    switch (state){
                        // The player returns to IDLE after a playback error, so this branch
                        // prepares and plays again; a failed retry is logged.
                        case Player.STATE_IDLE:
                            try{
                                exoPlayer.prepare();
                                exoPlayer.play();
                            }catch (Exception e){
                                Log.e("playback error", "failed to play video due to limited resources");
                            }



                            break;

                        case Player.STATE_BUFFERING:
                            progressBar.setVisibility(View.VISIBLE);
                            break;

                        // Duration is in milliseconds, so a 3-minute video gives the seek bar a
                        // maximum of 180000. Each time READY is reached, an update loop is posted
                        // and the video is reported as watched.
                        case Player.STATE_READY:
                            progressBar.setVisibility(View.GONE);
                            seekBar.setMax((int) exoPlayer.getDuration());

                            // Updates the seek bar once per second. It reposts itself on this
                            // position's handler, so it only stops when that handler's
                            // callbacks are removed.
                            final Handler rowHandler = videoHandlerArray.get(position) != null ? videoHandlerArray.get(position) : new Handler();
                            Runnable runnable = new Runnable() {
                                @Override
                                public void run() {
                                    // Progress is the playback position in milliseconds, the same
                                    // unit as the maximum set above.
                                    seekBar.setProgress((int) exoPlayer.getCurrentPosition());
                                    rowHandler.postDelayed(this, 1000);
                                }
                            };
                            rowHandler.postDelayed(runnable, 1000);
                            // Each position maps to its own handler, so clearing one position's
                            // handler stops only that video's seek bar updates.
                            videoHandlerArray.put(position, rowHandler);

                            // notify post presenter that this blog video has been watched.
                            postsExtendedClass.notifyBlogVideoWatched(blogPostID);
                            videoThumbNail.setVisibility(View.GONE);
                            playBtn.setVisibility(View.GONE);



                            break;
                        // Rewinds to the start without changing playWhenReady. Reaching READY
                        // again after the rewind runs the READY branch again.
                        case Player.STATE_ENDED:
                            isPaused = false;
                            seekBar.setVisibility(View.VISIBLE);
                            exoPlayer.seekTo(0);
                            break;
                    }
                }
            });



            // Seek-bar values are in milliseconds, so a user drag seeks straight to that position.
            // A drag pauses a playing video, and releasing the bar always calls play, even if the
            // video was paused before the drag.
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if(fromUser){
                        exoPlayer.seekTo(progress);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    if(exoPlayer.isPlaying()){
                        try{
                            exoPlayer.pause();
                            playBtn.setVisibility(View.VISIBLE);
                            isPaused = true;
                        }catch (Exception e){
                            Log.e("pause error", "error pausing video");
                        }

                    }

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    try {
                        exoPlayer.play();
                        playBtn.setVisibility(View.GONE);
                        isPaused = false;
                    }catch (Exception e){
                        Log.e("resume error", "error resuming video");
                    }


                }
            });

        }

    }
}
