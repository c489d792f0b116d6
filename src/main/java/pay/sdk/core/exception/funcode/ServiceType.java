/*
 * Builds the plugin's two endpoint URLs by joining each path to the base URL of the domain config
 * that HttpConstant.SDK_DOMAIN selects. The base is looked up on every url() call, so a change to
 * SDK_DOMAIN applies to the next URL built.
 */
package pay.sdk.core.exception.funcode;

import com.galravex.lib.network.net.HttpConstant;
import com.galravex.lib.network.net.domain.DomainConfigFactory;
import com.galravex.lib.network.net.domain.DomainType;

import app.plugin.sdk.exception.funcode.TaskProcessor;

/** The NowPay services: the funcode endpoint under the SDK's base address. */
public enum ServiceType implements TaskProcessor {
    REMOTE_SERVICE("/nowpay/funcode"),
    /** the exception-sync endpoint */
    EXCEPTION_SERVICE("/sdk/syncException");

    private final String path;

    ServiceType(String path) {
        this.path = path;
    }

    @Override
    public String url() {
        return DomainConfigFactory.INSTANCE.getDomainConfig(DomainType.Companion.fromValue(HttpConstant.SDK_DOMAIN)).getBaseUrl() + path;
    }
}
