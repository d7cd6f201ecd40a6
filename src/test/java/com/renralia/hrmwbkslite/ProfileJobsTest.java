/*
 * Robolectric tests that drive the register, log-in, password-reset, profile-update and
 * profile-page screens from taps through to what is stored. Before each test, setUp starts a local
 * account server and a GreenMail SMTP server and publishes their addresses in system properties,
 * then resets app state with AppTestSupport.freshStart. The helpers type into and tap views of
 * either an activity or a dialog, idling the main looper after each tap. Results are read back
 * from views, the locally stored user, SharedPreferences, Realtime Database nodes and received
 * mail. Tests that need an existing account first create it on the server by posting to /register.
 */
package com.renralia.hrmwbkslite;

import static com.renralia.hrmwbkslite.AppTestSupport.context;
import static com.renralia.hrmwbkslite.AppTestSupport.texts;
import static com.renralia.hrmwbkslite.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.FirebaseStorage;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.renralia.hrmwbkslite.UtilityClass.GeneralFunctionalClass;
import com.renralia.hrmwbkslite.UtilityClass.UserRegDB;
import com.renralia.hrmwbkslite.adapter.BlogPostAdapter;
import com.renralia.hrmwbkslite.newActivities.ResetPassword;
import com.renralia.hrmwbkslite.newActivities.UpdateMyProfile;
import com.renralia.hrmwbkslite.newActivities.UserProfilePage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import standin.server.AccountServer;

