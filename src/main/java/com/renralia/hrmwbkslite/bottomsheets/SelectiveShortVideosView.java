/*
 * Shows recent shorts in a full-screen plain Dialog, laid out as a grid of three horizontal rows.
 * openShortVideosTileView builds the dialog and calls getShortVideos, which loads the 10 newest
 * shorts. On the main looper it then adds a tile with the user's profile image and a trailing
 * "more" arrow tile. When the adapter asks for more, fetchMoreVideos drops the arrow, loads the
 * next 5 shorts after lastShortVideoFetched, appends them and adds a new arrow. Query work is
 * submitted to executorService, and the results reach the list only through handler. Dismissing
 * the dialog shuts the executor down and drops pending callbacks. openShortVideosTileView needs
 * the Context constructor.
 */
package com.renralia.hrmwbkslite.bottomsheets;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renralia.hrmwbkslite.R;
import com.renralia.hrmwbkslite.UtilityClass.CustomSnackbar;
import com.renralia.hrmwbkslite.UtilityClass.GeneralFunctionalClass;
import com.renralia.hrmwbkslite.adapter.ShortsAdapter;
import com.renralia.hrmwbkslite.model.ShortsModel;
import com.google.firebase.Timestamp;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SelectiveShortVideosView {
    /**
     * Paging cursor that holds the last document of the newest page, so fetchMoreVideos starts
     * after it.
     */
    DocumentSnapshot lastShortVideoFetched;
    /**
     * Shared with the adapter; it mixes real shorts with the profile tile and a trailing arrow
     * tile.
     */
    ArrayList<ShortsModel> shortsModelArrayList;
    /**
     * Shut down when the dialog is dismissed, after which the executor accepts no new tasks.
     */
    ExecutorService executorService = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
    /**
     * Posts result handling to the main thread, where the list and adapter are changed.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    GeneralFunctionalClass functionalClass = new GeneralFunctionalClass();
    FirebaseFirestore firestore;
    ShortsAdapter adapter;
    GeneralFunctionalClass.User user;
    Context context;
    CustomSnackbar customSnackbar;
    Dialog customSnackBarDialog;
    /**
     * The no-argument Handler binds to the looper of the thread that builds this object; it closes
     * the limit-reached snackbar after a delay.
     */
    Handler dialogHandler = new Handler();

    public SelectiveShortVideosView(){

    }

    public SelectiveShortVideosView(Context context){
        this.context = context;
    }

    public void openShortVideosTileView(){
        Dialog shortVideosTileView = new Dialog(context);
        shortVideosTileView.requestWindowFeature(Window.FEATURE_NO_TITLE);
        shortVideosTileView.setContentView(R.layout.prime_videos_layout);
        firestore = FirebaseFirestore.getInstance();
        // User details are read once per opening, and their profile picture decides the image on
        // the profile and arrow tiles.
        user = functionalClass.getUserDetailsOnly(context);
        RecyclerView videos_recyclerView = shortVideosTileView.findViewById(R.id.recyclerview);
        customSnackbar = new CustomSnackbar(context);
        shortsModelArrayList = new ArrayList<>();

        // The query runs in the background, so the dialog shows empty and the grid fills in once
        // the first page arrives.
        getShortVideos(videos_recyclerView);

        shortVideosTileView.show();
        // Full-screen size, black background, the dialog animation style and bottom gravity are
        // set on the window after show().
        shortVideosTileView.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        shortVideosTileView.getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        shortVideosTileView.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        shortVideosTileView.getWindow().setGravity(Gravity.BOTTOM);

        // Shuts down the executor and clears both handlers so that no queued result or snackbar
        // timer runs after the dialog has closed.
        shortVideosTileView.setOnDismissListener(dialog -> {
            if (executorService != null) {
                executorService.shutdown();
            }
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
            if (dialogHandler != null) {
                dialogHandler.removeCallbacksAndMessages(null);
            }
        });
    }

    private void getShortVideos(RecyclerView rv) {

        executorService.execute(() -> {
            // The first page holds the 10 newest shorts, newest first.
            Query one = firestore.collection("shorts").orderBy("timestamp",Query.Direction.DESCENDING).limit(10);
            one.get().addOnCompleteListener(documentSnapshotTask -> {
                if (documentSnapshotTask.isSuccessful()) {
                    try {
                        List<ShortsModel> serialize = new ArrayList<>();
                        for (QueryDocumentSnapshot ds : documentSnapshotTask.getResult()) {
                            ShortsModel shortsModel = new ShortsModel();
                            shortsModel.setAction_text(ds.getString("shorts_text"));
                            shortsModel.setShorts_vid(ds.getString("shorts_vid"));
                            shortsModel.setShorts_thumbnail(ds.getString("shorts_thumbnail"));
                            shortsModel.setShorts_date(ds.getString("shorts_date"));
                            shortsModel.setYear(ds.getString("year"));
                            shortsModel.setShorts_id(ds.getString("shorts_id"));
                            shortsModel.setShorts_desc(ds.getString("shorts_desc"));
                            shortsModel.setShorts_name(ds.getString("shorts_name"));
                            shortsModel.setUser_id(ds.getString("user_id"));
                            shortsModel.setShorts_email(ds.getString("shorts_email"));
                            Object timestamp = ds.get("timestamp");
                            if (timestamp instanceof Timestamp) {
                                Timestamp ts = (Timestamp) timestamp;
                                timestamp = ts.toDate().getTime();
                            }
                            if (timestamp instanceof Long) {
                                shortsModel.setTimestamp((Long) timestamp);
                            }
                            serialize.add(shortsModel);
                        }
                        // An empty first page posts nothing, so the grid gets no layout manager or
                        // adapter and stays blank.
                        if (!documentSnapshotTask.getResult().isEmpty()) {
                            handler.post(() -> {
                                // The last document of this page becomes the start point for the
                                // next page.
                                lastShortVideoFetched = documentSnapshotTask.getResult().getDocuments().get(documentSnapshotTask.getResult().size() - 1);
                                shortsModelArrayList.addAll(serialize);
                                String profileImage;
                                // The user's own picture is used when present; otherwise a fixed
                                // storage image URL is used.
                                if (user.regProfilePic != null && !user.regProfilePic.isEmpty()) {
                                    profileImage = user.regProfilePic;

                                } else {
                                    profileImage = "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/shortswhiteimg.png?alt=media&token=YOUR_DOWNLOAD_TOKEN";
                                }
                                // The loop body runs at i = 0, which inserts the user's own
                                // profile tile at position 2, and then at the last index, which
                                // appends the "more" arrow tile and stops. Example: 10 fetched
                                // shorts give 12 items, with the profile tile at index 2 and the
                                // arrow at index 11. A single short gets the profile tile at index 1.
                                for (int i = 0; i < shortsModelArrayList.size(); i++) {
                                    if (i == 0) {
                                        ShortsModel mainProfile = new ShortsModel();
                                        mainProfile.setUserOwnPic(profileImage);
                                        mainProfile.setAction_text("");
                                        shortsModelArrayList.add(Math.min(2, shortsModelArrayList.size()), mainProfile);
                                    } else {
                                        if (i == shortsModelArrayList.size()-1) {
                                            ShortsModel moreShorts = new ShortsModel();
                                            moreShorts.setAction_text("");
                                            moreShorts.setUserOwnPic(profileImage);
                                            moreShorts.setShowArrowToMoreVideos(true);
                                            shortsModelArrayList.add(i + 1, moreShorts);
                                            break;
                                        }
                                    }
                                }
                                // A span count of 3 with horizontal orientation gives three rows
                                // that scroll sideways.
                                rv.setLayoutManager(new GridLayoutManager(context,3,RecyclerView.HORIZONTAL,false));
                                adapter = new ShortsAdapter(context, shortsModelArrayList,false);
                                // The adapter calls back here when the arrow tile is used, and
                                // that triggers the next page.
                                adapter.OnFetchMoreVideo(fetchMore -> {
                                        fetchMoreVideos();
                                });
                                rv.setAdapter(adapter);
                                adapter.notifyDataSetChanged();
                            });
                        }
                    }
                    catch (Exception e){
                        // Any exception while building or showing the page is logged, and the grid
                        // is left as it was.
                        Log.e("selective shorts","failed to fetch more videos in tile view");
                    }
                }
            });
        });
    }

    private void fetchMoreVideos() {
        // Drops the trailing arrow tile before loading, so a fresh one can go after the new page.
        shortsModelArrayList.remove(shortsModelArrayList.size() - 1);
        adapter.notifyItemRemoved(shortsModelArrayList.size() - 1);
        adapter.notifyItemRangeChanged(shortsModelArrayList.size() - 1, shortsModelArrayList.size());
        executorService.execute(() -> {
            firestore = FirebaseFirestore.getInstance();
            // Same descending order as the first page, continuing after the saved cursor, five
            // shorts at a time.
            Query one = firestore.collection("shorts").orderBy("timestamp",Query.Direction.DESCENDING).startAfter(lastShortVideoFetched).limit(5);
            one.get().addOnCompleteListener(documentSnapshotTask -> {
                if (documentSnapshotTask.isSuccessful()){
                    try {
                        // An empty page means no older shorts remain. It shows the limit-reached
                        // snackbar, closes it after 7000 ms if it is still showing, and refreshes
                        // the grid. The arrow stays removed, so no further fetch is offered.
                        if (documentSnapshotTask.getResult().isEmpty()){
                            handler.post(() -> {
                                customSnackBarDialog = customSnackbar.hbrSnackBar(context.getString(R.string.limit_reached), Color.WHITE, R.color.zoom_blue, 1);
                                dialogHandler.postDelayed(()->{
                                    if (customSnackBarDialog != null && customSnackBarDialog.isShowing()){
                                        customSnackBarDialog.dismiss();
                                    }
                                },7000);
                                adapter.notifyDataSetChanged();
                            });
                            return;
                        }
                        List<ShortsModel> serialize = new ArrayList<>();
                        for (QueryDocumentSnapshot ds : documentSnapshotTask.getResult()){
                            ShortsModel shortsModel = new ShortsModel();
                            shortsModel.setAction_text(ds.getString("shorts_text"));
                            shortsModel.setShorts_vid(ds.getString("shorts_vid"));
                            shortsModel.setShorts_thumbnail(ds.getString("shorts_thumbnail"));
                            shortsModel.setShorts_date(ds.getString("shorts_date"));
                            shortsModel.setYear(ds.getString("year"));
                            shortsModel.setShorts_id(ds.getString("shorts_id"));
                            shortsModel.setShorts_desc(ds.getString("shorts_desc"));
                            shortsModel.setShorts_name(ds.getString("shorts_name"));
                            shortsModel.setUser_id(ds.getString("user_id"));
                            shortsModel.setShorts_email(ds.getString("shorts_email"));
                            Object timestamp = ds.get("timestamp");
                            if (timestamp instanceof Timestamp){
                                Timestamp ts = (Timestamp)timestamp;
                                timestamp = ts.toDate().getTime();
                            }
                            if (timestamp instanceof Long){
                                shortsModel.setTimestamp((Long) timestamp);
                            }
                            serialize.add(shortsModel);
                        }
                        if (!documentSnapshotTask.getResult().isEmpty()) {
                            handler.post(() -> {
                                // Moves the paging cursor to the last document of this page.
                                lastShortVideoFetched = documentSnapshotTask.getResult().getDocuments().get(documentSnapshotTask.getResult().size() - 1);
                                shortsModelArrayList.addAll(serialize);
                                // The loop acts only at the last index and appends one arrow after
                                // it. Example: 12 items minus the arrow gives 11, five new shorts
                                // give 16, and the arrow goes in at index 16 for 17 items in all.
                                for (int i = 0; i < shortsModelArrayList.size(); i++) {
                                    String profileImage;
                                    if (!(user.regProfilePic == null || user.regProfilePic.isEmpty())) {
                                        profileImage = user.regProfilePic;
                                    } else {
                                        profileImage = "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/shortswhiteimg.png?alt=media&token=YOUR_DOWNLOAD_TOKEN";
                                    }
                                    if (i == shortsModelArrayList.size()-1) {
                                        ShortsModel moreShorts = new ShortsModel();
                                        moreShorts.setAction_text("");
                                        moreShorts.setUserOwnPic(profileImage);
                                        moreShorts.setShowArrowToMoreVideos(true);
                                        shortsModelArrayList.add(i + 1, moreShorts);
                                        break;
                                    }
                                }
                                // Redraws the whole grid, which covers both the removed arrow and
                                // the appended items.
                                adapter.notifyDataSetChanged();
                            });
                        }
                    }
                    catch (Exception e){
                        Log.e("selective shorts","failed to fetch more videos in tile view");
                    }
                }
            });
        });
    }
}
