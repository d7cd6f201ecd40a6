/*
 * Renders a ranked list of contestant results, one card per entry, where the order of the list
 * sets the rank that is shown. Each bind fills the text fields straight from the ContestantResult
 * at that index and then resolves the avatar. Entries without a registered user id get a
 * name-initial badge at once. Registered ones trigger a one-shot Realtime Database read under
 * chatKey, which later either swaps in a profile picture or falls back to the initial. The list is
 * only read here, so whoever changes it must notify the adapter.
 */
package com.renralia.hrmwbkslite.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.renralia.hrmwbkslite.R;
import com.renralia.hrmwbkslite.UtilityClass.GeneralFunctionalClass;
import com.renralia.hrmwbkslite.UtilityClass.MyGeneralClass;
import com.renralia.hrmwbkslite.model.ContestantResult;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class EliteRankingAdapter extends RecyclerView.Adapter<EliteRankingAdapter.RankingViewHolder>{

    /**
     * Backing list; its index order is the ranking, so the entry at index 0 is shown as 1st.
     */
    Context context;
    ArrayList<ContestantResult> contestantResults;

    public EliteRankingAdapter(Context context, ArrayList<ContestantResult> contestantResults) {
        this.context = context;
        this.contestantResults = contestantResults;
    }

    @NonNull
    @Override
    public RankingViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with the parent and attachToRoot false gives the row the RecyclerView's layout
        // params while leaving the attaching to the RecyclerView itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.elite_ranking_lyt, parent, false);
        return new RankingViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RankingViewHolder holder, int position) {
        ContestantResult contestantResult = contestantResults.get(position);
        // Date
        long timestamp =  contestantResult.getTimestamp();
        // A new helper is built on every bind only to turn the stored timestamp into the text
        // shown after the Last Quiz Taken label.
        GeneralFunctionalClass generalFunctionalClass = new GeneralFunctionalClass();
        String formatDate = generalFunctionalClass.formatTimePassedTimestamp(timestamp);
        String lastQuiz = "Last Quiz Taken: " + formatDate;
        holder.lastQuizTaken.setText(lastQuiz);
        // Position
        int currentPosition = (position + 1);
        String number = "POSITION: " + currentPosition;
        // Suffix follows the last digit, so 21 gives "21st" and 22 gives "22nd"; 11 to 13 give "th".
        switch (currentPosition % 100 / 10 == 1 ? 0 : currentPosition % 10){
            case 1:
                number = number + "st";
                break;
            case 2:
                number = number + "nd";
                break;
            case 3:
                number = number + "rd";
                break;
            default:
                number = number + "th";
                break;
        }
        holder.positionTextview.setText(number);
        // Participant name
        String contestant = contestantResult.getUser_name();
        holder.nameOfParticipant.setText(contestant);
        // Country
        String userCountry = contestantResult.getUser_country();
        holder.contestantCountry.setText(userCountry);
        // ScorePoints
        int userScorePoints = contestantResult.getPoints();
        String userScore = "POINT(S): " + userScorePoints;
        holder.scorePoints.setText(userScore);
        // Successful completions (five-star plus four-star results)
        String res = "SUCCESSFUL COMPLETIONS: "
                + (contestantResult.getFiveStars() + contestantResult.getFourStars())
                + " times";
        // The parentheses around the sum make the two star counts add as ints before they join the
        // text; 3 five-star and 2 four-star results read as 5 times, where plain concatenation
        // would print 32.
        holder.contestCount.setText(res);
        // Five Stars Gained
        final String fiveStar = "⭐⭐⭐⭐⭐ Stars Gained: "
                + contestantResult.getFiveStars()
                + " times";
        holder.fiveStarsGain.setText(fiveStar);
        // Four Stars Gained
        final String fourStar = "⭐⭐⭐⭐ Stars Gained: "
                + contestantResult.getFourStars()
                + " times";
        holder.fourStarsGain.setText(fourStar);
        // Best Time Used
        final String timeUsed = "BEST COMPLETION TIME: Completed "
                + contestantResult.getTotalQuestions()
                + " questions in "
                + contestantResult.getTimeUsed()
                + " seconds";
        // Question count and time both come from the same result, so the line describes a single
        // run.
        holder.bestTimeUsed.setText(timeUsed);
        // Profile Pics or First Letter
        if (contestantResult.getReg_user_id() == null || contestantResult.getReg_user_id().isEmpty()){
            holder.person_picture.setVisibility(View.GONE);
            holder.initialNameChar.setVisibility(View.VISIBLE);
            MyGeneralClass.trimLettersFromUserName(contestantResult.getUser_name(), holder.initialNameChar);

        }else{
            // The path is chatKey followed by the registered id; a single-value listener reads
            // once and detaches, so no listener stays on the row after the answer arrives.
            DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference()
                    .child("chatKey/" + contestantResult.getReg_user_id());
            databaseReference.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    // Only an existing node changes the views; when there is no node, the avatar
                    // views keep the visibility they already had.
                    if (snapshot.exists()){
                        holder.person_picture.setVisibility(View.VISIBLE);
                        String userPics = snapshot.child("profile_pic").getValue(String.class);
                        // A missing or empty profile_pic falls back to the same initial badge that
                        // unregistered users get.
                        if (userPics == null || userPics.isEmpty()){
                            holder.person_picture.setVisibility(View.GONE);
                            holder.initialNameChar.setVisibility(View.VISIBLE);
                            MyGeneralClass.trimLettersFromUserName(contestantResult.getUser_name(), holder.initialNameChar);

                        }else{
                            holder.initialNameChar.setVisibility(View.GONE);
                            // Glide is given the application context, so the load follows the
                            // application lifecycle rather than that of an activity.
                            Glide.with(holder.person_picture.getContext().getApplicationContext())
                                    .load(userPics)
                                    .into(holder.person_picture);
                        }
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {

                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return contestantResults.size();
    }

    /**
     * Each view is looked up once when the row is inflated, so a bind only sets content;
     * lastQuizTaken is the view with id date.
     */
    public class RankingViewHolder extends RecyclerView.ViewHolder{

        TextView positionTextview, nameOfParticipant, contestantCountry, scorePoints,
                contestCount, lastQuizTaken, fiveStarsGain, fourStarsGain, bestTimeUsed, initialNameChar;
        CircleImageView person_picture;


        public RankingViewHolder(@NonNull View itemView) {
            super(itemView);
            positionTextview = itemView.findViewById(R.id.positionTextview);
            nameOfParticipant = itemView.findViewById(R.id.nameOfParticipant);
            contestantCountry = itemView.findViewById(R.id.contestantCountry);
            scorePoints = itemView.findViewById(R.id.scorePoints);
            contestCount = itemView.findViewById(R.id.contestCount);
            fiveStarsGain = itemView.findViewById(R.id.fiveStarsGain);
            fourStarsGain = itemView.findViewById(R.id.fourStarsGain);
            bestTimeUsed = itemView.findViewById(R.id.bestTimeUsed);
            person_picture = itemView.findViewById(R.id.person_picture);
            initialNameChar = itemView.findViewById(R.id.initialNameChar);
            lastQuizTaken = itemView.findViewById(R.id.date);
        }
    }
}
