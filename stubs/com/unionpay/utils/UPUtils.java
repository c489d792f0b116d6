/* Stand-in for UnionPay's preference helper: keeps a value under a key in the app's preferences. */
package com.unionpay.utils;

import android.content.Context;

public final class UPUtils {
    private UPUtils() {
    }

    public static void saveString(Context context, String value, String key) {
        context.getSharedPreferences("UnionPayPluginEx", Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
