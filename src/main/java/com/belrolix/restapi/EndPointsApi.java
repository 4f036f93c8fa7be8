package com.belrolix.restapi;

import com.belrolix.restapi.models.carrera.CarrerasResponse;
import com.belrolix.restapi.models.unidad.UnidadResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;

public interface EndPointsApi {

    /**
     * The IMEI goes out as the USER-IMEI header. Both dates are sent unchanged as fini and fend.
     */
    @GET(RestApiConstant.HISTORIAL)
    Call<CarrerasResponse> getHistory(@Header("USER-IMEI") String imei,
                                                 @Query("fini") String  fechaInicio,
                                                 @Query("fend") String  fechaFin);

    @GET(RestApiConstant.UNIDAD)
    Call<UnidadResponse> getUnidad(@Header("USER-IMEI") String imei);
}
