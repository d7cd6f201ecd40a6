/*
 * Flattens three kinds of image source into a plain list of strings and hands the list to one
 * private viewer. The viewer builds a full-screen dialog holding a ViewPager2 whose adapter loads
 * each string with Glide. A page-change callback keeps the counter text in step with the visible
 * page. Nothing is shared between calls: each tap builds a fresh dialog and adapter.
 */
package com.renralia.hrmwbkslite.UtilityClass;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.renralia.hrmwbkslite.R;
import com.renralia.hrmwbkslite.model.OnlinePicturesModel;
import com.renralia.hrmwbkslite.model.SelectedImagesUriModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Opens images full screen in a dialog, one page each, swiped sideways with an "n/total" counter.
 * Each method opens the viewer at the image that was tapped.
 */
public class WiderImageView {

    /**
     * Converts picture models to their getPic strings in list order, so startIndex still points at
     * the tapped picture.
     */
    public void ViewImagesFromSlider(Context context, ArrayList<OnlinePicturesModel> pictures, int startIndex) {
        List<String> images = new ArrayList<>();
        for (OnlinePicturesModel picture : pictures) {
            images.add(picture.getPic());
        }
        openImageViewer(context, images, startIndex);
    }

    /**
     * Position comes before the list here but after it in ViewImagesFromSlider; mind the argument
     * order.
     */
    public void viewClickedImagesFromStringListType(Context context, int position, List<String> imageUrls) {
        openImageViewer(context, imageUrls, position);
    }

    // The images are local content:// uris of pictures picked for a post.
    public void viewSelectedImagesUriWhenClicked(Context context, int position, ArrayList<SelectedImagesUriModel> images) {
        List<String> imageUris = new ArrayList<>();
        for (SelectedImagesUriModel image : images) {
            imageUris.add(image.getImageUri());
        }
        openImageViewer(context, imageUris, position);
    }

    private void openImageViewer(Context context, List<String> images, int startIndex) {
        Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.image_wide_view_layout);

        TextView imageIndexCount = dialog.findViewById(R.id.imageIndexCount);
        ViewPager2 sliderImageLayout = dialog.findViewById(R.id.sliderImageLayout);

        sliderImageLayout.setAdapter(new WideImagesAdapter(images));
        sliderImageLayout.setPageTransformer(new DepthPageTransformer());
        // false jumps straight to the page instead of animating through the earlier pages.
        sliderImageLayout.setCurrentItem(startIndex, false);
        // Set once by hand because otherwise the counter is only set in onPageSelected. For
        // example, startIndex 2 of 5 images shows "3/5".
        imageIndexCount.setText(String.format(Locale.getDefault(), "%d/%d", startIndex + 1, images.size()));
        sliderImageLayout.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // position is zero-based, so position 0 of 4 images shows "1/4".
                imageIndexCount.setText(String.format(Locale.getDefault(), "%d/%d", position + 1, images.size()));
            }
        });
        dialog.show();
    }

    // One full-size image per page.
    private static class WideImagesAdapter extends RecyclerView.Adapter<WideImagesAdapter.WideImageHolder> {
        /**
         * getItemCount and onBindViewHolder both read this list, so its size sets the page count.
         */
        private final List<String> images;

        WideImagesAdapter(List<String> images) {
            this.images = images;
        }

        @NonNull
        @Override
        public WideImageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // The view is built in code rather than from a layout, and this ImageView is the
            // holder's root view.
            ImageView imageView = new ImageView(parent.getContext());
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // FIT_CENTER scales the whole image inside the page and keeps its aspect ratio, so
            // nothing is cropped.
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            return new WideImageHolder(imageView);
        }

        @Override
        public void onBindViewHolder(@NonNull WideImageHolder holder, int position) {
            // Glide is bound to the application context, so the load is not tied to the dialog's
            // lifecycle.
            Glide.with(holder.imageView.getContext().getApplicationContext()).load(images.get(position)).into(holder.imageView);
        }

        @Override
        public int getItemCount() {
            return images.size();
        }

        static class WideImageHolder extends RecyclerView.ViewHolder {
            ImageView imageView;

            WideImageHolder(@NonNull ImageView imageView) {
                super(imageView);
                this.imageView = imageView;
            }
        }
    }
}
