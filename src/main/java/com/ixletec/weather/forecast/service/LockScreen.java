/*
 * Covers the screen with one opaque overlay showing the time and the weather of the first saved
 * address, and removes it when tapped. The overlay is built and added on the first start command,
 * and onDestroy removes it; tapping calls stopSelf, which leads to onDestroy. Its content is
 * filled once, when the overlay is built.
 */
package com.ixletec.weather.forecast.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixletec.weather.forecast.R;
import com.ixletec.weather.forecast.d.WeatherHelper;
import com.ixletec.weather.forecast.database.ApplicationModules;
import com.ixletec.weather.forecast.models.Location.Address;
import com.ixletec.weather.forecast.models.weather.WeatherEntity;

import java.util.List;

/** One full-screen overlay with the time and the first saved address's weather; a tap unlocks. */
public class LockScreen extends Service {
    /**
     * Non-null exactly while the view is attached to the window manager; this guards repeated
     * starts from adding a second overlay.
     */
    private View overlay;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Later start commands find the overlay already present and leave its content as it is.
        if (overlay == null) {
            // No parent view, because the window manager hosts the overlay directly.
            overlay = LayoutInflater.from(this).inflate(R.layout.lock_screen, null);
            showWeather();
            overlay.setOnClickListener(v -> stopSelf());
            // From API 26, app overlay windows must use TYPE_APPLICATION_OVERLAY.
            int type = Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                    : WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT, type, WindowManager.LayoutParams.FLAG_FULLSCREEN, PixelFormat.OPAQUE);
            ((WindowManager) getSystemService(WINDOW_SERVICE)).addView(overlay, params);
        }
        // START_STICKY asks the system to restart the service if it is killed; a restart sends a
        // null intent, which this method never reads.
        return START_STICKY;
    }

    private void showWeather() {
        // At 14:05 the 12-hour pattern shows "2:05" and the 24-hour one "14:05".
        String pattern = WeatherHelper.is12HourFormat(this) ? "h:mm" : "HH:mm";
        ((TextView) overlay.findViewById(R.id.lock_time)).setText(WeatherHelper.formatTime(System.currentTimeMillis(), pattern));
        List<Address> addressList = ApplicationModules.getAddressList(this);
        // Unlike the notification, this uses the first saved address and ignores the
        // current-location setting; with no saved address only the time is shown.
        if (addressList.isEmpty()) return;
        Address address = addressList.get(0);
        ((TextView) overlay.findViewById(R.id.lock_address)).setText(address.getFormatted_address());
        WeatherEntity weatherEntity = ApplicationModules.getInstance().getWeatherData(this, address);
        if (weatherEntity != null) {
            ((TextView) overlay.findViewById(R.id.lock_weather)).setText(
                    WeatherHelper.getWeatherText(this, weatherEntity.getCurrently(), WeatherHelper.isFahrenheit(this)));
            ((ImageView) overlay.findViewById(R.id.lock_icon)).setImageResource(
                    WeatherHelper.getWeatherIcon(weatherEntity.getCurrently().getIcon()));
        }
    }

    @Override
    public void onDestroy() {
        if (overlay != null) {
            ((WindowManager) getSystemService(WINDOW_SERVICE)).removeView(overlay);
            // Cleared so a later start builds and adds a new overlay.
            overlay = null;
        }
        super.onDestroy();
    }
}
