/*
 * Lists the people who reacted to a post: each row shows the person's name, how long ago they
 * reacted (from the model's timestamp) and their profile picture, looked up by user id. The row
 * layout's own reaction icon is hidden on every bind.
 */
package com.renralia.hrmwbkslite.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renralia.hrmwbkslite.R;
import com.renralia.hrmwbkslite.UtilityClass.GeneralFunctionalClass;
import com.renralia.hrmwbkslite.UtilityClass.MyGeneralClass;
import com.renralia.hrmwbkslite.model.ViewPostInteractionsModel;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class ViewPostInteractionsAdapter extends RecyclerView.Adapter<ViewPostInteractionsAdapter.InteractionViewHolder> {
Context context;
ArrayList<ViewPostInteractionsModel> viewPostInteractionsModels;

    public ViewPostInteractionsAdapter(Context context, ArrayList<ViewPostInteractionsModel> viewPostInteractionsModels) {
        this.context = context;
        this.viewPostInteractionsModels = viewPostInteractionsModels;
    }

    @NonNull
    @Override
    public InteractionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The row layout includes a reaction icon, which onBindViewHolder hides.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.display_edified_reactions, parent, false);
        return new InteractionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull InteractionViewHolder holder, int position) {
        // A fresh helper is made per bind and used only to turn the timestamp into relative text.
        GeneralFunctionalClass functionalClass = new GeneralFunctionalClass();
        ViewPostInteractionsModel model = viewPostInteractionsModels.get(position);
        // The model's timestamp is formatted as time passed, not as a calendar date.
        holder.date.setText(functionalClass.formatTimePassedTimestamp(model.getTimestamp()));
        holder.name.setText(model.getName());

        //display edified person's profile picture
        MyGeneralClass.DisplayUserProfilePic(holder.profilePic, model.getUser_id());
        holder.edified_red.setVisibility(View.GONE); //<-- hide the edified image

    }

    @Override
    public int getItemCount() {
        // Reads the list passed to the constructor, so the caller must notify this adapter after
        // changing it.
        return viewPostInteractionsModels.size();
    }

    /**
     * Views are looked up once per holder and reused each time the row is rebound.
     */
    public class InteractionViewHolder extends RecyclerView.ViewHolder{
        TextView date, name;
        CircleImageView profilePic;
        ImageView edified_red;
        public InteractionViewHolder(@NonNull View itemView) {
            super(itemView);
            date = itemView.findViewById(R.id.dateReactedToPost);
            name = itemView.findViewById(R.id.nameOfPersonEdified);
            profilePic = itemView.findViewById(R.id.dp_forEdifiedPerson);
            edified_red = itemView.findViewById(R.id.edified);
        }
    }
}
