/*
 * Feeds a RecyclerView from a list of BookModel entries, showing each one as either a banner-ad
 * card or a full book card depending on its isAd flag. getItemViewType picks the layout,
 * onCreateViewHolder inflates it into one of two holder classes, and onBindViewHolder fills it,
 * reading the night-mode and ads-disabled preferences again on every bind. Book cards wire their
 * buttons to GeneralFunctionalClass helpers for reading, bookmarking, sharing, reviews and
 * per-book counters, and open a reading-history bottom sheet. Removing a bookmark goes through
 * removeBookFromOffline, which deletes the stored PDF and database row, drops the entry from the
 * list, and decrements a shared bookmark counter in Firebase Realtime Database inside a
 * transaction. The context must be an AppCompatActivity, because binding casts it to reach the
 * window manager and the fragment manager.
 */
package com.renralia.hrmwbkslite;

import static android.content.Context.MODE_PRIVATE;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.renralia.hrmwbkslite.UtilityClass.BookmarkListsDB;
import com.renralia.hrmwbkslite.UtilityClass.GeneralFunctionalClass;
import com.renralia.hrmwbkslite.UtilityClass.MyGeneralClass;
import com.renralia.hrmwbkslite.bottomsheets.ReadingHistoryBottomSheet;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Two view types share one adapter, so the holder built in onCreateViewHolder must match the code
 * getItemViewType returned for that position; onBindViewHolder then dispatches on the holder's
 * class with instanceof.
 */
