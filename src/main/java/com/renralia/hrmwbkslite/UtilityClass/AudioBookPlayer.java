/*
 * Plays one audio book by sending intents to AudioPlaybackService and shows the service's state as
 * it comes back in local broadcasts. The book comes either from a shared VIEW link, which is
 * resolved by a one-time realtime database lookup on its id, or from extras passed by the caller.
 * Both paths then load the saved resume time, pick a local file or the remote url, and send a
 * START intent that carries the queue. Play, pause, seek and stop each go to the service as their
 * own intent action, while receivers update the buttons, seek bar, time labels, book details and
 * queue. When the network is reported online, the screen also lists up to 70 other books with
 * their stats, sorted by streams, with ad rows mixed in. On destroy it stops the service if it was
 * started, saves the position and unregisters its receivers.
 */
package com.renralia.hrmwbkslite.UtilityClass;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.renralia.hrmwbkslite.Databases.QueuedAudioBooksDB;
import com.renralia.hrmwbkslite.Databases.SavedAudioBookTimeDB;
import com.renralia.hrmwbkslite.R;
import com.renralia.hrmwbkslite.adapter.AudioBookAdapter;
import com.renralia.hrmwbkslite.adapter.QueuedAudioBookAdapter;
import com.renralia.hrmwbkslite.interfaces.NetworkAction;
import com.renralia.hrmwbkslite.model.AudioBookModel;
import com.renralia.hrmwbkslite.model.AudioBookStatsModel;
import com.renralia.hrmwbkslite.model.QueuedAudioBooksModel;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@SuppressWarnings({"FieldCanBeLocal", "unchecked", "CallToPrintStackTrace"})
public class AudioBookPlayer extends AppCompatActivity {
    RecyclerView recyclerView, queuedListView;
    ImageView bookCover;

    public TextView audiobookTitle, startTime, endTime, more_audio_books_textview, streamCount, shareCount, rateCount, downloadCount, share;
    // Set to true only after startForegroundService returns without an exception. onDestroy sends
    // STOP only when this is true.
    private boolean isForegroundServiceSTarted = false;
    boolean isNightModeChecked;
    ArrayList<AudioBookModel> audioCollection;

    CoordinatorLayout coordinatorLayout;
    Button saveAudioTime, writeReview;
    public SeekBar seekBar;

    // audioBookReceivedTitle carries the " - Audio book" suffix and keys the saved-time table, the
    // counters and the reviews. The share button strips the suffix back off.
    String audioBookReceivedTitle, bookCoverUrl, web_audioBook_id, audioUrl, audiobookReceivedUrl, localAudioFileName;
    // savedAudioTime is read once from the database and handed to the service. playbackPosition
    // holds the latest position in milliseconds, as broadcast by the service, and is the value
    // that gets saved. nextAudioBookIndex is only forwarded in the START intent.
    private int savedAudioTime, nextAudioBookIndex, playbackPosition;
    byte[] cover;
    Bitmap bitmap;
    File localFile;

    SavedAudioBookTimeDB savedAudioBookTimeDB;
    GeneralFunctionalClass functionalClass;
    AudioBookAdapter audioBookAdapter;
    LocalBroadcastManager localBroadcastManager;
    CircleImageView play,pause;
    // Only this handler's pending callbacks are cleared in onDestroy. timerInMilliseconds posts
    // through a handler of its own.
    Handler handler = new Handler();
    // The single-thread executor runs the shared-link lookup, and the pool runs getMoreAudioBooks.
    // Both are shut down in onDestroy.
    ExecutorService executorService = Executors.newSingleThreadExecutor(), executors = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
    private BroadcastReceiver uiUpdateReceiver, updateSeekBarReceiver, mediaDurationReceiver,nextAudioBookPlayingReceiver,updateQueueListReceiver;
    private NetworkChangeReceiver networkChangeReceiver;
    // Indexes in audioCollection where ad rows go. generateAdPosition fills the set, and each
    // index is removed once its ad is inserted.
    Set<Integer> adPositions = new HashSet<>();

