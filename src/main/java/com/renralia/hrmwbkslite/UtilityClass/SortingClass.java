/*
 * Loads every book under "Books english", then the stats under "bookStats", and sorts the books by
 * read count, highest first. Each load is a one-time Firebase read, and the stats read starts only
 * inside the books callback. A failure in either read is only logged.
 */
package com.renralia.hrmwbkslite.UtilityClass;

import android.util.Log;

import androidx.annotation.NonNull;

import com.renralia.hrmwbkslite.BookModel;
import com.renralia.hrmwbkslite.model.BookStatsModel;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SortingClass {
    public static void MostReadSorting() {
        DatabaseReference dbRef = FirebaseDatabase.getInstance().getReference("Books english");
        DatabaseReference readsRef = FirebaseDatabase.getInstance().getReference("bookStats");

        dbRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot booksSnapshot) {
                List<BookModel> mostReadBooks = new ArrayList<>();
                for (DataSnapshot bookSnapshot : booksSnapshot.getChildren()) {
                    BookModel book = bookSnapshot.getValue(BookModel.class);
                    mostReadBooks.add(book);
                }
                // Starting the stats read here means the book list is complete before any stats
                // are matched to it.
                readsRef.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        Map<String, BookStatsModel> readsMap = new HashMap<>();
                        for (DataSnapshot readsSnapshot : snapshot.getChildren()) {
                            BookStatsModel readingStats = readsSnapshot.getValue(BookStatsModel.class);
                            // The child key is the lookup key that mostReadSort matches against
                            // each book's name.
                            String keys = readsSnapshot.getKey();
                            readsMap.put(keys, readingStats);
                        }
                        SortingClass.mostReadSort(mostReadBooks, readsMap);
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {
                        Log.e("DatabaseErr", error.getMessage());
                    }
                });
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                Log.e("DatabaseErr", error.getMessage());
            }
        });
    }
    private static void mostReadSort(List<BookModel> bookList, Map<String, BookStatsModel> readsMap) {
        // Map the reads to the corresponding book objects
        for (BookModel book : bookList) {
            // A book with no stats entry under its name keeps whatever reads value it already had.
            BookStatsModel readingStats = readsMap.get(book.getName());
            if (readingStats != null) {
                book.setReads(readingStats.getReads());
            }
        }
        // Sort the bookList based on the reads count in descending order
        Collections.sort(bookList, new Comparator<BookModel>() {
            @Override
            public int compare(BookModel book1, BookModel book2) {
                // The arguments are in reverse order, so higher counts come first: 12 reads sorts
                // before 5. Integer.compare avoids the overflow that subtraction could hit.
                return Integer.compare(book2.getReads(), book1.getReads());
            }
        });
    }
}
