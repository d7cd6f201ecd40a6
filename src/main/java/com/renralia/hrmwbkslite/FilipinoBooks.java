/*
 * Lists the Filipino-language books stored under the Firebase "Books filipino" node and shows how
 * many there are. onCreate shows a progress dialog and a one-time connectivity snackbar, then
 * posts a task that runs two seconds later. That task attaches a value listener and dismisses the
 * dialog. Each data change rebuilds the list, binds a new adapter and rewrites the count label.
 * onDestroy cancels the pending task and detaches the listener, and pressing back opens
 * MainActivity.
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

import com.renralia.hrmwbkslite.adapter.FilipinoBooksAdapter;
import com.renralia.hrmwbkslite.model.PdfCollectionFilipino;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

public class FilipinoBooks extends AppCompatActivity {

    ConstraintLayout parentLayout;
    ArrayList<PdfCollectionFilipino> pdfCollectionFilipinos;
    RecyclerView recyclerView;

    DatabaseReference databaseRef;
    FilipinoBooksAdapter filipinoBooksAdapter;
    TextView countFilipinoBks;
    ProgressDialog progressDialog;
    /**
     * Held so onDestroy can detach exactly the listener that ViewPdfBooks added.
     */
    private ValueEventListener booksListener;
    /**
     * Bound to the main looper, so the delayed task runs on the UI thread, where it touches the
     * dialog and the views.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        // Hides the status bar for this screen.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        setContentView(R.layout.activity_filipino_books);

        parentLayout = findViewById(R.id.filipinoBooksLayout);
        countFilipinoBks = findViewById(R.id.TotalFilipinoBks);
        recyclerView = findViewById(R.id.list_filipino_books);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        pdfCollectionFilipinos = new ArrayList<>();

        //initialize progress dialog
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Ang paghahanda ng mga libro ay nangyayari. Tiyaking nakakonekta ka sa Internet.");
        progressDialog.show();


        // Checked once at creation; the snackbar does not change if the connection changes later.
        displayConnectionStatus();

        delayLoadingTime();
    }

    private void delayLoadingTime() {
        Runnable runnable = () -> {
            ViewPdfBooks();
            // The dialog closes as soon as the listener is attached, not when data arrives, so the
            // list may stay empty briefly after it closes.
            progressDialog.dismiss();
        };
        // onDestroy removes this if the screen closes first, so no listener is added after it.
        handler.postDelayed(runnable,2000);
    }

    private void ViewPdfBooks() {
        databaseRef = FirebaseDatabase.getInstance().getReference("Books filipino");
        databaseRef.addValueEventListener(booksListener = new ValueEventListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                try {
                    // Every callback rebuilds the list from the current snapshot.
                    pdfCollectionFilipinos.clear();
                    for (DataSnapshot dataSnapshot : snapshot.getChildren()) {
                        PdfCollectionFilipino pdfCollectionFilipino = dataSnapshot.getValue(PdfCollectionFilipino.class);
                        pdfCollectionFilipinos.add(pdfCollectionFilipino);
                    }
                    filipinoBooksAdapter = new FilipinoBooksAdapter(FilipinoBooks.this, pdfCollectionFilipinos);
                    recyclerView.setAdapter(filipinoBooksAdapter);
                    // The count is the adapter's item count, one per child node; with 12 children
                    // the label reads the string resource, a space, then 12.
                    String text = getString(R.string.mga_aklat_sa_server_ng_hbr) + " " + filipinoBooksAdapter.getItemCount();
                    countFilipinoBks.setText(text);
                }catch (Exception e){
                    Log.e("TAG",e.getMessage());
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                // The error is only logged; the list keeps whatever the last successful callback
                // put in it.
                Log.e("TAG",error.getMessage());
            }
        });
    }
    private void displayConnectionStatus() {
        Object obj = getSystemService(Context.CONNECTIVITY_SERVICE);
        ConnectivityManager conn = (ConnectivityManager) obj;
        // Returns null when there is no default network, and that case is treated as offline.
        NetworkInfo networkInfo = conn.getActiveNetworkInfo();

        // A network that is still connecting counts as online here.
        if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
            Snackbar.make(parentLayout, "konektado sa internet", Snackbar.LENGTH_LONG)
                    .setBackgroundTint(Color.parseColor("#075E54"))
                    .setTextColor(Color.WHITE)
                    .show();
        } else {
            Snackbar.make(parentLayout, "Naka-off ang iyong koneksyon sa internet. Suriin ang iyong network.", Snackbar.LENGTH_INDEFINITE)
                    .setTextMaxLines(3)
                    .setAction("Ok", v -> {
                        Toast.makeText(FilipinoBooks.this, "Suriin ang iyong Koneksyon sa internet", Toast.LENGTH_LONG).show();
                    })
                    .show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null token removes every pending post on this handler, including the delayed load.
        handler.removeCallbacksAndMessages(null);
        if (databaseRef != null && booksListener != null) {
            databaseRef.removeEventListener(booksListener);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super first finishes this screen, then MainActivity is started.
        startActivity(new Intent(this, MainActivity.class));
    }
}
