/*
 * Shows a screen for switching between saved accounts. Accounts are read from the local database,
 * the newest is preselected, and its login type is shown as an icon next to its display name. Up
 * to three login-method buttons on each of two pages are built from the codes in
 * resourceConfigList, and the drawableIdList index of a button is also its router() index. The
 * login button and the guest button both go through checkLoginPermission into permissionGranted,
 * and presenter or ThirdLoginApi results come back through the view callbacks at the bottom.
 * Deleting an account from the popup updates beanList, accountBeanMap, the database and the
 * preferences together, then posts a handler message to rebuild the buttons.
 */
package com.evvenia.gup.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvenia.gup.api.GiantInvocation;
import com.evvenia.gup.api.ThirdLoginApi;
import com.evvenia.gup.baseAc.EVVENIABaseActivity;
import com.evvenia.gup.common.GiantAccountUtil;
import com.evvenia.gup.common.GiantConsts;
import com.evvenia.gup.common.GiantUtil;
import com.evvenia.gup.mvpBean.AccountBean;
import com.evvenia.gup.mvpView.AccountSwitchView;
import com.evvenia.gup.mvpView.LoginConvertView;
import com.evvenia.gup.net.ResponseCallback;
import com.evvenia.gup.presenter.AccountSwitchPresenter;
import com.evvenia.gup.sharesdk.MShareSDK;
import com.evvenia.gup.sharesdk.qq.MPlatformQQ;
import com.evvenia.gup.sqlDb.DBManager;
import com.evvenia.gup.view.GiantCaptchaDialog;
import com.evvenia.gup.view.TipsDialog;
import com.evvenia.gup.widget.PopwinSwitchAccount;
import retrofit2.Call;
import okhttp3.ResponseBody;
import com.google.gson.Gson;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.mobileappsdk.common.ZTException;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both AccountSwitchView and LoginConvertView, so presenter results land in this
 * activity's callback methods.
 */
