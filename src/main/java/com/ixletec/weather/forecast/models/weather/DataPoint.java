package com.ixletec.weather.forecast.models.weather;

/** One hour or one day; time in unix seconds, temperatures in F. */
public class DataPoint {
    /**
     * Public fields filled by Gson from the hourly and daily lists of a response.
     */
    public long time;
    public String icon;
    public double temperature;
    public double temperatureMax;
    public double temperatureMin;
}
