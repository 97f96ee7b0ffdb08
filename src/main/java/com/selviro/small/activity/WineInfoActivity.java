/*
 * Shows a wine's detail screen. initData fills three lists through their adapters with
 * default-constructed or empty entries, loads the stored member's avatar into the round head
 * image, and turns on a share icon in the title bar. Clicks arrive by two routes: the back button
 * and the two radio buttons go through onClick, which setListener registers, while the share icon,
 * the Chinese-name text and the head image use xUtils @OnClick methods wired when ViewUtils.inject
 * runs. The radio buttons swap between two sections via select, and the name and head taps open
 * other activities.
 */
package com.selviro.small.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.selviro.small.R;
import com.selviro.small.adapter.SameKindWineAdapter;
import com.selviro.small.adapter.WineInfoCommentAdapter;
import com.selviro.small.adapter.WineInfoHasOpenAdapter;
import com.selviro.small.base.BaseAdapterActivity;
import com.selviro.small.dto.UserDTO;
import com.selviro.small.dto.WineInfoCommentDTO;
import com.selviro.small.dto.WineInfoHasOpenDTO;
import com.selviro.small.utils.CustomDialog;
import com.selviro.small.utils.DownLoadImageView;
import com.selviro.small.utils.SharePreferenceUser;
import com.selviro.small.view.ListViewForScrollView;
import com.selviro.small.view.RoundImageView;

import java.util.ArrayList;

