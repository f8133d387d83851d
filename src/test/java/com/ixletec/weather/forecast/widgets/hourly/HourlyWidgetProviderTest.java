/*
 * Tests the hourly home-screen widget through Robolectric's shadow AppWidgetManager, which applies
 * the provider's RemoteViews so that text and visibility can be read back. placeWidget saves two
 * addresses, caches a fresh forecast for the first and creates one widget. click fires a view's
 * click and then drains the loopers, so the provider's redraw is done before the assertions. The
 * tests cover a clock tick drawing units, previous and next wrapping, refresh offline and online,
 * a resize storing the height, and the hours factory paging once.
 */
package com.ixletec.weather.forecast.widgets.hourly;

import static com.ixletec.weather.forecast.TestData.HANOI_KEY;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.*;
import android.net.*;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViewsService.RemoteViewsFactory;
import android.widget.TextView;

import com.ixletec.weather.forecast.*;
import com.ixletec.weather.forecast.receiver.ClockReceiver;
import com.ixletec.weather.forecast.service.WidgetService;
import com.sun.net.httpserver.HttpServer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class HourlyWidgetProviderTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
    private int id;

    @Before
    public void placeWidget() {
        TestData.saveAddresses(TestData.HANOI, TestData.PARIS);
        TestData.cache(HANOI_KEY, 68, System.currentTimeMillis());
        // createWidget runs the provider's update and keeps the views it sets, which view() reads.
        id = widgets.createWidget(HourlyWidgetProvider.class, R.layout.widget_hourly);
    }

    private View view(int viewId) {
        return widgets.getViewFor(id).findViewById(viewId);
    }

    private String text(int viewId) {
        return ((TextView) view(viewId)).getText().toString();
    }

    private void click(int viewId) {
        view(viewId).performClick();
        TestData.idleAll();
    }

    @Test
    public void aTickDrawsAddressTemperatureAndWindInTheChosenUnits() {
        // Both units are stored as strings; 10 mph in m/s is 4.47, expected as "4 m/s".
        TestData.prefs().edit().putString("KEY_FAHRENHEIT_TEMPERATURE", "true").putString("WIND_SPEED_UNIT", "Ms").commit();
        new ClockReceiver().onReceive(app, new Intent(Intent.ACTION_TIME_TICK));
        assertEquals("Hanoi, Vietnam", text(R.id.widget_address));
        // With the Fahrenheit setting, 68 F is shown unconverted.
        assertEquals("68\u00b0F (Clear)", text(R.id.widget_temperature));
        assertEquals("4 m/s", text(R.id.widget_wind));
    }

    @Test
    public void previousAndNextWrapThroughTheCurrentAndSavedAddresses() {
        // Turns on the current location, stored as Hanoi. Previous from the starting place wraps
        // to Paris, the last saved address, and next wraps back to the start.
        TestData.prefs().edit().putBoolean("KEY_CURRENT_LOCATION", true).putString("KEY_OBJECT_ADDRESS", TestData.HANOI).commit();
        click(R.id.widget_previous);
        assertEquals("Paris, France", text(R.id.widget_address));
        click(R.id.widget_next);
        assertEquals("Hanoi, Vietnam", text(R.id.widget_address));
    }

    @Test
    public void refreshShowsAToastOfflineAndFetchesOnline() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // With no active network, refresh only shows the toast and starts no service.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        click(R.id.widget_refresh);
        assertEquals(app.getString(R.string.network_not_found), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedService());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        HttpServer server = TestData.serveForecast(86);
        click(R.id.widget_refresh);
        // The progress view is already visible once the refresh starts WidgetService, before the
        // service runs.
        assertEquals(View.VISIBLE, view(R.id.widget_progress).getVisibility());
        // The shadow only records startService, so the service is built by hand from the recorded
        // intent.
        Robolectric.buildService(WidgetService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // 86 F from the local server shows as 30°C; waitFor polls because the fetch finishes
        // asynchronously.
        TestData.waitFor(() -> text(R.id.widget_temperature).equals("30\u00b0C (Clear)"));
        server.stop(0);
        // Progress is hidden again once the fetched forecast is drawn.
        assertEquals(View.GONE, view(R.id.widget_progress).getVisibility());
    }

    @Test
    public void aResizeStoresTheHeightAndFlipsTheExpandedFlag() {
        Bundle options = new Bundle();
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH, 300);
        // Width 300 with heights 500 then 300: the taller size sets KEY_WIDGET_EXPANDED and shows
        // the hours list, the shorter clears it and hides the list, and the height is stored both
        // times.
        for (int height : new int[]{500, 300}) {
            options.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, height);
            new HourlyWidgetProvider().onAppWidgetOptionsChanged(app, AppWidgetManager.getInstance(app), id, options);
            assertEquals(height, TestData.prefs().getInt("APPWIDGET_MAX_HEIGHT_FOUR_ROW", 0));
            assertEquals(height == 500, TestData.prefs().getBoolean("KEY_WIDGET_EXPANDED", false));
            assertEquals(height == 500 ? View.VISIBLE : View.GONE, view(R.id.widget_hourly).getVisibility());
        }
    }

    @Test
    public void theHoursListGivesItsRowsAndItsNextPageOnce() {
        // The factory takes the widget id from EXTRA_APPWIDGET_ID.
        Intent intent = new Intent(app, WidgetHourlyService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        RemoteViewsFactory rows = Robolectric.setupService(WidgetHourlyService.class).onGetViewFactory(intent);
        // Expected first-row temperatures. Page one starts at 68 F (20°C). After next, page two
        // starts at hour 5, which is 73 F, 22.8°C, shown as 23°C. The refresh after that is back
        // on page one, because the id in hourlyNextIds is removed when used.
        for (String first : new String[]{"20\u00b0C", "23\u00b0C", "20\u00b0C"}) {
            // The next button's click puts the widget id in hourlyNextIds before this refresh.
            if (first.startsWith("23")) click(R.id.widget_hourly_next);
            rows.onDataSetChanged();
            assertEquals(5, rows.getCount());
            // apply inflates the row's RemoteViews so its text can be read.
            assertEquals(first, ((TextView) rows.getViewAt(0).apply(app, null).findViewById(R.id.row_temperature)).getText().toString());
        }
    }
}
