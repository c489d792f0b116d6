/*
 * Holds the customer-service popups as one shared singleton: either a game chat popup or a regular
 * chat popup, chosen by isGameClient, plus a message list popup. init or resetPopView must run
 * before the show, dismiss and query calls do anything, since each of those calls skips a popup
 * that is still null. Activity results go to whichever popup is showing, with the chat popup
 * first. Permission results are matched to pending PermissionRequests entries and answered through
 * their callbacks. The orientation helper writes the same SDKConstant portrait flag that the
 * cloud-phone popup uses.
 */
package com.galravex.customerservice

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.util.Log

import androidx.core.app.ActivityCompat

import com.galravex.customerservice.callback.NewMsgCallback
import com.galravex.customerservice.view.CustomerServicePop
import com.galravex.customerservice.view.GameCustomerServicePop
import com.galravex.customerservice.view.MessageListPop
import com.galravex.lib.constant.SDKConstant

import lib.core.permission.request.PermissionRequests

object SDKCustomerServiceManager {

    /**
     * After init or resetPopView, only one of this field and mGameCustomerServicePop is created
     * for the current mode.
     */
    private var mCustomerServicePop: CustomerServicePop? = null

    private var mGameCustomerServicePop: GameCustomerServicePop? = null

    private var mMessageListPop: MessageListPop? = null

    /**
     * Decides which chat popup every chat-related call uses. init stores it only after creating
     * the popups.
     */
    var isGameClient = false
    var newMsgCallback: NewMsgCallback? = null

    /**
     * 设置横竖屏
     * @param screenOrientation 0 为竖屏，其他为横屏
     */
    internal fun setScreenOrientation(screenOrientation: Int, mContext: Activity) {

        // With 0 the activity goes to portrait and the flag becomes true. Any other value, such as
        // the 1 passed by showGameCustomerServicePop, selects sensor landscape and sets the flag
        // to false.
        if (screenOrientation == 0) {
            mContext.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            SDKConstant.gameCustomerServiceCurrentPortrait = true
        } else {
            mContext.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
            SDKConstant.gameCustomerServiceCurrentPortrait = false
        }
    }

    /**
     * 清除聊天界面和消息列表界面的缓存
     *
     */
    internal fun clearLoadCacheUrl() {
        // Sets the stored currentShowUrl of all three popups to an empty string.
        // stopCurrentSession calls this after ending the session.
        mCustomerServicePop?.currentShowUrl = ""
        mMessageListPop?.currentShowUrl = ""
        mGameCustomerServicePop?.currentShowUrl = ""
    }

    /**
     * 客服聊天界面是否显示
     *
     */
    fun customerServicePopIsShowing(): Boolean {
        // Returns false when the popup for the current mode was never created.
        return if (isGameClient) {
            mGameCustomerServicePop?.isShowing == true
        } else {
            mCustomerServicePop?.isShowing == true
        }
       }

    /**
     * 隐藏客服聊天页面
     */
    fun dismissCustomerServicePop() {
        if (isGameClient) {
            mGameCustomerServicePop?.dismiss()
        } else {
            mCustomerServicePop?.dismiss()
        }
    }

    fun dismissMsgListPop() {
        mMessageListPop?.dismissSelf()
    }

    /**
     * 消息列表界面是否显示
     */
    fun messageListPopIsShowing(): Boolean {
        return mMessageListPop?.isShowing == true
    }

