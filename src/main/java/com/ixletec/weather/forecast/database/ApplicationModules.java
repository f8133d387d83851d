/*
 * Stores and reads the saved address list, the current address and one cached forecast per
 * "lat,lng" key, all as Gson JSON through the settings helpers. A forecast response enters only
 * through saveWeatherResponse, which decodes it, stamps the save time and address text, and
 * overwrites the entry for that key. Readers look a forecast up by an Address, whose coordinates
 * yield the same key the request task reports back.
 */
package com.ixletec.weather.forecast.database;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixletec.weather.forecast.d.WeatherHelper;
import com.ixletec.weather.forecast.models.Location.Address;
import com.ixletec.weather.forecast.models.Location.Location;
import com.ixletec.weather.forecast.models.weather.WeatherEntity;
import com.utility.SharedPreference;

import java.util.ArrayList;
import java.util.List;

/** The saved addresses and the forecast cache, kept as JSON in the settings file. */
public class ApplicationModules {
    /**
     * One shared instance; it holds no fields, and every method works straight on stored settings.
     */
    private static final ApplicationModules instance = new ApplicationModules();

    public static ApplicationModules getInstance() {
        return instance;
    }

    @SuppressWarnings("unchecked")
    public static List<Address> getAddressList(Context context) {
        // The TypeToken keeps the generic element type, so Gson builds Address objects rather than
        // plain maps.
        List<Address> list = (List<Address>) PreferenceHelper.getObjectSPR("KEY_ADDRESS_LIST",
                new TypeToken<List<Address>>() {
                }.getType(), context);
        // A missing list becomes a new empty list, so callers can use isEmpty and get without a
        // null check.
        return list == null ? new ArrayList<Address>() : list;
    }

    public static Address getCurrentAddress(Context context) {
        return (Address) PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS", Address.class, context);
    }

    /** The current address when KEY_CURRENT_LOCATION is on, else the first saved, or null. */
    public static Address getDefaultAddress(Context context) {
        // With this setting on, the result is null when no current address was saved, even if the
        // saved list has entries.
        if (PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", context)) {
            return getCurrentAddress(context);
        }
        List<Address> list = getAddressList(context);
        return list.isEmpty() ? null : list.get(0);
    }

    /** The cached forecast of the address, or null. */
    public WeatherEntity getWeatherData(Context context, Address address) {
        if (address == null) return null;
        // The address must carry geometry and location; their doubles give the key, for example
        // 40.7 and -74.0 give "40.7,-74.0".
        Location location = address.getGeometry().getLocation();
        return getWeatherData(context, WeatherHelper.getAddressId(location.getLat(), location.getLng()));
    }

    public WeatherEntity getWeatherData(Context context, String latlng) {
        return (WeatherEntity) PreferenceHelper.getObjectSPR("KEY_WEATHER_" + latlng, WeatherEntity.class, context);
    }

    /** Caches a forecast response stamped now; null when it can't be read. */
    public WeatherEntity saveWeatherResponse(Context context, String latlng, String json, String addressFormatted) {
        WeatherEntity weatherEntity = WeatherHelper.parseWeatherEntity(json);
        if (weatherEntity != null) {
            // The stamp is in milliseconds; NotificationService compares it with the clock to
            // decide whether to fetch again.
            weatherEntity.setUpdatedTime(System.currentTimeMillis());
            weatherEntity.setAddressFormatted(addressFormatted);
            // Replaces any earlier forecast stored under the same key.
            saveWeatherData(context, latlng, weatherEntity);
        }
        return weatherEntity;
    }

    public void saveWeatherData(Context context, String latlng, WeatherEntity weatherEntity) {
        SharedPreference.setString(context, "KEY_WEATHER_" + latlng, new Gson().toJson(weatherEntity));
    }
}
