package com.galravex.login.view

import android.os.Bundle
import android.widget.ImageView
import com.galravex.lib.base.view.BaseActivity
import com.galravex.lib.util.ProxyUtils
import com.galravex.login.widget.CommonWebView

/** A web page of the SDK, such as an agreement: the intent's "url". */
open class WebViewActivity : BaseActivity() {
    private lateinit var webView: CommonWebView

    open fun url(): String? = intent.getStringExtra("url")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(ProxyUtils.getLayout(this, "activity_xqhy_webview"))
        webView = findViewById(ProxyUtils.getControl(this, "webView"))
        findViewById<ImageView>(ProxyUtils.getControl(this, "iv_back")).setOnClickListener { onBackPressed() }
        url()?.let { webView.loadUrl(it) }
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        if (webView.canGoBack()) webView.goBack() else finish()
    }
}
