/*
 * Stand-in for the Turing SDK's device id collector (another company's internals, served by no registry):
 * the device's ids, each tagged, read through the app context in Hull (none yet: no ids).
 */
package com.tencent.turingfd.sdk.ams.ad;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

public class Chamaeleon {
    public static List<TokenEntry> getEntries() {
        List<TokenEntry> entries = new ArrayList<>();
        Context context;
        synchronized (Hull.class) {
            context = Hull.context;
        }
        if (context == null) {
            return entries;
        }
        add(entries, Foxnut.FIRST_TAG, Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        add(entries, Foxnut.SECOND_TAG, Build.SERIAL);
        return entries;
    }

    private static void add(List<TokenEntry> entries, String tag, String value) {
        TokenEntry entry = new TokenEntry();
        entry.tag = Foxnut.TAG_PREFIX + tag;
        entry.value = value == null ? "" : value;
        entries.add(entry);
    }
}
