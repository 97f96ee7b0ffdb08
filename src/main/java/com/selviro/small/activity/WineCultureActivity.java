/*
 * Shows a paged, pull-to-refresh list of articles for the channel named in the launching intent,
 * and opens an article's detail screen on tap. initNet requests 15 items at offset start, marking
 * each request as a refresh or a load-more. EssayListListener then appends or replaces items,
 * advances start and stores the server's next flag. A pull resets start and isNext, and reaching
 * the last item loads more only while isNext is true and no request is in flight.
 */
package com.selviro.small.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.selviro.small.R;
import com.selviro.small.adapter.WineCultureAdapter;
import com.selviro.small.base.BaseAdapterActivity;
import com.selviro.small.dto.ArticleDTO;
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

/**
 * 酒类文化文章列表
 */
public class WineCultureActivity extends BaseAdapterActivity implements View.OnClickListener {
	@ViewInject(R.id.lv_wine_culture)
	private PullToRefreshListView lv_wine_culture;
	@ViewInject(R.id.ll_title_left)
	private LinearLayout ll_title_left;
	/**
	 * Channel name from the intent, used both as the screen title and as the filter sent with each
	 * article request.
	 */
	private String channel;
	private List<ArticleDTO> dataList;
	private AlertDialog alertDialog;
	private WineCultureAdapter adapter;
	OxBixNetEnginClient netEnginClient;
	/**
	 * Offset of the next page, grown by 15 after each successful page: 0 for the first request, 15
	 * for the second, 30 for the third.
	 */
	private int start = 0;
	private boolean isNext = true;
	/**
	 * True from sending a request until success, failure or cancel, so onLastItemVisible cannot
	 * start a second page request while one is pending.
	 */
	private boolean isLoading;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.activity_wine_culture);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void findViewByID() {
		ViewUtils.inject(this);
	}

	@Override
	public void initData() {
		alertDialog = new AlertDialog.Builder(this).create();
		netEnginClient = new OxBixNetEnginClient();

		channel = getIntent().getStringExtra("channel");
		((TextView) findViewById(R.id.title_tv)).setText(channel);
		dataList = new ArrayList<ArticleDTO>();
		adapter = new WineCultureAdapter(this, dataList);
		lv_wine_culture.setAdapter(adapter);
		initNet(true);
	}

	@Override
	public void setListener() {
		ll_title_left.setOnClickListener(this);

		lv_wine_culture.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The item is read through parent.getAdapter(), and only its article id goes to
				// the detail screen, under the key data.
				ArticleDTO articleDto = (ArticleDTO) parent.getAdapter().getItem(position);
				Intent intent = new Intent(WineCultureActivity.this, DefaultWineDetailsTwoActivity.class);
				intent.putExtra("data",articleDto.getArtid());
				startActivity(intent);
			}
		});

		lv_wine_culture.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				start = 0;
				isNext = true;
				// This DateUtils is android.text.format.DateUtils, not the project's own class;
				// the label shows the date and time of the pull.
				String label = DateUtils.formatDateTime(WineCultureActivity.this, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Existing items stay visible until the reply arrives; onSuccess clears them only
				// then, just before adding the new page.
				initNet(true);
			}
		});

		lv_wine_culture.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				if (isNext && !isLoading) {
					initNet(false);
				}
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

	/**
	 * 获取文章列表
	 */
	private void initNet(boolean isRefrush) {
		TypeToken<MessageDTO<ArticleDTO>> typeToken = new TypeToken<MessageDTO<ArticleDTO>>() {
		};
		Type type = typeToken.getType();
		UserDTO userDto = SharePreferenceUser.readShareMember(this);
		if (userDto == null) {
			return;
		}
		isLoading = true;
		netEnginClient.listArticle(userDto.getToken(), null, channel, start, 15, new SelviroRequestCallBack(new EssayListListener(isRefrush), type));
	}

	/**
	 * 文章列表
	 */
	class EssayListListener extends DefaultCallBackListener<EssayDTO<ArticleDTO>> {

		/**
		 * Decides whether this reply replaces or extends the list, and whether the loading dialog
		 * and pull indicator belong to it.
		 */
		private boolean isRefrush;

		public EssayListListener(boolean isRefrush) {
			this.isRefrush = isRefrush;
		}

		@Override
		public void onStart() {
			if (isRefrush) {
				DialogAdapter.createDialog(alertDialog, WineCultureActivity.this, netEnginClient, R.string.login_load_text, false);
			}
		}

		@SuppressWarnings("unchecked")
		@Override
		public void onSuccess(MessageDTO rp) {
			// Reset first, so every success path, error codes included, allows the next load-more.
			isLoading = false;
			if (isRefrush) {
				alertDialog.cancel();
				lv_wine_culture.onRefreshComplete();
			}

			if (rp instanceof MessageDTO) {
				MessageDTO<ArticleDTO> dto = (MessageDTO<ArticleDTO>) rp;
				ReturnCodeType type = ReturnCodeType.getType(dto.getReturnCode());
				switch (type) {
				case SUCCEE:
					// isNext comes from the server and is set before the null check, so a reply
					// without a list can still stop further paging.
					isNext = dto.getNext();
					if (dto.getList() != null) {
						// start grows by the fixed page size, not by the list's length, so a short
						// last page still moves it on by 15.
						start = start + 15;
						if (isRefrush) {
							dataList.clear();
						}
						dataList.addAll(dto.getList());
						adapter.notifyDataSetChanged();
					}
					break;
				// An expired token opens the login screen, but this activity is not finished and
				// stays on the back stack.
				case TOKEN:
					Toast.makeText(getApplicationContext(), R.string.return_login_past_Text, Toast.LENGTH_SHORT).show();
					Intent loginIntent = new Intent(getApplicationContext(), LoginActivity.class);
					startActivity(loginIntent);
					break;
				case PSWDERROR:
					Toast.makeText(WineCultureActivity.this, R.string.return_pswd_error_error, Toast.LENGTH_SHORT).show();
					break;
				case FAIL:
					Toast.makeText(WineCultureActivity.this, R.string.return_fail_text, Toast.LENGTH_SHORT).show();
					break;
				case RECOIDERROR:
					Toast.makeText(WineCultureActivity.this, R.string.return_code_text, Toast.LENGTH_SHORT).show();

					break;
				case NOTEXIST:
					Toast.makeText(WineCultureActivity.this, R.string.return_not_exist_text, Toast.LENGTH_SHORT).show();
					break;
				case EXIST:
					Toast.makeText(WineCultureActivity.this, R.string.return_exist_text, Toast.LENGTH_SHORT).show();
					break;
				default:
					Toast.makeText(WineCultureActivity.this, "未知错误,returnCode:" + dto.getReturnCode(), Toast.LENGTH_SHORT).show();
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
			// A failed load-more leaves the list as it was; only a refresh has a dialog and pull
			// indicator to close.
			if (isRefrush) {
				alertDialog.cancel();
				lv_wine_culture.onRefreshComplete();
			}
		}
	}
}
