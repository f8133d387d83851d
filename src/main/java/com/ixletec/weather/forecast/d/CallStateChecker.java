/*
 * Reports, through one shared instance, whether this process or its current caller holds the
 * permission to read the phone state.
 */
package com.ixletec.weather.forecast.d;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

public class CallStateChecker {
    private static final CallStateChecker instance = new CallStateChecker();

    public static CallStateChecker getInstance() {
        return instance;
    }

    public boolean canReadPhoneState(Context context) {
        return context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
    }
}
