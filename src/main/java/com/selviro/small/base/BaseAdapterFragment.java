/*
 * Inflates a fragment's root view once and reuses it whenever the view is re-created. The first
 * initView call inflates the layout, injects annotated fields and runs initData then setListener;
 * later calls detach the kept view from its old parent before returning it.
 */
package com.selviro.small.base;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lidroid.xutils.ViewUtils;

public class BaseAdapterFragment extends BaseFragment{

	public BaseActivity mActivity;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException if the host activity is not a BaseActivity.
		mActivity = (BaseActivity) activity;
	}
	
	public View rootView;
	
	protected View initView(LayoutInflater inflater, int layouId) {
		if(rootView!=null){
			// A view that still has a parent cannot be added to a new one, so the kept view is
			// removed first.
			ViewGroup paraent = (ViewGroup)rootView.getParent();
			if(paraent!=null){
				paraent.removeView(rootView);
			}
		}else{
			rootView = inflater.inflate(layouId, null);
			ViewUtils.inject(this, rootView);
			// start runs only on first inflation, so data and listeners are set up once per kept
			// view.
			start();
		}
		return rootView;
	}
	
	public void start() {
		initData();
		setListener();
		
	};
	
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
