/*
 * Robolectric tests that drive the library screen, the reader, My Library and the reading history
 * the way a user would: with clicks, search queries, popup-menu choices and synthetic swipes.
 * After each action they check three things: the visible text, the counters under "bookStats" in
 * the realtime database, and the local SQLite helpers and PDF files in the external files
 * directory. Much of the work is asynchronous, so tests poll with waitUntil and settle rather than
 * assume that data is ready after a click. The tall screen qualifier lets every card lay out at
 * once, because the card and title helpers only look at views that have been laid out. Each test
 * starts from freshStart, and the asserted counts (42 reads, 7 shares) depend on the data it
 * leaves.
 */
package com.renralia.hrmwbkslite;

import static com.renralia.hrmwbkslite.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.github.barteksc.pdfviewer.PDFView;
import com.google.firebase.database.FirebaseDatabase;
import com.renralia.hrmwbkslite.Databases.BookReadingTracker;
import com.renralia.hrmwbkslite.Databases.ReadingModeDB;
import com.renralia.hrmwbkslite.Databases.StoreBookPageDB;
import com.renralia.hrmwbkslite.Databases.TimeSpentOnBookDB;
import com.renralia.hrmwbkslite.UtilityClass.BookmarkListsDB;
import com.renralia.hrmwbkslite.newActivities.OfflineBooks;
import com.renralia.hrmwbkslite.newActivities.ReadingHistory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/** Jobs C1–C5 and C7–C9: the book library, search, sort, the reader, sharing, My Library and the reading history. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h2400dp")
public class BooksJobsTest {
    /**
     * The book most tests act on. It serves as the card lookup key, the SQLite key and a path
     * segment under "bookStats".
     */
    private static final String HOLY = "The Holy Spirit";
    /**
     * The share text must contain this link, and opening it as an ACTION_VIEW intent must load the
     * same book. The space in the title appears as %20.
     */
    private static final String LINK = "https://bookreader.example/book?language=english&booktitle=The%20Holy%20Spirit";

    /**
     * Runs before every test, so counts such as 42 reads or 7 shares are read against the same
     * starting data each time.
     */
    @Before
    public void setUp() {
        freshStart();
    }

    /**
     * setup() takes the activity through create, start and resume before returning it. The
     * controller is dropped, so these activities are never paused or destroyed; openReader keeps
     * its controller for that reason.
     */
    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Waits up to 10 seconds for an adapter and at least one laid-out row, then settles briefly so
     * that the remaining binds finish before a test reads the cards.
     */
    private static AllBooks openLibrary() {
        AllBooks books = start(AllBooks.class, new Intent(context(), AllBooks.class));
        RecyclerView list = books.findViewById(R.id.recyclerView_Eng);
        waitUntil(() -> list.getAdapter() != null && list.getChildCount() > 0, 10000);
        settle(300);
        return books;
    }

    /** The card of the book with this title. */
    private static View card(Activity activity, int listId, String title) {
        // Only children that are laid out are searched, not every adapter item. A card outside the
        // screen therefore fails with an AssertionError that lists the texts that are shown.
        RecyclerView list = activity.findViewById(listId);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(title)) return list.getChildAt(i);
        }
        throw new AssertionError("no card " + title + " in " + texts(list));
    }

    /**
     * Rows without a view for titleId are skipped. Ad rows carry no title, so a list of four books
     * plus an ad yields four names.
     */
    private static List<String> titles(Activity activity, int listId, int titleId) {
        RecyclerView list = activity.findViewById(listId);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(titleId);
            if (title != null) out.add(title.getText().toString());
        }
        return out;
    }

    private static String label(Activity activity, int id) {
        // Throws ClassCastException if the id is not a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static long count(String path) {
        // Accepts whatever Number type rtdb returns and widens it to long, so asserts can compare
        // it with plain int literals.
        return ((Number) rtdb(path)).longValue();
    }

    private static android.widget.PopupWindow popup() {
        // The search-history and suggestions popups are reached through the latest PopupWindow the
        // application registered. This can be null before any popup has shown, which is why a
        // later wait checks for null first.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        settle(100);
    }

    /** Waits for a text while letting the clock run, so that a Snackbar replaces the one before it. */
    private static void waitForText(Activity activity, String text) {
        // Up to 50 rounds of 200 ms of main-looper time, about 10 seconds in all. Advancing the
        // clock lets a showing Snackbar time out, so the awaited message can replace it.
        for (int i = 0; i < 50 && !texts(activity).contains(text); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            settle(20);
        }
        // The assertion message is the full list of texts on screen, which makes it clear what was
        // showing instead.
        assertTrue(texts(activity).toString(), texts(activity).contains(text));
    }

    private static List<String> dialogTexts() {
        // Reads from the decor view, so the title, the message and any custom layout of the newest
        // dialog are all included. Fails with NullPointerException if no dialog has been shown.
        return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    private static int rows(Cursor cursor) {
        // try-with-resources closes the cursor after counting, so callers can pass a fresh query
        // inline.
        try (Cursor c = cursor) { return c.getCount(); }
    }

    private static String column(Cursor cursor, int index) {
        // Returns the value at that column of the first row, or null when there is no row. The
        // save test relies on that null to show nothing was stored.
        try (Cursor c = cursor) { return c.moveToFirst() ? c.getString(index) : null; }
    }

    private static ActivityController<BookReadingActivity> openReader(Intent intent) {
        // Keeps the controller so tests can call pause().stop().destroy(). The label starts with
        // "page" only after the reader shows a page, so the wait doubles as a check that the PDF
        // loaded.
        ActivityController<BookReadingActivity> reader = Robolectric.buildActivity(BookReadingActivity.class, intent).setup();
        waitUntil(() -> label(reader.get(), R.id.bookPageCount).startsWith("page"), 10000);
        return reader;
    }

    private static Intent readIntent(String status) {
        // Builds the extras the reader is started with: the title, book1's url taken from the
        // database, and a reading status of "Read" or "Continue reading".
        return new Intent(context(), BookReadingActivity.class).putExtra("title", HOLY)
                .putExtra("url", rtdb("Books english/book1/url").toString()).putExtra("reading status", status);
    }

    /** A swipe to the next page: right to left in horizontal mode, bottom to top in vertical mode. */
    private static void swipe(PDFView pdf, boolean horizontal) {
        // Both events share the same down time, and ACTION_UP comes 50 ms after ACTION_DOWN.
        // Starting 10 px inside the far edge keeps the touch within the view's bounds.
        long now = SystemClock.uptimeMillis();
        int w = pdf.getWidth() - 10, h = pdf.getHeight() - 10;
        // Horizontal mode: the finger goes down at (width-10, 300) and up at (10, 300), a leftward
        // drag. Vertical mode: it goes down at (100, height-10) and up at (10, 10), an upward
        // drag.
        pdf.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, horizontal ? w : 100, horizontal ? 300 : h, 0));
        pdf.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, horizontal ? 300 : 10, 0));
    }

    /** A book in My Library, as the bookmark icon leaves it: the PDF beside the app's files and its row. */
    private static void saveOffline(String title, String pdf) throws Exception {
        // Files.copy is called without REPLACE_EXISTING, so it throws if the PDF is already there;
        // each title can be saved only once per test.
        Files.copy(new File("stubs/seed/storage/books/" + pdf).toPath(), new File(context().getExternalFilesDir(null), title + ".pdf").toPath());
        // try-with-resources closes the database helper once the row is inserted.
        try (BookmarkListsDB db = new BookmarkListsDB(context())) {
            db.addBookToDatabase(title, "", "Read", "Continue reading", "About " + title, "Pastor", "");
        }
    }

    @Test
    public void c1_browseLibraryFromHome() {
        // The home screen path to the library runs through the dropdown, then the second
        // navigation button, then the language list.
        MainActivity main = start(MainActivity.class, new Intent(context(), MainActivity.class));
        main.findViewById(R.id.dropdown_menu).performClick();
        settle(200);
        RecyclerView nav = ShadowDialog.getLatestDialog().findViewById(R.id.nav_btn_recyclerView);
        // The second child of the navigation list opens the language choice dialog that is read
        // next.
        nav.getChildAt(1).performClick();
        ListView languages = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals("Read in English", languages.getAdapter().getItem(0));
        languages.performItemClick(null, 0, 0);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(AllBooks.class.getName(), next.getComponent().getClassName());
        // Choosing English both starts AllBooks and sets the "english" flag in "book selected
        // prefs".
        assertTrue(context().getSharedPreferences("book selected prefs", 0).getBoolean("english", false));

        AllBooks books = start(AllBooks.class, next);
        RecyclerView list = books.findViewById(R.id.recyclerView_Eng);
        // Five children means four book cards plus one ad row, which titles() leaves out.
        waitUntil(() -> list.getAdapter() != null && list.getChildCount() == 5, 10000);
        settle(300);
        List<String> names = titles(books, R.id.recyclerView_Eng, R.id.titleTv);
        assertEquals(List.of("Faith That Works", "Prayer Life", HOLY, "The New Birth"), names);
        assertTrue(texts(list).contains("Ad"));
        // The card shows the counters from "bookStats" for that book, next to its Read button.
        assertTrue(texts(card(books, R.id.recyclerView_Eng, HOLY)).containsAll(List.of("42 reads", "7 shares", "5 bookmarks", "18 stars", "Read")));
        // every book fits on the first page, so "load more" finds the end and hides itself
        books.findViewById(R.id.loadMoreBooks).performClick();
        waitUntil(() -> books.findViewById(R.id.loadMoreBooks).getVisibility() == View.GONE, 5000);
        // Load more adds nothing, so the adapter still holds the same five items.
        assertEquals(5, list.getAdapter().getItemCount());
    }

    @Test
    public void c1_offlineLibraryPointsToOfflineReading() {
        // A null active network makes the app see no connection before AllBooks starts. The screen
        // then hides the list and search, disables sorting and points the user to Offline Reading.
        shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        AllBooks books = start(AllBooks.class, new Intent(context(), AllBooks.class));
        settle(300);
        assertEquals(View.GONE, books.findViewById(R.id.recyclerView_Eng).getVisibility());
        assertEquals(View.GONE, books.findViewById(R.id.searchView_Eng).getVisibility());
        assertFalse(books.findViewById(R.id.sort).isEnabled());
        assertTrue(texts(books).stream().anyMatch(t -> t.startsWith("You're offline") && t.contains("\"Offline Reading\"")));
    }

    @Test
    public void c1_bookPickedOnHomeOpensThatBook() {
        // The "bookName" extra narrows the list to that one book, and the footer reports the end
        // of the list right away.
        AllBooks books = start(AllBooks.class, new Intent(context(), AllBooks.class).putExtra("bookName", "Prayer Life"));
        waitUntil(() -> titles(books, R.id.recyclerView_Eng, R.id.titleTv).equals(List.of("Prayer Life")), 5000);
        assertEquals("You have reached the end of the list.", label(books, R.id.textview));
    }

    /** Books 5 to 16, copies of book1 named "Book 05" to "Book 16", whose name order differs from their key order. */
    private static void addBooksFiveToSixteen() {
        // Unchecked cast of book1's data. It is copied so that the puts below do not change the
        // map rtdb returned.
        Map<String, Object> book = new HashMap<>((Map<String, Object>) rtdb("Books english/book1"));
        for (int i = 5; i <= 16; i++) {
            // %02d pads the number to two digits, so 5 becomes "Book 05" and 16 becomes "Book 16".
            // The names then sort in numeric order while the keys do not.
            book.put("name", String.format("Book %02d", i));
            // Each write gets its own HashMap copy. The next iteration's put therefore cannot
            // change a value that has already been handed to setValue.
            FirebaseDatabase.getInstance().getReference("Books english/book" + i).setValue(new HashMap<>(book));
        }
    }

    @Test
    public void c1_loadMoreShowsEveryBookOnce() {
        // 16 books whose name order differs from their key order (book1, book10..book16, book2..)
        addBooksFiveToSixteen();
        // 16 books in all: the four seeded ones plus the twelve just added.
        AllBooks books = openLibrary();
        View more = books.findViewById(R.id.loadMoreBooks);
        // The adapter's list object as it is now. The waits below read it again and again as pages
        // arrive.
        List<BookModel> shown = ((BooksAdapter) ((RecyclerView) books.findViewById(R.id.recyclerView_Eng)).getAdapter()).bookModels;
        more.performClick();
        // More than ten non-ad books means a second page was appended after the first click.
        waitUntil(() -> shown.stream().filter(b -> !b.isAd()).count() > 10, 5000);
        more.performClick();
        waitUntil(() -> more.getVisibility() == View.GONE, 5000);
        List<String> names = shown.stream().filter(b -> !b.isAd()).map(BookModel::getName).collect(Collectors.toList());
        assertEquals(16, names.size());
        // Sixteen names that are all distinct proves that no book was repeated or dropped where
        // the pages join.
        assertEquals(16, new HashSet<>(names).size());
    }

    @Test
    public void c1_eachCardOpensItsAuthorAndSummaryOnFirstTap() throws Exception {
        // The two books go into My Library so the same cards can be checked in the offline list
        // too.
        saveOffline(HOLY, "holy_spirit.pdf");
        saveOffline("Prayer Life", "prayer_life.pdf");
        AllBooks books = openLibrary();
        OfflineBooks library = start(OfflineBooks.class, new Intent(context(), OfflineBooks.class));
        waitUntil(() -> titles(library, R.id.bookmarkListView, R.id.titleTv_bookmark).size() == 2, 5000);
        for (String title : List.of(HOLY, "Prayer Life")) {
            // card() looks through laid-out rows only, so both books must be visible on the same
            // screen in each activity.
            View card = card(books, R.id.recyclerView_Eng, title), saved = card(library, R.id.bookmarkListView, title);
            card.findViewById(R.id.about_author).performClick();
            card.findViewById(R.id.show_book_summary).performClick();
            saved.findViewById(R.id.about_author_bm).performClick();
            saved.findViewById(R.id.show_book_summary).performClick();
            settle(400);
            // One tap on each toggle must already show the text. The title is the assertion
            // message, so a failure names the book.
            for (int text : new int[] {R.id.about_author_text, R.id.book_summary_text}) assertEquals(title, View.VISIBLE, card.findViewById(text).getVisibility());
            for (int text : new int[] {R.id.about_author_text_bm, R.id.book_summary_text_bm}) assertEquals(title, View.VISIBLE, saved.findViewById(text).getVisibility());
        }
    }

    @Test
    public void c2_searchBooksWithHistoryAndSuggestions() {
        AllBooks books = openLibrary();
        SearchView search = books.findViewById(R.id.searchView_Eng);
        // Passing false only types the query, which shows the history popup without running the
        // search.
        search.setQuery("prayer", false);
        settle(300);
        assertTrue(popup().isShowing());
        RecyclerView recent = popup().getContentView().findViewById(R.id.search_history_recyclerview);
        // The header count matches the number of stored history entries (2 here). Only the entry
        // that matches "prayer" is listed under it.
        assertEquals(List.of("Recent searches(2)", "Prayer Life"), texts(popup().getContentView()));

        // a search picked from the history runs but is not written again; a typed one is
        recent.getChildAt(0).performClick();
        // Note the lower-case "search results" label used for a search picked from the history.
        waitUntil(() -> label(books, R.id.sortingTypeTextview).equals("search results (1)"), 5000);
        waitUntil(() -> titles(books, R.id.recyclerView_Eng, R.id.titleTv).equals(List.of("Prayer Life")), 5000);
        // Still two entries: running a search from the history did not store it again.
        assertEquals(2, ((Map<?, ?>) rtdb("search history")).size());
        search.setQuery("holy spirit", true);
        waitUntil(() -> titles(books, R.id.recyclerView_Eng, R.id.titleTv).equals(List.of(HOLY)), 5000);
        // A typed and submitted search adds an entry whose searchItem is the query as typed.
        assertTrue(((Map<?, ?>) rtdb("search history")).values().toString().contains("searchItem=holy spirit"));

        // a keyword of punctuation alone matches nothing, so it does not list every book
        search.setQuery("zebra --", true);
        // A keyword with punctuation gives the zero-results label. A plain unknown word adds the
        // spelling hint after it.
        waitUntil(() -> label(books, R.id.sortingTypeTextview).startsWith("Search results (0)"), 5000);
        search.setQuery("zebra", true);
        waitUntil(() -> label(books, R.id.sortingTypeTextview).startsWith("Search results (0). Check the spelling"), 5000);
    }

    @Test
    public void c2_twoWordSearchSuggestsEachEntryOnce() {
        // Adds a third history entry under a new key before the library opens.
        FirebaseDatabase.getInstance().getReference("search history/20240107120000/searchItem").setValue("Grace abounds");
        AllBooks books = openLibrary();
        ((SearchView) books.findViewById(R.id.searchView_Eng)).setQuery("grace abounds", false);
        settle(300);
        // The header now counts three entries. The two-word query matches the new entry on both
        // words, yet it is listed once.
        assertEquals(List.of("Recent searches(3)", "Grace abounds"), texts(popup().getContentView()));
    }

    @Test
    public void c3_sortAndFilterBooks() {
        AllBooks books = openLibrary();
        books.findViewById(R.id.sort).performClick();
        // The menu's items are picked by calling its click listener through the shadow, with the
        // chosen MenuItem.
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.mostReads));
        // Most read puts HOLY first, the book seeded with 42 reads.
        waitUntil(() -> titles(books, R.id.recyclerView_Eng, R.id.titleTv)
                .equals(List.of(HOLY, "The New Birth", "Prayer Life", "Faith That Works")), 5000);
        assertEquals("Most read", label(books, R.id.sortingTypeTextview));

        books.findViewById(R.id.sort).performClick();
        menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.classics));
        // Filtering by category shows the category name with the number of matches, here one book.
        waitUntil(() -> label(books, R.id.sortingTypeTextview).equals("Classics (1)"), 5000);
        waitUntil(() -> titles(books, R.id.recyclerView_Eng, R.id.titleTv).equals(List.of("Faith That Works")), 5000);
    }

    @Test
    public void c3_mostReadLooksPastTheFirstTenBooks() {
        addBooksFiveToSixteen();
        // In string order the first ten keys are book1, book10 to book16, book2 and book3. So
        // book9, given 100 reads here, lies beyond them and still has to sort first.
        FirebaseDatabase.getInstance().getReference("bookStats/Book 09/reads").setValue(100); // book9 is not among the first ten keys
        AllBooks books = openLibrary();
        books.findViewById(R.id.sort).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.mostReads));
        RecyclerView list = books.findViewById(R.id.recyclerView_Eng);
        // Waits until all 16 books are in the adapter, not just a first page.
        waitUntil(() -> ((BooksAdapter) list.getAdapter()).bookModels.stream().filter(b -> !b.isAd()).count() == 16, 5000);
        assertEquals("Book 09", ((BooksAdapter) list.getAdapter()).bookModels.stream().filter(b -> !b.isAd()).findFirst().get().getName());
    }

    @Test
    public void c3_categoryListHasNoLoadMore() {
        AllBooks books = openLibrary();
        books.findViewById(R.id.sort).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.classics));
        waitUntil(() -> label(books, R.id.sortingTypeTextview).equals("Classics (1)"), 5000);
        // A category list is complete in one go, so the load more control stays hidden.
        assertEquals(View.GONE, books.findViewById(R.id.loadMoreBooks).getVisibility());
    }

    @Test
    public void c4_readBookAndResumeAtSavedPage() {
        AllBooks books = openLibrary();
        // Tapping Read starts the reader with status "Read" and raises the reads counter from 42
        // to 43 before the reader opens.
        card(books, R.id.recyclerView_Eng, HOLY).findViewById(R.id.read_engBks).performClick();
        Intent read = shadowOf(books).getNextStartedActivity();
        assertEquals("Read", read.getStringExtra("reading status"));
        assertEquals(43, count("bookStats/The Holy Spirit/reads"));

        ActivityController<BookReadingActivity> reader = openReader(read);
        BookReadingActivity page = reader.get();
        assertEquals(HOLY, label(page, R.id.displayBookTitle));
        assertEquals("page 1 of 3", label(page, R.id.bookPageCount));
        // The advisor text shows for online reading. The offline test checks that it is absent
        // there.
        assertTrue(texts(page).contains(page.getString(R.string.online_reading_advisor_text)));
        swipe(page.findViewById(R.id.onlinePdfView), true);
        assertEquals("page 2 of 3", label(page, R.id.bookPageCount));
        // 90 seconds of main-looper time pass before teardown, which the time-spent record must
        // reflect.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90));
        // Page, tracking and time records are checked only after this teardown.
        reader.pause().stop().destroy();

        // The stored page is "1" while the label read "page 2 of 3", one less than the number
        // shown.
        assertEquals("1", column(new StoreBookPageDB(context()).getCurrentPage(HOLY), 1));
        assertEquals(1, rows(new BookReadingTracker(context()).getTrackingRecordForABook(HOLY)));
        try (Cursor spent = new TimeSpentOnBookDB(context()).getLatestTimeSpent(HOLY)) {
            assertTrue(spent.moveToFirst());
            // Column 2 holds at least the 90 seconds that passed; column 3 holds 2, the page
            // number that was shown.
            assertTrue(spent.getInt(2) >= 90);
            assertEquals(2, spent.getInt(3));
        }
        // the card now offers to continue, and continuing opens the saved page
        BooksAdapter adapter = (BooksAdapter) ((RecyclerView) books.findViewById(R.id.recyclerView_Eng)).getAdapter();
        // Forces a rebind so the card reads the saved state again and swaps Read for Continue
        // reading.
        adapter.notifyDataSetChanged();
        settle(200);
        View holyCard = card(books, R.id.recyclerView_Eng, HOLY);
        assertEquals(View.GONE, holyCard.findViewById(R.id.read_engBks).getVisibility());
        holyCard.findViewById(R.id.continue_reading_engBks).performClick();
        BookReadingActivity resumed = openReader(shadowOf(books).getNextStartedActivity()).get();
        assertEquals("page 2 of 3", label(resumed, R.id.bookPageCount));

        // a book that can't be opened says so, and leaving before it loaded keeps the saved page
        ActivityController<BookReadingActivity> broken = Robolectric.buildActivity(BookReadingActivity.class, readIntent("Continue reading")
                .putExtra("url", com.google.firebase.storage.FirebaseStorage.downloadBase() + "/books%2Fmissing.pdf")).setup();
        waitForText(broken.get(), "Unable to open the book. Check your internet connection and try again.");
        // The failure hides the loading dialog instead of leaving it up.
        assertFalse(broken.get().customDialog.isShowing());
        broken.pause().stop().destroy();
        // Leaving a book that never loaded keeps the page saved earlier rather than overwriting
        // it.
        assertEquals("1", column(new StoreBookPageDB(context()).getCurrentPage(HOLY), 1));
    }

    @Test
    public void c4_readerModesThemeAndCompletedCount() {
        BookReadingActivity page = openReader(readIntent("Read")).get();
        page.findViewById(R.id.showBottomDialog_AllBooks).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.reading_horizontal_allBooks).performClick();
        // Each mode change is announced in a Snackbar. waitForText lets the previous one expire
        // first.
        waitForText(page, "Currently in horizontal swipe mode");

        page.findViewById(R.id.showBottomDialog_AllBooks).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.reading_vertical_allBooks).performClick();
        waitForText(page, "Horizontal scroll disabled");
        // After the switch to vertical, ReadingModeDB holds a row for the vertical id and none for
        // the horizontal one.
        assertEquals(1, rows(new ReadingModeDB(context()).getReadingMode(BookReadingActivity.VERTICAL_SWIPE_ID)));
        assertEquals(0, rows(new ReadingModeDB(context()).getReadingMode(BookReadingActivity.HORIZONTAL_SWIPE_ID)));

        page.findViewById(R.id.showBottomDialog_AllBooks).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.changeTheme_devotion_allBooks).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        assertTrue(context().getSharedPreferences("choice Theme", 0).getBoolean("dark", false));

        // within the last 5% of pages the reader asks how many times the book was completed
        PDFView pdf = page.findViewById(R.id.onlinePdfView);
        swipe(pdf, false);
        swipe(pdf, false);
        assertEquals("page 3 of 3", label(page, R.id.bookPageCount));
        Dialog ask = ShadowDialog.getLatestDialog();
        // With the prompt empty, the positive button leaves the dialog open.
        ask.findViewById(R.id.positive_btn).performClick();
        assertTrue(ask.isShowing());
        ((EditText) ask.findViewById(R.id.alertPrompt)).setText("2");
        ask.findViewById(R.id.positive_btn).performClick();
        assertFalse(ask.isShowing());
        // Column 5 of the tracking record holds the completed count typed in.
        assertEquals("2", column(new BookReadingTracker(context()).getTrackingRecordForABook(HOLY), 5));
    }

    @Test
    public void c5_shareBookAndOpenItsLink() {
        AllBooks books = openLibrary();
        card(books, R.id.recyclerView_Eng, HOLY).findViewById(R.id.shareStatsLayout).performClick();
        // The share intent is started after some asynchronous work, so the test waits for it
        // before reading.
        waitUntil(() -> shadowOf(books).peekNextStartedActivity() != null, 5000);
        Intent chooser = shadowOf(books).getNextStartedActivity();
        // The chooser wraps the actual share intent in EXTRA_INTENT; its type and text are checked
        // there.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(LINK));
        // Sharing raises the shares counter from the seeded 7 to 8.
        assertEquals(8, count("bookStats/The Holy Spirit/shares"));

        // The link alone, without extras, opens the reader on the named book at page 1.
        BookReadingActivity linked = openReader(new Intent(Intent.ACTION_VIEW, Uri.parse(LINK))).get();
        assertEquals(HOLY, label(linked, R.id.displayBookTitle));
        assertEquals("page 1 of 3", label(linked, R.id.bookPageCount));

        BookReadingActivity missing = start(BookReadingActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://bookreader.example/book?language=english&booktitle=Nowhere")));
        settle(300);
        assertTrue(dialogTexts().contains("Book not found"));
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(AllBooks.class.getName(), shadowOf(missing).getNextStartedActivity().getComponent().getClassName());

        // The url still points to book1; only the title changes, and that is enough for sharing to
        // be refused.
        BookReadingActivity notes = start(BookReadingActivity.class, readIntent("Read").putExtra("title", "Fire Bible Commentary Notes"));
        notes.findViewById(R.id.showBottomDialog_AllBooks).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.shareBook).performClick();
        assertTrue(dialogTexts().contains("Not allowed"));
    }

    @Test
    public void c7_saveBookToMyLibraryAndRemoveIt() {
        AllBooks books = openLibrary();
        View prayer = card(books, R.id.recyclerView_Eng, "Prayer Life");
        prayer.findViewById(R.id.bookmarkIcon).performClick();
        File pdf = new File(context().getExternalFilesDir(null), "Prayer Life.pdf");
        // The filled icon appears once the download finishes, so the file and the row are checked
        // after it.
        waitUntil(() -> prayer.findViewById(R.id.bookmarkfilled).getVisibility() == View.VISIBLE, 5000);
        assertTrue(pdf.exists());
        assertEquals("Bookmarked", ((TextView) prayer.findViewById(R.id.bookmarked_textview)).getText().toString());
        assertEquals(1, rows(new BookmarkListsDB(context()).getSpecificBook("Prayer Life")));
        // The bookmarks counter goes from 2 to 3, then back to 2 when the book is removed.
        assertEquals(3, count("bookStats/Prayer Life/bookmarks"));

        prayer.findViewById(R.id.bookmarkfilled).performClick();
        settle(300);
        assertFalse(pdf.exists());
        assertEquals(0, rows(new BookmarkListsDB(context()).getSpecificBook("Prayer Life")));
        assertEquals(2, count("bookStats/Prayer Life/bookmarks"));
        // After removal the card's title is no longer among the laid-out titles.
        assertFalse(titles(books, R.id.recyclerView_Eng, R.id.titleTv).contains("Prayer Life"));
    }

    @Test
    public void c8_readFromMyLibraryOffline() throws Exception {
        saveOffline(HOLY, "holy_spirit.pdf");
        saveOffline("Prayer Life", "prayer_life.pdf");
        AllBooks books = openLibrary();
        // The My Library link starts OfflineBooks. That intent is used to build the activity.
        books.findViewById(R.id.linkToBookmark).performClick();
        OfflineBooks library = start(OfflineBooks.class, shadowOf(books).getNextStartedActivity());
        waitUntil(() -> titles(library, R.id.bookmarkListView, R.id.titleTv_bookmark).size() == 2, 5000);
        assertEquals("My Library: 2 books", label(library, R.id.bookmark_count));

        ((SearchView) library.findViewById(R.id.searchView)).setQuery("holy", false);
        waitUntil(() -> titles(library, R.id.bookmarkListView, R.id.titleTv_bookmark).equals(List.of(HOLY)), 5000);
        // The suggestions popup lists one match under a header that counts it.
        waitUntil(() -> popup() != null && texts(popup().getContentView()).equals(List.of("Suggestions(1)", HOLY)), 5000);
        ((SearchView) library.findViewById(R.id.searchView)).setQuery("", false);
        waitUntil(() -> titles(library, R.id.bookmarkListView, R.id.titleTv_bookmark).size() == 2, 5000);

        card(library, R.id.bookmarkListView, HOLY).findViewById(R.id.read_bookmark).performClick();
        BookReadingActivity page = openReader(shadowOf(library).getNextStartedActivity()).get();
        assertEquals("page 1 of 3", label(page, R.id.bookPageCount));
        // A book read from My Library opens without the online reading advice.
        assertFalse(texts(page).contains(page.getString(R.string.online_reading_advisor_text)));

        card(library, R.id.bookmarkListView, HOLY).findViewById(R.id.shareBook).performClick();
        // From My Library the PDF itself is shared, so the inner intent's type is application/pdf.
        assertEquals("application/pdf", ((Intent) shadowOf(library).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        assertEquals(8, count("bookStats/The Holy Spirit/shares"));
        card(library, R.id.bookmarkListView, HOLY).findViewById(R.id.removeBook).performClick();
        settle(300);
        assertFalse(new File(context().getExternalFilesDir(null), HOLY + ".pdf").exists());
        // Removing the book takes the bookmarks counter down from 5 to 4 and deletes its PDF.
        assertEquals(4, count("bookStats/The Holy Spirit/bookmarks"));
        assertEquals(List.of("Prayer Life"), titles(library, R.id.bookmarkListView, R.id.titleTv_bookmark));
    }

    @Test
    public void c8_bookRemovedDuringSearchStaysGone() throws Exception {
        saveOffline(HOLY, "holy_spirit.pdf");
        saveOffline("Prayer Life", "prayer_life.pdf");
        OfflineBooks library = start(OfflineBooks.class, new Intent(context(), OfflineBooks.class));
        SearchView search = library.findViewById(R.id.searchView);
        waitUntil(() -> titles(library, R.id.bookmarkListView, R.id.titleTv_bookmark).size() == 2, 5000);
        search.setQuery("holy", false);
        waitUntil(() -> titles(library, R.id.bookmarkListView, R.id.titleTv_bookmark).equals(List.of(HOLY)), 5000);
        card(library, R.id.bookmarkListView, HOLY).findViewById(R.id.removeBook).performClick();
        // The full list shown after the search is cleared must reflect the removal made while the
        // list was filtered.
        search.setQuery("", false);
        settle(300);
        assertEquals(List.of("Prayer Life"), titles(library, R.id.bookmarkListView, R.id.titleTv_bookmark));
    }

    @Test
    public void c8_emptyLibraryClosesWithADialog() {
        OfflineBooks library = start(OfflineBooks.class, new Intent(context(), OfflineBooks.class));
        // typing while the empty library loads filters nothing and doesn't crash
        ((SearchView) library.findViewById(R.id.searchView)).setQuery("Gen", true);
        settle(300);
        // With no saved books a dialog opens; its negative button finishes the activity.
        assertTrue(dialogTexts().contains("Empty Library"));
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(library.isFinishing());
    }

    @Test
    public void c9_readingHistoryAndTimeSpent() {
        ActivityController<BookReadingActivity> reader = openReader(readIntent("Read"));
        // 75 seconds pass in the reader before it is torn down. The history then shows this
        // session.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(75));
        reader.pause().stop().destroy();

        AllBooks books = openLibrary();
        // The card's own history button shows a dialog about that book.
        card(books, R.id.recyclerView_Eng, HOLY).findViewById(R.id.history_btn).performClick();
        settle(300);
        assertTrue(dialogTexts().contains("Last Read: just now"));
        // This history_btn is found on the activity, not the card, and it opens the ReadingHistory
        // screen.
        books.findViewById(R.id.history_btn).performClick();
        ReadingHistory history = start(ReadingHistory.class, shadowOf(books).getNextStartedActivity());
        waitUntil(() -> titles(history, R.id.recyclerview, R.id.bookTitle).size() == 1, 5000);
        View row = card(history, R.id.recyclerview, HOLY);
        assertTrue(texts(row).contains("Last Read: just now"));

        row.findViewById(R.id.showTimeSpentOnBook).performClick();
        settle(300);
        // 75 seconds show as "1 minute". No swipe happened, so the last page read is 1.
        assertTrue(texts(row).toString(), texts(row).containsAll(List.of("Time spent: 1 minute", "Last page read page 1")));

        row.findViewById(R.id.more_btn).performClick();
        settle(300);
        assertTrue(dialogTexts().contains("Time spent reading " + HOLY));
        row.findViewById(R.id.save).performClick();
        // Saving with an empty field sets an error on it and stores nothing.
        assertEquals("record the number here.", ((EditText) row.findViewById(R.id.editText)).getError().toString());
        ((EditText) row.findViewById(R.id.editText)).setText("3");
        row.findViewById(R.id.save).performClick();
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        // The completed count is stored in column 5 of the tracking record, the same column the
        // reader's dialog writes.
        assertEquals("3", column(new BookReadingTracker(context()).getTrackingRecordForABook(HOLY), 5));

        row.findViewById(R.id.revisit).performClick();
        // Revisiting a book from the history opens it with status "Continue reading".
        assertEquals("Continue reading", shadowOf(history).getNextStartedActivity().getStringExtra("reading status"));
        // the two sheets, rebuilt on rotation without their book, close
        assertFalse(shownAfterRotation(history, R.id.more_btn));
        assertFalse(shownAfterRotation(books, R.id.textview));
    }

    /** The reading history of books read before, newest first. */
    private static ReadingHistory openHistory(String... read) {
        // Timestamps are now minus the index, so the first title is the newest. For example,
        // (HOLY, "Prayer Life") gives HOLY now and Prayer Life 1 ms earlier. The tracker is closed
        // before the activity reads it.
        try (BookReadingTracker tracker = new BookReadingTracker(context())) {
            for (int i = 0; i < read.length; i++) tracker.TrackBookReading(read[i], "", "", "", System.currentTimeMillis() - i);
        }
        ReadingHistory history = start(ReadingHistory.class, new Intent(context(), ReadingHistory.class));
        // Waits for one row per title given.
        waitUntil(() -> titles(history, R.id.recyclerview, R.id.bookTitle).size() == read.length, 5000);
        return history;
    }

    @Test
    public void c9_timeSpentShowsTheLatestSessionFirst() {
        String saturday = "Date: Sat,Dec 12,2026 09:00:00 AM", monday = "Date: Mon,Dec 14,2026 03:00:00 PM";
        try (TimeSpentOnBookDB spent = new TimeSpentOnBookDB(context())) {
            // substring(6) drops the six characters "Date: ", because the record takes the date
            // without that prefix while the screen shows it with the prefix.
            spent.RecordTimeSpent(HOLY, saturday.substring(6), 60, 1);
            spent.RecordTimeSpent(HOLY, monday.substring(6), 60, 2);
        }
        View row = card(openHistory(HOLY), R.id.recyclerview, HOLY);
        row.findViewById(R.id.showTimeSpentOnBook).performClick();
        settle(300);
        // The row's inline summary shows the later session, not the one recorded first.
        assertTrue(texts(row).toString(), texts(row).contains(monday));
        row.findViewById(R.id.more_btn).performClick();
        settle(300);
        // The dialog lists every session, latest first.
        assertEquals(List.of(monday, saturday), dialogTexts().stream().filter(t -> t.startsWith("Date")).collect(Collectors.toList()));
    }

    @Test
    public void c9_aReusedRowShowsTheTimeLogOfItsNewBook() {
        try (TimeSpentOnBookDB spent = new TimeSpentOnBookDB(context())) {
            spent.RecordTimeSpent(HOLY, "Sat,Dec 12,2026 09:00:00 AM", 60, 1);
            spent.RecordTimeSpent("Prayer Life", "Mon,Dec 14,2026 03:00:00 PM", 120, 4);
        }
        ReadingHistory history = openHistory(HOLY, "Prayer Life");
        RecyclerView list = history.findViewById(R.id.recyclerview);
        View row = card(history, R.id.recyclerview, HOLY);
        row.findViewById(R.id.showTimeSpentOnBook).performClick();
        settle(300);
        // 1 minus the position maps 0 to 1 and 1 to 0. This binds the open row to the other book,
        // as if it had been recycled while scrolling.
        list.getAdapter().bindViewHolder(list.getChildViewHolder(row), 1 - list.getChildAdapterPosition(row)); // scrolled: the row now holds Prayer Life
        // The toggle must be usable again for the new book after the rebind.
        assertTrue(row.findViewById(R.id.showTimeSpentOnBook).isEnabled());
        row.findViewById(R.id.showTimeSpentOnBook).performClick();
        settle(300);
        // Page 4 comes from the Prayer Life session. Page 1 would be HOLY's log left over from
        // before the rebind.
        assertTrue(texts(row).toString(), texts(row).contains("Last page read page 4"));
        assertFalse(texts(row).contains("Last page read page 1"));
    }

    @Test
    public void c9_saveTakesItsOwnRowsCompletedCount() {
        ReadingHistory history = openHistory(HOLY, "Prayer Life");
        View holy = card(history, R.id.recyclerview, HOLY), prayer = card(history, R.id.recyclerview, "Prayer Life");
        ((EditText) holy.findViewById(R.id.editText)).setText("5");
        prayer.findViewById(R.id.save).performClick();
        // Prayer Life gets no count, and its own empty field shows the error.
        assertNull(column(new BookReadingTracker(context()).getTrackingRecordForABook("Prayer Life"), 5));
        assertEquals("record the number here.", ((EditText) prayer.findViewById(R.id.editText)).getError().toString());
        holy.findViewById(R.id.save).performClick();
        assertEquals("5", column(new BookReadingTracker(context()).getTrackingRecordForABook(HOLY), 5));
    }

    @Test
    public void c9_emptyHistoryShowsADialog() {
        // with "Track my reading activity" off, reading a book adds nothing to the history
        context().getSharedPreferences("reading activity pref", 0).edit().putBoolean("track reading", false).commit();
        openReader(readIntent("Read")).pause().stop().destroy();
        ReadingHistory history = start(ReadingHistory.class, new Intent(context(), ReadingHistory.class));
        settle(300);
        // With nothing tracked, the history opens with a dialog; its negative button finishes the
        // activity.
        assertTrue(dialogTexts().contains("Empty Book History"));
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(history.isFinishing());
    }
}
