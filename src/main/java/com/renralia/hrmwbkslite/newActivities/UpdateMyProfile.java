/*
 * Lets the signed-in user edit their profile and, when the account already has a password, start a
 * password reset by an emailed code. On start it fills the form from locally stored user details,
 * then reads the user's Firebase Realtime Database record once to choose which password controls
 * to show and to load the saved bio and picture. Saving checks the form, uploads a newly picked
 * picture to Firebase Storage if there is one, posts the fields as JSON to a remote endpoint, and
 * on success copies them into the local UserRegDB. Background work runs on one single-thread
 * executor, and UI changes are posted back through a main-looper handler. A separate handler
 * drives a 120-second countdown that limits how long an emailed code can be used.
 */
package com.renralia.hrmwbkslite.newActivities;

import static com.google.android.material.snackbar.Snackbar.LENGTH_INDEFINITE;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.widget.NestedScrollView;

import com.bumptech.glide.Glide;
import com.renralia.hrmwbkslite.Contact;
import com.renralia.hrmwbkslite.R;
import com.renralia.hrmwbkslite.UtilityClass.CustomAlertDialog;
import com.renralia.hrmwbkslite.UtilityClass.CustomTextTrimmer;
import com.renralia.hrmwbkslite.UtilityClass.DialogAction;
import com.renralia.hrmwbkslite.UtilityClass.GeneralFunctionalClass;
import com.renralia.hrmwbkslite.UtilityClass.MyGeneralClass;
import com.renralia.hrmwbkslite.UtilityClass.UserRegDB;
import com.renralia.hrmwbkslite.UtilityClass.VerifyUserEmailOrContact;
import com.renralia.hrmwbkslite.securityClass.Helper;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateMyProfile extends AppCompatActivity {
    /**
     * Picture chosen in the picker; it stays null until a pick returns RESULT_OK, and
     * startUpdatingProfile checks it to choose between the upload path and the plain update.
     */
    Uri imageUri2;
    Button update_profile, changePassword;
    CircleImageView changePicture, updatedPicture;
    TextInputEditText email_textField, userName_textField, about_text_field, password_textField;
    TextView updatePasswordInfo, passwordGuide, timerToRequestOtp, nameCopy;
    TextInputLayout passwordInputLayout;
    /**
     * Reassigned each time a save or code request starts; the async callbacks dismiss whatever
     * dialog the field holds when they run.
     */
    Dialog progressDialog;
    /**
     * Holds the code-entry dialog opened by VerifyOtpSent; both the countdown and the Verify
     * action dismiss it through this field.
     */
    Dialog alertDialog;
    UserRegDB userRegDB;
    NestedScrollView parentLayout;
    private Runnable countDownTimer;
    /**
     * One thread, so uploads, profile requests and email sends run one after another in submission
     * order; onDestroy shuts it down.
     */
    ExecutorService executorService = Executors.newSingleThreadExecutor();
    /**
     * Bound to the main looper so work from executor and OkHttp callback threads can safely touch
     * views.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The no-argument Handler constructor binds to the creating thread's looper; these fields are
     * set while the activity is built on the main thread, so the countdown also runs there.
     */
    Handler timerHandler = new Handler();
    Handler handler2 = new Handler();
    GeneralFunctionalClass.User user;
    GeneralFunctionalClass functionalClass = new GeneralFunctionalClass();
    CustomTextTrimmer trimmer = new CustomTextTrimmer();
    Helper helper = new Helper();
    VerifyUserEmailOrContact verifyUserEmailOrContact = new VerifyUserEmailOrContact();
    /**
     * Last text typed into the code dialog, trimmed, as delivered by getTextInput.
     */
    String inputCode;
    /**
     * Seconds left before an emailed code expires; startTimer resets it to 120.
     */
    int timeTick = 120;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or Android throws.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        supportRequestWindowFeature(AppCompatDelegate.FEATURE_SUPPORT_ACTION_BAR_OVERLAY);
        setContentView(R.layout.change_profile_dialog);

        // Must run before the lines below, which write into the views it looks up.
        initViews();
        userRegDB = new UserRegDB(UpdateMyProfile.this);
        // Local copy of the user; regEmail keys the database lookup and regProfilePic names the
        // old picture deleted after a new upload.
        user = functionalClass.getUserDetailsOnly(UpdateMyProfile.this);
        email_textField.setText(user.regEmail);
        userName_textField.setText(user.regUserName);
        // Set once from the loaded name; later edits to the name field do not change it.
        nameCopy.setText(userName_textField.getText().toString());
        // Limits the about text to 500 characters through CustomTextTrimmer.
        trimmer.LimitOnTextInputEditText(about_text_field, 500);

        // The read is asynchronous, so the form is usable at once and the password section stays
        // visible until the result hides it.
        checkUserAccountExist();
        handleClickListeners();
    }

    private void initViews() {
        update_profile = findViewById(R.id.updateProfile_btn);
        changePicture = findViewById(R.id.changePicture);
        updatedPicture = findViewById(R.id.profilePic);
        email_textField = findViewById(R.id.update_email);
        userName_textField = findViewById(R.id.updateUserName_chat);
        updatePasswordInfo = findViewById(R.id.updatePasswordInfo);
        nameCopy = findViewById(R.id.nameCopy);
        about_text_field = findViewById(R.id.about_text);
        password_textField = findViewById(R.id.password);
        changePassword = findViewById(R.id.changePassword);
        parentLayout = findViewById(R.id.parentLayout);
        passwordGuide = findViewById(R.id.passwordGuide);
        passwordInputLayout = findViewById(R.id.passwordInputLayout);
        timerToRequestOtp = findViewById(R.id.timeLeft);
    }

    /**
     * Reads the node at UsersRef() plus "/" plus the sanitized email once. If the node has a
     * non-empty password, the set-password input, its info and its guide are hidden and
     * changePassword stays. If the password is missing or empty, or the node does not exist,
     * changePassword is hidden. For example, a record with password "" keeps passwordInputLayout
     * visible, so startUpdatingProfile will require a new password.
     */
    private void checkUserAccountExist () {
        String userReference = helper.UsersRef() + "/" + trimmer.sanitizeText(user.regEmail);
        DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference(userReference);
        databaseReference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    String pass = dataSnapshot.child("password").getValue(String.class);
                    String bio = dataSnapshot.child("bio").getValue(String.class);
                    String icon = dataSnapshot.child("profile_pic").getValue(String.class);

                    if (!dataSnapshot.child("password").exists() || pass == null || pass.isEmpty()) {
                        changePassword.setVisibility(View.GONE);
                    } else {
                        updatePasswordInfo.setVisibility(View.GONE);
                        passwordInputLayout.setVisibility(View.GONE);
                        passwordGuide.setVisibility(View.GONE);
                    }

                    if (bio != null && !bio.isEmpty()) {
                        about_text_field.setText(bio);
                    }

                    // A stored picture URL replaces the preview; an empty or missing one leaves
                    // the layout's default image.
                    if (icon != null && !icon.isEmpty()) {
                        Glide.with(updatedPicture).load(icon).into(updatedPicture);
                    }
                } else {
                    changePassword.setVisibility(View.GONE);
                }
            }

            // A cancelled read changes nothing, so the form keeps its default visibility.
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
    }

    private void handleClickListeners() {
        changePicture.setOnClickListener(view -> {
            // On Android 11 (API 30) and up the system document picker opens via
            // ACTION_OPEN_DOCUMENT; older versions use ACTION_GET_CONTENT. Both are limited to
            // image MIME types and deliver to launcherUpdatePicture.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                launcherUpdatePicture.launch(intent);
            } else {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                launcherUpdatePicture.launch(intent);
            }
        });

        update_profile.setOnClickListener(this::startUpdatingProfile);

        // The button is visible only when the stored record has a password, so the code flow
        // starts only for such accounts.
        changePassword.setOnClickListener(view -> SendOtp());
    }

    // Receives the new image picked by the user from their storage
    ActivityResultLauncher<Intent> launcherUpdatePicture = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    // A cancelled pick returns a non-OK code and leaves the earlier imageUri2 and
                    // preview as they were; nothing is uploaded until the user saves.
                    int resultCode = result.getResultCode();
                    Intent data = result.getData();

                    if (resultCode == Activity.RESULT_OK) {
                        imageUri2 = data.getData();
                        if (imageUri2 != null) {
                            Glide.with(updatedPicture).load(imageUri2).into(updatedPicture);
                        } else {
                            Toast.makeText(UpdateMyProfile.this, "error in getting picture", Toast.LENGTH_LONG).show();
                        }
                    }
                }
            });

    /**
     * Checks fields in order (email, name, then password only while its input is visible) and
     * stops at the first failure, showing the error and focusing that field. Example: "abcdefg1"
     * passes the length and digit checks but fails the special-character check, while "abcdef1!"
     * passes all four.
     */
    private void startUpdatingProfile (View view) {
        String email = email_textField.getText().toString().trim();
        String userName = userName_textField.getText().toString().trim();
        String about = about_text_field.getText().toString().trim();
        String password = password_textField.getText().toString().trim();

        if (email.trim().isEmpty()) {
            email_textField.setError("email field should not be empty");
            email_textField.requestFocus();
            return;
        }

        if (userName.trim().isEmpty()) {
            userName_textField.setError("Name field should not be empty");
            userName_textField.requestFocus();
            return;
        }

        if (passwordInputLayout.getVisibility() == View.VISIBLE) {
            if (password.isEmpty()) {
                password_textField.setError("password field is required");
                password_textField.requestFocus();
                return;
            }

            if (password.length() < 8) {
                password_textField.setError("password length should be 8 or more");
                password_textField.requestFocus();
                return;
            }

            // Matches if a digit appears anywhere in the password.
            if (!password.matches(".*\\d.*")) {
                password_textField.setError("Password should contain at least one digit");
                password_textField.requestFocus();
                return;
            }

            // The hyphen is last in the class, so it is a literal; any one listed symbol anywhere
            // in the password satisfies the check.
            if (!password.matches(".*[!@#$%^&*+=?-].*")) {
                password_textField.setError("Password should contain at least one special character");
                password_textField.requestFocus();
                return;
            }
        }
        // Shown before branching; each path below dismisses it from its own callbacks.
        progressDialog = GeneralFunctionalClass.CustomProgressDialog(UpdateMyProfile.this, "Updating profile...", true, false);
        // Also treats a URI equal to Uri.parse("") as no picture. Without a picture the request
        // carries an empty profile_pic.
        if (imageUri2 != null && !imageUri2.equals(Uri.parse(""))) {
            UpdateProfileWithPicture(userName, password, email, about);
        } else {
            // Run on the executor so client setup and JSON building stay off the main thread; the
            // HTTP call itself is enqueued asynchronously.
            executorService.execute(() -> handleUpdateProfile(userName, password, email, "", about));
        }

    }

    /**
     * Uploads the picked image under user_profile with a name from GenerateRandomDigits. After the
     * upload succeeds it deletes the previous picture by its URL without waiting for that
     * deletion, asks for the new file's download URL, and passes it to handleUpdateProfile as
     * profile_pic.
     */
    private void UpdateProfileWithPicture (String userName, String password, String email, String bio) {

        executorService.execute(() -> {
            StorageReference reference = FirebaseStorage.getInstance().getReference().child("user_profile")
                    .child(GeneralFunctionalClass.GenerateRandomDigits());
            // imageUri2 is read here, when the executor runs the task, not when save was clicked.
            reference.putFile(imageUri2).addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    // The old picture is deleted as soon as the new upload succeeds, before the
                    // profile request is sent.
                    if (user.regProfilePic != null && !user.regProfilePic.isEmpty()) {
                        StorageReference oldPic = FirebaseStorage.getInstance().getReferenceFromUrl(user.regProfilePic);
                        oldPic.delete();
                    }
                    reference.getDownloadUrl().addOnSuccessListener(uri -> {
                        handleUpdateProfile(userName, password, email, uri.toString(), bio);
                    }).addOnFailureListener(e -> handler.post(() -> progressDialog.dismiss()));
                }
            }).addOnFailureListener(e -> {
                handler.post(() -> progressDialog.dismiss());
                Log.e("Image Upload Err", "failed to upload new user picture");
            });
        });
    }

    /**
     * Builds a client with three-minute connect and read timeouts and posts the fields, plus
     * api_key, as JSON to ConnectereDomain() + "/updateProfile". password is the trimmed field
     * text, which is empty when the input was hidden. OkHttp calls back on its own threads, so
     * every UI change goes through handler.
     */
    private void handleUpdateProfile (String userName, String password, String user_email,
                                      String profile_pic, String bio) {
        String connectere_domain = helper.ConnectereDomain();
        String connectere_key = helper.ConnectereKey();
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(3, TimeUnit.MINUTES)
                .readTimeout(3, TimeUnit.MINUTES)
                .build();

        MediaType JSON = MediaType.get("application/json; charset=utf-8");
        JSONObject jsonObject = new JSONObject();
        // The keys are non-null literals and the values are strings, so this catch is not expected
        // to run.
        try {
            jsonObject.put("userName", userName);
            jsonObject.put("password", password);
            jsonObject.put("user_email", user_email);
            jsonObject.put("profile_pic", profile_pic);
            jsonObject.put("bio", bio);
            jsonObject.put("api_key", connectere_key);
        } catch (JSONException e) {
            Log.e("JSON OBJECT ERROR", "failed to parse user info for update");
        }

        RequestBody requestBody = RequestBody.create(jsonObject.toString(), JSON);
        okHttpClient.newCall(new Request.Builder()
                .url(connectere_domain + "/updateProfile")
                .post(requestBody)
                .build()).enqueue(new Callback() {
                                      @Override
                                      public void onFailure(@NonNull Call call, @NonNull IOException e) {
                                          handler.post(() -> progressDialog.dismiss());
                                          handler.post(() -> Snackbar.make(parentLayout,
                                                      "sorry, something went wrong, try checking your internet connection or report issue to support team",
                                                      LENGTH_INDEFINITE).setTextMaxLines(20)
                                                      .setAction("Dismiss", view -> finish())
                                                      .show());
                                          e.printStackTrace();
                                      }
                                      @Override
                                      public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                                          try {
                                              if (response.isSuccessful()) {
                                                  try {
                                                      JSONObject jsonObject1 = new JSONObject(response.body().string());
                                                      String successMessage = jsonObject1.getString("success");
                                                      // Writes the same values into local storage with an
                                                      // empty first argument; the success snackbar appears
                                                      // only when this returns true, but the progress
                                                      // dialog is dismissed either way.
                                                      boolean result = userRegDB.updateUserDetails("",
                                                              user_email, userName, profile_pic, bio);
                                                      if (result) {
                                                          handler.post(() -> Snackbar.make(parentLayout, successMessage, LENGTH_INDEFINITE)
                                                                  .setTextMaxLines(20).setAction("Dismiss", view -> finish())
                                                                  .show());
                                                      }
                                                      handler.post(() -> progressDialog.dismiss());
                                                  } catch (Exception e) {
                                                      Log.e("Json object error", "failed to parse response body in UpdateMyProfile class");
                                                  }
                                              } else {
                                                  // A non-2xx status closes the progress dialog and
                                                  // shows a short failure snackbar that also closes
                                                  // the activity on Dismiss.
                                                  handler.post(() -> progressDialog.dismiss());
                                                  handler.post(() -> Snackbar.make(parentLayout,
                                                          "Failed to update profile. " +
                                                                  "Try again later or contact support team", LENGTH_INDEFINITE)
                                                          .setTextMaxLines(3).setAction("Dismiss", view -> finish()).show());
                                              }
                                          } catch (Exception e) {
                                              Log.e("bad response", "bad response during update request");
                                          } finally {
                                              // Runs on every path so the response body and its
                                              // connection are released.
                                              if (response.body() != null) {
                                                  response.body().close();
                                              }
                                          }
                                      }
        });
    }

    /**
     * The code is generated and stored locally before sending, because the Verify action later
     * compares input against the stored value. The email check only needs an "@" and a "."
     * somewhere, so "a.b@c" passes. On a successful send it starts the countdown and opens the
     * code dialog. On failure it shows an alert whose Support button opens Contact.
     */
    private void SendOtp () {
        String targetEmail = email_textField.getText().toString().trim();
        if (targetEmail.isEmpty()) {
            email_textField.setError("this field is required");
            email_textField.requestFocus();
            return;
        }
        String verificationCode = verifyUserEmailOrContact.generateOtpCode();
        verifyUserEmailOrContact.storeOTP(UpdateMyProfile.this, verificationCode);
        // Shown before the email check, so the invalid-email branch below must dismiss it too.
        progressDialog = GeneralFunctionalClass.CustomProgressDialog(this, "processing request", true, false);
        if (targetEmail.contains("@") && targetEmail.contains(".")) {
            executorService.execute(() -> {
                verifyUserEmailOrContact.SendVerificationEmail(targetEmail, verificationCode,
                        "Did you request to reset your password,\n\nif yes enter the verification code in the app " +
                                "to verify your request. Ignore this message if you haven't issued a request.",
                        "Reset password - hbrlite", response -> {
                            if (response) {
                                // startTimer runs first and VerifyOtpSent follows in the same
                                // main-thread task, so alertDialog is assigned before the first
                                // tick runs.
                                handler.post(() -> {
                                    startTimer();
                                    VerifyOtpSent("Enter the verification code sent to " + targetEmail
                                            + "\n\nrequest new code after stipulated time above. \uD83D\uDC46");
                                });
                            } else {
                                // The second setTitle replaces the first, so only "OTP Delivery
                                // failed" is shown.
                                handler.post(() -> new MaterialAlertDialogBuilder(UpdateMyProfile.this)
                                        .setTitle("Failed").setTitle("OTP Delivery failed")
                                        .setMessage(getString(R.string.error_sending_otp))
                                        .setPositiveButton("Support", (dialog, i) -> {
                                            Intent intent = new Intent(UpdateMyProfile.this, Contact.class);
                                            startActivity(intent);
                                        }).show());
                            }
                            // Posted for both outcomes, after the result-specific UI.
                            handler.post(() -> progressDialog.dismiss());
                        });
            });
        } else {
            handler.post(() -> {
                progressDialog.dismiss();
                new MaterialAlertDialogBuilder(UpdateMyProfile.this)
                        .setTitle("incorrect email address")
                        .setMessage("Enter a valid email address.").show();
            });
        }
    }

    /**
     * Resets the count to 120 and posts a runnable that reschedules itself every 1000 ms. Each
     * tick writes the remaining seconds into timerToRequestOtp through FormatNumberIntoTimeFormat
     * and then decrements, so 120 ticks give about two minutes. At zero it closes the code dialog,
     * shows a hint, and overwrites the stored code with "" so the old code can no longer match.
     */
    private void startTimer () {
        timeTick = 120;
        countDownTimer = new Runnable() {
            @Override
            public void run() {
                if (timeTick == 0) {
                    // Relies on VerifyOtpSent having assigned alertDialog, which happens before
                    // the first tick.
                    alertDialog.dismiss();
                    timerToRequestOtp.setText("click on \"forgotten password\" to request a new otp code");
                    verifyUserEmailOrContact.storeOTP(UpdateMyProfile.this, "");
                } else {
                    MyGeneralClass.FormatNumberIntoTimeFormat(timeTick, handler2, timerToRequestOtp, "retry after");
                    timeTick--;
                    timerHandler.postDelayed(this, 1000);
                }
            }
        };
        timerHandler.post(countDownTimer);
    }

    /**
     * Builds the code dialog with its callbacks. Verify with empty input only shows a toast.
     * Otherwise the input is compared with the stored code: a match stops the countdown and opens
     * ResetPassword with the email, a mismatch shows an alert, and either way the dialog closes.
     * Cancel stops the countdown, clears the label, and clears the stored code.
     */
    private void VerifyOtpSent (String message) {

        CustomAlertDialog customAlertDialog = new CustomAlertDialog(UpdateMyProfile.this, new DialogAction() {
            @Override
            public void positiveAction() {
                if (inputCode == null || inputCode.isEmpty()) {
                    Toast.makeText(UpdateMyProfile.this, "Enter your verification code", Toast.LENGTH_LONG).show();
                } else {
                    String sentCode = verifyUserEmailOrContact.getStoredOTP(UpdateMyProfile.this);
                    // The stored code is "" after expiry or Cancel, and inputCode is never empty
                    // here, so a cleared code can never match.
                    if (inputCode.equals(sentCode)) {
                        timerHandler.removeCallbacks(countDownTimer);
                        Intent intent = new Intent(UpdateMyProfile.this, ResetPassword.class);
                        intent.putExtra("email", email_textField.getText().toString());
                        startActivity(intent);
                    } else {
                        new MaterialAlertDialogBuilder(UpdateMyProfile.this)
                                .setTitle("Wrong Otp Code")
                                .setMessage("Unable to verify User \u274c").show();
                    }
                    // Closing here also runs when the codes differ, so a fresh request is needed
                    // to retry.
                    alertDialog.dismiss();
                }
            }

            @Override
            public void negativeAction() {
                timerHandler.removeCallbacks(countDownTimer);
                timerToRequestOtp.setText("");
                verifyUserEmailOrContact.storeOTP(UpdateMyProfile.this, "");
            }

            @Override
            public void getTextInput(String text) {
                inputCode = text.trim();
            }
        });
        // Replaces any code dialog still open from an earlier request before a new one opens.
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.cancel();
        }

        // Kept in alertDialog so the countdown and the Verify action can close this dialog later.
        alertDialog = customAlertDialog.openAlertDialog(message, "Verify",
                "Cancel", true, true,
                "Enter verification code", 2);

    }

    /**
     * shutdown lets queued executor tasks finish but accepts no new ones. Clearing all three
     * handlers drops pending posts, which stops the countdown and any queued UI updates for this
     * activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        executorService.shutdown();
        handler.removeCallbacksAndMessages(null);
        handler2.removeCallbacksAndMessages(null);
        timerHandler.removeCallbacksAndMessages(null);
    }
}
