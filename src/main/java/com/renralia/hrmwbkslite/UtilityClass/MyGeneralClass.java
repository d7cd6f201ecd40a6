/*
 * Gathers UI and data helpers for the app's screens: full-screen dialogs for applying a wallpaper
 * and for submitting a quiz score, a chained popup tour, an emoji picker popup, an ad menu,
 * back-press handling, avatar initials and profile pictures, small text and time formatters, and a
 * Firestore notification writer. Quiz submission flows from submitQuizResultDialog, which
 * validates the form and saves contestant details to SharedPreferences and a local database, into
 * submitResultsToDB, which creates or merges a record under topContestants in Firebase Realtime
 * Database through per-field transactions. The instance field sharedPreferences is shared state:
 * submitQuizResultDialog assigns it and storeContestIDSharepref reads it, so that order must hold.
 * Most helpers are static; the dialogs, the name lookup and the notification writer need an
 * instance, and DisplayUserNameFromRealtimeDB keeps its results in the instance map userNames
 * between calls.
 */
package com.renralia.hrmwbkslite.UtilityClass;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.renralia.hrmwbkslite.Databases.ContestIDstore;
import com.renralia.hrmwbkslite.Databases.SelectedWallpaperStoreDB;
import com.renralia.hrmwbkslite.Databases.UserWallpaperStore;
import com.renralia.hrmwbkslite.R;
import com.renralia.hrmwbkslite.adapter.EmojiCategoryAdapter;
import com.renralia.hrmwbkslite.interfaces.ChatRoomActivityCallback;
import com.renralia.hrmwbkslite.model.ContestantResult;
import com.renralia.hrmwbkslite.model.EmojiCategory;
import com.renralia.hrmwbkslite.model.MainNavBtnModel;
import com.renralia.hrmwbkslite.securityClass.Helper;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Instance state is limited to sharedPreferences, contestIdPref and userNames, so one instance can
 * serve several calls, but cached user names live only as long as the instance does.
 */
public class MyGeneralClass {



    /**
     * Shows a full-screen dialog previewing the wallpaper with its title; Apply records it as the
     * selected wallpaper and notifies the hosting screen. The preview is loaded from the wallpaper
     * string, not from imageUri, which only helps decide the branch together with sender.
     */
    public void openSelectedWallpaperView(Context context, String wallpaper, String title, String sender ,Uri imageUri) {
    Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.wallpaper_selected_layout);

    ImageView imageView = dialog.findViewById(R.id.imageView);
    TextView wallpaperTitle = dialog.findViewById(R.id.title);
        CircleImageView goBackBtn = dialog.findViewById(R.id.goBack);
    Button applyBtn = dialog.findViewById(R.id.apply);
    // Glide is bound to the ImageView, so the load follows that view's lifecycle.
    Glide.with(imageView)
            .load(wallpaper)
            .into(imageView);

        wallpaperTitle.setText(title);

        // Going back only closes the dialog; nothing is stored.
        goBackBtn.setOnClickListener(v ->dialog.dismiss());

        applyBtn.setOnClickListener(v->{

    // Only sender equal to the exact text "from user" with a non-null imageUri takes the
    // user-wallpaper path; any other combination, including "from user" with a null Uri, goes to
    // the else branch and only records the selection.
    if (sender.equals("from user")&& imageUri != null){
        // Both helpers are opened in try-with-resources, so they are closed when the block ends,
        // even when a step throws.
        try(SelectedWallpaperStoreDB dbHelper = new SelectedWallpaperStoreDB(context);
            UserWallpaperStore wallpaperDb = new UserWallpaperStore(context)){
            // The selection is recorded only after saving into the user wallpaper store succeeds;
            // if either call returns false, no alert appears and the callback is skipped.
            if (wallpaperDb.storeUserWallpaper(title, wallpaper)){
            if(dbHelper.addWallpaperToDB("hbrWp", title, wallpaper)){
                MaterialAlertDialogBuilder alert = new MaterialAlertDialogBuilder(context);
                alert.setTitle("Wallpaper Changed");
                alert.setMessage(title+" is applied successfully, Visit the chat room to see changes");
                alert.setPositiveButton("ok",(dialog1, which) -> {
                    dialog1.dismiss();
                });
                // After the alert, context is cast to ChatRoomActivityCallback, so the caller must
                // pass a context implementing it; otherwise the ClassCastException lands in the
                // catch below and the error layout is shown even though both database writes
                // already happened.
                alert.show();
                ((ChatRoomActivityCallback)context         ).onWallpaperApplied(wallpaper);
            }}

        }catch (Exception e){
            // Any failure while opening the stores, saving or casting ends here with a generic
            // message; the dialog stays open so the user can try again.
            GeneralFunctionalClass.CustomErrorLayout(context,"Something went wrong, please try again or report the issue to the support team.");
            Log.e("DBerr", e.getMessage());
        }
    }else{
        // Wallpapers from the other source skip the user store and are only recorded as the
        // selection under the same "hbrWp" key.
        try(SelectedWallpaperStoreDB dbHelper = new SelectedWallpaperStoreDB(context)){
            if(dbHelper.addWallpaperToDB("hbrWp", title, wallpaper)){
                MaterialAlertDialogBuilder alert = new MaterialAlertDialogBuilder(context);
                alert.setTitle("Wallpaper Changed");
                alert.setMessage(title+" is applied successfully.go to the chat room to see changes, if your selected wallpaper is not visible, click on the menu, select refresh.");
                alert.setPositiveButton("ok",(dialog1, which) -> {
                    dialog1.dismiss();
                });
                alert.show();
                ((ChatRoomActivityCallback)context         ).onWallpaperApplied(wallpaper);
            }

        }catch (Exception e){
            GeneralFunctionalClass.CustomErrorLayout(context,"Something went wrong, please try again or report the issue to the support team.");
            Log.e("DBerr", e.getMessage());
        }
    }

});

