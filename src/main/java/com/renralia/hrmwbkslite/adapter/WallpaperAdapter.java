/*
 * Shows stored wallpapers as images loaded with Glide. An image whose address does not contain
 * "https" gets a delete button that removes it from the local wallpaper store by title and then
 * from the list. Tapping any image opens it full screen through the shared helper, flagged as
 * coming "from db".
 */
package com.renralia.hrmwbkslite.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.renralia.hrmwbkslite.Databases.UserWallpaperStore;
import com.renralia.hrmwbkslite.R;
import com.renralia.hrmwbkslite.UtilityClass.MyGeneralClass;
import com.renralia.hrmwbkslite.model.WallpaperCollectionModel;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class WallpaperAdapter extends RecyclerView.Adapter<WallpaperAdapter.WallpaperViewHolder> {
private Context context;
/**
 * Shared with the caller; the delete handler removes entries from it directly.
 */
ArrayList<WallpaperCollectionModel> wallpaperCollectionModels;
MyGeneralClass myGeneralClass = new MyGeneralClass();

    public WallpaperAdapter(Context context, ArrayList<WallpaperCollectionModel> wallpaperCollectionModels) {
        this.context = context;
        this.wallpaperCollectionModels = wallpaperCollectionModels;
    }

    @NonNull
    @Override
    public WallpaperViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.wallpaper_holder_layout, parent, false);
        return new WallpaperViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull WallpaperViewHolder holder, int position) {
        //--display the saved wallpaper
        WallpaperCollectionModel collectionModel = wallpaperCollectionModels.get(position);
        try {
            // The request is bound to the application context rather than the row's activity; a
            // failure while setting it up is logged and the row is left without an image.
            Glide.with(holder.imageView.getContext().getApplicationContext())
                    .load(collectionModel.getImage())
                    .into(holder.imageView);
        }catch (Exception e){
            Log.e("LoadImageException", e.getMessage());
        }

        //if this is a remote (https) image, do not show the delete button as it cannot be deleted
        if (!collectionModel.getImage().contains("https")){
            holder.delete.setVisibility(View.VISIBLE);
        }else {
            holder.delete.setVisibility(View.GONE);
        }

        //delete the user's wallpaper from db
        holder.delete.setOnClickListener(v -> {
            // try-with-resources closes the store after the delete.
            try (UserWallpaperStore wallpaperStore = new UserWallpaperStore(context)) {
                // Rows are matched by title, and the list and RecyclerView change only when the
                // store reports success.
                if (wallpaperStore.deleteUserWallpaper(collectionModel.getTitle())) {
                    //delete the element from the ArrayList
                    wallpaperCollectionModels.remove(position);

                    //update the RecyclerView
                    notifyItemRemoved(position);

                    // Optionally, update the subsequent items' positions
                    notifyItemRangeChanged(position, wallpaperCollectionModels.size());
                }
            }
        });

        //maximise each wallpaper to full screen
        holder.imageView.setOnClickListener(v -> myGeneralClass.openSelectedWallpaperView(context, collectionModel.getImage(), collectionModel.getTitle(), "from db", null));
    }

    @Override
    public int getItemCount() {
        return wallpaperCollectionModels.size();
    }

    public class WallpaperViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        CircleImageView delete;
        public WallpaperViewHolder(@NonNull View itemView) {
            super(itemView);
            // Views are found once per holder and reused on each bind.
            imageView = itemView.findViewById(R.id.imageView);
            delete = itemView.findViewById(R.id.delete);

        }
    }
}
