/*
 * Marks the weekly product as paid through BillingClient.setPaid, opens the subscription screen,
 * waits for its price and taps subscribe. It then checks that the app stays locked: the spinner is
 * hidden, the screen stays open and the user is not premium. The test class sits in
 * BillingClient's package so it can reach setPaid.
 */
package com.android.billingclient.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.dratafen.instant.AppCase;
import com.dratafen.instant.R;
import com.dratafen.instant.SharedPrefs;
import com.dratafen.instant.SubscriptionActivity;
import com.dratafen.instant.utils.Constants;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.List;

/** Here, in the stand-in's package, a test may mark the product paid in the store (setPaid). */
public class PaidPurchaseTest extends AppCase {

    @After
    public void forgetPurchases() throws Exception {
        // The paid list is a private static field, so it is read by reflection with a null
        // receiver. Clearing it after each test keeps a purchase marked in one test from leaking
        // into the next.
        Field paid = BillingClient.class.getDeclaredField("paid");
        paid.setAccessible(true);
        ((List<?>) paid.get(null)).clear();
    }

    @Test
    public void paidPurchaseWithoutValidSignatureKeepsTheAppLocked() {
        BillingClient.setPaid(Constants.WEEKLY_HIGH);
        SubscriptionActivity screen = Robolectric.buildActivity(SubscriptionActivity.class).setup().get();
        TextView pricing = screen.findViewById(R.id.pricing);
        // Polls for up to 60 s until the product's price appears in the pricing text.
        assertTrue(runUntil(() -> pricing.getText().toString().contains("$1.49"), 60000));

        screen.findViewById(R.id.subscribe).performClick();
        // Gives the purchase flow half a second of real and looper time before the screen's state
        // is checked.
        run(500);
        assertEquals(View.GONE, screen.findViewById(R.id.progressBar).getVisibility());
        assertFalse(screen.isFinishing());
        assertFalse(SharedPrefs.isPremium(screen));
    }
}
