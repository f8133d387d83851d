/*
 * A geocoded place whose coordinates are kept as text and form its storage key.
 */
package com.ixletec.weather.forecast.models;

public class GeoPlace {
    public String latitude;
    public String longitude;
    public String full_address_name;
    public String short_address_name;
}
