/*
 * Shows a paged, pull-to-refresh list of comments on the article whose id the host
 * DefaultWineDetailsTwoActivity holds, and lets a signed-in user post one. initData builds the
 * list and adapter and loads the first page, and setListener wires the title buttons, refresh and
 * last-item paging. Pages return through EssayDetailsListener, which shares start, isNext and
 * isLoading with initComment. A post travels from the title button through CommentPopUtils to
 * handler, comment() and GeneralListener. On success the locally built comment is inserted at the
 * top and the article's comment count is raised.
 */
package com.selviro.small.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.selviro.small.R;
import com.selviro.small.activity.DefaultWineDetailsTwoActivity;
import com.selviro.small.activity.ItsInfoActivity;
import com.selviro.small.activity.LoginActivity;
import com.selviro.small.adapter.CommentAdapter;
import com.selviro.small.base.BaseAdapterFragment;
import com.selviro.small.dto.CommentDTO;
import com.selviro.small.dto.MessageDTO;
import com.selviro.small.dto.UserDTO;
import com.selviro.small.enums.MomentType;
import com.selviro.small.enums.NetreqState;
import com.selviro.small.enums.ReturnCodeType;
import com.selviro.small.net.DefaultCallBackListener;
import com.selviro.small.net.OxBixNetEnginClient;
import com.selviro.small.net.SelviroRequestCallBack;
import com.selviro.small.utils.CommentPopUtils;
import com.selviro.small.utils.DialogAdapter;
import com.selviro.small.utils.LoginUtils;
import com.selviro.small.utils.SharePreferenceUser;
import com.selviro.small.utils.StringUtils;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import library.PullToRefreshBase;
import library.PullToRefreshListView;

