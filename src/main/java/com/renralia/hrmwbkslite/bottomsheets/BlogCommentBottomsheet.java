/*
 * Shows the comments for one blog post in a bottom sheet, keeps that list live from Firestore and
 * lets the signed-in user post a new comment. onViewCreated builds one list that is shared by the
 * adapter and by a snapshot listener on "blog comments", which appends each added document. The
 * send handler writes a comment document; only after that write succeeds does it add a server
 * timestamp, increment the post's comment counter in the Realtime Database and send notifications.
 * The listener registration and the adapter are kept in fields so onDismiss can detach their
 * listeners.
 */
package com.renralia.hrmwbkslite.bottomsheets;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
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
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BlogCommentBottomsheet extends BottomSheetDialogFragment {
    /**
     * Assigned in onViewCreated and removed in onDismiss; it stays null when the sheet closes
     * itself on restore, because that return comes before the listener is added.
     */
    ListenerRegistration listenerRegistration;
    GeneralFunctionalClass functionalClass = new GeneralFunctionalClass();
    CustomTextTrimmer trimmer = new CustomTextTrimmer();
    /**
     * blog_on_focus selects which comments are queried, is stored in each new comment and forms
     * the counter path; name is used only in notification text, as the owner of the post.
     */
    private String blog_on_focus, name;
    /**
     * Kept as a field so onDismiss can tell the adapter to drop its listener for replied comments.
     */
    BlogCommentAdapter blogCommentAdapter;

    /**
     * The no-argument constructor leaves blog_on_focus and name null; a sheet that the system
     * rebuilds through it closes in onViewCreated.
     */
    public BlogCommentBottomsheet() {
    }

    public BlogCommentBottomsheet(String blog_on_focus, String name) {
        this.blog_on_focus = blog_on_focus;
        this.name = name;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.blog_post_comment_layout, container, false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog theme follows the same night mode flag that onViewCreated reads; when the
        // flag is unset, the light theme is used.
        SharedPreferences preference = getContext().getSharedPreferences("Theme type selected",
                Context.MODE_PRIVATE);
        if (preference.getBoolean("night mode", false)) {
            return new BottomSheetDialog(requireContext(), R.style.CustomBottomSheetDialogDarkTheme);
        }
        return new BottomSheetDialog(requireContext(), R.style.CustomBottomSheetDialogTheme);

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
        EditText mCommentEdt = view.findViewById(R.id.blogCommentsEdittext);
        ImageView sendButton = view.findViewById(R.id.sendCommentOnBlogPost);
        RecyclerView commentRecyclerView = view.findViewById(R.id.commentRecyclerviewForBlog);
        ProgressBar progressBar = view.findViewById(R.id.progressIndicator);
        ConstraintLayout constraintLayout = view.findViewById(R.id.constraintLayout);

        SharedPreferences themePreference = getContext().getSharedPreferences("Theme type selected",
                Context.MODE_PRIVATE);
        boolean isDarkMode = themePreference.getBoolean("night mode", false);
        if (isDarkMode){
            sendButton.setImageResource(R.drawable.outline_send_24_white);
            constraintLayout.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.bottom_sheet_background_dark, null));
        }else {
            sendButton.setImageResource(R.drawable.ic_baseline_send_button);
            constraintLayout.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.bottom_sheet_background_white, null));
        }

        // Read once when the view is built, so the send handler checks and posts the profile as it
        // was at that moment.
        GeneralFunctionalClass.User userDetails = functionalClass.getUserDetailsOnly(getContext());

        LinearLayoutManager commentRecyclerLayout = new LinearLayoutManager(getContext());
        commentRecyclerLayout.setOrientation(RecyclerView.VERTICAL);
        // Stacking from the end keeps the list anchored at the bottom, where the newest comment
        // lands.
        commentRecyclerLayout.setStackFromEnd(true);
        commentRecyclerView.setLayoutManager(commentRecyclerLayout);
        ArrayList<BlogCommentModel> commentModels = new ArrayList<>();

        // The adapter holds the same commentModels list that the snapshot listener appends to, so
        // each add must be followed by a notify call for the row to show.
        blogCommentAdapter = new BlogCommentAdapter(getContext(), commentModels, "");

        commentRecyclerView.setAdapter(blogCommentAdapter);

        FirebaseFirestore firestore = FirebaseFirestore.getInstance();
        // Only comments whose blogOnFocus matches this post are delivered, in ascending timestamp
        // order. Firestore leaves out documents that lack the ordered field, so a new comment
        // reaches this listener only once its timestamp update lands. The first snapshot reports
        // every existing match as ADDED.
        listenerRegistration = firestore.collection("blog comments")
                .orderBy("timestamp", Query.Direction.ASCENDING)
                .whereEqualTo("blogOnFocus", blog_on_focus)
                .addSnapshotListener((value, error) -> {
                    if (error != null) {
                        Log.e("TAG", error.getMessage());
                        return;
                    }
                    if (value != null) {
                        for (DocumentChange dc : value.getDocumentChanges()) {
                            // Only additions change the list; modified or removed documents are
                            // ignored, so an edited or deleted comment stays as first shown while
                            // the sheet is open.
                            if (dc.getType() == DocumentChange.Type.ADDED) {
                                try {
                                    BlogCommentModel commentModel = new BlogCommentModel();
                                    commentModel.setPost_commentID(dc.getDocument().getString("post_commentID"));
                                    commentModel.setPost_comment_name(dc.getDocument().getString("post_comment_name"));
                                    commentModel.setPost_comment_email(dc.getDocument().getString("post_comment_email"));
                                    commentModel.setCommenterProfilePic(dc.getDocument().getString("commenterProfilePic"));
                                    commentModel.setPost_comment_date(dc.getDocument().getString("post_comment_date"));
                                    commentModel.setPost_comment_text(dc.getDocument().getString("post_comment_text"));
                                    commentModel.setBlogOnFocus(dc.getDocument().getString("blogOnFocus"));
                                    Object timestampObject = dc.getDocument().get("timestamp");
                                    // A Firestore Timestamp is turned into epoch milliseconds and
                                    // a Long is taken as already in milliseconds; any other type
                                    // leaves the model's timestamp unset.
                                    if (timestampObject instanceof Timestamp) {
                                        Timestamp timestamp = (Timestamp) timestampObject;
                                        long timestampAsMilliseconds = timestamp.toDate().getTime();
                                        commentModel.setTimestamp(timestampAsMilliseconds);
                                    } else if (timestampObject instanceof Long) {
                                        // If the timestamp is stored as milliseconds directly in Firestore
                                        long timestampAsMilliseconds = (Long) timestampObject;
                                        commentModel.setTimestamp(timestampAsMilliseconds);
                                    }
                                    // New documents are appended at the end, in the query's
                                    // ascending order, so the newest comments are at the bottom.
                                    commentModels.add(commentModel);
                                    // The new item is the last row: with three comments shown, the
                                    // list grows to four and position 3 is notified.
                                    blogCommentAdapter.notifyItemInserted(blogCommentAdapter.getItemCount() - 1);
                                    blogCommentAdapter.notifyItemChanged(blogCommentAdapter.getItemCount() - 1);
                                } catch (Exception er) {
                                    // An error while building one comment is logged, and the loop
                                    // moves on to the next change.
                                    Log.e("TAG", er.getMessage());
                                }
                            }
                        }
                    }
                });
        if (mCommentEdt.isFocusable()){
            mCommentEdt.setMaxLines(4);
        }
        // Applies the trimmer's limit of 500 to the comment field before any text is typed.
        trimmer.LimitOnEditText(mCommentEdt, 500);
        sendButton.setOnClickListener(v -> {

            // Proceed to send the comment
            if (userDetails.regEmail == null || userDetails.regEmail.isEmpty() || userDetails.regUserName.isEmpty()) {
                MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(getContext())
                        .setTitle("User not found")
                        .setMessage("Try setting up your profile to participate in the comment section");
                alertDialogBuilder.show();
            } else if (blog_on_focus == null || blog_on_focus.isEmpty()) {
                Toast.makeText(getContext(), "play video before commenting", Toast.LENGTH_LONG).show();
            } else if (mCommentEdt.getText().toString().trim().isEmpty()) {
                mCommentEdt.setError("write something");
                mCommentEdt.requestFocus();
            } else {

                // The button stays disabled and the progress bar showing until the write
                // completes.
                sendButton.setEnabled(false);
                progressBar.setVisibility(View.VISIBLE);
                // The same id names the document and fills post_commentID, so the two match for
                // every comment written here.
                String commentID = GeneralFunctionalClass.timeID();
                String commentText = mCommentEdt.getText().toString();
                // This is a sentinel, not a time; the server fills in its own clock when the later
                // update is applied.
                FieldValue serverTimestamp = FieldValue.serverTimestamp();
                // Build the blog comment document
                Map<String, Object> commentMap = new HashMap<>();
                commentMap.put("post_commentID", commentID);
                commentMap.put("post_comment_name", userDetails.regUserName);
                commentMap.put("post_comment_email", userDetails.regEmail);
                commentMap.put("commenterProfilePic", userDetails.regProfilePic);
                commentMap.put("post_comment_date", GeneralFunctionalClass.GetCurrentDate24Hour());
                commentMap.put("post_comment_text", commentText);
                commentMap.put("blogOnFocus", blog_on_focus);
                // Clear the text field; the text is put back if the write fails
                mCommentEdt.setText("");

                // Hides the keyboard for whichever view holds focus in the activity.
                View viewFocused = requireActivity().getCurrentFocus();
                GeneralFunctionalClass.hideKeyboard(getContext(), viewFocused);
                FirebaseFirestore iFirestore = FirebaseFirestore.getInstance();
                // The button and progress bar are reset on success and on failure alike, before
                // the result is checked.
                iFirestore.collection("blog comments").document(commentID).set(commentMap).addOnCompleteListener(task -> {
                    sendButton.setEnabled(true);
                    progressBar.setVisibility(View.GONE);
                    if (task.isSuccessful()) {
                        DocumentReference iDocumentReference = iFirestore.collection("blog comments").document(commentID);
                        // Adding the timestamp only after the set succeeds is what lets the
                        // comment appear in the listener's ordered query; the update's own outcome
                        // is not checked.
                        iDocumentReference.update("timestamp", serverTimestamp);

                        // Create a reference to blog comments counter node
                        FirebaseDatabase iDatabase = FirebaseDatabase.getInstance();
                        // The counter lives at Reactions/<post id>/comments, apart from the
                        // Firestore comment documents.
                        DatabaseReference commentReference = iDatabase.getReference("Reactions/" + blog_on_focus + "/comments");

                        // Start a transaction on the comments reference
                        commentReference.runTransaction(new Transaction.Handler() {
                            @NonNull
                            @Override
                            public Transaction.Result doTransaction(@NonNull MutableData mutableData) {
                                // Check if the node exists
                                Integer currentValue = mutableData.getValue(Integer.class);
                                // A missing or zero value starts the counter at 1, and anything
                                // else adds one: a stored 4 becomes 5.
                                if (currentValue == null || currentValue == 0) {
                                    // Node does not exist or value is 0, start the counter at one
                                    mutableData.setValue(1);
                                } else {
                                    // Node exists and has a value, increment the comment counter by one
                                    mutableData.setValue(currentValue + 1);
                                }

                                return Transaction.success(mutableData);
                            }

                            @Override
                            public void onComplete(@Nullable DatabaseError databaseError, boolean committed, @Nullable DataSnapshot dataSnapshot) {
                            }
                        });
                        // Both notification calls share one try block, so if writing the Firestore
                        // notification throws, the push is skipped; neither failure affects the
                        // saved comment. The Firestore record uses the shortened comment text,
                        // while the push uses the full text.
                        SendNotification sendNotification = new SendNotification(getContext());
                        try {
                            new MyGeneralClass().addNotificationToFireStore(getContext().getString(R.string.comments_on_blogs),
                                    userDetails.regUserName + " commented on " + name + "'s post: " + CustomTextTrimmer.shortenText(commentText),
                                    "https://imageref404.jpg",
                                    blog_on_focus, "divine_blogs_topic_v1", userDetails.regEmail, "");
                            sendNotification.sendBlogPostNotification(getContext().getString(R.string.comments_on_blogs),
                                    userDetails.regUserName + " commented on " + name + "'s post: " + commentText,
                                    "https://imageref404.jpg",
                                    blog_on_focus, "divine_blogs_topic_v1");
                        } catch (Exception e) {
                            Log.e("notificationErr", "failed to send notification");
                        }
                    } else {
                        // On a failed write the typed text is put back so it is not lost, and no
                        // counter change or notification is sent.
                        mCommentEdt.setText(commentText);
                        Toast.makeText(v.getContext(), "Message not sent", Toast.LENGTH_SHORT).show();
                    }
                });

            }
        });

    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Both null checks cover a sheet that closed itself in onViewCreated before either field
        // was set.
        if (listenerRegistration != null){
            listenerRegistration.remove();
        }
        if (blogCommentAdapter != null){
            blogCommentAdapter.removeListenerForRepliedComments();
        }
    }
}
