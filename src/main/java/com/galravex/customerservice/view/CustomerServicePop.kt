package com.galravex.customerservice.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.galravex.customerservice.R

/**
 * 客服中心弹出窗口
 */
class CustomerServicePop(var mContext: Context) : BasePopWindow(), View.OnClickListener {

    private lateinit var mWebView: CustomerServiceWebView
    private var currentIsFullScreen: Boolean = false
    private lateinit var popTitleLayout: RelativeLayout
    private lateinit var stopSessionTv: TextView
    private lateinit var backIcon: ImageView
    private var currentActivity: Activity? = null
    private lateinit var topBgView: View

    init {
        initView()
    }


    private fun initView() {
        val inflater = LayoutInflater.from(mContext)

        val popupView = inflater.inflate(R.layout.sdk_pop_customer_service, null, false)

        contentView = popupView

        popTitleLayout = contentView.findViewById(R.id.popTitleLayout)
        stopSessionTv = contentView.findViewById(R.id.stopSessionTv)
        backIcon = contentView.findViewById(R.id.backIcon)
        topBgView = contentView.findViewById(R.id.topBgView)

        stopSessionTv.setOnClickListener(this)
        backIcon.setOnClickListener(this)
        topBgView.setOnClickListener(this)

        mWebView = contentView.findViewById(R.id.customerServiceWeb)

        // Registered once, at construction, so every page this WebView loads can use the bridge.
        mWebView.addJavascriptInterface(SDKCustomerServiceJSObject(), jsObjectName)
    }


    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.stopSessionTv -> {
                onHandleStopSession(currentActivity, mWebView)
            }
            R.id.backIcon, R.id.topBgView -> {
                dismiss()
            }
        }
    }


    /**
     * 显示PopWindow
     * @param customerServiceUrl 客服中心url
     * @param isFullScreen       true 显示全屏幕客服中心,false 底部半屏幕显示客服中心 默认全屏幕 可缺省
     */
    fun showPopWindow(
        activity: Activity,
        customerServiceUrl: String,
        isFullScreen: Boolean = true
    ) {

        // While the popup is showing, the call does nothing: a different URL or display mode is
        // ignored until it is dismissed.
        if (!isShowing) {

            currentActivity = activity

            // The WebView's context is moved to the calling activity on every show, since each
            // call may come from a different activity.
            mWebView.mContext = activity

            //与当前显示的url不同时才重新加载
            if (currentShowUrl != customerServiceUrl) {
                mWebView.loadUrl(customerServiceUrl)
                Log.d("SDKConfigure", "showCustomerServicePop loadUrl:${customerServiceUrl}")
            }

            //设置 页面展示模式 全屏幕与半屏
            if (isFullScreen) {
                backIcon.visibility = View.VISIBLE
                topBgView.visibility = View.GONE
                popTitleLayout.setBackgroundResource(R.color.xqhy_white)
                showAtLocation(activity.window.decorView, Gravity.BOTTOM, 0, 0)
            } else {
                backIcon.visibility = View.GONE
                topBgView.visibility = View.VISIBLE
                popTitleLayout.setBackgroundResource(R.drawable.shape_bg_white_top_corners10)
                showAtLocation(activity.window.decorView, Gravity.BOTTOM, 0, 0)
            }

            currentIsFullScreen = isFullScreen
            currentShowUrl = customerServiceUrl
        }
    }

    fun onHandleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        mWebView.onHandleActivityResult(requestCode, resultCode, data)
    }

    /**
     * 结束当前会话 可不进行回调
     */
    fun stopCurrentSession() {
        // Asks the page to end the session directly, with no confirmation and without dismissing
        // the popup.
        mWebView.evaluateJavascript("javascript:finallySession()", null)
    }

    /**
     * 处理 结束当前会话
     */
    internal fun onHandleStopSession(
        currentActivity: Activity?,
        mWebView: CustomerServiceWebView
    ) {
        // Before the first showPopWindow call there is no activity, so the tap does nothing.
        currentActivity?.run {
            // A new dialog is created on each tap.
            val dialogHolder = CustomerServiceDialogHolder(this)
            dialogHolder.dialogHolderCallback =
                object : CustomerServiceDialogHolder.DialogHolderCallback {
                    override fun onHandleCallback(isOkBtn: Boolean) {
                        // Cancel only closes the dialog. OK ends the session in the page, then
                        // closes the popup.
                        if (isOkBtn) {
                            mWebView.evaluateJavascript("javascript:finallySession()", null)
                            this@CustomerServicePop.dismiss()
                        }
                    }
                }
            val desc = getString(R.string.xqhy_cs_stopSessionDesc)
            dialogHolder.show(desc)
        }
    }
}
