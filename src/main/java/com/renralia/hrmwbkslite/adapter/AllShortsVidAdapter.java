/*
 * Binds a list of ShortsModel items to full-height pages, choosing a short-video layout or a
 * banner-ad layout from each item's isAD flag. A video page shows its thumbnail until tapped; the
 * tap builds a new ExoPlayer, applies the stored mute preference and passes the player, the page's
 * widgets, a main-looper Handler and two position-keyed SparseArrays to
 * AllShortsPlayerExtendedClass, which plays the clip. The latest player, handler, helper instance
 * and mute flag are adapter fields shared by every page, so the volume and share buttons act on
 * whichever player was built last. Releasing is left to the public release and shutdown methods,
 * which the adapter never calls itself.
 */
package com.renralia.hrmwbkslite.adapter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.OptIn;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.media3.common.util.UnstableApi;
import androidx.media3.exoplayer.DefaultLoadControl;
import androidx.media3.exoplayer.DefaultRenderersFactory;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.mediacodec.MediaCodecSelector;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.renralia.hrmwbkslite.Databases.LikedShortsDB;
import com.renralia.hrmwbkslite.R;
import com.renralia.hrmwbkslite.Shortsvideos;
import com.renralia.hrmwbkslite.UtilityClass.AllShortsPlayerExtendedClass;
import com.renralia.hrmwbkslite.UtilityClass.CustomSnackbar;
import com.renralia.hrmwbkslite.UtilityClass.GeneralFunctionalClass;
import com.renralia.hrmwbkslite.UtilityClass.MyGeneralClass;
import com.renralia.hrmwbkslite.bottomsheets.ShortsDescBottomsheet;
import com.renralia.hrmwbkslite.bottomsheets.ShortsMenuBottomsheet;
import com.renralia.hrmwbkslite.bottomsheets.ShortsVideoCommentSheet;
import com.renralia.hrmwbkslite.model.ShortsModel;
import com.renralia.hrmwbkslite.newActivities.UserProfilePage;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The bound Context is cast to AppCompatActivity to show bottom sheets, finish the screen and read
 * the window's display metrics, so the adapter has to be created with an AppCompatActivity.
 */
