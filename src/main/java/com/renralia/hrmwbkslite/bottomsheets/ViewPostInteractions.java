/*
 * Lists, in a themed bottom sheet, the people who shared, viewed or were edified by one post, read
 * live from Firestore. onCreateDialog picks a dark or light sheet style from a stored preference.
 * onViewCreated uses interactionViewType to choose a title, a collection and an adapter. fetchData
 * serves shares and views, which have one document shape, while displayListOfEdifiedPeople reads a
 * collection with its own fields. Both attach a snapshot listener filtered by postID, append each
 * newly added document to the list their adapter was built with, and announce one inserted row at
 * a time.
 */
package com.renralia.hrmwbkslite.bottomsheets;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renralia.hrmwbkslite.R;
import com.renralia.hrmwbkslite.adapter.EdifiedAdapter;
import com.renralia.hrmwbkslite.adapter.ViewPostInteractionsAdapter;
import com.renralia.hrmwbkslite.model.EdifiedModel;
import com.renralia.hrmwbkslite.model.ViewPostInteractionsModel;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.firebase.Timestamp;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentChange;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;

import java.util.ArrayList;

public class ViewPostInteractions extends BottomSheetDialogFragment {
    /**
     * Both are set only by the two-argument constructor. postID filters every query.
     */
    private String interactionViewType,postID;
    public ViewPostInteractions(){

    }
    /**
     * interactionViewType is compared with string resources in onViewCreated, so it must not be
     * null; the no-argument constructor leaves both fields null, and a sheet rebuilt through it
     * closes.
     */
    public ViewPostInteractions(String interactionViewType,String postID){
        this.interactionViewType = interactionViewType;
        this.postID =  postID;
    }
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.post_reactions_view_lyt,container,false);
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Reads the preference file "Theme type selected", key "night mode". With no stored value,
        // the light style is used.
        SharedPreferences getSelectedTheme = getContext().getSharedPreferences("Theme type selected", Context.MODE_PRIVATE);
        boolean nightModeSelected = getSelectedTheme.getBoolean("night mode", false);

        if (nightModeSelected){
            return new BottomSheetDialog(requireContext(), R.style.CustomBottomSheetDialogDarkTheme);
        } else {
            return new BottomSheetDialog(requireContext(), R.style.CustomBottomSheetDialogTheme);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A sheet rebuilt by the system, after a rotation for one, has lost the values it was
        // opened with, so it closes.
        if (savedInstanceState != null) {
            dismiss();
            return;
        }

        RecyclerView recyclerView = view.findViewById(R.id.recyclerview);
        TextView titleTextView = view.findViewById(R.id.titleView);

        // This is the list handed to the adapter, so rows that fetchData appends show up once it
        // calls notifyItemInserted.
        ArrayList<ViewPostInteractionsModel> filterList = new ArrayList<>();
        ViewPostInteractionsAdapter viewPostInteractionsAdapter = new ViewPostInteractionsAdapter(getContext(), filterList);
        recyclerView.setAdapter(viewPostInteractionsAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

        // Shares are checked first, then views. Every other value, edified included, takes the
        // last branch.
        if (interactionViewType.equals(getContext().getString(R.string.sharedPostViewType))){
            titleTextView.setText("People Who shared this post");
            fetchData("shared posts",filterList,viewPostInteractionsAdapter);
        } else if (interactionViewType.equals(getContext().getString(R.string.viewedPostViewType))) {
            titleTextView.setText("People Who Viewed this post");
            fetchData("viewed blog post",filterList,viewPostInteractionsAdapter);
        } else {
            // The adapter set above is replaced here, because edified rows use a different model
            // and adapter.
            ArrayList<EdifiedModel> edifiedList = new ArrayList<>();
            EdifiedAdapter edifiedAdapter = new EdifiedAdapter(getContext(), edifiedList);
            recyclerView.setAdapter(edifiedAdapter);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

            titleTextView.setText("People Edified by this post");

            displayListOfEdifiedPeople(edifiedList,edifiedAdapter);
        }
    }

    /**
     * root names the collection to read. Shares and views are mapped to ViewPostInteractionsModel
     * from the same fields.
     */
    private void fetchData(String root, ArrayList<ViewPostInteractionsModel> filterList, ViewPostInteractionsAdapter viewPostInteractionsAdapter) {
        FirebaseFirestore firestore = FirebaseFirestore.getInstance();
        CollectionReference viewPostInteractionsRef = firestore.collection(root);
        // Ascending timestamp order puts the oldest entry first in the first snapshot.
        Query query = viewPostInteractionsRef.whereEqualTo("post_doc_id", postID)
                .orderBy("timestamp");

        // The first snapshot reports every matching document as ADDED, so one pass builds the
        // initial list. Later snapshots carry only what changed, and new entries are appended as
        // they arrive.
        query.addSnapshotListener((queryDocumentSnapshots, error) -> {
            if (error != null){
                Log.e("TAG", error.getMessage());
                return;
            }

            if (queryDocumentSnapshots != null){
                for (DocumentChange documentChange : queryDocumentSnapshots.getDocumentChanges()){
                    // Modified and removed documents are skipped, so edits or deletions after the
                    // first load do not change the list.
                    if (documentChange.getType() == DocumentChange.Type.ADDED){
                        try{
                            ViewPostInteractionsModel viewPostInteractionsModel = new ViewPostInteractionsModel();
                            viewPostInteractionsModel.setDate(documentChange.getDocument().getString("date"));
                            viewPostInteractionsModel.setName(documentChange.getDocument().getString("name"));
                            viewPostInteractionsModel.setUser_id(documentChange.getDocument().getString("user_id"));
                            viewPostInteractionsModel.setDocID(documentChange.getDocument().getId());
                            viewPostInteractionsModel.setPost_doc_id(documentChange.getDocument().getString("post_doc_id"));
                            // A Firestore Timestamp is converted to epoch milliseconds. Any other
                            // value is cast to Long; a type that is neither throws
                            // ClassCastException, which is caught below, so that document is left
                            // out.
                            Object time = documentChange.getDocument().get("timestamp");
                            if (time instanceof Timestamp){
                                Timestamp newTimestamp = (Timestamp) time;
                                viewPostInteractionsModel.setTimestamp(newTimestamp.toDate().getTime());
                            } else {
                                viewPostInteractionsModel.setTimestamp((Long) time);
                            }

                            // Appended at the end whatever its place in query order. Since the
                            // adapter counts this list, a fourth entry gets index 3, the index
                            // announced next.
                            filterList.add(viewPostInteractionsModel);

                            //let's add and notify our adapter using this index
                            viewPostInteractionsAdapter.notifyItemInserted(viewPostInteractionsAdapter.getItemCount() - 1);
                        } catch (Exception e){
                            // Failures are handled per document, so one bad entry does not stop
                            // the rest of the change loop.
                            Log.e("TAG", e.getMessage());
                        }
                    }
                }
            }
        });
    }

    /**
     * Same flow as fetchData, but reads the edified collection into EdifiedModel rows.
     */
    private void displayListOfEdifiedPeople(ArrayList<EdifiedModel> edifiedList, EdifiedAdapter edifiedAdapter) {
        FirebaseFirestore firestore = FirebaseFirestore.getInstance();
        CollectionReference viewPostInteractionsRef = firestore.collection("edified souls");

        // Descending order makes the first snapshot newest-first. Entries added later are still
        // appended at the bottom.
        Query query = viewPostInteractionsRef.whereEqualTo("post_doc_id", postID)
                .orderBy("timestamp", Query.Direction.DESCENDING);

        query.addSnapshotListener((queryDocumentSnapshots, error) -> {
            if (error != null){
                Log.e("TAG", error.getMessage());
                return;
            }

            if (queryDocumentSnapshots != null){
                for (DocumentChange documentChange : queryDocumentSnapshots.getDocumentChanges()){
                    if (documentChange.getType() == DocumentChange.Type.ADDED){
                        try{
                            EdifiedModel edifiedModel = new EdifiedModel();
                            // The reaction date, post reference and email are read under field
                            // names that differ from the shares and views documents.
                            edifiedModel.setDate_reacted(documentChange.getDocument().getString("date_reacted"));
                            edifiedModel.setName(documentChange.getDocument().getString("name"));
                            edifiedModel.setPost_reactedTo(documentChange.getDocument().getString("post_reactedTo"));
                            edifiedModel.setEdifiedID(documentChange.getDocument().getId());
                            edifiedModel.setUser_id(documentChange.getDocument().getString("user_id"));
                            edifiedModel.setUser_email(documentChange.getDocument().getString("user_email"));
                            // Timestamps are converted exactly as in fetchData.
                            Object time = documentChange.getDocument().get("timestamp");
                            if (time instanceof Timestamp){
                                Timestamp newTimestamp = (Timestamp) time;
                                edifiedModel.setTimestamp(newTimestamp.toDate().getTime());
                            } else {
                                edifiedModel.setTimestamp((Long) time);
                            }

                            edifiedList.add(edifiedModel);

                            //let's add and notify our adapter using this index
                            edifiedAdapter.notifyItemInserted(edifiedAdapter.getItemCount() - 1);
                        } catch (Exception e){
                            Log.e("TAG", e.getMessage());
                        }
                    }
                }
            }
        });

    }
}
