package com.belrolix.models;

/**
 * Zone assigned to the unit and its turn in it (0 = no turn). Stored by ZonaAsignadaModel.
 */
public class ZonaAsignada {

    private int turno;
    private String zona;

    public ZonaAsignada() {
    }

    public ZonaAsignada(int turno, String zona) {
        this.turno = turno;
        this.zona = zona;
    }

    public int getTurno() {
        return turno;
    }

    public void setTurno(int turno) {
        this.turno = turno;
    }

    public String getZona() {
        return zona;
    }

    public void setZona(String zona) {
        this.zona = zona;
    }
}
