/*
 * Robolectric tests drive the daily devotion and Bible quiz screens end to end through their
 * activities, dialogs, toasts, local SQLite tables and the Firebase Realtime Database and
 * Firestore, checking what a user would see. The helpers near the top turn UI actions into
 * synchronous steps: row lays a RecyclerView out so its children exist, click drains the main
 * looper after a tap, and menu opens the reader's bottom sheet and taps one item. Each test seeds
 * preferences, local tables or database nodes before building an activity, because the screens
 * read them during setup. Waits either poll with waitUntil or advance the main looper clock with
 * idleFor, so the quiz welcome delay and the countdown run without real time passing.
 */
package com.renralia.hrmwbkslite;

import static com.renralia.hrmwbkslite.AppTestSupport.context;
import static com.renralia.hrmwbkslite.AppTestSupport.rtdb;
import static com.renralia.hrmwbkslite.AppTestSupport.settle;
import static com.renralia.hrmwbkslite.AppTestSupport.texts;
import static com.renralia.hrmwbkslite.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.Task;
import com.google.firebase.Timestamp;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.renralia.hrmwbkslite.Databases.ContestIDstore;
import com.renralia.hrmwbkslite.Databases.DevotionSqlDB;
import com.renralia.hrmwbkslite.UtilityClass.UserRegDB;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Map;

/** Jobs F1–F3 (daily devotion) and G1–G6 (Bible quiz). */
@RunWith(RobolectricTestRunner.class)
public class DevotionQuizJobsTest {

    @Before
    public void setUp() {
        // Runs before every test, so each test starts from whatever state freshStart gives and
        // applies its own seeding after this call.
        AppTestSupport.freshStart();
    }

    // ---------------------------------------------------------------- helpers

