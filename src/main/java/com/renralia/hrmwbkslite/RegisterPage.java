/*
 * Registration and sign-in screen that validates form input on the main thread, hands network work
 * to a single background executor, and posts every UI change back through the main-looper handler.
 * Sign-up can first upload a chosen picture to Firebase Storage. It then posts the account JSON to
 * the register endpoint and saves the returned profile locally. Sign-in posts to the auth endpoint
 * from a side dialog and stores the returned profile the same way. A password-reset path emails a
 * one-time code, runs a countdown that expires it, and opens the reset screen when the typed code
 * matches. The progress dialog, login-dialog views and OTP dialog are shared fields, so the login
 * dialog must be built before the sign-in or reset paths read its views.
 */
package com.renralia.hrmwbkslite;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.NestedScrollView;

import com.bumptech.glide.Glide;
import com.renralia.hrmwbkslite.UtilityClass.CustomAlertDialog;
import com.renralia.hrmwbkslite.UtilityClass.DialogAction;
import com.renralia.hrmwbkslite.UtilityClass.GeneralFunctionalClass;
import com.renralia.hrmwbkslite.UtilityClass.MyGeneralClass;
import com.renralia.hrmwbkslite.UtilityClass.UserRegDB;
import com.renralia.hrmwbkslite.UtilityClass.VerifyUserEmailOrContact;
import com.renralia.hrmwbkslite.newActivities.ResetPassword;
import com.renralia.hrmwbkslite.securityClass.Helper;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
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

