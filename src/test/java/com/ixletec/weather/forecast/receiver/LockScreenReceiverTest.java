/*
 * Tests the screen-on path to the lock-screen overlay. setUp grants READ_PHONE_STATE, turns
 * KEY_LOCK_SCREEN on and caches a fresh Hanoi forecast. The receiver is called directly, and the
 * service intent it starts is taken from the shadow application and run through a
 * ServiceController. The first test shows that repeated start commands add only one overlay
 * window, that a tap stops the service, and that destroy removes the window. The second shows that
 * a ringing call, or the setting turned off, starts nothing, and that the setting off stops
 * LockScreen instead.
 */
package com.ixletec.weather.forecast.receiver;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.*;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.ixletec.weather.forecast.*;
import com.ixletec.weather.forecast.service.LockScreen;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class LockScreenReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Intent screenOn = new Intent(Intent.ACTION_SCREEN_ON);

    @Before
    public void setUp() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TestData.prefs().edit().putBoolean("KEY_LOCK_SCREEN", true).commit();
        TestData.saveAddresses(TestData.HANOI);
        TestData.cache(TestData.HANOI_KEY, 68, System.currentTimeMillis());
    }

    @Test
    public void screenOnShowsOneOverlayWithTheWeatherUntilTapped() {
        new LockScreenReceiver().onReceive(app, screenOn);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(LockScreen.class.getName(), started.getComponent().getClassName());

        // Two start commands, as two screen-on events would give; the window count below shows the
        // second adds no overlay.
        ServiceController<LockScreen> lockScreen = Robolectric.buildService(LockScreen.class, started).create().startCommand(0, 1).startCommand(0, 2);
        // The shadow of the service's window manager records added and removed views.
        ShadowWindowManagerImpl windows = Shadow.extract(lockScreen.get().getSystemService(Context.WINDOW_SERVICE));
        assertEquals(1, windows.getViews().size());
        View overlay = windows.getViews().get(0);
        assertEquals("Hanoi, Vietnam", ((TextView) overlay.findViewById(R.id.lock_address)).getText().toString());
        assertEquals("20\u00b0C (Clear)", ((TextView) overlay.findViewById(R.id.lock_weather)).getText().toString());

        overlay.performClick();
        // isStoppedBySelf only shows that stopSelf was called; the controller does not run
        // onDestroy by itself, so destroy is called here before checking that the window is gone.
        assertTrue(shadowOf(lockScreen.get()).isStoppedBySelf());
        lockScreen.destroy();
        assertTrue(windows.getViews().isEmpty());
    }

    @Test
    public void aRingingCallOrTheSettingOffKeepsItStopped() {
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // During an incoming call the receiver must start no service.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        new LockScreenReceiver().onReceive(app, screenOn);
        assertNull(shadowOf(app).getNextStartedService());

        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        // With the call idle but the setting off, nothing is started and a stop request for
        // LockScreen is recorded instead.
        TestData.prefs().edit().putBoolean("KEY_LOCK_SCREEN", false).commit();
        new LockScreenReceiver().onReceive(app, screenOn);
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(LockScreen.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }
}
