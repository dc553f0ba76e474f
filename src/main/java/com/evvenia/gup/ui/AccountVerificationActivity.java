/*
 * Shows a re-login screen for a session that has timed out, in one of two modes chosen by the
 * "login_type" intent extra. Mode 1 shows a password form for the account passed as
 * "login_view_name"; mode 2 shows an SMS-code form for "login_mobile". initView reads these extras
 * once, and every later handler relies on the fields it fills. The login button calls
 * checkLoginPermission, and permissionGranted holds the per-mode validation that calls
 * LoginPhonePresenter. Results come back through the LoginPhoneView and LoginConvertView
 * callbacks, which dismiss the progress dialog, start the resend countdown, or hand the outcome to
 * GiantUtil or GiantSdkApi.
 */
package com.evvenia.gup.ui;

import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvenia.gup.api.GiantInvocation;
import com.evvenia.gup.api.GiantSdkApi;
import com.evvenia.gup.baseAc.EVVENIABaseActivity;
import com.evvenia.gup.common.GiantConsts;
import com.evvenia.gup.common.GiantUtil;
import com.evvenia.gup.mvpBean.AccountBean;
import com.evvenia.gup.mvpView.LoginConvertView;
import com.evvenia.gup.mvpView.LoginPhoneView;
import com.evvenia.gup.presenter.LoginPhonePresenter;
import com.evvenia.gup.sqlDb.DBManager;
import com.evvenia.gup.utils.GLog;
import retrofit2.Call;
import okhttp3.ResponseBody;
import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.mobileappsdk.common.ZTException;
import com.quadania.mobileappsdk.common.ZTGiantCommonUtils.ZTToast;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;

import java.net.HttpURLConnection;

import org.json.JSONObject;

/**
 * 填写信息页面
 */

public class AccountVerificationActivity extends EVVENIABaseActivity<LoginPhoneView, LoginPhonePresenter> implements View.OnClickListener, LoginPhoneView,LoginConvertView{

    private ImageView evvenia_gup_iv_back;
    private TextView evvenia_gup_tv_acc_verifi_timeout,evvenia_gup_tv_acc_verifi_timeout_password;
    private TextView evvenia_gup_tv_recycle_send, evvenia_gup_tv_login,evvenia_gup_tv_acc_verifi_phonenum;
    private TextView evvenia_gup_tv_forget_password;
    private EditText evvenia_gup_et_card,evvenia_gup_et_password;
    private LinearLayout evvenia_gup_ac_account_veri_txz,evvenia_gup_ac_account_veri_mobile,evvenia_gup_ac_eyes_lay;
    private View evvenia_gup_ac_back;
    /**
     * Both values come from the starting intent; which one is used depends on login_type.
     */
    private String login_view_name,login_mobile;
    private ImageView evvenia_gup_ac_eyes_iv;
    /**
     * 1 selects password mode and 2 selects phone mode; any other value selects neither layout.
     */
    private int login_type;
    /**
     * false means the password is masked; only the eye toggle in onClick flips it.
     */
    private boolean eyeOpen = false;//显示

    @Override
    protected int setLayout() {
        return ResourceUtil.getLayoutId(this,"evvenia_gup_account_verification");
    }

