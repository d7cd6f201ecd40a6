/*
 * Robolectric tests that drive the TV schedule screen, the live stream screen and the home TV
 * menu, then check the commands the player received, the text on screen, the share intents the app
 * started, and what was written to Firestore and the Realtime Database. The YouTube player is a
 * dynamic proxy that records each call by method name in `calls`, so a test can read back what
 * `loadVideo` was given. `tv()` and `live()` build an activity and wait until the app has
 * registered its own listener on the player view. The test then calls `onReady` with the proxy,
 * standing in for the web page, and must do so before it reads `calls`. The tests rely on the data
 * present after `setUp`, such as `TvShows/show1` and one existing message in each chat collection.
 */
package com.renralia.hrmwbkslite;

import static com.renralia.hrmwbkslite.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.Task;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.storage.FirebaseStorage;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.WebViewYouTubePlayer;
import com.renralia.hrmwbkslite.UtilityClass.GeneralFunctionalClass;
import com.renralia.hrmwbkslite.UtilityClass.UserRegDB;
import com.renralia.hrmwbkslite.newActivities.HolinessTv;
import com.renralia.hrmwbkslite.newActivities.LiveStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * JUnit makes a new instance of this class for each test method, so `calls`, `player` and `today`
 * start fresh every time.
 */
