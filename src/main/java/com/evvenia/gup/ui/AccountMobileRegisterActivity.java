/*
 * Registers a new account for the phone number passed in the "account" extra, using an SMS code.
 * On entry initData shows the number and requests a registration SMS at once, and the send button
 * can request it again. The register button, the keyboard Done action and a text watcher that
 * fires at 6 characters all go through checkLoginPermission. permissionGranted then checks
 * the inputs and calls mobileRegister. Presenter callbacks dismiss the dialog, start the resend
 * countdown after a sent SMS, pass a successful registration to GiantUtil.loginSuccessData, and on
 * failure re-enable the register button and remove the auto-submit watcher.
 */
package com.evvenia.gup.ui;

import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.evvenia.gup.view.TermsWebviewDialog;
import retrofit2.Call;
import okhttp3.ResponseBody;
import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.mobileappsdk.common.ZTException;
import com.quadania.mobileappsdk.common.ZTGiantCommonUtils;
import com.quadania.mobileappsdk.log.GiantSDKLog;

import java.net.HttpURLConnection;

import org.json.JSONObject;

/**
 * 手机账号注册
 * <p/>
 * 进入时发送验证码
 */
public class AccountMobileRegisterActivity extends EVVENIABaseActivity<LoginRegisterView, LoginRegisterPresenter> implements View.OnClickListener, LoginRegisterView, LoginConvertView {

    private TextView evvenia_gup_tv_account_register_num;
    private TextView evvenia_gup_tv_account_send;

    private EditText evvenia_gup_ed_account_register_captcha;

    private TextView evvenia_gup_tv_register_account;

    private View evvenia_gup_ac_back;

    private View evvenia_gup_tv_service_layout;

    private ImageView evvenia_gup_img_agree_disagree;
    /**
     * Starts as agreed and is flipped by the checkbox image. permissionGranted refuses to register
     * while it is false. The value lives only in this field, so a recreated activity starts agreed
     * again.
     */
    private boolean agreeServicePrivacy = true;

    /**
     * Set only from the intent extra. While it is null or empty, both sending a code and
     * registering stop with a toast.
     */
    private String mobileAccount;

    private TextView evvenia_gup_ac_tv_mobile_veri;//显示验证码发送提示

    @Override
    protected void initData() {
        // Writes to a view bound in initView, so initView has to run before this. Without extras
        // the number view shows the failure text, and sendCaptcha then shows a second toast
        // because mobileAccount stays null.
        if (getIntent().getExtras() != null) {
            mobileAccount = getIntent().getExtras().getString("account");

            evvenia_gup_tv_account_register_num.setText(mobileAccount);
        } else {
            evvenia_gup_tv_account_register_num.setText(getString(ResourceUtil.getStringId(this, "evvenia_gup_mobile_get_fail")));
            showToast(getResources().getString(ResourceUtil.getStringId(this, "evvenia_gup_mobile_get_fail")));
        }

        // A code is requested as soon as the screen opens, without waiting for a tap.
        sendCaptcha();
    }

    @Override
    protected int setLayout() {
        return ResourceUtil.getLayoutId(this, "evvenia_gup_register_account");
    }

