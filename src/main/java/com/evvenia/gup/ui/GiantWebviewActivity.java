/*
 * The SDK's web page screen (layout evvenia_gup_webview): a title bar with a close button, a
 * WebView, a loading hint and the load-fail page (evvenia_gup_webview_load_fail) whose retry text
 * reloads. Opened with a URL and a title through start(), or through openHelp() for the account
 * help pages that GiantUtil.gotoWebviewAc shows (mode 1 forgot password, mode 6 SMS-code help).
 * TermsWebviewDialog shows the same layout through bind().
 */
package com.evvenia.gup.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.evvenia.gup.common.GiantConsts;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ResourceUtil;

public class GiantWebviewActivity extends Activity {

    /** 账号帮助页（忘记密码、收不到验证码）与服务条款页 */
    public static final String HELP_URL = "https://" + GiantConsts.Url.HOST + "/h5/help";
    public static final String TERMS_URL = "https://" + GiantConsts.Url.HOST + "/h5/terms";

    private static final String EXTRA_URL = "url";
    private static final String EXTRA_TITLE = "title";

    /**
     * 打开网页
     */
    public static void start(Context context, String url, String title) {
        context.startActivity(intent(context, url, title));
    }

    private static Intent intent(Context context, String url, String title) {
        return new Intent(context, GiantWebviewActivity.class).putExtra(EXTRA_URL, url).putExtra(EXTRA_TITLE, title);
    }

    /**
     * Help page of a mode (1 forgot password, 6 SMS-code help), started from the login screen for a
     * result (request code = mode), so LoginPassportActivity.onActivityResult sees how it ended.
     */
    public static void openHelp(Context context, int mode, String account, String auth, String mobile) {
        Uri.Builder b = Uri.parse(HELP_URL).buildUpon().appendQueryParameter("mode", String.valueOf(mode));
        appendIfSet(b, "account", account);
        appendIfSet(b, "mobile", mobile);
        appendIfSet(b, "auth", auth);
        appendIfSet(b, "channel_id", IZTLibBase.getInstance().getPlatform() + "");
        appendIfSet(b, "game_id", IZTLibBase.getUserInfo().get("game_id"));
        String title = context.getString(ResourceUtil.getStringId(context,
                mode == 6 ? "evvenia_gup_text_verify_received_fail" : "evvenia_gup_text_forget_password"));
        ((Activity) context).startActivityForResult(intent(context, b.build().toString(), title), mode);
    }

    private static void appendIfSet(Uri.Builder b, String key, String value) {
        if (!TextUtils.isEmpty(value)) b.appendQueryParameter(key, value);
    }

    /**
     * Fills an inflated evvenia_gup_webview layout: title, close button, loading hint, fail page
     * with retry, then loads the URL.
     */
    public static WebView bind(View root, String url, String title, View.OnClickListener close) {
        Context context = root.getContext();
        final WebView web = (WebView) root.findViewById(ResourceUtil.getId(context, "evvenia_gup_webview_content"));
        final View loading = root.findViewById(ResourceUtil.getId(context, "evvenia_gup_webview_loading_dialog_lay"));
        View retry = root.findViewById(ResourceUtil.getId(context, "evvenia_gup_webview_retry_tv"));
        // The fail page is the included evvenia_gup_webview_load_fail layout around the retry text.
        final View fail = (View) retry.getParent();
        ((TextView) root.findViewById(ResourceUtil.getId(context, "evvenia_gup_webview_title"))).setText(title);
        root.findViewById(ResourceUtil.getId(context, "evvenia_gup_webview_close_view")).setOnClickListener(close);
        web.getSettings().setJavaScriptEnabled(true);
        web.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String u) {
                loading.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                loading.setVisibility(View.GONE);
                web.setVisibility(View.GONE);
                fail.setVisibility(View.VISIBLE);
            }
        });
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fail.setVisibility(View.GONE);
                loading.setVisibility(View.VISIBLE);
                web.setVisibility(View.VISIBLE);
                web.reload();
            }
        });
        web.loadUrl(url);
        return web;
    }

    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View root = getLayoutInflater().inflate(ResourceUtil.getLayoutId(this, "evvenia_gup_webview"), null);
        setContentView(root);
        mWebView = bind(root, getIntent().getStringExtra(EXTRA_URL), getIntent().getStringExtra(EXTRA_TITLE),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        mWebView.destroy();
        super.onDestroy();
    }
}
