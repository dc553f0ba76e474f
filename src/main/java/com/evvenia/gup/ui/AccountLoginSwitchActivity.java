/*
 * Drives a phone-account login screen that lets the user sign in either with an SMS code or with a
 * password, switching between the two tabs. On opening, it reads the account from the intent
 * extras and immediately asks the presenter to send a code. Clicks, the IME "done" action and the
 * code field's text watcher all end in loginAccount, which checks the input and calls the
 * presenter. The presenter reports back through the LoginRegisterView and LoginConvertView
 * callbacks. The shared fields loginType and mSmsCodeTimeOver decide which tab's views, button
 * style and help link are shown.
 */
package com.evvenia.gup.ui;

import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvenia.gup.api.GiantInvocation;
import com.evvenia.gup.api.GiantSdkApi;
import com.evvenia.gup.baseAc.EVVENIABaseActivity;
import com.evvenia.gup.common.GiantConsts;
import com.evvenia.gup.common.GiantCountTimer;
import com.evvenia.gup.common.GiantUtil;
import com.evvenia.gup.mvpBean.AccountBean;
import com.evvenia.gup.mvpView.LoginConvertView;
import com.evvenia.gup.mvpView.LoginRegisterView;
import com.evvenia.gup.presenter.LoginRegisterPresenter;
import com.evvenia.gup.sqlDb.DBManager;
import com.evvenia.gup.utils.GLog;
import retrofit2.Call;
import okhttp3.ResponseBody;
import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.mobileappsdk.common.ZTException;
import com.quadania.mobileappsdk.common.ZTGiantCommonUtils;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;
import com.quadania.mobileappsdk.log.GiantSDKLog;
import com.quadania.mobileappsdk.utils.PermissionUtils;
import com.quadania.mobileappsdk.utils.helper.PermissionHelper;

import org.json.JSONObject;

import java.net.HttpURLConnection;

public class AccountLoginSwitchActivity extends EVVENIABaseActivity<LoginRegisterView, LoginRegisterPresenter> implements View.OnClickListener, LoginRegisterView, LoginConvertView {
    private TextView evvenia_gup_tv_login_verification, evvenia_gup_tv_login_password, evvenia_gup_tv_login_account, evvenia_gup_tv_account_send;
    private EditText evvenia_gup_ed_login_captcha, evvenia_gup_et_login_password;
    private LinearLayout evvenia_gup_mobile_password_lay, evvenia_gup_mobile_verification_lay, evvenia_gup_ac_message_phone_lay, evvenia_gup_ac_phone_forget_password_lay, evvenia_gup_ac_eyes_lay;
    private TextView evvenia_gup_tv_login_btn, evvenia_gup_ac_phone_forget_password, evvenia_gup_ac_tv_mobile_veri, evvenia_gup_tv_login_smscode_problem;
    private View evvenia_gup_ac_btn_line, evvenia_gup_ac_back;
    private ImageView evvenia_gup_iv_back, evvenia_gup_ac_eyes_iv;
    /**
     * Current tab: 1 means SMS code login (the default, matching the layout's first state), 0
     * means password login; loginAccount and the timer callback both branch on it.
     */
    private int loginType = 1;
    /**
     * Tracks whether the password is currently shown as plain text; toggled by the eye button.
     */
    private boolean eyeOpen = false;
    /**
     * Set once the resend countdown from onSuccess ends; switchLoginType reads it to decide
     * whether the SMS help link is visible when returning to the code tab.
     */
    private boolean mSmsCodeTimeOver = false;
    /**
     * Account taken from the "account" extra; when null or empty, every action that needs it shows
     * the account-fetch failure toast and stops.
     */
    private String mobileAccount;
    /**
     * Underline animation state: line_end_x carries the last end position forward so the next
     * switch can start from it.
     */
    int line_start_x,line_end_x,line_width;

