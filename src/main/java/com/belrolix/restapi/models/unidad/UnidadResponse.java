/*
 * Holds one server reply about a unit, for Gson. Each field is filled from the JSON key named in
 * its SerializedName, and Expose keeps it when Gson is set to skip fields without that annotation.
 * Boxed types let an absent key stay null rather than zero or false. The taximetro list starts
 * null and stays so unless the reply has that key or setTaximetro is called.
 */
package com.belrolix.restapi.models.unidad;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.belrolix.models.taximetro.TaximetroRoom;
import com.belrolix.models.unidad.UnidadRoom;

import java.util.List;

public class UnidadResponse {

    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("result")
    @Expose
    private Integer result;
    @SerializedName("valid")
    @Expose
    private Boolean valid;

    /**
     * The conductor object is read into a UnidadRoom, so its JSON keys must match that class's
     * fields.
     */
    @SerializedName("conductor")
    @Expose
    private UnidadRoom conductor;
    @SerializedName("taximetro")
    @Expose
    private List<TaximetroRoom> taximetro = null;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public UnidadRoom getConductor() {
        return conductor;
    }

    public void setConductor(UnidadRoom conductor) {
        this.conductor = conductor;
    }

    public List<TaximetroRoom> getTaximetro() {
        return taximetro;
    }

    public void setTaximetro(List<TaximetroRoom> taximetro) {
        this.taximetro = taximetro;
    }

    public Integer getResult() {
        return result;
    }

    public void setResult(Integer result) {
        this.result = result;
    }

    public Boolean getValid() {
        return valid;
    }

    public void setValid(Boolean valid) {
        this.valid = valid;
    }
}
