/*
 * Fetches one forecast for the "lat,lng" in ADDRESS_ID when started with the refresh extra, caches
 * it, then ends the widgets' refresh marks and redraws them. Success and failure both finish the
 * refresh, so a progress mark never waits past the answer. The service stops itself after each
 * answer.
 */
package com.ixletec.weather.forecast.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.ixletec.weather.forecast.c.WeatherCallback;
import com.ixletec.weather.forecast.c.WeatherRequestTask;
import com.ixletec.weather.forecast.c.WeatherRequestType;
import com.ixletec.weather.forecast.d.WeatherHelper;
import com.ixletec.weather.forecast.database.ApplicationModules;
import com.ixletec.weather.forecast.widgets.WidgetUtils;

/** Fetches and caches the forecast for ADDRESS_ID ("lat,lng"), then redraws the widgets. */
public class WidgetService extends Service implements WeatherCallback {

    public static void start(Context context, Intent intent) {
        context.startService(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only intents carrying the refresh extra start a fetch; others, including a null intent,
        // do nothing.
        if (intent != null && intent.hasExtra("com.ixletec.weather.forecastWIDGET_REFRESH")) {
            // "40.7,-74.0" splits into 40.7 and -74.0; the callback's key is rebuilt from these
            // doubles.
            String[] latlng = intent.getStringExtra("ADDRESS_ID").split(",");
            new WeatherRequestTask(WeatherRequestType.WIDGET_WEATHER, this)
                    .requestWeather(Double.parseDouble(latlng[0]), Double.parseDouble(latlng[1]), 0L);
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onWeatherRequest(WeatherRequestType weatherRequestType, String result, String key) {
        // Stored without address text, unlike the notification's copy.
        ApplicationModules.getInstance().saveWeatherResponse(this, key, result, null);
        finishRefresh();
    }

    @Override
    public void onWeatherError(WeatherRequestType weatherRequestType, int code, String error) {
        finishRefresh();
    }

    /** Ends the progress mark of the widgets that wait for a refresh, and redraws them. */
    private void finishRefresh() {
        // Every address id marked as refreshing is marked done, not only the one just fetched.
        WidgetUtils.refreshedAddressIds.addAll(WidgetUtils.refreshingIds.values());
        WeatherHelper.refreshWidgets(this);
        stopSelf();
    }
}
