/*
 * Lists replies to a book review. Each row shows the name, the message, the elapsed time, an
 * optional @handle, and a picture or a default person icon. The overflow icon and the handle
 * colour follow the stored night-mode flag. The overflow menu reuses the reviewer menu with its
 * edit item hidden. Reply opens the reply box with this reply's name and review ID, and report
 * opens the Contact screen. Delete removes the reply's document from "reply reviews" without
 * changing the list here.
 */
package com.renralia.hrmwbkslite.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.renralia.hrmwbkslite.Contact;
import com.renralia.hrmwbkslite.R;
import com.renralia.hrmwbkslite.UtilityClass.GeneralFunctionalClass;
import com.renralia.hrmwbkslite.model.ReplyReviewModel;
import com.google.firebase.firestore.FirebaseFirestore;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class ReplyReviewAdapter extends androidx.recyclerview.widget.RecyclerView.Adapter<ReplyReviewAdapter.ReplyViewHolder>{

    /**
     * Provides the elapsed-time formatting and the reply text box.
     */
    GeneralFunctionalClass functionalClass = new GeneralFunctionalClass();
    Context context;
    ArrayList<ReplyReviewModel> replyReviewModels;

    public ReplyReviewAdapter(Context context, ArrayList<ReplyReviewModel> replyReviewModels) {
        this.context = context;
        this.replyReviewModels = replyReviewModels;
    }

    @NonNull
    @Override
    public ReplyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.reply_review_layout, parent, false);
        return new ReplyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ReplyReviewAdapter.ReplyViewHolder holder, int position) {
        ReplyReviewModel replyReviewModel = replyReviewModels.get(position);

        holder.name.setText(replyReviewModel.getName());
        holder.message.setText(replyReviewModel.getMessage());

        // The timestamp is formatted as elapsed time on every bind, with no special case for zero.
        holder.date.setText(functionalClass.formatTimePassedTimestamp(replyReviewModel.getTimestamp()));

        // The handle is shown only when present; the explicit GONE keeps a recycled row from
        // showing an earlier reply's handle.
        if(replyReviewModel.getUserReplied() != null && !replyReviewModel.getUserReplied().equals("")){

            holder.userRepliedTo.setText("@"+replyReviewModel.getUserReplied());
            holder.userRepliedTo.setVisibility(View.VISIBLE);

        }else{

            holder.userRepliedTo.setVisibility(View.GONE);
        }

        if(replyReviewModel.getPersonImage() != null && !replyReviewModel.getPersonImage().equals("")){

            Glide.with(holder.personImage.getContext().getApplicationContext())
                    .load(replyReviewModel.getPersonImage()).into(holder.personImage);
        }else{

            // Resetting to the default picture keeps a recycled row from showing another person's
            // image.
            holder.personImage.setImageResource(R.drawable.baseline_person_pic);
        }

        // The bind-time position is handed to the menu, which uses it to pick the reply document
        // to delete.
        holder.moreVertIcon.setOnClickListener(view ->

                dropDownMenu(view, replyReviewModel.getName(), replyReviewModel.getReviewID(), position));


        //set dark mode
        SharedPreferences sp = context.getSharedPreferences("Theme type selected", Context.MODE_PRIVATE);
        // Read from the same preference file on every bind, so rows bound after a theme change
        // pick up the new icon and colour.
        boolean dayNightMode = sp.getBoolean("night mode", false);

        if(dayNightMode){

            holder.moreVertIcon.setImageResource(R.drawable.baseline_more_vert_24_white);
            holder.userRepliedTo.setTextColor(context.getResources().getColor(R.color.zoom_blue));

        }else{

            holder.moreVertIcon.setImageResource(R.drawable.ic_baseline_more_vert_24);
            holder.userRepliedTo.setTextColor(context.getResources().getColor(R.color.hbrLogoTeal));
        }

    }

    @Override
    public int getItemCount() {
        return replyReviewModels.size();
    }

    //create a customized viewholder
    public class ReplyViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder{

        TextView name;
        TextView date;
        TextView message;
        TextView userRepliedTo;
        ImageView moreVertIcon;
        CircleImageView personImage;


        public ReplyViewHolder(@NonNull View itemView) {
            super(itemView);

            name = itemView.findViewById(R.id.username);
            date = itemView.findViewById(R.id.reviewDate);
            message = itemView.findViewById(R.id.reviewMessage);
            userRepliedTo = itemView.findViewById(R.id.userReplied);
            personImage = itemView.findViewById(R.id.senderPicture);
            moreVertIcon = itemView.findViewById(R.id.moreVertIcon);
        }
    }

    /**
     * The context is cast to AppCompatActivity for its menu inflater, so the adapter needs an
     * activity of that type.
     */
    private void dropDownMenu(View view, String name, String reviewID, int adapterPosition){

        PopupMenu popupMenu = new PopupMenu(context, view);

        /**inflate or bind with menu resources*/
        MenuInflater inflater = ((AppCompatActivity)context).getMenuInflater();
        inflater.inflate(R.menu.reviewer_menu, popupMenu.getMenu());

        /**hide the edit button*/
        MenuItem editReviewButton = popupMenu.getMenu().findItem(R.id.edit_review);
        // Replies cannot be edited from this menu, so only reply, report and delete remain
        // visible.
        editReviewButton.setVisible(false);

        /**attach the event listener to each menu item*/
        popupMenu.setOnMenuItemClickListener(item -> {

            /**handle the reply button*/
            if(item.getItemId() == R.id.reply){

                // The reply box is opened with this reply's name and its review ID.
                functionalClass.ShowReplyTextBox(context, name, reviewID);

                return true;

            }else if(item.getItemId() == R.id.report){

                context.startActivity(new Intent(context, Contact.class));

                return true;

            }else if(item.getItemId() == R.id.delete){

                FirebaseFirestore db = FirebaseFirestore.getInstance();

                // Any user can reach this delete, since there is no ownership check in this menu.
                // The replies listener removes the row once the reply is deleted, and a failure
                // changes nothing on screen.
                db.collection("reply reviews").document(replyReviewModels.get(adapterPosition).getReplyID()).delete();

                return true;
            }

            // Any item not matched above is reported as unhandled.
            return false;

        });

        /**display the pop up on the screen*/
        popupMenu.show();
    }

}
