/*
 * Binds the top row of main-screen buttons and handles taps by matching each button's text against
 * string resources. The tapped position is saved in its own preferences file and read at bind time
 * to highlight one button. The live video button opens a side dialog that asks Firebase Realtime
 * Database once whether a stream is live. It then either starts LiveStream or offers recorded
 * videos in a Custom Tab, falling back to a browser intent.
 */
package com.renralia.hrmwbkslite.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.renralia.hrmwbkslite.Posts;
import com.renralia.hrmwbkslite.R;
import com.renralia.hrmwbkslite.UtilityClass.CustomAlertDialog;
import com.renralia.hrmwbkslite.UtilityClass.DialogAction;
import com.renralia.hrmwbkslite.UtilityClass.GeneralFunctionalClass;
import com.renralia.hrmwbkslite.model.MainScreenTopModel;
import com.renralia.hrmwbkslite.newActivities.LiveStream;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Objects;

public class MainScreenTopAdapter extends RecyclerView.Adapter<MainScreenTopAdapter.TopScreenHolder> {
    Context context;
    ArrayList<MainScreenTopModel> mainScreenTopModels;
    /**
     * Differs from both file names in MainNavBtnAdapter, and the key differs too, so the top row
     * keeps its own highlighted position.
     */
    private static final String PREFS_NAME = "card clicked prefs";
    private SharedPreferences pref;
    private SharedPreferences.Editor editor;
    GeneralFunctionalClass functionalClass = new GeneralFunctionalClass();

