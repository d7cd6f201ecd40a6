/*
 * Fills a RecyclerView with Hindi book rows, showing each book's name and a Glide-loaded cover,
 * and wires two buttons per row. Both buttons start BookReadingActivity with the book's title and
 * url as extras, together with the pressed button's text under the "continue reading" key. The
 * list is kept by reference and only read here, so changes made by the caller need a matching
 * notify call.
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
import com.renralia.hrmwbkslite.model.PdfCollectionHindi;

import java.util.ArrayList;

public class HindiBooksAdapter extends RecyclerView.Adapter<HindiBooksAdapter.HindiBooksHolder> {

    /**
     * Kept for starting the reading activity; the layout is inflated with the parent's context.
     */
    final Context context;
    /**
     * Not copied, so the adapter and caller see the same list; its size is the item count.
     */
    final ArrayList<PdfCollectionHindi> pdfCollectionHindis;
    public HindiBooksAdapter(Context context, ArrayList<PdfCollectionHindi> pdfCollectionHindis) {
        this.context = context;
        this.pdfCollectionHindis = pdfCollectionHindis;

    }

    @NonNull
    @Override
    public HindiBooksHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // RecyclerView adds the inflated row itself, hence attachToRoot false.
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.hindi_books_layout, parent, false);
        return new HindiBooksHolder(inflate);
    }

    @Override
    public void onBindViewHolder(@NonNull HindiBooksHolder holder, int position) {
        PdfCollectionHindi pdfCollectionHindi = pdfCollectionHindis.get(position);

        holder.bookTitle.setText(pdfCollectionHindi.getName());
        // Loads the cover with the application context; any earlier request on the recycled
        // ImageView is replaced.
        Glide.with(holder.bookCover.getContext().getApplicationContext()).load(pdfCollectionHindi.getBookcover()).into(holder.bookCover);

        // Captures the model bound at this position; rebinding swaps the listener, so stale rows
        // never launch the wrong book.
        holder.read.setOnClickListener(view -> {
            String title = pdfCollectionHindi.getName();
            String url = pdfCollectionHindi.getUrl();
            Intent intent = new Intent(context.getApplicationContext(), BookReadingActivity.class);
            intent.putExtra("title", title);
            intent.putExtra("url", url);
            // save button name
            intent.putExtra("continue reading", holder.read.getText().toString());
            context.startActivity(intent);
        });

        // Identical extras to the read button except the button label, taken from
        // continue_reading.
        holder.continue_reading.setOnClickListener(view -> {
            String title = pdfCollectionHindi.getName();
            String url = pdfCollectionHindi.getUrl();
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
        return pdfCollectionHindis.size();
    }

    /**
     * Caches the row's cover, title and both buttons so each bind only sets data.
     */
    public static class HindiBooksHolder extends RecyclerView.ViewHolder {
        final ImageView bookCover;
        final TextView bookTitle;
        final Button read;
        final Button continue_reading;


        public HindiBooksHolder(@NonNull View itemView) {
            super(itemView);
            bookCover = itemView.findViewById(R.id.bookCover_hindi);
            bookTitle = itemView.findViewById(R.id.hindiBookTitle);
            read = itemView.findViewById(R.id.read_hiBks);
            continue_reading = itemView.findViewById(R.id.continue_reading_hiBks);
        }
    }
}
