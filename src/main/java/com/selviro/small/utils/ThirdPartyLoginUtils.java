/*
 * Drives ShareSDK third-party sign-in and sharing for one screen. authorize, shared and
 * oneKeyShare record which action is in progress and register this object as the platform
 * listener. The SDK callbacks onComplete, onError and onCancel turn results into Messages posted
 * to an internal Handler, so handleMessage runs on the looper of the thread that built this
 * object. handleMessage shows toasts or calls finish, which either signs in through onSignin or
 * reports a successful share. Sharing reads the ShareEntity passed to one constructor and sign-in
 * posts to the Handler passed to another, and no constructor sets both.
 */
package com.selviro.small.utils;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.lidroid.xutils.util.LogUtils;
import com.selviro.small.OxbixApplication;
import com.selviro.small.R;
import com.selviro.small.entity.ShareEntity;
import com.selviro.small.entity.UserInfo;
import com.selviro.small.enums.GenderType;

import java.util.HashMap;

import onekeyshare.OnekeyShare;

public class ThirdPartyLoginUtils implements Handler.Callback, PlatformActionListener {

    /**
     * Set by authorize, shared or oneKeyShare, and read by finish to decide what a completed callback means.
     * The starting value -1 matches neither, so finish does nothing.
     */
    private int currentAction = -1;
    /**
     * Used for every toast and for ShareSDK.initSDK.
     */
    private Context context;
    /**
     * Values stored in currentAction; finish branches on them.
     */
    private static final int ACTION_FLAG_SHARED = 0;
    private static final int ACTION_FLAG_AUTHORIZE = 1;

    private static final int MSG_SMSSDK_CALLBACK = 0x1;

    /**
     * 授权取消
     */
    private static final int MSG_AUTH_CANCEL = 0x2;
    /**
     * 授权失败
     */
    private static final int MSG_AUTH_ERROR = 0x3;
    /**
     * 授权成功
     */
    private static final int MSG_AUTH_COMPLETE = 0x4;

    /**
     * Built with this object as its Callback, so SDK results posted here reach handleMessage.
     */
    private Handler handler = null;

    /**
     * Caller's Handler, set only by the (Context, Handler) constructor; onSignin sends the
     * signed-in user to it.
     */
    private Handler mHandler = null;

    /**
     * Title, content and URL for every share; set only by the (Context, ShareEntity) constructor.
     */
    private ShareEntity mShareEntity;

    /**
     * 初始化第三方登录
     */

    public ThirdPartyLoginUtils(Context context) {
        this.context = context;
        // new Handler(this) binds to the calling thread's Looper, so the constructor must run on a
        // thread that has one, such as the main thread.
        handler = new Handler(this);

    }

    public ThirdPartyLoginUtils(Context context, ShareEntity shareEntity) {
        this.context = context;
        handler = new Handler(this);
        mShareEntity = shareEntity;

    }

    public ThirdPartyLoginUtils(Context context, Handler handler) {
        this(context);
        this.mHandler = handler;
    }

    /**
     * 授权
     */
    public void authorize(Platform pf) {
        currentAction = ACTION_FLAG_AUTHORIZE;
        // When the platform already holds a valid authorization with a user id, the login step is
        // skipped and finish signs in from the cached profile at once; onSignin then removes the
        // account, so the next call logs in again.
        if (pf.isAuthValid()) {
            String userId = pf.getDb().getUserId();
            if (userId != null) {
                finish(pf);
                Toast.makeText(this.context, "该平台已经授权", Toast.LENGTH_LONG).show();
                return;
            }
        }
        // Registering this object first makes the user-info result arrive in onComplete with
        // ACTION_USER_INFOR.
        pf.setPlatformActionListener(this);
        pf.SSOSetting(true);
        pf.showUser(null); // 执行登录，登录后在回调里面获取用户资料
    }

    /**
     * 分享
     *
     * @param pf
     */
    public void shared(Platform pf) {
        currentAction = ACTION_FLAG_SHARED;
        pf.SSOSetting(true);
        // Dispatch is by platform name; any other platform leaves currentAction set to shared but
        // sends nothing.
        if (pf.getName().equals(SinaWeibo.NAME)) {
            sharedSina(pf);
        } else if (pf.getName().equals(QQ.NAME)) {
            sharedQQ(pf);
        } else if (pf.getName().equals(Wechat.NAME)) {
            sharedWeachat(pf);
        } else if (pf.getName().equals(WechatMoments.NAME)) {
            sharedWechatMoments(pf);
        } else if (pf.getName().equals(QZone.NAME)) {
            shareQZone(pf);
        }
    }

