/*
 * Keeps the plugin's last pay outcome in volatile fields, which report, record, clear and
 * onSuccess overwrite together, and uploads exceptions. A throwable is logged, then encoded as a
 * form body holding the exception funcode, the current pay params' appId and merchant order
 * number, and the stack trace, and that body is sent on a new thread.
 */
package pay.sdk.core.manager.error;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URLEncoder;

import app.exception.ExceptionReporter;
import app.exception.funcode.FunCode;
import pay.sdk.core.manager.state.SdkState;

/**
 * The plugin's last pay result (success, or an error code and message) and its exception upload: a
 * recorded exception is sent to the exception-sync endpoint by ExceptionReporter on its own thread.
 */
public final class ErrorReporter {
    public volatile boolean success;
    public volatile String errorCode;
    public volatile String respMsg;
    /** The last upload started (tests wait on it). */
    public volatile Thread upload;

    public void report(Throwable e) {
        StringWriter trace = new StringWriter();
        e.printStackTrace(new PrintWriter(trace));
        Log.e("bramelio", "exception", e);
        String content;
        try {
            // Missing params or missing fields give empty values rather than a failure.
            com.bramelio.plugin.manager.route.dto.RequestParams p = SdkState.instance.payParams;
            content = "funcode=" + FunCode.EXCEPTION_SK.getCode()
                    + "&appId=" + (p == null || p.appId == null ? "" : URLEncoder.encode(p.appId, "UTF-8"))
                    + "&mhtOrderNo=" + (p == null || p.mhtOrderNo == null ? "" : URLEncoder.encode(p.mhtOrderNo, "UTF-8"))
                    + "&exception=" + URLEncoder.encode(trace.toString(), "UTF-8");
        } catch (Exception encoding) {
            // If building the body fails, only the exception's text is sent.
            content = "exception=" + e;
        }
        // Each call starts a new thread and overwrites upload with it.
        upload = new Thread(new ExceptionReporter(content), "nowpay-exception");
        upload.start();
    }

    public void report(String code, String msg) {
        success = false;
        errorCode = code;
        respMsg = msg;
    }

    public void report(String msg) {
        success = false;
        // A null errorCode marks a failure that carries a message but no code.
        errorCode = null;
        respMsg = msg;
    }

    public void record(Throwable e) {
        report(e);
    }

    public void record(String code, String msg) {
        report(code, msg);
    }

    public void clear() {
        success = false;
        errorCode = null;
        respMsg = null;
    }

    public void onSuccess() {
        success = true;
        errorCode = null;
        respMsg = null;
    }
}
