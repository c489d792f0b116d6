/*
 * Reads string launch settings from a private SharedPreferences file through one shared instance.
 */
package com.zallevan.client.launch;

import android.content.Context;
import android.content.SharedPreferences;

/** The launch settings of the cloud-phone client (SharedPreferences "zallevan_launch"). */
public final class LaunchSettings {
    public static final String PREFS = "zallevan_launch";
    private static final LaunchSettings INSTANCE = new LaunchSettings();

    public static LaunchSettings getInstance() {
        return INSTANCE;
    }

    public String getString(String key, String def) {
        // The app context is looked up on every call; while there is none, the default is returned
        // instead of failing.
        Context context = com.cylara.utils.AppContext.get();
        if (context == null) {
            return def;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // A key with no stored value also gives def.
        return prefs.getString(key, def);
    }
}