    @Override
@NonNull
    public LoginRegisterPresenter createPresenter() {
            return new LoginRegisterPresenter();
    }

    @Override
    protected int setLayout() {
        return ResourceUtil.getLayoutId(this, "evvenia_gup_login_verification_password");
    }


    @Override
    protected void initData() {
        // Relies on initView having already assigned evvenia_gup_tv_login_account. With no extras,
        // mobileAccount stays null, so sendCaptcha below only shows the failure toast.
        Bundle mbundle = getIntent().getExtras();
        if (mbundle != null) {
            mobileAccount = mbundle.getString("account");
            evvenia_gup_tv_login_account.setText(mobileAccount);
        } else {
            evvenia_gup_tv_login_account.setText(this.getResources().getString(ResourceUtil.getStringId(this, "evvenia_gup_mobile_account_get_fail")));
            showToast(this.getResources().getString(ResourceUtil.getStringId(this, "evvenia_gup_mobile_account_get_fail")));
        }
        // A code is requested as soon as the screen opens, without waiting for the send button.
        sendCaptcha();
    }


    @Override
    protected void initView() {
        initBottomBg();

        evvenia_gup_iv_back = (ImageView) findCastViewById("evvenia_gup_iv_back");
        evvenia_gup_tv_login_verification = findCastViewById("evvenia_gup_tv_login_verification");
        evvenia_gup_tv_login_password = findCastViewById("evvenia_gup_tv_login_password");
        evvenia_gup_tv_login_account = findCastViewById("evvenia_gup_tv_login_account");
        evvenia_gup_tv_account_send = findCastViewById("evvenia_gup_tv_account_send");
        evvenia_gup_tv_login_btn = findCastViewById("evvenia_gup_tv_login_btn");
        // The login button starts in the "evvenia_gup_btn_no" style until a valid code length is
        // typed or the password tab is chosen.
        initFinishBtn(evvenia_gup_tv_login_btn, "evvenia_gup_btn_no");

        evvenia_gup_et_login_password = findCastViewById("evvenia_gup_et_login_password");
        evvenia_gup_ed_login_captcha = findCastViewById("evvenia_gup_ed_login_captcha");

        evvenia_gup_mobile_password_lay = findCastViewById("evvenia_gup_mobile_password_lay");
        evvenia_gup_mobile_verification_lay = findCastViewById("evvenia_gup_mobile_verification_lay");

        evvenia_gup_ac_btn_line = findCastViewById("evvenia_gup_ac_btn_line");
        evvenia_gup_ac_message_phone_lay = findCastViewById("evvenia_gup_ac_message_phone_lay");
        evvenia_gup_ac_phone_forget_password = findCastViewById("evvenia_gup_ac_phone_forget_password");
        // Underlines the forget-password link; anti-aliasing is set on the same Paint so the text
        // still renders smoothly.
        evvenia_gup_ac_phone_forget_password.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        evvenia_gup_ac_phone_forget_password.getPaint().setAntiAlias(true);

        evvenia_gup_ac_phone_forget_password_lay = findCastViewById("evvenia_gup_ac_phone_forget_password_lay");
        evvenia_gup_ac_eyes_lay = findCastViewById("evvenia_gup_ac_eyes_lay");

        evvenia_gup_ac_eyes_iv = findCastViewById("evvenia_gup_ac_eyes_iv");

        evvenia_gup_ac_tv_mobile_veri = findCastViewById("evvenia_gup_ac_tv_mobile_veri");
        evvenia_gup_ac_back = findCastViewById("evvenia_gup_ac_back");

        evvenia_gup_tv_login_smscode_problem = findCastViewById("evvenia_gup_tv_login_smscode_problem");


        evvenia_gup_ac_eyes_lay.setOnClickListener(this);
        evvenia_gup_tv_login_btn.setOnClickListener(this);
        evvenia_gup_tv_account_send.setOnClickListener(this);
        evvenia_gup_tv_login_verification.setOnClickListener(this);
        evvenia_gup_tv_login_password.setOnClickListener(this);
        evvenia_gup_iv_back.setOnClickListener(this);

        evvenia_gup_ac_phone_forget_password.setOnClickListener(this);
        evvenia_gup_tv_login_smscode_problem.setOnClickListener(this);
        evvenia_gup_ac_back.setOnClickListener(this);
        // The watcher can start a login by itself, and it is detached again in onDestroy.
        evvenia_gup_ed_login_captcha.addTextChangedListener(textWatcher);
        evvenia_gup_ed_login_captcha.setOnEditorActionListener(mEditorActionListener);
        evvenia_gup_et_login_password.setOnEditorActionListener(mEditorActionListener);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Repeated taps on the same view that checkDoubleClick flags are dropped before any branch
        // runs.
        if (checkDoubleClick(id)) {
            return;
        }
        if (id == ResourceUtil.getId(this, "evvenia_gup_tv_login_btn")) {
            loginAccountSwitch();
        } else if (id == ResourceUtil.getId(this, "evvenia_gup_tv_account_send")) {
            sendCaptcha();
        } else if (id == ResourceUtil.getId(this, "evvenia_gup_tv_login_verification")) {
            switchLoginType(1);
        } else if (id == ResourceUtil.getId(this, "evvenia_gup_tv_login_password")) {
            switchLoginType(0);
        } else if (id == ResourceUtil.getId(this, "evvenia_gup_iv_back") || id == evvenia_gup_ac_back.getId()) {
            finish();
        } else if (id == ResourceUtil.getId(this, "evvenia_gup_ac_eyes_lay")) {
            if (eyeOpen) {
                evvenia_gup_et_login_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                evvenia_gup_ac_eyes_iv.setImageResource(ResourceUtil.getDrawableId(this, "evvenia_gup_password_hide"));
                eyeOpen = false;
            } else {
                evvenia_gup_et_login_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                evvenia_gup_ac_eyes_iv.setImageResource(ResourceUtil.getDrawableId(this, "evvenia_gup_password_show"));
                eyeOpen = true;
            }
            // Places the cursor after the last character, or at 0 when the field is empty, after
            // the display mode changes.
            evvenia_gup_et_login_password.setSelection(TextUtils.isEmpty(evvenia_gup_et_login_password.getText()) ? 0 : evvenia_gup_et_login_password.length());
        }
        // These two checks sit outside the else-if chain, so they compare against the views'
        // actual ids rather than looking the name up again.
        if (id == evvenia_gup_ac_phone_forget_password.getId()) {

            if (TextUtils.isEmpty(mobileAccount)) {
                showToast(this.getResources().getString(ResourceUtil.getStringId(this, "evvenia_gup_mobile_account_get_fail")));
                return;
            } else {
                // If reading the uid or auth code throws, authCode stays empty and the web page is
                // still opened.
                String authCode="";
                try{
                    String uid = ZTSharedPrefs.getString(this, GiantConsts.UserInfo.GIANT_USER_UID);
                    authCode = DBManager.getInstance(this).queryAuthCode(uid);
                }catch (Exception e) {
                    e.printStackTrace();
                    GLog.e("gotoWebviewAc异常 : " + e.toString());
                }
                GiantUtil.gotoWebviewAc(this, mobileAccount, 1, authCode, GiantInvocation.UI);
            }
        }

        if (id == evvenia_gup_tv_login_smscode_problem.getId()) {
            Log.d("EVVENIABaseActivity", "smscode _problem");
            if (TextUtils.isEmpty(mobileAccount)) {
                showToast(this.getResources().getString(ResourceUtil.getStringId(this, "evvenia_gup_mobile_account_get_fail")));
            } else {
                String authCode="";
                try {
                    String uid = ZTSharedPrefs.getString(this, GiantConsts.UserInfo.GIANT_USER_UID);
                    authCode = DBManager.getInstance(this).queryAuthCode(uid);

                } catch (Exception e) {
                    e.printStackTrace();
                    GLog.e("gotoWebviewAc异常 : "+e.toString());
                }
                // The help page gets mode 6 with an empty first argument and the account passed
                // last, unlike the forget-password call, which passes the account first with mode
                // 1.
                GiantUtil.gotoWebviewAc(this, "", 6, authCode, GiantInvocation.UI,mobileAccount);

            }
        }
    }

