/*
 * Shows a map of activities loaded from a Baidu cloud geotable around a centre point, filtered by
 * activity type and date, and opens an activity's details or the release flow from there. A centre
 * comes from the device fix (locate), a chosen address suggestion, a geocoded search result, or
 * the screen centre after the user pans. Each centre goes through showMyLocationLayler, which
 * clears the map, moves the camera and starts a 5000 m nearby cloud search. onGetSearchResult then
 * draws the filtered markers and re-arms panning. Tapping a marker loads that activity from the
 * server and fills a popup.
 */
package com.selviro.small.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.cloud.CloudListener;
import com.baidu.mapapi.cloud.CloudManager;
import com.baidu.mapapi.cloud.CloudPoiInfo;
import com.baidu.mapapi.cloud.CloudSearchResult;
import com.baidu.mapapi.cloud.DetailSearchResult;
import com.baidu.mapapi.cloud.LocalSearchInfo;
import com.baidu.mapapi.cloud.NearbySearchInfo;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.selviro.small.R;
import com.selviro.small.activity.ItsInfoActivity;
import com.selviro.small.activity.LoginActivity;
import com.selviro.small.activity.ReleaseActivityTwoActivity;
import com.selviro.small.activity.SreachActivityActivity;
import com.selviro.small.adapter.LenovoAddAdapter;
import com.selviro.small.base.BaseAdapterFragment;
import com.selviro.small.dto.ActivityDTO;
import com.selviro.small.dto.MessageDTO;
import com.selviro.small.dto.UserDTO;
import com.selviro.small.enums.ActivityType;
import com.selviro.small.enums.ReturnCodeType;
import com.selviro.small.net.DefaultCallBackListener;
import com.selviro.small.net.OxBixNetEnginClient;
import com.selviro.small.net.SelviroRequestCallBack;
import com.selviro.small.utils.ActivityUtils;
import com.selviro.small.utils.DialogAdapter;
import com.selviro.small.utils.DownLoadImageView;
import com.selviro.small.utils.LoginUtils;
import com.selviro.small.utils.SharePreferenceUser;
import com.selviro.small.utils.StringUtils;
import com.selviro.small.view.CircleImageView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DreakGoFragment extends BaseAdapterFragment implements View.OnClickListener, CloudListener, OnGetGeoCoderResultListener, OnGetSuggestionResultListener {

	@ViewInject(R.id.ll_title_left)
	private LinearLayout ll_title_left;
	@ViewInject(R.id.ll_title_right)
	private LinearLayout ll_title_right;
	@ViewInject(R.id.iv_title_right)
	private ImageView iv_title_right;
	@ViewInject(R.id.iv_locate)
	private ImageView iv_locate;
	@ViewInject(R.id.title_tv)
	private TextView title_tv;
	@ViewInject(R.id.iv_click)
	private ImageView iv_click;
	@ViewInject(R.id.ll_go_wine)
	private LinearLayout ll_go_wine;
	@ViewInject(R.id.ll_exhibition)
	private LinearLayout ll_exhibition;
	@ViewInject(R.id.ll_hall)
	private LinearLayout ll_hall;

	@ViewInject(R.id.lv_lenovo)
	private ListView lv_lenovo;
	@ViewInject(R.id.et_address)
	private EditText et_address;
	@ViewInject(R.id.rl_rl_size)
	private RelativeLayout rl_rl_size;
	@ViewInject(R.id.ll_map_view)
	private LinearLayout ll_map_view;

	@ViewInject(R.id.ck_type_not)
	private CheckBox ck_type_not;
	@ViewInject(R.id.ck_type_exhibition)
	private CheckBox ck_type_exhibition;
	@ViewInject(R.id.ck_type_hall)
	private CheckBox ck_type_hall;

	private LenovoAddAdapter lenovoAdapter;
	private List<SuggestionResult.SuggestionInfo> lenovoList;

	private BaiduMap baiduMap;

	/**
	 * Set to true only by the timer in onGetSearchResult (or by a null location in
	 * showMyLocationLayler). It lets exactly one finished pan start a new search, after which
	 * onMapStatusChangeFinish sets it back to false.
	 */
	private boolean isStart = false;
	private MapView bmapView;
	private BitmapDescriptor bdA = BitmapDescriptorFactory.fromResource(R.mipmap.icon_marka);
	BitmapDescriptor bdNo = BitmapDescriptorFactory.fromResource(R.mipmap.ico_mack_no);
	BitmapDescriptor bdYes = BitmapDescriptorFactory.fromResource(R.mipmap.ico_mack_yes);
	/**
	 * The latest fix from MyLocationListenner. It is never reset to null, so once one fix has
	 * arrived, locate uses the last known fix at once.
	 */
	private BDLocation myLocation;
	private LocationClient mLocClient;
	/**
	 * Pixel centre of the map view, measured once after the first layout. It stays null until
	 * then, which is why onResume calls locate while it is null.
	 */
	private Point point = null;
	private AlertDialog alertDialog;
	private UserDTO userDto;
	OxBixNetEnginClient netEnginClient;
	/**
	 * Coordinate of the latest centre passed to showMyLocationLayler or locate. initCheckActivity
	 * reloads markers around it, and releaseActivity geocodes it.
	 */
	LatLng lastll;

	private View view;
	private UiSettings mUiSettings = null;
	GeoCoder mSearch = null;
	private SuggestionSearch mSuggestionSearch = null;// 搜索建议
	/**
	 * NORMAL means "show every type"; PARTY or HOTEL restricts markers to cloud entries whose
	 * actType string matches.
	 */
	private ActivityType activityType = ActivityType.NORMAL;
	private String AddressName;// 地址名字
	/**
	 * Milliseconds date chosen on the search screen, or 0 when none is chosen. locate resets it to
	 * 0, and onGetSearchResult treats values below 10 as "no date".
	 */
	private long timeDate = 0;
	private String AddressL;// 地址坐标
	/**
	 * Used for the one-second re-arm delay in onGetSearchResult.
	 */
	private Handler handler = new Handler();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return initView(inflater, R.layout.fragment_dreak_go);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void initData() {

		userDto = SharePreferenceUser.readShareMember(mActivity);

		alertDialog = new AlertDialog.Builder(mActivity).create();
		netEnginClient = new OxBixNetEnginClient();

		ll_title_left.setVisibility(View.GONE);
		ll_title_right.setVisibility(View.VISIBLE);

		iv_title_right.setBackgroundResource(R.mipmap.ico_sreach);
		title_tv.setText(R.string.dreak_go_text);
		lenovoList = new ArrayList<SuggestionResult.SuggestionInfo>();
		lenovoAdapter = new LenovoAddAdapter(mActivity, lenovoList);
		lv_lenovo.setAdapter(lenovoAdapter);
		BaiduMapOptions op = new BaiduMapOptions();
		op.zoomControlsEnabled(false);
		bmapView = new MapView(mActivity, op);
		LinearLayout.LayoutParams param_s = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		ll_map_view.addView(bmapView, param_s);
		baiduMap = bmapView.getMap();
		baiduMap.setMyLocationEnabled(true);
		mLocClient = new LocationClient(mActivity); // 实例化LocationClient类
		mLocClient.registerLocationListener(new MyLocationListenner()); // 注册监听函数
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 是否打开GPS
		option.setCoorType("bd09ll"); // 设置返回值的坐标类型。
		option.setScanSpan(5000); // 设置定位请求的间隔时间为5000ms
		option.setAddrType("all");
		mLocClient.setLocOption(option);
		mLocClient.start();
		if (mLocClient != null && !mLocClient.isStarted()) {
			mLocClient.requestLocation();
		}
		// Registers this fragment as the listener of the shared CloudManager singleton. onDestroy
		// tears that singleton down again.
		CloudManager.getInstance().init(this);
		// Gives the location client three seconds to produce a fix before the first centring.
		// locate keeps polling every ten seconds if no fix has arrived yet.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				locate();
			}
		}, 3000);
		mUiSettings = baiduMap.getUiSettings();
		MapStatus mMapStatus = new MapStatus.Builder().zoom(15).build();
		// 改变地图状态
		baiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(mMapStatus));
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);

		mSuggestionSearch = SuggestionSearch.newInstance();
		mSuggestionSearch.setOnGetSuggestionResultListener(this);

		baiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {

			@Override
			public void onMapStatusChangeStart(MapStatus mapStatus) {
			}

			// When a pan settles and isStart is armed, converts the screen centre to a coordinate
			// and searches around it. A move that settles while the flag is off, such as the
			// camera animation started by showMyLocationLayler within the following second, is
			// ignored.
			@Override
			public void onMapStatusChangeFinish(MapStatus mapStatus) {
				if (point != null && baiduMap != null && baiduMap.getProjection() != null) {
					LatLng latlng = baiduMap.getProjection().fromScreenLocation(point);
					if (latlng != null) {
						BDLocation bdLocation = new BDLocation();
						bdLocation.setLatitude(latlng.latitude);
						bdLocation.setLongitude(latlng.longitude);
						LogUtils.e(bdLocation.getLongitude() + "," + bdLocation.getLatitude());
						if (isStart) {
							if (bdLocation != null) {
								isStart = false;
								showMyLocationLayler(false, bdLocation);
							}
						}
					}
				}

			}

			@Override
			public void onMapStatusChange(MapStatus mapStatus) {
			}
		});
	}

	/**
	 * Rounds to the nearest pixel for positive input; for example, 10 dp at density 2.0 gives 10 ×
	 * 2.0 + 0.5 = 20.5, which is truncated to 20.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	@Override
	public void setListener() {

		ll_title_right.setOnClickListener(this);
		iv_locate.setOnClickListener(this);
		iv_click.setOnClickListener(this);
		ll_go_wine.setOnClickListener(this);
		ll_exhibition.setOnClickListener(this);
		ll_hall.setOnClickListener(this);

		// Markers carry their activity id in the extra bundle set in onGetSearchResult. Returning
		// true marks the tap as handled.
		baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker markers) {
				Bundle bundle = markers.getExtraInfo();
				if (bundle == null) {
					Toast.makeText(mActivity, "空值", Toast.LENGTH_SHORT).show();
				} else if (!bundle.containsKey("actid")) {
					Toast.makeText(mActivity, "不包含", Toast.LENGTH_SHORT).show();
				} else {
					int actid = bundle.getInt("actid");
					initNet(actid);
				}
				return true;
			}

		});
		// The listener removes itself on the first call, so the centre point is captured from the
		// first measured size only.
		bmapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				bmapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				point = new Point(bmapView.getMeasuredWidth() / 2, bmapView.getMeasuredHeight() / 2);
			}
		});
		lv_lenovo.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				// A chosen suggestion with a coordinate re-centres and searches there, then
				// empties the list. Suggestions without a coordinate are ignored and the list
				// stays open.
				SuggestionResult.SuggestionInfo info = (SuggestionResult.SuggestionInfo) parent.getAdapter().getItem(position);
				BDLocation bdLocation = new BDLocation();
				if (info != null && info.pt != null) {
					bdLocation.setLatitude(info.pt.latitude);
					bdLocation.setLongitude(info.pt.longitude);
					LogUtils.e(bdLocation.getLongitude() + "," + bdLocation.getLatitude());
					if (bdLocation != null) {
						showMyLocationLayler(false, bdLocation);
					}
					lenovoList.clear();
					lenovoAdapter.notifyDataSetChanged();
				}
			}
		});
		et_address.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence cs, int start, int before, int count) {
				if (cs != null && cs.length() > 0) {
					mSuggestionSearch.requestSuggestion((new SuggestionSearchOption()).keyword(cs.toString()).city(""));
					Log.e("tag", "开始搜索");
				} else {
					lenovoList.clear();
					lenovoAdapter.notifyDataSetChanged();
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.ll_go_wine:
			activityType = ActivityType.NORMAL;
			initCheckActivity();
			break;
		case R.id.ll_exhibition:
			activityType = ActivityType.PARTY;
			initCheckActivity();

			break;
		case R.id.ll_hall:
			activityType = ActivityType.HOTEL;
			initCheckActivity();

			break;
		case R.id.iv_locate:
			locate();
			break;
		case R.id.iv_click:
			releaseActivity();

			break;
		case R.id.ll_title_right:
			sreachAdress();
			break;
		default:
			break;
		}
	}

	/**
	 * Keeps exactly one of the three type checkboxes ticked to mirror activityType, then repeats
	 * the nearby search at lastll so the new filter takes effect.
	 */
	private void initCheckActivity() {
		switch (activityType) {
		case NORMAL:
			ck_type_not.setChecked(true);
			ck_type_exhibition.setChecked(false);
			ck_type_hall.setChecked(false);
			break;
		case PARTY:
			ck_type_not.setChecked(false);
			ck_type_exhibition.setChecked(true);
			ck_type_hall.setChecked(false);
			break;
		case HOTEL:
			ck_type_not.setChecked(false);
			ck_type_exhibition.setChecked(false);
			ck_type_hall.setChecked(true);
			break;
		default:
			break;
		}
		if (lastll != null) {
			BDLocation bdLocation = new BDLocation();
			bdLocation.setLatitude(lastll.latitude);
			bdLocation.setLongitude(lastll.longitude);
			LogUtils.e(bdLocation.getLongitude() + "," + bdLocation.getLatitude());
			if (bdLocation != null) {
				isStart = false;
				showMyLocationLayler(false, bdLocation);
			}
		}

	}

	private void sreachAdress() {
		Intent intent = new Intent(mActivity, SreachActivityActivity.class);
		startActivityForResult(intent, 100);
	}

	/**
	 * Queries the geotable by region name. Its results arrive in onGetSearchResult, the same
	 * callback as the nearby search.
	 */
	private void getActivity(String region) {
		LocalSearchInfo info = new LocalSearchInfo();
		info.ak = "YOUR_BAIDU_AK";
		info.geoTableId = 124657;
		info.tags = "";
		info.region = region;
		CloudManager.getInstance().localSearch(info);

	}

	/**
	 * A missing user, an empty token or a token equal to the fixed literal checked here shows the
	 * login popup. Otherwise the current centre is reverse-geocoded, and onGetReverseGeoCodeResult
	 * opens the release screen.
	 */
	private void releaseActivity() {
		if (userDto == null || StringUtils.isEmpty(userDto.getToken()) || "123456789".equals(userDto.getToken())) {
			LoginUtils.showPopwindow(mActivity);
		} else {
			if (lastll != null) {
				// Kept in selll so the reverse-geocode callback sends the same coordinate that was
				// looked up, even if lastll changes before the result returns.
				selll = lastll;
				mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(lastll));
			}
		}

	}

	/**
	 * Polls every ten seconds until a fix exists, then stops location updates and centres on the
	 * fix with a nearby search.
	 */
	private void locate() {
		// A poll still pending once the fragment is gone ends here.
		if (!isAdded()) return;
		timeDate = 0;
		// While paused the client stays stopped; onResume starts it again.
		if (!mLocClient.isStarted() && isResumed()) {
			mLocClient.start();
		}
		if (myLocation == null) {
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					locate();
				}
			}, 10 * 1000);
		} else {
			mLocClient.stop();
			lastll = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());
			isStart = false;
			showMyLocationLayler(true, myLocation);
		}

	}

	/**
	 * The single entry point for re-centring. A null location or a missing map only arms isStart,
	 * so the next settled pan performs the search instead. The isLoc argument does not change the
	 * behaviour.
	 */
	private void showMyLocationLayler(boolean isLoc, BDLocation bDlocation) {
		if (bDlocation != null && baiduMap != null) {
			isStart = false;
			baiduMap.clear();
			lastll = new LatLng(bDlocation.getLatitude(), bDlocation.getLongitude());
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(lastll);
			baiduMap.animateMapStatus(u);

			NearbySearchInfo info = new NearbySearchInfo();
			info.ak = "YOUR_BAIDU_AK";
			info.geoTableId = 124657;
			info.radius = 5000;
			// The cloud search expects "longitude,latitude", which is the reverse of the LatLng
			// field order.
			info.location = bDlocation.getLongitude() + "," + bDlocation.getLatitude();
			CloudManager.getInstance().nearbySearch(info);
		} else {
			isStart = true;
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		bmapView.onPause();
		if (mLocClient != null) {
			mLocClient.stop();
		}
	}

	/**
	 * Setting the address text to empty also fires onTextChanged with an empty string, which
	 * clears the suggestion list a second time.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (!mLocClient.isStarted()) {
			mLocClient.start();
		}
		if (point == null) {
			locate();
		}
		bmapView.onResume();
		et_address.setText("");
		lenovoList.clear();
		lenovoAdapter.notifyDataSetChanged();
	}

	/**
	 * Location updates stop before the map and the descriptors are released, and the map view is
	 * destroyed last, after all overlays and search objects are gone.
	 */
	@Override
	public void onDestroy() {
		if (mLocClient != null) {
			mLocClient.stop();
		}
		baiduMap.setMyLocationEnabled(false);
		baiduMap.clear();
		bdA.recycle();
		bdNo.recycle();
		bdYes.recycle();
		mSearch.destroy();
		mSuggestionSearch.destroy();
		CloudManager.getInstance().destroy();
		bmapView.onDestroy();
		bmapView = null;
		super.onDestroy();
	}

	/**
	 * Handles the result of sreachAdress (request 100), accepted only with result code 200. The
	 * returned address is geocoded, and its timeDate drives the date filter in onGetSearchResult.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 100 && resultCode == 200) {
			if (data != null && data.hasExtra("data")) {
				String address = data.getStringExtra("data");
				timeDate = data.getLongExtra("timeDate", 0);
				mSearch.geocode(new GeoCodeOption().city("").address(address));
			}
		}
	}

	/**
	 * Fetches one activity by id with the stored user's token; the response is parsed as
	 * ActivityDTO and handled by ActivityDetailsListener.
	 */
	private void initNet(int relID) {
		Type type = new TypeToken<ActivityDTO>() {
		}.getType();
		UserDTO userDto = SharePreferenceUser.readShareMember(mActivity);

		netEnginClient.getActivity(userDto.getToken(), null, relID,
				new SelviroRequestCallBack(new ActivityDetailsListener(), type));
	}

	/**
	 * Shows a loading dialog on start and closes it on success. Only SUCCEE opens the detail
	 * popup; TOKEN sends the user to the login screen.
	 */
	class ActivityDetailsListener extends DefaultCallBackListener<String> {

		@Override
		public void onStart() {
			DialogAdapter.createDialog(alertDialog, mActivity, netEnginClient, R.string.login_load_text, true);
		}

		@Override
		public void onSuccess(MessageDTO rp) {
			alertDialog.cancel();
			if (rp instanceof ActivityDTO) {
				final ActivityDTO dto = (ActivityDTO) rp;
				ReturnCodeType type = ReturnCodeType.getType(dto.getReturnCode());

				switch (type) {
				case SUCCEE:

					// The popup view is stored in the field view, which initView(ActivityDTO)
					// reads its child views from.
					view = ActivityUtils.showPopwindow(mActivity, dto.getActid());
					initView(dto);
					break;
				case TOKEN:
					Toast.makeText(mActivity, R.string.return_login_past_Text, Toast.LENGTH_SHORT).show();
					Intent intentL = new Intent(mActivity, LoginActivity.class);
					startActivity(intentL);
					break;
				case FAIL:
					Toast.makeText(mActivity, R.string.return_fail_text, Toast.LENGTH_SHORT).show();
					break;
				case NOTEXIST:
					Toast.makeText(mActivity, R.string.return_not_exist_text, Toast.LENGTH_SHORT).show();
					break;
				default:
					Toast.makeText(mActivity, "未知错误,returnCode:" + dto.getReturnCode(), Toast.LENGTH_SHORT).show();
					break;
				}
			}
		}
	}

	/**
	 * Fills the popup's views from the activity. The time line takes the part of startDate before
	 * its first space with '-' replaced by '.', then the part after that space, then the part of
	 * stopDate after its first space; for example "A-B-C T1" and "D T2" give "A.B.C T1——T2".
	 */
	private void initView(final ActivityDTO dto) {
		CircleImageView civ_my_head = (CircleImageView) view.findViewById(R.id.civ_my_head);
		TextView tv_nickName = (TextView) view.findViewById(R.id.tv_nickName);
		TextView tv_level = (TextView) view.findViewById(R.id.tv_level);
		TextView tv_signature = (TextView) view.findViewById(R.id.tv_signature);
		TextView tv_time = (TextView) view.findViewById(R.id.tv_time);
		TextView tv_address = (TextView) view.findViewById(R.id.tv_address);

		DownLoadImageView.showImageView(mActivity, civ_my_head, R.mipmap.ico_def, dto.getAvatar());
		if (!StringUtils.isEmpty(dto.getNickName())) {
			tv_nickName.setText(dto.getNickName());
		}
		if (dto.getLevel() != null) {
			tv_level.setText(dto.getLevel() + "");
		} else {
			tv_level.setText("等级一");
		}
		if (dto.getAutograph() != null) {
			tv_signature.setText(dto.getAutograph() + "");
		} else {
			tv_signature.setText("");
		}
		tv_time.setText(
				"时间:" + dto.getStartDate().split(" ")[0].replace("-", ".") + " " + dto.getStartDate().split(" ")[1]
						+ "——" + dto.getStopDate().split(" ")[1]);
		tv_address.setText("地址:" + dto.getAddr());
		// The avatar and nickname open the owner's profile only when the owner id differs from the
		// stored user's id.
		civ_my_head.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UserDTO userDto = SharePreferenceUser.readShareMember(mActivity);
				if (userDto.getUsrid() != dto.getUsrid()) {
					Intent intent = new Intent(mActivity, ItsInfoActivity.class);
					intent.putExtra("userID", dto.getUsrid());
					startActivity(intent);
				}
			}
		});

		tv_nickName.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UserDTO userDto = SharePreferenceUser.readShareMember(mActivity);
				if (userDto.getUsrid() != dto.getUsrid()) {
					Intent intent = new Intent(mActivity, ItsInfoActivity.class);
					intent.putExtra("userID", dto.getUsrid());
					startActivity(intent);
				}

			}
		});

	}

	/**
	 * Only records the newest fix; locate decides when to use it.
	 */
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			myLocation = location;

		}

		public void onReceivePoi(BDLocation poiLocation) {

		}
	}

	@Override
	public void onGetDetailSearchResult(DetailSearchResult result, int error) {
		if (result != null) {
			if (result.poiInfo != null) {
				Toast.makeText(mActivity, result.poiInfo.title, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(mActivity, "status:" + result.status, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Redraws markers only when the result has at least one entry, but always re-arms panning one
	 * second later. Each entry's extras must contain usrid, actid, startDate and stopDate, or
	 * unboxing them throws a NullPointerException.
	 */
	@Override
	public void onGetSearchResult(CloudSearchResult result, int error) {
		if (result != null && result.poiList != null && result.poiList.size() > 0) {
			isStart = false;
			baiduMap.clear();
			LatLngBounds.Builder builder = new LatLngBounds.Builder();
			Calendar c = Calendar.getInstance();
			long searchMin = c.getTimeInMillis();
			for (CloudPoiInfo info : result.poiList) {
				int usrid = (Integer) info.extras.get("usrid");
				int actid = (Integer) info.extras.get("actid");
				Integer amount = (Integer) info.extras.get("amount");
				String actType = (String) info.extras.get("actType");
				long startDate = (Long) info.extras.get("startDate");
				long stopDate = (Long) info.extras.get("stopDate");
				if (actType == null) {
					actType = "";
				}
				// A null actType has already been turned into "" so the string comparison cannot
				// throw; a NORMAL filter accepts every entry.
				if (activityType.getString().equals(ActivityType.NORMAL.getString()) || activityType.getString().equals(actType)) {
					// With a chosen date, an entry is shown when timeDate lies in [startDate −
					// 86,400,000 ms, stopDate]; for example, a timeDate two days before startDate
					// is hidden. Without a date, entries whose startDate is more than seven days
					// after now are hidden. A timeDate of exactly 10 passes both tests.
					if (!(timeDate > 10 && ((startDate - (1 * 24 * 60 * 60 * 1000)) > timeDate || timeDate > stopDate))
							&& !(timeDate < 10 && searchMin < (startDate - (7 * 24 * 60 * 60 * 1000)))) {

						LatLng ll = new LatLng(info.latitude, info.longitude);
						// 有名额用 bdNo 图标，否则用 bdYes 图标
						OverlayOptions oo;
						// A null amount gets the same icon as an amount of 0.
						if (amount != null && amount != 0) {
							oo = new MarkerOptions().icon(bdNo).position(ll);
						} else {
							oo = new MarkerOptions().icon(bdYes).position(ll);
						}
						Marker maker = (Marker) baiduMap.addOverlay(oo);
						Bundle bundle = new Bundle();
						// Stored as a boxed Integer, which bundle.getInt in the marker click
						// listener reads back.
						bundle.putSerializable("actid", actid);
						maker.setExtraInfo(bundle);

					}
				}
			}
		}
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				isStart = true;

			}
		}, 1000);

	}

	// 地址转基理坐标
	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
		// A successful forward geocode re-centres on the address and runs a nearby search there,
		// which onGetSearchResult then filters with the timeDate from onActivityResult.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(mActivity, "抱歉，未能找到结果", Toast.LENGTH_LONG).show();
		} else {
			BDLocation bdLocation = new BDLocation();
			bdLocation.setLatitude(result.getLocation().latitude);
			bdLocation.setLongitude(result.getLocation().longitude);
			showMyLocationLayler(false, bdLocation);
		}
	}

	/**
	 * Coordinate captured by releaseActivity for the reverse-geocode request currently in flight.
	 */
	LatLng selll;

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(mActivity, "抱歉，未能找到结果", Toast.LENGTH_LONG).show();
		} else {
			Intent intent = new Intent(mActivity, ReleaseActivityTwoActivity.class);
			intent.putExtra("address", result.getAddress());
			// The release screen receives the coordinate as "longitude,latitude", matching the
			// order used for the cloud search.
			intent.putExtra("lnl", selll.longitude + "," + selll.latitude);
			startActivity(intent);
		}
	}

	@Override
	public void onGetSuggestionResult(SuggestionResult res) {
		lenovoList.clear();
		if (res == null || res.getAllSuggestions() == null) {
			lenovoAdapter.notifyDataSetChanged();
			return;
		}
		for (SuggestionResult.SuggestionInfo info : res.getAllSuggestions()) {

			if (info.key != null) {
				if (!StringUtils.isEmpty(et_address.getText().toString())) {
					lenovoList.add(info);
				}
			}
		}
		lenovoAdapter.notifyDataSetChanged();
	}

}
