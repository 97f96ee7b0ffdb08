/*
 * Registration screen: the user enters a phone number or email, requests a verification code, then
 * submits the code plus a password typed twice. A successful registration saves the user locally
 * and logs into the Easemob chat server before MainActivity opens. Requests go through the shared
 * OxBixNetEnginClient, with a TypeToken telling the callback which DTO to parse into. Results
 * reach the inner listener classes, which share one AlertDialog as a loading indicator. newPswd is
 * set in register() and read later by longinEase, so a non-third-party chat login relies on
 * register() having run first.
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

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;
import com.selviro.small.R;
import com.selviro.small.base.BaseAdapterActivity;
import com.selviro.small.dto.MessageDTO;
import com.selviro.small.dto.UserDTO;
import com.selviro.small.enums.ReturnCodeType;
import com.selviro.small.net.DefaultCallBackListener;
import com.selviro.small.net.OxBixNetEnginClient;
import com.selviro.small.net.SelviroRequestCallBack;
import com.selviro.small.utils.DialogAdapter;
import com.selviro.small.utils.MyCountTimer;
import com.selviro.small.utils.SharePreferenceUser;
import com.selviro.small.utils.StringUtils;
import com.selviro.small.utils.UtilsTools;

import java.lang.reflect.Type;

/**
 * 注册
 */
