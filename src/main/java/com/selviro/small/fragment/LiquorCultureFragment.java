/*
 * Builds the wine-culture home screen: a list whose header holds a carousel Gallery with one
 * radio-button dot per slide, above five fixed rows built locally. initData creates the dialog and
 * network client, adds the header, sets a WineAdapter with the fixed rows, then requests the home
 * data. On success the slides are appended and the dots rebuilt to match their count, and the
 * channel entries replace channelList. A slide tap opens article or activity details by type, and
 * selecting a slide checks the dot with the same index.
 */
package com.selviro.small.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.selviro.small.R;
import com.selviro.small.activity.DefaultActivityDetailsActivity;
import com.selviro.small.activity.DefaultWineDetailsTwoActivity;
import com.selviro.small.activity.LoginActivity;
import com.selviro.small.activity.WineCultureActivity;
import com.selviro.small.adapter.GalleryWineAdapter;
import com.selviro.small.adapter.WineAdapter;
import com.selviro.small.base.BaseAdapterFragment;
import com.selviro.small.dto.MessageDTO;
import com.selviro.small.dto.WineCarouselDTO;
import com.selviro.small.dto.WineHomeDTO;
import com.selviro.small.entity.Channel;
import com.selviro.small.entity.WineImageEntity;
import com.selviro.small.enums.ReturnCodeType;
import com.selviro.small.net.DefaultCallBackListener;
import com.selviro.small.net.OxBixNetEnginClient;
import com.selviro.small.net.SelviroRequestCallBack;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class LiquorCultureFragment extends BaseAdapterFragment implements View.OnClickListener {

	@ViewInject(R.id.ll_title_left)
	private LinearLayout ll_title_left;
	@ViewInject(R.id.title_tv)
	private TextView title_tv;
	@ViewInject(R.id.list_view)
	private ListView mListView;

	private AlertDialog alertDialog;
	OxBixNetEnginClient netEnginClient;
	@ViewInject(R.id.gallery_adv_show)
	private Gallery gallery_adv_show;
	@ViewInject(R.id.radio_group)
	private RadioGroup radio_group;
	// 轮播图集合
	private List<WineCarouselDTO> gallerylist;
	// 酒文化栏目集合
	private List<Channel> channelList;
	private GalleryWineAdapter galleryAdapter;

	private ArrayList<ArrayList<ImageView>> mImageViews;

	/**
	 * Passed to WineAdapter; it casts the clicked view's tag to String, so a non-String tag throws
	 * ClassCastException.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(mActivity, WineCultureActivity.class);
			LogUtils.e("tag为：："+(String)v.getTag());
			intent.putExtra("channel", (String) v.getTag());
			mActivity.startActivity(intent);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return initView(inflater, R.layout.fragment_liquor_culture_two);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void initData() {

		alertDialog = new AlertDialog.Builder(mActivity).create();
		netEnginClient = new OxBixNetEnginClient();

		ll_title_left.setVisibility(View.GONE);
		title_tv.setText(R.string.liquor_culture_text);
		// The header goes in before setAdapter, since ListView before API 19 rejects addHeaderView
		// once an adapter is set.
		mListView.addHeaderView(initHeadView());
		WineAdapter mAdapter = new WineAdapter(mActivity, listener);
		mListView.setAdapter(mAdapter);
		mAdapter.setList(initImage());

		initNet();
	}

	private View initHeadView() {
		View view = LayoutInflater.from(mActivity).inflate(R.layout.item_wine_header, null);
		// Binds this fragment's @ViewInject fields against the header layout, so gallery_adv_show
		// and radio_group used just below point at views inside it.
		ViewUtils.inject(this, view);

		gallerylist = new ArrayList<WineCarouselDTO>();

		// The slide list is still empty here, so this only clears the dot group; the real dots are
		// added when the home data arrives.
		addGuideIntor(gallerylist.size());
		galleryAdapter = new GalleryWineAdapter(mActivity, gallerylist);
		gallery_adv_show.setAdapter(galleryAdapter);

		channelList = new ArrayList<Channel>();
		return view;
	}

	/**
	 * Builds the five fixed rows, each pairing two drawables with two string resources.
	 */
	private ArrayList<WineImageEntity> initImage() {
		ArrayList<WineImageEntity> list = new ArrayList<WineImageEntity>();

		list.add(new WineImageEntity(mActivity, R.drawable.ic_wine_resoure, R.drawable.ico_wine_make,
				R.string.wine_resoure_text, R.string.wine_make_text));

		list.add(new WineImageEntity(mActivity, R.drawable.ico_wine_examine, R.drawable.ico_wine_match,
				R.string.wine_examine_text, R.string.wine_match_text));

		list.add(new WineImageEntity(mActivity, R.drawable.ico_wine_hleath, R.drawable.ico_wine_save,
				R.string.wine_hleath_text, R.string.wine_save_text));

		list.add(new WineImageEntity(mActivity, R.drawable.ico_wine_collect, R.drawable.ico_wine_cheats,
				R.string.wine_collect_text, R.string.wine_cheats_text));

		list.add(new WineImageEntity(mActivity, R.drawable.ico_wine_address, R.drawable.ico_wine_tattle,
				R.string.wine_address_text, R.string.wine_tattle_text));
		return list;
	}

	@Override
	public void setListener() {

		gallery_adv_show.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				WineCarouselDTO dto = (WineCarouselDTO) parent.getAdapter().getItem(position);
				String type = dto.getType();
				// A null type is replaced with "" because a switch on a null String throws
				// NullPointerException.
				if (type == null) {
					type = "";
				}
				LogUtils.e("dto.getLink()" + dto.getLink());
				// Only the ARTICLE and ACTIVITY links below are parsed as numbers.
				LogUtils.e("Integer.getInteger(dto.getLink())" + dto.getLink());
				switch (type) {
				case "ARTICLE":
					Intent intent = new Intent(mActivity, DefaultWineDetailsTwoActivity.class);
					// A link that is null or not numeric makes parseInt throw
					// NumberFormatException here.
					intent.putExtra("data", Integer.parseInt(dto.getLink()));
					startActivity(intent);
					break;
				case "ACTIVITY":
					Intent intentA = new Intent(mActivity, DefaultActivityDetailsActivity.class);
					intentA.putExtra("data", Integer.parseInt(dto.getLink()));
					startActivity(intentA);
					break;
				default:
					break;
				}
			}
		});
		gallery_adv_show.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Maps a position past the end of the slide list back into range: with 3 slides,
				// position 7 becomes 7 % 3 = 1.
				position = (gallerylist != null && gallerylist.size() != 0 && position >= gallerylist.size()) ? position
						% gallerylist.size() : position;
				// Works because addGuideIntor gives each dot its own index as its id.
				radio_group.check(radio_group.getChildAt(position).getId());
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}

	@Override
	public void onClick(View view) {
		view.getId();
	}

	private void initNet() {
		Type type = new TypeToken<WineHomeDTO>() {
		}.getType();
		// The response is parsed as WineHomeDTO, which is the only type EssayListListener acts on.
		netEnginClient.getWineHome(new SelviroRequestCallBack(new EssayListListener(), type));
	}

	@SuppressLint("NewApi")
	private void addGuideIntor(int size) {
		radio_group.removeAllViews();
		for (int i = 0; i < size; i++) {
			RadioButton radioButton = new RadioButton(mActivity);
			radioButton.setId(i);
			radioButton.setButtonDrawable(android.R.color.transparent);
			RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(20, 20);
			params.leftMargin = 5;
			radioButton.setLayoutParams(params);
			radioButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_radiobutton));
			radio_group.addView(radioButton);
		}
	}

	class EssayListListener extends DefaultCallBackListener<String> {

		@Override
		public void onStart() {

		}

		@Override
		public void onSuccess(MessageDTO rp) {
			if (rp instanceof WineHomeDTO) {
				WineHomeDTO dto = (WineHomeDTO) rp;
				ReturnCodeType type = ReturnCodeType.getType(dto.getReturnCode());
				switch (type) {
				case SUCCEE:
					if (dto.getIndex() != null) {
						// New slides are appended to gallerylist, and the dots are rebuilt from
						// its new total so their count matches the slides.
						gallerylist.addAll(dto.getIndex());
						addGuideIntor(gallerylist.size());
						galleryAdapter.notifyDataSetChanged();

						// channelList is replaced rather than extended, and only when the response
						// carries carousel entries.
						channelList.clear();
						channelList.addAll(dto.getChannel());
					}
					break;
				case TOKEN:
					Toast.makeText(mActivity, R.string.return_login_past_Text, Toast.LENGTH_SHORT).show();
					Intent intentL = new Intent(mActivity, LoginActivity.class);
					startActivity(intentL);
					break;
				case FAIL:
					Toast.makeText(mActivity, R.string.return_fail_text, Toast.LENGTH_SHORT).show();
					break;
				default:
					Toast.makeText(mActivity, "未知错误,returnCode:" + dto.getReturnCode(), Toast.LENGTH_SHORT).show();
					break;
				}
			}
		}

		@Override
		public void onFailure(Exception ex) {
		}
	}

}
