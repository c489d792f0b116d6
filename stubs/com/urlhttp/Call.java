/*
 * Stand-in for the urlhttp HTTP library: one call of a request over HttpURLConnection, telling its
 * EventListener each step.
 */
package com.urlhttp;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

public final class Call {
    private final Request request;
    private final EventListener listener;

    Call(Request request, EventListener.Factory factory) {
        this.request = request;
        this.listener = factory == null ? new EventListener() : factory.create(this);
    }

    public Request getRequest() {
        return request;
    }

    /** Runs the call on the HTTP thread and tells the callback (if any) on the main thread. */
    public void enqueue(CallBack callBack) {
        HttpUtil.EXECUTOR.execute(() -> {
            Runnable result;
            try {
                Response response = execute();
                boolean ok = response.code >= 200 && response.code < 300;
                result = () -> {
                    if (ok) {
                        callBack.onResponse(response);
                    } else {
                        callBack.onFailure(response.code, response.body, null);
                    }
                };
            } catch (Exception e) {
                result = () -> callBack.onFailure(0, null, e);
            }
            if (callBack != null) {
                new Handler(Looper.getMainLooper()).post(result);
            }
        });
    }

    public Response execute() throws IOException {
        listener.callStart(this);
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(request.httpUrl.url).openConnection();
            connection.setConnectTimeout(request.connectTimeout);
            connection.setReadTimeout(request.readTimeout);
            connection.setRequestMethod(request.method);
            for (Map.Entry<String, List<String>> header : request.headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), String.join(",", header.getValue()));
            }
            if (request.requestBody != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", request.requestBody.contentType);
            }
            listener.connectStart(this);
            connection.connect();
            listener.connectEnd(this);
            listener.requestHeadersEnd(this, request);
            if (request.requestBody != null) {
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(request.requestBody.bytes());
                } catch (IOException e) {
                    listener.requestFailed(this, e);
                    throw e;
                }
            }
            Response response = new Response(connection.getResponseCode(), connection.getHeaderFields());
            listener.responseHeadersEnd(this, response);
            try (InputStream in = response.code < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                if (in != null) {
                    in.transferTo(body);
                }
                response.body = body.toString(StandardCharsets.UTF_8.name());
            } catch (IOException e) {
                listener.responseFailed(this, e);
                throw e;
            }
            listener.responseBodyEnd(this, response);
            listener.callEnd(this);
            return response;
        } catch (IOException | RuntimeException e) {
            listener.callFailed(this, e);
            throw e;
        }
    }
}
