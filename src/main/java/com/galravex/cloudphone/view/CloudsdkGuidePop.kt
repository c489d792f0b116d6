/*
 * A bottom-styled popup that loads an exit-guide page into a WebView and reveals it only once a
 * page has fully loaded. showPopWindow stores the URL, shows the window, then calls loadUrl().
 * loadUrl() clears isError and hides the WebView before it loads. The WebViewClient then reaches
 * one of two outcomes. On success, onPageFinished reveals the page, bumps the stored show count in
 * ExitGuidePrefs and calls SDKCloudPhoneManager.showExitGuidePopExport(). On a main-frame failure,
 * onReceivedError reports false to the callback and dismisses the popup. Both outcomes clear
 * CloudPhoneState.needExitGuide, so each load can lead to at most one counted showing.
 */
package com.galravex.cloudphone.view

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Bitmap
import android.net.http.SslError
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import com.galravex.cloudphone.R
import com.galravex.cloudphone.SDKCloudPhoneManager
import com.galravex.cloudphone.callback.CloudExitGuideCallback
import sdk.storage.CloudPhoneState
import sdk.storage.ExitGuidePrefs
import sdk.storage.InnerLog
import sdk.common.util.DensityUtil

/**
 * SDK退出弹窗样式
 */
class CloudsdkGuidePop(var activity: Activity, var cloudExitGuideCallback: CloudExitGuideCallback) :
    BasePopWindow() {
    private lateinit var mWebView: CloudPhoneWebView
    private lateinit var errorMsgTv: TextView
    /**
     * URL saved by showPopWindow and loaded again by every loadUrl() call; while it is null or
     * empty, loadUrl() only resets state and loads nothing.
     */
    private var loadUrl: String? = null

    private var currentActivity: Activity? = null


    init {
        initView()
    }

    private fun initView() {
        isClippingEnabled = true
        animationStyle = R.style.popCPBottomStyle
        isOutsideTouchable = false
        isFocusable = false
        width = DensityUtil.dp2px(380f)
        height = DensityUtil.dp2px(300f)
        LayoutInflater.from(activity).apply {
            contentView = inflate(R.layout.cp_pop_user_guide, null)
        }.also {
            mWebView = contentView.findViewById(R.id.userCloudGuideWeb)
            errorMsgTv = contentView.findViewById(R.id.errorMsgTv)
        }

        // The page starts hidden and only onPageFinished makes it visible, so a half-loaded or
        // failed page is never shown.
        mWebView.visibility = View.GONE

        // A colour value of 0 is fully transparent, so the popup background shows through wherever
        // the page does not paint.
        mWebView.setBackgroundColor(0)

        setWebViewClient()
        //设置WebView的js调用名称
        mWebView.addJavascriptInterface(
            SDKCloudPhoneJSObject(),
            jsObjectName
        )
    }

    /**
     * 设置WebView的客户端监听
     */
    private fun setWebViewClient() {
        mWebView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(webView: WebView?, url: String?) {
                super.onPageFinished(webView, url)
                // isError is set only by a main-frame failure, so a page that failed still reaches
                // onPageFinished but is neither shown nor counted.
                if (!isError) {
                    // needExitGuide works as a one-shot gate: clearing it here means later
                    // onPageFinished calls from redirects or in-page navigation do not reveal or
                    // count again.
                    if (CloudPhoneState.needExitGuide) {
                        InnerLog.log("SDKCloudPhone", "网页加载完成:$url")
                        CloudPhoneState.needExitGuide = false
                        mWebView.visibility = View.VISIBLE
                        // 记录展示次数
                        ExitGuidePrefs.setShowTime(
                            activity,
                            ExitGuidePrefs.getShowTime(activity) + 1
                        )
                        SDKCloudPhoneManager.showExitGuidePopExport()
                    }
                }
            }



            override fun onPageStarted(webView: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(webView, url, favicon)
            }

            @SuppressLint("MissingSuperCall")
            override fun onReceivedError(
                webView: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                super.onReceivedError(webView, request, error)
                // This callback also fires for a failed sub-resource, which leaves the page shown;
                // a failed page closes the pop and blocks the later onPageFinished.
                if (request?.isForMainFrame != true) return
                isError = true
                CloudPhoneState.needExitGuide = false
                InnerLog.log("SDKCloudPhone", "网页加载失败")
                cloudExitGuideCallback.isShowPop(false)
                dismissPopWindow()
            }

            @SuppressLint("MissingSuperCall")
            override fun onReceivedHttpError(
                webView: WebView?,
                request: WebResourceRequest?,
                errorResponse: WebResourceResponse?
            ) {
                super.onReceivedHttpError(webView, request, errorResponse)
            }

            override fun shouldOverrideUrlLoading(
                webView: WebView?,
                request: WebResourceRequest
            ): Boolean {
                // Records the URL of each navigation the page starts; returning the default result
                // lets the WebView load it itself.
                mainUrl = request.url.toString()
                return super.shouldOverrideUrlLoading(webView, request)
            }

            @SuppressLint("MissingSuperCall")
            override fun onReceivedSslError(
                webView: WebView,
                sslErrorHandler: SslErrorHandler,
                sslError: SslError
            ) {
                // 证书校验失败时取消加载
                sslErrorHandler.cancel()
            }
        }
    }

    /**
     * Most recent URL seen in shouldOverrideUrlLoading.
     */
    private var mainUrl = ""
    /**
     * Set by a main-frame load error and reset by loadUrl() before each new load.
     */
    private var isError = false

    /**
     * 强制加载URL网页
     *
     */
    override fun loadUrl() {
        // Reset first so that a failure from an earlier load cannot suppress onPageFinished for
        // this one.
        isError = false
        mWebView.visibility = View.GONE
        if (!TextUtils.isEmpty(loadUrl)) {
            mWebView.loadUrl(loadUrl!!)
        }
    }

    /**
     * Ignored while already showing. The window is displayed before loading starts, so the WebView
     * stays hidden inside a visible popup until the page finishes.
     */
    override fun showPopWindow(activity: Activity, url: String) {
        if (isShowing.not()) {
            currentActivity = activity
            mWebView.setMContext(activity)
            loadUrl = url
            showAtLocation(
                activity.window.decorView,
                Gravity.CENTER,
                0, 0
            )
            loadUrl()
        }
    }



}