    private static void offline() {
        // Clears the active network on the shadow ConnectivityManager, so code that checks for a
        // connection sees none. It sends no broadcast, so screens that are already open only react
        // when a test sends CONNECTIVITY_ACTION itself.
        shadowOf((ConnectivityManager) context().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
    }

    private static View row(RecyclerView list, int position) {
        // Waits until the adapter holds more items than position. Asking for position 1 therefore
        // waits for at least two rows.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > position, 10000);
        // RecyclerView creates no children until it is measured and laid out, so without this step
        // getChildAt would return null. The fixed 1080 by 4000 size has to fit the wanted row,
        // because position is used as a child index.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.getChildAt(position);
    }

    private static void click(View v) {
        v.performClick();
        // Drains the main looper so the work the click posts, such as a dialog or a started
        // activity, is visible to the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog latestAlert() {
        // The cast throws ClassCastException if the newest dialog is a plain Dialog, so this is
        // only called where an AlertDialog is expected.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String alertText(AlertDialog d) {
        // Joins every text under the dialog's decor view with "|", so one contains check can match
        // the title, the message or a button label.
        return String.join("|", texts(d.getWindow().getDecorView()));
    }

    /** Taps the first devotion language and returns the reader intent the adapter starts. */
    private Intent openDevotion(DevotionFrontPage front) {
        row(front.findViewById(R.id.daily_devotion_list), 0).findViewById(R.id.languageTitle).performClick();
        // The wait also stops on an AlertDialog, because a failed download shows an alert and
        // starts no activity. In that case the method returns null.
        waitUntil(() -> shadowOf(front).peekNextStartedActivity() != null
                || ShadowDialog.getLatestDialog() instanceof AlertDialog, 10000);
        // Unlike the peek in the wait, this call consumes the intent, so a second call would not
        // return it again.
        return shadowOf(front).getNextStartedActivity();
    }

    private DailyDevotion startReader() {
        DevotionFrontPage front = Robolectric.buildActivity(DevotionFrontPage.class).setup().get();
        Intent intent = openDevotion(front);
        DailyDevotion reader = Robolectric.buildActivity(DailyDevotion.class, intent).setup().get();
        // The "2 pages" toast serves as the signal that the PDF has loaded, so menu actions only
        // run against a ready reader.
        waitUntil(() -> "2 pages".equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 10000);
        return reader;
    }

    private static void menu(DailyDevotion reader, int item) {
        reader.findViewById(R.id.showBottomDialog).performClick();
        // The item is looked up in the newest dialog, which is the bottom sheet just opened by the
        // click above.
        ShadowDialog.getLatestDialog().findViewById(item).performClick();
        // Gives the chosen action 100 ms to take effect before the caller asserts on it.
        settle(100);
    }

    // ---------------------------------------------------------------- F. daily devotion

    @Test
    public void f1_readDevotion_downloadsKeepsPageNightModeAndVertical() {
        // Stores page 1 before the reader starts, so the later page check tests that the saved
        // page is restored rather than a default.
        context().getSharedPreferences("dailyPagePrefs1", 0).edit().putInt("daily", 1).commit();
        DevotionFrontPage front = Robolectric.buildActivity(DevotionFrontPage.class).setup().get();
        Intent intent = openDevotion(front);
        assertEquals(DailyDevotion.class.getName(), intent.getComponent().getClassName());
        assertEquals("English", intent.getStringExtra("pdf lang"));
        // Opening a language both writes the PDF into external files and records the book in
        // DevotionSqlDB, whose column 0 holds the language name.
        assertTrue(new File(context().getExternalFilesDir(null), "English.pdf").exists());
        try (DevotionSqlDB db = new DevotionSqlDB(context()); Cursor c = db.getOfflineDevotionBooks()) {
            assertTrue(c.moveToFirst());
            assertEquals("English", c.getString(0));
        }

        // The controller is kept so the test can later pause, stop and destroy the reader before
        // going offline.
        ActivityController<DailyDevotion> ctl = Robolectric.buildActivity(DailyDevotion.class, intent).setup();
        DailyDevotion reader = ctl.get();
        waitUntil(() -> "2 pages".equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 10000);
        assertEquals(1, reader.pdfView.getCurrentPage());

        menu(reader, R.id.changeTheme_devotion_allBooks);
        // Taps list position 1 in the theme chooser, and the assertion expects that choice to
        // store dark mode as true.
        latestAlert().getListView().performItemClick(null, 1, 1);
        assertTrue(context().getSharedPreferences("ThemeSelected", 0).getBoolean("dark mode", false));

        menu(reader, R.id.reading_vertical_allBooks);
        waitUntil(() -> !reader.isHorizontalScroll, 10000);
        // Switching to vertical reading must keep the reader on page 1.
        assertEquals(1, reader.pdfView.getCurrentPage());

        // Offline, the saved copy is listed from DevotionSqlDB.
        ctl.pause().stop().destroy();
        // The reader is destroyed first, so the next front page is built from scratch with no
        // connection and has to read the saved copy from DevotionSqlDB.
        offline();
        DevotionFrontPage again = Robolectric.buildActivity(DevotionFrontPage.class).setup().get();
        assertEquals("English", ((TextView) row(again.findViewById(R.id.daily_devotion_list), 0)
                .findViewById(R.id.languageTitle)).getText().toString());
    }

    @Test
    public void f1_failedDownloadOffersReadOnline_andOfflineWithNothingSavedSaysNotAvailable() {
        // Points the English URL at a storage file that does not exist, so the download fails and
        // the failure alert appears instead of a started activity.
        FirebaseDatabase.getInstance().getReference("Devotion/english/url")
                .setValue(com.google.firebase.storage.FirebaseStorage.downloadBase() + "/devotion%2Fmissing.pdf");
        DevotionFrontPage front = Robolectric.buildActivity(DevotionFrontPage.class).setup().get();
        assertNull(openDevotion(front));
        AlertDialog failed = latestAlert();
        assertTrue(alertText(failed).contains("Failed to make book available offline."));
        // The positive button falls back to reading online and passes the URL as the "url" extra.
        click(failed.getButton(AlertDialog.BUTTON_POSITIVE));
        Intent online = shadowOf(front).getNextStartedActivity();
        assertEquals(DailyDevotion.class.getName(), online.getComponent().getClassName());
        assertTrue(online.getStringExtra("url").endsWith("missing.pdf"));

        // The failed download saved nothing, so the offline front page has no rows to show and
        // reports that the devotion is not available.
        offline();
        Robolectric.buildActivity(DevotionFrontPage.class).setup();
        assertTrue(alertText(latestAlert()).contains("Devotion Not available"));
    }

    // F1 again: a restored connection, a new language and a switch to the saved copies list each language once.
    @Test
    public void f1_languagesListedOnceAcrossReloads() {
        // English is already saved locally before the page opens. The test expects two rows after
        // the first load, and the count must stay at two after a reconnect broadcast reloads the
        // list.
        new DevotionSqlDB(context()).addBookToDatabase("English", "", "");
        RecyclerView list = Robolectric.buildActivity(DevotionFrontPage.class).setup().get().findViewById(R.id.daily_devotion_list);
        row(list, 1);
        context().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        settle(300);
        assertEquals(2, list.getAdapter().getItemCount());
        // Adding one language node online raises the count by exactly one, from 2 to 3.
        FirebaseDatabase.getInstance().getReference("Devotion/german").setValue(Map.of("language", "German"));
        settle(300);
        assertEquals(3, list.getAdapter().getItemCount());
        offline();
        context().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        settle(300);
        // Offline, only the single locally saved English copy is listed.
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void f2_shareDevotionPdf() {
        DailyDevotion reader = startReader();
        menu(reader, R.id.shareBook);
        Intent chooser = shadowOf(reader).getNextStartedActivity();
        // The started activity is a chooser, which wraps the actual share intent in EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", share.getType());
        // The stream URI is turned into a string and only its ending is checked, so the test is
        // not tied to the file provider's authority.
        assertTrue(String.valueOf(share.getParcelableExtra(Intent.EXTRA_STREAM)).endsWith("English.pdf"));
    }

    @Test
    public void f3_postDevotionPageToChatRoom() {
        // Registers a local user so the post is allowed. Without this row the reader asks the user
        // to create an account, as the signed-out test shows.
        new UserRegDB(context()).addUserDetails("", "ruth@example.org", "Ruth Bola", "", "");
        DailyDevotion reader = startReader();
        menu(reader, R.id.post_in_chat_fromAllBooks);
        Dialog shot = ShadowDialog.getLatestDialog();
        shot.findViewById(R.id.send_screenshot).performClick();
        waitUntil(() -> texts(reader).stream().anyMatch(t -> t.startsWith("you have opened a new discussion")), 10000);

        // The post lands where the chat room reads, with a Timestamp its queries order on.
        Task<QuerySnapshot> chats = FirebaseFirestore.getInstance().collection("CHAT3")
                .whereEqualTo("user_email", "ruth@example.org").get();
        // The Task completes asynchronously, and getResult on an unfinished Task throws
        // IllegalStateException, so the test waits for completion first.
        waitUntil(chats::isComplete, 5000);
        DocumentSnapshot doc = chats.getResult().getDocuments().get(0);
        assertEquals("share your thought on this. let's discuss", doc.getString("message"));
        assertTrue(doc.get("timestamp") instanceof Timestamp);
        // The screenshot is uploaded, and the stored image reference contains the chat_pics path.
        assertTrue(doc.getString("chat_image").contains("chat_pics"));
    }

    @Test
    public void f3_signedOutUserIsAskedToCreateAnAccount() {
        DailyDevotion reader = startReader();
        menu(reader, R.id.post_in_chat_fromAllBooks);
        ShadowDialog.getLatestDialog().findViewById(R.id.send_screenshot).performClick();
        AlertDialog alert = latestAlert();
        // No user was registered, so sending the screenshot shows the "User not Found" alert.
        assertTrue(alertText(alert).contains("User not Found"));
        click(alert.getButton(AlertDialog.BUTTON_POSITIVE));
        // The positive button sends the user to RegisterPage.
        assertEquals(RegisterPage.class.getName(), shadowOf(reader).getNextStartedActivity().getComponent().getClassName());
    }

    // ---------------------------------------------------------------- G. Bible quiz

    private static void idleFor(int seconds) {
        // Advances the main looper's clock, which runs delayed posts such as the welcome delay and
        // the countdown ticks without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static QuizPage startQuiz() {
        QuizPage page = Robolectric.buildActivity(QuizPage.class).setup().get();
        // Nine seconds of looper time carry the page past its welcome phase. The test then polls
        // until a question is shown.
        idleFor(9);
        waitUntil(() -> ((TextView) page.findViewById(R.id.Question)).length() > 0, 5000);
        return page;
    }

    private static String qNumber(QuizPage page) {
        return ((TextView) page.findViewById(R.id.Qnumber)).getText().toString();
    }

    /** Taps the right option (or a wrong one), then Next. */
    private static void answer(QuizPage page, boolean right) {
        // Reads the correct answer for the current question from the page's own model list, so the
        // test needs no hard-coded answers.
        String ans = page.quizModels.get(page.questionIndex).getAns();
        for (int id : new int[]{R.id.opA, R.id.opB, R.id.opC, R.id.opD}) {
            Button b = page.findViewById(id);
            // Takes the first visible option whose text equals the answer when right is true, or
            // differs from it when right is false. If no button matches, no option is tapped and
            // only Next is pressed.
            if (b.getVisibility() == View.VISIBLE && b.getText().toString().equals(ans) == right) {
                b.performClick();
                break;
            }
        }
        page.findViewById(R.id.next_btn).performClick();
    }

    private static Dialog customDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Checks that the newest dialog is the custom result dialog, identified by its
        // alertMessage view, rather than an AlertDialog.
        assertNotNull(d.findViewById(R.id.alertMessage));
        return d;
    }

    @Test
    public void g1_takeQuiz_thirtyRightAnswersGiveExcellent() {
        QuizPage page = startQuiz();
        assertEquals("Total questions: 1/30", qNumber(page));
        // The allowance of 600 seconds matches the ten minutes given in the rules text.
        assertEquals("time allowed: 600", ((TextView) page.findViewById(R.id.timeAllowed)).getText().toString());
        idleFor(5);
        // After 5 seconds the remaining time is about 595. The prefix check for "59" tolerates the
        // exact tick the timer has reached.
        assertTrue(((TextView) page.findViewById(R.id.timeLeft)).getText().toString().startsWith("time left: 59"));
        for (int i = 0; i < 30; i++) answer(page, true);
        // Each correct answer adds one point, so 30 right answers give a score of 30.
        assertEquals("Score: 30", ((TextView) page.findViewById(R.id.scoreCount)).getText().toString());
        Dialog result = customDialog();
        assertTrue(String.join("|", texts(result.getWindow().getDecorView())).contains("Your Score is 30 Out of 30"));
        // A full score offers to submit the results from the result dialog.
        assertEquals("Submit Results", ((Button) result.findViewById(R.id.positive_btn)).getText().toString());
    }

    @Test
    public void g1_rules_nextNeedsAnAnswer_confidenceLevelCosts_timeUpCollates() {
        QuizPage page = startQuiz();
        // Pressing Next with no option chosen must not advance the quiz.
        page.findViewById(R.id.next_btn).performClick();
        assertEquals("Total questions: 1/30", qNumber(page));
        answer(page, true);
        // The first question's pick is not carried over to the second.
        page.findViewById(R.id.next_btn).performClick();
        assertEquals("Total questions: 2/30", qNumber(page));
        assertEquals(1, page.score);
        while (!"Confidence level".equals(page.quizModels.get(page.questionIndex).getLevel())) answer(page, true);
        int before = page.score;
        answer(page, false);
        assertEquals(before - 1, page.score);

        // Running the full 600 seconds of looper time ends the countdown and raises the time up
        // alert. Its positive button grades the answers given so far.
        idleFor(600);
        AlertDialog timeUp = latestAlert();
        assertTrue(alertText(timeUp).contains("Time up. Collate all answers"));
        click(timeUp.getButton(AlertDialog.BUTTON_POSITIVE));
        Dialog result = customDialog();
        assertTrue(String.join("|", texts(result.getWindow().getDecorView())).contains("Out of 30"));
        click(result.findViewById(R.id.negative_btn));
        // The negative button on the result dialog returns to MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    // G1 again: a quiz node of two questions ends and grades at the second; an empty one closes the quiz.
    @Test
    public void g1_shortAndEmptyQuizNodes() {
        // Reads the seeded quiz node, then rewrites it with only its first two questions, so the
        // quiz length becomes 2.
        Map<?, ?> seeded = (Map<?, ?>) rtdb("quiz");
        FirebaseDatabase.getInstance().getReference("quiz").setValue(Map.of("q01", seeded.get("q01"), "q02", seeded.get("q02")));
        QuizPage page = startQuiz();
        assertEquals("Total questions: 1/2", qNumber(page));
        answer(page, true);
        answer(page, true);
        // Two right answers out of two questions end the quiz at the second question and grade it
        // "2 Out of 2".
        assertTrue(String.join("|", texts(customDialog().getWindow().getDecorView())).contains("Your Score is 2 Out of 2"));

        // With the quiz node removed, loading finds no questions, so the page shows a toast and
        // finishes itself.
        FirebaseDatabase.getInstance().getReference("quiz").removeValue();
        QuizPage empty = Robolectric.buildActivity(QuizPage.class).setup().get();
        idleFor(9);
        settle(300);
        assertTrue(empty.isFinishing());
        assertEquals("No quiz questions are available", ShadowToast.getTextOfLatestToast());
    }

    // G1 again: a quiz left during the welcome fetches nothing and starts no countdown.
    @Test
    public void g1_leavingDuringTheWelcomeStartsNoQuiz() {
        ActivityController<QuizPage> quiz = Robolectric.buildActivity(QuizPage.class).setup();
        // Three seconds is still inside the nine-second welcome phase, so the page is destroyed
        // before its question fetch is due.
        idleFor(3);
        quiz.pause().stop().destroy();
        idleFor(9);
        settle(300);
        assertTrue(quiz.get().quizModels.isEmpty());
        // An empty time allowed shows that no countdown was set up after the page was destroyed.
        assertEquals(0, ((TextView) quiz.get().findViewById(R.id.timeAllowed)).length());
    }

    // G1 again: a connectivity callback during the welcome loads the questions once, with one countdown.
    @Test
    public void g1_questionsLoadOnceAcrossReconnect() {
        QuizPage page = Robolectric.buildActivity(QuizPage.class).setup().get();
        idleFor(3);
        // The reconnect broadcast arrives during the welcome phase, which tests that a second
        // trigger does not start a second load.
        context().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idleFor(9);
        waitUntil(() -> ((TextView) page.findViewById(R.id.timeAllowed)).length() > 0, 5000);
        settle(300);
        // The page must hold the 36 models of a single load.
        assertEquals(36, page.quizModels.size());
        idleFor(600);
        // Exactly one "Time up" alert proves that only one countdown ran. Two timers would show
        // two alerts.
        assertEquals(1, ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof AlertDialog && alertText((AlertDialog) d).contains("Time up")).count());
    }

    // G1 again: the night switch shows the saved night mode, so the first tap turns it off.
    @Test
    public void g1_nightSwitchShowsSavedMode() {
        // Saves night mode 1 before setup, so the switch must start on. A first tap then writes
        // mode 0.
        context().getSharedPreferences("nightLightForQuiz", 0).edit().putInt("mode", 1).commit();
        QuizPage page = Robolectric.buildActivity(QuizPage.class).setup().get();
        click(page.findViewById(R.id.night_mode));
        assertEquals(0, context().getSharedPreferences("nightLightForQuiz", 0).getInt("mode", -1));
    }

    @Test
    public void g1_g3_g4_offline_quizSaysOffline_rankingHidden_builtInRules() {
        offline();
        Robolectric.buildActivity(QuizPage.class).setup();
        // Offline, the quiz page shows the offline alert instead of loading questions.
        assertTrue(alertText(latestAlert()).contains("You're offline"));
        QuizFrontPage front = Robolectric.buildActivity(QuizFrontPage.class).setup().get();
        // The ranking button stays gone while offline.
        assertEquals(View.GONE, front.findViewById(R.id.viewStub_button).getVisibility());
        click(front.findViewById(R.id.quizInfo));
        // The info button still shows the built-in rules text without a connection.
        assertTrue(alertText(latestAlert()).contains("Basic, Advanced and Masters"));
    }

    private static String error(Dialog form, int id) {
        ((TextView) form.findViewById(R.id.submit_name)).performClick();
        CharSequence e = ((TextView) form.findViewById(id)).getError();
        return e == null ? null : e.toString();
    }

    /**
     * Submits the form, then waits for an AlertDialog whose text contains the given title.
     */
    private static Map<?, ?> submitted(Dialog form, String title) {
        click(form.findViewById(R.id.submit_name));
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && alertText(latestAlert()).contains(title), 5000);
        String id = ((TextView) form.findViewById(R.id.contestantIdEditText)).getText().toString();
        // Reads back the contestant's node, keyed by the id shown in the form.
        return (Map<?, ?>) rtdb("topContestants/" + id);
    }

