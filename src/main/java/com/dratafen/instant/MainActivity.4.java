package com.dratafen.instant;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.navigation.NavigationView;
import com.wnafee.vector.MorphButton;
import java.io.File;
import java.util.Locale;

public class MainActivity extends AppCompatActivity implements View.OnClickListener, MarkerView.MarkerListener, WaveformView.WaveformListener, NavigationView.OnNavigationItemSelectedListener, MediaScannerConnection.MediaScannerConnectionClient {
    public static Context context;
    public static MainActivity instance;
    public Resources resources;
    public Configuration configuration;
    private Tracker mTracker;
    private LinearLayout mainMenuGroup;
    private View currentMenu;
    private View previousMenu;
    private String previousMenuName;
    private boolean previousMenuSearch;
    public View settingsMenu;
    private View signInMenu;
    private View registerMenu;
    private View resetpasswordMenu;
    private View privateSoundChooseMenu;
    private View privateSoundCreateMenu;
    private View uploadSoundChooseMenu;
    private View recordSoundMenu;
    private View editSoundMenu;
    private View sendSoundForm;
    private View editLocalButtonMenu;
    private View buttonRecordSound;
    private OnlineButtonAdapter onlineButtonFeaturedAdapter;
    private OnlineButtonAdapter onlineButtonPopularAdapter;
    private OnlineButtonAdapter onlineButtonNewAdapter;
    private LocalButtonAdapter localButtonMySoundsAdapter;
    public float lastTouchX,
            lastTouchY;
    public boolean menuLoading = false;
    private boolean isRecordingSound;
    private boolean mIsPlaying;
    private TextView mainTitle;
    private View searchBtn;
    private MorphButton mainHeaderButton;
    private WaveformView mWaveformView,
            mCutWaveformPreview;
    public MarkerView mStartMarker;
    public int mStartPos;
    public int mEndPos;
    private int mOffset;
    private int mOffsetGoal;
    private EditText searchText;
    private Button sendSoundButton;
    private String systemLanguageAtStartup = "";
    private String userDefinedLanguage = "";
    private String prevOnlineSearch = "";
    private int prevOnlineCategory = -1;
    private int prevOnlineLanguage = -1;
    private boolean previousFamilyCheck;
    public Clips onlineButtonFeaturedContextualOpen,
            onlineButtonPopularContextualOpen,
            onlineButtonNewContextualOpen;
    public LocalClips localButtonMySoundsContextualOpen;
    public PreferenceScreen preferenceScreen;
    private Preference deleteAllContentPref;
    private PreferencesFragment preferencesFragment = null;
    private boolean touchingStartMarker = false;

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // While a menu is loading every touch is swallowed here, so no view gets it and
        // lastTouchX/lastTouchY keep their old values.
        if (menuLoading)
            return true;

        lastTouchX = event.getRawX();
        lastTouchY = event.getRawY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Rect viewRect = new Rect();

                // On touch-down, each open contextual menu is closed when the finger lands outside
                // it. The field is cleared so the next touch does not close it again.
                if (onlineButtonFeaturedContextualOpen != null) {
                    onlineButtonFeaturedContextualOpen.contextualMenu.getGlobalVisibleRect(viewRect);
                    if (!viewRect.contains((int) event.getRawX(), (int) event.getRawY())) {
                        onlineButtonFeaturedAdapter.CloseOnlineContextual(onlineButtonFeaturedContextualOpen);
                        onlineButtonFeaturedContextualOpen = null;
                    }
                }
                if (onlineButtonPopularContextualOpen != null) {
                    onlineButtonPopularContextualOpen.contextualMenu.getGlobalVisibleRect(viewRect);
                    if (!viewRect.contains((int) event.getRawX(), (int) event.getRawY())) {
                        onlineButtonPopularAdapter.CloseOnlineContextual(onlineButtonPopularContextualOpen);
                        onlineButtonPopularContextualOpen = null;
                    }
                }
                if (onlineButtonNewContextualOpen != null) {
                    onlineButtonNewContextualOpen.contextualMenu.getGlobalVisibleRect(viewRect);
                    if (!viewRect.contains((int) event.getRawX(), (int) event.getRawY())) {
                        onlineButtonNewAdapter.CloseOnlineContextual(onlineButtonNewContextualOpen);
                        onlineButtonNewContextualOpen = null;
                    }
                }
                if (localButtonMySoundsContextualOpen != null) {
                    localButtonMySoundsContextualOpen.contextualMenu.getGlobalVisibleRect(viewRect);
                    if (!viewRect.contains((int) event.getRawX(), (int) event.getRawY())) {
                        localButtonMySoundsAdapter.CloseLocalContextual(localButtonMySoundsContextualOpen);
                        localButtonMySoundsContextualOpen = null;
                    }
                }
                if (currentMenu == sendSoundForm && sendSoundButton != null) {
                    sendSoundButton.getGlobalVisibleRect(viewRect);
                    if (viewRect.contains((int) event.getRawX(), (int) event.getRawY())) {
                        sendSoundButton.callOnClick();
                    }
                }

