/*
 * Fetches the ride history for a date range from the REST API and moves a HistoryInterface view
 * through its loading, list, empty and error states. loadData starts at most one request at a
 * time, guarded by the inLoaderRequest flag. That flag is set just before the asynchronous call
 * and cleared in both Retrofit callbacks. The request sends the device id from CommonHelper and
 * the params' start and end dates. getUser refreshes and returns the UserModel built in the
 * constructor.
 */
package com.belrolix.core.Historial.presenters;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.belrolix.core.Historial.views.HistoryInterface;
import com.belrolix.helpers.CommonHelper;
import com.belrolix.helpers.LogHelper;
import com.belrolix.models.UserModel;
import com.belrolix.models.historial.HistorialParams;
import com.belrolix.novotaxi.R;
import com.belrolix.restapi.adapters.RestApiAdapter;
import com.belrolix.restapi.models.carrera.CarrerasResponse;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HistoryPresenter {

    private final String TAG = "HistoryPresenter";

    private HistoryInterface historyInterface;
    private Context context;
    private Resources resources;
    private CommonHelper helper;

    private UserModel userModel;


    public HistoryPresenter(HistoryInterface historyInterface, Context context) {
        this.historyInterface = historyInterface;
        this.context = context;
        this.resources = context.getResources();
        helper = new CommonHelper(context);
        userModel = new UserModel(this.context);
    }

    /**
     * Set when a request is enqueued and cleared when it completes or fails; a loadData call made
     * while it is true is dropped, not queued.
     */
    private boolean inLoaderRequest = false;

    public void loadData(HistorialParams params) {
        if (!inLoaderRequest) {
            getDataServer(params);
        }
    }

    /**
     * Reloads the model's fields through setData, then returns the same instance every time.
     */
    public UserModel getUser() {
        userModel.setData();
        return userModel;
    }

    private void getDataServer(HistorialParams params) {
        Call<CarrerasResponse> call = new RestApiAdapter().connectRestApi().getHistory(helper.getImei(), params.getFechaInicial(), params.getFechaFinal());

        // The progress callback runs before enqueue, so the view shows loading even if the
        // response arrives quickly.
        historyInterface.onProgress(true, 0, "");
        inLoaderRequest = true;

        call.enqueue(new Callback<CarrerasResponse>() {
            @Override
            public void onResponse(Call<CarrerasResponse> call, Response<CarrerasResponse> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        // A body whose valid flag is false counts as an empty result: the list is
                        // cleared and onSuccess is reported, not onFailure.
                        if (response.body().getValid() == true) {
                            try {
                                List carreras = response.body().getCarreras();
                                // A null or empty list clears the view instead of building an
                                // adapter, and still counts as success.
                                if (carreras != null && carreras.size() > 0) {
                                    Log.e(TAG, "Historial recibido: " + carreras.size());
                                    historyInterface.setAdapter(historyInterface.makeAdapter(carreras));
                                    historyInterface.makeRecyclerLayout();
                                    historyInterface.onSuccess("");
                                } else {
                                    Log.e(TAG, "Sin resultados");
                                    historyInterface.clearList();
                                    historyInterface.onSuccess("");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                // Any exception while building the adapter or layout is reported
                                // as a failure; the flag is still reset after this block.
                                historyInterface.onFailure("");
                            }
                        } else {
                            historyInterface.clearList();
                            historyInterface.onSuccess("");
                        }
                    } else {
                        Log.e(TAG, "Response noValid");
                        historyInterface.clearList();
                        historyInterface.onFailure("");
                    }
                } else {
                    Log.e(TAG, "Response noValid");
                    historyInterface.clearList();
                    historyInterface.onFailure("");
                }
                // Reset after every branch of onResponse, so the next loadData can proceed.
                inLoaderRequest = false;
            }

            @Override
            public void onFailure(Call<CarrerasResponse> call, Throwable t) {
                LogHelper.e(TAG, "Error request");
                inLoaderRequest = false;
                historyInterface.clearList();
                // Only a transport failure passes a message string; the response branches pass an
                // empty one.
                historyInterface.onFailure(resources.getString(R.string.msg_error_server_connection));
            }
        });
    }

}
