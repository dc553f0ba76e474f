/*
 * Shows toasts from any thread by posting them to the given Activity's UI thread, which lets
 * ZTActive call it from HTTP callbacks.
 */
package com.quadania.mobileappsdk.activeplugin;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.quadania.mobileappsdk.utils.ToastUtils;

public class ZTToast {
    public static void showLong(final Activity activity, final String message) {
        // A null activity, as before ZTActive.initWithGameId, logs a warning with the calling
        // thread id and shows nothing.
        if (activity == null) {
            Log.w("exception", "activity is null 线程id：" + Thread.currentThread().getId());
        } else {
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    ToastUtils.showToast(activity, message, Toast.LENGTH_LONG);
                }
            });
        }
    }

    /**
     * Same as showLong, with the short duration.
     */
    public static void showShort(final Activity activity, final String message) {
        if (activity == null) {
            Log.w("exception", "activity is null 线程id：" + Thread.currentThread().getId());
        } else {
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    ToastUtils.showToast(activity, message, Toast.LENGTH_SHORT);
                }
            });
        }
    }
}
