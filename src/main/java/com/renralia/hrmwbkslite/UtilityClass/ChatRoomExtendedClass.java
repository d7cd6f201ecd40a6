/*
 * Supports a chat room screen whose context is cast to AppCompatActivity and ChatRoom. It builds
 * the overflow menu, loads the wallpaper, swaps the send and mic icons while typing, and shows a
 * one-time-inflated emoji panel. It also shares messages and deletes them, either for everyone or
 * only on this device. Messages come from the Firestore collection CHAT3: LoadChatsOnFirstVisit
 * fetches the newest 50 into the local ChatRoomStore, FetchChatsFromLocalDB reads that store back
 * into the previous-chats list, and ConcurrentChats listens for messages since the last visit time
 * saved on logout. The executor, main-thread handler, listener registration and user are shared
 * fields, and CloseChatListener, ShutDownExecutorService and RemoveHandlerCallbacks release them.
 */
package com.renralia.hrmwbkslite.UtilityClass;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.renralia.hrmwbkslite.ChatRoom;
import com.renralia.hrmwbkslite.Contact;
import com.renralia.hrmwbkslite.Databases.ChatRoomStore;
import com.renralia.hrmwbkslite.Databases.SelectedWallpaperStoreDB;
import com.renralia.hrmwbkslite.R;
import com.renralia.hrmwbkslite.SaveLastVisitToChats;
import com.renralia.hrmwbkslite.adapter.ChatAdapter;
import com.renralia.hrmwbkslite.adapter.EmojiCategoryAdapter;
import com.renralia.hrmwbkslite.adapter.PrevChatsAdapter;
import com.renralia.hrmwbkslite.bottomsheets.WallpaperSheet;
import com.renralia.hrmwbkslite.interfaces.NetworkAction;
import com.renralia.hrmwbkslite.model.ChatModel;
import com.renralia.hrmwbkslite.model.EmojiCategory;
import com.renralia.hrmwbkslite.model.PrevChatsModel;
import com.renralia.hrmwbkslite.newActivities.UpdateMyProfile;
import com.renralia.hrmwbkslite.securityClass.Helper;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.Timestamp;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.DocumentChange;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ChatRoomExtendedClass {
    /**
     * Must be an AppCompatActivity, and a ChatRoom for the menu, typing and profile paths, because
     * those paths cast it directly.
     */
    Context context;
    GeneralFunctionalClass functionalClass = new GeneralFunctionalClass();
    /**
     * The pool has one thread per available processor. Only LoadChatsOnFirstVisit submits work to
     * it, and ShutDownExecutorService stops it.
     */
    ExecutorService executorService = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
    /**
     * Bound to the main looper, so every posted block runs on the UI thread.
     * RemoveHandlerCallbacks drops whatever is still queued.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Assigned only in ConcurrentChats. It is read there to skip the user's own messages and in
     * addNotificationToFireStore for the email field.
     */
    GeneralFunctionalClass.User user;
    /**
     * A non-null value makes ConcurrentChats return early, so at most one snapshot listener is
     * attached through this instance.
     */
    private ListenerRegistration chatListener;
    /**
     * Set by FetchChatsFromLocalDB to whether the local store holds any row.
     */
    boolean isChatsAvailable;
    /**
     * A ViewStub can be inflated only once, so after the first call this flag sends
     * showEmojiPopUpWindow to the visibility branch.
     */
    private boolean isEmojiLayoutInflated = false;

    public ChatRoomExtendedClass(Context context) {
        this.context = context;
    }

    /**
     * Inflates menu3 into a popup anchored to overflow. Returning true marks an item as handled;
     * returning false lets the menu treat it as unhandled.
     */
    public void ChatRoomMenu(View bannerviewer,View overflow){
        PopupMenu popupMenu = new PopupMenu(context,overflow);
        ((AppCompatActivity)context).getMenuInflater().inflate(R.menu.menu3,popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(menuItem -> {
            int id = menuItem.getItemId();
            // The click time is saved only when the ChatRoom flag wasOnline is set.
            // ConcurrentChats later reads this time as the lower bound for live messages.
            if(id == R.id.logout){
                if(((ChatRoom)context).wasOnline){
                    SaveLastVisitToChats saveLastVisitToChats = new SaveLastVisitToChats(context);
                    long lastVisitTime = new Date().getTime();
                    saveLastVisitToChats.setClickTime(lastVisitTime);
                }
                ((AppCompatActivity)context).finish();
            return true;
            }
            if(id == R.id.Report){
                new MaterialAlertDialogBuilder(context)
                        .setTitle("Report")
                        .setMessage("Use this Report section to report deviant actions of a user. if possible include username. User will be blocked after carefully reviewing the reported actions.")
                        .setPositiveButton("Report",(dialogInterface, i) -> {
                            context.startActivity(new Intent(context,Contact.class));
                        })
                        .setNegativeButton("Cancel",(dialogInterface, i) -> dialogInterface.dismiss())
                        .show();

            return true;
            }
            // This branch has no return of its own, so control passes the remaining id checks,
            // none of which match, and reaches the final return false.
            if(id == R.id.Change_Profile){
                context.startActivity(new Intent(context, UpdateMyProfile.class));
            }
            if(id == R.id.whatsNew){
                showHelperPopup(bannerviewer);
                return true;
            }
            // The sheet needs the context as an Activity and is shown through the activity's
            // support fragment manager with an empty tag.
            if(id == R.id.changeBackground){
                WallpaperSheet wallpaperSheet = new WallpaperSheet((Activity) context);
                 wallpaperSheet.show(((AppCompatActivity)context).getSupportFragmentManager(), "");
                 return true;
            }

        return false;
        });
        popupMenu.show();
    }


    public void showHelperPopup(View view) {

        // A single-value listener reads the node once and then detaches, so later edits to the
        // banner text do not reopen the popup.
        FirebaseDatabase.getInstance().getReference("Banner/whats_new/chat room")
                .addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // The "**" marker in the stored text becomes a line break. A missing value shows
                // no popup.
                String title = snapshot.getValue(String.class);
                if (title == null) {
                    return;
                }
                title = title.replace("**","\n");
       // Passes the reformatted title, five help images and the dark blue colour to the shared
       // popup helper. A null first argument is accepted by that helper here.
       GeneralFunctionalClass.showPopupWindow(null,context,view,title,"https://media.example/pics_of_app/chat_room_help_1.png",
                "https://media.example/pics_of_app/chat_room_help_2.png",
                "https://media.example/pics_of_app/chat_room_help_3.png",
                "https://media.example/pics_of_app/chat_room_help_4.png",
               "https://media.example/pics_of_app/chat_room_help_5.png",
                R.color.darkBlue);
            }

            // A failed read is ignored, so the user sees no popup and no message.
            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

    }


    /**
     * The chatwallpaper argument is replaced by the stored value before use, so the caller's value
     * is never loaded.
     */
    public void insertWallpaper(String chatwallpaper, ImageView imageView) {
        // Try-with-resources closes the cursor and then the database helper, whether the block
        // completes or throws.
        try (SelectedWallpaperStoreDB selectedWallpaperStoreDB = new SelectedWallpaperStoreDB(context);
             Cursor cursor = selectedWallpaperStoreDB.getWallpaper()) {
            if (cursor.getCount() > 0) {
                // The loop keeps overwriting the value, so column 2 of the last row wins. With
                // three stored rows, the third row's value is loaded.
                while (cursor.moveToNext()) {
                    chatwallpaper = cursor.getString(2);
                }
                try {
                    // The application context ties the Glide request to the app rather than to
                    // this view's screen. A setup exception falls back to the bundled chat
                    // background.
                    Glide.with(imageView.getContext().getApplicationContext()).load(chatwallpaper).into(imageView);
                } catch (Exception e) {
                    imageView.setImageResource(R.drawable.chatroombackimg);
                }
            } else {
                Log.d("wallpaper", "wallpaper not saved");
                imageView.setImageResource(R.drawable.chatroombackimg);
            }
        } catch (Exception e) {
            // A database failure is only logged, and the image view keeps whatever it showed
            // before.
            Log.e("DBErr", e.getMessage());
        }
    }


    /**
     * Each call adds another watcher to the field, so it is meant to run once per EditText.
     */
    public void handleChatEditTextTextChange(EditText chatusertext, CircleImageView sendbtn, View micbtn) {
        chatusertext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            // This runs on every change, deletions included. The icon switches to send and
            // isTypingEvent goes true, even while the field is being emptied.
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                sendbtn.setImageResource(R.drawable.outline_send_24_white);
                micbtn.setVisibility(View.GONE);
                ((ChatRoom)context).isTypingEvent = true;

            }

            // Android calls this after onTextChanged for the same edit, so for an edit that leaves
            // the text empty it restores the mic state last.
            @Override
            public void afterTextChanged(Editable editable) {
                // Trimming makes whitespace-only input count as empty. For example, "  " brings
                // the mic icon back and clears isTypingEvent.
                String Text = editable.toString().trim();
                if (Text.isEmpty()) {
                    // No new content, clear out
                    sendbtn.setImageResource(R.drawable.ic_mic);
                    micbtn.setVisibility(View.VISIBLE);
                    ((ChatRoom)context).isTypingEvent = false;
                }
            }
        });
    }

    /**
     * The category list is rebuilt on every call but is used only by the first inflation. Later
     * calls only make the existing panel visible again.
     */
    public void showEmojiPopUpWindow(EditText chatusertext, ViewStub emojiStub,View attachMediabtn,View bottomToolBar) {

        // Creating category list
        List<EmojiCategory> categoryList = Arrays.asList(
                new EmojiCategory("Smileys & people", Arrays.asList(EmojisUnicode.emojiSmileysAndPeople)),
                new EmojiCategory("Symbols", Arrays.asList(EmojisUnicode.emojisSymbols)),
                new EmojiCategory("Food & Drink", Arrays.asList(EmojisUnicode.emojisFoodAndDrink)),
                new EmojiCategory("Animals & Nature", Arrays.asList(EmojisUnicode.emojisAnimalsAndNature)),
                new EmojiCategory("Activities", Arrays.asList(EmojisUnicode.emojisActivities)),
                new EmojiCategory("Travel & Places", Arrays.asList(EmojisUnicode.emojisTravelAndPlaces)),
                new EmojiCategory("Objects", Arrays.asList(EmojisUnicode.emojisObjects)),
                new EmojiCategory("Flags", Arrays.asList(EmojisUnicode.emojiFlags))
        );

        try {
            if (!isEmojiLayoutInflated) {
                // The inflate listener must be set before inflate() below, because it runs during
                // inflation and wires the recycler, adapter and cancel button.
                emojiStub.setOnInflateListener((stub, inflated) -> {
                    RecyclerView recyclerView = inflated.findViewById(R.id.recyclerview);
                    CircleImageView cancel_button = inflated.findViewById(R.id.cancel_button);
                    LinearLayout linearLayout = inflated.findViewById(R.id.linearLayout);

                    // The panel takes half the screen height in pixels, using integer division.
                    // For example, a height of 2400 gives a 1200-pixel panel, and 2401 also gives
                    // 1200.
                    DisplayMetrics displayMetrics = new DisplayMetrics();
                    ((AppCompatActivity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                    int screenHeight = displayMetrics.heightPixels;
                    int halfScreenHeight = screenHeight / 2;

                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            halfScreenHeight);
                    linearLayout.setLayoutParams(params);

                    recyclerView.setLayoutManager(new LinearLayoutManager(context));
                    EmojiCategoryAdapter emojiCategoryAdapter = new EmojiCategoryAdapter(categoryList, context);

                    recyclerView.setAdapter(emojiCategoryAdapter);
                    emojiCategoryAdapter.notifyDataSetChanged();

                    // The emoji goes in at the selection start. Because this edits the same
                    // EditText, the TextWatcher from handleChatEditTextTextChange switches the
                    // icon to send.
                    emojiCategoryAdapter.getEmojiClicked(emoji -> {
                        int cursorPosition = chatusertext.getSelectionStart();  // Get the cursor position in EditText
                        Editable currentText = chatusertext.getText();  // Get current text from EditText
                        currentText.insert(cursorPosition, emoji);  // Insert emoji at the cursor position
                    });


                    // After inflation, ViewStub.setVisibility is forwarded to the inflated view,
                    // so this hides the panel itself. The keyboard and bottom toolbar then come
                    // back.
                    cancel_button.setOnClickListener(view -> {
                        stub.setVisibility(View.GONE);
                        GeneralFunctionalClass.showKeyboard(context, chatusertext);
                        bottomToolBar.setVisibility(View.VISIBLE);
                    });
                });
                // inflate() replaces the stub with the layout and fires the listener set above.
                // The flag is set only after that succeeds.
                emojiStub.inflate();
                isEmojiLayoutInflated = true;
            } else {
                // Later calls reshow the panel through the stub, which forwards the change to the
                // inflated view.
                if (emojiStub.getVisibility() == View.GONE) {
                    emojiStub.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            // Any failure while inflating or toggling the panel is only printed, and the panel
            // state is left unchanged.
            e.printStackTrace();
        }
    }


    /**
     * There are three cases: a message with audio is refused, a message with an image shares the
     * image file, and anything else shares the message as plain text.
     */
    public void HandleShareChat(String MessageChat, String imageurl, String audioUrl, String documentId, ConstraintLayout parentlayout) {
        if (audioUrl != null && !audioUrl.isEmpty()) {
            Snackbar.make(parentlayout, "Audio sharing not allowed", Snackbar.LENGTH_LONG).show();
        } else {
            if (imageurl != null && !imageurl.isEmpty()) {
                // The cached image is named after the document id in the app's external files
                // directory. For example, document "abc" maps to abc.jpg, which later shares reuse
                // without downloading.
                File file = new File(context.getExternalFilesDir(null),documentId.concat(".jpg"));
                if (file.exists()){
                    GeneralFunctionalClass.ShareMediaHelper(context, "image/jpeg", file, MessageChat);//helper to open share menu

                }else {
                    // The progress dialog stays up until the download succeeds or fails; each
                    // listener below dismisses it.
                    Dialog dialog = GeneralFunctionalClass.CustomProgressDialog(context, "", true, true);
                    StorageReference reference = FirebaseStorage.getInstance().getReferenceFromUrl(imageurl);
                    // If the download fails, the partial file is deleted, the progress dialog is
                    // closed and a message is shown.
                    reference.getFile(file).addOnSuccessListener(taskSnapshot -> {
                        // The share sheet opens before the dialog is dismissed, and MessageChat is
                        // passed along with the image.
                        GeneralFunctionalClass.ShareMediaHelper(context, "image/jpeg", file, MessageChat);//helper to open share menu
                        dialog.dismiss();
                    }).addOnFailureListener(e -> {
                        file.delete();
                        dialog.dismiss();
                        Snackbar.make(parentlayout, "Failed to share image", Snackbar.LENGTH_LONG).show();
                    });


                }
            }
            else {
                    // An ACTION_SEND intent with text/plain and EXTRA_TEXT is wrapped in a chooser
                    // titled "Share", so the system always asks for a target.
                    Intent msgIntent = new Intent(android.content.Intent.ACTION_SEND);
                    msgIntent.setType("text/plain");
                    msgIntent.putExtra(android.content.Intent.EXTRA_TEXT, MessageChat);
                    context.startActivity(Intent.createChooser(msgIntent, "Share"));

            }
        }

    }


    /**
     * A DocID that HandleStoreDocID returns a row for goes through the network check and can be
     * deleted for everyone. Any other DocID can only be deleted locally.
     */
    public void HandleDeleteChatDocument(View parentView, String DocID, String imgUrl, String audioUrl, ArrayList<ChatModel> chatModelArrayList, ChatAdapter chatAdapter, ArrayList<PrevChatsModel> prevChatsModelArrayList, PrevChatsAdapter prevChatsAdapter, boolean isCurrentUser, int deleteDocPosition) {
        HandleStoreDocID handleStoreDocID = new HandleStoreDocID(context);
        // The cursor is used only for its row count and is closed inside the branch that ends up
        // running.
        Cursor cursor = handleStoreDocID.getSpecificDocID(DocID);
        if (cursor.getCount() > 0) {
            // CheckNetwork decides whether whenOnline or whenOffline runs.
            NetworkAction networkAction = new NetworkAction() {
                @Override
                public void whenOnline() {
                    DeleteFullChatDataWhenOnline(parentView, DocID, imgUrl, audioUrl, chatModelArrayList, chatAdapter, prevChatsModelArrayList, prevChatsAdapter, isCurrentUser, deleteDocPosition);
                    cursor.close();

                }

                @Override
                public void whenOffline() {
                    // When offline, only the local ChatRoomStore row and the on-screen row are
                    // removed, after the user confirms.
                    new MaterialAlertDialogBuilder(context)
                            .setMessage("You are currently offline and you can only delete for delf.")
                            .setPositiveButton("Delete", (dialog, which) -> {
                                // The list changes only when deleteChatDocument returns true, so a
                                // DocID missing from the store leaves the screen unchanged.
                                try (ChatRoomStore chatRoomStore = new ChatRoomStore(context)) {
                                    if (chatRoomStore.deleteChatDocument(DocID)) {
                                        // The position must still index the same row of the list
                                        // the chat was selected in (live or previous chats). It is
                                        // used after the dialog closes, so a list change in between
                                        // shifts which row is removed.
                                        List<?> chats = isCurrentUser ? chatModelArrayList : prevChatsModelArrayList;
                                        RecyclerView.Adapter<?> adapter = isCurrentUser ? chatAdapter : prevChatsAdapter;
                                        chats.remove(deleteDocPosition);
                                        adapter.notifyItemRemoved(deleteDocPosition);
                                        // The range change rebinds every row from the removed
                                        // index onward. For example, deleting index 3 from 10 rows
                                        // leaves 9, and rows from 3 on are refreshed.
                                        adapter.notifyItemRangeChanged(deleteDocPosition, chats.size());
                                        Snackbar.make(parentView, "Chat deleted for self", Snackbar.LENGTH_LONG).show();

                                    }
                                } catch (Exception e) {
                                    Log.e("DBErr", e.getMessage());
                                }

                            })
                            .setNegativeButton("Cancel", (dialog, which) -> {
                                dialog.cancel();
                            })
                            .show();

                }
            };

            // The NetworkAction built above is handed to CheckNetwork, which picks the callback.
            new CheckNetwork(context, networkAction).callNetworkAction();

        } else {
            // Chats not found in HandleStoreDocID skip the network check and go straight to the
            // self-only confirmation.
            DeleteOthersChatForSelfOnly(parentView, isCurrentUser, deleteDocPosition, DocID, chatModelArrayList, chatAdapter, prevChatsModelArrayList, prevChatsAdapter);
            cursor.close();
        }
    }

    /**
     * Deletes the Firestore document first. Only after that succeeds does it remove the storage
     * files, the local row and the list entry, then broadcast the deletion.
     */
    private void DeleteFullChatDataWhenOnline(View parentView, String DocID, String imgUrl, String audioUrl, ArrayList<ChatModel> chatModelArrayList, ChatAdapter chatAdapter, ArrayList<PrevChatsModel> prevChatsModelArrayList, PrevChatsAdapter prevChatsAdapter, boolean isCurrentUser, int deleteDocPosition) {

        Dialog dialog = GeneralFunctionalClass.CustomProgressDialog(context, "", true, true);
        // The document is addressed directly by its id in CHAT3.
        FirebaseFirestore.getInstance().collection("CHAT3")
                .document(DocID)
                .delete().addOnCompleteListener(task -> {
                    // Storage deletions and the local removal happen only after the Firestore
                    // document is gone. On failure the progress dialog is dismissed and a message shown.
                    if (task.isSuccessful()) {
                        // The image and audio deletions are not awaited. Each snackbar appears
                        // when its deletion completes, whether it succeeded or failed, because
                        // addOnCompleteListener fires in both cases.
                        if (imgUrl != null && !imgUrl.isEmpty()) {
                            StorageReference reference = FirebaseStorage.getInstance().getReferenceFromUrl(imgUrl);
                            reference.delete().addOnCompleteListener(task1 -> {
                                Snackbar.make(parentView, "removed Image", Snackbar.LENGTH_LONG).show();
                            });
                        }
                        if (audioUrl != null && !audioUrl.isEmpty()) {
                            StorageReference reference = FirebaseStorage.getInstance().getReferenceFromUrl(audioUrl);
                            reference.delete().addOnCompleteListener(task1 -> {
                                Snackbar.make(parentView, "audio deleted", Snackbar.LENGTH_LONG).show();
                            });
                        }
                        // isCurrentUser selects which list and adapter the position indexes, so a
                        // position from the other list would remove the wrong row.
                        if (isCurrentUser) {// current chat selected: remove from the current chat list
                            try (ChatRoomStore chatRoomStore = new ChatRoomStore(context)) {
                                if (chatRoomStore.deleteChatDocument(DocID)) {
                                    chatModelArrayList.remove(deleteDocPosition);//remove selected doc from ArrayList
                                    chatAdapter.notifyItemRemoved(deleteDocPosition);//notify removed doc
                                    chatAdapter.notifyItemRangeChanged(deleteDocPosition, chatModelArrayList.size());//notify removed range with it's new size
                                    Snackbar.make(parentView, "Chat deleted for All", Snackbar.LENGTH_LONG).show();
                                    // Deselection runs after the removal, using the same position.
                                    chatAdapter.handleDeselection(deleteDocPosition);
                                }
                            } catch (Exception e) {
                                Log.e("DBErr", e.getMessage());
                            }


                        } else {// remove from the previous chats list
                            try (ChatRoomStore chatRoomStore = new ChatRoomStore(context)) {
                                if (chatRoomStore.deleteChatDocument(DocID)) {
                                    prevChatsModelArrayList.remove(deleteDocPosition);
                                    prevChatsAdapter.notifyItemRemoved(deleteDocPosition);
                                    prevChatsAdapter.notifyItemRangeChanged(deleteDocPosition, prevChatsModelArrayList.size());
                                    Snackbar.make(parentView, "Chat deleted for self", Snackbar.LENGTH_LONG).show();
                                    prevChatsAdapter.handleDeselection(deleteDocPosition);

                                }
                            } catch (Exception e) {
                                Log.e("DBErr", e.getMessage());
                            }

                        }


                      //broadcast done deleting

                        Intent intent = new Intent("com.renralia.hrmwbkslite.ACTION_CHAT_DELETED");
                        intent.putExtra("chat deleted", true);
                        // This goes through LocalBroadcastManager, so only receivers registered
                        // with it in this process hear it. The self-only path uses
                        // context.sendBroadcast instead.
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);


                        // On the success path the dialog is dismissed after the broadcast,
                        // whatever the local store delete returned.
                        dialog.dismiss();

                    } else {
                        dialog.dismiss();
                        Snackbar.make(parentView, "Failed to delete chat", Snackbar.LENGTH_LONG).show();
                    }
                });


    }

    /**
     * Removes a chat only from ChatRoomStore and the visible list, after confirmation, then
     * announces it with a system broadcast.
     */
    private void DeleteOthersChatForSelfOnly(View parentView, boolean isCurrentUser, int deleteDocPosition, String DocID, ArrayList<ChatModel> chatModelArrayList, ChatAdapter chatAdapter, ArrayList<PrevChatsModel> prevChatsModelArrayList, PrevChatsAdapter prevChatsAdapter) {
            new MaterialAlertDialogBuilder(context)
                    .setMessage("Delete for self")
                    .setPositiveButton("Delete", (dialog, which) -> {
                        try (ChatRoomStore chatRoomStore = new ChatRoomStore(context)) {
                            if (chatRoomStore.deleteChatDocument(DocID)) {
                                List<?> chats = isCurrentUser ? chatModelArrayList : prevChatsModelArrayList;
                                RecyclerView.Adapter<?> adapter = isCurrentUser ? chatAdapter : prevChatsAdapter;
                                chats.remove(deleteDocPosition);
                                adapter.notifyItemRemoved(deleteDocPosition);
                                adapter.notifyItemRangeChanged(deleteDocPosition, chats.size());
                                // After the targeted notifications, a full data-set change rebinds
                                // every row.
                                adapter.notifyDataSetChanged();
                                Intent intent = new Intent("com.renralia.hrmwbkslite.ACTION_CHAT_DELETED");
                                intent.putExtra("chat deleted", true);
                                // Setting a component makes the broadcast explicit, so delivery is
                                // limited to the named ChatRoom class.
                                intent.setComponent(new ComponentName(context, ChatRoom.class));
                                context.sendBroadcast(intent);
                                Snackbar.make(parentView, "Chat deleted for self", Snackbar.LENGTH_LONG).show();

                            }
                        } catch (Exception e) {
                            Log.e("DBErr", e.getMessage());
                        }

                    })
                    .setNegativeButton("Cancel", (dialog, which) -> {
                        dialog.cancel();
                    })
                    .show();


    }

    /**
     * Reads every stored chat row, sorts the rows by timestamp and appends them to the given list
     * on the main thread. The list is appended to, not cleared, so calling this twice shows each
     * row twice.
     */
    public void FetchChatsFromLocalDB(ArrayList<PrevChatsModel> prevChatsModelArrayList, PrevChatsAdapter prevChatsAdapter, CircleImageView profileimg, NestedScrollView prevChatscroller) {

        try (ChatRoomStore chatRoomStore = new ChatRoomStore(context); Cursor cursor = chatRoomStore.getAllChatDocuments()) {
            // Records whether the store has any rows. The sort and adapter update below still run
            // when it has none.
            isChatsAvailable = cursor.getCount() > 0;
            List<PrevChatsModel> chatsModelList = new ArrayList<>();
            if (isChatsAvailable) {
                // The column indices follow the field order that StoreChatDocument is called with
                // in this class, from the message id at 0 to the timestamp at 11.
                while (cursor.moveToNext()) {
                    PrevChatsModel model = new PrevChatsModel();
                    model.setMessageID(cursor.getString(0));
                    model.setDate_sent(cursor.getString(1));
                    model.setMessage(cursor.getString(2));
                    model.setUser_name(cursor.getString(3));
                    model.setUsercode(cursor.getString(4));
                    model.setChat_image(cursor.getString(5));
                    model.setAudio_url(cursor.getString(6));
                    model.setUser_email(cursor.getString(7));
                    model.setReplyTo(cursor.getString(8));
                    model.setMessageRepliedTo(cursor.getString(9));
                    model.setChatImageRepliedTo(cursor.getString(10));
                    model.setTimestamp(cursor.getLong(11));
                    chatsModelList.add(model);
                }




            }
            // The rows are already copied into chatsModelList, so they stay usable after
            // try-with-resources closes the cursor and store.
            handler.post(() -> {

                                // Both branches sort oldest first by timestamp. For example, 300,
                                // 100, 200 becomes 100, 200, 300. Collections.sort is stable, so
                                // equal timestamps keep their cursor order.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // Use the Comparator.comparing method available in Java 8 and higher
                        Collections.sort(chatsModelList, Comparator.comparingLong(PrevChatsModel::getTimestamp));
                    } else {
                        // Use an anonymous inner class for Java 7 and lower
                        Collections.sort(chatsModelList, new Comparator<PrevChatsModel>() {
                            @Override
                            public int compare(PrevChatsModel o1, PrevChatsModel o2) {
                                return Long.compare(o1.getTimestamp(), o2.getTimestamp());
                            }
                        });
                    }

                prevChatsModelArrayList.addAll(chatsModelList);
                prevChatsAdapter.notifyDataSetChanged();
                // A zero-delay post runs after the current main-thread message, so the scroll to
                // the bottom comes after the adapter update.
                handler.postDelayed(()->   prevChatscroller.fullScroll(View.FOCUS_DOWN),0);

            });

        } catch (Exception e) {
            // Any failure opening or reading the store is logged, and the list is left unchanged.
            Log.e("TAG", "FAILED to load chats");

        }

    }

    /**
     * Used when there is no local history. It fetches the 50 newest messages, stores them locally,
     * rereads the store, and then asks the user to re-enter the room.
     */
    public void LoadChatsOnFirstVisit(ArrayList<PrevChatsModel> prevChatsModelArrayList, PrevChatsAdapter prevChatsAdapter, CircleImageView profileimg, NestedScrollView prevChatscroller, ConstraintLayout parent_layout) {

        Dialog dialog = GeneralFunctionalClass.CustomProgressDialog(context, "", true, true);

        // The executor only issues the query. The completion listener has no executor of its own,
        // so Firestore runs it on the main thread.
        executorService.execute(() -> FirebaseFirestore.getInstance().collection("CHAT3")
                .orderBy("timestamp", Query.Direction.DESCENDING)
                .limit(50)
                .get().addOnCompleteListener(task -> {
                    ArrayList<PrevChatsModel> arrayList = new ArrayList<>();
                    // The empty check sits inside the loop, so it only runs while there are
                    // documents to loop over. On an empty result the loop body never runs.
                    // A failed query only closes the progress dialog.
                    if (!task.isSuccessful()) {
                        handler.post(dialog::dismiss);
                        return;
                    }
                    for (QueryDocumentSnapshot queryDocumentSnapshot : task.getResult()) {
                        if (!task.getResult().isEmpty()) {
                            PrevChatsModel model = new PrevChatsModel();
                            model.setMessageID(queryDocumentSnapshot.getId());
                            model.setDate_sent(queryDocumentSnapshot.getString("date_sent"));
                            model.setMessage(queryDocumentSnapshot.getString("message"));
                            model.setUser_name(queryDocumentSnapshot.getString("user_name"));
                            model.setUsercode(queryDocumentSnapshot.getString("usercode"));
                            model.setChat_image(queryDocumentSnapshot.getString("chat_image"));
                            model.setAudio_url(queryDocumentSnapshot.getString("audio_url"));
                            model.setUser_email(queryDocumentSnapshot.getString("user_email"));
                            model.setReplyTo(queryDocumentSnapshot.getString("replyTo"));
                            model.setMessageRepliedTo(queryDocumentSnapshot.getString("messageRepliedTo"));
                            model.setChatImageRepliedTo(queryDocumentSnapshot.getString("chatImageRepliedTo"));

                            // A Firestore Timestamp is converted to epoch milliseconds, for
                            // example 1.5 seconds becomes 1500. A Long is stored as is, and any
                            // other type leaves the model's default.
                            Object timestampObj = queryDocumentSnapshot.get("timestamp");
                            if (timestampObj instanceof Timestamp) {
                                Timestamp timestamp = (Timestamp) timestampObj;
                                model.setTimestamp(timestamp.toDate().getTime());
                            } else if (timestampObj instanceof Long) {
                                model.setTimestamp((Long) timestampObj);
                            }

                            arrayList.add(model);
                        }
                    }

                    for (PrevChatsModel model : arrayList) {
                        // Each model opens and closes its own ChatRoomStore. A failed write is
                        // logged and the loop moves on to the next model.
                        try (ChatRoomStore chatRoomStore = new ChatRoomStore(context)) {
                            chatRoomStore.StoreChatDocument(model.getMessageID(), model.getDate_sent(), model.getMessage(), model.getUser_name(), model.getUsercode(), model.getChat_image(), model.getAudio_url(), model.getUser_email(), model.getReplyTo(), model.getMessageRepliedTo(), model.getChatImageRepliedTo(), model.getTimestamp());
                        } catch (Exception e) {
                            Log.e("DBErr", e.getMessage());
                        }
                    }

                    // This rereads every row in the store, not only the ones just fetched, into
                    // the list passed here.
                    FetchChatsFromLocalDB(arrayList, prevChatsAdapter, profileimg, prevChatscroller);

                    handler.post(()->{
                        dialog.dismiss();

                        // The snackbar stays until the user taps Ok, which finishes the activity
                        // so the next entry starts from the filled local store.
                        Snackbar muSnackBar = Snackbar.make(parent_layout, "Your chat feed is ready. re-enter the chat room to see your chat feeds", Snackbar.LENGTH_INDEFINITE);
                        muSnackBar.setAction("Ok", view -> ((AppCompatActivity) context).finish()).setTextMaxLines(15).show();
                    });
                }));

    }

    /**
     * Listens to CHAT3 for messages sent at or after the last saved visit time. Messages from
     * other users are appended to the live list, and the whole list is written to ChatRoomStore
     * after each snapshot.
     */
    public void ConcurrentChats(ArrayList<ChatModel> chatModelArrayList, ChatAdapter chatAdapter, NestedScrollView chatscroller) {
        // A reconnect keeps the listener already attached; another one would add every message again.
        if (chatListener != null) return;
        FirebaseFirestore firestore = FirebaseFirestore.getInstance();
        SaveLastVisitToChats saveLastVisitToChats = new SaveLastVisitToChats(context);
        // This is the click time ChatRoomMenu saves on logout. It is turned into a Firestore
        // Timestamp, so 1500 ms becomes 1.5 seconds.
        long timeStamp = saveLastVisitToChats.getClickTime();
        user = functionalClass.getUserDetailsOnly(context);
        // Firestore requires the inequality field to be the first orderBy field; both use
        // timestamp here.
        chatListener = firestore.collection("CHAT3")
                .orderBy("timestamp", Query.Direction.ASCENDING)
                .whereGreaterThanOrEqualTo("timestamp", new Timestamp(new Date(timeStamp)))
                .addSnapshotListener((querySnapshot, error) -> {
                    if (error != null) {
                        Log.e("current messages", error.getMessage());
                        return;
                    }
                    if (querySnapshot != null) {

                        // The first snapshot reports every matching document as ADDED and later
                        // snapshots report only new ones, so modifications and removals are
                        // ignored.
                        for (DocumentChange change : querySnapshot.getDocumentChanges()) {
                            if (change.getType() == DocumentChange.Type.ADDED) {
                                try {
                                    // Objects.equals handles a missing user_name. Messages whose
                                    // sender name matches the signed-in user's regUserName are
                                    // skipped.
                                    if (!Objects.equals(change.getDocument().getString("user_name"), user.regUserName)) {

                                        ChatModel chatModel = new ChatModel();
                                        chatModel.setMessageID(change.getDocument().getId());
                                        chatModel.setDate_sent(change.getDocument().getString("date_sent"));
                                        chatModel.setMessage(change.getDocument().getString("message"));
                                        chatModel.setUser_name(change.getDocument().getString("user_name"));
                                        chatModel.setUsercode(change.getDocument().getString("usercode"));
                                        chatModel.setChat_image(change.getDocument().getString("chat_image"));
                                        chatModel.setAudio_url(change.getDocument().getString("audio_url"));
                                        chatModel.setUser_email(change.getDocument().getString("user_email"));
                                        chatModel.setReplyTo(change.getDocument().getString("replyTo"));
                                        chatModel.setMessageRepliedTo(change.getDocument().getString("messageRepliedTo"));
                                        chatModel.setChatImageRepliedTo(change.getDocument().getString("chatImageRepliedTo"));

                                        Object timestampObj = change.getDocument().get("timestamp");
                                        if (timestampObj instanceof Timestamp) {
                                            Timestamp timestamp = (Timestamp) timestampObj;
                                            chatModel.setTimestamp(timestamp.toDate().getTime());
                                        } else if (timestampObj instanceof Long) {
                                            chatModel.setTimestamp((Long) timestampObj);
                                        }

                                        chatModelArrayList.add(chatModel);// Add to the data list
                                        // The position assumes the adapter counts the list after
                                        // the add. For example, a list that had 4 items now has 5,
                                        // so item 4 is inserted.
                                        chatAdapter.notifyItemInserted(chatAdapter.getItemCount() - 1);// Notify the adapter that a new item has been added
                                        handler.postDelayed(()->   chatscroller.fullScroll(View.FOCUS_DOWN),0);

                                    }

                                } catch (Exception e) {
                                    Log.e("TAG", e.getMessage());
                                }
                            }
                        }
                        // Every snapshot writes every item in the list back to the store, not only
                        // the ones just added.
                        for (ChatModel model : chatModelArrayList) {
                            try (ChatRoomStore chatRoomStore = new ChatRoomStore(context)) {
                                chatRoomStore.StoreChatDocument(model.getMessageID(), model.getDate_sent(), model.getMessage(), model.getUser_name(), model.getUsercode(), model.getChat_image(), model.getAudio_url(), model.getUser_email(), model.getReplyTo(), model.getMessageRepliedTo(), model.getChatImageRepliedTo(), model.getTimestamp());
                            } catch (Exception e) {
                                Log.e("DBErr", e.getMessage());
                            }
                        }




                    }
                });
    }
    /**
     * Writes one notification document under a time-based id into the collection named by Helper.
     * It reads user.regEmail, and user is set only by ConcurrentChats.
     */
    public void addNotificationToFireStore(String title, String bodyContent, String contentImage, String postId,String topic) {
        String collectionName = new Helper().NotificationCollection();
        FirebaseFirestore firestore = FirebaseFirestore.getInstance();
        String docId = GeneralFunctionalClass.timeID();

        Map<String, Object> notification = new HashMap<>();
        notification.put("docID",docId);
        notification.put("title", title);
        notification.put("body", bodyContent);
        notification.put("imageUrl", contentImage);
        notification.put("postID", postId);
        notification.put("topic",topic);
        notification.put("user_email",user.regEmail);
        // The server fills in the timestamp when the write is applied, not the device clock.
        notification.put("timestamp", FieldValue.serverTimestamp());
        // Only failure is observed, and it is logged; success has no callback.
        firestore.collection(collectionName)
                .document(docId)
                .set(notification)
                .addOnFailureListener(e -> {
                    // Handle the failure
                    Log.e("TAG", "failed to add notification");
                });
    }
    public void CloseChatListener(){
        if(chatListener!=null){
            // Stops snapshot delivery, so ConcurrentChats stops adding messages.
            chatListener.remove();
        }
    }
    public void ShutDownExecutorService(){
        if(executorService!=null){
            // shutdown lets queued tasks finish but refuses new ones, so a later
            // LoadChatsOnFirstVisit on this instance would be rejected.
            executorService.shutdown();
        }
    }
    public void RemoveHandlerCallbacks(){
        if(handler!=null){
            // A null token removes every pending post, including delayed scrolls, list updates and
            // dialog dismissals that have not run yet.
            handler.removeCallbacksAndMessages(null);
        }
    }


}