public class BooksAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View-type codes returned by getItemViewType and compared in onCreateViewHolder; the two
     * values only need to differ from each other.
     */
    private static final int BOOK_VIEW_TYPE = 1;
    private static final int AD_VIEW_TYPE = 0;
    /**
     * A single helper instance per adapter, shared by every book card's click handlers and counter
     * lookups.
     */
    GeneralFunctionalClass functionalClass = new GeneralFunctionalClass();
    /**
     * The constructor stores the caller's list reference without copying it, so removals made in
     * removeBookFromOffline also change the caller's list, and adapter positions index directly
     * into it.
     */
    ArrayList<BookModel> bookModels;
    /**
     * Used for preferences, resources, drawables and animations, and cast to AppCompatActivity
     * during binding.
     */
    private Context context;

    /**
     * There is no copy and no null check, so a null list fails on the first getItemCount call.
     */
    public BooksAdapter(Context context, ArrayList<BookModel> bookModels) {
        this.context = context;
        this.bookModels = bookModels;
    }

    @Override
    public int getItemViewType(int position){
        // Any entry whose isAd is true gets the ad layout whatever its other fields hold; the only
        // other field read from it later is the name, shown as the ad card's title.
        if(bookModels.get(position).isAd()){
            // for ad
            return AD_VIEW_TYPE;
        }
        else {
            // for books
            return BOOK_VIEW_TYPE;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is one of the two codes from getItemViewType; any other value would fall
        // through to the book layout.
        if(viewType == AD_VIEW_TYPE){
            // attachToRoot is false because the RecyclerView attaches the item view itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.banner_ad_view, parent, false);
            return new BookAdViewHolder(view);        }
        else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.english_book_layout, parent, false);
            return new MyBooksHolder(view);
        }
    }

    /**
     * Holders are reused for other positions, so each bind must reset every view it touches and
     * set fresh listeners; those listeners capture this bind's bookModel, position and theme flag.
     */
    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {

        // The night-mode flag is read once per bind and captured by the toggle listeners below, so
        // arrows drawn on a later tap use the theme that was active when the card was bound.
        SharedPreferences getThemeType = context.getSharedPreferences("Theme type selected", MODE_PRIVATE);
        boolean getThemeStatus = getThemeType.getBoolean("night mode", false);

        BookModel bookModel = bookModels.get(position);

        // Each bind removes and destroys the AdView left from an earlier bind, then creates a new
        // AdView and adds it to the holder's layout.
        if(holder instanceof BookAdViewHolder){
            // for ads
            DisplayMetrics displayMetrics = new DisplayMetrics();
            ((AppCompatActivity)context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

            // Width is the full display width in pixels; the slot height is a third of the display
            // height, so a 2400 px tall screen gives an 800 px ad slot.
            int width = displayMetrics.widthPixels;
            int height = displayMetrics.heightPixels/3;

            // The adaptive anchored size is computed from the width in dp passed here.
            AdSize adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, (int) (width / displayMetrics.density));

            // A new AdView is created on every bind rather than kept on the holder, which is why
            // the previous one is removed before this one is added.
            AdView mAdView = new AdView(context);
            mAdView.setAdSize(adSize);
            mAdView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

            // The slot fills the parent's width at the computed height and is pinned to the
            // parent's bottom, start and end; the 20 top margin is in pixels, not dp.
            ConstraintLayout.LayoutParams constraintParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, height);
            constraintParams.topMargin = 20;
            constraintParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
            constraintParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
            constraintParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;

            mAdView.setLayoutParams(constraintParams);

            // remove any ad view left from an earlier bind of this holder
            GeneralFunctionalClass.removeOldAdViews(((BookAdViewHolder)holder).constraintLayout);

            // attach adView to the constraint layout element
            ((BookAdViewHolder)holder).constraintLayout.addView(mAdView);

            // Read after the AdView is attached, so with ads disabled the empty AdView still takes
            // its slot in the layout but no request is ever made.
            boolean disabledAdStatus = (context.getSharedPreferences("ads privacy", MODE_PRIVATE)).getBoolean("disable ads", false);
            if(!disabledAdStatus){
                ((BookAdViewHolder)holder).adsDisabledText.setVisibility(View.GONE);
                ((BookAdViewHolder)holder).moreVert.setVisibility(View.VISIBLE);

                // A default request with no extra targeting parameters.
                AdRequest adRequest = new AdRequest.Builder().build();

                // load the banner ad
                mAdView.loadAd(adRequest);
            }else {
                ((BookAdViewHolder)holder).moreVert.setVisibility(View.GONE);
            }

            ((BookAdViewHolder)holder).title.setText(bookModel.getName());

            // show menu
            ((BookAdViewHolder)holder).moreVert.setOnClickListener(v -> {
                // The menu receives the layout holding the AdView, so its actions can work on the
                // ad slot itself.
                MyGeneralClass.showAdMenu(context, v, ((BookAdViewHolder)holder).constraintLayout);
            });
            // The message follows the same disabled flag read above, so it always agrees with
            // whether a load was started.
            String message;
            if(disabledAdStatus){
                message = "Ads disabled by you. To see ads, go to the app privacy settings and uncheck \"Disable Ads\" option";
            }else {
                message = "Don't want to see ads, click on the three-dotted icon for more personalized options";
            }
            ((BookAdViewHolder)holder).message.setText(message);

            // check theme status
            if (getThemeStatus) {
                ((BookAdViewHolder)holder).moreVert.setImageResource(R.drawable.baseline_more_horiz_24);
            }else {
                ((BookAdViewHolder) holder).moreVert.setImageResource(R.drawable.baseline_more_horiz_24_black);
            }
        }
        else if (holder instanceof MyBooksHolder) {
            // for books
            ((MyBooksHolder) holder).mTitle.setText(bookModel.getName());
            // Glide is given the application context, so these loads are not tied to the
            // activity's lifecycle; calling into() on a reused ImageView cancels any load still
            // pending for it.
            Glide.with(((MyBooksHolder) holder).mImageView.getContext().getApplicationContext())
                    .load(bookModels.get(position).getBookcover())
                    .into(((MyBooksHolder) holder).mImageView);

            // The author picture is loaded the same way into the circular image view.
            Glide.with(((MyBooksHolder) holder).author_pic.getContext().getApplicationContext())
                    .load(bookModels.get(position).getAuthorpic())
                    .into(((MyBooksHolder) holder).author_pic);

            ((MyBooksHolder) holder).summaryText.setText(bookModels.get(position).getSummary());

            ((MyBooksHolder) holder).aboutAuthorText.setText(bookModels.get(position).getAuthorinfo());

            ((MyBooksHolder) holder).read.setOnClickListener(v -> functionalClass.handleReadingButtonClicked(context, bookModel.getName(), bookModel.getBookcover(), bookModel.getUrl(), bookModel.getWebid(), context.getString(R.string.read_book)));

            ((MyBooksHolder) holder).continue_reading.setOnClickListener(v -> functionalClass.handleReadingButtonClicked(context, bookModel.getName(), bookModel.getBookcover(), bookModel.getUrl(), bookModel.getWebid(), context.getString(R.string.continue_reading_book)));

            // for about author
            ((MyBooksHolder) holder).about_author.setOnClickListener(v -> {
                ((MyBooksHolder)holder).expand_about = !((MyBooksHolder)holder).expand_about;
                // The flag lives on the holder, not on the BookModel, and is flipped before this
                // check, so the first tap on a holder whose flag is still false expands the author
                // text.
                if (((MyBooksHolder)holder).expand_about) {
                    ((MyBooksHolder)holder).aboutAuthorText.setVisibility(View.VISIBLE);
                    ((MyBooksHolder)holder).aboutAuthorText.startAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_in_from_side));
                    // In night mode a white up arrow is drawn at the end of the toggle text;
                    // otherwise a dark one is used.
                    if (getThemeStatus) {
                        // night mode is on
                        Drawable dropDownWhite;
                        dropDownWhite = ContextCompat.getDrawable(context, R.drawable.baseline_arrow_drop_up_white);
                        ((MyBooksHolder)holder).showAboutAuthor.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, dropDownWhite, null);
                    }else {
                        // night mode is off
                        Drawable dropDownBlack;
                        dropDownBlack = ContextCompat.getDrawable(context, R.drawable.baseline_arrow_drop_up_24);
                        ((MyBooksHolder)holder).showAboutAuthor.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, dropDownBlack, null);
                    }
                } else {
                    ((MyBooksHolder)holder).aboutAuthorText.setVisibility(View.GONE);
                    ((MyBooksHolder)holder).aboutAuthorText.startAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_out_to_side));
                    // Posted on the looper of the thread running the click, which is the main
                    // thread, to hide the text 340 ms after the slide-out starts.
                    new Handler().postDelayed(() -> ((MyBooksHolder)holder).aboutAuthorText.setVisibility(View.GONE), 340);
                    // The collapsed state swaps the arrow back to pointing down, again choosing
                    // the variant that matches the theme.
                    if (getThemeStatus) {
                        // night mode is on
                        Drawable dropDownWhite;
                        dropDownWhite = ContextCompat.getDrawable(context, R.drawable.baseline_arrow_drop_down_white);
                        ((MyBooksHolder)holder).showAboutAuthor.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, dropDownWhite, null);
                    }else {
                        Drawable dropDownBlack;
                        dropDownBlack = ContextCompat.getDrawable(context, R.drawable.outline_arrow_drop_down_24);
                        ((MyBooksHolder)holder).showAboutAuthor.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, dropDownBlack, null);
                    }
                }
            });

            // book's summary
            ((MyBooksHolder)holder).showSummary.setOnClickListener(v -> {
                ((MyBooksHolder)holder).isExpand_summary = !((MyBooksHolder)holder).isExpand_summary;
                // Same toggle pattern as the author section, but with its own flag on the holder
                // and the drop-in and drop-out animations.
                if (((MyBooksHolder)holder).isExpand_summary){
                    // expand summary
                    ((MyBooksHolder)holder).summaryText.setVisibility(View.VISIBLE);
                    ((MyBooksHolder)holder).summaryText.startAnimation(AnimationUtils.loadAnimation(context, R.anim.drop_in));
                    if (getThemeStatus) {
                        // night mode is on
                        Drawable dropDownArrowWhite;
                        dropDownArrowWhite = ContextCompat.getDrawable(context, R.drawable.baseline_arrow_drop_up_white);
                        // The start-side book icon is swapped together with the arrow, because
                        // setCompoundDrawablesRelativeWithIntrinsicBounds replaces all four
                        // drawables at once.
                        Drawable summary = ContextCompat.getDrawable(context, R.drawable.baseline_menu_book_24);
                        ((MyBooksHolder)holder).showSummary.setCompoundDrawablesRelativeWithIntrinsicBounds(summary, null, dropDownArrowWhite, null);
                    }else {
                        // night mode is off
                        Drawable dropDownArrowBlack;
                        dropDownArrowBlack = ContextCompat.getDrawable(context, R.drawable.baseline_arrow_drop_up_24);

                        Drawable summary = ContextCompat.getDrawable(context, R.drawable.outline_menu_book_24);

                        ((MyBooksHolder)holder).showSummary.setCompoundDrawablesRelativeWithIntrinsicBounds(summary, null, dropDownArrowBlack, null);
                    }
                }else {
                    // collapse summary
                    ((MyBooksHolder)holder).summaryText.setVisibility(View.GONE);
                    ((MyBooksHolder)holder).summaryText.startAnimation(AnimationUtils.loadAnimation(context, R.anim.drop_out));
                    // Like the author toggle, a second hide runs on the main thread 340 ms after
                    // the drop-out starts.
                    new Handler().postDelayed(() -> ((MyBooksHolder)holder).summaryText.setVisibility(View.GONE), 340);
                    if (getThemeStatus) {
                        // night mode is on
                        Drawable dropDownArrowWhite;
                        dropDownArrowWhite = ContextCompat.getDrawable(context, R.drawable.baseline_arrow_drop_down_white);
                        // Both drawables are set again here for the same reason: passing null for
                        // the start slot would remove the book icon.
                        Drawable summary = ContextCompat.getDrawable(context, R.drawable.baseline_menu_book_24);
                        ((MyBooksHolder)holder).showSummary.setCompoundDrawablesRelativeWithIntrinsicBounds(summary, null, dropDownArrowWhite, null);
                    }else {
                        // night mode is off
                        Drawable dropDownArrowBlack;
                        dropDownArrowBlack = ContextCompat.getDrawable(context, R.drawable.outline_arrow_drop_down_24);

                        Drawable summary = ContextCompat.getDrawable(context, R.drawable.outline_menu_book_24);

                        ((MyBooksHolder)holder).showSummary.setCompoundDrawablesRelativeWithIntrinsicBounds(summary, null, dropDownArrowBlack, null);
                    }
                }
            });

            // bookmark book actions: pressing on bookmark img
            ((MyBooksHolder)holder).bookmarkImg.setOnClickListener(v -> {
                // The button labels are read at click time, so the helper gets whatever text the
                // reading buttons show at that moment rather than at bind time.
                String read_text = ((MyBooksHolder)holder).read.getText().toString();
                String continue_reading_text = ((MyBooksHolder)holder).continue_reading.getText().toString();
                // Receives the book's fields plus both bookmark images and the bookmark label, so
                // the helper can switch between the add and remove states itself.
                functionalClass.trackBookmarkState(
                        context,
                        v,
                        bookModel.getName(),
                        bookModel.getUrl(),
                        bookModel.getBookcover(),
                        read_text,
                        continue_reading_text,
                        bookModel.getSummary(),
                        bookModel.getAuthorinfo(),
                        bookModel.getAuthorpic(),
                        ((MyBooksHolder)holder).bookmarkActive,
                        ((MyBooksHolder)holder).bookmarkImg,
                        ((MyBooksHolder)holder).bookmarkTextView
                );
            });

            // bookmark book actions: remove bookmark
            ((MyBooksHolder)holder).bookmarkActive.setOnClickListener(v -> {
                // position is the value captured at this bind and is used directly as the list
                // index of the entry to remove.
                removeBookFromOffline(bookModel.getName(),
                        position,
                        ((MyBooksHolder)holder).bookmarkActive,
                        ((MyBooksHolder)holder).bookmarkImg,
                        ((MyBooksHolder)holder).bookmarkTextView);
            });

            // show saved books actions
            functionalClass.mySavedBooks(context, bookModel.getName(), ((MyBooksHolder) holder).bookmarkImg, ((MyBooksHolder)holder).bookmarkActive, ((MyBooksHolder)holder).bookmarkTextView);

            // share book actions
            ((MyBooksHolder) holder).share.setOnClickListener(v -> functionalClass.ShareBookAsWebLink(context, bookModel.getName(), bookModel.getWebid(), bookModel.getBookcover()));

            // show the book's position out of the total
            String bookCount = String.format(Locale.getDefault(),"%d/%d", position + 1, bookModels.size());
            ((MyBooksHolder) holder).book_count.setText(bookCount);

            // book history (reading history)
            ((MyBooksHolder)holder).history.setOnClickListener(v -> {
                // The tag names this bottom sheet within the activity's fragment manager.
                new ReadingHistoryBottomSheet(bookModel.getName()).show(((AppCompatActivity)context).getSupportFragmentManager(), "history bottom sheet");
            });

            // statistics on the book
            functionalClass.CountReads(((MyBooksHolder) holder).readCount, bookModel.getName());
            // Each counter helper gets only its text view and the book name, so the name is the
            // key that ties these counters to one book.
            functionalClass.CountShares(((MyBooksHolder) holder).shareCount, bookModel.getName());
            functionalClass.CountBookmarks(((MyBooksHolder) holder).bookmarkCount, bookModel.getName());
            functionalClass.CountBookRatings(((MyBooksHolder) holder).rateCount, bookModel.getName());
            // Both reading buttons are passed, so the helper decides which of them the card shows
            // for this book.
            functionalClass.CheckIfBookIsRead(context, bookModel.getName(), ((MyBooksHolder) holder).read, ((MyBooksHolder) holder).continue_reading);

            // write review
            ((MyBooksHolder) holder).write_review.setOnClickListener(v -> functionalClass.handleReviewAction(context, v, bookModel.getName()));

            // check the status of night mode
            if (getThemeStatus) {
                // night mode enabled
                ((MyBooksHolder)holder).bookmarkImg.setImageResource(R.drawable.outline_bookmark_24_white);
                ((MyBooksHolder)holder).mTitle.setTextColor(context.getResources().getColor(R.color.white));
                ((MyBooksHolder) holder).book_count.setTextColor(context.getResources().getColor(R.color.white));

                // Every bind puts the toggles back in their collapsed look, with down arrows in
                // the colors for the current theme.
                Drawable dropDownArrowWhite;
                dropDownArrowWhite = ContextCompat.getDrawable(context, R.drawable.baseline_arrow_drop_down_white);

                // The summary toggle keeps its start-side book icon, so it is set together with
                // the arrow.
                Drawable summary = ContextCompat.getDrawable(context, R.drawable.baseline_menu_book_24);

                ((MyBooksHolder)holder).showSummary.setCompoundDrawablesRelativeWithIntrinsicBounds(summary, null, dropDownArrowWhite, null);

                ((MyBooksHolder)holder).showAboutAuthor.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, dropDownArrowWhite, null);

            }else{
                ((MyBooksHolder)holder).bookmarkImg.setImageResource(R.drawable.baseline_bookmark_border_24);
                ((MyBooksHolder)holder).mTitle.setTextColor(context.getResources().getColor(R.color.hbrLogoPink));
                ((MyBooksHolder) holder).book_count.setTextColor(context.getResources().getColor(R.color.hbrLogoPink));

                // Day-mode counterparts of the drawables above, using the outline variants.
                Drawable dropDownArrowBlack;
                dropDownArrowBlack = ContextCompat.getDrawable(context, R.drawable.outline_arrow_drop_down_24);

                // Outline book icon for the summary toggle, the same one the day-mode collapse
                // branch sets.
                Drawable summary = ContextCompat.getDrawable(context, R.drawable.outline_menu_book_24);

                ((MyBooksHolder)holder).showSummary.setCompoundDrawablesRelativeWithIntrinsicBounds(summary, null, dropDownArrowBlack, null);

                ((MyBooksHolder)holder).showAboutAuthor.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, dropDownArrowBlack, null);
            }
        }
    }

    /**
     * Ad entries sit in the same list, so this count includes them.
     */
    @Override
    public int getItemCount() {
        // The book-card label uses this same size as its total, so with 3 books and 2 ads the
        // first item reads 1/5.
        return bookModels.size();
    }

    /**
     * Views are looked up once when the holder is created; constraintLayout is the container each
     * bind clears of old ads and adds its new AdView to.
     */
    public static class BookAdViewHolder extends RecyclerView.ViewHolder{
        // for ads view
        ConstraintLayout constraintLayout;
        TextView title, adsDisabledText;
        ImageView moreVert;
        TextView message;

        public BookAdViewHolder(@NonNull View itemView) {
            super(itemView);

            constraintLayout = itemView.findViewById(R.id.constraintLayout);
            title = itemView.findViewById(R.id.title);
            moreVert = itemView.findViewById(R.id.moreVert);
            message = itemView.findViewById(R.id.message);
            // The disabled notice is only ever hidden by this adapter, on binds where ads are
            // enabled.
            adsDisabledText = itemView.findViewById(R.id.adsDisabled);
        }
    }

    /**
     * Both toggle flags start false and stay with the holder across rebinds, so their meaning
     * depends on which views the last taps changed.
     */
    public static class MyBooksHolder extends RecyclerView.ViewHolder {

        ImageView mImageView;
        TextView mTitle;
        Button read, continue_reading;
        LinearLayoutCompat download_bk;
        ImageView bookmarkImg, bookmarkActive;
        CircleImageView author_pic;
        LinearLayoutCompat about_author, share;
        TextView book_count, shareCount, readCount, bookmarkCount, rateCount, aboutAuthorText, summaryText;
        TextView bookmarkTextView, showSummary, showAboutAuthor;
        Button write_review, history;
        boolean expand_about, isExpand_summary;

        public MyBooksHolder(@NonNull View itemView) {
            super(itemView);
            // book information
            mImageView = itemView.findViewById(R.id.imageIv);
            mTitle = itemView.findViewById(R.id.titleTv);

            // book functionalities
            read = itemView.findViewById(R.id.read_engBks);
            continue_reading = itemView.findViewById(R.id.continue_reading_engBks);
            download_bk = itemView.findViewById(R.id.download_engBks);

            //bookmark
            bookmarkImg = itemView.findViewById(R.id.bookmarkIcon);
            // Two bookmark images share one spot: bookmarkImg adds a bookmark and bookmarkActive
            // removes it, and the helpers and removeBookFromOffline switch which one is visible.
            bookmarkActive = itemView.findViewById(R.id.bookmarkfilled);

            // information about the author
            author_pic = itemView.findViewById(R.id.author_picture);
            about_author = itemView.findViewById(R.id.about_author);
            // Hidden and shown by the about_author click listener set in onBindViewHolder.
            aboutAuthorText = itemView.findViewById(R.id.about_author_text);

            // book's summary
            summaryText = itemView.findViewById(R.id.book_summary_text);

            // Statistics on the book
            share = itemView.findViewById(R.id.shareStatsLayout);
            // Its text is the book's position over the list size, colored according to the theme
            // on every bind.
            book_count = itemView.findViewById(R.id.bookCount);
            shareCount = itemView.findViewById(R.id.shareCount);
            readCount = itemView.findViewById(R.id.readCount);
            bookmarkCount = itemView.findViewById(R.id.bookmarkCount);

            // bookmark text view
            bookmarkTextView = itemView.findViewById(R.id.bookmarked_textview);

            // review
            write_review = itemView.findViewById(R.id.write_review);
            // Filled by CountBookRatings on each bind.
            rateCount = itemView.findViewById(R.id.rateCount);

            // reading history
            history = itemView.findViewById(R.id.history_btn);

            // expand/collapse toggles for summary and author info
            showSummary = itemView.findViewById(R.id.show_book_summary);
            // Their start and end drawables are reset on every bind and swapped by the toggle
            // listeners.
            showAboutAuthor = itemView.findViewById(R.id.show_about_author);
        }
    }

    /**
     * The list shrinks and the counter drops only when the PDF exists in the app's external files
     * directory, is deleted, and its database row is removed; a failure at any step leaves the
     * list, views and counter as they were.
     */
    private void removeBookFromOffline(String bookName, int index, View bookmarkActive, View bookmarkImg, View bookmarkTextView) {
        BookmarkListsDB myDb = new BookmarkListsDB(context);

        // check if the book file exists in storage
        File file = new File(context.getExternalFilesDir(null), bookName + ".pdf");
        // The file name is the book name plus .pdf, so a book stored under a different name is not
        // found and nothing happens.
        if (file.exists()) { // means book is found in storage
            if(file.delete()){
                // remove it from the db
                if(myDb.removeBookFromDB(bookName)){
                    // Removing by index shifts all later entries down by one, which changes their
                    // positions and their n/total labels.
                    bookModels.remove(index);
                    // Tells the RecyclerView to animate the removal at this position.
                    notifyItemRemoved(index);
                    // Rebinds from the removed index onward so the shifted cards get fresh labels
                    // and listeners with their new positions; removing index 2 of 5 leaves 4
                    // entries to rebind from index 2.
                    notifyItemRangeChanged(index, bookModels.size());

                    // hide active bookmark icon
                    bookmarkActive.setVisibility(View.GONE);
                    // The views passed in belong to the card that was tapped, so the add-bookmark
                    // state is restored on that card.
                    bookmarkImg.setVisibility(View.VISIBLE); // show bookmark button

                    // set textView back to Bookmark
                    ((TextView)bookmarkTextView).setText(context.getString(R.string.bookmark));

                    // decrement the book's bookmark count in firebase
                    DatabaseReference bookmarkReference = FirebaseDatabase.getInstance().getReference("bookStats/" + GeneralFunctionalClass.purifyTextForRealTimeDB(bookName) + "/bookmarks");
                    // A transaction re-runs doTransaction against the latest server value, so
                    // concurrent changes from other clients are not lost.
                    bookmarkReference.runTransaction(new Transaction.Handler() {
                        @NonNull
                        @Override
                        public Transaction.Result doTransaction(@NonNull MutableData currentData) {
                            // getValue returns null when nothing is stored at the path, and then
                            // no value is set.
                            Integer currentValue = currentData.getValue(Integer.class);

                            if (currentValue != null){
                                // never go below zero
                                if(currentValue == 0){
                                    // A count already at zero stays at zero.
                                    currentData.setValue(0);
                                }else {
                                    // A stored 5 becomes 4.
                                    currentData.setValue(currentValue - 1);
                                }
                            }

                            // Success is returned even when nothing was set.
                            return Transaction.success(currentData);
                        }

                        @Override
                        public void onComplete(@Nullable DatabaseError error, boolean committed, @Nullable DataSnapshot currentData) {
                            // Only errors are logged; a run that finishes without committing is
                            // not reported.
                            if (error != null){
                                Log.e("DatabaseErr", error.getMessage());
                            }
                        }
                    });
                }
            }
        }
        // The database helper is closed on every path that returns normally, whichever of the
        // checks above failed.
        myDb.close();
    }
}
