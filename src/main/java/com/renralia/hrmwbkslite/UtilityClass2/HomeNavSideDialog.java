/*
 * Shows a full-screen, end-aligned navigation dialog whose buttons open activities, bottom sheets
 * or a popup menu of further destinations. openHomeNavSideDialog inflates the layout, wires every
 * button, picks a light or dark background from the stored theme flag and then shows the window.
 * Each navigation choice dismisses the dialog, and the single dismiss listener rotates the passed
 * opener icon back and shows the logo view again, whatever closed it. The tour button reports back
 * through StartTourCallback instead of navigating itself. The context must be an AppCompatActivity
 * for the bottom-sheet entries.
 */
package com.renralia.hrmwbkslite.UtilityClass2;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupMenu;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.renralia.hrmwbkslite.Posts;
import com.renralia.hrmwbkslite.R;
import com.renralia.hrmwbkslite.Shortsvideos;
import com.renralia.hrmwbkslite.bottomsheets.SavedBlogBottomsheet;
import com.renralia.hrmwbkslite.bottomsheets.SelectiveShortVideosView;
import com.renralia.hrmwbkslite.bottomsheets.ViewReviewsSheet;
import com.renralia.hrmwbkslite.newActivities.ContentManagement;
import com.renralia.hrmwbkslite.newActivities.HolinessTv;
import com.renralia.hrmwbkslite.newActivities.OfflineBooks;
import com.renralia.hrmwbkslite.newActivities.ReadingHistory;
import com.renralia.hrmwbkslite.newActivities.ShortVideosOffline;
import com.renralia.hrmwbkslite.newActivities.UploadShortsVideo;

public class HomeNavSideDialog {
    private Context context;
    ImageView homeNavOpener;
    ObjectAnimator animator;
    ImageView AI_Logo;
    /**
     * Receives startTour(true) when the tour button is tapped, so it must be non-null by then.
     */
    StartTourCallback callback;

    Button createBlog, blogs, saved, reviews, tour, myReads, shortClips, watchTv;

    public interface StartTourCallback {
        void startTour(boolean start);
    }

    public HomeNavSideDialog(Context context, ImageView homeNavOpener, ImageView AI_Logo, StartTourCallback callback) {
        this.context = context;
        this.homeNavOpener = homeNavOpener;
        this.AI_Logo = AI_Logo;
        this.callback = callback;
    }

    /**
     * Creates a new Dialog and rebinds the button fields on every call, so the fields point at the
     * most recently opened dialog.
     */
    public void openHomeNavSideDialog() {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.home_navigator_dialog);

        createBlog = dialog.findViewById(R.id.createBlogPost);
        shortClips = dialog.findViewById(R.id.createShortsBtn);
        blogs = dialog.findViewById(R.id.divineBlogs);
        reviews = dialog.findViewById(R.id.reviews);
        saved = dialog.findViewById(R.id.savedButton);
        tour = dialog.findViewById(R.id.tourButton);
        myReads = dialog.findViewById(R.id.history_btn);
        watchTv = dialog.findViewById(R.id.watchTv);

        ConstraintLayout parentLayout = dialog.findViewById(R.id.parentLayout);
        ImageView closeDialog = dialog.findViewById(R.id.closeDialog);

        createBlog.setOnClickListener(v -> {
            // The activity is started from the dialog's context before dismissal; the other direct
            // navigation buttons follow the same start-then-dismiss order.
            context.startActivity(new Intent(context, ContentManagement.class));
            dialog.dismiss();
        });

        // The shorts and saved buttons share one popup menu, and the boolean picks which group of
        // items it shows.
        shortClips.setOnClickListener(v -> {
            OpenMenuDialog(v, dialog, false);
        });

        saved.setOnClickListener(v -> {
            OpenMenuDialog(v, dialog, true);
        });

        blogs.setOnClickListener(v -> {
            context.startActivity(new Intent(context, Posts.class));
            dialog.dismiss();
        });

        reviews.setOnClickListener(v -> {
            // Opens the reviews sheet with an empty string argument and an empty fragment tag; the
            // cast means context must be an AppCompatActivity or this throws ClassCastException.
            ViewReviewsSheet reviewsSheet = new ViewReviewsSheet("");

            reviewsSheet.show(((AppCompatActivity) context).getSupportFragmentManager(), "");
            dialog.dismiss();
        });

        // Runs on every dismissal, whether from a navigation choice, the close icon or a touch
        // outside, so the opener icon and logo are restored in all cases.
        dialog.setOnDismissListener(dialog1 -> {
            rotateFabCounterclockwise();
            AI_Logo.setVisibility(View.VISIBLE);
        });

        tour.setOnClickListener(v -> {
            callback.startTour(true);
            dialog.dismiss();
        });

        myReads.setOnClickListener(v -> {
            context.startActivity(new Intent(context, ReadingHistory.class));
            dialog.dismiss();
        });

