/*
 * Collects per-request metrics from HTTP call lifecycle events into one shared RequestRecorder,
 * keyed by the request URL string. callStart creates the entry with url and method. connectStart
 * stamps a start time, and connectEnd stores the elapsed time. requestHeadersEnd adds the encoded
 * body and headers, and the response callbacks set status_code and response_size. callEnd and
 * callFailed flush the recorder. Because entries are keyed by URL, two calls to the same URL share
 * one map, and the later write to each field wins.
 */
package network.metrics;

import android.text.TextUtils;

import com.urlhttp.Call;
import com.urlhttp.EventListener;
import com.urlhttp.Request;
import com.urlhttp.RequestBody;
import com.urlhttp.Response;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpEventMonitor extends EventListener {

    /**
     * Every callback of this monitor writes into this recorder's maps, so all calls seen by one
     * monitor share them.
     */
    public RequestRecorder recorder = new RequestRecorder("urlHttp");

    @Override
    public void callEnd(Call call) {
        super.callEnd(call);
        // flush walks every pending entry in the recorder, not only the one for this call.
        recorder.flush();
    }

    @Override
    public void callFailed(Call call, Throwable ioe) {
        super.callFailed(call, ioe);
        // A failed call is flushed the same way, so its entry is reported too unless a filter in
        // flush drops it; it carries status_code -2 if requestFailed or responseFailed set it.
        recorder.flush();
    }

    @Override
    public void callStart(Call call) {
        super.callStart(call);
        Request request = call.getRequest();
        String url = request.httpUrl.url;
        String method = request.method;
        HashMap<String, Object> map = new HashMap<>();
        map.put("url", url);
        map.put("method", method);
        // put replaces any earlier entry for this URL, so fields of an earlier call to the same
        // URL that were not yet flushed are lost.
        recorder.requests.put(url, map);
    }

    @Override
    public void connectEnd(Call call) {
        super.connectEnd(call);
        String url = call.getRequest().httpUrl.url;

        // The host is passed as an empty string, and response_time here covers only the span from
        // connectStart to connectEnd.
        recorder.recordServiceIp(url, "");
    }

    @Override
    public void connectStart(Call call) {
        super.connectStart(call);
        String url = call.getRequest().httpUrl.url;
        // recordServiceIp reads this start time; a later connect for the same URL overwrites it.
        recorder.startTimes.put(url, System.currentTimeMillis());
    }

    @Override
    public void requestFailed(Call call, IOException ioe) {
        super.requestFailed(call, ioe);
        String url = call.getRequest().httpUrl.url;
        Map<String, Object> request = recorder.requests.get(url);
        if (request != null) {
            // -2 marks an I/O failure while sending; it is stored only if callStart already
            // created the entry.
            request.put("status_code", -2);
        }
    }


    @Override
    public void requestHeadersEnd(Call call, Request request) {
        super.requestHeadersEnd(call, request);
        RequestBody body = request.requestBody;
        String requestBody = "";
        if (body != null) {
            // A missing body is passed on as an empty string, which recordRequest encodes to an
            // empty string as well.
            requestBody = body.bodyString();
        }
        String url = request.httpUrl.url;
        recorder.recordRequest(url, requestBody, request.headers);
    }

    @Override
    public void responseBodyEnd(Call call, Response response) {
        super.responseBodyEnd(call, response);
        String url = call.getRequest().httpUrl.url;
        int statusCode = response.code;
        String responseBody = response.body;
        Map<String, Object> request = recorder.requests.get(url);
        if (request != null) {
            int size = 0;
            if (responseBody != null) {
                // The size counts the characters of the body string, not its bytes.
                size = responseBody.length();
            }
            request.put("response_size", size);
            // Only bodies of responses below 400 that are not empty are checked; error responses
            // keep their HTTP code.
            if (statusCode < 400 && !TextUtils.isEmpty(responseBody)) {
                boolean wellFormed = false;
                try {
                    JSONObject jsonObject = new JSONObject(responseBody);
                    // The body counts as well formed only if it is a JSON object with code, msg
                    // and data keys. A JSON array, plain text, or an object missing a key replaces
                    // the HTTP status with -1.
                    if (jsonObject.has("code") && jsonObject.has("msg") && jsonObject.has("data")) {
                        wellFormed = true;
                    }
                } catch (JSONException e) {
                    //非json格式，不处理
                }
                if (!wellFormed) {
                    request.put("status_code", -1);
                }
            }

        }
    }

    @Override
    public void responseFailed(Call call, IOException ioe) {
        super.responseFailed(call, ioe);
        String url = call.getRequest().httpUrl.url;
        Map<String, Object> request = recorder.requests.get(url);
        if (request != null) {
            request.put("status_code", -2);
        }
    }

    @Override
    public void responseHeadersEnd(Call call, Response response) {
        super.responseHeadersEnd(call, response);
        String url = call.getRequest().httpUrl.url;
        int statusCode = response.code;
        Map<String, Object> request = recorder.requests.get(url);
        if (request != null) {
            // Set once the headers arrive; responseBodyEnd may later replace it with -1.
            request.put("status_code", statusCode);
        }
    }
}
