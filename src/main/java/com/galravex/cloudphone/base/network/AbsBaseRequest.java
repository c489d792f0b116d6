/*
 * Base class for one HTTP request, where a subclass supplies the base URL and path and a caller
 * sets a CallBack before sending. Most send methods add a seconds timestamp to the caller's map,
 * process it with HttpRequestHelper, merge the common headers with any caller headers and send.
 * The reply comes back through an adapter built from the current callback. The adapter runs the
 * body through decryptResponseSource, parses it into the callback's type and routes it to
 * onRequestSuccess or onRequestDefeat.
 */
package com.galravex.cloudphone.base.network;

import android.text.TextUtils;

import com.urlhttp.HttpUtil;
import com.urlhttp.Response;
import com.urlhttp.json.JsonConverter;
import com.urlhttp.json.TypeReference;
import com.galravex.cloudphone.bean.SDKLoginResultBean;
import com.galravex.lib.network.net.bean.ResponseBean;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import sdk.storage.CloudPhoneState;
import sdk.storage.InnerLog;

public abstract class AbsBaseRequest {
    public static final String TAG = "SDKCloudPhone";

    private CallBack mCallBack;
    private boolean decodeData = true;
    private final HttpRequestHelper mHttpRequestHelper = new HttpRequestHelper();

    /**
     * Local failure codes are negative so they stay apart from the HTTP status codes that
     * onFailure passes through.
     */
    private static final int DEFEAT_CODE_REQUEST_ERROR = -1;
    private static final int DEFEAT_CODE_DATA_ERROR = -2;

    /**
     * Builds a defeat bean holding only a code and message; a code that matches neither constant
     * gets an empty message. For example, onFailure with code 0 arrives here as -1 and reports
     * "请求失败". Nothing happens when no callback is set.
     */
    private void callRequestDefeat(int errorTypeCode) {
        if (mCallBack == null) return;
        ResponseBean<Object> defeatBean = new ResponseBean<>();
        defeatBean.setCode(errorTypeCode);

        String errorMsg;
        switch (errorTypeCode) {
            case DEFEAT_CODE_REQUEST_ERROR:
                errorMsg = "请求失败";
                break;
            case DEFEAT_CODE_DATA_ERROR:
                errorMsg = "数据异常";
                break;
            default:
                errorMsg = "";
                break;
        }
        defeatBean.setMsg(errorMsg);
        mCallBack.onRequestDefeat(defeatBean);
    }

    /**
     * Builds a new map on each call, so the send methods can putAll caller headers into it, and
     * those win on a shared key. X-token is added only once a login result exists, and a null
     * token is sent as an empty string.
     */
    private Map<String, String> getCommonHeaders() {
        final Map<String, String> headers = new HashMap<>();
        // x-Appid
        headers.put("x-Appid", CloudPhoneState.INSTANCE.cloudAppId);
        // sdk-version
        headers.put("sdk-version", "3.0.7");
        SDKLoginResultBean loginResultBean = CloudPhoneState.loginResultBean;
        if (loginResultBean != null) {
            String token;
            if (loginResultBean.getToken() == null) {
                token = "";
            } else {
                token = loginResultBean.getToken();
            }
            headers.put("X-token", token);
        }
        return headers;
    }

