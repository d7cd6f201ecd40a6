/*
 * Runs a scheduled TV screen: it reads the TvShows node and, if a show's startTime to endTime
 * window contains the current time, plays that show's YouTube video from the matching offset;
 * otherwise it reads TvAdShow and plays one ad, rotating through the ads across launches with a
 * stored index. When either video ends, the activity recreates itself, so the schedule check runs
 * again. Around the player it keeps a clock that refreshes every second, a scrolling footer that
 * joins a database banner with the current title, a live-stream tab, a today's-shows dialog, and
 * chat and share buttons that are hidden during ads. Database queries are registered from a
 * single-thread executor, UI updates are posted to the main thread, and onDestroy tears these
 * down.
 */
package com.renralia.hrmwbkslite.newActivities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renralia.hrmwbkslite.R;
import com.renralia.hrmwbkslite.UtilityClass.ConnectToLiveStream;
import com.renralia.hrmwbkslite.UtilityClass.GeneralFunctionalClass;
import com.renralia.hrmwbkslite.adapter.TodayShowsAdapter;
import com.renralia.hrmwbkslite.bottomsheets.LiveTvChatsBottomSheet;
import com.renralia.hrmwbkslite.model.TodayShowsModel;
import com.renralia.hrmwbkslite.model.TvVideoAdsModel;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.customui.DefaultPlayerUiController;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HolinessTv extends AppCompatActivity {
    Button showsTab, liveTab, invite, chatBtn;
    TextView holinessTvText, tvDate;
    CircleImageView holinessTvLogo;
    SharedPreferences sharedPreferences;
    YouTubePlayerView youTubePlayerView;
    LinearLayout progressLayout;
    ImageView drawerArrow, playBtn;
    ArrayList<TvVideoAdsModel> tvVideoAdsModels;
    ArrayList<TodayShowsModel> todayShowsModels;
    TodayShowsAdapter todayShowsAdapter;
    RecyclerView recyclerView;
    /**
     * Created on the main thread during construction, so it posts to the main looper; it drives
     * the clock and the today's-shows list updates, while mainHandler carries the show and ad
     * results.
     */
    Handler handler = new Handler();
    SharedPreferences.Editor editor;
    /**
     * Position, in the descending-sorted ad list, of the next ad to play; it is loaded from and
     * saved back to SharedPreferences, so the rotation continues across launches and recreate()
     * calls.
     */
    int currentVideoAdIndex;
    /**
     * Title of whatever is playing; the chat sheet and the share text read it at tap time, and the
     * footer listener reads it when its data arrives.
     */
    String videoTitle;
    private boolean isFooterShowingInLandscape = false;
    YouTubePlayerListener listener;
    /**
     * isCommercialBreak is set once an ad starts and is not cleared in this class; while it is
     * true, tapping the player flips showInteractiveButtons but leaves chat and invite hidden.
     */
    boolean showInteractiveButtons = false, isCommercialBreak = false;
    /**
     * Epoch milliseconds overwritten for each TvShows child that fetchVideo parses, so they hold
     * the airing show's window when one matched, and otherwise the last child read.
     */
    long vidStartTime, vidEndTime;
    /**
     * Single thread; each query registration is queued here, and after shutdown in onDestroy no
     * new fetch can be submitted.
     */
    ExecutorService executor = Executors.newSingleThreadExecutor();
    Handler mainHandler = new Handler(Looper.getMainLooper());
    private DatabaseReference footerRef;
    private ValueEventListener footerListener;
    private ConnectToLiveStream liveStreamChecker;

    // Override onCreate method
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or the framework throws; the
        // title is dropped and the action bar overlays the content.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        supportRequestWindowFeature(AppCompatDelegate.FEATURE_SUPPORT_ACTION_BAR_OVERLAY);
        setContentView(R.layout.activity_holiness_tv);
        // Views must be bound before anything below touches them, and both lists are created
        // before any fetch so that its callbacks have a list to fill.
        initViews();
        // Initialize the ArrayList for today's shows
        todayShowsModels = new ArrayList<>();
        tvVideoAdsModels = new ArrayList<>();

        // Lets the player view follow the activity's lifecycle events.
        getLifecycle().addObserver(youTubePlayerView);

        GeneralFunctionalClass.rotationAnimation(holinessTvLogo, 20000);
        // A marquee TextView only scrolls while it is selected; the clock below is started by
        // calling its runnable once, and the runnable then reposts itself every second.
        holinessTvText.setSelected(true);
        // starting the timer
        updateClockTime.run();

        // The stored index decides which ad plays when no show is airing; a missing key starts at
        // the first ad.
        sharedPreferences = getSharedPreferences("VIDEO ADS POSITION2", Context.MODE_PRIVATE);
        currentVideoAdIndex = sharedPreferences.getInt("index", 0);
        // fetchVideo chooses between a scheduled show and an ad; fetchTodayShows only installs the
        // shows-tab click handler and queries nothing until the tab is tapped.
        fetchVideo();
        fetchTodayShows();
        // Full sensor lets the screen rotate freely; the orientation branches in
        // onConfigurationChanged adjust the logo, arrow and footer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        handleClickListeners();
        toggleInteractiveBtnVisibility();
    }

    // set up all click listeners
    private void handleClickListeners() {

        // isFooterShowingInLandscape pairs with the arrow image: the left arrow means the footer
        // text is showing, and a tap hides the text and switches to the right arrow, or the
        // reverse.
        drawerArrow.setOnClickListener(v -> {
            if (isFooterShowingInLandscape) {
                drawerArrow.setImageResource(R.drawable.baseline_keyboard_double_arrow_right_24);
                holinessTvText.setVisibility(View.GONE);
                isFooterShowingInLandscape = false;
            } else {
                // If the footer is not showing, show the footer
                drawerArrow.setImageResource(R.drawable.baseline_keyboard_double_arrow_left_24);
                holinessTvText.setVisibility(View.VISIBLE);
                isFooterShowingInLandscape = true;
            }

        });

        chatBtn.setOnClickListener(clickedView -> {
            // The sheet gets the title at tap time, so it reflects the show or ad set at that
            // moment.
            LiveTvChatsBottomSheet tvChatsBottomSheet = new LiveTvChatsBottomSheet(videoTitle);
            tvChatsBottomSheet.show(getSupportFragmentManager(), "tv chats sheet");
        });

        invite.setOnClickListener(view -> {
            // The start and end times come from vidStartTime and vidEndTime; the button is hidden
            // during an ad, so a tap normally shares the matched show.
            String startTime = GeneralFunctionalClass.formatDate(vidStartTime);
            String endTime = GeneralFunctionalClass.formatDate(vidEndTime);

            String videoDetails = "\ud83c\udfaf\ud83c\udfaf\ud83c\udfaf\ud83c\udfaf\ud83c\udfaf\ud83c\udfaf\ud83c\udfaf\n" +
                    "Join me to watch " + videoTitle + ", currently airing on Holiness Tv \ud83d\udcfa. \n\n" +
                    "click on the below link to watch the program.\n Show Time: " + startTime + " - " + endTime +
                    "\n\n" + "https://tvshare.example/holinesstv";
            // ACTION_SEND with text/plain, wrapped in a chooser, lets the user pick any app that
            // accepts plain text.
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, videoDetails);
            startActivity(Intent.createChooser(shareIntent, "share via"));
        });

        liveStreamChecker = new ConnectToLiveStream();
        // The callback receives whether a stream is live and its topic; when live, the red tab
        // becomes visible and carries the topic message, otherwise it is removed from the layout.
        // The checker's executor and handler are released in onDestroy.
        liveStreamChecker.CheckIfLiveStreamHasStarted((isLive, topic) -> {
            String message = "We are live. " + topic + "\n" + "click on the red tab to visit the live stream session";

            if (isLive) {
                liveTab.setVisibility(View.VISIBLE);
                liveTab.setText(message);
            } else {
                liveTab.setVisibility(View.GONE);
            }
        });

        // Opens the live-stream screen; the tab can only be tapped while it is visible, that is,
        // after the checker reported a live stream.
        liveTab.setOnClickListener(view -> startActivity(new Intent(this, LiveStream.class)));



    }

    // for showing the chat and invite button
    private void toggleInteractiveBtnVisibility() {
        // Each tap flips the flag, even during a commercial break; because recreate() builds a new
        // instance, the flag and the break state start from false after each video ends.
        youTubePlayerView.setOnClickListener(view -> {
            showInteractiveButtons = !showInteractiveButtons;
            if (!isCommercialBreak) {
                if (showInteractiveButtons) {
                    chatBtn.setVisibility(View.VISIBLE);
                    invite.setVisibility(View.VISIBLE);
                }else {
                    chatBtn.setVisibility(View.GONE);
                    invite.setVisibility(View.GONE);
                }
            }
        });
    }

    // fetch video and play
    private void fetchVideo(){
        // The progress overlay stays until a player listener's onReady or onError hides it.
        progressLayout.setVisibility(View.VISIBLE);
        // Use the ExecutorService to perform Firebase operations in the background
        executor.execute(() -> {
            // Reads the whole TvShows node once; the executor only queues this registration, and
            // results are handed to the main thread through mainHandler before any view is
            // touched.
            FirebaseDatabase.getInstance().getReference("TvShows").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    // An empty node goes straight to the ads.
                    if (snapshot.hasChildren()) {
                        Date date = new Date();
                        long currentTime = date.getTime();
                        for (DataSnapshot child : snapshot.getChildren()) {
                            try {
                                // Unboxing a missing startTime or endTime throws; the catch below
                                // logs it and skips only that child.
                                vidStartTime = child.child("startTime").getValue(Long.class);
                                vidEndTime = child.child("endTime").getValue(Long.class);
                                // we are trying to check for if a video should be showing
                                // if not we then check for the video ads.
                                if (currentTime >=vidStartTime && currentTime <= vidEndTime){
                                    // The window is inclusive at both ends. The offset below is in
                                    // seconds, so a late joiner starts at the live point: if now
                                    // minus start is 330500 ms, the offset is 330.5f.
                                    String url = child.child("videoUrl").getValue(String.class);
                                    //since we are changing time to second, i mean we are converting our milliseconds to seconds
                                    float vidOffset = (currentTime - vidStartTime)/1000.0f;
                                    // Title, footer and player setup run on the main thread; the
                                    // footer is refreshed here, and its listener reads videoTitle
                                    // whenever its data arrives.
                                    mainHandler.post(() ->{
                                        videoTitle = child.child("videoTitle").getValue(String.class);
                                        holinessTvFooter();
                                        // this method handles preparing of video
                                        prepareVideo(url, vidOffset);
                                    });
                                    // Returns from onDataChange, so the first matching child wins
                                    // and fetchVideoAds is not called.
                                    return;
                                }
                            }catch (Exception e){
                                Log.e("TAG", "failed to get video");
                            }
                        }
                        // Reached when no child's window contains the current time, including when
                        // every child failed to parse.
                        fetchVideoAds();
                    }else {
                        fetchVideoAds();
                    }
                }
                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                }
            });
        });
    }

    // fetch the video ads
    private void fetchVideoAds() {
        // get all ads from node
        executor.execute(() -> {
            // orderByKey orders the query, but the list is re-sorted below in descending key order
            // before it is used.
            FirebaseDatabase.getInstance().getReference("TvAdShow").orderByKey().addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    // With no ads node, no video is prepared here.
                    if (!snapshot.exists()) {
                        return;
                    }
                    // Models are built in a local list and swapped into the shared list on the
                    // main thread, so the UI list only changes there.
                    List<TvVideoAdsModel> tempList = new ArrayList<>();
                    for (DataSnapshot child : snapshot.getChildren()) {
                        TvVideoAdsModel model = new TvVideoAdsModel();
                        model.setVideoTitle(child.child("videoTitle").getValue(String.class));
                        model.setVideoUrl(child.child("videoUrl").getValue(String.class));
                        model.setChildKey(child.getKey());
                        tempList.add(model);
                    }

                    // Update UI component on the main thread
                    mainHandler.post(() -> {
                        // Sorted in descending key order, so keys a, c, b become c, b, a, and
                        // currentVideoAdIndex indexes into that order.
                        tvVideoAdsModels.clear();
                        tvVideoAdsModels.addAll(tempList);

                        // Sort the list in descending order
                        Collections.sort(tvVideoAdsModels, (model1, model2) -> model2.getChildKey().compareTo(model1.getChildKey()));

                        // Check if the currentVideoAdIndex is greater than the size of the list
                        if (currentVideoAdIndex > tvVideoAdsModels.size() - 1) {
                            // Set currentVideoAdIndex to 0 if it is greater
                            currentVideoAdIndex = 0;
                        }

                        // Index trace with three ads: a stored 3 exceeds 2, so it resets to 0, ad
                        // 0 plays and 1 is stored; a stored 2 plays ad 2 and stores 3, which the
                        // next launch resets to 0.
                        String url = tvVideoAdsModels.get(currentVideoAdIndex).getVideoUrl();
                        videoTitle = tvVideoAdsModels.get(currentVideoAdIndex).getVideoTitle();
                        holinessTvFooter();
                        prepareVideoAds(url);

                        // Update the current advertSlide index for the next launch
                        if (currentVideoAdIndex <= tvVideoAdsModels.size() - 1) {
                            currentVideoAdIndex++;
                        } else {
                            currentVideoAdIndex = 0;
                        }

                        Log.d("video Ad position", String.valueOf(currentVideoAdIndex));
                        // apply writes the new index asynchronously; onCreate reads it back on the
                        // next launch or recreate.
                        editor = sharedPreferences.edit();
                        editor.putInt("index", currentVideoAdIndex);
                        editor.apply();
                        // Marks the ad break, so that taps on the player no longer reveal chat and
                        // invite, and hides any that are already showing.
                        isCommercialBreak = true;
                        invite.setVisibility(View.GONE);
                        chatBtn.setVisibility(View.GONE);
                    });
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                }
            });
        });
    }

    // prepare video to be displayed
    private void prepareVideo(String videoUrl, float vidOffset) {
        // Each call creates a new listener and adds it to the player view; setup waits for
        // onReady, when the embedded player can accept commands.
        listener = (new AbstractYouTubePlayerListener() {
            @Override
            public void onReady(@NonNull YouTubePlayer youTubePlayer) {
                super.onReady(youTubePlayer);
                String processedUrl = extractVideoIdFromUrl(videoUrl);
                // Starts at vidOffset seconds, so playback lines up with the schedule.
                youTubePlayer.loadVideo(processedUrl, vidOffset);
                // Hides every default control, including play/pause and the seek bar, so the only
                // way to resume after a pause is the custom playBtn.
                DefaultPlayerUiController playerUiController = new DefaultPlayerUiController(youTubePlayerView, youTubePlayer);
                playerUiController.showMenuButton(false);
                playerUiController.showVideoTitle(false);
                playerUiController.showYouTubeButton(false);
                playerUiController.showFullscreenButton(false);
                playerUiController.showPlayPauseButton(false);
                playerUiController.showSeekBar(false);
                youTubePlayerView.setCustomPlayerUi(playerUiController.getRootView());
                progressLayout.setVisibility(View.GONE);
                // Chat and invite are enabled only on this scheduled-show path, not for ads.
                invite.setEnabled(true);
                chatBtn.setEnabled(true);

            }

            @Override
            public void onError(@NonNull YouTubePlayer youTubePlayer, @NonNull PlayerConstants.PlayerError error) {
                super.onError(youTubePlayer, error);
                // Both an error and readiness hide the progress overlay, so it does not stay once
                // the player reports either.
                GeneralFunctionalClass.CustomErrorLayout(HolinessTv.this, "Playback Error. Check your internet connection and retry. if error persist report issue to support team");
                progressLayout.setVisibility(View.GONE);
            }

            @Override
            public void onStateChange(@NonNull YouTubePlayer youTubePlayer, @NonNull PlayerConstants.PlayerState state) {
                super.onStateChange(youTubePlayer, state);
                if (state == PlayerConstants.PlayerState.ENDED) {
                    // recreate() rebuilds the activity and reruns onCreate, so fetchVideo picks
                    // whatever show or ad is due at that time.
                    recreate();
                }
                if (state == PlayerConstants.PlayerState.PAUSED){
                    // A pause shows playBtn, whose handler resumes this same player and hides the
                    // button again.
                    playBtn.setVisibility(View.VISIBLE);
                    playBtn.setOnClickListener(v ->{
                        youTubePlayer.play();
                        playBtn.setVisibility(View.GONE);
                    });
                }
            }
        });
        youTubePlayerView.addYouTubePlayerListener(listener);
    }

    /**
     * Works like prepareVideo, but always starts the ad from 0 and does not enable chat or invite.
     */
    private void prepareVideoAds(String videoUrl) {
        listener = (new AbstractYouTubePlayerListener() {
            @Override
            public void onReady(@NonNull YouTubePlayer youTubePlayer) {
                super.onReady(youTubePlayer);
                String processedUrl = extractVideoIdFromUrl(videoUrl);
                youTubePlayer.loadVideo(processedUrl, 0);
                DefaultPlayerUiController playerUiController = new DefaultPlayerUiController(youTubePlayerView, youTubePlayer);
                playerUiController.showMenuButton(false);
                playerUiController.showVideoTitle(false);
                playerUiController.showYouTubeButton(false);
                playerUiController.showFullscreenButton(false);
                playerUiController.showPlayPauseButton(false);
                playerUiController.showSeekBar(false);
                youTubePlayerView.setCustomPlayerUi(playerUiController.getRootView());
                progressLayout.setVisibility(View.GONE);
            }

            @Override
            public void onError(@NonNull YouTubePlayer youTubePlayer, @NonNull PlayerConstants.PlayerError error) {
                super.onError(youTubePlayer, error);
                GeneralFunctionalClass.CustomErrorLayout(HolinessTv.this, "Playback Error. Check your internet connection and retry. if error persist report issue to support team");
                progressLayout.setVisibility(View.GONE);
            }

            @Override
            public void onStateChange(@NonNull YouTubePlayer youTubePlayer, @NonNull PlayerConstants.PlayerState state) {
                super.onStateChange(youTubePlayer, state);
                if (state == PlayerConstants.PlayerState.ENDED) {
                    recreate();
                }
                if (state == PlayerConstants.PlayerState.PAUSED){
                    playBtn.setVisibility(View.VISIBLE);
                    playBtn.setOnClickListener(v ->{
                        youTubePlayer.play();
                        playBtn.setVisibility(View.GONE);
                    });
                }
            }
        });
        youTubePlayerView.addYouTubePlayerListener(listener);
    }

    // fetch the current shows
    private void fetchTodayShows() {
        // Each tap makes a new dialog and a fresh query, so the list reflects the time of that
        // tap.
        showsTab.setOnClickListener(view -> {
            Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.showtodayshowslayout);
            // recyclerView is reassigned to the newest dialog's list, which the query callback
            // then fills.
            recyclerView = dialog.findViewById(R.id.recyclerview);
            ProgressBar progressBar = dialog.findViewById(R.id.progressIndicator);
            ImageView closeBtn = dialog.findViewById(R.id.closeDialog);
            progressBar.setVisibility(View.VISIBLE);
            closeBtn.setOnClickListener(view2 -> dialog.dismiss());

            executor.execute(() -> {
                DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference("TvShows");
                long currentTime = new Date().getTime();
                // The window in milliseconds is 3,600,000 back and 86,400,000 ahead; both products
                // fit in int before they are added to the long.
                long oneHourAgo = currentTime - (1000 * 60 * 60);
                long oneDayAhead = currentTime + (1000 * 60 * 60 * 24);

                // startAfter excludes a show that starts exactly one hour ago, while endAt
                // includes one that starts exactly 24 hours ahead; shows are chosen by start time,
                // not by whether they are airing now.
                databaseReference.orderByChild("startTime").startAfter(oneHourAgo).endAt(oneDayAhead).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        List<TodayShowsModel> todayShows = new ArrayList<>();
                        for (DataSnapshot child : snapshot.getChildren()) {
                            // Each child is mapped directly onto TodayShowsModel by field name.
                            TodayShowsModel todayShowsModel = child.getValue(TodayShowsModel.class);
                            todayShows.add(todayShowsModel);
                        }

                        handler.post(() -> {
                            todayShowsModels.clear();
                            todayShowsModels.addAll(todayShows);
                            // Set up the RecyclerView
                            todayShowsAdapter = new TodayShowsAdapter(HolinessTv.this, todayShowsModels);
                            recyclerView.setAdapter(todayShowsAdapter);
                            recyclerView.setLayoutManager(new LinearLayoutManager(HolinessTv.this, LinearLayoutManager.VERTICAL, false));
                            // Notify the adapter of changes
                            todayShowsAdapter.notifyDataSetChanged();
                            progressBar.setVisibility(View.GONE);
                        });
                    }
                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {
                    }
                });
            });
            dialog.show();
            // Size, animation and gravity are applied after show(), once the dialog's window
            // exists, making the dialog full screen and sliding in from the top.
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimationFromTop;
            dialog.getWindow().setGravity(Gravity.TOP);
        });
    }

    // extracting the video id from the url
    private String extractVideoIdFromUrl(String videoUrl) {
        // The lookbehind accepts several YouTube URL forms, plain or percent-encoded, and the
        // match is whatever follows, up to the next #, &, ? or newline: watch?v=abc123&t=5 yields
        // abc123.
        String regex = "(?i)(?<=watch\\?v=|/videos/|embed\\/|(www\\.)?youtu.be\\/|\\/v\\/|\\/e\\/|watch\\?v%3D|watch\\?feature=player_embedded&v=|%2Fvideos%2F|embed%3F|youtu.be%2F|%2Fv%2F|/live/)[^#&\\?\\n]*";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(videoUrl);
        if (matcher.find()) {
            return matcher.group();
        } else {
            // With no match, null is returned and passed to loadVideo unchanged.
            return null;
        }
    }



    private void holinessTvFooter(){
        // This is a persistent listener, removed in onDestroy; a later call replaces the earlier
        // one, and videoTitle is read when data arrives, not when the call is
        // made.
        if (footerListener != null) {
            footerRef.removeEventListener(footerListener);
        }
        // The banner text is read from Banner/hbrTv/footer and kept live; each change rebuilds the
        // scroll line with the title that is current at that moment.
        footerRef = FirebaseDatabase.getInstance().getReference("Banner/hbrTv/footer");
        footerListener = footerRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // A missing node leaves the previous footer text in place.
                if (snapshot.exists()){
                    String tvScroll = snapshot.getValue(String.class);
                    String footerScroll = tvScroll + " >>>>>>>>> Currently playing: " + videoTitle + " >>>>>>>>> ";
                    holinessTvText.setText(footerScroll);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                Log.e("DatabaseErr", error.getMessage());
            }
        });
    }
    // set the local time
    private final Runnable updateClockTime = new Runnable() {
        @Override
        public void run(){
            startShowingLocalTimer();
            // Reposts itself every 1000 ms through handler; onDestroy removes the callback, which
            // stops the loop.
            handler.postDelayed(this, 1000);
        }
    };
    // Method to start showing the local time
    private void startShowingLocalTimer() {
        // Formats 12-hour time with minutes and AM/PM in the device locale, for example 03:07 PM;
        // seconds are not shown, so the text changes once a minute.
        String currentTime = new SimpleDateFormat("hh:mm a", Locale.getDefault()).format(new Date());
        tvDate.setText(currentTime);
    }

    // init all views
    private void initViews() {
        // The IDs come from activity_holiness_tv, so this must run after setContentView, as it
        // does in onCreate.
        showsTab = findViewById(R.id.showsTab);
        holinessTvText = findViewById(R.id.holinessTv_text);
        tvDate = findViewById(R.id.tvDate);
        holinessTvLogo = findViewById(R.id.holinessTvLogo);
        youTubePlayerView = findViewById(R.id.youtubeView);
        progressLayout = findViewById(R.id.progressLayout);
        drawerArrow = findViewById(R.id.forwardArrow);
        liveTab = findViewById(R.id.liveBtn);
        invite = findViewById(R.id.share);
        chatBtn = findViewById(R.id.comment_btn);
        playBtn = findViewById(R.id.play_button);
    }

    // on configurationChanged
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Check if the device is in landscape mode
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Landscape hides the logo and shows the arrow in its footer-showing state, matching
            // the flag that the drawer toggle uses.
            holinessTvLogo.setVisibility(View.GONE);
            drawerArrow.setVisibility(View.VISIBLE);
            isFooterShowingInLandscape = true;
            drawerArrow.setImageResource(R.drawable.baseline_keyboard_double_arrow_left_24);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Portrait hides the arrow and always shows the footer text, even if the arrow had
            // hidden it.
            holinessTvLogo.setVisibility(View.VISIBLE);
            drawerArrow.setVisibility(View.GONE);
            holinessTvText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // shutdown lets an already-queued registration run but accepts no new tasks.
        executor.shutdown();
        handler.removeCallbacks(updateClockTime);
        // Drops pending main-thread posts, so queued show, ad or footer updates do not reach the
        // views of a destroyed activity.
        mainHandler.removeCallbacksAndMessages(null);
        if (footerListener != null) {
            footerRef.removeEventListener(footerListener);
            footerListener = null;
        }
        if (liveStreamChecker != null) {
            liveStreamChecker.destroyExecutorServiceAndHandler();
        }
        if (youTubePlayerView != null){
            // Releases the embedded player's resources.
            youTubePlayerView.release();
        }
    }
}