@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {
    /**
     * Email used for every account these tests create; the Realtime Database key read back for it
     * is "annexampleorg", the same address with '@' and '.' removed.
     */
    private static final String ANN = "ann@example.org";
    private GreenMail mail;

    @Before
    public void setUp() throws Exception {
        // post() builds its URLs from this same property, so seeding requests from the tests and
        // requests from the app reach the same server.
        System.setProperty("hrmw.connectere.domain", AccountServer.start());
        // Port 0 lets the operating system pick a free port; the port actually bound is read back
        // and published below.
        mail = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        mail.start();
        System.setProperty("hrmw.smtp.host", "127.0.0.1");
        System.setProperty("hrmw.smtp.port", String.valueOf(mail.getSmtp().getPort()));
        System.setProperty("hrmw.smtp.from", "noreply@bookreader.example");
        AppTestSupport.freshStart();
    }

    @After
    public void tearDown() {
        // Both servers are stopped after every test, so no account or mail carries over into the
        // next one.
        mail.stop();
        AccountServer.stop();
    }

    // ---------------------------------------------------------------- helpers

    private static int post(String path, String json) throws Exception {
        // Synchronous request that returns only the HTTP status; try-with-resources closes the
        // response body. It is used both to seed accounts and to check a password through /auth,
        // where 200 means it was accepted.
        Request request = new Request.Builder().url(System.getProperty("hrmw.connectere.domain") + path)
                .post(RequestBody.create(json, MediaType.get("application/json"))).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return response.code();
        }
    }

    /** An account on the server, as RegisterPage would have made it. */
    private static void account(String pic) throws Exception {
        // The JSON is assembled by string concatenation, so pic must not contain quotes; an empty
        // pic makes an account without a picture. The password "secret12!" satisfies the length,
        // digit and special-character rules that registerFormChecksAndExistingAccount exercises.
        post("/register", "{\"userName\":\"Ann\",\"password\":\"secret12!\",\"user_email\":\"" + ANN + "\",\"profile_pic\":\"" + pic + "\"}");
    }

    private static RegisterPage openRegister() {
        // Writes the same value that accepting the terms dialog leaves (see
        // registerWithPictureSignsTheUserIn), so the page opens as it does for a user who has
        // already accepted.
        context().getSharedPreferences("terms", 0).edit().putBoolean("termsofuse", false).commit();
        return Robolectric.buildActivity(RegisterPage.class).setup().get();
    }

    private static View v(Object holder, int id) {
        // Accepts only an Activity or a Dialog; any other holder fails with a ClassCastException.
        return holder instanceof Activity ? ((Activity) holder).findViewById(id) : ((Dialog) holder).findViewById(id);
    }

    private static void type(Object holder, int id, String text) {
        ((TextView) v(holder, id)).setText(text);
    }

    private static void click(Object holder, int id) {
        v(holder, id).performClick();
        // Idling runs the work the tap posted to the main thread before the caller asserts.
        // Network replies can still be in flight afterwards, which is why tests follow with
        // waitUntil.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Object holder, int id) {
        return ((TextView) v(holder, id)).getText().toString();
    }

    private static String error(Object holder, int id) {
        // String.valueOf turns a missing error into "null" instead of throwing.
        return String.valueOf(((TextView) v(holder, id)).getError());
    }

    private static boolean shows(Activity a, String text) {
        return texts(a).stream().anyMatch(t -> t.contains(text));
    }

    private static boolean dialogShows(String text) {
        // Only the most recent dialog is checked, and only while it is showing, so an older dialog
        // that is still open never matches.
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && texts(d.getWindow().getDecorView()).stream().anyMatch(t -> t.contains(text));
    }

    private static GeneralFunctionalClass.User user() {
        // Reads the user stored on the device; its fields are null when nobody is signed in, as
        // registerFormChecksAndExistingAccount asserts.
        return new GeneralFunctionalClass().getUserDetailsOnly(context());
    }

    private static DataSnapshot node(String key) {
        // A one-element array holds the result because the anonymous listener can only capture
        // effectively final locals. onCancelled leaves it null, so the wait below runs its full 5
        // seconds.
        DataSnapshot[] out = new DataSnapshot[1];
        FirebaseDatabase.getInstance().getReference("users/" + key).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override public void onDataChange(@NonNull DataSnapshot snapshot) { out[0] = snapshot; }
            @Override public void onCancelled(@NonNull DatabaseError error) { }
        });
        waitUntil(() -> out[0] != null, 5000);
        return out[0];
    }

    /** Asks for a reset code from the open login dialog and returns the code read from the mail. */
    private String requestCode(Dialog login, int mails) {
        click(login, R.id.resetPassword);
        // mails is the total number of messages expected once this request has been sent, so the
        // second request passes 2 and reads message index 1. The wait needs both the mail and the
        // code prompt before it continues.
        waitUntil(() -> mail.getReceivedMessages().length == mails && dialogShows("Enter the verification code"), 20000);
        Matcher m = Pattern.compile("code: (\\d{6})").matcher(GreenMailUtil.getBody(mail.getReceivedMessages()[mails - 1]));
        assertTrue(m.find());
        return m.group(1);
    }

    private Dialog openLogin(RegisterPage page) {
        // Opens the log-in dialog and fills in only the email, leaving the password to the caller.
        click(page, R.id.login_tv);
        Dialog login = ShadowDialog.getLatestDialog();
        type(login, R.id.email_login, ANN);
        return login;
    }

    // ---------------------------------------------------------------- B1 register

    @Test
    public void registerWithPictureSignsTheUserIn() throws Exception {
        // Built without openRegister, so the terms dialog appears and the test has to accept it.
        RegisterPage page = Robolectric.buildActivity(RegisterPage.class).setup().get();
        AlertDialog terms = (AlertDialog) ShadowDialog.getLatestDialog();
        terms.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The default here is true, so passing proves that accepting the terms wrote false.
        assertFalse(context().getSharedPreferences("terms", 0).getBoolean("termsofuse", true));

        click(page, R.id.imageSelector);
        Intent picker = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        // The picker result is a content Uri whose stream is served from a seed PNG file, so the
        // upload has real image bytes.
        Uri picture = Uri.parse("content://picker.example/images/1");
        shadowOf(page.getContentResolver()).registerInputStreamSupplier(picture, () -> {
            try { return new FileInputStream("stubs/seed/storage/images/user_1.png"); } catch (IOException e) { throw new RuntimeException(e); }
        });
        shadowOf(page).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picture));

        type(page, R.id.email, ANN);
        type(page, R.id.password, "secret12!");
        type(page, R.id.userNameChat, "Ann Obi");
        click(page, R.id.register_btn);
        waitUntil(() -> shows(page, "Your account has been created, Ann Obi"), 20000);

        GeneralFunctionalClass.User user = user();
        assertEquals(ANN, user.regEmail);
        assertEquals("Ann Obi", user.regUserName);
        // The picture was uploaded under the user_profile path and its download URL was saved both
        // locally and on the user's node.
        assertTrue(user.regProfilePic.startsWith(FirebaseStorage.downloadBase() + "/user_profile"));
        Task<Uri> stored = FirebaseStorage.getInstance().getReferenceFromUrl(user.regProfilePic).getDownloadUrl();
        waitUntil(stored::isComplete, 5000);
        assertTrue(stored.isSuccessful());
        assertEquals(user.regProfilePic, node("annexampleorg").child("profile_pic").getValue(String.class));
        assertTrue(context().getSharedPreferences("account with pwd", 0).getBoolean("has pwd", false));
    }

    @Test
    public void registerFormChecksAndExistingAccount() throws Exception {
        // Each tap of register reports the first rule that fails, in this order: email format,
        // password length, digit, special character, then user name.
        RegisterPage page = openRegister();
        type(page, R.id.email, "ann@example");
        click(page, R.id.register_btn);
        assertEquals("Enter a Valid Email address", error(page, R.id.email));
        type(page, R.id.email, ANN);
        String[][] rules = {{"ab1!", "password length should be 8 or more"},
                {"secretsecret!", "Password should contain at least one digit"},
                {"secret123", "Password should contain at least one special character"}};
        for (String[] rule : rules) {
            type(page, R.id.password, rule[0]);
            click(page, R.id.register_btn);
            assertEquals(rule[1], error(page, R.id.password));
        }
        type(page, R.id.password, "secret12!");
        click(page, R.id.register_btn);
        // With the name left empty, a valid form fills the name from the part of the email before
        // '@', giving "ann".
        assertEquals("ann", text(page, R.id.userNameChat));
        click(page, R.id.register_btn);
        // "ann" has 3 characters, one fewer than the minimum of 4, so the next tap rejects it.
        assertEquals("minimum character length is 4 and maximum is 18", error(page, R.id.userNameChat));

        // The account is created on the server only now, so the registration reaches the server
        // and is refused, and nothing is stored on the device.
        account("");
        type(page, R.id.userNameChat, "Ann Obi");
        click(page, R.id.register_btn);
        waitUntil(() -> shows(page, "user account for " + ANN + " already exist"), 20000);
        assertNull(user().regEmail);
    }

    // ---------------------------------------------------------------- B2 log in

    @Test
    public void logInStoresTheAccountLocally() throws Exception {
        account("");
        RegisterPage page = openRegister();
        Dialog login = openLogin(page);
        type(login, R.id.password, "secret12!");
        click(login, R.id.login_button);
        // A successful log-in finishes the register page; the stored name "Ann" comes from the
        // server account, not from the form.
        waitUntil(page::isFinishing, 20000);
        assertEquals("Login successful", ShadowToast.getTextOfLatestToast());
        assertEquals("Ann", user().regUserName);
    }

    @Test
    public void logInUnknownUserWrongPasswordAndNoServer() throws Exception {
        // Three failures in sequence: no account, then a wrong password once the account exists,
        // then no server at all.
        RegisterPage page = openRegister();
        Dialog login = openLogin(page);
        type(login, R.id.password, "secret12!");
        click(login, R.id.login_button);
        waitUntil(() -> dialogShows("User Not Found"), 20000);

        account("");
        type(login, R.id.password, "wrong12!");
        click(login, R.id.login_button);
        waitUntil(() -> "Incorrect password".equals(error(login, R.id.password)), 20000);
        assertNull(user().regEmail);

        AccountServer.stop();
        click(login, R.id.login_button);
        // With the server stopped, the latest dialog is taken as the one shown for the request,
        // and the test only checks that it gets dismissed.
        Dialog progress = ShadowDialog.getLatestDialog();
        waitUntil(() -> !progress.isShowing(), 20000);
    }

    // ---------------------------------------------------------------- B3 reset password

    @Test
    public void resetForgottenPasswordWithMailedCode() throws Exception {
        account("");
        RegisterPage page = openRegister();
        Dialog login = openLogin(page);

        String code = requestCode(login, 1);
        Dialog prompt = ShadowDialog.getLatestDialog();
        // Types a code that always differs from the mailed one: "111111" if the mailed code is
        // "000000", otherwise "000000".
        type(prompt, R.id.alertPrompt, code.equals("000000") ? "111111" : "000000");
        click(prompt, R.id.positive_btn);
        assertTrue(dialogShows("Wrong Otp Code"));

        code = requestCode(login, 2);
        prompt = ShadowDialog.getLatestDialog();
        // The prompt is still open after 100 seconds, while resetCodeExpiresAndResetPageRules
        // shows it closed after 181, so the code lives somewhere between the two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(100));
        assertTrue(prompt.isShowing());
        type(prompt, R.id.alertPrompt, code);
        click(prompt, R.id.positive_btn);
        Intent reset = shadowOf(page).getNextStartedActivity();
        assertEquals(ResetPassword.class.getName(), reset.getComponent().getClassName());

        ResetPassword resetPage = Robolectric.buildActivity(ResetPassword.class, reset).setup().get();
        assertEquals(ANN, text(resetPage, R.id.email_login));
        type(resetPage, R.id.newPassword, "newpass34#");
        type(resetPage, R.id.confirmPassword, "newpass34#");
        click(resetPage, R.id.changePassword);
        waitUntil(() -> shows(resetPage, "Your password has been changed."), 20000);
        // A 200 from /auth with the new password shows that the server's copy of the password
        // changed.
        assertEquals(200, post("/auth", "{\"password\":\"newpass34#\",\"user_email\":\"" + ANN + "\"}"));
    }

    @Test
    public void resetCodeExpiresAndResetPageRules() throws Exception {
        RegisterPage page = openRegister();
        Dialog login = openLogin(page);
        // No account exists, yet a code is still mailed and its prompt shown.
        requestCode(login, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(181));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // On expiry the stored code is overwritten with an empty string rather than removed.
        assertEquals("", context().getSharedPreferences("otp prefs", 0).getString("stored otp", null));

        ResetPassword resetPage = Robolectric.buildActivity(ResetPassword.class,
                new Intent(context(), ResetPassword.class).putExtra("email", ANN)).setup().get();
        type(resetPage, R.id.newPassword, "newpass34#");
        type(resetPage, R.id.confirmPassword, "newpass35#");
        click(resetPage, R.id.changePassword);
        // The mismatch is caught on the device; once the two fields match, the request goes to the
        // server, which has no account for the email.
        assertEquals("Password should be the same as the new password", error(resetPage, R.id.confirmPassword));
        type(resetPage, R.id.confirmPassword, "newpass34#");
        click(resetPage, R.id.changePassword);
        waitUntil(() -> dialogShows("No account was found for " + ANN), 20000);
    }

    // ---------------------------------------------------------------- B4 update profile

    @Test
    public void updateProfileKeepsTheOldPicture() throws Exception {
        // The same URL is stored on the server and on the device, so the test can check that an
        // update without a new picture keeps it in both places.
        String pic = FirebaseStorage.downloadBase() + "/images%2Fuser_1.png";
        account(pic);
        new UserRegDB(context()).addUserDetails("", ANN, "Ann", pic, "");
        UpdateMyProfile page = Robolectric.buildActivity(UpdateMyProfile.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ANN, text(page, R.id.update_email));
        // Hidden password input and a visible change-password button are what the page shows for
        // an account that already has a server password.
        assertEquals(View.GONE, page.findViewById(R.id.passwordInputLayout).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.changePassword).getVisibility());

        type(page, R.id.updateUserName_chat, "Ann Obi");
        type(page, R.id.about_text, "Choir and Bible study.");
        click(page, R.id.updateProfile_btn);
        waitUntil(() -> shows(page, "Your profile has been updated."), 20000);
        assertEquals("Ann Obi", user().regUserName);
        assertEquals(pic, user().regProfilePic);
        DataSnapshot node = node("annexampleorg");
        assertEquals("Choir and Bible study.", node.child("bio").getValue(String.class));
        assertEquals(pic, node.child("profile_pic").getValue(String.class));
    }

    @Test
    public void updateProfileWithoutServerPasswordAsksForOne() {
        new UserRegDB(context()).addUserDetails("", "grace@example.org", "Grace Ade", "", "");
        UpdateMyProfile page = Robolectric.buildActivity(UpdateMyProfile.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The bio shown is not written by this test; it comes from the seeded data for this
        // address.
        assertEquals("Reader, singer and Sunday school teacher.", text(page, R.id.about_text));
        assertEquals(View.GONE, page.findViewById(R.id.changePassword).getVisibility());
        click(page, R.id.updateProfile_btn);
        // An empty password is reported first here, but on the second tap, with the password still
        // empty, the name error is shown, so the name is checked before the password.
        assertEquals("password field is required", error(page, R.id.password));
        type(page, R.id.updateUserName_chat, "");
        click(page, R.id.updateProfile_btn);
        assertEquals("Name field should not be empty", error(page, R.id.updateUserName_chat));
    }

    // ---------------------------------------------------------------- B5 profile page

    @Test
    public void ownProfilePageShowsDetailsPostsShortsAndButtons() {
        new UserRegDB(context()).addUserDetails("", "grace@example.org", "Grace Ade", "", "");
        UserProfilePage page = Robolectric.buildActivity(UserProfilePage.class,
                new Intent(context(), UserProfilePage.class).putExtra("user ref", "grace@example.org")).setup().get();
        RecyclerView shorts = page.findViewById(R.id.shortsRecyclerview);
        // The counts below (3 posts, 3 shorts, 6 grid items, two images on blogpost1001) all come
        // from the seeded data for this user.
        waitUntil(() -> shorts.getAdapter() != null && shows(page, "3 posts"), 20000);
        assertTrue(shows(page, "Grace Ade"));
        assertTrue(shows(page, "Reader, singer and Sunday school teacher."));
        assertEquals(3, shorts.getAdapter().getItemCount());
        assertEquals(6, ((RecyclerView) page.findViewById(R.id.recyclerview)).getAdapter().getItemCount());
        BlogPostAdapter posts = (BlogPostAdapter) ((RecyclerView) page.findViewById(R.id.bloggerPostsCollection)).getAdapter();
        assertEquals(2, posts.blogPostModels.stream().filter(m -> "blogpost1001".equals(m.getPostID())).findFirst().get().getImages().size());
        // The grid buttons card is visible because the profile belongs to the signed-in user;
        // visitorProfileFromShortsAndUnknownUser checks the hidden case.
        assertEquals(View.VISIBLE, page.findViewById(R.id.bp_grid_buttons_cardView).getVisibility());
    }

    @Test
    public void profilePostsListedOnceAfterReconnectAndLetGoOnClose() throws Exception {
        ActivityController<UserProfilePage> controller = Robolectric.buildActivity(UserProfilePage.class,
                new Intent(context(), UserProfilePage.class).putExtra("user ref", "grace@example.org")).setup();
        UserProfilePage page = controller.get();
        waitUntil(() -> shows(page, "3 posts"), 20000);
        // A connectivity broadcast makes the page load again; the post count and list size must
        // stay at 3 rather than doubling.
        context().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppTestSupport.settle(500);
        assertTrue(shows(page, "3 posts"));
        assertEquals(3, ((RecyclerView) page.findViewById(R.id.bloggerPostsCollection)).getAdapter().getItemCount());
        controller.destroy();
        // Reflection reads the private list of live snapshot listeners on the FirebaseFirestore
        // class used in these tests, so the check can prove that destroying the page removes every
        // one of them.
        Field listeners = FirebaseFirestore.class.getDeclaredField("listeners"); // the stand-in's live snapshot listeners
        listeners.setAccessible(true);
        assertEquals(0, ((List<?>) listeners.get(FirebaseFirestore.getInstance())).size());
    }

    @Test
    public void newShortKeepsTheProfileShorts() {
        UserProfilePage page = Robolectric.buildActivity(UserProfilePage.class,
                new Intent(context(), UserProfilePage.class).putExtra("user ref", "grace@example.org")).setup().get();
        RecyclerView shorts = page.findViewById(R.id.shortsRecyclerview);
        waitUntil(() -> shorts.getAdapter() != null && shorts.getAdapter().getItemCount() == 3, 20000);
        // Adding a short owned by the profile's user while the page is open must grow the list
        // from 3 to 4 through the page's live listener.
        FirebaseFirestore.getInstance().collection("shorts").document("short1003").set(Map.of("shorts_id", "short1003",
                "shorts_text", "", "shorts_desc", "Evening hymn", "shorts_email", "grace@example.org", "timestamp", FieldValue.serverTimestamp()));
        waitUntil(() -> shorts.getAdapter().getItemCount() == 4, 5000);
    }

    @Test
    public void visitorProfileFromShortsAndUnknownUser() {
        // The visitor entry passes the page key and the email instead of "user ref", and the
        // owner-only grid buttons stay hidden.
        UserProfilePage page = Robolectric.buildActivity(UserProfilePage.class, new Intent(context(), UserProfilePage.class)
                .putExtra("blogger page id", "graceexampleorg").putExtra("blogger email", "grace@example.org")).setup().get();
        waitUntil(() -> shows(page, "Grace Ade") && shows(page, "3 posts"), 20000);
        assertEquals(View.GONE, page.findViewById(R.id.bp_grid_buttons_cardView).getVisibility());

        Robolectric.buildActivity(UserProfilePage.class,
                new Intent(context(), UserProfilePage.class).putExtra("user ref", "nobody@example.org")).setup();
        waitUntil(() -> dialogShows("Restricted Mode"), 20000);
    }
}
