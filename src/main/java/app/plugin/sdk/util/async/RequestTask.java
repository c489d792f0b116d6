/*
 * Runs one funcode HTTP post as an AsyncTask. onPreExecute shows the HUD on the UI thread, and
 * doInBackground posts the first body string to the processor's url off the UI thread. It then
 * turns the answer into a BaseResponse, which onPostExecute hands to the listener back on the UI
 * thread. All four fields are set once in the constructor and only read afterwards.
 */
package app.plugin.sdk.util.async;

import android.os.AsyncTask;

import com.galravex.pay.net.request.BaseRequest;

import java.util.HashMap;

import app.exception.funcode.FunCode;
import app.hud.HudCallback;
import app.plugin.sdk.exception.funcode.TaskProcessor;
import app.plugin.sdk.http.HttpClient;
import pay.sdk.core.log.SdkLog;
import pay.sdk.core.manager.response.ResponseParser;
import pay.sdk.core.net.http.response.BaseResponse;

/**
 * One funcode request: the loading view shows while the body is posted to the processor's address;
 * the form answer goes to the listener as a BaseResponse (responseCode null when nothing came back).
 */
public final class RequestTask extends AsyncTask<String, Void, BaseResponse> {
    private final BaseRequest listener;
    private final TaskProcessor processor;
    private final FunCode funcode;
    private final HudCallback hud;

    public RequestTask(BaseRequest listener, TaskProcessor processor, FunCode funcode, HudCallback hud) {
        this.listener = listener;
        this.processor = processor;
        this.funcode = funcode;
        this.hud = hud;
    }

    @Override
    protected void onPreExecute() {
        if (hud != null) {
            hud.show();
        }
    }

    @Override
    protected BaseResponse doInBackground(String... body) {
        // Only body[0] is sent, and execute() with no arguments posts an empty body.
        String answer = HttpClient.post(processor.url(), body.length > 0 ? body[0] : "");
        SdkLog.debug(funcode.getCode() + " answer = " + answer);
        BaseResponse response = new BaseResponse();
        response.funcode = funcode.getCode();
        // An empty answer skips parsing, so the response carries only its funcode.
        if (!answer.isEmpty()) {
            HashMap map = ResponseParser.parse(answer);
            response.mask = map;
            // The three fields are read from the parsed map by their form keys, and the whole map
            // stays in mask.
            response.responseCode = (String) map.get("responseCode");
            response.errorCode = (String) map.get("errorCode");
            response.respMsg = (String) map.get("respMsg");
        }
        return response;
    }

    @Override
    protected void onPostExecute(BaseResponse response) {
        if (listener != null) {
            listener.handleResponse(response);
        }
    }
}
