/*
 * Holds one fare configuration as TaximetroModel reads it from the taximetro table: two ids, a
 * label, four float rates and the start and end times of the hour window the fare applies in.
 * Unlike TaximetroRoom it has no row id. A new instance has 0 in every number and null in every
 * string, and TaximetroModel.getDataTaximetro returns it in that state when no row matches the
 * current hour.
 */
package com.belrolix.models.taximetro;

public class Taximetro {
    private int id_taximetro;
    private int id_cooperativa;
    private String label;
    private float costo_arranque;
    private float minimo_espera;
    private float costo_kilometro;
    private float tarifa_minima;
    /**
     * Text of the inicio and final columns as stored, such as '06:30:00'; nothing here parses it,
     * and only its hour part is used when the row is selected in SQL.
     */
    private String time_inicio;
    private String time_final;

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

    public String getTime_inicio() {
        return time_inicio;
    }

    public void setTime_inicio(String time_inicio) {
        this.time_inicio = time_inicio;
    }

    public String getTime_final() {
        return time_final;
    }

    public void setTime_final(String time_final) {
        this.time_final = time_final;
    }
}
