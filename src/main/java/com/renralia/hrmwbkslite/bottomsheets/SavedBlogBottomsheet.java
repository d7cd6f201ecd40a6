/*
 * Lists the blog posts the user saved, inside a bottom sheet. Post IDs are read from the local
 * SavedPostDB, and each one gets its own Firestore snapshot listener on "Blog Posts" matched by
 * the postID field. Every document a listener reports as added becomes a SavedBlogsModel appended
 * to the list behind SavedBlogsAdapter. The listener handles are kept in registrations and removed
 * in onDestroyView, while the database is closed in onDismiss. An empty database shows a message
 * dialog over an empty sheet instead.
 */
package com.renralia.hrmwbkslite.bottomsheets;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renralia.hrmwbkslite.Databases.SavedPostDB;
import com.renralia.hrmwbkslite.R;
import com.renralia.hrmwbkslite.adapter.SavedBlogsAdapter;
import com.renralia.hrmwbkslite.model.SavedBlogsModel;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.firebase.Timestamp;
import com.google.firebase.firestore.DocumentChange;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class SavedBlogBottomsheet extends BottomSheetDialogFragment{
    /**
     * Opened in onViewCreated and closed in onDismiss.
     */
    SavedPostDB postsDB;
    /**
     * Holds one registration per saved post so that onDestroyView can remove every one of them.
     */
    private final List<ListenerRegistration> registrations = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.saved_blogs_layout, container, false);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle bundle) {

        // The night-mode flag reads false when the key was never written, which gives the light
        // style.
        SharedPreferences preferences = getContext().getSharedPreferences("Theme type selected", Context.MODE_PRIVATE);
        boolean checkNightModeActivated = preferences.getBoolean("night mode", false);

        boolean isNightModeEnabled;
        if (checkNightModeActivated) {
            isNightModeEnabled = true;
        } else {
            isNightModeEnabled = false;
        }

        if (isNightModeEnabled){
            return new BottomSheetDialog(requireContext(),R.style.CustomBottomSheetDialogDarkTheme);
        }
        return new BottomSheetDialog(requireContext(),R.style.CustomBottomSheetDialogTheme);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView recyclerView = view.findViewById(R.id.savedBlogsRecyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        // Reverse layout shows the most recently appended post first, at the top of the list.
        layoutManager.setReverseLayout(true);
        layoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(layoutManager);
        ArrayList<SavedBlogsModel> savedBlogsModels = new ArrayList<>();
        SavedBlogsAdapter adapter = new SavedBlogsAdapter(getContext(), savedBlogsModels);
        recyclerView.setAdapter(adapter);

        FirebaseFirestore firestore = FirebaseFirestore.getInstance();

        postsDB = new SavedPostDB(getContext());
        // Column 0 of each row is read as the post ID. One snapshot listener is opened per saved
        // post, and all of them are removed when the sheet's view is destroyed.
        Cursor cursor = postsDB.getAllPosts();
        // A count of zero skips every listener and shows the empty message.
        if (cursor.getCount()>0){
            while (cursor.moveToNext()){
                String postID = cursor.getString(0);
                // Each query matches on the postID field, not the document ID, and a post with no
                // matching document adds no row. The first snapshot reports the existing match as
                // ADDED.
                registrations.add(firestore.collection("Blog Posts").whereEqualTo("postID", postID).orderBy("timestamp", Query.Direction.DESCENDING)
                        .addSnapshotListener((value, error) -> {
                            if (error != null){
                                Log.e("firestore error",error.getMessage());
                                return;
                            }
                            if (value == null){
                                return;
                            }
                            for (DocumentChange documentChange : value.getDocumentChanges()){
                                // Only added documents are turned into rows; modified and removed
                                // ones are skipped, so later edits or deletions do not update the
                                // list.
                                if (documentChange.getType() == DocumentChange.Type.ADDED){
                                    Gson gson = new Gson();
                                    // The anonymous TypeToken subclass keeps the List<String>
                                    // element type, which Gson needs to parse the JSON back into
                                    // strings.
                                    Type type = new TypeToken<List<String>>() {
                                    }.getType();
                                    SavedBlogsModel model = new SavedBlogsModel();
                                    // The model's postID comes from the document ID rather than
                                    // from the postID field the query matched on.
                                    model.setPostID(documentChange.getDocument().getId());
                                    model.setBlogger_name(documentChange.getDocument().getString("blogger_name"));
                                    model.setBlog_message(documentChange.getDocument().getString("blog_message"));
                                    model.setBlogger_id(documentChange.getDocument().getString("blogger_id"));
                                    model.setBlogger_profile_pic(documentChange.getDocument().getString("blogger_profile_pic"));
                                    model.setBlog_date(documentChange.getDocument().getString("blog_date"));
                                    model.setBlogger_email(documentChange.getDocument().getString("blogger_email"));
                                    model.setBloggerpageid(documentChange.getDocument().getString("bloggerpageid"));
                                    model.setYear(documentChange.getDocument().getString("year"));
                                    model.setVideo_url(documentChange.getDocument().getString("video_url"));
                                    model.setVideo_thumb(documentChange.getDocument().getString("video_thumb"));
                                    Object postImages = documentChange.getDocument().get("images");
                                    // Images are copied only when the field is a non-empty list.
                                    // The list is turned into JSON and parsed back into List<String>
                                    // by Gson, and a parse failure is logged while the post is kept
                                    // without images.
                                    if (postImages instanceof List){
                                        if (!((List<?>)postImages).isEmpty()){
                                            try {
                                                List<String> mImages = gson.fromJson(gson.toJson(postImages),type);
                                                model.setImages(mImages);
                                            }
                                            catch (Exception e){
                                                Log.e("TAG", e.getMessage());
                                            }
                                        }
                                    }
                                    // A Timestamp is converted to epoch milliseconds first, so the
                                    // Long check covers both stored forms; any other type leaves
                                    // the model's timestamp unset.
                                    Object timestamp = documentChange.getDocument().get("timestamp");
                                    if (timestamp instanceof Timestamp){
                                        Timestamp ts = (Timestamp) timestamp;
                                        timestamp = ts.toDate().getTime();
                                    }
                                    if (timestamp instanceof Long){
                                        model.setTimestamp((Long) timestamp);
                                    }
                                    savedBlogsModels.add(model);
                                    // After add, getItemCount() already includes the new row, so
                                    // its index is one less.
                                    adapter.notifyItemInserted(adapter.getItemCount() - 1);
                                }
                            }
                        }));
            }
            // Every row has been read and its listener registered by this point, so the cursor is
            // no longer needed.
            cursor.close();
        }
        else {
            // The sheet itself stays open behind this dialog, with an empty list.
            MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(getContext());
            dialogBuilder.setMessage("You haven't save any blog post yet.");
            dialogBuilder.show();
        }
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Any exception from closing, including one for a database that was never opened, is
        // logged rather than thrown.
        try {
            postsDB.close();
        }
        catch (Exception e){
            Log.e("Saved postDB close err", "failed to close database");
        }
    }

    @Override
    public void onDestroyView() {
        // Removing the listeners stops snapshot callbacks from adding rows to an adapter whose
        // view is gone. Clearing the list keeps a later view from removing them a second time.
        for (ListenerRegistration registration : registrations) {
            registration.remove();
        }
        registrations.clear();
        super.onDestroyView();
    }
}
