/*
 * Shows the list of Spanish books from the Firebase "Books spanish" node in a RecyclerView, along
 * with the number of books. onCreate shows a progress dialog and a one-time connectivity Snackbar,
 * and schedules the load on a main-thread Handler. The load adds a value listener that rebuilds
 * the list on every server change. onDestroy cancels the pending load and removes the listener,
 * and Back opens MainActivity.
 */
package com.renralia.hrmwbkslite.UtilityClass;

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
import com.renralia.hrmwbkslite.adapter.SpanishBooksAdapter;
import com.renralia.hrmwbkslite.model.PdfCollectionSpanish;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

public class SpanishBooks extends AppCompatActivity {
    DatabaseReference databaseref;
    /**
     * Kept so onDestroy can remove the same listener it added.
     */
    private ValueEventListener booksListener;
    /**
     * Tied to the main looper, so the delayed load and the dialog dismissal run on the UI thread.
     */
    private final Handler handler=new Handler(Looper.getMainLooper());
    ArrayList<PdfCollectionSpanish> spanishBooksCollection;
    RecyclerView recyclerView;
    SpanishBooksAdapter spanishBooksAdapter;
    TextView count_spanishBks;
    ProgressDialog progressDialog;
    ConstraintLayout constraintLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().getDecorView().setSystemUiVisibility(4);
        setContentView(R.layout.activity_spanish_books);

        // The dialog stays open until the delayed task in delayLoadingTime runs.
        progressDialog=new ProgressDialog(SpanishBooks.this);
        progressDialog.setMessage("Contin\u00faa la preparaci\u00f3n de libros. Aseg\u00farate de estar conectado a Internet.");
        progressDialog.show();

        constraintLayout=findViewById(R.id.spanishBooksLayout);
        count_spanishBks=findViewById(R.id.TotalSpanishBks);

        recyclerView=findViewById(R.id.spanish_books_list);
        RecyclerView.LayoutManager layoutManager=new LinearLayoutManager(SpanishBooks.this);
        recyclerView.setLayoutManager(layoutManager);
        // Created before the listener exists, so onDataChange always has a list to clear.
        spanishBooksCollection=new ArrayList<>();

        delayLoadingTime();

        // The network state is checked only once here; later changes do not update the Snackbar.
        displayConnectionStatus();
    }
    private void delayLoadingTime(){
        // Loading starts after a fixed 2000 ms delay and closes the dialog whether or not any data
        // has arrived. onDestroy removes it if the screen closes first, so no listener is added
        // after that.
        handler.postDelayed(() -> {
            ViewPdf();
            progressDialog.dismiss();
        },2000);
    }
    private void ViewPdf(){
        //fetch pdf data and import them into the recyclerView or list view
        databaseref=FirebaseDatabase.getInstance().getReference("Books spanish");
        // This is a persistent listener: it fires again on every server change until it is
        // removed in onDestroy.
        databaseref.addValueEventListener(booksListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                try{
                    // Clearing first means each snapshot replaces the list instead of adding to
                    // it.
                    spanishBooksCollection.clear();
                    for(DataSnapshot data:snapshot.getChildren()){
                        PdfCollectionSpanish pdfDetails=data.getValue(PdfCollectionSpanish.class);
                        spanishBooksCollection.add(pdfDetails);
                    }
                    // A new adapter is set on each change, which resets the list display every
                    // time the data updates.
                    spanishBooksAdapter = new SpanishBooksAdapter(SpanishBooks.this, spanishBooksCollection);
                    recyclerView.setAdapter(spanishBooksAdapter);

                    //for spanish books activity
                    String NumberOfBooks= getString(R.string.libros_en_el_servidor_hbr)+" "+spanishBooksAdapter.getItemCount();
                    count_spanishBks.setText(NumberOfBooks);

                }catch(Exception ex){
                    // Any failure while building the list is only logged, and the previous display
                    // stays.
                    Log.e(("TAG"),ex.getMessage());
                }
            }
            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                Log.e(("TAG"),error.getMessage());
            }
        });
    }
    private void displayConnectionStatus(){
        //Check Connection status
        ConnectivityManager connectivityManager=(ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no active network, which falls to the
        // offline branch.
        @SuppressLint("MissingPermission") NetworkInfo networkInfo=connectivityManager.getActiveNetworkInfo();
        if(networkInfo!=null && networkInfo.isConnectedOrConnecting()){
            Snackbar.make(constraintLayout, "Conectada/Conectado al servidor", Snackbar.LENGTH_LONG)
                    .setBackgroundTint(Color.parseColor("#075E54"))
                    .setTextColor(Color.WHITE).show();
        }else{
            // LENGTH_INDEFINITE keeps the Snackbar up until it is dismissed or its action is
            // tapped.
            Snackbar.make(constraintLayout, "Su conexi\u00f3n a Internet est\u00e1 apagada. Revisa tu red",Snackbar.LENGTH_INDEFINITE)
                    .setTextMaxLines(2)
                    .setAction("Ok", view -> {
                        Toast.makeText(SpanishBooks.this, "Comprueba tu conexi\u00f3n a Internet", Toast.LENGTH_LONG).show();
                    })
                    .show();
        }
    }
    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        // If the screen closes before the 2000 ms delay ends, ViewPdf never ran and both fields
        // are still null.
        if(databaseref!=null && booksListener!=null){
            databaseref.removeEventListener(booksListener);
        }
        super.onDestroy();
    }
    //Custom Back Pressed Function
    @Override
    public void onBackPressed() {
        // super finishes this activity first, and then MainActivity is started as a new screen.
        super.onBackPressed();
        Intent intent=new Intent(this, MainActivity.class);
        startActivity(intent);
    }
}
