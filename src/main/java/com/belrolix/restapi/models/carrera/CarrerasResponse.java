package com.belrolix.restapi.models.carrera;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson body of the history endpoint. A missing "carreras" key leaves the list null.
 */
public class CarrerasResponse {

    @SerializedName("valid")
    @Expose
    private Boolean valid;
    @SerializedName("carreras")
    @Expose
    private List<CarreraResp> carreras = null;

    public Boolean getValid() {
        return valid;
    }

    public List<CarreraResp> getCarreras() {
        return carreras;
    }
}
