/*
 * Robolectric tests of the subscription screen, the splash screen and the application's start-up
 * and background handling, with billing answered by the project's billing stub. In that stub no
 * purchase is owned and every purchase flow ends unpaid, so these tests expect subscribe to leave
 * the user locked, restore to find no history, and the premium flag to be cleared. The splash test
 * writes a remote config file, sets the system property remoteconfig.file and refetches the
 * config, then undoes all three in finally so the default weekly product holds for the other
 * tests. Main's subscription prompt is checked through the shadow's started-for-result queue,
 * which each read consumes.
 */
package com.dratafen.instant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwnerInitializer;
import androidx.viewpager.widget.ViewPager;

import com.dratafen.SplashActivity;
import com.dratafen.instant.utils.Constants;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.parse.ParseQuery;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

public class SubscriptionTest extends AppCase {

    /** The subscription screen as MainActivity opens it, once the catalogue has answered. */
    static SubscriptionActivity startSubscription() {
        // The pricing text is filled only once the product details have answered, so a non-empty
        // text marks the screen as ready.
        SubscriptionActivity screen = Robolectric.buildActivity(SubscriptionActivity.class).setup().get();
        TextView pricing = screen.findViewById(R.id.pricing);
        assertTrue(runUntil(() -> pricing.getText().length() > 0, 60000));
        return screen;
    }

    @Test
    public void startUpOpensParseWithLocalDatastoreAndMarksBackground() throws Exception {
        InstantButtons app = (InstantButtons) RuntimeEnvironment.getApplication();
        LocalClips clip = new LocalClips();
        clip.put("clipName", "start-up");
        // Pinning a clip and finding it again from the local datastore shows that start-up opened
        // Parse with the local datastore.
        clip.pin();
        List<LocalClips> pinned = ParseQuery.getQuery(LocalClips.class).fromLocalDatastore().whereEqualTo("clipName", "start-up").find();
        assertEquals(1, pinned.size());

        // the phone installs the manifest's providers; Robolectric leaves that to the host
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        ActivityController<WebViewActivity> screen = Robolectric.buildActivity(WebViewActivity.class,
                WebViewActivity.getIntent(app, "t", "about:blank")).setup();
        // The flag is reset first so the final assertion can only pass if leaving the last screen
        // set it again.
        app.wasOnBackground = false;
        screen.pause().stop();
        // ProcessLifecycleOwner reports the stop only after a short delay, so time is let run
        // before its state is checked.
        run(1000);
        assertEquals(Lifecycle.State.CREATED, ProcessLifecycleOwner.get().getLifecycle().getCurrentState());
        assertTrue(app.wasOnBackground);
    }

    @Test
    public void splashTakesTheRemoteProductStoresPremiumAndOpensMain() throws Exception {
        File values = File.createTempFile("remote-config", ".properties");
        Files.write(values.toPath(), "Parameter=GPS006_monthly_low\n".getBytes());
        System.setProperty("remoteconfig.file", values.getPath());
        // The fetch makes the file's value active before the splash reads it.
        FirebaseRemoteConfig.getInstance().fetchAndActivate();
        try {
            // Premium is set first so the test can show the splash clears it, since the billing
            // stub owns no purchase.
            SharedPrefs.setPremium(RuntimeEnvironment.getApplication(), true);
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            assertEquals(Constants.MONTHLY_LOW, Constants.Subscription_Sku);
            run(500);
            assertFalse(SharedPrefs.isPremium(splash));
            // Nothing may start 500 ms in; the main screen is expected between then and 3100 ms
            // after setup.
            assertNull(shadowOf(splash).getNextStartedActivity());
            run(2600);
            assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
            assertTrue(splash.isFinishing());
        } finally {
            System.clearProperty("remoteconfig.file");
            FirebaseRemoteConfig.getInstance().fetchAndActivate();
            // The default weekly product is restored, which the pricing test expects.
            Constants.Subscription_Sku = Constants.WEEKLY_HIGH;
        }
    }

    @Test
    public void mainOpensTheSubscriptionScreenOnceAndFromTheUnlockEntry() {
        MainActivity main = startMain();
        ShadowActivity shadow = shadowOf(main);
        // The first started-for-result intent is the subscription prompt with request code 100.
        ShadowActivity.IntentForResult prompt = shadow.getNextStartedActivityForResult();
        assertEquals(SubscriptionActivity.class.getName(), prompt.intent.getComponent().getClassName());
        assertEquals(100, prompt.requestCode);
        // The rest of the queue is drained to check the prompt is not started a second time on the
        // same start.
        for (ShadowActivity.IntentForResult next; (next = shadow.getNextStartedActivityForResult()) != null; ) {
            assertFalse(next.intent.getComponent() != null && next.intent.getComponent().getClassName().equals(SubscriptionActivity.class.getName()));
        }

        View unlock = main.findViewById(R.id.btn_unlock_everything);
        assertEquals(View.VISIBLE, unlock.getVisibility());
        unlock.performClick();
        // The unlock entry opens the same screen with the same request code 100.
        assertEquals(100, shadow.getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void nonSubscriberSeesTheBannerAndStaysLocked() {
        MainActivity main = startMain();
        FrameLayout banner = main.findViewById(R.id.bannerContainer);
        // One child in the banner container means a banner was added for a user who has not paid.
        assertEquals(1, banner.getChildCount());
        assertFalse(SharedPrefs.isPremium(main));
        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_unlock_everything).getVisibility());
    }