public class RegisterActivity extends BaseAdapterActivity implements View.OnClickListener {
	@ViewInject(R.id.ll_title_left)
	private LinearLayout ll_title_left;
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
	/**
	 * Single loading dialog shared by both listeners and the chat login; DialogAdapter shows it in
	 * onStart and the callbacks dismiss or cancel it.
	 */
	private AlertDialog alertDialog;
	OxBixNetEnginClient netEnginClient;
	/**
	 * Kept as a field because the register response arrives asynchronously and longinEase still
	 * needs the password typed at submit time; it holds the value from the latest register() call.
	 */
	String newPswd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_register);
		super.onCreate(savedInstanceState);
	}
	@Override
	public void findViewByID() {
		ViewUtils.inject(this);
	}

	@Override
	public void initData() {
		// Created once here; RegisterListener calls cancel() on it without a null check, so
		// initData must run before any request.
		alertDialog = new AlertDialog.Builder(this).create();
		netEnginClient=new OxBixNetEnginClient();
		((TextView) findViewById(R.id.title_tv)).setText(R.string.register_text);
	}

	@Override
	public void setListener() {
		ll_title_left.setOnClickListener(this);
		btn_register.setOnClickListener(this);
		btn_get_code.setOnClickListener(this);
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_register:
			register();
			break;
		case R.id.btn_get_code:
			getCode();
			break;
		case R.id.ll_title_left:
			finish();
			break;
		default:
			break;
		}
	}
	/**
	 * Only checks that the trimmed username is non-empty (for example "  " becomes "" and shows a
	 * toast); the phone/email format check happens only in register().
	 */
	private void getCode() {
		String username=et_username.getText().toString().trim();
		if(StringUtils.isEmpty(username)){
			Toast.makeText(this, R.string.isnull_username_text, Toast.LENGTH_SHORT).show();
		}else{
			// The anonymous TypeToken subclass captures MessageDTO as a runtime Type so the
			// callback can deserialize the response into it.
			Type type = new TypeToken<MessageDTO>() {}.getType();
			netEnginClient.getVcode(username,new SelviroRequestCallBack(new CodeListener(),type));
		}
		
	}
	
	private void register() {
		String username=et_username.getText().toString().trim();
		String code=et_code.getText().toString().trim();
		newPswd=et_new_pswd.getText().toString().trim();
		String configPswd=et_config_pswd.getText().toString().trim();
		// All inputs are trimmed first, so whitespace-only fields count as empty.
		if(StringUtils.isEmpty(username)||StringUtils.isEmpty(code)||StringUtils.isEmpty(newPswd)||StringUtils.isEmpty(configPswd)){
			Toast.makeText(this, R.string.isnull_register_hint_text, Toast.LENGTH_SHORT).show();
			return;
		}
		// The username must pass either the mobile or the email check. The trimmed password then
		// needs at least 6 characters ("abc12" is rejected) and must equal the confirmation before
		// the request is sent.
		if(UtilsTools.isMobileNO(username)||UtilsTools.isEmail(username)){
			if(newPswd.length()<6){
				Toast.makeText(this, R.string.pswd_length_text, Toast.LENGTH_SHORT).show();
			}else if(!newPswd.equals(configPswd)){
				Toast.makeText(this, R.string.pswd_alike_text, Toast.LENGTH_SHORT).show();
			}else{
				Type type = new TypeToken<UserDTO>() {}.getType();
				netEnginClient.register(username, newPswd, code,new SelviroRequestCallBack(new RegisterListener(),type));
			}
		}else{
			Toast.makeText(this, R.string.phone_email_input_text, Toast.LENGTH_SHORT).show();
		}
	}
	
	
	/**
	 * 登录环信聊天服务器
	 * 
	 * @param isThree 是否第三方登录
	 * @param chatUserName 登录用户名
	 */
	public void longinEase(boolean isThree,String chatUserName) {
		DialogAdapter.createDialog(alertDialog, this, netEnginClient, R.string.login_load_text,true);
		
		String huanxinName;
		String huanxinPswd;
		if (isThree) {
			huanxinName=chatUserName;
			huanxinPswd=chatUserName;
		} else {
			huanxinName=chatUserName;
			huanxinPswd=newPswd;
		}
		// 调用sdk登陆方法登陆聊天服务器
		EMChatManager.getInstance().login(huanxinName, huanxinPswd, new EMCallBack() {

					@Override
					public void onSuccess() {
						runOnUiThread(new Runnable() {
							public void run() {
								// 加载所有群组到内存
								EMGroupManager.getInstance().loadAllGroups();
								if (alertDialog != null && alertDialog.isShowing()) {
									alertDialog.dismiss();
								}
						
								// 进入主页面
								Toast.makeText(getApplicationContext(), "登录成功", Toast.LENGTH_SHORT).show();
								
								Intent intent = new Intent(RegisterActivity.this, MainActivity.class);
								startActivity(intent);
								// Finishing removes the registration screen from the back stack
								// after the switch to the main screen.
								finish();
							}
						});
					}

					// Login progress is ignored.
					@Override
					public void onProgress(int progress, String status) {

					}

					@Override
					public void onError(final int code, final String error) {
						runOnUiThread(new Runnable() {
							public void run() {
								if (alertDialog != null && alertDialog.isShowing()) {
									alertDialog.dismiss();
								}
								LogUtils.e(error + "error");
								Toast.makeText(getApplicationContext(), "登录失败" + error, Toast.LENGTH_SHORT).show();
							}
						});
					}
				});
	}
	
  /**
   * Handles the verification-code response. On SUCCEE, MyCountTimer is started on the get-code
   * button; other known return codes map to fixed toasts, and unknown ones show the raw return
   * code.
   */
  class CodeListener extends DefaultCallBackListener<String>{
		@Override
		public void onStart() {
			DialogAdapter.createDialog(alertDialog, RegisterActivity.this, netEnginClient, R.string.login_load_text,true);
		}
		@Override
		public void onSuccess(MessageDTO rp) {
			if (alertDialog != null && alertDialog.isShowing()) {
				alertDialog.cancel();
			}
			// rp is already declared as MessageDTO, so this check only filters out null.
			if(rp instanceof MessageDTO){
				MessageDTO dto=rp;
				ReturnCodeType type=ReturnCodeType.getType(dto.getReturnCode());
				switch (type) {
				case SUCCEE:
					MyCountTimer counTimer=new MyCountTimer(btn_get_code);
					counTimer.start();
					Toast.makeText(RegisterActivity.this, "获取验证码成功", Toast.LENGTH_SHORT).show();
					break;
				case PSWDERROR:
					Toast.makeText(RegisterActivity.this, R.string.return_pswd_error_error, Toast.LENGTH_SHORT).show();
					break;
				case FAIL:
					Toast.makeText(RegisterActivity.this, R.string.return_fail_text, Toast.LENGTH_SHORT).show();
					break;
				case RECOIDERROR:
					Toast.makeText(RegisterActivity.this, R.string.return_code_text, Toast.LENGTH_SHORT).show();
					break;
				case NOTEXIST:
					Toast.makeText(RegisterActivity.this, R.string.return_not_exist_text, Toast.LENGTH_SHORT).show();
					break;
				case EXIST:
					Toast.makeText(RegisterActivity.this, R.string.return_exist_text, Toast.LENGTH_SHORT).show();
					break;
				default:
					Toast.makeText(RegisterActivity.this, "未知错误,returnCode:" + dto.getReturnCode(), Toast.LENGTH_SHORT).show();
					break;
				}
			}
		}
		@Override
		public void onFailure(Exception ex) {
			if (alertDialog != null && alertDialog.isShowing()) {
				alertDialog.cancel();
			}
			
		}
  }
		
  /**
   * Handles the registration response. On SUCCEE it records the sign-in with analytics, saves the
   * user to shared preferences, then starts the chat login, which reopens the dialog cancelled at
   * the start of onSuccess.
   */
  class RegisterListener extends DefaultCallBackListener<String>{
		@Override
		public void onStart() {
			DialogAdapter.createDialog(alertDialog, RegisterActivity.this, netEnginClient, R.string.login_load_text,true);
		}
		@Override
		public void onSuccess(MessageDTO rp) {
			alertDialog.cancel();
			// Responses that are not UserDTO instances are ignored without any message.
			if(rp instanceof UserDTO){
				UserDTO dto=(UserDTO) rp;
				ReturnCodeType type=ReturnCodeType.getType(dto.getReturnCode());
				switch (type) {
				case SUCCEE:
					// The user id is concatenated with "" to turn it into the String the analytics
					// call takes.
					MobclickAgent.onProfileSignIn(dto.getUsrid()+"");
					SharePreferenceUser.saveShareMember(getApplicationContext(), dto);
					// Passing false makes longinEase use newPswd as the chat password.
					longinEase(false,dto.getUserName());
					break;
				case PSWDERROR:
					Toast.makeText(RegisterActivity.this, R.string.return_pswd_error_error, Toast.LENGTH_SHORT).show();
					break;
				case FAIL:
					Toast.makeText(RegisterActivity.this, R.string.return_fail_text, Toast.LENGTH_SHORT).show();
					break;
				case RECOIDERROR:
					Toast.makeText(RegisterActivity.this, R.string.return_code_text, Toast.LENGTH_SHORT).show();
					break;
				case NOTEXIST:
					Toast.makeText(RegisterActivity.this, R.string.return_not_exist_text, Toast.LENGTH_SHORT).show();
					break;
				case EXIST:
					Toast.makeText(RegisterActivity.this, R.string.return_exist_text, Toast.LENGTH_SHORT).show();
					break;
				default:
					Toast.makeText(RegisterActivity.this, "未知错误,returnCode:" + dto.getReturnCode(), Toast.LENGTH_SHORT).show();
					break;
				}
			}
		}
		@Override
		public void onFailure(Exception ex) {
			alertDialog.cancel();
			Toast.makeText(RegisterActivity.this, R.string.return_fail_text, Toast.LENGTH_SHORT).show();
		}
  }

}
