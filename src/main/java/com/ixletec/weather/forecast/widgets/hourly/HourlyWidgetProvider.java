/*
 * Draws the weather widget from cached data: the chosen address, current weather, a date header,
 * size-dependent sections and two lists. Each draw binds the five buttons to their actions and
 * then asks both lists to reload their data. The address id comes from WidgetUtils, and the
 * forecast from the ApplicationModules cache for that address.
 */
package com.ixletec.weather.forecast.widgets.hourly;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.view.View;
import android.widget.RemoteViews;

import com.ixletec.weather.forecast.R;
import com.ixletec.weather.forecast.d.WeatherHelper;
import com.ixletec.weather.forecast.database.ApplicationModules;
import com.ixletec.weather.forecast.models.Location.Address;
import com.ixletec.weather.forecast.models.weather.Currently;
import com.ixletec.weather.forecast.models.weather.WeatherEntity;
import com.ixletec.weather.forecast.widgets.WidgetUtils;
import com.ixletec.weather.forecast.widgets.base.BaseWidgetProvider;

/** The four-row weather widget: address pager, current weather, and lists of hours and days. */
public class HourlyWidgetProvider extends BaseWidgetProvider {
    /**
     * Paired by index with ACTIONS, so both arrays must keep the same length and order.
     */
    private static final int[] BUTTONS = {R.id.widget_previous, R.id.widget_next, R.id.widget_refresh, R.id.widget_hourly_next, R.id.widget_daily_next};
    /** The actions that onReceive matches, in the order of BUTTONS. */
    private static final String[] ACTIONS = {"com.ixletec.weather.forecastWIDGET_PREVIOUS", "com.ixletec.weather.forecastWIDGET_NEXT",
            "com.ixletec.weather.forecastWIDGET_REFRESH", "com.ixletec.weather.forecast.WIDGET_HOURLY_NEXT", "com.ixletec.weather.forecast.WIDGET_DAILY_NEXT"};

    @Override
    public int getRowCount() {
        return 4;
    }

    @Override
    public Class getWidgetClass() {
        return HourlyWidgetProvider.class;
    }

    @Override
    public void drawWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        String addressId = WidgetUtils.getAddressId(context, appWidgetId);
        Address address = findAddress(context, addressId);
        // getWeatherData gives null for a null address, so a missing address also means no
        // weather.
        WeatherEntity weatherEntity = ApplicationModules.getInstance().getWeatherData(context, address);
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_hourly);
        views.setTextViewText(R.id.widget_address, address == null ? context.getString(R.string.no_address) : address.getFormatted_address());
        if (weatherEntity != null) {
            Currently currently = weatherEntity.getCurrently();
            // Fahrenheit only when the base class's temperatureUnit equals "F".
            views.setTextViewText(R.id.widget_temperature, WeatherHelper.getWeatherText(context, currently, temperatureUnit.equals("F")));
            // String.valueOf turns a null summary into "null", so getIconResource never receives
            // null text.
            views.setImageViewResource(R.id.widget_icon, getIconResource(String.valueOf(currently.getSummary()), currently.getIcon()));
            views.setTextViewText(R.id.widget_wind, formatWindSpeed(context, currently.getWindSpeed()));
        }
        views.setTextViewText(R.id.widget_date, getDateHeader(context, "dd/MM"));
        // Each section is shown or hidden by a height test from the base class.
        views.setViewVisibility(R.id.widget_details, isTallEnough(context) ? View.VISIBLE : View.GONE);
        views.setViewVisibility(R.id.widget_hourly, isMinHeightMet(context) ? View.VISIBLE : View.GONE);
        views.setViewVisibility(R.id.widget_daily, isFullHeightMet(context) ? View.VISIBLE : View.GONE);
        views.setViewVisibility(R.id.widget_progress, WidgetUtils.isRefreshing(appWidgetId, addressId) ? View.VISIBLE : View.GONE);
        setupListAdapters(context, views, appWidgetId);
        for (int i = 0; i < BUTTONS.length; i++) {
            views.setOnClickPendingIntent(BUTTONS[i], createActionIntent(context, appWidgetId, ACTIONS[i]));
        }
        // The views are pushed first, and then both lists reload so they match the new views.
        appWidgetManager.updateAppWidget(appWidgetId, views);
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.widget_hourly_list);
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.widget_daily_list);
    }

    @Override
    public void refreshWidget(Context context, int id) {
        // Redraws only this widget through a fresh provider instance.
        WeatherHelper.updateWidget(context, id);
    }

    public WeatherEntity getWidgetWeather(Context context, int appWidgetId) {
        return ApplicationModules.getInstance().getWeatherData(context, findAddress(context, WidgetUtils.getAddressId(context, appWidgetId)));
    }
}
