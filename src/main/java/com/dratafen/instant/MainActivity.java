package com.dratafen.instant;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;
import androidx.viewpager.widget.ViewPager;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.android.ump.ConsentInformation;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.parse.ParseConfig;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.wnafee.vector.MorphButton;
import java.io.File;
import java.io.FileDescriptor;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The activity is its own listener for clicks, the waveform markers, the waveform view, the
 * navigation drawer and media-scanner callbacks, so these handlers all share the fields below.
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

    public static Context context;
    public Configuration configuration;
    public Resources resources;
    public PreferenceScreen preferenceScreen;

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

    public static MediaPlayer mediaPlayer;
    public Random random;

    public String lastPlayedClip = null;
    public ParseUser parseUser = null;
    private ParseConfig parseConfig;
    private long firstDate = 0;
    public LocalInventory localInventory = null;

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
    private EditText editingButtonText;
    private LocalClips editingClip;
    private int editingClipColor;
    private ImageView editingButtonImg;
    private TextView editingButtonBigText;
    private LocalButtonAdapter localButtonMySoundsAdapter;
    public LocalClips localButtonMySoundsContextualOpen;
    private OnlineButtonAdapter onlineButtonFeaturedAdapter;
    private OnlineButtonAdapter onlineButtonPopularAdapter;
    private OnlineButtonAdapter onlineButtonNewAdapter;
    public static int apiVersion;

    private FrameLayout mBannerParentLayout;
    public CoordinatorLayout coordinatorLayout;

    public View localButtonsMySoundsGridView;
    public View viewLocalGoOnline;

    public AutoGridView localButtonMySoundsGridView;
    public View onlineNoResults;

    public AutoGridView onlineButtonFeaturedGridView;
    public AutoGridView onlineButtonPopularGridView;
    public AutoGridView onlineButtonNewGridView;
    //for buttons with contextmenu
    public Clips onlineButtonFeaturedContextualOpen;
    public Clips onlineButtonPopularContextualOpen;
    public Clips onlineButtonNewContextualOpen;

    //for reporting buttons
    public Clips reportingButton;

    public static int waveSelectorWidth;

    public List<String> removingFromLocalClips = new ArrayList<>();
    /**
     * These lists stay null until their first load, so code reading them must handle null.
     */
    private List<Clips> onlineButtonsFeatured = null;
    private List<Clips> onlineButtonsPopular = null;
    private List<Clips> onlineButtonsNew = null;
    public List<String> customButtonList = new ArrayList<>();
    public List<SpecialButtons> specialButtons = new ArrayList<>();
    public boolean popularIsSearch = false;
    /**
     * Loading flags keep the same list from being fetched twice at once. Clear each one on both
     * success and failure, or that list never reloads.
     */
    private boolean onlineButtonsNewLoaded = false;
    private boolean startedInLocal = false;
    private String systemLanguageAtStartup = "";
    private String userDefinedLanguage = "";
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
    public boolean onlineNewLoadingMore = false;
    private boolean popularButtonsLoaded = false;
    private boolean dontshowMissOldIB = false;
    public boolean showingSearchBar = false;
    public boolean isPrivateSound = false;

    private View editSoundMenu;
    private View editLocalButtonMenu;
    private Button showCustomButtonShareBtn;
    private View showCustomButtonMenu;
    private Button showCustomButtonRingtoneBtn;
    private TextView showCustomButtonTextName;
    private TextView showCustomButtonTextLiked;
    private OnlineButton showCustomButtonImg;
    private ImageView showCustomButtonLiked;
    private ImageButton showCustomButtonHeartTrans;
    private View showCustomButtonHeartCont;
    private View showCustomButtonHeartImg;
    private View showCustomButtonExtra;
    private ContentLoadingProgressBar showCustomButtonLoading;
    private String showCustomButtonImgOnURL = "";
    private String showCustomButtonImgOffURL = "";
    private Clips customButtonLoaded = null;
    private View editButtonColors;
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
    private View currentMenu;

    private TabLayout onlineTabs;
    private ViewPager onlineViewPager;
    private OnlinePagerAdapter onlinePagerAdapter;

    private LinearLayout mainMenuGroup;

    private View buttonsMenu;
    private View buttonsSearchMenu;
    private View settingsMenu_unused_placeholder_removed;
}
