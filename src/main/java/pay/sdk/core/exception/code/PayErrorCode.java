/*
 * Fixed codes PE001 to PE012, each paired with a message that getMessage returns unchanged.
 * Callers identify a code by its constant name, not by its message text.
 */
package pay.sdk.core.exception.code;

/** The plugin's error codes with their messages. */
public enum PayErrorCode {
    PE001("支付插件未初始化"),
    PE002("网络连接出错"),
    PE003("支付参数错误"),
    PE004("支付失败"),
    PE005("订单初始化失败"),
    PE006("获取支付凭证失败"),
    PE007("签名验证失败"),
    PE008("支付超时"),
    PE009("支付客户端未安装"),
    PE010("支付结果未知"),
    PE011("动态库加载失败"),
    PE012("未添加该支付渠道子包");

    private final String message;

    PayErrorCode(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
