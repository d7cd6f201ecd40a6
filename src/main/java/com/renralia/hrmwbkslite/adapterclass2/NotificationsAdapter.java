package com.renralia.hrmwbkslite.adapterclass2;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.renralia.hrmwbkslite.AllBooks;
import com.renralia.hrmwbkslite.ChatRoom;
import com.renralia.hrmwbkslite.Databases.NotificationDB;
import com.renralia.hrmwbkslite.QuizFrontPage;
import com.renralia.hrmwbkslite.R;
import com.renralia.hrmwbkslite.Shortsvideos;
import com.renralia.hrmwbkslite.UtilityClass.AudioBooks;
import com.renralia.hrmwbkslite.UtilityClass.GeneralFunctionalClass;
import com.renralia.hrmwbkslite.UtilityClass.MyGeneralClass;
import com.renralia.hrmwbkslite.UtilityClass2.ClickedItemSharedPrefHelper;
import com.renralia.hrmwbkslite.bottomsheets.ViewSpecificReviewSheet;
import com.renralia.hrmwbkslite.models2.NotificationModel;
import com.renralia.hrmwbkslite.newActivities.LiveStream;
import com.renralia.hrmwbkslite.newActivities.PostOnFocus;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

/**
 * Shows stored notifications; the title string decides which buttons appear and which screen a tap
 * opens.
 */
public class NotificationsAdapter extends RecyclerView.Adapter<NotificationsAdapter.NotifyViewHolder> {

    private Context context;
    ArrayList<NotificationModel> notificationModels;

    public NotificationsAdapter(Context context, ArrayList<NotificationModel> notificationModels) {
        this.context = context;
        this.notificationModels = notificationModels;
    }

