/*
 * Lists PdfCollectionFilipino entries as cards, each with a cover, a title and two buttons. Both
 * buttons start BookReadingActivity with the entry's title and url. The only difference between
 * them is the continue reading extra, which carries the tapped button's own label, so that text is
 * what tells the two actions apart in the Intent.
 */
package com.renralia.hrmwbkslite.adapter;

import android.annotation.SuppressLint;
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
import com.renralia.hrmwbkslite.model.PdfCollectionFilipino;

import java.util.ArrayList;

public class FilipinoBooksAdapter extends RecyclerView.Adapter<FilipinoBooksAdapter.mYfILIPINObOOKhOLDER> {

    final Context context;
    final ArrayList<PdfCollectionFilipino> pdfCollectionFilipinos ;

    public FilipinoBooksAdapter(Context context, ArrayList<PdfCollectionFilipino> pdfCollectionFilipinos) {
        this.context = context;
        this.pdfCollectionFilipinos = pdfCollectionFilipinos;
    }

    @NonNull
    @Override
    public mYfILIPINObOOKhOLDER onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater
                .from(parent.getContext()).inflate(R.layout.filipino_books_layout, parent, false);
        // The holder is created from the freshly inflated row, and its constructor looks up all
        // four views once.
        return new FilipinoBooksAdapter.mYfILIPINObOOKhOLDER(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull mYfILIPINObOOKhOLDER holder, int position) {
        PdfCollectionFilipino pdfCollectionFilipino = pdfCollectionFilipinos.get(position);
        holder.bookTitle.setText(pdfCollectionFilipino.getName());
        // The cover loads through Glide with the application context, so the load is not bound to
        // an activity lifecycle.
        Glide.with(holder.bookCover.getContext().getApplicationContext())
                .load(pdfCollectionFilipino.getBookcover())
                .into(holder.bookCover);
        // Title and url are read from this bind's entry when the tap happens, and the button's
        // current text, not a fixed flag, goes under the continue reading key.
        holder.read.setOnClickListener(read ->{
            String title = pdfCollectionFilipino.getName();
            String url = pdfCollectionFilipino.getUrl();

            Intent intent = new Intent(context.getApplicationContext(), BookReadingActivity.class);
            intent.putExtra("title", title);
            intent.putExtra("url", url);
            // Whatever label the read button shows at tap time is sent, so changing that label in
            // the layout changes the value the reading screen receives.
            intent.putExtra("continue reading", holder.read.getText().toString());
            context.startActivity(intent);
        });
        holder.continue_reading.setOnClickListener(read ->{
            String title = pdfCollectionFilipino.getName();
            String url = pdfCollectionFilipino.getUrl();

            Intent intent = new Intent(context.getApplicationContext(), BookReadingActivity.class);
            intent.putExtra("title", title);
            intent.putExtra("url", url);
            // Same as the read button, except that this sends the continue_reading button's label.
            intent.putExtra("continue reading", holder.continue_reading.getText().toString());
            context.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        // The row count follows the list's size at the moment RecyclerView asks.
        return pdfCollectionFilipinos.size();
    }

    public static class mYfILIPINObOOKhOLDER extends RecyclerView.ViewHolder{
        final ImageView bookCover;
        final TextView bookTitle;
        final Button read, continue_reading;

        /**
         * The ids end in fiBks, matching the layout inflated in onCreateViewHolder.
         */
        public mYfILIPINObOOKhOLDER(@NonNull View itemView) {
            super(itemView);
            bookCover = itemView.findViewById(R.id.bookCover_filipino);
            bookTitle = itemView.findViewById(R.id.filipinoBookTitle);
            read = itemView.findViewById(R.id.read_fiBks);
            continue_reading = itemView.findViewById(R.id.continue_reading_fiBks);
        }
    }

}