                // Touching outside the focused text field drops its focus and hides the keyboard.
                View currentFocus = getCurrentFocus();
                if (currentFocus instanceof EditText) {
                    Rect outRect = new Rect();
                    currentFocus.getGlobalVisibleRect(outRect);
                    if (!outRect.contains((int) event.getRawX(), (int) event.getRawY())) {
                        currentFocus.clearFocus();
                        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
                    }
                }

                // A touch-down on the start marker goes straight to the marker.
                // touchingStartMarker then routes the later moves to it as well, even after the
                // finger leaves its bounds.
                if (currentMenu == editSoundMenu) {
                    viewRect = new Rect();
                    mStartMarker.getGlobalVisibleRect(viewRect);
                    if (viewRect.contains((int) event.getRawX(), (int) event.getRawY())) {
                        mStartMarker.onTouchEvent(event);
                        touchingStartMarker = true;
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // Any finger lift clears the pressed button, wherever it lands.
                instance.pressingButton = null;
                break;
        }

        if (currentMenu == editSoundMenu) {
            // The marker keeps getting events until the finger lifts. The flag is cleared on
            // ACTION_UP, but that last event is still delivered to the marker.
            if (touchingStartMarker) {
                if (event.getAction() == MotionEvent.ACTION_UP)
                    touchingStartMarker = false;
                mStartMarker.onTouchEvent(event);
                return true;
            }
            // Touching the preview scrolls the waveform to the touched position
            if (!mIsPlaying && mWaveformView.maxPos() >= mWaveformView.getMeasuredWidth()) {
                final Rect rect1 = new Rect();
                mCutWaveformPreview.getGlobalVisibleRect(rect1);
                if (rect1.contains((int) event.getRawX(), (int) event.getRawY())) {
                    // Fraction of the preview width left of the touch. For example, a 400 px
                    // preview touched 100 px from its left edge gives 0.25.
                    final float percent = (event.getRawX() - rect1.left) / rect1.width();
                    final int oldOffset = mOffset;
                    // Centres the touched point in the view. With maxPos 4000 and a view 800 wide,
                    // 0.25 gives 1000 - 400 = 600. The half width uses integer division.
                    mOffset = (int) (percent * mWaveformView.maxPos() - mWaveformView.getMeasuredWidth() / 2);
                    mOffsetGoal = mOffset;
                    // Start and end move by the same amount as the offset, so the selection stays
                    // at the same place on screen.
                    mStartPos += (mOffset - oldOffset);
                    mEndPos += (mOffset - oldOffset);
                    updateDisplay();
                    return true;
                }
            }
        } else if (currentMenu == recordSoundMenu && event.getAction() == MotionEvent.ACTION_DOWN) {
            final Rect rect1 = new Rect();
            buttonRecordSound.getGlobalVisibleRect(rect1);
            if (rect1.contains((int) event.getRawX(), (int) event.getRawY())) {
                BtnRecordSound();
                return true;
            }
        }
        // Every event that reaches normal dispatch resets the marker drag.
        touchingStartMarker = false;
        return super.dispatchTouchEvent(event);
    }

