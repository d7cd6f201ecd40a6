/*
 * Runs a timed multiple-choice quiz screen. When the network receiver first reports online, a
 * welcome dialog shows for 8 s, then every question is read once from the Firebase "quiz" node,
 * shuffled, and up to 30 of them are asked one at a time. A second Firebase read gives the session
 * length in milliseconds and drives a CountDownTimer that empties the progress bar and, when it
 * runs out, forces the answers to be collated. Option buttons record and highlight the chosen
 * text; Next scores it, advances the shared index and counter, and after the last question hands
 * the score to finishQuiz, which picks a star band and a result dialog. A night-mode switch stores
 * its state in shared preferences so the dark colours come back on the next start.
 */
package com.renralia.hrmwbkslite;

import static android.net.ConnectivityManager.CONNECTIVITY_ACTION;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.renralia.hrmwbkslite.UtilityClass.CustomAlertDialog;
import com.renralia.hrmwbkslite.UtilityClass.DialogAction;
import com.renralia.hrmwbkslite.UtilityClass.GeneralFunctionalClass;
import com.renralia.hrmwbkslite.UtilityClass.MyGeneralClass;
import com.renralia.hrmwbkslite.UtilityClass.NetworkChangeReceiver;
import com.renralia.hrmwbkslite.interfaces.NetworkAction;
import com.renralia.hrmwbkslite.model.QuizModel;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.Random;

/**
 * Serves as the click listener for the four option buttons and the Next button, so onClick tells
 * them apart by view id.
 */
public class QuizPage extends AppCompatActivity implements View.OnClickListener {

    LinearProgressIndicator progressBar;
    Button next, optionA, optionB, optionC, optionD;
    /**
     * Holds every fetched question in shuffled order; questionIndex picks the current one, and
     * only the first maximumQuestions entries are ever shown.
     */
    ArrayList<QuizModel> quizModels;
    TextView question, level, questionNumber, scoreCount, timeAllowed, timeLeft;
    CardView QuestionLayout;

    SwitchCompat nightMode;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    int preferNightLight;
    /**
     * Mirrors the night-mode switch; onClick reads it to repaint all four options in dark or light
     * colours before highlighting a choice.
     */
    boolean changeColor;
    CountDownTimer countDownTimer;
    ConstraintLayout level_layout, totalquestion_layout;
    ScrollView option_layout;
    Dialog dialog, customDialog;
    NetworkChangeReceiver networkChangeReceiver;
    /**
     * Upper bound on questions per session; fetchQuestions lowers it when fewer questions arrive,
     * e.g. 12 fetched gives 12.
     */
    int maximumQuestions = 30;
    /**
     * questionIndex is 0-based into quizModels while countQuizQuestion is the 1-based number shown
     * to the user; they advance together, so countQuizQuestion stays equal to questionIndex + 1.
     */
    int score = 0, questionIndex = 0, countQuizQuestion = 1;
    /**
     * selectedAnswer holds the text of the last option tapped for the current question, and is
     * reset to null when Next moves on.
     */
    String selectedAnswer, reg_user_id,reg_user_email;
    /**
     * Session length in milliseconds as read from Firebase; it stays 0 when that value is not
     * read.
     */
    long quizMaxTimeAllowed;
    private boolean isFetched;
    GeneralFunctionalClass functionalClass;GeneralFunctionalClass.User user;
    /**
     * timerValue counts the remaining seconds down from the allowed time; totalquestion is the
     * session's question count and the base of every score band in finishQuiz.
     */
    int timerValue, totalquestion;

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so these calls come first.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        supportRequestWindowFeature(AppCompatDelegate.FEATURE_SUPPORT_ACTION_BAR_OVERLAY);
        setContentView(R.layout.activity_quiz_page);
        progressBar = findViewById(R.id.progressIndicator);
        next = findViewById(R.id.next_btn);
        question = findViewById(R.id.Question);
        optionA = findViewById(R.id.opA);
        optionB = findViewById(R.id.opB);
        optionC = findViewById(R.id.opC);
        optionD = findViewById(R.id.opD);
        level = findViewById(R.id.setlevel);
        questionNumber = findViewById(R.id.Qnumber);
        nightMode = findViewById(R.id.night_mode);
        QuestionLayout = findViewById(R.id.questionlayout);
        level_layout = findViewById(R.id.levelLayout);
        totalquestion_layout = findViewById(R.id.totalquestion);
        option_layout = findViewById(R.id.optionlayout);
        timeLeft = findViewById(R.id.timeLeft);
        timeAllowed = findViewById(R.id.timeAllowed);
        scoreCount = findViewById(R.id.scoreCount);
        functionalClass = new GeneralFunctionalClass();
        // These details are read only when an excellent or 4-star result is submitted in
        // finishQuiz.
        user = functionalClass.getUserDetailsOnly(this);
        quizModels = new ArrayList<>();

