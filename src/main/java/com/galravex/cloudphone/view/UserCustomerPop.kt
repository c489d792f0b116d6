/*
 * Shows the SDK customer-center web page in a full-screen popup over the given activity, and keeps
 * the activity in portrait while the popup is open. The constructor builds the whole view,
 * attaches the web client and the JavaScript bridge, and starts the first page load before the
 * popup is ever shown. showPopWindow records the activity, switches it to portrait, shows the
 * popup and reloads the page when the inherited needReload flag asks for it. On dismiss, the
 * listener puts the activity back to sensor landscape. The shared SDKConstant portrait flag is
 * kept in step with the orientation at each of these points.
 */
package com.galravex.cloudphone.view

import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.net.http.SslError
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.RelativeLayout

import com.galravex.cloudphone.R
import com.galravex.cloudphone.SDKCloudPhoneManager
import com.galravex.lib.constant.SDKConstant

import sdk.storage.CloudPhoneState

/**
* 应用内的 sdk 客户中心
*
*/

class UserCustomerPop(var mContext: Context) : BasePopWindow(), View.OnClickListener {
    private lateinit var mWebView: CloudPhoneWebView

    private lateinit var titleLayout: RelativeLayout

    private lateinit var webBackIv: ImageView

    /**
     * Set only in showPopWindow. The dismiss listener dereferences it with !!, so a dismiss must
     * come after a show.
     */
    private var currentActivity: Activity? = null

    init {
        // Because initView runs here, construction alone starts loading the page from the stored
        // login result.
        initView()
    }

    private fun initView() {
        //窗口不随 Pop 的弹出而偏移
        isClippingEnabled = false
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.MATCH_PARENT
        isFocusable = true
        animationStyle = R.style.cpBasicDialogAnim
        contentView = LayoutInflater.from(mContext)
            .inflate(R.layout.cp_pop_user_customer, null)
        mWebView = contentView.findViewById(R.id.userCustomerWeb)
        setWebViewClient()
        // Lets scripts on the loaded page call into SDKCloudPhoneJSObject under the inherited
        // jsObjectName.
        mWebView.addJavascriptInterface(SDKCloudPhoneJSObject(), jsObjectName)
        webBackIv = contentView.findViewById(R.id.webBackIv)
        webBackIv.setOnClickListener(this)
        contentView.findViewById<View>(R.id.errorMsgTv).setOnClickListener(this)
        titleLayout = contentView.findViewById(R.id.titleLayout)
        loadUrl()
        // Restores landscape only if the activity is still portrait at dismiss time, so an
        // orientation changed elsewhere in the meantime is left alone.
        setOnDismissListener {
            if (currentActivity!!.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                currentActivity!!.requestedOrientation =
                    ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                SDKConstant.gameCustomerServiceCurrentPortrait = false
            }
        }
        // Stays 0 when the platform dimen is not found, which collapses the placeholder to zero
        // height.
        var statusBarHeight = 0
        //获取 status_bar_height 资源的 ID
        val resourceId: Int =
            mContext.resources.getIdentifier("status_bar_height", "dimen", "android")
        if (resourceId > 0) {
            statusBarHeight =
                mContext.resources.getDimensionPixelSize(resourceId)
        }
        // The popup is not clipped, so this placeholder, sized to the status bar height, keeps the
        // content from sitting under the status bar.
        contentView.findViewById<View>(R.id.statusBarPlaceholder).also {
            val layoutParams = it.layoutParams
            layoutParams.height = statusBarHeight
        }
    }

    private fun setWebViewClient() {
        mWebView.webViewClient = object : WebViewClient() {
            // Each override except the SSL one only defers to the default WebViewClient behaviour.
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
                //证书校验失败时中止加载
                handler.cancel()
            }

            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest): Boolean {
                return super.shouldOverrideUrlLoading(view, request)
            }
        }
    }

    override fun hidePopTitle() {
        titleLayout.visibility = View.GONE
    }

    /**
     * Loads nothing when there is no login result. When a login result exists, h5CustomerUrl is
     * asserted non-null, and the same URL is stored in currentShowUrl.
     */
    override fun loadUrl() {
        val loginResult = CloudPhoneState.loginResultBean
        if (loginResult != null) {
            mWebView.loadUrl(loginResult.h5CustomerUrl!!)
            currentShowUrl = loginResult.h5CustomerUrl!!
        }
    }

    override fun onClick(v: View?) {
        when(v?.id) {
            R.id.webBackIv -> {
                dismissPopWindow()
                SDKCloudPhoneManager.onHandleCustomerFullScreenExit()
            }
            // Tapping the error text retries the same load.
            R.id.errorMsgTv -> {
                loadUrl()
            }
        }
    }

    override fun showPopTitle() {
        titleLayout.visibility = View.VISIBLE
    }

    override fun showPopWindow(activity: Activity) {
        // Repeated calls while the popup is already visible do nothing, including the orientation
        // change.
        if (!isShowing) {
            currentActivity = activity
            mWebView.mContext = activity
            currentActivity!!.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            showAtLocation(
                activity.window.decorView,
                Gravity.CENTER,
                0,
                0
            )

            // The reload request is consumed, so it causes at most one extra load per request.
            if (needReload) {
                needReload = false
                loadUrl()
            }
            SDKConstant.gameCustomerServiceCurrentPortrait = true
        }
    }
}
