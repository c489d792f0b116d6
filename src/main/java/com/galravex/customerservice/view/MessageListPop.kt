/*
 * Shows a customer-service web page in a popup at the bottom of an activity and tracks whether
 * that page is the message list or a session. showPopWindow loads the URL, and records the
 * activity that later supplies titles and the stop-session dialog. onHandlePageTitle switches to
 * session mode, with the online title and a visible stop button. onHandleGoBack either steps the
 * WebView back to the list or closes the popup. dismiss sends back-key dismissals to
 * onHandleGoBack, while dismissSelf always closes.
 */
package com.galravex.customerservice.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.galravex.customerservice.R

/**
 * 消息列表悬浮窗
 */
internal class MessageListPop(var mContext: Context) : BasePopWindow(), View.OnClickListener {

    /** 返回 按钮 */
    private lateinit var backIcon: ImageView
    /** 消息列表标题 */
    private lateinit var messageListTitle: TextView
    /** 会话结束 文案 */
    private lateinit var stopSessionTv: TextView
    private lateinit var mWebView: CustomerServiceWebView
    /**
     * True only from onHandlePageTitle until the next back step; it decides whether back navigates
     * the WebView or closes the popup.
     */
    private var currentIsSessionPage = false
    /** 打开悬浮窗所处的Activity */
    private var currentActivity: Activity? = null

    init {
        initView()
    }

    private fun initView() {
        val root = LayoutInflater.from(mContext).inflate(R.layout.sdk_pop_message_list, null)
        contentView = root
        backIcon = root.findViewById(R.id.backIcon)
        backIcon.setOnClickListener(this)
        messageListTitle = root.findViewById(R.id.messageListTitle)
        stopSessionTv = root.findViewById(R.id.stopSessionTv)
        stopSessionTv.setOnClickListener(this)
        mWebView = root.findViewById(R.id.messageListWeb)
        // Page scripts reach SDKCustomerServiceJSObject under the name jsObjectName; it is
        // registered here, before showPopWindow can load any URL.
        mWebView.addJavascriptInterface(
            SDKCustomerServiceJSObject(), jsObjectName
        )
    }

    /**
     * 处理 返回 事件，有2个分支：
     *
     * 1、当前页是 会话页面且可后退，则 消息列表悬浮窗 返回上一页；
     *
     * 2、否则 关闭悬浮窗
     */
    internal fun onHandleGoBack() {
        // On the list page, or in a session with no WebView history, back falls through to closing
        // the popup.
        if (currentIsSessionPage) {
            if (mWebView.canGoBack()) {
                mWebView.goBack()
                // With no recorded activity the title text is set to null.
                messageListTitle.text = currentActivity?.getString(R.string.xqhy_cs_msgList)
                stopSessionTv.visibility = View.GONE
                currentIsSessionPage = false
                return
            }
        }
        dismissSelf()
    }

    /**
     * Frame [0] of the trace is this method and [1] is its direct caller. A caller whose name ends
     * in dispatchKeyEvent means a key press closed the popup, so it is handled as back navigation.
     * Any other dismissal closes the popup.
     */
    override fun dismiss() {
        // 需要判断 是否是 键盘事件(返回 按键触发)
        val stackTrace = Exception().stackTrace
        // 安全判断
        if (stackTrace.size >= 2) {
            val invokeStack = stackTrace[1]
            if (invokeStack.methodName.endsWith("dispatchKeyEvent")) {
                onHandleGoBack()
                return
            }
        }
        dismissSelf()
    }

    /** 主动 取消悬浮窗 */
    fun dismissSelf() {
        // Goes straight to the base dismiss, skipping the caller check, so it closes even from a
        // key event.
        super.dismiss()
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.backIcon -> {
                // 返回
                onHandleGoBack()
            }
            R.id.stopSessionTv -> {
                // 结束会话
                onHandleStopSession(currentActivity, mWebView)
            }
        }
    }

    /**
     * 将 Activity 的返回结果转交给 WebView
     */
    fun onHandleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        mWebView.onHandleActivityResult(requestCode, resultCode, data)
    }

    /**
     * Does nothing until showPopWindow has recorded an activity.
     */
    override fun onHandlePageTitle() {
        currentActivity?.let { currentActivity ->
            currentIsSessionPage = true
            messageListTitle.text = currentActivity.getString(R.string.xqhy_cs_online)
            stopSessionTv.visibility = View.VISIBLE
        }
    }

    /**
     * The parameters shadow the fields of the same names. Without an activity no dialog is shown.
     * The confirm callback receives the WebView and this popup.
     */
    fun onHandleStopSession(currentActivity: Activity?, mWebView: CustomerServiceWebView) {
        if (currentActivity != null) {
            // 结束会话 二次提醒对话框
            val dialogHolder = CustomerServiceDialogHolder(currentActivity)
            dialogHolder.dialogHolderCallback = StopSessionCallback(mWebView, this)
            val title = currentActivity.getString(R.string.xqhy_cs_stopSessionDesc)
            dialogHolder.show(title)
        }
    }

    /**
     * 显示悬浮窗
     */
    fun showPopWindow(activity: Activity, messageListUrl: String) {
        if (!isShowing) {
            mWebView.mContext = activity
            // Reopening with the same URL keeps the loaded page and its history. A different URL
            // first drops history and the in-memory cache (clearCache(false) leaves disk files)
            // before loading.
            if (currentShowUrl != messageListUrl) {
                mWebView.clearHistory()
                mWebView.clearCache(false)
                // 加载URL的方式
                mWebView.loadUrl(messageListUrl)
                Log.d("SDKConfigure", "showMsgListPop loadUrl:$messageListUrl")
            }
            showAtLocation(activity.window.decorView, Gravity.BOTTOM, 0, 0)
            // Recorded after showing so later titles and the stop-session dialog use this
            // activity.
            currentActivity = activity
            currentShowUrl = messageListUrl
        }
    }
}
