// Stands in for the ad SDK's string decoder com.bytedance.sdk.openadsdk.core.model.h (used by
// openadsdk/j/a/b.java). It decodes nothing: it returns its argument unchanged.
package com.bytedance.sdk.openadsdk.core.model;

public class h {
    public static String h1696943319984dc(String s) {
        return s;
    }
}
