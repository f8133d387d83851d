/*
 * Tests the daily weather notification that AlarmService posts, read under id 1100, and the
 * ongoing one from NotificationService. setUp shifts the default time zone to two minutes past the
 * current hour, records that hour and caches a fresh forecast. run builds the service, runs one
 * start command, drains the loopers and reads the notification back. The tests show the daily one
 * is posted only when HOUR_OF_DAY matches the current hour, and only once until
 * DAILY_NOTIFICATION_FLAG is removed. They also show it is not posted without saved addresses, and
 * is replaced by a fetched forecast when the cache is stale.
 */
package com.ixletec.weather.forecast.service;

import static com.ixletec.weather.forecast.TestData.HANOI_KEY;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;

import com.ixletec.weather.forecast.*;
import com.ixletec.weather.forecast.receiver.AlarmOngoingNotification;
import com.sun.net.httpserver.HttpServer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    /**
     * Saved so tearDown can restore the JVM-wide default changed in setUp.
     */
    private final TimeZone timeZone = TimeZone.getDefault();
    private int hour;

    /** A time zone in which it is two minutes past the hour: inside the daily window. */
    @Before
    public void setUp() {
        // The offset is 120000 minus the milliseconds past the current UTC hour, so local time
        // reads hh:02. For example, 30 minutes past gives an offset of 120000 − 1800000 = −1680000
        // ms (−28 minutes), turning 12:30 UTC into 12:02.
        TimeZone.setDefault(new SimpleTimeZone((int) (120000 - System.currentTimeMillis() % 3600000), "test"));
        // Read after the zone change, so this is the hour in the shifted zone.
        hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        TestData.saveAddresses(TestData.HANOI);
        TestData.cache(HANOI_KEY, 68, System.currentTimeMillis());
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(timeZone);
    }

    private Notification run(Intent intent) {
        Robolectric.buildService(AlarmService.class, intent).create().startCommand(0, 1);
        TestData.idleAll();
        return shadowOf(notifications).getNotification(1100);
    }

    private Intent at(int hourOfDay) {
        return new Intent(app, AlarmService.class).putExtra("HOUR_OF_DAY", hourOfDay);
    }

    private static String text(Notification notification) {
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    private static void clearDailyFlag() {
        TestData.prefs().edit().remove("com.ixletec.weather.forecast.DAILY_NOTIFICATION_FLAG").commit();
    }

    @Test
    public void dailyPostsTheCachedWeatherInTheChosenUnit() {
        Notification notification = run(at(hour));
        assertEquals("Hanoi, Vietnam", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("20\u00b0C (Clear)", text(notification));
        assertEquals(R.drawable.clear_day, notification.getSmallIcon().getResId());
        assertEquals(MainActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        // The flag left by the first post blocks a second post, so it is removed before posting
        // again.
        clearDailyFlag();
        // Stored as the string "true"; the 68 F cache then shows without conversion.
        TestData.prefs().edit().putString("KEY_FAHRENHEIT_TEMPERATURE", "true").commit();
        assertEquals("68\u00b0F (Clear)", text(run(at(hour))));
    }

    @Test
    public void dailyFetchesSavesAndPostsAStaleCache() throws Exception {
        // updatedTime 0 makes the cache stale. The service first posts it (50 F shows as 10°C),
        // then the 86 F forecast from the local server replaces it as 30°C.
        TestData.cache(HANOI_KEY, 50, 0);
        HttpServer server = TestData.serveForecast(86);
        assertEquals("10\u00b0C (Clear)", text(run(at(hour))));
        // The fetched forecast arrives asynchronously, so waitFor polls until the notification
        // text changes.
        TestData.waitFor(() -> text(shadowOf(notifications).getNotification(1100)).equals("30\u00b0C (Clear)"));
        server.stop(0);
        // The fetched JSON was written back under the cache key; 86.0 is how forecast prints the
        // double.
        assertTrue(TestData.prefs().getString("KEY_WEATHER_" + HANOI_KEY, "").contains("\"temperature\":86.0,"));
    }

    @Test
    public void dailyPostsOnlyInItsHourOnceAndCancelsWithoutAddress() {
        // The next hour (23 wraps to 0) and an intent without HOUR_OF_DAY both post nothing.
        assertNull(run(at((hour + 1) % 24)));
        assertNull(run(new Intent(app, AlarmService.class)));
        assertNotNull(run(at(hour)));
        // Cancelling does not allow another post, because the saved flag still blocks it.
        notifications.cancelAll();
        assertNull(run(at(hour)));

        clearDailyFlag();
        assertNotNull(run(at(hour)));
        clearDailyFlag();
        // With the flag cleared but no saved addresses, no notification 1100 remains.
        TestData.prefs().edit().remove("KEY_ADDRESS_LIST").commit();
        assertNull(run(at(hour)));
    }

    @Test
    public void ongoingIsPostedWhileItsSettingIsOn() {
        // With KEY_NOTIFICATION_ONGOING unset, the receiver starts no service.
        new AlarmOngoingNotification().onReceive(app, new Intent(app, AlarmOngoingNotification.class));
        assertNull(shadowOf(app).getNextStartedService());

        TestData.prefs().edit().putBoolean("KEY_NOTIFICATION_ONGOING", true).commit();
        new AlarmOngoingNotification().onReceive(app, new Intent(app, AlarmOngoingNotification.class));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(NotificationService.class.getName(), started.getComponent().getClassName());
        // The shadow only records startService, so the recorded intent is run here.
        Robolectric.buildService(NotificationService.class, started).create().startCommand(0, 1);
        Notification notification = shadowOf(notifications).getNotification(NotificationService.NOTIFICATION_ID);
        assertEquals("20\u00b0C (Clear)", text(notification));
        // FLAG_ONGOING_EVENT keeps the notification from being swiped away.
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
    }
}
