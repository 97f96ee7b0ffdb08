/*
 * Shows the detail screen for one activity whose id arrives as the "data" intent extra, and lets
 * the user like, favorite, comment on, share, join, exit or cancel it and open its group chat.
 * initData builds empty gallery and comment adapters and calls initNet; ActivityDetailsListener
 * stores the returned ActivityDTO in activityDto, calls init() to fill the views, then
 * initComment() to page comments in 15 at a time. Action methods send requests through the shared
 * netEnginClient with a GeneralListener, whose success() edits activityDto locally and calls
 * init() again, so every view is redrawn from that one shared object. Most actions do nothing
 * until activityDto has loaded.
 */
package com.selviro.small.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.easemob.easeui.ChatActivity;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.selviro.small.Config;
import com.selviro.small.R;
import com.selviro.small.adapter.CommentAdapter;
import com.selviro.small.adapter.GalleryStringAdapter;
import com.selviro.small.base.BaseAdapterActivity;
import com.selviro.small.dto.ActivityDTO;
import com.selviro.small.dto.CommentDTO;
import com.selviro.small.dto.MessageDTO;
import com.selviro.small.dto.UserDTO;
import com.selviro.small.entity.ShareEntity;
import com.selviro.small.enums.MomentType;
import com.selviro.small.enums.NetreqState;
import com.selviro.small.enums.ReturnCodeType;
import com.selviro.small.enums.StatuType;
import com.selviro.small.net.DefaultCallBackListener;
import com.selviro.small.net.OxBixNetEnginClient;
import com.selviro.small.net.SelviroRequestCallBack;
import com.selviro.small.utils.CommentPopUtils;
import com.selviro.small.utils.DialogAdapter;
import com.selviro.small.utils.DownLoadImageView;
import com.selviro.small.utils.LoginUtils;
import com.selviro.small.utils.SharePreferenceUser;
import com.selviro.small.utils.StringUtils;
import com.selviro.small.utils.ThirdPartyLoginUtils;
import com.selviro.small.view.SharePopupWindow;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 普通活动详情
 * 
 */
