/*
 * Presents the German books read from the Firebase "Books german" node, with a label showing their
 * total. On creation it shows a progress dialog, queues a task two seconds ahead on a main-thread
 * Handler and shows a snackbar for the current connection state. The task attaches a value
 * listener and closes the dialog. Each snapshot then clears germanBooksCollection, refills it,
 * binds a fresh GermanBooksAdapter and updates the count. Teardown removes the queued task if it
 * has not run and detaches the listener, and back navigation opens MainActivity.
 */
package com.renralia.hrmwbkslite;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renralia.hrmwbkslite.adapter.GermanBooksAdapter;
import com.renralia.hrmwbkslite.model.PdfCollectionGerman;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

public class GermanBooks extends AppCompatActivity {

    /**
     * Cleared and refilled on each snapshot, and shared by reference with the adapter built from
     * it.
     */
    ArrayList<PdfCollectionGerman> germanBooksCollection;
    GermanBooksAdapter germanBooksAdapter;
    RecyclerView recyclerView;
    DatabaseReference databaseref;
    TextView count_german_books;
    ConstraintLayout constraintLayout;
    ProgressDialog progressDialog;
    /**
     * Remembered so the listener added in ViewPdf can be detached in onDestroy.
     */
    private ValueEventListener booksListener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        // Requests fullscreen so the status bar is hidden.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        setContentView(R.layout.activity_german_books);

        count_german_books = findViewById(R.id.TotalGermanBks);
        constraintLayout = findViewById(R.id.germanBooksLayout);
        recyclerView = findViewById(R.id.german_book_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        germanBooksCollection = new ArrayList<>();

        //initialize progress dialog
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Die Vorbereitung der Bücher läuft. Stellen Sie sicher, dass Sie mit dem Internet verbunden sind.");
        progressDialog.show();

        // Only schedules the load; the connectivity snackbar below appears right away.
        delayLoadingTime();

        displayConnectionStatus();
    }


    private void delayLoadingTime() {
        Runnable runnable = () -> {
            ViewPdf();
            // The dialog closes once the listener is attached, which may be before the first data
            // arrives.
            progressDialog.dismiss();
        };
        // onDestroy removes this if the screen closes first, so no listener is added after it.
        handler.postDelayed(runnable,2000);
    }

    private void ViewPdf() {
        databaseref=FirebaseDatabase.getInstance().getReference("Books german");
        databaseref.addValueEventListener(booksListener = new ValueEventListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {

                try {
                    // Every callback rebuilds the list from the current server data.
                    germanBooksCollection.clear();
                    for(DataSnapshot dataSnapshot: snapshot.getChildren()){
                        PdfCollectionGerman pdfCollection=dataSnapshot.getValue(PdfCollectionGerman.class);
                        germanBooksCollection.add(pdfCollection);

                    }
                    // A new adapter is built on each snapshot instead of notifying the old one.
                    germanBooksAdapter = new GermanBooksAdapter(GermanBooks.this,germanBooksCollection);
                    recyclerView.setAdapter(germanBooksAdapter);
                    // The count equals the number of child nodes read; 5 children give the
                    // resource text followed by a space and 5.
                    String text = getString(R.string.b_cher_auf_dem_hbr_server) + " " +germanBooksAdapter.getItemCount();
                    count_german_books.setText(text);

                }catch (Exception e){
                    Log.e("german books error",e.getMessage());
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                // Only logged under its own tag; the list keeps its last contents.
                Log.e("database error ger",error.getMessage());
            }
        });
    }

    private void displayConnectionStatus() {
        Object obj = getSystemService(Context.CONNECTIVITY_SERVICE);
        ConnectivityManager conn = (ConnectivityManager) obj;
        // Null here means there is no default network, which leads to the offline message.
        NetworkInfo networkInfo = conn.getActiveNetworkInfo();
        // A connecting network is treated the same as a connected one.
        if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
            Snackbar.make(constraintLayout, "mit dem Server verbunden", Snackbar.LENGTH_LONG)
                    .setBackgroundTint(Color.parseColor("#075E54"))
                    .setTextColor(Color.WHITE)
                    .show();

        } else {
            // Stays on screen until dismissed through Ok, which also raises a toast.
            Snackbar.make(constraintLayout, "Ihre Internetverbindung ist ausgeschaltet. Überprüfen Sie Ihr Netzwerk.", Snackbar.LENGTH_INDEFINITE)
                    .setTextMaxLines(2)
                    .setAction("Ok", v -> {
                        Toast.makeText(GermanBooks.this, "Prüfe deine Internetverbindung", Toast.LENGTH_LONG).show();
                    })
                    .show();
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null token drops every pending callback, so the delayed ViewPdf never runs after the
        // activity is gone.
        handler.removeCallbacksAndMessages(null);
        if (databaseref != null && booksListener != null) {
            databaseref.removeEventListener(booksListener);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super has finished this activity, bringing up MainActivity.
        startActivity(new Intent(this, MainActivity.class));
    }
}
