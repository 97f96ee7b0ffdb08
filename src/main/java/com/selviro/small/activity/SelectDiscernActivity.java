/*
 * Shows a list of three blank wine rows and lets the user pick a year for each row, start a
 * search, or open the wine detail screen. initData builds the rows and the adapter, then registers
 * callbacks that the adapter calls with a row position. The year picked in the dialog reaches the
 * row through the yearName field, which links two of those callbacks. Tapping a row, through
 * either the adapter callback or the list's own item-click handler, opens WineInfoActivity with no
 * extras.
 */
package com.selviro.small.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.selviro.small.R;
import com.selviro.small.adapter.SelectDiscrenAdapter;
import com.selviro.small.base.BaseAdapterActivity;
import com.selviro.small.dto.SelectWineDTO;
import com.selviro.small.utils.CustomDialog;
import com.selviro.small.utils.ToastTool;

import java.util.ArrayList;

public class SelectDiscernActivity extends BaseAdapterActivity implements View.OnClickListener {
	@ViewInject(R.id.scan_list_wine_list)
	private ListView scan_list_wine_list;
	@ViewInject(R.id.ll_title_left)
	private LinearLayout ll_title_left;
	private SelectDiscrenAdapter adapter;
	private ArrayList<SelectWineDTO> dataList;
	/**
	 * Holds the year last reported by the dialog's number callback. It starts null and is reset to
	 * an empty string after each confirm, so confirming without picking stores null the first time
	 * and an empty string afterwards.
	 */
	private String yearName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_select_discern);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void findViewByID() {
		ViewUtils.inject(this);
	}

	@Override
	public void initData() {
		((TextView) findViewById(R.id.title_tv)).setText(R.string.select_discern_text);
		// Three empty DTOs give three placeholder rows; nothing is loaded here.
		dataList = new ArrayList<SelectWineDTO>();
		SelectWineDTO wineDto1 = new SelectWineDTO();
		SelectWineDTO wineDto2 = new SelectWineDTO();
		SelectWineDTO wineDto3 = new SelectWineDTO();
		dataList.add(wineDto1);
		dataList.add(wineDto2);
		dataList.add(wineDto3);
		adapter = new SelectDiscrenAdapter(this, dataList);
		scan_list_wine_list.setAdapter(adapter);
		adapter.setMyClickClickListener(new SelectDiscrenAdapter.MyClickListener() {
			@Override
			public void getYear(final int position) {
				CustomDialog.setYearDialog(SelectDiscernActivity.this, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// position is the row the dialog was opened for, and the year stored is
						// whatever passValue set last.
						adapter.getList().get(position).setYear(yearName);
						adapter.notifyDataSetChanged();
						yearName = "";
					}
				}, new CustomDialog.NumberCallBack() {
					@Override
					public void passValue(int intValue) {
						yearName = String.valueOf(intValue);
					}
				});
			}

			@Override
			public void searchWine(String year, int position) {
				ToastTool.showNormalShort("你选的年份是：" + year + ",正在查询请稍后");
				// Flags the searched row and redraws the list; only a toast is shown and no
				// request is made in this method.
				adapter.getList().get(position).setSetGoneType(true);
				adapter.notifyDataSetChanged();
			}

			@Override
			public void itemOnClick(int position) {
				// 点击跳转到条目信息页
				Intent intent = new Intent(SelectDiscernActivity.this, WineInfoActivity.class);
				startActivity(intent);
			}
		});
	}

	@Override
	public void setListener() {
		ll_title_left.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_title_left:// 返回
			finish();
			break;

		default:
			break;
		}
	}

	// listView条目点击事件
	@OnItemClick(R.id.scan_list_wine_list)
	public void wineItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 点击跳转到条目信息页
		Intent intent = new Intent(SelectDiscernActivity.this, WineInfoActivity.class);
		startActivity(intent);
	}
}
