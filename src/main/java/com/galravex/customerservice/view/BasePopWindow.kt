package com.galravex.customerservice.view

import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.JavascriptInterface
import android.widget.PopupWindow
import com.galravex.customerservice.R
import com.galravex.customerservice.SDKCustomerServiceManager

abstract class BasePopWindow : PopupWindow() {

    /**
     * The page reaches the bridge object under this name, so it must match what the page's script
     * expects.
     */
    val jsObjectName = "SDKCustomerServiceJS"

    var currentShowUrl: String? = null

    /**
     * initPopupWindow is open and runs here, in the base constructor, so an override runs before
     * the subclass's own properties are initialised.
     */
    init {
        this.isClippingEnabled = true
        initPopupWindow()
    }

    /**
     * 处理页面并设置客服中心标题
     */
    open fun onHandlePageTitle() {}

    /**
     * 设置屏幕为 竖屏模式
     */
    open fun setScreenOrientationPortrait() {}

    open fun initPopupWindow() {
        this.width = ViewGroup.LayoutParams.MATCH_PARENT
        this.height = ViewGroup.LayoutParams.MATCH_PARENT
        setFocusable(true)
        setAnimationStyle(R.style.popPushBottomStyle)
        // Lets the popup take keyboard input, and resizes the content so the soft keyboard does
        // not cover the input field.
        inputMethodMode = PopupWindow.INPUT_METHOD_NEEDED
        softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
    }

    override fun showAtLocation(parent: View?, gravity: Int, x: Int, y: Int) {
        super.showAtLocation(parent, gravity, x, y)
    }

    override fun dismiss() {
        super.dismiss()
    }

    /**
     * H5页面js交互
     */
    inner class SDKCustomerServiceJSObject {

        @JavascriptInterface
        fun isGameClient(): Int {
            // Reported to the page as 1 or 0 rather than a boolean.
            return if (SDKCustomerServiceManager.isGameClient) 1 else 0
        }

        /**
         * 通知app进入聊天页面的交互
         * @param chatUrl 会话窗口url
         */
        @JavascriptInterface
        fun enterCustomerServiceChat(chatUrl: String) {
            //通知app 可以进入聊天状态  可设置 客服中心标题
            contentView.post { onHandlePageTitle() }
            // Bridge methods are called on a WebView background thread, so the title hook is
            // posted to the UI thread; the chat URL is cached here.
            SDKCustomerServiceManager.setChatCacheUrl(chatUrl)
        }

        /**
         * 设置竖屏
         */
        @JavascriptInterface
        fun setPortraitScreen() {
            setScreenOrientationPortrait()
        }

        /**
         * 自动结束当前会话
         */
        @JavascriptInterface
        fun autoFinallySession() {
            // The cached URL is cleared before the listener hears that the session stopped.
            SDKCustomerServiceManager.clearLoadCacheUrl()
            SDKCustomerServiceManager.newMsgCallback?.sessionStopNotify()
        }

        /**
         * 获取当前页面未读消息数量
         */
        @JavascriptInterface
        fun getUnreadMessageNum(num: Int) {
            SDKCustomerServiceManager.newMsgCallback?.unReadMessageNum(num)
        }

        /**
         * 通知App有新消息推送了
         */
        @JavascriptInterface
        fun notifyForNewMsg(msgJson: String) {
            SDKCustomerServiceManager.newMsgCallback?.onHandleNewMsg(msgJson)
        }
    }
}
