/*
 * Shows the default address and its cached weather, then on first creation schedules the app's
 * background work. The text comes only from the forecast cache in ApplicationModules, so it shows
 * the last fetch made elsewhere; nothing here requests a forecast. Background setup registers the
 * time-tick and screen-on receivers on the application context and sets two repeating alarms, a
 * daily service start and a fifteen-minute broadcast.
 */
package com.ixletec.weather.forecast;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.TextView;

import com.ixletec.weather.forecast.d.WeatherHelper;
import com.ixletec.weather.forecast.database.ApplicationModules;
import com.ixletec.weather.forecast.models.Location.Address;
import com.ixletec.weather.forecast.models.weather.WeatherEntity;
import com.ixletec.weather.forecast.receiver.AlarmOngoingNotification;
import com.ixletec.weather.forecast.receiver.ClockReceiver;
import com.ixletec.weather.forecast.receiver.LockScreenReceiver;
import com.ixletec.weather.forecast.service.AlarmService;

import java.util.Calendar;

/** Shows the daily notification's address and cached weather, and starts the background parts. */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        showWeather();
        // Skipped when the activity is recreated from saved state, for example after rotation, so
        // that path adds no further receivers or alarms.
        if (savedInstanceState == null) startBackgroundParts();
    }

    private void showWeather() {
        // With KEY_CURRENT_LOCATION on, this can be null even when saved addresses exist, because
        // getDefaultAddress then reads only the current address.
        Address address = ApplicationModules.getDefaultAddress(this);
        TextView text = findViewById(R.id.main_weather);
        if (address == null) {
            text.setText(R.string.no_address);
            return;
        }
        WeatherEntity weatherEntity = ApplicationModules.getInstance().getWeatherData(this, address);
        // Without a cached forecast only the address line is shown; with one, a second line such
        // as "72°F (Clear)" follows it.
        text.setText(address.getFormatted_address() + (weatherEntity == null ? ""
                : "\n" + WeatherHelper.getWeatherText(this, weatherEntity.getCurrently(), WeatherHelper.isFahrenheit(this))));
    }

    /** Android sends the minute tick and screen-on only to registered receivers. */
    private void startBackgroundParts() {
        Context app = getApplicationContext();
        // Registered on the application context, so the receivers stay registered after this
        // activity is destroyed.
        app.registerReceiver(new ClockReceiver(), new IntentFilter(Intent.ACTION_TIME_TICK));
        app.registerReceiver(new LockScreenReceiver(), new IntentFilter(Intent.ACTION_SCREEN_ON));

        Calendar at = Calendar.getInstance();
        // The first trigger is 7:00:00 today; when that moment has already passed, AlarmManager
        // fires the first alarm at once and then once a day.
        at.set(Calendar.HOUR_OF_DAY, 7);
        at.set(Calendar.MINUTE, 0);
        at.set(Calendar.SECOND, 0);
        Intent daily = new Intent(this, AlarmService.class).putExtra("HOUR_OF_DAY", 7);
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, at.getTimeInMillis(), AlarmManager.INTERVAL_DAY,
                PendingIntent.getService(this, 0, daily, PendingIntent.FLAG_UPDATE_CURRENT));
        // RTC does not wake the device; this broadcast first fires now and then about every
        // fifteen minutes.
        alarmManager.setRepeating(AlarmManager.RTC, System.currentTimeMillis(), AlarmManager.INTERVAL_FIFTEEN_MINUTES,
                PendingIntent.getBroadcast(this, 0, new Intent(this, AlarmOngoingNotification.class), PendingIntent.FLAG_UPDATE_CURRENT));
    }
}
