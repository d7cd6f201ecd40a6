/*
 * Runs a group chat screen. Chats from earlier visits sit in one list and chats from the current
 * session sit in a second list, both inside one NestedScrollView. The user can send text, a picked
 * or cropped image with a caption, or a recorded voice clip. Every send writes a map to the
 * Firestore "CHAT3" collection under a time-based ID, then reads that document back. Only once its
 * server timestamp is present does the send mark the chat as sent, save it through ChatRoomStore
 * and HandleStoreDocID, and send notifications. Reply fields are shared by the swipe handlers,
 * onReplyChat and the send methods. Selection fields filled by onChatSelected drive copy, share
 * and delete until a local broadcast clears them.
 */
package com.renralia.hrmwbkslite;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.widget.NestedScrollView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.renralia.hrmwbkslite.Databases.ChatRoomStore;
import com.renralia.hrmwbkslite.UtilityClass.AudioRecorder;
import com.renralia.hrmwbkslite.UtilityClass.ChatRoomExtendedClass;
import com.renralia.hrmwbkslite.UtilityClass.CustomTextTrimmer;
import com.renralia.hrmwbkslite.UtilityClass.GeneralFunctionalClass;
import com.renralia.hrmwbkslite.UtilityClass.HandleStoreDocID;
import com.renralia.hrmwbkslite.UtilityClass.MyAudioPlayer;
import com.renralia.hrmwbkslite.UtilityClass.MyGeneralClass;
import com.renralia.hrmwbkslite.UtilityClass.NetworkChangeReceiver;
import com.renralia.hrmwbkslite.UtilityClass.UserAccountStatus;
import com.renralia.hrmwbkslite.adapter.ChatAdapter;
import com.renralia.hrmwbkslite.adapter.PrevChatsAdapter;
import com.renralia.hrmwbkslite.interfaces.ChatRoomActivityCallback;
import com.renralia.hrmwbkslite.interfaces.NetworkAction;
import com.renralia.hrmwbkslite.model.ChatModel;
import com.renralia.hrmwbkslite.model.PrevChatsModel;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.Timestamp;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * The activity passes itself as the last constructor argument to both adapters and to every
 * AudioRecorder it makes, so their events come back through the ChatRoomActivityCallback methods
 * below.
 */
public class ChatRoom extends AppCompatActivity implements ChatRoomActivityCallback {
    /**
     * The only use of this player in the activity is in onDestroy, which releases it and shuts
     * down its executor.
     */
    MyAudioPlayer myAudioPlayer = new MyAudioPlayer();
    CircleImageView pause_btn, cancelReplyHolderMount, stop_btn, resume_btn, scroll_to_bottom, recordOrSendMessage, help_btn;
    EditText chat_box;
    ImageView chatWallpaper, deleteRecording, other_user_ChatImage, copyChat, shareChat, deleteChat, moreVertIcon,
            attachImage, backArrow, cropImagePickerBtn, emojis_btn;
    ConstraintLayout constraintLayout, replyHolderMount;
    MaterialCardView optRoundCardView;
    NestedScrollView nestedScrollView;
    /**
     * The reply fields start as null. Swipes and onReplyChat fill them, and
     * resetReplyCallbackValues sets them to empty strings. The send methods copy them into
     * outgoing chats exactly as they stand.
     */
    String wallpaperUrl, messageRepliedTo, replyTo, chatImageRepliedTo, model_swiped_audio, model_swiped_Message,
            model_swiped_Image, model_swiped_Name;
    LinearLayout recordView;
    RecyclerView prev_chats_view, chat_collection;
    TextView userToReplyToName, recordingTimeTextView, other_user_message;
    AudioRecorder audioRecorder;
    FirebaseFirestore firestore;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    SendNotification notification;
    /**
     * These hold the chat picked through onChatSelected and feed the copy, share and delete
     * buttons. ResetViewsAndVariables empties the strings and sets the position to -1.
     */
    public String chatDocumentID, chatDocAudio, chatDocImage, chatDocMessage;
    public int chatDocPosition;
    UserAccountStatus userAccountStatus;
    ViewStub viewStub;
    public static CollectionReference MAIN_CHAT_DATABASE;
    BroadcastReceiver chatDeletedReceiver, chatSelectionReceiver;
    HandleStoreDocID handleStoreDocID;
    /**
     * This is the "visit" preference read in onCreate. It decides between loading earlier chats
     * remotely and loading them from the local store, and onDestroy writes it back.
     */
    boolean isFirstVisit;
    LocalBroadcastManager localBroadcastManager;
    private NetworkChangeReceiver networkChangeReceiver;
    ChatRoomStore chatRoomStore;
    GeneralFunctionalClass.User user;
    ArrayList<PrevChatsModel> prevChatsModels;
    ArrayList<ChatModel> currentChatModels;
    PrevChatsAdapter prevChatsAdapter;
    ChatAdapter currentChatsAdapter;
    ChatRoomExtendedClass chatRoomExtendedClass;
    CustomTextTrimmer textTrimmer = new CustomTextTrimmer();
    GeneralFunctionalClass functionalClass = new GeneralFunctionalClass();
    private boolean isCurrentChatSelected = false;
    /**
     * imageUri is the image the caption dialog will upload. Both pickers and the crop result write
     * to it, and openImagePickerDialog only replaces it when given a Uri with non-empty text.
     */
    Uri imageUri, croppedImageUri;
    /**
     * Each send method sets its sent flag to false at the start and to true after the read-back.
     * The click listener reads isTypingEvent to choose sending text over recording. wasOnline is
     * set to true on the first online event and is never set back to false.
     */
    public boolean isChatSent = false, isChatAudioSent = false, isTypingEvent = false, wasOnline = false;
    /**
     * The handler is built while the activity is being constructed, so its posted scrolls run on
     * that same thread's queue. onDestroy removes every pending post.
     */
    Handler scrollDownHandler = new Handler();


    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which is why these two calls
        // come first.
        this.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        this.supportRequestWindowFeature(AppCompatDelegate.FEATURE_SUPPORT_ACTION_BAR_OVERLAY);
        setContentView(R.layout.activity_chat_room);
        // initViews has to run before initClasses because UserAccountStatus is given
        // optRoundCardView, and that view must already have been found.
        initViews();
        initClasses();
        prev_chats_view.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        prevChatsModels = new ArrayList<>();
        prevChatsAdapter = new PrevChatsAdapter(this, prevChatsModels, this);
        prev_chats_view.setItemAnimator(new DefaultItemAnimator());
        prev_chats_view.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        prev_chats_view.setAdapter(prevChatsAdapter);

        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(RecyclerView.VERTICAL);
        // Stacking from the end lays rows out from the bottom, so the newest current chat sits
        // next to the input bar.
        manager.setStackFromEnd(true);
        chat_collection.setLayoutManager(manager);
        currentChatModels = new ArrayList<>();
        // The adapter and this activity share currentChatModels. The send methods append to the
        // list directly and then notify the adapter of the position.
        currentChatsAdapter = new ChatAdapter(this, currentChatModels, this);

