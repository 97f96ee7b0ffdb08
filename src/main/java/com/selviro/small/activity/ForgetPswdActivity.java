/*
 * Lets a user reset a forgotten password, with a phone number or email address as the user name.
 * getCode checks the user name and asks the server for a verification code, and forgetPswd checks
 * all four fields before sending the reset. Both requests use ResetPwdListener, and its isVcode
 * flag picks what a success does: a code request starts a countdown on the get-code button, and a
 * reset opens LoginActivity and closes this screen. netEnginClient and alertDialog are created in
 * initData and shared by every request and callback, so they must exist before any click is
 * handled.
 */
package com.selviro.small.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.selviro.small.R;
import com.selviro.small.base.BaseAdapterActivity;
import com.selviro.small.dto.MessageDTO;
import com.selviro.small.enums.ReturnCodeType;
import com.selviro.small.net.DefaultCallBackListener;
import com.selviro.small.net.OxBixNetEnginClient;
import com.selviro.small.net.SelviroRequestCallBack;
import com.selviro.small.utils.DialogAdapter;
import com.selviro.small.utils.MyCountTimer;
import com.selviro.small.utils.StringUtils;
import com.selviro.small.utils.UtilsTools;

import java.lang.reflect.Type;

/**
 * 找回密码
 *
 */