    /**
     * Slides across the full parent width. setProperties gives all four slides the same timing.
     */
    private static Animation inFromRightAnimation() {
        return setProperties(new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 1f, Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f));
    }

    private static Animation outToRightAnimation() {
        return setProperties(new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 1f,
                Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f));
    }

    private static Animation inFromLeftAnimation() {
        return setProperties(new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, -1f, Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f));
    }

    private static Animation outToLeftAnimation() {
        return setProperties(new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, -1f,
                Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f));
    }

    /**
     * 240 ms with an accelerating curve, shared by every menu transition.
     */
    private static Animation setProperties(final Animation animation) {
        animation.setDuration(240);
        animation.setInterpolator(new AccelerateInterpolator());
        return animation;
    }

    public static void SendAnalytics(final String categoryId, final String actionId) {
        // With no connection nothing is sent to either service, and nothing is queued for later.
        if (!HasConnection())
            return;
        // Called before every use of mTracker.
        instance.getDefaultTracker();
        instance.mTracker.send(new HitBuilders.EventBuilder().setCategory(categoryId).setAction(actionId).build());
        final Bundle bundle = new Bundle();
        bundle.putString("action", actionId);
        instance.mFirebaseAnalytics.logEvent(categoryId, bundle);
    }

    public static void SendAnalytics(final String categoryId, final String actionId, final String label) {
        if (!HasConnection())
            return;
        instance.getDefaultTracker();
        instance.mTracker.send(new HitBuilders.EventBuilder().setCategory(categoryId).setAction(actionId).setLabel(label).build());
        final Bundle bundle = new Bundle();
        bundle.putString("action", actionId);
        bundle.putString("label", label);
        instance.mFirebaseAnalytics.logEvent(categoryId, bundle);
    }

    public static void SendAnalytics(final String categoryId, final String actionId, final long value) {
        if (!HasConnection())
            return;
        instance.getDefaultTracker();
        instance.mTracker.send(new HitBuilders.EventBuilder().setCategory(categoryId).setAction(actionId).setValue(value).build());
        final Bundle bundle = new Bundle();
        bundle.putString("action", actionId);
        // The value is logged under the key "duration", whatever it measures.
        bundle.putLong("duration", value);
        instance.mFirebaseAnalytics.logEvent(categoryId, bundle);
    }

    public static void ChangeMenu(final View menu, final String menuName) {
        ChangeMenu(menu, menuName, false);
    }

    /**
     * Relies on the static instance. Every step runs on it, not on the calling object.
     */
    public static void ChangeMenu(final View menu, final String menuName, final boolean searchBtn) {
        // Back up
        if (menu != instance.signInMenu &&
                menu != instance.registerMenu &&
                menu != instance.resetpasswordMenu &&
                menu != instance.privateSoundChooseMenu &&
                menu != instance.uploadSoundChooseMenu &&
                menu != instance.recordSoundMenu &&
                menu != instance.editSoundMenu &&
                menu != instance.sendSoundForm &&
                menu != instance.privateSoundCreateMenu) {
            instance.previousMenu = menu;
            instance.previousMenuName = menuName;
            instance.previousMenuSearch = searchBtn;
        }

        // The edit and send screens are locked to portrait. Every other menu releases the lock.
        if (menu == instance.editSoundMenu || menu == instance.sendSoundForm) {
            instance.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            instance.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }

        // Leaving sign-in wipes the typed username and password.
        if (instance.currentMenu == instance.signInMenu) {
            EditText et = instance.signInMenu.findViewById(R.id.editTextSignInUsername);
            if (et != null)
                et.setText("");
            et = instance.signInMenu.findViewById(R.id.editTextSignInPass);
            if (et != null)
                et.setText("");
        }
        // Recording and playback stop on every call, even when the menu does not change.
        if (instance.isRecordingSound) {
            instance.ForceStopRecording();
        }
        if (instance.mIsPlaying) {
            instance.handlePause();
        }
        instance.prevOnlineSearch = "";
        instance.prevOnlineCategory = -1;
        instance.prevOnlineLanguage = -1;
        // Leaving settings resets the root preference screen. Online buttons are reloaded only
        // when the family filter differs from previousFamilyCheck.
        if (instance.currentMenu == instance.settingsMenu) {
            instance.preferencesFragment.setPreferenceScreen(instance.preferenceScreen);
            if (instance.previousFamilyCheck != familyFilter())
                instance.RestoreOnlineButtons();
        }
        // The cache size is recomputed each time settings is shown.
        if (menu == instance.settingsMenu && instance.deleteAllContentPref != null) {
            File file = context.getCacheDir();
            if (file.exists())
                instance.deleteAllContentPref.setSummary(context.getString(R.string.str_cachesize) + ": " + Formatter.formatShortFileSize(context, getFileSize(file)));
        }

        // The steps above run even when the menu is already shown. The ones below run only on a
        // real change.
        if (instance.currentMenu == menu)
            return;

        if (menu == instance.sendSoundForm || menu == instance.signInMenu || menu == instance.registerMenu || menu == instance.resetpasswordMenu || menu == instance.editLocalButtonMenu) {
            instance.HideAdLayout();
        }

        if (!instance.searchText.getText().toString().equals(""))
            instance.searchText.setText("");

        instance.getDefaultTracker();
        // getResourceName throws Resources.NotFoundException for a view with no resource id, so
        // every menu passed in needs an id.
        instance.mTracker.setScreenName("Screen " + instance.resources.getResourceName(menu.getId()));
        instance.mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        SendAnalytics("ScreenHit", instance.resources.getResourceName(menu.getId()));

        instance.mainTitle.setText(menuName);
        // The old menu slides out to the left and the new one comes in from the right.
        instance.currentMenu.setAnimation(outToLeftAnimation());
        instance.mainMenuGroup.removeView(instance.currentMenu);
        instance.currentMenu = menu;
        if (searchBtn) {
            instance.searchBtn.setVisibility(View.VISIBLE);
        } else {
            instance.searchBtn.setVisibility(View.GONE);
        }
        instance.currentMenu.setAnimation(inFromRightAnimation());
        instance.mainMenuGroup.addView(instance.currentMenu);

        // Switches the header button to its END shape when the new menu has a back action, and
        // skips the animation if it is already there.
        if (instance.MenuHasBack() && instance.mainHeaderButton.getState() != MorphButton.MorphState.END) {
            instance.mainHeaderButton.setState(MorphButton.MorphState.END, true);
        }
    }

    /**
     * resources and configuration must be set before this is called.
     */
    public void LoadPrefLanguage() {
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // Recorded before any override, so the system language is still known after the saved
        // language is applied.
        systemLanguageAtStartup = Locale.getDefault().getLanguage();
        String languageToLoad = sp.getString("language", "");
        // An empty or missing saved value leaves the system locale in place.
        if (languageToLoad != null && languageToLoad.length() > 0) {
            Locale locale = new Locale(languageToLoad);
            Locale.setDefault(locale);
            userDefinedLanguage = languageToLoad;
            configuration.locale = locale;
            resources.updateConfiguration(configuration, null);
        }
    }
}
