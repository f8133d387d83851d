/*
 * Shared fixtures for the Robolectric tests. It writes saved addresses and cached forecasts into
 * the app's default SharedPreferences and builds forecast JSON. It also runs a local HTTP server
 * that answers with that JSON and points WeatherRequestTask at it, and it drains the shadow
 * loopers so asynchronous work finishes inside a test. Tests call saveAddresses and cache during
 * setup, then serveForecast and waitFor when a fetch is expected; the caller must stop the
 * returned server.
 */
package com.ixletec.weather.forecast;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.ixletec.weather.forecast.c.WeatherRequestTask;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/** Saved addresses and forecasts for the tests, and the forecast server's stand-in (serveForecast). */
public class TestData {
    /**
     * Address objects holding formatted_address and geometry.location; HANOI_KEY is the same lat
     * and lng joined by a comma, used as the cache key suffix.
     */
    public static final String HANOI = "{\"formatted_address\":\"Hanoi, Vietnam\",\"geometry\":{\"location\":{\"lat\":21.0285,\"lng\":105.8542}}}";
    public static final String PARIS = "{\"formatted_address\":\"Paris, France\",\"geometry\":{\"location\":{\"lat\":48.8566,\"lng\":2.3522}}}";
    public static final String HANOI_KEY = "21.0285,105.8542";

    public static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    public static void saveAddresses(String... addresses) {
        // Stored as one JSON array of the given objects; commit writes synchronously, so the next
        // read sees it at once.
        prefs().edit().putString("KEY_ADDRESS_LIST", "[" + String.join(",", addresses) + "]").commit();
    }

    /** A clear forecast at temperature F, wind 10 mph; hours and days rise by 1 F. */
    public static String forecast(double temperature, long updatedTime) {
        StringBuilder hours = new StringBuilder();
        StringBuilder days = new StringBuilder();
        // Builds 12 hourly entries an hour apart and 12 daily entries a day apart, with times in
        // seconds from 0. With temperature 68, hourly runs 68.0 to 79.0, and daily max runs 68.0
        // to 79.0 with min 68.0.
        for (int i = 0; i < 12; i++) {
            hours.append(",{\"time\":").append(i * 3600).append(",\"temperature\":").append(temperature + i).append('}');
            days.append(",{\"time\":").append(i * 86400).append(",\"temperatureMax\":").append(temperature + i)
                    .append(",\"temperatureMin\":").append(temperature).append('}');
        }
        // substring(1) drops the leading comma each entry adds. The current temperature prints as
        // a double followed by a comma (for example "temperature":86.0,), which NotificationTest
        // looks for in the saved cache.
        return "{\"currently\":{\"summary\":\"Clear\",\"icon\":\"clear-day\",\"temperature\":" + temperature + ",\"windSpeed\":10},"
                + "\"hourly\":{\"data\":[" + hours.substring(1) + "]},\"daily\":{\"data\":[" + days.substring(1) + "]},\"updatedTime\":" + updatedTime + "}";
    }

    public static void cache(String latlng, double temperature, long updatedTime) {
        // The key is KEY_WEATHER_ plus "lat,lng"; the tests pass updatedTime 0 to make a cache
        // stale.
        prefs().edit().putString("KEY_WEATHER_" + latlng, forecast(temperature, updatedTime)).commit();
    }

    /** Points WeatherRequestTask at 127.0.0.1, serving a forecast at temperature F. */
    public static HttpServer serveForecast(double temperature) throws IOException {
        // Port 0 lets the system pick a free port, which is read back when building BASE_URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/forecast/", exchange -> {
            // Every request under /forecast/ gets the same body with updatedTime 0, whatever the
            // rest of the path or the query.
            byte[] body = forecast(temperature, 0).getBytes(StandardCharsets.UTF_8);
            // The declared length must match the bytes written; close ends the exchange.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // A static field that is never reset here, so it keeps this address after the server is
        // stopped.
        WeatherRequestTask.BASE_URL = "http://127.0.0.1:" + server.getAddress().getPort() + "/forecast/";
        return server;
    }

    /** Runs the queued work of every looper, services' worker threads too. */
    public static void idleAll() {
        // Idles each shadow looper in turn. Work that one looper posts to a looper already idled
        // waits for the next call, which waitFor repeats.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            shadowOf(looper).idle();
        }
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of a 20 ms sleep plus idleAll, about 10 s; the sleep gives real
        // threads, such as the HTTP server's, time to run.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            idleAll();
        }
        // Checked once more, so a condition met in the last round still passes.
        if (!condition.getAsBoolean()) fail("not met in 10 s");
    }
}
