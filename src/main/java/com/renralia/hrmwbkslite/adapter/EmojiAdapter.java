/*
 * Flattens a list of emoji categories into one scrolling sequence in which each category
 * contributes a header row followed by its emojis. getItemCount and getIndicesForPosition walk the
 * categories in the same order, so any valid adapter position maps back to a category index and an
 * emoji index, with emoji index -1 marking a header. Taps on emoji rows are passed as the emoji
 * string to the EmojiClickListener stored by onEmojiClickedListener.
 */
package com.renralia.hrmwbkslite.adapter;

import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renralia.hrmwbkslite.R;
import com.renralia.hrmwbkslite.model.EmojiCategory;

import java.util.List;

public class EmojiAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<EmojiCategory> categories;
    private EmojiClickListener emojiClickListener;

    public EmojiAdapter(List<EmojiCategory> categories) {
        this.categories = categories;
    }
    /**
     * The click handler calls this listener directly, so it has to be set before any emoji is
     * tapped.
     */
    public void onEmojiClickedListener(EmojiClickListener emojiClickListener){
        this.emojiClickListener = emojiClickListener;
    }
    private static final int TYPE_CATEGORY_HEADER = 0;
    private static final int TYPE_EMOJI = 1;

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType comes from getItemViewType, so header rows and emoji rows are never given each
        // other's holder.
        if (viewType == TYPE_CATEGORY_HEADER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_header_item, parent, false);
            return new CategoryHeaderViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.emoji_item, parent, false);
            return new EmojiViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Pair<Integer, Integer> idx = getIndicesForPosition(position);
        int categoryIdx = idx.first;
        int emojiIdx = idx.second;

        if (holder instanceof CategoryHeaderViewHolder) {
            CategoryHeaderViewHolder headerViewHolder = (CategoryHeaderViewHolder) holder;
            headerViewHolder.titleTextView.setText(categories.get(categoryIdx).getTitle());
            // The title is filled and then set GONE, so a header still takes an adapter position
            // but shows no title.
            headerViewHolder.titleTextView.setVisibility(View.GONE);
        }

        if (holder instanceof EmojiViewHolder) {
            EmojiViewHolder emojiViewHolder = (EmojiViewHolder) holder;
            emojiViewHolder.emojiTextView.setText(categories.get(categoryIdx).getEmojis().get(emojiIdx));
            // The lambda captures the indices from this bind and looks the emoji up in the list
            // again when the tap happens.
            emojiViewHolder.emojiTextView.setOnClickListener(view -> {
                String currentEmoji = categories.get(categoryIdx).getEmojis().get(emojiIdx);
                emojiClickListener.emojiTypeClicked(currentEmoji);
            });
        }
    }

    @Override
    public int getItemCount() {
        // Each category counts its emojis plus one header; categories of 3 and 2 emojis give 7
        // rows.
        int count = 0;
        for (EmojiCategory category : categories) {
            count += category.emojis.size() + 1; // +1 for category header
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        return getIndicesForPosition(position).second == -1 ? TYPE_CATEGORY_HEADER : TYPE_EMOJI;
    }

    /**
     * Scans the categories linearly on every call, and it is called from both getItemViewType and
     * onBindViewHolder. With sizes 3 and 2: position 0 gives (0,-1), positions 1 to 3 give (0,0)
     * to (0,2), 4 gives (1,-1), 5 and 6 give (1,0) and (1,1), and 7 falls through.
     */
    private Pair<Integer, Integer> getIndicesForPosition(int position) {
        int currentIdx = 0;
        for (int i = 0; i < categories.size(); i++) {
            if (position == currentIdx) {
                return new Pair<>(i, -1); // Category header
            }
            currentIdx++;

            if (position < currentIdx + categories.get(i).emojis.size()) {
                return new Pair<>(i, position - currentIdx);
            }

            currentIdx += categories.get(i).emojis.size();
        }

        // Only positions at or beyond the total from getItemCount reach this point.
        throw new IndexOutOfBoundsException("Invalid position");
    }

    public static class CategoryHeaderViewHolder extends RecyclerView.ViewHolder {
        public TextView titleTextView;

        public CategoryHeaderViewHolder(@NonNull View itemView) {
            super(itemView);
            titleTextView = itemView.findViewById(R.id.categoryTitle);
        }
    }

    public static class EmojiViewHolder extends RecyclerView.ViewHolder {
        public TextView emojiTextView;

        public EmojiViewHolder(@NonNull View itemView) {
            super(itemView);
            emojiTextView = itemView.findViewById(R.id.emojiItem);
        }
    }
    public interface EmojiClickListener{
        void emojiTypeClicked(String emojiType);
    }
}
