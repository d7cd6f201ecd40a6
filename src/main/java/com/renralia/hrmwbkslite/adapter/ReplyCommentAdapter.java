/*
 * Shows replies posted under comments on blogs or shorts. Each row shows the date, the sender, an
 * @handle, a profile picture and the reply text. Text longer than five lines is cut to five, and
 * each read-more tap reveals five more. A per-row overflow menu offers three actions. Reply opens
 * ReplyToCommentHelper with a context string chosen by whichSocialContext, and report opens the
 * Contact screen. Delete is allowed only when the signed-in user's registered email equals the
 * reply's email. It deletes the Firestore document, and the row is removed only once the server
 * confirms.
 */
package com.renralia.hrmwbkslite.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.renralia.hrmwbkslite.Contact;
import com.renralia.hrmwbkslite.R;
import com.renralia.hrmwbkslite.UtilityClass.GeneralFunctionalClass;
import com.renralia.hrmwbkslite.UtilityClass.MyGeneralClass;
import com.renralia.hrmwbkslite.UtilityClass.ReplyToCommentHelper;
import com.renralia.hrmwbkslite.model.ReplyBlogCommentModel;
import com.google.firebase.firestore.FirebaseFirestore;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

/**
 * this adapter displays the replies posted to comments on blogs and shorts
 */
public class ReplyCommentAdapter extends androidx.recyclerview.widget.RecyclerView.Adapter<ReplyCommentAdapter.ReplyBlogCommentViewHolder>{

    /**
     * Used for elapsed-time formatting, the signed-in user's details and the refusal popup.
     */
    GeneralFunctionalClass functionalClass = new GeneralFunctionalClass();
    ArrayList<ReplyBlogCommentModel> replyBlogCommentModels;
    Context context;
    /**
     * Passed on to ReplyToCommentHelper when the user replies from a row.
     */
    private String blogOnFocus;
    /**
     * Compared with equals against "shorts_context", so it must be non-null; any other value is
     * treated as a blog.
     */
    private String whichSocialContext;

    private int visibleLines;

    public ReplyCommentAdapter(Context context,
                               ArrayList<ReplyBlogCommentModel> replyBlogCommentModels,
                               String blogOnFocus, String whichSocialContext) {

        this.context = context;
        this.replyBlogCommentModels = replyBlogCommentModels;
        this.blogOnFocus = blogOnFocus;
        this.whichSocialContext = whichSocialContext;
    }

