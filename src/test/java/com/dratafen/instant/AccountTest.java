/*
 * Drives MainActivity's account flows against the local Parse backend. These cover the anonymous
 * user saved at start, registration field checks, registration that upgrades that user, sign-in by
 * name or email, password reset, log-out, and recovery from a session ended on the server. Helpers
 * type into the activity's fields and call its button handlers directly, passing a null view. The
 * tests then poll with runUntil for snackbar texts, user state or mail files. Several tests rely
 * on a demo account the backend already holds. Mails are counted as files the backend writes into
 * MAIL_DIR, so that folder must be the one the server writes to.
 */
package com.dratafen.instant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import android.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;
import com.dratafen.instant.utils.Constants;
import com.parse.ParseAnonymousUtils;
import com.parse.ParseUser;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Random;

public class AccountTest extends AppCase {

    /**
     * Resolved in this order: MAIL_DIR; otherwise STATE_DIR plus "/mail"; otherwise
     * "/tmp/instantbuttons-server/mail". For example, with only STATE_DIR=/srv/s set, mails are
     * read from /srv/s/mail.
     */
    private static final String MAIL_DIR = System.getenv("MAIL_DIR") != null ? System.getenv("MAIL_DIR")
            : (System.getenv("STATE_DIR") != null ? System.getenv("STATE_DIR") : "/tmp/instantbuttons-server") + "/mail";

    /** Mails in the backend's mail folder sent to the address whose subject holds the word. */
    static int mails(String to, String subjectWord) {
        int n = 0;
        // A mail file belongs to an address only when its name ends with "-" plus that address
        // plus ".txt". listFiles returns null when the folder is missing.
        File[] files = new File(MAIL_DIR).listFiles((d, name) -> name.endsWith("-" + to + ".txt"));
        // A missing folder counts as zero mails rather than failing.
        for (File f : files == null ? new File[0] : files) {
            try {
                // The subject is taken from the file's second line. The match is a case-sensitive
                // substring check, so "verify" also matches a longer subject that contains it.
                if (new String(Files.readAllBytes(f.toPath())).split("\n")[1].contains(subjectWord)) n++;
            } catch (java.io.IOException e) {
                throw new RuntimeException(e);
            }
        }
        return n;
    }

