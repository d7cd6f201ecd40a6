/*
 * Feeds a RecyclerView from a list of AudioBookModel items, choosing for each position between a
 * banner-ad row and an audiobook row by the item's isAd flag. Ad rows build a new adaptive AdView
 * sized from the display metrics, put it into the holder's ConstraintLayout and load a request
 * only while the "disable ads" preference is false. Book rows bind the title, cover, counters and
 * offline state through GeneralFunctionalClass and AudioBookExtensiveClass, and set the queue
 * checkbox from QueuedAudioBooksDB. Their buttons start AudioBookPlayer, queue the book and
 * announce it with a local broadcast, or download and remove an offline copy. Both row kinds read
 * the "night mode" preference on every bind to pick icons and colours.
 */
package com.renralia.hrmwbkslite.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.renralia.hrmwbkslite.Databases.QueuedAudioBooksDB;
import com.renralia.hrmwbkslite.R;
import com.renralia.hrmwbkslite.UtilityClass.AudioBookExtensiveClass;
import com.renralia.hrmwbkslite.UtilityClass.AudioBookPlayer;
import com.renralia.hrmwbkslite.UtilityClass.CheckNetwork;
import com.renralia.hrmwbkslite.UtilityClass.GeneralFunctionalClass;
import com.renralia.hrmwbkslite.UtilityClass.MyGeneralClass;
import com.renralia.hrmwbkslite.interfaces.NetworkAction;
import com.renralia.hrmwbkslite.model.AudioBookModel;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.material.snackbar.Snackbar;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Locale;

/**
 * The list is held by reference, not copied, and getItemCount, getItemViewType and
 * onBindViewHolder all index into it, so any change to it must be followed by a matching notify
 * call to keep the rows in step.
 */
