/*
 * Robolectric tests that drive the blog screens end to end: the feed (Posts), the post editor
 * (ContentManagement), the single-post page (PostOnFocus), the video screens and the comment,
 * reply and interaction sheets, all backed by Firebase Firestore, Realtime Database and Storage.
 * Every test starts from freshStart() in setUp. Tests that need a registered user then call
 * signIn(); guest tests skip it. Firebase writes and listeners finish asynchronously, so each test
 * polls with waitUntil or settle before asserting. The static helpers find rows, sheets, dialogs
 * and menus by their visible text and are also reused by other test classes.
 */
package com.renralia.hrmwbkslite;

import static com.renralia.hrmwbkslite.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.gms.tasks.Task;
import com.google.firebase.Timestamp;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.renralia.hrmwbkslite.Databases.LikedBlogDB;
import com.renralia.hrmwbkslite.Databases.SavedPostDB;
import com.renralia.hrmwbkslite.UtilityClass.UserRegDB;
import com.renralia.hrmwbkslite.adapter.BlogPostAdapter;
import com.renralia.hrmwbkslite.model.BlogPostModel;
import com.renralia.hrmwbkslite.newActivities.BlogVideoPlayer;
import com.renralia.hrmwbkslite.newActivities.BlogVideosActivity;
import com.renralia.hrmwbkslite.newActivities.ContentManagement;
import com.renralia.hrmwbkslite.newActivities.HolinessTv;
import com.renralia.hrmwbkslite.newActivities.PostOnFocus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Runs every test under Robolectric so activities and views work on the JVM. The class-level
 * qualifier applies to every test except k1_scrollingLoadsEachPageOnce, which overrides it with a
 * shorter screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h4000dp") // tall enough for the whole feed, ad tile (a third of the height) included
public class BlogsJobsTest {
    /**
     * Text of the post with two pictures (blogpost1001); its page labels "1/2" and "2/2" are
     * asserted in the feed and in the saved sheet.
     */
    static final String PRAYER = "Morning prayer at the river side. Two pictures from today's fellowship.";
    /**
     * Text of the only post with a video (blogpost1002); the video screens and the share test use
     * it.
     */
    static final String VIDEO = "A short word on walking in the Spirit. Watch the video.";
    /**
     * Text of blogpost1003, a post with neither pictures nor video.
     */
    static final String STILL = "Be still, and know. Faith grows in quiet hours spent with the Word.";
    /**
     * The signed-in user's email. The screens key this user as "maryexampleorg", which is the
     * email with "@" and "." dropped, as the bloggerpageid and edified-souls assertions expect.
     */
    static final String ME = "mary@example.org";
    /**
     * Timeout passed to every waitUntil call in this class.
     */
    static final long WAIT = 15000;
    Context ctx;

    @Before
    public void setUp() {
        // Resets state before each test, then takes the context that every helper here uses.
        freshStart();
        ctx = context();
    }

    /** A registered user: the local row plus the users node the account server writes. */
    void signIn() {
        // Empty strings fill the columns these tests never read. The same call with another email
        // sets up the blocked user in k2_editorChecks.
        new UserRegDB(ctx).addUserDetails("", ME, "Mary Ann", "", "Hello");
        Map<String, Object> node = new HashMap<>();
        node.put("userName", "Mary Ann");
        // The users node is keyed by the page id derived from ME. Its userName is the name that
        // later appears in notification bodies.
        FirebaseDatabase.getInstance().getReference("users/maryexampleorg").setValue(node);
    }

    /**
     * Reads one Firestore document synchronously. getResult() is called at once, so this relies on
     * the returned task already being complete.
     */
    static DocumentSnapshot doc(String collection, String id) {
        return FirebaseFirestore.getInstance().collection(collection).document(id).get().getResult();
    }

    @Test
    public void k1_browseFeed() {
        Posts posts = feed(STILL);
        RecyclerView feed = posts.findViewById(R.id.blogPostCollection);
        assertTrue(texts(feed).containsAll(List.of(PRAYER, VIDEO, "9 Edified", "2 Comments", "4 Shares", "25 Views", "1/2", "2/2")));
        // Only visible views are counted, so this proves exactly one row shows a video block.
        assertEquals(1, count(feed, R.id.blogVideoLayout));
        // All seeded posts fit on one page, so loading the feed already reaches the end and shows
        // the toast.
        assertEquals("You have reached the end.", ShadowToast.getTextOfLatestToast());
        // a guest sees the feed but not the "create" button
        assertEquals(View.GONE, posts.findViewById(R.id.createBlogPostlayout).getVisibility());
    }

    @Test
    @Config(qualifiers = "w400dp-h800dp")
    public void k1_scrollingLoadsEachPageOnce() {
        // text posts only: a seeded post with pictures or a video is taller than the list here, so as the
        // shuffled last row it would never be completely visible and no next page would be asked for
        for (String media : List.of("blogpost1001", "blogpost1002")) FirebaseFirestore.getInstance().collection("Blog Posts").document(media).delete();
        // Each gets a numeric millisecond timestamp from myPost.
        for (int i = 1; i <= 13; i++) myPost("more" + i, "More news " + i, null);
        RecyclerView list = Robolectric.buildActivity(Posts.class).setup().get().findViewById(R.id.blogPostCollection);
        List<BlogPostModel> rows = ((BlogPostAdapter) list.getAdapter()).blogPostModels;
        // Rows without a post id are left out of every count here. The first page is expected to
        // hold exactly 10 posts.
        waitUntil(() -> rows.stream().filter(m -> m.getPostID() != null).count() == 10, WAIT);
        settle(300);
        // The huge offset jumps to the end. The -1/+1 pair reaches the bottom a second time before
        // the next page arrives, which would trigger a second request if the screen asked for a
        // page on every bottom hit.
        list.scrollBy(0, 100000); // at the bottom twice before the next page comes
        list.scrollBy(0, -1);
        list.scrollBy(0, 1);
        waitUntil(() -> rows.stream().filter(m -> m.getPostID() != null).count() >= 14, WAIT);
        settle(300);
        // 10 from the first page plus the remaining 4 gives exactly 14. A repeated page request
        // would append the same posts again and overshoot.
        assertEquals(14, rows.stream().filter(m -> m.getPostID() != null).count());
    }

