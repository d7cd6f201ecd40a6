/*
 * Shows a user's profile screen with name, photo, bio, posts and short videos, plus grid buttons
 * and locally saved shorts when the viewed profile belongs to the signed-in user. onCreate binds
 * views, reads the profile key from the "user ref" extra or else "blogger email", and registers a
 * connectivity receiver. No data loads in onCreate: each whenOnline callback runs getUserDetails,
 * getUserPosts and getUserShortVideos. Details come from a single Realtime Database read, posts
 * and shorts from Firestore snapshot listeners attached at most once each, and saved shorts from
 * the local ShortsSavedDB cursor read on the executor and handed to the main thread through
 * handler. onDestroy closes the database, stops the executor, drops pending posts, unregisters the
 * receiver and removes both listeners.
 */
package com.renralia.hrmwbkslite.newActivities;

import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.renralia.hrmwbkslite.R;
import com.renralia.hrmwbkslite.UtilityClass.CustomTextTrimmer;
import com.renralia.hrmwbkslite.UtilityClass.GeneralFunctionalClass;
import com.renralia.hrmwbkslite.UtilityClass.NetworkChangeReceiver;
import com.renralia.hrmwbkslite.UtilityClass.ShortsSavedDB;
import com.renralia.hrmwbkslite.UtilityClass2.GetGridButtonText;
import com.renralia.hrmwbkslite.adapter.BlogPostAdapter;
import com.renralia.hrmwbkslite.adapter.ShortsAdapter;
import com.renralia.hrmwbkslite.adapter.UserProfileGridButtonsAdapter;
import com.renralia.hrmwbkslite.interfaces.NetworkAction;
import com.renralia.hrmwbkslite.model.BlogPostModel;
import com.renralia.hrmwbkslite.model.ShortsModel;
import com.renralia.hrmwbkslite.models2.GridButtonsContent;
import com.renralia.hrmwbkslite.models2.UserProfileGridButtonsModel;
import com.renralia.hrmwbkslite.securityClass.Helper;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.Timestamp;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.DocumentChange;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UserProfilePage extends AppCompatActivity {

    ImageView coverPhoto;
    CircleImageView smallPhoto;
    TextView blogger_name, posts_count, about_text;
    ImageView quitProfile,exitToBlog;
    RecyclerView postsRecyclerview,gridRecyclerview;

    BlogPostAdapter blogPostAdapter;
    /**
     * Only ever appended to, one model per ADDED document change, and never cleared, so the posts
     * count shown is the number of models accumulated here.
     */
    ArrayList<BlogPostModel> blogPostModels;

    ArrayList<UserProfileGridButtonsModel>gridButtonsModels;
    UserProfileGridButtonsAdapter gridButtonsAdapter;
    CardView gridBtnCardview,savedShortsCardview,shortsCardview;
    ConstraintLayout parentLayout;
    NetworkChangeReceiver networkChangeReceiver;
    /**
     * number_of_posts holds the "N post(s)" label built by the posts listener; userRefIntentValue
     * is the key used for the database path and both Firestore equality filters, and it decides
     * whether this is the signed-in user's own profile.
     */
    String number_of_posts,userRefIntentValue;

    //user refintentvalue=this is the user refenrence we are receiving via senders intent

    GeneralFunctionalClass.User user;

    GeneralFunctionalClass functionalClass=new GeneralFunctionalClass();
    Helper helper=new Helper();

    FirebaseFirestore fireStore;

    //for short video
    RecyclerView shortsRecyclerView;
    ArrayList<ShortsModel> shortsModels;
    ShortsAdapter shortsAdapter;
    /**
     * A non-null registration means that listener is already attached; getUserPosts and
     * getUserShortVideos check this to avoid attaching twice on reconnects, and onDestroy removes
     * whichever are set.
     */
    ListenerRegistration userShortVideosListener,userPostsListener;
    CustomTextTrimmer trimmer=new CustomTextTrimmer();
    TextView readMore,savedVidTextview,shortVidTextview;
    /**
     * Number of bio lines currently shown; starts at 10 once the bio exceeds 10 lines and grows by
     * 10 on each read-more tap.
     */
    private int visibleLines;

    //for saved videos
    RecyclerView savedVideosRecyclerView;
    /**
     * Its contents are replaced wholesale on the main thread each time the saved list is read; the
     * saved-videos adapter wraps this same list instance.
     */
    ArrayList<ShortsModel>savedVideoModels;
    ShortsSavedDB shortsSavedDB;
    ShortsAdapter savedVideosAdapter;

    //for background thread
    ExecutorService executorService= Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
    /**
     * Posts to the main looper; work done on executorService sends its UI updates through this
     * handler, and onDestroy clears its queue so no update runs after the screen is gone.
     */
    Handler handler=new Handler(Looper.getMainLooper());
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before setContentView, so these two calls must stay
        // above it.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        supportRequestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        setContentView(R.layout.activity_user_profile_page);
        // Must follow setContentView, because findViewById looks up views in the layout that was
        // just set.
        initViews();
        fireStore=FirebaseFirestore.getInstance();
        // Opened here for getSavedVideosList and closed in onDestroy.
        shortsSavedDB=new ShortsSavedDB(this);
        // The lists are created once; every adapter built later wraps these same instances rather
        // than copies.
        blogPostModels=new ArrayList<>();
        gridButtonsModels=new ArrayList<>();
        shortsModels=new ArrayList<>();
        savedVideoModels=new ArrayList<>();
        // get user details
        user=functionalClass.getUserDetailsOnly(this);

        //get reference intent from user post
        userRefIntentValue=getIntent().getStringExtra("user ref");
        // The shorts screens send the email as "blogger email".
        if (userRefIntentValue==null) userRefIntentValue=getIntent().getStringExtra("blogger email");
        // All loading is started from the receiver's whenOnline callback, not from here, so
        // nothing is fetched until the receiver reports a connection.
        handleNetworkChanges();

    }

    /**
     * Runs on every whenOnline call, so the profile is re-read and the listeners reset on each
     * reconnect. The own-profile check compares the profile key with the signed-in user's
     * regEmail: equal shows grid buttons and saved videos, anything else (including a null key)
     * hides those sections and relabels the shorts heading.
     */
    private void getUserDetails() {
        if (userRefIntentValue!=null&&userRefIntentValue.equals(user.regEmail)){
            MYGridButtons();
            getSavedVideosList();
        }else{
            gridBtnCardview.setVisibility(View.GONE);
            savedVideosRecyclerView.setVisibility(View.GONE);
            savedVidTextview.setVisibility(View.GONE);
            shortVidTextview.setText(getString(R.string.short_videos));

        }
        //fetch user details from realtime database
        fetchDetailsFromOnline();


        // Both the back arrow and the exit icon simply finish this activity.
        quitProfile.setOnClickListener(v->{
            finish();
        });
        exitToBlog.setOnClickListener(v->{
            finish();
        });
        // Reads the "night mode" flag from the "Theme type selected" preferences; when it is
        // absent the default false picks the light-theme icons and the zoom_blue count colour.
        if(getSharedPreferences("Theme type selected",MODE_PRIVATE).getBoolean("night mode", false)) {
            quitProfile.setImageResource(R.drawable.ic_baseline_arrow_newback);
            exitToBlog.setImageResource(R.drawable.outline_exit_to_app_24);
            posts_count.setTextColor(getResources().getColor(R.color.white));
        }else {
            quitProfile.setImageResource(R.drawable.baseline_arrow_back_ios_24);
            exitToBlog.setImageResource(R.drawable.baseline_exit_to_app_24);
            posts_count.setTextColor(getResources().getColor(R.color.zoom_blue));
        }

    }

    /**
     * Builds the path as helper.UsersRef() + "/" + the key after trimmer.sanitizeText, then reads
     * that node once with no live updates. A missing node switches the screen to a restricted
     * view, and the empty onCancelled leaves the screen unchanged on a failed read.
     */
    private void fetchDetailsFromOnline() {
        String referenceString=helper.UsersRef()+"/"+trimmer.sanitizeText(userRefIntentValue);
        FirebaseDatabase.getInstance().getReference(referenceString).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // Each field is applied only when it is non-null and non-empty, so missing values
                // leave the layout's defaults in place.
                if (snapshot.exists()){
                    String bloggerName=snapshot.child("userName").getValue(String.class);
                    String profilePhoto=snapshot.child("profile_pic").getValue(String.class);
                    String about=snapshot.child("bio").getValue(String.class);
                    if (bloggerName!=null&&!bloggerName.isEmpty()){
                        blogger_name.setText(bloggerName);
                    }
                    // The same URL feeds both the cover and the round avatar; with no URL the
                    // cover is hidden and the avatar falls back to a bundled placeholder.
                    if (profilePhoto!=null&&!profilePhoto.isEmpty()){
                        //set picture

                        Glide.with(coverPhoto.getContext())
                                .load(profilePhoto)
                                .into(coverPhoto);

                        Glide.with(smallPhoto.getContext())
                                .load(profilePhoto)
                                .into(smallPhoto);
                        coverPhoto.setVisibility(View.VISIBLE);

                    }else {
                        coverPhoto.setVisibility(View.GONE);
                        //set default img
                        smallPhoto.setImageResource(R.drawable.baseline_person_pic);
                    }
                    if (about!=null&&!about.isEmpty()){
                        about_text.setText(about);
                        // Deferred with post so the line count is read after the text has been
                        // laid out; before layout getLineCount returns 0 and the read-more check
                        // would never trigger.
                        about_text.post(()->{
                            int numberOfLines=about_text.getLineCount();
                            // Worked example with a 25-line bio: 10 lines show; the first tap
                            // gives min(20,25)=20; the second gives min(30,25)=25, which reaches
                            // the total, so the limit is lifted and the button hidden. A bio of 10
                            // lines or fewer never shows the button.
                            if (numberOfLines>10){
                                //we visible the read more button
                                readMore.setVisibility(View.VISIBLE);
                                visibleLines=10;
                                about_text.setMaxLines(visibleLines);
                                // The listener captures numberOfLines from this layout pass, so
                                // later taps compare against that count.
                                readMore.setOnClickListener(v->{
                                    //get the calculated max lines

                                    visibleLines=Math.min(visibleLines+10,numberOfLines);
                                    //if we used to max lines reached
                                    if (visibleLines>=numberOfLines){
                                        about_text.setMaxLines(Integer.MAX_VALUE);
                                        readMore.setVisibility(View.GONE);
                                    }else {
                                        about_text.setMaxLines(visibleLines);
                                    }
                                });
                            }
                        });
                    }
                }else{
                    // No record for this key: identity views are hidden and a non-cancelable
                    // dialog appears whose only button closes the screen.
                    blogger_name.setVisibility(View.GONE);
                    about_text.setVisibility(View.GONE);
                    coverPhoto.setVisibility(View.GONE);
                    smallPhoto.setVisibility(View.GONE);
                    MaterialAlertDialogBuilder builder=new MaterialAlertDialogBuilder(UserProfilePage.this);
                    builder.setTitle("Restricted Mode")
                            .setMessage("You are viewing profile in restricted mode. Profile" +
                                    " will fully display when the user details is updated")
                            .setCancelable(false)
                            .setNegativeButton("Cancel", (dialog, which) -> finish())
                            .show();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    /**
     * Builds one model per GridButtonsContent, copying only its button text. The shared list is
     * cleared before refilling, so re-running on a reconnect does not duplicate buttons; a new
     * adapter is then attached.
     */
    private void MYGridButtons() {
        GetGridButtonText getGridButtonText=new GetGridButtonText(this);
        //get text buttons
        List<GridButtonsContent> contents=getGridButtonText.gridButtonsContents();
        List<UserProfileGridButtonsModel> models2=new ArrayList<>();
        for (GridButtonsContent content: contents) {
            String buttonName=content.getButtonText();
            UserProfileGridButtonsModel buttonsModel=new UserProfileGridButtonsModel();
            buttonsModel.setButtonName(buttonName);
            models2.add(buttonsModel);
        }
        gridButtonsModels.clear();
        gridButtonsModels.addAll(models2);

        //set gridrecyclerview
        gridButtonsAdapter=new UserProfileGridButtonsAdapter(this,gridButtonsModels);

        //set adapter
        gridRecyclerview.setAdapter(gridButtonsAdapter);
        //notify data changed

        gridButtonsAdapter.notifyDataSetChanged();

    }
    /**
     * Offline shows an indefinite snackbar and hides the name and count; on the next whenOnline, a
     * hidden name is taken as the sign of a prior outage, so "connection restored" is shown and
     * both views are made visible again.
     */
    private void handleNetworkChanges() {
        // The receiver may call whenOnline many times. Each call re-runs all loads; the posts
        // listener is registered only on the first.
        networkChangeReceiver=new NetworkChangeReceiver(new NetworkAction() {
            @Override
            public void whenOnline() {
                // Any exception from the loads is caught and logged with a fixed message, so a
                // failure inside a broadcast callback does not crash the activity; the exception
                // itself is not logged.
                try {
                    getUserDetails();
                    getUserPosts();
                    getUserShortVideos();
                    //show that connection is back ,if initially network is unavailable
                    if (blogger_name.getVisibility()==View.GONE){
                        Snackbar.make(parentLayout,"connection restored",BaseTransientBottomBar.LENGTH_SHORT).show();
                        blogger_name.setVisibility(View.VISIBLE);
                        posts_count.setVisibility(View.VISIBLE);
                    }

                }catch (Exception e){
                    Log.e("receiver err","error receiving broadcast");
                }

            }

            @Override
            public void whenOffline() {
                try {
                    Snackbar.make(parentLayout,"Network unavailable",BaseTransientBottomBar.LENGTH_INDEFINITE).show();
                    blogger_name.setVisibility(View.GONE);
                    posts_count.setVisibility(View.GONE);
                }catch (Exception e){
                    Log.e("receiver err","error receiving broadcast");
                }

            }
        });
        // Registered for CONNECTIVITY_ACTION here and unregistered in onDestroy; the two calls
        // must stay paired, since unregistering a receiver that was never registered throws.
        registerReceiver(networkChangeReceiver,new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Live query for this user's posts: the newest 50 by timestamp, filtered by blogger_email.
     * Only ADDED changes are turned into models, so it is attached once and kept across reconnects.
     */
    private void getUserPosts() {
        // A second call while the listener is attached returns at once, which keeps duplicate
        // posts out of blogPostModels.
        if (userPostsListener != null){
            return;
        }
          userPostsListener = fireStore.collection("Blog Posts").orderBy("timestamp", Query.Direction.DESCENDING)
                .whereEqualTo("blogger_email",userRefIntentValue)
                .limit(50).addSnapshotListener((value, error) -> {
                    // Errors are dropped silently, leaving the list and views as they were.
                    if (error != null){
                        return;
                    }
                    // An empty snapshot changes nothing, so the posts list stays in its layout's
                    // initial visibility.
                    if (value != null && !value.isEmpty()){
                        postsRecyclerview.setVisibility(View.VISIBLE);
                        // The first snapshot reports every matching document as ADDED, newest
                        // first; later snapshots report only changes. MODIFIED and REMOVED changes
                        // are skipped, so edits and deletions never reach the list.
                        for (DocumentChange change: value.getDocumentChanges()){
                            if (change.getType() == DocumentChange.Type.ADDED){

                                //convert the image list into json string object and to get original list
                                Gson gson = new Gson();
                                // A TypeToken is needed because a plain List.class would lose the
                                // String element type when Gson parses the JSON.
                                Type listType = new TypeToken<List<String>>() {}.getType();

                                BlogPostModel model=new BlogPostModel();
                                model.setPostID(change.getDocument().getId());
                                model.setBlogger_name(change.getDocument().getString("blogger_name"));
                                model.setBlog_message(change.getDocument().getString("blog_message"));
                                model.setBlogger_id(change.getDocument().getString("blogger_id"));
                                model.setBlogger_profile_pic(change.getDocument().getString("blogger_profile_pic"));
                                model.setBlog_date(change.getDocument().getString("blog_date"));
                                model.setBlogger_email(change.getDocument().getString("blogger_email"));
                                model.setBloggerpageid(change.getDocument().getString("bloggerpageid"));
                                model.setYear(change.getDocument().getString("year"));
                                model.setVideo_url(change.getDocument().getString("video_url"));
                                model.setVideo_thumb(change.getDocument().getString("video_thumb"));

                                Object preImageList=change.getDocument().get("images");


                                // "images" is copied only when it is a non-empty list. It is
                                // written as JSON and parsed back as a list of strings, and on a
                                // parse error the model keeps no images.
                                if (preImageList instanceof List<?> && !((List<?>) preImageList).isEmpty()){
                                    //convert to json string then convert to original list of image url
                                    try {
                                        List<String> previousImages = gson.fromJson(gson.toJson(preImageList),listType);
                                        model.setImages(previousImages);
                                    }catch (Exception e){
                                        Log.e("TAG", e.getMessage());
                                    }


                                }

                                //get timestamp
                                Object object=change.getDocument().get("timestamp");
                                // The timestamp may be stored as a Firestore Timestamp, which is
                                // converted to epoch milliseconds, or as a Long used as is; any
                                // other type leaves the model's default value.
                                if (object instanceof Timestamp){
                                    model.setTimestamp(((Timestamp)object).toDate().getTime());
                                }else if (object instanceof Long){
                                    model.setTimestamp((Long) object);
                                }
                                // After each appended model a new adapter over the whole list is
                                // built and attached together with a vertical layout manager, so
                                // the view always shows the full accumulated list.
                                blogPostModels.add(model);
                                blogPostAdapter=new BlogPostAdapter(this,blogPostModels);
                                blogPostAdapter.notifyItemInserted(blogPostAdapter.getItemCount());
                                postsRecyclerview.setLayoutManager(new LinearLayoutManager(this
                                                ,LinearLayoutManager.VERTICAL
                                                , false));
                                postsRecyclerview.setAdapter(blogPostAdapter);

                            }
                        }
                        //check for posts size to display how many post have been made so far
                        if (!blogPostModels.isEmpty()){
                            // The label uses the singular only for exactly one: 1 gives "1 post",
                            // 3 gives "3 posts".
                            int numberOfPosts=blogPostAdapter.getItemCount();
                            if (numberOfPosts==1){
                                number_of_posts=numberOfPosts+" post";
                            }else{
                                number_of_posts=numberOfPosts+" posts";
                            }
                        }
                            posts_count.setText(number_of_posts);


                    }

                });
    }
    //to get user short videos from cloud firestore
    private void getUserShortVideos() {
        //execute on background thread
        executorService.execute( ()->{
            // Attached once, and not once the screen is gone: onDestroy removes only the one kept here.
            if (userShortVideosListener != null || isDestroyed()) return;
            // Orders by timestamp descending, filters shorts_email by the profile key and caps the
            // result at 50 documents.
            userShortVideosListener = fireStore.collection("shorts").orderBy("timestamp", Query.Direction.DESCENDING)
                    .whereEqualTo("shorts_email", userRefIntentValue)
                    .limit(50).addSnapshotListener((value, error) -> {
                        // A listener error is ignored and leaves the shorts row unchanged.
                        if (error != null) {
                            return;
                        }
                        // Unlike posts, each non-empty snapshot rebuilds the whole list from
                        // value.getDocuments(), so edits and deletions appear on the next update.
                        if (value != null && !value.isEmpty()) {
                            // All of this snapshot's documents go into list, and list then
                            // replaces shortsModels entirely.
                            List<ShortsModel> list = new ArrayList<>();

                            for (DocumentSnapshot document : value.getDocuments()) {

                                    ShortsModel model = new ShortsModel();
                                    // The stored shorts_text is placed in the model's action_text
                                    // field.
                                    model.setAction_text(document.getString("shorts_text"));// represents message to be displayed
                                    model.setShorts_vid(document.getString("shorts_vid"));
                                    model.setShorts_thumbnail(document.getString("shorts_thumbnail"));
                                    model.setShorts_date(document.getString("shorts_date"));
                                    model.setYear(document.getString("year"));
                                    model.setShorts_id(document.getString("shorts_id"));
                                    model.setShorts_desc(document.getString("shorts_desc"));
                                    model.setShorts_name(document.getString("shorts_name"));
                                    model.setUser_id(document.getString("user_id"));
                                    model.setShorts_email(document.getString("shorts_email"));

                                    //get timestamp
                                    Object object = document.get("timestamp");
                                    if (object instanceof Timestamp) {
                                        model.setTimestamp(((Timestamp) object).toDate().getTime());
                                    } else if (object instanceof Long) {
                                        model.setTimestamp((Long) object);
                                    }
                                    list.add(model);

                            }
                            //we have to update UI on main thread since we are ready
                            handler.post(()->{
                                //procedures to take
                                //1-clear if list  is not empty
                                if (!shortsModels.isEmpty() ){
                                    shortsModels.clear();
                                }
                                //2-add to list
                                shortsModels.addAll(list);
                                //3-get user photo id
                                String url;
                                // The create item shows the signed-in user's own picture, not the
                                // viewed profile's; a null or empty picture falls back to the
                                // fixed storage URL.
                                if (user.regProfilePic == null || user.regProfilePic.isEmpty()) {
                                    // if profile pic null or empty... default o circular
                                    url = "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/shortswhiteimg.png?alt=media&token=YOUR_STORAGE_TOKEN";

                                } else
                                {
                                    //else, get real
                                    url = user.regProfilePic;
                                }
                                //4-insert create button at first position, once the list has items
                                //check last position()
                                for (int i=0;i<shortsModels.size();i++){
                                    // The loop acts only at the last index, so it inserts exactly
                                    // one create item at position 0 whenever the list is
                                    // non-empty: with 3 videos, i runs 0, 1, 2, the item is added
                                    // at i=2 giving 4 entries, and break stops the loop.
                                    if (i==shortsModels.size()-1){
                                        ShortsModel model = new ShortsModel();
                                        model.setUserOwnPic(url);
                                        model.setAction_text(getString(R.string.create_video));

                                        shortsModels.add(0, model);


                                        break;
                                    }
                                }

                                //5-initiate adapter with no middle preview
                                shortsAdapter = new ShortsAdapter(this, shortsModels,false);
                                // A horizontal layout manager and a new adapter over shortsModels
                                // are set on every snapshot, replacing the previous ones.
                                shortsRecyclerView.setLayoutManager(new LinearLayoutManager(this
                                        , LinearLayoutManager.HORIZONTAL
                                        , false));
                                //set adapter
                                shortsRecyclerView.setAdapter(shortsAdapter);
                                //notify data changed
                                shortsAdapter.notifyDataSetChanged();

                            });


                        }else{
                            //try hiding videos texts
                            shortVidTextview.setVisibility(View.GONE);
                            // An empty result hides the shorts heading and row; nothing in this
                            // method makes them visible again.
                            shortsRecyclerView.setVisibility(View.GONE);

                        }
                    });
        });



    }

    //to get saved shorts videos from database
    private void getSavedVideosList() {
        // The cursor is read on the executor so the database query stays off the main thread; only
        // the finished model list crosses to the main thread.
        executorService.execute(()->{
            // With zero rows nothing is posted, and the saved-videos views keep whatever they
            // showed before.
            Cursor cursor = shortsSavedDB.getALLShortSVideosDesc();
            if (cursor.getCount() > 0) {
                List<ShortsModel> models = new ArrayList<>();
                while (cursor.moveToNext()) {
                    ShortsModel shortsModel = new ShortsModel();
                    // Columns are read by position 0 to 8, so this mapping only holds if the
                    // table's column order stays id, date, video, thumbnail, desc, name, profile,
                    // email, year.
                    shortsModel.setShorts_id(cursor.getString(0));
                    shortsModel.setShorts_date(cursor.getString(1));
                    shortsModel.setShorts_vid(cursor.getString(2));
                    shortsModel.setShorts_thumbnail(cursor.getString(3));
                    shortsModel.setShorts_desc(cursor.getString(4));
                    shortsModel.setShorts_name(cursor.getString(5));
                    shortsModel.setShorts_profile(cursor.getString(6));
                    shortsModel.setShorts_email(cursor.getString(7));
                    shortsModel.setYear(cursor.getString(8));
                    models.add(shortsModel);
                }

                //now on the main thread
                handler.post(()->{
                    // Clearing first keeps repeated reads from stacking duplicate entries in the
                    // shared list.
                    savedVideoModels.clear();
                    savedVideoModels.addAll(models);
                    if (savedVideoModels.isEmpty()){

                        return;//if list is empty
                    }
                    //initiate adapter with no middle preview
                    savedVideosAdapter = new ShortsAdapter(this, savedVideoModels, false);
                    savedVideosRecyclerView.setLayoutManager(new LinearLayoutManager(this
                            , LinearLayoutManager.HORIZONTAL
                            , false));
                    //set adapter
                    savedVideosRecyclerView.setAdapter(savedVideosAdapter);
                    //notify data changed
                    savedVideosAdapter.notifyDataSetChanged();

                });

                // The cursor can be closed here while the posted update is still pending, because
                // the runnable reads only the copied models list and never the cursor.
                cursor.close();

            }
        });

    }


    /**
     * Binds every view field used elsewhere; callers must run it after setContentView or each
     * lookup returns null.
     */
    private void initViews(){
        coverPhoto=findViewById(R.id.bp_photo);
        smallPhoto=findViewById(R.id.bp_photo2);
        blogger_name=findViewById(R.id.bp_name);
        posts_count=findViewById(R.id.bp_posts_count);
        about_text=findViewById(R.id.text_body);
        quitProfile=findViewById(R.id.quit_blogger_page);
        exitToBlog=findViewById(R.id.exit_to_blog);
        postsRecyclerview=findViewById(R.id.bloggerPostsCollection);
        gridRecyclerview=findViewById(R.id.recyclerview);
        gridBtnCardview=findViewById(R.id.bp_grid_buttons_cardView);
        shortsRecyclerView=findViewById(R.id.shortsRecyclerview);
        shortsCardview=findViewById(R.id.shortsLayout);
        savedVideosRecyclerView=findViewById(R.id.savedVideosRecyclerview);
        parentLayout=findViewById(R.id.parentLayout);
        shortVidTextview=findViewById(R.id.shortVidTextview);
        savedVidTextview=findViewById(R.id.savedVidTextview);
        readMore=findViewById(R.id.showMoreText);
    }

    /**
     * Teardown order: the database is closed, the executor stops taking new tasks, pending
     * main-thread posts are dropped, the receiver is unregistered and both snapshot listeners are
     * removed, so no further callbacks reach this activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Opened in onCreate; after this no new query can be made through this helper.
        shortsSavedDB.close();
        // shutdown lets tasks already queued finish but rejects new ones; getUserShortVideos also
        // checks isDestroyed so a queued task does not attach a new listener.
        executorService.shutdown();
        handler.removeCallbacksAndMessages(null);
        unregisterReceiver(networkChangeReceiver);
        if (userShortVideosListener!=null){
            userShortVideosListener.remove();
        }
        if (userPostsListener!=null){
            userPostsListener.remove();
        }
    }
}
