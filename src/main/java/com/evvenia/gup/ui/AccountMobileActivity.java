/*
 * Takes a phone number, asks the server whether accounts already exist for it, and opens either
 * the account-switch screen or mobile registration. The Next button and the keyboard Next action
 * both call nextStep, which checks the input, shows a progress dialog and asks
 * LoginMobilePresenter to run the query. The presenter answers through the LoginMobileView
 * callbacks, and each callback dismisses the dialog first. A 412 failure leads to an image
 * captcha, after which the same query is sent again with the captcha hash and code. accountList
 * carries the query result over to gotoPage.
 */
package com.evvenia.gup.ui;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvenia.gup.baseAc.EVVENIABaseActivity;
import com.evvenia.gup.common.GiantUtil;
import com.evvenia.gup.mvpBean.AccountBean;
import com.evvenia.gup.mvpView.LoginMobileView;
import com.evvenia.gup.presenter.LoginMobilePresenter;
import com.evvenia.gup.utils.GLog;
import com.evvenia.gup.view.GiantCaptchaDialog;
import retrofit2.Call;
import okhttp3.ResponseBody;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.mobileappsdk.common.ZTException;
import com.quadania.mobileappsdk.common.ZTGiantCommonUtils;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机账号注册或登陆
 *
 */
public class AccountMobileActivity extends EVVENIABaseActivity<LoginMobileView, LoginMobilePresenter> implements View.OnClickListener, LoginMobileView {

    private TextView evvenia_gup_tv_mobile_next;
    private EditText evvenia_gup_et_phone_number;

    /**
     * Replaced with the parsed list on every query result that is not null. gotoPage reads its
     * first entry, so it only matters after LoginQuerySuccess has run.
     */
    private List<AccountBean> accountList;

    private ImageView evvenia_gup_iv_back;
    private View evvenia_gup_ac_back;

    @NonNull
    @Override
    public LoginMobilePresenter createPresenter() {
        return new LoginMobilePresenter();
    }

    @Override
    protected int setLayout() {
        return ResourceUtil.getLayoutId(this, "evvenia_gup_mobile_account");
    }

    @Override
    protected void initView() {
        initBottomBg();
        evvenia_gup_iv_back = (ImageView) findCastViewById("evvenia_gup_iv_back");
        evvenia_gup_et_phone_number = (EditText) findCastViewById("evvenia_gup_et_phone_number");
        // The numeric keyboard limits which keys appear but not the format, so nextStep still
        // trims the text and runs checkPhoneNum.
        evvenia_gup_et_phone_number.setInputType(InputType.TYPE_CLASS_NUMBER);
        evvenia_gup_tv_mobile_next = (TextView) findCastViewById("evvenia_gup_tv_mobile_next");
        initFinishBtn(evvenia_gup_tv_mobile_next);
        evvenia_gup_tv_mobile_next.setOnClickListener(this);
        evvenia_gup_iv_back.setOnClickListener(this);

        accountList = new ArrayList<>();

        evvenia_gup_ac_back = (View) findCastViewById("evvenia_gup_ac_back");
        evvenia_gup_ac_back.setOnClickListener(this);

        evvenia_gup_et_phone_number.setOnEditorActionListener(editorActionListener);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // A true result drops the click, so a quick second tap on Next cannot start a second query
        // while the first is still running.
        if (checkDoubleClick(id)) {
            return;
        }
        if (id == ResourceUtil.getId(this, "evvenia_gup_tv_mobile_next")) {//下一步
            nextStep();
        } else if (id == ResourceUtil.getId(this, "evvenia_gup_iv_back") || id == evvenia_gup_ac_back.getId()) {
            finish();
        }
    }

