/*
 * Robolectric tests for the home screen and its menus, side and drop-down dialogs, the feature
 * tour, settings, the ad tile, push notifications, the notification list and badge, and the about,
 * contact and release-note screens. setUp restores app state, resets FirebaseMessaging and keeps
 * the context. home() then builds MainActivity, waits for the most-read list and clears the
 * intents started during setup, so next() returns only what a test's own taps start. Many steps
 * find views by their visible text through find(), so changed strings change what the tests can
 * reach. Notification tests grant POST_NOTIFICATIONS, run MyFirebaseMessagingService on a
 * MESSAGING_EVENT intent, and read both the shadow NotificationManager and the Firestore
 * "notifications" collection.
 */
package com.renralia.hrmwbkslite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.graphics.ColorUtils;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.play.core.install.InstallException;
import com.google.android.play.core.install.model.InstallErrorCode;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.messaging.FirebaseMessaging;
import com.renralia.hrmwbkslite.Databases.NotificationDB;
import com.renralia.hrmwbkslite.UtilityClass.AssignmentInfo;
import com.renralia.hrmwbkslite.UtilityClass.AudioBooks;
import com.renralia.hrmwbkslite.UtilityClass.BookmarkListsDB;
import com.renralia.hrmwbkslite.UtilityClass.GeneralFunctionalClass;
import com.renralia.hrmwbkslite.UtilityClass.MyGeneralClass;
import com.renralia.hrmwbkslite.UtilityClass2.LastNotificationCheckTime;
import com.renralia.hrmwbkslite.bottomsheets.SavedBlogBottomsheet;
import com.renralia.hrmwbkslite.bottomsheets.ViewReviewsSheet;
import com.renralia.hrmwbkslite.newActivities.BibleCommentaryList;
import com.renralia.hrmwbkslite.newActivities.ContentManagement;
import com.renralia.hrmwbkslite.newActivities.HolinessTv;
import com.renralia.hrmwbkslite.newActivities.LiveStream;
import com.renralia.hrmwbkslite.newActivities.NotificationActivity;
import com.renralia.hrmwbkslite.newActivities.OfflineBooks;
import com.renralia.hrmwbkslite.newActivities.PostOnFocus;
import com.renralia.hrmwbkslite.newActivities.ReadingHistory;
import com.renralia.hrmwbkslite.newActivities.UploadShortsVideo;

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

