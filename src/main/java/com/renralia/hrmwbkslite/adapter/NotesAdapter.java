/*
 * Shows saved notes as cards with title, body, an optional last-modified line, and buttons to open
 * or delete the note. Opening sends the note's title, body and date to the Notes activity as
 * extras. Deleting goes through NotesDatabase. On success, the model is removed from the shared
 * list and the RecyclerView is told which row went.
 */
package com.renralia.hrmwbkslite.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renralia.hrmwbkslite.Notes;
import com.renralia.hrmwbkslite.R;
import com.renralia.hrmwbkslite.UtilityClass.GeneralFunctionalClass;
import com.renralia.hrmwbkslite.UtilityClass.NotesDatabase;
import com.renralia.hrmwbkslite.model.NotesModel;

import java.util.ArrayList;

public class NotesAdapter extends RecyclerView.Adapter<NotesAdapter.NoteViewHolder> {
    final ArrayList<NotesModel> notesModels;
    final Context context;
    /**
     * Replaced by a new instance on each bind that has a date; it is used only to format that
     * date.
     */
    GeneralFunctionalClass generalFunctionalClass;
    public NotesAdapter(Context context,ArrayList<NotesModel> notesModels){
        this.context = context;
        this.notesModels = notesModels;
    }

    @NonNull
    @Override
    public NoteViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Uses the parent's context, with attachToRoot false so RecyclerView adds the row.
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View notesView = layoutInflater.inflate(R.layout.notes_collection,parent,false);
        return new NoteViewHolder(notesView);
    }

    @Override
    public void onBindViewHolder(@NonNull NoteViewHolder holder, int position) {
        NotesModel notesModel = notesModels.get(position);
        holder.note_title.setText(notesModel.getNoteTitle());
        holder.note_body.setText(notesModel.getNoteBody());

        // Only null and empty count as no date, which hides the line. Any other value must be a
        // numeric string, or Long.parseLong throws NumberFormatException.
        if (notesModel.getDateCreated() != null && !notesModel.getDateCreated().equals("")){
            generalFunctionalClass = new GeneralFunctionalClass();
            String time = "Last modified: " + generalFunctionalClass.formatTimePassedTimestamp(Long.parseLong(notesModel.getDateCreated()));
            holder.date_created.setText(time);
        }else {
            holder.date_created.setVisibility(View.GONE);
        }

        holder.view_or_editNote.setOnClickListener(view -> {
            // The extras are keyed "note title", "note body" and "note date", spaces included.
            Intent intent = new Intent(view.getContext(),Notes.class);
            intent.putExtra("note title", notesModel.getNoteTitle());
            intent.putExtra("note body", notesModel.getNoteBody());
            intent.putExtra("note date", notesModel.getDateCreated());
            context.startActivity(intent);
        });

        holder.deleteNote.setOnClickListener(view -> {
            NotesDatabase notesDatabase = new NotesDatabase(context);
            // Notes are deleted by title, so every note sharing that title is matched. The row is
            // then removed from the list on screen.
            if(notesDatabase.deleteNotes(notesModel.getNoteTitle())){
                // The position is read at click time, not taken from the bind parameter. Earlier
                // deletions shift later rows without rebinding them, so the bind-time value can be
                // stale.
                int removedAt = holder.getBindingAdapterPosition();
                notesModels.remove(removedAt);
                notifyItemRemoved(removedAt);
                Toast.makeText(context,"Deleted",Toast.LENGTH_LONG).show();
            }else{
                Toast.makeText(context,"failed to delete",Toast.LENGTH_LONG).show();
            }
            // The database helper is closed after either outcome.
            notesDatabase.close();

        });
    }

    @Override
    public int getItemCount() {
        return notesModels.size();
    }

    /**
     * Holds the five view references found once per inflated row.
     */
    public static class NoteViewHolder extends RecyclerView.ViewHolder {
        TextView note_title,note_body,date_created;
        Button view_or_editNote,deleteNote;
        public NoteViewHolder(View view){
            super(view);
            note_title = view.findViewById(R.id.note_title_displayed);
            note_body = view.findViewById(R.id.note_body_displayed);
            view_or_editNote = view.findViewById(R.id.viewNote);
            deleteNote = view.findViewById(R.id.deleteNote);
            date_created = view.findViewById(R.id.dateCreated);
        }
    }
}
