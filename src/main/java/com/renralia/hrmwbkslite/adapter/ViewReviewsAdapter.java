package com.renralia.hrmwbkslite.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renralia.hrmwbkslite.Contact;
import com.renralia.hrmwbkslite.Databases.MyReviewsStore;
import com.renralia.hrmwbkslite.R;
import com.renralia.hrmwbkslite.UtilityClass.CustomTextTrimmer;
import com.renralia.hrmwbkslite.UtilityClass.GeneralFunctionalClass;
import com.renralia.hrmwbkslite.UtilityClass.MyGeneralClass;
import com.renralia.hrmwbkslite.bottomsheets.ViewSpecificReviewSheet;
import com.renralia.hrmwbkslite.bottomsheets.WriteReviewBottomSheet;
import com.renralia.hrmwbkslite.interfaces.ReplyReviewCallback;
import com.renralia.hrmwbkslite.model.ReplyReviewModel;
import com.renralia.hrmwbkslite.model.ViewReviewsModel;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentChange;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

/**
 * Shows book reviews with their rating stars, a live list of replies, and an owner-only
 * edit/delete menu. The context must be an AppCompatActivity because sheets and menus are shown
 * through it.
 */
public class ViewReviewsAdapter extends RecyclerView.Adapter<ViewReviewsAdapter.ViewReviewsHolder> {
Context context;
ArrayList<ViewReviewsModel> models;
GeneralFunctionalClass functionalClass = new GeneralFunctionalClass();
CustomTextTrimmer trimmer = new CustomTextTrimmer();
MyGeneralClass myGeneralClass = new MyGeneralClass();
ReplyReviewCallback callback;

    public ViewReviewsAdapter(Context context, ArrayList<ViewReviewsModel> models, ReplyReviewCallback callback) {
        this.context = context;
        this.models = models;
        this.callback = callback;
    }

