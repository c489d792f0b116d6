/*
 * Stand-in for the Alipay SDK's result of an H5 cashier address it took over (the stand-in PayTask
 * takes none over).
 */
package payment.alipay.sdk.result;

public class AlipayH5Result {
    public String resultCode = "";
    public String returnUrl = "";
}
