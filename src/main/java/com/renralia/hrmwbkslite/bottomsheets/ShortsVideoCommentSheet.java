/*
 * Shows the live comments for one short video and lets a signed-in user post a new one.
 * onViewCreated applies the saved night-mode choice, binds a bottom-stacked RecyclerView to a
 * local list, and registers a Firestore snapshot listener that appends each newly added comment
 * for this video. Sending a comment takes four steps in order: it writes the document, adds a
 * server timestamp in a second write, increments the video's comment counter in the Realtime
 * Database, and then posts a notification. The listener registration and adapter are kept in
 * fields so that onDismiss can release them.
 */
package com.renralia.hrmwbkslite.bottomsheets;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renralia.hrmwbkslite.R;
import com.renralia.hrmwbkslite.SendNotification;
import com.renralia.hrmwbkslite.UtilityClass.CustomTextTrimmer;
import com.renralia.hrmwbkslite.UtilityClass.GeneralFunctionalClass;
import com.renralia.hrmwbkslite.UtilityClass.MyGeneralClass;
import com.renralia.hrmwbkslite.adapter.BlogCommentAdapter;
import com.renralia.hrmwbkslite.model.BlogCommentModel;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.firebase.Timestamp;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;
import com.google.firebase.firestore.DocumentChange;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The video ID filters which comments are loaded and tags new ones, and the creator name is used
 * only in the notification text.
 */
public class ShortsVideoCommentSheet extends BottomSheetDialogFragment {
    private String videoID, creatorName;
    BlogCommentAdapter adapter;
    ListenerRegistration listenerRegistration;
    GeneralFunctionalClass functionalClass = new GeneralFunctionalClass();

