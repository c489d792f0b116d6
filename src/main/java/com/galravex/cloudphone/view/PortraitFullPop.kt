/*
 * A full-screen, focusable web popup that forces the host activity into portrait while it is open.
 * showPopWindow records the activity, switches it to portrait, shows the window and loads the URL.
 * It also sets the customer-service portrait flag in SDKConstant to true. When the popup is
 * dismissed, the listener puts the activity back in sensor landscape and clears that flag, but
 * only if the activity is still in portrait. A main-frame load error shows an error label, and
 * tapping the label hides it and reloads the page. The back icon dismisses the popup. The title
 * bar can be shown or hidden through showPopTitle and hidePopTitle.
 */
package com.galravex.cloudphone.view

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.net.http.SslError
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.galravex.cloudphone.R
import com.galravex.lib.constant.SDKConstant

class PortraitFullPop(var mContext: Context) :
    BasePopWindow(), View.OnClickListener {

    private lateinit var mWebView: CloudPhoneWebView
    private lateinit var webBackIv: ImageView
    private lateinit var errorMsgTv: TextView
    private lateinit var titleLayout: RelativeLayout
    /**
     * Assigned only in showPopWindow; the dismiss listener dereferences it with !!, so the popup
     * has to be opened through showPopWindow before it is dismissed.
     */
    private var currentActivity: Activity? = null


    init {
        initView()
    }

    private fun initView() {
        // With clipping disabled, the window may extend past the screen bounds, so a MATCH_PARENT
        // popup can also cover the system bar areas.
        isClippingEnabled = false
        width = MATCH_PARENT
        height = MATCH_PARENT
        // A focusable PopupWindow takes key input, so the back key closes it and runs the dismiss
        // listener below.
        isFocusable = true
        animationStyle = R.style.cpBasicDialogAnim
        LayoutInflater.from(mContext).apply {
            contentView = inflate(R.layout.cp_pop_portrait_full, null)
        }.also {
            mWebView = contentView.findViewById(R.id.portraitFullWeb)
        }
        setWebViewClient()
        mWebView.addJavascriptInterface(
            SDKCloudPhoneJSObject(),
            jsObjectName
        )
        webBackIv = contentView.findViewById(R.id.webBackIv)
        webBackIv.setOnClickListener(this)
        errorMsgTv = contentView.findViewById(R.id.errorMsgTv)
        errorMsgTv.setOnClickListener(this)
        titleLayout = contentView.findViewById(R.id.titleLayout)
        // 关闭时若仍为竖屏则恢复横屏
        setOnDismissListener {
            // Landscape is restored only if the orientation is still the portrait value set in
            // showPopWindow; any other orientation set meanwhile is left untouched.
            if (currentActivity!!.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                currentActivity!!.requestedOrientation =
                    ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                // Kept in step with the true set in showPopWindow, so the flag is true only while
                // this popup holds the activity in portrait.
                SDKConstant.setGameCustomerServiceCurrentPortrait(false)
            }
        }
    }

    /**
     * 设置WebView的监听
     */
    private fun setWebViewClient() {
        mWebView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(webView: WebView?, url: String?) {
                super.onPageFinished(webView, url)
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
                // Only a failed page (not one of its sub-resources) shows the error label. It
                // stays visible until tapped, and onClick then hides it and retries.
                if (request?.isForMainFrame != true) return
                errorMsgTv.visibility = View.VISIBLE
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
     * 显示页面弹窗
     */
    override fun showPopWindow(activity: Activity, url: String) {
        if (isShowing.not()) {
            currentActivity = activity
            mWebView.setMContext(activity)
            // Orientation is switched before the window is shown, so the popup opens in portrait.
            currentActivity!!.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            showAtLocation(
                activity.window.decorView,
                Gravity.CENTER,
                0, 0
            )
            mWebView.loadUrl(url)
            // Set after loading starts and stays true until the dismiss listener resets it.
            SDKConstant.setGameCustomerServiceCurrentPortrait(true)
        }
    }


    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.webBackIv -> {
                dismissPopWindow()
            }
            // The label appears only after a main-frame error; hiding it before the reload means
            // it shows again only if the retry also fails.
            R.id.errorMsgTv -> {
                errorMsgTv.visibility = View.GONE
                loadUrl()
            }
        }
    }

    /**
     * Reloads whatever URL the WebView currently holds rather than the URL passed to
     * showPopWindow, so a retry repeats the page that failed.
     */
    override fun loadUrl() = mWebView.reload()

    /**
     * 显示标题栏
     */
    override fun showPopTitle() {
        titleLayout.visibility = View.VISIBLE
    }

    /**
     * 隐藏标题栏
     */
    override fun hidePopTitle() {
        titleLayout.visibility = View.GONE
    }
}
