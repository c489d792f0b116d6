/*
 * Stand-in for the AppLog (ByteDance/Volcengine attribution) SDK: its default endpoints. The hosts are
 * the SDK's base address setting (HttpConstant.SDK_BASE_URL), which the start and the tests point at
 * the stand-in server.
 */
package tracker.applog.config;

import com.galravex.lib.network.net.HttpConstant;

public final class TiktokDefaults {
    public static final UriConfig defaultConfig = new UriConfig();

    private TiktokDefaults() {
    }

    public static final class UriConfig {
        public String getRegisterUri() {
            return HttpConstant.SDK_BASE_URL + "/service/2/device_register/";
        }

        public String getSendUri() {
            return HttpConstant.SDK_BASE_URL + "/service/2/app_log/";
        }
    }
}
