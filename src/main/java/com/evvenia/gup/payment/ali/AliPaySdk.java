/*
 * Runs an Alipay payment from a Base64 order string found in the pay map under "alipaystr" and
 * reports the result through PayPlatformSdk. doPay starts a worker thread that calls
 * PayTask.payV2. That call blocks until the payment flow ends, and the thread then posts the
 * result map to mHandler. The handler reads resultStatus and turns it into a numeric callback
 * code. Starting the payment and reporting its result therefore happen on different threads.
 */
package com.evvenia.gup.payment.ali;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.evvenia.gup.payment.api.PayPlatformSdk;
import com.evvenia.gup.payment.base.BasePayStrategy;
import com.evvenia.gup.payment.bean.PayResult;
import com.quadania.mobileappsdk.log.GiantSDKLog;

import java.util.Map;

/**
 * 支付宝支付
 */
public class AliPaySdk extends BasePayStrategy {

    private String order;

    public AliPaySdk(Map<String, String> payMap, Activity activity) {
        super(payMap, activity);
        // Read once here. Every doPay call uses this value, so changing the map later has no
        // effect on the order that is sent.
        order = payMap.get("alipaystr");
    }

    @Override
    public void doPay() {
        GiantSDKLog.getInstance().i("alipay dopay");
        // A missing or empty order only shows a toast, as in WxPaySdk; there is nothing to decode.
        if (TextUtils.isEmpty(order)) {
            Toast.makeText(activity, "订单失效，请退出重新尝试", Toast.LENGTH_SHORT).show();
            return;
        }
        //启动一个新的线程用于支付
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(activity);
                //订单信息为Base64编码，这里需要解码
                Map<String, String> result = alipay.payV2(new String(Base64.decode(order, Base64.DEFAULT)), true);

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                // The result map is handed to mHandler rather than reported from this worker
                // thread. The callback therefore runs on the looper that the handler is bound to.
                mHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * sdk支付标志
     */
    private static final int SDK_PAY_FLAG = 1;

    private static final int SDK_PAY_EMPTY = 2;

    /**
     * 支付宝结果码中9000代表支付成功
     */
    private static final String SUCCESS_9000 = "9000";

    /**
     * 支付宝结果码中8000代表支付结果待确认
     */
    private static final String CHECK_8000 = "8000";

    /**
     * 支付宝结果码中6001代表用户中途取消
     */
    private static final String FAILE_6001 = "6001";

    /**
     * This handler is created during field initialization with no Looper argument. It binds to the
     * looper of the thread that constructs this object, so that thread must have a looper or
     * construction fails.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG:
                    try {
                        @SuppressWarnings("unchecked")
                        PayResult payResult = new PayResult((Map<String, String>)msg.obj);
                        String resultInfo = payResult.getResultStatus();
                        // 判断resultStatus 为9000则代表支付成功
                        if (TextUtils.equals(resultInfo, SUCCESS_9000)) {
                            PayPlatformSdk.getInstance().callback(null, 10);
                        } else if (TextUtils.equals(resultInfo, CHECK_8000)) {
                            // 判断resultStatus 为8000代表支付结果未确定
                            PayPlatformSdk.getInstance().callback(null, 60);
                        } else if (TextUtils.equals(resultInfo, FAILE_6001)) {
                            // 判断resultStatus 为6001代表用户点击取消
                            PayPlatformSdk.getInstance().callback(null, 50);
                        } else {
                            // 其它值代表支付失败
                            PayPlatformSdk.getInstance().callback(null, 20);
                        }
                    } catch (Exception e) {
                        // Any exception while reading the result is only printed, and no callback
                        // is made for this payment.
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
            // Returning false lets the Handler's own handleMessage run as well. It is not
            // overridden here.
            return false;
        }
    });
}