public class DefaultActivityDetailsActivity extends BaseAdapterActivity
		implements View.OnClickListener {
	@ViewInject(R.id.main_Ll)
	private LinearLayout main_Ll;
	// 头部
	@ViewInject(R.id.ll_title_left)
	private LinearLayout ll_title_left;
	// 活动图片轮播
	@ViewInject(R.id.gallery_adv_show)
	private Gallery gallery_adv_show;
	/**
	 * Backed by gallerylist. init() refills that same list object and notifies, so the adapter
	 * never needs a new list.
	 */
	private GalleryStringAdapter galleryAdapter;
	/**
	 * Indicator dots, one RadioButton per gallery image, built by addGuideIntor with ids equal to
	 * image indexes.
	 */
	@ViewInject(R.id.radio_group)
	private RadioGroup radio_group;
	/**
	 * Image URLs taken from activityDto.getList(). The whole list is also handed to
	 * ImageShowActivity when an image is tapped.
	 */
	private ArrayList<String> gallerylist;

	@ViewInject(R.id.iv_zan)
	private ImageView iv_zan;
	@ViewInject(R.id.ll_zan)
	public LinearLayout ll_zan;
	@ViewInject(R.id.ll_collect)
	public LinearLayout ll_collect;
	@ViewInject(R.id.iv_collect)
	private ImageView iv_collect;
	@ViewInject(R.id.ll_comment)
	public LinearLayout ll_comment;
	@ViewInject(R.id.ll_shared)
	public LinearLayout ll_shared;

	// 简介
	@ViewInject(R.id.civ_it_head)
	public ImageView civ_it_head;
	@ViewInject(R.id.tv_nickName)
	public TextView tv_nickName;
	@ViewInject(R.id.tv_level)
	public TextView tv_level;
	@ViewInject(R.id.tv_time)
	public TextView tv_time;
	@ViewInject(R.id.tv_zan)
	public TextView tv_zan;
	@ViewInject(R.id.tv_comment_number)
	public TextView tv_comment_number;
	// 活动主题
	@ViewInject(R.id.tv_activity_title)
	private TextView tv_activity_title;
	// 活动内容
	@ViewInject(R.id.tv_activity_content)
	private TextView tv_activity_content;
	// 活动开始时间
	@ViewInject(R.id.tv_start_time)
	private TextView tv_start_time;
	// 参与人员性别
	@ViewInject(R.id.tv_gender)
	private TextView tv_gender;
	// 活动地点
	@ViewInject(R.id.tv_local_addr)
	private TextView tv_local_addr;
	@ViewInject(R.id.tv_activity_details_addres)
	private TextView tv_activity_details_addres;
	// 金额
	@ViewInject(R.id.tv_price)
	private TextView tv_price;
	// 活动类型值
	@ViewInject(R.id.tv_activity_type_value)
	private TextView tv_activity_type_value;
	// 活动人数
	@ViewInject(R.id.tv_people)
	private TextView tv_people;
	// 活动酒种类
	@ViewInject(R.id.tv_activity_wine)
	private TextView tv_activity_wine;
	// 已报名
	@ViewInject(R.id.tv_join_people)
	private TextView tv_join_people;
	@ViewInject(R.id.btn_join)
	private TextView btn_join;

	@ViewInject(R.id.lsv_comment)
	public ListView lsv_comment;
	/**
	 * Shares commentList, so adding to the list and notifying is enough to show new rows.
	 */
	CommentAdapter commentAdapter;
	/**
	 * Grows by one page per successful initComment; a comment the user posts is inserted at index
	 * 0 instead.
	 */
	private List<CommentDTO> commentList;
	@ViewInject(R.id.tv_load)
	private TextView tv_load;
	@ViewInject(R.id.tv_null)
	private TextView tv_null;
	@ViewInject(R.id.sc_ll)
	private ScrollView sc_ll;

	/**
	 * One client shared by the details, like, favorite, comment, join and cancel requests, and
	 * handed to DialogAdapter with the loading dialog.
	 */
	OxBixNetEnginClient netEnginClient;
	/**
	 * A single dialog reused as the loading spinner for every request; each listener dismisses or
	 * cancels it when its request ends.
	 */
	private AlertDialog alertDialog;
	/**
	 * Read once in initData. When it is null, initNet and initComment send nothing and the screen
	 * stays empty.
	 */
	UserDTO userDto;
	@ViewInject(R.id.tv_content)
	public TextView tv_content;
	/**
	 * Last "next" flag from the server; it decides whether the load-more label or the no-more
	 * label is shown.
	 */
	private boolean isNext = true;
	ActivityDTO activityDto;
	/**
	 * Offset of the next comment page, advanced by the size of each page received. After two full
	 * pages of 15 it is 30.
	 */
	private int start = 0;
	/**
	 * Activity id from the "data" extra; it stays 0 when the intent has no such extra.
	 */
	int relId;
	/**
	 * Local copy of the comment being posted, built in comment() so success(COMMENT) can show it
	 * without reloading the list.
	 */
	CommentDTO commentIndex;
	@ViewInject(R.id.rl_group_chat)
	private RelativeLayout rl_group_chat;

	// 分享................
	private ShareEntity mShareEntity;// 分享实体
	/**
	 * Created anew on each share tap in shared(); itemsOnClick dismisses it.
	 */
	SharePopupWindow menuWindow;
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {

		public void onClick(View v) {
			// The popup closes first, whichever platform was picked. Nothing is shared before the
			// details have loaded.
			menuWindow.dismiss();
			if (activityDto == null) return;
			// The share entity is rebuilt from activityDto on every pick, so it always carries the
			// current subject. With actid 42 the URL ends in "/share/activity/42".
			ShareSDK.initSDK(DefaultActivityDetailsActivity.this);
			mShareEntity.setTitle("约酒活动");
			mShareEntity.setContent(activityDto.getSubject());
			mShareEntity.setUrl(Config.URL_ROOT + "/share/activity/"
					+ activityDto.getActid());
			// Each recognised id builds a new ThirdPartyLoginUtils over the same entity for its
			// platform; any other id shares nothing.
			switch (v.getId()) {
			case R.id.sina:

				new ThirdPartyLoginUtils(DefaultActivityDetailsActivity.this,
						mShareEntity).shared(ShareSDK
						.getPlatform(SinaWeibo.NAME));
				break;
			case R.id.qq_qzone:
				new ThirdPartyLoginUtils(DefaultActivityDetailsActivity.this,
						mShareEntity).shared(ShareSDK.getPlatform(QZone.NAME));
				break;
			case R.id.wechat_friend:
				new ThirdPartyLoginUtils(DefaultActivityDetailsActivity.this,
						mShareEntity).shared(ShareSDK.getPlatform(Wechat.NAME));
				break;
			case R.id.circle_of_friends:
				new ThirdPartyLoginUtils(DefaultActivityDetailsActivity.this,
						mShareEntity).shared(ShareSDK
						.getPlatform(WechatMoments.NAME));
				break;
			case R.id.qq:
				new ThirdPartyLoginUtils(DefaultActivityDetailsActivity.this,
						mShareEntity).shared(ShareSDK.getPlatform(QQ.NAME));
				break;
			}
		}
	};
	/**
	 * 加入活动 退出活动 取消活动 Handler
	 */
	private Handler handlerActivity = new Handler() {
		// Messages come from initDialog's confirm button, with msg.obj holding the NetreqState to
		// run; states other than these three are ignored.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			NetreqState state = (NetreqState) msg.obj;
			switch (state) {
			case JOINACTIVITY:
				joinActivity();
				break;
			case EXITACTIVITY:
				cancelActivity(NetreqState.EXITACTIVITY);
				break;
			case CANCLEACTIVITY:
				cancelActivity(NetreqState.CANCLEACTIVITY);
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_home_activity_details);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void findViewByID() {
		// Fills every @ViewInject field from the layout; those fields are null until this runs.
		ViewUtils.inject(this);
	}

	@Override
	public void initData() {
		// Created once here and reused, so every later request shows and dismisses the same
		// dialog.
		alertDialog = new AlertDialog.Builder(this).create();
		netEnginClient = new OxBixNetEnginClient();
		((TextView) findViewById(R.id.title_tv)).setText(R.string.activity_details_text);

		userDto = SharePreferenceUser.readShareMember(this);
		Intent intent = getIntent();
		if (intent.hasExtra("data"))// 接收数据
			relId = intent.getIntExtra("data", -1);
		gallerylist = new ArrayList<String>();
		// With an empty list this clears the dot group, leaving no dots until images arrive in
		// init().
		addGuideIntor(gallerylist.size());
		galleryAdapter = new GalleryStringAdapter(this, gallerylist);
		gallery_adv_show.setAdapter(galleryAdapter);
		commentList = new ArrayList<CommentDTO>();
		// The same avatar listener is handed to the comment adapter.
		commentAdapter = new CommentAdapter(this, commentList, itsListener);
		lsv_comment.setAdapter(commentAdapter);
		// Starts the details request with retry count 0; comments are only requested after it
		// succeeds.
		initNet(0);

		// Filled later in itemsOnClick, which is only reached from a user tap.
		mShareEntity = new ShareEntity();

	}

	@Override
	public void setListener() {
		ll_title_left.setOnClickListener(this);

		ll_zan.setOnClickListener(this);
		ll_comment.setOnClickListener(this);
		ll_collect.setOnClickListener(this);
		ll_shared.setOnClickListener(this);
		btn_join.setOnClickListener(this);
		tv_load.setOnClickListener(this);
		rl_group_chat.setOnClickListener(this);
		// The avatar uses itsListener rather than this class's onClick, which has no case for it.
		civ_it_head.setOnClickListener(itsListener);
		gallery_adv_show
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// The position is wrapped into the image count before picking a dot. With
						// 5 images, position 7 becomes 2.
						if (gallerylist != null && gallerylist.size() != 0) {
							if (position >= gallerylist.size()) {
								position %= gallerylist.size();
							}
						}
						radio_group.check(radio_group.getChildAt(position)
								.getId());
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
		gallery_adv_show.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tapped position is passed unwrapped, together with the full URL list.
				Intent intent = new Intent(DefaultActivityDetailsActivity.this,
						ImageShowActivity.class);
				intent.putExtra("position", position);
				intent.putExtra("data", gallerylist);
				startActivity(intent);
			}
		});

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ll_zan:
			zan();
			break;
		case R.id.ll_comment:
			// No user, an empty token, or a token equal to the literal compared here opens the
			// login popup instead of the comment popup. zan, comment, collect, joinActivity,
			// cancelActivity and joinGroup repeat this check.
			if (userDto == null || StringUtils.isEmpty(userDto.getToken())
					|| "123456789".equals(userDto.getToken())) {
				LoginUtils.showPopwindow(this);
			} else {
				// Text typed in the popup comes back through handler as the "data" string of a
				// Message.
				CommentPopUtils.showPopwindow(this, handler, lsv_comment, 1);
			}
			break;
		case R.id.ll_collect:
			collect();
			break;
		case R.id.ll_shared:
			shared();
			break;
		case R.id.tv_load:
			// Fetches the next page from the current start offset.
			initComment();
			break;
		case R.id.rl_group_chat:
			joinGroup();
			break;
		case R.id.btn_join:
			join();
			break;
		case R.id.ll_title_left:
			finish();
			break;
		}
	}

	private void shared() {
		// 实例化SharePopupWindow
		menuWindow = new SharePopupWindow(DefaultActivityDetailsActivity.this,
				itemsOnClick);
		// 显示窗口
		menuWindow.showAtLocation(main_Ll, Gravity.BOTTOM
				| Gravity.CENTER_HORIZONTAL, 0, 0); // 设置布局显示的位置
	}

	/**
	 * Redraws every view from activityDto. It runs after the first load and again after each
	 * successful action, so the image list is cleared before it is refilled to avoid duplicates.
	 */
	private void init() {
		if (activityDto.getList() != null) {
			gallerylist.clear();
			gallerylist.addAll(activityDto.getList());
			// Dots are rebuilt so their count always equals the image count.
			addGuideIntor(gallerylist.size());
			galleryAdapter.notifyDataSetChanged();
		}

		DownLoadImageView.showImageView(this, civ_it_head,
				R.mipmap.ico_def, activityDto.getAvatar());
		// itsListener reads this tag to open the author's profile.
		civ_it_head.setTag(activityDto.getUsrid());
		if (!StringUtils.isEmpty(activityDto.getNickName()))
			tv_nickName.setText(activityDto.getNickName());
		// A missing level shows the fixed first-level label.
		if (activityDto.getLevel() != null) {
			tv_level.setText(activityDto.getLevel() + "");
		} else {
			tv_level.setText("等级一");
		}

		tv_time.setText(activityDto.getCreatedDate());
		tv_activity_title.setText(activityDto.getSubject() + "");
		tv_activity_content.setText(activityDto.getContent() + "");
		tv_start_time.setText(activityDto.getStartDate() + "");
		tv_local_addr.setText(activityDto.getAddr() + "");
		tv_activity_details_addres.setText(activityDto.getDetailAddr() + "");
		// A missing or zero amount shows as free; any other value is followed by the per-person
		// suffix.
		if (activityDto.getAmount() == null
				|| activityDto.getAmount().doubleValue() == 0) {
			tv_price.setText("免费");
		} else {
			tv_price.setText(activityDto.getAmount() + "元/人");
		}

		// A missing or zero quantity means no limit on participants.
		if (activityDto.getQuantity() == null
				|| activityDto.getQuantity().intValue() == 0) {
			tv_people.setText("不限人数");
		} else {
			tv_people.setText(activityDto.getQuantity() + "人");
		}
		tv_activity_wine.setText("" + activityDto.getWines());
		tv_join_people.setText(activityDto.getInvitedNum() + "");
		if (activityDto.isLiked()) {
			iv_zan.setBackgroundResource(R.mipmap.ico_home_zaned);
		} else {
			iv_zan.setBackgroundResource(R.mipmap.ico_home_zan);
		}
		if (activityDto.isFavorited()) {
			iv_collect.setBackgroundResource(R.mipmap.ico_home_collected);
		} else {
			iv_collect.setBackgroundResource(R.mipmap.ico_home_collect);
		}

		// There is no default branch, so any other gender value leaves the previous text in place.
		switch (activityDto.getGender()) {
		case ALL:
			tv_gender.setText(R.string.unlimited_text);
			break;
		case BOY:
			tv_gender.setText(R.string.man_text);
			break;
		case GIRL:
			tv_gender.setText(R.string.woman_text);
			break;
		}
		// An unknown type and a missing type both fall back to the same label as NORMAL.
		if (activityDto.getActType() != null)
			switch (activityDto.getActType()) {
			case "NORMAL":
				tv_activity_type_value.setText(R.string.default_not_text);
				break;
			case "PARTY":
				tv_activity_type_value.setText(R.string.default_exhibition_text);
				break;
			case "HOTEL":
				tv_activity_type_value.setText(R.string.default_hall_text);
				break;
			default:
				tv_activity_type_value.setText(R.string.default_not_text);
				break;
			}
		else {
			tv_activity_type_value.setText(R.string.default_not_text);
		}

		// Terminal statuses label the button with that status. Otherwise the creator sees cancel,
		// an invited non-creator sees exit, and anyone else sees enroll.
		switch (StatuType.getStatu(activityDto.getStatus())) {
		case FINISH:
			btn_join.setText(R.string.activity_finish);
			break;
		case CANCEL:
			btn_join.setText(R.string.activity_cancel);
			break;
		case REJECT:
			btn_join.setText(R.string.activity_reject);
			break;
		case REMOVE:
			btn_join.setText(R.string.activity_remove);
			break;
		default:
			if (activityDto.isInvited()) {
				if (activityDto.getUsrid().equals(userDto.getUsrid())) {
					btn_join.setText(R.string.cancle_activity_text);
				} else {
					btn_join.setText(R.string.exit_activity_text);
				}
			} else {
				if (activityDto.getUsrid().equals(userDto.getUsrid())) {
					btn_join.setText(R.string.cancle_activity_text);
				} else {
					btn_join.setText(R.string.enter_for_text);
				}
			}
			break;
		}
		if (activityDto != null) {
			if (activityDto.getLikeCount() != null) {
				tv_zan.setText(activityDto.getLikeCount() + "");
			} else {
				tv_zan.setText("0");
			}
			if (activityDto.getCommentCount() != null) {
				tv_comment_number.setText(activityDto.getCommentCount() + "");
			} else {
				tv_comment_number.setText("0");
			}
		}
	}

	private void join() {
		// This decision table must match the button text chosen in init(). The creator always
		// cancels, an invited member exits, and anyone else joins. Nothing happens before the
		// details have loaded.
		if (activityDto == null) return;
		// For terminal statuses tapping only repeats the status as a toast; no request is sent.
		switch (StatuType.getStatu(activityDto.getStatus())) {
		case FINISH:
			Toast.makeText(this, R.string.activity_finish, Toast.LENGTH_SHORT)
					.show();
			break;
		case CANCEL:
			Toast.makeText(this, R.string.activity_cancel, Toast.LENGTH_SHORT)
					.show();
			break;
		case REJECT:
			Toast.makeText(this, R.string.activity_reject, Toast.LENGTH_SHORT)
					.show();
			break;
		case REMOVE:
			Toast.makeText(this, R.string.activity_remove, Toast.LENGTH_SHORT)
					.show();
			break;
		default:
			if (activityDto.isInvited()) {
				if (activityDto.getUsrid().equals(userDto.getUsrid())) {
					cancelActivity(NetreqState.CANCLEACTIVITY);
				} else {
					cancelActivity(NetreqState.EXITACTIVITY);
				}
			} else {
				if (activityDto.getUsrid().equals(userDto.getUsrid())) {
					cancelActivity(NetreqState.CANCLEACTIVITY);
				} else {
					joinActivity();
				}
			}
			break;
		}
	}

	/**
	 * retryCount is carried into the new listener so a FAIL reply can count attempts. Nothing is
	 * sent without a user.
	 */
	private void initNet(int retryCount) {
		Type type = new TypeToken<ActivityDTO>() {
		}.getType();
		if (userDto != null)
			netEnginClient.getActivity(userDto.getToken(), null, relId,
					new SelviroRequestCallBack<String>(
					new ActivityDetailsListener(retryCount), type));
	}

	/**
	 * Asks for 15 comments starting at start, using a new client of its own rather than the shared
	 * one. It reads activityDto.getActid(), so it is only reached after the details have loaded.
	 */
	private void initComment() {
		Type type = new TypeToken<MessageDTO<CommentDTO>>() {
		}.getType();
		OxBixNetEnginClient netEnginClientx = new OxBixNetEnginClient();
		if (userDto != null)
			netEnginClientx.momentComment(userDto.getToken(), activityDto
					.getActid(), MomentType.ACTIVITY.toString(), start, 15,
					new SelviroRequestCallBack<CommentDTO>(
					new EssayDetailsListener(), type));
	}

	/**
	 * Sends the current liked flag with the request. success(ZAN) then adjusts the count and flips
	 * the flag locally.
	 */
	private void zan() {
		if (userDto == null || StringUtils.isEmpty(userDto.getToken())
				|| "123456789".equals(userDto.getToken())) {
			LoginUtils.showPopwindow(this);
		} else if (activityDto != null) {
			Type type = new TypeToken<MessageDTO<CommentDTO>>() {
			}.getType();
			netEnginClient.likedMoment(userDto.getToken(), activityDto
					.getActid(), MomentType.ACTIVITY.toString(), activityDto
					.isLiked(), new SelviroRequestCallBack<String>(
					new GeneralListener(NetreqState.ZAN), type));
		}
	}

	private void comment(String data) {
		if (userDto == null || StringUtils.isEmpty(userDto.getToken())
				|| "123456789".equals(userDto.getToken())) {
			LoginUtils.showPopwindow(this);
		} else if (activityDto != null) {
			Type type = new TypeToken<MessageDTO<CommentDTO>>() {
			}.getType();

			// The comment is built locally from the user's own profile and the current time in
			// yyyy-MM-dd HH:mm:ss. That lets success(COMMENT) show it at the top without fetching
			// the list again.
			commentIndex = new CommentDTO();
			commentIndex.setUsrid(userDto.getUsrid());
			commentIndex.setAvatar(userDto.getAvatar());
			commentIndex.setNickName(userDto.getNickName());
			commentIndex.setLevel(userDto.getLevel());
			commentIndex.setContent(data);
			Date now = new Date();
			SimpleDateFormat dateFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");

			String createdDate = dateFormat.format(now);
			commentIndex.setCreatedDate(createdDate);
			netEnginClient.addmomentComment(userDto.getToken(), activityDto
					.getActid(), MomentType.ACTIVITY.toString(), data, null,
					new SelviroRequestCallBack<String>(
					new GeneralListener(NetreqState.COMMENT), type));
		}
	}

	private void collect() {
		if (userDto == null || StringUtils.isEmpty(userDto.getToken())
				|| "123456789".equals(userDto.getToken())) {
			LoginUtils.showPopwindow(this);
		} else if (activityDto != null) {
			Type type = new TypeToken<MessageDTO<CommentDTO>>() {
			}.getType();
			// A missing token or activity id shows an error toast and closes the screen instead of
			// sending.
			if (userDto.getToken() == null || activityDto.getActid() == null) {
				Toast.makeText(this, "获取异常，请尝试重新选择！", Toast.LENGTH_SHORT)
						.show();
				finish();
				return;
			}

			netEnginClient.momentFavorite(userDto.getToken(), ""
					+ activityDto.getActid(), MomentType.ACTIVITY.toString(),
					activityDto.isFavorited(),
					new SelviroRequestCallBack<String>(
							new GeneralListener(NetreqState.COLLECT), type));
		}
	}

	/**
	 * Shows the loading dialog before sending; GeneralListener dismisses it on success or failure.
	 */
	private void joinActivity() {
		if (userDto == null || StringUtils.isEmpty(userDto.getToken())
				|| "123456789".equals(userDto.getToken())) {
			LoginUtils.showPopwindow(this);
		} else {
			Type type = new TypeToken<MessageDTO<CommentDTO>>() {
			}.getType();
			DialogAdapter.createDialog(alertDialog, this, netEnginClient,
					R.string.login_load_text, false);
			netEnginClient.joinActivity(userDto.getToken(), null, activityDto
					.getActid(), new SelviroRequestCallBack<String>(
					new GeneralListener(NetreqState.JOINACTIVITY), type));
		}
	}

	/**
	 * Exit and cancel send the same request. Only the state given to GeneralListener differs, and
	 * that state picks the success() branch.
	 */
	private void cancelActivity(NetreqState nrstate) {
		if (userDto == null || StringUtils.isEmpty(userDto.getToken())
				|| "123456789".equals(userDto.getToken())) {
			LoginUtils.showPopwindow(this);
		} else {
			Type type = new TypeToken<MessageDTO<CommentDTO>>() {
			}.getType();
			DialogAdapter.createDialog(alertDialog, this, netEnginClient,
					R.string.login_load_text, false);
			netEnginClient.cancelActivity(userDto.getToken(), null, ""
					+ activityDto.getActid(), false,
					new SelviroRequestCallBack<String>(
							new GeneralListener(nrstate), type));
		}
	}

	@SuppressLint("NewApi")
	private void addGuideIntor(int size) {
		radio_group.removeAllViews();
		for (int i = 0; i < size; i++) {
			RadioButton radio = new RadioButton(this);
			radio.setId(i);
			radio.setButtonDrawable(android.R.color.transparent);
			RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(
					20, 20);
			layoutParams.leftMargin = 5;
			radio.setLayoutParams(layoutParams);
			radio.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.circle_radiobutton));
			radio_group.addView(radio);
		}
	}

	/**
	 * 加入活动 退出活动 取消活动 Dialog
	 * 
	 * @param dialog
	 * @param titleContent
	 * @param state
	 */
	private void initDialog(final AlertDialog dialog, int titleContent,
			final NetreqState state) {
		// The title, confirm and cancel views are looked up in the dialog's own window, so the
		// dialog must already hold a layout with those ids.
		View view = dialog.getWindow().getDecorView();
		dialog.setCancelable(true);

		final TextView title = (TextView) view
				.findViewById(R.id.dialog_accounts_title);
		TextView confirm = (TextView) view
				.findViewById(R.id.dialog_accounts_config);
		TextView cancel = (TextView) view
				.findViewById(R.id.dialog_accounts_cancel);
		title.setText(titleContent);
		dialog.show();

		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Message msg = new Message();
				msg.obj = state;
				handlerActivity.sendMessage(msg);
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * One callback class for every action request. The state fixed at construction tells success()
	 * which local update to make.
	 */
	class GeneralListener extends DefaultCallBackListener<String> {

		private NetreqState netreqStateType;

		public GeneralListener(NetreqState netreqStateType) {
			this.netreqStateType = netreqStateType;
		}

		@Override
		public void onStart() {
		}

		@Override
		public void onSuccess(MessageDTO response) {
			// The loading dialog is closed first, whatever the return code.
			if (alertDialog != null && alertDialog.isShowing()) {
				alertDialog.dismiss();
			}
			if (response instanceof MessageDTO<?>) {
				MessageDTO dto = response;
				ReturnCodeType type = ReturnCodeType.getType(dto
						.getReturnCode());
				// An expired token opens LoginActivity without finishing this screen.
				switch (type) {
				case SUCCEE:
					success(netreqStateType);
					break;
				case TOKEN:
					Toast.makeText(getApplicationContext(),
							R.string.return_login_past_Text, Toast.LENGTH_SHORT)
							.show();
					Intent intentL = new Intent(getApplicationContext(),
							LoginActivity.class);
					startActivity(intentL);
					break;
				case FAIL:
					Toast.makeText(DefaultActivityDetailsActivity.this, R.string.return_fail_text, Toast.LENGTH_SHORT).show();
					break;
				default:
					Toast.makeText(DefaultActivityDetailsActivity.this, "未知错误,returnCode:"+dto.getReturnCode(), Toast.LENGTH_SHORT).show();
					break;
				}
			}
		}

		@Override
		public void onFailure(Exception ex) {
			if (alertDialog != null && alertDialog.isShowing()) {
				alertDialog.dismiss();
			}
		}
	}

	/**
	 * Handles each page of comments requested by initComment.
	 */
	class EssayDetailsListener extends DefaultCallBackListener<CommentDTO> {

		@Override
		public void onStart() {
		}

		@Override
		public void onSuccess(MessageDTO response) {

			if (response instanceof MessageDTO<?>) {
				MessageDTO<CommentDTO> dto = (MessageDTO<CommentDTO>) response;
				ReturnCodeType type = ReturnCodeType
						.getType(dto.getReturnCode());
				switch (type) {
				case SUCCEE:
					// The server's next flag switches between the load-more label and the no-more
					// label.
					isNext = dto.getNext();
					// Only the first page scrolls the screen back to the top.
					if (start == 0) {
						sc_ll.smoothScrollTo(0, 0);
					}
					if (isNext) {
						tv_load.setVisibility(View.VISIBLE);
						tv_null.setVisibility(View.GONE);
					} else {
						tv_load.setVisibility(View.GONE);
						tv_null.setVisibility(View.VISIBLE);
					}
					// The offset grows by the page size before rows are appended. From start 0
					// with 15 comments returned, start becomes 15 and the next request begins
					// there.
					start += dto.getList().size();
					commentList.addAll(response.getList());
					commentAdapter.notifyDataSetChanged();
					break;
				case TOKEN:
					Toast.makeText(getApplicationContext(),
							R.string.return_login_past_Text, Toast.LENGTH_SHORT)
							.show();
					Intent intentL = new Intent(getApplicationContext(),
							LoginActivity.class);
					startActivity(intentL);
					break;
				case FAIL:
					Toast.makeText(DefaultActivityDetailsActivity.this, R.string.return_fail_text, Toast.LENGTH_SHORT).show();
					break;
				case NOTEXIST:
					Toast.makeText(DefaultActivityDetailsActivity.this, R.string.return_not_exist_text, Toast.LENGTH_SHORT).show();
					break;
				case PSWDERROR:
					Toast.makeText(DefaultActivityDetailsActivity.this, R.string.return_pswd_error_error, Toast.LENGTH_SHORT).show();
					break;
				case RECOIDERROR:
					Toast.makeText(DefaultActivityDetailsActivity.this, R.string.return_code_text, Toast.LENGTH_SHORT).show();
					break;
				case EXIST:
					Toast.makeText(DefaultActivityDetailsActivity.this, R.string.return_exist_text, Toast.LENGTH_SHORT).show();
					break;
				default:
					Toast.makeText(DefaultActivityDetailsActivity.this, "未知错误,returnCode:"+dto.getReturnCode(), Toast.LENGTH_SHORT).show();
					break;
				}
			}
		}

		@Override
		public void onFailure(Exception ex) {
		}
	}

	/**
	 * Loads the activity details and retries on FAIL. retryCount counts the attempts made so far.
	 */
	class ActivityDetailsListener extends DefaultCallBackListener<String> {

		private int retryCount;

		public ActivityDetailsListener(int retryCount) {
			this.retryCount = retryCount;

		}

		@Override
		public void onStart() {
			// Runs for every attempt, so each retry shows the loading dialog again.
			DialogAdapter.createDialog(alertDialog, DefaultActivityDetailsActivity.this,
					netEnginClient, R.string.login_load_text, false);
		}

		@Override
		public void onSuccess(MessageDTO response) {

			alertDialog.dismiss();
			if (response instanceof ActivityDTO) {
				ActivityDTO dto = (ActivityDTO) response;
				ReturnCodeType type = ReturnCodeType
						.getType(dto.getReturnCode());
				switch (type) {
				case SUCCEE:
					// activityDto must be set before init() and initComment(), because both read
					// it.
					activityDto = dto;
					init();
					initComment();
					break;
				case TOKEN:
					Toast.makeText(getApplicationContext(),
							R.string.return_login_past_Text, Toast.LENGTH_SHORT)
							.show();
					Intent intentL = new Intent(getApplicationContext(),
							LoginActivity.class);
					startActivity(intentL);
					break;
				case FAIL:
					// FAIL retries with retryCount counting up from 0, so the details are requested at most
					// four times (retryCount = 0, 1, 2, 3) before the toast and finish(). Other return
					// codes never retry.
					if (retryCount < 3) {
						retryCount++;
						initNet(retryCount);
					} else {
						Toast.makeText(DefaultActivityDetailsActivity.this, R.string.return_activity_del_text, Toast.LENGTH_SHORT).show();
						finish();
					}
					break;
				case NOTEXIST:
					Toast.makeText(DefaultActivityDetailsActivity.this, R.string.return_not_exist_text, Toast.LENGTH_SHORT).show();
					break;
				default:
					Toast.makeText(DefaultActivityDetailsActivity.this, "未知错误,returnCode:"+dto.getReturnCode(), Toast.LENGTH_SHORT).show();
					break;
				}
			}
		}

		@Override
		public void onFailure(Exception ex) {
			// A transport failure only closes the dialog; it is not retried, unlike a FAIL reply.
			alertDialog.cancel();
		}
	}

	/**
	 * Applies the result of an action to activityDto instead of reloading it, then redraws through
	 * init(). Some branches dereference activityDto, so they depend on it having loaded.
	 */
	private void success(NetreqState type) {
		switch (type) {
		case JOINACTIVITY:
			activityDto.setInvited(true);
			// Status is set to NORMAL before joinGroup(), whose status check would otherwise
			// refuse to open the chat.
			activityDto.setStatus("NORMAL");
			joinGroup();
			Toast.makeText(DefaultActivityDetailsActivity.this,
					R.string.toast_join_activity_text, Toast.LENGTH_SHORT)
					.show();
			break;
		case EXITACTIVITY:
			activityDto.setInvited(false);
			activityDto.setStatus("NORMAL");
			Toast.makeText(DefaultActivityDetailsActivity.this,
					R.string.toast_exit_activity_text, Toast.LENGTH_SHORT)
					.show();
			break;
		case CANCLEACTIVITY:
			activityDto.setStatus("CANCEL");
			Toast.makeText(DefaultActivityDetailsActivity.this,
					R.string.toast_cancel_activity_text, Toast.LENGTH_SHORT)
					.show();
			break;
		case ZAN:
			// The count is adjusted from the old flag before the flag is flipped. Liked with 10
			// likes gives 9 likes and not liked.
			if (activityDto.isLiked()) {
				activityDto.setLikeCount(activityDto.getLikeCount()
						.intValue() - 1);
				Toast.makeText(DefaultActivityDetailsActivity.this,
						R.string.toast_unzan_text, Toast.LENGTH_SHORT).show();
			} else {
				if (activityDto.getLikeCount() != null)
					activityDto.setLikeCount(activityDto.getLikeCount()
							.intValue() + 1);
				else {
					activityDto.setLikeCount(1);
				}
				Toast.makeText(DefaultActivityDetailsActivity.this,
						R.string.toast_zan_text, Toast.LENGTH_SHORT).show();
			}
			// The flip must follow the count change above, since that branch reads the old flag.
			activityDto.setLiked(activityDto.isLiked() ? false : true);
			break;
		case COMMENT:
			if (activityDto.getCommentCount() != null)
				activityDto.setCommentCount(activityDto.getCommentCount()
						.intValue() + 1);
			else {
				activityDto.setCommentCount(1);
			}
			// The locally built comment goes to the top of the list.
			commentList.add(0, commentIndex);
			commentAdapter.notifyDataSetChanged();
			Toast.makeText(DefaultActivityDetailsActivity.this,
					R.string.toast_comment_text, Toast.LENGTH_SHORT).show();
			break;
		case COLLECT:
			if (activityDto.isFavorited()) {
				Toast.makeText(DefaultActivityDetailsActivity.this,
						R.string.toast_uncollect_text, Toast.LENGTH_SHORT)
						.show();
			} else
				Toast.makeText(DefaultActivityDetailsActivity.this,
						R.string.toast_collect_text, Toast.LENGTH_SHORT).show();
			// The toast is chosen from the old flag, then the flag is flipped.
			activityDto.setFavorited(activityDto.isFavorited() ? false : true);
			break;
		}

		// Redraws the button, icons and counts from the updated activityDto.
		init();

	}

	/** 点击头像打开他人信息页（自己除外） */
	View.OnClickListener itsListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tag holds the author's user id, set in init(); it is null before the details load.
			if (v.getTag() == null) return;
			// The tag is the author's user id. It is compared with the stored user read fresh
			// here, and tapping your own avatar does nothing.
			int id = (Integer) v.getTag();
			UserDTO user = SharePreferenceUser.readShareMember(DefaultActivityDetailsActivity.this);
			if (id != user.getUsrid()) {
				Intent intent = new Intent(DefaultActivityDetailsActivity.this,
						ItsInfoActivity.class);
				intent.putExtra("userID", id);
				startActivity(intent);
			}

		}
	};

	/**
	 * 加入聊天组
	 * 
	 */
	private void joinGroup() {
		// The checks run in order: login first, then loaded details, then NORMAL status, then an
		// existing group id.
		if (userDto == null || StringUtils.isEmpty(userDto.getToken())
				|| "123456789".equals(userDto.getToken())) {
			LoginUtils.showPopwindow(this);
		} else if (activityDto == null) {
			return;
		} else if (!activityDto.getStatus().equals("NORMAL")) {
			Toast.makeText(this, "活动已结束或已取消", Toast.LENGTH_SHORT).show();
		} else if (activityDto.getGroupId() == null) {
			Toast.makeText(this, "群组不存在", Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = new Intent(this, ChatActivity.class);
			// 2 表示群聊
			intent.putExtra("chatType", 2);
			intent.putExtra("userId", activityDto.getGroupId());
			intent.putExtra("chatName", activityDto.getSubject());
			// Opens the group chat; onActivityResult runs whatever the chat returns.
			startActivityForResult(intent, 100);
		}
	}

	/**
	 * Receives text from the comment popup. The keyboard is hidden first, and empty text is
	 * dropped without sending.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String data = msg.getData().getString("data");

			// 关闭软键盘
			View view = DefaultActivityDetailsActivity.this.getWindow()
					.peekDecorView();
			if (view != null) {
				InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}

			if (!StringUtils.isEmpty(data)) {
				comment(data);
			}
		}
	};

	/**
	 * For any request code or result, the screen closes when the viewer is the activity's creator;
	 * otherwise it stays open.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (activityDto.getUsrid()
				.equals(userDto.getUsrid())) {
			activityDto.getStatus().equals(StatuType.REMOVE.getString());
			finish();
		}
	};
}
