/*
 * Implements INetEngin on top of one xUtils HttpUtils client per instance, set up for three
 * retries and a ten-second timeout. Only get and post send anything. Each hands its request to
 * httpUtils.send and keeps the returned handler so that canCel can stop it. Every
 * endpoint-specific method has an empty body in this class: it sends no request and never invokes
 * its callback unless a subclass overrides it, typically by building RequestParams and calling get
 * or post.
 */
package com.selviro.small.net;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.selviro.small.bean.ActivityBean;

import java.util.List;

public class INetEnginAdapter implements INetEngin {

	/**
	 * Holds only the handler of the most recent get or post. Starting another request replaces it,
	 * after which canCel can no longer reach the earlier one.
	 */
	private HttpHandler<?> handler = null;
	/**
	 * Each adapter instance owns its own client, so the retry and timeout settings apply only to
	 * requests made through this instance.
	 */
	private HttpUtils httpUtils = new HttpUtils();

	public INetEnginAdapter() {
		// A failed request is retried up to three more times before the callback hears of the
		// failure.
		httpUtils.configRequestRetryCount(3);
		// The value is in milliseconds: 10 * 1000 = 10000, that is, ten seconds.
		httpUtils.configTimeout(10 * 1000);// 指定连接超时
	}

	@Override
	public <T> void post(String url, RequestParams params,
			RequestCallBack<T> callBack) {
		// send returns at once with a handler, and the outcome arrives later through callBack. The
		// stored handler is what canCel acts on.
		handler = httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				callBack);

	}

	@Override
	public <T> void get(String url, RequestParams params,RequestCallBack<T> callBack) {
		// Works the same as post but with the GET method. It also overwrites the shared handler
		// field.
		handler = httpUtils.send(HttpRequest.HttpMethod.GET,url, params,callBack);
	}

	@Override
	public void canCel() {
		// Before any get or post has run, the handler is still null and there is nothing to
		// cancel.
		if (handler != null) {
			handler.cancel();
		}
	}

	/**
	 * Ignores msg and callback. Nothing is uploaded and no callback method runs.
	 */
	@Override
	public <T> void uploadLogMessage(String msg, RequestCallBack<T> callback) {

	}

	@Override
	public <T> void getVcode(String loginname, RequestCallBack<T> callback) {

	}

	@Override
	public <T> void register(String loginname, String loginpwd, String vcode,
			RequestCallBack<T> callback) {

	}

	@Override
	public <T> void login(String loginname, String loginpwd,
			RequestCallBack<T> callback) {

	}

	@Override
	public <T> void refreshToken(String loginname, String type, String token,
			RequestCallBack<T> callback) {

	}

	@Override
	public <T> void resetPwd(String loginname, String loginpwd, String vcode,
			RequestCallBack<T> callback) {

	}

	@Override
	public <T> void modifyPwd(String token, String oldpwd, String loginpwd,
			RequestCallBack<T> callback) {

	}

	@Override
	public <T> void medifyInfo(String fieldNmae, String token, String value,
			RequestCallBack<T> callback) {

	}

	/**
	 * All arguments are ignored, including the fstream list. An override must send the files
	 * itself.
	 */
	@Override
	public <T> void publishEssay(String token, String content,
			List<String> fstream, String region, String geo,
			RequestCallBack<T> callback) {

	}

	@Override
	public <T> void essayList(String token, Integer usrid,int start,
			int limit, RequestCallBack<T> callback) {

	}

	@Override
	public <T> void getEssay(String token, int id, RequestCallBack<T> callback) {

	}

	@Override
	public <T> void addFriend(String token, String mobile,
			RequestCallBack<T> callback) {

	}

	@Override
	public <T> void delFriend(String token, int usrid,
			RequestCallBack<T> callback) {

	}

	@Override
	public <T> void articleList(String token, Integer usrid,String channelid, int start,
			int limit, RequestCallBack<T> callback) {

	}

	@Override
	public <T> void momentMocount(String token, Integer id, String type,
			boolean comment, boolean author, RequestCallBack<T> callback) {

	}

	@Override
	public <T> void momentComment(String token, Integer id, String type,
			int start, int limit, RequestCallBack<T> callback) {

	}

	@Override
	public <T> void momentList(String token, int start, int limit,
			RequestCallBack<T> callback) {

	}

	@Override
	public <T> void likedMoment(String token, Integer id, String type,
			boolean unliked, RequestCallBack<T> callback) {

	}

	@Override
	public <T> void addmomentComment(String token, Integer id, String type,
			String content, Integer replyUsrid,
			RequestCallBack<T> callback) {

	}

	@Override
	public <T> void momentFavorite(String token, String id, String type,
			boolean unfavorite, RequestCallBack<T> callback) {

	}

	@Override
	public <T> void momentFavoriteList(String token, int start, int limit,
			RequestCallBack<T> callback) {

	}

	/**
	 * Like publishEssay, the act bean and the fstream list are never read here.
	 */
	@Override
	public <T> void publishActivity(String token, ActivityBean act,
			List<String> fstream,RequestCallBack<T> callback) {

	}

	@Override
	public <T> void activityList(String token, boolean my, int start, int limit,
			RequestCallBack<T> callback) {

	}

	@Override
	public <T> void getActivity(String token, String groupId, Integer actid,
			RequestCallBack<T> callback) {

	}

	@Override
	public <T> void joinActivity(String token, String groupId, Integer actid,
			RequestCallBack<T> callback) {

	}

	/**
	 * A subclass must decide how actids and delGroup map onto request parameters, since nothing
	 * here builds them.
	 */
	@Override
	public <T> void cancelActivity(String token, String groupId, String actids,
			boolean delGroup,RequestCallBack<T> callback) {

	}

	@Override
	public <T> void getUserInfo(String token, Integer usrid,String userName, RequestCallBack<T> callback) {

	}

	@Override
	public <T> void feekBack(String token, String sugget,
			RequestCallBack<T> callback) {

	}

	@Override
	public <T> void getWineHome(RequestCallBack<T> callback) {

	}

	@Override
	public <T> void getMsg(String token, String notifyTypes,int start,int limit,RequestCallBack<T> callback) {

	}

	@Override
	public <T> void listArticle(String token, Integer usrid,String channelId, int start, int limit,
			RequestCallBack<T> callback) {

	}

	@Override
	public <T> void getWine(String token, int id,
			RequestCallBack<T> callback) {
		
	}

	@Override
	public <T> void removeEssay(String token, String ids,
			RequestCallBack<T> callBack) {
		
	}

	/**
	 * mCallback is never invoked, so a caller of the base class gets no success or failure event.
	 */
	@Override
	public <T> void threeLogin(String userAccount, String nickName,
			String portrait, String gender, String type,
			RequestCallBack<T> mCallback) {
		
	}

	/**
	 * Also empty: none of qtype, userIds or userNames is sent, and the callback never fires.
	 */
	@Override
	public <T> void getUserSimple(String token, String qtype, String userIds,
			String userNames, RequestCallBack<T> callback) {
		
	}

}
