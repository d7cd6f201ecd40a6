/*
 * Feeds a RecyclerView with a mixed list of blog posts, banner-ad slots and pulsing placeholder
 * cards, choosing each row's layout from flags on its BlogPostModel. Binding a post fills its
 * text, images and video thumbnail, wires taps to the focused-post screen, video player, profile
 * page and bottom-sheet menus, and starts live Realtime Database listeners for its comment,
 * edified, share and view counts. Those listeners are tracked per TextView in two parallel maps,
 * so rebinding a recycled row detaches the earlier post's listener before attaching the new one.
 * The adapter also hands its list to CustomFilterBlogs for filtering and can stop the placeholder
 * pulse animation.
 */
package com.renralia.hrmwbkslite.adapter;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.renralia.hrmwbkslite.R;
import com.renralia.hrmwbkslite.UtilityClass.CustomTextTrimmer;
import com.renralia.hrmwbkslite.UtilityClass.GeneralFunctionalClass;
import com.renralia.hrmwbkslite.UtilityClass.MyGeneralClass;
import com.renralia.hrmwbkslite.UtilityClass.PostsExtendedClass;
import com.renralia.hrmwbkslite.bottomsheets.BlogMenuOptions;
import com.renralia.hrmwbkslite.bottomsheets.ViewPostInteractions;
import com.renralia.hrmwbkslite.model.BlogPostModel;
import com.renralia.hrmwbkslite.newActivities.BlogVideoPlayer;
import com.renralia.hrmwbkslite.newActivities.CustomFilterBlogs;
import com.renralia.hrmwbkslite.newActivities.PostOnFocus;
import com.renralia.hrmwbkslite.newActivities.UserProfilePage;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.FirebaseFirestore;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BlogPostAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
    /**
     * View-type codes returned by getItemViewType and matched in onCreateViewHolder; any value
     * other than the ad and optimistic codes is inflated as a normal blog row.
     */
    private static final int AD_VIEW_TYPE = 0;
    private static final int BLOG_VIEW_TYPE = 1;
    private static final int OPTIMISTIC_VIEW_TYPE = 2;
    private final FirebaseFirestore serverDB = FirebaseFirestore.getInstance();
    CustomTextTrimmer trimmer = new CustomTextTrimmer();
    GeneralFunctionalClass functionalClass = new GeneralFunctionalClass();
    MyGeneralClass myGeneralClass = new MyGeneralClass();
    /**
     * Set in the constructor to the same list object as blogPostModels, not a copy, and later
     * given to the filter as its source list.
     */
    ArrayList<BlogPostModel> filterBlogs;
    /**
     * Hold the animator pair from the most recent optimisticAnimation call; each call replaces
     * both references, and cancelOptimisticAnimation acts on whatever they hold.
     */
    private ObjectAnimator pulseScaleX, pulseScaleY;
    Context context;
    public ArrayList<BlogPostModel> blogPostModels;
    CustomFilterBlogs customFilterBlogs;
    /**
     * Shared by every comment-count listener in the adapter; each onDataChange writes it and then
     * reads it straight back, so it carries no per-row meaning between callbacks.
     */
    private String getCommentCount;
    /**
     * Each count TextView maps to the database reference it listens on and, in the next map, to
     * the listener itself; attachCountListener keeps both maps in step, so a TextView has at most
     * one live count listener.
     */
    private final Map<TextView, DatabaseReference> countRefs = new HashMap<>();
    private final Map<TextView, ValueEventListener> countListeners = new HashMap<>();

    /**
     * The context must be an AppCompatActivity, because binding casts it to reach the window
     * manager and the support fragment manager.
     */
    public BlogPostAdapter(Context context, ArrayList<BlogPostModel> blogPostModels) {
        this.context = context;
        this.blogPostModels = blogPostModels;
        // Both fields now point at the same list, so changes made through either one show in the
        // other.
        this.filterBlogs = blogPostModels;
    }

    @Override
    public int getItemViewType(int position) {
        // The ad flag is tested first, so a model marked as both an ad and an optimistic post is
        // shown as an ad.
        if (blogPostModels.get(position).isAD()) {
            return AD_VIEW_TYPE;
        } else {
            // Check if the post should be treated as an OPTIMISTIC_VIEW_TYPE
            if (blogPostModels.get(position).isUseOptimisticView()) {
                return OPTIMISTIC_VIEW_TYPE;
            }
            // Otherwise, it's a BLOG_VIEW_TYPE
            return BLOG_VIEW_TYPE;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Each view type gets its own layout and holder class; onBindViewHolder later branches on
        // the holder's class, not on the view-type code.
        if (viewType == AD_VIEW_TYPE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.banner_ad_view,parent,false);
            return new BlogAdViewHolder(view);
        } else if (viewType == OPTIMISTIC_VIEW_TYPE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.optimistic_blog_layout,parent,false);
            return new OptimisticViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.blog_layout,parent,false);
            return new MyBlogHolder(view);
        }
    }

    @Override
    public int getItemCount(){
        // Counts every entry in blogPostModels, including ad slots and placeholders.
        return blogPostModels.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // Theme and ad preferences are read again on every bind, so a change applies to rows bound
        // after it without rebuilding the adapter.
        SharedPreferences sharedPreferences = context.getSharedPreferences("Theme type selected", Context.MODE_PRIVATE);
        boolean getNightModeState = sharedPreferences.getBoolean("night mode", false);

        BlogPostModel blogPostModel = blogPostModels.get(position);

        // This local trimmer shadows the field of the same name; the count listeners further down
        // use the field.
        CustomTextTrimmer trimmer = new CustomTextTrimmer();
        PostsExtendedClass postsExtendedClass = new PostsExtendedClass(context);

        if (holder instanceof  BlogAdViewHolder) {

            // Reads the full display size to size the banner; the cast fails with a
            // ClassCastException if the context is not an AppCompatActivity.
            Display display = ((AppCompatActivity) context).getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();

            display.getMetrics(outMetrics);
            float widthPixels = outMetrics.widthPixels;
            int heightPixels = outMetrics.heightPixels;
            // The ad container's height is one third of the display height in pixels, e.g. 2400 px
            // tall gives 800 px, despite the variable's name.
            int HALF_screenHeight = heightPixels / 3;
            // Converts the width from pixels to dp, as the adaptive-size call expects; e.g. 1080
            // px at density 2.625 gives 411 dp.
            int viewWidth = (int) (widthPixels / outMetrics.density);

            // The anchored adaptive size is computed from the full display width in dp, which
            // matches the MATCH_PARENT width given to the ad view below.
            AdSize adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, viewWidth);

              // A new AdView is built on every bind, even when a recycled holder is reused, so it
              // is never shared between rows.
              AdView adView = new AdView(context);
              adView.setAdSize(adSize);
            adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
            ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.MATCH_PARENT, HALF_screenHeight
                    )
            ;
            // Constraints pin the ad to the bottom and both sides of the wrapper, with a 20 px top
            // margin.
            layoutParams.topMargin = 20;
            layoutParams.bottomToBottom = ConstraintSet.PARENT_ID;
            layoutParams.startToStart = ConstraintSet.PARENT_ID;
            layoutParams.endToEnd = ConstraintSet.PARENT_ID;
            adView.setLayoutParams(layoutParams);

            // The wrapper belongs to a possibly recycled holder and can still hold the AdView from
            // an earlier bind when this runs, just before the new one is added.
            GeneralFunctionalClass.removeOldAdViews(((BlogAdViewHolder) holder).adView_wrapper);
            ((BlogAdViewHolder) holder).adView_wrapper.addView(adView);

            // Check if ads are disabled; ads are only requested when they are allowed
            SharedPreferences stored = context.getSharedPreferences("ads privacy", Context.MODE_PRIVATE);
            // When the user has disabled ads, the AdView is still attached but no request is made,
            // so it stays empty and the more-options icon is hidden.
            boolean currState = stored.getBoolean("disable ads", false);
            if (!currState) {
                ((BlogAdViewHolder) holder).adsDisabledText.setVisibility(View.GONE);
                ((BlogAdViewHolder) holder).moreVert.setVisibility(View.VISIBLE);
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
            } else {
                ((BlogAdViewHolder) holder).moreVert.setVisibility(View.GONE);
            }

            ((BlogAdViewHolder) holder).title.setText(blogPostModel.getBlogger_name());
            ((BlogAdViewHolder) holder).moreVert.setOnClickListener(vw -> MyGeneralClass.showAdMenu(
                    context, vw, ((BlogAdViewHolder) holder).constraintLayout
            ));

            // With ads disabled the card shows a fixed notice in place of the model's message;
            // otherwise it shows the message stored on the ad entry.
            String showMessage = currState ? "Ads disabled by you. " +
                    "To see ads, go to the app privacy " +
                    "settings and uncheck \"Disable Ads\" option" :
                    blogPostModel.getBlog_message();

            ((BlogAdViewHolder) holder).message.setText(showMessage);

            // Picks the light or dark icon to match the night-mode flag read at the top of the
            // bind.
            if (getNightModeState) {
                ((BlogAdViewHolder) holder).moreVert.setImageResource(R.drawable.baseline_more_horiz_24);
            } else {
                ((BlogAdViewHolder) holder).moreVert.setImageResource(R.drawable.baseline_more_horiz_24_black);
            }
        } else if (holder instanceof MyBlogHolder) {
            // A name from the Realtime Database lookup takes priority; when it returns null, the
            // name stored on the post is shown. The lambdas below capture this value as it was at
            // bind time.
            String displayName = myGeneralClass.DisplayUserNameFromRealtimeDB(blogPostModel.getBlogger_email());
            if (displayName == null) {
                ((MyBlogHolder) holder).blogger_name.setText(blogPostModel.getBlogger_name());
            } else {
                ((MyBlogHolder) holder).blogger_name.setText(displayName);
            }
            ((MyBlogHolder) holder).blogDate.setText(functionalClass.formatTimePassedTimestamp(blogPostModel.getTimestamp()));

            // The max-lines limit is reset to unlimited so getLineCount measures the whole
            // message, not the 10-line cap a recycled holder may still have from an earlier post.
            trimmer.insertTextFromDb(((MyBlogHolder) holder).blog_text, blogPostModel.getBlog_message());
            ((MyBlogHolder) holder).blog_text.setMaxLines(Integer.MAX_VALUE);
            ((MyBlogHolder) holder).blog_text.post(() -> {
                // Runs after layout via post(), because the line count is not valid until the text
                // has been laid out.
                int lineCount = ((MyBlogHolder) holder).blog_text.getLineCount();
                // Posts longer than 15 lines collapse to 10 with a show-more control; shorter ones
                // show in full and hide the control.
                if (lineCount > 15) {
                    ((MyBlogHolder)holder).show_more.setVisibility(View.VISIBLE);
                    int totalLines = ((MyBlogHolder) holder).blog_text.getLineCount();
                    ((MyBlogHolder)holder).blog_text.setMaxLines(10); // Initially show 10 lines
                    ((MyBlogHolder)holder).show_more.setOnClickListener(vw -> {
                        // Each tap adds 10 lines, capped at the total. For 25 lines, the first tap
                        // goes from 10 to 20, and the second computes min(30, 25) = 25, which
                        // reaches the total, so the cap is lifted and the control hidden.
                        int visibleLines = ((MyBlogHolder)holder).blog_text.getMaxLines() + 10; // Increase the number of visible lines
                        // Show only visible lines
                        visibleLines = Math.min(visibleLines, totalLines); // Ensure not exceeding total lines
                        TextView tv = ((MyBlogHolder)holder).blog_text;
                        tv.setMaxLines(visibleLines);

                        if (visibleLines >= totalLines) {
                            TextView tv2 = ((MyBlogHolder)holder).blog_text;
                            tv2.setMaxLines(Integer.MAX_VALUE);
                            ((MyBlogHolder)holder).show_more.setVisibility(View.GONE);
                            return;
                        }

                        AnimatorSet animatorSet = new AnimatorSet();
                        // Drives the TextView's maxLines property through its setter over two
                        // seconds toward the new visible-line count.
                        ObjectAnimator lineAnimator = ObjectAnimator.ofInt(tv, "maxLines", visibleLines);
                        lineAnimator.setDuration(2000);

                        animatorSet.play(lineAnimator);
                        animatorSet.start();
                    });

                } else {
                    ((MyBlogHolder)holder).show_more.setVisibility(View.GONE);
                }
            });

            ((MyBlogHolder) holder).blog_text.setLinksClickable(false);
            ((MyBlogHolder) holder).blog_text.setAutoLinkMask(Linkify.PHONE_NUMBERS | Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
            ((MyBlogHolder) holder).blog_text.setMovementMethod(LinkMovementMethod.getInstance());
            // Link spans are added for phone numbers, web URLs and email addresses found in the
            // text set above, so this must run after the message text is inserted.
            Linkify.addLinks(((MyBlogHolder) holder).blog_text, Linkify.PHONE_NUMBERS | Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
            MyGeneralClass.DisplayUserProfilePic(((MyBlogHolder) holder).profile_pic, blogPostModel.getBlogger_email());

            // Set a horizontal scrolling layout manager
            if (blogPostModel.getImages() != null && !blogPostModel.getImages().isEmpty()) {
                LinearLayoutManager scrollHorizontally = new LinearLayoutManager(holder.itemView.getContext(), LinearLayoutManager.HORIZONTAL, false);
                ((MyBlogHolder) holder).recyclerView.setLayoutManager(scrollHorizontally);
                // A new image adapter is created and set on every bind, so the nested list always
                // reflects this post's URLs.
                BlogImagesAdapter imagesAdapter = new BlogImagesAdapter(blogPostModel.getImages(), context);
                ((MyBlogHolder) holder).recyclerView.setAdapter(imagesAdapter);
                ((MyBlogHolder) holder).recyclerView.setVisibility(View.VISIBLE);
            } else {
                ((MyBlogHolder) holder).recyclerView.setVisibility(View.GONE);
            }

            // A non-empty thumbnail URL is what decides whether the video block shows; the video
            // URL itself is not checked here.
            if (blogPostModel.getVideo_thumb() != null && !blogPostModel.getVideo_thumb().isEmpty()) {
                ((MyBlogHolder) holder).blogVid_layout.setVisibility(View.VISIBLE);

                // Glide is given the application context, so the load is not tied to the
                // activity's lifecycle.
                Glide.with(((MyBlogHolder) holder).blogVidThumbnail.getContext().getApplicationContext())
                        .load(blogPostModel.getVideo_thumb())
                        .into(((MyBlogHolder) holder).blogVidThumbnail);

                ((MyBlogHolder) holder).play_video.setOnClickListener(view -> {
                    // Uses the same name fallback as the header: the looked-up display name if
                    // present, else the stored blogger name.
                    String videoName = displayName == null ? blogPostModel.getBlogger_name() : displayName;
                    videoIntent(view.getContext(), blogPostModel.getVideo_url(), blogPostModel.getPostID(), videoName, blogPostModel.getBlogger_email()
                            , blogPostModel.getBlog_date(), blogPostModel.getBlogger_profile_pic(), blogPostModel.getBlog_message(), blogPostModel.getVideo_thumb(), blogPostModel.getTimestamp());
                });
            } else {
                ((MyBlogHolder) holder).blogVid_layout.setVisibility(View.GONE);
            }

            ((MyBlogHolder) holder).commentTextHint.setOnClickListener(view -> sendPostToFocus(view.getContext(), displayName, blogPostModel.getPostID(), blogPostModel.getBlog_date(),
                    blogPostModel.getBlogger_profile_pic(), blogPostModel.getBlog_message(), blogPostModel.getVideo_url(), blogPostModel.getVideo_thumb(),
                    false, blogPostModel.getImages(),
                    blogPostModel.getBlogger_email()));
            ((MyBlogHolder) holder).blog_text.setOnClickListener(view -> sendPostToFocus(view.getContext(), displayName, blogPostModel.getPostID(), blogPostModel.getBlog_date(),
                    blogPostModel.getBlogger_profile_pic(), blogPostModel.getBlog_message(), blogPostModel.getVideo_url(), blogPostModel.getVideo_thumb(),
                    false, blogPostModel.getImages(),
                    blogPostModel.getBlogger_email()));

            ((MyBlogHolder) holder).menu_bar.setOnClickListener(view -> {
                try {  // using try{} catch{} to look for errors
                    String passDisplayName = displayName == null ? blogPostModel.getBlogger_name() : displayName;
                    // The menu sheet gets this adapter and the bind-time position, plus the
                    // comment and edified counts exactly as currently shown in their TextViews,
                    // which may still be stale or empty if the listeners have not fired yet.
                    BlogMenuOptions blogMenuOptions = new BlogMenuOptions(BlogPostAdapter.this, position, blogPostModel.getBlogger_email(), blogPostModel.getPostID(),
                            blogPostModel.getBlog_message(), blogPostModel.getBlog_date(), blogPostModel.getTimestamp(),
                            passDisplayName, blogPostModel.getBlogger_profile_pic(), ((MyBlogHolder) holder).count_comment.getText().toString()
                            , ((MyBlogHolder) holder).count_edifies.getText().toString(), blogPostModel.getYear(),
                            blogPostModel.getVideo_url(), blogPostModel.getVideo_thumb(),
                            blogPostModel.getImages());
                    // show the menu options
                    blogMenuOptions.show(((AppCompatActivity) context).getSupportFragmentManager(), "blog menu options");
                } catch (Exception e) {
                    // Any failure while building or showing the menu is logged under this tag and
                    // the tap is otherwise ignored.
                    Log.e("menu call error", e.getMessage());
                }
            });

            ((MyBlogHolder) holder).edifiedBtn.setOnClickListener(v13 -> {
                // The liker's name follows the same display-name-or-stored-name fallback before
                // the edified state is changed.
                String name_on_likedpost = displayName == null ? blogPostModel.getBlogger_name() : displayName;
                postsExtendedClass.trackEdifiedState(blogPostModel.getPostID(), ((MyBlogHolder) holder).edifiedBtn, ((MyBlogHolder) holder).edifiedBtn_red,
                        v13, name_on_likedpost);
            });
            ((MyBlogHolder) holder).edifiedBtn_red.setOnClickListener(v15 -> postsExtendedClass.removeEdified(blogPostModel.getPostID(), ((MyBlogHolder) holder).edifiedBtn,
                    ((MyBlogHolder) holder).edifiedBtn_red, v15));

            ((MyBlogHolder) holder).count_edifies.setOnClickListener(view -> {
                // Tapping the edified count opens a bottom sheet of interactions for this post.
                ViewPostInteractions viewPostInteractions = new ViewPostInteractions("", blogPostModel.getPostID());
                viewPostInteractions.show(((AppCompatActivity) context).getSupportFragmentManager(), "");
            });

            ((MyBlogHolder) holder).share_blog.setOnClickListener(view -> {
                // Shares using the resolved name, the post ID and the video thumbnail URL, which
                // may be null for posts without video.
                String shareBlogName = displayName == null ? blogPostModel.getBlogger_name() : displayName;
                postsExtendedClass.shareBlogPost(view.getContext(), shareBlogName, blogPostModel.getPostID(), blogPostModel.getVideo_thumb());
            });
            ((MyBlogHolder) holder).profile_pic.setOnClickListener(view -> viewProfile(blogPostModel.getBlogger_email()));

            // count the number of comments on a single blog post
            countComment(((MyBlogHolder) holder).count_comment, blogPostModel.getPostID());
            // count the number of edifies on the blog post in context
            countEdifies(((MyBlogHolder) holder).count_edifies, blogPostModel.getPostID());
            // These four calls each attach a live listener keyed on the given TextView, replacing
            // any listener left on that TextView by an earlier bind.
            countShares(((MyBlogHolder) holder).shareCount, blogPostModel.getPostID());
            // count the number of views on a single blog post
            countVideoViews(((MyBlogHolder) holder).video_views, blogPostModel.getPostID());
            // return current user's reaction on the post
            postsExtendedClass.myLikedPost(blogPostModel.getPostID(), ((MyBlogHolder) holder).edifiedBtn_red, ((MyBlogHolder) holder).edifiedBtn);

            // Comment controls are shown or hidden on every bind, based on whether the local user
            // details hold a registration email.
            disableFeedButtons(((MyBlogHolder) holder).comment_textview, ((MyBlogHolder) holder).commentImgView, ((MyBlogHolder) holder).commentTextHint);

            if (getNightModeState) {
                ((MyBlogHolder) holder).menu_bar.setImageResource(R.drawable.baseline_more_vert_24_white);
                ((MyBlogHolder) holder).share_blog.setImageResource(R.drawable.my_custom_forward_arrow);
            } else {
                ((MyBlogHolder) holder).menu_bar.setImageResource(R.drawable.baseline_more_vert_24);
                ((MyBlogHolder) holder).share_blog.setImageResource(R.drawable.my_custom_forward_arrow_black);
            }
        } else if (holder instanceof OptimisticViewHolder) {
            // Each call starts a new pair of infinite animators, so the three views pulse together
            // while the pulse fields end up holding the last pair started.
            optimisticAnimation(((OptimisticViewHolder) holder).feedReactionLayout);
            optimisticAnimation(((OptimisticViewHolder) holder).blogPostHeader);
            optimisticAnimation(((OptimisticViewHolder) holder).blog_text);
        }
    }

    /**
     * Holds the views of a normal blog row, looked up once when the row is inflated from
     * blog_layout and reused each time the holder is rebound.
     */
    public static class MyBlogHolder extends RecyclerView.ViewHolder{
        CircleImageView profile_pic;
        TextView blogger_name;
        TextView blog_text;
        ImageView edifiedBtn_red;
        TextView comment_textview;
        ImageView menu_bar;
        ImageView blog_image;
        ImageView share_blog;
        TextView count_comment;
        TextView blogDate;
        TextView count_edifies;
        TextView commentTextHint;
        RelativeLayout blogVid_layout;
        TextView show_more;
        RecyclerView recyclerView;
        ImageView commentImgView;
        ImageView edifiedBtn;
        CircleImageView play_video;
        ImageView blogVidThumbnail;
        TextView video_views;
        TextView shareCount;

        /**
         * Every view is found by ID from blog_layout; an ID missing from that layout leaves its
         * field null and makes binding fail when the field is used.
         */
        public MyBlogHolder(@NonNull View itemView) {
            super(itemView);

            profile_pic = itemView.findViewById(R.id.person_picture2);
            blogger_name = itemView.findViewById(R.id.bloggerName);
            blog_text = itemView.findViewById(R.id.blog_message);
            comment_textview = itemView.findViewById(R.id.comment_btn);
            menu_bar = itemView.findViewById(R.id.blogMenu);
            blog_image = itemView.findViewById(R.id.blogImage);
            share_blog = itemView.findViewById(R.id.shareBlogPost);
            count_comment = itemView.findViewById(R.id.comment_count);
            blogDate = itemView.findViewById(R.id.feed_date);
            edifiedBtn = itemView.findViewById(R.id.edified_btn);
            edifiedBtn_red = itemView.findViewById(R.id.edified_btn_red);
            count_edifies = itemView.findViewById(R.id.count_edifies);
            commentTextHint = itemView.findViewById(R.id.commentRep);
            blogVid_layout = itemView.findViewById(R.id.blogVideoLayout);
            show_more = itemView.findViewById(R.id.showMoreText);
            commentImgView = itemView.findViewById(R.id.postCommentBtnImage);
            play_video = itemView.findViewById(R.id.playTubeVideo);
            blogVidThumbnail = itemView.findViewById(R.id.blogVideoThumbnail);
            recyclerView = itemView.findViewById(R.id.recyclerview);
            video_views = itemView.findViewById(R.id.video_views);
            shareCount = itemView.findViewById(R.id.shareCount);

        }
    }

    /**
     * Holds the banner-ad row; adView_wrapper is the container that receives the AdView created on
     * each bind.
     */
    public class BlogAdViewHolder extends RecyclerView.ViewHolder{
        TextView title;
        TextView message;
        TextView adsDisabledText;
        ImageView moreVert;
        ConstraintLayout constraintLayout;
        ConstraintLayout adView_wrapper;

        public BlogAdViewHolder(@NonNull View itemView) {
            super(itemView);

            constraintLayout = itemView.findViewById(R.id.constraintLayout);
            title = itemView.findViewById(R.id.title);
            message = itemView.findViewById(R.id.message);
            moreVert = itemView.findViewById(R.id.moreVert);
            adView_wrapper = itemView.findViewById(R.id.adview_wrapper);
            adsDisabledText = itemView.findViewById(R.id.adsDisabled);
        }
    }

    /**
     * Holds the placeholder row; of its views, only the reaction layout, the header and the first
     * message block are animated during binding.
     */
    private static class OptimisticViewHolder extends RecyclerView.ViewHolder{
        CircleImageView profile_pic;
        View blog_text;
        View blog_text2;
        View blog_text3;
        View blogger_name;
        View blogDate;
        View comment_textview;
        ImageView share_blog;
        ImageView edifiedBtn;
        ImageView commentImgView;
        CardView cardView;
        ConstraintLayout feedReactionLayout;
        LinearLayoutCompat blogPostHeader;

        /**
         * IDs come from optimistic_blog_layout, whose message placeholders use their own opt_ IDs
         * instead of the blog layout's message ID.
         */
        public OptimisticViewHolder(@NonNull View itemView) {
            super(itemView);

            profile_pic = itemView.findViewById(R.id.person_picture2);
            blogger_name = itemView.findViewById(R.id.bloggerName);
            blog_text = itemView.findViewById(R.id.opt_blog_message);
            blog_text2 = itemView.findViewById(R.id.opt_blog_message2);
            blog_text3 = itemView.findViewById(R.id.opt_blog_message3);
            comment_textview = itemView.findViewById(R.id.comment_btn);
            share_blog = itemView.findViewById(R.id.shareBlogPost);
            blogDate = itemView.findViewById(R.id.feed_date);
            edifiedBtn = itemView.findViewById(R.id.edified_btn);
            commentImgView = itemView.findViewById(R.id.postCommentBtnImage);
            cardView = itemView.findViewById(R.id.cardview);
            feedReactionLayout = itemView.findViewById(R.id.feedReactions);
            blogPostHeader = itemView.findViewById(R.id.feedSenderInfo);
        }
    }

    /**
     * Opens PostOnFocus for one post; the receiving activity can read each value only under the
     * exact extra keys set here.
     */
    private void sendPostToFocus(Context mycontext, String bName, String postID, String Date
            , String Profile, String TextMesg, String contentUri, String vid_thumb, boolean comment_focus,
                                 List<String> imageurls, String sender_email){
        Intent i = new Intent(mycontext, PostOnFocus.class);
        i.putExtra("blog on focus", postID);
        i.putExtra("blogger name",bName);
        i.putExtra("blogger email",sender_email);
        i.putExtra("blog date",Date);
        i.putExtra("profile pic",Profile);
        i.putExtra("blog message",TextMesg);
        i.putExtra("vid_thumb",vid_thumb);

        // Use putStringArrayListExtra for a List<String>; a post without images sends an empty list
        ArrayList<String> imageUrlList = imageurls == null ? new ArrayList<>() : new ArrayList<>(imageurls);
        i.putStringArrayListExtra("imageurls", imageUrlList);

        i.putExtra("videoUrl",contentUri);
        // Both callers in this adapter pass false, so the focused post opens without asking for
        // the comment view.
        i.putExtra("open comment", comment_focus);
        mycontext.startActivity(i);
    }

    /**
     * Opens BlogVideoPlayer with the post's video and author details; these extra keys use
     * underscores and differ from those sent to PostOnFocus, except for videoUrl and vid_thumb.
     */
    private void videoIntent(Context mycontext, String videoURL, String postID, String bName, String emailID
            , String Date, String Profile, String TextMesg, String vid_thumb, long timeStamp){
        Intent i = new Intent(mycontext, BlogVideoPlayer.class);
        i.putExtra("videoUrl", videoURL);
        i.putExtra("post_id", postID);
        i.putExtra("blogger_name", bName);
        i.putExtra("blogger_email", emailID);
        i.putExtra("blog_date", Date);
        i.putExtra("profile_pic", Profile);
        i.putExtra("blog_text", TextMesg);
        i.putExtra("vid_thumb", vid_thumb);
        i.putExtra("timestamp", timeStamp);

        mycontext.startActivity(i);
    }

    /**
     * Opens the profile page for the given user, passing the blogger's email as the reference in
     * the user ref extra.
     */
    private void viewProfile(String UserReference) {
        Intent intent = new Intent(context, UserProfilePage.class);
        intent.putExtra("user ref", UserReference);
        context.startActivity(intent);
    }

    /**
     * A registration email that is null or empty counts as no account: the comment button and icon
     * are hidden and the hint is disabled with a notice; otherwise they are shown and the hint
     * reads Comment as @ followed by the registered user name.
     */
    private void disableFeedButtons(View commentTextView, View commentBtnImage, View commentTextHint){
        GeneralFunctionalClass.User getUserDetailsOnly = functionalClass.getUserDetailsOnly(context);
        if(getUserDetailsOnly.regEmail == null || getUserDetailsOnly.regEmail.isEmpty()) {
            commentTextView.setVisibility(View.GONE);
            commentBtnImage.setVisibility(View.GONE);
            ((TextView) commentTextHint).setText("blog reactions disallowed, " +
                    "create account to activate features");
            commentTextHint.setEnabled(false);
        } else {
            commentTextView.setVisibility(View.VISIBLE);
            commentBtnImage.setVisibility(View.VISIBLE);
            String text = "Comment as @" + getUserDetailsOnly.regUserName;
            ((TextView) commentTextHint).setText(text);
            commentTextHint.setEnabled(true);
        }
    }

    /**
     * Posting to the main looper defers attaching the listener until after the current bind
     * returns; the listener then fires on every change to the post's edified count.
     */
    private void countEdifies(TextView countEdifies, String key){

        Handler handler = new Handler(Looper.getMainLooper());

        handler.post(() -> {
            attachCountListener(countEdifies, FirebaseDatabase.getInstance().getReference("Reactions/" + key + "/edified"),
                    new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {

                            // A missing node or null value hides the count; the null check also
                            // keeps the Integer unboxing below from failing.
                            if (snapshot.exists() && snapshot.getValue() != null) {
                                int getCount = snapshot.getValue(Integer.class);
                                // Zero hides the count instead of showing 0 edified.
                                if(getCount == 0) {
                                    countEdifies.setVisibility(View.GONE);
                                } else {
                                    String totalEdified = trimmer.formatNumber(getCount) + " " + context.getString(R.string.edified);
                                    countEdifies.setText(totalEdified);
                                    countEdifies.setVisibility(View.VISIBLE);
                                }
                            } else {
                                countEdifies.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {
                        }
                    });
        });

    }
    /**
     * Attaches a live listener to the post's comments node. The count text is built in the shared
     * getCommentCount field before being copied to this row's TextView.
     */
    private void countComment(TextView countComment, String pId){
        Handler handler = new Handler(Looper.getMainLooper());

        handler.post(() -> {
            attachCountListener(countComment, FirebaseDatabase.getInstance().getReference("Reactions/" + pId + "/comments"),
                    new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {

                    // "comments" holds the total number of comments on the post
                    if (snapshot.exists() && snapshot.getValue() != null) {
                        int getCount = snapshot.getValue(Integer.class);
                        if(getCount == 0) {
                            countComment.setVisibility(View.GONE);
                        } else {
                            // Exactly one comment uses the singular string and more than one the
                            // plural, e.g. 1 gives the comment string and 5 gives 5 with the
                            // plural.
                            if (getCount == 1) {
                                // single comment
                                getCommentCount = trimmer.formatNumber(getCount) + " " + context.getString(R.string.comment);
                            } else if (getCount > 1) {
                                getCommentCount = trimmer.formatNumber(getCount) + " " + context.getString(R.string.comments);
                            }

                            countComment.setText(getCommentCount);
                            countComment.setVisibility(View.VISIBLE);
                        }
                    } else {
                        countComment.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                }
            });
        });
    }
    /**
     * Same pattern as the other counters, on the shares node: hidden when missing or zero, the
     * singular Share string for one, the plural above one.
     */
    private void countShares(TextView countShares, String key){

        Handler handler = new Handler(Looper.getMainLooper());

        handler.post(() -> {
            attachCountListener(countShares, FirebaseDatabase.getInstance().getReference("Reactions/" + key + "/shares"),
                    new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {

                            if (snapshot.exists() && snapshot.getValue() != null) {
                                int getCount = snapshot.getValue(Integer.class);
                                if(getCount == 0) {
                                    countShares.setVisibility(View.GONE);
                                } else {
                                    String totalShare;
                                    // Any count that is not above 1 takes the singular string
                                    // here, since zero was already handled above.
                                    if(getCount > 1) {
                                        totalShare = trimmer.formatNumber(getCount) + " " + context.getString(R.string.shares);
                                    } else {
                                        totalShare = trimmer.formatNumber(getCount) + " " + context.getString(R.string.Share);
                                    }
                                    countShares.setText(totalShare);
                                    countShares.setVisibility(View.VISIBLE);
                                }
                            } else {
                                countShares.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {
                        }
                    });
        });

    }
    /**
     * Same pattern on the views node: hidden when missing or zero, the plural string above one,
     * the singular otherwise.
     */
    private void countVideoViews(TextView countVideoViews, String key){

        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
            attachCountListener(countVideoViews, FirebaseDatabase.getInstance().getReference("Reactions/" + key + "/views"),
                    new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {

                            if (snapshot.exists() && snapshot.getValue() != null) {
                                int getCount = snapshot.getValue(Integer.class);
                                if(getCount == 0) {
                                    countVideoViews.setVisibility(View.GONE);
                                } else {
                                    String totalViews;
                                    if(getCount > 1) {
                                        totalViews = trimmer.formatNumber(getCount) + " " + context.getString(R.string.views);
                                    } else {
                                        totalViews = trimmer.formatNumber(getCount) + " " + context.getString(R.string.view);
                                    }
                                    countVideoViews.setText(totalViews);
                                    countVideoViews.setVisibility(View.VISIBLE);
                                }
                            } else {
                                countVideoViews.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {
                        }
                    });
        });

    }

    /**
     * Removes both map entries for the TextView first, so a recycled row that moves from post A to
     * post B stops listening on A's node before the listener for B is stored and started.
     */
    private void attachCountListener(TextView target, DatabaseReference ref, ValueEventListener listener) {
        DatabaseReference oldRef = countRefs.remove(target);
        ValueEventListener oldListener = countListeners.remove(target);
        // The old listener is detached only when both entries existed; the two maps are always
        // written together, so they normally agree.
        if (oldRef != null && oldListener != null) {
            oldRef.removeEventListener(oldListener);
        }
        countRefs.put(target, ref);
        countListeners.put(target, listener);
        // The new listener is added last, after the maps are updated, so the maps always reflect
        // the listener that is now live.
        ref.addValueEventListener(listener);
    }
    @Nullable
    @Override
    public Filter getFilter() {

        // The filter is created on the first call and then reused, so it keeps the list it was
        // given at creation.
        if (customFilterBlogs == null) {
            customFilterBlogs = new CustomFilterBlogs(filterBlogs, BlogPostAdapter.this);
        }
        return customFilterBlogs;
    }

    /**
     * Scales the view to 105% and back over four seconds, repeating from the start without end
     * until cancelled.
     */
    private void optimisticAnimation(View view) {
        pulseScaleX = ObjectAnimator.ofFloat(view, "scaleX", 1f, 1.05f, 1f);
        pulseScaleY = ObjectAnimator.ofFloat(view, "scaleY", 1f, 1.05f, 1f);

        pulseScaleX.setDuration(4000);
        pulseScaleY.setDuration(4000);

        pulseScaleX.setRepeatCount(ObjectAnimator.INFINITE);
        pulseScaleY.setRepeatCount(ObjectAnimator.INFINITE);

        pulseScaleX.setRepeatMode(ObjectAnimator.RESTART);
        pulseScaleY.setRepeatMode(ObjectAnimator.RESTART);

        pulseScaleX.start();
        pulseScaleY.start();
    }
    // Stops the pulse animation of the optimistic view
    public void cancelOptimisticAnimation() {
        // The null check covers the case where no placeholder has been bound yet and the animators
        // were never created.
        if (pulseScaleX != null && pulseScaleY != null) {
            pulseScaleX.cancel();
            pulseScaleY.cancel();
        }
    }
}