public class AllShortsVidAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;
    public ArrayList<ShortsModel> shortsModels;
    /**
     * Holds only the most recently created player; each thumbnail tap replaces it, and the volume,
     * share and destroy paths act on this latest instance alone.
     */
    ExoPlayer exoPlayer;
    /**
     * Reassigned on every bind with the context-only constructor and again in initExoplayer with
     * the full one, so a page's click listeners call whichever instance the field holds at click
     * time, not the one from their own bind.
     */
    AllShortsPlayerExtendedClass playerExtendedClass;
    /**
     * Compared with the value getItemViewType returns, so these two constants must stay distinct.
     */
    private final int VIDEO_VIEW_TYPE = 0;
    private final int AD_VIEW_TYPE = 1;
    /**
     * May be null; it is invoked on every bind, for ad pages too, and is also handed to the player
     * helper when playback starts.
     */
    private VideoStartCallback callback;
    /**
     * Stays null until the first thumbnail tap creates it, which is why the destroy path checks it
     * before clearing its messages.
     */
    Handler handler;
    /**
     * Both arrays are keyed by adapter position and handed to the player helper in initExoplayer;
     * this adapter only reads them, in releasePlayerFromPassedAdapterItem.
     */
    SparseArray<PlayerView> videoViewSparseArray = new SparseArray<>();
    SparseArray<Handler> videoHandlerArray = new SparseArray<>();
    /**
     * Pool sized to the device's processor count; its only use in this adapter is being shut down
     * in shutDownExecutorService.
     */
    ExecutorService executorService = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
    /**
     * Caches every widget of a video page, so findViewById runs once per inflated view rather than
     * on every rebind.
     */
    private static class MyShortsViewHolder2  extends RecyclerView.ViewHolder {
        final PlayerView playerView;
        final ImageView shareShorts;
        final Button openMoreShorts;
        final ImageView volumeControl;
        final ImageView commentOnShorts;
        final ImageView menu_item;
        final ImageView stopShortVideo;
        final CircleImageView profile;
        final TextView shortsDesc;
        final TextView commentCount;
        final TextView vidOwner;
        final LinearLayoutCompat descViewLay, viewsHolder;
        final ImageView video_thumb;
        final ImageView edifyBtn, edifyBtn_red, play_pause_indicator;
        final TextView countViewsTv, countEdifiedTv, video_duration, current_duration;
        final TextView shareCount;
        final ProgressBar progressIndicator;
        public MyShortsViewHolder2(@NonNull View itemView) {
            super(itemView);
            playerView = itemView.findViewById(R.id.shortsPlayerVideoView);
            shareShorts = itemView.findViewById(R.id.shareShortVid);
            openMoreShorts = itemView.findViewById(R.id.openMoreShortsVideos);
            volumeControl = itemView.findViewById(R.id.volumeControl);
            commentOnShorts = itemView.findViewById(R.id.commentOnShortsIcon);
            menu_item = itemView.findViewById(R.id.moreMenu);
            stopShortVideo = itemView.findViewById(R.id.closeShortsVideo);
            profile = itemView.findViewById(R.id.short_player_profile);
            shortsDesc = itemView.findViewById(R.id.descriptionTextview);
            commentCount = itemView.findViewById(R.id.comment_count);
            vidOwner = itemView.findViewById(R.id.ownerOfVid);
            descViewLay = itemView.findViewById(R.id.shortsDescViewLayout);
            video_thumb = itemView.findViewById(R.id.shortsVideoThumbnail);
            progressIndicator = itemView.findViewById(R.id.videoBufferIndicator);
            viewsHolder = itemView.findViewById(R.id.viewsHolder);
            countViewsTv = itemView.findViewById(R.id.viewCount);
            edifyBtn = itemView.findViewById(R.id.edified);
            edifyBtn_red = itemView.findViewById(R.id.edified_btn_red);
            countEdifiedTv = itemView.findViewById(R.id.edifiedCount);
            shareCount = itemView.findViewById(R.id.shareCount);
            play_pause_indicator = itemView.findViewById(R.id.play_pause_button);
            video_duration = itemView.findViewById(R.id.duration);
            current_duration = itemView.findViewById(R.id.currentDuration);
        }
    }
    /**
     * Caches the widgets of an ad page; the banner itself is created and attached during each
     * bind, not here.
     */
    private static class AdViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final ImageView moreVert;
        final ConstraintLayout constraintLayout;
        final TextView adsDisabledText;
        final TextView fullScreenTextView;

        public AdViewHolder(@NonNull View itemView) {
            super(itemView);
            constraintLayout = itemView.findViewById(R.id.constraintLayout);
            title = itemView.findViewById(R.id.title);
            moreVert = itemView.findViewById(R.id.moreVert);
            adsDisabledText = itemView.findViewById(R.id.adsDisabled);
            fullScreenTextView = itemView.findViewById(R.id.fullScreenTextView);
        }
    }
    // on below line we are creating a constructor
    public AllShortsVidAdapter(Context context, ArrayList<ShortsModel> shortsModels, VideoStartCallback callback) {
        // The caller's list is kept by reference, so any later change the caller makes to it must
        // be followed by the matching notify call.
        this.context = context;
        this.shortsModels = shortsModels;
        this.callback = callback;
    }

    @Override
    public int getItemViewType(int position) {
        // An item flagged as an ad gets the ad layout; every other item is treated as a video
        // page.
        return shortsModels.get(position).isAD() ? AD_VIEW_TYPE : VIDEO_VIEW_TYPE;
    }
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any view type other than VIDEO_VIEW_TYPE falls through to the ad layout, so the two-way
        // split matches getItemViewType.
        if(viewType == VIDEO_VIEW_TYPE){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.shorts_player_layout,parent,false);
            return new MyShortsViewHolder2(view);
        }else{
            View nativeAdView = LayoutInflater.from(parent.getContext()).inflate(R.layout.banner_ad_view_full_height, parent, false);
            return new AdViewHolder(nativeAdView);
        }

    }
    /**
     * Starts true and is shared by all pages; it only changes when a player exists, in
     * playbackSoundControl and startPlaybackWithSoundMuted.
     */
    private boolean isMuted = true;
    Dialog customSnackBarDialog;
    CustomSnackbar customSnackbar;
    /**
     * The no-argument Handler constructor binds to the Looper of the thread that builds the
     * adapter and throws if that thread has none, so the adapter must be constructed on a looper
     * thread such as the main thread.
     */
    Handler customSnackBarHandler = new Handler();
    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Read on every bind, but only the ad branch uses it, to pick background colours.
        boolean isDarkModeActivated = context.getSharedPreferences("Theme type selected", Context.MODE_PRIVATE).getBoolean("night mode",
                false);
        // Both helpers are rebuilt on each bind, overwriting the shared fields that other pages'
        // listeners also read.
        customSnackbar = new CustomSnackbar(context);
        playerExtendedClass = new AllShortsPlayerExtendedClass(context);
        ShortsModel shortsModel = shortsModels.get(position);
        // Fires when a page is bound, which can happen before it is on screen, not when playback
        // actually begins.
        if(callback!= null){
            callback.onVideoStart(position);
        }
        if(holder instanceof MyShortsViewHolder2) {
            // Without a thumbnail, the thumbnail view stays visible with no image, together with
            // the play indicator, because the thumbnail's click listener is the only place here
            // that starts playback.
            if (shortsModels.get(position).getShorts_thumbnail() != null && !shortsModels.get(position).getShorts_thumbnail().isEmpty()) {
                // Glide is given the application context, so the image load is not tied to the
                // activity's lifecycle; both branches leave the thumbnail and play indicator
                // visible, ready for the tap that starts playback.
                Glide.with(((MyShortsViewHolder2) holder).video_thumb.getContext().getApplicationContext())
                        .load(shortsModels.get(position).getShorts_thumbnail())
                        .into(((MyShortsViewHolder2) holder).video_thumb);
                ((MyShortsViewHolder2) holder).video_thumb.setVisibility(View.VISIBLE);
                ((MyShortsViewHolder2) holder).play_pause_indicator.setVisibility(View.VISIBLE);
            } else {
                // Clearing stops any pending load and removes the image a recycled holder may
                // still show from an earlier item.
                Glide.with(((MyShortsViewHolder2) holder).video_thumb.getContext().getApplicationContext())
                        .clear(((MyShortsViewHolder2) holder).video_thumb);
                ((MyShortsViewHolder2) holder).video_thumb.setVisibility(View.VISIBLE);
                ((MyShortsViewHolder2) holder).play_pause_indicator.setVisibility(View.VISIBLE);
            }
            ((MyShortsViewHolder2) holder).video_thumb.setOnClickListener(v -> {
                ((MyShortsViewHolder2) holder).play_pause_indicator.setVisibility(View.GONE);
                ((MyShortsViewHolder2) holder).video_thumb.setVisibility(View.GONE);
                // Each tap builds a new player and helper before playback, so a second tap on any
                // page replaces the previous player held by the adapter.
                initExoplayer(((MyShortsViewHolder2) holder).volumeControl);
                try {
                    // Any exception from the helper is logged, and the thumbnail and indicator
                    // stay hidden because they were hidden before this call.
                    playerExtendedClass.playShortVid(shortsModel.getShorts_vid(),
                            ((MyShortsViewHolder2) holder).playerView, shortsModel.getShorts_id(),
                            position, ((MyShortsViewHolder2) holder).video_thumb, ((MyShortsViewHolder2) holder).progressIndicator,
                            callback,
                            ((MyShortsViewHolder2) holder).play_pause_indicator,
                            ((MyShortsViewHolder2) holder).current_duration,
                            ((MyShortsViewHolder2) holder).video_duration);
                } catch (Exception e) {
                    Log.e("playback err", "failed to start video playback");
                }
            });
            // The line count exists only after the TextView is laid out, so truncation runs in a
            // posted task rather than right after setText.
            if (shortsModels.get(position).getShorts_desc() != null && !shortsModels.get(position).getShorts_desc().isEmpty()) {
                ((MyShortsViewHolder2) holder).shortsDesc.setText(shortsModels.get(position).getShorts_desc());
                ((MyShortsViewHolder2) holder).shortsDesc.post(() -> {
                    // Example: a description laid out over 5 lines has getLineEnd(2) equal to the
                    // character offset where the third line ends; the text is cut there, trimmed,
                    // given the read-more suffix and capped at 3 lines. Layout or substring
                    // failures are only printed, which leaves the full text in place.
                    if (((MyShortsViewHolder2) holder).shortsDesc.getLineCount() > 3) {
                        try {
                            // Get the text from shorts_desc
                            String text = shortsModel.getShorts_desc();

                            // Get the end position of the third line
                            int lineEnd = ((MyShortsViewHolder2) holder).shortsDesc.getLayout().getLineEnd(2);

                            // Extract the text up to the third line
                            String preview = text.substring(0, lineEnd).trim();

                            // Append "read more"
                            preview += context.getString(R.string.read_more_ellipse);

                            // Set max lines to 3 and set the text
                            ((MyShortsViewHolder2) holder).shortsDesc.setMaxLines(3);
                            ((MyShortsViewHolder2) holder).shortsDesc.setText(preview);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            // When the name is null or empty the owner TextView keeps whatever text it already
            // held.
            if (shortsModels.get(position).getShorts_name() != null && !shortsModels.get(position).getShorts_name().isEmpty()) {
                ((MyShortsViewHolder2) holder).vidOwner.setText(shortsModels.get(position).getShorts_name());
            }
            ((MyShortsViewHolder2) holder).descViewLay.setOnClickListener(v -> {
                ((MyShortsViewHolder2) holder).shortsDesc.post(() -> {
                    // Measured after any truncation above, so a description shown on 3 lines opens
                    // the sheet and one that fits on 1 or 2 lines does nothing.
                    if (((MyShortsViewHolder2) holder).shortsDesc.getLineCount() > 2) {
                        ShortsDescBottomsheet lessonDescBottomSheet = new ShortsDescBottomsheet(shortsModel.getShorts_desc(),
                                shortsModel.getShorts_name(), shortsModel.getShorts_thumbnail());
                        lessonDescBottomSheet.show(((AppCompatActivity) context).getSupportFragmentManager(), "");
                    }
                });
            });
            // Get uploader image
            MyGeneralClass.DisplayUserProfilePic(((MyShortsViewHolder2) holder).profile, shortsModels.get(position).getShorts_email());

            // Reads the local liked-shorts store so that exactly one of the two edify buttons is
            // visible before either can be tapped.
            edifiedState(((MyShortsViewHolder2) holder).edifyBtn, ((MyShortsViewHolder2) holder).edifyBtn_red, shortsModels.get(position).getShorts_id());

            // Track user edified actions
            ((MyShortsViewHolder2) holder).edifyBtn.setOnClickListener(v -> {
                // The plain button adds the like and the red one removes it; both buttons are
                // passed so the helper can swap which one is visible.
                playerExtendedClass.trackEdifiedShortVideos(shortsModel.getShorts_id(),
                        ((MyShortsViewHolder2) holder).edifyBtn,
                        ((MyShortsViewHolder2) holder).edifyBtn_red,shortsModel
                                .getShorts_name());
            });
            ((MyShortsViewHolder2) holder).edifyBtn_red.setOnClickListener(v->{
                playerExtendedClass.removeEdifiedFromDatabases(shortsModel.getShorts_id(),
                        ((MyShortsViewHolder2) holder).edifyBtn,
                        ((MyShortsViewHolder2) holder).edifyBtn_red);
            });
            // Fills the view, edified, share and comment counts for this short into the holder's
            // TextViews and the views container.
            playerExtendedClass.getShortVideoAnalytics(context,
                    shortsModels.get(position).getShorts_id(),
                    ((MyShortsViewHolder2) holder).countViewsTv, ((MyShortsViewHolder2) holder).countEdifiedTv,
                    ((MyShortsViewHolder2) holder).shareCount, ((MyShortsViewHolder2) holder).commentCount,
                    ((MyShortsViewHolder2) holder).viewsHolder);
            // share Shorts with other people
            ((MyShortsViewHolder2) holder).shareShorts.setOnClickListener(v->{
                // Pauses only the latest player, which may belong to a different page from the one
                // whose share button was tapped.
                if(exoPlayer != null && exoPlayer.isPlaying()){
                    exoPlayer.pause();
                }
                playerExtendedClass.shareVideo(shortsModel.getShorts_id(),
                        shortsModel.getShorts_name(), shortsModel.getShorts_thumbnail());

            });
            // Open comment bottom sheet layout
            ((MyShortsViewHolder2) holder).commentOnShorts.setOnClickListener(v->{
                        // A new sheet is created for each tap, keyed by this short's id and name.
                        ShortsVideoCommentSheet bottomSheetLayout = new ShortsVideoCommentSheet(
                                shortsModel.getShorts_id(),shortsModel.getShorts_name());
                        bottomSheetLayout.show(((AppCompatActivity)context).getSupportFragmentManager(),"");
                    }
            );
            ((MyShortsViewHolder2) holder).menu_item.setOnClickListener(v -> {
                // Receives this adapter and the bound position, and its last argument is an empty
                // string inside Shortsvideos and "offline menu" in any other host.
                final ShortsMenuBottomsheet shortsMenuBottomsheet = new ShortsMenuBottomsheet(this, null, shortsModel.getShorts_email(),
                        shortsModel.getShorts_id(), shortsModel.getShorts_date(),
                        shortsModel.getShorts_vid(), shortsModel.getShorts_thumbnail(),
                        shortsModel.getShorts_desc(), shortsModel.getShorts_name(),
                        shortsModel.getYear(), position, context instanceof Shortsvideos ? "" : "offline menu");
                // Shown under the tag "short video menu", unlike the other sheets, which use an
                // empty tag.
                shortsMenuBottomsheet.show(((AppCompatActivity) context).getSupportFragmentManager(), "short video menu");
            });
            ((MyShortsViewHolder2) holder).stopShortVideo.setOnClickListener(v->{
                ((AppCompatActivity) context).finish();
            });
            // control the sound of the audio played
            ((MyShortsViewHolder2) holder).volumeControl.setOnClickListener(v->{
                // Has no effect until a thumbnail tap has created a player, because the toggle
                // does nothing while the shared player is null.
                playbackSoundControl(((MyShortsViewHolder2) holder).volumeControl);
            });
            // Hide the open more shorts button
            ((MyShortsViewHolder2) holder).openMoreShorts.setVisibility(View.GONE);
            // check for empty description
            if(shortsModels.get(position).getShorts_desc() != null && !shortsModels.get(position).getShorts_desc().isEmpty()){
                ((MyShortsViewHolder2) holder).shortsDesc.setVisibility(View.VISIBLE);
            }else{
                ((MyShortsViewHolder2) holder).shortsDesc.setVisibility(View.GONE);
            }
            ((MyShortsViewHolder2) holder).profile.setOnClickListener(view->{
                // The uploader's email travels under the extra key "user ref"; the listener reads
                // it from the model captured at bind time.
                Intent profilePage = new Intent(context, UserProfilePage.class);
                profilePage.putExtra("user ref", shortsModel.getShorts_email());
                context.startActivity(profilePage);
            });
        }else if(holder instanceof AdViewHolder){
            // The banner is sized to the full screen width in dp, and the adaptive anchored
            // size is computed for the current orientation.
            DisplayMetrics displayMetrics = new DisplayMetrics();
            ((AppCompatActivity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            // Pixels are converted to dp for the adaptive size, for example 1080 px at density
            // 2.75 gives 392 dp.
            int adWidth = displayMetrics.widthPixels;

            // Create AdSize based on orientation
            AdSize adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, (int) (adWidth / displayMetrics.density));

            // Instantiate the AdView
            AdView adView = new AdView(context);
            // A fresh AdView is built on every bind of an ad page.
            adView.setAdSize(adSize);
            adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

            // Set layout parameters for the AdView
            ConstraintLayout.LayoutParams adLayoutParams = new ConstraintLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Layout margins are in pixels, so this gap is 20 px whatever the screen density.
            adLayoutParams.topMargin = 20;
            adLayoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
            adLayoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
            adLayoutParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
            adView.setLayoutParams(adLayoutParams);

            // Add the AdView to the ConstraintLayout
            GeneralFunctionalClass.removeOldAdViews(((AdViewHolder)holder).constraintLayout);
            ((AdViewHolder)holder).constraintLayout.addView(adView);
            SharedPreferences adsPrivacyPrefs = context.getSharedPreferences("ads privacy",
                    Context.MODE_PRIVATE);
            // If ads are not disabled, load the ad
            boolean areAdsDisabled = adsPrivacyPrefs.getBoolean("disable ads", false);
            // The banner is attached either way, but a request is only made when the user has not
            // disabled ads, and only then is the more-options button shown.
            if (!areAdsDisabled) {
                ((AdViewHolder)holder).adsDisabledText.setVisibility(View.GONE);
                ((AdViewHolder)holder).moreVert.setVisibility(View.VISIBLE);

                // Load the ad request
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
            } else {
                ((AdViewHolder)holder).moreVert.setVisibility(View.GONE);
            }

            // Set the title and more option button
            ((AdViewHolder)holder).title.setText(shortsModels.get(position).getShorts_name());
            ((AdViewHolder)holder).moreVert.setOnClickListener(v -> MyGeneralClass.showAdMenu(context,
                    v, ((AdViewHolder)holder).constraintLayout));

            // The message shown under the banner is chosen from the same disable-ads flag that
            // decided whether to load.
            String infoMessage = areAdsDisabled
                    ? "Ads disabled by you. To see ads, go to the app privacy settings and uncheck \"Disable Ads\" option"
                    : "Don't want to see ads, click on the three-dotted icon for more personalized options";

            ((AdViewHolder)holder).fullScreenTextView.setText(infoMessage);
            // Both branches set the same icon; only the background colours of the message and
            // title change with the theme.
            if (isDarkModeActivated) {
                ((AdViewHolder)holder).moreVert.setImageResource(R.drawable.baseline_more_horiz_24);
                ((AdViewHolder)holder).fullScreenTextView.setBackgroundColor(ContextCompat.getColor(context, R.color.veryDarkGrey));
                ((AdViewHolder)holder).title.setBackgroundColor(ContextCompat.getColor(context, R.color.veryDarkGrey));
            } else {
                ((AdViewHolder)holder).moreVert.setImageResource(R.drawable.baseline_more_horiz_24);
                ((AdViewHolder)holder).fullScreenTextView.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
                ((AdViewHolder)holder).title.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
            }
        }

    }

    @Override
    public int getItemCount() {
        // Counts ad items and video items alike, as both come from the same list.
        return shortsModels.size();
    }
    /**
     * Releases the player attached to the PlayerView recorded for this position and clears that
     * position's handler; positions with no entry are skipped.
     */
    public void releasePlayerFromPassedAdapterItem(int position) {
        PlayerView viewPager = videoViewSparseArray.get(position);
        Handler videoHandler = videoHandlerArray.get(position);
        if (viewPager != null) {
            // notifyItemChanged comes after the release, so the page rebinds and shows its
            // thumbnail and play indicator again instead of a dead player.
            ExoPlayer exoPlayer = (ExoPlayer) viewPager.getPlayer();
            if (exoPlayer != null) {
                try {
                    exoPlayer.release();
                    notifyItemChanged(position);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (videoHandler != null) {
            // A null token removes every pending callback and message on that handler.
            videoHandler.removeCallbacksAndMessages(null);
        }
    }
    /**
     * Clears the shared handler and the snackbar handler so no delayed task runs after the screen
     * ends, then releases the latest player.
     */
    public void releasePlayerWhenParentContextIsDestroyed(){
        if(handler != null){
            handler.removeCallbacksAndMessages(null);
        }
        if(customSnackBarHandler != null){
            customSnackBarHandler.removeCallbacksAndMessages(null);
        }
        if(exoPlayer != null){
            exoPlayer.release();
        }
    }
    // Reset the stored volume preference
    public void ResetVideoVolumePref () {
        // Writes false under the key "volume" in the "volume" preferences file;
        // startPlaybackWithSoundMuted reads a different file and key.
        SharedPreferences.Editor editor = context.getSharedPreferences("volume",
                Context.MODE_PRIVATE).edit();
        if (editor != null) {
            editor.putBoolean ("volume", false);
            editor.apply();
        }
    }
    /**
     * Receives the adapter position of each bound page, and is also passed to the player helper.
     */
    public interface VideoStartCallback {
        void onVideoStart(int position);
    }
    /**
     * shutdown lets tasks already submitted finish and rejects any new ones.
     */
    public void shutDownExecutorService() {
        if (executorService != null) {
            executorService.shutdown();
            Log.d("Shutdown executor", "service shutdown");
        }
    }

    /**
     * Toggles the shared player's volume between 1.0 and 0.0 and swaps the icon to match. Muting
     * also shows a snackbar that customSnackBarHandler dismisses after 4000 ms. With no player,
     * neither the icon nor isMuted changes.
     */
    @OptIn(markerClass = UnstableApi.class) private void playbackSoundControl(ImageView volumeControl) {
        if(isMuted){
            if(exoPlayer != null){
                exoPlayer.setVolume(1.0f);
                volumeControl.setImageResource(R.drawable.baseline_volume_up_24);
                isMuted = false;
            }

        }else{
            if(exoPlayer != null){
                    exoPlayer.setVolume(0.0f);
                    volumeControl.setImageResource(R.drawable.baseline_volume_off_24);
                    customSnackBarDialog = customSnackbar.hbrSnackBar(context.getString(R.string.sound_is_muted), R.drawable.baseline_volume_off_24,
                            -1, 0);
                    customSnackBarHandler.postDelayed(()-> {
                        customSnackBarDialog.dismiss();
                        },4000);
                    isMuted =true;
            }
         }
    }
    /**
     * Try-with-resources closes the cursor and then the database. If the lookup fails the error is
     * logged and both buttons keep their current visibility.
     */
    private void edifiedState(ImageView edifyBtn, ImageView edifyBtn_red, String shortsId){
        try(LikedShortsDB likedShortsDB = new LikedShortsDB(context) ){
            try(Cursor cursor = likedShortsDB.getLikedVideo(shortsId)){
                // Any matching row marks the short as liked, so the red remove button shows and
                // the plain button hides.
                if(cursor.getCount()>0){
                    edifyBtn.setVisibility(View.GONE);
                    edifyBtn_red.setVisibility(View.VISIBLE);
                }else{
                    edifyBtn.setVisibility(View.VISIBLE);
                    edifyBtn_red.setVisibility(View.GONE);
                }
            }
        }catch (Exception e){
            Log.e("TAG","edified action revoked");
        }
    }
    @OptIn(markerClass = UnstableApi.class)
    private void initExoplayer(ImageView volumeControl) {
        // Replaces the handler from any earlier tap; only the newest one is cleared by the destroy
        // path.
        handler = new Handler(Looper.getMainLooper()); // Initialize the handler
        DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(context)
                .setMediaCodecSelector(MediaCodecSelector.DEFAULT);

        // In Media3 order these are minimum buffer 50000 ms, maximum buffer 50000 ms, 2500 ms
        // buffered before playback starts and 5000 ms buffered before resuming after a rebuffer.
        DefaultLoadControl loadControl = new DefaultLoadControl.Builder()
                .setBufferDurationsMs(50000,
                        50000,
                        2500,
                        5000)
                .build();

        exoPlayer = new ExoPlayer.Builder(context, renderersFactory)
                .setLoadControl(loadControl)
                .setMediaSourceFactory(new DefaultMediaSourceFactory(context))
                .build();
        // The full constructor replaces the per-bind helper, so later clicks on any page use this
        // player, handler and the shared SparseArrays.
        playerExtendedClass = new AllShortsPlayerExtendedClass(context, this, handler, exoPlayer,
                videoViewSparseArray, videoHandlerArray);
        // The mute preference is applied right after creation, before the helper starts playback.
        startPlaybackWithSoundMuted(volumeControl);
    }
    @OptIn(markerClass = UnstableApi.class) private void startPlaybackWithSoundMuted(ImageView volumeControl) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("audio mute pref",
                Context.MODE_PRIVATE);
        // A stored true under "mute" makes playback start silent with the off icon; false or a
        // missing key starts it at full volume.
        boolean playUnMuted = sharedPreferences.getBoolean("mute", false);
        if(playUnMuted){
            if(exoPlayer != null){
                exoPlayer.setVolume(0.0f);
                volumeControl.setImageResource(R.drawable.baseline_volume_off_24);
            }
            isMuted = true;

            customSnackBarDialog = customSnackbar.hbrSnackBar(context.getString(R.string.sound_is_muted),
                    R.drawable.baseline_volume_off_24,
                    -1, 0);
            // This snackbar stays up for 6000 ms, longer than the 4000 ms one shown on a manual
            // mute.
            customSnackBarHandler.postDelayed(()-> {
                customSnackBarDialog.dismiss();
            },6000);
        }else{
            if(exoPlayer != null){
                exoPlayer.setVolume(1.0f);
                volumeControl.setImageResource(R.drawable.baseline_volume_up_24);
            }
            isMuted = false;
        }
    }
}
