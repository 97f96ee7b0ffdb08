/*
 * Lists the user's activities in a pull-to-refresh list, fetched 15 at a time, and lets checked
 * entries be deleted in one request. initData reads the stored user, builds the dialog, network
 * client and adapter, then requests the first page. setListener wires item taps to the detail
 * screen, a pull-down to a reload from offset 0, and reaching the last item to the next page. The
 * fields start, isNext and isLoading are shared by these listeners and both callback classes. The
 * host must be a MyActivityActivity, whose finsh method runs after a delete.
 */
package com.selviro.small.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.selviro.small.R;
import com.selviro.small.activity.DefaultActivityDetailsActivity;
import com.selviro.small.activity.LoginActivity;
import com.selviro.small.activity.MyActivityActivity;
import com.selviro.small.adapter.MyActivityAdapter;
import com.selviro.small.base.BaseAdapterFragment;
import com.selviro.small.dto.ActivityDTO;
import com.selviro.small.dto.EssayDTO;
import com.selviro.small.dto.MessageDTO;
import com.selviro.small.dto.UserDTO;
import com.selviro.small.enums.ReturnCodeType;
import com.selviro.small.net.DefaultCallBackListener;
import com.selviro.small.net.OxBixNetEnginClient;
import com.selviro.small.net.SelviroRequestCallBack;
import com.selviro.small.utils.DialogAdapter;
import com.selviro.small.utils.SharePreferenceUser;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import library.PullToRefreshBase;
import library.PullToRefreshListView;

public class LaunchActivityFragment extends BaseAdapterFragment implements View.OnClickListener {

	private MyActivityActivity activity;
	@ViewInject(R.id.ll_title_left)
	private LinearLayout ll_title_left;
	@ViewInject(R.id.title_tv)
	private TextView title_tv;
	@ViewInject(R.id.lv_wine)
	private PullToRefreshListView lv_wine;

	// 适配器
	private MyActivityAdapter adapter;
	// 数据列表
	private List<ActivityDTO> dataList;
	// 分页数据开始条数
	private int start = 0;

