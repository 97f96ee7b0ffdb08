/*
 * Shows the cellar screen. initData sets a fixed title, shows a sort icon on the right of the
 * title bar and fills wine_kile_list with three empty-string rows through WineKilnAdapter.
 * ViewUtils.inject in findViewByID fills the annotated fields and wires both @OnClick methods: one
 * closes the screen and the other opens the sort popup.
 */
package com.selviro.small.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.selviro.small.R;
import com.selviro.small.adapter.WineKilnAdapter;
import com.selviro.small.base.BaseAdapterActivity;
import com.selviro.small.utils.RecommFriendUtils;

import java.util.ArrayList;

public class WineKilnActivity extends BaseAdapterActivity {

	@ViewInject(R.id.title_ll)
	private LinearLayout title_ll;
	@ViewInject(R.id.iv_title_right)
	private ImageView iv_title_right;
	@ViewInject(R.id.ll_title_right)
	private LinearLayout ll_title_right;

	@ViewInject(R.id.wine_kile_list)
	private ListView wine_kile_list;

	WineKilnAdapter adapter;
	ArrayList<String> strs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The layout is set before super.onCreate, so the views exist when the base class's
		// onCreate runs.
		setContentView(R.layout.activity_wine_kiln);

		super.onCreate(savedInstanceState);
	}

	@Override
	public void findViewByID() {
		ViewUtils.inject(this);
	}

	@Override
	public void initData() {

		((TextView) findViewById(R.id.title_tv)).setText("酒窖");
		ll_title_right.setVisibility(View.VISIBLE);
		iv_title_right.setVisibility(View.VISIBLE);
		iv_title_right.setBackgroundResource(R.mipmap.ico_title_sel);

		strs = new ArrayList<String>();
		strs.add("");
		strs.add("");
		strs.add("");

		adapter = new WineKilnAdapter(this, strs);
		wine_kile_list.setAdapter(adapter);
	}

	@OnClick(R.id.ll_title_left)
	private void finish(View view) {
		finish();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			}
		}
	};

	@OnClick(R.id.iv_title_right)
	private void sortingOnClick(View view) {
		// Opens the two-option popup anchored at the sort icon and hands it this screen's handler.
		RecommFriendUtils.showTwoPopwindow(this, handler, iv_title_right);
	}
}
