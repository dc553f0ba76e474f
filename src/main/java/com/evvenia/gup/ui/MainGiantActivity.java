/*
 * Shows the login entry screen, whose up to four slot buttons take their icons and actions from
 * the inherited resourceConfigList codes "0" to "4". initData turns each code into a drawable and
 * fills the slots in order. onClick turns a slot into an index into that same list, and router
 * dispatches on the code found there. A guest login goes through TipsDialog, then
 * checkLoginPermission, then permissionGranted, then the presenter's guestLogin. WeChat and QQ
 * results come back through thirdLogin, while presenter callbacks close the progress dialog,
 * report failures or open a captcha retry. A "more" arrow pages the visitor slot over to the fifth
 * config entry, sharing the inherited nextPage flag with onClick.
 */
package com.evvenia.gup.ui;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.evvenia.gup.api.GiantInvocation;
import com.evvenia.gup.api.GiantSdkApi;
import com.evvenia.gup.api.ThirdLoginApi;
import com.evvenia.gup.baseAc.EVVENIABaseActivity;
import com.evvenia.gup.common.GiantAccountUtil;
import com.evvenia.gup.common.GiantUtil;
import com.evvenia.gup.mvpBean.AccountBean;
import com.evvenia.gup.mvpView.LoginConvertView;
import com.evvenia.gup.mvpView.LoginGuestView;
import com.evvenia.gup.net.ResponseCallback;
import com.evvenia.gup.presenter.LoginGuestPresenter;
import com.evvenia.gup.view.GiantCaptchaDialog;
import com.evvenia.gup.view.TipsDialog;
import retrofit2.Call;
import okhttp3.ResponseBody;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.mobileappsdk.common.ZTException;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主界面,（游客，会员账号登录,）
 */

public class MainGiantActivity extends EVVENIABaseActivity<LoginGuestView, LoginGuestPresenter> implements View.OnClickListener, LoginGuestView, LoginConvertView {
    private static final String TAG = "MainGiantActivity";
    /**
     * Raw list of Integer drawable ids, one per recognized config code, in config order;
     * unrecognized codes are skipped, so positions then no longer match resourceConfigList.
     */
    private List drawableIdList;

    /**
     * On screen the slots are the phone frame (slot 0), visitor (1), passport (2) and qq (3),
     * whatever login kind each one actually shows.
     */
    private ImageView evvenia_gup_login_by_visitor, evvenia_gup_login_by_passport, evvenia_gup_login_by_qq, evvenia_gup_login_by_left,
            evvenia_gup_login_by_more, evvenia_gup_login_by_phone_img;
    /**
     * Clickable wrapper for slot 0; its icon is evvenia_gup_login_by_phone_img, which gets no
     * listener of its own.
     */
    private FrameLayout evvenia_gup_login_by_phone;
    /**
     * Kept in a field so the startGame callback can dismiss it; cleared in onDestroy.
     */
    private TipsDialog tipsDialog;

    @NonNull
    @Override
    public LoginGuestPresenter createPresenter() {
        return new LoginGuestPresenter();
    }


    @Override
    protected int setLayout() {
        // The layout is looked up by name at runtime, so that name must exist among the app's
        // resources.
        return ResourceUtil.getLayoutId(this, "evvenia_gup_main_visitors_login");
    }