    QueuedAudioBooksDB queuedAudioBooksDB;
    Button queuedList_button; //display queued list
    // The in-memory queue, filled from the intent, the queue table or UPDATE_QUEUE_LIST
    // broadcasts. The popup shows it and the START intent carries it to the service.
    ArrayList<QueuedAudioBooksModel> queuedAudioBooks;
    QueuedAudioBookAdapter queuedAudioBooksAdapter;
    AudioBookExtensiveClass audioBookExtensiveClass;
    private BroadcastReceiver connectionStatusReceiver;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, or the framework
        // throws.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        supportRequestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        setContentView(R.layout.activity_audio_book_player);

        play = findViewById(R.id.bt_play);
        pause = findViewById(R.id.bt_pause);
        seekBar = findViewById(R.id.seek_bar);
        startTime = findViewById(R.id.startAudioTime);
        endTime = findViewById(R.id.endAUDIOTime);
        audiobookTitle = findViewById(R.id.audioBookTitle);
        more_audio_books_textview = findViewById(R.id.moreAudioBooks);
        share = findViewById(R.id.share);
        streamCount = findViewById(R.id.streamCount);
        shareCount = findViewById(R.id.shareCount);
        rateCount = findViewById(R.id.rateCount);
        downloadCount = findViewById(R.id.downloadCount);
        writeReview = findViewById(R.id.write_review);
        saveAudioTime = findViewById(R.id.saveAudioTime);
        recyclerView = findViewById(R.id.recyclerview);
        bookCover = findViewById(R.id.setBookImage);
        coordinatorLayout = findViewById(R.id.AudioContainer);
        queuedList_button = findViewById(R.id.queuedList_button);

        // The helpers and the empty queue are created before handleIntents, because both entry
        // paths use them right away.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        functionalClass = new GeneralFunctionalClass();
        savedAudioBookTimeDB = new SavedAudioBookTimeDB(this);
        audioBookExtensiveClass = new AudioBookExtensiveClass(this);
        queuedAudioBooksDB = new QueuedAudioBooksDB(this);
        queuedAudioBooks = new ArrayList<>();

        // Runs after the views are bound, since it sets the cover and the title and may start
        // playback.
        handleIntents();

