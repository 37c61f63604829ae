/*
 * Robolectric tests of actions on server clips from MainActivity's Featured page: playing, play
 * counting, liking, ringtone and notification copies, sharing and reports. They also cover the
 * app's entry points, namely push messages, custom-button and search intents, and audio shared by
 * other apps. Before each test, MediaStoreRows is registered as the "media" provider, so rows the
 * app inserts can be read back and mapped from a URI id to a row. The helpers find laid-out cells
 * by polling the grid's children, open a clip's context menu, read server counters with ParseQuery
 * and read pinned LocalClips by onlineObjectId. Server counters are compared with values read
 * before the action, using at-least checks that hold once the increment arrives.
 */
package com.dratafen.instant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.google.firebase.messaging.RemoteMessage;
import com.parse.ParseQuery;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OnlineClipActionsTest extends AppCase {

    /**
     * Kept on the test so assertions can read the rows the app inserted.
     */
    private MediaStoreRows rows;

    @Before
    public void device() {
        // The player is a static of the app: a new test is a new process.
        MainActivity.mediaPlayer = null;
        // The host's media framework knows every file: one minute of audio.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // The device's MediaStore: deleting rows that are not there deletes none (Robolectric's fake throws).
        ShadowContentResolver.registerProviderInternal("media", rows = new MediaStoreRows());
    }

    /** Audio rows of the device's MediaStore, kept by path. */
    public static class MediaStoreRows extends ContentProvider {
        /**
         * Rows in insertion order; a row's URI id is its position plus one.
         */
        final List<ContentValues> rows = new ArrayList<>();

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return "audio/m4a"; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }

        /**
         * The returned id is the list size after the add: the first insert gets id 1, read back
         * with index id − 1.
         */
        @Override public Uri insert(Uri uri, ContentValues values) {
            rows.add(values);
            return ContentUris.withAppendedId(uri, rows.size());
        }

        /**
         * Ignores the where clause and deletes by path alone, matching the first selection
         * argument against "_data". It returns how many rows went, so a path that is not present
         * deletes 0 rows. Callers must pass at least one selection argument.
         */
        @Override public int delete(Uri uri, String where, String[] args) {
            int before = rows.size();
            rows.removeIf(v -> args[0].equals(v.getAsString("_data")));
            return before - rows.size();
        }
    }

    /** The next activity the app started with this action, skipping others (the subscription offer). */
    private static Intent started(MainActivity main, String action) {
        Intent[] found = new Intent[1];
        runUntil(() -> {
            for (Intent i = shadowOf(main).getNextStartedActivity(); i != null && found[0] == null; i = shadowOf(main).getNextStartedActivity())
                if (action.equals(i.getAction()))
                    found[0] = i;
            return found[0] != null;
        }, 60000);
        assertNotNull(found[0]);
        return found[0];
    }

    /**
     * The permissions the ringtone, notification and share actions check for.
     */
    private static void grant() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED,
                Manifest.permission.WRITE_SETTINGS);
    }

    /** The first clip cell of the Featured page once it is laid out. */
    private static View cell(MainActivity main) {
        return cell(main, null);
    }

    /** The cell of the Featured page showing the clip with this id (any clip when null). */
    private static View cell(MainActivity main, String id) {
        // Only children currently attached to the grid are searched, so the helper polls until
        // layout has produced a matching cell.
        GridView grid = main.findViewById(R.id.onlineButtonsFeaturedGridView);
        View[] found = new View[1];
        assertTrue(runUntil(() -> {
            for (int i = 0; i < grid.getChildCount() && found[0] == null; i++) {
                OnlineButton b = grid.getChildAt(i).findViewById(R.id.onlineButtonImg);
                if (b != null && b.clip != null && (id == null || id.equals(b.clip.getObjectId())))
                    found[0] = grid.getChildAt(i);
            }
            return found[0] != null;
        }, 60000));
        return found[0];
    }

    private static int featured(MainActivity main) {
        // Counts the adapter's items, not the attached children, so it reflects the whole list.
        return ((GridView) main.findViewById(R.id.onlineButtonsFeaturedGridView)).getAdapter().getCount();
    }

    private static Clips clip(View cell) {
        return ((OnlineButton) cell.findViewById(R.id.onlineButtonImg)).clip;
    }

    /** Opens the clip's context menu through its settings icon and presses one of its buttons. */
    private static void menu(View cell, int id) {
        // The settings icon opens the menu first; its buttons are pressed only after that.
        cell.findViewById(R.id.onlineButtonSettings).performClick();
        cell.findViewById(id).performClick();
    }

    /**
     * Reads the counter from the server rather than the local datastore and wraps any failure as
     * unchecked so it can run inside lambdas.
     */
    private static int server(String id, String key) {
        try {
            return ParseQuery.getQuery("Clips").get(id).getInt(key);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Keyed by onlineObjectId, so it finds the LocalClips of a given server clip.
     */
    private static LocalClips local(String id) {
        try {
            return ParseQuery.getQuery(LocalClips.class).fromLocalDatastore().whereEqualTo("onlineObjectId", id).getFirst();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Depth-first search for a snackbar text view whose text equals the given string exactly.
     */
    private static boolean snackbar(View root, String text) {
        if (root.getId() == R.id.snackbar_text && text.equals(((TextView) root).getText().toString()))
            return true;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                if (snackbar(((ViewGroup) root).getChildAt(i), text))
                    return true;
        return false;
    }

    @Test
    public void onlineClipPlaysAndASecondPressStopsIt() throws Exception {
        MainActivity main = startMain();
        OnlineButton button = cell(main).findViewById(R.id.onlineButtonImg);
        button.performClick();
        assertTrue(runUntil(() -> MainActivity.mediaPlayer != null && MainActivity.mediaPlayer.isPlaying(), 60000));
        // One play pins a PlayedClips row for the clip with a count of 1.
        PlayedClips played = ParseQuery.getQuery(PlayedClips.class).fromLocalDatastore()
                .whereEqualTo("onlineObjectId", button.clip.getObjectId()).getFirst();
        assertEquals(1, played.getTimesPlayed());
        button.performClick();
        assertNull(MainActivity.mediaPlayer);
    }

    @Test
    public void everyTenthPlayAddsTenPlaysOnTheServer() throws Exception {
        MainActivity main = startMain();
        OnlineButton button = cell(main).findViewById(R.id.onlineButtonImg);
        String id = button.clip.getObjectId();
        // A count of 9 pinned beforehand makes the next play the tenth. The count goes to 10 and
        // the server's plays rise by at least 10.
        PlayedClips nine = new PlayedClips();
        nine.put("onlineObjectId", id);
        nine.put("timesPlayed", 9);
        nine.pin();
        int plays = server(id, "plays");
        button.performClick();
        assertTrue(runUntil(() -> server(id, "plays") >= plays + 10, 60000));
        assertEquals(10, nine.getTimesPlayed());
    }

    @Test
    public void likeKeepsTheClipInMySoundsAndAddsOneLike() {
        MainActivity main = startMain();
        View cell = cell(main);
        String id = clip(cell).getObjectId();
        String name = clip(cell).getName().toUpperCase();
        int likes = server(id, "liked");
        int mySounds = main.localButtonMySoundsGridView.getAdapter().getCount();
        // Liking downloads the clip: a snackbar names it in upper case, LocalClips is pinned, the
        // id joins the liked list and My Sounds grows. The server's like count rises by at least
        // one.
        menu(cell, R.id.onlineButtonHeartTrans);
        assertTrue(runUntil(() -> snackbar(main.coordinatorLayout, String.format(main.getString(R.string.str_buttondownloaded), name)), 60000));
        assertNotNull(local(id));
        assertTrue(main.localInventory.getLikedClips().contains(id));
        assertTrue(runUntil(() -> main.localButtonMySoundsGridView.getAdapter().getCount() > mySounds, 60000));
        assertTrue(runUntil(() -> server(id, "liked") >= likes + 1, 60000));
    }

    @Test
    public void unlikeRemovesTheClipFromMySounds() {
        MainActivity main = startMain();
        View cell = cell(main);
        Clips clip = clip(cell);
        String id = clip.getObjectId();
        menu(cell, R.id.onlineButtonHeartTrans);
        // Waits for the download to finish before the heart is pressed again, so the second press
        // unlikes a fully stored clip.
        assertTrue(runUntil(() -> local(id) != null && !clip.isLoading, 60000));
        // The cell is found again by id, and the heart is pressed directly without reopening the
        // menu.
        cell(main, id).findViewById(R.id.onlineButtonHeartTrans).performClick();
        assertTrue(runUntil(() -> local(id) == null, 60000));
        assertFalse(main.localInventory.getLikedClips().contains(id));
    }

    @Test
    public void notificationSoundIsCopiedRegisteredAndSetAsDefault() {
        MainActivity main = startMain();
        View cell = cell(main);
        Clips clip = clip(cell);
        int plays = server(clip.getObjectId(), "plays");
        menu(cell, R.id.onlinebutton_ringtone);
        // No storage permission yet: the system is asked; granting replays the action.
        assertNotNull(shadowOf(main).getLastRequestedPermission());
        grant();
        // A grant result of 0 is PERMISSION_GRANTED, and reporting it makes the app replay the
        // pending action.
        main.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_MEDIA_AUDIO}, new int[]{0});
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btnMakeNotification).performClick();
        assertTrue(runUntil(() -> snackbar(main.coordinatorLayout, main.getString(R.string.notificationset)), 60000));
        // Characters outside letters, digits, dots and dashes become underscores; e.g. "door bell"
        // is copied as "door_bell.m4a".
        File copy = new File(main.getExternalFilesDir(Environment.DIRECTORY_RINGTONES), clip.getName().replaceAll("[^a-zA-Z0-9.-]", "_") + ".m4a");
        assertTrue(copy.length() > 0);
        Uri set = RingtoneManager.getActualDefaultRingtoneUri(main, RingtoneManager.TYPE_NOTIFICATION);
        // The default notification URI ends in the row id, so id − 1 indexes the inserted row.
        ContentValues row = rows.rows.get((int) ContentUris.parseId(set) - 1);
        assertEquals(copy.getAbsolutePath(), row.getAsString("_data"));
        assertTrue(row.getAsBoolean("is_notification"));
        // Setting a notification sound also adds at least 10 plays on the server.
        assertTrue(runUntil(() -> server(clip.getObjectId(), "plays") >= plays + 10, 60000));
    }

    @Test
    public void anotherSoundUnderTheSameNameIsCopiedWithThePrefix() throws Exception {
        grant();
        MainActivity main = startMain();
        View cell = cell(main);
        String name = clip(cell).getName().replaceAll("[^a-zA-Z0-9.-]", "_") + ".m4a";
        File dir = main.getExternalFilesDir(Environment.DIRECTORY_RINGTONES);
        dir.mkdirs();
        // A 3-byte file already holds the sanitized name. The app must write beside it under
        // "InstantButtons_" + name and leave it at 3 bytes.
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            out.write(new byte[]{1, 2, 3});
        }
        menu(cell, R.id.onlinebutton_ringtone);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btnMakeRingtone).performClick();
        assertTrue(runUntil(() -> new File(dir, "InstantButtons_" + name).length() > 3, 60000));
        assertEquals(3, new File(dir, name).length());
    }

    @Test
    public void shareOffersTheSoundToOtherApps() {
        grant();
        MainActivity main = startMain();
        ResolveInfo chat = new ResolveInfo();
        chat.activityInfo = new ActivityInfo();
        chat.activityInfo.packageName = "com.example.chat";
        chat.activityInfo.name = "com.example.chat.Send";
        // Registers one app that accepts audio/m4a sends, so the chooser's send intent is directed
        // at that package.
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("audio/m4a"), chat);
        menu(cell(main), R.id.onlinebutton_share);
        // The device's media scanner files the copy and calls back with its row.
        assertTrue(runUntil(() -> !ShadowMediaScannerConnection.getSavedPaths().isEmpty(), 60000));
        String path = ShadowMediaScannerConnection.getSavedPaths().iterator().next();
        assertTrue(path.contains("/Ringtones/"));
        Uri row = Uri.parse("content://media/external/audio/media/1");
        // Completes the scan by hand with a MediaStore row URI. The app then opens a chooser whose
        // send intent streams that URI.
        main.onScanCompleted(path, row);
        Intent send = started(main, Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(row, send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("audio/m4a", send.getType());
        assertEquals("com.example.chat", send.getPackage());
    }

    @Test
    public void inappropriateReportHidesTheClipAndOffersTheFamilyFilter() {
        MainActivity main = startMain();
        View cell = cell(main);
        String id = clip(cell).getObjectId();
        int shown = featured(main);
        menu(cell, R.id.onlinebutton_report);
        assertNotNull(main.findViewById(R.id.reportLayout));
        ((RadioButton) main.findViewById(R.id.radio_inappropriatecontent)).setChecked(true);
        main.BtnSendReport(null);
        assertTrue(main.localInventory.getInappropriateReportedClips().contains(id));
        assertEquals(main.getString(R.string.str_doyouwanttoenablefamilyfilter),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        run(100);
        // Accepting stores "familyfilter" as true, and the Featured list loses the reported clip.
        assertTrue(androidx.preference.PreferenceManager.getDefaultSharedPreferences(main).getBoolean("familyfilter", false));
        assertTrue(runUntil(() -> featured(main) == shown - 1, 60000));
    }

    @Test
    public void wrongTitleReportIsKeptOnceAndTheClipStays() {
        MainActivity main = startMain();
        View cell = cell(main);
        String id = clip(cell).getObjectId();
        int shown = featured(main);
        menu(cell, R.id.onlinebutton_report);
        ((RadioButton) main.findViewById(R.id.radio_wrongtitle)).setChecked(true);
        // A wrong-title report records the id in the reported list. The snackbar confirms it, and
        // the clip stays listed after a second's wait.
        main.BtnSendReport(null);
        assertTrue(main.localInventory.getReportedClips().contains(id));
        assertTrue(runUntil(() -> snackbar(main.coordinatorLayout, main.getString(R.string.buttonreported)), 60000));
        run(1000);
        assertEquals(shown, featured(main));
    }

    @Test
    public void copyrightReportShowsThePageToOthersAndMailsTheHolder() {
        MainActivity main = startMain();
        menu(cell(main), R.id.onlinebutton_report);
        ((RadioButton) main.findViewById(R.id.radio_copyright)).setChecked(true);
        main.BtnSendReport(null);
        run(500);
        ((RadioButton) main.findViewById(R.id.radio_copyhno)).setChecked(true);
        main.BtnCopyrightReportSend(null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        run(500);
        assertNotNull(main.findViewById(R.id.reportLayout));

        main.BtnSendReport(null);
        run(500);
        ((RadioButton) main.findViewById(R.id.radio_copyhyes)).setChecked(true);
        main.BtnCopyrightReportSend(null);
        Intent mail = started(main, Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("copyright@soundboard.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void pushPostsANotificationThatOpensMainWithItsData() {
        Map<String, String> data = new HashMap<>();
        data.put("click_action", "CUSTOM_SEARCH");
        data.put("search_txt", "laser");
        // A push with a title and body posts notification 0. Tapping it opens MainActivity with
        // the push's data as extras, on a channel that exists.
        Robolectric.setupService(FirebaseNotification.class).onMessageReceived(new RemoteMessage("New sounds", "Try them", data));
        Application app = RuntimeEnvironment.getApplication();
        Notification posted = shadowOf((NotificationManager) app.getSystemService(NotificationManager.class)).getNotification(0);
        assertEquals("New sounds", shadowOf(posted).getContentTitle().toString());
        Intent open = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("laser", open.getStringExtra("search_txt"));
        assertEquals("CUSTOM_SEARCH", open.getStringExtra("click_action"));
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel(posted.getChannelId()));

        data.put("search_txt", "drum");     // a data-only push replaces it with its own data
        // A data-only push with no title or body replaces notification 0 with its own data.
        Robolectric.setupService(FirebaseNotification.class).onMessageReceived(new RemoteMessage(null, null, data));
        posted = shadowOf((NotificationManager) app.getSystemService(NotificationManager.class)).getNotification(0);
        assertEquals("drum", shadowOf(posted.contentIntent).getSavedIntent().getStringExtra("search_txt"));
    }

    @Test
    public void customButtonPushShowsTheClipWithItsImages() throws Exception {
        Bitmap square = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        square.compress(Bitmap.CompressFormat.PNG, 100, png);
        // Port 0 makes the system choose a free port. The server returns the same 8×8 PNG for
        // every path, so both button images load.
        HttpServer images = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        images.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        images.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            String base = "http://127.0.0.1:" + images.getAddress().getPort();
            Intent push = new Intent(app, MainActivity.class).putExtra("click_action", "CUSTOM_BUTTON")
                    .putExtra("custom_btn_imgOn", base + "/on.png").putExtra("custom_btn_imgOff", base + "/off.png");
            // A custom-button intent shows the named clip with its images, its name in upper case,
            // and a pinned CustomButtons row.
            MainActivity main = Robolectric.buildActivity(MainActivity.class, push.putExtra("custom_btn", firstServerClip())).setup().get();
            OnlineButton shown = main.findViewById(R.id.showCustomButtonImg);
            assertTrue(runUntil(() -> shown.imageBtnOff != null, 60000));
            assertEquals(shown.clip.getName().toUpperCase(), ((TextView) main.findViewById(R.id.showCustomButtonName)).getText().toString());
            assertNotNull(ParseQuery.getQuery(CustomButtons.class).fromLocalDatastore().whereEqualTo("onlineObjectId", shown.clip.getObjectId()).getFirst());
        } finally {
            // Stops the server without delay, even if the test failed.
            images.stop(0);
        }
    }

    private static String firstServerClip() {
        try {
            // Finds the clip by its name, "laser", rather than taking the first row.
            return ParseQuery.getQuery("Clips").whereEqualTo("name", "laser").getFirst().getObjectId();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void customSearchPushShowsTheFoundClips() {
        Intent push = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("click_action", "CUSTOM_SEARCH").putExtra("search_txt", "laser");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, push).setup().get();
        GridView popular = main.findViewById(R.id.onlineButtonsPopularGridView);
        // A search intent puts its text into the search box and fills the popular grid with
        // results.
        assertTrue(runUntil(() -> popular.getAdapter() != null && popular.getAdapter().getCount() > 0, 60000));
        assertEquals("laser", ((TextView) main.findViewById(R.id.editTextSearch)).getText().toString());
    }

    @Test
    public void sharedAudioFromAnotherAppGoesToTheSoundEditorPath() {
        Intent shared = new Intent(Intent.ACTION_SEND).setType("audio/mpeg")
                .setClass(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra(Intent.EXTRA_STREAM, Uri.parse("content://media/external/audio/media/7"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shared).setup().get();
        // A public sound needs an account: a new user is sent to sign in first.
        assertTrue(runUntil(() -> snackbar(main.coordinatorLayout, main.getString(R.string.youshouldlogin)), 60000));
        assertNotNull(main.findViewById(R.id.signInLayout));
    }
}
