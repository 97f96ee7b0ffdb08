/*
 * Screen that shows the app's label and version name, read from the package manager, with a back
 * button that closes it.
 */
package com.selviro.small.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.selviro.small.R;
import com.selviro.small.base.BaseAdapterActivity;

/**
 * 关于我们：应用名称与版本号
 */
public class AboutUSActivity extends BaseAdapterActivity {

	@ViewInject(R.id.tv_about_version)
	private TextView tv_about_version;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate because the base class injects the views and
		// calls initData from inside that call.
		setContentView(R.layout.about_us);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void findViewByID() {
		ViewUtils.inject(this);
	}

	@Override
	public void initData() {
		try {
			// Looks up the app's own package. If the lookup throws, the exception is swallowed and
			// the version view keeps whatever text the layout gave it.
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			tv_about_version.setText(info.applicationInfo.loadLabel(getPackageManager()) + " 版本 " + info.versionName);
		} catch (PackageManager.NameNotFoundException e) {
		}
	}

	@Override
	public void setListener() {
	}

	@OnClick(R.id.ll_title_left)
	private void backClick(View v) {
		finish();
	}
}
