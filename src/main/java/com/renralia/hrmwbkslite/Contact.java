package com.renralia.hrmwbkslite;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.util.Objects;

/**
 * Contact Us screen.
 *
 * <p>Offers a WhatsApp chat with the developer, plus an embedded email
 * composition form that launches an Intent chooser for a user-selected
 * email client.
 */
public class Contact extends AppCompatActivity {


    EditText yourName;

    private EditText mEditTextTo;
    private EditText mEditTextSubject;
    private EditText mEditTextMessage;
    /**
     * Opens a WhatsApp chat with a fixed number.
     */
    Button chat;
    String YOURNAME;

    /**
     * Initializes contact form fields and button click listeners, then shows
     * the contact UI with a title bar back button.
     *
     * @param savedInstanceState previous saved state, or {@code null}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);
        // Throws if the theme gives no action bar.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        setTitle("Contact Us");


        chat = findViewById(R.id.Chat_developer);
        mEditTextTo = findViewById(R.id.edit_text_TO);
        mEditTextSubject = findViewById(R.id.edit_text_Subject);
        mEditTextMessage = findViewById(R.id.edit_text_Message);
        yourName = findViewById(R.id.senderName);
        Button buttonSend = findViewById(R.id.buttonsend);
        buttonSend.setOnClickListener(v -> {

            validateMail();

        });

        chat.setOnClickListener(v -> {
            String phoneNumber = "+15550100000"; // Replace with the recipient's phone number
            // Opening this link with ACTION_VIEW lets the system choose WhatsApp or a browser.
            Uri uri = Uri.parse(String.format("https://api.whatsapp.com/send?phone=%s", phoneNumber));

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(uri);
            // NEW_TASK starts the target in its own task instead of this activity's stack.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        });

    }// end on create method


    //process email content
    private void validateMail() {
        String mRecipientTo = mEditTextTo.getText().toString();

        String mSubject = mEditTextSubject.getText().toString();

        String mMessage = mEditTextMessage.getText().toString();

        YOURNAME = yourName.getText().toString();
        // Checks run in order name, recipient, message; only the first empty field gets the error
        // and focus.
        if (YOURNAME.isEmpty()) {

            yourName.setError("Attach Your Full Name");
            yourName.requestFocus();
            return;
        }
        if (mRecipientTo.isEmpty()) {

            mEditTextTo.setError("Enter Receipient EMAIL or GMAIL.");
            mEditTextTo.requestFocus();
            return;
        }

        if (mMessage.isEmpty()) {
            mEditTextMessage.setError("Enter your message.");
            mEditTextMessage.requestFocus();
            return;
        }
        if (mSubject.isEmpty()) {

            mEditTextSubject.setText(R.string.no_subject);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Send Message Via Gmail App");
        builder.setMessage("Choose Gmail in the options below.\nPress Ok to see options.");
        builder.setPositiveButton("Ok", (dialog, which) -> {
            sendMail();
        });
        builder.show();

    } // end validate

    //email with an intent that opens client like gmail, outlook email


    private void sendMail() {


        //Getting content for email
        String email = mEditTextTo.getText().toString();
        // Comma-separated recipients become the address array; spaces are not trimmed.
        String[] mto = email.split(",");

        String subject = mEditTextSubject.getText().toString();
        String message = mEditTextMessage.getText().toString();
        // YOURNAME is filled by validateMail, which always runs before this.
        String signature = "\n\nSignature: " + YOURNAME;

        message += signature;

        //Creating the send intent
        Intent intent = new Intent(Intent.ACTION_SEND);
        //Putting key and value pair in email intent
        intent.putExtra(Intent.EXTRA_EMAIL, mto);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, message);
        // email MIME type
        intent.setType("message/rfc822");
        startActivity(Intent.createChooser(intent, "Choose an email client"));

    }


    @Override
    protected void onStart() {
        super.onStart();

        // onStart resets the recipient each time the screen returns to the foreground, replacing
        // anything the user typed.
        mEditTextTo.setText(getString(R.string.ToAdmin));

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
