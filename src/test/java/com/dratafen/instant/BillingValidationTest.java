package com.dratafen.instant;

import static org.junit.Assert.assertFalse;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BillingValidationTest {

    @Test
    public void purchaseIsRefusedWithoutThePublicKey() {
        String json = "{\"productId\":\"high_weekly_sub\",\"purchaseState\":0}";
        assertFalse(BillingValidation.verifyPurchase("high_weekly_sub", json, "c2lnbmF0dXJl"));
    }
}
