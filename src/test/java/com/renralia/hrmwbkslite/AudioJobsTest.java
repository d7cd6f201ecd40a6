/*
 * Robolectric tests of the audio book feature: the list loaded from the Realtime Database with
 * sorting, loading more and search; playback through AudioPlaybackService and its notification;
 * saved listening positions; the play queue; offline downloads; and sharing with deep links. The
 * tall screen qualifier lets all three rows be laid out together, because titles and row read only
 * attached children. setUp registers a 5000 ms clip for each storage URL, so ShadowMediaPlayer can
 * prepare and complete them. Robolectric does not run services the app starts: nextService takes
 * the app's intent and startService builds the service from it, so each test chooses when commands
 * reach the service.
 */
package com.renralia.hrmwbkslite;

import static com.renralia.hrmwbkslite.AppTestSupport.rtdb;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.renralia.hrmwbkslite.Databases.AudioBookDB;
import com.renralia.hrmwbkslite.Databases.QueuedAudioBooksDB;
import com.renralia.hrmwbkslite.Databases.SavedAudioBookTimeDB;
import com.renralia.hrmwbkslite.UtilityClass.AudioBookPlayer;
import com.renralia.hrmwbkslite.UtilityClass.AudioBooks;
import com.renralia.hrmwbkslite.UtilityClass.AudioPlaybackService;
import com.renralia.hrmwbkslite.adapter.QueuedAudioBookAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class AudioJobsTest {
    /**
     * Appended to each title; every row and the player show titles with this suffix.
     */
    static final String SUFFIX = " - Audio book \uD83C\uDFA7";
    static final String HOLY = "The Holy Spirit" + SUFFIX, PRAYER = "Prayer Life" + SUFFIX, FAITH = "Faith That Works" + SUFFIX;
    Application app;
    /**
     * The storage download URL of the first book, with its path slash percent-encoded.
     */
    String holyUrl;
    /**
     * The START intent that startService last gave the service; tests read its extras.
     */
    Intent lastStart;

    @Before
    public void setUp() {
        AppTestSupport.freshStart();
        app = (Application) AppTestSupport.context();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        holyUrl = FirebaseStorage.downloadBase() + "/audio%2Fholy_spirit.wav";
        for (String f : new String[]{"holy_spirit", "prayer_life", "faith_works"})
            media(FirebaseStorage.downloadBase() + "/audio%2F" + f + ".wav");
    }

    static void media(String source) {
        // A duration of 5000 ms and no preparation delay, so playback starts on the next idle and
        // ends after 5 s of looper time.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source), new ShadowMediaPlayer.MediaInfo(5000, 0));
    }

    static void advance(long ms) {
        // Moves the looper's clock forward, firing the player's timed progress updates and
        // completion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    void offline() {
        // Sends no broadcast, so only code that checks the network when it runs sees the change.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
    }

    AudioBooks openList(int books) {
        return openList(new Intent(app, AudioBooks.class), books);
    }

    AudioBooks openList(Intent intent, int books) {
        AudioBooks a = Robolectric.buildActivity(AudioBooks.class, intent).setup().get();
        // Waits until the list shows the expected row count; the extra settle lets the per-book
        // stats arrive.
        AppTestSupport.waitUntil(() -> titles(a).size() == books, 10000);
        AppTestSupport.settle(300);
        return a;
    }

    static List<String> titles(AudioBooks a) {
        RecyclerView rv = a.findViewById(R.id.bookCollection);
        // A short idle first, so pending adapter changes are laid out before the rows are read.
        advance(20);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView t = rv.getChildAt(i).findViewById(R.id.bookTitle);
            if (t != null) out.add(t.getText().toString());
        }
        return out;
    }

    static View row(AudioBooks a, String title) {
        RecyclerView rv = a.findViewById(R.id.bookCollection);
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView t = rv.getChildAt(i).findViewById(R.id.bookTitle);
            if (t != null && t.getText().toString().equals(title)) return rv.getChildAt(i);
        }
        // A row that is not attached is reported as missing, even if the adapter holds it.
        throw new AssertionError("no row " + title);
    }

    /** The next started service intent with this action (commands the app sends to the service). */
    Intent nextService(String action) {
        Intent i;
        // Consumes and skips started-service intents with other actions until one matches.
        do { i = shadowOf(app).getNextStartedService(); } while (i != null && !action.equals(i.getAction()));
        if (i == null) throw new AssertionError("no " + action + " sent to the service");
        return i;
    }

    AudioPlaybackService startService() {
        lastStart = nextService("START");
        // Creates the service and delivers the START command with startId 1.
        AudioPlaybackService s = Robolectric.buildService(AudioPlaybackService.class, lastStart).create().startCommand(0, 1).get();
        AppTestSupport.settle(100);
        return s;
    }

    AudioBookPlayer playRow(AudioBooks a, String title) {
        row(a, title).findViewById(R.id.play_audio_book).performClick();
        // The play button starts the player activity; it is built from that intent.
        AudioBookPlayer p = Robolectric.buildActivity(AudioBookPlayer.class, shadowOf(a).getNextStartedActivity()).setup().get();
        AppTestSupport.settle(100);
        return p;
    }

    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    // E1: the list from RTDB (A-Z with stats), sort, load more, search (writes search history).
    @Test
    public void browseSortLoadMoreAndSearch() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.dropdown_menu).performClick();
        AppTestSupport.settle(200);
        RecyclerView nav = ShadowDialog.getLatestDialog().findViewById(R.id.nav_btn_recyclerView);
        advance(20);
        for (int i = 0; i < nav.getChildCount(); i++)
            if (AppTestSupport.texts(nav.getChildAt(i)).contains("Audio Books")) nav.getChildAt(i).performClick();
        AudioBooks a = openList(shadowOf(main).getNextStartedActivity(), 3);
        // A–Z order by title: F, P, T.
        assertEquals(List.of(FAITH, PRAYER, HOLY), titles(a));
        assertEquals("Default (A–Z)", text(a, R.id.sortingTypeTextview));
        // The seeded stream count for this book is 20; E2 expects 21 after one play.
        AppTestSupport.waitUntil(() -> "20 streams".equals(((TextView) row(a, HOLY).findViewById(R.id.streamCount)).getText().toString()), 5000);

        a.findViewById(R.id.sort).performClick();
        ShadowPopupMenu menu = shadowOf(ShadowPopupMenu.getLatestPopupMenu());
        menu.getOnMenuItemClickListener().onMenuItemClick(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.mostStreamed));
        // Most streamed puts this book first because its count is the highest.
        AppTestSupport.waitUntil(() -> titles(a).equals(List.of(HOLY, PRAYER, FAITH)), 5000);
        assertEquals("Most streamed", text(a, R.id.sortingTypeTextview));

        View more = a.findViewById(R.id.loadMoreBooks);
        assertEquals(View.VISIBLE, more.getVisibility());
        more.performClick();
        // After the click the button goes away and the row count stays 3, so there were no further
        // books.
        AppTestSupport.waitUntil(() -> more.getVisibility() == View.GONE, 5000);
        assertEquals(3, titles(a).size());

        ((SearchView) a.findViewById(R.id.searchView)).setQuery("prayer", true);
        AppTestSupport.waitUntil(() -> text(a, R.id.sortingTypeTextview).equals("search results (1)"), 5000);
        assertEquals(List.of(PRAYER), titles(a));
        // The history node's value reads as a map, so its text contains the key and value pair.
        assertTrue(rtdb("search history").toString().contains("searchItem=prayer"));
    }

    // E2: play a row: the service plays with a MediaStyle notification; its broadcasts drive the buttons, seek bar and times.
    @Test
    public void listenThroughTheServiceAndItsNotification() {
        AudioBooks a = openList(3);
        // a cover that has not loaded shows no bitmap; play still opens the player
        ((ImageView) row(a, HOLY).findViewById(R.id.bookIV)).setImageDrawable(new ColorDrawable(Color.GRAY));
        AudioBookPlayer p = playRow(a, HOLY);
        assertEquals(HOLY, text(p, R.id.audioBookTitle));
        AudioPlaybackService s = startService();
        // Pause showing means the service reported that playback started.
        assertEquals(View.VISIBLE, p.findViewById(R.id.bt_pause).getVisibility());
        // The 5000 ms duration is shown as h:mm:ss.
        assertEquals("0:00:05", text(p, R.id.endAUDIOTime));
        Notification n = shadowOf(s).getLastForegroundNotification();
        assertEquals("Pause", n.actions[0].title.toString());
        assertEquals("Stop", n.actions[1].title.toString());
        // The play raised the seeded count of 20 by one.
        assertEquals(21, ((Number) rtdb("audioBookStats/" + HOLY + "/stream")).intValue());

        advance(2000);
        assertEquals("0:00:02", text(p, R.id.startAudioTime));
        // The seek bar's progress is in milliseconds: 2000 / 1000 = 2.
        assertEquals(2, ((SeekBar) p.findViewById(R.id.seek_bar)).getProgress() / 1000);

        p.findViewById(R.id.bt_pause).performClick();
        // The player only sends PAUSE; the test passes it on to the service with startId 2.
        s.onStartCommand(nextService("PAUSE"), 0, 2);
        AppTestSupport.settle(100);
        assertEquals(View.VISIBLE, p.findViewById(R.id.bt_play).getVisibility());
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // The notification keeps id 1, and after a pause its first action turns into Play.
        assertEquals("Play", shadowOf(nm).getNotification(1).actions[0].title.toString());

        // Sends the intent behind the notification's Stop action straight to the service.
        s.onStartCommand(shadowOf(n.actions[1].actionIntent).getSavedIntent(), 0, 3);
        assertTrue(shadowOf(s).isStoppedBySelf());
        assertEquals("Playback stopped", shadowOf(nm).getNotification(1).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    // E2 rule: streaming while offline gives the "Audio stream Error" dialog and starts no service; OK closes the player.
    @Test
    public void streamingOfflineIsRefused() {
        offline();
        // The extras the list passes when a row is played.
        Intent open = new Intent(app, AudioBookPlayer.class).putExtra("title", HOLY).putExtra("url", holyUrl).putExtra("web_audioBook_id", "ab001");
        AudioBookPlayer p = Robolectric.buildActivity(AudioBookPlayer.class, open).setup().get();
        AppTestSupport.settle(100);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Audio stream Error", ((TextView) d.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        // Offline, the player starts no service.
        assertEquals(null, shadowOf(app).getNextStartedService());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppTestSupport.settle(50);
        assertTrue(p.isFinishing());
        // a player closed before playback starts keeps the saved listening time
        new SavedAudioBookTimeDB(app).saveAudioTime(HOLY, 3000);
        // Opened and closed offline before playback, so nothing playing can overwrite the 3000 ms
        // saved above.
        Robolectric.buildActivity(AudioBookPlayer.class, open).setup().destroy();
        try (Cursor c = new SavedAudioBookTimeDB(app).getAudioTime(HOLY)) {
            assertTrue(c.moveToFirst());
            assertEquals(3000, c.getInt(1));
        }
    }

    // E3: save the listening position; the next start resumes from it.
    @Test
    public void saveListeningPositionAndResume() {
        Intent open = new Intent(app, AudioBookPlayer.class).putExtra("title", HOLY).putExtra("url", holyUrl).putExtra("web_audioBook_id", "ab001");
        AudioBookPlayer p = Robolectric.buildActivity(AudioBookPlayer.class, open).setup().get();
        startService();
        // After 3 s of looper time the position is about 3000 ms.
        advance(3000);
        p.findViewById(R.id.saveAudioTime).performClick();
        AppTestSupport.settle(100);
        assertTrue(AppTestSupport.texts(p).contains("Audio Time Saved"));
        int saved;
        try (Cursor c = new SavedAudioBookTimeDB(app).getAudioTime(HOLY)) {
            assertTrue(c.moveToFirst());
            saved = c.getInt(1);
        }
        // The saved value is the seek bar's progress in milliseconds.
        assertEquals(((SeekBar) p.findViewById(R.id.seek_bar)).getProgress(), saved);
        assertEquals(3, saved / 1000);

        AudioBookPlayer resumed = Robolectric.buildActivity(AudioBookPlayer.class, open).setup().get();
        startService();
        // A new player for the same title puts the saved position into START as savedAudioTime.
        assertEquals(saved, lastStart.getIntExtra("savedAudioTime", -1));
        assertEquals("0:00:03", text(resumed, R.id.startAudioTime));
    }

    // E4: queue books from the rows, reorder and remove in the queue popup, Play all; when one ends the next queued one plays.
    @Test
    public void queueReorderRemoveAndPlayAll() {
        AudioBooks a = openList(3);
        for (String t : List.of(FAITH, PRAYER, HOLY)) {
            CheckBox box = row(a, t).findViewById(R.id.checkbox);
            box.performClick();
            // A queued book's checkbox is disabled, so it cannot be queued twice.
            assertFalse(box.isEnabled());
        }
        AppTestSupport.settle(100);
        assertTrue(AppTestSupport.texts(a).contains("Added to queue"));

        a.findViewById(R.id.queuedList_button).performClick();
        View pop = shadowOf(app).getLatestPopupWindow().getContentView();
        RecyclerView list = pop.findViewById(R.id.recyclerview);
        // The popup's content is measured and laid out by hand so its RecyclerView creates child
        // rows.
        layout(pop);
        assertEquals(3, list.getChildCount());
        assertTrue(pop.findViewById(R.id.play_all).isEnabled());
        ((QueuedAudioBookAdapter) list.getAdapter()).onItemMove(2, 0);
        layout(pop);
        for (int i = 0; i < list.getChildCount(); i++)
            if (FAITH.equals(((TextView) list.getChildAt(i).findViewById(R.id.bookTitle)).getText().toString()))
                list.getChildAt(i).findViewById(R.id.removeBook).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppTestSupport.settle(50);
        try (Cursor c = new QueuedAudioBooksDB(app).getQueuedAudioBooks()) {
            assertEquals(2, c.getCount());
        }

        pop.findViewById(R.id.play_all).performClick();
        AudioBookPlayer p = Robolectric.buildActivity(AudioBookPlayer.class, shadowOf(a).getNextStartedActivity()).setup().get();
        // Play all starts from the top of the queue, which is H after the move.
        assertEquals(HOLY, text(p, R.id.audioBookTitle));
        startService();
        // 5000 ms is the full clip, so it completes and the next queued book, P, starts.
        advance(5000);
        assertEquals(PRAYER, text(p, R.id.audioBookTitle));
        assertEquals(View.VISIBLE, p.findViewById(R.id.bt_pause).getVisibility());
    }

    // E4 rule: when the queue changes while a book plays, the next book is the one after the playing book.
    @Test
    public void queueChangedWhilePlayingPlaysTheBookAfterThePlayingOne() {
        AudioBooks a = openList(3);
        // Queues F, P, H in that order; play all starts F.
        for (String t : List.of(FAITH, PRAYER, HOLY)) row(a, t).findViewById(R.id.checkbox).performClick();
        a.findViewById(R.id.queuedList_button).performClick();
        View pop = shadowOf(app).getLatestPopupWindow().getContentView();
        RecyclerView list = pop.findViewById(R.id.recyclerview);
        layout(pop);
        pop.findViewById(R.id.play_all).performClick();
        AudioBookPlayer p = Robolectric.buildActivity(AudioBookPlayer.class, shadowOf(a).getNextStartedActivity()).setup().get();
        startService();
        assertEquals(FAITH, text(p, R.id.audioBookTitle));
        // the last book is dragged to the top: the book after the playing one still plays next
        ((QueuedAudioBookAdapter) list.getAdapter()).onItemMove(2, 0);
        advance(5000);
        assertEquals(PRAYER, text(p, R.id.audioBookTitle));
        // the playing book is dragged to the top and removed: the book that followed it plays next
        ((QueuedAudioBookAdapter) list.getAdapter()).onItemMove(2, 0);
        layout(pop);
        list.getChildAt(0).findViewById(R.id.removeBook).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        advance(5000);
        // H followed the removed P, so it plays when P's clip ends.
        assertEquals(HOLY, text(p, R.id.audioBookTitle));
    }

    static void layout(View v) {
        // 800 px exactly across and at most 3000 px down, enough for the three queue rows.
        v.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.AT_MOST));
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
    }

    // E5: download for offline (Storage to external files, AudioBookDB, downloads +1); offline the list shows it and it
    // plays from the file; removing it deletes file and row.
    @Test
    public void downloadPlayOfflineAndRemove() {
        AudioBooks a = openList(3);
        View r = row(a, HOLY);
        r.findViewById(R.id.download).performClick();
        // The offline indicator appears once the file is saved and the row is updated.
        AppTestSupport.waitUntil(() -> r.findViewById(R.id.offline).getVisibility() == View.VISIBLE, 10000);
        File file = new File(app.getExternalFilesDir(null), "holy_spirit.wav");
        // More than 1000 bytes, so the file holds data and not just a header.
        assertTrue(file.length() > 1000);
        assertTrue(AppTestSupport.texts(a).contains(HOLY + " is downloaded and available offline."));
        assertEquals("Available offline", ((TextView) r.findViewById(R.id.textview)).getText().toString());
        try (Cursor c = new AudioBookDB(app).getSingleAudioBook(HOLY)) {
            assertTrue(c.moveToFirst());
            // Columns 1 to 3 hold the audio URL, the cover URL and the book id.
            assertEquals(List.of(holyUrl, FirebaseStorage.downloadBase() + "/images%2Fcover_1.png", "ab001"),
                    List.of(c.getString(1), c.getString(2), c.getString(3)));
        }
        // The download raised the downloads count to 7; removing the file brings it back to 6.
        assertEquals(7, ((Number) rtdb("audioBookStats/" + HOLY + "/downloads")).intValue());

        offline();
        // A new list opened offline shows only downloaded books and hides sorting.
        AudioBooks off = Robolectric.buildActivity(AudioBooks.class, new Intent(app, AudioBooks.class)).setup().get();
        AppTestSupport.waitUntil(() -> titles(off).equals(List.of(HOLY)), 5000);
        assertEquals(View.GONE, off.findViewById(R.id.sort).getVisibility());
        // The clip is registered under the local path, because offline playback reads the file.
        media(file.getAbsolutePath());
        AudioBookPlayer p = playRow(off, HOLY);
        startService();
        // START carries the local file path instead of the storage URL.
        assertEquals(file.getAbsolutePath(), lastStart.getStringExtra("audiobookUrl"));
        assertEquals(View.VISIBLE, p.findViewById(R.id.bt_pause).getVisibility());

        // Clicking the offline indicator removes the download: toast, file, table row and list
        // row.
        row(off, HOLY).findViewById(R.id.offline).performClick();
        AppTestSupport.settle(100);
        assertEquals("downloaded audio book removed", ShadowToast.getTextOfLatestToast());
        assertFalse(file.exists());
        assertEquals(List.of(), titles(off));
        assertEquals(6, ((Number) rtdb("audioBookStats/" + HOLY + "/downloads")).intValue());
    }

    // E6: share a row (cover from Storage, link, shares +1); the link opens the player through the manifest filter;
    // an unknown link and a book without an id get the code's answers.
    @Test
    public void shareAndOpenTheSharedLink() {
        AudioBooks a = openList(3);
        row(a, HOLY).findViewById(R.id.share).performClick();
        // A one-element holder, so the waiting lambda can keep the intent it took.
        Intent[] chooser = {null};
        AppTestSupport.waitUntil(() -> (chooser[0] = shadowOf(a).getNextStartedActivity()) != null, 10000);
        // The share goes through a chooser; the send intent is wrapped inside it.
        Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        String link = "https://audiobooks.example/hrmwaudiobook/The%20Holy%20Spirit/ab001";
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(link));
        // The shared stream is the downloaded cover image.
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("cover_1.png"));
        assertEquals(5, ((Number) rtdb("audioBookStats/" + HOLY + "/shares")).intValue());

        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // The manifest's filter for this link resolves to the player activity.
        assertEquals(AudioBookPlayer.class.getName(), app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        AudioBookPlayer p = Robolectric.buildActivity(AudioBookPlayer.class, view).setup().get();
        // The title loads asynchronously, looked up from the id in the link.
        AppTestSupport.waitUntil(() -> HOLY.equals(text(p, R.id.audioBookTitle)), 5000);
        startService();
        assertEquals(holyUrl, lastStart.getStringExtra("audiobookUrl"));
        AppTestSupport.waitUntil(() -> "20 streams".equals(text(p, R.id.streamCount)), 5000);

        // A link with an unknown id gets the "Audio Book not found" dialog.
        Robolectric.buildActivity(AudioBookPlayer.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link + "x"))).setup();
        AppTestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog, 5000);
        assertEquals("Audio Book not found", ((TextView) ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());

        // No web_audioBook_id extra, so the player has no id to put in a share link.
        Intent noId = new Intent(app, AudioBookPlayer.class).putExtra("title", PRAYER).putExtra("url", holyUrl);
        AudioBookPlayer q = Robolectric.buildActivity(AudioBookPlayer.class, noId).setup().get();
        q.findViewById(R.id.share).performClick();
        AppTestSupport.settle(100);
        assertTrue(AppTestSupport.texts(q).contains("This audio book is not yet available to share. Check back later."));
    }
}
