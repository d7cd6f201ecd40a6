/*
 * Shows a full-screen page with two buttons: one opens DivineAssignmentRecord, the other opens a
 * six-language chooser. Picking a language reads one string from the matching child under
 * "Assignment" in Firebase Realtime Database, turns each "**" into a line break, and passes the
 * result to DisplayAssignmentPdf in the "url" extra. A NetworkChangeReceiver registered in
 * onCreate and unregistered in onDestroy keeps the isOnline flag current. Each language read
 * checks that flag first and shows a dialog instead of reading while it is false. The six language
 * methods differ only in which reference and field they use.
 */
package com.renralia.hrmwbkslite.UtilityClass;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.renralia.hrmwbkslite.DivineAssignmentRecord;
import com.renralia.hrmwbkslite.R;
import com.renralia.hrmwbkslite.interfaces.NetworkAction;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.Objects;

public class AssignmentInfo extends AppCompatActivity {

    /**
     * Root reference of the default database. englishRef is built from it, while the other
     * language references call getInstance again; all of them resolve to the same root.
     */
    com.google.firebase.database.DatabaseReference databaseRef = FirebaseDatabase.getInstance().getReference();
    Button record;
    Button assignDetails ;
    NetworkChangeReceiver networkChangeReceiver;
    /**
     * Starts as false by Java default, so every language tap before whenOnline has been called
     * shows the offline dialog.
     */
    private boolean isOnline;
     /**
      * Each child key must match the stored node name exactly, including the keys "hindiRef url"
      * and "filipinoRef url", or the read finds no value.
      */
     com.google.firebase.database.DatabaseReference englishRef= databaseRef.child("Assignment").child("english url");
     com.google.firebase.database.DatabaseReference frenchRef=FirebaseDatabase.getInstance().getReference().child("Assignment").child("french url");
     com.google.firebase.database.DatabaseReference germanRef=FirebaseDatabase.getInstance().getReference().child("Assignment").child("german url");
     com.google.firebase.database.DatabaseReference spanishRef=FirebaseDatabase.getInstance().getReference().child("Assignment").child("spanish url");
     com.google.firebase.database.DatabaseReference hindiRef=FirebaseDatabase.getInstance().getReference().child("Assignment").child("hindiRef url");
     com.google.firebase.database.DatabaseReference filipinoRef=FirebaseDatabase.getInstance().getReference().child("Assignment").child("filipinoRef url");
    /**
     * Last URL fetched for each language. Each is set inside its read callback and then used only
     * to build that tap's intent.
     */
    String englishUrl;
    String frenchUrl;
    String germanUrl;
    String spanishUrl;
    String hindiUrl;
    String filipinoUrl;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, so this runs
        // first.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_assignment_info);
        // The buttons can only be found after the layout is set; onClicklisteners below depends on
        // them being non-null.
        record=findViewById(R.id.keep_record);
        assignDetails=findViewById(R.id.assignmentInfo);
        onClicklisteners();
        // Registers the connectivity receiver. Its lifetime is tied to this activity through the
        // matching unregister in onDestroy.
        handleNetworkChanges();

    }

    private void onClicklisteners() {

        record.setOnClickListener(v->{
            startActivity(new Intent(AssignmentInfo.this ,DivineAssignmentRecord.class));
        });

        assignDetails.setOnClickListener(v ->{
            // The position of each label decides the index the chooser reports: 0 English, 1
            // French, 2 German, 3 Hindi, 4 Spanish, 5 Filipino. Reordering these labels requires
            // changing the index checks below to match.
            CharSequence[] value = new CharSequence[]{
                    "Read in English", "Lire en français", "Auf Deutsch lesen", "हिंदी में पढ़ें", "leer en español", "Basahin sa filipino"
            };

            final CharSequence[] items =
                    value;
            AlertDialog.Builder builder = new AlertDialog.Builder(AssignmentInfo.this);
            builder.setTitle("Choose Language");

            // item is the zero-based position of the tapped label. For example, tapping "leer en
            // español" gives 4, which calls SpanishReference. Only one branch can match per tap.
            builder.setItems(items, (dialog, item) -> {
                if(item==0)
                {
                    EnglishReference();
                }
                if (item == 1) {
                    FrenchReference();
                }
                if (item == 2) {
                    GermanReference();
                }
                if (item == 3) {
                    HindiReference();
                }
                if (item == 4) {
                    SpanishReference();
                }
                if (item == 5){
                   FilipinoRef();
                }

            });
            builder.show();
        });
    }

    private void handleNetworkChanges() {
        // The callbacks only set isOnline. No read is started or retried when the connection comes
        // back, so the user must tap again.
        networkChangeReceiver = new NetworkChangeReceiver(new NetworkAction() {
            @Override
            public void whenOnline() {
                isOnline =true;
            }

            @Override
            public void whenOffline() {
                isOnline=false;
            }
        });

        // Listens for system connectivity-change broadcasts, which the receiver turns into the
        // whenOnline and whenOffline calls.
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkChangeReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call made in onCreate through handleNetworkChanges.
        unregisterReceiver(networkChangeReceiver);
    }
        /**
         * Fetches the English value once and opens the viewer with it. Like the other language
         * methods, it is skipped entirely while offline.
         */
        private void EnglishReference() {
            // Offline case: shows a message and returns without contacting the database.
            if(!isOnline) {
                new MaterialAlertDialogBuilder(this)
                        .setTitle("Assignment Details")
                        .setMessage("connect to the internet To get details of assignment")
                        .show();
                return;
            }
            // A single read: each tap opens one viewer, and later changes to this node open none.
            englishRef.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot Snapshot) {
                    // requireNonNull throws when the node is missing or holds no string. replace
                    // turns each "**" into a newline, so "a**b" becomes "a", a line break, then
                    // "b".
                    englishUrl = Objects.requireNonNull(Snapshot.getValue(String.class)).replace("**", "\n");
                    Intent intent = new Intent(AssignmentInfo.this, DisplayAssignmentPdf.class);
                    intent.putExtra("url",englishUrl);
                    startActivity(intent);
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                    // A failed or denied read is only logged: no viewer opens and the user sees no
                    // message.
                    Log.e("TAG", error.getMessage());
                }
            });

        }

    /**
     * Same flow as EnglishReference, reading frenchRef and storing the result in frenchUrl.
     */
    private void FrenchReference() {
        if(!isOnline) {
            new MaterialAlertDialogBuilder(this)
                    .setTitle("Assignment Details")
                    .setMessage("connect to the internet To get details of assignment")
                    .show();
            return;
        }
        frenchRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot Snapshot) {
                // Same null check and "**"-to-newline conversion as the English read.
                frenchUrl= Objects.requireNonNull(Snapshot.getValue(String.class)).replace("**","\n");
                Intent intent = new Intent(AssignmentInfo.this, DisplayAssignmentPdf.class);
                intent.putExtra("url",frenchUrl);
                startActivity(intent);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                Log.e("TAG", error.getMessage());
            }
        });
    }

    /**
     * Same flow as EnglishReference, reading germanRef into germanUrl.
     */
    private void GermanReference() {
        if(!isOnline) {
            new MaterialAlertDialogBuilder(this)
                    .setTitle("Assignment Details")
                    .setMessage("connect to the internet To get details of assignment")
                    .show();
            return;
        }
        germanRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot Snapshot) {
                germanUrl= Objects.requireNonNull(Snapshot.getValue(String.class)).replace("**","\n");
                Intent intent = new Intent(AssignmentInfo.this, DisplayAssignmentPdf.class);
                intent.putExtra("url",germanUrl);
                startActivity(intent);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                Log.e("TAG", error.getMessage());
            }
        });
    }

    /**
     * Same flow as EnglishReference, reading spanishRef into spanishUrl. It is reached from
     * chooser index 4.
     */
    private void SpanishReference() {
        if(!isOnline) {
            new MaterialAlertDialogBuilder(this)
                    .setTitle("Assignment Details")
                    .setMessage("connect to the internet To get details of assignment")
                    .show();
            return;
        }
        spanishRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot Snapshot) {
                spanishUrl= Objects.requireNonNull(Snapshot.getValue(String.class)).replace("**","\n");
                Intent intent = new Intent(AssignmentInfo.this, DisplayAssignmentPdf.class);
                intent.putExtra("url",spanishUrl);
                startActivity(intent);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                Log.e("TAG", error.getMessage());
            }
        });
    }

    /**
     * Same flow as EnglishReference, reading hindiRef into hindiUrl. It is reached from chooser
     * index 3.
     */
    private void HindiReference() {
        if(!isOnline) {
            new MaterialAlertDialogBuilder(this)
                    .setTitle("Assignment Details")
                    .setMessage("connect to the internet To get details of assignment")
                    .show();
            return;
        }
        hindiRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot Snapshot) {
                hindiUrl= Objects.requireNonNull(Snapshot.getValue(String.class)).replace("**","\n");
                Intent intent = new Intent(AssignmentInfo.this, DisplayAssignmentPdf.class);
                intent.putExtra("url",hindiUrl);
                startActivity(intent);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                Log.e("TAG", error.getMessage());
            }
        });
    }
    /**
     * Same flow as EnglishReference, reading filipinoRef into filipinoUrl. It is reached from
     * chooser index 5.
     */
    private void FilipinoRef() {
        if(!isOnline) {
            new MaterialAlertDialogBuilder(this)
                    .setTitle("Assignment Details")
                    .setMessage("connect to the internet To get details of assignment")
                    .show();
            return;
        }
        filipinoRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot Snapshot) {
                // Throws like the other reads if the node has no string value.
                filipinoUrl= Objects.requireNonNull(Snapshot.getValue(String.class)).replace("**","\n");
                Intent intent = new Intent(AssignmentInfo.this, DisplayAssignmentPdf.class);
                intent.putExtra("url",filipinoUrl);
                startActivity(intent);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                Log.e("TAG", error.getMessage());
            }
        });
    }
}
