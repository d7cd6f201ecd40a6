/*
 * Shows Firestore "edified souls" documents whose post_doc_id equals the "document id" extra of
 * the launching intent, queried newest timestamp first, in a vertical RecyclerView. onCreate sets
 * up the window and list, then starts a snapshot listener that appends each added document to the
 * shared edifiedModels list and rebinds the adapter. onDestroy detaches that listener. A fade
 * animation also plays on the edify icon.
 */
package com.renralia.hrmwbkslite.newActivities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renralia.hrmwbkslite.R;
import com.renralia.hrmwbkslite.adapter.EdifiedAdapter;
import com.renralia.hrmwbkslite.model.EdifiedModel;
import com.google.firebase.firestore.DocumentChange;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;

import java.util.ArrayList;

public class EdifiedList extends AppCompatActivity {
    ArrayList<EdifiedModel>edifiedModels;
    RecyclerView recyclerView;
    EdifiedAdapter adapter;

    ImageView  edify_btn;
    /**
     * Kept so onDestroy can detach the snapshot listener; without it, snapshots would keep
     * arriving after the activity is gone.
     */
    ListenerRegistration edifiedRegistration;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, since AppCompat rejects feature
        // requests once content is installed.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        supportRequestWindowFeature(AppCompatDelegate.FEATURE_SUPPORT_ACTION_BAR_OVERLAY);
        setContentView(R.layout.activity_edified_list);
        edify_btn=findViewById(R.id.edifyIconInEdifiedList);



        recyclerView=findViewById(R.id.edified_recyclerview);
        LinearLayoutManager manager=new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        // Reverse layout places position 0 at the bottom edge, so the first model in the list is
        // drawn lowest.
        manager.setReverseLayout(true);
        manager.setStackFromEnd(true);
        recyclerView.setLayoutManager(manager);
        // Created before the listener starts, because the listener's callback appends to this
        // list.
        edifiedModels = new ArrayList<>();

        displayListOfEdified();
        animateEdifiedIcon();

    }
    private void animateEdifiedIcon(){
        Animation anim=AnimationUtils.loadAnimation(this,R.anim.fade_in_out);
        edify_btn.startAnimation(anim);

    }
    private void displayListOfEdified(){
        Intent intent=getIntent();
        // getStringExtra returns null when the launching intent lacks this extra.
        String doc_id=intent.getStringExtra("document id" );
        edifiedRegistration = FirebaseFirestore.getInstance().collection("edified souls").whereEqualTo("post_doc_id",doc_id).orderBy("timestamp", Query.Direction.DESCENDING)
                .addSnapshotListener((snapshots, error) -> {
                    if (error!=null){
                        Log.e("edifiedList error",error.getMessage());
                    }else {
                        if (snapshots!=null) {
                            // On the first snapshot every existing match arrives as ADDED; later
                            // snapshots carry only differences. MODIFIED and REMOVED changes are
                            // skipped, so edits and deletions never reach the list.
                            for (DocumentChange change : snapshots.getDocumentChanges()) {
                                if (change.getType() == DocumentChange.Type.ADDED) {
                                    try {


                                        edifiedModels.add(change.getDocument().toObject(EdifiedModel.class));
                                        // A fresh adapter over the same list is created and
                                        // attached for each added document.
                                        adapter = new EdifiedAdapter(getApplicationContext(), edifiedModels);
                                        recyclerView.setAdapter(adapter);
                                        adapter.notifyItemInserted(adapter.getItemCount());
                                    }catch (Exception e){
                                        Log.e("edifiedList error2",e.getMessage());
                                    }

                                }
                            }
                        }
                    }
        });

    }

    @Override
    protected void onDestroy() {
        if (edifiedRegistration != null) {
            // Stops further callbacks; nulling the field makes a repeated onDestroy skip the
            // removal.
            edifiedRegistration.remove();
            edifiedRegistration = null;
        }
        super.onDestroy();
    }

}
