/* Stand-in for the outside utility library's logger; hands on to android.util.Log. */
package com.utility;

import android.util.Log;

public class DebugLog {
    private static final String TAG = "DebugLog";

    public static void loge(Object message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void logd(String message) {
        Log.d(TAG, message);
    }
}
