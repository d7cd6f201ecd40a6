/*
 * Bottom sheet listing chat history from the local ChatHistoryDB, styled by the saved night-mode
 * preference. On view creation it reads every cursor row into a model list shown by
 * ChatGeminiMsgAdapter and hides the search and clear controls when nothing loaded. Clearing asks
 * for confirmation and closes the sheet on success; each search submit or text change goes to the
 * adapter's filter.
 */
package com.renralia.hrmwbkslite.bottomsheets;

import static android.content.Context.MODE_PRIVATE;

import android.app.Dialog;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renralia.hrmwbkslite.Databases.ChatHistoryDB;
import com.renralia.hrmwbkslite.R;
import com.renralia.hrmwbkslite.adapter.ChatGeminiMsgAdapter;
import com.renralia.hrmwbkslite.model.ChatGeminiMsgModel;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class ChatHistorySheet extends BottomSheetDialogFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.chat_history_layout,container,false);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        boolean isNightMOde = getContext().getSharedPreferences("Theme type selected",MODE_PRIVATE)
                .getBoolean("night mode",false);
        return new BottomSheetDialog(requireContext(), isNightMOde ? R.style.CustomBottomSheetDialogDarkTheme :
                R.style.CustomBottomSheetDialogTheme);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        SearchView searchView = view.findViewById(R.id.searchView);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerview);
        CircleImageView clearChatHistory = view.findViewById(R.id.clearChatHistory);

        LinearLayoutManager lManager = new LinearLayoutManager(getContext());
        lManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(lManager);

        ChatHistoryDB chatHistoryDB = new ChatHistoryDB(getContext());
        ArrayList<ChatGeminiMsgModel> geminiMsgModels = new ArrayList<>();
        // The adapter shares this list, so rows added below appear once it is notified.
        ChatGeminiMsgAdapter chatGeminiMsgAdapter = new ChatGeminiMsgAdapter(getContext(),geminiMsgModels,true);
        recyclerView.setAdapter(chatGeminiMsgAdapter);

        // Columns are read by position (0 date, 1 message, 2 username, 3 profile picture), so the
        // query's column order must match this mapping.
        Cursor cursor = chatHistoryDB.getChatHistory();
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                ChatGeminiMsgModel geminiMsgModel = new ChatGeminiMsgModel();

                geminiMsgModel.setDate(cursor.getString(0));
                geminiMsgModel.setMessage(cursor.getString(1));
                geminiMsgModel.setUsername(cursor.getString(2));
                geminiMsgModel.setProfilePic(cursor.getString(3));
                geminiMsgModels.add(geminiMsgModel);
                // Notifies after each added row.
                chatGeminiMsgAdapter.notifyDataSetChanged();
            }
            cursor.close();
        }
        // With empty history only the empty list shows; search and the clear button are hidden.
        if (chatGeminiMsgAdapter.getItemCount() == 0) {
            searchView.setVisibility(View.GONE);
            clearChatHistory.setVisibility(View.GONE);
        }

        clearChatHistory.setOnClickListener(v -> {
            MaterialAlertDialogBuilder alertDialog = new MaterialAlertDialogBuilder(getContext());
            alertDialog.setMessage("This action will delete all chat history");
            alertDialog.setPositiveButton("delete", (dialog, which) -> {
                // On success the sheet closes instead of emptying the list in place; opening it
                // again reloads from the database. On failure a short toast shows and the sheet
                // stays open.
                if (chatHistoryDB.deleteChatHistory()) {
                    dismiss();
                } else {
                    Toast.makeText(getContext(),"Failed to delete chat history",Toast.LENGTH_SHORT).show();
                }
            });
            alertDialog.setNegativeButton("cancel", (dialog, which) -> dialog.dismiss());
            alertDialog.show();

        });

        // Submit and every text change both filter, so results follow each keystroke; returning
        // false leaves the SearchView's default handling in place.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                chatGeminiMsgAdapter.getFilter().filter(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                chatGeminiMsgAdapter.getFilter().filter(newText);
                return false;
            }
        });
    }
}