public class CommentFragment extends BaseAdapterFragment implements
		View.OnClickListener {
	@ViewInject(R.id.ll_title_left)
	private LinearLayout ll_title_left;
	@ViewInject(R.id.title_tv)
	private TextView title_tv;
	@ViewInject(R.id.ll_title_right)
	private LinearLayout ll_title_right;
	@ViewInject(R.id.iv_title_right)
	private ImageView iv_title_right;

	@ViewInject(R.id.tv_title_right)
	private TextView tv_title_right;
	@ViewInject(R.id.lv_comment)
	private PullToRefreshListView lv_comment;

	/**
	 * Set in onAttach; the cast requires a DefaultWineDetailsTwoActivity host, whose relId and
	 * article DTO this fragment reads.
	 */
	private DefaultWineDetailsTwoActivity mActivity;
	private List<CommentDTO> commentList;
	CommentAdapter commentAdapter;

	private UserDTO userDto;
	private AlertDialog alertDialog;
	/**
	 * Offset for the next page request: comments loaded so far plus any inserted by AddNew.
	 */
	private int start = 0;
	/**
	 * Server flag for more pages; false stops last-item paging until a pull-to-refresh sets it
	 * true again.
	 */
	private boolean isNext = true;
	/**
	 * True while a page request is in flight; only the last-item listener checks it, so a refresh
	 * can still start during a load.
	 */
	private boolean isLoading;
	/**
	 * Built in comment() and held until GeneralListener reports success, when it is shown without
	 * a reload.
	 */
	CommentDTO commentIndex;
	OxBixNetEnginClient netEnginClient;

	/**
	 * Raises start by one so the next page offset counts the inserted row as already loaded. Needs
	 * initData to have created the list and adapter.
	 */
	public void AddNew(CommentDTO c){
		commentList.add(0, c);
		start += 1;
		commentAdapter.notifyDataSetChanged();
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mActivity = (DefaultWineDetailsTwoActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return initView(inflater, R.layout.fragment_comment);
	}

	@Override
	public void initData() {
		userDto = SharePreferenceUser.readShareMember(mActivity);

		alertDialog = new AlertDialog.Builder(mActivity).create();

		netEnginClient = new OxBixNetEnginClient();

		// 设置title
		title_tv.setText("评论");
		ll_title_right.setVisibility(View.VISIBLE);
		iv_title_right.setVisibility(View.GONE);
		tv_title_right.setVisibility(View.VISIBLE);
		tv_title_right.setText(R.string.pulish_text);

		// The adapter gets this same list, so the later clear, add and addAll calls followed by
		// notifyDataSetChanged update the view.
		commentList = new ArrayList<>();
		commentAdapter = new CommentAdapter(mActivity, commentList, itsListener);
		lv_comment.setAdapter(commentAdapter);
		initComment(true);
	}

	/**
	 * The adapter must tag each clicked view with the commenter's id as an Integer; unboxing a
	 * null tag throws.
	 */
	View.OnClickListener itsListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = (int) v.getTag();
			Intent intent = new Intent(mActivity, ItsInfoActivity.class);
			intent.putExtra("userID", id);
			startActivity(intent);
		}
	};

	@Override
	public void setListener() {
		ll_title_left.setOnClickListener(this);
		ll_title_right.setOnClickListener(this);
		lv_comment.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-to-refresh asks from offset 0 and re-enables loading more; start goes back to 0
				// only when its page replaces the list.
				isNext = true;
				String label = DateUtils.formatDateTime(mActivity,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);

				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				initComment(true);

			}
		});
		lv_comment.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// The callback can fire repeatedly while scrolling; isLoading limits it to one
				// request at a time, and isNext stops it after the last page.
				if (isNext && !isLoading) {
					initComment(false);
				}
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ll_title_left:
			mActivity.finish();
			break;
		case R.id.ll_title_right:
			// Posting needs a stored user whose token is non-empty and not the literal
			// "123456789"; otherwise the login popup opens.
			if (userDto != null && (!StringUtils.isEmpty(userDto.getToken()))
					&& !"123456789".equals(userDto.getToken())) {
				CommentPopUtils.showPopwindow(mActivity, handler, lv_comment, 1);

			} else {
				LoginUtils.showPopwindow(mActivity);
			}

			break;
		default:
			break;
		}

	}

	/**
	 * Takes the popup text from the "data" key and hides the soft keyboard even when the text is
	 * empty. It posts only non-empty text.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String data = msg.getData().getString("data");
			View view = mActivity.getWindow().peekDecorView();
			if (view != null) {
				InputMethodManager inputmanger = (InputMethodManager) mActivity
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
			if (!StringUtils.isEmpty(data)) {
				comment(data);
			}
		};
	};

	/**
	 * 初始化评论信息
	 */
	private void initComment(boolean isRefrush) {
		OxBixNetEnginClient netEnginClient = new OxBixNetEnginClient();
		Type type = new TypeToken<MessageDTO<CommentDTO>>() {
		}.getType();
		UserDTO userDto = SharePreferenceUser.readShareMember(mActivity);
		// Cleared again by EssayDetailsListener on success, failure or cancellation.
		isLoading = true;
		// Requests 15 comments from offset start (0 for a refresh) for the article id held by the
		// host activity.
		netEnginClient.momentComment(userDto.getToken(),
				mActivity.relId,
				MomentType.ARTICLE.toString(), isRefrush ? 0 : start, 15,
				new SelviroRequestCallBack(
						new EssayDetailsListener(isRefrush), type));

	}

	/**
	 * 评论
	 */
	private void comment(String data) {
		Type type = new TypeToken<MessageDTO<CommentDTO>>() {
		}.getType();
		UserDTO userDto = SharePreferenceUser.readShareMember(mActivity);
		// Builds the comment as it will appear, from the stored user's id, avatar, nickname and
		// level and the device's current time, without waiting for the server.
		commentIndex = new CommentDTO();
		commentIndex.setUsrid(userDto.getUsrid());
		commentIndex.setAvatar(userDto.getAvatar());
		commentIndex.setNickName(userDto.getNickName());
		commentIndex.setLevel(userDto.getLevel());
		commentIndex.setContent(data);
		Date now = new Date();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String createdDate = dateFormat.format(now);
		commentIndex.setCreatedDate(createdDate);
		
		// Posts with the field client, the same one GeneralListener.onStart passes to
		// DialogAdapter.
		netEnginClient
				.addmomentComment(userDto.getToken(),
						mActivity.relId,
						MomentType.ARTICLE.toString(), data, null,
						new SelviroRequestCallBack(new GeneralListener(
								NetreqState.COMMENT), type));
	}

	/**
	 * On SUCCEE hands its stored request state to success(). TOKEN opens LoginActivity, and FAIL
	 * or unknown codes show a toast. The dialog closes on every outcome.
	 */
	class GeneralListener extends DefaultCallBackListener<String> {
		private NetreqState netreqStateType;

		public GeneralListener(NetreqState netreqStateType) {
			this.netreqStateType = netreqStateType;
		}

		@Override
		public void onStart() {
			DialogAdapter.createDialog(alertDialog, mActivity, netEnginClient,
					R.string.login_load_text, true);
		}

		@Override
		public void onSuccess(MessageDTO rp) {
			alertDialog.cancel();
			// rp is already typed as MessageDTO, so only a null response skips the switch.
			if (rp instanceof MessageDTO) {
				MessageDTO dto = rp;
				ReturnCodeType type = ReturnCodeType.getType(dto
						.getReturnCode());
				switch (type) {
				case SUCCEE:
					success(netreqStateType);
					break;
				case TOKEN:
					Toast.makeText(mActivity.getApplicationContext(),
							R.string.return_login_past_Text, Toast.LENGTH_SHORT)
							.show();
					// token过期需要重新登录
					Intent intentL = new Intent(
							mActivity.getApplicationContext(),
							LoginActivity.class);
					startActivity(intentL);
					break;
				case FAIL:
					Toast.makeText(mActivity, R.string.return_fail_text,
							Toast.LENGTH_SHORT).show();
					break;
				default:
					Toast.makeText(mActivity, "未知错误,returnCode:"+dto.getReturnCode(),
							Toast.LENGTH_SHORT).show();
					break;
				}
			}

		}

		@Override
		public void onFailure(Exception ex) {
			alertDialog.cancel();
			Toast.makeText(mActivity, R.string.return_fail_text, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 成功后处理
	 * 
	 * @param type
	 */
	private void success(NetreqState type) {
		// Only COMMENT has an effect. The count starts at 1 when null, otherwise 4 becomes 5.
		switch (type) {

		case COMMENT:
			AddNew(commentIndex);
			if (mActivity.getArticleDto().getCommentCount() != null) {
				mActivity
						.getArticleDto()
						.setCommentCount(
								mActivity.getArticleDto().getCommentCount() + 1);
			} else {
				mActivity.getArticleDto().setCommentCount(1);
			}

			Toast.makeText(mActivity, R.string.toast_comment_text,
					Toast.LENGTH_SHORT).show();
			break;

		default:
			break;
		}
	}

	class EssayDetailsListener extends DefaultCallBackListener<CommentDTO> {
		private boolean isRefrush;

		public EssayDetailsListener(boolean isRefrush) {
			this.isRefrush = isRefrush;
		}

		@Override
		public void onStart() {
		}

		@Override
		public void onSuccess(MessageDTO rp) {
			// Ends the pull animation and frees paging before the code is checked, so FAIL or
			// TOKEN replies still allow another load.
			lv_comment.onRefreshComplete();
			isLoading = false;
			if (rp instanceof MessageDTO) {
				MessageDTO<CommentDTO> dto = (MessageDTO<CommentDTO>) rp;
				ReturnCodeType type = ReturnCodeType.getType(dto
						.getReturnCode());
				switch (type) {
				case SUCCEE:
					isNext = dto.getNext();
					// A refresh clears the list and resets start only once its page arrives, so a
					// failed refresh keeps the old rows. After two pages of 15 start is 30, and a
					// refresh returning 15 leaves it at 15.
					if (isRefrush) {
						commentList.clear();
						start = 0;
					}

					if (rp.getList() != null) {
						start = start + dto.getList().size();
						commentList.addAll(rp.getList());
						commentAdapter.notifyDataSetChanged();
					}
					break;
				case TOKEN:
					Toast.makeText(mActivity, R.string.return_login_past_Text,
							Toast.LENGTH_SHORT).show();
					// token过期需要重新登录
					Intent intentL = new Intent(mActivity, LoginActivity.class);
					startActivity(intentL);
					break;
				case FAIL:
					Toast.makeText(mActivity, R.string.return_fail_text,
							Toast.LENGTH_SHORT).show();
					break;
				default:
					Toast.makeText(mActivity, "未知错误,returnCode:"+dto.getReturnCode(),
							Toast.LENGTH_SHORT).show();
					break;
				}
			}

		}

		@Override
		public void onCancelled() {
			isLoading = false;
		}

		/**
		 * Shows no message; it only ends the pull animation and frees paging.
		 */
		@Override
		public void onFailure(Exception ex) {
			lv_comment.onRefreshComplete();
			isLoading = false;
		}
	}

}
