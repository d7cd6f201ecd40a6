package com.renralia.hrmwbkslite.bottomsheets;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.renralia.hrmwbkslite.R;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * Bottom sheet that shows a short video's description, creator name and thumbnail, and clamps long
 * descriptions behind a show-more control.
 */
public class ShortsDescBottomsheet extends BottomSheetDialogFragment {
    private String shortsDescription, nameOfCreator, shortsVidThumbnail;

    public ShortsDescBottomsheet(){
    }
    /**
     * The values are kept only in fields, so an instance rebuilt through the empty constructor
     * closes in onViewCreated.
     */
    public ShortsDescBottomsheet(String shortsDescription, String nameOfCreator, String shortsVidThumbnail){
        this.shortsDescription = shortsDescription;
        this.nameOfCreator = nameOfCreator;
        this.shortsVidThumbnail = shortsVidThumbnail;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.shortsdesclayout, container, false);
    }

    @Nullable
    @Override
    public Dialog onCreateDialog(@Nullable Bundle icicle) {
        // Reads the same theme preference file and key as the comment sheet, so both sheets switch
        // to the dark style together.
        SharedPreferences preferences = getContext().getSharedPreferences("Theme type selected", Context.MODE_PRIVATE);
        boolean nightIsSelected = preferences.getBoolean("night mode", false);

        BottomSheetDialog dialog;

        if (nightIsSelected==true){
            dialog = new BottomSheetDialog(requireContext(), R.style.CustomBottomSheetDialogDarkTheme);
        }else {
            dialog = new BottomSheetDialog(requireContext(), R.style.CustomBottomSheetDialogTheme);
        }

        return dialog;
    }

    int visibleLines;

    @Override
    public void onViewCreated(@NonNull View itemView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(itemView, savedInstanceState);
        // A sheet rebuilt by the system, after a rotation for one, has lost the values it was
        // opened with, so it closes.
        if (savedInstanceState != null) {
            dismiss();
            return;
        }

        TextView shortsDescTv = itemView.findViewById(R.id.longdescriptionview);
        TextView shortsVidCreatorTv = itemView.findViewById(R.id.shortsVideoCreator);
        TextView showMoreBtn = itemView.findViewById(R.id.showMoreText);
        ImageView shortsImgThumbnail = itemView.findViewById(R.id.video_thumbnail);

        shortsDescTv.setText(shortsDescription);

        //check if the text has more lines than the limit
        shortsDescTv.post(() -> {
            // The line count is only known after layout, which is why this runs inside post rather
            // than straight after setText.
            int totalLines = shortsDescTv.getLineCount();
            // Descriptions of 10 lines or fewer show in full and never get a show-more control.
            if (totalLines > 10) {
                visibleLines=10;
                shortsDescTv.setMaxLines(10);
                showMoreBtn.setOnClickListener(v -> {
                    try {
                        //increase the number of visible lines when show more is clicked
                        visibleLines = Math.min(visibleLines + 10, totalLines);

                        if (visibleLines>=totalLines) {
                            // Stop incrementing lines if total lines is reached
                            shortsDescTv.setMaxLines(Integer.MAX_VALUE);
                            showMoreBtn.setVisibility(View.GONE); // Hide the button
                        }else {
                            shortsDescTv.setMaxLines(visibleLines);
                        }
                    } catch (Exception e) {
                        Log.e("TAG", "ERROR OCCURRED");
                    }
                });
            } else {
                showMoreBtn.setVisibility(View.GONE); // Hide the button if it's not needed
            }
        });
        shortsVidCreatorTv.setText(nameOfCreator);
        // The application context ties the image load to the app rather than to this sheet's
        // lifecycle.
        Glide.with(shortsImgThumbnail.getContext().getApplicationContext())
                .load(shortsVidThumbnail)
                .into(shortsImgThumbnail);

    }


}
