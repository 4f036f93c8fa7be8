package com.belrolix.models.taximetro;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Index;
import android.arch.persistence.room.PrimaryKey;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The unique index allows only one row per id_taximetro, so the INSERT OR ABORT in
 * TaximetroDao_Impl fails on a repeat.
 */
@Entity(tableName = "taximetro", indices = {@Index(value = {"id_taximetro"}, unique = true)})
public class TaximetroRoom {
    // Leave it at 0 on a new object: the insert binds 0 through nullif, so SQLite assigns the id.
    @PrimaryKey(autoGenerate = true)
    private int id;
    private int id_taximetro;
    private int id_cooperativa;
    private String label;
    private float costo_arranque;
    private float minimo_espera;
    private float costo_kilometro;
    private float tarifa_minima;
    // @ColumnInfo sets the table column name, and @SerializedName sets the JSON key. @Expose marks
    // the field for a Gson instance that serializes only exposed fields.
    @ColumnInfo(name = "inicio")
    @SerializedName("inicio")
    @Expose
    private String fechaInicio;
    @ColumnInfo(name = "final")
    @SerializedName("final")
    @Expose
    private String fechaFinal;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId_taximetro() {
        return id_taximetro;
    }

    public void setId_taximetro(int id_taximetro) {
        this.id_taximetro = id_taximetro;
    }

    public int getId_cooperativa() {
        return id_cooperativa;
    }

    public void setId_cooperativa(int id_cooperativa) {
        this.id_cooperativa = id_cooperativa;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public float getCosto_arranque() {
        return costo_arranque;
    }

    public void setCosto_arranque(float costo_arranque) {
        this.costo_arranque = costo_arranque;
    }

    public float getMinimo_espera() {
        return minimo_espera;
    }

    public void setMinimo_espera(float minimo_espera) {
        this.minimo_espera = minimo_espera;
    }

    public float getCosto_kilometro() {
        return costo_kilometro;
    }

    public void setCosto_kilometro(float costo_kilometro) {
        this.costo_kilometro = costo_kilometro;
    }

    public float getTarifa_minima() {
        return tarifa_minima;
    }

    public void setTarifa_minima(float tarifa_minima) {
        this.tarifa_minima = tarifa_minima;
    }

    public String getFechaInicio() {
        return fechaInicio;
    }

    public void setFechaInicio(String fechaInicio) {
        this.fechaInicio = fechaInicio;
    }

    public String getFechaFinal() {
        return fechaFinal;
    }

    public void setFechaFinal(String fechaFinal) {
        this.fechaFinal = fechaFinal;
    }
}
