/*
 * Keeps the Activity passed to init in static fields and uses it to relaunch the app.
 * restartApplication requires init to have run with a non-null context first. It starts a thread
 * that fires the app's launch intent and then kills the current process, while the calling thread
 * finishes the Activity.
 */
package com.quadania.yangapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class API {
    private static Activity unityActivity;
    private static Context unityContext;

    //初始化，传入的 context 为 null 时返回 false
    public static boolean init(final Context context) {
        boolean flag = true;
        if (context == null) {
            Log.i("Yang API ", "context == null");
            flag = false;
        } else {
            unityContext = context.getApplicationContext();
            unityActivity = (Activity) context;
        }
        return flag;
    }

    /**
     * 重启游戏
     */
    public static void restartApplication() {
        new Thread() {
            public void run() {
                Intent intent = unityContext.getPackageManager()
                        .getLaunchIntentForPackage(unityContext.getPackageName());
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                unityActivity.startActivity(intent);
                // The launch intent is started before the process is killed, so the app comes back
                // up in a new process.
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }.start();
        unityActivity.finish();
    }
}
