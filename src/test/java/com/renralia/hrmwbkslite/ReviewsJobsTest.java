/*
 * Robolectric tests for sharing a book page to the chat room, writing, editing and deleting
 * reviews and replies, reading the Bible commentary, and keeping notes while reading. setUp resets
 * app state before each test; signIn stores a local user, and tests that skip it act as a
 * signed-out reader. Helpers open the reader the way a Read button does, tap bottom-menu entries,
 * find list rows by their text, press dialog buttons, pick popup items and read the view of the
 * last bottom sheet shown. Results are checked in Firestore (docs), in Realtime Database counters
 * (rtdbCount) and in the local stores through their cursors. The tall screen qualifier lets a
 * RecyclerView lay out more rows, which matters because row() and getChildAt only see rows that
 * are laid out.
 */
package com.renralia.hrmwbkslite;

import static com.renralia.hrmwbkslite.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.FirebaseStorage;
import com.renralia.hrmwbkslite.Databases.ChatRoomStore;
import com.renralia.hrmwbkslite.Databases.MyReviewsStore;
import com.renralia.hrmwbkslite.Databases.StoreBookPageDB;
import com.renralia.hrmwbkslite.UtilityClass.GeneralFunctionalClass;
import com.renralia.hrmwbkslite.UtilityClass.MyGeneralClass;
import com.renralia.hrmwbkslite.UtilityClass.NotesDatabase;
import com.renralia.hrmwbkslite.UtilityClass.UserRegDB;
import com.renralia.hrmwbkslite.bottomsheets.ViewReviewsSheet;
import com.renralia.hrmwbkslite.bottomsheets.ViewSpecificReviewSheet;
import com.renralia.hrmwbkslite.newActivities.BibleCommentaryList;
import com.renralia.hrmwbkslite.newActivities.OfflineBooks;
import com.renralia.hrmwbkslite.newActivities.ViewCommentaryPdf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/** Jobs C6, C10–C12, D1 and D2: a page to the chat room, reviews and replies, the Bible commentary and notes. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h2400dp")
public class ReviewsJobsTest {
    /**
     * The title is used as a Firestore field value, a Realtime Database path segment under
     * bookStats, and the key for notes and reviews.
     */
    private static final String BOOK = "The Holy Spirit";

    @Before
    public void setUp() {
        freshStart();
    }

    private static void signIn() {
        new UserRegDB(context()).addUserDetails("", "ade@example.org", "Ade Bola", "", "reader");
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume before it is returned.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String next(Activity a) {
        // Throws a NullPointerException if the activity has started nothing since the last call.
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    /** Opens the book as a Read button does (handleReadingButtonClicked) and waits for the viewer. */
    private static BookReadingActivity openReader() {
        // A bare host activity serves as the caller, and the intent it starts is then used to
        // build the real reader.
        Activity host = start(AppCompatActivity.class, new Intent());
        String base = FirebaseStorage.downloadBase();
        new GeneralFunctionalClass().handleReadingButtonClicked(host, BOOK, base + "/images%2Fcover_1.png",
                base + "/books%2Fholy_spirit.pdf", "hbr001", context().getString(R.string.read_book));
        BookReadingActivity reader = start(BookReadingActivity.class, shadowOf(host).getNextStartedActivity());
        // Waits up to 15 seconds for the page-count view to become visible before the reader is
        // used.
        waitUntil(() -> reader.findViewById(R.id.bookPageCount).getVisibility() == View.VISIBLE, 15000);
        return reader;
    }

    /** Taps one entry of the reader's bottom menu. */
    private static void menu(Activity reader, int entry) {
        reader.findViewById(R.id.showBottomDialog_AllBooks).performClick();
        // The bottom dialog opened by the first tap is the latest dialog, so the entry is looked
        // up in it.
        ShadowDialog.getLatestDialog().findViewById(entry).performClick();
        settle(400);
    }

    private static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++)
            if (texts(list.getChildAt(i)).toString().replace('\n', ' ').contains(text)) return list.getChildAt(i);
        throw new AssertionError(text + " not in " + texts(list));
    }

    private static View withText(View root, String text) {
        // Depth-first search for an exact text match; it returns the first view found or null.
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) return root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = withText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** The texts of the latest dialog (title, message, buttons). */
    private static String dialogText() {
        // Joining with "|" keeps the order, so an assertion can require the title before the
        // message, as in "User not Found|Only users with an account".
        return String.join("|", texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
    }

    private static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        settle(100);
    }

    private static void pick(int itemId) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the popup's click listener directly with the item found by id, as a user tap on
        // that item would.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
        settle(300);
    }

    /** The view of the bottom sheet shown last. */
    private static View sheet(AppCompatActivity a) {
        // Settling first lets the show transaction finish; the sheet is taken to be the last
        // fragment in the manager.
        settle(300);
        List<Fragment> all = a.getSupportFragmentManager().getFragments();
        return all.get(all.size() - 1).getView();
    }

    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    private static String error(View root, int id) {
        // Throws a NullPointerException when the field has no error set.
        return ((EditText) root.findViewById(id)).getError().toString();
    }

    private static List<DocumentSnapshot> docs(String collection, String field, Object value) {
        List<DocumentSnapshot> out = new ArrayList<>();
        boolean[] done = {false};
        FirebaseFirestore.getInstance().collection(collection).whereEqualTo(field, value).get()
                .addOnSuccessListener(q -> { out.addAll(q.getDocuments()); done[0] = true; });
        waitUntil(() -> done[0], 5000);
        return out;
    }

    private static long rtdbCount(String path) {
        long[] value = {-1};
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            // The value is read as a Number; the -1 default comes back when the read has not
            // arrived within the 100 ms settle.
            public void onDataChange(DataSnapshot s) { value[0] = ((Number) s.getValue()).longValue(); }
            public void onCancelled(DatabaseError e) {}
        });
        settle(100);
        return value[0];
    }

    private static int rows(Cursor cursor) {
        // The cursor is closed once it has been counted.
        try (cursor) { return cursor.getCount(); }
    }

    private static String note() {
        // Column 1 holds the note text; null means no note is stored for the book.
        try (Cursor c = new NotesDatabase(context()).getCurrentNote(BOOK)) { return c.moveToFirst() ? c.getString(1) : null; }
    }

    @Test
    public void c6_shareAPageToTheChatRoom() throws Exception {
        signIn();
        BookReadingActivity reader = openReader();
        menu(reader, R.id.post_in_chat_fromAllBooks);
        // Sends the screenshot of the current page; the "Visit" link appears only after the
        // message has been sent.
        ShadowDialog.getLatestDialog().findViewById(R.id.send_screenshot).performClick();
        waitUntil(() -> withText(reader.getWindow().getDecorView(), "Visit") != null, 10000);

        List<DocumentSnapshot> sent = docs("CHAT3", "user_email", "ade@example.org");
        assertEquals(1, sent.size());
        assertEquals("share your thought on this extract from the book " + BOOK, sent.get(0).getString("message"));
        assertNotNull(sent.get(0).getTimestamp("timestamp"));
        String image = sent.get(0).getString("chat_image");
        // The image is stored under chat_pics with the message's document id as its file name, and
        // the URL must download non-empty bytes.
        assertTrue(image.endsWith("chat_pics%2F" + sent.get(0).getId() + ".jpg"));
        assertTrue(new URL(image).openStream().readAllBytes().length > 0);
        // The sent message is also kept in the local chat store, one row for the one message.
        assertEquals(1, rows(new ChatRoomStore(context()).getAllChatDocuments()));
        withText(reader.getWindow().getDecorView(), "Visit").performClick();
        assertEquals(ChatRoom.class.getName(), next(reader));
    }

    @Test
    public void c6_signedOutUserIsOfferedAnAccount() {
        BookReadingActivity reader = openReader();
        menu(reader, R.id.post_in_chat_fromAllBooks);
        ShadowDialog.getLatestDialog().findViewById(R.id.send_screenshot).performClick();
        // With no local user the screenshot is not sent, and the positive button leads to
        // registration.
        assertTrue(dialogText().startsWith("User not Found|Only users with an account"));
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(RegisterPage.class.getName(), next(reader));
    }

    private static AllBooks openLibrary() {
        AllBooks books = start(AllBooks.class, new Intent(context(), AllBooks.class));
        RecyclerView list = books.findViewById(R.id.recyclerView_Eng);
        // Waits until the English list has at least one book before rows are looked up.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0, 10000);
        settle(300);
        return books;
    }

    @Test
    public void c10_rateAndReviewABook() {
        signIn();
        AllBooks books = openLibrary();
        row(books.findViewById(R.id.recyclerView_Eng), BOOK).findViewById(R.id.write_review).performClick();
        pick(R.id.write_review);
        View form = sheet(books);
        EditText name = form.findViewById(R.id.username);
        assertEquals("Ade Bola", name.getText().toString());
        // The name comes from the local user and cannot be edited when signed in.
        assertFalse(name.isEnabled());
        form.findViewById(R.id.post).performClick();
        assertEquals("write something about your experience on reading this book", error(form, R.id.reviewMessage));
        // A rejected form opens no progress dialog, so the latest dialog has no progress message
        // view.
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.progressMessage));

        type(form, R.id.reviewMessage, "Changed how I pray.");
        type(form, R.id.countriesListView, "Kenya");
        form.findViewById(R.id.star1).performClick();
        // After star1 and then star4 the review stores a rate list of two entries, and the book's
        // rate total grows by that count from the seeded 18.
        form.findViewById(R.id.star4).performClick();
        form.findViewById(R.id.post).performClick();
        waitUntil(() -> docs("book reviews", "email", "ade@example.org").size() == 1, 5000);
        settle(300);

        DocumentSnapshot review = docs("book reviews", "email", "ade@example.org").get(0);
        assertEquals("Changed how I pray.", review.getString("message"));
        assertEquals(BOOK, review.getString("book_title"));
        assertEquals("Kenya", review.getString("country"));
        assertEquals(2, ((List<?>) review.get("rate")).size());
        assertEquals(18 + 2, rtdbCount("bookStats/" + BOOK + "/rate"));
        assertEquals(1, rows(new MyReviewsStore(context()).getMyReview(review.getId())));
        // Posting also writes one notification whose postID is the new review's id.
        assertEquals(1, docs("notifications", "postID", review.getId()).size());
        assertTrue(dialogText().startsWith("Your review on " + BOOK + " is sent"));
        // rebuilt on rotation without its book, the form closes
        row(books.findViewById(R.id.recyclerView_Eng), BOOK).findViewById(R.id.write_review).performClick();
        pick(R.id.write_review);
        sheet(books);
        assertFalse(shownAfterRotation(books, R.id.reviewMessage));
    }

    @Test
    public void c10_anUnregisteredReviewerMustGiveANameAndAudioRatingsGoToAudioStats() {
        AppCompatActivity host = start(AppCompatActivity.class, new Intent());
        // Called directly with an audio-book title and no signed-in user, so the reviewer must
        // type a name.
        new GeneralFunctionalClass().handleReviewAction(host, host.getWindow().getDecorView(), "Prayer Life - Audio book \uD83C\uDFA7");
        pick(R.id.write_review);
        View form = sheet(host);
        type(form, R.id.reviewMessage, "Lovely voice.");
        form.findViewById(R.id.star2).performClick();
        form.findViewById(R.id.post).performClick();
        assertEquals("Name is required to display on review", error(form, R.id.username));
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.progressMessage));
        type(form, R.id.username, "Guest");
        form.findViewById(R.id.post).performClick();
        waitUntil(() -> docs("book reviews", "name", "Guest").size() == 1, 5000);
        settle(200);
        // Ratings for audio titles go to audioBookStats; here the seeded 5 grows by 1.
        assertEquals(5 + 1, rtdbCount("audioBookStats/Prayer Life - Audio book \uD83C\uDFA7/rate"));
    }

    private static RecyclerView openAllReviews(AllBooks books) {
        books.findViewById(R.id.reviews).performClick();
        RecyclerView list = sheet(books).findViewById(R.id.recyclerview);
        // Waits for exactly the two seeded reviews to be laid out.
        waitUntil(() -> list.getChildCount() == 2, 5000);
        settle(300);
        return list;
    }

    @Test
    public void c11_readReplyToAndManageReviews() {
        signIn();
        // Marks review1002 as the user's own on the device, which is what makes edit available on
        // it and keeps delete hidden on the other review.
        new MyReviewsStore(context()).storeReviewId("review1002");
        AllBooks books = openLibrary();
        RecyclerView list = openAllReviews(books);
        // Row 0 holds the newer review (review1002, the user's own) and row 1 the older one by
        // Grace Ade with its single reply.
        View older = list.getChildAt(1), newer = list.getChildAt(0);
        assertTrue(texts(older).containsAll(List.of("A clear and warm teaching on the Holy Spirit.", "1 Reply", "Thank you, it blessed me too.")));
        assertEquals(5, ((RecyclerView) older.findViewById(R.id.ratingStarsView)).getAdapter().getItemCount());

        // Someone else's review: reply, but no edit or delete.
        older.findViewById(R.id.moreVertIcon).performClick();
        assertFalse(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.delete).isVisible());
        pick(R.id.reply);
        Dialog box = ShadowDialog.getLatestDialog();
        assertEquals("Reply @Grace Ade", ((TextView) box.findViewById(R.id.reply_prefix)).getText().toString());
        box.findViewById(R.id.sendmessage).performClick();
        assertEquals("write something", error(box.findViewById(android.R.id.content), R.id.replyDraft));
        type(box.findViewById(android.R.id.content), R.id.replyDraft, "Amen to that.");
        box.findViewById(R.id.sendmessage).performClick();
        // The count shown on the review row updates from "1 Reply" to "2 Replies" once the reply
        // is stored.
        waitUntil(() -> docs("reply reviews", "reviewID", "review1001").size() == 2 && texts(older).contains("2 Replies"), 5000);
        DocumentSnapshot reply = docs("reply reviews", "message", "Amen to that.").get(0);
        // userReplied holds the name of the reviewer being answered, and name holds the replier's
        // own name.
        assertEquals("Grace Ade", reply.getString("userReplied"));
        assertEquals("Ade Bola", reply.getString("name"));

        // The review on its own sheet; a reply is deleted by its own id.
        older.findViewById(R.id.replies).performClick();
        View specific = sheet(books);
        waitUntil(() -> texts(specific).contains("Amen to that."), 5000);
        RecyclerView replies = specific.findViewById(R.id.replyRecyclerView);
        replies.getChildAt(0).findViewById(R.id.moreVertIcon).performClick();
        pick(R.id.delete);
        // Only the reply with that id is removed; the adapter drops to the one seeded reply.
        assertTrue(docs("reply reviews", "replyID", "20250106120000").isEmpty());
        assertEquals(1, replies.getAdapter().getItemCount());

        // My own review: edit, then delete.
        newer.findViewById(R.id.moreVertIcon).performClick();
        assertTrue(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.edit_review).isVisible());
        pick(R.id.edit_review);
        View form = sheet(books);
        assertEquals("Worth reading twice.", ((EditText) form.findViewById(R.id.reviewMessage)).getText().toString());
        type(form, R.id.reviewMessage, "Worth reading three times.");
        form.findViewById(R.id.post).performClick();
        settle(300);
        // The edit is written to the same review document rather than creating a new one.
        assertEquals("Worth reading three times.", docs("book reviews", "reviewID", "review1002").get(0).getString("message"));
        newer.findViewById(R.id.moreVertIcon).performClick();
        pick(R.id.delete);
        assertTrue(docs("book reviews", "reviewID", "review1002").isEmpty());
        assertEquals(1, list.getAdapter().getItemCount());
        // the review sheets, rebuilt on rotation without their book and review, close
        assertFalse(shownAfterRotation(books, R.id.see_more_reviews, R.id.replyRecyclerView));
    }

    // C11 again: the reviewer name read for one user is never handed back for another.
    @Test
    public void c11_eachReviewerGetsOnlyTheirOwnName() {
        MyGeneralClass names = new MyGeneralClass();
        assertNull(names.DisplayUserNameFromRealtimeDB("grace@example.org")); // the read has only started
        settle(100);
        // After Grace's name has loaded, a different address still gets null rather than her name.
        assertNull(names.DisplayUserNameFromRealtimeDB("nobody@example.org"));
        assertEquals("Grace Ade", names.DisplayUserNameFromRealtimeDB("grace@example.org"));
    }

    @Test
    public void c11_editingMyReviewCountsItsStarsOnce() {
        new MyReviewsStore(context()).storeReviewId("review1002");
        AllBooks books = openLibrary();
        View mine = openAllReviews(books).getChildAt(0);
        // posted first without tapping a star, then with two of them
        for (int stars : new int[] {3, 2}) {
            mine.findViewById(R.id.moreVertIcon).performClick();
            pick(R.id.edit_review);
            View form = sheet(books);
            if (stars == 2) {
                form.findViewById(R.id.star1).performClick();
                form.findViewById(R.id.star2).performClick();
            }
            form.findViewById(R.id.post).performClick();
            settle(300);
            assertEquals(stars, ((List<?>) docs("book reviews", "reviewID", "review1002").get(0).get("rate")).size());
            assertEquals(18 - 3 + stars, rtdbCount("bookStats/" + BOOK + "/rate"));
        }
    }

    @Test
    public void c11_deletingTheOnlyReplyRemovesIt() {
        AllBooks books = openLibrary();
        View older = openAllReviews(books).getChildAt(1);
        older.findViewById(R.id.replies).performClick();
        View specific = sheet(books);
        waitUntil(() -> texts(specific).contains("1 Reply"), 5000);
        ((RecyclerView) specific.findViewById(R.id.replyRecyclerView)).getChildAt(0).findViewById(R.id.moreVertIcon).performClick();
        pick(R.id.delete);
        // Both the open review sheet and the review row in the list must stop showing the reply
        // and its count.
        for (View shown : new View[] {specific, older}) {
            assertFalse(texts(shown).toString(), texts(shown).contains("1 Reply") || texts(shown).contains("Thank you, it blessed me too."));
        }
    }

    @Test
    public void c11_signedOutUserCannotReply() {
        AllBooks books = openLibrary();
        openAllReviews(books).getChildAt(0).findViewById(R.id.moreVertIcon).performClick();
        pick(R.id.reply);
        Dialog box = ShadowDialog.getLatestDialog();
        type(box.findViewById(android.R.id.content), R.id.replyDraft, "Hello");
        box.findViewById(R.id.sendmessage).performClick();
        // A signed-out reply is refused before anything is sent, so the seeded reply count for
        // review1001 stays 1.
        assertTrue(dialogText().startsWith("User not found."));
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(RegisterPage.class.getName(), next(books));
        assertEquals(1, docs("reply reviews", "reviewID", "review1001").size());
    }

    // C11 again: a sheet closed before its deleted review or empty list arrives stays closed, with no alert.
    @Test
    public void c11_aReviewSheetClosedBeforeItLoadsShowsNothing() {
        AllBooks books = openLibrary();
        // Dialogs already shown before the test, used as the baseline for the final count.
        int shown = ShadowDialog.getShownDialogs().size();
        for (DialogFragment sheet : new DialogFragment[] {new ViewSpecificReviewSheet("review9999"), new ViewReviewsSheet("No such book")}) {
            // Each sheet is shown and dismissed before its data can arrive.
            sheet.show(books.getSupportFragmentManager(), "");
            books.getSupportFragmentManager().executePendingTransactions();
            sheet.dismiss();
            books.getSupportFragmentManager().executePendingTransactions();
            settle(300);
        }
        assertEquals(shown + 2, ShadowDialog.getShownDialogs().size()); // the two sheets alone
    }

    @Test
    public void c12_readTheBibleCommentary() {
        MainActivity main = start(MainActivity.class, new Intent(context(), MainActivity.class));
        // The dropdown opens a dialog of navigation buttons, one of which leads to the commentary
        // list.
        main.findViewById(R.id.dropdown_menu).performClick();
        settle(200);
        row(ShadowDialog.getLatestDialog().findViewById(R.id.nav_btn_recyclerView), "Bible Commentary").performClick();
        BibleCommentaryList shelf = start(BibleCommentaryList.class, shadowOf(main).getNextStartedActivity());
        RecyclerView list = shelf.findViewById(R.id.list_of_commentaryBible);
        waitUntil(() -> list.getChildCount() == 1, 5000);
        row(list, "Commentary on Genesis").findViewById(R.id.readCommentary).performClick();
        Intent read = shadowOf(shelf).getNextStartedActivity();
        // The read intent carries the same read_book text that the book reader is opened with.
        assertEquals(context().getString(R.string.read_book), read.getStringExtra("continue reading"));

        ActivityController<ViewCommentaryPdf> viewer = Robolectric.buildActivity(ViewCommentaryPdf.class, read).setup();
        waitUntil(() -> "3 pages".equals(ShadowToast.getTextOfLatestToast()), 15000);
        // Closing the viewer saves the page reached, which leaves one stored row for this
        // commentary.
        viewer.pause().stop().destroy();
        assertEquals(1, rows(new StoreBookPageDB(context()).getCurrentPage("Commentary on Genesis")));
    }

    @Test
    public void c12_offlineTheListPointsToOfflineReading() {
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network makes the list show its offline message and link to offline books
        // instead.
        shadowOf(cm).setActiveNetworkInfo(null);
        BibleCommentaryList shelf = start(BibleCommentaryList.class, new Intent(context(), BibleCommentaryList.class));
        assertTrue(texts(shelf).toString().contains("Your internet connection is off"));
        shelf.findViewById(R.id.linkToBookmark).performClick();
        assertEquals(OfflineBooks.class.getName(), next(shelf));
    }

    @Test
    public void d1_writeANoteWhileReading() {
        BookReadingActivity reader = openReader();
        menu(reader, R.id.write_notes_allBooks);
        assertEquals(View.VISIBLE, reader.findViewById(R.id.notesScrollView).getVisibility());
        type(reader.getWindow().getDecorView(), R.id.pdfNotes, "Gifts of the Spirit");
        reader.findViewById(R.id.saveNote).performClick();
        settle(200);
        assertTrue(texts(reader).toString().contains("Notes saved successfully"));
        type(reader.getWindow().getDecorView(), R.id.pdfNotes, "Fruit of the Spirit");
        reader.findViewById(R.id.saveNote).performClick();
        settle(200);
        assertTrue(texts(reader).toString().contains("Notes Updated successfully"));
        // The second save adds the new text below the first, separated by a blank line, rather
        // than replacing it.
        assertEquals("Gifts of the Spirit\n\nFruit of the Spirit", note());
    }

    @Test
    public void d2_viewEditAndDeleteMyNotes() {
        // Seeds a note for the book; the last argument is the current time in milliseconds, as a
        // string.
        new NotesDatabase(context()).addNotes(BOOK, "Gifts of the Spirit", String.valueOf(System.currentTimeMillis()));
        BookReadingActivity reader = openReader();
        menu(reader, R.id.View_notes_allBooks);
        RecyclerView notes = sheet(reader).findViewById(R.id.list_of_all_Notes);
        settle(200);
        row(notes, "Gifts of the Spirit").findViewById(R.id.viewNote).performClick();

        Notes note = start(Notes.class, shadowOf(reader).getNextStartedActivity());
        // The note opens read-only until the edit button is tapped.
        assertFalse(note.findViewById(R.id.note_content).isEnabled());
        note.findViewById(R.id.editNote).performClick();
        type(note.getWindow().getDecorView(), R.id.note_content, "Gifts and fruit");
        note.findViewById(R.id.updateNote).performClick();
        assertEquals("updated Notes with new content", ShadowToast.getTextOfLatestToast());
        assertEquals("Gifts and fruit", note());

        // The notes sheet is still open under the started Notes activity, so its row can be
        // deleted directly.
        notes.getChildAt(0).findViewById(R.id.deleteNote).performClick();
        settle(200);
        assertEquals(0, notes.getChildCount());
        assertNull(note());
        menu(reader, R.id.View_notes_allBooks);
        assertTrue(texts(sheet(reader)).contains("You have no notes for this book yet."));
        assertFalse(shownAfterRotation(reader, R.id.list_of_all_Notes)); // rebuilt without its book, the sheet closes
    }

    @Test
    public void d2_anEmptyNoteCannotBeOpened() {
        Notes note = start(Notes.class, new Intent(context(), Notes.class).putExtra("note title", BOOK).putExtra("note body", ""));
        // An empty body is refused with a dialog whose neutral button closes the activity.
        assertTrue(dialogText().startsWith("Empty Note|Cannot view or modify empty notes"));
        press(DialogInterface.BUTTON_NEUTRAL);
        assertTrue(note.isFinishing());
    }
}