    /** Whether a shown text view (a snackbar's, a field's) reads the string. */
    private static boolean shows(View v, String text) {
        // isShown also requires every ancestor to be visible, and the whole text must be equal, so
        // a hidden or partial match does not count.
        if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    private static boolean snack(MainActivity m, int res) {
        // Snackbars are looked for under the activity's coordinator layout, for up to 60 s.
        return runUntil(() -> shows(m.coordinatorLayout, m.getString(res)), 60000);
    }

    private static void type(MainActivity m, int id, String text) {
        ((EditText) m.findViewById(id)).setText(text);
    }

    private static CharSequence error(MainActivity m, int id) {
        return ((EditText) m.findViewById(id)).getError();
    }

    private static MenuItem loginItem(MainActivity m) {
        return ((NavigationView) m.findViewById(R.id.mainnavigation)).getMenu().findItem(R.id.nav_login);
    }

    private static MainActivity startSaved() {
        MainActivity m = startMain();
        // An object id appears only once the automatic user has been saved on the backend, so
        // every test starts from a stored user.
        assertTrue(runUntil(() -> m.parseUser.getObjectId() != null, 60000));
        return m;
    }

    private static void signIn(MainActivity m, String user, String pass) {
        // Choosing the drawer's login item while not registered opens the sign-in form that the
        // next lines fill in.
        m.onNavigationItemSelected(loginItem(m));
        type(m, R.id.editTextSignInUsername, user);
        type(m, R.id.editTextSignInPass, pass);
        m.BtnSignIn(null);
    }

    private static void register(MainActivity m, String user, String email, String pass, String confirm) {
        type(m, R.id.editTextRegUser, user);
        type(m, R.id.editTextRegEmail, email);
        type(m, R.id.editTextRegPass, pass);
        type(m, R.id.editTextRegConfirmPass, confirm);
        m.BtnRegister(null);
    }

    private static Object field(MainActivity m, String name) throws Exception {
        // Only fields declared on MainActivity itself are found, and reading a private one needs
        // setAccessible first.
        java.lang.reflect.Field f = MainActivity.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(m);
    }

    private static String unique(String prefix) {
        // The suffix is always six digits, 100000 to 999999, so unique("NewUser") gives a name
        // such as "NewUser483920". This keeps names and addresses apart across runs against the
        // same backend.
        return prefix + (100000 + new Random().nextInt(900000));
    }

    @Test
    public void automaticAnonymousUserIsSavedAtStartAndNotRegistered() {
        MainActivity m = startSaved();
        assertTrue(ParseAnonymousUtils.isLinked(m.parseUser));
        assertFalse(m.IsRegistered());
        // While the user is anonymous, the drawer item keeps its log-in title.
        assertEquals(m.getString(R.string.str_login), loginItem(m).getTitle().toString());
    }

    @Test
    public void registerChecksTheFieldsInOrder() {
        MainActivity m = startSaved();
        m.BtnGoToRegister(null);
        // Each call leaves one field wrong, and the error shows which check runs first. An empty
        // user name is caught before anything else.
        register(m, "", "", "", "");
        assertEquals(m.getString(R.string.thisfieldisrequired), error(m, R.id.editTextRegUser));
        // 19 characters are too long for a user name.
        register(m, "abcdefghijklmnopqrs", "", "", "");
        assertEquals(m.getString(R.string.usernametoolong), error(m, R.id.editTextRegUser));
        // "a@b" passes the name checks at first. The @ rule on the name is only reported once
        // email and password are both filled (see the "pw" step below).
        register(m, "a@b", "", "", "");
        assertEquals(m.getString(R.string.thisfieldisrequired), error(m, R.id.editTextRegEmail));
        register(m, "a@b", "x", "", "");
        assertEquals(m.getString(R.string.thisfieldisrequired), error(m, R.id.editTextRegPass));
        register(m, "a@b", "x", "pw", "");
        assertEquals(m.getString(R.string.usernameatsign), error(m, R.id.editTextRegUser));
        register(m, "ab", "x", "pw", "");
        assertEquals(m.getString(R.string.emailnotvalid), error(m, R.id.editTextRegEmail));
        // All fields pass except the confirmation, which is reported on the password field.
        register(m, "ab", "x@y.z", "pw", "pw2");
        assertEquals(m.getString(R.string.passwordsdoesnotmatch), error(m, R.id.editTextRegPass));
        run(1000);
        // Since every attempt failed locally, the current user is still the anonymous one.
        assertTrue(ParseAnonymousUtils.isLinked(ParseUser.getCurrentUser()));
    }

    @Test
    public void registerUpgradesTheAnonymousUserSignsInAndMailsTheVerification() throws Exception {
        MainActivity m = startSaved();
        String anonymousId = m.parseUser.getObjectId();
        String name = unique("NewUser");
        String email = name.toLowerCase() + "@example.com";
        m.BtnGoToRegister(null);
        register(m, name, email, "secret1", "secret1");
        assertTrue(snack(m, R.string.loginsuccess));
        assertTrue(m.IsRegistered());
        // The same object id shows that the anonymous user was upgraded in place rather than
        // replaced.
        assertEquals(anonymousId, m.parseUser.getObjectId());
        // The user name is stored in lower case, and the typed spelling is kept in "realusername".
        assertEquals(name.toLowerCase(), m.parseUser.getUsername());
        assertEquals(name, m.parseUser.getString("realusername"));
        // The drawer shows the real name cut to its first 9 characters plus "...". For example,
        // "NewUser483920" becomes "NewUser48...".
        assertEquals(m.getString(R.string.logout) + " - (" + name.substring(0, 9) + "...)", loginItem(m).getTitle().toString());
        // Exactly one verification mail reaches the new address.
        assertTrue(runUntil(() -> mails(email, "verify") == 1, 60000));
    }

    @Test
    public void registerWithATakenNameOrEmailShowsWhyAndStartsANewAnonymousUser() {
        MainActivity m = startSaved();
        String firstId = m.parseUser.getObjectId();
        m.BtnGoToRegister(null);
        // "Demo" is taken by the demo account. A failed registration leaves the app on a new
        // anonymous user, whose id differs from the first.
        register(m, "Demo", unique("x") + "@example.com", "secret1", "secret1");
        assertTrue(snack(m, R.string.usernamealreadytaken));
        assertTrue(runUntil(() -> ParseUser.getCurrentUser().getObjectId() != null
                && !firstId.equals(ParseUser.getCurrentUser().getObjectId()), 60000));
        assertTrue(ParseAnonymousUtils.isLinked(ParseUser.getCurrentUser()));
        // Waits for the first snackbar to go, so that the next one is not held back behind it.
        noSnackbar(m);
        m.BtnGoToRegister(null);
        register(m, unique("Other"), "demo@example.com", "secret1", "secret1");
        assertTrue(snack(m, R.string.emailalreadytaken));
    }

    @Test
    public void signInByUserNameRefusesAWrongPasswordOrUnknownEmail() {
        MainActivity m = startSaved();
        signIn(m, "demo", "wrong");
        assertTrue(snack(m, R.string.loginpassnotvalid));
        assertFalse(m.IsRegistered());
        noSnackbar(m);
        // An unknown email gets the same message as a wrong password.
        signIn(m, "nobody-" + unique("") + "@example.com", "demo1234");
        assertTrue(snack(m, R.string.loginpassnotvalid));
        // Upper-case "DEMO" signs in, so user names are matched regardless of case.
        signIn(m, "DEMO", "demo1234");
        assertTrue(runUntil(m::IsRegistered, 60000));
    }

    @Test
    public void signInByEmailNamesTheUserInTheDrawer() {
        MainActivity m = startSaved();
        signIn(m, "demo@example.com", "demo1234");
        assertTrue(snack(m, R.string.loginsuccess));
        // Signing in by email lands on the lower-case user name, while the drawer shows the real
        // name, which is short enough to appear whole.
        assertEquals("demo", m.parseUser.getUsername());
        assertEquals(m.getString(R.string.logout) + " - (Demo)", loginItem(m).getTitle().toString());
    }

    @Test
    public void resetPasswordChecksTheAddressAndMailsTheUser() throws Exception {
        MainActivity m = startSaved();
        // The address may already hold reset mails from earlier runs, so the count is taken before
        // and the test later expects it to grow.
        int before = mails("demo@example.com", "Password Reset");
        m.BtnGoToSignIn();
        m.BtnForgotPassword(null);
        type(m, R.id.editTextResetPassEmail, "demo");
        m.BtnResetPasswordDo(null);
        // "demo" has no @, so it is rejected on the field before any request is made.
        assertEquals(m.getString(R.string.emailnotvalid), error(m, R.id.editTextResetPassEmail));
        type(m, R.id.editTextResetPassEmail, "demo@example.com");
        m.BtnResetPasswordDo(null);
        assertTrue(snack(m, R.string.passwordresetemail));
        // After the reset request, the sign-in form is shown again.
        assertEquals(View.VISIBLE, m.findViewById(R.id.signInLayout).getVisibility());
        assertTrue(runUntil(() -> mails("demo@example.com", "Password Reset") > before, 60000));
    }

    @Test
    public void resetPasswordOfAnUnknownAddressShowsWrongEmail() {
        MainActivity m = startSaved();
        m.BtnGoToSignIn();
        m.BtnForgotPassword(null);
        type(m, R.id.editTextResetPassEmail, unique("nobody") + "@example.com");
        m.BtnResetPasswordDo(null);
        assertTrue(snack(m, R.string.resetpasswrongemail));
    }

    @Test
    public void logOutAsksThenLeavesANewAnonymousUser() {
        MainActivity m = startSaved();
        signIn(m, "demo", "demo1234");
        assertTrue(runUntil(m::IsRegistered, 60000));
        String demoId = m.parseUser.getObjectId();
        m.onNavigationItemSelected(loginItem(m));
        // Logging out first asks in a dialog; the positive button confirms.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run(100);
        assertEquals(m.getString(R.string.str_login), loginItem(m).getTitle().toString());
        // The logout entry disappears from the settings screen.
        assertNull(m.preferenceScreen.findPreference("logoutButton"));
        // After log-out the app saves a new anonymous user, whose id differs from the demo
        // account's.
        assertTrue(runUntil(() -> m.parseUser.getObjectId() != null && !demoId.equals(m.parseUser.getObjectId()), 60000));
        assertTrue(ParseAnonymousUtils.isLinked(m.parseUser));
        assertFalse(m.IsRegistered());
    }

    /** Signs in and ends that session on the server, so the app's next query meets an invalid session. */
    private static MainActivity startWithEndedSession() throws Exception {
        MainActivity m = startSaved();
        signIn(m, "demo", "demo1234");
        assertTrue(runUntil(m::IsRegistered, 60000));
        // Calls the backend's REST logout with the app's own session token. The server ends that
        // session while the app still holds it.
        HttpURLConnection c = (HttpURLConnection) new URL(Constants.SERVER_URL + "logout").openConnection();
        c.setRequestMethod("POST");
        c.setRequestProperty("X-Parse-Application-Id", Constants.PARSE_APPLICATION_ID);
        c.setRequestProperty("X-Parse-Client-Key", Constants.PARSE_CLIENT_ID);
        c.setRequestProperty("X-Parse-Session-Token", m.parseUser.getSessionToken());
        // Status 200 confirms the session really ended on the server.
        assertEquals(200, c.getResponseCode());
        return m;
    }

    @Test
    public void invalidSessionForcesALogOutAndRetriesTheSearch() throws Exception {
        MainActivity m = startWithEndedSession();
        m.BtnSearch(null);
        type(m, R.id.editTextSearch, "suspense");
        // The search meets the invalid session. The app then falls back to an anonymous user and
        // repeats the search.
        m.BtnSearch(null);
        assertTrue(runUntil(() -> ParseAnonymousUtils.isLinked(m.parseUser) && m.parseUser.getObjectId() != null, 60000));
        assertEquals(m.getString(R.string.str_login), loginItem(m).getTitle().toString());
        assertNull(m.preferenceScreen.findPreference("logoutButton"));
        OnlineButtonAdapter results = (OnlineButtonAdapter) field(m, "onlineButtonPopularAdapter");
        // The repeated search for "suspense" shows one result in the popular list, which is now
        // marked as a search.
        assertTrue(runUntil(() -> m.popularIsSearch && results.getCount() == 1, 60000));
    }

    @Test
    public void invalidSessionRetriesACategorySearchWithoutText() throws Exception {
        MainActivity m = startWithEndedSession();
        // BtnOnlineCategory is handed a new view that carries only the id of the first category
        // button.
        View games = new View(m);
        games.setId(R.id.onlinecategories1);
        m.BtnOnlineCategory(games);
        OnlineButtonAdapter results = (OnlineButtonAdapter) field(m, "onlineButtonPopularAdapter");
        // The repeated category search, without text, ends with two results.
        assertTrue(runUntil(() -> ParseAnonymousUtils.isLinked(m.parseUser) && m.popularIsSearch && results.getCount() == 2, 60000));
    }
}
