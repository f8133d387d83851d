package com.ixletec.weather.forecast.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixletec.weather.forecast.d.WeatherHelper;
import com.utility.DebugLog;

/**
 * Receive action tick minute of system
 */
public class ClockReceiver extends BroadcastReceiver {
  /**
   * Runs on every minute tick on the main thread, so onTimeTick must stay cheap.
   */
  @Override
  public void onReceive(Context context, Intent intent) {
    DebugLog.logd("ON_TICK");
    // Call it when time change
    WeatherHelper.onTimeTick(context);
  }
}
