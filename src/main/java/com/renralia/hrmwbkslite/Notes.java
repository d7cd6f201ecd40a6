/*
 * Shows one note passed in through intent extras and lets the user edit its body and save it
 * through NotesDatabase. The edit and update buttons swap visibility so only one shows at a time.
 * Edit enables the body field, and a successful update disables it again. The title is never
 * editable, and it is passed to updateNotes together with the new body and the current time.
 */
package com.renralia.hrmwbkslite;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.renralia.hrmwbkslite.UtilityClass.GeneralFunctionalClass;
import com.renralia.hrmwbkslite.UtilityClass.NotesDatabase;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.Date;
import java.util.Objects;

@SuppressLint("SetTextI18n")
public class Notes extends AppCompatActivity {

    GeneralFunctionalClass generalFunctionalClass;
    NotesDatabase db;
    TextView note_Title;
    TextView date_created;
    EditText note_body;
    Button update;
    Button edit;

    @SuppressLint("UseCompatLoadingForDrawables")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or the framework throws.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_FULLSCREEN
        );

        setContentView(R.layout.activity_notes);

        db = new NotesDatabase(this);
        generalFunctionalClass = new GeneralFunctionalClass();

        note_Title = findViewById(R.id.noteTitle);
        note_body = findViewById(R.id.note_content);
        update = findViewById(R.id.updateNote);
        edit = findViewById(R.id.editNote);
        date_created = findViewById(R.id.dateCreated);

        update.setOnClickListener(view -> updateData());

        edit.setOnClickListener(view -> {
            note_body.setEnabled(true);
            note_body.requestFocus();
            edit.setVisibility(View.GONE);
            update.setVisibility(View.VISIBLE);
        });

        // Runs last because it sets the text and visibility of views looked up above.
        receiveIncomingData();
    }

    private void receiveIncomingData() {
        String title = getIntent().getStringExtra("note title");
        String body = getIntent().getStringExtra("note body");
        String date = getIntent().getStringExtra("note date");

        // Only an exact empty string takes this branch. A missing extra is null, which
        // Objects.equals does not match with "", so a null title or body goes to the else branch.
        // The dialog can't be cancelled, and its one button closes the activity.
        if (Objects.equals(title, "") || Objects.equals(body, "")) {
            edit.setVisibility(View.GONE);

            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
            builder.setTitle("Empty Note");
            builder.setMessage("Cannot view or modify empty notes");
            builder.setCancelable(false);
            builder.setNeutralButton("Return", (dialog, which) -> finish());
            builder.show();
        } else {
            note_Title.setText(title);
            note_body.setText(body);
            // The date extra must be a decimal long. Any other non-empty text makes Long.parseLong
            // throw.
            if (date != null && !date.equals("")) {
                String newDate = "Last modified: "+generalFunctionalClass.formatTimePassedTimestamp(Long.parseLong(date));
                date_created.setText(newDate);
            } else {
                date_created.setVisibility(View.GONE);
            }
            edit.setVisibility(View.VISIBLE);
            // The body starts read-only and can only be edited after the edit button enables it.
            note_body.setEnabled(false);
        }

    }

    private void updateData() {
        String title = note_Title.getText().toString();
        String body = note_body.getText().toString();
        // The current time as milliseconds since the epoch, stored as decimal text.
        String time = String.valueOf(new Date().getTime());
        // On failure the field stays enabled and the update button stays visible, so the user can
        // retry.
        boolean result = db.updateNotes(title, body, time);
        if (result) {
            Toast.makeText(this, "updated Notes with new content", Toast.LENGTH_LONG).show();
            note_body.setEnabled(false);
            update.setVisibility(View.GONE);
            edit.setVisibility(View.VISIBLE);
        } else {
            Toast.makeText(this, "Failed to update Notes", Toast.LENGTH_LONG).show();
        }
    }
}
