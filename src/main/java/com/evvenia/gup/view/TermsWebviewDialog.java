/*
 * Shows the terms of service and privacy policy page (GiantWebviewActivity.TERMS_URL) in a
 * WebView inside a dialog, with the given title; the close button dismisses it.
 */
package com.evvenia.gup.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.evvenia.gup.ui.GiantWebviewActivity;
import com.quadania.mobileappsdk.common.ResourceUtil;

public class TermsWebviewDialog extends Dialog {

    private final String mTitle;

    public TermsWebviewDialog(Context context, String title) {
        super(context);
        mTitle = title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View root = getLayoutInflater().inflate(ResourceUtil.getLayoutId(getContext(), "evvenia_gup_webview"), null);
        setContentView(root);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        GiantWebviewActivity.bind(root, GiantWebviewActivity.TERMS_URL, mTitle, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
