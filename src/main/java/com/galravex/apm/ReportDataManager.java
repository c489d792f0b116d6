/*
 * Singleton that builds monitoring event payloads and uploads them to the cloud backend named by
 * mReportPlatform. reportSingleData adds common device and app fields to each event. While
 * ApmManager's init status is UNKNOWN, http_request events are stored as JSON in the track-log
 * table instead of being sent. reportDataFromDB later drains that table: it filters each row
 * through reportFilter and the status-code rule in ApmConfig, fills in a missing appid, clears the
 * table and sends the remaining rows as one batch. The app id is resolved lazily on first use and
 * then cached.
 */
package com.galravex.apm;

import android.text.TextUtils;

import com.urlhttp.json.JsonConverter;
import com.galravex.apm.bean.ApmOptions;
import com.galravex.lib.GMSDKUtil;
import com.galravex.lib.SDKContextHolder;
import com.galravex.lib.bean.InitParameter;
import com.galravex.lib.constant.DeviceInfoConstant;
import com.galravex.lib.constant.SDKConstant;
import com.galravex.lib.db.track.TrackLogEntity;
import com.galravex.lib.db.track.TrackLogSql;
import com.galravex.lib.network.net.AbsBaseRequest;
import com.galravex.lib.network.net.HttpConstant;
import com.galravex.lib.util.GMAppUtil;
import com.galravex.lib.util.deviceutils.GMAppVersionUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import apm.sdk.core.common.ApmLogger;
import apm.sdk.core.common.InitStatus;
import apm.sdk.core.common.NetStatus;
import apm.sdk.core.monitor.http.StatusCodeParser;
import network.metrics.ApmConfig;
import apm.sdk.core.report.AliYunCallback;
import apm.sdk.core.report.AliYunMultiCallback;
import apm.sdk.core.report.AliYunRequest;
import apm.sdk.core.report.ApmRequestHelper;
import apm.sdk.core.report.StsTokenUrl;
import apm.sdk.core.report.TxCloudCallback;
import apm.sdk.core.report.TxCloudMultiCallback;
import apm.sdk.core.report.TxCloudRequest;

/**
 * @Describe: 上报管理类
 */
public class ReportDataManager {
    /**
     * One-shot flag read by reportFilter: while true, the next event for StsTokenUrl.url is
     * dropped and the flag is cleared.
     */
    public boolean mIsRefreshToken = false;
    /**
     * Only "aliyun" and "tencent" pick a request type; with any other value both send methods
     * build no request and send nothing.
     */
    public String mReportPlatform = "aliyun";

    private String mAppId;
    private final List<String> mBlackListUrls = new ArrayList<>();
    private final ApmRequestHelper mApmRequestHelper = new ApmRequestHelper();

    /**
     * Matched as substrings, so these entries keep the upload hosts and the SDK's own token and
     * policy endpoints from being reported as monitored http traffic.
     */
    private ReportDataManager() {
        mBlackListUrls.add("aliyuncs.com");
        mBlackListUrls.add("tencentcs.com");
        mBlackListUrls.add("myqcloud.com");
        mBlackListUrls.add("/api/v1/app/stsToken");
        mBlackListUrls.add("/api/v1/app/upolicy");
    }

    /**
     * Writes into the caller's map in place, after any keys it already holds. With a
     * LinkedHashMap, event_type and event_content therefore stay first in the serialized JSON.
     */
    private void addBasicParams(Map<String, Object> param) {
        Map<String, Object> map = param;
        if (param == null) {
            map = new LinkedHashMap<>();
        }

        map.put("device", DeviceInfoConstant.getDeviceInfoV2(SDKContextHolder.getApplicationContext()));
        map.put("sdk_ver", "1.4.5.2");
        map.put("app_ver", GMAppVersionUtils.getVersionName(SDKContextHolder.getApplicationContext()));
        final String appid = getReportAppId();
        if (!TextUtils.isEmpty(appid)) {
            map.put("appid", appid);
            InitParameter initParameter = GMSDKUtil.getInitParameter(appid);
            if (initParameter != null && !TextUtils.isEmpty(initParameter.getChannel())) {
                map.put("channel", initParameter.getChannel());
            }
        }

        map.put("app_package", HttpConstant.SDK_PACK_NAME);
        ApmOptions apmOptions = ApmManager.getApmOptions();
        // An empty userId or serverId is sent as the literal text "null", while missing options
        // give an empty string.
        map.put("user_id", apmOptions != null ? toNullString(apmOptions.userId) : "");
        map.put("server_id", apmOptions != null ? toNullString(apmOptions.serverId) : "");
        map.put("is_front", GMAppUtil.isForeground ? 1 : 0);
        // Whole seconds since preInit. For example, a gap of 90500 ms becomes 90.
        map.put("use_time", (System.currentTimeMillis() - ApmManager.getStartSDKTime()) / 1000);
    }

