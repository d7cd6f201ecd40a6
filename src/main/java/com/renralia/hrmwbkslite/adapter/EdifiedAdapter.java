/*
 * Lists the users who reacted "edified" to a post, showing each user's name, profile picture and
 * reaction date. The name comes from MyGeneralClass's realtime-database lookup by email, falling
 * back to the name stored in the model. Tapping a picture opens UserProfilePage for that email,
 * and every bind restarts a pulse animation on the edified icon.
 */
package com.renralia.hrmwbkslite.adapter;

import android.content.Context;
import android.content.Intent;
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
import com.renralia.hrmwbkslite.model.EdifiedModel;
import com.renralia.hrmwbkslite.newActivities.UserProfilePage;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class EdifiedAdapter extends RecyclerView.Adapter<EdifiedAdapter.EdifiedViewHolder> {

    Context context;
    ArrayList<EdifiedModel> edifiedModels;
    /**
     * One instance per adapter, used for the display-name lookup on every bind.
     */
    MyGeneralClass myGeneralClass = new MyGeneralClass();
    public EdifiedAdapter(Context context, ArrayList<EdifiedModel> edifiedModels) {
        this.context = context;
        this.edifiedModels = edifiedModels;
    }

    @NonNull
    @Override
    public EdifiedViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.display_edified_reactions,
                parent, false);
        return new EdifiedViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull EdifiedViewHolder holder, int position) {
        EdifiedModel edifiedModel = edifiedModels.get(position);

        String edifiedEmail = edifiedModel.getUser_email();
        String displayName = myGeneralClass.DisplayUserNameFromRealtimeDB(edifiedEmail);
        // A null lookup result falls back to the name stored in the reaction model.
        if (displayName == null) {
            holder.name_of_edifiedPerson.setText(edifiedModel.getName());
        } else {
            holder.name_of_edifiedPerson.setText(displayName);
        }
        holder.date_reacted.setText(edifiedModel.getDate_reacted());
        // The picture is looked up by the same email that is used for the name.
        MyGeneralClass.DisplayUserProfilePic(holder.edified_person_pic, edifiedModel.getUser_email());
        holder.edified_person_pic.setOnClickListener(v -> {
            //go to the user's profile page
            if (edifiedModel.getUser_email() != null && !edifiedModel.getUser_email().isEmpty()){
                Intent userProfilePageIntent = new Intent(context, UserProfilePage.class);
                // The profile page receives the email under the "user ref" extra.
                userProfilePageIntent.putExtra("user ref", edifiedModel.getUser_email());
                context.startActivity(userProfilePageIntent);
            }
        });

        //animate the edified icon
        GeneralFunctionalClass.pulseAnimation(holder.edified, 5000L);
    }

    @Override
    public int getItemCount() {
        return edifiedModels.size();
    }

    public static class EdifiedViewHolder extends RecyclerView.ViewHolder{

        TextView date_reacted, name_of_edifiedPerson;
        CircleImageView edified_person_pic;
        ImageView edified;

        public EdifiedViewHolder(@NonNull View itemView) {
            super(itemView);
            date_reacted = itemView.findViewById(R.id.dateReactedToPost);
            name_of_edifiedPerson = itemView.findViewById(R.id.nameOfPersonEdified);
            edified_person_pic = itemView.findViewById(R.id.dp_forEdifiedPerson);
            edified = itemView.findViewById(R.id.edified);
        }
    }
}
