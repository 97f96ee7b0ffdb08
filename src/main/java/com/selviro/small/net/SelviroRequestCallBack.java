/*
 * Adapts an xUtils string request callback to a listener. Each lifecycle event (start, loading
 * progress, cancel, failure) is passed on unchanged. On success the response body is parsed by
 * Gson into the supplied Type and handed over as a MessageDTO. A null listener turns every
 * callback into a no-op, so parsing and logging are skipped too. The class's own type parameter
 * plays no part; only the Type given to the constructor decides what Gson builds.
 */
package com.selviro.small.net;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.selviro.small.dto.MessageDTO;

import java.lang.reflect.Type;

/**
 *  @描述 http请求返回的数据回调封装
 */
public class SelviroRequestCallBack<T> extends RequestCallBack<String> {
    /**
     * Receives every forwarded event; may be null.
     */
    private RquestCallBackListener<?> requestCallBackListener;
    /**
     * Full type Gson parses the body into, such as a parameterized MessageDTO type, so nested
     * generic fields are built as their declared classes rather than as maps.
     */
    private Type type=null;
    public SelviroRequestCallBack(RquestCallBackListener<?> requestCallBackListener,Type type) {
        this.requestCallBackListener = requestCallBackListener;
        this.type=type;
    }


    @Override
    public void onFailure(HttpException ex, String msg) {
        // Only the exception is passed on; the library's message text is dropped.
        if (requestCallBackListener != null) {
            requestCallBackListener.onFailure(ex);
        }
    }

    @SuppressWarnings({ "rawtypes", "unchecked" })
    @Override
    public void onSuccess(ResponseInfo<String> reqsponseInfo) {
        if (requestCallBackListener != null) {
            MessageDTO rp ;
            Gson gson = new Gson();
            LogUtils.e(reqsponseInfo.result.toString()+"");
            // The result is cast unchecked to MessageDTO, so type must describe a MessageDTO. A
            // body that Gson cannot parse reaches the listener as a failure.
            try {
                rp = gson.fromJson(reqsponseInfo.result.toString(), type);
            } catch (JsonParseException e) {
                requestCallBackListener.onFailure(e);
                return;
            }
            requestCallBackListener.onSuccess(rp);
        }
    }

    @Override
    public Object getUserTag() {
        if (requestCallBackListener != null) {
        }
        return super.getUserTag();
    }

    /**
     * Contract for callers: onSuccess receives the parsed envelope, and onFailure receives both
     * network errors and JSON parse errors.
     */
    public interface RquestCallBackListener<T> {
        public void onStart();
        public void onCancelled();
        public void onLoading(long total, long current, boolean isUploading);
        public void onFailure(Exception exception);
        public void onSuccess(MessageDTO<T> message);
    }

    @Override
    public void onCancelled() {
        // Here and in the overrides below, the base handler runs before the listener.
        super.onCancelled();
        if (requestCallBackListener != null) {
            requestCallBackListener.onCancelled();
        }

    }

    @Override
    public void onLoading(long total, long current, boolean isUploading) {
        super.onLoading(total, current, isUploading);
        if (requestCallBackListener != null) {
            requestCallBackListener.onLoading(total, current, isUploading);
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        if (requestCallBackListener != null) {
            requestCallBackListener.onStart();
        }
    }

    @Override
    public void setUserTag(Object userTag) {
        super.setUserTag(userTag);
        if (requestCallBackListener != null) {
        }
    }
}
