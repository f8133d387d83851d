/*
 * Serves as the shared base for home-screen weather widget providers: subclasses supply the row
 * count, the widget class, drawing and refresh, while this class handles resizing, updates and
 * button broadcasts. On resize it stores the launcher's maximum height under a preference key
 * picked by row count, and the three height checks later read that value back. onUpdate counts the
 * saved addresses and loads the unit settings before drawing each widget id. onReceive decodes the
 * action extra that createActionIntent attaches to button intents, then pages between addresses,
 * refreshes one address through WidgetService, or flags the hourly or daily list for advancing.
 */
package com.ixletec.weather.forecast.widgets.base;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.ixletec.weather.forecast.R;
import com.ixletec.weather.forecast.util.DateFormatter;
import com.ixletec.weather.forecast.d.WeatherHelper;
import com.ixletec.weather.forecast.database.ApplicationModules;
import com.ixletec.weather.forecast.models.Location.Address;
import com.ixletec.weather.forecast.models.WindSpeed;
import com.ixletec.weather.forecast.service.WidgetService;
import com.ixletec.weather.forecast.widgets.WidgetPager;
import com.ixletec.weather.forecast.widgets.WidgetUtils;
import com.ixletec.weather.forecast.widgets.hourly.WidgetDailyService;
import com.ixletec.weather.forecast.widgets.hourly.WidgetHourlyService;
import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import java.util.List;

public abstract class BaseWidgetProvider extends AppWidgetProvider {

    /**
     * Created lazily on the first custom action in onReceive; paging calls go through it.
     */
    protected WidgetPager navigator;
    /**
     * Holds "C" or "F"; onUpdate overwrites it through loadUnitSettings before any widget is
     * drawn.
     */
    protected String temperatureUnit = "C";
    /**
     * Holds "12h" or "24h", set alongside temperatureUnit by loadUnitSettings.
     */
    protected String timeFormat = "12h";

    /**
     * Set to the saved address list size at the start of each onUpdate, so it is zero until the
     * first update runs.
     */
    protected int addressCount = 0;

    /**
     * Only the values 1 to 4 are handled; for any other value resizing leaves the expanded flag
     * unchanged and all three height checks return false.
     */
    public abstract int getRowCount();

    /**
     * Passed to WidgetPager so paging redraws the right provider class.
     */
    public abstract Class getWidgetClass();

    /**
     * Called by onUpdate once per widget id, inside a try block, so an exception here is printed
     * and the next id is still drawn.
     */
    public abstract void drawWidget(Context context, final AppWidgetManager appWidgetManager, final int appWidgetId);

