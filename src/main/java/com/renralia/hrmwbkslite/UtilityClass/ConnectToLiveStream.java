/*
 * Finds and plays a live YouTube video. getStreamUrl reads a request URL from the Firebase
 * Realtime Database node Banner/sanfle, and prepareLiveVideo fetches that URL on a single
 * background thread and parses the first video id from the JSON reply. InitializePlayer then loads
 * the id into the YouTubePlayerView on the main thread. Each outcome of the fetch dismisses a
 * progress dialog, and a failure or an empty reply shows an error layout instead.
 * CheckIfLiveStreamHasStarted separately watches Banner/hbrLiveSettings for the live flag and
 * program type, and destroyExecutorServiceAndHandler tears down the worker thread, pending UI
 * posts and that listener.
 */
package com.renralia.hrmwbkslite.UtilityClass;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.customui.DefaultPlayerUiController;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.options.IFramePlayerOptions;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConnectToLiveStream {
    Context context;
    YouTubePlayerView youTubePlayerView;
    /**
     * A single worker thread, so fetches run one after another. Once shut down it rejects new
     * work, so this instance cannot fetch again after destroyExecutorServiceAndHandler.
     */
    ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Posts results back to the main thread, where the dialogs and the player view can be touched.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    private DatabaseReference liveSettingsRef;
    private ValueEventListener liveSettingsListener;

    /**
     * Leaves context and the player view null, so such an instance only suits the live-settings
     * listener and the cleanup call.
     */
    public ConnectToLiveStream() {
    }

    public ConnectToLiveStream(Context context, YouTubePlayerView youTubePlayerView) {
        this.context = context;
        this.youTubePlayerView = youTubePlayerView;
    }

    public void getStreamUrl() {
        DatabaseReference database = FirebaseDatabase.getInstance().getReference("Banner/sanfle");
        database.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {

                // Tasks.forResult wraps the value in a task that has already completed
                // successfully, so the listener runs with the snapshot's string value.
                Task<String> task = Tasks.forResult(snapshot.getValue(String.class));
                task.addOnCompleteListener(task1 -> {
                    if (task1.isSuccessful()) {
                        try {
                            String streamUrl = task1.getResult();
                            prepareLiveVideo(streamUrl);
                        } catch (Exception e) {
                            Log.e("task error", "error getting stream url");
                        }

                    }
                });

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                Log.e("database error", "database error");
            }
        });
    }

    private void prepareLiveVideo(String channelUrl) {
        // The dialog is shown on the calling thread before the fetch starts, and each branch below
        // dismisses it on the main thread.
        Dialog progressDialog = GeneralFunctionalClass.CustomProgressDialog(context, "connecting to live stream...", false, false);

        executor.execute(() -> {
            try {
                URL url = new URL(channelUrl);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                // Allows 60 seconds to connect and 60 seconds to read; a timeout throws and ends
                // up in the catch below.
                connection.setConnectTimeout(60 * 1000);
                connection.setReadTimeout(60 * 1000);
                connection.connect();

                int responseCode = connection.getResponseCode();
                // A non-200 response dismisses the progress dialog and shows an error.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    InputStream inputStream = connection.getInputStream();
                    BufferedReader streamReader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
                    StringBuilder responseStrBuilder = new StringBuilder();
                    String inputStr;
                    while ((inputStr = streamReader.readLine()) != null) {
                        // Lines are trimmed and joined without separators, which JSON parsing
                        // tolerates.
                        responseStrBuilder.append(inputStr.trim());
                    }

                    // Expects a body shaped {"items":[{"id":{"videoId":"…"}}]}; a missing key
                    // throws JSONException, which the catch below handles.
                    JSONObject jsonObject = new JSONObject(responseStrBuilder.toString());

                    JSONArray jsonArray = jsonObject.getJSONArray("items");

                        // An empty items array means no live video, so the player is hidden and a
                        // notice is shown instead.
                        if (jsonArray.length() > 0) {
                            JSONObject jsonObject1 = jsonArray.getJSONObject(0);
                            JSONObject jsonObject3 = jsonObject1.getJSONObject("id");
                            String videoID = jsonObject3.getString("videoId");

                            handler.post(() -> {
                                if (progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                InitializePlayer(videoID);
                            });

                        } else {
                            handler.post(() -> {
                                if (progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                youTubePlayerView.setVisibility(View.GONE);
                                GeneralFunctionalClass.CustomErrorLayout(context, "No Live Video is in session at the moment. check back later");
                            });

                        }
                } else {
                    handler.post(() -> {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        GeneralFunctionalClass.CustomErrorLayout(context, "An error occurred while trying to connect to live broadcast.");
                    });
                }


            } catch (Exception e) {
                // Any failure, such as a bad URL, a timeout or unexpected JSON, shows the same
                // error as a non-200 reply.
                handler.post(() -> {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    GeneralFunctionalClass.CustomErrorLayout(context, "An error occurred while trying to connect to live broadcast.");
                });

                Log.e("live stream", e.getMessage());
            }

        });
    }

    private void InitializePlayer(String videoID) {
        AbstractYouTubePlayerListener abstractYouTubePlayerListener = new AbstractYouTubePlayerListener() {
            @Override
            public void onReady(@NonNull YouTubePlayer youTubePlayer) {
                super.onReady(youTubePlayer);
                // Playback starts from 0 seconds once the player is ready. The controller then
                // hides the menu, title, YouTube and fullscreen buttons and turns on the
                // live-video UI.
                youTubePlayer.loadVideo(videoID, 0);
                DefaultPlayerUiController defaultPlayerUiController = new DefaultPlayerUiController(youTubePlayerView, youTubePlayer);
                defaultPlayerUiController.showMenuButton(false);
                defaultPlayerUiController.showVideoTitle(false);
                defaultPlayerUiController.showYouTubeButton(false);
                defaultPlayerUiController.showFullscreenButton(false);
                defaultPlayerUiController.enableLiveVideoUi(true);
                youTubePlayerView.setCustomPlayerUi(defaultPlayerUiController.getRootView());
            }

            @Override
            public void onError(@NonNull YouTubePlayer youTubePlayer, @NonNull PlayerConstants.PlayerError error) {
                super.onError(youTubePlayer, error);
                GeneralFunctionalClass.CustomErrorLayout(context, "An error occurred while trying to connect to live broadcast.");
            }

        };

        // controls(0) hides the iframe's own controls, so the DefaultPlayerUiController built in
        // onReady is the only UI. Automatic initialization is turned off so that initialize can be
        // called with these options.
        IFramePlayerOptions iFramePlayerOptions = new IFramePlayerOptions.Builder().controls(0).build();
        youTubePlayerView.setEnableAutomaticInitialization(false);
        youTubePlayerView.initialize(abstractYouTubePlayerListener, iFramePlayerOptions);

    }

    /**
     * This is a persistent listener, so the callback fires on every change to the live settings
     * until destroyExecutorServiceAndHandler removes it.
     */
    public void CheckIfLiveStreamHasStarted(WhenLiveStreamStartsListener callback){

        liveSettingsRef = FirebaseDatabase.getInstance().getReference("Banner/hbrLiveSettings");
        liveSettingsListener = liveSettingsRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                // A missing live value reads as null and is reported as not live; programType may
                // be null and is passed on as it is.
                String programType = dataSnapshot.child("programType").getValue(String.class);
                Boolean isLiveState = dataSnapshot.child("live").getValue(Boolean.class);

                if(Boolean.TRUE.equals(isLiveState)){
                    callback.liveStreamCallback(true, programType);
                }else {
                    callback.liveStreamCallback(false, programType);

                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });


    }

    public void destroyExecutorServiceAndHandler(){
        // shutdown refuses new tasks, and removeCallbacksAndMessages(null) drops every UI post
        // still queued on this handler.
        executor.shutdown();
        handler.removeCallbacksAndMessages(null);
        // The null check covers an instance on which CheckIfLiveStreamHasStarted was never called.
        if (liveSettingsRef != null && liveSettingsListener != null) {
            liveSettingsRef.removeEventListener(liveSettingsListener);
        }
    }

    /**
     * Receives the live flag and the programType string read from the live-settings node.
     */
    public interface WhenLiveStreamStartsListener{
        void liveStreamCallback(boolean isLive, String dayOfProgram);
    }
}
