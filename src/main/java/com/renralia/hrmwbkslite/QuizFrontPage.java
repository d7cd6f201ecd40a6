/*
 * Quiz landing screen. It shows a random welcome line, the contestant identity stored in a local
 * database, and, on request, a ranking table read from the Realtime Database node
 * "topContestants". The ranking sits in a ViewStub that a button inflates once; inflation wires up
 * four sort buttons. Each sort button records a sort type, re-reads the whole node, sorts the list
 * and builds a new adapter. A connectivity receiver is registered in onCreate and unregistered in
 * onDestroy. It hides the ranking button while offline and keeps isOnline, which decides whether
 * the quiz rules come from the database or from a fixed dialog.
 */
package com.renralia.hrmwbkslite;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renralia.hrmwbkslite.Databases.ContestIDstore;
import com.renralia.hrmwbkslite.UtilityClass.GeneralFunctionalClass;
import com.renralia.hrmwbkslite.UtilityClass.MyGeneralClass;
import com.renralia.hrmwbkslite.UtilityClass.NetworkChangeReceiver;
import com.renralia.hrmwbkslite.adapter.EliteRankingAdapter;
import com.renralia.hrmwbkslite.bottomsheets.QuizAnswerSheet;
import com.renralia.hrmwbkslite.interfaces.NetworkAction;
import com.renralia.hrmwbkslite.model.ContestantResult;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class QuizFrontPage extends AppCompatActivity {
    Button QuizInfo;
    Button StartQuiz;
    TextView welcomeQuizTextview;
    ImageView go_back;
    ImageView moreVert;
    RecyclerView recyclerView;
    Button share;
    TextView elite_bible_quiz_textview;
    Button viewStub_btn;
    ViewStub viewStub;
    CoordinatorLayout coordinatorLayout;
    EliteRankingAdapter adapter;
    TextView contestant_id;
    TextView contestant_handle;

    /**
     * These three are filled from the last row of the local cursor. They stay null when there are
     * no rows or the read fails.
     */
    String contestIdFromLocalDB;
    String contestantNameFromDB;
    String contestantCountryFromDB;

    ArrayList<ContestantResult> contestantResults;
    NetworkChangeReceiver networkChangeReceiver;
    /**
     * Starts false until the receiver's first online broadcast, so QuizInfo shows the offline
     * dialog until then.
     */
    private boolean isOnline;

//    inflated layout item views
    TextView eliteRankingTableTitle;
    CircularProgressIndicator progressIndicator;
    Button defaultSort;
    Button fastestSort;
    Button topBadgeSort;
    Button mostPlayedSort;
    /**
     * Null until a sort button is pressed. FetchResultsToDisplay then falls back to the default
     * sort.
     */
    String sortTypeSelected;
    LinearLayout sortButtonsHolder;

    @SuppressLint("UseCompatLoadingForDrawables")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        // Both window features are requested before setContentView, as the framework requires.
        supportRequestWindowFeature(AppCompatDelegate.FEATURE_SUPPORT_ACTION_BAR_OVERLAY);

        setContentView(R.layout.activity_quizfrontpage);

        QuizInfo = findViewById(R.id.quizInfo);
        StartQuiz = findViewById(R.id.start_quiz);
        welcomeQuizTextview = findViewById(R.id.textview);
        contestant_id = findViewById(R.id.contestant_id);
        contestant_handle = findViewById(R.id.contestant_handle);
        share = findViewById(R.id.share);
        go_back = findViewById(R.id.arrowBack);
        viewStub = findViewById(R.id.viewStub);
        viewStub_btn = findViewById(R.id.viewStub_button);
        moreVert = findViewById(R.id.moreVert);
        elite_bible_quiz_textview = findViewById(R.id.elite_quiz_textview);
        coordinatorLayout = findViewById(R.id.parentLayout);

        GeneralFunctionalClass.rotationAnimation(elite_bible_quiz_textview, 5000L);

        contestantResults = new ArrayList<>();

        // nextInt(length) picks an index from 0 to length - 1. An empty array would make it throw.
        int randomIndex = new Random().nextInt(MyGeneralClass.welcomeQuizText.length);
        welcomeQuizTextview.setText(MyGeneralClass.welcomeQuizText[randomIndex]);

        // try-with-resources closes the cursor and the database even when the body throws.
        try (ContestIDstore db = new ContestIDstore(this); Cursor cursor = db.getContestIdFromLocalDB()) {
            if (cursor.getCount() > 0){
                // Each row overwrites the fields, so only the last row is shown. Columns 1 to 3
                // are read and column 0 is skipped.
                while (cursor.moveToNext()){
                    contestIdFromLocalDB = cursor.getString(1);
                    contestantNameFromDB = cursor.getString(2);
                    contestantCountryFromDB = cursor.getString(3);
                }
                String contestantID = "Contestant ID: "+contestIdFromLocalDB;
                contestant_id.setText(contestantID);
                String s1 = contestantNameFromDB + " from " + contestantCountryFromDB;
                contestant_handle.setText(s1);
            } else {
                contestant_id.setVisibility(View.GONE);
                contestant_handle.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            // Any exception in the block, including from setting views, is only logged. The labels
            // then keep their layout defaults.
            Log.e("TAG", "database error");
        }

        // This only installs a click listener. Nothing is fetched until the ranking button is
        // pressed.
        inflateEliteRankings();
        handleNetworkChanges();
        handleOtherClickEvents();
        MyGeneralClass.CallOnBackPressed(this, new MainActivity(), false);
    }

    private void handleNetworkChanges() {
        networkChangeReceiver = new NetworkChangeReceiver(new NetworkAction() {
            @Override
            public void whenOnline() {
                try {
                    // The "Back online" snackbar appears only when the button was hidden while
                    // offline, not on the first online broadcast. Once the ranking is open its
                    // ViewStub has no parent any more (it inflates only once), so the button stays gone.
                    if (viewStub_btn.getVisibility() == View.GONE && viewStub.getParent() != null) {
                        Snackbar.make(coordinatorLayout, "Back online", Snackbar.LENGTH_LONG).show();
                        viewStub_btn.setVisibility(View.VISIBLE);
                    }
                    isOnline = true;
                } catch (Exception e) {
                    Log.e("network receiver", "error receiving broadcast");
                }
            }

            @Override
            public void whenOffline() {
                // Hiding the button while offline stops the ranking from being opened without a
                // network. whenOnline shows it again while the stub is still uninflated.
                viewStub_btn.setVisibility(View.GONE);
                isOnline = false;
            }
        });
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);

        // A runtime registration, which onDestroy undoes. It must stay paired with that
        // unregisterReceiver call.
        registerReceiver(networkChangeReceiver, intentFilter);
    }

    private void inflateEliteRankings() {
        // The button hides itself before inflating. A ViewStub can only be inflated once, and the
        // button stays hidden from then on, so it can't be clicked twice.
        viewStub_btn.setOnClickListener(v -> {
            viewStub_btn.setVisibility(View.GONE);
            // The listener is set before inflate() so it runs during inflation with the new views.
            // The ranking fields are null until this runs, so FetchResultsToDisplay and
            // handleSortButtonClickEvents must only be called from here or later.
            viewStub.setOnInflateListener((stub, inflated) -> {
                recyclerView = inflated.findViewById(R.id.recyclerview);
                defaultSort = inflated.findViewById(R.id.defaultSort);
                fastestSort = inflated.findViewById(R.id.fastestSort);
                topBadgeSort = inflated.findViewById(R.id.topBadgeSort);
                mostPlayedSort = inflated.findViewById(R.id.mostPlayedSort);
                eliteRankingTableTitle = inflated.findViewById(R.id.eliteRankingTableTextview);
                progressIndicator = inflated.findViewById(R.id.progressIndicator);
                sortButtonsHolder = inflated.findViewById(R.id.sortButtonsHolder);

                // Sets a value first, then switches to indeterminate, so the spinner runs while
                // the first load is pending.
                progressIndicator.setProgressCompat(50, true);
                progressIndicator.setIndeterminate(true);
                FetchResultsToDisplay();
                handleSortButtonClickEvents();
            });
            viewStub.inflate();
        });
    }

    private void FetchResultsToDisplay() {
        progressIndicator.show();
        progressIndicator.setVisibility(View.VISIBLE);
        // Each call re-reads the whole node. A single-value listener gets one delivery and is then
        // removed.
        DatabaseReference reference = FirebaseDatabase.getInstance().getReference("topContestants");

        reference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // Snapshot child keys are unique, so the map just collects each child once.
                // HashMap order is unspecified, so the final list order comes only from sortBooks.
                Map<String, ContestantResult> contestantResultMap = new HashMap<>();
                for (DataSnapshot dataSnapshot: snapshot.getChildren()) {
                    ContestantResult results = dataSnapshot.getValue(ContestantResult.class);
                    contestantResultMap.put(dataSnapshot.getKey(), results);
                }

                // Replaces the list each time. A new adapter is built for it below instead of
                // updating the old one.
                contestantResults = new ArrayList<>(contestantResultMap.values());
                if (sortTypeSelected != null && !sortTypeSelected.isEmpty()) {
                    // For example, after the fastest button is pressed, sortTypeSelected holds the
                    // quickest_time string, so the re-read list is sorted by ascending time used.
                    sortBooks(sortTypeSelected);
                } else {
                    sortBooks(getString(R.string.default_textview));
                }

                adapter = new EliteRankingAdapter(QuizFrontPage.this, contestantResults);
                recyclerView.setLayoutManager(new LinearLayoutManager(QuizFrontPage.this,
                        RecyclerView.VERTICAL,
                        false));
                recyclerView.setAdapter(adapter);

                // The spinner hides and the sort buttons appear only after data arrives, so the
                // buttons can't be pressed before the first load.
                progressIndicator.hide();
                progressIndicator.setVisibility(View.GONE);
                sortButtonsHolder.setVisibility(View.VISIBLE);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
            }
        });
    }

    /**
     * The parameter shadows the field. Sort keys are the displayed string resources, so the button
     * labels double as sort identifiers. Text that matches none of them leaves the list in HashMap
     * order. Each comparator uses Integer.compare rather than subtraction, which avoids int
     * overflow.
     */
    private void sortBooks(String sortTypeSelected) {
        // Descending branches list the larger value first. In the most-played branch, a contestant
        // with 3 five-star and 2 four-star badges (total 5) ranks below one with 4 and 4 (total
        // 8).
        if (sortTypeSelected.equals(getString(R.string.quickest_time))) {
            // Sort by least time used
            Collections.sort(contestantResults, new Comparator<ContestantResult>() {
                @Override
                public int compare(ContestantResult book1, ContestantResult book2) {
                    // Ascending order, so a time used of 40 comes before 55.
                    return Integer.compare(book1.getTimeUsed(), book2.getTimeUsed());
                }
            });
        } else if (sortTypeSelected.equals(getString(R.string.highest_badge_gained))) {
            // Sort by most five stars
            Collections.sort(contestantResults, (book1, book2) -> Integer.compare(book2.getFiveStars(),
                    book1.getFiveStars()));
        } else if (sortTypeSelected.equals(getString(R.string.highest_player))) {
            // Sort by most five and four stars together
            Collections.sort(contestantResults, (book1, book2) -> Integer.compare(book2.getFiveStars() + book2.getFourStars(),
                    book1.getFiveStars() + book1.getFourStars()));
        } else if (sortTypeSelected.equals(getString(R.string.default_textview))) {
            // Sort by most points
            Collections.sort(contestantResults, (book1, book2) -> Integer.compare(book2.getPoints(),
                    book1.getPoints()));
        } else if (sortTypeSelected == null || sortTypeSelected.isEmpty()) {
            // Sort by most points
            Collections.sort(contestantResults, (book1, book2) -> Integer.compare(book2.getPoints(),
                    book1.getPoints()));
        }
    }

    /**
     * Each button stores its sort type, starts a fresh fetch and sets the title to "<table
     * title>-<label>" at once. The title therefore changes before the asynchronous data arrives.
     */
    private void handleSortButtonClickEvents() {
        defaultSort.setOnClickListener(v -> {
            sortTypeSelected = getString(R.string.default_textview);
            FetchResultsToDisplay();
            String newTitle = getString(R.string.elite_ranking_table)+"-"+sortTypeSelected;
            eliteRankingTableTitle.setText(newTitle);
        });

        fastestSort.setOnClickListener(v -> {
            sortTypeSelected = getString(R.string.quickest_time);
            FetchResultsToDisplay();
            String newTitle = getString(R.string.elite_ranking_table)+"-"+sortTypeSelected;
            eliteRankingTableTitle.setText(newTitle);
        });

        topBadgeSort.setOnClickListener(v -> {
            sortTypeSelected = getString(R.string.highest_badge_gained);
            FetchResultsToDisplay();
            String newTitle = getString(R.string.elite_ranking_table)+"-"+sortTypeSelected;
            eliteRankingTableTitle.setText(newTitle);
        });

        mostPlayedSort.setOnClickListener(v -> {
            sortTypeSelected = getString(R.string.highest_player);
            FetchResultsToDisplay();
            String newTitle = getString(R.string.elite_ranking_table)+"-"+sortTypeSelected;
            eliteRankingTableTitle.setText(newTitle);
        });
    }

    private void handleOtherClickEvents() {
        moreVert.setOnClickListener(view -> {
            // A new popup is built on every click, anchored to the tapped view.
            PopupMenu popupMenu = new PopupMenu(this, view);
            popupMenu.inflate(R.menu.quiz_menu);

            popupMenu.setOnMenuItemClickListener(item -> {
                if (item.getItemId() == R.id.answers) {
                    QuizAnswerSheet answerSheet = new QuizAnswerSheet();
                    answerSheet.show(getSupportFragmentManager(), "");
                    return true;
                }

                return false;
            });
            popupMenu.show();
        });

        go_back.setOnClickListener(view -> finish());

        // Adding functionality to the share button
        share.setOnClickListener(view -> {
            // Initiate the ACTION_SEND share intent
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            String message = "https://quiz-share.example/biblequiz";
            intent.putExtra(Intent.EXTRA_TEXT, message);
            startActivity(Intent.createChooser(intent, "Share via"));
        });

        contestant_id.setOnClickListener(v -> {
            // The ID view is hidden when the local database has no row, so this click is normally
            // reachable only after an ID was loaded.
            GeneralFunctionalClass.CopyText(this, contestIdFromLocalDB, null);
        });

        StartQuiz.setOnClickListener(view -> startActivity(new Intent(this, QuizPage.class)));

        QuizInfo.setOnClickListener(view -> {
            // The network state tracked by the receiver decides whether the rules are read from
            // the database or shown from fixed text.
            if (isOnline) {
                FirebaseDatabase.getInstance().getReference("Banner/quizInfo/instructions")
                        .addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot snapshot) {
                                String instruction = snapshot.getValue(String.class);
                                if (instruction == null) {
                                    return;
                                }

                                // A stored "**" marks a line break in the instruction text. If the
                                // node is missing, no popup is shown.
                                String ins_ = instruction.replace("**", "\n");

                                // show it in a popup
                                GeneralFunctionalClass.showPopupWindow(coordinatorLayout,
                                        QuizFrontPage.this,
                                        view,
                                        ins_,
                                        "",
                                        "",
                                        "",
                                        "",
                                        "",
                                        R.color.clean_dark);

                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError error) {
                            }
                        });
            } else {
                // Offline fallback with fixed text. It needs no network and is dismissed by its
                // single button.
                new MaterialAlertDialogBuilder(this).setTitle("Quiz Rules")
                        .setMessage("Questions might range from 30 to 40. The quiz consist of three levels: " +
                                "Basic, Advanced and Masters. Connect to the internet to retrieve " +
                                "detailed quiz rules")
                        .setPositiveButton("ok", (dialog, which) -> dialog.dismiss())
                        .create().show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Pairs with the registerReceiver call in handleNetworkChanges. Without it the registered
        // receiver would outlive the activity.
        unregisterReceiver(networkChangeReceiver);
    }
}
