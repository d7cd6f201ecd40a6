/*
 * Shows the user's push notifications, fetching them from a Firestore collection while the device
 * is online and from the local NotificationDB otherwise. A NetworkChangeReceiver registered in
 * onCreate picks the path: when online it starts a snapshot listener, and when offline it reads
 * the local database directly. Each snapshot's newly added documents are written to NotificationDB
 * and the list is then rebuilt from that database, so the screen always shows the stored copy
 * rather than the raw query result. The first-visit flag and the last check time are kept in
 * preferences and written in onDestroy; together they decide whether the next online visit asks
 * for the newest 50 documents or only those since the last check. The worker thread, the
 * main-thread handler, the listener registration and the database are all released in onDestroy.
 */
package com.renralia.hrmwbkslite.newActivities;

import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renralia.hrmwbkslite.Databases.NotificationDB;
import com.renralia.hrmwbkslite.R;
import com.renralia.hrmwbkslite.UtilityClass.NetworkChangeReceiver;
import com.renralia.hrmwbkslite.UtilityClass2.LastNotificationCheckTime;
import com.renralia.hrmwbkslite.adapterclass2.NotificationsAdapter;
import com.renralia.hrmwbkslite.interfaces.NetworkAction;
import com.renralia.hrmwbkslite.models2.NotificationModel;
import com.renralia.hrmwbkslite.securityClass.Helper;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.firebase.Timestamp;
import com.google.firebase.firestore.DocumentChange;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NotificationActivity extends AppCompatActivity {
    SharedPreferences appThemePreference, preferences;
    SharedPreferences.Editor editor;
    /**
     * Name of the preferences file that holds the "first visit" boolean; it is read in onCreate
     * and set to false in onDestroy.
     */
    private static final String FIRST_TIME_VISIT = "NOTIFICATION_VISIT_PREF";
    /**
     * Single worker thread that only starts the Firestore listeners; their callbacks are moved
     * back to the main thread through handler.
     */
    ExecutorService executorService = Executors.newSingleThreadExecutor();
    Handler handler = new Handler(Looper.getMainLooper());
    ProgressBar progressBar;
    ImageView arrowBack;
    RecyclerView recyclerView;
    NotificationsAdapter adapter;
    ArrayList<NotificationModel> notificationModels;
    NotificationDB notificationDB;
    /**
     * Copied from preferences in onCreate and not changed afterwards, so every whenOnline call in
     * one visit takes the same fetch path.
     */
    private boolean isFirstVisit = false;
    private NetworkChangeReceiver networkChangeReceiver;
    /**
     * Set only after an online fetch has started; onDestroy uses it to decide whether to move the
     * last check time forward.
     */
    private boolean wasOnline;
    /**
     * Holds only the most recent registration. If whenOnline fires again, the previous one is
     * removed before it is replaced, so onDestroy removes the only one left.
     */
    ListenerRegistration notificationListener;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before setContentView, so these two calls must stay
        // above it.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        supportRequestWindowFeature(AppCompatDelegate.FEATURE_SUPPORT_ACTION_BAR_OVERLAY);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_notification);
        // Pads the root view by the system bar insets so content is not drawn under the bars once
        // edge-to-edge is enabled.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
        arrowBack=findViewById(R.id.arrowBack);
        recyclerView=findViewById(R.id.recyclerview);
        progressBar=findViewById(R.id.progress_bar);
        notificationModels=new ArrayList<>();
        notificationDB=new NotificationDB(this);

        preferences=getSharedPreferences(FIRST_TIME_VISIT,0);
        // Defaults to true when the key is absent, so the first launch takes the newest-50 path;
        // onDestroy then stores false.
        isFirstVisit=preferences.getBoolean("first visit",true);

        //Theme selection
        appThemePreference=getSharedPreferences("Theme type selected",0);
        // With night mode stored as true the white arrow is used, otherwise the black one.
        if(appThemePreference.getBoolean("night mode",false)){
            arrowBack.setImageResource(R.drawable.baseline_arrow_back_24_white);
        }else{
            arrowBack.setImageResource(R.drawable.baseline_arrow_back_24_black);
        }
        LoadContentsBasedOnNetworkState();
        arrowBack.setOnClickListener(v->{
            finish();
        });
    }
    private void LoadContentsBasedOnNetworkState() {
        // whenOnline and whenOffline can each run many times while the screen is open, once per
        // connectivity broadcast the receiver handles.
        networkChangeReceiver= new NetworkChangeReceiver(new NetworkAction() {
            @Override
            public void whenOnline() {
                try {
                    // The bar is hidden again only inside getNotificationsFromLocalDB's posted
                    // runnables, once the list or the empty dialog is shown.
                    progressBar.setVisibility(View.VISIBLE);
                    if(isFirstVisit)
                    {
                        fetchNotificationsOnFirstVisit();
                    }else{
                        fetchNotificationsFromFireStore();
                    }
                    wasOnline = true;

                } catch (Exception e) {
                    Log.e("Network err", "error receiving broadcast");
                }
            }

            @Override
            public void whenOffline() {
                try {
                    getNotificationsFromLocalDB();
                } catch (Exception e) {
                    Log.e("Network err", "error receiving broadcast");
                }
            }
        });

        // Paired with unregisterReceiver in onDestroy; the receiver lives exactly as long as this
        // activity.
        registerReceiver(networkChangeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
    /**
     * Listens to the newest 50 documents of the collection, newest first, stores each newly added
     * one locally, then redraws from the local database.
     */
    private void fetchNotificationsOnFirstVisit() {
        Helper helper=new Helper();
        String collection=helper.NotificationCollection();
        executorService.execute(() -> {
          FirebaseFirestore db = FirebaseFirestore.getInstance();

            if(notificationListener != null){
                notificationListener.remove();
            }
            // The listener stays attached, so later additions to the collection also reach the
            // callback while the screen is open.
            notificationListener=db.collection(collection).orderBy("timestamp", Query.Direction.DESCENDING).limit(50)
                    .addSnapshotListener((queryDocumentSnapshots, e) -> handler.post(() -> {
                        // A null snapshot, which the listener passes along with an error in e, is
                        // treated like an empty result: only the local copy is shown.
                        if((queryDocumentSnapshots!=null ? queryDocumentSnapshots.getDocuments().size() : 0) >0){
                            List<NotificationModel> models = new ArrayList<>();
                            // Only ADDED changes are stored; in a listener's first snapshot every
                            // matching document counts as added, and later snapshots carry only
                            // the new ones. Modified and removed documents are ignored.
                            for(DocumentChange documentChange : queryDocumentSnapshots.getDocumentChanges())
                            {
                                if(documentChange.getType()== DocumentChange.Type.ADDED)
                                {
                                    try {
                                        NotificationModel model = new NotificationModel();
                                        model.setTitle(documentChange.getDocument().getString("title"));
                                        model.setMessage(documentChange.getDocument().getString("body"));
                                        model.setImageUrl(documentChange.getDocument().getString("imageUrl"));
                                        model.setUser_email(documentChange.getDocument().getString("user_email"));
                                        model.setTopic(documentChange.getDocument().getString("topic"));
                                        model.setPostID(documentChange.getDocument().getString("postID"));
                                        model.setDocID(documentChange.getDocument().getString("docID"));
                                        model.setOtherID(documentChange.getDocument().getString("otherID"));

                                        // A Firestore Timestamp is turned into epoch milliseconds
                                        // via toDate().getTime(); a numeric Long is used as it is;
                                        // any other type leaves the model's timestamp unset.
                                        Object timestampObj = documentChange.getDocument().get("timestamp");
                                        if (timestampObj instanceof Timestamp) {
                                            Timestamp timestamp = (Timestamp) timestampObj;
                                            model.setTimestamp(timestamp.toDate().getTime());
                                        } else if (timestampObj instanceof Long) {
                                            model.setTimestamp((Long) timestampObj);
                                        }
                                        models.add(model);

                                    } catch (Exception exception) {
                                        exception.printStackTrace();
                                    }
                                }
                            }
                            // The database writes happen on the main thread inside the posted
                            // runnable, after all documents in the snapshot have been parsed.
                            for(NotificationModel model : models)
                            {
                                notificationDB.addMessageToDB(
                                        model.getDocID(),
                                        model.getTitle(),
                                        model.getMessage(),
                                        model.getImageUrl(),
                                        model.getPostID(),
                                        model.getTopic(),
                                        model.getUser_email(),
                                        model.getOtherID(),
                                        model.getTimestamp());
                            }
                            // The whole list is reloaded from the database, so notifications saved
                            // on earlier visits appear together with the new ones.
                            getNotificationsFromLocalDB();
                        }
                        else{
                            getNotificationsFromLocalDB();
                        }
                    }));
        });
    }

    /**
     * Same flow as the first-visit fetch, but the query takes only documents whose timestamp is at
     * or after the last stored check time, with no 50-document limit.
     */
    private void fetchNotificationsFromFireStore() {
        Helper helper = new Helper();
        String collection = helper.NotificationCollection();

        executorService.execute(() -> {
            FirebaseFirestore db = FirebaseFirestore.getInstance();
            LastNotificationCheckTime notificationCheckTime = new LastNotificationCheckTime(NotificationActivity.this);
            // This value is written by onDestroy after an online visit, so it marks when the user
            // last looked at this screen while connected.
            long lastCheckTime = notificationCheckTime.getVisitTime();

            if (notificationListener != null) {
                notificationListener.remove();
            }
            // Because the comparison is greater-or-equal, a document stamped exactly at the stored
            // time is fetched again on the next visit.
            notificationListener = db.collection(collection)
                    .orderBy("timestamp", Query.Direction.DESCENDING)
                    .whereGreaterThanOrEqualTo("timestamp", new Timestamp(new Date(lastCheckTime)))
                    .addSnapshotListener((queryDocumentSnapshots, e) -> handler.post(() -> {
                        if ((queryDocumentSnapshots != null ? queryDocumentSnapshots.getDocuments().size() : 0) > 0) {
                            List<NotificationModel> models = new ArrayList<>();
                            for (DocumentChange documentChange : queryDocumentSnapshots.getDocumentChanges()) {
                                // This loop has no try/catch, unlike the first-visit one, so an
                                // exception while reading one document ends the whole callback
                                // before anything is stored.
                                if (documentChange.getType() == DocumentChange.Type.ADDED) {
                                    NotificationModel model = new NotificationModel();
                                    model.setTitle(documentChange.getDocument().getString("title"));
                                    model.setMessage(documentChange.getDocument().getString("body"));
                                    model.setImageUrl(documentChange.getDocument().getString("imageUrl"));
                                    model.setUser_email(documentChange.getDocument().getString("user_email"));
                                    model.setTopic(documentChange.getDocument().getString("topic"));
                                    model.setPostID(documentChange.getDocument().getString("postID"));
                                    model.setDocID(documentChange.getDocument().getString("docID"));
                                    model.setOtherID(documentChange.getDocument().getString("otherID"));
                                    Object timestampObj = documentChange.getDocument().get("timestamp");
                                    if (timestampObj instanceof Timestamp) {
                                        Timestamp timestamp = (Timestamp) timestampObj;
                                        model.setTimestamp(timestamp.toDate().getTime());
                                    } else if (timestampObj instanceof Long) {
                                        model.setTimestamp((Long) timestampObj);
                                    }
                                    models.add(model);
                                }
                            }
                            for (NotificationModel model : models) {
                                notificationDB.addMessageToDB(
                                        model.getDocID(),
                                        model.getTitle(),
                                        model.getMessage(),
                                        model.getImageUrl(),
                                        model.getPostID(),
                                        model.getTopic(),
                                        model.getUser_email(),
                                        model.getOtherID(),
                                        model.getTimestamp());
                            }
                            getNotificationsFromLocalDB();
                        } else {
                            getNotificationsFromLocalDB();
                        }
                    }));
        });
    }

    /**
     * Reads every stored row into models and then, on the main thread, either rebuilds the list
     * and its adapter or shows a dialog when nothing is stored.
     */
    private void getNotificationsFromLocalDB() {
        //Retrieves saved notifications from local DB
        Cursor dataSaved=notificationDB.getNotificationFromDB();
        if(dataSaved.getCount() > 0){
            List<NotificationModel> models=new ArrayList<>();
            while(dataSaved.moveToNext()){
                NotificationModel model=new NotificationModel();
                // Columns are read by position: 0 docID, 1 title, 2 message, 3 image URL, 4
                // postID, 5 topic, 6 user email, 7 timestamp, 8 otherID.
                model.setDocID(dataSaved.getString(0));
                model.setTitle(dataSaved.getString(1));
                model.setMessage(dataSaved.getString(2));
                model.setImageUrl(dataSaved.getString(3));
                model.setPostID(dataSaved.getString(4));
                model.setTopic(dataSaved.getString(5));
                model.setUser_email(dataSaved.getString(6));
                model.setTimestamp(dataSaved.getLong(7));
                // A null otherID becomes an empty string.
                model.setOtherID(dataSaved.isNull(8) ? "" : dataSaved.getString(8));

                models.add(model);
            }
            // The rows are copied into models first so the cursor can be closed below while this
            // runnable is still queued.
            handler.post(() ->{
                notificationModels.clear();
                notificationModels.addAll(models);
                adapter = new NotificationsAdapter(NotificationActivity.this, notificationModels);
                recyclerView.setLayoutManager(new LinearLayoutManager(NotificationActivity.this, LinearLayoutManager.VERTICAL, false));
                recyclerView.setItemAnimator(new DefaultItemAnimator());
                recyclerView.addItemDecoration(new DividerItemDecoration(NotificationActivity.this, DividerItemDecoration.VERTICAL));
                recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                progressBar.setVisibility(View.GONE);

            });
        }else{
            //For empty Queries
            handler.post(() -> {
                // Choosing cancel closes the whole screen, since there is nothing to list.
                new MaterialAlertDialogBuilder(this)
                        .setTitle("Empty")
                        .setMessage("Why is the Notification component empty. You haven't receive any push notification yet. All Push notifications will appear here.")
                        .setNegativeButton("cancel", (dialog, i) -> finish())
                        .show();
                progressBar.setVisibility(View.GONE);
            });
        }
        // Closed here on every path, after all rows have been copied.
        dataSaved.close();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // If no online fetch started during this visit, the old check time is kept, so the next
        // online visit still asks for everything since then.
        if(wasOnline)
        {
            long currentTime = new Date().getTime();
            new LastNotificationCheckTime(NotificationActivity.this).setVisitTime(currentTime);
        }
        //To make subsequent visits false
        editor=preferences.edit();
        // Written on every exit, even one spent fully offline, so later visits always use the
        // since-last-check query.
        editor.putBoolean("first visit",false);
        editor.apply();
        // Stopping the executor and removing the listener first keeps new snapshot callbacks from
        // being queued.
        executorService.shutdown();
        if(notificationListener != null){
            notificationListener.remove();
        }
        // Dropping queued runnables before closing the database stops a pending post from reading
        // a closed NotificationDB.
        handler.removeCallbacksAndMessages(null);
        notificationDB.close();
        unregisterReceiver(networkChangeReceiver);
    }
}
