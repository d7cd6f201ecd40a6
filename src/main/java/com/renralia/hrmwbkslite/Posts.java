/*
 * Shows a feed screen with a horizontal strip of short videos above a vertical list of blog posts,
 * both read from Firestore, with placeholder rows on screen until data arrives. onCreate binds
 * views, adapters and click handlers and fills both lists with placeholders. It then registers a
 * connectivity receiver: the online callback starts both queries, and the offline callback hides
 * the controls that need the network. Queries start on a single-thread executor, and every change
 * to the adapter-backed lists is posted to the main-thread handler. The first blog page replaces
 * the placeholders, shuffles, inserts an ad row, then attaches a scroll listener that loads later
 * pages in the same sort direction.
 */
package com.renralia.hrmwbkslite;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.renralia.hrmwbkslite.UtilityClass.CustomSnackbar;
import com.renralia.hrmwbkslite.UtilityClass.GeneralFunctionalClass;
import com.renralia.hrmwbkslite.UtilityClass.LastSeenDivineBlogs;
import com.renralia.hrmwbkslite.UtilityClass.MyGeneralClass;
import com.renralia.hrmwbkslite.UtilityClass.NetworkChangeReceiver;
import com.renralia.hrmwbkslite.UtilityClass.PostsExtendedClass;
import com.renralia.hrmwbkslite.UtilityClass.UserAccountStatus;
import com.renralia.hrmwbkslite.adapter.BlogPostAdapter;
import com.renralia.hrmwbkslite.adapter.ShortsAdapter;
import com.renralia.hrmwbkslite.bottomsheets.MainBlogBottomMenusheet;
import com.renralia.hrmwbkslite.interfaces.NetworkAction;
import com.renralia.hrmwbkslite.model.BlogPostModel;
import com.renralia.hrmwbkslite.model.ShortsModel;
import com.renralia.hrmwbkslite.newActivities.BlogVideosActivity;
import com.renralia.hrmwbkslite.newActivities.ContentManagement;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.firebase.Timestamp;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Posts extends AppCompatActivity {
    FirebaseFirestore firestore;
    /**
     * Pagination cursor: the last document of the most recently loaded page, passed to startAfter
     * so the next query resumes right after it. It is null until the first page succeeds, which is
     * why the scroll listener is attached only after that.
     */
    DocumentSnapshot lastBlogFetched;
    /**
     * One worker thread, so query starts run one at a time in the order they were submitted; it is
     * shut down in onDestroy, after which no more work can be queued.
     */
    ExecutorService executorService = Executors.newSingleThreadExecutor();
    /**
     * Bound to the main looper; Firestore results are posted through it so list and adapter
     * changes happen on the UI thread. Its queue is cleared in onDestroy.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    RecyclerView blogsRecyclerView, shortsRecycler;
    BlogPostAdapter blogPostAdapter;
    /**
     * Backing list shared by reference with blogPostAdapter: it holds placeholders first, then
     * posts with ad rows mixed in. Every change must be followed by a notify call on the adapter.
     */
    ArrayList<BlogPostModel> blogPostModels;
    /**
     * Prevents overlapping page requests; set when the scroll listener starts one and cleared on
     * failure, on an empty page, or after the page is merged.
     */
    private boolean isFetching = false;
    /**
     * Set once a page query returns no documents; after that the scroll listener never queries
     * again for the life of this activity.
     */
    private boolean isAllItemsLoaded = false;
    CoordinatorLayout coordinatorLayout;
    CircleImageView profile_picture, backArrow, topLeftIcon;
    ShortsAdapter shortsAdapter;
    /**
     * Shared by reference with shortsAdapter; after a successful load it holds a create tile first
     * and a show-more tile near the end, around the fetched shorts.
     */
    ArrayList<ShortsModel> shortsModels;
    LinearLayoutCompat showMoreShorts;
    GeneralFunctionalClass functionalClass = new GeneralFunctionalClass();
    GeneralFunctionalClass.User user;
    LinearLayoutCompat create_blog, savedPosts, profile_layout, videoLibrary;
    /**
     * Pending ad index into blogPostModels. generateAdPosition fills it only when it is empty, and
     * the insertion loops remove an entry once an ad has been placed there.
     */
    Set<Integer> adPositions = new HashSet<>();
    /**
     * Size of blogPostModels after the last merge, which is the index where the next page's posts
     * begin. Ad slots are drawn from this point onward, so earlier rows never get a new ad. It is
     * reset to 0 when the first page replaces the placeholders.
     */
    private int currentModelSize = 0;
    Dialog customSnackBarDialog;
    CustomSnackbar customSnackbar;
    /**
     * Schedules the delayed dismissal of the network-restored snackbar; its callbacks are dropped
     * in onDestroy.
     */
    Handler dialogHandler = new Handler();
    ConstraintLayout blogBottomMenus, blog_header;
    ImageView savedIcon, videoLibraryIcon;
    private NetworkChangeReceiver networkChangeReceiver;

    PostsExtendedClass postsExtendedClass;
    /**
     * Index into docOrder, picked once per activity instance. The first page and every later page
     * share one sort direction, so startAfter stays consistent with the ordering.
     */
    private int rand;
    private String[] docOrder;

    UserAccountStatus userAccountStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before setContentView, so these calls stay above
        // it.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        supportRequestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        setContentView(R.layout.activity_post);
        // Views are bound first: initClasses hands create_blog to UserAccountStatus, and the
        // adapters and listeners below use the other views.
        initViews();
        initClasses();
        // The lists are created before the adapters, so each adapter holds the same list instance
        // that later code mutates.
        blogPostModels = new ArrayList<>();
        shortsModels = new ArrayList<>();

        blogPostAdapter = new BlogPostAdapter(Posts.this, blogPostModels);
        blogsRecyclerView.setLayoutManager(new LinearLayoutManager(Posts.this, RecyclerView.VERTICAL, false));
        blogsRecyclerView.setAdapter(blogPostAdapter);


        shortsAdapter = new ShortsAdapter(Posts.this, shortsModels, true);
        shortsRecycler.setLayoutManager(new LinearLayoutManager(Posts.this, RecyclerView.HORIZONTAL, false));
        shortsRecycler.setAdapter(shortsAdapter);

        docOrder = new String[]{"asc", "desc"};
        // Picks 0 or 1 with equal chance; 0 maps to ascending and 1 to descending timestamp order
        // in both blog queries.
        rand = new Random().nextInt(docOrder.length);

        customSnackbar = new CustomSnackbar(Posts.this);
        handleClickableAndTouchableEvents();
        // Placeholders go in before the receiver is registered, so skeleton rows are visible until
        // the first results replace them.
        optimisticView();
        handlePreferences();
        // Nothing is fetched directly in onCreate; loading starts from the receiver's online
        // callback.
        loadContentsBasedOnNetworkState();
        MyGeneralClass.CallOnBackPressed(this, null, true);
    }

    private void handlePreferences() {
        // Reads the saved theme flag; a missing value counts as day mode, which gives the dark
        // icons and the white bottom bar.
        SharedPreferences sharedPreferences = getSharedPreferences("Theme type selected", Context.MODE_PRIVATE);
        boolean isNightMode = sharedPreferences.getBoolean("night mode", false);
        if (isNightMode) {
            backArrow.setImageResource(R.drawable.baseline_arrow_back_24_white);
            blogBottomMenus.setBackgroundColor(ContextCompat.getColor(this, R.color.white_opacity_thirty));
            savedIcon.setImageResource(R.drawable.outline_bookmark_24_white);
            videoLibraryIcon.setImageResource(R.drawable.outline_video_library_24_white);
        } else {
            backArrow.setImageResource(R.drawable.baseline_arrow_back_24_black);
            blogBottomMenus.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
            savedIcon.setImageResource(R.drawable.baseline_bookmark_border_24);
            videoLibraryIcon.setImageResource(R.drawable.outline_video_library_24);

        }
    }

    private void LoadProfileImage() {
        // With no saved picture, both image views keep whatever the layout gives them.
        if (user.regProfilePic != null && !user.regProfilePic.isEmpty()) {
            Glide.with(profile_picture).load(user.regProfilePic).into(profile_picture);
            Glide.with(topLeftIcon).load(user.regProfilePic).into(topLeftIcon);
        }
    }


    /**
     * Seeds each list with 10 items flagged as placeholders so both adapters can show loading
     * rows. The blog placeholders go away either through the clear when the first page arrives or
     * through the removeIf on failure. The shorts placeholders are cleared only by a successful
     * shorts load.
     */
    private void optimisticView() {
        List<ShortsModel> shortsModelTemp = new ArrayList<>();
        List<BlogPostModel> blogPostModelTemp = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            ShortsModel shortsModel = new ShortsModel();
            shortsModel.setUseOptimisticView(true);
            shortsModelTemp.add(shortsModel);
        }
        shortsModels.addAll(shortsModelTemp);
        shortsAdapter.notifyDataSetChanged();

        for (int i = 0; i < 10; i++) {
            BlogPostModel blogPostModel = new BlogPostModel();
            blogPostModel.setUseOptimisticView(true);

            blogPostModelTemp.add(blogPostModel);
        }
        blogPostModels.addAll(blogPostModelTemp);
        blogPostAdapter.notifyDataSetChanged();

    }

    private void generateAdPosition() {
        //pick one random ad slot among the posts added since the last insertion

        Random random = new Random();
        // The loop body runs only while the set is empty, so a slot left over from an earlier call
        // is kept and no new one is drawn.
        while (adPositions.isEmpty()) {
            int startIndex = currentModelSize;
            int endIndex = blogPostModels.size();

            // The slot ranges from currentModelSize to blogPostModels.size() inclusive: with
            // currentModelSize 0 and 10 posts, nextInt(11) yields 0 to 10.
            int randomPosition = random.nextInt(endIndex - startIndex + 1) + startIndex;
            adPositions.add(randomPosition);

        }
    }

    private void getBlogPosts() {
        // The query is started on the executor with page size 10, using the same direction as
        // pagination through rand. The result listener builds a local list and hands it to the
        // main thread only if the page has documents.
        executorService.execute(() -> firestore.collection("Blog Posts")
                .orderBy("timestamp", docOrder[rand].equals("asc") ? Query.Direction.ASCENDING : Query.Direction.DESCENDING)
                .limit(10)
                .get()
                .addOnCompleteListener(task -> {
                    // Built apart from the adapter's list, so that list is only touched inside the
                    // posted block.
                    List<BlogPostModel> tempModels = new ArrayList<>();
                    if (task.isSuccessful()) {
                        for (QueryDocumentSnapshot document : task.getResult()) {
                            BlogPostModel blogPostModel = new BlogPostModel();
                            blogPostModel.setPostID(document.getId());
                            blogPostModel.setBlogger_name(document.getString("blogger_name"));
                            blogPostModel.setBlog_message(document.getString("blog_message"));
                            blogPostModel.setBlogger_id(document.getString("blogger_id"));
                            blogPostModel.setBlogger_profile_pic(document.getString("blogger_profile_pic"));
                            blogPostModel.setBlog_date(document.getString("blog_date"));
                            blogPostModel.setBlogger_email(document.getString("blogger_email"));
                            blogPostModel.setBloggerpageid(document.getString("bloggerpageid"));
                            blogPostModel.setYear(document.getString("year"));
                            blogPostModel.setVideo_url(document.getString("video_url"));
                            blogPostModel.setVideo_thumb(document.getString("video_thumb"));

                            // Firestore returns an array field as a List of objects; the Gson
                            // round trip turns it into List<String>. Missing, non-list or empty
                            // arrays leave images unset, and a parse error is logged and skipped
                            // for that post only.
                            Object imagesObject = document.get("images");
                            if (imagesObject instanceof List && !((List<?>) imagesObject).isEmpty()) {

                                try {
                                    Gson gson = new GsonBuilder().setLenient().create();
                                    Type listType = new TypeToken<List<String>>() {
                                    }.getType();
                                    List<String> images = gson.fromJson(gson.toJson(imagesObject), listType);
                                    blogPostModel.setImages(images);
                                } catch (JsonSyntaxException e) {
                                    Log.e("TAG", e.getMessage());
                                }

                            }


                            // The timestamp field may be a Firestore Timestamp or a plain Long;
                            // both become epoch milliseconds, and any other type leaves it unset.
                            Object timestampObject = document.get("timestamp");
                            if (timestampObject instanceof Timestamp) {
                                Timestamp firestoreTimestamp = (Timestamp) timestampObject;
                                blogPostModel.setTimestamp(firestoreTimestamp.toDate().getTime());
                            } else if (timestampObject instanceof Long) {
                                blogPostModel.setTimestamp((Long) timestampObject);
                            }


                            tempModels.add(blogPostModel);

                        }
                        // A successful but empty first page posts nothing, so the placeholders
                        // stay and no scroll listener is added.
                        if (!task.getResult().isEmpty()) {
                            handler.post(() -> {
                                // The cursor comes from the raw query order rather than the
                                // shuffled list, so the next page continues from the query's last
                                // document.
                                lastBlogFetched = task.getResult().getDocuments().get(task.getResult().size() - 1);
                                // Clearing removes the placeholders, or a previous load when the
                                // receiver reports online again. Restarting currentModelSize at 0
                                // lets the ad slot fall anywhere in this page.
                                if (!blogPostModels.isEmpty()) {
                                    blogPostModels.clear();
                                    currentModelSize = 0;
                                }
                                blogPostModels.addAll(tempModels);
                                // The shuffle mixes only this page, since the list was just
                                // cleared; later pages are appended unshuffled.
                                Collections.shuffle(blogPostModels);
                                generateAdPosition();
                                //insert ad for the timeline
                                for (int index = currentModelSize; index < blogPostModels.size(); index++) {
                                    // Inserting at index pushes the post there down by one, so the
                                    // ad takes that exact slot. With 10 posts and slot 4, the ad
                                    // becomes row 4 and the list grows to 11. The break ends the
                                    // scan once no slot is pending.
                                    if (adPositions.contains(index)) {
                                        BlogPostModel adModel = new BlogPostModel();
                                        adModel.setAD(true);
                                        adModel.setBlogger_name(getString(R.string.advertisement));
                                        adModel.setBlog_message(getString(R.string.dont_want_to_see_ads));
                                        blogPostModels.add(index, adModel);
                                        // Set has only remove(Object), so the boxed value is
                                        // removed here, not a position.
                                        adPositions.remove(index);
                                        if (adPositions.isEmpty()) {
                                            break;
                                        }
                                    }
                                }
                                // Recorded after the insertion, so the next page's ad range starts
                                // after this ad too.
                                currentModelSize = blogPostModels.size();

                                isFetching = false;
                                blogPostAdapter.notifyDataSetChanged();
                                // The pagination listener is attached here, right after
                                // lastBlogFetched is set, so its startAfter call gets a real
                                // cursor.
                                fetchMoreBlogsOnScroll();
                            });

                        }
                    } else handler.post(() -> {
                        // A failed first page takes the placeholders away and says so; the next
                        // connection asks again.
                        blogPostModels.removeIf(BlogPostModel::isUseOptimisticView);
                        blogPostAdapter.notifyDataSetChanged();
                        Toast.makeText(Posts.this, "Unable to load posts", Toast.LENGTH_LONG).show();
                    });

                }));
    }

    private void getShortVideos() {
        executorService.execute(() -> {
            firestore = FirebaseFirestore.getInstance();
            // Newest five shorts; unlike the blog feed, this order is fixed.
            firestore.collection("shorts").orderBy("timestamp", Query.Direction.DESCENDING).limit(5)
                    .get()
                    .addOnCompleteListener(task -> {
                        // On failure nothing is posted, so the shorts placeholders stay in the
                        // strip.
                        if (task.isSuccessful()) {
                            List<ShortsModel> tempShortsModels = new ArrayList<>();

                            for (QueryDocumentSnapshot document : task.getResult()) {
                                if (!task.getResult().isEmpty()) {
                                    ShortsModel shortsModel = new ShortsModel();
                                    shortsModel.setAction_text(document.getString("shorts_text"));
                                    shortsModel.setShorts_vid(document.getString("shorts_vid"));
                                    shortsModel.setShorts_thumbnail(document.getString("shorts_thumbnail"));
                                    shortsModel.setShorts_date(document.getString("shorts_date"));
                                    shortsModel.setYear(document.getString("year"));
                                    shortsModel.setShorts_id(document.getString("shorts_id"));
                                    shortsModel.setShorts_desc(document.getString("shorts_desc"));
                                    shortsModel.setShorts_name(document.getString("shorts_name"));
                                    shortsModel.setUser_id(document.getString("user_id"));
                                    shortsModel.setShorts_email(document.getString("shorts_email"));
                                    Object timestampObject = document.get("timestamp");
                                    if (timestampObject instanceof Timestamp) {
                                        Timestamp firestoreTimestamp = (Timestamp) timestampObject;
                                        shortsModel.setTimestamp(firestoreTimestamp.toDate().getTime());
                                    } else if (timestampObject instanceof Long) {
                                        shortsModel.setTimestamp((Long) timestampObject);
                                    }


                                    tempShortsModels.add(shortsModel);
                                }
                            }
                            handler.post(() -> {
                                // Clearing drops the placeholders before the fetched shorts go in.
                                if (!shortsModels.isEmpty()) {
                                    shortsModels.clear();
                                }
                                shortsModels.addAll(tempShortsModels);
                                String profile_image;
                                // The user's own picture goes on both the create and show-more
                                // tiles, falling back to a fixed default image when none is saved.
                                if (user.regProfilePic != null && !user.regProfilePic.isEmpty()) {
                                    profile_image = user.regProfilePic;
                                } else {
                                    profile_image = "https://firebasestorage.googleapis.com/v0/b/example-app.appspot.com/o/pics_of_app%2Fdefault_icon.jpg?alt=media&token=YOUR_DOWNLOAD_TOKEN";
                                }
                                // The loop inserts the create tile at 0, then walks forward until
                                // index equals size-1 and inserts the show-more tile there. With 1
                                // short, the create tile goes in, size becomes 2 and index 1 is
                                // last, giving create, show-more, short. With 5 shorts the
                                // show-more tile lands just before the fifth short. With none the
                                // loop doesn't run and the strip ends up empty.
                                for (int index = 0; index < shortsModels.size(); index++) {
                                    if (index == 0) {
                                        ShortsModel createShorts = new ShortsModel();
                                        createShorts.setUserOwnPic(profile_image);
                                        createShorts.setAction_text(getString(R.string.create_video));
                                        shortsModels.add(0, createShorts);
                                    } else if (index == shortsModels.size() - 1) {
                                        ShortsModel showMoreShorts = new ShortsModel();
                                        showMoreShorts.setAction_text(getString(R.string.more_shorts));
                                        showMoreShorts.setUserOwnPic(profile_image);
                                        showMoreShorts.setShowArrowToMoreVideos(true);
                                        shortsModels.add(index, showMoreShorts);
                                        break;
                                    }
                                }

                                shortsAdapter.notifyDataSetChanged();
                            });
                        }

                    });
        });
    }

    private void loadContentsBasedOnNetworkState() {
        // Both callbacks wrap their bodies so that a failure is logged rather than thrown out of
        // the broadcast.
        networkChangeReceiver = new NetworkChangeReceiver(new NetworkAction() {
            @Override
            public void whenOnline() {
                try {
                    // Each online report starts fresh queries. The first-page handler clears the
                    // list, so a reconnect reloads the feed rather than appending to it.
                    getShortVideos();
                    getBlogPosts();
                    LoadProfileImage();
                    // Restores the controls that whenOffline hid; create_blog alone is checked
                    // because all four are hidden and shown together.
                    if (create_blog.getVisibility() == View.GONE) {
                        create_blog.setVisibility(View.VISIBLE);
                        showMoreShorts.setVisibility(View.VISIBLE);
                        profile_layout.setVisibility(View.VISIBLE);
                        videoLibrary.setVisibility(View.VISIBLE);
                    }

                    // Only while the offline snackbar is still showing is it swapped for a
                    // network-restored one, which dialogHandler closes after 4000 ms.
                    if ((customSnackBarDialog != null) && customSnackBarDialog.isShowing()) {
                        customSnackBarDialog.dismiss();
                        customSnackBarDialog = customSnackbar.hbrSnackBar(getString(R.string.network_restored),
                                R.drawable.baseline_signal_wifi_4_bar_24, R.color.UFD_Green,
                                1);
                        dialogHandler.postDelayed(() -> {
                            customSnackBarDialog.dismiss();
                        }, 4000);
                    }

                    // Block status is rechecked on every online report.
                    userAccountStatus.checkUserBlockStatus();


                } catch (Exception e) {
                    Log.e("broadcast exception", "error getting broadcast");
                }
            }

            @Override
            public void whenOffline() {
                try {
                    // The offline snackbar is kept in customSnackBarDialog so whenOnline can find
                    // and replace it.
                    customSnackBarDialog = customSnackbar.hbrSnackBar(getString(R.string.network_off),
                            R.drawable.baseline_signal_wifi_off_24, R.color.zoom_blue, 1);
                    // Controls that lead to network-backed screens are hidden while offline.
                    create_blog.setVisibility(View.GONE);
                    showMoreShorts.setVisibility(View.GONE);
                    profile_layout.setVisibility(View.GONE);
                    videoLibrary.setVisibility(View.GONE);

                } catch (Exception e) {
                    Log.e("broadcast exception", "error getting broadcast");
                }
            }
        });
        // This registration is paired with the unregisterReceiver call in onDestroy.
        registerReceiver(networkChangeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private void handleClickableAndTouchableEvents() {
        create_blog.setOnClickListener(view -> startActivity(new Intent(Posts.this, ContentManagement.class)));
        showMoreShorts.setOnClickListener(view -> startActivity(new Intent(Posts.this, Shortsvideos.class)));
        // Saved posts open in a bottom sheet keyed by the user's email, in "blogs" mode.
        savedPosts.setOnClickListener(click -> new MainBlogBottomMenusheet(user.regEmail, "blogs")
                .show(getSupportFragmentManager(), "blogs bottom menu"));

        profile_layout.setOnClickListener(click -> {
            // A profile needs an account email; without one, the dialog offers the registration
            // screen instead of the sheet.
            if (user.regEmail != null && !user.regEmail.isEmpty()) {
                new MainBlogBottomMenusheet(user.regEmail, "profile")
                        .show(getSupportFragmentManager(), "blogs bottom menu");
            } else {
                new MaterialAlertDialogBuilder(this).
                        setTitle("User not found").setMessage("You can view or edit your profile after creating an account")
                        .setPositiveButton("Create", (dialog, which) -> startActivity(new Intent(this, RegisterPage.class)))
                        .setNegativeButton("Cancel", (dialog, which) -> {
                            dialog.dismiss();
                        })
                        .show();
            }
        });


        backArrow.setOnClickListener(click -> finish());

        videoLibrary.setOnClickListener(click -> {
            startActivity(new Intent(this, BlogVideosActivity.class));
        });


    }

    /**
     * Requests the next page when the final adapter row is fully visible and no request is running
     * and the end has not been reached.
     */
    private void fetchMoreBlogsOnScroll() {
        blogsRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (!isFetching && !isAllItemsLoaded) {
                    // This holds only when the bottom row, ad rows included, is fully on screen;
                    // with 21 rows that means position 20.
                    if (layoutManager.findLastCompletelyVisibleItemPosition() == blogPostAdapter.getItemCount() - 1) {
                        // Set before the asynchronous work starts, so further scroll events don't
                        // launch a duplicate request.
                        isFetching = true;
                        // Same collection, ordering and page size as the first page, resuming
                        // after lastBlogFetched.
                        executorService.execute(() -> firestore.collection("Blog Posts")
                                .orderBy("timestamp", docOrder[rand].equals("asc") ? Query.Direction.ASCENDING : Query.Direction.DESCENDING)
                                .startAfter(lastBlogFetched)
                                .limit(10)
                                .get()
                                .addOnCompleteListener(task -> {
                                    if (task.isSuccessful()) {
                                        if (!(task.isSuccessful())) {
                                            return;
                                        }
                                        // An empty page ends paging for good and shows the
                                        // limit-reached toast on the main thread.
                                        if (task.getResult().isEmpty()) {
                                            isAllItemsLoaded = true;
                                            isFetching = false;
                                            handler.post(() -> {
                                                Toast.makeText(Posts.this, getString(R.string.limit_reached), Toast.LENGTH_SHORT).show();
                                            });
                                            return;
                                        }
                                        List<BlogPostModel> tempModels = new ArrayList<>();
                                        for (QueryDocumentSnapshot document : task.getResult()) {
                                            BlogPostModel blogPostModel = new BlogPostModel();
                                            blogPostModel.setPostID(document.getId());
                                            blogPostModel.setBlogger_name(document.getString("blogger_name"));
                                            blogPostModel.setBlog_message(document.getString("blog_message"));
                                            blogPostModel.setBlogger_id(document.getString("blogger_id"));
                                            blogPostModel.setBlogger_profile_pic(document.getString("blogger_profile_pic"));
                                            blogPostModel.setBlog_date(document.getString("blog_date"));
                                            blogPostModel.setBlogger_email(document.getString("blogger_email"));
                                            blogPostModel.setBloggerpageid(document.getString("bloggerpageid"));
                                            blogPostModel.setYear(document.getString("year"));
                                            blogPostModel.setVideo_url(document.getString("video_url"));
                                            blogPostModel.setVideo_thumb(document.getString("video_thumb"));


                                            // Same image and timestamp conversion as the first
                                            // page, so a change to the post fields needs to be
                                            // made in both places.
                                            Object imagesObject = document.get("images");
                                            if (imagesObject instanceof List && !((List<?>) imagesObject).isEmpty()) {

                                                try {
                                                    Gson gson = new GsonBuilder().setLenient().create();
                                                    Type listType = new TypeToken<List<String>>() {
                                                    }.getType();
                                                    List<String> images = gson.fromJson(gson.toJson(imagesObject), listType);
                                                    blogPostModel.setImages(images);
                                                } catch (JsonSyntaxException e) {
                                                    Log.e("TAG", e.getMessage());
                                                }

                                            }

                                            Object timestampObject = document.get("timestamp");
                                            if (timestampObject instanceof Timestamp) {
                                                Timestamp firestoreTimestamp = (Timestamp) timestampObject;
                                                blogPostModel.setTimestamp(firestoreTimestamp.toDate().getTime());
                                            } else if (timestampObject instanceof Long) {
                                                blogPostModel.setTimestamp((Long) timestampObject);
                                            }


                                            tempModels.add(blogPostModel);


                                        }
                                        if (!task.getResult().isEmpty()) {

                                            handler.post(() -> {
                                                // The cursor advances to this page's last document
                                                // before the merge.
                                                lastBlogFetched = task.getResult().getDocuments().get(task.getResult().size() - 1);
                                                // Appended without clearing or shuffling, so earlier
                                                // rows keep their positions.
                                                blogPostModels.addAll(tempModels);

                                                // The new slot is drawn between currentModelSize and
                                                // the new size, so only this page's rows can receive
                                                // the ad.
                                                generateAdPosition();
                                                //insert ad for the timeline
                                                for (int index = currentModelSize; index < blogPostModels.size(); index++) {
                                                    if (adPositions.contains(index)) {
                                                        BlogPostModel adModel = new BlogPostModel();
                                                        adModel.setAD(true);
                                                        adModel.setBlogger_name(getString(R.string.advertisement));
                                                        adModel.setBlog_message(getString(R.string.dont_want_to_see_ads));
                                                        blogPostModels.add(index, adModel);
                                                        adPositions.remove(index);
                                                        if (adPositions.isEmpty()) {
                                                            break;
                                                        }
                                                    }
                                                }
                                                currentModelSize = blogPostModels.size();
                                                blogPostAdapter.notifyDataSetChanged();
                                                // Cleared only after the merge, so a scroll event
                                                // during the merge can't request the same page
                                                // twice.
                                                isFetching = false;
                                            });


                                        }

                                    } else {
                                        // A failed page only re-arms the listener; the next scroll
                                        // to the bottom retries it.
                                        isFetching = false;
                                    }
                                }));

                    }
                }
            }
        });
    }


    private void initViews() {
        blogsRecyclerView = findViewById(R.id.blogPostCollection);
        shortsRecycler = findViewById(R.id.shortsRecyvlerview);
        profile_picture = findViewById(R.id.person_picture);
        create_blog = findViewById(R.id.createBlogPostlayout);
        showMoreShorts = findViewById(R.id.createShortsBtn);
        savedPosts = findViewById(R.id.savedBlogPostLayout);
        coordinatorLayout = findViewById(R.id.divineBlogPostLayout);
        blogBottomMenus = findViewById(R.id.blog_bottom);
        blog_header = findViewById(R.id.blog_header);
        profile_layout = findViewById(R.id.person_picture_layoutr);
        topLeftIcon = findViewById(R.id.appIconBlog);
        backArrow = findViewById(R.id.arrowBack);
        videoLibrary = findViewById(R.id.videoLibraryLayout);
        videoLibraryIcon = findViewById(R.id.videoLibrary);
        savedIcon = findViewById(R.id.savedBlogPost);

    }

    private void initClasses() {
        // Firestore is obtained here, before any query, because getBlogPosts reads this field.
        firestore = FirebaseFirestore.getInstance();
        // Needs create_blog, so initViews must run first.
        userAccountStatus = new UserAccountStatus(this, create_blog, false);
        // The user is read once; its picture and email feed the header images, the shorts tiles
        // and the bottom sheets.
        user = functionalClass.getUserDetailsOnly(this);
        postsExtendedClass = new PostsExtendedClass(this);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(networkChangeReceiver);
        // shutdown still runs a query that is already queued but refuses new ones.
        executorService.shutdown();
        // The exit time in epoch milliseconds is saved as the last-seen time.
        long timeStampOfExit = new Date().getTime();
        new LastSeenDivineBlogs(this).saveLastSeenTime(timeStampOfExit);
        shortsAdapter.cancelOptimisticAnimation();
        blogPostAdapter.cancelOptimisticAnimation();
        // Drops posted list updates and the pending snackbar dismissal so they don't touch the
        // views of a destroyed activity.
        handler.removeCallbacksAndMessages(null);
        dialogHandler.removeCallbacksAndMessages(null);
        postsExtendedClass.releaseHandlerAndService();
        userAccountStatus.shutDownExecutorServiceFromUserAccountStatus();

    }
}
