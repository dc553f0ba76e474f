/*
 * A fixed-size confirmation dialog for visitor login with start and cancel buttons. Start calls
 * the TipsDialogCallBack passed in and leaves the dialog open; cancel dismisses it. Its width and
 * height come from dimension resources looked up by name.
 */
package com.evvenia.gup.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;

import com.quadania.mobileappsdk.common.ResourceUtil;

/**
 * 游客登录确认框：开始游戏回调 startGame（由调用方关闭），取消则关闭
 */
public class TipsDialog extends Dialog implements View.OnClickListener {

    public interface TipsDialogCallBack {
        void startGame();
    }

    private TipsDialogCallBack mCallBack;

    public TipsDialog(Context context, TipsDialogCallBack callBack) {
        super(context, context.getResources().getIdentifier("evvenia_gup_main_dialog", "style", context.getPackageName()));
        this.mCallBack = callBack;
        setContentView(ResourceUtil.getLayoutId(context, "evvenia_gup_geust_login_dialog"));
        // The window size is set from the named dimens after setContentView, replacing the size
        // the style would give.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = context.getResources().getDimensionPixelSize(context.getResources()
                .getIdentifier("evvenia_gup_tips_dialog_width", "dimen", context.getPackageName()));
        lp.height = context.getResources().getDimensionPixelSize(context.getResources()
                .getIdentifier("evvenia_gup_tips_dialog_hight", "dimen", context.getPackageName()));
        getWindow().setAttributes(lp);
        findViewById(ResourceUtil.getId(context, "evvenia_gup_visitor_dialog_cancel")).setOnClickListener(this);
        findViewById(ResourceUtil.getId(context, "evvenia_gup_visitor_dialog_start")).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Start never dismisses here, so closing is up to the callback. With a null callback,
        // start does nothing and the dialog stays open.
        if (v.getId() == ResourceUtil.getId(getContext(), "evvenia_gup_visitor_dialog_start")) {
            if (mCallBack != null) {
                mCallBack.startGame();
            }
        } else {
            dismiss();
        }
    }
}
