/*
 * Lists books saved for offline reading as expandable cards, letting the user read, share, review,
 * view history for, or remove each one. onBindViewHolder reads a night-mode flag from shared
 * preferences, fills the title, cover, author picture, author info and summary, and then wires
 * every button. The open or closed state of the two collapsible sections is kept on the view
 * holder. removeBookFromOffline deletes the local PDF, then the database entry, then the list
 * item, and finally decrements a bookmark counter in Firebase Realtime Database. Searching goes to
 * a CustomFilterBooks that is created lazily and works on filterBooks and this adapter.
 */
package com.renralia.hrmwbkslite.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.renralia.hrmwbkslite.CustomFilterBooks;
import com.renralia.hrmwbkslite.R;
import com.renralia.hrmwbkslite.UtilityClass.BookmarkListsDB;
import com.renralia.hrmwbkslite.UtilityClass.GeneralFunctionalClass;
import com.renralia.hrmwbkslite.bottomsheets.ReadingHistoryBottomSheet;
import com.renralia.hrmwbkslite.bottomsheets.ViewReviewsSheet;
import com.renralia.hrmwbkslite.bottomsheets.WriteReviewBottomSheet;
import com.renralia.hrmwbkslite.model.OfflineBooksModel;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;

import java.io.File;
import java.util.ArrayList;

public class OfflineBooksAdapter extends  RecyclerView.Adapter<OfflineBooksAdapter.BookmarkViewHolder> implements Filterable{

    Context context;
    /**
     * The list the RecyclerView shows; getItemCount and onBindViewHolder read it by position.
     */
    public ArrayList<OfflineBooksModel> offlineBooksModels;
    /**
     * Starts as the very same list object as offlineBooksModels and is the list given to
     * CustomFilterBooks.
     */
    public ArrayList<OfflineBooksModel> filterBooks;

    /**
     * A single helper instance shared by every row's listeners for reading, sharing, reviews and
     * read-state checks.
     */
    GeneralFunctionalClass functionalClass = new GeneralFunctionalClass();
    CustomFilterBooks customFilterBooks;

    public OfflineBooksAdapter(Context context, ArrayList<OfflineBooksModel> offlineBooksModels) {
        this.context = context;
        this.offlineBooksModels = offlineBooksModels;
        filterBooks = offlineBooksModels;
    }

