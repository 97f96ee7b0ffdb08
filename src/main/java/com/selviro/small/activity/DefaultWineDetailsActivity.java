/*
 * Shows one article, fetched by the id in the "data" intent extra, with its author header embedded
 * above a web page loaded from Config.WINE_URL plus the article id. initData reads the saved user
 * and, when the extra is present, starts the fetch; EssayListener stores the reply in articleDto
 * and calls init to fill the header. The title-bar menu sends codes 1 to 3 to handlerx, which
 * likes, comments or favorites through netEnginClient; on success, GeneralListener calls success()
 * to update the local flags and counts, and init() then redraws. Share buttons build a ShareEntity
 * from articleDto for the chosen platform. The article fetch and the like, comment and favorite
 * requests all use alertDialog as their loading dialog.
 */
package com.selviro.small.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.selviro.small.Config;
import com.selviro.small.R;
import com.selviro.small.adapter.CommentAdapter;
import com.selviro.small.base.BaseAdapterActivity;
import com.selviro.small.dto.ArticleDTO;
import com.selviro.small.dto.CommentDTO;
import com.selviro.small.dto.MessageDTO;
import com.selviro.small.dto.UserDTO;
import com.selviro.small.entity.ShareEntity;
import com.selviro.small.enums.MomentType;
import com.selviro.small.enums.NetreqState;
import com.selviro.small.enums.ReturnCodeType;
import com.selviro.small.net.DefaultCallBackListener;
import com.selviro.small.net.OxBixNetEnginClient;
import com.selviro.small.net.SelviroRequestCallBack;
import com.selviro.small.utils.BaseZ;
import com.selviro.small.utils.CommentPopUtils;
import com.selviro.small.utils.DialogAdapter;
import com.selviro.small.utils.DownLoadImageView;
import com.selviro.small.utils.LoginUtils;
import com.selviro.small.utils.SharePreferenceUser;
import com.selviro.small.utils.StringUtils;
import com.selviro.small.utils.ThirdPartyLoginUtils;
import com.selviro.small.utils.WinePopUtils;
import com.selviro.small.view.SharePopupWindow;
import com.selviro.small.view.TitleBarWebView;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/***品酒界面**/
public class DefaultWineDetailsActivity extends BaseAdapterActivity implements
		View.OnClickListener {
	@ViewInject(R.id.ll_title_left)
	private LinearLayout ll_title_left;
	@ViewInject(R.id.ll_title_right)
	private LinearLayout ll_title_right;
	/**
	 * Not injected: this view lives in the wine_head header and is looked up in initData.
	 */
	private LinearLayout ll_shared;
	@ViewInject(R.id.iv_title_right)
	public ImageView iv_title_right;
	@ViewInject(R.id.wv_load)
	public TitleBarWebView wv_load;

	CommentAdapter commentAdapter;
	public TextView tv_title;
	@ViewInject(R.id.iv_zan)
	private ImageView iv_zan;
	@ViewInject(R.id.iv_collect)
	private ImageView iv_collect;
	@ViewInject(R.id.main_Ll)
	private LinearLayout main_Ll;
	/**
	 * Saved member read once in initData; when it is null, initNet and zan send nothing and
	 * handlerx shows the login popup instead.
	 */
	private UserDTO userDto;
	OxBixNetEnginClient netEnginClient;
	private AlertDialog alertDialog;// 登陆加载框
	private ShareEntity mShareEntity;

	private List<CommentDTO> commentList;
	public TextView tv_address;
	public TextView tv_level;
	public TextView tv_nickName;
	public TextView tv_time;
	public TextView tv_click;

	public ImageView civ_it_head;
	private View wine_head;
	@ViewInject(R.id.lsv_comment)
	public ListView lsv_comment;
	/**
	 * Article id from the "data" extra, or -1 when that extra holds no int.
	 */
	int relId;
	/**
	 * Null until the article fetch succeeds; the menu and share handlers check it before use.
	 */
	ArticleDTO articleDto;
	SharePopupWindow menuWindow;
	/**
	 * Local copy of the comment being posted, built in comment() from the member and the text.
	 */
	CommentDTO commentIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_wine_details);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void findViewByID() {
		// Fills every @ViewInject field; initData relies on these, for example ll_title_right and
		// wv_load.
		ViewUtils.inject(this);
	}

	@Override
	public void initData() {
		// May give a user without a usable token; handlerx checks the token before any action.
		userDto = SharePreferenceUser.readShareMember(this);
		alertDialog = new AlertDialog.Builder(DefaultWineDetailsActivity.this).create();
		netEnginClient = new OxBixNetEnginClient();
		((TextView) findViewById(R.id.title_tv)).setText("酒文化");
		ll_title_right.setVisibility(View.VISIBLE);
		iv_title_right.setVisibility(View.VISIBLE);
		iv_title_right.setBackgroundResource(R.mipmap.ico_more);
		Intent intent = getIntent();
		// The fetch starts before the header views below are found; init, which uses them, runs
		// only from the response callback.
		if (intent.hasExtra("data")) {
			relId = intent.getIntExtra("data", -1);
			initNet();
		}
		wine_head = LayoutInflater.from(this).inflate(R.layout.wine_head, null);
		// The author header is shown inside wv_load rather than placed in the activity layout.
		wv_load.setEmbeddedTitleBar(wine_head);

		civ_it_head = (ImageView) wine_head.findViewById(R.id.civ_it_head);
		tv_title = (TextView) wine_head.findViewById(R.id.tv_title);
		tv_nickName = (TextView) wine_head.findViewById(R.id.tv_nickName);
		tv_level = (TextView) wine_head.findViewById(R.id.tv_level);
		tv_click = (TextView) wine_head.findViewById(R.id.tv_click);
		tv_address = (TextView) wine_head.findViewById(R.id.tv_address);
		tv_time = (TextView) wine_head.findViewById(R.id.tv_time);
		ll_shared = (LinearLayout) wine_head.findViewById(R.id.ll_shared);
		mShareEntity = new ShareEntity();
	}

	/**
	 * Fills the header from articleDto; it runs after the fetch and again after every successful
	 * like, comment or favorite, and reloads the page each time.
	 */
	private void init() {// 初始化View
		if (articleDto != null) {
			DownLoadImageView.showImageView(this, civ_it_head,
					R.mipmap.ico_def, articleDto.getAvatar());

			if (!StringUtils.isEmpty(articleDto.getNickName())) {
				tv_nickName.setText(articleDto.getNickName());
			}
			// 用户等级
			if (articleDto.getLevel() != null) {
				// Concatenating with "" turns the level into text; a null level shows the fixed
				// default label instead.
				tv_level.setText("" + articleDto.getLevel());
			} else {
				tv_level.setText("等级一");
			}
		}
		tv_title.setText(articleDto.getSubject());
		// The author's user id is stored on the avatar so itsListener can open that user's
		// profile.
		civ_it_head.setTag(articleDto.getUsrid());
		if (articleDto.getCreatedDate() != null) {
			tv_time.setText(articleDto.getCreatedDate());
		} else {
			tv_time.setText("");
		}
		// 点击量
		if (articleDto.getClickCount() != null) {
			tv_click.setText("点击量：" + articleDto.getClickCount());
		} else {
			tv_click.setText("点击量：0");
		}
		// The page loads only when the article has content; the URL is WINE_URL followed by the
		// article id, so id 42 appends "42". JavaScript is enabled for the page.
		if (articleDto.getContent() != null) {
			wv_load.getSettings().setJavaScriptEnabled(true);
			wv_load.getSettings().setUseWideViewPort(true);

			wv_load.loadUrl(Config.WINE_URL + articleDto.getArtid());
		}

	}

	@Override
	public void setListener() {
		ll_title_left.setOnClickListener(this);
		ll_title_right.setOnClickListener(this);
		ll_shared.setOnClickListener(this);
		civ_it_head.setOnClickListener(itsListener);

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ll_title_left:
			finish();
			break;
		case R.id.ll_title_right:
			// The menu stays closed until an article is loaded, because the popup and every action
			// it triggers read articleDto.
			if (articleDto == null) {
				break;
			}
			// The chosen menu item comes back to handlerx as msg.what 1, 2 or 3.
			WinePopUtils.showPopwindow(DefaultWineDetailsActivity.this,
					handlerx, ll_title_right, articleDto);

			break;


		case R.id.ll_shared:
			shared();
			break;
		default:
			break;
		}

	}

	/**
	 * 分享
	 */
	private void shared() {
		// 初始化PopupWindow对象
		menuWindow = new SharePopupWindow(DefaultWineDetailsActivity.this,
				itemsOnClick);

		// Anchored to the bottom centre of main_Ll.
		menuWindow.showAtLocation(main_Ll, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	private View.OnClickListener itemsOnClick = new View.OnClickListener() {
		public void onClick(View v) {
			// Closes the popup first, so it also closes when no article is loaded yet.
			menuWindow.dismiss();
			if (articleDto == null) {
				return;
			}
			// The SDK is initialised before getPlatform is called below.
			ShareSDK.initSDK(DefaultWineDetailsActivity.this);
			mShareEntity.setTitle("酒文化");
			mShareEntity.setContent(articleDto.getSubject());// 分享内容
			// The link is URL_ROOT + "/share/article/" + article id, so id 42 gives URL_ROOT
			// followed by "/share/article/42".
			mShareEntity.setUrl(Config.URL_ROOT + "/share/article/"
					+ articleDto.getArtid()); // 分享链接

			// Each button hands the same entity to a different platform; unknown ids share
			// nothing.
			switch (v.getId()) {

			case R.id.sina:
				new ThirdPartyLoginUtils(DefaultWineDetailsActivity.this,
						mShareEntity).shared(ShareSDK
						.getPlatform(SinaWeibo.NAME));
				break;
			case R.id.qq_qzone:
				new ThirdPartyLoginUtils(DefaultWineDetailsActivity.this,
						mShareEntity).shared(ShareSDK.getPlatform(QZone.NAME));
				break;
			case R.id.wechat_friend:
				new ThirdPartyLoginUtils(DefaultWineDetailsActivity.this,
						mShareEntity).shared(ShareSDK.getPlatform(Wechat.NAME));
				break;
			case R.id.circle_of_friends:
				new ThirdPartyLoginUtils(DefaultWineDetailsActivity.this,
						mShareEntity).shared(ShareSDK
						.getPlatform(WechatMoments.NAME));
				break;
			case R.id.qq:
				new ThirdPartyLoginUtils(DefaultWineDetailsActivity.this,
						mShareEntity).shared(ShareSDK.getPlatform(QQ.NAME));
				break;
			default:
				break;
			}
		}
	};

	private View.OnClickListener itsListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			// The tag stays null until init has run, so taps before the article loads do nothing.
			if (view.getTag() == null) {
				return;
			}
			int id = (Integer) view.getTag();
			UserDTO userDto = SharePreferenceUser
					.readShareMember(DefaultWineDetailsActivity.this);
			// Opens ItsInfoActivity only for other users; tapping your own avatar does nothing.
			// The member is read fresh from preferences here instead of from the userDto field.
			if (id != userDto.getUsrid()) {
				Intent intent = new Intent(DefaultWineDetailsActivity.this,
						ItsInfoActivity.class);
				intent.putExtra("userID", id);
				startActivity(intent);
			}
		}
	};

	private void initNet() {
		// 定义数据转换
		Type type = new TypeToken<ArticleDTO>() {
		}.getType();
		// Without a saved member no request is sent, and the header and page stay empty.
		if (userDto != null) {
			netEnginClient.getWine(userDto.getToken(), relId,
					new SelviroRequestCallBack(new EssayListener(), type));
		}
	}

	private Handler handlerx = new Handler() {// 分类点击监听事件
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The token must be non-empty and must differ from the fixed literal; otherwise any
			// choice opens the login popup.
			if (userDto != null && !StringUtils.isEmpty(userDto.getToken())
					&& !"123456789".equals(userDto.getToken())) {

				switch (msg.what) {
				case 1:
					LogUtils.e("点赞");
					zan();
					break;
				case 2:
					LogUtils.e("评论");
					// The comment popup opens after a 300 ms delay on a new Handler and reports
					// the typed text to handler.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							CommentPopUtils.showPopwindow(DefaultWineDetailsActivity.this, handler, lsv_comment, 1);
						}
					}, 300);
					break;
				case 3:
					LogUtils.e("收藏");
					collect();
					break;
				}
			}else {
				LoginUtils.showPopwindow(DefaultWineDetailsActivity.this);
			}
		};
	};
	private Handler handler = new Handler() {// 评论内容回调
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle data=msg.getData();
			// The typed comment arrives in the message bundle under the key "data".
			String d= data.getString("data");
			// peekDecorView can return null before the window is created, so the keyboard is
			// hidden only when a view exists.
			View view = DefaultWineDetailsActivity.this.getWindow().peekDecorView();// 隐藏软键盘
			if (view != null) {
				InputMethodManager inputmanger = (InputMethodManager) DefaultWineDetailsActivity.this
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
			// Empty text hides the keyboard but posts nothing.
			if (!StringUtils.isEmpty(d)) {
				comment(d);
			}
		};
	};

	/**
	 * On success it adds the reply's comments to commentList and refreshes commentAdapter; other
	 * codes only show a toast.
	 */
	class EssayDetailsListener extends DefaultCallBackListener<CommentDTO> {

		@Override
		public void onStart() {
		}

		@Override
		public void onSuccess(MessageDTO rp) {
			if (rp instanceof MessageDTO) {
				MessageDTO<CommentDTO> dto = (MessageDTO<CommentDTO>) rp;
				ReturnCodeType type = ReturnCodeType.getType(dto
						.getReturnCode());
				switch (type) {
				case SUCCEE:
					// 添加其他评论
					commentList.addAll(rp.getList());
					commentAdapter.notifyDataSetChanged();
					break;
				// 跳转登陆页
				case TOKEN:
					Toast.makeText(DefaultWineDetailsActivity.this.getApplicationContext(),
							R.string.return_login_past_Text, Toast.LENGTH_SHORT)
							.show();
					Intent intentL = new Intent(getApplicationContext(),
							LoginActivity.class);
					startActivity(intentL);
					break;
				// 密码错误
				case PSWDERROR:
					Toast.makeText(DefaultWineDetailsActivity.this,
							R.string.return_pswd_error_error, Toast.LENGTH_SHORT)
							.show();
					break;
				case FAIL:// 失败
					Toast.makeText(DefaultWineDetailsActivity.this,
							R.string.return_fail_text, Toast.LENGTH_SHORT)
							.show();
					break;
				case RECOIDERROR:// 验证码错误
					Toast.makeText(DefaultWineDetailsActivity.this,
							R.string.return_code_text, Toast.LENGTH_SHORT)
							.show();
					break;
				case NOTEXIST:// 用户不存在
					Toast.makeText(DefaultWineDetailsActivity.this,
							R.string.return_not_exist_text, Toast.LENGTH_SHORT)
							.show();
					break;
				case EXIST:// 存在
					Toast.makeText(DefaultWineDetailsActivity.this,
							R.string.return_exist_text, Toast.LENGTH_SHORT)
							.show();
					break;
				default:
					Toast.makeText(
							DefaultWineDetailsActivity.this,
							"未知错误,returnCode:" + dto.getReturnCode(),
							Toast.LENGTH_SHORT).show();
					break;
				}
			}
		}

		@Override
		public void onFailure(Exception ex) {
		}
	}

	class EssayListener extends DefaultCallBackListener<String> {

		@Override
		public void onStart() {
			// Shows the shared loading dialog while the article is fetched.
			DialogAdapter.createDialog(alertDialog,
					DefaultWineDetailsActivity.this, netEnginClient,
					R.string.login_load_text, false);
		}

		@Override
		public void onSuccess(MessageDTO rp) {
			// The dialog is closed before the reply is checked, so it closes for every return
			// code.
			alertDialog.cancel();
			// Only an ArticleDTO reply is handled; any other reply is ignored without a message.
			if (rp instanceof ArticleDTO) {
				ArticleDTO dto = (ArticleDTO) rp;
				ReturnCodeType type = ReturnCodeType.getType(dto
						.getReturnCode());
				switch (type) {
				case SUCCEE:
					// Saved before init, because init reads this field.
					articleDto = dto;
					init();

					break;
				// 跳转登陆页
				case TOKEN:
					Toast.makeText(DefaultWineDetailsActivity.this.getApplicationContext(),
							R.string.return_login_past_Text, Toast.LENGTH_SHORT)
							.show();
					Intent intentL = new Intent(getApplicationContext(),
							LoginActivity.class);
					startActivity(intentL);
					break;
				// 密码错误
				case PSWDERROR:
					Toast.makeText(DefaultWineDetailsActivity.this,
							R.string.return_pswd_error_error, Toast.LENGTH_SHORT)
							.show();
					break;
				case FAIL:// 失败
					Toast.makeText(DefaultWineDetailsActivity.this,
							R.string.return_fail_text, Toast.LENGTH_SHORT)
							.show();
					break;
				case RECOIDERROR:// 验证码错误
					Toast.makeText(DefaultWineDetailsActivity.this,
							R.string.return_code_text, Toast.LENGTH_SHORT)
							.show();
					break;
				case NOTEXIST:// 用户不存在
					Toast.makeText(DefaultWineDetailsActivity.this,
							R.string.return_not_exist_text, Toast.LENGTH_SHORT)
							.show();
					break;
				case EXIST:// 存在
					Toast.makeText(DefaultWineDetailsActivity.this,
							R.string.return_exist_text, Toast.LENGTH_SHORT)
							.show();
					break;
				default:
					Toast.makeText(
							DefaultWineDetailsActivity.this,
							"未知错误,returnCode:" + dto.getReturnCode(),
							Toast.LENGTH_SHORT).show();
					break;
				}
			}

		}

		@Override
		public void onFailure(Exception ex) {
			// A failed fetch only closes the dialog; no message is shown.
			alertDialog.cancel();
		}
	}

	private void zan() {
		// 定义数据转换
		Type type = new TypeToken<MessageDTO<CommentDTO>>() {
		}.getType();
		if (userDto != null) {
			// Sends the current liked flag; success() flips that flag only after the server
			// reports success. articleDto is set here, since this path starts from the menu, which
			// opens only once an article is loaded.
			netEnginClient.likedMoment(userDto.getToken(),articleDto.getArtid(),
					MomentType.ARTICLE.toString(), articleDto.isLiked(),
					new SelviroRequestCallBack(new GeneralListener(NetreqState.ZAN),
							type));
		}
	}

	/**
	 * 发帖 comment(String data)
	 * 
	 * @param data
	 */
	private void comment(String data) {
		// 定义数据转换
		Type type = new TypeToken<MessageDTO<CommentDTO>>() {
		}.getType();
		UserDTO userDto = SharePreferenceUser
				.readShareMember(DefaultWineDetailsActivity.this);
		commentIndex = new CommentDTO();
		commentIndex.setUsrid(userDto.getUsrid());
		commentIndex.setAvatar(userDto.getAvatar());
		commentIndex.setNickName(userDto.getNickName());
		commentIndex.setLevel(userDto.getLevel());
		// The stored content is passed through BaseZ.convertBase, while the request below sends
		// the raw text.
		commentIndex.setContent(BaseZ.convertBase(data));
		Date now = new Date();
		// Timestamp in the pattern yyyy-MM-dd HH:mm:ss, using the device clock.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String createdDate = dateFormat.format(now);
		commentIndex.setCreatedDate(createdDate);
		netEnginClient.addmomentComment(userDto.getToken(),
				articleDto.getArtid(),
				MomentType.ARTICLE.toString(), data, null,
				new SelviroRequestCallBack(new GeneralListener(NetreqState.COMMENT), type));
	}

	/**
	 * 添加收藏
	 */
	private void collect() {
		// 定义数据转换
		Type type = new TypeToken<MessageDTO<CommentDTO>>() {}.getType();
		// The article id is sent as a string. userDto is not null here because handlerx calls
		// collect only after checking it.
		netEnginClient.momentFavorite(userDto.getToken(), "" + articleDto.getArtid(), MomentType.ARTICLE.toString(), articleDto.isFavorited(),new SelviroRequestCallBack(
				new GeneralListener(NetreqState.COLLECT), type));
	}

	/**
	 * Updates the local article once a request succeeds, using the state from before the change.
	 * For a like on an unliked article with 4 likes, the count becomes 5 and liked becomes true.
	 */
	private void success(NetreqState type) {
		switch (type) {
		case ZAN:
			if (articleDto.isLiked()) {
				// Unliking decrements without a null check, unlike the like branch, which starts a
				// null count at 1.
				articleDto.setLikeCount(articleDto.getLikeCount() - 1);
				Toast.makeText(this, R.string.toast_unzan_text,
						Toast.LENGTH_SHORT).show();
			} else {
				if (articleDto.getLikeCount() != null) {
					articleDto.setLikeCount(articleDto.getLikeCount() + 1);
				} else {
					articleDto.setLikeCount(1);
				}
				Toast.makeText(this, R.string.toast_zan_text, Toast.LENGTH_SHORT)
						.show();
			}
			articleDto.setLiked(articleDto.isLiked()?false:true);
			break;
		case COMMENT:
			// A null comment count becomes 1, otherwise it goes up by one.
			if (articleDto.getCommentCount()!= null) {
				articleDto.setCommentCount(articleDto.getCommentCount()+ 1);
			} else {
				articleDto.setCommentCount(1);
			}
			Toast.makeText(this, R.string.toast_comment_text, Toast.LENGTH_SHORT).show();
			break;
		case COLLECT:
			// The toast reflects the state before the flip: favoriting shows the collect text,
			// unfavoriting shows the uncollect text.
			if (articleDto.isFavorited()) {
				Toast.makeText(this, R.string.toast_uncollect_text,
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, R.string.toast_collect_text,
						Toast.LENGTH_SHORT).show();
			}
			articleDto.setFavorited(articleDto.isFavorited()?false:true);
			break;

		}
		// Redraws the header and reloads the page after any of the three updates.
		init();
	}

	class GeneralListener extends DefaultCallBackListener<String> {
		/**
		 * Tells success() whether this request was a like, a comment or a favorite, so one
		 * listener class serves all three requests.
		 */
		private NetreqState netreqStateType;

		public GeneralListener(NetreqState netreqStateType) {
			this.netreqStateType = netreqStateType;
		}

		@Override
		public void onStart() {
			// Same loading dialog as the article fetch, but created with the flag set to true.
			DialogAdapter.createDialog(alertDialog,
					DefaultWineDetailsActivity.this, netEnginClient,
					R.string.login_load_text, true);
		};

		@Override
		public void onSuccess(MessageDTO rp) {
			alertDialog.cancel();
			// Always true unless rp is null, since the parameter is already a MessageDTO; a null
			// reply is skipped.
			if (rp instanceof MessageDTO) {
				MessageDTO dto = rp;
				ReturnCodeType type = ReturnCodeType.getType(dto
						.getReturnCode());
				switch (type) {
				case SUCCEE:
					success(netreqStateType);
					break;
				case TOKEN:
					// 跳转登陆页
					Toast.makeText(DefaultWineDetailsActivity.this.getApplicationContext(),
							R.string.return_login_past_Text, Toast.LENGTH_SHORT)
							.show();
					Intent intentL = new Intent(getApplicationContext(),
							LoginActivity.class);
					startActivity(intentL);
					break;
				case PSWDERROR:
					// 密码错误
					Toast.makeText(DefaultWineDetailsActivity.this,
							R.string.return_pswd_error_error, Toast.LENGTH_SHORT)
							.show();
					break;
				case FAIL:// 失败
					Toast.makeText(DefaultWineDetailsActivity.this,
							R.string.return_fail_text, Toast.LENGTH_SHORT)
							.show();
					break;
				case RECOIDERROR:// 验证码错误
					Toast.makeText(DefaultWineDetailsActivity.this,
							R.string.return_code_text, Toast.LENGTH_SHORT)
							.show();
					break;
				case NOTEXIST:// 用户不存在
					Toast.makeText(DefaultWineDetailsActivity.this,
							R.string.return_not_exist_text, Toast.LENGTH_SHORT)
							.show();
					break;
				case EXIST:// 存在
					Toast.makeText(DefaultWineDetailsActivity.this,
							R.string.return_exist_text, Toast.LENGTH_SHORT)
							.show();
					break;
				default:
					Toast.makeText(
							DefaultWineDetailsActivity.this,
							"未知错误,returnCode:" + dto.getReturnCode(),
							Toast.LENGTH_SHORT).show();
					break;
				}
			}
		}

		@Override
		public void onFailure(Exception ex) {
			// Unlike the article fetch, a failed action also shows the generic failure toast.
			alertDialog.cancel();
			Toast.makeText(DefaultWineDetailsActivity.this, R.string.return_fail_text, Toast.LENGTH_SHORT).show();
		}
	}

}
