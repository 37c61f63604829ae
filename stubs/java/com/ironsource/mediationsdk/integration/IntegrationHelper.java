// Stands in for the ironSource SDK's IntegrationHelper (com.ironsource.mediationsdk.integration).
package com.ironsource.mediationsdk.integration;

import android.app.Activity;
import android.util.Log;

public class IntegrationHelper {
    public static void validateIntegration(Activity activity) {
        Log.d("IntegrationHelper", "no mediation adapters in this build");
    }
}
