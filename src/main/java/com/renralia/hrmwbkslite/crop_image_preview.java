/*
 * Previews an image passed in as a URI string and lets the user add a caption of up to 500
 * characters. On send it uploads the file to Firebase Storage under chat_pics and adds a Firestore
 * chat document that points at the file's download URL. onCreate reads the sender's code, email,
 * name and profile picture from the local UserRegDB. uploadImage stores the file and passes the
 * download URL to addmessagetoDatabaseUri. That method writes the document, saves the new id
 * through HandleStoreDocID and closes the activity.
 */
package com.renralia.hrmwbkslite;

import android.app.Dialog;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.renralia.hrmwbkslite.UtilityClass.CustomTextTrimmer;
import com.renralia.hrmwbkslite.UtilityClass.GeneralFunctionalClass;
import com.renralia.hrmwbkslite.UtilityClass.HandleStoreDocID;
import com.renralia.hrmwbkslite.UtilityClass.UserRegDB;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class crop_image_preview extends AppCompatActivity {
    ImageView imagecontainer;
    EditText chat_box;
    ImageButton sendimage;
    Uri ImageUri;
    StorageReference storageReference;
    SendNotification notification;
    UserRegDB userRegDB;
    HandleStoreDocID handleStoreDocID;
    String dbUserCode, dbName, dbUserEmail, dbProfilePic;
    Dialog customDialog;
    FirebaseFirestore firestore;
    CustomTextTrimmer textTrimmer;
    CollectionReference MAIN_CHAT_DATABASE_ref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        setContentView(R.layout.activity_image_upload_preview);
        handleStoreDocID = new HandleStoreDocID(this);
        userRegDB = new UserRegDB(this);
        firestore = FirebaseFirestore.getInstance();
        notification = new SendNotification(this);
        imagecontainer = findViewById(R.id.upload_image_container);
        chat_box = findViewById(R.id.chat_box);
        sendimage = findViewById(R.id.imagebuttonsend);

        textTrimmer = new CustomTextTrimmer();

        // The caller must put the image_uri extra as a string; Uri.parse throws on null.
        String image = getIntent().getStringExtra("image_uri");
        ImageUri = Uri.parse(image);

        imagecontainer.setImageURI(ImageUri);
        // Columns 0 to 3 are read as code, email, name and profile picture; with several rows the
        // last row's values win.
        Cursor c = userRegDB.getUserDetails();
        if (c.getCount() > 0) {
            while (c.moveToNext()) {
                dbName = c.getString(2);
                dbProfilePic = c.getString(3);
                dbUserEmail = c.getString(1);
                dbUserCode = c.getString(0);
            }
            c.close();
        }

        if (chat_box.isFocusable()) {
            chat_box.setMaxLines(3);
        }

        // Caps the caption at 500 characters; the three-line cap is applied only while the box is
        // focusable.
        textTrimmer.LimitOnEditText(chat_box, 500);
        if (chat_box.isFocusable()) {
            chat_box.setMaxLines(3);
        }
        GeneralFunctionalClass.handleEditing(chat_box);
        // The tapped button is passed on as the view that anchors the failure Snackbar.
        sendimage.setOnClickListener(this::uploadImage);


    }

    private void uploadImage(View view) {
        // Dialog is shown from the moment of the tap until the upload succeeds or fails.
        customDialog = GeneralFunctionalClass.CustomProgressDialog(this, "sending message", true, false);
        // The stored file name is a 14-digit local-time stamp to the second, followed by a space
        // and .jpg.
        String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date());

        storageReference = FirebaseStorage.getInstance().getReference().child("chat_pics");
        StorageReference fileRef = storageReference.child(timeStamp + " " + ".jpg");
        UploadTask uploadTask = fileRef.putFile(ImageUri);
        // On success the dialog closes and the download URL is requested, and only then is the
        // message written; a failure is handled by the listener chained below.
        uploadTask.addOnCompleteListener((OnCompleteListener<UploadTask.TaskSnapshot>) task -> {
            if (task.isSuccessful()) {
                if (customDialog.isShowing()) {
                    customDialog.dismiss();
                }
                fileRef.getDownloadUrl()
                        .addOnSuccessListener(this::addmessagetoDatabaseUri);
            }
        }).addOnFailureListener(e -> {
            // Failure path: tells the user, closes the dialog and logs the cause; no message
            // document is written.
            Snackbar.make(view, "unable to send message to chat room. try again later", BaseTransientBottomBar.LENGTH_LONG).show();
            if (customDialog.isShowing()) {
                customDialog.dismiss();
            }
            Log.e("ImageUploadErr", e.getMessage());
        });

    }

    /**
     * Builds and writes one image chat message; imageUri here is the public download URL, not the
     * local file URI.
     */
    private void addmessagetoDatabaseUri(Uri imageUri) {
        String get_chat_box = chat_box.getText().toString();
        SimpleDateFormat dateFormat = new SimpleDateFormat("EEE,MMM dd,yyyy HH:mm:ss", Locale.getDefault());
        // date_sent is formatted in UTC, while msdID and the upload file name use the device's
        // default zone.
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        String date = dateFormat.format(new Date());
        // Second-resolution id in the same 14-digit form as the file name; it is also stored with
        // the document id below.
        String msdID = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date());
        // An empty caption is replaced with a fixed placeholder string, so the message field is
        // never empty.
        String message = TextUtils.isEmpty(get_chat_box) ? "\uD83D\uDCF7" : get_chat_box;
        MAIN_CHAT_DATABASE_ref = firestore.collection("CHAT3");

        Map<String, Object> map = new HashMap<>();
        map.put("message", message);
        map.put("user_name", dbName);
        // Epoch milliseconds, stored alongside the readable date_sent string.
        map.put("timestamp", new Date().getTime());
        map.put("messageID", msdID);
        map.put("user_email", dbUserEmail);
        map.put("chat_image", imageUri.toString());
        map.put("date_sent", date);
        // Empty because this message carries an image, not audio.
        map.put("audio_url", "");
        map.put("profile", dbProfilePic);
        /*clear the box*/
        chat_box.setText("");

        // Firestore assigns the document id; only on success is it saved against msdID and the
        // activity finished, so on failure the screen stays open with the caption already cleared.
        firestore.collection("CHAT5").add(map)
                .addOnSuccessListener(documentReference -> {
                    String docID = documentReference.getId();
                    handleStoreDocID.storeDocID(docID, msdID);
                    finish();
                });

    }

}
