/*
 * Shows one star cell per entry in the rates list. A non-null, non-empty entry gets the filled
 * star drawable. Any other entry leaves the image the layout already has.
 */
package com.renralia.hrmwbkslite.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.renralia.hrmwbkslite.R;

import java.util.List;

public class RatingStarsAdapter extends androidx.recyclerview.widget.RecyclerView.Adapter<RatingStarsAdapter.StarViewHolder> {

    Context context;
    /**
     * Its size sets how many star cells appear, and only whether each entry is empty matters, not
     * its text.
     */
    private final List<String> rates;

    public RatingStarsAdapter(Context context, List<String> rates) {
        this.context = context;
        this.rates = rates;
    }

    @NonNull
    @Override
    public StarViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.review_stars_layout,parent, false);
        return new StarViewHolder(view);

    }

    @Override
    public void onBindViewHolder(@NonNull StarViewHolder holder, int position) {
        // The string is read only to test for presence.
        String rate = rates.get(position);

        if(rate != null && !rate.equals("")){

            holder.starImage.setImageResource(R.drawable.ic_baseline_star_rate_24);
        }
    }

    @Override
    public int getItemCount() {
        return rates.size();
    }

    public static class StarViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder{

        ImageView starImage;

        public StarViewHolder(@NonNull View itemView) {
            super(itemView);
            starImage = itemView.findViewById(R.id.starRate);
        }
    }
}
