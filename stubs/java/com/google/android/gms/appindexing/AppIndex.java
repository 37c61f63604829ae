// Stands in for the legacy App Indexing AppIndex (com.google.android.gms.appindexing). There is no
// index service here: a started or ended view is written to the log.
package com.google.android.gms.appindexing;

import android.util.Log;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public class AppIndex {
    public static final Api API = new Api("AppIndex.API");
    public static final AppIndexApi AppIndexApi = new AppIndexApi();

    public static class AppIndexApi {
        public void start(GoogleApiClient client, Action action) {
            Log.d("AppIndex", "start " + action.type + " " + action.name + " " + action.appUri);
        }

        public void end(GoogleApiClient client, Action action) {
            Log.d("AppIndex", "end " + action.type + " " + action.name + " " + action.appUri);
        }
    }
}
