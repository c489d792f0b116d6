/*
 * Tells whether a cloud phone is being played by reading the shared PlaySession bundle, and offers
 * an offline send that only logs.
 */
package com.zallevan.client.api;

import android.text.TextUtils;

import com.cylara.utils.Log;

/** The client of the cloud app (the SDK's side of the app on the cloud phone). */
public final class CloudAppClient {

    /** True while a cloud phone is being played (the play session names it). */
    public static boolean isPlaying() {
        // An empty or missing "userPhoneId" counts as not playing, so removing that key ends the
        // playing state.
        return !TextUtils.isEmpty(com.zallevan.client.request.PlaySession.getInstance().getBundle().getString("userPhoneId"));
    }

    /**
     * Sends a message to the cloud app of a phone that is neither played nor reachable through the upload
     * socket. There is no such channel in this program: the message is not sent (false).
     */
    public static boolean sendExtraMsgToCloudAppInOffline(String userPhoneId, String data) {
        // Logs the phone id and the whole message, then returns false every time, so callers must
        // treat false as not delivered.
        Log.warn("CloudAppClient", "no offline channel to " + userPhoneId + ", not sent: " + data);
        return false;
    }
}
