package com.dratafen.instant;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;
import com.google.android.material.navigation.NavigationView;
import com.parse.ParseUser;
import java.util.List;
import java.util.Locale;

/**
 * The main screen, which also receives marker, waveform, navigation, click and media-scanner
 * callbacks.
 */
public class MainActivity extends AppCompatActivity
        implements View.OnClickListener,
        MarkerView.MarkerListener,
        WaveformView.WaveformListener,
        NavigationView.OnNavigationItemSelectedListener,
        MediaScannerConnection.MediaScannerConnectionClient
{
    /**
     * Static handles to the running activity, used by the static helpers below. They must be set
     * before any of those helpers run.
     */
    public static Context context;
    public static MainActivity instance = null;
    public static String versionName;

    // Popular feature
    private List<Clips> onlineButtonsPopular = null;
    private List<Clips> onlineButtonsNew = null;
    private boolean onlineButtonsNewLoaded = false;

    private String systemLanguageAtStartup = "";
    private String userDefinedLanguage = "";

    public boolean menuLoading = false;

    /**
     * A single player is shared through this static field across the app.
     */
    public static MediaPlayer mediaPlayer = null;
    private AlphaAnimation loadingInAnimation;
    private AlphaAnimation loadingOutAnimation;
    private TextView loadingPctText;

    private View loadingLayout;

    /**
     * Current values for the active orientation, copied from the portrait or landscape settings in
     * onConfigurationChanged.
     */
    public static int screenWidth = 0;
    public static int numColumns = 0;

    public static int numColumnsPortrait = 0;
    public static int numColumnsLandscape = 0;

    private int screenXWidth = 0;
    private int screenYWidth = 0;

    public ParseUser parseUser = null;

    public Configuration configuration;
    public Resources resources;

    /**
     * Set by the language listeners to make the Popular list reload on its next display.
     */
    private boolean forceUpdatePopularButtons = false;
    private boolean popularButtonsLoaded = false;

    // Preferences menu
    public PreferenceScreen preferenceScreen;
    private PreferencesFragment preferencesFragment = null;
    public View settingsMenu;

    private LinearLayout mainMenuGroup;

    // Menu items
    private Preference buttonToSignIn;
    private Preference buttonToLogOut;
    private Preference languagesForSearchPref;

    private CheckBoxPreference language1;
    private CheckBoxPreference language2;
    private CheckBoxPreference language3;
    private CheckBoxPreference language4;
    private CheckBoxPreference language5;
    private CheckBoxPreference language6;
    private CheckBoxPreference language7;
    private CheckBoxPreference language8;
    private CheckBoxPreference language99;

    private Preference deleteAllContentPref;
    private ListPreference languagePref;
    private ListPreference featuredSortingPref;

    private MenuItem menuloginitem;

    /**
     * Runs once the preferences fragment has built its screen. preferencesFragment, configuration,
     * resources and mainMenuGroup must already be set, and listeners are attached here for every
     * preference the XML defines.
     */
    public void PreferencesCreated()
    {
        preferenceScreen = preferencesFragment.getPreferenceScreen();

        // Login
        buttonToSignIn = preferenceScreen.findPreference("loginButton");
        if(buttonToSignIn != null)
        {
            buttonToSignIn.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
            {
                public boolean onPreferenceClick(Preference preference)
                {
                    BtnGoToSignIn();
                    return true;
                }
            });
        }

        // Logout
        buttonToLogOut = preferenceScreen.findPreference("logoutButton");
        if(buttonToLogOut != null)
        {
            buttonToLogOut.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
            {
                public boolean onPreferenceClick(Preference preference)
                {
                    BtnLogOut();
                    return true;
                }
            });
        }

        languagesForSearchPref = preferenceScreen.findPreference("languagesForPopular");
        if(languagesForSearchPref != null)
        {
            languagesForSearchPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
            {
                public boolean onPreferenceClick(Preference preference)
                {
                    // The "languagesForPopular" preference must be a PreferenceScreen, or this
                    // cast throws. Clicking it opens the nested screen in the same fragment.
                    preferencesFragment.setPreferenceScreen((PreferenceScreen)languagesForSearchPref);
                    return true;
                }
            });
        }

        // Both codes are mapped to the numeric ids used as suffixes in the "languageForPopular"
        // keys, so 1 to 8 and 99 match the checkboxes below.
        int systemLang = GetLanguageIdFromLangCode(systemLanguageAtStartup);
        int userDefinedLang = GetLanguageIdFromLangCode(userDefinedLanguage);

        language1 = (CheckBoxPreference) preferenceScreen.findPreference("languageForPopular1");
        if(language1 != null)
        {
            if(systemLang == 1 || userDefinedLang == 1)
            {
                // A checkbox matching the startup system language or the app language is forced
                // on, locked, and not persisted. The user cannot untick the language the app runs
                // in, and the forced tick is never written to storage.
                language1.setPersistent(false);
                language1.setEnabled(false);
                language1.setChecked(true);
            }

            // Changing any search language invalidates both online lists. The Popular list is
            // emptied and dropped to null, but the New list object is only emptied and kept.
            // Returning true lets the checkbox store its new value.
            language1.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
            {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue)
                {
                    forceUpdatePopularButtons = true;
                    popularButtonsLoaded = false;

                    if(onlineButtonsPopular != null)
                    {
                        onlineButtonsPopular.clear();
                        onlineButtonsPopular = null;
                    }

                    if(onlineButtonsNew != null)
                    {
                        onlineButtonsNew.clear();
                    }

                    onlineButtonsNewLoaded = false;

                    return true;
                }
            });
        }

        language2 = (CheckBoxPreference) preferenceScreen.findPreference("languageForPopular2");
        if(language2 != null)
        {
            if(systemLang == 2 || userDefinedLang == 2)
            {
                language2.setPersistent(false);
                language2.setEnabled(false);
                language2.setChecked(true);
            }

            language2.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
            {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue)
                {
                    forceUpdatePopularButtons = true;
                    popularButtonsLoaded = false;

                    if(onlineButtonsPopular != null)
                    {
                        onlineButtonsPopular.clear();
                        onlineButtonsPopular = null;
                    }

                    if(onlineButtonsNew != null)
                    {
                        onlineButtonsNew.clear();
                    }

                    onlineButtonsNewLoaded = false;

                    return true;
                }
            });
        }

        language3 = (CheckBoxPreference) preferenceScreen.findPreference("languageForPopular3");
        if(language3 != null)
        {
            if(systemLang == 3 || userDefinedLang == 3)
            {
                language3.setPersistent(false);
                language3.setEnabled(false);
                language3.setChecked(true);
            }

            language3.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
            {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue)
                {
                    forceUpdatePopularButtons = true;
                    popularButtonsLoaded = false;

                    if(onlineButtonsPopular != null)
                    {
                        onlineButtonsPopular.clear();
                        onlineButtonsPopular = null;
                    }

                    if(onlineButtonsNew != null)
                    {
                        onlineButtonsNew.clear();
                    }

                    onlineButtonsNewLoaded = false;

                    return true;
                }
            });
        }

        language4 = (CheckBoxPreference) preferenceScreen.findPreference("languageForPopular4");
        if(language4 != null)
        {
            if(systemLang == 4 || userDefinedLang == 4)
            {
                language4.setPersistent(false);
                language4.setEnabled(false);
                language4.setChecked(true);
            }

            language4.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
            {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue)
                {
                    forceUpdatePopularButtons = true;
                    popularButtonsLoaded = false;

                    if(onlineButtonsPopular != null)
                    {
                        onlineButtonsPopular.clear();
                        onlineButtonsPopular = null;
                    }

                    if(onlineButtonsNew != null)
                    {
                        onlineButtonsNew.clear();
                    }

                    onlineButtonsNewLoaded = false;

                    return true;
                }
            });
        }

        language5 = (CheckBoxPreference) preferenceScreen.findPreference("languageForPopular5");
        if(language5 != null)
        {
            if(systemLang == 5 || userDefinedLang == 5)
            {
                language5.setPersistent(false);
                language5.setEnabled(false);
                language5.setChecked(true);
            }

            language5.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
            {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue)
                {
                    forceUpdatePopularButtons = true;
                    popularButtonsLoaded = false;

                    if(onlineButtonsPopular != null)
                    {
                        onlineButtonsPopular.clear();
                        onlineButtonsPopular = null;
                    }

                    if(onlineButtonsNew != null)
                    {
                        onlineButtonsNew.clear();
                    }

                    onlineButtonsNewLoaded = false;

                    return true;
                }
            });
        }

        language6 = (CheckBoxPreference) preferenceScreen.findPreference("languageForPopular6");
        if(language6 != null)
        {
            if(systemLang == 6 || userDefinedLang == 6)
            {
                language6.setPersistent(false);
                language6.setEnabled(false);
                language6.setChecked(true);
            }

            language6.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
            {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue)
                {
                    forceUpdatePopularButtons = true;
                    popularButtonsLoaded = false;

                    if(onlineButtonsPopular != null)
                    {
                        onlineButtonsPopular.clear();
                        onlineButtonsPopular = null;
                    }

                    if(onlineButtonsNew != null)
                    {
                        onlineButtonsNew.clear();
                    }

                    onlineButtonsNewLoaded = false;

                    return true;
                }
            });
        }

        language7 = (CheckBoxPreference) preferenceScreen.findPreference("languageForPopular7");
        if(language7 != null)
        {
            if(systemLang == 7 || userDefinedLang == 7)
            {
                language7.setPersistent(false);
                language7.setEnabled(false);
                language7.setChecked(true);
            }

            language7.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
            {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue)
                {
                    forceUpdatePopularButtons = true;
                    popularButtonsLoaded = false;

                    if(onlineButtonsPopular != null)
                    {
                        onlineButtonsPopular.clear();
                        onlineButtonsPopular = null;
                    }

                    if(onlineButtonsNew != null)
                    {
                        onlineButtonsNew.clear();
                    }

                    onlineButtonsNewLoaded = false;

                    return true;
                }
            });
        }

        language8 = (CheckBoxPreference) preferenceScreen.findPreference("languageForPopular8");
        if(language8 != null)
        {
            if(systemLang == 8 || userDefinedLang == 8)
            {
                language8.setPersistent(false);
                language8.setEnabled(false);
                language8.setChecked(true);
            }

            language8.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
            {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue)
                {
                    forceUpdatePopularButtons = true;
                    popularButtonsLoaded = false;

                    if(onlineButtonsPopular != null)
                    {
                        onlineButtonsPopular.clear();
                        onlineButtonsPopular = null;
                    }

                    if(onlineButtonsNew != null)
                    {
                        onlineButtonsNew.clear();
                    }

                    onlineButtonsNewLoaded = false;

                    return true;
                }
            });
        }

        language99 = (CheckBoxPreference) preferenceScreen.findPreference("languageForPopular99");
        if(language99 != null)
        {
            if(systemLang == 99 || userDefinedLang == 99)
            {
                language99.setPersistent(false);
                language99.setEnabled(false);
                language99.setChecked(true);
            }

            language99.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
            {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue)
                {
                    forceUpdatePopularButtons = true;
                    popularButtonsLoaded = false;

                    if(onlineButtonsPopular != null)
                    {
                        onlineButtonsPopular.clear();
                        onlineButtonsPopular = null;
                    }

                    if(onlineButtonsNew != null)
                    {
                        onlineButtonsNew.clear();
                    }

                    onlineButtonsNewLoaded = false;

                    return true;
                }
            });
        }

        deleteAllContentPref = preferenceScreen.findPreference("deletealllocalButton");
        if(deleteAllContentPref != null)
        {
            deleteAllContentPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
            {
                public boolean onPreferenceClick(Preference preference)
                {
                    DeleteLocalContent();
                    return true;
                }
            });
        }

        featuredSortingPref = (ListPreference)preferenceScreen.findPreference("featuredsorting");
        if(featuredSortingPref != null)
        {
            // A missing or unknown sort value is replaced by the first entry. The summary then
            // treats "0" as popular order and any other value as alphabetical.
            if(featuredSortingPref.getValue() == null || featuredSortingPref.findIndexOfValue(featuredSortingPref.getValue()) == -1)
            {
                featuredSortingPref.setValueIndex(0);
            }

            if(featuredSortingPref.findIndexOfValue(featuredSortingPref.getValue()) != -1)
            {
                if(featuredSortingPref.getValue().equals("0"))
                {
                    featuredSortingPref.setSummary(getString(R.string.str_orderpopular));
                }

                else
                {
                    featuredSortingPref.setSummary(getString(R.string.str_orderalphabetically));
                }
            }

            featuredSortingPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
            {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue)
                {
                    // The ListPreference stores newValue only after this listener returns true.
                    // OnlineButtonsFeatured therefore runs while the stored value is still the
                    // previous one.
                    if(newValue.equals("0"))
                    {
                        featuredSortingPref.setSummary(getString(R.string.str_orderpopular));
                    }

                    else
                    {
                        featuredSortingPref.setSummary(getString(R.string.str_orderalphabetically));
                    }

                    OnlineButtonsFeatured();
                    return true;
                }
            });
        }

        languagePref = (ListPreference)preferenceScreen.findPreference("language");
        if(languagePref != null)
        {
            // A missing or unlisted language value falls back to the device language if it is
            // offered, and otherwise to "en".
            if(languagePref.getValue() == null || languagePref.findIndexOfValue(languagePref.getValue()) == -1)
            {
                if(languagePref.findIndexOfValue(java.util.Locale.getDefault().getLanguage()) != -1)
                {
                    languagePref.setValue(java.util.Locale.getDefault().getLanguage());
                }

                else
                {
                    languagePref.setValue("en");
                }
            }

            int languageIndex = languagePref.findIndexOfValue(languagePref.getValue());
            if(languageIndex != -1)
            {
                // Applies the chosen language both to the JVM default Locale and to the resources
                // configuration, so strings read after this point use it.
                Locale languageLocale = new Locale(languagePref.getValue());
                java.util.Locale.setDefault(languageLocale);

                configuration.locale = languageLocale;

                userDefinedLanguage = languageLocale.getLanguage();

                resources.updateConfiguration(configuration, null);

                String []languages = resources.getStringArray(R.array.preferencesLanguage);
                // The value index is reused to index R.array.preferencesLanguage. That array must
                // list the same languages in the same order as the preference entries, or the
                // summary is wrong or the lookup goes out of bounds.
                languagePref.setSummary(languages[languageIndex]);
            }

            languagePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
            {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue)
                {
                    ListPreference lp = (ListPreference) preference;
                    String newStringValue  = (String)newValue;

                    int newIndex = lp.findIndexOfValue(newStringValue);
                    if(newIndex != -1)
                    {
                        if(!newStringValue.contentEquals(lp.getValue()))
                        {
                            ChangeLanguage(newStringValue);
                        }
                    }

                    // Returning false means the ListPreference does not store newValue itself.
                    // ChangeLanguage runs only for a listed value that differs from the current
                    // one.
                    return false;
                }
            });
        }

        Preference preference = preferenceScreen.findPreference("versionPref");
        // versionPref is used without a null check, so the preference XML must define it.
        preference.setSummary(getString(R.string.str_version) + ": " + versionName);

        // User not logged in
        if(!IsRegistered())
        {
            // Only one of login and logout stays on screen, depending on whether the user is
            // registered.
            if(buttonToLogOut != null)
            {
                preferenceScreen.removePreference(buttonToLogOut);
            }
        }

        // User logged in
        else
        {
            if(buttonToSignIn != null)
            {
                preferenceScreen.removePreference(buttonToSignIn);
            }

            Preference loginPreference = preferenceScreen.findPreference("loggedInAsPref");
            if(loginPreference != null)
            {
                // When registered, parseUser must be non-null and the name comes from its
                // "realusername" field.
                loginPreference.setSummary(context.getString(R.string.str_loggedinas) + ": " + parseUser.getString("realusername"));
            }
        }

        // Once the preferences are built, the settings view is detached from the main menu group.
        mainMenuGroup.removeView(settingsMenu);
    }

    public void showKeyboard(View editText)
    {
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Static helpers go through instance. They need the activity created and all three online
     * adapters built, or they throw NullPointerException.
     */
    public static void NotifyOnlineDataChanged()
    {
        instance.onlineButtonFeaturedAdapter.notifyDataSetChanged();
        instance.onlineButtonPopularAdapter.notifyDataSetChanged();
        instance.onlineButtonNewAdapter.notifyDataSetChanged();
    }

    public static void NotifyLocalDataChanged()
    {
        // Requires instance and its local adapter to exist before any call.
        instance.localButtonMySoundsAdapter.notifyDataSetChanged();
    }

    public static void ShowLoading()
    {
        instance.menuLoading = true;
        // Clears any percentage left over from the previous load before the overlay fades in.
        instance.loadingPctText.setText("");

        instance.loadingLayout.setVisibility(View.VISIBLE);

        instance.loadingLayout.startAnimation(instance.loadingInAnimation);
    }

    public static void HideLoading()
    {
        // The flag drops as soon as the fade-out starts, not when it finishes.
        instance.menuLoading = false;

        // Resetting lets the fade-out replay from its start on every hide.
        instance.loadingOutAnimation.reset();
        instance.loadingLayout.startAnimation(instance.loadingOutAnimation);
    }

    public void startMediaPlayer()
    {
        try
        {
            // A failure to start is logged and swallowed, whether the player is unprepared or
            // null. The play count rises only when start() does not throw.
            MainActivity.mediaPlayer.start();

            increaseSoundPlayedCount();
        }

        catch(Exception exception)
        {
            Log.e("Unexpected Exception", exception.toString());
        }
    }

    private boolean onlineFeaturedLoading = false;
    private boolean onlinePopularLoading = false;
    private boolean onlineNewLoading = false;

    private OnlineButtonAdapter onlineButtonFeaturedAdapter;
    public AutoGridView onlineButtonFeaturedGridView;

    private View featuredLoadingFrame;
    private AlphaAnimation featuredLoadingInAnimation;
    private AlphaAnimation featuredLoadingOutAnimation;

    private View popularLoadingFrame;
    private AlphaAnimation popularLoadingInAnimation;
    private AlphaAnimation popularLoadingOutAnimation;

    private View newLoadingFrame;
    private AlphaAnimation newLoadingInAnimation;
    private AlphaAnimation newLoadingOutAnimation;

    private void ShowLoadingFeatured()
    {
        // The flag is set even when the frame is not attached yet. SetOnlineFeaturedButtonGridView
        // reads it later and restarts the animation once the view exists.
        onlineFeaturedLoading = true;

        if(featuredLoadingFrame != null)
        {
            featuredLoadingFrame.setVisibility(View.VISIBLE);
            featuredLoadingFrame.startAnimation(featuredLoadingInAnimation);
        }
    }

    private void ShowLoadingPopular()
    {
        onlinePopularLoading = true;

        if(popularLoadingFrame != null)
        {
            popularLoadingFrame.setVisibility(View.VISIBLE);
            popularLoadingFrame.startAnimation(popularLoadingInAnimation);
        }
    }

    private void ShowLoadingNew()
    {
        onlineNewLoading = true;

        if(newLoadingFrame != null)
        {
            newLoadingFrame.setVisibility(View.VISIBLE);
            newLoadingFrame.startAnimation(newLoadingInAnimation);
        }
    }

    private void HideLoadingFeatured()
    {
        onlineFeaturedLoading = false;

        if(featuredLoadingFrame != null)
        {
            // Resetting lets the fade-out replay from its start even if it has already run once.
            featuredLoadingOutAnimation.reset();
            featuredLoadingFrame.startAnimation(featuredLoadingOutAnimation);
        }
    }

    private void HideLoadingPopular()
    {
        onlinePopularLoading = false;

        if(popularLoadingFrame != null)
        {
            popularLoadingOutAnimation.reset();
            popularLoadingFrame.startAnimation(popularLoadingOutAnimation);
        }
    }

    private void HideLoadingNew()
    {
        onlineNewLoading = false;

        if(newLoadingFrame != null)
        {
            newLoadingOutAnimation.reset();
            newLoadingFrame.startAnimation(newLoadingOutAnimation);
        }
    }

    public static void SetLoadingPct(long pct)
    {
        String pctString = String.valueOf(pct) + "%";
        // runOnUiThread only calls run() on the Thread object it is given, which runs the wrapped
        // Runnable on the UI thread; no separate thread is started. This lets a background
        // download report progress, e.g. pct 42 shows "42%".
        instance.runOnUiThread(new Thread(new Runnable()
        {
            public void run()
            {
                instance.loadingPctText.setText(pctString);
            }
        }));
    }

    private void checkParseSession()
    {
        // This assumes a current user always exists. A user without an objectId is saved in the
        // background so it gets one on the server.
        parseUser = ParseUser.getCurrentUser();
        if(parseUser.getObjectId() == null)
        {
            parseUser.saveInBackground(null);
        }

        if(menuloginitem != null)
        {
            if(IsRegistered())
            {
                String userName = parseUser.getString("realusername");
                // Long names are cut for the menu title. Over 10 characters keeps the first 9 plus
                // "...", so "abcdefghijkl" becomes "abcdefghi...". A name of exactly 10 is kept
                // whole.
                if(userName.length() > 10)
                {
                    userName = userName.substring(0, 9) + "...";
                }

                menuloginitem.setTitle(getString(R.string.logout) + " - (" + userName + ")");
            }

            else
            {
                menuloginitem.setTitle(getString(R.string.str_login));
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration)
    {
        super.onConfigurationChanged(configuration);
        // Portrait uses screenXWidth and landscape uses screenYWidth. Any other orientation value
        // leaves the column count and width unchanged.
        if(configuration.orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            numColumns = numColumnsPortrait;
            screenWidth = screenXWidth;
        }

        else if(configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            numColumns = numColumnsLandscape;
            screenWidth = screenYWidth;
        }
    }

    public void SetOnlineFeaturedButtonGridView(AutoGridView buttonGridView, ViewGroup layout)
    {
        featuredLoadingFrame = layout.findViewById(R.id.onlineFeaturedLoading);
        // A featured load may already be running when the grid view is recreated. It restarts the
        // fade-in on the new frame; otherwise the frame is hidden. The layout must contain
        // onlineFeaturedLoading, since the else branch does not check for null.
        if(onlineFeaturedLoading)
        {
            ShowLoadingFeatured();
        }

        else
        {
            featuredLoadingFrame.setVisibility(View.GONE);
        }

        onlineButtonFeaturedGridView = buttonGridView;
        onlineButtonFeaturedGridView.setAdapter(onlineButtonFeaturedAdapter);
    }
}
