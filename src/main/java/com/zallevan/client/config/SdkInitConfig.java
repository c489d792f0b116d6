/*
 * Holds one shared, mutable set of uploader settings. Every caller of getConfigItem gets the same
 * object, so a change made through it is seen by all.
 */
package com.zallevan.client.config;

/** The uploader's settings (from the SDK's init config; these are the defaults). */
public final class SdkInitConfig {

    public static final class ConfigItem {
        /** Upload rate in kbit/s; 0 = the uploader's own. */
        public int uploadLftsBrKbps = 0;
        /** Retries of a refused submit, and the time between them (ms). */
        public int wssUploadFileRetryCount = 3;
        /**
         * With these defaults, a refused submit is tried up to 3 more times, 1 s apart.
         */
        public long wssUploadFileRetryInterval = 1000;
        /** An upload fails when the cloud phone answers nothing for this long (ms). */
        public long uploadFileTimeoutPeriod = 60000;
        /** Reconnects of the upload socket after it closed, and the time before each (ms). */
        public int uploadRetryCount = 3;
        public long uploadRetryDelayed = 3000;
        /** Free space the cloud phone must keep (bytes), and the space a file needs per byte. */
        public long uploadMinimumAvailableStorage = 50L * 1024 * 1024;
        /**
         * Example: a 100 MB APK counts as needing 250 MB, and a 100 MB file of another kind counts
         * as needing 120 MB.
         */
        public double uploadApkSizeRatio = 2.5;
        public double uploadFileSizeRatio = 1.2;
    }

    private static final ConfigItem ITEM = new ConfigItem();

    public static ConfigItem getConfigItem() {
        return ITEM;
    }
}
