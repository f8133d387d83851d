package com.ixletec.weather.forecast.models.weather;

/**
 * Current conditions decoded by Gson; temperature is passed to formatTemperature as Fahrenheit,
 * and summary and icon choose the shown text and drawable.
 */
public class Currently {
    private String summary;
    private String icon;
    private double temperature;
    private double windSpeed;

    public String getSummary() {
        return summary;
    }

    public String getIcon() {
        return icon;
    }

    public double getTemperature() {
        return temperature;
    }

    public double getWindSpeed() {
        return windSpeed;
    }
}
