/*
 * Serves the forecast's daily block through the hourly service's row factory; isDaily switches the
 * rows, labels and temperatures.
 */
package com.ixletec.weather.forecast.widgets.hourly;

/** The days list of a widget, paged by WidgetUtils.dailyNextIds. */
public class WidgetDailyService extends WidgetHourlyService {
    @Override
    protected boolean isDaily() {
        return true;
    }
}
