/*
 * Application class that sets up the app's services when the process starts and follows activity
 * and process lifecycle. onCreate initializes Parse with the registered ParseObject subclasses and
 * the local datastore, and starts Mobile Ads only for non-premium users. It then sets the ad test
 * devices and starts Adjust. Last, it registers itself for per-activity callbacks and for
 * process-wide start and stop events. Activity callbacks record the most recently created
 * activity, count started activities and forward resume and pause to Adjust and IronSource. The
 * process onStop marks the app as backgrounded and sets the resume-ad flag that
 * isToShowBackgroundAd reads.
 */
package com.dratafen.instant;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.dratafen.instant.utils.Constants;
import com.dratafen.instant.utils.FeatureFlagImpl;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.ironsource.mediationsdk.IronSource;
import com.parse.Parse;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.List;

public class InstantButtons extends MultiDexApplication implements Application.ActivityLifecycleCallbacks, DefaultLifecycleObserver
{
    /**
     * Set in onActivityStopped from whether the stopped activity is being recreated for a
     * configuration change such as rotation.
     */
    private boolean isActivityChangingConfigurations = false;
    /**
     * Incremented in onActivityStarted and decremented in onActivityStopped, so it holds the
     * number of started activities; 0 means none is on screen.
     */
    private static int activityReferences = 0;
    private boolean shouldDisplayResumeAd = false;

    /**
     * Last activity passed to onActivityCreated; it is not cleared when that activity is
     * destroyed.
     */
    private Activity currentActivity = null;
    public Activity getCurrentActivity() {return currentActivity;}
    public void   setCurrentActivity(Activity activity) { currentActivity = activity; }
    /**
     * Starts true at launch and is set true again by each process onStop.
     */
    public boolean wasOnBackground = true;
    private boolean checksForeground = false;

    @Override
    public void onStop(LifecycleOwner owner)
    {
        DefaultLifecycleObserver.super.onStop(owner);
        // ProcessLifecycleOwner sends onStop only after the last activity of the app has stopped,
        // so this marks the whole app leaving the foreground, not a single screen.
        wasOnBackground = true;
        shouldDisplayResumeAd = true;
    }

    @Override
    public void onStart(LifecycleOwner owner)
    {
        DefaultLifecycleObserver.super.onStart(owner);
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        MultiDex.install(this);
        initializeParse();

        // Premium users skip Mobile Ads initialization, but the request configuration below is
        // still applied for everyone.
        if (!SharedPrefs.isPremium(this))
        {
            MobileAds.initialize(this, new OnInitializationCompleteListener()
            {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus)
                {
                    Log.d("AdmobInitialization", "" + initializationStatus);
                }
            });
        }

        List<String> testDevices = new ArrayList<>();
        testDevices.add("B3EEABB8EE11C2BE770B684D95219ECB");
        testDevices.add("6FE6D7D1B1D27D64A979934CAE03D6F8");
        testDevices.add("443D9D3E8E7129B48808427744A19A5B");
        testDevices.add("D5EE41EFA304BFEF6DC31315C6F7A3D7");
        testDevices.add("6E11456E35C29ED3680C1DB0A6FAEFB4");
        RequestConfiguration requestConfiguration = new RequestConfiguration.Builder().setTestDeviceIds(testDevices).build();
        MobileAds.setRequestConfiguration(requestConfiguration);

        AdjustConfig config = new AdjustConfig(this, Constants.ADJUST_APP_TOKEN, AdjustConfig.ENVIRONMENT_PRODUCTION);
        Adjust.onCreate(config);
        registerActivityLifecycleCallbacks(this);
        // This registration is what makes the process-level onStop and onStart above get called.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState)
    {
        setCurrentActivity(activity);
    }

    @Override
    public void onActivityStarted(Activity activity)
    {
        activityReferences++;
    }

    @Override
    public void onActivityResumed(Activity activity)
    {
        // Adjust and IronSource track sessions from these resume calls and the matching pause
        // calls in onActivityPaused.
        Adjust.onResume();
        IronSource.onResume(activity);
    }

    /**
     * True only when the user is not premium, the remote feature flag allows resume ads, and
     * onStop has set shouldDisplayResumeAd; for example, a non-premium user with the flag on who
     * has just put the app in the background gets true.
     */
    private boolean isToShowBackgroundAd()
    {
        boolean premium = SharedPrefs.isPremium(getApplicationContext());
        boolean flagEnable = FeatureFlagImpl.getInstance().showAdFromResumeEnabled();
        boolean bShowAdFromResume = shouldDisplayResumeAd;
        boolean adFromResumeEnabled = !premium && flagEnable && bShowAdFromResume;
        return adFromResumeEnabled;
    }

    @Override
    public void onActivityPaused(Activity activity)
    {
        Adjust.onPause();
        IronSource.onPause(activity);
    }

    @Override
    public void onActivityStopped(Activity activity)
    {
        // Read before the count drops, so a stop caused by a configuration change can be told
        // apart from the user leaving.
        isActivityChangingConfigurations = activity.isChangingConfigurations();
        activityReferences--;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState)
    {
    }

    @Override
    public void onActivityDestroyed(Activity activity)
    {

    }

    private void initializeParse()
    {
        // Gives each install an anonymous ParseUser without sign-up.
        ParseUser.enableAutomaticUser();
        // Subclasses are registered before Parse.initialize so that Parse returns these typed
        // objects for their classes.
        ParseObject.registerSubclass(Clips.class);
        ParseObject.registerSubclass(LocalClips.class);
        ParseObject.registerSubclass(PlayedClips.class);
        ParseObject.registerSubclass(LocalInventory.class);
        ParseObject.registerSubclass(SpecialButtons.class);
        ParseObject.registerSubclass(CustomButtons.class);
        // The local datastore is what allows clip objects to be pinned and unpinned, as
        // LocalButton does with unpinInBackground.
        Parse.initialize(new Parse.Configuration.Builder(this)
                .server(Constants.SERVER_URL)
                .applicationId(Constants.PARSE_APPLICATION_ID)
                .clientKey(Constants.PARSE_CLIENT_ID)
                .enableLocalDataStore().build());

    }
}
