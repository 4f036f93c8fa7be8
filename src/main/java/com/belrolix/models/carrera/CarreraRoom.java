/*
 * Room entity stored as the carreras table, with one column per private field, read and written by
 * Room through the public getters and setters. CarreraDao inserts, updates and deletes these
 * objects and reads them back ordered by fecha. Apart from seven int columns, every value is kept
 * as text, and no format is checked on any of them.
 */
package com.belrolix.models.carrera;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

@Entity( tableName = "carreras" )

public class CarreraRoom {

    /**
     * Left at 0 on a new object, so SQLite assigns the next row id on insert. CarreraDao.insert
     * returns that new row id, and it has to be copied back with setId before update or delete can
     * match this row.
     */
    @PrimaryKey(autoGenerate = true)
    private int id;

    /**
     * Kept apart from id: CarreraDao.get and deleteById look rows up by this value. Nothing here
     * makes it unique, so with duplicates get returns just one of them because of its LIMIT 1.
     */
    private int id_carrera;

    private int id_cliente;

    private int tipo_carrera;

    /**
     * Compared for equality by CarreraDao.getByStatus.
     */
    private int estado_carrera;

    private int medicion_carrera;

    private int cliente_reservas;

    private String cliente;

    private String direccion;

    private String ubicacion;

    private String direccion_destino;

    private String destino;

    private String movil;

    private String tiempo_duracion;

    private String kms;

    private String tipo_cobro;

    private String ubicacion_inicio;

    private String direccion_inicio;

    private String fecha_recepcion;

    /**
     * Sort key for getCarreras and getByStatus. As a String column it sorts as text, so
     * newest-first order holds only if every value uses a fixed-width, year-first format.
     */
    private String fecha;

    private String fecha_inicio;

    private String observacion;

    /**
     * Stored as text, like kms and tiempo_duracion. Nothing here parses or checks it, so any
     * numeric handling is up to whoever reads it.
     */
    private String costo;

    private String voucher;

    private String costo_tmp;

    /**
     * These accessors have to keep names that match their fields, since Room maps each private
     * field to its column through them.
     */
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }


    public int getId_carrera() {
        return id_carrera;
    }


    public void setId_carrera(int id_carrera) {
        this.id_carrera = id_carrera;
    }


    public int getId_cliente() {
        return id_cliente;
    }


    public void setId_cliente(int id_cliente) {
        this.id_cliente = id_cliente;
    }


    public int getTipo_carrera() {
        return tipo_carrera;
    }


    public void setTipo_carrera(int tipo_carrera) {
        this.tipo_carrera = tipo_carrera;
    }


    public int getEstado_carrera() {
        return estado_carrera;
    }


    public void setEstado_carrera(int estado_carrera) {
        this.estado_carrera = estado_carrera;
    }


    public int getMedicion_carrera() {
        return medicion_carrera;
    }


    public void setMedicion_carrera(int medicion_carrera) {
        this.medicion_carrera = medicion_carrera;
    }


    public int getCliente_reservas() {
        return cliente_reservas;
    }


    public void setCliente_reservas(int cliente_reservas) {
        this.cliente_reservas = cliente_reservas;
    }


    public String getCliente() {
        return cliente;
    }


    public void setCliente(String cliente) {
        this.cliente = cliente;
    }


    public String getDireccion() {
        return direccion;
    }


    public void setDireccion(String direccion) {
        this.direccion = direccion;
    }


    public String getUbicacion() {
        return ubicacion;
    }


    public void setUbicacion(String ubicacion) {
        this.ubicacion = ubicacion;
    }


    public String getMovil() {
        return movil;
    }


    public void setMovil(String movil) {
        this.movil = movil;
    }


    public String getTiempo_duracion() {
        return tiempo_duracion;
    }


    public void setTiempo_duracion(String tiempo_duracion) {
        this.tiempo_duracion = tiempo_duracion;
    }


    public String getKms() {
        return kms;
    }


    public void setKms(String kms) {
        this.kms = kms;
    }


    public String getTipo_cobro() {
        return tipo_cobro;
    }


    public void setTipo_cobro(String tipo_cobro) {
        this.tipo_cobro = tipo_cobro;
    }


    public String getUbicacion_inicio() {
        return ubicacion_inicio;
    }


    public void setUbicacion_inicio(String ubicacion_inicio) {
        this.ubicacion_inicio = ubicacion_inicio;
    }


    public String getDireccion_inicio() {
        return direccion_inicio;
    }


    public void setDireccion_inicio(String direccion_inicio) {
        this.direccion_inicio = direccion_inicio;
    }


    public String getFecha_recepcion() {
        return fecha_recepcion;
    }


    public void setFecha_recepcion(String fecha_recepcion) {
        this.fecha_recepcion = fecha_recepcion;
    }


    public String getFecha() {
        return fecha;
    }


    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public String getObservacion() {
        return observacion;
    }


    public void setObservacion(String observacion) {
        this.observacion = observacion;
    }


    public String getCosto() {
        return costo;
    }


    public void setCosto(String costo) {
        this.costo = costo;
    }


    public String getVoucher() {
        return voucher;
    }


    public void setVoucher(String voucher) {
        this.voucher = voucher;
    }


    public String getFecha_inicio() {
        return fecha_inicio;
    }


    public void setFecha_inicio(String fecha_inicio) {
        this.fecha_inicio = fecha_inicio;
    }

    public String getCosto_tmp() {
        return costo_tmp;
    }


    public void setCosto_tmp(String costo_tmp) {
        this.costo_tmp = costo_tmp;
    }

    public String getDireccion_destino() { return direccion_destino; }

    public void setDireccion_destino(String direccion_destino) { this.direccion_destino = direccion_destino; }

    public String getDestino() {
        return destino;
    }

    public void setDestino(String destino) {
        this.destino = destino;
    }
}