    @Override
    protected void initView() {
        initBottomBg();
        evvenia_gup_img_agree_disagree = (ImageView) findCastViewById("evvenia_gup_img_agree_disagree");
        evvenia_gup_tv_service_layout = (View) findCastViewById("evvenia_gup_tv_service_layout");
        evvenia_gup_tv_account_register_num = (TextView) findCastViewById("evvenia_gup_tv_account_register_num");
        evvenia_gup_tv_account_send = (TextView) findCastViewById("evvenia_gup_tv_account_send");
        evvenia_gup_tv_register_account = (TextView) findCastViewById("evvenia_gup_tv_register_account");
        initFinishBtn(evvenia_gup_tv_register_account, "evvenia_gup_btn_no");
        evvenia_gup_ed_account_register_captcha = (EditText) findCastViewById("evvenia_gup_ed_account_register_captcha");
        evvenia_gup_ac_tv_mobile_veri = (TextView) findCastViewById("evvenia_gup_ac_tv_mobile_veri");
        evvenia_gup_img_agree_disagree.setOnClickListener(this);
        evvenia_gup_tv_account_send.setOnClickListener(this);
        evvenia_gup_tv_register_account.setOnClickListener(this);
        evvenia_gup_ac_back = (View) findCastViewById("evvenia_gup_ac_back");
        evvenia_gup_ac_back.setOnClickListener(this);

        evvenia_gup_tv_service_layout.setOnClickListener(this);

        evvenia_gup_ed_account_register_captcha.setOnEditorActionListener(mEditorAction);
        // The watcher is added only here. restoreViewState removes it, so after a failure a new
        // submit has to come from the button or the Done key.
        evvenia_gup_ed_account_register_captcha.addTextChangedListener(mTextWatche);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (checkDoubleClick(id)) {//防重复点击
            return;
        }
        if (id == ResourceUtil.getId(this, "evvenia_gup_tv_register_account")) {//注册
            checkLoginPermission();
        } else if (id == ResourceUtil.getId(this, "evvenia_gup_tv_account_send")) {//验证码
            sendCaptcha();
        } else if (id == ResourceUtil.getId(this, "evvenia_gup_tv_service_layout")) {//服务条款
            TermsWebviewDialog dialog = new TermsWebviewDialog(this, "服务条款与隐私政策");
            dialog.show();
        } else if (id == ResourceUtil.getId(this, "evvenia_gup_iv_back") || id == evvenia_gup_ac_back.getId()) {
            finish();
        } else if (id == ResourceUtil.getId(this, "evvenia_gup_img_agree_disagree")) {
            // The icon is swapped to match the new value of the flag.
            agreeServicePrivacy = !agreeServicePrivacy;
            if (agreeServicePrivacy) {
                evvenia_gup_img_agree_disagree.setImageResource(ResourceUtil.getDrawableId(this, "evvenia_gup_btn_agree"));
            } else {
                evvenia_gup_img_agree_disagree.setImageResource(ResourceUtil.getDrawableId(this, "evvenia_gup_btn_disagree"));
            }
        }
    }


    @Override
    protected void permissionGranted() {
        // The checks run in order: account, captcha, then agreement. For example, with an account,
        // captcha "1234" and agreement off, only the agreement toast appears and no request is
        // sent.
        if (TextUtils.isEmpty(mobileAccount)) {
            showToast(getResources().getString(ResourceUtil.getStringId(this, "evvenia_gup_mobile_account_get_fail")));
        } else {
            String captcha = evvenia_gup_ed_account_register_captcha.getText().toString().trim();
            if (TextUtils.isEmpty(captcha)) {
                ZTGiantCommonUtils.ZTToast.showShort(this, getString(ResourceUtil.getStringId(this, "evvenia_gup_captcha_valid_failure_empty")));
            } else if (!agreeServicePrivacy) {//协议
                ZTGiantCommonUtils.ZTToast.showShort(this, getString(ResourceUtil.getStringId(this, "evvenia_gup_text_agree")));
            } else {
                // The captcha hash and code are null on a normal submit.
                getPresenter().mobileRegister(mobileAccount, captcha, null, null);
            }
        }
    }

    /**
     * 发送验证码
     */
    private void sendCaptcha() {
        if (TextUtils.isEmpty(mobileAccount)) {
            showToast(getResources().getString(ResourceUtil.getStringId(this, "evvenia_gup_mobile_account_get_fail")));
        } else {
            // Requests an SMS of the register type for the number from the intent.
            getPresenter().getVerifierCode(mobileAccount, GiantConsts.SmsType.GIANT_SMS_REGISTER);
        }
    }

