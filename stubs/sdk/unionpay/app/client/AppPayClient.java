/*
 * Stand-in for the UnionPay merchant pay plugin (billing): a payment is handed to the pay app it names
 * (Alipay for type "04") as an intent carrying the order; nothing is paid here, and the cashier learns
 * the result from its server.
 */
package sdk.unionpay.app.client;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class AppPayClient {
    private static AppPayClient instance;
    private final Context context;

    private AppPayClient(Context context) {
        this.context = context;
    }

    public static synchronized AppPayClient getInstance(Context context) {
        if (instance == null || instance.context != context) {
            instance = new AppPayClient(context);
        }
        return instance;
    }

    public void pay(AppPayRequest request) {
        Intent intent = new Intent(Intent.ACTION_VIEW).putExtra("orderInfo", request.orderInfo);
        if ("04".equals(request.type)) {
            intent.setPackage("com.eg.android.AlipayGphone");
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
