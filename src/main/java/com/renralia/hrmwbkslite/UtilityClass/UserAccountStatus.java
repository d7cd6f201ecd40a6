/*
 * Decides whether the current user may use a section, and shows a blocking dialog if not. A user
 * with no saved registration email is treated as having no profile. Otherwise the sanitized email
 * is looked up first under the blocked-users node, and then under the users node. A match in the
 * blocked list gives the appeal dialog, and a missing user record gives the profile-update dialog.
 * Dialogs are posted to the main thread and cast the Context to AppCompatActivity to finish it.
 * shutDownExecutorServiceFromUserAccountStatus stops the executor and drops pending posts.
 */
package com.renralia.hrmwbkslite.UtilityClass;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.renralia.hrmwbkslite.Contact;
import com.renralia.hrmwbkslite.RegisterPage;
import com.renralia.hrmwbkslite.newActivities.UpdateMyProfile;
import com.renralia.hrmwbkslite.securityClass.Helper;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UserAccountStatus {
    /**
     * Must be an AppCompatActivity, because the dialog buttons cast it to one to call finish().
     */
    Context context;
    /**
     * Optional view that is hidden when access is denied; it may be null.
     */
    View elementToHide;
    /**
     * When false, a user without a profile only has the element hidden and sees no dialog.
     */
    private boolean ALERT_HIGH_PRIORITY;
    GeneralFunctionalClass functionalClass=new GeneralFunctionalClass();
    /**
     * A single worker thread that only sends the Firebase request; results come back through the
     * listeners.
     */
    ExecutorService executorService= Executors.newSingleThreadExecutor();
    /**
     * Dialogs are posted through this main-looper handler, so they are built on the UI thread.
     */
    Handler handler=new Handler(Looper.getMainLooper());
    CustomTextTrimmer trimmer=new CustomTextTrimmer();

    //initialize required variables
    public UserAccountStatus(Context context, View elementToHide, boolean ALERT_HIGH_PRIORITY) {
        this.context = context;
        this.elementToHide = elementToHide;
        this.ALERT_HIGH_PRIORITY=ALERT_HIGH_PRIORITY;
    }

    public void checkUserBlockStatus(){
            GeneralFunctionalClass.User user = functionalClass.getUserDetailsOnly(context);
            Helper helper=new Helper();
            String blockedUsersRef = helper.BlockedUsers();
            String usersRef = helper.UsersRef();
            // A null or empty email means no profile is set up, so no Firebase lookup is made.
            if (user.regEmail == null || user.regEmail.isEmpty()) {
                if (ALERT_HIGH_PRIORITY) {
                    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context);
                    builder.setTitle("Access Limited");
                    builder.setCancelable(false);
                    builder.setMessage("Sorry, You are not allowed to participate in this section.\n\n" +
                            "Set up your profile to participate in this section.");
                    builder.setPositiveButton("Setup profile", (dialog, which) -> {
                        context.startActivity(new Intent(context, RegisterPage.class));
                        dialog.dismiss();
                        ((AppCompatActivity) context).finish();
                    });
                    builder.setNegativeButton("Cancel", ((dialog, which) -> {
                        ((AppCompatActivity) context).finish();
                    }));
                    builder.show();
                }
                // The element is hidden whether or not a dialog was shown.
                if (elementToHide != null) {
                    elementToHide.setVisibility(View.GONE);
                }
            } else {
                // The same sanitized key is used for both the blocked-users lookup and the users
                // lookup.
                String sanitizedRefID=trimmer.sanitizeText(user.regEmail);
                executorService.execute(() -> {
                    FirebaseDatabase.getInstance().getReference(blockedUsersRef).child(sanitizedRefID)
                            .addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot snapshot) {
                                    // Any data under the user's key counts as blocked, whatever
                                    // its value.
                                    if (snapshot.exists()) {
                                        handler.post(() -> {
                                            try {
                                                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context);
                                                builder.setTitle("User Blocked");
                                                builder.setCancelable(false);
                                                builder.setMessage("Sorry " + user.regUserName + ", " +
                                                        "You have been blocked from participating in this section due to 'App terms of use' violation. " +
                                                        "If you believe you have wrongly been blocked then contact the Admin and send a message for a review. " +
                                                        "You may be allowed to participate in this section after a careful review of your message.");
                                                builder.setPositiveButton("Appeal", (dialog, which) -> {
                                                    context.startActivity(new Intent(context, Contact.class));
                                                    ((AppCompatActivity) context).finish();
                                                });
                                                builder.setNegativeButton("Cancel", (dialog, which) -> {
                                                    ((AppCompatActivity) context).finish();
                                                });
                                                builder.show();
                                            } catch (Exception e) {
                                                Log.e("TAG", "material dialog exception");
                                            }
                                            if (elementToHide != null) {
                                                elementToHide.setVisibility(View.GONE);
                                            }
                                        });
                                    } else {
                                        // This lookup runs only for users who are not blocked.
                                        FirebaseDatabase.getInstance().getReference(usersRef).child(sanitizedRefID)
                                                .addListenerForSingleValueEvent(new ValueEventListener() {
                                                    @Override
                                                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                        // If the user record exists, nothing happens and the
                                                        // section stays usable.
                                                        if (!snapshot.exists()) {
                                                            handler.post(()->{
                                                                try{
                                                                    MaterialAlertDialogBuilder builder= new MaterialAlertDialogBuilder(context);
                                                                    builder.setTitle("Update your profile");
                                                                    builder.setCancelable(false);
                                                                    builder.setMessage("Hello "+ user.regUserName+", To continue in this section, update your profile to " +
                                                                            "secure your account with your own password");
                                                                    // The dialog is not cancelable and has no negative
                                                                    // button, so the only way out is the profile screen.
                                                                    builder.setPositiveButton("My Profile",(dialog, which) -> {
                                                                        context.startActivity(new Intent(context, UpdateMyProfile.class));
                                                                        dialog.dismiss();
                                                                        ((AppCompatActivity)context).finish();
                                                                    });
                                                                    builder.show();
                                                                }catch (Exception e){
                                                                    Log.e("TAG","material dialog exception");
                                                                }
                                                            });
                                                        }
                                                    }
                                                    // A failed read is ignored: no dialog is shown and
                                                    // the element stays visible.
                                                    @Override
                                                    public void onCancelled(@NonNull DatabaseError error) {
                                                    }
                                                });
                                    }
                                }
                                // A failed blocked-list read also does nothing, so access is not
                                // limited when the read fails.
                                @Override
                                public void onCancelled(@NonNull DatabaseError error) {

                                }
                            });
                });
            }
    }
    public void shutDownExecutorServiceFromUserAccountStatus(){
        try {
            // After shutdown, a later checkUserBlockStatus call would have its execute rejected,
            // so call this only when the screen is done.
            executorService.shutdown();
            // Removes dialog posts that have not run yet, so none appear after the screen has
            // closed.
            handler.removeCallbacksAndMessages(null);
        }catch (Exception e){
            Log.e("TAG","FAILED to shut down service");
        }
    }
}