    @Override
    protected void initView() {
        initBottomBg();
        initTopBg();

        evvenia_gup_login_by_phone = (FrameLayout) findCastViewById("evvenia_gup_login_by_phone");
        evvenia_gup_login_by_visitor = (ImageView) findCastViewById("evvenia_gup_login_by_visitor");
        evvenia_gup_login_by_passport = (ImageView) findCastViewById("evvenia_gup_login_by_passport");
        evvenia_gup_login_by_more = (ImageView) findCastViewById("evvenia_gup_login_by_more");
        evvenia_gup_login_by_left = (ImageView) findCastViewById("evvenia_gup_login_by_left");
        evvenia_gup_login_by_qq = (ImageView) findCastViewById("evvenia_gup_login_by_qq");
        evvenia_gup_login_by_phone_img = (ImageView) findCastViewById("evvenia_gup_login_by_phone_img");

        // Slot 0 is clicked through its frame, not through the image inside it.
        evvenia_gup_login_by_phone.setOnClickListener(this);
        evvenia_gup_login_by_visitor.setOnClickListener(this);
        evvenia_gup_login_by_passport.setOnClickListener(this);
        evvenia_gup_login_by_more.setOnClickListener(this);
        evvenia_gup_login_by_left.setOnClickListener(this);
        evvenia_gup_login_by_qq.setOnClickListener(this);

    }