    // Window size, animation and gravity are set after show(); the dialog fills the screen, uses
    // DialogAnimation and is anchored to the end edge.
    dialog.show();
    dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    dialog.getWindow().getAttributes().windowAnimations=R.style.DialogAnimation;
    dialog.getWindow().setGravity(Gravity.END);

}


    /**
     * Messages for the waiting screen before a quiz; public and static so other classes can read
     * them without an instance. They are plain strings with no format placeholders, so they can be
     * shown as they are.
     */
    public static String[] welcomeQuizText = {
            "Getting ready ... \n Prepare to conquer all lower to top questions",
            "Sharpening your sword of the Spirit... Get ready to dive into the Word!",
            "Calling all Bible champions! Let's see what you know...",
            "Dusting off those scrolls... Prepare for a test of biblical knowledge!",
            "Gird your loins with truth! The quiz is about to begin.",
            "Unlocking ancient wisdom... The questions await.",
            "Journeying through sacred texts... Prepare to be enlightened.",
            "Unveiling hidden truths... The answers lie within.",
            "Delving into the depths of Scripture... Let the challenge commence!",
            "Ascending the mountain of knowledge... One question at a time.",
            "Building a foundation of faith... Starting from the ground up.",
            "Climbing the ladder of biblical understanding... Reach for the top!",
           "\"For the word of God is living and active.\" - Hebrews 4:12, how active are you in the word. Let see how well you know",
           "\"Man shall not live by bread alone, but by every word that proceedeth out of the mouth of God.\" - Mathew 4:4. How well have you fed your soul, the test begins soon",
           "the word of the LORD was unto them precept upon precept,line upon line; here a little, and there a little,... Can you guess the scripture, prepare as the challenge begins",
           "Is your soul dried up, well your score will indicate... \uD83D\uDE0A",
           "We know you are a bible scholar, no copy copy \uD83D\uDE02\uD83D\uDE02 .... well the quiz is awaiting you...",
           "Seems you are little bit anxious, don't be, you haven't been given the spirit of fear, pray for wisdom to conquer the quiz.",
           "You could be the next top contestant good soldier of Christ. display your God given wisdom to the world",
           "When last did you open the bible, you will be exposed today \uD83D\uDE02\uD83D\uDE02, prove the quiz scheduler wrong...",
           "Get thee behind me satan; for it is written, ..... can you tell the next response, the quiz model is tricky, prepare well ...",
           "Psalm 19:8 the commandment of the LORD [is] pure, enlightening the eyes. Be enlightened with intriguing biblical questions as you await the quiz...",
           "Do you sleep in church during preaching, you doze while reading bible, spend much time on social media, don't sleep on the quiz oo, God is watching \uD83D\uDE02",
           "finest bible scholar, pauline intelligence, you seem mighty and great in scriptures, come on excite the quiz model and showcase the glory of God",
           "don't complain on the quiz time, if you know, you know, now prepare to face the challenge"
    };

/**
 * Remarks for a passing but not perfect result; each one asks the user to submit the result to the
 * ranking table.
 */
public static String[] passRemarks = {
        "You are trying to hit an excellent score but you did well dear, submit your result to join the elite ranking table",
        "Great job! You passed the quiz. Submit your result and see where you stand on the elite ranking table!",
        "Well done! You've shown a good grasp of the word of God. Submit your result and join the elite ranking table.",
        "Congratulations on passing! Now, submit your result and claim your spot among the top contenders on the elite ranking table",
        "You've got what it takes! Submit your result and let's see how you rank against others on the elite ranking table",
        "Solid performance! Don't forget to submit your result and become part of the elite ranking"
};

    /**
     * Remarks for a perfect result, parallel to passRemarks.
     */
    public static String[] excellentRemarks = {
    "Perfect score! You're a Bible rabbi! Submit your result and claim your place at the top of the elite ranking table!",
            "Flawless victory! You aced the quiz. Submit your result and let everyone see your mastery on the elite ranking table",
            "Excellent work! You achieved a perfect score. Submit your result and shine among the top performers on the elite ranking table",
            "Outstanding! You demonstrated exceptional knowledge. Submit your result and take your rightful place as a champion on the elite ranking table!",
            "You're a true Bible scholar! A perfect score deserves recognition. Submit your result and celebrate your achievement! we can't wait to see you on the elite ranking table",
            "Pauline intelligence, solid on the rock of ages, immovable by deception and lies, God bless you for showing your perfect knowledge on his word. You deserve to be seen on the elite ranking table, submit your result"
};
/**
 * Assigned in submitQuizResultDialog and read by storeContestIDSharepref; it is null until the
 * dialog method has run on this instance, so storing before that fails.
 */
SharedPreferences sharedPreferences;
/**
 * Name of the preferences file holding the keys "contest id", "name" and "country".
 */