    @NonNull
    @Override
    public ViewReviewsHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.review_content_design, parent, false);
        return new ViewReviewsHolder(view);
    }
    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull ViewReviewsHolder holder, int position) {
        ViewReviewsModel model = models.get(position);
        holder.country.setText(model.getCountry());
        holder.review_date.setText(functionalClass.formatTimePassedTimestamp(model.getTimestamp()));
        holder.bookTitle.setText("Book: " + model.getBook_title());
        holder.message.setText(model.getMessage());
        // A recycled holder may still carry the three-line limit of an earlier long review, so it
        // is lifted before the text is measured below.
        holder.message.setMinLines(0);
        holder.message.setMaxLines(Integer.MAX_VALUE);

        // Posted so the line count is read after layout; before layout getLineCount returns 0 and
        // the overflow marker would never show.
        holder.message.post(() -> {
            //check if the number of lines exceeds the max number of lines
            if (holder.message.getLineCount() > 3){
                holder.message.setLines(3); //<-- set the text's lines to 3 max

                //make the textViewOverflow visible now
                holder.textViewOverflow.setVisibility(View.VISIBLE);
            }else {
                //make the textViewOverflow gone since the text doesn't exceed the maximum number of lines
                holder.textViewOverflow.setVisibility(View.GONE);
            }
        });

        //display the reviewer's details
        if (model.getEmail() != null && !model.getEmail().isEmpty()){
            // The sanitized email is used for the picture lookup, while the name lookup below
            // takes the raw email.
            String userEmail = trimmer.sanitizeText(model.getEmail());

            //display the sender's profile pic
            MyGeneralClass.DisplayUserProfilePic(holder.personImage, userEmail);

            //display the user's name
            String userInRTDB = myGeneralClass.DisplayUserNameFromRealtimeDB(model.getEmail());
            // Falls back to the name stored on the review when the realtime lookup yields nothing.
            if (userInRTDB == null || userInRTDB.isEmpty()) {
                holder.userName.setText(model.getName());
            }else {
                holder.userName.setText(userInRTDB);
            }
        }
        else {
            holder.userName.setText(model.getName());
        }

    //check if there is any rating...if there is, display the stars
        if (model.getRate() != null && !model.getRate().isEmpty()){
            // A new layout manager and stars adapter are attached on every bind; a missing or
            // empty rate hides the stars row.
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(holder.itemView.getContext(), RecyclerView.HORIZONTAL, false);
            holder.recyclerView.setLayoutManager(linearLayoutManager);
            RatingStarsAdapter ratingStarsAdapter = new RatingStarsAdapter(context, model.getRate());
            holder.recyclerView.setAdapter(ratingStarsAdapter);
            holder.recyclerView.setVisibility(View.VISIBLE);
        }else {
            holder.recyclerView.setVisibility(View.GONE);
        }

        //display replies to reviews
        RepliesToReviewsDisplayAlgorithm(holder.itemView.getContext(), holder.repliesTextview, holder.recyclerView_reply, model.getReviewID());

        //display the review options menu
        holder.moreVertIcon.setOnClickListener(v -> dropDownMenu(model.getBook_title(), v, model.getName(), model.getReviewID(), model.getMessage(), model.getName(), model.getCountry(), position));

        //display the bottom sheet view when the replies textview is clicked on
        holder.repliesTextview.setOnClickListener(v -> {
            ViewSpecificReviewSheet specificReviewSheet = new ViewSpecificReviewSheet(model.getReviewID());
            specificReviewSheet.show(((AppCompatActivity)context).getSupportFragmentManager(), "");
        });

        //display the bottom sheet view when the textview text is clicked on
        holder.message.setOnClickListener(v -> {
            ViewSpecificReviewSheet specificReviewSheet = new ViewSpecificReviewSheet(model.getReviewID());
            specificReviewSheet.show(((AppCompatActivity)context).getSupportFragmentManager(), "");
        });

        //remove the progress indicator
        holder.progressIndicator.setVisibility(View.GONE);

        //determine whether or not the dark theme is activated then display the respective images
        SharedPreferences preferences = context.getSharedPreferences("Theme type selected", Context.MODE_PRIVATE);
        boolean nightMode = preferences.getBoolean("night mode", false);
        if (nightMode){
            holder.moreVertIcon.setImageResource(R.drawable.baseline_more_vert_24_white);
        }else {
            holder.moreVertIcon.setImageResource(R.drawable.baseline_more_vert_24);
        }

    }

    @Override
    public int getItemCount() {
        return models.size();
    }

    /**
     * Edit and delete appear only when the review id is found in the local MyReviewsStore, meaning
     * this device wrote it.
     */
    private void dropDownMenu(String bookTitle, View view, String senderEmail, String reviewID, String reviewMessage, String senderName, String country, int position){
        PopupMenu pm = new PopupMenu(context, view);
        ((AppCompatActivity)context).getMenuInflater().inflate(R.menu.reviewer_menu, pm.getMenu());

        //before displaying the dialog, check if 'review_id' was stored to the MyReviews Store. If found make the Edit and Delete interface visible on the dialog box
        MyReviewsStore myReviewsStore = new MyReviewsStore(context);
        // The cursor is only counted, never closed.
        Cursor myReviews = myReviewsStore.getMyReview(reviewID);

        //check when the user's review on that select book is found. If found, then make the edit and delete interface visible in the popup dialog, else make it gone
        if (myReviews.getCount() > 0){
            pm.getMenu().findItem(R.id.delete).setVisible(true);
            pm.getMenu().findItem(R.id.edit_review).setVisible(true);
        }else {
            pm.getMenu().findItem(R.id.delete).setVisible(false);
            pm.getMenu().findItem(R.id.edit_review).setVisible(false);
        }

        pm.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.reply){
                // Reply does nothing without a callback, but the click still counts as handled.
                if (callback != null){
                    callback.UserToReply(senderEmail);
                    callback.ReviewIdRespondedTo(reviewID);
                    callback.ReplyAction(true);
                }
                return true;
            }
            else if (item.getItemId() == R.id.report){
                context.startActivity(new Intent(context, Contact.class));
                return true;
            }
            else if (item.getItemId() == R.id.delete){
                // The row is removed only after Firestore confirms the delete; a failed delete
                // leaves the list unchanged.
                FirebaseFirestore.getInstance().collection("book reviews").document(reviewID).delete().addOnSuccessListener(unused -> {
                    // The row is found by its review id, since rows may have moved since the menu
                    // opened; a row already gone is left alone.
                    int index = -1;
                    for (int i = 0; i < models.size(); i++) {
                        if (reviewID.equals(models.get(i).getReviewID())) {
                            index = i;
                            break;
                        }
                    }
                    if (index == -1) return;
                    models.remove(index);
                    notifyItemRemoved(index);
                    // Shifts the bound positions of the rows after the removed one, since their
                    // click lambdas hold their old positions.
                    notifyItemRangeChanged(index, models.size());
                });
                return true;
            }
            else if (item.getItemId() == R.id.edit_review){
                WriteReviewBottomSheet sheet = new WriteReviewBottomSheet(bookTitle, senderName, reviewMessage, country, reviewID, true);
                sheet.show(((AppCompatActivity)context).getSupportFragmentManager(), "");
                return true;
            }
            return false;
        });
        pm.show();
    }

