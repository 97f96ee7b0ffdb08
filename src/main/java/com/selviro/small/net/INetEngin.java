package com.selviro.small.net;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.selviro.small.bean.ActivityBean;

import java.util.List;

/**
 * Each method starts a request and reports its result only through the given RequestCallBack,
 * never through a return value. T is the callback's result type and is chosen by the caller. In
 * the paging methods, start is the id to begin from, not a position, and limit is the page size.
 * Where a type argument selects essays or moments, it takes the string essay or moment. Ids
 * declared as Integer may be passed as null, unlike those declared as int. momentFavorite takes
 * its id as a String while the other moment calls take Integer, so callers must convert.
 */
public interface INetEngin {

	/**
	 * 日志的上传
	 * @param msg
	 * @param callback
	 */
	public <T> void uploadLogMessage(String msg,
			final RequestCallBack<T> callback);

	/**
	 * 获取验证码
	 * 
	 * @param loginname
	 *            用户名(手机号)
	 * @param callback
	 */
	public <T> void getVcode(String loginname,
			final RequestCallBack<T> callback);

	/**
	 * 注册
	 * 
	 * @param loginname
	 *            用户名（手机号）
	 * @param loginpwd
	 *            登录密码
	 * @param vcode
	 *            验证码
	 * @param callback
	 */
	public <T> void register(String loginname, String loginpwd, String vcode,
			final RequestCallBack<T> callback);

	/**
	 * 登录
	 * 
	 * @param loginname
	 *            用户名(手机号）
	 * @param loginpwd
	 *            登录密码
	 * @param callback
	 */
	public <T> void login(String loginname, String loginpwd,
			final RequestCallBack<T> callback);

	/**
	 * 刷新tokenss
	 * 
	 * @param loginname
	 *            用户名(手机号)
	 * @param type
	 *            刷新类型 password:密码刷新 stoken:刷新token
	 * @param callback
	 */
	public <T> void refreshToken(String loginname, String type, String token,
			final RequestCallBack<T> callback);

	/**
	 * 重置密码
	 * 
	 * @param loginname
	 *            用户名(手机号)
	 * @param loginpwd
	 *            新的密码
	 * @param callback
	 */
	public <T> void resetPwd(String loginname, String loginpwd, String vcode,
			final RequestCallBack<T> callback);

	/**
	 * 修改密码
	 * 
	 * @param token
	 *            用户token
	 * @param oldpwd
	 *            旧的密码
	 * @param loginpwd
	 *            新的密码
	 * @param callback
	 */
	public <T> void modifyPwd(String token, String oldpwd, String loginpwd,
			final RequestCallBack<T> callback);

	/**
	 * 修改用户信息
	 * 
	 * @param fieldNmae
	 *            用户字段 非空自动参数 可能为nickName avatar gender （要多少扔多少）
	 * @param token
	 *            用户的token
	 * @param value
	 *            用户对应字段的值
	 * @param callback
	 */
	public <T> void medifyInfo(String fieldNmae, String token, String value,
			final RequestCallBack<T> callback);

	/**
	 * 发布随笔
	 * 
	 * @param token
	 *            用户标志
	 * @param content
	 *            内容
	 * @param fstream
	 *            提交的图片
	 * @param region
	 *            地址
	 * @param geo
	 *            经纬度
	 * @param callback
	 */
	public <T> void publishEssay(String token, String content,
			List<String> fstream, String region, String geo,
			final RequestCallBack<T> callback);

	/**
	 * 随笔列表
	 * 
	 * @param token
	 *            用户token
	 * @param usrid
	 *            用户id
	 * @param start
	 *            列表开始id
	 * @param limit
	 *            列表大小
	 * @param callback
	 */
	public <T> void essayList(String token, Integer usrid,  int start,
			int limit, final RequestCallBack<T> callback);

	/**
	 * 随笔详情
	 * 
	 * @param token
	 *            用户标志
	 * @param id
	 *            随笔ID
	 * @param callback
	 */
	public <T> void getEssay(String token, int id,
			final RequestCallBack<T> callback);

