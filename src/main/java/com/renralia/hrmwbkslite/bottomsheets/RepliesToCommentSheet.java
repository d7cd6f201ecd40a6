/*
 * Shows one comment and its replies in a bottom sheet, built from a comment ID, a post ID and a
 * context string. onViewCreated first starts fetchBlogComment, a single read that fills the header
 * with the parent comment. It then opens a live Firestore listener on "replied blog comments" for
 * that comment ID, and each reply the listener adds is appended to the list behind
 * ReplyCommentAdapter and updates the count label. The overflow menu starts ReplyToCommentHelper
 * with the parent commenter's name, which only fetchBlogComment sets, or it opens Contact. The
 * dialog theme comes from a night-mode flag in shared preferences, and onDismiss removes the
 * listener.
 */
package com.renralia.hrmwbkslite.bottomsheets;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renralia.hrmwbkslite.Contact;
import com.renralia.hrmwbkslite.R;
import com.renralia.hrmwbkslite.UtilityClass.GeneralFunctionalClass;
import com.renralia.hrmwbkslite.UtilityClass.ReplyToCommentHelper;
import com.renralia.hrmwbkslite.adapter.ReplyCommentAdapter;
import com.renralia.hrmwbkslite.model.ReplyBlogCommentModel;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.firebase.Timestamp;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentChange;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;

import java.util.ArrayList;

public class RepliesToCommentSheet extends BottomSheetDialogFragment{
    /**
     * Header views that fetchBlogComment fills, plus the label that shows the reply count.
     */
    TextView dateForBlogComment, userNameDisplayedOnComment, blogCommentText, replies;
    /**
     * Set when onViewCreated registers the replies listener and removed in onDismiss; it stays
     * null for a sheet that was dismissed on restore.
     */
    ListenerRegistration listenerRegistration;
    /**
     * Parent comment time in epoch milliseconds; it stays 0 when the stored value is neither a
     * Long nor a Firestore Timestamp.
     */
    long timestamp;
    GeneralFunctionalClass functionalClass = new GeneralFunctionalClass();
    /**
     * userName and user_message stay null until fetchBlogComment's read succeeds on an existing
     * document; the reply action passes whatever userName holds at tap time.
     */
    private String userName, user_message, whichSocialContext , commentID_To_Reply, blogPostOnFocus;

    /**
     * Leaves the comment, post and context fields null; the system uses this form when it
     * recreates a fragment, and onViewCreated answers that case by dismissing.
     */
    public RepliesToCommentSheet(){
    }

