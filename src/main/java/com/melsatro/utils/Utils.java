/*
 * Device helpers: one writes manufacturer, model, SDK level and screen density to the debug log,
 * and the other looks up the platform's status bar height dimension, returning 0 px when none is
 * defined.
 */
package com.melsatro.utils;

import android.content.Context;
import android.os.Build;
import android.util.Log;

public class Utils {

    // Logs the device, for bug reports
    public static void showDeviceDetail(Context context) {
        Log.d("Device", Build.MANUFACTURER + " " + Build.MODEL + ", SDK " + Build.VERSION.SDK_INT
                + ", density " + context.getResources().getDisplayMetrics().density);
    }

    public static int getStatusBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }
}
