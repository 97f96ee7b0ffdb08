/*
 * Lets the signed-in user edit their personal signature and send it to the server. initData
 * prefills the text box from the user saved in shared preferences. Tapping the right title area
 * runs alterInfo, which rejects empty input and otherwise calls modifyInfo with the "autograph"
 * field and the saved token. InfoListener shows a progress dialog while the request runs. On a
 * success code it saves the returned signature into the stored user, sets result 200 and closes;
 * an expired token opens login, and every other code shows a toast.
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

public class AlterPersonActivity extends BaseAdapterActivity implements View.OnClickListener
{
	@ViewInject(R.id.et_content_suggest)
	private EditText et_content_suggest;
	@ViewInject(R.id.iv_title_right)
	private ImageView iv_title_right;
	@ViewInject(R.id.ll_title_left)
	private LinearLayout ll_title_left;
	@ViewInject(R.id.tv_title_right)
	private TextView tv_title_right;
	
	@ViewInject(R.id.ll_title_right)
	private LinearLayout ll_title_right;
	
	/**
	 * Shared with InfoListener, which shows it when a request starts and cancels it on both
	 * success and failure.
	 */
	private AlertDialog alertDialog;
	
	/**
	 * Sends the update and is also passed to DialogAdapter so the progress dialog is tied to this
	 * client.
	 */
	OxBixNetEnginClient netEnginClient;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The layout is set before the base onCreate, so the views exist when the base class
		// continues.
		setContentView(R.layout.activity_alter_person_signature);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void findViewByID()
	{
		// Binds every @ViewInject field from the content view set in onCreate.
		ViewUtils.inject(this);
	}
	
	@Override
	public void initData()
	{
		alertDialog = new AlertDialog.Builder(this).create();
		netEnginClient = new OxBixNetEnginClient();
		((TextView) findViewById(R.id.title_tv)).setText(R.string.personalized_signature_text);
		// The right title area shows the "save" text and hides its icon.
		ll_title_right.setVisibility(View.VISIBLE);
		iv_title_right.setVisibility(View.GONE);
		tv_title_right.setVisibility(View.VISIBLE);
		tv_title_right.setText(R.string.sava_text);
		
		UserDTO userDto = SharePreferenceUser.readShareMember(this);
		// The signature is prefilled only when a saved user exists and its signature is non-empty.
		if (userDto != null && !StringUtils.isEmpty(userDto.getAutograph()))
		{
			et_content_suggest.setText("" + userDto.getAutograph());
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
		// Trimmed, so input of only spaces is treated as empty and is never sent.
		String autograph = et_content_suggest.getText().toString().trim();
		if (StringUtils.isEmpty(autograph))
		{
			Toast.makeText(this, "个性签名不能为空", Toast.LENGTH_SHORT).show();
		}
		else
		{
			// Captures the MessageDTO type through an anonymous TypeToken so the response can be
			// parsed into it.
			Type type = new TypeToken<MessageDTO>()
			{
			}.getType();
			UserDTO userDto = SharePreferenceUser.readShareMember(this);
			// "autograph" tells the server which profile field to change; the token comes from the
			// user saved at the moment of submitting.
			netEnginClient.modifyInfo("autograph", userDto.getToken(), autograph, new SelviroRequestCallBack(new InfoListener(), type));
		}
	}
	
	class InfoListener extends DefaultCallBackListener<String>
	{
		@Override
		public void onStart()
		{
			DialogAdapter.createDialog(alertDialog, AlterPersonActivity.this, netEnginClient, R.string.login_load_text, true);
		}
		
		@Override
		public void onSuccess(MessageDTO rp)
		{
			alertDialog.cancel();
			// rp is typed as MessageDTO already, so only a null response fails this check.
			if (rp instanceof MessageDTO)
			{
				MessageDTO dto = rp;
				// Only SUCCEE, TOKEN and FAIL have their own handling here; any other code, such
				// as EXIST, falls to default and shows the number.
				ReturnCodeType type = ReturnCodeType.getType(dto.getReturnCode());
				switch (type)
				{
				case SUCCEE:
					UserDTO userDto = SharePreferenceUser.readShareMember(AlterPersonActivity.this);
					// The stored signature is the value the server returns in data, cast to
					// String, rather than the edited text.
					userDto.setAutograph((String) dto.getData());
					SharePreferenceUser.saveShareMember(AlterPersonActivity.this, userDto);
					Intent intent = new Intent();
					// Result code 200 with an empty intent is returned to the caller before the
					// screen closes.
					setResult(200, intent);
					finish();
					break;
				case TOKEN:
					Toast.makeText(getApplicationContext(), R.string.return_login_past_Text, Toast.LENGTH_SHORT).show();
					// The login screen is started without finishing this one.
					Intent intentL = new Intent(getApplicationContext(), LoginActivity.class);
					startActivity(intentL);
					break;
				case FAIL:
					Toast.makeText(AlterPersonActivity.this, R.string.return_fail_text, Toast.LENGTH_SHORT).show();
					break;
				default:
					Toast.makeText(AlterPersonActivity.this, "未知错误,returnCode:" + dto.getReturnCode(), Toast.LENGTH_SHORT).show();
					break;
				}
			}
			
		}
		
		@Override
		public void onFailure(Exception e)
		{
			// Failure closes the progress dialog and shows the generic failure message.
			alertDialog.cancel();
			Toast.makeText(AlterPersonActivity.this, R.string.return_fail_text, Toast.LENGTH_SHORT).show();
		}
	}
	
}
