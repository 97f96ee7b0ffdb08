/*
 * Loads the activities the user joined from activityList, 15 rows per page. The paging state is
 * start, isNext and isLoading. Pull-to-refresh resets start and isNext and replaces the rows,
 * reaching the last row appends the next page, and each good page moves start forward by 15. The
 * host calls delete(), and the reply is sent back to it through finsh(). Both reply listeners pass
 * their return code through succeeded().
 */
package com.selviro.small.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.selviro.small.R;
import com.selviro.small.activity.DefaultActivityDetailsActivity;
import com.selviro.small.activity.LoginActivity;
import com.selviro.small.activity.MyActivityActivity;
import com.selviro.small.adapter.LaunchAdapter;
import com.selviro.small.base.BaseAdapterFragment;
import com.selviro.small.dto.ActivityDTO;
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

/**
 * 我参加的活动：MyActivityActivity 的第一页。布局同 LaunchActivityFragment，但列表是 my 为 false 的
 * activityList（我参加的），发起人取自每条活动（LaunchAdapter），删除即退出选中的活动（cancelActivity）。
 */
public class ParticipationActivityFragment extends BaseAdapterFragment {

	private MyActivityActivity activity;
	@ViewInject(R.id.lv_wine)
	private PullToRefreshListView lv_wine;

