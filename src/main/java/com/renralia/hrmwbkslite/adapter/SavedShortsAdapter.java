/*
 * Plays the user's saved short videos, one full-screen player layout per ShortsModel. Each bind
 * builds a new OfflineShortsPlayer and hands it the model's fields, the holder's views, the
 * position and the start callback. It then hides the controls that saved items do not use and sets
 * thumbnail and description visibility. Player views are kept in a sparse array by position, which
 * lets pauseSavedVideo and releaseExoplayer reach the player behind a given position from outside
 * the adapter.
 */
package com.renralia.hrmwbkslite.adapter;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.renralia.hrmwbkslite.R;
import com.renralia.hrmwbkslite.UtilityClass.OfflineShortsPlayer;
import com.renralia.hrmwbkslite.model.ShortsModel;
import com.google.android.material.progressindicator.CircularProgressIndicator;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class SavedShortsAdapter extends RecyclerView.Adapter<SavedShortsAdapter.ShortsVidHolder>{

    /**
     * Keyed by adapter position; a recycled holder bound to a new position is stored again under
     * that position, and its older key is removed.
     */
    SparseArray<PlayerView> videoViewSparseArray = new SparseArray<>();
    /**
     * Public, so the owner can read and change the list; getItemCount and binding both read it
     * directly.
     */
    public ArrayList<ShortsModel> shortsModels;
    Context context;
    /**
     * Not called in this class; it is passed on to every OfflineShortsPlayer built during binding.
     */
    private savedVideoStartedCallback callback;

    public SavedShortsAdapter(Context context, ArrayList<ShortsModel> shortsModels, savedVideoStartedCallback callback) {
        this.context = context;
        this.shortsModels = shortsModels;
        this.callback = callback;
    }

    public class ShortsVidHolder extends RecyclerView.ViewHolder {

        PlayerView playerView;
        TextView shortsDesc, vidOwner, expandDesc;
        ImageView shareShorts, openMoreShorts, commentOnShorts, video_thumb, stopShortVideo, menu_item, edifyBtn;
        CircleImageView profile;
        SeekBar seekBar;
        LinearLayoutCompat descViewLay;
        CircularProgressIndicator progressIndicator;

        public ShortsVidHolder(@NonNull View itemView) {
            super(itemView);

            playerView = itemView.findViewById(R.id.shortsPlayerVideoView);
            shareShorts = itemView.findViewById(R.id.shareShortVid);
            openMoreShorts = itemView.findViewById(R.id.openMoreShortsVideos);
            commentOnShorts = itemView.findViewById(R.id.commentOnShortsIcon);
            menu_item = itemView.findViewById(R.id.moreMenu);
            stopShortVideo = itemView.findViewById(R.id.closeShortsVideo);
            profile = itemView.findViewById(R.id.short_player_profile);
            shortsDesc = itemView.findViewById(R.id.descriptionTextview);
            expandDesc = itemView.findViewById(R.id.expandDesc);
            vidOwner = itemView.findViewById(R.id.ownerOfVid);
            descViewLay = itemView.findViewById(R.id.shortsDescViewLayout);
            seekBar = itemView.findViewById(R.id.shortsVideoSeekbar);
            video_thumb = itemView.findViewById(R.id.shortsVideoThumbnail);
            edifyBtn = itemView.findViewById(R.id.edified);
            progressIndicator = itemView.findViewById(R.id.videoBufferIndicator);
        }
    }

    @NonNull
    @Override
    public SavedShortsAdapter.ShortsVidHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.shorts_player_layout,parent, false);
        return new SavedShortsAdapter.ShortsVidHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SavedShortsAdapter.ShortsVidHolder holder, int position) {

        // A fresh OfflineShortsPlayer is made on each bind and is given this adapter as well as
        // the views.
        OfflineShortsPlayer offlineShortsPlayer = new OfflineShortsPlayer(context,this);
        ShortsModel shortsModel = shortsModels.get(position);
        offlineShortsPlayer.playShortVid(shortsModel.getShorts_vid(), shortsModel.getShorts_profile(),
                shortsModel.getShorts_name(), shortsModel.getShorts_desc(), holder.playerView,
                holder.seekBar, holder.stopShortVideo, holder.profile, holder.shortsDesc,
                holder.expandDesc,holder.vidOwner, holder.descViewLay, holder.menu_item, shortsModel.getShorts_id(), position,
                holder.video_thumb, holder.shareShorts, holder.commentOnShorts, shortsModel.getShorts_email(),
                shortsModel.getUser_id(), shortsModel.getShorts_date(), shortsModel.getShorts_thumbnail(),
                shortsModel.getYear(), holder.progressIndicator,callback);

        // Without this removal the view would stay under its old position too, and pausing or
        // releasing that old position would act on the player now showing a different video. For
        // example, a holder bound at 0 and then rebound at 7 is first removed from key 0 and then
        // stored under 7.
        int staleIndex = videoViewSparseArray.indexOfValue(holder.playerView);
        if (staleIndex >= 0) {
            videoViewSparseArray.removeAt(staleIndex);
        }
        videoViewSparseArray.put(position, holder.playerView);

        // The more-shorts button, the edify button and the buffer indicator are hidden on every
        // bind of a saved item.
        holder.openMoreShorts.setVisibility(View.GONE);
        holder.edifyBtn.setVisibility(View.GONE);
        holder.progressIndicator.setVisibility(View.GONE);

        // The thumbnail view shows only when a thumbnail URL is present; it loads through the
        // application context, so the request is not tied to the activity.
        if (shortsModel.getShorts_thumbnail() != null && !shortsModel.getShorts_thumbnail().isEmpty()) {
            Glide.with(holder.video_thumb.getContext().getApplicationContext())
                    .load(shortsModel.getShorts_thumbnail())
                    .into(holder.video_thumb);
            holder.video_thumb.setVisibility(View.VISIBLE);
        } else {
            holder.video_thumb.setVisibility(View.GONE);
        }

        // A null or empty description hides the text view rather than leaving a blank block.
        if (shortsModel.getShorts_desc() == null || shortsModel.getShorts_desc().isEmpty()) {
            holder.shortsDesc.setVisibility(View.GONE);
        } else {
            holder.shortsDesc.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return shortsModels.size();
    }

    public void pauseSavedVideo(int bindingAdapterPosition) {

        // Positions with no stored view are ignored; the cast assumes the player attached to the
        // view is an ExoPlayer, and a player that is not playing is left as it is.
        PlayerView playerView = videoViewSparseArray.get(bindingAdapterPosition);
        if (playerView != null) {
            ExoPlayer exoPlayer = (ExoPlayer) playerView.getPlayer();
            if (exoPlayer != null && exoPlayer.isPlaying()) {
                exoPlayer.pause();
            }
        }
    }

    /**
     * Releases the player at this position whether it is playing or paused.
     */
    public void releaseExoplayer(int position) {
        // The pause comes before the release; the view stays in the sparse array afterwards, still
        // holding the released player.
        PlayerView playerView = videoViewSparseArray.get(position);
        if (playerView != null) {
            ExoPlayer exoPlayer = (ExoPlayer) playerView.getPlayer();
            if (exoPlayer != null) {
                exoPlayer.pause();
                exoPlayer.release();
                Log.d("exoplayer released", "exoplayer released");
            }
        }
    }

    /**
     * Handed to each OfflineShortsPlayer along with the bound position; onVideoStart takes an
     * adapter position.
     */
    public interface savedVideoStartedCallback {
        void onVideoStart(int position);
    }
}
