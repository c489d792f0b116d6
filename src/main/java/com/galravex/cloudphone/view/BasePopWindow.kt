/*
 * Provides a base pop-up window for web pages and the object that page script calls into. The
 * constructor sizes and configures the window once. Subclasses override showPopWindow, loadUrl,
 * showPopTitle and hidePopTitle, which do nothing here. The inner SDKCloudPhoneJSObject reads and
 * writes the shared CloudPhoneState, forwards work to SDKCloudPhoneManager, and posts view work
 * through the stored activity's runOnUiThread. Nothing in this class reads needReload; only
 * gotoBrowser sets it.
 */
package com.galravex.cloudphone.view

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.net.Uri
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.JavascriptInterface
import android.widget.PopupWindow
import com.sq.sdk.cloudgame.CloudSdk
import com.galravex.cloudphone.R
import com.galravex.cloudphone.SDKCloudPhoneManager
import org.json.JSONObject
import sdk.storage.AppNameCache
import sdk.storage.CloudPhoneState
import sdk.storage.InnerLog

/**
 * Base-class init runs before any subclass constructor body, so every subclass starts from the
 * already sized, focusable window.
 */
abstract class BasePopWindow() : PopupWindow() {
    val jsObjectName: String = "UserCloudPhoneJS"

    var currentShowUrl: String? = null

    /**
     * 是否需要重新加载
     */
    var needReload = false

    init {
        //允许弹窗超出屏幕边界
        isClippingEnabled = false
        initPopupWindow()
    }

    private fun initPopupWindow() {
        // Width starts at 70% of the full device display width in pixels, read from system
        // resources rather than from an activity.
        width = (Resources.getSystem().displayMetrics.widthPixels * 0.7).toInt()
        height = ViewGroup.LayoutParams.MATCH_PARENT
        // Falls back to full width when 70% is under 1280 px. A 1080 px screen gives 756, so the
        // window fills the width. A 2400 px screen gives 1680, so the window stays partial. Height
        // is always full.
        if (width < 1280) {
            width = ViewGroup.LayoutParams.MATCH_PARENT
        }
        //设置PopupWindow可获得焦点
        isFocusable = true
        //设置popupWindow的弹出和关闭的动画
        animationStyle = R.style.popCPLeftStyle
        //最终决定 PopupWindow 与软键盘的位置的属性
        inputMethodMode = PopupWindow.INPUT_METHOD_NEEDED
        // ADJUST_RESIZE shrinks the window's content when the keyboard appears instead of panning
        // it, so page inputs stay visible above the keyboard.
        softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
    }

    /**
     * Default does nothing; subclasses override both variants, the second for showing a specific
     * address.
     */
    open fun showPopWindow(activity: Activity) {

    }

    open fun showPopWindow(activity: Activity, url: String) {

    }

    override fun showAtLocation(parent: View?, gravity: Int, x: Int, y: Int) {
        super.showAtLocation(parent, gravity, x, y)
    }

    /**
     * The isShowing guard makes repeated calls, or calls on a hidden window, do nothing.
     */
    fun dismissPopWindow() {
        if (isShowing) {
            dismiss()
        }
    }

    /**
     * 加载地址
     */
    open fun loadUrl() {

    }

    /**
     * 显示标题
     */
    open fun showPopTitle() {

    }

    /**
     * 隐藏标题
     */
    open fun hidePopTitle() {

    }

