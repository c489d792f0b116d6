/*
 * Holds SDK settings in two scopes: a static Properties table that loadFrom fills from a Bundle
 * and typed getters read with fixed defaults, and per-instance microphone, camera and perf records
 * reached through getters. applyPerfBundle writes perf levels into the instance that SdkCore hands
 * out. The static table is common to every SdkConfig, while each instance owns its own nested
 * records.
 */
package com.cylara.acsdk;

import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;

import java.util.Properties;

public final class SdkConfig {

    /**
     * Static, so one table serves every SdkConfig, and each loadFrom call replaces it as a whole.
     */
    private static final Properties props = new Properties();

    public static void loadFrom(Bundle source) {
        // Cleared first, so keys missing from the new Bundle fall back to their getter defaults
        // instead of keeping old values.
        props.clear();
        for (String key : source.keySet()) {
            Object value = source.get(key);
            // Only these four types are copied; other values, including null, are dropped because
            // null fails every instanceof test.
            if (value instanceof Boolean || value instanceof Integer
                    || value instanceof Long || value instanceof String) {
                props.put(key, value);
            }
        }
    }

    private static boolean getBoolean(String key, boolean def) {
        // A missing key yields def, while a key that holds a non-Boolean value throws
        // ClassCastException.
        Boolean value = (Boolean) props.get(key);
        return value != null ? value.booleanValue() : def;
    }

    private static int getInt(String key, int def) {
        // The value must be stored as an Integer: a Long under the same key, which loadFrom also
        // accepts, throws ClassCastException here.
        Integer value = (Integer) props.get(key);
        return value != null ? value.intValue() : def;
    }

    public static boolean isSensorEnabled() {
        return getBoolean("enableSensor", true);
    }

    public static boolean isLocationEnabled() {
        return getBoolean("enableLocation", true);
    }

    public static boolean isLocalImeEnabled() {
        return getBoolean("enableLocalIME", false);
    }

    public static int getPauseTracks() {
        return getInt("pauseTracks", 3);
    }

    public static void applyPerfBundle(Bundle extras) {
        // Every field is overwritten: a missing key, or one that does not hold an int, resets it
        // to -1 through the Bundle default.
        SdkCore.getConfig().getPerfConfig().ctrlPerf = extras.getInt("enableCtrlPerf", -1);
        SdkCore.getConfig().getPerfConfig().audioPerf = extras.getInt("enableAudioPerf", -1);
        SdkCore.getConfig().getPerfConfig().videoPerf = extras.getInt("enableVideoPerf", -1);
        SdkCore.getConfig().getCameraConfig().perfLevel = extras.getInt("enableCameraPerf", -1);
        SdkCore.getConfig().getMicrophoneConfig().perfLevel = extras.getInt("enableMicrophonePerf", -1);
    }

    public static class MicrophoneConfig {
        public int mode;
        public int sampleRate;
        public int channels;
        public int perfLevel;

        {
            // -1 is the same value applyPerfBundle writes for an absent key.
            perfLevel = -1;
        }
    }

    public static class CameraConfig {
        public boolean enabled;
        public boolean flipped;
        public int mode;
        public final Point previewSize = new Point();
        public final Point captureSize = new Point();
        public int format;
        public int quality;

        public int perfLevel;

        public boolean ready;
        public boolean active;
        {
            perfLevel = -1;
        }
    }

    public static class PerfConfig {
        public boolean preLollipop;
        public boolean preMarshmallow;

        public long timestamp;
        public boolean enabled;
        public int ctrlPerf;
        public int audioPerf;
        public int videoPerf;

        {
            // Computed once, when the record is built, from the running device's API level.
            preLollipop = Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
            preMarshmallow = Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
            ctrlPerf = -1;
            audioPerf = -1;
            videoPerf = -1;
            timestamp = 0;
        }
    }

    private final MicrophoneConfig microphoneConfig = new MicrophoneConfig();
    private final CameraConfig cameraConfig = new CameraConfig();
    private final PerfConfig perfConfig = new PerfConfig();

    public MicrophoneConfig getMicrophoneConfig() {
        return microphoneConfig;
    }

    public boolean isCameraActive() {
        return cameraConfig.active;
    }

    public CameraConfig getCameraConfig() {
        return cameraConfig;
    }

    public boolean isCameraReady() {
        return cameraConfig.ready;
    }

    public void setCameraEnabled(boolean enabled) {
        cameraConfig.enabled = enabled;
    }

    public void setPerfTimestamp(long ts) {
        this.perfConfig.timestamp = ts;
    }

    public PerfConfig getPerfConfig() {
        return perfConfig;
    }
}
