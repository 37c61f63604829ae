// Stands in for the ad SDK's marker annotation com.bytedance.JProtect (used by openadsdk/j/a/b.java).
package com.bytedance;

public @interface JProtect {
}
