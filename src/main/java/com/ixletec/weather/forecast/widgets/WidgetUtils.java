/*
 * Keeps each widget's chosen address id in settings and tracks refresh state in static collections
 * shared within the process. A widget is marked with the address id it is refreshing,
 * WidgetService moves those ids to refreshedAddressIds when an answer comes, and isRefreshing
 * combines both to decide whether a progress mark shows. Address ids are "CURRENT_ADDRESS" or
 * formatted address text.
 */
package com.ixletec.weather.forecast.widgets;

import android.content.Context;
import android.preference.PreferenceManager;

import com.ixletec.weather.forecast.database.ApplicationModules;
import com.ixletec.weather.forecast.database.PreferenceHelper;
import com.ixletec.weather.forecast.models.Location.Address;
import com.utility.SharedPreference;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Each widget's address id, refresh marks and list pages. */
public class WidgetUtils {
    /**
     * Address ids whose refresh has finished; filled by WidgetService.finishRefresh.
     */
    public static final Set<String> refreshedAddressIds = new HashSet<>();
    public static final Set<String> hourlyNextIds = Collections.synchronizedSet(new HashSet<String>());
    public static final Set<String> dailyNextIds = Collections.synchronizedSet(new HashSet<String>());
    /** Widget id -> the address id it is refreshing. */
    public static final Map<Integer, String> refreshingIds = new HashMap<>();

    public static void setExpanded(Context context, boolean expanded) {
        // Stored in the default SharedPreferences; apply writes in the background.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("KEY_WIDGET_EXPANDED", expanded).apply();
    }

    public static void markRefreshing(int appWidgetId, String addressId) {
        refreshingIds.put(appWidgetId, addressId);
    }

    public static boolean isRefreshing(int appWidgetId, String addressId) {
        // True only while the widget is marked for this exact id and that id is not yet done, so a
        // widget paged to another address shows no progress.
        return addressId.equals(refreshingIds.get(appWidgetId)) && !refreshedAddressIds.contains(addressId);
    }

    /** CURRENT_ADDRESS when KEY_CURRENT_LOCATION is on, then the saved formatted addresses. */
    public static List<String> getAddressIds(Context context) {
        List<String> ids = new ArrayList<>();
        if (PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", context)) ids.add("CURRENT_ADDRESS");
        // Formatted text serves as the id, so two addresses with the same text give equal ids, and
        // indexOf finds the first.
        for (Address address : ApplicationModules.getAddressList(context)) ids.add(address.getFormatted_address());
        return ids;
    }

    public static String getAddressId(Context context, int appWidgetId) {
        String addressId = SharedPreference.getString(context, "KEY_WIDGET_ADDRESS_" + appWidgetId, "");
        // A widget's saved choice wins; otherwise it takes the first id, or empty text when there
        // are no addresses.
        if (!addressId.isEmpty()) return addressId;
        List<String> ids = getAddressIds(context);
        return ids.isEmpty() ? "" : ids.get(0);
    }

    public static void setAddressId(Context context, int appWidgetId, String addressId) {
        SharedPreference.setString(context, "KEY_WIDGET_ADDRESS_" + appWidgetId, addressId);
    }
}
