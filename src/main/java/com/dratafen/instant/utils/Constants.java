package com.dratafen.instant.utils;

public class Constants {

    // Subscription products; the SKU constants are compile-time constants because they are case labels.
    public static final String MONTHLY_LOW = "premium_low_growp";
    public static final String MONTHLY_HIGH = "high_monthly_sub";
    public static final String YEARLY_LOW = "low_year_sub";
    public static final String YEARLY_HIGH = "premium";
    public static final String WEEKLY_HIGH = "high_weekly_sub";

    // The product offered; remote config may switch it to one of the above.
    public static String Subscription_Sku = WEEKLY_HIGH;

    // Backend on the local machine.
    public static final String SERVER_URL = "http://127.0.0.1:1337/parse/";
    public static final String PARSE_APPLICATION_ID = "instantbuttons";
    public static final String PARSE_CLIENT_ID = "instantbuttons-client";
    public static final String RESET_PASSWORD_SERVER_URL = SERVER_URL + "requestPasswordReset";
    public static final String APP_INFO_SERVER_URL = "http://127.0.0.1:1337/";

    // Placeholders: no real attribution or ad account is used.
    public static final String ADJUST_APP_TOKEN = "adjust-app-token";
    public static final String IRON_SOURCE_AD_APP_KEY = "ironsource-app-key";

    // Remote config keys.
    public static final String GPS006_BANNER_UPDATE = "GPS006_BANNER_UPDATE";
    public static final String GPS006_BANNER_UPDATE_MANDATORY = "GPS006_BANNER_UPDATE_MANDATORY";
    public static final String GPS006_LATEST_VERSION_CODE = "GPS006_LATEST_VERSION_CODE";
    public static final String GPS006_RATE_US_TRIGGER = "GPS006_RATE_US_TRIGGER";
    public static final String GPS006_SHOW_AD_FROM_OPEN = "GPS006_SHOW_AD_FROM_OPEN";
    public static final String GPS006_SHOW_AD_FROM_RESUME = "GPS006_SHOW_AD_FROM_RESUME";
    public static final String GPS006_RATE_ENABLED = "GPS006_RATE_ENABLED";
}
