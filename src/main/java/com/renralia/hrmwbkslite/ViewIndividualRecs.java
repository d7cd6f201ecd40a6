/*
 * Lists every assignment record kept in the local AssignmentRecordDB in a full-screen vertical
 * RecyclerView. onCreate opens the database and fills assignmentModels through ViewRecords. It
 * then hands that same list to AssignmentAdapter. The database stays open until onDestroy closes
 * it.
 */
package com.renralia.hrmwbkslite;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renralia.hrmwbkslite.UtilityClass.AssignmentRecordDB;
import com.renralia.hrmwbkslite.adapter.AssignmentAdapter;
import com.renralia.hrmwbkslite.model.AssignmentModel;

import java.util.ArrayList;

public class ViewIndividualRecs extends AppCompatActivity {
    RecyclerView recyclerView;
    AssignmentRecordDB DB;
    ArrayList<AssignmentModel> assignmentModels;
    AssignmentAdapter assignmentAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        setContentView(R.layout.activity_view_individual_rec);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        // Reverse layout draws position 0, the first row read from the cursor, at the bottom, with
        // later rows above it.
        linearLayoutManager.setReverseLayout(true);
        linearLayoutManager.setStackFromEnd(true);
        DB = new AssignmentRecordDB(this);
        recyclerView = findViewById(R.id.list_of_assignment_records);
        recyclerView.setLayoutManager(linearLayoutManager);
        assignmentModels = new ArrayList<>();
        // Must run before the adapter is built, because the adapter receives this list once and no
        // change is signalled for rows added later.
        ViewRecords();

        assignmentAdapter = new AssignmentAdapter(ViewIndividualRecs.this, assignmentModels);
        recyclerView.setAdapter(assignmentAdapter);
        assignmentAdapter.notifyItemChanged(assignmentAdapter.getItemCount());


    }

    /**
     * Copies each row into an AssignmentModel by column position, so indexes 0 to 10 must follow
     * the column order of the cursor that getAllRecord returns.
     */
    private void ViewRecords() {
        Cursor cursor = DB.getAllRecord();
        // An empty cursor skips the loop and leaves the list empty; the cursor is closed in both
        // cases.
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                AssignmentModel assignmentModel = new AssignmentModel();
                assignmentModel.setYear(cursor.getString(0));
                assignmentModel.setUsername(cursor.getString(1));
                assignmentModel.setState(cursor.getString(2));
                assignmentModel.setCity(cursor.getString(3));
                assignmentModel.setMessages(cursor.getString(4));
                assignmentModel.setSouls(cursor.getString(5));
                assignmentModel.setPrayers(cursor.getString(6));
                assignmentModel.setBooks(cursor.getString(7));
                assignmentModel.setBible(cursor.getString(8));
                assignmentModel.setFastingCount(cursor.getString(9));
                assignmentModel.setOtherRecords(cursor.getString(10));
                assignmentModels.add(assignmentModel);

            }
        }
        cursor.close();

    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        DB.close();
    }
}
