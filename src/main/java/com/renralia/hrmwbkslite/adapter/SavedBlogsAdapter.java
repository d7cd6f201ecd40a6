/*
 * Shows the user's saved blog posts as cards, one per SavedBlogsModel in a list the caller
 * supplies. Each bind fills the card from the model, preferring a name looked up by the blogger's
 * email over the stored one. It collapses long text behind a stepwise "show more", makes links in
 * it tappable, and shows the image strip or video preview only when the post has them. Taps start
 * the video player, the share flow or the author's profile, and the unsave button deletes the post
 * from SavedPostDB before dropping it from the list. Icon and unsave colours follow the "night
 * mode" flag in shared preferences, read on each bind.
 */
package com.renralia.hrmwbkslite.adapter;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.renralia.hrmwbkslite.Databases.SavedPostDB;
import com.renralia.hrmwbkslite.R;
import com.renralia.hrmwbkslite.UtilityClass.MyGeneralClass;
import com.renralia.hrmwbkslite.UtilityClass.PostsExtendedClass;
import com.renralia.hrmwbkslite.model.SavedBlogsModel;
import com.renralia.hrmwbkslite.newActivities.BlogVideoPlayer;
import com.renralia.hrmwbkslite.newActivities.UserProfilePage;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class SavedBlogsAdapter extends RecyclerView.Adapter<SavedBlogsAdapter.MySavedBlogsHolder>{

    /**
     * The caller's list itself, not a copy: unsave removes entries from it in place, so the
     * caller's list loses them too.
     */
    ArrayList<SavedBlogsModel> savedBlogsModels;
    Context context;
    /**
     * One helper instance, shared by every bind, for the display-name lookup.
     */
    MyGeneralClass myGeneralClass = new MyGeneralClass();

    public SavedBlogsAdapter(Context context, ArrayList<SavedBlogsModel> savedBlogsModels) {
        this.context = context;
        this.savedBlogsModels = savedBlogsModels;
    }

    public static class MySavedBlogsHolder extends RecyclerView.ViewHolder{
        CircleImageView profile_pic, play_video;
        TextView blogger_name, blog_text, count_comment, blogDate, count_edifies, show_more, unSave;
        ImageView share_blog,vid_thumbnail;
        RelativeLayout videoLayout;
        RecyclerView recyclerView;
        public MySavedBlogsHolder(@NonNull View itemView) {
            super(itemView);
            profile_pic = itemView.findViewById(R.id.person_picture_saved);
            blogger_name = itemView.findViewById(R.id.bloggerName_saved);
            blog_text = itemView.findViewById(R.id.blog_message_saved);
            share_blog = itemView.findViewById(R.id.shareBlogPost_saved);
            count_comment = itemView.findViewById(R.id.comment_count_saved);
            blogDate = itemView.findViewById(R.id.feed_date_saved);
            count_edifies = itemView.findViewById(R.id.count_edifies_saved);
            show_more = itemView.findViewById(R.id.showMoreText_saved);
            unSave = itemView.findViewById(R.id.unSave);
            play_video = itemView.findViewById(R.id.playTubeVideo_saved);
            vid_thumbnail = itemView.findViewById(R.id.blogVideoThumbnail_saved);
            videoLayout = itemView.findViewById(R.id.blogVideoLayout_saved);
            recyclerView = itemView.findViewById(R.id.imageRecyclerView);
        }
    }

    @NonNull
    @Override
    public SavedBlogsAdapter.MySavedBlogsHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.save_blogs_content_design,parent, false);
        return new SavedBlogsAdapter.MySavedBlogsHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SavedBlogsAdapter.MySavedBlogsHolder holder, int position) {

        SavedBlogsModel model = savedBlogsModels.get(position);

        // A null result means no current name was found, and the stored name is shown instead; the
        // result is also captured by the play and share listeners below, so they use the same name
        // as the card.
        String updatedName = myGeneralClass.DisplayUserNameFromRealtimeDB(model.getBlogger_email());
        if (updatedName == null) {
            holder.blogger_name.setText(model.getBlogger_name());
        }else {
            holder.blogger_name.setText(updatedName);
        }

        holder.blogDate.setText(model.getBlog_date());
        holder.blog_text.setText(model.getBlog_message());
        // Cleared before measuring, so the count read in the posted block is not held down by the
        // ten-line cap that a recycled holder may keep from an earlier item.
        holder.blog_text.setMaxLines(Integer.MAX_VALUE);

        // Posted so the check runs after the text has been laid out; before layout getLineCount
        // reports 0 and no post would collapse.
        holder.blog_text.post(() -> {
            int lineCount;
            // Only texts over 15 lines collapse, and they collapse to 10, so texts of 11 to 15
            // lines show in full. For a 37-line text the first tap shows 20 lines and the next
            // shows 30. The third gives min(40, 37) = 37, which removes the cap and hides the
            // button.
            if (holder.blog_text.getLineCount() > 15) {
                holder.show_more.setVisibility(View.VISIBLE);
                // The full count, taken before the cap below, bounds every later expansion.
                lineCount = holder.blog_text.getLineCount();
                holder.blog_text.setMaxLines(10);

                holder.show_more.setOnClickListener(view -> {
                    int visibleLines = Math.min(holder.blog_text.getMaxLines() + 10, lineCount);

                   holder.blog_text.setMaxLines(visibleLines);

                    // Hide "Show More" when fully expanded
                    if (visibleLines >= lineCount) {
                        holder.blog_text.setMaxLines(Integer.MAX_VALUE);
                        holder.show_more.setVisibility(View.GONE);
                    }
                    else {
                        // Animates the maxLines property by name through TextView's getter and
                        // setter over 2000 ms.
                        AnimatorSet animatorSet = new AnimatorSet();

                        ObjectAnimator animator = ObjectAnimator.ofInt(holder.blog_text,
                               "maxLines", // The name of the property.
                               visibleLines);

                        animator.setDuration(2000);
                        animatorSet.play(animator);
                        animatorSet.start();
                   }
                });

            } else {
               holder.show_more.setVisibility(View.GONE);
            }
      });

        // The auto-link mask only applies to text set after it, and setText already ran above, so
        // Linkify.addLinks marks the current text; LinkMovementMethod makes taps on those spans
        // open the link.
        holder.blog_text.setLinksClickable(true);
        holder.blog_text.setAutoLinkMask(Linkify.PHONE_NUMBERS | Linkify.EMAIL_ADDRESSES | Linkify.WEB_URLS);
        holder.blog_text.setMovementMethod(LinkMovementMethod.getInstance());
        Linkify.addLinks(holder.blog_text, Linkify.PHONE_NUMBERS | Linkify.EMAIL_ADDRESSES | Linkify.WEB_URLS);

        MyGeneralClass.DisplayUserProfilePic(holder.profile_pic,
                model.getBlogger_email());

        // A null or empty image list hides the strip; otherwise a new horizontal layout manager
        // and BlogImagesAdapter are built on every bind, replacing whatever a recycled holder
        // carried.
        if (model.getImages() != null && model.getImages().size() != 0) {

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(
                    holder.itemView.getContext(), LinearLayoutManager.HORIZONTAL, false);

            holder.recyclerView.setLayoutManager(linearLayoutManager);

            BlogImagesAdapter adapter = new BlogImagesAdapter(model.getImages(), context);
            holder.recyclerView.setAdapter(adapter);
            holder.recyclerView.setVisibility(View.VISIBLE);
        }else {
            holder.recyclerView.setVisibility(View.GONE);
        }


        // A null or empty video URL hides the whole video area; the thumbnail is loaded only when
        // its own URL is also non-empty.
        if (model.getVideo_url() != null && !model.getVideo_url().equals("")) {
            holder.videoLayout.setVisibility(View.VISIBLE);

            if (model.getVideo_thumb() != null && !model.getVideo_thumb().equals("")){
                // Loading through the application context ties the request to the application's
                // lifecycle rather than the activity's.
                Glide.with(holder.vid_thumbnail.getContext().getApplicationContext())
                        .load(model.getVideo_thumb())
                        .into(holder.vid_thumbnail);
            }

            holder.play_video.setOnClickListener(view -> {

                String realTimeName = updatedName;
                if (updatedName == null) {
                    realTimeName = model.getBlogger_name();
                }

                // Carries the post's fields as extras under fixed string keys, which the receiving
                // activity must read by the same names.
                Intent intent = new Intent(context, BlogVideoPlayer.class);

                intent.putExtra("videoUrl", model.getVideo_url());
                intent.putExtra("post_id", model.getPostID());
                intent.putExtra("blogger_name", realTimeName);
                intent.putExtra("blogger_email", model.getBlogger_email());
                intent.putExtra("blog_date", model.getBlog_date());
                intent.putExtra("profile_pic", model.getBlogger_profile_pic());
                intent.putExtra("blog_text", model.getBlog_message());
                intent.putExtra("vid_thumb", model.getVideo_thumb());
                intent.putExtra("timestamp", model.getTimestamp());
                context.startActivity(intent);

            });

        } else {
            holder.videoLayout.setVisibility(View.GONE);
        }

        // The entry is removed from the list only when the database delete reports success, so the
        // cards and the stored saves stay in step; the range change rebinds the cards after it, so
        // their listeners pick up their shifted positions.
        holder.unSave.setOnClickListener(view -> {
            SavedPostDB savedPostDB = new SavedPostDB(context);
            boolean deleted = savedPostDB.deleteSpecificPost(model.getPostID());

            if (deleted) {
                savedBlogsModels.remove(position);
                notifyItemRemoved(position);
                notifyItemRangeChanged(position, savedBlogsModels.size());
            }
        });

        holder.share_blog.setOnClickListener(view -> {

                // Same fallback as the card title, so the shared name matches what was shown.
                String realTimeName = updatedName;
                if (updatedName == null) {
                    realTimeName = model.getBlogger_name();
                }

                PostsExtendedClass postsExtendedClass = new PostsExtendedClass(context);
                postsExtendedClass.shareBlogPost(context, realTimeName, model.getPostID(), model.getVideo_thumb());
        });

        holder.profile_pic.setOnClickListener(view -> {
            Intent intent = new Intent(context, UserProfilePage.class);
            // The profile page receives the blogger's email under the key "user ref".
            intent.putExtra("user ref", model.getBlogger_email());
            context.startActivity(intent);
        });

        // Read on every bind; a missing flag counts as light mode, which gives a black share arrow
        // and red unsave text.
        SharedPreferences preferences = context.getSharedPreferences("Theme type selected", Context.MODE_PRIVATE);
        boolean nightModeOn = preferences.getBoolean("night mode", false);

        if (!nightModeOn) {
            holder.share_blog.setImageResource(R.drawable.my_custom_forward_arrow_black);
            holder.unSave.setTextColor(context.getResources().getColor(R.color.red));
        } else {
            holder.share_blog.setImageResource(R.drawable.my_custom_forward_arrow);
            holder.unSave.setTextColor(context.getResources().getColor(R.color.white));
        }
    }

    @Override
    public int getItemCount() {
        return savedBlogsModels.size();
    }
}
