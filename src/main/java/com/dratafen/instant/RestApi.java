/*
 * Retrofit interface that requests app info as JSON from the base URL root, passing the app name
 * as the "app" query parameter.
 */
package com.dratafen.instant;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Query;

public interface RestApi {

    @GET("/")
    @Headers({
            "Accept: application/json",
            "Content-Type: application/json"
    })
    Call<AppInfo> getAppInfo(@Query("app") String appname);

}
