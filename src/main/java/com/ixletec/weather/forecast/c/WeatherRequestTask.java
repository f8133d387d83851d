/*
 * Runs one forecast GET per call on a new background thread and reports back through
 * WeatherCallback on the main looper. The key handed back is the same "lat,lng" text used in the
 * URL, so a caller can use it directly as the forecast cache key.
 */
package com.ixletec.weather.forecast.c;

import android.os.Handler;
import android.os.Looper;

import com.ixletec.weather.forecast.d.WeatherHelper;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/** Fetches a forecast off the main thread: GET BASE_URL + "lat,lng" (+ ",time" when time != 0). */
public class WeatherRequestTask {
    /** The forecast server's address, a setting. */
    public static String BASE_URL = "https://forecast.invalid/forecast/";

    private final WeatherRequestType type;
    private final WeatherCallback callback;
    /**
     * Every callback is posted here, so callers always get their answers on the main thread,
     * whichever thread ran the request.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public WeatherRequestTask(WeatherRequestType type, WeatherCallback callback) {
        this.type = type;
        this.callback = callback;
    }

    public void requestWeather(double lat, double lng, long time) {
        final String key = WeatherHelper.getAddressId(lat, lng);
        // For lat 40.7, lng -74.0 and time 0 this gives BASE_URL + "40.7,-74.0"; a nonzero time
        // adds a comma and that number.
        final String url = BASE_URL + key + (time != 0 ? "," + time : "");
        new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                int code = connection.getResponseCode();
                if (code != HttpURLConnection.HTTP_OK) {
                    String message = connection.getResponseMessage();
                    mainHandler.post(() -> callback.onWeatherError(type, code, message));
                    return;
                }
                try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
                    // The \A delimiter makes the whole body a single token; an empty body yields
                    // an empty string instead of an exception.
                    String body = scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
                    mainHandler.post(() -> callback.onWeatherRequest(type, body, key));
                }
            } catch (IOException e) {
                // A failed connection or read reports code -1 with the exception's message, which
                // may be null.
                mainHandler.post(() -> callback.onWeatherError(type, -1, e.getMessage()));
            }
        }).start();
    }
}
