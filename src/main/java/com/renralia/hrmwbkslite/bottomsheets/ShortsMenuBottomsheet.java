package com.renralia.hrmwbkslite.bottomsheets;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.renralia.hrmwbkslite.Contact;
import com.renralia.hrmwbkslite.R;
import com.renralia.hrmwbkslite.UtilityClass.GeneralFunctionalClass;
import com.renralia.hrmwbkslite.UtilityClass.ShortsSavedDB;
import com.renralia.hrmwbkslite.adapter.AllShortsVidAdapter;
import com.renralia.hrmwbkslite.adapter.SavedShortsAdapter;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Action sheet for one short video: save offline, unsave, report, delete and view interaction
 * stats. The entries shown depend on the user, the saved state and actionType.
 */
public class ShortsMenuBottomsheet extends BottomSheetDialogFragment {

    private String my_email,
            fileId,
            vid_date,
            vidUrl,
            vid_thumbnail,
            desc,
            vid_owner,
            year,
            actionType;
    /**
     * Index of the video in whichever adapter list opened this sheet; delete and unsave remove the
     * item at this index.
     */
    private int position;

    //A single thread to avoid spawning multiple threads from multi tasking
    ExecutorService executorService = Executors.newSingleThreadExecutor();
    Handler handler = new Handler(Looper.getMainLooper());
    Dialog progressDialog;
    ShortsSavedDB shortsSavedDB;

    AllShortsVidAdapter adapter;
    SavedShortsAdapter shortsAdapter;

    public ShortsMenuBottomsheet(){
        /*Empty Constructor*/
    }

