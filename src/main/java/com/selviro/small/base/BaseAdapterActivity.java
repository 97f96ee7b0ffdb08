package com.selviro.small.base;

import android.os.Bundle;

import com.selviro.small.log.manager.LogManager;
import com.selviro.small.utils.ActivityCollectorUtils;

/**
 * 界面的基类。Screens set their layout first and then call super.onCreate, which looks up the
 * views, fills the data and sets the listeners, in that order.
 */
public abstract class BaseAdapterActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Tracked so that logout can close every open screen, and so a crash report can name them.
		ActivityCollectorUtils.addActivity(this);
		LogManager.getManager(this).registerActivity(this);
		findViewByID();
		initData();
		setListener();
	}

	@Override
	protected void onDestroy() {
		ActivityCollectorUtils.removeActivity(this);
		LogManager.getManager(this).unregisterActivity(this);
		super.onDestroy();
	}

	/**
	 * 初始化数据
	 */
	@Override
	public void initData() {

	}

	/**
	 * 设置监听
	 */
	@Override
	public void setListener() {

	}
}