        watchTv.setOnClickListener(v -> {
            context.startActivity(new Intent(context, HolinessTv.class));
            dialog.dismiss();
        });

        closeDialog.setOnClickListener(v -> dialog.dismiss());

        // Reads the shared theme flag; when "night mode" was never stored it defaults to false and
        // the light background is used.
        SharedPreferences sharedPreferences =
                context.getSharedPreferences("Theme type selected", Context.MODE_PRIVATE);

        boolean isNightMode = sharedPreferences.getBoolean("night mode", false);

        if (isNightMode) {
            parentLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.home_nav_sidebar_dark));
        }
        else {
            parentLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.home_nav_side_background));
        }

        // The window is stretched to MATCH_PARENT in both directions with a transparent
        // background, so the layout's own drawable is what shows, and Gravity.END aligns it to the
        // end side.
        dialog.show();
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.windowAnimations = R.style.DialogAnimationFromSide;
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.getWindow().setGravity(Gravity.END);
    }

    /**
     * Undoes the opener's open state by animating it back to zero rotation over 300 ms and
     * swapping its image back to the add icon; it is called from the dismiss listener.
     */
    private void rotateFabCounterclockwise() {
        // Rotate the FAB icon counterclockwise (from 45 degrees to 0 degrees)
        animator = ObjectAnimator.ofFloat(homeNavOpener, "rotation", 45f, 0f);
        animator.setDuration(300);
        animator.start();

        // Change the FAB icon back to "+"
        homeNavOpener.setImageResource(R.drawable.baseline_add_24);
    }

    /**
     * Builds a popup anchored to the tapped button; the view and create-post items are always
     * hidden, and isSaved chooses between the saved group (saved shorts, saved posts, book
     * library) and the shorts group (view shorts, create shorts).
     */
    private void OpenMenuDialog(View v, Dialog dialog, boolean isSaved) {
        PopupMenu popupMenu = new PopupMenu(context, v);
        popupMenu.inflate(R.menu.view_or_create_content_menu);

        popupMenu.getMenu().findItem(R.id.viewPost).setVisible(false);
        popupMenu.getMenu().findItem(R.id.createBlogPost).setVisible(false);

        if (isSaved) {
            popupMenu.getMenu().findItem(R.id.savedBlogShorts).setVisible(true);
            popupMenu.getMenu().findItem(R.id.savedBlogPost).setVisible(true);
            popupMenu.getMenu().findItem(R.id.viewShortVideos).setVisible(false);
            popupMenu.getMenu().findItem(R.id.createShortsBtn).setVisible(false);
            popupMenu.getMenu().findItem(R.id.bookLibrary).setVisible(true);
        } else {
            popupMenu.getMenu().findItem(R.id.savedBlogShorts).setVisible(false);
            popupMenu.getMenu().findItem(R.id.savedBlogPost).setVisible(false);
            popupMenu.getMenu().findItem(R.id.viewShortVideos).setVisible(true);
            popupMenu.getMenu().findItem(R.id.createShortsBtn).setVisible(true);
            popupMenu.getMenu().findItem(R.id.bookLibrary).setVisible(false);
        }

        // Each handled item dismisses the side dialog and returns true; an unmatched item returns
        // false so the menu's default handling applies.
        popupMenu.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.viewShortVideos) {
                SharedPreferences sharedPreferences = context.
                        getSharedPreferences("browse short videos pref", Context.MODE_PRIVATE);

                // The "tiled view" preference, false when unset, decides between the tile-view
                // sheet and the full Shortsvideos activity.
                boolean tileView = sharedPreferences.getBoolean("tiled view", false);

                if (tileView) {
                    SelectiveShortVideosView selectiveShortVideosView = new SelectiveShortVideosView(context);
                    selectiveShortVideosView.openShortVideosTileView();
                    dialog.dismiss();
                }
                else {
                    context.startActivity(new Intent(context, Shortsvideos.class));
                    dialog.dismiss();
                }
                return true;
            } else if (item.getItemId() == R.id.createShortsBtn) {
                context.startActivity(new Intent(context, UploadShortsVideo.class));
                dialog.dismiss();
                return true;
            } else if (item.getItemId() == R.id.savedBlogShorts) {
                context.startActivity(new Intent(context, ShortVideosOffline.class));
                dialog.dismiss();
                return true;
            } else if (item.getItemId() == R.id.savedBlogPost) {
                // Like the reviews sheet, this needs context to be an AppCompatActivity for the
                // fragment manager cast.
                SavedBlogBottomsheet blogBottomsheet = new SavedBlogBottomsheet();

                blogBottomsheet.show(((AppCompatActivity) context).getSupportFragmentManager(), "");
                dialog.dismiss();
                return true;
            } else if (item.getItemId() == R.id.bookLibrary) {
                context.startActivity(new Intent(context, OfflineBooks.class));
                dialog.dismiss();
                return true;
            }

            return false;
        });
        popupMenu.show();
    }

}
