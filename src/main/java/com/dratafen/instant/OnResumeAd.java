/*
 * Callback contract with a single method, run when an ad has finished loading.
 */
package com.dratafen.instant;

public interface OnResumeAd
{
    public void onAdLoaded();
}
