/*
 * Turns on JavaScript and DOM storage. Setting a plain WebViewClient keeps navigation inside this
 * view; without one, the system hands links to a browser app.
 */
package com.galravex.login.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView
import android.webkit.WebViewClient

/** The SDK's web pages (agreements, invoices, customer service): scripts on, links open in place. */
@SuppressLint("SetJavaScriptEnabled")
class CommonWebView(context: Context, attrs: AttributeSet?) : WebView(context, attrs) {
    init {
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        webViewClient = WebViewClient()
    }
}
