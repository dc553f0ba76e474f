/*
 * Abstract base for the SDK's login screens, built on the Mosby MVP classes. onCreate creates the
 * presenter, attaches this Activity as its view, sets the layout unless it is 0, and then runs
 * initView before initData. onDestroy dismisses the loading dialog, cancels any countdown and
 * detaches the presenter. Subclasses override the empty permissionGranted and thirdLogin.
 * checkLoginPermission and wechatAndQQPermissionLogin continue after the storage and phone
 * permission step whether it is granted or denied. WeChat and QQ results come back through
 * mMShareSDKCallback, which passes successes to thirdLogin.
 */
package com.evvenia.gup.baseAc;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.evvenia.gup.common.GiantCountTimer;
import com.evvenia.gup.sharesdk.MShareSDK;
import com.evvenia.gup.sharesdk.MShareSDKCallback;
import com.evvenia.gup.utils.GLog;
import com.hannesdorfmann.mosby.mvp.MvpPresenter;
import com.hannesdorfmann.mosby.mvp.MvpView;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.mobileappsdk.utils.PermissionUtils;
import com.quadania.mobileappsdk.utils.helper.PermissionHelper;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/**
 * 登录界面基类：创建并挂接 presenter，加载布局，加载框、提示、登录方式配置、权限、倒计时等公共功能
 */
public abstract class EVVENIABaseActivity<V extends MvpView, P extends MvpPresenter<V>> extends Activity {

    /** 切换账号界面刷新登录方式 */
    public static final int GIANT_SWITCH_UPDATE_UI = 0x1001;
    /** 同一控件两次点击的最短间隔 */
    private static final long DOUBLE_CLICK_TIME = 1000;

    private P mPresenter;
    private Dialog mLoadingDialog;
    private GiantCountTimer mCountTimer;
    /**
     * Starts at -1, so the first click on any real view id is never treated as a repeat.
     */
    private int mLastClickId = -1;
    private long mLastClickTime;

    /** 登录方式："0" 游客,"1" 通行证,"2" 手机,"3" 微信,"4" QQ */
    protected String[] resourceConfigList;
    /** 登录方式是否翻到第二页 */
    protected boolean nextPage = false;

    /** 微信/QQ 授权结果，成功后交给 thirdLogin */
    protected MShareSDKCallback mMShareSDKCallback = new MShareSDKCallback() {
        @Override
        public void onSuccess(int actionId, String data) {
            thirdLogin(actionId, data);
        }

        @Override
        public void onError(int actionId, int code, String msg) {
            GLog.e("EVVENIABaseActivity", "third login error " + code + " " + msg);
            showToast(msg);
        }

        @Override
        public void onCancel(int actionId) {
            GLog.e("EVVENIABaseActivity", "third login cancel " + actionId);
        }
    };

    @NonNull
    public abstract P createPresenter();

    protected abstract int setLayout();

    protected abstract void initView();