    @Override
    protected void initView() {
        initBottomBg();
        evvenia_gup_iv_back = (ImageView) findCastViewById("evvenia_gup_iv_back");
        evvenia_gup_tv_acc_verifi_timeout = (TextView) findCastViewById("evvenia_gup_tv_acc_verifi_timeout");
        evvenia_gup_tv_acc_verifi_timeout_password= (TextView) findCastViewById("evvenia_gup_tv_acc_verifi_timeout_password");
        evvenia_gup_tv_recycle_send = (TextView) findCastViewById("evvenia_gup_tv_recycle_send");
        evvenia_gup_tv_login = (TextView) findCastViewById("evvenia_gup_tv_login");
        initFinishBtn(evvenia_gup_tv_login);
        evvenia_gup_tv_forget_password = (TextView) findCastViewById("evvenia_gup_tv_forget_password");
        evvenia_gup_tv_forget_password.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        evvenia_gup_tv_forget_password.getPaint().setAntiAlias(true);//抗锯齿
        evvenia_gup_et_card = (EditText) findCastViewById("evvenia_gup_et_card");
        evvenia_gup_et_password = (EditText) findCastViewById("evvenia_gup_et_password");
        evvenia_gup_ac_account_veri_txz = (LinearLayout)findCastViewById("evvenia_gup_ac_account_veri_txz");
        evvenia_gup_ac_account_veri_mobile = (LinearLayout)findCastViewById("evvenia_gup_ac_account_veri_mobile");
        evvenia_gup_tv_recycle_send.setOnClickListener(this);
        evvenia_gup_tv_login.setOnClickListener(this);
        evvenia_gup_tv_forget_password.setOnClickListener(this);
        evvenia_gup_iv_back.setOnClickListener(this);
        evvenia_gup_ac_eyes_lay = (LinearLayout)findCastViewById("evvenia_gup_ac_eyes_lay");
        evvenia_gup_ac_eyes_iv = (ImageView)findCastViewById("evvenia_gup_ac_eyes_iv");
        evvenia_gup_ac_eyes_lay.setOnClickListener(this);
        evvenia_gup_ac_back = (View)findCastViewById("evvenia_gup_ac_back");
        evvenia_gup_ac_back.setOnClickListener(this);
        evvenia_gup_tv_acc_verifi_phonenum = (TextView) findCastViewById("evvenia_gup_tv_acc_verifi_phonenum");
        // The starting intent must carry extras, because getExtras() is dereferenced directly and
        // these three values drive the rest of the screen.
        login_view_name = getIntent().getExtras().getString("login_view_name");
        login_mobile = getIntent().getExtras().getString("login_mobile");
        login_type = getIntent().getExtras().getInt("login_type");
        // For any login_type other than 1 or 2, both layouts keep their XML visibility and setInfo
        // is skipped, so the timeout labels keep their layout text.
        if (login_type == 1){
            evvenia_gup_ac_account_veri_txz.setVisibility(View.VISIBLE);
            evvenia_gup_ac_account_veri_mobile.setVisibility(View.GONE);
            setInfo(login_view_name);
        }else if (login_type == 2){
            evvenia_gup_ac_account_veri_txz.setVisibility(View.GONE);
            evvenia_gup_ac_account_veri_mobile.setVisibility(View.VISIBLE);
            setInfo(login_mobile);
        }
    }

    @Override
    protected void initData() {

    }

