/*
 * Shows the user agreement from a bundled HTML asset in a WebView, under a title bar whose left
 * button closes the screen.
 */
package com.selviro.small.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.selviro.small.R;
import com.selviro.small.base.BaseAdapterActivity;

/**
 * 用户协议
 */
public class UserAgreementActivity extends BaseAdapterActivity implements View.OnClickListener {
	@ViewInject(R.id.ll_title_left)
	private LinearLayout ll_title_left;
	@ViewInject(R.id.wb_user)
	private WebView wb_user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.activity_user_agreement);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void findViewByID() {
		ViewUtils.inject(this);
	}

	@Override
	public void initData() {
		((TextView) findViewById(R.id.title_tv)).setText(R.string.user_agreement_hint_text);
		wb_user.getSettings().setJavaScriptEnabled(true);
		wb_user.loadUrl("file:///android_asset/user.html");
	}

	@Override
	public void setListener() {
		ll_title_left.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ll_title_left:
			finish();
			break;

		default:
			break;
		}
	}
}
