/*
 * Drives the home feed: a pull-to-refresh list of moments of several kinds, loaded from the server
 * 15 rows at a time, with a daily news item kept at the top. initData builds the adapter over
 * dataList, then starts two independent requests: getIndex for the news item and initNet for the
 * first page. Their listeners share start, isNext, isLoading, dataList and momentDTO, so whichever
 * answers first, the news row ends at index 0. Like, comment and share taps arrive from the rows
 * through genListener, and the comment text comes back through handler. A receiver that is
 * registered in onResume and removed in onPause keeps the unread-message badge current.
 */
package com.selviro.small.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.selviro.small.Config;
import com.selviro.small.R;
import com.selviro.small.activity.DefaultActivityDetailsActivity;
import com.selviro.small.activity.DefaultEssayDetailsActivity;
import com.selviro.small.activity.DefaultWineDetailsTwoActivity;
import com.selviro.small.activity.DefaultWineInfoActivity;
import com.selviro.small.activity.ItsInfoActivity;
import com.selviro.small.activity.LoginActivity;
import com.selviro.small.activity.MyMessageActivity;
import com.selviro.small.activity.PulishEssayActivity;
import com.selviro.small.activity.ScanWineActivity;
import com.selviro.small.adapter.HomeAdapter;
import com.selviro.small.base.BaseAdapterFragment;
import com.selviro.small.dto.CommentDTO;
import com.selviro.small.dto.MessageDTO;
import com.selviro.small.dto.MomentDTO;
import com.selviro.small.dto.UserDTO;
import com.selviro.small.entity.ShareEntity;
import com.selviro.small.enums.MomentType;
import com.selviro.small.enums.NetreqState;
import com.selviro.small.enums.ReturnCodeType;
import com.selviro.small.net.DefaultCallBackListener;
import com.selviro.small.net.OxBixNetEnginClient;
import com.selviro.small.net.SelviroRequestCallBack;
import com.selviro.small.utils.CommentPopUtils;
import com.selviro.small.utils.DialogAdapter;
import com.selviro.small.utils.JpushDBUtils;
import com.selviro.small.utils.LoginUtils;
import com.selviro.small.utils.SharePreferenceUser;
import com.selviro.small.utils.StringUtils;
import com.selviro.small.utils.ThirdPartyLoginUtils;
import com.selviro.small.view.SharePopupWindow;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import library.PullToRefreshBase;
import library.PullToRefreshListView;

