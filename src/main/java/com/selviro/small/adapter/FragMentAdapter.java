/*
 * Pager adapter that returns fragments straight from the given list by position; a null list gives
 * no pages.
 */
package com.selviro.small.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * ViewPager 的页面适配器：页面就是传入列表里的 Fragment，顺序即页序。
 */
public class FragMentAdapter extends FragmentPagerAdapter {

	private List<? extends Fragment> fragments;

	public FragMentAdapter(FragmentManager fm, List<? extends Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		// Returns the list element itself; FragmentPagerAdapter asks for it only when it has no
		// fragment for that position yet.
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments == null ? 0 : fragments.size();
	}
}
