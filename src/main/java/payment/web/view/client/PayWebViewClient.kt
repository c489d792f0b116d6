/*
 * Every URL the page loads passes through the activity's handleUrlLoading. Returning true keeps
 * the WebView from loading it on its own, so the activity alone decides.
 */
package payment.web.view.client

import android.webkit.WebView
import android.webkit.WebViewClient
import com.galravex.pay.wechat.WechatPayWebActivity

/** Hands each address the pay page goes to over to the activity, which loads it or opens the pay app. */
class PayWebViewClient(private val activity: WechatPayWebActivity) : WebViewClient() {
    @Deprecated("Deprecated in Java")
    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        activity.handleUrlLoading(view, url)
        return true
    }
}
