package com.galravex.login.view

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import com.galravex.lib.base.view.BaseActivity
import com.galravex.lib.util.GMAppUtil
import com.galravex.lib.util.GMToastUtils
import com.galravex.lib.util.ProxyUtils
import com.galravex.login.widget.CommonWebView
import sdk.login.core.util.UiHelper

class CustomerServiceActivity : BaseActivity() {
    /**
     * 客服链接 可以是QQ连接 也可以是网页链接
     */
    private var url: String? = ""
    private lateinit var mIvBack: ImageView
    private lateinit var mWebView: CommonWebView
    /**
     * Posts the toast from shouldInterceptRequest back to the thread that created this handler,
     * because the WebView calls shouldInterceptRequest off the UI thread.
     */
    private val mHandler = Handler()
    private var installQQ:Boolean=false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(ProxyUtils.getLayout(this,"activity_customer_service_xqhy"))
        installQQ= GMAppUtil.checkAppInstall(this@CustomerServiceActivity, "com.tencent.mobileqq")
        initview()
    }

    private fun initview() {
        mWebView = findViewById(ProxyUtils.getControl(this,"mWebView"))
        mIvBack = findViewById(ProxyUtils.getControl(this,"mIvBack"))
        UiHelper.setClick(mIvBack) {
            finish()
        }
        url = intent.getStringExtra("KEY_URL")
        mWebView.webViewClient = object : WebViewClient() {

            // Every request that is not http or https reaches finish(), even one that matches no
            // branch below. Returning null lets the WebView handle the resource itself.
            override fun shouldInterceptRequest(view: WebView?, url: String): WebResourceResponse? {
                if (url.startsWith("http:")
                        || url.startsWith("https:")) {
                    return super.shouldInterceptRequest(view, url)
                }
                if (!TextUtils.isEmpty(url) && url.startsWith("mqqwpa://im/chat")) {
                    if (installQQ) {
                        //已安装qq
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                    } else {
                        mHandler.post { GMToastUtils.show("未检测到安装QQ") }
                    }
                }
                finish()
                return null
            }

            // Decides by the page currently shown, not by the request. While that page is http or
            // https it returns false and the WebView follows the link. With no page yet, or any
            // other scheme, it returns true and the navigation is blocked.
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                val currentUrl = mWebView.url
                return if (currentUrl != null) {
                    !(currentUrl.startsWith("http:")
                            || currentUrl.startsWith("https:"))
                } else true
            }
        }
        // If the extra is missing, url stays null and nothing loads.
        url?.let { mWebView.loadUrl(it) }
    }

    companion object {
        /**
         * 界面跳转
         */
        fun toAct(activity: Activity, url: String) {
            val intent = Intent(activity, CustomerServiceActivity::class.java)
            intent.putExtra("KEY_URL", url)
            activity.startActivity(intent)
        }
    }
}
