package com.galravex.lib;

import android.content.Context;

/**
 * The contexts the SDK works in: the game's Activity and its application. Set by SDKUtil.onCreate before
 * any other part of the SDK is touched.
 */
public class SDKContextHolder {
    public static Context context;
    private static Context applicationContext;

    public static void setContext(Context activity) {
        context = activity;
        applicationContext = activity.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }
}