        // Starts empty and is replaced as a whole once getMoreAudioBooks finishes loading.
        audioCollection = new ArrayList<>();
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        handleEventListeners();
        handleSeekbarChange();
        MyGeneralClass.CallOnBackPressed(this, null, true);
        handleBroadcastReceivers();
        AppThemePreference();
    }

    // Reads the boolean "night mode" from the "Theme type selected" preferences, defaulting to
    // false, and picks one of two icon sets. Each icon is placed in the right-hand slot of its
    // button.
    private void AppThemePreference() {
        SharedPreferences sharedPreferences = getSharedPreferences("Theme type selected", Context.MODE_PRIVATE);
        isNightModeChecked = sharedPreferences.getBoolean("night mode", false);

        Drawable arrowDropDown;
        if (isNightModeChecked) {
            arrowDropDown = ContextCompat.getDrawable(this, R.drawable.baseline_arrow_drop_down_white);
            queuedList_button.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDropDown, null);

            Drawable history = ContextCompat.getDrawable(this, R.drawable.outline_history_24);
            saveAudioTime.setCompoundDrawablesWithIntrinsicBounds(null, null, history, null);
        } else {
            arrowDropDown = ContextCompat.getDrawable(this, R.drawable.outline_arrow_drop_down_24);
            queuedList_button.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDropDown, null);

            Drawable history = ContextCompat.getDrawable(this, R.drawable.baseline_history_24);
            saveAudioTime.setCompoundDrawablesWithIntrinsicBounds(null, null, history, null);
        }
    }

    // Two ways in. A VIEW intent with a data uri is a shared link and is resolved asynchronously.
    // Any other intent carries the book in its extras and is set up at once.
    private void handleIntents() {
        Intent intent = getIntent();
        String action = intent.getAction();
        Uri data = intent.getData();
        if (Intent.ACTION_VIEW.equals(action) && data != null) {
            // The last path segment of a shared link is the audio book id
            String uriEncoded = data.getLastPathSegment();

            // Look up the shared audio book by its id
            fetchAudioBookFromSharedLink(uriEncoded);

        } else {
            // The local copy is looked for in the app's external files directory, under the name
            // MyGeneralClass derives from the url.
            bookCoverUrl = getIntent().getStringExtra("book cover url");
            nextAudioBookIndex = getIntent().getIntExtra("nextIndex", 0);
            audioBookReceivedTitle = getIntent().getStringExtra("title");
            audiobookReceivedUrl = getIntent().getStringExtra("url");
            localAudioFileName = MyGeneralClass.getNameFromStorageUrl(audiobookReceivedUrl);
            localFile = new File(getExternalFilesDir(null), localAudioFileName);
            web_audioBook_id = getIntent().getStringExtra("web_audioBook_id");
            // A cover passed as bytes takes precedence and is decoded directly. Otherwise Glide
            // loads the cover url.
            if (getIntent().getByteArrayExtra("cover") != null) {
                cover = getIntent().getByteArrayExtra("cover");
                bitmap = BitmapFactory.decodeByteArray(cover, 0, cover.length);
                bookCover.setImageBitmap(bitmap);
            } else {
                Glide.with(bookCover.getContext().getApplicationContext())
                        .load(bookCoverUrl)
                        .into(bookCover);
            }

            // The queue from the intent is used only when it is present and non-empty. Otherwise
            // it is read from the queue table.
            ArrayList<QueuedAudioBooksModel> queued = getIntent().getParcelableArrayListExtra("queuedAudioBooks");
            if (queued != null && !queued.isEmpty())
                queuedAudioBooks = getIntent().getParcelableArrayListExtra("queuedAudioBooks");
            else
                fetchQueuedAudioBooks();
            // The title and localFile must already be set here, because initializeAudioPlayer
            // looks up the saved time by title and processAudioUrl checks whether the file exists.
            initializeAudioPlayer();
            LoadOnlineContents();
            audiobookTitle.setText(audioBookReceivedTitle);
            audiobookTitle.setSelected(true);
        }
    }

    // Queries "Audio Books" for children whose web_audioBook_id equals the last path segment. The
    // query runs once as a single-value read, and its results are applied on the main thread.
    private void fetchAudioBookFromSharedLink(String pathSegment) {
        //get audio book details from pathSegment and set the data and play the book
        executorService.execute(() -> {
            FirebaseDatabase.getInstance().getReference("Audio Books")
                    .orderByChild("web_audioBook_id")
                    .equalTo(pathSegment)
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                            if (snapshot.exists()) {
                                // If several children match, each overwrites the fields in turn,
                                // so the last match is the one played.
                                for (DataSnapshot dataSnapshot : snapshot.getChildren()) {
                                    // The same suffixed title the list rows pass, which keys the counters and saved time.
                                    audioBookReceivedTitle = dataSnapshot.child("title").getValue(String.class) + " - Audio book \uD83C\uDFA7";
                                    audiobookReceivedUrl = dataSnapshot.child("url").getValue(String.class);
                                    web_audioBook_id = dataSnapshot.child("web_audioBook_id").getValue(String.class);
                                    bookCoverUrl = dataSnapshot.child("cover").getValue(String.class);
                                }
                                // Posted to the main looper because the steps below touch views.
                                // They repeat the extras path, except that the queue always comes
                                // from the table and the next index is reset to 0.
                                new Handler(Looper.getMainLooper()).post(() -> {
                                    nextAudioBookIndex = 0;
                                    localAudioFileName = MyGeneralClass.getNameFromStorageUrl(audiobookReceivedUrl);
                                    localFile = new File(getExternalFilesDir(null), localAudioFileName);
                                    Glide.with(bookCover.getContext().getApplicationContext())
                                            .load(bookCoverUrl)
                                            .into(bookCover);
                                    fetchQueuedAudioBooks();
                                    initializeAudioPlayer();
                                    LoadOnlineContents();
                                    audiobookTitle.setText(audioBookReceivedTitle);
                                    audiobookTitle.setSelected(true);
                                });
                            } else {
                                // With no match, nothing is played. The dialog's button opens the
                                // AudioBooks screen and closes this one.
                                new Handler(Looper.getMainLooper()).post(() -> new MaterialAlertDialogBuilder(AudioBookPlayer.this)
                                        .setTitle("Audio Book not found")
                                        .setMessage("Audio book request failed. Please try again later or send feedback")
                                        .setPositiveButton("ok", (dialog, i) -> {
                                            startActivity(new Intent(AudioBookPlayer.this, AudioBooks.class));
                                            finish();
                                        }).show());
                            }

                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {

                        }
                    });
        });
    }

    // Every receiver is registered with the local broadcast manager by a fixed action string, and
    // each is unregistered in onDestroy.
    private void handleBroadcastReceivers() {
        connectionStatusReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String status = intent.getStringExtra("status");
                String title = intent.getStringExtra("title");
                // Only the "offline" status shows the dialog, and dismissing it finishes the
                // activity. Any other status is ignored.
                if (status.equals("offline")) {
                    new MaterialAlertDialogBuilder(AudioBookPlayer.this)
                            .setTitle("No internet connection")
                            .setMessage("You're trying to stream " + title + " online while your internet connection is off.\n Download the book for offline streaming.").setPositiveButton("ok", (dialog, i) -> {
                                finish();
                            }).show();
                }
            }
        };
        localBroadcastManager.registerReceiver(connectionStatusReceiver, new IntentFilter("com.renralia.hrmwbkslite.CONNECTION_STATUS"));
        uiUpdateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String status = intent.getStringExtra("status");
                // The status string is passed to updateUI, which switches the play and pause
                // buttons.
                updateUI(status);
            }
        };
        localBroadcastManager.registerReceiver(uiUpdateReceiver, new IntentFilter("com.renralia.hrmwbkslite.UPDATE_AUDIO_PLAYER_UI"));

        updateSeekBarReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Kept in the field so that the save button and onDestroy store the most recent
                // position.
                playbackPosition = intent.getIntExtra("currentPosition", 0);
                seekBar.setProgress(playbackPosition);
                timerInMilliseconds(playbackPosition, startTime);
            }
        };
        localBroadcastManager.registerReceiver(updateSeekBarReceiver, new IntentFilter("com.renralia.hrmwbkslite.UPDATE_SEEKBAR"));

        mediaDurationReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int total = intent.getIntExtra("duration", 0);
                // The seek bar's max is set to the duration, so its progress uses the same
                // milliseconds as the position broadcasts and the SEEK extra.
                seekBar.setMax(total);
                timerInMilliseconds(total, endTime);
            }
        };
        localBroadcastManager.registerReceiver(mediaDurationReceiver, new IntentFilter("com.renralia.hrmwbkslite.AUDIO_DURATION"));

        nextAudioBookPlayingReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The service reports that a different book is now playing. The title, cover and
                // id are replaced so that share, save and review act on that book, and its
                // counters are fetched again.
                bookCoverUrl = intent.getStringExtra("bookCover");
                audioBookReceivedTitle = intent.getStringExtra("audioBookTitle");
                web_audioBook_id = intent.getStringExtra("web_audioBook_id");
                audiobookTitle.setText(audioBookReceivedTitle);
                Glide.with(bookCover.getContext().getApplicationContext())
                        .load(bookCoverUrl)
                        .into(bookCover);
                functionalClass.countAudioBookStream(streamCount, audioBookReceivedTitle);
                functionalClass.countAudioBookShares(shareCount, audioBookReceivedTitle);
                functionalClass.CountAudioBookRatings(rateCount, audioBookReceivedTitle);
                audioBookExtensiveClass.CountAudioBookDownloads(downloadCount, audioBookReceivedTitle);

            }
        };
        localBroadcastManager.registerReceiver(nextAudioBookPlayingReceiver, new IntentFilter("com.renralia.hrmwbkslite.UPDATE_BOOK_DATA_UI"));

        updateQueueListReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Each broadcast appends one entry built from its extras. Duplicates are not
                // checked for.
                QueuedAudioBooksModel queuedAudioBooksModel = new QueuedAudioBooksModel();
                queuedAudioBooksModel.setTitle(intent.getStringExtra("title"));
                queuedAudioBooksModel.setUrl(intent.getStringExtra("url"));
                queuedAudioBooksModel.setBookCover(intent.getStringExtra("cover"));
                queuedAudioBooksModel.setWeb_audioBook_id(intent.getStringExtra("web_audioBook_id"));
                queuedAudioBooks.add(queuedAudioBooksModel);
            }
        };
        localBroadcastManager.registerReceiver(updateQueueListReceiver, new IntentFilter("com.renralia.hrmwbkslite.UPDATE_QUEUE_LIST"));

    }

    private void handleEventListeners() {
        play.setOnClickListener(view -> {
            sendCommandToService("PLAY");
        });

        pause.setOnClickListener(view -> {
            sendCommandToService("PAUSE");
        });

        saveAudioTime.setOnClickListener(view -> {
            // The snackbar appears only when the save call returns true.
            boolean inserted = savedAudioBookTimeDB.saveAudioTime(audioBookReceivedTitle, playbackPosition);
            if (inserted) {
                Snackbar.make(coordinatorLayout, "Audio Time Saved", Snackbar.LENGTH_LONG).show();
            }
        });

        writeReview.setOnClickListener(view -> functionalClass.handleReviewAction(this, view, audioBookReceivedTitle));

        // The suffix is removed so that the share helper gets the bare title.
        share.setOnClickListener(view -> audioBookExtensiveClass.shareAudioBook(this, view, audioBookReceivedTitle.replace(" - Audio book \uD83C\uDFA7", ""), web_audioBook_id, bookCoverUrl));

        queuedList_button.setOnClickListener(this::inflateQueuedAudioBooksView);
    }

    // A new popup is built on every tap. The clear and play-all buttons are hidden here, and the
    // header text changes when the queue is empty.
    private void inflateQueuedAudioBooksView(View view) {
        View viewPopUpWindow = getLayoutInflater().inflate(R.layout.queued_list_view, null);
        queuedListView = viewPopUpWindow.findViewById(R.id.recyclerview);

        Button clear_queue;
        clear_queue = viewPopUpWindow.findViewById(R.id.clear_queue);
        Button play_all;
        play_all = viewPopUpWindow.findViewById(R.id.play_all);
        TextView text;
        text = viewPopUpWindow.findViewById(R.id.textview);

        clear_queue.setVisibility(View.GONE);
        play_all.setVisibility(View.GONE);

        text.setText(queuedAudioBooks.isEmpty() ? "Your queued list or playlist is empty, check the queue box beside any book to add them to the list." : getString(R.string.queued_list_info));
        queuedListView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        queuedListView.setItemAnimator(new DefaultItemAnimator());
        queuedListView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        // The adapter is given the same queuedAudioBooks list that START sends to the service.
        queuedAudioBooksAdapter = new QueuedAudioBookAdapter(this, queuedAudioBooks);
        queuedListView.setAdapter(queuedAudioBooksAdapter);

        moveToChangeItemQueuePosition();

        // The last argument makes the popup focusable, and it is anchored below the tapped button.
        PopupWindow popupWindow = new PopupWindow(viewPopUpWindow, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        popupWindow.showAsDropDown(view);
    }

    // Read before initializeAudioPlayer hands the queue to the service in the START intent.
    private void fetchQueuedAudioBooks() {
        // The columns are read as 0 id, 1 url, 2 title, 3 cover. Note that the model constructor
        // takes id, title, url, cover, in a different order.
        Cursor queuedList = queuedAudioBooksDB.getQueuedAudioBooks();
        if (queuedList.getCount() > 0) {
            List<QueuedAudioBooksModel> list = new ArrayList<>();
            if (queuedList.getCount() > 0) {
                while (queuedList.moveToNext()) {
                    String web_audioBook_id, title, url, bookCover;
                    web_audioBook_id = queuedList.getString(0);
                    url = queuedList.getString(1);
                    title = queuedList.getString(2);
                    bookCover = queuedList.getString(3);

                    list.add(new QueuedAudioBooksModel(web_audioBook_id, title, url, bookCover));
                }

                //add queued audio books in queuedAudioBooks
                queuedAudioBooks.clear();
                // The list is cleared first, so reading the table again does not duplicate
                // entries.
                queuedAudioBooks.addAll(list);
                queuedList.close();
            }
        }
    }

    // Allows dragging rows up or down only. The swipe flags are 0, so onSwiped is never triggered.
    private void moveToChangeItemQueuePosition() {
        ItemTouchHelper.Callback callback = new ItemTouchHelper.Callback() {
            @Override
            public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
                return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
            }

            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder source, @NonNull RecyclerView.ViewHolder target) {
                // Absolute adapter positions are passed to the adapter's own move logic. Returning
                // true lets ItemTouchHelper animate the move.
                int fromPosition = source.getAbsoluteAdapterPosition();
                int toPosition = target.getAbsoluteAdapterPosition();

                queuedAudioBooksAdapter.onItemMove(fromPosition, toPosition);
                return true;
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {

            }
        };

        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(queuedListView);
    }

    private void updateUI(String status) {
        // COMPLETED shows the same buttons as PAUSED, so the user can play again. Any other status
        // leaves the buttons unchanged.
        switch (status) {
            case "PLAYING":
                play.setVisibility(View.GONE);
                pause.setVisibility(View.VISIBLE);
                break;
            case "PAUSED":
                play.setVisibility(View.VISIBLE);
                pause.setVisibility(View.GONE);
                break;
            case "COMPLETED":
                play.setVisibility(View.VISIBLE);
                pause.setVisibility(View.GONE);
                break;
        }
    }

    private void initializeAudioPlayer() {
        // Try-with-resources closes the cursor. Column 1 holds the saved time, and if several rows
        // exist the last one wins. An exception skips processAudioUrl, so nothing is sent to the
        // service.
        try (Cursor audioTime = savedAudioBookTimeDB.getAudioTime(this.audioBookReceivedTitle)) {
            if (audioTime.getCount() > 0) {
                while (audioTime.moveToNext()) {
                    savedAudioTime = audioTime.getInt(1);
                }
            } else {
                savedAudioTime = 0;
            }
            // The position starts at the saved time, so saving before the first seek broadcast
            // keeps the resume point instead of writing 0.
            playbackPosition = savedAudioTime;

            processAudioUrl();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void processAudioUrl() {
        // A downloaded copy always beats streaming. For example, if the named file exists in
        // external files, its absolute path is played instead of the remote url.
        if (localFile.exists()) {
            audioUrl = localFile.getAbsolutePath();
        } else {
            audioUrl = audiobookReceivedUrl;
        }
        passDataToAudioService(audioUrl);
    }

    private void passDataToAudioService(@NonNull String audioUrl) {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isOnline = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
        // Offline playback is allowed only when the url has no "https" in it. A local path such as
        // one under external files passes, while a remote https url needs a connected or
        // connecting network.
        if (isOnline || !audioUrl.contains("https")) {

            Intent audioIntent = new Intent(this, AudioPlaybackService.class);
            audioIntent.setAction("START");
            audioIntent.putExtra("audiobookUrl", audioUrl);
            audioIntent.putExtra("audiobookTitle", audioBookReceivedTitle);
            audioIntent.putExtra("savedAudioTime", savedAudioTime);
            audioIntent.putExtra("bookCover", bookCoverUrl);
            audioIntent.putExtra("nextAudioBookIndex", nextAudioBookIndex);
            // The queue is sent as a parcelable ArrayList, so the service gets it together with
            // the START action.
            audioIntent.putParcelableArrayListExtra("queuedAudioBooks", queuedAudioBooks);
            try {
                // If starting the service throws, the error is only logged and the flag stays
                // false, so onDestroy will not send STOP.
                ContextCompat.startForegroundService(this, audioIntent);
                isForegroundServiceSTarted = true;
            } catch (Exception e) {
                Log.e("TAG", e.getMessage());
            }
        } else {
            // A remote url with no network shows this dialog instead, and dismissing it closes the
            // player.
            new MaterialAlertDialogBuilder(this)
                    .setTitle("Audio stream Error")
                    .setMessage("You're trying to stream " + audioBookReceivedTitle + " online while your internet connection is off.\n Download the book for offline streaming.")
                    .setPositiveButton("ok", (dialog, i) -> {
                        finish();
                    })
                    .show();
            isForegroundServiceSTarted = false;
        }
    }

    // Picks random distinct indexes until the set holds min(2, size). The set drops repeats. With
    // one book only index 0 can be chosen. With zero books the loop never runs, which avoids
    // nextInt(0) throwing.
    private void generateAdPosition() {
        // Generate up to 2 unique ad positions
        Random random = new Random();
        while (adPositions.size() < Math.min(2, audioCollection.size())) {
            int position = random.nextInt(audioCollection.size());
            adPositions.add(position);
        }
    }

    private void getMoreAudioBooks() {
        // Reads the first 70 books, then the whole stats node. The stats are matched to books by
        // key and the final list is built on the main thread.
        executors.execute(() -> {
            DatabaseReference audioBooksRef = FirebaseDatabase.getInstance().getReference("Audio Books");
            DatabaseReference audioBookStatsRef = FirebaseDatabase.getInstance().getReference("audioBookStats");

            audioBooksRef.limitToFirst(70).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    Map<String, AudioBookModel> audioBookMap = new HashMap<>();
                    for (DataSnapshot dataSnapshot : snapshot.getChildren()) {
                        AudioBookModel book = dataSnapshot.getValue(AudioBookModel.class);
                        // Books with a null or empty title are skipped. The map key is the
                        // purified title plus the same suffix the stats node uses, so books
                        // sharing a key keep only the last one read.
                        if (book.getTitle() != null && !book.getTitle().isEmpty())
                            audioBookMap.put(GeneralFunctionalClass.purifyTextForRealTimeDB(book.getTitle()) + " - Audio book \uD83C\uDFA7", book);
                    }
                    audioBookStatsRef.addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot1) {
                            for (DataSnapshot dataSnapshot1 : snapshot1.getChildren()) {
                                AudioBookStatsModel bookStats = dataSnapshot1.getValue(AudioBookStatsModel.class);
                                // Stats whose key matches no loaded book are ignored. Books
                                // without stats keep the values they were read with.
                                AudioBookModel book = audioBookMap.get(dataSnapshot1.getKey());
                                if (book != null) {
                                    book.setStream(bookStats.getStream());
                                    book.setShares(bookStats.getShares());
                                    book.setRate(bookStats.getRate());
                                    book.setDownloads(bookStats.getDownloads());
                                }
                            }
                            new Handler(Looper.getMainLooper()).post(() -> {
                                audioCollection = new ArrayList<>(audioBookMap.values());
                                // Sorts by stream count, highest first, because the comparison is
                                // second against first. For example, books with 5 and 9 streams
                                // end up as 9 then 5.
                                Collections.sort(audioCollection, (firstBook, secondBook) -> Integer.compare(secondBook.getStream(), firstBook.getStream()));

                                //adding ads to the list
                                generateAdPosition();
                                // Ads are inserted while the loop walks the growing list. For
                                // example, with positions {1,3} and books b0 to b4, the result is
                                // b0, ad, b1, ad, b2, b3, b4. The loop stops as soon as every
                                // position is used.
                                for (int i = 0; i < audioCollection.size(); i++) {
                                    if (adPositions.contains(i)) {
                                        AudioBookModel ad = new AudioBookModel();
                                        ad.setAd(true);
                                        ad.setTitle("Ads");
                                        ad.setRate(0);
                                        ad.setShares(0);
                                        ad.setStream(0);
                                        ad.setDownloads(0);
                                        audioCollection.add(i, ad);
                                        adPositions.remove(i);

                                        if (adPositions.isEmpty())
                                            break;
                                    }

                                }
                                audioBookAdapter = new AudioBookAdapter(AudioBookPlayer.this, audioCollection, true);
                                recyclerView.setAdapter(audioBookAdapter);
                                more_audio_books_textview.setVisibility(View.VISIBLE);
                            });
                        }

                        @Override
                        public void onCancelled(DatabaseError error) {
                            Log.e("DatabaseErr", error.getMessage());
                        }
                    });
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                    Log.e("DatabaseErr", error.getMessage());
                }
            });
        });

    }

    // Wraps two callbacks in a NetworkChangeReceiver registered for connectivity changes. The
    // online callback loads more books and the counters, and the offline callback hides the
    // online-only views.
    private void LoadOnlineContents() {
        networkChangeReceiver = new NetworkChangeReceiver(new NetworkAction() {
                    @Override
                    public void whenOnline() {
                        try {
                            // This runs on every online callback, so each reconnect loads the list
                            // again and builds a new adapter.
                            getMoreAudioBooks();
                            functionalClass.countAudioBookStream(streamCount, audioBookReceivedTitle);
                            functionalClass.countAudioBookShares(shareCount, audioBookReceivedTitle);
                            functionalClass.CountAudioBookRatings(rateCount, audioBookReceivedTitle);
                            audioBookExtensiveClass.CountAudioBookDownloads(downloadCount,audioBookReceivedTitle);

                            more_audio_books_textview.setText(getString(R.string.more_audio_books));
                        } catch (Exception e) {
                            Log.e("Network receiver error", "unable to receive broadcast");
                        }
                    }

                    @Override
                    public void whenOffline() {
                        try {
                            // The counters and the share button are hidden while offline, and the
                            // text explains that only offline content is available.
                            streamCount.setVisibility(View.GONE);
                            shareCount.setVisibility(View.GONE);
                            rateCount.setVisibility(View.GONE);
                            downloadCount.setVisibility(View.GONE);
                            share.setVisibility(View.GONE);
                            more_audio_books_textview.setVisibility(View.VISIBLE);
                            more_audio_books_textview.setText(getString(R.string.audio_bookplayer_offline_text));
                        } catch (Exception e) {
                            Log.e("Network receiver error", "unable to receive broadcast");
                        }
                    }
                }
        );
        // Registered only on the successful paths of handleIntents. That is why onDestroy checks
        // for null before unregistering.
        registerReceiver(networkChangeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private void handleSeekbarChange() {

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser is false for the setProgress calls made by the seek receiver, so
                // service updates are not echoed back as seeks.
                if (fromUser) {
                    sendSeekToService(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Dragging pauses playback and releasing the bar always sends PLAY, even if the
                // book was paused before the drag.
                sendCommandToService("PAUSE");
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                sendCommandToService("PLAY");
            }
        });
    }

    // Every command is delivered through startForegroundService, with the action string carrying
    // the command for the service to handle.
    private void sendCommandToService(String action) {
        Intent intent = new Intent(AudioBookPlayer.this, AudioPlaybackService.class);
        intent.setAction(action);
        ContextCompat.startForegroundService(this, intent);
    }

    // The position is in milliseconds, in the same units as the seek bar max set from the duration
    // broadcast.
    private void sendSeekToService(int position) {
        Intent intent = new Intent(AudioBookPlayer.this, AudioPlaybackService.class);
        intent.setAction("SEEK");
        intent.putExtra("position", position);
        ContextCompat.startForegroundService(this, intent);
    }

    @SuppressLint({"DefaultLocale", "SetTextI18n"})
    private void timerInMilliseconds(long timer, View view) {
        long secondValue = timer / 1000;

        int hours = (int) (secondValue / 3600);
        int minutes = (int) ((secondValue % 3600) / 60);
        int seconds = (int) (secondValue % 60);

        Handler handler = new Handler(Looper.getMainLooper());
        // Posted to the main looper with no delay, so the label is set on the UI thread whichever
        // thread calls this.
        handler.postDelayed(() -> {
            // Update the time label on the main thread
            ((TextView) view).setText(String.format(Locale.getDefault(), "%d:%02d:%02d", hours, minutes, seconds));
        }, 0);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        // STOP is sent only when a START went through, so no service is started just to be
        // stopped.
        if (isForegroundServiceSTarted) {
            sendCommandToService("STOP");
        }
        // The current position is saved under the current title. After a next-book broadcast, that
        // is the new book's title.
        boolean inserted = savedAudioBookTimeDB.saveAudioTime(audioBookReceivedTitle, playbackPosition);
        if (inserted) {
            Toast.makeText(AudioBookPlayer.this, "Audio Time Saved", Toast.LENGTH_SHORT).show();
        }
        queuedAudioBooksDB.close();

        // Every receiver registered in handleBroadcastReceivers is removed here, and the network
        // receiver only if it was created.
        localBroadcastManager.unregisterReceiver(uiUpdateReceiver);
        localBroadcastManager.unregisterReceiver(updateSeekBarReceiver);
        localBroadcastManager.unregisterReceiver(mediaDurationReceiver);
        localBroadcastManager.unregisterReceiver(nextAudioBookPlayingReceiver);
        localBroadcastManager.unregisterReceiver(updateQueueListReceiver);
        if (networkChangeReceiver != null)
            unregisterReceiver(networkChangeReceiver);
        localBroadcastManager.unregisterReceiver(connectionStatusReceiver);

        // shutdown stops new tasks from being accepted but lets tasks that were already submitted
        // finish.
        executors.shutdown();
        executorService.shutdown();
    }
}
