/*
 * Displays chat messages in cards styled by sender, with link text, copy, share and an optional
 * delete action. Messages longer than 30 lines are cut short and grow by ten lines per "read more"
 * tap. Searching goes through a ChatHistoryFilter that is built once over filterHistory.
 * filterHistory starts as the same list object as msgModels. Deleting removes the message from
 * ChatHistoryDB, matched by its date string, and from the adapter's lists.
 */
package com.renralia.hrmwbkslite.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.renralia.hrmwbkslite.Databases.ChatHistoryDB;
import com.renralia.hrmwbkslite.R;
import com.renralia.hrmwbkslite.UtilityClass.ChatHistoryFilter;
import com.renralia.hrmwbkslite.UtilityClass.GeneralFunctionalClass;
import com.renralia.hrmwbkslite.model.ChatGeminiMsgModel;
import com.google.android.material.card.MaterialCardView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class ChatGeminiMsgAdapter extends RecyclerView.Adapter<ChatGeminiMsgAdapter.MsgViewHolder> implements Filterable {

    /**
     * msgModels is what the adapter displays and counts; filterHistory is the list passed to the
     * filter.
     */
    public ArrayList<ChatGeminiMsgModel> msgModels, filterHistory;
    Context context;
    /**
     * When true, each bound row shows its delete icon.
     */
    private boolean showDelete;
    /**
     * A single field shared by every row, reset to 30 whenever a long message is bound.
     */
    int visibleLines;
    ChatHistoryFilter chatHistoryFilter;
    public ChatGeminiMsgAdapter(Context context, ArrayList<ChatGeminiMsgModel> msgModels, boolean showDelete){
        this.context = context;
        this.msgModels = msgModels;
        this.filterHistory = msgModels;
        this.showDelete = showDelete;
    }

    @NonNull
    @Override
    public MsgViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_gemini_body, parent, false);
        return new MsgViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MsgViewHolder holder, int position) {
        ChatGeminiMsgModel model = msgModels.get(position);
        //style the message according to its sender
        if (model.getUsername() == null || model.getUsername().equals("You")){
            holder.cardView.setCardBackgroundColor(context.getResources().getColor(R.color.white));
            holder.message.setTextColor(context.getResources().getColor(R.color.black));
            holder.user_name.setTextColor(context.getResources().getColor(R.color.black));
            holder.date.setTextColor(context.getResources().getColor(R.color.black));
        } else {
            holder.cardView.setCardBackgroundColor(context.getResources().getColor(R.color.deep_dark));
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holder.cardView.getLayoutParams();
            params.leftMargin = GeneralFunctionalClass.ConvertDpToPixel(context, 10);
            holder.cardView.setLayoutParams(params);
            holder.message.setTextColor(context.getResources().getColor(R.color.white));
            holder.user_name.setTextColor(context.getResources().getColor(R.color.white));
            holder.date.setTextColor(context.getResources().getColor(R.color.white));
        }
        holder.user_name.setText(model.getUsername());
        holder.message.setText(model.getMessage());

        // Posted so that it runs after the TextView has been laid out, since getLineCount() is 0
        // before layout.
        holder.message.post(() -> {
            int lineCount = holder.message.getLineCount();
            if (lineCount > 30){
                holder.readMore.setVisibility(View.VISIBLE);
                visibleLines = 30;
                holder.message.setMaxLines(visibleLines);

                holder.readMore.setOnClickListener(v -> {
                    // Example with 55 lines: 30, then 40, then 50; the next tap reaches 60, which
                    // is at least 55, so all lines are shown and the button is hidden.
                    visibleLines += 10; //show ten more lines
                    if (visibleLines >= lineCount){
                        visibleLines = lineCount;
                        holder.message.setMaxLines(Integer.MAX_VALUE);
                        holder.readMore.setVisibility(View.GONE);
                    } else {
                        holder.message.setMaxLines(visibleLines);
                    }
                });
            } else {
                holder.readMore.setVisibility(View.GONE);
            }
        });
        GeneralFunctionalClass.LinkifyText(context, holder.message);
        holder.date.setText(model.getDate());
        if (model.getProfilePic() != null && !model.getProfilePic().isEmpty()){
            Glide.with(context.getApplicationContext())
                    .load(model.getProfilePic())
                    .into(holder.profilePic);
            // Makes the circle behind a loaded picture transparent. A message without a picture
            // gets the default person drawable instead.
            holder.profilePic.setCircleBackgroundColor(Color.TRANSPARENT);
        } else {
            holder.profilePic.setImageResource(R.drawable.baseline_person_pic);
        }
        holder.copyMsg.setOnClickListener(v -> GeneralFunctionalClass.CopyText(context, model.getMessage(), holder.copyMsg));
        holder.share.setOnClickListener(v -> {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_TEXT, model.getMessage());
            // Opens the system chooser so the user picks the app that receives the message text.
            context.startActivity(Intent.createChooser(share, "Share Via"));
        });

        if (showDelete){
            holder.delete.setVisibility(View.VISIBLE);
        }
        holder.delete.setOnClickListener(v -> {
            ChatHistoryDB chatHistoryDB = new ChatHistoryDB(context);
            // The chat to delete is found by its date string.
            boolean delete = chatHistoryDB.deleteSpecificChat(model.getDate());
            if (delete){
                // Uses the position captured at bind time; notifyItemRangeChanged rebinds the
                // later rows so their captured positions move down. The filter's full list loses
                // the message too, so it stays gone when a search is cleared.
                filterHistory.remove(msgModels.remove(position));
                notifyItemRemoved(position);
                notifyItemRangeChanged(position, msgModels.size());
            }
            // The database is closed whether or not the delete succeeded.
            chatHistoryDB.close();
        });
    }

    @Override
    public int getItemCount() {
        return msgModels.size();
    }

    @Override
    public Filter getFilter() {
        // Created on first use and then reused, so it always works over the filterHistory list it
        // was given at that point.
        if (chatHistoryFilter == null){
            chatHistoryFilter = new ChatHistoryFilter(filterHistory, this);
        }
        return chatHistoryFilter;
    }

    public class MsgViewHolder extends RecyclerView.ViewHolder{
        TextView user_name, message, date, readMore;
        CircleImageView profilePic, delete, share;
        ImageView copyMsg;
        MaterialCardView cardView;

        public MsgViewHolder(@NonNull View itemView) {
            super(itemView);
            user_name = itemView.findViewById(R.id.username);
            readMore = itemView.findViewById(R.id.showMoreText);
            message  = itemView.findViewById(R.id.chatmessage);
            date = itemView.findViewById(R.id.date);
            profilePic = itemView.findViewById(R.id.senderPicture);
            copyMsg = itemView.findViewById(R.id.copyChat);
            cardView = itemView.findViewById(R.id.materialCardView);
            share = itemView.findViewById(R.id.share);
            delete = itemView.findViewById(R.id.delete);
        }
    }
}
