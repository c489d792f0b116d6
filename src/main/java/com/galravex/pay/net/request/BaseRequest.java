package com.galravex.pay.net.request;

import pay.sdk.core.task.listener.PayListener;
import pay.sdk.core.net.http.response.BaseResponse;
import pay.sdk.core.manager.error.ErrorHolder;
import app.exception.funcode.FunCode;
import pay.sdk.core.exception.funcode.ServiceType;
import app.hud.HudCallback;
import pay.sdk.core.log.SdkLog;
import pay.sdk.core.manager.response.ResponseParser;
import app.task.TaskRunner;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base for requests that share the TaskRunner and ResponseParser instances obtained in the
 * constructor.
 */
public abstract class BaseRequest {

    public HudCallback hud = null;
    public PayListener handler = null;

    public ResponseParser paramBuilder = null;
    public TaskRunner dispatcher = null;

    public BaseRequest(PayListener handler, HudCallback hud) {
        this.handler = handler;
        this.hud = hud;
        dispatcher = TaskRunner.getInstance();
        paramBuilder = ResponseParser.getInstance();
        // The dispatcher is a shared instance, so each new request registers itself as its
        // listener.
        dispatcher.setListener(this);
    }

    public abstract void handleResponse(BaseResponse response);

    /**
     * 发 送 查 询 订 单 支 付 结 果
     * @param appId
     * @param mhtOrderNo
     */
    public void sendQuery(String appId, String mhtOrderNo) {
        JSONObject jsonObject = new JSONObject();
        // If a put fails, the error is reported and the partly filled object is still sent.
        try {
            jsonObject.put("funcode", FunCode.QUERY_SK001_RESULT.getCode());
            jsonObject.put("version", "1.0");
            jsonObject.put("appId", appId);
            jsonObject.put("mhtOrderNo", mhtOrderNo);
        } catch (JSONException e) {
            ErrorHolder.reporter.report(e);
            e.printStackTrace();
        }
        String orderString = jsonObject.toString();
        SdkLog.debug("\u53d1\u9001\u7684\u539f\u6587:" + orderString);
        dispatcher.execute(ServiceType.REMOTE_SERVICE, FunCode.QUERY_SK001_RESULT,
                null, orderString);
    }


    /**
     * With keyOnly set, the buffer text becomes a key with an empty value, and an empty buffer adds
     * nothing. Otherwise the key must be non-empty. With decode set, the buffer is URL-decoded as
     * UTF-8, so "a+b%3D1" is stored as "a b=1", and a failed decode stores "". Returns true only
     * when an entry was put.
     */
    public static boolean appendParam(StringBuilder sb,boolean keyOnly,final String key, final Map map,boolean decode) {
        String content = "";
        if (keyOnly) {
            String str = sb.toString();
            if (str.length() == 0) {
                return false;
            }
            map.put(str, "");
        } else {
            if (key.length() == 0) {
                return false;
            }
            if(decode){
                String obj = sb.toString();
                try {
                    content = URLDecoder.decode(obj, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    SdkLog.error("URL\u89e3\u7801\u5931\u8d25");
                }
                map.put(key, content);
            }else{
                map.put(key, sb.toString());
            }
        }
        return true;
    }
}
