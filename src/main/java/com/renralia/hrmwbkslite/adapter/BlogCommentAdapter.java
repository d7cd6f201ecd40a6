/*
 * Shows the comments of a blog post or a short as RecyclerView rows. Each row has the sender's
 * name and picture, a relative time, text that collapses past five lines, and a nested list of
 * replies fed by a live Firestore query. whichSocialContext decides which collections and Realtime
 * Database paths are used: "shorts_context" selects the shorts ones and any other value selects
 * the blog ones. Each row's popup menu can open a reply box, open the contact screen, or delete
 * the comment. A delete removes the Firestore document, then the local row, then lowers the
 * comment counter. Every bind registers a reply listener and stores it both in the nested list's
 * view tag and in listenerRegistrations. A rebind removes the row's old listener, and
 * removeListenerForRepliedComments removes all of them.
 */
package com.renralia.hrmwbkslite.adapter;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renralia.hrmwbkslite.Contact;
import com.renralia.hrmwbkslite.R;
import com.renralia.hrmwbkslite.UtilityClass.GeneralFunctionalClass;
import com.renralia.hrmwbkslite.UtilityClass.MyGeneralClass;
import com.renralia.hrmwbkslite.UtilityClass.ReplyToCommentHelper;
import com.renralia.hrmwbkslite.bottomsheets.RepliesToCommentSheet;
import com.renralia.hrmwbkslite.model.BlogCommentModel;
import com.renralia.hrmwbkslite.model.ReplyBlogCommentModel;
import com.renralia.hrmwbkslite.newActivities.UserProfilePage;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;
import com.google.firebase.firestore.DocumentChange;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class BlogCommentAdapter extends RecyclerView.Adapter<BlogCommentAdapter.BlogCommentHolder> {

    Context context;
    /**
     * Held by reference, not copied, so the rows that deleteComment removes also disappear from
     * the caller's list.
     */
    ArrayList<BlogCommentModel> blogCommentModels;
    GeneralFunctionalClass functionalClass = new GeneralFunctionalClass();
    MyGeneralClass myGeneralClass = new MyGeneralClass();
    /**
     * Every reply listener that is still live, so that removeListenerForRepliedComments can stop
     * them all. An entry is also dropped when its row is rebound to another comment.
     */
    ArrayList<ListenerRegistration> listenerRegistrations = new ArrayList<>();
    /**
     * Compared with "shorts_context" through equals in deleteComment and in the reply menu, so a
     * null value would throw a NullPointerException there.
     */
    private String whichSocialContext;



    /**
     * The context is cast to AppCompatActivity when the replies sheet or the popup menu opens, so
     * it must be an activity of that type.
     */
    public BlogCommentAdapter(Context context, ArrayList<BlogCommentModel> blogCommentModels, String whichSocialContext) {
        this.context = context;
        this.blogCommentModels = blogCommentModels;
        this.whichSocialContext = whichSocialContext;


    }


    @NonNull
    @Override
    public BlogCommentHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.blog_post_commentholder_design, parent, false);
        return new BlogCommentHolder(view);

    }

    @Override
    public void onBindViewHolder(@NonNull BlogCommentHolder holder, int position) {
        // Bind data to the ViewHolder here
        BlogCommentModel currentItem = blogCommentModels.get(position);
        //------------------------------------------------------------------------

        holder.commentText.setText(currentItem.getPost_comment_text());

        // Post the action to ensure TextView is laid out
        holder.commentText.post(() -> {
            // The line count is only known after the TextView has been laid out, which is why this
            // runs inside post().
            int totalLines = holder.commentText.getLineCount();

            if (totalLines > 5) {
                // Show "Show More" if there are more than 5 lines
                holder.showMoreText.setVisibility(View.VISIBLE);
                holder.commentText.setMaxLines(5);

                // Each tap raises the line limit by ten until every line shows. For example, with
                // 23 lines the limit goes from 5 to min(15, 23) = 15, then to min(25, 23) = 23,
                // and then the link hides.
                holder.showMoreText.setOnClickListener(fetchMoreOnCLick -> {
                    // Increase the visible lines by 10 more on click
                    int visibleLines = Math.min(holder.commentText.getMaxLines() + 10, totalLines);
                    holder.commentText.setMaxLines(visibleLines);

                    // The link is hidden once the new limit reaches the full line count.
                    if (visibleLines >= totalLines) {
                        // Hide "Show More" when all text is revealed
                        holder.showMoreText.setVisibility(View.GONE);
                    } else {
                        // Add animation when expanding more text
                        AnimatorSet animatorSet = new AnimatorSet();
                        ObjectAnimator animator = ObjectAnimator.ofInt(holder.commentText, "maxLines", visibleLines);
                        animator.setDuration(2000); // Set duration for the "grow" effect
                        animatorSet.play(animator);
                        animatorSet.start();
                    }
                });

            } else {
                // If text fits within 5 lines, hide the "Show More"
                holder.showMoreText.setVisibility(View.GONE);
            }
        });
        // Name choice runs in order: the Realtime Database name if one is returned, otherwise the
        // name stored on the comment if it is non-empty, otherwise the whole comment block is
        // hidden.
        String realTimeDBDisplayName = myGeneralClass.DisplayUserNameFromRealtimeDB(currentItem.getPost_comment_email());
        // Visibility is reset on every bind because a recycled holder may still be hidden from an
        // earlier comment that had no name.
        holder.commentHolder.setVisibility(View.VISIBLE);
        if (realTimeDBDisplayName != null){
            holder.commentSender.setText(realTimeDBDisplayName);
        }else if (currentItem.getPost_comment_name() != null && !currentItem.getPost_comment_name().isEmpty()){
            holder.commentSender.setText(currentItem.getPost_comment_name());
        }else {
            holder.commentHolder.setVisibility(View.GONE);
        }
        MyGeneralClass.DisplayUserProfilePic(holder.commenterPic, currentItem.getPost_comment_email());
        // A timestamp of 0 is taken to mean it was never set, and the row shows "just now" with a
        // check mark instead of an elapsed time.
        if (currentItem.getTimestamp() != 0) {
            holder.commentDate.setText(functionalClass.formatTimePassedTimestamp(currentItem.getTimestamp()));
        } else {
            holder.commentDate.setText("just now \u2714");
        }
        holder.commenterPic.setOnClickListener(onClick -> {
            Intent gotoUserProfile = new Intent(context, UserProfilePage.class);
            // The commenter's email is the only data the profile screen gets, passed under the key
            // "user ref".
            gotoUserProfile.putExtra("user ref", currentItem.getPost_comment_email());
            context.startActivity(gotoUserProfile);
        });

        holder.moreVert.setOnClickListener(v -> {
            // The position is read at click time so it matches the row's current place in the list.
            int currentPosition = holder.getAdapterPosition();
            if (currentPosition == RecyclerView.NO_POSITION) return;
            // The model captured at bind time is passed on together with the current position.
            // deleteComment reads the model again from that position.
            handleMenuClicked(v, currentItem.getPost_comment_email(), currentItem.getPost_comment_name(), currentItem.getPost_commentID(), currentPosition, currentItem.getBlogOnFocus());
        });
        holder.repliesTextview.setOnClickListener(onClick -> {
            // Opens the full reply thread for this comment. This is also how replies are reached
            // once there is more than one, because the inline list hides again then.
            new RepliesToCommentSheet(currentItem.getPost_commentID(), currentItem.getBlogOnFocus(), whichSocialContext).show(((AppCompatActivity) context).getSupportFragmentManager(), "");
        });
        //display replies that belong to this particular comment
        RepliesToCommentDisplayAlgorithm(context, holder.repliesTextview, holder.recyclerView, holder.horizontalLine, currentItem.getPost_commentID(), currentItem.getBlogOnFocus());
        //=========================================================================
        //check theme from shared preferences
        SharedPreferences preferences = context.getSharedPreferences("Theme type selected", Context.MODE_PRIVATE);
        // Reads the "night mode" flag from the "Theme type selected" preferences, and a missing
        // flag means the light theme. Both branches set every themed view, so a recycled row never
        // keeps the other theme's colours.
        boolean currentTheme = preferences.getBoolean("night mode", false);
        if (currentTheme) {
            // Customize views for dark theme
            holder.horizontalLine.setBackgroundColor(context.getResources().getColor(R.color.white));
            holder.chatBodyHolder.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.warmer_dark_shade)));
            holder.commentDate.setTextColor(ContextCompat.getColor(context, R.color.white));
            holder.commentText.setTextColor(ContextCompat.getColor(context, R.color.white));
            holder.commentSender.setTextColor(ContextCompat.getColor(context, R.color.white));
            holder.showMoreText.setTextColor(ContextCompat.getColor(context, R.color.white));
            holder.moreVert.setImageResource(R.drawable.baseline_more_vert_24_white);
        } else {
            // Customize views for light theme
            holder.horizontalLine.setBackgroundColor(context.getResources().getColor(R.color.veryDarkGrey));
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
        // Return the number of items in your dataset
        return blogCommentModels.size();
    }

    /**
     * Finds each child view once when the row is created, so binds only have to set data on them.
     */
    public class BlogCommentHolder extends RecyclerView.ViewHolder {

        TextView commentSender;
        ImageView moreVert;
        TextView commentText;
        TextView commentDate;
        CircleImageView commenterPic;
        /**
         * The nested replies list. Its tag under R.id.recyclerview holds the listener registration
         * from the row's latest bind.
         */
        RecyclerView recyclerView;
        TextView repliesTextview, showMoreText;
        View horizontalLine;
        LinearLayoutCompat commentHolder;
        ConstraintLayout chatBodyHolder;


        public BlogCommentHolder(@NonNull View itemView) {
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
     * The local row is removed only after Firestore confirms the delete, and the comment counter
     * is lowered only after that step. The row's index is looked up when the delete completes.
     */
    private void deleteComment(int position, String blogOnFocus) {
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        // The model is captured before the asynchronous delete so that its index can be found
        // again later. For example, if row 3 is deleted while row 1 is removed, indexOf then finds
        // it at 2.
        BlogCommentModel target = blogCommentModels.get(position);
        // Deletes from "shorts comments" for shorts and from "blog comments" otherwise, using the
        // comment ID as the document ID.
        db.collection(whichSocialContext.equals("shorts_context") ? "shorts comments" : "blog comments").document(target.getPost_commentID()).delete().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                int index = blogCommentModels.indexOf(target);
                // -1 means the row is no longer in the list by the time the delete completes, so
                // there is nothing to remove and the counter is left alone.
                if (index == -1) return;
                blogCommentModels.remove(index);
                notifyItemRemoved(index);
                // Rebinds the rows from the removed index onward so their bound data follows the
                // shift.
                notifyItemRangeChanged(index, blogCommentModels.size());
                // The comment count sits under <blogOnFocus>/comments in Reactions for a blog and in
                // shortsVideos for a short; a transaction keeps concurrent changes from being lost.
                DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference((whichSocialContext.equals("shorts_context") ? "shortsVideos/" : "Reactions/") + blogOnFocus + "/comments");
                databaseReference.runTransaction(new Transaction.Handler() {
                    @NonNull
                    @Override
                    public Transaction.Result doTransaction(@NonNull MutableData currentData) {
                        Integer likes = currentData.getValue(Integer.class);
                        // A missing counter or one already at 0 is left as it is, so the count
                        // never goes below zero. For example, 4 becomes 3, and 0 stays 0.
                        if (likes != null && likes != 0) {
                            currentData.setValue(likes - 1);
                        }
                        // Returns success even when nothing changed, which writes the same value
                        // back.
                        return Transaction.success(currentData);
                    }

                    @Override
                    public void onComplete(@Nullable DatabaseError error, boolean committed, @Nullable DataSnapshot currentData) {
                    }
                });

            }
        });
    }

    /**
     * The delete item is shown only to a signed-in user whose email equals the poster's email.
     * Reply needs any signed-in user, and report is always shown.
     */
    private void handleMenuClicked(View v, String posterEmail, String posterName, String post_commentID, int position, String blogOnFocus) {
        //-------------------------------------------------------------------------------
        GeneralFunctionalClass.User user = functionalClass.getUserDetailsOnly(context);
        //-------------------------------------------------------------------------------
        PopupMenu popupMenu = new PopupMenu(context, v);
        ((AppCompatActivity) context).getMenuInflater().inflate(R.menu.blogcommentmenu, popupMenu.getMenu());
        popupMenu.getMenu().findItem(R.id.delete).setVisible(user.regEmail != null && user.regEmail.equals(posterEmail));
        popupMenu.getMenu().findItem(R.id.reply).setVisible(user.regEmail != null);

        popupMenu.setOnMenuItemClickListener(item -> {
            int itemId = item.getItemId();

            if (itemId == R.id.reply) {
                // Tells ReplyToCommentHelper which kind of reply it is, picked by the same shorts
                // check used for deletes.
                String replyType = whichSocialContext.equals("shorts_context") ? "reply to shorts comment" : "reply to blog comments";
                new ReplyToCommentHelper(context, post_commentID, posterName, blogOnFocus, replyType).ShowReplyTextBox();
                return true;
            } else if (itemId == R.id.report) {
                // Opens the contact screen with no extras, so the comment being reported is not
                // passed along.
                Intent intent = new Intent(context, Contact.class);
                context.startActivity(intent);
                return true;
            } else if (itemId == R.id.delete) {
                deleteComment(position, blogOnFocus);
                return true;
            }

            // Any other menu item is left to the default handling.
            return false; // Return false if the menu item is not handled.
        });

        popupMenu.show();
    }

    /**
     * Runs on every bind and builds a fresh reply list and adapter each time, so a recycled row
     * loads its replies again from the query rather than reusing the old ones.
     */
    private void RepliesToCommentDisplayAlgorithm(Context context, TextView repliesTextview, View recyclerView, View horizontalLine, String post_comment_documentID, String blogOnFocus) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        ((RecyclerView) recyclerView).setLayoutManager(layoutManager);
        ArrayList<ReplyBlogCommentModel> replyBlogCommentModels = new ArrayList<>();
        ReplyCommentAdapter replyCommentAdapter = new ReplyCommentAdapter(this.context, replyBlogCommentModels, blogOnFocus, whichSocialContext);
        ((RecyclerView) recyclerView).setAdapter(replyCommentAdapter);
        repliesTextview.setText(R.string.blogs_reply);
        // The inline list and its divider stay hidden until the first reply arrives.
        recyclerView.setVisibility(View.GONE);
        horizontalLine.setVisibility(View.GONE);
        // The tag still holds the listener from this row's previous bind. Removing it stops
        // replies to the old comment from landing in this reused row.
        Object previousRegistration = recyclerView.getTag(R.id.recyclerview);
        if (previousRegistration instanceof ListenerRegistration) {
            ((ListenerRegistration) previousRegistration).remove();
            listenerRegistrations.remove(previousRegistration);
        }

        // Reads replies from "replied blog comments" in both contexts, matched by the parent
        // comment ID and ordered by timestamp. The first snapshot reports every existing match as
        // ADDED, and later snapshots report only what changed.
        ListenerRegistration listenerRegistration = FirebaseFirestore.getInstance().collection("replied blog comments").orderBy("timestamp", Query.Direction.ASCENDING).whereEqualTo("post_commentID", post_comment_documentID).addSnapshotListener((value, error) -> {
            if (error != null) {
                Log.e("TAG", "error getting replies");
            } else {
                {
                    if (value != null) {
                        for (DocumentChange documentChange : value.getDocumentChanges()) {

                            // Only additions are handled, so edited or deleted replies are not
                            // reflected in this list.
                            if (documentChange.getType() == DocumentChange.Type.ADDED) {
                                try {
                                    ReplyBlogCommentModel replyBlogCommentModel = new ReplyBlogCommentModel();
                                    replyBlogCommentModel.setPost_commentID(documentChange.getDocument().getString("post_commentID"));
                                    replyBlogCommentModel.setPost_comment_name(documentChange.getDocument().getString("post_comment_name"));
                                    replyBlogCommentModel.setPost_comment_email(documentChange.getDocument().getString("post_comment_email"));
                                    replyBlogCommentModel.setPost_comment_date(documentChange.getDocument().getString("post_comment_date"));
                                    replyBlogCommentModel.setPost_comment_text(documentChange.getDocument().getString("post_comment_text"));
                                    replyBlogCommentModel.setReplyID(documentChange.getDocument().getString("replyID"));
                                    replyBlogCommentModel.setUserRepliedTo(documentChange.getDocument().getString("userRepliedTo"));
                                    Object timestampObject = documentChange.getDocument().get("timestamp");
                                    // A timestamp may arrive as a Long or as a Firestore
                                    // Timestamp, and the latter is turned into milliseconds. Any
                                    // other type leaves the model's timestamp unset.
                                    if (timestampObject instanceof Long) {
                                        replyBlogCommentModel.setTimestamp((Long) timestampObject);
                                    } else if (timestampObject instanceof com.google.firebase.Timestamp) {
                                        // If the retrieved value is a com.google.firebase.Timestamp, convert it to a long and set it in the model.
                                        com.google.firebase.Timestamp firebaseTimestamp = (com.google.firebase.Timestamp) timestampObject;
                                        long timestampInMillis = firebaseTimestamp.toDate().getTime();
                                        replyBlogCommentModel.setTimestamp(timestampInMillis);
                                    }

                                    replyBlogCommentModels.add(replyBlogCommentModel);

                                    // The reply was appended, so its index is the new count minus
                                    // one.
                                    replyCommentAdapter.notifyItemInserted(replyCommentAdapter.getItemCount() - 1);
                                    replyCommentAdapter.notifyItemChanged(replyCommentAdapter.getItemCount() - 1);
                                    // With exactly one reply the row shows "1 Reply" and the
                                    // inline list. From the second reply on it shows "N Replies"
                                    // and hides the list again. For example, three replies
                                    // arriving show "1 Reply" with the list, then "2 Replies" and
                                    // "3 Replies" without it.
                                    if (replyCommentAdapter.getItemCount() > 0 && replyCommentAdapter.getItemCount() == 1) {
                                        repliesTextview.setText(replyCommentAdapter.getItemCount() + " Reply");
                                        (recyclerView).setVisibility(View.VISIBLE);
                                        horizontalLine.setVisibility(View.VISIBLE);
                                    } else if (replyCommentAdapter.getItemCount() > 1) {
                                        repliesTextview.setText(replyCommentAdapter.getItemCount() + " Replies");
                                        (recyclerView).setVisibility(View.GONE);
                                        horizontalLine.setVisibility(View.GONE);
                                    }

                                } catch (Exception e) {
                                    // A failure while reading one document logs it and skips only
                                    // that reply, and the loop goes on with the rest.
                                    Log.e("TAG", e.getMessage());
                                }

                            }

                        }
                    }
                }
            }
        });
        // The registration is stored in both places: the list for cleanup of the whole adapter,
        // and the tag for cleanup when this row is rebound.
        listenerRegistrations.add(listenerRegistration);
        recyclerView.setTag(R.id.recyclerview, listenerRegistration);

    }

    /**
     * Removes the reply listeners of all rows; the host should call this when the list goes away.
     */
    public void removeListenerForRepliedComments() {
        for (ListenerRegistration registration : listenerRegistrations) {
            registration.remove();
        }
        // Cleared so that a later call does not remove the same registrations again.
        listenerRegistrations.clear();
    }

}