    @NonNull
    @Override
    public LoginRegisterPresenter createPresenter() {
        return new LoginRegisterPresenter();
    }

    /**
     * 注册成功//进行登录逻辑
     */
    @Override
    public void onRegisterSuccess(JSONObject result, String token) {
        if (!TextUtils.isEmpty(result.toString())) {
            GiantUtil.loginSuccessData(GiantInvocation.UI, this, result, token);//登陆返回数据处理
        }
    }

    @Override
    public void onSuccess(JSONObject responseBody, String auth) {

        // Defaults to 0 when the body is null or has no "lock_time" key. A body of
        // {"lock_time":60} passes 60 to sendCaptchaSucc.
        long lock_time = 0;
        if (responseBody != null) {
            if (responseBody.has("lock_time")) {
                lock_time = responseBody.optLong("lock_time");
            } else {
                lock_time = 0;
            }
        }
        evvenia_gup_ac_tv_mobile_veri.setText(ResourceUtil.getStringId(this, "evvenia_gup_mobile_send_code_success"));

        // The countdown runs on the send button. When the timer notifies, the register button is
        // set up again through initFinishBtn.
        sendCaptchaSucc(lock_time, evvenia_gup_tv_account_send, new GiantCountTimer.TimeOverNotify() {
            @Override
            public void notify(long time) {
                initFinishBtn(evvenia_gup_tv_register_account);
            }
        });

        /**
         * 返回结果
         */
        dismissDialog();
        showToast(getString(ResourceUtil.getStringId(this, "evvenia_gup_verifi_code_send")));

    }

    @Override
    public void onFailure(int httpCode, String error) {
        dismissDialog();
        // A 412 goes to the captcha check without telling onLoginComplete and without restoring
        // the views.
        if (HttpURLConnection.HTTP_PRECON_FAILED == httpCode) {
            onCheckSupport(httpCode, error);
        } else {
            showToast(error);
            // Other server errors report onLoginComplete with 1 and a new empty AccountBean before
            // the views are restored.
            GiantSdkApi.getInstance().onLoginComplete(GiantInvocation.UI, this, 1, new AccountBean());

            restoreViewState();
        }
    }

    @Override
    public void onNetError(Call<ResponseBody> call, Throwable t) {
        dismissDialog();
        showNetError(t);

        // A network error restores the views but does not call onLoginComplete.
        restoreViewState();
    }

    @Override
    public void loginConvertSuccess() {
        // On a successful convert this activity only closes the dialog.
        dismissDialog();
    }

    @Override
    public void loginConvertFailure(int code) {
        dismissDialog();
        showToast(ZTException.ServerFail(null, code));

        restoreViewState();
    }

    /**
     * 恢复部分控件状态
     */
    private void restoreViewState() {
        // With the watcher removed, later edits to the captcha no longer submit on their own.
        evvenia_gup_ed_account_register_captcha.removeTextChangedListener(mTextWatche);
        //重试时，重新允许执行提交操作
        initFinishBtn(evvenia_gup_tv_register_account);
    }

    private TextView.OnEditorActionListener mEditorAction = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            switch (actionId) {
                case EditorInfo.IME_ACTION_DONE://点击键盘完成事件
                    checkLoginPermission();
                    break;
                default:
                    break;
            }
            // Returning false keeps the default editor handling. Only IME_ACTION_DONE submits.
            return false;
        }
    };

    private TextWatcher mTextWatche = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Reads the field itself rather than s. Both hold the same text at this point.
            String content = evvenia_gup_ed_account_register_captcha.getText().toString();
            GiantSDKLog.getInstance().d("content = " + content);
            // 输入满 6 位验证码时自动提交（输入 6 位时会先经过 4 位，4 位验证码用按钮或键盘完成提交）
            if (!TextUtils.isEmpty(content) && content.length() == 6) {
                GiantSDKLog.getInstance().e("commit server  login content = " + content);
                checkLoginPermission();
            }
        }
    };
}
