/*
 * Shows a row of short-video tiles, where each ShortsModel picks one of two layouts: a pulsing
 * placeholder while data is pending, or a loaded tile with a thumbnail, the poster's picture, the
 * viewer's own picture and an action label. getItemViewType reads the model's optimistic flag,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder fills it. Taps on a loaded
 * tile open a profile, the upload screen, the shorts player, or a way to see more videos. The
 * more-videos path either calls the FetchMoreVideosInTileView listener set through
 * OnFetchMoreVideo or opens a browse screen. The placeholder animators live in adapter fields so
 * that cancelOptimisticAnimation can stop them from outside.
 */
package com.renralia.hrmwbkslite.adapter;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.renralia.hrmwbkslite.R;
import com.renralia.hrmwbkslite.Shortsvideos;
import com.renralia.hrmwbkslite.UtilityClass.CustomTextTrimmer;
import com.renralia.hrmwbkslite.UtilityClass.MyGeneralClass;
import com.renralia.hrmwbkslite.UtilityClass.ShortsPlayerExtendedClass;
import com.renralia.hrmwbkslite.bottomsheets.SelectiveShortVideosView;
import com.renralia.hrmwbkslite.model.ShortsModel;
import com.renralia.hrmwbkslite.newActivities.UploadShortsVideo;
import com.renralia.hrmwbkslite.newActivities.UserProfilePage;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class ShortsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Scale animators of the placeholder that was started last; each call to optimisticAnimation
     * replaces both, so only that latest pair can be cancelled.
     */
    private ObjectAnimator pulseScaleX;
    private  ObjectAnimator pulseScaleY;
    /**
     * View-type codes returned by getItemViewType and matched in onCreateViewHolder; they only
     * need to differ from each other.
     */
    final private int OPTIMISTIC_VIEW_TYPE = 0;
    final private int LOADED_VIEW_TYPE = 1;
    /**
     * Held by reference from the constructor and read by position on every bind and count call, so
     * the owner's later changes to this list are what the adapter shows.
     */
    private final ArrayList<ShortsModel> shortsModels;
    private Context context;
    /**
     * Stays null until OnFetchMoreVideo is called; while it is null, tapping the more arrow on a
     * tile with empty action text does nothing.
     */
    private FetchMoreVideosInTileView fetchVideosCallback;
    /**
     * Defaults to true, but the constructor always overwrites it with the caller's value.
     */
    private boolean requestMoreVideos = true; //passed on to the shorts player
    /**
     * Turns the poster's email into the page id that is passed to the profile screen.
     */
    CustomTextTrimmer trimmer = new CustomTextTrimmer();

    public ShortsAdapter(Context context, ArrayList<ShortsModel> shortsModels, boolean requestMoreVideos) {
        this.context = context;
        this.shortsModels = shortsModels;
        this.requestMoreVideos = requestMoreVideos;
    }

    /**
     * The owner implements this to load more tiles into the list; shouldFetch is called with true
     * when the more arrow is tapped on a tile whose action text is null or empty.
     */
    public interface FetchMoreVideosInTileView{
        void shouldFetch(boolean fetch);
    }

    public void OnFetchMoreVideo(FetchMoreVideosInTileView fetchVideosCallback){
        this.fetchVideosCallback = fetchVideosCallback;
    }

    /**
     * Views of a loaded tile, looked up once per inflated layout, so each bind only sets content
     * and visibility.
     */
    public static class MyShortsHolder extends RecyclerView.ViewHolder{
        CircleImageView profile_pic;
        TextView createVideoTextview, moreVideosTextview;
        ImageView viewMoreShorts, userOwnPic;
        ImageView vid_Thumbnail;
        CircleImageView addImg;
        public MyShortsHolder(@NonNull View itemView) {
            super(itemView);
            profile_pic = itemView.findViewById(R.id.short_profile);
            addImg = itemView.findViewById(R.id.createMyOwnShortImg);
            vid_Thumbnail = itemView.findViewById(R.id.shortsVidThumbnailImg);
            userOwnPic = itemView.findViewById(R.id.userOwnPic);
            createVideoTextview = itemView.findViewById(R.id.shortsContentText);
            viewMoreShorts = itemView.findViewById(R.id.view_more);
            moreVideosTextview = itemView.findViewById(R.id.textview_more_videos);
        }
    }

    /**
     * A false optimistic flag selects the loaded layout, and a true flag selects the placeholder.
     */
    @Override
    public int getItemViewType(int position) {
        //use this to determine if item was an optimistic load or an actual load of data
        if (!shortsModels.get(position).isUseOptimisticView()){
            return LOADED_VIEW_TYPE;
        }
        return OPTIMISTIC_VIEW_TYPE;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == OPTIMISTIC_VIEW_TYPE){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.optimistic_shorts_content_layout, parent, false);
            return new OptimisticViewHolder(view);
        }else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.shorts_content_layout, parent, false);
            return new MyShortsHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // A new helper is made on each bind and captured by the thumbnail tap below, so the player
        // opens with this tile's data.
        ShortsPlayerExtendedClass spec = new ShortsPlayerExtendedClass(context);
        ShortsModel model = shortsModels.get(position);
        // Placeholder tiles carry no content, so binding one only starts the pulse on its layout.
        if (holder instanceof OptimisticViewHolder){
            OptimisticViewHolder oldHolder = (OptimisticViewHolder)holder;
            optimisticAnimation(oldHolder.relativeLayout);
        }else if (holder instanceof MyShortsHolder){
            //show the user's own pic if one is set
            if (model.getUserOwnPic() != null && !model.getUserOwnPic().isEmpty()){
                // Glide is given the application context, so this image load is not tied to the
                // lifecycle of a single screen.
                Glide.with(((MyShortsHolder) holder).userOwnPic.getContext().getApplicationContext())
                        .load(model.getUserOwnPic())
                        .into(((MyShortsHolder) holder).userOwnPic);
                ((MyShortsHolder) holder).userOwnPic.setVisibility(View.VISIBLE);
                ((MyShortsHolder) holder).addImg.setVisibility(View.VISIBLE);
            }else{
                ((MyShortsHolder) holder).userOwnPic.setVisibility(View.GONE); //hide this one
                ((MyShortsHolder) holder).addImg.setVisibility(View.GONE); //hide this img view
            }
            // This comes after the own-pic block on purpose, so the plus sign stays hidden
            // whenever the arrow is shown. Other tiles turn the arrow views back off, since a
            // recycled holder may still show them.
            if (model.isShowArrowToMoreVideos()){
                ((MyShortsHolder) holder).addImg.setVisibility(View.GONE);//hide the plus sign
                //show the more videos button instead
                ((MyShortsHolder) holder).viewMoreShorts.setVisibility(View.VISIBLE);
                ((MyShortsHolder) holder).moreVideosTextview.setVisibility(View.VISIBLE);
                ((MyShortsHolder) holder).createVideoTextview.setVisibility(View.GONE);
            }else{
                ((MyShortsHolder) holder).viewMoreShorts.setVisibility(View.GONE);
                ((MyShortsHolder) holder).moreVideosTextview.setVisibility(View.GONE);
                ((MyShortsHolder) holder).createVideoTextview.setVisibility(View.VISIBLE);
            }
            // The picture is looked up by email, and the same email drives the profile tap below.
            MyGeneralClass.DisplayUserProfilePic(((MyShortsHolder) holder).profile_pic, model.getShorts_email());
            ((MyShortsHolder) holder).profile_pic.setOnClickListener(view -> {
                // Without an email there is no profile to open, so the tap is ignored.
                if (model.getShorts_email() != null && !model.getShorts_email().isEmpty()){
                    Intent intent = new Intent(context, UserProfilePage.class);
                    intent.putExtra("blogger page id", trimmer.sanitizeText(model.getShorts_email()));  //simply replace all the special characters
                    // The raw email is sent alongside the sanitized id.
                    intent.putExtra("blogger email", model.getShorts_email());
                    context.startActivity(intent);
                }
            });

            // When the thumbnail is absent the image is hidden, which also removes the tap target
            // that opens the player.
            if (model.getShorts_thumbnail() != null && !model.getShorts_thumbnail().isEmpty()){
                Glide.with(((MyShortsHolder) holder).vid_Thumbnail.getContext().getApplicationContext())
                        .load(model.getShorts_thumbnail())
                        .into(((MyShortsHolder) holder).vid_Thumbnail);
                ((MyShortsHolder) holder).vid_Thumbnail.setVisibility(View.VISIBLE);
            }else{
                ((MyShortsHolder) holder).vid_Thumbnail.setVisibility(View.GONE);
            }
            //if its the regular get_text then showArrow will be false and else show for more videos
            if (model.getAction_text() != null && model.isShowArrowToMoreVideos()){
                ((MyShortsHolder) holder).moreVideosTextview.setText(model.getAction_text());
            }else {
                ((MyShortsHolder) holder).createVideoTextview.setText(model.getAction_text());
            }

            ((MyShortsHolder) holder).addImg.setOnClickListener(view -> {
                // The plus sign is visible only when the user's own picture is set and the arrow
                // is not shown, so this tap can only be reached in that case.
                context.startActivity(new Intent(context, UploadShortsVideo.class));
            });

            //opens more short videos, either in the tile view or the shorts screen
            ((MyShortsHolder) holder).viewMoreShorts.setOnClickListener(view -> {
                // An empty action text means fetch more within the current list via the callback;
                // any other text opens a browse screen. A null action text is treated as empty.
                if (model.getAction_text() == null || model.getAction_text().isEmpty()){
                    // With no registered listener, the tap has no effect.
                    if (fetchVideosCallback != null){
                        //tell the listener to go fetch more videos
                        fetchVideosCallback.shouldFetch(true);
                        Toast.makeText(context, "more button clicked", Toast.LENGTH_SHORT).show();
                    }
                }else {
                    // The browse mode is a stored preference; if the flag was never written, the
                    // default of false opens the Shortsvideos screen.
                    SharedPreferences prf = context.getSharedPreferences("browse short videos pref", Context.MODE_PRIVATE);
                    if (prf.getBoolean("tiled view", false)){
                        //show the tile view
                        SelectiveShortVideosView selectiveShortVideosView = new SelectiveShortVideosView(context);
                        selectiveShortVideosView.openShortVideosTileView();
                    }else{
                        //since the view is not in tiles then we consider it as a normal
                        Intent intent = new Intent(context, Shortsvideos.class);
                        context.startActivity(intent);
                    }
                }
            });

            ((MyShortsHolder) holder).vid_Thumbnail.setOnClickListener(view -> {
                // The position passed is the one this bind received, and requestMoreVideos is
                // forwarded from the constructor along with the video data.
                spec.openShortsPlayer(model.getShorts_vid(), model.getShorts_desc(), model.getShorts_name(),
                        model.getShorts_id(), model.getShorts_thumbnail(), model.getUser_id(), model.getShorts_email(),
                        position, false, requestMoreVideos);
            });
        }

    }

    @Override
    public int getItemCount() {
        // Counts placeholders and loaded tiles alike.
        return shortsModels.size();
    }


    /**
     * Placeholder views; only relativeLayout is used, as the target of the pulse.
     */
    private static class OptimisticViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout relativeLayout;
        CircleImageView profile_pic;
        public OptimisticViewHolder(@NonNull View itemView) {
            super(itemView);
            relativeLayout = itemView.findViewById(R.id.relativelayout);
            profile_pic = itemView.findViewById(R.id.short_profile);
        }
    }

    /**
     * Pulses the placeholder by widening it to 110% and back over 3 s, repeating until cancelled,
     * while the Y animator holds the scale at 1 throughout. Each call starts a new pair and stores
     * it in the fields.
     */
    private void optimisticAnimation(View view){
        pulseScaleX = ObjectAnimator.ofFloat(view, "scaleX", 1f, 1.1f, 1f);
        pulseScaleY = ObjectAnimator.ofFloat(view, "scaleY", 1f, 1f, 1f);
        pulseScaleX.setDuration(3000);
        pulseScaleY.setDuration(3000);
        pulseScaleX.setRepeatCount(ObjectAnimator.INFINITE);
        pulseScaleY.setRepeatCount(ObjectAnimator.INFINITE);
        pulseScaleX.setRepeatMode(ObjectAnimator.RESTART);
        pulseScaleY.setRepeatMode(ObjectAnimator.RESTART);

        pulseScaleX.start();
        pulseScaleY.start();
    }

    /**
     * Stops the pair started most recently; if no placeholder has been bound yet, both fields are
     * null and nothing happens.
     */
    public void cancelOptimisticAnimation(){
        if (pulseScaleX != null && pulseScaleY != null){
            pulseScaleX.cancel();
            pulseScaleY.cancel();
        }
    }



}