    private void sendCaptcha() {
        if (TextUtils.isEmpty(mobileAccount)) {
            showToast(this.getResources().getString(ResourceUtil.getStringId(this, "evvenia_gup_mobile_account_get_fail")));
            return;
        }
        // Requests a code with the register SMS type; the answer arrives in onSuccess, onFailure
        // or onNetError.
        getPresenter().getVerifierCode(mobileAccount, GiantConsts.SmsType.GIANT_SMS_REGISTER);
    }


    /**
     * Checks the input for the current tab and starts the request: password login goes to
     * passportLogin, while code login goes to mobileRegister with the typed code.
     */
    private void loginAccount() {
        if (TextUtils.isEmpty(mobileAccount)) {
            showToast(this.getResources().getString(ResourceUtil.getStringId(this, "evvenia_gup_mobile_account_get_fail")));
            return;
        }
        if (loginType == 0) {

            String password = evvenia_gup_et_login_password.getText().toString().trim();
            if (TextUtils.isEmpty(password)) {
                ZTGiantCommonUtils.ZTToast.showShort(this, getString(ResourceUtil.getStringId(this, "evvenia_gup_hint_input_password")));
                return;
            }
            // Trimmed passwords shorter than six characters are rejected locally with the
            // account-error message, so the server is never called.
            if (password.length() < 6){
                ZTGiantCommonUtils.ZTToast.showShort(this, getString(ResourceUtil.getStringId(this, "evvenia_gup_giant_account_error")));
                return;
            }
            // The progress dialog opened here is closed by whichever callback the presenter
            // invokes.
            showDialog();
            getPresenter().passportLogin(mobileAccount, password, null, null,null, null);
        } else {
            String captcha = evvenia_gup_ed_login_captcha.getText().toString().trim();
            if (TextUtils.isEmpty(captcha)) {
                ZTGiantCommonUtils.ZTToast.showShort(this, getString(ResourceUtil.getStringId(this, "evvenia_gup_captcha_valid_failure_empty")));
                return;
            }
            showDialog();
            getPresenter().mobileRegister(mobileAccount, captcha, null, null);
        }

    }

