/*
 * Stateless static helpers shared by the activity, services and widgets: unit conversions from the
 * forecast's Fahrenheit and miles per hour, display text and icons for current conditions,
 * decoding of a forecast response, readers of display settings, and widget redraws. Every redraw
 * ends in drawWidgets, which builds a fresh provider instance and calls its onUpdate.
 */
package com.ixletec.weather.forecast.d;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateFormat;

import com.google.gson.Gson;
import com.ixletec.weather.forecast.R;
import com.ixletec.weather.forecast.database.PreferenceHelper;
import com.ixletec.weather.forecast.models.weather.Currently;
import com.ixletec.weather.forecast.models.weather.WeatherEntity;
import com.ixletec.weather.forecast.service.LockScreen;
import com.ixletec.weather.forecast.widgets.base.BaseWidgetProvider;
import com.ixletec.weather.forecast.widgets.hourly.HourlyWidgetProvider;
import com.utility.DebugLog;
import com.utility.UtilsLib;

/** Weather units, text and icons, settings read as rules, and widget redraws. */
public class WeatherHelper {

    public static double fahrenheitToCelsius(double fahrenheit) {
        // Example: 212°F gives (212 - 32) * 5 / 9 = 100°C, and 32°F gives 0.
        return (fahrenheit - 32) * 5 / 9;
    }

    public static double convertMphToKmh(double mph) {
        // One mile is 1.609344 km, so 10 mph gives 16.09344 km/h.
        return mph * 1.609344;
    }

    public static double convertMphToMs(double mph) {
        // 10 mph gives 4.4704 m/s.
        return mph * 0.44704;
    }

    public static double convertMphToKnot(double mph) {
        // 10 mph gives 8.68976 knots.
        return mph * 0.868976;
    }

    public static double convertMphToFts(double mph) {
        // Feet per mile over seconds per hour; 60 mph gives 88 ft/s.
        return mph * 5280 / 3600;
    }

    public static String formatTemperature(double fahrenheit, boolean inFahrenheit) {
        // Rounds half up after converting: 71.5°F gives "72°F", and 71.6°F gives (71.6 - 32) * 5 /
        // 9 = 22.0, so "22°C".
        return inFahrenheit ? Math.round(fahrenheit) + "\u00b0F" : Math.round(fahrenheitToCelsius(fahrenheit)) + "\u00b0C";
    }

    public static String getWeatherText(Context context, Currently currently, boolean inFahrenheit) {
        // currently must not be null; saveWeatherResponse stores only entities whose currently is
        // set.
        return formatTemperature(currently.getTemperature(), inFahrenheit) + " (" + getLocalizedSummary(currently.getSummary(), context) + ")";
    }

    /** The app's string named after the summary ("Partly Cloudy" -> partly_cloudy), else the summary. */
    public static String getLocalizedSummary(String summary, Context context) {
        if (summary == null) return "";
        // Every character outside a-z and 0-9 becomes an underscore after lowercasing, so "Rain
        // and Wind" looks up rain_and_wind.
        String name = summary.toLowerCase().replaceAll("[^a-z0-9]", "_");
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        // getIdentifier returns 0 when no such string exists, and then the server's own text is
        // shown unchanged.
        return id != 0 ? context.getString(id) : summary;
    }

    public static int getWeatherIcon(String icon) {
        // A missing or unknown icon name falls back to the cloudy drawable.
        if (icon == null) return R.drawable.cloudy;
        switch (icon) {
            case "clear-day": return R.drawable.clear_day;
            case "clear-night": return R.drawable.clear_night;
            case "rain": return R.drawable.rain;
            case "snow": return R.drawable.snow;
            case "sleet": return R.drawable.sleet;
            case "wind": return R.drawable.wind;
            case "fog": return R.drawable.fog;
            case "partly-cloudy-day": return R.drawable.partly_cloudy_day;
            case "partly-cloudy-night": return R.drawable.partly_cloudy_night;
            default: return R.drawable.cloudy;
        }
    }

    public static WeatherEntity parseWeatherEntity(String json) {
        try {
            WeatherEntity entity = new Gson().fromJson(json, WeatherEntity.class);
            // Gson returns null for empty input and throws on malformed JSON; both, and a response
            // without currently, become null, which callers treat as nothing to store.
            return entity != null && entity.getCurrently() != null ? entity : null;
        } catch (RuntimeException e) {
            DebugLog.loge(e);
            return null;
        }
    }

    /** The forecast cache key, as AlarmService builds it. */
    public static String getAddressId(double lat, double lng) {
        // Uses the plain double text, so 40.7 and -74.0 give "40.7,-74.0"; this same key names the
        // cache entry and goes into the request URL.
        return lat + "," + lng;
    }

    public static String formatTime(long time, String pattern) {
        return UtilsLib.getDateTime(time, pattern);
    }

    public static boolean isNetworkAvailable(Context context) {
        return UtilsLib.isNetworkConnect(context);
    }

    public static boolean isShowFullAddress(Context context) {
        return PreferenceHelper.getBooleanSPR("KEY_SHOW_FULL_ADDRESS", context);
    }

    public static boolean isFahrenheit(Context context) {
        // The setting is stored as text; only "true", in any letter case, selects Fahrenheit, and
        // every other value selects Celsius.
        return Boolean.parseBoolean(new PreferenceHelper().getStringKey("KEY_FAHRENHEIT_TEMPERATURE", context));
    }

    public static boolean is12HourFormat(Context context) {
        // Follows the device's 12/24-hour system setting.
        return !DateFormat.is24HourFormat(context);
    }

    public static void disableLockScreen(Context context) {
        context.stopService(new Intent(context, LockScreen.class));
    }

    /** The widgets show the date and the coming hours, so each minute redraws them. */
    public static void onTimeTick(Context context) {
        refreshWidgets(context);
    }

    public static void refreshWidgets(Context context) {
        // Covers every placed instance of HourlyWidgetProvider; other provider classes are not
        // redrawn here.
        int[] ids = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, HourlyWidgetProvider.class));
        drawWidgets(context, HourlyWidgetProvider.class, ids);
    }

    public static void updateWidget(Context context, int appWidgetId) {
        drawWidgets(context, HourlyWidgetProvider.class, new int[]{appWidgetId});
    }

    public static void drawWidgets(Context context, Class widgetClass, int[] appWidgetIds) {
        try {
            // widgetClass must extend BaseWidgetProvider and have a no-argument constructor; an
            // instantiation failure is only logged and nothing is drawn.
            BaseWidgetProvider provider = (BaseWidgetProvider) widgetClass.newInstance();
            provider.onUpdate(context, AppWidgetManager.getInstance(context), appWidgetIds);
        } catch (ReflectiveOperationException e) {
            DebugLog.loge(e);
        }
    }
}
