/*
 * Edits one assignment year's record in a form and saves it to a local record database, using the
 * assignment year as the key for insert, update and delete. It copies the form into the
 * SharedPreferences file FILE_NAME so the last entry refills the form on the next launch. Backup
 * passes the sanitized email to a helper that converts the database to JSON. Restore needs a
 * one-time code: SendOtp stores and emails the code on a background executor, then starts a
 * countdown and opens a code dialog. A matching code calls recoverLostData, which fetches the
 * backup and fills the form from the newest row. The countdown fields, alertDialog, inputCode and
 * otpEmail carry the state between these steps, and onDestroy clears them.
 */
package com.renralia.hrmwbkslite;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.renralia.hrmwbkslite.UtilityClass.AssignmentRecordDB;
import com.renralia.hrmwbkslite.UtilityClass.CustomAlertDialog;
import com.renralia.hrmwbkslite.UtilityClass.CustomTextTrimmer;
import com.renralia.hrmwbkslite.UtilityClass.DialogAction;
import com.renralia.hrmwbkslite.UtilityClass.DivineAssignmentUtilityClass;
import com.renralia.hrmwbkslite.UtilityClass.GeneralFunctionalClass;
import com.renralia.hrmwbkslite.UtilityClass.MyGeneralClass;
import com.renralia.hrmwbkslite.UtilityClass.VerifyUserEmailOrContact;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DivineAssignmentRecord extends AppCompatActivity {
    /**
     * Form inputs; assignment_year doubles as the record key handed to addRecord, updateRecord and
     * deleteRecord, and its text is also appended to the screen title.
     */
    EditText name, country,
            city, messages, assignment_year, souls_won,
            prayer_time, book_reading, bible_reading, fasting, other_details, email_editText;

    /**
     * Preferences file holding the last saved form values; showLastRecordEntry reads it and
     * EditSharedPrefsOnInputField writes it.
     */
    private static final String FILE_NAME = "myFile";
    /**
     * Bound to the main looper so results from the background email send can be posted back before
     * they touch views or dialogs.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    AssignmentRecordDB assignmentDatabaseRecord;
    Button insert, update,viewRecord;
    AppUpdateManager manager;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    ConstraintLayout parentLayout;
    TextView topTextView;
    /**
     * timeHandler reposts countDownTimer every second; handler2 is only handed to the time
     * formatter and is cleared in onDestroy.
     */
    Handler timeHandler = new Handler();
    Handler handler2 = new Handler();
    /**
     * Reference to the code-entry dialog currently shown, kept so a new dialog can cancel the old
     * one and so the countdown can dismiss it at zero.
     */
    Dialog alertDialog;
    /**
     * Kept as a field so the countdown can be removed on a restart, a correct code, a cancel or
     * onDestroy.
     */
    private Runnable countDownTimer;
    /**
     * Latest trimmed text from the code dialog, set by getTextInput and checked when Verify is
     * pressed; stays null until the user types.
     */
    String inputCode;
    /**
     * Address the code was sent to, captured in SendOtp so the restore uses that address even if
     * the email field is edited afterwards.
     */
    String otpEmail;
    CustomTextTrimmer trimmer = new CustomTextTrimmer();
    CircleImageView backArrow;
    ImageView moreVert;
    Dialog progressDialog;
    /**
     * Single background thread, so email sends run off the main thread one at a time in the order
     * they are submitted.
     */
    ExecutorService executorService = Executors.newSingleThreadExecutor();
    /**
     * In this class this instance is used only to release resources in onDestroy; backup and
     * restore each build their own instance with the email.
     */
    DivineAssignmentUtilityClass divineAssignmentUtilityClass = new DivineAssignmentUtilityClass();
    VerifyUserEmailOrContact verifyUserEmailOrContact = new VerifyUserEmailOrContact();
    /**
     * Seconds left on the countdown; startTimer resets it to 180 before every run, so 59 only
     * applies before the first run.
     */
    int timeTick = 59;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView; requesting them after the
        // content is set throws.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        supportRequestWindowFeature(AppCompatDelegate.FEATURE_SUPPORT_ACTION_BAR_OVERLAY);
        setContentView(R.layout.activity_spiritual_record);
        initViews();
        // Opened after initViews and before any button can be pressed, because every record action
        // reads this helper.
        assignmentDatabaseRecord = new AssignmentRecordDB(this);
        manager = AppUpdateManagerFactory.create(this);
        insert.setOnClickListener(v -> insertUserRecord());
        update.setOnClickListener(v -> updateRecord());
        backArrow.setOnClickListener(v -> finish());
        moreVert.setOnClickListener(this::openMenu);
        viewRecord.setOnClickListener(v-> startActivity(new Intent(DivineAssignmentRecord.this,ViewIndividualRecs.class)));
        // The year field is still empty at this point, so the title starts with a trailing comma
        // until the saved year is restored below.
        topTextView.setText(getString(R.string.assignment_database) + "," + assignment_year.getText().toString());
        // Must be registered before showLastRecordEntry, so that setting the saved year fires the
        // watcher and refreshes the title and the insert button.
        enableInsertButton();
        showLastRecordEntry();//update all inputs
        // Reuses the field for the theme file after showLastRecordEntry has read FILE_NAME through
        // it; a missing night-mode flag counts as false and selects the default icon.
        sharedPreferences = getSharedPreferences("Theme type selected", MODE_PRIVATE);
        if (sharedPreferences.getBoolean("night mode", false)) {
            moreVert.setImageResource(R.drawable.baseline_more_vert_24_white);
        } else {
            moreVert.setImageResource(R.drawable.ic_baseline_more_vert_24);
        }
    }
    private void openMenu(View v) {
        PopupMenu pop=new PopupMenu(this,v);
        pop.inflate(R.menu.assignment_db_menu);
        // Returns true for the four handled items to consume the click; any other id returns
        // false.
        pop.setOnMenuItemClickListener((item) -> {
            int id = item.getItemId();
            if(id==R.id.backUp_data){
                // The menu's anchor view is passed through to the backup helper unchanged.
                startBackupProcess(v);
                return true;
            } else if (id == R.id.RecoverLostData) {
                SendOtp();
                return true;
            } else if (id == R.id.delete) {
                deleteRecord();
                return true;
            }
            else if(item.getItemId()== R.id.instruction_record){
                helpDIalog();
                return true;
            }else{
                return false;
            }
        });
        pop.show();
    }

    private void startBackupProcess(View v){
        String email = email_editText.getText().toString();
        // Whitespace-only input counts as empty, but the untrimmed text is what gets sanitized and
        // sent to the helper.
        if (email.trim().isEmpty()) {
            email_editText.setError("this field should not be empty");
            email_editText.requestFocus();
        }else{
            String sanitizedEmail = trimmer.sanitizeText(email);

            DivineAssignmentUtilityClass db_backUp_restore_rec = new DivineAssignmentUtilityClass(DivineAssignmentRecord.this, sanitizedEmail);
            db_backUp_restore_rec.convertSQLiteToJSON(v);
        }
    }
    private void initViews(){
        name = (EditText) findViewById(R.id.yourname);
        country = (EditText) findViewById(R.id.yourLocation);
        city = (EditText) findViewById(R.id.yourCITY);
        messages = (EditText) findViewById(R.id.number_of_messages);
        assignment_year = (EditText) findViewById(R.id.assignmentYEAR);
        email_editText = (EditText) findViewById(R.id.keyEmail);
        souls_won = (EditText) findViewById(R.id.number_of_souls);
        prayer_time = (EditText) findViewById(R.id.prayerTime);
        insert = (Button) findViewById(R.id.insertRecord);
        update = (Button) findViewById(R.id.updateRecord);
        viewRecord = (Button) findViewById(R.id.ViewRecord);
        book_reading = (EditText) findViewById(R.id.list_completed_books);
        bible_reading = (EditText) findViewById(R.id.list_completed_bible_books);
        parentLayout = (ConstraintLayout) findViewById(R.id.databaseLayout);
        topTextView = (TextView) findViewById(R.id.Title_for_db);
        fasting = (EditText) findViewById(R.id.fasting_times);
        other_details = (EditText) findViewById(R.id.other_details);
        moreVert = (ImageView) findViewById(R.id.moreVert);
        backArrow = (CircleImageView) findViewById(R.id.topAppIcon);
    }
    private void SendOtp() {
        // Trimmed here, so otpEmail and the address the code goes to carry no surrounding spaces.
        String email = email_editText.getText().toString().trim();
        if (email.isEmpty()) {
            email_editText.setError("this field is required for restoring backups");
            email_editText.requestFocus();
            return;
        }
        // The code is stored before sending because verification later compares typed input
        // against this stored copy, not against the local variable.
        String otp = verifyUserEmailOrContact.generateOtpCode();
        verifyUserEmailOrContact.storeOTP(DivineAssignmentRecord.this,otp);
        otpEmail = email;
        // The progress dialog opens before the '@' check, so the invalid-address branch also has
        // to dismiss it.
        progressDialog = GeneralFunctionalClass.CustomProgressDialog(this,"Verifying User Request...",true,false);
        // The only format check is the presence of '@'; for example, "a@b" passes and "ab" shows
        // the snackbar.
        if (email.contains("@")) {
            // The send runs on the executor and its callback may also arrive off the main thread,
            // so every UI step inside it is posted through handler.
            executorService.execute(() -> verifyUserEmailOrContact.SendVerificationEmail(email, otp,
                    "Did you request to restore your Assignment backup record,\n\nif yes enter the verification code in the app to verify your request. Ignore this message if you haven't issued a request.","Restore Assignment Backup Record", isSent -> {
                   // On success the countdown starts first, then the dialog opens in the same
                   // posted block; the message reads timeTick after startTimer has reset it to
                   // 180.
                   if(isSent){
                            handler.post(() -> {
                                startTimer();
                                //send otp success
                                VerifyOtpSent("Enter the verification code sent to "+email +"\n\nrequest new code after 00:"+timeTick);
                            });

                        }
                        else{
                            handler.post(()-> new MaterialAlertDialogBuilder(this)
                                    .setTitle("OTP Delivery failed")
                                    .setMessage(getString(R.string.error_sending_otp))
                                    .setPositiveButton("Support",(d,w)->startActivity(new Intent(DivineAssignmentRecord.this, Contact.class))).show());
                        }
                        // Posted after the success or failure post, so the progress dialog closes
                        // once the result is queued on the main thread, whatever the outcome.
                        handler.post(()->progressDialog.dismiss());

            }));

        } else {
            // Posted rather than called directly, although this branch already runs on the main
            // thread.
            handler.post(()->progressDialog.dismiss());
            Snackbar.make(parentLayout, "Enter a valid email address.", Snackbar.LENGTH_INDEFINITE).setAction("Ok", v -> {
                email_editText.requestFocus();
            }).show();

        }
    }
    private void recoverLostData(){
        String email = otpEmail;
        // A non-empty latest-record cursor means local data exists, so the user is asked to
        // confirm before a backup is fetched.
        Cursor cursor = assignmentDatabaseRecord.getLatestRecord();
        if (cursor.getCount() > 0) {
            new MaterialAlertDialogBuilder(this).setTitle("Restore backup record").setMessage("Hello dear, your record is intact and there is no need to restore backups.\nOnly use the \"Restore backup\" feature if you have lost your record or you want to transfer your data to another device.")
                    .setNegativeButton("Cancel", (dialogInterface, i) -> dialogInterface.cancel())
                    .setPositiveButton("Proceed", (dialogInterface, i) -> {
                        String sanitizedEmail = trimmer.sanitizeText(email);
                        DivineAssignmentUtilityClass db_backUp_restore_rec = new DivineAssignmentUtilityClass(DivineAssignmentRecord.this, sanitizedEmail);
                        // On success the newest row is read back into the form; on failure the
                        // snackbar names the address that had no backup.
                        db_backUp_restore_rec.retrieveDataFromFirebase(isSuccess -> {
                            if (isSuccess) {
                                getLastRecordFromRestoredBackup(email);
                            } else {
                                Snackbar.make(parentLayout,"No backup is associated with the provided email address: "+ email,Snackbar.LENGTH_INDEFINITE).setTextMaxLines(5).setAction("Ok",view->email_editText.requestFocus()).show();
                            }
                        });
                    }).show();

            // Closed right after the dialog is shown; the Proceed handler does not read this
            // cursor.
            cursor.close();
        } else {
            //restore Backup and insert new recs into db
            //start restore data routine
            String sanitizedEmail = trimmer.sanitizeText(email);
            DivineAssignmentUtilityClass db_backUp_restore_rec = new DivineAssignmentUtilityClass(DivineAssignmentRecord.this,sanitizedEmail);
            db_backUp_restore_rec.retrieveDataFromFirebase(isSuccess -> {
                if(isSuccess){
                    getLastRecordFromRestoredBackup(email);
                }
                else{
                    Snackbar.make(parentLayout,"No backup is associated with the provided email address: "+email,Snackbar.LENGTH_INDEFINITE).setTextMaxLines(5).setAction("Ok",view->email_editText.requestFocus()).show();
                }
            });
        }

    }
    private void startTimer(){
        // Removes any running countdown first, so two runnables never decrement timeTick together.
        timeHandler.removeCallbacks(countDownTimer);
        // At one tick per second, 180 gives the code about three minutes before it expires.
        timeTick=180;
        //count down once per second until the code expires
        countDownTimer = new Runnable() {
            @Override
            public void run() {
                // Trace: 180 is shown first, then 179 one second later, down to 1; on the next run
                // timeTick is 0, so the dialog closes and the stored code is cleared.
                if(timeTick==0){
                    alertDialog.dismiss();
                    String title = getString(R.string.assignment_database)+","+assignment_year.getText().toString();
                    topTextView.setText(title);
                    // After clearing, a late entry can no longer match, because non-empty input
                    // never equals an empty stored code.
                    verifyUserEmailOrContact.storeOTP(DivineAssignmentRecord.this,"");
                }
                else {
                    // The formatted remaining time is written into the title view in place of the
                    // database title.
                    MyGeneralClass.FormatNumberIntoTimeFormat(timeTick, handler2, topTextView, "retry after");
                    timeTick--;
                    timeHandler.postDelayed(this, 1000);
                }
            }

        };
        //execute the method
        timeHandler.post(countDownTimer);
    }
    private void VerifyOtpSent(String message) {
        // ask the user for the code that was sent
        CustomAlertDialog captureVerificationCode = new CustomAlertDialog(DivineAssignmentRecord.this, new DialogAction() {

            @Override
            public void positiveAction() {
                // Empty or never-typed input only shows a toast and leaves this method without
                // calling dismiss.
                if(inputCode!=null && !inputCode.isEmpty()) {
                    String StoredOTP = verifyUserEmailOrContact.getStoredOTP(DivineAssignmentRecord.this);
                    // Compares against the stored code, so an expired or cancelled code, both
                    // stored as empty, fails here.
                    if (inputCode.equals(StoredOTP)) {
                        //trigger backup restoration
                        recoverLostData();
                        timeHandler.removeCallbacks(countDownTimer);
                        String title = getString(R.string.assignment_database)+","+assignment_year.getText().toString();
                        topTextView.setText(title);

                    } else {
                        Snackbar.make(parentLayout, "Unable to verify User \u274C", Snackbar.LENGTH_LONG).show();
                        String title = getString(R.string.assignment_database)+","+assignment_year.getText().toString();
                        topTextView.setText(title);
                    }
                    // Reached for both a match and a mismatch, so a wrong code closes the dialog
                    // and needs a fresh request.
                    alertDialog.dismiss();
                }
                else{
                    Toast.makeText(DivineAssignmentRecord.this,"Enter your verification code",Toast.LENGTH_LONG).show();
                }


            }

            @Override
            public void negativeAction() {
                timeHandler.removeCallbacks(countDownTimer);
                String title = getString(R.string.assignment_database)+","+assignment_year.getText().toString();
                topTextView.setText(title);
                // Cancelling clears the stored code, so the emailed code cannot be used later.
                verifyUserEmailOrContact.storeOTP(DivineAssignmentRecord.this,"");

            }

            @Override
            public void getTextInput(String text) {
                // Trimmed on every change, so a code pasted with spaces still matches.
                inputCode = text.trim();
            }
        });
        // Cancels the previous dialog before the field is overwritten; otherwise the old dialog
        // would stay on screen with nothing left referring to it.
        if(alertDialog!=null && alertDialog.isShowing()){
            alertDialog.cancel();
        }
        // Numeric input type, matching a digits-only code.
        alertDialog = captureVerificationCode.openAlertDialog(message,
                "Verify",
                "Cancel",
                true,
                true,
                "Enter verification code",
                InputType.TYPE_CLASS_NUMBER
        );
    }

    private void getLastRecordFromRestoredBackup(String email){
        Cursor cursor = assignmentDatabaseRecord.getLatestRecord();
        // moveToFirst positions the cursor on the newest row; reading columns before that would
        // fail.
        if ((cursor.getCount() > 0)&&(cursor.moveToFirst())) {
            // Column order from getLatestRecord: 0 year, 1 name, 2 country, 3 city, 4 messages, 5
            // souls, 6 prayer, 7 books, 8 bible, 9 fasting, 10 other details.
            String assignment_year_rec = cursor.getString(0);
            String name_rec = cursor.getString(1);
            String country_rec = cursor.getString(2);
            String city_rec = cursor.getString(3);
            String messages_rec = cursor.getString(4);
            String bible_rec = cursor.getString(8);
            String book_rec = cursor.getString(7);
            String souls_won_rec = cursor.getString(5);
            String prayer_time_rec = cursor.getString(6);
            String fasting_rec = cursor.getString(9);
            String other_details_rec = cursor.getString(10);

            //place all the rec in the views
            name.setText(name_rec);
            country.setText(country_rec);
            city.setText(city_rec);
            messages.setText(messages_rec);
            bible_reading.setText(bible_rec);
            book_reading.setText(book_rec);
            souls_won.setText(souls_won_rec);
            prayer_time.setText(prayer_time_rec);
            assignment_year.setText(assignment_year_rec);
            fasting.setText(fasting_rec);
            other_details.setText(other_details_rec);
            // Persists the restored values together with the verified email, so the next launch
            // shows them as well.
            EditSharedPrefsOnInputField(name_rec,country_rec,city_rec,messages_rec,souls_won_rec,prayer_time_rec,book_rec,bible_rec,assignment_year_rec,fasting_rec,other_details_rec,email);
        }

    }
    private void showLastRecordEntry() {
        // Missing keys default to "", so a first run shows an empty form.
        sharedPreferences = getSharedPreferences(FILE_NAME, MODE_PRIVATE);

        String _name = sharedPreferences.getString("sName", "");
        String _country = sharedPreferences.getString("sCountry", "");
        String _city = sharedPreferences.getString("sCity", "");
        String _messages = sharedPreferences.getString("sMessages", "");
        String _bible = sharedPreferences.getString("sBible", "");
        String _book = sharedPreferences.getString("sBook", "");
        String _souls = sharedPreferences.getString("sSouls", "");
        String _prayers = sharedPreferences.getString("sPrayers", "");
        String _assignment = sharedPreferences.getString("Assignment", "");
        String _fasting = sharedPreferences.getString("sFasting", "");
        String _other = sharedPreferences.getString("other details", "");
        String _email = sharedPreferences.getString("email","");
        name.setText(_name);
        country.setText(_country);
        city.setText(_city);
        messages.setText(_messages);
        bible_reading.setText(_bible);
        book_reading.setText(_book);
        souls_won.setText(_souls);
        prayer_time.setText(_prayers);
        // Setting the year fires the watcher, which enables insert and rewrites the title with
        // this year.
        assignment_year.setText(_assignment);
        fasting.setText(_fasting);
        other_details.setText(_other);
        email_editText.setText(_email);

    }

    //method to populate db
    private void insertUserRecord() {
        String db_name = name.getText().toString();
        String db_country = country.getText().toString();
        String db_city = city.getText().toString();
        String db_messages = messages.getText().toString();
        String db_souls_won = souls_won.getText().toString();
        String db_prayer_time = prayer_time.getText().toString();
        String db_bible_read = bible_reading.getText().toString();
        String db_book_read = book_reading.getText().toString();
        String db_fasting = fasting.getText().toString();
        String db_other = other_details.getText().toString();
        String email_option = email_editText.getText().toString();
        String assignmentID = assignment_year.getText().toString();
        // Preferences are saved before the database write, so the form is remembered even when the
        // insert fails.
        EditSharedPrefsOnInputField(db_name, db_country, db_city, db_messages, db_souls_won, db_prayer_time, db_book_read, db_bible_read, assignmentID, db_fasting, db_other, email_option);

        // On false, the snackbar explains the failure as a record already existing for that year
        // and points the user to Update instead.
        boolean is_record_inserted = assignmentDatabaseRecord.addRecord(db_name, db_country, db_city, db_messages, db_souls_won, db_prayer_time, db_book_read, db_bible_read, assignmentID, db_fasting, db_other);
        if (is_record_inserted) {
            Snackbar.make(parentLayout, "New Record Details added successfully", Snackbar.LENGTH_LONG)
                    .setAction("View", v->{
                        startActivity(new Intent(DivineAssignmentRecord.this,ViewIndividualRecs.class));
                    })
                    .show();
        } else {
            Snackbar.make(parentLayout, "Failed to add Record,Process failed.\n Reason: The year 2023 is used as the primary key for keeping this year's assignment record. Use the Insert button only once to add a new assignment year's record, afterwards, use the update button to Update all subsequent changes for a given assignment year. for instance, when you change the assignment year to 2024, you will use the Insert button only once to start the new year record, then whenever you make any changes for 2024, for instance you added a new prayer time, use the update button to update the records.", Snackbar.LENGTH_INDEFINITE).setTextMaxLines(18).setAction("Ok", v -> {
                           }).show();
        }
    }

    //method to update the db record
    private void updateRecord() {
        String db_name = name.getText().toString();
        String db_country = country.getText().toString();
        String db_city = city.getText().toString();
        String db_messages = messages.getText().toString();
        String db_souls_won = souls_won.getText().toString();
        String db_prayer_time = prayer_time.getText().toString();
        String db_bible_read = bible_reading.getText().toString();
        String db_book_read = book_reading.getText().toString();
        String db_fasting = fasting.getText().toString();
        String db_other = other_details.getText().toString();
        String email_option = email_editText.getText().toString();
        String assignmentID = assignment_year.getText().toString();
        EditSharedPrefsOnInputField(db_name, db_country, db_city, db_messages, db_souls_won, db_prayer_time, db_book_read, db_bible_read, assignmentID, db_fasting, db_other, email_option);

        // The row to change is chosen by the year text, so editing the year first updates a
        // different year's record, or none at all.
        boolean is_record_insert = assignmentDatabaseRecord.updateRecord(db_name, db_country, db_city, db_messages, db_souls_won, db_prayer_time, db_book_read, db_bible_read, assignmentID, db_fasting, db_other);
        if (is_record_insert) {
            Snackbar.make(parentLayout, "Record Updated successfully", Snackbar.LENGTH_LONG).setActionTextColor(Color.WHITE).setAction("View", v->{
                startActivity(new Intent(DivineAssignmentRecord.this,ViewIndividualRecs.class));
            })
                    .show();
        } else {
            Snackbar.make(parentLayout, "Failed to update Record. Visit the Help menu at the Top for clarification", Snackbar.LENGTH_INDEFINITE).setTextMaxLines(2).setAction("oK", v -> {
                            }).show();
        }
    }


    //edit sharedPreferrence on input change in the field
    private void EditSharedPrefsOnInputField(String name_text, String country_text, String city_txt,
                                             String messages_txt, String souls_won_txt, String prayer_txt,
                                             String bible, String book, String assignment_year_txt, String fasting_txt
            , String other_details_txt, String email_text) {
        // apply() writes in the background and returns at once; values are visible to readers of
        // the same preferences immediately.
        editor = getSharedPreferences(FILE_NAME, MODE_PRIVATE).edit();
        editor.putString("sName", name_text);
        editor.putString("sCountry", country_text);
        editor.putString("sCity", city_txt);
        editor.putString("sMessages", messages_txt);
        editor.putString("sPrayers", prayer_txt);
        editor.putString("sSouls", souls_won_txt);
        // Callers pass book text into the parameter named bible and bible text into book, so
        // "sBible" ends up holding the bible-reading text; in insertUserRecord, db_book_read goes
        // to bible and db_bible_read goes to book. Keep the argument order when editing callers.
        editor.putString("sBible", book);
        editor.putString("sBook", bible);
        editor.putString("Assignment", assignment_year_txt);
        editor.putString("sFasting", fasting_txt);
        editor.putString("other details", other_details_txt);
        editor.putString("email", email_text);
        editor.apply();
    }

    private void helpDIalog() {
        // This local builder shadows the alertDialog field, so the code-entry dialog reference is
        // left untouched.
        MaterialAlertDialogBuilder alertDialog = new MaterialAlertDialogBuilder(this);
        alertDialog.setTitle("Help");
        alertDialog.setMessage(
                "The Assignment Year section is used as the primary key for inserting and retrieving assignment records. For every year Use the \"Insert\" button only once to insert a new year's record into the database then afterwards use the \"update\" button to Update all subsequent changes you make to the given assignment year's record. For instance, when you change the assignment year to 2024, you will use the  \"Insert\" button only once to insert the new year's record into the database, then whenever you make any changes to 2024 assignment record, for instance you added a new prayer time, use the update button to update the records. \nAlways backup your records against future phone damage or lose. Your records are saved locally on your device while the backup records are saved on google cloud secured servers."
        );
        alertDialog.setPositiveButton("Ok", (d, w) -> {
            d.dismiss();
        });
        alertDialog.show();
    }

    private void enableInsertButton() {
        assignment_year.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Any edit to the year re-enables insert; this watcher never disables it.
                insert.setEnabled(true);
                String title = getString(R.string.assignment_database)+","+assignment_year.getText().toString();
                topTextView.setText(title);
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The title is refreshed both during and after each change, so it always ends with
                // the current year.
                String title = getString(R.string.assignment_database)+","+assignment_year.getText().toString();
                topTextView.setText(title);
            }
        });
    }

    private void deleteRecord() {
        // Captured when the warning opens and used only in the success text; the delete itself
        // reads the field again when the button is pressed.
        String year = assignment_year.getText().toString();
        String back = "Dear " + name.getText().toString() + ", can i help?";
        String back_1 = "Dear Friend, can i help?";
        String pre_message = name.getText().toString();
        // With no name the greeting falls back to the generic one; for example, the name "Ann"
        // gives "Dear Ann, can i help?".
        if (pre_message.isEmpty()) {
            pre_message = back_1;
        } else {
            pre_message = back;
        }
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setTitle("Warning");
        builder.setIcon(R.drawable.baseline_warning_24);
        builder.setMessage(pre_message + " Are you trying to delete a text field? if yes then you don't need to use this delete button. Instead, just modify or make changes to the text and click on update record. The delete function will erase the entire record for the year.");

        builder.setPositiveButton("Delete records for this year", (d, w) -> {
            if (assignmentDatabaseRecord.deleteRecord(assignment_year.getText().toString())) {
                Snackbar.make(parentLayout, year + "The current year Record is deleted", Snackbar.LENGTH_LONG).setActionTextColor(Color
                        .parseColor("#0D47A1")).setAction("Inspect", view->{
                    // The form and the saved preferences are cleared only if Inspect is tapped;
                    // otherwise the deleted year's data stays in the form.
                    ResetAllTextField();

                            startActivity(new Intent(DivineAssignmentRecord.this,ViewIndividualRecs.class));
                        })
                        .show();
            } else {
                Snackbar.make(parentLayout, "Failed to delete record. Maybe you haven't provided the year. Type the right assignment year you want to delete.", Snackbar.LENGTH_INDEFINITE).setTextMaxLines(4).setActionTextColor(Color.parseColor("#0D47A1")).setAction("ok", view -> {
                                }).show();
            }
        });
        builder.setNegativeButton("Cancel", (d, w) -> {
            d.dismiss();
        });
        builder.show();
    }
    private void ResetAllTextField(){
        name.setText("");
        country.setText("");
        city.setText("");
        messages.setText("");
        bible_reading.setText("");
        book_reading.setText("");
        souls_won.setText("");
        prayer_time.setText("");
        assignment_year.setText("");
        fasting.setText("");
        other_details.setText("");
        email_editText.setText("");
        // The preferences are also blanked, so the cleared form stays empty after a restart;
        // clearing the year also fires the watcher.
        EditSharedPrefsOnInputField("","","","","","","","","","","","");


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the record database opened in onCreate.
        assignmentDatabaseRecord.close();
        divineAssignmentUtilityClass.releaseExecutorServiceAndHandler();
        // shutdown lets an email send that is already queued finish but refuses new ones.
        executorService.shutdown();
        if (countDownTimer != null) {
            timeHandler.removeCallbacks(countDownTimer);
        }

        // Drops pending posts so no late send callback touches views or dialogs of the destroyed
        // activity.
        handler.removeCallbacksAndMessages(null);
        handler2.removeCallbacksAndMessages(null);
        // Clears the stored code so a code sent before the activity closed cannot verify a restore
        // later.
        verifyUserEmailOrContact.storeOTP(DivineAssignmentRecord.this,"");
    }


}
