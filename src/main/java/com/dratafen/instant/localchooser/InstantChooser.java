/*
 * Hosts a ringtone picker that lists the user's locally stored clips in a grid and returns the
 * chosen one as a file URI. onCreate applies the saved language and makes sure a Parse user and a
 * local inventory exist. It then sizes the grid columns from the screen and fills the adapter
 * through LocalButtons. The static instance and context fields set in onCreate are read by the
 * static helpers and by LocalButtonChooser, so none of those may run before an instance exists.
 */
package com.dratafen.instant.localchooser;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.preference.PreferenceManager;

import com.dratafen.instant.AutoGridView;
import com.dratafen.instant.LocalClips;
import com.dratafen.instant.LocalInventory;
import com.dratafen.instant.MainActivity;
import com.dratafen.instant.R;
import com.firebase.client.Firebase;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class InstantChooser extends AppCompatActivity {
    /**
     * Last created chooser; static methods and the grid buttons reach the activity through it.
     */
    public static InstantChooser instance;
    /**
     * Application context, set in onCreate after the layout is inflated; LocalButtonChooser uses
     * it to find the ringtone folder.
     */
    public static Context context;

    public static final String STRCHOOSERACTION_RINGTONE = "android.intent.action.RINGTONE_PICKER";
    public static final String STRCHOOSERACTION_SHARE = "";

    public static final int CHOOSERACTION_RINGTONE = 0;
    public static final int CHOOSERACTION_SHARE = CHOOSERACTION_RINGTONE + 1;

    public static final int CHOOSERACTION_NONE = -1;
    public int chooserAction = CHOOSERACTION_NONE;

    private LocalButtonChooserAdapter localButtonChooserAdapter;

    public AutoGridView localButtonsChooserGridView;
    public View viewLocalGoOnline;
    public CoordinatorLayout coordinatorLayout;

    /**
     * Column counts for each orientation, computed once in onCreate so that rotating the screen
     * can switch MainActivity.numColumns without measuring again.
     */
    public static int numColumnsLandscape;
    public static int numColumnsPortrait;

    public Configuration configuration;
    public Resources resources;

    public ParseUser parseUser = null;
    public LocalInventory localInventory = null;

    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Firebase.setAndroidContext(this);
// Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Must be set before LoadLocalInventory, which stores its result through instance.
        instance = this;

        resources = getResources();
        configuration = resources.getConfiguration();
        // Runs before setContentView so the layout is inflated in the chosen locale; it needs
        // resources and configuration assigned just above.
        LoadPrefLanguage();

        parseUser = ParseUser.getCurrentUser();
        checkParseSession();
        LoadLocalInventory();

        setContentView(R.layout.activity_instantchooser);
        context = this.getApplicationContext();

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        float yInches;
        float xInches;

        // xInches is the width in landscape, yInches the width in portrait
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Example: a 1080x2160 screen at 480 dpi is 2.25 by 4.5 inches, so yInches is 2.25 and
            // xInches is 4.5, whichever way the device is held.
            xInches = (float) metrics.widthPixels / metrics.densityDpi;
            yInches = (float) metrics.heightPixels / metrics.densityDpi;
        } else {
            yInches = (float) metrics.widthPixels / metrics.densityDpi;
            xInches = (float) metrics.heightPixels / metrics.densityDpi;
        }
        // One column per 0.8 inch with a floor of three: the example gives floor(5.625) = 5 in
        // landscape and floor(2.8125) = 2, raised to 3, in portrait.
        numColumnsLandscape = Math.max(3, (int) Math.floor(xInches / 0.8));
        numColumnsPortrait = Math.max(3, (int) Math.floor(yInches / 0.8));

        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            MainActivity.numColumns = numColumnsLandscape;
        } else {
            MainActivity.numColumns = numColumnsPortrait;
        }

        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        // The adapter and views must exist before LocalButtons runs, because it sets their clips
        // and visibility.
        localButtonChooserAdapter = new LocalButtonChooserAdapter(this);
        localButtonsChooserGridView = findViewById(R.id.localButtonsChooserGridView);
        viewLocalGoOnline = findViewById(R.id.viewLocalGoOnline);
        localButtonsChooserGridView.setAdapter(localButtonChooserAdapter);
        Intent intent = getIntent();
        String action = intent.getAction();

        LocalButtons();

        // The grid is filled even when the action is not the ringtone picker; in that case the
        // error dialog cannot be cancelled, and its button closes the activity.
        if (STRCHOOSERACTION_RINGTONE.equals(action)) {
            chooserAction = CHOOSERACTION_RINGTONE;
        } else {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this,
                    R.style.AlertDialogCustom);
            alertDialog
                    .setMessage(getString(R.string.str_undefinederror))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.okstr), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            finish();
                        };
                    });
            AlertDialog alertMessage = alertDialog.create();
            alertMessage.show();
        }


    }

    public void LoadPrefLanguage() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String localeStr = prefs.getString("language", "");

        // An empty or missing preference keeps the system locale.
        if (localeStr != null && localeStr.length() > 0) {
            Locale myLocale = new Locale(localeStr);
            Locale.setDefault(myLocale);
            configuration.locale = myLocale;
            resources.updateConfiguration(configuration, null);
        }
    }


    private void checkParseSession() {
        parseUser = ParseUser.getCurrentUser();
        // A user without an object ID has not been saved to the server yet, so it is saved in the
        // background with no callback.
        if (parseUser.getObjectId() == null) {
            parseUser.saveInBackground(null);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Checks the orientation of the screen
        super.onConfigurationChanged(newConfig);
        // Orientations other than portrait and landscape leave the column count unchanged.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            MainActivity.numColumns = numColumnsPortrait;
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            MainActivity.numColumns = numColumnsLandscape;
        }

    }


    /**
     * Reads the first inventory pinned in the local datastore. When none is found or the query
     * throws, a new inventory is initialised and pinned. instance.localInventory is set only after
     * a successful pin, so a failed pin leaves the field as it was.
     */
    public static void LoadLocalInventory() {
        ParseQuery<LocalInventory> query = ParseQuery.getQuery(LocalInventory.class).fromLocalDatastore();
        LocalInventory thisLocalInventory;
        try {
            thisLocalInventory = query.getFirst();
            if (thisLocalInventory != null) {
                instance.localInventory = thisLocalInventory;
            } else {
                thisLocalInventory = new LocalInventory();
                thisLocalInventory.Init();

                try {
                    thisLocalInventory.pin();
                    instance.localInventory = thisLocalInventory;
                } catch (ParseException e) {
                    // pinning failed, inventory stays unset
                }
            }
        } catch (ParseException e) {
            // no stored inventory yet, create a new one
            thisLocalInventory = new LocalInventory();
            thisLocalInventory.Init();
            try {
                thisLocalInventory.pin();
                instance.localInventory = thisLocalInventory;
            } catch (ParseException parseException) {
                // pinning failed, inventory stays unset
            }
        }

    }


    public void LocalButtons() {
        // Clips are read from the local datastore sorted by name, so the grid shows them
        // alphabetically.
        ParseQuery<LocalClips> query = ParseQuery.getQuery(LocalClips.class).orderByAscending("clipName").fromLocalDatastore();


        try {
            List<LocalClips> clipList = query.find();
            // Needs LoadLocalInventory to have set localInventory first; any exception falls into
            // the catch below and leaves the grid as it was.
            List<String> likedClips = localInventory.getLikedClips();
            List<LocalClips> finalLikedClipsList = new ArrayList<LocalClips>();

            for (int cliplocal = 0; cliplocal < clipList.size(); cliplocal++) {
                LocalClips clip = clipList.get(cliplocal);
                // Clips flagged as being removed are skipped without further action.
                if (clip.removing)
                    continue;

                // A clip is kept when its online ID starts with private or appears in the
                // inventory's liked list; every other clip has RemoveClip called on it.
                if (clip.getOnlineObjectID().startsWith("private") || likedClips.contains(clip.getOnlineObjectID())) {
                    clip.isliked = true;
                    finalLikedClipsList.add(clip);
                } else {
                    clip.RemoveClip();
                }

            }

            // With nothing to show, the go-online view replaces the grid; the null checks cover
            // views missing from the layout.
            if (finalLikedClipsList.size() == 0) {
                if (viewLocalGoOnline != null)
                    viewLocalGoOnline.setVisibility(View.VISIBLE);

                if (localButtonsChooserGridView != null)
                localButtonsChooserGridView.setVisibility(View.GONE);
            } else {
                if (viewLocalGoOnline != null)
                    viewLocalGoOnline.setVisibility(View.GONE);

                if (localButtonsChooserGridView != null)
                localButtonsChooserGridView.setVisibility(View.VISIBLE);
            }


            // SetClips also resets the adapter's page size to its first 16 rows.
            localButtonChooserAdapter.SetClips(finalLikedClipsList);

            // runOnUiThread calls run on the object passed in, so the adapter is notified on the
            // UI thread.
            instance.runOnUiThread(new Thread(new Runnable() {
                public void run() {
                    NotifyLocalDataChanged();
                }
            }));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void NotifyLocalDataChanged() {
        // Depends on instance and its adapter having been set by onCreate.
        instance.localButtonChooserAdapter.notifyDataSetChanged();
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();

    }


    public static void ShowSimpleSnackbar(final String msg) {
        // Needs instance.coordinatorLayout, which is assigned in onCreate.
        final Snackbar simpleSnackbar = Snackbar.make(instance.coordinatorLayout, msg, Snackbar.LENGTH_LONG);

        StyleSnackbar(simpleSnackbar);
        simpleSnackbar.show();
    }

    public static void StyleSnackbar(final Snackbar snackbar) {
        View snackView = snackbar.getView();
        snackView.setBackgroundColor(Color.WHITE);

        // snackbar_text is the Material library's text view inside the snackbar; it is recoloured
        // so the text stays readable on the white background.
        TextView snackbarText = snackView.findViewById(R.id.snackbar_text);
        snackbarText.setTextColor(Color.BLACK);
    }

    public void SendChooserResult(final String filePath, final String clipName) {
            Intent ringtoneChooserResult = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
            // The picked ringtone is returned as a URI parsed from the plain file path given.
            ringtoneChooserResult.putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, Uri.parse(filePath));
            // When the activity is embedded in a parent activity, the result is set on the parent,
            // which is what the caller receives.
            if (getParent() == null) {
                setResult(Activity.RESULT_OK, ringtoneChooserResult);
            } else {
                getParent().setResult(Activity.RESULT_OK, ringtoneChooserResult);
            }
            // Closing the activity hands the result back to the app that started the picker.
            finish();

    }


}
