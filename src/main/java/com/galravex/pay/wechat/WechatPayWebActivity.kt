/*
 * Shows a payment page in a WebView and routes its navigations to the right place. onCreate loads
 * the URL from the "URL" extra. When a "referer" extra is given, it sends only that value's scheme
 * and host as the Referer header. handleUrlLoading sends mclient.alipay.com pages to the Alipay
 * SDK interceptor. It opens weixin pay or business links and alipays: links in an outside app
 * through ACTION_VIEW, then closes this screen. Every other URL loads in the WebView itself.
 */
package com.galravex.pay.wechat

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.webkit.WebSettings
import android.webkit.WebView

import com.alipay.sdk.app.PayTask
import com.galravex.lib.base.view.BaseActivity
import com.galravex.lib.util.GMToastUtils
import com.galravex.lib.util.ProxyUtils

import java.net.URL
import java.util.HashMap

import payment.alipay.sdk.result.AlipayH5Result
import payment.web.view.client.PayWebViewClient

/**
 * 微信支付容器
 */
class WechatPayWebActivity : BaseActivity() {
    /**
     * WebView容器
     */
    lateinit var webView: WebView


    /**
     * Walks back through the WebView history first, so back from a redirected pay page returns to
     * the earlier page instead of closing the screen.
     */
    override fun onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            super.onBackPressed()
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        webView = GMPayWebView(this)
        val settings = webView.settings
        settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        settings.allowFileAccess = true
        settings.domStorageEnabled = true
        settings.loadsImagesAutomatically = true
        settings.javaScriptEnabled = true
        webView.webViewClient = PayWebViewClient(this)

        val payUrl = intent.getStringExtra("URL")
        val referer = intent.getStringExtra("referer")


        if (!TextUtils.isEmpty(referer)) {
            var refererDomain: String? = null
            try {
                val url = URL(referer)
                refererDomain = url.protocol + "://" + url.host
            } catch (e: Exception) {
                // A referer that does not parse closes the screen with a failure toast, and
                // refererDomain stays null so nothing is loaded.
                finish()
                GMToastUtils.show(getString(ProxyUtils.getString(this, "xqhy_pay_fail")))
                e.printStackTrace()
            }

            if (!TextUtils.isEmpty(refererDomain)) {
                val headers = HashMap<String, String>()
                headers["Referer"] = refererDomain!!
                webView.loadUrl(payUrl, headers)
                // The content view is set only after a load starts, so a failed referer never
                // shows the WebView.
                setContentView(webView)
            }
        } else {
            webView.loadUrl(payUrl)
            setContentView(webView)
        }
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }

    fun handleUrlLoading(view: WebView, url: String) {
        if (url.startsWith("http://mclient.alipay.com")
            || url.startsWith("https://mclient.alipay.com")
        ) {
            val alipayTask = PayTask(this@WechatPayWebActivity)
            // The call returns whether the SDK takes over this URL. When it does not, the WebView
            // loads the URL as a normal page.
            val intercepted = alipayTask.payInterceptorWithUrl(
                url, true
            ) { result -> onPayInterceptorResult(result) }

            if (!intercepted) {
                view.loadUrl(url)
            }
        } else if (url.startsWith("weixin://wap/pay?") || url.startsWith("weixin://dl/business/?")) {
            Log.d("WechatPayWebActivity", "urlLoading,2")
            val wxIntent = Intent()
            wxIntent.action = Intent.ACTION_VIEW
            wxIntent.data = Uri.parse(url)
            startActivity(wxIntent)
            finish()
        } else if (url.startsWith("alipays:")) {
            // getPackageInfo throws NameNotFoundException when the Alipay package is not
            // installed. In that case the alipays: URL is neither opened nor loaded.
            var isAlipayPresent: Boolean
            try {
                packageManager.getPackageInfo("com.eg.android.AlipayGphone", 0)
                isAlipayPresent = true
            } catch (e: PackageManager.NameNotFoundException) {
                isAlipayPresent = false
            }

            if (isAlipayPresent) {
                val alipayIntent = Intent()
                alipayIntent.action = Intent.ACTION_VIEW
                alipayIntent.data = Uri.parse(url)
                startActivity(alipayIntent)
                finish()
            }
        } else {
            Log.d("WechatPayWebActivity", "urlLoading,4")
            view.loadUrl(url)
        }

    }

    // alipay sdk check 代码块执行完后，触发的回调，其中的result参数就是支付宝的同步处理结果。
    private fun onPayInterceptorResult(result: AlipayH5Result?) {
        finish()
    }


    companion object {
        const val defaultCode = 0
    }
}
