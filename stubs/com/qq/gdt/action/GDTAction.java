/*
 * Stand-in for Tencent's GDT user-action SDK: no ad network here; it keeps the action set it was
 * initialised with and each action it was given (name and params), in order, for anyone to read.
 */
package com.qq.gdt.action;

import android.content.Context;

import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class GDTAction {
    public static volatile String userActionSetId, appSecretKey;
    public static volatile boolean anidEnable = true, started;
    public static final List<String> actions = new CopyOnWriteArrayList<>();

    private GDTAction() {
    }

    public static void setAnidEnable(boolean enable) { anidEnable = enable; }

    public static void init(Context context, String setId, String key) {
        userActionSetId = setId;
        appSecretKey = key;
    }

    public static void start() { started = userActionSetId != null; }

    public static void logAction(String name) { logAction(name, null); }

    public static void logAction(String name, JSONObject params) {
        if (userActionSetId != null) actions.add(params == null ? name : name + " " + params);
    }
}