import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * The class-wide h1000dp qualifier sets the screen height for every test that does not set its own
 * qualifiers, as the layout and menu tests do.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class HomeJobsTest {
    /**
     * Set again in every setUp, so each test uses the context of its own fresh application.
     */
    private Context ctx;

    @Before
    public void setUp() {
        AppTestSupport.freshStart();
        // Resets FirebaseMessaging for each test, so earlier tests do not affect the push tests.
        FirebaseMessaging.resetToSeed();
        ctx = AppTestSupport.context();
    }

    /**
     * Waits up to 20000 for the most-read list to fill, because the tests index its rows.
     * settle(300) lets the other home loaders finish. Clearing the started activities drops
     * anything launched during startup, so next() returns only what the test itself starts.
     */
    private MainActivity home() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView mostRead = home.findViewById(R.id.most_read_books);
        AppTestSupport.waitUntil(() -> mostRead.getAdapter() != null && mostRead.getAdapter().getItemCount() > 0, 20000);
        AppTestSupport.settle(300);
        shadowOf(home).clearNextStartedActivities();
        return home;
    }

    /** The shown TextView (or Button) under root whose text is t. */
    private static TextView find(View root, String t) {
        // A Button is a TextView, so buttons are found by their label too. The text must match
        // exactly, and a hidden view is never returned.
        if (root.getVisibility() == View.VISIBLE && root instanceof TextView && t.equals(((TextView) root).getText().toString())) return (TextView) root;
        // Children are searched even when their parent group is hidden. A visible child inside a
        // GONE group can still be returned.
        if (root instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
            TextView v = find(((ViewGroup) root).getChildAt(i), t);
            if (v != null) return v;
        }
        return null;
    }

    /**
     * Reads the decor view of the latest dialog, so it works only after a dialog has been shown.
     */
    private static View dialogView() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /**
     * Unlike a bare looper idle, settle(100) also gives the app's asynchronous follow-up time
     * before the next assertion.
     */
    private static void click(View v) {
        v.performClick();
        AppTestSupport.settle(100);
    }

    /**
     * findViewHolderForAdapterPosition returns null for rows that are not laid out, so callers
     * wait for the row or use a tall screen first.
     */
    private static View row(RecyclerView list, int position, int id) {
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private static Intent next(Activity a) {
        // Consumes the next started intent, and returns null when none is queued.
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * Popup menu items are triggered by calling the latest popup's listener directly with the item
     * found by id.
     */
    private static void menuItem(int id) {
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(id));
        AppTestSupport.settle(100);
    }

    /** Opens the main menu and taps the entry labelled label. */
    private static void mainMenu(MainActivity home, String label) {
        click(home.findViewById(R.id.MainPageMenu));
        click(find(dialogView(), label));
    }

    private static void checkItem(int position) {
        // getChildAt counts visible list children, so the position matches the adapter item only
        // while the dialog's list is unscrolled.
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        list.performItemClick(list.getChildAt(position), position, position);
        AppTestSupport.settle(100);
    }

    /**
     * Reads a boolean from the named preference file. The default lets each assertion tell "never
     * written" apart from a written value.
     */
    private static boolean pref(String file, String key, boolean def) {
        return AppTestSupport.context().getSharedPreferences(file, Context.MODE_PRIVATE).getBoolean(key, def);
    }

    // A1: the slider, the most-read row, My Library and the newly published row fill in, and each opens its book.
    @Test
    public void a1_browseHomeHighlights() {
        // A bookmarked book makes the My Library section visible with this entry as its first row.
        new BookmarkListsDB(ctx).addBookToDatabase("Prayer Life", null, "", "", "", "", "");
        MainActivity home = home();
        RecyclerView mostRead = home.findViewById(R.id.most_read_books);
        // Row 0 of the most-read list has 42 reads, and its visit button opens that book in
        // AllBooks.
        assertEquals("42 reads", ((TextView) row(mostRead, 0, R.id.readCount)).getText().toString());
        click(row(mostRead, 0, R.id.visitButton));
        Intent book = next(home);
        assertEquals(AllBooks.class.getName(), book.getComponent().getClassName());
        assertEquals("The Holy Spirit", book.getStringExtra("bookName"));

        RecyclerView library = home.findViewById(R.id.myLibraryRecyclerView);
        assertEquals(View.VISIBLE, home.findViewById(R.id.myLibrary_textView).getVisibility());
        // A library entry opens OfflineBooks with the saved book's name, not AllBooks.
        click(row(library, 0, R.id.visitButton));
        Intent offline = next(home);
        assertEquals(OfflineBooks.class.getName(), offline.getComponent().getClassName());
        assertEquals("Prayer Life", offline.getStringExtra("bookName"));

        click(home.findViewById(R.id.newlyPublished));
        RecyclerView newly = home.findViewById(R.id.recyclerview);
        AppTestSupport.waitUntil(() -> newly.findViewHolderForAdapterPosition(1) != null, 5000);
        // Newly published holds two books, and row 1 shows 33 reads.
        assertEquals(2, newly.getAdapter().getItemCount());
        assertEquals("33 reads", ((TextView) row(newly, 1, R.id.readCount)).getText().toString());

        click(home.findViewById(R.id.myImageSlider));
        // Tapping the slider opens a full view, and its counter starts at the first of three
        // pictures.
        assertEquals("1/3", ((TextView) dialogView().findViewById(R.id.imageIndexCount)).getText().toString());
    }

    // A1 offline: the slider runs on the local pictures, next and previous step through them (wrapping), and the social
    // feed hides. Back online, the feed returns and the slider shows the online pictures, once each however often it reconnects.
    @Test
    public void a1_offlineSliderAndReconnect() {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Keeps the online network info so it can be restored after the offline part of the test.
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppTestSupport.settle(300);
        ImageView slider = home.findViewById(R.id.myImageSlider);
        assertEquals(View.GONE, home.findViewById(R.id.viewStub_button).getVisibility());
        // Offline, the slider shows local drawables, starting with
        // GeneralFunctionalClass.images[0].
        assertEquals(GeneralFunctionalClass.images[0], shadowOf(slider.getDrawable()).getCreatedFromResId());
        click(home.findViewById(R.id.nextImage));
        assertEquals(GeneralFunctionalClass.images[1], shadowOf(slider.getDrawable()).getCreatedFromResId());
        click(home.findViewById(R.id.previousImage));
        click(home.findViewById(R.id.previousImage));
        // Next moves from 0 to 1, and previous twice goes 1 to 0 and then wraps to the last local
        // picture.
        assertEquals(GeneralFunctionalClass.images[GeneralFunctionalClass.images.length - 1], shadowOf(slider.getDrawable()).getCreatedFromResId());

        shadowOf(cm).setActiveNetworkInfo(online);
        // Two broadcasts with a settle after each check that repeated reconnects do not add the
        // online pictures twice.
        for (int i = 0; i < 2; i++) {
            ctx.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            AppTestSupport.settle(500);
        }
        assertEquals(View.VISIBLE, home.findViewById(R.id.viewStub_button).getVisibility());
        // Online, the manual next button is hidden and the slider shows the online pictures.
        assertEquals(View.GONE, home.findViewById(R.id.nextImage).getVisibility());
        assertTrue(slider.isEnabled());
        click(slider);
        // Three pictures in the pager show each online picture loaded once despite two reconnects.
        assertEquals(3, ((ViewPager2) dialogView().findViewById(R.id.sliderImageLayout)).getAdapter().getItemCount());
    }

    // Going offline with the online slider past the offline pictures: the offline slider, its buttons and Snackbar come up.
    @Test
    public void a1_offlineWithSliderPastOfflinePictures() {
        // Copies pic1 into pic4 to pic7, which gives the online slider seven pictures.
        for (int i = 4; i <= 7; i++) FirebaseDatabase.getInstance().getReference("home pictures/pic" + i).setValue(AppTestSupport.rtdb("home pictures/pic1"));
        MainActivity home = home();
        // Forty-five simulated seconds let the slider move on to a later picture before the
        // connection drops.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(45));
        shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ctx.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppTestSupport.settle(300);
        assertEquals(View.VISIBLE, home.findViewById(R.id.nextImage).getVisibility());
        // Going offline also shows an "Offline Mode" message on the screen.
        assertTrue(AppTestSupport.texts(home).stream().anyMatch(t -> t.contains("Offline Mode")));
    }

    // A2: the social feed shows the shorts strip with its create and more tiles, and the top five by points, highest
    // first, whatever their keys.
    @Test
    public void a2_socialFeedAndRanking() {
        // Keys are chosen so that key order differs from points order. For example, "zed_top"
        // sorts last by key but holds the second-highest points, so a correct table must sort by
        // points.
        String[][] added = {{"aaron_z", "Aaron Z", "12"}, {"bola_t", "Bola T", "30"}, {"zed_top", "Zed Top", "29"}};
        for (String[] c : added)
            FirebaseDatabase.getInstance().getReference("topContestants/" + c[0]).setValue(Map.of("user_name", c[1], "points", Integer.parseInt(c[2])));
        MainActivity home = home();
        click(home.findViewById(R.id.viewStub_button));
        RecyclerView shorts = home.findViewById(R.id.shortsPostRecyclerView);
        AppTestSupport.waitUntil(() -> home.findViewById(R.id.social_content_textView).getVisibility() == View.VISIBLE
                && shorts.findViewHolderForAdapterPosition(2) != null, 5000);
        // The shorts strip holds four items, with the create tile at position 0 and the view-more
        // tile at position 2.
        assertEquals(4, shorts.getAdapter().getItemCount());
        assertEquals(ctx.getString(R.string.create_video), ((TextView) row(shorts, 0, R.id.shortsContentText)).getText().toString());
        click(row(shorts, 0, R.id.createMyOwnShortImg));
        assertEquals(UploadShortsVideo.class.getName(), next(home).getComponent().getClassName());
        click(row(shorts, 2, R.id.view_more));
        assertEquals(Shortsvideos.class.getName(), next(home).getComponent().getClassName());

        click(home.findViewById(R.id.eliteRanking));
        AppTestSupport.waitUntil(() -> home.findViewById(R.id.take_quiz).getVisibility() == View.VISIBLE, 5000);
        // The ranking list is reached through the parent of take_quiz, because the id eliteRanking
        // is also used by the button tapped above.
        RecyclerView ranking = ((View) home.findViewById(R.id.take_quiz).getParent()).findViewById(R.id.eliteRanking);
        AppTestSupport.waitUntil(() -> ranking.findViewHolderForAdapterPosition(4) != null, 5000);
        assertEquals(5, ranking.getAdapter().getItemCount());
        assertEquals("POSITION: 1st", ((TextView) row(ranking, 0, R.id.positionTextview)).getText().toString());
        String[] names = {"Bola T", "Zed Top", "Grace Ade", "Samuel Kofi", "Maria Lopez"};
        // Bola T (30) and Zed Top (29) come before the existing entries, and Aaron Z (12) falls
        // outside the top five.
        for (int i = 0; i < names.length; i++)
            assertEquals(names[i], ((TextView) row(ranking, i, R.id.nameOfParticipant)).getText().toString());
        // The footer line ends with the current year, read from the calendar at test time.
        assertTrue(((TextView) home.findViewById(R.id.engineersInfo)).getText().toString()
                .endsWith(" | " + Calendar.getInstance().get(Calendar.YEAR)));
        click(home.findViewById(R.id.take_quiz));
        assertEquals(QuizFrontPage.class.getName(), next(home).getComponent().getClassName());
    }

    // A2 again: with the feed open, a connectivity callback leaves its button gone, so it can't be tapped twice.
    @Test
    public void a2_socialFeedOpensOnce() {
        MainActivity home = home();
        View feed = home.findViewById(R.id.viewStub_button);
        // Opening the feed hides its button. The connectivity callback that follows must not show
        // it again.
        click(feed);
        ctx.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppTestSupport.settle(300);
        assertEquals(View.GONE, feed.getVisibility());
    }

    // A1 layout, as the start shows it: the two home buttons' text reads on their day tint, and scrolled to the end
    // the social feed button is clear of the round buttons.
    @Test
    @Config(qualifiers = "w400dp-h760dp")
    public void a1_homeButtonsReadableAndClear() {
        MainActivity home = home();
        for (int id : new int[]{R.id.newlyPublished, R.id.viewStub_button}) {
            Button button = home.findViewById(id);
            // The tint is drawn over white so that a translucent tint counts the white beneath it.
            // A contrast ratio of 4.5 or more is the usual threshold for normal-size text.
            int back = ColorUtils.compositeColors(button.getBackgroundTintList().getDefaultColor(), Color.WHITE);
            assertTrue(ColorUtils.calculateContrast(button.getCurrentTextColor(), back) >= 4.5);
        }
        View feed = home.findViewById(R.id.viewStub_button);
        // The feed button's grandparent is the NestedScrollView. Scrolling by the content height
        // reaches the end of the page.
        NestedScrollView scroll = (NestedScrollView) feed.getParent().getParent();
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
        int[] at = new int[2], round = new int[2];
        feed.getLocationInWindow(at);
        home.findViewById(R.id.chatHbrAi).getLocationInWindow(round);
        // The bottom edge of the feed button must sit at or above the top of the round chat
        // button, measured in window coordinates.
        assertTrue(at[1] + feed.getHeight() <= round[1]);
    }

    // A3: "+" → tour walks the nine steps, one popup after another, the last one offering to finish.
    @Test
    public void a3_featureTour() {
        MainActivity home = home();
        // Opening the side dialog hides the round chat button. Starting the tour brings it back,
        // because the tour points at it.
        click(home.findViewById(R.id.openNavigationDialog));
        assertEquals(View.GONE, home.findViewById(R.id.chatHbrAi).getVisibility());
        click(dialogView().findViewById(R.id.tourButton));
        assertEquals(View.VISIBLE, home.findViewById(R.id.chatHbrAi).getVisibility());
        // Each of the nine steps shows a new popup. Tapping its button dismisses it, and the next
        // step's popup becomes the latest one.
        for (int step = 0; step < 9; step++) {
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            assertTrue(popup.isShowing());
            View content = popup.getContentView();
            if (step == 0) assertTrue(((TextView) content.findViewById(R.id.textview)).getText().toString().startsWith("Let's start touring"));
            TextView button = content.findViewById(R.id.cancel_button);
            // Only the ninth step, at index 8, labels its button as finishing the tour.
            assertEquals(step == 8 ? "Finish Tour \uD83D\uDE07" : ctx.getString(R.string.home_tour_next), button.getText().toString());
            click(button);
            assertFalse(popup.isShowing());
        }
    }

    // The "+" side dialog's buttons open their screens.
    @Test
    public void sideDialogButtonsOpenTheirScreens() {
        MainActivity home = home();
        // The buttons and screens arrays are matched by index. Each tap must start that screen and
        // close the side dialog.
        int[] buttons = {R.id.createBlogPost, R.id.divineBlogs, R.id.history_btn, R.id.watchTv};
        Class<?>[] screens = {ContentManagement.class, Posts.class, ReadingHistory.class, HolinessTv.class};
        for (int i = 0; i < buttons.length; i++) {
            click(home.findViewById(R.id.openNavigationDialog));
            click(dialogView().findViewById(buttons[i]));
            assertEquals(screens[i].getName(), next(home).getComponent().getClassName());
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
        click(home.findViewById(R.id.openNavigationDialog));
        click(dialogView().findViewById(R.id.createShortsBtn));
        // Shorts and saved items open a popup menu first, and the chosen item decides the screen.
        menuItem(R.id.createShortsBtn);
        assertEquals(UploadShortsVideo.class.getName(), next(home).getComponent().getClassName());
        click(home.findViewById(R.id.openNavigationDialog));
        click(dialogView().findViewById(R.id.savedButton));
        menuItem(R.id.bookLibrary);
        assertEquals(OfflineBooks.class.getName(), next(home).getComponent().getClassName());
        click(home.findViewById(R.id.openNavigationDialog));
        click(dialogView().findViewById(R.id.createShortsBtn));
        menuItem(R.id.viewShortVideos);
        assertEquals(Shortsvideos.class.getName(), next(home).getComponent().getClassName());
        click(home.findViewById(R.id.openNavigationDialog));
        click(dialogView().findViewById(R.id.reviews));
        // Reviews and saved blog posts open bottom sheets instead of activities. Index 0 and index
        // 1 follow the order in which the two sheets were added.
        assertTrue(home.getSupportFragmentManager().getFragments().get(0) instanceof ViewReviewsSheet);
        click(home.findViewById(R.id.openNavigationDialog));
        click(dialogView().findViewById(R.id.savedButton));
        menuItem(R.id.savedBlogPost);
        assertTrue(home.getSupportFragmentManager().getFragments().get(1) instanceof SavedBlogBottomsheet);
    }

    // The drop-down's cards open their screens; All Books first asks for the language.
    @Test
    public void dropDownCardsOpenTheirScreens() {
        MainActivity home = home();
        // Cards are found by their label text in the drop-down's list and tapped through their
        // parent view. Labels and screens are matched by index.
        int[] cards = {R.string.daily_devotion, R.string.audio_books, R.string.bible_quiz, R.string.chat_room,
                R.string.bible_ncommentary, R.string.live_video_text, R.string.divine_blogs_full, R.string.DivineAssignment, R.string.all_books};
        Class<?>[] screens = {DevotionFrontPage.class, AudioBooks.class, QuizFrontPage.class, ChatRoom.class,
                BibleCommentaryList.class, LiveStream.class, Posts.class, AssignmentInfo.class, AllBooks.class};
        for (int i = 0; i < cards.length; i++) {
            click(home.findViewById(R.id.dropdown_menu));
            click((View) find(dialogView().findViewById(R.id.nav_btn_recyclerView), ctx.getString(cards[i])).getParent());
            // All Books first asks for a language. Picking item 0 stores "english" as true in
            // "book selected prefs".
            if (cards[i] == R.string.all_books) checkItem(0);
            assertEquals(screens[i].getName(), next(home).getComponent().getClassName());
        }
        assertTrue(pref("book selected prefs", "english", false));
    }

    // A4: the menu's switch turns night mode on and off and saves the choice.
    @Test
    public void a4_switchNightMode() {
        MainActivity home = home();
        // Screens left open by earlier tests (of older Application instances) would be recreated by the mode change.
        forgetOtherScreens();
        click(home.findViewById(R.id.MainPageMenu));
        TextView theme = dialogView().findViewById(R.id.app_theme_switch);
        assertEquals(ctx.getString(R.string.night_mode), theme.getText().toString());
        // Each tap flips the mode, saves it under "night mode" and applies it as AppCompat's
        // default night mode.
        click(theme);
        assertTrue(pref("Theme type selected", "night mode", false));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        click(theme);
        assertFalse(pref("Theme type selected", "night mode", true));
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
    }

    private static void forgetOtherScreens() {
        try {
            // The private static field sActivityDelegates is made accessible by reflection and
            // emptied. Any reflection failure fails the test as an AssertionError.
            java.lang.reflect.Field f = AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
            f.setAccessible(true);
            ((java.util.Collection<?>) f.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    // A5: privacy choices are saved at once with a Toast.
    @Test
    public void a5_privacySettings() {
        MainActivity home = home();
        mainMenu(home, ctx.getString(R.string.privacy_settings));
        // Item 3 toggles disabling ads. The first tap disables them and the second re-enables
        // them, each with its own toast.
        checkItem(3);
        assertTrue(pref("ads privacy", "disable ads", false));
        assertEquals("ads disabled", ShadowToast.getTextOfLatestToast());
        // Item 0 stores "show details" as true in "shared post privacy".
        checkItem(0);
        assertTrue(pref("shared post privacy", "show details", false));
        checkItem(3);
        assertFalse(pref("ads privacy", "disable ads", true));
        assertEquals("ads enabled", ShadowToast.getTextOfLatestToast());
    }

    // A5 ad tile: its menu tells about ads and hides the tile; with ads disabled the tile loads no ad and says so.
    @Test
    public void a5_adTileMenu() {
        // The ad tile comes from the AllBooks list, where BooksAdapter mixes ad rows in with book
        // rows.
        BooksAdapter.BookAdViewHolder ad = adTile(Robolectric.buildActivity(AllBooks.class).setup().get());
        assertEquals(View.VISIBLE, ad.itemView.findViewById(R.id.moreVert).getVisibility());
        click(ad.itemView.findViewById(R.id.moreVert));
        menuItem(R.id.adInfo);
        assertEquals("Ads keep this app free.\nTap an ad only if it interests you.",
                ((TextView) dialogView().findViewById(R.id.popViewText)).getText().toString());
        // Hiding the ad asks for confirmation. After the positive button, the tile's content
        // layout is GONE.
        menuItem(R.id.hideAd);
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(View.GONE, ad.itemView.findViewById(R.id.constraintLayout).getVisibility());

        // With ads disabled before the list is built, the new tile hides its menu and shows an
        // explanation instead of an ad.
        ctx.getSharedPreferences("ads privacy", Context.MODE_PRIVATE).edit().putBoolean("disable ads", true).commit();
        ad = adTile(Robolectric.buildActivity(AllBooks.class).setup().get());
        assertEquals(View.GONE, ad.itemView.findViewById(R.id.moreVert).getVisibility());
        assertTrue(((TextView) ad.itemView.findViewById(R.id.message)).getText().toString().startsWith("Ads disabled by you"));
    }

    private static BooksAdapter.BookAdViewHolder adTile(AllBooks books) {
        RecyclerView list = books.findViewById(R.id.recyclerView_Eng);
        // The list must hold more than four items before the scan starts.
        AppTestSupport.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 4, 10000);
        // Scrolls to each position in turn and returns the first holder that is an ad tile. The
        // loop has no upper bound, so it ends only when an ad row is found.
        for (int i = 0; ; i++) {
            list.scrollToPosition(i);
            AppTestSupport.settle(100);
            if (list.findViewHolderForAdapterPosition(i) instanceof BooksAdapter.BookAdViewHolder)
                return (BooksAdapter.BookAdViewHolder) list.findViewHolderForAdapterPosition(i);
        }
    }

    // A6: general options are saved; reading tracking starts checked.
    @Test
    public void a6_generalSettings() {
        MainActivity home = home();
        mainMenu(home, ctx.getString(R.string.general_settings));
        // Item 0 turns on the tiled view for short videos, and item 1 mutes audio with a "muted"
        // toast.
        checkItem(0);
        assertTrue(pref("browse short videos pref", "tiled view", false));
        checkItem(1);
        assertTrue(pref("audio mute pref", "mute", false));
        assertEquals("muted", ShadowToast.getTextOfLatestToast());
        // Reading tracking starts checked, so the first tap turns it off and the toast says
        // "removed".
        checkItem(2);
        assertFalse(pref("reading activity pref", "track reading", true));
        assertEquals("removed", ShadowToast.getTextOfLatestToast());
        // shorts now open in tiles, not on the shorts screen
        click(home.findViewById(R.id.openNavigationDialog));
        click(dialogView().findViewById(R.id.createShortsBtn));
        menuItem(R.id.viewShortVideos);
        // With the tiled view on, choosing to view shorts starts no activity and shows a dialog
        // with a list instead.
        assertNull(next(home));
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.recyclerview));
    }

    // A7: with no store on this machine the served library answers "Play Store not found"; the code acts only on an
    // available update, so no update dialog shows and home stays usable.
    @Test
    public void a7_updateCheckWithoutStore() {
        MainActivity home = home();
        // home.task is the update check. Its failure code shows that no store is present, and the
        // test only waits for it to complete.
        AppTestSupport.waitUntil(() -> home.task != null && home.task.isComplete(), 5000);
        assertEquals(InstallErrorCode.ERROR_PLAY_STORE_NOT_FOUND, ((InstallException) home.task.getException()).getErrorCode());
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown == null || !shown.isShowing());
        // Home still works after the failed check: the round chat button opens ChatGemini.
        click(home.findViewById(R.id.chatHbrAi));
        assertEquals(ChatGemini.class.getName(), next(home).getComponent().getClassName());
    }

    // A8: invite friends shares the store link and the website.
    @Test
    public void a8_inviteFriends() {
        MainActivity home = home();
        mainMenu(home, ctx.getString(R.string.invite_friends));
        // Invite friends starts a chooser that wraps an ACTION_SEND intent.
        Intent chooser = next(home);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        // The shared text contains both the store details id of the app's package and the website
        // address.
        assertTrue(text.contains("details?id=com.renralia.hrmwbkslite") && text.contains("https://reader-site.example"));
    }

    // A9: the website and the video messages open in a custom tab.
    @Test
    public void a9_webContentInCustomTab() {
        MainActivity home = home();
        mainMenu(home, ctx.getString(R.string.visit_our_website));
        Intent site = next(home);
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("https://reader-site.example", site.getDataString());
        // The custom tabs SESSION extra marks the view intent as a custom tab launch, not a plain
        // browser intent.
        assertTrue(site.hasExtra("android.support.customtabs.extra.SESSION"));
        click(home.findViewById(R.id.dropdown_menu));
        RecyclerView cards = dialogView().findViewById(R.id.nav_btn_recyclerView);
        AppTestSupport.settle(100);
        // The video messages card is also found by its label in the drop-down list, and it opens
        // its page address.
        click((View) find(cards, ctx.getString(R.string.video_messages_navigator)).getParent());
        assertEquals("https://readerlite.example/video_messages", next(home).getDataString());
    }

    // The menu shows "Create account" to a signed-out user and the account rows to a signed-in one.
    @Test
    public void menuRowsFollowTheAccount() {
        MainActivity home = home();
        click(home.findViewById(R.id.MainPageMenu));
        AppTestSupport.settle(200);
        // Signed out, the menu offers create account and no account settings row.
        assertNotNull(find(dialogView(), ctx.getString(R.string.create_account)));
        assertNull(find(dialogView(), ctx.getString(R.string.account_settings)));
        click(find(dialogView(), ctx.getString(R.string.create_account)));
        assertEquals(RegisterPage.class.getName(), next(home).getComponent().getClassName());
        // Registering a local user changes the rows shown the next time the menu opens.
        new com.renralia.hrmwbkslite.UtilityClass.UserRegDB(ctx).addUserDetails("", "ruth@example.org", "Ruth", "", "");
        click(home.findViewById(R.id.MainPageMenu));
        AppTestSupport.settle(200);
        assertNull(find(dialogView(), ctx.getString(R.string.create_account)));
        click(find(dialogView(), ctx.getString(R.string.view_profile)));
        // View profile passes the signed-in email as the "user ref" extra.
        assertEquals("ruth@example.org", next(home).getStringExtra("user ref"));
    }

    // On a short screen, scrolling the signed-out menu shows every row's entry, none left blank by a hidden row.
    @Test
    @Config(qualifiers = "w320dp-h420dp")
    public void menuRowsFilledWhenScrolled() {
        MainActivity home = home();
        click(home.findViewById(R.id.MainPageMenu));
        RecyclerView menu = dialogView().findViewById(R.id.recyclerview);
        java.util.Set<String> seen = new java.util.HashSet<>();
        // On the 320 by 420 dp screen, eight scrolls of 60 px collect the texts visible at each
        // step. Each listed entry must show up at some scroll position.
        for (int i = 0; i < 8; i++) {
            seen.addAll(AppTestSupport.texts(menu));
            menu.scrollBy(0, 60);
            AppTestSupport.settle(50);
        }
        assertTrue(seen.toString(), seen.containsAll(List.of(ctx.getString(R.string.feedback),
                ctx.getString(R.string.visit_our_website), ctx.getString(R.string.invite_friends), ctx.getString(R.string.release_note))));
    }

    // N1: a message sent through Functions' "sendNotification" reaches the messaging service and is shown.
    @Test
    public void n1_pushNotificationShown() {
        // Without this grant, nothing is posted, as n1_pushWhileDeniedPostsNothing shows.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        MainActivity home = home();
        // Sends through SendNotification, whose success toast is checked below.
        new SendNotification(home).sendNotification("Developers", "Version 3 is out", "https://imageref404.jpg", "developers_topic_v1");
        AppTestSupport.settle(200);
        assertEquals("Notification sent", ShadowToast.getTextOfLatestToast());
        // The send path starts the messaging service. Running the next started service delivers
        // the message on this device.
        runMessagingService(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        List<Notification> shown = shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Version 3 is out", shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The notification's content intent targets MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(shown.get(0).contentIntent).getSavedIntent().getComponent().getClassName());
    }

    // N1: a notification message (with a picture) is stored in the notification collection and shown with its picture.
    @Test
    public void n1_notificationMessageStoredAndShown() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // The image address is built from FirebaseStorage.downloadBase, so the picture download
        // resolves within the test environment.
        String picture = com.google.firebase.storage.FirebaseStorage.downloadBase() + "/images%2Fhome_1.png";
        // The gcm.notification.* extras make this a notification message with a title, body and
        // image, delivered as the MESSAGING_EVENT the service handles.
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(ctx.getPackageName())
                .putExtra("gcm.notification.title", "Team update").putExtra("gcm.notification.body", "New books this week")
                .putExtra("gcm.notification.image", picture);
        runMessagingService(message);
        NotificationManager manager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        AppTestSupport.waitUntil(() -> shadowOf(manager).getAllNotifications().size() == 1, 10000);
        assertNotNull(shadowOf(manager).getAllNotifications().get(0).extras.get(Notification.EXTRA_PICTURE));
        // A one-element array lets the success listener record its result, which the wait then
        // checks.
        boolean[] stored = {false};
        FirebaseFirestore.getInstance().collection("notifications").whereEqualTo("title", "Team update").get()
                .addOnSuccessListener(q -> stored[0] = q.size() == 1 && "hbr_soft_team_updates".equals(q.getDocuments().get(0).getString("topic")));
        AppTestSupport.waitUntil(() -> stored[0], 5000);
    }

    // N1 without a picture: the message is shown as text and stored with no image.
    @Test
    public void n1_notificationWithoutPicture() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        runMessagingService(new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(ctx.getPackageName())
                .putExtra("gcm.notification.title", "Team note").putExtra("gcm.notification.body", "Prayer at six"));
        NotificationManager manager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        AppTestSupport.waitUntil(() -> shadowOf(manager).getAllNotifications().size() == 1, 10000);
        String[] image = {null};
        FirebaseFirestore.getInstance().collection("notifications").whereEqualTo("title", "Team note").get()
                .addOnSuccessListener(q -> image[0] = q.getDocuments().get(0).getString("imageUrl"));
        // Without a picture, imageUrl is stored as an empty string, not left null.
        AppTestSupport.waitUntil(() -> "".equals(image[0]), 5000);
    }

    // N1 with notifications denied: a push posts nothing and does not crash.
    @Test
    public void n1_pushWhileDeniedPostsNothing() {
        // POST_NOTIFICATIONS is not granted here, so the service must post nothing and must not
        // throw.
        runMessagingService(new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(ctx.getPackageName())
                .putExtra("gcm.notification.title", "Team note").putExtra("gcm.notification.body", "Prayer at six"));
        assertEquals(0, shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).size());
    }

    // N1: after two pushes, each notification still opens the app when tapped.
    @Test
    public void n1_everyNotificationOpensTheApp() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // Two pushes with the same title must each yield their own notification.
        for (String body : new String[]{"Prayer at six", "Choir at seven"})
            runMessagingService(new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(ctx.getPackageName())
                    .putExtra("gcm.notification.title", "Team note").putExtra("gcm.notification.body", body));
        List<Notification> shown = shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(2, shown.size());
        for (Notification n : shown) {
            // Sending each content intent must start MainActivity, so neither notification's
            // intent is spent or replaced.
            n.contentIntent.send();
            assertEquals(MainActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        }
    }

    private void runMessagingService(Intent intent) {
        // Builds the service with the message intent, creates it and delivers one start command
        // (flags 0, startId 1). settle(200) lets its asynchronous work finish.
        Robolectric.buildService(MyFirebaseMessagingService.class, intent).create().startCommand(0, 1);
        AppTestSupport.settle(200);
    }

    // N2: the badge counts the notifications since the last visit, follows new ones, and the tap opens the list;
    // leaving home leaves them new for the list.
    @Test
    public void n2_unreadBadge() {
        // Sets the last visit to 3 hours ago (3 × 3,600,000 ms = 10,800,000 ms), so only
        // notifications stored after that are counted.
        new LastNotificationCheckTime(ctx).setVisitTime(System.currentTimeMillis() - 3 * 3600_000L);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity home = controller.get();
        TextView badge = home.findViewById(R.id.notificationCount);
        AppTestSupport.waitUntil(() -> badge.getVisibility() == View.VISIBLE, 10000);
        assertEquals("2", badge.getText().toString());
        // A new Firestore notification raises the badge from 2 to 3 while home is open.
        new MyGeneralClass().addNotificationToFireStore("Chat Room", "Hello all", "", "", "chat_room_topic_v1", "grace@example.org", "");
        AppTestSupport.waitUntil(() -> "3".equals(badge.getText().toString()), 5000);
        // Tapping the bell hides the badge and opens NotificationActivity.
        click(home.findViewById(R.id.notifyLayout));
        assertEquals(View.GONE, badge.getVisibility());
        assertEquals(NotificationActivity.class.getName(), next(home).getComponent().getClassName());
        controller.pause().stop().destroy();
        // With "first visit" false, the list loads only what is new since the last visit. Three
        // rows show that leaving home did not advance the visit time.
        ctx.getSharedPreferences("NOTIFICATION_VISIT_PREF", Context.MODE_PRIVATE).edit().putBoolean("first visit", false).commit();
        RecyclerView list = Robolectric.buildActivity(NotificationActivity.class).setup().get().findViewById(R.id.recyclerview);
        AppTestSupport.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3, 5000);
    }

    // N3: the list shows the stored notifications, a row opens what its title names and is marked read, and delete removes it.
    @Test
    public void n3_readNotifications() {
        NotificationActivity screen = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.recyclerview);
        // Waits for the blog row by its exact text before counting, so the count covers loaded
        // rows.
        AppTestSupport.waitUntil(() -> find(list, "Grace Ade posted a new blog: Morning prayer at the river side.") != null, 5000);
        int count = list.getAdapter().getItemCount();
        assertTrue(count >= 2);
        TextView blog = find(list, "Grace Ade posted a new blog: Morning prayer at the river side.");
        View blogRow = (View) blog.getParent();
        // Expanding a row shows its picture.
        click(blogRow.findViewById(R.id.expandView));
        assertEquals(View.VISIBLE, blogRow.findViewById(R.id.notificationImageView).getVisibility());
        // Tapping the row opens the post named in its title. The "notification1001" flag in
        // "clicked adapter item" records that it was read.
        click(blogRow);
        Intent post = next(screen);
        assertEquals(PostOnFocus.class.getName(), post.getComponent().getClassName());
        assertEquals("blogpost1001", post.getStringExtra("blog on focus"));
        assertTrue(pref("clicked adapter item", "notification1001", false));
        // A short-video notification opens Shortsvideos with the video's id instead of
        // PostOnFocus.
        click((View) find(list, "Grace Ade posted a new short video: Sunday praise").getParent());
        Intent shorts = next(screen);
        assertEquals(Shortsvideos.class.getName(), shorts.getComponent().getClassName());
        assertEquals("short1001", shorts.getStringExtra("video id"));

        click(row(list, 0, R.id.moreVert));
        menuItem(R.id.delete);
        // Deleting removes the row from the adapter and from NotificationDB, so both counts drop
        // by one.
        assertEquals(count - 1, list.getAdapter().getItemCount());
        try (android.database.Cursor rows = new NotificationDB(ctx).getNotificationFromDB()) {
            assertEquals(count - 1, rows.getCount());
        }
    }

    // N3: each row's arrow opens that row's picture on its first tap.
    @Test
    public void n3_eachRowOpensOnFirstTap() {
        RecyclerView list = Robolectric.buildActivity(NotificationActivity.class).setup().get().findViewById(R.id.recyclerview);
        AppTestSupport.waitUntil(() -> list.findViewHolderForAdapterPosition(1) != null, 5000);
        // Each row keeps its own expanded state. A single tap must open the picture of row 0 and
        // of row 1.
        for (int i = 0; i < 2; i++) {
            click(row(list, i, R.id.expandView));
            assertEquals(View.VISIBLE, row(list, i, R.id.notificationImageView).getVisibility());
        }
    }

    // N3 later visits read only what is new since the last visit; offline the list comes from the local store;
    // with nothing stored the screen says so and closes.
    @Test
    public void n3_laterVisitsAndOffline() {
        ctx.getSharedPreferences("NOTIFICATION_VISIT_PREF", Context.MODE_PRIVATE).edit().putBoolean("first visit", false).commit();
        // With the last visit set to now, there is nothing new online, so the screen shows
        // "Empty". Its negative button finishes the activity.
        new LastNotificationCheckTime(ctx).setVisitTime(System.currentTimeMillis());
        NotificationActivity screen = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        AppTestSupport.settle(500);
        AlertDialog empty = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Empty", ((TextView) empty.findViewById(R.id.alertTitle)).getText().toString());
        click(empty.getButton(AlertDialog.BUTTON_NEGATIVE));
        assertTrue(screen.isFinishing());

        // One stored message is the only data the offline list can show.
        new NotificationDB(ctx).addMessageToDB("old1", "Bible Quiz", "A new quiz is out", "", "", "developers_topic_v1", "", "", 5L);
        shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        NotificationActivity offline = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        AppTestSupport.settle(300);
        RecyclerView list = offline.findViewById(R.id.recyclerview);
        // Offline, the list is read from NotificationDB, so it holds exactly that stored row.
        assertEquals(1, list.getAdapter().getItemCount());
        assertNotNull(find(list, "A new quiz is out"));
    }

    // N4: home asks for the notification permission; granted shows what will arrive, denied points to the settings.
    @Test
    public void n4_allowNotifications() {
        MainActivity home = home();
        // Home asks for POST_NOTIFICATIONS when it starts. The request code is reused to feed
        // results back into onRequestPermissionsResult.
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
        int code = shadowOf(home).getLastRequestedPermission().requestCode;
        String[] perms = {Manifest.permission.POST_NOTIFICATIONS};
        home.onRequestPermissionsResult(code, perms, new int[]{PackageManager.PERMISSION_GRANTED});
        AppTestSupport.settle(300);
        assertTrue(AppTestSupport.texts(home).contains("You will receive notifications on users chats in the chat room, from the divine blogs section and new contents added to the app."));
        // A denial shows a dialog whose message explains that notifications will not arrive.
        home.onRequestPermissionsResult(code, perms, new int[]{PackageManager.PERMISSION_DENIED});
        AppTestSupport.settle(300);
        TextView message = dialogView().findViewById(android.R.id.message);
        assertTrue(message.getText().toString().startsWith("You won't receive notifications"));
    }

    // P1: the about page shows the description, the contacts and the copyright line.
    @Test
    public void p1_aboutTheApp() {
        MainActivity home = home();
        mainMenu(home, ctx.getString(R.string.about_the_app));
        About about = Robolectric.buildActivity(About.class, next(home)).setup().get();
        List<String> texts = AppTestSupport.texts(about);
        assertTrue(texts.contains("Email us") && texts.contains("Rate us on Play Store") && texts.contains("YOUTUBE PAGE"));
        // The expected line includes the current year from the calendar.
        String copyright = "Copyright " + Calendar.getInstance().get(Calendar.YEAR) + " by ExampleSoft.";
        click((View) find(about.getWindow().getDecorView(), copyright).getParent());
        assertEquals(copyright, ShadowToast.getTextOfLatestToast());
    }

    // P2: feedback from the menu: the form sends through an e-mail chooser; the chat link opens WhatsApp.
    @Test
    public void p2_sendFeedback() {
        MainActivity home = home();
        mainMenu(home, ctx.getString(R.string.feedback));
        Contact contact = Robolectric.buildActivity(Contact.class, next(home)).setup().get();
        assertEquals("Contact Us", contact.getSupportActionBar().getTitle().toString());
        // The recipient field starts filled with the ToAdmin string.
        assertEquals(ctx.getString(R.string.ToAdmin), ((EditText) contact.findViewById(R.id.edit_text_TO)).getText().toString());
        ((EditText) contact.findViewById(R.id.senderName)).setText("Ruth Obi");
        ((EditText) contact.findViewById(R.id.edit_text_Subject)).setText("Audio books");
        ((EditText) contact.findViewById(R.id.edit_text_Message)).setText("Please add more.");
        click(contact.findViewById(R.id.buttonsend));
        // Sending asks for confirmation. The positive button starts an e-mail chooser.
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        Intent send = next(contact).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", send.getType());
        assertEquals(ctx.getString(R.string.ToAdmin), send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The body is the message, a blank line, then "Signature: " followed by the sender's name.
        assertEquals("Please add more.\n\nSignature: Ruth Obi", send.getStringExtra(Intent.EXTRA_TEXT));
        click(contact.findViewById(R.id.Chat_developer));
        // The chat link opens a view intent whose address starts with the messaging send path.
        assertTrue(next(contact).getDataString().startsWith("https://api.whatsapp.com/send?phone="));
    }

    // P2 checks: name, recipient and message are required; an empty subject is filled in and sent.
    @Test
    public void p2_contactFormChecks() {
        Contact contact = Robolectric.buildActivity(Contact.class).setup().get();
        EditText name = contact.findViewById(R.id.senderName), to = contact.findViewById(R.id.edit_text_TO),
                subject = contact.findViewById(R.id.edit_text_Subject), message = contact.findViewById(R.id.edit_text_Message);
        View send = contact.findViewById(R.id.buttonsend);
        // The form reports one missing field per tap, in the order name, recipient, message.
        click(send);
        assertEquals("Attach Your Full Name", name.getError().toString());
        name.setText("Ruth");
        to.setText("");
        click(send);
        assertEquals("Enter Receipient EMAIL or GMAIL.", to.getError().toString());
        to.setText("help@example.org");
        click(send);
        assertEquals("Enter your message.", message.getError().toString());
        message.setText("Hello");
        click(send);
        // An empty subject is replaced with the no_subject string before the confirmation, and
        // that text is what gets sent.
        assertEquals(ctx.getString(R.string.no_subject), subject.getText().toString());
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(ctx.getString(R.string.no_subject), next(contact).getParcelableExtra(Intent.EXTRA_INTENT, Intent.class).getStringExtra(Intent.EXTRA_SUBJECT));
    }

    // P3: the release note is read in English after the forced language choice; other languages are not ready.
    @Test
    public void p3_releaseNote() {
        MainActivity home = home();
        mainMenu(home, ctx.getString(R.string.release_note));
        UserGuide guide = Robolectric.buildActivity(UserGuide.class, next(home)).setup().get();
        assertEquals("Release Note", guide.getSupportActionBar().getTitle().toString());
        // The language choice shows on its own. Item 1 is not ready, and tapping it only shows a
        // toast.
        checkItem(1);
        assertEquals("Working on this", ShadowToast.getTextOfLatestToast());
        // A fresh guide is built to choose English, item 0, which loads the note.
        guide = Robolectric.buildActivity(UserGuide.class).setup().get();
        checkItem(0);
        TextView note = guide.findViewById(R.id.release_note);
        AppTestSupport.waitUntil(() -> note.getText().length() > 0, 5000);
        assertTrue(note.getText().toString().startsWith("Version 2.0"));
        // getUrls returns URL spans, so the loaded note contains at least one link.
        assertTrue(note.getUrls().length > 0);
    }
}