    @Test
    public void k1_showMoreGrowsEachRowFromItsOwnLines() {
        // Each text is 41 lines (one heading line plus 40 "line" lines), long enough to be
        // collapsed behind "show more".
        String a = "First" + "\nline".repeat(40), b = "Second" + "\nline".repeat(40);
        myPost("long1", a, null);
        myPost("long2", b, null);
        // Waits for b, the newer post, so both long rows are loaded.
        Posts posts = feed(b);
        // Feed rows expand to 20 lines. The same check follows for the saved sheet, the comment
        // sheet and the TV chat sheet.
        showMoreOnTwo(posts.findViewById(R.id.blogPostCollection), 0, R.id.showMoreText, R.id.blog_message, 20);
        // Saves both long posts so the saved sheet below has exactly these two rows.
        for (String text : List.of(a, b)) openMenu(posts, text).findViewById(R.id.savePost).performClick();
        posts.findViewById(R.id.savedBlogPostLayout).performClick();
        sheet(posts, "blogs bottom menu").findViewById(R.id.savedblogs_bottomMenu).performClick();
        RecyclerView saved = sheet(posts, "saved blog bottom sheet").findViewById(R.id.savedBlogsRecyclerView);
        waitUntil(() -> saved.getAdapter().getItemCount() == 2, WAIT);
        // Scrolls 300 down inside the saved sheet to bring both rows into view.
        showMoreOnTwo(saved, 300, R.id.showMoreText_saved, R.id.blog_message_saved, 20);
        for (String text : List.of(a, b)) {
            // The same two long texts are added as comments on the first post and as chats on the
            // TV screen.
            putComment("blog comments", "blogpost1001", text);
            putComment("Live Tv Chats", "Holiness TV", text);
        }
        Intent focus = new Intent(ctx, PostOnFocus.class).putExtra("blog on focus", "blogpost1001").putExtra("open comment", true);
        RecyclerView comments = sheet(Robolectric.buildActivity(PostOnFocus.class, focus).setup().get(), "comment sheet")
                .findViewById(R.id.commentRecyclerviewForBlog);
        // Two seeded comments plus the two just added makes 4.
        waitUntil(() -> comments.getAdapter().getItemCount() == 4, WAIT);
        // Comment rows expand to 15 lines. The negative offset scrolls up toward the older rows.
        showMoreOnTwo(comments, -200, R.id.showMoreText, R.id.blogCommentText, 15);
        HolinessTv tv = Robolectric.buildActivity(HolinessTv.class).setup().get();
        tv.findViewById(R.id.comment_btn).performClick();
        RecyclerView chats = sheet(tv, "tv chats sheet").findViewById(R.id.commentRecyclerviewForBlog);
        // One seeded chat plus the two added makes 3.
        waitUntil(() -> chats.getAdapter().getItemCount() == 3, WAIT);
        showMoreOnTwo(chats, -200, R.id.showMoreText, R.id.blogCommentText, 15);
    }