    /**
     * Called right after a refresh has been marked and the service started, so the widget can
     * redraw in its refreshing state.
     */
    public abstract void refreshWidget(Context context, int id);

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);

        // Both options are read as int values supplied by the launcher for the new size.
        int maxWidth = (int) newOptions.get(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH);
        int maxHeight = (int) newOptions.get(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);

        // Each row count has its own preference key and expansion threshold; for example, a
        // two-row widget resized to a 230 height stores 230, and since 230 >= 224 it is marked
        // expanded, while 200 would mark it collapsed.
        if (getRowCount() == 1) {
            SharedPreference.setInt(context, "APPWIDGET_MAX_HEIGHT_ONE_ROW", maxHeight);

            if (maxHeight >= 100)
                WidgetUtils.setExpanded(context, true);
            else
                WidgetUtils.setExpanded(context, false);
        } else if (getRowCount() == 2) {
            SharedPreference.setInt(context, "APPWIDGET_MAX_HEIGHT_TWO_ROW", maxHeight);

            if (maxHeight >= 224)
                WidgetUtils.setExpanded(context, true);
            else
                WidgetUtils.setExpanded(context, false);
        } else if (getRowCount() == 3) {
            SharedPreference.setInt(context, "APPWIDGET_MAX_HEIGHT_THREE_ROW", maxHeight);

            if (maxHeight >= 345)
                WidgetUtils.setExpanded(context, true);
            else
                WidgetUtils.setExpanded(context, false);
        } else if (getRowCount() == 4) {
            SharedPreference.setInt(context, "APPWIDGET_MAX_HEIGHT_FOUR_ROW", maxHeight);

            if (maxHeight >= 468)
                WidgetUtils.setExpanded(context, true);
            else
                WidgetUtils.setExpanded(context, false);
        }

        // Redraws the widgets so the newly stored height and expanded flag take effect.
        WeatherHelper.refreshWidgets(context);

        DebugLog.loge("---------------");
        DebugLog.loge("appWidgetId: " + appWidgetId);
        DebugLog.loge("maxWidth: " + maxWidth);
        DebugLog.loge("maxHeight: " + maxHeight);
        DebugLog.loge("---------------");

    }

    /**
     * Uses thresholds below those of isMinHeightMet; a one-row height of 95 passes here (95 >= 89)
     * but fails there (95 < 100). With no stored height the default of 1 makes the check fail,
     * except that for one or two rows a model name starting with the listed prefix always counts
     * as tall.
     */
    protected boolean isTallEnough(Context context) {
        String deviceName = Build.MODEL;
        boolean isTall = false;

        if (getRowCount() == 1) {
            isTall = (SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_ONE_ROW", 1) >= 89) || deviceName.startsWith("SM-G950F");
        } else if (getRowCount() == 2) {
            isTall = (SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_TWO_ROW", 1) >= 198) || deviceName.startsWith("SM-G950F");
        } else if (getRowCount() == 3) {
            isTall = SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_THREE_ROW", 1) >= 308;
        } else if (getRowCount() == 4) {
            isTall = SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_FOUR_ROW", 1) >= 417;
        }

        return isTall;
    }

    /**
     * Uses the same thresholds that onAppWidgetOptionsChanged applies when setting the expanded
     * flag, so it agrees with that flag for the last size stored.
     */
    protected boolean isMinHeightMet(Context context) {
        boolean isTall = false;

        if (getRowCount() == 1) {
            isTall = (SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_ONE_ROW", 1) >= 100);
        } else if (getRowCount() == 2) {
            isTall = (SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_TWO_ROW", 1) >= 224);
        } else if (getRowCount() == 3) {
            isTall = (SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_THREE_ROW", 1) >= 345);
        } else if (getRowCount() == 4) {
            isTall = (SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_FOUR_ROW", 1) >= 468);
        }

        return isTall;
    }

    /**
     * The highest of the three threshold sets; a three-row height of 400 meets the minimum (400 >=
     * 345) but not full height (400 < 415).
     */
    protected boolean isFullHeightMet(Context context) {
        boolean isTall = false;

        if (getRowCount() == 1) {
            isTall = (SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_ONE_ROW", 1) >= 125);
        } else if (getRowCount() == 2) {
            isTall = (SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_TWO_ROW", 1) >= 270);
        } else if (getRowCount() == 3) {
            isTall = (SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_THREE_ROW", 1) >= 415);
        } else if (getRowCount() == 4) {
            isTall = (SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_FOUR_ROW", 1) >= 560);
        }

        return isTall;
    }

    /**
     * Binds the daily and hourly lists in the given RemoteViews to their list services, each
     * intent carrying this widget id.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    protected void setupListAdapters(Context context, RemoteViews remoteViews, int appWidgetId) {

        Intent svcIntentDaily = new Intent(context, WidgetDailyService.class);
        svcIntentDaily.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

        // When intents are compared, the extras are ignored, so we need to
        // embed the extras into the data so that the extras will not be ignored.
        svcIntentDaily.setData(Uri.parse(svcIntentDaily.toUri(Intent.URI_INTENT_SCHEME)));
        remoteViews.setRemoteAdapter(R.id.widget_daily_list, svcIntentDaily);

        // The empty view is displayed when the collection has no items. It
        // should be a sibling of the collection view.
        remoteViews.setEmptyView(R.id.widget_daily_list, R.id.widget_daily_empty);


        Intent svcIntentHourly = new Intent(context, WidgetHourlyService.class);
        svcIntentHourly.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

        // When intents are compared, the extras are ignored, so we need to
        // embed the extras into the data so that the extras will not be ignored.
        svcIntentHourly.setData(Uri.parse(svcIntentHourly.toUri(Intent.URI_INTENT_SCHEME)));
        remoteViews.setRemoteAdapter(R.id.widget_hourly_list, svcIntentHourly);

        // The empty view is displayed when the collection has no items. It
        // should be a sibling of the collection view.
        remoteViews.setEmptyView(R.id.widget_hourly_list, R.id.widget_hourly_empty);
    }

    /**
     * Prefixes the short weekday name only when the formatted date does not already begin with it,
     * so a format that includes the weekday shows it once, and any other format gets the weekday
     * and a comma in front.
     */
    protected String getDateHeader(Context context, String format) {
        StringBuilder builder = new StringBuilder();
        String day = WeatherHelper.formatTime(System.currentTimeMillis(), "EEE");
        String date = DateFormatter.formatDate(context, System.currentTimeMillis(), format);

        if (!date.startsWith(day)) {
            builder.append(day).append(", ");
        }

        builder.append(date);
        return builder.toString().trim();
    }

    /**
     * The speed is taken in mph and converted to the unit stored in preferences, defaulting to
     * km/h; the result is rounded to a whole number and followed by a localized unit label. If
     * convertMphToKmh returned 16.09, the text is 16 plus the km label. Any unrecognized stored
     * unit falls through to the raw mph value with the miles label.
     */
    protected String formatWindSpeed(Context context, double speed) {
        StringBuilder builder = new StringBuilder();
        String windSpeedUnit = SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString());

        if (windSpeedUnit.equals(WindSpeed.Kmh.toString())) {
            builder.append(Math.round(WeatherHelper.convertMphToKmh(speed)));
            builder.append(" ").append(context.getString(R.string.distance_km));
        } else if (windSpeedUnit.equals(WindSpeed.Ms.toString())) {
            builder.append(Math.round(WeatherHelper.convertMphToMs(speed)));
            builder.append(" ").append(context.getString(R.string.distance_ms));
        } else if (windSpeedUnit.equals(WindSpeed.Knot.toString())) {
            builder.append(Math.round(WeatherHelper.convertMphToKnot(speed)));
            builder.append(" ").append(context.getString(R.string.distance_knot));
        } else if (windSpeedUnit.equals(WindSpeed.Fts.toString())) {
            builder.append(Math.round(WeatherHelper.convertMphToFts(speed)));
            builder.append(" ").append(context.getString(R.string.distance_fts));
        } else {
            builder.append(Math.round(speed));
            builder.append(" ").append(context.getString(R.string.distance_mi));
        }

        return builder.toString().trim();
    }

    /**
     * A description containing "Humid" (case-sensitive) replaces the mapped weather icon with the
     * humidity drawable; the icon lookup runs either way.
     */
    protected int getIconResource(String description, String icon) {
        int defaultIcon = WeatherHelper.getWeatherIcon(icon);

        if (description.contains("Humid"))
            return R.drawable.humidity;
        else
            return defaultIcon;
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        List<Address> list = ApplicationModules.getAddressList(context);
        this.addressCount = list.size();

        //load unit settings
        loadUnitSettings(context);

        // Each id is drawn in its own try block, so one failing widget does not stop the rest.
        for (int appWidgetId : appWidgetIds) {

            DebugLog.logd("appWidgetId: " + appWidgetId);

            try {

                drawWidget(context, appWidgetManager, appWidgetId);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The base call runs only after every widget has been drawn.
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    /**
     * Reads both unit choices from WeatherHelper into the fields that subclasses use while
     * drawing.
     */
    protected void loadUnitSettings(Context context) {
        if (WeatherHelper.is12HourFormat(context)) timeFormat = "12h";
        else timeFormat = "24h";

        if (WeatherHelper.isFahrenheit(context)) temperatureUnit = "F";
        else temperatureUnit = "C";
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The base call first routes standard widget broadcasts such as updates and option changes
        // to their callbacks; only afterwards are the custom action extras examined.
        super.onReceive(context, intent);

        if (intent != null && intent.getExtras() != null) {

            Bundle b = intent.getExtras();
            // An empty action skips all custom handling, and the id stays -1 when the extra is
            // absent.
            String action = "";
            int appWidgetId = -1;

            // The action is read from this extra, not from the intent action, because
            // createActionIntent appends the widget id to the intent action.
            if (b.containsKey("com.ixletec.weather.forecastWIDGET_ACTION")) {
                action = b.getString("com.ixletec.weather.forecastWIDGET_ACTION", "");
            }
            if (b.containsKey(AppWidgetManager.EXTRA_APPWIDGET_ID)) {
                appWidgetId = b.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            }

            if (!action.isEmpty()) {

                DebugLog.loge("[" + appWidgetId + "]: " + action);

                if (navigator == null) navigator = new WidgetPager();

                //navigation
                if (action.equals("com.ixletec.weather.forecastWIDGET_NEXT")) {
                    // These action strings must match exactly the ones passed to
                    // createActionIntent; the next, previous and refresh names have no dot before
                    // WIDGET, while the hourly and daily ones do.
                    navigator.showNext(context, appWidgetId, this.getWidgetClass());

                }

                if (action.equals("com.ixletec.weather.forecastWIDGET_PREVIOUS")) {
                    navigator.showPrevious(context, appWidgetId, this.getWidgetClass());
                }

                if (action.equals("com.ixletec.weather.forecastWIDGET_REFRESH")) {

                    // Without a network connection a toast is shown and nothing is marked or
                    // started.
                    if (!UtilsLib.isNetworkConnect(context)) {
                        UtilsLib.showToast(context, context.getString(R.string.network_not_found));
                        return;
                    }

                    // The address id stored for this widget is the key used both in
                    // refreshedAddressIds and in the findAddress lookup.
                    String address_id = WidgetUtils.getAddressId(context, appWidgetId);

                    if (WidgetUtils.refreshedAddressIds.contains(address_id))
                        WidgetUtils.refreshedAddressIds.remove(address_id);

                    DebugLog.loge("address_id: " + address_id);

                    // The network is checked again before starting; a null address, from an
                    // unknown id or a lookup error, ends the refresh silently.
                    Address address = this.findAddress(context, address_id);
                    if (address != null && UtilsLib.isNetworkConnect(context)) {

                        // The mark is set before the service starts and before refreshWidget
                        // redraws, so the redraw runs after the mark is in place.
                        WidgetUtils.markRefreshing(appWidgetId, address_id);

                        //start service for refresh data
                        this.startServiceRefresh(context, address);

                        //update ui
                        refreshWidget(context, appWidgetId);
                    }

                }

                //WIDGET HOURLY
                if (action.equals("com.ixletec.weather.forecast.WIDGET_HOURLY_NEXT")) {

                    // The id is recorded as a string in the shared hourlyNextIds set, then that
                    // widget alone is redrawn; the daily branch below does the same with
                    // dailyNextIds.
                    WidgetUtils.hourlyNextIds.add(String.valueOf(appWidgetId));
                    WeatherHelper.updateWidget(context, appWidgetId);
                }

                //WIDGET DAILY
                if (action.equals("com.ixletec.weather.forecast.WIDGET_DAILY_NEXT")) {
                    WidgetUtils.dailyNextIds.add(String.valueOf(appWidgetId));
                    WeatherHelper.updateWidget(context, appWidgetId);
                }
            }
        }

    }

    /**
     * The intent action becomes action plus id, for example "X" and 42 give "X42", so pending
     * intents with request code 0 still differ between widgets and actions, since extras are not
     * part of intent matching. FLAG_UPDATE_CURRENT replaces the extras of an existing match.
     */
    protected PendingIntent createActionIntent(Context context, int appWidgetId, String action) {
        Intent intent = new Intent(context, this.getClass());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        intent.putExtra("com.ixletec.weather.forecastWIDGET_ACTION", action);
        intent.setAction(action + appWidgetId);

        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * The service receives an id computed from the address latitude and longitude, not the
     * formatted address that findAddress matches on; any exception, such as missing geometry, is
     * logged and the refresh is not started.
     */
    protected void startServiceRefresh(Context context, Address address) {
        try {
            Intent intentService = new Intent(context, WidgetService.class);
            intentService.putExtra("com.ixletec.weather.forecastWIDGET_REFRESH", "com.ixletec.weather.forecastWIDGET_REFRESH");
            intentService.putExtra("ADDRESS_ID", WeatherHelper.getAddressId(address.getGeometry().getLocation().getLat(), address.getGeometry().getLocation().getLng()));
            WidgetService.start(context, intentService);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * "CURRENT_ADDRESS", matched ignoring case, returns the current location; otherwise the first
     * saved address whose formatted address equals the id ignoring case is returned. Entries that
     * throw during comparison are skipped, and no match or any outer error, including a null id,
     * yields null.
     */
    protected Address findAddress(Context context, String address_id) {

        try {
            List<Address> list = ApplicationModules.getAddressList(context);

            //current address
            if (address_id.equalsIgnoreCase("CURRENT_ADDRESS"))
                return ApplicationModules.getCurrentAddress(context);

            for (int j = 0; j < list.size(); j++) {
                try {
                    if (list.get(j).getFormatted_address().equalsIgnoreCase(address_id)) {
                        return list.get(j);
                    }
                } catch (Exception e) {
                }
            }

        } catch (Exception e) {
            DebugLog.loge(e);
        }

        return null;
    }
}
