/*
 * Runs the app's home screen. It binds the layout, then fills each section from Firebase Realtime
 * Database, Cloud Firestore or the local bookmark database on one background executor, and posts
 * each result to the main thread to fill its RecyclerView. A connectivity receiver switches the
 * header slider between pictures loaded online and bundled drawables. Both slider modes are driven
 * by one timeHandler loop and share currentIndex, and each online callback also reloads the
 * most-read row, the notification badge and the update check. The social feed, newly published row
 * and ranking table sit in ViewStubs that inflate when their button is tapped; each stub's inflate
 * listener is set before inflate() so the fields it binds exist when the matching fetch posts
 * back. onDestroy stops the slider loop and removes the receiver, executor, Firestore listener and
 * database helper.
 */
package com.renralia.hrmwbkslite;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.renralia.hrmwbkslite.UtilityClass.BookmarkListsDB;
import com.renralia.hrmwbkslite.UtilityClass.CustomTextTrimmer;
import com.renralia.hrmwbkslite.UtilityClass.GeneralFunctionalClass;
import com.renralia.hrmwbkslite.UtilityClass.MainMenuDialog;
import com.renralia.hrmwbkslite.UtilityClass.MyGeneralClass;
import com.renralia.hrmwbkslite.UtilityClass.NetworkChangeReceiver;
import com.renralia.hrmwbkslite.UtilityClass.WiderImageView;
import com.renralia.hrmwbkslite.UtilityClass2.HomeNavSideDialog;
import com.renralia.hrmwbkslite.UtilityClass2.LastNotificationCheckTime;
import com.renralia.hrmwbkslite.adapter.BlogPostAdapter;
import com.renralia.hrmwbkslite.adapter.EliteRankingAdapter;
import com.renralia.hrmwbkslite.adapter.MainNavBtnAdapter;
import com.renralia.hrmwbkslite.adapter.MostReadBooksAdapter;
import com.renralia.hrmwbkslite.adapter.NewlyPubAdapter;
import com.renralia.hrmwbkslite.adapter.ShortsAdapter;
import com.renralia.hrmwbkslite.adapterclass2.MyLibraryAdapter;
import com.renralia.hrmwbkslite.interfaces.NetworkAction;
import com.renralia.hrmwbkslite.model.BlogPostModel;
import com.renralia.hrmwbkslite.model.BookStatsModel;
import com.renralia.hrmwbkslite.model.ContestantResult;
import com.renralia.hrmwbkslite.model.MainNavBtnModel;
import com.renralia.hrmwbkslite.model.OnlinePicturesModel;
import com.renralia.hrmwbkslite.model.ShortsModel;
import com.renralia.hrmwbkslite.newActivities.BlogVideosActivity;
import com.renralia.hrmwbkslite.newActivities.HolinessTv;
import com.renralia.hrmwbkslite.newActivities.NotificationActivity;
import com.renralia.hrmwbkslite.securityClass.Helper;
import com.google.android.gms.tasks.Task;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.firebase.Timestamp;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Lists such as bookBookModels are cleared and refilled in place rather than replaced, because
 * mostReadBooksAdapter is built once in onCreate around that same list object; other adapters are
 * rebuilt around their lists after each load.
 */
public class MainActivity extends AppCompatActivity {
    ImageView imageSliderView, menu_bar, sendPrompt;
    /**
     * Request code for the POST_NOTIFICATIONS request; onRequestPermissionsResult reacts only to
     * results that carry this code.
     */
    private static final int PERMISSION_REQUEST_CODE = 200;
    CircleImageView next_image, previous_image,drop_down_menu,homeNavDialogOpener,chatHbrAi;
    MaterialCardView watch_tv,askAiMaterialCardView;
    RecyclerView mostReadRecyclerView,myLibraryRecyclerView,newlyPubRecyclerView,divineBlogsRecyclerView,shortsRecyclerView,rankingRecyclerView;
    BookmarkListsDB bookmarkListsDB;
    /**
     * bookBookModels backs the most-read row, libraryBooksModel the offline library row and
     * newlyPublishedModel the newly published row; all three are created in onCreate before any
     * fetch that fills them is queued.
     */
    ArrayList<BookModel> bookBookModels,libraryBooksModel,newlyPublishedModel;
    ArrayList<BlogPostModel> blogPostModels;
    ArrayList<ShortsModel>shortsModel;
    ArrayList<ContestantResult> contestantResults;
   ArrayList<MainNavBtnModel> mainNavBtnModels;
    MostReadBooksAdapter mostReadBooksAdapter;
    BlogPostAdapter blogPostAdapter;
    ShortsAdapter shortsAdapter;
    EliteRankingAdapter eliteRankingAdapter;
    MyLibraryAdapter myLibraryAdapter;
    MainNavBtnAdapter mainNavBtnAdapter;
    NewlyPubAdapter newlyPubAdapter;
    Button view_more_blog_content,join_quiz_challenge,newlyPub_btn,socialFeedBtn;
    /**
     * A single worker thread, so the fetches, the update check and the notification listener setup
     * run one after another in submission order, never in parallel. It is shut down in onDestroy,
     * after which it accepts no new tasks.
     */
    ExecutorService executorService = Executors.newSingleThreadExecutor();
    /**
     * Both handler and fireStoreHandler post to the main looper; results from background work pass
     * through them before they touch views or the lists that adapters read.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    Handler  fireStoreHandler = new Handler(Looper.getMainLooper());
    FirebaseFirestore firestore;
    /**
     * Created during activity construction on the main thread and used for both slider loops;
     * removeCallbacksAndMessages(null) on it cancels whichever loop is pending.
     */
    final Handler timeHandler = new Handler();
    ImageView chatHbrAiIcon2,video_library,chatRoomIcon,notifyIcon;
    TextView library_textView,newly_pub_textView,social_content_TextView,eliteRankingTextView,engineersInfo;
    ConstraintLayout notifyLayout;
    TextView most_read_books_textView,notification_count;
    CoordinatorLayout coordinatorLayout;
    /**
     * Index into whichever source the slider is showing: the shuffled pictures list when online or
     * GeneralFunctionalClass.images when offline. Because both modes share it, a switch can leave
     * it out of range for the new source, and each mode brings it back into range on its own.
     */
    int currentIndex = 0;
    /**
     * Set to true for 10 seconds after a manual next or previous tap; both slider loops keep
     * rescheduling while it is true but do not advance.
     */
    boolean isUserChangingImage = false;
    private NetworkChangeReceiver networkChangeReceiver;
    android.content.SharedPreferences.Editor editor;
    GeneralFunctionalClass functionalClass = new GeneralFunctionalClass();
    CustomTextTrimmer trimmer = new CustomTextTrimmer();
    SharedPreferences sharedPreferences;
    EditText chatHbrEditText;
    /**
     * Saved user details, read once in onCreate; getShortVideos uses its regProfilePic for the
     * extra tiles.
     */
    GeneralFunctionalClass.User user;
    AppUpdateManager manager;
    Task<AppUpdateInfo> task;
    PopupWindow popupWindow;
    ListenerRegistration notificationListener;
    MainMenuDialog menuDialog;
    /**
     * Refilled on each online load and read both by the slider loop and by the full-screen viewer
     * opened from the slider.
     */
    ArrayList<OnlinePicturesModel>pictures = new ArrayList<>();
    /**
     * Holds the index in blogPostModels where an advertisement card goes; generateAdPosition fills
     * it and the insertion loop in getRecentBlogPost empties it again.
     */
    Set<Integer>adPositions = new HashSet<>();
    /**
     * viewStub holds the social feed and newly_published_viewstub holds the newly published row; a
     * ViewStub inflates only once and leaves its parent when it does.
     */
    ViewStub viewStub,newly_published_viewstub;
    /**
     * Binds the views first because every later step uses them, and creates the lists and the
     * most-read adapter before any fetch that fills them can be queued. The online and offline
     * work starts from the receiver that handleNetworkChanges registers, and AppThemePreference
     * runs last so it can restyle views that are already bound.
     */
    @SuppressLint("VisibleForTests")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both window features are requested before setContentView, which requestWindowFeature
        // requires.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        supportRequestWindowFeature(AppCompatDelegate.FEATURE_SUPPORT_ACTION_BAR_OVERLAY);
        setContentView(R.layout.main);
       //gets the views from the layout
        initViews();
        //instantiate the main menu dialog
        menuDialog = new MainMenuDialog(this);

