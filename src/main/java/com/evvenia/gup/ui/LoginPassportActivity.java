/*
 * Collects an account name and password, checks them locally and submits them through
 * LoginPassportPresenter.passportLogin. When the server asks for an image captcha,
 * onVerificationImage opens a GiantCaptchaDialog whose callback resubmits the credentials with the
 * captcha id and text. Success goes to GiantUtil.loginSuccessData. Failures other than 412 are
 * reported to GiantSdkApi as a completed login with code 1. A result code of 1 from a child
 * activity closes this screen and passes that code on to its caller.
 */
package com.evvenia.gup.ui;

import android.content.Intent;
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
import com.evvenia.gup.mvpView.LoginPassportView;
import com.evvenia.gup.presenter.LoginPassportPresenter;
import com.evvenia.gup.sqlDb.DBManager;
import com.evvenia.gup.utils.GLog;
import com.evvenia.gup.view.GiantCaptchaDialog;
import com.evvenia.gup.widget.CleanEditText;
import retrofit2.Call;
import okhttp3.ResponseBody;
import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.mobileappsdk.common.ZTException;
import com.quadania.mobileappsdk.common.ZTGiantCommonUtils.ZTToast;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏登录页面
 */

public class LoginPassportActivity extends EVVENIABaseActivity<LoginPassportView, LoginPassportPresenter> implements View.OnClickListener, LoginPassportView,LoginConvertView{

    private ImageView evvenia_gup_iv_back;
    private CleanEditText evvenia_gup_et_passport;
    private EditText evvenia_gup_et_input_password;
    private TextView evvenia_gup_tv_login, evvenia_gup_tv_forget_password,evvenia_gup_tv_login_title;
    private ImageView evvenia_gup_ac_eyes_iv,evvenia_gup_iv_password;
    private LinearLayout evvenia_gup_et_input_password_eye;
    private View evvenia_gup_ac_back;
    /**
     * false means the password field is masked; only the eye toggle in onClick flips it.
     */
    private boolean eyeOpen = false;//显示

    @Override
    protected int setLayout() {
        return ResourceUtil.getLayoutId(this, "evvenia_gup_login_passport");
    }

    @Override
    protected void initView() {
        initBottomBg();
        evvenia_gup_iv_back = (ImageView) findCastViewById("evvenia_gup_iv_back");
        evvenia_gup_et_passport = (CleanEditText) findCastViewById("evvenia_gup_et_passport");
        evvenia_gup_iv_password = (ImageView) findCastViewById("evvenia_gup_iv_password");
        evvenia_gup_et_input_password = (EditText) findCastViewById("evvenia_gup_et_input_password");
        evvenia_gup_tv_login = (TextView) findCastViewById("evvenia_gup_tv_login");
        initFinishBtn(evvenia_gup_tv_login);
        evvenia_gup_tv_forget_password = (TextView) findCastViewById("evvenia_gup_tv_forget_password");
        evvenia_gup_tv_forget_password.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        evvenia_gup_tv_forget_password.getPaint().setAntiAlias(true);//抗锯齿
        evvenia_gup_tv_login_title = (TextView) findCastViewById("evvenia_gup_tv_login_title");
        evvenia_gup_et_input_password_eye = (LinearLayout)findCastViewById("evvenia_gup_et_input_password_eye");
        evvenia_gup_ac_eyes_iv = (ImageView)findCastViewById("evvenia_gup_ac_eyes_iv");
        evvenia_gup_et_input_password_eye.setOnClickListener(this);//显示密码
        evvenia_gup_iv_back.setOnClickListener(this);
        evvenia_gup_tv_login.setOnClickListener(this);
        evvenia_gup_tv_forget_password.setOnClickListener(this);
        // The label and enabled state are forced after initFinishBtn, so the button starts
        // clickable with the text "登录".
        evvenia_gup_tv_login.setText("登录");
        evvenia_gup_tv_login.setEnabled(true);
        evvenia_gup_ac_back = (View)findCastViewById("evvenia_gup_ac_back");
        evvenia_gup_ac_back.setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Repeated taps on the same view are filtered by checkDoubleClick before any branch runs,
        // which keeps double logins from being sent.
        if(checkDoubleClick(id)) return;
        // Back simply finishes without setting a result, so the caller sees its default result
        // code.
        if (id == ResourceUtil.getId(this, "evvenia_gup_iv_back") || id ==evvenia_gup_ac_back.getId()) {
            finish();
        }else  if (id == ResourceUtil.getId(this, "evvenia_gup_tv_login")) {//运营账号点击登录
            checkLoginPermission();
        }else if (id == ResourceUtil.getId(this, "evvenia_gup_tv_forget_password")) {//点击获取上次用户信息
            String token = "";
            try {
                String giantUid = ZTSharedPrefs.getString(this, GiantConsts.UserInfo.GIANT_USER_UID);
                token = DBManager.getInstance(this).queryAuthCode(giantUid);
            } catch (Exception e) {
                e.printStackTrace();
                GLog.e("gotoWebviewAc异常 : " + e.toString());
            }
            // The forgot-password page gets whatever is typed in the account field, which may be
            // empty.
            String name = evvenia_gup_et_passport.getText().toString().trim();
            GiantUtil.gotoWebviewAc(this, name,1, token, GiantInvocation.UI);
        }else {//眼睛隐藏与显示的切换
            if (id == ResourceUtil.getId(this, "evvenia_gup_et_input_password_eye")){
                if (eyeOpen){
                    evvenia_gup_et_input_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    evvenia_gup_ac_eyes_iv.setImageResource(ResourceUtil.getDrawableId(this, "evvenia_gup_password_hide"));
                    eyeOpen = false;
                }else {
                    evvenia_gup_et_input_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    evvenia_gup_ac_eyes_iv.setImageResource(ResourceUtil.getDrawableId(this, "evvenia_gup_password_show"));
                    eyeOpen = true;
                }
                // Switching the transformation moves the cursor, so it is put back at the end of
                // the text, or at 0 when empty.
                evvenia_gup_et_input_password.setSelection(TextUtils.isEmpty(evvenia_gup_et_input_password.getText())?0:evvenia_gup_et_input_password.length());
            }

        }
    }

