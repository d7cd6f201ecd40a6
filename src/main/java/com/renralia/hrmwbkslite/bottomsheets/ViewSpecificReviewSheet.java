package com.renralia.hrmwbkslite.bottomsheets;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renralia.hrmwbkslite.Contact;
import com.renralia.hrmwbkslite.R;
import com.renralia.hrmwbkslite.UtilityClass.GeneralFunctionalClass;
import com.renralia.hrmwbkslite.UtilityClass.MyGeneralClass;
import com.renralia.hrmwbkslite.adapter.RatingStarsAdapter;
import com.renralia.hrmwbkslite.adapter.ReplyReviewAdapter;
import com.renralia.hrmwbkslite.model.ReplyReviewModel;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.firebase.firestore.DocumentChange;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom sheet that shows one book review, its star ratings and a live list of replies from the
 * "reply reviews" collection, filtered to this review's ID.
 */
public class ViewSpecificReviewSheet extends BottomSheetDialogFragment {
    FirebaseFirestore firestore;
    TextView userName,country,bookTitle,review_date,repliesTextview,message;

    CircleImageView personImage;

    RecyclerView recyclerViewForBookRating;
    GeneralFunctionalClass functionalClass=new GeneralFunctionalClass();
    MyGeneralClass myGeneralClass=new MyGeneralClass();
    private String reviewID, userProfileRef,reviewerName,reviewerCountry,bookReviewedOn,reviewMessage;
    long dateOfReview;
    private List<String> ratings;
    ListenerRegistration repliesToReviewListener;

    public ViewSpecificReviewSheet() {
        // Required empty public constructor
    }

