package com.ixletec.weather.forecast.models.Location;

/**
 * Coordinate pair of an Address; its two doubles form the forecast cache key.
 */
public class Location {
    private double lat;
    private double lng;

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }
}
