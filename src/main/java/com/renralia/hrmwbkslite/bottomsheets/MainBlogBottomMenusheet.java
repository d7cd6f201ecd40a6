/*
 * Shows a small menu bottom sheet whose entries depend on actionType. The value "blogs" shows the
 * saved-blogs and saved-shorts entries; any other value shows edit-profile and view-profile. Each
 * entry opens another sheet or activity, and userRef is passed to the profile page as the "user
 * ref" extra.
 */
package com.renralia.hrmwbkslite.bottomsheets;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.renralia.hrmwbkslite.R;
import com.renralia.hrmwbkslite.newActivities.ShortVideosOffline;
import com.renralia.hrmwbkslite.newActivities.UpdateMyProfile;
import com.renralia.hrmwbkslite.newActivities.UserProfilePage;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class MainBlogBottomMenusheet extends BottomSheetDialogFragment {

    /**
     * Both fields stay null with the no-argument constructor, which the system uses to rebuild
     * the sheet; onViewCreated then closes it.
     */
    private String userRef,actionType;
    public  MainBlogBottomMenusheet(){}

    public  MainBlogBottomMenusheet(String userRef,String actionType){
        this.userRef = userRef;
        this.actionType = actionType;
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mainblog_bottom_menu, container, false);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // The light style is used whatever the stored night-mode flag says.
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
        LinearLayoutCompat savedBlogsButton = view.findViewById(R.id.savedblogs_bottomMenu);
        LinearLayoutCompat savedShortsButton = view.findViewById(R.id.savedShorts_bottomMenu);
        LinearLayoutCompat editProfileButton = view.findViewById(R.id.editProfile_bottomMenu);
        LinearLayoutCompat viewProfileButton = view.findViewById(R.id.viewProfile_bottomMenu);

        // A new saved-blogs sheet is made for each view creation; it is shown through the hosting
        // activity's fragment manager, so the cast needs the context to be an AppCompatActivity.
        SavedBlogBottomsheet savedBlogBottomsheet = new SavedBlogBottomsheet();

        savedBlogsButton.setOnClickListener(view1 -> {
            savedBlogBottomsheet.show(((AppCompatActivity) getContext()).getSupportFragmentManager(), "saved blog bottom sheet");
            // The menu closes once the saved-blogs sheet is shown, so only that sheet stays on
            // screen.
            this.dismiss();
        });
        savedShortsButton.setOnClickListener(view1 -> {
            startActivity(new Intent(getContext(), ShortVideosOffline.class));
            this.dismiss();
        });
        // Unlike the other entries, this one leaves the menu open behind the started activity.
        editProfileButton.setOnClickListener(v -> {
            startActivity(new Intent(getContext(), UpdateMyProfile.class));
        });
        viewProfileButton.setOnClickListener(v -> {
           Intent profile = new Intent(getContext(), UserProfilePage.class);
           // userRef is passed exactly as it was given to the constructor.
           profile.putExtra("user ref", userRef);
           startActivity(profile);
            this.dismiss();
        });

        // The comparison is exact and case-sensitive, so "Blogs" or any other text takes the
        // profile branch.
        if(actionType.equals("blogs")){
            editProfileButton.setVisibility(View.GONE);
            viewProfileButton.setVisibility(View.GONE);
            savedBlogsButton.setVisibility(View.VISIBLE);
            savedShortsButton.setVisibility(View.VISIBLE);
        }else{
            editProfileButton.setVisibility(View.VISIBLE);
            viewProfileButton.setVisibility(View.VISIBLE);
            savedBlogsButton.setVisibility(View.GONE);
            savedShortsButton.setVisibility(View.GONE);

        }
    }
}
