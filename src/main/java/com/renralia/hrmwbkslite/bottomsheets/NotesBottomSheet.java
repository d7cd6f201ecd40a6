/*
 * Shows, in a bottom sheet, the notes stored locally under one title. ViewAllNotes fills the list
 * from the NotesDatabase cursor before the adapter is created, so the adapter starts with the full
 * set. When nothing is found, a blank-info message is shown instead. The dialog style and the
 * sheet background both follow the stored night-mode flag.
 */
package com.renralia.hrmwbkslite.bottomsheets;

import static android.content.Context.MODE_PRIVATE;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renralia.hrmwbkslite.R;
import com.renralia.hrmwbkslite.UtilityClass.NotesDatabase;
import com.renralia.hrmwbkslite.adapter.NotesAdapter;
import com.renralia.hrmwbkslite.model.NotesModel;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;

public class NotesBottomSheet extends BottomSheetDialogFragment {


    /**
     * Passed to getCurrentNote as the lookup key; it is null when the sheet is built with the
     * no-argument constructor.
     */
    private String noteTitle;

    public NotesBottomSheet(){}
    public NotesBottomSheet(String noteTitle){
        this.noteTitle = noteTitle;
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_view_notes, container, false);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        // A missing "night mode" entry counts as false and picks the light style.
        SharedPreferences nightModeShared = getContext().getSharedPreferences("Theme type selected", MODE_PRIVATE);
        boolean isDarkTheme = nightModeShared.getBoolean("night mode",false);
        if(isDarkTheme){
            return new BottomSheetDialog(requireContext(),R.style.CustomBottomSheetDialogDarkTheme);

        }
        return new BottomSheetDialog(requireContext(), R.style.CustomBottomSheetDialogTheme);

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

        RecyclerView notesRecyclerview;
        TextView viewMyNotesBlankInfo;

        ConstraintLayout notesConstraintLayout;

        notesRecyclerview = view.findViewById(R.id.list_of_all_Notes);
        viewMyNotesBlankInfo = view.findViewById(R.id.viewNotesBlankInfo);
        notesConstraintLayout = view.findViewById(R.id.constraintLayout);


        SharedPreferences nightModeShared = getContext().getSharedPreferences("Theme type selected", MODE_PRIVATE);
        boolean isDarkTheme = nightModeShared.getBoolean("night mode",false);
        if(isDarkTheme){
            notesConstraintLayout.setBackground(ResourcesCompat.getDrawable(getResources(),R.drawable.bottom_sheet_background_dark,null));
        }else{
            notesConstraintLayout.setBackground(ResourcesCompat.getDrawable(getResources(),R.drawable.bottom_sheet_background_white,null));
        }

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        // Reverse layout draws the rows in the opposite order to the list, so the last row read
        // from the cursor is shown first.
        linearLayoutManager.setReverseLayout(true);
        linearLayoutManager.setStackFromEnd(true);
        notesRecyclerview.setLayoutManager(linearLayoutManager);

        ArrayList<NotesModel> notesArrayList = new ArrayList<>();

        // The database read runs on the main thread and finishes before the adapter below is
        // created.
        ViewAllNotes(viewMyNotesBlankInfo, notesArrayList);

        NotesAdapter notesAdapter = new NotesAdapter(getContext(), notesArrayList);
        notesRecyclerview.setAdapter(notesAdapter);
        notesAdapter.notifyItemChanged(notesAdapter.getItemCount());

    }

    /**
     * Cursor columns 0, 1 and 2 are read as title, body and creation date, so this mapping depends
     * on the column order that getCurrentNote returns. The cursor is closed on both branches, and
     * blankInfo must be a TextView for the cast used in the empty case.
     */
    private void ViewAllNotes(View blankInfo, ArrayList<NotesModel> notesArrayList) {
        Cursor cursor = new NotesDatabase(getContext()).getCurrentNote(noteTitle);
        int dataSize = cursor.getCount();
        // The blank message is hidden only when at least one row exists; with zero rows the list
        // stays empty and the message is shown instead.
        if (dataSize > 0) {
            blankInfo.setVisibility(View.GONE);
            // A new cursor starts before its first row, so moveToNext visits each row once and
            // returns false after the last.
            while (cursor.moveToNext()) {
                NotesModel notesModel = new NotesModel();
                notesModel.setNoteTitle(cursor.getString(0));
                notesModel.setNoteBody(cursor.getString(1));
                notesModel.setDateCreated(cursor.getString(2));
                notesArrayList.add(notesModel);
            }
            cursor.close();
        } else {
            blankInfo.setVisibility(View.VISIBLE);
            ((TextView)blankInfo).setText(getContext().getString(R.string.displayEmptyNotesForSingleBook));
            cursor.close();
        }
    }
}
