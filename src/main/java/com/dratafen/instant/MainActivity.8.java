package com.dratafen.instant;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.parse.FunctionCallback;
import com.parse.GetCallback;
import com.parse.LogInCallback;
import com.parse.LogOutCallback;
import com.parse.ParseAnonymousUtils;
import com.parse.ParseCloud;
import com.parse.ParseConfig;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Main screen; it also receives marker, waveform, navigation-drawer and media-scanner callbacks.
 * Several members are static so that static helpers can reach the current screen through instance.
 */
public class MainActivity extends AppCompatActivity
        implements View.OnClickListener,
        MarkerView.MarkerListener, WaveformView.WaveformListener,
        NavigationView.OnNavigationItemSelectedListener,
        MediaScannerConnection.MediaScannerConnectionClient {
    public static MainActivity instance;

    public Handler mHandler;
    public static MediaPlayer mediaPlayer;
    private MediaPlayer mPlayer;

    public CoordinatorLayout coordinatorLayout;

    private boolean mIsPlaying;

    public static Context context;

    public static boolean appPaused = false;
    public Resources resources;
    public Configuration configuration;

    public static boolean featuredShowMissOldIB = false;
    private boolean dontshowMissOldIB = false;
    /**
     * Paging offset for the "novedades" cloud call: the number of clips received so far, counted
     * before local filtering, so it follows the server's position and not the number shown.
     */
    private int newSoundsRequested = 0;
    private DrawerLayout mainDrawerLayout;

    private SharedPreferences sharedPreferences;

    public ParseUser parseUser = null;
    public LocalInventory localInventory = null;
    private List<Clips> onlineButtonsNew = null;

    public List<String> customButtonList = new ArrayList<String>();
    private String systemLanguageAtStartup= "";
    private String userDefinedLanguage = "";
    private boolean loginFromUploadSound = false;


    private boolean versionRegisterBlocked = false;
    private ParseConfig parseConfig;

    // Online button adapter
    private OnlineButtonAdapter onlineButtonNewAdapter;
    /**
     * Set while a page request is in flight, so that further calls do nothing until the callback
     * clears it.
     */
    public boolean onlineNewLoadingMore = false;
    private boolean popularButtonsLoaded = false;

    // Local button adapter
    private LocalButtonAdapter localButtonMySoundsAdapter;
    public View localButtonsMySoundsGridView;


    private ImageButton buttonPlayLoadedSound;
    public PreferenceScreen preferenceScreen;

    private MenuItem menuloginitem;

    private Preference buttonToSignIn;
    private Preference buttonToLogOut;

    public View viewLocalGoOnline;

    private ParseObject localConfig;

    public String usernametxt;
    public String passwordtxt;

    private ListPreference languagePref;

    private View signInMenu;
    private View registerMenu;
    private View dmcaMenu;

    /**
     * Loads the next page of new clips, or does nothing if offline or a page is already loading.
     * Results are filtered, appended to onlineButtonsNew and pushed to the adapter.
     */
    public void OnlineButtonsNewMore() {
        if (HasConnection() && !onlineNewLoadingMore) {
            Calendar cal = Calendar.getInstance();
            Date dateFrom = null;

            if (null != (parseConfig = ParseConfig.getCurrentConfig())) {
                // Hours to milliseconds in int arithmetic: the default 168 gives 604,800,000 ms
                // (seven days). The product stays within int range only up to 596 hours.
                dateFrom = new Date(cal.getTimeInMillis() - parseConfig.getInt("NewButtonsRetrieveRange", 168) * 60 * 60 * 1000);
            } else {
                dateFrom = new Date(cal.getTimeInMillis() - 24 * 7 * 60 * 60 * 1000);
            }

            List<Integer> languageListOnline = new ArrayList<>();

            // Languages 0 and 1 are always requested; the system and user languages follow. The
            // contains checks keep each id in the list only once.
            languageListOnline.add(0);
            languageListOnline.add(1);

            int systemLanguageId = GetLanguageIdFromLangCode(systemLanguageAtStartup);

            if (!languageListOnline.contains(systemLanguageId)) {
                languageListOnline.add(systemLanguageId);
            }
            int userLanguageId = GetLanguageIdFromLangCode(userDefinedLanguage);

            if (!languageListOnline.contains(userLanguageId)) {
                languageListOnline.add(userLanguageId);
            }

            // Languages 2 to 8 and 99 are requested only when their "languageForPopular<N>"
            // preference is set.
            if (!languageListOnline.contains(2) && sharedPreferences.getBoolean("languageForPopular2", false)) {
                languageListOnline.add(2);
            }
            if (!languageListOnline.contains(3) && sharedPreferences.getBoolean("languageForPopular3", false)) {
                languageListOnline.add(3);
            }
            if (!languageListOnline.contains(4) && sharedPreferences.getBoolean("languageForPopular4", false)) {
                languageListOnline.add(4);
            }
            if (!languageListOnline.contains(5) && sharedPreferences.getBoolean("languageForPopular5", false)) {
                languageListOnline.add(5);
            }
            if (!languageListOnline.contains(6) && sharedPreferences.getBoolean("languageForPopular6", false)) {
                languageListOnline.add(6);
            }
            if (!languageListOnline.contains(7) && sharedPreferences.getBoolean("languageForPopular7", false)) {
                languageListOnline.add(7);
            }
            if (!languageListOnline.contains(8) && sharedPreferences.getBoolean("languageForPopular8", false)) {
                languageListOnline.add(8);
            }
            if (!languageListOnline.contains(99) && sharedPreferences.getBoolean("languageForPopular99", false)) {
                languageListOnline.add(99);
            }

            // Set before the asynchronous call so that a second trigger cannot request the same
            // offset. Both the success and the error paths clear it first thing in the callback.
            onlineNewLoadingMore = true;

            HashMap<String, Object> params = new HashMap<>();

            params.put("platform", 1);
            params.put("language", languageListOnline);
            params.put("skip", newSoundsRequested);

            ParseCloud.callFunctionInBackground("novedades", params, new FunctionCallback<List<Clips>>() {
                @Override
                public void done(final List<Clips> object, ParseException e) {
                    onlineNewLoadingMore = false;
                    if (e == null) {
                        if (object != null && object.size() > 0) {
                            // Advanced by the raw page size before any clip is removed below, so
                            // that filtered clips are not fetched again.
                            newSoundsRequested += object.size();

                            List<String> inappropriateReportedClips = localInventory.getInappropriateReportedClips();

                            List<String> likedClips = localInventory.getLikedClips();

                            boolean _familyFilter = familyFilter();

                            // Walks backwards so that remove(i3) shifts only entries that have
                            // already been visited.
                            for (int i3 = object.size() - 1; i3 >= 0; i3--) {

                                Clips clip = object.get(i3);

                                // Skip clips already present among the last ten loaded ones
                                if (i3 < 10 && MainActivity.this.onlineButtonsNew != null) {
                                    boolean found = false;
                                    for (int i = Math.max(0, MainActivity.this.onlineButtonsNew.size() - 10); i < MainActivity.this.onlineButtonsNew.size(); i++) {
                                        if (clip.getObjectId().equals(MainActivity.this.onlineButtonsNew.get(i).getObjectId())) {
                                            object.remove(i3);
                                            found = true;
                                            break;
                                        }
                                    }
                                    if (found) {
                                        continue;
                                    }
                                }

                                // Removed when the family filter is on and the clip is not marked
                                // appropriate, or when this device reported it.
                                if ((_familyFilter && !clip.getAppropriateContent())
                                        || inappropriateReportedClips.contains(clip.getObjectId())) {
                                    object.remove(i3);
                                } else {

                                    // A clip that was not imported is kept only if the current
                                    // user uploaded it. This needs parseUser to be non-null.
                                    if (!clip.getImportedSound() && !clip.getUploadedByUser().equals(parseUser.getObjectId())) {
                                        object.remove(i3);
                                    } else {

                                        // Set in both directions, so a clip object reflects the
                                        // current liked list whatever value it arrived with.
                                        if (likedClips.contains(clip.getObjectId())) {
                                            object.get(i3).isliked = true;
                                        } else {
                                            object.get(i3).isliked = false;
                                        }
                                    }
                                }
                            }

                            // Appends when a list already exists. Otherwise the returned list
                            // itself becomes the backing list, and later pages are added to that
                            // same object.
                            if (MainActivity.this.onlineButtonsNew != null && MainActivity.this.onlineButtonsNew.size() > 0) {
                                for (int i3 = 0; i3 < object.size(); i3++) {
                                    MainActivity.this.onlineButtonsNew.add(object.get(i3));
                                }
                            } else {
                                MainActivity.this.onlineButtonsNew = object;
                            }

                            onlineButtonNewAdapter.SetClips(onlineButtonsNew);

                            // The Thread is never started; it only serves as the Runnable posted
                            // to mHandler.
                            mHandler.post(new Thread(new Runnable() {
                                public void run() {
                                    NotifyOnlineDataChanged();

                                }
                            }));
                            // Counts what is left after filtering, so a page of 300 that loses any
                            // clip also marks the end of the list.
                            if (object.size() < 300) {
                                onlineButtonNewAdapter.AllClipsLoaded();
                            }

                        } else {
                            onlineButtonNewAdapter.AllClipsLoaded();
                        }

                    } else {

                        // 209 is Parse's invalid-session-token code. The user is logged out, the
                        // sign-in and log-out entries are swapped, and the list is loaded again.
                        if (e.getCode() == 209) {
                            ForceLogOut();
                            if (buttonToSignIn != null) {
                                preferenceScreen.addPreference(buttonToSignIn);
                            }
                            if (buttonToLogOut != null) {
                                preferenceScreen.removePreference(buttonToLogOut);
                            }
                            OnlineButtonsNew();
                        } else {
                            Log.d("NETWORK ERROR", "Error " + e.getCode() + ": " + e.getMessage());
                            e.printStackTrace();
                            // Any other error offers a retry that reloads through
                            // OnlineButtonsNew.
                            Snackbar snackbar = Snackbar.make(coordinatorLayout, getString(R.string.str_errorinconnection), Snackbar.LENGTH_LONG)
                                    .setAction(getString(R.string.str_retry), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    OnlineButtonsNew();
                                }
                            });
                            StyleSnackbar(snackbar);
                            snackbar.show();
                        }
                    }
                }
            });
        }
    }

    /**
     * Rebuilds the "my sounds" list from the local datastore with a synchronous query on the
     * calling thread. Any failure is only printed, and the adapter is then left unchanged.
     */
    public void LocalButtons() {

        ParseQuery<LocalClips> query2 = ParseQuery.getQuery(LocalClips.class).orderByAscending("clipName").fromLocalDatastore();
        try {

            List<LocalClips> clips = query2.find();
            List<String> repeatingClips = localInventory.getRepeatingClips();

            List<String> likedClips = localInventory.getLikedClips();
            List<LocalClips> finalLikedClipsList = new ArrayList<LocalClips>();

            customButtonList = localInventory.getCustomButtons();

            for (int i = 0; i < clips.size(); i++) {
                LocalClips clip = clips.get(i);
                // Clips already marked removing are ignored.
                if (!clip.removing) {
                    if (repeatingClips.contains(clip.getOnlineObjectID())) {
                        clip.repeating = true;
                    }

                    // A local clip survives only if its online id starts with "private" or it is
                    // still liked. Every other clip is removed during this pass.
                    if (!clip.getOnlineObjectID().startsWith("private") && !likedClips.contains(clip.getOnlineObjectID())) {
                        clip.RemoveClip();
                    } else {
                        clip.isliked = true;
                        finalLikedClipsList.add(clip);
                    }
                }
            }

            // With no clips, the go-online view replaces the grid. The static flag is raised once,
            // unless the user has already seen the case persisted under dontshowMissOldIB.
            if (finalLikedClipsList.size() == 0) {
                if (!dontshowMissOldIB && !featuredShowMissOldIB) {
                    featuredShowMissOldIB = true;

                    if(popularButtonsLoaded) {
                        RestorePopularButtons();
                    }
                }
                if (viewLocalGoOnline != null) {
                    viewLocalGoOnline.setVisibility(View.VISIBLE);
                }
                if (localButtonsMySoundsGridView != null) {
                    localButtonsMySoundsGridView.setVisibility(View.GONE);
                }
            } else {
                // Once clips exist after the flag was raised, the flag is cleared and
                // "dontshowMissOldIB" is stored, so the state is not shown again.
                if (featuredShowMissOldIB) {
                    featuredShowMissOldIB = false;

                    if(popularButtonsLoaded) {
                        RestorePopularButtons();
                    }

                    if (!dontshowMissOldIB) {
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putBoolean("dontshowMissOldIB", true);
                        editor.commit();
                        dontshowMissOldIB = true;
                    }
                }
                if (viewLocalGoOnline != null) {
                    viewLocalGoOnline.setVisibility(View.GONE);
                }
                if (localButtonsMySoundsGridView != null) {
                    localButtonsMySoundsGridView.setVisibility(View.VISIBLE);
                }
            }

            localButtonMySoundsAdapter.SetClips(finalLikedClipsList);

            // The Thread is only used as a Runnable for runOnUiThread. This requires instance to
            // be set.
            instance.runOnUiThread(new Thread(new Runnable() {
                public void run() {
                    NotifyLocalDataChanged();
                }
            }));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the shared player lazily and only once. A player created while the app is paused
     * starts muted.
     */
    public static void InitMediaPlayer() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            if (appPaused) {
                mediaPlayer.setVolume(0.0f, 0.0f);
            }
        }
    }

    /**
     * Besides releasing the shared player, this resets the play state and button of instance. That
     * requires instance and its play button to exist whenever a player does.
     */
    public static void ReleaseMediaPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;

            instance.mPlayer = null;
            instance.mIsPlaying = false;
            instance.buttonPlayLoadedSound.setImageResource(R.drawable.ic_play_arrow_white_48dp);
        }
    }

    public void BtnGoTOS(View view) {
        startActivity(WebViewActivity.getIntent(this, getString(R.string.subscription_terms_of_use), "https://company.example/Service_Terms.html"));
    }

    public void BtnGoPricacyPolicy(View view) {
        startActivity(WebViewActivity.getIntent(this, getString(R.string.subscription_privacy_policy), "https://company.example/privacy-policy-apps.html"));
    }

    public void BtnGoDMCA(View view) {
        ChangeMenu(dmcaMenu, getString(R.string.str_DMCA), false);
    }

    public void BtnGoToSignIn() {
        if (!HasConnection()) {
            ShowNoConnectionDialog();
        } else {
            // Cleared so that this sign-in is not treated as one started from uploading a sound.
            loginFromUploadSound = false;
            ChangeMenu(signInMenu, getString(R.string.signin));
        }
    }

    public void BtnGoToRegister(View view) {
        // While registration is blocked, only the message is shown and no analytics event is sent.
        if (versionRegisterBlocked) {
            ShowRegisterBlockedMessage();
        } else {
            SendAnalytics("Register", "Intent");
            ChangeMenu(registerMenu, getString(R.string.register));
        }
    }

    public void BtnLogOut() {
        // No dialog is built for a finishing activity.
        if (MainActivity.instance.isFinishing()) return;

        // Only registered users are asked to confirm. For anyone else nothing happens.
        if (IsRegistered()) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.AlertDialogCustom);

            alertDialogBuilder.setMessage(getString(R.string.str_suretologout))
                    .setCancelable(true)
                    .setNegativeButton(getString(R.string.str_no), null)
                    .setPositiveButton(getString(R.string.str_yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            LogOut();
                        }
                    });

            AlertDialog alertDialog = alertDialogBuilder.create();

            alertDialog.show();
        }
    }

    private void LogOut() {
        ParseUser.logOutInBackground(new LogOutCallback() {
            @Override
            public void done(ParseException e) {
                // After logging out, an anonymous user is logged in so that a session keeps
                // existing, and then the session is checked.
                ParseAnonymousUtils.logIn(new LogInCallback() {
                    @Override
                    public void done(ParseUser user, ParseException e) {
                        checkParseSession();
                    }
                });
            }
        });

        // The menu and preferences switch at once, without waiting for the logout callbacks.
        if (menuloginitem != null) {
            menuloginitem.setTitle(getString(R.string.str_login));
        }

        if (buttonToSignIn != null) {
            preferenceScreen.addPreference(buttonToSignIn);
        }

        if (buttonToLogOut != null) {
            preferenceScreen.removePreference(buttonToLogOut);
        }
    }

    /**
     * Posted to mHandler because it is called from inside a Parse callback.
     */
    private void ForceLogOut() {
        mHandler.post(new Runnable() {
            public void run() {
                LogOut();
            }
        });
    }

    /**
     * Counts plays per online id in the local datastore. Parse's getFirst throws when nothing
     * matches, so a first play normally reaches the catch block, which pins a new record with
     * count 1. A failed pin there is ignored.
     */
    public static void PlayedClip(String objectId) {
        ParseQuery<PlayedClips> query = ParseQuery.getQuery(PlayedClips.class).whereEqualTo("onlineObjectId", objectId).fromLocalDatastore();
        try {
            PlayedClips playedClip = query.getFirst();

            if (playedClip != null) {
                playedClip.incTimesPlayed();
            } else {
                playedClip = new PlayedClips();
                playedClip.put("onlineObjectId", objectId);
                playedClip.put("timesPlayed", 1);
                playedClip.pin();
            }
        } catch (Exception e) {
            PlayedClips playedClip = new PlayedClips();
            playedClip.put("onlineObjectId", objectId);
            playedClip.put("timesPlayed", 1);
            try {
                playedClip.pin();
            } catch (Exception ex) {

            }
        }
    }


    public void ChangeLanguage(final String newLang) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.AlertDialogCustom);

        alertDialogBuilder.setMessage(getString(R.string.str_changelangrestart))
                .setCancelable(true)
                .setNegativeButton(getString(R.string.str_no), null)
                .setPositiveButton(getString(R.string.str_yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Order: store the preference, set the default locale, update the
                        // resources, then relaunch. finish() runs before startActivity, and
                        // finishAffinity() afterwards clears the rest of the task.
                        languagePref.setValue(newLang);

                        Locale locale = new Locale(newLang);
                        Locale.setDefault(locale);

                        userDefinedLanguage = newLang;

                        configuration.locale = locale;
                        resources.updateConfiguration(configuration, null);

                        Intent i = getBaseContext().getPackageManager()
                                .getLaunchIntentForPackage(getBaseContext().getPackageName());
                        i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

                        MainActivity.this.finish();

                        startActivity(i);

                        MainActivity.this.finishAffinity();
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.show();
    }

    /**
     * After confirmation, wipes local data and launches the app again. This activity is not
     * finished here.
     */
    public void DeleteLocalContent() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.AlertDialogCustom);

        alertDialogBuilder.setMessage(getString(R.string.str_doyouwanttodeletealllocal))
                .setCancelable(true)
                .setNegativeButton(getString(R.string.str_no), null)
                .setPositiveButton(getString(R.string.str_yes), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialogInterface, int i) {

                        clearApplicationData();

                        Intent i2 = getBaseContext().getPackageManager()
                                .getLaunchIntentForPackage(getBaseContext().getPackageName());
                        i2.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                        startActivity(i2);
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

    }

    /**
     * Total length in bytes of a file or directory tree, or 0 for null or a missing path. The walk
     * uses the list as a stack instead of recursion. It adds length() for directory entries too
     * and skips directories that cannot be listed.
     */
    public static long getFileSize(File f) {
        long _size = 0L;

        if (f != null && f.exists()) {

            if (!f.isDirectory()) {
                _size = f.length();
            } else {
                List<File> dirs = new ArrayList<>();
                dirs.add(f);

                while (dirs.size() != 0) {
                    f = dirs.remove(dirs.size() - 1);

                    if (!f.exists()) continue;

                    File[] files = f.listFiles();

                    if (files == null || files.length == 0) continue;

                    for (File file : files) {
                        _size += file.length();

                        if (file.isDirectory()) {
                            dirs.add(file);
                        }
                    }
                }
            }
        }

        return _size;
    }

    public void clearApplicationData() {
        try {
            // Local clips are unpinned before online clips. The first ParseException skips the
            // remaining unpins, but the cache is still emptied afterwards.
            final List<LocalClips> _ic = ParseQuery.getQuery(LocalClips.class).fromLocalDatastore().find();
            ParseObject.unpinAll(_ic);

            final List<Clips> _oc = ParseQuery.getQuery(Clips.class).fromLocalDatastore().find();
            ParseObject.unpinAll(_oc);

            if (localConfig != null) {
                ParseObject.unpinAll();
            }

            if (localInventory != null) {
                LocalInventory.unpinAll();
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Only the entries inside the cache directory are deleted, not the directory itself.
        File cacheDirectory = context.getCacheDir();
        if (cacheDirectory.exists()) {
            File[] files = cacheDirectory.listFiles();
            for (int i = 0; i < files.length; i++) {

                deleteDir(files[i]);
            }
        }
    }

    /**
     * Deletes depth-first, because delete() removes a directory only when it is empty. The first
     * child that fails stops the walk and returns false, leaving the rest in place.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            File[] children = dir.listFiles();

            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(children[i]);
                if (!success) {
                    return false;
                }
            }
        }

        return dir.delete();
    }

    public void BtnMenuHeaderTap(View view) {
        // When MenuBack handles the tap, the drawer is not toggled.
        if (!MenuBack()) {
            if (mainDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
                mainDrawerLayout.closeDrawer(Gravity.LEFT);
            } else {
                mainDrawerLayout.openDrawer(Gravity.LEFT);
            }
        }
    }

    /**
     * Does nothing for a registered user. Only the first missing field is flagged.
     */
    public void BtnSignIn(View view) {
        if (IsRegistered()) {
            return;
        }

        EditText signInUsername = findViewById(R.id.editTextSignInUsername);
        EditText signInPass = findViewById(R.id.editTextSignInPass);

        this.usernametxt = signInUsername.getText().toString();
        this.passwordtxt = signInPass.getText().toString();

        if (usernametxt.equals("")) {
            signInUsername.setError(getString(R.string.thisfieldisrequired));
        }  else if (passwordtxt.equals("")) {
            signInPass.setError(getString(R.string.thisfieldisrequired));
        }  else if (usernametxt.contains("@")) {
            ParseQuery<ParseUser> userQuery = ParseUser.getQuery();
            userQuery.whereEqualTo("email", usernametxt);
            userQuery.getFirstInBackground(new GetCallback<ParseUser>() {
                @Override
                public void done(ParseUser object, ParseException e) {
                    if (object == null) {
                        Snackbar snackbar = Snackbar.make(coordinatorLayout, getString(R.string.loginpassnotvalid), Snackbar.LENGTH_LONG);
                        StyleSnackbar(snackbar);
                        snackbar.show();
                    } else {
                        usernametxt = object.getString("username");
                        SignIn(usernametxt, passwordtxt);
                    }
                }
            });
        } else {
            SignIn(usernametxt, passwordtxt);
        }
    }

}