    /**
     * 分享到新浪微博
     *
     * @param sinaWeibo
     */
    public void sharedSina(Platform sinaWeibo) {
        Toast.makeText(this.context, "分享到新浪微博", Toast.LENGTH_LONG).show();
        Platform.ShareParams sp = new Platform.ShareParams();
        // For Weibo the URL is appended to both title and text, so the link appears in the post
        // body.
        sp.setTitle(mShareEntity.getTitle()+" "+mShareEntity.getUrl());
        sp.setText(mShareEntity.getContent()+" "+mShareEntity.getUrl());
        sp.setImagePath(OxbixApplication.TEST_IMAGE);
        sp.setUrl(mShareEntity.getUrl());

        sinaWeibo.setPlatformActionListener(this);
        sinaWeibo.share(sp);
    }

    /**
     * 分享给微信好友
     *
     * @param wechat
     */
    public void sharedWeachat(Platform wechat) {
        Toast.makeText(this.context, "分享给微信好友", Toast.LENGTH_LONG).show();
        Platform.ShareParams sp = new Platform.ShareParams();
        // SHARE_WEBPAGE makes the share a link card built from title, text, image and URL.
        sp.setShareType(Platform.SHARE_WEBPAGE);
        sp.setTitle(mShareEntity.getTitle());
        sp.setText(mShareEntity.getContent());
        sp.setImagePath(OxbixApplication.TEST_IMAGE);
        sp.setUrl(mShareEntity.getUrl());
        wechat.setPlatformActionListener(this);
        wechat.share(sp);
    }

    /**
     * 分享给微信朋友圈
     *
     * @param wechatMoments
     */
    public void sharedWechatMoments(Platform wechatMoments) {
        Toast.makeText(this.context, "分享给微信朋友圈", Toast.LENGTH_LONG).show();
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setShareType(Platform.SHARE_WEBPAGE);

        sp.setTitle(mShareEntity.getTitle());
        sp.setText(mShareEntity.getContent());
        sp.setImagePath(OxbixApplication.TEST_IMAGE);
        sp.setUrl(mShareEntity.getUrl());
        wechatMoments.setPlatformActionListener(this);
        wechatMoments.share(sp);
    }

    /**
     * 分享给QQ好友
     *
     * @param qq
     */
    public void sharedQQ(Platform qq) {
        Toast.makeText(this.context, "分享给QQ好友", Toast.LENGTH_LONG).show();
        Platform.ShareParams sp = new Platform.ShareParams();

        sp.setTitle(mShareEntity.getTitle());
        sp.setText(mShareEntity.getContent());
        sp.setImagePath(OxbixApplication.TEST_IMAGE);
        // QQ takes the link through setTitleUrl rather than setUrl.
        sp.setTitleUrl(mShareEntity.getUrl());
        qq.setPlatformActionListener(this);
        qq.share(sp);
    }

    /**
     * 分享到QQ空间
     *
     * @param qzone
     */
    private void shareQZone(Platform qzone) {
        Toast.makeText(this.context, "分享到QQ空间", Toast.LENGTH_LONG).show();
        Platform.ShareParams sp = new Platform.ShareParams();

        sp.setTitle(mShareEntity.getTitle());
        sp.setText(mShareEntity.getContent());
        sp.setImagePath(OxbixApplication.TEST_IMAGE);
        sp.setTitleUrl(mShareEntity.getUrl());
        // QQ zone receives the same URL as title link, site and site URL.
        sp.setSite(mShareEntity.getUrl());
        sp.setSiteUrl(mShareEntity.getUrl());
        qzone.setPlatformActionListener(this);
        qzone.share(sp);
    }

    public void oneKeyShare(String platform) {
        LogUtils.e("开始分享1");
        currentAction = ACTION_FLAG_SHARED;
        // The SDK is initialised here before OnekeyShare is built; title and text both carry the
        // entity's title and content joined by a space.
        ShareSDK.initSDK(this.context);
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        LogUtils.e("开始分享2");
        oks.disableSSOWhenAuthorize();

        LogUtils.e("开始分享3");

        oks.setTitle(mShareEntity.getTitle() + " " + mShareEntity.getContent());
        oks.setText(mShareEntity.getTitle() + " " + mShareEntity.getContent());
        oks.setImagePath(OxbixApplication.TEST_IMAGE);
        oks.setUrl(mShareEntity.getUrl());
        oks.setTitleUrl(mShareEntity.getUrl());

        // With this object as the callback, the result comes back through onComplete, where
        // currentAction = shared makes finish toast success.
        oks.setCallback(this);
        oks.setPlatform(platform);
        LogUtils.e("开始分享5");
        oks.show(this.context);
    }

