/*
 * Shows one row per emoji category, and each row holds its own nested RecyclerView driven by a
 * fresh EmojiAdapter that is given just that category. The click listener stored through
 * getEmojiClicked is passed to each inner adapter as it is built during a bind. Rows bound before
 * the listener is set therefore keep the listener value they were given.
 */
package com.renralia.hrmwbkslite.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renralia.hrmwbkslite.R;
import com.renralia.hrmwbkslite.model.EmojiCategory;

import java.util.Collections;
import java.util.List;

public class EmojiCategoryAdapter extends RecyclerView.Adapter<EmojiCategoryAdapter.CategoryViewHolder> {

    private List<EmojiCategory> categories;

    Context context;
    public EmojiCategoryAdapter(List<EmojiCategory> categories, Context context) {
        this.categories = categories;
        this.context = context;
    }
    private EmojiAdapter.EmojiClickListener listener;
    public void getEmojiClicked(EmojiAdapter.EmojiClickListener listener){
        this.listener = listener;
    }

    @NonNull
    @Override
    public CategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.outer_emoji_category, parent, false);
        return new CategoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryViewHolder holder, int position) {
        EmojiCategory category = categories.get(position);
        holder.categoryTitle.setText(category.getTitle());

        // singletonList wraps the one category, so the inner adapter shows a single header
        // followed by that category's emojis; a new inner adapter is created on every bind.
        EmojiAdapter innerAdapter = new EmojiAdapter(Collections.singletonList(category));
        innerAdapter.onEmojiClickedListener(listener);
        holder.emojiRecyclerView.setAdapter(innerAdapter);

        // Horizontal grid with 5 rows
        int spanCount = 5;
        // In a horizontal GridLayoutManager the spans run down the screen, so positions 0 to 4
        // fill the first column top to bottom before the next column starts to the right; the
        // layout manager is also replaced on each bind.
        holder.emojiRecyclerView.setLayoutManager(new GridLayoutManager(context, spanCount, RecyclerView.HORIZONTAL, false));
    }


    @Override
    public int getItemCount() {
        return categories.size();
    }

    public class CategoryViewHolder extends RecyclerView.ViewHolder {
        private TextView categoryTitle;
        private RecyclerView emojiRecyclerView;

        public CategoryViewHolder(@NonNull View itemView) {
            super(itemView);
            categoryTitle = itemView.findViewById(R.id.categoryTitle);
            emojiRecyclerView = itemView.findViewById(R.id.recyclerview);

        }
    }
}
