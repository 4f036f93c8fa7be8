/*
 * Fetches this device's unit record from the REST API by IMEI, stores the returned driver and
 * taximeter rows in the local database, and reports the outcome to a MainInterface view. loadData
 * is the entry point. It puts the view into an indeterminate progress state, then queues the
 * request without blocking. The Retrofit callback decides between onSuccess and onFailure. The
 * context passed to the constructor supplies the helper, the database instance and the string
 * resources that the callback uses later.
 */
package com.belrolix.novotaxi.presenters;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.belrolix.helpers.CommonHelper;
import com.belrolix.helpers.LogHelper;
import com.belrolix.models.AppLocalDatabase;
import com.belrolix.models.taximetro.TaximetroRoom;
import com.belrolix.models.unidad.UnidadRoom;
import com.belrolix.novotaxi.R;
import com.belrolix.novotaxi.views.MainInterface;
import com.belrolix.restapi.adapters.RestApiAdapter;
import com.belrolix.restapi.models.unidad.UnidadResponse;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainPresenter {
    private final String TAG = "MainPresenter";

    private MainInterface mainInterface;
    private CommonHelper helper;
    private AppLocalDatabase db;
    private Resources resources;
    private Context context;

    public MainPresenter(MainInterface mainInterface, Context context){
        this.mainInterface = mainInterface;
        this.context = context;
        this.resources = context.getResources();
        this.helper = new CommonHelper(context);
        this.db = AppLocalDatabase.getInstance(context);
    }

    /**
     * Each call sends a new request, so two calls run two requests and write to the database
     * twice.
     */
    public void loadData(){
        getDataInServer();
    }

    /*** GET DATA IN SERVER REMOTE*/
    private void getDataInServer(){
        // The request is keyed by the device IMEI and is built before the view is told that work
        // has started.
        final Call<UnidadResponse> unidadRequest = new RestApiAdapter().connectRestApi().getUnidad(helper.getImei());
        mainInterface.onProgress(true, 0, "");

        // enqueue returns at once and Retrofit delivers the callback on Android's main thread, so
        // the view methods below run on the UI thread.
        unidadRequest.enqueue(new Callback<UnidadResponse>() {
            @Override
            public void onResponse(Call<UnidadResponse> call, Response<UnidadResponse> response) {
                // There are three checks: a non-2xx status and a missing body both report an empty
                // message, while a body whose valid flag is false passes the server's own message
                // to the view.
                if (response.isSuccessful()){
                    if (response.body() != null){
                        if (response.body().getValid()) {
                            try {
                                //save data in database
                                UnidadRoom conductor = response.body().getConductor();
                                // The driver record is written before the taximeter rows. If this
                                // insert throws, the taximeter table is left untouched and the
                                // view gets "Error: " plus the exception message.
                                db.unidadDao().insert(conductor);

                                List<TaximetroRoom> taximetro = response.body().getTaximetro();
                                // The table is cleared only when the server sent at least one row,
                                // so an empty list keeps the stored rows. For example, three rows
                                // received means the table is cleared and three rows are inserted.
                                // A null list throws here and is reported through the catch.
                                if (taximetro.size() > 0) {
                                    db.taximetroDao().deleteAll();
                                    for (TaximetroRoom cts : taximetro) {
                                        db.taximetroDao().insertRow(cts);
                                    }
                                }


                                mainInterface.onSuccess("");
                            } catch (Exception e) {
                                e.printStackTrace();
                                mainInterface.onFailure("Error: " + e.getMessage());
                            }
                        } else {
                            mainInterface.onFailure(response.body().getMessage());
                        }
                    } else {
                        Log.e(TAG, "get noValid");
                        mainInterface.onFailure("");
                    }
                } else {
                    Log.e(TAG, "Response noValid");
                    mainInterface.onFailure("");
                }
            }

            @Override
            public void onFailure(Call<UnidadResponse> call, Throwable t) {
                //Unable to connect to server
                LogHelper.e(TAG, "Error request");
                // This runs when no HTTP response arrived at all, unlike the error statuses above,
                // and shows the localized connection-error message.
                mainInterface.onFailure(resources.getString(R.string.msg_error_server_connection));
            }
        });

    }

}
