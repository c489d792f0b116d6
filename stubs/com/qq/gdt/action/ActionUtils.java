/* Stand-in for Tencent's GDT user-action SDK: its typed actions, logged through GDTAction with their fields. */
package com.qq.gdt.action;

import org.json.JSONObject;

/**
 * Each action's arguments become a JSONObject, read as name then value in pairs, and go to
 * GDTAction.logAction; onCheckout's virtual and virtualType arguments are not logged.
 */
public final class ActionUtils {
    private ActionUtils() {
    }

    private static void log(String name, Object... kv) {
        JSONObject params = new JSONObject();
        try {
            for (int i = 0; i < kv.length; i += 2) params.put((String) kv[i], kv[i + 1]);
        } catch (Exception ignored) {
        }
        GDTAction.logAction(name, params);
    }

    public static void onRegister(String method, boolean success) { log("REGISTER", "method", method, "success", success); }

    public static void onLogin(String method, boolean success) { log("LOGIN", "method", method, "success", success); }

    public static void onCreateRole(String role) { log("CREATE_ROLE", "role", role); }

    public static void onUpdateLevel(int level) { log("UPDATE_LEVEL", "level", level); }

    public static void onPurchase(String type, String name, String id, int num, String channel, String currency,
                                  int value, boolean success) {
        log("PURCHASE", "type", type, "name", name, "id", id, "num", num, "channel", channel, "currency", currency,
                "value", value, "success", success);
    }

    public static void onCheckout(String type, String name, String id, int num, boolean virtual, String virtualType,
                                  String currency, boolean success) {
        log("COMPLETE_ORDER", "type", type, "name", name, "id", id, "num", num, "currency", currency, "success", success);
    }
}
