package com.dratafen.instant;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.parse.ConfigCallback;
import com.parse.FindCallback;
import com.parse.FunctionCallback;
import com.parse.GetCallback;
import com.parse.GetDataCallback;
import com.parse.ParseCloud;
import com.parse.ParseConfig;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

/**
 * This activity is the click listener for the custom button view. It registers itself through the
 * static instance.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener, MarkerView.MarkerListener,
        WaveformView.WaveformListener, NavigationView.OnNavigationItemSelectedListener,
        MediaScannerConnection.MediaScannerConnectionClient {
    /**
     * The static helpers ShowSimpleSnackbar and DrawableFromParseFile reach resources and layouts
     * through this field.
     */
    public static MainActivity instance;
    public LocalInventory localInventory = null;
    public List<String> removingFromLocalClips = new ArrayList<>();
    public List<SpecialButtons> specialButtons = new ArrayList<>();

    public static int versionCode;
    private boolean uploadIsBlocked = false;
    private int uploadBlockedMessage = 0;
    private boolean newUpdateForThisVersion = false, forceUpdateThisVersion = false;
    private boolean newMessageForThisVersion = false;
    private String messageForThisVersion = "";
    private boolean versionMessageUseUrlField = false;
    private String versionMessageUrl = "";
    private boolean versionRegisterBlocked = false;
    private int versionRegisterBlockedMessage = 0;
    private boolean versionResetMailBlocked = false;
    private int versionResetMailBlockedMessage = 0;

    public CoordinatorLayout coordinatorLayout;

    private ParseObject localConfig;
    private ParseConfig parseConfig;

    //Online Popular
    public AutoGridView onlineButtonPopularGridView;
    private View popularLoadingFrame;
    private OnlineButtonAdapter onlineButtonPopularAdapter;
    private boolean onlinePopularLoading = false;

    //Online New
    public AutoGridView onlineButtonNewGridView;
    private View newLoadingFrame;
    private OnlineButtonAdapter onlineButtonNewAdapter;

    private boolean onlineNewLoading = false;

    //Local My sounds
    public AutoGridView localButtonMySoundsGridView;
    private LocalButtonAdapter localButtonMySoundsAdapter;

    //Online Featured
    private OnlineButtonAdapter onlineButtonFeaturedAdapter;

    public PreferenceScreen preferenceScreen;
    private ListPreference featuredSortingPref;
    private Preference buttonToSignIn, buttonToLogOut;

    private List<Clips> onlineButtonsFeatured = null;

    //Show my button
    private OnlineButton showCustomButtonImg;
    private View showCustomButtonMenu;
    private ImageButton showCustomButtonHeartTrans;
    private View showCustomButtonHeartImg, showCustomButtonHeartCont;
    private Button showCustomButtonRingtoneBtn, showCustomButtonShareBtn;

    private View showCustomButtonExtra;
    private ContentLoadingProgressBar showCustomButtonLoading;
    private TextView showCustomButtonTextLiked;
    private ImageView showCustomButtonLiked;
    private TextView showCustomButtonTextName;

    //Custom button
    private String showCustomButtonImgOnURL = "", showCustomButtonImgOffURL = "";
    private Clips customButtonLoaded = null;

    /**
     * This is the default until the remote config supplies ValueForInappropriate.
     */
    private int valueForInappropriate = 25;

    /**
     * The loading flag outlives the view, so a recreated grid picks up a fetch that is still in
     * progress. The loading frame must be found before the state is applied to it.
     */
    public void SetOnlinePopularButtonGridView(AutoGridView gridview, ViewGroup parent) {
        popularLoadingFrame = parent.findViewById(R.id.onlinePopularLoading);
        if (onlinePopularLoading) {
            ShowLoadingPopular();
        } else {
            popularLoadingFrame.setVisibility(View.GONE);
        }

        onlineButtonPopularGridView = gridview;
        onlineButtonPopularGridView.setAdapter(onlineButtonPopularAdapter);
    }

    /**
     * Like the popular grid, this reapplies the loading state that is tracked outside the view.
     */
    public void SetOnlineNewButtonGridView(AutoGridView gridview, ViewGroup parent) {
        newLoadingFrame = parent.findViewById(R.id.onlineNewLoading);
        if (onlineNewLoading) {
            ShowLoadingNew();
        } else {
            newLoadingFrame.setVisibility(View.GONE);
        }
        onlineButtonNewGridView = gridview;
        onlineButtonNewGridView.setAdapter(onlineButtonNewAdapter);
    }

    public void SetLocalMySoundsButtonGridView(AutoGridView gridview) {
        localButtonMySoundsGridView = gridview;
        localButtonMySoundsGridView.setAdapter(localButtonMySoundsAdapter);
    }

    public void RetrieveSpecialButtons() {
        ParseQuery<SpecialButtons> query = ParseQuery.getQuery(SpecialButtons.class);
        // Only buttons enabled for Android are fetched. A failed query leaves specialButtons
        // unchanged.
        query.whereEqualTo("enabledAndroid", true);
        query.findInBackground(new FindCallback<SpecialButtons>() {
            @Override
            public void done(List<SpecialButtons> foundList, ParseException e) {
                if (e == null) {
                    ProcessSpecialButtons(foundList);
                }
            }
        });
    }

    public void ReloadSpecialButtons() {
        // A copy is passed because ProcessSpecialButtons clears specialButtons before reading its
        // argument. Passing the field itself would empty the list before the loop ran, and every
        // button would be lost.
        ProcessSpecialButtons(new ArrayList<>(specialButtons));
        // The Thread object is used only as a Runnable. runOnUiThread calls its run() on the UI
        // thread, and no separate thread is ever started.
        runOnUiThread(new Thread(new Runnable() {
            @Override
            public void run() {
                NotifyOnlineDataChanged();
            }
        }));
    }

    /**
     * Hidden special buttons are skipped. Each kept button is added to the list at once, before
     * its images arrive. Every successful image download pins the button again, so a button with
     * both images is pinned up to twice.
     */
    private void ProcessSpecialButtons(List<SpecialButtons> foundList) {
        specialButtons.clear();
        List<String> hiddenSpecialButtons = localInventory.getHiddenSpecialButtons();
        for (int i = 0; i < foundList.size(); i++) {
            final SpecialButtons button = foundList.get(i);
            if (!hiddenSpecialButtons.contains(button.getObjectId())) {
                if (button.getButtonOff() != null) {
                    button.getButtonOff().getDataInBackground(new GetDataCallback() {
                        @Override
                        public void done(byte[] bytes, ParseException e) {
                            if (e == null) {
                                button.pinInBackground();
                            }
                        }
                    });
                }
                if (button.getButtonOn() != null) {
                    button.getButtonOn().getDataInBackground(new GetDataCallback() {
                        @Override
                        public void done(byte[] bytes, ParseException e) {
                            if (e == null) {
                                button.pinInBackground();
                            }
                        }
                    });
                }
                specialButtons.add(button);
            }
        }
    }

    /**
     * Nothing is shown or fetched while offline.
     */
    public void OnlineButtonsFeatured() {
        if (!HasConnection()) {
            return;
        }
        Calendar nowTime = Calendar.getInstance();
        long lastUpdated = 0;
        if (localConfig != null) {
            lastUpdated = localConfig.getLong("LastUpdatedButtons");
        }

        boolean needUpdate = false, fromLocalData = false;
        parseConfig = ParseConfig.getCurrentConfig();
        // A lastUpdated of 0 means no stored fetch time, either because nothing was ever fetched
        // or because localConfig is null. That case always forces a server call.
        if (parseConfig == null || lastUpdated == 0) {
            needUpdate = true;
        } else {
            // The cache window is converted from hours to milliseconds. With the default of 48
            // hours the window is 48 * 60 * 60 * 1000 = 172,800,000 ms.
            needUpdate = (nowTime.getTimeInMillis() - lastUpdated) >=
                    parseConfig.getInt("LocalCacheHours", 48) * 60 * 60 * 1000;
        }
        if (needUpdate) {
            fromLocalData = false;
            ParseQuery<Clips> query = ParseQuery.getQuery(Clips.class);
            query.whereLessThanOrEqualTo("platform", 1)
                    .whereEqualTo("featured", true)
                    .setLimit(300);
            try {
                // Old featured clips are dropped from the "FeaturedClips" pin before the server
                // call, so the new result replaces them rather than mixing with them. The same pin
                // name is read at fromPin and written in OnlineButtonsFeaturedDone, so all three
                // must stay in sync.
                ParseObject.unpinAll("FeaturedClips");
            } catch (Exception ignored) {
            }
        } else {
            fromLocalData = true;
        }
        if (fromLocalData) {
            final ParseQuery<Clips> query = ParseQuery.getQuery(Clips.class);
            query.fromPin("FeaturedClips");
            ShowLoadingFeatured();
            query.findInBackground(new FindCallback<Clips>() {
                @Override
                public void done(List<Clips> result, ParseException e) {
                    boolean fromServer = false;
                    OnlineButtonsFeaturedDone(result, e, fromServer);
                }
            });
        } else {
            HashMap<String, Object> params = new HashMap<>();
            params.put("platform", 1);
            params.put("skip", 0);
            ShowLoadingFeatured();
            // The first page of featured clips is requested for platform 1.
            ParseCloud.callFunctionInBackground("destacados", params, new FunctionCallback<List<Clips>>() {
                @Override
                public void done(List<Clips> result, ParseException e) {
                    boolean fromServer = true;
                    OnlineButtonsFeaturedDone(result, e, fromServer);
                }
            });
        }
    }

    private void OnlineButtonsFeaturedDone(List<Clips> result, ParseException e, boolean fromServer) {
        HideLoadingFeatured();
        if (e == null) {
            // Only a server result refreshes the cache and its timestamp. Reading from the pin
            // leaves LastUpdatedButtons alone, so the cache expires LocalCacheHours after the last
            // server fetch. With no localConfig nothing is cached and lastUpdated stays 0, so
            // every call goes to the server.
            if (fromServer && localConfig != null) {
                Calendar currentDate = Calendar.getInstance();
                localConfig.put("LastUpdatedButtons", currentDate.getTimeInMillis());
                ParseObject.pinAllInBackground("FeaturedClips", result);
                localConfig.pinInBackground();
            }
            // A sorting value of "1" sorts by name in ascending order. Any other value, or a
            // missing preference, sorts by score.
            if (featuredSortingPref != null && featuredSortingPref.getValue().equals("1")) {
                Collections.sort(result, new Comparator<Clips>() {
                    @Override
                    public int compare(Clips lhs, Clips rhs) {
                        return lhs.getName().compareTo(rhs.getName());
                    }
                });
            } else {
                Collections.sort(result, new Comparator<Clips>() {
                    @Override
                    public int compare(Clips lhs, Clips rhs) {
                        float lhsVal = (float) lhs.getDouble("score");
                        float rhsVal = (float) rhs.getDouble("score");
                        // This returns -1 when lhs has the higher score, so the order is highest
                        // score first. Scores are compared as floats, so doubles that differ only
                        // beyond float precision count as equal.
                        if (rhsVal < lhsVal) return -1;
                        else if (rhsVal > lhsVal) return 1;
                        else return 0;
                    }
                });
            }

            List<String> likedClips = localInventory.getLikedClips();
            List<String> inappropriateReported = localInventory.getInappropriateReportedClips();
            boolean familyFilter = familyFilter();
            Clips clip;
            // The loop walks backwards so that remove(i) only shifts entries that have already
            // been visited. A forward loop would skip the element after each removal.
            for (int i = result.size() - 1; i >= 0; i--) {
                clip = result.get(i);
                // Reported clips are removed even when the family filter is off. Clips without
                // appropriate content are removed only while the family filter is on.
                if ((familyFilter && !clip.getAppropriateContent()) || inappropriateReported.contains(clip.getObjectId())) {
                    result.remove(i);
                    continue;
                }
                if (likedClips.contains(clip.getObjectId())) {
                    result.get(i).isliked = true;
                } else {
                    result.get(i).isliked = false;
                }
            }

            // The same filtered list is kept here and given to the adapter.
            onlineButtonsFeatured = result;
            onlineButtonFeaturedAdapter.SetClips(result);

            runOnUiThread(new Thread(new Runnable() {
                @Override
                public void run() {
                    NotifyOnlineDataChanged();
                }
            }));
        } else {
            // An invalid session logs the user out, shows sign-in instead of log-out in the
            // preferences, and repeats the request without the session.
            if (e.getCode() == ParseException.INVALID_SESSION_TOKEN) {
                ForceLogOut();
                if (buttonToSignIn != null) {
                    preferenceScreen.addPreference(buttonToSignIn);
                }
                if (buttonToLogOut != null) {
                    preferenceScreen.removePreference(buttonToLogOut);
                }
                OnlineButtonsFeatured();
            } else {
                Log.d("NETWORK ERROR", "Error " + e.getCode() + ": " + e.getMessage());
                e.printStackTrace();
                Snackbar snackbar = Snackbar.make(coordinatorLayout, getString(R.string.str_errorinconnection), Snackbar.LENGTH_LONG)
                        .setAction(getString(R.string.str_retry), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                OnlineButtonsFeatured();
                            }
                        });
                StyleSnackbar(snackbar);
                snackbar.show();
            }
        }
    }

    /**
     * This requires instance and its coordinatorLayout to be set, because the method is static and
     * reaches the layout through instance.
     */
    public static void ShowSimpleSnackbar(String text) {
        Snackbar snackbar = Snackbar.make(instance.coordinatorLayout, text, Snackbar.LENGTH_LONG);
        StyleSnackbar(snackbar);
        snackbar.show();
    }

    /**
     * The snackbar is restyled with a white background and black text. Colours are ARGB with full
     * alpha.
     */
    public static void StyleSnackbar(Snackbar snackbar) {
        View snackbarView = snackbar.getView();
        snackbarView.setBackgroundColor(0xFFFFFFFF);
        TextView snackbarText = (TextView) snackbarView.findViewById(R.id.snackbar_text);
        snackbarText.setTextColor(0xFF000000);
    }

    @Override
    public void onClick(View v) {
        // Taps are ignored until a button has been loaded.
        if (customButtonLoaded == null) return;
        switch (v.getId()) {
            case R.id.showCustomButtonHeartTrans: {
                // Liking is blocked while the clip is loading or while it is being removed from
                // the local clips, so that the two operations cannot overlap.
                if (customButtonLoaded.isLoading) return;
                if (removingFromLocalClips.contains(customButtonLoaded.getObjectId())) return;
                if (customButtonLoaded.isliked) {
                    customButtonLoaded.RemoveLiked();
                } else {
                    // The id is recorded in the inventory before AddLiked runs.
                    localInventory.addToCustomButtons(customButtonLoaded.getObjectId());
                    customButtonLoaded.AddLiked();
                }
                break;
            }
            case R.id.showCustombutton_ringtone: {
                customButtonLoaded.MakeRingtone();
                break;
            }
            case R.id.showCustombutton_share: {
                customButtonLoaded.ShareSound();
                break;
            }
        }
    }

    /**
     * Without a connection this returns silently and leaves the current view unchanged.
     */
    public void LoadCustomButton(final String custombtn) {
        if (!HasConnection()) {
            return;
        }

        // The view is put into a loading state before the query runs. Clearing clip detaches the
        // image from whichever button was shown before.
        showCustomButtonLoading.show();
        showCustomButtonTextName.setText(getString(R.string.str_loading).toUpperCase());
        showCustomButtonImg.setImageResource(R.drawable.red);
        showCustomButtonImg.clip = null;
        ChangeMenu(showCustomButtonMenu, getString(R.string.str_buttons), true);

        ParseQuery<Clips> query = ParseQuery.getQuery(Clips.class).whereEqualTo("objectId", custombtn);
        query.getFirstInBackground(new GetCallback<Clips>() {
            @Override
            public void done(Clips object, ParseException e) {
                if (e == null) {
                    customButtonLoaded = object;
                    CustomButtons customButton = null;
                    // Reuse the images already stored locally for this button, if any
                    if (localInventory.getCustomButtons().contains(customButtonLoaded.getObjectId())) {
                        ParseQuery<CustomButtons> query = ParseQuery.getQuery(CustomButtons.class)
                                .whereEqualTo("onlineObjectId", customButtonLoaded.getObjectId())
                                .fromLocalDatastore();
                        try {
                            customButton = (CustomButtons) query.getFirst();
                        } catch (Exception ignored) {
                        }
                    }
                    // Images stored locally take precedence. Otherwise they are downloaded, and as
                    // a last resort the button is shown without its images.
                    if (customButton != null) {
                        InitCustomButton(customButton);
                    } else if (showCustomButtonImgOnURL != null && showCustomButtonImgOffURL != null) {
                        new DownloadCustomBtnTask().execute();
                    } else {
                        InitCustomButton(null);
                    }
                } else {
                    if (e.getCode() == ParseException.INVALID_SESSION_TOKEN) {
                        ForceLogOut();
                        if (buttonToSignIn != null) {
                            preferenceScreen.addPreference(buttonToSignIn);
                        }
                        if (buttonToLogOut != null) {
                            preferenceScreen.removePreference(buttonToLogOut);
                        }
                        LoadCustomButton(custombtn);
                    } else {
                        Log.d("NETWORK ERROR", "Error " + e.getCode() + ": " + e.getMessage());
                        e.printStackTrace();

                        Snackbar snackbar = Snackbar.make(coordinatorLayout, getString(R.string.str_errorinconnection), Snackbar.LENGTH_LONG)
                                .setAction(getString(R.string.str_retry), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        LoadCustomButton(custombtn);
                                    }
                                });
                        StyleSnackbar(snackbar);
                        snackbar.show();
                    }
                }
            }
        });
    }

    /**
     * customButtonLoaded must already be set, because it is read below even when button is null. A
     * null button leaves the current image in place, which is the placeholder set by
     * LoadCustomButton.
     */
    public void InitCustomButton(CustomButtons button) {
        if (button != null) {
            showCustomButtonImg.imageBtnOn = DrawableFromParseFile(button.getButtonOn());
            showCustomButtonImg.imageBtnOff = DrawableFromParseFile(button.getButtonOff());
            showCustomButtonImg.setImageDrawable(showCustomButtonImg.imageBtnOff);
            showCustomButtonImg.invalidate();
        }
        showCustomButtonImg.clip = customButtonLoaded;
        // The liked state is taken from the local inventory, not from the server object.
        if (localInventory.getLikedClips().contains(customButtonLoaded.getObjectId())) {
            customButtonLoaded.isliked = true;
        } else {
            customButtonLoaded.isliked = false;
        }
        showCustomButtonTextLiked.setText(Util.formatNumber(customButtonLoaded.getLiked()));
        showCustomButtonTextName.setText(customButtonLoaded.getName().toUpperCase());

        if (customButtonLoaded.isliked) {
            // The heart icon follows the liked state that was just read from the inventory.
            showCustomButtonLiked.setImageDrawable(instance.resources.getDrawable(R.drawable.heartonicon));
        } else {
            showCustomButtonLiked.setImageDrawable(instance.resources.getDrawable(R.drawable.heartofficon));
        }

        showCustomButtonImg.loadingProgressBar = showCustomButtonLoading;
        // This check keeps the shared view from being registered more than once in the clip's
        // buttonList when several buttons are loaded one after another.
        if (!customButtonLoaded.buttonList.contains(showCustomButtonImg)) {
            customButtonLoaded.buttonList.add(showCustomButtonImg);
        }
        if (customButtonLoaded.isLoading) {
            showCustomButtonLoading.show();
        } else {
            showCustomButtonLoading.hide();
        }

        showCustomButtonExtra.setVisibility(View.VISIBLE);
        showCustomButtonHeartImg.setVisibility(View.VISIBLE);
        showCustomButtonHeartCont.setVisibility(View.VISIBLE);
        // Each control uses the same listener, which dispatches on the view id in onClick.
        showCustomButtonHeartTrans.setOnClickListener(instance);
        showCustomButtonRingtoneBtn.setOnClickListener(instance);
        showCustomButtonShareBtn.setOnClickListener(instance);
    }

    /**
     * This returns null when the file's data is not cached and there is no connection. Any
     * exception, including a null file, also gives null, so callers must accept a null drawable.
     */
    public static Drawable DrawableFromParseFile(ParseFile file) {
        Drawable drawable = null;
        try {
            if (!file.isDataAvailable() && !HasConnection()) {
                return null;
            }
            drawable = new BitmapDrawable(instance.resources, BitmapFactory.decodeStream(file.getDataStream()));
        } catch (Exception ignored) {
        }
        return drawable;
    }

    /**
     * After an invalid session the user is logged out and the fetch is repeated. Other errors
     * leave the stored config unchanged.
     */
    private void UpdateRemoteConfiguration() {
        ParseConfig.getInBackground(new ConfigCallback() {
            @Override
            public void done(ParseConfig config, ParseException e) {
                if (e == null) {
                    if (localConfig != null) {
                        Calendar currentDate = Calendar.getInstance();
                        localConfig.put("LastUpdatedConfig", currentDate.getTimeInMillis());
                        JSONArray arr = parseConfig.getJSONArray("AdsSortingAndroid");
                        if (arr != null) {
                            try {
                                localConfig.put("AdsSortingAndroid", arr);
                            } catch (Exception ignored) {
                            }
                        }
                        JSONArray arrRewards = parseConfig.getJSONArray("AdsRewardsSortingAndroid");
                        if (arrRewards != null) {
                            try {
                                localConfig.put("AdsRewardsSortingAndroid", arrRewards);
                            } catch (Exception ignored) {
                            }
                        }
                        // The fallback of 25 applies when the remote config has no
                        // ValueForInappropriate key. The value is also stored in localConfig.
                        valueForInappropriate = parseConfig.getInt("ValueForInappropriate", 25);
                        localConfig.put("ValueForInappropriate", valueForInappropriate);

                        // Initialized is written only after a successful fetch.
                        localConfig.put("Initialized", true);
                        localConfig.pinInBackground();
                    }
                } else {
                    if (e.getCode() == ParseException.INVALID_SESSION_TOKEN) {
                        ForceLogOut();
                        if (buttonToSignIn != null) {
                            preferenceScreen.addPreference(buttonToSignIn);
                        }
                        if (buttonToLogOut != null) {
                            preferenceScreen.removePreference(buttonToLogOut);
                        }
                        UpdateRemoteConfiguration();
                    }
                }
            }
        });
    }

    /**
     * Only the listed keys are fetched from the row whose buildVersion equals versionCode. When no
     * row matches, or an error occurs, the current values stay as they are.
     */
    private void RetrieveVersionConfiguration() {
        List<String> keys = new ArrayList<>();
        keys.add("objectId");
        keys.add("uploadBlocked");
        keys.add("uploadBlockedMessage");
        keys.add("updateAvailable");
        keys.add("forceUpdate");
        keys.add("messageAvailable");
        keys.add("messageStr");
        keys.add("useUrlField");
        keys.add("url");
        keys.add("registerBlocked");
        keys.add("registerBlockedMessage");
        keys.add("resetMailBlocked");
        keys.add("resetMailBlockedMessage");
        ParseQuery<ParseObject> queryConfig = ParseQuery.getQuery("AndroidVersionConfig")
                .whereEqualTo("buildVersion", versionCode);
        queryConfig.selectKeys(keys)
                .getFirstInBackground(new GetCallback<ParseObject>() {
                    @Override
                    public void done(ParseObject configRow, ParseException e) {
                        if (e == null && configRow != null) {
                            // Each field is overwritten only when the row has that key, so absent
                            // keys keep their earlier values or the field defaults.
                            if (configRow.has("uploadBlocked")) {
                                uploadIsBlocked = configRow.getBoolean("uploadBlocked");
                            }
                            if (configRow.has("uploadBlockedMessage")) {
                                uploadBlockedMessage = configRow.getInt("uploadBlockedMessage");
                            }
                            if (configRow.has("updateAvailable")) {
                                newUpdateForThisVersion = configRow.getBoolean("updateAvailable");
                            }
                            if (configRow.has("forceUpdate")) {
                                forceUpdateThisVersion = configRow.getBoolean("forceUpdate");
                            }
                            if (configRow.has("messageAvailable")) {
                                newMessageForThisVersion = configRow.getBoolean("messageAvailable");
                            }
                            if (configRow.has("messageStr")) {
                                messageForThisVersion = configRow.getString("messageStr");
                            }
                            if (configRow.has("useUrlField")) {
                                versionMessageUseUrlField = configRow.getBoolean("useUrlField");
                            }
                            if (configRow.has("url")) {
                                versionMessageUrl = configRow.getString("url");
                            }
                            if (configRow.has("registerBlocked")) {
                                versionRegisterBlocked = configRow.getBoolean("registerBlocked");
                            }
                            if (configRow.has("registerBlockedMessage")) {
                                versionRegisterBlockedMessage = configRow.getInt("registerBlockedMessage");
                            }
                            if (configRow.has("resetMailBlocked")) {
                                versionResetMailBlocked = configRow.getBoolean("resetMailBlocked");
                            }
                            if (configRow.has("resetMailBlockedMessage")) {
                                versionResetMailBlockedMessage = configRow.getInt("resetMailBlockedMessage");
                            }
                            // A forced update takes precedence over an ordinary update. The
                            // version message is shown only when no update is flagged.
                            if (newUpdateForThisVersion) {
                                if (forceUpdateThisVersion) {
                                    ShowForceUpdateVersion();
                                } else {
                                    ShowUpdateVersion();
                                }
                            } else if (newMessageForThisVersion) {
                                ShowMessageForThisVersion();
                            }
                        }
                    }
                });
    }

}
