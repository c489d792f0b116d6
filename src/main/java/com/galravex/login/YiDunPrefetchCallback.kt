package com.galravex.login

import android.app.Activity
import android.content.Intent
import com.galravex.lib.util.GMToastUtils
import com.galravex.lib.util.deviceutils.GMNetworkUtils
import com.galravex.login.view.OnePassCallback
import com.galravex.login.view.PasswordLoginActivity
import com.netease.nis.quicklogin.listener.QuickLoginPreMobileListener
import quicklogin.crash.UnifyUiConfigFactory

/**
 * The number prefetch of SDKLoginManager's one-key login: with a number the player logs in with it
 * (OnePassCallback, is_cancel as given); without one the password page opens.
 */
class YiDunPrefetchCallback(private val is_cancel: Int, private val activity: Activity) : QuickLoginPreMobileListener {
    override fun onGetMobileNumberSuccess(YDToken: String?, mobileNumber: String?) {
        SDKLoginManager.quickLogin?.setUnifyUiConfig(UnifyUiConfigFactory.create(activity))
        SDKLoginManager.quickLogin?.onePass(OnePassCallback(activity, is_cancel))
    }

    override fun onGetMobileNumberError(YDToken: String?, msg: String?) {
        if (!GMNetworkUtils.isMobileEnableReflex(activity)) {
            GMToastUtils.show("使用一键登录功能请先打开流量开关")
        } else {
            GMToastUtils.show("一键获取手机号失败，请选择其它登录方式")
        }
        activity.startActivity(Intent(activity, PasswordLoginActivity::class.java))
    }
}
