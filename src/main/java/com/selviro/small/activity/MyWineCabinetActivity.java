/*
 * Shows the signed-in user's wine cabinet as a paged list fetched from the server 15 items at a
 * time, sorted by a field the user picks from a popup. initData builds the list and adapter and
 * calls initNet. initNet sends getWine with the current offset `start` and sort `order`, and
 * WineListListener either replaces or appends the page and advances `start`. Pull-to-refresh,
 * reaching the last item and a new sort choice all reuse initNet with different flags. In edit
 * mode the checked items are deleted through delWine; RemoveListListener then drops them locally,
 * lowers `start` and fetches more to refill the list.
 */
package com.selviro.small.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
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
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.selviro.small.R;
import com.selviro.small.adapter.MyWineCabnetAdapter;
import com.selviro.small.base.BaseAdapterActivity;
import com.selviro.small.dto.MessageDTO;
import com.selviro.small.dto.UserDTO;
import com.selviro.small.dto.WineDTO;
import com.selviro.small.enums.ReturnCodeType;
import com.selviro.small.net.DefaultCallBackListener;
import com.selviro.small.net.OxBixNetEnginClient;
import com.selviro.small.net.SelviroRequestCallBack;
import com.selviro.small.utils.DialogAdapter;
import com.selviro.small.utils.RecommFriendUtils;
import com.selviro.small.utils.SharePreferenceUser;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import library.PullToRefreshBase;
import library.PullToRefreshListView;

