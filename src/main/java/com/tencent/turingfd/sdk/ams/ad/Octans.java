/*
 * Static probes that read device and app state and return it as small integer codes, bit masks or
 * strings. Each probe that takes a Context also stores the application context in Hull.context.
 * getLocaleList reads that field instead of taking a parameter, so it sees a context only after
 * another probe has run. Failures are caught and turned into a default result, usually 0 or an
 * empty string. getSimState caches its string in sCache, and the two tag lookups scan the entries
 * returned by Chamaeleon.getEntries.
 */
package com.tencent.turingfd.sdk.ams.ad;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Debug;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileReader;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import turing.sdk.core.base.common.util.helper.ProbeUtil;

public class Octans {

    public static final Date<String> sCache = new Date<>();

    /**
     * From Android N onward this always returns 0 without reading anything. Otherwise it reads the
     * first line of the USB state file. CONFIGURED gives 1 when adb_enabled is set and 3 when it
     * is not; DISCONNECTED gives 2; CONNECTED gives 3. An empty, unreadable or unknown state gives
     * 0.
     */
    public static int getUsbConnectState(Context context) {
        Hull.context = context.getApplicationContext();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return 0;
        }
        String path = PathConfig.getPath(PathConfig.USB_STATE);
        File file = new File(path);
        HashMap<String, DeviceStateRegistry.StateEntry> entries = DeviceStateRegistry.entries;
        String state = "";
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(file));
            state = reader.readLine();
        } catch (Throwable th) {
        }
        if (reader != null) {
            try {
                reader.close();
            } catch (Throwable th) {
            }
        }
        if (TextUtils.isEmpty(state)) {
            return 0;
        }
        if ("CONFIGURED".equals(state)) {
            boolean connected = false;
            try {
                if (Settings.Secure.getInt(context.getContentResolver(), "adb_enabled", 0) > 0) {
                    connected = true;
                }
            } catch (Throwable th) {
            }
            return connected ? 1 : 3;
        } else if ("DISCONNECTED".equals(state)) {
            return 2;
        } else {
            if ("CONNECTED".equals(state)) {
                return 3;
            }
            return 0;
        }
    }

    /**
     * Returns the package name and the encoded signing certificate joined by "_". The certificate
     * comes from the first package registered for the app's uid and that package's first
     * signature. Any failure in that chain leaves the certificate part empty, giving
     * "packageName_". An empty package name gives "".
     */
    public static String getPackageSignId(Context context) {
        Hull.context = context.getApplicationContext();
        Map<String, Set<String>> map = Avocado.map;
        ArrayList arrayList = new ArrayList();
        String packageName = context.getPackageName();
        if (!TextUtils.isEmpty(packageName)) {
            String str;
            ByteArrayInputStream signInStream = null;
            try {
                PackageManager packageManager = context.getPackageManager();
                String pk = packageManager.getPackagesForUid(context.getPackageManager().getApplicationInfo(packageName, 0).uid)[0];
                // Without GET_SIGNATURES signatures is null and the code
                // falls into the catch.
                signInStream = new ByteArrayInputStream(packageManager.getPackageInfo(pk, PackageManager.GET_SIGNATURES).signatures[0].toByteArray());
                // The signature bytes are parsed as an X.509 certificate and re-encoded before
                // ProbeUtil.encode, so only a parsable certificate yields a non-empty value.
                str = ProbeUtil.encode(((X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(signInStream)).getEncoded());
            } catch (Throwable exception) {
                str = "";
            } finally {
                if (signInStream != null) {
                    try {
                        signInStream.close();
                    } catch (Throwable ignore) {
                    }
                }
            }
            TokenEntry entry = new TokenEntry();
            entry.tag = Foxnut.TAG_PREFIX + Foxnut.TAG_SUFFIX;
            entry.value = packageName + "_" + str;
            arrayList.add(entry);
        }
        if (arrayList.size() != 0) {
            return ((TokenEntry) arrayList.get(0)).value;
        }
        return "";
    }

    /**
     * ProbeUtil.combine folds four flags into one int at positions 0 to 3: adb_enabled,
     * development_settings_enabled, the app's FLAG_DEBUGGABLE and whether a debugger is attached.
     * Both branches of the first ternary read the same setting.
     */
    public static int getDebugState(Context context) {
        Hull.context = context.getApplicationContext();
        boolean adbOpen = false;
        int maskMap = ProbeUtil.combine(0, Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? Settings.Secure
                .getInt(context.getContentResolver(),"adb_enabled", 0) > 0 : Settings.Secure
                .getInt(context.getContentResolver(),"adb_enabled", 0) > 0, 0);

        // Below JELLY_BEAN_MR1 the position-1 flag stays false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            adbOpen = Settings.Secure
                    .getInt(context.getContentResolver(), "development_settings_enabled",
                            0) > 0;
        }
        maskMap = ProbeUtil.combine(maskMap, adbOpen, 1);

        boolean appDebuggable = false;
        try {
            ApplicationInfo info = context.getApplicationInfo();
            appDebuggable = (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) > 0;
        } catch (Throwable e) {

        }
        maskMap = ProbeUtil.combine(maskMap, appDebuggable, 2);

        return ProbeUtil.combine(maskMap, Debug.isDebuggerConnected(), 3);
    }

    public static int getBatteryState(Context context) {
        Hull.context = context.getApplicationContext();
        boolean isCharging = false;
        IntentFilter filter = new IntentFilter("android.intent.action.BATTERY_CHANGED");
        Intent batteryInfo = null;
        try {
            // Registering a null receiver for the sticky BATTERY_CHANGED broadcast returns the
            // last battery intent without listening for updates. Null means no data, giving 0.
            batteryInfo = context.registerReceiver(null, filter);
        } catch (Throwable e) {

        }

        if (batteryInfo == null) {
            return 0;
        }

        int charge = batteryInfo.getIntExtra("status", -1);
        // A full battery still plugged in counts as charging.
        if (charge == BatteryManager.BATTERY_STATUS_CHARGING || charge == BatteryManager.BATTERY_STATUS_FULL) {
            isCharging = true;
        } else {
            isCharging = false;
        }

        // Results: 1 not charging, 2 charging on AC, 3 charging on USB. A missing plugged extra
        // (-1) also gives 0.
        if (!isCharging) {
            return 1;
        }

        // Any other plug type, wireless included, falls through to 0.
        switch (batteryInfo.getIntExtra("plugged", -1)) {
            case BatteryManager.BATTERY_PLUGGED_AC:
                return 2;
            case BatteryManager.BATTERY_PLUGGED_USB:
                return 3;
        }
        return 0;
    }

    /**
     * The string is "state", plus ",count" from Android M on, plus ",s0;s1..." for each slot from
     * Android O on when there is more than one slot. For example, a two-slot phone with the first
     * slot ready and the second absent gives "5,2,5;1". Any non-null value from sCache.get() is
     * returned without querying again.
     */
    public static String getSimState(Context context) {
        Hull.context = context.getApplicationContext();
        synchronized (sCache) {
            String simState = sCache.get();
            if (simState != null) {
                return simState;
            }
            StringBuilder stateBuilder = new StringBuilder();
            try {
                TelephonyManager manager = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);
                stateBuilder.append(manager.getSimState());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int count = manager.getPhoneCount();
                    stateBuilder.append(",");
                    stateBuilder.append(count);
                    if (count > 1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        stateBuilder.append(",");
                        for (int i = 0; i < count; i++) {
                            if (i > 0) {
                                stateBuilder.append(";");
                            }
                            stateBuilder.append(manager.getSimState(i));
                        }
                    }
                }
            } catch (Throwable th) {

            }
            // If an exception stops the build partway through, whatever was appended so far is
            // cached and returned, possibly an empty string.
            simState = stateBuilder.toString();
            // Re-locking sCache here is reentrant because the outer block already holds the same
            // monitor.
            synchronized (sCache) {
                if (simState != null) {
                    sCache.value = simState;
                    sCache.updateTime = System.currentTimeMillis();
                    sCache.expireTime = 0L;
                }
            }
            return simState;
        }
    }

    /**
     * Returns the value of the first entry whose tag contains FIRST_TAG, or "" when none matches.
     */
    public static String getFirstIdByTag() {
        ArrayList<TokenEntry> entries = (ArrayList<TokenEntry>) (ArrayList) Chamaeleon.getEntries();
        for (TokenEntry entry : entries) {
            if (entry.tag.contains(Foxnut.FIRST_TAG)) {
                return entry.value;
            }
        }
        return "";
    }

    /**
     * Same scan as getFirstIdByTag, matching SECOND_TAG instead.
     */
    public static String getSecondIdByTag() {
        ArrayList<TokenEntry> entries = (ArrayList<TokenEntry>) (ArrayList) Chamaeleon.getEntries();
        for (TokenEntry entry : entries) {
            if (entry.tag.contains(Foxnut.SECOND_TAG)) {
                return entry.value;
            }
        }
        return "";
    }

    /**
     * Builds a comma-separated "language-country" list, such as "en-US,fr-FR". A null locale after
     * the first one leaves an empty slot, as in "en-US,,fr-FR". If an exception is thrown, the
     * part built so far is returned.
     */
    public static String getLocaleList() {
        StringBuilder listBuilder = new StringBuilder();
        try {
            Context context;
            synchronized (Hull.class) {
                context = Hull.context;
            }
            Hydra hydra = ProbeUtil.fetchLocaleList(context);
            for (int i = 0; i < hydra.locales.size(); i++) {
                if (listBuilder.length() > 0) {
                    listBuilder.append(",");
                }
                Locale locale = hydra.locales.get(i);
                if (locale != null) {
                    listBuilder.append(locale.getLanguage());
                    listBuilder.append("-");
                    listBuilder.append(locale.getCountry());
                }
            }
        } catch (Throwable th) {
        }
        String listStr = listBuilder.toString();
        return listStr;
    }
}
