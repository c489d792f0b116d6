package com.galravex.lib.constant;

import com.galravex.lib.bean.AccessAppInfo;

/**
 * The SDK's global state. Java statics, with INSTANCE getters for callers written against a Kotlin object.
 */
public final class SDKConstant {
    public static final SDKConstant INSTANCE = new SDKConstant();

    /** appId of the main module (set when the main module is initialised) */
    public static String MAIN_APP_ID = "";
    /** appId of the string resources (GMSDKUtil.getDefaultInitParams) */
    public static String DEFAULT_APP_ID = "";
    /** the URL-encoded User-Agent header value */
    public static String USER_AGENT = "";
    public static boolean IS_INIT_LOGIN = false;
    public static boolean IS_INIT_PAY = false;
    /** 1 = pay in the sandbox */
    public static int PAY_SANDBOX = 0;
    /** why no OAID could be had, "" when none failed */
    public static String OAID_ERROR = "";
    /** customer service is shown in portrait over the game */
    public static boolean gameCustomerServiceCurrentPortrait = false;
    public static AccessAppInfo accessAppInfo = null;

    private SDKConstant() {
    }

    public static void setGameCustomerServiceCurrentPortrait(boolean portrait) {
        gameCustomerServiceCurrentPortrait = portrait;
    }

    public String getMAIN_APP_ID() {
        return MAIN_APP_ID;
    }

    public String getDEFAULT_APP_ID() {
        return DEFAULT_APP_ID;
    }
}
