// Stands in for the ad SDK's device helper com.bytedance.sdk.openadsdk.utils.ab (used by
// openadsdk/j/a/b.java): OS version, language and time zone of this device.
package com.bytedance.sdk.openadsdk.utils;

import android.os.Build;

import java.util.Locale;
import java.util.TimeZone;

public class ab {
    public static String e() {
        return Build.VERSION.RELEASE;
    }

    public static String c() {
        return Locale.getDefault().getLanguage();
    }

    public static String g() {
        return TimeZone.getDefault().getID();
    }
}
