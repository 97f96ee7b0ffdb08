/*
 * Shows a three-page swipeable intro. initData first records the first-login flag through
 * SharePreferenceUtils, then fills fragmentList with three intro fragments and attaches
 * MyViewPagerAdapter, which serves them straight from that list. The page-change listener is
 * attached but does nothing.
 */
package com.selviro.small.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.selviro.small.R;
import com.selviro.small.base.BaseAdapterActivity;
import com.selviro.small.fragment.FirstIntoOneFragment;
import com.selviro.small.fragment.FirstIntoThreeFragment;
import com.selviro.small.fragment.FirstIntoTwoFragment;
import com.selviro.small.utils.SharePreferenceUtils;

import java.util.ArrayList;

public class FirstIntoActivity extends BaseAdapterActivity {

	@ViewInject(R.id.first_into_viewpager)
	private ViewPager viewPager;
	private ArrayList<Fragment> fragmentList;
	private FirstIntoOneFragment oneFragement;
	private FirstIntoTwoFragment twoFragement;
	private FirstIntoThreeFragment threeFragement;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_first_into);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void findViewByID() {
		ViewUtils.inject(this);
	}

	@Override
	public void initData() {

		// The flag is written as soon as the screen is built, before any page is viewed, so
		// leaving early still counts.
		SharePreferenceUtils.WriteFristLogin(this);

		fragmentList = new ArrayList<Fragment>();
		oneFragement = new FirstIntoOneFragment();
		twoFragement = new FirstIntoTwoFragment();
		threeFragement = new FirstIntoThreeFragment();
		// Insertion order is page order, since the adapter indexes fragmentList by position.
		fragmentList.add(oneFragement);
		fragmentList.add(twoFragement);
		fragmentList.add(threeFragement);
		// The list must be filled before setAdapter because the adapter reads its size and items
		// right away.
		viewPager.setAdapter(new MyViewPagerAdapter(getSupportFragmentManager()));
		viewPager.setOnPageChangeListener(mOnPagerListener);
	}

	/**
	 * This field is set when the activity object is constructed, so it is non-null by the time
	 * initData attaches it.
	 */
	private ViewPager.OnPageChangeListener mOnPagerListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	};

	public class MyViewPagerAdapter extends FragmentPagerAdapter {

		public MyViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// The adapter hands back the prebuilt instances rather than creating new ones per
			// position.
			return fragmentList.get(position);
		}

		@Override
		public int getCount() {
			return fragmentList.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Titles are just the position as text, so the three pages read "0", "1" and "2".
			return "" + position;
		}
	}

}
