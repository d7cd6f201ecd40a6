/*
 * Shows a live chat for the day in a bottom sheet, reading from and writing to the Firestore
 * collection "Live Tv Chats". onViewCreated builds the list and attaches a snapshot listener. Each
 * ADDED change in that listener becomes a BlogCommentModel row appended to the list the adapter
 * shares. The send button writes a new document keyed by a time-based ID; a message sent here is
 * not inserted locally and appears only when the listener reports it back as ADDED. The listener
 * registration is kept in a field so onDismiss can remove it.
 */
package com.renralia.hrmwbkslite.bottomsheets;

import static android.content.Context.MODE_PRIVATE;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.renralia.hrmwbkslite.RegisterPage;
import com.renralia.hrmwbkslite.UtilityClass.GeneralFunctionalClass;
import com.renralia.hrmwbkslite.adapterclass2.LiveChatsAdapter;
import com.renralia.hrmwbkslite.model.BlogCommentModel;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.firebase.Timestamp;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentChange;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class LiveTvChatsBottomSheet extends BottomSheetDialogFragment {
    /**
     * Used only to read the stored user details once, when the view is created.
     */
    GeneralFunctionalClass functionalClass = new GeneralFunctionalClass();
    LiveChatsAdapter adapter;
    /**
     * Written into each sent message as "blogOnFocus"; it stays null when the sheet is built with
     * the no-argument constructor.
     */
    private String videoTitle;
    /**
     * Stays null when onViewCreated closes the sheet before attaching the listener, which is why
     * onDismiss checks it before removing.
     */
    ListenerRegistration listenerRegistration;

    public LiveTvChatsBottomSheet() {
    }

    public LiveTvChatsBottomSheet(String videoTitle) {
        this.videoTitle = videoTitle;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.blog_post_comment_layout, container, false);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // The dialog style has to be chosen here, before any view exists; a missing "night mode"
        // entry counts as false and gives the light style.
        SharedPreferences nightModeShared = getContext().getSharedPreferences("Theme type selected", MODE_PRIVATE);
        boolean isDarkTheme = nightModeShared.getBoolean("night mode",false);
        if(isDarkTheme){
            return new BottomSheetDialog(requireContext(),R.style.CustomBottomSheetDialogDarkTheme);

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

        EditText blogPostComment = view.findViewById(R.id.blogCommentsEdittext);
        ImageView sendBlogComment = view.findViewById(R.id.sendCommentOnBlogPost);
        RecyclerView comment_recyclerview = view.findViewById(R.id.commentRecyclerviewForBlog);
        ProgressBar progressBar = view.findViewById(R.id.progressIndicator);
        ConstraintLayout commentSectionConstraintLayout = view.findViewById(R.id.constraintLayout);

        // The five-line cap is applied only when the field can take focus.
        if (blogPostComment.isFocusable()) {
            blogPostComment.setMaxLines(5);
        }

        SharedPreferences nightModeShared = getContext().getSharedPreferences("Theme type selected", MODE_PRIVATE);
        boolean isDarkTheme = nightModeShared.getBoolean("night mode",false);

        if(isDarkTheme){
            sendBlogComment.setImageResource(R.drawable.outline_send_24_white);
            commentSectionConstraintLayout.setBackground(ResourcesCompat.getDrawable(getResources(),R.drawable.bottom_sheet_background_dark,null));
        }else{
            sendBlogComment.setImageResource(R.drawable.ic_baseline_send_button);
            commentSectionConstraintLayout.setBackground(ResourcesCompat.getDrawable(getResources(),R.drawable.bottom_sheet_background_white,null));

        }


        // The user is read once, so a send tap checks these values; someone who registers while
        // the sheet is open still gets the prompt until the sheet is reopened.
        GeneralFunctionalClass.User user = functionalClass.getUserDetailsOnly(getContext());

        LinearLayoutManager blogCommentsLayoutManager = new LinearLayoutManager(getContext());
        blogCommentsLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // Stacking from the end keeps the rows against the bottom, so the newest message, appended
        // last, sits next to the input field.
        blogCommentsLayoutManager.setStackFromEnd(true);
        comment_recyclerview.setLayoutManager(blogCommentsLayoutManager);

        ArrayList<BlogCommentModel> commentList = new ArrayList<>();
        adapter = new LiveChatsAdapter(getContext(), commentList);
        comment_recyclerview.setAdapter(adapter);

        // The date string uses the device's locale and time zone and is fixed when the view is
        // made; the query keeps matching only that day's "post_comment_date" for as long as the
        // sheet stays open.
        String date4Query = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());

        FirebaseFirestore db = FirebaseFirestore.getInstance();
        CollectionReference chatReference = db.collection("Live Tv Chats");


      // The lambda fills commentList directly, so the adapter's list grows only through this
      // listener.
      listenerRegistration =  chatReference.orderBy("timestamp", Query.Direction.ASCENDING).whereEqualTo("post_comment_date", date4Query).addSnapshotListener((value, error) -> {
            // On an error the listener returns without touching the list, so the rows already
            // shown stay.
            if (error != null) {
                Log.e("TAG", "failed to get documents");
                return;
            }
            if (value != null) {
                // Only ADDED changes are handled; MODIFIED and REMOVED changes leave existing rows
                // as they are.
                for (DocumentChange dc : value.getDocumentChanges()) {
                    // On the first snapshot every matching document arrives as ADDED, in
                    // ascending timestamp order, so the initial rows run oldest first.
                    if (dc.getType() == DocumentChange.Type.ADDED) {
                        try {
                            BlogCommentModel commentDetails = new BlogCommentModel();
                            commentDetails.setPost_commentID(dc.getDocument().getString("post_commentID"));
                            commentDetails.setPost_comment_name(dc.getDocument().getString("post_comment_name"));
                            commentDetails.setPost_comment_email(dc.getDocument().getString("post_comment_email"));
                            commentDetails.setCommenterProfilePic(dc.getDocument().getString("commenterProfilePic"));
                            commentDetails.setPost_comment_date(dc.getDocument().getString("post_comment_date"));
                            commentDetails.setPost_comment_text(dc.getDocument().getString("post_comment_text"));
                            commentDetails.setBlogOnFocus(dc.getDocument().getString("blogOnFocus"));

                            // For this device's own message, the first ADDED event can come from
                            // the pending local write, before the server fills in the time; get
                            // then returns null and neither branch below sets the timestamp.
                            Object timestampObj = dc.getDocument().get("timestamp");
                            if (timestampObj instanceof Timestamp) {
                                // If the timestamp is a Firestore Timestamp, convert it to milliseconds
                                Timestamp timestamp = (Timestamp) timestampObj;
                                long milliseconds = timestamp.toDate().getTime();
                                commentDetails.setTimestamp(milliseconds);
                            } else if (timestampObj instanceof Long) {
                                // If the timestamp is already a Long, directly set it
                                commentDetails.setTimestamp((Long) timestampObj);
                            }
                             commentList.add(commentDetails);
                            // After the add, getItemCount() - 1 is the new row's index: with 3
                            // rows already shown, the fourth is inserted at index 3, and the next
                            // call rebinds that same row.
                            adapter.notifyItemInserted(adapter.getItemCount() - 1);
                            adapter.notifyItemChanged(adapter.getItemCount() - 1);
                        } catch (Exception e) {
                            // A failure while building one document skips only that document; the
                            // loop goes on with the remaining changes.
                            Log.e("TAG", "error fetching comments");
                        }
                    }
                }
            }

        });

        sendBlogComment.setOnClickListener(v -> {

            // Without a stored email or user name the user is offered registration instead of
            // posting.
            if (user.regEmail == null || user.regEmail.isEmpty() || user.regUserName.isEmpty()) {
                new MaterialAlertDialogBuilder(getContext())
                        .setTitle("User not found")
                        .setMessage("create an account to participate in the live chat section")
                        .setPositiveButton("Create", (dialog, which) -> {
                            // The registration page is opened over the sheet, which stays open
                            // behind it.
                            getContext().startActivity(new Intent(getContext(), RegisterPage.class));
                        })
                        .setNegativeButton("Cancel", (dialog, which) -> {
                            dialog.dismiss();
                        }).show();
                return;
            }
            // Text of only spaces is refused, but the text that is sent below is the untrimmed
            // original.
            if (blogPostComment.getText().toString().trim().isEmpty()) {
                blogPostComment.setError("write something");
                blogPostComment.requestFocus();
                return;
            }
            // Taken at send time, so a message sent after local midnight carries the new day and
            // no longer matches this sheet's query date.
            String date4Comment = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
            // The send button stays disabled and the progress bar showing until the write
            // completes.
            sendBlogComment.setEnabled(false);
            progressBar.setVisibility(View.VISIBLE);

            // The same ID names the Firestore document, so set with an ID already in use replaces
            // that document instead of adding one.
            String comment_ID = GeneralFunctionalClass.timeID();
            String comment_Text = blogPostComment.getText().toString();

            // A placeholder the server replaces with its own time on write; the listener's
            // ascending order uses that value.
            FieldValue timestamp = FieldValue.serverTimestamp();

            Map<String, Object> blogCommentsMap = new HashMap<>();
            blogCommentsMap.put("post_commentID", comment_ID);
            blogCommentsMap.put("post_comment_name", user.regUserName);
            blogCommentsMap.put("post_comment_email", user.regEmail);
            blogCommentsMap.put("commenterProfilePic", user.regProfilePic);
            blogCommentsMap.put("post_comment_date", date4Comment);
            blogCommentsMap.put("post_comment_text", comment_Text);
            blogCommentsMap.put("blogOnFocus", videoTitle);
            blogCommentsMap.put("timestamp", timestamp);

            // The input is cleared before the write completes; the text is put back if the
            // write fails.
            blogPostComment.setText("");
            // The keyboard is hidden using whichever activity view holds focus at this moment.
            View view1 = requireActivity().getCurrentFocus();
            GeneralFunctionalClass.hideKeyboard(getContext(), view1);

            // The completion listener runs on success and on failure, so the button and progress
            // bar are restored in both cases.
            chatReference.document(comment_ID).set(blogCommentsMap).addOnCompleteListener(task -> {
                sendBlogComment.setEnabled(true);
                progressBar.setVisibility(View.GONE);
                if (!task.isSuccessful()) {
                    // Putting the saved text back lets the user try again without retyping.
                    blogPostComment.setText(comment_Text);
                    Toast.makeText(v.getContext(), "Message not sent", Toast.LENGTH_SHORT).show();
                }
            });


        });


    }

    /**
     * Removing the registration stops further snapshots from reaching the adapter after the sheet
     * closes.
     */
    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if(listenerRegistration != null){
            listenerRegistration.remove();
        }
    }
}
