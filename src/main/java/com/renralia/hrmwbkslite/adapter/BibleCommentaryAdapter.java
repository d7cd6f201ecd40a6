/*
 * Binds a list of BibleCommentaryModel entries to commentary cards, showing each title and cover
 * and opening ViewCommentaryPdf from either the read button or the continue button. Read and
 * bookmark state come from GeneralFunctionalClass helpers keyed by the commentary title. The black
 * icon adds a bookmark, and the red one runs removeBookFromOffline, which deletes the title's PDF,
 * drops the title from BookmarkListsDB and removes the row. The night-mode preference is read on
 * each bind to pick the outline bookmark icon.
 */
package com.renralia.hrmwbkslite.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.renralia.hrmwbkslite.R;
import com.renralia.hrmwbkslite.UtilityClass.BookmarkListsDB;
import com.renralia.hrmwbkslite.UtilityClass.GeneralFunctionalClass;
import com.renralia.hrmwbkslite.model.BibleCommentaryModel;
import com.renralia.hrmwbkslite.newActivities.ViewCommentaryPdf;

import java.io.File;
import java.util.ArrayList;

/**
 * The list is held by reference, and removeBookFromOffline removes entries from it directly before
 * notifying the adapter.
 */
public class BibleCommentaryAdapter extends RecyclerView.Adapter<BibleCommentaryAdapter.commentaryHolder> {
    Context context;
    ArrayList<BibleCommentaryModel> bibleCommentaryModels;
    GeneralFunctionalClass functionalClass = new GeneralFunctionalClass();


    public BibleCommentaryAdapter(Context context, ArrayList<BibleCommentaryModel> bibleCommentaryModels){
        this.context = context;
        this.bibleCommentaryModels = bibleCommentaryModels;
    }

