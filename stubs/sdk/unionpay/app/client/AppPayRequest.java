/*
 * Stand-in for the UnionPay merchant pay plugin's request: the kind of payment ("04" = Alipay
 * mini-program) and the order the server gave.
 */
package sdk.unionpay.app.client;

public class AppPayRequest {
    public String type = "";
    public String orderInfo = "";
}
