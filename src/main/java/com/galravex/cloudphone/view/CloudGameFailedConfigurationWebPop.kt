/*
 * Shows a full-width, centred popup holding a transparent web view, loads a given URL into it and
 * gives the page a JavaScript bridge object. The window uses the application-attached dialog
 * layout type. The constructor sets up the window, inflates the layout and installs a web client.
 * showPopWindow then hands over the activity, shows the window and loads the URL. Load errors go
 * to the default handling and leave the popup open, while certificate errors cancel the request.
 */
package com.galravex.cloudphone.view

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import android.net.http.SslError
import android.view.Gravity
import android.view.LayoutInflater
import android.view.WindowManager
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout

import androidx.core.widget.PopupWindowCompat

import com.galravex.cloudphone.R

import sdk.storage.InnerLog

class CloudGameFailedConfigurationWebPop(var activity: Activity) : BasePopWindow() {
    init {
        initView()
    }

    private lateinit var mWebView: CloudPhoneWebView

    private fun initView() {
        //设置裁剪
        this.isClippingEnabled = true
        //设置动画
        this.animationStyle = R.style.cpBasicDialogAnim
        //设置窗口类型
        PopupWindowCompat.setWindowLayoutType(this, WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG)
        //设置宽度
        this.width = FrameLayout.LayoutParams.MATCH_PARENT
        this.contentView =
            LayoutInflater.from(activity)
                .inflate(R.layout.cp_pop_game_failed_web_configuration, null)
        mWebView = contentView.findViewById<CloudPhoneWebView>(R.id.gameWebFailed)
        //设置背景透明
        mWebView.setBackgroundColor(Color.TRANSPARENT)
        setWebViewClient()
        // The bridge is registered before the first load, so the page loaded in showPopWindow can
        // call it under jsObjectName.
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
                // Errors only get the default handling; unlike the afk popup, a failed main-frame
                // load does not dismiss this one.
                super.onReceivedError(view, request, error)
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
                // Every certificate error rejects the request, and nothing here dismisses the
                // popup.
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
        // Calls while the popup is visible are ignored, so the current page is kept.
        if (isShowing) {
            return
        }
        mWebView.setMContext(activity)
        // The window is on screen before loadUrl starts, and the URL is logged under the
        // SDKCloudPhone tag in between.
        this.showAtLocation(activity.window.decorView, Gravity.CENTER, 0, 0)
        InnerLog.log("SDKCloudPhone", "showPopWindow:$url")
        mWebView.loadUrl(url)
    }
}