    @NonNull
    @Override
    public commentaryHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.commentarybible_card_design, parent, false);
        return new commentaryHolder(view);

    }

    @Override
    public void onBindViewHolder(@NonNull BibleCommentaryAdapter.commentaryHolder holder, int position) {
        BibleCommentaryModel bibleCommentaryModel = bibleCommentaryModels.get(position);
        // This is read on every bind, and an unset key counts as day mode.
        boolean nightMODE = context.getSharedPreferences("Theme type selected", Context.MODE_PRIVATE).getBoolean("night mode", false);

        holder.commentaryTitle.setText(bibleCommentaryModel.getCommentaryTitle());
        // Glide is tied to the application context, so the cover load follows the application
        // lifecycle rather than an activity's.
        Glide.with(holder.commentaryBookCover.getContext().getApplicationContext()).load(bibleCommentaryModel.getCommentaryCover()).into(holder.commentaryBookCover);


        // Each button sends its own current label as the "continue reading" extra, so the viewer
        // receives the text of whichever button was pressed.
        holder.readCommentary.setOnClickListener(view -> {
            handleProcessCommentary(bibleCommentaryModel.getCommentaryUrl(), bibleCommentaryModel.getCommentaryTitle(), holder.readCommentary.getText().toString());

        });

        holder.continueReadinng.setOnClickListener(view -> {
            handleProcessCommentary(bibleCommentaryModel.getCommentaryUrl(), bibleCommentaryModel.getCommentaryTitle(), (holder.continueReadinng.getText().toString()));
        });

        // The helper receives both button labels, the about and author details and all three
        // bookmark views, so it can store the full entry and switch the icons.
        holder.bookmark_black.setOnClickListener(view -> {
            //marks book as bookmarked
            functionalClass.trackBookmarkState(context,
                    view, bibleCommentaryModel.getCommentaryTitle(),
                    bibleCommentaryModel.getCommentaryUrl(),
                    bibleCommentaryModel.getCommentaryCover(),
                    holder.readCommentary.getText().toString(),
                    holder.continueReadinng.getText().toString(),
                    bibleCommentaryModel.getAbout(),
                    bibleCommentaryModel.getAboutAuthor(),
                    bibleCommentaryModel.getAuthorPic(),
                    holder.bookmark_red,
                    holder.bookmark_black,
                    holder.bookmarkTextview);

        });

        // The position is captured at bind time, so removal relies on later rebinds to refresh it
        // for rows below a removed one.
        holder.bookmark_red.setOnClickListener(view -> removeBookFromOffline(bibleCommentaryModel.getCommentaryTitle(), position, holder.bookmark_red, holder.bookmark_black, holder.bookmarkTextview));

        // These helpers set the read buttons and the bookmark views from stored state for this
        // title, which a recycled holder needs because it keeps its last book's state.
        functionalClass.CheckIfBookIsRead(context, bibleCommentaryModel.getCommentaryTitle(),holder.readCommentary, holder.continueReadinng);
        //marks book as read, if already read
        functionalClass.CheckIfBookIsRead(context, bibleCommentaryModel.getCommentaryTitle(),holder.readCommentary, holder.continueReadinng);
        //mariks book as bookmarked, if already bookmarked
        functionalClass.mySavedBooks(context, bibleCommentaryModel.getCommentaryTitle(), holder.bookmark_black, holder.bookmark_red, holder.bookmarkTextview);


        // Only the outline icon changes with the theme; the filled red icon is the same in both
        // modes.
        if (nightMODE){
            holder.bookmark_black.setImageResource(R.drawable.outline_bookmark_24_white);


        } else {
            holder.bookmark_black.setImageResource(R.drawable.baseline_bookmark_border_24);

        }


    }

    @Override
    public int getItemCount() {
        return bibleCommentaryModels.size();
    }

    /**
     * The holder looks up the views of commentarybible_card_design once per inflation.
     */
    public static class commentaryHolder extends RecyclerView.ViewHolder{
        ImageView commentaryBookCover;
        TextView commentaryTitle;
        Button readCommentary, continueReadinng;
        ImageView bookmark_black, bookmark_red;
        TextView bookmarkTextview;
        public commentaryHolder(View itemView){
            super(itemView);
            commentaryBookCover = itemView.findViewById(R.id.commentaryBookCover);
            commentaryTitle = itemView.findViewById(R.id.commentary_book_title);
            readCommentary = itemView.findViewById(R.id.readCommentary);
            continueReadinng = itemView.findViewById(R.id.continue_reading_Commentary);
            bookmark_black = itemView.findViewById(R.id.bookmarkIcon);
            bookmark_red = itemView.findViewById(R.id.bookmarkfilled);
            bookmarkTextview = itemView.findViewById(R.id.bookmarked_textview);
        }
    }

    /**
     * Each step runs only if the one before it succeeded: the file must exist, its delete must
     * succeed, and the database removal must succeed. Only then is the row removed and the icons
     * reset, so a missing file leaves the database and the list unchanged. For the title Genesis,
     * the file is Genesis.pdf in the app's external files directory.
     */
    private void removeBookFromOffline(String bookTitle, int bookPosition, View bookmark_red, View bookmark_black, View bookmarkTextview){
        BookmarkListsDB bookmarkListsDB = new BookmarkListsDB(context);
        File file = new File(context.getExternalFilesDir(null), bookTitle +".pdf");

        if (file.exists()){
            if (file.delete()){
                if (bookmarkListsDB.removeBookFromDB(bookTitle)){
                    // The entry is removed from the list before notifyItemRemoved, and the range
                    // change rebinds the rows after it so their captured positions shift down by
                    // one.
                    bibleCommentaryModels.remove(bookPosition);
                    notifyItemRemoved(bookPosition);
                    notifyItemRangeChanged(bookPosition, bibleCommentaryModels.size());
                    bookmark_black.setVisibility(View.VISIBLE);

                    bookmark_red.setVisibility(View.GONE);
                    ((TextView) bookmarkTextview).setText(context.getString(R.string.bookmark));

                }
            }
        }
        // The database is closed on every path, including when nothing was removed.
        bookmarkListsDB.close();
    }

    /**
     * ButtonType carries a button's label text, which the viewer receives under the "continue
     * reading" key.
     */
    private void handleProcessCommentary(String URL, String title, String ButtonType) {
        Intent intent = new Intent(context, ViewCommentaryPdf.class);
        intent.putExtra("url", URL);
        intent.putExtra("title", title);
        intent.putExtra("continue reading", ButtonType);


        context.startActivity(intent);

    }
}
