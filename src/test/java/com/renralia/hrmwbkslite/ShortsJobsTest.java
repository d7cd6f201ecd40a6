/*
 * Robolectric tests that drive the short-video screens as a user would, checking both what the
 * views show and what lands in Firestore, the realtime database, storage, local databases and
 * files. The covered flows are paging the feed, a failing video, the tile view, uploads and their
 * checks, edifying, comments and replies, sharing and opening a share link, the full description,
 * saving for offline viewing, reporting or deleting, and the list of who edified. setUp resets the
 * shared stores before each test, so every test begins from the same seeded data. Small static
 * helpers build the feed, swipe to a short, click and read views, and fetch the newest dialog or
 * bottom sheet. signIn must run before any screen that needs a user is built, because those
 * screens are created afterwards and the tests expect them to see that user.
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
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.Task;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.FirebaseStorage;
import com.renralia.hrmwbkslite.Databases.LikedShortsDB;
import com.renralia.hrmwbkslite.Databases.SharedPostStore;
import com.renralia.hrmwbkslite.UtilityClass.UserRegDB;
import com.renralia.hrmwbkslite.bottomsheets.SelectiveShortVideosView;
import com.renralia.hrmwbkslite.newActivities.ShortVideosOffline;
import com.renralia.hrmwbkslite.newActivities.UploadShortsVideo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ShortsJobsTest {
    /**
     * Email of the user that most tests sign in as; its sanitized form is also part of the edified
     * document id checked in the edify test.
     */
    static final String ME = "mary@example.org";
    /**
     * Application context, set again in setUp before every test.
     */
    Context ctx;

    @Before
    public void setUp() throws Exception {
        // Both stores are reset before the context is read, so no document, file or count from an
        // earlier test leaks into the next one.
        freshStart();
        FirebaseStorage.resetToSeed();
        ctx = context();
    }

    void signIn(String email, String name) {
        // The user is written to two places: the local user table and, below, a realtime database
        // node carrying only the display name.
        new UserRegDB(ctx).addUserDetails("", email, name, "", "Hello");
        Map<String, Object> node = new HashMap<>();
        node.put("userName", name);
        FirebaseDatabase.getInstance().getReference("users/" + email.replaceAll("[^A-Za-z0-9]", "")).setValue(node);
    }

    static DocumentSnapshot doc(String collection, String id) {
        // getResult() is read at once without waiting, so this only works while the store's tasks
        // are already complete when get() returns.
        return FirebaseFirestore.getInstance().collection(collection).document(id).get().getResult();
    }

    static Shortsvideos feed(Intent intent) {
        // setup() runs the activity through create, start and resume before the wait begins.
        Shortsvideos a = Robolectric.buildActivity(Shortsvideos.class, intent).setup().get();
        // The adapter is created only once the feed has loaded, so its presence marks the first
        // data as ready; the limit given is 5000.
        waitUntil(() -> a.adapter != null, 5000);
        settle(200);
        return a;
    }

    /** Swipes the feed to the short with this id and returns its page. */
    static View page(Shortsvideos a, String id) {
        int i = 0;
        while (!id.equals(a.shortVideosModel.get(i).getShorts_id())) i++;
        // false jumps straight to the page without a smooth scroll, so a single settle is enough
        // for it to be laid out.
        a.viewPager2.setCurrentItem(i, false);
        settle(200);
        // Child 0 of a ViewPager2 is its inner RecyclerView; the holder is null if the page is not
        // laid out yet, which would fail with a NullPointerException here.
        return ((RecyclerView) a.viewPager2.getChildAt(0)).findViewHolderForAdapterPosition(i).itemView;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String playing(View root) {
        Player player = ((PlayerView) root.findViewById(R.id.shortsPlayerVideoView)).getPlayer();
        // Reads the URI of the item loaded into the page's player; it throws if no item has been
        // set, so the thumbnail must be clicked first.
        return player.getCurrentMediaItem().localConfiguration.uri.toString();
    }

    /** The view of the bottom sheet shown last. */
    static View sheet(AppCompatActivity a) {
        settle(200);
        List<Fragment> shown = a.getSupportFragmentManager().getFragments();
        // The last fragment in the manager's list is taken as the newest sheet; an empty list
        // throws.
        return shown.get(shown.size() - 1).getView();
    }

    static View click(View root, int id) {
        root.findViewById(id).performClick();
        settle(200);
        return root;
    }

    static List<String> dialogTexts() {
        // Needs at least one dialog to have been shown, otherwise the latest dialog is null.
        return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    @Test
    public void l1_watchShortsAndPageToTheEnd() {
        Shortsvideos a = feed(new Intent());
        View p = page(a, "short1001");
        assertEquals("Grace Ade", text(p, R.id.ownerOfVid));
        assertEquals("Sunday praise", text(p, R.id.descriptionTextview));
        assertEquals("31", text(p, R.id.viewCount));
        assertTrue(text(p, R.id.edifiedCount).startsWith("11"));
        // Clicking the thumbnail is what loads the video, and only then does playing() have an
        // item to read.
        click(p, R.id.shortsVideoThumbnail);
        assertEquals(doc("shorts", "short1001").getString("shorts_vid"), playing(p));
        // the last page asks for more; none are left
        a.viewPager2.setCurrentItem(a.adapter.getItemCount() - 1, false);
        waitUntil(() -> dialogTexts().contains(ctx.getString(R.string.limit_reached)), 5000);
    }

    // L1 again: a short whose video can't be loaded fails and stays stopped, instead of being prepared again and again.
    @Test
    public void l1_aVideoThatFailsStaysStopped() {
        String vid = doc("shorts", "short1001").getString("shorts_vid");
        // Points the stored video URL at a name that does not exist, so the player's load fails.
        FirebaseFirestore.getInstance().collection("shorts").document("short1001").update("shorts_vid", vid.replace("short_1", "missing"));
        View p = click(page(feed(new Intent()), "short1001"), R.id.shortsVideoThumbnail);
        Player player = ((PlayerView) p.findViewById(R.id.shortsPlayerVideoView)).getPlayer();
        int[] errors = {0};
        player.addListener(new Player.Listener() {
            @Override public void onPlayerError(PlaybackException e) { errors[0]++; }
        });
        // Twenty rounds of 200 ms of main-looper time add up to four seconds, long enough for a
        // retry loop to raise a second error if the player kept preparing again.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            settle(100);
        }
        // Exactly one error and an idle player show that the failed video stays stopped.
        assertEquals(1, errors[0]);
        assertEquals(Player.STATE_IDLE, player.getPlaybackState());
    }

    @Test
    public void l1_tileViewOpensTheSingleShortPlayer() {
        AppCompatActivity host = Robolectric.buildActivity(Posts.class).setup().get();
        new SelectiveShortVideosView(host).openShortVideosTileView();
        // The tile list lives inside the dialog opened by the bottom-sheet helper, not in the host
        // activity.
        RecyclerView tiles = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerview);
        waitUntil(() -> tiles.findViewHolderForAdapterPosition(0) != null, 5000);
        assertEquals(4, tiles.getAdapter().getItemCount()); // two shorts, my tile, the "more" tile
        // Tile 0 is the newest short, whose player should open in a dialog.
        tiles.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.shortsVidThumbnailImg).performClick();
        settle(200);
        // The single-short player is itself a dialog, so the latest dialog now belongs to it
        // rather than to the tiles.
        View player = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("Sunday praise", text(player, R.id.descriptionTextview));
        assertEquals(doc("shorts", "short1001").getString("shorts_vid"), playing(player));
    }

    /** Opens the tiled shorts view and waits for its first tile. */
    static RecyclerView tileView() {
        new SelectiveShortVideosView(Robolectric.buildActivity(Posts.class).setup().get()).openShortVideosTileView();
        RecyclerView tiles = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerview);
        waitUntil(() -> tiles.findViewHolderForAdapterPosition(0) != null, 5000);
        return tiles;
    }

    @Test
    public void l1_tileViewMovesTheMoreArrowToTheNewLastTile() {
        RecyclerView tiles = tileView();
        // Added after the tiles are shown, so it only arrives through the "more" tile's next-page
        // request.
        Map<String, Object> older = new HashMap<>(); // a short for the next page
        older.put("shorts_id", "short1003");
        // 100,000,000 ms is about 27.8 hours earlier, older than the seeded shorts, so it sorts
        // after them.
        older.put("timestamp", System.currentTimeMillis() - 100000000L);
        FirebaseFirestore.getInstance().collection("shorts").document("short1003").set(older);
        synchronized (FirebaseFirestore.getInstance()) { // the store's lock holds the answer back, like a slow network: the tiles settle first
            tiles.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.view_more).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        // Five items means the three shorts plus the user's tile and the "more" tile.
        waitUntil(() -> tiles.getAdapter().getItemCount() == 5, 5000);
        settle(200);
        // Exactly one arrow and one "more videos" label: the old "more" tile must have lost its
        // arrow instead of keeping a second copy.
        assertEquals(1, BlogsJobsTest.count(tiles, R.id.view_more));
        assertEquals(1, BlogsJobsTest.count(tiles, R.id.textview_more_videos));
        // Position 4 is the new last tile, and it carries the arrow.
        assertEquals(View.VISIBLE, tiles.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.view_more).getVisibility());
    }

    @Test
    public void l1_tileViewOpensWithASingleShort() {
        FirebaseFirestore.getInstance().collection("shorts").document("short1002").delete();
        // With one short deleted, only three tiles remain.
        assertEquals(3, tileView().getAdapter().getItemCount()); // the short, my tile, the "more" tile
    }

    /**
     * Builds a picked file for the upload screen; a negative byte count copies the seeded real
     * MP4, any other count makes a file of exactly that length with no content. The stubs
     * directory comes from the system property hrmw.stubs.dir and falls back to "stubs".
     */
    Uri clip(String name, long bytes, long durationMs) throws Exception {
        File f = new File(ctx.getExternalFilesDir(null), name);
        if (bytes < 0) {
            Files.copy(new File(System.getProperty("hrmw.stubs.dir", "stubs"), "seed/storage/videos/short_1.mp4").toPath(), f.toPath());
        } else try (RandomAccessFile raf = new RandomAccessFile(f, "rw")) {
            raf.setLength(bytes);
        }
        // The authority is the package name plus ".provider", which the FileProvider declared by
        // the app must match, or this throws.
        Uri uri = FileProvider.getUriForFile(ctx, ctx.getPackageName() + ".provider", f);
        // The shadow content resolver serves the file's bytes for this URI; without it, opening
        // the URI would find no data.
        shadowOf(ctx.getContentResolver()).registerInputStreamSupplier(uri, () -> {
            try { return new FileInputStream(f); } catch (IOException e) { throw new RuntimeException(e); }
        });
        // A frame and a duration are registered for the URI so thumbnail and length checks read
        // these values; the duration is stored as a millisecond string, for example 12000 for
        // twelve seconds.
        ShadowMediaMetadataRetriever.addFrame(ctx, uri, 2000000, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(ctx, uri),
                MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
        return uri;
    }

    static void pick(Activity a, Uri uri) {
        // Answers the screen's pending activity-for-result with RESULT_OK and the clip as data, as
        // a picker would.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(uri));
        // Drains the picker launch from the started-activity list, so later checks of the next
        // started activity see only what follows.
        shadowOf(a).getNextStartedActivity(); // the picker
        settle(200);
    }

    @Test
    public void l2_uploadShort() throws Exception {
        signIn(ME, "Mary Ann");
        UploadShortsVideo up = Robolectric.buildActivity(UploadShortsVideo.class).setup().get();
        pick(up, clip("praise.mp4", -1, 12000));
        ((TextView) up.findViewById(R.id.short_desc_field)).setText("Morning praise at church");
        up.findViewById(R.id.postShorts).performClick();
        // Posting ends by starting another activity; the wait gives the upload up to 10000 to get
        // there.
        waitUntil(() -> shadowOf(up).peekNextStartedActivity() != null, 10000);
        assertEquals(Posts.class.getName(), shadowOf(up).getNextStartedActivity().getComponent().getClassName());
        DocumentSnapshot s = FirebaseFirestore.getInstance().collection("shorts").whereEqualTo("shorts_email", ME)
                .get().getResult().getDocuments().get(0);
        assertEquals("Morning praise at church", s.getString("shorts_desc"));
        assertEquals("Mary Ann", s.getString("shorts_name"));
        // %2F is an encoded slash, so the stored download URLs point at paths named after the new
        // document's id in the shorts_video and shorts_thumb folders.
        assertTrue(s.getString("shorts_vid").endsWith("shorts_video%2F" + s.getId()));
        assertTrue(s.getString("shorts_thumbnail").endsWith("shorts_thumb%2F" + s.getId()));
        // Posting also writes at least one notification that refers to the new short.
        assertFalse(FirebaseFirestore.getInstance().collection("notifications").whereEqualTo("postID", s.getId())
                .get().getResult().isEmpty());
    }

    @Test
    public void l2_uploadChecks() throws Exception {
        UploadShortsVideo guest = Robolectric.buildActivity(UploadShortsVideo.class).setup().get();
        // With no user signed in, the screen asks the guest to register as soon as it is built.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(ask.getWindow().getDecorView()).contains("User Not Found"));
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(100);
        assertEquals(RegisterPage.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());

        signIn(ME, "Mary Ann");
        UploadShortsVideo up = Robolectric.buildActivity(UploadShortsVideo.class).setup().get();
        // A .txt pick is refused at once with an on-screen message, before any post is tried.
        pick(up, clip("notes.txt", 10, 1000));
        assertTrue(texts(up).stream().anyMatch(t -> t.contains("not a MP4 video")));
        // 51L << 20 is 51 × 1,048,576 = 53,477,376 bytes, just over the 50 MB limit; 181000 ms is
        // one second past three minutes. Each case keeps the other limit within bounds so only one
        // check fails.
        String[][] cases = {{"big.mp4", "" + (51L << 20), "60000", "File size is bigger than 50 megabyte"},
                {"long.mp4", "2048", "181000", "Video duration is more than 3 minutes"}};
        for (String[] c : cases) {
            up.findViewById(R.id.changeShorts).performClick();
            pick(up, clip(c[0], Long.parseLong(c[1]), Long.parseLong(c[2])));
            up.findViewById(R.id.postShorts).performClick();
            waitUntil(() -> dialogTexts().contains(c[3]), 5000);
        }
        // None of the refused picks may have created a shorts document.
        assertTrue(FirebaseFirestore.getInstance().collection("shorts").whereEqualTo("shorts_email", ME).get().getResult().isEmpty());
        // a non-MP4 picked after a good MP4 leaves nothing to post
        up.findViewById(R.id.changeShorts).performClick();
        pick(up, clip("ok.mp4", 2048, 60000));
        up.findViewById(R.id.changeShorts).performClick();
        pick(up, clip("notes2.txt", 10, 1000));
        up.findViewById(R.id.postShorts).performClick();
        // No dialog is awaited here, so a fixed settle stands in for the time a post would need
        // before the store is checked.
        settle(1000);
        assertTrue(FirebaseFirestore.getInstance().collection("shorts").whereEqualTo("shorts_email", ME).get().getResult().isEmpty());
    }

    @Test
    public void l3_edifyAndTakeBack() {
        signIn(ME, "Mary Ann");
        // commit() writes synchronously, so the preference is in place before the feed is built.
        ctx.getSharedPreferences("liked post privacy", Context.MODE_PRIVATE).edit().putBoolean("show details", true).commit();
        View p = page(feed(new Intent()), "short1001");
        click(p, R.id.edified);
        // The seeded count of 11 rises to 12; the document id joins the sanitized email and the
        // short id.
        assertEquals(12L, rtdb("shortsVideos/short1001/edified"));
        assertTrue(doc("edified souls", "maryexampleorgshort1001").exists());
        assertEquals(View.VISIBLE, p.findViewById(R.id.edified_btn_red).getVisibility());
        try (Cursor c = new LikedShortsDB(ctx).getLikedVideo("short1001")) { assertEquals(1, c.getCount()); }
        // Taking the edify back restores the count to 11 and removes both the document and the
        // local liked row.
        click(p, R.id.edified_btn_red);
        assertEquals(11L, rtdb("shortsVideos/short1001/edified"));
        assertFalse(doc("edified souls", "maryexampleorgshort1001").exists());
        try (Cursor c = new LikedShortsDB(ctx).getLikedVideo("short1001")) { assertEquals(0, c.getCount()); }
    }

    @Test
    public void l4_commentOnShort() {
        Shortsvideos a = feed(new Intent());
        View p = page(a, "short1001");
        click(p, R.id.commentOnShortsIcon);
        // Sending with no user signed in gives the "User not found" dialog instead of posting.
        click(sheet(a), R.id.sendCommentOnBlogPost);
        assertTrue(dialogTexts().contains("User not found"));

        signIn(ME, "Mary Ann");
        click(p, R.id.commentOnShortsIcon);
        View s = sheet(a);
        assertTrue(texts(s).contains("Beautiful praise!"));
        // An empty box is refused with an error on the field and nothing is stored.
        click(s, R.id.sendCommentOnBlogPost); // nothing written yet: not sent
        assertEquals("write something", ((TextView) s.findViewById(R.id.blogCommentsEdittext)).getError().toString());
        ((TextView) s.findViewById(R.id.blogCommentsEdittext)).setText("Amen to that");
        click(s, R.id.sendCommentOnBlogPost);
        waitUntil(() -> texts(s).contains("Amen to that"), 5000);
        DocumentSnapshot c = FirebaseFirestore.getInstance().collection("shorts comments")
                .whereEqualTo("post_comment_text", "Amen to that").get().getResult().getDocuments().get(0);
        assertEquals("short1001", c.getString("blogOnFocus"));
        assertEquals(ME, c.getString("post_comment_email"));
        // The seeded short has one comment, so the new one brings the realtime count to 2;
        // deleting brings it back to 1.
        assertEquals(2L, rtdb("shortsVideos/short1001/comments"));
        // and take it back
        PopupMenu mine = BlogsJobsTest.commentMenu(s, "Amen to that");
        shadowOf(mine).getOnMenuItemClickListener().onMenuItemClick(mine.getMenu().findItem(R.id.delete));
        waitUntil(() -> !doc("shorts comments", c.getId()).exists() && !texts(s).contains("Amen to that"), 5000);
        assertEquals(1L, rtdb("shortsVideos/short1001/comments"));
        // a sheet rebuilt on rotation has no video to comment on, so it closes
        assertFalse(shownAfterRotation(a, R.id.blogCommentsEdittext));
    }

    @Test
    public void l4_replyInShortsComments() {
        signIn(ME, "Mary Ann");
        Shortsvideos a = feed(new Intent());
        click(page(a, "short1001"), R.id.commentOnShortsIcon);
        View s = sheet(a);
        // The reply box comes from the comment's own menu; once the reply lands, the row shows "1
        // Reply".
        reply(BlogsJobsTest.commentMenu(s, "Beautiful praise!"), "Amen");
        waitUntil(() -> texts(s).contains("1 Reply"), 5000);
        click(BlogsJobsTest.commentRow(s, "Beautiful praise!"), R.id.replies);
        View replies = sheet(a);
        assertEquals("Grace Ade", text(replies, R.id.userNameDisplayedOnComment));
        // The replies sheet has its own menu for the comment, giving a second reply and "2
        // Replies".
        click(replies, R.id.moreVert);
        reply(ShadowPopupMenu.getLatestPopupMenu(), "So it was");
        waitUntil(() -> texts(replies).contains("2 Replies"), 5000);
        // The stored reply records the name of the comment's author it answers.
        assertEquals("Grace Ade", FirebaseFirestore.getInstance().collection("replied blog comments")
                .whereEqualTo("post_comment_text", "So it was").get().getResult().getDocuments().get(0).getString("userRepliedTo"));
        assertFalse(shownAfterRotation(a, R.id.date_for_blog_comment)); // rebuilt without its comment, the replies sheet closes
    }

    /** Picks "reply" on a comment menu and sends this text. */
    static void reply(PopupMenu menu, String text) {
        // Sends without waiting; callers wait for the reply count to change.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.reply));
        Dialog box = ShadowDialog.getLatestDialog();
        ((TextView) box.findViewById(R.id.replyDraft)).setText(text);
        box.findViewById(R.id.sendmessage).performClick();
    }

    @Test
    public void l5_shareShortAndOpenItsLink() {
        Shortsvideos a = feed(new Intent());
        click(page(a, "short1001"), R.id.shareShortVid);
        waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null, 5000);
        // The started activity is a chooser, and the real send intent is carried inside it as
        // EXTRA_INTENT.
        Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The greedy (?s).*\n removes everything up to the last newline, leaving only the link on
        // the share text's final line.
        String link = send.getStringExtra(Intent.EXTRA_TEXT).replaceAll("(?s).*\n", "");
        assertEquals("https://shorts-share.example/divineshorts/short1001", link);
        // The seeded share count of 3 rises to 4, and the local store records this short as
        // shared.
        assertEquals(4L, rtdb("shortsVideos/short1001/shares"));
        try (Cursor c = new SharedPostStore(ctx).getPostShared("short1001")) { assertEquals(1, c.getCount()); }

        Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // The manifest's intent filter must route the share link to the feed activity.
        assertEquals(Shortsvideos.class.getName(), ctx.getPackageManager().resolveActivity(open, 0).activityInfo.name);
        feed(open);
        // Opening the feed from the link plays that one short in a dialog.
        View player = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("Sunday praise", text(player, R.id.descriptionTextview));
        assertEquals(doc("shorts", "short1001").getString("shorts_vid"), playing(player));
    }

    @Test
    public void l6_readFullDescription() {
        Shortsvideos a = feed(new Intent());
        View p = page(a, "short1002");
        // The second seeded short's description is long enough to be cut and end in the read-more
        // text.
        assertTrue(text(p, R.id.descriptionTextview).endsWith(ctx.getString(R.string.read_more_ellipse)));
        click(p, R.id.shortsDescViewLayout);
        View s = sheet(a);
        // The sheet shows the stored description in full.
        assertEquals(doc("shorts", "short1002").getString("shorts_desc"), text(s, R.id.longdescriptionview));
        assertEquals("Grace Ade", text(s, R.id.shortsVideoCreator));
        assertFalse(shownAfterRotation(a, R.id.longdescriptionview));
    }

    @Test
    public void l7_saveShortAndWatchOffline() {
        Shortsvideos a = feed(new Intent());
        click(page(a, "short1001"), R.id.moreMenu);
        View menu = sheet(a);
        click(menu, R.id.saveShortsVid);
        waitUntil(() -> "Video saved".equals(ShadowToast.getTextOfLatestToast()), 5000);
        // Saved files are named hbr_shorts_ plus the short id plus .mp4 in the app's external
        // files folder.
        assertTrue(new File(ctx.getExternalFilesDir(null), "hbr_shorts_short1001.mp4").isFile());

        ShortVideosOffline off = Robolectric.buildActivity(ShortVideosOffline.class).setup().get();
        // Child 0 of this ViewPager2 is its inner RecyclerView.
        RecyclerView list = (RecyclerView) ((android.view.ViewGroup) off.findViewById(R.id.shortsVideosViewPager)).getChildAt(0);
        waitUntil(() -> list.findViewHolderForAdapterPosition(0) != null, 5000);
        View p = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Sunday praise", text(p, R.id.descriptionTextview));
        click(p, R.id.shortsVideoThumbnail);
        // Offline playback uses the app's own content URI for the saved file instead of the online
        // URL.
        assertEquals("content://" + ctx.getPackageName() + ".provider/app_files/hbr_shorts_short1001.mp4", playing(p));
        click(p, R.id.moreMenu);
        View offMenu = sheet(off);
        // In the offline list the menu offers to remove the saved copy.
        assertEquals(View.VISIBLE, offMenu.findViewById(R.id.unSaveShortsVid).getVisibility());
        click(offMenu, R.id.unSaveShortsVid);
        // Removing it empties the list and deletes the file.
        waitUntil(() -> list.getAdapter().getItemCount() == 0, 5000);
        assertFalse(new File(ctx.getExternalFilesDir(null), "hbr_shorts_short1001.mp4").exists());

        // A fresh offline screen with nothing saved shows the "No Saved Videos" dialog; its
        // negative button finishes the activity.
        ShortVideosOffline empty = Robolectric.buildActivity(ShortVideosOffline.class).setup().get();
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && dialogTexts().contains("No Saved Videos"), 5000);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle(100);
        assertTrue(empty.isFinishing());
    }

    @Test
    public void l8_reportOrDeleteMyShort() {
        signIn(ME, "Mary Ann");
        Shortsvideos a = feed(new Intent());
        click(page(a, "short1001"), R.id.moreMenu);
        View menu = sheet(a);
        // The signed-in user does not own the short, so delete is hidden and only reporting is
        // offered.
        assertEquals(View.GONE, menu.findViewById(R.id.deleteShortVid).getVisibility());
        click(menu, R.id.ReportShortsVid);
        // Reporting opens the contact screen.
        assertEquals(Contact.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // Signing in as the owner before building a new feed makes delete available.
        signIn("grace@example.org", "Grace Ade");
        Shortsvideos mine = feed(new Intent());
        click(page(mine, "short1001"), R.id.moreMenu);
        click(sheet(mine), R.id.deleteShortVid);
        waitUntil(() -> mine.shortVideosModel.stream().noneMatch(m -> "short1001".equals(m.getShorts_id())), 5000);
        assertFalse(doc("shorts", "short1001").exists());
        Task<Uri> video = FirebaseStorage.getInstance().getReference().child("videos/short_1.mp4").getDownloadUrl();
        waitUntil(video::isComplete, 5000);
        // After deleting, the stored video file is gone, so asking for its download URL fails.
        assertFalse(video.isSuccessful());
    }

    @Test
    public void l9_seeWhoEdified() {
        Shortsvideos a = feed(new Intent());
        click(page(a, "short1001"), R.id.moreMenu);
        View menu = sheet(a);
        click(menu, R.id.postInteractions);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The interactions popup offers stats, and picking the edified entry opens the list of
        // users.
        assertTrue(popup.getMenu().findItem(R.id.viewStats).isVisible());
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.edifiedStats));
        View s = sheet(a);
        waitUntil(() -> texts(s).contains("Grace Ade"), 5000);
        assertTrue(texts(s).contains("People Edified by this post"));
        // the menu and the list, rebuilt on rotation without their video, close
        assertFalse(shownAfterRotation(a, R.id.saveShortsVid, R.id.titleView));
    }
}
