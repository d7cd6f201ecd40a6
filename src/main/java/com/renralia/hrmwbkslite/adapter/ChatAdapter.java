/*
 * Binds each ChatModel in the list to one chat row, styling it as outgoing when its author email
 * matches the signed-in user's regEmail and as incoming otherwise, then showing text, image, voice
 * note, reply preview and delivery icons as the model's fields require. Sender avatars come from a
 * single Firebase Realtime Database read per bind, and voice notes are fetched from Firebase
 * Storage into the app's external files folder on first tap and reused from there afterwards.
 * Long-press selection state lives in the adapter and is reported to the hosting screen through
 * ChatRoomActivityCallback; deselection is announced by a local broadcast. Because holders are
 * recycled, every bind resets each view it changes only under some conditions.
 */
package com.renralia.hrmwbkslite.adapter;

import android.animation.AnimatorSet;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.renralia.hrmwbkslite.Contact;
import com.renralia.hrmwbkslite.DownLoad_Image;
import com.renralia.hrmwbkslite.R;
import com.renralia.hrmwbkslite.UtilityClass.CheckNetwork;
import com.renralia.hrmwbkslite.UtilityClass.CustomTextTrimmer;
import com.renralia.hrmwbkslite.UtilityClass.GeneralFunctionalClass;
import com.renralia.hrmwbkslite.UtilityClass.MyAudioPlayer;
import com.renralia.hrmwbkslite.UtilityClass.MyGeneralClass;
import com.renralia.hrmwbkslite.interfaces.ChatRoomActivityCallback;
import com.renralia.hrmwbkslite.interfaces.NetworkAction;
import com.renralia.hrmwbkslite.model.ChatModel;
import com.renralia.hrmwbkslite.securityClass.Helper;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;

/**
 * Every row uses the same layout; the look of a row is chosen entirely in onBindViewHolder from
 * its model and the adapter's own selection and delivery state.
 */
