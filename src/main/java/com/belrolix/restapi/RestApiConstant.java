/*
 * Holds the service root address and the relative paths joined onto it.
 */
package com.belrolix.restapi;

public class RestApiConstant {

    public static final String ROOT = "https://api.example:30035/";
    static final String HISTORIAL = "history";
    static final String UNIDAD = "unidad";
}
