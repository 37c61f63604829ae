/*
 * Shows a paywall screen that loops a background video, auto-rotates a four-page feature carousel,
 * and lets the user buy or restore a subscription through BillingManager. onCreate starts the
 * video and billing, binds the views, builds the pager and its timer, then asks the server through
 * ApiClient whether a close button may appear. BillingManager answers through a Listener. An
 * unpurchased subscription fills the price line, while a purchased one stores premium in
 * SharedPrefs, may open MainActivity, and finishes with RESULT_OK. shouldAllowClose, set by the
 * server callback and read by onBackPressed, decides whether the user can leave without buying.
 */
package com.dratafen.instant;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dratafen.instant.utils.Constants;
import com.google.android.material.tabs.TabLayout;

import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SubscriptionActivity extends AppCompatActivity {
    ViewPager pager;
    TextView pricing;
    Button subscribeButton;
    TextView privacyPolicy;
    ProgressBar progressBar;
    ProgressBar progressBarRestorePurchase;
    TextView termsOfUse;
    TextView restorePurchases;
    ImageView close;
    BillingManager billingManager;
    TabLayout tabLayout;
    private VideoView videoHolder;
    /**
     * Advances the pager every four seconds. It is replaced by a new Timer whenever a page is
     * selected, because a cancelled java.util.Timer cannot be scheduled again.
     */
    private Timer viewPagerAnimationTimer;
    private Runnable viewPagerAnimation;

    public static final String ACTION_FROM_TUTORIAL = "ACTION_FROM_TUTORIAL";
    public static final String EXTRA_FROM_TUTORIAL = "EXTRA_FROM_TUTORIAL";
    /**
     * True only when the launching intent carries ACTION_FROM_TUTORIAL and the extra is true. In
     * that case a successful purchase or restore opens MainActivity before this screen finishes.
     */
    private boolean isFromTutorialScreen = false;

    /**
     * Starts false, so back and close are blocked; only queryCloseButtonState sets it to true.
     */
    private boolean shouldAllowClose = false;

    @Override
    protected void onCreate(Bundle savedInstaceState) {
        super.onCreate(savedInstaceState);

        setContentView(R.layout.activity_subscription_new);

        // The action is checked first, so intents built by getIntent(Context), which set no
        // action, always leave isFromTutorialScreen false.
        if (getIntent().getAction() != null && getIntent().getAction().equals(ACTION_FROM_TUTORIAL)) {
            isFromTutorialScreen = getIntent().getBooleanExtra(EXTRA_FROM_TUTORIAL, false);
        }

        // Billing starts before the views below are bound, so the listener's reads of pricing and
        // progressBar depend on fields assigned after initBillingManager returns.
        playBackgroundVideo();
        initBillingManager();

        pricing = findViewById(R.id.pricing);
        subscribeButton = findViewById(R.id.subscribe);
        progressBar = findViewById(R.id.progressBar);
        progressBarRestorePurchase = findViewById(R.id.progressBarRestorePurchase);
        termsOfUse = findViewById(R.id.termsOfUse);
        privacyPolicy = findViewById(R.id.privacyPolicy);
        restorePurchases = findViewById(R.id.restorePurchases);
        close = findViewById(R.id.close_subscription);
        tabLayout = findViewById(R.id.tabLayout);
        setupPager();
        setupPagerAnimationHandler();

        // Restore purchases stays tappable only when SharedPrefs already marks the user premium.
        // Otherwise its label is redrawn in gray and it is made both unclickable and disabled.
        if (SharedPrefs.isPremium(this)) {
            restorePurchases.setClickable(true);
        } else {
            restorePurchases.setText(Html.fromHtml(getColoredSpanned(getString(R.string.restore_purchase), "#808080")));
            restorePurchases.setClickable(false);
            restorePurchases.setEnabled(false);
        }

        queryCloseButtonState();
        setOnPremiumClickListener();
        setOnPrivacyPolicyClickListener();
        setOnTermsOfUseClickListener();
        setOnCloseClickListener();
        setOnRestorePurchasesClickListener();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Back presses are ignored until the server reply enables closing, so without the close
        // button the user cannot leave this screen by going back.
        if (shouldAllowClose) {
            super.onBackPressed();
        }
    }

    private void playBackgroundVideo() {
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        videoHolder = findViewById(R.id.video_view_background);
        Uri video = Util.getUriFromRawFile(this, R.raw.video_background_payment);
        videoHolder.setVideoURI(video);
        // Playback starts in the prepared callback, and the completion callback starts it again,
        // so the clip loops for as long as the activity is alive.
        videoHolder.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                videoHolder.start();
            }
        });
        videoHolder.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                videoHolder.start();
            }
        });
    }

    @Override
    protected void onDestroy() {
        videoHolder.pause();
        super.onDestroy();
    }

    private void initBillingManager() {
        billingManager = new BillingManager(this, new BillingManager.Listener() {
            @Override
            public void onSubscriptionFetched(Subscription subscription) {
                // Hiding the spinner is wrapped in a try, so an exception here does not skip the
                // price or purchase handling below.
                try {
                    progressBar.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A null subscription only hides the spinner; the price line and premium flag stay
                // unchanged.
                if (subscription != null) {
                    String freeTrial = getColoredSpanned(getString(R.string.free_trial), "#FF0000");
                    String cancelAnytime = getColoredSpanned(getString(R.string.cancel_anytime), "#FFFFFF");
                    if (!subscription.isPurchased()) {
                        SharedPrefs.setPremium(SubscriptionActivity.this, false);
                        String price = getColoredSpanned(subscription.getPrice(), "#FFFFFF");
                        String subscriptionPeriod = "";
                        // The period word comes from the product id: both monthly ids give month,
                        // both yearly ids give year, and any other id falls to week. For an
                        // unpurchased monthly plan, the line becomes the red trial note, price,
                        // month and cancel note, each in its own font tag and joined by spaces.
                        switch (subscription.getSkuDetails().getProductId()) {
                            case Constants.MONTHLY_HIGH:
                            case Constants.MONTHLY_LOW:
                                subscriptionPeriod = getColoredSpanned(getString(R.string.month), "#FFFFFF");
                                break;
                            case Constants.YEARLY_HIGH:
                            case Constants.YEARLY_LOW:
                                subscriptionPeriod = getColoredSpanned(getString(R.string.year), "#FFFFFF");
                                break;
                            default:
                                subscriptionPeriod = getColoredSpanned(getString(R.string.week), "#FFFFFF");
                        }
                        pricing.setText(Html.fromHtml(freeTrial + " " + price + " " + subscriptionPeriod + " " + cancelAnytime));
                    } else {
                        // On a purchase, the premium flag is stored, and RESULT_OK lets a caller
                        // that used startActivityForResult see the success.
                        SharedPrefs.setPremium(SubscriptionActivity.this, true);
                        if (isFromTutorialScreen) {
                            Log.e("dev_", "open activity");
                            Intent intent = new Intent(SubscriptionActivity.this, MainActivity.class);
                            intent.setAction("from_subscription_activity");
                            intent.putExtra("is_show_subscription", false);
                            startActivity(intent);
                        }
                        setResult(RESULT_OK);
                        finish();
                        Log.e("dev_", "finish1");
                    }
                }
            }

            @Override
            public void OnRestorePurchaseFetched(Subscription subscription) {
                // UI changes in this callback go through runOnUiThread, unlike those in
                // onSubscriptionFetched.
                runOnUiThread(() -> {
                    progressBarRestorePurchase.setVisibility(View.GONE);
                });
                // A purchased subscription follows the same success path as in
                // onSubscriptionFetched. Anything else, including null, clears the premium flag
                // and shows a toast.
                if (subscription != null && subscription.isPurchased()) {
                    SharedPrefs.setPremium(SubscriptionActivity.this, true);
                    if (isFromTutorialScreen) {
                        Intent intent = new Intent(SubscriptionActivity.this, MainActivity.class);
                        intent.setAction("from_subscription_activity");
                        intent.putExtra("is_show_subscription", false);
                        startActivity(intent);
                    }
                    setResult(RESULT_OK);
                    finish();
                    Log.e("dev_", "finish2");
                } else {
                    SharedPrefs.setPremium(SubscriptionActivity.this, false);
                    runOnUiThread(() -> {
                        Toast.makeText(SubscriptionActivity.this, "No purchase history found", Toast.LENGTH_LONG).show();
                    });
                }
            }
        });
        billingManager.getSubscription();
    }

    private void queryCloseButtonState() {
        // In onResponse any exception is swallowed and the close button stays hidden, for example
        // a null body or a null skip value. A network failure reaches the empty onFailure with the
        // same result.
        new ApiClient(this).getAppInfo().enqueue(new Callback<AppInfo>() {
            @Override
            public void onResponse(Call<AppInfo> call, Response<AppInfo> response) {
                try {
                    // Only the exact string "false" enables closing; any other value leaves both
                    // back and close blocked.
                    if (response.body().getSkipReg().equals("false")) {
                        shouldAllowClose = true;
                        close.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void onFailure(Call<AppInfo> call, Throwable t) {

            }
        });
    }

    private void setupPagerAnimationHandler() {
        viewPagerAnimationTimer = new Timer();
        // TimerTask runs on the timer's own thread, so the page change is posted to the pager's UI
        // thread. The first tick comes 4000 ms after scheduling, then one every 4000 ms.
        viewPagerAnimationTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (pager != null)
                    pager.post(new Runnable() {
                        @Override
                        public void run() {
                            int newItem = pager.getCurrentItem() + 1;
                            // Wraps after the last page: from item 3, newItem is 4 and is reset to
                            // 0. This matches the four features built in setupPager.
                            if (newItem == 4) {
                                newItem = 0;
                            }
                            pager.setCurrentItem(newItem, true);
                        }
                    });
            }
        }, 4000, 4000);
    }

    private void setupPager() {
        pager = findViewById(R.id.pager);
        // Four entries; this count must stay in step with the wrap value 4 in
        // setupPagerAnimationHandler.
        List<OnlineFeature> features = Arrays.asList(
                new OnlineFeature(R.string.subscription_feature1, R.drawable.slide_1),
                new OnlineFeature(R.string.subscription_feature2, R.drawable.slide_2),
                new OnlineFeature(R.string.subscription_feature3, R.drawable.slide_3),
                new OnlineFeature(R.string.subscription_feature4, R.drawable.slide_4)
        );
        OnlineFeaturesAdapter onlineFeaturesAdapter = new OnlineFeaturesAdapter(getSupportFragmentManager(), features);
        pager.setAdapter(onlineFeaturesAdapter);
        pager.setPageTransformer(true, new ZoomOutPageTransformer());
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Any page selection, from the timer or a swipe, cancels the running timer and
                // schedules a fresh one. So the next automatic move comes a full four seconds
                // after the last change.
                if (viewPagerAnimationTimer != null) {
                    viewPagerAnimationTimer.cancel();
                }
                setupPagerAnimationHandler();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // setupWithViewPager creates one tab per adapter page, which the loop below then spaces.
        tabLayout.setupWithViewPager(pager);
        try {
            // Reaches each tab view through the TabLayout's first child and gives it a 10-pixel
            // right margin. Any cast or null error is ignored and leaves the default spacing.
            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                View tab = ((ViewGroup) tabLayout.getChildAt(0)).getChildAt(i);
                ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) tab.getLayoutParams();
                p.setMargins(0, 0, 10, 0);
                tab.requestLayout();
            }
        } catch (Exception e) {
            // Nothing to do if exception
        }
    }

    private void setOnPremiumClickListener() {
        subscribeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap starts the purchase only when the button has label text. The spinner shown
                // here is the same one onSubscriptionFetched hides.
                if (!subscribeButton.getText().toString().isEmpty()) {
                    billingManager.purchasePremium(SubscriptionActivity.this);
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void setOnTermsOfUseClickListener() {
        termsOfUse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(WebViewActivity.getIntent(SubscriptionActivity.this, getString(R.string.subscription_terms_of_use), "https://vendor.example/Service_Terms.html"));
            }
        });
    }

    private void setOnRestorePurchasesClickListener() {
        restorePurchases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // progressBarRestorePurchase is hidden again only in OnRestorePurchaseFetched.
                billingManager.restorePurchase();
                progressBarRestorePurchase.setVisibility(View.VISIBLE);
            }
        });
    }

    private void setOnCloseClickListener() {
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When this activity is the only one in its task, MainActivity is launched first
                // so that finishing does not empty the task. No result is set here, so a caller
                // receives the default RESULT_CANCELED.
                if (isTaskRoot()) {
                    Intent intent = new Intent(SubscriptionActivity.this, MainActivity.class);
                    intent.setAction("from_subscription_activity");
                    intent.putExtra("is_show_subscription", false);
                    startActivity(intent);
                }
                finish();
                Log.e("dev_", "finish3");
            }
        });
    }

    private void setOnPrivacyPolicyClickListener() {
        privacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(WebViewActivity.getIntent(SubscriptionActivity.this, getString(R.string.subscription_privacy_policy), "https://vendor.example/privacy-policy-apps.html"));
            }
        });
    }

    /**
     * Returns a plain intent with no action or extras, so a screen opened this way never redirects
     * to MainActivity after a purchase.
     */
    public static Intent getIntent(Context context) {
        Intent intent = new Intent(context, SubscriptionActivity.class);
        return intent;
    }

    /**
     * Wraps text in an HTML font tag for Html.fromHtml. For example, ("Year", "#FFFFFF") gives
     * <font color=#FFFFFF>Year</font>. The text is inserted unescaped.
     */
    private String getColoredSpanned(String text, String color) {
        return "<font color=" + color + ">" + text + "</font>";
    }

    /**
     * Builds one OnlineFeatureFragment per position from that feature's text and image resources.
     * FragmentStatePagerAdapter can destroy off-screen fragments and call getItem again when they
     * return.
     */
    private class OnlineFeaturesAdapter extends FragmentStatePagerAdapter {
        List<OnlineFeature> features;

        public OnlineFeaturesAdapter(FragmentManager fm, List<OnlineFeature> features) {
            super(fm);
            this.features = features;
        }

        @Override
        public OnlineFeatureFragment getItem(int position) {
            return OnlineFeatureFragment.getInstance(features.get(position).textResource, features.get(position).imageResource);
        }

        @Override
        public int getCount() {
            return features.size();
        }
    }
}