public class AudioBookAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * One instance serves every bind, for review handling, stream tracking and the share, stream
     * and rating counters.
     */
    GeneralFunctionalClass functionalClass = new GeneralFunctionalClass();
    Context context;
    public ArrayList<AudioBookModel> audioBookModels;
    /**
     * When true, book rows hide the play button; the queue checkbox is shown in both modes.
     */
    boolean showQueueCheckboxONLY;
    /**
     * getItemViewType returns these values, and both onCreateViewHolder and onBindViewHolder treat
     * any type other than AD_VIEW_TYPE as a book row.
     */
    private static final int AD_VIEW_TYPE = 0;
    private static final int BOOK_VIEW_TYPE = 1;

    /**
     * showQueueCheckboxONLY must not be null, because the boxed Boolean is unboxed into the
     * primitive field here.
     */
    public AudioBookAdapter(Context context, ArrayList<AudioBookModel> audioBookModels, Boolean showQueueCheckboxONLY){
        this.context = context;
        this.audioBookModels = audioBookModels;
        this.showQueueCheckboxONLY = showQueueCheckboxONLY;
    }

    @Override
    public int getItemViewType(int position) {
        // Ad entries sit in the same list as books, so they take positions and count towards
        // getItemCount.
        if (audioBookModels.get(position).isAd()) {
            return AD_VIEW_TYPE;
        } else {
            return BOOK_VIEW_TYPE;
        }
    }
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if(viewType == AD_VIEW_TYPE){
            // Ad rows inflate banner_ad_view and all other rows inflate audiobookfrontdesign,
            // matching the holder type that onBindViewHolder casts to.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.banner_ad_view, parent, false);
            return new AdViewHolder(view);
        }else{
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.audiobookfrontdesign, parent, false);
            return new AudioBooksHolder(view);

        }

    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Both preferences are read on every bind, so a theme change shows on the next rebind
        // without rebuilding the adapter; an unset key counts as day mode.
        SharedPreferences nightModePref = context.getSharedPreferences("Theme type selected", Context.MODE_PRIVATE);
        boolean nightMODE = nightModePref.getBoolean("night mode", false);

        // A new helper is made for each bind and captured by this row's share, download and remove
        // listeners.
        AudioBookExtensiveClass abec = new AudioBookExtensiveClass(context);


        // The suffixed bookTitle, not the raw model title, is the key passed to the counters, the
        // review and offline helpers, the queue database and the player, so lookups for one book
        // must all use the same suffixed form.
        AudioBookModel audioBookModel = audioBookModels.get(position);
        //creating a variable bookTitle string so we won't need to retype it all over the onBind section
        String bookTitle = audioBookModel.getTitle() + " - Audio book \uD83C\uDFA7";

        // The ad width is given to AdSize in dp and the height in pixels. For example, a width of
        // 1080 px at density 2.75 gives (int) 392.7 = 392 dp, and a height of 2340 px gives 780 px
        // for the layout params. The cast needs context to be an AppCompatActivity, or it throws
        // ClassCastException.
        if (holder.getItemViewType() == AD_VIEW_TYPE) {
            //getting device screen dimensins
            DisplayMetrics displayMetrics = new DisplayMetrics();
            ((AppCompatActivity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            //get device width dimension
            int screenWidth = displayMetrics.widthPixels;
            //get device height dimension and divide by 3
            int deviceMaxHeight = displayMetrics.heightPixels / 3;


            // Step 2 - Use the screen width, converted from pixels to dp, for the ad width.
            AdSize adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, (int) (screenWidth / displayMetrics.density));
            // Step 3 - Create a new ad view.
            AdView adView = new AdView(context);
            // Step 4 - Set the ad view's ad size and ad unit ID.
            adView.setAdSize(adSize);
            // A new AdView is built on every bind and added to the holder's layout; the AdView of
            // an earlier bind is destroyed and removed first.
            adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
            // Step 12 - Create ConstraintLayout.LayoutParams with full width and a third
            // of the screen height.
            ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, deviceMaxHeight);
            //creating margin
            layoutParams.topMargin = 20;
            //align view to bottom
            layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
            //align view to start
            layoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
            //align view to end
            layoutParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;

            // Step 13 - Apply the layout params to the ad view.
            adView.setLayoutParams(layoutParams);

            // The cast holds because this branch runs only for AD_VIEW_TYPE, which
            // onCreateViewHolder always pairs with an AdViewHolder.
            AdViewHolder adViewHolder = (AdViewHolder) holder;
            // This runs before addView, so the helper works on the recycled holder's layout as an
            // earlier bind left it.
            GeneralFunctionalClass.removeOldAdViews(adViewHolder.constraintLayout);
            //adding the adview to our main layout
            adViewHolder.constraintLayout.addView(adView);

            // The key defaults to false, so ads load unless the user has switched them off.
            SharedPreferences sharedPreferences_disableApp = context.getSharedPreferences("ads privacy", Context.MODE_PRIVATE);
            boolean disableQuranAds = sharedPreferences_disableApp.getBoolean("disable ads", false);

            // When ads are disabled, the new AdView is still added to the layout but never gets a
            // request.
            if (!disableQuranAds) {
                //disabled ads switch is off hence nothing rendered
                adViewHolder.adsDisabledText.setVisibility(View.GONE);
                //three dotted menu for ads personalization
                adViewHolder.moreVert.setVisibility(View.VISIBLE);

                // Step 14 - Create and load an ad request.
                AdRequest adRequest = new AdRequest.Builder().build();
                // loadAd works asynchronously, so the row binds and shows before any ad arrives.
                adView.loadAd(adRequest);

            } else {
                //ads_disabled switch is on, no ad is loaded and the menu is hidden
                adViewHolder.moreVert.setVisibility(View.GONE);
            }

            // Ad rows show the raw model title, without the audiobook suffix that book rows use.
            adViewHolder.title.setText(audioBookModel.getTitle());

            // The menu receives the ConstraintLayout that holds the AdView, so it can act on the
            // row's ad.
            adViewHolder.moreVert.setOnClickListener(view -> {
                MyGeneralClass.showAdMenu(context, view, ((AdViewHolder) holder).constraintLayout);
            });

            // The message follows the same flag that decides whether an ad request is made.
            String afterAdsDisabledText;
            if (disableQuranAds){
                afterAdsDisabledText = "Ads disabled by you. To see ads, go to the app privacy settings and uncheck \"Disable Ads\" option";

            } else {
                afterAdsDisabledText = "Don't want to see ads, click on the three-dotted icon for more personalized options";
            }
            adViewHolder.message.setText(afterAdsDisabledText);

            if (nightMODE){
                adViewHolder.moreVert.setImageResource(R.drawable.baseline_more_horiz_24);


            } else {
                adViewHolder.moreVert.setImageResource(R.drawable.baseline_more_horiz_24_black);

            }


        } else {
            // Both branches set the checkbox and play visibility explicitly, because a recycled
            // holder keeps the visibility left by its last bind.
            if(showQueueCheckboxONLY) {
                AudioBooksHolder audioBooksHolder = (AudioBooksHolder) holder;
                //checkbox will display
                audioBooksHolder.queue_checkBox.setVisibility(View.VISIBLE);
                //play button will be hidden
                audioBooksHolder.play.setVisibility(View.GONE);
            } else {
                AudioBooksHolder audioBooksHolder = (AudioBooksHolder) holder;
                //checkbox must still display
                audioBooksHolder.queue_checkBox.setVisibility(View.VISIBLE);
                //play button must  not be hidden
                audioBooksHolder.play.setVisibility(View.VISIBLE);
            }

            ((AudioBooksHolder) holder).bookTitle.setText(bookTitle);
            // Glide is tied to the application context, so the cover load follows the application
            // lifecycle rather than an activity's.
            Glide.with(((AudioBooksHolder) holder).bookCover.getContext().getApplicationContext()).load(audioBookModel.getCover()).into(((AudioBooksHolder) holder).bookCover);

            //WRITE REVIEW
            ((AudioBooksHolder) holder).writeReview.setOnClickListener(view -> {
                functionalClass.handleReviewAction(context, view, bookTitle);
            });

            ((AudioBooksHolder) holder).share.setOnClickListener(view -> {
                // Sharing uses the raw title together with the web id and cover URL, not the
                // suffixed bookTitle.
                abec.shareAudioBook(context, view, audioBookModel.getTitle(), audioBookModel.getWeb_audioBook_id(), audioBookModel.getCover());

            });


            //DOWNLOAD BOOK FOR OFFLINE READING
            ((AudioBooksHolder) holder).download.setOnClickListener(view -> {
                // The download and offline icons and the status text are passed in so the helper
                // can switch them for this row.
                abec.DownloadAudioBook(view, audioBookModel.getUrl(), bookTitle, audioBookModel.getCover(), audioBookModel.getWeb_audioBook_id(), ((AudioBooksHolder) holder).download, ((AudioBooksHolder) holder).offlineImgView, ((AudioBooksHolder) holder).bookConnectionStatus);
            });

            //REMOVE BOOK FROM OFFLINE
            ((AudioBooksHolder) holder).offlineImgView.setOnClickListener(view -> {
                // This passes the list, this adapter and the position captured at bind time, so
                // the helper can change the list and notify the adapter.
                abec.RemoveAudioFromOffline(bookTitle, audioBookModel.getUrl(), audioBookModels, AudioBookAdapter.this, position, ((AudioBooksHolder) holder).download, ((AudioBooksHolder) holder).offlineImgView, ((AudioBooksHolder) holder).bookConnectionStatus);
            });


            // These calls fill the counter views and the download/offline icons from data looked
            // up by the suffixed bookTitle.
            functionalClass.countAudioBookShares(((AudioBooksHolder) holder).shareCount, bookTitle);
            functionalClass.countAudioBookStream(((AudioBooksHolder) holder).streamCount, bookTitle);
            functionalClass.CountAudioBookRatings(((AudioBooksHolder) holder).rateCount, bookTitle);
            abec.CountAudioBookDownloads(((AudioBooksHolder) holder).downloadCount, bookTitle);
            abec.MySavedAudioBooks(bookTitle, ((AudioBooksHolder) holder).download, ((AudioBooksHolder) holder).offlineImgView, ((AudioBooksHolder) holder).bookConnectionStatus);


            // This resets the checkbox from the database on every bind, since a recycled holder
            // would otherwise keep another book's checked, disabled "Queued" state.
            queuedAudioBook(bookTitle, ((AudioBooksHolder) holder).queue_checkBox);

            // Positions are zero-based and the total includes ad entries, so position 0 in a list
            // of six entries (five books and one ad) shows "1/6".
            String countText = String.format(Locale.getDefault(), "%d/%d", position + 1, getItemCount());
            ((AudioBooksHolder) holder).countAudioBookNumber.setText(countText);


            ((AudioBooksHolder) holder).play.setOnClickListener(view -> {
                // An exception is only printed, so a failed start gives the user no message.
                try {
                    // The stream is tracked before the player starts, so a click is counted even
                    // if the start then fails.
                    functionalClass.trackAudioBookStream(bookTitle);

                    //getting the cover bitmap from the image view; a cover that is not a bitmap yet
                    //is left out, and the player loads it from its url
                    Drawable cover = ((AudioBooksHolder) holder).bookCover.getDrawable();
                    byte[] IMG = null;
                    // Quality 100 keeps the most detail, so the array grows with the cover's pixel
                    // size, and it travels inside the Intent extras.
                    if (cover instanceof BitmapDrawable) {
                        Bitmap bitmap = ((BitmapDrawable) cover).getBitmap();
                        //creating a variable L=for holding image bytes
                        ByteArrayOutputStream L = new ByteArrayOutputStream();
                        //compressing the drawable(image) into bytes
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, L);
                        //converting the image bytes inside L variable IMG variable
                        IMG = L.toByteArray();
                    }


                    // The player is started with these five extra keys, so renaming any key here
                    // needs the same change where the extras are read.
                    Intent intent = new Intent(context, AudioBookPlayer.class);
                    intent.putExtra("title", bookTitle);
                    intent.putExtra("url", audioBookModel.getUrl()); // Using the URL of the audiobook
                    intent.putExtra("book cover url", audioBookModel.getCover());  // Using the cover URL of the audiobook
                    intent.putExtra("web_audioBook_id", audioBookModel.getWeb_audioBook_id());
                    intent.putExtra("cover", IMG);
                    context.startActivity(intent);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            });

            ((AudioBooksHolder) holder).queue_checkBox.setOnClickListener(view -> {
                // The database is opened for each click and closed by try-with-resources; only a
                // checked box does any work, because once a book is queued its box is disabled.
                try (QueuedAudioBooksDB queuedAudioBooksDB = new QueuedAudioBooksDB(context)) {
                    if (((AudioBooksHolder) holder).queue_checkBox.isChecked()) {
                        boolean audioQueued = queuedAudioBooksDB.addToQueue(bookTitle, audioBookModel.getUrl(), audioBookModel.getCover(), audioBookModel.getWeb_audioBook_id());

                        // The UI changes and the broadcast happen only when addToQueue returns
                        // true.
                        if (audioQueued) {
                            //broadcast so listeners can update their queue list when a new audiobook is queued
                            Intent intent = new Intent("com.renralia.hrmwbkslite.UPDATE_QUEUE_LIST");
                            // Pass audiobook modal data
                            intent.putExtra("title", bookTitle);
                            intent.putExtra("url", audioBookModel.getUrl());
                            intent.putExtra("cover", audioBookModel.getCover() );
                            intent.putExtra("web_audioBook_id", audioBookModel.getWeb_audioBook_id() );
                            // LocalBroadcastManager delivers only within this process, to
                            // receivers registered for this action string.
                            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);


                            //notify user of audibooked added to queue by snackbar.
                            Snackbar snackbar = Snackbar.make(view, "Added to queue", Snackbar.LENGTH_SHORT);
                            // Disabling the box matches queuedAudioBook, which also disables it on
                            // later binds once the database has a row for this title.
                            snackbar.show();
                            ((AudioBooksHolder) holder).queue_checkBox.setText(context.getString(R.string.queued));
                            //don't let user deselect item once queued.
                            ((AudioBooksHolder) holder).queue_checkBox.setEnabled(false);
                        }
                    }
                } catch (Exception e) {
                    Log.e("TAG", e.getMessage());
                }

            });


            // Offline, the counters and the share button are hidden; whenOnline shows them again.
            CheckNetwork checkNetwork = new CheckNetwork(this.context, new NetworkAction() {
                // This shows the same five views that whenOffline hides, so the two callbacks
                // always leave them in a matching state.
                @Override
                public void whenOnline() {
                    ((AudioBooksHolder) holder).streamCount.setVisibility(View.VISIBLE);
                    ((AudioBooksHolder) holder).shareCount.setVisibility(View.VISIBLE);
                    ((AudioBooksHolder) holder).rateCount.setVisibility(View.VISIBLE);
                    ((AudioBooksHolder) holder).downloadCount.setVisibility(View.VISIBLE);
                    ((AudioBooksHolder) holder).share.setVisibility(View.VISIBLE);
                }

                @Override
                public void whenOffline() {
                    ((AudioBooksHolder) holder).streamCount.setVisibility(View.GONE);
                    ((AudioBooksHolder) holder).shareCount.setVisibility(View.GONE);
                    ((AudioBooksHolder) holder).rateCount.setVisibility(View.GONE);
                    ((AudioBooksHolder) holder).downloadCount.setVisibility(View.GONE);
                    ((AudioBooksHolder) holder).share.setVisibility(View.GONE);

                }
            });

            // The check is made after the callbacks exist, so the counter and share visibility is
            // settled within this bind.
            checkNetwork.callNetworkAction();

            // The title colour, count colour and both offline icons are set in both branches, so a
            // recycled holder never keeps the other theme's look.
            if (nightMODE) {
                ((AudioBooksHolder) holder).bookTitle.setTextColor(context.getResources().getColor(R.color.white));

                ((AudioBooksHolder) holder).countAudioBookNumber.setTextColor(context.getResources().getColor(R.color.white));

                ((AudioBooksHolder) holder).download.setImageResource(R.drawable.baseline_download_for_offline_24_white);
                ((AudioBooksHolder) holder).offlineImgView.setImageResource(R.drawable.baseline_offline_pin_24_white);


            } else {
                ((AudioBooksHolder) holder).bookTitle.setTextColor(context.getResources().getColor(R.color.hbrLogoPink));
                ((AudioBooksHolder) holder).countAudioBookNumber.setTextColor(context.getResources().getColor(R.color.red));

                ((AudioBooksHolder) holder).download.setImageResource(R.drawable.baseline_download_for_offline_24);
                ((AudioBooksHolder) holder).offlineImgView.setImageResource(R.drawable.baseline_offline_pin_24);

            }

        }


    }

    @Override
    public int getItemCount() {
        // The count includes ad entries, which is the total shown in each book row's count text.
        return audioBookModels.size();
    }

    /**
     * The static holder looks up the views of audiobookfrontdesign once per inflation, and later
     * binds reuse them.
     */
    public static class AudioBooksHolder extends RecyclerView.ViewHolder {

        ImageView bookCover;
        TextView bookTitle;
        Button play, writeReview;
        TextView countAudioBookNumber;
        TextView shareCount;
        TextView streamCount, share, rateCount;
        ImageView download;
        ImageView offlineImgView;
        TextView bookConnectionStatus, downloadCount;

        CheckBox queue_checkBox;


        //our constructor
        public AudioBooksHolder(@NonNull View itemView) {
            super(itemView);

            bookCover = (ImageView) itemView.findViewById(R.id.bookIV);
            bookTitle = (TextView) itemView.findViewById(R.id.bookTitle);
            play = (Button) itemView.findViewById(R.id.play_audio_book);
            writeReview = itemView.findViewById(R.id.write_review);
            countAudioBookNumber = itemView.findViewById(R.id.bookCount);
            shareCount = itemView.findViewById(R.id.shareCount);
            streamCount = itemView.findViewById(R.id.streamCount);
            share = itemView.findViewById(R.id.share);
            rateCount = itemView.findViewById(R.id.rateCount);
            download = itemView.findViewById(R.id.download);
            offlineImgView = itemView.findViewById(R.id.offline);
            bookConnectionStatus = itemView.findViewById(R.id.textview);
            downloadCount = itemView.findViewById(R.id.download_count);
            queue_checkBox = itemView.findViewById(R.id.checkbox);
            // The tag saves the layout's original checkbox text, so queuedAudioBook can restore it
            // after a recycled holder showed "Queued".
            queue_checkBox.setTag(queue_checkBox.getText());


        }
    }

    /**
     * A cursor with one or more rows means the title is already queued: the box is checked,
     * labelled "Queued" and disabled. Try-with-resources closes the cursor before the database, in
     * the reverse order of opening.
     */
    private void queuedAudioBook(String getAudioBookTitle, CheckBox queue_checkBox) {
        try (QueuedAudioBooksDB queuedAudioBooksDB = new QueuedAudioBooksDB(context);
             Cursor cursor = queuedAudioBooksDB.getQueuedAudioBook(getAudioBookTitle)) {
            if (cursor.getCount() > 0) {
                queue_checkBox.setChecked(true);
                queue_checkBox.setText("Queued");
                queue_checkBox.setEnabled(false);
            } else {
                // The checked state, the layout's text and the enabled state are reset.
                queue_checkBox.setChecked(false);
                queue_checkBox.setText((CharSequence) queue_checkBox.getTag());
                queue_checkBox.setEnabled(true);
            }
        } catch (Exception e) {
            Log.e("TAG", e.getMessage());
        }
    }

    /**
     * The inner, non-static holder keeps a reference to the adapter and holds the views of
     * banner_ad_view that the ad branch of onBindViewHolder fills.
     */
    public class AdViewHolder extends RecyclerView.ViewHolder {
        ConstraintLayout constraintLayout;
        TextView title;

        ImageView moreVert;
        TextView message;
        TextView adsDisabledText;

        public AdViewHolder(@NonNull View itemView) {
            super(itemView);
            constraintLayout = itemView.findViewById(R.id.constraintLayout);
            title = itemView.findViewById(R.id.title);
            moreVert = itemView.findViewById(R.id.moreVert);
            message = itemView.findViewById(R.id.message);
            adsDisabledText = itemView.findViewById(R.id.adsDisabled);

        }
    }

}
