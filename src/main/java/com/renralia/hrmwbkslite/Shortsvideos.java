/*
 * Shows a vertical pager of short videos read from the Firestore "shorts" collection, newest
 * first, with one ad placeholder inserted into each loaded batch. The constructor starts a
 * 10-document first load, and each page selection calls fetchMoreVideos, which loads 5 more after
 * the lastDocFetched cursor when the last item is reached. isFetching and allItemIsLoaded keep
 * those loads from overlapping or repeating. All list and adapter changes are posted to the
 * main-thread handler, and adPositions and currentModelSize carry ad placement from one batch to
 * the next. A connectivity receiver opens a linked single video and toggles the upload button and
 * network dialogs, and onDestroy releases players, threads, timers and registrations.
 */
package com.renralia.hrmwbkslite;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.renralia.hrmwbkslite.UtilityClass.CustomSnackbar;
import com.renralia.hrmwbkslite.UtilityClass.CustomTextTrimmer;
import com.renralia.hrmwbkslite.UtilityClass.GeneralFunctionalClass;
import com.renralia.hrmwbkslite.UtilityClass.MyGeneralClass;
import com.renralia.hrmwbkslite.UtilityClass.NetworkChangeReceiver;
import com.renralia.hrmwbkslite.UtilityClass.ShortsPlayerExtendedClass;
import com.renralia.hrmwbkslite.UtilityClass.UserRegDB;
import com.renralia.hrmwbkslite.adapter.AllShortsVidAdapter;
import com.renralia.hrmwbkslite.bottomsheets.MainBlogBottomMenusheet;
import com.renralia.hrmwbkslite.interfaces.NetworkAction;
import com.renralia.hrmwbkslite.model.ShortsModel;
import com.renralia.hrmwbkslite.newActivities.ContentManagement;
import com.renralia.hrmwbkslite.newActivities.UploadShortsVideo;
import com.renralia.hrmwbkslite.newActivities.UserProfilePage;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.Timestamp;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Shortsvideos extends AppCompatActivity implements AllShortsVidAdapter.VideoStartCallback {
    LinearLayoutCompat userProfile, createShorts, createPost, savedBlogPosts, swipe_up_info;
    ViewPager2 viewPager2;
    AllShortsVidAdapter adapter;
    ArrayList<ShortsModel> shortVideosModel;
    /**
     * Pool sized to the processor count; it only starts Firestore queries and is shut down in
     * onDestroy.
     */
    ExecutorService executorService = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
    /**
     * Query results are posted through this handler, so the list and adapter are only touched on
     * the main thread.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    ViewPager2.OnPageChangeCallback onPageChangeCallback;
    /**
     * Set before a page query starts and cleared on every outcome, so a second swipe to the end
     * cannot start an overlapping load.
     */
    private boolean isFetching = false;
    /**
     * Becomes true once a page query returns no documents; after that fetchMoreVideos queries
     * nothing more.
     */
    private boolean allItemIsLoaded = false;
    FirebaseFirestore firestore;
    /**
     * Cursor for startAfter; it always holds the last document of the most recent non-empty
     * result.
     */
    DocumentSnapshot lastDocFetched;
    GeneralFunctionalClass.User user;
    GeneralFunctionalClass functionalClass = new GeneralFunctionalClass();
    CircleImageView personPic;
    /**
     * -1 means no video has started yet, so there is no earlier player to release.
     */
    private int currentItemPosition = -1;
    CustomSnackbar customSnackbar;
    private NetworkChangeReceiver networkChangeReceiver;
    /**
     * Holds the index picked for the next ad; an index is removed as soon as an ad is inserted
     * there.
     */
    Set<Integer> adPositions = new HashSet<>();
    /**
     * List size, ads included, after the previous load; new items start at this index.
     */
    private int currentModelSize = 0;
    Dialog customSnackBarDialog;
    /**
     * Separate handlers for dialog and animation timers, so onDestroy can clear each one's pending
     * tasks.
     */
    Handler dialogHandler = new Handler();
    Handler animationHandler = new Handler();
    UserRegDB userRegDB;

    private String shorts_text, shorts_vid, shorts_thumbnail, shorts_desc,
            shorts_name, shorts_id, shorts_email, shorts_date, user_id, year;

    /**
     * Starts the first load as soon as the activity object is created; views and the list are
     * touched only inside handler.post.
     */
    public Shortsvideos() {
        executorService.execute(() -> {
            firestore = FirebaseFirestore.getInstance();
            firestore.collection("shorts").orderBy("timestamp",
                    Query.Direction.DESCENDING).limit(10).get().addOnCompleteListener(task -> {
                        if (task.isSuccessful()){
                            try {
                                List<ShortsModel> models = new ArrayList<>();
                                for (QueryDocumentSnapshot documentSnapshot : task.getResult()){
                                    ShortsModel model = new ShortsModel();
                                    model.setAction_text(documentSnapshot.getString("shorts_text"));
                                    model.setShorts_vid(documentSnapshot.getString("shorts_vid"));
                                    model.setShorts_thumbnail(documentSnapshot.getString("shorts_thumbnail"));
                                    model.setShorts_date(documentSnapshot.getString("shorts_date"));
                                    model.setYear(documentSnapshot.getString("year"));
                                    model.setShorts_id(documentSnapshot.getString("shorts_id"));
                                    model.setShorts_desc(documentSnapshot.getString("shorts_desc"));
                                    model.setShorts_name(documentSnapshot.getString("shorts_name"));
                                    model.setUser_id(documentSnapshot.getString("user_id"));
                                    model.setShorts_email(documentSnapshot.getString("shorts_email"));
                                    // The timestamp field may be a Firestore Timestamp or a Long,
                                    // and both become epoch milliseconds. Any other type leaves
                                    // the model's timestamp unset.
                                    Object obj = documentSnapshot.get("timestamp");

                                    if (obj instanceof Timestamp){
                                        model.setTimestamp(((Timestamp) obj).toDate().getTime());
                                    } else if (obj instanceof Long){
                                        model.setTimestamp((Long) obj);
                                    }

                                    models.add(model);
                                }
                                // An empty result changes nothing: no adapter is set and
                                // lastDocFetched stays null.
                                if (!task.getResult().isEmpty()){
                                    handler.post(() -> {
                                        //clear last model and add new items
                                        if (!shortVideosModel.isEmpty()){
                                            shortVideosModel.clear();
                                        }

                                        shortVideosModel.addAll(models);
                                        //generate new ad position
                                        generateAdPosition();

                                        //loop through model list and place ads in position
                                        for (int i = currentModelSize; i < shortVideosModel.size(); i++){

                                            if (adPositions.contains(i)){
                                                ShortsModel model = new ShortsModel();
                                                model.setAD(true);
                                                model.setShorts_name("Ad");
                                                shortVideosModel.add(i, model);
                                                adPositions.remove(i);

                                                if (adPositions.isEmpty()){
                                                    break;
                                                }
                                            }
                                        }

                                        // A fresh adapter is built for the first page; this
                                        // activity is passed both as the context and as the
                                        // video-start callback.
                                        adapter = new AllShortsVidAdapter(this, shortVideosModel, this);
                                        viewPager2.setAdapter(adapter);
                                        adapter.notifyDataSetChanged();
                                        // Recorded after the ad is inserted, so the next batch's
                                        // range starts past it.
                                        currentModelSize = shortVideosModel.size();
                                        // Taken from the query result rather than the list, so ad
                                        // entries never become the cursor.
                                        lastDocFetched = task.getResult().getDocuments().get(task.getResult().size() - 1);
                                        showScrollAnimationAlert();
                                    });
                                }
                            } catch (Exception e){
                                Log.e("TAG", "error fetching videos");
                            }
                        }
                    });
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which is why these come first.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        supportRequestWindowFeature(AppCompatDelegate.FEATURE_SUPPORT_ACTION_BAR_OVERLAY);
        setContentView(R.layout.activity_shortsvideos);
        initViews();
        userRegDB = new UserRegDB(this);
        customSnackbar = new CustomSnackbar(this);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        // Created here; the loading callbacks fill it in place.
        shortVideosModel = new ArrayList<>();

        user = functionalClass.getUserDetailsOnly(this);
        // The profile picture is loaded only when the stored URL is non-empty; otherwise the
        // layout's default image stays.
        if (user.regProfilePic != null && !user.regProfilePic.isEmpty()){
            Glide.with(personPic).load(user.regProfilePic).into(personPic);
        }
        // Order matters: initViews must run first because these calls use the views it finds, and
        // loadContents registers the receiver that drives loading.
        handleClickEvents();
        loadContents();
        handleOnPageChangeCallback();

        MyGeneralClass.CallOnBackPressed(this, null, true);
    }

    private void generateAdPosition(){
        Random random = new Random();

        while (adPositions.isEmpty()) {
            // Picks an index in [currentModelSize, size]. Example: currentModelSize 11 and size 16
            // give nextInt(6) + 11, so 11 to 16. The while loop adds only when the set is empty,
            // so at most one index is pending.
            int position = random.nextInt((shortVideosModel.size() - currentModelSize) + 1) + currentModelSize;
            adPositions.add(position);
        }
    }

    private void handleIntents(){
        Intent intent = getIntent();
        String action = intent.getAction();
        Uri data = intent.getData();

        // A VIEW intent with a URI uses its last path segment as the document ID; any other launch
        // reads the "video id" extra instead.
        if (Intent.ACTION_VIEW.equals(action) && data != null){
            String videoId = data.getLastPathSegment();

            if (videoId != null && !videoId.isEmpty()){
                // Only starts the Firestore read off the main thread; the player opens from the
                // handler once the document arrives.
                executorService.execute(() -> fetchSingleVideo(videoId));
            }
        } else {
            String videoId = getIntent().getStringExtra("video id");
            if (videoId != null && !videoId.isEmpty()){
                executorService.execute(() -> fetchSingleVideo(videoId));
            }
        }
    }

    private void fetchSingleVideo(String videoId){
        FirebaseFirestore.getInstance().collection("shorts")
                .document(videoId).get().addOnCompleteListener(task -> {
                    // A failed read or a missing document does nothing; the pager stays as it is.
                    if (!task.isSuccessful()){
                        return;
                    }
                    DocumentSnapshot documentSnapshot = task.getResult();

                    if (documentSnapshot.exists()){
                        handler.post(() -> {
                            shorts_vid = documentSnapshot.getString("shorts_vid");
                            shorts_thumbnail = documentSnapshot.getString("shorts_thumbnail");
                            shorts_desc = documentSnapshot.getString("shorts_desc");
                            shorts_name = documentSnapshot.getString("shorts_name");
                            shorts_id = documentSnapshot.getString("shorts_id");
                            shorts_date = documentSnapshot.getString("shorts_date");
                            shorts_text = documentSnapshot.getString("shorts_text");
                            shorts_email = documentSnapshot.getString("shorts_email");
                            year = documentSnapshot.getString("year");
                            user_id = documentSnapshot.getString("user_id");

                            // Only some of the fields read above are passed to the player.
                            new ShortsPlayerExtendedClass(this).openShortsPlayer(shorts_vid,
                                    shorts_desc, shorts_name, shorts_id, shorts_thumbnail,
                                    user_id, shorts_email, 0, true, true);
                        });
                    }
                });
    }

    private void handleOnPageChangeCallback(){
        try {
            onPageChangeCallback = new ViewPager2.OnPageChangeCallback() {
                @Override
                public void onPageSelected(int position) {
                    super.onPageSelected(position);
                    // Every selected page goes to fetchMoreVideos, which decides there whether a
                    // new batch is needed.
                    fetchMoreVideos(position);
                }
            };
            viewPager2.registerOnPageChangeCallback(onPageChangeCallback);
        } catch (Exception e){
            Log.e("page change callback", "failed to execute callback function");
        }
    }


    private void showScrollAnimationAlert(){
        // Scales the swipe hint vertically from 1x to 2x and back, one second each way, repeating
        // until cancelled.
        ObjectAnimator animator = ObjectAnimator.ofFloat(swipe_up_info, "scaleY", 1f, 2f);
        animator.setDuration(1000);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.setRepeatCount(ValueAnimator.INFINITE);

        if (swipe_up_info.getVisibility() == View.GONE){
            swipe_up_info.setVisibility(View.VISIBLE);
        }

        AnimatorSet set = new AnimatorSet();

        set.play(animator);
        set.start();

        // After 5 seconds the hint is hidden and the animation stopped; onDestroy drops this task
        // if it is still pending.
        animationHandler.postDelayed(() -> {
            swipe_up_info.setVisibility(View.GONE);
            animator.cancel();
            set.cancel();
        }, 5000);
    }


    @Override
    public void onVideoStart(int position) {
        // Releases the previous item's player only when a different item starts; a repeated start
        // of the same position keeps it.
        if(currentItemPosition != -1 && currentItemPosition != position){
            adapter.releasePlayerFromPassedAdapterItem(currentItemPosition);
        }
        currentItemPosition = position;
    }

    private void fetchMoreVideos(int position){
        if (!isFetching){
            if (!allItemIsLoaded){
                // Fires only on the last item, ads included, in the adapter, and only when no load
                // is running and more may exist.
                if (position == adapter.getItemCount() - 1){
                    // Set synchronously before the query, so further page changes during the
                    // request return early.
                    isFetching = true;

                    executorService.execute(() -> {
                        firestore = FirebaseFirestore.getInstance();
                        firestore.collection("shorts").orderBy("timestamp",
                                Query.Direction.DESCENDING)
                                .startAfter(lastDocFetched).limit(5).get()
                                .addOnCompleteListener(task -> {
                                    if (task.isSuccessful()){
                                        try {
                                            // An empty page marks the end of the feed and clears
                                            // isFetching. It also shows a limit notice that is
                                            // dismissed after 7 seconds if still showing.
                                            if (task.getResult().isEmpty()){
                                                handler.post(() -> {
                                                    allItemIsLoaded = true;
                                                    isFetching = false;

                                                    customSnackBarDialog = customSnackbar.hbrSnackBar(getString(R.string.limit_reached),
                                                            -1, R.color.zoom_blue, 1);

                                                    dialogHandler.postDelayed(() -> {
                                                        if (customSnackBarDialog != null &&
                                                        customSnackBarDialog.isShowing()){
                                                            customSnackBarDialog.dismiss();
                                                        }
                                                    }, 7000);
                                                    adapter.notifyDataSetChanged();
                                                });
                                            } else {
                                                List<ShortsModel> models = new ArrayList<>();
                                                for (QueryDocumentSnapshot doc: task.getResult()){
                                                    // Here fields are mapped by toObject onto
                                                    // ShortsModel, unlike the field-by-field reads in
                                                    // the constructor.
                                                    ShortsModel model = doc.toObject(ShortsModel.class);
                                                    models.add(model);
                                                }

                                                if (!task.getResult().isEmpty()){
                                                    handler.post(() -> {
                                                        // The cursor is advanced first, so the next request
                                                        // continues after this batch.
                                                        lastDocFetched = task.getResult().getDocuments().get(task.getResult().size() - 1);

                                                        shortVideosModel.addAll(models);
                                                        generateAdPosition();

                                                        // Same placement as the first load but limited to
                                                        // the new range. Example: currentModelSize 11 and
                                                        // five new items give size 16, so the ad index falls
                                                        // between 11 and 16 before the size is recorded
                                                        // again.
                                                        for (int i=currentModelSize; i < shortVideosModel.size(); i++) {

                                                            if (adPositions.contains(i)) {
                                                                ShortsModel model = new ShortsModel();
                                                                model.setAD(true);
                                                                model.setShorts_name("Ad");
                                                                shortVideosModel.add(i, model);
                                                                adPositions.remove(i);

                                                                if (adPositions.isEmpty()) {
                                                                    break;
                                                                }
                                                            }
                                                        }

                                                        currentModelSize = shortVideosModel.size();
                                                        adapter.notifyDataSetChanged();
                                                        // isFetching is cleared here on a non-empty success;
                                                        // a failed task or an exception clears it below.
                                                        isFetching = false;
                                                    });
                                                }
                                            }
                                        } catch (Exception e){
                                            // Both this path and the failed-task path below clear
                                            // isFetching, so a later swipe can retry.
                                            Log.e("TAG", "error fetching more videos");
                                            handler.post(() -> isFetching = false);
                                        }
                                    } else {
                                        handler.post(() -> isFetching = false);
                                    }
                                });
                    });
                }
            }
        }
    }

    private void handleClickEvents(){
        savedBlogPosts.setOnClickListener(v -> {
            MainBlogBottomMenusheet bottomMenusheet = new MainBlogBottomMenusheet("",
                    "blogs");
            bottomMenusheet.show(getSupportFragmentManager(), "main blog bottom sheet");
        });

        createShorts.setOnClickListener(v -> {
            Intent intent = new Intent(this, UploadShortsVideo.class);
            startActivity(intent);
        });

        createPost.setOnClickListener(v -> {
            // Creating a post needs a registered email; without one an indefinite snackbar
            // explains this, and its OK action only dismisses it.
            if (user.regEmail == null || user.regEmail.isEmpty()){
                Snackbar.make(v, "Action failed. User not found, set up your profile to access this feature. Read more in the release note to learn how to setup your profile on the app.", Snackbar.LENGTH_INDEFINITE)
                        .setTextMaxLines(10)
                        .setAction("ok", view -> {

                        }).show();
            } else {
                Intent creatingPost = new Intent(this, ContentManagement.class);
                startActivity(creatingPost);
            }
        });

        personPic.setOnClickListener(v -> {
            if (user.regEmail == null || user.regEmail.isEmpty()){
                Snackbar.make(v, "Unable to open your profile page, setup your profile to access this feature Read more in the release note to learn how to create an account", Snackbar.LENGTH_INDEFINITE)
                        .setTextMaxLines(10)
                        .setAction("ok", view -> {

                        }).show();
            } else {
                CustomTextTrimmer textTrimmer = new CustomTextTrimmer();
                Intent personPageIntent = new Intent(this, UserProfilePage.class);
                // The profile page gets the sanitized email as its page ID and the raw email
                // separately.
                personPageIntent.putExtra("blogger page id", textTrimmer.sanitizeText(user.regEmail));
                personPageIntent.putExtra("blogger email", user.regEmail);
                startActivity(personPageIntent);
            }
        });
    }

    private void loadContents(){
        networkChangeReceiver = new NetworkChangeReceiver(new NetworkAction() {
            @Override
            public void whenOnline() {
                // Each time the network comes back, intent handling runs again and the upload
                // button reappears.
                handleIntents();
                getShortsLists();
                if (createShorts.getVisibility() == View.GONE){
                    createShorts.setVisibility(View.VISIBLE);
                }

                // If the offline dialog is still up, it is replaced with a network-restored dialog
                // that closes after 4 seconds.
                if (customSnackBarDialog != null && customSnackBarDialog.isShowing()){
                    try {
                        customSnackBarDialog.dismiss();
                        customSnackBarDialog = customSnackbar.hbrSnackBar(getString(R.string.network_restored), R.drawable.baseline_signal_wifi_4_bar_24, R.color.UFD_Green, 1);
                        dialogHandler.postDelayed(() -> customSnackBarDialog.dismiss(), 4000);
                    } catch (Exception e){
                        Log.e("TAG", "error receiving broadcast");
                    }
                }
            }

            @Override
            public void whenOffline() {
                try {
                    // Uploading and the swipe hint are hidden offline; the network-off dialog
                    // stays until whenOnline replaces it.
                    createShorts.setVisibility(View.GONE);
                    swipe_up_info.setVisibility(View.GONE);
                    customSnackBarDialog = customSnackbar.hbrSnackBar(getString(R.string.network_off),
                            R.drawable.baseline_signal_wifi_off_24, R.color.zoom_blue, 1);
                } catch (Exception e){
                    Log.e("TAG", "error receiving broadcast");
                }
            }
        });

        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered here and unregistered in onDestroy, so each created activity holds exactly
        // one registration.
        registerReceiver(networkChangeReceiver, filter);
    }

    private void initViews(){
        viewPager2 = findViewById(R.id.shortsVideosViewPager);
        userProfile = findViewById(R.id.person_picture_layoutr);
        createShorts = findViewById(R.id.createShortsBtn);
        createPost = findViewById(R.id.createBlogPostlayout);
        savedBlogPosts = findViewById(R.id.savedBlogShorts);
        personPic = findViewById(R.id.person_picture);
        swipe_up_info = findViewById(R.id.swipe_up_info_view);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The adapter exists only after a first page loaded, so its players and threads are
        // released only in that case.
        if (adapter != null){
            adapter.releasePlayerWhenParentContextIsDestroyed();
            adapter.shutDownExecutorService();
            adapter.ResetVideoVolumePref();
        }

        executorService.shutdown();
        // Clears posted query results and pending dialog and animation timers so none run against
        // the destroyed activity.
        handler.removeCallbacksAndMessages(null);
        dialogHandler.removeCallbacksAndMessages(null);
        animationHandler.removeCallbacksAndMessages(null);
        viewPager2.unregisterOnPageChangeCallback(onPageChangeCallback);
        unregisterReceiver(networkChangeReceiver);
    }
    private void getShortsLists(){
    }
}
