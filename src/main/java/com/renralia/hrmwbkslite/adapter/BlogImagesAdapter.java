/*
 * Shows a post's images from a list of URLs, one per row, each with a "position/total" counter. A
 * long press offers a single Download option, which hands http or https URLs to DownloadManager
 * for saving into the public Downloads folder and shows a snackbar about it. A tap passes the
 * whole list and the tapped position to WiderImageView for a larger view.
 */
package com.renralia.hrmwbkslite.adapter;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.renralia.hrmwbkslite.R;
import com.renralia.hrmwbkslite.UtilityClass.WiderImageView;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.snackbar.Snackbar;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class BlogImagesAdapter extends RecyclerView.Adapter<BlogImagesAdapter.MyImagesHolder> {
    Context context;
    private final List<String> images;
    /**
     * The position of the last tapped image, set at tap time just before the viewer opens.
     */
    private int imagePosition;

    /**
     * The list is kept by reference, so the caller's later changes to it affect the counts shown.
     */
    public BlogImagesAdapter(List<String> images, Context context) {
        this.images = images;
        this.context = context;
    }



    @NonNull
    @Override
    public MyImagesHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.blogimageviewlayout, parent, false);
        return new MyImagesHolder(view);
    }



    public static class MyImagesHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView image_count;

        public MyImagesHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.blogImage);
            image_count = itemView.findViewById(R.id.imageCount);

        }
    }

    @Override
    public void onBindViewHolder(@NonNull MyImagesHolder holder, int position) {
       final String imageUrl= images.get(position);
       // A null or empty URL skips the Glide load for that row.
       if (imageUrl != null &&  !imageUrl.equals("")){
           // Loads through the application context, so the request is tied to the application's
           // lifecycle and not to the hosting activity's.
           Glide.with(holder.imageView.getContext().getApplicationContext()).load(imageUrl).into(holder.imageView);
       }
        // Set the text to show the current image count and total count
        String imageCountText = String.format(Locale.getDefault(), "%d/%d", position + 1, getItemCount());
        // The counter is one-based. For example, position 0 in a list of 4 shows "1/4".
        holder.image_count.setText(imageCountText);

        holder.imageView.setOnLongClickListener(longPressed -> {
            Date rightNow = new Date();
            // The digits of the date and time, down to the second, name the file. Two downloads
            // started within the same second would get the same name.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
            String currentDateTime = formatter.format(rightNow);
            final String[] options = {"Download"};
            MaterialAlertDialogBuilder materialAlertDialogBuilder = new MaterialAlertDialogBuilder(longPressed.getContext());
            materialAlertDialogBuilder.setItems(options, (dialog, which) -> {
                // Index 0 is the only option, Download.
                if (which == 0) {
                    // Download selected
                    String filename = "hbr_img_" + currentDateTime + ".jpg";
                    // Perform download operation here
                    // Create a DownloadManager instance
                    DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                    // Create a download request
                    Uri downloadUri = imageUrl == null ? Uri.EMPTY : Uri.parse(imageUrl);
                    // Uri.parse does not check the URL, so the scheme is checked here before
                    // DownloadManager sees it.
                    String scheme = downloadUri.getScheme();
                    // A null URL becomes Uri.EMPTY, which has no scheme, and so lands in this
                    // branch with the same message as any non-web URL.
                    if (!"http".equals(scheme) && !"https".equals(scheme)) {
                        Toast.makeText(longPressed.getContext(), "This image cannot be downloaded", Toast.LENGTH_LONG).show();
                        return;
                    }
                    DownloadManager.Request request = new DownloadManager.Request(downloadUri);
                    request.setTitle("hbr_img " + currentDateTime);
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                    // Saves under the same name that the snackbar reports to the user.
                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "hbr_img_" + currentDateTime + ".jpg");
                    // Enqueue the download request
                    downloadManager.enqueue(request);

                    // An indefinite snackbar stays on screen until its action is tapped or it is
                    // dismissed.
                    final Snackbar snackbar = Snackbar.make(longPressed, "Check notification bar for download progress. image will be saved in your internal storage>Download folder as " + filename, Snackbar.LENGTH_INDEFINITE);
                    snackbar.setTextMaxLines(6);
                    snackbar.setAction("Thanks", new View.OnClickListener() {
                        @Override
                        public void onClick(View disappearing) {
                            Toast.makeText(longPressed.getContext(), "you're welcome, God bless you", Toast.LENGTH_LONG).show();
                        }
                    });
                    snackbar.show();

                }
            });
            materialAlertDialogBuilder.show();
            return true; // Consume the long click event
        });

        holder.imageView.setOnClickListener(imageClicked -> {
            // The position is read when the tap happens, so it matches the row's current place in
            // the list.
            imagePosition = holder.getAbsoluteAdapterPosition();
            WiderImageView wider = new WiderImageView();
            wider.viewClickedImagesFromStringListType(context,imagePosition,images);
        });




    }

    @Override
    public int getItemCount() {
        return images.size();
    }
}