    @NonNull
    @Override
    public BookmarkViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View bookmarkView = layoutInflater.inflate(R.layout.bookmarklistcardview,parent,false);
        return new BookmarkViewHolder(bookmarkView);
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    @Override
    public void onBindViewHolder(@NonNull BookmarkViewHolder holder, int position) {
        // The theme flag is read on every bind and captured by this row's listeners, so the icons
        // they swap in follow the theme at bind time. It defaults to false, which selects the day
        // colours.
        SharedPreferences preferences = context.getSharedPreferences("Theme type selected",Context.MODE_PRIVATE);
        boolean bookmarkTheme = preferences.getBoolean("night mode",false);
        // Captured by the click listeners below so they act on the book bound here.
        OfflineBooksModel bookmarksModel = offlineBooksModels.get(position);

        holder.mTitle.setText(offlineBooksModels.get(position).getName());

        // Glide gets the application context, so these loads follow the application's lifecycle
        // rather than an activity's.
        Glide.with(holder.mImageView.getContext().getApplicationContext()).load(offlineBooksModels.get(position).getBookcover()).into(holder.mImageView);

        Glide.with(holder.author_pic.getContext().getApplicationContext()).load(offlineBooksModels.get(position).getAuthorpic()).into(holder.author_pic);
        holder.aboutAuthorText.setText(offlineBooksModels.get(position).getAuthorinfo());

        holder.summaryText.setText(offlineBooksModels.get(position).getSummary());


        // Read and continue-reading call the same helper and differ only in the label string
        // passed last; the fifth argument is empty here.
        holder.read.setOnClickListener(view -> {
            functionalClass.handleReadingButtonClicked(context,bookmarksModel.getName(),bookmarksModel.getBookcover(),bookmarksModel.getUrl(),"",context.getString(R.string.read_book));
        });
        holder.continue_reading.setOnClickListener(view -> {
            functionalClass.handleReadingButtonClicked(context,bookmarksModel.getName(),bookmarksModel.getBookcover(),bookmarksModel.getUrl(),"",context.getString(R.string.continue_reading_book));

        });

        holder.about_author.setOnClickListener(view -> {
            // The flag lives on the holder, not on the book, so it belongs to whichever book this
            // holder currently shows.
            holder.expand_about = !holder.expand_about;
            if (holder.expand_about){
                holder.aboutAuthorText.setVisibility(View.VISIBLE);
                holder.aboutAuthorText.startAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_in_from_side));
                if (bookmarkTheme) {
                    Drawable bottomDrawable = ContextCompat.getDrawable(context, R.drawable.baseline_arrow_drop_up_white);
                    holder.about_author_textView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, bottomDrawable, null);
                }else{
                    Drawable bottomDrawable = ContextCompat.getDrawable(context, R.drawable.baseline_arrow_drop_up_24);
                    holder.about_author_textView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, bottomDrawable, null);
                }
            }else {
                // The slide-out animation starts first, and the text is hidden 340 ms later so it
                // does not vanish before the animation is seen. The no-argument Handler posts to
                // the thread that created it, here the click's thread.
                holder.aboutAuthorText.startAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_out_to_side));

                Handler handler = new Handler();
                handler.postDelayed(() -> holder.aboutAuthorText.setVisibility(View.GONE), 340);

                if (bookmarkTheme) {
                    Drawable bottomDrawable = ContextCompat.getDrawable(context, R.drawable.baseline_arrow_drop_down_white);
                    holder.about_author_textView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, bottomDrawable, null);
                } else {
                    Drawable bottomDrawable = ContextCompat.getDrawable(context, R.drawable.outline_arrow_drop_down_24);
                    holder.about_author_textView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, bottomDrawable, null);
                }
            }
        });

        holder.showSummary.setOnClickListener(view -> {
            holder.isExpand_summary = !holder.isExpand_summary;
            // setCompoundDrawablesRelativeWithIntrinsicBounds replaces all four drawables, so the
            // start-side book icon is passed again whenever only the arrow changes.
            if (holder.isExpand_summary){
                holder.summaryText.setVisibility(View.VISIBLE);
                holder.summaryText.startAnimation(AnimationUtils.loadAnimation(context,R.anim.slide_in_from_side));
                if (bookmarkTheme) {
                    Drawable bottomDrawable = ContextCompat.getDrawable(context, R.drawable.baseline_arrow_drop_up_white);
                    Drawable leftDrawable = ContextCompat.getDrawable(context, R.drawable.baseline_menu_book_24);
                    holder.showSummary.setCompoundDrawablesRelativeWithIntrinsicBounds(leftDrawable, null, bottomDrawable, null);
                } else {
                    Drawable bottomDrawable = ContextCompat.getDrawable(context, R.drawable.baseline_arrow_drop_up_24);
                    Drawable leftDrawable = ContextCompat.getDrawable(context, R.drawable.outline_menu_book_24);
                    holder.showSummary.setCompoundDrawablesRelativeWithIntrinsicBounds(leftDrawable, null, bottomDrawable, null);
                }
            }else {
                // Same delayed hide as the author section, applied to the summary text.
                holder.summaryText.startAnimation(AnimationUtils.loadAnimation(context,R.anim.slide_out_to_side));

                Handler handler = new Handler();
                handler.postDelayed(() -> {
                    holder.summaryText.setVisibility(View.GONE);
                },340);

                if (bookmarkTheme) {
                    Drawable bottomDrawable = ContextCompat.getDrawable(context, R.drawable.baseline_arrow_drop_down_white);
                    Drawable leftDrawable = ContextCompat.getDrawable(context, R.drawable.baseline_menu_book_24);
                    holder.showSummary.setCompoundDrawablesRelativeWithIntrinsicBounds(leftDrawable, null, bottomDrawable, null);
                }else {
                    Drawable bottomDrawable = ContextCompat.getDrawable(context, R.drawable.outline_arrow_drop_down_24);
                    Drawable leftDrawable = ContextCompat.getDrawable(context, R.drawable.outline_menu_book_24);
                    holder.showSummary.setCompoundDrawablesRelativeWithIntrinsicBounds(leftDrawable, null, bottomDrawable, null);
                }
            }
        });

        // position is the one captured at this bind. After a removal, notifyItemRangeChanged in
        // removeBookFromOffline rebinds later rows, so their captured positions stay current.
        holder.remove_book.setOnClickListener(view -> {removeBookFromOffline(bookmarksModel.getName(),position);});

        functionalClass.CheckIfBookIsRead(context,bookmarksModel.getName(),holder.read, holder.continue_reading);

        holder.share.setOnClickListener(view -> {
            // Sharing looks for the book's name plus ".pdf" in the app's external files directory,
            // the same file removeBookFromOffline deletes. If the file is absent, the click does
            // nothing and no share is tracked.
            File localFile = new File(context.getExternalFilesDir(null), bookmarksModel.getName() + ".pdf");
            @SuppressLint("SdCardPath") String caption = bookmarksModel.getName() + "\n\n Shared from horemow book reader. Download app from play store and build your spiritual life.";

            if (localFile.exists()) {
                GeneralFunctionalClass.ShareMediaHelper(context, "application/pdf",localFile,caption);
                functionalClass.trackBookShares(bookmarksModel.getName());
            }
        });

        holder.write_review.setOnClickListener(view -> handleReviewAction(view,bookmarksModel.getName()));

        holder.history.setOnClickListener(view -> {
            // The context is cast to AppCompatActivity to reach its fragment manager. The adapter
            // must therefore be built with such an activity as its context, or this click throws
            // ClassCastException.
            ReadingHistoryBottomSheet history_sheet = new ReadingHistoryBottomSheet(bookmarksModel.getName());
            history_sheet.show(((AppCompatActivity) context).getSupportFragmentManager(),"history bottom sheet");
        });

        // These set the collapsed-state arrows and the title colour on every bind; the listeners
        // above change the arrows only when tapped.
        if (bookmarkTheme) {
            holder.mTitle.setTextColor(context.getResources().getColor(R.color.white));
            Drawable bottomDrawable = ContextCompat.getDrawable(context, R.drawable.baseline_arrow_drop_down_white);
            Drawable leftDrawable = ContextCompat.getDrawable(context, R.drawable.baseline_menu_book_24);
            holder.showSummary.setCompoundDrawablesRelativeWithIntrinsicBounds(leftDrawable, null, bottomDrawable, null);
            holder.about_author_textView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, bottomDrawable, null);

        } else {
            holder.mTitle.setTextColor(context.getResources().getColor(R.color.hbrLogoPink));
            Drawable bottomDrawable = ContextCompat.getDrawable(context, R.drawable.outline_arrow_drop_down_24);
            Drawable leftDrawable = ContextCompat.getDrawable(context, R.drawable.outline_menu_book_24);
            holder.showSummary.setCompoundDrawablesRelativeWithIntrinsicBounds(leftDrawable, null, bottomDrawable, null);
            holder.about_author_textView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, bottomDrawable, null);
        }

    }

    @Override
    public int getItemCount() {
        return offlineBooksModels.size();
    }

    @Override
    public Filter getFilter() {
        // Built on the first request and reused afterwards, with filterBooks as its source and
        // this adapter as its target.
        if (customFilterBooks == null){
            customFilterBooks = new CustomFilterBooks(filterBooks,this);
        }
        return customFilterBooks;
    }

    public static class BookmarkViewHolder extends RecyclerView.ViewHolder {
        ImageView mImageView;
        TextView mTitle;
        TextView  summaryText,share,showSummary,showAboutAuthor;
        TextView about_author_textView;
        androidx.appcompat.widget.LinearLayoutCompat about_author,remove_book;

        Button read;
        Button continue_reading,write_review,history;
        de.hdodenhof.circleimageview.CircleImageView author_pic;
        TextView aboutAuthorText;
        /**
         * Both start false on a new holder, meaning both sections are collapsed.
         */
        boolean expand_about, isExpand_summary;
        public BookmarkViewHolder(View view){
            super(view);
            mImageView = view.findViewById(R.id.imageIv_bookmark);
            mTitle = view.findViewById(R.id.titleTv_bookmark);
            read = view.findViewById(R.id.read_bookmark);
            continue_reading = view.findViewById(R.id.continue_reading_bm);
            author_pic =  view.findViewById(R.id.author_picture_bookmark);
            about_author = view.findViewById(R.id.about_author_bm);
            aboutAuthorText = view.findViewById(R.id.about_author_text_bm);
            summaryText = view.findViewById(R.id.book_summary_text_bm);
            remove_book = view.findViewById(R.id.removeBook);
            share = view.findViewById(R.id.shareBook);
            write_review = view.findViewById(R.id.write_review);
            showSummary = view.findViewById(R.id.show_book_summary);
            showAboutAuthor = view.findViewById(R.id.show_about_author);
            about_author_textView = view.findViewById(R.id.about_authortextView);
            history = view.findViewById(R.id.history_btn);
        }
    }

    /**
     * Passes the clicked view and book name on to the shared helper.
     */
    private void handleReviewAction(View view,String bookName){
        functionalClass.handleReviewAction(context, view, bookName);
    }

    private void removeBookFromOffline (String bookName, int position){
        BookmarkListsDB bookmarkListsDB = new BookmarkListsDB(context);
        // The same path the share button reads: the book's name plus ".pdf" under the app's
        // external files directory.
        File downloads = new File(context.getExternalFilesDir(null),bookName + ".pdf");

        // delete is attempted only when the file exists, and nothing else runs unless it returns
        // true. A book whose PDF is already gone stays in the database and in the list.
        if (downloads.exists() && downloads.delete()){
            if (bookmarkListsDB.removeBookFromDB(bookName)){
                // The adapter list and the remote count change only after the local database
                // removal succeeds. The filter's full list loses the book too, so it stays gone
                // when a search is cleared.
                filterBooks.remove(offlineBooksModels.remove(position));
                notifyItemRemoved(position);
                // Rebinding from the removed position onward refreshes the position each later
                // row's remove listener captured. With five books, removing position 2 leaves four
                // and calls notifyItemRangeChanged(2, 4), so the books now at 2 and 3 are bound
                // again.
                notifyItemRangeChanged(position, offlineBooksModels.size());

                // Decrement the book's bookmark count, never below zero
                DatabaseReference bookReads = FirebaseDatabase.getInstance().getReference("bookStats/" + GeneralFunctionalClass.purifyTextForRealTimeDB(bookName) + "/bookmarks");
                bookReads.runTransaction(new Transaction.Handler() {
                    @NonNull
                    @Override
                    public Transaction.Result doTransaction(@NonNull MutableData currentData) {
                        // Firebase may first run this with no cached value. A null count is
                        // committed unchanged, and the transaction reruns if the server holds a
                        // value. Otherwise 3 becomes 2, while 0 is written back as 0.
                        Integer reads = currentData.getValue(Integer.class);
                        if (reads != null) {
                            if (reads == 0) {
                                currentData.setValue(0);
                            } else {
                                currentData.setValue(reads - 1);
                            }
                        }
                        return Transaction.success(currentData);
                    }

                    @Override
                    public void onComplete(@Nullable DatabaseError error, boolean committed, @Nullable DataSnapshot currentData) {
                        // A failed update is only logged. The file, database row and list item
                        // removed above are not restored.
                        if (error != null) {
                            Log.e("DatabaseErr", error.getMessage());
                        }
                    }
                });
            }
        }

        // The database helper is closed whether or not anything was removed.
        bookmarkListsDB.close();
    }
}
