/*
 * Plain mutable holder: a no-argument constructor plus a getter and setter for each of its eight
 * fields. Nothing is checked or derived, so the strings stay null and update stays false until
 * they are set.
 */
package com.belrolix.models;

/**
 * Data of a ride SMS: the message template and the values put into its placeholders. update
 * tells whether the sending is reported to the server.
 */
public class SmsData {

    /**
     * The template text. The other string fields carry the values meant for it, and this class
     * never substitutes them itself.
     */
    private String mensaje;
    private String cooperativa;
    private String pbx;
    private String unidad;
    private String conductor;
    private String autorizacion;
    private String movil;
    /**
     * A fresh instance leaves this false, so the sending is not reported unless a caller sets it.
     */
    private boolean update;

    public SmsData() {
    }

    public String getMensaje() {
        return mensaje;
    }

    public void setMensaje(String mensaje) {
        this.mensaje = mensaje;
    }

    public String getCooperativa() {
        return cooperativa;
    }

    public void setCooperativa(String cooperativa) {
        this.cooperativa = cooperativa;
    }

    public String getPbx() {
        return pbx;
    }

    public void setPbx(String pbx) {
        this.pbx = pbx;
    }

    public String getUnidad() {
        return unidad;
    }

    public void setUnidad(String unidad) {
        this.unidad = unidad;
    }

    public String getConductor() {
        return conductor;
    }

    public void setConductor(String conductor) {
        this.conductor = conductor;
    }

    public String getAutorizacion() {
        return autorizacion;
    }

    public void setAutorizacion(String autorizacion) {
        this.autorizacion = autorizacion;
    }

    public String getMovil() {
        return movil;
    }

    public void setMovil(String movil) {
        this.movil = movil;
    }

    public boolean isUpdate() {
        return update;
    }

    public void setUpdate(boolean update) {
        this.update = update;
    }
}
