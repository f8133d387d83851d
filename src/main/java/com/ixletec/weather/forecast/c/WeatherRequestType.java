/*
 * Tags each forecast request and its callback with the service that sent it.
 */
package com.ixletec.weather.forecast.c;

public enum WeatherRequestType {
    NOTIFI_WEATHER, WIDGET_WEATHER
}
