/*
 * Binds a list of chat messages to rows of a RecyclerView, one shared row layout for all of them.
 * On each bind the row is styled as outgoing or incoming by comparing the signed-in user's
 * registered email with the sender's email. It then fills in the text, image, voice note, reply
 * preview and sender avatar, showing or hiding parts of the one layout. Avatars come from a
 * one-shot Realtime Database read followed by a Glide load. Voice notes are cached in the app's
 * external files directory, fetched from Firebase Storage when missing, and handed to
 * MyAudioPlayer. Selection lives in adapter fields: a long press reports the message to the
 * activity callback and highlights the row, and a later tap on any row clears it through a local
 * broadcast.
 */
package com.renralia.hrmwbkslite.adapter;

import android.animation.AnimatorSet;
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
import com.renralia.hrmwbkslite.model.PrevChatsModel;
import com.renralia.hrmwbkslite.securityClass.Helper;
import com.google.android.material.snackbar.BaseTransientBottomBar;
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
 * Rows are recycled, so each toggled view is set to both its shown and its hidden state across the
 * branches of onBindViewHolder. Otherwise a holder would keep the look of the message it showed
 * before.
 */
public class PrevChatsAdapter extends RecyclerView.Adapter<PrevChatsAdapter.PrevChatsViewHolder> {

    private boolean isExpanded = false;
    /**
     * Used for resources, drawables, the user details lookup, the external files directory,
     * network checks and starting activities.
     */
    final Context context;
    /**
     * Kept by reference, not copied. Rows read it by position and getItemCount returns its size,
     * so a caller that changes it must also call the matching notify method.
     */
    final ArrayList<PrevChatsModel> chatModels;
    /**
     * Supplies the signed-in user's details and the relative time text for each row.
     */
    GeneralFunctionalClass functionalClass = new GeneralFunctionalClass();
    /**
     * Used here only to sanitize the avatar lookup key into a database path segment.
     */
    CustomTextTrimmer trimmer = new CustomTextTrimmer();
    MyGeneralClass myGeneralClass = new MyGeneralClass();
    /**
     * One adapter-wide counter, not one per row. Laying out any message longer than 30 lines
     * resets it to 30, and each "see more" tap raises it by 10.
     */
    private int visibleLines;
    AnimatorSet animatorSet = new AnimatorSet();
    /**
     * -1 means no row is selected. onBindViewHolder highlights the row whose position equals this
     * value.
     */
    private int itemSelectedPosition=-1;
    /**
     * Set by a long press and read by the plain-tap listener, so a tap clears a selection only
     * when one exists.
     */
    private boolean isChatSelected = false;
    /**
     * Receives reply requests and selection events for the hosting screen.
     */
    private ChatRoomActivityCallback callback;


    public PrevChatsAdapter(Context context, ArrayList<PrevChatsModel> chatModels, ChatRoomActivityCallback callback) {
        this.context = context;
        this.chatModels = chatModels;
        this.callback = callback;
    }

