/*
 * Shows a row of profile buttons and routes each tap by comparing the button's label with string
 * resources, so the label text doubles as the action key. Reading history, library and saved
 * videos start their screen and finish the host activity. Post and shorts open one shared popup
 * menu with only that content type's items visible, and saved blogs opens a bottom sheet keyed by
 * the user's registered email. Each bind also reads the theme preference to pick the button's
 * background tint. The click paths cast the context to AppCompatActivity, so the adapter must be
 * created with an activity.
 */
package com.renralia.hrmwbkslite.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupMenu;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.renralia.hrmwbkslite.Posts;
import com.renralia.hrmwbkslite.R;
import com.renralia.hrmwbkslite.Shortsvideos;
import com.renralia.hrmwbkslite.UtilityClass.GeneralFunctionalClass;
import com.renralia.hrmwbkslite.bottomsheets.MainBlogBottomMenusheet;
import com.renralia.hrmwbkslite.bottomsheets.SelectiveShortVideosView;
import com.renralia.hrmwbkslite.models2.UserProfileGridButtonsModel;
import com.renralia.hrmwbkslite.newActivities.ContentManagement;
import com.renralia.hrmwbkslite.newActivities.OfflineBooks;
import com.renralia.hrmwbkslite.newActivities.ReadingHistory;
import com.renralia.hrmwbkslite.newActivities.ShortVideosOffline;
import com.renralia.hrmwbkslite.newActivities.UploadShortsVideo;

import java.util.ArrayList;

public class UserProfileGridButtonsAdapter extends RecyclerView.Adapter<UserProfileGridButtonsAdapter.GridButtonsViewHolder> {
    /**
     * Used for string lookups, preferences and starting activities; the click handlers cast it to
     * AppCompatActivity, so an application or service context would fail there.
     */
    Context context;
    GeneralFunctionalClass functionalClass = new GeneralFunctionalClass();
    /**
     * Backing list, shared by reference with the caller; getItemCount reads its size on each call.
     */
    ArrayList<UserProfileGridButtonsModel> gridButtonsModels;

    public UserProfileGridButtonsAdapter(Context context, ArrayList<UserProfileGridButtonsModel> gridButtonsModels) {
        this.context = context;
        this.gridButtonsModels = gridButtonsModels;
    }

