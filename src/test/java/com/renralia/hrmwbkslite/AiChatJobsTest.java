/*
 * Robolectric tests of the AI chat screen as a user meets it: asking from the home card, tapping
 * suggestions, a missing key, going offline, the blog editor's assistant, and the history sheet's
 * search, delete, copy, share and show-more actions. Each test begins with freshStart and a
 * non-empty AI key. The helpers click and then idle the main looper so posted work runs, and
 * messages() polls through waitUntil for replies built off the main thread. Stored chat is checked
 * both on screen and straight from ChatHistoryDB, whose rows history() turns into column 2, a
 * colon, then column 1.
 */
package com.renralia.hrmwbkslite;

import static com.renralia.hrmwbkslite.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.FirebaseDatabase;
import com.renralia.hrmwbkslite.Databases.ChatHistoryDB;
import com.renralia.hrmwbkslite.UtilityClass.UserRegDB;
import com.renralia.hrmwbkslite.newActivities.ContentManagement;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AiChatJobsTest {
    /**
     * The exact text the chat shows when it cannot produce a reply; checked after the key is
     * cleared.
     */
    static final String ERROR = "i'm sorry, i can't help you right now";
    /**
     * Set by historySheet so a test can reach the activity that owns the sheet, for example to
     * read the share intent it started.
     */
    ChatGemini g;

    @Before
    public void setUp() {
        // Set before freshStart so every test begins with a key; one test clears it midway, and
        // the next setUp restores it.
        System.setProperty("hrmw.genai.key", "test-key");
        freshStart();
    }

    static void click(View v) {
        // Idling after the click runs whatever the handler posted to the main looper, so the
        // following assertions see its effects.
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The next started activity of the given class, skipping the home screen's permission request. */
    static Intent next(Activity a, Class<?> type) {
        // Drains started intents until one names the wanted class; non-matching intents are
        // consumed along the way, and null means none matched.
        for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; )
            if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) return i;
        return null;
    }

    static ChatGemini chat(Intent intent) {
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // views are laid out for the checks.
        return Robolectric.buildActivity(ChatGemini.class, intent).setup().get();
    }

    static RecyclerView messages(ChatGemini g, int count) {
        RecyclerView list = g.findViewById(R.id.chatRecyclerView);
        // Waits for both the adapter count and the laid-out children because the checks read child
        // views; a count of 2 means the prompt and its reply.
        waitUntil(() -> list.getAdapter().getItemCount() == count && list.getChildCount() == count, 10000);
        return list;
    }

    static List<String> history() {
        List<String> rows = new ArrayList<>();
        // try-with-resources closes the cursor even if reading a row throws.
        try (Cursor c = new ChatHistoryDB(context()).getChatHistory()) {
            while (c.moveToNext()) rows.add(c.getString(2) + ": " + c.getString(1));
        }
        return rows;
    }

    static void menu(ChatGemini g, int item) {
        click(g.findViewById(R.id.moreVertIcon));
        // Robolectric keeps the last popup shown, so the item's click listener can be called
        // directly instead of tapping a drawn popup.
        PopupMenu pop = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(pop).getOnMenuItemClickListener().onMenuItemClick(pop.getMenu().findItem(item));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void setNetwork(android.net.NetworkInfo info) {
        // A null NetworkInfo makes the device look offline; the sticky broadcast tells registered
        // receivers to recheck.
        shadowOf(context().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(info);
        context().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** ChatGemini with its history sheet open; the history holds the given messages. */
    View historySheet(String... msgs) {
        ChatHistoryDB db = new ChatHistoryDB(context());
        // Even indexes are saved as the user and odd ones as the assistant; the day in each stored
        // date is "0" plus the 1-based index, so the third message carries "03", and more than
        // nine messages would give three-digit days.
        for (int i = 0; i < msgs.length; i++) db.saveChatHistory("Mon,Jun 0" + (i + 1) + ",2024 10:00:00.000 UTC", msgs[i], i % 2 == 0 ? "You" : "hbrAi", "");
        g = chat(new Intent(context(), ChatGemini.class));
        menu(g, R.id.chatHistory);
        // Gives the dialog fragment time to attach and inflate before its view is looked up by
        // tag.
        settle(100);
        return ((DialogFragment) g.getSupportFragmentManager().findFragmentByTag("ChatHistory")).getView();
    }

    // J1: the home card sends its prompt to ChatGemini, the reply streams in, both land in ChatHistoryDB.
    @Test
    public void j1_askFromTheHomeCard() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main.findViewById(R.id.sendPrompt));
        // An empty prompt is refused with an error on the field, and no chat is started for it.
        assertEquals("Please enter your prompt", String.valueOf(((TextView) main.findViewById(R.id.editText)).getError()));
        ((TextView) main.findViewById(R.id.editText)).setText("What is faith?");
        click(main.findViewById(R.id.sendPrompt));
        Intent intent = next(main, ChatGemini.class);
        assertEquals("What is faith?", intent.getStringExtra("prompt"));

        ChatGemini g = chat(intent);
        RecyclerView list = messages(g, 2);
        String reply = "You asked: \"What is faith?\". This reply comes from a local stand-in for gemini-1.5-pro";
        // texts() flattens both rows in layout order; the prompt row supplies the first two
        // entries and the reply body sits at index 4, and only its start is compared.
        assertTrue(texts(list).get(4).startsWith(reply));
        assertEquals(List.of("You", "What is faith?"), texts(list).subList(0, 2));
        // An empty streaming view and hidden suggestions show the exchange has finished and the
        // screen has left its opening state.
        assertEquals("", text(g, R.id.streamingResponseText));
        assertEquals(View.GONE, g.findViewById(R.id.suggestionsRecyclerView).getVisibility());
        // One stored row for the prompt and one for the reply, the second authored by the
        // assistant.
        assertEquals(2, history().size());
        assertTrue(history().get(1).startsWith("hbrAi: " + reply));
    }

    // J1 rules: suggestions from RTDB send on tap; no key gives the apology; offline disables send; the blog editor's assistant.
    @Test
    public void j1_suggestionsErrorsOfflineAndBlogAssistant() {
        ChatGemini g = chat(new Intent(context(), ChatGemini.class));
        RecyclerView suggestions = g.findViewById(R.id.suggestionsRecyclerView);
        // Suggestions arrive from the database asynchronously, so the test waits for the wanted
        // one before tapping it.
        waitUntil(() -> texts(suggestions).contains("Give me a verse about peace"), 5000);
        for (int i = 0; i < suggestions.getChildCount(); i++)
            if (texts(suggestions.getChildAt(i)).contains("Give me a verse about peace")) click(suggestions.getChildAt(i));
        assertTrue(texts(messages(g, 2)).contains("Give me a verse about peace"));

        // With an empty key the reply is the fixed apology, not an exception.
        System.setProperty("hrmw.genai.key", "");
        g = chat(new Intent(context(), ChatGemini.class).putExtra("prompt", "Hello"));
        assertEquals(ERROR, texts(messages(g, 2)).get(4));

        // The current network is saved so it can be put back after the offline check.
        android.net.NetworkInfo network = context().getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        setNetwork(null);
        // Offline disables send and shows the offline notice; restoring the network re-enables
        // send and shows the restored notice.
        assertFalse(g.findViewById(R.id.sendPrompt).isEnabled());
        assertTrue(texts(g).contains("You're offline. Check your internet connection and retry"));
        setNetwork(network);
        assertTrue(g.findViewById(R.id.sendPrompt).isEnabled());
        assertTrue(texts(g).contains("internet connection restored"));

        // A registered user whose profile has a userName lets the blog editor's assistant greet by
        // that name in its hint.
        new UserRegDB(context()).addUserDetails("", "mary@example.org", "Mary Ann", "", "Hello");
        FirebaseDatabase.getInstance().getReference("users/maryexampleorg").setValue(Map.of("userName", "Mary Ann"));
        ContentManagement cm = Robolectric.buildActivity(ContentManagement.class).setup().get();
        click(cm.findViewById(R.id.chatHbrAi));
        TextView box = cm.findViewById(R.id.edit_text_chat);
        assertTrue(box.getHint().toString().startsWith("hi Mary Ann"));
        // Sending empty input is refused with an error on the box instead of opening the chat.
        click(cm.findViewById(R.id.sendPrompt));
        assertEquals("Please write something you want me to help you on", String.valueOf(box.getError()));
        box.setText("Help me write about grace");
        click(cm.findViewById(R.id.sendPrompt));
        assertEquals("Help me write about grace", next(cm, ChatGemini.class).getStringExtra("prompt"));
    }

    // J2: the history sheet lists, searches and clears the stored chat.
    @Test
    public void j2_browseSearchAndClearHistory() {
        // Two of the three messages contain "peace" in some letter case, so the case-insensitive
        // search for "PEACE" leaves two rows.
        View sheet = historySheet("A verse about peace", "Peace I leave with you", "Tell me about joy");
        RecyclerView rows = sheet.findViewById(R.id.recyclerview);
        assertEquals(3, rows.getAdapter().getItemCount());
        ((SearchView) sheet.findViewById(R.id.searchView)).setQuery("PEACE", false);
        waitUntil(() -> rows.getAdapter().getItemCount() == 2, 5000);
        // a message deleted during a search stays gone once the search is cleared
        click(rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.delete));
        ((SearchView) sheet.findViewById(R.id.searchView)).setQuery("", false);
        // One of the two hits was deleted during the search, so clearing the query shows three
        // minus one, two rows.
        waitUntil(() -> rows.getAdapter().getItemCount() == 2, 5000);
        ((SearchView) sheet.findViewById(R.id.searchView)).setQuery("Jun 03", false);
        // A date fragment matches only the third message's stored date, so the search covers dates
        // as well as message text.
        waitUntil(() -> rows.getAdapter().getItemCount() == 1, 5000);

        // Clearing asks for confirmation; accepting empties ChatHistoryDB and closes the sheet.
        click(sheet.findViewById(R.id.clearChatHistory));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(100);
        assertEquals(List.of(), history());
        assertFalse(sheet.isAttachedToWindow());

        // With no stored chat the sheet hides both the search field and the clear button.
        View empty = historySheet();
        assertEquals(View.GONE, empty.findViewById(R.id.searchView).getVisibility());
        assertEquals(View.GONE, empty.findViewById(R.id.clearChatHistory).getVisibility());
    }

    // J3: copy, share and delete a message; a long one opens ten lines at a time.
    @Test
    public void j3_copyShareDeleteAndShowMore() {
        // Forty-five lines are more than the 30 shown at first and more than the 40 after one tap
        // adds ten, so the show-more link survives one tap and goes only after the second.
        String longText = String.join("\n", java.util.Collections.nCopies(45, "line"));
        View sheet = historySheet("Copy me", longText);
        RecyclerView rows = sheet.findViewById(R.id.recyclerview);
        View first = rows.findViewHolderForAdapterPosition(0).itemView;
        click(first.findViewById(R.id.copyChat));
        assertEquals("Text copied", ShadowToast.getTextOfLatestToast());
        assertEquals("Copy me", context().getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());
        click(first.findViewById(R.id.share));
        // Sharing starts a chooser; the actual send intent travels inside it as EXTRA_INTENT.
        Intent share = shadowOf(g).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Copy me", share.getStringExtra(Intent.EXTRA_TEXT));

        View second = rows.findViewHolderForAdapterPosition(1).itemView;
        TextView more = second.findViewById(R.id.showMoreText), msg = second.findViewById(R.id.chatmessage);
        assertEquals(View.VISIBLE, more.getVisibility());
        assertEquals(30, msg.getMaxLines());
        click(more);
        assertEquals(40, msg.getMaxLines());
        click(more);
        assertEquals(View.GONE, more.getVisibility());

        // Deleting from the sheet also removes the row from ChatHistoryDB, leaving only the long
        // assistant message.
        click(first.findViewById(R.id.delete));
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals(List.of("hbrAi: " + longText), history());
    }
}
