package com.dratafen.instant;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;
import com.firebase.client.Firebase;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.BannerListener;
import com.parse.ParseConfig;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.wnafee.vector.MorphButton;
import java.io.File;
import java.util.Calendar;
import java.util.Random;

public class MainActivity extends AppCompatActivity implements View.OnClickListener, MarkerView.MarkerListener, WaveformView.WaveformListener, NavigationView.OnNavigationItemSelectedListener, MediaScannerConnection.MediaScannerConnectionClient {

    public static boolean featuredShowMissOldIB;
    private AlphaAnimation newLoadingOutAnimation;

    public static int numColumns;
    public static int numColumnsPortrait;
    public static int numColumnsLandscape;
    public static int screenWidth;
    public static int waveSelectorWidth;

    public static Context context;
    public static MainActivity instance = null;
    private LinearLayout mainMenuGroup;
    private View currentMenu;
    public View settingsMenu;


    private SharedPreferences sharedPreferences = null;

    // For communicating with Parse
    public ParseUser parseUser = null;


    private long firstDate = 0;

    public LocalInventory localInventory = null;




    private WaveformView mCutWaveformPreview;
    public MarkerView mStartMarker;
    public MarkerView mEndMarker;
    public Resources resources;
    public Configuration configuration;
    public Random random;
    private String sharedFileName="";
    private boolean isRecordingSound=false;
    private MediaRecorder mRecorder=null;
    private File recordingOutputFile=null;
    public static int versionCode;
    public static String versionName;
    public static int apiVersion;

    // Remote and Local configuration for android
    private ParseConfig parseConfig;
    private ParseObject localConfig;
    private int localCategory = 0;
    private int localLanguage = 0;
    public Handler mHandler;

    public boolean popularIsSearch = false;

    private View newLoadingFrame;
    private View popularLoadingFrame;
    private View featuredLoadingFrame;
    private View loadingLayout;
    private TextView loadingPctText;
    private AlphaAnimation loadingInAnimation;
    private AlphaAnimation loadingOutAnimation;

    private AlphaAnimation featuredLoadingInAnimation;
    private AlphaAnimation featuredLoadingOutAnimation;

    private AlphaAnimation popularLoadingInAnimation;
    private AlphaAnimation popularLoadingOutAnimation;

    private AlphaAnimation newLoadingInAnimation;

    private MediaScannerConnection mediaScannerConnection;

    private View aboutMenu;
    private ImageButton buttonPlayLoadedSound;
    private View buttonRecordSound;
    private TextView buttonRecordText;
    private View buttonsMenu;
    private View buttonsSearchMenu;
    private GoogleApiClient client;
    private ImageView closeDrawer;
    public CoordinatorLayout coordinatorLayout;
    private View copyrightReportMenu;
    private View dmcaMenu;
    private View editButtonColors;
    private View editLocalButtonMenu;
    private View editSoundMenu;
    private TextView editingButtonBigText;
    private ImageView editingButtonImg;
    private EditText editingButtonText;
    private FrameLayout editsoundmainlayout;
    private View licensesMenu;
    private LocalButtonAdapter localButtonMySoundsAdapter;
    private FirebaseAnalytics mFirebaseAnalytics;
    private int mOffset;
    private int mOffsetGoal;
    private boolean mTouchDragging;
    private WaveformView mWaveformView;
    private DrawerLayout mainDrawerLayout;
    private ViewGroup mainHeader;
    private MorphButton mainHeaderButton;
    private TextView mainTitle;
    private MenuItem menuloginitem;
    private OnlineButtonAdapter onlineButtonFeaturedAdapter;
    private OnlineButtonAdapter onlineButtonNewAdapter;
    private OnlineButtonAdapter onlineButtonPopularAdapter;
    private int onlineCategory;
    private int onlineLanguage;
    private OnlinePagerAdapter onlinePagerAdapter;
    private TabLayout onlineTabs;
    private ViewPager onlineViewPager;
    private boolean previousFamilyCheck;
    private View previousMenu;
    private String previousMenuName;
    private boolean previousMenuSearch;
    private View privacyPolicyMenu;
    private View privateSoundChooseMenu;
    private View privateSoundCreateMenu;
    private FrameLayout publicontainer;
    private View recordSoundMenu;
    private View registerMenu;
    private View reportMenu;
    private View resetpasswordMenu;
    private int screenXWidth;
    private int screenYWidth;
    private View searchBtn;
    private View searchContainer;
    private EditText searchText;
    private Button sendSoundButton;
    private View sendSoundForm;
    private View showCustomButtonExtra;
    private View showCustomButtonHeartCont;
    private View showCustomButtonHeartImg;
    private ImageButton showCustomButtonHeartTrans;
    private OnlineButton showCustomButtonImg;
    private ImageView showCustomButtonLiked;
    private ContentLoadingProgressBar showCustomButtonLoading;
    private View showCustomButtonMenu;
    private Button showCustomButtonRingtoneBtn;
    private Button showCustomButtonShareBtn;
    private TextView showCustomButtonTextLiked;
    private TextView showCustomButtonTextName;
    private View signInMenu;
    private Spinner spinnerAppropriate;
    private Spinner spinnerCategories;
    private Spinner spinnerColors;
    private Spinner spinnerColorsPrivate;
    private Spinner spinnerLanguages;
    private Spinner spinnerOnlineCategories;
    private Spinner spinnerOnlineLanguages;
    private View termsOfServiceMenu;
    private TextView textViewRecordTime;
    private View uploadSoundChooseMenu;
    private FrameLayout waveformpreviewmarker;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        checkUserConsent();

