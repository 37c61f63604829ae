// Stands in for the ironSource SDK's ISBannerSize (com.ironsource.mediationsdk).
package com.ironsource.mediationsdk;

public class ISBannerSize {
    public static final ISBannerSize SMART = new ISBannerSize();
}
