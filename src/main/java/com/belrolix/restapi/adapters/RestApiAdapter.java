package com.belrolix.restapi.adapters;

import android.os.Handler;
import android.os.Looper;

import com.belrolix.core.config.Config;
import com.belrolix.restapi.EndPointsApi;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit client of the REST endpoints on Config.SERVER. Plain Gson, so fields
 * without @Expose are read too. Callbacks run on the main thread, as Retrofit does on a device;
 * set here so a plain JVM host (which Retrofit does not take for Android) does the same.
 */
public class RestApiAdapter {

    public EndPointsApi connectRestApi() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Config.SERVER)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build();
        return retrofit.create(EndPointsApi.class);
    }
}
