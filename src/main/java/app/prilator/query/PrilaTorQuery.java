/*
 * Holds one pay-info query's state: the callback, the vendor pay name and alias type, and a
 * Handler. The Handler runs on the main looper, so PrilaTorInfoHandler handles its messages on the
 * main thread. notifyResult() ends the query by resetting it, then calling the callback.
 */
package app.prilator.query;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.unionpay.UPQuerySEPayInfoCallback;

/**
 * A UnionPay SE pay-info query: its answer and timeout arrive as messages on handler (handled by
 * PrilaTorInfoHandler), and the result goes to the callback.
 */
public final class PrilaTorQuery {
    public final Handler handler;
    public final Context context;
    public UPQuerySEPayInfoCallback callback;
    public String vendorPayName;
    public String vendorPayAliasType;

    public PrilaTorQuery(Context context, UPQuerySEPayInfoCallback callback) {
        this.context = context;
        this.callback = callback;
        this.handler = new Handler(Looper.getMainLooper(), new PrilaTorInfoHandler(this));
    }

    public void notifyResult(String payName, String aliasType, String code, String desc) {
        // Read before reset() so the call below uses the callback in place when the result came;
        // reset() leaves callback set.
        UPQuerySEPayInfoCallback cb = callback;
        reset();
        if (cb != null) {
            cb.onError(payName, aliasType, code, desc);
        }
    }

    public void reset() {
        // Drops pending messages whose what is 4, so none of them reaches the handler after the
        // query has ended.
        handler.removeMessages(4);
        vendorPayName = null;
        vendorPayAliasType = null;
    }
}
