/*
 * Shows a full-width, centred popup holding a transparent web view that loads a given URL and
 * gives the page a JavaScript bridge object. The constructor inflates the layout, sets up the
 * window and installs the web client once. After that, showPopWindow hands over the activity,
 * shows the window and loads the URL, in that order. A failed main-frame load dismisses the popup,
 * while certificate errors cancel the request without dismissing it.
 */
package com.galravex.cloudphone.view

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import android.net.http.SslError
import android.view.Gravity
import android.view.LayoutInflater
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout

import com.galravex.cloudphone.R

import sdk.storage.InnerLog

class CloudGameAfkWebPop(var activity: Activity) : BasePopWindow() {
    /**
     * initView runs from init, so mWebView is assigned before any other method can read it;
     * reading it earlier would throw.
     */
    init {
        initView()
    }

    private lateinit var mWebView: CloudPhoneWebView

    private fun initView() {
        //设置裁剪
        this.isClippingEnabled = true
        //设置动画
        this.animationStyle = R.style.popCPUpStyle
        //设置popWindow外部可触摸
        this.isOutsideTouchable = true
        //设置popWindow弹出窗体是可聚焦的
        this.isFocusable = true
        //设置宽度
        this.width = FrameLayout.LayoutParams.MATCH_PARENT
        this.contentView =
            LayoutInflater.from(activity)
                .inflate(R.layout.cp_pop_game_failed_web_configuration, null)
        mWebView = contentView.findViewById<CloudPhoneWebView>(R.id.gameWebFailed)
        //设置背景透明
        mWebView.setBackgroundColor(Color.TRANSPARENT)
        setWebViewClient()
        // The bridge is registered before any load, so scripts on the first page loaded by
        // showPopWindow can reach it under jsObjectName.
        mWebView.addJavascriptInterface(SDKCloudPhoneJSObject(), jsObjectName)
    }

    private fun setWebViewClient() {
        mWebView.setWebViewClient(object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
            }

            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                super.onReceivedError(view, request, error)
                // Called for every failed request, including subresources; only a failed page
                // dismisses the popup.
                if (request?.isForMainFrame == true) dismissPopWindow()
            }

            override fun onReceivedHttpError(
                view: WebView?,
                request: WebResourceRequest?,
                errorResponse: WebResourceResponse?
            ) {
                super.onReceivedHttpError(view, request, errorResponse)
            }

            override fun onReceivedSslError(
                view: WebView,
                handler: SslErrorHandler,
                error: SslError
            ) {
                // Every certificate error rejects the request, and this path itself does not
                // dismiss the popup, unlike a main-frame onReceivedError.
                handler.cancel()
            }

            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest
            ): Boolean {
                return super.shouldOverrideUrlLoading(view, request)
            }
        })
    }

    override fun showPopWindow(activity: Activity, url: String) {
        // A second call while the popup is visible is ignored, so the page loaded first stays in
        // place.
        if (isShowing) {
            return
        }
        // The web view gets the activity passed to this call, which need not be the one given to
        // the constructor.
        mWebView.setMContext(activity)
        // The window is placed at the centre of the activity's decor view before loadUrl, so it is
        // already on screen while the page loads.
        this.showAtLocation(activity.window.decorView, Gravity.CENTER, 0, 0)
        InnerLog.log("SDKCloudPhone", "showPopWindow:$url")
        mWebView.loadUrl(url)
    }
}
