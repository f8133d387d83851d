/*
 * Saves and finds geocoded places as Gson JSON under a key built from their coordinate text.
 * Lookup must use exactly the same strings, so "40.7" and "40.70" name different entries;
 * findGeoPlace gives null when nothing was saved under that key.
 */
package com.ixletec.weather.forecast.d;

import android.content.Context;

import com.google.gson.Gson;
import com.ixletec.weather.forecast.database.PreferenceHelper;
import com.ixletec.weather.forecast.models.GeoPlace;
import com.utility.SharedPreference;

/** The geocoded places, one per latitude/longitude pair, as JSON in the settings file. */
public class AddressStorage {

    public static void saveGeoPlace(Context context, GeoPlace place) {
        SharedPreference.setString(context, "KEY_GEO_PLACE_" + place.latitude + "," + place.longitude, new Gson().toJson(place));
    }

    public static GeoPlace findGeoPlace(Context context, String latitude, String longitude) {
        return (GeoPlace) PreferenceHelper.getObjectSPR("KEY_GEO_PLACE_" + latitude + "," + longitude, GeoPlace.class, context);
    }
}
