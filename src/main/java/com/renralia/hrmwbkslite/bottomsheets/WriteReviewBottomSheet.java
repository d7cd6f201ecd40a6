/*
 * Shows a bottom sheet form for writing or editing a review of one book, and on Post saves the
 * review to the Firestore "book reviews" collection. The caller passes the title, prefill values,
 * an existing review id and the edit flag through the constructor. onViewCreated wires up the form
 * and the star toggles, which fill ratingList. In edit mode the old document is read first, so
 * previousRate holds its star count before anything else runs. After a successful write the
 * listener adds the star count to a per-book total through trackBookRating, records the id in
 * MyReviewsStore, and sends an in-app and a push notification.
 */
package com.renralia.hrmwbkslite.bottomsheets;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renralia.hrmwbkslite.Databases.MyReviewsStore;
import com.renralia.hrmwbkslite.R;
import com.renralia.hrmwbkslite.SendNotification;
import com.renralia.hrmwbkslite.UtilityClass.CustomTextTrimmer;
import com.renralia.hrmwbkslite.UtilityClass.GeneralFunctionalClass;
import com.renralia.hrmwbkslite.UtilityClass.MyGeneralClass;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class WriteReviewBottomSheet extends BottomSheetDialogFragment {
    private String reviewerCountry;
    private String reviewerName;
    private String reviewerMessage;
    CollectionReference REVIEWS_REF;
    EditText userName, reviewBox;
    Task<Void> task;
    private boolean isEditingMode;
    private String docID;
    private String reviewID;
    MyReviewsStore reviewsStore;
    String successMessage;
    private boolean isReviewSent = false;
    private int countRate = 0;
    /**
     * Star count of the review as stored before an edit, taken from the old document's rate list.
     * It stays 0 for a new review and is subtracted from the running total in trackBookRating.
     */
    private int previousRate = 0;
    private boolean isStarClicked1 = false, isStarClicked2 = false, isStarClicked3 = false,
            isStarClicked4 = false, isStarClicked5 = false;
    /**
     * Holds one entry for each star that is switched on, and each star adds its own distinct
     * string. The list's size is the rating added to the book total, and the list itself is saved
     * into the review document.
     */
    List<String> ratingList = new ArrayList<>();
    GeneralFunctionalClass functionalClass = new GeneralFunctionalClass();
    private String book_title;
    Dialog customDialog;
    DatabaseReference bookRateRef;

    CustomTextTrimmer trimmer = new CustomTextTrimmer();

    /**
     * Lets the framework recreate the fragment. Such an instance has every constructor field null
     * or false, which is why onViewCreated closes a restored sheet and the Post button checks the
     * title.
     */
    public WriteReviewBottomSheet() {

    }

    /**
     * When a registered user writes a new review, the name, message and country passed here are
     * not shown. They prefill the form only when editing or when no registered email is found.
     */
    public WriteReviewBottomSheet(String book_title, String reviewerName, String reviewerMessage,
                                  String reviewerCountry, String reviewID, boolean isEditingMode) {
        this.reviewerName = reviewerName;
        this.reviewerMessage = reviewerMessage;
        this.reviewerCountry = reviewerCountry;
        this.reviewID = reviewID;
        this.book_title = book_title;
        this.isEditingMode = isEditingMode;

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.write_review_layout, container, false);
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Reads the same preference file and key that decide the star outlines in onViewCreated. A
        // missing key counts as day mode.
        SharedPreferences sharedPreferences_theme_type = getContext().getSharedPreferences("Theme type selected", Context.MODE_PRIVATE);
        boolean isNightMode = sharedPreferences_theme_type.getBoolean("night mode", false);
        if (isNightMode) {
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
        Button btn = view.findViewById(R.id.post);
        TextView bookTitle = view.findViewById(R.id.bookTitle);
        userName = view.findViewById(R.id.username);
        reviewBox = view.findViewById(R.id.reviewMessage);
        ImageView star1 = view.findViewById(R.id.star1);
        ImageView star2 = view.findViewById(R.id.star2);
        ImageView star3 = view.findViewById(R.id.star3);
        ImageView star4 = view.findViewById(R.id.star4);
        ImageView star5 = view.findViewById(R.id.star5);
        AutoCompleteTextView countriesList = view.findViewById(R.id.countriesListView);

        trimmer.LimitOnEditText(reviewBox, 1000);

        // select star outline based on theme used by user
        if (getContext().getSharedPreferences("Theme type selected", Context.MODE_PRIVATE).
                getBoolean("night mode", false)) {
            star1.setImageResource(R.drawable.outline_star_outline_24_white);
            star2.setImageResource(R.drawable.outline_star_outline_24_white);
            star3.setImageResource(R.drawable.outline_star_outline_24_white);
            star4.setImageResource(R.drawable.outline_star_outline_24_white);
            star5.setImageResource(R.drawable.outline_star_outline_24_white);
        } else {
            star1.setImageResource(R.drawable.outline_rating_star);
            star2.setImageResource(R.drawable.outline_rating_star);
            star3.setImageResource(R.drawable.outline_rating_star);
            star4.setImageResource(R.drawable.outline_rating_star);
            star5.setImageResource(R.drawable.outline_rating_star);
        }

        // The countries only feed the suggestions, so the field still accepts any typed text. An
        // empty country is posted as an empty string.
        ArrayAdapter<String> countriesAdapter = new ArrayAdapter<>(getContext(), R.layout.country_list,
                functionalClass.countryList);
        countriesList.setAdapter(countriesAdapter);


        // The title is shown with a fixed prefix, while reviewData stores the bare title.
        bookTitle.setText("Book Title: " + book_title);
        // get registered user details
        GeneralFunctionalClass.User userDetails = functionalClass.getUserDetailsOnly(getContext());
        // The constructor values are shown both when editing and when the device has no registered
        // email, so an unregistered user writing a new review sees whatever the caller passed. A
        // registered user writing a new review gets the account name, locked against editing, and
        // empty message and country fields.
        if (isEditingMode || userDetails.regEmail == null || userDetails.regEmail.isEmpty()) {
            // prefill the form with the review being edited
            userName.setText(reviewerName);
            reviewBox.setText(reviewerMessage);
            countriesList.setText(reviewerCountry);
        } else {
            // user is registered - put info on review form
            userName.setText(userDetails.regUserName);
            userName.setEnabled(false);
        }
        handleStarClicked(star1, star2, star3, star4, star5);
        btn.setOnClickListener(v -> {
            if (book_title != null && !book_title.isEmpty()) {
                // Editing reuses the stored review id, so the same document is written again. A
                // new review gets a fresh id from timeID, computed again on each click.
                docID = isEditingMode ? reviewID : GeneralFunctionalClass.timeID();
                String name = userName.getText().toString().trim();
                String msg = reviewBox.getText().toString().trim();
                String country = countriesList.getText().toString().trim();
                // The name is checked before the message, so only one error shows at a time. The
                // country is optional.
                if (name.trim().isEmpty()) {
                    userName.setError("Name is required to display on review");
                    userName.requestFocus();
                } else if (msg.trim().isEmpty()) {
                    reviewBox.setError("write something about your experience on reading this book");
                    reviewBox.requestFocus();
                } else {
                    customDialog = GeneralFunctionalClass.CustomProgressDialog(getContext(), "", true, true);

                    HashMap<String, Object> reviewData = new HashMap<>();
                    reviewData.put("name", name);
                    reviewData.put("email", userDetails.regEmail);
                    reviewData.put("message", msg);
                    reviewData.put("book_title", book_title);
                    reviewData.put("country", country);
                    reviewData.put("personImage", userDetails.regProfilePic);
                    // The star list is stored as-is. An empty list means no stars were picked, and
                    // the review is still accepted with a rating of 0; an edit without stars keeps
                    // the stored ones.
                    reviewData.put("rate", ratingList);
                    // Milliseconds since the epoch, taken at click time, so an edit replaces the
                    // original time.
                    reviewData.put("timestamp", new Date().getTime());
                    // The document id is also stored as a field, so a fetched review carries its
                    // own id.
                    reviewData.put("reviewID", docID);

                    FirebaseFirestore db = FirebaseFirestore.getInstance();
                    REVIEWS_REF = db.collection("book reviews");

                    // This swap happens after reviewData was built, so the stored name stays the
                    // typed one. Only the notification title uses the account name.
                    if (userDetails.regUserName != null) {
                        name = userDetails.regUserName;
                    }

                    successMessage = isEditingMode ? "Your review on " + book_title + " is successfully updated. " +
                            "Others will see your review" :
                            "Your review on " + book_title + " is sent. Others will see your review";
                    String notMessageTitle = isEditingMode ? name + " updated his review on " + book_title :
                            name + " has written a new review on the book " + book_title;
                    if (!isEditingMode) {
                        // A new review creates the document with set, which replaces any document
                        // already stored under that id.
                        task = db.collection("book reviews").document(docID).set(reviewData);
                    } else {
                        // An edit first reads the stored document, and previousRate takes the size
                        // of its rate list. If no star was tapped this time, the old stars are
                        // copied into ratingList. reviewData holds that same list, so the update
                        // keeps them. For example, an old 3-star review edited with no taps stores
                        // 3 stars again and sets previousRate to 3. If the read fails, the whole
                        // task fails and no update is made.
                        task = db.collection("book reviews").document(docID).get().onSuccessTask(old -> {
                            List<String> oldRate = (List<String>) old.get("rate");
                            previousRate = oldRate.size();
                            if (ratingList.isEmpty()) ratingList.addAll(oldRate);
                            return db.collection("book reviews").document(docID).update(reviewData);
                        });
                    }

                    // A copy is needed because name was reassigned and the lambda can only capture
                    // effectively final values. The application context is taken now because the
                    // fragment may be detached by the time the write finishes.
                    String finalNotMessageTitle = notMessageTitle;
                    Context appContext = getContext().getApplicationContext();
                    // The progress dialog is dismissed when the task completes. On failure an
                    // error is shown, and nothing is written to local storage.
                    task.addOnCompleteListener(task -> {
                        customDialog.dismiss();
                        if (task.isSuccessful()) {
                            reviewBox.setText("");
                            // we need to add rating of book only if review was successfully added to
                            // firestore BD.
                            trackBookRating(book_title);
                            // The store is opened only after a successful write. onDismiss closes
                            // it if the sheet is still open, and the branch below closes it if the
                            // sheet is already gone.
                            reviewsStore = new MyReviewsStore(appContext);
                            reviewsStore.storeReviewId(docID);
                            MyGeneralClass myGeneralClass = new MyGeneralClass();
                            SendNotification sendNotification = new SendNotification(appContext);
                            // Both notifications get the same category, the title plus the
                            // shortened message, and the review id, so the in-app entry and the
                            // push message match.
                            String notifCat = appContext.getString(R.string.reviews);
                            //send in-app notification
                            myGeneralClass.addNotificationToFireStore(notifCat,
                                    finalNotMessageTitle + CustomTextTrimmer.shortenText(msg),
                                    "https://imageref404.jpg",
                                    docID, "reviews_topic_v1", userDetails.regEmail, "");
                            // send push notification
                            sendNotification.sendBlogPostNotification(notifCat,
                                    finalNotMessageTitle + CustomTextTrimmer.shortenText(msg),
                                    "https://imageref404.jpg", docID, "reviews_topic_v1");

                            // If the sheet was dismissed before the write completed, the context
                            // is null, so no dialog is shown and the store is closed here.
                            if (getContext() == null) {
                                reviewsStore.close();
                                return;
                            }
                            new MaterialAlertDialogBuilder(getContext()).setMessage(successMessage).setPositiveButton("ok", (dialog, which) -> {
                                dialog.dismiss();
                            }).show();
                        } else if (getContext() != null) {
                            new MaterialAlertDialogBuilder(getContext()).setMessage("Your review could not be sent. Please try again")
                                    .setPositiveButton("ok", null).show();
                        }
                    });

                }
            } else {
                // Reached when the sheet was built without a title, for example through the
                // no-argument constructor. Nothing is written.
                MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(getContext());
                dialogBuilder.setTitle("Book Title not valid").setMessage("Something went wrong while retrieving book title. contact support team").show();
            }

        });

    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // reviewsStore is assigned only after a successful write, so it is null when nothing was
        // posted and there is nothing to close.
        super.onDismiss(dialog);
        if (reviewsStore != null) {
            reviewsStore.close();
        }
    }

    private void handleStarClicked(View star1, View star2, View star3, View star4, View star5) {
        // Each star toggles on its own rather than filling every star up to it, so the rating is
        // the number of stars switched on. Tapping only the fifth star gives one list entry and a
        // rating of 1, while tapping the first and third gives 2. Turning a star off removes only
        // its own string, since no two stars share one.
        star1.setOnClickListener(view -> {
            isStarClicked1 = !isStarClicked1;
            if (isStarClicked1) {
                countRate++;
                ratingList.add("star" + "\u2B50");
                ((ImageView) star1).setImageResource(R.drawable.ic_baseline_star_rate_24);
            } else {
                countRate--;
                ratingList.remove("star" + "\u2B50");
                ((ImageView) star1).setImageResource(R.drawable.outline_rating_star);
            }
        });
        star2.setOnClickListener(view -> {
            isStarClicked2 = !isStarClicked2;
            if (isStarClicked2) {
                countRate++;
                ratingList.add("star" + "\u2B50\u2B50");
                ((ImageView) star2).setImageResource(R.drawable.ic_baseline_star_rate_24);
            } else {
                countRate--;
                ratingList.remove("star" + "\u2B50\u2B50");
                ((ImageView) star2).setImageResource(R.drawable.outline_rating_star);
            }
        });
        star3.setOnClickListener(view -> {
            isStarClicked3 = !isStarClicked3;
            if (isStarClicked3) {
                countRate++;
                ratingList.add("star" + "\u2B50\u2B50\u2B50");
                ((ImageView) star3).setImageResource(R.drawable.ic_baseline_star_rate_24);
            } else {
                countRate--;
                ratingList.remove("star" + "\u2B50\u2B50\u2B50");
                ((ImageView) star3).setImageResource(R.drawable.outline_rating_star);
            }
        });

        star4.setOnClickListener(view -> {
            isStarClicked4 = !isStarClicked4;
            if (isStarClicked4) {
                countRate++;
                ratingList.add("star" + "\u2B50\u2B50\u2B50\u2B50");
                ((ImageView) star4).setImageResource(R.drawable.ic_baseline_star_rate_24);
            } else {
                countRate--;
                ratingList.remove("star" + "\u2B50\u2B50\u2B50\u2B50");
                ((ImageView) star4).setImageResource(R.drawable.outline_rating_star);
            }
        });
        star5.setOnClickListener(view -> {
            isStarClicked5 = !isStarClicked5;
            if (isStarClicked5) {
                countRate++;
                ratingList.add("star" + "\u2B50\u2B50\u2B50\u2B50\u2B50");
                ((ImageView) star5).setImageResource(R.drawable.ic_baseline_star_rate_24);
            } else {
                countRate--;
                ratingList.remove("star" + "\u2B50\u2B50\u2B50\u2B50\u2B50");
                ((ImageView) star5).setImageResource(R.drawable.outline_rating_star);
            }
        });
    }

    /**
     * Adds the number of currently selected stars, less the stars an edited review had before, to
     * a per-book running total in the Realtime
     * Database. The path is "audioBookStats/<title>/rate" when the title carries the audio book
     * marker, else "bookStats/<title>/rate". The value is a sum of stars, not an average. For
     * example, a stored 12 plus a 4-star review gives 16.
     */
    private void trackBookRating(String book_title) {
        if (book_title.contains("Audio book \uD83C\uDFA7")) {
            // Both branches strip '.', '#', '$', '[' and ']', which the Realtime Database rejects
            // in path keys. For example, "Vol. 2 [New]" becomes "Vol 2 New". Only the root node
            // differs between the two paths.
            String modifiedBookTitle = book_title.replaceAll("[.#$\\[\\]]", "");
            bookRateRef = FirebaseDatabase.getInstance().getReference("audioBookStats/" + modifiedBookTitle + "/" + "rate");
        } else {
            String modifiedBookTitle = book_title.replaceAll("[.#$\\[\\]]", "");
            bookRateRef = FirebaseDatabase.getInstance().getReference("bookStats/" + modifiedBookTitle + "/" + "rate");
        }

        // The transaction runs only after the review write succeeded, so previousRate and
        // ratingList already reflect the edit.
        bookRateRef.runTransaction(new Transaction.Handler() {
            @NonNull
            @Override
            public Transaction.Result doTransaction(@NonNull MutableData currentData) {
                // Firebase may call doTransaction more than once if the server value changes in
                // the meantime, so the total is computed again each time from the current value. A
                // missing node or a stored 0 is replaced by the star count without subtracting
                // previousRate. Otherwise, editing a review from 3 to 4 stars on a stored 12 gives
                // 12 + 4 - 3 = 13.
                Integer currentRate = currentData.getValue(Integer.class);
                if (currentRate == null || currentRate == 0) {
                    // Initialize the rate with the number of selected stars
                    currentData.setValue(ratingList.size());
                } else {
                    // Otherwise, add the number of selected stars to the rate
                    currentData.setValue(currentRate + ratingList.size() - previousRate);
                }
                return Transaction.success(currentData);
            }

            @Override
            public void onComplete(DatabaseError error, boolean committed, DataSnapshot currentData) {
                // Failures are only logged. The review is already saved, and the user sees no
                // message about the total.
                if (error != null) {
                    Log.e("DBErr", error.getMessage());
                }
            }
        });
    }

}
