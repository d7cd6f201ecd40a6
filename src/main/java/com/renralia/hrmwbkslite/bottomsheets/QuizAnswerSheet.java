/*
 * Shows a bottom sheet listing quiz answer sheets, read once from the Realtime Database node "quiz
 * answers". Each child is mapped to a QuizModel and added to the list shared with
 * QuizAnswersAdapter. The title then shows the count and the progress indicator is hidden. Tapping
 * the info icon reads an info text again and shows it in a popup.
 */
package com.renralia.hrmwbkslite.bottomsheets;

import static android.content.Context.MODE_PRIVATE;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renralia.hrmwbkslite.R;
import com.renralia.hrmwbkslite.UtilityClass.GeneralFunctionalClass;
import com.renralia.hrmwbkslite.adapter.QuizAnswersAdapter;
import com.renralia.hrmwbkslite.model.QuizModel;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

public class QuizAnswerSheet extends BottomSheetDialogFragment {

    /**
     * Holds the most recently fetched info text; each tap overwrites it before the popup is shown.
     */
    private String info;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.quiz_answers_lyt, container, false);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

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

        RecyclerView sheetsRecyclerview = view.findViewById(R.id.recyclerview);
        ImageView infoIcon = view.findViewById(R.id.infoIcon);
        TextView titleTextview = view.findViewById(R.id.textview);
        CircularProgressIndicator bottomSheetProgressIndicator = view.findViewById(R.id.progressIndicator);

        // The indeterminate spinner set next is what is visible while the answer sheets load;
        // onDataChange hides it.
        bottomSheetProgressIndicator.setProgressCompat(50,true);
        bottomSheetProgressIndicator.setIndeterminate(true);

        // change theme color based on selected ones
        SharedPreferences sharedPrefForNightMode = getContext().getSharedPreferences("Theme type selected", MODE_PRIVATE);
        boolean darkMode = sharedPrefForNightMode.getBoolean("night mode", false);
        if (darkMode) {
            infoIcon.setImageResource(R.drawable.baseline_info_outline_24_white);
        } else {
            infoIcon.setImageResource(R.drawable.baseline_info_outline_24_black);
        }
        sheetsRecyclerview.setLayoutManager(new LinearLayoutManager(getContext(),LinearLayoutManager.VERTICAL,false));

        ArrayList<QuizModel> sheetsList = new ArrayList<>();
        QuizAnswersAdapter adapter = new QuizAnswersAdapter(getContext(),sheetsList);
        sheetsRecyclerview.setAdapter(adapter);

        DatabaseReference db = FirebaseDatabase.getInstance().getReference("quiz answers");

        // A single read: changes made on the server later are not shown until the sheet is opened
        // again.
        db.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // Children are added in the order the snapshot returns them.
                for(DataSnapshot s:snapshot.getChildren()){
                 QuizModel q = s.getValue(QuizModel.class);
                 sheetsList.add(q);
                }
                // A full refresh fits here because the whole list is filled in one pass.
                adapter.notifyDataSetChanged();
                // The count comes from the adapter after the refresh; three children, for example,
                // give "Answer sheets (3)".
                String titleTxt = "Answer sheets (" + adapter.getItemCount() +")";
                titleTextview.setText(titleTxt);
                bottomSheetProgressIndicator.hide();
                bottomSheetProgressIndicator.setVisibility(View.GONE);
            }

            // A cancelled read changes nothing, so the spinner keeps running and the title keeps
            // its layout text.
            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });



        infoIcon.setOnClickListener(view1 -> {
            DatabaseReference forInfo = FirebaseDatabase.getInstance().getReference("Banner/quizInfo/answerSheetInfo");
            // This is a single read, so each tap shows the popup once with the current info text.
            forInfo.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    // The reply can arrive after the sheet has left its activity; getContext() is
                    // then null and no popup is shown.
                    if (getContext() == null) return;
                    info = snapshot.getValue(String.class);
                    // Each "**" in the stored text becomes a line break, so "a**b" shows as two
                    // lines.
                    info = info.replace("**", "\n");

                    // The tapped icon and the converted text are passed to the shared popup
                    // helper, together with the teal-green colour resource.
                    GeneralFunctionalClass.showPopupWindow(null, getContext(), view1, info, "", "", "","", "", R.color.Teal_Green);


                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {

                }
            });
        });



    }
}
