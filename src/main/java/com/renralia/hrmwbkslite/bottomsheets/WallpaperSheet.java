/*
 * Lists chat wallpapers in a themed bottom sheet: it reads the "wallpapers" node of the Firebase
 * Realtime Database once, then appends the wallpapers the user uploaded from the local
 * UserWallpaperStore, and shows both in one RecyclerView under a count label. The theme comes from
 * the "night mode" flag in the "Theme type selected" preferences. Tapping the gallery card opens
 * an image picker through the host's wallpaperLauncher, so the host must be a ChatRoom, which
 * receives the picked image.
 */
package com.renralia.hrmwbkslite.bottomsheets;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.renralia.hrmwbkslite.ChatRoom;
import com.renralia.hrmwbkslite.Databases.UserWallpaperStore;
import com.renralia.hrmwbkslite.R;
import com.renralia.hrmwbkslite.adapter.WallpaperAdapter;
import com.renralia.hrmwbkslite.model.WallpaperCollectionModel;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

public class WallpaperSheet extends BottomSheetDialogFragment {

    /**
     * Host used only to reach ChatRoom.wallpaperLauncher; set by the one-argument constructor or
     * filled in onViewCreated.
     */
    Activity activity;
    public WallpaperSheet() {
        // Required empty public constructor
    }

    /**
     * The activity is cast to ChatRoom when the gallery card is clicked, so this sheet must be
     * opened with a ChatRoom. A sheet rebuilt through the empty constructor takes its host.
     */
    public WallpaperSheet(Activity parentActivity) {
        this.activity = parentActivity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.wallpapersheetlayout, container, false);

    }
    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        //set theme for the bottom sheet
        boolean checkforNightMode=this.getContext().getSharedPreferences("Theme type selected" , Context.MODE_PRIVATE).getBoolean("night mode",false);
        // The flag defaults to false, so a missing preference gives the light theme.
        if (checkforNightMode){
            return new BottomSheetDialog(requireContext(),R.style.CustomBottomSheetDialogDarkTheme);
        }
        else {
            return new BottomSheetDialog(requireContext(),R.style.CustomBottomSheetDialogTheme);


        }

    }
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Covers a sheet rebuilt through the empty constructor, which has no activity of its own
        // yet.
        if (activity == null) {
            activity = requireActivity();
        }
        RecyclerView recyclerView = view.findViewById(R.id.recyclerview);
        CircularProgressIndicator progressIndicator=view.findViewById(R.id.progressIndicator);
        TextView textView=view.findViewById(R.id.textview);
        MaterialCardView materialCardView=view.findViewById(R.id.materialCardView);
        LinearLayout topInfo=view.findViewById(R.id.topInfo);

        // Setting indeterminate afterwards makes the indicator spin instead of showing a fixed 50%
        // arc.
        progressIndicator.setProgressCompat(50, true);
        progressIndicator.setIndeterminate(true);


        // Shared with the listener below; remote wallpapers go in first, then the local ones, and
        // that is the order the adapter shows.
        ArrayList<WallpaperCollectionModel> wallpapers = new ArrayList<>();
        DatabaseReference databaseReference= FirebaseDatabase.getInstance().getReference("wallpapers");

        // Reads once with no later updates. onCancelled is empty, so on a read failure the
        // indicator keeps spinning and the top info stays hidden.
        databaseReference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                for (DataSnapshot ds:snapshot.getChildren()){
                    WallpaperCollectionModel wallpaperCollectionModel=ds.getValue(WallpaperCollectionModel.class);
                    wallpapers.add(wallpaperCollectionModel);


                }
                //open database and retrieve the chat wallpapers uploaded by the user
                //load user's uploaded wallpapers
                // the database and the cursor are closed automatically
                try (UserWallpaperStore userWallpaperStore=new UserWallpaperStore(getContext());
                     Cursor res = userWallpaperStore.getUserUploadedWallpapers()) {
                    // Column 1 of each row becomes the title and column 2 the image; column 0 is
                    // not read.
                    if (res.getCount() > 0) {
                        while (res.moveToNext()) {
                            WallpaperCollectionModel wallpaperCollectionModel = new WallpaperCollectionModel();
                            wallpaperCollectionModel.setTitle(res.getString(1));
                            wallpaperCollectionModel.setImage(res.getString(2));
                            wallpapers.add(wallpaperCollectionModel);
                        }

                    }

                }catch (Exception e){

                    // The adapter is still built after this catch, so a local database error
                    // leaves the remote wallpapers on screen.
                    Log.e("DBerr",e.getMessage());
                }

                WallpaperAdapter adapter = new WallpaperAdapter(getContext(), wallpapers);
                recyclerView.setAdapter(adapter);
                // The count covers both sources, for example 5 remote and 2 local wallpapers give
                // "Wallpapers(7)" followed by the instruction on a new line.
                String textV="Wallpapers"+"("+ adapter.getItemCount()+")" +"\n click on any of the wallpapers to preview and apply";
                textView.setText(textV);

                //hide progressbar loader
                progressIndicator.hide();
                //display the top info
                topInfo.setVisibility(View.VISIBLE);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });


materialCardView.setOnClickListener(v->{//when the gallery icon is clicked

    // in this case, SDK 30
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        // From API 30 the picker uses ACTION_OPEN_DOCUMENT limited to openable images; older
        // versions fall back to ACTION_GET_CONTENT below. Both go through the same launcher.
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        ((ChatRoom) activity).wallpaperLauncher.launch(intent);
    }
    else {
        Intent i = new Intent();
        i.setType("image/*");
        i.setAction(Intent.ACTION_GET_CONTENT);

        ((ChatRoom) activity).wallpaperLauncher.launch(i);
    }

});

    }
}
