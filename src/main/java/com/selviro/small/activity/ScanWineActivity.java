/*
 * Opens the camera straight away to photograph a wine label into a new file in the app's external
 * pictures folder, then shows a scaled preview. From the preview the user either sends the photo
 * path to DidNotMatchActivity or goes to SelectDiscernActivity to choose a wine by hand; both
 * paths close this screen. Cancelling the camera also closes it.
 */
package com.selviro.small.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.selviro.small.R;
import com.selviro.small.base.BaseAdapterActivity;
import com.selviro.small.utils.BitmapUtil;

import java.io.File;

/**
 * 扫描酒标：用相机拍下酒标，再交给 DidNotMatchActivity 上传识别（photoName 为照片路径），
 * 或到 SelectDiscernActivity 手动选酒
 */
public class ScanWineActivity extends BaseAdapterActivity {

	@ViewInject(R.id.iv_scan_photo)
	private ImageView iv_scan_photo;

	/**
	 * Absolute path of the file the camera writes to. It is set before the camera starts and is
	 * passed on as the photoName extra.
	 */
	private String photoName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.scan_wine);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void findViewByID() {
		ViewUtils.inject(this);
	}

	@Override
	public void initData() {
		// The millisecond timestamp in the name gives each capture its own file, named
		// scan_<millis>.jpg.
		File photo = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "scan_" + System.currentTimeMillis() + ".jpg");
		photoName = photo.getAbsolutePath();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// With EXTRA_OUTPUT the camera writes the full photo to this file rather than returning a
		// thumbnail in the result intent, which is why onActivityResult reads photoName and not
		// data.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
		startActivityForResult(intent, 1);
	}

	@Override
	public void setListener() {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 取消拍照则关闭本页
		if (resultCode != RESULT_OK) {
			finish();
			return;
		}
		try {
			// Passes the path with 480 and 800 to BitmapUtil.getimage. Any exception is swallowed:
			// the preview stays empty but the screen stays open.
			iv_scan_photo.setImageBitmap(BitmapUtil.getimage(photoName, 480, 800));
		} catch (Exception e) {
		}
	}

	@OnClick(R.id.btn_scan_report)
	private void reportClick(View v) {
		Intent intent = new Intent(this, DidNotMatchActivity.class);
		intent.putExtra("photoName", photoName);
		startActivity(intent);
		// Finishing after starting the next screen removes this one from the back stack, so
		// pressing back there does not return here.
		finish();
	}

	@OnClick(R.id.btn_scan_select)
	private void selectClick(View v) {
		startActivity(new Intent(this, SelectDiscernActivity.class));
		finish();
	}

	@OnClick(R.id.ll_title_left)
	private void backClick(View v) {
		finish();
	}
}
