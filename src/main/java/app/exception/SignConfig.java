/*
 * signKey is a mutable static that callers assign at runtime; syncUrl asks
 * ServiceType.EXCEPTION_SERVICE for its url on every call.
 */
package app.exception;

import pay.sdk.core.exception.funcode.ServiceType;

/** The key the plugin signs its uploads with and checks answers by, and the exception-sync address. */
public final class SignConfig {
    /** the merchant's key shared with the NowPay server (a setting; none shipped) */
    public static String signKey = "";

    private SignConfig() {
    }

    public static String syncUrl() {
        return ServiceType.EXCEPTION_SERVICE.url();
    }
}
