/*
 * Holds one saved place as Gson decodes it from JSON; it has no setters, so its fields come only
 * from that decoding.
 */
package com.ixletec.weather.forecast.models.Location;

/** A saved place in the geocoding form: formatted_address and geometry.location. */
public class Address {
    private String formatted_address;
    private Geometry geometry;

    public String getFormatted_address() {
        return formatted_address;
    }

    public Geometry getGeometry() {
        return geometry;
    }
}
