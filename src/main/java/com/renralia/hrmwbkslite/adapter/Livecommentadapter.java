/*
 * Binds live comments into a RecyclerView, each row showing the message, the author's picture or a
 * default icon, the name, an optional animated emoji and a delete control. The delete control is
 * shown only when checkMyMessage finds that the comment's userID matches the current user's
 * registered email after both pass through sanitizeText. Pressing it deletes the comment's
 * document in the liveComments Firestore collection and, once that succeeds, removes the model
 * from the shared list and notifies the adapter, so the caller's list loses the entry too.
 */
package com.renralia.hrmwbkslite.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.renralia.hrmwbkslite.R;
import com.renralia.hrmwbkslite.UtilityClass.CustomTextTrimmer;
import com.renralia.hrmwbkslite.UtilityClass.GeneralFunctionalClass;
import com.renralia.hrmwbkslite.model.Livecommentmodel;
import com.google.firebase.firestore.FirebaseFirestore;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import pl.droidsonroids.gif.GifImageView;

public class Livecommentadapter extends RecyclerView.Adapter<Livecommentadapter.LiveCommentViewHolder> {

    /**
     * Reloaded from the stored user details on every checkMyMessage call, that is once per bind.
     */
    GeneralFunctionalClass.User user;
    GeneralFunctionalClass functionalClass = new GeneralFunctionalClass();
    /**
     * Shared with the caller and changed here when a delete succeeds.
     */
    ArrayList<Livecommentmodel> livecommentmodels;
    /**
     * Needed by checkMyMessage to read the stored user details.
     */
    Context context;

    public Livecommentadapter(Context context,ArrayList<Livecommentmodel> livecommentmodels) {
        this.context = context;
        this.livecommentmodels = livecommentmodels;

    }

    @NonNull
    @Override
    public LiveCommentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.live_comment_holder, parent, false);
        return new LiveCommentViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(@NonNull LiveCommentViewHolder holder, int position) {
        Livecommentmodel livecommentmodel = livecommentmodels.get(position);

        //set data
        holder.message.setText(livecommentmodel.getMessage());

        // Both branches set an image, so a recycled row never keeps the previous comment's
        // picture; null and empty values fall back to the default person drawable.
        if (livecommentmodel.getUserPic() != null && !livecommentmodel.getUserPic().equals("")) {
            Glide.with(holder.profilePic.getContext().getApplicationContext()).load(livecommentmodel.getUserPic()).into(holder.profilePic);
        } else {
            holder.profilePic.setImageResource(R.drawable.baseline_person_pic);
        }

        // When the name is null or empty, the view is cleared.
        if (livecommentmodel.getUserName() != null && !livecommentmodel.getUserName().equals("")) holder.user_name.setText(livecommentmodel.getUserName());
        else holder.user_name.setText("");

        if (livecommentmodel.getEmoji() != null && !livecommentmodel.getEmoji().equals("")) {
            Glide.with(holder.emojiView.getContext().getApplicationContext()).load(livecommentmodel.getEmoji()).into(holder.emojiView);
            // Visibility is set in both branches because holders are reused; a comment without an
            // emoji gets GONE, so the view takes no space.
            holder.emojiView.setVisibility(View.VISIBLE);
        } else {
            holder.emojiView.setVisibility(View.GONE);
        }

        // Delete my comments
        holder.delete.setOnClickListener(view -> {
            FirebaseFirestore db = FirebaseFirestore.getInstance();
            // The document id comes from the model, and the completion listener runs on both
            // success and failure; a failed delete leaves the local list untouched.
            db.collection("liveComments").document(livecommentmodel.getDocID()).delete().addOnCompleteListener(task -> {

                // Searching by model instead of using the bound position copes with rows that
                // moved or were removed while the delete ran; indexOf matches using the model's
                // equals.
                int index = livecommentmodels.indexOf(livecommentmodel);
                if (task.isSuccessful() && index != -1) {
                    // The position is looked up when the delete completes.
                    livecommentmodels.remove(index);
                    notifyItemRemoved(index);
                    // Rebinds the rows after the removed one so they match the shifted list.
                    notifyItemRangeChanged(index, livecommentmodels.size());
                }
            });
        });

        // check if it is my comment
        checkMyMessage(livecommentmodel.getUserID(), holder.delete);

    }

    @Override
    public int getItemCount() {
        return livecommentmodels.size();
    }

    public static class LiveCommentViewHolder extends RecyclerView.ViewHolder {

        CircleImageView profilePic;
        TextView user_name;
        TextView message;
        GifImageView emojiView;
        TextView delete;

        public LiveCommentViewHolder(@NonNull View itemView) {
            super(itemView);
            profilePic = itemView.findViewById(R.id.profilePicForComment);
            user_name = itemView.findViewById(R.id.userNameDisplayedOnComment);
            message = itemView.findViewById(R.id.liveCommentText);
            emojiView = itemView.findViewById(R.id.commentImage_liveComment);
            delete = itemView.findViewById(R.id.deleteMyComment);
        }
    }

    // show the delete option only on comments written by the current user
    private String reg_userId;
    private String temp_userId;
    /**
     * When regEmail is null, the id used is "hbrUser" followed by timeID() and is compared like
     * any other. Equal texts after sanitizeText set the view VISIBLE and anything else sets it
     * GONE, which also resets recycled rows.
     */
    private void checkMyMessage(String userId, View view) {
        CustomTextTrimmer textTrimmer = new CustomTextTrimmer();
        user = functionalClass.getUserDetailsOnly(context);

        reg_userId = (user.regEmail != null) ? user.regEmail : "hbrUser" + GeneralFunctionalClass.timeID();

        if (textTrimmer.sanitizeText(reg_userId).equals(textTrimmer.sanitizeText(userId))) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

}
