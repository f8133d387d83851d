/*
 * Decides, on each broadcast, whether the lock-screen service should run. It first honours the
 * global lock-screen setting, then copies the telephony call state into two flags and always stops
 * any running lock-screen service. It restarts the service only when the network is up, the screen
 * has just turned on or the device has booted, no call is ringing or active, the KEY_LOCK_SCREEN
 * preference is on and saved addresses exist; otherwise it disables the lock screen.
 */
package com.ixletec.weather.forecast.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.ixletec.weather.forecast.d.CallStateChecker;
import com.ixletec.weather.forecast.d.WeatherHelper;
import com.ixletec.weather.forecast.database.ApplicationModules;
import com.ixletec.weather.forecast.database.PreferenceHelper;
import com.ixletec.weather.forecast.service.LockScreen;
import com.utility.DebugLog;

public class LockScreenReceiver extends BroadcastReceiver {

    /**
     * The call-state flags live on this receiver instance. When phone state cannot be read, they
     * keep their previous values, which start as false.
     */
    public volatile boolean isRinging = false;
    public volatile boolean isOffHook = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!PreferenceHelper.isLockScreenEnable(context)) {
            WeatherHelper.disableLockScreen(context);
            return;
        }
        String action = intent.getAction();
        if (CallStateChecker.getInstance().canReadPhoneState(context)) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            switch (tm.getCallState()) {
                case TelephonyManager.CALL_STATE_RINGING:
                    DebugLog.loge("CALL_STATE_RINGING");
                    isRinging = true;
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    DebugLog.loge("CALL_STATE_OFFHOOK");
                    isRinging = false;
                    isOffHook = true;
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    DebugLog.loge("CALL_STATE_IDLE");
                    isRinging = false;
                    isOffHook = false;
                    break;
                default:
                    break;
            }
        }

        Intent lockScreenIntent = new Intent(context, LockScreen.class);
        // Stopping first means that a screen-off broadcast, or any failed condition below, leaves
        // no lock screen running.
        context.stopService(lockScreenIntent);

        if (WeatherHelper.isNetworkAvailable(context)
                && (action.equals(Intent.ACTION_SCREEN_ON) || action.equals(Intent.ACTION_BOOT_COMPLETED))
                && !isOffHook && !isRinging
                && PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context)) {

            try {
                //Show lockscreen when have data
                if (!ApplicationModules.getAddressList(context).isEmpty()) {
                    context.startService(lockScreenIntent);
                }
            } catch (Exception ex) {
                DebugLog.loge(ex);
            }
        } else {
            WeatherHelper.disableLockScreen(context);
        }
    }

}
