/*
 * Callbacks carry plain strings; onProgress names the upload as a String and gives a float
 * progress.
 */
package com.zallevan.client.api;

/** The caller's listener of an upload (or a cancel). */
public interface IRequestListener {
    void onSuccess(String result);

    void onError(String error);

    void onProgress(String uploadModel, float progress);
}
