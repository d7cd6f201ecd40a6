/*
 * Handles a signed-in reader's reactions to blog posts: edifying and un-edifying, sharing, video
 * views, and opening a post on its focus screen. Each reaction updates a local SQLite-backed
 * store, then Firestore documents and integer counters under "Reactions/<postId>" in the Realtime
 * Database. Counters change through transactions, so concurrent clients do not lose increments.
 * Reader details are written to Firestore only when the matching "show details" preference is
 * true. The shared executor and main-thread handler serve only myLikedPost.
 * releaseHandlerAndService should be the last call on an instance.
 */
package com.renralia.hrmwbkslite.UtilityClass;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renralia.hrmwbkslite.Databases.LikedBlogDB;
import com.renralia.hrmwbkslite.Databases.SharedPostStore;
import com.renralia.hrmwbkslite.Databases.VideoViewedStore;
import com.renralia.hrmwbkslite.R;
import com.renralia.hrmwbkslite.RegisterPage;
import com.renralia.hrmwbkslite.SendNotification;
import com.renralia.hrmwbkslite.newActivities.PostOnFocus;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PostsExtendedClass {

    /**
     * Sized to the device's processor count; only myLikedPost submits work to it, to keep the
     * SQLite query off the main thread.
     */
    ExecutorService executorService;
    /**
     * Bound to the main Looper so background results can touch views, which must happen on the UI
     * thread.
     */
    Handler handler;
    GeneralFunctionalClass functionalClass = new GeneralFunctionalClass();
    Context context;
    CustomTextTrimmer trimmer = new CustomTextTrimmer();


    public PostsExtendedClass(Context context) {
        this.executorService = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
        this.handler = new Handler(Looper.getMainLooper());
        this.context = context;
    }

    /**
     * Reads the banner text once instead of keeping a listener attached, so later edits to the
     * node do not re-show the popup.
     */
    public void showHelperPopup(View anchorView) {
        FirebaseDatabase realtime = FirebaseDatabase.getInstance();
        realtime.getReference("Banner/whats_new/blog post").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // The stored text uses "**" as a line-break marker, so "New**Try it" shows as two
                // lines. If the node is missing, getValue returns null and no popup is shown.
                String stored = snapshot.getValue(String.class);
                if (stored == null) {
                    return;
                }
                String message = stored.replace("**", "\n");
                GeneralFunctionalClass.showPopupWindow(null,context, anchorView, message, "", "", "", "", "", R.color.Bangladesh_Green);
            }

            // A cancelled or denied read is ignored, and no popup appears.
            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    /**
     * Shutting down stops the executor from accepting more myLikedPost tasks. Clearing the handler
     * drops queued UI updates so they cannot run against views whose screen has gone. Both steps
     * are null-guarded.
     */
    public void releaseHandlerAndService() {
        if (executorService != null) {
            executorService.shutdown();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Requires a registered email; without one it only shows a Snackbar that links to
     * registration. Otherwise the like is saved locally and the toggle views are swapped before
     * any network call, so the UI does not wait on Firestore. The edified counter is then raised
     * on one of two paths chosen by the privacy preference.
     */
    public void trackEdifiedState(String postID, View edifiedFalse, View edifiedTrue, View anchorView, String blogger) {

        GeneralFunctionalClass.User user = functionalClass.getUserDetailsOnly(context);
        if (user.regEmail == null || user.regEmail.isEmpty()) {
            Snackbar.make(anchorView, "blog reactions disallowed, setup profile to activate features.", Snackbar.LENGTH_LONG)
                    .setTextMaxLines(3)
                    .setAction("ok", v -> context.startActivity(new Intent(context, RegisterPage.class)))
                    .show();

        } else {
            LikedBlogDB likedDataBase;
            likedDataBase = new LikedBlogDB(context);
            // Saved locally first so myLikedPost reports the post as liked even while offline.
            likedDataBase.saveLikedPostID(postID);

            Animation newAnim = AnimationUtils.loadAnimation(context, R.anim.slide_in_bottom);
            edifiedTrue.startAnimation(newAnim);
            edifiedTrue.setVisibility(View.VISIBLE);
            edifiedFalse.setVisibility(View.GONE);

            // "show details" defaults to false, so by default the reader's name and picture are
            // not published and only the counter changes.
            SharedPreferences sp = context.getSharedPreferences("liked post privacy", Context.MODE_PRIVATE);
            Boolean value = sp.getBoolean("show details", false);
            if (value) {
                //add details to people edified collection
                addUserDetailsToEdifiedDocInFireStore(postID, blogger);

            } else {
                // On this path the counter and notification run at once; on the details path they
                // wait for both Firestore writes.
                notifyEdifiedEvent(postID, blogger, user.regUserName, user.regEmail);
            }
        }
    }

    /**
     * Writes the reader's details to "edified souls", and only if that succeeds adds their email
     * to the post's "edifiedby" array. Only after that update succeeds does it raise the counter
     * and notify. A failure at either step leaves the counter unchanged, and only a failed post
     * update is logged.
     */
    public void addUserDetailsToEdifiedDocInFireStore(String postID, String blogger) {

        GeneralFunctionalClass.User user = functionalClass.getUserDetailsOnly(context);
        String userEmail = user.regEmail;
        String userPic = user.regProfilePic;
        String userName = user.regUserName;
        String safeUserEmail = trimmer.sanitizeText(userEmail);
        // The sanitised email joined with the post ID, for example "abc" + "P1" gives "abcP1".
        // removeEdified builds the same ID, so its delete hits the same document, and a repeated
        // edify overwrites it rather than adding a duplicate.
        String edifiedID = safeUserEmail + postID;
        String edifiedDate = GeneralFunctionalClass.GetCurrentDate24Hour();
        FieldValue setServerTimestamp = FieldValue.serverTimestamp();

        HashMap<String, Object> edified = new HashMap<>();
        edified.put("edifiedID", edifiedID);
        edified.put("name", userName);
        edified.put("display_picture", userPic);
        edified.put("date_reacted", edifiedDate);
        edified.put("post_doc_id", postID);
        edified.put("timestamp", setServerTimestamp);

        HashMap<String, Object> updateEdifiedBy = new HashMap<>();
        // arrayUnion adds the email only if it is absent, so a repeated edify leaves the array
        // unchanged.
        updateEdifiedBy.put("edifiedby", FieldValue.arrayUnion(userEmail));

        FirebaseFirestore firebaseFirestore = FirebaseFirestore.getInstance();

        firebaseFirestore.collection("edified souls").document(edifiedID)
                .set(edified).addOnCompleteListener(task -> {

                    if (task.isSuccessful()) {

                        firebaseFirestore.collection("Blog Posts").document(postID)
                                .update(updateEdifiedBy).addOnSuccessListener(aVoid -> {

                                    notifyEdifiedEvent(postID, blogger, userName, userEmail);

                                })
                                .addOnFailureListener(e -> Log.e("Updating post err", e.getMessage()));
                    }

                });
    }

    /**
     * Mirror of trackEdifiedState: checks registration, removes the local like, swaps the views
     * back, deletes the details document, then updates the post array and lowers the counter.
     */
    public void removeEdified(String postID, View edifiedFalse, View edifiedTrue, View anchorView) {

        GeneralFunctionalClass.User user = functionalClass.getUserDetailsOnly(context);
        if (user.regEmail == null || user.regEmail.isEmpty()) {
            Snackbar.make(anchorView, "blog reactions disallowed, create account to activate features.", Snackbar.LENGTH_LONG)
                    .setTextMaxLines(3)
                    .setAction("ok", v -> context.startActivity(new Intent(context, RegisterPage.class)))
                    .show();

        } else {
            LikedBlogDB likedDataBase;
            likedDataBase = new LikedBlogDB(context);
            // Removed before the network calls, so the local state reverts even if the Firestore
            // delete fails.
            likedDataBase.removeLikedPostID(postID);

            Animation newAnim = AnimationUtils.loadAnimation(context, R.anim.slide_out_buttom);
            edifiedTrue.startAnimation(newAnim);
            edifiedTrue.setVisibility(View.GONE);
            edifiedFalse.setVisibility(View.VISIBLE);

            String userEmail = user.regEmail;
            String safeUserEmail = trimmer.sanitizeText(userEmail);
            // Must match the ID built in addUserDetailsToEdifiedDocInFireStore, or the delete
            // would miss the stored document.
            String edifiedID = safeUserEmail + postID;
            HashMap<String, Object> updateEdifiedBy = new HashMap<>();
            updateEdifiedBy.put("edifiedby", FieldValue.arrayRemove(userEmail));

            FirebaseFirestore firebaseFirestore = FirebaseFirestore.getInstance();

            // Deleting a document that does not exist still succeeds in Firestore. That covers
            // readers who edified with details hidden, so the counter is still lowered for them.
            firebaseFirestore.collection("edified souls").document(edifiedID)
                    .delete().addOnSuccessListener(aVoid -> {

                        firebaseFirestore.collection("Blog Posts").document(postID)
                                .update(updateEdifiedBy).addOnFailureListener(e -> Log.e("Updating post err", e.getMessage()));

                        // Runs without waiting for the array update, so the counter drops even if
                        // removing the email fails.
                        notifyEdifiedRemovedEvent(postID);

                    });
        }
    }

    /**
     * Shares a post link. When msg is a storage image URL, the image is attached; a copy saved
     * earlier in the app's external files directory is reused instead of downloaded again. If the
     * download fails, the link is shared as text.
     */
    public void shareBlogPost(Context context, String bloggerName, String blogId, String msg) {

        Dialog mAlertDialog =  GeneralFunctionalClass.CustomProgressDialog(context,"",true,true);

        // Shared body text, a fixed header plus the author name and a link ending in the post ID.
        String content = "Divine blogs\n\nPost from " + bloggerName + "\nhttps://blogreader.example/divineblog/" + blogId;
        if (msg != null && !msg.isEmpty()) {
            //share image as well
            String name = MyGeneralClass.getNameFromStorageUrl(msg) + ".jpg";
            File localfile = new File(context.getExternalFilesDir(null), name);

            //check whether file exist
            if (localfile.exists()) {
                try {
                    //file exist do not download again
                    GeneralFunctionalClass.ShareMediaHelper(context, "image/jpeg", localfile, content);
                    notifyBlogPostShared(blogId);

                    if (mAlertDialog.isShowing()){
                        mAlertDialog.dismiss();
                    }

                } catch (Exception e) {
                    Log.e("share post", "error sharing blog post");
                }

            } else {
                //file do not exist download to share
                FirebaseStorage firebasePictureStorage = FirebaseStorage.getInstance();
                // getFile writes straight into localfile. Its failure handler therefore removes
                // the file, because a partial file would pass the exists() check on the next
                // share.
                StorageReference dpReference = firebasePictureStorage.getReferenceFromUrl(msg);

                //download file
                dpReference.getFile(localfile).addOnSuccessListener(taskSnapshot -> {
                    try {
                        GeneralFunctionalClass.ShareMediaHelper(context, "image/jpeg", localfile, content);
                        notifyBlogPostShared(blogId);

                        if (mAlertDialog.isShowing()){
                            mAlertDialog.dismiss();
                        }

                    } catch (Exception e) {
                        Log.e("share post", "error sharing blog post");
                    }
                }).addOnFailureListener(e -> {
                    Log.e("share post", "error downloading blog post image");
                    if (mAlertDialog.isShowing()){
                        mAlertDialog.dismiss();
                    }
                    // A part-written file would otherwise be reused as the image.
                    if (localfile.exists() && !localfile.delete()){
                        Log.e("share post", "unable to remove partial download");
                    }
                    GeneralFunctionalClass.ShareTextHelper(context, content);
                    notifyBlogPostShared(blogId);
                });
            }

        } else {
            //share only text
            Intent r = new Intent(android.content.Intent.ACTION_SEND);
            r.setType("text/plain");
            r.putExtra(Intent.EXTRA_TEXT, content);
            context.startActivity(Intent.createChooser(r, "share"));

            notifyBlogPostShared(blogId);
            if (mAlertDialog.isShowing()){
                mAlertDialog.dismiss();
            }
        }
    }

    /**
     * Opens PostOnFocus with the post fields as extras. The comment flag is passed through as
     * "open comment".
     */
    public void handleCommentBtnClicked(
            Context context,
            String blogger,
            String blog_on_focus,
            String date,
            String display_picture,
            String Msg,
            String videoUrl,
            boolean comment) {

        Intent intent = new Intent(context, PostOnFocus.class);
        intent.putExtra("blog on focus", blog_on_focus);
        intent.putExtra("blogger name", blogger);
        intent.putExtra("blog date", date);
        intent.putExtra("profile pic", display_picture);
        intent.putExtra("blog message", Msg);
        // The image list is always sent empty from here.
        intent.putStringArrayListExtra("imageurls", new ArrayList<>());
        intent.putExtra("videoUrl", videoUrl);
        intent.putExtra("open comment", comment);
        context.startActivity(intent);
    }

    /**
     * The liked lookup runs on the executor, and the view swap is posted back through the
     * main-thread handler. Callers must not touch the two views' visibility expecting a
     * synchronous result.
     */
    public void myLikedPost(String postDocId, View likedView, View unlikedView) {

        LikedBlogDB db = new LikedBlogDB(context);
        executorService.execute(() -> {

            Cursor cursor = null;
            boolean isLiked;

            try {
                // Retrieve blog
                cursor = db.getLikedPostID(postDocId);
                // Check whether the post is in the liked list
                isLiked = cursor.getCount() > 0;

            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                // The helper is closed in the same finally as the cursor, so each call opens and
                // releases its own connection.
                db.close();
            }

            // Update UI on the main thread
            boolean finalIsLiked = isLiked;
            handler.post(() -> {
                if (finalIsLiked) {
                    likedView.setVisibility(View.VISIBLE);
                    unlikedView.setVisibility(View.GONE);
                } else {
                    likedView.setVisibility(View.GONE);
                    unlikedView.setVisibility(View.VISIBLE);
                }
            });
        });
    }

    /**
     * Counts a view at most once per device. Only when VideoViewedStore has no row for blogId does
     * it raise the views counter, optionally publish details, and record the ID locally. A null
     * cursor is treated like an empty one. Any exception, including from the stores, is rethrown
     * unchecked to the caller.
     */
    public void notifyBlogVideoWatched(String blogId) {

        try (VideoViewedStore db = new VideoViewedStore(context);) {
            try (Cursor cursor = db.getVideoWatched(blogId);) {
                if (cursor != null && cursor.getCount() == 0) {

                    //add video to viewed video collection
                    addVideoViewedToRealtimeDB(blogId);
                    addUserDetailsToViewedVideoDocInFireStoreDB(blogId);
                    db.addVideoToViewsDB(blogId);
                }else if (cursor == null){
                    //add video to viewed video collection
                    addVideoViewedToRealtimeDB(blogId);
                    addUserDetailsToViewedVideoDocInFireStoreDB(blogId);
                    db.addVideoToViewsDB(blogId);
                }
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Increments "Reactions/<blogId>/views" in a transaction, which Firebase retries if another
     * client changes the value first.
     */
    private void addVideoViewedToRealtimeDB(String blogId) {

        FirebaseDatabase realtimeInstance = FirebaseDatabase.getInstance();
        realtimeInstance.getReference("Reactions/" + blogId + "/views").
                runTransaction(new Transaction.Handler() {
                    @NonNull
                    @Override
                    public Transaction.Result doTransaction(@NonNull MutableData mutableData) {
                        Integer v = mutableData.getValue(Integer.class);

                        // A missing or zero value becomes 1, and any other value v becomes v + 1;
                        // for example, 4 becomes 5. The completion result is ignored.
                        if (v == null || v == 0) {
                            mutableData.setValue(1);
                        } else {
                            int i = v + 1;
                            mutableData.setValue(i);
                        }
                        return Transaction.success(mutableData);
                    }

                    @Override
                    public void onComplete(@Nullable DatabaseError databaseError, boolean committed, @Nullable DataSnapshot dataSnapshot) {

                    }
                });
    }

    /**
     * Publishes a "viewed blog post" document only when the "viewed videos privacy" preference
     * allows it, which it does not by default. The document ID comes from timeID, so each
     * qualifying view adds a new document rather than overwriting one. A toast confirms success.
     */
    public void addUserDetailsToViewedVideoDocInFireStoreDB(String postID) {

        GeneralFunctionalClass.User user = functionalClass.getUserDetailsOnly(context);
        SharedPreferences p = context.getSharedPreferences("viewed videos privacy", Context.MODE_PRIVATE);
        boolean permission = p.getBoolean("show details", false);
        if (permission) {
            FirebaseFirestore firestore = FirebaseFirestore.getInstance();

            String docID = GeneralFunctionalClass.timeID();
            String date = GeneralFunctionalClass.GetCurrentDate24Hour();
            FieldValue setServerTimeStamp = FieldValue.serverTimestamp();

            HashMap<String, Object> sharedPost = new HashMap<>();
            sharedPost.put("docID", docID);
            sharedPost.put("name", user.regUserName);
            sharedPost.put("user_id", user.regUserID);
            sharedPost.put("date", date);
            sharedPost.put("post_doc_id", postID);
            sharedPost.put("timestamp", setServerTimeStamp);

            firestore.collection("viewed blog post").document(docID)
                    .set(sharedPost).addOnCompleteListener(task -> {
                        if (task.isSuccessful()) {
                            Toast.makeText(context, "Details added to people who watched", Toast.LENGTH_LONG).show();
                        }
                    });
        }
    }


    /**
     * Same once-per-device rule as notifyBlogVideoWatched, using SharedPostStore. Only the first
     * share of a post from this device raises the shares counter and may publish details. Every
     * share path in shareBlogPost calls this after handing off the share.
     */
    public void notifyBlogPostShared(String blogId) {

        try (SharedPostStore db = new SharedPostStore(context);) {
            try (Cursor cursor = db.getPostShared(blogId);) {
                if (cursor != null && cursor.getCount() == 0) {

                    //add this post to shared collection list
                    addSharedPostToRealtimeDB(blogId);
                    addUserDetailsToSharesDocInFireStoreDB(blogId);

                    db.addPostToSharedDB(blogId);

                }else if (cursor == null){

                    //add this post to shared collection list
                    addSharedPostToRealtimeDB(blogId);
                    addUserDetailsToSharesDocInFireStoreDB(blogId);

                    db.addPostToSharedDB(blogId);
                }
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Transactional increment of "Reactions/<blogId>/shares": missing or 0 becomes 1, and 7
     * becomes 8. Failures are not reported.
     */
    public void addSharedPostToRealtimeDB(String blogId) {

        FirebaseDatabase realtimeInstance = FirebaseDatabase.getInstance();

        realtimeInstance.getReference("Reactions/" + blogId + "/shares").
                runTransaction(new Transaction.Handler() {
                    @NonNull
                    @Override
                    public Transaction.Result doTransaction(@NonNull MutableData mutableData) {
                        Integer v = mutableData.getValue(Integer.class);

                        if (v == null || v == 0) {
                            mutableData.setValue(1);
                        } else {
                            int i = v + 1;
                            mutableData.setValue(i);
                        }
                        return Transaction.success(mutableData);
                    }

                    @Override
                    public void onComplete(@Nullable DatabaseError databaseError, boolean committed, @Nullable DataSnapshot dataSnapshot) {

                    }
                });
    }

    /**
     * Like addUserDetailsToViewedVideoDocInFireStoreDB, but it is gated by "shared post privacy"
     * and writes to "shared posts".
     */
    public void addUserDetailsToSharesDocInFireStoreDB(String postID) {

        GeneralFunctionalClass.User user = functionalClass.getUserDetailsOnly(context);
        SharedPreferences p = context.getSharedPreferences("shared post privacy", Context.MODE_PRIVATE);
        boolean permission = p.getBoolean("show details", false);
        if (permission) {
            FirebaseFirestore firestore = FirebaseFirestore.getInstance();

            String docID = GeneralFunctionalClass.timeID();
            String date = GeneralFunctionalClass.GetCurrentDate24Hour();
            FieldValue setServerTimeStamp = FieldValue.serverTimestamp();

            HashMap<String, Object> sharedPost = new HashMap<>();
            sharedPost.put("docID", docID);
            sharedPost.put("name", user.regUserName);
            sharedPost.put("user_id", user.regUserID);
            sharedPost.put("date", date);
            sharedPost.put("post_doc_id", postID);
            sharedPost.put("timestamp", setServerTimeStamp);

            firestore.collection("shared posts").document(docID)
                    .set(sharedPost).addOnCompleteListener(task -> {
                        if (task.isSuccessful()) {
                            Toast.makeText(context, "Details added to people who shared", Toast.LENGTH_LONG).show();
                        }
                    });
        }
    }

    /**
     * Increments "Reactions/<blog_on_focus>/edified", then sends the topic push and stores the
     * notification record. The last parameter receives the reactor's email from both callers and
     * is passed on as the record's profile reference.
     */
    public void notifyEdifiedEvent(String blog_on_focus, String blogger_name, String edifiedByUserName, String userProfileRef) {

        FirebaseDatabase realtimeInstance = FirebaseDatabase.getInstance();

        realtimeInstance.getReference("Reactions/" + blog_on_focus + "/edified").
                runTransaction(new Transaction.Handler() {
                    @NonNull
                    @Override
                    public Transaction.Result doTransaction(@NonNull MutableData mutableData) {
                        Integer v = mutableData.getValue(Integer.class);

                        if (v == null || v == 0) {
                            mutableData.setValue(1);
                        } else {
                            int i = v + 1;
                            mutableData.setValue(i);
                        }

                        return Transaction.success(mutableData);
                    }

                    @Override
                    public void onComplete(@Nullable DatabaseError databaseError, boolean committed, @Nullable DataSnapshot dataSnapshot) {
                        // An aborted or failed transaction sends nothing, so readers are never
                        // notified of an edify that was not counted.
                        if (databaseError != null || !committed) {
                            return;
                        }
                        // The notification is sent once, after the transaction commits. Any
                        // failure is logged and does not affect the increment.
                        try {

                            MyGeneralClass mgc = new MyGeneralClass();
                            SendNotification sendNotification = new SendNotification(context);

                            String title = context.getString(R.string.divine_blogs_full);
                            // Built from the caller's names, for example "Ann was edified by: Bo's
                            // post" followed by two hearts.
                            String message = edifiedByUserName + " was edified by: " + blogger_name + "'s post \u2764\uFE0F\u2764\uFE0F";
                            String url = "https://imageref404.jpg";

                            sendNotification.sendBlogPostNotification(title, message, url, blog_on_focus, "divine_blogs_topic_v1");
                            mgc.addNotificationToFireStore(title, message, url, blog_on_focus, "divine_blogs_topic_v1", userProfileRef, "");
                        } catch (Exception e) {
                            Log.e("notificationErr", "unable to send notification");
                        }
                    }
                });
    }

    /**
     * Transactional decrement of the edified counter. It needs no registration check, since
     * removeEdified checks before calling it.
     */
    public void notifyEdifiedRemovedEvent(String blog_on_focus) {

        FirebaseDatabase realtimeInstance = FirebaseDatabase.getInstance();

        realtimeInstance.getReference("Reactions/" + blog_on_focus + "/edified").
                runTransaction(new Transaction.Handler() {
                    @NonNull
                    @Override
                    public Transaction.Result doTransaction(@NonNull MutableData mutableData) {
                        Integer v = mutableData.getValue(Integer.class);

                        // A missing or zero value is left untouched, so the counter never goes
                        // below zero: 3 becomes 2, but 0 stays 0.
                        if (v == null || v == 0) {

                        } else {
                            int i = v - 1;
                            mutableData.setValue(i);
                        }

                        // The transaction returns success even when unchanged, so it commits
                        // without writing a new value.
                        return Transaction.success(mutableData);
                    }

                    @Override
                    public void onComplete(@Nullable DatabaseError databaseError, boolean committed, @Nullable DataSnapshot dataSnapshot) {

                    }
                });
    }

}
