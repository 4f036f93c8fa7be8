/*
 * Keeps one process-wide set of client values in an eagerly created singleton. save stores the
 * caller's ContentValues reference, get reads it whole or by key, and clear sets it to null until
 * the next save.
 */
package com.belrolix.models;

import android.content.ContentValues;

public class ClienteModel {

    public static String ID = "id";
    public static String MOVIL = "movil";
    public static String NOMBRES = "nombres";

    private static ClienteModel instance = new ClienteModel();
    private ContentValues _data = new ContentValues();

    public static ClienteModel getInstance(){
        return instance;
    }

    public void save(ContentValues data){
        this._data = data;
    }

    public ContentValues get(){
        return this._data;
    }

    public String get(String key){
        return this._data.getAsString(key);
    }

    public void clear(){
        this._data = null;
    }
}
