/*
 * Hosts the cloud-phone web page in a pop-up window anchored to the given activity. Construction
 * inflates the layout, installs a WebViewClient, extends the user agent, registers a JavaScript
 * bridge object and starts loading the first page. loadUrl picks the address from the
 * CloudPhoneState mode flags and then clears both flags, so bind or fail mode applies to one load
 * only. needReload links the client to showPopWindow: handing off a payment link sets it, and the
 * next show reloads the page. The errorMsgTv tap and onHandleCustomerFullScreenExit also call back
 * into the page.
 */
package com.galravex.cloudphone.view

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import com.sq.sdk.cloudgame.CloudSdk
import com.galravex.cloudphone.R
import com.galravex.cloudphone.util.CloudPhoneUrlConstant
import java.util.HashMap
import sdk.storage.CloudPhoneState
import sdk.storage.InnerLog

/**
 * 云手机
 */
class UserCloudPhonePop(var mContext: Context) : BasePopWindow(), View.OnClickListener {

    /**
     * These headers are passed to every loadUrl call made by this class.
     */
    private lateinit var headersMap: HashMap<String, String>

    //获取当前activity
    private var currentActivity: Activity? = null

    //获取webview
    private lateinit var mWebView: CloudPhoneWebView

    init {
        // initView runs during construction, so the page begins loading before the window is first
        // shown, using the CloudPhoneState flags set at that moment.
        initView()
    }

    /**
     * 让云手机初始化拿到缓存的区域id
     */
    private fun initDeviceRegionIdCache(){
        // The region lookup runs on a new background thread on every show and writes
        // CloudPhoneState.regionId when it returns. Nothing waits for it, so readers may still see
        // the previous value for a while.
        try {
            Thread(Runnable {
                val currentDeviceRegionId = CloudSdk.getInstance().getCurrentDeviceRegionId()
                InnerLog.log("SDKCloudPhone", "currentDeviceRegionId==" + currentDeviceRegionId)
                CloudPhoneState.regionId = currentDeviceRegionId.toString()
            }).start()
        } catch (e: Exception) {
        }
    }

    private fun initView() {

        // The headers are filled before loadUrl is first reached at the end of initView.
        headersMap = HashMap()

        //设置Referer
        headersMap["Referer"] = CloudPhoneUrlConstant.referer

        //设置客户端来源
        headersMap["x-client-version"] = "3.0.7"

        val mView = LayoutInflater.from(mContext).inflate(R.layout.cp_pop_user_cloud_phone, null)

        setContentView(mView)

        //webview控件
        mWebView =
            getContentView().findViewById<View>(R.id.userCloudPhoneWeb) as CloudPhoneWebView
        // Tapping the error text calls loadUrl again, which re-runs the mode selection.
        getContentView().findViewById<View>(R.id.errorMsgTv).setOnClickListener(this)

        //设置相关配置
        setWebViewClient()

        //设置UA
        val UA = mWebView.getSettings().getUserAgentString()
        // This appends to the WebView's default user agent instead of replacing it.
        mWebView.getSettings().setUserAgentString(
            "$UA CloudPhone/3.0.7"
        )
        //映射js调用
        mWebView.addJavascriptInterface(SDKCloudPhoneJSObject(), jsObjectName)
        //加载网页
        loadUrl()
    }

