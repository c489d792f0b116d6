/* Stand-in for the AppLog (ByteDance/Volcengine attribution) SDK: its init config. */
package tracker.applog;

import tracker.applog.config.TiktokDefaults;

public final class TiktokInitParams {
    public final String appId;
    public final String channel;
    public TiktokDefaults.UriConfig config;
    public LogCallback callback;
    public boolean enableDebug, enableLog, enableEncrypt, enableAutoTrack, enableDeviceId;
    public String dbName;

    public TiktokInitParams(String appId, String channel) {
        this.appId = appId;
        this.channel = channel;
    }
}
