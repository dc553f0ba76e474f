/*
 * Runs an auto login or account switch and has no layout of its own. initData reads the
 * AccountBean extra and starts the permission check. permissionGranted then sends the stored auth
 * code to the presenter's autoLoginAuth. Success goes to GiantUtil.loginAutoOrSwitchData, while
 * failures fall back to AccountSwitchActivity or, for 401 on a typed account, to password
 * verification. backFinishAc keeps the back button inactive until a login-convert failure.
 */
package com.evvenia.gup.ui;

import android.content.Intent;
import android.support.annotation.NonNull;

import com.evvenia.gup.api.GiantInvocation;
import com.evvenia.gup.baseAc.EVVENIABaseActivity;
import com.evvenia.gup.common.GiantUtil;
import com.evvenia.gup.mvpBean.AccountBean;
import com.evvenia.gup.mvpView.AccountSwitchView;
import com.evvenia.gup.mvpView.LoginConvertView;
import com.evvenia.gup.presenter.AccountSwitchPresenter;
import retrofit2.Call;
import okhttp3.ResponseBody;
import com.quadania.mobileappsdk.common.ZTBaseApplication;
import com.quadania.mobileappsdk.common.ZTException;

import java.net.HttpURLConnection;

import org.json.JSONObject;

/**
 * 自动登录or切换账号，加载界面
 */

public class ProgressActivity extends EVVENIABaseActivity<AccountSwitchView, AccountSwitchPresenter> implements AccountSwitchView, LoginConvertView {
    /**
     * Replaced in initData by the intent's AccountBean; its type, view name, mobile and auth code
     * feed autoLoginAuth and the 401 verification screen.
     */
    AccountBean oldAccount = new AccountBean();
    /**
     * Set true only by loginConvertFailure and back to false on success; onBackPressed finishes
     * only while it is true.
     */
    private boolean backFinishAc = false;

    @Override
    protected int setLayout() {
        // Returns 0 instead of a layout id, and initView is empty.
        return 0;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {
        try {
            // A failed cast, or any exception from checkLoginPermission, sends the user to
            // AccountSwitchActivity and closes this screen.
            oldAccount = (AccountBean) getIntent().getSerializableExtra("AccountBean");
            checkLoginPermission();
        } catch (Exception e) {
            Intent intent = new Intent(this, AccountSwitchActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void loginConvertSuccess() {
        backFinishAc = false;
        dismissDialog();

    }

    @Override
    public void loginConvertFailure(int code) {
        //登录转换失败
        backFinishAc = true;
        // Beyond the toast, this screen is replaced by the account switch screen.
        dismissDialog();
        showToast(ZTException.ServerFail(null, code));
        Intent intent = new Intent(this, AccountSwitchActivity.class);
        startActivity(intent);
        finish();
    }

    @NonNull
    @Override
    public AccountSwitchPresenter createPresenter() {
        return new AccountSwitchPresenter();
    }

    @Override
    public void onSuccess(JSONObject jsonObject, String auth) {
        backFinishAc = false;
        dismissDialog();
    }

    @Override
    public void onFailure(int statusCode, String content) {
        dismissDialog();
        if (HttpURLConnection.HTTP_PRECON_FAILED == statusCode) {
            // 412 uses the three-argument onCheckSupport, passing true.
            onCheckSupport(statusCode, content, true);
        } else {
            showToast(content);
            // 401 on a non-zero account type opens AccountVerificationActivity for result with
            // request code 2 and keeps this screen alive; other cases go to the switch screen and
            // finish.
            if (statusCode == HttpURLConnection.HTTP_UNAUTHORIZED && oldAccount.getType() != 0) {
                //登录授权匹配出现错误，请重新输入密码
                Intent intent = new Intent(this, AccountVerificationActivity.class);
                intent.putExtra("login_type", oldAccount.getType());
                intent.putExtra("login_view_name", oldAccount.getView_name());
                intent.putExtra("login_mobile", oldAccount.getMobile());
                intent.putExtra("login_failure_msg", content);
                startActivityForResult(intent, 2);
            } else {
                Intent intent = new Intent(this, AccountSwitchActivity.class);
                startActivity(intent);
                finish();
            }

        }


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only resultCode 2 is checked, not requestCode; the switch screen is started and then the
        // application's clearActivity runs. Any other result (such as the system back key) also
        // leaves for the switch screen, unless a login has already closed this screen.
        if (resultCode == 2) {
            Intent intent = new Intent(this, AccountSwitchActivity.class);
            startActivity(intent);
            if (null != ZTBaseApplication.getInstance()) {
                ZTBaseApplication.getInstance().clearActivity();
            }
        } else if (!isFinishing()) {
            startActivity(new Intent(this, AccountSwitchActivity.class));
            finish();
        }
    }

    @Override
    public void onFailure(int statusCode, String content, JSONObject extra) {
        // The extra JSON is ignored.
        onFailure(statusCode, content);
    }

    /**
     * Guest login and captcha callbacks are required by the view interface but do nothing in this
     * flow.
     */
    @Override
    public void onGuestSuccess(JSONObject jsonObject, String auth) {

    }

    @Override
    public void onVerificationImage(int code, JSONObject jsonObject) {

    }

    @Override
    public void onNetError(Call<ResponseBody> call, Throwable t) {
        dismissDialog();
        showNetError(t);
    }

    @Override
    public void onAutoLoginSuccess(JSONObject jsonObject, String auth) {
        //自动登录成功
        if (jsonObject.length() > 0) {
            // A non-empty result goes to GiantUtil with the UI invocation; an empty JSON object
            // falls back to the switch screen.
            GiantUtil.loginAutoOrSwitchData(GiantInvocation.UI, this, jsonObject, auth);
        } else {
            Intent intent = new Intent(this, AccountSwitchActivity.class);
            startActivity(intent);
            finish();
        }
    }

    //权限获取完成后
    @Override
    protected void permissionGranted() {
        super.permissionGranted();
        //自动登录
        showDialog(false);
        // The auto login sends only the stored auth code, with null for both remaining arguments.
        getPresenter().autoLoginAuth(oldAccount.getAuthCode(), null, null);
    }

    @Override
    public void onBackPressed() {
        // While backFinishAc is false a back press does nothing, so the user cannot leave during
        // the login.
        if (backFinishAc) {
            finish();
        }
    }
}
