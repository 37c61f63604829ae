/*
 * Robolectric tests of the My Sounds grid in MainActivity and of the InstantChooser ringtone
 * picker. Each test starts the app with startMain and seeds the local datastore in one of two
 * ways: like() likes server clips and waits for their LocalClips, or LocalClips are pinned
 * directly. It then drives cells built from the grid adapter and checks the shared player, the
 * local datastore, localInventory and the dialogs. The helpers keep no state of their own. cells()
 * runs the looper before it reads the adapter, so the cells reflect the latest refresh.
 */
package com.dratafen.instant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.dratafen.instant.localchooser.InstantChooser;
import com.parse.ParseFile;
import com.parse.ParseQuery;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MySoundsTest extends AppCase {

    @Before
    public void device() {
        // The device decodes any clip as half a second of sound.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource ds) -> new ShadowMediaPlayer.MediaInfo(500, 0));
        // The player is static and outlives activities, so each test starts with no player.
        MainActivity.mediaPlayer = null;
    }

    /** Likes the named seeded clips through the app and waits for their LocalClips to be pinned. */
    private static void like(String... names) throws Exception {
        // Each name must match a seeded Clips row; otherwise get(0) throws and the test fails.
        for (String name : names) {
            Clips clip = ParseQuery.getQuery(Clips.class).whereEqualTo("name", name).find().get(0);
            clip.AddLiked();
            // Liking completes asynchronously, so the loop waits for each clip before it likes the
            // next.
            assertTrue(runUntil(() -> local(name) != null, 60000));
        }
    }

    /**
     * Returns null both when no row matches (getFirst throws) and on any other error, so callers
     * can poll for a clip appearing or disappearing.
     */
    private static LocalClips local(String name) {
        try {
            return ParseQuery.getQuery(LocalClips.class).whereEqualTo("clipName", name).fromLocalDatastore().getFirst();
        } catch (Exception e) {
            return null;
        }
    }

    /** The My Sounds cells as the grid builds them; cell 0 is the random button. */
    private static List<View> cells(MainActivity main) {
        // Lets pending grid refreshes finish before the adapter is read.
        run(200);
        GridView grid = main.localButtonMySoundsGridView;
        List<View> cells = new ArrayList<>();
        // A null convertView makes the adapter build a fresh cell on every call, so the returned
        // views are detached copies whose listeners the tests click directly.
        for (int i = 0; i < grid.getAdapter().getCount(); i++)
            cells.add(grid.getAdapter().getView(i, null, grid));
        return cells;
    }

    private static String name(View cell) {
        return ((TextView) cell.findViewById(R.id.localButtonName)).getText().toString();
    }

    /**
     * The comparison ignores case because the grid shows names in upper case, e.g. "door bell" as
     * "DOOR BELL". Every call rebuilds all cells. A null result is how the tests check that a clip
     * was removed.
     */
    private static View cell(MainActivity main, String name) {
        for (View c : cells(main))
            if (name.equalsIgnoreCase(name(c))) return c;
        return null;
    }

    private static void click(View cell, int id) {
        cell.findViewById(id).performClick();
        // Gives the work posted by the click time to finish before the next assertion.
        run(300);
    }

    private static void yes() {
        // Assumes a dialog has been shown; with none, getLatestAlertDialog returns null and this
        // line throws.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run(300);
    }

    private static boolean shown(MainActivity main, String text) {
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches any view under the coordinator whose text contains the
        // given text, ignoring case, so a snackbar message is found without knowing its view id.
        main.coordinatorLayout.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    @Test
    public void likedAndPrivateClipsAreListedByNameOthersDropped() throws Exception {
        MainActivity main = startMain();
        // With nothing liked yet, the go-online view is shown instead of the grid.
        assertEquals(View.VISIBLE, main.viewLocalGoOnline.getVisibility());
        assertEquals(View.GONE, main.localButtonMySoundsGridView.getVisibility());
        like("rimshot", "door bell");
        ParseFile file = ParseQuery.getQuery(Clips.class).whereEqualTo("name", "game over").find().get(0).getClipFile();
        LocalClips priv = new LocalClips();
        priv.put("onlineObjectId", "private123");
        priv.put("clipName", "my voice");
        priv.put("file", file);
        priv.pin();
        // priv and stray differ only in their onlineObjectId and name; the restart keeps the first
        // and unpins the second.
        LocalClips stray = new LocalClips();
        stray.put("onlineObjectId", "notliked");
        stray.put("clipName", "stray");
        stray.put("file", file);
        stray.pin();

        // A second start makes the grid read the datastore afresh.
        main = startMain();
        List<String> names = new ArrayList<>();
        for (View c : cells(main)) names.add(name(c));
        // The random button comes first, then the clips sorted by name. Rimshot was liked before
        // door bell, yet it is listed after DOOR BELL and MY VOICE.
        assertEquals(List.of(main.getString(R.string.str_local_random).toUpperCase(), "DOOR BELL", "MY VOICE", "RIMSHOT"), names);
        assertEquals(View.VISIBLE, main.localButtonMySoundsGridView.getVisibility());
        assertEquals(View.GONE, main.viewLocalGoOnline.getVisibility());
        assertEquals(null, local("stray"));
    }

    @Test
    public void aTapPlaysTheClipAndASecondTapStopsIt() throws Exception {
        MainActivity main = startMain();
        like("laser");
        View button = cell(main, "laser").findViewById(R.id.localButtonImg);
        // The first press starts the clip and the second releases the player, leaving the static
        // field null.
        button.performClick();
        assertTrue(MainActivity.mediaPlayer.isPlaying());
        button.performClick();
        assertEquals(null, MainActivity.mediaPlayer);

        // The online clip, fetched again, holds its id in another string; it is still the same clip.
        Clips online = ParseQuery.getQuery(Clips.class).whereEqualTo("name", "laser").find().get(0);
        // Starts the local clip again. Playing the online copy of the same clip then stops it, and
        // a second online play starts it from the server.
        button.performClick();
        online.PlayOnlineClip();
        assertEquals(null, MainActivity.mediaPlayer);
        online.PlayOnlineClip();
        // Online playback fetches the file first, so the test waits for it.
        assertTrue(runUntil(() -> MainActivity.mediaPlayer != null && MainActivity.mediaPlayer.isPlaying(), 60000));
        button.performClick();
        assertEquals(null, MainActivity.mediaPlayer);
    }

    @Test
    public void aClipWithoutFileIsFetchedAgainOnlineOrOfferedForDeletionOffline() throws Exception {
        MainActivity main = startMain();
        Clips online = ParseQuery.getQuery(Clips.class).whereEqualTo("name", "goal").find().get(0);
        main.localInventory.addToLikedClips(online.getObjectId());
        // The clip is pinned without a "file". While online, a tap fetches the file, plays it and
        // stores it on the LocalClips.
        LocalClips clip = new LocalClips();
        clip.put("onlineObjectId", online.getObjectId());
        clip.put("clipName", "goal");
        clip.pin();
        main.LocalButtons();
        cell(main, "goal").findViewById(R.id.localButtonImg).performClick();
        assertTrue(runUntil(() -> MainActivity.mediaPlayer != null && MainActivity.mediaPlayer.isPlaying(), 60000));
        assertNotNull(local("goal").getClipFile());

        // Stops the goal clip so that the next tap starts from no player.
        MainActivity.ReleaseMediaPlayer();
        LocalClips gone = new LocalClips();
        gone.put("onlineObjectId", "private-lost");
        gone.put("clipName", "lost");
        gone.pin();
        main.LocalButtons();
        // Clearing the active network makes the app see the device as offline. A fileless clip
        // then cannot be fetched, and the user is offered its removal instead.
        shadowOf((ConnectivityManager) main.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        cell(main, "lost").findViewById(R.id.localButtonImg).performClick();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.str_buttonremovedlocal), shadowOf(prompt).getMessage().toString());
        yes();
        assertTrue(runUntil(() -> local("lost") == null, 60000));

        LocalClips bare = new LocalClips();
        bare.put("onlineObjectId", "private-bare");
        bare.put("clipName", "bare");
        bare.pin();
        // RemoveClip also unpins a clip that has no file.
        bare.RemoveClip();
        assertTrue(runUntil(() -> local("bare") == null, 60000));
    }

    @Test
    public void contextMenuSetsRingtoneSharesRepeatsAndRemovesWithUndo() throws Exception {
        MainActivity main = startMain();
        like("lullaby");
        // Granting storage and settings permissions up front lets the ringtone action run without
        // a permission request.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED, Manifest.permission.WRITE_SETTINGS);
        View c = cell(main, "lullaby");
        // A long press shows the cell's context layout; pressing one of its buttons hides it
        // again.
        c.findViewById(R.id.localButtonImg).performLongClick();
        assertEquals(View.VISIBLE, c.findViewById(R.id.localButtonContextLayout).getVisibility());
        click(c, R.id.localbutton_ringtone);
        assertEquals(View.GONE, c.findViewById(R.id.localButtonContextLayout).getVisibility());
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btnMakeRingtone).performClick();
        // The clip is copied as "lullaby.m4a" into the app's Ringtones folder.
        File ringtone = new File(main.getExternalFilesDir("Ringtones"), "lullaby.m4a");
        assertTrue(ringtone.length() > 0);
        click(c, R.id.localbutton_share);
        // Sharing hands the same copied path to the media scanner.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(ringtone.getAbsolutePath()));

        String id = local("lullaby").getOnlineObjectID();
        // Repeat toggles the clip's onlineObjectID in repeatingClips. The second press uses a
        // freshly built cell, since the grid has refreshed after the first.
        click(c, R.id.localbutton_repeat);
        assertTrue(main.localInventory.getRepeatingClips().contains(id));
        click(cell(main, "lullaby"), R.id.localbutton_repeat);
        assertFalse(main.localInventory.getRepeatingClips().contains(id));

        noSnackbar(main);
        click(cell(main, "lullaby"), R.id.localbutton_remove);
        // Removal hides the cell at once and shows a snackbar with the clip's name and an undo
        // action.
        assertEquals(null, cell(main, "lullaby"));
        assertTrue(shown(main, String.format(main.getString(R.string.str_buttonremoved), "lullaby")));
        View undo = main.coordinatorLayout.findViewById(com.google.android.material.R.id.snackbar_action);
        // Undo brings the cell back. A second removal without undo unpins the clip and drops it
        // from the liked list.
        undo.performClick();
        run(300);
        assertNotNull(cell(main, "lullaby"));
        click(cell(main, "lullaby"), R.id.localbutton_remove);
        assertTrue(runUntil(() -> local("lullaby") == null, 60000));
        assertFalse(main.localInventory.getLikedClips().contains(id));
    }

    @Test
    public void randomPlaysAClipChainsTheNextAndKeepsItsStateOverARestart() throws Exception {
        MainActivity main = startMain();
        like("risa", "suspense");
        View random = cells(main).get(0).findViewById(R.id.localButtonImg);
        // A long press on the random button stores "randomBtn" in repeatingClips, and the restart
        // shows the repeat label in its place.
        random.performLongClick();
        assertTrue(main.localInventory.getRepeatingClips().contains("randomBtn"));

        main = startMain();
        random = cells(main).get(0).findViewById(R.id.localButtonImg);
        assertEquals(main.getString(R.string.str_local_randomrepeat).toUpperCase(), name(cells(main).get(0)));
        random.performClick();
        assertTrue(MainActivity.mediaPlayer.isPlaying());
        // 700 ms is longer than the 500 ms clip the device reports. A player still playing
        // afterwards shows that another clip followed the first.
        run(700);
        assertTrue(MainActivity.mediaPlayer.isPlaying());
    }

    @Test
    public void editRenamesRecoloursAndDeletes() throws Exception {
        MainActivity main = startMain();
        like("piano chord");
        View c = cell(main, "piano chord");
        c.findViewById(R.id.localButtonImg).performLongClick();
        click(c, R.id.localbutton_edit);
        assertEquals(View.VISIBLE, main.findViewById(R.id.editLocalButtonMenu).getVisibility());
        TextView text = main.findViewById(R.id.editButtonName);
        text.setText("a very long name for the grand piano");
        // The name field upper-cases what is typed into it.
        assertEquals("A VERY LONG NAME FOR THE GRAND PIANO", text.getText().toString());
        main.findViewById(R.id.editButtonColor6).performClick();
        main.BtnSaveEditedButton(null);
        // The saved name is cut to its first 26 characters ("a very long name for the g") and
        // stored in lower case.
        assertTrue(runUntil(() -> local("a very long name for the g") != null, 60000));
        LocalClips edited = local("a very long name for the g");
        // Colour button 6 stores the colour value 6.
        assertEquals(6, edited.getColor());
        assertNotNull(cell(main, "a very long name for the g"));

        // Reopens the editor for the edited clip. Delete asks for confirmation before unpinning.
        main.EditLocalButton(edited);
        main.BtnDeleteButton(null);
        yes();
        assertTrue(runUntil(() -> local("a very long name for the g") == null, 60000));
    }

    @Test
    public void ringtonePickerReturnsTheCopiedClipPath() throws Exception {
        startMain();
        like("notification");
        ActivityController<InstantChooser> picker = Robolectric.buildActivity(InstantChooser.class,
                new Intent(RingtoneManager.ACTION_RINGTONE_PICKER)).setup();
        GridView grid = picker.get().findViewById(R.id.localButtonsChooserGridView);
        // An array so the anonymous observer can count the adapter's onChanged calls.
        int[] refreshes = {0};
        grid.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                refreshes[0]++;
            }
        });
        View cell = grid.getAdapter().getView(grid.getAdapter().getCount() - 1, null, grid);
        assertEquals(0, refreshes[0]);  // the whole list is shown: binding its end loads no more
        cell.findViewById(R.id.localButtonChooserImg).performClick();
        yes();
        // After confirmation, the picker finishes with RESULT_OK and returns a URI to the copied
        // file, which is named after the clip.
        assertTrue(picker.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker.get()).getResultCode());
        Uri picked = shadowOf(picker.get()).getResultIntent().getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
        assertTrue(picked.getPath().endsWith("/notification.m4a"));
        assertTrue(new File(picked.getPath()).length() > 0);
    }

    @Test
    public void pickingAClipWhoseFileCannotBeFetchedShowsTheError() throws Exception {
        startMain();
        like("notification");
        ParseFile real = local("notification").getClipFile();
        Parcel parcel = Parcel.obtain();      // the same file under a name the server does not have
        parcel.writeString(real.getUrl().replace(real.getName(), "missing.m4a"));
        parcel.writeString("missing.m4a");
        parcel.writeByte((byte) 0);
        // Rewinds the parcel so CREATOR reads the values from the start.
        parcel.setDataPosition(0);
        LocalClips broken = new LocalClips();
        broken.put("onlineObjectId", "private-broken");
        broken.put("clipName", "broken");
        broken.put("file", ParseFile.CREATOR.createFromParcel(parcel));
        broken.pin();
        InstantChooser picker = Robolectric.buildActivity(InstantChooser.class, new Intent(RingtoneManager.ACTION_RINGTONE_PICKER)).setup().get();
        GridView grid = picker.findViewById(R.id.localButtonsChooserGridView);
        // The test expects the broken clip at position 0, ahead of "notification".
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.localButtonChooserImg).performClick();
        yes();
        assertTrue(runUntil(() -> picker.findViewById(com.google.android.material.R.id.snackbar_text) != null, 60000));
        assertEquals(picker.getString(R.string.str_undefinederror), ((TextView) picker.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString());
        // When the fetch fails, the picker shows the undefined-error snackbar and stays open.
        assertFalse(picker.isFinishing());
    }

    @Test
    public void pickerWithAnotherActionShowsTheErrorAndCloses() {
        startMain();
        // A picker started with any other action shows an error dialog, and confirming it closes
        // the picker.
        InstantChooser picker = Robolectric.buildActivity(InstantChooser.class, new Intent(Intent.ACTION_VIEW)).setup().get();
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(picker.getString(R.string.str_undefinederror), shadowOf(error).getMessage().toString());
        yes();
        assertTrue(picker.isFinishing());
    }
}
