/*
 * Main screen with four tab buttons. The first three switch among the home, culture and go
 * fragments, which share one container; the fourth hides all three and shows the inline "mine"
 * panel of shortcuts. showTab does the switching in one fragment transaction and recolours the tab
 * labels, and mineClick maps each shortcut button to the screen it opens. The static isExist flag
 * is true from onCreate until onDestroy of an instance.
 */
package com.selviro.small.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.selviro.small.R;
import com.selviro.small.base.BaseAdapterActivity;
import com.selviro.small.fragment.DreakGoFragment;
import com.selviro.small.fragment.HomeFragment;
import com.selviro.small.fragment.LiquorCultureFragment;

/**
 * 主页面：首页、酒文化、去喝酒三个标签页，加上"我的"页（各个个人入口）
 */
public class MainActivity extends BaseAdapterActivity {

	/**
	 * True from onCreate until onDestroy; MyReceiver reopens this screen instead of the welcome
	 * screen while it is true.
	 */
	public static boolean isExist = false;

	// 标签按钮，下标即页序号，最后一个是"我的"
	private static final int[] TABS = { R.id.tv_tab_home, R.id.tv_tab_culture, R.id.tv_tab_go, R.id.tv_tab_mine };

	@ViewInject(R.id.ll_main_mine)
	private LinearLayout ll_main_mine;

	private Fragment[] fragments;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Raised before the base class builds the screen.
		isExist = true;
		setContentView(R.layout.main_tabs);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isExist = false;
	}

	@Override
	public void findViewByID() {
		ViewUtils.inject(this);
	}

	@Override
	public void initData() {
		// Three fragments for four tabs: tab index 3 equals fragments.length and selects the mine
		// panel instead of a fragment.
		fragments = new Fragment[] { new HomeFragment(), new LiquorCultureFragment(), new DreakGoFragment() };
		showTab(0);
	}

	@Override
	public void setListener() {
	}

	@OnClick({ R.id.tv_tab_home, R.id.tv_tab_culture, R.id.tv_tab_go, R.id.tv_tab_mine })
	private void tabClick(View v) {
		// Searches TABS for the clicked id and uses its position as the page index. For example,
		// tv_tab_go sits at 2 and shows fragments[2].
		for (int i = 0; i < TABS.length; i++) {
			if (TABS[i] == v.getId()) {
				showTab(i);
			}
		}
	}

	/**
	 * Shows page index: a fragment is added the first time it is shown and only hidden afterwards;
	 * index fragments.length is the "mine" page.
	 */
	private void showTab(int index) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < fragments.length; i++) {
			if (i == index) {
				// A fragment is added only the first time it is shown and only shown or hidden
				// after that; adding a fragment that is already added makes the fragment manager
				// throw.
				if (!fragments[i].isAdded()) {
					ft.add(R.id.fl_main_content, fragments[i]);
				}
				ft.show(fragments[i]);
			} else if (fragments[i].isAdded()) {
				ft.hide(fragments[i]);
			}
		}
		ft.commit();
		// Example: index 3 hides all three fragments and makes ll_main_mine visible; indexes 0 to
		// 2 hide the panel.
		ll_main_mine.setVisibility(index == fragments.length ? View.VISIBLE : View.GONE);
		// Recolours every tab label, the mine tab included, so only the selected one has the
		// highlight colour.
		for (int i = 0; i < TABS.length; i++) {
			((TextView) findViewById(TABS[i])).setTextColor(i == index ? 0xFF9B1B30 : 0xFF666666);
		}
	}

	@OnClick({ R.id.tv_mine_info, R.id.tv_mine_friend, R.id.tv_mine_group, R.id.tv_mine_essay, R.id.tv_mine_collect,
			R.id.tv_mine_activity, R.id.tv_mine_cabinet, R.id.tv_mine_message, R.id.tv_mine_share, R.id.tv_mine_setting })
	private void mineClick(View v) {
		// Ten ids are bound and nine have their own case, so only tv_mine_setting reaches the
		// default branch and opens SettingActivity.
		Class<?> screen;
		switch (v.getId()) {
		case R.id.tv_mine_info:
			screen = MyInfoActivity.class;
			break;
		case R.id.tv_mine_friend:
			screen = MyWineFriendActivity.class;
			break;
		case R.id.tv_mine_group:
			screen = MyGroupActivity.class;
			break;
		case R.id.tv_mine_essay:
			screen = MyEssayActivity.class;
			break;
		case R.id.tv_mine_collect:
			screen = MyCollectActivity.class;
			break;
		case R.id.tv_mine_activity:
			screen = MyActivityActivity.class;
			break;
		case R.id.tv_mine_cabinet:
			screen = MyWineCabinetActivity.class;
			break;
		case R.id.tv_mine_message:
			screen = MyMessageActivity.class;
			break;
		case R.id.tv_mine_share:
			screen = ShardActivity.class;
			break;
		default:
			screen = SettingActivity.class;
			break;
		}
		startActivity(new Intent(this, screen));
	}
}
