/*
 * Shows a vertical ViewPager2 feed of blog posts that carry a video, loaded from the Firestore
 * "Blog Posts" collection five documents at a time, newest first. Each time the network receiver
 * reports the device online, the feed reloads from the first page, shuffled, with a new adapter.
 * Selecting the last page calls fetchMoreVideos, which appends the next page after the cursor
 * lastDocFetched and inserts an advertisement item among the new items. The adapter reports the
 * visible video through videoInfo and videoPosition. These update the description, date and
 * avatar, rebind the reaction controls to that post id, and move the four Realtime Database count
 * listeners to it. The list, currentModelSize, lastDocFetched and the loading flags are changed in
 * handler posts and Firestore callbacks on the main thread.
 */
package com.renralia.hrmwbkslite.newActivities;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.renralia.hrmwbkslite.R;
import com.renralia.hrmwbkslite.UtilityClass.GeneralFunctionalClass;
import com.renralia.hrmwbkslite.UtilityClass.MyGeneralClass;
import com.renralia.hrmwbkslite.UtilityClass.NetworkChangeReceiver;
import com.renralia.hrmwbkslite.UtilityClass.PostsExtendedClass;
import com.renralia.hrmwbkslite.adapterclass2.BlogVideosAdapter;
import com.renralia.hrmwbkslite.bottomsheets.BlogCommentBottomsheet;
import com.renralia.hrmwbkslite.bottomsheets.ShortsDescBottomsheet;
import com.renralia.hrmwbkslite.bottomsheets.ViewPostInteractions;
import com.renralia.hrmwbkslite.interfaces.NetworkAction;
import com.renralia.hrmwbkslite.models2.BlogVideosModel;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.Timestamp;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BlogVideosActivity extends AppCompatActivity implements BlogVideosAdapter.BlogVideoCallback {
    /**
     * Worker pool that starts each page query off the main thread; results come back through
     * handler, and onDestroy shuts the pool down.
     */
    ExecutorService executorService = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
    Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Used only for the delayed hiding of the swipe hint, so onDestroy can cancel that separately
     * from the page-result posts on handler.
     */
    Handler animationHandler = new Handler();
    GeneralFunctionalClass functionalClass = new GeneralFunctionalClass();
    MyGeneralClass myGeneralClass = new MyGeneralClass();
    ArrayList<BlogVideosModel> blogVideosModels;
    TextView commentCount, edifiedCount, shareCount, dateCreated, videoDescription, viewsCount;
    CircleImageView profilePic, backArrow;
    String blogPostId;
    PostsExtendedClass postsExtendedClass;
    GeneralFunctionalClass.User user;
    NetworkChangeReceiver networkChangeReceiver;
    BlogVideosAdapter adapter;
    /**
     * -1 means the adapter has not reported a visible page yet; videoPosition and onPause skip
     * player calls in that state.
     */
    int currentItemPosition = -1;
    LinearLayoutCompat swipe_up_info;
    public ConstraintLayout parentLayout, bottomButtonsLayout;
    ImageView edify_btn, share_btn, edified_red_btn, commentIcon, moreVert;
    /**
     * Last raw document of the latest page and the startAfter cursor for the next one, whether or
     * not that document had a video.
     */
    DocumentSnapshot lastDocFetched;
    ViewPager2.OnPageChangeCallback onPageChangeCallback;
    /**
     * Pending ad slot indexes into blogVideosModels; generateAdPosition adds one index when the
     * set is empty, and the insertion loop removes it once the ad is placed.
     */
    Set<Integer> adPositions = new HashSet<>();
    /**
     * List size, ads included, after the latest page was applied; a new page's items start at this
     * index, so ad slots are drawn from here on.
     */
    private int currentModelSize = 0;
    /**
     * Set once a next-page query returns no documents; nothing in this class resets it, so paging
     * stays off for the rest of the activity.
     */
    private boolean allItemIsLoaded = false;
    String descriptionString;
    ViewPager2 viewPager2;
    /**
     * True while a next-page query is running, so a second one with the same cursor is not started.
     */
    private boolean isLoadingMore = false;
    DatabaseReference analyticsRef;
    /**
     * The exact listener instances are kept so removeAnalyticsListeners can detach them from the
     * same paths.
     */
    ValueEventListener viewsListener, edifiedListener, sharesListener, commentsListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView or AppCompat throws, so these
        // calls come first.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        supportRequestWindowFeature(AppCompatDelegate.FEATURE_SUPPORT_ACTION_BAR_OVERLAY);
        setContentView(R.layout.activity_blog_videos);
        // Views are bound before the setup calls below, which register on viewPager2 and whose
        // network callbacks use share_btn and parentLayout.
        initViews();
        user = functionalClass.getUserDetailsOnly(this);
        postsExtendedClass = new PostsExtendedClass(this);
        // The list must exist before the receiver is registered, because going online calls
        // getBlogVideos, which clears and fills it.
        blogVideosModels = new ArrayList<>();
        handleNetworkChange();
        handleOnPageChangeCallback();
        backArrow.setOnClickListener(view -> finish());
    }

    /**
     * Rebinds every reaction control to the post on screen; videoInfo calls it for each reported
     * video, so the listeners capture that video's description and blogger email, while blogPostId
     * is read from the field when clicked.
     */
    private void handleClickEvents(String description, String bloggerEmail) {
        edify_btn.setOnClickListener(view -> {
            // blogPostId is null between a page change and the next videoInfo call, so the
            // reaction is refused with a toast until the new video reports.
            if (blogPostId != null && !blogPostId.isEmpty()) {
                postsExtendedClass.trackEdifiedState(blogPostId, edify_btn, edified_red_btn, view, description);
            } else {
                Toast.makeText(this, "play video to activate reaction",
                        Toast.LENGTH_LONG).show();
            }

        });

        edified_red_btn.setOnClickListener(view -> {
            postsExtendedClass.removeEdified(blogPostId, edify_btn, edified_red_btn, view);
        });

        commentIcon.setOnClickListener(view -> {
            // A new sheet is built on each tap with the blogPostId current at that moment.
            BlogCommentBottomsheet commentBottomsheet = new BlogCommentBottomsheet(blogPostId, description);
            commentBottomsheet.show(getSupportFragmentManager(), "");
        });

        share_btn.setOnClickListener(view -> {
            if (blogPostId != null && !blogPostId.isEmpty()) {
                postsExtendedClass.shareBlogPost(this, description, blogPostId, bloggerEmail);
            } else {
                Toast.makeText(this, "play video to activate reaction",
                        Toast.LENGTH_LONG).show();
            }

        });

        postsExtendedClass.myLikedPost(blogPostId, edified_red_btn, edify_btn);

        moreVert.setOnClickListener(view -> {
            PopupMenu popupMenu = new PopupMenu(this, view);
            popupMenu.inflate(R.menu.post_interactions_menu);
            // The three items open ViewPostInteractions for the current post: shareStats and
            // viewStats pass their view-type strings, edifiedStats passes an empty string; any
            // other item returns false.
            popupMenu.setOnMenuItemClickListener(menuItem -> {
                if (menuItem.getItemId() == R.id.shareStats) {
                    ViewPostInteractions viewPostInteractions = new ViewPostInteractions(getString(R.string.sharedPostViewType), blogPostId);
                    viewPostInteractions.show(getSupportFragmentManager(), "");
                    return true;
                } else if (menuItem.getItemId() == R.id.viewStats) {
                    ViewPostInteractions viewPostInteractions = new ViewPostInteractions(getString(R.string.viewedPostViewType), blogPostId);
                    viewPostInteractions.show(getSupportFragmentManager(), "");
                    return true;
                } else if (menuItem.getItemId() == R.id.edifiedStats) {
                    ViewPostInteractions viewPostInteractions = new ViewPostInteractions("", blogPostId);
                    viewPostInteractions.show(getSupportFragmentManager(), "");
                    return true;
                }
                return false;
            });
            popupMenu.show();
        });
    }

    /**
     * Registers a connectivity broadcast receiver whose callbacks drive loading and the offline
     * banner; onDestroy unregisters it.
     */
    private void handleNetworkChange() {
        networkChangeReceiver = new NetworkChangeReceiver(new NetworkAction() {
            @Override
            public void whenOnline() {
                // Every switch to online reloads from the first page, replacing the list and the
                // adapter.
                getBlogVideos();

                // A disabled share_btn serves as the "was offline" marker, so the back-online
                // snackbar appears only after whenOffline has run.
                if (!share_btn.isEnabled()) {
                    Snackbar.make(parentLayout, "Back online \uD83D\uDCF6",
                            Snackbar.LENGTH_LONG).show();
                    share_btn.setEnabled(true);
                }
            }

            @Override
            public void whenOffline() {
                // The indefinite snackbar stays until another snackbar, such as the back-online
                // one, replaces it.
                Snackbar.make(parentLayout, "You're offline \uD83C\uDF10\u274C",
                        Snackbar.LENGTH_INDEFINITE).show();
                share_btn.setEnabled(false);
            }
        });

        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkChangeReceiver, intentFilter);
    }

    /**
     * Pulses the swipe-up hint, stretching it from 1x to 2x height over one second and back again
     * without end, then after 10 seconds hides it and cancels both animators.
     */
    private void showScrollAnimationAlert() {
        ObjectAnimator scaleAnim = ObjectAnimator.ofFloat(swipe_up_info, "scaleY", 1.0f, 2.0f);
        final long animationDuration = 1000;

        scaleAnim.setDuration(animationDuration);
        scaleAnim.setRepeatMode(ValueAnimator.REVERSE);
        scaleAnim.setRepeatCount(ValueAnimator.INFINITE);

        AnimatorSet scaleSet = new AnimatorSet();
        scaleSet.play(scaleAnim);
        scaleSet.start();

        animationHandler.postDelayed(() -> {
            swipe_up_info.setVisibility(View.GONE);
            scaleAnim.cancel();
            scaleSet.cancel();

        }, 10000);

    }

    /**
     * Draws one ad slot among the latest page's items: with currentModelSize 5 and size 8 the
     * bound is 4, so nextInt gives 0..3 and the slot is 5..8. The bound is at least 1 because size
     * is never below currentModelSize when this runs. While a slot is still pending the loop body
     * does not run, so no new slot is drawn.
     */
    private void generateAdPosition() {
        Random random = new Random();
        while (adPositions.isEmpty()) {
            int randPosition = random.nextInt(blogVideosModels.size() -
                    currentModelSize + 1) + currentModelSize;
            adPositions.add(randPosition);
        }
    }

    /**
     * Calls fetchMoreVideos on every page selection; fetchMoreVideos decides whether the page is
     * the last one.
     */
    private void handleOnPageChangeCallback() {

        try {
            onPageChangeCallback = new ViewPager2.OnPageChangeCallback() {
                @Override
                public void onPageSelected(int position) {
                    super.onPageSelected(position);

                    fetchMoreVideos(position);
                }
            };

            // Needs viewPager2 from initViews; onDestroy unregisters the same callback object.
            viewPager2.registerOnPageChangeCallback(onPageChangeCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adapter callback for the video on screen; it switches all per-post state to postID:
     * description text, count listeners, date, avatar and reaction controls.
     */
    @Override
    public void videoInfo(String description, String bloggerProfilePicUrl, String postID, String postMessage,
                          String bloggerEmailAddress, long postTimestamp) {
        this.blogPostId = postID; //for posts interactions

        // With a message the text reads "description: message"; a null or empty message shows the
        // description alone.
        if (postMessage == null || postMessage.isEmpty()) {
            this.descriptionString = description;
        } else {
            this.descriptionString = description + ": " + postMessage; //concatenate description and post message
        }
        videoDescription.setText(descriptionString);

        // Posted so it runs after layout, since getLineCount returns 0 before the TextView is laid
        // out; text longer than two lines is cut to two.
        videoDescription.post(() -> {
            if (videoDescription.getLineCount() > 2) {
                videoDescription.setMaxLines(2); //shown within 2 lines
                videoDescription.setOnClickListener(view -> {
                    ShortsDescBottomsheet descriptionView = new ShortsDescBottomsheet(descriptionString, description,
                            bloggerEmailAddress);
                    descriptionView.show(getSupportFragmentManager(), "expanded description view");
                });
            }
        });


        getPostAnalytics(postID);

        // Set at once for any text length, so a tap opens the full description sheet even when the
        // text fits in two lines.
        videoDescription.setOnClickListener(v -> {
            ShortsDescBottomsheet descriptionView = new ShortsDescBottomsheet(descriptionString, description,
                    bloggerEmailAddress);
            descriptionView.show(getSupportFragmentManager(), "expanded description view");
        });

        // postTimestamp is in epoch milliseconds, as the loaders store it in the model.
        dateCreated.setText(functionalClass.formatTimePassedTimestamp(postTimestamp));
        MyGeneralClass.DisplayUserProfilePic(profilePic, bloggerProfilePicUrl);

        handleClickEvents(description, bloggerEmailAddress);

    }

    /**
     * Adapter callback with the visible page; on a real change it releases the previous page's
     * player and clears blogPostId until videoInfo supplies the new one. A repeat of the same
     * position only stores it again.
     */
    @Override
    public void videoPosition(int position) {
        if (currentItemPosition != -1 && currentItemPosition != position) {
            adapter.releasePlayerFromPassedVideo(currentItemPosition);
            blogPostId = null;
        }

        currentItemPosition = position;
    }

    /**
     * Attaches four live listeners under Reactions/<postId>. The previous video's listeners are
     * removed first, so only the current video writes its counts into the TextViews.
     */
    private void getPostAnalytics(String blogPostId) {
        removeAnalyticsListeners();
        DatabaseReference postReactionsDBRef = FirebaseDatabase.getInstance().getReference("Reactions/" + blogPostId);
        // Stored so removeAnalyticsListeners can detach from the four child paths of this node.
        analyticsRef = postReactionsDBRef;
        postReactionsDBRef.child("views").addValueEventListener(viewsListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // If the node does not exist, the TextView keeps whatever it showed before.
                if (snapshot.exists()) {
                    int countedViews = snapshot.getValue(Integer.class);
                    // 0 and 1 both take the singular string: 1 gives "1 " plus view, 5 gives "5 "
                    // plus views.
                    if (countedViews <= 1) {
                        String count = countedViews + " " + getString(R.string.view);
                        viewsCount.setText(count);
                    } else {
                        String count = countedViews + " " + getString(R.string.views);
                        viewsCount.setText(count);
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

        postReactionsDBRef.child("edified").addValueEventListener(edifiedListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    // The edified count uses one string for every value, with no singular and
                    // plural split.
                    int countEdified = snapshot.getValue(Integer.class);
                    String countedEdified = countEdified + " " + getString(R.string.edified);
                    edifiedCount.setText(countedEdified);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

        postReactionsDBRef.child("shares").addValueEventListener(sharesListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    int shareCounted = snapshot.getValue(Integer.class);
                    // Same split as the views count: 0 or 1 takes the Share string, larger counts
                    // the shares string.
                    if (shareCounted <= 1) {
                        String count = shareCounted + " " + getString(R.string.Share);
                        shareCount.setText(count);
                    } else {
                        String count = shareCounted + " " + getString(R.string.shares);
                        shareCount.setText(count);
                    }

                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

        postReactionsDBRef.child("comments").addValueEventListener(commentsListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    int countComment = snapshot.getValue(Integer.class);
                    // 0 or 1 takes the comment string, larger counts the comments string.
                    if (countComment <= 1) {
                        String commentCountText = countComment + " " + getString(R.string.comment);
                        commentCount.setText(commentCountText);
                    } else {
                        String commentCountText = countComment + " " + getString(R.string.comments);
                        commentCount.setText(commentCountText);
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    /**
     * Detaches the four listeners from the paths they were added on; clearing analyticsRef turns a
     * second call, such as the one in onDestroy, into a no-op.
     */
    private void removeAnalyticsListeners() {
        if (analyticsRef == null) return;
        analyticsRef.child("views").removeEventListener(viewsListener);
        analyticsRef.child("edified").removeEventListener(edifiedListener);
        analyticsRef.child("shares").removeEventListener(sharesListener);
        analyticsRef.child("comments").removeEventListener(commentsListener);
        analyticsRef = null;
    }

    /**
     * Loads the first page: the five newest documents by timestamp, keeping those with a non-empty
     * video_url, then on the main thread replaces the whole list, shuffles it and installs a new
     * adapter.
     */
    private void getBlogVideos() {
        executorService.execute(() -> {
            CollectionReference blogPostCollectionRef = FirebaseFirestore.getInstance()
                    .collection("Blog Posts");

            blogPostCollectionRef
                    .orderBy("timestamp", Query.Direction.DESCENDING)
                    .limit(5)
                    .get()
                    .addOnCompleteListener(task -> {
                        List<BlogVideosModel> filteredBlogs = new ArrayList<>();
                        if (task.isSuccessful()) {
                            for (QueryDocumentSnapshot documentSnapshot : task.getResult()) {
                                String videoUrl = documentSnapshot.getString("video_url");
                                // Documents without a video are dropped here but still count for
                                // the cursor set below.
                                if (videoUrl != null && !videoUrl.isEmpty()) {
                                    BlogVideosModel blogVideosModel = new BlogVideosModel();
                                    blogVideosModel.setPostID(documentSnapshot.getId());
                                    blogVideosModel.setBlogger_name(documentSnapshot.getString("blogger_name"));
                                    blogVideosModel.setBlog_message(documentSnapshot.getString("blog_message"));
                                    blogVideosModel.setBlogger_email(documentSnapshot.getString("blogger_email"));
                                    blogVideosModel.setVideo_url(documentSnapshot.getString("video_url"));
                                    blogVideosModel.setVideo_thumb(documentSnapshot.getString("video_thumb"));
                                    Object timeStampObject = documentSnapshot.get("timestamp");

                                    // timestamp may be stored as a Firestore Timestamp or as a
                                    // Long; both become epoch milliseconds, and any other type
                                    // leaves the model's timestamp unset.
                                    if (timeStampObject instanceof Timestamp) {
                                        Timestamp timestamp = (Timestamp) timeStampObject;
                                        long millis = timestamp.toDate().getTime();
                                        blogVideosModel.setTimestamp(millis);
                                    } else if (timeStampObject instanceof Long) {
                                        long longTimestamp = (long) timeStampObject;
                                        blogVideosModel.setTimestamp(longTimestamp);
                                    }

                                    filteredBlogs.add(blogVideosModel);
                                }

                            }

                            // Tests the raw result, not filteredBlogs. A page of only non-video
                            // posts moves the cursor on, and the next page is fetched at once.
                            if (!task.getResult().isEmpty()) {
                                handler.post(() -> {
                                    // Clearing makes a reload after reconnecting start over
                                    // instead of appending a second copy of the first page.
                                    if (!blogVideosModels.isEmpty()) {
                                        blogVideosModels.clear();
                                    }

                                    blogVideosModels.addAll(filteredBlogs);

                                    // Shuffling model for viewing
                                    Collections.shuffle(blogVideosModels);
                                    // A new adapter is built on each reload, with this activity as
                                    // its BlogVideoCallback.
                                    adapter = new BlogVideosAdapter(this, blogVideosModels,
                                            this, viewPager2);

                                    viewPager2.setAdapter(adapter);
                                    viewPager2.setOrientation(ViewPager2.ORIENTATION_VERTICAL);
                                    // Taken after the list is filled, so the next page's ad slot
                                    // is drawn only among items added after the first page.
                                    currentModelSize = blogVideosModels.size();
                                    // The cursor comes from the raw query result in timestamp
                                    // order, not from the shuffled list, so it is the oldest of
                                    // the five documents.
                                    lastDocFetched = task.getResult().getDocuments()
                                            .get(task.getResult().size() - 1); //to ensure reloads start from last document
                                    showScrollAnimationAlert();
                                    adapter.notifyDataSetChanged();
                                    if (filteredBlogs.isEmpty()) fetchMoreVideos(blogVideosModels.size() - 1);
                                });
                            }
                        }
                    });

        });
    }

    /**
     * Next-page loader: the query of getBlogVideos plus startAfter(lastDocFetched). New video
     * items are appended unshuffled, at most one ad is inserted among them, and the cursor moves
     * on; an empty result ends paging.
     */
    private void fetchMoreVideos(int position) {
        if (!allItemIsLoaded) {
            // Only the last item triggers a load; a page without videos asks for the next one
            // with size - 1 itself, -1 on an empty list. Arrivals while a query runs start none.
            if (position == blogVideosModels.size() - 1 && !isLoadingMore) {
                // Set before the query starts and cleared when it fails or its results are
                // applied, so page swipes during the request start nothing.
                isLoadingMore = true;
                executorService.execute(() -> {
                    CollectionReference blogPostCollectionRef = FirebaseFirestore.getInstance()
                            .collection("Blog Posts");

                    blogPostCollectionRef
                            .orderBy("timestamp", Query.Direction.DESCENDING)
                            .startAfter(lastDocFetched)
                            .limit(5)
                            .get()
                            .addOnCompleteListener(task -> {
                                List<BlogVideosModel> filteredBlogs = new ArrayList<>();
                                if (task.isSuccessful()) {
                                    // Nothing after the cursor: isLoadingMore stays set, but
                                    // allItemIsLoaded already stops every later call.
                                    if (task.getResult().isEmpty()) {
                                        handler.post(() -> {
                                            allItemIsLoaded = true;
                                            Snackbar.make(parentLayout, getString(R.string.limit_reached), Snackbar.LENGTH_LONG).show();
                                        });
                                    } else {
                                        for (QueryDocumentSnapshot documentSnapshot : task.getResult()) {
                                            String videoUrl = documentSnapshot.getString("video_url");
                                            if (videoUrl != null && !videoUrl.isEmpty()) {
                                                BlogVideosModel blogVideosModel = new BlogVideosModel();
                                                blogVideosModel.setPostID(documentSnapshot.getId());
                                                blogVideosModel.setBlogger_name(documentSnapshot.getString("blogger_name"));
                                                blogVideosModel.setBlog_message(documentSnapshot.getString("blog_message"));
                                                blogVideosModel.setBlogger_email(documentSnapshot.getString("blogger_email"));
                                                blogVideosModel.setVideo_url(documentSnapshot.getString("video_url"));
                                                blogVideosModel.setVideo_thumb(documentSnapshot.getString("video_thumb"));
                                                Object timeStampObject = documentSnapshot.get("timestamp");

                                                if (timeStampObject instanceof Timestamp) {
                                                    Timestamp timestamp = (Timestamp) timeStampObject;
                                                    long millis = timestamp.toDate().getTime();
                                                    blogVideosModel.setTimestamp(millis);
                                                } else if (timeStampObject instanceof Long) {
                                                    long longTimestamp = (long) timeStampObject;
                                                    blogVideosModel.setTimestamp(longTimestamp);
                                                }

                                                filteredBlogs.add(blogVideosModel);
                                            }

                                        }

                                        if (!task.getResult().isEmpty()) {
                                            handler.post(() -> {
                                                blogVideosModels.addAll(filteredBlogs);
                                                generateAdPosition();
                                                // Walks only this page's items; the ad goes after
                                                // the item at slot i. With currentModelSize 5, three
                                                // new items and slot 6, the ad lands at index 7 and
                                                // the old item 7 moves to 8. The slot is then
                                                // removed and the loop ends, so a page gets at most
                                                // one ad. A slot equal to the old size, 8 here, is
                                                // never reached and stays pending for the next page.
                                                for (int i = currentModelSize; i < blogVideosModels.size(); i++) {
                                                    if (adPositions.contains(i)) {
                                                        BlogVideosModel blogVideosModel = new BlogVideosModel();
                                                        blogVideosModel.setAD(true);
                                                        blogVideosModel.setBlogger_name(getString(R.string.advertisement));
                                                        blogVideosModel.setBlog_message(getString(R.string.dont_want_to_see_ads));

                                                        blogVideosModels.add(i + 1, blogVideosModel);
                                                        adPositions.remove(i);
                                                        if (adPositions.isEmpty()) {
                                                            break;
                                                        }
                                                    }
                                                }

                                                // Includes the inserted ad, so the next page's slot
                                                // range starts after it.
                                                currentModelSize = blogVideosModels.size();
                                                lastDocFetched = task.getResult().getDocuments()
                                                        .get(task.getResult().size() - 1); //to ensure reloads start from last document
                                                // Cleared before the chained call below, which would
                                                // otherwise be blocked.
                                                isLoadingMore = false;
                                                adapter.notifyDataSetChanged();
                                                // A page with no video items chains to the next page
                                                // right away; size - 1 is the last index, so the
                                                // position check passes.
                                                if (filteredBlogs.isEmpty()) fetchMoreVideos(blogVideosModels.size() - 1);
                                            });
                                        }
                                    }
                                } else {
                                    // A failed query frees the flag; the next selection of the
                                    // last item retries from the same cursor.
                                    isLoadingMore = false;
                                }
                            });

                });
            }
        }
    }

    /**
     * The IDs come from activity_blog_videos, so this must run after setContentView.
     */
    private void initViews() {
        commentIcon = findViewById(R.id.commentOnShortsIcon);
        edify_btn = findViewById(R.id.edified);
        edified_red_btn = findViewById(R.id.edified_btn_red);
        share_btn = findViewById(R.id.shareShortVid);
        moreVert = findViewById(R.id.moreVert);
        commentCount = findViewById(R.id.comment_count);
        edifiedCount = findViewById(R.id.edifiedCount);
        shareCount = findViewById(R.id.shareCount);
        viewsCount = findViewById(R.id.views);
        videoDescription = findViewById(R.id.descriptionTextview);
        viewPager2 = findViewById(R.id.viewPager);
        backArrow = findViewById(R.id.arrowBack);
        profilePic = findViewById(R.id.person_picture);
        dateCreated = findViewById(R.id.dateCreated);
        swipe_up_info = findViewById(R.id.swipe_up_info_view);
        parentLayout = findViewById(R.id.parentLayout);
        bottomButtonsLayout = findViewById(R.id.blogVideoLayoutReactButtons);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // currentItemPosition changes only through videoPosition, the adapter's callback, so an
        // adapter exists once it is set.
        if (currentItemPosition != -1) {
            adapter.pauseVideo(currentItemPosition);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            adapter.releasePlayerWhenParentContextIsDestroyed();
        }

        // Tears down what onCreate and loading set up. Dropping pending handler posts keeps late
        // page results from touching the list or views, and dropping the animationHandler posts
        // cancels the delayed hint hide.
        unregisterReceiver(networkChangeReceiver);
        removeAnalyticsListeners();
        executorService.shutdown();
        handler.removeCallbacksAndMessages(null);
        animationHandler.removeCallbacksAndMessages(null);
        viewPager2.unregisterOnPageChangeCallback(onPageChangeCallback);
    }
}
