/*
 * Shows books as RecyclerView rows inflated from simplified_book_lyt, one per BookModel in the
 * list it was given. Each bind hides the read count, loads the cover with Glide when there is a
 * URL, and wires two controls: an info icon that opens a popup with the book's name, and a visit
 * button that starts OfflineBooks with that name as an extra.
 */
package com.renralia.hrmwbkslite.adapterclass2;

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
import com.renralia.hrmwbkslite.BookModel;
import com.renralia.hrmwbkslite.R;
import com.renralia.hrmwbkslite.UtilityClass.GeneralFunctionalClass;
import com.renralia.hrmwbkslite.newActivities.OfflineBooks;

import java.util.ArrayList;

public class MyLibraryAdapter extends RecyclerView.Adapter<MyLibraryAdapter.MyLibraryViewHolder> {

    private Context context;
    ArrayList<BookModel> bookModels;

    public MyLibraryAdapter(Context context, ArrayList<BookModel> bookModels) {
        this.context = context;
        this.bookModels = bookModels;
    }

    @NonNull
    @Override
    public MyLibraryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.simplified_book_lyt, parent, false);
        return new MyLibraryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyLibraryViewHolder holder, int position) {
        BookModel book = bookModels.get(position);
        // Hidden on every bind, so the read count never shows in this list.
        holder.readCount.setVisibility(View.GONE);

        // With a null or empty cover URL no Glide request is made.
        if (book.getBookcover() != null && !book.getBookcover().isEmpty()){
            Glide.with(holder.bookImage.getContext())
                    .load(book.getBookcover())
                    .into(holder.bookImage);
        }

        holder.infoIcon.setOnClickListener(v -> {
            // The book name is the only non-empty text passed to the popup, which uses the
            // zoom_blue color.
            GeneralFunctionalClass.showPopupWindow(null, context, v, book.getName(), "", "",
                    "", "", "", R.color.zoom_blue);
        });

        holder.visitButton.setOnClickListener(v -> {
            Intent intent = new Intent(context, OfflineBooks.class);
            // OfflineBooks receives the book's name under the "bookName" key.
            intent.putExtra("bookName", book.getName());
            context.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        // The count follows the list as given; it is not copied, so changes to it need notify
        // calls from its owner.
        return bookModels.size();
    }

    public static class MyLibraryViewHolder extends RecyclerView.ViewHolder{

        ImageView bookImage, infoIcon;
        Button visitButton;
        TextView readCount;

        public MyLibraryViewHolder(@NonNull View itemView) {
            super(itemView);

            bookImage = itemView.findViewById(R.id.bookImage);
            infoIcon = itemView.findViewById(R.id.infoIcon);
            visitButton = itemView.findViewById(R.id.visitButton);
            readCount = itemView.findViewById(R.id.readCount);
        }
    }
}
