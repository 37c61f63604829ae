package com.dratafen.instant;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

public class BillingValidation {

    /**
     * The app's Play licence public key (base64 X.509). It is not known here, so it stays empty
     * and every purchase is refused.
     */
    private static final String BASE_64_ENCODED_PUBLIC_KEY = "";

    /**
     * True only when signature is a valid SHA1withRSA signature of originalJson under the app's
     * public key.
     */
    public static boolean verifyPurchase(String productId, String originalJson, String signature) {
        if (TextUtils.isEmpty(BASE_64_ENCODED_PUBLIC_KEY) || TextUtils.isEmpty(originalJson) || TextUtils.isEmpty(signature)) {
            Log.e("BillingValidation", "Purchase not verified: " + productId);
            return false;
        }
        try {
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(BASE_64_ENCODED_PUBLIC_KEY, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            verifier.update(originalJson.getBytes("UTF-8"));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            Log.e("BillingValidation", "Signature check failed: " + e.getMessage());
            return false;
        }
    }
}
