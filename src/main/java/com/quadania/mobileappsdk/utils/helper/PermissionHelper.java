/*
 * Asks for the storage and phone permission groups through the activity the SDK holds, then calls
 * back once with the grant state at that moment.
 */
package com.quadania.mobileappsdk.utils.helper;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.utils.PermissionUtils;

import java.util.List;

/**
 * 存储与电话权限申请。调用方不论结果如何都会继续，所以申请后立即按当前授权结果回调。
 */
public class PermissionHelper {
    private static final int REQUEST_CODE = 0x5a01;

    public interface OnPermissionGrantedListener {
        void onPermissionGranted();
    }

    public interface OnPermissionDeniedListener {
        void onPermissionDenied();
    }

    /** Asks through the game's activity (IZTLibBase), then reports the current outcome. */
    public static void requestStorage(OnPermissionGrantedListener granted,
            OnPermissionDeniedListener denied) {
        String[] groups = {"android.permission-group.STORAGE", "android.permission-group.PHONE"};
        Context context = IZTLibBase.getInstance().getContext();
        // Requests only when something is still ungranted, the SDK's context is an Activity, and
        // the runtime-permission API exists (API 23+). The request covers every manifest-declared
        // permission in both groups, whether or not it is already granted.
        if (!PermissionUtils.isGranted(groups) && context instanceof Activity
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> missing = PermissionUtils.expand(context, groups);
            ((Activity) context).requestPermissions(missing.toArray(new String[missing.size()]), REQUEST_CODE);
        }
        // Checked immediately after requestPermissions returns, before the user can answer. On a
        // first request, the denied callback runs, and the user's later choice is not reported
        // here.
        if (PermissionUtils.isGranted(groups)) {
            if (granted != null) {
                granted.onPermissionGranted();
            }
        } else if (denied != null) {
            denied.onPermissionDenied();
        }
    }
}
