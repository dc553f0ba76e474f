/*
 * Checks runtime permissions for the running app. Group names are turned into concrete
 * permissions, and only those the manifest requests are kept; isGranted then checks each remaining
 * one against this process's pid and uid. expand is public so callers can build the same list for
 * a permission request.
 */
package com.quadania.mobileappsdk.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Process;

import com.quadania.mobileappsdk.common.ZTBaseApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 权限检查。权限组名（android.permission-group.*）展开为清单里声明的该组权限。
 */
public class PermissionUtils {
    private static final String GROUP_STORAGE = "android.permission-group.STORAGE";
    private static final String GROUP_PHONE = "android.permission-group.PHONE";

    public static boolean isGranted(String... permissions) {
        Context context = ZTBaseApplication.getAppContext();
        if (context == null) {
            return false;
        }
        // Only manifest-declared permissions are checked. If none of the given names is declared,
        // the loop has nothing to test and the result is true. For example, the STORAGE group with
        // only READ_EXTERNAL_STORAGE declared checks just that one permission.
        for (String permission : expand(context, permissions)) {
            if (context.checkPermission(permission, Process.myPid(), Process.myUid())
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** Permissions (group names expanded) that the manifest requests. */
    public static List<String> expand(Context context, String... permissions) {
        List<String> requested = new ArrayList<String>();
        try {
            // Reads the requested-permissions list from this package's own manifest. A lookup
            // failure gives an empty list, which isGranted treats as nothing to check.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions != null) {
                requested.addAll(Arrays.asList(info.requestedPermissions));
            }
        } catch (PackageManager.NameNotFoundException e) {
            return requested;
        }
        List<String> result = new ArrayList<String>();
        for (String permission : permissions) {
            for (String p : group(permission)) {
                // Keeps a name only if the manifest requests it, and adds it only once even when
                // two inputs expand to it.
                if (requested.contains(p) && !result.contains(p)) {
                    result.add(p);
                }
            }
        }
        return result;
    }

    private static String[] group(String name) {
        if (GROUP_STORAGE.equals(name)) {
            return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE};
        }
        if (GROUP_PHONE.equals(name)) {
            return new String[]{Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.CALL_PHONE};
        }
        // A name that is not one of the two known groups is treated as a single permission and
        // passed through unchanged.
        return new String[]{name};
    }
}