    /**
     * The review ID is kept only in a field, not in the arguments bundle, so a sheet rebuilt
     * through the empty constructor has a null reviewID and closes.
     */
    public ViewSpecificReviewSheet(String reviewID) {
        this.reviewID=reviewID;
    }


    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.review_content_design, container, false);
    }

    /**
     * Chooses the dark or light sheet style from the "night mode" flag in the "Theme type
     * selected" preferences, defaulting to light when the flag is unset.
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        //set theme for the bottom sheet
        boolean checkforNightMode=this.getContext().getSharedPreferences("Theme type selected" , Context.MODE_PRIVATE).getBoolean("night mode",false);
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
        // A sheet rebuilt by the system, after a rotation for one, has lost the values it was
        // opened with, so it closes.
        if (savedInstanceState != null) {
            dismiss();
            return;
        }


        userName=view.findViewById(R.id.username);
        country=view.findViewById(R.id.country);
        review_date=view.findViewById(R.id.reviewDate);
        bookTitle=view.findViewById(R.id.bookTitle);
        message=view.findViewById(R.id.reviewMessage);
        personImage=view.findViewById(R.id.senderPicture);
        ImageView optionsIcon=view.findViewById(R.id.moreVertIcon);
        recyclerViewForBookRating=view.findViewById(R.id.ratingStarsView);
        RecyclerView replyRecyclerView=view.findViewById(R.id.replyRecyclerView);
        repliesTextview=view.findViewById(R.id.replies);


        CircularProgressIndicator pd=view.findViewById(R.id.progressIndicator);
        pd.setProgressCompat(50, true);
        pd.setIndeterminate(true);
        //show progress bar
        pd.show();


        //check the theme type to determine which menu icon to load
        boolean isNightModeOn = this.getContext().getSharedPreferences("Theme type selected" , Context.MODE_PRIVATE).getBoolean("night mode",false);
        if (isNightModeOn){
            optionsIcon.setImageResource(R.drawable.baseline_more_vert_24_white);
        }
        else {
            optionsIcon.setImageResource(R.drawable.baseline_more_vert_24);
        }

        //create the array list
        ArrayList<ReplyReviewModel> arrayList= new ArrayList<>();

        //instantiate the firestore
        firestore=FirebaseFirestore.getInstance();

        //call method and display the content of the review
        getReview();

        // The replies query filters on reviewID and orders by timestamp ascending, so replies
        // appear oldest first. The registration is kept so onDismiss can remove it.
        repliesToReviewListener= firestore.collection("reply reviews").orderBy("timestamp", Query.Direction.ASCENDING)
                .whereEqualTo("reviewID",reviewID)
                .addSnapshotListener((snapshot, error) ->  {

                        if (error != null) {
                            Log.e("TAG", error.getMessage());
                            return;
                        }

                        if (snapshot!=null) {

                            // ADDED and REMOVED changes are handled. Edits of a reply leave the
                            // list and the count as they are.
                            for (DocumentChange dc : snapshot.getDocumentChanges()) {

                                if (dc.getType() != DocumentChange.Type.MODIFIED) {
                                    try {

                                        // The first snapshot reports every existing reply as
                                        // ADDED. Each one is appended to the same list the adapter
                                        // is built on, so the list grows across snapshots.
                                        ReplyReviewModel replyReviewModel= dc.getDocument().toObject(ReplyReviewModel.class);
                                        if (dc.getType() == DocumentChange.Type.ADDED) arrayList.add(replyReviewModel);
                                        else arrayList.removeIf(reply -> reply.getReplyID().equals(replyReviewModel.getReplyID()));

                                        // A new adapter is built and attached for every added
                                        // reply. With 5 existing replies it is replaced 5 times,
                                        // and the final adapter shows all 5.
                                        ReplyReviewAdapter replyReviewAdapter=new ReplyReviewAdapter(getContext(), arrayList);
                                        replyRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(),LinearLayoutManager.VERTICAL,false));
                                        replyRecyclerView.setAdapter(replyReviewAdapter);
                                        replyReviewAdapter.notifyDataSetChanged();

                                        //check if recyclerview for reviews has a list
                                        if (replyReviewAdapter.getItemCount()>0){//there is atleast one or two to display
                                            // Picks singular or plural wording, for example 1
                                            // gives "1 Reply" and 3 gives "3 Replies". With no
                                            // replies the label is hidden.
                                            if (replyReviewAdapter.getItemCount()==1) {//then there is only one reply so display singular words

                                                String replyTextview = replyReviewAdapter.getItemCount() + " Reply";
                                                repliesTextview.setText(replyTextview);
                                                repliesTextview.setVisibility(View.VISIBLE);
                                            }
                                            else if (replyReviewAdapter.getItemCount()>1){//then its plural so display plural words
                                                String replyTextview = replyReviewAdapter.getItemCount() + " Replies";
                                                repliesTextview.setText(replyTextview);
                                                repliesTextview.setVisibility(View.VISIBLE);
                                            }

                                        } else repliesTextview.setVisibility(View.GONE);
                                        //hide progressbar
                                        pd.hide();


                                    }catch (Exception e){
                                        // A reply that fails to map to ReplyReviewModel is logged
                                        // and skipped. Later changes in the same snapshot are
                                        // still processed.
                                        Log.e("ReplyList error",e.getMessage());
                                    }

                                }

                            }

                        }


                });


        // This runs right after the listener is registered, before any data has arrived, so the
        // indicator is hidden at once whether or not replies exist.
        pd.hide();



                                //show more options and place to perform certain actions
        optionsIcon.setOnClickListener(v -> {
            PopupMenu popupMenu= new PopupMenu(this.getContext(),v);
            // The cast assumes the host context is an AppCompatActivity, whose menu inflater fills
            // the popup.
            AppCompatActivity activity= (AppCompatActivity) this.getContext();
            activity.getMenuInflater().inflate(R.menu.reviewer_menu,popupMenu.getMenu());

            popupMenu.setOnMenuItemClickListener(item -> {

                switch (item.getItemId()){
                    case R.id.reply:
                        // The reply box receives the reviewer name stored on the review document.
                        // Until getReview completes, that name is still null.
                        functionalClass.ShowReplyTextBox(this.getContext(),reviewerName,reviewID);
                        return true;
                    case R.id.report:
                        this.getContext().startActivity(new Intent(this.getContext(), Contact.class));
                        return true;
                }
                return false;
            });

            popupMenu.show();


        });



    }

    /**
     * Loads the review document once and fills the header views. A failed task does nothing, and a
     * missing document shows, while the sheet is open, a non-cancelable dialog that also closes it.
     */
    private void getReview() {
                //get the document of the review
        firestore.collection("book reviews").document(reviewID).get()
                .addOnCompleteListener(task -> {

                    if (task.isSuccessful()){

                                //retrieve the document
                        DocumentSnapshot document=task.getResult();

                        if (document.exists()) {
                            //get the document fields
                            reviewerName = document.getString("name");//name of reviewer
                            reviewerCountry = document.getString("country");
                            // getLong returns a boxed Long that is unboxed into a primitive here,
                            // so a review without a "timestamp" field throws at this line.
                            dateOfReview = document.getLong("timestamp");
                            bookReviewedOn = document.getString("book_title");
                            reviewMessage = document.getString("message");
                            userProfileRef = document.getString("email");

                            // "rate" is used only when it is a non-empty list. Any other type or
                            // an empty list leaves ratings unchanged and the star row unpopulated.
                            Object RatingsObject=document.get("rate");

                            //verify the array list and convert the object to arraylist for the ratings
                            if (RatingsObject instanceof List && !((List)RatingsObject).isEmpty()){//check if its not empty
                                try {
                                    ratings= (ArrayList<String>) RatingsObject;// cast into Array list
                                }catch (Exception er){
                                    Log.e("TAG", "failed to get ratings");
                                }

                            }

                                    //check if the profile ref is available to fetch the username from
                            String reviewerUserName;
                            // The realtime-database lookup is called twice, once to test it for
                            // null and once to use it. When it returns null, the "name" field from
                            // the review is shown instead.
                            if (myGeneralClass.DisplayUserNameFromRealtimeDB(userProfileRef)!=null){//check if it's NOT null
                                reviewerUserName=myGeneralClass.DisplayUserNameFromRealtimeDB(userProfileRef);
                            }
                            else {//just use what was retrieved earlier
                                reviewerUserName=reviewerName;
                            }

                            //now display the contents of the review for viewing
                            userName.setText(reviewerUserName);
                            country.setText(reviewerCountry);
                            // The review timestamp is shown as elapsed time, formatted by
                            // formatTimePassedTimestamp.
                            review_date.setText(functionalClass.formatTimePassedTimestamp(dateOfReview));//format the timestamp
                            bookTitle.setText(bookReviewedOn);
                            message.setText(reviewMessage);

                            //display the ratings
                            if (this.ratings !=null && !this.ratings.isEmpty()) {//check if it's not empty


                                RatingStarsAdapter ratingsAdapter = new RatingStarsAdapter(this.getContext(), this.ratings);
                                //set the recyclerview rating adapter  in case of a book rating for this review
                                recyclerViewForBookRating.setAdapter(ratingsAdapter);
                            }


                            //display reviewer profile Pics
                            if (this.userProfileRef != null && !this.userProfileRef.isEmpty()){//check if it's available

                                // The profile picture is looked up by the reviewer's email, and
                                // only when that field is present and non-empty.
                                MyGeneralClass.DisplayUserProfilePic(personImage,this.userProfileRef);
                            }


                        }else if (getContext() != null) {//document not found, and the sheet is still open

                            //show alert dialog
                            MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(this.getContext());
                            alertDialogBuilder.setTitle("Review Not Found")
                                    .setMessage("Sorry, this particular review may have been deleted or deactivated")
                                    .setCancelable(false)
                                    .setNegativeButton("Cancel",(dialog,which) ->{//dismiss the dialog interface
                                        // Closing the alert also dismisses the bottom sheet,
                                        // because without a review there is nothing to show.
                                        dismiss();//dismiss the bottom sheet too

                                    }).show();
                        }
                    }
                });

    }


    /**
     * Removing the replies listener here stops snapshots from updating views and the list after
     * the sheet is gone.
     */
    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);


        //remove the replies listener
        if (repliesToReviewListener!=null){
            repliesToReviewListener.remove();
        }

    }
}
