/*
 * Lets the signed-in user change their password. Tapping save runs alterPswd, which requires all
 * three trimmed fields to hold at least 6 characters and the new and confirm fields to match. Only
 * then does it call modifyPwd with the saved token, the old password and the new one.
 * ModifyListener shows a progress dialog during the request and maps the server's return code to a
 * toast. On success it closes the screen without setting a result, and an expired token opens
 * login.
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
import com.selviro.small.dto.UserDTO;
import com.selviro.small.enums.ReturnCodeType;
import com.selviro.small.net.DefaultCallBackListener;
import com.selviro.small.net.OxBixNetEnginClient;
import com.selviro.small.net.SelviroRequestCallBack;
import com.selviro.small.utils.DialogAdapter;
import com.selviro.small.utils.SharePreferenceUser;

import java.lang.reflect.Type;

public class AlterPswdActivity extends BaseAdapterActivity implements View.OnClickListener
{
	@ViewInject(R.id.btn_save)
	private Button btn_save;
	@ViewInject(R.id.et_config_pswd)
	private EditText et_config_pswd;
	@ViewInject(R.id.et_new_pswd)
	private EditText et_new_pswd;
	@ViewInject(R.id.et_old_pswd)
	private EditText et_old_pswd;
	@ViewInject(R.id.ll_title_left)
	private LinearLayout ll_title_left;
	
	/**
	 * Shown by ModifyListener.onStart through DialogAdapter and cancelled when the request ends
	 * either way.
	 */
	private AlertDialog alertDialog;
	
	OxBixNetEnginClient netEnginClient;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// setContentView comes before the base onCreate so the views are in place when the base
		// class continues.
		setContentView(R.layout.activity_alter_pswd);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void findViewByID()
	{
		// Fills the @ViewInject fields, including the three password boxes, from the content view.
		ViewUtils.inject(this);
	}
	
	@Override
	public void initData()
	{
		// The dialog is created here and first shown when a request starts.
		alertDialog = new AlertDialog.Builder(this).create();
		netEnginClient = new OxBixNetEnginClient();
		((TextView) findViewById(R.id.title_tv)).setText(R.string.alter_pswd_text);
	}
	
	@Override
	public void setListener()
	{
		ll_title_left.setOnClickListener(this);
		btn_save.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
			case R.id.btn_save:
				alterPswd();
				break;
			case R.id.ll_title_left:
				finish();
				break;
			default:
				break;
		}
	}
	
	private void alterPswd()
	{
		String oldPswd = et_old_pswd.getText().toString().trim();
		String newPswd = et_new_pswd.getText().toString().trim();
		String configPswd = et_config_pswd.getText().toString().trim();
		// The length rule is checked first and covers all three fields: old "abc12" fails, even if
		// the new passwords are long and match.
		if (oldPswd.length() < 6 || newPswd.length() < 6 || configPswd.length() < 6)
		{
			Toast.makeText(this, R.string.pswd_length_text, Toast.LENGTH_SHORT).show();
		}
		else
		{
			// Example: new "abcdef" and confirm "abcdeg" both pass the length check but fail here,
			// so the mismatch toast is shown and nothing is sent.
			if (!newPswd.equals(configPswd))
			{
				Toast.makeText(this, R.string.pswd_alike_text, Toast.LENGTH_SHORT).show();
			}
			else
			{
				Type type = new TypeToken<MessageDTO>()
				{
				}.getType();
				UserDTO userDto = SharePreferenceUser.readShareMember(this);
				// The confirmation value is used only for the local check; just the old and new
				// passwords go to the server with the token.
				netEnginClient.modifyPwd(userDto.getToken(), oldPswd, newPswd, new SelviroRequestCallBack(new ModifyListener(), type));
			}
		}
		
	}
	
	class ModifyListener extends DefaultCallBackListener<String>
	{
		@Override
		public void onStart()
		{
			DialogAdapter.createDialog(alertDialog, AlterPswdActivity.this, netEnginClient, R.string.login_load_text, true);
		}
		
		@Override
		public void onSuccess(MessageDTO rp)
		{
			alertDialog.cancel();
			// rp is already a MessageDTO, so this only filters out null.
			if (rp instanceof MessageDTO)
			{
				MessageDTO dto = rp;
				ReturnCodeType type = ReturnCodeType.getType(dto.getReturnCode());
				switch (type)
				{
					case SUCCEE:
						// A success code shows a toast and closes the screen; no result code is
						// returned to the caller.
						Toast.makeText(AlterPswdActivity.this, R.string.return_success_text, Toast.LENGTH_SHORT).show();
						finish();
						break;
					case TOKEN:
						Toast.makeText(getApplicationContext(), R.string.return_login_past_Text, Toast.LENGTH_SHORT).show();
						Intent intentL = new Intent(getApplicationContext(), LoginActivity.class);
						// The login screen is opened while this screen stays in the back stack.
						startActivity(intentL);
						break;
					case PSWDERROR:
						// PSWDERROR and NOTEXIST show different messages.
						Toast.makeText(AlterPswdActivity.this, R.string.return_pswd_error_error, Toast.LENGTH_SHORT).show();
						break;
					case FAIL:
						Toast.makeText(AlterPswdActivity.this, R.string.return_fail_text, Toast.LENGTH_SHORT).show();
						break;
					case NOTEXIST:
						Toast.makeText(AlterPswdActivity.this, R.string.return_pswd_error_text, Toast.LENGTH_SHORT).show();
						break;
					case EXIST:
						Toast.makeText(AlterPswdActivity.this, R.string.return_exist_text, Toast.LENGTH_SHORT).show();
						break;
					default:
						Toast.makeText(AlterPswdActivity.this, "未知错误,returnCode:" + dto.getReturnCode(), Toast.LENGTH_SHORT).show();
						break;
				}
			}
			
		}
		
		@Override
		public void onFailure(Exception e)
		{
			// A transport failure only hides the dialog; no toast is shown.
			alertDialog.cancel();
		}
	}
}