public class WineInfoActivity extends BaseAdapterActivity implements
		View.OnClickListener {
	@ViewInject(R.id.ll_title_left)
	private LinearLayout ll_title_left;
	@ViewInject(R.id.ll_title_right)
	private LinearLayout ll_title_right;
	@ViewInject(R.id.iv_title_right)
	private ImageView iv_title_right;

	@ViewInject(R.id.ratingbar)
	private RatingBar ratingbar;

	@ViewInject(R.id.wine_info_head_iv)
	private RoundImageView wine_info__head_iv;

	@ViewInject(R.id.wine_info_cn_name_tv)
	private TextView wine_info_cn_name_tv;
	@ViewInject(R.id.wine_info_en_name_tv)
	private TextView wine_info_en_name_tv;

	@ViewInject(R.id.wine_info_country_name_tv)
	private TextView wine_info_country_name_tv;
	@ViewInject(R.id.wine_info_city_name_tv)
	private TextView wine_info_city_name_tv;
	@ViewInject(R.id.wine_info_district_name_tv)
	private TextView wine_info_district_name_tv;

	@ViewInject(R.id.wine_info_score_tv)
	private TextView wine_info_score_tv;
	@ViewInject(R.id.wine_info_type_tv)
	private TextView wine_info_type_tv;
	@ViewInject(R.id.wine_info_occasion_tv)
	private TextView wine_info_occasion_tv;
	@ViewInject(R.id.wine_info_catering_tv)
	private TextView wine_info_catering_tv;

	@ViewInject(R.id.wine_info_retail_price_tv)
	private TextView wine_info_retail_price_tv;
	@ViewInject(R.id.wine_info_price_et)
	private EditText wine_info_price_et;

	@ViewInject(R.id.wine_info_buy_address_et)
	private EditText wine_info_buy_address_et;
	@ViewInject(R.id.wine_info_location_tv)
	private TextView wine_info_location_tv;
	@ViewInject(R.id.wine_info_varieties_tv)
	private TextView wine_info_varieties_tv;

	@ViewInject(R.id.wine_info_review_et)
	private EditText wine_info_review_et;

	@ViewInject(R.id.wine_info_scroll_view)
	private ScrollView wine_info_scroll_view;

	@ViewInject(R.id.wine_info_four_ll)
	private LinearLayout wine_info_four_ll;
	@ViewInject(R.id.wine_info_tips_ll)
	private LinearLayout wine_info_tips_ll;
	@ViewInject(R.id.rb_one)
	private RadioButton rb_one;
	@ViewInject(R.id.rb_two)
	private RadioButton rb_two;
	@ViewInject(R.id.lv_two)
	private ListViewForScrollView lv_two;
	@ViewInject(R.id.has_open_list)
	private ListViewForScrollView has_open_list;

	@ViewInject(R.id.comments_list)
	private ListViewForScrollView comments_list;

	ArrayList<WineInfoHasOpenDTO> mWineInfoHasOpenDTOs;
	WineInfoHasOpenAdapter mInfoHasOpenAdapter;

	ArrayList<WineInfoCommentDTO> mWineInfoCommentDTOs;
	WineInfoCommentAdapter mWineInfoCommentAdapter;

	@ViewInject(R.id.no_same_kind_wine_tv)
	private TextView no_same_kind_wine_tv;

	SameKindWineAdapter adapter;
	ArrayList<String> equalsdata;

	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so its views already exist when the base
		// class's onCreate runs.
		setContentView(R.layout.activity_wine_info);
		super.onCreate(savedInstanceState);

	}

	@Override
	public void findViewByID() {
		// Fills every @ViewInject field and binds the @OnClick methods of this activity. initData
		// and setListener both dereference these fields, so they rely on this having run first.
		ViewUtils.inject(this);
	}

	@Override
	public void initData() {
		((TextView) findViewById(R.id.title_tv))
				.setText(R.string.wine_info_text);

		// The right title slot is made visible and given the share icon, whose click opens the
		// dialog in share.
		ll_title_right.setVisibility(View.VISIBLE);
		iv_title_right.setVisibility(View.VISIBLE);
		iv_title_right.setBackgroundResource(R.mipmap.ico_title_shard);

		mWineInfoHasOpenDTOs = new ArrayList<WineInfoHasOpenDTO>();

		// Three default-constructed DTOs give the opened list three rows.
		mWineInfoHasOpenDTOs.add(new WineInfoHasOpenDTO());
		mWineInfoHasOpenDTOs.add(new WineInfoHasOpenDTO());
		mWineInfoHasOpenDTOs.add(new WineInfoHasOpenDTO());
		mInfoHasOpenAdapter = new WineInfoHasOpenAdapter(this,
				mWineInfoHasOpenDTOs);
		has_open_list.setAdapter(mInfoHasOpenAdapter);
		
		mWineInfoCommentDTOs = new ArrayList<WineInfoCommentDTO>();
		// Two default-constructed DTOs give the comments list two rows.
		mWineInfoCommentDTOs.add(new WineInfoCommentDTO());
		mWineInfoCommentDTOs.add(new WineInfoCommentDTO());
		mWineInfoCommentAdapter = new WineInfoCommentAdapter(this,mWineInfoCommentDTOs);
		comments_list.setAdapter(mWineInfoCommentAdapter);

		equalsdata = new ArrayList<String>();
		// Five empty strings give the same-kind list five rows.
		equalsdata.add("");
		equalsdata.add("");
		equalsdata.add("");
		equalsdata.add("");
		equalsdata.add("");
		adapter = new SameKindWineAdapter(this, equalsdata);
		lv_two.setAdapter(adapter);

		// When no member is stored, the head image keeps what the layout set. Otherwise the avatar
		// is downloaded with ico_def as its default image.
		UserDTO userDto = SharePreferenceUser.readShareMember(this);
		if (userDto != null) {
			DownLoadImageView.showImageView(this, wine_info__head_iv,
					R.mipmap.ico_def, userDto.getAvatar());
		}

		ratingbar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {
			}
		});
	}

	@Override
	public void setListener() {
		// Only these three views go through onClick; the other clickable views are bound by
		// @OnClick annotations during injection.
		ll_title_left.setOnClickListener(this);
		rb_one.setOnClickListener(this);
		rb_two.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.rb_one:
			select(true);
			break;
		case R.id.rb_two:
			select(false);
			break;
		case R.id.ll_title_left:
			finish();
			break;
		}
	}

	private void select(boolean b) {
		// The scroll view returns to the top first, so the newly shown section is seen from the
		// top of the page.
		wine_info_scroll_view.smoothScrollTo(0, 0);
		// true shows wine_info_four_ll and hides lv_two, and false does the reverse, so exactly
		// one of the two is visible after any call.
		if (b) {
			wine_info_four_ll.setVisibility(View.VISIBLE);
			lv_two.setVisibility(View.GONE);
		} else {
			wine_info_four_ll.setVisibility(View.GONE);
			lv_two.setVisibility(View.VISIBLE);
		}
	}

	@OnClick(R.id.iv_title_right)
	private void share(View view) {
		// dialog is a field rather than a local because the inner listener must reach it. It is
		// assigned before show, and the listener can only fire once the dialog is shown, so
		// dismiss acts on the assigned dialog.
		dialog = CustomDialog.tipsDialog(this, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	@OnClick(R.id.wine_info_location_tv)
	private void setWineLocation(View view) {
	}

	@OnClick(R.id.wine_info_varieties_tv)
	private void varietiesClick(View view) {

	}

	@OnClick(R.id.wine_info_cn_name_tv)
	private void shopNameClick(View view) {
		// A tap on the Chinese name opens WineKilnActivity with no extras.
		Intent intent = new Intent(this, WineKilnActivity.class);
		startActivity(intent);
	}

	@OnClick(R.id.wine_info_head_iv)
	private void wineInfoHeadClick(View view) {
		// Without a stored member there is no user id to pass, so the tap does nothing.
		if (SharePreferenceUser.readShareMember(this) == null) {
			return;
		}
		Intent intent = new Intent(this, ItsInfoActivity.class);
		// The member is read again here, and its id is sent under the "userID" extra to
		// ItsInfoActivity.
		intent.putExtra("userID", SharePreferenceUser.readShareMember(this)
				.getUsrid());
		startActivity(intent);
	}
}
