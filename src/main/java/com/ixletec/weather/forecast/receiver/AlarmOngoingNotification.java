/*
 * Starts the ongoing-notification service whenever this broadcast arrives, but only while the
 * KEY_NOTIFICATION_ONGOING preference is on; any exception from reading the preference or starting
 * the service is logged and swallowed, so the receiver never throws.
 */
package com.ixletec.weather.forecast.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixletec.weather.forecast.database.PreferenceHelper;
import com.ixletec.weather.forecast.service.NotificationService;
import com.utility.DebugLog;

public class AlarmOngoingNotification extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            DebugLog.loge("");
            if (PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", context)) {
                Intent startIntent = new Intent(context, NotificationService.class);
                context.startService(startIntent);
            }
        } catch (Exception ex) {
            DebugLog.loge(ex);
        }
    }
}