    @Test
    public void g2_submitResult_newThenReturningContestant() {
        QuizPage page = startQuiz();
        for (int i = 0; i < 30; i++) answer(page, true);
        click(customDialog().findViewById(R.id.positive_btn));
        Dialog form = ShadowDialog.getLatestDialog();
        // Submitting an empty form first flags the missing contestant id.
        assertEquals("contestant id is required", error(form, R.id.contestantIdEditText));
        ((EditText) form.findViewById(R.id.contestantIdEditText)).setText("12345");
        // A bare number such as 12345 is rejected as an invalid id.
        assertTrue(error(form, R.id.contestantIdEditText).startsWith("invalid contestant id"));
        // The contestant id button asks for confirmation. Confirming fills in a generated id that
        // ends with "@hbr".
        click(form.findViewById(R.id.contestantId));
        click(latestAlert().getButton(AlertDialog.BUTTON_POSITIVE));
        String id = ((TextView) form.findViewById(R.id.contestantIdEditText)).getText().toString();
        assertTrue(id.endsWith("@hbr"));
        // After the id is valid, validation moves on to the name field and then the country field.
        assertEquals("name is required", error(form, R.id.contestantName));
        ((EditText) form.findViewById(R.id.contestantName)).setText("Ruth Bola");
        assertEquals("click to select your country", error(form, R.id.contestantCountry));
        ((EditText) form.findViewById(R.id.contestantCountry)).setText("Kenya");
        Map<?, ?> result = submitted(form, "Results Submitted");
        assertEquals(30L, ((Number) result.get("points")).longValue());
        // A perfect score of 30 is counted as one five-star result.
        assertEquals(1L, ((Number) result.get("fiveStars")).longValue());
        try (ContestIDstore db = new ContestIDstore(context()); Cursor c = db.getContestIdFromLocalDB()) {
            assertTrue(c.moveToFirst());
            // The generated id is also saved locally, in column 1 of the ContestIDstore cursor.
            assertEquals(id, c.getString(1));
        }

        // Returning: the form comes prefilled; the points add up, the best time stays.
        int firstTime = ((Number) result.get("timeUsed")).intValue();
        // Submits a second result of 28 points that took 60 seconds longer. Expected: points 30 +
        // 28 = 58, one four-star result, and timeUsed kept at the first, lower time.
        new com.renralia.hrmwbkslite.UtilityClass.MyGeneralClass().submitQuizResultDialog(page, "pass", 28, firstTime + 60, "30", "", "");
        Dialog again = ShadowDialog.getLatestDialog();
        assertEquals(id, ((TextView) again.findViewById(R.id.contestantIdEditText)).getText().toString());
        // A returning contestant's id comes prefilled, and the id button is disabled so the id
        // cannot be regenerated.
        assertTrue(!again.findViewById(R.id.contestantId).isEnabled());
        result = submitted(again, "Results Updated");
        assertEquals(58L, ((Number) result.get("points")).longValue());
        assertEquals(1L, ((Number) result.get("fourStars")).longValue());
        assertEquals(firstTime, ((Number) result.get("timeUsed")).intValue());
    }

