// Stands in for the ad SDK's string decoder com.bytedance.sdk.openadsdk.core.g.b.c.a (used by
// openadsdk/j/a/b.java). It decodes nothing: it returns its argument unchanged.
package com.bytedance.sdk.openadsdk.core.g.b.c;

public class a {
    public static String c$a1696943319824dc(String s) {
        return s;
    }
}
