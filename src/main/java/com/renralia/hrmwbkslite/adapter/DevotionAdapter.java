/*
 * Lists devotion books as a cover plus a language button. Tapping the button opens DailyDevotion
 * with a local PDF copy, downloading it first when needed. The copy lives in the app's external
 * files directory and is named after the language, e.g. "English" gives "English.pdf". A new
 * download is stored with Firebase Storage's getFile and then recorded in DevotionSqlDB. If the
 * download fails, the user is offered to read the book online instead.
 */
package com.renralia.hrmwbkslite.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.renralia.hrmwbkslite.DailyDevotion;
import com.renralia.hrmwbkslite.Databases.DevotionSqlDB;
import com.renralia.hrmwbkslite.R;
import com.renralia.hrmwbkslite.UtilityClass.GeneralFunctionalClass;
import com.renralia.hrmwbkslite.model.DevotionModel;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.io.File;
import java.util.ArrayList;

public class DevotionAdapter extends RecyclerView.Adapter<DevotionAdapter.DevotionBookHolder>{
    final Context context;
    final ArrayList<DevotionModel> devotionModels;
    /**
     * Holds the progress dialog of the most recent tap; each tap replaces it.
     */
    Dialog customDialog;
    public DevotionAdapter(Context context, ArrayList<DevotionModel> devotionModels) {
        this.context = context;
        this.devotionModels = devotionModels;
    }

    @NonNull
    @Override
    public DevotionAdapter.DevotionBookHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.devotion_front_design, parent, false);
        return new DevotionAdapter.DevotionBookHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DevotionAdapter.DevotionBookHolder holder, int position) {
        DevotionModel devotionModel = devotionModels.get(position);
        //set language
        holder.langSelected.setText(devotionModel.getLanguage());
        //book_cover
        Glide.with(holder.devotionCover.getContext().getApplicationContext())
                .load(devotionModel.getCover())
                .into(holder.devotionCover);

        holder.langSelected.setOnClickListener(v -> {
           // Uses the position captured when the row was bound.
           handleBookClicked(position);
        });
    }

    @Override
    public int getItemCount() {
        return devotionModels.size();
    }

    public class DevotionBookHolder extends RecyclerView.ViewHolder{
        ImageView devotionCover;
        Button langSelected;
        public DevotionBookHolder(@NonNull View itemView) {
            super(itemView);
            devotionCover = itemView.findViewById(R.id.devotionCover);
            langSelected = itemView.findViewById(R.id.languageTitle);
        }
    }

    public void handleBookClicked(int position){
        // The progress dialog is created before the local-file check, so it has to be dismissed on
        // every path that follows.
        customDialog = GeneralFunctionalClass.CustomProgressDialog(context,
                "Making book available offline...", true, false);

        //the book's file in cloud storage and its local copy
        StorageReference storageReference = FirebaseStorage.getInstance()
                .getReferenceFromUrl(devotionModels.get(position).getUrl());
        File new_file = new File(context.getExternalFilesDir(null), devotionModels.get(position).getLanguage() + ".pdf");
        // A file already present skips the download, and the activity gets both the url and the
        // language extras.
        if (new_file.exists()){
            if (customDialog.isShowing()){
                customDialog.dismiss();
            }
            Intent intent = new Intent(context.getApplicationContext(), DailyDevotion.class);
            intent.putExtra("url", devotionModels.get(position).getUrl());
            intent.putExtra("pdf lang", devotionModels.get(position).getLanguage());
            context.startActivity(intent);
        } else {
            // getFile writes straight into new_file; after a failed download any part written is
            // deleted so it does not pass the exists() check next time.
            storageReference.getFile(new_file).addOnSuccessListener(taskSnapshot -> {
                DevotionSqlDB devotionSqlDB = new DevotionSqlDB(context);
                // The database is closed and the dialog dismissed whether or not the insert succeeds.
                boolean bookAdded = devotionSqlDB.addBookToDatabase(devotionModels.get(position).getLanguage(), devotionModels.get(position).getCover(), devotionModels.get(position).getUrl());
                devotionSqlDB.close();
                if (customDialog.isShowing()){
                    customDialog.dismiss();
                }
                if (!bookAdded) {
                    // A failed insert is only logged; the book still opens from the downloaded
                    // file.
                    Log.w("TAG", "Book was not added to the database");
                }
                Intent intent = new Intent(context.getApplicationContext(), DailyDevotion.class);
                intent.putExtra("url", devotionModels.get(position).getUrl());
                intent.putExtra("pdf lang", devotionModels.get(position).getLanguage());
                context.startActivity(intent);

            }).addOnFailureListener(exception -> {
                new_file.delete();
                //show a dialog for the user to read online
                if (customDialog.isShowing()){
                    customDialog.dismiss();
                }

                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context);
                builder.setMessage("Failed to make book available offline.");
                // The online path sends only the url extra, without the "pdf lang" language extra.
                builder.setPositiveButton("read online", (dialog, which) -> {
                   Intent intent = new Intent(context.getApplicationContext(), DailyDevotion.class);
                   intent.putExtra("url", devotionModels.get(position).getUrl());
                    context.startActivity(intent);
                });
                builder.show();
                Log.e("TAG", exception.getMessage());
            });
        }
    }

}
