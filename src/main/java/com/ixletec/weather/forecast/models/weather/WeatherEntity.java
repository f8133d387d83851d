/*
 * Root of a decoded forecast response. saveWeatherResponse sets updatedTime and addressFormatted
 * before storing it, and NotificationService ages the cache by updatedTime.
 */
package com.ixletec.weather.forecast.models.weather;

/** A forecast in the API's form, with the time it was saved (ms). */
public class WeatherEntity {
    private Currently currently;
    public DataBlock hourly;
    public DataBlock daily;
    private long updatedTime;
    private String addressFormatted;

    public Currently getCurrently() {
        return currently;
    }

    public long getUpdatedTime() {
        return updatedTime;
    }

    public void setUpdatedTime(long updatedTime) {
        this.updatedTime = updatedTime;
    }

    public void setAddressFormatted(String addressFormatted) {
        this.addressFormatted = addressFormatted;
    }
}