    /**
     * 查询手机号是否存在账号中。存在，跳转切换账号界面。不存在，跳转注册界面
     */
    private void nextStep() {
        // The empty check comes before the format check so each gets its own toast. A query is
        // sent only when both pass.
        String userAccount = evvenia_gup_et_phone_number.getText().toString().trim();
        if (TextUtils.isEmpty(userAccount)) {
            ZTGiantCommonUtils.ZTToast.showShort(this, getString(ResourceUtil.getStringId(this, "evvenia_gup_toast_input_phone_empty")));
        } else {
            GLog.setLogLevel(this, userAccount);
            if (!GiantUtil.checkPhoneNum(userAccount)) {
                ZTGiantCommonUtils.ZTToast.showShort(this, getString(ResourceUtil.getStringId(this, "evvenia_gup_toast_input_phone_error")));
            } else {
                // The dialog opened here is dismissed by whichever presenter callback arrives:
                // success, failure, captcha or network error.
                showDialog();
                // The first attempt sends no captcha. onVerificationImage repeats this call with
                // the values the user enters.
                getPresenter().queryLoginAccount(userAccount, null, null);
            }
        }
    }

    @Override
    public void LoginQuerySuccess(JSONObject obj, JSONArray arr) {
        // The JSON object wins when both are present, as a list of that one account, and the
        // array is used only when the object is null. If both are null the dialog closes and
        // nothing else happens.
        Object result = obj != null ? new JSONArray().put(obj) : arr;
        dismissDialog();
        /**
         * 跳转界面
         */
        if (result != null) {
            Gson gson = new Gson();
            // For example, an array holding two accounts becomes a two-item list and leads to
            // gotoPage(1), while an empty array gives size 0 and leads to gotoPage(0).
            accountList = gson.fromJson(
                    result.toString(),
                    new TypeToken<List<AccountBean>>() {
                    }.getType()
            );
            if (accountList != null && accountList.size() > 0) {//存在跳转至切换账号
                gotoPage(1);
            } else {//不存在跳转至注册
                gotoPage(0);
            }
        }
    }

    private void gotoPage(int type) {
        Intent intent = new Intent();
        if (type == 0) {//注册界面
            intent.setClass(this, AccountMobileRegisterActivity.class);
            // No account exists, so the typed phone number goes on as "account". The registration
            // screen sends its SMS code to it.
            intent.putExtra("account", evvenia_gup_et_phone_number.getText().toString().trim());
        } else {//切换账号界面
            intent.setClass(this, AccountLoginSwitchActivity.class);
            // The switch screen gets the account name from the server result, not the text the
            // user typed.
            intent.putExtra("account", accountList.get(0).getAccount());//这里应该是拿的第一个账号信息

        }
        // This activity is not finished here, so pressing back on the next screen returns to the
        // phone entry.
        startActivity(intent);
    }

    @Override
    public void onFailure(int httpCode, String error) {
        dismissDialog();
        // A 412 is handed to onCheckSupport instead of being shown. Every other code shows the
        // server message as a toast.
        if (HttpURLConnection.HTTP_PRECON_FAILED == httpCode) {//验证码
            onCheckSupport(httpCode, error);
        } else {//错误信息
            showToast(error);
        }
    }

    @Override
    public void onVerificationImage(int httpCode, JSONObject result) {
        //请求后台错误信息
        dismissDialog();
        // The server detail, if there is one, is shown as a toast, but the captcha dialog opens
        // either way. A JSON error is only printed.
        if (result != null && result.has("detail")) {
            try {
                String detail = result.getString("detail");
                showToast(ZTException.ServerFail(detail, httpCode));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        //展示图像验证码输入页面
        GiantCaptchaDialog mGiantcaptchaDialog = new GiantCaptchaDialog(this);
        mGiantcaptchaDialog.setmIGiantCaptchaBack(new GiantCaptchaDialog.IGiantCaptchaBack() {
            @Override
            public void onBack(String captcha_hash, String captcha_code) {
                //请求带验证码的接口
                showDialog();
                // The phone field is read again when the captcha is submitted, so an edit made in
                // between changes the number that is queried.
                getPresenter().queryLoginAccount(evvenia_gup_et_phone_number.getText().toString().trim(), captcha_hash, captcha_code);
            }
        });
        mGiantcaptchaDialog.show();
    }

    @Override
    public void onNetError(Call<ResponseBody> call, Throwable t) {
        dismissDialog();
        showNetError(t);
    }

    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            switch (actionId) {
                case EditorInfo.IME_ACTION_NEXT://点击键盘下一步，执行下一步操作
                    nextStep();
                    break;
                default:
                    break;
            }
            // Returning false leaves the editor's default handling in place. Only IME_ACTION_NEXT
            // triggers a query.
            return false;
        }
    };
}
