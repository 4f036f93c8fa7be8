/*
 * Plain holder for one historial row, with every field as a String.
 * HistorialTable.getByAutorizacion builds it with the no-argument constructor and fills it through
 * the setters, one per column of the historial table, in the same order as HistorialTable.CAMPOS.
 */
package com.belrolix.models.historial;

public class Historial {

    private String autorizacion;

    private String cliente;

    private String fecha_asignacion;

    private String fecha_inicio;

    private String fecha_final;

    private String hora;

    private String tipo_cobro;

    private String voucher;

    private String kms;

    private String direccion;

    private String tiempo_carrera;

    private String costo_carrera;

    /**
     * Used when reading from the table. If no row matches, all fields stay null.
     */
    public Historial() {}

    /**
     * Arguments follow the column order of HistorialTable.CAMPOS. Since all twelve are Strings,
     * swapping two still compiles and silently puts values in the wrong fields.
     */
    public Historial(String autorizacion, String cliente, String fecha_asignacion, String fecha_inicio, String fecha_final, String hora, String tipo_cobro, String voucher, String kms, String direccion, String tiempo_carrera, String costo_carrera) {
        this.autorizacion = autorizacion;
        this.cliente = cliente;
        this.fecha_asignacion = fecha_asignacion;
        this.fecha_inicio = fecha_inicio;
        this.fecha_final = fecha_final;
        this.hora = hora;
        this.tipo_cobro = tipo_cobro;
        this.voucher = voucher;
        this.kms = kms;
        this.direccion = direccion;
        this.tiempo_carrera = tiempo_carrera;
        this.costo_carrera = costo_carrera;
    }

    public String getAutorizacion() {
        return autorizacion;
    }

    public void setAutorizacion(String autorizacion) {
        this.autorizacion = autorizacion;
    }

    public String getCliente() {
        return cliente;
    }

    public void setCliente(String cliente) {
        this.cliente = cliente;
    }

    public String getFecha_asignacion() {
        return fecha_asignacion;
    }

    public void setFecha_asignacion(String fecha_asignacion) {
        this.fecha_asignacion = fecha_asignacion;
    }

    public String getFecha_inicio() {
        return fecha_inicio;
    }

    public void setFecha_inicio(String fecha_inicio) {
        this.fecha_inicio = fecha_inicio;
    }

    public String getFecha_final() {
        return fecha_final;
    }

    public void setFecha_final(String fecha_final) {
        this.fecha_final = fecha_final;
    }

    public String getHora() {
        return hora;
    }

    public void setHora(String hora) {
        this.hora = hora;
    }

    /**
     * The table declares tipo_cobro as an int column and HistorialModel stores it as an int, but
     * here it is text, read through Cursor.getString.
     */
    public String getTipo_cobro() {
        return tipo_cobro;
    }

    public void setTipo_cobro(String tipo_cobro) {
        this.tipo_cobro = tipo_cobro;
    }

    public String getVoucher() {
        return voucher;
    }

    public void setVoucher(String voucher) {
        this.voucher = voucher;
    }

    public String getKms() {
        return kms;
    }

    public void setKms(String kms) {
        this.kms = kms;
    }

    public String getDireccion() {
        return direccion;
    }

    public void setDireccion(String direccion) {
        this.direccion = direccion;
    }

    public String getTiempo_carrera() {
        return tiempo_carrera;
    }

    public void setTiempo_carrera(String tiempo_carrera) {
        this.tiempo_carrera = tiempo_carrera;
    }

    /**
     * Also text, so summing costs, as HistorialModel.save does, needs a parse that can fail on
     * non-numeric values.
     */
    public String getCosto_carrera() {
        return costo_carrera;
    }

    public void setCosto_carrera(String costo_carrera) {
        this.costo_carrera = costo_carrera;
    }
}
