/*
 * Binds BookModel entries to rows from simplified_book_lyt, showing each cover and read count with
 * an info icon and a visit button. Each holder looks up its views once when it is created. On each
 * bind, the row is filled from the book at that position and fresh listeners capture that book.
 * The info icon opens a popup carrying only the book's name. The visit button starts AllBooks with
 * the name as the "bookName" extra. The list given to the constructor is used directly, with no
 * copy.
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
import com.renralia.hrmwbkslite.AllBooks;
import com.renralia.hrmwbkslite.BookModel;
import com.renralia.hrmwbkslite.R;
import com.renralia.hrmwbkslite.UtilityClass.GeneralFunctionalClass;

import java.util.ArrayList;

public class NewlyPubAdapter extends RecyclerView.Adapter<NewlyPubAdapter.NewlyPubViewHolder>{
    Context context;
    private ArrayList<BookModel> bookModels;

    /**
     * Colour handed to each popup; no code in this class changes it.
     */
    private int colorRes = R.color.Teal_Green;// Set as default color

    public NewlyPubAdapter(Context context,ArrayList<BookModel> bookModels){
        this.context = context;
        this.bookModels = bookModels;
    }

    @NonNull
    @Override
    public NewlyPubViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.simplified_book_lyt,parent,false);
        return new NewlyPubViewHolder(view);
    }


    @Override
    public void onBindViewHolder(@NonNull NewlyPubViewHolder holder, int position) {
        BookModel bookModel = bookModels.get(position);
        // A null or empty cover string skips the Glide call, leaving whatever image the view
        // already holds.
        if (bookModel.getBookcover() != null && !bookModel.getBookcover().isEmpty())
            Glide.with(holder.bookImage.getContext()).load(bookModel.getBookcover()).into(holder.bookImage);

        holder.infoIcon.setOnClickListener(view ->{
            // Only the book name is sent; the five remaining text arguments are empty strings.
            GeneralFunctionalClass.showPopupWindow(null,context,view,bookModel.getName(),"","","","","",colorRes);
        });

        holder.visitButton.setOnClickListener(view -> {
            Intent intent = new Intent(context,AllBooks.class);
            intent.putExtra("bookName", bookModel.getName());
            context.startActivity(intent);
        });

        // The read count becomes text, so 7 appears as "7 reads".
        String reads = bookModel.getReads() + " reads";
        holder.readCount.setText(reads);

    }

    @Override
    public int getItemCount() {
        return bookModels.size();
    }

    /**
     * Caches the four views of one inflated row so binding avoids repeated findViewById calls.
     */
    public static class NewlyPubViewHolder extends RecyclerView.ViewHolder {
        ImageView bookImage;
        ImageView infoIcon;
        Button visitButton;
        TextView readCount;
        public NewlyPubViewHolder(View view){
            super(view);
            bookImage = view.findViewById(R.id.bookImage);
            infoIcon = view.findViewById(R.id.infoIcon);
            visitButton = view.findViewById(R.id.visitButton);
            readCount = view.findViewById(R.id.readCount);
        }
    }

}
