/*
 * Posts a daily weather notification for the chosen place when an alarm fires. onHandleIntent
 * accepts an alarm only within the first five minutes of its scheduled hour, and only once per day
 * and hour. fetchWeather then picks the address, posts a notification from cached weather at once
 * and, if the cache is missing or stale, asks WeatherRequestTask for fresh data. The response
 * arrives in onWeatherRequest, which hands it to WeatherTask; that task parses and caches the data
 * in the background, then reposts the notification. address, addressText and weatherEntity carry
 * state between these steps.
 */
package com.ixletec.weather.forecast.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.a.a.p;
import com.a.a.u;
import com.google.gson.reflect.TypeToken;
import com.ixletec.weather.forecast.MainActivity;
import com.ixletec.weather.forecast.c.WeatherRequestTask;
import com.ixletec.weather.forecast.c.WeatherCallback;
import com.ixletec.weather.forecast.c.WeatherRequestType;
import com.ixletec.weather.forecast.d.WeatherHelper;
import com.ixletec.weather.forecast.database.ApplicationModules;
import com.ixletec.weather.forecast.database.PreferenceHelper;
import com.ixletec.weather.forecast.models.Location.Address;
import com.ixletec.weather.forecast.models.weather.Currently;
import com.ixletec.weather.forecast.models.weather.WeatherEntity;
import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import java.lang.reflect.Type;
import java.util.List;

public class AlarmService extends IntentService implements p.a_2, WeatherCallback {
    private WeatherTask weatherTask;
    private Address address = new Address();
    private PreferenceHelper preferenceHelper = new PreferenceHelper();
    private String addressText;
    private WeatherEntity weatherEntity;