	/**
	 * 添加好友
	 * 
	 * @param token
	 *            用户token
	 * @param mobile
	 *            被添加的好友手机
	 * @param callback
	 */
	public <T> void addFriend(String token, String mobile,
			final RequestCallBack<T> callback);

	/**
	 * 删除好友
	 * 
	 * @param token
	 *            用户token
	 * @param usrid
	 *            被删除的好友id
	 * @param callback
	 */
	public <T> void delFriend(String token, int usrid,
			final RequestCallBack<T> callback);

	/**
	 * 酒文化列表
	 * 
	 * @param token
	 *            用户Token
	 * @param usrid
	 *            用户ID（非自己）
	 * @param start
	 *            开始ID
	 * @param limit
	 *            列表大小
	 * @param callback
	 */
	public <T> void listArticle(String token, Integer usrid, String channelid,
			int start, int limit, final RequestCallBack<T> callback);

	/**
	 * 酒文化列表简单版
	 * 
	 * @param token
	 *            用户Token
	 * @param usrid
	 *            用户ID （非自己）
	 * @param start
	 *            开始ID
	 * @param limit
	 *            列表大小
	 * @param callback
	 */
	public <T> void articleList(String token, Integer usrid, String channelid,
			int start, int limit, final RequestCallBack<T> callback);

	/**
	 * 随笔/动态统计
	 * 
	 * @param token
	 *            用户token
	 * @param id
	 *            随笔或动态ID
	 * @param type
	 *            类型 随笔：essay 动态：moment
	 * @param callback
	 */
	public <T> void momentMocount(String token, Integer id, String type,
			boolean comment, boolean author, final RequestCallBack<T> callback);

	/**
	 * 获取动态评论
	 * 
	 * @param token
	 *            用户token
	 * @param id
	 *            动态ID
	 * @param type
	 *            类型 随笔：essay 动态：moment
	 * @param start
	 *            开始ID
	 * @param limit
	 *            评论列表大小
	 * @param callback
	 */
	public <T> void momentComment(String token, Integer id, String type,
			int start, int limit, final RequestCallBack<T> callback);

	/**
	 * 动态点赞
	 * 
	 * @param token
	 *            用户token
	 * @param id
	 *            动态ID
	 * @param type
	 *            类型 随笔：essay 动态：moment
	 * @param unliked
	 *            标志取消点赞
	 * @param callback
	 */
	public <T> void likedMoment(String token, Integer id, String type,
			boolean unliked, final RequestCallBack<T> callback);

	/**
	 * 添加评论
	 * 
	 * @param token
	 *            用户token
	 * @param id
	 *            动态或随笔id
	 * @param type
	 *            类型 随笔：essay 动态：moment
	 * @param content
	 *            评论内容
	 * @param replyUsrid
	 *            被回复人id
	 * @param callback
	 */
	public <T> void addmomentComment(String token, Integer id, String type,
			String content, Integer replyUsrid, final RequestCallBack<T> callback);

	/**
	 * 收藏和取消收藏动态
	 * 
	 * @param token
	 *            用户token
	 * @param id
	 *            动态或随笔id
	 * @param type
	 *            类型 随笔：essay 动态：moment
	 * @param unfavorite
	 *            标识取消收藏
	 * @param callback
	 */
	public <T> void momentFavorite(String token, String id, String type,
			boolean unfavorite, final RequestCallBack<T> callback);

	/**
	 * 动态收藏列表
	 * 
	 * @param token
	 *            用户token
	 * @param start
	 *            开始id
	 * @param limit
	 *            列表大小
	 * @param callback
	 */
	public <T> void momentFavoriteList(String token, int start, int limit,
			final RequestCallBack<T> callback);

	/**
	 * 动态
	 * 
	 * @param token
	 *            用户的token
	 * @param start
	 *            开始ID
	 * @param limit
	 *            列表最大数目
	 * @param callback
	 */
	public <T> void momentList(String token, int start, int limit,
			final RequestCallBack<T> callback);

