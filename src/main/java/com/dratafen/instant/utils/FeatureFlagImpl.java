/*
 * Exposes three boolean switches from remote config through one lazily created shared instance.
 * Each getter reads its key from the remote config instance that Utils returns, and nothing is
 * cached here.
 */
package com.dratafen.instant.utils;

/**
 * Feature switches read from remote config; a key that was never fetched reads false.
 */
public class FeatureFlagImpl {

    private static FeatureFlagImpl instance;

    /**
     * Synchronized, so two threads making the first call at the same time still end up with one
     * shared instance.
     */
    public static synchronized FeatureFlagImpl getInstance() {
        if (instance == null) {
            instance = new FeatureFlagImpl();
        }
        return instance;
    }

    public boolean showAdFromOpenEnabled() {
        // The switch is read again on every call, so the result follows whatever values the remote
        // config holds at that moment.
        return Utils.getRemoteconfig().getBoolean(Constants.GPS006_SHOW_AD_FROM_OPEN);
    }

    public boolean showAdFromResumeEnabled() {
        return Utils.getRemoteconfig().getBoolean(Constants.GPS006_SHOW_AD_FROM_RESUME);
    }

    public boolean rateIsEnable() {
        return Utils.getRemoteconfig().getBoolean(Constants.GPS006_RATE_ENABLED);
    }
}
