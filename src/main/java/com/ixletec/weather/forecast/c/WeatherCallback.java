/*
 * Receives the body or the failure of one forecast request, tagged with its request type; on
 * failure, code is the HTTP status, or -1 for an I/O error.
 */
package com.ixletec.weather.forecast.c;

/** Answers of a WeatherRequestTask, on the main thread. */
public interface WeatherCallback {
    /** key is the "lat,lng" asked for. */
    void onWeatherRequest(WeatherRequestType weatherRequestType, String result, String key);

    void onWeatherError(WeatherRequestType weatherRequestType, int code, String error);
}