    @Test
    public void subscriptionScreenShowsTheWeeklyPriceOverItsVideoAndTurnsSlides() {
        SubscriptionActivity screen = startSubscription();
        String pricing = ((TextView) screen.findViewById(R.id.pricing)).getText().toString();
        assertEquals("Free trial $1.49 per week Cancel anytime", pricing);
        VideoView video = screen.findViewById(R.id.video_view_background);
        assertTrue(shadowOf(video).getVideoURIString().contains(String.valueOf(R.raw.video_background_payment)));
        // Restore stays disabled here because premium is not set; the restore test enables it by
        // setting premium first.
        assertFalse(screen.findViewById(R.id.restorePurchases).isEnabled());

        ViewPager pager = screen.findViewById(R.id.pager);
        assertEquals(0, pager.getCurrentItem());
        // The slides start at 0 and are expected to advance to 1 without user input.
        assertTrue(runUntil(() -> pager.getCurrentItem() == 1, 60000));
    }

    @Test
    public void subscribeEndsUnpaid() {
        SubscriptionActivity screen = startSubscription();
        // The billing stub ends the flow with USER_CANCELED, so the screen must hide its progress
        // bar, stay open and leave the user locked.
        screen.findViewById(R.id.subscribe).performClick();
        run(500);
        assertEquals(View.GONE, screen.findViewById(R.id.progressBar).getVisibility());
        assertFalse(screen.isFinishing());
        assertFalse(SharedPrefs.isPremium(screen));
    }

    @Test
    public void restoreWithoutPurchaseSaysNoHistory() {
        // Premium is set first because the restore button is only enabled then.
        SharedPrefs.setPremium(RuntimeEnvironment.getApplication(), true);
        SubscriptionActivity screen = startSubscription();
        View restore = screen.findViewById(R.id.restorePurchases);
        assertTrue(restore.isEnabled());
        restore.performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.progressBarRestorePurchase).getVisibility());
        run(500);
        // The stub owns no purchase, so restore ends with the no-history toast and clears premium.
        assertEquals("No purchase history found", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, screen.findViewById(R.id.progressBarRestorePurchase).getVisibility());
        assertFalse(SharedPrefs.isPremium(screen));
    }

    @Test
    public void termsAndPrivacyOpenInTheWebView() {
        SubscriptionActivity screen = startSubscription();
        screen.findViewById(R.id.termsOfUse).performClick();
        Intent terms = shadowOf(screen).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), terms.getComponent().getClassName());
        assertEquals("https://vendor.example/Service_Terms.html", terms.getStringExtra("url"));
        screen.findViewById(R.id.privacyPolicy).performClick();
        assertEquals("https://vendor.example/privacy-policy-apps.html", shadowOf(screen).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void closeAndBackAreAllowedWhenTheAppInfoEndpointSaysSo() {
        // startSubscription is not used here, since the close button's visibility is set from the
        // app info endpoint and does not wait for pricing.
        SubscriptionActivity screen = Robolectric.buildActivity(SubscriptionActivity.class).setup().get();
        View close = screen.findViewById(R.id.close_subscription);
        assertTrue(runUntil(() -> close.getVisibility() == View.VISIBLE, 60000));
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        close.performClick();
        Intent main = shadowOf(screen).getNextStartedActivity();
        assertEquals("from_subscription_activity", main.getAction());
        // The default of true means a missing extra fails; main must be told explicitly not to
        // show the subscription again.
        assertFalse(main.getBooleanExtra("is_show_subscription", true));
    }

    @Test
    public void unlockedResultReloadsMain() {
        MainActivity main = startMain();
        Intent subscription = shadowOf(main).getNextStartedActivityForResult().intent;
        // A RESULT_OK for the subscription request is expected to toast, finish main and start it
        // again without animation.
        shadowOf(main).receiveResult(subscription, Activity.RESULT_OK, null);
        assertEquals("Unlocked subscription", ShadowToast.getTextOfLatestToast());
        assertTrue(main.isFinishing());
        Intent again = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), again.getComponent().getClassName());
        assertTrue((again.getFlags() & Intent.FLAG_ACTIVITY_NO_ANIMATION) != 0);
    }
}
