// Stands in for the ad SDK's settings holder com.bytedance.sdk.openadsdk.core.h (used by
// openadsdk/j/a/b.java): d() gives the app's package name.
package com.bytedance.sdk.openadsdk.core;

public class h {
    private static final h instance = new h();

    public static h b() {
        return instance;
    }

    public String d() {
        return o.a().getPackageName();
    }
}