    @Test
    public void k2_createPostWithImages() throws Exception {
        signIn();
        ContentManagement cm = Robolectric.buildActivity(ContentManagement.class).setup().get();
        ((EditText) cm.findViewById(R.id.blogEdittext)).setText("Hello from the river");
        // newRawUri takes an empty label; the first item is a.png and the second is added below.
        ClipData clip = ClipData.newRawUri("", file("a.png", seedBytes("images/home_1.png")));
        // The seedBytes files give the resolver real image bytes to read when the post is
        // uploaded.
        clip.addItem(new ClipData.Item(file("b.png", seedBytes("images/home_2.png"))));
        Intent picked = new Intent();
        picked.setClipData(clip);
        pick(cm, R.id.selectContentImg, picked);
        // Shows the count of picked images next to the fixed cap of 15.
        assertEquals("selected(2)    maximum (15)", ((TextView) cm.findViewById(R.id.selectedImagesCount)).getText().toString());
        cm.findViewById(R.id.postBlogContent).performClick();
        waitUntil(() -> shows(cm, "Your post IS successfully uploaded"), WAIT);
        // Finds the new post by its exact text and checks the fields taken from the signed-in
        // user.
        DocumentSnapshot post = postWithText("Hello from the river");
        assertEquals(ME, post.getString("blogger_email"));
        assertEquals("maryexampleorg", post.getString("bloggerpageid"));
        List<?> images = (List<?>) post.get("images");
        assertEquals(2, images.size());
        // The stored URL carries the Storage path with "/" and the space percent-encoded, so the
        // images live under post-pics and then the user's name.
        assertTrue(images.get(0).toString().contains("post-pics%2FMary%20Ann"));
        // Creating a post also writes a notification that points at the new post's id; get(0)
        // fails if there is none.
        assertNotNull(FirebaseFirestore.getInstance().collection("notifications").whereEqualTo("postID", post.getId())
                .get().getResult().getDocuments().get(0));
        cm.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        // The snackbar's action leads back to the feed.
        assertEquals(Posts.class.getName(), shadowOf(cm).getNextStartedActivity().getComponent().getClassName());
        // images picked after a video replace it
        ContentManagement swap = Robolectric.buildActivity(ContentManagement.class).setup().get();
        ((EditText) swap.findViewById(R.id.blogEdittext)).setText("Pictures, not the video");
        Uri video = file("clip.mp4", seedBytes("videos/blog_video_1.mp4"));
        // Registers an 8x8 bitmap as the frame at 2,000,000 microseconds (two seconds), so a frame
        // lookup on this video gets an image.
        ShadowMediaMetadataRetriever.addFrame(ctx, video, 2000000, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        pick(swap, R.id.selectContentVid, new Intent().setData(video));
        pick(swap, R.id.selectContentImg, new Intent().setData(file("c.png", seedBytes("images/home_3.png"))));
        swap.findViewById(R.id.postBlogContent).performClick();
        waitUntil(() -> shows(swap, "Your post IS successfully uploaded"), WAIT);
        // Picking images after the video drops the video, so the stored post has no video_url and
        // holds only the one later image.
        assertNull(postWithText("Pictures, not the video").getString("video_url"));
        assertEquals(1, ((List<?>) postWithText("Pictures, not the video").get("images")).size());
    }

    @Test
    public void k2_atMostFifteenImages() {
        signIn();
        // The first case picks 17 images at once. The second picks 10 and then 8 more, 18 in
        // total. Both must end capped at 15.
        for (int[] picks : new int[][]{{17}, {10, 8}}) {
            ContentManagement cm = Robolectric.buildActivity(ContentManagement.class).setup().get();
            for (int n : picks) {
                // The ClipData starts with pics/0 and the loop adds pics/1 to pics/(n-1), giving n
                // URIs. No bytes are registered, since only the count matters.
                ClipData clip = ClipData.newRawUri("", Uri.parse("content://pics/0"));
                for (int i = 1; i < n; i++) clip.addItem(new ClipData.Item(Uri.parse("content://pics/" + i)));
                Intent picked = new Intent();
                picked.setClipData(clip);
                pick(cm, R.id.selectContentImg, picked);
            }
            assertEquals("selected(15)    maximum (15)", ((TextView) cm.findViewById(R.id.selectedImagesCount)).getText().toString());
        }
    }

    @Test
    public void k2_createPostWithVideo() throws Exception {
        signIn();
        ContentManagement cm = Robolectric.buildActivity(ContentManagement.class).setup().get();
        ((EditText) cm.findViewById(R.id.blogEdittext)).setText("Evening worship video");
        Uri video = file("clip.mp4", seedBytes("videos/blog_video_1.mp4"));
        ShadowMediaMetadataRetriever.addFrame(ctx, video, 2000000, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        pick(cm, R.id.selectContentVid, new Intent().setData(video));
        // Picking an MP4 shows the video preview before posting.
        assertEquals(View.VISIBLE, cm.findViewById(R.id.videoPreviewLayout).getVisibility());
        cm.findViewById(R.id.postBlogContent).performClick();
        waitUntil(() -> shows(cm, "Your post IS successfully uploaded"), WAIT);
        DocumentSnapshot post = postWithText("Evening worship video");
        // The video and its thumbnail are stored under the new post's own id, once under
        // blog_videos and once under blog_video_thumbs.
        assertTrue(post.getString("video_url").endsWith("blog_videos%2F" + post.getId()));
        assertTrue(post.getString("video_thumb").endsWith("blog_video_thumbs%2F" + post.getId()));
        // a text post made after it carries no video
        ContentManagement next = Robolectric.buildActivity(ContentManagement.class).setup().get();
        ((EditText) next.findViewById(R.id.blogEdittext)).setText("Just words");
        next.findViewById(R.id.postBlogContent).performClick();
        waitUntil(() -> shows(next, "Your post IS successfully uploaded"), WAIT);
        assertNull(postWithText("Just words").getString("video_url"));
    }

    @Test
    public void k2_editorChecks() throws Exception {
        // a guest gets the "Access Limited" dialog; Cancel leaves the editor
        ContentManagement guest = Robolectric.buildActivity(ContentManagement.class).setup().get();
        // With no user row, opening the editor shows the access gate at once.
        AlertDialog gate = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(gate.getWindow().getDecorView()).contains("Access Limited"));
        gate.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Gives the dialog's click time to finish the activity.
        settle(100);
        assertTrue(guest.isFinishing());

        // a blocked user is told so
        new UserRegDB(ctx).addUserDetails("", "spammer@example.net", "Sam", "", "");
        Robolectric.buildActivity(ContentManagement.class).setup();
        waitUntil(() -> dialogShows("User Blocked"), WAIT);

        signIn();
        ContentManagement cm = Robolectric.buildActivity(ContentManagement.class).setup().get();
        EditText text = cm.findViewById(R.id.blogEdittext);
        // Whitespace alone counts as nothing: the counter stays at 0 of 4000 and posting is
        // refused with an error on the field.
        text.setText("   ");
        assertEquals("0/4000", ((TextView) cm.findViewById(R.id.blog_text_limit)).getText().toString());
        cm.findViewById(R.id.postBlogContent).performClick();
        assertEquals("Write something", text.getError().toString());
        // A picked file that is not MP4 is rejected with a message, whatever bytes it holds.
        pick(cm, R.id.selectContentVid, new Intent().setData(file("notes.txt", "hi".getBytes())));
        assertTrue(shows(cm, "Only MP4 videos are supported"));
        // a video over 100 MB is refused, and the post button comes back for a smaller one
        try (RandomAccessFile big = new RandomAccessFile(new File(ctx.getExternalFilesDir(null), "big.mp4"), "rw")) { big.setLength(101L << 20); }
        // The resolver stream for big.mp4 is empty, so the size check must come from the 101 MiB
        // file on disk, not from the stream.
        pick(cm, R.id.selectContentVid, new Intent().setData(file("big.mp4", new byte[0])));
        text.setText("A long video");
        cm.findViewById(R.id.postBlogContent).performClick();
        waitUntil(() -> dialogShows("File size is bigger than 100 megabytes"), WAIT);
        // After the size refusal the post button is enabled again, so a smaller video can still be
        // sent.
        assertTrue(cm.findViewById(R.id.postBlogContent).isEnabled());
        // offline, nothing can be posted
        shadowOf(ctx.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        ctx.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        settle(200);
        assertFalse(cm.findViewById(R.id.postBlogContent).isEnabled());
    }

    @Test
    public void k3_editMyPost() {
        signIn();
        // The post belongs to ME, so its menu offers edit and delete instead of report.
        myPost("mine1", "My first post", null);
        Posts posts = feed("My first post");
        View menu = openMenu(posts, "My first post");
        assertEquals(View.GONE, menu.findViewById(R.id.reportBlogger).getVisibility());
        menu.findViewById(R.id.editPost).performClick();
        // The editor is built from the intent the feed started, so it opens in edit mode for this
        // post.
        ContentManagement cm = Robolectric.buildActivity(ContentManagement.class, shadowOf(posts).getNextStartedActivity()).setup().get();
        EditText text = cm.findViewById(R.id.blogEdittext);
        assertEquals("My first post", text.getText().toString());
        // Edit mode hides the image picker: only the text can change.
        assertEquals(View.GONE, cm.findViewById(R.id.selectContentImg).getVisibility());
        text.setText("My first post, corrected");
        cm.findViewById(R.id.postEditedContent).performClick();
        waitUntil(() -> shows(cm, "Your Post have been updated successfully"), WAIT);
        // The saved text gets a newline and an "Edited:" marker appended after the corrected
        // message.
        assertTrue(doc("Blog Posts", "mine1").getString("blog_message").startsWith("My first post, corrected\nEdited:"));
    }

    @Test
    public void k4_deleteMyPost() throws Exception {
        signIn();
        StorageReference pic = FirebaseStorage.getInstance().getReference().child("post-pics/mine.png");
        // Uploads a real object first so its deletion can be checked afterwards.
        waitUntil(pic.putBytes(seedBytes("images/home_3.png"))::isComplete, WAIT);
        // The URL's "/" is encoded as %2F, matching the form the other URL assertions use.
        String url = FirebaseStorage.downloadBase() + "/post-pics%2Fmine.png";
        myPost("mine2", "Delete me", List.of(url));
        Posts posts = feed("Delete me");
        openMenu(posts, "Delete me").findViewById(R.id.deletePost).performClick();
        RecyclerView list = posts.findViewById(R.id.blogPostCollection);
        // The row leaves the list once the delete has gone through.
        waitUntil(() -> !texts(list).contains("Delete me"), WAIT);
        assertFalse(doc("Blog Posts", "mine2").exists());
        Task<Uri> gone = pic.getDownloadUrl();
        waitUntil(gone::isComplete, WAIT);
        // Deleting the post also removes its picture from Storage, so asking for the download URL
        // now fails.
        assertFalse(gone.isSuccessful());
    }

    @Test
    public void k5_openPostInFocus() {
        Posts posts = feed(STILL);
        // Tapping a post's text opens the single-post page for it.
        row(posts, STILL).findViewById(R.id.blog_message).performClick(); // a post with no images
        Intent focus = shadowOf(posts).getNextStartedActivity();
        assertEquals("blogpost1003", focus.getStringExtra("blog on focus"));
        PostOnFocus page = Robolectric.buildActivity(PostOnFocus.class, focus).setup().get();
        // The page loads the post's own counters, here 2 edifies for blogpost1003.
        waitUntil(() -> shows(page, STILL) && shows(page, "2 Edified"), WAIT);
        assertEquals(View.GONE, page.findViewById(R.id.imageRecyclerView).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.inflateVideoLayout).getVisibility());

        // a shared link opens the post and gives its video to the player
        ActivityController<PostOnFocus> link = Robolectric.buildActivity(PostOnFocus.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://blogreader.example/divineblog/blogpost1002"))).setup();
        waitUntil(() -> shows(link.get(), VIDEO) && shows(link.get(), "5 Edified"), WAIT);
        // The page's player is given the same video_url as the stored post.
        assertEquals(doc("Blog Posts", "blogpost1002").getString("video_url"), mediaOf(link.get().findViewById(R.id.blogVideoPlayer2)));
        // Tearing the activity down through pause, stop and destroy releases its player.
        link.pause().stop().destroy();
    }

    @Test
    public void k5_playVideoFromFeed() {
        Posts posts = feed(VIDEO);
        row(posts, VIDEO).findViewById(R.id.playTubeVideo).performClick();
        // The player screen is built from the intent the feed's play button started.
        ActivityController<BlogVideoPlayer> screen = Robolectric.buildActivity(BlogVideoPlayer.class, shadowOf(posts).getNextStartedActivity()).setup();
        BlogVideoPlayer player = screen.get();
        assertTrue(shows(player, VIDEO));
        assertEquals(doc("Blog Posts", "blogpost1002").getString("video_url"), mediaOf(player.findViewById(R.id.blogVideoPlayer)));
        player.findViewById(R.id.enter_fullScreenMode).performClick();
        // Full-screen mode hides the name and date bar.
        assertEquals(View.GONE, player.findViewById(R.id.usernameAndDate).getVisibility());
        screen.pause().stop().destroy();
    }

    @Test
    public void k6_edifyAndTakeBack() {
        signIn();
        // commit() writes the preference synchronously, before the feed reads it.
        ctx.getSharedPreferences("liked post privacy", Context.MODE_PRIVATE).edit().putBoolean("show details", true).commit();
        Posts posts = feed(PRAYER);
        View row = row(posts, PRAYER);
        row.findViewById(R.id.edified_btn).performClick();
        // An edify raises the Realtime Database counter from the seeded 9 to 10.
        waitUntil(() -> Long.valueOf(10).equals(rtdb("Reactions/blogpost1001/edified")), WAIT);
        assertEquals(View.VISIBLE, row.findViewById(R.id.edified_btn_red).getVisibility());
        // The edified-souls document id is the user's page id followed by the post id.
        assertTrue(doc("edified souls", "maryexampleorgblogpost1001").exists());
        assertEquals(List.of(ME), doc("Blog Posts", "blogpost1001").get("edifiedby"));
        // The like is also kept in the local LikedBlogDB, one row per liked post.
        assertEquals(1, new LikedBlogDB(ctx).getLikedPostID("blogpost1001").getCount());

        // The red button undoes the edify. Every effect checked above must reverse: the counter,
        // the document, the edifiedby list and the local row.
        row.findViewById(R.id.edified_btn_red).performClick();
        waitUntil(() -> Long.valueOf(9).equals(rtdb("Reactions/blogpost1001/edified")), WAIT);
        assertFalse(doc("edified souls", "maryexampleorgblogpost1001").exists());
        assertEquals(List.of(), doc("Blog Posts", "blogpost1001").get("edifiedby"));
        assertEquals(0, new LikedBlogDB(ctx).getLikedPostID("blogpost1001").getCount());
    }

    @Test
    public void k7_commentOnSharedPost() {
        signIn();
        PostOnFocus page = Robolectric.buildActivity(PostOnFocus.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://blogreader.example/divineblog/blogpost1001"))).setup().get();
        // Waits for the post's two seeded comments to show before opening the sheet.
        waitUntil(() -> shows(page, "2 Comments"), WAIT);
        page.findViewById(R.id.comment_btn2).performClick();
        View sheet = sheet(page, "comment sheet");
        waitUntil(() -> texts(sheet).contains("Join us next week too!"), WAIT);
        // An empty draft puts an error on the field and sends nothing.
        sheet.findViewById(R.id.sendCommentOnBlogPost).performClick(); // nothing written yet: not sent
        assertEquals("write something", ((EditText) sheet.findViewById(R.id.blogCommentsEdittext)).getError().toString());
        ((EditText) sheet.findViewById(R.id.blogCommentsEdittext)).setText("Blessed morning!");
        sheet.findViewById(R.id.sendCommentOnBlogPost).performClick();
        RecyclerView list = sheet.findViewById(R.id.commentRecyclerviewForBlog);
        // The new comment makes 3 rows in the sheet, and the page's own counter follows to "3
        // Comments".
        waitUntil(() -> list.getAdapter().getItemCount() == 3 && shows(page, "3 Comments"), WAIT);
        DocumentSnapshot comment = FirebaseFirestore.getInstance().collection("blog comments")
                .whereEqualTo("post_comment_text", "Blessed morning!").get().getResult().getDocuments().get(0);
        // The comment records which post it belongs to and who wrote it.
        assertEquals("blogpost1001", comment.getString("blogOnFocus"));
        assertEquals(ME, comment.getString("post_comment_email"));
        // Commenting also writes a notification for the post.
        assertFalse(FirebaseFirestore.getInstance().collection("notifications").whereEqualTo("postID", "blogpost1001")
                .get().getResult().isEmpty());
        // rebuilt on rotation without its post, the sheet closes
        assertFalse(shownAfterRotation(page, R.id.blogCommentsEdittext));
    }

    @Test
    public void k7_commentFromNotificationNamesOwner() {
        signIn();
        // The "open comment" extra makes the page open the comment sheet at once.
        Intent focus = new Intent(ctx, PostOnFocus.class).putExtra("blog on focus", "blogpost1001").putExtra("open comment", true);
        View sheet = sheet(Robolectric.buildActivity(PostOnFocus.class, focus).setup().get(), "comment sheet");
        ((EditText) sheet.findViewById(R.id.blogCommentsEdittext)).setText("Amen");
        sheet.findViewById(R.id.sendCommentOnBlogPost).performClick();
        // The body joins the commenter's name from signIn, the post owner's name and the comment
        // text.
        waitUntil(() -> !FirebaseFirestore.getInstance().collection("notifications")
                .whereEqualTo("body", "Mary Ann commented on Grace Ade's post: Amen").get().getResult().isEmpty(), WAIT);
    }

    @Test
    public void k7_commentSheetsRunOldestToNewest() {
        // putComment stamps these with Timestamp.now(), so each is newer than the seeded rows and
        // must appear last.
        putComment("blog comments", "blogpost1001", "Newest on the post");
        putComment("shorts comments", "short1001", "Newest on the short");
        putComment("Live Tv Chats", "Holiness TV", "Newest in the chat");
        Intent focus = new Intent(ctx, PostOnFocus.class).putExtra("blog on focus", "blogpost1001").putExtra("open comment", true);
        View blog = sheet(Robolectric.buildActivity(PostOnFocus.class, focus).setup().get(), "comment sheet");
        waitUntil(() -> texts(blog).contains("Newest on the post"), WAIT);
        assertOrder(blog, "Join us next week too!", "Newest on the post");
        // The shorts screen is driven through ShortsJobsTest's helpers.
        Shortsvideos shorts = ShortsJobsTest.feed(new Intent());
        ShortsJobsTest.click(ShortsJobsTest.page(shorts, "short1001"), R.id.commentOnShortsIcon);
        View shortSheet = ShortsJobsTest.sheet(shorts);
        waitUntil(() -> texts(shortSheet).contains("Newest on the short"), WAIT);
        assertOrder(shortSheet, "Beautiful praise!", "Newest on the short");
        HolinessTv tv = Robolectric.buildActivity(HolinessTv.class).setup().get();
        tv.findViewById(R.id.comment_btn).performClick();
        View chats = sheet(tv, "tv chats sheet");
        // TV chat rows show the show's name, a blank line and then the message.
        waitUntil(() -> texts(chats).contains("Tv show: Holiness TV\n\nNewest in the chat"), WAIT);
        assertOrder(chats, "Tv show: Holiness TV\n\nWatching from Lagos, God bless this service.", "Tv show: Holiness TV\n\nNewest in the chat");
    }

    @Test
    public void k8_replyAndManageComments() {
        signIn();
        Map<String, Object> mine = new HashMap<>();
        mine.put("post_commentID", "mycomment");
        mine.put("post_comment_email", ME);
        mine.put("post_comment_name", "Mary Ann");
        mine.put("post_comment_text", "My own comment");
        mine.put("blogOnFocus", "blogpost1001");
        // A numeric timestamp, unlike the Timestamp objects of the other comments. The sort puts
        // it before them.
        mine.put("timestamp", System.currentTimeMillis());
        FirebaseFirestore.getInstance().collection("blog comments").document("mycomment").set(mine);
        Intent focus = new Intent(ctx, PostOnFocus.class).putExtra("blog on focus", "blogpost1001").putExtra("open comment", true);
        PostOnFocus page = Robolectric.buildActivity(PostOnFocus.class, focus).setup().get();
        View sheet = sheet(page, "comment sheet");
        RecyclerView list = sheet.findViewById(R.id.commentRecyclerviewForBlog);
        // Two seeded comments plus this one makes 3.
        waitUntil(() -> list.getAdapter().getItemCount() == 3, WAIT);
        list.scrollToPosition(0); // up to the oldest: mine (a number timestamp sorts first) and Grace's first
        waitUntil(() -> texts(sheet).contains("My own comment"), WAIT);
        // With no replies yet, the row shows the plain "Reply" label and no count.
        assertTrue(texts(commentRow(sheet, "My own comment")).contains("Reply")); // no replies yet: the plain label

        // reply to Grace's comment: no delete on someone else's comment, and an empty reply is refused
        PopupMenu menu = commentMenu(sheet, "What a lovely morning it was.");
        // Delete is hidden on a comment written by someone else.
        assertFalse(menu.getMenu().findItem(R.id.delete).isVisible());
        // Menu clicks are fired through the shadow's listener, since no real popup is shown.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.reply));
        Dialog box = ShadowDialog.getLatestDialog();
        EditText draft = box.findViewById(R.id.replyDraft);
        box.findViewById(R.id.sendmessage).performClick();
        // Sending an empty reply puts an error on the draft and sends nothing.
        assertEquals("write something", draft.getError().toString());
        draft.setText("So it was");
        box.findViewById(R.id.sendmessage).performClick();
        // The one seeded reply plus this one shows as "2 Replies".
        waitUntil(() -> texts(sheet).contains("2 Replies"), WAIT);
        DocumentSnapshot reply = FirebaseFirestore.getInstance().collection("replied blog comments")
                .whereEqualTo("post_comment_text", "So it was").get().getResult().getDocuments().get(0);
        // The reply points at the comment it answers and stores that comment's author.
        assertEquals("comment1001", reply.getString("post_commentID"));
        assertEquals("Grace Ade", reply.getString("userRepliedTo"));

        // the replies sheet lists both replies
        commentRow(sheet, "What a lovely morning it was.").findViewById(R.id.replies).performClick();
        // The replies sheet has an empty tag, so sheet() finds the latest one added.
        View replies = sheet(page, "");
        waitUntil(() -> texts(replies).containsAll(List.of("Amen to that.", "So it was", "2 Replies")), WAIT);

        // delete my own comment
        PopupMenu own = commentMenu(sheet, "My own comment");
        shadowOf(own).getOnMenuItemClickListener().onMenuItemClick(own.getMenu().findItem(R.id.delete));
        // Deleting removes both the document and the row from the sheet.
        waitUntil(() -> !doc("blog comments", "mycomment").exists() && !texts(sheet).contains("My own comment"), WAIT);
        // The delete also lowers the post's comment counter in the Realtime Database, which ends
        // at 1.
        assertEquals(1L, rtdb("Reactions/blogpost1001/comments"));
    }

    @Test
    public void k9_sharePost() {
        // Written before signIn and before the feed opens, so the share reads it.
        ctx.getSharedPreferences("shared post privacy", Context.MODE_PRIVATE).edit().putBoolean("show details", true).commit();
        signIn();
        Posts posts = feed(VIDEO);
        row(posts, VIDEO).findViewById(R.id.shareBlogPost).performClick();
        // A first share from this device raises the counter to 2.
        waitUntil(() -> Long.valueOf(2).equals(rtdb("Reactions/blogpost1002/shares")), WAIT);
        // The started activity is a chooser; the actual send intent is in its EXTRA_INTENT.
        Intent send = shadowOf(posts).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // For a video post the share is an image with an attached stream, and the text ends with
        // the post's link.
        assertEquals("image/jpeg", send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://blogreader.example/divineblog/blogpost1002"));
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertFalse(FirebaseFirestore.getInstance().collection("shared posts").whereEqualTo("post_doc_id", "blogpost1002")
                .get().getResult().isEmpty());
        // sharing again from this device counts no second share
        row(posts, VIDEO).findViewById(R.id.shareBlogPost).performClick();
        // Waits long enough for any second increment to land before checking that none did.
        settle(500);
        assertEquals(2L, rtdb("Reactions/blogpost1002/shares"));
        // a post without a video shares its link as text
        row(posts, STILL).findViewById(R.id.shareBlogPost).performClick();
        assertEquals("text/plain", ((Intent) shadowOf(posts).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT)).getType());
    }

    @Test
    public void k10_saveAndViewSavedPosts() {
        Posts posts = feed(PRAYER);
        posts.findViewById(R.id.savedBlogPostLayout).performClick();
        sheet(posts, "blogs bottom menu").findViewById(R.id.savedblogs_bottomMenu).performClick();
        settle(200);
        // With nothing saved, opening the saved list shows a dialog instead of a sheet.
        assertTrue(dialogShows("You haven't save any blog post yet."));
        openMenu(posts, PRAYER).findViewById(R.id.savePost).performClick();
        assertEquals("Post saved", ShadowToast.getTextOfLatestToast());
        openMenu(posts, PRAYER).findViewById(R.id.savePost).performClick();
        // Saving the same post twice is refused with a different toast.
        assertEquals("Post already saved", ShadowToast.getTextOfLatestToast());
        posts.findViewById(R.id.savedBlogPostLayout).performClick();
        sheet(posts, "blogs bottom menu").findViewById(R.id.savedblogs_bottomMenu).performClick();
        View saved = sheet(posts, "saved blog bottom sheet");
        // The saved copy keeps its picture labels.
        waitUntil(() -> texts(saved).containsAll(List.of(PRAYER, "1/2")), WAIT);
        saved.findViewById(R.id.unSave).performClick();
        settle(200);
        assertFalse(texts(saved).contains(PRAYER));
        // Unsaving empties the local SavedPostDB as well as the sheet.
        assertEquals(0, new SavedPostDB(ctx).getAllPosts().getCount());
        posts.findViewById(R.id.savedBlogPostLayout).performClick();
        sheet(posts, "blogs bottom menu");
        // The menu sheet does not come back after rotation.
        assertFalse(shownAfterRotation(posts, R.id.savedblogs_bottomMenu));
    }

    @Test
    public void k11_seeInteractions() {
        Posts posts = feed(PRAYER);
        row(posts, PRAYER).findViewById(R.id.count_edifies).performClick();
        // The edified-people sheet has an empty tag.
        View edified = sheet(posts, "");
        waitUntil(() -> texts(edified).containsAll(List.of("People Edified by this post", "Grace Ade")), WAIT);
        // Grace is the one existing row, so a new person is inserted at index 1, after her.
        assertEquals(1, insertedAt(edified, "edified souls"));
        openMenu(posts, PRAYER).findViewById(R.id.postInteractions).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The view-stats item is hidden because this post has no video.
        assertFalse(menu.getMenu().findItem(R.id.viewStats).isVisible()); // no video on this post
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.shareStats));
        View shared = sheet(posts, "");
        waitUntil(() -> texts(shared).containsAll(List.of("People Who shared this post", "Grace Ade")), WAIT);
        assertEquals(1, insertedAt(shared, "shared posts"));
    }

    /** Adds a second person to the post's list in this collection; tells at which row the sheet reports the new one. */
    private static int insertedAt(View sheet, String collection) {
        // A one-element array lets the observer's callback write the position; -1 means nothing
        // inserted yet.
        int[] at = {-1};
        ((RecyclerView) sheet.findViewById(R.id.recyclerview)).getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            // Records where the adapter reports the insert, which shows whether the sheet appends
            // or prepends.
            @Override public void onItemRangeInserted(int positionStart, int itemCount) { at[0] = positionStart; }
        });
        // The document id "more" and the server timestamp make it newer than the seeded entry for
        // the same post.
        FirebaseFirestore.getInstance().collection(collection).document("more").set(Map.of("name", "Ade Bola",
                "post_doc_id", "blogpost1001", "timestamp", FieldValue.serverTimestamp()));
        waitUntil(() -> at[0] >= 0, WAIT);
        return at[0];
    }

    @Test
    public void k12_reportBlogger() {
        signIn();
        Posts posts = feed(PRAYER);
        View menu = openMenu(posts, PRAYER);
        // On someone else's post, edit and delete are hidden and only report is offered.
        assertEquals(View.GONE, menu.findViewById(R.id.editPost).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.deletePost).getVisibility());
        menu.findViewById(R.id.reportBlogger).performClick();
        AlertDialog report = (AlertDialog) ShadowDialog.getLatestDialog();
        report.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(100);
        // Confirming the report opens the Contact screen.
        assertEquals(Contact.class.getName(), shadowOf(posts).getNextStartedActivity().getComponent().getClassName());
        openMenu(posts, PRAYER);
        // The post menu does not survive rotation.
        assertFalse(shownAfterRotation(posts, R.id.reportBlogger));
    }

    @Test
    public void k13_watchBlogVideoFeed() {
        signIn();
        ActivityController<BlogVideosActivity> screen = Robolectric.buildActivity(BlogVideosActivity.class).setup();
        BlogVideosActivity videos = screen.get();
        ViewPager2 pager = videos.findViewById(R.id.viewPager);
        // The pager adapter is set asynchronously, so both it and a thumbnail must exist before
        // clicking.
        waitUntil(() -> pager.getAdapter() != null && videos.findViewById(R.id.videoThumbnail) != null, WAIT);
        // Only posts with a video are paged, and exactly one such post exists.
        assertEquals(1, pager.getAdapter().getItemCount()); // the one post with a video
        videos.findViewById(R.id.videoThumbnail).performClick();
        // The counters come from the one video post: 5 edifies and 1 share.
        waitUntil(() -> shows(videos, "5 Edified") && shows(videos, "1 Share"), WAIT); // views grow once the player is ready
        // The caption prefixes the author's name to the post text.
        assertTrue(shows(videos, "Grace Ade: " + VIDEO));
        assertEquals(doc("Blog Posts", "blogpost1002").getString("video_url"), mediaOf(videos.findViewById(R.id.blogVideoPlayer)));
        videos.findViewById(R.id.edified).performClick();
        // Edifying from this screen raises the shown count from 5 to 6.
        waitUntil(() -> shows(videos, "6 Edified"), WAIT);
        screen.pause().stop().destroy(); // releases the player
    }

    @Test
    public void k13_videoLibraryBehindTextPosts() {
        // Five newer text posts fill the first page ahead of the video post.
        for (int i = 0; i < 5; i++) myPost("text" + i, "Words " + i, null);
        // The screen must keep reading pages until it finds a post with a video; otherwise no
        // thumbnail ever appears.
        BlogVideosActivity videos = Robolectric.buildActivity(BlogVideosActivity.class).setup().get();
        waitUntil(() -> videos.findViewById(R.id.videoThumbnail) != null, WAIT); // the video post on the second page
    }

    @Test
    public void guestsOnlyRead() {
        Posts posts = feed(PRAYER);
        View row = row(posts, PRAYER);
        // Guests get no comment button on feed rows.
        assertEquals(View.GONE, row.findViewById(R.id.comment_btn).getVisibility());
        row.findViewById(R.id.edified_btn).performClick();
        settle(200);
        // A guest's edify is refused with a snackbar whose action leads to registration.
        assertTrue(shows(posts, "blog reactions disallowed, setup profile to activate features."));
        posts.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        assertEquals(RegisterPage.class.getName(), shadowOf(posts).getNextStartedActivity().getComponent().getClassName());
        // a comment sheet reached with the post open asks a guest to set up a profile
        Intent focus = new Intent(ctx, PostOnFocus.class).putExtra("blog on focus", "blogpost1001").putExtra("open comment", true);
        PostOnFocus page = Robolectric.buildActivity(PostOnFocus.class, focus).setup().get();
        // On the single-post page the comment area is hidden for guests as well.
        assertEquals(View.GONE, page.findViewById(R.id.commentViewDesign).getVisibility());
        View sheet = sheet(page, "comment sheet");
        ((EditText) sheet.findViewById(R.id.blogCommentsEdittext)).setText("Hi");
        sheet.findViewById(R.id.sendCommentOnBlogPost).performClick();
        // Sending from the sheet without a user row shows a dialog rather than posting.
        assertTrue(dialogShows("User not found"));
    }

    /** Opens the feed and waits for the post with this text. */
    static Posts feed(String text) {
        // setup() runs the full create, start and resume sequence, so the feed begins loading at
        // once.
        Posts posts = Robolectric.buildActivity(Posts.class).setup().get();
        waitUntil(() -> texts(posts.findViewById(R.id.blogPostCollection)).contains(text), WAIT);
        // Lets layout finish after the text first appears, so rows are attached before the helpers
        // walk them.
        settle(300);
        return posts;
    }

    /** The feed row that shows this text. */
    static View row(Posts posts, String text) {
        // Only rows currently attached to the RecyclerView are searched; a post scrolled off
        // screen is not found, which is why the class uses a tall screen.
        RecyclerView list = posts.findViewById(R.id.blogPostCollection);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        // Fails the test, naming the text, when no attached row shows it.
        throw new AssertionError("no row with " + text);
    }

    /** Scrolls two long rows into view, taps "show more" on the first, then on the second: it grows from its own lines. */
    static void showMoreOnTwo(RecyclerView list, int dy, int more, int text, int lines) {
        // Lets the list finish layout before scrolling by dy, which may be zero, positive or
        // negative.
        settle(300);
        list.scrollBy(0, dy);
        List<View> rows = new ArrayList<>();
        // Collects the attached rows whose "show more" control is visible, rebuilding the list on
        // each poll, until exactly two are found.
        waitUntil(() -> {
            rows.clear();
            for (int i = 0; i < list.getChildCount(); i++) {
                View m = list.getChildAt(i).findViewById(more);
                if (m != null && m.getVisibility() == View.VISIBLE) rows.add(list.getChildAt(i));
            }
            return rows.size() == 2;
        }, WAIT);
        // The first row is expanded before the second, so any expansion state shared between rows
        // would show up in the second row's line count.
        rows.get(0).findViewById(more).performClick();
        rows.get(1).findViewById(more).performClick();
        // Only the second row is checked: it must reach the expected line count on its own.
        assertEquals(lines, ((TextView) rows.get(1).findViewById(text)).getMaxLines());
    }

    static View openMenu(Posts posts, String text) {
        // Every feed row's menu is a bottom sheet with the same tag.
        row(posts, text).findViewById(R.id.blogMenu).performClick();
        return sheet(posts, "blog menu options");
    }

    /** The view of the shown bottom sheet with this tag (the latest one for a shared tag). */
    static View sheet(AppCompatActivity a, String tag) {
        // Gives the fragment transaction time to run. The lookup then fails with a
        // NullPointerException if no fragment has this tag.
        settle(200);
        return a.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    static View commentRow(View sheet, String text) {
        // Like row(), this searches only attached rows of the sheet's comment list.
        RecyclerView list = sheet.findViewById(R.id.commentRecyclerviewForBlog);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        throw new AssertionError("no comment " + text);
    }

    /** A comment the tester put into the stand-in, newer than the seeded ones. */
    static void putComment(String collection, String focus, String text) {
        Map<String, Object> c = new HashMap<>();
        // Every added comment is by Grace Ade, so nothing here counts as the signed-in user's own.
        c.put("post_comment_email", "grace@example.org");
        c.put("post_comment_name", "Grace Ade");
        c.put("post_comment_text", text);
        c.put("post_comment_date", LocalDate.now().toString());
        c.put("blogOnFocus", focus);
        // A Timestamp, not the numeric value myPost and k8 use. Sorting treats the two kinds
        // differently, as k8 relies on.
        c.put("timestamp", Timestamp.now());
        // add() picks a random id and is not awaited; callers poll for the text instead.
        FirebaseFirestore.getInstance().collection(collection).add(c);
    }

    /** The rows shown under root, in this order. */
    static void assertOrder(View root, String... rows) {
        // Keeps only the strings named in rows, in the order they appear under root, and compares
        // that list with rows. For example, screen texts [x, "A", y, "B"] with rows ("A", "B")
        // pass, while ("B", "A") fail. A string shown twice would also fail.
        assertEquals(List.of(rows), texts(root).stream().filter(List.of(rows)::contains).collect(Collectors.toList()));
    }

    static PopupMenu commentMenu(View sheet, String text) {
        // The comment row's menu is a PopupMenu; the latest one created is the one just opened.
        commentRow(sheet, text).findViewById(R.id.moreVert).performClick();
        return ShadowPopupMenu.getLatestPopupMenu();
    }

    static String mediaOf(PlayerView view) {
        // Reads the URI of the player's current item; it throws if the view has no player or no
        // item.
        return view.getPlayer().getCurrentMediaItem().localConfiguration.uri.toString();
    }

    void myPost(String id, String text, List<String> images) {
        // The id is used both as the document id and as the postID field, so doc() and the screens
        // agree on it.
        Map<String, Object> post = new HashMap<>();
        post.put("postID", id);
        post.put("blogger_name", "Mary Ann");
        post.put("blogger_email", ME);
        post.put("blog_message", text);
        post.put("blog_date", "2025-01-07 08:00");
        // May be null, which stores a text-only post with a null images field.
        post.put("images", images);
        // Milliseconds since the epoch, stored as a number, so later calls sort after earlier
        // ones.
        post.put("timestamp", System.currentTimeMillis());
        FirebaseFirestore.getInstance().collection("Blog Posts").document(id).set(post);
    }

    /** A picked file: a content URI of the app's FileProvider whose bytes the resolver hands out. */
    Uri file(String name, byte[] data) {
        // The authority is the package name plus ".provider", and the path runs under app_files.
        Uri uri = Uri.parse("content://" + ctx.getPackageName() + ".provider/app_files/" + name);
        // The supplier builds a new stream on each call, so every read of the URI starts again at
        // byte 0.
        shadowOf(ctx.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(data));
        return uri;
    }

    static byte[] seedBytes(String path) throws Exception {
        // Reads from the directory given by the hrmw.stubs.dir system property, defaulting to
        // "stubs" relative to the working directory, then seed/storage/ and the path.
        return Files.readAllBytes(new File(System.getProperty("hrmw.stubs.dir", "stubs"), "seed/storage/" + path).toPath());
    }

    /** Taps the picker button and hands the picked result back to the screen. */
    static void pick(Activity a, int button, Intent result) {
        a.findViewById(button).performClick();
        // The button must have started an activity for result; that request is answered with
        // RESULT_OK and the given data.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, result);
        settle(200);
    }

    static boolean dialogShows(String text) {
        // Only dialogs still showing count, so a dismissed dialog with the same text does not
        // match.
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing() && texts(d.getWindow().getDecorView()).contains(text));
    }

    static boolean shows(Activity a, String part) {
        // Matches any part of a shown text, unlike texts(...).contains, which needs the whole
        // text.
        return texts(a).stream().anyMatch(t -> t.contains(part));
    }

    static DocumentSnapshot postWithText(String text) {
        // Needs an exact text match and takes the first hit; get(0) throws if no post has this
        // text.
        return FirebaseFirestore.getInstance().collection("Blog Posts").whereEqualTo("blog_message", text).get().getResult().getDocuments().get(0);
    }

    /** How many shown views under root have this id. */
    static int count(View root, int id) {
        // A hidden view hides its whole subtree, so nothing below it counts.
        if (root.getVisibility() != View.VISIBLE) return 0;
        // For example, a visible parent with two visible children that have the id gives 2; if one
        // child is GONE, the result is 1.
        int n = root.getId() == id ? 1 : 0;
        if (root instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) n += count(((ViewGroup) root).getChildAt(i), id);
        return n;
    }
}