    /**
     * Pass adapter for the list that opened the sheet, the online feed or the saved shorts; delete
     * and unsave both remove the item from it.
     */
    public ShortsMenuBottomsheet(AllShortsVidAdapter adapter, SavedShortsAdapter shortsAdapter, String my_email, String fileId, String vid_date,
                                 String vidUrl, String vid_thumbnail, String desc, String vid_owner, String year, int position, String actionType){

        this.my_email = my_email;
        this.fileId = fileId;
        this.vid_date = vid_date;
        this.vidUrl = vidUrl;
        this.vid_thumbnail = vid_thumbnail;
        this.desc = desc;
        this.vid_owner = vid_owner;
        this.year = year;
        this.position = position;


        this.adapter = adapter;
        this.shortsAdapter = shortsAdapter;
        this.actionType = actionType;
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.shorts_bottom_menu, container, false);
    }

    @Nullable
    @Override
    public Dialog onCreateDialog(@Nullable Bundle icicle) {
        BottomSheetDialog dialog;
        dialog = new BottomSheetDialog(requireContext(), R.style.CustomBottomSheetDialogTheme);
        return dialog;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LinearLayoutCompat shortsSave = view.findViewById(R.id.saveShortsVid);
        LinearLayoutCompat shortsReport = view.findViewById(R.id.ReportShortsVid);
        LinearLayoutCompat shortsDelete = view.findViewById(R.id.deleteShortVid);
        LinearLayoutCompat shortsUnSave = view.findViewById(R.id.unSaveShortsVid);
        LinearLayoutCompat videoIsSaved = view.findViewById(R.id.shortIsSaved);
        LinearLayoutCompat postInteractionsTxt = view.findViewById(R.id.postInteractions);

        GeneralFunctionalClass functionalClass = new GeneralFunctionalClass();
        GeneralFunctionalClass.User userProfile = functionalClass.getUserDetailsOnly(getContext());
        shortsSavedDB = new ShortsSavedDB(getContext());
        // A sheet rebuilt by the system, after a rotation for one, has lost the values it was
        // opened with, so it closes; the database above is opened first, as onDismiss closes it.
        if (savedInstanceState != null) {
            dismiss();
            return;
        }

        //if user is not signed in. don't show the option to delete videos
        if (userProfile.regEmail!=null && !userProfile.regEmail.isEmpty()){
            if (!userProfile.regEmail.equals(my_email)){
                //if the video owner is not the same as the current user, don't show the option to delete
                shortsDelete.setVisibility(View.GONE);
            }else {
                //if the users are the same show them option to delete
                shortsDelete.setVisibility(View.VISIBLE);
            }
        }

        //check if the video is already in the database
        try (Cursor cursor = shortsSavedDB.getSpecificShortVid(fileId)) {
            if (cursor.getCount() > 0) {
                //video already saved
                videoIsSaved.setVisibility(View.VISIBLE);
                shortsSave.setVisibility(View.GONE);
            }else{
                //video not saved
                videoIsSaved.setVisibility(View.GONE);
                shortsSave.setVisibility(View.VISIBLE);
            }
        }catch (Exception ex){
            Log.e("shortSavedDB", "error while reading database");
        }

        postInteractionsTxt.setOnClickListener(view1 -> {
            //the createPopup menu requires a view to anchor
            PopupMenu popupMenu = new PopupMenu(getContext(), view1);
            popupMenu.inflate(R.menu.post_interactions_menu);
            // View stats is offered only when the video has a hosted URL.
            if (vidUrl==null || vidUrl.isEmpty()){
                //if the video has not been hosted
                popupMenu.getMenu().findItem(R.id.viewStats).setVisible(false);
            }else {
                //if the post has been hosted and is accessible
                popupMenu.getMenu().findItem(R.id.viewStats).setVisible(true);
            }
            popupMenu.setOnMenuItemClickListener(item -> {
                int id = item.getItemId();
                if (id == R.id.shareStats) {
                    //check out the number of users that has opened the share panel
                    ViewPostInteractions interactions = new ViewPostInteractions(getString(R.string.sharedPostViewType), fileId);
                    interactions.show(((AppCompatActivity)getContext()).getSupportFragmentManager(), "");
                    return true;

                } else if (id == R.id.viewStats) {
                    //check out the number of users that has viewed the post for this video
                    ViewPostInteractions interactions = new ViewPostInteractions(getString(R.string.viewedPostViewType), fileId);
                    interactions.show(((AppCompatActivity)getContext()).getSupportFragmentManager(), "");
                    return true;

                } else if (id == R.id.edifiedStats) {
                    //check out the number of users that saved the post for edification
                    ViewPostInteractions interactions = new ViewPostInteractions("", fileId);
                    interactions.show(((AppCompatActivity)getContext()).getSupportFragmentManager(), "");
                    return true;

                } else {
                    return false;
                }
            });
            popupMenu.show();
        });

        // This runs after the saved-state check, so for offline menus it overrides that result and
        // leaves only unsave and interactions.
        if (actionType.equals("offline menu")){
            //if this bottom sheet was opened from an offline saved short, then hide the save option
            shortsSave.setVisibility(View.GONE);
            shortsReport.setVisibility(View.GONE);
            shortsDelete.setVisibility(View.GONE);
            shortsUnSave.setVisibility(View.VISIBLE);
            videoIsSaved.setVisibility(View.GONE);
        }

        shortsSave.setOnClickListener(this::SaveVideoToOffline);

        shortsReport.setOnClickListener(view1 -> {
            //open the contact page to report the video
            Intent send = new Intent(getContext(), Contact.class);
            getContext().startActivity(send);
        });

        // The Firestore document is deleted first and the storage file second; if the storage
        // delete fails, the document is already gone and the list item stays.
        shortsDelete.setOnClickListener(view1 -> {
            Context context = getContext();
            Boolean cancelable = true;
            String activityInfo = "deleting video...";
            progressDialog = GeneralFunctionalClass.CustomProgressDialog(context, activityInfo, cancelable, cancelable);

            executorService.execute(()->{
                FirebaseFirestore db = FirebaseFirestore.getInstance();
                db.collection("shorts").document(fileId).delete()
                        .addOnCompleteListener(task -> {
                            if (task.isSuccessful()) {
                                //delete the video from cloud storage
                                FirebaseStorage.getInstance().getReferenceFromUrl(vidUrl).delete()
                                        .addOnCompleteListener(task1 -> {
                                     if (task1.isSuccessful()){
                                         handler.post(()->{
                                             progressDialog.dismiss();
                                             //remove the item from the main array list and notify the adapter
                                             adapter.shortsModels.remove(position);
                                             adapter.notifyItemRemoved(position);
                                             // Rebinds the rows after the removed one so their
                                             // stored positions shift down by one.
                                             adapter.notifyItemRangeChanged(position, adapter.shortsModels.size());
                                             dismiss();
                                         });
                                     }
                                }).addOnFailureListener(e -> handler.post(()->{
                                    //if deleting from storage failed
                                    progressDialog.dismiss();
                                }));
                            }
                        }).addOnFailureListener(e -> handler.post(()->{
                            //if deleting from db failed
                            MaterialAlertDialogBuilder dialog = new MaterialAlertDialogBuilder(getContext())
                                    .setTitle("Request Declined")
                                    .setMessage("Request to delete video failed. Try again later");
                            dialog.show();
                            progressDialog.dismiss();
                            dismiss();
                        }));
            });
        });

        shortsUnSave.setOnClickListener(view1 -> {
            //unsave video from app
            String fileName = "hbr_shorts_" +fileId+ ".mp4";
            File savedVideo = new File(getContext().getExternalFilesDir(null), fileName);
            //check if the video can still be found on the user's device
            if (savedVideo.exists()){
                boolean deleted = savedVideo.delete();
                if (deleted){
                    // The list item is removed only when the database row is deleted as well;
                    // otherwise the sheet just closes.
                    if (shortsSavedDB.deleteSpecificShort(fileId)) {
                        //item was deleted from db & file directory
                        //remove the item from the main array list and notify the adapter
                        adapter.shortsModels.remove(position);
                        adapter.notifyItemRemoved(position);
                        adapter.notifyItemRangeChanged(position, adapter.shortsModels.size());
                    }

                    dismiss();
                }else {
                    //inform the user
                    MaterialAlertDialogBuilder dialog = new MaterialAlertDialogBuilder(getContext());
                    dialog.setMessage("The video file you are trying to delete cannot be found.");
                    dialog.show();
                    dismiss();
                }
            }else {
                //if the video wasn't downloaded, but only saved in the offline db
                if (shortsSavedDB.deleteSpecificShort(fileId)){
                    //remove the item from the main array list and notify the adapter
                    adapter.shortsModels.remove(position);
                    adapter.notifyItemRemoved(position);
                    adapter.notifyItemRangeChanged(position, adapter.shortsModels.size());
                    dismiss();
                }
            }
        });

    }



    /**
     * Downloads the video into app-specific external storage under the hbr_shorts_<fileId>.mp4
     * name, then records it in the offline database.
     */
    private void SaveVideoToOffline(View view) {
        Context context = getContext();
        Boolean cancelable = true;
        String activityInfo = "saving video...";
        progressDialog = GeneralFunctionalClass.CustomProgressDialog(context, activityInfo, cancelable, cancelable);
        executorService.execute(()->{
            String fileName = "hbr_shorts_" +fileId+ ".mp4";
            StorageReference videoRef = FirebaseStorage.getInstance().getReferenceFromUrl(vidUrl);
            File file = new File(getContext().getExternalFilesDir(null), fileName);
            //check if the file already exist then don't re-save
            if (file.exists()){
                //video already downloaded
                handler.post(()->{
                    progressDialog.dismiss();
                    Toast.makeText(getContext(), "This video is already saved", Toast.LENGTH_LONG).show();
                    dismiss();//dismiss the bottom sheet
                });
            }else {
                videoRef.getFile(file).addOnSuccessListener(taskSnapshot -> {
                    //record the downloaded video in the offline db
                    if (shortsSavedDB.addShortsToDB(fileId, vid_date, vidUrl, vid_thumbnail, desc, vid_owner, "", my_email, year)) {
                        handler.post(()->{
                            Toast.makeText(getContext(), "Video saved", Toast.LENGTH_LONG).show();
                            progressDialog.dismiss();
                            dismiss();
                        });
                    }
                    // Runs whether or not the database insert succeeded, so the progress dialog
                    // never stays open after a successful download.
                    handler.post(()->{
                        progressDialog.dismiss();

                    });
                }).addOnFailureListener(exception -> {
                    // Handle failure
                    handler.post(()->{
                        progressDialog.dismiss();//dismiss the dialog
                        MaterialAlertDialogBuilder dialog = new MaterialAlertDialogBuilder(getContext())
                                .setTitle("Download Failed")
                                .setMessage("Video download failed. Try again later");
                        dialog.show();
                    });
                });
            }
        });

    }

    /**
     * Closing the sheet ends the executor and drops pending main-thread posts. Callbacks that
     * arrive later for work still in flight do not reach the UI.
     */
    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        //get rid of all java threads created
        executorService.shutdown();
        handler.removeCallbacksAndMessages(null);
        shortsSavedDB.close();

    }
}