//check for replies to reviews
    private void RepliesToReviewsDisplayAlgorithm(Context context, View viewsTextview, View replyRecyclerView, String currentReviewID) {
        // Each call builds a new list and adapter, so replies from a previous binding are not
        // carried over.
        LinearLayoutManager layout = new LinearLayoutManager(context);
        layout.setOrientation(RecyclerView.VERTICAL);
        ((RecyclerView) replyRecyclerView).setLayoutManager(layout);

        ArrayList<ReplyReviewModel> reviewModels = new ArrayList<>();
        ReplyReviewAdapter adapter = new ReplyReviewAdapter(this.context, reviewModels);
        ((RecyclerView) replyRecyclerView).setAdapter(adapter);
        // A recycled row would otherwise keep the previous review's replies label until this
        // review's count arrives, or for good when it has no replies.
        viewsTextview.setVisibility(View.GONE);
        replyRecyclerView.setVisibility(View.GONE);

        Object previousRegistration = replyRecyclerView.getTag(R.id.replyRecyclerView);
        if (previousRegistration instanceof ListenerRegistration) {
            ((ListenerRegistration) previousRegistration).remove();
        }

        CollectionReference reference = FirebaseFirestore.getInstance().collection("reply reviews");
        //---display replies for a particular review
        ListenerRegistration registration = reference.orderBy("timestamp",  Query.Direction.ASCENDING)
                .whereEqualTo("reviewID", currentReviewID)
                    .addSnapshotListener((value, error) -> {
                        //check for errors 1st
                        if (error != null) {
                            Log.e("TAG", error.getMessage());
                            return;
                        }

                        if (value != null) {
                            for (DocumentChange documentChange : value.getDocumentChanges()) {
                                // ADDED and REMOVED changes are handled; modified replies are not
                                // reflected in the list.
                                if (documentChange.getType() != DocumentChange.Type.MODIFIED) {
                                    try {
                                        if (documentChange.getType() == DocumentChange.Type.ADDED) reviewModels.add(documentChange.getDocument().toObject(ReplyReviewModel.class));
                                        else reviewModels.removeIf(reply -> reply.getReplyID().equals(documentChange.getDocument().getId()));
                                        // The count label is recomputed after each added or removed reply.
                                        // Example: 1 reply shows "1 Reply" with the list visible;
                                        // 3 replies show "3 Replies" with the list hidden until
                                        // the label is tapped.
                                        adapter.notifyDataSetChanged();

                                        //display how many replies the review has
                                        if (adapter.getItemCount() > 0 && adapter.getItemCount() == 1){
                                            ((TextView)viewsTextview).setText(adapter.getItemCount() + " Reply");
                                            replyRecyclerView.setVisibility(View.VISIBLE);
                                            viewsTextview.setVisibility(View.VISIBLE);
                                        } else if (adapter.getItemCount() > 1) {
                                            ((TextView)viewsTextview).setText(adapter.getItemCount() + " Replies");
                                            replyRecyclerView.setVisibility(View.GONE);
                                            viewsTextview.setVisibility(View.VISIBLE);
                                        }else {
                                            viewsTextview.setVisibility(View.GONE);
                                        }

                                    } catch (Exception e) {
                                        //handle the exception
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    });
        replyRecyclerView.setTag(R.id.replyRecyclerView, registration);
    }

    public static class ViewReviewsHolder extends RecyclerView.ViewHolder{
        TextView userName, country, review_date, bookTitle, message, repliesTextview, textViewOverflow;
        CircleImageView personImage;
        ImageView moreVertIcon;
        RecyclerView recyclerView, recyclerView_reply;
        CircularProgressIndicator progressIndicator;
        public ViewReviewsHolder(@NonNull View itemView) {
            super(itemView);
            userName = itemView.findViewById(R.id.username); //person who wrote the review
            country = itemView.findViewById(R.id.country);
            review_date = itemView.findViewById(R.id.reviewDate);
            bookTitle = itemView.findViewById(R.id.bookTitle);
            message = itemView.findViewById(R.id.reviewMessage);
            personImage = itemView.findViewById(R.id.senderPicture);
            moreVertIcon = itemView.findViewById(R.id.moreVertIcon);
            recyclerView = itemView.findViewById(R.id.ratingStarsView);

            recyclerView_reply = itemView.findViewById(R.id.replyRecyclerView);
            repliesTextview = itemView.findViewById(R.id.replies);
            progressIndicator = itemView.findViewById(R.id.progressIndicator);
            textViewOverflow = itemView.findViewById(R.id.textOverFlow);
        }
    }
}
