/*
 * Shows the essays fetched with the stored user's token in a pull-to-refresh list loaded 15 at a
 * time, and lets the user check essays and delete them in an edit mode. initData reads the stored
 * user, binds the adapter to dataList and starts the first load. initNet sends each page request,
 * and EssayListListener either appends the reply or, for a refresh, replaces the rows, while
 * advancing the offset start. The fields start, isNext and isLoading are shared by the refresh,
 * scroll and delete paths. Delete sends the checked ids, and RemoveListListener drops those rows
 * locally once the server confirms.
 */
package com.selviro.small.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.selviro.small.R;
import com.selviro.small.adapter.MyEssayAdapter;
import com.selviro.small.base.BaseAdapterActivity;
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

public class MyEssayActivity extends BaseAdapterActivity implements
		View.OnClickListener {

	@ViewInject(R.id.ll_title_left)
	private LinearLayout ll_title_left;

	@ViewInject(R.id.ll_title_right)
	private LinearLayout ll_title_right;

	@ViewInject(R.id.tv_title_right)
	private TextView tv_title_right;

	@ViewInject(R.id.iv_title_right)
	private ImageView iv_title_right;

	@ViewInject(R.id.iv_essay)
	private ImageView iv_essay;

	private AlertDialog alertDialog;

	@ViewInject(R.id.lv_my_wine_cabinet)
	private PullToRefreshListView lv_my_wine_cabinet;

	@ViewInject(R.id.cb_is_ck)
	private CheckBox cb_is_ck;

	@ViewInject(R.id.rl_is_all)
	private RelativeLayout rl_is_all;

	@ViewInject(R.id.ll_is_all_ck)
	private LinearLayout ll_is_all_ck;

	@ViewInject(R.id.tv_delect)
	private TextView tv_delect;

	private List<EssayDTO> dataList;// 数据源

	private MyEssayAdapter adapter;

	private UserDTO userDto;

	OxBixNetEnginClient netEnginClient;

	private boolean isVisible = false;// 刚开始不显示

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_my_essay);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void findViewByID() {
		// Fills every @ViewInject field from the inflated layout through xUtils, so it must run
		// after setContentView and before any of those fields is used.
		ViewUtils.inject(this);
	}

	@Override
	public void initData() {
		// One dialog instance serves both network listeners; they show it from onStart and cancel
		// it when a reply or failure arrives.
		alertDialog = new AlertDialog.Builder(this).create();
		netEnginClient = new OxBixNetEnginClient();
		((TextView) findViewById(R.id.title_tv)).setText(R.string.my_essay_text);
		// 显示右边的编辑按钮
		ll_title_right.setVisibility(View.VISIBLE);
		iv_title_right.setVisibility(View.GONE);
		tv_title_right.setVisibility(View.VISIBLE);
		tv_title_right.setText(R.string.redact_text);
		dataList = new ArrayList<EssayDTO>();
		userDto = SharePreferenceUser.readShareMember(this);
		// The adapter receives dataList, the list the listeners fill and the selection code edits,
		// plus the author and checkbox click handlers defined below.
		adapter = new MyEssayAdapter(this, dataList, userDto, itsListener, ckListener);
		lv_my_wine_cabinet.setAdapter(adapter);
		// First load: isOne shows the loading dialog, and isRefrush makes the reply replace any
		// rows and close the pull indicator.
		initNet(true, true);
	}

	@Override
	public void setListener() {
		ll_title_left.setOnClickListener(this);
		ll_title_right.setOnClickListener(this);
		iv_essay.setOnClickListener(this);
		ll_is_all_ck.setOnClickListener(this);
		tv_delect.setOnClickListener(this);

		lv_my_wine_cabinet.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				EssayDTO<String> essayDto = (EssayDTO<String>) parent.getAdapter().getItem(position);
				Intent intent = new Intent(MyEssayActivity.this, DefaultEssayDetailsActivity.class);
				intent.putExtra("data", essayDto.getEssayId());
				startActivity(intent);
			}
		});

		// 下拉刷新事件处理
		lv_my_wine_cabinet.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A refresh restarts paging at offset zero and assumes more pages until the reply
				// says otherwise; the pull indicator shows progress, so no dialog is used.
				start = 0;
				isNext = true;
				String label = DateUtils.formatDateTime(MyEssayActivity.this,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);

				// 显示最后的更新时间
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				initNet(false, true);
			}

		});
		lv_my_wine_cabinet.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				// The next page is fetched only if the last reply reported more and no request is
				// in flight, so repeated last-row callbacks cannot send duplicate requests.
				if (isNext && !isLoading) {
					initNet(false, false);
				}
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_essay:
			addEssay();
			break;
		case R.id.ll_is_all_ck:
			selAll();
			break;
		case R.id.tv_delect:
			delete();
			break;
		case R.id.ll_title_left:
			finish();
			break;
		case R.id.ll_title_right:
			// isVisible holds the current edit state, so edit toggles it: true leaves edit mode
			// and false enters it.
			edit(isVisible);
			break;
		default:
			break;
		}
	}

	/**
	 * 全选或全不选
	 */
	private void selAll() {
		// The box is flipped first and its new state is then copied to every item, so the header
		// box and the rows agree.
		cb_is_ck.setChecked(!cb_is_ck.isChecked());
		isAllSel(cb_is_ck.isChecked());
		adapter.notifyDataSetChanged();
	}

	/**
	 * 编辑
	 * 
	 * @param is
	 */
	private void edit(boolean is) {
		// Leaving edit mode also clears every item's check and the select-all box, so the next
		// edit session starts with nothing selected.
		if (is) {
			rl_is_all.setVisibility(View.GONE);
			tv_title_right.setText(R.string.redact_text);
			isVisible = false;
			isAllSel(false);
			cb_is_ck.setChecked(false);

		} else {
			rl_is_all.setVisibility(View.VISIBLE);
			tv_title_right.setText(R.string.cancel_text);
			isVisible = true;
		}
		adapter.setIsVisible(isVisible);
		adapter.notifyDataSetChanged();
	}

	/**
	 * 将数据源中每项的选中状态设为全选或全不选
	 * 
	 * @param isAll
	 */
	private void isAllSel(boolean isAll) {
		// Sets only the model flags; callers redraw the list themselves.
		if (dataList != null) {
			for (int i = 0; i < dataList.size(); i++) {
				dataList.get(i).setCheck(isAll);
			}
		}
	}

	/**
	 * 删除文章
	 */
	private void delete() {
		// Collects the checked items' ids and their row positions in ascending order. Example:
		// rows 1 and 3 checked with ids 7 and 9 give "7,9," and [1, 3], and the trailing comma is
		// then cut to "7,9".
		StringBuffer bf = new StringBuffer();
		List<Integer> intx = new ArrayList<>();
		bf.append("");
		if (dataList != null) {
			for (int i = 0; i < dataList.size(); i++) {
				EssayDTO dto = dataList.get(i);
				if (dto.isCheck()) {
					bf.append(dto.getEssayId() + ",");
					intx.add(i);
				}
			}
		}
		String ids = bf.toString();
		// A trailing comma means at least one item was checked; with none, no request is sent and
		// edit mode is just closed.
		if (ids.endsWith(",")) {
			ids = ids.substring(0, ids.length() - 1);
			LogUtils.e("ids" + ids);
			Type type = new TypeToken<MessageDTO>() {
			}.getType();
			// The row positions travel with the callback so the same rows can be removed once the
			// server confirms.
			netEnginClient.removeEssay(userDto.getToken(), ids, new SelviroRequestCallBack<String>(new RemoveListListener(intx), type));
		} else {
			this.edit(true);
		}
	}

	/**
	 * 去发布文章Activity
	 */
	private void addEssay() {
		Intent intent = new Intent(this, PulishEssayActivity.class);
		startActivity(intent);
	}

	/**
	 * Offset of the next page to request. It rises by 15 per page received, returns to 0 on
	 * refresh, and drops by one per deleted row.
	 */
	private int start = 0;
	/**
	 * Set from the reply's next flag on each successful page; false stops scroll loading until a
	 * refresh.
	 */
	private boolean isNext = true;
	/** True while a page request is on its way; reaching the last row sends no second one. */
	private boolean isLoading = false;

	/**
	 * 单个item中点击作者事件
	 */
	View.OnClickListener itsListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Each author view carries its EssayDTO as its tag, and that essay's usrid is passed
			// under the key userID.
			EssayDTO momentDto = (EssayDTO) v.getTag();
			Intent intent = new Intent(MyEssayActivity.this, ItsInfoActivity.class);
			intent.putExtra("userID", momentDto.getUsrid());
			startActivity(intent);
		}
	};

	/**
	 * 单个item中删除复选框是否点击事件
	 */
	View.OnClickListener ckListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The checkbox tag holds the row position; the bounds check skips a position past the
			// end of the list.
			int position = (Integer) v.getTag();
			LogUtils.e("position" + position);
			if (position < dataList.size()) {
				dataList.get(position).setCheck(
						!dataList.get(position).isCheck());
				adapter.notifyDataSetChanged();
			}
		}
	};

	private void initNet(final boolean isOne, boolean isRefrush) {
		Type type = new TypeToken<MessageDTO<EssayDTO<String>>>() {
		}.getType();
		// Raised before sending; onSuccess, onCancelled and onFailure each clear it again.
		isLoading = true;
		// The page size 15 here must match the step added to start in onSuccess.
		netEnginClient.essayList(userDto.getToken(), null, start, 15, new SelviroRequestCallBack<EssayDTO<String>>(new EssayListListener(isOne, isRefrush), type));
	}

	/**
	 * Handles one page reply: isOne decides whether onStart shows the blocking dialog, and
	 * isRefrush decides whether the pull indicator is closed and the existing rows are replaced.
	 */
	class EssayListListener extends DefaultCallBackListener<EssayDTO<String>> {
		private boolean isRefrush;
		private boolean isOne;

		public EssayListListener(boolean isOne, boolean isRefrush) {
			this.isRefrush = isRefrush;
			this.isOne = isOne;
		}

		@Override
		public void onStart() {
			if (isOne)
				DialogAdapter.createDialog(alertDialog, MyEssayActivity.this,
						netEnginClient, R.string.login_load_text, false);
		}

		@Override
		public void onSuccess(MessageDTO rp) {
			isLoading = false;
			if (isRefrush) {
				lv_my_wine_cabinet.onRefreshComplete();
			}
			if (alertDialog != null && alertDialog.isShowing()) {
				alertDialog.cancel();
			}
			// rp is already typed MessageDTO, so this check only skips a null reply.
			if (rp instanceof MessageDTO) {
				MessageDTO dto = rp;
				ReturnCodeType type = ReturnCodeType.getType(dto
						.getReturnCode());
				switch (type) {
				case SUCCEE:
					isNext = dto.getNext();
					if (dto.getList() != null) {
						// start grows by the full page size even if fewer rows came back: after a
						// refresh it goes from 0 to 15, and the next scroll page takes it to 30. A
						// null list leaves start and the rows untouched.
						start += 15;
						if (isRefrush) {
							dataList.clear();
						}
						dataList.addAll((ArrayList<EssayDTO<String>>) dto
								.getList());
						Log.e("", "dataList.size:" + dataList.size());
						adapter.notifyDataSetChanged();
					}
					break;
				// An expired token opens the login screen; this activity is not finished.
				case TOKEN:
					Toast.makeText(getApplicationContext(),
							R.string.return_login_past_Text,
							Toast.LENGTH_SHORT).show();
					Intent intentL = new Intent(getApplicationContext(),
							LoginActivity.class);
					startActivity(intentL);
					break;
				case FAIL:
					Toast.makeText(MyEssayActivity.this,
							R.string.return_fail_text, Toast.LENGTH_SHORT)
							.show();
					break;
				default:
					// Any other return code is shown raw.
					Toast.makeText(MyEssayActivity.this,
							"未知错误,returnCode:" + dto.getReturnCode(),
							Toast.LENGTH_SHORT).show();
					break;
				}
			}
		}

		@Override
		public void onCancelled() {
			// Clearing the flag lets the next scroll to the last row try again.
			isLoading = false;
		}

		@Override
		public void onFailure(Exception ex) {
			isLoading = false;
			// Example: with 30 rows shown, a refresh sets start to 0; if it fails, start goes back
			// to 30, so the next scroll asks for rows after those shown.
			if (isRefrush) {
				lv_my_wine_cabinet.onRefreshComplete();
				// A failed refresh keeps the rows shown, so paging goes on after them.
				start = dataList.size();
			}
			if (alertDialog != null && alertDialog.isShowing()) {
				alertDialog.cancel();
			}
		}
	}

	/**
	 * Finishes a delete. intx holds, in ascending order, the positions of the rows whose ids were
	 * sent.
	 */
	class RemoveListListener extends DefaultCallBackListener<String> {
		List<Integer> intx;

		public RemoveListListener(List<Integer> intx) {
			this.intx = intx;
		}

		@Override
		public void onStart() {
			DialogAdapter.createDialog(alertDialog, MyEssayActivity.this,
					netEnginClient, R.string.login_load_text, false);
		}

		@Override
		public void onSuccess(MessageDTO rp) {
			alertDialog.cancel();
			if (rp instanceof MessageDTO) {
				MessageDTO dto = rp;
				ReturnCodeType type = ReturnCodeType.getType(dto
						.getReturnCode());
				switch (type) {
				case SUCCEE:
					// Removing from the highest position down keeps the lower positions valid, so
					// [1, 3] removes row 3 and then row 1. Each removal also lowers start so the
					// next offset matches the shortened server list: start 30 with two deletions
					// becomes 28.
					for (int i = intx.size() - 1; i >= 0; i--) {
						start = start - 1;
						dataList.remove(intx.get(i).intValue());
					}
					// Closes edit mode and clears any remaining checks.
					edit(true);
					Toast.makeText(MyEssayActivity.this, "删除成功",
							Toast.LENGTH_SHORT).show();
					break;
				case TOKEN:
					Toast.makeText(getApplicationContext(),
							R.string.return_login_past_Text,
							Toast.LENGTH_SHORT).show();
					Intent intentL = new Intent(getApplicationContext(),
							LoginActivity.class);
					startActivity(intentL);
					break;
				case FAIL:
					Toast.makeText(MyEssayActivity.this,
							R.string.return_fail_text, Toast.LENGTH_SHORT)
							.show();
					break;
				default:
					Toast.makeText(MyEssayActivity.this,
							"未知错误,returnCode:" + dto.getReturnCode(),
							Toast.LENGTH_SHORT).show();
					break;
				}
			}
		}

		@Override
		public void onFailure(Exception ex) {
			// Only the dialog is closed; the rows and edit mode stay as they were, so the user can
			// try again.
			alertDialog.cancel();
		}
	}

}
