/*
 * Inflates a static intro page through the base fragment's initView, and its other overrides only
 * pass the call on to the superclass.
 */
package com.selviro.small.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selviro.small.R;
import com.selviro.small.base.BaseAdapterFragment;

public class FirstIntoTwoFragment extends BaseAdapterFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return initView(inflater, R.layout.fragment_first_into_two);
	}

	@Override
	public void initData() {
		super.initData();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
}
