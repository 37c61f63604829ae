package com.dratafen.instant;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.format.Formatter;
import android.transition.TransitionManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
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
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;
import androidx.viewpager.widget.ViewPager;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.dratafen.instant.in_app_review.InAppReview;
import com.dratafen.instant.utils.Constants;
import com.dratafen.instant.utils.FeatureFlagImpl;
import com.dratafen.instant.utils.Utils;
import com.firebase.client.Firebase;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.integration.IntegrationHelper;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.BannerListener;
import com.parse.ConfigCallback;
import com.parse.FindCallback;
import com.parse.FunctionCallback;
import com.parse.GetCallback;
import com.parse.GetDataCallback;
import com.parse.LogInCallback;
import com.parse.LogOutCallback;
import com.parse.ParseAnonymousUtils;
import com.parse.ParseCloud;
import com.parse.ParseConfig;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.parse.SignUpCallback;
import com.wnafee.vector.MorphButton;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own listener for clicks, the waveform markers, the waveform view, the
 * navigation drawer and media-scanner callbacks, so these handlers all share the fields below.
 *
 * The main screen, which also receives marker, waveform, navigation, click and media-scanner
 * callbacks.
 *
 * This activity is the click listener for the custom button view. It registers itself through the
 * static instance.
 *
 * This is the main screen. It loads the popular and new clip lists from the Parse server, applies
 * the family filter, report and like state, and shows version and account dialogs.
 *
 * Main screen; it also receives marker, waveform, navigation-drawer and media-scanner callbacks.
 * Several members are static so that static helpers can reach the current screen through instance.
 *
 * Activity for recording, trimming and sending sounds. Callbacks and static helpers reach it
 * through the static instance field, which is set elsewhere.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener, MarkerView.MarkerListener,
        WaveformView.WaveformListener, NavigationView.OnNavigationItemSelectedListener, MediaScannerConnection.MediaScannerConnectionClient {

    /**
     * Public keys: senders and receivers must use these constants, so changing a string breaks any
     * component still sending the old value.
     */
    public static final String EXTRA_SHOW_SUBSCRIPTION = "is_show_subscription";
    public static final String ACTION_FROM_SUBSCRIPTION = "from_subscription_activity";
    /**
     * Must differ from the other request codes in this class so that a returning result can be
     * matched to its caller.
     */
    public static final int SUBSCRIPTION_REQUEST_CODE = 100;

    private static final String TAG_CMP = "AdMob CMP";
    String subscriptionSku = "premium";
    public static int versionCode;
    public static String versionName;
    /**
     * The static helpers ShowSimpleSnackbar and DrawableFromParseFile reach resources and layouts
     * through this field.
     */
    public static MainActivity instance;

    /**
     * 62 characters in all: 10 digits, 26 lowercase and 26 uppercase letters, each listed once.
     */
    private static final String ALLOWED_CHARACTERS = "0123456789qwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM";
    private static final int ANIMATION_TIME = 240;
    public static final String CLIPS_DATABASE = "Clips";
    /**
     * 10000 ms is a 10 second timeout.
     */
    public static final int CODEC_TIMEOUT_IN_MS = 10000;
    /**
     * 128000 bits per second, which is 128 kbps.
     */
    public static final int COMPRESSED_AUDIO_FILE_BIT_RATE = 128000;
    /**
     * Page positions start at 1 and must stay distinct, since each constant names a different
     * page.
     */
    public static final int MYSOUNDS_POS = 1;
    public static final int FEATURED_POS = 2;
    public static final int POPULAR_POS = 3;
    public static final int NEW_POS = 4;
    public static final int POPULAR_SOUNDS_NUMBER = 300;
    /**
     * Must stay half of POPULAR_SOUNDS_NUMBER (300 / 2 = 150), so change both together.
     */
    public static final int POPULAR_SOUNDS_NUMBERHALF = 150;
    public static final boolean SHARE_CUT_SCREEN = true;

    /**
     * Static handles to the running activity, used by the static helpers below. They must be set
     * before any of those helpers run.
     */
    public static Context context;
    public Configuration configuration;
    public Resources resources; //Used for get the string.xml resources
    // Preferences menu
    public PreferenceScreen preferenceScreen;

    /**
     * Current values for the active orientation, copied from the portrait or landscape settings in
     * onConfigurationChanged.
     */
    public static int screenWidth;
    private int screenXWidth;
    private int screenYWidth;

    public float lastTouchX;
    public float lastTouchY;

    public static int numColumns;
    public static int numColumnsLandscape;
    public static int numColumnsPortrait;

    public static boolean repeatLocalRandomButton = false;
    public static boolean featuredShowMissOldIB;

    public Handler mHandler;

    public boolean menuLoading = false;

    /**
     * A single player is shared through this static field across the app.
     */
    public static MediaPlayer mediaPlayer; //Playing sounds
    public Random random;

    public String lastPlayedClip = null; //Last clip played
    // For communicating with Parse
    public ParseUser parseUser = null;
    // Remote and Local configuration for android
    private ParseConfig parseConfig;
    private long firstDate = 0;
    public LocalInventory localInventory = null; //Refers to the shared object witch contain user info

    private ParseObject localConfig;
    private SharedPreferences sharedPreferences;
    private GoogleApiClient client;
    private FirebaseAnalytics mFirebaseAnalytics;
    private IronSourceBannerLayout mIronSourceBannerLayout;
    private MediaScannerConnection mediaScannerConnection;
    private FileDescriptor fileDescriptor;

    private boolean isRecordingSound;
    public AsyncTask conversionTask = null;
    private boolean stopConversion;
    private MediaRecorder mRecorder;
    private ImageButton buttonPlayLoadedSound;
    /**
     * Kept in a field so the save callbacks can attach the same file to the clip.
     */
    private ParseFile sendParseFile;
    private String shareBody;
    private String shareDialogTitle;
    private String sharedFileName = "";
    private String sharedClipID = "";
    private File recordedFile;
    private long recordSoundStartTime;
    /**
     * Request codes in use are 1, 3, 4, 15, 16 and 100. A new one must not reuse any of them, or
     * results would be handled by the wrong branch.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * Caller codes say which action to resume once access is granted. The storage set (1, 2, 3, 6,
     * 8) and the write-settings set (5, 7, 9, 10) share no value, so keep new codes unique across
     * both.
     */
    public static final int STORAGE_PERMISSIONS_CALLER_UPLOADSOUND = 1;
    public static final int STORAGE_PERMISSIONS_CALLER_RINGTONE = 2;
    public static final int STORAGE_PERMISSIONS_CALLER_ONLINERINGTONE = 3;
    public static final int STORAGE_PERMISSIONS_CALLER_LOCALSHARE = 6;
    public static final int STORAGE_PERMISSIONS_CALLER_ONLINESHARE = 8;
    // Storage Permissions variables
    /**
     * Static so the pending action and its clip are still set when the permission result arrives.
     * Only one request can be pending at a time, because a later request overwrites these fields.
     */
    public static int storage_permissions_caller;
    public static LocalClips storage_caller_ringtone_clip;
    public static Clips storage_caller_ringtone_onlineclip;
    private static final int REQUEST_WRITE_SETTINGS = 4;
    public static final int WRITESETTINGS_PERMISSIONS_CALLER_LOCALSHARE = 7;
    public static final int WRITESETTINGS_PERMISSIONS_CALLER_ONLINESHARE = 9;
    public static final int WRITESETTINGS_PERMISSIONS_CALLER_ONLINERINGTONE = 10;
    public static final int WRITESETTINGS_PERMISSIONS_CALLER_RINGTONE = 5;
    /**
     * Same role as storage_permissions_caller, but for the write-settings request.
     */
    public static int settings_permissions_caller;
    public static LocalClips settings_caller_ringtone_clip;
    public static Clips settings_caller_ringtone_onlineclip;
    // Request code for RECORD_AUDIO permission
    private static final int REQUEST_RECORD_AUDIO = 3;
    private static final int REQUEST_POST_NOTIFICATIONS = 16;
    /**
     * Single-permission arrays in the form the permission request APIs take.
     */
    public static final String[] PERMISSIONS_POST_NOTIFICATIONS = {"android.permission.POST_NOTIFICATIONS"};
    private static final int REQUEST_LOAD_FILE = 15;
    public static final String[] PERMISSIONS_RECORD_AUDIO = {"android.permission.RECORD_AUDIO"};
    private Preference deleteAllContentPref;
    private ListPreference featuredSortingPref;
    private ListPreference languagePref;
    // Menu items
    //We use this vars for the popular user buttons menu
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
    private PreferencesFragment preferencesFragment = null;

    /**
     * The decoded sound is kept together with its channel count and sample rate. All three
     * describe the same sound, so update them together.
     * Decoded audio that the cut offsets index into. Its layout is assumed to be 2 bytes per
     * sample per channel.
     */
    private byte[] editSoundBytes;
    private int editSoundChannels;
    private int editSoundSampleRate;
    private double curSoundlength;
    public String passwordtxt;
    public String resetemailtxt;
    public String usernametxt;
    public static boolean appPaused = false;
    private Button sendSoundButton;
    private TextView buttonRecordText;
    private EditText editingButtonText; //Used for change de text of the local button
    private LocalClips editingClip; //Clip that is edditing
    private int editingClipColor; //Color of editing clip;
    private ImageView editingButtonImg; //This is the button used for display an image of the color
    private TextView editingButtonBigText; //This is the button used for display an image of the color (big text version)
    // Local button adapter
    private LocalButtonAdapter localButtonMySoundsAdapter;
    public LocalClips localButtonMySoundsContextualOpen;
    //Online Featured
    private OnlineButtonAdapter onlineButtonFeaturedAdapter;
    private OnlineButtonAdapter onlineButtonPopularAdapter;
    // Online button adapter
    private OnlineButtonAdapter onlineButtonNewAdapter;
    public static int apiVersion;

    private FrameLayout mBannerParentLayout;
    public CoordinatorLayout coordinatorLayout;

    public View localButtonsMySoundsGridView;
    public View viewLocalGoOnline;

    //Local My sounds
    public AutoGridView localButtonMySoundsGridView;
    public View onlineNoResults; //TextView that displays messages

    public AutoGridView onlineButtonFeaturedGridView;
    //Online Popular
    public AutoGridView onlineButtonPopularGridView;
    //Online New
    public AutoGridView onlineButtonNewGridView;
    //for buttons with contextmenu
    public Clips onlineButtonFeaturedContextualOpen;
    public Clips onlineButtonPopularContextualOpen;
    public Clips onlineButtonNewContextualOpen;

    //for reporting buttons
    public Clips reportingButton; //Var used to know which button is reporting

    public static int waveSelectorWidth;

    public List<String> removingFromLocalClips = new ArrayList<>();
    /**
     * These lists stay null until their first load, so code reading them must handle null.
     */
    private List<Clips> onlineButtonsFeatured = null;
    // Popular feature
    private List<Clips> onlineButtonsPopular = null;
    private List<Clips> onlineButtonsNew = null;
    public List<String> customButtonList = new ArrayList<>();
    public List<SpecialButtons> specialButtons = new ArrayList<>();
    public boolean popularIsSearch = false, showingSearchBar = false; //Identify if the search bar in on buttons menu
    /**
     * Loading flags keep the same list from being fetched twice at once. Clear each one on both
     * success and failure, or that list never reloads.
     */
    private boolean onlineButtonsNewLoaded = false;
    private boolean startedInLocal = false;
    private String systemLanguageAtStartup = "";
    private String userDefinedLanguage = "";
    /**
     * Set by the language listeners to make the Popular list reload on its next display.
     */
    private boolean forceUpdatePopularButtons = false;
    private boolean uploadIsBlocked = false;
    private int uploadBlockedMessage = 0;
    private boolean newUpdateForThisVersion = false;
    private boolean forceUpdateThisVersion = false;
    private boolean newMessageForThisVersion = false;
    private String messageForThisVersion = "";
    private boolean versionMessageUseUrlField = false;
    private String versionMessageUrl = "";
    private boolean versionRegisterBlocked = false;
    private int versionRegisterBlockedMessage = 0;
    private boolean versionResetMailBlocked = false;
    private int versionResetMailBlockedMessage = 0;
    private boolean onlineFeaturedLoading = false;
    private boolean onlinePopularLoading = false;
    private boolean onlineNewLoading = false;
    /**
     * Set while a page request is in flight, so that further calls do nothing until the callback
     * clears it.
     */
    public boolean onlineNewLoadingMore = false;
    private boolean popularButtonsLoaded = false;
    private boolean dontshowMissOldIB = false;
    /**
     * Paging offset for the "novedades" cloud call: the number of clips received so far, counted
     * before local filtering, so it follows the server's position and not the number shown.
     */
    private int newSoundsRequested = 0;
    public boolean isPrivateSound = false;

    private View editSoundMenu;
    private View editLocalButtonMenu; //Pointer to the view of edit button menu (local)
    private Button showCustomButtonShareBtn;
    private View showCustomButtonMenu;
    private Button showCustomButtonRingtoneBtn;
    private TextView showCustomButtonTextName;
    private TextView showCustomButtonTextLiked;
    //Show my button
    private OnlineButton showCustomButtonImg;
    private ImageView showCustomButtonLiked;
    private ImageButton showCustomButtonHeartTrans;
    private View showCustomButtonHeartCont;
    private View showCustomButtonHeartImg;
    private View showCustomButtonExtra;
    private ContentLoadingProgressBar showCustomButtonLoading;
    //Custom button
    private String showCustomButtonImgOnURL = "";
    private String showCustomButtonImgOffURL = "";
    private Clips customButtonLoaded = null;
    private View editButtonColors; //This is the linear layout that contains color selector (only for local buttons)
    private View sendSoundForm;
    private ViewGroup mainHeader;
    private MorphButton mainHeaderButton;

    private byte[] cutSoundBytes;
    private FrameLayout editsoundmainlayout;
    private WaveformView mCutWaveformPreview;
    private WaveformView mWaveformView;
    private FrameLayout waveformpreviewmarker;
    public MarkerView mStartMarker;
    public MarkerView mEndMarker;
    private int mWidth;
    /**
     * Marker positions, offset and maximum are in waveform pixel units, while mPlayStartMsec and
     * mPlayEndMsec hold milliseconds. Convert between the two units before comparing them.
     */
    public int mStartPos;
    public int mEndPos;
    private int mMaxPos;
    private int mOffset;
    /**
     * The scroll target that mOffset moves toward, which allows the view to animate instead of
     * jumping.
     */
    private int mOffsetGoal;
    private boolean mTouchDragging;
    private float mTouchStart;
    /**
     * Offset and marker positions captured when a drag starts. Each drag step is applied relative
     * to these values and to mTouchStart, not to the previous step.
     */
    private int mTouchInitialOffset;
    private int mTouchInitialStartPos;
    private int mTouchInitialEndPos;
    private WaveForm mSoundFile;
    private int mFlingVelocity;
    private int mPlayStartMsec;
    private int mPlayStartOffset;
    private int mPlayEndMsec;
    private boolean mIsPlaying;
    private MediaPlayer mPlayer;
    private boolean mLoadingKeepGoing;
    private double prevZoomFactor;
    private File outputFile;
    private File aacFile;
    /**
     * The cut range in seconds. Both start at 0.0 until a range is chosen.
     */
    private double startSeconds = 0.0;
    private double endSeconds = 0.0;
    private boolean touchingStartMarker = false;

    private TextView textViewRecordTime;
    private EditText searchText;
    private DrawerLayout mainDrawerLayout;
    private ImageView closeDrawer;
    private View searchContainer;
    private View searchBtn;
    private View previousMenu;
    private View currentMenu; //Pointer to the view of the current menu

    private TabLayout onlineTabs;
    private ViewPager onlineViewPager;
    private OnlinePagerAdapter onlinePagerAdapter;

    private LinearLayout mainMenuGroup;

    private View buttonsMenu; //Pointer to the view of the buttons menu
    private View buttonsSearchMenu; //Menu of the tabs of online

    boolean shouldShowSubscriptionScreen = true;
    boolean isCheckedConditionSubscription = false;
    public int buttonPressedCount;
    public View pressingButton;

    private AlphaAnimation newLoadingOutAnimation;

    public View settingsMenu;


    private File recordingOutputFile=null;

    private int localCategory = 0;
    private int localLanguage = 0;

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

    private View aboutMenu;
    private View buttonRecordSound;
    private View copyrightReportMenu; //Pointer to the view of copyright report menu (online)
    private View dmcaMenu;
    private View licensesMenu;
    private TextView mainTitle;
    private MenuItem menuloginitem;
    private int onlineCategory, onlineLanguage; //This two vars are the position of the select category and select language spinners in online menu
    private boolean previousFamilyCheck;
    private String previousMenuName;
    private boolean previousMenuSearch;
    private View privacyPolicyMenu;
    private View privateSoundChooseMenu;
    private View privateSoundCreateMenu;
    private FrameLayout publicontainer;
    private View recordSoundMenu;
    private View registerMenu;
    private View reportMenu; //Pointer to the view of report menu (online)
    private View resetpasswordMenu;
    private View signInMenu;
    private Spinner spinnerAppropriate;
    private Spinner spinnerCategories;
    private Spinner spinnerColors;
    private Spinner spinnerColorsPrivate;
    private Spinner spinnerLanguages;
    private Spinner spinnerOnlineCategories;
    private Spinner spinnerOnlineLanguages;
    private View termsOfServiceMenu;
    private View uploadSoundChooseMenu;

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
        searchBtn = findViewById(R.id.buttonSearch);
        buttonsSearchMenu = findViewById(R.id.onlinesearchmenu);
        loadingLayout = findViewById(R.id.mainactivityloading);
        loadingPctText = (TextView) findViewById(R.id.loadingText);

        settingsMenu = findViewById(R.id.settings);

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
                if (position != POPULAR_POS && !searchText.getText().toString().equals("")) {
                    searchText.setText("");
                }
                // Without a connection, the online tabs show a dialog and the pager falls back to
                // page 1 after 300 ms. Popular is exempt while the search bar is showing. Nothing
                // is loaded on this path.
                if (!HasConnection() && position >= FEATURED_POS && (position != POPULAR_POS || !showingSearchBar)) {
                    if (position == FEATURED_POS) {
                        ShowNoConnectionDialog(getString(R.string.featured_nointernetconnection));
                    } else if (position == POPULAR_POS) {
                        ShowNoConnectionDialog(getString(R.string.popular_nointernetconnection));
                    } else if (position == NEW_POS) {
                        ShowNoConnectionDialog(getString(R.string.new_nointernetconnection));
                    }

                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            onlineViewPager.setCurrentItem(MYSOUNDS_POS);
                        }
                    }, 300);
                    return;
                }

                // Tabs load lazily on first selection. Featured and popular load while their lists
                // are null, and popular is skipped while it holds search results.
                if (position == FEATURED_POS) {  // check that the featured buttons load onto the featured tab
                    if (onlineButtonsFeatured == null)
                        OnlineButtonsFeatured();
                } else if (position == POPULAR_POS) { // check that the popular buttons load onto the popular tab
                    if (!popularIsSearch && onlineButtonsPopular == null) OnlineButtonsPopular();
                } else if (position == NEW_POS) {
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
                if(position!=FEATURED_POS && !dontshowMissOldIB)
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
                if (position != POPULAR_POS && prevOnlineCategory != -1) {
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

        buttonsMenu = findViewById(R.id.buttonstabmenu);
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
        String soundUri = null;
        // When EXTRA_STREAM is absent, _uri is null and the exception is swallowed. soundUri then
        // stays null, so no shared sound is loaded.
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
                onlineViewPager.setCurrentItem(MYSOUNDS_POS); // start in Sound Fav
            } else {
                onlineViewPager.setCurrentItem(FEATURED_POS); // start in featured
            }
        }


        RetrieveVersionConfiguration();
        if (MainActivity.instance.sharedPreferences.getBoolean("TOSAccepted",false) == true) {
            if (MainActivity.instance.sharedPreferences.getBoolean("alreadyRated", false) == false) {
                if (MainActivity.instance.sharedPreferences.getBoolean("dontRate",false) == false) {
                    ShowRateUsDialog();
                }
            }
        } else {
            ShowTOSDialog();
        }

        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();

        verifyNotificationPermissions();

    }

    private AlertDialog showRateUsalert;
    private AlertDialog showTOSalert;
    private boolean fromRecordedSound = false;
    private boolean soundIsRecorded = false;
    private ConsentInformation consentInformation;
    private final AtomicBoolean isMobileAdsInitializeCalled = new AtomicBoolean(false);

    // IronSource region start
    private void initIronSource() {
        // Premium users never initialize the ad SDK, so no banner unit is set up for them.
        if (!SharedPrefs.isPremium(this)) {
            IronSource.init(this, Constants.IRON_SOURCE_AD_APP_KEY, IronSource.AD_UNIT.BANNER);
            IntegrationHelper.validateIntegration(this);
        }
    }
    // IronSource region end

    @Override
    protected void onResume() {
        super.onResume();
        appPaused = false;
        if (mediaPlayer != null) mediaPlayer.setVolume(1, 1);

        // wasOnBackground is cleared before the fetch starts, so the update check runs once per
        // return from the background, not on every resume.
        if (((InstantButtons) getApplication()).wasOnBackground) {
            ((InstantButtons) getApplication()).wasOnBackground = false;

            MainActivity self = this;

            Utils.getRemoteconfig().fetchAndActivate()
                    .addOnCompleteListener(this, new OnCompleteListener<Boolean>() {
                        @Override
                        public void onComplete(Task<Boolean> task) {
                            boolean showUpdate = Utils.getRemoteconfig().getBoolean(Constants.GPS006_BANNER_UPDATE);
                            boolean shouldUpdate = Utils.getRemoteconfig().getBoolean(Constants.GPS006_BANNER_UPDATE_MANDATORY);

                            // The update screen opens only when the remote latest version code is
                            // above 10060600 and at least one of the two update flags is on; the
                            // mandatory flag is passed along as the "mandatory" extra.
                            boolean isNewVersion = 10060600L < Utils.getRemoteconfig().getLong(Constants.GPS006_LATEST_VERSION_CODE);
                            if (isNewVersion && (showUpdate || shouldUpdate)) {
                                Intent intent = new Intent(self, UpdateActivity.class);
                                intent.putExtra("mandatory", shouldUpdate);
                                startActivity(intent);
                            }
                        }
                    });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        appPaused = true;
        // Playback is muted rather than stopped while paused, so the clip keeps its position and
        // goes back to full volume in onResume.
        if (mediaPlayer != null) mediaPlayer.setVolume(0, 0);
    }

    @Override
    public void onStop() {
        super.onStop();

        Action viewAction = Action.newAction(
                Action.TYPE_VIEW,
                "Main Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://com.dratafen.instant/http/host/path")
        );
        AppIndex.AppIndexApi.end(client, viewAction);
        client.disconnect();
    }

    @Override
    public void onStart() {
        super.onStart();

        // The client is connected before the view is started, and onStop ends the view before
        // disconnecting. Both use the same Action values so start and end match.
        client.connect();
        Action viewAction = Action.newAction(
                Action.TYPE_VIEW,
                "Main Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://com.dratafen.instant/http/host/path")
        );
        AppIndex.AppIndexApi.start(client, viewAction);
    }

    public void reload() {
        Intent intent = getIntent();
        // The transition is turned off both before finish and before startActivity, so neither the
        // exit nor the re-entry animates and the restart looks like an in-place refresh.
        overridePendingTransition(0, 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        finish();

        overridePendingTransition(0, 0);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        switch (requestCode) {
            default:
                break;
            case REQUEST_WRITE_SETTINGS:
                checkWriteSettingsResult();
                break;
            // The path from Util.getPath is only a fallback. If the descriptor copy succeeds, its
            // path replaces it, so the editor always loads the copy when one can be made. A null
            // path after both attempts shows the generic error instead.
            case REQUEST_LOAD_FILE:
                if (null != intent) {

                    // Get the Uri of the selected file
                    Uri uri = intent.getData();

                    if (uri == null) {
                        Snackbar snackbarAudioNotSupported = Snackbar.make(coordinatorLayout,
                                getString(R.string.audioformatnotsupported), Snackbar.LENGTH_LONG);
                        StyleSnackbar(snackbarAudioNotSupported);
                        snackbarAudioNotSupported.show();
                        break;
                    }

                    String path = null;
                    try {
                        path = Util.getPath(context, uri);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e("MainActivity", "File not found.");
                    }

                    // Copy the picked file and load from the copy
                    try (ParcelFileDescriptor parcelFD = getContentResolver().openFileDescriptor(uri, "r")) {

                        fileDescriptor = parcelFD.getFileDescriptor();

                        // The copy is made while parcelFD is still open, because fileDescriptor
                        // comes from it and becomes unusable once it is closed.
                        File externalFile = copyPaste(fileDescriptor);
                        path = externalFile.getPath();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        Log.e("FILE_DESCRIPTOR", "File not found.");
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                        Log.e("FILE_DESCRIPTOR", "File not found.");
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e("FILE_DESCRIPTOR", "File not found.");
                    }

                    if (path != null) {
                        soundIsRecorded = false;
                        fromRecordedSound = false;
                        LoadSoundToEdit(path);
                    } else {
                        Snackbar snackbarAudioNotSupported = Snackbar.make(coordinatorLayout,
                                getString(R.string.str_undefinederror), Snackbar.LENGTH_LONG);
                        StyleSnackbar(snackbarAudioNotSupported);
                        snackbarAudioNotSupported.show();
                    }
                }
                break;
            case SUBSCRIPTION_REQUEST_CODE:
                // The activity is restarted only on RESULT_OK, so the UI is rebuilt with the
                // unlocked state. A cancelled purchase leaves it as it is.
                if (resultCode == RESULT_OK) {
                    Toast.makeText(this, "Unlocked subscription", Toast.LENGTH_SHORT).show();
                    reload();
                }
                break;
        }
    }

    public void showSubscriptionScreen() {
        startActivityForResult(SubscriptionActivity.getIntent(context), SUBSCRIPTION_REQUEST_CODE);
        overridePendingTransition(R.anim.slide_in_up, R.anim.stay);
    }

    private void ShowRateUsDialog() {
        // The dialog is built once and reused. Later calls only show it again, with the same
        // listeners.
        if (showRateUsalert == null) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogCustom);
            View dialogLayout = getLayoutInflater().inflate(R.layout.alert_dialog_rateus, null);

            builder.setView(dialogLayout);
            // With cancel turned off, only the three buttons can dismiss it.
            builder.setCancelable(false);
            showRateUsalert = builder.create();
            // show() comes before findViewById because the dialog's content view is only installed
            // once it is shown. Before that, the button lookups return null.
            showRateUsalert.show();
            Button btnRateUsYes = showRateUsalert.findViewById(R.id.btnRateUsYes);
            btnRateUsYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RateUs();
                    showRateUsalert.dismiss();
                }
            });
            Button btnRateUsNo = showRateUsalert.findViewById(R.id.btnRateUsNo);
            btnRateUsNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RateUsNo();
                    showRateUsalert.dismiss();
                }
            });

            Button btnRateUsRemind = showRateUsalert.findViewById(R.id.btnRateUsRemind);
            btnRateUsRemind.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RateUsRemind();
                    showRateUsalert.dismiss();
                }
            });
        } else {
            showRateUsalert.show();
        }
    }

    private void ShowTOSDialog() {
        if (showTOSalert == null) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogCustom);
            View dialogLayout = getLayoutInflater().inflate(R.layout.alert_dialog_tos, null);

            builder.setView(dialogLayout);
            builder.setCancelable(false);
            showTOSalert = builder.create();
            showTOSalert.show();
            Button btnTOS = showTOSalert.findViewById(R.id.btnTOS);
            btnTOS.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTOSalert.dismiss();
                    BtnGoTOS(mainMenuGroup);
                }
            });
            Button btnPrivacy = showTOSalert.findViewById(R.id.btnPrivacy);
            btnPrivacy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTOSalert.dismiss();
                    BtnGoPricacyPolicy(mainMenuGroup);
                }
            });

            Button btnContinue = showTOSalert.findViewById(R.id.btnContinue);
            btnContinue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The TOS counts as accepted only through Continue. The TOS and privacy
                    // buttons dismiss the dialog without saving the flag. commit writes
                    // synchronously, so the flag is on disk before the dialog closes.
                    SharedPreferences.Editor editor = instance.sharedPreferences.edit();
                    editor.putBoolean("TOSAccepted", true);
                    editor.commit();
                    showTOSalert.dismiss();
                }
            });
        } else {
            showTOSalert.show();
        }
    }

    private void HideAdLayout() {
        publicontainer.setVisibility(View.GONE);
    }

    // NavigationDrawer items
    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {

        // close drawer when item is tapped
        mainDrawerLayout.closeDrawers();

        // The search bar is closed before switching screens so it does not stay open over the new
        // menu.
        if (showingSearchBar) {
            HideSearchBar();
        }

        switch (menuItem.getItemId()) {
            case R.id.nav_login:
                if (!IsRegistered()) {
                    // If the user is already on the sign-in screen, nothing happens. A registered
                    // user logs out instead.
                    if (currentMenu != signInMenu) {
                        BtnGoToSignIn();
                    }
                } else {
                    BtnLogOut();
                }
                break;
            case R.id.nav_settings:
                // Navigate to settings
                if (currentMenu != settingsMenu) {
                    BtnGoSettings(mainMenuGroup);
                }
                break;
            case R.id.nav_rateus:
                // RateUs
                RateUs();
                break;
            case R.id.nav_buttons:
                // Button
                BtnGoButtons(mainMenuGroup);
                break;
            case R.id.nav_uploadsound:
                // Chose Sound
                BtnUploadSoundChoose();
                break;
            case R.id.nav_privatesound:
                // Chose Sound
                BtnPrivateSoundChoose();
                break;
            case R.id.nav_about:
                // Navigate to about
                ChangeMenu(aboutMenu, getString(R.string.str_about), false);
                break;
            default:
                break;
        }
        // Returning true marks the tapped item as selected in the drawer.
        return true;
    }

    private void RateUs() {
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        // alreadyRated is saved before the store page opens, so it stays set even if the store
        // intent leaves the app.
        editor.putBoolean("alreadyRated", true);
        editor.commit();

        Intent googlePlayIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.dratafen.instant"));
        startActivity(googlePlayIntent);

    }

    private void RateUsNo() {
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("dontRate", true);
        editor.commit();
    }

    public static boolean familyFilter() {
        // Analytics is sent only when the filter value differs from the value seen on the previous
        // call. On the first call, the previous value is the field default false, so an enabled
        // filter reports "ON" once.
        boolean previous = instance.previousFamilyCheck;
        instance.previousFamilyCheck = instance.sharedPreferences.getBoolean("familyfilter", false);

        if (previous != instance.previousFamilyCheck) {
            if (instance.previousFamilyCheck) {
                SendAnalytics("FamilyFilter", "ON");
            } else {
                SendAnalytics("FamilyFilter", "OFF");
            }
        }
        return instance.previousFamilyCheck;
    }

    private void checkUserConsent() {
        final ConsentRequestParameters params =
                new ConsentRequestParameters.Builder().setTagForUnderAgeOfConsent(false).build();

        consentInformation = UserMessagingPlatform.getConsentInformation(this);
        consentInformation.requestConsentInfoUpdate(
                this,
                params,
                () -> {
                    UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                            this,
                            (FormError formError) -> {
                                if(formError != null) {
                                    Log.w(TAG_CMP, String.format("%s: %s",
                                            formError.getErrorCode(),
                                            formError.getMessage()));
                                }
                                if(consentInformation.canRequestAds()) {
                                    initializeMobileAdsSdk();
                                }
                            }
                    );
                },
                (FormError formError) -> Log.w(TAG_CMP, String.format("%s: %s",
                        formError.getErrorCode(),
                        formError.getMessage()))
        );

        // This runs right away with the consent already stored from an earlier session, so ads can
        // start before the update callback arrives. The callback checks again, and the guard in
        // initializeMobileAdsSdk turns the second call into a no-op.
        if (consentInformation.canRequestAds()) {
            initializeMobileAdsSdk();
        }
    }

    private void initializeMobileAdsSdk() {
        // Do not call the function twice into your app.
        if(isMobileAdsInitializeCalled.getAndSet(true)) {
            return;
        }

        // Initialize the Google Mobile Ads SDK.
        MobileAds.initialize(this);
    }

    /**
     * Checks if the app has permission to access device storage.
     * If the app does not have permission then the user is asked for it.
     */
    public static boolean verifyStoragePermissions(int caller) {

        String[] permissions;
        // The permission set depends on the API level. Up to 28 it is read and write external
        // storage, up to 32 read only, on 33 READ_MEDIA_AUDIO, and from 34 READ_MEDIA_AUDIO plus
        // READ_MEDIA_VISUAL_USER_SELECTED.
        if (Build.VERSION.SDK_INT <= 28) {
            permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        } else if (Build.VERSION.SDK_INT <= 32) {
            permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
        } else if (Build.VERSION.SDK_INT == 33) {
            permissions = new String[]{Manifest.permission.READ_MEDIA_AUDIO};
        } else {
            permissions = new String[]{Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED};
        }

        // Check if we have the needed permissions
        for (String permission : permissions) {
            // This uses the static instance, so this and the other static verify methods work only
            // after a MainActivity has set it.
            int permissionToWriteStorage = ActivityCompat.checkSelfPermission(instance, permission);

            // One missing permission is enough to request the whole set with request code 1 and
            // return false. The answer arrives later in onRequestPermissionsResult, which replays
            // the action stored in storage_permissions_caller.
            if (permissionToWriteStorage != PackageManager.PERMISSION_GRANTED) {
                storage_permissions_caller = caller;
                // We don't have permission so prompt the user
                ActivityCompat.requestPermissions(
                        instance,
                        permissions,
                        REQUEST_EXTERNAL_STORAGE
                );
                return false;
            }
        }
        return true;
    }

    public void PlayRandomClip() {
        localButtonMySoundsAdapter.PlayRandomClip();
    }

    public static boolean verifyMicrophonePermissions() {
        int permissionToRecordAudio = ActivityCompat.checkSelfPermission(instance, Manifest.permission.RECORD_AUDIO);

        if (permissionToRecordAudio != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    instance,
                    PERMISSIONS_RECORD_AUDIO,
                    REQUEST_RECORD_AUDIO
            );
            return false;
        }

        return true;
    }

    public static boolean verifyNotificationPermissions() {
        // POST_NOTIFICATIONS exists only from API 33, so older devices are treated as granted.
        if (Build.VERSION.SDK_INT <= 32) return true;

        int permissionToPostNotification = ActivityCompat.checkSelfPermission(instance, android.Manifest.permission.POST_NOTIFICATIONS);

        if (permissionToPostNotification != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    instance,
                    PERMISSIONS_POST_NOTIFICATIONS,
                    REQUEST_POST_NOTIFICATIONS
            );
            return false;
        }

        return true;
    }

    /**
     * Checks if the app has permission to change system settings
     * If the app does not have permission then the user is asked for it.
     */
    public static boolean verifyWriteSettingsPermission(int caller) {

        // Below API 23 there is no runtime check for writing settings, and
        // Settings.System.canWrite does not exist there.
        if (apiVersion < 23) {
            return true;
        }

        // WRITE_SETTINGS cannot be granted through a runtime dialog, so the system settings screen
        // is opened instead. Its result comes back as request code 4 in onActivityResult, with the
        // caller kept in settings_permissions_caller.
        if (!Settings.System.canWrite(context)) {
            settings_permissions_caller = caller;
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            intent.setData(Uri.parse("package:" + context.getPackageName()));
            instance.startActivityForResult(intent, REQUEST_WRITE_SETTINGS);

            return false;

        } else {
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request codes: 1 is storage and 3 is the microphone. The notification request (16) has
        // no case and falls to default.
        switch (requestCode) {
            case REQUEST_EXTERNAL_STORAGE:
                // Only the first permission in the requested set is tested. That is
                // READ_EXTERNAL_STORAGE on API 32 and below and READ_MEDIA_AUDIO on API 33 and
                // above.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Caller codes set by verifyStoragePermissions: 1 uploads a sound, 2 and 6 use
                    // storage_caller_ringtone_clip, 3 and 8 use
                    // storage_caller_ringtone_onlineclip. The matching clip field has to be
                    // assigned before the check is made, because it is read here only after the
                    // user answers.
                    switch (storage_permissions_caller) {
                        case STORAGE_PERMISSIONS_CALLER_UPLOADSOUND:
                            BtnUploadSound(mainMenuGroup);
                            break;
                        case STORAGE_PERMISSIONS_CALLER_RINGTONE:
                            storage_caller_ringtone_clip.button.MakeRingtone();
                            break;
                        case STORAGE_PERMISSIONS_CALLER_ONLINERINGTONE:
                            storage_caller_ringtone_onlineclip.MakeRingtone();
                            break;
                        case STORAGE_PERMISSIONS_CALLER_LOCALSHARE:
                            storage_caller_ringtone_clip.button.ShareSound();
                            break;
                        case STORAGE_PERMISSIONS_CALLER_ONLINESHARE:
                            storage_caller_ringtone_onlineclip.ShareSound();
                            break;
                        default:
                            break;
                    }
                } else {
                    switch (storage_permissions_caller) {
                        case STORAGE_PERMISSIONS_CALLER_UPLOADSOUND:
                            AlertDialog.Builder builder1 = new AlertDialog.Builder(MainActivity.this, R.style.AlertDialogCustom);
                            builder1.setMessage(getString(R.string.upload_permission))
                                    .setCancelable(false)
                                    .setPositiveButton(getString(R.string.okstr), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            // do nothing
                                        }
                                    });
                            AlertDialog alert2 = builder1.create();
                            alert2.show();
                            break;
                        case STORAGE_PERMISSIONS_CALLER_RINGTONE:
                        case STORAGE_PERMISSIONS_CALLER_ONLINERINGTONE:
                            AlertDialog.Builder builder2 = new AlertDialog.Builder(MainActivity.this, R.style.AlertDialogCustom);
                            builder2.setMessage(getString(R.string.ringtone_permission))
                                    .setCancelable(false)
                                    .setPositiveButton(getString(R.string.okstr), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            // do nothing
                                        }
                                    });
                            AlertDialog alert3 = builder2.create();
                            alert3.show();
                            break;
                        case STORAGE_PERMISSIONS_CALLER_LOCALSHARE:
                        case STORAGE_PERMISSIONS_CALLER_ONLINESHARE:
                            AlertDialog.Builder builder3 = new AlertDialog.Builder(MainActivity.this, R.style.AlertDialogCustom);
                            builder3.setMessage(getString(R.string.share_permission))
                                    .setCancelable(false)
                                    .setPositiveButton(getString(R.string.okstr), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            // do nothing
                                        }
                                    });
                            AlertDialog alert4 = builder3.create();
                            alert4.show();
                            break;
                        default:
                            break;
                    }
                }
                break;
            case REQUEST_RECORD_AUDIO:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    BtnRecordSound();
                } else {
                    AlertDialog.Builder builderMic = new AlertDialog.Builder(MainActivity.this, R.style.AlertDialogCustom);
                    builderMic.setMessage(getString(R.string.record_audio_permission))
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.okstr), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // do nothing
                                }
                            });
                    AlertDialog alertMic = builderMic.create();
                    alertMic.show();
                }
                break;
            default:
                break;
        }
    }

    private Tracker mTracker; //Tracker for google analytics
    private String prevOnlineSearch = ""; //Cached search from prev search
    private int prevOnlineCategory = -1; //Cached category from prev search
    private int prevOnlineLanguage = -1; //Cached language from prev search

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
        animation.setDuration(ANIMATION_TIME);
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
        localButtonsMySoundsGridView = gridview;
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
                    OnlineButtonsFeaturedDone(result, e, false);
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
                    OnlineButtonsFeaturedDone(result, e, true);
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
                            customButton = query.getFirst();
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
            InputStream stream = file.getDataStream();
            drawable = new BitmapDrawable(instance.resources, BitmapFactory.decodeStream(stream));
            stream.close();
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
                    parseConfig = config;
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

	private void ShowMessageForThisVersion()
    {
        // The open button appears only when a URL goes with the message.
        if(versionMessageUseUrlField) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogCustom);
            builder.setMessage(messageForThisVersion)
                    .setNegativeButton(getString(R.string.str_later), new DialogInterface.OnClickListener(){
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    })
                    .setPositiveButton(getString(R.string.str_open), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            try {
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(versionMessageUrl));
                                startActivity(browserIntent);
                            }
                            catch(Exception e){

                            }

                        }
                    });
            AlertDialog dialog = builder.create();

            dialog.show();
        }
        else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogCustom);
            builder.setMessage(messageForThisVersion)
                    .setPositiveButton(getString(R.string.okstr), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    });
            AlertDialog dialog = builder.create();

            dialog.show();
        }
    }

	private void ShowUpdateVersion()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogCustom);
		builder.setMessage(getString(R.string.str_thereisnewversion))
				.setNegativeButton(getString(R.string.str_later), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{

					}
				})
				.setPositiveButton(getString(R.string.str_update), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.dratafen.instant"));
						startActivity(browserIntent);
					}
				});
		AlertDialog dialog = builder.create();

		dialog.show();
	}

    /**
     * The dialog cannot be cancelled and shows itself again after the button closes it, so it
     * stays up until the app is replaced.
     */
    private void ShowForceUpdateVersion()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogCustom);
        builder.setMessage(getString(R.string.str_thereisnewversion))
                .setCancelable(false)
				.setPositiveButton(getString(R.string.str_update), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.dratafen.instant"));
						startActivity(browserIntent);
                        ShowForceUpdateVersion();
					}
				});
        AlertDialog dialog = builder.create();

        dialog.show();
    }

    private void ShowRegisterBlockedMessage()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogCustom);
        // A value of 0 selects the first text. Any other value selects the second.
        builder.setMessage(versionRegisterBlockedMessage == 0 ? getString(R.string.str_registerblocked1) : getString(R.string.str_registerblocked2))
                .setPositiveButton(getString(R.string.okstr), new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {

                    }
                });
		AlertDialog dialog = builder.create();

		dialog.show();
    }

    private void ShowResetMailBlockedMessage()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogCustom);
        // A value of 0 selects the first text. Any other value selects the second.
        builder.setMessage(versionResetMailBlockedMessage == 0 ? getString(R.string.str_resetmailblocked1) : getString(R.string.str_resetmailblocked2))
                .setPositiveButton(getString(R.string.okstr), new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {

                    }
                });
		AlertDialog dialog = builder.create();

        dialog.show();
    }

    /**
     * This maps a language tag to the numeric ids sent to the server. A bare code or a code
     * followed by "-" matches. Anything else, including "en_US" with an underscore, gives 99.
     * langCode must not be null.
     */
    private int GetLanguageIdFromLangCode(String langCode)
    {
		//1=English, 2=Spanish, 3=Chinese, 4=Italian, 5=French, 6=German, 7=Portuguese, 8=Japanese, 99=other
		if(langCode.equals("en") || langCode.startsWith("en-"))
            return 1;
		else if(langCode.equals("es") || langCode.startsWith("es-"))
            return 2;
		else if(langCode.equals("zh") || langCode.startsWith("zh-"))
            return 3;
		else if(langCode.equals("it") || langCode.startsWith("it-"))
            return 4;
		else if(langCode.equals("fr") || langCode.startsWith("fr-"))
            return 5;
		else if(langCode.equals("de") || langCode.startsWith("de-"))
            return 6;
		else if(langCode.equals("pt") || langCode.startsWith("pt-"))
            return 7;
		else if(langCode.equals("ja") || langCode.startsWith("ja-"))
            return 8;
		else
            return 99;
    }

	/**
	 * This loads the popular list either from the local pin or from the "populares" cloud
	 * function, depending on cache age. Both paths finish in OnlineButtonsPopularDone.
	 */
	public void OnlineButtonsPopular()
	{
		if(!HasConnection())
			return;

		//Fetch necesario?
		boolean necesitafetch = true;

		Calendar cal = Calendar.getInstance();
		long timestampfetch = 0;
		// Without localConfig the timestamp stays 0, so a network fetch always happens.
		if (localConfig != null)
			timestampfetch = localConfig.getLong("LastUpdatedPopularButtons");

		parseConfig = ParseConfig.getCurrentConfig();
		if(parseConfig != null && timestampfetch != 0)
		{
			// This is int arithmetic. The default 24 gives 86,400,000 ms, and values stay in range
			// only up to 596 hours.
			int cacheMillis = parseConfig.getInt("LocalCacheHours", 24) * 60 * 60 * 1000;
			if(cal.getTimeInMillis() - timestampfetch < cacheMillis)
				necesitafetch = false; //NO HACE FALTA FETCH
		}

		// A forced update overrides a fresh cache once and is then cleared.
		if(forceUpdatePopularButtons)
		{
			necesitafetch = true;
			forceUpdatePopularButtons = false;
		}

		// This moves the start reference two days earlier before the elapsed days are computed;
		// firstDate itself is left as stored.
		final long startReference = firstDate - 2 * 24 * 60 * 60 * 1000;
		// Dividing the millisecond difference by 86,400,000 truncates to whole days, so 3.5 days
		// gives 3.
		final int daysAfterFirstStart = (int)Math.floor((cal.getTimeInMillis() - startReference) / (1000 * 60 * 60 * 24));

		if(necesitafetch)
		{
			// Languages 0 and 1 are always requested. The contains checks keep each id in the list
			// once.
			List<Integer> idiomas = new ArrayList<Integer>();
			idiomas.add(0);
			idiomas.add(1);

            int idiomaIdiomaSistema = GetLanguageIdFromLangCode(systemLanguageAtStartup);
            // An unrecognised system or user language (99) is not added here. 99 is requested only
            // through its own preference flag.
            if(idiomaIdiomaSistema != 99 && !idiomas.contains(idiomaIdiomaSistema))
                idiomas.add(idiomaIdiomaSistema);

            int idiomaIdiomaDefinidoPorUsuario = GetLanguageIdFromLangCode(userDefinedLanguage);
            if(idiomaIdiomaDefinidoPorUsuario != 99 && !idiomas.contains(idiomaIdiomaDefinidoPorUsuario))
                idiomas.add(idiomaIdiomaDefinidoPorUsuario);

			if (!idiomas.contains(2) && sharedPreferences.getBoolean("languageForPopular2", false))
				idiomas.add(2);
			if (!idiomas.contains(3) && sharedPreferences.getBoolean("languageForPopular3", false))
				idiomas.add(3);
			if (!idiomas.contains(4) && sharedPreferences.getBoolean("languageForPopular4", false))
				idiomas.add(4);
			if (!idiomas.contains(5) && sharedPreferences.getBoolean("languageForPopular5", false))
				idiomas.add(5);
			if (!idiomas.contains(6) && sharedPreferences.getBoolean("languageForPopular6", false))
				idiomas.add(6);
			if (!idiomas.contains(7) && sharedPreferences.getBoolean("languageForPopular7", false))
				idiomas.add(7);
			if (!idiomas.contains(8) && sharedPreferences.getBoolean("languageForPopular8", false))
				idiomas.add(8);
			if (!idiomas.contains(99) && sharedPreferences.getBoolean("languageForPopular99", false))
				idiomas.add(99);

			ParseQuery<Clips> query = ParseQuery.getQuery(Clips.class).whereEqualTo("popularSound", true).whereContainedIn("language", idiomas).setLimit(POPULAR_SOUNDS_NUMBER);

			try
			{
				// The pinned popular set is dropped before the new fetch. A failure here does not
				// stop the fetch.
				ParseObject.unpinAll("PopularClips");
			}
			catch(Exception e) { }

			ShowLoadingPopular();
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("platform", 1);
			params.put("language", idiomas);
			params.put("skip", 0);

			ParseCloud.callFunctionInBackground("populares", params, new FunctionCallback<List<Clips>>() {
				public void done(List<Clips> result, ParseException e) {
					OnlineButtonsPopularDone(result, e, true, daysAfterFirstStart);
				}
			});
		}
		else
		{
			ParseQuery<Clips> query = ParseQuery.getQuery(Clips.class).fromPin("PopularClips");

			ShowLoadingPopular();
			query.findInBackground(new FindCallback<Clips>() {
				public void done(List<Clips> clips, ParseException e) {
					OnlineButtonsPopularDone(clips, e, false, daysAfterFirstStart);
				}
			});
		}
	}

	/**
	 * This orders, mixes and filters the popular clips, then hands them to the adapter. On error
	 * it recovers a lost session or offers a retry.
	 */
	private void OnlineButtonsPopularDone(List<Clips> clips, ParseException e, boolean fromNetwork, final int daysAfterFirstStart)
	{
		HideLoadingPopular();
		// This is set on both success and error.
		popularButtonsLoaded = true;
		if (e == null)
		{
			if(fromNetwork)
			{
				// Only network results are pinned and time-stamped. Results read back from the pin
				// leave the cache time unchanged.
				if(localConfig != null)
				{
					Calendar cal = Calendar.getInstance();
					localConfig.put("LastUpdatedPopularButtons", cal.getTimeInMillis());
					ParseObject.pinAllInBackground("PopularClips", clips);
					localConfig.pinInBackground();
				}
			}

			// With no elapsed days, the list is ranked only by score. Otherwise it is ranked by
			// popularScore and then mixed with score picks below.
			if(daysAfterFirstStart <= 0)
			{
				//Ordenar clips por score
				Collections.sort(clips, new Comparator<Object>()
				{
					// This sorts in descending order. Values are narrowed to float, so scores that
					// differ only beyond float precision compare equal.
					public int compare(Object o1, Object o2)
					{
						float x1 = (float)((Clips) o1).getDouble("score");
						float x2 = (float)((Clips) o2).getDouble("score");
						if (x2 < x1)
							return -1;
						if (x2 > x1)
							return 1;
						return 0;
					}
				});
			}
			else
			{
				//Ordenar clips por popularScore
				Collections.sort(clips, new Comparator<Object>()
				{
					public int compare(Object o1, Object o2)
					{
						float x1 = (float)((Clips) o1).getDouble("popularScore");
						float x2 = (float)((Clips) o2).getDouble("popularScore");
						if (x2 < x1)
							return -1;
						if (x2 > x1)
							return 1;
						return 0;
					}
				});
			}

			// This mixing applies only after the first day, matching the popularScore sort above.
			if(daysAfterFirstStart > 0)
			{
				//9 dias tiene que dar 90%
				int tamanoTotal = clips.size();
				int tamanoTotalQueCojo = POPULAR_SOUNDS_NUMBERHALF;
				tamanoTotalQueCojo = Math.min(tamanoTotalQueCojo, tamanoTotal);
				int cuantosCojoPopularScore;
				// The share ranked by popularScore grows from 50% on day 1 to 90% on day 9 and
				// stays at 90%. For example, with 150 clips on day 3: 0.45 + 3 * 0.05 = 0.60, so
				// 90 clips come by popularScore and 60 by score.
				if(daysAfterFirstStart > 9)
					cuantosCojoPopularScore = Math.round(tamanoTotalQueCojo * 0.90f);
				else
					cuantosCojoPopularScore = Math.round(tamanoTotalQueCojo * (0.45f + daysAfterFirstStart * 0.05f));

				// clipsAMeterAlPrincipio is a view over clips, so the inserts below also shift the
				// backing list. The leftover clips therefore have to be copied into
				// clipsNuevosPorScore before any insert.
				List<Clips> clipsAMeterAlPrincipio = clips.subList(0, cuantosCojoPopularScore);

				List<Clips> clipsNuevosPorScore = new ArrayList<Clips>();
				for (int i = cuantosCojoPopularScore; i < clips.size(); i++)
				{
					Clips p = clips.get(i);
					clipsNuevosPorScore.add(p);
				}

				//Ordenar los clipsNuevosPorScore por score
				Collections.sort(clipsNuevosPorScore, new Comparator<Object>()
				{
					public int compare(Object o1, Object o2)
					{
						float x1 = (float)((Clips) o1).getDouble("score");
						float x2 = (float)((Clips) o2).getDouble("score");
						if (x2 < x1)
							return -1;
						if (x2 > x1)
							return 1;
						return 0;
					}
				});

				// This never exceeds clipsNuevosPorScore.size(), because tamanoTotalQueCojo is
				// capped at clips.size().
				int cuantosCojoScore = tamanoTotalQueCojo - cuantosCojoPopularScore;
				if(cuantosCojoScore > 0)
				{
					// This is integer division, so Math.round changes nothing. With 90 popular and
					// 60 score clips, every = 1. Each score clip then goes in after every popular
					// clips, and the index moves on by every + 1 to step past the clip just added.
					int every = Math.round(clipsAMeterAlPrincipio.size() / cuantosCojoScore);
					int indiceAMeterlo = Math.min(clipsAMeterAlPrincipio.size(), every);
					for (int i = 0; i < cuantosCojoScore; i++)
					{
						clipsAMeterAlPrincipio.add(indiceAMeterlo, clipsNuevosPorScore.get(i));
						indiceAMeterlo = Math.min(clipsAMeterAlPrincipio.size(), indiceAMeterlo + every + 1);
					}
				}
				// From here on clips holds only the mixed selection of at most 150 clips.
				clips = clipsAMeterAlPrincipio;
			}

			boolean familyFilter = familyFilter();
			List<String> InappropriateIds = localInventory.getInappropriateReportedClips();
			List<String> likedIds = localInventory.getLikedClips();
			// The loop walks backwards so that removing an element does not skip the one after it.
			for (int i = clips.size() - 1; i >= 0; i--)
			{
				Clips p = clips.get(i);
				if (familyFilter && !p.getAppropriateContent())
					clips.remove(i);
				else if(InappropriateIds.contains(p.getObjectId()))
					clips.remove(i);
				else
				{
					// isliked is reset on every load from the current liked list, so a flag from
					// an earlier load never carries over.
					if (likedIds.contains(p.getObjectId()))
						clips.get(i).isliked = true;
					else
						clips.get(i).isliked = false;
				}
			}

			onlineButtonsPopular = clips;
			onlineButtonPopularAdapter.SetClips(onlineButtonsPopular);
			
			runOnUiThread(new Thread(new Runnable()
			{
				public void run()
				{
					NotifyOnlineDataChanged();
				}
			}));
		}
		else
		{
			// After an invalid session the user is logged out, the sign-in and log-out entries are
			// swapped, and the same request is repeated.
			if(e.getCode() == ParseException.INVALID_SESSION_TOKEN)
			{
				ForceLogOut();
			
				if(buttonToSignIn != null)
					preferenceScreen.addPreference(buttonToSignIn);
				if(buttonToLogOut != null)
					preferenceScreen.removePreference(buttonToLogOut);
				OnlineButtonsPopular();
			}
			else
			{
				Log.d("NETWORK ERROR", "Error " + e.getCode() + ": " + e.getMessage());
				e.printStackTrace();
				// Other errors only show a snackbar. Its retry action repeats the whole request.
				Snackbar snackbar = Snackbar.make(coordinatorLayout, getString(R.string.str_errorinconnection), Snackbar.LENGTH_LONG).setAction(getString(R.string.str_retry), new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						OnlineButtonsPopular();
					}
				});
				StyleSnackbar(snackbar);
				snackbar.show();
			}
		}
	}

	/**
	 * This always asks the "novedades" cloud function, with no local cache. It uses the same
	 * language list as the popular request, including the popular preference flags.
	 */
	public void OnlineButtonsNew()
	{
		if(!HasConnection())
			return;

		Calendar cal = Calendar.getInstance();
		Date currentDate;
		parseConfig = ParseConfig.getCurrentConfig();
		if(parseConfig != null)
			currentDate = new Date(cal.getTimeInMillis() - parseConfig.getInt("NewButtonsRetrieveRange", 168) * 60 * 60 * 1000);
		else
			currentDate = new Date(cal.getTimeInMillis() - 7 * 24 * 60 * 60 * 1000 /* 1 week */);

        List<Integer> idiomas = new ArrayList<Integer>();
        idiomas.add(0);
        idiomas.add(1);

        int idiomaIdiomaSistema = GetLanguageIdFromLangCode(systemLanguageAtStartup);
        if(idiomaIdiomaSistema != 99 && !idiomas.contains(idiomaIdiomaSistema))
            idiomas.add(idiomaIdiomaSistema);

        int idiomaIdiomaDefinidoPorUsuario = GetLanguageIdFromLangCode(userDefinedLanguage);
        if(idiomaIdiomaDefinidoPorUsuario != 99 && !idiomas.contains(idiomaIdiomaDefinidoPorUsuario))
            idiomas.add(idiomaIdiomaDefinidoPorUsuario);
		
		if (!idiomas.contains(2) && sharedPreferences.getBoolean("languageForPopular2", false))
			idiomas.add(2);
		if (!idiomas.contains(3) && sharedPreferences.getBoolean("languageForPopular3", false))
			idiomas.add(3);
		if (!idiomas.contains(4) && sharedPreferences.getBoolean("languageForPopular4", false))
			idiomas.add(4);
		if (!idiomas.contains(5) && sharedPreferences.getBoolean("languageForPopular5", false))
			idiomas.add(5);
		if (!idiomas.contains(6) && sharedPreferences.getBoolean("languageForPopular6", false))
			idiomas.add(6);
		if (!idiomas.contains(7) && sharedPreferences.getBoolean("languageForPopular7", false))
			idiomas.add(7);
		if (!idiomas.contains(8) && sharedPreferences.getBoolean("languageForPopular8", false))
			idiomas.add(8);
		if (!idiomas.contains(99) && sharedPreferences.getBoolean("languageForPopular99", false))
			idiomas.add(99);

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("platform", 1);
		params.put("language", idiomas);
		params.put("skip", 0);

        // This is reset before the call. On success it holds the count returned by the server,
        // taken before any filtering.
        newSoundsRequested = 0;
		ShowLoadingNew();
		ParseCloud.callFunctionInBackground("novedades", params, new FunctionCallback<List<Clips>>() {
			public void done(final List<Clips> clips, ParseException e) {
				HideLoadingNew();
				if (e == null)
				{
					// This counts the clips the server returned, so it includes those the filter
					// below removes.
					newSoundsRequested = clips.size();
					boolean familyFilter = familyFilter();
					List<String> InappropriateIds = localInventory.getInappropriateReportedClips();
					List<String> likedIds = localInventory.getLikedClips();
					for(int i = clips.size() - 1; i >= 0; i--)
					{
						Clips p = clips.get(i);
						if(familyFilter && !p.getAppropriateContent())
							clips.remove(i);
						else if(InappropriateIds.contains(p.getObjectId()))
							clips.remove(i);
						else if(!p.getImportedSound() && !p.getUploadedByUser().equals(parseUser.getObjectId()))
							clips.remove(i);
                        else if(p.getUploadedByUser().equals("kbCQ5o8PDU"))
                            clips.remove(i);
						else
						{
							if(likedIds.contains(p.getObjectId()))
								clips.get(i).isliked = true;
							else
								clips.get(i).isliked = false;
						}
					}

					onlineButtonsNew = clips;
					onlineButtonNewAdapter.SetClips(onlineButtonsNew);
					mHandler.post(new Thread(new Runnable()
					{
						public void run()
						{
							NotifyOnlineDataChanged();
						}
					}));
				}
				else
				{
					// This mirrors the popular-list recovery: log out, swap the preference
					// entries, and repeat the request.
					if(e.getCode() == ParseException.INVALID_SESSION_TOKEN)
					{
						ForceLogOut();
					
						if(buttonToSignIn != null)
							preferenceScreen.addPreference(buttonToSignIn);
						if(buttonToLogOut != null)
							preferenceScreen.removePreference(buttonToLogOut);
							
						OnlineButtonsNew();
					}
					else
					{
						Log.d("NETWORK ERROR", "Error " + e.getCode() + ": " + e.getMessage());
						e.printStackTrace();
						Snackbar snackbar = Snackbar.make(coordinatorLayout, getString(R.string.str_errorinconnection), Snackbar.LENGTH_LONG).setAction(getString(R.string.str_retry), new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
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

    private boolean loginFromUploadSound = false;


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
                            int pageSize = object.size();
                            newSoundsRequested += pageSize;

                            List<String> inappropriateReportedClips = localInventory.getInappropriateReportedClips();

                            List<String> likedClips = localInventory.getLikedClips();

                            boolean familyFilter = familyFilter();

                            // Walks backwards so that remove(clipIndex) shifts only entries that have
                            // already been visited.
                            for (int clipIndex = object.size() - 1; clipIndex >= 0; clipIndex--) {

                                Clips clip = object.get(clipIndex);

                                // Skip clips already present among the last ten loaded ones
                                if (clipIndex < 10 && MainActivity.this.onlineButtonsNew != null) {
                                    boolean found = false;
                                    for (int i = Math.max(0, MainActivity.this.onlineButtonsNew.size() - 10); i < MainActivity.this.onlineButtonsNew.size(); i++) {
                                        if (clip.getObjectId().equals(MainActivity.this.onlineButtonsNew.get(i).getObjectId())) {
                                            object.remove(clipIndex);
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
                                if ((familyFilter && !clip.getAppropriateContent())
                                        || inappropriateReportedClips.contains(clip.getObjectId())) {
                                    object.remove(clipIndex);
                                } else {

                                    // A clip that was not imported is kept only if the current
                                    // user uploaded it. This needs parseUser to be non-null.
                                    if (!clip.getImportedSound() && !clip.getUploadedByUser().equals(parseUser.getObjectId())) {
                                        object.remove(clipIndex);
                                    } else {

                                        // Set in both directions, so a clip object reflects the
                                        // current liked list whatever value it arrived with.
                                        if (likedClips.contains(clip.getObjectId())) {
                                            object.get(clipIndex).isliked = true;
                                        } else {
                                            object.get(clipIndex).isliked = false;
                                        }
                                    }
                                }
                            }

                            // Appends when a list already exists. Otherwise the returned list
                            // itself becomes the backing list, and later pages are added to that
                            // same object.
                            if (MainActivity.this.onlineButtonsNew != null && MainActivity.this.onlineButtonsNew.size() > 0) {
                                for (int i = 0; i < object.size(); i++) {
                                    MainActivity.this.onlineButtonsNew.add(object.get(i));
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
                            // Counts the page as the server sent it, so only a short page marks
                            // the end of the list.
                            if (pageSize < 300) {
                                onlineButtonNewAdapter.AllClipsLoaded();
                            }

                        } else {
                            onlineButtonNewAdapter.AllClipsLoaded();
                        }

                    } else {

                        // 209 is Parse's invalid-session-token code. The user is logged out, the
                        // sign-in and log-out entries are swapped, and the list is loaded again.
                        if (e.getCode() == ParseException.INVALID_SESSION_TOKEN) {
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

        ParseQuery<LocalClips> query = ParseQuery.getQuery(LocalClips.class).orderByAscending("clipName").fromLocalDatastore();
        try {

            List<LocalClips> clips = query.find();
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

    public void BtnGoLicenses(View view) {
        ChangeMenu(licensesMenu, getString(R.string.str_licenses), false);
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

                        Intent intent = getBaseContext().getPackageManager()
                                .getLaunchIntentForPackage(getBaseContext().getPackageName());
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                        startActivity(intent);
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
        long size = 0L;

        if (f != null && f.exists()) {

            if (!f.isDirectory()) {
                size = f.length();
            } else {
                List<File> dirs = new ArrayList<>();
                dirs.add(f);

                while (dirs.size() != 0) {
                    f = dirs.remove(dirs.size() - 1);

                    if (!f.exists()) continue;

                    File[] files = f.listFiles();

                    if (files == null || files.length == 0) continue;

                    for (File file : files) {
                        size += file.length();

                        if (file.isDirectory()) {
                            dirs.add(file);
                        }
                    }
                }
            }
        }

        return size;
    }

    public void clearApplicationData() {
        try {
            // Local clips are unpinned before online clips. The first ParseException skips the
            // remaining unpins, but the cache is still emptied afterwards.
            final List<LocalClips> localClips = ParseQuery.getQuery(LocalClips.class).fromLocalDatastore().find();
            ParseObject.unpinAll(localClips);

            final List<Clips> onlineClips = ParseQuery.getQuery(Clips.class).fromLocalDatastore().find();
            ParseObject.unpinAll(onlineClips);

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
                    if (e != null && e.getCode() != ParseException.OBJECT_NOT_FOUND) {
                        Snackbar snackbar = Snackbar.make(coordinatorLayout, getString(R.string.str_errorinconnection), Snackbar.LENGTH_LONG);
                        StyleSnackbar(snackbar);
                        snackbar.show();
                    } else if (object == null) {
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

	/**
	 * Uses the first inventory pinned in the local datastore, or creates and pins a new one. The
	 * field is only set after a pin succeeds; if pinning fails it keeps its old value. Needs
	 * instance to be set.
	 */
	public static void LoadLocalInventory() {
		try {
			ParseQuery<LocalInventory> query = ParseQuery.getQuery(LocalInventory.class).fromLocalDatastore();
			LocalInventory newLocalInventory = query.getFirst();

			if (newLocalInventory != null) {
				instance.localInventory = newLocalInventory;
			} else {
				LocalInventory createdInventory = new LocalInventory();
				createdInventory.Init();
				try {
					createdInventory.pin();
					instance.localInventory = createdInventory;
				} catch (ParseException e) {
					// Pin failed: the current inventory is left unchanged
				}
			}
		} catch (ParseException e1) {
			// A failed query is handled like an empty datastore.
			LocalInventory newLocalInventory = new LocalInventory();
			newLocalInventory.Init();
			try {
				newLocalInventory.pin();
				instance.localInventory = newLocalInventory;
			} catch (ParseException e) {
				// Pin failed: the current inventory is left unchanged
			}
		}
	}


	/**
	 * Empty fields stop the sign-in with a field error, username first. Usernames are matched in
	 * lowercase.
	 */
	private void SignIn(final String receivedUsername, final String password) {
		if (receivedUsername.equals("")) {
			EditText editTextSignInUsername = (EditText) findViewById(R.id.editTextSignInUsername);
			editTextSignInUsername.setError(getString(R.string.thisfieldisrequired));
		} else if (password.equals("")) {
			EditText editTextSignInPass = (EditText) findViewById(R.id.editTextSignInPass);
			editTextSignInPass.setError(getString(R.string.thisfieldisrequired));
		} else {
			//Usernames are stored in lowercase
			String username = receivedUsername.toLowerCase();

			ShowLoading();
			ParseUser.logInInBackground(username, password, new LogInCallback() {
				public void done(ParseUser user, ParseException e) {

					HideLoading();

					if (user != null) {
						if (loginFromUploadSound) {
							ChangeMenu(uploadSoundChooseMenu, getString(R.string.uploadsound));
						} else {
							GoToOnline();
						}

						String realusername = user.getString("realusername");
						// Names over 10 characters are cut to 9 plus "...", e.g. "abcdefghijk"
						// shows as "abcdefghi..."; exactly 10 is kept whole.
						if (realusername.length() > 10)
							realusername = realusername.substring(0, 9) + "...";
						menuloginitem.setTitle(getString(R.string.logout) + " - (" + realusername + ")");

						if (buttonToSignIn != null)
							preferenceScreen.removePreference(buttonToSignIn);
						if (buttonToLogOut != null) {
							Preference pref = preferenceScreen.findPreference("loggedInAsPref");
							if (pref != null) {
								String loggedInAs = context.getString(R.string.str_loggedinas);
								pref.setSummary(loggedInAs + ": " + user.getString("realusername"));
							}
							preferenceScreen.addPreference(buttonToLogOut);
						}

						Snackbar confirmSnackbar = Snackbar.make(coordinatorLayout, getString(R.string.loginsuccess), Snackbar.LENGTH_LONG);
						StyleSnackbar(confirmSnackbar);
						confirmSnackbar.show();

						// parseUser is only replaced after a successful login; a failed login
						// leaves it unchanged.
						parseUser = user;
					} else {

						Snackbar confirmSnackbar = Snackbar.make(coordinatorLayout, getString(R.string.loginpassnotvalid), Snackbar.LENGTH_LONG);
						StyleSnackbar(confirmSnackbar);
						confirmSnackbar.show();
					}
				}
			});
		}
	}

	/**
	 * An anonymous linked user counts as not registered even when authenticated.
	 */
	public boolean IsRegistered() {
		return parseUser != null && !ParseAnonymousUtils.isLinked(parseUser) && parseUser.isAuthenticated();
	}

	private void ResetRegisterForm() {
		EditText editTextRegUser = (EditText) findViewById(R.id.editTextRegUser);
		EditText editTextRegPass = (EditText) findViewById(R.id.editTextRegPass);
		EditText editTextRegEmail = (EditText) findViewById(R.id.editTextRegEmail);
		EditText editTextRegConfirmPass = (EditText) findViewById(R.id.editTextRegConfirmPass);

		editTextRegUser.setText("");
		editTextRegPass.setText("");
		editTextRegEmail.setText("");
		editTextRegConfirmPass.setText("");
	}

	public void BtnRegister(View v) {

		if (IsRegistered())
			return;

		if (versionRegisterBlocked) {
			ShowRegisterBlockedMessage();
			return;
		}

		EditText editTextRegUser = (EditText) findViewById(R.id.editTextRegUser);
		EditText editTextRegPass = (EditText) findViewById(R.id.editTextRegPass);
		EditText editTextRegEmail = (EditText) findViewById(R.id.editTextRegEmail);
		EditText editTextRegConfirmPass = (EditText) findViewById(R.id.editTextRegConfirmPass);

		usernametxt = editTextRegUser.getText().toString();
		String emailtxt = editTextRegEmail.getText().toString();
		passwordtxt = editTextRegPass.getText().toString();
		String confirmpasswordtxt = editTextRegConfirmPass.getText().toString();

		// Only the first failing check sets an error. Usernames of 19 characters or more are
		// refused, so 18 is the maximum.
		if (usernametxt.equals("")) {
			editTextRegUser.setError(getString(R.string.thisfieldisrequired));
		} else if (usernametxt.length() >= 19) {
			editTextRegUser.setError(getString(R.string.usernametoolong));
		} else if (emailtxt.equals("")) {
			editTextRegEmail.setError(getString(R.string.thisfieldisrequired));
		} else if (passwordtxt.equals("")) {
			editTextRegPass.setError(getString(R.string.thisfieldisrequired));
		} else if (usernametxt.contains("@")) {
			editTextRegUser.setError(getString(R.string.usernameatsign));
		} else if (!emailtxt.contains("@")) {
			editTextRegEmail.setError(getString(R.string.emailnotvalid));
		} else if (!passwordtxt.equals(confirmpasswordtxt)) {
			editTextRegPass.setError(getString(R.string.passwordsdoesnotmatch));
		} else {
			//The username is stored in lowercase; the typed form is kept as realusername
			parseUser.setUsername(usernametxt.toLowerCase());
			parseUser.setPassword(passwordtxt);
			parseUser.setEmail(emailtxt);
			parseUser.put("realusername", usernametxt);

			ShowLoading();
			try {
				parseUser.signUpInBackground(new SignUpCallback() {
					@Override
					public void done(ParseException e) {
						HideLoading();
						if (e == null) {
							SendAnalytics("Register", "Success");
							ResetRegisterForm();
							// The username and password fields are read here, after the callback,
							// so they must not change while sign-up runs.
							SignIn(usernametxt, passwordtxt);
						} else {

							// 202 and 203 are the Parse codes for a taken username and a taken
							// email. Every failure path logs out.
							if (e.getCode() == ParseException.USERNAME_TAKEN) {
								ForceLogOut();
								Snackbar confirmSnackbar = Snackbar.make(coordinatorLayout, getString(R.string.usernamealreadytaken), Snackbar.LENGTH_LONG);
								StyleSnackbar(confirmSnackbar);
								confirmSnackbar.show();
							} else if (e.getCode() == ParseException.EMAIL_TAKEN) {
								ForceLogOut();
								Snackbar confirmSnackbar = Snackbar.make(coordinatorLayout, getString(R.string.emailalreadytaken), Snackbar.LENGTH_LONG);
								StyleSnackbar(confirmSnackbar);
								confirmSnackbar.show();

							} else {
								ForceLogOut();
								Snackbar confirmSnackbar = Snackbar.make(coordinatorLayout, getString(R.string.str_undefinederror), Snackbar.LENGTH_LONG);
								StyleSnackbar(confirmSnackbar);
								confirmSnackbar.show();
							}
						}
					}

				});
			} catch (Exception e) {
				HideLoading();
				ForceLogOut();
				Snackbar confirmSnackbar = Snackbar.make(coordinatorLayout, getString(R.string.str_undefinederror), Snackbar.LENGTH_LONG);
				StyleSnackbar(confirmSnackbar);
				confirmSnackbar.show();
			}
		}
	}

	public void BtnForgotPassword(View v) {

		if (IsRegistered())
			return;

		ChangeMenu(resetpasswordMenu, getString(R.string.resetpassword));
	}

	public void BtnRegisterBack(View v) {
		ChangeMenu(signInMenu, getString(R.string.signin));
	}

	public void BtnSignInBack(View v) {
		GoToOnline();
	}

	public void BtnResetPassBack(View v) {
		ChangeMenu(signInMenu, getString(R.string.signin));
	}

	public void BtnResetPasswordDo(View v) {

		if (IsRegistered())
			return;

		if (versionResetMailBlocked) {
			ShowResetMailBlockedMessage();
			return;
		}

		EditText editTextResetPassEmail = (EditText) findViewById(R.id.editTextResetPassEmail);
		resetemailtxt = editTextResetPassEmail.getText().toString();

		// An empty address and one without "@" get the same error.
		if (resetemailtxt.equals("")) {
			editTextResetPassEmail.setError(getString(R.string.emailnotvalid));
		} else if (!resetemailtxt.contains("@")) {
			editTextResetPassEmail.setError(getString(R.string.emailnotvalid));
		} else {
			ShowLoading();
			httpPasswordReset(resetemailtxt);
		}
	}

	/**
	 * Posts {"email": address} as JSON with the Parse application id and REST key headers. Any
	 * successful response shows the sent message and returns to sign-in; any error shows the
	 * wrong-email message. A new request queue is made for each call.
	 */
	public void httpPasswordReset(final String email_address) {
		String url = Constants.RESET_PASSWORD_SERVER_URL;

		// The queue is stopped once the request has answered, so its threads end.
		final RequestQueue queue = Volley.newRequestQueue(this);
		StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						queue.stop();
						HideLoading();
						Snackbar confirmSnackbar = Snackbar.make(coordinatorLayout, getString(R.string.passwordresetemail), Snackbar.LENGTH_LONG);
						StyleSnackbar(confirmSnackbar);
						confirmSnackbar.show();
						ChangeMenu(signInMenu, getString(R.string.signin));
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						queue.stop();
						HideLoading();
						Snackbar confirmSnackbar = Snackbar.make(coordinatorLayout, getString(R.string.resetpasswrongemail), Snackbar.LENGTH_LONG);
						StyleSnackbar(confirmSnackbar);
						confirmSnackbar.show();
					}
				}
		) {
			@Override
			public byte[] getBody() throws AuthFailureError {
				try {
					JSONObject jsonParams = new JSONObject();
					jsonParams.put("email", email_address);
					return jsonParams.toString().getBytes(StandardCharsets.UTF_8);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Only reached if building the JSON fails; the request then uses the default body.
				return super.getBody();
			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headersSys = new HashMap<String, String>();
				headersSys.put("Content-Type", "application/json");
				headersSys.put("X-Parse-Application-Id", Constants.PARSE_APPLICATION_ID);
				headersSys.put("X-Parse-REST-API-Key", Constants.PARSE_CLIENT_ID);
				return headersSys;
			}
		};

		queue.add(stringRequest);
	}

	/**
	 * The text and title are kept in fields because the scan callback gets only the path and the
	 * content Uri; a second share before the scan ends overwrites them.
	 */
	public void shareM4A(String shareBody, String shareDialogTitle, String filePath, String actionName) {

		this.sharedClipID = actionName;
		this.shareBody = shareBody;
		this.shareDialogTitle = shareDialogTitle;

		String[] mediaPath = {filePath};
		String[] mimeType = {"audio/m4a"}; // mime type passed to the media scanner
		MediaScannerConnection.scanFile(context, mediaPath, mimeType, this);

	}

	@Override
	public void onScanCompleted(String path, Uri uri) {
		Intent mailIntent = new Intent(Intent.ACTION_SEND);
		mailIntent.setType("audio/m4a");
		mailIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
		mailIntent.putExtra(Intent.EXTRA_STREAM, uri);

		Intent viewIntent = new Intent(Intent.ACTION_VIEW);
		viewIntent.setType("audio/*");
		viewIntent.setData(uri);

		List<ResolveInfo> viewActivityList = getPackageManager().queryIntentActivities(viewIntent, 0);
		List<Intent> intentList = new ArrayList<>();

		for (int i = 0; i < viewActivityList.size(); i++) {
			ResolveInfo resInfo = viewActivityList.get(i);
			String inner_packageName = resInfo.activityInfo.packageName;

			// This one viewer package is added first, so when installed it becomes the chooser's
			// main target.
			if (inner_packageName.equals("com.mobilemotion.dubsmash")) {
				Intent dubsmashIntent = new Intent();
				dubsmashIntent.setComponent(new ComponentName(inner_packageName, resInfo.activityInfo.name));
				dubsmashIntent.setAction(Intent.ACTION_VIEW);
				dubsmashIntent.setType("audio/*");
				dubsmashIntent.setData(uri);
				intentList.add(dubsmashIntent);
			}
		}

		List<ResolveInfo> activityList = getPackageManager().queryIntentActivities(mailIntent, 0);
		for (int i = 0; i < activityList.size(); i++) {
			ResolveInfo resInfo = activityList.get(i);
			String packageName = resInfo.activityInfo.packageName;

			// This app's own package is left out of the send targets.
			if (!packageName.equals("com.dratafen.instant")) {
				Intent emailIntent = new Intent(Intent.ACTION_SEND);
				emailIntent.setType("audio/m4a");
				emailIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
				emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
				emailIntent.setPackage(packageName);
				intentList.add(emailIntent);
			}
		}

		// The first collected intent becomes the chooser's main target and the rest are offered as
		// initial intents; the list needs at least one entry, since remove(0) on an empty list
		// throws.
		Intent chooser = Intent.createChooser(intentList.remove(0), shareDialogTitle);
		chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new Parcelable[]{}));
		startActivity(chooser);

		// Clip IDs starting with "private" report no plays; the cloud call's result and errors are
		// ignored.
		if (!sharedClipID.startsWith("private")) {
			HashMap<String, String> params = new HashMap<>();
			params.put("clipID", sharedClipID);
			ParseCloud.callFunctionInBackground("addTenPlays", params, new FunctionCallback<Object>() {
				public void done(Object object, ParseException e) {
				}
			});
		}
	}

	/**
	 * Public recordings need a registered user; private ones do not. A second tap stops a
	 * recording in progress.
	 */
	public void BtnRecordSound() {

		if (!isPrivateSound && !IsRegistered()) {
			Snackbar confirmSnackbar = Snackbar.make(coordinatorLayout, getString(R.string.youshouldlogin), Snackbar.LENGTH_LONG);
			StyleSnackbar(confirmSnackbar);
			confirmSnackbar.show();
			BtnGoToSignIn();
		} else {

			if (!verifyMicrophonePermissions())
				return;

			if (isRecordingSound)
				StopRecording();
			else
				MicRecord();
		}
	}

	private void MicRecord() {

		if (isRecordingSound)
			return;

		recordingOutputFile = null;
		try {
			// A null directory puts the file in the default temp directory.
			recordingOutputFile = File.createTempFile("instantrecord", ".m4a", null);
			recordingOutputFile.deleteOnExit();
		} catch (IOException e) {
			Snackbar confirmSnackbar = Snackbar.make(coordinatorLayout, getString(R.string.errorrecording), Snackbar.LENGTH_LONG);
			StyleSnackbar(confirmSnackbar);
			confirmSnackbar.show();
			return;
		}
		recordingOutputFile.deleteOnExit();
		// MediaRecorder needs this order: source, then output format, then output file and
		// encoder, all before prepare.
		mRecorder = new MediaRecorder();
		mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		mRecorder.setOutputFile(recordingOutputFile.getAbsolutePath());
		mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

		try {
			mRecorder.prepare();
		} catch (IOException e) {
			Snackbar confirmSnackbar = Snackbar.make(coordinatorLayout, getString(R.string.errorrecording), Snackbar.LENGTH_LONG);
			StyleSnackbar(confirmSnackbar);
			confirmSnackbar.show();
			// After a failed prepare both fields are cleared, so no stale file or recorder stays
			// referenced.
			mRecorder.release();
			mRecorder = null;
			recordingOutputFile = null;
			return;
		}

		mRecorder.start();
		isRecordingSound = true;

		TextView textViewRecordHint = (TextView) findViewById(R.id.textViewRecordHint);
		if (textViewRecordHint != null)
			textViewRecordHint.setText(getString(R.string.tapwhendone));

		recordSoundStartTime = SystemClock.elapsedRealtime();

		buttonRecordSound.setBackgroundDrawable(resources.getDrawable(R.drawable.graycircle));

		textViewRecordTime.setVisibility(View.VISIBLE);
		// The start labels must match the 25 s private and 12 s public limits used by the tick and
		// by StopRecording.
		if (isPrivateSound)
			textViewRecordTime.setText("25.0 s");
		else
			textViewRecordTime.setText("12.0 s");

		buttonRecordText.setText(getString(R.string.done));

		buttonRecordSound.invalidate();

		// This Thread is never started; only its run method is posted to mHandler, so each tick
		// runs on the handler's thread.
		Thread UIUpdater = new Thread(new Runnable() {
			public void run() {
				long now = SystemClock.elapsedRealtime();
				float timeLeft;

				if (isPrivateSound) {
					// Remaining seconds from elapsed time, e.g. 25.0 − 3400 / 1000 = 21.6 for a
					// private take 3.4 s in.
					timeLeft = 25.0F - ((now - recordSoundStartTime) / 1000.0F);
				} else {
					timeLeft = 12.0F - ((now - recordSoundStartTime) / 1000.0F);
				}

				// Ticks come every 100 ms, so under 0.1 s left is the last tick before the limit.
				// The tick does not read isRecordingSound; after a manual stop it keeps posting
				// until the limit, and that StopRecording call returns at once.
				if (timeLeft < 0.1) {
					instance.StopRecording();
				} else {
					instance.textViewRecordTime.setText(String.format("%.1f", timeLeft) + " s");
					mHandler.postDelayed(this, 100);
				}
			}
		});

		mHandler.postDelayed(UIUpdater, 100); // 10Hz
	}

	private void StopRecording() {
		if (isRecordingSound) {

			try {

				// The flag is cleared first so that another tap or tick during the delayed stop
				// does not run this again.
				isRecordingSound = false;

				textViewRecordTime.setVisibility(View.INVISIBLE);

				buttonRecordSound.setBackgroundDrawable(resources.getDrawable(R.drawable.redcircle));
				buttonRecordText.setText(getString(R.string.start));
				buttonRecordSound.invalidate();

				fromRecordedSound = true;

				long now = SystemClock.elapsedRealtime();
				long timerecord;
				if (isPrivateSound) {
					timerecord = 25000L - (now - recordSoundStartTime);
				} else {
					timerecord = 12000L - (now - recordSoundStartTime);
				}

				// More than 100 ms left means a tap by the user, so stop after a delay; otherwise
				// the limit was reached and the recorder stops at once.
				if (timerecord > 100) {
					ShowLoading();
					Thread UIUpdaterPost = new Thread(new Runnable() {
						public void run() {
							HideLoading();
							mRecorder.stop();
							soundIsRecorded = true;
							LoadSoundToEdit(recordingOutputFile.getAbsolutePath());
						}
					});

					// Waits before stopping so the tail is kept: the delay is the time left minus
					// 100 ms, clamped to 100–1000 ms. Stopping a private take at 10 s gives 25000
					// − 10000 = 15000, so 1000 ms; at 24.6 s it gives 400 − 100 = 300 ms, so
					// recording ends before the limit.
					mHandler.postDelayed(UIUpdaterPost, Math.min(1000, Math.max(100, timerecord - 100)));
				} else {

					mRecorder.stop();
					soundIsRecorded = true;
					LoadSoundToEdit(recordingOutputFile.getAbsolutePath());
				}
			} catch (Exception e) {

			}
		}
	}


	/**
	 * Stops without the delay and without loading the take into the editor; unlike StopRecording,
	 * errors from stop are not caught.
	 */
	private void ForceStopRecording() {
		if (isRecordingSound) {


			mRecorder.stop();
			isRecordingSound = false;

			textViewRecordTime.setVisibility(View.INVISIBLE);

			buttonRecordSound.setBackgroundDrawable(resources.getDrawable(R.drawable.redcircle));
			buttonRecordText.setText(getString(R.string.start));
			buttonRecordSound.invalidate();
		}
	}


	/**
	 * Shows the go-online view when there are no local sounds, else the grid; either view may be
	 * null.
	 */
	public void InitLocal() {
		if (localButtonMySoundsAdapter.getCount() == 0) {
			if (viewLocalGoOnline != null)
				viewLocalGoOnline.setVisibility(View.VISIBLE);

			if (localButtonsMySoundsGridView != null)
				localButtonsMySoundsGridView.setVisibility(View.GONE);
		} else {
			if (viewLocalGoOnline != null)
				viewLocalGoOnline.setVisibility(View.GONE);

			if (localButtonsMySoundsGridView != null)
				localButtonsMySoundsGridView.setVisibility(View.VISIBLE);
		}
	}

	public void GoToLocal() {
		if (currentMenu != buttonsMenu)
			ChangeMenu(buttonsMenu, getString(R.string.str_buttons), true);
		// Page 1 is the local page; GoToOnline uses page 2.
		onlineViewPager.setCurrentItem(MYSOUNDS_POS);
		// The Thread is not started; runOnUiThread only runs its run method.
		runOnUiThread(new Thread(new Runnable() {
			public void run() {
				NotifyLocalDataChanged();
			}
		}));
	}

	public void ShowNoConnectionDialog(String message) {
		final AlertDialog.Builder alert = new AlertDialog.Builder(this, R.style.AlertDialogCustom);
		alert.setMessage(message)
				.setCancelable(false)
				.setPositiveButton(getString(R.string.okstr), new DialogInterface.OnClickListener() {
					public void onClick(@SuppressWarnings("unused") final DialogInterface dialog, @SuppressWarnings("unused") final int id) {

					}
				});
		AlertDialog alertDialog = alert.create();
		alertDialog.show();
	}

	public void ShowNoConnectionDialog() {
		ShowNoConnectionDialog(getString(R.string.nointernetconnection));
	}

	public void GoToOnline() {
		// Without a connection, shows the message and falls back to the local page.
		if (!HasConnection()) {
			ShowNoConnectionDialog(getString(R.string.popular_nointernetconnection));
			GoToLocal();
		} else {
			if (currentMenu != buttonsMenu)
				ChangeMenu(buttonsMenu, getString(R.string.str_buttons), true);
			onlineViewPager.setCurrentItem(FEATURED_POS);
		}
	}

	public void BtnGoButtons(View v) {
		// Local sounds, or no connection, open the local page first.
		if (localButtonMySoundsAdapter.getCount() > 0 || !HasConnection()) {
			GoToLocal();
		} else {
			GoToOnline();
		}
	}

	public void BtnGoSettings(View v) {
		ChangeMenu(settingsMenu, getString(R.string.str_settings));
	}

    /**
     * Private sounds need no login, but public uploads do. The picked file comes back with request
     * code 15.
     */
    public void BtnUploadSound(View view) {
        if(!isPrivateSound && !IsRegistered()){
            Snackbar snackbar = Snackbar.make(coordinatorLayout, getString(R.string.youshouldlogin), Snackbar.LENGTH_LONG);
            StyleSnackbar(snackbar);
            snackbar.show();
            BtnGoToSignIn();
        }
        else{
            if (verifyStoragePermissions(STORAGE_PERMISSIONS_CALLER_UPLOADSOUND)) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("audio/*");
                startActivityForResult(intent, REQUEST_LOAD_FILE);
            }
        }
    }

    /**
     * From API 23, changing ringtones or sharing needs Settings.System.canWrite. Below 23, the
     * action runs directly. Codes 5 and 7 act on the local clip, and 9 and 10 act on the online
     * clip.
     */
    protected void checkWriteSettingsResult(){
        if(apiVersion >= 23) {
            if (Settings.System.canWrite(context)) {
                switch(settings_permissions_caller){
                    case WRITESETTINGS_PERMISSIONS_CALLER_LOCALSHARE:
                        settings_caller_ringtone_clip.button.ShareSound();
                        break;
                    case WRITESETTINGS_PERMISSIONS_CALLER_RINGTONE:
                        settings_caller_ringtone_clip.button.MakeRingtone();
                        break;
                    case WRITESETTINGS_PERMISSIONS_CALLER_ONLINESHARE:
                        settings_caller_ringtone_onlineclip.ShareSound();
                        break;
                    case WRITESETTINGS_PERMISSIONS_CALLER_ONLINERINGTONE:
                        settings_caller_ringtone_onlineclip.MakeRingtone();
                        break;
                }
            }
            else if(settings_permissions_caller == WRITESETTINGS_PERMISSIONS_CALLER_RINGTONE || settings_permissions_caller == WRITESETTINGS_PERMISSIONS_CALLER_ONLINERINGTONE){
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(MainActivity.this, R.style.AlertDialogCustom);
                dialogBuilder.setMessage(getString(R.string.ringtone_permission))
                        .setCancelable(false).setPositiveButton(getString(R.string.okstr), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
                AlertDialog dialog = dialogBuilder.create();
                dialog.show();
            }
            else if(settings_permissions_caller == WRITESETTINGS_PERMISSIONS_CALLER_LOCALSHARE || settings_permissions_caller == WRITESETTINGS_PERMISSIONS_CALLER_ONLINESHARE){
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(MainActivity.this, R.style.AlertDialogCustom);
                dialogBuilder.setMessage(getString(R.string.share_permission))
                        .setCancelable(false).setPositiveButton(getString(R.string.okstr), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
                AlertDialog dialog = dialogBuilder.create();
                dialog.show();
            }
        }
        else{
            switch(settings_permissions_caller){
                case WRITESETTINGS_PERMISSIONS_CALLER_LOCALSHARE:
                    settings_caller_ringtone_clip.button.ShareSound();
                    break;
                case WRITESETTINGS_PERMISSIONS_CALLER_RINGTONE:
                    settings_caller_ringtone_clip.button.MakeRingtone();
                    break;
                case WRITESETTINGS_PERMISSIONS_CALLER_ONLINESHARE:
                    settings_caller_ringtone_onlineclip.ShareSound();
                    break;
                case WRITESETTINGS_PERMISSIONS_CALLER_ONLINERINGTONE:
                    settings_caller_ringtone_onlineclip.MakeRingtone();
                    break;
            }
        }
    }

    public void LoadSoundToEdit(String clipURL) {
        if(clipURL != null && !clipURL.isEmpty()) {
            // Only public sounds need a login.
            if (!isPrivateSound && !IsRegistered()) {
                Snackbar snackbar = Snackbar.make(coordinatorLayout, getString(R.string.youshouldlogin), Snackbar.LENGTH_LONG);
                StyleSnackbar(snackbar);
                snackbar.show();
                BtnGoToSignIn();
            } else {
                // A tap while playing pauses instead of loading the clip.
                if (mIsPlaying) {
                    handlePause();
                } else {
                    if (apiVersion >= 16) { //API>=16
                        ConvertToM4AAPI16(clipURL);
                    } else {
                        Snackbar snackbar = Snackbar.make(coordinatorLayout, getString(R.string.sounduploadnotavailable), Snackbar.LENGTH_LONG);
                        StyleSnackbar(snackbar);
                        snackbar.show();
                    }
                }
            }
        }
        else{
            Snackbar snackbar = Snackbar.make(coordinatorLayout, getString(R.string.str_undefinederror), Snackbar.LENGTH_LONG);
            StyleSnackbar(snackbar);
            snackbar.show();
        }
    }

    /**
     * This must list the same menus that MenuBack handles. buttonsMenu is absent, so onBackPressed
     * deals with it.
     */
    public boolean MenuHasBack() {
        if (showingSearchBar) {
            return true;
        } else if (currentMenu == showCustomButtonMenu) {
            return true;
        } else if (currentMenu == copyrightReportMenu) {
            return true;
        } else if (currentMenu == reportMenu) {
            return true;
        } else if (currentMenu == resetpasswordMenu) {
            return true;
        } else if (currentMenu == registerMenu) {
            return true;
        } else if (currentMenu == signInMenu) {
            return true;
        } else if (currentMenu == sendSoundForm) {
            return true;
        } else if (currentMenu == privateSoundCreateMenu) {
            return true;
        } else if (currentMenu == editSoundMenu) {
            return true;
        } else if (currentMenu == settingsMenu) {
            return true;
        } else if (currentMenu == editLocalButtonMenu) {
            return true;
        } else if (currentMenu == uploadSoundChooseMenu || currentMenu == privateSoundChooseMenu) {
            return true;
        } else if (currentMenu == aboutMenu) {
            return true;
        } else if (currentMenu == licensesMenu || currentMenu == termsOfServiceMenu || currentMenu == privacyPolicyMenu || currentMenu == dmcaMenu) {
            return true;
        } else if (currentMenu == recordSoundMenu) {
            return true;
        }
        return false;
    }

    /**
     * Returns true when Back was consumed here, and false to let onBackPressed continue.
     */
    public boolean MenuBack() {
        if (showingSearchBar) {
            HideSearchBar();
            return true;
        } else if (currentMenu == showCustomButtonMenu) {
            mainHeaderButton.setState(MorphButton.MorphState.START,true);
            if(startedInLocal){
                GoToLocal();
            }
            else{
                GoToOnline();
            }
            return true;
        } else if (currentMenu == copyrightReportMenu) {
            BtnCopyrightReportBack(mainMenuGroup);
            return true;
        } else if (currentMenu == reportMenu) {
            BtnReportBack(mainMenuGroup);
            return true;
        } else if (currentMenu == resetpasswordMenu) {
            BtnResetPassBack(mainMenuGroup);
            return true;
        } else if (currentMenu == registerMenu) {
            BtnRegisterBack(mainMenuGroup);
            return true;
        } else if (currentMenu == signInMenu) {
            BtnSignInBack(mainMenuGroup);
            return true;
        } else if (currentMenu == sendSoundForm) {
            BtnSendSoundBack(mainMenuGroup);
            return true;
        } else if (currentMenu == privateSoundCreateMenu) {
            // The private-sound form goes back the same way as the public upload form.
            BtnSendSoundBack(mainMenuGroup);
            return true;
        } else if (currentMenu == recordSoundMenu) {
            if (isPrivateSound) {
                BtnPrivateSoundChoose();
            } else {
                BtnUploadSoundChoose();
            }
            return true;
        } else if (currentMenu == editLocalButtonMenu) {
            GoToLocal();
            return true;
        } else if (currentMenu == uploadSoundChooseMenu || currentMenu == privateSoundChooseMenu) {
            if(HasConnection()){
                GoToOnline();
            }
            else{
                GoToLocal();
            }
            return true;
        } else if (currentMenu == aboutMenu) {
            if(HasConnection()){
                GoToOnline();
            }
            else{
                GoToLocal();
            }
            return true;
        } else if (currentMenu == licensesMenu || currentMenu == termsOfServiceMenu || currentMenu == privacyPolicyMenu || currentMenu == dmcaMenu) {
            // Before the terms are accepted, these pages return to a main screen rather than to
            // the About menu.
            if(!instance.sharedPreferences.getBoolean("TOSAccepted", false)){
                if(HasConnection()){
                    GoToOnline();
                }
                else{
                    GoToLocal();
                }
            }
            else{
                ChangeMenu(aboutMenu, getString(R.string.str_about), false);
            }
            return true;
        } else if (currentMenu == editSoundMenu) {
            // The editor goes back to the recorder only when the sound came from a recording.
            if (fromRecordedSound) {
                BtnGoToRecordSound(mainMenuGroup);
            } else {
                BtnEditSoundBack(mainMenuGroup);
            }
            return true;
        } else if (currentMenu == settingsMenu) {
            if(HasConnection()){
                GoToOnline();
            }
            else{
                GoToLocal();
            }
            return true;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // Back first cancels a running conversion. The flag is set alongside cancel(true) so the
        // task can stop even if it is not interrupted.
        if(conversionTask != null){
            stopConversion = true;
            conversionTask.cancel(true);
        } else if (mainDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
            mainDrawerLayout.closeDrawer(Gravity.LEFT);
        } else if (!MenuBack()) {
            // Any other menu returns to the screen the app started on.
            if (currentMenu != buttonsMenu) {
                if(startedInLocal){
                    GoToLocal();
                }
                else{
                    GoToOnline();
                }
            } else if (!startedInLocal || onlineViewPager.getCurrentItem() == MYSOUNDS_POS) {
                if (!startedInLocal && onlineViewPager.getCurrentItem() != FEATURED_POS) {
                    if(HasConnection()){
                        onlineViewPager.setCurrentItem(FEATURED_POS);
                    }
                    else{
                        finish();
                    }
                } else {
                    finish();
                }
            } else {
                onlineViewPager.setCurrentItem(MYSOUNDS_POS);
            }
        }
    }

    /**
     * Registration is checked before connectivity. The flag marks that this sign-in was started by
     * an upload attempt.
     */
    public void BtnUploadSoundChoose() {
        if (apiVersion >= 16) {
            if (!IsRegistered()) {
                Snackbar snackbar = Snackbar.make(coordinatorLayout, getString(R.string.youshouldlogin), Snackbar.LENGTH_LONG);
                StyleSnackbar(snackbar);
                snackbar.show();
                BtnGoToSignIn();
                loginFromUploadSound = true;
                isPrivateSound = false;
            } else if (!HasConnection()) {
                ShowNoConnectionDialog();
            } else {

                if(uploadIsBlocked){
                    Snackbar snackbar;
                    // Message 0 selects the first blocked text, and any other value selects the
                    // second.
                    if(uploadBlockedMessage == 0){
                        snackbar = Snackbar.make(coordinatorLayout, getString(R.string.str_uploadblockedremotemsg1), Snackbar.LENGTH_LONG);
                    }
                    else{
                        snackbar = Snackbar.make(coordinatorLayout, getString(R.string.str_uploadblockedremotemsg2), Snackbar.LENGTH_LONG);
                    }
                    StyleSnackbar(snackbar);
                    snackbar.show();
                }
                else{
                    // Choosing an upload resets the private flag, and BtnPrivateSoundChoose sets
                    // it.
                    isPrivateSound = false;
                    ChangeMenu(uploadSoundChooseMenu, getString(R.string.uploadsound));
                }
            }
        } else {
            Snackbar snackbar = Snackbar.make(coordinatorLayout, getString(R.string.sounduploadnotavailable), Snackbar.LENGTH_LONG);
            StyleSnackbar(snackbar);
            snackbar.show();
        }
    }

    public void BtnPrivateSoundChoose() {
        if (apiVersion >= 16) {
            isPrivateSound = true;
            ChangeMenu(privateSoundChooseMenu, getString(R.string.str_createprivatesound));
        } else {
            Snackbar snackbar = Snackbar.make(coordinatorLayout, getString(R.string.createsoundnotavailable), Snackbar.LENGTH_LONG);
            StyleSnackbar(snackbar);
            snackbar.show();
        }
    }

    public void BtnGoToRecordSound(View view) {
        if (apiVersion >= 16) {
            // The record menu always opens in its start state, with the hint, red circle and
            // "start" label.
            if (isPrivateSound || IsRegistered()) {

                TextView text = recordSoundMenu.findViewById(R.id.textViewRecordHint);
                if(text != null){
                    text.setText(getString(R.string.tapstarttorecord));
                }
                buttonRecordSound.setBackgroundDrawable(resources.getDrawable(R.drawable.redcircle));
                buttonRecordText.setText(getString(R.string.start));
                buttonRecordSound.invalidate();
                ChangeMenu(recordSoundMenu, getString(R.string.recordsound));
            } else {
                Snackbar snackbar = Snackbar.make(coordinatorLayout, getString(R.string.youshouldlogin), Snackbar.LENGTH_LONG);
                StyleSnackbar(snackbar);
                snackbar.show();
                BtnGoToSignIn();
            }
        } else {
            Snackbar snackbar = Snackbar.make(coordinatorLayout, getString(R.string.sounduploadnotavailable), Snackbar.LENGTH_LONG);
            StyleSnackbar(snackbar);
            snackbar.show();
        }
    }

    /**
     * A non-null conversionTask is what lets Back cancel the conversion. The loading indicator
     * stays up until finishOpeningSoundFile.
     */
    public void ConvertToM4AAPI16(String clipURL) {
        String[] params = {clipURL};
        ShowLoading();
        conversionTask = new ConvertToM4AAPI16().execute(params);
    }

    /**
     * Copies everything readable from the descriptor into a new temp file and returns null on an
     * I/O error. createTempFile already creates the file, so the exists check only covers the case
     * where it does not.
     */
    private File copyPaste(FileDescriptor fileDescriptor) {
        FileInputStream in = new FileInputStream(fileDescriptor);
        try {
            File file = File.createTempFile("tempfile", "tmp");
            if(!file.exists()){
                file.createNewFile();
            }

            FileOutputStream out = new FileOutputStream(file);

            byte[] buffer = new byte[1024];

            int len1;
            // read returns -1 at the end of input, which ends the loop.
            while ((len1 = in.read(buffer)) > 0) {
                out.write(buffer, 0, len1);
            }
            in.close();
            out.close();
            return file;
        } catch (FileNotFoundException e) {
            System.err.println("FileStreamsTest: " + e);
        } catch (IOException e) {
            System.err.println("FileStreamsTest: " + e);
        }
        return null;
    }

    private void resetPositions() {
        // Initial selection: 25 s for private sounds, 12 s otherwise
        mStartPos = 0;
        if (isPrivateSound) {
            mEndPos = mWaveformView.millisecsToPixels(25000);
        } else {
            mEndPos = mWaveformView.millisecsToPixels(12000);
        }
        // The selection is in pixels, so the zoom factor they were computed at is stored with
        // them.
        this.prevZoomFactor = this.mWaveformView.zoomFactor();
    }

    /**
     * Both views receive the sound file before maxPos is read. Positions are zeroed and the
     * display is drawn before the default selection is applied.
     */
    private void finishOpeningSoundFile() {
        mWaveformView.setSoundFile(mSoundFile);
        mWaveformView.recomputeHeights();
        mCutWaveformPreview.setSoundFile(mSoundFile);
        mCutWaveformPreview.recomputeHeights();
        mMaxPos = mWaveformView.maxPos();

        mTouchDragging = false;

        mOffset = 0;
        mOffsetGoal = 0;
        mFlingVelocity = 0;

        mStartPos = 0;
        mEndPos = 0;

        updateDisplay();
        resetPositions();

        // A clip shorter than the default selection is selected to its end. An 8 s clip with the
        // 12 s default ends at mMaxPos.
        if (mEndPos > mMaxPos){
            mEndPos = mMaxPos;
        }

        updateDisplay();

        // This closes the loading indicator that ConvertToM4AAPI16 opened.
        HideLoading();
    }

    public void BtnEditSoundBack() {
        editSoundBytes = null;
        onStop();
        GoToOnline();
    }

    public void BtnSendSoundBack() {
        ChangeMenu(editSoundMenu, getString(R.string.editsound));
    }

    private void trimAudio(File input, File output, double startPos, double endPos) {
        // -y overwrites the output file, and -ss/-to take seconds. -acodec copy cuts without
        // re-encoding, so the cut lands on the codec's frame boundaries. The return code is only
        // logged. Callers detect failure by the output file's length.
        int rc = FFmpeg.execute("-y -ss " + startPos + " -to " + endPos + " -i " + input.getAbsolutePath() + " -acodec copy " + output.getAbsolutePath());
        if (rc == 0) {
            Log.i("mobile-ffmpeg", "Command execution completed successfully.");
        } else if (rc == 255) {
            Log.i("mobile-ffmpeg", "Command execution cancelled by user.");
        } else {
            Log.i("mobile-ffmpeg", String.format("Command execution failed with rc=%d and the output below.", rc));
        }
    }

    public void BtnEditSoundPlay(View view) {
        // The bytes are cleared by BtnEditSoundBack, so playing after leaving the editor does
        // nothing.
        if(editSoundBytes == null){
            return;
        }
        // The same button toggles playback: a second tap pauses.
        if (this.mIsPlaying) {
            handlePause();
        } else {
            startSeconds = mWaveformView.pixelsToSeconds(mWaveformView.getStart());
            endSeconds = mWaveformView.pixelsToSeconds(mWaveformView.getEnd());

            int startByte = (int) (editSoundSampleRate * editSoundChannels * 2 * startSeconds);
            int endByte = (int) (editSoundSampleRate * editSoundChannels * 2 * endSeconds);
            startByte -= startByte % 4;
            endByte -= endByte % 4;
            if (startByte > editSoundBytes.length) {
                startByte = editSoundBytes.length;
            }

            if (endByte > editSoundBytes.length) {
                endByte = editSoundBytes.length;
            }

            try {
                // Both temp files are marked for deletion when the VM exits, and the last play's
                // are deleted now. A failure to create them aborts playback silently.
                if (aacFile != null)
                    aacFile.delete();
                if (outputFile != null && outputFile != recordedFile)
                    outputFile.delete();
                aacFile = File.createTempFile("instantaacchunk", ".m4a", null);
                outputFile = File.createTempFile("instantaacchunk", ".m4a", null);

                aacFile.deleteOnExit();
                outputFile.deleteOnExit();
            } catch (IOException ex) {
                ex.printStackTrace();
                return;
            }

            // The trim runs on the recorded file, using the seconds of the current waveform
            // selection.
            trimAudio(recordedFile, outputFile, startSeconds, endSeconds);

            // Falls back to the untrimmed recording when trimming produced nothing
            File playFile = outputFile;
            if (playFile.length() == 0) {
                playFile = recordedFile;
            }

            String filePath = playFile.getAbsolutePath();
            if (filePath != null) {
                if (mediaPlayer != null) {
                    ReleaseMediaPlayer();
                }

                lastPlayedClip = filePath;
                try {
                    if (mediaPlayer != null) {
                        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                            @Override
                            public boolean onError(MediaPlayer mp, int what, int extra) {
                                Log.d("DEBUG", "OnError Start directamente: " + what + " Extra" + extra);
                                return false;
                            }
                        });
                        startMediaPlayer();
                    } else {
                        // Playback is prepared asynchronously, and start happens in onPrepared.
                        InitMediaPlayer();
                        FileInputStream fis = new FileInputStream(filePath);
                        mediaPlayer.setDataSource(fis.getFD());

                        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                            @Override
                            public boolean onError(MediaPlayer mp, int what, int extra) {
                                Log.d("DEBUG", "OnError prepare: " + what + " Extra" + extra);
                                return false;
                            }
                        });
                        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mp) {
                                startMediaPlayer();
                            }
                        });

                        mediaPlayer.prepareAsync();

                        mPlayer = mediaPlayer;
                        // The player does not need fis to stay open once
                        // setDataSource(FileDescriptor) has returned.
                        fis.close();
                    }

                    // The waveform's play marker starts at the selection start, converted from
                    // seconds to milliseconds and then to pixels.
                    onPlay(mWaveformView.millisecsToPixels ((int) Math.round (startSeconds * 1000)));
                } catch (Exception e) {
                    Log.d("DEBUG", "Exception caught");
                    ReleaseMediaPlayer();
                    BtnEditSoundBack();

                    outputFile = null;
                    aacFile = null;
                }
            }
        }
    }

    public static short[] byteArrToShortArr(byte[] arr){
        // ByteBuffer reads big-endian by default, so each short is byte-swapped. Bytes 0x34,0x12
        // give getShort 0x3412, which is reversed to 0x1234. With an odd length the last byte is
        // dropped.
        short[] shorts = new short[arr.length/2]; // reads the bytes as 16-bit little endian samples
        ByteBuffer byteBuffer = ByteBuffer.wrap(arr);
        for(int i = 0; i < shorts.length; i++){
            shorts[i] = Short.reverseBytes(byteBuffer.getShort());
        }
        return shorts;
    }

    /**
     * This is the inverse of byteArrToShortArr. The output is always shorts.length * 2 bytes, and
     * each sample's low byte comes first.
     */
    public static byte[] shortArrToByteArr(short[] shorts){
        ByteBuffer byteBuffer = ByteBuffer.allocate(shorts.length * 2);
        for(int i = 0; i < shorts.length; i++){
            byteBuffer.putShort(Short.reverseBytes(shorts[i]));
        }

        return byteBuffer.array(); // to turn shorts back to little endian bytes.
    }

    /**
     * Returns the largest absolute sample value. An empty buffer returns Short.MIN_VALUE.
     */
    private static int findMaxAmplitude(short[] buffer) {
        int maxAmplitude = Short.MIN_VALUE;

        for (int i = 0; i < buffer.length; i++) {
            maxAmplitude = Math.max(maxAmplitude, Math.abs(buffer[i]));
        }

        return maxAmplitude;
    }

    /**
     * The array is sized from the channel's full size, not from the current read position. Samples
     * are read 65536 at a time (131072 bytes). A 300000-byte file gives 150000 samples in three
     * passes, and the last pass reads 37856 bytes, or 18928 samples. Any exception returns null.
     */
    public static short[] inputStreamToShortArr(FileInputStream mediaInput){
        short[] audioData;
        int DEFAULT_BUFFER_SIZE = 65536;
        try {
            audioData = new short[(int) (mediaInput.getChannel().size() / 2)];
            byte buffer[] = new byte[(DEFAULT_BUFFER_SIZE * 2)];
            for (int index = 0; index < audioData.length; index += DEFAULT_BUFFER_SIZE) {
                int read = (mediaInput.read(buffer) / 2);
                // The buffer is wrapped fresh on each pass so getShort starts again at offset 0.
                ByteBuffer byteBuffer = ByteBuffer.wrap(buffer);
                for (int i = 0; i < read; i++) {
                    audioData[index + i] = Short.reverseBytes(byteBuffer.getShort());
                }
            }
            return audioData;
        }
        catch(Exception e){
            return null;
        }
    }

    /**
     * Scales every sample so the loudest one reaches GOAL_DB. For example, a peak of 9830 gives
     * divValue 2.0, and a sample of -4000 becomes -8000.
     */
    private static byte[] NormalizeSound(FileInputStream mediaInput, int bitrate){
        float sampleRateRatio;
        float GOAL_DB = 19660;
        float divValue;
        short[] audioData;
        short[] finalClip;
        int maxAudioValue;

        audioData = inputStreamToShortArr(mediaInput);
        maxAudioValue = findMaxAmplitude(audioData);
        divValue = GOAL_DB/maxAudioValue;

        // The ratio is a whole number. 96000 gives 2, so every second sample is kept. Any value
        // below 96000 gives 0, which keeps all samples.
        sampleRateRatio = (float)(bitrate/48000);
        if(sampleRateRatio > 1){
            // The output length is rounded up so the tail is kept. 11 samples at ratio 2 give 6
            // outputs, and the last one reads index 10.
            finalClip = new short[(int)Math.ceil(audioData.length/sampleRateRatio)];
            for(int i = 0; i < finalClip.length; i++){
                finalClip[i] = (short) Math.round(audioData[(int) (i * sampleRateRatio)] * divValue);
            }
        }
        else {
            finalClip = new short[audioData.length];
            for (int i = 0; i < finalClip.length; i++) {
                finalClip[i] = (short) Math.round(audioData[i] * divValue);
            }
        }

        return shortArrToByteArr(finalClip);
    }

    /**
     * True once the name passed the duplicate check or the user chose to reuse it. Reset on every
     * validation failure and whenever the send form opens.
     */
    private boolean sendSoundWithSameNameConfirmed = false;

    private boolean isM4a = false;

    /**
     * Takes the selection between the waveform markers and checks its length. It copies that range
     * of the decoded audio into cutSoundBytes, then opens the private or public send form.
     */
    public void BtnEditSoundCut(View view)
    {
        ReleaseMediaPlayer();
        mWaveformView.setPlayback(-1);

        startSeconds = mWaveformView.pixelsToSeconds(mWaveformView.getStart());
        endSeconds = mWaveformView.pixelsToSeconds(mWaveformView.getEnd());
        curSoundlength = endSeconds - startSeconds;

        // Also rejects a selection whose end marker lies before its start.
        if (curSoundlength < 0.1) {
            Snackbar snackbar = Snackbar.make(coordinatorLayout, getString(R.string.soundtooshort), Snackbar.LENGTH_LONG);
            StyleSnackbar(snackbar);
            snackbar.show();
            return;
        }

        boolean soundIsTooBig = false;
        // Private sounds may be up to 25.5 s and public ones up to 12.5 s.
        if (curSoundlength > 25.5) {
            soundIsTooBig = true;
        } else if (!isPrivateSound && curSoundlength > 12.5) {
            soundIsTooBig = true;
        }

        if (soundIsTooBig) {
            if (isPrivateSound) {
                Snackbar snackbar = Snackbar.make(coordinatorLayout, getString(R.string.maxsoundis25seconds), Snackbar.LENGTH_LONG);
                StyleSnackbar(snackbar);
                snackbar.show();
            }
            else {
                Snackbar snackbar = Snackbar.make(coordinatorLayout, getString(R.string.maxsoundis12seconds), Snackbar.LENGTH_LONG);
                StyleSnackbar(snackbar);
                snackbar.show();
            }
            return;
        }

        // Converts seconds to a byte offset at 2 bytes per sample per channel. For example, 44100
        // Hz stereo at 1.5 s gives 44100 * 2 * 2 * 1.5 = 264600. The product is computed as a
        // double and truncated by the cast. Under the 25.5 s cap it stays far below the int range.
        int startByte = (int) (editSoundSampleRate * editSoundChannels * 2 * startSeconds);
        int endByte = (int) (editSoundSampleRate * editSoundChannels * 2 * endSeconds);

        // Align both positions down to a multiple of 4 bytes
        startByte = startByte - startByte %4;
        // For example, 264602 becomes 264600. For 16-bit stereo, 4 bytes is one frame, so a cut
        // never starts or ends inside a frame.
        endByte = endByte - endByte %4;

        // Clamps both offsets to the buffer so copyOfRange cannot run past the end. The 0.1 s
        // minimum above keeps endSeconds above startSeconds, so after clamping startByte never
        // exceeds endByte and copyOfRange does not throw.
        if (startByte > editSoundBytes.length)
            startByte = editSoundBytes.length;
        if (endByte > editSoundBytes.length)
            endByte = editSoundBytes.length;

        cutSoundBytes = Arrays.copyOfRange(editSoundBytes, startByte, endByte);

        if (isPrivateSound) {
            ChangeMenu(privateSoundCreateMenu, getString(R.string.str_createprivatesound));
        }
        else {
            // Each new public send form starts with the duplicate-name check pending again.
            sendSoundWithSameNameConfirmed = false;
            ChangeMenu(sendSoundForm, getString(R.string.sendsound));
        }
    }

    /**
     * Maps the selected text to a language code rather than trusting the position. Text that
     * matches none of the strings falls back to the position. The languages99 entry maps to 99.
     */
    private int GetLanguage() {
        int languageNumber = spinnerLanguages.getSelectedItemPosition();
        String languageSelected = spinnerLanguages.getSelectedItem().toString();

        if (languageSelected.equals(getString(R.string.languages0)))
            languageNumber = 0;
        else if (languageSelected.equals(getString(R.string.languages1)))
            languageNumber = 1;
        else if (languageSelected.equals(getString(R.string.languages2)))
            languageNumber = 2;
        else if (languageSelected.equals(getString(R.string.languages3)))
            languageNumber = 3;
        else if (languageSelected.equals(getString(R.string.languages4)))
            languageNumber = 4;
        else if (languageSelected.equals(getString(R.string.languages5)))
            languageNumber = 5;
        else if (languageSelected.equals(getString(R.string.languages6)))
            languageNumber = 6;
        else if (languageSelected.equals(getString(R.string.languages7)))
            languageNumber = 7;
        else if (languageSelected.equals(getString(R.string.languages8)))
            languageNumber = 8;
        else if (languageSelected.equals(getString(R.string.languages99)))
            languageNumber = 99;

        return languageNumber;
    }

    /**
     * The default language is the entry at position 1.
     */
    private void SetSpinnerLanguages() {
        spinnerLanguages.setSelection(1);
    }

    /**
     * Same mapping as GetLanguage, but the first entry means all languages (0). The languages0
     * string is not matched here and falls back to the position.
     */
    private int GetSearchLanguageOnline() {
        int languageNumber = spinnerOnlineLanguages.getSelectedItemPosition();
        String languageSelected = spinnerOnlineLanguages.getSelectedItem().toString();

        if (languageSelected.equals(getString(R.string.languagesall)))
            languageNumber = 0;
        else if (languageSelected.equals(getString(R.string.languages1)))
            languageNumber = 1;
        else if (languageSelected.equals(getString(R.string.languages2)))
            languageNumber = 2;
        else if (languageSelected.equals(getString(R.string.languages3)))
            languageNumber = 3;
        else if (languageSelected.equals(getString(R.string.languages4)))
            languageNumber = 4;
        else if (languageSelected.equals(getString(R.string.languages5)))
            languageNumber = 5;
        else if (languageSelected.equals(getString(R.string.languages6)))
            languageNumber = 6;
        else if (languageSelected.equals(getString(R.string.languages7)))
            languageNumber = 7;
        else if (languageSelected.equals(getString(R.string.languages8)))
            languageNumber = 8;
        else if (languageSelected.equals(getString(R.string.languages99)))
            languageNumber = 99;

        return languageNumber;
    }

    /**
     * Picks each character uniformly from 62 digits and ASCII letters.
     */
    private String getRandomString(int len) {
        StringBuilder sb = new StringBuilder(len);
        for (int i = 0; i < len; i++)
            sb.append(ALLOWED_CHARACTERS.charAt(random.nextInt(ALLOWED_CHARACTERS.length())));
        return sb.toString();
    }

    /**
     * Counts characters for which Character.isLetter is true, including non-Latin letters. For
     * example, "ab 12" gives 2.
     */
    private int GetAlphaCharsCount(String str) {
        int count = 0;
        for (int i = 0; i < str.length(); i++) {
            if (Character.isLetter(str.charAt(i)))
                count++;
        }
        return count;
    }

    /**
     * Sends the cut sound in two passes. For a public sound, the first pass only checks the server
     * for an existing clip with that name and returns. The callback then calls this method again
     * with the flag set, which does the actual save or upload. On those re-entries view is null.
     */
    public void BtnSendSoundCut(View view)
    {
        // Ignores taps while a menu is loading, so the form cannot be submitted twice.
        if (instance.menuLoading) {
            return;
        }

        EditText soundNameTxt;
        if (isPrivateSound) {
            soundNameTxt = findViewById(R.id.createPrivateSoundName);
        }
        else {
            soundNameTxt = findViewById(R.id.sendSoundName);
        }
        final String soundname = soundNameTxt.getText().toString();

        int alphaCharCount = GetAlphaCharsCount(soundname);
        // Private sounds need at least one letter and public sounds at least three. Digits, spaces
        // and symbols do not count. Clearing the flag makes the next attempt repeat the duplicate
        // check.
        if (isPrivateSound && alphaCharCount <= 0) {
            sendSoundWithSameNameConfirmed = false;

            soundNameTxt.setError(getString(R.string.soundName1Char));
            Snackbar snackbar = Snackbar.make(coordinatorLayout, getString(R.string.soundName1Char), Snackbar.LENGTH_LONG);
            StyleSnackbar(snackbar);
            snackbar.show();
            return;
        }
        else if (!isPrivateSound && alphaCharCount <= 2) {
            sendSoundWithSameNameConfirmed = false;

            soundNameTxt.setError(getString(R.string.soundName3Chars));
            Snackbar snackbar = Snackbar.make(coordinatorLayout, getString(R.string.soundName3Chars), Snackbar.LENGTH_LONG);
            StyleSnackbar(snackbar);
            snackbar.show();
            return;
        }

        if (!isPrivateSound && !sendSoundWithSameNameConfirmed) {
            ShowLoading();
            ParseQuery<Clips> soundList = ParseQuery.getQuery(Clips.class);
            // Looks up the lowercased name. One hit is enough to ask the user, so the limit is 1.
            soundList.whereEqualTo("name", soundname.toLowerCase());
            soundList.setLimit(1);
            soundList.findInBackground(new FindCallback<Clips>() {
                @Override
                public void done(List<Clips> objects, ParseException e) {
                    HideLoading();
                    // A failed lookup does not block sending. It goes on below as if no duplicate
                    // existed.
                    if (e == null) {
                        if (objects.size() > 0) {
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(instance, R.style.AlertDialogCustom);
                            alertDialogBuilder.setMessage(getString(R.string.str_soundalreadyexists))
                                    .setCancelable(true)
                                    .setNegativeButton(getString(R.string.str_no), new DialogInterface.OnClickListener()
                                    {
                                        public void onClick(final DialogInterface dialog, final int id)
                                        {
                                            // Declining clears the name. The flag stays false, so
                                            // the next press checks the new name again.
                                            EditText etSoundname = findViewById(R.id.sendSoundName);

                                            if (etSoundname != null) {
                                                etSoundname.setText("");
                                            }
                                        }
                                    })
                                    .setPositiveButton(getString(R.string.str_yes), new DialogInterface.OnClickListener()
                                    {
                                        public void onClick(final DialogInterface dialog, final int id)
                                        {
                                            // Accepting skips the check on re-entry and uploads
                                            // under the same name.
                                            sendSoundWithSameNameConfirmed = true;

                                            BtnSendSoundCut(null);
                                        }
                                    });
                            AlertDialog alertDialog = alertDialogBuilder.create();
                            alertDialog.show();
                        }
                        else {
                            sendSoundWithSameNameConfirmed = true;

                            BtnSendSoundCut(null);
                        }
                    }
                    else
                    {
                        sendSoundWithSameNameConfirmed = true;

                        BtnSendSoundCut(null);
                    }
                }
            });

            // The upload continues only from the callback above, never on this pass.
            return;
        }

        // Each send writes to a fresh temp file and deletes the previous one. Creation failures
        // are swallowed here.
        try {
            if (outputFile == null) {
                outputFile = File.createTempFile("instantaacchunk", ".m4a", null);
            } else {
                // After an empty trim outputFile is the recording itself, which is kept.
                if (outputFile != recordedFile)
                    outputFile.delete();
                outputFile = File.createTempFile("instantaacchunk", ".m4a", null);
            }
        } catch (Exception ex) {}

        trimAudio(recordedFile, outputFile, startSeconds, endSeconds);

        ShowLoading();

        // If trimming wrote nothing, the whole recorded file is sent and the selected start and
        // end are ignored.
        if (outputFile.length() == 0) {
            outputFile = recordedFile;
        }

        try {
            int size = (int) outputFile.length();
            byte[] bytes = new byte[size];
            try {
                BufferedInputStream buf = new BufferedInputStream(new FileInputStream(outputFile));
                buf.read(bytes, 0, bytes.length);
                buf.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            sendParseFile = new ParseFile(outputFile.getName(), bytes);

            // Private sounds and any non-M4A sound are only saved locally. Only a public M4A goes
            // to the server. A public non-M4A sound therefore becomes a local clip, coloured from
            // the public form's spinner.
            if (isPrivateSound || !isM4a) {
                sendParseFile.saveInBackground(new SaveCallback() {
                    public void done(ParseException e) {
                        if (e != null) {
                            Snackbar snackbar = Snackbar.make(coordinatorLayout, getString(R.string.errorCreatingPrivateSound), Snackbar.LENGTH_LONG);
                            StyleSnackbar(snackbar);
                            snackbar.show();

                            HideLoading();
                            // Nulling outputFile makes the next send create a new temp file
                            // without deleting this one.
                            outputFile = null;
                            aacFile = null;
                        } else {
                            try {
                                LocalClips localClip = new LocalClips();
                                // Unique id for a sound that only exists locally
                                localClip.put("onlineObjectId", "private_" + getRandomString(20));
                                localClip.put("clipName", soundname);
                                localClip.put("uploadedBy", "You");
                                if (isPrivateSound) {
                                    localClip.put("color", spinnerColorsPrivate.getSelectedItemPosition());
                                }
                                else {
                                    localClip.put("color", spinnerColors.getSelectedItemPosition());
                                }
                                localClip.put("file", sendParseFile);
                                // Pins synchronously. A failure here is caught below and reported
                                // like a failed save.
                                localClip.pin();

                                GoToLocal();
                                instance.LocalButtons();
                                ResetCreatePrivateSoundForm();

                                if (soundIsRecorded) {
                                    // Duration is reported in milliseconds, for example 3.25 s
                                    // gives 3250.
                                    MainActivity.SendAnalytics("CreatePrivateButton", "Record", (long) (curSoundlength * 1000));
                                }
                                else {
                                    MainActivity.SendAnalytics("CreatePrivateButton", "Media", (long) (curSoundlength * 1000));
                                }
                                HideLoading();
                            } catch (Exception ex) {
                                ex.printStackTrace();

                                Snackbar snackbar = Snackbar.make(coordinatorLayout, getString(R.string.errorCreatingPrivateSound), Snackbar.LENGTH_LONG);
                                StyleSnackbar(snackbar);
                                snackbar.show();

                                outputFile = null;
                                aacFile = null;

                                HideLoading();
                            }
                        }
                    }
                });
            } else {
                sendParseFile.saveInBackground(new SaveCallback() {
                    public void done(ParseException e) {
                        if (e != null) {
                            e.printStackTrace();

                            Snackbar snackbar = Snackbar.make(coordinatorLayout, getString(R.string.errorUploading), Snackbar.LENGTH_LONG);
                            StyleSnackbar(snackbar);
                            snackbar.show();

                            HideLoading();
                            outputFile = null;
                            aacFile = null;
                        } else {
                            HashMap<String, Object> params = new HashMap<>();
                            params.put("soundFile", sendParseFile);
                            params.put("name", soundname);
                            params.put("color", spinnerColors.getSelectedItemPosition());
                            if (fromRecordedSound) {
                                // importedSound is the inverse of fromRecordedSound.
                                params.put("importedSound", false);
                            }
                            else {
                                params.put("importedSound", true);
                            }

                            String txt = ((EditText) findViewById(R.id.sendSoundTag1)).getText().toString();
                            if (txt.length() > 2 && txt.length() <= 14) {
                                params.put("tag1", txt);
                            }

                            txt = ((EditText) findViewById(R.id.sendSoundTag2)).getText().toString();
                            if (txt.length() > 2 && txt.length() <= 14) {
                                params.put("tag2", txt);
                            }

                            txt = ((EditText) findViewById(R.id.sendSoundTag3)).getText().toString();
                            if (txt.length() > 2 && txt.length() <= 14) {
                                params.put("tag3", txt);
                            }

                            txt = ((EditText) findViewById(R.id.sendSoundTag4)).getText().toString();
                            if (txt.length() > 2 && txt.length() <= 14) {
                                params.put("tag4", txt);
                            }

                            params.put("language", GetLanguage());
                            // Categories are numbered from 1, so spinner position 2 becomes
                            // category 3.
                            int category = spinnerCategories.getSelectedItemPosition()+1;
                            params.put("category", category);
                            final String categorystr = CategoryStr(category);

                            // Spinner position 0 means the content is marked appropriate. Every
                            // other position means it is not.
                            if (spinnerAppropriate.getSelectedItemPosition() == 0) {
                                params.put("appropriateContent", true);
                            } else {
                                params.put("appropriateContent", false);
                            }

                            // Server errors are told apart only by their exact message text. Any
                            // other text gets the generic upload error.
                            ParseCloud.callFunctionInBackground("uploadsound", params, new FunctionCallback<Clips>() {
                                @Override
                                public void done(Clips object, ParseException e) {
                                    if (e == null) {
                                        Snackbar snackbar = Snackbar.make(coordinatorLayout, getString(R.string.soundUploadedOK), Snackbar.LENGTH_LONG);
                                        StyleSnackbar(snackbar);
                                        snackbar.show();

                                        // Page 4 is refreshed at once. Otherwise it is marked not
                                        // loaded.
                                        if (onlineViewPager.getCurrentItem() == NEW_POS) {
                                            onlineButtonsNewLoaded = true;
                                            OnlineButtonsNew();
                                        }
                                        else {
                                            onlineButtonsNewLoaded = false;
                                        }

                                        // Only runs when the function returns the created clip.
                                        if (object != null) {
                                            object.DownloadOnlineClip(false);
                                            object.AddLikedNoDownload();
                                        }

                                        ResetSendSoundForm();

                                        MainActivity.SendAnalytics("UploadButton", "Category", categorystr);
                                        if (soundIsRecorded) {
                                            MainActivity.SendAnalytics("UploadButton", "Record", (long) (curSoundlength * 1000));
                                        }
                                        else {
                                            MainActivity.SendAnalytics("UploadButton", "Media", (long) (curSoundlength * 1000));
                                        }
                                        // Returns to the menu that was open before the send form.
                                        MainActivity.ChangeMenu(previousMenu, previousMenuName, previousMenuSearch);

                                        cutSoundBytes = null;
                                    } else if (e.getMessage().equals("MailNotConfirmed")) {
                                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(MainActivity.instance, R.style.AlertDialogCustom);
                                        LayoutInflater inflater = MainActivity.instance.getLayoutInflater();
                                        int dialogLayout = R.layout.alert_dialog_confirmationmail;
                                        dialogBuilder.setView(inflater.inflate(dialogLayout, null));
                                        final AlertDialog alertDialog = dialogBuilder.create();
                                        alertDialog.show();

                                        // These lookups come after show(), once the dialog's
                                        // content view is in place.
                                        Button okbtn = alertDialog.findViewById(R.id.btnConfirmationMailOK);
                                        okbtn.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                alertDialog.dismiss();
                                            }
                                        });

                                        Button sendbtn = alertDialog.findViewById(R.id.btnConfirmationMailSend);
                                        sendbtn.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // While resending is blocked, the dialog stays open
                                                // and only the message is shown.
                                                if (versionResetMailBlocked){
                                                    ShowResetMailBlockedMessage();
                                                    return;
                                                }

                                                // Resending the confirmation mail needs a logged-in
                                                // user. Without one, the generic error is shown.
                                                if (parseUser != null) {
                                                    ParseCloud.callFunctionInBackground("ResetEmail", new HashMap<>(), new FunctionCallback<Object>() {
                                                        @Override
                                                        public void done(Object object, ParseException exception) {
                                                            if (exception == null) {
                                                                Snackbar snackbar = Snackbar.make(coordinatorLayout, getString(R.string.str_confirmationresent), Snackbar.LENGTH_LONG);
                                                                StyleSnackbar(snackbar);
                                                                snackbar.show();
                                                            } else {
                                                                Snackbar snackbar = Snackbar.make(coordinatorLayout, getString(R.string.str_undefinederror), Snackbar.LENGTH_LONG);
                                                                StyleSnackbar(snackbar);
                                                                snackbar.show();
                                                            }
                                                        }
                                                    });
                                                } else {
                                                    Snackbar snackbar = Snackbar.make(coordinatorLayout, getString(R.string.str_undefinederror), Snackbar.LENGTH_LONG);
                                                    StyleSnackbar(snackbar);
                                                    snackbar.show();
                                                }

                                                alertDialog.dismiss();
                                            }
                                        });
                                    } else if (e.getMessage().equals("Sound upload is disabled")) {
                                        Snackbar snackbar = Snackbar.make(coordinatorLayout, getString(R.string.str_serversaturated), Snackbar.LENGTH_LONG);
                                        StyleSnackbar(snackbar);
                                        snackbar.show();
                                    } else {
                                        Log.d("DEBUG", "Error 2." + e.getCode() + ": " + e.getMessage());

                                        Snackbar snackbar = Snackbar.make(coordinatorLayout, getString(R.string.errorUploading), Snackbar.LENGTH_LONG);
                                        StyleSnackbar(snackbar);
                                        snackbar.show();
                                    }

                                    // Runs for every outcome of the cloud call. It hides the
                                    // loader, deletes the trimmed temp file (never the recording)
                                    // and drops the references so the next send starts fresh.
                                    HideLoading();

                                    if (outputFile != null && outputFile != recordedFile)
                                        outputFile.delete();
                                    outputFile = null;
                                    aacFile = null;
                                }
                            });
                        }
                    }
                });
            }
        } catch (Exception ex) {
            // Covers errors thrown while starting either save. The message depends on whether the
            // sound was private.
            ex.printStackTrace();

            Snackbar snackbar;
            if (isPrivateSound) {
                snackbar = Snackbar.make(coordinatorLayout, getString(R.string.errorCreatingPrivateSound), Snackbar.LENGTH_LONG);
            }
            else {
                snackbar = Snackbar.make(coordinatorLayout, getString(R.string.errorUploading), Snackbar.LENGTH_LONG);
            }
            StyleSnackbar(snackbar);
            snackbar.show();
            outputFile = null;
            aacFile = null;

            HideLoading();
        }
    }

    /**
     * Resets only the name and the colour. Everything else on the private form keeps its value.
     */
    public void ResetCreatePrivateSoundForm () {
        EditText createPrivateSoundName = privateSoundCreateMenu.findViewById(R.id.createPrivateSoundName);
        if (createPrivateSoundName != null) {
            createPrivateSoundName.setText("");
        }

        // Colour 6 keeps its 1/7 chance, and the re-roll spreads colour 5's share over 0–4. Each
        // of 0–4 ends at 1/7 + 1/35 = 6/35 and colour 6 at 5/35.
        int randomColor = random.nextInt(7);
        if (randomColor ==5){
            // Color 5 is never picked at random
            randomColor = random.nextInt(5);
        }
        spinnerColorsPrivate.setSelection(randomColor);
    }

    /**
     * Clears the public form and restores its defaults: language position 1, a random colour,
     * category position 2 and appropriate content.
     */
    public void ResetSendSoundForm () {
        EditText etSoundname = sendSoundForm.findViewById(R.id.sendSoundName);
        if (etSoundname != null) {
            etSoundname.setText("");
        }

        EditText etSoundTag1 = findViewById(R.id.sendSoundTag1);
        if (etSoundTag1 != null) {
            etSoundTag1.setText("");
        }
        EditText etSoundTag2 = findViewById(R.id.sendSoundTag2);
        if (etSoundTag2 != null) {
            etSoundTag2.setText("");
        }
        EditText etSoundTag3 = findViewById(R.id.sendSoundTag3);
        if (etSoundTag3 != null) {
            etSoundTag3.setText("");
        }
        EditText etSoundTag4= findViewById(R.id.sendSoundTag4);
        if (etSoundTag4 != null) {
            etSoundTag4.setText("");
        }

        SetSpinnerLanguages();

        int randomColor = random.nextInt(7);
        if (randomColor ==5){
            // Color 5 is never picked at random
            randomColor = random.nextInt(5);
        }
        spinnerColors.setSelection(randomColor);

        spinnerCategories.setSelection(2);

        spinnerAppropriate.setSelection(0);
    }

    public void BtnEditSoundBack(View view)
    {
        BtnEditSoundBack();
    }

    public void BtnSendSoundBack(View view)
    {
        BtnSendSoundBack();
    }

    private synchronized void handlePause() {
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.pause();
        }
        mWaveformView.setPlayback(-1);
        mIsPlaying = false;
        buttonPlayLoadedSound.setImageResource(R.drawable.ic_play_arrow_white_48dp);
    }

    /**
     * Recomputes scrolling, marker positions and the preview marker for one frame. It is called
     * again from waveformDraw while easing, a fling or playback is still in progress, so each call
     * advances the animation by one step.
     */
    private synchronized void updateDisplay() {
        int scrollLeft;
        int scrollRight;
        boolean canScroll;
        waveSelectorWidth = mStartMarker.getMeasuredWidth();
        // Offset before this update, used to shift the markers along with the view
        int lastDisplayedOffset = this.mOffset;

        int width = mWaveformView.getMeasuredWidth();
        int maxPos = mWaveformView.maxPos();

        if (maxPos < width) {
            scrollLeft = 0;
            scrollRight = 0;
            canScroll = false;
        } else {
            // Lets the offset go half a marker width below zero, so a marker at position 0 can
            // still be fully shown.
            scrollLeft = -waveSelectorWidth / 2;
            scrollRight = Math.max(0, mWaveformView.maxPos() - width + waveSelectorWidth / 2);
            canScroll = true;
        }

        if (prevZoomFactor != mWaveformView.zoomFactor()) {
            // Rescales marker pixels to the new zoom. Example: zoom going from 1.0 to 2.0 turns a
            // start of 100 into 200.
            double factor = mWaveformView.zoomFactor() / prevZoomFactor;
            mStartPos = (int) (mStartPos * factor);
            mEndPos = (int) (mEndPos * factor);
            prevZoomFactor = mWaveformView.zoomFactor();
            // Centers the view on the middle of the selection. Example: start 200, end 600, width
            // 400 gives offset 200.
            mOffset = (int) (0.5 * (mEndPos + mStartPos - width));
            // Reset together with mOffset so the marker shift below sees no scroll delta.
            // Otherwise the markers would move a second time by the recentering jump.
            lastDisplayedOffset = mOffset;
            mOffsetGoal = mOffset;
            mFlingVelocity = 0;
        }

        if (mIsPlaying) {
            int now = mPlayer.getCurrentPosition() + mPlayStartOffset;
            int frames = mWaveformView.millisecsToPixels(now);
            mWaveformView.setPlayback(frames);
            if (now >= mPlayEndMsec) {
                handlePause();
            }
        }

        if (!mTouchDragging) {
            if (mFlingVelocity != 0) {
                // The fling moves by velocity/30 per frame and loses 80 per frame. Example: 800
                // moves 26, then 720 moves 24. Once the velocity is within ±80, that last small
                // step is still applied before it drops to 0.
                int offsetDelta = mFlingVelocity / 30;
                if (mFlingVelocity > 80) {
                    this.mFlingVelocity = this.mFlingVelocity - 80;
                } else if (mFlingVelocity < -80) {
                    this.mFlingVelocity = this.mFlingVelocity + 80;
                } else {
                    this.mFlingVelocity = 0;
                }

                this.mOffset += offsetDelta;
                if (this.mOffset > scrollRight) {
                    this.mOffset = scrollRight;
                    this.mFlingVelocity = 0;
                }
                if (this.mOffset < scrollLeft) {
                    this.mOffset = scrollLeft;
                    this.mFlingVelocity = 0;
                }

                mOffsetGoal = mOffset;
            } else {
                mOffsetGoal = Math.max(scrollLeft, Math.min(scrollRight, mOffsetGoal));
                int offsetDelta = mOffsetGoal - mOffset;

                // Eases toward the goal by a tenth of the remaining distance, but never less than
                // one pixel. Example: 55 moves 5, 15 moves 1 through integer division, and 7 moves
                // 1.
                if (offsetDelta > 10) {
                    offsetDelta = offsetDelta / 10;
                } else if (offsetDelta > 0) {
                    offsetDelta = 1;
                } else if (offsetDelta < -10) {
                    offsetDelta = offsetDelta / 10;
                } else if (offsetDelta < 0) {
                    offsetDelta = -1;
                } else {
                    offsetDelta = 0;
                }

                mOffset += offsetDelta;
            }
        }

        // Clamped again because a touch move sets mOffset directly without bounds.
        mOffset = Math.max(scrollLeft, Math.min(scrollRight, mOffset));
        if (canScroll) {
            // Markers move by the same amount the view scrolled this frame. The end marker stays
            // between the left bound (offset plus half a marker) and the right edge less half a
            // marker. The start marker stays at or above that left bound and at least 100 ms
            // before the end. Its min is applied last, so the 100 ms gap wins over the left bound.
            this.mEndPos = Math.min(Math.max(this.mOffset - scrollLeft, this.mEndPos + this.mOffset - lastDisplayedOffset), this.mOffset + (width - waveSelectorWidth / 2));
            this.mStartPos = Math.min(Math.max(this.mOffset - scrollLeft, this.mStartPos + this.mOffset - lastDisplayedOffset), this.mEndPos - mWaveformView.millisecsToPixels(100));
        }

        // This is the movable vertical waveformpreviewmarker
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) waveformpreviewmarker.getLayoutParams();
        // Maps the visible window into preview pixels using the ratio of the two zoom factors.
        double marker_scale = mCutWaveformPreview.zoomFactor() / mWaveformView.zoomFactor();
        params.leftMargin = (int) ((mOffset - scrollLeft) * marker_scale);
        params.width = (int) (editsoundmainlayout.getMeasuredWidth() * marker_scale) + 12;
        waveformpreviewmarker.requestLayout();

        mWaveformView.setParameters(mStartPos, mEndPos, mOffset);
        mWaveformView.invalidate();
    }

    /**
     * True only when the end marker is within 0.3 s of the real end and the selection is 0.3 s or
     * shorter.
     */
    public boolean EditSoundMarkersAreNearEnd() {
        return mWaveformView.framesToSeconds(mWaveformView.maxRealPos()) - mWaveformView.framesToSeconds(mEndPos) <= 0.3
                && mWaveformView.framesToSeconds(mEndPos) - mWaveformView.framesToSeconds(mStartPos) <= 0.3;
    }

    /**
     * Triggers a display update only while something is still changing. Once settled, redraws
     * cause no further updates.
     */
    @Override
    public void waveformDraw() {
        mWidth = mWaveformView.getMeasuredWidth();
        if (mOffsetGoal != mOffset) {
            updateDisplay();
        } else if (mIsPlaying) {
            updateDisplay();
        } else if (mFlingVelocity != 0) {
            updateDisplay();
        }
    }

    @Override
    public void waveformFling(float vx) {
        // Scroll gestures are ignored during playback and when the whole waveform fits in the
        // view. This matches canScroll in updateDisplay.
        if (!mIsPlaying && mWaveformView.maxPos() >= mWaveformView.getMeasuredWidth()) {
            mTouchDragging = false;
            mOffsetGoal = mOffset;
            // Negated so that a fling to the right scrolls the view left.
            mFlingVelocity = (int) (-vx);
            updateDisplay();
        }
    }

    @Override
    public void waveformTouchStart(float x) {
        if (!mIsPlaying && mWaveformView.maxPos() >= mWaveformView.getMeasuredWidth()) {
            mTouchDragging = true;
            mTouchStart = x;
            mTouchInitialOffset = mOffset;
            mFlingVelocity = 0;
        }
    }

    @Override
    public void waveformTouchMove(float x) {
        if (!mIsPlaying && mWaveformView.maxPos() >= mWaveformView.getMeasuredWidth()) {
            int offsetBeforeUpdate = mOffset;
            // The offset comes from the total finger travel since touch start, not per-event
            // deltas. Dragging right lowers the offset.
            mOffset = (int) (mTouchInitialOffset + (mTouchStart - x));
            // updateDisplay sees no scroll delta after this assignment, so this is the only place
            // the markers follow a drag.
            mStartPos += mOffset - offsetBeforeUpdate;
            mEndPos += mOffset - offsetBeforeUpdate;
            updateDisplay();
        }
    }

    /**
     * Keeps the start marker in [0, end − 100 ms]. If the end is under 100 ms, the start becomes
     * 0.
     */
    private int startTrap(int pos) {
        return Math.max(0, Math.min(pos, mEndPos - mWaveformView.millisecsToPixels(100)));
    }

    /**
     * Clamps the position to [0, maxPos].
     */
    private int endTrap(int pos) {
        return Math.max(0, Math.min(pos, mWaveformView.maxPos()));
    }

    @Override
    public void waveformTouchEnd() {
        mTouchDragging = false;
        // Makes the goal equal the current offset so easing does not pull the view back after
        // release.
        mOffsetGoal = mOffset;
    }

    private synchronized void onPlay(int startPosition) {
        if (mPlayer == null) {
            // Not initialized yet
            return;
        }

        // Stops any fling or easing so the view holds still while playing.
        mFlingVelocity = 0;
        mOffsetGoal = mOffset;

        try {
            mPlayStartMsec = mWaveformView.pixelsToMillisecs(startPosition);
            // Added to the player position in updateDisplay to get the playback time.
            mPlayStartOffset = mPlayStartMsec;

            // Playing from before the selection stops at its start. Playing from after it runs to
            // mMaxPos. Playing from inside it stops at the selection end.
            if (startPosition < mStartPos) {
                mPlayEndMsec = mWaveformView.pixelsToMillisecs(mStartPos);
            } else if (startPosition > mEndPos) {
                mPlayEndMsec = mWaveformView.pixelsToMillisecs(mMaxPos);
            } else {
                mPlayEndMsec = mWaveformView.pixelsToMillisecs(mEndPos);
            }

            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public synchronized void onCompletion(MediaPlayer arg0) {
                    handlePause();
                }
            });
            mIsPlaying = true;
            buttonPlayLoadedSound.setImageResource(R.drawable.ic_stop_white_48dp);
            updateDisplay();
        } catch (Exception ex) {
        }
    }

    @Override
    public void markerTouchStart(MarkerView marker, float x) {
        if (mIsPlaying) {
            return;
        }
        mTouchDragging = true;
        mTouchStart = x;
        // Initial positions are kept so that each move applies the total delta from touch start.
        mTouchInitialStartPos = mStartPos;
        mTouchInitialEndPos = mEndPos;
    }

    @Override
    public void markerTouchMove(MarkerView marker, float x) {
        if (!mTouchDragging) {
            return;
        }
        float delta = x - mTouchStart;

        if (marker == mStartMarker) {
            mStartPos = startTrap((int) (mTouchInitialStartPos + delta));
        } else {
            mEndPos = endTrap((int) (mTouchInitialEndPos + delta));
            // This floor is applied after endTrap, so a 100 ms selection is kept even past maxPos.
            if (mEndPos < mStartPos + mWaveformView.millisecsToPixels(100)) {
                mEndPos = mStartPos + mWaveformView.millisecsToPixels(100);
            }
        }

        updateDisplay();
    }

    @Override
    public void markerTouchEnd(MarkerView marker) {
        if (!mTouchDragging) {
            return;
        }
        mTouchDragging = false;
    }

    @Override
    public void markerFocus(MarkerView marker) {
        // The update runs on mHandler 100 ms later, not at once.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateDisplay();
            }
        }, 100);
    }

    public int ValueForInappropriate() {
        return valueForInappropriate;
    }

    /**
     * Needs instance and its localInventory set. getLikedClips is called even when no custom
     * button is loaded.
     */
    public static void RestoreCustomButton() {
        List<String> likedClipIds = MainActivity.instance.localInventory.getLikedClips();
        if (MainActivity.instance.customButtonLoaded != null) {
            if (likedClipIds.contains(MainActivity.instance.customButtonLoaded.getObjectId())) {
                MainActivity.instance.customButtonLoaded.isliked = true;
            } else {
                MainActivity.instance.customButtonLoaded.isliked = false;
            }

            if (MainActivity.instance.customButtonLoaded.isliked) {
                MainActivity.instance.showCustomButtonLiked.setImageDrawable(MainActivity.instance.resources.getDrawable(R.drawable.heartonicon));
            } else {
                MainActivity.instance.showCustomButtonLiked.setImageDrawable(MainActivity.instance.resources.getDrawable(R.drawable.heartofficon));
            }
        }
    }

    public void RestoreOnlineButtons() {
        boolean familyFilter = familyFilter();
        List<Clips> clips;
        if (onlineNoResults != null) {
            onlineNoResults.setVisibility(View.GONE);
        }

        List<String> inappClips = localInventory.getInappropriateReportedClips();
        List<String> clipListliked = localInventory.getLikedClips();

        if (customButtonLoaded != null) {
            if (clipListliked.contains(customButtonLoaded.getObjectId())) {
                customButtonLoaded.isliked = true;
            } else {
                customButtonLoaded.isliked = false;
            }

            if (customButtonLoaded.isliked) {
                showCustomButtonLiked.setImageDrawable(MainActivity.instance.resources.getDrawable(R.drawable.heartonicon));
            } else {
                showCustomButtonLiked.setImageDrawable(MainActivity.instance.resources.getDrawable(R.drawable.heartofficon));
            }
        }

        // Featured Buttons
        if (onlineButtonsFeatured != null) {
            // Filters a copy, so the source list keeps every clip. The copy is shallow, so isliked
            // is set on the shared Clips objects. Removed clips keep their old flag.
            clips = new ArrayList<Clips>(onlineButtonsFeatured);
            // Iterating backwards keeps remove(i) from shifting indices that are not yet visited.
            for (int i = clips.size() - 1; i >= 0; i--) {
                Clips clip = clips.get(i);
                if ((familyFilter && !clip.getAppropriateContent())
                        || (inappClips.contains(clip.getObjectId()))) {
                    clips.remove(i);
                } else {
                    if (clipListliked.contains(clip.getObjectId())) {
                        clips.get(i).isliked = true;
                    } else {
                        clips.get(i).isliked = false;
                    }
                }
            }
            onlineButtonFeaturedAdapter.SetClips(clips);
        }
        // Popular buttons

        if (onlineButtonsPopular != null) {
            clips = new ArrayList<Clips>(onlineButtonsPopular);
            for (int i = clips.size() - 1; i >= 0; i--) {
                Clips clip = clips.get(i);
                if ((familyFilter && !clip.getAppropriateContent())
                        || (inappClips.contains(clip.getObjectId()))) {
                    clips.remove(i);
                } else {
                    if (clipListliked.contains(clip.getObjectId())) {
                        clips.get(i).isliked = true;
                    } else {
                        clips.get(i).isliked = false;
                    }
                }
            }
            onlineButtonPopularAdapter.SetClips(clips);
        }

        // New buttons

        if (onlineButtonsNew != null) {
            clips = new ArrayList<Clips>(onlineButtonsNew);
            for (int i = clips.size() - 1; i >= 0; i--) {
                Clips clip = clips.get(i);
                if ((familyFilter && !clip.getAppropriateContent())
                        || (inappClips.contains(clip.getObjectId()))) {
                    clips.remove(i);
                } else {
                    if (clipListliked.contains(clip.getObjectId())) {
                        clips.get(i).isliked = true;
                    } else {
                        clips.get(i).isliked = false;
                    }
                }
            }
            onlineButtonNewAdapter.SetClips(clips);
        }
        // The Thread is only used as a Runnable and runs on mHandler, not as a new thread.
        mHandler.post(new Thread(new Runnable() {
            @Override
            public void run() {
                NotifyOnlineDataChanged();
            }
        }));
    }

    public void RestorePopularButtons() {
        popularIsSearch = false;
        if (onlineNoResults != null) {
            onlineNoResults.setVisibility(View.GONE);
        }
        List<Clips> clips;
        boolean familyFilter = familyFilter();
        List<String> inappClips = localInventory.getInappropriateReportedClips();
        List<String> clipListliked = localInventory.getLikedClips();

        if (onlineButtonsPopular != null) {
            clips = new ArrayList<Clips>(onlineButtonsPopular);
            for (int i = clips.size() - 1; i >= 0; i--) {
                Clips clip = clips.get(i);
                if ((familyFilter && !clip.getAppropriateContent())
                        || (inappClips.contains(clip.getObjectId()))) {
                    clips.remove(i);
                } else {
                    if (clipListliked.contains(clip.getObjectId())) {
                        clips.get(i).isliked = true;
                    } else {
                        clips.get(i).isliked = false;
                    }
                }
            }
            onlineButtonPopularAdapter.SetClips(clips);
            this.runOnUiThread(new Thread(new Runnable() {
                @Override
                public void run() {
                    NotifyOnlineDataChanged();
                }
            }));
        } else {
            // With no popular list cached, it is requested instead of filtered.
            OnlineButtonsPopular();
        }
    }

    public void BtnOnlineCategory(View view) {
        onlineLanguage = 0;

        // 99 is treated as no match. The user language is tried first, then the system language,
        // and otherwise 0 is used.
        int languageId = GetLanguageIdFromLangCode(userDefinedLanguage);
        if (languageId != 99) {
            onlineLanguage = languageId;
        } else {
            languageId = GetLanguageIdFromLangCode(systemLanguageAtStartup);
            if (languageId != 99) {
                onlineLanguage = languageId;
            }
        }
        // An unknown view id leaves the previous category in place.
        switch (view.getId()) {
            case R.id.onlinecategories1:
                onlineCategory = 1;
                break;
            case R.id.onlinecategories2:
                onlineCategory = 2;
                break;
            case R.id.onlinecategories3:
                onlineCategory = 3;
                break;
            case R.id.onlinecategories4:
                onlineCategory = 4;
                break;
            case R.id.onlinecategories5:
                onlineCategory = 5;
                break;
            case R.id.onlinecategories6:
                onlineCategory = 6;
                break;
            case R.id.onlinecategories7:
                onlineCategory = 7;
                break;
            case R.id.onlinecategories8:
                onlineCategory = 8;
                break;
        }
        spinnerOnlineLanguages.setSelection(0);
        // The spinner index is the category number itself.
        spinnerOnlineCategories.setSelection(onlineCategory);

        if (!showingSearchBar) ShowSearchBar(false);
        SearchOnline();
    }

	 private void ShowSearchBar(final boolean setfocus) {
		showingSearchBar = true;
		// The search bar always opens with empty text.
		if (!searchText.getText().toString().equals("")) searchText.setText("");
		mainHeaderButton.setState(MorphButton.MorphState.END, true);
		CallTransitionSearch();
		searchContainer.setVisibility(View.VISIBLE);
		mainTitle.setVisibility(View.GONE);
		if (setfocus) {
			if (searchText.requestFocus()) {
				showKeyboard(searchText);
			}
		}
		buttonsSearchMenu.setVisibility(View.VISIBLE);
		onlineTabs.setVisibility(View.GONE);
	 }

	 public void CallTransitionSearch() {
		// On API below 19 the header views switch without animation.
		if (apiVersion >= 19)
			TransitionManager.beginDelayedTransition(mainHeader);
	 }

	 public void ClearSearch(View view) {
		if (!searchText.getText().toString().equals("")) searchText.setText("");
		if (searchText.requestFocus()) {
			showKeyboard(searchText);
		}
	 }

	 private void HideSearchBar() {
		// The header icon is left alone while the drawer is open.
		if (!mainDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
			mainHeaderButton.setState(MorphButton.MorphState.START, true);
		}
		if (currentMenu == buttonsMenu) {
			RestoreOnlineButtons();
			prevOnlineSearch = "";
		}
		showingSearchBar = false;

		CallTransitionSearch();
		searchContainer.setVisibility(View.GONE);
		mainTitle.setVisibility(View.VISIBLE);
		buttonsSearchMenu.setVisibility(View.GONE);
		onlineTabs.setVisibility(View.VISIBLE);
		// Without a connection the popular list cannot load, so the view falls back to local
		// buttons.
		if (HasConnection()) {
			RestorePopularButtons();
		} else {
			GoToLocal();
		}
	 }

	 public void BtnSearch(View view) {
		// The first press only opens the bar, with both spinners back at 0. Later presses run the
		// search.
		if (!showingSearchBar) {
			prevOnlineCategory = 0;
			prevOnlineLanguage = 0;
			spinnerOnlineCategories.setSelection(0);
			spinnerOnlineLanguages.setSelection(0);
			ShowSearchBar(true);
		} else if (currentMenu == buttonsMenu) {
			onlineCategory = spinnerOnlineCategories.getSelectedItemPosition();
			onlineLanguage = GetSearchLanguageOnline();
			SearchOnline();
		}
	 }

	 //This function searches the sounds on online service based on the search bar text and the spinners values
	 private void SearchOnline() {
		final String searchstr = searchText.getText().toString().toLowerCase();
		// Empty text with no category and no language means no filter. The cache is reset to -1 so
		// the next real search is never skipped as a repeat, and the popular list on page 3 is
		// shown instead.
		if (searchstr.length() == 0 && onlineCategory == 0 && onlineLanguage == 0) {
			prevOnlineSearch = "";
			prevOnlineCategory = -1;
			prevOnlineLanguage = -1;
			RestorePopularButtons();
			onlineViewPager.setCurrentItem(POPULAR_POS);
		} else if (!HasConnection()) {
			ShowNoConnectionDialog(getString(R.string.nointernetconnection));
		} else if (searchstr.length() >= 1 && searchstr.length() <= 2 && onlineCategory == 0 && onlineLanguage == 0) {
			Snackbar snackbar = Snackbar.make(coordinatorLayout, getString(R.string.errorSearch3Chars), Snackbar.LENGTH_LONG);
			StyleSnackbar(snackbar);
			snackbar.show();
		} else {
			// An identical repeat search is dropped. The cache is cleared on error and when the
			// search bar hides, so a failed or closed search can run again.
			if (prevOnlineSearch.contentEquals(searchstr) && prevOnlineCategory == onlineCategory && prevOnlineLanguage == onlineLanguage) {
				return; //Here checks if this search was made recently and return
			}
			List<String> propertyNames = new ArrayList<>();
			propertyNames.add("objectId");
			propertyNames.add("uploadedBy");
			propertyNames.add("uploadedByUser");
			propertyNames.add("name");
			propertyNames.add("category");
			propertyNames.add("clip");
			propertyNames.add("color");
			propertyNames.add("liked");
			propertyNames.add("featured");
			propertyNames.add("score");
			propertyNames.add("popularScore");
			propertyNames.add("isImportedSound");
			propertyNames.add("appropriateContent");
			propertyNames.add("InapContentReports");

			ParseQuery<Clips> parseSearchQuery = ParseQuery.getQuery(Clips.class).selectKeys(propertyNames);
			if (onlineCategory != 0) {
				parseSearchQuery.whereEqualTo("category", onlineCategory);
			}

			// Text shorter than 3 characters only reaches this point when a category or language
			// narrows the query, so it is ignored rather than matched.
			if (searchstr.length() >= 3) {
				parseSearchQuery.whereContains("searchstr", searchstr);
			}

			if (onlineLanguage != 0) {
				// Clips stored with language 0 are always kept next to the chosen language.
				List<Integer> languagesList = new ArrayList<>();
				languagesList.add(0);
				languagesList.add(onlineLanguage);
				parseSearchQuery.whereContainedIn("language", languagesList);
			}


			// At most 150 results come back, and the sorting and filtering below work only on this
			// page.
			parseSearchQuery.setLimit(150);
			ShowLoadingPopular();
			popularIsSearch = true;
			onlineViewPager.setCurrentItem(POPULAR_POS);
			// The cache is saved before the result arrives, so pressing search again while loading
			// the same query is skipped too.
			prevOnlineSearch = searchstr;
			prevOnlineCategory = onlineCategory;
			prevOnlineLanguage = onlineLanguage;
			SendAnalytics("Search", searchstr);
			parseSearchQuery.findInBackground(new FindCallback<Clips>() {
				public void done(final List<Clips> clipList, ParseException e) {
					HideLoadingPopular();
					if (e == null) {
						//Sort the array first
						if (clipList.size() > 0) {
							// Sorts by descending score, read as float. Equal scores keep the
							// server order because Collections.sort is stable.
							Collections.sort(clipList, new Comparator() {
								public int compare(Object btn1, Object btn2) {
									float score1 = (float) ((Clips) btn1).getDouble("score");
									float score2 = (float) ((Clips) btn2).getDouble("score");

									if (score2 < score1) return -1;
									else if (score2 > score1) return 1;
									else return 0;
								}
							});
							if (onlineNoResults != null)
								onlineNoResults.setVisibility(View.GONE);

							List<Clips> clipNameList = new ArrayList<>();
							List<Clips> clipOtherList = new ArrayList<>();

							List<String> reportedClips = localInventory.getInappropriateReportedClips(); //We get the list of clips reported as inappropriate

							List<String> likedClips = localInventory.getLikedClips(); //We get the local liked clips array

							Clips btn;

							// Category 4 forces the filter on whatever the preference says, and
							// then checks getAppropriateContentForChildren instead of
							// getAppropriateContent.
							boolean isFamilyFilterActive = familyFilter();
							if (onlineCategory == 4)
								isFamilyFilterActive = true;

							//first search name
							for (int i = 0; i < clipList.size(); i++) {
								btn = clipList.get(i);
								if ((!isFamilyFilterActive || onlineCategory == 4 && btn.getAppropriateContentForChildren() || onlineCategory != 4 && btn.getAppropriateContent()) && !reportedClips.contains(btn.getObjectId()) && btn.getName().toLowerCase().contains(searchstr)) {
									if (likedClips.contains(btn.getObjectId())) {
										btn.isliked = true;
										clipOtherList.add(btn);
									} else {
										btn.isliked = false;
										clipNameList.add(btn);
									}
								}
							}
							//then the other buttons
							for (int i = 0; i < clipList.size(); i++) {
								btn = clipList.get(i);
								if ((!isFamilyFilterActive || onlineCategory == 4 && btn.getAppropriateContentForChildren() || onlineCategory != 4 && btn.getAppropriateContent()) && !reportedClips.contains(btn.getObjectId()) && !btn.getName().toLowerCase().contains(searchstr)) {
									if (likedClips.contains(btn.getObjectId())) {
										btn.isliked = true;
										clipOtherList.add(btn);
									} else {
										btn.isliked = false;
										clipNameList.add(btn);
									}
								}
							}

							clipOtherList.addAll(clipNameList);
							onlineButtonPopularAdapter.SetClips(clipOtherList);
						} else {
							onlineButtonPopularAdapter.SetClips(clipList);
							if (onlineNoResults != null) {
								((TextView) onlineNoResults).setText(getString(R.string.noresults));
								onlineNoResults.setVisibility(View.VISIBLE);
							}
						}
						runOnUiThread(new Thread(new Runnable() {
							public void run() {
								NotifyOnlineDataChanged();
							}
						}));
					} else {
						//error on parse search query
						prevOnlineSearch = "";
						prevOnlineCategory = -1;
						prevOnlineLanguage = -1;
						// After a forced log out the sign-in and log-out preferences are swapped
						// and the search is retried. The cache was cleared above so the retry is
						// not dropped as a repeat.
						if (e.getCode() == ParseException.INVALID_SESSION_TOKEN) { //!PARSE ERROR INVALID SESSION FORCE LOG OUT
							ForceLogOut();
							if (buttonToSignIn != null)
								preferenceScreen.addPreference(buttonToSignIn);
							if (buttonToLogOut != null)
								preferenceScreen.removePreference(buttonToLogOut);
							SearchOnline();
						} else {
							// Any other error shows the error text in place of results.
							onlineButtonPopularAdapter.SetClips(clipList);
							if (onlineNoResults != null) {
								((TextView) onlineNoResults).setText(getString(R.string.str_errorinconnection));
								onlineNoResults.setVisibility(View.VISIBLE);
							}
						}
					}
				}
			});
		}
	 }

	 public void ReportThisSound(Clips btn) { //Display  the report menu of one button
		reportingButton = btn;
		ChangeMenu(reportMenu, getString(R.string.str_reportthissound));
		((RadioGroup) findViewById(R.id.radio_reportreason)).clearCheck();
		// The inappropriate option is offered only for clips currently marked appropriate.
		if (!btn.getAppropriateContent())
			findViewById(R.id.radio_inappropriatecontent).setVisibility(View.GONE);
		else
			findViewById(R.id.radio_inappropriatecontent).setVisibility(View.VISIBLE);
	 }

	 public void BtnReportBack(View view) {
		GoToOnline();
	 }

	 public void BtnSendReport(View view) {
		int reportOpt;
		RadioGroup radiogroupvar = (RadioGroup) findViewById(R.id.radio_reportreason);
		switch (radiogroupvar.getCheckedRadioButtonId()) {
			case R.id.radio_wrongtitle:
				reportOpt = 1; //We use 1 for report wrong title
				break;
			case R.id.radio_wronglanguage:
				reportOpt = 2; //We use 2 for report wrong language
				break;
			case R.id.radio_badquality:
				reportOpt = 3; //We use 3 for report bad quality
				break;
			case R.id.radio_inappropriatecontent:
				reportOpt = 4; //We use 4 for report inappropriate content
				break;
			case R.id.radio_copyright:
				//This opens Copyright report menu
				ChangeMenu(copyrightReportMenu, getString(R.string.str_reportthissound));
				return;
			default:
				Snackbar snackbar = Snackbar.make(coordinatorLayout, getString(R.string.selectanoptiontoreport), Snackbar.LENGTH_LONG);
				StyleSnackbar(snackbar);
				snackbar.show();
				return;
		}
		// Nothing is sent without an inventory, because the reported lists below live in it.
		if (localInventory == null) {
			Snackbar snackbar = Snackbar.make(coordinatorLayout, getString(R.string.str_undefinederror), Snackbar.LENGTH_LONG);
			StyleSnackbar(snackbar);
			snackbar.show();
			return;
		} else if (reportOpt != 4 && localInventory.getReportedClips().contains(reportingButton.getObjectId()) || reportOpt == 4 && localInventory.getInappropriateReportedClips().contains(reportingButton.getObjectId())) {
			Snackbar snackbar = Snackbar.make(coordinatorLayout, getString(R.string.buttonreported), Snackbar.LENGTH_LONG);
			StyleSnackbar(snackbar);
			snackbar.show();
		} else {
			Map<String, Object> params = new HashMap<>();
			params.put("clipID", reportingButton.getObjectId());
			params.put("reason", reportOpt);
			// The result is not checked, so the clip is recorded locally as reported even when the
			// call fails.
			ParseCloud.callFunctionInBackground("reportbtn", params, new FunctionCallback<Object>() {
				public void done(Object obj, ParseException e) {
				}
			});
			if (reportOpt == 4) {
				localInventory.addToInappropriateReportedClips(reportingButton.getObjectId());
				// Search results skip clips in the inappropriate list, so the reported clip drops
				// out of later searches.
				RestoreOnlineButtons();
				// The family filter offer appears at most once. firstInappropriate is set whether
				// or not the dialog showed or the user agreed, and an already active filter skips
				// the dialog but still sets the flag.
				if (!MainActivity.instance.isFinishing() && !sharedPreferences.getBoolean("firstInappropriate", false)) {
					if (!sharedPreferences.getBoolean("familyfilter", false)) {
						AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogCustom);
						builder.setMessage(getString(R.string.str_doyouwanttoenablefamilyfilter)).setCancelable(true).setNegativeButton(getString(R.string.str_no), null).setPositiveButton(getString(R.string.str_yes), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								SharedPreferences.Editor editPreferences = sharedPreferences.edit();
								editPreferences.putBoolean("familyfilter", true);
								editPreferences.commit();
								// The screen is read again from the fragment so the checkbox
								// matches the value just stored.
								preferenceScreen = preferencesFragment.getPreferenceScreen();
								((CheckBoxPreference) preferenceScreen.findPreference("familyfilter")).setChecked(true);
							}
						});
						builder.create().show();
					}
					SharedPreferences.Editor editPreferences = sharedPreferences.edit();
					editPreferences.putBoolean("firstInappropriate", true);
					editPreferences.commit();
				}
			} else {
				localInventory.addToReportedClips(reportingButton.getObjectId());
			}
			Snackbar snackbar = Snackbar.make(coordinatorLayout, getString(R.string.buttonreported), Snackbar.LENGTH_LONG);
			StyleSnackbar(snackbar);
			snackbar.show();
		}
		radiogroupvar.clearCheck();
		//Back to the online menu
		GoToOnline();
	 }

	 public void BtnCopyrightReportSend(View view) {
		RadioGroup radiogroupvar = (RadioGroup) findViewById(R.id.radio_copyrightholder);
		switch (radiogroupvar.getCheckedRadioButtonId()) {
			case R.id.radio_copyhno: //This option raise a dialog saying to user to contact with support
				// The dialog cannot be cancelled, so leaving it always goes through MenuBack.
				WebView wb = new WebView(this);
				wb.loadUrl("file:///android_res/raw/dmcanocopyrightholder.htm");
				AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogCustom);
				builder.setView(wb).setCancelable(false).setPositiveButton(getString(R.string.okstr), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						MenuBack();
					}
				});
				builder.create().show();
				break;
			case R.id.radio_copyhyes:
				String subject = getString(R.string.copyrightmailreportsubject);
				// The mail carries the button name and ID so the report identifies the clip.
				String mailBody = getString(R.string.copyrightmailreportbody) + ":\n\nButton name: " + reportingButton.getName() + "\nButton ID: " + reportingButton.getObjectId() + "\n";
				final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				emailIntent.setType("plain/text");
				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"copyright@soundboard.example"});
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, mailBody);
				startActivity(Intent.createChooser(emailIntent, ""));
				break;
			default:
				Snackbar snackbar = Snackbar.make(coordinatorLayout, getString(R.string.seleactanoption), Snackbar.LENGTH_LONG);
				StyleSnackbar(snackbar);
				snackbar.show();
				return;
		}
	 }

	 public void BtnCopyrightReportBack(View view) {
		ChangeMenu(reportMenu, getString(R.string.str_reportthissound));
	 }

	 private void EditingButtonUpdateImage() {
		// Color indexes 0–6 match the editButtonColor0–6 ids in EditLocalButtonChangeColor. Any
		// other value leaves the image unchanged.
		switch (editingClipColor) { //Change the image
			case 0:
				editingButtonImg.setBackgroundDrawable(resources.getDrawable(R.drawable.redoff));
				break;
			case 1:
				editingButtonImg.setBackgroundDrawable(resources.getDrawable(R.drawable.blueoff));
				break;
			case 2:
				editingButtonImg.setBackgroundDrawable(resources.getDrawable(R.drawable.greenoff));
				break;
			case 3:
				editingButtonImg.setBackgroundDrawable(resources.getDrawable(R.drawable.orangeoff));
				break;
			case 4:
				editingButtonImg.setBackgroundDrawable(resources.getDrawable(R.drawable.purpleoff));
				break;
			case 5:
				editingButtonImg.setBackgroundDrawable(resources.getDrawable(R.drawable.whiteoff));
				break;
			case 6:
				editingButtonImg.setBackgroundDrawable(resources.getDrawable(R.drawable.yellowoff));
				break;
		}
	}

	 public void EditingButtonUpdateText() {
		//We update a big text that appears in the edit menu
		editingButtonBigText.setText(editingButtonText.getText().toString().toUpperCase());
	 }

	 public void EditLocalButton(LocalClips locBut) {
		editingClip = locBut;
		editingClipColor = locBut.getColor();
		editingButtonText.setText(locBut.getName().toUpperCase());
		EditingButtonUpdateText();
		// Custom buttons show their own image and hide the color picker. editingClipColor still
		// holds the clip's color, so saving keeps it. If the local lookup throws, for example
		// because nothing matches, the colored image is shown instead.
		if (localInventory.getCustomButtons().contains(locBut.getOnlineObjectID())) {
			editButtonColors.setVisibility(View.GONE);
			ParseQuery<CustomButtons> queryCustButton = ParseQuery.getQuery(CustomButtons.class).whereEqualTo("onlineObjectId", locBut.getOnlineObjectID()).fromLocalDatastore();
			try {
				CustomButtons customButton = queryCustButton.getFirst();
				editingButtonImg.setBackgroundDrawable(DrawableFromParseFile(customButton.getButtonOff()));
			} catch (Exception e) {
				//We cant find the custom button on parse, we display a colored button
				EditingButtonUpdateImage();
			}
		} else {
			editButtonColors.setVisibility(View.VISIBLE);
			EditingButtonUpdateImage();
		}
		ChangeMenu(editLocalButtonMenu, getString(R.string.editsound), false);
	 }

	 public void EditLocalButtonChangeColor(View view) {
		switch (view.getId()) {
			case R.id.editButtonColor0: //Change to red
				editingClipColor = 0;
				break;
			case R.id.editButtonColor1: //Change to blue
				editingClipColor = 1;
				break;
			case R.id.editButtonColor2: //Change to green
				editingClipColor = 2;
				break;
			case R.id.editButtonColor3: //Change to orange
				editingClipColor = 3;
				break;
			case R.id.editButtonColor4: //Change to purple
				editingClipColor = 4;
				break;
			case R.id.editButtonColor5: //Change to white
				editingClipColor = 5;
				break;
			case R.id.editButtonColor6: //Change to yellow
				editingClipColor = 6;
				break;
		}
		EditingButtonUpdateImage();
	 }

	 public void BtnDeleteButton(View view) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogCustom);
		builder.setMessage(getString(R.string.str_doyouwanttoremovebutton)).setCancelable(false).setNegativeButton(getString(R.string.str_no), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

			}
		}).setPositiveButton(getString(R.string.str_yes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				editingClip.RemoveClip();
				LocalButtons();
				GoToLocal();
			}
		});
		builder.create().show();
	 }

	 public void BtnSaveEditedButton(View view) {
		// The text is saved as typed, not in the uppercase form shown in the editor.
		editingClip.editButton(editingClipColor, editingButtonText.getText().toString());
		LocalButtons();
		GoToLocal();
	 }

	 public static boolean HasConnection() {
		// Relies on the static instance being set before any call. A connecting network counts as
		// connected.
		ConnectivityManager mgr = (ConnectivityManager) instance.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo active = mgr.getActiveNetworkInfo();
		if ((active == null) || !active.isConnectedOrConnecting())
			return false;
		return true;
	 }

	 /**
	  * Synchronized so the lazily built tracker is created only once.
	  */
	 public synchronized Tracker getDefaultTracker() {
		if (mTracker == null) {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			mTracker = analytics.newTracker(R.xml.app_tracker);
		}
		return mTracker;
	 }

	 @Override
	 protected void onDestroy() {

		// Deletes the downloaded file of every local clip that is not liked. Only the file goes,
		// not the datastore entry. Any error is swallowed so super.onDestroy always runs.
		try {//Here we delete from phone unused downloaded clips
			List<String> likedClips = localInventory.getLikedClips();
			ParseQuery<Clips> queryClips = ParseQuery.getQuery(Clips.class).fromLocalDatastore();
			List<Clips> ClipList = queryClips.find();
			for (int i = 0; i < ClipList.size(); i++) {
				if (ClipList.get(i).getClipFile().isDataAvailable() && !likedClips.contains(ClipList.get(i).getObjectId())) {
					ClipList.get(i).getClipFile().getFile().delete();
				}
			}
		} catch (Exception e) {
		}

		super.onDestroy();
	 }

	private void increaseSoundPlayedCount() {
		// The count persists across launches, and every increment checks whether to open the
		// review.
		int count = TinyDB.getInstance(getApplicationContext()).getInt("APP_COUNT_COUNT");
		count++;
		TinyDB.getInstance(getApplicationContext()).putInt("APP_COUNT_COUNT", count);
		showInAppReview(count);
	}

	private void showInAppReview(int playCount) {
		if (isShowInAppReview(playCount)) {
			InAppReview.openReview(((InstantButtons) getApplicationContext()).getCurrentActivity());
		}
	}

    /**
     * Returns true when the rate feature flag is on and secondOpen is a multiple of the remote
     * trigger.
     */
    private boolean isShowInAppReview(int secondOpen) {
        long rateUsTrigger = Utils.getRemoteconfig().getLong(Constants.GPS006_RATE_US_TRIGGER);

        // A trigger of 0 would divide by zero in the modulo, so 0 turns the prompt off. With a
        // trigger of 3, opens 3, 6 and 9 pass and all others fail.
        boolean isTriggerMultiple = rateUsTrigger != 0 && secondOpen % rateUsTrigger == 0;

        return FeatureFlagImpl.getInstance().rateIsEnable() && isTriggerMultiple;
    }

    public void fetchSubRemoteConfig() {
        subscriptionSku = Utils.getRemoteconfig().getString("Parameter");
        // Any value that does not match one of these exact strings falls back to WEEKLY_HIGH.
        if ("GPS006_monthly_low".equals(subscriptionSku)) {
            Constants.Subscription_Sku = Constants.MONTHLY_LOW;
        } else if ("GPS006_p1y_yearly_high".equals(subscriptionSku)) {
            Constants.Subscription_Sku = Constants.YEARLY_HIGH;
        } else if ("GPS006_yearly_low".equals(subscriptionSku)) {
            Constants.Subscription_Sku = Constants.YEARLY_LOW;
        } else if (" GPS006_monthly_high".equals(subscriptionSku)) {
            Constants.Subscription_Sku = Constants.MONTHLY_HIGH;
        } else if (" GPS006_weekly_high".equals(subscriptionSku)) {
            Constants.Subscription_Sku = Constants.WEEKLY_HIGH;
        } else {
            Constants.Subscription_Sku = Constants.WEEKLY_HIGH;
        }
        Log.e("subscrition", Constants.Subscription_Sku + "value " + subscriptionSku);
    }

    /**
     * Display Alert.
     */
    private void displayAlert(final String message) {
        runOnUiThread(new Runnable() {
            public void run() {
                new AlertDialog.Builder(MainActivity.this).setTitle("Alert").setMessage(message)
                        .setPositiveButton("Ok", null).setNegativeButton("Ok", null)
                        .setIcon(android.R.drawable.ic_dialog_alert).show();
            }
        });
    }

    private void RateUsRemind() {
    }

    /**
     * Category ids 1 to 8 map to names. Any other value yields an empty string.
     */
    private String CategoryStr(int category) {
        switch (category) {
            case 1:
                return "Games";
            case 2:
                return "Movies&Series";
            case 3:
                return "SoundEffects";
            case 4:
                return "Kids";
            case 5:
                return "Sports";
            case 6:
                return "Internet";
            case 7:
                return "Humor";
            case 8:
                return "Music";
            default:
                return "";
        }
    }

    /**
     * Decodes the first audio track of the given URI into raw PCM in a temp file. It then fills
     * editSoundBytes, editSoundChannels and editSoundSampleRate for the waveform.
     */
    private class ConvertToM4AAPI16 extends AsyncTask<String, Long, Void> {

        @Override
        protected void onPostExecute(Void result) {
            // stopConversion is true after any failure or cancel inside doInBackground.
            if (!stopConversion) {
                mLoadingKeepGoing = true;

                // Load the sound file in a background thread
                final Thread mLoadSoundFileThread = new Thread() {
                    public void run() {

                        try {
                            mSoundFile = new WaveForm();
                            mSoundFile.FillData(editSoundBytes, editSoundChannels, editSoundSampleRate);

                        } catch (Exception e) {
                            e.printStackTrace();
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    HideLoading();
                                }
                            });
                            return;
                        }

                        // The flag is checked again after FillData, so clearing it while the
                        // waveform is built drops the result and only hides the loading view.
                        if (mLoadingKeepGoing) {
                            Runnable runnable = new Runnable() {
                                public void run() {
                                    finishOpeningSoundFile();
                                }
                            };
                            // The successful result goes through mHandler. The hide-loading paths
                            // use runOnUiThread instead.
                            mHandler.post(runnable);
                        } else {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    HideLoading();
                                }
                            });
                        }
                    }
                };
                mLoadSoundFileThread.start();
                ChangeMenu(editSoundMenu, getString(R.string.editsound));
            } else {
                runOnUiThread(new Runnable() {
                    public void run() {
                        HideLoading();
                    }
                });

            }
            // The reference is cleared whether or not the load thread has finished.
            conversionTask = null;
        }

        @Override
        protected void onCancelled() {
            runOnUiThread(new Runnable() {
                public void run() {
                    HideLoading();
                }
            });
            conversionTask = null;
            Snackbar notify = Snackbar.make(coordinatorLayout, getString(R.string.conversioncancelled),
                    Snackbar.LENGTH_LONG);
            StyleSnackbar(notify);
            notify.show();
        }

        @Override
        protected void onProgressUpdate(Long... pct) {
            // Decode progress is scaled into 0..90, so 50 shows as 45 and 100 shows as 90.
            SetLoadingPct(Math.round(pct[0] * 0.9));
        }

        @Override
        protected Void doInBackground(String... fromFile) {
            MediaExtractor ex = new MediaExtractor();
            MediaFormat mf = null;

            String sourcePath = fromFile[0];
            File outputFile = null;
            OutputStream os = null;
            MediaCodec codec = null;
            boolean outMemory = false, IOExcept = false;
            try {
                outputFile = File.createTempFile("tempconversion", "tmp");
                os = new FileOutputStream(outputFile.getPath());
                // This flag is cleared at the start of each run. Every failure or cancel path sets
                // it again, and onPostExecute reads it to choose between loading the waveform and
                // just hiding the progress.
                stopConversion = false;

                String filePath = Util.getPath(context, Uri.parse(sourcePath));

                // This stays null when the URI cannot be resolved to a path.
                recordedFile = filePath != null ? new File(filePath) : null;

                // An empty path is treated the same as an unresolved one.
                if (filePath == null || filePath.isEmpty()) {

                    Snackbar notify = Snackbar.make(coordinatorLayout, getString(R.string.errorconverting),
                            Snackbar.LENGTH_LONG);
                    StyleSnackbar(notify);
                    notify.show();
                    stopConversion = true;

                    editSoundBytes = null;
                    ex.release();
                    try {
                        os.close();
                    } catch (Exception e) {
                    }
                    outputFile.delete();
                    return null;
                }

                ex.setDataSource(filePath);

                // Only the first track of the file is decoded.
                if (ex.getTrackCount() > 0) {
                    ex.selectTrack(0);

                    MediaFormat trackFormat = ex.getTrackFormat(0);
                    isM4a = MediaFormat.MIMETYPE_AUDIO_AAC.equals(trackFormat.getString(MediaFormat.KEY_MIME));

                    codec = MediaCodec.createDecoderByType(trackFormat.getString(MediaFormat.KEY_MIME));
                    long duration = trackFormat.getLong(MediaFormat.KEY_DURATION); // microseconds

                    codec.configure(trackFormat, null, null, 0);
                    codec.start();

                    ByteBuffer[] codecInputBuffers = codec.getInputBuffers();
                    ByteBuffer[] codecOutputBuffers = codec.getOutputBuffers();

                    MediaCodec.BufferInfo m4aInfo = new MediaCodec.BufferInfo();

                    boolean sawInputEOS = false, sawOutputEOS = false;

                    // Decoding stops once the decoder hands back the end of the stream, so the
                    // output it still holds after the end of the input is kept.
                    while (!sawOutputEOS) {
                        if (isCancelled()) {
                            stopConversion = true;
                            codec.stop();
                            codec.release();
                            ex.release();
                            outputFile.delete();
                            try {
                                os.close();
                            } catch (Exception e) {
                            }
                            return null;
                        }
                        // The timeout is 10000 microseconds (10 ms). A negative index means no
                        // input buffer is free yet, and the loop retries on the next pass.
                        int inputBufferIndex = sawInputEOS ? -1 : codec.dequeueInputBuffer(10000);

                        if (inputBufferIndex >= 0) {
                            ByteBuffer dstBuf = codecInputBuffers[inputBufferIndex];

                            int sampleSize = ex.readSampleData(dstBuf, 0);
                            long presentationTimeUs = 0;

                            // A negative sample size marks the end of the track. An empty buffer
                            // is still queued with the end-of-stream flag so the decoder can
                            // flush.
                            if (sampleSize < 0) {
                                sawInputEOS = true;
                                sampleSize = 0;
                            } else {
                                presentationTimeUs = ex.getSampleTime();
                                // Progress is sample time over duration, both in microseconds, as
                                // a whole percent. For example, 30000000 * 100 / 120000000 gives
                                // 25. The multiplication is done in long, so it does not overflow
                                // first.
                                publishProgress(presentationTimeUs * 100 / duration);

                            }

                            codec.queueInputBuffer(inputBufferIndex, 0, sampleSize, presentationTimeUs,
                                    sawInputEOS ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);

                            // The extractor is advanced only while real samples remain.
                            if (!sawInputEOS) {
                                ex.advance();
                            }
                        }

                        // At most one output buffer is drained per pass, whether or not input was
                        // queued.
                        int res = codec.dequeueOutputBuffer(m4aInfo, 10000);

                        if (res >= 0) {

                            int outputBufIndex = res;
                            ByteBuffer buf = codecOutputBuffers[outputBufIndex];

                            byte[] pcmData = new byte[m4aInfo.size];

                            buf.get(pcmData);
                            buf.clear();
                            if (pcmData.length > 0)
                                os.write(pcmData, 0, pcmData.length);
                            sawOutputEOS = (m4aInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;

                            // Each output buffer must be handed back, or the decoder stalls once
                            // it holds none free.
                            codec.releaseOutputBuffer(outputBufIndex, false);
                        } else if (res == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                            // After this signal the old array may point at stale buffers, so it is
                            // refetched before the next index is used.
                            codecOutputBuffers = codec.getOutputBuffers();
                        } else if (res == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                            // This is the only place mf is set. If the decoder never reports an
                            // output format, mf stays null and the read of channel count below
                            // throws, which lands in the generic catch as a conversion error.
                            mf = codec.getOutputFormat();
                        }
                    }

                    codec.stop();
                    codec.release();
                } else {
                    Snackbar notify = Snackbar.make(coordinatorLayout, getString(R.string.errorconverting),
                            Snackbar.LENGTH_LONG);
                    StyleSnackbar(notify);
                    notify.show();
                    stopConversion = true;
                    editSoundBytes = null;
                    ex.release();
                    try {
                        os.close();
                    } catch (Exception e) {
                    }
                    outputFile.delete();
                    return null;
                }

                ex.release();
                try {
                    os.close();
                } catch (Exception e) {
                }

            } catch (IOException e) {
                IOExcept = true;

                e.printStackTrace();
                if (codec != null)
                    codec.release();
                ex.release();
                if (os != null)
                    try {
                        os.close();
                    } catch (Exception e1) {
                    }
            } catch (OutOfMemoryError e3) {
                outMemory = true;

                e3.printStackTrace();

                if (codec != null)
                    codec.release();
                ex.release();

                if (os != null)
                    try {
                        os.close();
                    } catch (Exception e2) {
                    }

            } catch (RuntimeException | Error e) {
                if (codec != null)
                    codec.release();
                ex.release();
                if (outputFile != null)
                    outputFile.delete();
                if (os != null)
                    try {
                        os.close();
                    } catch (Exception e1) {
                    }
                throw e;
            }
            // This is reached after a full decode, or after an IOException or OutOfMemoryError
            // that was already handled above.
            if (!IOExcept && !outMemory) {
                try {
                    editSoundChannels = mf.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                    editSoundSampleRate = mf.getInteger(MediaFormat.KEY_SAMPLE_RATE);

                    FileInputStream in = new FileInputStream(outputFile);
                    editSoundBytes = NormalizeSound(in, editSoundSampleRate);

                    outputFile.delete();
                    // The cap is applied after NormalizeSound, which receives the decoder's
                    // uncapped rate. A 96000 Hz source is normalised at 96000 and then stored as
                    // 48000.
                    editSoundSampleRate = Math.min(48000, editSoundSampleRate);

                } catch (OutOfMemoryError e) {
                    Snackbar notify = Snackbar.make(coordinatorLayout, getString(R.string.outofmemoryerror),
                            Snackbar.LENGTH_LONG);
                    StyleSnackbar(notify);

                    notify.show();
                    stopConversion = true;

                    editSoundBytes = null;

                } catch (Exception e) {
                    Snackbar notify = Snackbar.make(coordinatorLayout, getString(R.string.errorconverting),
                            Snackbar.LENGTH_LONG);
                    StyleSnackbar(notify);
                    notify.show();
                    stopConversion = true;

                    editSoundBytes = null;
                }
            } else {
                if (outMemory) {
                    Snackbar notify = Snackbar.make(coordinatorLayout, getString(R.string.outofmemoryerror),
                            Snackbar.LENGTH_LONG);
                    StyleSnackbar(notify);
                    notify.show();

                } else {
                    Snackbar notify = Snackbar.make(coordinatorLayout, getString(R.string.audioformatnotsupported),
                            Snackbar.LENGTH_LONG);
                    StyleSnackbar(notify);
                    notify.show();
                }
                stopConversion = true;
            }
            if (outputFile != null)
                outputFile.delete();
            return null;
        }

    }

    /**
     * Downloads the on image and then the off image into ParseFiles and pins the resulting
     * CustomButtons. Any exception, including a null customButtonLoaded, yields null, which shows
     * an error and goes back.
     */
    private class DownloadCustomBtnTask extends AsyncTask<Void, Long, CustomButtons> {
        protected CustomButtons doInBackground(Void... temp) {
            CustomButtons result;

            try {
                URL url = new URL(showCustomButtonImgOnURL);

                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

                urlConnection.connect();

                InputStream inputStream = urlConnection.getInputStream();

                ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

                // Reads are done in 16 KB chunks. The same buffer is reused for the second
                // download.
                int bufferSize = 16 * 1024;

                byte[] buffer = new byte[bufferSize];

                int len = 0;

                while ((len = inputStream.read(buffer, 0, buffer.length)) != -1) {

                    byteBuffer.write(buffer, 0, len);

                }
                byteBuffer.flush();
                inputStream.close();
                urlConnection.disconnect();

                ParseFile f = new ParseFile(byteBuffer.toByteArray());

                // The file is saved before it is attached to the object.
                f.save();

                CustomButtons cb = new CustomButtons();
                cb.put("onlineObjectId", customButtonLoaded.getObjectId());
                cb.put("buttonOn", f);

                url = new URL(showCustomButtonImgOffURL);

                urlConnection = (HttpURLConnection) url.openConnection();

                urlConnection.connect();

                inputStream = urlConnection.getInputStream();

                byteBuffer = new ByteArrayOutputStream();

                while ((len = inputStream.read(buffer, 0, buffer.length)) != -1) {

                    byteBuffer.write(buffer, 0, len);

                }
                byteBuffer.flush();
                inputStream.close();
                urlConnection.disconnect();

                f = new ParseFile(byteBuffer.toByteArray());

                f.save();

                cb.put("buttonOff", f);
                // The object is pinned only after both images have been saved.
                cb.pin();
                result = cb;

            } catch (Exception e1) {
                result = null;
            }
            return result;
        }

        protected void onPostExecute(CustomButtons cb) {
            if (cb != null)
                InitCustomButton(cb);
            else {
                Snackbar notify = Snackbar.make(coordinatorLayout, getString(R.string.str_undefinederror),
                        Snackbar.LENGTH_LONG);
                StyleSnackbar(notify);
                notify.show();
                onBackPressed();
            }
        }
    }

    @Override
    public void onMediaScannerConnected() {
    }

    @Override
    public void markerDraw() {
    }
}