    inner class SDKCloudPhoneJSObject {

        /**
         * 退出云手机
         */
        @JavascriptInterface
        fun hidePopWindow() {
            InnerLog.log("SDKCloudPhone", "hidePopWindow")
            // Requires CloudPhoneState.activity to be set. The cloud phone is closed before the
            // window is dismissed, both on the UI thread.
            CloudPhoneState.activity!!.runOnUiThread {
                SDKCloudPhoneManager.closeCloudPhone()
                dismissPopWindow()
            }

        }

        @JavascriptInterface
        fun getUserCenterPopType(): Int {
            return SDKCloudPhoneManager.userCenterPopType
        }

        /**
         * 打开支付页面
         */
        @JavascriptInterface
        fun gotoBrowser(payUrl: String) {
            // Starts whichever activity handles VIEW for payUrl, then dismisses this window on the
            // UI thread. With no stored activity, both steps are skipped, but needReload is still
            // set.
            val openUrl = Intent(Intent.ACTION_VIEW, Uri.parse(payUrl))
            CloudPhoneState.activity?.startActivity(openUrl)
            CloudPhoneState.activity?.runOnUiThread {
                dismissPopWindow()
            }
            needReload = true
        }

        /**
         * 打开绑定手机号页面并关闭云手机
         */
        @JavascriptInterface
        fun bindPhoneNumber() {
            InnerLog.log("SDKCloudPhone", "bindPhoneNumber")
            // Acts only when an activity, a fail-guide bean and a non-empty bind-phone page url
            // all exist. It enters sdk-fail mode before showing the float popup's window, then
            // closes the cloud phone; otherwise nothing happens.
            CloudPhoneState.activity?.runOnUiThread {
                val activity = CloudPhoneState.activity
                val failGuideBean = CloudPhoneState.showSdkFailGuide
                if (activity != null && failGuideBean != null
                    && !TextUtils.isEmpty(failGuideBean.pullSdkFailBindPhonePageUrl)
                ) {
                    CloudPhoneState.isSdkFailMode = true
                    CloudPhoneFloatPopup.getInstance(activity).showUserCloudPhoneWindowNew()
                    SDKCloudPhoneManager.closeCloudPhone()
                }
            }
        }

        /**
         * 启动云手机
         */
        @JavascriptInterface
        fun startCloudPhone(
            userId: String,
            userPhoneId: String,
            bindStatus: Int,
            instanceId: String,
            deviceName: String,
            deviceId: String,
            regionId: Long,
            domainName: String,
            clientToken: String,
            clientSecretKey: String
        ) {
            // Passes all ten values through unchanged and in the same order.
            SDKCloudPhoneManager.checkStartCloudApp(
                userId,
                userPhoneId,
                bindStatus,
                instanceId,
                deviceName,
                deviceId,
                regionId,
                domainName,
                clientToken,
                clientSecretKey
            )
        }

        @JavascriptInterface
        fun eventDataReport(eventName: String, jsonParams: String) {
            SDKCloudPhoneManager.eventDataReport(eventName, jsonParams)
        }

        @JavascriptInterface
        fun refreshCloudPhoneWindow() {
            CloudPhoneState.activity!!.runOnUiThread {
                CloudPhoneFloatPopup.getInstance(CloudPhoneState.activity).refreshUserCloudPhonePop()
            }
        }

        @JavascriptInterface
        fun updateUserInfo(userToken: String, userId: String) {
            // Only updates when a login result already exists; its fields are overwritten in place
            // before setDataReportUserId is called.
            val loginResult = CloudPhoneState.loginResultBean
            if (loginResult != null) {
                loginResult.token = userToken
                loginResult.uid = userId
                SDKCloudPhoneManager.setDataReportUserId()
            }
        }

        /**
         * 退出云手机
         */
        @JavascriptInterface
        fun exitCloudPhone(type: Int) {
            InnerLog.log("SDKCloudPhone", "exitCloudPhone:$type")
            // Runs on the calling bridge thread, not the UI thread, and only when an activity is
            // stored.
            CloudPhoneState.activity?.let {
                SDKCloudPhoneManager.closeFailedConfigurationWebPop(type)
            }
        }

        @JavascriptInterface
        fun refreshUrl() {
            // Called directly on the bridge thread, so a subclass loadUrl that touches views must
            // post to the UI thread itself.
            loadUrl()
        }

        /**
         * 显示标题
         */
        @JavascriptInterface
        fun showPopWindowTitle() {
            CloudPhoneState.activity!!.runOnUiThread {
                showPopTitle()
            }
        }

        @JavascriptInterface
        fun hidePopWindowTitle() {
            CloudPhoneState.activity!!.runOnUiThread {
                hidePopTitle()
            }
        }

        @JavascriptInterface
        fun showUserCustomerWindow() {
            InnerLog.log("SDKCloudPhone", "showUserCustomerWindow")
            CloudPhoneState.activity!!.runOnUiThread {
                SDKCloudPhoneManager.showUserCustomerWindow()
            }
        }

        /**
         * 竖屏云应用页面
         */
        @JavascriptInterface
        fun showPortraitFullPop(url: String) {
            CloudPhoneState.activity!!.runOnUiThread {
                SDKCloudPhoneManager.showPortraitFullPop(url)
            }
        }

        @JavascriptInterface
        fun exitGame() {
            // The guide pop is closed before exitGame runs, in that order on the UI thread.
            CloudPhoneState.activity?.runOnUiThread {
                SDKCloudPhoneManager.closeGuidePop()
                SDKCloudPhoneManager.exitGame()
            }
        }

        @JavascriptInterface
        fun finishGuidePop() {
            CloudPhoneState.activity?.runOnUiThread {
                SDKCloudPhoneManager.closeGuidePop()
            }
        }

        @JavascriptInterface
        fun oneClickIdleMode() {
            // Closes the guide pop, then shows the user cloud phone window.
            CloudPhoneState.activity?.runOnUiThread {
                SDKCloudPhoneManager.closeGuidePop()
                SDKCloudPhoneManager.showUserCloudPhoneWindow()
            }
        }

        @JavascriptInterface
        fun isCanHide(): Boolean {
            InnerLog.log("SDKCloudPhone", "isCanHide----")
            // Falls back to false when there is no login result or no float config.
            return CloudPhoneState.loginResultBean?.floatConfig?.isHide ?: false
        }

        @JavascriptInterface
        fun hideSdk() {
            InnerLog.log("SDKCloudPhone", "hideSdk----")
            CloudPhoneState.activity?.let {
                it.runOnUiThread {
                    CloudPhoneFloatPopup.getInstance(it).release()
                }
            }
        }

        @JavascriptInterface
        fun getRegionId(): String? {
            return CloudPhoneState.regionId
        }

        @JavascriptInterface
        fun getUserInfo(): String {
            // Returns token and uid as a JSON string, for example {"token":"t","uid":"u"}.
            // org.json drops a key whose value is null. With no login result the caller gets an
            // empty string, not JSON.
            CloudPhoneState.loginResultBean?.let {
                val jsonObject = JSONObject()
                jsonObject.put("token", it.token)
                jsonObject.put("uid", it.uid)
                return jsonObject.toString()
            }
            return ""
        }

        @JavascriptInterface
        fun getGameConfigParams(): String {
            // Identifier fields are always present. The two version fields from the login result
            // are added only when it exists, and gameName only when an activity is stored.
            val jsonObject = JSONObject()
            jsonObject.put("gameId", CloudPhoneState.gameId)
            jsonObject.put("appId", CloudPhoneState.cloudAppId)
            jsonObject.put("appKey", CloudPhoneState.appKey)
            jsonObject.put("sdkVersion", "3.0.7")

            CloudPhoneState.loginResultBean?.let {
                jsonObject.put("sdkH5Version", it.sdkH5Version)
                jsonObject.put("serverVersion", it.serverVersion)
            }
            CloudPhoneState.activity?.let {
                val gameName: String
                // Checks the cached app name first. On a miss, it looks up the activity's own
                // application label and caches it, so later calls skip the package manager.
                if (!TextUtils.isEmpty(AppNameCache.appName)) {
                    gameName = AppNameCache.appName!!
                } else {
                    try {
                        val pkgManager = it.packageManager
                        val applicationInfo = pkgManager.getApplicationInfo(it.packageName, 0)
                        AppNameCache.appName = pkgManager.getApplicationLabel(applicationInfo).toString()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    } finally {
                        //取不到应用名时使用默认名称
                        if (TextUtils.isEmpty(AppNameCache.appName)) {
                            AppNameCache.appName = "未知"
                        }
                    }
                    // The finally block guarantees a non-empty cached name before this !!, even
                    // when the label lookup throws.
                    gameName = AppNameCache.appName!!
                }
                jsonObject.put("gameName", gameName)
            }
            // Reported from the CloudSdk singleton at call time.
            jsonObject.put("fireFoxCloudVersion", CloudSdk.getInstance().version)
            return jsonObject.toString()
        }

        @JavascriptInterface
        fun showUnReadMsgView(unReadMsgSize: Int) {
            // Requires a stored activity; the count is passed through unchanged on the UI thread.
            CloudPhoneState.activity!!.runOnUiThread {
                SDKCloudPhoneManager.showUnReadMsgView(unReadMsgSize)
            }
        }

        @JavascriptInterface
        fun hideUnReadMsgView() {
            CloudPhoneState.activity!!.runOnUiThread {
                SDKCloudPhoneManager.hideUnReadMsgView()
            }
        }

        @JavascriptInterface
        fun notifyScreenshots(
            phoneId: String,
            url: String,
            clientToken: String,
            clientSecretKey: String,
            fireFoxCloudUid: String
        ) {
            // Forwards all five values unchanged on the calling thread.
            SDKCloudPhoneManager.notifyScreenshot(
                phoneId,
                url,
                clientToken,
                clientSecretKey,
                fireFoxCloudUid
            )
        }

        /**
         * 获取剪贴板的内容
         */
        @JavascriptInterface
        fun getClipboardContent(): String {
            // Returns only the first clip item's text. It returns an empty string for a missing
            // service, no primary clip, non-text content or any exception. On recent Android
            // versions primaryClip is null unless the app has input focus.
            val context = CloudPhoneState.activity!!
            try {
                val cbm =
                    context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
                val clipData: ClipData? = cbm?.primaryClip
                return if (clipData != null) {
                    clipData.getItemAt(0)?.text?.toString() ?: ""
                } else {
                    ""
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return ""
        }

        @JavascriptInterface
        fun getPayTag(): String {
            // Empty string when there is no online-time record or it has no pay tag.
            return CloudPhoneState.onlineTime?.payTag ?: ""
        }

        /**
         * 判断是否存在可以打开的url
         */
        @JavascriptInterface
        fun canOpenURL(url: String): Boolean {
            // An empty url returns false without a lookup. Otherwise the result is true only when
            // some activity resolves a VIEW intent for the url. No stored activity, or any
            // exception, gives false.
            if (url.isEmpty()) return false
            val openUriIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            return try {
                val packageManager = CloudPhoneState.activity?.packageManager
                val resolveInfo = packageManager?.resolveActivity(openUriIntent, 0)
                resolveInfo != null
            } catch (e: Exception) {
                false
            }

        }
    }

}
