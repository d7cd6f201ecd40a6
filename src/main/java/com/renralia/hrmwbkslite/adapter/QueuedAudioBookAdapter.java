/*
 * Shows the audiobook queue as a RecyclerView list, one row per model in the list handed to the
 * constructor, with a cover, a title, and either a playing marker or a remove button. Removing a
 * row asks for confirmation and deletes the book from QueuedAudioBooksDB by title. Only when that
 * delete succeeds is the row dropped from the list. onItemMove reorders the same list by swapping
 * neighbours. After a removal or a move, the whole updated list is sent as a local broadcast so
 * listeners learn the new order. The adapter keeps the caller's list reference, so every change
 * made here is visible to whoever passed it in.
 */
package com.renralia.hrmwbkslite.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.renralia.hrmwbkslite.Databases.QueuedAudioBooksDB;
import com.renralia.hrmwbkslite.R;
import com.renralia.hrmwbkslite.model.QueuedAudioBooksModel;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Collections;

public class QueuedAudioBookAdapter extends androidx.recyclerview.widget.RecyclerView.Adapter<QueuedAudioBookAdapter.QueuedAudioBookHolder> {

    /**
     * Used for the confirmation dialog, the database helper and LocalBroadcastManager, so it must
     * be a context that can show a Material dialog.
     */
    Context context;

    /**
     * The order of this list is the displayed queue order; binding, removal, moves and
     * getItemCount all read it directly.
     */
    ArrayList<QueuedAudioBooksModel> queuedAudioBooksModels;

    public QueuedAudioBookAdapter(Context context, ArrayList<QueuedAudioBooksModel> queuedAudioBooksModels) {
        this.context = context;
        this.queuedAudioBooksModels = queuedAudioBooksModels;
    }

    @NonNull
    @Override
    public QueuedAudioBookHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.queued_audio_book_design, parent, false);
        return new QueuedAudioBookHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull QueuedAudioBookHolder holder, int position) {

        QueuedAudioBooksModel queuedAudioBooksModel = queuedAudioBooksModels.get(position);

        holder.bookTitle.setText(queuedAudioBooksModel.getTitle());

        // Glide is asked to load a cover only when a non-null, non-empty cover string exists.
        if(queuedAudioBooksModel.getBookCover() != null &&
                !queuedAudioBooksModel.getBookCover().isEmpty()){

            // The load is tied to the application context rather than the row's activity.
            Glide.with(holder.bookCover.getContext().getApplicationContext())
                    .load(queuedAudioBooksModel.getBookCover()).into(holder.bookCover);
        }

        holder.removeBook.setOnClickListener(view -> {

            new MaterialAlertDialogBuilder(context)
                    .setMessage("This action will remove this book from queue. You can add it back at any time.")
                    .setPositiveButton("remove", (dialogInterface, i) -> {

                        // A new database helper is created for each confirmed removal.
                        QueuedAudioBooksDB db = new QueuedAudioBooksDB(context);

                        // The database row is found by the book's title, and the in-memory list is
                        // only touched when the helper reports success, so a failed delete leaves
                        // the row on screen.
                        boolean isRemoved = db.unQueueAudioBook(queuedAudioBooksModel.getTitle());

                        if(isRemoved){

                            /**whenever an item is removed, the list must be updated and the adapter
                             * notified that the collection has changed*/
                            // The row's position now, not at bind time: a drag moves rows without
                            // rebinding them.
                            int at = holder.getBindingAdapterPosition();
                            queuedAudioBooksModels.remove(at);
                            notifyItemRemoved(at);
                            // Rebinds every row from the removed index onward, since they each
                            // shifted up by one; with 5 rows and a removal at 1, the call is (1,
                            // 4).
                            notifyItemRangeChanged(at, queuedAudioBooksModels.size());

                            /**the newly updated list is supposed to reach the inner classes, so the other queued items
                             * would know their position have changed*/

                            //lets sent our brocast receiver for this.
                            Intent intent = new Intent("com.renralia.hrmwbkslite.UPDATE_QUEUED_ITEM_POSITION");
                            // The full list travels as a parcelable extra, so listeners receive
                            // every remaining item in its new order, not just the removed one.
                            intent.putParcelableArrayListExtra("updatedQueueList", queuedAudioBooksModels);
                            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                        }

                    }).setNegativeButton("Return", (dialogInterface, i) -> {
                        dialogInterface.cancel();
                    }).show();

        });

        // A playing row hides its remove button, so the book now playing cannot be taken off the
        // queue from this list.
        if(queuedAudioBooksModel.isPlaying()){

            holder.playingSignal.setVisibility(View.VISIBLE);
            holder.removeBook.setVisibility(View.GONE);

        }else{

            holder.playingSignal.setVisibility(View.GONE);
            holder.removeBook.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public int getItemCount() {
        return queuedAudioBooksModels.size();
    }

    public class QueuedAudioBookHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {

        ImageView bookCover;

        TextView bookTitle;

        TextView playingSignal;

        CircleImageView removeBook;

        public QueuedAudioBookHolder(@NonNull View itemView) {
            super(itemView);

            bookCover = itemView.findViewById(R.id.imageView);

            bookTitle = itemView.findViewById(R.id.bookTitle);

            removeBook = itemView.findViewById(R.id.removeBook);

            playingSignal = itemView.findViewById(R.id.playingSignal);

        }
    }

    /**
     * Moves one item by a chain of neighbour swaps, which amounts to remove-and-insert; on
     * [A,B,C,D] from 1 to 3: swap(1,2) gives [A,C,B,D], swap(2,3) gives [A,C,D,B], so B lands at 3
     * and C, D shift up one.
     */
    public void onItemMove(int fromPosition, int toPosition) {

        /**every item moved will change the position on the list and thus will swap with the others*/

        if (fromPosition < toPosition) {

            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(queuedAudioBooksModels, i, i + 1);
            }

        } else {

            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(queuedAudioBooksModels, i, i - 1);
            }
        }

        // A single move notification matches the net effect of the swap chain.
        notifyItemMoved(fromPosition, toPosition);

        // Sent on every call, so a drag that passes several rows produces one broadcast per step.
        Intent intent = new Intent("com.renralia.hrmwbkslite.UPDATE_QUEUED_ITEM_POSITION");
        intent.putParcelableArrayListExtra("updatedQueueList", queuedAudioBooksModels);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

    }
}