public class HomeFragment extends BaseAdapterFragment implements
		View.OnClickListener {
	/**
	 * Shared client for page, like and comment requests, created in initData; getIndex builds its
	 * own client instead.
	 */
	OxBixNetEnginClient netEnginClient;
	/**
	 * Assigned only in initData within this class, and used by the login checks and by getIndex;
	 * initNet, zan and comment read the member again on each call.
	 */
	private UserDTO userDto;
	/**
	 * One loading dialog, reused by the page and action listeners, each of which cancels it when a
	 * request ends.
	 */
	private AlertDialog alertDialog;

	@ViewInject(value = R.id.main_Ll)
	private LinearLayout main_Ll;

	@ViewInject(value = R.id.ll_title_left)
	private LinearLayout ll_title_left;
	@ViewInject(value = R.id.iv_title_right)
	private ImageView iv_title_right;
	@ViewInject(value = R.id.iv_photo_discern)
	private ImageView iv_photo_discern;
	@ViewInject(value = R.id.title_tv)
	private TextView title_tv;
	@ViewInject(value = R.id.lv_wine)
	private PullToRefreshListView lv_wine;
	@ViewInject(value = R.id.ll_title_right)
	private LinearLayout ll_title_right;
	
	@ViewInject(value=R.id.ll_new_message)
	private LinearLayout ll_new_message;
	
	@ViewInject(value=R.id.rl_msg)
	private RelativeLayout rl_msg;
	@ViewInject(value=R.id.tv_msg_number)
	private TextView tv_msg_number;
	

	/**
	 * Backs the adapter: the optional news item first, then the pages in the order the server sent
	 * them.
	 */
	private List<MomentDTO> dataList;
	private HomeAdapter adapter;
	/**
	 * Offset of the next page to ask for; pull refresh resets it to 0, and a successful page adds
	 * the number of rows received.
	 */
	private int start = 0;
	/**
	 * The server's flag saying whether more pages exist; last-row paging runs only while it is
	 * true.
	 */
	private boolean isNext = true;
	/** True while a page request is on its way; reaching the last row sends no second one. */
	private boolean isLoading = false;
	/** Requests of the daily news sent again after a failure, at most 3. */
	private int indexRetries = 0;

	/**
	 * Built by shared() and read later, when the user picks a platform in itemsOnClick.
	 */
	ShareEntity mShareEntity;
	// 新品推送：
	MomentDTO momentDTO;

	public MomentDTO getMomentDTO() {
		return momentDTO;
	}

	/**
	 * Marks the item as NEWS and stores it, so that every replacing reload puts it back at row 0.
	 * It is inserted now only if the first row is not already NEWS. For example, [ESSAY, WINE]
	 * becomes [NEWS, ESSAY, WINE], while a second call leaves the shown row as it is. Before
	 * initData, dataList is null and the item is only stored.
	 */
	public void setMomentDTO(MomentDTO momentDTO) {
		momentDTO.setRelType("NEWS");
		this.momentDTO = momentDTO;
		if (dataList != null) {
			if (dataList.size() > 0) {
				if (!dataList.get(0).getRelType().equals("NEWS")) {
					dataList.add(0, momentDTO);
					adapter.notifyDataSetChanged();
				}
			} else {
				dataList.add(0, momentDTO);
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return initView(inflater, R.layout.fragment_home);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void initData() {
		// The member is read once here, so the login checks use this snapshot until initData runs
		// again.
		userDto = SharePreferenceUser.readShareMember(mActivity);
		alertDialog = new AlertDialog.Builder(mActivity).create();
		netEnginClient = new OxBixNetEnginClient();
		ll_title_left.setVisibility(View.GONE);
		ll_title_right.setVisibility(View.VISIBLE);
		iv_title_right.setBackgroundResource(R.mipmap.ico_write_essay);
		title_tv.setText(R.string.small_liquor_text);
		dataList = new ArrayList<>();
		// The row views hand back two kinds of tag: itsListener expects the row's MomentDTO, and
		// genListener expects its Integer position.
		adapter = new HomeAdapter(mActivity, dataList, this, itsListener,
				genListener);

		lv_wine.setAdapter(adapter);

		// 拉去新品资讯
		getIndex();

		// The first page uses isRefrush true, so its success clears the list and re-adds
		// momentDTO. If the news item arrived first, setMomentDTO had put it into the empty list,
		// and the clear re-adds it. If the page arrives first, setMomentDTO inserts it above the
		// rows. Either way the news item ends up first.
		initNet(false, true, start, 15);

	}

	@Override
	public void setListener() {
		ll_new_message.setOnClickListener(this);
		iv_title_right.setOnClickListener(this);
		iv_photo_discern.setOnClickListener(this);
		lv_wine.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				MomentDTO momentDto = (MomentDTO) parent.getAdapter().getItem(
						position);
				// NEWS and ARTICLE rows open the same article screen, and GRADEVIN and WINE rows
				// open the same wine screen; each screen receives the row's relId as the "data"
				// extra.
				MomentType type = MomentType.getType(momentDto.getRelType());
				switch (type) {
				case ACTIVITY:
					// 活动详情
					Intent intentA = new Intent(mActivity,
							DefaultActivityDetailsActivity.class);
					intentA.putExtra("data", momentDto.getRelId());
					startActivity(intentA);
					break;
				case ESSAY:
					// 随笔详情
					Intent intent = new Intent(mActivity,
							DefaultEssayDetailsActivity.class);
					intent.putExtra("data", momentDto.getRelId());
					startActivity(intent);
					break;
				case GRADEVIN:
					// 酒详情
					Intent intentG = new Intent(mActivity,
							DefaultWineInfoActivity.class);
					intentG.putExtra("data", momentDto.getRelId());
					startActivity(intentG);
					break;
				case ARTICLE:
					// 文章详情
					Intent intentAr = new Intent(mActivity,
							DefaultWineDetailsTwoActivity.class);
					intentAr.putExtra("data", momentDto.getRelId());
					startActivity(intentAr);
					break;
				case NEWS:
					// 文章详情
					Intent intentN = new Intent(mActivity,
							DefaultWineDetailsTwoActivity.class);
					intentN.putExtra("data", momentDto.getRelId());
					startActivity(intentN);
					break;
				case WINE:
					// 酒详情
					Intent intentW = new Intent(mActivity,
							DefaultWineInfoActivity.class);
					intentW.putExtra("data", momentDto.getRelId());
					startActivity(intentW);
					break;
				default:
					break;
				}
			}
		});

		lv_wine.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {

				// Refresh resets the offset and the paging flag before asking for page 0 again,
				// and the request replaces the list on success.
				start = 0;
				isNext = true;
				// The label shows the current date and time in abbreviated form.
				String label = DateUtils.formatDateTime(mActivity,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);

				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				initNet(false, true, start, 15);
			}
		});

		lv_wine.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {

				// Appends the next 15 rows from the current offset; isRefrush false keeps the rows
				// already shown.
				if (isNext && !isLoading) {
					initNet(false, false, start, 15);
				}

			}
		});

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		
		case R.id.ll_new_message:
			newMessage();
			break;
		case R.id.iv_photo_discern:
			photoDisCern();
			break;
		case R.id.iv_title_right:
			publishEssay();
			break;
		default:
			break;
		}

	}

	private void photoDisCern() {
		// The same login check appears in several places: no member, an empty token, or a token
		// equal to this literal shows the login popup instead of going on.
		if (userDto == null || StringUtils.isEmpty(userDto.getToken())
				|| "123456789".equals(userDto.getToken())) {
			LoginUtils.showPopwindow(mActivity);
			return;
		}
		Intent intent=new Intent(mActivity,ScanWineActivity.class);
		startActivity(intent);
	}

	private void initMsg() {
		UserDTO userDto = SharePreferenceUser.readShareMember(mActivity);
		// Counts the stored push messages for the member's user id; a positive count shows the
		// badge with that number, and zero hides it.
		int number=JpushDBUtils.findAll(userDto.getUsrid());
		if(number>0){
			rl_msg.setVisibility(View.VISIBLE);
			tv_msg_number.setText(number+"");
		}else{
			rl_msg.setVisibility(View.GONE);
		}
	}

	// 我的消息
	private void newMessage() {
		if (userDto == null || StringUtils.isEmpty(userDto.getToken())
				|| "123456789".equals(userDto.getToken())) {
			LoginUtils.showPopwindow(mActivity);
			return;
		}
		Intent intent = new Intent(mActivity, MyMessageActivity.class);
		startActivity(intent);
		// Clears the push notifications in the status bar once the message screen has been opened.
		JPushInterface.clearAllNotifications(mActivity);
	}

	// 发表随笔
	private void publishEssay() {
		if (userDto == null || StringUtils.isEmpty(userDto.getToken())
				|| "123456789".equals(userDto.getToken())) {
			LoginUtils.showPopwindow(mActivity);
			return;
		}
		Intent intent = new Intent(mActivity, PulishEssayActivity.class);
		// Request code 107 is matched in onActivityResult to reload the feed after a post.
		startActivityForResult(intent, 107);
	}

	private void initNet(boolean isOne, boolean isRefrush, int start, int limit) {
		// Stores the requested offset, so that success can add the number of rows received. For
		// example, a request from 0 that returns 15 rows leaves start at 15, and the next last-row
		// call asks from 15.
		this.start = start;
		Type type = new TypeToken<MessageDTO<MomentDTO<String>>>() {
		}.getType();
		UserDTO userDto = SharePreferenceUser.readShareMember(mActivity);
		// Set before sending; EssayListListener clears it in onSuccess, onFailure and onCancelled.
		isLoading = true;

		// The TypeToken tells SelviroRequestCallBack to parse the reply as
		// MessageDTO<MomentDTO<String>> before it reaches the listener.
		netEnginClient.momentList(userDto.getToken(), start, limit,
				new SelviroRequestCallBack(new EssayListListener(isOne,
						isRefrush), type));
	}

	// 点赞
	private void zan(int position) {
		// A position outside the list sends nothing.
		if (position < dataList.size()) {
			MomentDTO momentDto = dataList.get(position);

			Type type = new TypeToken<MessageDTO<CommentDTO>>() {
			}.getType();
			UserDTO userDto = SharePreferenceUser.readShareMember(mActivity);

			String momentType = momentDto.getRelType();
			// NEWS rows are sent to the server with the type ARTICLE; comment() maps them the same
			// way.
			if (momentType.trim().equals("NEWS")) {
				momentType = "ARTICLE";
			}
			// Sends the liked state from before the tap; success() flips the local state only
			// after the server confirms.
			netEnginClient.likedMoment(userDto.getToken(),
					momentDto.getRelId(), momentType, momentDto.isLiked(),
					new SelviroRequestCallBack(new GeneralListener(
							NetreqState.ZAN, position), type));
		}
	}

	// 评论
	private void comment(int position, String data) {
		if (position < dataList.size()) {
			MomentDTO momentDto = dataList.get(position);

			Type type = new TypeToken<MessageDTO<CommentDTO>>() {
			}.getType();
			UserDTO userDto = SharePreferenceUser.readShareMember(mActivity);

			String momentType = momentDto.getRelType();
			if (momentType.trim().equals("NEWS")) {
				momentType = "ARTICLE";
			}

			netEnginClient.addmomentComment(userDto.getToken(),
					momentDto.getRelId(), momentType, data, null,
					new SelviroRequestCallBack(new GeneralListener(
							NetreqState.COMMENT, position), type));
		}
	}

	/**
	 * Handles one page reply. isOne shows the blocking dialog while the request runs, and
	 * isRefrush ends the pull indicator and replaces the list instead of appending to it.
	 */
	class EssayListListener extends DefaultCallBackListener<MomentDTO<String>> {
		private boolean isOne;
		private boolean isRefrush;

		public EssayListListener(boolean isOne, boolean isRefrush) {
			this.isOne = isOne;
			this.isRefrush = isRefrush;
		}

		@Override
		public void onStart() {
			if (isOne) {
				DialogAdapter.createDialog(alertDialog, mActivity,
						netEnginClient, R.string.login_load_text, false);
			}
		}

		@Override
		public void onSuccess(MessageDTO t) {
			isLoading = false;
			// The loading flag, the pull indicator and the dialog are reset before the return code
			// is looked at, so every reply releases them.
			if (isRefrush) {
				lv_wine.onRefreshComplete();
			}

			if (alertDialog != null && alertDialog.isShowing()) {
				alertDialog.cancel();
			}

			if (t instanceof MessageDTO) {
				@SuppressWarnings("unchecked")
				MessageDTO<MomentDTO<String>> rp = (MessageDTO<MomentDTO<String>>) t;

				ReturnCodeType type = ReturnCodeType.getType(rp.getReturnCode());
				switch (type) {
				case SUCCEE:
					// isNext is taken from the reply even when the list in it is null.
					isNext = rp.getNext();
					if (rp.getList() != null) {
						// The offset moves by the rows received, so after the longer reload of
						// result 207 the next page follows them. For example, two loaded pages give
						// start 30, and the next page asks from 30.
						start += rp.getList().size();

						// Replacing loads clear the rows and put the stored news item back first;
						// paging loads append after the existing rows.
						if (isRefrush || isOne) {
							dataList.clear();
							if (momentDTO != null) {
								dataList.add(momentDTO);
							}
						}

						if (rp.getList() != null) {
							dataList.addAll(rp.getList());
							adapter.notifyDataSetChanged();
						}
					}
					break;
				// An expired login shows a toast and opens the login screen; the list stays as it
				// is.
				case TOKEN:
					Toast.makeText(mActivity, R.string.return_login_past_Text,
							Toast.LENGTH_SHORT).show();
					Intent intentL = new Intent(mActivity, LoginActivity.class);
					startActivity(intentL);
					break;
				case FAIL:
					Toast.makeText(mActivity, R.string.return_fail_text,
							Toast.LENGTH_SHORT).show();
					break;
				default:
					Toast.makeText(mActivity,
							"未知错误,returnCode:" + rp.getReturnCode(),
							Toast.LENGTH_SHORT).show();
					break;
				}
			}
		}

		@Override
		public void onCancelled() {
			// Clearing the flag lets a later last-row event send a page request again.
			isLoading = false;
		}

		@Override
		public void onFailure(Exception ex) {
			isLoading = false;
			if (isRefrush) {
				lv_wine.onRefreshComplete();
				// A failed reload keeps the rows shown (the news item first), so paging goes on
				// after them.
				start = dataList.size() - (momentDTO != null ? 1 : 0);
			}
			if (alertDialog != null && alertDialog.isShowing()) {
				alertDialog.cancel();
			}
		}
	}

	/**
	 * Applies a confirmed like or comment to the local row, so the counts change without a reload.
	 * For a like: a liked row with 5 likes drops to 4 and becomes unliked, and an unliked row with
	 * 4 rises to 5; a null count becomes 1. A comment adds 1, with null becoming 1. The adapter is
	 * then redrawn.
	 */
	private void success(NetreqState type, int position) {
		if (position < dataList.size()) {
			MomentDTO momentDto = dataList.get(position);
			switch (type) {
			case ZAN:
				if (momentDto.isLiked()) {
					momentDto.setLikeCount(momentDto.getLikeCount() - 1);
					Toast.makeText(mActivity, R.string.toast_unzan_text,
							Toast.LENGTH_SHORT).show();
				} else {
					if (momentDto.getLikeCount()!=null) {
						momentDto.setLikeCount(momentDto.getLikeCount() + 1);
					} else {
						momentDto.setLikeCount(1);
					}
					Toast
							.makeText(mActivity, R.string.toast_zan_text,
									Toast.LENGTH_SHORT).show();
				}
				momentDto.setLiked(momentDto.isLiked() ? false : true);
				break;
			case COMMENT:
				if (momentDto.getCommentCount()!=null) {
					momentDto.setCommentCount(momentDto.getCommentCount() + 1);
				} else {
					momentDto.setCommentCount(1);
				}
				Toast.makeText(mActivity, R.string.toast_comment_text,
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
			adapter.notifyDataSetChanged();

		}
	}

	/**
	 * Carries the action kind and the row position, so the reply updates the row that was tapped.
	 */
	class GeneralListener extends DefaultCallBackListener<String> {
		private NetreqState netreqStateType;
		private int position;

		public GeneralListener(NetreqState netreqStateType, int position) {
			this.position = position;
			this.netreqStateType = netreqStateType;
		}

		@Override
		public void onStart() {
			// Each like or comment request shows the shared loading dialog, which onSuccess and
			// onFailure cancel.
			DialogAdapter.createDialog(alertDialog, HomeFragment.this.mActivity,
					netEnginClient, R.string.login_load_text, true);
		}

		@Override
		public void onSuccess(MessageDTO t) {
			alertDialog.cancel();
			if (t instanceof MessageDTO<?>) {
				@SuppressWarnings("unchecked")
				MessageDTO<String> rp = (MessageDTO<String>) t;
				ReturnCodeType type = ReturnCodeType.getType(rp.getReturnCode());
				switch (type) {
				case SUCCEE:
					// Only a SUCCEE reply changes local data; every other code shows a toast, and
					// TOKEN also opens the login screen.
					success(netreqStateType, position);
					break;
				case TOKEN:
					Toast.makeText(mActivity.getApplicationContext(),
							R.string.return_login_past_Text,
							Toast.LENGTH_SHORT).show();
					Intent intentL = new Intent(
							mActivity.getApplicationContext(),
							LoginActivity.class);
					startActivity(intentL);
					break;
				case FAIL:
					Toast
							.makeText(mActivity, R.string.return_fail_text,
									Toast.LENGTH_SHORT).show();
					break;
				case PSWDERROR:
					Toast.makeText(mActivity,
							R.string.return_pswd_error_error,
							Toast.LENGTH_SHORT).show();
					break;
				case RECOIDERROR:
					Toast.makeText(mActivity, R.string.return_code_text,
							Toast.LENGTH_SHORT).show();
					break;
				case NOTEXIST:
					Toast.makeText(mActivity, R.string.return_not_exist_text,
							Toast.LENGTH_SHORT).show();
					break;
				case EXIST:
					Toast.makeText(mActivity, R.string.return_exist_text,
							Toast.LENGTH_SHORT).show();
					break;
				default:
					Toast.makeText(mActivity,
							"未知错误,returnCode:" + rp.getReturnCode(),
							Toast.LENGTH_SHORT).show();
					break;
				}

			}
		}

		@Override
		public void onFailure(Exception ex) {
			alertDialog.cancel();
		}
	}

	/**
	 * The tapped view's tag must be the row's MomentDTO; the screen it opens receives that
	 * moment's usrid as "userID".
	 */
	View.OnClickListener itsListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			MomentDTO momentDto = (MomentDTO) v.getTag();
			SharePreferenceUser.readShareMember(mActivity);
			Intent intent = new Intent(mActivity, ItsInfoActivity.class);
			intent.putExtra("userID",momentDto.getUsrid());
			startActivity(intent);
		}
	};

	/**
	 * The tag must be the row position as an Integer. After the login check, a like is sent at
	 * once, a comment opens a popup whose text returns through handler, and a share opens the
	 * platform sheet.
	 */
	View.OnClickListener genListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int position = (Integer) v.getTag();
			if (userDto == null || StringUtils.isEmpty(userDto.getToken())
					|| "123456789".equals(userDto.getToken())) {
				LoginUtils.showPopwindow(mActivity);
				return;
			}
			switch (v.getId()) {
			case R.id.ll_zan:
				zan(position);
				break;
			case R.id.ll_comment:
				CommentPopUtils.showPopwindow(mActivity, handler, lv_wine,
						position);
				break;
			case R.id.ll_shared:
				shared(position);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Kept as a field so itemsOnClick can dismiss the sheet it belongs to.
	 */
	SharePopupWindow menuWindow;

	// 底部弹框
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {

		// Dismisses the sheet, starts ShareSDK, then shares mShareEntity to the platform that
		// matches the tapped view id.
		public void onClick(View v) {
			menuWindow.dismiss();
			ShareSDK.initSDK(mActivity);
			switch (v.getId()) {
			case R.id.sina:
				new ThirdPartyLoginUtils(mActivity, mShareEntity).shared(ShareSDK
						.getPlatform(SinaWeibo.NAME));
				break;
			case R.id.qq_qzone:
				new ThirdPartyLoginUtils(mActivity, mShareEntity).shared(ShareSDK
						.getPlatform(QZone.NAME));
				break;
			case R.id.wechat_friend:
				new ThirdPartyLoginUtils(mActivity, mShareEntity).shared(ShareSDK
						.getPlatform(Wechat.NAME));
				break;
			case R.id.circle_of_friends:
				new ThirdPartyLoginUtils(mActivity, mShareEntity).shared(ShareSDK
						.getPlatform(WechatMoments.NAME));
				break;
			case R.id.qq:
				new ThirdPartyLoginUtils(mActivity, mShareEntity).shared(ShareSDK
						.getPlatform(QQ.NAME));
				break;
			default:
				break;
			}
		}
	};

	// 分享
	private void shared(int i) {
		// The content is the row's summary, and the title and URL depend on the type. NEWS and
		// ARTICLE share the same /share/article/ path. For example, an ESSAY with relId 42 gives
		// Config.URL_ROOT + "/share/essay/42". A type outside the switch leaves the title and URL
		// unset.
		MomentDTO dto = dataList.get(i);
		MomentType type = MomentType.getType(dto.getRelType());
			mShareEntity = new ShareEntity();
			mShareEntity.setContent(dto.getSummary());
		switch (type) {
		case ACTIVITY:
			mShareEntity.setTitle("约酒活动");
			mShareEntity.setUrl(Config.URL_ROOT + "/share/activity/" + dto.getRelId());
			break;
		case ESSAY:
			mShareEntity.setTitle("随笔");
			mShareEntity.setUrl(Config.URL_ROOT + "/share/essay/" + dto.getRelId());
			break;
		case GRADEVIN:
			mShareEntity.setTitle("扫酒信息");
			mShareEntity.setUrl(Config.URL_ROOT + "/share/gradevin/" + dto.getRelId());
			break;
		case ARTICLE:
			mShareEntity.setTitle("酒文化");
			mShareEntity.setUrl(Config.URL_ROOT + "/share/article/" + dto.getRelId());
			break;
		case NEWS:
			mShareEntity.setTitle("每日资讯");
			mShareEntity.setUrl(Config.URL_ROOT + "/share/article/" + dto.getRelId());
			break;
		case WINE:
			mShareEntity.setTitle("推荐酒款");
			mShareEntity.setUrl(Config.URL_ROOT + "/share/wine/" + dto.getRelId());
			break;
		default:
			break;
		}

		menuWindow = new SharePopupWindow(mActivity, itemsOnClick);

		menuWindow.showAtLocation(main_Ll, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/**
	 * Receives the comment popup's result in a Bundle with "position" and "data". It hides the
	 * soft keyboard when the window has a decor view, and it sends a comment only when the text is
	 * not empty.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			int position = bundle.getInt("position");
			// 得到输入的内容
			String data = bundle.getString("data");
			View view = mActivity.getWindow().peekDecorView();
			if (view != null) {
				InputMethodManager inputmanger = (InputMethodManager) mActivity
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}

			if (!StringUtils.isEmpty(data)) {
				comment(position, data);
			}
		}
	};
	
	
	
	@Override
	public void onResume() {
		super.onResume();
		// Registration here is paired with unregisterReceiver in onPause; Android throws if a
		// receiver is unregistered without being registered. The badge is also recounted on every
		// resume.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.selviro.small.MESSAGE_RECEIVED_ACTION");
		mActivity.registerReceiver(viewReceiver, intentFilter);
		 initMsg();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		mActivity.unregisterReceiver(viewReceiver);
	}
	
	/**
	 * Recounts the badge whenever a MESSAGE_RECEIVED_ACTION broadcast arrives while the fragment
	 * is resumed.
	 */
	public final BroadcastReceiver viewReceiver = new BroadcastReceiver() {
		@SuppressLint("ResourceAsColor")
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.selviro.small.MESSAGE_RECEIVED_ACTION".equals(action)) {
				initMsg();
			}
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent arg2) {
		super.onActivityResult(requestCode, resultCode, arg2);
		// Result 207 from the post screen reloads from offset 0 with a limit of start + 1, so the
		// new post fits alongside the rows already loaded. For example, with start at 30 the
		// request asks for 31 rows from 0; initNet first sets start to 0, and success then sets it
		// to the number of rows received.
		switch (requestCode) {
		case 107:// 发表随笔
			if (resultCode == 207) {
				initNet(false, true, 0, start + 1);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Handles the daily news reply: the first list element becomes the pinned item through
	 * setMomentDTO, and an empty or null list changes nothing.
	 */
	class ItsListener extends DefaultCallBackListener<MomentDTO<String>> {

		@Override
		public void onStart() {

		}

		@SuppressWarnings("unchecked")
		@Override
		public void onSuccess(MessageDTO rp) {
			if (rp instanceof MessageDTO) {
				@SuppressWarnings("rawtypes")
				MessageDTO dto = rp;
				ReturnCodeType type = ReturnCodeType
						.getType(dto.getReturnCode());
				switch (type) {
				case SUCCEE:
					if (dto != null && dto.getList() != null
							&& dto.getList().size() > 0) {
						setMomentDTO((MomentDTO<String>) dto.getList().get(0));
					}
					break;
				case TOKEN:
					Toast.makeText(mActivity, R.string.return_login_past_Text,
							Toast.LENGTH_SHORT).show();
					Intent intentL = new Intent(mActivity, LoginActivity.class);
					startActivity(intentL);
					break;
				case FAIL:
					// A FAIL answer or a network failure calls getIndex again at once, with no
					// delay between tries, up to 3 times.
					if (indexRetries++ < 3) {
						getIndex();
					}
					break;
				default:
					Toast.makeText(mActivity,
							"未知错误,returnCode:" + dto.getReturnCode(),
							Toast.LENGTH_SHORT).show();
					break;
				}
			}
		}

		@Override
		public void onFailure(Exception ex) {
			// 请求失败   再次请求
			if (indexRetries++ < 3) {
				getIndex();
			}
		}

	}

	/**
	 * Uses a client of its own rather than the shared field, and the token of the member read in
	 * initData; the reply goes to ItsListener, which may call this again.
	 */
	private void getIndex() {
		OxBixNetEnginClient netEnginClient=new OxBixNetEnginClient();
		Type type = new TypeToken<MessageDTO<MomentDTO<String>>>() {
		}.getType();
		netEnginClient
				.getIndex(userDto.getToken(), new SelviroRequestCallBack(new ItsListener(), type));
	}

}
