/*
 * Splash screen that decides, after a one-second delay, where the app starts. initData resets
 * analytics and push state, then reads a stored flag: if the flag is false the intro screen opens.
 * Otherwise the stored user is checked, and either the login screen opens or initNet asks the
 * server to refresh the token. RefreshListener then saves the refreshed credentials and opens
 * MainActivity, or falls back to LoginActivity on any other return code or on failure, finishing
 * this activity on each of those paths.
 */
package com.selviro.small.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;
import com.selviro.small.R;
import com.selviro.small.base.BaseAdapterActivity;
import com.selviro.small.dto.MessageDTO;
import com.selviro.small.dto.UserDTO;
import com.selviro.small.enums.ReturnCodeType;
import com.selviro.small.net.DefaultCallBackListener;
import com.selviro.small.net.OxBixNetEnginClient;
import com.selviro.small.net.SelviroRequestCallBack;
import com.selviro.small.utils.SharePreferenceUser;
import com.selviro.small.utils.SharePreferenceUtils;
import com.selviro.small.utils.StringUtils;

import java.lang.reflect.Type;

public class WelcomeActivity extends BaseAdapterActivity implements View.OnClickListener {

	OxBixNetEnginClient netEnginClient;
	private AlertDialog alertDialog;
	private boolean isFirst;
	/**
	 * Stored user read in initNet; RefreshListener.onSuccess copies the refreshed fields into this
	 * object before saving it, so it must be set before the request is sent.
	 */
	UserDTO userDto;

	@Override
	protected void onCreate(Bundle bundle) {
		this.setContentView(R.layout.activity_splash);
		super.onCreate(bundle);
	}

	@Override
	public void findViewByID() {
		ViewUtils.inject(this);
	}

	@Override
	public void initData() {

		AnalyticsConfig.enableEncrypt(true);
		// Ends any earlier analytics profile; a new one starts with the user id only after a
		// successful token refresh.
		MobclickAgent.onProfileSignOff();
		JPushInterface.setAlias(getApplicationContext(), "", null);
		alertDialog = new AlertDialog.Builder(this).create();
		netEnginClient = new OxBixNetEnginClient();
		isFirst = SharePreferenceUtils.readFristLogin(this);
		// Routing waits 1000 ms, so the splash layout stays on screen for about a second before
		// any navigation.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!isFirst) {
					Intent intent = new Intent(WelcomeActivity.this, FirstIntoActivity.class);
					startActivity(intent);
					finish();
				} else {
					UserDTO userDto = SharePreferenceUser.readShareMember(WelcomeActivity.this);
					// A missing user, an empty token or a token equal to the literal 123456789
					// counts as logged out and goes to login without a network call.
					if (userDto == null || StringUtils.isEmpty(userDto.getToken()) || "123456789".equals(userDto.getToken())) {
						Intent intent = new Intent(WelcomeActivity.this, LoginActivity.class);
						startActivity(intent);
						finish();
					} else {
						initNet();
					}
				}
			}
		}, 1000L);

	}

	@Override
	public void setListener() {

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		default:
			break;
		}
	}

	private void initNet() {
		// The response type given to SelviroRequestCallBack is UserDTO, and the cast in
		// RefreshListener.onSuccess depends on it.
		Type type = new TypeToken<UserDTO>() {
		}.getType();
		userDto = SharePreferenceUser.readShareMember(this);
		if (userDto == null) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			finish();
		} else {
			LogUtils.e(userDto.getLoginName() + ":::" + userDto.getType());
			netEnginClient.refreshToken(userDto.getLoginName(), userDto.getType(), userDto.getToken(), new SelviroRequestCallBack(new RefreshListener(), type));
		}
	}

	/**
	 * 刷新监听
	 */
	class RefreshListener extends DefaultCallBackListener<String> {

		@Override
		public void onStart() {

		}

		@Override
		public void onSuccess(MessageDTO rp) {
			if (rp instanceof MessageDTO) {
				UserDTO dto = (UserDTO) rp;
				ReturnCodeType type = ReturnCodeType.getType(dto.getReturnCode());
				Intent intent;
				switch (type) {
				case SUCCEE:

					// Only the token, login name and type are taken from the reply; any other
					// stored fields of userDto stay as they were.
					MobclickAgent.onProfileSignIn("" + dto.getUsrid());
					userDto.setToken(dto.getToken());
					userDto.setLoginName(dto.getLoginName());
					userDto.setType(dto.getType());
					SharePreferenceUser.saveShareMember(WelcomeActivity.this, userDto);

					intent = new Intent(WelcomeActivity.this, MainActivity.class);
					startActivity(intent);
					finish();
					break;

				default:
					Intent loginIntent = new Intent(WelcomeActivity.this, LoginActivity.class);
					startActivity(loginIntent);
					finish();
					break;
				}

			}
		}

		@Override
		public void onFailure(Exception ex) {
			Intent loginIntent = new Intent(WelcomeActivity.this, LoginActivity.class);
			startActivity(loginIntent);
			finish();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
	}
}