    /**
     * 设置cookie
     */
    private fun setCookie() {
        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)
        cookieManager.removeSessionCookie()
        // All existing cookies are wiped before the two values are set for baseUrl, so any earlier
        // session cookie is lost.
        cookieManager.removeAllCookie()
        /* 客户端版本号 */
        cookieManager.setCookie(
            CloudPhoneUrlConstant.baseUrl,
            "x-client-version=3.0.7"
        )
        /* referer */
        cookieManager.setCookie(CloudPhoneUrlConstant.baseUrl, "Referer=" + CloudPhoneUrlConstant.referer)
        // Before Lollipop, cookies are persisted through CookieSyncManager; later versions use
        // flush.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.removeSessionCookie()
            CookieSyncManager.getInstance().sync()
        } else {
            cookieManager.flush()
        }
    }

    /**
     * 设置webview相关
     */
    private fun setWebViewClient() {

        //设置网页加载事件，处理
        mWebView.setWebViewClient(object : WebViewClient() {

            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest
            ): Boolean {
                val url = request.getUrl().toString()
                /*
                对定义的url处理
                 */
                if (url.startsWith("wx.tenpay.com")
                    || url.startsWith("weixin://wap/pay?")
                    || url.startsWith("weixin://dl/business/?")
                ) {
                    // A matching URL is handed to an external app. The pop-up is closed and
                    // needReload is set before the launch, so the next showPopWindow reloads the
                    // page. Returning true keeps the WebView from loading the URL itself.
                    try {
                        dismissPopWindow()
                        needReload = true
                        val intent = Intent("android.intent.action.VIEW", Uri.parse(url))
                        currentActivity?.startActivity(intent)
                    } catch (e: ActivityNotFoundException) {
                        // When no app can handle the intent, the window is already dismissed and
                        // needReload already set; only this toast is added.
                        Toast.makeText(currentActivity, "请安装微信客户端完成支付！", Toast.LENGTH_LONG).show()
                        e.printStackTrace()
                    }
                    return true
                }
                // Every other URL goes to the default handling and loads inside the WebView.
                return super.shouldOverrideUrlLoading(view, request)
            }

            /**
             * 网页加载错误
             */
            override fun onReceivedHttpError(
                view: WebView?,
                request: WebResourceRequest?,
                errorResponse: WebResourceResponse?
            ) {
                super.onReceivedHttpError(view, request, errorResponse)
            }

            /**
             * 网页加载失败
             */
            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                super.onReceivedError(view, request, error)
            }

            //证书无效时取消加载
            override fun onReceivedSslError(
                view: WebView,
                handler: SslErrorHandler,
                error: SslError
            ) {
                // Any certificate error cancels the load, and nothing is shown to the user here.
                handler.cancel()
            }

            override fun shouldInterceptRequest(
                view: WebView?,
                request: WebResourceRequest?
            ): WebResourceResponse? {
                return super.shouldInterceptRequest(view, request)
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                //开始加载时调用
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
            }

        }
        )

    }

    /**
     * 加载url方法
     */
    override fun loadUrl() {
        var url: String? = ""
        // Bind mode wins when both flags are set. A missing guide bean gives an empty string, and
        // that is still passed to loadUrl.
        if (CloudPhoneState.isBindPhoneMode) {
            val mDeviceConsoleGuideDataBean = CloudPhoneState.deviceConsoleGuide
            url = if (mDeviceConsoleGuideDataBean == null) "" else mDeviceConsoleGuideDataBean.bindPhonePageUrl
        } else if (CloudPhoneState.isSdkFailMode) {
            val failGuideBean = CloudPhoneState.showSdkFailGuide
            url = if (failGuideBean == null) "" else failGuideBean.pullSdkFailBindPhonePageUrl
        } else {
            url = CloudPhoneUrlConstant.baseUrl
        }
        // A null page URL from a bean skips loading, and currentShowUrl then keeps its old value.
        url?.let {
            InnerLog.log("SDKCloudPhone", "loadUrl:" + it)
            this@UserCloudPhonePop.mWebView.loadUrl(it, this@UserCloudPhonePop.headersMap)
            currentShowUrl = it
        }
        // Both flags are cleared even when nothing was loaded, so a later reload, for example from
        // errorMsgTv, goes to baseUrl.
        CloudPhoneState.isBindPhoneMode = false
        CloudPhoneState.isSdkFailMode = false

    }

    /**
     * 处理监听
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.errorMsgTv -> {
                //刷新
                loadUrl()
            }

        }
    }

    /**
     * 消耗客户手机全屏退出的回调
     */
    fun onHandleCustomerFullScreenExit() {
        val mTopActivity = CloudPhoneState.activity
        // evaluateJavascript is posted to the UI thread of CloudPhoneState.activity. When that
        // activity is null, the page is not notified.
        mTopActivity?.runOnUiThread(Runnable {
            this.mWebView.evaluateJavascript("javascript:customerFullScreenExit()", null)
        })
    }

    /**
     * 显示弹窗
     */
    override fun showPopWindow(activity: Activity) {
        // A call while the window is visible does nothing, so currentActivity and the WebView
        // context change only on a fresh show.
        if (!this.isShowing) {
            currentActivity = activity

            //给webview设置当前activity
            this.mWebView.setMContext(activity)

            // The window is anchored to the activity's decor view at the left edge, with zero
            // offsets.
            this.showAtLocation(activity.window.decorView, Gravity.LEFT, 0, 0)
            // needReload is cleared before loadUrl runs, so each payment hand-off causes exactly
            // one reload on the next show.
            InnerLog.log("SDKCloudPhone", "showPopWindow:needReload" + needReload)

            initDeviceRegionIdCache()

            //重新加载地址
            if (needReload) {
                //页面标识修改为false
                needReload = false
                //重新加载加载链接
                loadUrl()
            }
        }
    }

}
