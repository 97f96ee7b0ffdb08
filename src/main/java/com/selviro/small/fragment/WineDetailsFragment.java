/*
 * Shows one wine-culture article inside its host activity: a WebView loads the article page by id,
 * and a header view embedded in it shows the title, author, time and click count. The article may
 * arrive before or after the views exist, because setArticleDto and initData both call init, and
 * init fills the header only once the header views have been found. The title-bar menu sends
 * message codes to handlerx, which checks login and then starts a like, comment or favorite
 * request; typed comment text comes back through handler. Each request gets a GeneralListener
 * tagged with its NetreqState, and on a success code success updates the article's counts and
 * flags locally.
 */
package com.selviro.small.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.selviro.small.Config;
import com.selviro.small.R;
import com.selviro.small.activity.DefaultWineDetailsTwoActivity;
import com.selviro.small.activity.LoginActivity;
import com.selviro.small.base.BaseAdapterFragment;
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

/**
 * 酒文化正文Fragment
 */

public class WineDetailsFragment extends BaseAdapterFragment implements View.OnClickListener {
	//顶部标题左边按钮
	@ViewInject(R.id.ll_title_left)
	private LinearLayout ll_title_left;
    /**
     * Inflated in initData and given to the WebView as its embedded title bar; the public header
     * fields below are looked up inside this view.
     */
    private View wine_head;
	//顶部标题文字
	@ViewInject(R.id.title_tv)
	public TextView title_tv;
	//顶部标题右边区域按钮
	@ViewInject(R.id.ll_title_right)
	private LinearLayout ll_title_right;

	//顶部标题右面图标
	@ViewInject(R.id.iv_title_right)
	public ImageView iv_title_right;

	// 绑定xUtil注解
	@ViewInject(R.id.wv_load)
	public TitleBarWebView wv_load;
	//酒文话区域按钮
	@ViewInject(R.id.main_Ll)
	private LinearLayout main_Ll;

	/**
	 * Share payload: shared() fills it each time the share popup opens, and itemsOnClick hands it
	 * to the chosen platform.
	 */
	ShareEntity mShareEntity;

	ArticleDTO articleDto;

	/**
	 * The comment just posted, built before the request is sent so that success can pass it to the
	 * activity's UpdateCom.
	 */
	CommentDTO commentIndex;

	OxBixNetEnginClient netEnginClient;//网络通信控制器

	/**
	 * Read once in initData and used only by the login check in handlerx; the request methods
	 * re-read the stored member each time.
	 */
	private UserDTO userDto;

