/*
 * Keeps an audio book's offline copy in step across three places: the downloaded file in the app's
 * external files directory, a row in the local AudioBookDB, and counters under
 * "audioBookStats/<purified title>" in Firebase Realtime Database. DownloadAudioBook fetches the
 * file from Firebase Storage, stores the row, switches the download and offline icons and the
 * status text, then bumps the downloads counter. RemoveAudioFromOffline undoes this by deleting
 * the file and the row, and it decrements the counter without going below zero. MySavedAudioBooks
 * sets the icons from the database row alone, and sharing builds a link message and counts shares.
 */
package com.renralia.hrmwbkslite.UtilityClass;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renralia.hrmwbkslite.Databases.AudioBookDB;
import com.renralia.hrmwbkslite.R;
import com.renralia.hrmwbkslite.adapter.AudioBookAdapter;
import com.renralia.hrmwbkslite.interfaces.NetworkAction;
import com.renralia.hrmwbkslite.model.AudioBookModel;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.io.File;
import java.util.ArrayList;

public class AudioBookExtensiveClass {
    /**
     * Used for the progress dialogs, toasts, the files directory, the database and string
     * resources, so it needs to be a context that can show a dialog.
     */
    Context context;
    public AudioBookExtensiveClass(Context context) {
        this.context = context;
    }
    private String downloadStats;
    CustomTextTrimmer trimmer = new CustomTextTrimmer();
    /**
     * The local file name is taken from the storage URL, so two URLs that end in the same name
     * share one local file. The dialog is dismissed when the file already exists, when the
     * download fails, and when a synchronous exception is thrown.
     */
    public void DownloadAudioBook(View parent, String bookURL, String bookTitle, String bookCover, String webAudioBookId, ImageView download, ImageView offline, TextView bookStatus){
        Dialog progressDialog = GeneralFunctionalClass.CustomProgressDialog(context,
                "saving audio book to offline list", true, false);
        try{
            FirebaseStorage firebaseStorage = FirebaseStorage.getInstance();
            StorageReference downloadPath = firebaseStorage.getReferenceFromUrl(bookURL);
            String fileName = MyGeneralClass.getNameFromStorageUrl(bookURL);
            // The app-specific external directory needs no storage permission. Whether this file
            // exists is what decides "already downloaded" here.
            File downloadLocation = new File(context.getExternalFilesDir(null), fileName);
            if (downloadLocation.exists()){
                Toast.makeText(context, "file already downloaded", Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();
            }else {
                // The download runs asynchronously, and the views are changed only in these
                // listeners after the call has returned.
                downloadPath.getFile(downloadLocation).addOnSuccessListener(taskSnapshot -> {
                    // Starts false so that a database exception leaves the views and the counter
                    // unchanged.
                    boolean insert = false;
                    AudioBookDB audioBookDB = new AudioBookDB(context);
                    try{
                        insert = audioBookDB.storeAudioBook(bookTitle, bookURL, bookCover, webAudioBookId);
                    }catch (Exception e){
                        Log.e("TAG", "audio book store database error");
                    }finally {
                        // Closed in finally so the helper is released even when the insert throws.
                        audioBookDB.close();
                    }
                    if (insert){
                        progressDialog.dismiss();
                        Snackbar.make(parent, bookTitle.concat(" is downloaded and available offline."), Snackbar.LENGTH_INDEFINITE)
                                .setTextMaxLines(20)
                                .setAction("Done", v -> {
                                }).show();
                        download.setVisibility(View.GONE);
                        offline.setVisibility(View.VISIBLE);
                        bookStatus.setText(context.getString(R.string.available_offline));
                        // The title is purified before it goes into the key path, because Realtime
                        // Database keys cannot contain characters such as '.', '#', '$', '[' or
                        // ']'.
                        String databaseSafeBookTitle = GeneralFunctionalClass.purifyTextForRealTimeDB(bookTitle);
                        // The counter goes up only once both the file and the row exist.
                        GeneralFunctionalClass.incrementCount("audioBookStats/" + databaseSafeBookTitle + "/downloads");
                    }
                }).addOnFailureListener(downloadErr -> {
                    progressDialog.dismiss();
                    // A part-written file would otherwise count as already downloaded next time.
                    if (downloadLocation.exists() && !downloadLocation.delete())
                        Log.e("downloadErr", "unable to remove partial download");
                    Toast.makeText(context, "audio book download failed", Toast.LENGTH_LONG).show();
                    Log.e("downloadErr", String.valueOf(downloadErr.getMessage()));
                });
            }
        }catch (Exception e){
            // This catches synchronous failures, for example getReferenceFromUrl rejecting a URL
            // that is not a valid storage URL, before any listener is attached.
            progressDialog.dismiss();
            String TAG = "downloadErr";
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * position must be a valid index into list, because the offline branch removes that element.
     * The row is deleted by title, so the title must match the one stored when the book was
     * downloaded.
     */
    public void RemoveAudioFromOffline(String bookTitle, String bookURL, ArrayList<AudioBookModel> list, AudioBookAdapter adapter, int position, ImageView download, ImageView offline, TextView bookStatus){
        Dialog progressDialog = GeneralFunctionalClass.CustomProgressDialog(context, "removing audio book from offline", true, false);
        String fileName = MyGeneralClass.getNameFromStorageUrl(bookURL);
        File downloadLocation = new File(context.getExternalFilesDir(null), fileName);
        if (downloadLocation.exists())
            if (downloadLocation.delete())
                Toast.makeText(context, "downloaded audio book removed", Toast.LENGTH_LONG).show();

        boolean deleted;
        // try-with-resources closes the database even if the delete throws. That exception is not
        // caught here, so it reaches the caller.
        try (AudioBookDB audioBookDB = new AudioBookDB(context)) {
            deleted = audioBookDB.deleteAudioBook(bookTitle);
        }
        if(deleted){
            if (progressDialog.isShowing())
                progressDialog.dismiss();

            // The network state picks how the view is updated. When online, the item stays in the
            // list and shows the download icon again. When offline, the item is removed from the
            // list and the adapter is told.
            CheckNetwork checkNetwork = new CheckNetwork(context, new NetworkAction() {
                @Override
                public void whenOnline() {
                    download.setVisibility(View.VISIBLE);
                    offline.setVisibility(View.GONE);
                    bookStatus.setText(context.getString(R.string.download_for_offline));
                }

                @Override
                public void whenOffline() {
                    list.remove(position);
                    adapter.notifyItemRemoved(position);
                    // The rebind starts at the removed position so that the rows after it are
                    // bound again.
                    adapter.notifyItemRangeChanged(position, list.size());
                }
            }
            );
            checkNetwork.callNetworkAction();

            String databaseSafeBookTitle = GeneralFunctionalClass.purifyTextForRealTimeDB(bookTitle);
            FirebaseDatabase.getInstance().getReference("audioBookStats/" + databaseSafeBookTitle + "/downloads")
                    .runTransaction(new Transaction.Handler() {
                        @Override
                        public Transaction.Result doTransaction(@NonNull MutableData currentData) {
                            Integer value = currentData.getValue(Integer.class);
                            // A missing value (null) is left unwritten, so removing a book that
                            // was never counted creates no key.
                            if (value != null) {
                                if (value == 0)
                                    currentData.setValue(0);
                                else
                                    currentData.setValue(value - 1);
                            }
                            return Transaction.success(currentData);
                        }

                        @Override
                        public void onComplete(@Nullable DatabaseError error, boolean committed, @Nullable DataSnapshot currentData) {

                        }
                    });
        }
    }

    /**
     * The key is built with the same purification as DownloadAudioBook, so both must receive the
     * same title for the count to match.
     */
    public void CountAudioBookDownloads(TextView textView, String audioBookTitle) {
        // Same display rule as the other counters: a zero or missing count hides the view.
        GeneralFunctionalClass.displayCount(textView, "audioBookStats/"
                + GeneralFunctionalClass.purifyTextForRealTimeDB(audioBookTitle) + "/downloads", "download", "downloads");
    }

    /**
     * The state comes only from the database row, not from the file on disk. A cursor with at
     * least one row means the book is saved. On an exception the views are left as they were and
     * the error is logged.
     */
    public void MySavedAudioBooks(String bookTitle, ImageView download, ImageView offline, TextView bookStatus){
        try (AudioBookDB audioBookDB = new AudioBookDB(context); Cursor cursor = audioBookDB.getSingleAudioBook(bookTitle)) {
            if (cursor.getCount() > 0) {
                download.setVisibility(View.GONE);
                offline.setVisibility(View.VISIBLE);
                bookStatus.setText(context.getString(R.string.available_offline));
            } else {
                download.setVisibility(View.VISIBLE);
                offline.setVisibility(View.GONE);
                bookStatus.setText(context.getString(R.string.download_for_offline));
            }
        }catch (Exception saveErr){
            String TAG = "AudioBookErr";
            Log.e(TAG, saveErr.getMessage());
        }
    }

    public void shareAudioBook(Context context, View parent, String bookTitle, String bookShareCode, String bookCoverLink){
        // With no share code, nothing is shared and no share is counted.
        if (bookShareCode == null){
            Snackbar.make(parent, "This audio book is not yet available to share. Check back later.", Snackbar.LENGTH_INDEFINITE)
                    .setTextMaxLines(12)
                    .setAction("ok", v ->{

                            }
                    ).show();
        }else {
            // Only spaces are encoded. For example, the title "Faith Alive" with the code "ab12"
            // gives ".../hrmwaudiobook/Faith%20Alive/ab12", while other characters go into the
            // link unchanged.
            String suggestedSharedMessage = bookTitle.concat("\n\n")
                    .concat("https://audiobooks.example/hrmwaudiobook/")
                    .concat(bookTitle.replace(" ", "%20")).concat("/").concat(bookShareCode)
                    .concat("\n\nShared from hbrlite. Download app from play store to learn and build your spiritual life.");
            GeneralFunctionalClass.shareCoverWithMessage(context, bookCoverLink, suggestedSharedMessage);
            // The share is counted only on this branch, after shareCoverWithMessage returns.
            trackAudioBookShares(bookTitle);
        }
    }

    private void trackAudioBookShares(String bookTitle){
        // Same counting rule as downloads: a missing or zero value becomes 1, otherwise it goes up
        // by one. Callers pass the plain title (for the link), so the suffix of the stats key that
        // the counters read is added back here.
        GeneralFunctionalClass.incrementCount("audioBookStats/"
                + GeneralFunctionalClass.purifyTextForRealTimeDB(bookTitle + " - Audio book \uD83C\uDFA7") + "/shares");
    }
}
