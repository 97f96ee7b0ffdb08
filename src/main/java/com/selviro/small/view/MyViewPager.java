/*
 * Adds nothing to ViewPager; only the code and XML constructors are declared, so it behaves
 * exactly as ViewPager.
 */
package com.selviro.small.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * “我的活动”页的 ViewPager(参与的/发起的两页)，可滑动也可由单选按钮切换。
 */
public class MyViewPager extends ViewPager {

	public MyViewPager(Context context) {
		super(context);
	}

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
