/*
 * Shows one image full screen in a zoomable PhotoView, loaded with Glide from the address passed
 * in the "image" extra. A long press opens a dialog with a single choice. Choosing "download"
 * hands the same address to the system DownloadManager. It saves the file to the public Downloads
 * folder under a time-stamped name and reports progress in the notification bar.
 */
package com.renralia.hrmwbkslite;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Window;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.snackbar.Snackbar;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DownLoad_Image extends AppCompatActivity {

    PhotoView imageView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        supportRequestWindowFeature(AppCompatDelegate.FEATURE_SUPPORT_ACTION_BAR_OVERLAY);
        setContentView(R.layout.activity_down_load_image);

        imageView = findViewById(R.id.imageOnFocus);

        // The caller must put an "image" extra in the intent; its string form is used both as the
        // Glide source and as the download URI.
        String img = getIntent().getExtras().get("image").toString();

        Glide.with(this).load(img).into(imageView);


        imageView.setOnLongClickListener(v -> {
            String[] items = {"download"};
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
            builder.setItems(items, (dialog, which) -> {
                // Index 0 is the only entry in items, which is the "download" choice.
                if(which == 0) {
                    Date currentTime = new Date();
                    DateFormat networkCache = new SimpleDateFormat("yyyyMMddHHmmss");
                    // The fourteen-digit stamp runs from year down to second, so the saved file is
                    // hbr_img_ plus those digits plus .jpg, giving one name per second.
                    String downloadDirectory = "hbr_img_"+ networkCache.format(currentTime);
                    //get download manger service from system
                    DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                    //parse link of the media file
                    Uri uri = Uri.parse(img);
                    //create the download request
                    DownloadManager.Request request = new DownloadManager.Request(uri);
                    //set various properties
                    request.setTitle(downloadDirectory);
                    // Keeps the notification visible while downloading and leaves it in place
                    // after completion.
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

                    //specify where u want to download
                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,downloadDirectory + ".jpg");
                    //enqueue request
                    downloadManager.enqueue(request);
                    // The indefinite snackbar stays until its "ok" action is pressed, which shows
                    // a toast.
                    Snackbar.make(v,"Download started, check progress on notification bar", Snackbar.LENGTH_INDEFINITE).setTextMaxLines(2)
                            .setAction("ok", view -> Toast.makeText(this, "Hbr chat image", Toast.LENGTH_LONG).show())
                            .show();
                }
            });
            builder.show();
            // Returning true consumes the long press, so no ordinary click is dispatched after it.
            return true;
        });
    }
}
