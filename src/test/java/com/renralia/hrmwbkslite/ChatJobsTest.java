/*
 * Robolectric tests that drive the ChatRoom screen end to end against the Firebase Firestore,
 * Realtime Database and Storage instances the app uses, and against its local SQLite stores. They
 * cover text, emoji, photo and voice messages, replies, selection, copy, share and delete, media
 * viewing, the overflow menu, wallpapers, the access gate and connectivity changes. setUp calls
 * freshStart, makes PIC readable, signs a reader in and sets the preferences read on entry, all
 * before any test opens the room. Tests open the activity through open or openWithSeededChats, act
 * on its views, then check Firestore through docs and myChats and the local chat table through
 * stored. Listeners, uploads and snackbars finish asynchronously, so the helpers advance the main
 * looper with frame, settle and waitUntil before each assertion.
 */
package com.renralia.hrmwbkslite;

import static com.renralia.hrmwbkslite.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.Task;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.storage.FirebaseStorage;
import com.renralia.hrmwbkslite.Databases.ChatRoomStore;
import com.renralia.hrmwbkslite.Databases.SelectedWallpaperStoreDB;
import com.renralia.hrmwbkslite.Databases.UserWallpaperStore;
import com.renralia.hrmwbkslite.UtilityClass.HandleStoreDocID;
import com.renralia.hrmwbkslite.UtilityClass.UserRegDB;
import com.renralia.hrmwbkslite.newActivities.UpdateMyProfile;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * The controller and room fields hold the activity from the latest open call, so rows, row, send
 * and menu act on that instance; tests that reopen destroy the previous controller first.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {
    /**
     * myChats keeps only CHAT3 documents whose user_email equals this address, so seeded messages
     * from others never count as the reader's own; the Realtime Database path in setUp is this
     * address without the at sign and dots, joyexampleorg.
     */
    static final String EMAIL = "joy@example.org";
    /**
     * Stands for an image the user picked; the cropper, the document picker and the wallpaper
     * gallery all get it back as their result data.
     */
    static final Uri PIC = Uri.parse("content://picker.example/images/1");
    ActivityController<ChatRoom> controller;
    ChatRoom room;

    @Before
    public void setUp() {
        // freshStart runs before anything else here, so the stream supplier, the user row and the
        // preferences written below are what every test starts from.
        freshStart();
        // The supplier opens a new FileInputStream on each call, so every read of PIC gets a fresh
        // stream from the start of the file, whether it comes from the cropper result, the caption
        // sheet or an upload; the checked IOException is rewrapped because the supplier lambda
        // cannot throw it.
        shadowOf(context().getContentResolver()).registerInputStreamSupplier(PIC, () -> {
            try { return new FileInputStream("stubs/seed/storage/images/thumb_1.png"); } catch (IOException e) { throw new RuntimeException(e); }
        });
        signIn(EMAIL, "Joy Bello");
        // the account server writes the user's node on registration
        FirebaseDatabase.getInstance().getReference("users/joyexampleorg/userName").setValue("Joy Bello");
        // a later visit whose last visit lies far back: the live listener brings every seeded message
        context().getSharedPreferences("old chats4", Context.MODE_PRIVATE).edit().putBoolean("visit", false).commit();
        // number starts at 0 so h8 can show that logging out wrote a value above 0.
        context().getSharedPreferences("filename", Context.MODE_PRIVATE).edit().putLong("number", 0L).commit();
    }

    /**
     * Stores the account in the app's user registration database with the role Reader and empty
     * first and fourth fields; the gate test calls it again to switch to other accounts.
     */
    static void signIn(String email, String name) {
        new UserRegDB(context()).addUserDetails("", email, name, "", "Reader");
    }

    /**
     * setup drives the new activity through create, start and resume, and the plain opens pass a
     * null intent. The 300 ms settle lets listeners attached on resume deliver before the caller
     * looks at the screen.
     */
    ChatRoom open(Intent intent) {
        controller = Robolectric.buildActivity(ChatRoom.class, intent).setup();
        room = controller.get();
        settle(300);
        return room;
    }

    void openWithSeededChats() {
        // With visit false from setUp, the live listener brings all five seeded messages into
        // chat_list; the frame afterwards lays out their view holders, and without it row would
        // find no holder to read.
        open(null);
        waitUntil(() -> rows(R.id.chat_list) == 5, 5000);
        frame();
    }

    static void frame() {
        // Moves the simulated clock forward 200 ms and runs every main-looper task due in that
        // window, such as posted layout passes and animation steps.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /** Snackbars replace each other with animations, so the clock runs while waiting. */
    void waitForText(String text) {
        // Matching uses contains, so a snackbar whose text only includes the wanted phrase still
        // satisfies the check, within the 5000 ms limit.
        waitUntil(() -> { frame(); return texts(room).stream().anyMatch(t -> t.contains(text)); }, 5000);
    }

    int rows(int list) {
        // Counts the adapter's items, not the laid-out children, so rows that are not yet bound
        // still count.
        return ((RecyclerView) room.findViewById(list)).getAdapter().getItemCount();
    }

    View row(int list, int position) {
        // findViewHolderForAdapterPosition gives null for a position that is not laid out, which
        // surfaces here as a NullPointerException; callers run frame first for that reason.
        return ((RecyclerView) room.findViewById(list)).findViewHolderForAdapterPosition(position).itemView;
    }

    void send(String text) {
        frame(); // the screen settles before the user types and taps send
        ((EditText) room.findViewById(R.id.chat_box)).append(text);
        // The text was appended, so anything already in the box stays: in h2 the picked emoji
        // followed by " Amen" becomes the message. This is the same button h4 taps with an empty
        // box to start recording.
        room.findViewById(R.id.recordOrSendMessage).performClick();
    }

    static List<DocumentSnapshot> docs(String collection) {
        // The query runs afresh on each call and the wait ends on completion, whether it succeeded
        // or failed; getResult then throws if the task failed, so a failed read ends the test
        // here.
        Task<QuerySnapshot> task = FirebaseFirestore.getInstance().collection(collection).get();
        waitUntil(task::isComplete, 5000);
        return task.getResult().getDocuments();
    }

    static List<DocumentSnapshot> myChats() {
        // Filters on the sender address in memory, so each call reads the whole CHAT3 collection
        // and keeps only the reader's own messages.
        return docs("CHAT3").stream().filter(d -> EMAIL.equals(d.getString("user_email"))).collect(Collectors.toList());
    }

    static List<DocumentSnapshot> waitForMyChats(int count) {
        // The condition holds only at exactly count documents, not at a minimum; the settle
        // afterwards lets UI work triggered by the write finish.
        waitUntil(() -> myChats().size() == count, 8000);
        settle(300);
        return myChats();
    }

    static int stored(String messageID) {
        // Both resources close in reverse order when the block ends, the cursor first. A null
        // messageID counts every row; otherwise only rows whose first column equals the ID count,
        // so h1 expects 5 after the first visit and 1 for chat2001.
        try (ChatRoomStore store = new ChatRoomStore(context()); android.database.Cursor c = store.getAllChatDocuments()) {
            int n = 0;
            while (c.moveToNext()) if (messageID == null || messageID.equals(c.getString(0))) n++;
            return n;
        }
    }

    static AlertDialog dialog() {
        // The cast expects the latest dialog to be an androidx AlertDialog; any other dialog type
        // makes it throw ClassCastException.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void press(int button) {
        // Clicks the button on the most recent dialog, then settles 100 ms so work the click
        // posts, such as a deletion or a new activity, completes.
        dialog().getButton(button).performClick();
        settle(100);
    }

    static String started() {
        // getNextStartedActivity removes the intent it returns, so each call consumes one start.
        // An explicit intent gives its class name, an implicit one gives its action, and no intent
        // gives null.
        Intent next = shadowOf((android.app.Application) context()).getNextStartedActivity();
        return next == null ? null : next.getComponent() == null ? next.getAction() : next.getComponent().getClassName();
    }

    static void waitForDialog(String text) {
        // texts(...).contains compares whole strings, so the dialog must hold a view whose text
        // equals the wanted text exactly, and the dialog must still be showing.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(text), 5000);
    }

    void menu(int item) {
        // The icon click builds the popup; the item is then passed straight to the popup's
        // listener instead of clicking the menu view, and the 300 ms settle lets the chosen action
        // run.
        room.findViewById(R.id.moreVertIcon).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        settle(300);
    }

    @Test
    public void h1_firstVisitStoresHistoryThenLaterVisitShowsItAndNewMessages() {
        // Overrides setUp so this is the first visit, which stores the history and then asks the
        // reader to come back.
        context().getSharedPreferences("old chats4", Context.MODE_PRIVATE).edit().putBoolean("visit", true).commit();
        open(null);
        waitForText("re-enter the chat room");
        // When the prompt appears, all five seeded messages are already in the local chat table.
        assertEquals(5, stored(null));
        // The snackbar's action closes the room.
        room.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        assertTrue(room.isFinishing());
        // The finished instance is torn down fully so the reopened room is a new activity.
        controller.pause().stop().destroy();

        open(null);
        // On this later visit the stored history fills prev_chat_list rather than the live list.
        waitUntil(() -> rows(R.id.prev_chat_list) == 5, 5000);
        Map<String, Object> doc = new HashMap<>();
        doc.put("message", "Welcome Joy!");
        doc.put("user_name", "Grace Ade");
        doc.put("user_email", "grace@example.org");
        // A message written after the reopen arrives through the live listener as the only row of
        // chat_list, and it is also saved to the local table.
        doc.put("timestamp", FieldValue.serverTimestamp());
        FirebaseFirestore.getInstance().collection("CHAT3").document("chat2001").set(doc);
        waitUntil(() -> rows(R.id.chat_list) == 1, 5000);
        frame();
        assertTrue(texts(room).contains("Welcome Joy!"));
        assertEquals(1, stored("chat2001"));
    }

    @Test
    public void h1_myDevotionPostShowsAsMineAfterVisit() throws IOException {
        // The reader loads English.pdf from the app's external files directory for the pdf lang
        // extra English, so the seeded PDF is copied there first; the 2 pages toast marks the
        // document as loaded.
        Files.copy(new File("stubs/seed/storage/devotion/english.pdf").toPath(), new File(context().getExternalFilesDir(null), "English.pdf").toPath());
        DailyDevotion reader = Robolectric.buildActivity(DailyDevotion.class, new Intent().putExtra("pdf lang", "English")).setup().get();
        waitUntil(() -> "2 pages".equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 10000);
        // Opening the bottom dialog, choosing to post in chat and sending a screenshot starts a
        // new discussion and shows a snackbar whose action starts ChatRoom.
        reader.findViewById(R.id.showBottomDialog).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.post_in_chat_fromAllBooks).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.send_screenshot).performClick();
        waitUntil(() -> texts(reader).stream().anyMatch(t -> t.startsWith("you have opened a new discussion")), 10000);
        reader.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        // The intent the reader started is reused to open the room, so its extras reach ChatRoom
        // as they would in the app.
        open(shadowOf(reader).getNextStartedActivity());
        waitUntil(() -> rows(R.id.prev_chat_list) == 1, 5000);
        frame();
        // The post shows in the history list with this fixed invitation text.
        assertTrue(texts(row(R.id.prev_chat_list, 0)).contains("share your thought on this. let's discuss"));
        assertEquals(View.GONE, row(R.id.prev_chat_list, 0).findViewById(R.id.senderPicture).getVisibility()); // own messages show no sender
    }

    @Test
    public void h2_sendTextWithAnEmojiGoesToChatStoresAndPush() {
        open(null);
        // Opening the emoji panel and tapping its first emojiItem adds that emoji to the box; its
        // text is read back below rather than spelled out here.
        room.findViewById(R.id.emojis).performClick();
        frame();
        View panel = room.findViewById(R.id.linearLayout);
        TextView emoji = panel.findViewById(R.id.emojiItem);
        emoji.performClick();
        // Cancel closes the panel, and send then adds " Amen" after the emoji.
        panel.findViewById(R.id.cancel_button).performClick();
        assertFalse(panel.isShown());
        send(" Amen");

        DocumentSnapshot chat = waitForMyChats(1).get(0);
        // The sent text is the emoji and " Amen" together, and the box is emptied after sending.
        assertEquals(emoji.getText() + " Amen", chat.getString("message"));
        assertEquals("", ((EditText) room.findViewById(R.id.chat_box)).getText().toString());
        assertEquals(1, stored(chat.getId()));
        // The same document ID is saved both in the local chat table and through HandleStoreDocID,
        // one row each.
        assertEquals(1, new HandleStoreDocID(context()).getSpecificDocID(chat.getId()).getCount());
        // A notification document goes to topic chat_room_topic_v1 with the sender's address and a
        // body made of the display name, a colon and the message, e.g. "Joy Bello: " followed by
        // the emoji and " Amen".
        assertTrue(docs("notifications").stream().anyMatch(n -> "chat_room_topic_v1".equals(n.getString("topic"))
                && EMAIL.equals(n.getString("user_email")) && ("Joy Bello: " + chat.getString("message")).equals(n.getString("body"))));
        assertTrue(ShadowToast.showedToast("Notification sent"));
    }

    @Test
    public void h3_photoFromTheCropperAndFromThePickerIsUploadedAndSent() {
        open(null);
        // send on the image sheet before any image is picked: nothing is uploaded or sent
        room.findViewById(R.id.addImageView).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.sendImageCaption_bottomSheet).performClick();
        settle(300);
        assertTrue(ShadowToast.showedToast("pls pick an image"));
        assertTrue(myChats().isEmpty());
        // The camera icon starts CropImageActivity for a result; returning PIC as that result
        // brings up the caption sheet, whose send uploads the image.
        room.findViewById(R.id.imageViewcam).performClick();
        Intent crop = shadowOf(room).getNextStartedActivityForResult().intent;
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        shadowOf(room).receiveResult(crop, Activity.RESULT_OK, new Intent().setData(PIC));
        ShadowDialog.getLatestDialog().findViewById(R.id.sendImageCaption_bottomSheet).performClick();
        DocumentSnapshot photo = waitForMyChats(1).get(0);
        // A photo sent without a caption carries this fixed placeholder as its message text.
        assertEquals("\uD83D\uDCF7", photo.getString("message"));
        assertTrue(photo.getString("chat_image").contains("/chat_pics%2F" + photo.getId() + ".jpg"));

        room.findViewById(R.id.addImageView).performClick();
        // The second route picks through the system document picker, whose intent uses
        // ACTION_OPEN_DOCUMENT.
        ShadowDialog.getLatestDialog().findViewById(R.id.chooseImageForHigherAPI_bottomSheet).performClick();
        Intent pick = shadowOf(room).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        shadowOf(room).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(PIC));
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((EditText) sheet.findViewById(R.id.caption_field_bottomSheet)).setText("Sunday picnic");
        // With a caption typed, the caption becomes the message text, and the sheet closes after
        // sending.
        sheet.findViewById(R.id.sendImageCaption_bottomSheet).performClick();
        assertTrue(waitForMyChats(2).stream().anyMatch(d -> "Sunday picnic".equals(d.getString("message"))));
        assertFalse(sheet.isShowing());
    }

    static void allowRecording() {
        // Grants the microphone permission up front so the record button can start recording.
        shadowOf((android.app.Application) context()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Robolectric's media store wants a file extension for the recorder's MIME type
        shadowOf(MimeTypeMap.getSingleton()).clearMappings();
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("m4a", "audio/mp4a-latm");
    }

    @Test
    public void h4_voiceNoteIsRecordedUploadedAndSent_aCancelledOneIsNot() {
        allowRecording();
        open(null);
        View record = room.findViewById(R.id.recordOrSendMessage);
        // With an empty box this button starts recording and shows recordView; pause swaps in the
        // resume control.
        record.performClick();
        assertEquals(View.VISIBLE, room.findViewById(R.id.recordView).getVisibility());
        room.findViewById(R.id.pauseRecording).performClick();
        assertEquals(View.VISIBLE, room.findViewById(R.id.ResumeRecording).getVisibility());
        room.findViewById(R.id.ResumeRecording).performClick();
        // Stop ends the recording, uploads it under chat_audio and sends a message whose text is
        // empty and whose audio_url points at the upload; the recorder then hides.
        room.findViewById(R.id.stopRecording).performClick();
        DocumentSnapshot voice = waitForMyChats(1).get(0);
        assertTrue(voice.getString("audio_url").contains("/chat_audio%2F"));
        assertEquals("", voice.getString("message"));
        assertEquals(View.GONE, room.findViewById(R.id.recordView).getVisibility());

        // A second recording discarded with deleteRecording hides the recorder and adds no
        // document, so the count stays at one.
        record.performClick();
        room.findViewById(R.id.deleteRecording).performClick();
        settle(500);
        assertEquals(View.GONE, room.findViewById(R.id.recordView).getVisibility());
        assertEquals(1, myChats().size());
    }

    @Test
    public void h4_aVoiceNoteThatIsNotUploadedSaysSo() {
        allowRecording();
        // a file where the audio folder belongs makes the upload fail
        FirebaseStorage.resetToSeed();
        Task<?> blocker = FirebaseStorage.getInstance().getReference().child("chat_audio").putBytes(new byte[] {1});
        // The wait makes sure the object exists before the room opens and recording starts.
        waitUntil(blocker::isComplete, 5000);
        open(null);
        room.findViewById(R.id.recordOrSendMessage).performClick();
        room.findViewById(R.id.stopRecording).performClick();
        // The failed upload shows the audio not sent toast, closes the latest dialog and writes no
        // chat document.
        waitUntil(() -> "audio not sent".equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, myChats().size());
        FirebaseStorage.resetToSeed(); // the later uploads in this JVM have their folder again
    }

    @Test
    public void h4_voiceNoteReplyCarriesTheReply() {
        allowRecording();
        openWithSeededChats();
        // Row 0 is the seeded message from Grace Ade; tapping its reply control sets the reply
        // target for the next message, here a voice note.
        row(R.id.chat_list, 0).findViewById(R.id.replyToChat).performClick();
        room.findViewById(R.id.recordOrSendMessage).performClick();
        room.findViewById(R.id.stopRecording).performClick();
        DocumentSnapshot voice = waitForMyChats(1).get(0);
        assertEquals("Grace Ade", voice.getString("replyTo"));
        assertEquals("Good morning everyone, blessed day!", voice.getString("messageRepliedTo"));
        // The reply banner closes once the note is sent, and the note lands at position 5, after
        // the five seeded rows, showing its own reply block.
        assertEquals(View.GONE, room.replyHolderMount.getVisibility());
        frame();
        assertEquals(View.VISIBLE, row(R.id.chat_list, 5).findViewById(R.id.replyHolderMount).getVisibility());
    }

    @Test
    public void h5_replyCarriesTheRepliedMessage() {
        openWithSeededChats();
        row(R.id.chat_list, 0).findViewById(R.id.replyToChat).performClick();
        // Tapping reply opens the banner with the replied user's name after "Reply: ".
        assertEquals(View.VISIBLE, room.replyHolderMount.getVisibility());
        assertEquals("Reply: Grace Ade", room.userToReplyToName.getText().toString());
        send("Amen to that");
        DocumentSnapshot reply = waitForMyChats(1).get(0);
        // The reply's document names the user and repeats the text of the message it answers.
        assertEquals("Grace Ade", reply.getString("replyTo"));
        assertEquals("Good morning everyone, blessed day!", reply.getString("messageRepliedTo"));
        assertEquals(View.GONE, room.replyHolderMount.getVisibility());
    }

    @Test
    public void h5_replyBannerShowsThePhotoAfterATextReply() {
        openWithSeededChats();
        row(R.id.chat_list, 0).findViewById(R.id.replyToChat).performClick();
        // Row 0 is text, so the banner hides its image; switching the target to row 3, which
        // carries a photo, shows the image without closing the banner first.
        assertEquals(View.GONE, room.other_user_ChatImage.getVisibility());
        row(R.id.chat_list, 3).findViewById(R.id.replyToChat).performClick();
        assertEquals(View.VISIBLE, room.other_user_ChatImage.getVisibility());
    }

    @Test
    public void h6_copyShareAndDeleteMyOwnMessageForAll() {
        openWithSeededChats();
        // A long press on row 0 reveals the copy, share and delete actions for that message.
        row(R.id.chat_list, 0).performLongClick();
        room.findViewById(R.id.copyChat).performClick();
        ClipboardManager clipboard = (ClipboardManager) room.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Good morning everyone, blessed day!", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        room.findViewById(R.id.shareChat).performClick();
        // Sharing text starts a chooser; the inner intent in EXTRA_INTENT carries the message as
        // EXTRA_TEXT.
        Intent share = shadowOf(room).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Good morning everyone, blessed day!", share.getStringExtra(Intent.EXTRA_TEXT));

        send("Delete me");
        String id = waitForMyChats(1).get(0).getId();
        frame();
        // The reader's own message sits at position 5, after the seeded rows. Deleting it while
        // online removes it from Firestore, from the list and from the local table, and the delete
        // action hides again.
        row(R.id.chat_list, 5).performLongClick();
        room.findViewById(R.id.deleteChat).performClick();
        waitUntil(() -> myChats().isEmpty() && rows(R.id.chat_list) == 5, 5000);
        assertEquals(0, stored(id));
        assertEquals(View.GONE, room.findViewById(R.id.deleteChat).getVisibility());
    }

    @Test
    public void h6_offlineDeleteForSelfRemovesTheSelectedOwnMessage() {
        openWithSeededChats();
        send("Delete me");
        String id = waitForMyChats(1).get(0).getId();
        frame();
        // With a null active network, delete asks in a dialog before removing anything.
        shadowOf((android.net.ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        row(R.id.chat_list, 5).performLongClick();
        room.findViewById(R.id.deleteChat).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        // The positive answer removes the local copy, and the list goes back to the five seeded
        // rows.
        assertEquals(5, rows(R.id.chat_list));
        assertEquals(0, stored(id));
    }

    boolean highlighted(int list, int position) {
        // A selected row's chatContainerLayout foreground is a GradientDrawable with a non-zero
        // colour, and zero means not selected; any other foreground type makes the cast throw.
        return ((GradientDrawable) row(list, position).findViewById(R.id.chatContainerLayout).getForeground()).getColor().getDefaultColor() != 0;
    }

    void selectTwoThenDeselect(int list) {
        // Long-pressing row 1 after row 0 moves the selection, so only row 1 is highlighted, and a
        // plain tap on row 2 clears it.
        row(list, 0).performLongClick();
        row(list, 1).performLongClick();
        frame();
        assertFalse(highlighted(list, 0));
        assertTrue(highlighted(list, 1));
        row(list, 2).performClick();
        frame();
        assertFalse(highlighted(list, 1));
    }

    @Test
    public void h6_oneMessageIsSelectedAtATime() {
        openWithSeededChats();
        // The same selection rule is checked on the live list and, after reopening, on the history
        // list, where the second open shows the stored five messages.
        selectTwoThenDeselect(R.id.chat_list);
        controller.pause().stop().destroy();
        open(null);
        waitUntil(() -> rows(R.id.prev_chat_list) == 5, 5000);
        frame();
        selectTwoThenDeselect(R.id.prev_chat_list);
    }

    @Test
    public void h6_sharingAnImageDownloadsIt_audioIsRefused_othersChatsDeleteForSelfOnly() {
        openWithSeededChats();
        // Row 3 carries a photo: sharing it first downloads it into external files as
        // chat1004.jpg, then starts a chooser around ACTION_SEND.
        row(R.id.chat_list, 3).performLongClick();
        room.findViewById(R.id.shareChat).performClick();
        waitUntil(() -> new File(room.getExternalFilesDir(null), "chat1004.jpg").exists(), 5000);
        settle(200);
        assertEquals(Intent.ACTION_SEND, ((Intent) shadowOf(room).getNextStartedActivity()
                .getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // Row 4 is a voice note, and sharing it is refused with a snackbar.
        row(R.id.chat_list, 4).performLongClick();
        room.findViewById(R.id.shareChat).performClick();
        waitForText("Audio sharing not allowed");
        controller.pause().stop().destroy();

        open(null);
        waitUntil(() -> rows(R.id.prev_chat_list) == 5, 5000);
        frame();
        // Deleting another user's message from the history list removes it only for this reader:
        // the local row goes and the list shrinks to four, while all five CHAT3 documents remain.
        row(R.id.prev_chat_list, 0).performLongClick();
        room.findViewById(R.id.deleteChat).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, stored("chat1001"));
        assertEquals(4, rows(R.id.prev_chat_list));
        assertEquals(5, docs("CHAT3").size());
    }

    @Test
    public void h6_deleteForSelfALiveMessageOfOthers() {
        openWithSeededChats();
        // The same delete-for-self confirmation on the live list removes the row and its local
        // copy.
        row(R.id.chat_list, 0).performLongClick();
        room.findViewById(R.id.deleteChat).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(4, rows(R.id.chat_list));
        assertEquals(0, stored("chat1001"));
    }

    @Test
    public void h7_viewAndDownloadAChatImage_playAVoiceNote() {
        openWithSeededChats();
        // Tapping the photo in row 3 opens the viewer with the image URL in the image extra; that
        // intent is then used to build DownLoad_Image.
        row(R.id.chat_list, 3).findViewById(R.id.chat_image).performClick();
        Intent view = shadowOf(room).getNextStartedActivity();
        String url = view.getStringExtra("image");
        assertTrue(url.endsWith("/images%2Fhome_2.png"));
        DownLoad_Image image = Robolectric.buildActivity(DownLoad_Image.class, view).setup().get();
        // A long press offers a list dialog, and item 0 queues a download whose URI is the same
        // URL.
        image.findViewById(R.id.imageOnFocus).performLongClick();
        dialog().getListView().performItemClick(null, 0, 0);
        android.database.Cursor download = ((DownloadManager) image.getSystemService(Context.DOWNLOAD_SERVICE)).query(new DownloadManager.Query());
        assertTrue(download.moveToFirst());
        assertEquals(url, download.getString(download.getColumnIndex(DownloadManager.COLUMN_URI)));

        File local = new File(room.getExternalFilesDir(null), "prayer_life.wav");
        // Registering media info for the local path gives the shadow player a 2000 ms duration,
        // shown as 0:00:02; the test then checks that tapping ShowAudio saves the file at that
        // path.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(local.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
        View voice = row(R.id.chat_list, 4);
        voice.findViewById(R.id.ShowAudio).performClick();
        waitUntil(() -> voice.findViewById(R.id.voicePlayerView).getVisibility() == View.VISIBLE, 5000);
        settle(300);
        assertTrue(local.exists());
        assertEquals("0:00:02", ((TextView) voice.findViewById(R.id.audio_duration)).getText().toString());
        // Play swaps in the pause button.
        voice.findViewById(R.id.play_button).performClick();
        assertEquals(View.VISIBLE, voice.findViewById(R.id.pause_button).getVisibility());
    }

    @Test
    public void h8_menuReportsWhatsNewProfileAndExit() {
        open(null);
        // Report asks for confirmation, and its positive button opens Contact; whatsNew shows a
        // dialog with the feature text, and Change_Profile opens UpdateMyProfile.
        menu(R.id.Report);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Contact.class.getName(), started());
        menu(R.id.whatsNew);
        waitForDialog("Chat with other readers in real time.");
        menu(R.id.Change_Profile);
        assertEquals(UpdateMyProfile.class.getName(), started());
        menu(R.id.logout);
        // Logout finishes the room and raises the number preference above the 0 set in setUp.
        assertTrue(room.isFinishing());
        assertTrue(context().getSharedPreferences("filename", Context.MODE_PRIVATE).getLong("number", 0) > 0);
    }

    View wallpaperSheet() {
        // getFragments().get(0) takes the first fragment as the sheet, so the room must hold no
        // other fragment; the wait lets the wallpaper list get its adapter.
        menu(R.id.changeBackground);
        View sheet = ((DialogFragment) room.getSupportFragmentManager().getFragments().get(0)).getView();
        waitUntil(() -> ((RecyclerView) sheet.findViewById(R.id.recyclerview)).getAdapter() != null, 5000);
        frame();
        return sheet;
    }

    static String applied() {
        // Reads the first stored wallpaper as column 0 and column 2 joined by a space, or null
        // when nothing has been applied.
        try (SelectedWallpaperStoreDB db = new SelectedWallpaperStoreDB(context()); android.database.Cursor c = db.getWallpaper()) {
            return c.moveToNext() ? c.getString(0) + " " + c.getString(2) : null;
        }
    }

    @Test
    public void i1_applyASeededWallpaperOrOneFromTheGallery() {
        open(null);
        View sheet = wallpaperSheet();
        // The header counts the two seeded wallpapers.
        assertTrue(texts(sheet).get(0).startsWith("Wallpapers(2)"));
        ((RecyclerView) sheet.findViewById(R.id.recyclerview)).findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.imageView).performClick();
        // Applying the first preview shows the Wallpaper Changed dialog and stores it with its
        // storage URL; the regex accepts any port.
        ShadowDialog.getLatestDialog().findViewById(R.id.apply).performClick();
        assertEquals("Wallpaper Changed", texts(dialog().getWindow().getDecorView()).get(0));
        assertTrue(applied().matches("hbrWp https://127\\.0\\.0\\.1:\\d+/o/images%2Fwallpaper_1\\.png"));

        // The gallery card picks an image; PIC is then applied and also saved as a user wallpaper,
        // with its URI in column 2.
        sheet.findViewById(R.id.materialCardView).performClick();
        Intent pick = shadowOf(room).getNextStartedActivityForResult().intent;
        shadowOf(room).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(PIC));
        ShadowDialog.getLatestDialog().findViewById(R.id.apply).performClick();
        assertEquals("hbrWp " + PIC, applied());
        try (UserWallpaperStore store = new UserWallpaperStore(context()); android.database.Cursor c = store.getUserUploadedWallpapers()) {
            assertTrue(c.moveToNext());
            assertEquals(PIC.toString(), c.getString(2));
        }
        // rebuilt on rotation, the sheet still opens the gallery
        assertTrue(shownAfterRotation(room, R.id.materialCardView));
        // After rotation the rebuilt sheet is found among the dialogs still showing, and its
        // gallery card can still be tapped.
        ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing() && d.findViewById(R.id.materialCardView) != null)
                .findFirst().get().findViewById(R.id.materialCardView).performClick();
    }

    @Test
    public void i2_deleteMyOwnWallpaper_seededOnesHaveNoDelete() {
        // One user wallpaper is stored before opening, so the sheet lists three; the test expects
        // a seeded one at position 0 and the user's at position 2.
        new UserWallpaperStore(context()).storeUserWallpaper("My garden", PIC.toString());
        open(null);
        RecyclerView list = wallpaperSheet().findViewById(R.id.recyclerview);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.delete).getVisibility());
        // The seeded entry shows no delete control; deleting the user's entry shrinks the list to
        // two and empties the user store.
        list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.delete).performClick();
        assertEquals(2, list.getAdapter().getItemCount());
        try (UserWallpaperStore store = new UserWallpaperStore(context()); android.database.Cursor c = store.getUserUploadedWallpapers()) {
            assertEquals(0, c.getCount());
        }
    }

    @Test
    public void gate_signedOutUsersAreSentAway_blockedAndProfilelessUsersGetTheirDialogs() {
        // Deleting the registration database leaves no signed-in user.
        context().deleteDatabase("userRegDB");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        while (started() != null) ;
        home.findViewById(R.id.chatRoomImg).performClick();
        // The room opened from the home screen shows Access Limited and hides the input card; its
        // positive button opens RegisterPage and finishes the room.
        open(shadowOf(home).getNextStartedActivity());
        waitForDialog("Access Limited");
        assertEquals(View.GONE, room.findViewById(R.id.optcardview).getVisibility());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(RegisterPage.class.getName(), started());
        assertTrue(room.isFinishing());

        // With this account the room shows User Blocked, and the negative button closes the room.
        signIn("spammer@example.net", "Spam");
        open(null);
        waitForDialog("User Blocked");
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(room.isFinishing());

        // A signed-in account without a profile is asked to update it, and the positive button
        // opens UpdateMyProfile.
        signIn("new@example.org", "New Reader");
        open(null);
        waitForDialog("Update your profile");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(UpdateMyProfile.class.getName(), started());
    }

    @Test
    public void reconnectKeepsEachMessageOnce() {
        openWithSeededChats();
        // A connectivity broadcast while still online must not duplicate rows: the list stays at
        // five, and one new message afterwards makes exactly six.
        context().sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION)); // Wi-Fi to mobile
        settle(300);
        assertEquals(5, rows(R.id.chat_list));
        FirebaseFirestore.getInstance().collection("CHAT3").document("chat2001").set(Map.of("message", "Welcome Joy!",
                "user_name", "Grace Ade", "user_email", "grace@example.org", "timestamp", FieldValue.serverTimestamp()));
        waitUntil(() -> rows(R.id.chat_list) > 5, 5000);
        settle(300);
        assertEquals(6, rows(R.id.chat_list));
    }

    @Test
    public void offlineHidesTheSendControlsUntilBackOnline() {
        open(null);
        // The current network is kept so it can be restored later in the test.
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network, the broadcast hides the input card and the send button.
        shadowOf(cm).setActiveNetworkInfo(null);
        context().sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        settle(100);
        assertEquals(View.GONE, room.findViewById(R.id.optcardview).getVisibility());
        assertEquals(View.GONE, room.findViewById(R.id.recordOrSendMessage).getVisibility());
        // Restoring the saved network and broadcasting again shows the restored snackbar and
        // brings the input card back.
        shadowOf(cm).setActiveNetworkInfo(online);
        context().sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        waitForText("Your internet connection is restored");
        assertEquals(View.VISIBLE, room.findViewById(R.id.optcardview).getVisibility());
    }
}
