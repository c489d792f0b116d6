/*
 * Builds and holds the AppLog register header. The constructor opens a per-appId SharedPreferences
 * file, creates and persists a random openudid on first use, and fills the header from stored
 * values, adding ids only when BoolUtil.isValid accepts them. The header is replaced rather than
 * changed in place: setValue copies it, changes one key and swaps the reference, so readers see
 * either the old or the new object whole.
 */
package app.events;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * The device as the AppLog server knows it: the header a register request sends (app, channel, a per-install
 * openudid, and the ids and register time kept from earlier answers) and the store those are kept in.
 */
public final class DeviceManager {
    private final Reporter reporter;
    private final KvStore store;
    private final DeviceIdCache idCache;
    /**
     * Volatile so a swapped header is seen across threads; setValue swaps it under this object's
     * lock, setHeader without one.
     */
    private volatile JSONObject header;
    /** the last register answer said this device is new */
    public volatile boolean newUser;

    public DeviceManager(Context context, String appId, String channel, Reporter reporter) {
        this.reporter = reporter;
        SharedPreferences prefs = context.getSharedPreferences("applog_" + appId, Context.MODE_PRIVATE);
        store = new KvStore(prefs);
        idCache = new DeviceIdCache(new IdStorage(prefs));
        String udid = store.getString("openudid", "");
        if (udid.isEmpty()) {
            udid = UUID.randomUUID().toString();
            store.putString("openudid", udid);
        }
        JSONObject h = new JSONObject();
        try {
            h.put("aid", appId).put("channel", channel).put("openudid", udid).put("device_platform", "android")
                    .put("register_time", store.getLong("register_time", 0L));
            // Both failure kinds are swallowed, so construction still succeeds with a header that
            // may lack version_code or later keys.
            h.put("version_code", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (JSONException | PackageManager.NameNotFoundException ignored) {
        }
        // Empty ids and "0" are left out rather than sent, so getRegisterState counts only ids the
        // server gave.
        putValid(h, "device_id", idCache.getDeviceId());
        for (String key : new String[]{"install_id", "ssid", "bd_did"}) {
            putValid(h, key, store.getString(key, null));
        }
        header = h;
    }

    private static void putValid(JSONObject h, String key, String value) {
        if (BoolUtil.isValid(value)) {
            try {
                h.put(key, value);
            } catch (JSONException ignored) {
            }
        }
    }

    public JSONObject getHeader() {
        return header;
    }

    public void setHeader(JSONObject header) {
        this.header = header;
    }

    /** 2 with both device and install id, 1 with one of them, 0 with none. */
    public int getRegisterState() {
        JSONObject h = header;
        // Reads the header once into h so both checks see the same object even if setValue swaps
        // it meanwhile; device_id "123" with install_id "0" gives 1.
        return (BoolUtil.isValid(h.optString("device_id")) ? 1 : 0) + (BoolUtil.isValid(h.optString("install_id")) ? 1 : 0);
    }

    public Reporter getReporter() {
        return reporter;
    }

    public KvStore getStore() {
        return store;
    }

    public DeviceIdCache getIdCache() {
        return idCache;
    }

    public String getUserUniqueId() {
        return header.optString("user_unique_id");
    }

    /** Sets key in the header; answers whether its value changed. */
    public synchronized boolean setValue(String key, Object value) {
        Object old = header.opt(key);
        // Compares by string form, so 5 and "5" count as equal and no new header is made.
        if (old != null && String.valueOf(old).equals(String.valueOf(value))) {
            return false;
        }
        JSONObject h = new JSONObject();
        BoolUtil.copyJson(h, header);
        try {
            h.put(key, value);
        } catch (JSONException e) {
            return false;
        }
        header = h;
        return true;
    }

    /** Sets and keeps the ssid; answers whether it changed. */
    public boolean updateSsid(String ssid) {
        // Persists only on a real change, so a repeated equal ssid costs no write.
        if (!setValue("ssid", ssid)) {
            return false;
        }
        store.putString("ssid", ssid);
        return true;
    }
}
