// Stands in for the ad SDK's logger com.bytedance.sdk.component.utils.l (used by openadsdk/j/a/b.java).
package com.bytedance.sdk.component.utils;

import android.util.Log;

public class l {
    public static void e(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }
}