    @Test
    public void g3_signedInPlayersResultIsRanked() {
        // Registers a local user before the quiz, so the submitted result later appears as the
        // first ranking row.
        new UserRegDB(context()).addUserDetails("", "ruth@example.org", "Ruth Bola", "", "");
        QuizPage page = startQuiz();
        for (int i = 0; i < 30; i++) answer(page, true);
        click(customDialog().findViewById(R.id.positive_btn));
        Dialog form = ShadowDialog.getLatestDialog();
        click(form.findViewById(R.id.contestantId));
        ((EditText) form.findViewById(R.id.contestantName)).setText("Ruth Bola");
        ((EditText) form.findViewById(R.id.contestantCountry)).setText("Kenya");
        submitted(form, "Results Submitted");
        QuizFrontPage front = Robolectric.buildActivity(QuizFrontPage.class).setup().get();
        click(front.findViewById(R.id.viewStub_button));
        assertEquals("Ruth Bola", ((TextView) row(front.findViewById(R.id.recyclerview), 0).findViewById(R.id.nameOfParticipant)).getText().toString());
    }

    @Test
    public void g3_eliteRankingTable_sorts() {
        // Adds a contestant with few points but the lowest time used, so it ranks differently
        // under each sort.
        Map<String, Object> quick = new java.util.HashMap<>();
        quick.put("user_name", "Quick Quinn");
        quick.put("points", 5);
        quick.put("timeUsed", 100);
        FirebaseDatabase.getInstance().getReference("topContestants/quick").setValue(quick);
        QuizFrontPage front = Robolectric.buildActivity(QuizFrontPage.class).setup().get();
        click(front.findViewById(R.id.viewStub_button));
        RecyclerView list = front.findViewById(R.id.recyclerview);
        // The default order puts a higher-scoring entry first. The list shows four rows: the one
        // added here plus three already in the node.
        assertEquals("Grace Ade", ((TextView) row(list, 0).findViewById(R.id.nameOfParticipant)).getText().toString());
        assertEquals(4, list.getAdapter().getItemCount());
        // The fastest sort moves the lowest timeUsed entry to the top and changes the table title.
        click(front.findViewById(R.id.fastestSort));
        waitUntil(() -> "Quick Quinn".equals(((TextView) row(list, 0).findViewById(R.id.nameOfParticipant)).getText().toString()), 5000);
        assertEquals("Elite ranking table-Quickest time",
                ((TextView) front.findViewById(R.id.eliteRankingTableTextview)).getText().toString());
    }

