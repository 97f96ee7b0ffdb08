/*
 * Settings screen whose rows open the message, password, about and feedback screens, and whose
 * logout button signs out of the chat service before clearing the local session. onClick routes
 * each tap by view id. Only a successful chat logout leads to exit, which ends analytics and push
 * identity, wipes stored member data and the friend cache, closes the tracked activities and opens
 * the login screen.
 */
package com.selviro.small.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;
import com.selviro.small.R;
import com.selviro.small.base.BaseAdapterActivity;
import com.selviro.small.utils.ActivityCollectorUtils;
import com.selviro.small.utils.FriendsIn;
import com.selviro.small.utils.SharePreferenceUser;

/**
 * 设置界面
 * 
 */
public class SettingActivity extends BaseAdapterActivity implements
		View.OnClickListener {

	@ViewInject(R.id.rl_my_msg)
	private RelativeLayout rl_my_msg;

	@ViewInject(R.id.rl_alter_pswd)
	private RelativeLayout rl_alter_pswd;

	@ViewInject(R.id.rl_about_us)
	private RelativeLayout rl_about_us;

	@ViewInject(R.id.rl_feekback)
	private RelativeLayout rl_feekback;

	@ViewInject(R.id.btn_logout)
	private Button btn_logout;

	@ViewInject(R.id.ll_title_left)
	private LinearLayout ll_title_left;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before the base class's onCreate runs, so it is already in place when
		// that call proceeds.
		setContentView(R.layout.activity_setting);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void findViewByID() {
		// Fills every @ViewInject field from the layout; setListener then relies on these fields
		// being set.
		ViewUtils.inject(this);
	}

	@Override
	public void initData() {
		((TextView) findViewById(R.id.title_tv)).setText(R.string.setting_text);
	}

	@Override
	public void setListener() {
		// One listener serves every clickable view, so each new row needs both a line here and a
		// case in onClick.
		ll_title_left.setOnClickListener(this);
		rl_alter_pswd.setOnClickListener(this);
		rl_about_us.setOnClickListener(this);
		rl_feekback.setOnClickListener(this);
		rl_my_msg.setOnClickListener(this);
		btn_logout.setOnClickListener(this);

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {

		case R.id.rl_alter_pswd:
			alterPswd();
			break;

		case R.id.rl_my_msg:
			myMSG();
			break;

		case R.id.rl_about_us:
			aboutUs();
			break;

		case R.id.rl_feekback:
			feekback();
			break;

		case R.id.btn_logout:
			logout();
			break;

		case R.id.ll_title_left:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 修改密码
	 */
	private void alterPswd() {
		Intent intent = new Intent(SettingActivity.this,
				AlterPswdActivity.class);
		startActivity(intent);
	}

	/**
	 * 关于我们
	 */
	private void aboutUs() {
		Intent intent = new Intent(SettingActivity.this, AboutUSActivity.class);
		startActivity(intent);
	}

	/**
	 * 用户反馈
	 */
	private void feekback() {
		Intent intent = new Intent(SettingActivity.this, FeekBackActivity.class);
		startActivity(intent);
	}

	/**
	 * 消息
	 */
	private void myMSG() {
		Intent intent = new Intent(SettingActivity.this,
				MyMessageActivity.class);
		startActivity(intent);
	}

	/**
	 * 退出登录
	 */
	private void logout() {

		// Local sign-out runs only after the chat logout succeeds. On error a failure toast shows,
		// and the user stays signed in on this screen.
		EMChatManager.getInstance().logout(new EMCallBack() {

			@Override
			public void onSuccess() {
				exit();
			}

			@Override
			public void onProgress(int progress, String status) {

			}

			@Override
			public void onError(int code, String message) {
				// runOnUiThread posts the toast to the main thread from whichever thread delivers
				// this callback.
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(SettingActivity.this, R.string.return_fail_text, Toast.LENGTH_SHORT).show();
					}
				});
			}
		});

	}

	/**
	 * Clears the local session in a fixed order, and the login screen opens only after the tracked
	 * activities are closed.
	 */
	private void exit() {
		// Ends the analytics profile session for this member.
		MobclickAgent.onProfileSignOff();
		// An empty alias detaches this device from the member's push alias; no callback is passed,
		// so the outcome is not checked.
		JPushInterface.setAlias(getApplicationContext(), "", null);
		// Wipes the stored member, including the token that other screens read for requests.
		SharePreferenceUser.clearAll(SettingActivity.this);
		// The cached friend list goes too, so the next member's is loaded afresh.
		FriendsIn.getInstance().setFriendslist(null);
		ActivityCollectorUtils.finishAll();
		Intent intent = new Intent(SettingActivity.this, LoginActivity.class);
		startActivity(intent);
	}

}