        chat_collection.setItemAnimator(new DefaultItemAnimator());
        chat_collection.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        chat_collection.setAdapter(currentChatsAdapter);
        // The "visit" flag defaults to true, so the first ever visit loads earlier chats from the
        // network (see whenOnline). Later visits read them from the local database. onDestroy
        // clears the flag once the screen has been online.
        sharedPreferences = getSharedPreferences("old chats4", Context.MODE_PRIVATE);
        isFirstVisit = sharedPreferences.getBoolean("visit", true);
        // Click listeners are set up before the network receiver is registered. An online event
        // can then use views and helpers that are already in place.
        handleClickListeners();
        handleNetworkChange();
        // On later visits the earlier chats come from the local database. On a first visit,
        // whenOnline fetches them remotely instead.
        if(!isFirstVisit) {
            chatRoomExtendedClass.FetchChatsFromLocalDB(prevChatsModels, prevChatsAdapter, scroll_to_bottom, nestedScrollView);
        }
        chatRoomExtendedClass.insertWallpaper(wallpaperUrl, chatWallpaper);
        // One swipe helper is attached to each list. Both write into the same reply fields, so
        // whichever swipe happened last decides the reply.
        swipeToReplyPreviousChats();
        swipeToReplyCurrentChats();
        handleOtherListeners();
        handleBroadcastReceivers();
        MyGeneralClass.CallOnBackPressed(this, null, true);
    }

    /**
     * Both local receivers end up in ResetViewsAndVariables, which hides the selection actions and
     * clears the selected chat. One reacts to a deletion flag, the other to a "deselected" action.
     */
    private void handleBroadcastReceivers() {
        chatDeletedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // If the extra is missing, the default of false applies and the broadcast is
                // ignored.
                if (intent.getBooleanExtra("chat deleted", false)) {
                    ResetViewsAndVariables();
                }
            }
        };
        // LocalBroadcastManager only delivers intents sent inside this app process. onDestroy
        // unregisters both receivers.
        localBroadcastManager.registerReceiver(chatDeletedReceiver, new IntentFilter("com.renralia.hrmwbkslite.ACTION_CHAT_DELETED"));

        chatSelectionReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getStringExtra("action");
                // Any action string other than "deselected" leaves the current selection in place.
                if (action.equals("deselected")) {
                    ResetViewsAndVariables();
                }
            }
        };
        localBroadcastManager.registerReceiver(chatSelectionReceiver, new IntentFilter("com.renralia.hrmwbkslite.ACTION_CHAT_SELECTION"));
    }

    private void handleClickListeners() {
        recordOrSendMessage.setOnClickListener(v -> {
            // One button does both jobs: with isTypingEvent true it sends the typed text,
            // otherwise the same tap starts a voice recording.
            if (isTypingEvent) {
                sendPlainMessage();
            } else {
                // Each tap builds a new AudioRecorder. The stop, pause, resume and delete buttons
                // then act on the recorder made by the latest tap.
                startRecording();
            }
        });
        stop_btn.setOnClickListener(view -> audioRecorder.stopRecording());
        // The pause and resume buttons are handed to the recorder, so it decides which one is
        // shown.
        pause_btn.setOnClickListener(view -> audioRecorder.pauseRecording(pause_btn, resume_btn));
        resume_btn.setOnClickListener(view -> {
            audioRecorder.resumeRecording(pause_btn, resume_btn);
        });
        deleteRecording.setOnClickListener(view -> audioRecorder.cancelRecording());
        cropImagePickerBtn.setOnClickListener(view -> openCropImagePicker());
        // The last-visit time is saved only if the screen was online at some point. onDestroy,
        // which follows finish, saves it again under the same condition.
        backArrow.setOnClickListener(v -> {
            if (wasOnline) {
                long clickTime = new Date().getTime();
                new SaveLastVisitToChats(this).setClickTime(clickTime);
            }
            finish();
        });
        // Passing a Uri whose text is empty keeps the current imageUri. So the dialog shows the
        // last picked image, or nothing if no image was ever picked.
        attachImage.setOnClickListener(view -> openImagePickerDialog(Uri.parse("")));
        moreVertIcon.setOnClickListener(view -> chatRoomExtendedClass.ChatRoomMenu(help_btn, moreVertIcon));
        // Cancelling hides the reply bar and clears every reply field, so the next message is sent
        // without a reply.
        cancelReplyHolderMount.setOnClickListener(view -> {
            replyHolderMount.setVisibility(View.GONE);
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_out_buttom);
            replyHolderMount.startAnimation(animation);
            resetReplyCallbackValues();
        });
        copyChat.setOnClickListener(view -> {
            GeneralFunctionalClass.CopyText(this, chatDocMessage, copyChat);
        });
        // Deletion gets both lists and both adapters, plus whether the selected chat came from the
        // current list and its position. The helper can then update whichever list holds the chat.
        deleteChat.setOnClickListener(view -> chatRoomExtendedClass.HandleDeleteChatDocument(view, chatDocumentID, chatDocImage, chatDocAudio,
                currentChatModels, currentChatsAdapter, prevChatsModels, prevChatsAdapter,
                isCurrentChatSelected, chatDocPosition));
        shareChat.setOnClickListener(view -> chatRoomExtendedClass.HandleShareChat(chatDocMessage, chatDocImage,
                chatDocAudio, chatDocumentID, constraintLayout));
        // The help popup is only offered after at least one online event. Before that, a toast is
        // shown instead.
        help_btn.setOnClickListener(view -> {
            if (wasOnline) {
                chatRoomExtendedClass.showHelperPopup(view);
            } else {
                Toast.makeText(this, "You're offline", Toast.LENGTH_LONG).show();
            }
        });
        // The keyboard is hidden before the emoji popup opens into the ViewStub. The send button
        // is hidden while the popup is open.
        emojis_btn.setOnClickListener(view -> {
            GeneralFunctionalClass.hideKeyboard(this, view);
            chatRoomExtendedClass.showEmojiPopUpWindow(chat_box, viewStub, view, recordOrSendMessage);
            recordOrSendMessage.setVisibility(View.GONE);
        });
        scroll_to_bottom.setOnClickListener(view -> nestedScrollView.fullScroll(View.FOCUS_DOWN));
    }

    private void handleOtherListeners() {
        // The text-change handler is given the send button and the camera button, so typing can
        // affect both controls.
        chatRoomExtendedClass.handleChatEditTextTextChange(chat_box, recordOrSendMessage, cropImagePickerBtn);
        // The chat box is capped at 5000 characters. When it is focusable it grows to at most six
        // lines.
        textTrimmer.LimitOnEditText(chat_box, 5000);
        if (chat_box.isFocusable()) {
            chat_box.setMaxLines(6);
        }
        GeneralFunctionalClass.handleEditing(chat_box);
        // Being at the top or moving in either direction shows the scroll-down button. The bottom
        // check comes last, so it wins. Example: with a child 3000 px tall and a viewport 1000 px
        // tall, the button hides only at scrollY 2000.
        nestedScrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            if (scrollY == 0) {
                scroll_to_bottom.setVisibility(View.VISIBLE);
            }
            if (scrollY > oldScrollY) {
                scroll_to_bottom.setVisibility(View.VISIBLE);
            }

            if (scrollY < oldScrollY) {
                scroll_to_bottom.setVisibility(View.VISIBLE);
            }

            // For Bottom Detection!
            if (scrollY == (v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight())) {
                // If BottomReached
                scroll_to_bottom.setVisibility(View.GONE);
            }
        });
    }

    private void handleNetworkChange() {
        // The network receiver's callbacks switch the input controls on and off. The online
        // callback also starts the live chat feed and the first-visit remote load.
        networkChangeReceiver = new NetworkChangeReceiver(new NetworkAction() {
            @SuppressLint("WrongConstant")
            @Override
            public void whenOnline() {
                try {
                    // A hidden input card serves as the sign that the screen was offline. The
                    // "connection restored" snackbar is therefore shown only when the card had
                    // been hidden.
                    if (optRoundCardView.getVisibility() == View.GONE) {
                        optRoundCardView.setVisibility(View.VISIBLE);
                        recordOrSendMessage.setVisibility(View.VISIBLE);
                        Snackbar snackbar = Snackbar.make(constraintLayout, "Your internet connection is restored", Snackbar.LENGTH_SHORT);
                        snackbar.setTextMaxLines(10).show();
                    }
                    // This runs on every online event with the current list, adapter and scroll
                    // view.
                    chatRoomExtendedClass.ConcurrentChats(currentChatModels, currentChatsAdapter, nestedScrollView);
                    // On a first visit, earlier chats are loaded remotely. An indefinite snackbar
                    // asks the user to wait while they arrive.
                    if (isFirstVisit) {
                        Snackbar.make(constraintLayout, "kindly wait as we fetch previous chats to your feed. We want you to be updated on latest discussions.", Snackbar.LENGTH_INDEFINITE).setTextMaxLines(10).show();
                        chatRoomExtendedClass.LoadChatsOnFirstVisit(prevChatsModels, prevChatsAdapter, scroll_to_bottom,
                                nestedScrollView, constraintLayout);
                    }
                    // Setting wasOnline here is what lets onDestroy write the visit flag as false,
                    // so the remote first-visit load happens only once.
                    wasOnline = true;
                    userAccountStatus.checkUserBlockStatus();
                } catch (Exception e) {
                    Log.e("Broadcast err", "unable to receive broadcast");
                }

            }

            @Override
            public void whenOffline() {
                try {
                    // Going offline hides both the input card and the send/record button. The
                    // indefinite snackbar stays until the online handler shows a new one.
                    optRoundCardView.setVisibility(View.GONE);
                    recordOrSendMessage.setVisibility(View.GONE);
                    Snackbar snackbar = Snackbar.make(constraintLayout, "Your internet connection is off, some chat features are disabled until you're back online", Snackbar.LENGTH_INDEFINITE);
                    snackbar.setTextMaxLines(10).show();
                } catch (Exception e) {
                    Log.e("Broadcast err", "unable to receive broadcast");
                }
            }
        });

        // The receiver listens for the system connectivity broadcast on this activity's context.
        // onDestroy unregisters it with the matching call.
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        this.registerReceiver(networkChangeReceiver, intentFilter);
    }

    private void startRecording() {
        audioRecorder = new AudioRecorder(this, this);
        // The file name is "hbr_audio" followed by the current epoch milliseconds. For example,
        // 1234 gives hbr_audio1234.
        audioRecorder.startRecording("hbr_audio" + new Date().getTime());
    }

    /**
     * The only caller is onFileUploaded, after the clip is stored and has a download URL. The
     * voice chat goes into the list at once and is confirmed later.
     */
    private void send_recording(String audioUrl) {
        isChatAudioSent = false;
        String timeSentOrSaved = GeneralFunctionalClass.GetCurrentDate24Hour();
        String messageID = GeneralFunctionalClass.timeID();
        // The server fills in this placeholder when it writes the document. The read-back below is
        // what gets the real value.
        FieldValue timestamp = FieldValue.serverTimestamp();
        HashMap<String, Object> chatDoc = new HashMap<>();
        // A voice chat carries no text and no image, so both fields are stored as empty strings.
        String emptySpace = "";
        chatDoc.put("date_sent", timeSentOrSaved);
        chatDoc.put("message", emptySpace);
        chatDoc.put("user_name", user.regUserName);
        chatDoc.put("timestamp", timestamp);
        chatDoc.put("messageID", messageID);
        chatDoc.put("user_email", user.regEmail);
        chatDoc.put("usercode", user.regUserID);
        chatDoc.put("audio_url", audioUrl);
        chatDoc.put("chat_image", emptySpace);
        // The current reply fields are copied as they stand, including null if no reply was ever
        // set.
        chatDoc.put("replyTo", replyTo);
        chatDoc.put("messageRepliedTo", messageRepliedTo);
        chatDoc.put("chatImageRepliedTo", chatImageRepliedTo);

        ChatModel chatModel = new ChatModel();
        chatModel.setDate_sent(timeSentOrSaved);
        chatModel.setMessage(emptySpace);
        chatModel.setUser_name(user.regUserName);
        chatModel.setMessageID(messageID);
        chatModel.setUser_email(user.regEmail);
        chatModel.setChat_image("");
        chatModel.setAudio_url(audioUrl);
        chatModel.setReplyTo(replyTo);
        chatModel.setMessageRepliedTo(messageRepliedTo);
        chatModel.setChatImageRepliedTo(chatImageRepliedTo);
        // The local clock gives the row a time to show until the server timestamp is confirmed.
        // The server time is what goes into the local store.
        chatModel.setTimestamp(new Date().getTime());

        // The row is inserted before the network write, at index size - 1. With four chats already
        // listed, it lands at position 4.
        currentChatModels.add(chatModel);
        currentChatsAdapter.notifyItemInserted(currentChatModels.size() - 1);
        replyHolderMount.setVisibility(View.GONE);
        scroll_to_bottom.setVisibility(View.VISIBLE);
        // Using messageID as the document ID lets the nested get read back exactly the document
        // just written.
        firestore.collection("CHAT3").document(messageID)
                .set(chatDoc)
                .addOnSuccessListener(runnable -> {
                    firestore.collection("CHAT3")
                            .document(messageID)
                            .get()
                            .addOnSuccessListener(runnable1 -> {
                                Timestamp timestamp1 = runnable1.getTimestamp("timestamp");
                                // If the timestamp is missing or a task fails, nothing else
                                // happens. The row stays in the list without being marked sent and
                                // without being stored locally.
                                if (timestamp1 != null) {
                                    isChatAudioSent = true;
                                    // The model is found again by indexOf rather than by the index
                                    // it was added at, so shifts in the list since then do not
                                    // matter. A result of -1 means the row is gone and no notify
                                    // is sent.
                                    int itemPosition = currentChatModels.indexOf(chatModel);
                                    // The sent flag is set on the adapter as a whole before the
                                    // one row is refreshed.
                                    currentChatsAdapter.setChatAudioSent(isChatAudioSent);
                                    if (itemPosition >= 0) {
                                        currentChatsAdapter.notifyItemChanged(itemPosition);
                                    }
                                    // Posting with zero delay runs the scroll after the current
                                    // message, once the row change has been queued.
                                    scrollDownHandler.postDelayed(() -> nestedScrollView
                                            .fullScroll(View.FOCUS_DOWN), 0);
                                    // The local copy stores the server time in milliseconds, not
                                    // the local time used for display.
                                    chatRoomStore.StoreChatDocument(messageID, timeSentOrSaved, emptySpace,
                                            user.regUserName, user.regUserID, emptySpace, audioUrl,
                                            user.regEmail, replyTo, messageRepliedTo, chatImageRepliedTo, timestamp1.toDate().getTime());

                                    handleStoreDocID.storeDocID(messageID, timeSentOrSaved);
                                    // Reply fields are cleared only after a confirmed send, so
                                    // they stay set if the write or read does not succeed.
                                    resetReplyCallbackValues();

                                    // Any exception from either notification call is logged and
                                    // dropped. By then the chat is already stored.
                                    try {
                                        notification.sendNotification(getString(R.string.chat_room), user.regUserName + " sent a voice audio to the chat room", "https://imageref404.jpg",
                                                "chat_room_topic_v1");
                                        chatRoomExtendedClass.addNotificationToFireStore(getString(R.string.chat_room),
                                                user.regUserName + " sent a voice audio to the chat room", "https://imageref404.jpg", "hbr404", "chat_room_topic_v1");
                                    } catch (Exception e) {
                                        Log.e("notificationErr", "failed to send");
                                    }
                                }
                            });
                });

    }

    private void sendPlainMessage() {
        isChatSent = false;
        // The text is trimmed before the empty check. A box holding only spaces counts as empty,
        // shows an error and sends nothing.
        String message = chat_box.getText().toString().trim();
        if (TextUtils.isEmpty(message)) {
            chat_box.setError("pls type something");
            chat_box.requestFocus();
            return;
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput switches the keyboard's current state. With the keyboard open after
        // typing, this closes it.
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
        // A null messageRepliedTo becomes "" before it is stored. replyTo and chatImageRepliedTo
        // are copied as they are.
        if (messageRepliedTo == null) {
            messageRepliedTo = "";
        }

        String timeSentOrSaved = GeneralFunctionalClass.GetCurrentDate24Hour();
        String messageID = GeneralFunctionalClass.timeID();
        FieldValue timestamp = FieldValue.serverTimestamp();
        HashMap<String, Object> chatDoc = new HashMap<>();
        chatDoc.put("date_sent", timeSentOrSaved);
        chatDoc.put("message", message);
        chatDoc.put("user_name", user.regUserName);
        chatDoc.put("timestamp", timestamp);
        chatDoc.put("messageID", messageID);
        chatDoc.put("user_email", user.regEmail);
        chatDoc.put("usercode", user.regUserID);
        chatDoc.put("chat_image", "");
        chatDoc.put("audio_url", "");
        chatDoc.put("replyTo", replyTo);
        chatDoc.put("messageRepliedTo", messageRepliedTo);
        // The box is cleared before the network write, so a failed send does not leave the text in
        // place to send again.
        chat_box.setText("");

        ChatModel chatModel = new ChatModel();
        chatModel.setDate_sent(timeSentOrSaved);
        chatModel.setMessage(message);
        chatModel.setUser_name(user.regUserName);
        chatModel.setMessageID(messageID);
        // The local model gets an empty usercode, while the Firestore map gets the user's ID.
        chatModel.setUsercode("");
        chatModel.setUser_email(user.regEmail);
        chatModel.setChat_image("");
        chatModel.setAudio_url("");
        chatModel.setReplyTo(replyTo);
        chatModel.setMessageRepliedTo(messageRepliedTo);
        chatModel.setChatImageRepliedTo(chatImageRepliedTo);
        chatModel.setTimestamp(new Date().getTime());

        currentChatModels.add(chatModel);
        currentChatsAdapter.notifyItemInserted(currentChatModels.size() - 1);
        // The reply bar is hidden now, but the reply fields stay set until the read-back succeeds.
        if (replyHolderMount.getVisibility() == View.VISIBLE) {
            replyHolderMount.setVisibility(View.GONE);
        }
        scrollDownHandler.postDelayed(() -> nestedScrollView.fullScroll(View.FOCUS_DOWN), 0);
        // As with voice clips, the document is written under messageID, read back, and only a
        // present server timestamp leads to the sent mark, the local save and the notifications.
        firestore.collection("CHAT3").document(messageID)
                .set(chatDoc)
                .addOnSuccessListener(runnable -> {
                    firestore.collection("CHAT3").document(messageID)
                            .get()
                            .addOnSuccessListener(runnable1 -> {
                                Timestamp timestamp1 = runnable1.getTimestamp("timestamp");
                                if (timestamp1 != null) {
                                    isChatSent = true;
                                    int itemPosition = currentChatModels.indexOf(chatModel);
                                    Log.d("itemPosition", String.valueOf(itemPosition));
                                    Log.d("modelSize", String.valueOf(currentChatModels.size()));
                                    currentChatsAdapter.setChatMessageSent(isChatSent);
                                    if (itemPosition >= 0) {
                                        currentChatsAdapter.notifyItemChanged(itemPosition);
                                    }

                                    // The local record has empty image and audio fields and uses
                                    // the server time in milliseconds.
                                    chatRoomStore.StoreChatDocument(messageID, timeSentOrSaved, message,
                                            user.regUserName, user.regUserID,
                                            "", "", user.regEmail, replyTo, messageRepliedTo, chatImageRepliedTo, timestamp1.toDate().getTime());
                                    handleStoreDocID.storeDocID(messageID, timeSentOrSaved);
                                    // Only a confirmed text send clears the reply fields.
                                    resetReplyCallbackValues();
                                    try {
                                        chatRoomExtendedClass.addNotificationToFireStore(getString(R.string.chat_room),
                                                user.regUserName + ": " + CustomTextTrimmer.shortenText(message),
                                                "https://imageref404.jpg",
                                                "hbr404", "chat_room_topic_v1");
                                        notification.sendNotification(getString(R.string.chat_room),
                                                user.regUserName + ": " + CustomTextTrimmer.shortenText(message),
                                                "https://imageref404.jpg", "chat_room_topic_v1");
                                    } catch (Exception e) {
                                        Log.e("notificationErr", "failed to send");
                                    }
                                }
                            });
                });
    }

    /**
     * Asks for storage read permission before opening the crop picker. Request code 20 ties the
     * result back to cropImagePicker in onRequestPermissionsResult. Both the rationale branch and
     * the plain branch make the same request. From Android 13 that permission no longer exists
     * for apps and the picker needs none, so the crop picker opens directly there.
     */
    private void openCropImagePicker() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU || ActivityCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            cropImagePicker();
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.READ_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE}, 20);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE}, 20);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 20 comes from openCropImagePicker. If it is granted, the crop picker opens
        // right away.
        if (requestCode == 20) {
            // Exactly one result is expected. An empty array, as happens when the request is
            // interrupted, counts as denied.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "permission granted", Toast.LENGTH_SHORT).show();
                cropImagePicker();
            } else {
                Toast.makeText(this, "permission denied", Toast.LENGTH_SHORT).show();
            }
        }
        // For request code 22, either outcome only shows a toast.
        if (requestCode == 22) {
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "permission granted", Toast.LENGTH_SHORT).show();

            } else {
                Toast.makeText(this, "permission denied", Toast.LENGTH_LONG).show();
            }
        }

    }

    // wallpaper image picker from the gallery
    public ActivityResultLauncher<Intent> wallpaperLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                // The launcher is registered while the activity is being constructed, which meets
                // the rule that registration must happen before the activity starts. It is public
                // so other code holding this activity can launch it.
                @Override
                public void onActivityResult(ActivityResult result) {
                    int resultCode = result.getResultCode();
                    Intent data = result.getData();
                    // Any result other than OK, such as the user backing out, is ignored without a
                    // message.
                    if (resultCode == Activity.RESULT_OK) {
                        Uri wallpaperUrl = data.getData();
                        if (wallpaperUrl != null) {
                            // The wallpaper ID is a fixed prefix plus epoch milliseconds. The
                            // picked Uri is passed both as text and as a Uri object.
                            String chatRoomWallpaperID = "Chat room wallpaper hbr" + new Date().getTime();
                            new MyGeneralClass().openSelectedWallpaperView(ChatRoom.this, wallpaperUrl.toString(), chatRoomWallpaperID,
                                    "from user", wallpaperUrl);
                        } else {
                            Toast.makeText(ChatRoom.this, "error in getting picture", Toast.LENGTH_LONG).show();
                        }
                    }
                }
            });

    // image crop and launch section
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The cropper reports back through the older result API using its own request code. Only
        // an OK result opens the caption dialog, which takes the cropped Uri as its imageUri. A
        // cancelled crop does nothing.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                croppedImageUri = result.getUri();
                openImagePickerDialog(croppedImageUri);
            }
        }
    }

    private void cropImagePicker() {
        // Starting the cropper with this activity sends its result to onActivityResult above.
        CropImage.activity().setGuidelines(CropImageView.Guidelines.ON).start(this);
    }

    /**
     * This launcher takes the result of the image chooser started from the caption dialog. That
     * dialog closes on launch, so a new dialog is opened here.
     */
    public ActivityResultLauncher<Intent> imagesLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    int resultCode = result.getResultCode();
                    Intent data = result.getData();
                    if (resultCode == Activity.RESULT_OK) {
                        imageUri = data.getData();
                        if (imageUri != null) {
                            // imageUri already holds the new pick, and the empty Uri passed here
                            // leaves it unchanged, so the new dialog shows that pick.
                            openImagePickerDialog(Uri.parse(""));
                        } else {
                            Toast.makeText(ChatRoom.this, "image uri is empty", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });

    private void swipeToReplyPreviousChats() {
        // Only left swipes are handled. Together with onMove returning false, this disables
        // dragging and turns a swipe into a reply gesture.
        ItemTouchHelper.SimpleCallback simpleCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {
            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
                // The swiped row's model is read by its absolute adapter position in
                // prevChatsModels.
                PrevChatsModel model = prevChatsModels.get(viewHolder.getAbsoluteAdapterPosition());
                model_swiped_Message = model.getMessage();
                model_swiped_Name = model.getUser_name();
                model_swiped_Image = model.getChat_image();
                model_swiped_audio = model.getAudio_url();
                // The audio length comes from the duration text shown on the swiped row, not from
                // the model.
                String audioDuration = ((PrevChatsAdapter.PrevChatsViewHolder) viewHolder).durationTextView.getText().toString();
                Animation animation = AnimationUtils.loadAnimation(ChatRoom.this, R.anim.slide_in_bottom);
                replyHolderMount.startAnimation(animation);
                replyHolderMount.setVisibility(View.VISIBLE);
                //load other user image and message to reply message overlay
                if (model_swiped_Image != null && !model_swiped_Image.isEmpty()) {
                    Glide.with(other_user_ChatImage.getContext()
                                    .getApplicationContext())
                            .load(model_swiped_Image)
                            .into(other_user_ChatImage);
                    other_user_ChatImage.setVisibility(View.VISIBLE);
                } else {
                    other_user_ChatImage.setVisibility(View.GONE);
                }
                //load things to reply overlay
                userToReplyToName.setText("Reply: " + model_swiped_Name);
                // The reply fields set here are the same ones the send methods put into the next
                // chat.
                replyTo = model_swiped_Name;
                chatImageRepliedTo = model_swiped_Image;
                // For an audio chat, the reply text is the audio label followed by the row's
                // duration. A duration of "0:12" gives the label, a space and 0:12. Otherwise the
                // chat's own text is used.
                if (model_swiped_audio != null && !model_swiped_audio.isEmpty()) {
                    messageRepliedTo = "🎵 Audio " + audioDuration;
                    other_user_message.setText(messageRepliedTo);
                } else {
                    messageRepliedTo = model_swiped_Message;
                    other_user_message.setText(model_swiped_Message);
                }

                // The row slides right by the full screen width, in pixels, over 300 ms.
                float dX = getResources().getDisplayMetrics().widthPixels * 1.0f;
                // Animate the swipe
                viewHolder.itemView.animate().translationXBy(dX).setDuration(300).start();
                // Rebinding the row puts it back in place, so the swipe does not remove the chat
                // from the list.
                prevChatsAdapter.notifyItemChanged(viewHolder.getAbsoluteAdapterPosition());
            }
        };

        new ItemTouchHelper(simpleCallback).attachToRecyclerView(prev_chats_view);
    }

    /**
     * Works the same way as the earlier-chats swipe, but over currentChatModels and
     * chat_collection, reading the duration from a CurrentChatViewHolder.
     */
    private void swipeToReplyCurrentChats() {
        ItemTouchHelper.SimpleCallback simpleCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {
            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
                ChatModel model = currentChatModels.get(viewHolder.getAbsoluteAdapterPosition());
                model_swiped_Message = model.getMessage();
                model_swiped_Name = model.getUser_name();
                model_swiped_Image = model.getChat_image();
                model_swiped_audio = model.getAudio_url();
                // This cast assumes every row in chat_collection uses
                // ChatAdapter.CurrentChatViewHolder.
                String currentChatAudioDuration = ((ChatAdapter.CurrentChatViewHolder) viewHolder).durationTextView.getText().toString();
                Animation animation = AnimationUtils.loadAnimation(ChatRoom.this, R.anim.slide_in_bottom);
                replyHolderMount.startAnimation(animation);
                replyHolderMount.setVisibility(View.VISIBLE);

                //load other user image and message to reply message overlay
                if (model_swiped_Image != null && !model_swiped_Image.isEmpty()) {
                    Glide.with(other_user_ChatImage.getContext().getApplicationContext())
                            .load(model_swiped_Image)
                            .into(other_user_ChatImage);
                    other_user_ChatImage.setVisibility(View.VISIBLE);
                } else {
                    other_user_ChatImage.setVisibility(View.GONE);
                }
                //load things to reply overlay
                userToReplyToName.setText("Reply: " + model_swiped_Name);
                replyTo = model_swiped_Name;
                chatImageRepliedTo = model_swiped_Image;
                // The audio-with-duration rule here matches the one used for earlier chats.
                if (model_swiped_audio != null && !model_swiped_audio.isEmpty()) {
                    messageRepliedTo = "🎵 Audio " + currentChatAudioDuration;
                    other_user_message.setText(messageRepliedTo);
                } else {
                    messageRepliedTo = model_swiped_Message;
                    other_user_message.setText(model_swiped_Message);
                }
                float dX = getResources().getDisplayMetrics().widthPixels * 1.0f;

                // Animate the swipe
                viewHolder.itemView.animate().translationXBy(dX).setDuration(300).start();
                // Notifying the row brings it back after the slide-out animation starts.
                currentChatsAdapter.notifyItemChanged(viewHolder.getAbsoluteAdapterPosition());
            }
        };
        // Each list gets its own ItemTouchHelper, so a swipe in one list never affects the other.
        new ItemTouchHelper(simpleCallback).attachToRecyclerView(chat_collection);
    }

    /**
     * When a recording starts, the record bar replaces the input card, the button pulses on a 5000
     * ms cycle and turns red, and the timer starts. If it did not start, the input card comes back
     * and the button is enabled again.
     */
    @Override
    public void onRecordingStarted(boolean RecordingStarted) {
        if (RecordingStarted) {
            recordView.setVisibility(View.VISIBLE);
            optRoundCardView.setVisibility(View.GONE);
            GeneralFunctionalClass.pulseAnimation(recordOrSendMessage, 5000);
            recordOrSendMessage.setCircleBackgroundColor(getResources().getColor(R.color.red));
            audioRecorder.startRecordingTimer(recordingTimeTextView);
        } else {
            recordView.setVisibility(View.GONE);
            optRoundCardView.setVisibility(View.VISIBLE);
            recordOrSendMessage.setEnabled(true);
        }
    }

    /**
     * A stop re-enables the button if it was disabled, clears the pulse on both buttons, and
     * restores the input card and the teal colour before stopping the timer.
     */
    @Override
    public void onRecordingStopped() {
        if (!recordOrSendMessage.isEnabled()) {
            recordOrSendMessage.setEnabled(true);
        }
        GeneralFunctionalClass.clearPulseAnimation(recordOrSendMessage);
        GeneralFunctionalClass.clearPulseAnimation(stop_btn);
        recordView.setVisibility(View.GONE);
        recordOrSendMessage.setCircleBackgroundColor(getResources().getColor(R.color.Teal_Green));
        optRoundCardView.setVisibility(View.VISIBLE);
        audioRecorder.stopRecordingTimer(recordingTimeTextView);
    }

    /**
     * Pausing stops the button's pulse and pauses the timer, leaving the record bar in view.
     */
    @Override
    public void onRecordingPaused() {
        GeneralFunctionalClass.clearPulseAnimation(recordOrSendMessage);
        audioRecorder.pauseRecordingTimer();
    }

    /**
     * Resuming restarts the pulse with the same 5000 ms value and continues the timer on the same
     * text view.
     */
    @Override
    public void onRecordingResumed() {
        GeneralFunctionalClass.pulseAnimation(recordOrSendMessage, 5000);
        audioRecorder.resumeRecordingTimer(recordingTimeTextView);
    }

    /**
     * Cancelling resets the same views and colour as a stop and stops the timer.
     */
    @Override
    public void onRecordingCancelled() {
        recordView.setVisibility(View.GONE);
        recordOrSendMessage.setCircleBackgroundColor(getResources().getColor(R.color.Teal_Green));
        GeneralFunctionalClass.clearPulseAnimation(recordOrSendMessage);
        optRoundCardView.setVisibility(View.VISIBLE);
        audioRecorder.stopRecordingTimer(recordingTimeTextView);
    }

    /**
     * The download URL of the uploaded clip goes straight into send_recording, which builds and
     * sends the voice chat.
     */
    @Override
    public void onFileUploaded(String downloadUrl) {
        send_recording(downloadUrl);
    }

    /**
     * This reply comes from the adapters rather than from a swipe. For audio it uses the label
     * without a duration, since no row view is at hand.
     */
    @Override
    public void onReplyChat(String message, String name, String image, String audioUrl) {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_in_bottom);
        replyHolderMount.startAnimation(animation);
        replyHolderMount.setVisibility(View.VISIBLE);
        if (image != null && !image.isEmpty()) {
            Glide.with(other_user_ChatImage.getContext().getApplicationContext())
                    .load(image)
                    .into(other_user_ChatImage);
            other_user_ChatImage.setVisibility(View.VISIBLE);
        } else {
            other_user_ChatImage.setVisibility(View.GONE);
        }
        userToReplyToName.setText("Reply: " + name);
        this.replyTo = name;
        this.chatImageRepliedTo = image;
        if (audioUrl != null && !audioUrl.isEmpty()) {
            this.messageRepliedTo = "🎵 Audio";
            other_user_message.setText(messageRepliedTo);
        } else {
            this.messageRepliedTo = message;
            other_user_message.setText(messageRepliedTo);
        }

    }

    /**
     * Selecting a chat swaps the menu, attach and help icons for copy, share and delete, and
     * records the chat those buttons act on. isPreviousChatSelected is not kept.
     */
    @Override
    public void onChatSelected(String chatDocumentID, String chatDocImage, String chatDocAudio,
                               String chatDocMessage, boolean isCurrentChatSelected,
                               boolean isPreviousChatSelected, int chatDocPosition) {
        moreVertIcon.setVisibility(View.GONE);
        attachImage.setVisibility(View.GONE);
        copyChat.setVisibility(View.VISIBLE);
        shareChat.setVisibility(View.VISIBLE);
        deleteChat.setVisibility(View.VISIBLE);
        help_btn.setVisibility(View.GONE);
        this.chatDocumentID = chatDocumentID;
        this.chatDocAudio = chatDocAudio;
        this.chatDocImage = chatDocImage;
        this.chatDocMessage = chatDocMessage;
        this.chatDocPosition = chatDocPosition;
        this.isCurrentChatSelected = isCurrentChatSelected;
    }

    /**
     * The wallpaper is loaded with the application context taken from the wallpaper view.
     */
    @Override
    public void onWallpaperApplied(String url) {
        Glide.with(chatWallpaper.getContext().getApplicationContext())
                .load(url)
                .into(chatWallpaper);
    }

    /**
     * The fields are set to empty strings rather than null. Sends after a reset therefore store ""
     * in the reply fields.
     */
    private void resetReplyCallbackValues() {
        replyTo = "";
        messageRepliedTo = "";
        chatImageRepliedTo = "";
        model_swiped_Message = "";
        model_swiped_Name = "";
        model_swiped_Image = "";
        model_swiped_audio = "";
    }

    /**
     * This restores the normal toolbar and clears the selection. A position of -1 stands for no
     * selected chat.
     */
    private void ResetViewsAndVariables() {
        moreVertIcon.setVisibility(View.VISIBLE);
        attachImage.setVisibility(View.VISIBLE);
        help_btn.setVisibility(View.VISIBLE);
        copyChat.setVisibility(View.GONE);
        shareChat.setVisibility(View.GONE);
        deleteChat.setVisibility(View.GONE);
        chatDocumentID = "";
        chatDocAudio = "";
        chatDocImage = "";
        chatDocMessage = "";
        chatDocPosition = -1;
    }

    /**
     * Each call builds a new dialog that previews imageUri and takes a caption. The dialog can
     * launch imagesLauncher for another pick or upload the image as a chat.
     */
    private void openImagePickerDialog(Uri selectedImageUri) {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.image_bottom_sheet);
        Button chooseImageForHigherAPI = (Button) dialog.findViewById(R.id.chooseImageForHigherAPI_bottomSheet);
        ImageView imagePicked = (ImageView) dialog.findViewById(R.id.insertImageSelected_bottomSheet);
        EditText captionField = (EditText) dialog.findViewById(R.id.caption_field_bottomSheet);
        ImageButton sendImageCaption = (ImageButton) dialog.findViewById(R.id.sendImageCaption_bottomSheet);
        // A null Uri, or one whose text is empty, keeps the imageUri already stored. Any other Uri
        // replaces it.
        if (selectedImageUri != null && !selectedImageUri.toString().isEmpty()) {
            imageUri = selectedImageUri;
        }
        // If imageUri is still null, the preview stays blank.
        imagePicked.setImageURI(imageUri);
        if (captionField.isFocusable()) {
            captionField.setMaxLines(5);
        }
        // The caption is capped at 500 characters and five lines.
        textTrimmer.LimitOnEditText(captionField, 500);
        GeneralFunctionalClass.handleEditing(captionField);
        // picks another image: document picker on API 30 and above, content chooser below

        chooseImageForHigherAPI.setOnClickListener(v -> {
            // API level 30 is the dividing point between the two intents. Both send their result
            // to imagesLauncher.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                Intent imagePickerIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                imagePickerIntent.addCategory(Intent.CATEGORY_OPENABLE);
                imagePickerIntent.setType("image/*");
                imagesLauncher.launch(imagePickerIntent);
            } else {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                imagesLauncher.launch(intent);
            }
            // The dialog closes once the chooser is launched. imagesLauncher opens a new one when
            // a result comes back.
            dialog.dismiss();
        });

        sendImageCaption.setOnClickListener(v -> {
            FirebaseFirestore firestore1 = FirebaseFirestore.getInstance();
            // Without an image the send is refused with a toast and the dialog stays open.
            if (imageUri == null) {
                Toast.makeText(this, "pls pick an image", Toast.LENGTH_SHORT).show();
                return;
            }
            String message = captionField.getText().toString().trim();
            if (TextUtils.isEmpty(message)) {
                // An empty caption is replaced by a fixed placeholder, so an image chat never has
                // empty text.
                message = "\uD83D\uDCF7";

            }
            String timeDateSent = GeneralFunctionalClass.GetCurrentDate24Hour();
            String messageID = GeneralFunctionalClass.timeID();
            Dialog customProgressDialog = GeneralFunctionalClass.CustomProgressDialog(this, "Uploading Image", true, false);
            // The file is stored under chat_pics using the chat's messageID plus ".jpg". The
            // storage name and the Firestore document ID therefore match.
            StorageReference storageReference = FirebaseStorage.getInstance().getReference()
                    .child("chat_pics").child(messageID + ".jpg");
            // The lambdas below need an effectively final copy of the caption.
            String finalMessage = message;
            // If the upload fails, the progress dialog is closed and no chat is written.
            storageReference.putFile(imageUri)
                    .addOnCompleteListener(task -> {
                        if (task.isSuccessful()) {
                            storageReference.getDownloadUrl().addOnSuccessListener(runnable -> {
                                FieldValue timestamp = FieldValue.serverTimestamp();
                                String url = runnable.toString();
                                HashMap<String, Object> chatDoc = new HashMap<>();
                                chatDoc.put("date_sent", timeDateSent);
                                chatDoc.put("message", finalMessage);
                                chatDoc.put("user_name", user.regUserName);
                                chatDoc.put("timestamp", timestamp);
                                chatDoc.put("messageID", messageID);
                                chatDoc.put("usercode", user.regUserID);
                                chatDoc.put("user_email", user.regEmail);
                                chatDoc.put("chat_image", runnable.toString());
                                chatDoc.put("audio_url", "");
                                String emptySpace = "";
                                // Image chats carry no reply data, and the shared reply fields are
                                // neither read nor cleared here.
                                chatDoc.put("replyTo", emptySpace);
                                chatDoc.put("messageRepliedTo", emptySpace);
                                chatDoc.put("chatImageRepliedTo", emptySpace);

                                ChatModel chatModel = new ChatModel();
                                chatModel.setDate_sent(timeDateSent);
                                chatModel.setMessage(finalMessage);
                                chatModel.setUser_name(user.regUserName);
                                chatModel.setMessageID(messageID);
                                chatModel.setUsercode("");
                                chatModel.setUser_email(user.regEmail);
                                chatModel.setChat_image(runnable.toString());
                                chatModel.setAudio_url("");
                                chatModel.setReplyTo("");
                                chatModel.setMessageRepliedTo("");
                                chatModel.setChatImageRepliedTo("");
                                chatModel.setTimestamp(new Date().getTime());

                                // Unlike text and voice chats, an image row is added only after
                                // the upload and the URL lookup have finished.
                                currentChatModels.add(chatModel);
                                currentChatsAdapter.notifyItemInserted(currentChatModels.size() - 1);
                                scroll_to_bottom.setVisibility(View.VISIBLE);

                                // FirebaseFirestore.getInstance returns the default instance, so
                                // this is the same database that firestore uses.
                                firestore1.collection("CHAT3").document(messageID)
                                        .set(chatDoc)
                                        .addOnSuccessListener(runnable1 -> {
                                            firestore1.collection("CHAT3")
                                                    .document(messageID)
                                                    .get()
                                                    .addOnSuccessListener(runnable2 -> {
                                                        Timestamp timestamp1 = runnable2.getTimestamp("timestamp");
                                                        // Both the progress dialog and the caption dialog
                                                        // close only once the server timestamp is confirmed.
                                                        if (timestamp1 != null) {
                                                            customProgressDialog.dismiss();
                                                            dialog.dismiss();
                                                            isChatSent = true;
                                                            int itemPosition = currentChatModels.indexOf(chatModel);
                                                            currentChatsAdapter.setChatMessageSent(isChatSent);
                                                            if (itemPosition >= 0) {
                                                                currentChatsAdapter.notifyItemChanged(itemPosition);
                                                            }
                                                            scrollDownHandler.postDelayed(() -> nestedScrollView.fullScroll(View.FOCUS_DOWN), 0);
                                                            // The local record keeps the image URL, leaves audio
                                                            // and reply fields empty, and uses the server time
                                                            // in milliseconds.
                                                            chatRoomStore.StoreChatDocument(messageID, timeDateSent, finalMessage, user.regUserName, user.regUserID,
                                                                    runnable.toString(), "", user.regEmail, "", "", "",
                                                                    timestamp1.toDate().getTime());
                                                            handleStoreDocID.storeDocID(messageID, timeDateSent);
                                                            try {
                                                                // Both notifications use the uploaded image's URL as
                                                                // their image and the shortened caption as their
                                                                // text.
                                                                notification.sendNotification(getString(R.string.chat_room), user.regUserName + " message in ChatRoom: " + CustomTextTrimmer.shortenText(finalMessage), url,
                                                                        "chat_room_topic_v1");
                                                                chatRoomExtendedClass.addNotificationToFireStore(getString(R.string.chat_room),
                                                                        CustomTextTrimmer.shortenText(finalMessage), url,
                                                                        "hbr404", "chat_room_topic_v1");
                                                            } catch (Exception e) {
                                                                Log.e("notificationErr", "failed to send");
                                                            }
                                                        }
                                                    });

                                        });
                            }).addOnFailureListener(e -> {
                                customProgressDialog.dismiss();
                                Toast.makeText(this, "image upload failed", Toast.LENGTH_LONG).show();
                            });

                        } else {
                            customProgressDialog.dismiss();
                            Toast.makeText(this, "image upload failed", Toast.LENGTH_LONG).show();
                        }
                    });
        });
        dialog.show();
        // The window settings are applied after show, once the dialog has a window. It fills the
        // screen, has a transparent background, sits at the bottom and uses DialogAnimation.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.getWindow().setGravity(Gravity.BOTTOM);
    }

    /**
     * Every view is found in activity_chat_room, so this must run after setContentView.
     */
    private void initViews() {
        other_user_ChatImage = findViewById(R.id.other_user_ChatImage);
        shareChat = findViewById(R.id.shareChat);
        userToReplyToName = findViewById(R.id.userToReplyTo);
        other_user_message = findViewById(R.id.otherUserMessage);
        replyHolderMount = findViewById(R.id.replyHolderMount);
        cancelReplyHolderMount = findViewById(R.id.cancelReplyHolderMount);
        chat_box = findViewById(R.id.chat_box);
        chat_collection = findViewById(R.id.chat_list);
        cropImagePickerBtn = findViewById(R.id.imageViewcam);
        optRoundCardView = findViewById(R.id.optcardview);
        constraintLayout = findViewById(R.id.constraintLayout);
        recordOrSendMessage = findViewById(R.id.recordOrSendMessage);
        deleteRecording = findViewById(R.id.deleteRecording);
        pause_btn = findViewById(R.id.pauseRecording);
        stop_btn = findViewById(R.id.stopRecording);
        recordingTimeTextView = findViewById(R.id.txtCount);
        resume_btn = findViewById(R.id.ResumeRecording);
        recordView = findViewById(R.id.recordView);
        prev_chats_view = findViewById(R.id.prev_chat_list);
        nestedScrollView = findViewById(R.id.refreshChatLayout);
        scroll_to_bottom = findViewById(R.id.scrollIndicatorDown);
        copyChat = findViewById(R.id.copyChat);
        deleteChat = findViewById(R.id.deleteChat);
        moreVertIcon = findViewById(R.id.moreVertIcon);
        attachImage = findViewById(R.id.addImageView);
        backArrow = findViewById(R.id.backArrow);
        help_btn = findViewById(R.id.helpImage);
        chatWallpaper = findViewById(R.id.chatWallpaper);
        emojis_btn = findViewById(R.id.emojis);
        viewStub = findViewById(R.id.viewStub);

    }

    private void initClasses() {
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        handleStoreDocID = new HandleStoreDocID(this);
        chatRoomStore = new ChatRoomStore(this);
        // Each helper gets this activity as its context. The user details are read once here and
        // used by every send.
        notification = new SendNotification(this);
        userAccountStatus = new UserAccountStatus(this, optRoundCardView, true);
        user = functionalClass.getUserDetailsOnly(this);
        chatRoomExtendedClass = new ChatRoomExtendedClass(this);
        firestore = FirebaseFirestore.getInstance();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Every cleanup step shares one try block. An exception in any step skips all the steps
        // after it.
        try {
            editor = sharedPreferences.edit();
            // First visit and online gives false. First visit that never went online gives true,
            // so the next visit retries the remote load. A later visit stays false.
            editor.putBoolean("visit", isFirstVisit && !wasOnline);
            editor.apply();
            if (wasOnline) {
                long clickTime = new Date().getTime();
                new SaveLastVisitToChats(this).setClickTime(clickTime);
            }
            myAudioPlayer.releaseMediaPlayer();
            myAudioPlayer.shutDownMediaPlayerExecutor();
            chatRoomStore.close();
            // This matches registerReceiver in handleNetworkChange, and the next two lines match
            // the local registrations in handleBroadcastReceivers.
            unregisterReceiver(networkChangeReceiver);
            localBroadcastManager.unregisterReceiver(chatDeletedReceiver);
            localBroadcastManager.unregisterReceiver(chatSelectionReceiver);
            chatRoomExtendedClass.CloseChatListener();
            chatRoomExtendedClass.ShutDownExecutorService();
            userAccountStatus.shutDownExecutorServiceFromUserAccountStatus();
            chatRoomExtendedClass.RemoveHandlerCallbacks();
            // Dropping every pending post stops a queued scroll from touching the scroll view
            // after destruction.
            if (scrollDownHandler != null) {
                scrollDownHandler.removeCallbacksAndMessages(null);
            }
        } catch (Exception e) {
            Log.e("TAG", "error occurred while closing chats");
        }

    }
}
