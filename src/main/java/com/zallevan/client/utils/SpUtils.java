/*
 * Reads the box id a phone runs in from private SharedPreferences; when none is stored, the phone
 * id itself is returned.
 */
package com.zallevan.client.utils;

import android.content.Context;

/** Stored facts about cloud phones (SharedPreferences "zallevan_sp"). */
public final class SpUtils {
    /** The box a phone runs in ("boxId.<userPhoneId>"); a phone with none stored is its own box. */
    public static String getBoxId(String userPhoneId) {
        Context context = com.cylara.utils.AppContext.get();
        return context.getSharedPreferences("zallevan_sp", Context.MODE_PRIVATE)
                .getString("boxId." + userPhoneId, userPhoneId);
    }
}