    @NonNull
    @Override
    public GridButtonsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_button_layout, parent, false);
        return new GridButtonsViewHolder(view);
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public void onBindViewHolder(@NonNull GridButtonsViewHolder holder, int position) {
        // Fetched on every bind and captured by the click listener; only the saved blogs branch
        // reads its regEmail.
        GeneralFunctionalClass.User user = functionalClass.getUserDetailsOnly(context);

        //determine if dark theme is activated
        SharedPreferences preferences = context.getSharedPreferences("Theme type selected", Context.MODE_PRIVATE);
        // Falls back to false when the key has never been written, which gives the light-theme
        // tint.
        boolean nightMode = preferences.getBoolean("night mode", false);

        UserProfileGridButtonsModel model = gridButtonsModels.get(position);
        // The same label is the dispatch key in the listener below, so a model name must match a
        // string resource exactly or the tap does nothing.
        holder.button.setText(model.getButtonName());

        // Branches are tried in order and the first matching label wins; a label that matches none
        // has no action.
        holder.button.setOnClickListener(v -> {
            if (model.getButtonName().equals(context.getString(R.string.reading_history))){
                // Finishing the host after starting the new screen removes this screen from the
                // back stack, so back does not return here.
                context.startActivity(new Intent(context, ReadingHistory.class));
                ((AppCompatActivity)context).finish();
            }
            else if (model.getButtonName().equals(context.getString(R.string.my_library))){
                Intent intent = new Intent(context, OfflineBooks.class);
                context.startActivity(intent);
                ((AppCompatActivity)context).finish();
            }
            else if (model.getButtonName().equals(context.getString(R.string.post))){
                // Post and shorts share one popup; the label passed in decides which items stay
                // visible.
                OpenMenuDialog(holder.button, model.getButtonName());
            }
            else if (model.getButtonName().equals(context.getString(R.string.shorts))){
                OpenMenuDialog(holder.button, model.getButtonName());
            }
            else if (model.getButtonName().equals(context.getString(R.string.saved_blogs))){
                // The sheet is shown through the activity's support fragment manager under the tag
                // "blogs bottom menu".
                MainBlogBottomMenusheet bottomMenusheet = new MainBlogBottomMenusheet(user.regEmail, "blogs");
                bottomMenusheet.show(((AppCompatActivity)context).getSupportFragmentManager(), "blogs bottom menu");
            }
            else if (model.getButtonName().equals(context.getString(R.string.saved_videos))){
                Intent intent = new Intent(context, ShortVideosOffline.class);
                context.startActivity(intent);
                ((AppCompatActivity)context).finish();
            }
        });

        // Both branches set a colour on every bind, so a recycled holder never keeps the previous
        // row's tint.
        if (nightMode){
            holder.button.setBackgroundColor(ContextCompat.getColor(context, R.color.white_opacity_ten));
        }
        else {
            holder.button.setBackgroundColor(ContextCompat.getColor(context, R.color.black_opacity_ten));
        }

    }

    @Override
    public int getItemCount() {
        return gridButtonsModels.size();
    }

    /**
     * Builds the content menu anchored to the tapped button, trims it to the chosen content type
     * and shows it at once.
     */
    private void OpenMenuDialog(View anchor, String buttonName){
        PopupMenu menu = new PopupMenu(context, anchor);
        menu.inflate(R.menu.view_or_create_content_menu);

        // These three items are hidden for either button.
        menu.getMenu().findItem(R.id.savedBlogShorts).setVisible(false);
        menu.getMenu().findItem(R.id.savedBlogPost).setVisible(false);
        menu.getMenu().findItem(R.id.bookLibrary).setVisible(false);

        // Example: the post label hides the two shorts items and leaves view post and create blog
        // post; the shorts label does the reverse.
        if (buttonName.equals(context.getString(R.string.post))){
            menu.getMenu().findItem(R.id.viewShortVideos).setVisible(false);
            menu.getMenu().findItem(R.id.createShortsBtn).setVisible(false);
        }
        if (buttonName.equals(context.getString(R.string.shorts))){
            menu.getMenu().findItem(R.id.viewPost).setVisible(false);
            menu.getMenu().findItem(R.id.createBlogPost).setVisible(false);
        }

        // Returns true for the four handled items and false for any other, leaving that click
        // unhandled.
        menu.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.viewPost) {
                context.startActivity(new Intent(context, Posts.class));
                ((AppCompatActivity)context).finish();
                return true;
            }
            else if (item.getItemId() == R.id.viewShortVideos) {
                //---shared preference to determine how best to open shorts video---//
                SharedPreferences preferences = context.getSharedPreferences("browse short videos pref", Context.MODE_PRIVATE);
                // Missing preference reads as false, so the full-screen shorts activity is the
                // default.
                boolean isTiledView = preferences.getBoolean("tiled view", false);
                if (isTiledView){
                    // The tile view path does not finish the host activity, unlike the other three
                    // menu actions.
                    new SelectiveShortVideosView(context)
                            .openShortVideosTileView();
                }else {
                    context.startActivity(new Intent(context, Shortsvideos.class));
                    ((AppCompatActivity)context).finish();
                }
            return true;
        }
            else if (item.getItemId() == R.id.createBlogPost) {
            context.startActivity(new Intent(context, ContentManagement.class));
            ((AppCompatActivity)context).finish();
            return true;
        }
            else if (item.getItemId() == R.id.createShortsBtn) {
            context.startActivity(new Intent(context, UploadShortsVideo.class));
            ((AppCompatActivity)context).finish();
            return true;
        }
            return false;
       });
    menu.show();
    }

    public static class GridButtonsViewHolder extends RecyclerView.ViewHolder{
        Button button;
        CardView cardView;
        public GridButtonsViewHolder(@NonNull View itemView) {
            super(itemView);
            button = itemView.findViewById(R.id.button);
            cardView = itemView.findViewById(R.id.cardview);
        }
    }
}