    /**
     * viewType is not used. Every row inflates the same layout, and text, image and audio rows
     * differ only in which of its views bind makes visible.
     */
    @NonNull
    @Override
    public PrevChatsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = layoutInflater.inflate(R.layout.chat_layout,parent,false);
        PrevChatsViewHolder myViewHolder = new PrevChatsViewHolder(view);
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull PrevChatsViewHolder holder, int position) {

        // The model is captured by the listeners set below, so a click acts on the message that
        // was bound last to this holder.
        final PrevChatsModel chatModel = chatModels.get(position);
        // Fetched again on every bind, so a change of signed-in user shows up as rows are rebound.
        GeneralFunctionalClass.User user = functionalClass.getUserDetailsOnly(context);

        // A message counts as outgoing only when a registered email exists and matches the sender
        // exactly. A null regEmail, or a different email, takes the incoming branch.
        if (user.regEmail != null && user.regEmail.equals(chatModel.getUser_email())){

            // Right-to-left direction reverses the order of the row's children, so an outgoing
            // bubble sits on the opposite side from an incoming one.
            holder.chatLayout.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            holder.chat_constraintLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.chat_bubble_outgoing_lyt));
            holder.chat_constraintLayout.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#DCF8C6")));
            holder.showVoiceLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.chat_bubble_outgoing_lyt));
            holder.showVoiceLayout.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#53544e")));
            holder.chatmessage.setTextColor(Color.BLACK);
            holder.showAudio.setCircleBackgroundColor(context.getResources().getColor(R.color.Bangladesh_Green));
            holder.play_audio.setCircleBackgroundColor(context.getResources().getColor(R.color.Bangladesh_Green));
            holder.pause_audio.setCircleBackgroundColor(context.getResources().getColor(R.color.Bangladesh_Green));
            // Outgoing rows hide the avatar and the info buttons and show the double-tick marks.
            // The incoming branch reverses every one of these.
            holder.profilePicture.setVisibility(View.GONE);
            holder.messageInfo.setVisibility(View.GONE);
            holder.voiceAudioInfo.setVisibility(View.GONE);
            holder.plain_message_sent_checker.setImageResource(R.drawable.double_checkmark);
            holder.chat_audio_sent_checker.setImageResource(R.drawable.double_checkmark);
            holder.plain_message_sent_checker.setVisibility(View.VISIBLE);
            holder.chat_audio_sent_checker.setVisibility(View.VISIBLE);
            holder.profilePicLayout.setVisibility(View.GONE);

        }else {

            holder.chatLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            holder.chat_constraintLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.chat_bubble_incoming_lyt));
            holder.chat_constraintLayout.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#ECE5DD")));
            holder.showVoiceLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.chat_bubble_incoming_lyt));
            holder.showVoiceLayout.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#53544e")));
            holder.chatmessage.setTextColor(Color.BLACK);
            holder.showAudio.setCircleBackgroundColor(context.getResources().getColor(R.color.zoom_blue));
            holder.profilePicture.setVisibility(View.VISIBLE);
            // The sent-tick views are hidden here; the outgoing branch makes them visible again.
            holder.plain_message_sent_checker.setVisibility(View.GONE);
            holder.chat_audio_sent_checker.setVisibility(View.GONE);
            holder.messageInfo.setVisibility(View.VISIBLE);
            holder.voiceAudioInfo.setVisibility(View.VISIBLE);
            holder.play_audio.setCircleBackgroundColor(context.getResources().getColor(R.color.zoom_blue));
            holder.pause_audio.setCircleBackgroundColor(context.getResources().getColor(R.color.zoom_blue));
            holder.profilePicLayout.setVisibility(View.VISIBLE);

        }

        // A non-empty message goes through the trimming and link logic. An empty but non-null
        // message gets a fixed symbol in place of text and no "see more". A null message changes
        // neither view here.
        if (chatModel.getMessage() != null && !chatModel.getMessage().isEmpty()){
            handleChatMessageDisplay(holder.chat_constraintLayout,holder.chatmessage,holder.expand_text,position);
        }else if (chatModel.getMessage() != null && chatModel.getMessage().isEmpty()){
            holder.chatmessage.setText("\uD83D\uDCF7");
            holder.expand_text.setVisibility(View.GONE);
        }

        final String finalUserName;
        // The current display name is looked up by the sender's email. The name stored on the
        // message is used only when that lookup returns null.
        String UserName = myGeneralClass.DisplayUserNameFromRealtimeDB(chatModel.getUser_email());
        if (UserName == null){
            holder.username.setText(chatModel.getUser_name());
        }else{
            holder.username.setText(UserName);
        }

        // Runs after the name and text are set, so a message without a sender email always shows
        // the deleted-message strings in place of both.
        if (chatModel.getUser_email() == null || chatModel.getUser_email().isEmpty()){
            holder.username.setText(context.getString(R.string.delete_message));
            holder.chatmessage.setText(context.getString(R.string.delete_unknown_message));
        }

        holder.DATE.setText(functionalClass.formatTimePassedTimestamp(chatModel.getTimestamp()));

        // for users audio messages
        if (chatModel.getAudio_url() != null && !chatModel.getAudio_url().isEmpty()){

            // The audio caption uses the same name choice as the header: the looked-up name, else
            // the stored one.
            String fullUserName = (UserName != null? UserName : chatModel.getUser_name());

            // Audio rows hide the text bubble and show the voice layout. The player slider,
            // chatVoiceNote, stays hidden until prepareAudioFile has a local file to play.
            holder.chat_constraintLayout.setVisibility(View.GONE);
            holder.showVoiceLayout.setVisibility(View.VISIBLE);
            holder.audioPlayerCover.setVisibility(View.VISIBLE);
            holder.userNameOnAudio.setText(fullUserName);
            holder.DATE.setText(functionalClass.formatTimePassedTimestamp(chatModel.getTimestamp()));
            holder.chatVoiceNote.setVisibility(View.GONE);

        }else {
            holder.chatVoiceNote.setVisibility(View.GONE);
            holder.showVoiceLayout.setVisibility(View.GONE);
            holder.audioPlayerCover.setVisibility(View.GONE);
            holder.chat_constraintLayout.setVisibility(View.VISIBLE);
        }

        // open image in full sizes
        holder.chat_image.setOnClickListener(v -> {
            // The image URL is read when the tap happens, from the model captured at bind time.
            String downloadUri = chatModel.getChat_image();
            //Image intent
            Intent intent = new Intent(v.getContext(), DownLoad_Image.class);
            intent.putExtra("image", downloadUri);
            v.getContext().startActivity(intent);
        });

        // This check runs after the audio check. A message that has both an image and an audio URL
        // therefore shows the text bubble again, holding the image.
        if (chatModel.getChat_image() != null && !chatModel.getChat_image().isEmpty()){
            // Glide is given the application context, so the load is not tied to the lifecycle of
            // this row's view.
            Glide.with(holder.chat_image.getContext().getApplicationContext()).load(chatModel.getChat_image()).into(holder.chat_image);
            holder.chat_constraintLayout.setVisibility(View.VISIBLE);
            holder.chat_image.setVisibility(View.VISIBLE);
        }else {
            holder.chat_image.setVisibility(View.GONE);
        }

        // Held in a final local so the reply, info and avatar code below can all capture the same
        // name.
        if (UserName == null){
            finalUserName = chatModel.getUser_name();
        }else {
            finalUserName = UserName;
        }

        // The sender's user code is passed as both the database key and the view tag. The chosen
        // name is used for the initials fallback.
        RealtimeProfilePicture(chatModel.getUsercode(),finalUserName,holder.profilePicture,holder.initialNameChar,position);

        // open profile picture in full size
        holder.profilePicture.setOnClickListener(v -> {

            // Opens the full-size view only when the message carries a profile URL. This is the
            // URL stored on the message, not the one read from the database for the avatar.
            if (chatModel.getProfile() != null && !chatModel.getProfile().isEmpty()){
                //Image intent
                Intent intent = new Intent(v.getContext(), DownLoad_Image.class);
                intent.putExtra("image", chatModel.getProfile());
                v.getContext().startActivity(intent);
            }

        });

        // for reply display to other users chats
        if (chatModel.getReplyTo() != null && !chatModel.getReplyTo().isEmpty()){
            // The reply views are switched on here and hidden below for messages without replyTo.
            handleReplyChat(holder.replyHolderMount,holder.userToReplyToName,holder.other_user_message,holder.other_user_ChatImage,position);
        }else {
            holder.replyHolderMount.setVisibility(View.GONE);
        }

        // for click to reply
        holder.replyBtn.setOnClickListener(v -> callback.onReplyChat(chatModel.getMessage(),finalUserName,chatModel.getChat_image(),chatModel.getAudio_url()));


        // for playing user's audio note
        holder.showAudio.setEnabled(true);
        // Each tap runs prepareAudioFile, which builds a new player and binds the play and pause
        // buttons to it.
        holder.showAudio.setOnClickListener(v -> {
            prepareAudioFile(holder.audioTimeTextview, holder.durationTextView, holder.seekBar, holder.play_audio,holder.pause_audio,holder.chatVoiceNote, holder.progressBar, chatModel.getAudio_url(), v);
            // This disables the button so a second tap does not create a second player and a
            // second download. It is enabled again on every bind, after a failed download and
            // when offline.
            holder.showAudio.setEnabled(false);
        });

        // handles the longer selection of an item
        holder.itemView.setOnLongClickListener(v -> {
            // The same selection handler is attached to the row, the image and the message text
            // below. Those two child views handle their own touches (an image click listener, a
            // link movement method), so a long press on them would not reach the row's listener.
            handleSelection(v,chatModel.getMessageID(),chatModel.getChat_image(),chatModel.getAudio_url(),chatModel.getMessage(),position);
            return true;
        });

        holder.chat_image.setOnLongClickListener(v -> {
            handleSelection(v,chatModel.getMessageID(),chatModel.getChat_image(),chatModel.getAudio_url(),chatModel.getMessage(),position);
            return true;
        });

        holder.chatmessage.setOnLongClickListener(v -> {
            handleSelection(v,chatModel.getMessageID(),chatModel.getChat_image(),chatModel.getAudio_url(),chatModel.getMessage(),position);
            return true;
        });

        // this managed the selection
        holder.itemView.setOnClickListener(v -> {
            // A plain tap does nothing unless a chat is selected. It redraws the selected row,
            // which may be a different row from the one tapped.
            if (isChatSelected){
                handleDeselection(itemSelectedPosition);
                isChatSelected = false;
            }
        });

        // this applies color to chat if chat is selected
        if (itemSelectedPosition != -1 &&itemSelectedPosition == position){
            // highlight chat
            applySelectionColor(holder.chatLayout);
        }else{
            // Needed for recycled holders: a holder that showed the selected row keeps its
            // highlight unless it is cleared here.
            removeSelectionColor(holder.chatLayout);
        }

        // this provides message/date info
        holder.messageInfo.setOnClickListener(v -> inflateMessageInfo(v,"typed message",finalUserName,chatModel.getDate_sent(),chatModel.getChat_image()));

        // Same popup as for text, with the audio wording. The image URL is passed through as well.
        holder.voiceAudioInfo.setOnClickListener(v -> inflateMessageInfo(v,"audio message",finalUserName,chatModel.getDate_sent(),chatModel.getChat_image()));

    }


    @Override
    public int getItemCount() {
        // The row count follows the shared list directly.
        return chatModels.size();
    }

    /*
       This class holds the layout views
    */
    public class PrevChatsViewHolder extends RecyclerView.ViewHolder{
        /**
         * The view lookups run once per holder in the constructor below, not on every bind.
         */
        CircleImageView showAudio, play_audio, pause_audio, voiceAudioInfo, profilePicture, messageInfo;
        ConstraintLayout chat_constraintLayout, chatVoiceNote;
        public TextView chatmessage;
        ImageView chat_image;
        public TextView username;
        TextView initialNameChar;
        public TextView DATE;
        ImageView replyBtn;
        LinearLayoutCompat showVoiceLayout,replyHolderMount;
        public TextView expand_text;
        ImageView plain_message_sent_checker, other_user_ChatImage, chat_audio_sent_checker;
        LinearLayout chatLayout, audioPlayerCover, profilePicLayout;
        public TextView userNameOnAudio;
        public TextView userToReplyToName, other_user_message;
        SeekBar seekBar;
        public TextView audioTimeTextview, durationTextView;
        ProgressBar progressBar;

        /**
         * Every id is resolved from the single chat_layout inflated in onCreateViewHolder.
         */
        public PrevChatsViewHolder(@NonNull View itemView) {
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
            messageInfo = itemView.findViewById(R.id.messageInfo);
            chatLayout = itemView.findViewById(R.id.chatContainerLayout);
            audioPlayerCover = itemView.findViewById(R.id.audioPlayerCover);
            userNameOnAudio = itemView.findViewById(R.id.usernameOnAudio);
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
            voiceAudioInfo = itemView.findViewById(R.id.voiceAudioInfo);
            initialNameChar = itemView.findViewById(R.id.initialNameChar);
            profilePicLayout = itemView.findViewById(R.id.profilePicLayout);
            progressBar = itemView.findViewById(R.id.progress_bar);

        }
    }

    /*
        This manages the common information about the message displayed
     */
    private void inflateMessageInfo(View v, String from, String userName, String date, String url) {
        // Create a popup window
        if(from.equals("typed message")){

            // The wording depends on the kind of message. For typed messages the image URL is
            // forwarded, so the popup can include the picture.
            String confirmationMessage = "message was sent to the chat room on "+date+" by "+userName;

            // The first argument is null and the four middle strings are empty. The color resource
            // is passed as an id, not as a resolved color.
            GeneralFunctionalClass.showPopupWindow(null,context,v,confirmationMessage,url,"","","","", R.color.Teal_Green);

        }else if (from.equals("audio message")){

            String confirmationMessage = "Voice audio was sent to the chat room on "+date+" by "+userName;

            // The audio branch sends an empty string where the typed branch sends the image URL.
            GeneralFunctionalClass.showPopupWindow(null,context,v,confirmationMessage,"","","","","",R.color.Teal_Green);

        }
    }

    /*
        Deals with selected chat
    */
    private void handleSelection(View view,String messageId, String imageUrl, String audioUrl,  String message, int position){
        // The activity receives the message id, the image, audio and text, two fixed flags (false,
        // then true) and the row position before any redraw happens.
        callback.onChatSelected(messageId,imageUrl,audioUrl,message,false,true, position);
        // The previously selected row is redrawn too, so only the new one stays highlighted.
        notifyItemChanged(itemSelectedPosition);
        // Updated before the new row is notified, so its rebind sees a match and applies the
        // highlight.
        itemSelectedPosition = position;
        // Notify the adapter that the item has changed
        notifyItemChanged(position);
        // Lets the next plain tap on any row clear this selection.
        isChatSelected = true;
        // The hint tells the user that a tap clears the selection, which the itemView click
        // listener does.
        Snackbar.make(view,"Click beside chat to deselect",BaseTransientBottomBar.LENGTH_LONG).show();
    }

    /*
        Managed the deselection of a selected chat
     */
    public void handleDeselection(int position){
        // tell listeners that the chat was deselected
       Intent intent = new Intent("com.renralia.hrmwbkslite.ACTION_CHAT_SELECTION");
       // Receivers registered for this action string read the "action" extra to learn that the
       // selection was cleared.
       intent.putExtra("action", "deselected");
       // Sent through LocalBroadcastManager, so it stays inside this app's process.
       LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

        // Reset before the notify, so the rebind finds no match and removes the highlight.
        // isChatSelected is not changed here; the row tap listener clears it after this call.
        itemSelectedPosition = -1;
        // Notify the adapter that the item has changed
        notifyItemChanged(position);
    }

    /*
        Applies the correct color for chat selection
     */
    private void applySelectionColor(View item){
        // On API 23 and above the highlight is drawn as the foreground, so the bubble backgrounds
        // underneath stay intact.
        Drawable highlightDrawable = AppCompatResources.getDrawable(context, R.drawable.highlight_drawable_color);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Use foreground drawable for newer devices
            item.setForeground(highlightDrawable);
        } else {
            // Use background drawable for older devices
            item.setBackground(highlightDrawable);
        }
    }

    /*
        Applies the color that provides transparency to layout
     */
    private void removeSelectionColor(View item){
        // Undoes the highlight on the same layer it was set on. On older devices chatLayout's
        // background is replaced by the transparent drawable.
        Drawable transparentDrawable = AppCompatResources.getDrawable(context, R.drawable.transparent_drawable_color);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Use foreground drawable for newer devices
            item.setForeground(transparentDrawable);
        } else {
            // Use background drawable for older devices
            item.setBackground(transparentDrawable);
        }
    }

    /*
        This manages the handling of a text message
     */
    private void handleChatMessageDisplay(View chat_constraintLayout, TextView chatmessage, TextView expand_text, int position){

        // A fresh trimmer for each call, separate from the adapter's field.
        CustomTextTrimmer trimmer = new CustomTextTrimmer();
        // all the logic to determine how many text is to be displayed in a chat
        chat_constraintLayout.setVisibility(View.VISIBLE);
        // The trimmer sets the text on the view. The link and line rules below act on that text.
        trimmer.insertTextFromDb(chatmessage,chatModels.get(position).getMessage());
        chatmessage.setMaxLines(Integer.MAX_VALUE);
        // Define a callback to be executed after layout is done
        chatmessage.post(() -> {
            // Get the number of lines in the text view after layout
            int lines = chatmessage.getLineCount();
            // Messages of 30 lines or fewer get no line cap; the cap of a recycled holder was
            // lifted above, before the text was measured.
            if (lines > 30){
                // Worked example for a 55-line message: it opens at 30 lines. Taps take it to 40,
                // then 50, then min(60, 55) = 55. That equals the total, so the cap is lifted and
                // the button is hidden.
                expand_text.setVisibility(View.VISIBLE);

                // Set maximum number of lines to display
                visibleLines = 30; // Start with 30 visible lines
                chatmessage.setMaxLines(visibleLines);
                // Replaces any listener from an earlier bind. The lambda captures this layout's
                // line count.
                expand_text.setOnClickListener(v -> {
                    // Math.min keeps the count at or below the real line total, so the final step
                    // is always the full-expand branch.
                    visibleLines = Math.min(visibleLines + 10, lines); // Increase visible lines by 10
                    if (visibleLines >= lines) {
                        // If we reach the total number of lines, fully expand the text view
                        chatmessage.setMaxLines(Integer.MAX_VALUE);
                        expand_text.setVisibility(View.GONE);
                    } else {
                        chatmessage.setMaxLines(visibleLines);
                    }
                });
            }else {
                // Hide the "See More" button if there are not enough lines
                expand_text.setVisibility(View.GONE);
            }
        });

        // The auto-link mask applies to text set later, and addLinks marks up the text already in
        // the view. The movement method is what makes the link spans respond to taps.
        chatmessage.setLinksClickable(true);
        chatmessage.setAutoLinkMask(Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);
        chatmessage.setMovementMethod(LinkMovementMethod.getInstance());
        Linkify.addLinks(chatmessage, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);
    }

    /*
        This provides all logic for replying to chats
     */
    private void handleReplyChat(View replyHolderMount, View userToReplyToName, View other_user_message, View other_user_ChatImage, int position){
        // Callers reach this only when replyTo is non-empty. The header shows that value as is.
        replyHolderMount.setVisibility(View.VISIBLE);
        ((TextView) userToReplyToName).setText(chatModels.get(position).getReplyTo());

        // An empty quoted text stands for a reply to an image, so the same fixed symbol used for
        // image-only messages is shown.
        if (!chatModels.get(position).getMessageRepliedTo().isEmpty()){
            ((TextView) other_user_message).setText(chatModels.get(position).getMessageRepliedTo());
        }else {
            ((TextView) other_user_message).setText("\uD83D\uDCF7");
        }

        // The reply image view is shown for replies that carry an image and hidden otherwise.
        if (chatModels.get(position).getChatImageRepliedTo() != null && !chatModels.get(position).getChatImageRepliedTo().isEmpty()){
            // The thumbnail loads through the application context, like the main chat image.
            other_user_ChatImage.setVisibility(View.VISIBLE);
            Glide.with(other_user_ChatImage.getContext().getApplicationContext()).load(chatModels.get(position).getChatImageRepliedTo()).into(((ImageView) other_user_ChatImage));
        }else{
            other_user_ChatImage.setVisibility(View.GONE);
        }
    }

    /*
        This is used to load the profile picture. It reads the current picture from the realtime database.
     */
    private void RealtimeProfilePicture(String user_email, String userName, CircleImageView profilePicture, TextView initialNameChar, int position){

        // The tag marks which sender this view is currently bound to. Every async result below
        // compares against it and returns early on a mismatch.
        profilePicture.setTag(user_email);
        // An empty or null key skips the network entirely and goes straight to the initials
        // fallback at the end.
        if (user_email != null && !user_email.isEmpty()){
            Helper helper = new Helper();
            // callNetworkAction, further down, runs exactly one of these two callbacks based on
            // connectivity.
            CheckNetwork network = new CheckNetwork(context, new NetworkAction() {
                @Override
                public void whenOnline() {

                    // Retrieve data from the database
                    DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference(helper.UsersRef() + "/" + trimmer.sanitizeText(user_email));
                    // A single read, not a live listener, so a later change to the picture shows
                    // up only when the row is bound again.
                    databaseReference.addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                            // Example: a holder bound to sender A is rebound to B before A's read
                            // returns. The tag is now B, so A's result is dropped here.
                            if (!user_email.equals(profilePicture.getTag())) return;
                            // When no record exists for the sender, the avatar and initials views
                            // are left as they were.
                            if (dataSnapshot.exists()) {
                                // Get user profile picture
                                String profileUrl = dataSnapshot.child("profile_pic").getValue(String.class);
                                if (profileUrl != null && !profileUrl.isEmpty()) {

                                    // Glide is bound to the application context, so this load is
                                    // not cancelled when the row scrolls away. A late result is
                                    // dropped if the holder has since been rebound to another
                                    // sender.
                                    Glide.with(profilePicture.getContext().getApplicationContext())
                                            .asBitmap()
                                            .load(profileUrl)
                                            .into(new CustomTarget<Bitmap>() {
                                                @Override
                                                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                                    // The same tag check again, because the bitmap can
                                                    // arrive after another rebind.
                                                    if (!user_email.equals(profilePicture.getTag())) return;
                                                    profilePicture.setImageBitmap(resource);
                                                }

                                                @Override
                                                public void onLoadCleared(@Nullable Drawable placeholder) {
                                                }
                                            });
                                    // Made visible before the bitmap arrives, so the view shows
                                    // whatever image it last held until onResourceReady replaces
                                    // it.
                                    profilePicture.setVisibility(View.VISIBLE);
                                    initialNameChar.setVisibility(View.GONE);
                                }else{
                                    // Without a stored picture, initials made from the display
                                    // name take the avatar's place.
                                    profilePicture.setVisibility(View.GONE);
                                    initialNameChar.setVisibility(View.VISIBLE);
                                    MyGeneralClass.trimLettersFromUserName(userName,initialNameChar);
                                }
                            }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {

                        }
                    });
                }

                @Override
                public void whenOffline() {
                    // Offline, no lookup is attempted and the initials are shown.
                    profilePicture.setVisibility(View.GONE);
                    initialNameChar.setVisibility(View.VISIBLE);
                    MyGeneralClass.trimLettersFromUserName(userName,initialNameChar);
                }
            });
            // Starts the connectivity check that chooses between whenOnline and whenOffline above.
            network.callNetworkAction();

        }else {
            profilePicture.setVisibility(View.GONE);
            initialNameChar.setVisibility(View.VISIBLE);
            MyGeneralClass.trimLettersFromUserName(userName,initialNameChar);
        }

    }

    /*
        This performs the logic associated with preparing an audio playback
     */
    private void prepareAudioFile(TextView audioTimeTextView, TextView durationTextView, SeekBar seekBar, CircleImageView play_button, CircleImageView pause_button, View voiceOutMessageSlider, ProgressBar progress_bar, String audioNoteUrl, View clickedView) {

        // A new player for every call, bound to this row's time, duration, seek bar and buttons.
        // The play and pause listeners set below point at this instance.
        MyAudioPlayer audioPlayer = new MyAudioPlayer(audioTimeTextView, durationTextView, seekBar, play_button, pause_button);

        // The local cache name comes from the storage URL. When no name can be derived, the code
        // goes to the report snackbar at the end instead of downloading.
        String localFileName = MyGeneralClass.getNameFromStorageUrl(audioNoteUrl);
        if (localFileName != null && !localFileName.isEmpty()){

            // The cache lives in the app's external files directory. An existing file is played
            // right away with no network use, so each note is downloaded at most once while its
            // file stays in place.
            File file = new File(context.getExternalFilesDir(null), localFileName);
            if (file.exists()){
                String audioFilePath = file.getAbsolutePath();
                audioPlayer.prepareAudio(audioFilePath);
                voiceOutMessageSlider.setVisibility(View.VISIBLE);
                durationTextView.setVisibility(View.VISIBLE);
            }else {
                // The bar is hidden again on success, on failure and when offline.
                progress_bar.setVisibility(View.VISIBLE);

                CheckNetwork network = new CheckNetwork(context, new NetworkAction() {
                    @Override
                    public void whenOnline() {

                        // The stored value must be a full Firebase Storage URL for
                        // getReferenceFromUrl to resolve it.
                        StorageReference storageReference = FirebaseStorage.getInstance().getReferenceFromUrl(audioNoteUrl);

                        // On a failed download the partial file is deleted, the progress bar is
                        // hidden, show-audio is enabled again and a message is shown.
                        storageReference.getFile(file).addOnSuccessListener(taskSnapshot -> {
                            // Rebuilds the same path as the download target, so the player is
                            // given the file that was just written.
                            File audioFile = new File(context.getExternalFilesDir(null), localFileName);
                            String audioFilePath = audioFile.getAbsolutePath();
                            audioPlayer.prepareAudio(audioFilePath);
                            progress_bar.setVisibility(View.GONE);
                            voiceOutMessageSlider.setVisibility(View.VISIBLE);
                            durationTextView.setVisibility(View.VISIBLE);
                        }).addOnFailureListener(e -> {
                            // Removed so that the next tap does not find a partial file and try to
                            // play it.
                            file.delete();
                            progress_bar.setVisibility(View.GONE);
                            // clickedView is the show-audio button the caller disabled, so
                            // enabling it here allows a retry.
                            clickedView.setEnabled(true);
                            Snackbar.make(clickedView,"Audio could not be downloaded",BaseTransientBottomBar.LENGTH_LONG).show();
                        });

                    }

                    @Override
                    public void whenOffline() {
                        // Offline only when the file is not cached. Cached notes were already
                        // prepared above.
                        Snackbar.make(clickedView,"Your internet connection is off",BaseTransientBottomBar.LENGTH_LONG).show();
                        progress_bar.setVisibility(View.GONE);
                        clickedView.setEnabled(true);
                    }
                });

                // Starts the connectivity check that chooses between the download and the offline
                // message.
                network.callNetworkAction();
            }
            // Set the click listener for the play button
            play_button.setOnClickListener(v -> audioPlayer.playAudio());

            // Set the click listener for the pause button
            pause_button.setOnClickListener(v -> audioPlayer.pauseAudio());

        }else{
            // An indefinite snackbar stays until dismissed. Its action opens the Contact screen.
            Snackbar.make(clickedView,"audio playback error. send feedback to support team.",BaseTransientBottomBar.LENGTH_INDEFINITE)
                    .setTextMaxLines(10)
                    .setAction("report", v1 -> context.startActivity(new Intent(context, Contact.class)))
                    .show();
        }
    }
}
