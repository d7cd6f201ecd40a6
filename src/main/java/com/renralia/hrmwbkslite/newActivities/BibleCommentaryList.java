/*
 * Shows a list of commentary books read from the Firebase Realtime Database "Commentary" node, or
 * an offline notice when no network is active. onCreate wires the views and an empty list, then
 * displayConnectionStatus checks connectivity once. If connected, it calls LoadCommentaryBooks,
 * whose value listener rebuilds the list and its adapter on each data change and switches the
 * status label to online. The listener is kept in a field so onDestroy can detach it, and the
 * readOffline label opens OfflineBooks whether or not the device is online.
 */
package com.renralia.hrmwbkslite.newActivities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renralia.hrmwbkslite.R;
import com.renralia.hrmwbkslite.UtilityClass.GeneralFunctionalClass;
import com.renralia.hrmwbkslite.adapter.BibleCommentaryAdapter;
import com.renralia.hrmwbkslite.model.BibleCommentaryModel;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

public class BibleCommentaryList extends AppCompatActivity {
    DatabaseReference databaseReference;
    BibleCommentaryAdapter adapter;
    RecyclerView recyclerView;
    ArrayList<BibleCommentaryModel> bibleCommentaryModels;
    Dialog customDialog;
    TextView status;
    TextView readOffline;
    ConstraintLayout constraintLayout;
    ValueEventListener commentaryListener;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        supportRequestWindowFeature(AppCompatDelegate.FEATURE_SUPPORT_ACTION_BAR_OVERLAY);

        setContentView(R.layout.activity_bible_commentary);

        // The progress dialog is dismissed at once by the offline branch, or by the first
        // onDataChange or onCancelled callback when online.
        customDialog = GeneralFunctionalClass.CustomProgressDialog(this,"", true, true);
        constraintLayout = findViewById(R.id.commentaryListParentLayout);

        recyclerView = findViewById(R.id.list_of_commentaryBible);
        status = findViewById(R.id.onlinebooks);
        readOffline = findViewById(R.id.linkToBookmark);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The list must exist before displayConnectionStatus runs, because the listener it may
        // register clears and refills this same list.
        bibleCommentaryModels = new ArrayList<>();

        // Connectivity is checked only here, once per creation, so a connection that returns later
        // goes unnoticed until the activity is created again.
        displayConnectionStatus();

        readOffline.setOnClickListener((v)-> startActivity(new Intent(this, OfflineBooks.class)));
    }

    /**
     * Each call adds another listener to the same reference and only the latest is removed at
     * destroy, so calling it twice would deliver every change twice.
     */
    private void LoadCommentaryBooks(){

        status.setText("Loading Books...");

        databaseReference = FirebaseDatabase.getInstance().getReference("Commentary");

        // keepSynced(true) keeps a local copy of the node current, so the data stays cached for
        // later reads.
        databaseReference.keepSynced(true);

        // addValueEventListener returns the listener it was given, and storing it lets onDestroy
        // remove exactly this one.
        commentaryListener = databaseReference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // The listener fires again on every change, so rebuild the list from scratch
                bibleCommentaryModels.clear();
                // Each child of the node becomes one list item, in the order the snapshot yields
                // the children.
                for (DataSnapshot dataSnapshot : snapshot.getChildren()) {
                    BibleCommentaryModel model = dataSnapshot.getValue(BibleCommentaryModel.class);
                    bibleCommentaryModels.add(model);
                } // End of for loop

                // The adapter is rebuilt for every snapshot, so the field always refers to the
                // adapter showing the latest data.
                adapter = new BibleCommentaryAdapter(BibleCommentaryList.this, bibleCommentaryModels);
                recyclerView.setAdapter(adapter);

                customDialog.dismiss();
                status.setText(getString(R.string.status_online));
                Drawable onlineIcon = ContextCompat.getDrawable(BibleCommentaryList.this, R.drawable.baseline_cell_wifi_24);

                status.setCompoundDrawablesRelativeWithIntrinsicBounds(onlineIcon, null, null, null);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                // On a cancelled read the label keeps "Loading Books..." and only the log records
                // the error.
                customDialog.dismiss();
                Log.e("DatabaseErr",error.getMessage() );
            }
        });
    }

    private void displayConnectionStatus() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // A network that is still connecting counts as connected, so loading may start before data
        // can flow; the listener then waits for the first snapshot.
        boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();

        if (isConnected) {
            if (status.getVisibility() == View.GONE) {
                status.setVisibility(View.VISIBLE);
            }

            LoadCommentaryBooks();

        } else {

            // Offline, the label is hidden and the indefinite Snackbar stays up until its "Ok"
            // action, whose empty handler leaves only the default dismissal.
            status.setVisibility(View.GONE);
            customDialog.dismiss();
            Snackbar.make(constraintLayout, "Your internet connection is off \uD83D\uDCF6❌. Restore your internet connection or Click on \"Offline Reading\" to navigate to the offline reading section", Snackbar.LENGTH_INDEFINITE)
                    .setTextMaxLines(10)
                    .setAction("Ok",(View v)->{}).show();
        }
    }

    @Override
    protected void onDestroy() {
        // Both fields are still null if the device was offline in onCreate, since
        // LoadCommentaryBooks never ran; nulling the listener afterwards prevents a second
        // removal.
        if (databaseReference != null && commentaryListener != null) {
            databaseReference.removeEventListener(commentaryListener);
            commentaryListener = null;
        }
        super.onDestroy();
    }
}