private String  contestIdPref = "contestId";

    /**
     * Builds the full-screen submission form: shows the remark and points, prefills contestant
     * details from preferences, lets the user generate an ID, validates input, then saves locally
     * and uploads. seconds, questionNum, unusedQuestions and phrase are not shown; they are passed
     * on unchanged to submitResultsToDB.
     */
    public void submitQuizResultDialog(Context context, String remarks,int myPoint, int seconds,String questionNum, String unusedQuestions, String phrase){
    Dialog dialog = new Dialog(context);
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.setContentView(R.layout.submit_quiz_results);


    TextView topLevel = dialog.findViewById(R.id.textview);
    TextView scoreRemarks =dialog.findViewById(R.id.remarks);
    TextView scorePoints =dialog.findViewById(R.id.scorePoints);
    Button getId = dialog.findViewById(R.id.contestantId); // get id
    EditText getName = dialog.findViewById(R.id.contestantName);
    TextInputEditText getContestantId = dialog.findViewById(R.id.contestantIdEditText);
    AutoCompleteTextView getCountry = dialog.findViewById(R.id.contestantCountry);

    Button submitBtn = dialog.findViewById(R.id.submit_name);

    GeneralFunctionalClass.pulseAnimation(topLevel, 5000);


    scoreRemarks.setText("Score Remarks: "+remarks);
    scorePoints.setText("Score Point: "+myPoint);

    GeneralFunctionalClass generalFunc = new GeneralFunctionalClass();

    // The country field suggests entries from countryList using the country_list row layout, but
    // free text is still accepted; on submit only emptiness is checked.
    ArrayAdapter<String> countryAdp = new ArrayAdapter<String>(context, R.layout.country_list,generalFunc.countryList);
    getCountry.setAdapter(countryAdp);

    // Keeps the preferences handle in the field so storeContestIDSharepref writes to the same file
    // later.
    sharedPreferences = context.getSharedPreferences(contestIdPref, Context.MODE_PRIVATE);
    // Missing keys come back as empty strings, so a first-time user sees blank fields.
    String storedId = sharedPreferences.getString("contest id", "");
    String storedName = sharedPreferences.getString("name", "");
    String storedCountry = sharedPreferences.getString("country", "");

    // prefill with the previously stored contestant details
    getContestantId.setText(storedId);
    getName.setText(storedName);
    getCountry.setText(storedCountry);

    // With a stored ID the generate button is disabled, so the user keeps the same ID across
    // quizzes and later results merge into the same database record.
    if (!storedId.isEmpty()){
        getId.setEnabled(false);

    }

    // Generating saves nothing; the new ID only fills the field and is stored when the form is
    // submitted. Each press yields a new value.
    getId.setOnClickListener(v->{

         // The "@hbr" suffix is exactly what the submit check looks for; the digits come from
         // GenerateRandomDigits.
         String contestId = GeneralFunctionalClass.GenerateRandomDigits()+"@hbr";
        getContestantId.setText(contestId);
        MaterialAlertDialogBuilder alert = new MaterialAlertDialogBuilder(context);
        alert.setTitle("Contestant ID");
        alert.setMessage("Your Contestant ID is: "+contestId+"\n\nStore the Id or write it down in a note. You might need it to update your score when using the app on a different device.\n\nReason: You need the generated ID to update your score. if you lose your current contest ID, The previous record will become stale and you might need a new contest ID to start all over.");
        alert.setPositiveButton("ok", (dialog1, which) -> {
            dialog1.dismiss();
        });
        alert.show();

    });

    // Checks run in order and stop at the first failure: empty ID, ID without "@hbr", empty name,
    // empty country. For example, ID "12345" fails the second check even when name and country are
    // filled.
    submitBtn.setOnClickListener(v->{
        String name = getName.getText().toString();
        String country = getCountry.getText().toString();
        String contestantId = getContestantId.getText().toString();

        // Trimming means an ID of only spaces counts as empty; the same holds for name and
        // country.
        if (contestantId.trim().isEmpty()){
            getContestantId.setError("contestant id is required");
            getContestantId.requestFocus();
        }else if (!contestantId.contains("@hbr")){
            getContestantId.setError("invalid contestant id, click on generate Id to generate a new one");
            getContestantId.requestFocus();
        }
        else if (name.trim().isEmpty()){
            getName.setError("name is required");
            getName.requestFocus();
        }else if (country.trim().isEmpty()) {
            getCountry.setError("click to select your country");
            getCountry.requestFocus();
        }else {
            // keep the contestant details in shared preferences and the local database
            storeContestIDSharepref(contestantId, name, country);

            // A local database failure is only logged; the upload still runs.
            try (ContestIDstore contestStoreDb = new ContestIDstore(context)){
               contestStoreDb.saveContestIdToLocalDB(contestantId, name, country);
            } catch (Exception e) {
                Log.e("DBErr", e.getMessage());
            }

            // The form dialog stays open after this call; the progress and result alerts come from
            // submitResultsToDB.
            submitResultsToDB(remarks, myPoint, context, name, country, contestantId,seconds,questionNum, unusedQuestions,phrase);
        }
    });

    // Same full-screen, end-anchored window setup as the wallpaper dialog, applied after show().
    dialog.show();
    dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    dialog.getWindow().getAttributes().windowAnimations=R.style.DialogAnimation;
    dialog.getWindow().setGravity(Gravity.END);

}

    /**
     * Needs sharedPreferences to be assigned first; new values replace earlier ones under the same
     * keys, and apply() writes to disk in the background without waiting.
     */
    private void storeContestIDSharepref(String contestantId, String name, String country) {
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putString("contest id", GeneralFunctionalClass.purifyTextForRealTimeDB(contestantId));
    editor.putString("name", name);
    editor.putString("country", country);
    editor.apply();
}

    /**
     * Uploads one result to Realtime Database under topContestants/<contestantID>. A new ID gets
     * the whole record written, then points, timeUsed and one star field set; an existing ID has
     * selected fields merged. Each read-modify-write runs as a transaction, so an increment is
     * retried rather than lost if the stored value changes in between.
     */
    private void submitResultsToDB(
        String remarks, int myPoint, Context context, String getName, String country,
        String contestantID, int timeUsedInSec, String questionNum, String unusedQuest, String phrase) {

    // The progress dialog is dismissed in the star transaction's onComplete for an existing
    // record, and after setValue completes for a new one.
    Dialog dialog = GeneralFunctionalClass.CustomProgressDialog(context, "Submitting results...", true, false);

    // Epoch milliseconds, taken once so the new record and a timestamp update carry the same
    // value.
    long ts = new Date().getTime();
    // Create a new ContestantResult instance with the provided details
    ContestantResult contestant = new ContestantResult(getName, country, GeneralFunctionalClass.GetCurrentDate12Hour(), contestantID,questionNum, unusedQuest,phrase, myPoint, timeUsedInSec, ts);

    // Every read and write below goes through this one node, so the contest ID is the key that
    // makes results from several quizzes merge.
    DatabaseReference topContestantsDBref = FirebaseDatabase.getInstance().getReference("topContestants/" + contestant.getContestID());

    // A single read decides between the two branches; the listener is removed after its first
    // result.
    topContestantsDBref.addListenerForSingleValueEvent(new ValueEventListener() {
        @Override
        public void onDataChange(@NonNull DataSnapshot snapshot) {

            if (snapshot.exists()) {
                /*
                 * The id already exists, we want to update old result.
                 *we alter the totalQuestions, date and user_name to the current values
                 *then get previous points, add new point, save it back
                 *keep the shorter of the previous and the new time used
                 *get previous fourStar or 5star, add +1 save it back
                 *update timestamp*/
               List<String> paths = new ArrayList<>();
               paths.add("totalQuestions");
               paths.add("date");
               paths.add("user_name");
               paths.add("timestamp");
               paths.add("points");
               paths.add("timeUsed");
                // Starts six field transactions at once; the star update below does not wait for
                // them, and none of them report back.
                runUpdateOps(paths);

                // The remark must equal the excellent_remark string resource exactly to count as
                // five stars; any other remark, including a pass remark, adds to fourStars.
                String field = remarks.equals(context.getString(R.string.excellent_remark)) ? "fiveStars" : "fourStars";
                //update stars
                topContestantsDBref.child(field).runTransaction(new Transaction.Handler() {
                    @NonNull
                    @Override
                    public Transaction.Result doTransaction(@NonNull MutableData currentData) {

                        // doTransaction may run more than once and can see null before the server
                        // value is known; null or 0 becomes 1, otherwise the count grows by one,
                        // e.g. 3 becomes 4.
                        Integer currentStars = currentData.getValue(Integer.class);

                        if (currentStars == null || currentStars == 0){
                            currentData.setValue(1);
                        }else {
                            currentData.setValue(currentStars + 1);
                        }
                        return Transaction.success(currentData);
                    }

                    @Override
                    public void onComplete(@Nullable DatabaseError error, boolean committed, @Nullable DataSnapshot currentData) {

                        // This handler, not the field updates, closes the progress dialog and
                        // shows the confirmation; it does not look at committed or error.
                        if (dialog.isShowing()){
                            dialog.dismiss();
                        }

                        MaterialAlertDialogBuilder alert = new MaterialAlertDialogBuilder(context);
                        alert.setTitle("Results Updated");
                        alert.setMessage("Retake more quiz to score more points and stay on top of the ranking table.");
                        alert.setPositiveButton("ok", (dialog1, which) -> {
                            dialog1.dismiss();
                        });
                        alert.show();
                    }
                });

            } else {
                //New Result
                topContestantsDBref.setValue(contestant).addOnCompleteListener(task -> {
                    // Runs once setValue finishes, whether it succeeded or not; each transaction
                    // below captures its own path from the loop.
                    List<String> paths = new ArrayList<>();
                    //as a new result, points and time used are set from this quiz.
                    paths.add("points");
                    paths.add("timeUsed");
                    for (String path : paths) {
                        topContestantsDBref.child(path).runTransaction(new Transaction.Handler() {
                            @NonNull
                            @Override
                            public Transaction.Result doTransaction(@NonNull MutableData currentData) {
                                // These write the same timeUsedInSec and myPoint that were passed
                                // into ContestantResult, as plain numbers.
                                if (path.equals("timeUsed")) {
                                    currentData.setValue(timeUsedInSec);
                                } else if (path.equals("points")) {
                                    currentData.setValue(myPoint);
                                }
                                return Transaction.success(currentData);
                            }

                            @Override
                            public void onComplete(@Nullable DatabaseError error, boolean committed, @Nullable DataSnapshot currentData) {

                            }
                        });
                    }

                    //set contestant to the choice box of 4stars or 5 star depending on the result.
                    String field = remarks.equals(context.getString(R.string.excellent_remark)) ? "fiveStars" : "fourStars";
                    //update stars
                    topContestantsDBref.child(field).runTransaction(new Transaction.Handler() {
                        @NonNull
                        @Override
                        public Transaction.Result doTransaction(@NonNull MutableData currentData) {
                            // A new record starts its star field at 1; the other star field is not
                            // written here.
                            currentData.setValue(1);
                            return Transaction.success(currentData);
                        }

                        @Override
                        public void onComplete(@Nullable DatabaseError error, boolean committed, @Nullable DataSnapshot currentData) {

                        }
                    });

                    // The success alert depends only on the whole-record write; the transactions
                    // above were started either way.
                    if (task.isSuccessful()) {

                        MaterialAlertDialogBuilder alert = new MaterialAlertDialogBuilder(context);
                        alert.setTitle("Results Submitted");
                        alert.setMessage("Results submitted. Retake quiz to score more points and stay on top of the ranking table. Jehovah endue you with more wisdom");
                        alert.setPositiveButton("ok", (dialog1, which) -> {
                            dialog1.dismiss();
                        });
                        alert.show();
                    }

                    // The progress dialog closes on both outcomes.
                    if (dialog.isShowing()){
                        dialog.dismiss();
                    }
                });
            }
        }

        @Override
        public void onCancelled(@NonNull DatabaseError error) {


        }

        // Declared inside the listener so it can read topContestantsDBref and the submitted
        // values; each name in fields gets its own transaction, and a name not in the switch is
        // left unchanged but still returned as success.
        private void runUpdateOps(List<String> fields) {
            for (String field : fields) {
                topContestantsDBref.child(field).runTransaction(new Transaction.Handler() {
                    @NonNull
                    @Override
                    public Transaction.Result doTransaction(@NonNull MutableData currentData) {
                        switch (field) {
                            case "totalQuestions":
                                currentData.setValue(questionNum);
                                break;
                            case "date":
                                currentData.setValue(GeneralFunctionalClass.GetCurrentDate12Hour());
                                break;
                            case "user_name":
                                currentData.setValue(getName);
                                break;
                            case "timestamp":
                                currentData.setValue(ts);
                                break;
                            case "timeUsed":
                                // Keeps the fastest time: stored 120 and new 95 gives 95; stored
                                // 80 and new 95 keeps 80; no stored value takes the new time.
                                Integer currentTime = currentData.getValue(Integer.class);
                                if (currentTime == null) {
                                    currentData.setValue(timeUsedInSec);
                                } else {
                                    int minTime = Math.min(timeUsedInSec, currentTime);
                                    currentData.setValue(minTime);
                                }
                                break;
                            case "points":
                                Integer currentPoints = currentData.getValue(Integer.class);
                                // Points accumulate: stored 40 plus new 10 stores 50; null or 0
                                // takes this quiz's points alone, e.g. 10.
                                if (currentPoints == null || currentPoints == 0) {
                                    currentData.setValue(myPoint);
                                } else {
                                    int maxPoints = currentPoints + myPoint;
                                    currentData.setValue(maxPoints);
                                }
                                break;
                        }
                        return Transaction.success(currentData);
                    }

                    @Override
                    public void onComplete(@Nullable DatabaseError error, boolean committed, @Nullable DataSnapshot currentData) {

                    }
                });
            }
        }
    });

}


    // registers a back handler that finishes fromActivity, opening toActivity first unless only finishing is requested
    public static void CallOnBackPressed(AppCompatActivity fromActivity, Activity toActivity,boolean justFinishMetodOnly
        ) {
    // Being enabled, this callback receives back presses in place of the default handling.
    OnBackPressedCallback callback = new OnBackPressedCallback(true /* enabled by default */) {
        @Override
        public void handleOnBackPressed() {
            // Handle the back button event here
           if (justFinishMetodOnly){
               fromActivity.finish();
           }else {
               // Only toActivity's class is used; the passed instance itself is not started or
               // changed.
               Intent homePage = new Intent(fromActivity, toActivity.getClass());
               fromActivity.startActivity(homePage);
               // fromActivity finishes after starting the target, so it leaves the back stack.
               fromActivity.finish();
           }
        }
    };

    // Added without a LifecycleOwner, so the callback stays registered with the dispatcher until
    // it is removed.
    fromActivity.getOnBackPressedDispatcher().addCallback(callback);
}



