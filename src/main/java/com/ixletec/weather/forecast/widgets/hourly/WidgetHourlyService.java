/*
 * Fills a widget's scrolling list with one page of forecast rows, taken from the weather
 * HourlyWidgetProvider returns for that widget id. onGetViewFactory captures the widget id and the
 * isDaily choice; the returned factory rebuilds its rows on every onDataSetChanged and draws them
 * in getViewAt. Paging rests on shared static state: if the widget id is in
 * WidgetUtils.hourlyNextIds (dailyNextIds for the daily subclass), the next refresh shows the
 * second page and removes the id, so the refresh after that returns to the first page.
 */
package com.ixletec.weather.forecast.widgets.hourly;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.ixletec.weather.forecast.R;
import com.ixletec.weather.forecast.d.WeatherHelper;
import com.ixletec.weather.forecast.models.weather.DataBlock;
import com.ixletec.weather.forecast.models.weather.DataPoint;
import com.ixletec.weather.forecast.models.weather.WeatherEntity;
import com.ixletec.weather.forecast.widgets.WidgetUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/** A widget's hours: a page of cached rows, the next page once while its id is in hourlyNextIds. */
public class WidgetHourlyService extends RemoteViewsService {
    /**
     * Rows per page, and also the start of the second page, so only entries 0 to 9 can ever be
     * shown.
     */
    static final int PAGE_SIZE = 5;

    /**
     * Read once in onGetViewFactory, so the choice holds for the factory's whole life.
     */
    protected boolean isDaily() {
        return false;
    }

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        final Context context = getApplicationContext();
        // A missing widget id gives 0.
        final int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
        final boolean daily = isDaily();
        return new RemoteViewsFactory() {
            private List<DataPoint> rows = new ArrayList<>();

            @Override
            public void onCreate() {
            }

            @Override
            public void onDataSetChanged() {
                // Cleared first, so any early return below leaves an empty list (getCount 0)
                // rather than the previous page.
                rows = new ArrayList<>();
                WeatherEntity weatherEntity = new HourlyWidgetProvider().getWidgetWeather(context, appWidgetId);
                DataBlock block = weatherEntity == null ? null : daily ? weatherEntity.daily : weatherEntity.hourly;
                if (block == null || block.data == null) return;
                Set<String> nextIds = daily ? WidgetUtils.dailyNextIds : WidgetUtils.hourlyNextIds;
                // remove returns true only when the id was waiting, so the second page is used for
                // one refresh: with 12 hours and the id present, rows 5 to 9 show, and on the next
                // refresh rows 0 to 4.
                int from = nextIds.remove(String.valueOf(appWidgetId)) ? PAGE_SIZE : 0;
                int size = block.data.size();
                // Both ends are clamped to the size, so a short block gives a shorter or empty
                // page instead of an exception; subList is a view on block.data.
                rows = block.data.subList(Math.min(from, size), Math.min(from + PAGE_SIZE, size));
            }

            @Override
            public void onDestroy() {
            }

            @Override
            public int getCount() {
                return rows.size();
            }

            @Override
            public RemoteViews getViewAt(int position) {
                DataPoint point = rows.get(position);
                boolean fahrenheit = WeatherHelper.isFahrenheit(context);
                // Daily rows show the weekday; hourly rows show the hour in 12- or 24-hour form,
                // depending on the setting.
                String pattern = daily ? "EEE" : WeatherHelper.is12HourFormat(context) ? "h a" : "HH:mm";
                RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_row);
                // point.time is in seconds; multiplying by 1000L keeps the milliseconds in long
                // arithmetic.
                views.setTextViewText(R.id.row_time, WeatherHelper.formatTime(point.time * 1000L, pattern));
                views.setImageViewResource(R.id.row_icon, WeatherHelper.getWeatherIcon(point.icon));
                views.setTextViewText(R.id.row_temperature, daily
                        ? WeatherHelper.formatTemperature(point.temperatureMax, fahrenheit) + " / " + WeatherHelper.formatTemperature(point.temperatureMin, fahrenheit)
                        : WeatherHelper.formatTemperature(point.temperature, fahrenheit));
                return views;
            }

            @Override
            public RemoteViews getLoadingView() {
                // Null lets the host use its default loading view.
                return null;
            }

            @Override
            public int getViewTypeCount() {
                return 1;
            }

            @Override
            public long getItemId(int position) {
                // The position doubles as the id, which is why hasStableIds is false: after
                // paging, the same position holds a different row.
                return position;
            }

            @Override
            public boolean hasStableIds() {
                return false;
            }
        };
    }
}