	/**
	 * 发布线下活动
	 * 
	 * @param token
	 *            用户token
	 * @param act
	 *            活动信息
	 * @param fstream
	 *            图片
	 * @param callback
	 */
	public <T> void publishActivity(String token, ActivityBean act,
			List<String> fstream, final RequestCallBack<T> callback);

	/**
	 * 活动列表
	 * 
	 * @param token
	 *            用户token
	 * @param my
	 *            是否我参加的活动
	 * @param start
	 *            列表开始ID
	 * @param limit
	 *            列表大小
	 * @param callback
	 */
	public <T> void activityList(String token, boolean my, int start,
			int limit, final RequestCallBack<T> callback);

	/**
	 * 活动详情
	 * 
	 * @param token
	 *            用户Token
	 * @param groupId
	 *            群组ID
	 * @param actid
	 *            活动ID
	 * @param callback
	 */
	public <T> void getActivity(String token, String groupId, Integer actid,
			final RequestCallBack<T> callback);

	/**
	 * 参加线下活动
	 * 
	 * @param token
	 *            用户Token
	 * @param groupId
	 *            群组ID
	 * @param actid
	 *            线下活动ID
	 * @param callback
	 */
	public <T> void joinActivity(String token, String groupId, Integer actid,
			final RequestCallBack<T> callback);

	/**
	 * 取消活动
	 * 
	 * @param token
	 *            用户Token
	 * @param groupId
	 *            群组ID
	 * @param actids
	 *            活动IDs
	 * @param delGroup
	 *            是否删除群
	 * @param callback
	 */
	public <T> void cancelActivity(String token, String groupId, String actids,
			boolean delGroup, final RequestCallBack<T> callback);

	/**
	 * 我的详情
	 * 
	 * @param token
	 *            用户的Token
	 * @param callback
	 */
	public <T> void getUserInfo(String token,Integer usrid,String userName, final RequestCallBack<T> callback);
	/**
	 * 用户简要信息
	 * 
	 * @param token
	 *            用户的Token
	 * @param callback
	 */
	public <T> void getUserSimple(String token,String qtype,String userIds,String userNames, final RequestCallBack<T> callback);

	/**
	 * Sends the sugget text for the user identified by token. The outcome arrives only through
	 * callback.
	 */
	public <T> void feekBack(String token, String sugget,
			final RequestCallBack<T> callback);

	/**
	 * 首页信息
	 * 
	 * @param callback
	 */
	public <T> void getWineHome(final RequestCallBack<T> callback);

	/**
	 * 消息
	 * 
	 * @param token
	 *            用户的token
	 * @param notifyTypes
	 * @param callback
	 */
	public <T> void getMsg(String token, String notifyTypes, int start, int limit,
			final RequestCallBack<T> callback);

	/**
	 * The id is a primitive int here, so unlike the Integer ids elsewhere it cannot be left null.
	 */
	public <T> void getWine(String token, int id, final RequestCallBack<T> callback);

	/**
	 * Low-level GET to any url with caller-built params. In INetEnginAdapter this and post are the
	 * only methods that send a request.
	 */
	public <T> void get(String url, RequestParams params,
			final RequestCallBack<T> callback);

	/**
	 * POST counterpart of get, with the same callback contract.
	 */
	public <T> void post(String url, RequestParams params,
			final RequestCallBack<T> callback);

	/**
	 * In INetEnginAdapter only the most recently started get or post can be cancelled. Earlier
	 * handlers have already been overwritten.
	 */
	public void canCel();

	/**
	 * Takes the ids of the essays to remove as one comma-separated String, e.g. "12,15".
	 */
	public <T> void removeEssay(String token, String ids, RequestCallBack<T> callBack);

	/**
	 * Takes no password, unlike login. The account is named by userAccount together with type.
	 */
	public <T> void threeLogin(String userAccount, String nickName, String portrait, String gender, String type, final RequestCallBack<T> mCallback);
}
