/*
 * Backs up the local assignment table to a Firebase Realtime Database node and restores it from
 * there. Backup reads every row on a pool thread, turns each row into a JSON object of
 * column-to-string values, and writes the whole array as one string under
 * backups/assignments/backupID. Restore reads that string once, parses it back into rows and
 * inserts them through AssignmentRecordDB. Both paths share the progressDialog field and post all
 * UI work to the main-thread handler, and releaseExecutorServiceAndHandler shuts the pool down and
 * drops pending posts.
 */
package com.renralia.hrmwbkslite.UtilityClass;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;

import com.renralia.hrmwbkslite.interfaces.RestoreAssignmentDataCallback;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DivineAssignmentUtilityClass {

    /**
     * Pool sized to the processor count; each backup or restore submits one task to it.
     */
    ExecutorService executorService = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
    Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set anew by each operation; the callbacks dismiss whichever dialog the field holds when they
     * run.
     */
    Dialog progressDialog;
    Context context;
    /**
     * Child key under backups/assignments used by both backup and restore; the no-argument
     * constructor leaves it and context null, so only the two-argument constructor suits these
     * operations.
     */
    private String backupID;
    public DivineAssignmentUtilityClass(Context context, String backupID){
        this.context = context;
        this.backupID = backupID;

    }
   public DivineAssignmentUtilityClass(){

    }
    /**
     * Reads every row on a background thread, stores each non-null column as a string keyed by
     * column name, then uploads the result. If the table is empty nothing is uploaded, the
     * progress dialog closes and the user is told.
     */
    public void convertSQLiteToJSON(View snackBarParent) {
       progressDialog = GeneralFunctionalClass.CustomProgressDialog(context, "Backup in progress...",true, false);
        executorService.execute(()->{
            JSONObject recordObject;
            JSONArray jsonArray = new JSONArray();
            // Try-with-resources closes the cursor and then the database when the task ends, also
            // after an exception, which is only printed.
            try (AssignmentRecordDB assignmentRecordDB = new AssignmentRecordDB(context);
                 Cursor cursor = assignmentRecordDB.getAllRecord()) {

                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        int columns = cursor.getColumnCount();
                        recordObject = new JSONObject();
                        for (int i = 0; i < columns; i++) {
                            if (cursor.getColumnName(i) != null) {
                                try {
                                    // Every value is read as a string, so a row with id 3 and
                                    // title Essay becomes {"id":"3","title":"Essay"}.
                                    recordObject.put(cursor.getColumnName(i), cursor.getString(i));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        jsonArray.put(recordObject);
                    }
                    // The upload starts from the pool thread; its listeners post back to the main
                    // thread for all UI work.
                    UploadJSONDataToFirebase(jsonArray.toString(), snackBarParent);
                } else handler.post(() -> {
                    progressDialog.dismiss();
                    Snackbar.make(snackBarParent, "There is no record to back up", Snackbar.LENGTH_LONG).show();
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
        });

    }

    /**
     * setValue stores the array as a single JSON string, replacing any earlier backup under the
     * same ID.
     */
    private void UploadJSONDataToFirebase(String jsonArray, View view) {
        FirebaseDatabase.getInstance().getReference("backups/assignments").child(backupID)
                .setValue(jsonArray).addOnCompleteListener(task -> {
                    // The completion listener acts only on success; the failure listener attached
                    // below handles the error case.
                    if (task.isSuccessful()){
                        handler.post(() -> {
                            if (progressDialog.isShowing())
                                progressDialog.dismiss();

                            // An indefinite snackbar stays until its empty Dismiss action is
                            // tapped.
                            Snackbar snackbar = Snackbar.make(view, "Backup was successful", Snackbar.LENGTH_INDEFINITE);
                            snackbar.setAction("Dismiss", view1 -> {
                            }).show();
                        });
                    }
                }).addOnFailureListener(e -> {
                    handler.post(() -> {
                        Snackbar snackbar = Snackbar.make(view, "Unable to complete backup", Snackbar.LENGTH_INDEFINITE);
                        snackbar.setAction("Dismiss", view1 -> {}).show();
                        if (progressDialog.isShowing())
                            progressDialog.dismiss();
                    });
        });
    }

    /**
     * Restores the saved backup. A missing node or a cancelled read reports false. A node that is
     * present but not a string, or that fails to parse, gives no callback and leaves the dialog
     * showing.
     */
    public void retrieveDataFromFirebase(RestoreAssignmentDataCallback restoreAssignmentDataCallback) {
        progressDialog = GeneralFunctionalClass.CustomProgressDialog(context, "Restoring backup record...",true, false);
        executorService.execute(() -> {
            // A single-value listener reads the node once and then detaches.
            FirebaseDatabase.getInstance().getReference("backups/assignments").child(backupID).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    if (snapshot.exists()){
                        String backupRecords = snapshot.getValue(String.class);
                        if (backupRecords!=null){
                            // Parsing and inserts run in restoreBackupRecords on the thread
                            // delivering onDataChange, which for the Firebase Android client is
                            // the main thread.
                            restoreBackupRecords(backupRecords, restoreAssignmentDataCallback);
                        }
                    }else
                        handler.post(() -> {
                            restoreAssignmentDataCallback.AssignmentRecordRestored(false);
                            progressDialog.dismiss();

                        });
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                    handler.post(() -> {
                        restoreAssignmentDataCallback.AssignmentRecordRestored(false);
                        progressDialog.dismiss();
                    });
                }
            });
        });
    }

    /**
     * Each JSON object becomes one ContentValues with every value as a string, mirroring how the
     * backup stored them.
     */
    private void restoreBackupRecords(String backupRecords, RestoreAssignmentDataCallback restoreAssignmentDataCallback) {
       try (AssignmentRecordDB db = new AssignmentRecordDB(context)) {
           JSONArray jsonArray = new JSONArray(backupRecords);
           JSONObject dataObject;
           boolean anyRowRestored = false;
           for (int index = 0; index < jsonArray.length(); index++) {
               dataObject = jsonArray.getJSONObject(index);
               ContentValues values = new ContentValues();

               for (Iterator<String> it = dataObject.keys(); it.hasNext(); ){
                   String key = it.next();
                  values.put(key, dataObject.getString(key));
               }

              // |= keeps true once any insert reports true and, not short-circuiting, still calls
              // AddBackupRecords for every row; results false, true, false give true.
              anyRowRestored |= db.AddBackupRecords(values);
    }
           // The callback fires once, after every row is written, when at least one row was
           // restored.
           if (anyRowRestored) {
               handler.post(() -> {
                   if (progressDialog.isShowing()) {
                       progressDialog.dismiss();
                   }
                   restoreAssignmentDataCallback.AssignmentRecordRestored(true);
               });
           }
       } catch (JSONException e) {
            // A JSONException ends the loop at the bad entry and is only logged.
            Log.e("restore backup records", "failed to restore records");
       }
    }

    /**
     * shutdown lets running tasks finish but rejects new ones, so this instance cannot start
     * another backup or restore; the null token removes every post already queued on this handler.
     */
    public void releaseExecutorServiceAndHandler(){
        if (executorService!=null){
            executorService.shutdown();
            handler.removeCallbacksAndMessages(null);
        }
    }

}
