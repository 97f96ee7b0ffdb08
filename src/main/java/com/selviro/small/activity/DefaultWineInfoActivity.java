/*
 * Shows the details of one wine, fetched by the id in the Intent extra "data", together with its
 * comments loaded in pages of 15, and lets a logged-in user like, favourite, comment on and share
 * it. initData reads the id and calls initNet. On success, EssayListener stores wineDto, renders
 * it with init and loads the first comment page with initComment. Each tap on the load label
 * requests the next page from the running offset start. Like, favourite and comment requests all
 * report to GeneralListener, whose success path updates wineDto and the comment list locally and
 * re-renders through init. The actions and sharing read wineDto, so they rely on the details
 * having arrived first.
 */
package com.selviro.small.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.selviro.small.Config;
import com.selviro.small.R;
import com.selviro.small.adapter.CommentAdapter;
import com.selviro.small.base.BaseAdapterActivity;
import com.selviro.small.dto.CommentDTO;
import com.selviro.small.dto.MessageDTO;
import com.selviro.small.dto.UserDTO;
import com.selviro.small.dto.WineDTO;
import com.selviro.small.entity.ShareEntity;
import com.selviro.small.enums.MomentType;
import com.selviro.small.enums.NetreqState;
import com.selviro.small.enums.ReturnCodeType;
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
import com.selviro.small.view.ListViewForScrollView;
import com.selviro.small.view.RoundImageView;
import com.selviro.small.view.SharePopupWindow;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class DefaultWineInfoActivity extends BaseAdapterActivity implements View.OnClickListener {
	@ViewInject(R.id.comments_list)
	private ListViewForScrollView comments_list;
	@ViewInject(R.id.ll_zan)
	public LinearLayout ll_zan;
	@ViewInject(R.id.ll_comment)
	public LinearLayout ll_comment;
	@ViewInject(R.id.ll_collect)
	public LinearLayout ll_collect;
	@ViewInject(R.id.iv_title_right)
	private ImageView iv_title_right;
	@ViewInject(R.id.ll_title_right)
	private LinearLayout ll_title_right;
	@ViewInject(R.id.business_level_tv)
	private TextView business_level_tv;
	@ViewInject(R.id.iv_zan)
	private ImageView iv_zan;
	@ViewInject(R.id.tv_zan)
	public TextView tv_zan;
	@ViewInject(R.id.tv_comment_number)
	public TextView tv_comment_number;
	@ViewInject(R.id.iv_collect)
	private ImageView iv_collect;
	@ViewInject(R.id.tv_load)
	private TextView tv_load;
	@ViewInject(R.id.tv_null)
	private TextView tv_null;
	@ViewInject(R.id.ll_title_left)
	private LinearLayout ll_title_left;
	@ViewInject(R.id.iv_wime_default)
	private ImageView iv_wime_default;// 默认红酒图片
	@ViewInject(R.id.wine_info_head_iv)
	private RoundImageView wine_info__head_iv;
	@ViewInject(R.id.wine_info_shop_name_tv)
	private TextView wine_info_shop_name_tv;
	@ViewInject(R.id.wine_info_en_name_tv)
	private TextView wine_info_en_name_tv;
	@ViewInject(R.id.wine_info_cn_name_tv)
	private TextView wine_info_cn_name_tv;
	@ViewInject(R.id.wine_info_four_ll)
	private LinearLayout wine_info_four_ll;
	@ViewInject(R.id.wine_info_district_name_tv)
	private TextView wine_info_district_name_tv;
	@ViewInject(R.id.wine_info_city_name_tv)
	private TextView wine_info_city_name_tv;
	@ViewInject(R.id.wine_info_country_name_tv)
	private TextView wine_info_country_name_tv;
	@ViewInject(R.id.wine_info_varieties_tv)
	private TextView wine_info_varieties_tv;
	@ViewInject(R.id.wine_info_type_tv)
	private TextView wine_info_type_tv;
	@ViewInject(R.id.wine_info_catering_tv)
	private TextView wine_info_catering_tv;
	@ViewInject(R.id.wine_info_occasion_tv)
	private TextView wine_info_occasion_tv;
	@ViewInject(R.id.wine_info_retail_price_tv)
	private TextView wine_info_retail_price_tv;
	@ViewInject(R.id.wine_info_score_tv)
	private TextView wine_info_score_tv;
	@ViewInject(R.id.wine_info_scroll_view)
	private ScrollView wine_info_scroll_view;

	@ViewInject(R.id.main_Ll)
	private RelativeLayout main_Ll;

	/**
	 * Backing list of the comment adapter; pages are appended at the end and comments posted here
	 * are inserted at index 0.
	 */
	ArrayList<CommentDTO> mWineInfoCommentDTOs;
	CommentAdapter mWineInfoCommentAdapter;
	/**
	 * Held in a field so itemsOnClick can dismiss the popup that was shown.
	 */
	SharePopupWindow menuWindow;

	private Dialog dialog;
	/**
	 * Stays null until the detail request returns SUCCEE; init, the actions and the share entity
	 * all read it.
	 */
	WineDTO wineDto;
	/**
	 * Comment built locally when it is sent, and added to the list only once the server reports
	 * success.
	 */
	CommentDTO commentIndex;
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The layout is set before super.onCreate, so it exists before the base class's onCreate
		// runs.
		setContentView(R.layout.activity_wine_info2);
		super.onCreate(savedInstanceState);

	}

	@Override
	public void findViewByID() {
		// Must run before any injected field is used, because it both assigns the views and wires
		// the @OnClick handlers.
		ViewUtils.inject(this);
	}

	OxBixNetEnginClient netEnginClient;

	@Override
	public void initData() {

		// This field snapshot is what the click guards check; the request methods read the stored
		// user again for the token.
		userDto = SharePreferenceUser.readShareMember(this);
		// One dialog instance is shared by the loading indicators of EssayListener and
		// GeneralListener.
		alertDialog = new AlertDialog.Builder(this).create();
		netEnginClient = new OxBixNetEnginClient();
		((TextView) findViewById(R.id.title_tv)).setText(R.string.wine_info_text);
		ll_title_right.setVisibility(View.VISIBLE);
		iv_title_right.setVisibility(View.VISIBLE);
		iv_title_right.setBackgroundResource(R.mipmap.ico_title_shard);
		Intent intent = getIntent();
		// Without a "data" extra, no request is sent and the page keeps its placeholder content. A
		// present extra that is not an int yields -1.
		if (intent.hasExtra("data")) {
			relId = intent.getIntExtra("data", -1);
			initNet(0);
		}

		mWineInfoCommentDTOs = new ArrayList<CommentDTO>();
		mWineInfoCommentAdapter = new CommentAdapter(this, mWineInfoCommentDTOs,itsListener);
		comments_list.setAdapter(mWineInfoCommentAdapter);

		// Shows the current user's avatar until init replaces it with the avatar carried by
		// wineDto.
		UserDTO userDto = SharePreferenceUser.readShareMember(this);
		if (userDto != null) {
			DownLoadImageView.showImageView(this, wine_info__head_iv, R.mipmap.ico_def, userDto.getAvatar());
		}

		// Created once and refilled on every share tap.
		mShareEntity = new ShareEntity();

	}

	@Override
	public void setListener() {
		// Only these five views use onClick; the share icon, place, grape and avatar views are
		// bound through @OnClick.
		ll_title_left.setOnClickListener(this);
		tv_load.setOnClickListener(this);
		ll_zan.setOnClickListener(this);
		ll_comment.setOnClickListener(this);
		ll_collect.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_zan:// 赞
			zan();
			break;
		case R.id.ll_comment:// 评论
			// Commenting requires a stored user whose token is non-empty and not the literal
			// "123456789"; otherwise the login popup opens. zan and collect use the same check.
			if (userDto != null && !StringUtils.isEmpty(userDto.getToken()) && !"123456789".equals(userDto.getToken())) {
				// Text entered in the popup comes back as a Message to handler, which then posts
				// it.
				CommentPopUtils.showPopwindow(DefaultWineInfoActivity.this, handler, comments_list, 1);
			} else {
				LoginUtils.showPopwindow(DefaultWineInfoActivity.this);
			}

			break;
		case R.id.ll_collect:// 收藏
			collect();
			break;
		case R.id.tv_load:// 加载
			// tv_load is visible only while the last page reported more, so a tap fetches the next
			// page from start.
			initComment();
			break;
		case R.id.ll_title_left:// 返回
			finish();
			break;
		}

	}

	/**
	 * This private method is bound by ViewUtils.inject to a separate share view id, not to
	 * iv_title_right.
	 */
	@OnClick(R.id.wine_info_iv_title_right)
	private void share(View v) {
		shared();

	}

	private void shared() {
		// A new popup is built on each tap with itemsOnClick as its item handler.
		menuWindow = new SharePopupWindow(DefaultWineInfoActivity.this, itemsOnClick);
		menuWindow.showAtLocation(main_Ll, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

	}

	@OnClick(R.id.wine_info_district_name_tv)
	private void setWineLocation(View v) {// 红酒产地点击

	}

	@OnClick(R.id.wine_info_varieties_tv)
	private void varietiesClick(View v) {// 葡萄品种

	}

	@OnClick(R.id.wine_info_head_iv)
	private void wineInfoHeadClick(View v) {// 个人信息点击
		// Taps that arrive before the details are loaded are ignored.
		if (wineDto == null) {
			return;
		}
		Intent intent = new Intent(this, ItsInfoActivity.class);
		intent.putExtra("userID", wineDto.getUsrid());
		startActivity(intent);
	}

	private ShareEntity mShareEntity;
	/**
	 * Each platform tap dismisses the popup, initializes ShareSDK and fills the shared entity
	 * before sharing. The URL is Config.URL_ROOT + "/share/wine/" + the wine id; for example, id
	 * 42 gives URL_ROOT/share/wine/42. The listener reads wineDto without a check.
	 */
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {
		public void onClick(View v) {
			menuWindow.dismiss();
			ShareSDK.initSDK(DefaultWineInfoActivity.this);
			mShareEntity.setTitle("酒款");
			mShareEntity.setContent("向你推荐一款最好喝的美酒!");
			mShareEntity.setUrl(Config.URL_ROOT + "/share/wine/" + wineDto.getWineId());
			// The cases differ only in the platform name; an unmatched id just closes the popup.
			switch (v.getId()) {
			case R.id.sina:
				new ThirdPartyLoginUtils(DefaultWineInfoActivity.this, mShareEntity).shared(ShareSDK.getPlatform(SinaWeibo.NAME));
				break;
			case R.id.qq_qzone:
				new ThirdPartyLoginUtils(DefaultWineInfoActivity.this, mShareEntity).shared(ShareSDK.getPlatform(QZone.NAME));
				break;
			case R.id.wechat_friend:
				new ThirdPartyLoginUtils(DefaultWineInfoActivity.this, mShareEntity).shared(ShareSDK.getPlatform(Wechat.NAME));
				break;
			case R.id.circle_of_friends:
				new ThirdPartyLoginUtils(DefaultWineInfoActivity.this, mShareEntity).shared(ShareSDK.getPlatform(WechatMoments.NAME));
				break;
			case R.id.qq:
				new ThirdPartyLoginUtils(DefaultWineInfoActivity.this, mShareEntity).shared(ShareSDK.getPlatform(QQ.NAME));
				break;
			default:
				break;
			}
		}

	};
	/**
	 * isNext mirrors the last page's "next" flag. start is the offset sent with the next comment
	 * request.
	 */
	private boolean isNext = true;
	private int start = 0;
	/**
	 * The adapter's views must carry the poster's user id as an Integer tag, because of the cast
	 * below.
	 */
	View.OnClickListener  itsListener= new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id=(Integer) v.getTag();
			Intent intent= new Intent(DefaultWineInfoActivity.this, ItsInfoActivity.class);
			intent.putExtra("userID", id);
			startActivity(intent);

		}
	};

	/**
	 * Receives the popup's text under the "data" key. It hides the soft keyboard when the window
	 * has a decor view, then posts the comment only if the text is non-empty.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			String data = msg.getData().getString("data");
			View view = getWindow().peekDecorView();
			if (view != null) {
				InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
			if (!StringUtils.isEmpty(data)) {
				comment(data);
			}

		}
	};
	
	
	/**
	 * Copies wineDto into the views. It runs after the first load and again after every successful
	 * action, so each branch sets its view outright rather than adding to it. Null like or comment
	 * counts display as "0", and the icons follow the liked and favourited flags.
	 */
	private void init() {
		if (wineDto != null) {
			DownLoadImageView.showImageView(this, iv_wime_default, R.mipmap.ico_default_banner, wineDto.getDefImageId());

			DownLoadImageView.showImageView(this, wine_info__head_iv, R.mipmap.ico_def, wineDto.getAvatar());

			wine_info_shop_name_tv.setText(wineDto.getNickName());
			this.business_level_tv.setText(wineDto.getLevel());
			
			if (wineDto.getLikeCount() != null) {
				tv_zan.setText("" + wineDto.getLikeCount());
			} else {
				tv_zan.setText("0");
			}
			if (wineDto.getCommentCount() != null) {
				tv_comment_number.setText("" + wineDto.getCommentCount());
			} else {
				tv_comment_number.setText("0");
			}

			if (wineDto.isLiked()) {
				iv_zan.setBackgroundResource(R.mipmap.ico_home_zaned);
			} else {
				iv_zan.setBackgroundResource(R.mipmap.ico_home_zan);
			}
			if (wineDto.isFavorited()) {
				iv_collect.setBackgroundResource(R.mipmap.ico_home_collected);
			} else {
				iv_collect.setBackgroundResource(R.mipmap.ico_home_collect);
			}
			
			// When the status is "PROCESS", the name, origin and tasting fields are skipped and
			// keep whatever they showed before. getStatus must not be null here.
			if(!wineDto.getStatus().equals("PROCESS")){
	
			
			// Each text field falls back to an empty string when its value is blank.
			if (!StringUtils.isEmpty(wineDto.getEnName())) {
				wine_info_en_name_tv.setText(wineDto.getEnName());
			} else {
				wine_info_en_name_tv.setText("");
			}
			if (!StringUtils.isEmpty(wineDto.getName())) {
				wine_info_cn_name_tv.setText(wineDto.getName());
			} else {
				wine_info_cn_name_tv.setText("");
			}
			if (!StringUtils.isEmpty(wineDto.getWinery())) {
				wine_info_district_name_tv.setText(wineDto.getWinery());
			} else {
				wine_info_district_name_tv.setText("");
			}
			if (!StringUtils.isEmpty(wineDto.getRegion())) {
				wine_info_city_name_tv.setText(wineDto.getRegion());
			} else {
				wine_info_city_name_tv.setText("");
			}
			if (!StringUtils.isEmpty(wineDto.getCountry())) {
				wine_info_country_name_tv.setText(wineDto.getCountry());
			} else {
				wine_info_country_name_tv.setText("");
			}
			if (!StringUtils.isEmpty(wineDto.getGrape())) {
				wine_info_varieties_tv.setText(wineDto.getGrape());
			} else {
				wine_info_varieties_tv.setText("");
			}
			if (!StringUtils.isEmpty(wineDto.getClassify())) {
				wine_info_type_tv.setText(wineDto.getClassify());
			} else {
				wine_info_type_tv.setText("");
			}
			if (!StringUtils.isEmpty(wineDto.getFood())) {
				wine_info_catering_tv.setText(wineDto.getFood());
			} else {
				wine_info_catering_tv.setText("");
			}
			if (!StringUtils.isEmpty(wineDto.getOccasion())) {
				wine_info_occasion_tv.setText(wineDto.getOccasion());
			} else {
				wine_info_occasion_tv.setText(wineDto.getOccasion());
			}
			if (!StringUtils.isEmpty(wineDto.getPrice() + "")) {
				wine_info_retail_price_tv.setText("¥" + wineDto.getPrice());
			} else {
				wine_info_retail_price_tv.setText("¥");
			}

			if (!StringUtils.isEmpty(wineDto.getScore())) {
				wine_info_score_tv.setText(wineDto.getScore());
			} else {
				wine_info_score_tv.setText("");
			}
			}

		}

	}

	/**
	 * Wine id from the Intent, sent to the server as a string.
	 */
	int relId;
	private AlertDialog alertDialog;
	private UserDTO userDto;

	/**
	 * retryCount is handed to EssayListener, and 0 means the first attempt.
	 */
	private void initNet(int retryCount) {
		// The token is read fresh from preferences, so a stored user must exist at this point. The
		// type token lets the callback parse the reply as a WineDTO.
		Type type = new TypeToken<WineDTO>() {
		}.getType();
		UserDTO userDto = SharePreferenceUser.readShareMember(this);
		netEnginClient.getWineDetails(userDto.getToken(), relId + "", new SelviroRequestCallBack(new EssayListener(retryCount), type));

	}

	/**
	 * Handles the detail reply. It opens the shared loading dialog on start and closes it before
	 * acting on the return code.
	 */
	class EssayListener extends DefaultCallBackListener<String> {
		private int retryCount;

		public EssayListener(int retryCount) {
			this.retryCount = retryCount;
		}

		@Override
		public void onStart() {
			DialogAdapter.createDialog(alertDialog, DefaultWineInfoActivity.this, netEnginClient, R.string.login_load_text, false);
		}

		@Override
		public void onSuccess(MessageDTO rp) {
			// dismiss, not cancel: the dialog's cancel listener would also cancel the retry sent below
			alertDialog.dismiss();
			if (rp instanceof WineDTO) {
				WineDTO dto = (WineDTO) rp;
				// SUCCEE stores and renders the wine. TOKEN sends the user to the login screen.
				// FAIL retries, and any other code shows a toast with the raw return code.
				ReturnCodeType type = ReturnCodeType.getType(dto.getReturnCode());
				switch (type) {
				case SUCCEE:
					wineDto = dto;
					init();
					// initComment reads wineDto for the wine id, so it must run after the
					// assignment above.
					initComment();
					break;
				case TOKEN:
					Toast.makeText(getApplicationContext(), R.string.return_login_past_Text, Toast.LENGTH_SHORT).show();
					Intent intentL = new Intent(getApplicationContext(), LoginActivity.class);
					startActivity(intentL);
					break;
				case FAIL:
					// FAIL retries with a fresh listener carrying retryCount+1. Starting from initNet(0),
					// that is at most four requests, with retryCount = 0, 1, 2, 3. The toast shows only
					// when the request with retryCount = 3 also fails.
					if (retryCount < 3) {
						retryCount++;
						initNet(retryCount);
					} else {
						
						Toast.makeText(DefaultWineInfoActivity.this, R.string.return_wine_model_del_text, Toast.LENGTH_SHORT).show();
					}
					break;
				default:
					Toast.makeText(DefaultWineInfoActivity.this, "未知错误,returnCode:" + dto.getReturnCode(), Toast.LENGTH_SHORT).show();
					break;

				}

			}

		}

		@Override
		public void onFailure(Exception ex) {
			// A transport failure only closes the dialog; it does not retry or show a toast.
			alertDialog.cancel();
		}
	}

	/**
	 * Requests up to 15 comments from offset start. For example, the first call uses start 0; if
	 * 15 arrive, the next call starts at 15.
	 */
	private void initComment() {
		OxBixNetEnginClient netEnginClientx = new OxBixNetEnginClient();

		Type type = new TypeToken<MessageDTO<CommentDTO>>() {
		}.getType();
		UserDTO userDto = SharePreferenceUser.readShareMember(this);
		netEnginClientx.momentComment(userDto.getToken(), wineDto.getWineId(), MomentType.WINE.toString(), start, 15,
				new SelviroRequestCallBack(new EssayDetailsListener(), type));

	}

	/**
	 * Appends each comment page and shows no dialog.
	 */
	class EssayDetailsListener extends DefaultCallBackListener<CommentDTO> {
		@Override
		public void onStart() {
		}

		@Override
		public void onSuccess(MessageDTO rp) {
			if (rp instanceof MessageDTO) {
				MessageDTO<CommentDTO> dto = (MessageDTO<CommentDTO>) rp;
				ReturnCodeType type = ReturnCodeType.getType(dto.getReturnCode());

				switch (type) {
				case SUCCEE:
					// The server's next flag decides whether the load label or the no-more label
					// is shown.
					isNext = dto.getNext();
					if (isNext) {
						tv_load.setVisibility(View.VISIBLE);
						tv_null.setVisibility(View.GONE);
					} else {
						tv_load.setVisibility(View.GONE);
						tv_null.setVisibility(View.VISIBLE);
					}
					// The offset advances by the number of comments received, not by 15. For
					// example, start 15 plus a 7-item page gives 22.
					start += dto.getList().size();
					mWineInfoCommentDTOs.addAll(rp.getList());
					mWineInfoCommentAdapter.notifyDataSetChanged();
					break;
				case TOKEN:
					Toast.makeText(getApplicationContext(), R.string.return_login_past_Text, Toast.LENGTH_SHORT).show();
					Intent intentL = new Intent(getApplicationContext(), LoginActivity.class);
					startActivity(intentL);
					break;
				case FAIL:
					Toast.makeText(DefaultWineInfoActivity.this, R.string.return_fail_text, Toast.LENGTH_SHORT).show();
					break;
				case PSWDERROR:
					Toast.makeText(DefaultWineInfoActivity.this, R.string.return_pswd_error_error, Toast.LENGTH_SHORT).show();
					break;
				case RECOIDERROR:
					Toast.makeText(DefaultWineInfoActivity.this, R.string.return_code_text, Toast.LENGTH_SHORT).show();
					break;
				case NOTEXIST:
					Toast.makeText(DefaultWineInfoActivity.this, R.string.return_not_exist_text, Toast.LENGTH_SHORT).show();
					break;
				case EXIST:
					Toast.makeText(DefaultWineInfoActivity.this, R.string.return_exist_text, Toast.LENGTH_SHORT).show();
					break;
				default:
					Toast.makeText(DefaultWineInfoActivity.this, "未知错误,returnCode:" + dto.getReturnCode(), Toast.LENGTH_SHORT).show();
					break;

				}

			}

		}

		/**
		 * Transport failures are ignored, so the labels and the list stay as they were.
		 */
		@Override
		public void onFailure(Exception ex) {
		}
	}

	/*
	 * 点赞/取消 评论/取消 收藏 /取消
	 */
	private void zan() {
		// Sends the current liked flag along with the wine id. On success, GeneralListener flips
		// the flag locally, so the request reflects the state before the tap.
		if (userDto != null && !StringUtils.isEmpty(userDto.getToken()) && !"123456789".equals(userDto.getToken())) {

			Type type = new TypeToken<MessageDTO<CommentDTO>>() {
			}.getType();
			UserDTO userDto1 = SharePreferenceUser.readShareMember(this);
			netEnginClient.likedMoment(userDto1.getToken(), wineDto.getWineId(), MomentType.WINE.toString(), wineDto.isLiked(),
					new SelviroRequestCallBack(new GeneralListener(NetreqState.ZAN), type));
		} 	else {
			LoginUtils.showPopwindow(DefaultWineInfoActivity.this);
	}
	}

	/**
	 * Builds the comment locally from the stored user's id, avatar, nickname and level, with the
	 * current time formatted as yyyy-MM-dd HH:mm:ss. It is shown only after the server confirms,
	 * so a failed post never appears in the list.
	 */
	private void comment(String str) {
		Type type = new TypeToken<MessageDTO<CommentDTO>>() {
		}.getType();
		UserDTO userDto = SharePreferenceUser.readShareMember(this);
		commentIndex = new CommentDTO();
		commentIndex.setUsrid(userDto.getUsrid());
		commentIndex.setAvatar(userDto.getAvatar());
		commentIndex.setNickName(userDto.getNickName());
		commentIndex.setLevel(userDto.getLevel());
		commentIndex.setContent(str);
		Date now = new Date();  
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//可以方便地修改日期格式
        String createdDate = dateFormat.format( now );  
        commentIndex.setCreatedDate(createdDate);
		netEnginClient.addmomentComment(userDto.getToken(), wineDto.getWineId(), MomentType.WINE.toString(), str, null,
				new SelviroRequestCallBack(new GeneralListener(NetreqState.COMMENT), type));
	}

	private void collect() {
		if (userDto != null && !StringUtils.isEmpty(userDto.getToken()) && !"123456789".equals(userDto.getToken())) {
			Type type2 = new TypeToken<MessageDTO<CommentDTO>>() {
			}.getType();
			UserDTO userDto1 = SharePreferenceUser.readShareMember(this);
			// Sends the current favourited flag, which success then flips; the wine id is passed
			// here as a string.
			netEnginClient.momentFavorite(userDto1.getToken(), wineDto.getWineId() + "", MomentType.WINE.toString(),
					wineDto.isFavorited(), new SelviroRequestCallBack(new GeneralListener(NetreqState.COLLECT), type2));

		} else {
			LoginUtils.showPopwindow(DefaultWineInfoActivity.this);
		}
	}

	/**
	 * Shared by the like, comment and favourite requests. The NetreqState given at construction
	 * tells success which local update to apply.
	 */
	class GeneralListener extends DefaultCallBackListener<String> {

		private NetreqState netreqStateType;

		public GeneralListener(NetreqState netreqStateType) {
			super();
			this.netreqStateType = netreqStateType;
		
		}

		@Override
		public void onStart() {
			// Uses the same dialog as the detail load, with true as the final argument where
			// EssayListener passes false.
			DialogAdapter.createDialog(alertDialog, DefaultWineInfoActivity.this, netEnginClient, R.string.login_load_text, true);

		}

		@Override
		public void onSuccess(MessageDTO rp) {
			// The dialog is closed before the return code is examined, so it never stays open
			// after any reply.
			alertDialog.cancel();
			if (rp instanceof MessageDTO) {
				MessageDTO dto = rp;
				ReturnCodeType type = ReturnCodeType.getType(dto.getReturnCode());
				switch (type) {
				case SUCCEE:
					success(netreqStateType);

					break;
				case TOKEN:
					Toast.makeText(getApplicationContext(), R.string.return_login_past_Text, Toast.LENGTH_SHORT).show();
					Intent intentL = new Intent(getApplicationContext(), LoginActivity.class);
					startActivity(intentL);
					break;
				case FAIL:
					Toast.makeText(DefaultWineInfoActivity.this, R.string.return_fail_text, Toast.LENGTH_SHORT).show();
					break;
				case PSWDERROR:
					Toast.makeText(DefaultWineInfoActivity.this, R.string.return_pswd_error_error, Toast.LENGTH_SHORT).show();
					break;
				case RECOIDERROR:
					Toast.makeText(DefaultWineInfoActivity.this, R.string.return_code_text, Toast.LENGTH_SHORT).show();
					break;
				case NOTEXIST:
					Toast.makeText(DefaultWineInfoActivity.this, R.string.return_not_exist_text, Toast.LENGTH_SHORT).show();
					break;
				case EXIST:
					Toast.makeText(DefaultWineInfoActivity.this, R.string.return_exist_text, Toast.LENGTH_SHORT).show();
					break;
				default:
					Toast.makeText(DefaultWineInfoActivity.this, "未知错误,returnCode:" + dto.getReturnCode(), Toast.LENGTH_SHORT).show();
					break;

				}

			}

		}

		@Override
		public void onFailure(Exception ex) {
			alertDialog.cancel();
			Toast.makeText(DefaultWineInfoActivity.this, R.string.return_fail_text, Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Mirrors the server change in wineDto and the list without fetching again, then re-renders
	 * through init in every case.
	 */
	private void success(NetreqState type) {
		switch (type) {
		case ZAN:

			// Both branches read the flag before the flip below. For example, 4 likes while not
			// liked becomes 5 and liked, while a null count while not liked becomes 1.
			if (wineDto.isLiked()) {
				wineDto.setLikeCount(wineDto.getLikeCount() - 1);
				Toast.makeText(this, R.string.toast_unzan_text, Toast.LENGTH_SHORT).show();
			} else {
				if (wineDto.getLikeCount() != null) {
					wineDto.setLikeCount(wineDto.getLikeCount() + 1);
				} else {
					wineDto.setLikeCount(1);
				}
				Toast.makeText(this, R.string.toast_zan_text, Toast.LENGTH_SHORT).show();
			}
			// The flip happens after the count change because the branch above relies on the old
			// value.
			wineDto.setLiked(wineDto.isLiked() ? false : true);
			
			break;
		case COMMENT:
			if (wineDto.getCommentCount() != null) {
				wineDto.setCommentCount(wineDto.getCommentCount() + 1);
			} else {
				wineDto.setCommentCount(1);
			}
			// The new comment goes to the top, and start grows by one so the offset counts it as
			// already loaded.
			mWineInfoCommentDTOs.add(0, commentIndex);
			mWineInfoCommentAdapter.notifyDataSetChanged();
			start ++;
			Toast.makeText(this, R.string.toast_comment_text, Toast.LENGTH_SHORT).show();
			
			break;
		case COLLECT:
			// The toast is chosen from the flag before it is flipped, so it names the action that
			// was just completed.
			if (wineDto.isFavorited()) {
				Toast.makeText(this, R.string.toast_uncollect_text, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, R.string.toast_collect_text, Toast.LENGTH_SHORT).show();
			}
			wineDto.setFavorited(wineDto.isFavorited() ? false : true);
			
			break;
		default:
			break;

		}
		// Re-renders after any case so the counts and icons match the updated wineDto.
		init();

	}

}
