package com.galravex.lib.network.net;

import com.galravex.lib.network.net.bean.ResponseBean;
import com.urlhttp.HttpUtil;
import com.urlhttp.Request;
import com.urlhttp.RequestBody;
import com.urlhttp.Response;
import com.urlhttp.json.JsonConverter;
import com.urlhttp.json.TypeReference;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Base of the SDK's requests: a subclass names its address (setBaseUrl() + setUrl()); the answer is parsed
 * into the type its CallBack names and told on the main thread. A ResponseBean with a success code goes to
 * onRequestSuccess, any other code to onRequestDefeat; no answer gives onRequestDefeat with code -1, an
 * answer that does not parse code -2. Sent with the global headers of HttpRequestHelper.
 */
public abstract class AbsBaseRequest {
    private static final int DEFEAT_CODE_REQUEST_ERROR = -1;
    private static final int DEFEAT_CODE_DATA_ERROR = -2;

    private CallBack<?> mCallBack;

    // 设置请求的部分url，注意加上 /
    public abstract String setUrl();

    // 设置基本url
    public abstract String setBaseUrl();

    public CallBack<?> getCallBack() {
        return mCallBack;
    }

    public void setCallBack(CallBack<?> callBack) {
        mCallBack = callBack;
    }

    /** Subclass it with a concrete T (an anonymous subclass will do): the answer is parsed into T. */
    public static class CallBack<T> extends TypeReference<T> {
        public void onRequestSuccess(T object) {
        }

        public void onRequestDefeat(ResponseBean responseBean) {
        }
    }

    // Post 表单请求，带 timestamp
    public void sendPostRequest() {
        sendPostRequest(new LinkedHashMap<String, Object>());
    }

    public void sendPostRequest(Map<String, ?> param) {
        send(Request.post(url(), RequestBody.form(withTimestamp(param)), HttpRequestHelper.headers()));
    }

    // Post Json 请求，带 timestamp
    public void sendPostJsonRequest(Map<String, ?> param) {
        sendJson(withTimestamp(param), HttpRequestHelper.headers());
    }

    // Post Json 请求，参数原样
    public void sendPostJsonRequestWithoutTimestamp(Map<String, ?> param) {
        sendJson(param, HttpRequestHelper.headers());
    }

    // Get 请求，带 timestamp
    public void sendGetRequest(Map<String, ?> param) {
        send(Request.get(url(), withTimestamp(param), HttpRequestHelper.headers()));
    }

    // Get 请求，参数原样
    public void sendGetRequestWithoutTimestamp(Map<String, ?> param) {
        send(Request.get(url(), param, HttpRequestHelper.headers()));
    }

    // 阿里云日志上报：data 为 Map 或 List，原样以 Json 发送
    public void sendAliYunPostRequest(Object data) {
        sendJson(data, HttpRequestHelper.headers());
    }

    // 阿里云日志上报：addTimestamp 时加 timestamp，appId 放在 x-Appid 头
    public void sendAliYunPostRequest(Map<String, ?> data, boolean addTimestamp, String appId) {
        Map<String, String> headers = HttpRequestHelper.headers();
        headers.put("x-Appid", appId);
        sendJson(addTimestamp ? withTimestamp(data) : data, headers);
    }

    // 腾讯云日志上报
    public void sendTxCloudPostRequest(Object data) {
        sendAliYunPostRequest(data);
    }

    public void sendTxCloudPostRequest(Map<String, ?> data, boolean addTimestamp, String appId) {
        sendAliYunPostRequest(data, addTimestamp, appId);
    }

    private String url() {
        return setBaseUrl() + setUrl();
    }

    /** A copy of the params with "timestamp" (seconds) added. */
    private static Map<String, Object> withTimestamp(Map<String, ?> param) {
        Map<String, Object> params = new LinkedHashMap<>(param);
        params.put("timestamp", System.currentTimeMillis() / 1000);
        return params;
    }

    private void sendJson(Object data, Map<String, String> headers) {
        send(Request.post(url(), RequestBody.json(JsonConverter.objectToJson(data)), headers));
    }

    private void send(Request request) {
        final CallBack<?> callBack = mCallBack;
        HttpUtil.newCall(request).enqueue(callBack == null ? null : new com.urlhttp.CallBack() {
            @Override
            public void onFailure(int code, String response, Throwable throwable) {
                defeat(callBack, code == 0 ? DEFEAT_CODE_REQUEST_ERROR : code, "请求失败");
            }

            @Override
            @SuppressWarnings({"unchecked", "rawtypes"})
            public void onResponse(Response response) {
                Object object;
                try {
                    object = JsonConverter.jsonToObject(response.body, callBack);
                } catch (Exception e) {
                    defeat(callBack, DEFEAT_CODE_DATA_ERROR, "数据异常");
                    return;
                }
                if (object instanceof ResponseBean && !HttpUtil.isSucceedRequestWithCode(((ResponseBean) object).getCode())) {
                    callBack.onRequestDefeat((ResponseBean) object);
                } else {
                    ((CallBack) callBack).onRequestSuccess(object);
                }
            }
        });
    }

    private static void defeat(CallBack<?> callBack, int code, String msg) {
        ResponseBean<Object> bean = new ResponseBean<>();
        bean.setCode(code);
        bean.setMsg(msg);
        callBack.onRequestDefeat(bean);
    }
}
