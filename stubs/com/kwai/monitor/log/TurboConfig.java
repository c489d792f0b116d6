/* Stand-in for the Kuaishou ad-monitor SDK (Kwai TurboAgent): the config its builder makes. */
package com.kwai.monitor.log;

import android.content.Context;

/**
 * Chained builder setters fill one held config; build returns that same instance on every call,
 * not a copy.
 */
public final class TurboConfig {
    public final Context context;
    public String appId, appName, appChannel;
    public boolean enableDebug;

    private TurboConfig(Context context) {
        this.context = context;
    }

    public static final class TurboConfigBuilder {
        private final TurboConfig config;

        private TurboConfigBuilder(Context context) {
            config = new TurboConfig(context);
        }

        public static TurboConfigBuilder create(Context context) {
            return new TurboConfigBuilder(context);
        }

        public TurboConfigBuilder setAppId(String v) { config.appId = v; return this; }

        public TurboConfigBuilder setAppName(String v) { config.appName = v; return this; }

        public TurboConfigBuilder setAppChannel(String v) { config.appChannel = v; return this; }

        public TurboConfigBuilder setEnableDebug(boolean v) { config.enableDebug = v; return this; }

        public TurboConfig build() { return config; }
    }
}
