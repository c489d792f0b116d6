package com.galravex.lib.network.net;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Iterator;

/**
 * The SDK's settings. SDK init fills them from the shipped assets/xqhy_sdk_config.json (keys are these
 * fields' names) and the game's GN_SDKinit values; login and the ad modules update some later.
 */
public class HttpConstant {
    /** the ad platform ids SDK_TRIPARTITE ("tripartite_channel") names */
    public static final String UMENG_TRIPARTITE = "umeng";
    public static final String MONITOR_TRIPARTITE = "kuaishou";
    public static final String GAT_TRIPARTITE = "gdt";
    public static final String TIKTOK_TRIPARTITE = "tiktok";
    public static final String TIKTOK_MODEL_UNION = "union";

    /** base address of the SDK's servers (DomainConfig) */
    public static String SDK_BASE_URL = "";
    /** the domain set in use, a DomainType value */
    public static String SDK_DOMAIN = "";
    public static String CLIENT_ENV = "";
    public static String SDK_APPID = "";
    public static String SDK_GAME_ID = "";
    public static String SDK_CHANNEL_ID = "";
    public static String SDK_PACKAGE_ID = "";
    public static String SDK_PACK_NAME = "";
    public static String SDK_PARAMS_SIGN = "";
    public static String SDK_LOGIN_USER_ID = "";
    public static boolean SDK_IS_REGISTER = false;
    /** report launch and ad events to statistics too */
    public static boolean LAUNCH_MODEL = false;

    public static String SDK_TRIPARTITE = "";
    public static String SDK_TRIPARTITE_MODEL = "";
    public static String SDK_AD_CHANNEL = "";
    public static String SDK_PROMOTE_ID = "";
    public static String SDK_PROMOTE_INFO = "";
    public static String SDK_PROMOTE_KS = "";
    public static String SDK_PROMOTE_GDT = "";
    public static String SDK_UM_KEY = "";
    public static String SDK_UM_CHANNEL = "";
    public static String SDK_JL_KEY = "";
    public static String SDK_JL_CHANNEL = "";
    public static String SDK_KS_KEY = "";
    public static String SDK_KS_NAME = "";
    public static String SDK_KS_CHANNEL = "";
    public static String SDK_GDT_ID = "";
    public static String SDK_GDT_KEY = "";

    /** agreement pages; "" means DomainConfig's */
    public static String SDK_USER_PRIVACY = "";
    public static String SDK_RESIGN_PRIVACY = "";
    public static String SDK_CHILDREN_PRIVACY = "";
    public static String SDK_SHARE_LIST = "";
    public static String INVOICE_H5_URL = "";

    /** one-key login: its business id and switch (1 = on) */
    public static String YIDUN_KEY = "";
    public static int SWITCH = 0;
    /** the device's IMEI, null when it cannot be read */
    public static String IMEI = null;

    /** Sets each field that a key of settings names. */
    public static void load(JSONObject settings) throws Exception {
        for (Iterator<String> keys = settings.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Field field;
            try {
                field = HttpConstant.class.getField(key);
            } catch (NoSuchFieldException e) {
                continue;
            }
            if (!Modifier.isFinal(field.getModifiers())) {
                Class<?> type = field.getType();
                field.set(null, type == boolean.class ? settings.getBoolean(key)
                        : type == int.class ? (Object) settings.getInt(key) : settings.getString(key));
            }
        }
    }
}
