/*
 * getCode returns the constant's payChannelType string as is; there is no reverse lookup from code
 * to constant.
 */
package app.plugin.sdk.exception.funcode;

/** payChannelType codes of the channels that come as sub-packages. */
public enum PayChannel {
    UPMP("11"),
    BAIDU_PAY("15"),
    QQ_PAY("25");

    private final String code;

    PayChannel(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
