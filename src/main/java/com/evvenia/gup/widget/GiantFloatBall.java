/*
 * A singleton overlay toolbar drawn above the game through WindowManager once the overlay
 * permission is granted. show() runs the permission check and sets mShow. onPause removes the
 * view, and onResume adds it back only while mShow is set. hide clears mShow, and release also
 * drops the view and window manager, so the next attach inflates a new one. The view is inflated
 * once and reused; attach and detach use its parent to tell whether it is on screen. Tapping the
 * ball opens or closes the four menu items, and the items call into GiantSdkApi.
 */
package com.evvenia.gup.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.evvenia.gup.api.GiantSdkApi;
import com.evvenia.gup.utils.GLog;
import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.mobileappsdk.utils.helper.AlertWindowHelper;

/**
 * 悬浮窗工具栏（布局 evvenia_gup_suspen_ball）：有悬浮窗权限时显示在游戏上方，
 * 点击小球展开/收起菜单：用户中心、资讯、论坛、退出。
 */
public class GiantFloatBall implements View.OnClickListener {

    private static GiantFloatBall mInstance;
    /**
     * The same helper starts the permission check and receives the settings-page result forwarded
     * through onActivityResultQuadaNia.
     */
    private final AlertWindowHelper mAlertWindowHelper = new AlertWindowHelper();
    private WindowManager mWindowManager;
    private View mBallView;
    /** 游戏要求显示（权限已获取）；暂停时移除，恢复时再加上 */
    private boolean mShow;

    public static synchronized GiantFloatBall getInstance() {
        if (mInstance == null) {
            mInstance = new GiantFloatBall();
        }
        return mInstance;
    }

    /** 先检查悬浮窗权限，已获取才显示 */
    public void show(final Activity activity) {
        mAlertWindowHelper.handlerAlertWindow(activity, new AlertWindowHelper.CallBack() {
            @Override
            public void onGranted() {
                mShow = true;
                attach(activity);
            }

            @Override
            public void onDenied() {
                GLog.d("悬浮窗权限未获取，不显示工具栏");
            }
        });
    }

    public void hide() {
        mShow = false;
        detach();
    }

    /** 游戏回到前台时恢复显示 */
    public void onResume(Activity activity) {
        if (mShow) {
            attach(activity);
        }
    }

    /** 游戏退到后台时移除，不盖在其他应用上 */
    public void onPause() {
        detach();
    }

    public void release() {
        hide();
        mBallView = null;
        mWindowManager = null;
    }

    /** 悬浮窗权限设置页返回的结果 */
    public void onActivityResultQuadaNia(int requestCode, int resultCode, Intent data) {
        mAlertWindowHelper.onActivityResultQuadaNia(requestCode, resultCode, data);
    }

    private void attach(Activity activity) {
        // A view with a parent is already added, and adding it again would make WindowManager
        // throw, so repeated attach calls do nothing.
        if (activity == null || (mBallView != null && mBallView.getParent() != null)) {
            return;
        }
        // The application context is used both for inflating and for the window service, so the
        // view does not hold on to the Activity passed in.
        Context context = activity.getApplicationContext();
        if (mBallView == null) {
            mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            mBallView = LayoutInflater.from(context).inflate(
                    ResourceUtil.getLayoutId(context, "evvenia_gup_suspen_ball"), null);
            for (String name : new String[]{"evvenia_gup_float_empty_view", "evvenia_gup_float_person",
                    "evvenia_gup_float_info", "evvenia_gup_float_forum", "evvenia_gup_float_exit"}) {
                mBallView.findViewById(ResourceUtil.getId(context, name)).setOnClickListener(this);
            }
        }
        // Android 8.0 and later require TYPE_APPLICATION_OVERLAY for app overlays, and TYPE_PHONE
        // is used below that. FLAG_NOT_FOCUSABLE leaves key input with the game underneath.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        // Left and top gravity with no x or y offset puts the ball in the screen's top-left
        // corner.
        params.gravity = Gravity.LEFT | Gravity.TOP;
        mWindowManager.addView(mBallView, params);
    }

    private void detach() {
        // The parent check makes detach do nothing when the view was never added or is already
        // removed, so onPause after hide causes no error.
        if (mBallView != null && mBallView.getParent() != null) {
            mWindowManager.removeView(mBallView);
        }
    }

    @Override
    public void onClick(View v) {
        Context context = v.getContext();
        int id = v.getId();
        if (id == ResourceUtil.getId(context, "evvenia_gup_float_empty_view")) {
            // 展开/收起菜单
            View person = mBallView.findViewById(ResourceUtil.getId(context, "evvenia_gup_float_person"));
            // The person item's visibility stands for the whole menu. If it is hidden, all four
            // items are shown and the ball gets the hide icon; otherwise all four go and the ball
            // gets the show icon.
            boolean open = person.getVisibility() != View.VISIBLE;
            for (String name : new String[]{"evvenia_gup_float_person", "evvenia_gup_float_info",
                    "evvenia_gup_float_forum", "evvenia_gup_float_exit"}) {
                mBallView.findViewById(ResourceUtil.getId(context, name))
                        .setVisibility(open ? View.VISIBLE : View.GONE);
            }
            v.setBackgroundResource(ResourceUtil.getDrawableId(context,
                    open ? "evvenia_gup_float_menu_hide_icon" : "evvenia_gup_float_menu_show_icon"));
        } else if (id == ResourceUtil.getId(context, "evvenia_gup_float_person")) {
            GiantSdkApi.getInstance().doUserCenter();
        } else if (id == ResourceUtil.getId(context, "evvenia_gup_float_info")) {
            // Info and forum pass a path and a title to openWebPage, using the activity
            // GiantSdkApi holds rather than the context of the tapped view.
            GiantSdkApi.getInstance().openWebPage(GiantSdkApi.getInstance().getActivity(), "/info", "资讯");
        } else if (id == ResourceUtil.getId(context, "evvenia_gup_float_forum")) {
            GiantSdkApi.getInstance().openWebPage(GiantSdkApi.getInstance().getActivity(), "/forum", "论坛");
        } else if (id == ResourceUtil.getId(context, "evvenia_gup_float_exit")) {
            GiantSdkApi.getInstance().doQuit();
        }
    }
}
