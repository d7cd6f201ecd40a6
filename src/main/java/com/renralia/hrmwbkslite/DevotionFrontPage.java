/*
 * Lists daily devotion entries from one of two sources: the Firebase "Devotion" node when the
 * connectivity receiver reports the device online, or the local SQLite store when it reports it
 * offline. onCreate sets up the views and calls LoadBooksBasedOnConnectionState, which registers a
 * fresh NetworkChangeReceiver whose NetworkAction callbacks choose the loader. Both loaders fill
 * the same devotionModels list, bind a new DevotionAdapter over it and hide the progress
 * indicator. The live Firebase listener, the receiver and the SQLite helper are kept in fields so
 * a reload can replace them and onDestroy can release them.
 */
package com.renralia.hrmwbkslite;

import static android.net.ConnectivityManager.CONNECTIVITY_ACTION;

import android.annotation.SuppressLint;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.renralia.hrmwbkslite.Databases.DevotionSqlDB;
import com.renralia.hrmwbkslite.UtilityClass.NetworkChangeReceiver;
import com.renralia.hrmwbkslite.adapter.DevotionAdapter;
import com.renralia.hrmwbkslite.interfaces.NetworkAction;
import com.renralia.hrmwbkslite.model.DevotionModel;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

public class DevotionFrontPage extends AppCompatActivity {

    ConstraintLayout constraintLayout;
    RecyclerView recyclerView;
    /**
     * Shared by both loaders; each one clears it before refilling, so online and offline results
     * never mix in one list.
     */
    ArrayList<DevotionModel> devotionModels;
    /**
     * Kept together with devotionListener so the same reference can detach the listener on a
     * reload or at teardown.
     */
    DatabaseReference databaseRef;
    DevotionAdapter devotionAdapter;
    CircularProgressIndicator progressIndicator;
    SwipeRefreshLayout swipeRefresh;

    NetworkChangeReceiver networkChangeReceiver;
    /**
     * Created on each offline load; onDestroy closes only the instance that was opened last.
     */
    DevotionSqlDB devotionSqlDB;
    private ValueEventListener devotionListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so these calls have to stay
        // above it.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        supportRequestWindowFeature(AppCompatDelegate.FEATURE_SUPPORT_ACTION_BAR_OVERLAY);
        setContentView(R.layout.activity_devotion_front_page);

        constraintLayout = findViewById(R.id.devotionRecyclerView);
        recyclerView = findViewById(R.id.daily_devotion_list);
        progressIndicator = findViewById(R.id.devotion_progress);
        swipeRefresh = findViewById(R.id.swipeRefresh);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        devotionModels = new ArrayList<>();

        // The indicator is then switched to indeterminate, so it spins until a loader calls hide.
        progressIndicator.setProgressCompat(50, true);
        progressIndicator.setIndeterminate(true);


        /**
         * make sure library is loaded based on the state of connection
         * */
        LoadBooksBasedOnConnectionState();



        // Each refresh replaces the receiver; every load refills devotionModels from scratch.
        swipeRefresh.setOnRefreshListener(() -> {
            LoadBooksBasedOnConnectionState();
            // The spinner stops at once rather than when data arrives, because loading carries on
            // in the background through the receiver callbacks.
            swipeRefresh.setRefreshing(false);
        });
    }

    @SuppressLint("NotifyDataSetChanged")
    private void loadDevotionFromOnlineDB() {
        // One live listener at a time: an earlier one is removed first, onDestroy removes the last.
        if (databaseRef != null && devotionListener != null) {
            databaseRef.removeEventListener(devotionListener);
        }
        // Each child of this node is deserialized into one DevotionModel.
        databaseRef = FirebaseDatabase.getInstance().getReference("Devotion");
        databaseRef.addValueEventListener(devotionListener = new ValueEventListener() {
            @SuppressLint("NotifyDataSetChanged")
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // Each callback refills the list, so repeated callbacks list each language once.
                try {
                    devotionModels.clear();
                    for (DataSnapshot dataSnapshot : snapshot.getChildren()) {
                        DevotionModel devotion = dataSnapshot.getValue(DevotionModel.class);
                        devotionModels.add(devotion);
                    }
                    // A new adapter is bound on every callback, so the RecyclerView always shows
                    // an adapter built over the refilled list.
                    devotionAdapter = new DevotionAdapter(DevotionFrontPage.this, devotionModels);
                    recyclerView.setAdapter(devotionAdapter);
                    devotionAdapter.notifyDataSetChanged();
                    progressIndicator.hide();

                } catch (Exception e) {
                    // On any failure the indicator is still hidden, so the screen stops showing
                    // progress, and the message goes to the log.
                    Log.e("TAG", e.getMessage());
                    progressIndicator.hide();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }


    @SuppressLint("NotifyDataSetChanged")
    private void loadDevotionFromLocalDB() {
        devotionSqlDB = new DevotionSqlDB(this);
        // Columns are read by position (0 language, 1 cover, 2 url), so the query's column order
        // must match these setters.
        Cursor cursor = devotionSqlDB.getOfflineDevotionBooks();
        // An empty store means nothing has been cached yet, so the user gets a dialog instead of
        // an empty list.
        if (cursor.getCount() > 0) {
            devotionModels.clear();
            while (cursor.moveToNext()) {
                DevotionModel devotion = new DevotionModel();
                devotion.setLanguage(cursor.getString(0));
                devotion.setCover(cursor.getString(1));
                devotion.setUrl(cursor.getString(2));
                devotionModels.add(devotion);
            }
            devotionAdapter = new DevotionAdapter(this, devotionModels);
            recyclerView.setAdapter(devotionAdapter);
            devotionAdapter.notifyDataSetChanged();
            progressIndicator.hide();
            cursor.close();
        } else {
            // The dialog is not cancelable, so the only way out is the Cancel button, which
            // finishes the activity.
            new MaterialAlertDialogBuilder(this)
                    .setTitle("Devotion Not available")
                    .setMessage("The daily devotion section require access to internet to load devotion on first visit. Thereafter you can reopen this section again without internet connection. Connect to the internet and revisit this page")
                    .setCancelable(false)
                    .setNegativeButton("Cancel", (dialog, which) -> {
                        finish();
                    })
                    .show();
            cursor.close();
        }
    }

    /**
     * Called from onCreate and from every swipe refresh. Unregistering the previous receiver first
     * keeps exactly one receiver registered, which onDestroy relies on.
     */
    private void LoadBooksBasedOnConnectionState() {

        if (networkChangeReceiver != null) {
            unregisterReceiver(networkChangeReceiver);
        }
        networkChangeReceiver = new NetworkChangeReceiver(new NetworkAction() {
            @Override
            public void whenOnline() {
                loadDevotionFromOnlineDB();
            }

            @Override
            public void whenOffline() {
                loadDevotionFromLocalDB();
                // Also hidden here, outside the loader, so it is hidden even when the local store
                // is empty and the dialog shows.
                progressIndicator.hide();
            }
        });

        // Listens for connectivity broadcasts; how the receiver handles them decides which of the
        // two callbacks runs.
        registerReceiver(networkChangeReceiver,new IntentFilter(CONNECTIVITY_ACTION));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(devotionSqlDB != null) {
            devotionSqlDB.close();
        }
        // Each refresh unregisters the previous receiver, so this is the one still registered.
        unregisterReceiver(networkChangeReceiver);
        if (databaseRef != null && devotionListener != null) {
            databaseRef.removeEventListener(devotionListener);
        }
    }
}
