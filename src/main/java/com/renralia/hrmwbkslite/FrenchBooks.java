/*
 * Shows the French books held under the Firebase "Books french" node with a total count, plus a
 * pull-to-refresh gesture. onCreate opens a progress dialog and schedules the Firebase load two
 * seconds later on a main-thread Handler. It also shows a snackbar for the connection state at
 * that moment. When the delayed task runs, it attaches a value listener and closes the dialog;
 * every later data change replaces the list contents, the adapter and the count text. onDestroy
 * drops a load that has not started yet and detaches the listener.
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
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.renralia.hrmwbkslite.adapter.FrenchBooksAdapter;
import com.renralia.hrmwbkslite.model.PdfCollectionFrench;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

public class FrenchBooks extends AppCompatActivity {
    RecyclerView recyclerView;
    ArrayList<PdfCollectionFrench> pdfCollectionFrenches;
    FrenchBooksAdapter frenchBooksAdapter;
    TextView count_frenchBks;
    ConstraintLayout parentLayout;
    SwipeRefreshLayout swipeRefreshLayout;

    DatabaseReference databaseRef;
    ProgressDialog progressDialog;
    /**
     * Stored so onDestroy can remove this exact listener from databaseRef.
     */
    private ValueEventListener booksListener;
    /**
     * Posts to the main looper, so the delayed load runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        setContentView(R.layout.activity_frenchbooks);

        parentLayout = findViewById(R.id.frBooksParentLayout);
        count_frenchBks = findViewById(R.id.TotalFrenchBks);
        recyclerView = findViewById(R.id.list_french_books);
        swipeRefreshLayout = findViewById(R.id.refresh_frBks);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        pdfCollectionFrenches=new ArrayList<>();

        //initialize progress dialog
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("La préparation des livres est en cours. Assurez-vous que vous êtes connecté à Internet.");
        progressDialog.show();

        // Only schedules the load, so the connection snackbar shown next appears well before any
        // data.
        delayLoadingTime();

        displayConnectionStatus();

        swipeRefreshLayout.setOnRefreshListener(() -> {
            // the adapter only exists once the books have been loaded
            if (frenchBooksAdapter != null) {
                // Refresh only redraws the current list and does not query Firebase again, since
                // the live listener already keeps the list current.
                frenchBooksAdapter.notifyDataSetChanged();
            }
            // The spinner stops immediately because nothing asynchronous is waited on.
            swipeRefreshLayout.setRefreshing(false);
        });
    }

    private void delayLoadingTime() {
        Runnable runnable =() -> {
            ViewPdfBooks();
            // Dismissed right after the listener is attached, rather than when the first snapshot
            // arrives.
            progressDialog.dismiss();
        };
        // onDestroy removes this if the screen closes first, so no listener is added after it.
        handler.postDelayed(runnable,2000);
    }

    private void ViewPdfBooks() {
        databaseRef = FirebaseDatabase.getInstance().getReference("Books french");
        databaseRef.addValueEventListener(booksListener = new ValueEventListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                try {
                    // Every callback rebuilds the list from the full snapshot of the node.
                    pdfCollectionFrenches.clear();
                    for (DataSnapshot dataSnapshot : snapshot.getChildren()) {
                        PdfCollectionFrench pdfCollectionFrench = dataSnapshot.getValue(PdfCollectionFrench.class);
                        pdfCollectionFrenches.add(pdfCollectionFrench);
                    }
                    frenchBooksAdapter = new FrenchBooksAdapter(FrenchBooks.this, pdfCollectionFrenches);
                    recyclerView.setAdapter(frenchBooksAdapter);
                    // The label joins the string resource and the number of child nodes; with 7
                    // books it ends in a space and 7.
                    String text = getString(R.string.livres_sur_le_serveur_hbr) + " " + frenchBooksAdapter.getItemCount();
                    count_frenchBks.setText(text);
                }catch (Exception e){
                    Log.e("TAG",e.getMessage());
                }

            }



            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                // Cancellation is only logged, leaving the list already shown untouched.
                Log.e("TAG",error.getMessage());
            }
        });
    }
    private void displayConnectionStatus() {
        Object obj = getSystemService(Context.CONNECTIVITY_SERVICE);
        ConnectivityManager conn = (ConnectivityManager) obj;
        // A null result means no active network, and that case falls into the offline branch.
        NetworkInfo networkInfo = conn.getActiveNetworkInfo();
        // Networks that are still connecting are reported as connected.
        if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {

            Snackbar.make(parentLayout, "connecté au serveur", Snackbar.LENGTH_LONG)
                    .setBackgroundTint(Color.parseColor("#075E54"))
                    .setTextColor(Color.WHITE)
                    .show();

        } else {
            // Indefinite, so the warning stays until the user taps Ok, which also shows a toast.
            Snackbar.make(parentLayout, "Votre connexion Internet est désactivée. Vérifiez votre réseau.", Snackbar.LENGTH_INDEFINITE)
                    .setTextMaxLines(3)
                    .setAction("Ok", v -> {
                        Toast.makeText(FrenchBooks.this, "Vérifiez votre réseau", Toast.LENGTH_LONG).show();
                    })
                    .show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing null clears every queued runnable on this handler, so a load that was scheduled
        // but has not run never attaches a listener.
        handler.removeCallbacksAndMessages(null);
        if (databaseRef != null && booksListener != null) {
            databaseRef.removeEventListener(booksListener);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed finishes this activity, and MainActivity is then started explicitly.
        startActivity(new Intent(this, MainActivity.class));
    }
}