public class MyWineCabinetActivity extends BaseAdapterActivity implements
		View.OnClickListener {

	@ViewInject(R.id.iv_title_right)
	private ImageView iv_title_right;
	@ViewInject(R.id.tv_wine_cabinet_name)
	private TextView tv_wine_cabinet_name;
	@ViewInject(R.id.lv_my_wine_cabinet)
	private PullToRefreshListView lv_my_wine_cabinet;
	private MyWineCabnetAdapter adapter;
	@ViewInject(R.id.ll_title_left)
	private LinearLayout ll_title_left;
	@ViewInject(R.id.ll_title_right)
	private LinearLayout ll_title_right;
	@ViewInject(R.id.ll_is_all_ck)
	private LinearLayout ll_is_all_ck;
	@ViewInject(R.id.rl_is_all)
	private RelativeLayout rl_is_all;
	@ViewInject(R.id.tv_edit)
	private TextView tv_edit;
	@ViewInject(R.id.ll_edit)
	private LinearLayout ll_edit;
	@ViewInject(R.id.tv_delect)
	private TextView tv_delect;
	@ViewInject(R.id.cb_is_ck)
	private CheckBox cb_is_ck;
	/**
	 * The adapter holds this same list, so it is only changed in place and then announced with
	 * notifyDataSetChanged; assigning a new list would leave the adapter showing the old one.
	 */
	private List<WineDTO> dataList;
	/**
	 * One dialog is shared as the loading indicator by both the list and the delete requests, and
	 * each callback cancels it when its request finishes.
	 */
	private AlertDialog alertDialog;

	OxBixNetEnginClient netEnginClient;
	UserDTO userDto;
	// 记录加载起始位置
	int start = 0;
	// 判断是否有更多数据
	private boolean isNext = true;
	// 记录网络请求方式
	private String order = "createdDate";
	// 是否处于编辑状态
	private boolean isVisible = false;
	/**
	 * The sort popup sends messages with what 1 to 4, which pick winery, country, region or
	 * createdDate; any other value keeps the current order but still reloads. For example, what=2
	 * sets order to "country", resets the offset to 0 and calls initNet(true, false), which shows
	 * the dialog and clears the list on success. After a delete, this handler is also used to post
	 * a delayed refill.
	 */
	private Handler handler =new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				order = "winery";
				break;
			case 2:
				order = "country";
				break;
			case 3:
				order = "region";
				break;
			case 4:
				order = "createdDate";
				break;
			default:
				break;
			}
			// 初始化请求起始值为0
			start = 0;
			
			// 请求网络
			initNet(true, false,order);
		}

	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_my_wine_cabinet);
		super.onCreate(savedInstanceState);

	}

	@Override
	public void findViewByID() {
		// Fills every @ViewInject field and binds the @OnClick methods, so it has to run before
		// any injected view is used.
		ViewUtils.inject(this);

	}

	@Override
	public void initData() {

		// Created once here and reused for every later request instead of building a new dialog
		// each time.
		alertDialog = new AlertDialog.Builder(MyWineCabinetActivity.this)
				.create();

		netEnginClient = new OxBixNetEnginClient();
		userDto = SharePreferenceUser.readShareMember(this);

		 ((TextView)findViewById(R.id.title_tv)).setText(R.string.my_wine_cabinet_text);
		// 初始化展开按钮
		ll_title_right.setVisibility(View.VISIBLE);
		iv_title_right.setBackgroundResource(R.mipmap.ico_title_sel);
		tv_wine_cabinet_name.setText(R.string.my_wine_cabinet_text);

		// 创建数据源
		dataList = new ArrayList<WineDTO>();
		// 创建适配器
		adapter = new MyWineCabnetAdapter(this, dataList,false);
		// The adapter wraps dataList, the list that the network callbacks fill.
		lv_my_wine_cabinet.setAdapter(adapter);
		// 请求网络初始化
		initNet(true, false,order);
	}

	@Override
	public void setListener() {
		// 返回按钮的点击事件
		ll_title_left.setOnClickListener(this);
		// 编辑区域单击事件
		ll_edit.setOnClickListener(this);
		// 全选区域单击事件
		ll_is_all_ck.setOnClickListener(this);
		// 删除单击事件
		tv_delect.setOnClickListener(this);
		// 列表项的单击事件
		lv_my_wine_cabinet.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				// The item is read through parent.getAdapter(), so the list view's own position
				// mapping picks it rather than a direct index into dataList.
				WineDTO<String> wineDTO = (WineDTO) parent.getAdapter().getItem(
						position);
				Intent intent = new Intent(MyWineCabinetActivity.this,
						DefaultWineInfoActivity.class);
				// Only the wine id is passed, under the key "data".
				intent.putExtra("data", wineDTO.getWineId());
				startActivity(intent);

			}

		});

		// 刷新列表的设置
		lv_my_wine_cabinet
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						// Resetting the offset and isNext makes the first page load again. With
						// isOne false no dialog appears; with isRefrush true the callback clears
						// the list and stops the refresh spinner.
						start = 0;
						// 设置是否还有数据
						isNext = true;
						// The "last updated" label shows the date and time in abbreviated form.
						String label = DateUtils.formatDateTime(
								MyWineCabinetActivity.this,
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						initNet(false, true,order);

					}
				});
		// 加载更多列表设置
		lv_my_wine_cabinet.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
						@Override
						public void onLastItemVisible() {
							// Loads the next page only while the last response said more exist,
							// and appends it to the list without clearing it.
							if (isNext)
								initNet(false, false,order);
						}
					});
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		// 返回
		case R.id.ll_title_left:
			finish();
			break;
		// 编辑
		case R.id.ll_edit:
			// Passing the current state toggles the mode: true leaves edit mode and false enters
			// it.
			edit(isVisible);
			break;
		// 全选
		case R.id.ll_is_all_ck:
			// The new selection state is the opposite of the box. If the box is unchecked, the
			// adapter checks every item and the box then becomes checked.
			adapter.checkAll(!cb_is_ck.isChecked());
			cb_is_ck.setChecked(cb_is_ck.isChecked() ? false : true);
			break;
		// 删除所选的
		case R.id.tv_delect:
			delete();
			break;
		default:
			break;
		}
	}

	/**
	 * 方法说明：编辑，右上角编辑切换
	 * 
	 * @param isV
	 */
	private void edit(boolean isV) {
		// 当前为编写状态
		if (isV) {
			// isV true means edit mode is on. The select-all bar is hidden, the button shows the
			// edit text again and the select-all box is cleared, so the next edit session starts
			// unchecked.
			adapter.setIsV(false);
			rl_is_all.setVisibility(View.GONE);
			tv_edit.setText(R.string.redact_text);
			isVisible = false;
			cb_is_ck.setChecked(false);
		} else {
			adapter.setIsV(true);
			rl_is_all.setVisibility(View.VISIBLE);
			tv_edit.setText(R.string.cancel_text);
			isVisible = true;

		}
	}

	/**
	 * 方法说明：初始化网络
	 * 
	 * @参数名：@param isOne
	 * @参数名：@param isRefrush
	 */
	private void initNet(boolean isOne, boolean isRefrush,String order) {
		
		// 解析格式
		Type type = new TypeToken<MessageDTO<WineDTO>>() {
		}.getType();

		// Asks for 15 items from offset start in the given order. The order parameter shadows the
		// field of the same name. The TypeToken tells the callback to parse the reply as
		// MessageDTO<WineDTO>.
		netEnginClient.getWine(userDto.getToken(), null, order, start,
				15, new SelviroRequestCallBack(
						new WineListListener(isOne, isRefrush), type));

	}

	/**
	 * 方法说明：接口回调
	 */
	class WineListListener extends DefaultCallBackListener<WineDTO> {
		/**
		 * isOne marks a first load or re-sort, which shows the blocking dialog; isRefrush marks
		 * pull-to-refresh, which stops the spinner. Either flag makes a successful result replace
		 * the list instead of extending it.
		 */
		private boolean isOne;
		private boolean isRefrush;

		public WineListListener(boolean isOne, boolean isRefrush) {

			this.isOne = isOne;
			this.isRefrush = isRefrush;
		}

		@Override
		public void onStart() {
			// 显示等待对话框
			if (isOne)
				DialogAdapter.createDialog(alertDialog,
						MyWineCabinetActivity.this, netEnginClient,
						R.string.login_load_text, true);
		}

		@Override
		public void onSuccess(MessageDTO<WineDTO> result) {
			// 关闭等待对话框
			if (alertDialog != null && alertDialog.isShowing()) {
				// Canceled whatever the flags are, since only a visible dialog needs closing.
				alertDialog.cancel();
			}
			// 关闭更新图标
			if (isRefrush) {
				lv_my_wine_cabinet.onRefreshComplete();
			}
			// result is already typed as MessageDTO, so this check only skips a null result.
			if (result instanceof MessageDTO) {
				MessageDTO<WineDTO> dto = result;

				ReturnCodeType type = ReturnCodeType.getType(dto
						.getReturnCode());
				switch (type) {
				// 成功
				case SUCCEE:
					// 判断是否刷新 如果是刷新的情况加清空集合，重新赋值
					if (isRefrush || isOne) {
						dataList.clear();
					}
					// 能否加载更多
					isNext = dto.getNext();
					// 是否有数据
					if (dto.getList() != null) {
						// 累加偏移值
						start += dto.getList().size();
						// 添加数据到集合并刷新列表
						dataList.addAll(dto.getList());
						adapter.notifyDataSetChanged();
					}
					break;
				// An expired token opens the login screen while this activity stays on the back
				// stack.
				case TOKEN:
					// 请登陆
					Toast.makeText(getApplicationContext(),
							R.string.return_login_past_Text,
							Toast.LENGTH_SHORT).show();
					Intent loginIntent = new Intent(getApplicationContext(),
							LoginActivity.class);
					startActivity(loginIntent);
					break;
				case FAIL:
					// 失败
					Toast.makeText(MyWineCabinetActivity.this,
							R.string.return_fail_text, Toast.LENGTH_SHORT)
							.show();
					break;
				default:
					Toast.makeText(MyWineCabinetActivity.this,
							"未知错误,returnCode:" + dto.getReturnCode(),
							Toast.LENGTH_SHORT).show();
					break;
				}
			}

		}

		@Override
		public void onFailure(Exception ex) {
			// 关闭等待对话框
			if (alertDialog != null && alertDialog.isShowing()) {
				alertDialog.cancel();
			}
			// On failure the list and offset are left as they were, so a retry asks for the same
			// page.
			if (isRefrush) {
				lv_my_wine_cabinet.onRefreshComplete();
			}

		}
	}

	/**
	 * 方法说明：删除多条
	 */
	private void delete() {

		// Collects the ids of the checked items as comma-separated text, together with their
		// positions in ascending order. Checked items 0 and 2 with ids 7 and 9 give "7,9," and
		// [0,2].
		StringBuffer builder = new StringBuffer();
		List<Integer> indexs = new ArrayList<Integer>();
		builder.append("");
		if (dataList != null) {
			WineDTO dto;
			for (int i = 0; i < dataList.size(); i++) {
				dto = dataList.get(i);
				if (dto.isCheck()) {
					builder.append(dto.getWineId() + ",");
					indexs.add(i);
				}
			}
		}
		String ids = builder.toString();
		// A trailing comma means at least one item is checked. With none checked, the method just
		// leaves edit mode.
		if (ids.endsWith(",")) {
			ids = ids.substring(0, ids.length() - 1);
			LogUtils.e("ids" + ids);
			// 解析格式
			Type type = new TypeToken<MessageDTO>() {
			}.getType();
			netEnginClient.delWine(userDto.getToken(), ids,
					new SelviroRequestCallBack(new RemoveListListener(indexs),
							type));
		} else {
			edit(true);
		}

	}

	/**
	 * 方法说明：移除列表当中的酒类
	 */
	class RemoveListListener extends DefaultCallBackListener<String> {
		/**
		 * Positions in dataList of the deleted items as they were when the delete was sent, in
		 * ascending order.
		 */
		List<Integer> intx;

		public RemoveListListener(List<Integer> intx) {
			this.intx = intx;

		}

		@Override
		public void onStart() {
			// 显示等待对话框
			DialogAdapter.createDialog(alertDialog,
					MyWineCabinetActivity.this, netEnginClient,
					R.string.login_load_text, false);
		}

		@Override
		public void onSuccess(MessageDTO<String> result) {
			alertDialog.cancel();

			if (result instanceof MessageDTO) {
				MessageDTO<String> dto = result;
				ReturnCodeType type = ReturnCodeType.getType(dto
						.getReturnCode());
				switch (type) {
				case SUCCEE:
					// 成功移除了之后，更新偏移的值
					start -= intx.size();
					// Removing from the highest position down keeps the earlier positions valid.
					// intValue() makes this call remove(int) by position rather than
					// remove(Object). [0,2] removes position 2 first, then 0.
					for (int i = intx.size() - 1; i >= 0; i--) {
						dataList.remove(intx.get(i).intValue());
					}

					adapter.notifyDataSetChanged();
					// 删除更新页面
					edit(true);
					// If more pages exist, after 300 ms the next page is appended from the lowered
					// offset to fill the gap left by the deleted rows.
					if (isNext) {
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {

								initNet(false, false,order);

							}
						}, 300);
					}

					Toast.makeText(MyWineCabinetActivity.this, "删除成功",
							Toast.LENGTH_SHORT).show();
					break;
				case TOKEN:
					// 请登陆
					Toast.makeText(getApplicationContext(),
							R.string.return_login_past_Text,
							Toast.LENGTH_SHORT).show();
					Intent loginIntent = new Intent(getApplicationContext(),
							LoginActivity.class);
					startActivity(loginIntent);
					break;
				case FAIL:
					// 失败
					Toast.makeText(MyWineCabinetActivity.this,
							R.string.return_fail_text, Toast.LENGTH_SHORT)
							.show();
					break;
				default:
					Toast.makeText(MyWineCabinetActivity.this,
							"未知错误,returnCode:" + dto.getReturnCode(),
							Toast.LENGTH_SHORT).show();
					break;
				}

			}
		}

		@Override
		public void onFailure(Exception ex) {
			// Only the dialog is closed, so the selection and edit mode stay as they were.
			alertDialog.cancel();

		}
	}

	/**
	 * 方法说明：返回按钮
	 * 
	 * @参数名：@param v
	 */
	@OnClick({ R.id.ll_title_left })
	private void finish(View v) {
		// Calls the Activity's no-argument finish(), not this one-argument overload.
		finish();
	}
	// 展开菜单的单击事件
	@OnClick({ R.id.ll_title_right })
	private void sortingOnClick(View v) {
		// The popup is anchored to the title icon and gets the handler, so the user's sort choice
		// comes back as a Message in handleMessage.
		RecommFriendUtils.showTwoPopwindow(this,handler,iv_title_right);
	}
}
