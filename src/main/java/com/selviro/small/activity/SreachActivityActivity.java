/*
 * Offers a grid of fixed city names and a date picker, and hands the chosen city and a start
 * timestamp back to the calling activity. initData fills the grid and sets searchMin to the
 * current time. searchDay's dialog can move searchMin to a picked day, and tapping a city returns
 * both values and closes the screen. A Baidu GeoCoder is created in initData with this activity as
 * its listener and released in onDestroy; its two callbacks only report results as toasts.
 */
package com.selviro.small.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.selviro.small.R;
import com.selviro.small.adapter.SreachAddressAdapter;
import com.selviro.small.base.BaseAdapterActivity;
import com.selviro.small.utils.CustomDialog;
import com.selviro.small.utils.DateUtils;
import com.selviro.small.utils.ToastTool;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 搜索
 */
public class SreachActivityActivity extends BaseAdapterActivity implements View.OnClickListener, OnGetGeoCoderResultListener{
	@ViewInject(R.id.ll_title_left)
	private LinearLayout ll_title_left;
	@ViewInject(R.id.search_date_tv)
	private TextView search_date_tv;
	@ViewInject(R.id.search_date_rl)
	private RelativeLayout search_date_rl;
	@ViewInject(R.id.nsgv_address)
	private GridView nsgv_address;

	private List<String> dataList;
	private SreachAddressAdapter adapter;
	/** 查询时间戳 */
	private long searchMin;

	/**
	 * Last date string the picker reported through passValue; the dialog's confirm handler reads
	 * it, so it holds whatever the picker last sent.
	 */
	private String selectTimeDate;

	GeoCoder mSearch = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.activity_sreach_activity);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		// mSearch is assigned only in initData, so this relies on initData having run before the
		// activity is destroyed.
		mSearch.destroy();
		super.onDestroy();
	}

	@Override
	public void findViewByID() {
		ViewUtils.inject(this);
	}

	@Override
	public void initData() {
		// 初始化搜索模块，注册事件监听
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener( this );
		((TextView) findViewById(R.id.title_tv)).setText(R.string.sreach_activity_text);
		dataList = new ArrayList<String>();
		dataList.add("北京");
		dataList.add("上海");
		dataList.add("广州");
		dataList.add("深圳");
		dataList.add("珠海");
		dataList.add("武汉");
		dataList.add("天津");
		dataList.add("西安");
		dataList.add("南京");
		dataList.add("杭州");
		dataList.add("成都");
		dataList.add("重庆");
		dataList.add("东莞");
		dataList.add("惠州");
		dataList.add("厦门");
		dataList.add("长沙");
		dataList.add("福州");
		dataList.add("佛山");
		dataList.add("中山");
		dataList.add("泉州");
		adapter = new SreachAddressAdapter(this, dataList);
		nsgv_address.setAdapter(adapter);
		// The label shows month and day only, as MM月dd; searchDay writes the same shape when a day
		// is picked.
		SimpleDateFormat sf = new SimpleDateFormat("MM月dd");
		Calendar c = Calendar.getInstance();
		// The default start is this moment, so a city picked without opening the date dialog
		// reports the current time.
		searchMin = c.getTimeInMillis();
		search_date_tv.setText(sf.format(c.getTime()));
	}

	@Override
	public void setListener() {
		ll_title_left.setOnClickListener(this);
		nsgv_address.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String add = (String) parent.getAdapter().getItem(position);
				Intent intent = new Intent();
				// The city name gets 市 appended, so 北京 is returned as 北京市; timeDate carries
				// searchMin in milliseconds.
				intent.putExtra("data", add + "市");
				intent.putExtra("timeDate", searchMin);
				// The result code is the literal 200, so the caller must compare against 200
				// rather than RESULT_OK.
				setResult(200, intent);
				finish();
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ll_title_left:
			finish();
			break;

		default:
			break;
		}
	}

	@OnClick(R.id.search_date_rl)
	private void searchDay(View v){
		CustomDialog.showYearMonthDayDialog(this, 0L, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Dots become dashes and a midnight time is appended, so the stored timestamp
				// marks the start of the picked day.
				String serDate = selectTimeDate.replace(".", "-") + " 00:00:00";
				// When this check fails only a toast is shown, and both the label and searchMin
				// keep their previous values.
				if (!DateUtils.isBeforeNow(serDate, 2)) {
					ToastTool.showNormalShort("搜索时间不能小于当前时间");
				} else {
					// For a value shaped like yyyy.MM.dd, substring(5, 10) keeps MM-dd and the
					// dash becomes 月, giving the same MM月dd label form as initData.
					search_date_tv.setText(selectTimeDate.replace(".", "-").substring(5, 10).replace("-", "月"));
					searchMin = DateUtils.strTransTimeInMinlls(serDate);
				}
			}
		}, new CustomDialog.StringCallBack() {
			@Override
			public void passValue(String stringValue) {
				selectTimeDate = stringValue;
			}
		});
	}

	@Override
    public void onGetGeoCodeResult(GeoCodeResult result) {
        // A null result and any error code are handled alike, with a not-found toast and an early
        // return.
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            Toast.makeText(this, "抱歉，未能找到结果", Toast.LENGTH_LONG)
                    .show();
            return;
        }
        String.format("纬度：%f 经度：%f",
        		result.getLocation().latitude, result.getLocation().longitude);
    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        if (result == null
        		|| result.error != SearchResult.ERRORNO.NO_ERROR) {
            Toast.makeText(this, "抱歉，未能找到结果", Toast.LENGTH_LONG)
                    .show();
            return;
        }
        // On success the reverse lookup's address text is shown as a long toast.
        Toast.makeText(this, result.getAddress(),
                Toast.LENGTH_LONG).show();
    }

}
