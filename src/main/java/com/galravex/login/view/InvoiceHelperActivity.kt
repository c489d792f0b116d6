/*
 * Reuses WebViewActivity but takes its page from the fixed invoice address instead of the intent's
 * url.
 */
package com.galravex.login.view

import com.galravex.lib.network.net.HttpConstant

/** The invoice helper's web page. */
class InvoiceHelperActivity : WebViewActivity() {
    override fun url(): String = HttpConstant.INVOICE_H5_URL
}