    /**
     * An instance built through this constructor has null videoID and creatorName, so it is only
     * usable when onViewCreated dismisses it on a restore.
     */
    public ShortsVideoCommentSheet(){
        /*empty constructor*/
    }
    /**
     * Both values live only in fields and are not saved to arguments, so they do not survive the
     * sheet being recreated.
     */
    public ShortsVideoCommentSheet(String videoID, String creatorName){
        this.videoID = videoID;
        this.creatorName = creatorName;

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.blog_post_comment_layout, container, false);
    }

    /**
     * The dialog style comes from the "night mode" flag in the "Theme type selected" preferences,
     * which defaults to false and so to the light style.
     */
    @Nullable
    @Override
    public Dialog onCreateDialog(@Nullable Bundle icicle) {
        SharedPreferences preferences = getContext().getSharedPreferences("Theme type selected", Context.MODE_PRIVATE);
        boolean nightIsSelected = preferences.getBoolean("night mode", false);

        BottomSheetDialog dialog;

        if (nightIsSelected==true){
            dialog = new BottomSheetDialog(requireContext(), R.style.CustomBottomSheetDialogDarkTheme);
        }else {
            dialog = new BottomSheetDialog(requireContext(), R.style.CustomBottomSheetDialogTheme);
        }

        return dialog;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A sheet rebuilt by the system, after a rotation for one, has lost the values it was
        // opened with, so it closes.
        if (savedInstanceState != null) {
            dismiss();
            return;
        }
        EditText commentFromUser = view.findViewById(R.id.blogCommentsEdittext);
        ImageView send_user_comment = view.findViewById(R.id.sendCommentOnBlogPost);
        RecyclerView commentRecycler = view.findViewById(R.id.commentRecyclerviewForBlog);
        ProgressBar progressIndicator = view.findViewById(R.id.progressIndicator);
        ConstraintLayout constraintLayout = view.findViewById(R.id.constraintLayout);

        // Capping the input at five lines keeps a long comment from pushing the comment list off
        // the sheet.
        if(commentFromUser.isFocusable()){
            //set the number of lines the user can comment
            commentFromUser.setMaxLines(5);
        }

        // The flag is read again here because the send icon and sheet background are set on views,
        // while the dialog style alone does not change them.
        SharedPreferences preferences = getContext().getSharedPreferences("Theme type selected", Context.MODE_PRIVATE);
        boolean nightIsSelected = preferences.getBoolean("night mode", false);
        if (nightIsSelected==true){
            send_user_comment.setImageResource(R.drawable.outline_send_24_white);
            Drawable sheetBackground = ResourcesCompat.getDrawable(getResources(), R.drawable.bottom_sheet_background_dark, null);
            constraintLayout.setBackground(sheetBackground);
        }else {
            send_user_comment.setImageResource(R.drawable.ic_baseline_send_button);
            Drawable sheetBackground = ResourcesCompat.getDrawable(getResources(), R.drawable.bottom_sheet_background_white, null);
            constraintLayout.setBackground(sheetBackground);
        }

        // create a reference to the object of my user details class
        GeneralFunctionalClass.User userProfile = functionalClass.getUserDetailsOnly(getContext());

        //set up the comment section
            // Initialize Firestore db
            FirebaseFirestore firestore = FirebaseFirestore.getInstance();
            // Configure RecyclerView layout manager
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            // Stacking from the end keeps the newest comment, the last one added, next to the
            // input field at the bottom.
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            layoutManager.setStackFromEnd(true);
            commentRecycler.setLayoutManager(layoutManager);
            // Initialize and set adapter
            ArrayList<BlogCommentModel> comments = new ArrayList<>();
            adapter = new BlogCommentAdapter(getContext(), comments, "shorts_context");
            commentRecycler.setAdapter(adapter);


            // The registration is stored so that onDismiss can stop the stream; without that,
            // callbacks could keep adding to the list after the sheet closes.
            listenerRegistration = firestore.collection("shorts comments")
                    .orderBy("timestamp", Query.Direction.ASCENDING)
                    .whereEqualTo("blogOnFocus", videoID)
                    .addSnapshotListener((querySnapshot, error) -> {
                        // On a query error the current list is left as it is and nothing is
                        // retried here.
                        if (error != null) {
                            Log.e("TAG", "failed to get documents");
                            return;
                        }
                        if (querySnapshot != null) {
                            // get the comments
                            for (DocumentChange document : querySnapshot.getDocumentChanges()) {
                                // Only ADDED changes are handled, so a comment that is edited or
                                // deleted on the server keeps its old state in this list until the
                                // sheet is reopened.
                                if (document.getType() == DocumentChange.Type.ADDED) {
                                    try {
                                        BlogCommentModel commentList = new BlogCommentModel();
                                        commentList.setPost_commentID(document.getDocument().getString("post_commentID"));
                                        commentList.setPost_comment_name(document.getDocument().getString("post_comment_name"));
                                        commentList.setPost_comment_email(document.getDocument().getString("post_comment_email"));
                                        commentList.setCommenterProfilePic(document.getDocument().getString("commenterProfilePic"));
                                        commentList.setPost_comment_date(document.getDocument().getString("post_comment_date"));
                                        commentList.setPost_comment_text(document.getDocument().getString("post_comment_text"));
                                        commentList.setBlogOnFocus(document.getDocument().getString("blogOnFocus"));

                                        // add the timestamp in milliseconds
                                        // getting the timestamp as Timestamp object from Firestore
                                        Object timestampObj = document.getDocument().get("timestamp");

                                        // Handle timestamp and other fields
                                        if (timestampObj != null) {
                                            // A Firestore Timestamp is turned into epoch
                                            // milliseconds. A Long is taken as already in
                                            // milliseconds, and any other type leaves the model's
                                            // timestamp unset.
                                            if (timestampObj instanceof Timestamp) {
                                                Timestamp timestamp = (Timestamp) timestampObj;
                                                commentList.setTimestamp(timestamp.toDate().getTime());
                                            } else if (timestampObj instanceof Long) {
                                                Long timestamp = (Long) timestampObj;
                                                commentList.setTimestamp(timestamp);
                                            }
                                        }

                                        // Comments are appended in arrival order. The query is
                                        // oldest first, so the first batch fills the list from
                                        // oldest to newest.
                                        comments.add(commentList);
                                        // After the add, the count minus one is the index of the
                                        // new last row; for example, with three comments the index
                                        // is 2.
                                        adapter.notifyItemInserted(adapter.getItemCount() - 1);
                                        adapter.notifyItemChanged(adapter.getItemCount() - 1);


                                    } catch (Exception e) {
                                        // A document that throws while being mapped is skipped,
                                        // and the remaining changes in the same snapshot are still
                                        // processed.
                                        Log.e("TAG", "error fetching comments");
                                    }
                                }
                            }
                        }
                    });

        // send comment to the db
        send_user_comment.setOnClickListener(view1 -> {
            //check if the user profile data is available
            if (userProfile.regEmail == null || userProfile.regEmail.isEmpty() || userProfile.regUserName.isEmpty()){
                //show this dialog to the user
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getContext())
                        .setTitle("User not found")
                        .setMessage("Try setting up your profile to participate in the comment section");
                builder.show();
            }else if (commentFromUser.getText().toString().trim().isEmpty()) {
                commentFromUser.setError("write something");
                commentFromUser.requestFocus();
            }else {
                //if the user data is available
                send_user_comment.setEnabled(false);
                progressIndicator.setVisibility(View.VISIBLE);

                // get the comment details
                String commentID = GeneralFunctionalClass.timeID();
                String comment = commentFromUser.getText().toString();
                // This sentinel is resolved to the server's clock when the write is applied, not
                // to the device time used for post_comment_date.
                FieldValue timestamp = FieldValue.serverTimestamp();

                // create a hashmap to save data
                Map<String, Object> postObj = new HashMap<>();
                postObj.put("post_commentID", commentID);
                postObj.put("post_comment_name", userProfile.regUserName);
                postObj.put("post_comment_email", userProfile.regEmail);
                postObj.put("commenterProfilePic", userProfile.regProfilePic);
                String currentDate = GeneralFunctionalClass.GetCurrentDate24Hour();
                postObj.put("post_comment_date", currentDate);
                postObj.put("post_comment_text", comment);
                postObj.put("blogOnFocus", videoID);

                // clear edittext after extracting value; the text is put back if the write fails
                commentFromUser.setText("");
                // hide the keyboard after saving the comment properly
                View view2 = requireActivity().getCurrentFocus();
                GeneralFunctionalClass.hideKeyboard(getContext(), view2);

                //save the user's comment to firestore collection
                firestore.collection("shorts comments").document(commentID).set(postObj).addOnCompleteListener(task -> {
                    send_user_comment.setEnabled(true);
                    progressIndicator.setVisibility(View.GONE);
                    // Any failure reaches the else branch below, which restores the typed text and
                    // shows a toast.
                    if (task.isSuccessful()) {

                        //update the timestamp field in the saved post
                        firestore.collection("shorts comments")
                                .document(commentID)
                                .update("timestamp", timestamp);



                        //increment the number of comments for the short video in realtime database
                        DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference("shortsVideos/" + videoID + "/comments");
                        // doTransaction can run more than once if the value changes at the same
                        // time, so it only derives the new count from the value it is given. For
                        // example, 4 becomes 5, and a missing or zero count becomes 1.
                        databaseReference.runTransaction(new Transaction.Handler() {
                            @Override
                            public Transaction.Result doTransaction(MutableData mutableData) {
                                Integer currentCount = mutableData.getValue(Integer.class);
                                if (currentCount == null || currentCount == 0) {
                                    mutableData.setValue(1);
                                } else {
                                    mutableData.setValue(currentCount + 1);
                                }
                                return Transaction.success(mutableData);
                            }

                            // The result of the transaction is ignored, so a failed increment
                            // leaves the counter behind the real number of comments without any
                            // message.
                            @Override
                            public void onComplete(DatabaseError databaseError, boolean b, DataSnapshot dataSnapshot) {
                            }
                        });


                        //send a notification about the new comment
                        SendNotification notification = new SendNotification(getContext());
                        // By this point the comment is stored and counted, so a notification error
                        // is only logged and does not undo the post.
                        try {
                            // The same title, shortened text, image link, video ID and topic are
                            // passed both to the Firestore notification record and to the push
                            // notification on the next line, so the two stay matched.
                            new MyGeneralClass().addNotificationToFireStore(getContext().getString(R.string.short_videos), userProfile.regUserName+" commented on "+creatorName+"'s short video: " + CustomTextTrimmer.shortenText(comment), "https://imageref404.jpg", videoID, "divine_blogs_topic_v1", userProfile.regEmail, "");
                            notification.sendBlogPostNotification(getContext().getString(R.string.short_videos), userProfile.regUserName+" commented on "+creatorName+"'s short video: " + CustomTextTrimmer.shortenText(comment), "https://imageref404.jpg", videoID, "divine_blogs_topic_v1");
                        }catch (Exception e){
                            Log.e("notificationErr", "failed to send notification");
                        }
                    } else {
                        commentFromUser.setText(comment);
                        Toast.makeText(view1.getContext(), "Message not sent", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }



    /**
     * Both checks are needed because a sheet dismissed on restore returns from onViewCreated
     * before the listener and adapter are assigned.
     */
    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {

        // Remove the listener when the sheet is dismissed
        super.onDismiss(dialog);
        if (listenerRegistration != null) {
            listenerRegistration.remove();
        }
        if (adapter!=null){
            // Releases the listener the adapter holds for replied comments, as the snapshot
            // listener is released above.
            adapter.removeListenerForRepliedComments();
        }
    }


}