public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.CurrentChatViewHolder>{

    private boolean isExpanded = false;

    final Context context;
    /**
     * The caller's list, held by reference and only read here; whoever changes it must call the
     * notify methods for the rows to match.
     */
    final ArrayList<ChatModel> ChatModels;

    GeneralFunctionalClass functionalClass = new GeneralFunctionalClass();
    MyGeneralClass myGeneralClass = new MyGeneralClass();

    /**
     * Adapter position of the long-pressed row, or -1 when nothing is selected; onBindViewHolder
     * compares each position against it to decide the highlight.
     */
    private int itemSelectedPosition = -1;
    /**
     * True from a long press until the next tap on a row; a row tap deselects only while this is
     * set.
     */
    private boolean isChatSelected = false;

    CustomTextTrimmer trimmer = new CustomTextTrimmer();

    /**
     * Receives reply and selection events so the hosting screen can fill its reply bar or
     * selection actions.
     */
    private ChatRoomActivityCallback callback;

    public ChatAdapter(Context context, ArrayList<ChatModel> chatModelArrayList, ChatRoomActivityCallback mCallback){
        this.context = context;
        ChatModels = chatModelArrayList;

        callback = mCallback;
    }

    /**
     * Line budget for the See More expander; it is one field for the adapter, so every expander
     * click reads and updates this same counter.
     */
    private int visibleLines;

    AnimatorSet animatorSet = new AnimatorSet();

    /**
     * Single delivery flags applied to every row at bind time; the setters do not notify, so a
     * change shows only as rows are bound again.
     */
    private boolean chatAudioSent;
    private boolean chatMessageSent;

    public void setChatAudioSent(boolean deliveryStatus){
        this.chatAudioSent = deliveryStatus;
    }
    public void setChatMessageSent(boolean deliveryStatus){
        this.chatMessageSent = deliveryStatus;
    }

    @NonNull
    @Override
    public CurrentChatViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType){
        // viewType is ignored because one layout holds the text, image, audio and reply views, and
        // binding hides what a row does not need.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.chat_layout, parent, false);
        return new CurrentChatViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CurrentChatViewHolder holder, int position){

        ChatModel model = ChatModels.get(position);

        // User details are read on each bind; their regEmail is the only thing that decides
        // whether a row is drawn as outgoing.
        GeneralFunctionalClass.User user = functionalClass.getUserDetailsOnly(context);

        if(user.regEmail != null && user.regEmail.equals(model.getUser_email())){
            // Outgoing rows flip the container to right-to-left so the bubble and its checkers sit
            // on the opposite side from incoming rows.
            holder.chatLayout.setLayoutDirection(ViewCompat.LAYOUT_DIRECTION_RTL);

            holder.chat_constraintLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.chat_bubble_outgoing_lyt));
            holder.chat_constraintLayout.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#DCF8C6")));

            holder.showVoiceLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.chat_bubble_outgoing_lyt));
            holder.showVoiceLayout.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#53544e")));

            holder.chatmessage.setTextColor(Color.BLACK);

            holder.showAudio.setCircleBackgroundColor(context.getResources().getColor(R.color.Bangladesh_Green));

            holder.profilePicture.setVisibility(View.GONE);
            holder.messageInfo.setVisibility(View.GONE);
            holder.voiceAudioInfo.setVisibility(View.GONE);

            // These icons are set again by the delivery calls near the end of the bind, which
            // replace them according to the adapter's flags.
            holder.plain_message_sent_checker.setImageResource(R.drawable.double_checkmark);
            holder.chat_audio_sent_checker.setImageResource(R.drawable.double_checkmark);
            holder.plain_message_sent_checker.setVisibility(View.VISIBLE);
            holder.chat_audio_sent_checker.setVisibility(View.VISIBLE);

            holder.profilePicLayout.setVisibility(View.GONE);
        }else {

            holder.chatLayout.setLayoutDirection(ViewCompat.LAYOUT_DIRECTION_LTR);

            holder.chat_constraintLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.chat_bubble_incoming_lyt));
            holder.chat_constraintLayout.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#ECE5DD")));

            holder.showVoiceLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.chat_bubble_incoming_lyt));
            holder.showVoiceLayout.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#53544e")));

            holder.chatmessage.setTextColor(Color.BLACK);
            holder.showAudio.setCircleBackgroundColor(context.getResources().getColor(R.color.zoom_blue));

            holder.profilePicture.setVisibility(View.VISIBLE);
            holder.messageInfo.setVisibility(View.VISIBLE);
            holder.voiceAudioInfo.setVisibility(View.VISIBLE);
            holder.profilePicLayout.setVisibility(View.VISIBLE);

            // Incoming rows hide the delivery checkers. Outgoing rows set them back to
            // visible.
            holder.plain_message_sent_checker.setVisibility(View.GONE);
            holder.chat_audio_sent_checker.setVisibility(View.GONE);

            holder.play_audio.setCircleBackgroundColor(context.getResources().getColor(R.color.zoom_blue));
            holder.pause_audio.setCircleBackgroundColor(context.getResources().getColor(R.color.zoom_blue));
        }

        // A looked-up display name takes priority; when it is null the name saved on the message
        // is used, and the same choice is repeated for the audio label, avatar initials and reply
        // name.
        String actualName = myGeneralClass.DisplayUserNameFromRealtimeDB(model.getUser_email());

        if(actualName == null){
            holder.username.setText(model.getUser_name());
        }else {
            holder.username.setText(actualName);
        }

        holder.DATE.setText(functionalClass.formatTimePassedTimestamp(model.getTimestamp()));

        // Non-empty text goes through the expander; an empty string shows a fixed placeholder and
        // hides the expander; a null message matches neither branch, so the text view and expander
        // keep what they had.
        if(model.getMessage() != null && !model.getMessage().isEmpty()){
            handleChatMessageDisplay(holder.chat_constraintLayout, holder.chatmessage, holder.expand_text, position);
        }else if(model.getMessage() != null && model.getMessage().isEmpty()){
            holder.chatmessage.setText("\uD83D\uDCF7");
            holder.expand_text.setVisibility(View.GONE);
        }

        // This runs after the name and text are set so that, for a message with no author email,
        // it overwrites both with the deleted-message strings.
        if(model.getUser_email() == null || model.getUser_email().isEmpty()){
            holder.username.setText(context.getString(R.string.delete_message));
            holder.chatmessage.setText(context.getString(R.string.delete_unknown_message));
        }

        // An audio message hides the text bubble and shows the voice layout; the player itself
        // stays hidden until prepareAudioFile finishes, and showAudio is re-enabled here because a
        // tap on a recycled holder may have disabled it.
        if(model.getAudio_url() != null && !model.getAudio_url().isEmpty()){
            String userName = actualName != null ? actualName : model.getUser_name();

            holder.chat_constraintLayout.setVisibility(View.GONE);
            holder.showVoiceLayout.setVisibility(View.VISIBLE);

            holder.audioPlayerCover.setVisibility(View.VISIBLE);
            holder.userNameOnAudio.setText(userName);
            holder.chatVoiceNote.setVisibility(View.GONE);
            holder.showAudio.setEnabled(true);
        }else {
            holder.chatVoiceNote.setVisibility(View.GONE);
            holder.showVoiceLayout.setVisibility(View.GONE);

            holder.audioPlayerCover.setVisibility(View.GONE);

            holder.chat_constraintLayout.setVisibility(View.VISIBLE);
        }

        // The tap handler is attached on every bind, even when the image view is about to be
        // hidden, so it always reads the current model's image.
        holder.chat_image.setOnClickListener(view -> {
            String image = model.getChat_image();

            Intent intent = new Intent(view.getContext(), DownLoad_Image.class);
            intent.putExtra("image", image);

            view.getContext().startActivity(intent);
        });

        // This check follows the audio branch, so a message with an image makes the text bubble
        // visible again even if the audio branch hid it.
        if(model.getChat_image() != null && !model.getChat_image().isEmpty()){

            Glide.with(holder.chat_image.getContext().getApplicationContext())
                    .load(model.getChat_image())
                    .into(holder.chat_image);

            holder.chat_constraintLayout.setVisibility(View.VISIBLE);
            holder.chat_image.setVisibility(View.VISIBLE);

        }else {
            holder.chat_image.setVisibility(View.GONE);
        }

        // The avatar lookup gets whichever name was chosen above so the initials fallback matches
        // the displayed name.
        if(actualName != null){
            RealtimeProfilePicture(model.getUser_email(), actualName, holder.profilePicture, holder.initialNameChar);
        }else {
            RealtimeProfilePicture(model.getUser_email(), model.getUser_name(), holder.profilePicture, holder.initialNameChar);
        }

        // The full-size viewer opens the profile value stored on the message, not the picture read
        // from the database for the avatar, and does nothing when it is null or empty.
        holder.profilePicture.setOnClickListener(view -> {
            String profile_pic = model.getProfile();

            if(profile_pic != null && !profile_pic.equals("")){
                Intent intent = new Intent(view.getContext(), DownLoad_Image.class);
                intent.putExtra("image", profile_pic);

                view.getContext().startActivity(intent);
            }
        });

        // A reply preview is shown only when the model names a user being replied to; otherwise it
        // is hidden so a recycled holder drops an earlier preview.
        if(model.getReplyTo() != null && !model.getReplyTo().isEmpty()){
            handleReplyChat(holder.replyHolderMount, holder.userToReplyToName, holder.other_user_message, holder.other_user_ChatImage, position);
        }else {
            holder.replyHolderMount.setVisibility(View.GONE);
        }

        String final_USername = actualName != null ? actualName : model.getUser_name(); //final variable for reply button functionality

        // The reply callback receives the message, the chosen name, image and audio URL so the
        // hosting screen can build its reply bar.
        holder.replyBtn.setOnClickListener(view -> {

            callback.onReplyChat(model.getMessage(), final_USername, model.getChat_image(), model.getAudio_url());

        });

        // Each tap builds a fresh player for this row; disabling the button blocks repeated taps
        // while one preparation is pending, and prepareAudioFile re-enables it when download fails
        // or the device is offline.
        holder.showAudio.setOnClickListener(view -> {

            prepareAudioFile(holder.audioTimeTextview, holder.durationTextView, holder.seekBar, holder.play_audio,
                    holder.pause_audio, holder.chatVoiceNote, holder.progressBar, model.getAudio_url(), view);

            holder.showAudio.setEnabled(false);

        });

        // The row, the image and the message text each start selection with the same arguments, so
        // a long press on any of them selects this row.
        holder.itemView.setOnLongClickListener(v ->{
            handleSelection(v, model.getMessageID(),model.getChat_image(), model.getAudio_url(), model.getMessage(), position);
            return true;
        });

        // A tap does nothing unless a long-press selection is active.
        holder.itemView.setOnClickListener(v ->{
            if(isChatSelected){
                handleDeselection(itemSelectedPosition);
                isChatSelected = false;
            }
        });

        holder.chat_image.setOnLongClickListener(v ->{
            handleSelection(v, model.getMessageID(), model.getChat_image(), model.getAudio_url(), model.getMessage(), position);
            return true;
        });
        holder.chatmessage.setOnLongClickListener(v ->{
            handleSelection(v, model.getMessageID(), model.getChat_image(), model.getAudio_url(), model.getMessage(), position);
            return true;
        });

        // Only the row whose position equals itemSelectedPosition gets the highlight; every other
        // row has it cleared so recycled holders do not carry it over.
        if(itemSelectedPosition != -1 && itemSelectedPosition == position){
            applySelectionColor(holder.chatLayout);
        }else {
            removeSelectionColor(holder.chatLayout);
        }

        // These replace the checker icons set in the outgoing branch; on incoming rows the
        // checkers are already hidden, so only their image changes.
        notifyChatMessageDelivered(this.chatMessageSent, holder.plain_message_sent_checker);
        notifyChatAudioDelivered(this.chatAudioSent, holder.chat_audio_sent_checker);

        // Both info buttons share one popup method and differ only in the key string, which picks
        // the wording and whether the image is passed.
        holder.messageInfo.setOnClickListener(view -> {

            inflateMessageInfo(view, "typed message", final_USername, model.getDate_sent(), model.getChat_image());
        });

        holder.voiceAudioInfo.setOnClickListener(view -> {

            inflateMessageInfo(view, "audio message", final_USername, model.getDate_sent(), model.getChat_image());
        });
    }

    @Override
    public int getItemCount(){
        return ChatModels.size();
    }

    /**
     * The message argument acts as a key: only the exact strings "typed message" and "audio
     * message" produce a popup, and any other value shows nothing.
     */
    private void inflateMessageInfo(View view, String message, String final_username, String date_sent, String chatIMG) {
        if(message.equals("typed message")){

            String topMessage = "message was sent to the chat room on " + date_sent + " by " + final_username;

            GeneralFunctionalClass.showPopupWindow(null, context, view, topMessage, chatIMG,
                    "", "", "", "", R.color.Teal_Green);

        }else if(message.equals("audio message")){
            String topMessage = "Voice audio was sent to the chat room on " + date_sent + " by " + final_username;

            // The audio popup passes an empty image so no picture appears beside voice-note
            // details.
            GeneralFunctionalClass.showPopupWindow(null, context, view, topMessage, "",
                    "", "", "", "", R.color.Teal_Green);
        }
    }

    /**
     * The callback is told first, then the previously selected row is redrawn to lose its
     * highlight and the new position is stored and redrawn so onBindViewHolder applies it.
     */
    private void handleSelection(View view, String messageID, String ChatImage, String audioUrl, String message, int position) {
        callback.onChatSelected(messageID, ChatImage, audioUrl, message, true, true, position);

        notifyItemChanged(itemSelectedPosition);
        itemSelectedPosition = position;

        notifyItemChanged(position);

        isChatSelected = true;
        Snackbar.make(view, "Click beside chat to deselect", Snackbar.LENGTH_LONG).show();
    }
    /**
     * Announces deselection by local broadcast rather than through the callback, so a receiver
     * registered for this action string must exist for the screen to react; the row at the given
     * position is then redrawn without its highlight.
     */
    public void handleDeselection(int position) {
        Intent intent = new Intent("com.renralia.hrmwbkslite.ACTION_CHAT_SELECTION");
        intent.putExtra("action", "deselected");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

        itemSelectedPosition = -1;

        notifyItemChanged(position);
    }

    /**
     * With the flag false, the text checker shows a clock icon; with it true, the double
     * checkmark.
     */
    private void notifyChatMessageDelivered(boolean chatMessageSent, ImageView plain_message_sent_checker) {
        if(chatMessageSent){
            plain_message_sent_checker.setImageResource(R.drawable.double_checkmark);
        }else {
            plain_message_sent_checker.setImageResource(R.drawable.baseline_access_time_24);
        }
    }
    /**
     * Same as the text checker but for the voice-note checker, with its own pending icon.
     */
    private void notifyChatAudioDelivered(boolean chatAudioSent, ImageView plain_message_sent_checker) {
        if(chatAudioSent){
            plain_message_sent_checker.setImageResource(R.drawable.double_checkmark);
        }else {
            plain_message_sent_checker.setImageResource(R.drawable.outline_history_24);
        }
    }
    //custom See More button for chat text
    private void handleChatMessageDisplay(View chatLayout, TextView chatMessageView, TextView seeMoreSeeLessButton, int position) {
        // insertTextFromDb puts the message into the view; maxLines is then lifted so the line
        // count measured later reflects the full text and not a limit left by a recycled holder.
        CustomTextTrimmer trimmer = new CustomTextTrimmer();
        chatLayout.setVisibility(View.VISIBLE);
        trimmer.insertTextFromDb(chatMessageView, ChatModels.get(position).getMessage());
        chatMessageView.setMaxLines(Integer.MAX_VALUE);

        // Posting defers the count until the view has been laid out, when getLineCount returns a
        // real value.
        chatMessageView.post(() -> {

            final int tot = chatMessageView.getLineCount();
            final int increment = 10;
            final int initialLine = 30;

            // Texts of 30 lines or more are clipped to 30 and get the button. Example with 45
            // lines: 30 shown, one click gives min(40, 45) = 40, a second gives min(50, 45) = 45,
            // which reaches the total, so the limit is lifted and the button hidden.
            if(tot > initialLine - 1){
                seeMoreSeeLessButton.setVisibility(View.VISIBLE);
                visibleLines = initialLine;
                chatMessageView.setMaxLines(initialLine);
                seeMoreSeeLessButton.setOnClickListener(v -> {
                    visibleLines = Math.min(visibleLines + increment, tot);
                    if(visibleLines >= tot){
                        chatMessageView.setMaxLines(Integer.MAX_VALUE);
                        seeMoreSeeLessButton.setVisibility(View.GONE);
                    }else {
                        chatMessageView.setMaxLines(visibleLines);
                    }
                });
            }else {
                seeMoreSeeLessButton.setVisibility(View.GONE);
            }

        });
        // Link detection runs after the text is set so web addresses, emails and phone numbers in
        // it become tappable, and LinkMovementMethod lets those taps reach the links.
        chatMessageView.setLinksClickable(true);
        chatMessageView.setAutoLinkMask(Linkify.WEB_URLS
                | Linkify.EMAIL_ADDRESSES
                | Linkify.PHONE_NUMBERS);
        chatMessageView.setMovementMethod(LinkMovementMethod.getInstance());
        Linkify.addLinks(chatMessageView, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);
    }

    /**
     * Reads the reply fields of the model at position; the views arrive as plain View and are cast
     * back to TextView and ImageView.
     */
    private void handleReplyChat(View replyToLayout, View reply_user2Name, View reply_user2Message, View reply_user2Image, int position){
        replyToLayout.setVisibility(View.VISIBLE);

        ((TextView) reply_user2Name).setText(ChatModels.get(position).getReplyTo());

        // Expects getMessageRepliedTo to be non-null whenever getReplyTo is set; an empty string
        // means the replied message was an image, so a fixed placeholder is shown instead.
        if(!ChatModels.get(position).getMessageRepliedTo().isEmpty()){
            ((TextView) reply_user2Message).setText(ChatModels.get(position).getMessageRepliedTo());
        }else {
            ((TextView) reply_user2Message).setText("📷");
        }

        if(ChatModels.get(position).getChatImageRepliedTo() != null && !ChatModels.get(position).getChatImageRepliedTo().isEmpty()){
            reply_user2Image.setVisibility(View.VISIBLE);
            Glide.with(reply_user2Image.getContext().getApplicationContext())
                    .load(ChatModels.get(position).getChatImageRepliedTo())
                    .into((ImageView) reply_user2Image);
        }else {
            // Replies without an image hide it; the branch above shows it again for image
            // replies bound to the same recycled view.
            reply_user2Image.setVisibility(View.GONE);
        }
    }

    /**
     * On API 23 and later the highlight goes on as a foreground so the row's own background stays;
     * older versions replace the background.
     */
    @SuppressLint("ResourceType")
    private void applySelectionColor(View chatLayout) {
        Drawable selectionDrawable = AppCompatResources.getDrawable(context, R.drawable.highlight_drawable_color);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ((View) chatLayout).setForeground(selectionDrawable);
        } else {
            ((View) chatLayout).setBackground(selectionDrawable);
        }
    }

    /**
     * Clears the highlight by setting a transparent drawable through the same API split as
     * applySelectionColor.
     */
    private void removeSelectionColor(View chatLayout) {
        Drawable selectionDrawable = AppCompatResources.getDrawable(context, R.drawable.transparent_drawable_color);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ((View) chatLayout).setForeground(selectionDrawable);
        } else {
            ((View) chatLayout).setBackground(selectionDrawable);
        }
    }

    /**
     * Reads the sender's user node once to fill the avatar, falling back to the name's initials
     * when there is no picture or no email.
     */
    private void RealtimeProfilePicture(String senderEmail, String senderName, CircleImageView profile,
                                        TextView personName) {
        if(senderEmail != null && !senderEmail.isEmpty()){

            Helper helper = new Helper();

            // The node path is UsersRef plus the sender email after sanitizeText.
            DatabaseReference refDb = FirebaseDatabase.getInstance().getReference(helper.UsersRef() + "/" +
                    trimmer.sanitizeText(senderEmail));

            // The tag records which sender this view is currently bound to; both async callbacks
            // drop their result if the tag changed. Example: a holder bound for sender A is
            // rebound for sender B before A's read returns, so the tag is B and A's picture is
            // never drawn.
            profile.setTag(senderEmail);

            refDb.addListenerForSingleValueEvent(new ValueEventListener(){
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    if(!senderEmail.equals(profile.getTag())) return;
                    // When the user node does not exist, neither the avatar nor the initials view
                    // is changed.
                    if(snapshot.exists()){
                        String profile_pic = snapshot.child("profile_pic").getValue(String.class);

                        if(profile_pic != null && !profile_pic.isEmpty()){
                            // Loaded as a bitmap into a custom target so the tag can be checked
                            // again when the image arrives, since the holder may have been rebound
                            // during the download.
                            Glide.with(((CircleImageView) profile).getContext().getApplicationContext()).asBitmap()
                                    .load(profile_pic)
                                    .into(new CustomTarget<Bitmap>(){

                                        @Override
                                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                            if(!senderEmail.equals(profile.getTag())) return;
                                            profile.setImageBitmap(resource);
                                        }

                                        @Override
                                        public void onLoadCleared(@Nullable Drawable placeholder) {

                                        }
                                    });
                            // The avatar is shown and initials hidden at once, before the bitmap
                            // arrives.
                            profile.setVisibility(View.VISIBLE);
                            personName.setVisibility(View.GONE);
                        }else {
                            profile.setVisibility(View.GONE);

                            personName.setVisibility(View.VISIBLE);
                            MyGeneralClass.trimLettersFromUserName(senderName, personName);
                        }
                    }
                }


                @Override
                public void onCancelled(@NonNull DatabaseError error) {

                }
            });
        }else {
            // Clearing the tag makes any read still pending from an earlier binding of this view
            // ignore its result.
            profile.setTag(null);
            profile.setVisibility(View.GONE);
            personName.setVisibility(View.VISIBLE);
            MyGeneralClass.trimLettersFromUserName(senderName, personName);
        }
    }

    private void prepareAudioFile(TextView audioTimeTextView, TextView durationTextView,
                                  SeekBar seekBar, CircleImageView playAudioBtn, CircleImageView pauseAudioButton, View voiceOutMessageSlider, ProgressBar progressBar,
                                  String audioUrl, View errorReporter) {

        // A new player is bound to this row's time, duration, seek bar and buttons on each call.
        MyAudioPlayer audioPlayer = new MyAudioPlayer(audioTimeTextView, durationTextView, seekBar, playAudioBtn, pauseAudioButton);

        // The file name taken from the storage URL is also the cache file name, so a voice note
        // downloaded once is played from local storage on later taps.
        String fileName = MyGeneralClass.getNameFromStorageUrl(audioUrl);

        if(fileName != null && !fileName.isEmpty()){
            // getExternalFilesDir(null) is the app's own external folder, which needs no storage
            // permission.
            File localFile = new File(context.getExternalFilesDir(null), fileName);
            if (localFile.exists()) {

                audioPlayer.prepareAudio(localFile.getAbsolutePath());

                voiceOutMessageSlider.setVisibility(View.VISIBLE);

                durationTextView.setVisibility(View.VISIBLE);
            } else {
                // The progress bar covers both the network check and the download; each outcome
                // below hides it again.
                progressBar.setVisibility(View.VISIBLE);

                new CheckNetwork(context, new NetworkAction() {
                    @Override
                    public void whenOnline() {
                        StorageReference localReferenceFile = FirebaseStorage.getInstance().getReferenceFromUrl(audioUrl);
                        // getFile writes straight into localFile, the same path that the exists
                        // check above looks for.
                        localReferenceFile.getFile(localFile).addOnSuccessListener(taskSnapshot -> {
                            File downloadedFile = new File(context.getExternalFilesDir(null), fileName);
                            audioPlayer.prepareAudio(downloadedFile.getAbsolutePath());

                            progressBar.setVisibility(View.GONE);
                            voiceOutMessageSlider.setVisibility(View.VISIBLE);

                            durationTextView.setVisibility(View.VISIBLE);
                        }).addOnFailureListener(e -> {
                            // A failed download removes any partial file so the next tap does not
                            // find it and try to play it; the tapped button is re-enabled for a
                            // retry.
                            localFile.delete();
                            progressBar.setVisibility(View.GONE);
                            errorReporter.setEnabled(true);
                            Snackbar.make(errorReporter, "Audio could not be downloaded", Snackbar.LENGTH_LONG).show();
                        });
                    }

                    @Override
                    public void whenOffline() {
                        Snackbar.make(errorReporter, "Your internet connection is off", Snackbar.LENGTH_LONG).show();

                        progressBar.setVisibility(View.GONE);
                        errorReporter.setEnabled(true);
                    }
                }).callNetworkAction();
            }

            // The play and pause listeners are attached as soon as a name is found, before a
            // download finishes, and are replaced on each tap with ones tied to the new player.
            playAudioBtn.setOnClickListener(v -> {
                audioPlayer.playAudio();
            });

            pauseAudioButton.setOnClickListener(v -> {
                audioPlayer.pauseAudio();
            });
        }else {
            // With no usable file name the note cannot be located, so an indefinite snackbar
            // offers a report action that opens the Contact screen.
            Snackbar.make(errorReporter, "audio playback error. send feedback to support team.", Snackbar.LENGTH_INDEFINITE)
                    .setTextMaxLines(10).setAction("report", v -> {
                        context.startActivity(new Intent(context, Contact.class));
                    }).show();
        }
    }

    /**
     * Looks up every row view once; because holders are reused, onBindViewHolder must set each
     * conditional property on every bind.
     */
    public class CurrentChatViewHolder extends RecyclerView.ViewHolder{

        ConstraintLayout chat_constraintLayout;
        public TextView chatmessage, DATE, username, userNameOnAudio, userToReplyToName, other_user_message,
                durationTextView, expand_text;
        ImageView chat_image, replyBtn, other_user_ChatImage;
        CircleImageView profilePicture;

        LinearLayoutCompat showVoiceLayout, replyHolderMount;
        LinearLayout chatLayout, audioPlayerCover;

        CircleImageView play_audio;

        CircleImageView pause_audio, messageInfo, voiceAudioInfo;

        TextView initialNameChar;

        LinearLayout profilePicLayout;

        ProgressBar progressBar;
        CircleImageView showAudio;

        SeekBar seekBar;
        ConstraintLayout chatVoiceNote;
        public TextView audioTimeTextview;

        /**
         * Separate delivery checkers for the text bubble and the voice bubble, driven by the two
         * adapter flags.
         */
        ImageView plain_message_sent_checker, chat_audio_sent_checker;

        public CurrentChatViewHolder(@NonNull View itemView){
            super(itemView);

            expand_text = itemView.findViewById(R.id.seeMore_text);
            showAudio = itemView.findViewById(R.id.ShowAudio);
            showVoiceLayout = itemView.findViewById(R.id.show_voice_layout);
            chat_constraintLayout = itemView.findViewById(R.id.chatConstraintLayout);
            chatVoiceNote = itemView.findViewById(R.id.voicePlayerView);
            chatmessage = itemView.findViewById(R.id.chatmessage);
            profilePicture = itemView.findViewById(R.id.senderPicture);
            chat_image = itemView.findViewById(R.id.chat_image);
            username = itemView.findViewById(R.id.username);
            DATE = itemView.findViewById(R.id.date_message);
            replyBtn = itemView.findViewById(R.id.replyToChat);
            plain_message_sent_checker = itemView.findViewById(R.id.chat_delivered_info);

            chatLayout = itemView.findViewById(R.id.chatContainerLayout);

            userNameOnAudio = itemView.findViewById(R.id.usernameOnAudio);
            audioPlayerCover = itemView.findViewById(R.id.audioPlayerCover);

            other_user_ChatImage = itemView.findViewById(R.id.other_user_ChatImage);
            userToReplyToName = itemView.findViewById(R.id.userToReplyTo);
            other_user_message = itemView.findViewById(R.id.otherUserMessage);

            replyHolderMount = itemView.findViewById(R.id.replyHolderMount);

            chat_audio_sent_checker = itemView.findViewById(R.id.chat_audio_sent_checker);

            play_audio = itemView.findViewById(R.id.play_button);
            pause_audio = itemView.findViewById(R.id.pause_button);

            seekBar = itemView.findViewById(R.id.seekbar);

            audioTimeTextview = itemView.findViewById(R.id.timeForAudioMessage);
            durationTextView = itemView.findViewById(R.id.audio_duration);

            messageInfo = itemView.findViewById(R.id.messageInfo);
            voiceAudioInfo = itemView.findViewById(R.id.voiceAudioInfo);

            initialNameChar = itemView.findViewById(R.id.initialNameChar);

            profilePicLayout = itemView.findViewById(R.id.profilePicLayout);

            progressBar = itemView.findViewById(R.id.progress_bar);
        }
    }
}
