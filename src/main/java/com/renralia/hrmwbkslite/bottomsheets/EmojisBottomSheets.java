/*
 * Bottom sheet showing emojis from the Firebase Realtime Database node "emojis" in a RecyclerView,
 * always with the light sheet style. A value listener added on view creation turns each child into
 * an InflateEmojisModel and feeds the adapter, which also gets this fragment. onDestroyView
 * detaches the listener so no callbacks reach a destroyed view.
 */
package com.renralia.hrmwbkslite.bottomsheets;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.renralia.hrmwbkslite.R;
import com.renralia.hrmwbkslite.adapter.EmojisAdapter;
import com.renralia.hrmwbkslite.model.InflateEmojisModel;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

public class EmojisBottomSheets extends BottomSheetDialogFragment {
    /**
     * Kept next to the listener so onDestroyView can detach it from the same reference.
     */
    private DatabaseReference emojisRef;
    private ValueEventListener emojisListener;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.emoji_layout,container,false);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Unlike the other sheets, this one ignores the night-mode preference.
        return new BottomSheetDialog(requireContext(),R.style.CustomBottomSheetDialogTheme);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView recyclerView = view.findViewById(R.id.emojiRecyclerview);

        ArrayList<InflateEmojisModel> inflateEmojisModels = new ArrayList<>();
        EmojisAdapter adapter = new EmojisAdapter(getContext(),inflateEmojisModels,this);

        // The listener stays attached until the view is destroyed and runs again on every change to the node; each run appends
        // all children again without clearing the list, so earlier entries appear twice.
        emojisRef = FirebaseDatabase.getInstance().getReference("emojis");
        emojisListener = emojisRef.addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        for (DataSnapshot snapshots: snapshot.getChildren()) {
                            InflateEmojisModel emojisModel = snapshots.getValue(InflateEmojisModel.class);
                            inflateEmojisModels.add(emojisModel);
                        }
                        // The adapter is attached only when data arrives, so the list stays blank
                        // until the first callback; later runs attach the same adapter again.
                        recyclerView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    }

                    // Read errors are ignored, and the list keeps whatever it already holds.
                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {

                    }
                });
    }

    @Override
    public void onDestroyView() {
        // Both are null if the view is destroyed before onViewCreated assigned them.
        if (emojisRef != null && emojisListener != null) {
            emojisRef.removeEventListener(emojisListener);
        }
        // Only the listener is cleared; the reference is assigned again on the next onViewCreated.
        emojisListener = null;
        super.onDestroyView();
    }
}
