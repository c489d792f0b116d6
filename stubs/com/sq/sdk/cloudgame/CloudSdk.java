/*
 * Stand-in for the cloud-game SDK (com.sq.sdk.cloudgame, another company's, served by no registry): the SDK itself. It talks to no cloud: init
 * accepts a business account that has a server token, start opens the cloud player over the given activity (its
 * screen stays empty; the app's float menu is on it), stop and fini close it, reboot of the running device
 * reports its progress to the session's listener, and the last device's region id is kept. The cloud's
 * own events come in through failConnect (the connection to the device failed, with the cloud's error
 * text) and pay (the app in the cloud phone asks for a payment). notifyScreenshot puts a JPEG of the
 * player's screen to the given address at once and then every screenshotInterval seconds until stop; the
 * device runs on while its player is closed, so then the last frame that the player showed is put.
 */
package com.sq.sdk.cloudgame;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.Base64;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import com.sq.sdk.cloudgame.ui.CloudPlayerActivity;

public final class CloudSdk {
    private static final CloudSdk INSTANCE = new CloudSdk();

    private final Handler main = new Handler(Looper.getMainLooper());
    private SdkConfig config;
    private StartConfig session;
    private CloudPlayerActivity player;
    private long regionId;
    private Runnable screenshots;
    private byte[] lastFrame;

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
        lastFrame = null;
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
            lastFrame = jpeg(activity);
            player = null;
        }
    }

    public void stop(Context context) {
        end(true);
    }

    /** Ends the running session; its listener hears onTerminal when told. */
    private void end(boolean tell) {
        StartConfig ended = session;
        session = null;
        if (screenshots != null) {
            main.removeCallbacks(screenshots);
            screenshots = null;
        }
        if (player != null) {
            player.finish();
        }
        if (tell && ended != null && ended.listener != null) {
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

    /** Releases the SDK: the session ends without a word to its listener (the app is tearing down). */
    public void fini() {
        end(false);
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
        if (!ok) {
            return;
        }
        if (screenshots != null) {
            main.removeCallbacks(screenshots);
        }
        long interval = params.getInt("screenshotInterval", 30) * 1000L;
        Runnable shoot = new Runnable() {
            @Override
            public void run() {
                if (session != running) {
                    return;
                }
                byte[] frame = player != null ? jpeg(player) : lastFrame;
                if (frame != null) {
                    put(params, frame);
                }
                main.postDelayed(this, interval);
            }
        };
        screenshots = shoot;
        main.post(shoot);
    }

    /** The connection to the running device failed: the session's listener hears it with the cloud's error. */
    public void failConnect(int status, String error) {
        StartConfig running = session;
        if (running != null && running.listener != null) {
            String message;
            try {
                message = new JSONObject().put("action", "onFailureConnect").put("status", status).put("message", error).toString();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            main.post(() -> running.listener.onMessage(status, message));
        }
    }

    /** The app in the cloud phone asks for a payment: the session's listener gets it. */
    public boolean pay(String data) {
        StartConfig running = session;
        return running != null && running.listener != null && running.listener.onPayment(player, data);
    }

    private static byte[] jpeg(Activity activity) {
        android.view.View screen = activity.getWindow().getDecorView();
        int width = Math.max(1, screen.getWidth());
        int height = Math.max(1, screen.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLACK);
        screen.draw(canvas);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        return out.toByteArray();
    }

    private static void put(Bundle params, byte[] body) {
        new Thread(() -> {
            try {
                HttpURLConnection http = (HttpURLConnection) new URL(params.getString("screenshot_callback_url")).openConnection();
                http.setRequestMethod(params.getString("method", "put").toUpperCase());
                http.setDoOutput(true);
                String headers = params.getString("headers");
                if (headers != null) {
                    JSONObject json = new JSONObject(new String(Base64.decode(headers, Base64.NO_WRAP), "UTF-8"));
                    for (java.util.Iterator<String> it = json.keys(); it.hasNext(); ) {
                        String name = it.next();
                        http.setRequestProperty(name, json.getString(name));
                    }
                }
                try (OutputStream out = http.getOutputStream()) {
                    out.write(body);
                }
                http.getResponseCode();
                http.disconnect();
            } catch (Exception e) {
                android.util.Log.w("CloudSdk", "screenshot upload failed", e);
            }
        }, "cloudsdk-screenshot").start();
    }
}