    /**
     * Shows one tab's views and hides the other's, recolours the two tab labels and restyles the
     * login button. The animation runs before loginType changes.
     */
    private void switchLoginType(int value) {
        moveViewWithAnimation(value);
        loginType = value;
        if (value == 0) {
            evvenia_gup_tv_login_smscode_problem.setVisibility(View.INVISIBLE);
            evvenia_gup_mobile_verification_lay.setVisibility(View.GONE);
            evvenia_gup_ac_message_phone_lay.setVisibility(View.GONE);
            evvenia_gup_mobile_password_lay.setVisibility(View.VISIBLE);
            evvenia_gup_ac_phone_forget_password_lay.setVisibility(View.VISIBLE);
            evvenia_gup_tv_login_password.setTextColor(ContextCompat.getColor(this, ResourceUtil.getColorId(this, "evvenia_gup_phone_login_text")));
            evvenia_gup_tv_login_verification.setTextColor(ContextCompat.getColor(this, ResourceUtil.getColorId(this, "evvenia_gup_phone_login_normal_text")));
            // On the password tab the button is always shown as enabled, whatever the password
            // field holds.
            initFinishBtn(evvenia_gup_tv_login_btn);
        } else {
            if (mSmsCodeTimeOver) {
                evvenia_gup_tv_login_smscode_problem.setVisibility(View.VISIBLE);
            } else {
                evvenia_gup_tv_login_smscode_problem.setVisibility(View.INVISIBLE);
            }

            String content = evvenia_gup_ed_login_captcha.getText().toString();
            GiantSDKLog.getInstance().d("content length = " + content.length());
            // This works out to "length is exactly 4 or 6", because an empty string has length 0
            // and fails both equality tests. For example, a 5-character code leaves the button in
            // the "no" style.
            if (!TextUtils.isEmpty(content) && content.length() == 4 || content.length() == 6) {
                GiantSDKLog.getInstance().i("commit server  login content");
                initFinishBtn(evvenia_gup_tv_login_btn);
            } else {
                initFinishBtn(evvenia_gup_tv_login_btn, "evvenia_gup_btn_no");
            }

            evvenia_gup_mobile_verification_lay.setVisibility(View.VISIBLE);
            evvenia_gup_ac_message_phone_lay.setVisibility(View.VISIBLE);
            evvenia_gup_mobile_password_lay.setVisibility(View.GONE);
            evvenia_gup_ac_phone_forget_password_lay.setVisibility(View.GONE);

            evvenia_gup_tv_login_password.setTextColor(ContextCompat.getColor(this, ResourceUtil.getColorId(this, "evvenia_gup_phone_login_normal_text")));
            evvenia_gup_tv_login_verification.setTextColor(ContextCompat.getColor(this, ResourceUtil.getColorId(this, "evvenia_gup_phone_login_text")));
        }
    }

