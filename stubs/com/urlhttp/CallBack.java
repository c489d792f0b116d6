/*
 * Stand-in for the urlhttp HTTP library: how a call ends, told on the main thread. onFailure gets the
 * HTTP status and body of an answer that is no success, or code 0 and the error when none came.
 */
package com.urlhttp;

public interface CallBack {
    void onFailure(int code, String response, Throwable throwable);

    void onResponse(Response response);
}
