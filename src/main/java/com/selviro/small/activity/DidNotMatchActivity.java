/*
 * Backs the screen shown when a scanned wine finds no match, offering to go back, scan again, or
 * upload the photo for background recognition. The photo path comes from the "photoName" extra.
 * The background button runs DiscernTask, which builds a string from the photo off the main
 * thread, and onPostExecute passes it to uploadPhoto. uploadPhoto sends it through errWine with a
 * GenListener that turns the return code into a toast. Only a successful upload closes the screen.
 */
package com.selviro.small.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.selviro.small.R;
import com.selviro.small.base.BaseAdapterActivity;
import com.selviro.small.dto.MessageDTO;
import com.selviro.small.dto.UserDTO;
import com.selviro.small.enums.ReturnCodeType;
import com.selviro.small.net.DefaultCallBackListener;
import com.selviro.small.net.OxBixNetEnginClient;
import com.selviro.small.net.SelviroRequestCallBack;
import com.selviro.small.utils.BitmapUtil;
import com.selviro.small.utils.DialogAdapter;
import com.selviro.small.utils.SharePreferenceUser;
import com.selviro.small.utils.StringUtils;

import java.lang.reflect.Type;

/**
 * 未扫描到酒
 *
 */
public class DidNotMatchActivity extends BaseAdapterActivity {

	/**
	 * This holds the file path from the intent and stays null when the extra is missing.
	 */
	private String photoName;
	OxBixNetEnginClient netEnginClient;
	private AlertDialog alertDialog;
	private UserDTO userDto;
	@Override
	protected void onCreate( Bundle savedInstanceState) {
		setContentView(R.layout.activity_did_not_match);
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
		netEnginClient= new OxBixNetEnginClient();
		((TextView)findViewById(R.id.title_tv)).setText(R.string.match_failure);
		Intent intent = getIntent();
		if (intent!=null&&intent.hasExtra("photoName")) {
			photoName = intent.getStringExtra("photoName");
		}
	}
	
	@OnClick({R.id.ll_title_left})
	private void backClick(View v){
		finish();
	}
	
	@OnClick({R.id.btn_continue})
	private void continueS(View v){
		// finish() removes this screen, so backing out of the new scan does not return here.
		Intent intent = new Intent(this, ScanWineActivity.class);
		startActivity(intent);
		finish();
	}
	
	@OnClick({R.id.btn_bg_discern})
	private void bgDiscern(View v){
		  new DiscernTask().execute();
	}
	
	class DiscernTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			// bit stays null if the image cannot be loaded or converted, and uploadPhoto treats
			// null as a photo error.
			String bit = null;
			try {
				// The photo path is passed to BitmapUtil.getimage with 800 and 1280. A null bitmap
				// skips conversion and leaves bit null.
				Bitmap compress = BitmapUtil.getimage(photoName, 800, 1280);
				if (compress != null) {
					bit = BitmapUtil.convertIconToString(compress);
					LogUtils.e("bit" + bit.length());
					// The bitmap is recycled after conversion because only the string is needed
					// from here on.
					compress.recycle();
					System.gc();
				}
			} catch (Exception e) {
			}
			return bit;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// onPostExecute runs on the main thread, so uploadPhoto can show toasts and dialogs.
			uploadPhoto(result);
		}
	}
	
	private void uploadPhoto(String photo){
		// Both a null and an empty string stop here with a toast, and no request is sent.
		if(StringUtils.isEmpty(photo)){
			Toast.makeText(this, R.string.toast_photo_error_text, Toast.LENGTH_SHORT).show();
			return;
		}
		Type type = new TypeToken<MessageDTO>() {}.getType();
		netEnginClient.errWine(userDto.getToken(), photo, new SelviroRequestCallBack(new GenListener(), type));
	}
	
	class GenListener extends DefaultCallBackListener<String> {

		@Override
		public void onStart() {
			if (alertDialog != null) {
				DialogAdapter.createDialog(alertDialog, DidNotMatchActivity.this, netEnginClient, R.string.login_load_text, true);
			}
		}

		@Override
		public void onSuccess(MessageDTO rp) {
			// The isShowing check avoids cancelling a dialog that onStart never showed.
			if (alertDialog != null && alertDialog.isShowing()) {
				alertDialog.cancel();
			}

			// This test is true for any non-null rp, so only a null response skips the switch.
			if (rp instanceof MessageDTO) {
				MessageDTO dto = rp;
				ReturnCodeType type = ReturnCodeType.getType(dto.getReturnCode());
				switch (type) {
				case SUCCEE:
					Toast.makeText(DidNotMatchActivity.this, R.string.toast_photo_success_text, Toast.LENGTH_SHORT).show();
					// Only SUCCEE closes the screen. Every other code leaves it open so the user
					// can retry.
					finish();
					break;
				// The login screen opens while this screen stays in the back stack.
				case TOKEN:
					Toast.makeText(getApplicationContext(), R.string.return_login_past_Text, Toast.LENGTH_SHORT).show();
					Intent intentL = new Intent(getApplicationContext(), LoginActivity.class);
					startActivity(intentL);
					break;
				
				case PSWDERROR:
					Toast.makeText(DidNotMatchActivity.this, R.string.return_pswd_error_error, Toast.LENGTH_SHORT).show();
					break;
				case FAIL:
					Toast.makeText(DidNotMatchActivity.this, R.string.return_fail_text, Toast.LENGTH_SHORT).show();
					break;
				case RECOIDERROR:
					Toast.makeText(DidNotMatchActivity.this, R.string.return_code_text, Toast.LENGTH_SHORT).show();
					break;
				case NOTEXIST:
					Toast.makeText(DidNotMatchActivity.this, R.string.return_not_exist_text, Toast.LENGTH_SHORT).show();
					break;
				case EXIST:
					Toast.makeText(DidNotMatchActivity.this, R.string.return_exist_text, Toast.LENGTH_SHORT).show();
					break;

				default:
					Toast.makeText(DidNotMatchActivity.this, "未知错误,returnCode:" + dto.getReturnCode(), Toast.LENGTH_SHORT).show();
					break;
				}
			}
		}

		@Override
		public void onFailure(Exception ex) {
			// A transport failure only closes the dialog and shows no message.
			if (alertDialog != null && alertDialog.isShowing()) {
				alertDialog.cancel();
			}
		}
	}
}
