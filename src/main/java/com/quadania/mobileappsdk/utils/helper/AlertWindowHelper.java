/*
 * Checks and requests the Android overlay (draw over other apps) permission and reports the
 * outcome through a CallBack. handlerAlertWindow stores the listener and the application context,
 * then answers at once if the permission is already held or the system is below Android 6.0.
 * Otherwise it asks the user with a ConfirmTwoDialog. Confirming opens the system overlay settings
 * screen for this package, and the outcome is reported only when the host Activity forwards
 * onActivityResult to onActivityResultQuadaNia.
 */
package com.quadania.mobileappsdk.utils.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;

import com.quadania.mobileappsdk.common.ZTGiantCommonUtils;
import com.quadania.mobileappsdk.sdk.view.ConfirmTwoDialog;

/**
 * 申请权限的一个helper类
 */
public class AlertWindowHelper {
	/**
	 * Request code that links the settings screen's result back to onActivityResultQuadaNia; results
	 * with any other code are ignored there.
	 */
	private final static int RequestCode_for_overlay = 1002;
	private Context context;

	private CallBack listener;

	/**
	 * 需要在 Activity 的onActivityResult 中绑定该函数
	 */
	public void onActivityResultQuadaNia(int requestCode, int resultCode,
			Intent data) {
		if (requestCode == RequestCode_for_overlay) {
			// The permission is checked again here rather than read from resultCode.
			if (canDrwaOverlays()) {
				onPermissionGranted();
			} else {
				onPermissionDenied();
			}
		}
	}

	/**
	 * 检测悬浮窗权限,若已经获取则回调对应的接口，否则去获取。
	 */
	public void handlerAlertWindow(Context context, CallBack listener) {

		final Activity activity = getActivity(context);
		// A null or non-Activity context returns without calling either listener method.
		if (activity == null) {
			return;
		}

		this.listener = listener;
		// canDrwaOverlays checks against this stored application context, including after the
		// settings screen returns.
		this.context = activity.getApplicationContext();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (canDrwaOverlays()) {
				onPermissionGranted();
			} else {
				ConfirmTwoDialog dialog = new ConfirmTwoDialog(activity,
						"请确认悬浮窗的权限");
				dialog.setDialogCallback(new ConfirmTwoDialog.ConfirmDialogCallback() {
					@Override
					public void onClickConfirmBtn(View view) {
						// 去申请权限
						Intent intent = new Intent(
								"android.settings.action.MANAGE_OVERLAY_PERMISSION");
						intent.setData(Uri.parse("package:"
								+ activity.getPackageName()));
						activity.startActivityForResult(intent,
								RequestCode_for_overlay);
					}

					@Override
					public void onClickCancelBtn(View view) {
						onPermissionDenied();
					}
				});
				dialog.show();
			}
		} else {
			onPermissionGranted();
		}
	}

	private Activity getActivity(Context context) {
		boolean isSuccess = true;

		if (context == null) {
			ZTGiantCommonUtils.ZTLog.d("ZTLibCoolpad getInstance.getContext null, return");
			isSuccess = false;
		}

		Activity activity = null;
		if (isSuccess && context instanceof Activity) {
			activity = (Activity) context;
		}

		return activity;
	}

	private boolean canDrwaOverlays() {
		boolean result = true;
		// Below Android 6.0 the permission is treated as already granted.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			result = Settings.canDrawOverlays(context);
		}
		return result;
	}

	private void onPermissionGranted() {
		if (listener != null) {
			listener.onGranted();
		}
	}

	private void onPermissionDenied() {
		if (listener != null) {
			listener.onDenied();
		}
	}

	/**
	 * 回调结果
	 */
	public interface CallBack {
		/**
		 * 同意获取权限
		 */
		void onGranted();

		/**
		 * 不允许获取权限
		 */
		void onDenied();
	}
}
