/*
 * Lists the articles of the user passed in the intent extra "userDto" in a pull-to-refresh list,
 * fetched from the server in pages of 15 rows. initNet sends a request from offset start using the
 * logged-in token read from shared preferences. EssayListListener handles the reply: on success it
 * moves start forward and then either replaces the rows (refresh) or appends them (load more). The
 * server's next flag and the isLoading field decide whether reaching the last row asks for another
 * page. Tapping a row opens the article's detail screen with its id, and each non-success return
 * code shows a toast, except an expired token, which opens the login screen.
 */
package com.selviro.small.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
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

/** 查看指定用户的文章 */
public class ItsEssayActivity extends BaseAdapterActivity implements
		View.OnClickListener {

	@ViewInject(R.id.ll_title_left)
	private LinearLayout ll_title_left;
	@ViewInject(R.id.lv_my_wine_cabinet)
	private PullToRefreshListView lv_my_wine_cabinet;

	private MyEssayAdapter adapter;

	private List<EssayDTO> dataList;
	private UserDTO userDtox;
	// 分页起始位置
	private int start = 0;
	/**
	 * Server's "next" flag from the last successful page; load more runs only while it is true,
	 * and a refresh sets it back to true.
	 */
	private boolean isNext = true;
	/**
	 * True while a page request is on its way; reaching the last row sends no second one.
	 */
	private boolean isLoading = false;
	@ViewInject(R.id.iv_essay)
	private ImageView iv_essay;
	private AlertDialog alertDialog;
	/**
	 * Network client used for every page request; the same instance is also handed to the wait
	 * dialog.
	 */
	OxBixNetEnginClient netEnginClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_my_essay);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void findViewByID() {
		ViewUtils.inject(this);

	}

	@Override
	public void initData() {
		alertDialog = new AlertDialog.Builder(ItsEssayActivity.this).create();
		netEnginClient = new OxBixNetEnginClient();
		// The add-article icon is hidden, so its branch in onClick cannot fire while it stays
		// gone.
		findViewById(R.id.iv_essay).setVisibility(View.GONE);
		((TextView) findViewById(R.id.title_tv)).setText(R.string.it_essay_text);
		dataList = new ArrayList<EssayDTO>();

		// User whose articles are listed; its id goes into every page request.
		userDtox = (UserDTO) getIntent().getSerializableExtra("userDto");
		adapter = new MyEssayAdapter(ItsEssayActivity.this, dataList,userDtox, null, null);

		lv_my_wine_cabinet.setAdapter(adapter);
		// The first load shows the wait dialog and counts as a refresh.
		initNet(true, true);
	}



	@Override
	public void setListener() {
		ll_title_left.setOnClickListener(this);
		iv_essay.setOnClickListener(this);
		lv_my_wine_cabinet.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row is read through the list's own adapter rather than by indexing dataList.
				EssayDTO<String> essayDto = (EssayDTO<String>) parent
						.getAdapter().getItem(position);
				Intent intent = new Intent(ItsEssayActivity.this,DefaultEssayDetailsActivity.class);
				intent.putExtra("data", essayDto.getEssayId());
				startActivity(intent);
			}
		});

		// Set a listener to be invoked when the list should be refreshed.
		lv_my_wine_cabinet.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				

				// 如果刷新，将start设置为0，
						start = 0;
						// Resetting start and isNext before the request makes a pull ask again
						// from row 0.
						isNext = true;
						// Update the LastUpdatedLabel
						String label = DateUtils
								.formatDateTime(
										ItsEssayActivity.this,
										System.currentTimeMillis(),
										DateUtils.FORMAT_SHOW_TIME
												| DateUtils.FORMAT_SHOW_DATE
												| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
				// No wait dialog here, since the pull header already shows progress.
				initNet(false, true);
			}
		});
		lv_my_wine_cabinet.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			
			@Override
			public void onLastItemVisible() {
				//加载更多
				if (isNext && !isLoading)
					initNet(false, false);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_essay:
			addEssay();
			break;
		case R.id.ll_title_left:
			finish();
			break;
		}
	}

	/** 添加文章 */
	private void addEssay() {
		// 跳转到 添加文章页面
		Intent intent = new Intent(ItsEssayActivity.this,
				PulishEssayActivity.class);
		startActivity(intent);
	}

	/*
	 * isOne: 是否显示加载框, isRefrush: true 刷新, false 加载更多
	 */
	private void initNet(boolean isOne, boolean isRefrush) {
		// TypeToken keeps the full generic type, so the reply can be parsed into a MessageDTO of
		// EssayDTO rows.
		final Type type = new TypeToken<MessageDTO<EssayDTO<String>>>() {
		}.getType();
		final UserDTO userDto = SharePreferenceUser
				.readShareMember(ItsEssayActivity.this);
		isLoading = true;
		// Page size 15 must match the step by which onSuccess advances start.
		netEnginClient.essayList(userDto.getToken(), userDtox.getUsrid(),
				start, 15,
				new SelviroRequestCallBack(new EssayListListener(isOne,
						isRefrush), type));

	}

	/** 文章列表监听 */
	class EssayListListener extends DefaultCallBackListener<EssayDTO<String>> {

		private boolean isRefrush;
		private boolean isOne;

		public EssayListListener(boolean isOne, boolean isRefrush) {
			super();
			this.isRefrush = isRefrush;
			this.isOne = isOne;
		}

		@Override
		public void onStart() {
			// 创建 请稍后活动框
			if (isOne) {
				DialogAdapter.createDialog(alertDialog, ItsEssayActivity.this,
						netEnginClient, R.string.login_load_text, false);
			}
		}

		@Override
		public void onSuccess(MessageDTO rp) {
			isLoading = false;
			// onRefreshComplete is called only for a refresh, which is the case that drives the
			// pull header.
			if (isRefrush) {
				lv_my_wine_cabinet.onRefreshComplete();
			}
			// 关闭 请稍后活动框
			if ((alertDialog != null) && alertDialog.isShowing())
				alertDialog.cancel();
			if (rp instanceof MessageDTO) {
				MessageDTO dto = rp;

				final ReturnCodeType type = ReturnCodeType.getType(dto
						.getReturnCode());
				switch (type) {
				case SUCCEE:
					// isNext is updated even when the reply carries no list.
					isNext = dto.getNext();
					if (dto.getList() != null) {

						// The offset moves by a fixed 15 rows, whatever the page held. For
						// example, start 0 asks for rows 0 to 14, and success sets it to 15, so
						// the next load more asks from 15.
						start += 15;
						if (isRefrush) {
							// On refresh the old rows are cleared first, so the new first page
							// replaces them instead of being appended.
							dataList.clear();
						}
						dataList.addAll((ArrayList<EssayDTO>) dto.getList());
						
						Log.e("", "dataList.size:" + dataList.size());
						adapter.notifyDataSetChanged();
					}

					break;
				// The token was rejected, so the user is sent to log in again.
				case TOKEN:
					// Toast跳到登陆
					Toast.makeText(getApplicationContext(),
							R.string.return_login_past_Text, Toast.LENGTH_SHORT)
							.show();

					Intent intentL = new Intent(getApplicationContext(),
							LoginActivity.class);
					startActivity(intentL);
					break;
				case PSWDERROR:

					Toast.makeText(ItsEssayActivity.this,
							R.string.return_pswd_error_error, Toast.LENGTH_SHORT)
							.show();
					break;
				case FAIL:
					Toast.makeText(ItsEssayActivity.this,
							R.string.return_fail_text, Toast.LENGTH_SHORT)
							.show();
					break;
				case RECOIDERROR:
					Toast.makeText(ItsEssayActivity.this,
							R.string.return_code_text, Toast.LENGTH_SHORT)
							.show();
					break;

				case NOTEXIST:
					Toast.makeText(ItsEssayActivity.this,
							R.string.return_not_exist_text, Toast.LENGTH_SHORT)
							.show();
					break;
				case EXIST:
					Toast.makeText(ItsEssayActivity.this,
							R.string.return_exist_text, Toast.LENGTH_SHORT)
							.show();
					break;
				// Unmapped return codes show the raw code in the toast.
				default:

					Toast.makeText(ItsEssayActivity.this,
							"未知错误,returnCode:" + dto.getReturnCode(),
							Toast.LENGTH_SHORT).show();
					break;
				}
			}
		}

		@Override
		public void onCancelled() {
			// A cancelled request also clears isLoading, so loading more can start again.
			isLoading = false;
		}

		/**
		 * On a failed load more, start and isNext stay unchanged, so the next load asks for the
		 * same page again; a failed refresh sets start back to the rows still shown.
		 */
		@Override
		public void onFailure(Exception ex) {
			isLoading = false;
			// 关闭 请稍后 活动框
			if (isRefrush) {
				lv_my_wine_cabinet.onRefreshComplete();
				// For example, with 30 rows still shown, the next load more asks from row 30.
				start = dataList.size();
			}
			if ((alertDialog != null) && alertDialog.isShowing())
				alertDialog.cancel();

		}

	}


}