    /**
     * 根据展示
     * @param account 传过来的参数
     */
    private void setInfo(String account) {
        // This default stays when the name is null, empty or three characters or shorter.
        String timeoutText = "登录已超时，请重新登录";
        if (!TextUtils.isEmpty(account)&&account.length()>3){
            // Keeps the first three and last two characters, e.g. "player88" becomes "pla****88"
            // inside the prompt.
            timeoutText = "账号："+account.substring(0,3)+"****"+account.substring(account.length()-2)+"登录已超时，请重新登录";
        }
        evvenia_gup_tv_acc_verifi_timeout.setText(timeoutText);
        // Both labels get the same text because only one of the two layouts is visible at a time.
        evvenia_gup_tv_acc_verifi_timeout_password.setText(timeoutText);
        if (login_type ==2){
            String phoneNum = "未知号码";
            // Needs more than four characters, e.g. "13812345678" becomes "138****5678". In mode 2
            // the account passed in is login_mobile, so the offset is taken from the same string.
            if (!TextUtils.isEmpty(login_mobile)&&login_mobile.length()>4){
                phoneNum = login_mobile.substring(0,3) + "****" + login_mobile.substring(account.length() - 4);
            }
            evvenia_gup_tv_acc_verifi_phonenum.setText(phoneNum);
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Ids are resolved by resource name at runtime through ResourceUtil instead of
        // compile-time R constants.
        if (id == ResourceUtil.getId(this, "evvenia_gup_tv_login")) {//点击登录
            checkLoginPermission();
        }else if (id == ResourceUtil.getId(this, "evvenia_gup_tv_forget_password")) {//点击获取上次用户信息
            // If the UID lookup or the database query throws, token stays empty and the web page
            // is still opened.
            String token = "";
            try {
                String giantUid = ZTSharedPrefs.getString(this, GiantConsts.UserInfo.GIANT_USER_UID);
                token = DBManager.getInstance(this).queryAuthCode(giantUid);
            } catch (Exception e) {
                e.printStackTrace();
                GLog.e("gotoWebviewAc异常 : " + e.toString());
            }
            // login_view_name is passed here even in phone mode.
            GiantUtil.gotoWebviewAc(this, login_view_name,1, token, GiantInvocation.UI);//点击忘记密码
        } else if (id == ResourceUtil.getId(this, "evvenia_gup_tv_recycle_send")){//获取验证码
            // An invalid number produces a toast and no request.
            if(!GiantUtil.checkPhoneNum(login_mobile)) {
                ZTToast.showShort(this, getString(ResourceUtil.getStringId(this, "evvenia_gup_toast_phone_error")));
                return;
            }
            // The request uses the register SMS type; the answer arrives in onSuccess, onFailure
            // or onNetError.
            getPresenter().getVerifierCode(login_mobile,GiantConsts.SmsType.GIANT_SMS_REGISTER);
        } else if (id == ResourceUtil.getId(this, "evvenia_gup_iv_back") || id == evvenia_gup_ac_back.getId()) {//通知上级页面
            // Result code 2 tells the calling activity that the user left this screen without
            // logging in.
            setResult(2);
            finish();
        }
        // This is a separate check after the chain above; only the eye layout's id matches it.
        if (id == ResourceUtil.getId(this, "evvenia_gup_ac_eyes_lay")){
            if (eyeOpen){
                evvenia_gup_et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                evvenia_gup_ac_eyes_iv.setImageResource(ResourceUtil.getDrawableId(this, "evvenia_gup_password_hide"));
                eyeOpen = false;
            }else {
                evvenia_gup_et_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                evvenia_gup_ac_eyes_iv.setImageResource(ResourceUtil.getDrawableId(this, "evvenia_gup_password_show"));
                eyeOpen = true;
            }
            // Changing the transformation method resets the cursor, so it is moved back to the end
            // of the text, or to 0 when empty.
            evvenia_gup_et_password.setSelection(TextUtils.isEmpty(evvenia_gup_et_password.getText()) ? 0 : evvenia_gup_et_password.length());
        }
    }

    @NonNull
    @Override
    public LoginPhonePresenter createPresenter() {
        return new LoginPhonePresenter();
    }
    /**
     * 账号注册成功
     */
    @Override
    public void onRegisterSuccess(final JSONObject jsonObject,String auth) {
        // auth is forwarded unchanged to loginSuccessData, which completes the login.
        if (!TextUtils.isEmpty(jsonObject.toString())) {
            GiantUtil.loginSuccessData(GiantInvocation.UI, this, jsonObject, auth);
        }
    }

    @Override
    public void onSuccess(JSONObject jsonObject, String message) {
        long leftMilisecond;
        // lock_time is used when present; a null response or a missing key gives 0.
        if (jsonObject!=null) {
            if (jsonObject.has("lock_time")) {
                leftMilisecond = jsonObject.optLong("lock_time");
            } else {
                leftMilisecond = 0;
            }
        }else {
            leftMilisecond = 0;
        }
        // Starts the countdown on the resend button from leftMilisecond.
        sendCaptchaSucc(leftMilisecond,evvenia_gup_tv_recycle_send,null);
        dismissDialog();
        showToast(getString(ResourceUtil.getStringId(this, "evvenia_gup_verifi_code_send")));
    }
    @Override
    public void onFailure(int statusCode, String erroMessage) {
        dismissDialog();
        // 412 is passed to onCheckSupport with no toast and no login-complete callback.
        if (HttpURLConnection.HTTP_PRECON_FAILED == statusCode) {
            onCheckSupport(statusCode, erroMessage);
        }else{
            showToast(erroMessage);
            // Any other failure is reported to the SDK as a completed login with code 1 and an
            // empty AccountBean.
            GiantSdkApi.getInstance().onLoginComplete(GiantInvocation.UI, this, 1, new AccountBean());
        }
    }

    @Override
    public void onNetError(Call<ResponseBody> call, Throwable t) {
        dismissDialog();
        showNetError(t);
    }

    @Override
    public void loginConvertSuccess() {
        dismissDialog();
    }
    @Override
    public void loginConvertFailure(int err_code) {
        dismissDialog();
        // Turns the numeric error code into a message; no detail text is passed.
        showToast(ZTException.ServerFail(null,err_code));
    }

    @Override
    protected void permissionGranted() {
        if (login_type == 1){
            // Trimmed before checking, so "  abc  " counts as three characters and fails the
            // length rule.
            String password = evvenia_gup_et_password.getText().toString().trim();
            if (TextUtils.isEmpty(password)){
                ZTToast.showShort(this,getString(ResourceUtil.getStringId(this, "evvenia_gup_hint_input_password")));
            }else if (password.length()<6) {
                ZTToast.showShort(this,getString(ResourceUtil.getStringId(this, "evvenia_gup_giant_account_error")));
            }else{
                showDialog();
                // The account name is the one from the intent; the four captcha and extra
                // arguments are null.
                getPresenter().passportLogin(login_view_name, password,null,null,null,null);
            }
        }else if (login_type ==2){
            // The SMS code must be non-empty, and the stored phone number must pass checkPhoneNum
            // before registering.
            if (TextUtils.isEmpty(evvenia_gup_et_card.getText().toString().trim())){
                ZTToast.showShort(this, getString(ResourceUtil.getStringId(this, "evvenia_gup_captcha_valid_failure_empty")));
            }else if (!GiantUtil.checkPhoneNum(login_mobile)) {
                ZTToast.showShort(this, getString(ResourceUtil.getStringId(this, "evvenia_gup_toast_phone_error")));
            }else {
                showDialog();
                // The same trimmed code is sent; the result comes back through onRegisterSuccess
                // or the failure callbacks.
                getPresenter().mobileRegister(login_mobile, evvenia_gup_et_card.getText().toString().trim(),null,null);
            }
        }
    }


}
