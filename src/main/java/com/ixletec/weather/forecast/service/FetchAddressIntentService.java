/*
 * Turns a Location from the intent into a readable place name and reports it through the caller's
 * ResultReceiver: code 0 with the name, or 1 with "No address found". It asks Geocoder for one
 * address. On success it joins the address lines into a full name and the last two lines into a
 * short one, sends whichever the display setting selects, and stores both as a GeoPlace keyed by
 * coordinates. When Geocoder fails or finds nothing, resolveAddress looks up a stored GeoPlace for
 * the same rounded coordinates instead.
 */
package com.ixletec.weather.forecast.service;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;

import com.ixletec.weather.forecast.d.AddressStorage;
import com.ixletec.weather.forecast.d.WeatherHelper;
import com.ixletec.weather.forecast.models.GeoPlace;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FetchAddressIntentService extends IntentService {
  protected ResultReceiver resultReceiver;

  public FetchAddressIntentService() {
    super("FetchAddressIntentService");
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    if (intent == null) {
      return;
    }
    Location location;
    try {
      // If reading the extra throws, the request ends without any reply to the receiver.
      location = intent.getParcelableExtra("com.ixletec.weather.forecast.LOCATION_DATA_EXTRA");
    } catch (Exception ex) {
      return;
    }
    try {
      Geocoder geocoder = new Geocoder(this, Locale.getDefault());
      resultReceiver = intent.getParcelableExtra("com.ixletec.weather.forecast.RECEIVER");
      List<Address> addressList = null;
      try {
        // Only one result is requested, so only the best match is used.
        addressList = geocoder.getFromLocation(
                location.getLatitude(), location.getLongitude(), 1);
      } catch (IOException | IllegalArgumentException ioException) {
        // Geocoder failure falls back to the stored place below
      }
      DecimalFormat decimalFormat = new DecimalFormat("#.####");
      // A thrown geocoder error and an empty result both reach this fallback.
      if (addressList == null || addressList.size() == 0) {
        resolveAddress(location);
        return;
      }

      Address address = addressList.get(0);
      ArrayList<String> addressFragments = new ArrayList<String>();
      ArrayList<String> shortAddressFragments = new ArrayList<String>();
      // Fetch the address lines using getAddressLine and join them.
      try {
        // getMaxAddressLineIndex is -1 when there are no lines, which gives zero iterations; a
        // failure part-way keeps the lines read so far.
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
          addressFragments.add(address.getAddressLine(i));
        }
      } catch (Exception ex) {
      }

      // Example: the lines "12 Main St", "Springfield" and "USA" give the short name "Springfield,
      // USA"; with fewer than two lines, the short name is empty.
      if (addressFragments.size() >= 2) {
        shortAddressFragments.add(addressFragments.get(addressFragments.size() - 2));
        shortAddressFragments.add(addressFragments.get(addressFragments.size() - 1));
      }

      String addressName = TextUtils.join(", ", addressFragments);
      String shortAddressName = TextUtils.join(", ", shortAddressFragments);

      if (!WeatherHelper.isShowFullAddress(this)) {
        deliverResult(0, shortAddressName);
      } else {
        deliverResult(0, addressName);
      }

      GeoPlace geoPlace = new GeoPlace();
      // "#.####" keeps at most four decimals and drops trailing zeros, so 21.028511 becomes
      // "21.0285". resolveAddress formats coordinates the same way, so its lookups match saved
      // places.
      geoPlace.latitude = decimalFormat.format(location.getLatitude());
      geoPlace.longitude = decimalFormat.format(location.getLongitude());
      geoPlace.full_address_name = addressName;
      geoPlace.short_address_name = shortAddressName;
      AddressStorage.saveGeoPlace(this, geoPlace);
    } catch (Exception ex) {
      // Fall back to the stored place for these coordinates
      try {
        resolveAddress(location);
      } catch (Exception ignored) {
      }
    }
  }

  private void resolveAddress(Location location) {
    DecimalFormat decimalFormat = new DecimalFormat("#.####");
    final GeoPlace geoPlace = AddressStorage.findGeoPlace(this, decimalFormat.format(location.getLatitude()), decimalFormat.format(location.getLongitude()));

    if (geoPlace != null) {
      if (!WeatherHelper.isShowFullAddress(this)) {
        deliverResult(0, geoPlace.short_address_name);
      } else {
        deliverResult(0, geoPlace.full_address_name);
      }
    } else {
      deliverResult(1, "No address found");
    }
  }

  /**
   * Sends a resultCode and message to the receiver.
   */
  private void deliverResult(int resultCode, String message) {
    Bundle bundle = new Bundle();
    bundle.putString("com.ixletec.weather.forecast.RESULT_DATA_KEY", message);
    // resultReceiver must already have been read from the intent in onHandleIntent.
    resultReceiver.send(resultCode, bundle);
  }
}
