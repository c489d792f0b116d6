/* Stand-in for UnionPay's SE pay-info query callback (the UnionPay SDK is not in the app). */
package com.unionpay;

import android.os.Bundle;

public interface UPQuerySEPayInfoCallback {
    void onResult(String vendorPayName, String vendorPayAliasType, int cardNumber, Bundle result);

    void onError(String vendorPayName, String vendorPayAliasType, String errorCode, String errorDesc);
}
