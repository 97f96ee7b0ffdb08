/*
 * Shows the last intro page, which offers two ways on. The login button opens the login screen.
 * The guest button stores a hard-coded guest user in shared preferences and opens the main screen.
 * Both paths finish the host activity, so Back does not return to the intro.
 */
package com.selviro.small.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lidroid.xutils.view.annotation.event.OnClick;
import com.selviro.small.R;
import com.selviro.small.activity.FirstIntoActivity;
import com.selviro.small.activity.LoginActivity;
import com.selviro.small.activity.MainActivity;
import com.selviro.small.base.BaseAdapterFragment;
import com.selviro.small.dto.UserDTO;
import com.selviro.small.utils.SharePreferenceUser;

public class FirstIntoThreeFragment extends BaseAdapterFragment {

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast requires the host to be a FirstIntoActivity; any other host makes onAttach
		// throw ClassCastException.
		mActivity = (FirstIntoActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return initView(inflater, R.layout.fragment_first_into_three);
	}

	@Override
	public void initData() {
	}

	// 点击登录
	@OnClick(R.id.into_three_login)
	private void loginOnClick(View v) {
		Intent intent = new Intent(mActivity, LoginActivity.class);
		startActivity(intent);
		mActivity.finish();
	}

	// 点击游客
	@OnClick(R.id.into_three_customer)
	private void customerOnClick(View v) {
		// The guest record is saved before MainActivity starts, so the stored member exists when
		// the main screen reads it.
		UserDTO userDto = new UserDTO();
		userDto.setUsrid(12);
		userDto.setToken("123456789");
		userDto.setNickName("游客");
		SharePreferenceUser.saveShareMember(mActivity, userDto);
		Intent intent = new Intent(mActivity, MainActivity.class);
		startActivity(intent);
		mActivity.finish();
	}
}
