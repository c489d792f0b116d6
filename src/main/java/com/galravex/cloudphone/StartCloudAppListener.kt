/*
 * Receives cloud SDK callbacks for one cloud phone. Payment and message events are passed to
 * SDKCloudPhoneManager and always return false. Menu clicks are routed by view id: reboot opens a
 * restart dialog bound to userPhoneId, and exit either stops the SDK at once or asks first through
 * a stop dialog, depending on a saved check state. AFK calls SDKCloudPhoneManager.afkClick, and
 * copy puts deviceName on the clipboard. Returning true marks a click as consumed, and unknown ids
 * return false.
 */
package com.galravex.cloudphone

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import com.sq.sdk.cloudgame.CloudSdk
import com.sq.sdk.cloudgame.ICloudSdkListener
import com.galravex.cloudphone.R
import com.galravex.cloudphone.view.RestartDeviceDialogHolder
import com.galravex.cloudphone.view.StopCloudPhoneDialogHolder
import com.galravex.lib.util.GMToastUtils
import sdk.storage.CloudFeatureFlags
import sdk.storage.CloudPhoneState

/**
 *@description 启动云应用监听
 * @param userPhoneId 用户手机云id
 */
class StartCloudAppListener(private val userPhoneId: String, private val deviceName:String = "") : ICloudSdkListener {

    /**
     * The payment string goes to the init callback if one is set; false is returned either way.
     */
    override fun onPayment(context: Context?, s: String?): Boolean {

        val cloudPhoneInitCallback = SDKCloudPhoneManager.cloudPhoneInitCallback
        cloudPhoneInitCallback?.payment(s)
        return false
    }

    override fun onMessage(code: Int  /* = kotlin.Int */, message: String? /* = kotlin.String? */): Boolean {

        SDKCloudPhoneManager.onHandleMessage(code, message)
        return false
    }

    override fun onMenuClick(context: Context?, v: View?): Boolean {
        when (v?.id) {
            // The control-panel button and the layout share this branch.
            R.id.sq_cloudplay_ctrl_panel_btn_reboot
                , R.id.restartLayout -> {
                // When the gate check is true, the click is reported as unhandled and no dialog
                // appears.
                if (CloudFeatureFlags.featureGate.check()) {
                    return false
                }
                val restartDeviceDialogHolder = RestartDeviceDialogHolder(context)
                // The callback gets this listener's userPhoneId, so the restart is for this phone.
                restartDeviceDialogHolder.dialogHolderClickCallback =
                    RestartDeviceClickCallback(
                        userPhoneId
                    )
                restartDeviceDialogHolder.show()
                return true
            }

            R.id.sq_cloudplay_ctrl_panel_btn_exit
                , R.id.backGameLayout -> {
                if (CloudFeatureFlags.featureGate.check()) {
                    return false
                }

                // This reads from CloudPhoneState.activity, not from the context parameter, and
                // the activity must be set or the !! throws.
                val sharedPreferences =
                    CloudPhoneState.activity!!
                        .getSharedPreferences("xqhy_cp_SDK", 0)
                val checkState = sharedPreferences.getInt("xqhy_check_state", 0)
                // A stored 1 stops the session right away and reports the "返回游戏" button; any other
                // value, including the missing-key default 0, opens the confirm dialog.
                val jumpApp = checkState == 1
                if (jumpApp) {
                    CloudSdk.getInstance().stop(context)
                    SDKCloudPhoneManager.cloudPhoneConsoleBtnReport("返回游戏")
                } else {
                    val dialogHolder = StopCloudPhoneDialogHolder(context)
                    dialogHolder.dialogHolderClickCallback =
                        StopCloudPhoneClickCallback(
                            context
                        )
                    dialogHolder.show()
                }

                return true
            }
            R.id.ll_afk ->{
                // The click is consumed even when the gate stops afkClick from running.
                if(!CloudFeatureFlags.featureGate.check()){
                    SDKCloudPhoneManager.afkClick()
                }
                return true
            }
            R.id.cpCopyIc -> {
                // With no activity nothing is copied, yet the click still counts as handled.
                val activity = CloudPhoneState.activity
                activity?.let {
                    try {
                        //获取ClipboardManager系统服务
                        val clipboardManager =
                            it.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                        //把文本,data是标签名，并无要求
                        val clip = ClipData.newPlainText("data", deviceName)
                        //把clip对象放在剪贴板中
                        clipboardManager.setPrimaryClip(clip)

                        GMToastUtils.showLength("已成功复制到粘贴板")
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                return true
            }
        }
        return false
    }
}
