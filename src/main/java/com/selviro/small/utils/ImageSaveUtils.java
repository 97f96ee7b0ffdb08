/*
 * Hides the soft keyboard, then shows a full-width popup at the bottom of the screen offering to
 * save an image locally. The window is dimmed to 60% opacity until the popup is dismissed.
 * Choosing save dismisses the popup and sends message what = 1 to the caller's Handler, which
 * performs the saving. Cancel only dismisses. One static PopupWindow is reused, and any earlier
 * one is dismissed first.
 */
package com.selviro.small.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;

import com.selviro.small.R;

public class ImageSaveUtils {
	private static PopupWindow popupWindow;

	public static void showPopwindow(final Activity activity,
			final Handler handler) {
		// 隐藏软键盘
		View viewx = activity.getWindow().peekDecorView();
		if (viewx != null) {
			InputMethodManager inputmanger = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(viewx.getWindowToken(), 0);
		}

		if (popupWindow != null)
			popupWindow.dismiss();
		View view = LayoutInflater.from(activity).inflate(
				R.layout.popup_sava_img, null);
		Button btn_sava_local = (Button) view.findViewById(R.id.btn_sava_local);
		Button btn_cancel = (Button) view.findViewById(R.id.take_photo_cancel);

		btn_sava_local.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The popup closes first; sendMessage only queues what = 1, so the handler runs
				// the save after this click returns.
				popupWindow.dismiss();
				Message msg = new Message();
				msg.what = 1;
				handler.sendMessage(msg);
			}
		});

		btn_cancel.setOnClickListener(new View.OnClickListener() {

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
		// MATCH_PARENT width together with BOTTOM gravity makes the popup span the screen along
		// its lower edge.
		popupWindow.setWidth(LayoutParams.MATCH_PARENT);
		popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
		popupWindow.setAnimationStyle(R.style.popuStyle);
		popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
		popupWindow.update();

		WindowManager.LayoutParams params = activity.getWindow()
				.getAttributes();
		// Dims the window to 60% opacity, darker than the 70% used by the centred confirmation
		// popups, until the dismiss listener restores 1.
		params.alpha = 0.6f;
		activity.getWindow().setAttributes(params);
		popupWindow.update();
		// Restores full opacity whether the popup closed through save, cancel or the back key.
		popupWindow.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				WindowManager.LayoutParams params = activity.getWindow()
						.getAttributes();
				params.alpha = 1f;
				activity.getWindow().setAttributes(params);
			}
		});
	}
}
