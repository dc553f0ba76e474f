/*
 * Reports whether the device's active network is connected, using the process-wide context from
 * ZTBaseApplication.
 */
package com.quadania.mobileappsdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.quadania.mobileappsdk.common.ZTBaseApplication;

public class NetworkUtils {

    /** Whether the active network is connected. */
    @SuppressWarnings("deprecation")
    public static boolean isConnected() {
        Context context = ZTBaseApplication.getAppContext();
        // Without an application context the answer is "not connected" rather than an exception.
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No connectivity service or no active network both count as disconnected.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
