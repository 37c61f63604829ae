// Stands in for the legacy Firebase 2.x client (com.firebase.client.Firebase): it only keeps the context.
package com.firebase.client;

import android.content.Context;

public class Firebase {
    private static Context androidContext;

    public static void setAndroidContext(Context context) {
        androidContext = context.getApplicationContext();
    }
}
