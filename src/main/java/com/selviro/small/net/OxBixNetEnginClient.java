/*
 * Turns app actions into server requests. Each method builds a fresh RequestParams, adds named
 * body fields, and hands it to the inherited post together with a URL and the caller's callback,
 * which it passes on unchanged. The class has no fields, so calls share no state and may come in
 * any order. Most methods send a token field. Numbers and booleans are turned into text by string
 * concatenation. Many optional arguments are added only when non-null, so the request leaves them
 * out rather than sending them empty.
 */
package com.selviro.small.net;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.selviro.small.Config;
import com.selviro.small.bean.ActivityBean;

import java.util.List;

/**
 * 网络数据请求客户端.
 */
public class OxBixNetEnginClient extends INetEnginAdapter {

    /**
     * Posts the login name alone, with no token field.
     */
    @Override
    public <T> void getVcode(String loginname, RequestCallBack<T> callBack) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("loginname", loginname);
        super.post(URLContent.URL_VCODE, params, callBack);

    }

    /**
     * Sends the three arguments unchanged under the fixed field names loginname, loginpwd and
     * vcode, with no token.
     */
    @Override
    public <T> void register(String loginname, String loginpwd, String vcode, RequestCallBack<T> callBack) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("loginname", loginname);
        params.addBodyParameter("loginpwd", loginpwd);
        params.addBodyParameter("vcode", vcode);
        super.post(URLContent.URL_REGISTER, params, callBack);

    }

    @Override
    public <T> void login(String loginname, String loginpwd, RequestCallBack<T> callBack) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("loginname", loginname);
        params.addBodyParameter("loginpwd", loginpwd);
        super.post(URLContent.URL_LOGIN, params, callBack);
    }

    /**
     * Unlike the token-bound calls, this one names the user by loginname and sends a type string
     * beside the current token. All three are added as given.
     */
    @Override
    public <T> void refreshToken(String loginname, String type, String token, RequestCallBack<T> callBack) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("loginname", loginname);
        params.addBodyParameter("type", type);
        params.addBodyParameter("token", token);
        super.post(URLContent.URL_REFRESH_TOKEN, params, callBack);
    }

    /**
     * Uses the same three field names as register but posts to the reset endpoint. The only
     * difference between the two requests is the URL.
     */
    @Override
    public <T> void resetPwd(String loginname, String loginpwd, String vcode, RequestCallBack<T> callBack) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("loginname", loginname);
        params.addBodyParameter("loginpwd", loginpwd);
        params.addBodyParameter("vcode", vcode);
        super.post(URLContent.URL_FORGET_PWD, params, callBack);
    }

    /**
     * Builds the URL from fieldName instead of taking it from URLContent. For example, fieldName
     * "nickName" posts to Config.URL_ROOT + "/user/nickName/modify". fieldName is inserted without
     * encoding, so it must be a plain path segment. Only token and value travel in the body.
     */
    public <T> void modifyInfo(final String fieldName, final String token, final String value,
                               RequestCallBack<T> callBack) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("token", token);
        params.addBodyParameter("value", value);
        super.post(Config.URL_ROOT + "/user/" + fieldName + "/modify", params, callBack);
    }

    /**
     * The caller supplies an already filled RequestParams, so this method adds no token or other
     * field itself. Whatever the caller put in is what gets posted.
     */
    public <T> void publishEssays(RequestParams params, RequestCallBack<T> callBack) {
        super.post(URLContent.URL_PUBLISH_ESSAY, params, callBack);
    }

    /**
     * usrid is optional, and when it is null no usrid field is sent at all. start and limit are
     * always sent as decimal text, so start 0 and limit 20 become "0" and "20".
     */
    @Override
    public <T> void essayList(String token, Integer usrid, int start,
                              int limit, RequestCallBack<T> callBack) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("token", token);
        if (usrid != null) {
            params.addBodyParameter("usrid", "" + usrid);
        }
        params.addBodyParameter("start", "" + start);
        params.addBodyParameter("limit", "" + limit);
        super.post(URLContent.URL_ESSAY_LIST, params, callBack);
    }

    @Override
    public <T> void getEssay(String token, int id, RequestCallBack<T> callBack) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("token", token);
        params.addBodyParameter("id", "" + id);
        super.post(URLContent.URL_GET_ESSAY, params, callBack);
    }

    /**
     * The mobile argument is sent under the field name loginname, so the server receives it as a
     * login name.
     */
    @Override
    public <T> void addFriend(String token, String mobile, RequestCallBack<T> callBack) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("token", token);
        params.addBodyParameter("loginname", mobile);
        super.post(URLContent.URL_ADD_FRIEND, params, callBack);
    }

    /**
     * Removal names the friend by numeric usrid, not by the mobile that addFriend sends.
     */
    @Override
    public <T> void delFriend(String token, int usrid, RequestCallBack<T> callBack) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("token", token);
        params.addBodyParameter("usrid", "" + usrid);
        super.post(URLContent.URL_DEL_FRIEND, params, callBack);
    }

    /**
     * usrid and channel are each left out when null. listArticle posts to the same "/article/list"
     * path but always adds channel.
     */
    @Override
    public <T> void articleList(String token, Integer usrid, String channel,
                                int start, int limit, RequestCallBack<T> callBack) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("token", token);
        if (usrid != null) {
            params.addBodyParameter("usrid", "" + usrid);
        }
        if (channel != null) {
            params.addBodyParameter("channel", channel);
        }
        params.addBodyParameter("start", "" + start);
        params.addBodyParameter("limit", "" + limit);
        super.post(URLContent.URL_ARTICLE_LISt, params, callBack);
    }

    /**
     * Every field is always added. Because id goes through "" + id, a null id becomes the text
     * "null". The two flags become "true" or "false".
     */
    @Override
    public <T> void momentMocount(String token, Integer id, String type,
                                  boolean comment, boolean author, RequestCallBack<T> callBack) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("token", token);
        params.addBodyParameter("id", "" + id);
        params.addBodyParameter("type", type);
        params.addBodyParameter("comment", "" + comment);
        params.addBodyParameter("author", "" + author);
        super.post(URLContent.URL_MOMENT_MOCOUNT, params, callBack);
    }

    /**
     * Uses the same id and type pair as momentMocount, plus start and limit for paging. A null id
     * is again sent as "null".
     */
    @Override
    public <T> void momentComment(String token, Integer id, String type,
                                  int start, int limit, RequestCallBack<T> callBack) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("token", token);
        params.addBodyParameter("id", "" + id);
        params.addBodyParameter("type", type);
        params.addBodyParameter("start", "" + start);
        params.addBodyParameter("limit", "" + limit);
        super.post(URLContent.URL_MOMENT_COMMENT, params, callBack);
    }

    /**
     * Unlike the other moment calls, this one sends no id or type, only the token and the start
     * and limit paging values.
     */
    @Override
    public <T> void momentList(String token, int start, int limit,
                               RequestCallBack<T> callBack) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("token", token);
        params.addBodyParameter("start", "" + start);
        params.addBodyParameter("limit", "" + limit);
        super.post(URLContent.URL_MOMENT_LIST, params, callBack);
    }

    /**
     * One method covers both directions: unliked false sends "false" and true sends "true", so the
     * flag alone picks like or unlike.
     */
    @Override
    public <T> void likedMoment(String token, Integer id, String type,
                                boolean unliked, RequestCallBack<T> callBack) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("token", token);
        params.addBodyParameter("id", "" + id);
        params.addBodyParameter("type", type);
        params.addBodyParameter("unliked", "" + unliked);
        super.post(URLContent.URL_MOMENT_LIKED, params, callBack);

    }

    /**
     * replyUsrid is added only when non-null, so a call without a reply target omits the field. A
     * reply carries the numeric user id it answers.
     */
    @Override
    public <T> void addmomentComment(String token, Integer id, String type, String content,
                                     Integer replyUsrid, RequestCallBack<T> callBack) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("token", token);
        params.addBodyParameter("id", "" + id);
        params.addBodyParameter("type", type);
        params.addBodyParameter("content", content);
        if (replyUsrid != null) {
            params.addBodyParameter("replyUsrid", "" + replyUsrid);
        }
        super.post(URLContent.URL_ADD_MOMENT_COMMENT, params, callBack);
    }

    /**
     * Here id is a String rather than an Integer, but "" + id still turns a null id into "null".
     * unfavorite chooses the direction the same way unliked does in likedMoment.
     */
    @Override
    public <T> void momentFavorite(String token, String id, String type,
                                   boolean unfavorite, RequestCallBack<T> callBack) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("token", token);
        params.addBodyParameter("id", "" + id);
        params.addBodyParameter("type", type);
        params.addBodyParameter("unfavorite", "" + unfavorite);
        super.post(URLContent.URL_MOMENT_FAVORITE, params, callBack);
    }

    @Override
    public <T> void momentFavoriteList(String token, int start,
                                       int limit, RequestCallBack<T> callBack) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("token", token);
        params.addBodyParameter("start", "" + start);
        params.addBodyParameter("limit", "" + limit);
        super.post(URLContent.URL_MOMENT_FAVORITE_LIST, params, callBack);
    }

    /**
     * Flattens an ActivityBean into body fields. getGender() and getActivityType() are
     * dereferenced with toString(), so both must be non-null, or a NullPointerException is thrown
     * before anything is posted. amount, quantity, wines, wineIds and friends are skipped when
     * null. subject, content, both dates, addr, detailAddr and geo are always added.
     */
    @Override
    public <T> void publishActivity(String token, ActivityBean bean,
                                    List<String> fstream, RequestCallBack<T> callBack) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("token", token);
        params.addBodyParameter("subject", bean.getSubject());
        params.addBodyParameter("content", bean.getContent());
        params.addBodyParameter("startDate", bean.getStartDate());
        params.addBodyParameter("stopDate", bean.getStopDate());
        params.addBodyParameter("addr", bean.getAddr());
        params.addBodyParameter("detailAddr", bean.getDetailAddr());
        params.addBodyParameter("geo", bean.getGeo());
        if (bean.getAmount() != null) {
            params.addBodyParameter("amount", "" + bean.getAmount());
        }
        params.addBodyParameter("gender", bean.getGender().toString());
        params.addBodyParameter("actType", bean.getActivityType().toString());
        if (bean.getQuantity() != null) {
            params.addBodyParameter("quantity", "" + bean.getQuantity());
        }
        if (bean.getWines() != null) {
            params.addBodyParameter("wines", bean.getWines());
        }
        if (bean.getWineIds() != null) {
            params.addBodyParameter("wineIds", bean.getWineIds());
        }
        // Adds one fstream field per list entry, in list order, so three entries give three
        // fstream fields. A null or empty list adds none.
        if (fstream != null) {
            for (int i = 0; i < fstream.size(); i++) {
                params.addBodyParameter("fstream", fstream.get(i));
            }
        }
        if (bean.getFriends() != null) {
            params.addBodyParameter("friends", bean.getFriends());
        }
        super.post(URLContent.URL_PUBLISH_ACTIVITY, params, callBack);
    }

    /**
     * my is always sent, as "true" or "false", next to start and limit.
     */
    @Override
    public <T> void activityList(String token, boolean my,
                                 int start, int limit, RequestCallBack<T> callBack) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("token", token);
        params.addBodyParameter("my", "" + my);
        params.addBodyParameter("start", "" + start);
        params.addBodyParameter("limit", "" + limit);
        super.post(URLContent.URL_ACTIVITY_LIST, params, callBack);
    }

    /**
     * The old password goes under oldpwd and the new one under loginpwd, the same field name
     * register and login use for the password.
     */
    @Override
    public <T> void modifyPwd(String token, String oldpwd, String loginpwd,
                              RequestCallBack<T> callBack) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("token", token);
        params.addBodyParameter("oldpwd", oldpwd);
        params.addBodyParameter("loginpwd", loginpwd);
        super.post(URLContent.URL_USER_MODIFYPWD, params, callBack);
    }

    /**
     * groupId is optional, but actid is always added, so a null actid arrives as "null". mocount
     * is fixed to "true" on every call, as in getWine with an int id.
     */
    @Override
    public <T> void getActivity(String token, String groupId, Integer actid,
                                RequestCallBack<T> callBack) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("token", token);
        if (groupId != null) {
            params.addBodyParameter("groupId", groupId);
        }
        params.addBodyParameter("actid", "" + actid);
        params.addBodyParameter("mocount", "true");
        super.post(URLContent.URL_GET_ACTIVITY, params, callBack);
    }

    /**
     * Takes the same optional groupId and required actid as getActivity, but sends no mocount
     * flag.
     */
    @Override
    public <T> void joinActivity(String token, String groupId, Integer actid,
                                 RequestCallBack<T> callBack) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("token", token);
        if (groupId != null) {
            params.addBodyParameter("groupId", groupId);
        }
        params.addBodyParameter("actid", "" + actid);
        super.post(URLContent.URL_join_ACTIVITY, params, callBack);
    }

    /**
     * The single groupId argument is sent under the plural field name groupIds. actids is one
     * string, so several ids must already be joined by the caller. Both are optional, while
     * delGroup is always sent as "true" or "false".
     */
    @Override
    public <T> void cancelActivity(String token, String groupId, String actids, boolean delGroup,
                                   RequestCallBack<T> callBack) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("token", token);
        if (groupId != null) {
            params.addBodyParameter("groupIds", groupId);
        }
        if (actids != null) {
            params.addBodyParameter("actids", actids);
        }
        params.addBodyParameter("delGroup", "" + delGroup);
        super.post(URLContent.URL_cancel_ACTIVITY, params, callBack);
    }

    /**
     * usrid is added unconditionally and before any check. A lookup by userName alone therefore
     * still sends usrid, as "null" when it is null.
     */
    @Override
    public <T> void getUserInfo(String token, Integer usrid, String userName,
                                RequestCallBack<T> callBack) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("usrid", "" + usrid);
        params.addBodyParameter("token", token);
        if (userName != null) {
            params.addBodyParameter("userName", userName);
        }
        super.post(URLContent.URL_USER_INFO, params, callBack);
    }

    @Override
    public <T> void feekBack(String token, String suggest, RequestCallBack<T> callBack) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("token", token);
        params.addBodyParameter("suggest", suggest);
        super.post(URLContent.URL_FEEK_BACK, params, callBack);
    }

    /**
     * Posts an empty RequestParams, with no token and no arguments.
     */
    @Override
    public <T> void getWineHome(RequestCallBack<T> callBack) {
        RequestParams params = new RequestParams();
        super.post(URLContent.URL_COMM_CHANNEL, params, callBack);
    }

    /**
     * notifyTypes is one optional string, left out when null. start and limit are always sent.
     */
    @Override
    public <T> void getMsg(String token, String notifyTypes, int start,
                           int limit, RequestCallBack<T> callBack) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("token", token);
        if (notifyTypes != null) {
            params.addBodyParameter("notifyTypes", notifyTypes);
        }
        params.addBodyParameter("start", "" + start);
        params.addBodyParameter("limit", "" + limit);
        super.post(URLContent.URL_COMM_MESSAGE, params, callBack);
    }

    /**
     * Posts to the same path as articleList, but channel is added here even when it is null,
     * whereas articleList skips it.
     */
    @Override
    public <T> void listArticle(String token, Integer usrid, String channel,
                                int start, int limit, RequestCallBack<T> callBack) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("token", token);
        if (usrid != null) {
            params.addBodyParameter("usrid", "" + usrid);
        }
        params.addBodyParameter("channel", channel);
        params.addBodyParameter("start", "" + start);
        params.addBodyParameter("limit", "" + limit);
        super.post(URLContent.URL_LIST_ARTICLE, params, callBack);
    }

    /**
     * Fetches one item by numeric id from URLContent.URL_GET_WINE, which is an
     * "/article/getSimple" path, with mocount fixed to "true". The String overload further down
     * lists from the wine list endpoint instead. Java picks between the two by argument types: an
     * int id here versus String usrid and order there.
     */
    @Override
    public <T> void getWine(String token, int id, RequestCallBack<T> callBack) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("token", token);
        params.addBodyParameter("id", "" + id);
        params.addBodyParameter("mocount", "true");
        super.post(URLContent.URL_GET_WINE, params, callBack);
    }

    /**
     * ids is a single string sent unchanged, so removing several essays needs the caller to join
     * their ids into it.
     */
    @Override
    public <T> void removeEssay(String token, String ids, RequestCallBack<T> callBack) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("token", token);
        params.addBodyParameter("ids", ids);
        super.post(URLContent.URL_REMOVE_ESSAY, params, callBack);

    }

    /**
     * Sends all five external-account fields with no token. The log call joins labels and values
     * without separators, so nickName "A" and avatar "B" print as nickNameAavatarB.
     */
    @Override
    public <T> void threeLogin(String loginname, String nickName, String avatar,
                               String gender, String type, RequestCallBack<T> callBack) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("loginname", loginname);
        params.addBodyParameter("nickName", nickName);
        params.addBodyParameter("avatar", avatar);
        params.addBodyParameter("gender", gender);
        params.addBodyParameter("type", type);
        // loginname alone signs the user in here, so it is kept out of the log
        LogUtils.e("nickName" + nickName + "avatar" + avatar
                + "gender" + gender + "type" + type);
        super.post(URLContent.URL_OPEN_AUTO_LOGIN, params, callBack);
    }

    /**
     * qtype, userIds and userNames are each skipped when null. userIds and userNames are single
     * strings, so several users must be joined by the caller.
     */
    @Override
    public <T> void getUserSimple(String token, String qtype, String userIds,
                                  String userNames, RequestCallBack<T> callBack) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("token", token);
        if (qtype != null) {
            params.addBodyParameter("qtype", qtype);
        }
        if (userIds != null) {
            params.addBodyParameter("userIds", userIds);
        }
        if (userNames != null) {
            params.addBodyParameter("userNames", userNames);
        }
        super.post(URLContent.URL_USER_SIMPLE, params, callBack);
    }

    /**
     * Sends only the log text, with no token field.
     */
    @Override
    public <T> void uploadLogMessage(String log, RequestCallBack<T> callBack) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("log", log);
        super.post(URLContent.URL_UPLOAD_LOG, params, callBack);

    }

    public <T> void delMessage(String token, String id, RequestCallBack<T> callBack) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("token", token);
        params.addBodyParameter("id", id);
        super.post(URLContent.URL_DEL_MESSAGE, params, callBack);
    }

    /**
     * Unlike cancelActivity, the group id here is always added and uses the singular field name
     * groupId.
     */
    public <T> void delGroup(String token, String groupId, RequestCallBack<T> callBack) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("token", token);
        params.addBodyParameter("groupId", groupId);
        super.post(URLContent.URL_DEL_GROUP, params, callBack);
    }

    /**
     * Posts an empty RequestParams, like getWineHome.
     */
    public <T> void curApp(RequestCallBack<T> callBack) {
        RequestParams params = new RequestParams();
        super.post(URLContent.URL_COMM_CURAPP, params, callBack);
    }

    /**
     * The ids argument goes out under the singular field name id.
     */
    public <T> void delActivity(String token, String ids, RequestCallBack<T> callBack) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("token", token);
        params.addBodyParameter("id", ids);
        super.post(URLContent.URL_DEL_ACTIVITY, params, callBack);
    }

    public <T> void UserSMS(String token, String content, String mobile, RequestCallBack<T> callBack) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("token", token);
        params.addBodyParameter("content", content);
        params.addBodyParameter("mobile", mobile);
        super.post(URLContent.URL_USER_SMS, params, callBack);
    }

    /**
     * fstream here is one string field, unlike the list of repeated fstream fields in
     * publishActivity.
     */
    public <T> void errWine(String token, String fstream, RequestCallBack<T> callBack) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("token", token);
        params.addBodyParameter("fstream", fstream);
        super.post(URLContent.URL_ERR_WINE, params, callBack);
    }

    /**
     * The null check leaves "" + usrid with no effect on a non-null String. order is added even
     * when null, and start and limit always go out as text.
     */
    public <T> void getWine(String token, String usrid, String order,
                            int start, int limit, RequestCallBack<T> callBack) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("token", token);
        if (usrid != null)
            params.addBodyParameter("usrid", "" + usrid);
        params.addBodyParameter("order", order);
        params.addBodyParameter("start", "" + start);
        params.addBodyParameter("limit", "" + limit);
        super.post(URLContent.URL_WINE_LIST, params, callBack);
    }

    /**
     * The wine is named by the wineId field, as in getWineDetails.
     */
    public <T> void delWine(String token, String wineId, RequestCallBack<T> callBack) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("token", token);
        params.addBodyParameter("wineId", wineId);
        super.post(URLContent.URL_DEL_WINE, params, callBack);
    }

    public <T> void getWineDetails(String token, String wineId, RequestCallBack<T> callBack) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("token", token);
        params.addBodyParameter("wineId", wineId);
        super.post(URLContent.URL_WINE_GET, params, callBack);
    }

    /**
     * Takes only a token. channel is a fixed escaped string constant, so every call requests the
     * same channel from the listIndex endpoint.
     */
    public <T> void getIndex(String token, RequestCallBack<T> callBack) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("token", token);
        params.addBodyParameter("channel", "\u6bcf\u65e5\u4e00\u8d34");
        super.post(URLContent.URL_GET_LIST_INDEX, params, callBack);
    }
}
