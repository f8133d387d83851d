/*
 * Formats a time in milliseconds with a pattern, the same way WeatherHelper.formatTime does.
 */
package com.ixletec.weather.forecast.util;

import android.content.Context;

import com.utility.UtilsLib;

public class DateFormatter {
    public static String formatDate(Context context, long time, String pattern) {
        return UtilsLib.getDateTime(time, pattern);
    }
}
