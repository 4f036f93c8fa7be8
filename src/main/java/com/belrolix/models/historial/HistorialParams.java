/*
 * An immutable pair of date strings fixed by the constructor. Their format is not checked here, so
 * callers must pass them already formatted.
 */
package com.belrolix.models.historial;

/**
 * Date range ("yyyy-MM-dd") of a history request.
 */
public class HistorialParams {

    private String fechaInicial;
    private String fechaFinal;

    public HistorialParams(String fechaInicial, String fechaFinal) {
        this.fechaInicial = fechaInicial;
        this.fechaFinal = fechaFinal;
    }

    public String getFechaInicial() {
        return fechaInicial;
    }

    public String getFechaFinal() {
        return fechaFinal;
    }
}
