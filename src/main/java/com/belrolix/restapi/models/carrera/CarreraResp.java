/*
 * Holds one record as it is decoded from JSON by Gson. Each field is bound to a fixed JSON key by
 * @SerializedName, and three keys hold nested objects, decoded into Conductor, Vehiculo and
 * Estado. Gson fills the private fields directly by reflection and does not call the setters, so
 * the getters and setters serve only the app's own code. Nothing here checks or converts values:
 * missing keys stay null, and text values are kept exactly as received.
 */
package com.belrolix.restapi.models.carrera;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CarreraResp {

    @SerializedName("id_carrera")
    @Expose
    private Integer idCarrera;
    /**
     * The key is capitalised "Cliente", unlike the snake_case keys around it, and its object is
     * decoded into a Conductor. A lower-case "cliente" in the payload would not match and would
     * leave this field null.
     */
    @SerializedName("Cliente")
    @Expose
    private Conductor cliente;
    @SerializedName("id_cooperativa")
    @Expose
    private Integer idCooperativa;
    @SerializedName("id_operadora")
    @Expose
    private Integer idOperadora;
    @SerializedName("id_vehiculo")
    @Expose
    private Integer idVehiculo;
    @SerializedName("id_vehiculo_favorito")
    @Expose
    private Integer idVehiculoFavorito;
    /**
     * The integer fields are boxed Integer, so an absent or JSON-null key decodes as null rather
     * than 0. For example, a payload without "is_rating" leaves isRating null, and then
     * getIsRating() == 1 throws NullPointerException when it is unboxed.
     */
    @SerializedName("global")
    @Expose
    private Integer global;
    @SerializedName("cliente_taxipago")
    @Expose
    private Integer clienteTaxipago;
    @SerializedName("id_cliente")
    @Expose
    private Integer idCliente;
    @SerializedName("id_clientesdirecciones")
    @Expose
    private Integer idClientesdirecciones;
    /**
     * Text fields are kept as Strings with no parsing or trimming, so any format the server uses
     * reaches callers unchanged.
     */
    @SerializedName("ubicacion_cliente")
    @Expose
    private String ubicacionCliente;
    @SerializedName("direccion_cliente")
    @Expose
    private String direccionCliente;
    @SerializedName("direccion_inicio")
    @Expose
    private String direccionInicio;
    @SerializedName("zona_cliente")
    @Expose
    private String zonaCliente;
    @SerializedName("observacion_despacho")
    @Expose
    private String observacionDespacho;
    @SerializedName("observacion")
    @Expose
    private String observacion;
    @SerializedName("movil_sms")
    @Expose
    private String movilSms;
    /**
     * This field, estadoCarrera and the nested Estado object are filled from three separate keys.
     * No code here keeps them in agreement, so each reflects only what its own key carried.
     */
    @SerializedName("id_estado")
    @Expose
    private Integer idEstado;
    @SerializedName("estado_carrera")
    @Expose
    private Integer estadoCarrera;
    @SerializedName("despachado")
    @Expose
    private Integer despachado;
    @SerializedName("id_tipocarrera")
    @Expose
    private Integer idTipocarrera;
    @SerializedName("id_tipocancelacion")
    @Expose
    private Integer idTipocancelacion;
    /**
     * The four timestamps, together with fecha and hora below, are plain Strings. Callers must
     * parse them themselves, and a parse that assumes a pattern the server did not send will fail
     * in the caller, not during decoding.
     */
    @SerializedName("fecha_despacho")
    @Expose
    private String fechaDespacho;
    @SerializedName("fecha_asignacion")
    @Expose
    private String fechaAsignacion;
    @SerializedName("fecha_cliente_recogido")
    @Expose
    private String fechaClienteRecogido;
    @SerializedName("fecha_cliente_despachado")
    @Expose
    private String fechaClienteDespachado;
    @SerializedName("voucher")
    @Expose
    private String voucher;
    /**
     * The distance and the cost are Strings, not numbers, so arithmetic on them needs an explicit
     * parse, and that parse must handle null and empty values.
     */
    @SerializedName("km_recorridos")
    @Expose
    private String kmRecorridos;
    @SerializedName("costo_carrera")
    @Expose
    private String costoCarrera;
    /**
     * The date and the time of day arrive under separate keys. Combining them into one instant is
     * left to the caller.
     */
    @SerializedName("fecha")
    @Expose
    private String fecha;
    @SerializedName("hora")
    @Expose
    private String hora;
    @SerializedName("asignado_por")
    @Expose
    private Integer asignadoPor;
    @SerializedName("estado_registro")
    @Expose
    private Integer estadoRegistro;
    /**
     * This is an Integer, not a boolean, so any test on it has to compare numbers and allow for
     * null.
     */
    @SerializedName("is_rating")
    @Expose
    private Integer isRating;
    /**
     * The capitalised key "Vehiculo" holds a nested object, decoded as a Vehiculo reference. It is
     * null when the key is absent or JSON null, so callers must check it before dereferencing.
     */
    @SerializedName("Vehiculo")
    @Expose
    private Vehiculo vehiculo;
    /**
     * The capitalised key "Estado" holds a nested object with its own id and text. Like the other
     * nested fields it may be null.
     */
    @SerializedName("Estado")
    @Expose
    private Estado estado;
    /**
     * Kept as the raw String from the payload, with no unit conversion.
     */
    @SerializedName("tiempo_carrera")
    @Expose
    private String tiempoCarrera;
    /**
     * This field is declared last, but its accessors sit in the middle of the list. The order of
     * members has no effect on how Gson maps them.
     */
    @SerializedName("tipo_cobro")
    @Expose
    private Integer tipoCobro;

    /**
     * Returns the stored reference as is, and that may be null when the key was missing.
     */
    public Integer getIdCarrera() {
        return idCarrera;
    }

    /**
     * Like every setter here, it accepts null and does no validation. It only changes this object;
     * nothing is sent back to the server.
     */
    public void setIdCarrera(Integer idCarrera) {
        this.idCarrera = idCarrera;
    }

    public Integer getIdCooperativa() {
        return idCooperativa;
    }

    public void setIdCooperativa(Integer idCooperativa) {
        this.idCooperativa = idCooperativa;
    }

    public Integer getIdVehiculo() {
        return idVehiculo;
    }

    public void setIdVehiculo(Integer idVehiculo) {
        this.idVehiculo = idVehiculo;
    }

    public Integer getIdVehiculoFavorito() {
        return idVehiculoFavorito;
    }

    public void setIdVehiculoFavorito(Integer idVehiculoFavorito) {
        this.idVehiculoFavorito = idVehiculoFavorito;
    }

    public Integer getGlobal() {
        return global;
    }

    public void setGlobal(Integer global) {
        this.global = global;
    }

    public Integer getClienteTaxipago() {
        return clienteTaxipago;
    }

    public void setClienteTaxipago(Integer clienteTaxipago) {
        this.clienteTaxipago = clienteTaxipago;
    }

    public Integer getIdCliente() {
        return idCliente;
    }

    public void setIdCliente(Integer idCliente) {
        this.idCliente = idCliente;
    }

    public Integer getIdClientesdirecciones() {
        return idClientesdirecciones;
    }

    public void setIdClientesdirecciones(Integer idClientesdirecciones) {
        this.idClientesdirecciones = idClientesdirecciones;
    }

    public String getUbicacionCliente() {
        return ubicacionCliente;
    }

    public void setUbicacionCliente(String ubicacionCliente) {
        this.ubicacionCliente = ubicacionCliente;
    }

    public String getDireccionCliente() {
        return direccionCliente;
    }

    public void setDireccionCliente(String direccionCliente) {
        this.direccionCliente = direccionCliente;
    }

    public String getDireccionInicio() {
        return direccionInicio;
    }

    public void setDireccionInicio(String direccionInicio) {
        this.direccionInicio = direccionInicio;
    }

    public String getZonaCliente() {
        return zonaCliente;
    }

    public void setZonaCliente(String zonaCliente) {
        this.zonaCliente = zonaCliente;
    }

    public String getObservacionDespacho() {
        return observacionDespacho;
    }

    public void setObservacionDespacho(String observacionDespacho) {
        this.observacionDespacho = observacionDespacho;
    }

    public String getObservacion() {
        return observacion;
    }

    public void setObservacion(String observacion) {
        this.observacion = observacion;
    }

    public String getMovilSms() {
        return movilSms;
    }

    public void setMovilSms(String movilSms) {
        this.movilSms = movilSms;
    }

    public Integer getIdOperadora() {
        return idOperadora;
    }

    public void setIdOperadora(Integer idOperadora) {
        this.idOperadora = idOperadora;
    }

    /**
     * These accessors appear out of field order. Gson looks up fields by name and does not depend
     * on accessor placement.
     */
    public Integer getTipoCobro() {
        return tipoCobro;
    }

    public void setTipoCobro(Integer tipoCobro) {
        this.tipoCobro = tipoCobro;
    }

    public Integer getIdEstado() {
        return idEstado;
    }

    public void setIdEstado(Integer idEstado) {
        this.idEstado = idEstado;
    }

    public Integer getEstadoCarrera() {
        return estadoCarrera;
    }

    public void setEstadoCarrera(Integer estadoCarrera) {
        this.estadoCarrera = estadoCarrera;
    }

    public Integer getDespachado() {
        return despachado;
    }

    public void setDespachado(Integer despachado) {
        this.despachado = despachado;
    }

    public Integer getIdTipocarrera() {
        return idTipocarrera;
    }

    public void setIdTipocarrera(Integer idTipocarrera) {
        this.idTipocarrera = idTipocarrera;
    }

    public Integer getIdTipocancelacion() {
        return idTipocancelacion;
    }

    public void setIdTipocancelacion(Integer idTipocancelacion) {
        this.idTipocancelacion = idTipocancelacion;
    }

    public String getFechaDespacho() {
        return fechaDespacho;
    }

    public void setFechaDespacho(String fechaDespacho) {
        this.fechaDespacho = fechaDespacho;
    }

    public String getFechaAsignacion() {
        return fechaAsignacion;
    }

    public void setFechaAsignacion(String fechaAsignacion) {
        this.fechaAsignacion = fechaAsignacion;
    }

    public String getFechaClienteRecogido() {
        return fechaClienteRecogido;
    }

    public void setFechaClienteRecogido(String fechaClienteRecogido) {
        this.fechaClienteRecogido = fechaClienteRecogido;
    }

    public String getFechaClienteDespachado() {
        return fechaClienteDespachado;
    }

    public void setFechaClienteDespachado(String fechaClienteDespachado) {
        this.fechaClienteDespachado = fechaClienteDespachado;
    }

    public String getVoucher() {
        return voucher;
    }

    public void setVoucher(String voucher) {
        this.voucher = voucher;
    }

    public String getKmRecorridos() {
        return kmRecorridos;
    }

    public void setKmRecorridos(String kmRecorridos) {
        this.kmRecorridos = kmRecorridos;
    }

    public String getCostoCarrera() {
        return costoCarrera;
    }

    public void setCostoCarrera(String costoCarrera) {
        this.costoCarrera = costoCarrera;
    }

    public String getFecha() {
        return fecha;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public String getHora() {
        return hora;
    }

    public void setHora(String hora) {
        this.hora = hora;
    }

    public Integer getAsignadoPor() {
        return asignadoPor;
    }

    public void setAsignadoPor(Integer asignadoPor) {
        this.asignadoPor = asignadoPor;
    }

    public Integer getEstadoRegistro() {
        return estadoRegistro;
    }

    public void setEstadoRegistro(Integer estadoRegistro) {
        this.estadoRegistro = estadoRegistro;
    }

    /**
     * This may return null, so compare it with Integer.valueOf or check for null before unboxing.
     */
    public Integer getIsRating() {
        return isRating;
    }

    public void setIsRating(Integer isRating) {
        this.isRating = isRating;
    }

    /**
     * Returns the same nested instance that Gson created, so changes made through it show in this
     * record.
     */
    public Vehiculo getVehiculo() {
        return vehiculo;
    }

    public void setVehiculo(Vehiculo vehiculo) {
        this.vehiculo = vehiculo;
    }

    /**
     * The getter is named after the "Cliente" key but returns the Conductor type that the key is
     * decoded into.
     */
    public Conductor getCliente() {
        return cliente;
    }

    public void setCliente(Conductor cliente) {
        this.cliente = cliente;
    }

    /**
     * Returns the nested object from the "Estado" key, which is separate from the integer
     * getIdEstado.
     */
    public Estado getEstado() {
        return estado;
    }

    public void setEstado(Estado estado) {
        this.estado = estado;
    }

    public String getTiempoCarrera() {
        return tiempoCarrera;
    }

    /**
     * Stored as given, with no format check.
     */
    public void setTiempoCarrera(String tiempoCarrera) {
        this.tiempoCarrera = tiempoCarrera;
    }
}