    /**
     * whichSocialContext equal to "shorts_context" selects the shorts comment collection and the
     * shorts reply label; any other value is treated as a blog comment.
     */
    public RepliesToCommentSheet(String commentID_To_Reply, String blogPostOnFocus, String whichSocialContext) {
        this.commentID_To_Reply = commentID_To_Reply;
        this.blogPostOnFocus = blogPostOnFocus;
        this.whichSocialContext = whichSocialContext;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.replied_blog_comments_sheet_layout, container, false);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle bundle) {

        // The night-mode flag reads false when the key was never written, which gives the light
        // style.
        SharedPreferences preferences = getContext().getSharedPreferences("Theme type selected", Context.MODE_PRIVATE);
        boolean checkNightModeActivated = preferences.getBoolean("night mode", false);

        boolean isNightModeEnabled;
        if (checkNightModeActivated) {
            isNightModeEnabled = true;
        } else {
            isNightModeEnabled = false;
        }

        if (isNightModeEnabled){
            return new BottomSheetDialog(requireContext(),R.style.CustomBottomSheetDialogDarkTheme);
        }
        return new BottomSheetDialog(requireContext(),R.style.CustomBottomSheetDialogTheme);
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

        dateForBlogComment = view.findViewById(R.id.date_for_blog_comment);
        userNameDisplayedOnComment = view.findViewById(R.id.userNameDisplayedOnComment);
        blogCommentText = view.findViewById(R.id.blogCommentText);
        replies = view.findViewById(R.id.replies);
        ImageView moreVertIcon = view.findViewById(R.id.moreVert);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerview);

        // The read is asynchronous, so the header stays empty until it completes, while the
        // replies list below is wired up at once.
        fetchBlogComment();

        moreVertIcon.setOnClickListener(view1 -> {
            PopupMenu popupMenu = new PopupMenu(getContext(), view1);
            ((AppCompatActivity)getContext()).getMenuInflater().inflate(R.menu.blogcommentmenu,popupMenu.getMenu());
            MenuItem deletePost = popupMenu.getMenu().findItem(R.id.delete);
            deletePost.setVisible(false);
            popupMenu.setOnMenuItemClickListener(menuItem -> {
                int itemID = menuItem.getItemId();
                if (itemID == R.id.reply){
                    String context;
                    // The label tells ReplyToCommentHelper whether the new reply belongs to a
                    // shorts comment or a blog comment.
                    if (whichSocialContext.equals("shorts_context")){
                        context = "reply to shorts comment";
                    }
                    else {
                        context = "reply to blog comments";
                    }
                    // Passes the parent comment ID as the reply target, the parent commenter's
                    // name, the post ID and the context label.
                    new ReplyToCommentHelper(getContext(), commentID_To_Reply, userName, blogPostOnFocus, context).ShowReplyTextBox();
                    return true;
                }
                else if (itemID == R.id.report){
                    getContext().startActivity(new Intent(getContext(), Contact.class));
                    return true;
                }
                // Returning false hands any other item back to the default menu handling.
                return false;
            });
            popupMenu.show();
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        // Stacking from the end keeps the list pinned to its bottom, where the newest reply lands
        // under ascending timestamp order.
        layoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(layoutManager);
        ArrayList<ReplyBlogCommentModel> replyBlogCommentModelArrayList = new ArrayList<>();
        ReplyCommentAdapter adapter = new ReplyCommentAdapter(getContext(), replyBlogCommentModelArrayList, blogPostOnFocus, whichSocialContext);
        recyclerView.setAdapter(adapter);

        FirebaseFirestore firestore = FirebaseFirestore.getInstance();
        CollectionReference reference = firestore.collection("replied blog comments");
        // Ascending order means the first snapshot reports replies oldest first, so appending each
        // one keeps the list in time order.
        Query query = reference.orderBy("timestamp", Query.Direction.ASCENDING).whereEqualTo("post_commentID",commentID_To_Reply);

        // The first snapshot reports every existing reply as ADDED, and later snapshots report
        // only changes. Modified and removed replies are skipped, so edits and deletions do not
        // show until the sheet is reopened.
        listenerRegistration = query.addSnapshotListener((value, error) -> {
            if (error != null){
                Log.e("TAG", error.getMessage());
                return;
            }
            if (value == null){
                return;
            }
            for (DocumentChange documentChange : value.getDocumentChanges()){
                if (documentChange.getType() == DocumentChange.Type.ADDED){
                    try {
                        ReplyBlogCommentModel model = new ReplyBlogCommentModel();
                        model.setPost_commentID(documentChange.getDocument().getString("post_commentID"));
                        model.setPost_comment_name(documentChange.getDocument().getString("post_comment_name"));
                        model.setPost_comment_email(documentChange.getDocument().getString("post_comment_email"));
                        model.setUser_id(documentChange.getDocument().getString("user_id"));
                        model.setPost_comment_date(documentChange.getDocument().getString("post_comment_date"));
                        model.setPost_comment_text(documentChange.getDocument().getString("post_comment_text"));
                        model.setReplyID(documentChange.getDocument().getString("replyID"));
                        model.setUserRepliedTo(documentChange.getDocument().getString("userRepliedTo"));
                        // The time may be stored as a Long of milliseconds or as a Firestore
                        // Timestamp; any other type leaves the model's timestamp unset.
                        Object timestamp = documentChange.getDocument().get("timestamp");
                        if (timestamp instanceof Long){
                            model.setTimestamp((Long)timestamp);
                        }
                        else if (timestamp instanceof Timestamp){
                            model.setTimestamp(((Timestamp) timestamp).toDate().getTime());
                        }
                        replyBlogCommentModelArrayList.add(model);
                        // After the add, the new row is the last one, so its index is the count
                        // minus one.
                        adapter.notifyItemInserted(adapter.getItemCount()-1);
                        adapter.notifyItemChanged(adapter.getItemCount()-1);
                        // A count of 1 gives "1 Reply", and 3 gives "3 Replies"; with no replies
                        // the label keeps its layout text.
                        if (adapter.getItemCount()>0 && adapter.getItemCount() == 1){
                            String repliesS = adapter.getItemCount()+" Reply";
                            replies.setText(repliesS);
                        }
                        else if (adapter.getItemCount() > 1){
                            String repliesS = adapter.getItemCount()+" Replies";
                            replies.setText(repliesS);
                        }
                    }
                    catch (Exception ignored){
                        // The catch sits inside the loop, so one malformed reply is logged and the
                        // remaining changes are still handled.
                        Log.e("TAG","failed to get replies");
                    }
                }
            }
        });
    }

    /**
     * Loads the parent comment from "blog comments" ("shorts comments" in the shorts context) and
     * fills the header views. A missing document on a successful read leaves the header blank, and
     * only a failed task shows the dialog.
     */
    private void fetchBlogComment() {
        FirebaseFirestore firebaseFirestore = FirebaseFirestore.getInstance();
        // The parent comment is read from the collection that matches the sheet's context.
        CollectionReference reference = firebaseFirestore.collection(whichSocialContext.equals("shorts_context") ? "shorts comments" : "blog comments");
        reference.document(commentID_To_Reply).get().addOnCompleteListener(task -> {
            if (task.isSuccessful()){
                DocumentSnapshot ds = task.getResult();
                if (ds.exists()){
                    userName = ds.getString("post_comment_name");
                    user_message = ds.getString("post_comment_text");
                    // A Timestamp is converted to milliseconds first, so the Long check below
                    // covers both stored forms.
                    Object timestamp = ds.get("timestamp");
                    if (timestamp instanceof Timestamp){
                        Timestamp time = (Timestamp) timestamp;
                        timestamp = time.toDate().getTime();
                    }
                    if (timestamp instanceof Long){
                        this.timestamp = (long)timestamp;
                    }
                    // Formats the elapsed time from this.timestamp, which is still 0 when no
                    // usable time was found.
                    dateForBlogComment.setText(functionalClass.formatTimePassedTimestamp(this.timestamp));
                    userNameDisplayedOnComment.setText(userName);
                    blogCommentText.setText(user_message);
                }
            }
            else {
                // Only a failed read reaches this dialog. It cannot be cancelled by tapping
                // outside it, and its one button dismisses the whole sheet.
                new MaterialAlertDialogBuilder(getContext()).setTitle("Comment Not Found")
                        .setMessage("Sorry, this particular comment may have been deleted or deactivated")
                        .setCancelable(false).setNegativeButton("Cancel", (dialogInterface, i) -> dismiss()).show();
            }
        });
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // The null check covers a sheet that dismissed itself on restore before registering any
        // listener.
        if (listenerRegistration != null){
            listenerRegistration.remove();
        }
    }
}
