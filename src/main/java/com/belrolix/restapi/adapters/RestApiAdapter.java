package com.belrolix.restapi.adapters;

import com.belrolix.core.config.Config;
import com.belrolix.restapi.EndPointsApi;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit client of the REST endpoints on Config.SERVER. Plain Gson, so fields
 * without @Expose are read too.
 */
public class RestApiAdapter {

    public EndPointsApi connectRestApi() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Config.SERVER)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        return retrofit.create(EndPointsApi.class);
    }
}
