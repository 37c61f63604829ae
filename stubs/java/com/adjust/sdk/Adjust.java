// Stands in for the Adjust v4 SDK's Adjust (com.adjust.sdk). Nothing is sent: it only keeps the
// configuration and whether the app is in the foreground.
package com.adjust.sdk;

public class Adjust {
    private static AdjustConfig config;
    private static boolean resumed;

    public static void onCreate(AdjustConfig adjustConfig) {
        config = adjustConfig;
    }

    public static void onResume() {
        resumed = true;
    }

    public static void onPause() {
        resumed = false;
    }
}
