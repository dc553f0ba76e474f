/*
 * Groups small helpers for showing a short toast from any thread and for debug logging under a
 * fixed tag.
 */
package com.quadania.mobileappsdk.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.quadania.mobileappsdk.utils.ToastUtils;

public class ZTGiantCommonUtils {

    public static class ZTToast {
        /** Shows on the main thread, whichever thread calls. */
        public static void showShort(final Context context, final String message) {
            // A null context shows nothing, because Toast needs a context.
            if (context == null) {
                return;
            }
            // On the main thread the toast is shown at once. From any other thread it is posted to
            // the main looper, because ToastUtils must run on the main thread.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                ToastUtils.showToast(context, message, Toast.LENGTH_SHORT);
            } else {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(context, message, Toast.LENGTH_SHORT);
                    }
                });
            }
        }
    }

    public static class ZTLog {
        private static final String TAG = "ZTLog";

        public static void d(String msg) {
            Log.d(TAG, msg);
        }
    }
}
