/*
 * Shows the customer-service WebView in a popup over a game activity and passes session and
 * orientation actions to it. showPopWindow binds the activity to both this popup and the web view.
 * It reloads only when the URL changed, so reopening with the same URL keeps the loaded page. The
 * host must forward activity results through onHandleActivityResult so the web view's file chooser
 * completes. Dismissing the popup turns a portrait activity back to landscape.
 */
package com.galravex.customerservice.view

import android.annotation.SuppressLint
import android.app.ActionBar
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Resources
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import com.galravex.customerservice.R
import com.galravex.customerservice.SDKCustomerServiceManager
import com.galravex.lib.constant.SDKConstant

internal class GameCustomerServicePop(var mContext: Context) : BasePopWindow(),
    View.OnClickListener {
    private lateinit var stopSessionTv: TextView
    private lateinit var backIcon: ImageView
    private lateinit var mWebView: CustomerServiceWebView
    private var currentActivity: Activity? = null
    private var currentIsFullScreen = false

    init {
        initView()
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun initView() {
        contentView =
            LayoutInflater.from(mContext).inflate(R.layout.sdk_pop_customer_service_game, null)
        stopSessionTv = contentView.findViewById(R.id.stopSessionTv)
        stopSessionTv.setOnClickListener(this)
        backIcon = contentView.findViewById(R.id.backIcon)
        backIcon.setOnClickListener(this)

        mWebView = contentView.findViewById(R.id.customerServiceWeb)
        // The page reaches SDKCustomerServiceJSObject under jsObjectName, which works because
        // CustomerServiceWebView enables JavaScript.
        mWebView.addJavascriptInterface(
            SDKCustomerServiceJSObject(),
            jsObjectName
        )
        // Runs on every dismiss and reads currentActivity, which only showPopWindow sets; only a
        // portrait activity is switched back.
        setOnDismissListener {
            if (currentActivity!!.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                currentActivity!!.requestedOrientation =
                    ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                // 关闭客服页面 横屏
                SDKConstant.gameCustomerServiceCurrentPortrait = false
            }
        }
    }

    override fun initPopupWindow() {
        height = ActionBar.LayoutParams.MATCH_PARENT
        // Width is taken from the display height, so in landscape the panel is as wide as the
        // screen's short side, for example 1080 px on a 2400x1080 screen.
        width = Resources.getSystem().displayMetrics.heightPixels
        isFocusable = true
        this.animationStyle = R.style.popPushLeftStyle
        //1.用来处理窗口冲突，以及窗口大小调整问题
        inputMethodMode = INPUT_METHOD_NEEDED
        //2.设置模式，调整界面，露出下面的内容
        softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.stopSessionTv -> {
                // 结束会话方法
                onHandleStopSession(currentActivity, mWebView)
            }
            R.id.topBgView,
            R.id.backIcon -> {
                dismiss()
            }
        }
    }

    /**
     * Must be called from the host activity's onActivityResult, or the page's pending file chooser
     * callback is never answered.
     */
    fun onHandleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        mWebView.onHandleActivityResult(requestCode, resultCode, data)
    }


    /**
     * Does nothing without an activity; otherwise a confirmation dialog is shown whose
     * StopSessionCallback receives the web view and this popup.
     */
    fun onHandleStopSession(
        currentActivity: Activity?,
        mWebView: CustomerServiceWebView
    ) {
        if (currentActivity != null) {
            val customerServiceDialogHolder = CustomerServiceDialogHolder(currentActivity)
            customerServiceDialogHolder.dialogHolderCallback = (
                StopSessionCallback(
                    mWebView,
                    this
                )
            )
            customerServiceDialogHolder.show(currentActivity.getString(R.string.xqhy_cs_stopSessionDesc))
        }
    }

    /**
     * Changes orientation through SDKCustomerServiceManager using mContext, then asks it to show
     * the popup again for currentActivity with the last shown URL.
     */
    override fun setScreenOrientationPortrait() {
        SDKCustomerServiceManager.setScreenOrientation(
            0,
            mContext as Activity
        )
        currentActivity?.let {
            SDKCustomerServiceManager.showCustomerServicePop(
                it,
                currentShowUrl!!
            )
            Log.d("SDKConfigure", "setScreenOrientationPortrait")
        }
    }

    /**
     * Ignored while already showing. The web view's mContext is set before loading, so its link
     * handling, permission requests and camera launch use this activity.
     */
    fun showPopWindow(activity: Activity, customerServiceUrl: String) {
        if (!isShowing) {
            currentActivity = activity
            mWebView.mContext = activity
            if (currentShowUrl != customerServiceUrl) {
                mWebView.loadUrl(customerServiceUrl)
                Log.d("SDKConfigure", "showCustomerServicePop loadUrl:$customerServiceUrl")
            }
            showAtLocation(activity.window.decorView, Gravity.LEFT, 0, 0)
            // Stored after showing so the next call can compare against it and skip the reload.
            currentShowUrl = customerServiceUrl
        }
    }

    /**
     * 通知客服页面结束当前会话
     */
    fun stopCurrentSession() {
        // evaluateJavascript must run on the UI thread; the null callback discards whatever
        // finallySession returns.
        mWebView.evaluateJavascript("javascript:finallySession()", null)
    }

}