    /**
     * 执行授权,登录后调此回调
     */
    public void onComplete(Platform platform, int action,
                           HashMap<String, Object> res) {
        // User-info results become MSG_AUTH_COMPLETE and share results reuse Platform.ACTION_SHARE
        // as the message code; both carry {platform name, result map}, and other action codes are
        // dropped.
        if (action == Platform.ACTION_USER_INFOR) {
            Message msg = new Message();
            msg.what = MSG_AUTH_COMPLETE;
            msg.obj = new Object[]{platform.getName(), res};
            handler.sendMessage(msg);
        } else if (action == Platform.ACTION_SHARE) {
            Message msg = new Message();
            msg.what = Platform.ACTION_SHARE;
            msg.obj = new Object[]{platform.getName(), res};
            handler.sendMessage(msg);
        }
    }

    public void onError(Platform platform, int action, Throwable t) {
        // Only sign-in failures reach the user as a toast; share failures are only printed.
        if (action == Platform.ACTION_USER_INFOR) {
            handler.sendEmptyMessage(MSG_AUTH_ERROR);
        }
        t.printStackTrace();
    }

    public void onCancel(Platform platform, int action) {
        // Cancelling a share produces no message; only a cancelled sign-in is toasted.
        if (action == Platform.ACTION_USER_INFOR) {
            handler.sendEmptyMessage(MSG_AUTH_CANCEL);
        }
    }

    public boolean handleMessage(Message msg) {
        // Platform.ACTION_SHARE sits in this switch beside the MSG_ constants, which compiles only
        // because its value differs from 2, 3 and 4.
        switch (msg.what) {
            case MSG_AUTH_ERROR: {
                // 失败
                Toast.makeText(this.context, "失败，权限不够", Toast.LENGTH_SHORT).show();
            }
            break;
            case MSG_AUTH_CANCEL: {
                // 取消
                Toast.makeText(this.context, R.string.auth_cancel, Toast.LENGTH_SHORT).show();
            }
            break;
            case MSG_AUTH_COMPLETE: {
                // 成功
                Object[] objs = (Object[]) msg.obj;
                // Only the platform name is read; the platform object is fetched again from
                // ShareSDK and the result map is not used.
                String pfName = (String) objs[0];
                Platform pf = ShareSDK.getPlatform(pfName);
                finish(pf);

            }
            break;
            case Platform.ACTION_SHARE: {
                Object[] objs = (Object[]) msg.obj;
                String pfName = (String) objs[0];
                Platform pf = ShareSDK.getPlatform(pfName);
                finish(pf);
            }
        }
        // Returning false lets the Handler fall through to its own handleMessage, which does
        // nothing for a plain Handler.
        return false;
    }

    /**
     * Completed sign-ins and completed shares both land here; the branch follows currentAction,
     * not the message type, so it reflects whichever of authorize, shared or oneKeyShare ran last.
     */
    private void finish(Platform pf) {
        if (currentAction == ACTION_FLAG_AUTHORIZE) {
            // 授权后获取资料返回执行登录
            onSignin(pf);
        } else if (currentAction == ACTION_FLAG_SHARED) {
            // 分享成功
            Toast.makeText(this.context, "分享成功", Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * 读取第三方平台用户资料，移除授权状态后发给调用方
     */
    private UserInfo onSignin(Platform pf) {
        UserInfo userInfo = new UserInfo();
        PlatformDb db = pf.getDb();
        if (pf != null) {
            // Gender "m" maps to BOY, and any other value, including null, maps to GIRL; the
            // platform user id goes into userNote.
            if ("m".equals(db.getUserGender())) {
                userInfo.setUserGender(GenderType.BOY);
            } else {
                userInfo.setUserGender(GenderType.GIRL);
            }
            userInfo.setUserIcon(db.getUserIcon());
            userInfo.setUserName(db.getUserName());
            userInfo.setUserNote(db.getUserId());
        }
        //移除授权状态和本地缓存
        pf.removeAccount();
        // The caller's handler receives what = MSG_AUTH_ERROR (3) with the UserInfo serialized
        // under the Bundle key "user"; mHandler must have been set by the (Context, Handler)
        // constructor.
        Message msg = new Message();
        msg.what = MSG_AUTH_ERROR;
        Bundle bundle = new Bundle();
        bundle.putSerializable("user", userInfo);
        msg.setData(bundle);
        mHandler.sendMessage(msg);

        return userInfo;
    }


}
