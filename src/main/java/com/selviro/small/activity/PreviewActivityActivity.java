/*
 * Shows a read-only preview of an activity passed in the launching Intent, together with the
 * signed-in user's avatar, nickname and level and a gallery of image paths with a row of indicator
 * dots. findViewByID fills the view fields, and initData and setListener then read those fields.
 * initData builds one indicator button per image, and the gallery's selection listener indexes
 * into those buttons. Tapping a gallery item opens LocImageShowActivity with the whole list and
 * the tapped position.
 */
package com.selviro.small.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.selviro.small.R;
import com.selviro.small.adapter.GalleryBitmapAdapter;
import com.selviro.small.base.BaseAdapterActivity;
import com.selviro.small.bean.ActivityBean;
import com.selviro.small.dto.UserDTO;
import com.selviro.small.utils.DownLoadImageView;
import com.selviro.small.utils.SharePreferenceUser;
import com.selviro.small.utils.StringUtils;

import java.util.ArrayList;

public class PreviewActivityActivity extends BaseAdapterActivity implements
		View.OnClickListener {
	@ViewInject(R.id.tv_activity_title)
	private TextView tv_activity_title;
	@ViewInject(R.id.tv_activity_content)
	private TextView tv_activity_content;
	@ViewInject(R.id.tv_start_time)
	private TextView tv_start_time;
	@ViewInject(R.id.tv_local_addr)
	private TextView tv_local_addr;
	@ViewInject(R.id.tv_activity_details_addres)
	private TextView tv_activity_details_addres;
	@ViewInject(R.id.tv_price)
	private TextView tv_price;

	@ViewInject(R.id.tv_people)
	private TextView tv_people;

	@ViewInject(R.id.tv_activity_wine)
	private TextView tv_activity_wine;

	@ViewInject(R.id.tv_gender)
	private TextView tv_gender;

	@ViewInject(R.id.tv_time)
	private TextView tv_time;

	@ViewInject(R.id.tv_activity_type_value)
	private TextView tv_activity_type_value;

	@ViewInject(R.id.ll_title_left)
	private LinearLayout ll_title_left;

	@ViewInject(R.id.ll_title_right)
	private LinearLayout ll_title_right;

	@ViewInject(R.id.iv_title_right)
	private ImageView iv_title_right;


	@ViewInject(R.id.civ_it_head)
	private ImageView civ_it_head;

	@ViewInject(R.id.tv_nickName)
	private TextView tv_nickName;

	@ViewInject(R.id.tv_level)
	private TextView tv_level;

	@ViewInject(R.id.gallery_adv_show)
	private Gallery gallery_adv_show;

	@ViewInject(R.id.radio_group)
	private RadioGroup radio_group;


	private UserDTO userDto;
	private ActivityBean bean;
	private ArrayList<String> bitmapList;
	private GalleryBitmapAdapter galleryAdapter;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so it is already in place when the annotated
		// views are looked up.
		setContentView(R.layout.activity_preview_activity);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void findViewByID() {
		// Fills every @ViewInject field from the current layout; those fields stay null until this
		// runs.
		ViewUtils.inject(this);
	}

	@Override
	public void initData() {
		TextView title_tv = (TextView) findViewById(R.id.title_tv);
		title_tv.setText(R.string.activity_preview_text);
		Intent intent=getIntent();
		// Without an "activity" extra, bean stays null and the content views keep whatever the
		// layout shows.
		if(intent.hasExtra("activity")){
			bean=(ActivityBean)intent.getSerializableExtra("activity");
			initActivityContent();
		}

		if(intent.hasExtra("bitmapList")){
			bitmapList=intent.getStringArrayListExtra("bitmapList");
		}else{
			bitmapList=new ArrayList<String>();
		}
		// Creates one indicator per image. With no "bitmapList" extra the list is empty, so the
		// group is cleared and left with no buttons.
		addGuideIntor(bitmapList.size());

		// The user profile comes from shared preferences; if none is stored, the header views keep
		// their layout defaults.
		userDto = SharePreferenceUser.readShareMember(this);

		if (userDto != null) {
			DownLoadImageView.showImageView(this, civ_it_head, com.selviro.small.R.mipmap.ico_def,
					userDto.getAvatar());

			if (!StringUtils.isEmpty(userDto.getNickName())) {
				tv_nickName.setText(userDto.getNickName());
			}
			if (userDto.getLevel() != null) {
				tv_level.setText(userDto.getLevel() + "");
			}
		}
		galleryAdapter = new GalleryBitmapAdapter(this, bitmapList);
		gallery_adv_show.setAdapter(galleryAdapter);
	}

	private void initActivityContent() {
		// Concatenating with "" turns a null field into the text "null" rather than throwing.
		tv_activity_title.setText(bean.getSubject()+"");
		tv_activity_content.setText(bean.getContent()+"");
		tv_start_time.setText(bean.getStartDate() + "");
		tv_local_addr.setText(bean.getAddr() + "");
		tv_activity_details_addres.setText(bean.getDetailAddr() + "");
		// A null amount means the activity is free; for example, an amount of 50 shows as "50元/人".
		if (bean.getAmount() != null) {
			tv_price.setText(bean.getAmount() + "元/人");
		} else {
			tv_price.setText("免费");
		}
		// A null quantity means there is no participant limit.
		if (bean.getQuantity() != null) {
			tv_people.setText(bean.getQuantity() + "人");
		} else {
			tv_people.setText("不限");
		}
		if (bean.getWines() == null) {
			tv_activity_wine.setText("");
		} else {
			tv_activity_wine.setText(bean.getWines());
		}
		// Maps each gender value to its string resource.
		switch (bean.getGender()) {
			case ALL:
				tv_gender.setText(R.string.unlimited_text);
				break;
			case BOY:
				tv_gender.setText(R.string.man_text);
				break;
			case GIRL:
				tv_gender.setText(R.string.woman_text);
				break;
		}
		// Maps each activity type to its string resource.
		switch (bean.getActivityType()) {
			case NORMAL:
				tv_activity_type_value.setText(R.string.default_not_text);
				break;
			case PARTY:
				tv_activity_type_value.setText(R.string.default_exhibition_text);
				break;
			case HOTEL:
				tv_activity_type_value.setText(R.string.default_hall_text);
				break;
		}
	}
	@Override
	public void setListener() {
		ll_title_left.setOnClickListener(this);
		gallery_adv_show.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Map the gallery position back onto the indicator buttons
				int currentIndex=position;
				// Wraps the position onto the indicator count; for example, position 7 with 3
				// images selects indicator 1. The size check keeps an empty list from causing a
				// division by zero.
				if(bitmapList != null&&bitmapList.size()!=0) {
					currentIndex =currentIndex%bitmapList.size();
				}
				// Looks up the child at the wrapped index and checks it by its id, which
				// addGuideIntor set equal to that index.
				radio_group.check(radio_group.getChildAt(currentIndex).getId());
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});


		gallery_adv_show.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				Intent intent=new Intent(PreviewActivityActivity.this,LocImageShowActivity.class);
				// Passes the raw gallery position, not the wrapped index used for the indicators.
				intent.putExtra("position", position);
				intent.putStringArrayListExtra("data",bitmapList);
				startActivity(intent);
			}

		});
	}

	@Override
	public void onClick(View view) {
		// Only the left title area is handled; it closes the screen.
		switch (view.getId()) {
		case R.id.ll_title_left: 
			finish();
			break;
		}
	}
	@SuppressLint("NewApi")
	private void addGuideIntor(int count) {
		radio_group.removeAllViews();
		for (int i = 0; i < count; i++) {
			RadioButton radioButton = new RadioButton(this);
			// The button id equals its index, which lets the selection listener check a button by
			// position.
			radioButton.setId(i);
			// A transparent button drawable hides the standard radio circle, so only the
			// background drawable shows the checked state.
			radioButton.setButtonDrawable(android.R.color.transparent);
			// Each dot is 20 by 20 pixels, with a 5 pixel gap on its left.
			RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(20, 20);
			params.leftMargin = 5;
			radioButton.setLayoutParams(params);
			radioButton.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.circle_radiobutton));
			radio_group.addView(radioButton);
		}
	}
}