    protected abstract void initData();

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter = createPresenter();
        // Generics are erased, so this cast is checked only against MvpView at run time. A
        // subclass must implement its V type for the presenter to get the view it expects.
        mPresenter.attachView((V) this);
        int layout = setLayout();
        // 0 表示没有自己的布局
        if (layout != 0) {
            setContentView(layout);
        }
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        // detachView(false) is Mosby's call for a presenter that is not kept across the Activity's
        // recreation.
        super.onDestroy();
        dismissDialog();
        if (mCountTimer != null) {
            mCountTimer.cancel();
            mCountTimer = null;
        }
        if (mPresenter != null) {
            mPresenter.detachView(false);
        }
    }

    public P getPresenter() {
        return mPresenter;
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T findCastViewById(String idName) {
        return (T) findViewById(ResourceUtil.getId(this, idName));
    }

    protected void initBottomBg() {
        View bg = findCastViewById("evvenia_gup_main_lay_bg");
        if (bg != null) {
            bg.setBackgroundResource(ResourceUtil.getDrawableId(this, "evvenia_gup_main_ui_bg"));
        }
    }

    protected void initTopBg() {
        View top = findCastViewById("evvenia_gup_main_lay_top_bg");
        if (top != null) {
            top.setBackgroundResource(ResourceUtil.getDrawableId(this, "evvenia_gup_main_ui_bg2"));
        }
    }

    /** 按钮可用样式 */
    protected void initFinishBtn(TextView btn) {
        btn.setBackgroundResource(ResourceUtil.getDrawableId(this, "evvenia_gup_btn_all"));
        btn.setEnabled(true);
    }

    /** 按钮置为指定样式并不可用（如 evvenia_gup_btn_no） */
    protected void initFinishBtn(TextView btn, String drawableName) {
        btn.setBackgroundResource(ResourceUtil.getDrawableId(this, drawableName));
        btn.setEnabled(false);
    }

    /** 同一控件在间隔内再次点击返回 true */
    protected boolean checkDoubleClick(int viewId) {
        // Time is recorded on every call, so steady repeated clicks keep being rejected. Example:
        // view 5 at 0 ms returns false, at 600 ms true, and at 1500 ms true again, since only 900
        // ms have passed since 600. Clicking a different view resets the pair.
        long now = SystemClock.elapsedRealtime();
        boolean repeated = viewId == mLastClickId && now - mLastClickTime < DOUBLE_CLICK_TIME;
        mLastClickId = viewId;
        mLastClickTime = now;
        return repeated;
    }

    public void showDialog() {
        showDialog(true);
    }

    public void showDialog(boolean cancelable) {
        // A finishing Activity gets no dialog at all.
        if (isFinishing()) {
            return;
        }
        // One dialog per screen is created lazily and reused. cancelable is updated even when the
        // dialog is already showing, but the spinner animation starts only when the dialog becomes
        // visible.
        if (mLoadingDialog == null) {
            mLoadingDialog = new Dialog(this, getResources().getIdentifier("evvenia_gup_loading_main_dialog", "style", getPackageName()));
            mLoadingDialog.setContentView(ResourceUtil.getLayoutId(this, "evvenia_gup_loading"));
        }
        mLoadingDialog.setCancelable(cancelable);
        if (!mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
            View img = mLoadingDialog.findViewById(ResourceUtil.getId(this, "evvenia_gup_img_progress"));
            img.startAnimation(AnimationUtils.loadAnimation(this,
                    getResources().getIdentifier("evvenia_gup_loading_img_rotate", "anim", getPackageName())));
        }
    }

    public void dismissDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    public void showToast(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        }
    }

    /** 网络异常按类型提示 */
    protected void showNetError(Throwable t) {
        String code = "20005";
        // The order of the checks matters. ConnectException is a SocketException, and socket
        // timeouts, socket errors and unknown hosts are all IOExceptions, so the narrower types
        // are tested first. Any other Throwable keeps 20005.
        if (t instanceof SocketTimeoutException) {
            code = "20003";
        } else if (t instanceof ConnectException) {
            code = "20007";
        } else if (t instanceof SocketException) {
            code = "20002";
        } else if (t instanceof UnknownHostException) {
            code = "20001";
        } else if (t instanceof IOException) {
            code = "20004";
        }
        showToast("网络异常，请稍后重试(" + code + ")");
    }

    /** 412：当前环境不支持登录 */
    protected void onCheckSupport(int statusCode, String content) {
        onCheckSupport(statusCode, content, false);
    }

    /** 412 提示；finishAc 为 true 时关闭当前界面 */
    protected void onCheckSupport(int statusCode, String content, boolean finishAc) {
        GLog.e("EVVENIABaseActivity", "check support " + statusCode + " " + content);
        String tips = getString(ResourceUtil.getStringId(this, "evvenia_gup_check_support_tips"));
        // With no content only the fixed tip is shown; otherwise the content is appended after it.
        showToast(TextUtils.isEmpty(content) ? tips : tips + "：" + content);
        if (finishAc) {
            finish();
        }
    }

    /** 申请登录需要的权限，同意或拒绝都继续登录 */
    protected void checkLoginPermission() {
        withLoginPermission(new Runnable() {
            @Override
            public void run() {
                permissionGranted();
            }
        });
    }

    private void withLoginPermission(final Runnable next) {
        // When both groups are already granted, next runs at once on the calling thread. Otherwise
        // it runs from the grant or the deny listener, so login always continues.
        if (!PermissionUtils.isGranted("android.permission-group.STORAGE", "android.permission-group.PHONE")) {
            PermissionHelper.requestStorage(new PermissionHelper.OnPermissionGrantedListener() {
                @Override
                public void onPermissionGranted() {
                    next.run();
                }
            }, new PermissionHelper.OnPermissionDeniedListener() {
                @Override
                public void onPermissionDenied() {
                    GLog.e("EVVENIABaseActivity", "permission denied");
                    next.run();
                }
            });
        } else {
            next.run();
        }
    }

    protected void permissionGranted() {
    }

    /** 微信/QQ 登录，结果经 mMShareSDKCallback 回到 thirdLogin */
    protected void wechatAndQQPermissionLogin(final String platformName) {
        withLoginPermission(new Runnable() {
            @Override
            public void run() {
                // The callback is the field mMShareSDKCallback, so success reaches this Activity's
                // thirdLogin.
                MShareSDK.getInstance().doLogin(EVVENIABaseActivity.this, platformName, mMShareSDKCallback);
            }
        });
    }

    protected void thirdLogin(int actionId, String responseData) {
    }

    /** 登录方式配置（config.login_ways，如 "2,0,1,3,4"） */
    protected void initConfig() {
        String ways = IZTLibBase.getUserInfo().get("config.login_ways");
        // Spaces are removed before splitting and order is kept. Example: "2, 0,1" becomes "2",
        // "0", "1". A missing or empty setting gives an empty array.
        resourceConfigList = TextUtils.isEmpty(ways) ? new String[0] : ways.replace(" ", "").split(",");
    }

    /** 验证码发送成功：按钮倒计时 lockTime 秒（0 时按 60 秒） */
    protected void sendCaptchaSucc(long lockTime, TextView sendBtn, GiantCountTimer.TimeOverNotify notify) {
        // Any running countdown is cancelled first, so only one timer drives the button.
        if (mCountTimer != null) {
            mCountTimer.cancel();
        }
        // Seconds are turned into milliseconds, with a non-positive lockTime treated as 60.
        // Example: 0 gives 60000 ms and 45 gives 45000 ms.
        mCountTimer = new GiantCountTimer((lockTime > 0 ? lockTime : 60) * 1000, sendBtn, notify);
        mCountTimer.start();
    }
}
