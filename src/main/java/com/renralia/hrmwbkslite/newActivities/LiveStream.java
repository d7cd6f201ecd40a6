/*
 * Runs a live-broadcast screen with a YouTube player, a live comment list read from Firestore, and
 * three reaction buttons whose daily totals live in the Realtime Database under a node named for
 * the current date. onCreate binds the views, wires the click handlers and registers a
 * connectivity receiver. The first online callback then starts the stream and attaches the
 * listeners for floating emojis, comment status, reaction counts and comments. Realtime Database
 * listeners go through listen so they are recorded in dbListeners. onDestroy detaches them along
 * with the Firestore registration, the viewer entry, the player and the receiver.
 */
package com.renralia.hrmwbkslite.newActivities;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renralia.hrmwbkslite.R;
import com.renralia.hrmwbkslite.UtilityClass.ConnectToLiveStream;
import com.renralia.hrmwbkslite.UtilityClass.CustomTextTrimmer;
import com.renralia.hrmwbkslite.UtilityClass.EmojiAnimation;
import com.renralia.hrmwbkslite.UtilityClass.GeneralFunctionalClass;
import com.renralia.hrmwbkslite.UtilityClass.MyGeneralClass;
import com.renralia.hrmwbkslite.UtilityClass.NetworkChangeReceiver;
import com.renralia.hrmwbkslite.adapter.Livecommentadapter;
import com.renralia.hrmwbkslite.bottomsheets.EmojisBottomSheets;
import com.renralia.hrmwbkslite.interfaces.NetworkAction;
import com.renralia.hrmwbkslite.model.Livecommentmodel;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.DocumentChange;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class LiveStream extends AppCompatActivity {
    YouTubePlayerView youTubePlayerView;
    ConstraintLayout constraintLayout;
    RecyclerView recyclerView;
    Livecommentadapter livecommentadapter;
    FirebaseFirestore fireStore;
    ArrayList<Livecommentmodel> livecommentmodels;
    /**
     * Filled in by handleSendComment on each send. Registered users get their email, name and
     * picture; guests get a generated name and an empty id and picture.
     */
    String reg_userId, reg_name, reg_userPic;
    MaterialCardView comment_box;
    CircleImageView closeEdittext;
    CircleImageView commentImg_btn, love_emoji, like_btn, add_reactions;
    CircleImageView pray_hand;
    EditText editText;
    FrameLayout animationContainer;
    ImageButton sendComment;
    GeneralFunctionalClass.User user;
    TextView count_likes, count_loveEmojis, count_prayHand;
    GeneralFunctionalClass functionalClass = new GeneralFunctionalClass();
    CustomTextTrimmer trimmer;
    /**
     * Each current* field holds the last count read from the matching live node. Each next* field
     * is set one above it and reset to 0 two seconds later by a posted Runnable.
     */
    int currentLikeCount, nextLikeCount;
    int currentLoveCount, nextLoveCount;
    int currentPrayCount, nextPrayCount;
    LinearLayoutCompat share_live,screenToggleHolder;
    /**
     * Records which reaction button was tapped last, as the same child name passed to
     * countEmojiClicked.
     */
    String reactionButtonClicked = "";
    ImageView hide_comments, show_comments;
    RelativeLayout livePlayerView, processingLiveLayout;
    /**
     * Changes only in onConfigurationChanged, and flyEmoji reads it to pick the emoji width
     * divisor. It stays false until the first orientation change is reported.
     */
    private boolean isLandscape = false;
    /**
     * Emoji width in pixels, recomputed by flyEmoji on each call; it is not the screen width
     * itself.
     */
    int screenWidth;
    /**
     * This user's entry under the dated Views node. It is written once in
     * handleClickEventsAndEventListeners and removed in onDestroy.
     */
    DatabaseReference viewersRef;
    ConnectToLiveStream connectToLiveStream;
    /**
     * Firestore registration for the comment query, removed in onDestroy.
     */
    ListenerRegistration commentsListener;
    NetworkChangeReceiver networkChangeReceiver;
    /**
     * Maps each Realtime Database listener to the reference it was attached to, so onDestroy can
     * detach every listener added through listen. Each listen call passes a new anonymous
     * listener, so keys do not collide.
     */
    HashMap<ValueEventListener, DatabaseReference> dbListeners = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which is why these two calls
        // come right after super.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        supportRequestWindowFeature(AppCompatDelegate.FEATURE_SUPPORT_ACTION_BAR_OVERLAY);
        setContentView(R.layout.activity_live_stream);
        trimmer = new CustomTextTrimmer();
        youTubePlayerView = findViewById(R.id.youtubeLiveView);
        constraintLayout = findViewById(R.id.liveContainerView);
        recyclerView = findViewById(R.id.liveCommentRecyclerView);
        add_reactions = findViewById(R.id.addReactions);
        love_emoji = findViewById(R.id.heartlove);
        commentImg_btn = findViewById(R.id.commentimg);
        like_btn = findViewById(R.id.likeBtn);
        sendComment = findViewById(R.id.sendLiveComment);
        comment_box = findViewById(R.id.comment_box);
        editText = findViewById(R.id.commentEditText);
        share_live = findViewById(R.id.shareLiveBroadcast);
        animationContainer = findViewById(R.id.animation_holder);
        pray_hand = findViewById(R.id.prayingHand);
        count_likes = findViewById(R.id.countLikes);
        count_loveEmojis = findViewById(R.id.countLoveEmojis);
        count_prayHand = findViewById(R.id.countHandEmojis);
        closeEdittext = findViewById(R.id.closeCommentEdittext);
        livePlayerView = findViewById(R.id.livePlayerViewLayout);
        screenToggleHolder = findViewById(R.id.screenToggleHolder);
        hide_comments = findViewById(R.id.swipe_out_comments);
        show_comments = findViewById(R.id.swipe_in_comments);
        processingLiveLayout = findViewById(R.id.initializingLiveStreamView);
        // User details are loaded before the click handlers are wired.
        // handleClickEventsAndEventListeners reads regEmail and regUserName at once to build the
        // viewer entry.
        user = functionalClass.getUserDetailsOnly(LiveStream.this);
        // Sensor orientation lets the screen follow the device into any of the four rotations.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        MyGeneralClass.CallOnBackPressed(LiveStream.this, null, true);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(RecyclerView.VERTICAL);
        // Stacking from the end anchors the list at the bottom, so the newest comments, appended
        // last by handleCommentDisplay, stay in view.
        manager.setStackFromEnd(true);
        recyclerView.setLayoutManager(manager);
        livecommentmodels = new ArrayList<>();
        // The adapter is built over the still-empty list here. It is only attached to the
        // RecyclerView when comments arrive in handleCommentDisplay.
        livecommentadapter = new Livecommentadapter(LiveStream.this, livecommentmodels);
        // Click handlers are wired before the receiver is registered. The Firebase listeners and
        // the stream itself wait for whenOnline.
        handleClickEventsAndEventListeners();
        handleNetworkChanges();
        // setting life cycle to manage Player
        getLifecycle().addObserver(youTubePlayerView);
    }

    /**
     * Registers a connectivity receiver. Its online callback starts the stream and attaches all
     * live listeners; its offline callback shows a blocking dialog. The receiver is unregistered
     * in onDestroy.
     */
    private void handleNetworkChanges() {
        networkChangeReceiver = new NetworkChangeReceiver(new NetworkAction()
        {

            @Override public void whenOnline() {
                try {
                    // The stream connection and the listeners are set up on the first online
                    // event only; later connectivity broadcasts would stack a second set.
                    if (connectToLiveStream != null) return;
                    // A non-null connectToLiveStream also marks that setup has already run, which
                    // is what the guard above tests.
                    connectToLiveStream = new ConnectToLiveStream(LiveStream.this, youTubePlayerView);
                    connectToLiveStream.getStreamUrl();
                    // Each of these four calls attaches listeners that stay active until
                    // onDestroy.
                    floatEmojisWhenValueChanges();
                    checkCommentStatus();
                    updateClickedEmojiCountsTextView();
                    handleCommentDisplay();
                }catch (Exception e){
                    Log.e("TAG","unable to receive broadcast");
                }
            }

            @Override public void whenOffline() {
                try {
                    // The dialog cannot be cancelled, so the only way out is the Return button,
                    // which finishes the activity.
                    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(LiveStream.this)
                            .setTitle("You're offline")
                            .setMessage("The live stream page cannot load except you're back online. Check your internet connection")
                            .setCancelable(false)
                            .setNegativeButton("Return", (dialog, which) -> {
                                finish();
                            });
                    builder.show();
                }catch (Exception e){
                    Log.e("TAG","unable to receive broadcast");
                }
            }
        });
        // CONNECTIVITY_ACTION is a sticky broadcast, so the receiver gets the current network
        // state right after registering.
        registerReceiver(networkChangeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Wires the comment editor toggles, the share button and the reaction buttons, then records
     * this user in the dated viewers node. The date string is captured once here, so taps keep
     * counting into the node for the day the screen was opened.
     */
    private void handleClickEventsAndEventListeners() {
        // Closing the editor clears the draft and restores the reaction row. The box width returns
        // to wrap content so it shrinks around the buttons again.
        closeEdittext.setOnClickListener(v -> {
            editText.setText("");
            editText.setVisibility(View.GONE);
            sendComment.setVisibility(View.GONE);
            closeEdittext.setVisibility(View.GONE);
            commentImg_btn.setVisibility(View.VISIBLE);
            love_emoji.setVisibility(View.VISIBLE);
            like_btn.setVisibility(View.VISIBLE);
            share_live.setVisibility(View.VISIBLE);
            pray_hand.setVisibility(View.VISIBLE);
            count_likes.setVisibility(View.VISIBLE);
            count_prayHand.setVisibility(View.VISIBLE);
            count_loveEmojis.setVisibility(View.VISIBLE);
            comment_box.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
        });
        // Opening the editor hides the reaction buttons, counters and share button. It widens the
        // box to full width so the text field has room.
        commentImg_btn.setOnClickListener(v -> {
            editText.setVisibility(View.VISIBLE);
            commentImg_btn.setVisibility(View.GONE);
            love_emoji.setVisibility(View.GONE);
            like_btn.setVisibility(View.GONE);
            pray_hand.setVisibility(View.GONE);
            sendComment.setVisibility(View.VISIBLE);
            share_live.setVisibility(View.GONE);
            count_likes.setVisibility(View.GONE);
            count_prayHand.setVisibility(View.GONE);
            count_loveEmojis.setVisibility(View.GONE);
            closeEdittext.setVisibility(View.VISIBLE);
            comment_box.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        });
        sendComment.setOnClickListener(this::handleSendComment);
        share_live.setOnClickListener(v -> {
            // A single read is used, so the share chooser opens once per tap.
            FirebaseDatabase.getInstance().getReference("Banner/hbrLiveSettings/programType")
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                            // A missing programType value ends the read without opening the share
                            // chooser.
                            String programType = snapshot.getValue(String.class);
                            if (programType == null) return;
                            // Spaces in the program type become %20 so the value fits in the URL
                            // query.
                            String program = "https://live-share.example/live?watch="+programType.replace(" ","%20");
                            Intent shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, program);
                            startActivity(Intent.createChooser(shareIntent, "share"));
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {

                        }
                    });

        });
        if (editText.isFocusable()) {
            editText.setMaxLines(3);
        }
        // Formatted with the default locale as zero-padded year-month-day. This key names the live
        // and Views nodes for the day.
        String liveDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
        // Each reaction button increments its own child under live/<date> through a transaction.
        // The floating emoji comes from the listeners in floatEmojisWhenValueChanges, not directly
        // from this tap.
        like_btn.setOnClickListener(v -> {
            countEmojiClicked(liveDate, "likeEmoji");
            reactionButtonClicked = "likeEmoji";
        });
        love_emoji.setOnClickListener(v -> {
            countEmojiClicked(liveDate, "heartEmoji");
            reactionButtonClicked = "heartEmoji";
        });
        pray_hand.setOnClickListener(v -> {
            countEmojiClicked(liveDate, "prayEmoji");
            reactionButtonClicked = "prayEmoji";
        });
        add_reactions.setOnClickListener(v -> new EmojisBottomSheets().
                show(getSupportFragmentManager(),"emojis bottom-sheet"));
        // Guests without an email get a generated id from timeID, so each guest visit makes a new
        // viewer key.
        String user_id = user.regEmail != null ? user.regEmail : "hbrUser"+GeneralFunctionalClass.timeID();
        // The path is Views joined directly to the date string, with the id passed through
        // sanitizeText as the child key.
        viewersRef = FirebaseDatabase.getInstance().getReference("Views"+liveDate+"/"+trimmer.sanitizeText(user_id));
        viewersRef.runTransaction(new Transaction.Handler() {
            @NonNull
            @Override
            public Transaction.Result doTransaction(@NonNull MutableData currentData) {
                // The name is written only when the node is empty, so a second entry by the same
                // user does not overwrite the first. Guests are listed under their generated id.
                String oldValue = currentData.getValue(String.class);
                if (oldValue == null){
                    currentData.setValue(user.regUserName != null ? user.regUserName : user_id);
                }
                return Transaction.success(currentData);
            }
            @Override
            public void onComplete(@Nullable DatabaseError error, boolean committed, @Nullable DataSnapshot currentData) {

            }
        });
    }

    /**
     * Keeps the three counters in step with the day's totals through one listener on the whole
     * live/<date> node. A present child updates its counter's text and makes it visible. An absent
     * child leaves that counter's text and visibility unchanged.
     */
    private void updateClickedEmojiCountsTextView() {
        String date = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference("live/"+date);
        listen(ref, new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.child("likeEmoji").getValue(Integer.class)!=null){
                    // The child is read a second time to unbox it. The null check above prevents
                    // the NullPointerException unboxing would throw on a missing child.
                    int count = snapshot.child("likeEmoji").getValue(Integer.class);
                    count_likes.setText(trimmer.formatNumber(count));
                    count_likes.setVisibility(View.VISIBLE);
                }
                if (snapshot.child("heartEmoji").getValue(Integer.class)!=null){
                    int count = snapshot.child("heartEmoji").getValue(Integer.class);
                    count_loveEmojis.setText(trimmer.formatNumber(count));
                    count_loveEmojis.setVisibility(View.VISIBLE);
                }
                if (snapshot.child("prayEmoji").getValue(Integer.class)!=null){
                    int count = snapshot.child("prayEmoji").getValue(Integer.class);
                    count_prayHand.setText(trimmer.formatNumber(count));
                    count_prayHand.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    /**
     * Follows the host's comment setting and enables or disables the input and reaction controls
     * to match. Matching is exact and case sensitive on the three strings. Any other value, or
     * null, leaves the controls as they were.
     */
    private void checkCommentStatus() {
        listen(FirebaseDatabase.getInstance()
                .getReference("Banner/hbrLiveSettings/comment"),
                new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        String status = snapshot.getValue(String.class);
                        if (status != null){
                            switch (status){
                                case "enable":
                                    commentImg_btn.setEnabled(true);
                                    editText.setEnabled(true);
                                    editText.setHint("write your comment");
                                    sendComment.setEnabled(true);
                                    like_btn.setEnabled(true);
                                    love_emoji.setEnabled(true);
                                    pray_hand.setEnabled(true);
                                    add_reactions.setEnabled(true);
                                    break;
                                // Fully disabled turns off commenting and every reaction button.
                                case "fully disable":
                                    commentImg_btn.setEnabled(false);
                                    editText.setEnabled(false);
                                    editText.setHint("Comment session fully disabled by host. No comments required from participants");
                                    sendComment.setEnabled(false);
                                    like_btn.setEnabled(false);
                                    love_emoji.setEnabled(false);
                                    pray_hand.setEnabled(false);
                                    add_reactions.setEnabled(false);
                                    break;
                                // Partially disabled blocks comments but keeps all reactions
                                // available.
                                case "Partially disable":
                                    commentImg_btn.setEnabled(false);
                                    editText.setEnabled(false);
                                    editText.setHint("Comment session partially disabled by host. You can only add reactions");
                                    sendComment.setEnabled(false);
                                    like_btn.setEnabled(true);
                                    love_emoji.setEnabled(true);
                                    pray_hand.setEnabled(true);
                                    add_reactions.setEnabled(true);
                                    break;
                            }
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {

                    }
                });
    }

    /**
     * Attaches one listener per reaction child, so each change floats the matching emoji above its
     * button. Firebase fires a value listener once on attach with the current data, so an existing
     * count floats one emoji on first load too.
     */
    private void floatEmojisWhenValueChanges() {
        String date = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
        DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference("live/"+date);
        listen(databaseReference.child("likeEmoji"), new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.getValue(Integer.class) != null){
                    currentLikeCount = snapshot.getValue(Integer.class);
                    nextLikeCount = currentLikeCount + 1;
                    // Because next is always one more than current, the check passes for any count
                    // below Integer.MAX_VALUE. For example, a count of 41 gives 42, and one like
                    // emoji floats.
                    if (nextLikeCount > currentLikeCount){
                        flyEmoji(R.drawable.likeemoji, like_btn);
                    }
                    // Posted to the main looper, where Firebase callbacks run. Two seconds later
                    // nextLikeCount drops to 0 until the next update sets it again.
                    new Handler().postDelayed(() -> nextLikeCount = 0, 2000);
                }
            }
            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
        listen(databaseReference.child("heartEmoji"), new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.getValue(Integer.class) != null) {
                    currentLoveCount = snapshot.getValue(Integer.class);
                    nextLoveCount = currentLoveCount + 1;
                    // Same check as for likes: any heart count below Integer.MAX_VALUE floats one
                    // heart.
                    if (nextLoveCount > currentLoveCount) {
                        flyEmoji(R.drawable.heartlove, love_emoji);
                    }
                    new Handler().postDelayed(() -> nextLoveCount = 0, 2000);
                }
            }
            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
        listen(databaseReference.child("prayEmoji"), new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.getValue(Integer.class)!=null){
                    currentPrayCount = snapshot.getValue(Integer.class);
                    nextPrayCount = currentPrayCount+1;
                    // Same check again, floating one praying-hand emoji per reported count.
                    if (nextPrayCount > currentPrayCount){
                        flyEmoji(R.drawable.prayhand, pray_hand);
                    }
                    new Handler().postDelayed(() -> nextPrayCount = 0, 2000);
                }
            }
            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    /**
     * Validates and writes one comment document. Users with a non-empty regEmail write to
     * liveComments, which handleCommentDisplay shows. Everyone else writes to reviewComments,
     * which this screen does not read, and is told the comment awaits host approval.
     */
    private void handleSendComment(View v) {
        String collectionName;
        if (user.regEmail != null && !user.regEmail.isEmpty()){
            reg_userId = user.regEmail;
            reg_name = user.regUserName;
            reg_userPic = user.regProfilePic;
            collectionName = "liveComments";
        }
        else {
            // Guest names append the send time as HHmmss, so a send at 14:05:09 gives
            // hbrUser140509 and the name changes with every send.
            reg_name = "hbrUser"+new SimpleDateFormat("HHmmss", Locale.getDefault()).format(new Date());
            reg_userId = "";
            reg_userPic = "";
            collectionName = "reviewComments";
        }
        Date date = new Date();
        String liveDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date);
        // The same timeID value serves as both the document id and the docID field.
        String docID = GeneralFunctionalClass.timeID();
        fireStore = FirebaseFirestore.getInstance();
        String message = editText.getText().toString();
        // A blank or whitespace-only message stops here, before any write, and shows an error on
        // the field.
        if (message.trim().isEmpty()) {
            editText.setError("Write something");
            editText.requestFocus();
            return;
        }
        HashMap<String, Object> map = new HashMap<>();
        map.put("docID",docID);
        map.put("userName",reg_name);
        // For guests the id is the empty string before sanitizing.
        map.put("userID",trimmer.sanitizeText(reg_userId));
        map.put("message",message);
        map.put("userPic",reg_userPic);
        map.put("emoji","");
        // Epoch milliseconds; this is the field the display query sorts by.
        map.put("timestamp",new Date().getTime());
        map.put("date",liveDate);
        // set replaces the whole document at docID. The field is cleared only after the write
        // succeeds, so a failed send keeps the draft.
        fireStore.collection(collectionName).document(docID).set(map).addOnCompleteListener(task -> {
         if (task.isSuccessful()){
           editText.setText("");
           if (collectionName.equals("reviewComments")){
             // The indefinite Snackbar stays until the user taps ok. That action's handler is
             // empty, so tapping it only dismisses the Snackbar.
             Snackbar.make(v, "As a non registered user of the App, your comment will only appear after the host approval "+
                     "To prevent this behaviour, head on to the chat room to create an account.", BaseTransientBottomBar.LENGTH_INDEFINITE)
             .setTextMaxLines(12)
             .setAction("ok", view1 -> {

             })
                     .show();
         }
        }
        });
    }

    /**
     * Streams today's comments from liveComments in timestamp order and wires the hide and show
     * buttons for the list. Only ADDED changes are applied, so server-side edits and deletions do
     * not alter rows already shown.
     */
    private void handleCommentDisplay() {
        String liveDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
        fireStore = FirebaseFirestore.getInstance();
        commentsListener = fireStore.collection("liveComments")
                .whereEqualTo("date", liveDate)
                .orderBy("timestamp", Query.Direction.ASCENDING)
                .addSnapshotListener((value, error) -> {
                    if (error != null) {
                        Log.e("fire store error", "error getting docs");
                        return;
                    }
                    if (value != null) {
                        // The first snapshot reports every existing match as ADDED, so the initial
                        // load and later arrivals take the same path.
                        for (DocumentChange dc : value.getDocumentChanges()) {
                            if (dc.getType() == DocumentChange.Type.ADDED) {
                                try {
                                    livecommentmodels.add(dc.getDocument().toObject(Livecommentmodel.class));
                                    // The model is appended first, then the adapter is notified at
                                    // its last position. setAdapter runs on every added comment;
                                    // the first one attaches the adapter to the list.
                                    livecommentadapter.notifyItemInserted(livecommentadapter.getItemCount() - 1);
                                    livecommentadapter.notifyItemRangeChanged(livecommentadapter.getItemCount() - 1, livecommentmodels.size());
                                    recyclerView.setAdapter(livecommentadapter);
                                }catch (Exception ignored){
                                    Log.e("fire store error", "error getting docs");
                                }
                            }
                        }
                    }
                });
        hide_comments.setOnClickListener(v -> {
            Animation drawOut = AnimationUtils.loadAnimation(this, R.anim.draw_in);
            recyclerView.startAnimation(drawOut);
            // The view is hidden 340 ms later so the slide animation can play before the list
            // disappears.
            new Handler().postDelayed(() -> recyclerView.setVisibility(View.GONE), 340);
            show_comments.setVisibility(View.VISIBLE);
            hide_comments.setVisibility(View.GONE);
            // Hiding the list also hides the comment and add-reaction buttons, and the show button
            // below restores them.
            commentImg_btn.setVisibility(View.GONE);
            add_reactions.setVisibility(View.GONE);
        });
        show_comments.setOnClickListener(v -> {
            // The list is made visible before its animation starts, otherwise the animation would
            // play on a view that is gone.
            recyclerView.setVisibility(View.VISIBLE);
            Animation drawIn = AnimationUtils.loadAnimation(this, R.anim.draw_out);
            recyclerView.startAnimation(drawIn);
            show_comments.setVisibility(View.GONE);
            hide_comments.setVisibility(View.VISIBLE);
            commentImg_btn.setVisibility(View.VISIBLE);
            add_reactions.setVisibility(View.VISIBLE);
        });
    }

    /**
     * Adds one to live/<date>/<childEventName> in a transaction, so taps from many viewers at once
     * are not lost. The Firebase client may run doTransaction several times with fresh data until
     * it commits.
     */
    private void countEmojiClicked(String date, String childEventName) {
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference("live/"+date+"/"+childEventName);
        ref.runTransaction(new Transaction.Handler() {
            @NonNull
            @Override
            public Transaction.Result doTransaction(@NonNull MutableData currentData) {
                Integer oldValue = currentData.getValue(Integer.class);
                // A missing or zero count becomes 1; otherwise it rises by one, so 41 becomes 42.
                if (oldValue == null || oldValue == 0) {
                    currentData.setValue(1);
                } else {
                    currentData.setValue(oldValue + 1);
                }
                return Transaction.success(currentData);
            }
            @Override
            public void onComplete(@Nullable DatabaseError error, boolean committed, @Nullable DataSnapshot currentData) {
            }
        });
    }

    /**
     * Creates a new image view for the emoji and sizes and places it in the animation container by
     * emoji type. It then hands the view to EmojiAnimation for a 3000 ms run tied to the source
     * button.
     */
    private void flyEmoji(int emoji, View view) {
        CircleImageView circleImageView = new CircleImageView(this);
        circleImageView.setImageResource(emoji);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        if (isLandscape) {
            // Landscape uses a twentieth of the screen width and portrait a twelfth. A 1080 px
            // wide portrait screen gives 90 px.
            screenWidth = displayMetrics.widthPixels / 20;
        } else {
            screenWidth = displayMetrics.widthPixels / 12;
        }
        // A height of -1 is MATCH_PARENT, so the view spans the container height. The gravity
        // below places hearts at the start, likes in the center and praying hands at the end.
        FrameLayout.LayoutParams animLayoutParams = new FrameLayout.LayoutParams(screenWidth, -1);
        if (emoji ==R.drawable.heartlove){
            animLayoutParams.gravity = Gravity.START;
        }else if (emoji == R.drawable.likeemoji) {
            animLayoutParams.gravity = Gravity.CENTER;
        }else if (emoji == R.drawable.prayhand){
            animLayoutParams.gravity = Gravity.END;
        }
        circleImageView.setLayoutParams(animLayoutParams);
        circleImageView.getLayoutParams().width = screenWidth;
        // Each call adds a new child view to the container.
        animationContainer.addView(circleImageView);
        EmojiAnimation animation = new EmojiAnimation(circleImageView, 3000, LiveStream.this, view);
        animation.startEmojiAnimation();
    }

    /**
     * Attaches the listener and records it with its reference in dbListeners.
     * addValueEventListener returns the listener it was given, so that listener serves as the key.
     */
    private void listen(DatabaseReference ref, ValueEventListener listener) {
        dbListeners.put(ref.addValueEventListener(listener), ref);
    }

    /**
     * Adjusts the player height and the isLandscape flag when the orientation changes. Landscape
     * lets the player fill its parent; portrait sets it to a fraction of the screen height.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
            youTubePlayerView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            isLandscape = true;
        }
        else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int width = displayMetrics.widthPixels;
            int height = displayMetrics.heightPixels;
            // Every width band uses the same divisor, so the height is the screen height over 3.5,
            // truncated. A 2340 px tall screen gives 668 px.
            if (width >= 1080)
                youTubePlayerView.getLayoutParams().height = (int) (height / 3.5);
            else if (width >= 800)
                youTubePlayerView.getLayoutParams().height = (int) (height / 3.5);
            else if (width >= 600)
                youTubePlayerView.getLayoutParams().height = (int)(height / 3.5);
            else
                youTubePlayerView.getLayoutParams().height = (int)(height / 3.5);
            isLandscape = false;
        }

    }

    /**
     * Releases what the screen set up: the player, this user's viewer entry, the comment
     * registration, all recorded database listeners, the stream helper and the connectivity
     * receiver.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (youTubePlayerView != null) {
            try {
                youTubePlayerView.release();
            }
            catch (Exception e) {
                Log.e("playerViewErr","error releasing player");
            }
        }
        if (viewersRef != null){
            // Deleting the entry drops this user from the dated viewers node when the screen
            // closes.
            viewersRef.removeValue();
        }
        if (commentsListener != null){
            commentsListener.remove();
        }
        // Detaches each listener from the reference it was added to. The map is cleared afterwards
        // rather than during the loop, so iterating keySet stays valid.
        for (ValueEventListener listener : dbListeners.keySet()) {
            dbListeners.get(listener).removeEventListener(listener);
        }
        dbListeners.clear();
        if (connectToLiveStream != null) {
            try {
                connectToLiveStream.destroyExecutorServiceAndHandler();
            }
            catch (Exception e) {
                Log.e("TAG","error releasing resources");
            }
        }
        // Paired with the registerReceiver call in handleNetworkChanges, which onCreate makes.
        unregisterReceiver(networkChangeReceiver);
    }
}
