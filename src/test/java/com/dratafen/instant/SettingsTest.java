/*
 * Robolectric tests that drive MainActivity's settings screen, about and legal pages, backend
 * version rows, remote config on return from the background, and the terms, rating and review
 * prompts. The tests read private state of the activity and its adapters through the reflective
 * field helper, find preferences through the activity's preferencesFragment, and press dialogs by
 * matching their message text against the latest ShadowAlertDialog. Version-row tests give the app
 * a build number of its own, post a row for it to the backend and delete that row in finally, so
 * the row does not reach other tests. Remote-config tests write a properties file, point the
 * system property remoteconfig.file at it and clear that property in finally. Started intents are
 * taken from the shadow's queue in order, so a search with started() uses up every intent it
 * passes over.
 */
package com.dratafen.instant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;

import com.parse.ParseUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class SettingsTest extends AppCase {

    // ---- settings ----

    @Test
    public void settingsShowLogoutAndTheUserWhenLoggedIn() throws Exception {
        // The login happens before the activity starts, so the settings screen is built with the
        // logged-in preferences rather than loginButton.
        ParseUser.logIn("demo", "demo1234");
        MainActivity main = startMain();
        main.BtnGoSettings(null);
        assertNull(pref(main, "loginButton"));
        assertNotNull(pref(main, "logoutButton"));
        assertTrue(pref(main, "loggedInAsPref").getSummary().toString().endsWith(": Demo"));
        assertEquals(main.getString(R.string.str_version) + ": 1.6.6", pref(main, "versionPref").getSummary().toString());
        // Logout goes through a confirmation dialog; only after its positive button is pressed
        // does the test wait for the change.
        pref(main, "logoutButton").performClick();
        confirm(main.getString(R.string.str_suretologout));
        // Success is the current user's username no longer being demo; getUsername is called on
        // the current user directly, so the wait expects a user object to be present after logout.
        assertTrue(runUntil(() -> !"demo".equals(ParseUser.getCurrentUser().getUsername()), 60000));
        assertNotNull(pref(main, "loginButton"));
    }

    @Test
    public void searchLanguageForcesTheRunningOneAndRefetchesPopular() {
        MainActivity main = startMain();
        main.BtnGoSettings(null);
        // Clicking the group preference opens the screen that holds the per-language checkboxes,
        // which pref can then find.
        pref(main, "languagesForPopular").performClick();
        CheckBoxPreference english = (CheckBoxPreference) pref(main, "languageForPopular1");
        // The first language is both checked and disabled, so the user cannot switch off the
        // language the search runs in.
        assertTrue(english.isChecked() && !english.isEnabled());
        // Item 3 of the online pager is the tab whose list the names helper reads as Popular here.
        page(main, 3);
        assertTrue(runUntil(() -> names(main, "Popular").contains("rimshot"), 60000));
        assertFalse(names(main, "Popular").contains("goal"));
        // Turning on a second language must drop the cached popular list (field becomes null), so
        // the next visit to the tab refetches with both languages and a clip that was absent
        // before, goal, appears.
        pref(main, "languageForPopular2").performClick();
        assertNull(field(main, "onlineButtonsPopular"));
        main.MenuBack();
        page(main, 3);
        assertTrue(runUntil(() -> names(main, "Popular").contains("goal"), 60000));
    }

    @Test
    public void deleteAllLocalContentEmptiesMySoundsAndRelaunches() throws Exception {
        MainActivity main = startMain();
        // The liked clip is taken from the featured list, so the list must have loaded before
        // get(0) can succeed.
        assertTrue(runUntil(() -> !names(main, "Featured").isEmpty(), 60000));
        ((List<Clips>) field(main, "onlineButtonsFeatured")).get(0).AddLiked();
        assertTrue(runUntil(() -> mySounds(main) > 0, 60000));
        // A file written into the cache directory gives the deletion something to remove, so an
        // empty directory afterwards proves it deleted files and did not just find none.
        new FileWriter(new File(main.getCacheDir(), "junk")).append("x").close();
        main.BtnGoSettings(null);
        // The button's summary is expected to begin with the cache-size label, shown before
        // anything is deleted.
        assertTrue(pref(main, "deletealllocalButton").getSummary().toString().startsWith(main.getString(R.string.str_cachesize)));
        pref(main, "deletealllocalButton").performClick();
        confirm(main.getString(R.string.str_doyouwanttodeletealllocal));
        assertEquals(0, main.getCacheDir().list().length);
        assertRelaunched(main);
        // A fresh activity still showing zero My Sounds shows the liked clip was removed from
        // storage and not only from the old activity's adapter.
        MainActivity again = startMain();
        assertEquals(0, mySounds(again));
    }

    @Test
    public void featuredSortingAlphabeticalReordersFeatured() {
        MainActivity main = startMain();
        assertTrue(runUntil(() -> names(main, "Featured").size() > 1, 60000));
        main.BtnGoSettings(null);
        ListPreference sorting = (ListPreference) pref(main, "featuredsorting");
        // This mirrors what the preference does on a user's pick: the value is set only when the
        // change listener accepts it; "1" is the entry whose summary is the alphabetical label
        // checked below.
        if (sorting.callChangeListener("1")) sorting.setValue("1");
        assertEquals(main.getString(R.string.str_orderalphabetically), sorting.getSummary().toString());
        // The condition holds when the names already equal their case-insensitive sort, e.g. [b,
        // A] sorts to [A, b] and keeps the wait going; size greater than one stops an empty or
        // single-clip list from passing trivially.
        assertTrue(runUntil(() -> {
            List<String> n = names(main, "Featured");
            List<String> sorted = new ArrayList<>(n);
            sorted.sort(String.CASE_INSENSITIVE_ORDER);
            return n.size() > 1 && n.equals(sorted);
        }, 60000));
    }

    @Test
    public void appLanguageChangeRelaunchesInThatLanguage() {
        MainActivity main = startMain();
        main.BtnGoSettings(null);
        ListPreference language = (ListPreference) pref(main, "language");
        // The listener returns false, so the preference does not store the value itself; the
        // stored "es" checked below must come from the confirmed dialog.
        assertFalse(language.callChangeListener("es"));
        confirm(main.getString(R.string.str_changelangrestart));
        assertEquals("es", PreferenceManager.getDefaultSharedPreferences(main).getString("language", ""));
        assertRelaunched(main);
        try {
            MainActivity again = startMain();
            // Reading the drawer's settings title from the relaunched activity checks that its
            // resources load in Spanish.
            assertEquals("Ajustes", ((NavigationView) again.findViewById(R.id.mainnavigation)).getMenu()
                    .findItem(R.id.nav_settings).getTitle().toString());
        } finally {
            // The default locale is reset in finally so a Spanish default cannot carry over into
            // later tests, even when an assertion above fails.
            java.util.Locale.setDefault(java.util.Locale.US);
        }
    }

    @Test
    public void familyFilterHidesTheInappropriateClipWhenLeavingSettings() {
        MainActivity main = startMain();
        // Item 4 of the pager is the tab read as New, where the test expects the clip named bad
        // word before the filter is on.
        page(main, 4);
        assertTrue(runUntil(() -> names(main, "New").contains("bad word"), 60000));
        main.BtnGoSettings(null);
        pref(main, "familyfilter").performClick();
        // The filter is expected to apply on leaving settings, which is why MenuBack comes before
        // the wait.
        main.MenuBack();
        // Requiring a non-empty list too shows the list was reloaded without the clip, not merely
        // cleared.
        assertTrue(runUntil(() -> !names(main, "New").contains("bad word")
                && !names(main, "New").isEmpty(), 60000));
    }

    // ---- about and legal ----

    @Test
    public void aboutOpensTheDmcaPageInApp() {
        MainActivity main = startMain();
        // The drawer helper calls the selection handler directly with the menu item instead of
        // tapping the drawer.
        drawer(main, R.id.nav_about);
        assertTrue(((View) field(main, "aboutMenu")).isShown());
        main.BtnGoDMCA(null);
        WebView dmca = main.findViewById(R.id.dmcaWebView);
        // The DMCA page is loaded from a raw resource into the activity's own WebView, not through
        // a started activity.
        assertEquals("file:///android_res/raw/dmca.htm", shadowOf(dmca).getLastLoadedUrl());
        assertTrue(dmca.isShown());
    }

    @Test
    public void termsAndPrivacyOpenTheirPagesInWebViewActivity() {
        MainActivity main = startMain();
        main.BtnGoTOS(null);
        // Each button press queues one started intent and getNextStartedActivity takes them in
        // order, so the first taken is the terms intent and the second the privacy intent.
        Intent tos = shadowOf(main).getNextStartedActivity();
        main.BtnGoPricacyPolicy(null);
        Intent pp = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), tos.getComponent().getClassName());
        assertEquals("https://company.example/Service_Terms.html", tos.getStringExtra("url"));
        assertEquals("https://company.example/privacy-policy-apps.html", pp.getStringExtra("url"));
        // Building WebViewActivity from the privacy intent checks that the activity loads the URL
        // passed in its url extra.
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, pp).setup().get();
        assertEquals("https://company.example/privacy-policy-apps.html",
                shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    // ---- version configuration on a row of its own build number ----

    @Test
    public void forcedUpdateRowShowsANonCancellableDialog() throws Exception {
        // The row is tied to a build number made for this run, so only this app instance should
        // find it.
        String row = versionRow("{\"updateAvailable\":true,\"forceUpdate\":true}");
        try {
            MainActivity main = startMain();
            assertTrue(runUntil(() -> showing(main.getString(R.string.str_thereisnewversion)) != null, 60000));
            AlertDialog dialog = showing(main.getString(R.string.str_thereisnewversion));
            // A forced update must not be dismissible by back or by touching outside.
            assertFalse(shadowOf(dialog).isCancelable());
            // Pressing the positive button opens the store page, and the dialog is expected to
            // stay on screen afterwards, so the user cannot continue without updating.
            confirm(main.getString(R.string.str_thereisnewversion));
            assertNotNull(started(main, "https://play.google.com/store/apps/details?id=com.dratafen.instant"));
            assertNotNull(showing(main.getString(R.string.str_thereisnewversion)));
        } finally {
            master("DELETE", "classes/AndroidVersionConfig/" + row, null);
        }
    }

    @Test
    public void messageRowWithUrlOffersToOpenIt() throws Exception {
        String row = versionRow("{\"messageAvailable\":true,\"messageStr\":\"Hello users\",\"useUrlField\":true,\"url\":\"https://company.example/news\"}");
        try {
            MainActivity main = startMain();
            assertTrue(runUntil(() -> showing("Hello users") != null, 60000));
            // Confirming the message dialog is expected to open the row's url field.
            confirm("Hello users");
            assertNotNull(started(main, "https://company.example/news"));
        } finally {
            master("DELETE", "classes/AndroidVersionConfig/" + row, null);
        }
    }

    @Test
    public void uploadBlockedRowShowsItsMessageOnTheUploadChooser() throws Exception {
        // An uploadBlockedMessage of 0 is expected to select the first remote block message
        // string, str_uploadblockedremotemsg1.
        String row = versionRow("{\"uploadBlocked\":true,\"uploadBlockedMessage\":0}");
        try {
            ParseUser.logIn("demo", "demo1234");
            MainActivity main = startMain();
            // The flag is read through reflection and unboxed; the test waits for the backend row
            // to set it before opening the chooser.
            assertTrue(runUntil(() -> (boolean) field(main, "uploadIsBlocked"), 60000));
            main.BtnUploadSoundChoose();
            // The message is searched for in the whole visible view tree of the window, since it
            // may not be shown in a dialog.
            assertTrue(runUntil(() -> shows(main.getWindow().getDecorView(), main.getString(R.string.str_uploadblockedremotemsg1)), 60000));
        } finally {
            master("DELETE", "classes/AndroidVersionConfig/" + row, null);
        }
    }

    // ---- remote config on return from background ----

    @Test
    public void newerRemoteVersionOpensMandatoryUpdateOnReturn() throws Exception {
        // The controller is kept, rather than startMain being used, so the test can move the
        // activity through pause, stop and restart itself.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        // Startup is let run before the remote config file is swapped, so the new values are only
        // picked up on the later return.
        run(2000);
        remoteConfig("GPS006_LATEST_VERSION_CODE=10060700\nGPS006_BANNER_UPDATE_MANDATORY=true\n");
        try {
            // Stopping the activity alone does not signal the process going to the background in
            // Robolectric, so the application's onStop is called by hand as the next step.
            c.pause().stop();
            // The process goes to the background as ProcessLifecycleOwner reports it on a device.
            ((InstantButtons) c.get().getApplication()).onStop(ProcessLifecycleOwner.get());
            // Nothing may start on the way into the background; the check is expected only on
            // return.
            assertNull(started(c.get(), UpdateActivity.class.getName()));
            c.restart().start().resume();
            run(500);
            // On resume the app is expected to open UpdateActivity, with mandatory true coming
            // from the BANNER_UPDATE_MANDATORY value.
            Intent update = started(c.get(), UpdateActivity.class.getName());
            assertTrue(update.getBooleanExtra("mandatory", false));
        } finally {
            System.clearProperty("remoteconfig.file");
        }
    }

    // ---- rating, TOS and review ----

    @Test
    public void drawerRateUsOpensTheStoreAndRemembersIt() {
        MainActivity main = startMain();
        drawer(main, R.id.nav_rateus);
        // Rate us is expected both to open the store page and to set alreadyRated so the app stops
        // asking.
        assertNotNull(started(main, "https://play.google.com/store/apps/details?id=com.dratafen.instant"));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("alreadyRated", false));
    }

    @Test
    public void firstStartAsksForTheTermsThenLaterStartsAskToRate() {
        MainActivity main = startMain();
        // On a first start the latest dialog is the terms prompt, already showing without any user
        // action.
        AlertDialog tos = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(tos.isShowing());
        tos.findViewById(R.id.btnContinue).performClick();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("TOSAccepted", false));
        // A second start, with terms accepted, is expected to show the rate prompt instead.
        MainActivity later = startMain();
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(rate.findViewById(R.id.btnRateUsNo));
        rate.findViewById(R.id.btnRateUsNo).performClick();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(later).getBoolean("dontRate", false));
        startMain();
        // A third start after No shows no new dialog: the latest dialog is still the same rate
        // instance.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() == rate);
    }

    @Test
    public void playsAreCountedAndTheTriggerRunsTheInAppReview() throws Exception {
        // The TinyDB singleton is cleared through reflection so a new instance is made for this
        // test instead of one kept from an earlier test.
        Field tiny = TinyDB.class.getDeclaredField("instance");
        tiny.setAccessible(true);
        tiny.set(null, null);
        // Every media source reports a 1000 ms duration and no preparation delay, so an online
        // clip can play through in the test.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // With a trigger of 2, the review is expected after the second counted play: count 1
        // leaves NEW_APP_REVIEWED false, count 2 sets it.
        remoteConfig("GPS006_RATE_ENABLED=true\nGPS006_RATE_US_TRIGGER=2\n");
        try {
            MainActivity main = startMain();
            assertTrue(runUntil(() -> names(main, "Featured").size() > 1, 60000));
            List<Clips> featured = (List<Clips>) field(main, "onlineButtonsFeatured");
            featured.get(0).PlayOnlineClip();
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main);
            assertTrue(runUntil(() -> prefs.getInt("APP_COUNT_COUNT", 0) == 1, 60000));
            assertFalse(prefs.getBoolean("NEW_APP_REVIEWED", false));
            featured.get(1).PlayOnlineClip();
            assertTrue(runUntil(() -> prefs.getInt("APP_COUNT_COUNT", 0) == 2, 60000));
            assertTrue(runUntil(() -> prefs.getBoolean("NEW_APP_REVIEWED", false), 60000));
        } finally {
            System.clearProperty("remoteconfig.file");
        }
    }

    // ---- helpers ----

    private static Preference pref(MainActivity main, String key) {
        // Returns null when no preference with that key is on the fragment's current screen, which
        // the logged-in test uses to tell loginButton is absent.
        return ((PreferencesFragment) field(main, "preferencesFragment")).findPreference(key);
    }

    private static void page(MainActivity main, int item) {
        ((ViewPager) field(main, "onlineViewPager")).setCurrentItem(item);
    }

    private static int mySounds(MainActivity main) {
        // Counts the entries of the My Sounds adapter as it is at the time of the call.
        return ((LocalButtonAdapter) field(main, "localButtonMySoundsAdapter")).getCount();
    }

    private static void drawer(MainActivity main, int item) {
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.mainnavigation)).getMenu().findItem(item));
    }

    /**
     * Only fields declared on the object's own runtime class are found, not inherited ones; a
     * missing name or access failure is rethrown unchecked so tests need not declare it.
     */
    private static Object field(Object o, String name) {
        try {
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static List<String> names(MainActivity main, String list) {
        List<String> out = new ArrayList<>();
        // The adapter's clipsList field is read, so a null list gives an empty result instead of
        // failing.
        List<Clips> clips = (List<Clips>) field(field(main, "onlineButton" + list + "Adapter"), "clipsList");
        // The list is copied before the loop, so changes made to the adapter's list while the
        // names are read cannot break the iteration.
        if (clips != null) for (Clips c : new ArrayList<>(clips)) out.add(c.getName());
        return out;
    }

    /** The showing dialog whose message is the text, or null. */
    private static AlertDialog showing(String message) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Only the latest dialog is checked, so an older dialog still on screen under a newer one
        // is not found.
        return d != null && d.isShowing() && message.contentEquals(shadowOf(d).getMessage()) ? d : null;
    }

    private static void confirm(String message) {
        AlertDialog d = showing(message);
        assertNotNull(d);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Work the button posts is let run before the test checks its effects.
        run(500);
    }

    private static void assertRelaunched(MainActivity main) {
        // A relaunch shows as an intent started for the splash activity's class.
        assertNotNull(started(main, "com.dratafen.SplashActivity"));
    }

    /** The first started intent whose class or data is the given text, or null. */
    private static Intent started(android.app.Activity a, String target) {
        // Every intent taken from the queue is used up, matching or not, so intents started before
        // the match cannot be found by a later call; && binds tighter than ||, so a null component
        // is never dereferenced.
        for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; )
            if (target.equals(i.getDataString()) || i.getComponent() != null && target.equals(i.getComponent().getClassName()))
                return i;
        return null;
    }

    private static boolean shows(View v, String text) {
        // isShown is true only when the view and all its ancestors are visible, so hidden text
        // does not count.
        if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) return true;
        // Children are searched depth first and the first match ends the search.
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    private static void remoteConfig(String text) throws Exception {
        File f = File.createTempFile("remote-config", ".properties");
        // The file is removed when the JVM exits; the property pointing at it is cleared by each
        // test in finally.
        f.deleteOnExit();
        try (FileWriter w = new FileWriter(f)) {
            w.write(text);
        }
        System.setProperty("remoteconfig.file", f.getPath());
    }

    /** Installs the app under a build number of its own and gives that build a version row. */
    private static String versionRow(String fields) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        // A build number of its own, e.g. nanoTime 123456789012 gives 6789012 after the modulo and
        // a versionCode of 26789012.
        info.versionCode = 20000000 + (int) (System.nanoTime() % 10000000);
        shadowOf(app.getPackageManager()).installPackage(info);
        // The build number is put in as the first key, e.g. {"forceUpdate":true} becomes
        // {"buildVersion":26789012,"forceUpdate":true}.
        String body = fields.replaceFirst("\\{", "{\"buildVersion\":" + info.versionCode + ",");
        String answer = master("POST", "classes/AndroidVersionConfig", body);
        // The regex keeps only the objectId value of the answer; when the answer holds no
        // objectId, the whole answer is returned unchanged.
        return answer.replaceAll(".*\"objectId\":\"([^\"]+)\".*", "$1");
    }
}