    /**
     * 检查黑名单
     */
    private boolean checkBlackList(String url) {
        // Matches if any entry occurs anywhere in the URL, so a path such as /api/v1/app/stsToken
        // matches on any host. A null or empty URL is never blacklisted.
        if (mBlackListUrls.isEmpty() || TextUtils.isEmpty(url)) {
            return false;
        }

        for (String s : mBlackListUrls) {
            if (url.contains(s)) {
                return true;
            }
        }
        return false;
    }

    public static ReportDataManager get() {
        return SingletonHolder.instance;
    }

    /**
     * getDefaultInitParams runs before DEFAULT_APP_ID is read, and MAIN_APP_ID is the fallback. A
     * non-empty result is cached in mAppId. An empty one is not, so the lookup repeats on the next
     * call.
     */
    private String getReportAppId() {
        if (!TextUtils.isEmpty(mAppId)) {
            return mAppId;
        }
        // 上报的时候，获取默认参数，生成对应的appId配置
        GMSDKUtil.getDefaultInitParams();
        mAppId = SDKConstant.INSTANCE.getDEFAULT_APP_ID();
        if (TextUtils.isEmpty(mAppId)) {
            mAppId = SDKConstant.INSTANCE.getMAIN_APP_ID();
        }
        return mAppId;
    }