    /**
     * Slides the tab underline horizontally. With a width of 200, choosing password animates from
     * 0 to 200. Choosing code afterwards starts from the stored 200 and goes to 0. Choosing code
     * twice in a row animates from 0 to 0.
     */
    private void moveViewWithAnimation(int value){
        line_width =  evvenia_gup_ac_btn_line.getWidth();
        if (value == 0) {
            line_start_x = 0;
            line_end_x = line_width;
        } else {
            line_start_x = line_end_x;
            line_end_x = 0;
        }


        TranslateAnimation animation = new TranslateAnimation(line_start_x, line_end_x, 0, 0);
        animation.setDuration(500);//设置动画持续时间
        // Keeps the line at its end offset after the 500 ms run, instead of letting it jump back.
        animation.setFillAfter(true);
        evvenia_gup_ac_btn_line.startAnimation(animation);
    }


    @Override
    public void onRegisterSuccess(JSONObject jsonObject, String auth) {
        if (!TextUtils.isEmpty(jsonObject.toString())) {
            // Hands the server result and auth string to GiantUtil.loginSuccessData, which
            // completes the login for the UI invocation.
            GiantUtil.loginSuccessData(GiantInvocation.UI, this, jsonObject, auth);
        }

    }

    /**
     * Called when the code has been sent. lock_time defaults to 0 when the response is null or has
     * no such key, and it is passed to sendCaptchaSucc together with the send button, which drives
     * the countdown.
     */
    @Override
    public void onSuccess(JSONObject jsonObject, String auth) {
        long lock_time = 0;
        if (jsonObject != null) {
            if (jsonObject.has("lock_time")) {
                lock_time = jsonObject.optLong("lock_time");
            }
        }

        evvenia_gup_ac_tv_mobile_veri.setText(ResourceUtil.getStringId(this, "evvenia_gup_mobile_send_code_success"));
        sendCaptchaSucc(lock_time, evvenia_gup_tv_account_send, new GiantCountTimer.TimeOverNotify() {
            @Override
            public void notify(long endtime) {
                Log.e("EVVENIABaseActivity", "endtime = " + endtime);
                if (loginType == 1) {
                    evvenia_gup_tv_login_smscode_problem.setVisibility(View.VISIBLE);
                }
                mSmsCodeTimeOver = true;
            }
        });

        dismissDialog();
        showToast(this.getString(ResourceUtil.getStringId(this, "evvenia_gup_verifi_code_send")));
    }

