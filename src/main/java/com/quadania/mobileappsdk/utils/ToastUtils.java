/*
 * Shows a toast immediately, with no thread switching of its own.
 */
package com.quadania.mobileappsdk.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    /** Call on the main thread. */
    public static void showToast(Context context, String message, int duration) {
        Toast.makeText(context, message, duration).show();
    }
}