        GeneralFunctionalClass.rotateSideBySide(chatHbrAiIcon2);
        GeneralFunctionalClass.pulseAnimation(watch_tv,5000);
        //get saved user data
        user = functionalClass.getUserDetailsOnly(this);
        bookmarkListsDB = new BookmarkListsDB(this);
        bookBookModels = new ArrayList<>();
        libraryBooksModel = new ArrayList<>();
        newlyPublishedModel = new ArrayList<>();
        mostReadBooksAdapter = new MostReadBooksAdapter(this,bookBookModels);
        // Prompts only on Android 13 and newer; the user's answer arrives in
        // onRequestPermissionsResult.
        requestNotificationPermission();
        // These two calls only attach click listeners; their stubs inflate and their fetches start
        // when the buttons are tapped.
        inflateShortVideosOnHomeScreen();
        inflateNewlyPublished();
        // The offline library is read from the local database straight away, whatever the
        // connection state.
        getMyLibraryBooks();
        handleEventListeners();
        handleNetworkChanges();
        AppThemePreference();
    }

    /**
     * The button hides itself when tapped. The inflate listener is registered before inflate(),
     * which calls it synchronously, so newly_pub_textView and newlyPubRecyclerView are bound
     * before getNewlyPublished can post a result. The button only becomes visible after the
     * most-read row has loaded.
     */
    private void inflateNewlyPublished() {
        newlyPub_btn.setOnClickListener(v-> {
            newlyPub_btn.setVisibility(View.GONE);
            newly_published_viewstub.setOnInflateListener((viewStub1, view) -> {
                newly_pub_textView = view.findViewById(R.id.newly_pub_textView);
                newlyPubRecyclerView = view.findViewById(R.id.recyclerview);
            });
            newly_published_viewstub.inflate();
            getNewlyPublished();
        });
    }

    /**
     * Uses the same pattern as the newly published row: hide the button, register the inflate
     * listener, inflate, then fetch. The listener creates the feed's list and adapter and seeds
     * them with placeholder items, which getShortVideos clears when real items arrive. The
     * inflated layout holds its own nested ViewStub for the ranking table and a button that opens
     * Posts.
     */
    private void inflateShortVideosOnHomeScreen() {
        socialFeedBtn.setOnClickListener(v-> {
            socialFeedBtn.setVisibility(View.GONE);
            viewStub.setOnInflateListener((viewStub1, m) -> {
                shortsRecyclerView = m.findViewById(R.id.shortsPostRecyclerView);
                Button viewStubButton = m.findViewById(R.id.viewStub_button);
                Button viewStubButton2 = m.findViewById(R.id.eliteRanking);
                ViewStub newViews = m.findViewById(R.id.viewStub);
                social_content_TextView = m.findViewById(R.id.social_content_textView);
                shortsModel = new ArrayList<>();
                shortsAdapter = new ShortsAdapter(this, shortsModel,true);
                // Each nested button hides itself as it acts; the ranking button inflates the
                // nested stub that belongs to this feed layout.
                viewStubButton.setOnClickListener(v2 -> {
                    viewStubButton.setVisibility(View.GONE);
                    startActivity(new Intent(this, Posts.class));
                });
                viewStubButton2.setOnClickListener(v3 -> {
                    viewStubButton2.setVisibility(View.GONE);
                    inflateRankingTable(newViews);
                });
                List<ShortsModel>shortsList = new ArrayList<>();
                // Twenty placeholders, the same number as the limit(20) of the shorts query, each
                // flagged so the adapter draws its placeholder view.
                for (int i=0; i<20;i++){
                    ShortsModel shortsModel1 = new ShortsModel();
                    shortsModel1.setUseOptimisticView(true);
                    shortsList.add(shortsModel1);
                }
                shortsModel.addAll(shortsList);
                shortsAdapter.notifyDataSetChanged();
            });
            viewStub.inflate();
            // Runs right after inflate(), so shortsModel and shortsAdapter already exist by the
            // time the result is posted.
            getShortVideos();
        });
    }

    /**
     * Blog version of the stub pattern. It creates the post list and adapter, seeds 10 placeholder
     * posts (the limit of the blog query), and wires the more button to Posts and the nested stub
     * to the ranking table before getRecentBlogPost starts.
     */
    private void inflateBlogPostsOnHomeScreen(ViewStub viewStub) {
        viewStub.setOnInflateListener((viewStub1, m) -> {
            divineBlogsRecyclerView = m.findViewById(R.id.divineBlogs);
            view_more_blog_content = m.findViewById(R.id.more_btn);
            Button viewStubButton = m.findViewById(R.id.viewStub_button);
            ViewStub newViews = m.findViewById(R.id.viewStub);
            blogPostModels = new ArrayList<>();
            blogPostAdapter = new BlogPostAdapter(this,blogPostModels);
            view_more_blog_content.setOnClickListener(v -> startActivity(new Intent(this,Posts.class)));
            viewStubButton.setOnClickListener(v -> {
                viewStubButton.setVisibility(View.GONE);
                inflateRankingTable(newViews);
            });
            List<BlogPostModel>list = new ArrayList<>();
            for (int i=0;i<10;i++){
                BlogPostModel blogPostModel = new BlogPostModel();
                blogPostModel.setUseOptimisticView(true);
                list.add(blogPostModel);
            }
            blogPostModels.addAll(list);
            blogPostAdapter.notifyDataSetChanged();
        });
        viewStub.inflate();
        getRecentBlogPost();
    }

    /**
     * Inflating calls the listener synchronously, so the ranking views and join_quiz_challenge are
     * bound before getEliteRanking queues its fetch; the fetch result then makes the heading and
     * the quiz button visible.
     */
    private void inflateRankingTable(ViewStub viewStub) {
        viewStub.setOnInflateListener((viewStub1, m) -> {
            rankingRecyclerView = m.findViewById(R.id.eliteRanking);
            eliteRankingTextView = m.findViewById(R.id.eliteRankingTableTextview);
            join_quiz_challenge = m.findViewById(R.id.take_quiz);
            engineersInfo = m.findViewById(R.id.engineersInfo);
            // The footer text joins the engineers_info string and the current year with " | ".
            String combinedMessage = getString(R.string.engineers_info) + " | " + GeneralFunctionalClass.getCurrentYear();
            engineersInfo.setText(combinedMessage);
            join_quiz_challenge.setOnClickListener(v -> {
                startActivity(new Intent(this,QuizFrontPage.class));
            });
            getEliteRanking();
        });
        viewStub.inflate();
    }

    /**
     * Picks one random index into blogPostModels. The loop adds a value and stops as soon as the
     * set is non-empty. The insertion loop removes that index again, so each load starts from an
     * empty set and gets one ad slot. Example: with 10 posts, nextInt(10) might return 3.
     */
    private void generateAdPosition() {
       Random random = new Random();
       while (adPositions.isEmpty()){
           int position = random.nextInt(blogPostModels.size());
           adPositions.add(position);
       }
    }

    /**
     * Attaches every top-level click handler; it runs after initViews, so all the views it touches
     * are already bound.
     */
    private void handleEventListeners() {
        menu_bar.setOnClickListener(v -> menuDialog.menuDialog(this));
        next_image.setOnClickListener(v -> handleNextImage());
        previous_image.setOnClickListener(v -> handlePreviousImage());
        chatRoomIcon.setOnClickListener(v -> startActivity(new Intent(this,ChatRoom.class)));

        // Each tap builds a new HomeNavSideDialog, rotates the opener 45 degrees over 300 ms,
        // swaps it to a close icon and hides the floating AI button before opening the side
        // dialog. The dialog receives both views and a callback; a true showTour value starts the
        // guided tour.
        homeNavDialogOpener.setOnClickListener(v -> {
            HomeNavSideDialog homeNavSideDialog = new HomeNavSideDialog(this, homeNavDialogOpener,chatHbrAi, showTour -> {
               if(showTour){
                   handleTourMessages();
               }
            });
            ObjectAnimator rotation = ObjectAnimator.ofFloat(homeNavDialogOpener,"rotation",0f,45f);
            rotation.setDuration(300);
            rotation.start();
            homeNavDialogOpener.setImageResource(R.drawable.baseline_close_fullscreen_24);
            chatHbrAi.setVisibility(View.GONE);
            homeNavSideDialog.openHomeNavSideDialog();
        });

       chatHbrAi.setOnClickListener(v -> startActivity(new Intent(this,ChatGemini.class)));

        watch_tv.setOnClickListener(this::handleTvClicked);
        sendPrompt.setOnClickListener(v -> {
           handleSendPromptToAiChat();
        });
        notifyLayout.setOnClickListener(v -> {
           // The badge is hidden right away on tap. The visit time is only updated when the list
           // closes, so the count can come back from the snapshot listener before then.
           notification_count.setVisibility(View.GONE);
           // Opening the list is separate from the badge update; the count is recomputed by the
           // snapshot listener in showNotificationCount.
           Intent intent  = new Intent(this, NotificationActivity.class);
           startActivity(intent);
        });
        video_library.setOnClickListener(v -> startActivity(new Intent(this, BlogVideosActivity.class)));
        // Builds a new full-screen navigator dialog on each tap, with a new model list filled by
        // MyGeneralClass.homeNavigationViews. Any exception while building or showing it is
        // logged, and the tap then does nothing else.
        drop_down_menu.setOnClickListener(v -> {
            try {
                //create and inflate a dialog box with custom view that contains main navigator icons
                Dialog dialog = new Dialog(this);
                //request dialog to have no title
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.home_navigators_view);
                RecyclerView recyclerView = dialog.findViewById(R.id.nav_btn_recyclerView);
                  mainNavBtnModels = new ArrayList<>();
                 MyGeneralClass.homeNavigationViews(this,mainNavBtnModels);
                mainNavBtnAdapter = new MainNavBtnAdapter(this,mainNavBtnModels);
                recyclerView.setAdapter(mainNavBtnAdapter);
                dialog.show();
                //fill the screen and apply custom dialog animation style
                dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.MATCH_PARENT);
                // Window size, animation style and top gravity are set on the dialog's window
                // after show().
                dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimationFromTop;
                dialog.getWindow().setGravity(Gravity.TOP);//show dialog on the top of your phone
            }catch (Exception e){
                Log.e("TAG","failed to populate window");
            }
        });

        // Opens the full-screen viewer on the online pictures at the shown index. Offline mode
        // disables the slider, and a disabled view does not fire its click listener, so this only
        // runs after an online load enables it again.
        imageSliderView.setOnClickListener(v -> {
            WiderImageView wider = new WiderImageView();
            wider.ViewImagesFromSlider(this,pictures,currentIndex);
        });
    }

    /**
     * Registers a receiver for CONNECTIVITY_ACTION whose two callbacks switch the screen between
     * online and offline modes; onDestroy unregisters it. Each callback catches and logs its own
     * exceptions, so a failing step only skips the remaining steps of that callback.
     */
    private void handleNetworkChanges() {
        //register a broadcast receiver to get the app update to date with the network status
        networkChangeReceiver = new NetworkChangeReceiver(new NetworkAction() {
            @Override
            public void whenOnline() {
                try {
                    // Each online callback reloads the pictures in place of the earlier ones and
                    // restarts the one slider loop.
                    showSliderImageOnline();
                    // showNotificationCount removes any earlier snapshot listener first, so
                    // repeated online callbacks leave a single listener active.
                    showNotificationCount();
                    checkForUpdate();
                    // The four topic subscriptions are requested again on every online callback,
                    // not just the first.
                    FirebaseMessaging.getInstance().subscribeToTopic("chat_room_topic_v1");
                    FirebaseMessaging.getInstance().subscribeToTopic("divine_blogs_topic_v1");
                    FirebaseMessaging.getInstance().subscribeToTopic("developers_topic_v1");
                    FirebaseMessaging.getInstance().subscribeToTopic("reviews_topic_v1");
                    // Reloads the most-read row; once it has data, that load also makes
                    // newlyPub_btn visible.
                    getMostReadBooksData();
                    // The social-feed button is hidden while offline. Showing it again is also
                    // what marks a restored connection for the Snackbar. Once the feed is open its
                    // ViewStub has no parent any more (it inflates only once), so the button stays gone.
                    if(socialFeedBtn.getVisibility() == View.GONE && viewStub.getParent() != null){
                        socialFeedBtn.setVisibility(View.VISIBLE);
                        Snackbar.make(coordinatorLayout,"Connection restored \uD83D\uDCF6",Snackbar.LENGTH_LONG).show();
                    }
                }catch (Exception e){
                    Log.e("receiver err","error receiving broadcast");
                }
            }

            @Override
            public void whenOffline() {
                try {
                    // Offline, the slider switches to the bundled drawables and the manual
                    // buttons, and the social-feed button is hidden until whenOnline shows it
                    // again.
                    ShowSliderImageOffline();
                    socialFeedBtn.setVisibility(View.GONE);
                    // The empty action handler still gives the Snackbar an ok button, and tapping
                    // a Snackbar action dismisses it.
                    Snackbar.make(coordinatorLayout,"\uD83D\uDCF6❌ Offline Mode. Connect to the internet for more exciting contents.",Snackbar.LENGTH_LONG).setTextMaxLines(10)
                            .setAction("ok", v -> {

                            }).show();
                }catch (Exception e){
                    Log.e("receiver err","error receiving broadcast");
                }

            }
        });
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(networkChangeReceiver,new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Builds the guided tour from five arrays that line up by index, nine entries each: entry i of
     * messages, icons, tintColor and currThemeBtn describes views[i]. Adding or reordering a step
     * means changing all five in the same position.
     */
    private void handleTourMessages(){
        List<View>views = new ArrayList<>();
        views.add(drop_down_menu);
        views.add(watch_tv);
        views.add(homeNavDialogOpener);
        views.add(chatRoomIcon);
        views.add(menu_bar);
        views.add(askAiMaterialCardView);
        views.add(chatHbrAi);
        views.add(video_library);
        views.add(notifyIcon);
        String [] messages = {"Let's start touring on the new features. \n\n"+  "Click on this drop down button to access the books, Audio books, daily devotion, bible Quiz and other previous features",
               "Watch Holiness Tv for more exciting christian and soul transforming contents.\n\nOptions Available:" +"\n" + " \t1.Watch Tv on website,\n" +" \t2.Watch Tv in app(Recommended)",
               "Click on the plus icon to draw in the quick access toolbar which provides you with menu shortcuts for a quicker navigation to different section of the app. the toolbar includes the following: \"saved items\", \"create blogs\" \"short clips\" \"book reviews\", etc. ",
                "Click on the chat room icon to access the chat room. Create discussions, ask questions and connect to others in the chat room",
                "Access the Account settings, Night or Light mode, Feedback, invite link and other app settings by clicking on the menu bar.\n\nWe adjure you to set the app theme to night mode. Starring at white screen for long could affect your sight.",
                "Send quick prompts to start chatting with \"HbrAi\".\n\nMake your search easier with \"HbrAi\". Use with caution.",
                "Click on the floating button to directly open \"HbrAi\" Chat page. Ask questions and receive fascinating and exciting answers.",
                "Click here to view list of edifying blog video contents.", "Click on the notification icon to get the latest happenings on the app. You will receive notification on users posts, chat room messages and other in app messages from the development team. " +
                "Thanks for taking your time to learn new features added to the app. Read more in the release note"};
        int [] icons = {R.drawable.baseline_arrow_drop_down_white,R.drawable.baseline_live_tv_34,
        R.drawable.baseline_add_blog,R.drawable.outline_insert_comment_24,R.drawable.ic_baseline_menu_black,
        R.drawable.baseline_auto_awesome_40_white,R.drawable.baseline_auto_awesome_40_white,R.drawable.outline_video_library_24,R.drawable.outline_notifications_24_black};
        int [] tintColor = {R.color.veryDarkGrey,R.color.veryDarkGrey,R.color.white, R.color.white,R.color.white, R.color.hbrLogoTeal, R.color.hbrLogoTeal,R.color.white, R.color.white};
        int [] currThemeBtn = {0,0,1,0,1,0,0,0,1};
        try {
            // Starts the tour at drop_down_menu with 0; any exception from the tour is logged and
            // the screen carries on without it.
            MyGeneralClass.ShowTourMessage(this,drop_down_menu,0,views,icons,tintColor,currThemeBtn,messages,coordinatorLayout);
        }catch (Exception e){
            Log.e("TAG","unable to load tour messages");
        }
    }

    /**
     * trim() makes whitespace-only input count as empty; that case sets an error on the field and
     * focuses it. Otherwise the trimmed prompt goes to ChatGemini under the extra key "prompt",
     * and the field is cleared before the activity starts.
     */
    private void handleSendPromptToAiChat() {
        String prompt = chatHbrEditText.getText().toString().trim();
        try {
            if(prompt.isEmpty()){
                chatHbrEditText.setError("Please enter your prompt");
                chatHbrEditText.requestFocus();
            }else {
                Intent intent = new Intent(this,ChatGemini.class);
                intent.putExtra("prompt",prompt);
                chatHbrEditText.setText("");
                startActivity(intent);
            }
        }catch (Exception err){
            Log.e("TAG","failed to deliver prompt");
        }
    }

    /**
     * Popup with two options: tvLink opens an external page through ACTION_VIEW, where a failed
     * launch (for example, no app to handle it) is only logged, and watchInApp opens HolinessTv.
     * Returning true marks the item as handled; any other item returns false.
     */
    private void handleTvClicked(View v) {
        PopupMenu popMenu = new PopupMenu(this,v);
        getMenuInflater().inflate(R.menu.tvoptionmenu,popMenu.getMenu());
        popMenu.setOnMenuItemClickListener(item -> {
            int clickedId = item.getItemId();
            if(clickedId == R.id.tvLink){
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://bookreader.example/holinesstv")));
                } catch (Exception e) {
                    Log.e("TAG","failed to launch url");
                }
                return true;
            }else if(clickedId == R.id.watchInApp){
                Intent intent = new Intent(MainActivity.this, HolinessTv.class);
                startActivity(intent);
                return true;
            }
            return false;
        });
        popMenu.show();
    }

    /**
     * Makes two chained single reads: all bookStats entries, keyed by sanitized book name, then
     * the books with the matching publishID. A book is kept only if the sanitized form of its name
     * is a stats key with a non-null value, and its reads, shares and bookmarks are copied from
     * that entry. Books without stats are left out, and a cancelled read leaves the row unchanged.
     */
    private void getNewlyPublished() {
        //books of the first published batch share the publish ID "nphbr1001"
        executorService.execute(()->{
            DatabaseReference ref = FirebaseDatabase.getInstance().getReference("Books english");
            DatabaseReference statRef = FirebaseDatabase.getInstance().getReference("bookStats");
            statRef.orderByChild("reads").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    List<String> statsBookNames = new ArrayList<>();

                    Map<String, BookStatsModel> statsMap = new HashMap<>();
                    // Keys go into a list for the contains check and into a map for the lookup;
                    // the reads ordering of the query does not matter, because the result is
                    // sorted again later.
                    for (DataSnapshot stat : snapshot.getChildren()) {
                        BookStatsModel mStat = stat.getValue(BookStatsModel.class);
                        statsBookNames.add(stat.getKey());
                        statsMap.put(stat.getKey(), mStat);
                    }
                    ref.orderByChild("publishID").equalTo("nphbr1001").addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot c) {
                            List<BookModel> bookModels = new ArrayList<>();

                            for (DataSnapshot datSnapshot : c.getChildren()) {
                                BookModel mBookModel = datSnapshot.getValue(BookModel.class);
                                // Names are passed through purifyTextForRealTimeDB so they compare
                                // against stats keys in the same form those keys are stored in.
                                String bookName = GeneralFunctionalClass.purifyTextForRealTimeDB(mBookModel.getName());

                                if (statsBookNames.contains(bookName)) {

                                    BookStatsModel bookStatsModel = statsMap.get(bookName);
                                    if (bookStatsModel != null) {
                                        mBookModel.setReads(bookStatsModel.getReads());
                                        mBookModel.setShares(bookStatsModel.getShares());
                                        mBookModel.setBookmarks(bookStatsModel.getBookmarks());

                                        bookModels.add(mBookModel);
                                    }
                                }
                            }
                            //update UI changes on the main thread
                            handler.post(() -> {
                                newlyPublishedModel.clear();
                                newlyPublishedModel.addAll(bookModels);
                                // Sorts by reads, highest first: books with 12, 40 and 7 reads are
                                // shown as 40, 12, 7. The adapter and the layout manager are
                                // rebuilt on every call.
                                Collections.sort(newlyPublishedModel, (o1, o2) -> Integer.compare(o2.getReads(), o1.getReads()));
                                newlyPubAdapter = new NewlyPubAdapter(com.renralia.hrmwbkslite.MainActivity.this,newlyPublishedModel);
                                newlyPubRecyclerView.setAdapter(newlyPubAdapter);
                                newlyPubRecyclerView.setLayoutManager(new LinearLayoutManager(com.renralia.hrmwbkslite.MainActivity.this,RecyclerView.HORIZONTAL,false));
                                newlyPubAdapter.notifyDataSetChanged();
                            });
                        }
                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {
                        }
                    });
                }
                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                }
            });
        });
    }

    /**
     * Reads only the 10 stats entries with the most reads (limitToLast on the reads ordering),
     * then scans every book and keeps those whose sanitized name matches one of those keys,
     * copying their counts. It runs on every online callback, and the shared list is cleared
     * before it is refilled, so a reconnect does not duplicate rows.
     */
    private void getMostReadBooksData() {
        executorService.execute(()->{
            DatabaseReference bookRef = FirebaseDatabase.getInstance().getReference("Books english");

            DatabaseReference statRef = FirebaseDatabase.getInstance().getReference("bookStats");


            statRef.orderByChild("reads").limitToLast(10).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    List<String> statsBookNames = new ArrayList<>();

                    Map<String, BookStatsModel> statsMap = new HashMap<>();
                    for (DataSnapshot stat : snapshot.getChildren()) {
                        BookStatsModel mStat = stat.getValue(BookStatsModel.class);

                        statsBookNames.add(stat.getKey());
                        statsMap.put(stat.getKey(), mStat);
                    }

                    // Unlike the newly published read, this one takes the whole Books english node
                    // unfiltered, and matching happens on the client.
                    bookRef.addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot c) {
                            List<BookModel> bookModels = new ArrayList<>();

                            for (DataSnapshot datSnapshot : c.getChildren()) {
                                BookModel mBookModel = datSnapshot.getValue(BookModel.class);
                                String bookName = GeneralFunctionalClass.purifyTextForRealTimeDB(mBookModel.getName());

                                if (statsBookNames.contains(bookName)) {

                                    BookStatsModel bookStatsModel = statsMap.get(bookName);
                                    if (bookStatsModel != null) {
                                        mBookModel.setReads(bookStatsModel.getReads());
                                        mBookModel.setShares(bookStatsModel.getShares());
                                        mBookModel.setBookmarks(bookStatsModel.getBookmarks());

                                        bookModels.add(mBookModel);
                                    }
                                }
                            }

                            //update UI changes on the main thread
                            handler.post(() -> {
                                bookBookModels.clear();
                                bookBookModels.addAll(bookModels);
                                // bookModels follows the order of the Books node, not the stats
                                // order, so the list is sorted here: books with 3, 90 and 41 reads
                                // are shown as 90, 41, 3.
                                Collections.sort(bookBookModels, (o1, o2) -> Integer.compare(o2.getReads(), o1.getReads()));
                                // The adapter was created in onCreate around bookBookModels, so
                                // the refill above is what it displays.
                                mostReadRecyclerView.setAdapter(mostReadBooksAdapter);
                                mostReadRecyclerView.setLayoutManager(new LinearLayoutManager(com.renralia.hrmwbkslite.MainActivity.this,RecyclerView.HORIZONTAL,false));
                                mostReadBooksAdapter.notifyDataSetChanged();
                                most_read_books_textView.setVisibility(View.VISIBLE);
                                // The newly published button only appears after this row has
                                // loaded.
                                newlyPub_btn.setVisibility(View.VISIBLE);
                            });
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {
                        }
                    });
                }
                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                }
            });
        });
    }

    /**
     * Reads the locally saved books on the executor. Columns 0, 1, 4, 5 and 6 fill name, cover,
     * summary, author info and author picture, and columns 2 and 3 are not read. With no rows, the
     * library row is hidden and its heading keeps its layout visibility.
     */
    private void getMyLibraryBooks() {
        executorService.execute(()->{
            Cursor c = bookmarkListsDB.getOfflineBooks();
            try {
                if(c.getCount() > 0){
                    List<BookModel> list = new ArrayList<>();
                    while (c.moveToNext()){
                        BookModel bookModel = new BookModel();
                        bookModel.setName(c.getString(0));
                        bookModel.setBookcover(c.getString(1));
                        bookModel.setSummary(c.getString(4));
                        bookModel.setAuthorinfo(c.getString(5));
                        bookModel.setAuthorpic(c.getString(6));
                        list.add(bookModel);
                    }
                    // The list is built off the main thread and handed over whole; the adapter and
                    // layout manager are created here on the main thread.
                    new Handler(Looper.getMainLooper()).post(()->{
                        if(list.isEmpty()){
                            return;
                        }
                        if(!libraryBooksModel.isEmpty()){
                            libraryBooksModel.clear();
                        }
                        libraryBooksModel.addAll(list);
                        myLibraryAdapter = new MyLibraryAdapter(this,libraryBooksModel);
                        myLibraryRecyclerView.setLayoutManager(new LinearLayoutManager(this,RecyclerView.HORIZONTAL,false));
                        myLibraryRecyclerView.setAdapter(myLibraryAdapter);
                        myLibraryAdapter.notifyDataSetChanged();
                        library_textView.setVisibility(View.VISIBLE);
                    });
                }else {
                    new Handler(Looper.getMainLooper()).post(()->  myLibraryRecyclerView.setVisibility(View.GONE));
                }
            }catch (Exception err){
                Log.e("TAG","error getting library books");
            }
            // Sits after the try block, so the cursor is also closed after an exception has been
            // caught and logged.
            c.close();
        });
    }

    /**
     * randomNo is 0 or 1, so each load fetches either the 10 oldest posts (ascending) or the 10
     * newest (descending), with equal odds. If the task fails, the 10 placeholder posts stay on
     * screen.
     */
    private void getRecentBlogPost() {
        String [] sortOrder = {"asc","desc"};
        int randomNo = new Random().nextInt(2);
        executorService.execute(()->{
            firestore = FirebaseFirestore.getInstance();
            firestore.collection("Blog Posts").orderBy("timestamp", sortOrder[randomNo].equals("asc") ? Query.Direction.ASCENDING : Query.Direction.DESCENDING)
                    .limit(10).get()
                    .addOnCompleteListener(tasks->{
                        if(tasks.isSuccessful()){
                            List<BlogPostModel> blogPostList = new ArrayList<>();
                            for (QueryDocumentSnapshot q : tasks.getResult()){
                                BlogPostModel mBlogPostModel = new BlogPostModel();
                                mBlogPostModel.setPostID(q.getId());
                                mBlogPostModel.setBlogger_name(q.getString("blogger_name"));
                                mBlogPostModel.setBlog_message(q.getString("blog_message"));
                                mBlogPostModel.setBlogger_id(q.getString("blogger_id"));
                                mBlogPostModel.setBlogger_profile_pic(q.getString("blogger_profile_pic"));
                                mBlogPostModel.setBlog_date(q.getString("blog_date"));
                                mBlogPostModel.setBlogger_email(q.getString("blogger_email"));
                                mBlogPostModel.setBloggerpageid(q.getString("bloggerpageid"));
                                mBlogPostModel.setYear(q.getString("year"));
                                mBlogPostModel.setVideo_url(q.getString("video_url"));
                                mBlogPostModel.setVideo_thumb(q.getString("video_thumb"));
                                // Firestore returns the images array as an untyped List; writing
                                // it out with Gson and reading it back through the TypeToken gives
                                // a List<String>. A missing, non-list or empty value leaves images
                                // unset, and a parse error is only logged.
                                Object imagesObjects = q.get("images");
                                if(imagesObjects instanceof List<?> && !((List<?>) imagesObjects).isEmpty()){
                                    try {
                                        Gson gson = new GsonBuilder().setLenient().create();
                                        // Safe type capture with TypeToken
                                        Type mType = new TypeToken<List<String>>() {}.getType();

                                        // Serialize to JSON and deserialize with expected type
                                        String json = gson.toJson(imagesObjects);
                                        List<String> parsedList = gson.fromJson(json, mType);

                                        mBlogPostModel.setImages(parsedList);
                                    } catch (JsonSyntaxException e) {
                                        Log.e("TAG",e.getMessage());
                                    }
                                }
                                // timestamp can be stored as a Firestore Timestamp or as epoch
                                // milliseconds in a Long; both are turned into milliseconds, and
                                // any other type leaves the model's timestamp unset.
                                Object dateObject = q.get("timestamp");
                                if(dateObject instanceof Timestamp){
                                    Timestamp timestamp = (Timestamp) dateObject;
                                    mBlogPostModel.setTimestamp(timestamp.toDate().getTime());
                                }else if(dateObject instanceof Long){
                                    Long postDate = (Long) dateObject;
                                    mBlogPostModel.setTimestamp(postDate);
                                }
                                blogPostList.add(mBlogPostModel);
                            }
                            new Handler(Looper.getMainLooper()).post(()->{
                                blogPostModels.clear();
                                blogPostModels.addAll(blogPostList);
                                // The fetched posts are shuffled, then one ad card goes in at the
                                // index from generateAdPosition. Example: with 10 posts and index
                                // 3, the ad becomes item 3, the post that was there moves to 4,
                                // and the list holds 11. Removing the index and then breaking
                                // stops the loop before it reaches the shifted post.
                                Collections.shuffle(blogPostModels);
                                generateAdPosition();
                                for(int i=0;i<blogPostModels.size();i++){
                                    if(adPositions.contains(i)){
                                        BlogPostModel adModel = new BlogPostModel();
                                        adModel.setAD(true);
                                        adModel.setBlogger_name("Advertisement");
                                        adModel.setBlog_message("Don't want to see ads, click on the three-dotted icon for more personalized options");
                                        blogPostModels.add(i,adModel);
                                        adPositions.remove(i);
                                        if(adPositions.isEmpty()){
                                            break;
                                        }
                                    }
                                }
                                // The adapter was created in the stub's inflate listener around
                                // blogPostModels, so it displays the list as it was just rebuilt.
                                divineBlogsRecyclerView.setAdapter(blogPostAdapter);
                                divineBlogsRecyclerView.setLayoutManager(new LinearLayoutManager(this,RecyclerView.VERTICAL,false));
                                blogPostAdapter.notifyDataSetChanged();
                                view_more_blog_content.setVisibility(View.VISIBLE);
                            });
                        }
                    });
        });
    }

    /**
     * Fetches the 20 newest shorts and builds models from their fields, turning timestamps into
     * milliseconds as for blog posts. On the main thread, the placeholders are replaced with these
     * models in random order.
     */
    private void getShortVideos() {
        executorService.execute(()->{
            firestore = FirebaseFirestore.getInstance();
            firestore.collection("shorts")
                    .orderBy("timestamp", Query.Direction.DESCENDING)
                    .limit(20).get()
                    .addOnCompleteListener(tasks->{
                        if(tasks.isSuccessful()){
                            List<ShortsModel> blogPostList = new ArrayList<>();
                            for (QueryDocumentSnapshot q : tasks.getResult()){
                                if(!tasks.getResult().isEmpty()){
                                    ShortsModel mShortsModel = new ShortsModel();
                                    mShortsModel.setAction_text(q.getString("shorts_text"));
                                    mShortsModel.setShorts_vid(q.getString("shorts_vid"));
                                    mShortsModel.setShorts_thumbnail(q.getString("shorts_thumbnail"));
                                    mShortsModel.setShorts_date(q.getString("shorts_date"));
                                    mShortsModel.setYear(q.getString("year"));
                                    mShortsModel.setShorts_id(q.getString("shorts_id"));
                                    mShortsModel.setShorts_desc(q.getString("shorts_desc"));
                                    mShortsModel.setShorts_name(q.getString("shorts_name"));
                                    mShortsModel.setUser_id(q.getString("user_id"));
                                    mShortsModel.setShorts_email(q.getString("shorts_email"));
                                    Object dateObject = q.get("timestamp");
                                    if(dateObject instanceof Timestamp){
                                        Timestamp timestamp = (Timestamp) dateObject;
                                        mShortsModel.setTimestamp(timestamp.toDate().getTime());
                                    }else if(dateObject instanceof Long){
                                        Long postDate = (Long) dateObject;
                                        mShortsModel.setTimestamp(postDate);
                                    }
                                    blogPostList.add(mShortsModel);
                                }
                            }
                            handler.post(()->{
                                // Clearing drops the 20 placeholders seeded when the stub
                                // inflated.
                                shortsModel.clear();
                                shortsModel.addAll(blogPostList);
                                Collections.shuffle(shortsModel);
                                //display additional buttons on the first and last index
                                String devImg = "https://firebasestorage.googleapis.com/v0/b/example-app.appspot.com/o/pics_of_app%2Fdefault_icon.jpg?alt=media&token=YOUR_STORAGE_TOKEN";
                                // The user's registration picture goes on both extra tiles; a null
                                // or empty value falls back to devImg.
                                String regImg = (user.regProfilePic!=null && !user.regProfilePic.isEmpty())?user.regProfilePic:devImg;
                                // At index 0 the loop inserts a create-video tile, which shifts
                                // every short up by one. When i reaches the last index of the
                                // grown list, it inserts a more-shorts tile with the arrow flag
                                // and breaks. With no shorts the body never runs, so neither tile
                                // is added.
                                for(int i=0;i<shortsModel.size();i++){
                                    if(i==0){
                                        //add additional views to the first index
                                        ShortsModel shortsModel1 = new ShortsModel();
                                        shortsModel1.setUserOwnPic(regImg);
                                        shortsModel1.setAction_text(getString(R.string.create_video));
                                        shortsModel.add(0,shortsModel1);
                                    }else if(i==shortsModel.size()-1){
                                        //add additional views to the last index
                                        ShortsModel mShortsModel = new ShortsModel();
                                        mShortsModel.setAction_text(getString(R.string.more_shorts));
                                        mShortsModel.setUserOwnPic(regImg);
                                        mShortsModel.setShowArrowToMoreVideos(true);
                                        shortsModel.add(i,mShortsModel);
                                        break;
                                    }
                                }
                                shortsRecyclerView.setAdapter(shortsAdapter);
                                // Two rows that scroll horizontally.
                                shortsRecyclerView.setLayoutManager(new GridLayoutManager(this,2,GridLayoutManager.HORIZONTAL,false));
                                shortsAdapter.notifyDataSetChanged();
                                social_content_TextView.setVisibility(View.VISIBLE);
                            });
                        }
                    });
        });
    }

    /**
     * Child keys become map keys, so each contestant appears once. The values are then sorted by
     * points: contestants with 50, 120 and 80 points are shown as 120, 80, 50. A cancelled read is
     * ignored.
     */
    private void getEliteRanking() {
        executorService.execute(()->{
            DatabaseReference rankingRef = FirebaseDatabase.getInstance().getReference("topContestants");
            // orderByChild("points").limitToLast(5) takes the 5 top scorers. The ranking is sorted
            // by points afterwards, highest first.
            rankingRef.orderByChild("points").limitToLast(5).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    Map<String,ContestantResult> map = new HashMap<>();
                    for (DataSnapshot s: snapshot.getChildren()){
                        ContestantResult mContestantResult = s.getValue(ContestantResult.class);
                        map.put(s.getKey(),mContestantResult);
                    }
                    new Handler(Looper.getMainLooper()).post(()->{
                        contestantResults = new ArrayList<>(map.values());
                        Collections.sort(contestantResults,(r1,r2)->Integer.compare(r2.getPoints(),r1.getPoints()));
                        eliteRankingAdapter = new EliteRankingAdapter(com.renralia.hrmwbkslite.MainActivity.this,contestantResults);
                        rankingRecyclerView.setAdapter(eliteRankingAdapter);
                        rankingRecyclerView.setLayoutManager(new LinearLayoutManager(com.renralia.hrmwbkslite.MainActivity.this,RecyclerView.VERTICAL,false));
                        eliteRankingTextView.setVisibility(View.VISIBLE);
                        join_quiz_challenge.setVisibility(View.VISIBLE);
                    });
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {

                }
            });
        });
    }

    /**
     * Asks Play's AppUpdateManager for update info on every online callback. Only UPDATE_AVAILABLE
     * shows the dialog, which is posted to the main thread. The dialog cannot be closed with back
     * or an outside tap, and its only button opens the store listing. A failed info task has no
     * listener, so nothing happens.
     */
    private void checkForUpdate() {
       executorService.execute(()->{
           manager = AppUpdateManagerFactory.create(this);
           task = manager.getAppUpdateInfo();
           task.addOnSuccessListener(info->{
               if(info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE){
                   new Handler(Looper.getMainLooper()).post(()->{
                       MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
                       builder.setTitle("Update Available");
                       builder.setCancelable(false);
                       builder.setMessage("Update your app on play store to get access to the latest and improved features. \nClick on UPDATE.");
                       // Tapping an alert dialog button also dismisses the dialog as the store
                       // listing opens.
                       builder.setPositiveButton("UPDATE", (dialog, which) -> {
                           Intent goToPlayStore = new Intent(Intent.ACTION_VIEW);
                           goToPlayStore.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.renralia.hrmwbkslite"));
                           startActivity(goToPlayStore);
                       });
                       builder.show();
                   });
               }
           });
       });
    }

    /**
     * POST_NOTIFICATIONS is a runtime permission only from Android 13 (TIRAMISU) onward, so older
     * versions skip the request; if it is already granted, there is no prompt.
     */
    private void requestNotificationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != android.content.pm.PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.POST_NOTIFICATIONS},
                        PERMISSION_REQUEST_CODE);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST_CODE) {
           if (grantResults.length > 0 && grantResults[0] == android.content.pm.PackageManager.PERMISSION_GRANTED) {
               // Permission granted
               Snackbar.make(coordinatorLayout, "You will receive notifications on users chats in the chat room, from the divine blogs section and new contents added to the app.", Snackbar.LENGTH_LONG)
                       .setTextMaxLines(10)
                       .setBackgroundTint(Color.parseColor("#075E54"))
                       .setTextColor(Color.WHITE)
                       .setActionTextColor(Color.WHITE)
                       .setAction("ok", v-> Toast.makeText(this, "permission granted", Toast.LENGTH_SHORT).show()).show();
           }else {
               // Permission denied
               new MaterialAlertDialogBuilder(this)
                       .setMessage("You won't receive notifications from the chat room, divine blog section and other contents from the app You can go to your app settings on your device and enable notifications for the app.")
                       .setPositiveButton("Cancel", (dialog, which) -> dialog.dismiss()).show();
           }
        }
    }

    /**
     * Makes a single read of the home pictures node, turning every child into an
     * OnlinePicturesModel in pictures, then shows the current index and starts the 10-second loop
     * on the main thread. Example: with 3 pictures the index runs 0, 1, 2, 0. The next and
     * previous buttons are hidden here; they step only through GeneralFunctionalClass.images.
     */
    private void showSliderImageOnline() {
       executorService.execute(()->{
           DatabaseReference ref = FirebaseDatabase.getInstance().getReference("home pictures");
           ref.addListenerForSingleValueEvent(new ValueEventListener() {
               @Override
               public void onDataChange(@NonNull DataSnapshot snapshot) {

                   // The list is refilled on every online load, so a reconnect adds no duplicates.
                   pictures.clear();
                   for(DataSnapshot s: snapshot.getChildren()){
                       OnlinePicturesModel model = s.getValue(OnlinePicturesModel.class);
                       pictures.add(model);
                   }
                   handler.post(()->{
                       //shuffle the images and perform the swipe
                       Collections.shuffle(pictures);
                       updateSliderImage();
                       // This loop reschedules itself every 10 seconds until onDestroy clears
                       // timeHandler. It wraps currentIndex to 0 at the end of the picture list.
                       // If the list is empty, every tick leaves the index at 0. An earlier
                       // online or offline loop is removed first, and the slider is clickable
                       // again after offline mode.
                       timeHandler.removeCallbacksAndMessages(null);
                       imageSliderView.setEnabled(true);
                       Runnable sliderRunnable = new Runnable() {
                           @Override
                           public void run() {
                               // During a manual pause the tick skips advancing but still
                               // reschedules, so the loop resumes on its own.
                               if(!isUserChangingImage){
                                   currentIndex++;
                                   if (currentIndex >= pictures.size()) {
                                       currentIndex = 0;
                                   }
                                   // Update UI with fade animation
                                   updateSliderImage();
                               }
                               timeHandler.postDelayed(this, 10000);
                           }
                       };
                       timeHandler.postDelayed(sliderRunnable, 10000);
                       next_image.setVisibility(View.GONE);
                       previous_image.setVisibility(View.GONE);
                   });
               }
               @Override
               public void onCancelled(@NonNull DatabaseError error) {
               }
           });
       });
    }

    /**
     * Shows pictures[currentIndex] through Glide using the application context, then fades alpha
     * from 0.5 to 1 over 3 seconds. An index carried over from offline mode can exceed the picture
     * list; nothing changes then until the loop wraps the index to 0.
     */
    private synchronized void updateSliderImage() {
        // Only load when the current index is within the picture list
            if (currentIndex >= 0 && currentIndex < pictures.size()) {
                // Load new image into ImageView
                Glide.with(imageSliderView.getContext().getApplicationContext())
                        .load(pictures.get(currentIndex).getPic())
                        .into(imageSliderView);

                // Apply fade animation
                ObjectAnimator fade = ObjectAnimator.ofFloat(imageSliderView, "alpha", 0.5f, 1.0f);
                fade.setDuration(3000);
                fade.start();
            }
    }

    /**
     * The modulo brings an index left over from the online list into the drawable array's range.
     * Example: index 7 with 5 drawables shows drawable 2, and the loop then steps 3, 4, 0 at
     * 5-second intervals. Disabling the slider blocks its click handler, which would open the
     * online pictures.
     */
    private void ShowSliderImageOffline() {
        //set imageSliderView to unclickable
        imageSliderView.setEnabled(false);
        //load image on the imageview
        currentIndex %= GeneralFunctionalClass.images.length;
        imageSliderView.setImageResource(GeneralFunctionalClass.images[currentIndex]);
        // The offline loop runs every 5 seconds and wraps at the array length. An earlier loop is
        // removed first, so only one runs.
        timeHandler.removeCallbacksAndMessages(null);
        Runnable sliderRunnable = new Runnable() {
            @Override
            public void run() {
                if(!isUserChangingImage){
                    //update the current index
                    currentIndex++;
                    if(currentIndex >= GeneralFunctionalClass.images.length){
                        currentIndex = 0;
                    }
                    //load alternate images onto the imageSlider view
                    imageSliderView.setImageResource(GeneralFunctionalClass.images[currentIndex]);
                    //add object animator to make images scroll smoothly
                    ObjectAnimator fade = ObjectAnimator.ofFloat(imageSliderView, "alpha", 0.5f, 1.0f);
                    fade.setDuration(3000);
                    fade.start();
                }
                timeHandler.postDelayed(this,5000);
            }
        };
        timeHandler.postDelayed(sliderRunnable,5000);
        // The manual buttons become visible for offline browsing; the online path hides them
        // again.
        if(next_image.getVisibility() == View.GONE){
            next_image.setVisibility(View.VISIBLE);
        }
        if(previous_image.getVisibility() == View.GONE){
            previous_image.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Steps forward through the offline drawables and wraps: with 5 drawables, index 4 goes to 0.
     * The fade starts from fully transparent, not from the loop's 0.5. isUserChangingImage then
     * pauses automatic advancing for 10 seconds; the Handler here is tied to the main thread,
     * where the click arrives.
     */
    private void handleNextImage() {
        //check if the current index has reached its maximum
        if(currentIndex == GeneralFunctionalClass.images.length - 1){
            currentIndex = 0;
        }else {
            currentIndex++;
        }
        imageSliderView.setImageResource(GeneralFunctionalClass.images[currentIndex]);
        ObjectAnimator fade = ObjectAnimator.ofFloat(imageSliderView, "alpha", 0.0f, 1.0f);
        fade.setDuration(3000);
        fade.start();
        isUserChangingImage = true;
        new Handler().postDelayed(()-> isUserChangingImage = false,10000);
    }

    /**
     * Mirrors handleNextImage: index 0 wraps to the last drawable, which is 4 when there are 5
     * drawables, and automatic advancing pauses for 10 seconds.
     */
    private void handlePreviousImage() {
        //check if the current index has reached its minimum
        if(currentIndex == 0){
            currentIndex = GeneralFunctionalClass.images.length - 1;
        }else {
            currentIndex--;
        }
        imageSliderView.setImageResource(GeneralFunctionalClass.images[currentIndex]);
        ObjectAnimator fade = ObjectAnimator.ofFloat(imageSliderView, "alpha", 0.0f, 1.0f);
        fade.setDuration(3000);
        fade.start();
        isUserChangingImage = true;
        new Handler().postDelayed(()-> isUserChangingImage = false,10000);
    }

    /**
     * Counts notifications newer than the last visit to the notification list and shows the number
     * on the badge. The query bound uses the visit time read at registration, but each snapshot
     * reads it again and counts only documents at or after the current value. Example: registered
     * with visit time 100, the user visits at 200, and documents at 150 and 250 give a count of 1.
     */
    private void showNotificationCount() {
        Helper helper = new Helper();
        String collectionName = helper.NotificationCollection();
        executorService.execute(()->{
            //get notification from database
            FirebaseFirestore firebaseFirestore = FirebaseFirestore.getInstance();
            //get datetime when user visited the notification ui
           long timeStamp = new LastNotificationCheckTime(this).getVisitTime();
            //retrieve all latest notification date and time
            if(notificationListener != null){
                // Removing the earlier registration keeps one active listener across repeated
                // online callbacks.
                notificationListener.remove();
            }
            // The order and the range filter both use timestamp, which Firestore requires when a
            // range filter is combined with an ordering.
            notificationListener = firebaseFirestore.collection(collectionName).orderBy("timestamp", Query.Direction.DESCENDING)
                    .whereGreaterThanOrEqualTo("timestamp",new com.google.firebase.Timestamp(new Date(timeStamp)))
                    .addSnapshotListener((data,error)->{
                        // On a snapshot error data is null, which counts as zero and hides the
                        // badge; documents without a timestamp are skipped.
                        fireStoreHandler.post(()->{
                            long visitTime = new LastNotificationCheckTime(this).getVisitTime();
                            int notifyCount = 0;
                            if(data != null){
                                for(DocumentSnapshot d : data.getDocuments()){
                                    Timestamp t = d.getTimestamp("timestamp");
                                    if(t != null && t.toDate().getTime() >= visitTime){
                                        notifyCount++;
                                    }
                                }
                            }
                            // A count of zero hides the badge instead of showing "0".
                            if(notifyCount == 0){
                                //set value to gone when there are no number of notifications
                                notification_count.setVisibility(View.GONE);
                            }else {
                                // show notification count
                                notification_count.setVisibility(View.VISIBLE);
                                String totalCount = String.valueOf(notifyCount);
                                notification_count.setText(totalCount);
                            }
                        });
                    });

        });
    }

    /**
     * Binds only the views in main that exist before any stub inflates; views inside the stubs are
     * bound by their inflate listeners.
     */
    private void initViews() {
        imageSliderView = findViewById(R.id.myImageSlider);
        coordinatorLayout = findViewById(R.id.mainActivityLayout);
        menu_bar = findViewById(R.id.MainPageMenu);
        next_image = findViewById(R.id.nextImage);
        previous_image = findViewById(R.id.previousImage);
        watch_tv = findViewById(R.id.watchTv);
        chatHbrAi = findViewById(R.id.chatHbrAi);
        askAiMaterialCardView = findViewById(R.id.materialCardView);
        chatHbrAiIcon2 = findViewById(R.id.askHbrAiIcon);
        mostReadRecyclerView = findViewById(R.id.most_read_books);
        most_read_books_textView = findViewById(R.id.most_read_books_textView);
        viewStub = findViewById(R.id.viewStub);
        socialFeedBtn = findViewById(R.id.viewStub_button);
        newlyPub_btn = findViewById(R.id.newlyPublished);
        newly_published_viewstub = findViewById(R.id.viewStub_newlyPublished);
        drop_down_menu = findViewById(R.id.dropdown_menu);
        chatRoomIcon = findViewById(R.id.chatRoomImg);
        notifyIcon = findViewById(R.id.notifyIcon);
        homeNavDialogOpener = findViewById(R.id.openNavigationDialog);
        notification_count = findViewById(R.id.notificationCount);
        notifyLayout = findViewById(R.id.notifyLayout);
        video_library = findViewById(R.id.videoLibrary);
        myLibraryRecyclerView = findViewById(R.id.myLibraryRecyclerView);
        library_textView = findViewById(R.id.myLibrary_textView);
        chatHbrEditText = findViewById(R.id.editText);
        sendPrompt = findViewById(R.id.sendPrompt);
        // The prompt field is given a limit of 500 through CustomTextTrimmer.
        trimmer.LimitOnEditText(chatHbrEditText,500);
    }

    /**
     * Reads the saved choice, which defaults to light, and applies the matching app-wide night
     * mode. It then sets the icons, tints and circle colours for that mode by hand, so each branch
     * must set the same views.
     */
    private void AppThemePreference() {
        sharedPreferences = getSharedPreferences("Theme type selected",MODE_PRIVATE);
        boolean isNightMode = sharedPreferences.getBoolean("night mode",false);
        if(isNightMode)
        {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
            drop_down_menu.setImageResource(R.drawable.outline_arrow_drop_down_24);
            drop_down_menu.setCircleBackgroundColor(getResources().getColor(R.color.white));
            chatRoomIcon.setImageResource(R.drawable.outline_chat_icon_24);
            menu_bar.setImageResource(R.drawable.ic_baseline_menu_white);
            newlyPub_btn.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.white_opacity_ten)));
            socialFeedBtn.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.white_opacity_ten)));
            notifyIcon.setImageResource(R.drawable.outline_notifications_24_white);
            video_library.setImageResource(R.drawable.outline_video_library_24_white);
            homeNavDialogOpener.setCircleBackgroundColor(ContextCompat.getColor(this,R.color.warmer_dark_shade));
            homeNavDialogOpener.setBorderColor(ContextCompat.getColor(this,R.color.warmer_dark_shade));
        }else
        {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
            drop_down_menu.setImageResource(R.drawable.baseline_arrow_drop_down_white);
            drop_down_menu.setCircleBackgroundColor(getResources().getColor(R.color.veryDarkGrey));
            chatRoomIcon.setImageResource(R.drawable.outline_insert_comment_24);
            menu_bar.setImageResource(R.drawable.ic_baseline_menu_black);
            newlyPub_btn.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.black_opacity_ten)));
            socialFeedBtn.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.black_opacity_ten)));
            notifyIcon.setImageResource(R.drawable.outline_notifications_24_black);
            video_library.setImageResource(R.drawable.outline_video_library_24);
            homeNavDialogOpener.setCircleBackgroundColor(ContextCompat.getColor(this,R.color.zoom_blue));
            homeNavDialogOpener.setBorderColor(ContextCompat.getColor(this,R.color.zoom_blue));
        }
    }


    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if(AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES){
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        }else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(timeHandler != null){
            timeHandler.removeCallbacksAndMessages(null);
        }
        unregisterReceiver(networkChangeReceiver);
        executorService.shutdown();
        if(popupWindow != null){
            popupWindow.dismiss();
        }
        if(notificationListener != null){
            notificationListener.remove();
        }
         if(bookmarkListsDB != null){
             bookmarkListsDB.close();
         }
    }
}
