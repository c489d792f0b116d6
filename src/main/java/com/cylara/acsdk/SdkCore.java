/*
 * Starts the SDK and gives static access to Android system services, the shared SdkConfig, runtime
 * permissions and a private preferences store. Every lookup goes through AppContext, so setup or
 * init must call AppContext.set before anything else uses these methods. The system services and
 * config live in ServiceHolder, which the JVM initializes once, on the first getter call. init
 * prepares the storage directory, sets up logging, starts the native layer with the storage and
 * cache paths, and then sets HTTPS, perf timing and debug state. The bundle version is kept in
 * SharedPreferences named after the package.
 */
package com.cylara.acsdk;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.cylara.acsdk.adapter.AcsConfigEx;
import com.cylara.acsdk.adapter.JniNative;
import com.cylara.acsdk.helper.DebugMode;
import com.cylara.acsdk.helper.LogSetup;
import com.cylara.acsdk.helper.PerfTimer;
import com.cylara.acsdk.widget.PermissionHelper;
import com.cylara.acsdk.widget.PermissionListener;
import com.cylara.https.HttpsSettings;
import com.cylara.utils.AppContext;
import com.cylara.utils.BSLog;
import com.cylara.utils.Log;

import java.io.File;

public final class SdkCore {
    /**
     * getPermissions returns this array as is, so a caller that writes into it changes it for
     * every later caller.
     */
    private static final String[] LOCATION_PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    // Holder of system services and the shared SDK config, created on first use
    public static class ServiceHolder {

        /**
         * Every field below is set when ServiceHolder is initialized, which happens on the first
         * call to any of its getters. AppContext.get() must already return a usable Context
         * by then. An exception here fails class initialization, and every later access throws
         * NoClassDefFoundError.
         */
        private static final LocationManager locationManager =
                (LocationManager) AppContext.get().getSystemService(Context.LOCATION_SERVICE);

        private static final ConnectivityManager connectivityManager =
                (ConnectivityManager) AppContext.get().getSystemService(Context.CONNECTIVITY_SERVICE);

        private static final SensorManager sensorManager =
                (SensorManager) AppContext.get().getSystemService(Context.SENSOR_SERVICE);

        private static final WifiManager wifiManager =
                (WifiManager) AppContext.get().getApplicationContext()
                        .getSystemService(Context.WIFI_SERVICE);

        private static final AudioManager audioManager =
                (AudioManager) AppContext.get().getApplicationContext()
                        .getSystemService(Context.AUDIO_SERVICE);

        private static final TelephonyManager telephonyManager =
                (TelephonyManager) AppContext.get().getApplicationContext()
                        .getSystemService(Context.TELEPHONY_SERVICE);

        /**
         * The single SdkConfig behind SdkCore.getConfig, so settings written through it, for
         * example by SdkConfig.applyPerfBundle, are seen everywhere.
         */
        private static final SdkConfig sdkConfig = new SdkConfig();

        static {
            AppContext.get().getPackageManager();
        }

        public static SensorManager getSensorManager() {
            return sensorManager;
        }

        public static LocationManager getLocationManager() {
            return locationManager;
        }

        public static WifiManager getWifiManager() {
            return wifiManager;
        }

        public static AudioManager getAudioManager() {
            return audioManager;
        }

        public static SdkConfig getSdkConfig() {
            return sdkConfig;
        }

        public static ConnectivityManager getConnectivityManager() {
            return connectivityManager;
        }

        public static TelephonyManager getTelephonyManager() {
            return telephonyManager;
        }
    }

    /**
     * Each of these delegates triggers ServiceHolder initialization on first use, not when SdkCore
     * itself is loaded.
     */
    public static SensorManager getSensorManager() {
        return ServiceHolder.getSensorManager();
    }

    public static LocationManager getLocationManager() {
        return ServiceHolder.getLocationManager();
    }

    public static WifiManager getWifiManager() {
        return ServiceHolder.getWifiManager();
    }

    public static AudioManager getAudioManager() {
        return ServiceHolder.getAudioManager();
    }

    public static SdkConfig getConfig() {
        return ServiceHolder.getSdkConfig();
    }

    public static ConnectivityManager getConnectivityManager() {
        return ServiceHolder.getConnectivityManager();
    }

    public static TelephonyManager getTelephonyManager() {
        return ServiceHolder.getTelephonyManager();
    }

    // SDK storage
    public static void setup(Context context, File storage) {
        // Set first, so every later step that reads AppContext.get sees this context.
        AppContext.set(context);
        BSLog.setup();
        JniNative.StreamSdkW(context, storage);
        // The level is set after the native call, so it governs only logging from this point on.
        BSLog.setLevel(android.util.Log.INFO);
    }

    public static void init(Context context, File storage) {
        // Takes the non-debug path: logging is set up without the debug flag and DebugMode is set
        // to 0.
        init(context, storage, false);
    }

    public static void init(Context context, File storage, boolean debug) {
        AppContext.set(context);
        // A null storage falls back to the app's internal files directory, and a missing directory
        // is created together with any missing parents.
        if (storage == null)
            storage = context.getFilesDir();
        if (!storage.exists()) storage.mkdirs();
        if (debug)
            LogSetup.setup(storage, true);
        else
            LogSetup.setup(storage);
        // Called before nativeInit, which receives the absolute paths of the storage and cache
        // directories.
        JniNative.StreamSdkW();
        JniNative.nativeInit(storage.getAbsolutePath(), context.getCacheDir().getAbsolutePath());
        HttpsSettings.configure(false, 0, 0);
        AcsConfigEx.StreamSdkQ(0);
        PerfTimer.markStart();
        DebugMode.set(debug ? 1 : 0);
        // Logs the two strings returned by the native layer, joined by a comma.
        Log.info("AppMain", JniNative.StreamSdkR() + ", " + JniNative.StreamSdkE());
    }

    // SDK permissions
    public static boolean hasPermissions(String... permissions) {
        Context context = AppContext.get();
        // Checks against AppContext, so setup or init must have run first.
        return PermissionHelper.hasPermissions(context, permissions);
    }

    public static String[] getPermissions() {
        return LOCATION_PERMISSIONS;
    }

    public static void requestPermissions(PermissionListener listener, String... permissions) {
        PermissionHelper.requestPermissions(AppContext.get(), listener, permissions);
    }

    public static SharedPreferences getPrefs() {
        Context context = AppContext.get();
        // The preferences file is named after the package and opened in private mode;
        // getBundleVersion and setBundleVersion share it.
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public static void setBundleVersion(String ver) {
        // commit writes to disk synchronously on the calling thread, and its boolean result is
        // dropped.
        getPrefs().edit().putString("bundleVersion", ver).commit();
    }

    public static String getBundleVersion() {
        // Returns 0.0 until a version has been stored.
        return getPrefs().getString("bundleVersion", "0.0");
    }
}
