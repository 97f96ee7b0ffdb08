/*
 * Lets the signed-in user edit their nickname and send it to the server. initData fills the field
 * from the user saved in shared preferences. Tapping the right title area runs alterInfo, which
 * checks the input and calls modifyInfo with the "nick" field and the saved token. InfoListener
 * shows a progress dialog when the request starts. On a success code it writes the server's
 * returned nickname back into the saved user, sets result 200 and closes; other return codes show
 * a toast, and an expired-token code opens the login screen.
 */
package com.selviro.small.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.selviro.small.utils.StringUtils;

import java.lang.reflect.Type;

public class AlterNickNameActivity extends BaseAdapterActivity implements View.OnClickListener
{
	@ViewInject(R.id.et_nickName)
	private EditText et_nickName;
	@ViewInject(R.id.iv_title_right)
	private ImageView iv_title_right;
	@ViewInject(R.id.ll_title_left)
	private LinearLayout ll_title_left;
	@ViewInject(R.id.tv_title_right)
	private TextView tv_title_right;
	@ViewInject(R.id.ll_title_right)
	private LinearLayout ll_title_right;
	
	/**
	 * Built in initData and shared with InfoListener, which shows it through DialogAdapter in
	 * onStart and cancels it in both onSuccess and onFailure.
	 */
	private AlertDialog alertDialog;
	
	/**
	 * The same client that sends the request is also handed to DialogAdapter.createDialog when the
	 * request starts.
	 */
	OxBixNetEnginClient netEnginClient;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The content view is set before the base onCreate runs, so the layout already exists when
		// the base class continues.
		setContentView(R.layout.activity_alter_nickname);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void findViewByID()
	{
		// xUtils fills every @ViewInject field from the current content view, so this needs
		// setContentView to have run first.
		ViewUtils.inject(this);
	}
	
	@Override
	public void initData()
	{	
		// Only created here; it is not shown until a request starts.
		alertDialog = new AlertDialog.Builder(this).create();
		netEnginClient= new OxBixNetEnginClient();
		((TextView) findViewById(R.id.title_tv)).setText(R.string.alter_username_text);
		// The right title area shows a text "save" label and hides its icon.
		ll_title_right.setVisibility(View.VISIBLE);
		iv_title_right.setVisibility(View.GONE);
		tv_title_right.setVisibility(View.VISIBLE);
		tv_title_right.setText(R.string.sava_text);
		
		UserDTO userDto= SharePreferenceUser.readShareMember(this);
		// The field is prefilled only when a saved user exists and has a non-empty nickname;
		// otherwise it keeps its layout default.
		if(userDto!=null&&!StringUtils.isEmpty(userDto.getNickName()))
		{
			et_nickName.setText(userDto.getNickName());
		}
	}
	
	@Override
	public void setListener()
	{
		ll_title_left.setOnClickListener(this);
		ll_title_right.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
			case R.id.ll_title_left:
			
				finish();
				break;
			case R.id.ll_title_right:
				alterInfo();
				break;
			default:
				break;
		}
	}
	
	private void alterInfo()
	{
		// Trimming makes whitespace-only input count as empty, and " Bob " is sent as "Bob".
		String nickName= et_nickName.getText().toString().trim();
		if(StringUtils.isEmpty(nickName))
		{
			Toast.makeText(this, "昵称不能为空", Toast.LENGTH_SHORT).show();
		}
		else
		{
			// The anonymous TypeToken subclass captures the MessageDTO type, which the callback
			// uses to parse the response.
			Type type = new TypeToken<MessageDTO>()
			{
			}.getType();
			UserDTO userDto= SharePreferenceUser.readShareMember(this);
			// "nick" selects which profile field the server changes, and the response is routed to
			// InfoListener.
			netEnginClient.modifyInfo("nick", userDto.getToken(), nickName, new SelviroRequestCallBack(new InfoListener(), type));
		}
	}
	
	class InfoListener extends DefaultCallBackListener<String>
	{
		@Override
		public void onStart()
		{
			DialogAdapter.createDialog(alertDialog, AlterNickNameActivity.this, netEnginClient, R.string.login_load_text, true);
		}
		@Override
		public void onSuccess(MessageDTO rp)
		{
			alertDialog.cancel();
			// rp is already declared as MessageDTO, so this check only rejects a null response.
			if (rp instanceof MessageDTO)
			{
				MessageDTO dto = rp;
				// Any return code that maps to no listed case falls to default, which shows the
				// raw code.
				ReturnCodeType type = ReturnCodeType.getType(dto.getReturnCode());
				switch (type)
				{
					case SUCCEE:
						UserDTO userDto= SharePreferenceUser.readShareMember(AlterNickNameActivity.this);
						// The nickname stored locally is the value the server returns in data,
						// cast to String, not the text typed into the field.
						userDto.setNickName((String) dto.getData());
						SharePreferenceUser.saveShareMember(AlterNickNameActivity.this, userDto);
						Intent intent= new Intent();
						// The caller receives result code 200 with an empty intent before this
						// screen closes.
						setResult(200, intent);
						finish();
						break;
					// The login screen is opened on top of this one, which stays open because
					// finish is not called.
					case TOKEN:
						Toast.makeText(getApplicationContext(), R.string.return_login_past_Text, Toast.LENGTH_SHORT).show();
						Intent intentL = new Intent(getApplicationContext(), LoginActivity.class);
						startActivity(intentL);
						break;
					case FAIL:
						Toast.makeText(AlterNickNameActivity.this, R.string.return_fail_text, Toast.LENGTH_SHORT).show();
						break;
					case RECOIDERROR:
						Toast.makeText(AlterNickNameActivity.this, R.string.return_code_text, Toast.LENGTH_SHORT).show();
						break;
					case NOTEXIST:
						Toast.makeText(AlterNickNameActivity.this, R.string.return_not_exist_text, Toast.LENGTH_SHORT).show();
						break;
					case EXIST:
						Toast.makeText(AlterNickNameActivity.this, R.string.return_exist_text, Toast.LENGTH_SHORT).show();
						break;
					default:
						Toast.makeText(AlterNickNameActivity.this, "未知错误,returnCode:" + dto.getReturnCode(), Toast.LENGTH_SHORT).show();
						break;
				}
			}
		}
		
		@Override
		public void onFailure(Exception e)
		{
			// A transport failure only closes the dialog and shows the generic failure toast; the
			// saved user is not touched.
			alertDialog.cancel();
			Toast.makeText(AlterNickNameActivity.this, R.string.return_fail_text, Toast.LENGTH_SHORT).show();
		}
	}
}
