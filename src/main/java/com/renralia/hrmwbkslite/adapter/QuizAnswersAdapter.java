/*
 * Lists quiz questions with their answers revealed. Each row shows the question, options A and B,
 * and options C and D only when C is non-empty. The option whose text equals the answer is
 * coloured red on white and repeated in an "Answer:" line. Each row also gets a level label and a
 * divider coloured from the stored night-mode flag. The holder records each option's layout
 * colours when it is created, and every bind restores them before highlighting.
 */
package com.renralia.hrmwbkslite.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.renralia.hrmwbkslite.R;
import com.renralia.hrmwbkslite.model.QuizModel;

import java.util.ArrayList;

public class QuizAnswersAdapter extends androidx.recyclerview.widget.RecyclerView.Adapter<QuizAnswersAdapter.AnswerViewHolder>{

    Context context;
    ArrayList<QuizModel> quizModels;

    public QuizAnswersAdapter(Context context, ArrayList<QuizModel> quizModels) {
        this.context = context;
        this.quizModels = quizModels;
    }

    @NonNull
    @Override
    public AnswerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.quiz_answer_content_lyt,parent, false);
        return new AnswerViewHolder(view);

    }

    @Override
    public void onBindViewHolder(@NonNull AnswerViewHolder holder, int position) {

        QuizModel quizModel = quizModels.get(position);

        holder.question.setText(quizModel.getQuestion());
        holder.optionA.setText("A: "+quizModel.getOpA());
        holder.optionB.setText("B: "+quizModel.getOpB());

        // A null or empty C marks a two-option question; D is hidden together with C, whatever D
        // holds.
        if(quizModel.getOpC() != null && !quizModel.getOpC().isEmpty()){

            holder.optionC.setText("C: "+quizModel.getOpC());
            holder.optionD.setText("D: "+quizModel.getOpD());
            holder.optionC.setVisibility(View.VISIBLE);
            holder.optionD.setVisibility(View.VISIBLE);

        }else{

            holder.optionC.setVisibility(View.GONE);
            holder.optionD.setVisibility(View.GONE);
        }

        // The answer is compared with equals on this value, so a question must carry a non-null
        // answer.
        String ans = quizModel.getAns();
        String opA = quizModel.getOpA();
        String opB = quizModel.getOpB();
        String opC = quizModel.getOpC();
        String opD = quizModel.getOpD();

        // If no option matches the answer, the line stays as the bare "Answer: " label.
        String getAnswer = "Answer: ";

        // Every option goes back to its layout colours first, so a recycled holder keeps no
        // highlight from an earlier question.
        for(int i = 0; i < holder.options.length; i++){
            holder.options[i].setTextColor(holder.defaultTextColors[i]);
            Drawable.ConstantState background = holder.defaultBackgrounds[i];
            holder.options[i].setBackground(background == null ? null : background.newDrawable());
        }

        // Options are tested in order A, B, C, D and only the first equal one is highlighted; if A
        // and C had the same text as the answer, only A would be coloured.
        if(ans.equals(opA)){

            // Colours are set only on the matching option.
            holder.optionA.setTextColor(context.getResources().getColor(R.color.red));
            holder.optionA.setBackgroundColor(context.getResources().getColor(R.color.white));
            getAnswer = "Answer: "+opA;

        }else if(ans.equals(opB)){

            holder.optionB.setTextColor(context.getResources().getColor(R.color.red));
            holder.optionB.setBackgroundColor(context.getResources().getColor(R.color.white));
            getAnswer = "Answer: "+opB;

        }else if(ans.equals(opC)){

            holder.optionC.setTextColor(context.getResources().getColor(R.color.red));
            holder.optionC.setBackgroundColor(context.getResources().getColor(R.color.white));
            getAnswer = "Answer: "+opC;

        }else if(ans.equals(opD)){

            holder.optionD.setTextColor(context.getResources().getColor(R.color.red));
            holder.optionD.setBackgroundColor(context.getResources().getColor(R.color.white));
            getAnswer = "Answer: "+opD;

        }

        holder.ans.setText(getAnswer);

        // The level value is appended straight after the string resource with no separator added
        // here.
        String levelOfQuestion = context.getString(R.string.level) + quizModel.getLevel();
        holder.level.setText(levelOfQuestion);

        // The night-mode flag is read from preferences on every bind, so a theme change shows on
        // rows bound afterwards.
        SharedPreferences sp = context.getSharedPreferences("Theme type selected", Context.MODE_PRIVATE);
        boolean dayNightMode = sp.getBoolean("night mode", false);

        // The divider is white in night mode and black otherwise, to contrast with the background.
        if(dayNightMode){

            holder.horizontalLine.setBackgroundColor(context.getResources().getColor(R.color.white));

        }else{

            holder.horizontalLine.setBackgroundColor(context.getResources().getColor(R.color.black));

        }
    }

    @Override
    public int getItemCount() {
        return quizModels.size();
    }

    public class AnswerViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder{

        View horizontalLine;
        TextView question;
        TextView optionA;
        TextView optionB;
        TextView optionC;
        TextView optionD;
        TextView ans;
        TextView level;
        TextView[] options;
        /**
         * Both arrays are sized 4 to line up index by index with options A–D.
         */
        ColorStateList[] defaultTextColors = new ColorStateList[4];
        Drawable.ConstantState[] defaultBackgrounds = new Drawable.ConstantState[4];

        public AnswerViewHolder(@NonNull View itemView) {
            super(itemView);
            question = itemView.findViewById(R.id.Question);
            optionA = itemView.findViewById(R.id.opA);
            optionB = itemView.findViewById(R.id.opB);
            optionC = itemView.findViewById(R.id.opC);
            optionD = itemView.findViewById(R.id.opD);
            ans = itemView.findViewById(R.id.answers);
            level = itemView.findViewById(R.id.levelLayout);

            horizontalLine = itemView.findViewById(R.id.horizontalLine);

            // The four options in A–D order, indexed the same as the two default arrays.
            options = new TextView[]{optionA, optionB, optionC, optionD};
            for(int i = 0; i < options.length; i++){
                // Read right after inflation, before any bind has changed the view, so these are
                // the layout's own colours.
                defaultTextColors[i] = options[i].getTextColors();
                Drawable background = options[i].getBackground();
                // The constant state is kept so each bind can make a fresh drawable with
                // newDrawable instead of sharing one instance; a missing background is stored as
                // null and restored as null.
                defaultBackgrounds[i] = background == null ? null : background.getConstantState();
            }
        }
    }
}
