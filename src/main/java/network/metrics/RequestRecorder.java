/*
 * Keeps in-memory HTTP request metrics keyed by URL and sends them to the report manager. Callers
 * fill entries through recordServiceIp, recordRequest and direct writes to requests. flush then
 * walks every entry, drops empty or filtered ones, and reports the rest. A successful report
 * clears its entry, and the next flush removes it. Both maps are plain HashMaps without
 * synchronization.
 */
package network.metrics;

import android.util.Base64;

import com.urlhttp.json.JsonConverter;
import com.galravex.apm.ApmManager;
import com.galravex.apm.ReportDataManager;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import apm.sdk.core.common.ApmLogger;
import apm.sdk.core.common.InitStatus;
import apm.sdk.core.monitor.http.StatusCodeParser;
import apm.sdk.core.report.ApmRequestHelper.ReportCallback;

/**
 * 请求及耗时记录
 */
public class RequestRecorder {

    /**
     * URL mapped to its field map; each value is the same object later handed to reportSingleData.
     */
    public final Map<String, Map<String, Object>> requests = new HashMap<>();
    /**
     * Connection start times in epoch milliseconds; flush removes them together with their
     * entries.
     */
    public final Map<String, Long> startTimes = new HashMap<>();

    public RequestRecorder(String source) {
    }

    public void recordServiceIp(String url, String host) {
        Map<String, Object> request = requests.get(url);
        if (request == null) {
            request = new HashMap<>();
            request.put("url", url);
            requests.put(url, request);
        }
        request.put("service_ip", host);
        // Without a start time response_time is 0. For example, a start at 1000 ms and a call at
        // 1250 ms give 250.
        Long startTime = startTimes.get(url);
        long responseTime = 0;
        if (startTime != null) {
            responseTime = System.currentTimeMillis() - startTime;
        }
        request.put("response_time", responseTime);
    }

    public void recordRequest(String url, String requestBody, Map<String, List<String>> headers) {
        Map<String, Object> request = requests.get(url);
        if (request == null) {
            request = new HashMap<>();
            request.put("url", url);
            requests.put(url, request);
        }
        String encodedBody = "";
        if (requestBody != null) {
            // Truncation counts characters. A 3000-character body keeps its first 1024 characters,
            // which may come to more than 1024 bytes once encoded as UTF-8.
            int LENGTH = 1024;
            if (requestBody.length() > LENGTH) {
                requestBody = requestBody.substring(0, LENGTH);
            }
            // NO_WRAP keeps the Base64 text on one line with no newlines.
            encodedBody = new String(Base64.encode(requestBody.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
        }

        request.put("request_body", encodedBody);
        String headerJson = "";
        if (headers != null && !headers.isEmpty()) {
            // Null or empty headers are stored as an empty string.
            headerJson = JsonConverter.objectToJson(headers);
        }
        request.put("request_header", headerJson);
    }

    public final void flush() {
        if (requests.isEmpty()) {
            return;
        }
        // Entries are removed through the iterator, since removing them from the map directly
        // inside this loop would make the HashMap iterator throw ConcurrentModificationException.
        Iterator<Map.Entry<String, Map<String, Object>>> iterator = requests.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Map<String, Object>> item = iterator.next();

            //url过滤
            String url = item.getKey();
            Map<String, Object> data = item.getValue();
            // Entries emptied by a successful report leave the map here, with their start times.
            if (data == null || data.isEmpty()) {
                iterator.remove();
                startTimes.remove(url);
                continue;
            }
            // URLs rejected by the report filter are dropped and their data cleared without being
            // reported.
            if (ReportDataManager.get().reportFilter(url)) {
                iterator.remove();
                startTimes.remove(url);
                data.clear();
                continue;
            }
            //状态码过滤
            int statusCode = StatusCodeParser.parseStatusCode(data);
            // A parsed code from 1 to 399 counts as success; any other value skips the filter
            // below and is reported.
            boolean statusCodeFilter = statusCode > 0 && statusCode < 400;
            // Successful requests are dropped only when sampling is off and APM initialization is
            // DONE; otherwise they are reported as well.
            if (statusCodeFilter && !ApmConfig.Holder.instance.sampled && ApmManager.initStatus() == InitStatus.DONE) {
                iterator.remove();
                startTimes.remove(url);
                data.clear();
                continue;
            }
            ApmLogger.log("report:" + url);

            // The entry stays in the map while the report runs. On failure it is left unchanged,
            // so the next flush reports it again.
            ReportDataManager.get().reportSingleData("http_request", data, new ReportCallback() {
                @Override
                public void onSuccess() {
                    data.clear();
                }

                @Override
                public void onFailure() {

                }
            });
        }
    }
}