        initIronSource();

        // The Firebase client needs its Android context set before any Firebase reference is used.
        Firebase.setAndroidContext(this);

        // Obtain the Firebase Analytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Only a launch with this action can change shouldShowSubscriptionScreen, and a missing
        // extra counts as true.
        if (getIntent().getAction() != null && "from_subscription_activity".equals(getIntent().getAction())) {
            shouldShowSubscriptionScreen = getIntent().getBooleanExtra("is_show_subscription", true);
        }

        BillingManager billingManager = new BillingManager(this, new BillingManager.Listener() {
            @Override
            public void onSubscriptionFetched(Subscription subscription) {
                // A null subscription clears the premium flag. A non-purchased subscription opens
                // the subscription screen at most once, guarded by isCheckedConditionSubscription,
                // and only when shouldShowSubscriptionScreen allows it. Every other case stores
                // the purchase state as is.
                if(subscription!=null) {
                    if (!subscription.isPurchased() && shouldShowSubscriptionScreen && !isCheckedConditionSubscription) {
                        Log.e("purchased", "======>" + subscription.isPurchased());
                        Log.e("purchased Sharedpref", "======>" + SharedPrefs.isPremium(MainActivity.this));
                        SharedPrefs.setPremium(MainActivity.this, false);
                        showSubscriptionScreen();
                        isCheckedConditionSubscription = true;
                    } else {
                        SharedPrefs.setPremium(MainActivity.this, subscription.isPurchased());
                    }
                }
                else{
                    SharedPrefs.setPremium(MainActivity.this,false);
                }

            }

            @Override
            public void OnRestorePurchaseFetched(Subscription subscription) {

            }
        });
        billingManager.getSubscription();


        random = new Random();
        // Later code reaches this activity through MainActivity.instance, including the
        // localInventory check and the handler post for the preferences. Keep this assignment
        // ahead of those calls.
        instance = this; // tie our instance to the class
        MainActivity.apiVersion = android.os.Build.VERSION.SDK_INT;

        // Initialize language based on the resources
        resources = getResources();
        configuration = resources.getConfiguration();
        LoadPrefLanguage();
        try {
            versionName = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
            versionCode = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // versionCode is left unchanged on this path, so it keeps its previous static value.
            versionName = "0.0.0";
        }

