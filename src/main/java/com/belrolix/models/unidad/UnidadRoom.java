package com.belrolix.models.unidad;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Index;
import android.arch.persistence.room.PrimaryKey;

/**
 * Because of the unique index, an insert or update that repeats an existing id_conductor fails
 * under OR ABORT; insert in the DAO avoids this by clearing the table first.
 */
@Entity(tableName = "conductor",
        indices = @Index( value = "id_conductor", unique = true))
public class UnidadRoom {

    //CLASE QUE CONTIENE LA ESTRUCTURA DE LA TABLA

    @PrimaryKey(autoGenerate = true)
    private int id;
    /**
     * Covered by the unique index. Unlike id it gets no nullif, so 0 is stored as a real value and
     * only one row may hold it.
     */
    private int id_conductor;
    private int id_cooperativa;
    private int id_vehiculo;
    /**
     * String fields left null are stored as SQL NULL and come back as null, so code that reads
     * them must allow for null.
     */
    private String nombre;
    private String identificacion;
    private String imei;
    private String gcmcode;
    private String turnos_dias;
    private String amonestacion;
    /**
     * Plain int columns cannot hold null here: a value that was never set is stored and read back
     * as 0.
     */
    private int id_estado;
    private String ubicacion;
    private String numero_vehiculo;
    private String modelo_vehiculo;
    private String cooperativa_nombre;
    private String cooperativa_pbx;
    /**
     * These four ints are stored and read as they are, and nothing in this class limits them to a
     * range.
     */
    private int multi_carreras;
    private int carrera_pactada;
    private int mostrar_direccion;
    private int sms_desde_dispositivo;
    private String sms_unidad_en_camino;
    private String sms_unidad_en_sitio;
    /**
     * Floats are bound as doubles and read back with getFloat, so they keep float precision of
     * about seven significant digits.
     */
    private float costo_transaccion;
    private float costo_taximetro;
    private float creditos;
    private String movil;
    private String actualizacion;

    /**
     * Returns the primary key. After getUnidad it holds the stored key, while a new object holds 0
     * until a value is set.
     */
    public int getId() {
        return id;
    }

    /**
     * Leave id at 0 before inserting to let SQLite choose the key; a non-zero id is stored as
     * given and must not clash with an existing row. For update, id selects which row is
     * rewritten.
     */
    public void setId(int id) {
        this.id = id;
    }

    public int getId_conductor() {
        return id_conductor;
    }

    public void setId_conductor(int id_conductor) {
        this.id_conductor = id_conductor;
    }

    public int getId_cooperativa() {
        return id_cooperativa;
    }

    public void setId_cooperativa(int id_cooperativa) {
        this.id_cooperativa = id_cooperativa;
    }

    public int getId_vehiculo() {
        return id_vehiculo;
    }

    public void setId_vehiculo(int id_vehiculo) {
        this.id_vehiculo = id_vehiculo;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getIdentificacion() {
        return identificacion;
    }

    public void setIdentificacion(String identificacion) {
        this.identificacion = identificacion;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getGcmcode() {
        return gcmcode;
    }

    public void setGcmcode(String gcmcode) {
        this.gcmcode = gcmcode;
    }

    public String getTurnos_dias() {
        return turnos_dias;
    }

    public void setTurnos_dias(String turnos_dias) {
        this.turnos_dias = turnos_dias;
    }

    public String getAmonestacion() {
        return amonestacion;
    }

    public void setAmonestacion(String amonestacion) {
        this.amonestacion = amonestacion;
    }

    public int getId_estado() {
        return id_estado;
    }

    public void setId_estado(int id_estado) {
        this.id_estado = id_estado;
    }

    public String getUbicacion() {
        return ubicacion;
    }

    public void setUbicacion(String ubicacion) {
        this.ubicacion = ubicacion;
    }

    public String getNumero_vehiculo() {
        return numero_vehiculo;
    }

    public void setNumero_vehiculo(String numero_vehiculo) {
        this.numero_vehiculo = numero_vehiculo;
    }

    public String getModelo_vehiculo() {
        return modelo_vehiculo;
    }

    public void setModelo_vehiculo(String modelo_vehiculo) {
        this.modelo_vehiculo = modelo_vehiculo;
    }

    public String getCooperativa_nombre() {
        return cooperativa_nombre;
    }

    public void setCooperativa_nombre(String cooperativa_nombre) {
        this.cooperativa_nombre = cooperativa_nombre;
    }

    public String getCooperativa_pbx() {
        return cooperativa_pbx;
    }

    public void setCooperativa_pbx(String cooperativa_pbx) {
        this.cooperativa_pbx = cooperativa_pbx;
    }

    public int getMulti_carreras() {
        return multi_carreras;
    }

    public void setMulti_carreras(int multi_carreras) {
        this.multi_carreras = multi_carreras;
    }

    public int getCarrera_pactada() {
        return carrera_pactada;
    }

    public void setCarrera_pactada(int carrera_pactada) {
        this.carrera_pactada = carrera_pactada;
    }

    public int getMostrar_direccion() {
        return mostrar_direccion;
    }

    public void setMostrar_direccion(int mostrar_direccion) {
        this.mostrar_direccion = mostrar_direccion;
    }

    public int getSms_desde_dispositivo() {
        return sms_desde_dispositivo;
    }

    public void setSms_desde_dispositivo(int sms_desde_dispositivo) {
        this.sms_desde_dispositivo = sms_desde_dispositivo;
    }

    public String getSms_unidad_en_camino() {
        return sms_unidad_en_camino;
    }

    public void setSms_unidad_en_camino(String sms_unidad_en_camino) {
        this.sms_unidad_en_camino = sms_unidad_en_camino;
    }

    public String getSms_unidad_en_sitio() {
        return sms_unidad_en_sitio;
    }

    public void setSms_unidad_en_sitio(String sms_unidad_en_sitio) {
        this.sms_unidad_en_sitio = sms_unidad_en_sitio;
    }

    public float getCosto_transaccion() {
        return costo_transaccion;
    }

    public void setCosto_transaccion(float costo_transaccion) {
        this.costo_transaccion = costo_transaccion;
    }

    public float getCosto_taximetro() {
        return costo_taximetro;
    }

    public void setCosto_taximetro(float costo_taximetro) {
        this.costo_taximetro = costo_taximetro;
    }

    public float getCreditos() {
        return creditos;
    }

    public void setCreditos(float creditos) {
        this.creditos = creditos;
    }

    public String getMovil() {
        return movil;
    }

    public void setMovil(String movil) {
        this.movil = movil;
    }

    public String getActualizacion() {
        return actualizacion;
    }

    public void setActualizacion(String actualizacion) {
        this.actualizacion = actualizacion;
    }
}
