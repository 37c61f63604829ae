package com.dratafen.instant;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.provider.Settings;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import com.dratafen.instant.utils.Constants;
import com.dratafen.instant.utils.Utils;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.integration.IntegrationHelper;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.util.concurrent.atomic.AtomicBoolean;

public class MainActivity extends AppCompatActivity implements View.OnClickListener, MarkerView.MarkerListener, WaveformView.WaveformListener,
        NavigationView.OnNavigationItemSelectedListener, MediaScannerConnection.MediaScannerConnectionClient {

    public static MainActivity instance;
    public static final String[] PERMISSIONS_RECORD_AUDIO = new String[] {
            Manifest.permission.RECORD_AUDIO
    };
    public static final String[] PERMISSIONS_POST_NOTIFICATIONS = new String[] {
            Manifest.permission.POST_NOTIFICATIONS
    };
    public static Context context;
    // Storage Permissions variables
    public static int storage_permissions_caller;
    public static LocalClips storage_caller_ringtone_clip;
    public static Clips storage_caller_ringtone_onlineclip;
    public static int settings_permissions_caller;
    private GoogleApiClient client;
    public CoordinatorLayout coordinatorLayout;
    private FrameLayout publicontainer;
    private DrawerLayout mainDrawerLayout;
    public View settingsMenu;
    private View aboutMenu;
    private View currentMenu;
    private View signInMenu;
    private LinearLayout mainMenuGroup;
    public boolean showingSearchBar = false;
    private AlertDialog showRateUsalert;
    private AlertDialog showTOSalert;
    private SharedPreferences sharedPreferences;
    private LocalButtonAdapter localButtonMySoundsAdapter;
    private boolean previousFamilyCheck;
    private FileDescriptor fileDescriptor;
    private boolean fromRecordedSound = false;
    private boolean soundIsRecorded = false;
    private ConsentInformation consentInformation;
    private final AtomicBoolean isMobileAdsInitializeCalled = new AtomicBoolean(false);

    public static MediaPlayer mediaPlayer;

    public static int apiVersion;
    public static boolean appPaused;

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
            case 4:
                checkWriteSettingsResult();
                break;
            // The path from Util.getPath is only a fallback. If the descriptor copy succeeds, its
            // path replaces it, so the editor always loads the copy when one can be made. A null
            // path after both attempts shows the generic error instead.
            case 15:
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
                    try {
                        ParcelFileDescriptor parcelFD = getContentResolver().openFileDescriptor(uri, "r");

                        fileDescriptor = parcelFD.getFileDescriptor();

                        // The copy is made while parcelFD is still open, because fileDescriptor
                        // comes from it and becomes unusable once it is closed.
                        File externalFile = copyPaste(fileDescriptor);
                        path = externalFile.getPath();
                        parcelFD.close();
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
            case 100:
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
        startActivityForResult(SubscriptionActivity.getIntent(context), 100);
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
                                    Log.w("AdMob CMP", String.format("%s: %s",
                                            formError.getErrorCode(),
                                            formError.getMessage()));
                                }
                                if(consentInformation.canRequestAds()) {
                                    initializeMobileAdsSdk();
                                }
                            }
                    );
                },
                (FormError formError) -> Log.w("AdMob CMP", String.format("%s: %s",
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
                        1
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
                    3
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
                    16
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
            instance.startActivityForResult(intent, 4);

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
            case 1:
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
                        case 1:
                            BtnUploadSound(mainMenuGroup);
                            break;
                        case 2:
                            storage_caller_ringtone_clip.button.MakeRingtone();
                            break;
                        case 3:
                            storage_caller_ringtone_onlineclip.MakeRingtone();
                            break;
                        case 6:
                            storage_caller_ringtone_clip.button.ShareSound();
                            break;
                        case 8:
                            storage_caller_ringtone_onlineclip.ShareSound();
                            break;
                        default:
                            break;
                    }
                } else {
                    switch (storage_permissions_caller) {
                        case 1:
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
                        case 2:
                        case 3:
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
                        case 6:
                        case 8:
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
            case 3:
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
}
