package com.ixletec.weather.forecast.models;

/**
 * Wind speed units, matching WeatherHelper's conversions from miles per hour.
 */
public enum WindSpeed {
    Kmh, Ms, Knot, Fts
}