    @Override
    protected void initData() {
        initConfig();
        // More than four codes cannot all fit in four slots, so the more arrow is shown; otherwise
        // it keeps the visibility the layout gives it.
        if (resourceConfigList.length > 4) {
            evvenia_gup_login_by_more.setVisibility(View.VISIBLE);
        }
        drawableIdList = new ArrayList();
        // Example: config {"2","0","1"} gives the phone, visitor and txz drawables, which fill
        // slots 0, 1 and 2; slot 3 keeps its layout state.
        for (int i = 0; i < resourceConfigList.length; i++) {
            if (resourceConfigList[i].equals("0")) {
                drawableIdList.add(ResourceUtil.getDrawableId(this, "evvenia_gup_visitor_main_btn"));
            } else if ("1".equals(resourceConfigList[i])) {
                drawableIdList.add(ResourceUtil.getDrawableId(this, "evvenia_gup_txz_main_btn"));
            } else if ("2".equals(resourceConfigList[i])) {
                drawableIdList.add(ResourceUtil.getDrawableId(this, "evvenia_gup_phone_main_btn"));
            } else if ("3".equals(resourceConfigList[i])) {
                drawableIdList.add(ResourceUtil.getDrawableId(this, "evvenia_gup_wx_main_btn"));
            } else if ("4".equals(resourceConfigList[i])) {
                drawableIdList.add(ResourceUtil.getDrawableId(this, "evvenia_gup_qq_main_btn"));
            }
        }
        // Slot 0 only changes its image, never its visibility; entries past index 3 are placed
        // only later, by the more arrow.
        for (int j = 0; j < drawableIdList.size(); j++) {
            if (j == 0) {
                evvenia_gup_login_by_phone_img.setImageResource((Integer) drawableIdList.get(j));
            } else if (j == 1) {
                evvenia_gup_login_by_visitor.setImageResource((Integer) drawableIdList.get(j));
                evvenia_gup_login_by_visitor.setVisibility(View.VISIBLE);
            } else if (j == 2) {
                evvenia_gup_login_by_passport.setImageResource((Integer) drawableIdList.get(j));
                evvenia_gup_login_by_passport.setVisibility(View.VISIBLE);
            } else if (j == 3) {
                evvenia_gup_login_by_qq.setImageResource((Integer) drawableIdList.get(j));
                evvenia_gup_login_by_qq.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Returns early when the inherited checkDoubleClick reports a repeated tap on this id.
        if (checkDoubleClick(id)) {
            return;
        }
        // Ids are resolved by name on every click; the number passed to router is a position in
        // resourceConfigList.
        if (id == ResourceUtil.getId(this, "evvenia_gup_login_by_visitor")) {
            // On the second page the visitor slot shows the last drawable and routes to index 4,
            // the fifth config entry.
            if (nextPage) {
                //下一页
                router(4);
            } else {
                router(1);
            }
        } else if (id == ResourceUtil.getId(this, "evvenia_gup_login_by_passport")) {
            router(2);
        } else if (id == ResourceUtil.getId(this, "evvenia_gup_login_by_phone")) {
            router(0);
        } else if (id == ResourceUtil.getId(this, "evvenia_gup_login_by_qq")) {
            router(3);
        } else if (id == ResourceUtil.getId(this, "evvenia_gup_login_by_more")) {
            // Second page: only the visitor slot stays visible, now with the last drawable, and
            // the left arrow appears.
            evvenia_gup_login_by_left.setVisibility(View.VISIBLE);
            nextPage = true;
            try {
                // The cast or get can throw, for example on an empty list; the exception is caught
                // and printed so the rest of the paging still runs.
                evvenia_gup_login_by_visitor.setImageResource((Integer) drawableIdList.get(drawableIdList.size() - 1));
            } catch (Exception e) {
                e.printStackTrace();
            }
            evvenia_gup_login_by_passport.setVisibility(View.INVISIBLE);
            evvenia_gup_login_by_qq.setVisibility(View.INVISIBLE);
            evvenia_gup_login_by_more.setVisibility(View.INVISIBLE);
        } else if (id == ResourceUtil.getId(this, "evvenia_gup_login_by_left")) {
            //返回上一页
            nextPage = false;
            // First page again: the visitor slot goes back to drawable index 1 and the other slots
            // reappear.
            evvenia_gup_login_by_left.setVisibility(View.INVISIBLE);
            try {
                // Index 1 is the drawable initData placed in the visitor slot.
                evvenia_gup_login_by_visitor.setImageResource((Integer) drawableIdList.get(1));
            } catch (Exception e) {
                e.printStackTrace();
            }
            evvenia_gup_login_by_passport.setVisibility(View.VISIBLE);
            evvenia_gup_login_by_qq.setVisibility(View.VISIBLE);
            evvenia_gup_login_by_more.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The config code at this index decides the flow, not the slot that was clicked; an unknown
     * code does nothing, and an index past the array's end throws.
     */
    private void router(int location) {
        if ("0".equals(resourceConfigList[location])) {
            //游客
            tipsDialog = new TipsDialog(this, new TipsDialog.TipsDialogCallBack() {
                @Override
                public void startGame() {
                    if (tipsDialog != null) {
                        tipsDialog.dismiss();
                    }
                    //游客登录
                    checkLoginPermission();
                }
            });
            // Guest login starts only after the tips dialog; startGame dismisses it and calls the
            // inherited checkLoginPermission, which leads on to permissionGranted.
            tipsDialog.show();


        } else if ("1".equals(resourceConfigList[location])) {
            // Codes "1" and "2" just open their own activities; this screen stays underneath.
            Intent mIntent = new Intent(this, LoginPassportActivity.class);
            startActivity(mIntent);
        } else if ("2".equals(resourceConfigList[location])) {
            Intent mIntent = new Intent(this, AccountMobileActivity.class);
            startActivity(mIntent);
        } else if ("3".equals(resourceConfigList[location])) {

            // WeChat and QQ share the inherited wechatAndQQPermissionLogin, keyed by platform
            // name; the result arrives in thirdLogin.
            wechatAndQQPermissionLogin("MPlatformWX");
        } else if ("4".equals(resourceConfigList[location])) {
            wechatAndQQPermissionLogin("MPlatformQQ");
        }

    }

    @Override
    public void onSuccess(JSONObject jsonObject, String auth) {
        // Success only closes the progress dialog; the guest result itself goes through
        // onGuestSuccess.
        dismissDialog();
    }

    @Override
    public void onFailure(int statusCode, String content) {
        dismissDialog();
        // 412 goes to the inherited onCheckSupport; any other status shows the message and reports
        // a completed login with code 1 and an empty AccountBean.
        if (HttpURLConnection.HTTP_PRECON_FAILED == statusCode) {
            onCheckSupport(statusCode, content);
        } else {
            showToast(content);
            GiantSdkApi.getInstance().onLoginComplete(GiantInvocation.UI, this, 1, new AccountBean());
        }

    }


    @Override
    public void onNetError(Call<ResponseBody> call, Throwable t) {
        dismissDialog();
        // Network errors only close the dialog and call the inherited showNetError; nothing is
        // reported to GiantSdkApi.
        showNetError(t);
    }

    @Override
    public void onGuestSuccess(JSONObject jsonObject, String auth) {
        // 游客登录成功
        if (!TextUtils.isEmpty(jsonObject.toString())) {
            // Runs only when the JSON text is non-empty; GiantUtil.vistorLoginOK takes the UI
            // invocation and the auth value.
            GiantUtil.vistorLoginOK(GiantInvocation.UI, this, jsonObject, auth);
        }
    }

    @Override
    public void onVerificationImage(int code, JSONObject jsonObject) {
        dismissDialog();
        // The server's detail message is optional and toasted only when present; the captcha
        // dialog opens either way.
        if (jsonObject != null && jsonObject.has("detail")) {
            try {
                String detail = jsonObject.getString("detail");
                showToast(ZTException.ServerFail(detail, code));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        GiantCaptchaDialog mGiantcaptchaDialog = new GiantCaptchaDialog(this);
        mGiantcaptchaDialog.setmIGiantCaptchaBack(new GiantCaptchaDialog.IGiantCaptchaBack() {
            @Override
            public void onBack(String captchaId, String captchaInput) {
                // The retry shows the dialog again, since the failure path closed it, and resends
                // guestLogin with the visitor read from file plus the captcha id and input.
                showDialog();
                String visitor = GiantAccountUtil.getVisitorFromFile(MainGiantActivity.this);
                getPresenter().guestLogin(MainGiantActivity.this, visitor, captchaId, captchaInput);
            }
        });
        mGiantcaptchaDialog.show();
    }

    @Override
    public void loginConvertSuccess() {
        dismissDialog();
    }

    @Override
    public void loginConvertFailure(int code) {
        dismissDialog();
        showToast(ZTException.ServerFail(null, code));
    }

    @Override
    protected void permissionGranted() {
        showDialog();
        // Shared prefs are read first, with the file as fallback when the value is empty or
        // missing; the first attempt sends null captcha values.
        String visitor = ZTSharedPrefs.getString(this, "giant_visitor_login_info");
        if (TextUtils.isEmpty(visitor)) {
            visitor = GiantAccountUtil.getVisitorFromFile(this);
        }
        getPresenter().guestLogin(this, visitor, null, null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A tips dialog still showing is closed with the screen; clearing the field makes the
        // callback's null check skip dismiss after destruction.
        if (tipsDialog != null) {
            tipsDialog.dismiss();
            tipsDialog = null;
        }
    }

    @Override
    protected void thirdLogin(int actionId, String responseData) {
        // Success uses the INTERFACE invocation and the activity held by IZTLibBase rather than
        // this screen.
        ThirdLoginApi.thirdLogin(actionId, responseData, new ResponseCallback<ResponseBody>() {
            @Override
            public void onSuccess(int statusCode, JSONObject jsonObject, String auth) {
                if (!TextUtils.isEmpty(jsonObject.toString())) {
                    GiantUtil.loginAutoOrSwitchData(GiantInvocation.INTERFACE, (Activity) IZTLibBase.getInstance().getContext(), jsonObject, auth);
                }
            }

            @Override
            public void onFailure(int statusCode, String content, JSONObject extra) {
                // Both failure variants ignore extra and reuse this screen's onFailure, so the 412
                // and login-complete handling apply here too.
                MainGiantActivity.this.onFailure(statusCode, content);
            }

            @Override
            public void onFailure(int statusCode, String content) {
                MainGiantActivity.this.onFailure(statusCode, content);
            }

            @Override
            public void onVerification(int code, JSONObject jsonObject) {
                // Verification goes to the captcha dialog, whose retry calls guestLogin, not
                // another third-party login.
                MainGiantActivity.this.onVerificationImage(code, jsonObject);
            }
        });
    }
}
