/*
 * Share screen whose three labels each fill one ShareEntity with a fixed title, text and link and
 * pass it to ThirdPartyLoginUtils for QQ, WeChat or Sina Weibo through ShareSDK. The share
 * handlers are bound by xUtils @OnClick annotations, while the back arrow uses the listener set in
 * setListener. The QQ share uses a download page under Config.URL_ROOT, while WeChat and Weibo
 * share a fixed external page.
 */
package com.selviro.small.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.selviro.small.Config;
import com.selviro.small.R;
import com.selviro.small.base.BaseAdapterActivity;
import com.selviro.small.entity.ShareEntity;
import com.selviro.small.utils.ThirdPartyLoginUtils;

/**
 * 分享界面
 * 
 */
public class ShardActivity extends BaseAdapterActivity implements
		View.OnClickListener {

	@ViewInject(R.id.ll_title_left)
	private LinearLayout ll_title_left;

	/**
	 * A single instance made in initData; each share click overwrites its title, content and link
	 * before use.
	 */
	ShareEntity mShareEntity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_shard);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void findViewByID() {
		// Besides the @ViewInject field, this injection binds the private @OnClick share methods,
		// which nothing else calls.
		ViewUtils.inject(this);
	}

	@Override
	public void initData() {
		mShareEntity = new ShareEntity();
		((TextView) findViewById(R.id.title_tv))
				.setText(R.string.sharad_friend_text);
	}

	@Override
	public void setListener() {
		ll_title_left.setOnClickListener(this);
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

	@OnClick(R.id.tv_shard_qq)
	private void shareToQQClick(View v) {
		mShareEntity.setTitle("小酒窝-示例工作室出品");
		mShareEntity
				.setContent("用美酒连接生活，用美酒沟通你我葡萄美酒，尽在小酒窝,一起来玩吧。");
		mShareEntity.setUrl(Config.URL_ROOT
				+ "/public/download/index.html");
		ThirdPartyLoginUtils tpl = new ThirdPartyLoginUtils(this, mShareEntity);
		// The platform is looked up by its SDK name, and a fresh helper is built for every click.
		tpl.shared(ShareSDK.getPlatform(QQ.NAME));
	}

	@OnClick(R.id.tv_shard_weChat_firend)
	private void shareToWeChatClick(View v) {
		mShareEntity.setTitle("小酒窝-示例工作室出品");
		mShareEntity
				.setContent("用美酒连接生活，用美酒沟通你我葡萄美酒，尽在小酒窝,一起来玩吧。");
		// Unlike the QQ share, this link does not depend on Config.URL_ROOT.
		mShareEntity.setUrl("http://zhushou.360.cn/detail/index/soft_id/3156093");
		ThirdPartyLoginUtils tpl = new ThirdPartyLoginUtils(this, mShareEntity);
		tpl.shared(ShareSDK.getPlatform(Wechat.NAME));
	}

	@OnClick(R.id.tv_shard_weibo)
	private void shareToWeiBoClick(View v) {
		mShareEntity.setTitle("小酒窝-示例工作室出品");
		mShareEntity
				.setContent("用美酒连接生活，用美酒沟通你我葡萄美酒，尽在小酒窝,一起来玩吧。");
		mShareEntity.setUrl("http://zhushou.360.cn/detail/index/soft_id/3156093");
		ThirdPartyLoginUtils tpl = new ThirdPartyLoginUtils(this, mShareEntity);
		tpl.shared(ShareSDK.getPlatform(SinaWeibo.NAME));
	}

}
