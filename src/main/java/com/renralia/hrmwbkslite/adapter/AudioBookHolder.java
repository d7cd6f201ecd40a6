/*
 * Keeps the cover and title views of a row and passes a click anywhere on the row to an
 * Audiobookclicklistener with the row's layout position. The listener must be set through
 * setAudiobookclicklistener before the first click, because onClick calls it directly.
 */
package com.renralia.hrmwbkslite.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renralia.hrmwbkslite.R;
import com.renralia.hrmwbkslite.UtilityClass.Audiobookclicklistener;

public class AudioBookHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
    ImageView bookCover;
    TextView bookTitle;
    Audiobookclicklistener audiobookclicklistener;

    //our constructor
    public AudioBookHolder(@NonNull View itemView) {
        super(itemView);

        bookCover = (ImageView) itemView.findViewById(R.id.bookIV);
        bookTitle = (TextView) itemView.findViewById(R.id.bookTitle);

        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // getLayoutPosition gives the position as last laid out, which can differ from the adapter
        // position while updates are pending.
        audiobookclicklistener.onAudioBookListener(view, getLayoutPosition());
    }

    public void setAudiobookclicklistener(Audiobookclicklistener audiobookclicklistener) {
        this.audiobookclicklistener = audiobookclicklistener;
    }
}
