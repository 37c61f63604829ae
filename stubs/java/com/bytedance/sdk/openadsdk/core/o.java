// Stands in for the ad SDK's com.bytedance.sdk.openadsdk.core.o (used by openadsdk/j/a/b.java): the
// application context of the running app.
package com.bytedance.sdk.openadsdk.core;

import android.app.ActivityThread;
import android.content.Context;

public class o {
    public static Context a() {
        return ActivityThread.currentApplication();
    }
}