    public MainScreenTopAdapter(Context context, ArrayList<MainScreenTopModel> mainScreenTopModels) {
        this.context = context;
        this.mainScreenTopModels = mainScreenTopModels;
        pref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    @NonNull
    @Override
    public TopScreenHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.main_screen_top, parent, false);
        return new TopScreenHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TopScreenHolder holder, int position) {
        final MainScreenTopModel currentValue = mainScreenTopModels.get(position);

        // A resource id of 0 means the model carries no image, so the view is hidden rather than
        // loaded.
        if(currentValue.getBtn_image() != 0)
            holder.imageView.setImageResource(currentValue.getBtn_image());
        else
            holder.imageView.setVisibility(View.GONE);

        holder.textView.setText(currentValue.getBtn_text());

        // The -1 default leaves every button plain until one is tapped. The else branch clears the
        // circle fill to transparent so recycled holders lose a previous highlight.
        if (position == pref.getInt("card key", -1)) {
            holder.cardView.setCardBackgroundColor(Color.parseColor("#FE485A"));
            holder.textView.setTextColor(Color.WHITE);
            holder.imageView.setCircleBackgroundColor(Color.WHITE);
        } else {
            holder.cardView.setCardBackgroundColor(Color.parseColor("#f3f3f3"));
            holder.textView.setTextColor(Color.parseColor("#000000"));
            holder.imageView.setCircleBackgroundColor(0x00000000);
        }

        // Only two texts open something; any other button just records its position. Colour
        // changes reach this holder only, and other buttons update on their next bind.
        holder.itemView.setOnClickListener(view -> {
            if(currentValue.getBtn_text().equals(context.getString(R.string.divine_blogs_full))) {

                //Open the post activity

                Intent intent = new Intent(context, Posts.class);
                context.startActivity(intent);
                holder.cardView.setCardBackgroundColor(Color.parseColor("#FE485A"));
                holder.textView.setTextColor(Color.WHITE);
                holder.imageView.setCircleBackgroundColor(Color.WHITE);
            }
            else if(currentValue.getBtn_text().equals(context.getString(R.string.live_video_text))) {

                //Show the live viewing options
                viewLiveOptionDialog();
                holder.cardView.setCardBackgroundColor(Color.parseColor("#FE485A"));
                holder.textView.setTextColor(Color.WHITE);
                holder.imageView.setCircleBackgroundColor(Color.WHITE);
            }
            // apply() stores in the background, while the new value is visible at once to the next
            // getInt in onBindViewHolder.
            editor = pref.edit();
            editor.putInt("card key", position);
            editor.apply();
        });
    }

    @Override
    public int getItemCount() {
        return mainScreenTopModels.size();
    }

    public static class TopScreenHolder extends RecyclerView.ViewHolder{
        CircleImageView imageView;
        TextView textView;
        CardView cardView;
        public TopScreenHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.btnImage);
            textView = itemView.findViewById(R.id.btnText);
            cardView = itemView.findViewById(R.id.topMenuCard);
        }
    }

    /**
     * Listens on Banner/program_info with addValueEventListener, which fires with the current
     * value and again on each change; this method never removes it. The view shows as pressed when
     * the node holds anything but the empty string, and unpressed when the node is absent.
     */
    private void notificationAlert(View view) {
        FirebaseDatabase.getInstance().getReference().child("Banner").child("program_info").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()){
                    String programInfo = snapshot.getValue(String.class);

                    view.setPressed(!Objects.equals(programInfo, ""));
                } else {
                    view.setPressed(false);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                Log.e("TAG", error.getMessage());
            }
        });
    }

    /**
     * Builds the live options dialog and wires both choices before show().
     */
    private void viewLiveOptionDialog(){
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.live_options_dialog);

        final TextView highlatentView, lowLatentView;
        highlatentView = dialog.findViewById(R.id.highlatentview);
        lowLatentView = dialog.findViewById(R.id.lowLatentView);
        // The high-latency choice only shows a message; the options dialog stays open.
        highlatentView.setOnClickListener(view -> {
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context);
            builder.setMessage("Not available at the moment, watch live video with low latency view option");
            builder.show();
        });

        lowLatentView.setOnClickListener(view -> {
            // A single-value listener fires once with the current value and is then removed, so
            // later changes to the flag do not start LiveStream again.
            DatabaseReference liveRef = FirebaseDatabase.getInstance().getReference("Banner/hbrLiveSettings/live");
            liveRef.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {

                    Boolean toLive = snapshot.getValue(Boolean.class);

                    // Boolean.TRUE.equals treats a missing node or null value as not live, without
                    // unboxing a null.
                    if (Boolean.TRUE.equals(toLive)){
                        Intent intent = new Intent(context, LiveStream.class);
                        context.startActivity(intent);
                        dialog.dismiss();
                    } else {
                        // Not live: offer the recorded live videos instead
                        CustomAlertDialog alertDialog = new CustomAlertDialog(context, new DialogAction() {
                            // Opens the recorded videos. Only the exception path dismisses the
                            // options dialog; after a successful Custom Tab launch it stays open
                            // behind the tab.
                            @Override
                            public void positiveAction() {
                                try {
                                    CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                                    builder.setShowTitle(true);
                                    builder.setUrlBarHidingEnabled(true);
                                    builder.setShareState(CustomTabsIntent.SHARE_STATE_OFF);
                                    functionalClass.openCustomTabGeneral(context, builder.build(), Uri.parse("https://readerlite.example/live_videos"));
                                } catch (Exception e) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://readerlite.example/live_videos"));
                                    context.startActivity(intent);
                                    dialog.dismiss();
                                    Log.e("browsererror", String.valueOf(e.getMessage()));
                                }
                            }

                            @Override
                            public void negativeAction() {
                                // Cancel also closes the options dialog beneath the alert.
                                dialog.dismiss();
                            }

                            // The alert takes no text input, so this callback has nothing to do.
                            @Override
                            public void getTextInput(String textInput) {

                            }
                        });

                        alertDialog.openAlertDialog(context.getString(R.string.live_alert_message), "Live videos", "cancel",
                                false, true, "", 0);
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                    // A cancelled read only logs; the options dialog stays open and nothing is
                    // launched.
                    Log.e("DatabaseErr", error.getMessage());
                }
            });

        });

        // Window settings are applied after show(): full width with wrapped height, a transparent
        // background so only the layout's own drawing shows, and START gravity to hold it at the
        // leading edge.
        dialog.show();
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimationFromSide;
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setGravity(Gravity.START);
    }
}
