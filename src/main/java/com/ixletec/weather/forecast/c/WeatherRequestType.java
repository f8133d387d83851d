package com.ixletec.weather.forecast.c;

/** Who asked for a forecast, handed back with the answer. */
public enum WeatherRequestType {
    NOTIFI_WEATHER, WIDGET_WEATHER
}
