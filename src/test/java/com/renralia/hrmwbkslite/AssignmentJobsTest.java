/*
 * Robolectric tests that drive the assignment screens end to end: reading the brief from the main
 * drop-down, keeping yearly records in the local AssignmentRecordDB table, listing them, backing
 * them up to the Realtime Database and restoring them with a code sent by mail. Before each test,
 * a GreenMail SMTP server starts on a free local port. System properties point the app's outgoing
 * mail at that server, and freshStart reloads the seeded stores. The static helpers change a view
 * and then idle the main looper, so the posted results (Snackbars, dialogs, started activities)
 * are in place before the next assertion. requestCode and enterCode work together: the first reads
 * the six-digit code from the newest mail, and the second types it into the prompt dialog.
 */
package com.renralia.hrmwbkslite;

import static com.renralia.hrmwbkslite.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.FirebaseDatabase;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.renralia.hrmwbkslite.UtilityClass.AssignmentInfo;
import com.renralia.hrmwbkslite.UtilityClass.AssignmentRecordDB;
import com.renralia.hrmwbkslite.UtilityClass.DisplayAssignmentPdf;
import com.renralia.hrmwbkslite.UtilityClass.DivineAssignmentUtilityClass;
import com.renralia.hrmwbkslite.UtilityClass.NetworkChangeReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.time.Duration;
import java.util.function.LongSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class AssignmentJobsTest {
    static final String MAIL = "ann.obi@example.org";
    static final String BACKUP = "[{\"year\":\"2023\",\"UserName\":\"Ann\",\"country\":\"Ghana\",\"city\":\"Accra\",\"messages\":\"12\","
            + "\"souls\":\"3\",\"prayerTime\":\"2h\",\"book\":\"Prayer Life\",\"bible\":\"John\",\"fastingCount\":\"4\",\"otherDetails\":\"-\"}]";
    /**
     * A new server for each test, so received mails are counted from zero within a test.
     */
    GreenMail mail;

    @Before
    public void setUp() {
        // Port 0 lets GreenMail choose a free port; the real port is read back just below.
        mail = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        mail.start();
        // These properties must be set before the app sends mail; requestCode depends on the mail
        // reaching this server.
        System.setProperty("hrmw.smtp.host", "127.0.0.1");
        System.setProperty("hrmw.smtp.port", String.valueOf(mail.getSmtp().getPort()));
        System.setProperty("hrmw.smtp.from", "noreply@bookreader.example");
        freshStart();
    }

    @After
    public void tearDown() {
        // Stops the port this test used, because setUp starts a new server every time.
        mail.stop();
    }

    /**
     * Sets the text directly without idling the looper; nothing runs until the next click or idle.
     */
    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Runs the work the click posted, such as a Snackbar or a started activity, so callers can
        // assert at once.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static boolean shows(Activity a, String text) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // a queued Snackbar waits for the last one to leave
        // Matches on a substring in every visible TextView of the window, so a message can be
        // checked without its full wording.
        return texts(a).stream().anyMatch(t -> t.contains(text));
    }

    /**
     * Opens the overflow menu from the moreVert button and calls the latest popup's item listener
     * with the chosen item, as a tap on that item would.
     */
    static void menu(DivineAssignmentRecord a, int item) {
        click(a, R.id.moreVert);
        android.widget.PopupMenu pop = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(pop).getOnMenuItemClickListener().onMenuItemClick(pop.getMenu().findItem(item));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Assumes the newest dialog is an AlertDialog; any other dialog type fails the cast.
     */
    static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Opens a new helper on each call; callers close the cursor with try-with-resources.
     */
    static Cursor rows() {
        return new AssignmentRecordDB(context()).getAllRecord();
    }

    /**
     * Fills the fields a record needs; o3 and o4 later assert the prayer time "1h" set here.
     */
    static DivineAssignmentRecord form(String year) {
        DivineAssignmentRecord a = Robolectric.buildActivity(DivineAssignmentRecord.class).setup().get();
        type(a, R.id.yourname, "Ann");
        type(a, R.id.yourLocation, "Ghana");
        type(a, R.id.assignmentYEAR, year);
        type(a, R.id.prayerTime, "1h");
        type(a, R.id.keyEmail, MAIL);
        return a;
    }

    /** Asks for a restore code from the menu and returns the code read from the mail. */
    String requestCode(DivineAssignmentRecord a, int mails) {
        menu(a, R.id.RecoverLostData);
        // mails is the running total for this test because GreenMail keeps every message, so the
        // second request waits for two mails and reads index 1. The wait also needs the prompt
        // dialog, so the code is never typed before it opens.
        waitUntil(() -> mail.getReceivedMessages().length == mails && ShadowDialog.getLatestDialog().findViewById(R.id.alertPrompt) != null, 20000);
        // The code is exactly six digits following "code: " in the mail body.
        Matcher m = Pattern.compile("code: (\\d{6})").matcher(GreenMailUtil.getBody(mail.getReceivedMessages()[mails - 1]));
        assertTrue(m.find());
        return m.group(1);
    }

    /**
     * Types into the newest dialog's prompt and presses its positive button, even if that dialog
     * has already closed.
     */
    static void enterCode(String code) {
        Dialog d = ShadowDialog.getLatestDialog();
        ((TextView) d.findViewById(R.id.alertPrompt)).setText(code);
        d.findViewById(R.id.positive_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    // O1: drop-down "Divine Assignment" → AssignmentInfo → language → the brief from RTDB "Assignment"; offline gets the code's dialog.
    @Test
    public void o1_readTheBrief() {
        // The brief is reached the way a user reaches it: drop-down, then the navigation dialog's
        // list.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.dropdown_menu).performClick();
        settle(200);
        RecyclerView nav = ShadowDialog.getLatestDialog().findViewById(R.id.nav_btn_recyclerView);
        // Clicks every row whose texts include "Divine Assignment"; the started intent is checked
        // just after.
        for (int i = 0; i < nav.getChildCount(); i++)
            if (texts(nav.getChildAt(i)).contains("Divine Assignment")) nav.getChildAt(i).performClick();
        Intent info = shadowOf(main).getNextStartedActivity();
        assertEquals(AssignmentInfo.class.getName(), info.getComponent().getClassName());

        ActivityController<AssignmentInfo> screen = Robolectric.buildActivity(AssignmentInfo.class, info).setup();
        AssignmentInfo a = screen.get();
        while (shadowOf(a).getNextStartedActivity() != null) ; // the home screen's permission request
        click(a, R.id.assignmentInfo);
        AlertDialog languages = (AlertDialog) ShadowDialog.getLatestDialog();
        // The language chooser has six entries; position 1 leads to the French brief asserted
        // below.
        assertEquals(6, languages.getListView().getCount());
        languages.getListView().performItemClick(null, 1, 1);
        Intent brief = null;
        // Polls for up to 5 s, settling 20 ms each round, because the brief arrives from the
        // database asynchronously.
        for (long end = System.currentTimeMillis() + 5000; brief == null && System.currentTimeMillis() < end; settle(20))
            brief = shadowOf(a).getNextStartedActivity();
        DisplayAssignmentPdf pdf = Robolectric.buildActivity(DisplayAssignmentPdf.class, brief).setup().get();
        assertEquals("Divine Assignment (Français)\n1. Priez 30 minutes chaque matin.\n2. Lisez un chapitre des Proverbes par jour.",
                ((TextView) pdf.findViewById(R.id.viewAssignment)).getText().toString());
        // a later change of the brief opens no second viewer
        FirebaseDatabase.getInstance().getReference("Assignment/french url").setValue("Nouveau");
        settle(100);
        assertNull(shadowOf(a).getNextStartedActivity());

        // A null active network means offline. The sticky broadcast is sent again so the screen's
        // NetworkChangeReceiver sees the change.
        shadowOf(context().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        context().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        click(a, R.id.assignmentInfo);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        settle(100);
        // Offline, the language choice opens a dialog with this message instead of the viewer.
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("connect to the internet To get details of assignment"));
        assertNull(shadowOf(a).getNextStartedActivity());
        // leaving the screen lets go of its connectivity receiver
        LongSupplier receivers = () -> shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()
                .stream().filter(r -> r.broadcastReceiver instanceof NetworkChangeReceiver).count();
        // Counts before destroy, so the test expects exactly one fewer receiver and not zero.
        long before = receivers.getAsLong();
        screen.destroy();
        assertEquals(before - 1, receivers.getAsLong());
    }

    // O2: insert, a second insert of the same year, update, a wrong-year delete and a delete.
    @Test
    public void o2_keepAYearlyRecord() {
        DivineAssignmentRecord a = form("2024");
        click(a, R.id.insertRecord);
        assertTrue(shows(a, "New Record Details added successfully"));
        // A second insert for the same year fails; the row count of 1 below confirms that nothing
        // was added.
        click(a, R.id.insertRecord);
        assertTrue(shows(a, "Failed to add Record"));
        type(a, R.id.prayerTime, "3h");
        click(a, R.id.updateRecord);
        assertTrue(shows(a, "Record Updated successfully"));
        try (Cursor c = rows()) {
            assertTrue(c.getCount() == 1 && c.moveToFirst());
            // Column 0 holds the year and column 6 the prayer time, which the update changed from
            // 1h to 3h.
            assertEquals("2024", c.getString(0));
            assertEquals("3h", c.getString(6));
        }
        // The title shows the year of the record last written.
        assertEquals("Assignment records,2024", ((TextView) a.findViewById(R.id.Title_for_db)).getText().toString());
        // The prayer time is also kept in the "myFile" preferences under sPrayers.
        assertEquals("3h", context().getSharedPreferences("myFile", 0).getString("sPrayers", ""));

        // No row exists for 2019, so the delete reports failure and the 2024 row stays.
        type(a, R.id.assignmentYEAR, "2019");
        menu(a, R.id.delete);
        // The delete asks for confirmation first; the positive button carries it out.
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(shows(a, "Failed to delete record"));
        type(a, R.id.assignmentYEAR, "2024");
        menu(a, R.id.delete);
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(shows(a, "The current year Record is deleted"));
        try (Cursor c = rows()) {
            assertEquals(0, c.getCount());
        }
    }

    // O3: "View" lists every year's record.
    @Test
    public void o3_viewAllRecords() {
        DivineAssignmentRecord a = form("2023");
        click(a, R.id.insertRecord);
        type(a, R.id.assignmentYEAR, "2024");
        click(a, R.id.insertRecord);
        click(a, R.id.ViewRecord);
        ViewIndividualRecs list = Robolectric.buildActivity(ViewIndividualRecs.class, shadowOf(a).getNextStartedActivity()).setup().get();
        RecyclerView recs = list.findViewById(R.id.list_of_assignment_records);
        // Two inserts for different years give two rows.
        assertEquals(2, recs.getAdapter().getItemCount());
        // newest first: the top card is 2024's
        assertEquals(java.util.List.of("2024", "Ann", "Ghana", "1h"), texts(recs.getChildAt(recs.getChildCount() - 1)));
    }

    // O4: back up to backups/assignments/<sanitized e-mail>; an empty e-mail gets the field error, an empty table a message.
    @Test
    public void o4_backUpRecords() {
        DivineAssignmentRecord a = form("2024");
        type(a, R.id.keyEmail, MAIL);
        menu(a, R.id.backUp_data);
        // With an empty table, the backup only reports the message. The wait also needs the newest
        // dialog closed, so the next step does not act on it.
        waitUntil(() -> shows(a, "There is no record to back up") && !ShadowDialog.getLatestDialog().isShowing(), 10000);
        click(a, R.id.insertRecord);
        // A single space counts as empty and sets the field error instead of backing up.
        type(a, R.id.keyEmail, " ");
        menu(a, R.id.backUp_data);
        assertEquals("this field should not be empty", ((TextView) a.findViewById(R.id.keyEmail)).getError().toString());
        type(a, R.id.keyEmail, MAIL);
        menu(a, R.id.backUp_data);
        waitUntil(() -> shows(a, "Backup was successful"), 10000);
        // The backup key is the mail address with its dot and at signs removed.
        String json = (String) rtdb("backups/assignments/annobiexampleorg");
        assertTrue(json.contains("\"year\":\"2024\"") && json.contains("\"prayerTime\":\"1h\""));
    }

    // O5: the mailed code restores the backup into the database and the form.
    @Test
    public void o5_restoreWithMailedCode() {
        // Seeds a backup stored as one JSON string at the sanitised key, as o4 writes it.
        FirebaseDatabase.getInstance().getReference("backups/assignments/annobiexampleorg").setValue(BACKUP);
        DivineAssignmentRecord a = Robolectric.buildActivity(DivineAssignmentRecord.class).setup().get();
        type(a, R.id.keyEmail, MAIL);
        enterCode(requestCode(a, 1));
        // Restoring fills the form asynchronously; the year comes from the seeded backup.
        waitUntil(() -> "2023".equals(((TextView) a.findViewById(R.id.assignmentYEAR)).getText().toString()), 10000);
        assertEquals("Accra", ((TextView) a.findViewById(R.id.yourCITY)).getText().toString());
        try (Cursor c = rows()) {
            assertTrue(c.moveToFirst());
            // Column 1 of the restored row holds the user name.
            assertEquals("Ann", c.getString(1));
        }
    }

    // O5 again: a backup of two years restores both rows and reports once, when all are written.
    @Test
    public void o5_restoreOfTwoYearsReportsOnce() {
        FirebaseDatabase.getInstance().getReference("backups/assignments/annobiexampleorg")
                .setValue(BACKUP.replace("}]", "},") + BACKUP.replace("2023", "2024").substring(1));
        DivineAssignmentRecord a = Robolectric.buildActivity(DivineAssignmentRecord.class).setup().get();
        int[] reports = {0, 0};
        // Calls the restore directly, recording how many times the callback fires and how many
        // rows exist at that moment.
        new DivineAssignmentUtilityClass(a, "annobiexampleorg").retrieveDataFromFirebase(restored -> {
            reports[0]++;
            try (Cursor c = rows()) { reports[1] = c.getCount(); }
        });
        waitUntil(() -> reports[0] > 0, 10000);
        // Waits a little longer so that a late second callback would still be counted.
        settle(200);
        // Expects one callback, made after both rows are written.
        assertArrayEquals(new int[]{1, 2}, reports);
    }

    // O5 rules: empty and invalid e-mail, a wrong code, an expired code, and an e-mail with no backup.
    @Test
    public void o5_restoreChecks() {
        DivineAssignmentRecord a = Robolectric.buildActivity(DivineAssignmentRecord.class).setup().get();
        // An empty e-mail field sets this error and sends no mail.
        menu(a, R.id.RecoverLostData);
        assertEquals("this field is required for restoring backups", ((TextView) a.findViewById(R.id.keyEmail)).getError().toString());
        // An address without an at sign gets a Snackbar instead of a field error.
        type(a, R.id.keyEmail, "ann.obi");
        menu(a, R.id.RecoverLostData);
        assertTrue(shows(a, "Enter a valid email address."));

        type(a, R.id.keyEmail, MAIL);
        String code = requestCode(a, 1);
        // Picks a six-digit value that is sure to differ from the mailed code.
        enterCode(code.equals("000000") ? "111111" : "000000");
        assertTrue(shows(a, "Unable to verify User"));

        code = requestCode(a, 2);
        Dialog verify = ShadowDialog.getLatestDialog();
        // 100 s of looper time leaves the prompt open; 81 s more, 181 s in total, closes it, so
        // the code expires between the two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(100));
        assertTrue(verify.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(81));
        assertFalse(verify.isShowing());
        // Expiry closes the prompt without showing the verification message.
        assertFalse(shows(a, "Unable to verify User"));
        // The expired code is refused even though it matches the mail.
        enterCode(code);
        assertTrue(shows(a, "Unable to verify User"));

        // The third request uses a correct, fresh code, but freshStart left no backup under this
        // address.
        enterCode(requestCode(a, 3));
        waitUntil(() -> shows(a, "No backup is associated with the provided email address: " + MAIL), 10000);
    }
}