    /**
     * Overwrites any appid already in the JSON. If the text does not parse, it is returned
     * unchanged.
     */
    private String putAppId2Json(String json) {
        String appId = getReportAppId();
        try {
            JSONObject object = new JSONObject(json);
            object.put("appid", appId);
            // 添加渠道
            InitParameter initParameter = GMSDKUtil.getInitParameter(appId);
            if (initParameter != null && !TextUtils.isEmpty(initParameter.getChannel())) {
                object.put("channel", initParameter.getChannel());
            }
            return object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    private String toNullString(String value) {
        return TextUtils.isEmpty(value) ? "null" : value;
    }

    public void deleteAllDataForDB() {
        TrackLogSql.INSTANCE.delete();
    }

    /**
     * Each row is reduced to status code, URL and appid. A row with empty, unparsable or
     * event_content-less JSON ends up with code 0, and with a null URL when it has no usable
     * event_content.
     */
    public void reportDataFromDB() {
        List<TrackLogEntity> list = TrackLogSql.INSTANCE.query();
        if (list == null || list.isEmpty()) {
            return;
        }
        ArrayList<String> reportList = new ArrayList<>();
        for (TrackLogEntity item : list) {
            String json = item.getParamJson();
            String[] result = null;
            if (!TextUtils.isEmpty(json)) {
                result = new String[3];
                try {
                    JSONObject object = new JSONObject(json);
                    JSONObject eventContent = object.optJSONObject("event_content");
                    if (eventContent != null) {
                        // optInt yields 0 when status_code is absent, so a stored row without a
                        // code reaches shouldReport as 0.
                        result[0] = String.valueOf(eventContent.optInt("status_code"));
                        result[1] = String.valueOf(eventContent.optString("url"));
                    }
                    result[2] = object.optString("appid");
                } catch (JSONException e) {
                    e.printStackTrace();
                    result = null;
                }
            }

            int code = 0;
            String url = null;
            String appId = null;
            if (result != null) {
                if (result[0] != null) {
                    // result[0] always comes from String.valueOf of an int, so this parse cannot
                    // fail.
                    code = Integer.parseInt(result[0]);
                }
                url = result[1];
                appId = result[2];
            }

            // Filtered rows are only skipped here; the delete below removes them along with the
            // rest.
            if (reportFilter(url) || !ApmConfig.Holder.instance.shouldReport(code)) {
                ApmLogger.log("db过滤：" + url);
                continue;
            }

            // 没有appId,则被赋值默认参数
            if (TextUtils.isEmpty(appId)) {
                json = putAppId2Json(json);
            }
            // 尝试上报
            reportList.add(json);
            ApmLogger.log("db上报：" + url);
        }

        // The whole table is cleared before the batch request is made, including rows that were
        // filtered out.
        TrackLogSql.INSTANCE.delete();

        if (!reportList.isEmpty()) {
            ApmLogger.log("reportMultiData:" + reportList);
            if ("aliyun".equals(get().mReportPlatform)) {
                AbsBaseRequest request = new AliYunRequest();
                request.setCallBack(new AliYunMultiCallback(mApmRequestHelper));
                request.sendAliYunPostRequest(reportList);
            } else if ("tencent".equals(get().mReportPlatform)) {
                AbsBaseRequest request = new TxCloudRequest();
                request.setCallBack(new TxCloudMultiCallback(mApmRequestHelper));
                request.sendTxCloudPostRequest(reportList);
            }
        }
    }

    /**
     * 返回true, 不予上报数据
     * @return true 不上报，false上报
     */
    public boolean reportFilter(String url) {
        // Checks run in order: no network permission, then the blacklist, then the one-time skip
        // after a token refresh. The first match returns true.
        if (ApmManager.netStatus() == NetStatus.NO_PERMISSION) {
            ApmLogger.logDebug("reportFilter," + "没有网络分析权限,url:" + url);
            return true;
        }

        if (checkBlackList(url)) {
            ApmLogger.logDebug("reportFilter,在黑名单不上报,url:" + url);
            return true;
        }

        if (StsTokenUrl.url.equals(url) && mIsRefreshToken) {
            mIsRefreshToken = false; // 过滤一次，下次重新就上报
            ApmLogger.logDebug("reportFilter,刷新token不上报,url:" + url);
            return true;
        }
        return false;
    }

    /**
     * Non-http events are always sent, even before init. http_request events are buffered while
     * init status is UNKNOWN, and after that they are sent only when ApmConfig.shouldReport
     * accepts the status code parsed from eventContent.
     */
    public void reportSingleData(String eventType, Map<String, Object> eventContent, ApmRequestHelper.ReportCallback callback) {
        LinkedHashMap<String, Object> eventMap = new LinkedHashMap<>();
        eventMap.put("event_type", eventType);
        eventMap.put("event_content", eventContent);
        addBasicParams(eventMap);

        if ("http_request".equals(eventType) && ApmManager.initStatus() == InitStatus.UNKNOWN) {
            // The event is serialized after addBasicParams, so stored rows already carry device,
            // version and use_time values from when they were recorded.
            String json = JsonConverter.objectToJson(eventMap);
            ApmLogger.logDebug("保存到db:" + json);
            TrackLogSql.INSTANCE.insert(json);
            eventMap.clear();
        } else {
            boolean needUpload = true;
            if ("http_request".equals(eventType)) {
                int code = StatusCodeParser.parseStatusCode(eventContent);
                needUpload = ApmConfig.Holder.instance.shouldReport(code);
            }
            if (needUpload) {
                ApmLogger.log("reportSingleData:" + eventMap);
                if ("aliyun".equals(get().mReportPlatform)) {
                    AbsBaseRequest request = new AliYunRequest();
                    request.setCallBack(new AliYunCallback(mApmRequestHelper, callback));
                    // Single events are sent with MAIN_APP_ID, while batched rows get their appid
                    // from getReportAppId.
                    request.sendAliYunPostRequest(eventMap, false, SDKConstant.INSTANCE.getMAIN_APP_ID());
                } else if ("tencent".equals(get().mReportPlatform)) {
                    AbsBaseRequest request = new TxCloudRequest();
                    request.setCallBack(new TxCloudCallback(mApmRequestHelper, callback));
                    request.sendTxCloudPostRequest(eventMap, false, SDKConstant.INSTANCE.getMAIN_APP_ID());
                }
            }
        }
    }

    public void startStsTokenRequest() {
        mApmRequestHelper.requestStsToken();
    }

    /**
     * The JVM creates the instance when this holder class is first initialized, on the first call
     * to get(), so construction happens once without explicit locking.
     */
    public static final class SingletonHolder {
        public static final ReportDataManager instance = new ReportDataManager();
    }

    public void release() {

    }
}