    fun onHandleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The chat popup takes precedence over the message list. If neither is showing, the result
        // is dropped.
        if (customerServicePopIsShowing()) {
            if (isGameClient) {
                mGameCustomerServicePop?.onHandleActivityResult(requestCode, resultCode, data)
            } else {
                mCustomerServicePop?.onHandleActivityResult(requestCode, resultCode, data)
            }
        } else if (messageListPopIsShowing()) {
            mMessageListPop?.onHandleActivityResult(requestCode, resultCode, data)
        }

    }

    fun onRequestPermissionsResult(activity: Activity, requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        val requests = PermissionRequests.requests
        // requestCode is used as an index into the pending request list, and codes at or beyond
        // its size are ignored.
        if (requestCode < requests.size) {
            val request = requests[requestCode]
            var permissionGranted = true
            // A single non-granted result makes the request denied. For example, [GRANTED, DENIED]
            // gives denied, while an empty result array counts as granted.
            for (result in grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    permissionGranted = false
                }
            }
            if (!permissionGranted) {
                //已经禁止提示了
                var hasPermissionDismiss = true
                // Checks every requested permission. onDenied(true) is reported only when none of
                // them still allows a rationale prompt.
                for (s in permissions) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(activity, s)) {
                        //有权限没有通过，需要申请
                        hasPermissionDismiss = false
                        break
                    }
                }

                //如果是被拒绝
                if (hasPermissionDismiss) {
                    request.callback?.onDenied(true)
                } else {
                    request.callback?.onDenied(false)
                }
            } else {
                request.callback?.onGranted()
            }
            // The handled entry is removed from the pending list whatever the outcome.
            requests.removeAt(requestCode)
        }
    }

    /**
     * Drops all popups and rebuilds them for the new context, keeping the mode chosen earlier by
     * isGameClient.
     */
    fun resetPopView(context: Context) {
        mCustomerServicePop = null
        mMessageListPop = null
        mGameCustomerServicePop = null
        if (isGameClient) {
            mGameCustomerServicePop = GameCustomerServicePop(context)
        } else {
            mCustomerServicePop = CustomerServicePop(context)
        }
        mMessageListPop = MessageListPop(context)
    }


    internal fun setChatCacheUrl(chatUrl: String) {
        if (isGameClient) {
            mGameCustomerServicePop?.currentShowUrl = chatUrl
        } else {
            mCustomerServicePop?.currentShowUrl = chatUrl
        }
    }

    /**
     * isFullScreen reaches only the regular chat popup. The game popup is always shown with its
     * own defaults.
     */
    fun showCustomerServicePop(activity: Activity, customerServiceUrl: String, isFullScreen: Boolean = true) {
        if (isGameClient) {
            mGameCustomerServicePop?.showPopWindow(activity, customerServiceUrl)
        } else {
            mCustomerServicePop?.showPopWindow(activity, customerServiceUrl, isFullScreen)
        }
        Log.d("SDKConfigure", "showCustomerServicePop $customerServiceUrl")
    }

    fun showGameCustomerServicePop(activity: Activity, customerServiceUrl: String) {
        // Forces landscape on the activity before the game chat popup opens.
        setScreenOrientation(1, activity)
        showCustomerServicePop(activity, customerServiceUrl)
    }

    fun showMsgListPop(activity: Activity, msgListUrl: String) {
        mMessageListPop?.showPopWindow(activity, msgListUrl)
        Log.d("SDKConfigure", "showMsgListPop $msgListUrl")
    }

    fun stopCurrentSession(){
        if (isGameClient) {
            mGameCustomerServicePop?.stopCurrentSession()
        } else {
            mCustomerServicePop?.stopCurrentSession()
        }
        Log.d("SDKConfigure", "stopCurrentSession")
        // Clears the cached URLs after the session ends, so every popup's currentShowUrl is empty
        // afterwards.
        clearLoadCacheUrl()
    }

    /**
     * The popups are chosen from the isGameClient parameter, and the field is assigned afterwards.
     * Calling init again replaces only the chat popup of the chosen mode, plus the message list.
     */
    fun init(context: Context, newMsgCallback: NewMsgCallback?, isGameClient: Boolean = false) {
        if (isGameClient) {
            mGameCustomerServicePop = GameCustomerServicePop(context)
        } else {
            mCustomerServicePop = CustomerServicePop(context)
        }
        mMessageListPop = MessageListPop(context)
        SDKCustomerServiceManager.newMsgCallback = newMsgCallback
        SDKCustomerServiceManager.isGameClient = isGameClient
        Log.d("SDKConfigure", "SDKCustomerServiceManager init end")
    }
}
