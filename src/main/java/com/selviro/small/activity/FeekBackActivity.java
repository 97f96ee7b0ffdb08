/*
 * Lets the user type feedback and submit it. The send button calls suggest, which trims the text,
 * rejects it when empty, and posts it with feekBack using the token read in initData. The response
 * listener closes the loading dialog and shows a toast for each return code. The screen finishes
 * only on success or when the back area is pressed.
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
import com.selviro.small.utils.StringUtils;

import java.lang.reflect.Type;

/**
 * 提意见
 *
 */
public class FeekBackActivity extends BaseAdapterActivity implements View.OnClickListener {

	@ViewInject(R.id.ll_title_left)
	private LinearLayout ll_title_left;
	@ViewInject(R.id.et_content_suggest)
	private EditText et_content_suggest;
	@ViewInject(R.id.btn_suggest)
	private Button btn_suggest;

	private AlertDialog alertDialog;
	OxBixNetEnginClient netEnginClient;
	private UserDTO userDto;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_feekback);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void findViewByID() {
		ViewUtils.inject(this);
	}

	@Override
	public void initData() {
		userDto = SharePreferenceUser.readShareMember(this);
		alertDialog = new AlertDialog.Builder(this).create();
		netEnginClient = new OxBixNetEnginClient();
		((TextView) findViewById(R.id.title_tv)).setText(R.string.feekback_text);
	}

	@Override
	public void setListener() {
		// Both the back area and the send button go through the single onClick switch on view id.
		ll_title_left.setOnClickListener(this);
		btn_suggest.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_title_left:
			finish();
			break;
		case R.id.btn_suggest:
			suggest();
			break;
		default:
			break;
		}
	}

	private void suggest() {
		// Trimming makes whitespace-only input count as empty, so it is rejected.
		String suggest = et_content_suggest.getText().toString().trim();
		if (StringUtils.isEmpty(suggest)) {
			Toast.makeText(this, R.string.feekback_null_text, Toast.LENGTH_SHORT).show();
			return;
		}
		Type type = new TypeToken<MessageDTO>() {
		}.getType();
		// The token comes from userDto, which initData loads once when the screen is built.
		netEnginClient.feekBack(userDto.getToken(), suggest, new SelviroRequestCallBack(new LoginListener(), type));
	}

	/**
	 * This listener handles the feedback response. onStart shows the loading dialog, and the other
	 * callbacks close it.
	 */
	class LoginListener extends DefaultCallBackListener<String> {

		@Override
		public void onStart() {
			DialogAdapter.createDialog(alertDialog, FeekBackActivity.this, netEnginClient, R.string.login_load_text, true);
		}

		@Override
		public void onSuccess(MessageDTO rp) {
			// This relies on alertDialog already existing, since initData creates it before any
			// click can send a request.
			alertDialog.cancel();

			if (rp instanceof MessageDTO) {
				MessageDTO dto = rp;
				ReturnCodeType type = ReturnCodeType.getType(dto.getReturnCode());
				switch (type) {
				case SUCCEE:
					// On success the screen shows a confirmation and closes. The typed text is not
					// kept.
					Toast.makeText(FeekBackActivity.this, R.string.feekback_success_text, Toast.LENGTH_SHORT).show();
					finish();
					break;
				// The login screen is started but this screen is not finished.
				case TOKEN:
					Toast.makeText(getApplicationContext(), R.string.return_login_past_Text, Toast.LENGTH_SHORT).show();
					Intent intentL = new Intent(getApplicationContext(), LoginActivity.class);
					startActivity(intentL);
					break;
				
				case PSWDERROR:
					Toast.makeText(FeekBackActivity.this, R.string.return_pswd_error_error, Toast.LENGTH_SHORT).show();
					break;
				case FAIL:
					Toast.makeText(FeekBackActivity.this, R.string.return_fail_text, Toast.LENGTH_SHORT).show();
					break;
				case RECOIDERROR:
					Toast.makeText(FeekBackActivity.this, R.string.return_code_text, Toast.LENGTH_SHORT).show();
					break;
				case NOTEXIST:
					Toast.makeText(FeekBackActivity.this, R.string.return_not_exist_text, Toast.LENGTH_SHORT).show();
					break;
				case EXIST:
					Toast.makeText(FeekBackActivity.this, R.string.return_exist_text, Toast.LENGTH_SHORT).show();
					break;

				// Unmapped codes show their raw value in the toast.
				default:
					Toast.makeText(FeekBackActivity.this, "未知错误,returnCode:" + dto.getReturnCode(), Toast.LENGTH_SHORT).show();
					break;
				}
			}
		}

		@Override
		public void onFailure(Exception ex) {
			// A transport failure only closes the dialog, and the typed text stays so the user can
			// send again.
			alertDialog.cancel();
		}
	}
}
