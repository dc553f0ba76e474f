/*
 * Builds a title-less dialog in code: a rounded white container holding a centred message, a
 * one-dp divider and a row of two equal buttons, cancel on the left and confirm on the right. All
 * views are created from the constructor, so the message and the column width are taken at that
 * point; setContentLayoutWidth builds them again at the new width. The getters hand out the built
 * views for later restyling. Each button first dismisses the dialog and then, if
 * setDialogCallback registered a callback, reports which button was pressed along with the
 * clicked view.
 */
package com.quadania.mobileappsdk.sdk.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 带有 取消 确定 两个按钮的 Dialog
 */
public class ConfirmTwoDialog extends Dialog {
	private TextView tv_content;
	private TextView tv_ok;
	private TextView tv_cancel;
	private TextView tv_fgx;

	private ConfirmDialogCallback mCallback;

	// 初始化数据
	private String mContent;
	/**
	 * Width of the inner content column in dp. It is converted to pixels when createContentView
	 * runs; for example, 270 dp at density 2.0 becomes 540 px.
	 */
	private int content_layout_width = 270;

	public ConfirmTwoDialog(Context context, String content) {
		super(context);

		mContent = content;
		// Window features must be requested before setContentView adds content, so this call has
		// to come first.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Touches outside the dialog do not close it, which leaves the two buttons as the way to
		// close it and notify the callback.
		setCanceledOnTouchOutside(false);
		setContentView(createContentView(context));
		// A fully transparent window background removes the default dialog frame, so only the
		// rounded white container shows.
		this.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.parseColor("#00000000")));
	}

	/**
	 * 生成view
	 */
	private View createContentView(Context context) {
		/** 装载所有元素的父容器 **/
		RoundRelativeLayout content_parent = new RoundRelativeLayout(context);
		content_parent.setBackgroundColor(Color.WHITE);
		RelativeLayout.LayoutParams content_parms = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		content_parent.setLayoutParams(content_parms);

		/** 装载内容元素的子容器 **/
		LinearLayout content_layout = new LinearLayout(context);
		content_layout.setOrientation(LinearLayout.VERTICAL);
		// Sets a fixed pixel width for the column. This same params object is reused below for the
		// button row and for the column inside the rounded parent.
		LinearLayout.LayoutParams content_layout_parms = new LinearLayout.LayoutParams(
				dip2px(context, getContentLayoutWidth()),
				LinearLayout.LayoutParams.WRAP_CONTENT);
		content_layout_parms.gravity = Gravity.CENTER;

		/** 装载内容信息的文本 **/
		tv_content = new TextView(context);
		LinearLayout.LayoutParams tv_content_parms = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		tv_content_parms.gravity = Gravity.CENTER;
		// Horizontal padding is 15 dp and vertical padding is 20 dp, each converted with dip2px at
		// the current density.
		tv_content.setPadding(dip2px(context, 15), dip2px(context, 20),
				dip2px(context, 15), dip2px(context, 20));
		tv_content.setGravity(Gravity.CENTER);
		tv_content.setText(mContent);
		tv_content.setTextColor(Color.BLACK);
		tv_content.setTextSize(14);

		/** 分隔线 **/
		tv_fgx = new TextView(context);
		LinearLayout.LayoutParams tv_fgx_parms = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, dip2px(context, 1));
		tv_fgx.setBackgroundColor(Color.parseColor("#B2B3E7D2"));

		/** 装载按钮的父容器 **/
		LinearLayout btn_layout = new LinearLayout(context);
		btn_layout.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams btn_layout_parms = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		/** 取消按钮 **/
		tv_cancel = new TextView(context);
		// Both buttons get weight 1, so the horizontal row splits its width evenly between cancel
		// and confirm.
		LinearLayout.LayoutParams tv_cancel_parms = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1);
		tv_cancel.setPadding(0, dip2px(context, 10), 0, dip2px(context, 10));
		tv_cancel.setGravity(Gravity.CENTER);
		tv_cancel.setText("取消");
		tv_cancel.setTextColor(Color.parseColor("#007AFF"));
		tv_cancel.setTextSize(16);
		tv_cancel.getPaint().setFakeBoldText(true);

		tv_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed before the callback check, so it closes even when no
				// callback was set.
				dismiss();
				if (mCallback != null) {
					mCallback.onClickCancelBtn(v);
				}
			}
		});
		/** 确定按钮 **/
		tv_ok = new TextView(context);
		LinearLayout.LayoutParams tv_ok_parms = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1);
		tv_ok.setPadding(0, dip2px(context, 10), 0, dip2px(context, 10));
		tv_ok.setGravity(Gravity.CENTER);
		tv_ok.setText("确定");
		tv_ok.setTextColor(Color.parseColor("#007AFF"));
		tv_ok.setTextSize(16);
		tv_ok.getPaint().setFakeBoldText(true);

		tv_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (mCallback != null) {
					mCallback.onClickConfirmBtn(v);
				}
			}
		});

		// 按钮
		btn_layout.addView(tv_cancel, tv_cancel_parms);
		btn_layout.addView(tv_ok, tv_ok_parms);

		// 所有元素加入容器

		content_layout.addView(tv_content, tv_content_parms);
		content_layout.addView(tv_fgx, tv_fgx_parms);
		content_layout.addView(btn_layout, content_layout_parms);
		content_parent.addView(content_layout, content_layout_parms);

		return content_parent;
	}

	public TextView getContentView() {
		return tv_content;
	}

	/**
	 * Returns only the confirm button; the cancel button has no getter.
	 */
	public TextView getButtonView() {
		return tv_ok;
	}

	/**
	 * 中间的分隔线
	 */
	public TextView getLineView() {
		return tv_fgx;
	}

	/**
	 * 设置内部主内容宽度
	 * 
	 * @param widthInDP 宽度（dp）
	 */
	public void setContentLayoutWidth(int widthInDP) {
		// Zero or negative widths are ignored, and the previous value is kept. A new width builds
		// the views again, since they were laid out in the constructor.
		if (widthInDP > 0) {
			content_layout_width = widthInDP;
			setContentView(createContentView(getContext()));
		}
	}

	public int getContentLayoutWidth() {
		return content_layout_width;
	}

	/**
	 * 设置按钮的回调
	 */
	public void setDialogCallback(ConfirmDialogCallback callback) {
		mCallback = callback;
	}

	private int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest pixel: 15 dp at density 1.5 gives
		// 22.5 + 0.5 = 23 px.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 按钮监听器
	 */
	public interface ConfirmDialogCallback {
		void onClickConfirmBtn(View view);

		void onClickCancelBtn(View view);
	}

}
