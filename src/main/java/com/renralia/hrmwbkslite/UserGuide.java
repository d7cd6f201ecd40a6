/*
 * Shows a release note stored as one string in the Firebase Realtime Database, under Books/release
 * note or one of its per-language siblings, in a TextView whose web addresses, emails and phone
 * numbers become tappable links. onCreate sets up the view and a shared ProgressDialog, then opens
 * a chooser whose tap handler calls a fetch method. Each fetch method shows the dialog, attaches a
 * lasting value listener to its node and marks that node keepSynced. The listener turns every "**"
 * into a blank line, shows the text and closes the dialog. onDestroy detaches the English
 * listener, the only one whose handle is stored.
 */
package com.renralia.hrmwbkslite;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.Objects;

public class UserGuide extends AppCompatActivity {
    /**
     * One dialog shared by every fetch method; each method sets its own loading message on it
     * before calling show.
     */
    ProgressDialog progressDialog;
    TextView releaseNote;
    /**
     * Holds the listener attached in fetchReleaseNote so onDestroy can detach it; it stays null
     * until the English entry is chosen.
     */
    ValueEventListener releaseNoteListener;
    /**
     * Built when the activity object is constructed; each node reference below is a child of Books
     * whose key contains spaces.
     */
    DatabaseReference db = FirebaseDatabase.getInstance().getReference();
    DatabaseReference release_note = db.child("Books").child("release note");
    DatabaseReference release_note_german = db.child("Books").child("release note german");
    DatabaseReference release_note_french = db.child("Books").child("release note french");
    DatabaseReference release_note_spanish = db.child("Books").child("release note spanish");
    DatabaseReference release_note_hindi = db.child("Books").child("release note hindi");
    DatabaseReference release_note_filipino = db.child("Books").child("release note filipino");


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_guide);
        setTitle("Release Note");
        // requireNonNull throws if the activity's theme supplies no action bar, so this screen's
        // theme must include one.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        releaseNote = findViewById(R.id.release_note);
        progressDialog = new ProgressDialog(this);
        // The chooser only opens here; no text is loaded until the user taps an entry and the
        // database answers.
        selectLangReleaseNote();
        // Link handling is set up before any text arrives; the auto-link mask set inside also
        // applies to later setText calls.
        handleLinks();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when English was never picked, in which case no listener is attached to
        // release_note.
        if (releaseNoteListener != null) {
            release_note.removeEventListener(releaseNoteListener);
        }
    }

    private void fetchReleaseNote() {
        progressDialog.setMessage("Loading...internet required");
        progressDialog.show();
        // A value listener fires once with the current value and again on every later change, so
        // the shown text updates while the screen is open.
        releaseNoteListener = release_note.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // The stored value is expected to be a string; a missing node leaves the text as is
                // and the loading dialog stays up. Each "**" becomes a blank line, so "a**b"
                // shows as a paragraph break between a and b.
                String value = snapshot.getValue(String.class);
                if (value == null) {
                    return;
                }
                String releaseNote_text = value.replace("**", "\n\n");
                releaseNote.setText(releaseNote_text);
                progressDialog.dismiss();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                // On a read error, such as a denied permission, the database's message is shown in
                // a plain alert and the loading dialog is closed if it is still up.
                AlertDialog.Builder builder = new AlertDialog.Builder(UserGuide.this);
                builder.setMessage(error.getMessage());
                builder.show();
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
        // keepSynced keeps a local copy of this node, so a later open can show the last cached
        // text even without a connection.
        release_note.keepSynced(true);
    }

    /**
     * Follows the English flow with a Filipino loading message; the listener it returns is not
     * stored, so onDestroy does not detach it.
     */
    private void fetchReleaseNoteFilipino() {
        progressDialog.setMessage("Naglo-load...kinakailangan ng internet");
        progressDialog.show();
        release_note_filipino.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // requireNonNull throws a NullPointerException when the node is missing or holds
                // no string, where the English path returns early instead.
                String releaseNote_text = Objects.requireNonNull(snapshot.getValue(String.class)).replace("**", "\n\n");
                releaseNote.setText(releaseNote_text);
                progressDialog.dismiss();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                // A read error here only shows a short toast; the loading dialog is not dismissed.
                Toast.makeText(UserGuide.this, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
        release_note_filipino.keepSynced(true);
    }

    /**
     * German variant: English flow with its own message and no null check, so a missing node
     * throws in onDataChange.
     */
    private void fetchReleaseNoteGerman() {
        progressDialog.setMessage("Wird geladen...\nInternet ist erforderlich");
        progressDialog.show();
        release_note_german.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                String releaseNote_text = Objects.requireNonNull(snapshot.getValue(String.class)).replace("**", "\n\n");
                releaseNote.setText(releaseNote_text);
                progressDialog.dismiss();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                AlertDialog.Builder builder = new AlertDialog.Builder(UserGuide.this);
                builder.setMessage(error.getMessage());
                builder.show();
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
        release_note_german.keepSynced(true);
    }

    /**
     * French variant, identical in shape to the German one, reading the release note french node.
     */
    private void fetchReleaseNoteFrench() {
        progressDialog.setMessage("Chargement... Internet est requis");
        progressDialog.show();
        release_note_french.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                String releaseNote_text = Objects.requireNonNull(snapshot.getValue(String.class)).replace("**", "\n\n");
                releaseNote.setText(releaseNote_text);
                progressDialog.dismiss();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                AlertDialog.Builder builder = new AlertDialog.Builder(UserGuide.this);
                builder.setMessage(error.getMessage());
                builder.show();
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
        release_note_french.keepSynced(true);
    }

    /**
     * Spanish variant, identical in shape to the German one, reading the release note spanish
     * node.
     */
    private void fetchReleaseNoteSpanish() {
        progressDialog.setMessage("Cargando... \nse requiere internet");
        progressDialog.show();
        release_note_spanish.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                String releaseNote_text = Objects.requireNonNull(snapshot.getValue(String.class)).replace("**", "\n\n");
                releaseNote.setText(releaseNote_text);
                progressDialog.dismiss();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                AlertDialog.Builder builder = new AlertDialog.Builder(UserGuide.this);
                builder.setMessage(error.getMessage());
                builder.show();
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
        release_note_spanish.keepSynced(true);
    }

    /**
     * Hindi variant, identical in shape to the German one, reading the release note hindi node.
     */
    private void fetchReleaseNoteHindi() {
        progressDialog.setMessage("लोड हो रहा है... \nइंटरनेट की आवश्यकता है");
        progressDialog.show();
        release_note_hindi.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                String releaseNote_text = Objects.requireNonNull(snapshot.getValue(String.class)).replace("**", "\n\n");
                releaseNote.setText(releaseNote_text);
                progressDialog.dismiss();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                AlertDialog.Builder builder = new AlertDialog.Builder(UserGuide.this);
                builder.setMessage(error.getMessage());
                builder.show();
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
        release_note_hindi.keepSynced(true);
    }

    /**
     * Offers the language choice as a list; which is the index of the tapped entry in items.
     */
    private void selectLangReleaseNote() {
        String[] items = {"Read in English", "other languages"};
        MaterialAlertDialogBuilder alertDialog = new MaterialAlertDialogBuilder(this);
        // Not cancelable, so a back press or an outside tap can't close the chooser; only a tap on
        // an entry closes it.
        alertDialog.setCancelable(false);
        alertDialog.setItems(items,
                (dialog, which) -> {
                    if (which == 0) {
                        fetchReleaseNote();
                    }
                    if (which == 1) {
                        // The second entry loads nothing and shows only a toast, leaving the text
                        // view empty.
                        Toast.makeText(UserGuide.this, "Working on this", Toast.LENGTH_LONG).show();
                    }
                    if (which == 2) {
                        fetchReleaseNoteGerman();
                    }
                    if (which == 3) {
                        fetchReleaseNoteHindi();
                    }
                    if (which == 4) {
                        fetchReleaseNoteSpanish();
                    }
                    if (which == 5) {
                        fetchReleaseNoteFilipino();
                    }

                });
        alertDialog.show();

    }


    /**
     * Uses the same web, email and phone mask for both calls: the mask links text set later,
     * addLinks links the text already present.
     */
    private void handleLinks() {
        releaseNote.setLinksClickable(true);
        releaseNote.setAutoLinkMask(Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);
        // Without LinkMovementMethod the link spans are drawn but do not respond to taps.
        releaseNote.setMovementMethod(LinkMovementMethod.getInstance());
        Linkify.addLinks(releaseNote, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);
    }
}
