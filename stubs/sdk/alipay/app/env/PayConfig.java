/*
 * Stand-in for the Alipay SDK's environment switch: the cashier sets the sandbox when the SDK pays in
 * it; the stand-in PayTask names it in its answer.
 */
package sdk.alipay.app.env;

public final class PayConfig {
    public enum PayEnvironment {
        ONLINE, SANDBOX
    }

    public static PayEnvironment environment = PayEnvironment.ONLINE;

    private PayConfig() {
    }
}