    @Override
    public void onFailure(int statusCode, String content) {
        dismissDialog();
        // A 412 status is routed to onCheckSupport instead of being reported as a failed login.
        if (HttpURLConnection.HTTP_PRECON_FAILED == statusCode) {
            onCheckSupport(statusCode, content);
        } else {
            showToast(content);
            // Other failures are reported to the SDK as login result 1 with an empty AccountBean,
            // after the server's message is shown.
            GiantSdkApi.getInstance().onLoginComplete(GiantInvocation.UI,this, 1, new AccountBean());
            restoreViewState();
        }

    }

    @Override
    public void onNetError(Call<ResponseBody> call, Throwable t) {
        dismissDialog();
        showNetError(t);
        restoreViewState();
    }

    /**
     * Only logs at present; both failure paths call it after dismissing the dialog.
     */
    private void restoreViewState() {
        GiantSDKLog.getInstance().d("view  restoreViewState ");
    }

    @Override
    public void loginConvertSuccess() {
        dismissDialog();
    }

    @Override
    public void loginConvertFailure(int code) {
        dismissDialog();

        // The failure code is turned into user text by ZTException.ServerFail.
        showToast(ZTException.ServerFail(null, code));
    }

    private void loginAccountSwitch() {
        // If either permission group is missing, storage permission is requested first. Both the
        // granted and denied callbacks continue to loginAccount, so the outcome of the request
        // never blocks the login.
        if (!PermissionUtils.isGranted("android.permission-group.STORAGE", "android.permission-group.PHONE")) {
            PermissionHelper.requestStorage(new PermissionHelper.OnPermissionGrantedListener() {
                @Override
                public void onPermissionGranted() {
                    Log.d(" loginAccount();", "onGranted");
                    loginAccount();
                }
            }, new PermissionHelper.OnPermissionDeniedListener() {
                @Override
                public void onPermissionDenied() {
                    Log.e(" loginAccount();", "permission onDenied");
                    loginAccount();
                }
            });
        } else {
            loginAccount();
        }
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            String content = evvenia_gup_ed_login_captcha.getText().toString();
            GiantSDKLog.getInstance().d("content length = " + content.length());
            // A code of 4 or 6 characters enables the button, but only a full 6-character code
            // starts the login by itself: typing one passes through length 4 first, and a login
            // sent there would fail. A 4-character code goes with the button or the "done" key.
            // Here the help link is shown regardless of the timer state.
            if (!TextUtils.isEmpty(content) && content.length() == 4 || content.length() == 6) {
                if (content.length() == 6) {
                    // 提交服务器登录
                    GiantSDKLog.getInstance().i("commit server  login content");
                    loginAccount();
                }
                evvenia_gup_tv_login_smscode_problem.setVisibility(View.VISIBLE);
                initFinishBtn(evvenia_gup_tv_login_btn);
            } else {
                // Any other length, including an empty field after deleting, puts the button back
                // in the "no" style.
                initFinishBtn(evvenia_gup_tv_login_btn, "evvenia_gup_btn_no");
            }
        }
    };

    private TextView.OnEditorActionListener mEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            switch (actionId) {
                // Pressing "done" in either the code or the password field goes through the same
                // permission step as the login button. Returning false lets the system also handle
                // the action as usual.
                case EditorInfo.IME_ACTION_DONE:
                    loginAccountSwitch();
                    break;
            }
            return false;
        }
    };

    @Override
    protected void onDestroy() {
        Log.e("EVVENIABaseActivity", "onDestroy------输入框取消监听");
        // The watcher is removed before the base teardown so that text changes during destruction
        // cannot start a login.
        evvenia_gup_ed_login_captcha.removeTextChangedListener(textWatcher);
        super.onDestroy();
    }

}
