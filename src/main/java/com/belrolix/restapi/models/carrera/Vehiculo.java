package com.belrolix.restapi.models.carrera;

/**
 * Gson model of the "Vehiculo" object of a ride. No field of it is read.
 */
public class Vehiculo {
}