    public AlarmService() {
        super("AlarmService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent ==null || intent.getExtras()== null || !intent.getExtras().containsKey("HOUR_OF_DAY")) return;

        int scheduledHour = intent.getExtras().getInt("HOUR_OF_DAY");
        int hour = Integer.parseInt(UtilsLib.getDateTime(System.currentTimeMillis(),"HH"));
        int minute = Integer.parseInt(UtilsLib.getDateTime(System.currentTimeMillis(),"mm"));

        DebugLog.loge("hour: "+ scheduledHour);
        DebugLog.loge("currentHour: "+ hour);
        DebugLog.loge("currentMinutes: "+ minute);

        // The flag is the day's date followed by the scheduled hour, so it is unique per day and
        // hour; a repeat delivery for the same slot finds it already stored.
        String strFlag = UtilsLib.getDateTime(System.currentTimeMillis(),"dd/MM/yyyy") + " "+scheduledHour;

        // Example: an alarm for hour 7 arriving at 07:03 falls within the window and the flag
        // differs, so the flag is saved before fetching. A second delivery at 07:04 then matches
        // the flag, and one at 07:06 is outside the window, so both are skipped.
        if (scheduledHour == hour && minute<=5 && !SharedPreference.getString(this,"com.ixletec.weather.forecast.DAILY_NOTIFICATION_FLAG","").equals(strFlag)) {
            SharedPreference.setString(this,"com.ixletec.weather.forecast.DAILY_NOTIFICATION_FLAG",strFlag);
            fetchWeather();
        }
    }

    /**
     * Show notifications for weather
     */
    private void showWeatherNotification() {
        Intent notificationIntent = new Intent(this, MainActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        if (weatherEntity!=null) {
            Currently currently = weatherEntity.getCurrently();
            // The temperature is passed through fahrenheitToCelsius, so the stored value is in
            // Fahrenheit. The preference is read as a string, and only the text "true" switches to
            // the raw value; for example, 71.6 becomes "72°F (summary)".
            String temp = Math.round(WeatherHelper.fahrenheitToCelsius(currently.getTemperature())) + "\u00b0C (" + WeatherHelper.getLocalizedSummary(currently.getSummary(), this) + ")";
            if (Boolean.parseBoolean(preferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", this))) {
                temp = Math.round(currently.getTemperature()) + "\u00b0F (" + WeatherHelper.getLocalizedSummary(currently.getSummary(), this) + ")";
            }

            // FLAG_CANCEL_CURRENT replaces any earlier pending intent with request code 0, so a
            // tap opens MainActivity with the flags set above.
            Notification notification = new Notification.Builder(this)
                    .setContentIntent(PendingIntent.getActivity(this, 0, notificationIntent,
                            PendingIntent.FLAG_CANCEL_CURRENT))
                    .setContentTitle(addressText)
                    .setContentText(temp)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setSmallIcon(WeatherHelper.getWeatherIcon(currently.getIcon()))
                    .build();

            // Auto-cancel makes the notification disappear once tapped; this assignment overwrites
            // the flags the builder set.
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // ID 1100 is shared with the cancel in fetchWeather, so each new post replaces this
            // notification and a missing address removes it.
            notificationManager.notify(1100, notification);
        }
    }

    /**
     * Load address location for request fetch weather data
     */
    private void fetchWeather() {
        Type type = new TypeToken<Address>() {
        }.getType();
        boolean currentLocation = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this);
        // Reset to null so that an address from an earlier run is not reused when none is found
        // now.
        address = null;
        if (currentLocation) {
            address = (Address) PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS", type, this);
        } else {
            List<Address> addressList = ApplicationModules.getAddressList(this);
            if (addressList != null && addressList.size() != 0) {
                address = addressList.get(0);
            }
        }

        // With no address there is nothing to report, so any notification already posted is
        // withdrawn.
        if (address == null) {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(1100);
        }

        if (address != null && address.getGeometry() != null && address.getGeometry().getLocation() != null) {

            addressText = address.getFormatted_address();
            double locationlat = address.getGeometry().getLocation().getLat();
            double locationlng = address.getGeometry().getLocation().getLng();
            // This "lat,lng" string is the cache key; WeatherTask builds it the same way when
            // saving, so fresh data is stored under the key read here.
            String latlng = address.getGeometry().getLocation().getLat() + "," + address.getGeometry().getLocation().getLng();

            //Load local data
            weatherEntity = ApplicationModules.getInstance().getWeatherData(this, latlng);
            //Public notification
            showWeatherNotification();
            // The cached notification has already been posted at this point. 900000 ms is fifteen
            // minutes: younger data is kept, while older or absent data triggers a network request
            // whose result reaches onWeatherRequest. With no network, nothing is refreshed.
            if (weatherEntity != null && System.currentTimeMillis() - weatherEntity.getUpdatedTime() < 900000L) {
                DebugLog.loge("\nUse data in DB - Data updated: " + UtilsLib.getDateTime(weatherEntity.getUpdatedTime(), "dd-MM-yyyy HH:mm:ss"));
            } else if (WeatherHelper.isNetworkAvailable(this)) {
                WeatherRequestTask weatherRequestTask = new WeatherRequestTask(WeatherRequestType.NOTIFI_WEATHER, this);
                weatherRequestTask.requestWeather(locationlat, locationlng, 0L);
            }
        }
    }

    /**
     * Load weather data with asynctask
     */
    private class WeatherTask extends AsyncTask {
        WeatherEntity weather = null;
        String response = null;
        Context context;

        WeatherTask(Context context, String response) {
            this.response = response;
            this.context = context;
        }

        /**
         * Parses the raw response and ignores coord. Always returns true, even when parsing fails.
         */
        protected Boolean loadWeatherData(String... coord) {
            weather = WeatherHelper.parseWeatherEntity(response);
            if (weather != null) {
                weather.setUpdatedTime(System.currentTimeMillis());
                // Writing the outer field lets showWeatherNotification, called from onPostExecute
                // on the main thread, show the new data.
                weatherEntity = weather;
                // This is the address fetchWeather chose; when it is null, the data is still shown
                // but not cached.
                if (address != null) {
                    weather.setAddressFormatted(address.getFormatted_address());

                    try {
                        String latlng = address.getGeometry().getLocation().getLat() + "," + address.getGeometry().getLocation().getLng();
                        ApplicationModules.getInstance().saveWeatherData(context, latlng, weather);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return true;
        }

        protected void onWeatherLoaded(Boolean result) {
            showWeatherNotification();
        }

        @Override
        protected Object doInBackground(Object[] coord) {
            // The strings passed from onWeatherRequest are ignored; the response given to the
            // constructor is what gets parsed.
            return loadWeatherData((String[]) coord);
        }

        @Override
        protected void onPostExecute(Object result) {
            onWeatherLoaded((Boolean) result);
        }
    }

    @Override
    public void onWeatherRequest(WeatherRequestType weatherRequestType, String result, String key) {
        if (!weatherRequestType.equals(WeatherRequestType.NOTIFI_WEATHER)) {
            return;
        }

        // Cancelling the previous task stops its onPostExecute, so an older result is not posted
        // after the new one.
        if (weatherTask != null) {
            weatherTask.cancel(true);
            weatherTask = null;
        }

        weatherTask = new WeatherTask(this, result);
        weatherTask.execute(new String[]{""});
    }

    @Override
    public void onWeatherError(WeatherRequestType weatherRequestType, int code, String error) {

    }

    @Override
    public void a(u error) {

    }
}
