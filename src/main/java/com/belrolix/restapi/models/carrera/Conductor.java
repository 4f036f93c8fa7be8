/*
 * Holds the nested person object that Gson decodes from the "Cliente" key of a CarreraResp. Its
 * fields are bound to snake_case or lower-case keys, filled by reflection, and left null when
 * absent. The accessors only read and replace those references, with no validation.
 */
package com.belrolix.restapi.models.carrera;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Conductor {

    /**
     * Integers are boxed, so a missing id or state stays null, and unboxing that null into an int
     * throws NullPointerException.
     */
    @SerializedName("id_conductor")
    @Expose
    private Integer idConductor;
    @SerializedName("id_cooperativa")
    @Expose
    private Integer idCooperativa;
    /**
     * The avatar is kept as whatever String the payload carries, with no URL or format check.
     */
    @SerializedName("avatar")
    @Expose
    private String avatar;
    @SerializedName("identificacion")
    @Expose
    private String identificacion;
    @SerializedName("nombres")
    @Expose
    private String nombres;
    @SerializedName("apellidos")
    @Expose
    private String apellidos;
    @SerializedName("movil")
    @Expose
    private String movil;
    /**
     * This Integer "estado" is unrelated to the Estado class, and no code links the two.
     */
    @SerializedName("estado")
    @Expose
    private Integer estado;

    public Integer getIdConductor() {
        return idConductor;
    }

    public void setIdConductor(Integer idConductor) {
        this.idConductor = idConductor;
    }

    public Integer getIdCooperativa() {
        return idCooperativa;
    }

    public void setIdCooperativa(Integer idCooperativa) {
        this.idCooperativa = idCooperativa;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getIdentificacion() {
        return identificacion;
    }

    public void setIdentificacion(String identificacion) {
        this.identificacion = identificacion;
    }

    public String getNombres() {
        return nombres;
    }

    public void setNombres(String nombres) {
        this.nombres = nombres;
    }

    public String getApellidos() {
        return apellidos;
    }

    public void setApellidos(String apellidos) {
        this.apellidos = apellidos;
    }

    public String getMovil() {
        return movil;
    }

    public void setMovil(String movil) {
        this.movil = movil;
    }

    public Integer getEstado() {
        return estado;
    }

    public void setEstado(Integer estado) {
        this.estado = estado;
    }

}
