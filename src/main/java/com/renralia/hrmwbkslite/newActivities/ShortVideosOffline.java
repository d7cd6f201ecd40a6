/*
 * Plays the short videos saved on the device in a vertically swiping pager. onCreate opens
 * ShortsSavedDB and calls getSavedVideosList, which reads all rows on a worker thread, builds
 * ShortsModel objects and posts them to the main thread. There a new AllShortsVidAdapter is
 * attached with this activity as its VideoStartCallback. As pages start playing, onVideoStart
 * tracks the current position so the adapter can release the previous page's player. With no saved
 * rows, a non-cancelable dialog explains this and closes the screen. onDestroy closes the
 * database, has the adapter release its player, executor and volume setting, and stops this
 * class's executor and handler.
 */
package com.renralia.hrmwbkslite.newActivities;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.renralia.hrmwbkslite.R;
import com.renralia.hrmwbkslite.UtilityClass.ShortsSavedDB;
import com.renralia.hrmwbkslite.adapter.AllShortsVidAdapter;
import com.renralia.hrmwbkslite.model.ShortsModel;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ShortVideosOffline extends AppCompatActivity implements AllShortsVidAdapter.VideoStartCallback {
    ViewPager2 viewPager2;
    ConstraintLayout constraintLayout;
    AllShortsVidAdapter adapter;
    ShortsSavedDB shortsSavedDB;
    ArrayList<ShortsModel> shortsModelArrayList;
    ExecutorService executorService;
    Handler handler;
    /**
     * -1 means no video has started yet; otherwise it holds the adapter position of the item whose
     * player is live.
     */
    private int currentItemPosition;
    public ShortVideosOffline(){
        executorService = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
        handler = new Handler(Looper.getMainLooper());
        currentItemPosition = -1;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_short_videos_offline);

        constraintLayout = findViewById(R.id.shortVideoOffline);
        viewPager2 = findViewById(R.id.shortsVideosViewPager);

        // instance of the savedDB for shorts
        shortsSavedDB = new ShortsSavedDB(ShortVideosOffline.this);

        // instance of shorts model arraylist
        shortsModelArrayList = new ArrayList<>();

        getSavedVideosList();
    }

    private void getSavedVideosList(){
        executorService.execute(()->{
            // to get the list of the saved videos.
            Cursor savedDBCursor = shortsSavedDB.getALLShortSVideosDesc();
            // Columns are read by position 0 to 8, so the query must return id, date, video,
            // thumbnail, description, name, profile, email and year in that order.
            if(savedDBCursor.getCount()>0){
                List<ShortsModel> shortsModelList = new ArrayList<>();
                while (savedDBCursor.moveToNext()){
                    ShortsModel shortsModel = new ShortsModel();
                    shortsModel.setShorts_id(savedDBCursor.getString(0));
                    shortsModel.setShorts_date(savedDBCursor.getString(1));
                    shortsModel.setShorts_vid(savedDBCursor.getString(2));
                    shortsModel.setShorts_thumbnail(savedDBCursor.getString(3));
                    shortsModel.setShorts_desc(savedDBCursor.getString(4));
                    shortsModel.setShorts_name(savedDBCursor.getString(5));
                    shortsModel.setShorts_profile(savedDBCursor.getString(6));
                    shortsModel.setShorts_email(savedDBCursor.getString(7));
                    shortsModel.setYear(savedDBCursor.getString(8));
                    shortsModelList.add(shortsModel);
                }
                // The models are built on the worker, and the shared list and adapter are swapped
                // only inside this main-thread post.
                handler.post(()->{
                    if(!shortsModelArrayList.isEmpty()){
                        shortsModelArrayList.clear();
                    }
                    shortsModelArrayList.addAll(shortsModelList);
                    adapter = new AllShortsVidAdapter(ShortVideosOffline.this,shortsModelArrayList,(AllShortsVidAdapter.VideoStartCallback) ShortVideosOffline.this);
                    viewPager2.setAdapter(adapter);
                    // Vertical orientation makes each saved video a full page reached by swiping
                    // up or down.
                    viewPager2.setOrientation(ViewPager2.ORIENTATION_VERTICAL);
                    adapter.notifyDataSetChanged();
                });
                // The cursor is closed on the worker right after the post is queued; the post uses
                // only the copied models, not the cursor.
                savedDBCursor.close();
            }else {
                // the save videos db is empty
                handler.post(()-> new MaterialAlertDialogBuilder(ShortVideosOffline.this)
                        .setTitle("No Saved Videos")
                        .setMessage("You currently do not have any saved video. Saved videos will appear here. You are only allowed to save short videos. Videos on blog post contents are restricted for download")
                        .setCancelable(false)
                        .setNegativeButton("ok",(dialog, which) -> finish())
                        .show());
            }
        });
    }

    @Override
    public void onVideoStart(int itemPosition) {
        // to listen for new video start.
        if(currentItemPosition != -1){
            if(currentItemPosition != itemPosition){
                // item position has changed. release the player of the previous item
                adapter.releasePlayerFromPassedAdapterItem(currentItemPosition);
            }
        }
        // update the current item position.
        currentItemPosition = itemPosition;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The database is closed first; the adapter cleanup that follows does not read from it
        // here.
        shortsSavedDB.close();
        if(adapter != null){
            // to release the video player held by the adapter
            adapter.releasePlayerWhenParentContextIsDestroyed();
            // shut down the executor service. (from the adapter)
            adapter.shutDownExecutorService();
            // reset the volume of the video to its original state
            adapter.ResetVideoVolumePref();
        }
        // shut down the executor service in this class
        executorService.shutdown();

        // remove all callbacks in the handler object to prevent memory leaks
        handler.removeCallbacksAndMessages(null);
    }
}
