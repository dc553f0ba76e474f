/*
 * Tracks every activity the process creates and keeps a static handle to the application, so SDK
 * code can reach a Context without being passed one. onCreate stores the instance and registers
 * lifecycle callbacks. The callbacks add each created activity to a shared list and remove it when
 * it is destroyed. clearActivity walks that list to close screens, and getAppContext serves
 * NetworkUtils and PermissionUtils even when the host app does not extend this class.
 */
package com.quadania.mobileappsdk.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * SDK 的 Application：记录已打开的界面，clearActivity 关闭除游戏界面外的全部界面。
 * 游戏的 Application 可以继承它；没有它时 getInstance() 为 null，getAppContext() 仍可用。
 */
public class ZTBaseApplication extends Application {
    /**
     * Set only in onCreate, so it stays null until the system has created this application.
     */
    private static ZTBaseApplication sInstance;
    /**
     * Holds activities from creation until destruction. Only the main-thread lifecycle callbacks
     * and clearActivity touch it.
     */
    private final List<Activity> mActivities = new ArrayList<Activity>();

    public static ZTBaseApplication getInstance() {
        return sInstance;
    }

    /**
     * The application context: this application, else the process's current one.
     */
    public static Context getAppContext() {
        if (sInstance != null) {
            return sInstance;
        }
        try {
            // Falls back to the platform's current-application hook through reflection. Any
            // failure, such as the hidden method being missing, gives null, so callers must handle
            // a null context.
            return (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                mActivities.add(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                mActivities.remove(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }

    /**
     * Finishes every open screen except the game's own activity (the one the SDK was given).
     */
    public void clearActivity() {
        Context game = IZTLibBase.getInstance().getContext();
        // Iterates over a copy, so removals made by onActivityDestroyed while screens finish
        // cannot change the list being walked.
        for (Activity activity : new ArrayList<Activity>(mActivities)) {
            // Compares by reference to the context the SDK holds. Activities that are already
            // finishing are skipped so finish() is not called twice.
            if (activity != game && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
