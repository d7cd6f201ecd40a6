/*
 * Shows a grid of emoji images and turns a tap on one into a reaction document in the Firestore
 * collection liveComments. On a tap it reads the stored user details, putting generated
 * placeholders in place of a missing email or name. It then writes a map with an empty message and
 * the emoji URL in the emoji field. The toast and the dismissal of the bottom sheet passed in
 * happen only when the write succeeds, so after a failed write the sheet stays open.
 */
package com.renralia.hrmwbkslite.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.renralia.hrmwbkslite.R;
import com.renralia.hrmwbkslite.UtilityClass.CustomTextTrimmer;
import com.renralia.hrmwbkslite.UtilityClass.GeneralFunctionalClass;
import com.renralia.hrmwbkslite.model.InflateEmojisModel;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.firebase.firestore.FirebaseFirestore;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class EmojisAdapter extends RecyclerView.Adapter<EmojisAdapter.EmojiViewHolder> {

    Context context;
    ArrayList<InflateEmojisModel> emojisModels;
    private BottomSheetDialogFragment dialogFragment;

    public EmojisAdapter(Context context, ArrayList<InflateEmojisModel> emojisModels, BottomSheetDialogFragment dialogFragment) {
        this.context = context;
        this.emojisModels = emojisModels;
        this.dialogFragment = dialogFragment;
    }

    /**
     * A single helper serves every tap and is used only to read the stored user details.
     */
    GeneralFunctionalClass functionalClass = new GeneralFunctionalClass();
    @NonNull
    @Override
    public EmojiViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater
                .from(parent.getContext()).inflate(R.layout.emoji_design_layout, parent, false);
        return new EmojiViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull EmojiViewHolder holder, int position) {
        InflateEmojisModel emojisModel = emojisModels.get(position);
        // A null or empty URL starts no image load, but the tap handler below is still attached.
        if (emojisModel.getUrl() != null && !emojisModel.getUrl().equals("")) {
            Glide.with(holder.emojiView.getContext().getApplicationContext())
                    .load(emojisModel.getUrl())
                    .into(holder.emojiView);
        }
        holder.emojiView.setOnClickListener(view ->
        {
            CustomTextTrimmer trimmer = new CustomTextTrimmer();
            GeneralFunctionalClass.User user = functionalClass.getUserDetailsOnly(context);
            // With no stored email or name, the fallback is hbrUser or User followed by a fresh
            // timeID, so each anonymous tap carries newly generated values.
            String email = user.regEmail != null? user.regEmail : "hbrUser" + GeneralFunctionalClass.timeID();
            String userName = user.regUserName != null? user.regUserName : "User" + GeneralFunctionalClass.timeID();
            String userPic = user.regProfilePic != null? user.regProfilePic : "";
            // Get Timestamp and Date
            Date date = new Date();
            // The date field is a yyyy-MM-dd string formatted in the device's default locale and
            // time zone.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            String commentDate = simpleDateFormat.format(date);
            // The same id LiveStream's text comments use; timeID never repeats on a device, so two
            // reactions in the same second no longer share a document.
            String docID = GeneralFunctionalClass.timeID();

            FirebaseFirestore firestore = FirebaseFirestore.getInstance();
            HashMap<String, Object> commentMode = new HashMap<>();
            commentMode.put("docID", docID);
            commentMode.put("userName", userName);
            // The email goes through CustomTextTrimmer.sanitizeText before it is stored as userID.
            commentMode.put("userID", trimmer.sanitizeText(email));
            commentMode.put("message", "");
            commentMode.put("userPic", userPic);
            commentMode.put("emoji", emojisModel.getUrl());
            // The timestamp comes from a second Date, so it can differ slightly from the one used
            // for date.
            commentMode.put("timestamp", new Date().getTime());
            commentMode.put("date", commentDate);
            // docID serves as both the document id and a field inside it; set replaces any
            // document that already has that id.
            firestore.collection("liveComments").document(docID).set(commentMode).addOnCompleteListener(task -> {
                if (task.isSuccessful()){
                    Toast.makeText(context, "Reaction added", Toast.LENGTH_LONG).show();
                    dialogFragment.dismiss();
                }
            });
        });
    }

    @Override
    public int getItemCount() {
        return emojisModels.size();
    }
    public static class EmojiViewHolder extends RecyclerView.ViewHolder{

        ImageView emojiView;
        public EmojiViewHolder(@NonNull View itemView) {
            super(itemView);
            emojiView = itemView.findViewById(R.id.emoji);
        }
    }
}
