/*
 * Shows BookModel entries as rows inflated from simplified_book_lyt, each with a cover, a read
 * count and two actions. onCreateViewHolder inflates a row and the holder finds its four views
 * once. onBindViewHolder fills those views from the book at that position and attaches new click
 * listeners. The info icon opens a popup through GeneralFunctionalClass, and the visit button
 * starts AllBooks with the book's name. The constructor's list is kept by reference and read
 * directly for the count and for each row.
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

public class MostReadBooksAdapter extends RecyclerView.Adapter<MostReadBooksAdapter.mostReadViewHolder> {
    Context context;
    private ArrayList<BookModel> bookModels;

    /**
     * Colour resource passed to every info popup; nothing in this class reassigns it.
     */
    private int colorRes = R.color.Teal_Green;// Set as default color

    public MostReadBooksAdapter(Context context,ArrayList<BookModel> bookModels){
        this.context = context;
        this.bookModels = bookModels;
    }

    @NonNull
    @Override
    public mostReadViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(context).inflate(R.layout.simplified_book_lyt,parent,false);
        return new mostReadViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MostReadBooksAdapter.mostReadViewHolder holder, int position) {
        BookModel bookModel = bookModels.get(position);
        // Glide loads only when the cover string is non-null and non-empty; otherwise the image
        // view is not touched.
        if (bookModel.getBookcover() != null && !bookModel.getBookcover().isEmpty())
            Glide.with(holder.bookImage.getContext()).load(bookModel.getBookcover()).into(holder.bookImage);

        holder.infoIcon.setOnClickListener(view ->{
            // Only the name fills the popup; the five text slots after it get empty strings.
            GeneralFunctionalClass.showPopupWindow(null,context,view,bookModel.getName(),"","","","","",colorRes);
        });

        holder.visitButton.setOnClickListener(view -> {
            // AllBooks receives the name under the "bookName" extra.
            Intent intent = new Intent(context,AllBooks.class);
            intent.putExtra("bookName", bookModel.getName());
            context.startActivity(intent);
        });

        // The count is joined as text, so 42 shows as "42 reads".
        String reads = bookModel.getReads() + " reads";
        holder.readCount.setText(reads);

    }

    @Override
    public int getItemCount() {
        return bookModels.size();
    }

    public static class mostReadViewHolder extends RecyclerView.ViewHolder {
        ImageView bookImage;
        ImageView infoIcon;
        Button visitButton;
        TextView readCount;
        public mostReadViewHolder(View view){
            super(view);
            bookImage = view.findViewById(R.id.bookImage);
            infoIcon = view.findViewById(R.id.infoIcon);
            visitButton = view.findViewById(R.id.visitButton);
            readCount = view.findViewById(R.id.readCount);
        }
    }


}