    //  返回解析数据
    private com.urlhttp.CallBack newURLHttpCallBack() {
        // With no callback set, no adapter is built and the helper is handed null, so the caller
        // gets no report for that request.
        if (mCallBack == null) return null;
        return new com.urlhttp.CallBack() {
            @Override
            public void onFailure(final int code, final String response, Throwable throwable) {
                InnerLog.log(TAG, "AbsBaseRequest,onFailure,response=" + response + "---code:" + code);
                int requestErrorCode = code;
                // Code 0 becomes -1 so a defeat never carries 0; any other code passes through
                // unchanged, e.g. 500 stays 500.
                if (code == 0) requestErrorCode = DEFEAT_CODE_REQUEST_ERROR;
                callRequestDefeat(requestErrorCode);
            }

            @Override
            public void onResponse(Response response) {
                InnerLog.log(TAG, "返回结果=>" + response);
                // The field is read once here, so the whole reply is handled by the callback that
                // was set when it arrived.
                CallBack tempCallBack = mCallBack;
                if (tempCallBack == null) return;

                final String responseBody = response.body;
                // An empty body counts as success: the listener gets a bean carrying only the
                // status code, e.g. 204 with no message.
                if (TextUtils.isEmpty(responseBody)) {
                    ResponseBean<Object> defeatBean = new ResponseBean<>();
                    defeatBean.setCode(response.code);
                    tempCallBack.onRequestSuccess(defeatBean);
                } else {
                    boolean parsed = false;
                    try {
                        // The callback doubles as the TypeReference, so its T decides what the
                        // decrypted text is parsed into. A decrypt or parse exception lands in the
                        // catch below as a data error (-2).
                        String tempResponse = decryptResponseSource(responseBody);
                        InnerLog.log(TAG, "解密--》" + tempResponse);
                        Object object = JsonConverter.jsonToObject(tempResponse, tempCallBack);
                        InnerLog.log(TAG, "object--》" + object);
                        parsed = true;
                        if (object instanceof ResponseBean) {
                            ResponseBean responseBean = (ResponseBean) object;
                            InnerLog.log(TAG, "AbsBaseRequest,onResponse,responseBean=" + responseBean);
                            // A parsed ResponseBean whose code HttpUtil does not accept goes to
                            // onRequestDefeat as the server sent it, message included.
                            if (HttpUtil.isSucceedRequestWithCode(responseBean.getCode())) {
                                tempCallBack.onRequestSuccess(responseBean);
                            } else {
                                tempCallBack.onRequestDefeat(responseBean);
                            }
                        } else {
                            // Results that are not a ResponseBean have no code to check and always
                            // count as success.
                            tempCallBack.onRequestSuccess(object);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        InnerLog.log(TAG, "newURLHttpCallBack" + "" + e.getMessage());
                        // A listener that threw has had its answer already; only a body that
                        // could not be read is a defeat.
                        if (!parsed) callRequestDefeat(DEFEAT_CODE_DATA_ERROR);
                    }
                }
            }
        };
    }

    /**
     * Plain concatenation with no separator added, so the slash must come from setUrl, as its
     * comment asks.
     */
    private String url() {
        return setBaseUrl() + setUrl();
    }

    // 设置请求的部分url，注意加上 /
    public abstract String setUrl();

    // 设置基本url
    public abstract String setBaseUrl();

    public void setCallBack(CallBack callBack) {
        mCallBack = callBack;
    }

    public CallBack getCallBack() {
        return mCallBack;
    }

    /**
     * Both methods are empty, so a subclass overrides only the outcomes it needs. T is also the
     * parse target for the response body.
     */
    public static class CallBack<T> extends TypeReference<T> {
        public void onRequestSuccess(T object) {
        }

        public void onRequestDefeat(ResponseBean responseBean) {
        }
    }

    // Get请求
    public void sendGetRequest(Map<String, Object> param, Map<String, String> headers) {
        // An empty path sends nothing and fires no callback.
        if (TextUtils.isEmpty(setUrl())) return;
        // Writes into the caller's map, so it must be non-null and mutable. The value is in
        // seconds, e.g. 1700000000123 ms becomes 1700000000.
        param.put("timestamp", System.currentTimeMillis() / 1000);
        Map<String, Object> base_param = mHttpRequestHelper.onHandleParams(param);
        Map<String, String> base_headers = getCommonHeaders();
        // Caller headers are merged last, so they replace common headers with the same name.
        if (headers != null && !headers.isEmpty()) base_headers.putAll(headers);
        mHttpRequestHelper.sendGetRequest(url(), newURLHttpCallBack(), base_param, base_headers);
    }

    // Get请求
    public void sendGetRequest(Map<String, Object> param, int connectTimeout, int readTimeout) {
        if (TextUtils.isEmpty(setUrl())) return;
        param.put("timestamp", System.currentTimeMillis() / 1000);
        Map<String, Object> base_param = mHttpRequestHelper.onHandleParams(param);
        mHttpRequestHelper.sendGetRequest(url(), newURLHttpCallBack(), base_param, getCommonHeaders(), connectTimeout, readTimeout);
    }

    // Get请求
    public void sendGetRequest(Map<String, Object> param) {
        if (TextUtils.isEmpty(setUrl())) return;
        param.put("timestamp", System.currentTimeMillis() / 1000);
        Map<String, Object> base_param = mHttpRequestHelper.onHandleParams(param);
        mHttpRequestHelper.sendGetRequest(url(), newURLHttpCallBack(), base_param, getCommonHeaders());
    }

    // Post请求Json
    public void sendPostJsonRequest(Map<String, Object> param, Map<String, String> headers) {
        if (TextUtils.isEmpty(setUrl())) return;
        param.put("timestamp", System.currentTimeMillis() / 1000);
        Map<String, Object> base_param = mHttpRequestHelper.onHandleParams(param);
        Map<String, String> base_headers = getCommonHeaders();
        if (headers != null && !headers.isEmpty()) base_headers.putAll(headers);
        mHttpRequestHelper.sendPostJsonRequest(url(), newURLHttpCallBack(), base_param, base_headers);
    }

    // Post请求Json
    public void sendPostJsonRequest(Map<String, Object> param) {
        if (TextUtils.isEmpty(setUrl())) return;
        param.put("timestamp", System.currentTimeMillis() / 1000);

        Map<String, Object> base_param = mHttpRequestHelper.onHandleParams(param);
        mHttpRequestHelper.sendPostJsonRequest(url(), newURLHttpCallBack(), base_param, getCommonHeaders());
    }

    /**
     * Unlike the other POSTs, this one has no empty-path check and no timestamp. It processes
     * params with addParams3 and uses addRequestHeaders instead of the common headers.
     */
    public void sendPostJsonThreeRequest(Map<String, Object> param) {
        mHttpRequestHelper.sendPostJsonRequest(url(), newURLHttpCallBack(), mHttpRequestHelper.addParams3(param), addRequestHeaders());
    }

    /**
     * Hook for subclasses; by default it returns null, so the methods that use it send no headers
     * of their own.
     */
    public Map<String, String> addRequestHeaders() {
        return null;
    }

    // Post请求Json
    public void sendPostJsonRequestWithoutRSA(Map<String, Object> param) {
        if (TextUtils.isEmpty(setUrl())) return;
        param.put("timestamp", System.currentTimeMillis() / 1000);

        Map<String, Object> base_param = mHttpRequestHelper.onHandleParamsWithoutRSA(param);
        mHttpRequestHelper.sendPostJsonRequest(url(), newURLHttpCallBack(), base_param, getCommonHeaders());
    }

    // Post请求
    public void sendPostRequest(Map<String, Object> param, Map<String, String> headers) {
        if (TextUtils.isEmpty(setUrl())) return;
        param.put("timestamp", System.currentTimeMillis() / 1000);

        Map<String, Object> base_param = mHttpRequestHelper.onHandleParams(param);
        Map<String, String> base_headers = getCommonHeaders();
        if (headers != null && !headers.isEmpty()) base_headers.putAll(headers);
        mHttpRequestHelper.sendPostRequest(url(), newURLHttpCallBack(), base_param, base_headers);
    }

    // Post请求
    public void sendPostRequest(Map<String, Object> param) {
        if (TextUtils.isEmpty(setUrl())) return;
        param.put("timestamp", System.currentTimeMillis() / 1000);
        // Logs the params after the timestamp is added but before the helper processes them.
        InnerLog.log(TAG, "加密前参数->" + param);
        Map<String, Object> base_param = mHttpRequestHelper.onHandleParams(param);
        mHttpRequestHelper.sendPostRequest(url(), newURLHttpCallBack(), base_param, getCommonHeaders());
    }

    // Put请求
    public void sendPutRequest(Map<String, Object> param, Map<String, String> headers) {
        if (TextUtils.isEmpty(setUrl())) return;
        param.put("timestamp", System.currentTimeMillis() / 1000);

        Map<String, Object> base_param = mHttpRequestHelper.onHandleParams(param);
        Map<String, String> base_headers = getCommonHeaders();
        if (headers != null && !headers.isEmpty()) base_headers.putAll(headers);
        mHttpRequestHelper.sendPutRequest(url(), newURLHttpCallBack(), base_param, base_headers);
    }

    // Put请求
    public void sendPutRequest(Map<String, Object> param) {
        if (TextUtils.isEmpty(setUrl())) return;
        param.put("timestamp", System.currentTimeMillis() / 1000);
        Map<String, Object> base_param = mHttpRequestHelper.onHandleParams(param);
        mHttpRequestHelper.sendPutRequest(url(), newURLHttpCallBack(), base_param, getCommonHeaders());
    }

    // Put请求Json
    public void sendPutJsonRequest(Map<String, Object> param) {
        // Sends the caller's map as given, with no timestamp, no empty-path check and only
        // subclass headers.
        mHttpRequestHelper.sendPutJsonRequest(url(), newURLHttpCallBack(), param, addRequestHeaders());
    }

    // Post文件请求
    public void sendAliYunFilePostRequest(Map<String, Object> param, File file) {
        // Posts the file under the form field "file" next to the unprocessed params, with subclass
        // headers and no path check.
        mHttpRequestHelper.sendPostFileRequest(url(), newURLHttpCallBack(), param, "file", file, addRequestHeaders());
    }

    // Put文件请求
    public void sendAliYunFilePutRequest(File file) {
        if (TextUtils.isEmpty(setUrl())) return;
        // Sends only the file, with no params or headers.
        mHttpRequestHelper.sendPutFileRequest(url(), file, newURLHttpCallBack());
    }

    //网络数据解密
    public String decryptResponseSource(String encryptString) {
        return encryptString;
    }
}
