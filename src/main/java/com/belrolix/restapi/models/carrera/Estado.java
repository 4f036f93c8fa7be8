/*
 * Decodes the nested "Estado" object into a boxed Integer id and its text. Either field is null
 * when its key is missing.
 */
package com.belrolix.restapi.models.carrera;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Estado {
    @SerializedName("id_estadocarrera")
    @Expose
    private Integer idEstadocarrera;
    @SerializedName("estado")
    @Expose
    private String estado;

    public Integer getIdEstadocarrera() {
        return idEstadocarrera;
    }

    public void setIdEstadocarrera(Integer idEstadocarrera) {
        this.idEstadocarrera = idEstadocarrera;
    }

    public String getEstado() {
        return estado;
    }

    public void setEstado(String estado) {
        this.estado = estado;
    }
}