    @NonNull
    @Override
    public ReplyBlogCommentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.replyblogcommentlayout, parent,false);
        return new ReplyBlogCommentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ReplyBlogCommentViewHolder holder, int position) {

        ReplyBlogCommentModel replyBlogCommentModel = replyBlogCommentModels.get(position);

        // A zero timestamp is shown as "just now" with a check mark instead of a formatted elapsed
        // time.
        if(replyBlogCommentModel.getTimestamp() != 0)
            holder.commentDate.setText(functionalClass.formatTimePassedTimestamp(replyBlogCommentModel.getTimestamp()));
        else
            holder.commentDate.setText("just now \u2714");

        holder.commentText.setText(replyBlogCommentModel.getPost_comment_text());

        // Deferred until the text has been laid out, since getLineCount is 0 before there is a
        // layout.
        holder.commentText.post(()->{

            int lineCount = holder.commentText.getLineCount();

            // Only text over five lines is collapsed and given the read-more control.
            if(lineCount > 5){

                holder.readMore.setVisibility(View.VISIBLE);

                visibleLines = 5;

                holder.commentText.setMaxLines(visibleLines);

                holder.readMore.setOnClickListener(view ->{

                    // Grows by five lines per tap but never past the real count; with 12 lines: 5,
                    // then min(10,12)=10, then min(15,12)=12, which reaches the count.
                    visibleLines = Math.min(visibleLines + 5, lineCount);

                    if(visibleLines >= lineCount){

                        // Once everything fits, the limit is lifted entirely and read-more
                        // disappears.
                        holder.commentText.setMaxLines(Integer.MAX_VALUE);

                        holder.readMore.setVisibility(View.GONE);

                    }else{

                        holder.commentText.setMaxLines(visibleLines);
                    }


                });
            }
        });

        holder.commentSender.setText(replyBlogCommentModel.getPost_comment_name());

        holder.repliedUser.setText("@"+replyBlogCommentModel.getUserRepliedTo());

        // The picture is looked up from the reply's user id and drawn into the row's circular
        // image view.
        MyGeneralClass.DisplayUserProfilePic(holder.commenterPic,replyBlogCommentModel.getUser_id());

        // The position is read at click time so it matches the row's current place in the list.
        holder.moreVert.setOnClickListener(view -> {
            int currentPosition = holder.getAdapterPosition();
            // NO_POSITION means the row is no longer bound to an item, so the tap is ignored.
            if(currentPosition == androidx.recyclerview.widget.RecyclerView.NO_POSITION) return;
            handleMenuClicked(
                view,replyBlogCommentModel.getPost_comment_email(),
                replyBlogCommentModel.getPost_comment_name(),
                replyBlogCommentModel.getPost_commentID(),currentPosition);
        });

    }

    @Override
    public int getItemCount() {
        return replyBlogCommentModels.size();
    }

    public class ReplyBlogCommentViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder{

        TextView commentDate;
        TextView commentText;
        TextView commentSender;
        CircleImageView commenterPic;
        TextView repliedUser;

        ImageView moreVert;
        TextView readMore;


        public ReplyBlogCommentViewHolder(@NonNull View itemView) {
            super(itemView);

            commentDate = itemView.findViewById(R.id.date_for_blog_comment);
            commentText = itemView.findViewById(R.id.blogCommentText);
            commentSender = itemView.findViewById(R.id.userNameDisplayedOnComment);
            commenterPic = itemView.findViewById(R.id.profilePicForComment);
            repliedUser = itemView.findViewById(R.id.repliedUser);
            moreVert = itemView.findViewById(R.id.moreVert);
            readMore = itemView.findViewById(R.id.showMoreText);

        }
    }

    /**
     * Deletes the Firestore document named by the reply's ID; the model object is kept so its
     * index can be looked up again after the asynchronous delete completes.
     */
    private void deleteComment(int position){

        FirebaseFirestore db = FirebaseFirestore.getInstance();
        ReplyBlogCommentModel target = replyBlogCommentModels.get(position);

        db.collection("replied blog comments").document(target.getReplyID())
                .delete().addOnCompleteListener(task->{

                    // The row is only dropped locally after the server confirms the delete, so a
                    // failed delete leaves the list as it was. Its index is looked up now.
                    if(task.isSuccessful()){

                        int index = replyBlogCommentModels.indexOf(target);
                        // The item may already be gone from the list by the time the delete
                        // completes; -1 then means there is nothing to remove.
                        if(index == -1) return;
                        replyBlogCommentModels.remove(index);
                        notifyItemRemoved(index);
                        // Rebinds the rows that shifted up after the removal.
                        notifyItemRangeChanged(index, replyBlogCommentModels.size());
                    }
                });
    }

    /**
     * The context is cast to AppCompatActivity to get a menu inflater, so this adapter must be
     * created with an activity of that type.
     */
    private void handleMenuClicked(View view, String email, String postSender, String postID,
                                   int position){

        PopupMenu popupMenu = new PopupMenu(context, view);
        MenuInflater inflater = ((AppCompatActivity)context).getMenuInflater();
        inflater.inflate(R.menu.blogcommentmenu, popupMenu.getMenu());

        popupMenu.setOnMenuItemClickListener(item -> {

            if(item.getItemId() == R.id.reply){

                // Chooses the reply target kind passed to the helper; postID here is the comment
                // being replied to.
                String replyContext = whichSocialContext.equals("shorts_context") ?
                        "reply to shorts comment" : "reply to blog comments";

                ReplyToCommentHelper replyToCommentHelper = new ReplyToCommentHelper(
                        context, postID, postSender, blogOnFocus, replyContext);

                replyToCommentHelper.ShowReplyTextBox();

                // Returning true tells PopupMenu the click was handled.
                return true;

            }else if(item.getItemId() == R.id.report){

                context.startActivity(new Intent(context, Contact.class));
                return true;

            }else if(item.getItemId() == R.id.delete){

                // Ownership is decided by comparing the signed-in user's registered email with the
                // email stored on the reply.
                if(functionalClass.getUserDetailsOnly(context).regEmail.equals(email)){

                    deleteComment(position);

                }else{

                    // Users who are not the author get an explanatory popup instead, and nothing
                    // is deleted.
                    GeneralFunctionalClass.showPopupWindow(null, context, view,
                            "Action not allowed. You can only delete your own comments",
                            "","","","","",
                            R.color.Teal_Green);
                }

            }

            return false;
        });

        popupMenu.show();

    }
}
