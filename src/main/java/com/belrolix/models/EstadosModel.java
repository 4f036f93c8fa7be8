/*
 * Maps the four numeric status ids to display labels, and reads or writes the current status id
 * through UserModel instead of storing it here.
 */
package com.belrolix.models;

import android.content.Context;

import java.util.HashMap;

public class EstadosModel {

    public static final int ESTADO_ID_DISPONIBLE = 1;
    public static final int ESTADO_ID_NODISPONIBLE = 2;
    public static final int ESTADO_ID_ENCURSO_CLIENTE = 3;
    public static final int ESTADO_ID_ENCURSO_DESTINO = 4;

    private HashMap<Integer, String> labels = null;
    private Context context = null;

    public EstadosModel(Context context){
        this.context = context;

        this.labels = new HashMap<>();
        this.labels.put(ESTADO_ID_DISPONIBLE, "Disponible");
        this.labels.put(ESTADO_ID_NODISPONIBLE, "No disponible");
        this.labels.put(ESTADO_ID_ENCURSO_CLIENTE, "En curso cliente");
        this.labels.put(ESTADO_ID_ENCURSO_DESTINO, "En curso destino");
    }

    public String getLabel(int id_estado){
        // Ids outside 1 to 4, such as 0 or 5, have no label and return null.
        if(this.labels.containsKey(id_estado)){
            return this.labels.get(id_estado);
        }
        return null;
    }

    public int getIdEstado(){
        // A new UserModel is built on each call, and setData() runs on it before the id is read.
        UserModel user = new UserModel(this.context);
        user.setData();
        return user.getIdEstado();
    }

    public void setIdEstado(int id_estado){
        UserModel user = new UserModel(this.context);
        user.setIdEstado(id_estado);
    }
}
