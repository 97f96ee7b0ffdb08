/*
 * Inflates a share layout into a bottom popup, sends the five platform buttons to one
 * caller-supplied listener and closes on cancel. The caller still has to show the popup, and after
 * a platform tap it closes only if that listener dismisses it.
 */
package com.selviro.small.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.selviro.small.R;

/**
 * 底部分享弹框：新浪微博、QQ空间、微信好友、朋友圈、QQ。
 * 点哪个平台都交给调用者传入的监听，由它按 R.id.sina / qq_qzone / wechat_friend /
 * circle_of_friends / qq 区分并关闭弹框；“取消”和点弹框外面只关闭弹框。
 */
public class SharePopupWindow extends PopupWindow {

	public SharePopupWindow(Activity context, View.OnClickListener itemsOnClick) {
		super(context);
		// Inflated with no parent, so the root's layout size is ignored and the size comes from
		// setWidth and setHeight below.
		View view = LayoutInflater.from(context).inflate(R.layout.popup_share, null);
		view.findViewById(R.id.sina).setOnClickListener(itemsOnClick);
		view.findViewById(R.id.qq_qzone).setOnClickListener(itemsOnClick);
		view.findViewById(R.id.wechat_friend).setOnClickListener(itemsOnClick);
		view.findViewById(R.id.circle_of_friends).setOnClickListener(itemsOnClick);
		view.findViewById(R.id.qq).setOnClickListener(itemsOnClick);
		view.findViewById(R.id.btn_share_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focus lets the popup receive the back key instead of the activity underneath.
		setFocusable(true);
		setOutsideTouchable(true);
		// 有背景时点外面和返回键才会关闭弹框
		setBackgroundDrawable(new ColorDrawable(0x00000000));
		// Enter and exit animations come from the popuStyle style resource.
		setAnimationStyle(R.style.popuStyle);
	}
}
