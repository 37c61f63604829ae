/*
 * Drives MainActivity's online tabs under Robolectric against a seeded backend: the drawer and
 * header navigation, offline dialogs, the Featured, Popular and New grids, search, special buttons
 * and the clip context menu. Each test starts the activity with startMain and keeps it in main,
 * which the private helpers read to find views, lay out or draw the window and send touches. Grid
 * contents are read by asking the adapter for every cell rather than looking at laid-out children,
 * so cells off screen count too. The New test adds 600 clips through master and deletes them in a
 * finally block, so later tests see only the seeded data.
 */
package com.dratafen.instant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Online tabs against the seeded backend. */
public class OnlineTabsTest extends AppCase {

    /**
     * Activity under test, reassigned by each test (twice in the New test); every helper below
     * reads it, so none may run before startMain.
     */
    private MainActivity main;

    /** Names the grid shows, in order, as its adapter builds each cell (special buttons as "*name"). */
    private static List<String> names(GridView grid) {
        // Builds each position with a fresh getView(i, null, grid), so no recycled view can carry
        // an old label. A cell with neither label, such as a banner, adds nothing; for example a
        // banner, RIMSHOT and a special named special give ["RIMSHOT", "*special"].
        List<String> names = new ArrayList<>();
        // Building the last position is also what asks the New grid for its next page, so calling
        // names there has that side effect.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            TextView clip = cell.findViewById(R.id.onlineButtonName);
            TextView special = cell.findViewById(R.id.specialButtonName);
            if (clip != null) names.add(clip.getText().toString());
            else if (special != null) names.add("*" + special.getText());
        }
        return names;
    }

    private GridView grid(int id) {
        return main.findViewById(id);
    }

    private ViewPager pager() {
        return main.findViewById(R.id.onlineviewpager);
    }

    private String title() {
        return ((TextView) main.findViewById(R.id.textTitle)).getText().toString();
    }

    private static String dialogText() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Null when no alert dialog has been shown yet.
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    /**
     * Depth-first walk of the view tree; isShown is false if this view or any ancestor is hidden,
     * so text in a collapsed view does not count, and the match is exact.
     */
    private static boolean shows(View root, String text) {
        if (root instanceof TextView && root.isShown() && ((TextView) root).getText().toString().equals(text)) return true;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                if (shows(((ViewGroup) root).getChildAt(i), text)) return true;
        return false;
    }

    private void layout() {
        View decor = main.getWindow().getDecorView();
        // Measures at exactly the window's current size so the grid makes real children with real
        // positions; getChildAt, getTop and getLocationOnScreen in the tests rely on this.
        decor.measure(View.MeasureSpec.makeMeasureSpec(decor.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(decor.getHeight(), View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, decor.getWidth(), decor.getHeight());
        run(100);
    }

    /** Draws the window, as frames do on a device, so the drawer's slide runs. */
    private void frames() {
        // A tiny bitmap is enough, since only the drawing pass matters here; 20 rounds of 50 give
        // the drawer about a second to slide.
        android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(10, 10, android.graphics.Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 20; i++) {
            run(50);
            main.getWindow().getDecorView().draw(new android.graphics.Canvas(b));
        }
    }

    /**
     * Sends the event through the activity rather than a single view, so any touch handling done
     * at activity level, such as closing a menu on an outside touch, sees it.
     */
    private void touch(int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        main.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    private void offline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the app finds no connection, which is how the offline test
        // triggers its dialogs.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    private void search(String text) {
        ((EditText) main.findViewById(R.id.editTextSearch)).setText(text);
        // The same button first opens the search bar if it is closed (see the header search test),
        // so callers that need the bar open click it once beforehand.
        main.findViewById(R.id.buttonSearch).performClick();
        run(300);
    }

    private List<String> featured() {
        GridView grid = grid(R.id.onlineButtonsFeaturedGridView);
        // More than four cells means real clips have arrived and not just the banner or special
        // cells; the wait gives up after 60000.
        assertTrue(runUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 4, 60000));
        return names(grid);
    }

    @Test
    public void drawerHeaderAndBackMoveThroughTheMenus() {
        main = startMain();
        NavigationView nav = main.findViewById(R.id.mainnavigation);
        DrawerLayout drawer = main.findViewById(R.id.lateral_menu);
        // Opens Settings the way a tap on the drawer item would.
        nav.getMenu().performIdentifierAction(R.id.nav_settings, 0);
        run(300);
        assertEquals(main.getString(R.string.str_settings), title());
        assertTrue(main.settingsMenu.isShown());
        // In Settings the header button returns to the buttons screen; from the buttons screen the
        // same button opens the drawer instead.
        main.findViewById(R.id.mainMenuButton).performClick();   // header: back to the buttons
        run(300);
        assertEquals(main.getString(R.string.str_buttons), title());
        main.findViewById(R.id.mainMenuButton).performClick();   // header: drawer
        // The drawer only reports open once its slide has run, which needs drawn frames.
        frames();
        assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
        main.onBackPressed();
        frames();
        assertFalse(drawer.isDrawerOpen(Gravity.LEFT));
        nav.getMenu().performIdentifierAction(R.id.nav_about, 0);
        run(300);
        assertEquals(main.getString(R.string.str_about), title());
        main.onBackPressed();
        run(300);
        assertEquals(main.getString(R.string.str_buttons), title());
        // Page 2 holds Featured, the page the buttons screen returns to.
        assertEquals(2, pager().getCurrentItem());
    }

    @Test
    public void offlineOnlinePagesShowTheirDialogAndFallBackToMySounds() {
        main = startMain();
        // Page 3 (Popular) is reached while still online, so only the later move to page 4 meets
        // the missing network.
        pager().setCurrentItem(3);
        run(300);
        assertEquals(3, pager().getCurrentItem());
        offline();
        pager().setCurrentItem(4);
        run(500);
        assertEquals(main.getString(R.string.new_nointernetconnection), dialogText());
        // Page 1 is My Sounds, where the app falls back after the dialog.
        assertEquals(1, pager().getCurrentItem());
        // Going to the online tabs while offline shows Popular's own message rather than New's.
        main.GoToOnline();
        assertEquals(main.getString(R.string.popular_nointernetconnection), dialogText());
    }

    @Test
    public void featuredListsThePinnedFeaturedClipsByScore() throws Exception {
        main = startMain();
        List<String> names = featured();
        names.removeIf(n -> n.startsWith("*"));
        // Expected order comes from the locally pinned featured clips sorted by score, highest
        // first; Double.compare(b, a) reverses the usual order, so scores 5, 9, 7 become 9, 7, 5.
        List<Clips> pinned = com.parse.ParseQuery.getQuery(Clips.class).fromPin("FeaturedClips").find();
        pinned.sort((a, b) -> Double.compare(b.getDouble("score"), a.getDouble("score")));
        List<String> expected = new ArrayList<>();
        // The grid shows names in upper case, so the expected names are upper-cased to match.
        pinned.forEach(c -> expected.add(c.getName().toUpperCase()));
        assertEquals(expected, names);
        assertTrue(names.containsAll(List.of("RIMSHOT", "VICTORY FANFARE", "GOAL", "DOOR BELL")));
        assertFalse(names.contains("GAME OVER"));       // not featured
    }

    @Test
    public void popularListsThePopularClipsOfTheUsersLanguages() {
        main = startMain();
        pager().setCurrentItem(3);
        GridView grid = grid(R.id.onlineButtonsPopularGridView);
        assertTrue(runUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() >= 4, 60000));
        List<String> names = names(grid);
        assertTrue(names.containsAll(List.of("RIMSHOT", "DOOR BELL", "GAME OVER", "VICTORY FANFARE")));
        assertEquals("RIMSHOT", names.get(0));              // highest popularScore
        assertFalse(names.contains("GOAL"));                // Spanish
    }

    @Test
    public void newListsImportedClipsAndPagesUntilAllAreLoaded() throws Exception {
        // Turns the family filter on before the activity starts, so the New query excludes clips
        // not marked appropriate.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("familyfilter", true).commit();
        main = startMain();
        pager().setCurrentItem(4);
        GridView grid = grid(R.id.onlineButtonsNewGridView);
        assertTrue(runUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() >= 3, 60000));
        List<String> names = names(grid);               // reaching the last cell asks for the next page
        assertTrue(names.containsAll(List.of("LULLABY", "DOOR BELL", "VICTORY FANFARE")));
        assertTrue(names.indexOf("LULLABY") < names.indexOf("VICTORY FANFARE")); // newest first
        assertFalse(names.contains("GAME OVER"));       // recorded by another user
        assertFalse(names.contains("BAD WORD"));        // family filter
        // Reading the last cell above started the next-page load; waiting for it to end before
        // comparing keeps the check stable.
        assertTrue(runUntil(() -> !main.onlineNewLoadingMore, 60000));
        assertEquals(names, names(grid));               // the next page was empty: all loaded,
        assertFalse(main.onlineNewLoadingMore);         // so the last cell asks for no more

        // A full further page that loses a clip to the filter is not the last one: 600 clips come
        // before the seeded ones, and the oldest of them is not appropriate.
        List<String> made = new ArrayList<>();
        // Twelve batches of 50 named "page 0" to "page 599"; appropriateContent is b + i > 0, so
        // only the first clip of the first batch, the oldest, is marked inappropriate.
        for (int b = 0; b < 12; b++) {
            StringBuilder requests = new StringBuilder();
            for (int i = 0; i < 50; i++) {
                requests.append(i == 0 ? "" : ",").append("{\"method\":\"POST\",\"path\":\"/parse/classes/Clips\",\"body\":{\"name\":\"page ")
                        .append(b * 50 + i).append("\",\"language\":1,\"platform\":1,\"isImportedSound\":true,\"uploadedByUser\":\"page\",\"appropriateContent\":")
                        .append(b + i > 0).append("}}");
            }
            // master returns the batch response text; each objectId in it is kept so the finally
            // block can delete every clip made.
            Matcher id = Pattern.compile("\"objectId\":\"([^\"]+)\"").matcher(master("POST", "batch", "{\"requests\":[" + requests + "]}"));
            while (id.find()) made.add(id.group(1));
        }
        try {
            // A fresh activity, so the New tab loads again with the added clips in front of the
            // seeded ones.
            main = startMain();
            pager().setCurrentItem(4);
            GridView page = grid(R.id.onlineButtonsNewGridView);
            assertTrue(runUntil(() -> page.getAdapter() != null && page.getAdapter().getCount() > 0, 60000));
            // Each pass reads every cell, which asks for one more page, then waits for that load
            // to finish; the seeded LULLABY sits behind the 600 added clips.
            for (int next = 2; next <= 3; next++) {     // reaching the last cell asks for the next page
                names(page);
                assertTrue(runUntil(() -> !main.onlineNewLoadingMore, 60000));
            }
            assertTrue(names(page).contains("LULLABY"));
        } finally {
            // Runs even when an assertion fails, so the added clips never stay on the backend for
            // other tests.
            for (String id : made) master("DELETE", "classes/Clips/" + id, null);
        }
    }

    @Test
    public void categoryButtonSearchesThatCategory() {
        main = startMain();
        pager().setCurrentItem(0);
        run(200);
        // The category search shows its results in the Popular grid and leaves the search bar
        // open, which the last two asserts check.
        main.findViewById(R.id.onlinecategories1).performClick();   // Games
        GridView grid = grid(R.id.onlineButtonsPopularGridView);
        // Both Games clips must appear and DOOR BELL must be absent, the latter showing the list
        // holds the category results and not the plain Popular list.
        assertTrue(runUntil(() -> names(grid).containsAll(List.of("GAME OVER", "VICTORY FANFARE"))
                && !names(grid).contains("DOOR BELL"), 60000));
        assertEquals(3, pager().getCurrentItem());
        assertTrue(main.showingSearchBar);
    }

    @Test
    public void missOldBannerTakesTheFirstRowWhileMySoundsIsEmpty() {
        main = startMain();
        // The banner is shown only while My Sounds is empty, which is true on a fresh start.
        assertTrue(MainActivity.featuredShowMissOldIB);
        featured();
        layout();
        GridView grid = grid(R.id.onlineButtonsFeaturedGridView);
        View banner = grid.getChildAt(0);
        assertEquals(R.id.featuredMissIB, banner.getId());
        assertEquals(MainActivity.screenWidth, banner.getWidth());
        // With the banner filling the whole first row, the first clip sits at position numColumns
        // and must start below it.
        View firstClip = grid.getChildAt(MainActivity.numColumns);
        assertTrue(firstClip.getTop() >= banner.getBottom());
        pager().setCurrentItem(3);
        run(300);
        // Leaving for Popular hides the banner and stores dontshowMissOldIB, so it stays hidden on
        // later starts.
        assertFalse(MainActivity.featuredShowMissOldIB);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("dontshowMissOldIB", false));
    }

    @Test
    public void specialButtonSitsInItsSlotAndOpensItsUrl() {
        main = startMain();
        List<String> names = featured();
        // Adapter positions count the banner cells but names skips them; with numColumns 3 and the
        // banner shown, names index 1 is adapter position 4.
        int banner = MainActivity.featuredShowMissOldIB ? MainActivity.numColumns : 0;
        // the seeded button: tab 1 (Featured), row 1, column 2 (middle); banner cells have no name
        assertEquals("*special", names.get(MainActivity.numColumns / 2));
        GridView grid = grid(R.id.onlineButtonsFeaturedGridView);
        View cell = grid.getAdapter().getView(MainActivity.numColumns / 2 + banner, null, grid);
        cell.findViewById(R.id.specialButton).performClick();
        Intent url = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, url.getAction());
        assertEquals("https://company.example/", url.getDataString());

        // Turning on the alert and hide flags changes the next press: it shows a confirm dialog
        // first and only then opens the link.
        SpecialButtons sb = main.specialButtons.get(0);
        sb.put("alertOnPress", true);
        sb.put("hidesOnPress", true);
        cell.findViewById(R.id.specialButton).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Special", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        run(300);
        assertTrue(main.localInventory.getHiddenSpecialButtons().contains(sb.getObjectId()));
        assertEquals("https://company.example/", shadowOf(main).getNextStartedActivity().getDataString());
        // Hiding takes effect when Featured is loaded again, so the wait repeats the grid read
        // until the special cell is gone.
        assertTrue(runUntil(() -> !featured().contains("*special"), 60000));
    }

    @Test
    public void searchFromHeaderAndEnterKeyWithItsRules() {
        main = startMain();
        main.findViewById(R.id.buttonSearch).performClick();     // opens the bar
        assertTrue(main.findViewById(R.id.editTextSearch).isShown());
        // Fewer than three characters only shows an error and runs no search.
        search("ab");
        assertTrue(shows(main.getWindow().getDecorView(), main.getString(R.string.errorSearch3Chars)));
        EditText text = main.findViewById(R.id.editTextSearch);
        text.setText("bell");
        // Enter in the field runs the same search as the button and moves to Popular (page 3).
        text.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        GridView grid = grid(R.id.onlineButtonsPopularGridView);
        assertTrue(runUntil(() -> names(grid).contains("DOOR BELL"), 60000));
        assertEquals(3, pager().getCurrentItem());
        search("zzqqxx");
        // A search with no matches shows the no-results view in place of clips.
        assertTrue(runUntil(() -> main.onlineNoResults.isShown(), 60000));
        assertEquals(main.getString(R.string.noresults), ((TextView) main.onlineNoResults).getText().toString());
    }

    @Test
    public void searchPutsLikedClipsBeforeNameMatches() throws Exception {
        main = startMain();
        Clips fanfare = com.parse.ParseQuery.getQuery(Clips.class).whereEqualTo("name", "victory fanfare").getFirst();
        // Marking the clip as liked should lift it above clips that only match by name.
        main.localInventory.addToLikedClips(fanfare.getObjectId());
        main.findViewById(R.id.buttonSearch).performClick();
        search("game");
        GridView grid = grid(R.id.onlineButtonsPopularGridView);
        // At least two cells means both the liked clip and the name match have arrived.
        assertTrue(runUntil(() -> names(grid).size() >= 2, 60000));
        List<String> names = names(grid);
        assertEquals("VICTORY FANFARE", names.get(0));   // liked, though "game" is only its tag
        assertEquals("GAME OVER", names.get(1));
    }

    /** The laid-out Featured cell that shows the clip of that name. */
    private View featuredCell(String name) {
        featured();
        layout();
        GridView grid = grid(R.id.onlineButtonsFeaturedGridView);
        View cell = null;
        // Looks only at laid-out children, so the clip must be on screen; checking the container
        // id first skips banner and special cells, which lack the name view.
        for (int i = 0; i < grid.getChildCount() && cell == null; i++)
            if (grid.getChildAt(i).getId() == R.id.onlineButtonContainer
                    && ((TextView) grid.getChildAt(i).findViewById(R.id.onlineButtonName)).getText().toString().equals(name))
                cell = grid.getChildAt(i);
        assertNotNull(cell);
        return cell;
    }

    @Test
    public void longPressOpensTheContextMenuAndATouchOutsideClosesIt() {
        main = startMain();
        View cell = featuredCell("VICTORY FANFARE");
        GridView grid = grid(R.id.onlineButtonsFeaturedGridView);
        View button = cell.findViewById(R.id.onlineButtonImg);
        int[] at = new int[2];
        button.getLocationOnScreen(at);
        // Aims at the centre of the clip's image in screen coordinates, which is what
        // dispatchTouchEvent expects.
        float x = at[0] + button.getWidth() / 2f, y = at[1] + button.getHeight() / 2f;
        View menu = cell.findViewById(R.id.onlineButtonContextLayout);
        // Moving 40 pixels and back makes the grid take the gesture, so holding for 700 does not
        // count as a long press.
        touch(MotionEvent.ACTION_DOWN, x, y);   // a drag that the grid takes over is no long press
        touch(MotionEvent.ACTION_MOVE, x, y + 40);
        touch(MotionEvent.ACTION_MOVE, x, y);
        run(700);
        assertEquals(View.GONE, menu.getVisibility());
        touch(MotionEvent.ACTION_DOWN, x, y);
        run(700);
        assertEquals(View.VISIBLE, menu.getVisibility());
        touch(MotionEvent.ACTION_UP, x, y);
        // A touch near the bottom-left of the grid, outside the cell, closes the open menu.
        touch(MotionEvent.ACTION_DOWN, 1, at[1] + grid.getHeight() - 2);   // outside the cell
        run(400);
        assertEquals(View.GONE, menu.getVisibility());
    }

    @Test
    public void menuClosesOnATouchOutsideAfterItsHeart() {
        main = startMain();
        // Loading Popular first puts the same clip in two grids, so the menu must close correctly
        // when the clip is shown in more than one place.
        pager().setCurrentItem(3);      // Popular shows the clip too
        assertTrue(runUntil(() -> names(grid(R.id.onlineButtonsPopularGridView)).contains("VICTORY FANFARE"), 60000));
        pager().setCurrentItem(2);
        View cell = featuredCell("VICTORY FANFARE");
        Clips clip = ((OnlineButton) cell.findViewById(R.id.onlineButtonImg)).clip;
        // My Sounds count before the heart; adding the clip must raise it.
        int mySounds = main.localButtonMySoundsGridView.getAdapter().getCount();
        cell.findViewById(R.id.onlineButtonSettings).performClick();
        cell.findViewById(R.id.onlineButtonHeartTrans).performClick();
        assertTrue(runUntil(() -> main.localButtonMySoundsGridView.getAdapter().getCount() > mySounds, 60000));
        // A touch near the bottom of the window, away from the menu, should hide the menu and
        // clear the activity's record of which Featured menu is open.
        touch(MotionEvent.ACTION_DOWN, 1, main.getWindow().getDecorView().getHeight() - 2);
        assertTrue(runUntil(() -> clip.contextualMenu.getVisibility() == View.GONE, 60000));
        assertEquals(null, main.onlineButtonFeaturedContextualOpen);
    }
}
