/*
 * Shows the splash layout and resolves which subscription product to use from remote config into
 * the shared Constants.Subscription_Sku. It then starts a BillingManager that saves the premium
 * flag through SharedPrefs, and after three seconds opens MainActivity and finishes itself. The
 * billing callbacks are asynchronous and are not awaited, so the flag may be written before or
 * after MainActivity starts. Only the stored preference carries the result forward.
 */
package com.dratafen;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.dratafen.instant.BillingManager;
import com.dratafen.instant.MainActivity;
import com.dratafen.instant.R;
import com.dratafen.instant.SharedPrefs;
import com.dratafen.instant.Subscription;
import com.dratafen.instant.utils.Constants;
import com.dratafen.instant.utils.FeatureFlagImpl;
import com.dratafen.instant.utils.Utils;

public class SplashActivity extends AppCompatActivity {
    String subscriptionSku = "premium";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // Runs before checkSubscription so that the product id read by the billing query is
        // already set.
        checkRemoteConfig();
        checkSubscription();

        // A Handler built without a Looper binds to the current thread, here the main thread, so
        // the Runnable runs on the UI thread after the delay.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent mainIntent = new Intent(SplashActivity.this, MainActivity.class);
                startActivity(mainIntent);
                // finish() removes the splash from the back stack, so Back from MainActivity does
                // not return here.
                finish();
            }
        }, 3000); // Delay for 3 seconds (3000 milliseconds)
    }
    /**
     * Maps the remote "Parameter" value to a product constant; e.g. "GPS006_yearly_low" selects
     * YEARLY_LOW, and any value not listed falls back to WEEKLY_HIGH, the same as
     * "GPS006_weekly_high".
     */
    public void checkRemoteConfig() {
        subscriptionSku = Utils.getRemoteconfig().getString("Parameter");

        if (subscriptionSku.equals("GPS006_monthly_low")) {
            Constants.Subscription_Sku = Constants.MONTHLY_LOW;
        }
        else if (subscriptionSku.equals("GPS006_p1y_yearly_high")) {
            Constants.Subscription_Sku = Constants.YEARLY_HIGH;
        } else if (subscriptionSku.equals("GPS006_yearly_low")) {
            Constants.Subscription_Sku = Constants.YEARLY_LOW;
        } else if (subscriptionSku.equals("GPS006_monthly_high")) {
            Constants.Subscription_Sku = Constants.MONTHLY_HIGH;
        }
        else if (subscriptionSku.equals("GPS006_weekly_high")) {
            Constants.Subscription_Sku = Constants.WEEKLY_HIGH;
        } else {
            Constants.Subscription_Sku = Constants.WEEKLY_HIGH;
        }

        Log.e("subscrition", Constants.Subscription_Sku + "valuess>>>>" + subscriptionSku);

    }

    public void checkSubscription() {
        BillingManager billingManager = new BillingManager(this, new BillingManager.Listener() {
            @Override
            public void onSubscriptionFetched(Subscription subscription) {
                // Net effect of both branches: premium is true only for a non-null subscription
                // that reports purchased. A null result, meaning no product details, and an
                // unpurchased subscription both store false.
                if (subscription == null || subscription.isPurchased()) {
                    SharedPrefs.setPremium(SplashActivity.this, subscription != null);
                } else {
                    SharedPrefs.setPremium(SplashActivity.this, false);
                }
            }
            @Override
            public void OnRestorePurchaseFetched(Subscription subscription) {
                // Same rule as above, applied to the restore path.
                if (subscription == null || subscription.isPurchased()) {
                    SharedPrefs.setPremium(SplashActivity.this, subscription != null);
                } else {
                    SharedPrefs.setPremium(SplashActivity.this, false);
                }

            }
        });
        billingManager.getSubscription();

    }
    /**
     * True only for users not marked premium while the open-ad feature flag is on.
     */
    private boolean isToShowOpenAd() {
        final boolean isInappPurchasedUser = SharedPrefs.isPremium(getApplicationContext());
        final boolean isClosedFlagEnabled  = FeatureFlagImpl.getInstance().showAdFromOpenEnabled();
        return !isInappPurchasedUser && isClosedFlagEnabled;
    }
}