	int relId;
	//Popupwindow
	SharePopupWindow menuWindow;
	/**
	 * One dialog reused as the loading indicator for every request; GeneralListener shows it in
	 * onStart and cancels it on success or failure.
	 */
	private AlertDialog alertDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return initView(inflater, R.layout.fragment_wine_details);
	}
    public ImageView civ_it_head;
	public TextView tv_title;
	public TextView tv_nickName;
	public TextView tv_level;
    public TextView tv_time;
	private LinearLayout ll_shared;
	public TextView tv_address;
    public TextView tv_click;
	private DefaultWineDetailsTwoActivity mActivity;

	public ArticleDTO getArticleDto() {
		return articleDto;
	}

	public void setArticleDto(ArticleDTO articleDto) {
		this.articleDto = articleDto;
		// If the header views do not exist yet, init only stores the article, and initData calls
		// init again once they do.
		init(articleDto);
	}

	/**
	 * 实例化
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be DefaultWineDetailsTwoActivity or this cast throws; success later uses
		// its UpdateCom and view_page.
		this.mActivity = (DefaultWineDetailsTwoActivity) activity;
	}


	/**
	 * 获取本页面数据
	 */
	@Override
    public void initData() {
		userDto = SharePreferenceUser.readShareMember(mActivity);
		alertDialog = new AlertDialog.Builder(mActivity).create();
		netEnginClient = new OxBixNetEnginClient();
		//设置标题
		title_tv.setText("正文");
		ll_title_right.setVisibility(View.VISIBLE);
		iv_title_right.setVisibility(View.VISIBLE);
		iv_title_right.setBackgroundResource(R.mipmap.ico_more);
		// The header is inflated without a parent because the WebView takes it as its title bar
		// instead of adding it to a layout.
		wine_head = LayoutInflater.from(mActivity).inflate(R.layout.wine_head, null);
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

		// Covers the case where setArticleDto ran before the views were ready.
		if (articleDto != null) {
			init(articleDto);
		}

	}


	/**
	 * 点击监听
	 */
	@Override 
    public void setListener() {
		ll_title_left.setOnClickListener(this);
		ll_title_right.setOnClickListener(this);
		ll_shared.setOnClickListener(this);
	}



	public void init(ArticleDTO article) {

		this.articleDto = article;
		// These two fields are null until initData has run, so this check acts as the "views are
		// ready" test.
		if (civ_it_head != null && ll_shared != null) {
			// The avatar, nickname and level are filled only for authors whose type is not
			// "ADMIN"; getUsrType must not be null here, since equals is called on it.
			if (articleDto != null && !articleDto.getUsrType().equals("ADMIN")) {

				DownLoadImageView.showImageView(mActivity, civ_it_head,
						R.mipmap.ico_def, "" + articleDto.getAvatar());
				if (!StringUtils.isEmpty(articleDto.getNickName())) {
					tv_nickName.setText(articleDto.getNickName());
				}
				if (articleDto.getLevel() != null) {
					tv_level.setText(""+articleDto.getLevel());
				} else {
					// A null level shows a fixed default label; otherwise the level is shown as
					// text.
					tv_level.setText("等级一");
				}
			}
			if (articleDto != null) {
				tv_title.setText(articleDto.getSubject());

				civ_it_head.setTag(articleDto.getUsrid());
				if (articleDto.getCreatedDate() != null) {
					tv_time.setText(articleDto.getCreatedDate());
				} else {
					tv_time.setText("");
				}
				if (articleDto.getClickCount() != null) {
                    tv_click.setText("点击量：" + articleDto.getClickCount());
				} else {
                    tv_click.setText("点击量：0");
				}

				// Content only decides whether to load; the URL itself is built from the article
				// id, e.g. Config.WINE_URL followed by 42 for id 42.
				if (articleDto.getContent() != null) {
					// Both settings are applied before loadUrl so the first page load already uses
					// them.
					this.wv_load.getSettings().setJavaScriptEnabled(true);
					this.wv_load.getSettings().setUseWideViewPort(true);
					wv_load.loadUrl(Config.WINE_URL + articleDto.getArtid());
				}
			}
		}
	}


	/**
	 * 事件处理
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
            case R.id.ll_title_left:
                mActivity.finish();
                break;
            case R.id.ll_shared:
                shared();
                break;
            case R.id.ll_title_right:
                // The menu is ignored until an article is set, because the popup receives
                // articleDto.
                if (articleDto == null) {
                    break;
                }
                // The popup reports the chosen action to handlerx as message code 1, 2 or 3.
                WinePopUtils.showPopwindow(mActivity, handlerx, ll_title_right, articleDto);
                break;
            default:
                break;
		}

	}
	/** 分享 */
	private void shared() {
		if (articleDto != null) {
			menuWindow = new SharePopupWindow(mActivity, itemsOnClick);
			// The entity is filled right after showing the popup, so it is complete before any
			// platform item can be tapped.
			menuWindow.showAtLocation(main_Ll, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,
					0);
			mShareEntity.setTitle("酒文化");
			mShareEntity.setContent(articleDto.getSubject());
			// For article id 42 this is Config.URL_ROOT + "/share/article/42".
			mShareEntity.setUrl(Config.URL_ROOT + "/share/article/" + articleDto.getArtid());
		}
	}


	/** 点赞 */
	private void zan() {

		// An anonymous TypeToken subclass keeps the full generic type MessageDTO<CommentDTO>,
		// which erasure would lose, so the callback can parse the reply.
		Type type = new TypeToken<MessageDTO<CommentDTO>>() {
		}.getType();

		UserDTO userDto =SharePreferenceUser.readShareMember(mActivity);

		// Sends the current liked flag; on success, success() uses the same flag to decide whether
		// to count up or down.
		netEnginClient.likedMoment(userDto.getToken(),
				articleDto.getArtid(), MomentType.ARTICLE.toString(),
				 articleDto.isLiked(),
				new SelviroRequestCallBack<MessageDTO<CommentDTO>>(new GeneralListener(
						NetreqState.ZAN), type));
	}

	/**
	 * 评论
	 * 
	 */
	private void comment(String data) {
		Type type = new TypeToken<MessageDTO<CommentDTO>>() {
		}.getType();

		UserDTO userDto = SharePreferenceUser.readShareMember(mActivity);


		// Built from the stored member and the current time before the request, so it can be shown
		// locally once the server accepts it.
		commentIndex = new CommentDTO();
		commentIndex.setUsrid(userDto.getUsrid());
		commentIndex.setAvatar(userDto.getAvatar());
		commentIndex.setNickName(userDto.getNickName());
		commentIndex.setLevel(userDto.getLevel());
		commentIndex.setContent(data);
		Date now = new Date();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 可以方便地修改日期格式
		String createdDate = dateFormat.format(now);
		commentIndex.setCreatedDate(createdDate);



		netEnginClient.addmomentComment(userDto.getToken(), articleDto.getArtid(),
				MomentType.ARTICLE.toString(), data, null,
				new SelviroRequestCallBack<MessageDTO<CommentDTO>>(new GeneralListener(
						NetreqState.COMMENT), type));

	};

	/**
	 * 收藏
	 */
	private void collect() {
		Type type = new TypeToken<MessageDTO<CommentDTO>>() {
		}.getType();

		UserDTO userDto = SharePreferenceUser.readShareMember(mActivity);

		// Here the article id is passed as a string, unlike the like request.
		netEnginClient.momentFavorite(userDto.getToken(),
				"" + articleDto.getArtid(), MomentType.ARTICLE.toString(),
				articleDto.isFavorited(),
				new SelviroRequestCallBack<MessageDTO<CommentDTO>>(new GeneralListener(
						NetreqState.COLLECT), type));
	};



	/**
	 * 网络请求回调
	 */
	class GeneralListener extends DefaultCallBackListener<String> {
		/**
		 * Chooses which local update success() applies when this request succeeds.
		 */
		private NetreqState netreqStateType;// 请求类型

		/**
		 * 构造赋值
		 * 
		 * @param type
		 */
		public GeneralListener(NetreqState type) {
			this.netreqStateType = type;
		}

		@Override
		public void onStart() {
			DialogAdapter.createDialog(alertDialog, mActivity, netEnginClient,
					R.string.login_load_text, true);
		}


		@Override
		public void onSuccess(MessageDTO rp) {
			alertDialog.cancel();
			// Also skips a null reply, since instanceof is false for null.
			if (rp instanceof MessageDTO) {
				MessageDTO dto = rp;
				ReturnCodeType type = ReturnCodeType.getType(dto
						.getReturnCode());
				switch (type) {
				case SUCCEE:// 成功

					success(netreqStateType);

					break;

				// Expired token: a toast appears and the login screen opens; this fragment stays
				// open underneath.
				case TOKEN:// token失效，重新登陆
					Toast.makeText(
							mActivity.getApplicationContext(),
							R.string.return_login_past_Text,
							Toast.LENGTH_SHORT).show();
					Intent intentL = new Intent(
							mActivity.getApplicationContext(),
							LoginActivity.class);
					startActivity(intentL);
					break;

				case FAIL:// 失败

					Toast.makeText(mActivity, R.string.return_fail_text,
							Toast.LENGTH_SHORT).show();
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
			alertDialog.cancel();
			Toast.makeText(mActivity, R.string.return_fail_text, Toast.LENGTH_SHORT).show();
		}
	}


	/**
	 * Applies the result locally rather than reloading the article, and reads the flags before
	 * flipping them.
	 */
	private void success(NetreqState type) {
		switch (type) {
		case ZAN: {
			// Example: liked with 5 likes drops to 4; not liked with a null count becomes 1, with
			// 7 it becomes 8; the flag is then flipped.
			if (articleDto.isLiked()) {
                // When already liked, the like count must not be null, since it is unboxed here.
                articleDto.setLikeCount(articleDto.getLikeCount() - 1);
                Toast.makeText(mActivity, R.string.toast_unzan_text, Toast.LENGTH_SHORT).show();
			} else {
				if (articleDto.getLikeCount() != null) {
                    articleDto.setLikeCount(articleDto.getLikeCount() + 1);
				} else {
					articleDto.setLikeCount(1);
				}
                Toast.makeText(mActivity, R.string.toast_zan_text, Toast.LENGTH_SHORT).show();

			}	
			// The flip comes after the count change because the branch above reads the old value.
			articleDto.setLiked(articleDto.isLiked()?false:true);
			
			break;
		}
		case COMMENT:{
			if (articleDto.getCommentCount() != null) {
				articleDto.setCommentCount(articleDto.getCommentCount() + 1);
			} else {
				articleDto.setCommentCount(1);
			}
			mActivity.UpdateCom(commentIndex);
			// After the count rises, the activity's pager switches to page index 1.
			mActivity.view_page.setCurrentItem(1);
            Toast.makeText(mActivity, R.string.toast_comment_text, Toast.LENGTH_SHORT).show();
			
			break;
		}
		case COLLECT:{
			if (articleDto.isFavorited()) {
                Toast.makeText(mActivity, R.string.toast_uncollect_text, Toast.LENGTH_SHORT).show();
			} else {
                Toast.makeText(mActivity, R.string.toast_collect_text, Toast.LENGTH_SHORT).show();
			}
			// Favoriting only flips the flag and shows a toast; no count is kept, and control then
			// reaches the empty default.
			articleDto.setFavorited(articleDto.isFavorited()?false:true);
		      
		}
		default:
			break;
		}

	}


    private Handler handlerx = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
			// A null member, an empty token, or a token equal to this literal counts as not logged
			// in, so the login popup appears and no request is sent.
			if (userDto == null || StringUtils.isEmpty(userDto.getToken()) ||  "123456789".equals(userDto.getToken())) {
				LoginUtils.showPopwindow(mActivity);
				return;
			}
            switch (msg.what) {
                case 1:
                    LogUtils.e("点赞");
                    zan();
                    break;
                case 2:
                    LogUtils.e("评论");
                    // The comment popup opens after 300 ms and posts the entered text to handler.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            CommentPopUtils.showPopwindow(mActivity, handler,
                                    wv_load, 1);
                        }
                    }, 300);

                    break;
                case 3:
                    LogUtils.e("收藏");
                    collect();
                    break;
                default:
                    break;
            }
        }
    };

	/**
	 * 评论
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The popup puts the comment text under the key "data".
			String data = msg.getData().getString("data");

			// The keyboard is hidden before sending; peekDecorView returns null if the window has
			// no decor yet, so that case is skipped.
			View view = mActivity.getWindow().peekDecorView();
			if(view != null)
			{
				InputMethodManager inputmanger = (InputMethodManager)mActivity
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputmanger.hideSoftInputFromWindow(view.getWindowToken(),0);
			}
			// Empty text sends nothing.
			if(!StringUtils.isEmpty(data)){
				comment(data);
			}
		}
	};

	private View.OnClickListener itemsOnClick = new View.OnClickListener() {

		public void onClick(View v) {

			// 隐藏弹出窗口
			menuWindow.dismiss();
			// The SDK is initialised on every click, before any getPlatform lookup.
			ShareSDK.initSDK(mActivity);
			switch (v.getId()) {
			// 新浪微博
			case R.id.sina:

				// Each platform gets a new ThirdPartyLoginUtils built from the same share entity.
				new ThirdPartyLoginUtils(mActivity, mShareEntity)
						.shared(ShareSDK.getPlatform(SinaWeibo.NAME));

				break;
			// QQ空间
			case R.id.qq_qzone:

				new ThirdPartyLoginUtils(mActivity, mShareEntity)
						.shared(ShareSDK.getPlatform(QZone.NAME));

				break;
			// 微信好友
			case R.id.wechat_friend:

				new ThirdPartyLoginUtils(mActivity, mShareEntity)
						.shared(ShareSDK.getPlatform(Wechat.NAME));

				break;

			case R.id.circle_of_friends:

				new ThirdPartyLoginUtils(mActivity, mShareEntity)
						.shared(ShareSDK.getPlatform(WechatMoments.NAME));

				break;
			case R.id.qq:

				new ThirdPartyLoginUtils(mActivity, mShareEntity)
						.shared(ShareSDK.getPlatform(QQ.NAME));

				break;
			default:
				break;
			}

		}

	};


}
