/*
 * Lets a user set a new password for an email account by checking the form locally and then
 * posting the change to a remote service. The click listener in onCreate runs a chain of checks
 * and calls handlePasswordChange only when every check passes; otherwise it shows an error on the
 * first failing field. handlePasswordChange shows a progress dialog, then on a single background
 * thread builds a JSON body and enqueues an OkHttp POST. The response callbacks run off the main
 * thread, so every UI change goes through the main-looper handler. The email field can be
 * prefilled from the launching intent's "email" extra.
 */
package com.renralia.hrmwbkslite.newActivities;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Window;
import android.widget.Button;

import androidx.activity.EdgeToEdge;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.renralia.hrmwbkslite.R;
import com.renralia.hrmwbkslite.UtilityClass.GeneralFunctionalClass;
import com.renralia.hrmwbkslite.securityClass.Helper;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;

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

public class ResetPassword extends AppCompatActivity {
    TextInputEditText newPassword,confirmPassword,email_textField;
    Button changePassword;
    ConstraintLayout parentLayout;
    ExecutorService executorService;
    Handler handler;
    Dialog progressDialog;
    Helper helper;
    public ResetPassword(){
        // A single-thread executor, so requests started by repeated taps are built one after
        // another.
        executorService = Executors.newSingleThreadExecutor();
        handler = new Handler(Looper.getMainLooper());
        helper = new Helper();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        supportRequestWindowFeature(AppCompatDelegate.FEATURE_SUPPORT_ACTION_BAR_OVERLAY);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_reset_password);
        // With edge-to-edge drawing on, the parent layout is padded by the system bar insets so
        // the form is not drawn under the status or navigation bar.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.parentLayout), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
        newPassword = findViewById(R.id.newPassword);
        confirmPassword = findViewById(R.id.confirmPassword);
        changePassword = findViewById(R.id.changePassword);
        email_textField = findViewById(R.id.email_login);
        parentLayout = findViewById(R.id.parentLayout);
        String userEmail = getIntent().getStringExtra("email");
        // The field is prefilled only for a non-empty extra; otherwise the user types the email.
        if(userEmail != null && !userEmail.isEmpty()){
            email_textField.setText(userEmail);
        }
        changePassword.setOnClickListener(v->{
            // All three values are trimmed first, so spaces around a password are neither counted
            // toward its length nor sent.
            String email = email_textField.getText().toString().trim();
            String pass = newPassword.getText().toString().trim();
            String confirmPass= confirmPassword.getText().toString().trim();
            if(!(email.isEmpty())){
                if(email.contains("@")&&email.contains(".")){
                    if(!pass.isEmpty()){
                        // Example: "abcdefg1!" has 9 characters, a digit and '!', so it passes the
                        // next three checks; "abcdefgh1" passes length and digit but fails the
                        // special character check.
                        if(pass.length() >=8){
                            // check for digits
                            if(pass.matches(".*\\d.*")){
                                // check for special characters
                                if(pass.matches(".*"+"[!@#$%^&*+=?-]"+".*")){
                                    if(!confirmPass.isEmpty()){
                                        // The comparison is exact and case-sensitive, made on the
                                        // trimmed values.
                                        if(pass.equals(confirmPass)){
                                            handlePasswordChange(email,pass);
                                        }else {
                                            confirmPassword.setError("Password should be the same as the new password");
                                            confirmPassword.requestFocus();
                                        }
                                    }else {
                                        confirmPassword.setError("this field is required");
                                        confirmPassword.requestFocus();
                                        return;
                                    }
                                }else {
                                    newPassword.setError("Password should contain at least one special character");
                                    newPassword.requestFocus();
                                }
                            }else {
                                newPassword.setError("Password should contain at least one digit");
                                newPassword.requestFocus();
                            }
                        }else {
                            newPassword.setError("password length should be 8 or more");
                            newPassword.requestFocus();
                        }
                    }else {
                        newPassword.setError("password field is required");
                        newPassword.requestFocus();
                    }
                }else {
                    email_textField.setError("Enter a Valid Email address");
                    email_textField.requestFocus();
                }
            }else {
                email_textField.setError("Type in your email");
                email_textField.requestFocus();
            }
        });
    }

    /**
     * Sends the email and new password to the service's changePassword endpoint and reports the
     * outcome through a snackbar or a dialog.
     */
    private void handlePasswordChange(String email,String pass){
        // The dialog is created on the main thread before the background work starts; the response
        // callbacks later dismiss it through the handler.
        progressDialog = GeneralFunctionalClass.CustomProgressDialog(ResetPassword.this,"... ",true,false);
        executorService.execute(()->{
            String domain = helper.ConnectereDomain();
            String apiKey = helper.ConnectereKey();

            // Connect and read timeouts are three minutes each, so the progress dialog can stay up
            // that long on a slow network.
            OkHttpClient client = new OkHttpClient.Builder().connectTimeout(3, TimeUnit.MINUTES)
                    .readTimeout(3,TimeUnit.MINUTES)
                    .build();
            MediaType JSON = MediaType.get("application/json; charset=utf-8");
            JSONObject object = new JSONObject();
            try {
                object.put("user_email",email);
                object.put("password",pass);
                object.put("api_key",apiKey);

            } catch (JSONException e) {
                Log.e("JSON ERROR","failed to parse user info");
            }
            // The body carries user_email, password and api_key as a JSON object sent with a UTF-8
            // JSON content type.
            RequestBody requestBody = RequestBody.create(object.toString(),JSON);
            Request request = new Request.Builder().url(domain+"/changePassword")
                    .post(requestBody).build();
            // enqueue returns at once and OkHttp calls back on its own thread, so this executor
            // task ends before the reply arrives.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(@NonNull Call call, @NonNull IOException e) {
                    e.printStackTrace();
                    // A connection failure takes down the progress dialog and shows a retry hint
                    // on the main thread.
                    handler.post(()-> {
                        progressDialog.dismiss();
                        Snackbar.make(parentLayout,"Unable to change password. Check your connection and try again.",Snackbar.LENGTH_LONG).show();
                    });
                }

                @Override
                public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                    try {
                        if(response.isSuccessful()){
                            try {
                                JSONObject jsonObject = new JSONObject(response.body().string());
                                // A successful reply must hold a "success" string, which becomes
                                // the message shown to the user.
                                String message = jsonObject.getString("success");
                                handler.post(()->{
                                    // The indefinite snackbar stays until its Dismiss action,
                                    // which closes the screen; up to 10 lines are allowed so a
                                    // long server message is not cut.
                                    Snackbar.make(parentLayout,message,Snackbar.LENGTH_INDEFINITE)
                                            .setTextMaxLines(10)
                                            .setAction("Dismiss",v->
                                                    finish()
                                            ).show();
                                });
                            } catch (JSONException e) {
                                Log.e("reset password success","failed to parse response body as json data");
                            }
                        }else if(response.code() == 404){
                            try {
                                JSONObject jsonObject = new JSONObject(response.body().string());
                                String message = jsonObject.getString("message");
                                handler.post(()->{
                                    new MaterialAlertDialogBuilder(ResetPassword.this)
                                            .setTitle("User not found")
                                            .setMessage(message)
                                            .show();
                                });
                            } catch (JSONException e) {
                                Log.e("reset password error","failed to parse response body as json data");
                            }
                        }
                    }catch (IOException e){
                        Log.e("bad response","bad response during password reset request");
                    }finally {
                        // Closing the body in finally releases it on every path through the block,
                        // including parse and read errors.
                        if(response.body() != null){
                            response.body().close();
                        }
                    }
                    // Runs after every response path, whether the body parsed or not, so the
                    // progress dialog comes down once any reply arrives.
                    handler.post(()-> progressDialog.dismiss());
                }
            });
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // shutdown stops the executor taking new tasks, and removing callbacks clears UI posts
        // already queued for this activity.
        executorService.shutdown();
        handler.removeCallbacksAndMessages(null);
    }
}