	private LaunchAdapter adapter;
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
		// The cast throws ClassCastException under any other host. The typed reference is needed
		// for finsh().
		this.activity = (MyActivityActivity) activity;
	}

	@Override
	public void initData() {
		// The user is read once here, and every request in this fragment sends the token from this
		// object.
		userDto = SharePreferenceUser.readShareMember(mActivity);
		alertDialog = new AlertDialog.Builder(mActivity).create();
		netEnginClient = new OxBixNetEnginClient();
		dataList = new ArrayList<ActivityDTO>();
		adapter = new LaunchAdapter(mActivity, dataList, false);
		lv_wine.setAdapter(adapter);
		// The first load counts as a refresh: it shows the dialog and replaces the list.
		initNet(true);
	}

	@Override
	public void setListener() {
		lv_wine.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Reading the item through parent's adapter, instead of dataList.get(position),
				// keeps the position correct when the list view wraps the adapter with header
				// rows.
				ActivityDTO activityDto = (ActivityDTO) parent.getAdapter().getItem(position);
				Intent intentA = new Intent(activity, DefaultActivityDetailsActivity.class);
				intentA.putExtra("data", activityDto.getActid());
				startActivity(intentA);
			}
		});
		lv_wine.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A refresh starts again at offset 0 and turns paging back on. The rows are
				// replaced only once the reply succeeds.
				start = 0;
				isNext = true;
				initNet(true);
			}
		});
		lv_wine.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// isLoading stops repeated last-row events from asking for the same offset twice.
				// isNext stops paging once the server reports no more rows.
				if (isNext && !isLoading) {
					initNet(false);
				}
			}
		});
	}

	private void initNet(boolean isRefrush) {
		Type type = new TypeToken<MessageDTO<ActivityDTO<String>>>() {
		}.getType();
		// The page size 15 must match the start += 15 step in ActivityListListener.
		netEnginClient.activityList(userDto.getToken(), false, start, 15,
				new SelviroRequestCallBack(new ActivityListListener(isRefrush), type));
		isLoading = true;
	}

	public LaunchAdapter getAdapter() {
		return adapter;
	}

	/**
	 * 退出勾选的活动；一个都没勾选时直接退出编辑状态
	 */
	public void delete() {
		// Collects the checked ids as a comma list and their row indexes in ascending order. For
		// example, checks on rows 1 and 3 with ids 7 and 9 give "7,9," and [1, 3].
		StringBuffer bf = new StringBuffer();
		List<Integer> intx = new ArrayList<Integer>();
		for (int i = 0; i < dataList.size(); i++) {
			if (dataList.get(i).isCheck()) {
				bf.append(dataList.get(i).getActid() + ",");
				intx.add(i);
			}
		}
		// With nothing checked, no request is sent and the host just leaves edit mode.
		if (intx.isEmpty()) {
			activity.finsh();
			return;
		}
		Type type = new TypeToken<MessageDTO>() {
		}.getType();
		// substring drops the trailing comma, so "7,9," is sent as "7,9". intx is non-empty here,
		// so bf holds at least one id and one comma.
		netEnginClient.cancelActivity(userDto.getToken(), null, bf.substring(0, bf.length() - 1), false,
				new SelviroRequestCallBack(new RemoveListListener(intx), type));
	}

	/**
	 * 返回码的共同处理：成功返回 true，其余给出提示
	 */
	private boolean succeeded(MessageDTO dto) {
		// getType maps unknown codes to FAIL. That means the default branch only sees known codes
		// without a case of their own, such as PSWDERROR or EXIST.
		ReturnCodeType type = ReturnCodeType.getType(dto.getReturnCode());
		switch (type) {
		case SUCCEE:
			return true;
		case TOKEN:
			Toast.makeText(activity, R.string.return_login_past_Text, Toast.LENGTH_SHORT).show();
			// The user is sent to log in again, and the method still returns false so the caller
			// changes nothing.
			startActivity(new Intent(activity, LoginActivity.class));
			break;
		case FAIL:
			Toast.makeText(activity, R.string.return_fail_text, Toast.LENGTH_SHORT).show();
			break;
		default:
			Toast.makeText(activity, "未知错误,returnCode:" + dto.getReturnCode(), Toast.LENGTH_SHORT).show();
			break;
		}
		return false;
	}

	class ActivityListListener extends DefaultCallBackListener<ActivityDTO<String>> {

		private boolean isRefrush;

		public ActivityListListener(boolean isRefrush) {
			this.isRefrush = isRefrush;
		}

		@Override
		public void onStart() {
			if (isRefrush) {
				// Only a refresh shows the blocking dialog. A page appended at the end of the list
				// loads without one.
				DialogAdapter.createDialog(alertDialog, activity, netEnginClient, R.string.login_load_text, false);
			}
		}

		@Override
		public void onSuccess(MessageDTO rp) {
			// Cleared first, so the next last-row event can load again even when this reply is an
			// error.
			isLoading = false;
			if (isRefrush) {
				alertDialog.cancel();
				lv_wine.onRefreshComplete();
			}
			if (rp != null && succeeded(rp)) {
				// isNext follows the server even when the list is null.
				isNext = rp.getNext();
				if (rp.getList() != null) {
					// start moves by the page size, not by the number of rows received. For
					// example, it is 15 after the first page, so the next request starts from row
					// 15.
					start += 15;
					if (isRefrush) {
						// Clearing only after a good reply keeps the old rows on screen when a
						// refresh fails.
						dataList.clear();
					}
					dataList.addAll((List<ActivityDTO>) rp.getList());
					adapter.notifyDataSetChanged();
				}
			}
		}

		@Override
		public void onCancelled() {
			isLoading = false;
		}

		@Override
		public void onFailure(Exception ex) {
			// A failure leaves start, isNext and dataList unchanged, so the same page is requested
			// again next time.
			isLoading = false;
			if (isRefrush) {
				alertDialog.cancel();
				lv_wine.onRefreshComplete();
			}
		}
	}

	/**
	 * intx 是请求退出的行号，升序
	 */
	class RemoveListListener extends DefaultCallBackListener<String> {

		private List<Integer> intx;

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
			if (rp != null && succeeded(rp)) {
				// 从大到小删除，较小的行号保持有效
				for (int i = intx.size() - 1; i >= 0; i--) {
					// The (int) cast selects List.remove(int index). remove(Object) would instead
					// look for an Integer element equal to the index.
					dataList.remove((int) intx.get(i));
				}
				// Pulls the offset back by the number of rows quit. For example, start 30 with 2
				// rows removed becomes 28, so the next page does not skip rows that moved up.
				start -= intx.size();
				adapter.notifyDataSetChanged();
				// The host leaves edit mode only after the server agreed.
				activity.finsh();
				Toast.makeText(activity, "删除成功", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onFailure(Exception ex) {
			// On failure the rows and their checks are kept, and edit mode stays open.
			alertDialog.cancel();
		}
	}
}
