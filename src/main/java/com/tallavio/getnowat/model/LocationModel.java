package com.tallavio.getnowat.model;

import java.io.Serializable;

/**
 * The chosen place. Callers read and write the public fields directly. It is kept as JSON under
 * LOCATION_DATA in the session and travels back from the places screen under "result", so it is
 * Serializable. The coordinates stay 0.0 until a caller sets them.
 */
public class LocationModel implements Serializable {

    public String address;
    public String city;
    public String country;
    public double latitude;
    public double longitude;

    public LocationModel() {
    }
}
