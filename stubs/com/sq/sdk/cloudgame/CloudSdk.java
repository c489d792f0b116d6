/*
 * Stand-in for the cloud-game SDK (com.sq.sdk.cloudgame, another company's, served by no registry): the SDK itself. It talks to no cloud: init
 * accepts a business account that has a server token, start opens the cloud player over the given activity (its
 * screen stays empty; the app's float menu is on it), stop and fini close it, reboot of the running device
 * reports its progress to the session's listener, and the last device's region id is kept.
 */
package com.sq.sdk.cloudgame;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sq.sdk.cloudgame.ui.CloudPlayerActivity;

public final class CloudSdk {
    private static final CloudSdk INSTANCE = new CloudSdk();

    private final Handler main = new Handler(Looper.getMainLooper());
    private SdkConfig config;
    private StartConfig session;
    private CloudPlayerActivity player;
    private long regionId;

    private CloudSdk() {
    }

    public static CloudSdk getInstance() {
        return INSTANCE;
    }

    public void init(Activity activity, SdkConfig config) {
        this.config = config;
        BusinessInfo info = config.businessInfo;
        boolean ok = info != null && info.serverToken != null && !info.serverToken.isEmpty();
        ISdkInitListener listener = config.initListener;
        if (listener != null) {
            main.post(() -> {
                if (ok) {
                    listener.onInitSuccess();
                } else {
                    listener.onInitFail(401, "no server token");
                }
            });
        }
    }

    public void start(Activity activity, StartConfig start) {
        if (config == null) {
            throw new IllegalStateException("CloudSdk.init first");
        }
        session = start;
        regionId = start.regionId;
        activity.startActivity(new Intent(activity, CloudPlayerActivity.class));
    }

    /** The running session, for the cloud player. */
    public StartConfig session() {
        return session;
    }

    public void attach(CloudPlayerActivity activity) {
        player = activity;
    }

    public void detach(CloudPlayerActivity activity) {
        if (player == activity) {
            player = null;
        }
    }

    public void stop(Context context) {
        StartConfig ended = session;
        session = null;
        if (player != null) {
            player.finish();
        }
        if (ended != null && ended.listener != null) {
            main.post(() -> ended.listener.onMessage(0, "{\"action\":\"onTerminal\"}"));
        }
    }

    /** Reboots the running device when the credentials are its own: progress -1 (started) then 1 (done). */
    public void reboot(Bundle params) {
        StartConfig running = session;
        if (running == null || running.listener == null
                || !running.clientToken.equals(params.getString("accessToken"))
                || !String.valueOf(running.userPhoneId).equals(params.getString("userPhoneId"))) {
            return;
        }
        for (int status : new int[]{-1, 1}) {
            main.post(() -> running.listener.onMessage(0,
                    "{\"message\":{\"action\":\"reboot_progress\",\"status\":" + status + "}}"));
        }
    }

    public void fini() {
        stop(null);
        config = null;
    }

    public long getCurrentDeviceRegionId() {
        return regionId;
    }

    public String getVersion() {
        return "3.0.0-standin";
    }

    /** Screenshots of the running device pushed to the address given: taken when it is that device. */
    public void notifyScreenshot(Bundle params, IScreenshotCallback callback) {
        StartConfig running = session;
        boolean ok = running != null && String.valueOf(running.userPhoneId).equals(params.getString("userPhoneId"))
                && params.getString("screenshot_callback_url") != null;
        main.post(() -> callback.onResult(ok ? 0 : -1, ok ? "ok" : "no such device running"));
    }
}
