/*
 * Shows the images picked for a new post as thumbnails, each with a remove button, over a list the
 * caller owns. Removing an image deletes it from that list, updates the rows and reports the new
 * count through ContentManagementCallback. Tapping an image opens WiderImageView on the whole list
 * at the tapped image's position.
 */
package com.renralia.hrmwbkslite.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.renralia.hrmwbkslite.R;
import com.renralia.hrmwbkslite.UtilityClass.WiderImageView;
import com.renralia.hrmwbkslite.interfaces.ContentManagementCallback;
import com.renralia.hrmwbkslite.model.SelectedImagesUriModel;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class SelectedImagesUriAdapter extends RecyclerView.Adapter<SelectedImagesUriAdapter.BlogImagesViewHolder> {

    ArrayList<SelectedImagesUriModel> imagesModels;
    Context context;
    ContentManagementCallback callback;

    public SelectedImagesUriAdapter(Context context, ArrayList<SelectedImagesUriModel> imagesModels,
                                    ContentManagementCallback callback) {
        this.context = context;
        // Stored as given, so removals made here also change the caller's list.
        this.imagesModels = imagesModels;
        this.callback = callback;
    }

    public static class BlogImagesViewHolder extends RecyclerView.ViewHolder{

        ImageView contentImage;
        CircleImageView removeImage;

        public BlogImagesViewHolder(@NonNull View itemView) {
            super(itemView);

            contentImage = itemView.findViewById(R.id.contentImage1);
            removeImage = itemView.findViewById(R.id.removeImage);
        }
    }

    @NonNull
    @Override
    public SelectedImagesUriAdapter.BlogImagesViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.selectedblogimageslayout,parent, false);
        return new SelectedImagesUriAdapter.BlogImagesViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SelectedImagesUriAdapter.BlogImagesViewHolder holder, int position) {

        SelectedImagesUriModel selectedImagesModel = imagesModels.get(position);

        // A null or empty URI string skips loading; the request uses the application context, so
        // it is not bound to the activity's lifecycle.
        if (selectedImagesModel.getImageUri() != null && !selectedImagesModel.getImageUri().isEmpty()) {
            Glide.with(holder.contentImage.getContext().getApplicationContext())
                    .load(selectedImagesModel.getImageUri())
                    .into(holder.contentImage);
        }

        // Removes by the position captured at bind time. The range change rebinds later rows so
        // their listeners capture their shifted positions. The callback receives the size after
        // removal; for example, 3 images minus one gives 2.
        holder.removeImage.setOnClickListener(view -> {
            imagesModels.remove(position);
            notifyItemRemoved(position);
            notifyItemRangeChanged(position, imagesModels.size());
            callback.selectedImagesCount(imagesModels.size());
        });

        holder.contentImage.setOnClickListener(view -> {
            WiderImageView widerImageView = new WiderImageView();
            // The position is read from the holder when the image is tapped, not at bind time, and
            // is passed together with the full list.
            widerImageView.viewSelectedImagesUriWhenClicked(context,holder.getAbsoluteAdapterPosition(),
                    imagesModels);
        });
    }

    @Override
    public int getItemCount() {
        return imagesModels.size();
    }
}
