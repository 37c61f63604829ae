// Stands in for the Google Mobile Ads SDK's InitializationStatus (com.google.android.gms.ads.initialization).
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
    @Override
    public String toString() {
        return "no adapters";
    }
}
