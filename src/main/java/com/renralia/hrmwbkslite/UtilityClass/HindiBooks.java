package com.renralia.hrmwbkslite.UtilityClass;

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

import com.renralia.hrmwbkslite.MainActivity;
import com.renralia.hrmwbkslite.R;
import com.renralia.hrmwbkslite.adapter.HindiBooksAdapter;
import com.renralia.hrmwbkslite.model.PdfCollectionHindi;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

/**
 * Screen that lists the Hindi books from the "Books hindi" Firebase node and shows how many there
 * are.
 */
public class HindiBooks extends AppCompatActivity {

    ConstraintLayout constraintLayout;

    RecyclerView recyclerView;
    TextView count_hindi_books;
    ProgressDialog progressDialog;
    DatabaseReference databaseref;
    ArrayList<PdfCollectionHindi> hindiBooksCollection;
    HindiBooksAdapter hindiBooksAdapter;
    private ValueEventListener booksListener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //for removing the title bar
        this.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = getWindow().getDecorView();
        view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        setContentView(R.layout.activity_hindi_books);

        //initializing progress dialog
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("\u0915\u093f\u0924\u093e\u092c\u094b\u0902 \u0915\u0940 \u0924\u0948\u092f\u093e\u0930\u0940 \u091a\u0932 \u0930\u0939\u0940 \u0939\u0948\u0964 \u0938\u0941\u0928\u093f\u0936\u094d\u091a\u093f\u0924 \u0915\u0930\u0947\u0902 \u0915\u093f \u0906\u092a \u0907\u0902\u091f\u0930\u0928\u0947\u091f \u0938\u0947 \u091c\u0941\u0921\u093c\u0947 \u0939\u0941\u090f \u0939\u0948\u0902\u0964");
        progressDialog.show();

        //assign view
        constraintLayout = findViewById(R.id.hindiBooksLayout);

        //initializing total books text view
        count_hindi_books = findViewById(R.id.TotalHindiBks);

        //initialising recycler view
        recyclerView = findViewById(R.id.hindi_books_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(HindiBooks.this));

        //initiating array list
        hindiBooksCollection = new ArrayList<>();

        //viewing the documents
        delayLoadingTime();

        //displaying connection status
        displayConnectionStatus();

    }

    private void delayLoadingTime() {

        // Firebase is queried only after a 2000 ms delay, and the progress dialog is closed at
        // that moment, before any data has arrived. onDestroy removes this if the screen closes
        // first, so no listener is added after it.
        handler.postDelayed(() -> {
            ViewPdf();
            progressDialog.dismiss();
        }, 2000);

    }

    private void ViewPdf() {
        //Defining the hindi books DB reference in Firebase
        databaseref = FirebaseDatabase.getInstance().getReference("Books hindi");

        //fetching the data from the DB
        databaseref.addValueEventListener(booksListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {

                try {
                    // Every callback rebuilds the list from the current snapshot.
                    hindiBooksCollection.clear();
                    //Adding the value received to the list
                    for (DataSnapshot dataSnapshot : snapshot.getChildren()){
                        // getValue returns null for a child that cannot be mapped, and that null
                        // is still added to the list.
                        PdfCollectionHindi pdfCollection = dataSnapshot.getValue(PdfCollectionHindi.class);
                        hindiBooksCollection.add(pdfCollection);
                    }

                    //Intializing the adapter
                    hindiBooksAdapter = new HindiBooksAdapter(HindiBooks.this,hindiBooksCollection);

                    //setting the books to the recycler view
                    recyclerView.setAdapter(hindiBooksAdapter);

                    // Get the number of items in the RecyclerView
                    int totalBooks = hindiBooksAdapter.getItemCount();

                    // Update the TextView with the total number of books
                    String value = totalBooks +" "+getString(R.string.hindi_total_bks);
                    count_hindi_books.setText(value);

                } catch (Exception error){
                    // getMessage can be null, and Log.e with a null message throws, so the failure
                    // escapes this catch.
                    Log.e("TAG",error.getMessage());
                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                Log.e("TAG",error.getMessage());
            }
        });

    }

    private void displayConnectionStatus() {

        // Check internet connection status
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // With no active network, or one not connected or connecting, the offline snackbar is
        // shown; the check runs once at start and is not repeated.
        boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();

        // Show the connection status
        if (isConnected) {
            Snackbar connectedSnackBar = Snackbar.make(constraintLayout, "सर्वर से जुड़ा हुआ है", Snackbar.LENGTH_LONG);
            connectedSnackBar.setBackgroundTint(Color.parseColor("#075E54"));
            connectedSnackBar.setTextColor(Color.WHITE);
            connectedSnackBar.show();
        } else {
            // LENGTH_INDEFINITE keeps the message on screen until the action is tapped.
            Snackbar notConnectedSnackBar = Snackbar.make(constraintLayout, "आपका इंटरनेट कनेक्शन बंद है। अपना नेटवर्क जांचें.", Snackbar.LENGTH_INDEFINITE); // Show Snackbar indefinitely until user taps OK
            notConnectedSnackBar.setTextMaxLines(2);
            notConnectedSnackBar.setAction("Ok", v -> Toast.makeText(HindiBooks.this, "अपना इंटरनेट संपर्क जांचे", Toast.LENGTH_LONG).show()); // Show toast on tap
            notConnectedSnackBar.show();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        if (databaseref != null && booksListener != null) {
            databaseref.removeEventListener(booksListener);
        }
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
        // Opens MainActivity after the default back handling, so returning always lands on a new
        // main screen.
        startActivity(new Intent(HindiBooks.this, MainActivity.class));

    }

}
