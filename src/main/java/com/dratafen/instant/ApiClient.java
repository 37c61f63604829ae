package com.dratafen.instant;

import android.content.Context;

import com.dratafen.instant.utils.Constants;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

    private final RestApi restApi;
    private final String appName;

    public ApiClient(Context context) {
        // The app is named by its label, or by its package when it has none.
        CharSequence label = context.getApplicationInfo().loadLabel(context.getPackageManager());
        appName = label != null && label.length() > 0 ? label.toString() : context.getPackageName();
        restApi = new Retrofit.Builder()
                .baseUrl(Constants.APP_INFO_SERVER_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(RestApi.class);
    }

    public Call<AppInfo> getAppInfo() {
        return restApi.getAppInfo(appName);
    }
}
