// Stands in for the ad SDK's com.com.bytedance.overseas.sdk.b.a (used by openadsdk/j/a/b.java):
// b() gives an id made at random once per process.
package com.com.bytedance.overseas.sdk.b;

import java.util.UUID;

public class a {
    private static final a instance = new a();
    private final String id = UUID.randomUUID().toString();

    public static a a() {
        return instance;
    }

    public String b() {
        return id;
    }
}
