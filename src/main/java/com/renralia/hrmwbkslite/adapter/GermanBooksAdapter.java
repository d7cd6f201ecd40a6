/*
 * Shows German book entries in a RecyclerView, each row with a title, a cover image loaded by
 * Glide and two buttons. The adapter reads rows by position from the list it was given and never
 * changes that list, so the caller owns it and must notify the adapter after editing it. Pressing
 * either button starts BookReadingActivity with the book's title and url, plus the text of the
 * button that was pressed.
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
import com.renralia.hrmwbkslite.model.PdfCollectionGerman;

import java.util.ArrayList;

public class GermanBooksAdapter extends RecyclerView.Adapter<GermanBooksAdapter.GermanBooksHolder> {

    /**
     * Used only to build and start the reading intent; layout inflation uses the parent's context
     * instead.
     */
    final Context context;
    /**
     * Backing list shared with the caller; getItemCount and onBindViewHolder both read it
     * directly, so its size sets the valid positions.
     */
    final ArrayList<PdfCollectionGerman> pdfCollectionGermen;

    public GermanBooksAdapter(Context context, ArrayList<PdfCollectionGerman> pdfCollectionGermen) {
        this.context = context;
        this.pdfCollectionGermen = pdfCollectionGermen;
    }

    @NonNull
    @Override
    public GermanBooksHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself, while passing the
        // parent still lets the layout params resolve.
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.german_book_layout, parent, false);
        return new GermanBooksHolder(inflate);
    }

    @Override
    public void onBindViewHolder(@NonNull GermanBooksHolder holder, int position) {
        PdfCollectionGerman pdfCollectionGerman = pdfCollectionGermen.get(position);

        holder.title.setText(pdfCollectionGerman.getName());
        // Glide is bound to the application context, so the load follows the app's lifecycle
        // rather than an activity's; a new into() on a recycled ImageView replaces its earlier
        // request.
        Glide.with(holder.bookCover.getContext().getApplicationContext()).load(pdfCollectionGerman.getBookcover()).into(holder.bookCover);

        // The lambda captures this position's model and every bind installs a fresh listener, so a
        // recycled holder always opens the book it currently shows.
        holder.read.setOnClickListener(view -> {
            String title = pdfCollectionGerman.getName();
            String url = pdfCollectionGerman.getUrl();
            Intent intent = new Intent(context.getApplicationContext(), BookReadingActivity.class);
            intent.putExtra("title", title);
            intent.putExtra("url", url);
            // save button name
            intent.putExtra("continue reading", holder.read.getText().toString());
            context.startActivity(intent);
        });

        // Builds the same intent as the read button; the two intents differ only in the label
        // stored under the "continue reading" key.
        holder.continue_reading.setOnClickListener(view -> {
            String title = pdfCollectionGerman.getName();
            String url = pdfCollectionGerman.getUrl();
            Intent intent = new Intent(context.getApplicationContext(), BookReadingActivity.class);
            intent.putExtra("title", title);
            intent.putExtra("url", url);
            // save button name
            intent.putExtra("continue reading", holder.continue_reading.getText().toString());
            context.startActivity(intent);
        });

    }

    @Override
    public int getItemCount() {
        return pdfCollectionGermen.size();
    }

    /**
     * Looks up the four row views once per created holder, so binding doesn't search the view tree
     * again.
     */
    public static class GermanBooksHolder extends RecyclerView.ViewHolder {
        final ImageView bookCover;
        final TextView title;
        final Button read;
        final Button continue_reading;

        public GermanBooksHolder(@NonNull View itemView) {
            super(itemView);
            bookCover = itemView.findViewById(R.id.bookCover_german);
            title = itemView.findViewById(R.id.germanBookTitle);
            read = itemView.findViewById(R.id.read_grBks);
            continue_reading = itemView.findViewById(R.id.continue_reading_grBks);
        }
    }

}