    @NonNull
    @Override
    public LoginPassportPresenter createPresenter() {
        return new LoginPassportPresenter();
    }
    /*运营账户登录成功*/
    @Override
    public void onSuccess(final JSONObject jsonObject,String auth) {
        if (!TextUtils.isEmpty(jsonObject.toString())) {
            GiantUtil.loginSuccessData(GiantInvocation.UI, this, jsonObject, auth);
        }
    }
    @Override
    public void onFailure(int statusCode, String erroMessage) {
        dismissDialog();
        // 412 goes to onCheckSupport without a toast or a login-complete callback.
        if (HttpURLConnection.HTTP_PRECON_FAILED == statusCode) {
            onCheckSupport(statusCode, erroMessage);
        }else{
            showToast(erroMessage);
            // Any other failure reports a completed login with code 1 and an empty AccountBean.
            GiantSdkApi.getInstance().onLoginComplete(GiantInvocation.UI, this, 1, new AccountBean());
        }
    }
    @Override
    public void onNetError(Call<ResponseBody> call, Throwable t) {
        dismissDialog();
        showNetError(t);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 1 is propagated and closes this page; any other code leaves the user on
        // this screen.
        if(resultCode==1){
            setResult(resultCode);
            finish();
        }
    }

    /**
     * 需要图形验证码时，打开验证码输入的弹框
     */
    @Override
    public void onVerificationImage(int erroCode, JSONObject jsonObject) {
        dismissDialog();
        // The detail toast appears only when the key is present; a JSON error is swallowed, and
        // the captcha dialog still opens.
        if(jsonObject != null && jsonObject.has("detail")){
            try {
                String detail = jsonObject.getString("detail");
                showToast(ZTException.ServerFail(detail, erroCode));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // A new dialog is created for each captcha request.
        GiantCaptchaDialog mGiantcaptchaDialog = new GiantCaptchaDialog(LoginPassportActivity.this);
        mGiantcaptchaDialog.setmIGiantCaptchaBack(new GiantCaptchaDialog.IGiantCaptchaBack() {
            @Override
            public void onBack(String captcha_id, String captcha_text) {

                // Credentials are read again when the captcha is submitted, so edits made while
                // the dialog was open are what gets sent.
                String passport = evvenia_gup_et_passport.getText().toString().trim();
                String passWord = evvenia_gup_et_input_password.getText().toString().trim();

                // Qualified so that the activity's progress dialog is shown from inside the
                // anonymous callback.
                LoginPassportActivity.this.showDialog();
                getPresenter().passportLogin(passport, passWord, captcha_id, captcha_text,null,null);
            }
        });
        mGiantcaptchaDialog.show();
    }

    @Override
    public void loginConvertSuccess() {
        dismissDialog();
    }

    @Override
    public void loginConvertFailure(int err_code) {
        dismissDialog();
        showToast(ZTException.ServerFail(null,err_code));
    }

    @Override
    protected void permissionGranted() {
        // Checks run in order: empty account, then empty password, then the length rule, and each
        // failure shows its own toast.
        String userName = evvenia_gup_et_passport.getText().toString().trim();
        String passWord = evvenia_gup_et_input_password.getText().toString().trim();
        if(TextUtils.isEmpty(userName)){
            ZTToast.showShort(this, getString(ResourceUtil.getStringId(this, "evvenia_gup_toast_input_account")));
            return;
        }
        if(TextUtils.isEmpty(passWord)){
            ZTToast.showShort(this, getString(ResourceUtil.getStringId(this, "evvenia_gup_hint_input_password")));
            return;
        }
        // Both values must be at least six characters after trimming, e.g. "abc12" with "secret1"
        // is rejected.
        if (userName.length() < 6 || passWord.length() < 6) {
            ZTToast.showShort(this, getString(ResourceUtil.getStringId(this, "evvenia_gup_giant_account_password_error")));
        } else {
            showDialog();
            // No captcha values are sent on the first attempt; if the server requires one,
            // onVerificationImage resubmits with it.
            getPresenter().passportLogin(userName,passWord,null,null,null,null);
        }
    }
}