    // G3 again: positions 21 to 23 read 21st, 22nd, 23rd; 11th to 13th stay "th".
    @Test
    public void g3_rankingPositionSuffixes() {
        // Twenty added contestants plus the three already present give 23 rows, enough to reach
        // the 21st to 23rd positions.
        for (int i = 1; i <= 20; i++)
            FirebaseDatabase.getInstance().getReference("topContestants/c" + i).setValue(Map.of("user_name", "C" + i, "points", i));
        QuizFrontPage front = Robolectric.buildActivity(QuizFrontPage.class).setup().get();
        click(front.findViewById(R.id.viewStub_button));
        RecyclerView list = front.findViewById(R.id.recyclerview);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 23, 10000);
        idleFor(1);
        for (String want : new String[]{"11th", "12th", "13th", "21st", "22nd", "23rd"}) {
            // The first two digits of each label give the 1-based position, so "21st" reads child
            // 20. All 23 rows must be laid out as children for this lookup to work.
            assertEquals("POSITION: " + want, ((TextView) list.getChildAt(Integer.parseInt(want.substring(0, 2)) - 1)
                    .findViewById(R.id.positionTextview)).getText().toString());
        }
    }

    // G3 again: with the ranking open, a connectivity callback leaves its button gone, so it can't be tapped twice.
    @Test
    public void g3_rankingOpensOnce() {
        QuizFrontPage front = Robolectric.buildActivity(QuizFrontPage.class).setup().get();
        View ranking = front.findViewById(R.id.viewStub_button);
        // Opening the ranking hides its button. The broadcast that follows must not bring it back.
        click(ranking);
        context().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        settle(300);
        assertEquals(View.GONE, ranking.getVisibility());
    }

    @Test
    public void g4_quizRules() {
        QuizFrontPage front = Robolectric.buildActivity(QuizFrontPage.class).setup().get();
        click(front.findViewById(R.id.quizInfo));
        waitUntil(() -> ShadowDialog.getLatestDialog() != null, 5000);
        // The rules popup text begins with the question count and the time limit.
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.popViewText)).getText().toString()
                .startsWith("Answer 30 questions in 10 minutes."));
    }

    @Test
    public void g5_answerSheets() {
        QuizFrontPage front = Robolectric.buildActivity(QuizFrontPage.class).setup().get();
        click(front.findViewById(R.id.moreVert));
        android.widget.PopupMenu menu = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
        // Calls the popup menu's listener directly with the answers item, so no menu view needs
        // tapping.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.answers));
        settle(200);
        Dialog sheet = ShadowDialog.getLatestDialog();
        // The sheet title carries the number of answer sheets loaded, and the test polls until it
        // reads 4.
        waitUntil(() -> "Answer sheets (4)".equals(((TextView) sheet.findViewById(R.id.textview)).getText().toString()), 5000);
        View first = row(sheet.findViewById(R.id.recyclerview), 0);
        assertEquals("Answer: Noah", ((TextView) first.findViewById(R.id.answers)).getText().toString());
        // The info icon opens a popup that explains what the answer sheets are for.
        click(sheet.findViewById(R.id.infoIcon));
        waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.popViewText) != null, 5000);
        assertEquals("Answer sheets of past questions, to help you prepare.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.popViewText)).getText().toString());
    }

    @Test
    public void g6_shareQuizAndCopyContestantId() {
        // Saves a contestant locally, so the front page shows the id and the "name from country"
        // handle on setup.
        new ContestIDstore(context()).saveContestIdToLocalDB("0042@hbr", "Ruth Bola", "Kenya");
        QuizFrontPage front = Robolectric.buildActivity(QuizFrontPage.class).setup().get();
        assertEquals("Contestant ID: 0042@hbr", ((TextView) front.findViewById(R.id.contestant_id)).getText().toString());
        assertEquals("Ruth Bola from Kenya", ((TextView) front.findViewById(R.id.contestant_handle)).getText().toString());
        click(front.findViewById(R.id.share));
        Intent share = shadowOf(front).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The share chooser wraps a text intent whose EXTRA_TEXT carries the quiz link.
        assertEquals("https://quiz-share.example/biblequiz", share.getStringExtra(Intent.EXTRA_TEXT));
        click(front.findViewById(R.id.contestant_id));
        android.content.ClipboardManager clip = context().getSystemService(android.content.ClipboardManager.class);
        // Tapping the contestant id copies it to the clipboard as plain text.
        assertEquals("0042@hbr", clip.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