/**
 * Shows up to two initials of a name on a view and tints its background with a random hue. Words
 * are split on runs of whitespace after trimming: " mary  ann lee " gives "MA"; a single word
 * gives one letter; null or empty gives an empty string. setText must be a TextView or the cast
 * throws.
 */
public static void trimLettersFromUserName(String getUserName, View setText) {
    String abbrName = "";
        if (getUserName != null && !getUserName.isEmpty()) {
        String[] parts = getUserName.trim().split("\\s+");
        for (int i = 0; i < parts.length && i < 2; i++) {
            if (!parts[i].isEmpty()) {
                // Uppercases with the device locale, so locale-specific case rules apply.
                abbrName += parts[i].substring(0, 1).toUpperCase(Locale.getDefault());
            }
        }
    }
        ((TextView) setText).setText(abbrName);

    Random random = new Random();
    // Hue falls in 0..359; each call picks a new colour, so the same name can get a different tint
    // each time it is drawn.
    int hue = random.nextInt(360);
    // HSVToColor reads the array as hue, saturation, value, so lightness acts as the value: full
    // saturation at 70% brightness.
    int saturation = 1;
    float lightness = 0.7f;

    //convert hsv to rgb
    int color = Color.HSVToColor(new float[]{hue, saturation, lightness});
    setText.setBackgroundTintList(ColorStateList.valueOf(color));

}

    /**
     * Appends eleven navigation cards, each a string resource and a drawable, in a fixed order.
     * The list is not cleared first, so a second call on the same list adds duplicates.
     */
    public static void homeNavigationViews(Context context, ArrayList<MainNavBtnModel> btnModelList) {

        MainNavBtnModel mainNavBtnModelDevotion = new MainNavBtnModel();
        mainNavBtnModelDevotion.setCardText(context.getString(R.string.daily_devotion));
        mainNavBtnModelDevotion.setCardImageView(R.drawable.dailydevotion);
        btnModelList.add(mainNavBtnModelDevotion);

        MainNavBtnModel mainNavBtnModelBibleBooks = new MainNavBtnModel();
        mainNavBtnModelBibleBooks.setCardText(context.getString(R.string.all_books));
        mainNavBtnModelBibleBooks.setCardImageView(R.drawable.allbooks);
        btnModelList.add(mainNavBtnModelBibleBooks);

        MainNavBtnModel mainNavBtnModelAudioBooks = new MainNavBtnModel();
        mainNavBtnModelAudioBooks.setCardText(context.getString(R.string.audio_books));
        mainNavBtnModelAudioBooks.setCardImageView(R.drawable.audiobook);
        btnModelList.add(mainNavBtnModelAudioBooks);

        MainNavBtnModel mainNavBtnModelBibleQuiz = new MainNavBtnModel();
        mainNavBtnModelBibleQuiz.setCardText(context.getString(R.string.bible_quiz));
        mainNavBtnModelBibleQuiz.setCardImageView(R.drawable.biblequizimg);
        btnModelList.add(mainNavBtnModelBibleQuiz);

        MainNavBtnModel mainNavBtnModelAudioMsgs = new MainNavBtnModel();
        mainNavBtnModelAudioMsgs.setCardText(context.getString(R.string.audio_messages_btn));
        mainNavBtnModelAudioMsgs.setCardImageView(R.drawable.audiomsgsimg);
        btnModelList.add(mainNavBtnModelAudioMsgs);

        MainNavBtnModel mainNavBtnModelVidMsgs = new MainNavBtnModel();
        mainNavBtnModelVidMsgs.setCardText(context.getString(R.string.video_messages_navigator));
        mainNavBtnModelVidMsgs.setCardImageView(R.drawable.videomsgsimg);
        btnModelList.add(mainNavBtnModelVidMsgs);

        MainNavBtnModel mainNavBtnModelChatRoom = new MainNavBtnModel();
        mainNavBtnModelChatRoom.setCardText(context.getString(R.string.chat_room));
        mainNavBtnModelChatRoom.setCardImageView(R.drawable.chatroomimg);
        btnModelList.add(mainNavBtnModelChatRoom);

        MainNavBtnModel mainNavBtnModelCommentary = new MainNavBtnModel();
        mainNavBtnModelCommentary.setCardText(context.getString(R.string.bible_ncommentary));
        mainNavBtnModelCommentary.setCardImageView(R.drawable.commentaryimg);
        btnModelList.add(mainNavBtnModelCommentary);

        MainNavBtnModel mainNavBtnModelLiveStream = new MainNavBtnModel();
        mainNavBtnModelLiveStream.setCardText(context.getString(R.string.live_video_text));
        mainNavBtnModelLiveStream.setCardImageView(R.drawable.baseline_videocam_24);
        btnModelList.add(mainNavBtnModelLiveStream);

        MainNavBtnModel mainNavBtnModelDivineBlogs = new MainNavBtnModel();
        mainNavBtnModelDivineBlogs.setCardText(context.getString(R.string.divine_blogs_full));
        mainNavBtnModelDivineBlogs.setCardImageView(R.drawable.newedified);
        btnModelList.add(mainNavBtnModelDivineBlogs);

        MainNavBtnModel mainNavBtnModelDivineAssignment = new MainNavBtnModel();
        mainNavBtnModelDivineAssignment.setCardText(context.getString(R.string.DivineAssignment));
        mainNavBtnModelDivineAssignment.setCardImageView(R.drawable.divineassignmentimg);
        btnModelList.add(mainNavBtnModelDivineAssignment);
    }


    /**
     * Shows one step of a guided tour below targetView, then moves to the next step when the popup
     * is dismissed. index selects the step in viewList and in textArray, icon, color and
     * flowDirection, so each array needs at least viewList.size() entries.
     */
    public static void ShowTourMessage(
            Context context, View targetView, int index, List<View> viewList,
            int[] icon, int[] color, int[] flowDirection, String[] textArray, ViewGroup container) {

        try {

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View customLayout = inflater.inflate(R.layout.tour_message_layout, container, false);
            TextView textView = customLayout.findViewById(R.id.textview);
            Button cancel_button = customLayout.findViewById(R.id.cancel_button);
            CircleImageView circleImageView = customLayout.findViewById(R.id.imageView);
            LinearLayout linearLayout = customLayout.findViewById(R.id.linearLayout);

            // An index past the list ends the tour; the layout has been inflated but is never
            // shown.
            if (index >= viewList.size()) {
                return;
            }

            int widthPopupWindow = ViewGroup.LayoutParams.WRAP_CONTENT;
            int heightPopupWindow = ViewGroup.LayoutParams.WRAP_CONTENT;
            boolean focusable = true;

            PopupWindow popupWindow = new PopupWindow(customLayout, widthPopupWindow, heightPopupWindow, focusable);

            int[] toolbarLocation = new int[2];
            targetView.getLocationOnScreen(toolbarLocation);
            int x = toolbarLocation[0];
            int y = toolbarLocation[1];

            // Places the popup's top-left at the target's left edge, just below its bottom, in
            // screen coordinates; gravity 0 means no gravity adjustment.
            y += targetView.getHeight();

            try {
                popupWindow.showAtLocation(targetView, 0, x, y);

            } catch (Exception e) {
                e.printStackTrace();
            }

            // null on the last step, which stops the chain.
            View nextTarget = index < viewList.size() - 1 ? viewList.get(index + 1) : null;

            // The last step relabels the button to end the tour.
            if (index == viewList.size() - 1) {
                cancel_button.setText("Finish Tour \uD83D\uDE07");
            }

            textView.setText(textArray[index]);

            circleImageView.setImageResource(icon[index]);

            // color holds resource IDs resolved through the context's resources; an unknown ID
            // throws Resources.NotFoundException, caught below.
            circleImageView.setCircleBackgroundColor(context.getResources().getColor(color[index]));

            // flowDirection values are layout direction constants, switching the icon and text row
            // between left-to-right and right-to-left.
            linearLayout.setLayoutDirection(flowDirection[index]);

            cancel_button.setOnClickListener(v -> {
                popupWindow.dismiss();
            });

            // Dismissing the popup by any means, not only through the button, opens the next step,
            // recursing with index + 1 until the last view.
            popupWindow.setOnDismissListener(() -> {
                if (nextTarget != null) {
                    ShowTourMessage(context, nextTarget, index + 1, viewList, icon, color, flowDirection, textArray, container);
                }
            });

        } catch (Resources.NotFoundException e) {
            // Only missing resources are caught here; other exceptions from this method reach the
            // caller.
            Log.e("TAG", e.getMessage());
        }
    }


    /**
     * Loads a profile picture URL from the user's node into imageView, falling back to
     * baseline_person_pic when the ID is null or empty, the node is missing, or profile_pic is
     * null or empty. The read is asynchronous, so the image changes after the method returns; a
     * cancelled read leaves the current image as is.
     */
    public static void DisplayUserProfilePic(CircleImageView imageView, String userId){
        CustomTextTrimmer trimmer = new CustomTextTrimmer();


        if (userId != null && !userId.isEmpty()){
            Helper helper = new Helper();
            // The user ID goes through sanitizeText before being joined to the users path from
            // Helper.
            String usersRef = helper.UsersRef()+"/"+trimmer.sanitizeText(userId);
            FirebaseDatabase.getInstance().getReference(usersRef).addListenerForSingleValueEvent(new ValueEventListener() {
              @Override
              public void onDataChange(@NonNull DataSnapshot snapshot) {
                  if (snapshot.exists()){
                      String imageUrl = snapshot.child("profile_pic").getValue(String.class);
                      if (imageUrl != null && !imageUrl.isEmpty()){
                          // Glide is given the application context, so the load is not tied to the
                          // screen's lifecycle.
                          Glide.with(imageView.getContext().getApplicationContext())
                                  .load(imageUrl)
                                  .into(imageView);
                      }else {
                          imageView.setImageResource(R.drawable.baseline_person_pic);
                      }
                  }else {
                      imageView.setImageResource(R.drawable.baseline_person_pic);
                  }
              }

              @Override
              public void onCancelled(@NonNull DatabaseError error) {

              }
          });
        }else {
            imageView.setImageResource(R.drawable.baseline_person_pic);
        }

    }

    // The names read so far, by their users path, so that each user gets back only their own name.
    private final Map<String, String> userNames = new HashMap<>();
    /**
     * Returns the name cached for this user path by an earlier call, or null. The read started
     * here is asynchronous: its result goes into userNames after this method returns, so the first
     * call for a user returns null and a later call gets the stored name. A user whose userName is
     * missing is removed from the map.
     */
    public String DisplayUserNameFromRealtimeDB(String userID){
        CustomTextTrimmer trimmer = new CustomTextTrimmer();

        if (userID != null && !userID.isEmpty()){
            Helper helper = new Helper();
            // The map key is the full path including /userName, with the ID sanitized as in
            // DisplayUserProfilePic.
            String usersRef = helper.UsersRef()+"/"+trimmer.sanitizeText(userID)+"/userName";
            FirebaseDatabase.getInstance().getReference(usersRef).addListenerForSingleValueEvent(new ValueEventListener() {
              @Override
              public void onDataChange(@NonNull DataSnapshot snapshot) {
                  if (snapshot.exists()){
                      userNames.put(usersRef, snapshot.getValue(String.class));
                  }else {
                      userNames.remove(usersRef);
                  }
              }

              @Override
              public void onCancelled(@NonNull DatabaseError error) {

              }
          });
            return userNames.get(usersRef);
        }else {
            return null;
        }

    }

    /**
     * Extracts the part of a storage download URL after the first "%2F" up to the query string:
     * "x/images%2Fcat.png?alt=media" gives "cat.png". More encoded slashes stay in the result, so
     * "a%2Fb%2Fc.png?x" gives "b%2Fc.png", and without a "?" the capture runs to the end. No
     * match, or a null url, returns the text "no match found" instead of null.
     */
    public static String getNameFromStorageUrl(String url){

try {
        Pattern pattern = Pattern.compile("%2F([^?]+)");
        Matcher matcher = pattern.matcher(url);
        if (matcher.find()) {
            return matcher.group(1);
        }else {
            return "no match found";
        }
        }catch (Exception e){
        Log.e("TAG", e.getMessage());
        return "no match found";
        }
    }


    /**
     * Opens an emoji picker in a popup half the screen high, placed above emojImageView; a picked
     * emoji is inserted at the cursor in messageEditText. The categories are rebuilt from the
     * EmojisUnicode arrays on every call, in the listed order.
     */
    public static void showEmojiPopUpWindow(Context context, EditText messageEditText, View emojImageView, ConstraintLayout constraintLayout) {


        List<EmojiCategory> emojiCategories = Arrays.asList(
                new EmojiCategory("Smileys & people", Arrays.asList(EmojisUnicode.emojiSmileysAndPeople)),
                new EmojiCategory("Symbols", Arrays.asList(EmojisUnicode.emojisSymbols)),
                new EmojiCategory("Food & Drink", Arrays.asList(EmojisUnicode.emojisFoodAndDrink)),
                new EmojiCategory("Animals & Nature", Arrays.asList(EmojisUnicode.emojisAnimalsAndNature)),
                new EmojiCategory("Activities", Arrays.asList(EmojisUnicode.emojisActivities)),
                new EmojiCategory("Travel & Places", Arrays.asList(EmojisUnicode.emojisTravelAndPlaces)),
                new EmojiCategory("Objects", Arrays.asList(EmojisUnicode.emojisObjects)),
                new EmojiCategory("Flags", Arrays.asList(EmojisUnicode.emojiFlags))
        );
        try {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View customLayout = inflater.inflate(R.layout.custom_emojis_layout,constraintLayout, false);


            RecyclerView recyclerView = customLayout.findViewById(R.id.recyclerview);
            CircleImageView cancel_button = customLayout.findViewById(R.id.cancel_button);

            EmojiCategoryAdapter adapter = new EmojiCategoryAdapter(emojiCategories, context);
            recyclerView.setAdapter(adapter);
            recyclerView.setLayoutManager(new LinearLayoutManager(context));

           // Inserts at the selection start, so with a range selected the emoji goes before it
           // rather than replacing it.
           adapter.getEmojiClicked(clickedEmoji ->{
               int cursorPosition = messageEditText.getSelectionStart();
               messageEditText.getText().insert(cursorPosition, clickedEmoji);
           });


            // context must be an AppCompatActivity for the cast that follows; otherwise the
            // exception is caught below and only logged, and no popup appears.
            DisplayMetrics displayMetrics = new DisplayMetrics();
            ((AppCompatActivity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            // Half the display height in pixels, e.g. a 2400-pixel display gives a 1200-pixel
            // popup.
            int height = displayMetrics.heightPixels/2;


           PopupWindow popupWindow = new PopupWindow(customLayout, ViewGroup.LayoutParams.MATCH_PARENT, height);
           popupWindow.setOutsideTouchable(true);

           // Get the location of the button on screen
           int[] buttonLocation = new int[2];
           emojImageView.getLocationOnScreen(buttonLocation);
           int x = buttonLocation[0];
           // Subtracting the popup height from the button's top places the popup so it ends at the
           // button; getHeight returns the height given in the constructor.
           int y = buttonLocation[1] - popupWindow.getHeight();

            cancel_button.setOnClickListener(v->{
                popupWindow.dismiss();
            });

           popupWindow.showAtLocation(emojImageView, Gravity.TOP, x, y);

        }catch (Exception e){
            Log.e("TAG", "failed to populate emoji");

        }
    }



    /**
     * Shows the ad overflow menu anchored at view. Ad info reads a text from Realtime Database and
     * shows it in a popup; Hide ad asks for confirmation, then hides the passed layout. The
     * listener returns true for these two items and false for any other, leaving them unhandled.
     */
    public static void showAdMenu(Context context, View view, ConstraintLayout linearLayout) {
        PopupMenu menu = new PopupMenu(context, view);
        menu.inflate(R.menu.ad_menu);
        menu.setOnMenuItemClickListener(menuItem -> {
            int id = menuItem.getItemId();
            if (id == R.id.adInfo) {
                FirebaseDatabase.getInstance().getReference("Banner/ad info")
                        .addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot snapshot) {
                                String info = snapshot.getValue(String.class);
                                // No value at the path means no popup.
                                if (info == null) {
                                    return;
                                }
                                // The stored text marks line breaks with "**", e.g. "Line
                                // one**Line two" shows as two lines.
                                info = info.replace("**","\n");
                                GeneralFunctionalClass.showPopupWindow(null,context, view,info,null,null,null,null,null, R.color.Teal_Green);
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError error) {

                            }
                        });
                return true;
            }

            else if (id == R.id.hideAd) {
               MaterialAlertDialogBuilder alert = new MaterialAlertDialogBuilder(context);
               alert.setTitle("Hide Ad");
               alert.setMessage("This ad will be hidden but might reload when the page is revisited. To totally disable all ads, visit the app settings for detailed steps on how to disable all ads.");
               alert.setPositiveButton("Hide", (dialog1, which) ->{
                   // Hiding only changes this layout's visibility; nothing is stored, in line with
                   // the alert's note that the ad may come back.
                   linearLayout.setVisibility(View.GONE);
               });
               alert.setNegativeButton("Cancel", (dialog1, which) -> {
                   dialog1.dismiss();
               });
               alert.show();
                return true;
            }
            return false;
        });
        menu.show();
    }

    /**
     * Shows totalSeconds as minutes and seconds within the hour after a prefix: 3725 seconds gives
     * 62 minutes, shown as 02, with 05 seconds, so "Time 02:05" for the prefix "Time". Whole hours
     * do not appear in the text.
     */
    public static void FormatNumberIntoTimeFormat(int totalSeconds, Handler handler,TextView tick, String remarkingAppend){
        int minutes = totalSeconds / 60;
        int hours = minutes / 60;
        int seconds = totalSeconds % 60;
        int userMinute = minutes % 60;

        // Posting with zero delay sets the text on the handler's thread at its next turn, so with
        // a main-looper handler this can be called from a background thread.
        handler.postDelayed(() -> {
            // %02d pads each part to two digits, formatted with the default locale.
            String timeFormatted = remarkingAppend+" "+String.format(Locale.getDefault(), "%02d:%02d", userMinute,seconds);
            tick.setText(timeFormatted);
        }, 0);
    }



    /**
     * Writes one notification document to the Firestore collection named by
     * NotificationCollection. The document ID comes from timeID and is also stored as the docID
     * field, and the timestamp is filled in by the server at write time. Failures are only logged;
     * success is not reported.
     */
    public void addNotificationToFireStore(String title, String body, String notificationImage, String notificationPostID, String notificationTopic, String userEmail, String otherID){
        Helper helper = new Helper();
        String notificationReference = helper.NotificationCollection();

        FirebaseFirestore notificationDB = FirebaseFirestore.getInstance();

        // Two calls producing the same timeID would target the same document, and set() would
        // replace the first with the second.
        String docID = GeneralFunctionalClass.timeID();

        HashMap<String, Object> notificationMap = new HashMap<>();
        notificationMap.put("docID", docID);
        notificationMap.put("title", title);
        notificationMap.put("body", body);
        notificationMap.put("imageUrl", notificationImage);
        notificationMap.put("postID", notificationPostID);
        notificationMap.put("otherID", otherID);
        notificationMap.put("topic", notificationTopic);
        notificationMap.put("user_email", userEmail);
        notificationMap.put("timestamp", FieldValue.serverTimestamp());


        notificationDB.collection(notificationReference).document(docID).set(notificationMap).addOnFailureListener(e->{
            Log.e("TAG", "failed to add notification");
        });
    }



}
