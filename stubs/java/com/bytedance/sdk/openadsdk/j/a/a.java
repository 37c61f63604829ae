// Stands in for the ad SDK's interface com.bytedance.sdk.openadsdk.j.a.a, which b.java implements.
package com.bytedance.sdk.openadsdk.j.a;

import org.json.JSONObject;

public interface a {
    JSONObject a();
}
