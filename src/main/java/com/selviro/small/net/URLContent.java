/*
 * Holds the endpoint URLs that OxBixNetEnginClient posts to, each formed by appending a fixed path
 * to Config.URL_ROOT, so changing that root moves all of them together. modifyInfo is the one
 * method shown that builds its URL from the root itself instead of reading a constant here.
 * URL_ARTICLE_LISt and URL_LIST_ARTICLE hold the identical "/article/list" path. URL_GET_WINE
 * points at an article path, so a constant's name alone does not show which path it reaches.
 */
package com.selviro.small.net;

import com.selviro.small.Config;

/**
 * 包含url的静态引用
 */
public class URLContent {
    /**
     * 获取验证码地址
     */
    public static final String URL_VCODE = Config.URL_ROOT + "/user/vcode";

    /**
     * 注册地址
     */
    public static final String URL_REGISTER = Config.URL_ROOT
            + "/user/registerAutoLogin";

    /**
     * 登录地址
     */
    public static final String URL_LOGIN = Config.URL_ROOT + "/user/login";

    /**
     * 刷新token的
     */
    public static final String URL_REFRESH_TOKEN = Config.URL_ROOT + "/user/refreshToken";

    /**
     * 忘记密码地址
     */
    public static final String URL_FORGET_PWD = Config.URL_ROOT + "/user/resetPwd";

    /**
     * 获取用户信息地址
     */
    public static final String URL_USER_INFO = Config.URL_ROOT + "/user/info";

    /**
     * 上传文章/心情
     */
    public static final String URL_PUBLISH_ESSAY = Config.URL_ROOT + "/essay/publish";

    /**
     * 获取文章列表
     */
    public static final String URL_ESSAY_LIST = Config.URL_ROOT + "/essay/list";

    /**
     * 获取文章详情
     */
    public static final String URL_GET_ESSAY = Config.URL_ROOT + "/essay/get";

    /**
     * 加好友
     */
    public static final String URL_ADD_FRIEND = Config.URL_ROOT + "/user/friend/add";

    /**
     * 删除好友
     */
    public static final String URL_DEL_FRIEND = Config.URL_ROOT + "/user/friend/del";

    /**
     * 好文列表
     */
    public static final String URL_ARTICLE_LISt = Config.URL_ROOT + "/article/list";

    /**
     * 查看心情
     */

    public static final String URL_MOMENT_MOCOUNT = Config.URL_ROOT + "/moment/mocount";

    /*
     * 评论的列表
     */
    public static final String URL_MOMENT_COMMENT = Config.URL_ROOT + "/moment/comment";
    /**
     * 心情列表
     */
    public static final String URL_MOMENT_LIST = Config.URL_ROOT + "/moment/list";

    /**
     * 赞心情
     */

    public static final String URL_MOMENT_LIKED = Config.URL_ROOT + "/moment/liked";

    /**
     * 添加心情评论
     */

    public static final String URL_ADD_MOMENT_COMMENT = Config.URL_ROOT + "/moment/comment/add";

    /**
     * 心情收藏
     */
    public static final String URL_MOMENT_FAVORITE = Config.URL_ROOT + "/moment/favorite";

    /**
     * 心情的收藏列表
     */
    public static final String URL_MOMENT_FAVORITE_LIST = Config.URL_ROOT + "/moment/favorite/list";

    /**
     * 发布聚会活动
     */
    public static final String URL_PUBLISH_ACTIVITY = Config.URL_ROOT + "/activity/publish";
    /*
     * 获取活动列表
     */
    public static final String URL_ACTIVITY_LIST = Config.URL_ROOT + "/activity/list";

    /**
     * 修改密码
     */

    public static final String URL_USER_MODIFYPWD = Config.URL_ROOT + "/user/modifyPwd";
    /**
     * 获取活动
     */
    public static final String URL_GET_ACTIVITY = Config.URL_ROOT + "/activity/get";
    /**
     * 加入活动
     */
    public static final String URL_join_ACTIVITY = Config.URL_ROOT + "/activity/addUser";
    /**
     * 取消活动
     */
    public static final String URL_cancel_ACTIVITY = Config.URL_ROOT + "/activity/cancel";

    /**
     * 提交反馈
     */
    public static final String URL_FEEK_BACK = Config.URL_ROOT + "/comm/suggest";
    /**
     * 实现资讯首页数据的频道
     */
    public static final String URL_COMM_CHANNEL = Config.URL_ROOT + "/comm/channel";

    /**
     * 获取消息
     */
    public static final String URL_COMM_MESSAGE = Config.URL_ROOT + "/comm/message";
    /**
     * 获取对应频道的资讯列表
     */
    public static final String URL_LIST_ARTICLE = Config.URL_ROOT + "/article/list";
    /**
     * 获取文章详情
     */
    public static final String URL_GET_WINE = Config.URL_ROOT + "/article/getSimple";

    /**
     * 删除文章
     */
    public static final String URL_REMOVE_ESSAY = Config.URL_ROOT + "/essay/remove";

    /**
     * 第三方登录
     */
    public static final String URL_OPEN_AUTO_LOGIN = Config.URL_ROOT + "/user/openAutoLogin";

    /**
     * 查询用户信息的接口
     */
    public static final String URL_USER_SIMPLE = Config.URL_ROOT + "/user/simple";
    /**
     * 上传log日志
     */
    public static final String URL_UPLOAD_LOG = Config.URL_ROOT + "/comm/log";

    /**
     * 删除消息
     */
    public static final String URL_DEL_MESSAGE = Config.URL_ROOT + "/comm/delMessage";

    /**
     * 退出群
     */
    public static final String URL_DEL_GROUP = Config.URL_ROOT + "/activity/delGroup";

    /**
     * app下载
     */
    public static final String URL_COMM_CURAPP = Config.URL_ROOT + "/comm/curApp";

    /**
     * 删除活动
     */
    public static final String URL_DEL_ACTIVITY = Config.URL_ROOT + "/activity/del";

    /**
     * Used by UserSMS, which posts token, content and mobile to it. Like the other constants, it
     * is the root followed by a fixed path.
     */
    public static final String URL_USER_SMS = Config.URL_ROOT + "/user/sms";

    /**
     * 错误上报
     */

    public static final String URL_ERR_WINE = Config.URL_ROOT + "/wine/errWine";

    /**
     * 酒窖列表
     */
    public static final String URL_WINE_LIST = Config.URL_ROOT + "/wine/list";

    /**
     * 删除酒
     */
    public static final String URL_DEL_WINE = Config.URL_ROOT + "/wine/del";

    /**
     * 获取酒窖详情
     */
    public static final String URL_WINE_GET = Config.URL_ROOT + "/wine/get";


    /**
     * 酒那个首页数据
     */
    public static final String URL_GET_LIST_INDEX = Config.URL_ROOT + "/article/listIndex";
}
