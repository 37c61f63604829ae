// Stands in for the ad SDK's network helper com.bytedance.sdk.component.utils.o (used by
// openadsdk/j/a/b.java): the type of the active network, or "none".
package com.bytedance.sdk.component.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class o {
    public static String b(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info == null ? "none" : info.getTypeName();
    }
}
