/*
 * Shows book reviews from Firestore in a themed bottom sheet, newest first, either for every book
 * or for one title, and lets the reader page through them and start a reply. onViewCreated builds
 * the query, stores it in the query field and loads a first page of five. Each page's last
 * document is kept in lastDocFetched, and the more button uses it as the cursor for pages of
 * three. Each page is copied into listOfReviews on the main thread and announced to the adapter as
 * a range insert. The adapter reports the chosen reviewer and review id through the
 * ReplyReviewCallback methods, and ReplyAction then opens the reply box through
 * GeneralFunctionalClass.
 */
package com.renralia.hrmwbkslite.bottomsheets;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renralia.hrmwbkslite.R;
import com.renralia.hrmwbkslite.RegisterPage;
import com.renralia.hrmwbkslite.UtilityClass.GeneralFunctionalClass;
import com.renralia.hrmwbkslite.adapter.ViewReviewsAdapter;
import com.renralia.hrmwbkslite.interfaces.ReplyReviewCallback;
import com.renralia.hrmwbkslite.model.ViewReviewsModel;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ViewReviewsSheet extends BottomSheetDialogFragment implements ReplyReviewCallback {
    /**
     * An empty title lists reviews of all books; the no-argument constructor leaves it null, and a
     * sheet that the system rebuilds through it closes in onViewCreated.
     */
    private String book_Title;
    /**
     * Used only to open the reply box.
     */
    GeneralFunctionalClass functionalClass = new GeneralFunctionalClass();

    /**
     * A single thread runs the page requests in the order they are submitted. It is shut down in
     * onDestroy.
     */
    ExecutorService executorService = Executors.newSingleThreadExecutor();
    public ViewReviewsSheet(){
    }
    public ViewReviewsSheet(String book_Title){
        this.book_Title = book_Title;
    }
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.reviews_layout,container,false);
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        SharedPreferences getSelectedTheme = getContext().getSharedPreferences("Theme type selected", Context.MODE_PRIVATE);
        boolean nightModeSelected = getSelectedTheme.getBoolean("night mode", false);

        if (nightModeSelected){
            return new BottomSheetDialog(requireContext(), R.style.CustomBottomSheetDialogDarkTheme);
        } else {
            return new BottomSheetDialog(requireContext(), R.style.CustomBottomSheetDialogTheme);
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

        RecyclerView recyclerView = view.findViewById(R.id.recyclerview);
        ProgressBar progressBar = view.findViewById(R.id.progressIndicator);
        ConstraintLayout constraintLayout = view.findViewById(R.id.constraintLayout);
        Button moreBtn = view.findViewById(R.id.see_more_reviews);

        // The dialog style comes from onCreateDialog; the same preference also picks the
        // background drawable here.
        SharedPreferences getSelectedTheme = getContext().getSharedPreferences("Theme type selected", Context.MODE_PRIVATE);
        boolean nightModeSelected = getSelectedTheme.getBoolean("night mode", false);

        if(nightModeSelected){
            constraintLayout.setBackground(ResourcesCompat.getDrawable(getResources(),R.drawable.bottom_sheet_background_dark,null));
        } else {
            constraintLayout.setBackground(ResourcesCompat.getDrawable(getResources(),R.drawable.bottom_sheet_background_white,null));
        }


        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);

        recyclerView.setLayoutManager(layoutManager);

        // Owned by the adapter and changed only in main-thread posts, always by appending.
        ArrayList<ViewReviewsModel> listOfReviews = new ArrayList<>();
        ViewReviewsAdapter viewReviewsAdapter = new ViewReviewsAdapter(getContext(),listOfReviews,this);
        recyclerView.setAdapter(viewReviewsAdapter);

        FirebaseFirestore firestore = FirebaseFirestore.getInstance();

        // An empty title leaves the query unfiltered; otherwise only reviews whose book_title
        // matches are kept. The query is stored in a field so the more button pages through the
        // same one.
        if (book_Title.isEmpty()){
            query = firestore.collection("book reviews").orderBy("timestamp",Query.Direction.DESCENDING);
        } else {
            query = firestore.collection("book reviews").orderBy("timestamp",Query.Direction.DESCENDING).whereEqualTo("book_title",book_Title);
        }

        executorService.execute(()->{
            // The first page holds at most 5 reviews.
            query.limit(5).get()
                    .addOnCompleteListener(task->{
                        if (task.isSuccessful()){
                            List<ViewReviewsModel> filteredList = new ArrayList<>();
                            for (QueryDocumentSnapshot filtered : task.getResult()){
                                // Each document is mapped onto ViewReviewsModel by field name.
                                ViewReviewsModel viewReviewsModel = filtered.toObject(ViewReviewsModel.class);
                                filteredList.add(viewReviewsModel);
                            }
                            if (!task.getResult().isEmpty()){
                                new Handler(Looper.getMainLooper()).post(()->{
                                    // The last document of the page becomes the cursor for the
                                    // more button. This post is queued before the one that shows
                                    // the button, so the cursor is already set when the button can
                                    // be tapped.
                                    lastDocFetched = task.getResult().getDocuments().get(task.getResult().size() -1);
                                });
                            }
                            // With no documents, the cursor is never set and the dialog below is
                            // shown instead.
                            if (task.getResult().isEmpty()){
                                /**no last document found*/
                                new Handler(Looper.getMainLooper()).post(()->{
                                    if (getContext() == null) return; // the sheet was closed meanwhile
                                    new MaterialAlertDialogBuilder(getContext())
                                            .setTitle("Unable to fetch Reviews")
                                            .setMessage("Try connecting online to view latest reviews on books read by other passionate readers.")
                                            .setPositiveButton("ok",(dialog,which)->{
                                                dialog.dismiss();
                                            }).show();
                                });
                            }
                            new Handler(Looper.getMainLooper()).post(()->{
                                // firstNew is the size before appending. A first page of 5 on an
                                // empty list inserts rows 0 to 4.
                                int firstNew = listOfReviews.size();
                                listOfReviews.addAll(filteredList);
                                // Every row of the page, up to 5, is reported as inserted.
                                viewReviewsAdapter.notifyItemRangeInserted(firstNew, filteredList.size());
                                progressBar.setVisibility(View.GONE);
                                // A page shorter than 5 means the query ran out, so the button
                                // appears only after a full first page.
                                if (listOfReviews.size() >= 5){
                                    moreBtn.setVisibility(View.VISIBLE);
                                }
                            });

                        }
                    });
        });

        // Each tap loads the next 3 reviews after lastDocFetched and hides the button once a page
        // comes back empty.
        moreBtn.setOnClickListener(buttonClicked->{
            progressBar.setVisibility(View.VISIBLE);
            executorService.execute(()->{
                query.startAfter(lastDocFetched).limit(3).get()
                        .addOnCompleteListener(task->{
                            if (task.isSuccessful()){
                                // With exactly 5 reviews in all, the first tap lands here and
                                // hides the button.
                                if (task.getResult().isEmpty()){
                                    //this probably means all the reviews have been fetched
                                    new Handler(Looper.getMainLooper()).post(()->{
                                        moreBtn.setVisibility(View.GONE);
                                        progressBar.setVisibility(View.GONE);
                                    });
                                } else {
                                    List<ViewReviewsModel> filteredList = new ArrayList<>();
                                    for (QueryDocumentSnapshot filtered : task.getResult()){
                                        ViewReviewsModel viewReviewsModel = filtered.toObject(ViewReviewsModel.class);
                                        filteredList.add(viewReviewsModel);
                                    }
                                    if (!task.getResult().isEmpty()){
                                        new Handler(Looper.getMainLooper()).post(()->{
                                            // Moves the cursor forward: after pages of 5 and 3, it
                                            // points at the eighth review.
                                            lastDocFetched = task.getResult().getDocuments().get(task.getResult().size() -1);
                                        });
                                    }
                                    new Handler(Looper.getMainLooper()).post(()->{
                                        // Appends after the rows already shown: 5 existing rows
                                        // and 3 new ones give inserts at 5 to 7.
                                        int firstNew = listOfReviews.size();
                                        listOfReviews.addAll(filteredList);
                                        viewReviewsAdapter.notifyItemRangeInserted(firstNew, filteredList.size());
                                        progressBar.setVisibility(View.GONE);
                                    });
                                }
                            }
                        });
            });

        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Requests already queued still run; later submissions are rejected.
        executorService.shutdown();
    }

    TextView replyPrefix;
    private EditText replyTextBox;
    private ImageButton sendReply;
    /**
     * Filled by UserToReply and ReviewIdRespondedTo, and read when the reply box opens.
     */
    private String userNameToReplyTo,review_ID;
    /**
     * Built in onViewCreated and reused by every more-button request.
     */
    Query query;
    /**
     * Paging cursor: the last document of the latest non-empty page. It stays null until the first
     * page returns any rows.
     */
    DocumentSnapshot lastDocFetched;
    private ConstraintLayout replyLayout;
    /**
     * Passes the name and review id most recently stored by the callbacks; either is still null if
     * none was reported.
     */
    private void ShowReplyTextBox() {
        functionalClass.ShowReplyTextBox(getContext(), userNameToReplyTo, review_ID);
    }

    @Override
    public void ReplyAction(boolean reply) {
        if (reply){
            ShowReplyTextBox();
        }
    }

    @Override
    public void UserToReply(String username) {
        // Null or empty names are ignored, so the previously chosen reviewer is kept.
        if (username != null && !username.isEmpty()){
            userNameToReplyTo = username;
        }
    }

    @Override
    public void ReviewIdRespondedTo(String ReviewID) {
        // The same rule applies to the review id: blank values leave the earlier one in place.
        if (ReviewID != null && !ReviewID.isEmpty()){
            review_ID = ReviewID;
        }
    }
}
