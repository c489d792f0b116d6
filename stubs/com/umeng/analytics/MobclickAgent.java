/*
 * Stand-in for Umeng's analytics agent: no network here; each event an initialised agent is given is
 * kept ("name {params}"), in order, for anyone to read.
 */
package com.umeng.analytics;

import android.content.Context;

import com.umeng.commonsdk.UMConfigure;

import org.json.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class MobclickAgent {
    public static final List<String> events = new CopyOnWriteArrayList<>();
    public static volatile boolean killed;

    private MobclickAgent() {
    }

    public static void onEvent(Context context, String name, Map<String, String> params) {
        if (UMConfigure.isInit) events.add(name + " " + new JSONObject(params));
    }

    public static void onKillProcess(Context context) {
        // Only sets killed; Umeng's agent saves its pending statistics before the process is
        // killed.
        killed = true;
    }
}