        loadingInAnimation = new AlphaAnimation(0.0f, 1.0f);
        loadingInAnimation.setDuration(200);
        loadingOutAnimation = new AlphaAnimation(1.0f, 0.0f);
        loadingOutAnimation.setDuration(200);
        // The loading overlay becomes INVISIBLE at the end of the fade, while the per-tab frames
        // below become GONE. The listeners touch fields assigned after setContentView, which is
        // fine because they only run once an animation ends.
        loadingOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                loadingLayout.setVisibility(View.INVISIBLE);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationStart(Animation animation) {
            }
        });


        featuredLoadingInAnimation = new AlphaAnimation(0.0f, 1.0f);
        featuredLoadingInAnimation.setDuration(200);
        featuredLoadingOutAnimation = new AlphaAnimation(1.0f, 0.0f);
        featuredLoadingOutAnimation.setDuration(200);
        featuredLoadingOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                featuredLoadingFrame.setVisibility(View.GONE);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationStart(Animation animation) {
            }
        });

        popularLoadingInAnimation = new AlphaAnimation(0.0f, 1.0f);
        popularLoadingInAnimation.setDuration(200);
        popularLoadingOutAnimation = new AlphaAnimation(1.0f, 0.0f);
        popularLoadingOutAnimation.setDuration(200);
        popularLoadingOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                popularLoadingFrame.setVisibility(View.GONE);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationStart(Animation animation) {
            }
        });

        newLoadingInAnimation = new AlphaAnimation(0.0f, 1.0f);
        newLoadingInAnimation.setDuration(200);
        newLoadingOutAnimation = new AlphaAnimation(1.0f, 0.0f);
        newLoadingOutAnimation.setDuration(200);
        newLoadingOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                newLoadingFrame.setVisibility(View.GONE);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationStart(Animation animation) {
            }
        });


        isRecordingSound = false;
        mRecorder = null;
        recordingOutputFile = null;


        onlineCategory = 0;
        onlineLanguage = 0;
        localCategory = 0;
        localLanguage = 0;

        // Current Parse user
        parseUser = ParseUser.getCurrentUser();
        checkParseSession();




        // Initialize the Local Inventory and the Local Configuration
        LoadLocalInventory();

        Calendar c = Calendar.getInstance();
        long lastUpdatedConfig=0;
        boolean bInitializing = true;
        ParseQuery<ParseObject> query = ParseQuery.getQuery("LocalConfig").fromLocalDatastore();
        // A missing local record (OBJECT_NOT_FOUND) gives a fresh, unsaved LocalConfig. Any other
        // Parse error leaves localConfig null. In both cases lastUpdatedConfig stays 0 and
        // bInitializing stays true.
        try {
            localConfig = query.getFirst();
            lastUpdatedConfig = localConfig.getLong("LastUpdatedConfig");
            if (localConfig.has("ValueForInappropriate")) {
                valueForInappropriate = localConfig.getInt("ValueForInappropriate");
            }
            if (localConfig.has("Initialized")) {
                bInitializing = false;
            }
        } catch (ParseException e) {
            if (e.getCode() == ParseException.OBJECT_NOT_FOUND) {
                localConfig = new ParseObject("LocalConfig");
            } else {
                localConfig = null;
            }
        }
        // The handler is created on the main thread, so everything posted to mHandler runs on the
        // UI thread.
        mHandler = new Handler();

        // Take a quick look at the configuration
        parseConfig = ParseConfig.getCurrentConfig();
        // The remote configuration is refreshed when there is no cached config, no recorded update
        // time, a stale cache, or a local config without the "Initialized" key. Otherwise the
        // cached values are used.
        if (parseConfig == null) {
            // No local parse config data yet
            UpdateRemoteConfiguration();
        } else if (lastUpdatedConfig == 0) {
            // No record of the last update
            UpdateRemoteConfiguration();
        } else if (c.getTimeInMillis() - lastUpdatedConfig >= parseConfig.getInt("LocalCacheHours", 48) * 60 * 60 * 1000) {
            // This is the normal update for local cache hours

            UpdateRemoteConfiguration();
        } else if (bInitializing) {

            UpdateRemoteConfiguration();
        }

        // Every findViewById call below depends on this layout already being set.
        setContentView(R.layout.activity_main);

        // Show the unlock button only for non-premium users
        LinearLayout showPrem = findViewById(R.id.btn_unlock_everything);

        if(!SharedPrefs.isPremium(this)){
            showPrem.setVisibility(View.VISIBLE);
        }
        else{
            showPrem.setVisibility(View.GONE);
        }
        showPrem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSubscriptionScreen();
                mainDrawerLayout.closeDrawers();
            }
        });

        // The banner is created only for users not marked premium at this point in onCreate.
        if(!SharedPrefs.isPremium(this)) {

            FrameLayout bannerContainer = (FrameLayout) findViewById(R.id.bannerContainer);
            IronSourceBannerLayout banner = IronSource.createBanner(this, ISBannerSize.SMART);

            bannerContainer.addView(banner, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));

            banner.setBannerListener(new BannerListener() {
                @Override
                public void onBannerAdLoaded() {


                }

                @Override
                public void onBannerAdLoadFailed(IronSourceError ironSourceError) {
                    Log.d("onBannerAdLoadFailed", ironSourceError.getErrorMessage());
                    // The banner container is cleared on the UI thread because view changes must
                    // happen there and this callback comes from the ad SDK. A failed load leaves
                    // no empty banner space.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            bannerContainer.removeAllViews();
                        }
                    });
                }

                @Override
                public void onBannerAdClicked() {
                    // called after banner is clicked
                }

                @Override
                public void onBannerAdScreenPresented() {
                    // called when going to background after clicking on the banner
                }

                @Override
                public void onBannerAdScreenDismissed() {
                    // called when going back to the Activity after clicking on the banner
                }

                @Override
                public void onBannerAdLeftApplication() {
                    // called after clicking the banner and leaving the activity
                }
            });

            IronSource.loadBanner(banner);
        }




        // Set up the media scanner
        MainActivity.context = getApplicationContext();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        // The hardware volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        mediaScannerConnection = new MediaScannerConnection(MainActivity.context, this);


        // Share a commont set of display variables for the entire app
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // These are physical sizes in inches. For example, 1080 px at 420 dpi is about 2.57 in,
        // and 1600 px at 240 dpi is about 6.67 in.
        float tabletSizeWidth = (float) metrics.widthPixels / metrics.densityDpi;
        float tabletSizeHeight = (float) metrics.heightPixels / metrics.densityDpi;
        // After the swap, tabletSizeWidth is always the short side and tabletSizeHeight the long
        // side, whatever the current orientation. screenWidth likewise always holds the short side
        // in pixels.
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // For landscape instead reverse the sizes
            float tempSize = tabletSizeWidth;
            //noinspection SuspiciousNameCombination
            tabletSizeWidth = tabletSizeHeight;
            //noinspection SuspiciousNameCombination
            tabletSizeHeight = tempSize;

            // For landscape the screen width is the short side
            MainActivity.screenWidth = metrics.heightPixels;
        } else {
            MainActivity.screenWidth = metrics.widthPixels;
        }
        mTouchDragging = false;
        // Both offsets start equal, so no scroll animation is pending.
        mOffsetGoal = mOffset;
        // There is one column per 0.8 inch, with a floor of 3. A 2.57 in side gives floor(3.2) = 3
        // columns, and a 6.67 in side gives floor(8.3) = 8 columns.
        numColumnsLandscape = (int) Math.max(3, Math.floor(tabletSizeHeight / .80));
        numColumnsPortrait = (int) Math.max(3, Math.floor(tabletSizeWidth / .80));

        screenXWidth = metrics.widthPixels;
        screenYWidth = metrics.heightPixels;

        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            MainActivity.numColumns = numColumnsLandscape;
        } else {
            MainActivity.numColumns = numColumnsPortrait;
        }

        mainMenuGroup = (LinearLayout) findViewById(R.id.mainviewgroup);
        publicontainer = (FrameLayout) findViewById(R.id.publicontainer);

        // Special menu for editing button picture and colors
        editLocalButtonMenu = findViewById(R.id.editLocalButtonMenu);
        editButtonColors = findViewById(R.id.editButtonColors);

        searchContainer = findViewById(R.id.SearchContainer);
        searchText = (EditText) findViewById(R.id.editTextSearch);
        showCustomButtonMenu = findViewById(R.id.showCustomButtonMenu);
        showCustomButtonTextLiked = (TextView) findViewById(R.id.showCustomButtonTextLiked);
        showCustomButtonTextName = (TextView) findViewById(R.id.showCustomButtonName);
        showCustomButtonImg = (OnlineButton) findViewById(R.id.showCustomButtonImg);
        showCustomButtonLiked = (ImageView) findViewById(R.id.showCustomButtonLiked);
        showCustomButtonLoading = (ContentLoadingProgressBar) findViewById(R.id.showCustomButtonLoading);
        showCustomButtonHeartTrans = (ImageButton) findViewById(R.id.showCustomButtonHeartTrans);
        showCustomButtonRingtoneBtn = (Button) findViewById(R.id.showCustombutton_ringtone);
        showCustomButtonShareBtn = (Button) findViewById(R.id.showCustombutton_share);
        showCustomButtonExtra = findViewById(R.id.showCustomButtonExtra);
        showCustomButtonHeartImg =  findViewById(R.id.showCustomButtonHeartImg);
        showCustomButtonHeartCont =  findViewById(R.id.showCustomButtonHeartCont);

        showCustomButtonExtra.setVisibility(View.INVISIBLE);
        showCustomButtonHeartImg.setVisibility(View.GONE);
        showCustomButtonHeartCont.setVisibility(View.GONE);
        // The lookups above must happen before these menus are removed. Once detached, their views
        // cannot be found through the activity's findViewById.
        mainMenuGroup.removeView(showCustomButtonMenu);

        // Each field's floating label is visible only while that field has focus.
        EditText u = (EditText) findViewById(R.id.editTextSignInUsername);
        u.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {

                TextView tv = (TextView) findViewById(R.id.textViewSignInUser);

                if (hasFocus) tv.setVisibility(View.VISIBLE);
                else tv.setVisibility(View.INVISIBLE);
            }
        });
        EditText p = (EditText) findViewById(R.id.editTextSignInPass);
        p.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                TextView tv = (TextView) findViewById(R.id.textViewSignInPass);

                if (hasFocus) tv.setVisibility(View.VISIBLE);
                else tv.setVisibility(View.INVISIBLE);
            }
        });

        u = (EditText) findViewById(R.id.editTextRegUser);
        u.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {

                TextView tv = (TextView) findViewById(R.id.textViewRegUser);

                if (hasFocus) tv.setVisibility(View.VISIBLE);
                else tv.setVisibility(View.INVISIBLE);
            }
        });
        u = (EditText) findViewById(R.id.editTextRegEmail);
        u.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {

                TextView tv = (TextView) findViewById(R.id.textViewRegEmail);

                if (hasFocus) tv.setVisibility(View.VISIBLE);
                else tv.setVisibility(View.INVISIBLE);
            }
        });
        u = (EditText) findViewById(R.id.editTextRegPass);
        u.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {

                TextView tv = (TextView) findViewById(R.id.textViewRegPass);

                if (hasFocus) tv.setVisibility(View.VISIBLE);
                else tv.setVisibility(View.INVISIBLE);
            }
        });
        u = (EditText) findViewById(R.id.editTextRegConfirmPass);
        u.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {

                TextView tv = (TextView) findViewById(R.id.textViewRegConfirmPass);

                if (hasFocus) tv.setVisibility(View.VISIBLE);
                else tv.setVisibility(View.INVISIBLE);
            }
        });
        u = (EditText) findViewById(R.id.editTextResetPassEmail);
        u.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {

                TextView tv = (TextView) findViewById(R.id.textViewResetPassEmail);

                if (hasFocus) tv.setVisibility(View.VISIBLE);
                else tv.setVisibility(View.INVISIBLE);
            }
        });

        // setFilters replaces every filter already on the field, including any set in the layout,
        // with the single AllCaps filter.
        u = (EditText) findViewById(R.id.createPrivateSoundName);
        InputFilter[] filterArray = new InputFilter[1];
        filterArray[0] = new InputFilter.AllCaps();
        u.setFilters(filterArray);

        u = (EditText) findViewById(R.id.sendSoundName);
        filterArray = new InputFilter[1];
        filterArray[0] = new InputFilter.AllCaps();
        u.setFilters(filterArray);
        u.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                TextView tv = (TextView) findViewById(R.id.sendSoundNameTitle);

                if (hasFocus) tv.setVisibility(View.VISIBLE);
                else {
                    tv.setVisibility(View.INVISIBLE);
                    // The bad-word check runs only when the field loses focus, the appropriate
                    // selector is still at index 0, and the text is at least 3 characters. The
                    // first substring match switches the selector to index 1, and nothing here
                    // switches it back.
                    if (spinnerAppropriate.getSelectedItemPosition() == 0) {
                        // The name is lowercased before comparing, so entries in badWordsArray
                        // only match if they are lowercase too. The field itself is forced to
                        // upper case by its filter.
                        String text = ((TextView) findViewById(R.id.sendSoundName)).getText().toString().toLowerCase();
                        if (text.length() >= 3) {
                            // Read the local bad words array
                            String[] badWordsArray = resources.getStringArray(R.array.badWordsArray);
                            for (String badword : badWordsArray) {
                                if (text.contains(badword)) {
                                    spinnerAppropriate.setSelection(1);
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        });

        editingButtonText = (EditText) editLocalButtonMenu.findViewById(R.id.editButtonName);
        filterArray = new InputFilter[1];
        filterArray[0] = new InputFilter.AllCaps();
        editingButtonText.setFilters(filterArray);
        editingButtonText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                // The title is looked up through editLocalButtonMenu because that menu is detached
                // from the main group while it is not shown.
                TextView tv = (TextView) editLocalButtonMenu.findViewById(R.id.editButtonNameTitle);

                if (hasFocus) tv.setVisibility(View.VISIBLE);
                else tv.setVisibility(View.INVISIBLE);
            }
        });
        editingButtonText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Updates run only while the edit menu is the current menu, so text set on the
                // field elsewhere does not redraw the button preview.
                if (currentMenu == editLocalButtonMenu) EditingButtonUpdateText();
            }
        });
        editingButtonImg = (ImageView) editLocalButtonMenu.findViewById(R.id.editButtonImg);
        editingButtonBigText = (TextView) editLocalButtonMenu.findViewById(R.id.editButtonBigName);

        mainHeader = (ViewGroup) findViewById(R.id.mainHeader);
        searchBtn = (View) findViewById(R.id.buttonSearch);
        buttonsSearchMenu = findViewById(R.id.onlinesearchmenu);
        loadingLayout = findViewById(R.id.mainactivityloading);
        loadingPctText = (TextView) findViewById(R.id.loadingText);

        settingsMenu = (View) findViewById(R.id.settings);

        aboutMenu = findViewById(R.id.aboutMenu);
        mainMenuGroup.removeView(aboutMenu);

        licensesMenu = findViewById(R.id.viewLicensesMenu);
        WebView w = (WebView) findViewById(R.id.viewLicensesWebView);
        w.loadUrl("file:///android_res/raw/licenses.htm");
        mainMenuGroup.removeView(licensesMenu);

        termsOfServiceMenu = findViewById(R.id.tosMenu);
        w = (WebView) findViewById(R.id.tosWebView);
        w.loadUrl("file:///android_res/raw/tos.htm");
        mainMenuGroup.removeView(termsOfServiceMenu);

        privacyPolicyMenu = findViewById(R.id.privacyPolicyMenu);
        w = (WebView) findViewById(R.id.privacyPolicyWebView);
        w.loadUrl("file:///android_res/raw/pp.htm");
        mainMenuGroup.removeView(privacyPolicyMenu);

        dmcaMenu = findViewById(R.id.dmcaMenu);
        w = (WebView) findViewById(R.id.dmcaWebView);
        w.loadUrl("file:///android_res/raw/dmca.htm");
        mainMenuGroup.removeView(dmcaMenu);

        signInMenu = findViewById(R.id.signInLayout);
        mainMenuGroup.removeView(signInMenu);

        resetpasswordMenu = findViewById(R.id.resetPasswordLayout);
        mainMenuGroup.removeView(resetpasswordMenu);

        reportMenu = findViewById(R.id.reportLayout);
        mainMenuGroup.removeView(reportMenu);

        copyrightReportMenu = findViewById(R.id.copyrightReportLayout);

        mainMenuGroup.removeView(copyrightReportMenu);

        registerMenu = findViewById(R.id.registerLayout);
        mainMenuGroup.removeView(registerMenu);

        privateSoundChooseMenu = findViewById(R.id.privateSoundChooseMenu);
        mainMenuGroup.removeView(privateSoundChooseMenu);

        uploadSoundChooseMenu = findViewById(R.id.uploadSoundChooseMenu);
        mainMenuGroup.removeView(uploadSoundChooseMenu);

        recordSoundMenu = findViewById(R.id.recordSoundMenu);
        buttonRecordSound = findViewById(R.id.buttonRecordSound);
        buttonRecordText = (TextView) findViewById(R.id.buttonRecordText);
        textViewRecordTime = (TextView) findViewById(R.id.textViewRecordTime);
        mainMenuGroup.removeView(recordSoundMenu);



        // The sub menus are detached from the main group until they are shown
        mainMenuGroup.removeView(editLocalButtonMenu);

        editSoundMenu = findViewById(R.id.editSoundLayout);
        buttonPlayLoadedSound = (ImageButton) findViewById(R.id.buttonPlayLoadedSound);
        mainMenuGroup.removeView(editSoundMenu);

        privateSoundCreateMenu = findViewById(R.id.createPrivateSoundFormLayout);
        mainMenuGroup.removeView(privateSoundCreateMenu);

        sendSoundForm = findViewById(R.id.sendSoundFormLayout);
        sendSoundButton = (Button) sendSoundForm.findViewById(R.id.buttonSendSoundSend);
        mainMenuGroup.removeView(sendSoundForm);

        // Adapters for the online tabs
        onlineButtonFeaturedAdapter = new OnlineButtonAdapter(this);
        onlineButtonFeaturedAdapter.tabType = OnlineButtonAdapter.OnlineTabType.Featured;
        onlineButtonPopularAdapter = new OnlineButtonAdapter(this);
        onlineButtonPopularAdapter.tabType = OnlineButtonAdapter.OnlineTabType.Popular;
        onlineButtonNewAdapter = new OnlineButtonAdapter(this);
        onlineButtonNewAdapter.tabType = OnlineButtonAdapter.OnlineTabType.New;

        // retrieve first time using the application and previous state of Family Filter
        previousFamilyCheck = false;
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MainActivity.context);
        previousFamilyCheck = sharedPreferences.getBoolean("familyfilter", false);

        // A stored value of 0 means the first launch was never recorded. The current time is saved
        // once and kept from then on.
        firstDate = sharedPreferences.getLong("firstDate",0);
        if (firstDate == 0) {
            firstDate = c.getTimeInMillis();

            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putLong("firstDate", firstDate);
            editor.commit();
        }
        dontshowMissOldIB = sharedPreferences.getBoolean("dontshowMissOldIB", false);

        // Nowe we create local copies of our Adapters
        localButtonMySoundsAdapter = new LocalButtonAdapter(this);
        // This reads localInventory through the static instance, so both the assignment of
        // instance and LoadLocalInventory() must run before this line.
        if (MainActivity.instance.localInventory.getRepeatingClips().contains("randomBtn")) {
            localButtonMySoundsAdapter.randomRepeatToggle = true;
        } else {
            localButtonMySoundsAdapter.randomRepeatToggle = false;
        }

        // Setup the items pager
        onlinePagerAdapter = new OnlinePagerAdapter(getBaseContext());

        onlineViewPager = (ViewPager) findViewById(R.id.onlineviewpager);
        onlineViewPager.setAdapter(onlinePagerAdapter);

        // Loads the tab contents when a page is selected
        onlineViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                // Page 1 is the local sounds tab, 2 is featured, 3 is popular and 4 is new. Any
                // tab other than popular clears the search text.
                if (position != 3 && !searchText.getText().toString().equals("")) {
                    searchText.setText("");
                }
                // Without a connection, the online tabs show a dialog and the pager falls back to
                // page 1 after 300 ms. Popular is exempt while the search bar is showing. Nothing
                // is loaded on this path.
                if (!HasConnection() && position >= 2 && (position != 3 || !showingSearchBar)) {
                    if (position == 2) {
                        ShowNoConnectionDialog(getString(R.string.featured_nointernetconnection));
                    } else if (position == 3) {
                        ShowNoConnectionDialog(getString(R.string.popular_nointernetconnection));
                    } else if (position == 4) {
                        ShowNoConnectionDialog(getString(R.string.new_nointernetconnection));
                    }

                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            onlineViewPager.setCurrentItem(1);
                        }
                    }, 300);
                    return;
                }

                // Tabs load lazily on first selection. Featured and popular load while their lists
                // are null, and popular is skipped while it holds search results.
                if (position == 2) {  // check that the featured buttons load onto the featured tab
                    if (onlineButtonsFeatured == null)
                        OnlineButtonsFeatured();
                } else if (position == 3) { // check that the popular buttons load onto the popular tab
                    if (!popularIsSearch && onlineButtonsPopular == null) OnlineButtonsPopular();
                } else if (position == 4) {
                    // The flag is set before the call, so selecting the tab again never starts a
                    // second load, even if the first one produced nothing.
                    if (!onlineButtonsNewLoaded) {
                        onlineButtonsNewLoaded = true;
                        OnlineButtonsNew();
                    }
                }
                // The first selection of any tab other than featured stores "dontshowMissOldIB"
                // permanently. If featured was still showing that notice, the popular list is
                // restored.
                if(position!=2 && !dontshowMissOldIB)
                {
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putBoolean("dontshowMissOldIB", true);
                    editor.commit();
                    dontshowMissOldIB = true;
                    if (featuredShowMissOldIB) {
                        featuredShowMissOldIB = false;
                        if (popularButtonsLoaded) RestorePopularButtons();
                    }
                }

                // A prevOnlineCategory of -1 means no popular state is saved. Leaving the popular
                // tab restores its buttons and resets the saved search, category and language to
                // their empty values.
                if (position != 3 && prevOnlineCategory != -1) {
                    RestorePopularButtons();
                        MainActivity.instance.prevOnlineSearch = "";
                        MainActivity.instance.prevOnlineCategory = -1;
                        MainActivity.instance.prevOnlineLanguage = -1;

                }
            }
        });

        // Setup the titles pager
        onlineTabs = (TabLayout) findViewById(R.id.onlinetabs);

        // After a new content paged has been established we need to then
        // attach the titles pager to the content pager
        onlineTabs.setupWithViewPager(onlineViewPager);


        // Setup our main navigation menu
        NavigationView mainNavigation = (NavigationView) findViewById(R.id.mainnavigation);
        mainNavigation.setItemIconTintList(null);
        mainNavigation.setNavigationItemSelectedListener(this);

        mainDrawerLayout = (DrawerLayout) findViewById(R.id.lateral_menu);
        mainHeaderButton = (MorphButton) findViewById(R.id.mainMenuButton);
        closeDrawer = (ImageView) findViewById(R.id.close_drawer);

        // No toolbar or description strings are passed. The toggle is used only for its open and
        // close callbacks, which morph the header button.
        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this, null, null, 0, 0) {
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                // animate the MorphButton back to the start state (+ don't do it if it already is at start)
                if (mainHeaderButton.getState() != MorphButton.MorphState.START && !MenuHasBack()) {
                    mainHeaderButton.setState(MorphButton.MorphState.START, true);
                }
            }

            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // animate the MorphButton to the end state (+ don't do it if it already is at end)
                if (mainHeaderButton.getState() != MorphButton.MorphState.END) {
                    mainHeaderButton.setState(MorphButton.MorphState.END, true);
                }
            }
        };
        mainDrawerLayout.setDrawerListener(actionBarDrawerToggle);

        MenuItem item = mainNavigation.getMenu().findItem(R.id.nav_login);
        menuloginitem = item;

        closeDrawer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainDrawerLayout.closeDrawer(Gravity.LEFT);
            }
        });

        if (!IsRegistered()) {
            item.setTitle(getString(R.string.str_login));
        } else {
            String name = parseUser.getString("realusername");
            // Names longer than 10 characters keep their first 9 and gain "...". For example,
            // "abcdefghijkl" becomes "abcdefghi...".
            if (name.length() > 10) {
                name = name.substring(0, 9) + "...";
            }
            item.setTitle(getString(R.string.logout) + " - ("+ name+")");
        }


        // Editing the waveform
        // Set the listeners to each of the views we care about
        mWaveformView = (WaveformView) editSoundMenu.findViewById(R.id.waveformeditor);
        mWaveformView.setListener(MainActivity.this);
        mStartMarker = (MarkerView) editSoundMenu.findViewById(R.id.startmarkereditor);
        mStartMarker.setListener(MainActivity.this);

        // 25dp in pixels
        waveSelectorWidth = (int) ((25 * metrics.density));

        mEndMarker = (MarkerView) editSoundMenu.findViewById(R.id.endmarkereditor);
        mEndMarker.setListener(MainActivity.this);

        mCutWaveformPreview = (WaveformView) editSoundMenu.findViewById(R.id.waveformeditpreview);
        mCutWaveformPreview.isCutSound = true;

        editsoundmainlayout = (FrameLayout) editSoundMenu.findViewById(R.id.editsoundmainlayout);
        waveformpreviewmarker = (FrameLayout) editSoundMenu.findViewById(R.id.waveformpreviewmarker);

        // Search section
        spinnerOnlineLanguages = (Spinner) findViewById(R.id.onlineSearchLanguage);
        spinnerOnlineLanguages.getBackground().setColorFilter(resources.getColor(R.color.colorAccent), PorterDuff.Mode.SRC_ATOP);
        ArrayAdapter<CharSequence> searchLangAdapter = ArrayAdapter.createFromResource(this, R.array.languagesSearchArray, R.layout.searchspinner);
        searchLangAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerOnlineLanguages.setAdapter(searchLangAdapter);
        spinnerOnlineLanguages.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Spinner selections trigger a search only while the search bar is visible, so the
                // initial selection made when the adapter is set does not start one.
                if (showingSearchBar) {
                    onlineLanguage = GetSearchLanguageOnline();
                    SearchOnline();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
       spinnerOnlineCategories = (Spinner) findViewById(R.id.onlineSearchCategory);
        spinnerOnlineCategories.getBackground().setColorFilter(resources.getColor(R.color.colorAccent), PorterDuff.Mode.SRC_ATOP);
        ArrayAdapter<CharSequence> searchCatAdapter = ArrayAdapter.createFromResource(this, R.array.categoriesSearchArray, R.layout.searchspinner);
        searchCatAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerOnlineCategories.setAdapter(searchCatAdapter);
        spinnerOnlineCategories.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (showingSearchBar) {
                    onlineCategory = position;
                    SearchOnline();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        spinnerLanguages = (Spinner) sendSoundForm.findViewById(R.id.sendSoundLanguage);
        spinnerLanguages.getBackground().setColorFilter(resources.getColor(R.color.colorAccent), PorterDuff.Mode.SRC_ATOP);
        ArrayAdapter<CharSequence> langAdapter = ArrayAdapter.createFromResource(this, R.array.languagesArray, R.layout.sendsoundspinner);
        langAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerLanguages.setAdapter(langAdapter);
        SetSpinnerLanguages();

        spinnerColors = (Spinner) sendSoundForm.findViewById(R.id.sendSoundColor);
        spinnerColors.getBackground().setColorFilter(resources.getColor(R.color.colorAccent), PorterDuff.Mode.SRC_ATOP);
        ArrayAdapter<CharSequence> colAdapter = ArrayAdapter.createFromResource(this, R.array.colorsArray, R.layout.sendsoundspinner);
        colAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerColors.setAdapter(colAdapter);
        // The index is drawn from 0 to 6, and a 5 is redrawn from 0 to 4, so index 5 is never
        // selected. Index 6 keeps a chance of 1/7, and each of 0 to 4 gets 1/7 + 1/35 = 6/35.
        int rand = random.nextInt(7);
        if (rand == 5) rand = random.nextInt(5);
        spinnerColors.setSelection(rand);

        spinnerColorsPrivate = (Spinner) privateSoundCreateMenu.findViewById(R.id.createPrivateSoundColor);
        spinnerColorsPrivate.getBackground().setColorFilter(resources.getColor(R.color.colorAccent), PorterDuff.Mode.SRC_ATOP);
        ArrayAdapter<CharSequence> colAdapter2 = ArrayAdapter.createFromResource(this, R.array.colorsArray, R.layout.sendsoundspinner);
        colAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerColorsPrivate.setAdapter(colAdapter2);
        // This uses the same draw as the public color spinner, so index 5 is never the initial
        // choice.
        int rand2 = random.nextInt(7);
        if (rand2 == 5) rand2 = random.nextInt(5);
        spinnerColorsPrivate.setSelection(rand2);

        spinnerCategories = (Spinner) sendSoundForm.findViewById(R.id.sendSoundCategory);
        spinnerCategories.getBackground().setColorFilter(resources.getColor(R.color.colorAccent), PorterDuff.Mode.SRC_ATOP);
        ArrayAdapter<CharSequence> catAdapter = ArrayAdapter.createFromResource(this, R.array.categoriesArray, R.layout.sendsoundspinner);
        catAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerCategories.setAdapter(catAdapter);
        spinnerCategories.setSelection(2);

        spinnerAppropriate = (Spinner) sendSoundForm.findViewById(R.id.sendSoundAppropriate);
        spinnerAppropriate.getBackground().setColorFilter(resources.getColor(R.color.colorAccent), PorterDuff.Mode.SRC_ATOP);
        ArrayAdapter<CharSequence> appAdapter = ArrayAdapter.createFromResource(this, R.array.yesNoArray, R.layout.sendsoundspinner);
        appAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerAppropriate.setAdapter(appAdapter);

        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);

        buttonsMenu = (View) findViewById(R.id.buttonstabmenu);
        currentMenu = buttonsMenu;

        mainTitle = (TextView) findViewById(R.id.textTitle);

        searchText.setOnKeyListener(new View.OnKeyListener() {

            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the Enter key-down is consumed. It runs the search, drops focus and hides
                // the soft keyboard, and every other key passes through.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_ENTER:
                            BtnSearch(v);
                            v.clearFocus();
                            InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            in.hideSoftInputFromWindow(v.getWindowToken(), 0);
                            return true;
                        default:
                            break;
                    }
                }
                return false;
            }

        });

        // Setup the settings menu
        preferencesFragment = new PreferencesFragment();
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.settings, preferencesFragment)
                .commit();

        // Let's update the preferences on the post handler
        Runnable task = new Runnable() {
            public void run() {
                PreferencesCreated();
            }
        };
        MainActivity.instance.mHandler.post(task);

        // Back navigation from a sub-menu returns to the buttons menu with the online title and
        // the search button shown.
        previousMenu = buttonsMenu;
        previousMenuName = getString(R.string.str_online);
        previousMenuSearch = true;


        boolean startWithSearching = false;
        boolean startWithSendSound = false;
        boolean startWithCustomButton = false;
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();
        String soundUri = "";
        // When EXTRA_STREAM is absent, _uri is null and the exception is swallowed. soundUri then
        // keeps the empty string rather than becoming null.
        try {
            Uri _uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            soundUri = _uri.toString();
        } catch (Exception _e) {   // do nothing
        }

        RetrieveSpecialButtons();
        LocalButtons();

        // Get the intent, verify the action and get the query
        String notificationAction = intent.getStringExtra("click_action");
        // Only non-MAIN launches or notification extras reach this branch, and all of its cases
        // require a connection.
        if ((action != null && !action.equals(Intent.ACTION_MAIN)) || notificationAction != null) {

            if (HasConnection()) {
                if (notificationAction != null && notificationAction.equals("CUSTOM_BUTTON")) {
                    String buttonName = intent.getStringExtra("custom_btn");
                    showCustomButtonImgOnURL = intent.getStringExtra("custom_btn_imgOn");
                    showCustomButtonImgOffURL = intent.getStringExtra("custom_btn_imgOff");
                    LoadCustomButton(buttonName);
                    startWithCustomButton = true;
                } else if (notificationAction != null && notificationAction.equals("CUSTOM_SEARCH")) {
                    String search_txt = intent.getStringExtra("search_txt");
                    ShowSearchBar(false);
                    searchText.setText(search_txt);
                    onlineCategory = 0;
                    onlineLanguage = 0;
                    SearchOnline();
                    startWithSearching = true;
                } else if ((type != null) && (soundUri != null)) {
                    // A sound was shared to this app
                    soundIsRecorded = false;
                    try {
                        sharedFileName = soundUri.toString();
                        // This derives a display name from the last path segment, without the
                        // extension, with underscores turned into spaces. For example,
                        // ".../My_Sound.mp3" becomes "My Sound". A dot or slash at index 0 is left
                        // in place because of idx > 0.
                        int idx = sharedFileName.lastIndexOf("/");
                        if (idx > 0) {
                            sharedFileName = sharedFileName.substring(idx + 1, sharedFileName.length());
                        }
                        idx = sharedFileName.lastIndexOf(".");
                        if (idx > 0) {
                            sharedFileName = sharedFileName.substring(0, idx);
                        }
                        sharedFileName = sharedFileName.replace("_", " ");
                    } catch (Exception e) {
                        sharedFileName = soundUri.toString();
                    }
                    final String urisent = soundUri;
                    // Loading the shared sound is deferred by 100 ms onto the UI thread instead of
                    // running inside onCreate.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            LoadSoundToEdit(urisent);
                        }
                    }, 100);
                    startWithSendSound = true;
                }
            } else {
                ShowNoConnectionDialog();
            }

        }

        // A notification search already fills the popular tab, so the default popular load is
        // skipped in that case.
        if (!startWithSearching) OnlineButtonsPopular();
        // The app starts on the local tab when local sounds exist or there is no connection.
        // Otherwise it starts on featured.
        if ((localButtonMySoundsAdapter.getCount() > 0) || !(HasConnection())) {
            startedInLocal = true;
        }
        // The initial page is set only when no intent branch has already chosen where to start.
        if (!startWithSearching && !startWithSendSound && !startWithCustomButton) {
            if (startedInLocal) {
                onlineViewPager.setCurrentItem(1); // start in Sound Fav
            } else {
                onlineViewPager.setCurrentItem(2); // start in featured
            }
        }


        RetrieveVersionConfiguration();
        if (MainActivity.instance.sharedPreferences.getBoolean("TOSAccepted",false) == true) {
            if (MainActivity.instance.sharedPreferences.getBoolean("alreadyRated", false) == false) {
                if (MainActivity.instance.sharedPreferences.getBoolean("dontRate",false) == false) {
                }
            }
        }

        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();

        verifyNotificationPermissions();

    }

}