public class AccountSwitchActivity extends EVVENIABaseActivity<AccountSwitchView, AccountSwitchPresenter> implements View.OnClickListener, AccountSwitchView,
        LoginConvertView {

    private LinearLayout evvenia_gup_ll_downlist_layout;
    private TextView evvenia_gup_tv_downlist_account;
    private TextView evvenia_gup_tv_login;
    private PopwinSwitchAccount popwinSwitchAccount;
    /**
     * The account that one-tap login, 401 re-authentication and the phone fallback act on;
     * initData sets it from accountBeanMap, and the popup changes it on select or delete.
     */
    AccountBean oldAccount = new AccountBean();
    /**
     * Saved accounts keyed by uid. If two rows share a uid, the later row in beanList order
     * replaces the earlier one.
     */
    private Map<String, AccountBean> accountBeanMap;
    /**
     * Saved accounts in the reverse of the database query order. The same list is handed to the
     * popup, so popup positions index straight into it.
     */
    private List<AccountBean> beanList;
    private TipsDialog tipsDialog;
    private ImageView evvenia_gup_login_by_visitor_switch;
    private ImageView evvenia_gup_login_by_passport_switch;
    private ImageView evvenia_gup_login_by_qq_switch;
    /**
     * Raw list of Integer drawable ids, one per offered login method in config order. Indexes 0 to
     * 2 fill the three buttons on page one, and 3 and 4 fill the first two on page two.
     */
    private List drawableIdList;
    /**
     * True when any saved account has type 0 (visitor). The config code "0" is then filtered out,
     * so guest login is not offered again.
     */
    private boolean hasVisitor = false;
    private ImageView evvenia_gup_img_acc_login_type;
    //左右两边箭头
    private ImageView evvenia_gup_login_way_left;
    private ImageView evvenia_gup_login_way_right;
    /**
     * Chooses the branch in permissionGranted: true for one-tap login with oldAccount, false for
     * guest login.
     */
    private boolean isClickTVLogin = false;

    @Override
    protected int setLayout() {
        return ResourceUtil.getLayoutId(this, "evvenia_gup_switch_account_login");
    }

    @Override
    protected void initView() {
        initBottomBg();
        initTopBg();
        evvenia_gup_ll_downlist_layout = (LinearLayout) findCastViewById("evvenia_gup_ll_downlist_layout");
        evvenia_gup_tv_downlist_account = (TextView) findCastViewById("evvenia_gup_tv_downlist_account");
        evvenia_gup_tv_login = (TextView) findCastViewById("evvenia_gup_tv_login");
        initFinishBtn(evvenia_gup_tv_login);
        evvenia_gup_img_acc_login_type = (ImageView) findCastViewById("evvenia_gup_img_acc_login_type");
        evvenia_gup_ll_downlist_layout.setOnClickListener(this);
        evvenia_gup_tv_login.setOnClickListener(this);
        accountBeanMap = new HashMap<>(16);
        beanList = new ArrayList<>();
        evvenia_gup_login_way_left = (ImageView) findCastViewById("evvenia_gup_login_way_left");
        evvenia_gup_login_way_right = (ImageView) findCastViewById("evvenia_gup_login_way_right");
        evvenia_gup_login_by_visitor_switch = (ImageView) findCastViewById("evvenia_gup_login_by_visitor_switch");
        evvenia_gup_login_by_passport_switch = (ImageView) findCastViewById("evvenia_gup_login_by_passport_switch");
        evvenia_gup_login_by_qq_switch = (ImageView) findCastViewById("evvenia_gup_login_by_qq_switch");
        evvenia_gup_login_way_left.setOnClickListener(this);
        evvenia_gup_login_way_right.setOnClickListener(this);
        evvenia_gup_login_by_passport_switch.setOnClickListener(this);
        evvenia_gup_login_by_visitor_switch.setOnClickListener(this);
        evvenia_gup_login_by_qq_switch.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        beanList = DBManager.getInstance(this).queryAll();
        // The list is reversed so that index 0, used below as the default account, is the last row
        // the query returned.
        Collections.reverse(beanList);
        if (beanList != null && beanList.size() > 0) {
            for (int i = 0; i < beanList.size(); i++) {
                AccountBean bean = beanList.get(i);
                // Type 0 marks a visitor account; setLoginTypeImg and the config codes use the
                // same numbering.
                if (bean.getType() == 0) {
                    hasVisitor = true;
                }
                accountBeanMap.put(bean.getUid(), bean);
            }
        }
        String loginUID = ZTSharedPrefs.getString(this, GiantConsts.UserInfo.GIANT_USER_UID);
        String loginViewName = ZTSharedPrefs.getString(this, GiantConsts.UserInfo.GIANT_USER_VIEW_NAME);
        int loginType = ZTSharedPrefs.getInt(this, GiantConsts.UserInfo.GIANT_USER_LEVEL);
        // With no uid saved in preferences, the first saved account supplies the uid, view name
        // and type instead. With no saved accounts either, the preference values are used as they
        // are.
        if (TextUtils.isEmpty(loginUID)) {
            if (beanList != null && beanList.size() > 0) {
                AccountBean bean = beanList.get(0);
                loginUID = bean.getUid();
                loginViewName = bean.getView_name();
                loginType = bean.getType();
            }
        }
        evvenia_gup_tv_downlist_account.setText(loginViewName);
        setLoginTypeImg(loginType);
        // A saved uid that has no database row keeps an empty AccountBean, as the field starts.
        oldAccount = accountBeanMap.containsKey(loginUID) ? accountBeanMap.get(loginUID) : new AccountBean();
        // initConfig fills resourceConfigList; the handler below relies on the same call to refill
        // it after a reset.
        initConfig();
        accountSwitchImg();
        // More than three codes, once a visitor's "0" is dropped, means a button on page two, so
        // the right arrow to it is shown.
        if (resourceConfigList != null && resourceConfigList.length > 3) {
            evvenia_gup_login_way_right.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Starts drawableIdList from empty on every call. When a visitor account exists, "0" is
     * dropped from resourceConfigList itself so that array positions still line up with button
     * indexes. Example: {"0","1","2","3"} with a visitor becomes {"1","2","3"}, so the first
     * button routes to code "1".
     */
    private void accountSwitchImg() {
        drawableIdList = new ArrayList();
        // 是否存在游客账号，  有：剔除配置中的游客 没有，判断条件随配置
        if (hasVisitor) {
            List<String> list = new ArrayList<String>();
            for (int i = 0; i < resourceConfigList.length; i++) {
                if (!"0".equals(resourceConfigList[i])) {
                    list.add(resourceConfigList[i]);
                }
            }
            resourceConfigList = list.toArray(new String[0]);
        }
        accountSwitchUpdateUI();
    }

    /**
     * location is an index into resourceConfigList and must be below its length. onClick passes 0
     * to 2 on page one and 3 or 4 on page two. Codes other than "0" to "4" do nothing.
     */
    private void router(int location) {
        if ("0".equals(resourceConfigList[location])) {
            // Guest login first asks for confirmation. Only the dialog's startGame callback goes
            // on to the permission check.
            tipsDialog = new TipsDialog(this, new TipsDialog.TipsDialogCallBack() {
                @Override
                public void startGame() {
                    if (tipsDialog != null) {
                        tipsDialog.dismiss();
                    }
                    // Cleared here, as a one-tap try may have set it on another slot, so
                    // permissionGranted, when reached, takes the guest branch.
                    isClickTVLogin = false;
                    checkLoginPermission();
                }
            });
            tipsDialog.show();
        } else if ("1".equals(resourceConfigList[location])) {
            Intent mIntent = new Intent(AccountSwitchActivity.this, LoginPassportActivity.class);
            startActivity(mIntent);
        } else if ("2".equals(resourceConfigList[location])) {
            Intent mIntent = new Intent(AccountSwitchActivity.this, AccountMobileActivity.class);
            startActivity(mIntent);
        } else if ("3".equals(resourceConfigList[location])) {
            wechatAndQQPermissionLogin("MPlatformWX");
        } else if ("4".equals(resourceConfigList[location])) {
            wechatAndQQPermissionLogin("MPlatformQQ");
        }
    }

    /**
     * Removes entries whose uid matches from beanList only; an empty or null uid leaves the list
     * untouched. The caller removes the map and database copies separately.
     */
    private void removeCurrentAccount(String uid) {
        if (!TextUtils.isEmpty(uid)) {
            for (int i = 0; i < beanList.size(); i++) {
                if (uid.equals(beanList.get(i).getUid())) {
                    // The next entry moves into this index, so it is checked again.
                    beanList.remove(i--);
                }
            }
        }
    }

    /**
     * Uses the same type codes as the config: 0 visitor, 1 txz, 2 phone, 3 wx, 4 qq. Any other
     * value leaves the previous icon in place.
     */
    private void setLoginTypeImg(int imgType) {
        if (imgType == 1) {
            evvenia_gup_img_acc_login_type.setImageResource(ResourceUtil.getDrawableId(this, "evvenia_gup_input_txz_icon"));
        } else if (imgType == 2) {
            evvenia_gup_img_acc_login_type.setImageResource(ResourceUtil.getDrawableId(this, "evvenia_gup_input_phone_icon"));
        } else if (imgType == 0) {
            evvenia_gup_img_acc_login_type.setImageResource(ResourceUtil.getDrawableId(this, "evvenia_gup_input_visitor_icon"));
        } else if (imgType == 3) {
            evvenia_gup_img_acc_login_type.setImageResource(ResourceUtil.getDrawableId(this, "evvenia_gup_input_wx_icon"));
        } else if (imgType == 4) {
            evvenia_gup_img_acc_login_type.setImageResource(ResourceUtil.getDrawableId(this, "evvenia_gup_input_qq_icon"));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // A click reported as a repeat by checkDoubleClick is ignored completely.
        if (checkDoubleClick(id)){
            return;
        }
        // View ids are looked up by resource name at runtime, so they are compared in an if/else
        // chain rather than a switch.
        if (id == ResourceUtil.getId(this, "evvenia_gup_tv_login")) {
            isClickTVLogin = true;
            checkLoginPermission();
        } else if (id == ResourceUtil.getId(this, "evvenia_gup_ll_downlist_layout")) {
            accountPopShow();
        } else if (id == ResourceUtil.getId(this, "evvenia_gup_login_way_left")) {
            // Returns to page one: the first two slots get drawables 0 and 1 again, and the third
            // slot keeps image 2 from accountSwitchUpdateUI. A list shorter than two entries
            // throws, and the catch keeps the rest of the page update running.
            nextPage = false;
            evvenia_gup_login_way_left.setVisibility(View.INVISIBLE);
            try {
                evvenia_gup_login_by_visitor_switch.setImageResource((int) drawableIdList.get(0));
                evvenia_gup_login_by_passport_switch.setVisibility(View.VISIBLE);
                evvenia_gup_login_by_passport_switch.setImageResource((int) drawableIdList.get(1));
            } catch (Exception e) {
                e.printStackTrace();
            }
            evvenia_gup_login_by_qq_switch.setVisibility(View.VISIBLE);
            evvenia_gup_login_way_right.setVisibility(View.VISIBLE);
        } else if (id == ResourceUtil.getId(this, "evvenia_gup_login_way_right")) {
            evvenia_gup_login_way_left.setVisibility(View.VISIBLE);
            nextPage = true;
            try {
                evvenia_gup_login_by_visitor_switch.setImageResource((int) drawableIdList.get(3));
                if (resourceConfigList != null && resourceConfigList.length > 4) {
                    evvenia_gup_login_by_passport_switch.setVisibility(View.VISIBLE);
                    evvenia_gup_login_by_passport_switch.setImageResource((int) drawableIdList.get(4));
                } else {
                    evvenia_gup_login_by_passport_switch.setVisibility(View.INVISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            evvenia_gup_login_by_qq_switch.setVisibility(View.INVISIBLE);
            evvenia_gup_login_way_right.setVisibility(View.INVISIBLE);
        } else if (id == ResourceUtil.getId(this, "evvenia_gup_login_by_visitor_switch")) {
            isClickTVLogin = false;
            // nextPage selects the page, so the same first slot maps to index 0 or 3 and the
            // second slot to index 1 or 4.
            if (nextPage) {
                router(3);
            } else {
                router(0);
            }
        } else if (id == ResourceUtil.getId(this, "evvenia_gup_login_by_passport_switch")) {
            if (nextPage) {
                router(4);
            } else {
                router(1);
            }
        } else if (id == ResourceUtil.getId(this, "evvenia_gup_login_by_qq_switch")) {
            // The third slot is visible only on page one, so it always routes to index 2.
            router(2);
        }
    }

    private void accountPopShow() {
        // The popup is built once, on the first click while accounts exist, and is then reused.
        if (popwinSwitchAccount == null) {
            if (beanList != null && beanList.size() > 0) {
                popwinSwitchAccount = new PopwinSwitchAccount(this, beanList, evvenia_gup_ll_downlist_layout.getWidth(), evvenia_gup_ll_downlist_layout.getHeight());
                popwinSwitchAccount.setOnPopItemClickListener(new PopwinSwitchAccount.OnPopItemClicklListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Choosing a row only changes the selection and its label and icon; no
                        // login starts until the login button is pressed.
                        oldAccount = beanList.get(position);
                        evvenia_gup_tv_downlist_account.setText(oldAccount.getView_name());
                        setLoginTypeImg(oldAccount.getType());
                        popwinSwitchAccount.dismiss();
                    }
                });
                popwinSwitchAccount.setOnPopClickListener(new PopwinSwitchAccount.OnPopClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The delete button's tag carries the row position in beanList.
                        int position = (int) v.getTag();
                        AccountBean delBean = beanList.get(position);
                        // Deleting a visitor account while other accounts remain clears
                        // hasVisitor, so the rebuild posted below keeps code "0" and offers guest
                        // login again.
                        if (beanList != null && beanList.size() > 1 && delBean.getType() == 0) {
                            drawableIdList.add(ResourceUtil.getDrawableId(AccountSwitchActivity.this, "evvenia_gup_visitor_switch_btn"));
                            hasVisitor = false;
                            Log.i("EVVENIABaseActivity", " delete visitor.");
                        }
                        // The account is removed from the list, the map and the database, so all
                        // three stay consistent.
                        removeCurrentAccount(delBean.getUid());
                        accountBeanMap.remove(delBean.getUid());
                        DBManager.getInstance(AccountSwitchActivity.this).deleteByUID(delBean.getUid());
                        popwinSwitchAccount.updateAdapter(position);
                        // If the deleted account was the selected one, selection moves to the
                        // first remaining account.
                        if (delBean.getUid().equals(oldAccount.getUid())) {
                            if (beanList != null && beanList.size() > 0) {
                                oldAccount = beanList.get(0);
                                evvenia_gup_tv_downlist_account.setText(oldAccount.getView_name());
                                setLoginTypeImg(oldAccount.getType());
                            }
                        }
                        // Saved login preferences are cleared only when the deleted uid is the one
                        // stored as currently logged in.
                        if (delBean.getUid().equals(ZTSharedPrefs.getString(AccountSwitchActivity.this,
                                GiantConsts.UserInfo.GIANT_USER_UID))) {
                            GiantUtil.saveAccountIntoSPNull(AccountSwitchActivity.this);
                        }
                        GiantAccountUtil.readDBDateToFile(AccountSwitchActivity.this);
                        // With no accounts left, the accid in user info is cleared, a logout flag
                        // is set, the saved login is wiped, and the activity hands over to
                        // MainGiantActivity and finishes.
                        if (beanList != null && beanList.size() == 0) {
                            popwinSwitchAccount.dismiss();
                            IZTLibBase.getUserInfo().set("accid", null);
                            ZTSharedPrefs.putPair(AccountSwitchActivity.this, "giant_user_is_logout", true);
                            GiantUtil.saveAccountIntoSPNull(AccountSwitchActivity.this);
                            Intent intent = new Intent(AccountSwitchActivity.this, MainGiantActivity.class);
                            startActivity(intent);
                            finish();
                        }
                        // The button rebuild goes through the handler rather than running inline
                        // inside the popup's click callback.
                        handler.sendEmptyMessage(GIANT_SWITCH_UPDATE_UI);
                    }
                });
            }
        }
        // Shows the popup only when at least one account exists, so an empty list makes the click
        // do nothing.
        if (popwinSwitchAccount != null && beanList != null && beanList.size() > 0)
            popwinSwitchAccount.showPop(evvenia_gup_ll_downlist_layout);
    }

    /**
     * Appends one drawable per code in array order, so drawableIdList indexes match
     * resourceConfigList indexes. Example: {"0","1","2","3","4"} with no visitor gives visitor,
     * txz and phone on page one, then wx at index 3 and qq at index 4. Only the first three
     * entries are put on screen here.
     */
    private void accountSwitchUpdateUI() {
        for (int i = 0; i < resourceConfigList.length; i++) {
            if (resourceConfigList[i].equals("0")) {
                if (hasVisitor) {
                    continue;
                }
                drawableIdList.add(ResourceUtil.getDrawableId(this, "evvenia_gup_visitor_switch_btn"));
            } else if ("1".equals(resourceConfigList[i])) {
                drawableIdList.add(ResourceUtil.getDrawableId(this, "evvenia_gup_txz_switch_btn"));
            } else if ("2".equals(resourceConfigList[i])) {
                drawableIdList.add(ResourceUtil.getDrawableId(this, "evvenia_gup_phone_switch_btn"));
            } else if ("3".equals(resourceConfigList[i])) {
                drawableIdList.add(ResourceUtil.getDrawableId(this, "evvenia_gup_wx_switch_btn"));
            } else if ("4".equals(resourceConfigList[i])) {
                drawableIdList.add(ResourceUtil.getDrawableId(this, "evvenia_gup_qq_switch_btn"));
            }
        }
        for (int j = 0; j < drawableIdList.size(); j++) {
            if (j == 0) {
                evvenia_gup_login_by_visitor_switch.setImageResource((int) drawableIdList.get(j));
                evvenia_gup_login_by_visitor_switch.setVisibility(View.VISIBLE);
            } else if (j == 1) {
                evvenia_gup_login_by_passport_switch.setImageResource((int) drawableIdList.get(j));
                evvenia_gup_login_by_passport_switch.setVisibility(View.VISIBLE);
            } else if (j == 2) {
                evvenia_gup_login_by_qq_switch.setImageResource((int) drawableIdList.get(j));
                evvenia_gup_login_by_qq_switch.setVisibility(View.VISIBLE);
            }
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == GIANT_SWITCH_UPDATE_UI) {
                // resourceConfigList is cleared and reloaded first, because accountSwitchImg may
                // have already filtered "0" out of the old array. Rebuilding from the old array
                // could never bring guest login back after a visitor account was deleted.
                resourceConfigList = null;
                initConfig();
                Log.d("updateUi", "configLength init = " + resourceConfigList.length);
                accountSwitchImg();
                // The rebuild shows page one, so paging starts there again.
                nextPage = false;
                evvenia_gup_login_way_left.setVisibility(View.INVISIBLE);
                evvenia_gup_login_way_right.setVisibility(resourceConfigList.length > 3 ? View.VISIBLE : View.INVISIBLE);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the popup and clears the collections so nothing built for this screen stays
        // referenced after destruction.
        if (popwinSwitchAccount != null) {
            popwinSwitchAccount.destory();
            popwinSwitchAccount = null;
        }
        oldAccount = null;
        if (accountBeanMap != null) {
            accountBeanMap.clear();
            accountBeanMap = null;
        }
        if (beanList != null) {
            beanList.clear();
            beanList = null;
        }
        if (tipsDialog != null) {
            tipsDialog.dismiss();
            tipsDialog = null;
        }
        if (drawableIdList != null) {
            drawableIdList.clear();
            drawableIdList = null;
        }
    }

    @Override
    @NonNull
    public AccountSwitchPresenter createPresenter() {
        return new AccountSwitchPresenter();
    }

    @Override
    public void onSuccess(JSONObject jsonObject, String auth) {
        dismissDialog();
    }

    @Override
    public void onFailure(int statusCode, String content) {
        // Without extra data, onFailureMes falls back to the selected account's stored mobile.
        onFailureMes(statusCode, content, null);
    }

    @Override
    public void onFailure(int statusCode, String content, JSONObject extra) {
        try {
            String phone = oldAccount.getMobile();
            if (extra != null) {
                // The server's phonenum replaces the stored mobile only when it is exactly 11
                // characters. For example, a 5-character value is ignored and oldAccount's mobile
                // is used.
                if (extra.has("phonenum") && extra.getString("phonenum").length() == 11) {
                    phone = extra.getString("phonenum");
                }
            }
            onFailureMes(statusCode, content, phone);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onGuestSuccess(JSONObject jsonObject, String auth) {
        if (!TextUtils.isEmpty(jsonObject.toString())) {
            try {
                Gson gson = new Gson();
                // Gson parses the response's "account" object into an AccountBean. Its account
                // string is written to both a file and the preference that permissionGranted reads
                // first on the next guest login.
                AccountBean accountBean = gson.fromJson(jsonObject.get("account").toString(), AccountBean.class);
                GiantAccountUtil.saveVisitorToFile(this, accountBean.getAccount());
                ZTSharedPrefs.putPair(this, "giant_visitor_login_info", accountBean.getAccount());
                GiantUtil.loginSuccessData(GiantInvocation.UI, this, jsonObject, auth);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void onVerificationImage(int code, JSONObject jsonObject) {
        //如果登录过程中出现验证码显示的情况
        dismissDialog();

        // Any server detail is shown as a toast before the captcha dialog appears. A JSON error
        // while reading it still lets the captcha show.
        if (jsonObject != null) {
            if (jsonObject.has("detail")) {
                try {
                    String detail = jsonObject.getString("detail");
                    showToast(ZTException.ServerFail(detail, code));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        GiantCaptchaDialog mGiantcaptchaDialog = new GiantCaptchaDialog(this);
        mGiantcaptchaDialog.setmIGiantCaptchaBack(new GiantCaptchaDialog.IGiantCaptchaBack() {
            @Override
            public void onBack(String captchaId, String captchaInput) {
                showDialog();
                String visitor = GiantAccountUtil.getVisitorFromFile(AccountSwitchActivity.this);
                getPresenter().guestLogin(AccountSwitchActivity.this, visitor, captchaId, captchaInput);
            }
        });
        mGiantcaptchaDialog.show();
    }

    /**
     * Status 412 goes to onCheckSupport with no toast. Every other status shows the content as a
     * toast. A 401 for a non-visitor account also starts re-authentication: WeChat and QQ accounts
     * log in again through MShareSDK, and other types open AccountVerificationActivity. A visitor
     * 401 only shows the toast.
     */
    private void onFailureMes(int statusCode, String content, String phone) {
        dismissDialog();
        if (HttpURLConnection.HTTP_PRECON_FAILED == statusCode) {
            onCheckSupport(statusCode, content);
        } else {
            showToast(content);
            if (statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                if (oldAccount.getType() != 0) {
                    //微信登录态过期
                    if (oldAccount.getType() == 3) {
                        MShareSDK.getInstance().doLogin(this, "MPlatformWX", mMShareSDKCallback);
                        //QQ登陆态过期
                    } else if (oldAccount.getType() == 4) {
                        MShareSDK.getInstance().doLogin(this, MPlatformQQ.NAME, mMShareSDKCallback);
                    } else {
                        //用户名或者手机号登录过期，跳转验证页面
                        Intent intent = new Intent(this, AccountVerificationActivity.class);
                        intent.putExtra("login_type", oldAccount.getType());
                        intent.putExtra("login_view_name", oldAccount.getView_name());
                        // A phone number passed in from the server response wins; otherwise the
                        // selected account's stored mobile is sent.
                        if (!TextUtils.isEmpty(phone))
                            intent.putExtra("login_mobile", phone);
                        else intent.putExtra("login_mobile", oldAccount.getMobile());
                        startActivity(intent);
                    }
                }
            }
        }
    }

    @Override
    public void onNetError(Call<ResponseBody> call, Throwable t) {
        dismissDialog();
        showNetError(t);
    }

    @Override
    public void onAutoLoginSuccess(JSONObject jsonObject, String auth) {
        // A non-empty response goes to GiantUtil.loginAutoOrSwitchData as a UI invocation;
        // ThirdLoginApi success is routed here as well.
        if (!TextUtils.isEmpty(jsonObject.toString())) {
            GiantUtil.loginAutoOrSwitchData(GiantInvocation.UI, this, jsonObject, auth);
        }
    }

    @Override
    public void loginConvertSuccess() {
        dismissDialog();
    }

    @Override
    public void loginConvertFailure(int code) {
        // ZTException.ServerFail gets no detail text here, only the code.
        dismissDialog();
        showToast(ZTException.ServerFail(null, code));
    }

    @Override
    protected void permissionGranted() {
        // The progress dialog is shown before either login starts; the success, failure and
        // network callbacks above close it.
        showDialog();
        if (isClickTVLogin) {
            //一键登录(包括登录态)
            try {
                // One-tap login sends only the selected account's auth code. An exception is
                // printed, no request is made, and the dialog closes with a toast.
                getPresenter().autoLoginAuth(oldAccount.getAuthCode(), null, null);
            } catch (Exception e) {
                e.printStackTrace();
                dismissDialog();
                showToast(getString(ResourceUtil.getStringId(this, "evvenia_gup_mobile_account_get_fail")));
            }
        } else {
            //游客登录
            String visitor = ZTSharedPrefs.getString(AccountSwitchActivity.this, "giant_visitor_login_info");
            // The visitor stored in preferences is preferred, and the file copy is used only when
            // the preference is empty.
            if (TextUtils.isEmpty(visitor))
                visitor = GiantAccountUtil.getVisitorFromFile(AccountSwitchActivity.this);
            getPresenter().guestLogin(AccountSwitchActivity.this, visitor, null, null);
        }
    }

    @Override
    protected void thirdLogin(int actionId, String responseData) {
        // Sends the third-party response to ThirdLoginApi and forwards each callback to this
        // activity's own handlers. Success therefore takes the auto-login path, and failures share
        // the 412 and 401 handling in onFailureMes.
        ThirdLoginApi.thirdLogin(actionId, responseData, new ResponseCallback<ResponseBody>() {
            @Override
            public void onSuccess(int statusCode, JSONObject jsonObject, String auth) {
                onAutoLoginSuccess(jsonObject, auth);
            }

            @Override
            public void onFailure(int statusCode, String content, JSONObject extra) {
                AccountSwitchActivity.this.onFailure(statusCode, content, extra);
            }

            @Override
            public void onFailure(int statusCode, String content) {
                AccountSwitchActivity.this.onFailure(statusCode, content);
            }

            @Override
            public void onVerification(int code, JSONObject jsonObject) {
                onVerificationImage(code, jsonObject);
            }

        });
    }
}
