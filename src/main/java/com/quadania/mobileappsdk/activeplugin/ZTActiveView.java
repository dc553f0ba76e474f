/*
 * Shows the activation-code screen: a code field, a button that opens the page for getting a code,
 * a submit button and a close icon. It reads the orientation from ZTActive and registers itself so
 * ZTActive.close can finish it. Every click is forwarded to the ZTActive instance. Layout, view
 * and string ids are resolved by name through ResourceUtil at runtime.
 */
package com.quadania.mobileappsdk.activeplugin;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

public class ZTActiveView extends Activity implements View.OnClickListener {


    private EditText mEdit_active_code;
    private Button mBtn_get_active_code;
    private Button mBtn_submit;
    private ImageView mImage_quadania_act_close;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //隐藏标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Title removal and fullscreen come before setContentView, since window features must be
        // requested before content is added.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(ResourceUtil.getLayoutId(this, "evvenia_activeplugin_activity_main"));
        if (ZTActive.getInstance().isLandscape()) {
            // SENSOR_LANDSCAPE exists only from API 9, so older devices get fixed landscape.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        ZTLog.i("onCreate", "Activity init ...");
        mEdit_active_code = (EditText) findViewById(ResourceUtil.getId(this, "evvenia_activeplugin_et_active_code"));
        mBtn_get_active_code = (Button) findViewById(ResourceUtil.getId(this, "evvenia_activeplugin_btn_get_active_code"));
        mBtn_submit = (Button) findViewById(ResourceUtil.getId(this, "evvenia_activeplugin_btn_active_submit"));
        mImage_quadania_act_close = (ImageView) findViewById(ResourceUtil.getId(this, "evvenia_activeplugin_iv_quadania_act_close"));

        // 是否隐藏获取激活码按钮
        String evvenia_activeplugin_leftbtnhidden = getResources().getString(ResourceUtil.getStringId(this, "evvenia_activeplugin_leftbtnhidden"));
        // Only the exact string "YES" hides the button; INVISIBLE still keeps its space in the
        // layout.
        if (!TextUtils.isEmpty(evvenia_activeplugin_leftbtnhidden) && "YES".equals(evvenia_activeplugin_leftbtnhidden)) {
            mBtn_get_active_code.setVisibility(View.INVISIBLE);
        } else {
            mBtn_get_active_code.setVisibility(View.VISIBLE);
        }
        mBtn_get_active_code.setOnClickListener(this);
        mBtn_submit.setOnClickListener(this);
        mImage_quadania_act_close.setOnClickListener(this);
        // Registering lets a successful doActive or closeActiveView finish this screen.
        ZTActive.getInstance().addActivity(this);
    }

    @Override
    public void onClick(View v) {
        // Ids are compared against names looked up at runtime, so this is an if chain rather than
        // a switch on constants.
        int id = v.getId();
        if (id == ResourceUtil.getId(this, "evvenia_activeplugin_btn_get_active_code")) {
            ZTActive.getInstance().queryActiveURL();
        } else if (id == ResourceUtil.getId(this, "evvenia_activeplugin_btn_active_submit")) {
            // Blank input shows the hint string from resources and sends no request.
            String active_code = mEdit_active_code.getText().toString().trim();
            if (!TextUtils.isEmpty(active_code)) {
                ZTActive.getInstance().doActive(active_code);
            } else {
                ZTToast.showShort(this, getResources().getString(ResourceUtil.getStringId(this, "evvenia_activeplugin_toast")));
            }
        } else if (id == ResourceUtil.getId(this, "evvenia_activeplugin_iv_quadania_act_close")) {
            // Only notifies the game; the screen stays open until ZTActive.close runs.
            ZTActive.getInstance().shouldClosed();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 屏蔽返回键
        switch (keyCode) {
            // Back is consumed, so the screen can only be left by finishing it through ZTActive.
            case KeyEvent.KEYCODE_BACK:
                return true;

            default:
                return super.onKeyDown(keyCode, event);
        }
    }
}
