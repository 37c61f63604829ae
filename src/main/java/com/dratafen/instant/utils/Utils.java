/*
 * Hands every caller the process-wide Firebase Remote Config instance.
 */
package com.dratafen.instant.utils;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

public class Utils {

    public static FirebaseRemoteConfig getRemoteconfig() {
        return FirebaseRemoteConfig.getInstance();
    }
}
