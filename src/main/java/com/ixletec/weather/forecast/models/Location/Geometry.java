package com.ixletec.weather.forecast.models.Location;

/**
 * Wraps an Address's coordinates, matching the nested geometry object in JSON.
 */
public class Geometry {
    private Location location;

    public Location getLocation() {
        return location;
    }
}
