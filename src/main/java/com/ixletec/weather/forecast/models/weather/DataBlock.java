package com.ixletec.weather.forecast.models.weather;

import java.util.List;

/**
 * A list of forecast points, used for both hourly and daily data.
 */
public class DataBlock {
    public List<DataPoint> data;
}