        //overrides the back button on the phone, should the user try to get back without completing exam
        MyGeneralClass.CallOnBackPressed(QuizPage.this, new QuizFrontPage(),false);

        handleEventListeners();
        // The receiver is registered last; its first online report starts the question fetch.
        handleNetworkChange();
    }

    /*-------------------------------------------------------------------------------*/
    /*=======================HANDLE FUNCTIONS========================================*/
    private void handleEventListeners() {
        optionA.setOnClickListener(this);
        optionB.setOnClickListener(this);
        optionC.setOnClickListener(this);
        optionD.setOnClickListener(this);
        next.setOnClickListener(this);
        // Toggling the switch recolours only the question card and its text and saves the choice
        // as mode 1 or 0; the option buttons take the new colours on the next click through
        // changeColor.
        nightMode.setOnCheckedChangeListener((compoundButton, b) -> {
            if (b) {
                changeColor = true;
                QuestionLayout.setCardBackgroundColor(Color.parseColor("#FF000000"));
                question.setTextColor(Color.WHITE);
                nightMode.setText(R.string.normalmode);
                editor = sharedPreferences.edit();
                editor.putInt("mode", 1);
                editor.apply();
            } else {
                changeColor = false;
                QuestionLayout.setCardBackgroundColor(Color.WHITE);
                question.setTextColor(Color.BLACK);
                nightMode.setText(R.string.nightmode);
                editor = sharedPreferences.edit();
                editor.putInt("mode", 0);
                editor.apply();
            }
        });
        // The preferences are opened after the listener is attached but before setChecked below,
        // which fires that listener and needs them.
        sharedPreferences = getSharedPreferences("nightLightForQuiz", MODE_PRIVATE);
        // The saved mode is applied on start, and the switch shows it.
        preferNightLight = sharedPreferences.getInt("mode", 0);
        if (preferNightLight == 1) {
            // setChecked(true) runs the listener above, which paints the card black and writes
            // mode 1 again; the lines that follow then replace the card colour with veryDarkGrey
            // and darken the option buttons too.
            nightMode.setChecked(true);
            QuestionLayout.setCardBackgroundColor(QuizPage.this.getResources().getColor(R.color.veryDarkGrey));
            question.setTextColor(Color.WHITE);
            optionA.setBackgroundColor(QuizPage.this.getResources().getColor(R.color.veryDarkGrey));
            optionB.setBackgroundColor(QuizPage.this.getResources().getColor(R.color.veryDarkGrey));
            optionC.setBackgroundColor(QuizPage.this.getResources().getColor(R.color.veryDarkGrey));
            optionD.setBackgroundColor(QuizPage.this.getResources().getColor(R.color.veryDarkGrey));
            optionA.setTextColor(Color.WHITE);
            optionB.setTextColor(Color.WHITE);
            optionC.setTextColor(Color.WHITE);
            optionD.setTextColor(Color.WHITE);
            nightMode.setText(R.string.normalmode);
            changeColor = true;
        }
    }
    private void handleNetworkChange() {
        // The receiver calls back into these two methods as connectivity changes.
        networkChangeReceiver = new NetworkChangeReceiver(new NetworkAction() {
            @Override
            public void whenOnline() {
                // The receiver can report "online" more than once (on registration and on each
                // reconnect); this guard, set as the fetch starts, keeps questions from being
                // appended twice, also for a reconnect during the 8 s delay.
                if (!isFetched) {
                    isFetched = true;
                    fetchQuestions();
                }
            }

            @Override
            public void whenOffline() {
                // Each offline report builds and shows a new dialog; the timer and the current
                // question carry on.
                new MaterialAlertDialogBuilder(QuizPage.this).setTitle("You're offline")
                        .setMessage("Connect to the internet for questions to load properly. Questions are loaded from an online repository set up by the app engineers.")
                        .setPositiveButton("ok", (dialogInterface, i) -> dialogInterface.dismiss())
                        .show();
            }
        });

        // Stays registered until onDestroy unregisters it.
        registerReceiver(networkChangeReceiver, new IntentFilter(CONNECTIVITY_ACTION));
    }

    @SuppressLint("SetTextI18n")
    private void fetchQuestions() {
        //random texts for the progress Dialog text while fetching questions from database
        int random = new Random().nextInt(MyGeneralClass.welcomeQuizText.length);
        // The progress dialog covers both the fixed 8 s wait and the read, and is dismissed when
        // the data arrives.
        customDialog = GeneralFunctionalClass.CustomProgressDialog(QuizPage.this,MyGeneralClass.welcomeQuizText[random],true,false);
        new Handler().postDelayed(() -> {
            if (isDestroyed()) return; // the user left during the welcome: no fetch, no timer
            // A single-value read: the questions are loaded once, and later changes to the node
            // are not delivered to this listener.
            FirebaseDatabase.getInstance().getReference("quiz").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    for (DataSnapshot dataSnapshot : snapshot.getChildren()) {
                        QuizModel model = dataSnapshot.getValue(QuizModel.class);
                        // Every child is added as-is; an empty "quiz" node gives an empty list,
                        // which closes the quiz below before any question is shown.
                        quizModels.add(model);

                    }
                    if (customDialog.isShowing()){
                        customDialog.dismiss();
                    }
                    if (quizModels.isEmpty()) {
                        Toast.makeText(QuizPage.this, "No quiz questions are available", Toast.LENGTH_LONG).show();
                        finish();
                        return;
                    }
                    // A session asks at most maximumQuestions (30), fewer when fewer were fetched.
                    maximumQuestions = Math.min(maximumQuestions, quizModels.size());
                    // Shuffling the whole list means each session takes a different first
                    // maximumQuestions entries.
                    Collections.shuffle(quizModels);
                    // The first question is shown before the duration read returns, so it can be
                    // read and answered while the timer is still being set up.
                    setQuestionOnCurrentIndex();
                    quizTimer();
                    // Fixed here and used as the denominator for every band in finishQuiz.
                    totalquestion = maximumQuestions;
                    // Builds the counter after the label, e.g. "1/30" for the first of 30
                    // questions.
                    String text = getString(R.string.total_questions) + String.format(Locale.getDefault(), "%d/%d", countQuizQuestion, maximumQuestions);
                    questionNumber.setText(text);
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {

                }
            });
        },8000);

    }

    /* This section is for Banner and quiz settings */
    private void quizTimer() {
        //retrieving the time used duration limit for this quiz.
        FirebaseDatabase.getInstance().getReference("Banner/quizInfo/quiz duration").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // When the duration node is missing or null, no timer is created, countDownTimer
                // stays null and the quiz has no time limit.
                if (snapshot.exists()) {
                    //get the quiz time duration in millis for this session
                    if (snapshot.getValue(Long.class) != null) {
                        quizMaxTimeAllowed = snapshot.getValue(Long.class);
                        // Converts to whole seconds, e.g. 600000 ms gives 600, which becomes the
                        // progress bar maximum so the bar shrinks from full as seconds run down.
                        timerValue = (int) quizMaxTimeAllowed / 1000;
                        progressBar.setMax(timerValue);
                        String timerValueString1 = "time allowed: " + quizMaxTimeAllowed / 1000;
                        timeAllowed.setText(timerValueString1);

                        //instantiate the quiz timer
                        countDownTimer = new CountDownTimer(quizMaxTimeAllowed, 1000) {
                            @SuppressLint("SetTextI18n")
                            @Override
                            public void onTick(long l) {
                                --timerValue;
                                progressBar.setProgress(timerValue);
                                String timerValueString = "time left: " + timerValue;
                                timeLeft.setText(timerValueString);
                            }

                            @Override
                            public void onFinish() {
                                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(QuizPage.this);
                                builder.setTitle("TIME UP!!!");
                                // Not cancelable, so the only way out is to collate.
                                builder.setCancelable(false);
                                builder.setMessage("Time up. Collate all answers");
                                builder.setPositiveButton("Collate", (dialogInterface, i) -> {
                                    // An answer chosen for the current question but not yet
                                    // confirmed with Next is credited if correct; no
                                    // confidence-level penalty applies on this path.
                                    if (selectedAnswer != null && selectedAnswer.equals(quizModels.get(questionIndex).getAns())) {
                                        score++;
                                    }
                                    finishQuiz();
                                });

                                builder.show();
                            }
                        }.start();

                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });


    }

    @SuppressLint("SetTextI18n")
    private void setQuestionOnCurrentIndex() {
        // Relies on questionIndex being in range; onClick stops advancing once countQuizQuestion
        // reaches maximumQuestions, which is never above quizModels.size().
        QuizModel currentModelQuiz = quizModels.get(questionIndex);
        String levelText = "Level: " + currentModelQuiz.getLevel();
        level.setText(levelText);
        question.setText(currentModelQuiz.getQuestion());
        optionA.setText(currentModelQuiz.getOpA());
        optionB.setText(currentModelQuiz.getOpB());
        // Options C and D are optional: a null value hides the button, so a question can offer
        // two, three or four choices.
        if (currentModelQuiz.getOpC() != null) {
            optionC.setVisibility(View.VISIBLE);
            optionC.setText(currentModelQuiz.getOpC());
        } else {
            optionC.setVisibility(View.GONE);
        }
        if (currentModelQuiz.getOpD() != null) {
            optionD.setVisibility(View.VISIBLE);
            optionD.setText(currentModelQuiz.getOpD());
        } else {
            optionD.setVisibility(View.GONE);
        }

    }
    /*-------------------------------------------------------------------------------*/
    /*=======================END OF HANDLE FUNCTIONS=================================*/

    @SuppressLint({"UseCompatLoadingForDrawables", "ResourceAsColor", "SetTextI18n"})
    @Override
    public void onClick(View view) {
        // Every click first resets all four options to the current theme colours, which clears the
        // highlight of an earlier choice before a new one is painted.
        if (changeColor) {
            optionA.setBackgroundColor(QuizPage.this.getResources().getColor(R.color.veryDarkGrey));
            optionB.setBackgroundColor(QuizPage.this.getResources().getColor(R.color.veryDarkGrey));
            optionC.setBackgroundColor(QuizPage.this.getResources().getColor(R.color.veryDarkGrey));
            optionD.setBackgroundColor(QuizPage.this.getResources().getColor(R.color.veryDarkGrey));
            optionA.setTextColor(Color.WHITE);
            optionB.setTextColor(Color.WHITE);
            optionC.setTextColor(Color.WHITE);
            optionD.setTextColor(Color.WHITE);
        } else {
            optionA.setBackgroundColor(Color.WHITE);
            optionB.setBackgroundColor(Color.WHITE);
            optionC.setBackgroundColor(Color.WHITE);
            optionD.setBackgroundColor(Color.WHITE);
            optionA.setTextColor(Color.BLACK);
            optionB.setTextColor(Color.BLACK);
            optionC.setTextColor(Color.BLACK);
            optionD.setTextColor(Color.BLACK);
        }

        // The cast holds because this listener is attached only to the four option buttons and
        // Next, all of them Buttons.
        Button buttonClicked = (Button) view;
        try {
            if (buttonClicked.getId() == R.id.next_btn) {
                // Throws NullPointerException when Next is pressed with no option chosen; the
                // catch below swallows it, so nothing happens and the question stays.
                if (selectedAnswer.equals(quizModels.get(questionIndex).getAns())) {
                    score++;
                } else if (quizModels.get(questionIndex).getLevel().equals(getString(R.string.confidence_level))) {
                    if (score > 0) {
                        score--;
                    }
                }
                String scoreText = getString(R.string.score) + ": " + score;
                scoreCount.setText(scoreText);
                // On the last question, e.g. 30/30, the score is final, so the results open
                // instead of advancing and Next is disabled to block any further scoring.
                if (countQuizQuestion == maximumQuestions) {
                    finishQuiz();
                    countDownTimer.cancel();
                    next.setEnabled(false);
                    return;
                }
                questionIndex++;
                countQuizQuestion++;
                String questionNum = getString(R.string.total_questions) + String.format(Locale.getDefault(), "%d/%d", countQuizQuestion, maximumQuestions);
                questionNumber.setText(questionNum);
                setQuestionOnCurrentIndex();
                // Clearing the selection means the new question needs a fresh choice before Next
                // does anything.
                selectedAnswer = null;
                // Once the counter shows the last number, e.g. 30/30, the button label switches to
                // results.
                if (countQuizQuestion == maximumQuestions) {
                    next.setText(getString(R.string.results));
                }

            } else {
                // Tapping another option overwrites the earlier selection; only the last tapped
                // text is scored.
                selectedAnswer = buttonClicked.getText().toString();
                buttonClicked.setBackgroundColor(QuizPage.this.getResources().getColor(R.color.hbrLogoPink));
            }
        } catch (Exception e) {
            Log.e("TAG", e.getMessage());
        }

    }

    @SuppressLint("SetTextI18n")
    private void finishQuiz() {
        Random random = new Random();

        // for an excellent score
        if (score == totalquestion) {
            int randomForActivity = random.nextInt(MyGeneralClass.excellentRemarks.length);

            String finalRemark = MyGeneralClass.excellentRemarks[randomForActivity] + "\n\n" + "Your Score is " + score + " Out of " + totalquestion + "\n\n"
                    + "Top Badge earned \u2b50 \u2b50 \u2b50 \u2b50 \u2b50 Out of 5 Stars ";
            // Seconds used, e.g. 600 allowed with 215 left gives 385.
            int timeUsed = (int) (quizMaxTimeAllowed / 1000) - timerValue;
            CustomAlertDialog dialogWrapper = new CustomAlertDialog(QuizPage.this, new DialogAction() {

                @Override
                public void positiveAction() {
                    // A user with no registered email submits with empty email and id strings.
                    if (user.regEmail == null || user.regEmail.isEmpty()) {
                        reg_user_email = "";
                        reg_user_id = "";

                    }
                    else{
                        reg_user_email = user.regEmail;
                        reg_user_id = user.regUserID;
                    }
                    MyGeneralClass mgc= new MyGeneralClass();
                    // Submits the remark, score, seconds used and question count together with the
                    // user's email and id.
                    mgc.submitQuizResultDialog(QuizPage.this, getString(R.string.excellent_remark), score, timeUsed, String.valueOf(totalquestion),reg_user_email,reg_user_id);
                    dialog.dismiss();

                }

                @Override
                public void negativeAction() {
                    QuizPage.this.finish();
                }

                @Override
                public void getTextInput(String textData) {

                }
            });
            // A result dialog still showing is closed first so only one stays on screen; the new
            // one is kept in the dialog field for the positive action and onDestroy.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = dialogWrapper.openAlertDialog(finalRemark, "Submit Results","Cancel",false,true, "",0);

        }
        // for average and pass scores
        else if (score >= totalquestion * 0.5) {
            if (score < totalquestion * 0.9) {
                String finalRemark = "Average pass" + "\n\n" + "Average performance, try harder to join the elite contestant ranking table."
                        + "\n\n" + "Badge Earned:\u2b50 \u2b50 \u2b50 Out of 5 Stars" + "\n\n" + "Your Score is " + score + " Out of " + totalquestion;
                @SuppressLint("QueryPermissionsNeeded") CustomAlertDialog dialogWrapper = new CustomAlertDialog(QuizPage.this, new DialogAction() {
                    @Override
                    public void positiveAction() {
                        // Try again opens the quiz front page and Quit opens the main screen;
                        // neither action calls finish on this activity.
                        QuizPage.this.startActivity(new Intent(QuizPage.this, QuizFrontPage.class));
                    }

                    @Override
                    public void negativeAction() {
                        QuizPage.this.startActivity(new Intent(QuizPage.this, MainActivity.class));
                    }

                    @Override
                    public void getTextInput(String textData) {

                    }
                });
                // This band offers no submit button, so the average result is not sent anywhere;
                // only the excellent and 4-star bands submit.
                dialogWrapper.openAlertDialog(finalRemark, "Try again","Quit",false,true, "",0);


            } else if (score >= totalquestion * 0.9 && score < totalquestion) {
                int randomForPartPassed = random.nextInt(MyGeneralClass.passRemarks.length);
                String finalRemark = MyGeneralClass.passRemarks[randomForPartPassed] + "\n\n" + "Badge Earned:\u2b50 \u2b50 \u2b50 \u2b50 Out of 5 Stars.\n\n" +
                        "Your Score is " + score + " Out of " + totalquestion;
                int timeUsed = (int) (quizMaxTimeAllowed / 1000) - timerValue;
                CustomAlertDialog dialogWrapper = new CustomAlertDialog(QuizPage.this, new DialogAction() {
                    @Override
                    public void positiveAction() {
                        if (user.regEmail == null || user.regEmail.isEmpty()) {
                            reg_user_email = "";
                            reg_user_id = "";

                        }
                        else{
                            reg_user_email = user.regEmail;
                            reg_user_id = user.regUserID;
                        }
                        MyGeneralClass mgc= new MyGeneralClass();
                        // Same submission as the excellent band, with the remark "pass".
                        mgc.submitQuizResultDialog(QuizPage.this, "pass", score, timeUsed, String.valueOf(totalquestion),reg_user_email,reg_user_id);
                        dialog.dismiss();
                    }

                    @Override
                    public void negativeAction() {
                        QuizPage.this.finish();
                    }

                    @Override
                    public void getTextInput(String textData) {

                    }
                });
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

                dialog = dialogWrapper.openAlertDialog(finalRemark, "Submit Results","Cancel",false,true, "",0);

            }

        }
        // for poor scores
        else if (score < totalquestion * 0.5) {
            // The quarter threshold is a double: 30 questions give 7.5, so 8 is the lowest weak
            // pass and 7 fails.
            if (score >= totalquestion * 0.25) {
                String finalRemark = "Weak pass\n" + "Hit an Excellent score to gain a Top badge\n\n"
                        + "Badge Earned:\u2b50 Out of 5 Stars"
                        + "\n\n" + "Your Score is " + score + " Out of " + totalquestion;
                CustomAlertDialog dialogWrapper = new CustomAlertDialog(QuizPage.this, new DialogAction() {
                    @Override
                    public void positiveAction() {
                        QuizPage.this.startActivity(new Intent(QuizPage.this, QuizFrontPage.class));
                    }

                    @Override
                    public void negativeAction() {
                        QuizPage.this.startActivity(new Intent(QuizPage.this, MainActivity.class));
                    }

                    @Override
                    public void getTextInput(String textData) {

                    }
                });
                dialogWrapper.openAlertDialog(finalRemark, "Try again", "Quit",false,true, "",0);

            } else {
                String finalRemark = "Failed\n\n"
                        + "That wasn't a good performance dear. try harder to earn a badge. Better luck next time."
                        + "\n\n" + "Your Score is " + score + " Out of " + totalquestion;
                CustomAlertDialog dialogWrapper = new CustomAlertDialog(QuizPage.this, new DialogAction() {
                    @Override
                    public void positiveAction() {
                        QuizPage.this.startActivity(new Intent(QuizPage.this, QuizFrontPage.class));

                    }

                    @Override
                    public void negativeAction() {
                        QuizPage.this.startActivity(new Intent(QuizPage.this, MainActivity.class));
                    }

                    @Override
                    public void getTextInput(String textData) {

                    }
                });
                dialogWrapper.openAlertDialog(finalRemark, "Try again", "Quit",false,true, "",0);

            }

        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // countDownTimer is null when no duration was read, hence the check.
        if (countDownTimer != null) {
            try {
                countDownTimer.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Only the excellent and 4-star result dialogs are held in this field.
        if (dialog != null) {
            dialog.dismiss();
        }
        // Pairs with the registerReceiver call in handleNetworkChange.
        unregisterReceiver(networkChangeReceiver);
    }





}
