/*
 * A modal image-captcha dialog. show() always fetches a fresh image, and the refresh link fetches
 * another. The finish button dismisses the dialog and hands the captcha id and the typed text to
 * the registered IGiantCaptchaBack. requestCaptcha clears the id and the input, then posts to the
 * captcha endpoint. Its callback either decodes the image and stores the new id (showCaptcha) or
 * hides the progress view and shows a toast (requestFailed). The id field is the shared state: it
 * stays empty while a fetch is pending or after one fails, which blocks submission.
 */
package com.evvenia.gup.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.evvenia.gup.common.GiantConsts;
import com.evvenia.gup.common.GiantRequest;
import com.evvenia.gup.net.ResponseCallback;
import com.evvenia.gup.net.RetrofitManager;
import com.evvenia.gup.utils.GLog;
import com.quadania.mobileappsdk.common.ResourceUtil;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;

import org.json.JSONObject;

/**
 * 图片验证码：从登录服务取图，可刷新，确认后把验证码 id 与输入交给调用方重新请求
 */
public class GiantCaptchaDialog extends Dialog implements View.OnClickListener {

    /**
     * Receives the id of the image on screen and the trimmed input; it is called only after the
     * dialog has been dismissed.
     */
    public interface IGiantCaptchaBack {
        void onBack(String captchaId, String captchaInput);
    }

    private IGiantCaptchaBack mIGiantCaptchaBack;
    private EditText mEtCaptcha;
    private ImageView mImgCaptcha;
    private View mImgProgress;
    /** 当前验证码 id，取图成功前为空 */
    private String mCaptchaId;

    /**
     * The style, layout and view ids are looked up by resource name, so these names must exist in
     * the host app's resources. The back, refresh and finish views all route to onClick.
     */
    public GiantCaptchaDialog(Context context) {
        super(context, context.getResources().getIdentifier("evvenia_gup_main_dialog", "style", context.getPackageName()));
        setContentView(ResourceUtil.getLayoutId(context, "evvenia_gup_dialog_captcha"));
        mEtCaptcha = (EditText) findViewById(ResourceUtil.getId(context, "evvenia_gup_et_captcha_card"));
        mImgCaptcha = (ImageView) findViewById(ResourceUtil.getId(context, "evvenia_gup_img_captcha"));
        mImgProgress = findViewById(ResourceUtil.getId(context, "evvenia_gup_img_progress"));
        findViewById(ResourceUtil.getId(context, "evvenia_gup_iv_captcha_back")).setOnClickListener(this);
        findViewById(ResourceUtil.getId(context, "evvenia_gup_tv_refresh_captcha")).setOnClickListener(this);
        findViewById(ResourceUtil.getId(context, "evvenia_gup_btn_captcha_finish")).setOnClickListener(this);
    }

    public void setmIGiantCaptchaBack(IGiantCaptchaBack back) {
        this.mIGiantCaptchaBack = back;
    }

    @Override
    public void show() {
        super.show();
        requestCaptcha();
    }

    /**
     * Refresh fetches again and finish validates the input. Any other registered view, which here
     * can only be the back view, dismisses the dialog.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceUtil.getId(getContext(), "evvenia_gup_tv_refresh_captcha")) {
            requestCaptcha();
        } else if (id == ResourceUtil.getId(getContext(), "evvenia_gup_btn_captcha_finish")) {
            String input = mEtCaptcha.getText().toString().trim();
            // Empty input is rejected before the id is checked, so with no image yet and no text
            // the user sees the empty-input message.
            if (TextUtils.isEmpty(input)) {
                toast("evvenia_gup_captcha_valid_failure_empty");
            } else if (TextUtils.isEmpty(mCaptchaId)) {
                toast("evvenia_gup_captcha_valid_failure");
            } else {
                // Dismissing first means the dialog is already gone when the caller's onBack code
                // runs.
                dismiss();
                if (mIGiantCaptchaBack != null) {
                    mIGiantCaptchaBack.onBack(mCaptchaId, input);
                }
            }
        } else {
            dismiss();
        }
    }

    private void toast(String name) {
        Toast.makeText(getContext(), ResourceUtil.getStringId(getContext(), name), Toast.LENGTH_SHORT).show();
    }

    private void requestCaptcha() {
        // Clearing the id first means an old id cannot be submitted together with text typed for
        // the new image while the fetch is pending.
        mCaptchaId = null;
        mEtCaptcha.setText("");
        mImgProgress.setVisibility(View.VISIBLE);
        // The request body carries no fields; only the headers from
        // GiantRequest.requestHeader(null) go with it.
        Map<String, Object> map = new HashMap<String, Object>();
        RetrofitManager.post(GiantConsts.Url.REQ_URL_POST_CAPTCHA, map, GiantRequest.requestHeader(null),
                new ResponseCallback<ResponseBody>() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject jsonObject, String auth) {
                        showCaptcha(jsonObject);
                    }

                    @Override
                    public void onFailure(int statusCode, String content) {
                        GLog.e("GiantCaptchaDialog", "captcha " + statusCode + " " + content);
                        requestFailed();
                    }

                    @Override
                    public void onNetErrorResponse(Call<ResponseBody> call, Throwable t) {
                        GLog.e("GiantCaptchaDialog", "captcha net error " + t);
                        requestFailed();
                    }
                });
    }

    private void showCaptcha(JSONObject json) {
        mImgProgress.setVisibility(View.GONE);
        // The image arrives as Base64 under the image key and is decoded to bytes, then to a
        // bitmap. The id under the id key is stored only after the image is set, so submission
        // opens once the picture is shown.
        byte[] png = Base64.decode(json.optString("image"), Base64.DEFAULT);
        mImgCaptcha.setImageBitmap(BitmapFactory.decodeByteArray(png, 0, png.length));
        mCaptchaId = json.optString("id");
    }

    private void requestFailed() {
        mImgProgress.setVisibility(View.GONE);
        toast("evvenia_gup_captcha_request_failure");
    }
}
