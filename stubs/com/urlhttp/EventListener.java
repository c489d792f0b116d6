/*
 * Stand-in for the urlhttp HTTP library: the steps of one call, told on the thread that runs it (one
 * thread for every call). The hooks do nothing unless overridden.
 */
package com.urlhttp;

import java.io.IOException;

public class EventListener {

    /** Gives the listener of each new call. */
    public interface Factory {
        EventListener create(Call call);
    }

    public void callStart(Call call) {
    }

    public void connectStart(Call call) {
    }

    public void connectEnd(Call call) {
    }

    public void requestHeadersEnd(Call call, Request request) {
    }

    public void requestFailed(Call call, IOException ioe) {
    }

    public void responseHeadersEnd(Call call, Response response) {
    }

    public void responseBodyEnd(Call call, Response response) {
    }

    public void responseFailed(Call call, IOException ioe) {
    }

    public void callEnd(Call call) {
    }

    public void callFailed(Call call, Throwable ioe) {
    }
}
