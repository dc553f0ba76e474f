/*
 * Counts down a resend delay on a send button, ticking once per second. While counting, the button
 * is disabled and shows the remaining seconds; at the end it is re-enabled and the optional notify
 * receives the finish time.
 */
package com.evvenia.gup.common;

import android.os.CountDownTimer;
import android.widget.TextView;

import com.quadania.mobileappsdk.common.ResourceUtil;

/**
 * 验证码重发倒计时：计时中按钮不可点并显示剩余秒数，结束后恢复并通知（notify 可为 null）
 */
public class GiantCountTimer extends CountDownTimer {

    public interface TimeOverNotify {
        void notify(long endtime);
    }

    private TextView mSendBtn;
    private TimeOverNotify mNotify;

    public GiantCountTimer(long millisInFuture, TextView sendBtn, TimeOverNotify notify) {
        // The tick interval is fixed at 1000 ms.
        super(millisInFuture, 1000);
        this.mSendBtn = sendBtn;
        this.mNotify = notify;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        mSendBtn.setEnabled(false);
        // Seconds are rounded up: 59001 ms left shows 60 and 59000 shows 59, so the label never
        // shows 0 while counting.
        mSendBtn.setText(mSendBtn.getContext().getString(ResourceUtil.getStringId(mSendBtn.getContext(),
                "evvenia_gup_text_recycle_send"), (millisUntilFinished + 999) / 1000));
    }

    @Override
    public void onFinish() {
        mSendBtn.setEnabled(true);
        mSendBtn.setText(ResourceUtil.getStringId(mSendBtn.getContext(), "evvenia_gup_text_send_captcha"));
        if (mNotify != null) {
            // Receives the wall-clock milliseconds at finish, not the countdown length.
            mNotify.notify(System.currentTimeMillis());
        }
    }
}
