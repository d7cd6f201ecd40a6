/*
 * Lists today's shows, each with a thumbnail, a title and a start-to-end time range, plus an info
 * button and an invite button. The info button opens a popup through GeneralFunctionalClass, and
 * the invite button sends a plain-text invitation through the system share chooser. Both handlers
 * read the model bound to that row.
 */
package com.renralia.hrmwbkslite.adapter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.renralia.hrmwbkslite.R;
import com.renralia.hrmwbkslite.UtilityClass.GeneralFunctionalClass;
import com.renralia.hrmwbkslite.model.TodayShowsModel;
import com.google.android.material.card.MaterialCardView;

import java.util.ArrayList;

public class TodayShowsAdapter extends RecyclerView.Adapter<TodayShowsAdapter.TvShowViewHolder> {
    Context context;
    ArrayList<TodayShowsModel> todayShowsModels;
    /**
     * The color resource passed to the popup, the same for every row.
     */
    private int colorRes = R.color.clean_dark;

    public TodayShowsAdapter(Context context, ArrayList<TodayShowsModel> todayShowsModels) {
        this.context = context;
        this.todayShowsModels = todayShowsModels;
    }

    public static class TvShowViewHolder extends RecyclerView.ViewHolder{
        ImageView videoThumbnail;
        ImageView showVideoInfo;
        TextView videoTitle;
        TextView videoDuration;
        Button invite;
        public TvShowViewHolder(@NonNull View itemView) {
            super(itemView);
            videoThumbnail = itemView.findViewById(R.id.videoThumbnail);
            showVideoInfo = itemView.findViewById(R.id.showVideoInfo);
            videoTitle = itemView.findViewById(R.id.videoTitle);
            videoDuration = itemView.findViewById(R.id.videoDuration);
            invite = itemView.findViewById(R.id.share);
        }
    }
    @NonNull
    @Override
    public TvShowViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.todayshowslayout, parent, false);
        return new TvShowViewHolder(view);
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public void onBindViewHolder(@NonNull TvShowViewHolder holder, int position) {
        TodayShowsModel todayShowsModel = todayShowsModels.get(position);
        // The thumbnail loads through Glide with the application context, so the request is not
        // bound to one screen's lifecycle.
        Glide.with(holder.videoThumbnail.getContext().getApplicationContext())
                .load(todayShowsModel.getVideoThumbNail())
                .into(holder.videoThumbnail);

        holder.videoTitle.setText(todayShowsModel.getVideoTitle());
        // Both times go through the same formatter, and the range is stacked on three lines: the
        // start, a dash, and the end.
        String startTime = GeneralFunctionalClass.formatDate(todayShowsModel.getStartTime());
        String finishTime = GeneralFunctionalClass.formatDate(todayShowsModel.getEndTime());
        String duration = startTime +"\n"+ " - " +"\n" + finishTime;
        holder.videoDuration.setText(duration);

        // The title, the thumbnail and colorRes are the only row-specific values passed, together
        // with the tapped view; the remaining text arguments are empty strings.
        holder.showVideoInfo.setOnClickListener(view -> {
            //show pop view for more information about the video; only the first image slot is
            // used for a show
            GeneralFunctionalClass.showPopupWindow(null, context, view, todayShowsModel.getVideoTitle(),
                    todayShowsModel.getVideoThumbNail(), "", "", "", "", colorRes);
        });

        holder.invite.setOnClickListener(view -> {
            // The times are formatted again at tap time instead of reusing the strings built
            // during the bind.
            String startTime_ = GeneralFunctionalClass.formatDate(todayShowsModel.getStartTime());
            String finishTime_ = GeneralFunctionalClass.formatDate(todayShowsModel.getEndTime());
            // The message is built from the show's title and the formatted start and end times,
            // joined by a dash.
            String text = "\uD83C\uDFAF\uD83C\uDFAF\uD83C\uDFAF\uD83C\uDFAF\uD83C\uDFAF\uD83C\uDFAF\uD83C\uDFAF\n" +
                    "Join me to watch the following upcoming show on Holiness Tv \uD83D\uDCFA. \n\n Film Title: "
                    + todayShowsModel.getVideoTitle() + "\n\nClick on the below link to watch the program.\n\n Airing At: "
                    +startTime_ + " - "+finishTime_ + "\n\nhttps://bookreader.example/holinesstv";
            // ACTION_SEND with plain text lets any app that accepts shared text receive the
            // invitation, and the chooser lists those apps under the "share via" title.
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_TEXT, text);
            context.startActivity(Intent.createChooser(share, "share via"));

        });
    }

    @Override
    public int getItemCount() {
        // One card per show in the list.
        return todayShowsModels.size();
    }
}
