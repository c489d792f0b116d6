/*
 * Turns messages posted to the query's handler into results for a PrilaTorQuery: a completed
 * query's Bundle (what 4000), a failure (what 1) or a timeout (what 4). The success and failure
 * branches first remove any pending what-4 message, so the timeout does not also report, while the
 * timeout branch clears the query's callback. Outcomes go out through notifyResult or, when cards
 * are found, straight to the callback's onResult.
 */
package app.prilator.query;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.unionpay.UPQuerySEPayInfoCallback;
import com.unionpay.UPSEInfoResp;
import com.unionpay.utils.UPUtils;

public final class PrilaTorInfoHandler implements Handler.Callback {
    public final PrilaTorQuery query;

    public PrilaTorInfoHandler(PrilaTorQuery query) {
        this.query = query;
    }

    /**
     * Always returns false, so the Handler's own handleMessage still runs for every message.
     */
    @Override
    public final boolean handleMessage(Message msg) {
        if (msg.what == 1) {
            this.query.handler.removeMessages(4);
            int code = msg.arg1;
            String vendorPayNote = (String) msg.obj;
            // Only arg1 4000 reports here; any other arg1 produces no result.
            if (code == 4000) {
                // the query itself failed: report as not supported
                this.query.notifyResult(this.query.vendorPayName, this.query.vendorPayAliasType,
                        UPSEInfoResp.ERROR_NOT_SUPPORT, vendorPayNote);
            }
        } else if (msg.what == 4) {
            int code = msg.arg1;
            if(code == 4000) {
                // query timed out
                this.query.notifyResult(this.query.vendorPayName, this.query.vendorPayAliasType,
                        UPSEInfoResp.ERROR_NOT_SUPPORT, UPSEInfoResp.ERROR_TIMEOUT);
            }
            // Cleared for every timeout message, whatever arg1 holds.
            this.query.callback = null;
        } else if (msg.what == 4000) {
            this.query.handler.removeMessages(4);
            Bundle result = (Bundle) msg.obj;
            this.query.vendorPayName = result.getString("vendorPayName");
            this.query.vendorPayAliasType = result.getString("vendorPayAliasType");
            int  vendorPayStatus = result.getInt("vendorPayStatus");
            String vendorPayNote = result.getString("errorDesc");
            // Defaults to 0 when the Bundle has no cardNumber, which with status 0 leads to the
            // card number 0 result.
            int cardNumber = result.getInt("cardNumber", 0);
            if(!TextUtils.isEmpty(this.query.vendorPayAliasType)
                && this.query.context != null) {
                UPUtils.saveString(this.query.context,
                        this.query.vendorPayAliasType, "se_type");
            }
            // Status is checked first: 1 gives ERROR_NOT_READY, any other nonzero value such as 3
            // gives ERROR_NOT_SUPPORT with errorDesc, and only status 0 looks at cardNumber.
            if(vendorPayStatus != 0) {
                if(vendorPayStatus == 1)
                    this.query.notifyResult(this.query.vendorPayName, this.query.vendorPayAliasType,
                            UPSEInfoResp.ERROR_NOT_READY, "not ready");
                else
                    this.query.notifyResult(this.query.vendorPayName, this.query.vendorPayAliasType,
                            UPSEInfoResp.ERROR_NOT_SUPPORT, vendorPayNote);

            } else if (cardNumber > 0) {
                // Name and alias are copied into locals before reset(), so onResult gets this
                // Bundle's values; for example, status 0 with cardNumber 2 calls onResult(name,
                // alias, 2, result).
                String payName = this.query.vendorPayName;
                String aliasType = this.query.vendorPayAliasType;
                this.query.reset();
                UPQuerySEPayInfoCallback callback = this.query.callback;
                if (callback != null) {
                    callback.onResult(payName, aliasType, cardNumber, result);
                }
                return false;

            } else {
                this.query.notifyResult(this.query.vendorPayName, this.query.vendorPayAliasType,
                        UPSEInfoResp.ERROR_NOT_READY, "card number 0");

            }
        }
        return false;
    }
}
