/*
 * Lists PdfCollectionFrench entries as cards with a cover, a title, read and continue buttons that
 * start BookReadingActivity, and a download icon. The two buttons differ only in the label text
 * sent under continue reading. The download icon hands the entry's url to the system
 * DownloadManager, which saves the file as the entry's name plus .pdf in the public Downloads
 * directory. A Snackbar then stays up until its action is tapped or it is dismissed.
 */
package com.renralia.hrmwbkslite.adapter;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.renralia.hrmwbkslite.BookReadingActivity;
import com.renralia.hrmwbkslite.R;
import com.renralia.hrmwbkslite.model.PdfCollectionFrench;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

public class FrenchBooksAdapter extends RecyclerView.Adapter<FrenchBooksAdapter.MyFrenchBookHolder> {

    final Context context;
    final ArrayList<PdfCollectionFrench> pdfCollectionFrench ;

    public FrenchBooksAdapter(Context context, ArrayList<PdfCollectionFrench> pdfCollectionFrench) {
        this.context = context;
        this.pdfCollectionFrench = pdfCollectionFrench;
    }

    @NonNull
    @Override
    public MyFrenchBookHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater
                .from(parent.getContext()).inflate(R.layout.french_book_layout, parent, false);
        return new FrenchBooksAdapter.MyFrenchBookHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull MyFrenchBookHolder holder, int position) {
        // This local shadows the field of the same name: inside the method it is the single entry,
        // and the list is reached only through this.
        PdfCollectionFrench pdfCollectionFrench = this.pdfCollectionFrench.get(position);
        holder.bookTitle.setText(pdfCollectionFrench.getName());
        Glide.with(holder.bookCover.getContext().getApplicationContext())
                .load(pdfCollectionFrench.getBookcover())
                .into(holder.bookCover);
        holder.read.setOnClickListener(read ->{
            String title = pdfCollectionFrench.getName();
            String url = pdfCollectionFrench.getUrl();

            Intent intent = new Intent(context.getApplicationContext(), BookReadingActivity.class);
            intent.putExtra("title", title);
            intent.putExtra("url", url);
            // The read button's current label is what the reading screen receives under continue
            // reading.
            intent.putExtra("continue reading", holder.read.getText().toString());
            context.startActivity(intent);
        });
        holder.continue_reading.setOnClickListener(read ->{
            String title = pdfCollectionFrench.getName();
            String url = pdfCollectionFrench.getUrl();

            Intent intent = new Intent(context.getApplicationContext(), BookReadingActivity.class);
            intent.putExtra("title", title);
            intent.putExtra("url", url);
            // Identical to the read handler apart from sending the continue_reading button's
            // label.
            intent.putExtra("continue reading", holder.continue_reading.getText().toString());
            context.startActivity(intent);
        });
        // The entry's name goes in first and its url second, so inside downloadImageHelper
        // downloadPdfUrl holds the book name and imageUrl the file address.
        holder.download_frBk.setOnClickListener(download ->{
            downloadImageHelper(pdfCollectionFrench.getName(), pdfCollectionFrench.getUrl(), download);
        });
    }

    @Override
    public int getItemCount() {
        return pdfCollectionFrench.size();
    }

    public static class MyFrenchBookHolder extends RecyclerView.ViewHolder{
        /**
         * download_frBk is an ImageView used as a button; only this adapter has it, and it is
         * found by id download_frBks.
         */
        final ImageView bookCover, download_frBk;
        final TextView bookTitle;
        final Button read, continue_reading;

        public MyFrenchBookHolder(@NonNull View itemView) {
            super(itemView);
            bookTitle = itemView.findViewById(R.id.frenchBookTitle);
            bookCover = itemView.findViewById(R.id.bookCover_french);
            read = itemView.findViewById(R.id.read_frBks);
            continue_reading = itemView.findViewById(R.id.continue_reading_frBks);
            download_frBk = itemView.findViewById(R.id.download_frBks);
        }
    }

    /**
     * enqueue returns at once and the transfer runs in the system service; the returned id is not
     * kept, so nothing here follows the download after it starts.
     */
    private void downloadImageHelper(String downloadPdfUrl, String imageUrl, View v){
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Uri uri = Uri.parse(imageUrl);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setTitle(downloadPdfUrl);
        // VISIBILITY_VISIBLE shows a notification only while the download is running.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        // The saved file name is the book name with .pdf appended; a name Book One becomes Book
        // One.pdf in Downloads.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,downloadPdfUrl + ".pdf");
        downloadManager.enqueue(request);
        // LENGTH_INDEFINITE keeps the bar on screen until the action is tapped or it is dismissed,
        // and the 14-line limit lets the long message wrap instead of being cut short.
        final Snackbar snackbar = Snackbar.make(v, "Check notification bar for download progress. Book will be saved in your internal storage>Download folder as " + downloadPdfUrl, BaseTransientBottomBar.LENGTH_INDEFINITE);
        snackbar.setTextMaxLines(14);
        // Tapping the action shows a toast, and the Snackbar dismisses itself after the action
        // runs.
        snackbar.setAction("Thanks", download -> {
            Toast.makeText(context, "you're welcome, God bless you", Toast.LENGTH_LONG).show();
        });
        snackbar.show();
    }

}
