/* Stand-in for UnionPay's SE pay-info error codes (the UnionPay SDK is not in the app). */
package com.unionpay;

public final class UPSEInfoResp {
    public static final String ERROR_NOT_SUPPORT = "01";
    public static final String ERROR_NOT_READY = "02";
    public static final String ERROR_TIMEOUT = "04";

    private UPSEInfoResp() {
    }
}