    @NonNull
    @Override
    public NotifyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View notifyView = LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_view, parent, false);
        return new NotifyViewHolder(notifyView);
    }

    @Override
    public void onBindViewHolder(@NonNull NotifyViewHolder holder, int position) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("Theme type selected",
                Context.MODE_PRIVATE);
        boolean nightMode = sharedPreferences.getBoolean("night mode", false);
        ClickedItemSharedPrefHelper clickedItemSharedPrefHelper = new ClickedItemSharedPrefHelper(context);
        GeneralFunctionalClass gfc = new GeneralFunctionalClass();
        NotificationModel model = notificationModels.get(position);
        MyGeneralClass.DisplayUserProfilePic(holder.profilePic, model.getUser_email());
        holder.message.setText(model.getMessage());
        // Posted so the layout exists; getLayout() is null before the first measure.
        holder.message.post(() -> {
            // this block will be executed when the TextView is fully rendered
            if(holder.message.getLineCount() > 15) { // checks if the message content is more than 15 lines
                // getLineEnd(14) is the end of the 15th line, since line indexes start at 0.
                int endOfLastLine = holder.message.getLayout().getLineEnd(14); // get the end index of the
                // 15th line (index starts from 0)
                String text = model.getMessage().substring(0, endOfLastLine).trim(); // get the substring
                // up to the 15th line
                String newText =  text + context.getString(R.string.read_more_ellipse); // append the "read more" suffix
                holder.message.setMaxLines(15); // set maxLines to 15
                holder.message.setText(newText); // set the new text to TextView
            }
        });
        holder.date.setText(gfc.formatTimePassedTimestamp(model.getTimestamp()));
        holder.moreVert.setOnClickListener(v -> {
            openMenu(v, model.getDocID(), position, model.getTitle(), model.getPostID(), model.getMessage(),
                    holder.parentLayout, model.getOtherID());
        });
        // The comment button appears only for full-blog and blog-comment notifications, matched by
        // exact localized title.
        if (model.getTitle().equals(context.getString(R.string.divine_blogs_full))
                || model.getTitle().equals(context.getString(R.string.comments_on_blogs))){
            holder.commentBtn.setVisibility(View.VISIBLE);
        }else {
            holder.commentBtn.setVisibility(View.GONE);
        }

        holder.commentBtn.setOnClickListener(v -> {
            // Marks the notification as read before leaving, so the highlight is cleared when the
            // user returns.
            clickedItemSharedPrefHelper.saveClickedState(model.getDocID(), true);
            handleHighlighter(holder.parentLayout, false);
            Intent intent = new Intent(context, PostOnFocus.class);
            intent.putExtra("blog on focus", model.getPostID());
            intent.putExtra("open comment", true);
            context.startActivity(intent);
        });

        holder.parentLayout.setOnClickListener(v -> {
            handleIntents(model.getTitle(), model.getPostID(), model.getMessage(), model.getOtherID());
            clickedItemSharedPrefHelper.saveClickedState(model.getDocID(), true);
            handleHighlighter(holder.parentLayout, false);
        });
        holder.toggleArrow.setOnClickListener(v -> {
            boolean isDropDown = holder.notificationImageView.getVisibility() != View.VISIBLE;

            if (isDropDown) {
                holder.notificationImageView.setVisibility(View.VISIBLE);
                holder.toggleArrow.setImageResource(R.drawable.baseline_keyboard_arrow_up_24);
            } else {
                holder.notificationImageView.setVisibility(View.GONE);
                holder.toggleArrow.setImageResource(R.drawable.baseline_keyboard_arrow_down_24_white);
            }
        });

        if (model.getTitle().equals(context.getString(R.string.divine_blogs_video))
                || model.getTitle().equals(context.getString(R.string.short_videos))) {
            holder.playerBtn.setVisibility(View.VISIBLE);
        } else {
            holder.playerBtn.setVisibility(View.GONE);
        }

        // Unread notifications, those never saved as clicked, get the highlight overlay; read ones
        // get the transparent one.
        if (!clickedItemSharedPrefHelper.getItemClickedState(model.getDocID())) handleHighlighter(holder.parentLayout, true);
        else handleHighlighter(holder.parentLayout, false);

        // Called after highlighting so image visibility is decided last for this row.
        LoadImage(position, holder.toggleArrow, holder.imageView, holder.notificationImageView);

        if (nightMode) {
            holder.moreVert.setImageResource(R.drawable.baseline_more_vert_24_white);
            holder.profilePic.setCircleBackgroundColor(ContextCompat.getColor(context, R.color.white_opacity_thirty));
        } else {
            holder.moreVert.setImageResource(R.drawable.baseline_more_vert_24);
            holder.profilePic.setCircleBackgroundColor(ContextCompat.getColor(context, R.color.black_opacity_thirty));
        }

    }

    @Override
    public int getItemCount() {
        return notificationModels.size();
    }

    public static class NotifyViewHolder extends RecyclerView.ViewHolder{
        CircleImageView profilePic;
        TextView message, date;
        ImageView moreVert, toggleArrow;
        ConstraintLayout parentLayout;
        Button commentBtn;
        RelativeLayout notificationImageView;
        CircleImageView playerBtn;
        ImageView imageView;

        //constructor to resolve views
        public NotifyViewHolder(@NonNull View itemView) {
            super(itemView);

            profilePic = itemView.findViewById(R.id.person_picture);
            message = itemView.findViewById(R.id.message);
            date = itemView.findViewById(R.id.date);
            moreVert = itemView.findViewById(R.id.moreVert);
            toggleArrow = itemView.findViewById(R.id.expandView);
            parentLayout = itemView.findViewById(R.id.parentLayout);
            commentBtn = itemView.findViewById(R.id.comment_btn);
            notificationImageView = itemView.findViewById(R.id.notificationImageView);
            playerBtn = itemView.findViewById(R.id.playerBtn);
            imageView = itemView.findViewById(R.id.imageView);
        }
    }

    /**
     * On API 23 and above the overlay goes on the foreground to keep the row's own background;
     * older versions replace the background instead.
     */
    private void handleHighlighter(View parentLayout, boolean addHighlighter){
        if(addHighlighter) {
            Drawable drawable = AppCompatResources.getDrawable(context, R.drawable.highlight_drawable_color);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                parentLayout.setForeground(drawable);
            } else {
                parentLayout.setBackground(drawable);
            }
        }else {
            Drawable drawable = AppCompatResources.getDrawable(context, R.drawable.transparent_drawable_color);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                parentLayout.setForeground(drawable);
            } else {
                parentLayout.setBackground(drawable);
            }
        }
    }

    private void openMenu(View v, String docID, int position, String title, String postID,
                          String body, View parentLayout, String otherID){
        PopupMenu popupMenu = new PopupMenu(context, v);
        popupMenu.inflate(R.menu.general_menu);
        popupMenu.setOnMenuItemClickListener(item -> {
            int itemId = item.getItemId();
            if (itemId == R.id.delete){
                //handle delete logic
                NotificationDB notificationDB = new NotificationDB(context);
                // The list row is removed only when the database delete reports success; otherwise
                // a toast is shown and the list is unchanged.
                if (notificationDB.deleteNotification(docID)){
                    notificationModels.remove(position);
                    notifyItemRemoved(position);
                    // Rebinds the following rows because their captured positions shifted down by
                    // one.
                    notifyItemRangeChanged(position, notificationModels.size());
                }else {
                    Toast.makeText(context, "failed to delete item", Toast.LENGTH_SHORT).show();
                }
                return true;
            } else if (itemId == R.id.view) {
                //handle view logic
                ClickedItemSharedPrefHelper clickedItemSharedPrefHelper = new ClickedItemSharedPrefHelper(context);
                clickedItemSharedPrefHelper.saveClickedState(docID, true);
                handleHighlighter(parentLayout, false);
                handleIntents(title, postID, body, otherID);
                return true;
            }
            return false;
        });
        popupMenu.show();
    }

    /**
     * Routes by exact title match against localized strings; any title not listed falls through to
     * a plain dialog showing the message.
     */
    private void handleIntents(String title, String postID, String body, String otherID){
        if (title.equals(context.getString(R.string.chat_room))) context.startActivity(new Intent(context, ChatRoom.class));
        else if (title.equals(context.getString(R.string.divine_blogs_full))) {
            Intent intent = new Intent(context, PostOnFocus.class);
            intent.putExtra("blog on focus", postID);
            context.startActivity(intent);
        }else if (title.equals(context.getString(R.string.comments_on_blogs))){
            Intent intent = new Intent(context, PostOnFocus.class);
            intent.putExtra("blog on focus", postID);
            intent.putExtra("open comment", true);
            context.startActivity(intent);
        }else if (title.equals(context.getString(R.string.reply_comments_on_blogs))){
            Intent intent = new Intent(context, PostOnFocus.class);
            intent.putExtra("blog on focus", postID);
            intent.putExtra("open replies", true);
            intent.putExtra("comment_id", otherID);
            context.startActivity(intent);
        }else if (title.equals(context.getString(R.string.short_videos))) {
            Intent intent = new Intent(context, Shortsvideos.class);
            intent.putExtra("video id", postID);
            context.startActivity(intent);
        }else if (title.equals(context.getString(R.string.all_books))){
            Intent intent = new Intent(context, AllBooks.class);
            intent.putExtra("bookName", postID);
            context.startActivity(intent);
        }else if (title.equals(context.getString(R.string.audio_books))){
            Intent intent = new Intent(context, AudioBooks.class);
            intent.putExtra("bookName", postID);
            context.startActivity(intent);
        }else if (title.equals(context.getString(R.string.bible_quiz))) {
            Intent intent = new Intent(context, QuizFrontPage.class);
            context.startActivity(intent);
        }else if (title.equals(context.getString(R.string.live_video_text))){
            Intent intent = new Intent(context, LiveStream.class);
            context.startActivity(intent);
        }else if (title.equals(context.getString(R.string.reviews))){
            ViewSpecificReviewSheet viewSpecificReviewSheet = new ViewSpecificReviewSheet(postID);
            // Needs an AppCompatActivity context to reach the fragment manager; any other context
            // throws ClassCastException.
            viewSpecificReviewSheet.show(((AppCompatActivity)context).getSupportFragmentManager(), "");
        }else {
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context);
            builder.setTitle(title)
                    .setMessage(body)
                    .setIcon(R.drawable.hbrlite_vector_icon)
                    .show();
        }
    }

    private void LoadImage(int position, View toggleArrow, ImageView imageView,
                           RelativeLayout notificationImageView) {
        // The image is skipped when the URL is null, empty, or equals that exact placeholder
        // string.
        if (
                notificationModels.get(position).getImageUrl() != null &&
                        !notificationModels.get(position).getImageUrl().isEmpty() &&
                        !notificationModels.get(position).getImageUrl()
                                .equals("https://imageref404.jpg")) {

            // Only the arrow is made visible; the image panel itself stays as it was until the
            // arrow is toggled.
            toggleArrow.setVisibility(View.VISIBLE);

            Glide.with(context)
                    .load(notificationModels.get(position).getImageUrl())
                    .into(imageView);

            //add image click listener
            notificationImageView.setOnClickListener(v -> {
                // The image tap passes an empty otherID, so reply notifications opened this way
                // have no comment id.
                handleIntents(notificationModels.get(position).getTitle(), notificationModels.get(position).getPostID(),
                        notificationModels.get(position).getMessage(), "");
            });

        } else {
            toggleArrow.setVisibility(View.GONE);
            notificationImageView.setVisibility(View.GONE);
        }
    }
}
