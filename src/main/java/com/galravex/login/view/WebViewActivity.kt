/*
 * Shows one page in a CommonWebView. The address comes from url(), which subclasses may override,
 * and the back arrow steps back through the page history before it closes the screen.
 */
package com.galravex.login.view

import android.os.Bundle
import android.widget.ImageView
import com.galravex.lib.base.view.BaseActivity
import com.galravex.lib.util.ProxyUtils
import com.galravex.login.widget.CommonWebView

/** A web page of the SDK, such as an agreement: the intent's "url". */
open class WebViewActivity : BaseActivity() {
    private lateinit var webView: CommonWebView

    /**
     * This is null when the intent has no url extra, and onCreate then loads nothing.
     */
    open fun url(): String? = intent.getStringExtra("url")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(ProxyUtils.getLayout(this, "activity_xqhy_webview"))
        webView = findViewById(ProxyUtils.getControl(this, "webView"))
        val back: ImageView = findViewById(ProxyUtils.getControl(this, "iv_back"))
        back.setOnClickListener { if (webView.canGoBack()) webView.goBack() else finish() }
        url()?.let { webView.loadUrl(it) }
    }
}