public class RegisterPage extends AppCompatActivity {
    TextInputEditText password_signup_field, email_signup_field, email_login_field, password_login_field;
    EditText username_signup_field;
    TextView login, timerToRequestOtp;
    Button proceed, forgottenPassword, login_btn;
    CircleImageView imageSelector, profilePic, profile_pic_login;
    Dialog alertDialog, loginDialog, progressDialog;
    /**
     * Preference file in which both the registration and login response handlers set "has pwd" to
     * true as soon as any server response arrives.
     */
    SharedPreferences pwd_shared_pref;
    SharedPreferences.Editor editor;
    Uri imageUri;
    UserRegDB db;
    StorageReference storageReference;
    private final String terms = "terms";
    NestedScrollView registerLayout;
    SharedPreferences sharedPreference;
    boolean showOnce;
    /**
     * One worker thread, so uploads, registration, login and OTP email tasks queued here run
     * strictly one after another.
     */
    ExecutorService executorService = Executors.newSingleThreadExecutor();
    /**
     * Bound to the main looper; storage, OkHttp and email callbacks route their UI work through it
     * because they can arrive off the UI thread.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Created without an explicit looper, so it attaches to the looper of the thread that
     * constructs the activity; it drives the OTP countdown ticks, while handler2 is passed to the
     * time formatter.
     */
    Handler timeHandler = new Handler();
    Handler handler2 = new Handler();
    private Runnable countDownTimer;
    VerifyUserEmailOrContact verifyUserEmailOrContact = new VerifyUserEmailOrContact();
    /**
     * Starting value only; startTimer resets it to 180 before every countdown, and each tick
     * stands for one second of the remaining window.
     */
    int timeTick = 120;
    Helper helper = new Helper();
    /**
     * Last text reported by the verification dialog's getTextInput callback, already trimmed; it
     * is compared against the stored OTP when Verify is pressed.
     */
    String inputCode;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which is why both calls come
        // first.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        supportRequestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        setContentView(R.layout.activity_register_page);
        password_signup_field = findViewById(R.id.password);
        email_signup_field = findViewById(R.id.email);
        proceed = findViewById(R.id.register_btn);
        registerLayout = findViewById(R.id.registerLayout);
        username_signup_field = findViewById(R.id.userNameChat);
        profilePic = findViewById(R.id.displayPicture);
        login = findViewById(R.id.login_tv);
        imageSelector = findViewById(R.id.imageSelector);
        // Local user store, written after a successful sign-up or sign-in and closed in onDestroy.
        db = new UserRegDB(this);
        imageSelector.setOnClickListener(view -> selectPicture());
        proceed.setOnClickListener(view -> startRegistrationProcess());
        login.setOnClickListener(view -> DisplayLoginDialog());
        MyGeneralClass.CallOnBackPressed(this, null, true);
        pwd_shared_pref = getSharedPreferences("account with pwd", MODE_PRIVATE);
        sharedPreference = getSharedPreferences(terms, MODE_PRIVATE);
        // The flag defaults to true, so the terms dialog appears on first launch and on every
        // later launch until "I Agree" stores false.
        showOnce = sharedPreference.getBoolean("termsofuse", true);
        if (showOnce) {
            termsofUseDialog();
        }

    }

    /**
     * Checks run in a fixed order and stop at the first failure, so only one field error shows per
     * tap; for example "abcdefgh1" passes the length and digit checks but fails the
     * special-character check.
     */
    private void startRegistrationProcess() {
        String email = email_signup_field.getText().toString().trim();
        String password = password_signup_field.getText().toString().trim();
        String username = username_signup_field.getText().toString().trim();

        if (email.isEmpty()) {
            email_signup_field.setError("Type in your email");
            email_signup_field.requestFocus();

        } else if (!email.contains("@") || !email.contains(".")) {
            email_signup_field.setError("Enter a Valid Email address");
            email_signup_field.requestFocus();
        } else if (password.isEmpty()) {
            password_signup_field.setError("password field is required");
            password_signup_field.requestFocus();
        } else if (password.length() < 8) {
            password_signup_field.setError("password length should be 8 or more");
            password_signup_field.requestFocus();
        } else if (!password.matches(".*\\d.*")) {
            password_signup_field.setError("Password should contain at least one digit");
            password_signup_field.requestFocus();

        } else if (!password.matches(".*[!@#$%^&*+=?-].*")) {
            // The accepted specials are ! @ # $ % ^ & * + = ? and -, where '-' is literal because
            // it is the last character inside the brackets.
            password_signup_field.setError("Password should contain at least one special character");
            password_signup_field.requestFocus();
        } else if (username.isEmpty()) {
            // An empty username does not submit; the code fills in a suggestion taken from the
            // email, and the user must tap register again.
            username_signup_field.setError("User name was empty so we generated a username for you. change it if you want.");
            username_signup_field.requestFocus();
            String user_email = email_signup_field.getText().toString();
            int indexAt = user_email.lastIndexOf("@");
            user_email = user_email.substring(0, indexAt);
            username_signup_field.setText(user_email);

        } else if (username.length() > 18 || username.length() < 4) {
            // Both bounds are inclusive: 4 to 18 characters pass, so "abc" and any 19-character
            // name are rejected.
            username_signup_field.setError("minimum character length is 4 and maximum is 18");
            username_signup_field.requestFocus();
        } else if (imageUri != null && !imageUri.equals(Uri.parse(""))) {
            setupAccountWithPicture(email, username, password);
        } else {
            setupAccountWithoutPicture(email, username, password);
        }

    }

    /**
     * Uploads the picked image under user_profile with a time-based name, fetches its download
     * URL, and only then registers, passing that URL as profile_pic. The progress dialog opened
     * here is closed by handleRegisterUser's callbacks or by the failure handlers below.
     */
    private void setupAccountWithPicture(String email, String userName, String password) {
        progressDialog = GeneralFunctionalClass.CustomProgressDialog(RegisterPage.this, "setting up user profile...", true, false);
        executorService.execute(() -> {
            storageReference = FirebaseStorage.getInstance().getReference()
                    .child("user_profile");
            StorageReference imageUploadLocation = storageReference.child(GeneralFunctionalClass.timeID());
            imageUploadLocation.putFile(imageUri)
                    .addOnCompleteListener(task -> {
                        // If the upload task completes unsuccessfully, this listener does nothing;
                        // the failure listener attached after it posts the error toast instead.
                        if (task.isSuccessful()) {
                            imageUploadLocation.getDownloadUrl().addOnSuccessListener(uri -> handleRegisterUser(userName, password, email, uri.toString()))
                                    .addOnFailureListener(e -> handler.post(() -> {
                                        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
                                        Toast.makeText(RegisterPage.this, "something went wrong", Toast.LENGTH_SHORT).show();
                                    }));
                        }
                    }).addOnFailureListener(e -> handler.post(() -> {
                        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
                        Toast.makeText(RegisterPage.this, "something went wrong", Toast.LENGTH_SHORT).show();
                    }));
        });


    }

    /**
     * Registers on the executor with an empty profile_pic string; the progress dialog is closed by
     * the request callbacks.
     */
    private void setupAccountWithoutPicture(String email, String userName, String password) {
        progressDialog = GeneralFunctionalClass.CustomProgressDialog(RegisterPage.this, "setting up user profile...", true, false);
        executorService.execute((() -> handleRegisterUser(userName, password, email, "")));
    }

    /**
     * Runs the same email checks as sign-up but only requires a non-empty password before
     * submitting.
     */
    private void startLoginProcess() {
        String email = email_login_field.getText().toString().trim();
        String password = password_login_field.getText().toString().trim();
        if (email.isEmpty()) {
            email_login_field.setError("Type in your email");
            email_login_field.requestFocus();
        } else if (!email.contains("@") || !email.contains(".")) {
            email_login_field.setError("Enter a Valid Email address");
            email_login_field.requestFocus();
        } else if (password.isEmpty()) {
            // Unlike the email branches, this branch does not move focus to the password field.
            password_login_field.setError("Please click on 'GET USER CODE' to get your user code before proceeding");
        } else {
            handleUserLoginRequest(password, email);
        }

    }

    /**
     * Builds the JSON body from the user's fields and the helper-supplied key, then posts it
     * asynchronously to the helper-supplied domain plus "/register". OkHttp calls back on its own
     * thread, so each UI step is posted through handler.
     */
    private void handleRegisterUser(String userName, String password, String user_email, String profile_pic) {
        String domain = helper.ConnectereDomain();
        String api_key = helper.ConnectereKey();

        // Builds a new client on every call, with three-minute connect and read timeouts, so a
        // stalled server can keep the progress dialog up that long before onFailure fires.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(3, TimeUnit.MINUTES)
                .readTimeout(3, TimeUnit.MINUTES)
                .build();

        MediaType mediaType = MediaType.get("application/json; charset=utf-8");

        JSONObject userRegInfo = new JSONObject();
        try {
            userRegInfo.put("userName", userName);
            userRegInfo.put("password", password);
            userRegInfo.put("user_email", user_email);
            userRegInfo.put("profile_pic", profile_pic);
            userRegInfo.put("api_key", api_key);

        } catch (JSONException e) {
            // A put failure is only logged, and the request is still sent with whatever fields
            // were added before it.
            Log.e("JSON ERROR", "failed to parse user info");
        }
        RequestBody body = RequestBody.create(userRegInfo.toString(), mediaType);
        Request request = new Request.Builder()
                .url(domain + "/register")
                .post(body)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                handler.post(() -> {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // Retry reruns the full validation and path choice, so a picture is uploaded
                    // again under a new name.
                    Snackbar.make(registerLayout, "failed to complete account process", Snackbar.LENGTH_INDEFINITE).setAction("Retry", view -> startRegistrationProcess()).show();
                });
                e.printStackTrace();
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                try {
                    if (response.isSuccessful()) {
                        try {
                            // string() reads the whole body once; the finally block closes it
                            // whether parsing succeeded or not.
                            JSONObject jsonObject = new JSONObject(response.body().string());
                            // getString throws JSONException when "success" is absent, which skips
                            // both the local save and the Finish snackbar.
                            String account_success = jsonObject.getString("success");
                            // Saves the new account locally with empty first and last arguments;
                            // the Finish snackbar appears only when this insert returns true.
                            if (db.addUserDetails("", user_email, userName, profile_pic,"")) {

                                handler.post(() -> Snackbar.make(registerLayout, account_success, Snackbar.LENGTH_INDEFINITE).setAction("Finish", view -> finish()).show());
                            }

                        } catch (JSONException exception) {
                            Log.e("Json object error", "failed to parse response body as json data");
                        }
                    } else if (response.code() == 409) {
                        // A 409 status is reported as an existing account for this email.
                        handler.post(() -> Snackbar.make(registerLayout, "user account for " + user_email + " already exist", Snackbar.LENGTH_INDEFINITE).setAction("Ok", view -> email_signup_field.requestFocus()).show());
                    } else {
                        handler.post(() -> Snackbar.make(registerLayout, "an error occurred. report issue to the support team", Snackbar.LENGTH_INDEFINITE).setAction("report", view -> startActivity(new Intent(RegisterPage.this, Contact.class))).show());
                    }
                } catch (IOException e) {
                    Log.e("bad response", "bad response during registration request");
                } finally {
                    if (response.body() != null) {
                        response.body().close();
                    }
                }
                // Runs after every response, whatever its code, so the progress dialog always
                // closes and "has pwd" is set to true even after a 409 or any other error.
                handler.post(() -> {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    editor = pwd_shared_pref.edit();
                    editor.putBoolean("has pwd", true);
                    editor.apply();

                });
            }
        });

    }

    /**
     * Signs in with email and password by posting from the executor to the helper-supplied domain
     * plus "/auth". Unlike the sign-up dialog, the progress dialog here is cancelable.
     */
    private void handleUserLoginRequest(String password, String user_email) {
        progressDialog = GeneralFunctionalClass.CustomProgressDialog(this, "", true, true);
        executorService.execute(() -> {
            String domain = helper.ConnectereDomain();
            String api_key = helper.ConnectereKey();
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(3, TimeUnit.MINUTES)
                    .readTimeout(3, TimeUnit.MINUTES)
                    .build();

            MediaType mediaType = MediaType.get("application/json; charset=utf-8");

            JSONObject userRegInfo = new JSONObject();
            try {
                userRegInfo.put("password", password);
                userRegInfo.put("user_email", user_email);
                userRegInfo.put("api_key", api_key);

            } catch (JSONException e) {
                Log.e("JSON ERROR", "failed to parse user info");
            }

            RequestBody body = RequestBody.create(userRegInfo.toString(), mediaType);
            Request request = new Request.Builder()
                    .url(domain + "/auth")
                    .post(body)
                    .build();

            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(@NonNull Call call, @NonNull IOException e) {
                    e.printStackTrace();
                    handler.post(() -> {
                        progressDialog.dismiss();
                        Snackbar.make(registerLayout, "Unable to sign in. Check your connection and try again.", Snackbar.LENGTH_LONG).show();
                    });
                }

                @Override
                public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                    try {
                        if (response.isSuccessful()) {
                            try {
                                JSONObject jsonObject = new JSONObject(response.body().string());
                                // All three keys are required; if profile_pic, userName or bio is
                                // missing, a JSONException is thrown and only a log entry follows.
                                String user_pic = jsonObject.getString("profile_pic");
                                String userName = jsonObject.getString("userName");
                                String user_bio = jsonObject.getString("bio");
                                // Saves the server's profile, including bio, locally; on success
                                // the login dialog closes and the activity finishes.
                                if (db.addUserDetails("", user_email, userName, user_pic,user_bio)) {
                                    handler.post(() -> {
                                        Toast.makeText(RegisterPage.this, "Login successful", Toast.LENGTH_LONG).show();
                                        if (loginDialog != null) loginDialog.dismiss();
                                        finish();
                                    });
                                }

                            } catch (JSONException exception) {
                                Log.e("Json object error", "failed to parse response body as json data");
                            }
                        } else if (response.code() == 404) {
                            // A 404 status means no account exists for this email; "Create" only
                            // closes the login dialog, so the registration form underneath becomes
                            // usable.
                            handler.post(() -> {
                                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(RegisterPage.this);
                                builder.setTitle("User Not Found")
                                        .setMessage("Are you sure you created an account with the email you entered. You can create one by clicking on \"Create\".")
                                        .setPositiveButton("Create", (dialog, which) -> {
                                            if (loginDialog != null) loginDialog.dismiss();
                                        })
                                        .setNegativeButton("Cancel", (dialog, which) -> dialog.cancel()).show();
                            });

                        } else if (response.code() == 401) {
                            // A 401 status marks the password field instead of showing a dialog.
                            handler.post(() -> {
                                password_login_field.setError("Incorrect password");
                                password_login_field.requestFocus();
                            });
                        } else {
                            handler.post(() -> Snackbar.make(registerLayout, "an error occurred. report issue to the support team", Snackbar.LENGTH_INDEFINITE).setAction("report", view -> startActivity(new Intent(RegisterPage.this, Contact.class))).show());
                        }
                    } catch (IOException e) {
                        Log.e("bad response", "bad response during login request");
                    } finally {
                        if (response.body() != null) {
                            response.body().close();
                        }
                    }
                    // As with registration, this runs for every response code, closing the
                    // progress dialog and setting "has pwd" to true.
                    handler.post(() -> {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        editor = pwd_shared_pref.edit();
                        editor.putBoolean("has pwd", true);
                        editor.apply();

                    });
                }
            });
        });
    }

    /**
     * Builds a fresh dialog on every call and rebinds the login view fields to it, so
     * startLoginProcess and SendOtp always read the most recently opened dialog.
     */
    private void DisplayLoginDialog() {
        loginDialog = new Dialog(this);
        loginDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loginDialog.setContentView(R.layout.login_dialog_layout);
        email_login_field = loginDialog.findViewById(R.id.email_login);
        password_login_field = loginDialog.findViewById(R.id.password);
        profile_pic_login = loginDialog.findViewById(R.id.display_pic_login);
        login_btn = loginDialog.findViewById(R.id.login_button);
        forgottenPassword = loginDialog.findViewById(R.id.resetPassword);
        timerToRequestOtp = loginDialog.findViewById(R.id.timeLeft);

        login_btn.setOnClickListener(view -> startLoginProcess());

        forgottenPassword.setOnClickListener(view -> SendOtp());
        // Night mode is read from the stored theme choice, defaulting to off, and picks the dialog
        // background.
        SharedPreferences sharedPreferences = getSharedPreferences("Theme type selected", MODE_PRIVATE);
        boolean isNightMode = sharedPreferences.getBoolean("night mode", false);

        // show() comes before the window settings below; the dialog is then stretched to full
        // screen, given the side animation style and anchored to the end edge.
        loginDialog.show();
        loginDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        loginDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimationFromSide;
        if (isNightMode) {
            loginDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#1a1a1a")));
        } else {
            loginDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        }
        loginDialog.getWindow().setGravity(Gravity.END);
    }

    /**
     * Only emptiness is checked before a code is generated and stored, so the format branch below
     * runs after the new OTP has already replaced any earlier one.
     */
    private void SendOtp() {
        String email = email_login_field.getText().toString().trim();
        if (email.isEmpty()) {
            email_login_field.setError("this field is required");
            email_login_field.requestFocus();
            return;
        }
        String otpGenerated = verifyUserEmailOrContact.generateOtpCode();
        verifyUserEmailOrContact.storeOTP(this, otpGenerated);
        progressDialog = GeneralFunctionalClass.CustomProgressDialog(this, "processing request", true, false);

        // Same loose format rule as the forms: both '@' and '.' must be present.
        if (email.contains("@") && email.contains(".")) {
            executorService.execute(() -> verifyUserEmailOrContact.SendVerificationEmail(email, otpGenerated,
                            "Did you request to reset your password,\n\n" +
                                    "if yes enter the verification code in the app to verify your request. " +
                                    "Ignore this message if you haven't issued a request.",
                            "Reset password - hbrlite",
                            success -> {
                                // On success the countdown starts before the verify dialog opens,
                                // so the label is already counting when the dialog appears.
                                if (success) {
                                    handler.post(() -> {
                                        startTimer();
                                        VerifyOtpSent("Enter the verification code sent to " + email + "\n\nrequest new code after stipulated time above. \uD83D\uDC46");
                                    });

                                } else {
                                    handler.post(() -> {
                                        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(RegisterPage.this);
                                        builder.setTitle("OTP Delivery failed").setMessage(RegisterPage.this.getString(R.string.error_sending_otp))
                                                .setPositiveButton("Support", (dialog, which) -> startActivity(new Intent(RegisterPage.this, Contact.class)))
                                                .show();
                                    });
                                }
                                // Posted whatever the outcome, so the progress dialog closes after
                                // either the success path or the failure dialog.
                                handler.post(() -> progressDialog.dismiss());
                            }));
        } else {
            handler.post(() -> {
                progressDialog.dismiss();
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(RegisterPage.this);
                builder.setTitle("incorrect email address").setMessage("Enter a valid email address.").show();

            });

        }

    }

    // Counts down once per second; when it reaches zero the OTP is cleared and the verify dialog closed
    private void startTimer() {
        // Removing any earlier runnable first keeps a repeated request from running two countdowns
        // against the same timeTick.
        timeHandler.removeCallbacks(countDownTimer);
        // With 180, the first run shows 180 at once, the run that shows 1 comes 179 seconds later,
        // and the zero branch fires at 180 seconds.
        timeTick = 180;
        countDownTimer = new Runnable() {
            @Override
            public void run() {
                if (timeTick == 0) {
                    // alertDialog is the verify dialog opened by VerifyOtpSent. Overwriting the
                    // stored code with an empty string expires it, and because positiveAction
                    // rejects empty input before comparing, an empty stored value cannot be
                    // matched.
                    alertDialog.dismiss();
                    timerToRequestOtp.setText("click on \"forgotten password\" to request a new otp code");
                    verifyUserEmailOrContact.storeOTP(RegisterPage.this, "");
                } else {
                    String wait = "retry after";
                    MyGeneralClass.FormatNumberIntoTimeFormat(timeTick, handler2, timerToRequestOtp, wait);
                    timeTick--;
                    // Reposts itself every 1000 ms until timeTick reaches zero.
                    timeHandler.postDelayed(this, 1000);
                }
            }
        };

        timeHandler.post(countDownTimer);
    }

    /**
     * Opens the code-entry dialog and replaces any dialog already showing; typed text arrives
     * through getTextInput and button presses through the two actions.
     */
    private void VerifyOtpSent(String message) {
        CustomAlertDialog dialog = new CustomAlertDialog(this, new DialogAction() {
            @Override
            public void positiveAction() {
                // Empty input returns before the dismiss below, so the dialog stays open for
                // another try.
                if (inputCode == null || inputCode.isEmpty()) {
                    Toast.makeText(RegisterPage.this, "Enter your verification code", Toast.LENGTH_LONG).show();
                    return;
                }
                String storedOtpCode = verifyUserEmailOrContact.getStoredOTP(RegisterPage.this);
                // A match stops the countdown, so it cannot dismiss dialogs or expire the code
                // while the reset screen is open, and the login email is passed on as an extra.
                if (inputCode.equals(storedOtpCode)) {
                    timeHandler.removeCallbacks(countDownTimer);
                    Intent intent = new Intent(RegisterPage.this, ResetPassword.class);
                    intent.putExtra("email", email_login_field.getText().toString());
                    startActivity(intent);
                } else {
                    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(RegisterPage.this);
                    builder.setTitle("Wrong Otp Code").setMessage("Unable to verify User ❌").show();
                }
                // Reached after both a match and a mismatch, so a wrong code closes the dialog;
                // reopening it needs another SendOtp, which generates a new code.
                alertDialog.dismiss();
            }

            @Override
            public void negativeAction() {
                // Cancelling ends the countdown, clears its label and overwrites the stored code
                // with an empty string.
                timeHandler.removeCallbacks(countDownTimer);
                timerToRequestOtp.setText("");
                verifyUserEmailOrContact.storeOTP(RegisterPage.this, "");

            }

            @Override
            public void getTextInput(String text) {
                inputCode = text.trim();
            }
        });
        // Cancels a dialog still showing from an earlier request before the field is replaced, so
        // only one verification dialog is tracked.
        if (alertDialog != null && alertDialog.isShowing()) alertDialog.cancel();
        alertDialog = dialog.openAlertDialog(message,
                "Verify", "Cancel", true,
                true, "Enter verification code", 2);
    }

    /**
     * Registered as a field initializer because registerForActivityResult must be called before
     * the activity reaches the STARTED state.
     */
    ActivityResultLauncher<Intent> activityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            int resultCode = result.getResultCode();
            Intent data = result.getData();
            // A cancelled pick leaves imageUri as it was, so an earlier selection is still used.
            if (resultCode == RESULT_OK) {
                imageUri = data.getData();
                if (imageUri != null) {
                    // The image is set directly and then loaded again through Glide, which
                    // replaces it when loading finishes.
                    profilePic.setImageURI(imageUri);
                    Glide.with(profilePic.getContext().getApplicationContext())
                            .load(imageUri).into(profilePic);
                } else
                    Toast.makeText(RegisterPage.this, "Failed to upload picture", Toast.LENGTH_SHORT).show();

            }
        }
    });

    private void selectPicture() {
        // From API 30 on, the document picker is used with CATEGORY_OPENABLE so the returned URI
        // can be opened as a stream; older versions use ACTION_GET_CONTENT. Both send their
        // results to activityResultLauncher.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Intent PickImage = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            PickImage.addCategory(Intent.CATEGORY_OPENABLE);
            PickImage.setType("image/*");
            activityResultLauncher.launch(PickImage);
        } else {
            Intent PickImage = new Intent();
            PickImage.setType("image/*");
            PickImage.setAction(Intent.ACTION_GET_CONTENT);
            activityResultLauncher.launch(PickImage);
        }
    }


    /**
     * Not cancelable, so the user must either agree, which stores false under "termsofuse" and
     * stops the dialog from coming back, or cancel, which finishes the activity.
     */
    private void termsofUseDialog() {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);

        builder.setTitle("Terms of Use");
        builder.setMessage(this.getString(R.string.terms_of_use_refined));
        builder.setCancelable(false);
        builder.setPositiveButton("I Agree", (dialogInterface, i) -> {
            editor = getSharedPreferences(terms, MODE_PRIVATE).edit();
            editor.putBoolean("termsofuse", false);
            editor.apply();
        });

        builder.setNegativeButton("Cancel", (dialogInterface, i) -> finish()).create().show();
    }

    @Override
    protected void onDestroy() {
        // Closes the database, stops the executor from accepting new tasks and drops every post
        // already queued on the three handlers, so no pending countdown tick or queued UI update
        // runs after destruction.
        super.onDestroy();
        db.close();
        executorService.shutdown();
        handler.removeCallbacksAndMessages(null);
        handler2.removeCallbacksAndMessages(null);
        timeHandler.removeCallbacksAndMessages(null);
    }
}
