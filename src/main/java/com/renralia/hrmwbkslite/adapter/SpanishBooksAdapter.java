/*
 * Lists Spanish books as cards, each with a cover, a title and two buttons that both open
 * BookReadingActivity with that book's title and URL. The two buttons differ only in the label
 * text they send under the "continue reading" extra, so the reading screen receives the label of
 * the button that was pressed.
 */
package com.renralia.hrmwbkslite.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.renralia.hrmwbkslite.BookReadingActivity;
import com.renralia.hrmwbkslite.R;
import com.renralia.hrmwbkslite.model.PdfCollectionSpanish;

import java.util.ArrayList;

public class SpanishBooksAdapter extends RecyclerView.Adapter<SpanishBooksAdapter.SpanishBooksHolder> {
    final Context context;
    /**
     * Held by reference, and each position in it indexes the card bound at that position.
     */
    final ArrayList<PdfCollectionSpanish> pdfCollectionSpanishes;

    public SpanishBooksAdapter(Context context, ArrayList<PdfCollectionSpanish> pdfCollectionSpanishes) {
        this.context = context;
        this.pdfCollectionSpanishes = pdfCollectionSpanishes;
    }

    public static class SpanishBooksHolder extends RecyclerView.ViewHolder{
        final ImageView bookCover;
        final TextView bookTitle;
        final Button read, continue_reading;
        public SpanishBooksHolder(@NonNull View itemView) {
            super(itemView);
            bookCover = itemView.findViewById(R.id.bookCover_spanish);
            bookTitle = itemView.findViewById(R.id.spanishBookTitle);
            read = itemView.findViewById(R.id.read_spBks);
            continue_reading = itemView.findViewById(R.id.continue_reading_spBks);
        }
    }

    @NonNull
    @Override
    public SpanishBooksHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.spanish_book_layout, parent, false);
        return new SpanishBooksHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SpanishBooksHolder holder, int position) {
        // The model is captured by both click handlers below, so a tap always refers to the book
        // bound to this holder.
        PdfCollectionSpanish pdfCollectionSpanish = pdfCollectionSpanishes.get(position);
        holder.bookTitle.setText(pdfCollectionSpanish.getName());
        // The cover loads through Glide with the application context, so the request is not bound
        // to one screen's lifecycle.
        Glide.with(holder.bookCover.getContext().getApplicationContext())
                .load(pdfCollectionSpanish.getBookcover())
                .into(holder.bookCover);


        holder.read.setOnClickListener(view -> {
            String title = pdfCollectionSpanish.getName();
            String url = pdfCollectionSpanish.getUrl();
            // The intent is built from the application context but started from the adapter's own
            // context.
            Intent intent = new Intent(context.getApplicationContext(), BookReadingActivity.class);
            intent.putExtra("title", title);
            intent.putExtra("url",url);
            // Sends the read button's displayed text, which comes from the layout and its string
            // resources.
            intent.putExtra("continue reading", holder.read.getText().toString());
            context.startActivity(intent);
        });

        holder.continue_reading.setOnClickListener(view -> {
            String title = pdfCollectionSpanish.getName();
            String url = pdfCollectionSpanish.getUrl();
            Intent intent = new Intent(context.getApplicationContext(), BookReadingActivity.class);
            intent.putExtra("title", title);
            intent.putExtra("url",url);
            // Uses the same extras as the read button; only this value changes.
            intent.putExtra("continue reading", holder.continue_reading.getText().toString());
            context.startActivity(intent);
        });

    }

    @Override
    public int getItemCount() {
        return pdfCollectionSpanishes.size();
    }


}
