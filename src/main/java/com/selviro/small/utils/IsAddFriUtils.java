/*
 * Shows a centred popup from the pop_login layout asking whether to invite the contact with the
 * given phone number, and dims the window to 70% opacity. Confirming sends message what = 4 with
 * the phone string as obj to the caller's Handler and then dismisses. Cancel only dismisses the
 * popup. The dismiss listener restores full opacity. One static PopupWindow is reused, and an
 * earlier one is dismissed before the new one is built.
 */
package com.selviro.small.utils;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.selviro.small.R;

public class IsAddFriUtils {
	/**
	 * Holds the popup shown last; both click handlers dismiss whatever popup this field points to
	 * when they run.
	 */
	private static PopupWindow popupWindow;

	public static View showPopwindow(final Activity activity,
			final String phone, final Handler handler) {
		// Dismissing an open popup first keeps only one on screen and lets its listener reset the
		// alpha.
		if (popupWindow != null)
			popupWindow.dismiss();

		View view = LayoutInflater.from(activity).inflate(R.layout.pop_login,
				null);
		TextView dialog_accounts_title = (TextView) view
				.findViewById(R.id.dialog_accounts_title);
		TextView dialog_accounts_config = (TextView) view
				.findViewById(R.id.dialog_accounts_config);
		TextView dialog_accounts_cancel = (TextView) view
				.findViewById(R.id.dialog_accounts_cancel);
		// The number is joined into a fixed Chinese question; a null phone would appear as the
		// text null.
		dialog_accounts_title.setText("确定要邀请手机号为" + phone + "的联系人吗？");
		dialog_accounts_config.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The handler must treat what = 4 as an invite request and read the number from
				// obj as a String.
				Message msg = new Message();
				msg.what = 4;
				msg.obj = phone;
				handler.sendMessage(msg);
				popupWindow.dismiss();
			}
		});

		dialog_accounts_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});

		popupWindow = new PopupWindow(activity);
		popupWindow.setContentView(view);
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(false);
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setWidth(LayoutParams.WRAP_CONTENT);
		popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
		popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popupWindow.setAnimationStyle(R.style.popuStyle);
		// Centre gravity with WRAP_CONTENT size places a compact dialog in the middle of the
		// screen.
		popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
		popupWindow.update();

		WindowManager.LayoutParams params = activity.getWindow()
				.getAttributes();
		params.alpha = 0.7f;
		activity.getWindow().setAttributes(params);
		popupWindow.update();

		popupWindow.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				WindowManager.LayoutParams params = activity.getWindow()
						.getAttributes();
				params.alpha = 1f;
				activity.getWindow().setAttributes(params);
			}
		});
		return view;
	}
}
