/*
 * Checks that launching MainActivity with a saved address and a fresh cached forecast shows that
 * weather and leaves the background parts registered. Every dynamically registered receiver is
 * gathered as "class action", and every scheduled alarm as "target class plus HOUR_OF_DAY extra".
 * The test then requires the four expected entries to be among them.
 */
package com.ixletec.weather.forecast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowApplication.Wrapper;

import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void showsCachedWeatherAndStartsTheBackgroundParts() {
        TestData.saveAddresses(TestData.HANOI);
        // Stamped with the current time; 68 F is expected as 20°C in the default unit.
        TestData.cache(TestData.HANOI_KEY, 68, System.currentTimeMillis());

        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        assertEquals("Hanoi, Vietnam\n20\u00b0C (Clear)", ((TextView) activity.findViewById(R.id.main_weather)).getText().toString());
        Application app = RuntimeEnvironment.getApplication();
        Set<String> started = new HashSet<>();
        for (Wrapper receiver : shadowOf(app).getRegisteredReceivers()) {
            for (int i = 0; i < receiver.intentFilter.countActions(); i++) {
                started.add(receiver.broadcastReceiver.getClass().getSimpleName() + " " + receiver.intentFilter.getAction(i));
            }
        }
        for (ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            // An alarm without the HOUR_OF_DAY extra is recorded with 0.
            started.add(intent.getComponent().getShortClassName() + " " + intent.getIntExtra("HOUR_OF_DAY", 0));
        }
        // containsAll, so other receivers or alarms do not fail the test.
        assertTrue(started.containsAll(Set.of("ClockReceiver " + Intent.ACTION_TIME_TICK, "LockScreenReceiver " + Intent.ACTION_SCREEN_ON,
                ".service.AlarmService 7", ".receiver.AlarmOngoingNotification 0")));
    }
}
