/*
 * Shows live TV chat comments as RecyclerView rows, one per BlogCommentModel in the list it was
 * given. Each bind prefixes the comment text with its show name and collapses text longer than
 * five lines behind a "Read More" control that reveals ten more lines per tap. It also fills in
 * the sender's name, picture and age, and applies night or day colors from a stored preference.
 * The overflow icon opens a popup whose delete entry appears only for the comment's owner; it
 * deletes the comment's document in the Firestore "Live Tv Chats" collection and then removes the
 * row from the shared list. Row positions are looked up again at click time and after the delete
 * completes, because the list can change in between.
 */
package com.renralia.hrmwbkslite.adapterclass2;

import static android.content.Context.MODE_PRIVATE;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.renralia.hrmwbkslite.Contact;
import com.renralia.hrmwbkslite.R;
import com.renralia.hrmwbkslite.UtilityClass.GeneralFunctionalClass;
import com.renralia.hrmwbkslite.UtilityClass.MyGeneralClass;
import com.renralia.hrmwbkslite.model.BlogCommentModel;
import com.renralia.hrmwbkslite.newActivities.UserProfilePage;
import com.google.firebase.firestore.FirebaseFirestore;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class LiveChatsAdapter extends RecyclerView.Adapter<LiveChatsAdapter.LiveChatsHolder> {

    /**
     * Stored as given rather than copied, so removals made in deleteComment also change the
     * caller's list; binding and getItemCount read it directly.
     */
    ArrayList<BlogCommentModel> blogCommentModels;
    /**
     * Used to start activities, read preferences and resolve colors; handleMenuClicked casts it to
     * AppCompatActivity, so it must be one for the overflow menu to open.
     */
    private Context context;
    GeneralFunctionalClass functionalClass = new GeneralFunctionalClass();
    MyGeneralClass myGeneralClass = new MyGeneralClass();

    public LiveChatsAdapter(Context context, ArrayList<BlogCommentModel> blogCommentModels) {
        this.context = context;
        this.blogCommentModels = blogCommentModels;
    }

    @NonNull
    @Override
    public LiveChatsHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.blog_post_commentholder_design, parent, false);

        return new LiveChatsHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull LiveChatsHolder holder, int position) {
        BlogCommentModel blogCommentModel = blogCommentModels.get(position);
         String textToDisplay = "Tv show: " + blogCommentModel.getBlogOnFocus() + "\n\n" + blogCommentModel.getPost_comment_text();
        holder.commentText.setText(textToDisplay);

        // Queued with post so the check runs after the TextView has laid out the new text; before
        // layout, getLineCount can report 0 and "Read More" would never show.
        holder.commentText.post(() -> {
            // Get the total number of lines
            int totalLines = holder.commentText.getLineCount();
            // Number of lines shown before "Read More" appears
            int maxLines = 5;

            // Set "Read More" only if the content has more lines than the limit
            if (totalLines > maxLines) {
                // Show "Read More" button
                holder.showMoreText.setVisibility(View.VISIBLE);

                // For example, a 12-line comment is cut to 5 lines with the button visible, while
                // a 4-line one takes the else branch and hides the button.
                holder.commentText.setMaxLines(maxLines);

                // Toggle text expansion when "Read More" is clicked
                holder.showMoreText.setOnClickListener(view -> {

                    // Each tap adds ten lines, capped at the real line count: with 30 lines the
                    // limit goes 5, 15, 25, 30, and with 12 lines a single tap gives min(15, 12) =
                    // 12, which hides the button.
                    int visibleLines = Math.min(holder.commentText.getMaxLines() + 10, totalLines);
                    holder.commentText.setMaxLines(visibleLines);

                    // Hide "Read More" button if all text is visible
                    if (visibleLines >= totalLines) {

                        holder.showMoreText.setVisibility(View.GONE);

                    } else {

                        //Using animator:
                        AnimatorSet set2 = new AnimatorSet();
                        // Animates the "maxLines" property to the new limit over 2000 ms; this
                        // runs only while some lines are still hidden.
                        Animator animator2 = ObjectAnimator.ofInt(holder.commentText, "maxLines", visibleLines);
                        animator2.setDuration(2000);
                        set2.play(animator2);
                        set2.start();
                    }
                });
            } else {
                // Hide the "Read More" button if no expansion is needed
                holder.showMoreText.setVisibility(View.GONE);
            }
        });
        // Looks up a display name by the commenter's email; a non-null result takes priority over
        // the name stored on the comment itself.
        String userName = myGeneralClass.DisplayUserNameFromRealtimeDB(blogCommentModel.getPost_comment_email());
        // Reset on every bind because holders are recycled; a row hidden for an earlier nameless
        // comment would otherwise stay hidden.
        holder.commentHolder.setVisibility(View.VISIBLE);
        if (userName != null) {
            holder.commentSender.setText(userName);
        }else if (blogCommentModel.getPost_comment_name() != null
                && !blogCommentModel.getPost_comment_name().isEmpty()){
            holder.commentSender.setText(blogCommentModel.getPost_comment_name());
        }
        else {
            // hide comments whose sender has no user name
            holder.commentHolder.setVisibility(View.GONE);
        }

        MyGeneralClass.DisplayUserProfilePic(holder.commenterPic, blogCommentModel.getPost_comment_email());
        // A zero timestamp counts as not yet set, so such a comment is labelled as just posted
        // instead of being formatted.
        if (blogCommentModel.getTimestamp() != 0) {
            String formattedTime = functionalClass.formatTimePassedTimestamp(blogCommentModel.getTimestamp());
            holder.commentDate.setText(formattedTime);
        } else {
            holder.commentDate.setText("just now ✔");
        }

        holder.commenterPic.setOnClickListener(v -> {
            Intent intent = new Intent(context, UserProfilePage.class);
            // The profile page receives the commenter's email under the "user ref" key.
            intent.putExtra("user ref", blogCommentModel.getPost_comment_email());
            context.startActivity(intent);
        });

        holder.moreVert.setOnClickListener(v -> {
            // The position is read at click time so it matches the row's current place in the list.
            int currentPosition = holder.getAdapterPosition();
            if (currentPosition == RecyclerView.NO_POSITION) return;
            // The owner email is read from the item at the current position, so the menu's delete
            // check compares against the comment now in this row.
            handleMenuClicked(v, currentPosition, blogCommentModels.get(currentPosition).getPost_comment_email());
        });

        // The theme is read on every bind; when the "night mode" flag was never saved it defaults
        // to false, giving the day colors.
        SharedPreferences sharedPreferences = context.getSharedPreferences("Theme type selected",
                MODE_PRIVATE);
        boolean nightMode = sharedPreferences.getBoolean("night mode", false);

        // Both branches set the same six views, so a recycled row never keeps colors from the
        // other theme.
        if (nightMode) {
            holder.chatBodyHolder.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.warmer_dark_shade)));
            holder.commentDate.setTextColor(ContextCompat.getColor(context, R.color.white));
            holder.commentText.setTextColor(ContextCompat.getColor(context, R.color.white));
            holder.commentSender.setTextColor(ContextCompat.getColor(context, R.color.white));
            holder.showMoreText.setTextColor(ContextCompat.getColor(context, R.color.white));
            holder.moreVert.setImageResource(R.drawable.baseline_more_vert_24_white);

        } else {
            holder.chatBodyHolder.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.efSmoke)));
            holder.commentDate.setTextColor(ContextCompat.getColor(context, R.color.black));
            holder.commentText.setTextColor(ContextCompat.getColor(context, R.color.black));
            holder.commentSender.setTextColor(ContextCompat.getColor(context, R.color.black));
            holder.showMoreText.setTextColor(ContextCompat.getColor(context, R.color.black));
            holder.moreVert.setImageResource(R.drawable.ic_baseline_more_vert_24);
        }
    }

    @Override
    public int getItemCount() {
        // The row count follows the shared list, which is why deleteComment removes from that list
        // before notifying.
        return blogCommentModels.size();
    }

    /**
     * Caches the row's child views, looked up once when the row is inflated so each bind can reuse
     * them.
     */
    public static class LiveChatsHolder extends RecyclerView.ViewHolder{

        TextView commentDate, repliesTextview, showMoreText;
        View horizontalLine;
        TextView commentText, commentSender;
        CircleImageView commenterPic;
        ImageView moreVert;
        RecyclerView recyclerView;
        LinearLayoutCompat commentHolder;
        ConstraintLayout chatBodyHolder;
        public LiveChatsHolder(@NonNull View itemView) {
            super(itemView);

            commentDate = itemView.findViewById(R.id.date_for_blog_comment);
            commentText = itemView.findViewById(R.id.blogCommentText);
            commentSender = itemView.findViewById(R.id.userNameDisplayedOnComment);
            commenterPic = itemView.findViewById(R.id.profilePicForComment);
            moreVert = itemView.findViewById(R.id.moreVert);
            recyclerView = itemView.findViewById(R.id.recyclerview);
            repliesTextview = itemView.findViewById(R.id.replies);
            horizontalLine = itemView.findViewById(R.id.horizontalLine);
            commentHolder = itemView.findViewById(R.id.commentHolder);
            showMoreText = itemView.findViewById(R.id.showMoreText);
            chatBodyHolder = itemView.findViewById(R.id.chatBodyHolder);
        }
    }

    /**
     * The position only picks out the model before the asynchronous delete; after that the model
     * object, not the index, identifies the row. A failed delete leaves the list and the rows
     * unchanged.
     */
    private void deleteComment(int position){
        BlogCommentModel commentToDelete = blogCommentModels.get(position);
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        // The Firestore document is addressed by the comment's own ID, so the ID must be non-null.
        db.collection("Live Tv Chats")
                .document(commentToDelete.getPost_commentID())
                .delete()
                .addOnCompleteListener(deleteTask -> {
                    if (deleteTask.isSuccessful()){

                        // The comment is looked up again, since the list may have changed while
                        // the delete ran.
                        int currentPosition = blogCommentModels.indexOf(commentToDelete);
                        // -1 means the comment is no longer in the list, so there is nothing to
                        // remove or notify.
                        if (currentPosition == -1) return;
                        blogCommentModels.remove(currentPosition);

                        // Called after the list removal so the RecyclerView sees a count that is
                        // already one smaller.
                        notifyItemRemoved(currentPosition);
                        // Rebinds the rows after the removed one so they match the shifted list.
                        notifyItemRangeChanged(currentPosition, blogCommentModels.size());
                    }
                });
    }

    private void handleMenuClicked(View v, int position, String commentOwnerEmail){

        // The delete entry is shown only when the signed-in user's registered email is non-null
        // and equals the comment owner's email; with a null email it stays hidden. Reply is always
        // hidden here.
        GeneralFunctionalClass.User user = functionalClass.getUserDetailsOnly(context);
        // The model is captured now so the click handler can find its position again later with
        // indexOf.
        BlogCommentModel commentOnFocus = blogCommentModels.get(position);
        PopupMenu popupMenu = new PopupMenu(context, v);
        // This cast fails with a ClassCastException unless the adapter was built with an
        // AppCompatActivity.
        MenuInflater inflater = ((AppCompatActivity)context).getMenuInflater();
        inflater.inflate(R.menu.blogcommentmenu, popupMenu.getMenu());

        popupMenu.getMenu().findItem(R.id.delete).setVisible(user.regEmail != null && user.regEmail.equals(commentOwnerEmail));
        popupMenu.getMenu().findItem(R.id.reply).setVisible(false);

        popupMenu.setOnMenuItemClickListener(item -> {
            int itemId = item.getItemId();
            if (itemId == R.id.report){
                //send the user to the contact intent.
                context.startActivity(new Intent(context, Contact.class));

                return true;
            } else if (itemId == R.id.delete) {
                // Looked up again at click time, since rows may have moved or been removed while
                // the menu was open.
                int currentPosition = blogCommentModels.indexOf(commentOnFocus);
                if (currentPosition != -1) deleteComment(currentPosition);
                return true;
            }
            // Returning false leaves any other menu item unhandled by this listener.
            return false;
        });
        popupMenu.show();
    }


}