public class ForgetPswdActivity extends BaseAdapterActivity implements
		View.OnClickListener {

	/**
	 * Filled by ViewUtils.inject in findViewByID; these fields stay null until then.
	 */
	@ViewInject(R.id.et_username)
	private EditText et_username;
	@ViewInject(R.id.et_code)
	private EditText et_code;
	@ViewInject(R.id.et_new_pswd)
	private EditText et_new_pswd;
	@ViewInject(R.id.et_config_pswd)
	private EditText et_config_pswd;

	@ViewInject(R.id.btn_register)
	private Button btn_register;
	@ViewInject(R.id.btn_get_code)
	private Button btn_get_code;
	@ViewInject(R.id.ll_title_left)
	private LinearLayout ll_title_left;

	OxBixNetEnginClient netEnginClient;
	/**
	 * One dialog instance serves every request: DialogAdapter shows it in onStart, and it is
	 * cancelled in both onSuccess and onFailure.
	 */
	private AlertDialog alertDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_forget_pswd);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void findViewByID() {
		// xUtils resolves each @ViewInject field against the current content view, which onCreate
		// sets before super.onCreate.
		ViewUtils.inject(this);
	}

	@Override
	public void initData() {
		alertDialog = new AlertDialog.Builder(this).create();
		netEnginClient = new OxBixNetEnginClient();
		TextView tv = (TextView) findViewById(R.id.title_tv);
		tv.setText(R.string.forget_pswd_text);
	}

	@Override
	public void setListener() {
		ll_title_left.setOnClickListener(this);
		btn_register.setOnClickListener(this);
		btn_get_code.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_register:
			forgetPswd();
			break;

		case R.id.btn_get_code:
			getCode();
			break;

		case R.id.ll_title_left:
			finish();
			break;
		}
	}

	// 获取验证码
	private void getCode() {
		// The input is trimmed first, so a name of only spaces counts as empty and gets the
		// "empty" toast rather than the format toast.
		String username = et_username.getText().toString().trim();
		if (StringUtils.isEmpty(username)) {
			Toast.makeText(this, R.string.isnull_username_text,
					Toast.LENGTH_SHORT).show();
		} else {
			// Only a name that is neither a mobile number nor an email address is rejected; either
			// format is accepted.
			if (!UtilsTools.isMobileNO(username)
					&& !UtilsTools.isEmail(username)) {
				Toast.makeText(this, R.string.phone_email_input_text,
						Toast.LENGTH_SHORT).show();
			} else {
				Type type = new TypeToken<MessageDTO>() {
				}.getType();
				// Passing true makes a successful reply start the countdown instead of opening the
				// login screen.
				netEnginClient.getVcode(username, new SelviroRequestCallBack(
						new ResetPwdListener(true), type));
			}
		}
	}

	// 处理忘记密码\重设密码的操作
	private void forgetPswd() {
		String username = et_username.getText().toString().trim();
		String code = et_code.getText().toString().trim();
		String newPswd = et_new_pswd.getText().toString().trim();
		String configPswd = et_config_pswd.getText().toString().trim();
		// All four fields must be filled before any format or password check runs.
		if (StringUtils.isEmpty(username) || StringUtils.isEmpty(code)
				|| StringUtils.isEmpty(newPswd)
				|| StringUtils.isEmpty(configPswd)) {
			Toast.makeText(this, R.string.isnull_register_hint_text,
					Toast.LENGTH_SHORT).show();
		} else {
			if (!UtilsTools.isMobileNO(username)
					&& !UtilsTools.isEmail(username)) {
				Toast.makeText(this, R.string.phone_email_input_text,
						Toast.LENGTH_SHORT).show();
			} else if (newPswd.length() < 6) {
				Toast.makeText(this, R.string.pswd_length_text,
						Toast.LENGTH_SHORT).show();
			} else if (!newPswd.equals(configPswd)) {
				Toast.makeText(this, R.string.pswd_alike_text,
						Toast.LENGTH_SHORT).show();
			} else {
				Type type = new TypeToken<MessageDTO>() {
				}.getType();
				netEnginClient.resetPwd(username, newPswd, code,
						new SelviroRequestCallBack(new ResetPwdListener(false),
								type));
			}
		}
	}

	// 返回值处理
	class ResetPwdListener extends DefaultCallBackListener<String> {
		/**
		 * Set once per request: true for a code request and false for a password reset.
		 */
		private boolean isVcode;

		public ResetPwdListener(boolean isVcode) {
			super();
			this.isVcode = isVcode;
		}

		@Override
		public void onStart() {
			DialogAdapter.createDialog(alertDialog, ForgetPswdActivity.this,
					netEnginClient, R.string.login_load_text, true);
		}

		@Override
		public void onSuccess(MessageDTO rp) {
			alertDialog.cancel();
			// The only MessageDTO that fails this test is null, and then nothing happens beyond
			// closing the dialog.
			if (rp instanceof MessageDTO) {
				MessageDTO dto = rp;
				// Codes that match none of the listed cases reach default, which shows the raw
				// return code.
				ReturnCodeType type = ReturnCodeType.getType(dto
						.getReturnCode());
				switch (type) {
				case SUCCEE: // 返回成功
					if (isVcode) {
						new MyCountTimer(btn_get_code).start();
						Toast.makeText(ForgetPswdActivity.this, "获取验证码成功",
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(ForgetPswdActivity.this,
								R.string.find_pswd_success_text,
								Toast.LENGTH_SHORT).show();
						Intent intent = new Intent(ForgetPswdActivity.this,
								LoginActivity.class);
						startActivity(intent);
						// Closing this screen after starting the login screen keeps Back from
						// returning to the reset form.
						finish();
					}
					break;
				case PSWDERROR: // 密码错误
					Toast.makeText(ForgetPswdActivity.this,
							R.string.return_pswd_error_error,
							Toast.LENGTH_SHORT).show();
					break;
				case FAIL: // 返回失败
					Toast.makeText(ForgetPswdActivity.this,
							R.string.return_fail_text, Toast.LENGTH_SHORT)
							.show();
					break;
				case RECOIDERROR: // 验证码错误
					Toast.makeText(ForgetPswdActivity.this,
							R.string.return_code_text, Toast.LENGTH_SHORT)
							.show();
					break;
				case NOTEXIST: // 用户不存在
					Toast.makeText(ForgetPswdActivity.this,
							R.string.return_not_exist_text, Toast.LENGTH_SHORT)
							.show();
					break;
				case EXIST: // 用户存在
					Toast.makeText(ForgetPswdActivity.this,
							R.string.return_exist_text, Toast.LENGTH_SHORT)
							.show();
					break;
				default:
					Toast.makeText(ForgetPswdActivity.this,
							"未知错误,returnCode:" + dto.getReturnCode(),
							Toast.LENGTH_SHORT).show();
					break;
				}
			}
		}

		@Override
		public void onFailure(Exception ex) {
			// A failed request only closes the dialog and shows the user no message.
			alertDialog.cancel();
		}
	}
}