	// 是否有下一页
	private boolean isNext = true;
	// 有一页正在请求时不再加载更多
	private boolean isLoading;
	private AlertDialog alertDialog;
	OxBixNetEnginClient netEnginClient;
	UserDTO userDto;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return initView(inflater, R.layout.fragment_participation);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept as the concrete host type so delete and RemoveListListener can call its finsh
		// method; any other host throws ClassCastException here.
		this.activity = (MyActivityActivity) activity;
	}

	@Override
	public void initData() {

		// userDto must be read before initNet, which passes userDto.getToken() on every request; a
		// null result would make that call throw.
		userDto = SharePreferenceUser.readShareMember(mActivity);
		alertDialog = new AlertDialog.Builder(mActivity).create();
		netEnginClient = new OxBixNetEnginClient();
		dataList = new ArrayList<ActivityDTO>();
		// The callbacks change dataList and then call notifyDataSetChanged on this adapter to
		// redraw the list.
		adapter = new MyActivityAdapter(mActivity, dataList, false);
		lv_wine.setAdapter(adapter);

		initNet(true);
	}

	@Override
	public void setListener() {

		lv_wine.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The item is read through the parent's adapter, not dataList, so the position is
				// resolved by the adapter the list view actually holds.
				ActivityDTO activityDto = (ActivityDTO) parent.getAdapter().getItem(position);
				Intent intentA = new Intent(activity, DefaultActivityDetailsActivity.class);
				intentA.putExtra("data", activityDto.getActid());
				startActivity(intentA);
			}
		});

		// 设置刷新回调监听
		lv_wine.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Resetting the offset and the paging flag makes the reload fetch page one; with
				// isRefrush true, the success callback clears dataList before adding.
				start = 0;
				isNext = true;
				String label = DateUtils.formatDateTime(activity, System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				initNet(true);
			}
		});

		// 设置滑到底部后加载回调监听
		lv_wine.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// isLoading stops a second page request while one is in flight, and isNext stops
				// requests once the server reports no more pages.
				if (isNext && !isLoading) {
					initNet(false);
				}
			}
		});
	}

	@Override
	public void onClick(View view) {
		view.getId();
	}

	private void initNet(boolean isRefrush) {
		Type type = new TypeToken<MessageDTO<ActivityDTO<String>>>() {
		}.getType();

		// The page size 15 must match the start += 15 step in ActivityListListener, or later pages
		// would skip or repeat rows.
		netEnginClient.activityList(userDto.getToken(), true, start, 15,
				new SelviroRequestCallBack(new ActivityListListener(isRefrush), type));
		// Cleared again only by the listener's onSuccess, onCancelled or onFailure.
		isLoading = true;
	}

	public MyActivityAdapter getAdapter() {
		return adapter;
	}

	public void setAdapter(MyActivityAdapter adapter) {
		this.adapter = adapter;
	}

	/**
	 * Collects the ids of checked items into a comma-separated string, with their list indexes.
	 * For example, actids 7 and 9 at positions 0 and 2 give "7,9" and [0, 2]. If nothing is
	 * checked the string stays empty, no request is sent and the host's finsh is called directly.
	 */
	public void delete() {
		StringBuffer bf = new StringBuffer();
		List<Integer> intx = new ArrayList<Integer>();
		bf.append("");
		if (dataList != null) {
			for (int i = 0; i < dataList.size(); i++) {
				ActivityDTO dto = dataList.get(i);
				if (dto.isCheck()) {
					bf.append(dto.getActid() + ",");
					intx.add(i);
				}
			}
		}
		String ids = bf.toString();
		// A trailing comma exists only if at least one item was checked, so this test is what
		// decides between sending the delete and just finishing.
		if (ids.endsWith(",")) {
			ids = ids.substring(0, ids.length() - 1);
			LogUtils.e("ids" + ids);
			Type type = new TypeToken<MessageDTO>() {
			}.getType();
			netEnginClient.delActivity(userDto.getToken(), ids,
					new SelviroRequestCallBack(new RemoveListListener(intx), type));
		} else {
			activity.finsh();
		}
	}

	/**
	 * isRefrush decides three things: whether a blocking dialog shows, whether the pull indicator
	 * is completed, and whether the page replaces the list or is appended to it.
	 */
	class ActivityListListener extends DefaultCallBackListener<EssayDTO<String>> {

		private boolean isRefrush;

		public ActivityListListener(boolean isRefrush) {
			this.isRefrush = isRefrush;
		}

		@Override
		public void onStart() {
			if (isRefrush) {
				DialogAdapter.createDialog(alertDialog, activity, netEnginClient, R.string.login_load_text, false);
			}
		}

		@Override
		public void onSuccess(MessageDTO rp) {
			isLoading = false;
			if (isRefrush) {
				alertDialog.cancel();
				lv_wine.onRefreshComplete();
			}
			if (rp instanceof MessageDTO) {
				MessageDTO dto = rp;
				ReturnCodeType type = ReturnCodeType.getType(dto.getReturnCode());
				switch (type) {
				case SUCCEE:
					// isNext comes from the server. start only moves on when a list came back:
					// after page one start is 15, so the next request asks from 15.
					isNext = dto.getNext();
					if (dto.getList() != null) {
						start += 15;
						if (isRefrush) {
							// Only a refresh clears the list; a next-page load appends to what is
							// already shown.
							dataList.clear();
						}
						dataList.addAll((ArrayList<ActivityDTO>) dto.getList());
						Log.e("", "dataList.size:" + dataList.size());
						adapter.notifyDataSetChanged();
					}
					break;
				// An expired token opens the login screen without finishing the host.
				case TOKEN:
					Toast.makeText(mActivity.getApplicationContext(), R.string.return_login_past_Text,
							Toast.LENGTH_SHORT).show();
					Intent intentL = new Intent(mActivity.getApplicationContext(), LoginActivity.class);
					startActivity(intentL);
					break;
				case FAIL:
					Toast.makeText(activity, R.string.return_fail_text, Toast.LENGTH_SHORT).show();
					break;
				default:
					Toast.makeText(activity, "未知错误,returnCode:" + dto.getReturnCode(), Toast.LENGTH_SHORT).show();
					break;
				}
			}
		}

		@Override
		public void onCancelled() {
			isLoading = false;
		}

		@Override
		public void onFailure(Exception ex) {
			isLoading = false;
			if (isRefrush) {
				alertDialog.cancel();
				lv_wine.onRefreshComplete();
			}
		}

	}

	class RemoveListListener extends DefaultCallBackListener<String> {

		List<Integer> intx;

		public RemoveListListener(List<Integer> intx) {
			this.intx = intx;
		}

		@Override
		public void onStart() {
			DialogAdapter.createDialog(alertDialog, activity, netEnginClient, R.string.login_load_text, false);
		}

		@Override
		public void onSuccess(MessageDTO rp) {
			alertDialog.cancel();
			if (rp instanceof MessageDTO) {
				MessageDTO dto = rp;
				ReturnCodeType type = ReturnCodeType.getType(dto.getReturnCode());
				switch (type) {
				case SUCCEE:
					// Indexes are removed from highest to lowest, so earlier removals don't shift
					// later ones: [0, 2] removes 2, then 0. start drops by one per removed row, so
					// a start of 15 with two rows deleted becomes 13, keeping the next page's
					// offset aligned with the shrunken server list.
					for (int i = intx.size() - 1; i >= 0; i--) {
						start--;
						dataList.remove((int) intx.get(i));
					}
					adapter.notifyDataSetChanged();
					activity.finsh();
					Toast.makeText(activity, "删除成功", Toast.LENGTH_SHORT).show();
					break;
				case TOKEN:
					Toast.makeText(activity, R.string.return_login_past_Text, Toast.LENGTH_SHORT).show();
					Intent intentL = new Intent(activity, LoginActivity.class);
					startActivity(intentL);
					break;
				case FAIL:
					Toast.makeText(activity, R.string.return_fail_text, Toast.LENGTH_SHORT).show();
					break;
				default:
					Toast.makeText(activity, "未知错误,returnCode:" + dto.getReturnCode(), Toast.LENGTH_SHORT).show();
					break;
				}
			}
		}

		@Override
		public void onFailure(Exception ex) {
			// A failed delete only closes the dialog; dataList and start are left unchanged.
			alertDialog.cancel();
		}

	}

}
