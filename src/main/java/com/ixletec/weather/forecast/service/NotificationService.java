/*
 * Keeps an ongoing notification with the default address and its weather, fetching a newer
 * forecast when the cache is stale. Each start reads the address, shows any cached forecast at
 * once, and, if the cache is missing or at least 15 minutes old and the network is up, starts a
 * request. The answer arrives on the main thread, is cached through ApplicationModules and redrawn
 * into the same notification. The address field is shared between a start and the callback of the
 * request it made.
 */
package com.ixletec.weather.forecast.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ixletec.weather.forecast.MainActivity;
import com.ixletec.weather.forecast.c.WeatherCallback;
import com.ixletec.weather.forecast.c.WeatherRequestTask;
import com.ixletec.weather.forecast.c.WeatherRequestType;
import com.ixletec.weather.forecast.d.WeatherHelper;
import com.ixletec.weather.forecast.database.ApplicationModules;
import com.ixletec.weather.forecast.models.Location.Address;
import com.ixletec.weather.forecast.models.Location.Location;
import com.ixletec.weather.forecast.models.weather.Currently;
import com.ixletec.weather.forecast.models.weather.WeatherEntity;

/** Keeps an ongoing notification with the daily notification's address and weather. */
public class NotificationService extends Service implements WeatherCallback {
    /**
     * One fixed id, so every notify replaces the same notification and cancel removes it.
     */
    public static final int NOTIFICATION_ID = 1101;
    /**
     * Set at each start; a response that arrives after a later start is titled with the newer
     * address.
     */
    private Address address;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        address = ApplicationModules.getDefaultAddress(this);
        if (address == null) {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
            return START_NOT_STICKY;
        }
        WeatherEntity weatherEntity = ApplicationModules.getInstance().getWeatherData(this, address);
        // Cached data is shown before any fetch, so the notification appears even while offline.
        showNotification(weatherEntity);
        // A cache older than 15 minutes is fetched again when online.
        if ((weatherEntity == null || System.currentTimeMillis() - weatherEntity.getUpdatedTime() >= 900000L)
                && WeatherHelper.isNetworkAvailable(this)) {
            Location location = address.getGeometry().getLocation();
            // Time 0 asks for the current forecast; the body comes back through onWeatherRequest.
            new WeatherRequestTask(WeatherRequestType.NOTIFI_WEATHER, this).requestWeather(location.getLat(), location.getLng(), 0L);
        }
        return START_STICKY;
    }

    private void showNotification(WeatherEntity weatherEntity) {
        // Nothing cached means nothing is posted until a fetch succeeds.
        if (weatherEntity == null) return;
        Currently currently = weatherEntity.getCurrently();
        Intent notificationIntent = new Intent(this, MainActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Notification notification = new Notification.Builder(this)
                .setContentIntent(PendingIntent.getActivity(this, 1, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT))
                .setContentTitle(address.getFormatted_address())
                .setContentText(WeatherHelper.getWeatherText(this, currently, WeatherHelper.isFahrenheit(this)))
                .setSmallIcon(WeatherHelper.getWeatherIcon(currently.getIcon()))
                .build();
        // Ongoing and no-clear, so the user cannot swipe it away; only the cancel above removes it
        // in this class.
        notification.flags |= Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, notification);
    }

    @Override
    public void onWeatherRequest(WeatherRequestType weatherRequestType, String result, String key) {
        // The key is the cache key the request reported; an unreadable body makes
        // saveWeatherResponse return null, and the previous notification stays.
        showNotification(ApplicationModules.getInstance().saveWeatherResponse(this, key, result, address.getFormatted_address()));
    }

    /**
     * Failures are ignored; the cached notification stays, and the next start tries again.
     */
    @Override
    public void onWeatherError(WeatherRequestType weatherRequestType, int code, String error) {
    }
}
