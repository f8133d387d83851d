/*
 * Tests how FetchAddressIntentService answers a ResultReceiver for a location.
 * Geocoder.getFromLocation is replaced by a shadow that returns a settable static list, and the
 * service runs once per location. Each result is recorded as the result code and the
 * RESULT_DATA_KEY text, in order. The sequence covers the short address by default, an answer from
 * the stored place when the geocoder finds nothing, the full address once KEY_SHOW_FULL_ADDRESS is
 * on, and code 1 with a not-found message far from any stored place.
 */
package com.ixletec.weather.forecast.service;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.Intent;
import android.location.*;
import android.os.*;

import com.ixletec.weather.forecast.TestData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;

import java.util.*;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FetchAddressIntentServiceTest.GeocoderAnswer.class)
public class FetchAddressIntentServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> answers = new ArrayList<>();

    @Implements(Geocoder.class)
    public static class GeocoderAnswer {
        /**
         * Static, so the test sets the answer before the service builds its Geocoder; it starts
         * empty.
         */
        static List<Address> addresses = Collections.emptyList();

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            return addresses;
        }
    }

    private void fetch(double latitude, double longitude) {
        Location location = new Location("test");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // A null handler makes send call onReceiveResult directly on the sending thread.
        ResultReceiver receiver = new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                answers.add(resultCode + " " + resultData.getString("com.ixletec.weather.forecast.RESULT_DATA_KEY"));
            }
        };
        Intent intent = new Intent(app, FetchAddressIntentService.class)
                .putExtra("com.ixletec.weather.forecast.LOCATION_DATA_EXTRA", location)
                .putExtra("com.ixletec.weather.forecast.RECEIVER", receiver);
        // startCommand queues the intent; idleAll drains the loopers, so the work and its result
        // finish before fetch returns.
        Robolectric.buildService(FetchAddressIntentService.class, intent).create().startCommand(0, 1);
        TestData.idleAll();
    }

    @Test
    public void answersFromTheGeocoderThenFromTheStoredPlace() {
        Address address = new Address(Locale.US);
        address.setAddressLine(0, "Hanoi");
        address.setAddressLine(1, "Vietnam");
        GeocoderAnswer.addresses = Collections.singletonList(address);
        fetch(1, 2);
        // Changes the same Address object the shadow still returns, so the next fetch sees four
        // lines; with the setting off, it is still answered as "Hanoi, Vietnam".
        address.setAddressLine(0, "12 Trang Tien");
        address.setAddressLine(1, "Hoan Kiem");
        address.setAddressLine(2, "Hanoi");
        address.setAddressLine(3, "Vietnam");
        fetch(21.028511, 105.854222);

        GeocoderAnswer.addresses = Collections.emptyList();
        // The geocoder now finds nothing, so this answer and the next come from the place stored
        // at the almost equal coordinates above: short form first, then the full four lines once
        // the setting is on.
        fetch(21.02849, 105.85421);
        TestData.prefs().edit().putBoolean("KEY_SHOW_FULL_ADDRESS", true).commit();
        fetch(21.02849, 105.85421);
        // Far from anything stored: result code 1 with the not-found text.
        fetch(10, 20);
        assertEquals(Arrays.asList("0 Hanoi, Vietnam", "0 Hanoi, Vietnam", "0 Hanoi, Vietnam", "0 12 Trang Tien, Hoan Kiem, Hanoi, Vietnam", "1 No address found"), answers);
    }
}