@RunWith(RobolectricTestRunner.class)
public class TvJobsTest {
    /**
     * `signIn` registers this address, and stored documents are matched by it. The live-comment
     * `userID` asserted below is this address with its '@' and '.' characters removed.
     */
    static final String ME = "mary@example.org";
    Context ctx;
    /**
     * Today's date as four-digit year, month and day joined by hyphens, in the default locale. It
     * must match the app's stored date fields and the `Views` and `live/` keys built from it.
     */
    String today;
    /** What the player was told: method name to its arguments. */
    final Map<String, Object[]> calls = new HashMap<>();
    /**
     * Returns false for boolean and 0 for int so that callers unboxing those results get no
     * NullPointerException. Only the latest arguments per method name are kept, so a later
     * `loadVideo` overwrites an earlier one.
     */
    final YouTubePlayer player = (YouTubePlayer) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{YouTubePlayer.class},
            (p, m, a) -> { calls.put(m.getName(), a); return m.getReturnType() == boolean.class ? false : m.getReturnType() == int.class ? 0 : null; });

    @Before
    public void setUp() {
        // Runs first so that the context and today's date are taken after the support class has
        // reset its state.
        freshStart();
        ctx = context();
        today = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
    }

    private void signIn() {
        // Adds a user row with blank first, fourth and fifth fields. The screens built afterwards
        // treat the viewer as signed in rather than as a guest.
        new UserRegDB(ctx).addUserDetails("", ME, "Mary Ojo", "", "");
    }

    private static void click(View v) {
        // `performClick` returns false when no click listener ran, so a view the app never wired
        // up fails the test here. The settle then gives the work the click started 100 ms to run.
        assertTrue(v.performClick());
        settle(100);
    }

    /**
     * A depth-first search that checks the view itself before its children, in child order, so the
     * first match in layout order wins. It returns null if nothing matches.
     */
    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            T t = find(((ViewGroup) v).getChildAt(i), type);
            if (t != null) return t;
        }
        return null;
    }

    /** The app's listener on the player view; the web page would call it. */
    private static YouTubePlayerListener appListener(View playerView) {
        // Skips the listeners the player library adds to its own view and returns the first one
        // whose class lives in the app's package. It returns null until the app has registered
        // one, which is what `tv()` polls for.
        for (YouTubePlayerListener l : find(playerView, WebViewYouTubePlayer.class).getListeners())
            if (l.getClass().getName().startsWith("com.renralia")) return l;
        return null;
    }

    private static String sharedText(Activity a) {
        // Each call takes and removes the next started intent, so this reads the first activity
        // started since the last call.
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The app shares through a chooser, so the real send intent sits in `EXTRA_INTENT` and the
        // shared text is that intent's `EXTRA_TEXT`.
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    private static List<DocumentSnapshot> docs(String collection) {
        Task<QuerySnapshot> t = FirebaseFirestore.getInstance().collection(collection).get();
        // Waits up to 5 seconds. `getResult` throws if the query completed with a failure, which
        // fails the test.
        waitUntil(t::isComplete, 5000);
        return t.getResult().getDocuments();
    }

    private HolinessTv tv() {
        // `setup()` takes the activity through create, start and resume, but the player listener
        // arrives later, hence the wait of up to 10 seconds.
        HolinessTv tv = Robolectric.buildActivity(HolinessTv.class).setup().get();
        waitUntil(() -> appListener(tv.findViewById(R.id.youtubeView)) != null, 10000);
        return tv;
    }

    /** The live stream once its comments are in and the player got the stream's video id. */
    private LiveStream live() {
        // Waits up to 15 seconds for the comment list to get its adapter and for the activity to
        // register a network callback. The callbacks are fired only after both exist.
        LiveStream live = Robolectric.buildActivity(LiveStream.class).setup().get();
        RecyclerView list = live.findViewById(R.id.liveCommentRecyclerView);
        ConnectivityManager cm = ctx.getSystemService(ConnectivityManager.class);
        waitUntil(() -> list.getAdapter() != null && !shadowOf(cm).getNetworkCallbacks().isEmpty(), 15000);
        // the player's page loads once the network is up, then reports that its API is ready
        for (ConnectivityManager.NetworkCallback cb : shadowOf(cm).getNetworkCallbacks()) cb.onAvailable(cm.getActiveNetwork());
        settle(100);
        // After the network callbacks, the WebView player is told its IFrame API is ready and the
        // app's listener gets the recording proxy. The stream's `loadVideo` then lands in `calls`.
        View view = live.findViewById(R.id.youtubeLiveView);
        find(view, WebViewYouTubePlayer.class).onYouTubeIFrameAPIReady();
        appListener(view).onReady(player);
        return live;
    }

    // M1: the show on now plays at its offset, with the footer, clock and live tab.
    @Test
    public void watchTheShowOnNow() {
        HolinessTv tv = tv();
        appListener(tv.findViewById(R.id.youtubeView)).onReady(player);
        Object[] load = calls.get("loadVideo");
        assertEquals("aqz-KE-bpKQ", load[0]);
        // The start position is in seconds as a Float. It must fall within [600, 660), so the
        // current show began between ten and eleven minutes before now.
        assertTrue((Float) load[1] >= 600 && (Float) load[1] < 660);
        assertEquals(View.GONE, tv.findViewById(R.id.progressLayout).getVisibility());
        assertEquals("Holiness TV: teaching and worship all day. >>>>>>>>> Currently playing: Morning Worship >>>>>>>>> ",
                ((TextView) tv.findViewById(R.id.holinessTv_text)).getText().toString());
        assertFalse(((TextView) tv.findViewById(R.id.tvDate)).getText().toString().isEmpty());
        TextView liveTab = tv.findViewById(R.id.liveBtn);
        assertTrue(liveTab.getText().toString().startsWith("We are live. Sunday Service"));
        click(liveTab);
        // Tapping the live tab starts `LiveStream`. This is read from the activities started by
        // this test's TV screen.
        assertEquals(LiveStream.class.getName(), shadowOf(tv).getNextStartedActivity().getComponent().getClassName());
        // the player has no pause control: its overlay button resumes
        appListener(tv.findViewById(R.id.youtubeView)).onStateChange(player, PlayerConstants.PlayerState.PAUSED);
        click(tv.findViewById(R.id.play_button));
        // A resume shows up as a recorded `play` call, and the overlay button hides itself again.
        assertTrue(calls.containsKey("play"));
        assertEquals(View.GONE, tv.findViewById(R.id.play_button).getVisibility());
    }

    // M1: with no show on, the ads play from the start, a different one on each launch, without chat or invite.
    @Test
    public void adsRotateWhenNoShowIsOn() {
        // With the `TvShows` node removed there is no current show, so ads play instead.
        FirebaseDatabase.getInstance().getReference("TvShows").removeValue();
        // Three launches in a row must alternate between two ads, the third repeating the first.
        // Each launch also starts its ad at position 0.
        String[] expected = {"dQw4w9WgXcQ", "jNQXAC9IVRw", "dQw4w9WgXcQ"};
        for (String id : expected) {
            HolinessTv tv = tv();
            appListener(tv.findViewById(R.id.youtubeView)).onReady(player);
            assertArrayEquals(new Object[]{id, 0f}, calls.get("loadVideo"));
            // Even after a tap on the player, an ad keeps the chat and share buttons hidden.
            click(tv.findViewById(R.id.youtubeView));
            assertEquals(View.GONE, tv.findViewById(R.id.comment_btn).getVisibility());
            assertEquals(View.GONE, tv.findViewById(R.id.share).getVisibility());
        }
    }

    // M2: today's schedule lists the shows from an hour ago to a day ahead; a show can be shared.
    @Test
    public void seeTodaysSchedule() {
        HolinessTv tv = tv();
        click(tv.findViewById(R.id.showsTab));
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView list = dialog.findViewById(R.id.recyclerview);
        // Exactly two rows are expected, the ones whose times fall in the schedule window. The
        // progress indicator must be gone once they appear.
        waitUntil(() -> list.getAdapter() != null && list.getChildCount() == 2, 5000);
        assertEquals("Morning Worship", ((TextView) list.getChildAt(0).findViewById(R.id.videoTitle)).getText().toString());
        assertEquals("Bible Study: Romans", ((TextView) list.getChildAt(1).findViewById(R.id.videoTitle)).getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.progressIndicator).getVisibility());
        // Sharing the second row must put that show's film title and the web link into the shared
        // text.
        click(list.getChildAt(1).findViewById(R.id.share));
        String text = sharedText(tv);
        assertTrue(text.contains("Film Title: Bible Study: Romans") && text.contains("https://bookreader.example/holinesstv"));
        click(dialog.findViewById(R.id.closeDialog));
        assertFalse(dialog.isShowing());
    }

    // M3: a tap on the player shows the invite, which shares the program and its times.
    @Test
    public void inviteFriendsToTheProgram() {
        HolinessTv tv = tv();
        appListener(tv.findViewById(R.id.youtubeView)).onReady(player);
        click(tv.findViewById(R.id.youtubeView));
        // The share button becomes visible and enabled only after the tap on the player.
        assertTrue(tv.findViewById(R.id.share).isShown() && tv.findViewById(R.id.share).isEnabled());
        click(tv.findViewById(R.id.share));
        // The expected times are built from the stored start and end values with the app's own
        // `formatDate`, so the assertion does not depend on how dates are formatted.
        long start = (Long) rtdb("TvShows/show1/startTime"), end = (Long) rtdb("TvShows/show1/endTime");
        String text = sharedText(tv);
        assertTrue(text.contains("Join me to watch Morning Worship, currently airing on Holiness Tv"));
        assertTrue(text.contains("Show Time: " + GeneralFunctionalClass.formatDate(start) + " - " + GeneralFunctionalClass.formatDate(end)));
        assertTrue(text.endsWith("https://tvshare.example/holinesstv"));
    }

    /**
     * Opens the chat sheet the way a viewer would: player ready, tap on the player, then the
     * comment button. It waits until the list holds the one existing message.
     */
    private View chatSheet(HolinessTv tv) {
        appListener(tv.findViewById(R.id.youtubeView)).onReady(player);
        click(tv.findViewById(R.id.youtubeView));
        click(tv.findViewById(R.id.comment_btn));
        Fragment sheet = tv.getSupportFragmentManager().findFragmentByTag("tv chats sheet");
        RecyclerView list = sheet.getView().findViewById(R.id.commentRecyclerviewForBlog);
        waitUntil(() -> list.getAdapter().getItemCount() == 1, 5000);
        return sheet.getView();
    }

    // M4: a signed-in viewer chats about the program; the chat lists today's messages.
    @Test
    public void chatAboutTheProgram() {
        signIn();
        HolinessTv tv = tv();
        View sheet = chatSheet(tv);
        RecyclerView list = sheet.findViewById(R.id.commentRecyclerviewForBlog);
        // The existing message is shown with its show name as a header, separated from the text by
        // a blank line.
        waitUntil(() -> texts(list).contains("Tv show: Holiness TV\n\nWatching from Lagos, God bless this service."), 5000);
        ((EditText) sheet.findViewById(R.id.blogCommentsEdittext)).setText("Blessed teaching");
        click(sheet.findViewById(R.id.sendCommentOnBlogPost));
        waitUntil(() -> list.getAdapter().getItemCount() == 2, 5000);
        // The collection already holds one message, so the new document is picked out by the
        // sender's email.
        DocumentSnapshot doc = docs("Live Tv Chats").stream().filter(d -> ME.equals(d.getString("post_comment_email"))).findFirst().get();
        assertEquals("Blessed teaching", doc.getString("post_comment_text"));
        assertEquals("Morning Worship", doc.getString("blogOnFocus"));
        // The message is stamped with the current show's title, today's date string and a server
        // timestamp.
        assertEquals(today, doc.getString("post_comment_date"));
        assertNotNull(doc.getTimestamp("timestamp"));
        assertTrue(sheet.findViewById(R.id.sendCommentOnBlogPost).isEnabled());
        assertFalse(shownAfterRotation(tv, R.id.blogCommentsEdittext)); // rebuilt without its show, the chat closes
    }

    // M4 rules: a guest is asked to create an account; an empty message is not sent.
    @Test
    public void tvChatNeedsAnAccountAndRefusesEmptyText() {
        HolinessTv tv = tv();
        View sheet = chatSheet(tv);
        click(sheet.findViewById(R.id.sendCommentOnBlogPost));
        // A guest tapping send gets a dialog instead of a write, and its positive button opens the
        // registration page.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(ask.getWindow().getDecorView()).contains("create an account to participate in the live chat section"));
        click(ask.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(RegisterPage.class.getName(), shadowOf(tv).getNextStartedActivity().getComponent().getClassName());
        // The collection still holds only the existing message, so the guest's attempt wrote
        // nothing.
        assertEquals(1, docs("Live Tv Chats").size());
        signIn();
        // After signing in, a fresh TV screen is built before the chat sheet is opened again.
        View signedIn = chatSheet(tv());
        click(signedIn.findViewById(R.id.sendCommentOnBlogPost));
        // An empty message sets this error on the input field, and no document is added.
        assertEquals("write something", ((EditText) signedIn.findViewById(R.id.blogCommentsEdittext)).getError().toString());
        assertEquals(1, docs("Live Tv Chats").size());
    }

    // M5: the home TV menu opens the web page or the in-app TV.
    @Test
    public void watchOnTheWeb() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(300);
        // Drops anything the home screen started during setup, so only the two menu choices are
        // read.
        shadowOf(home).clearNextStartedActivities();
        // The in-app item is clicked first and the web item second. Because the latest started
        // intent is read first, the web intent comes out before the in-app one.
        for (int item : new int[]{R.id.watchInApp, R.id.tvLink}) { // the latest started comes first
            click(home.findViewById(R.id.watchTv));
            PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
            shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
        }
        Intent web = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://bookreader.example/holinesstv", web.getDataString());
        assertEquals(HolinessTv.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    // M6: the live stream plays the video id of the stream lookup, shows today's comments and counts the viewer.
    @Test
    public void watchTheLiveStream() {
        LiveStream live = live();
        // The stream plays the video id from the stream lookup, starting at position 0.
        assertArrayEquals(new Object[]{"LiveSvc2024", 0f}, calls.get("loadVideo"));
        assertTrue(texts(live.findViewById(R.id.liveCommentRecyclerView)).containsAll(List.of("Grace Ade", "Hallelujah!")));
        assertEquals("3", ((TextView) live.findViewById(R.id.countLikes)).getText().toString());
        assertEquals("8", ((TextView) live.findViewById(R.id.countHandEmojis)).getText().toString());
        // Opening the stream records one viewer under today's `Views` node. A guest's key starts
        // with `hbrUser`.
        Map<?, ?> viewers = (Map<?, ?>) rtdb("Views" + today);
        assertEquals(1, viewers.size());
        assertTrue(viewers.keySet().iterator().next().toString().startsWith("hbrUser"));
    }

    // M6 rules: a lookup that is no search reply shows the error; offline, the page only offers to return.
    @Test
    public void liveStreamErrorAndOffline() {
        // Overwrites `Banner/sanfle` with an image URL, so the stream lookup gets a reply that is
        // not a search result, and the app shows its connection error dialog.
        FirebaseDatabase.getInstance().getReference("Banner/sanfle").setValue(FirebaseStorage.downloadBase() + "/images%2Fthumb_1.png");
        LiveStream live = Robolectric.buildActivity(LiveStream.class).setup().get();
        waitUntil(() -> texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains("An error occurred while trying to connect to live broadcast."), 10000);
        // With no active network, a newly built stream screen shows the offline dialog instead.
        shadowOf(ctx.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        LiveStream offline = Robolectric.buildActivity(LiveStream.class).setup().get();
        settle(100);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("You're offline"));
        // The negative button finishes only the offline screen. The earlier screen stays open.
        click(dialog.getButton(AlertDialog.BUTTON_NEGATIVE));
        assertTrue(offline.isFinishing());
        assertFalse(live.isFinishing());
    }

    private void comment(LiveStream live, String text) {
        // Taps `commentimg` before typing, then sends. The extra 200 ms lets the write and the
        // feed update arrive.
        click(live.findViewById(R.id.commentimg));
        ((EditText) live.findViewById(R.id.commentEditText)).setText(text);
        click(live.findViewById(R.id.sendLiveComment));
        settle(200);
    }

    // M7: a signed-in viewer's comment goes to liveComments and shows in the feed with its delete control.
    @Test
    public void commentOnTheLiveStream() {
        signIn();
        LiveStream live = live();
        comment(live, "Praise God");
        RecyclerView list = live.findViewById(R.id.liveCommentRecyclerView);
        // Two items: the existing comment plus the new one.
        assertEquals(2, list.getAdapter().getItemCount());
        DocumentSnapshot doc = docs("liveComments").stream().filter(d -> "Praise God".equals(d.getString("message"))).findFirst().get();
        assertEquals("maryexampleorg", doc.getString("userID"));
        assertEquals("Mary Ojo", doc.getString("userName"));
        assertEquals(today, doc.getString("date"));
        assertEquals("", ((EditText) live.findViewById(R.id.commentEditText)).getText().toString());
        // The delete control shows only on the viewer's own comment, at position 1, and not on the
        // existing comment at position 0.
        assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.deleteMyComment).getVisibility());
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.deleteMyComment).getVisibility());
        // A signed-in viewer is recorded under their `userID` key with their name as the value.
        assertEquals("Mary Ojo", rtdb("Views" + today + "/maryexampleorg"));
    }

    // M7: a connectivity broadcast while online attaches no second feed: each comment shows once.
    @Test
    public void reconnectShowsEachCommentOnce() {
        signIn();
        LiveStream live = live();
        // A connectivity broadcast while still online. If it attached a second feed, the new
        // comment would appear twice and the count would be 3.
        ctx.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        settle(200);
        comment(live, "Praise God");
        assertEquals(2, ((RecyclerView) live.findViewById(R.id.liveCommentRecyclerView)).getAdapter().getItemCount());
    }

    // M7 rules: an empty comment is refused; a guest's comment waits in reviewComments for the host.
    @Test
    public void emptyAndGuestComments() {
        LiveStream live = live();
        // Whitespace-only text counts as empty. The live screen's error starts with a capital
        // letter, unlike the TV chat's.
        comment(live, "   ");
        assertEquals("Write something", ((EditText) live.findViewById(R.id.commentEditText)).getError().toString());
        comment(live, "Amen");
        // A guest's comment goes to `reviewComments` under the `hbrUser` name. `liveComments` and
        // the feed keep only the existing comment, and a notice tells the guest about the review.
        List<DocumentSnapshot> review = docs("reviewComments");
        assertEquals(1, review.size());
        assertTrue(review.get(0).getString("userName").startsWith("hbrUser"));
        assertEquals(1, docs("liveComments").size());
        assertEquals(1, ((RecyclerView) live.findViewById(R.id.liveCommentRecyclerView)).getAdapter().getItemCount());
        assertTrue(texts(live).stream().anyMatch(t -> t.startsWith("As a non registered user of the App")));
        // the host can turn text comments off and keep reactions
        FirebaseDatabase.getInstance().getReference("Banner/hbrLiveSettings/comment").setValue("Partially disable");
        settle(100);
        // Setting comments to "Partially disable" turns off the send button but leaves the like
        // button enabled.
        assertFalse(live.findViewById(R.id.sendLiveComment).isEnabled());
        assertTrue(live.findViewById(R.id.likeBtn).isEnabled());
    }

    // M8: a reaction counts up in a transaction and floats; a picked emoji lands in the live comments.
    @Test
    public void reactWithEmojis() {
        LiveStream live = live();
        ViewGroup floating = live.findViewById(R.id.animation_holder);
        // Floating views may already be present, so the count is taken before the click and only
        // one new view is expected.
        int flown = floating.getChildCount();
        click(live.findViewById(R.id.likeBtn));
        settle(100);
        // The stored like count goes from 3 to 4, and the on-screen counter shows the same value.
        assertEquals(4L, rtdb("live/" + today + "/likeEmoji"));
        assertEquals("4", ((TextView) live.findViewById(R.id.countLikes)).getText().toString());
        assertEquals(flown + 1, floating.getChildCount());
        click(live.findViewById(R.id.addReactions));
        Fragment sheet = live.getSupportFragmentManager().findFragmentByTag("emojis bottom-sheet");
        RecyclerView emojis = sheet.getView().findViewById(R.id.emojiRecyclerview);
        // The emoji sheet lists two emojis. Picking the first writes a `liveComments` document
        // whose `emoji` field holds that image's download URL.
        waitUntil(() -> emojis.getChildCount() == 2, 5000);
        click(emojis.getChildAt(0).findViewById(R.id.emoji));
        assertEquals("Reaction added", ShadowToast.getTextOfLatestToast());
        DocumentSnapshot doc = docs("liveComments").stream().filter(d -> !"".equals(d.getString("emoji"))).findFirst().get();
        assertEquals(FirebaseStorage.downloadBase() + "/images%2Femoji_heart.png", doc.getString("emoji"));
        assertEquals(2, ((RecyclerView) live.findViewById(R.id.liveCommentRecyclerView)).getAdapter().getItemCount());
        // two reactions in the same second are two documents
        click(live.findViewById(R.id.addReactions));
        RecyclerView again = live.getSupportFragmentManager().findFragmentByTag("emojis bottom-sheet").getView().findViewById(R.id.emojiRecyclerview);
        waitUntil(() -> again.getChildCount() == 2, 5000);
        View heart = again.getChildAt(0).findViewById(R.id.emoji);
        // Two clicks with no settle between them fall in the same second. They must still give two
        // new documents, making three emoji documents with the earlier one.
        heart.performClick();
        heart.performClick();
        settle(100);
        assertEquals(3, docs("liveComments").stream().filter(d -> !"".equals(d.getString("emoji"))).count());
    }

    // M9: the broadcast is shared with the program's link.
    @Test
    public void shareTheLiveBroadcast() {
        LiveStream live = live();
        click(live.findViewById(R.id.shareLiveBroadcast));
        // The shared text is only the link, with the program title URL-encoded, the space becoming
        // %20.
        assertEquals("https://live-share.example/live?watch=Sunday%20Service", sharedText(live));
    }
}
