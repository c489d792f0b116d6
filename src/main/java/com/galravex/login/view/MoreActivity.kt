/*
 * Shows the "more" screen, where the user can go back, open the invoice helper or start an account
 * log-off check. Tapping log-off starts the loading spinner, stores this activity in
 * SDKLoginManager.currentMoreActivity and calls the registered clickAccountLogOffCallback. Other
 * code later calls checkAccountLogOff, which stops the spinner and acts on the shared
 * SDKLoginManager.logOffCode and isPlaying flags. Depending on those flags it shows a dialog,
 * opens AccountLogOffActivity or shows a toast. One dialog holder is created lazily and reused,
 * and its OK handler reads the same shared flags again when the button is pressed.
 */
package com.galravex.login.view

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView

import com.galravex.lib.base.view.BaseActivity
import com.galravex.lib.network.net.HttpConstant
import com.galravex.lib.util.GMToastUtils
import com.galravex.lib.util.ProxyUtils
import com.galravex.login.SDKLoginManager

import sdk.login.core.widget.dialog.BasicDialogHolder
import sdk.login.core.util.setOnClick

/** 更多页面 */
class MoreActivity : BaseActivity() {
    private lateinit var tvAccountLogOff: TextView
    private lateinit var ivBack: ImageView
    private lateinit var invoiceHelperTv: TextView
    private lateinit var mIvLoading: ImageView
    private lateinit var mLoadAnim: Animation
    /**
     * Stays null until the first log-off message needs a dialog, then is kept for reuse.
     */
    private var basicDialogHolder: BasicDialogHolder?= null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before initview, because findViewById only resolves views after
        // this; initListener must come after initview because the listeners use the lateinit
        // views.
        setContentView(ProxyUtils.getLayout(this, "activity_more"))
        initview()
        setWindowBg()
        initListener()
    }

    /** 检测账号注销 通知更多页面关闭动画*/
    fun checkAccountLogOff(){
        // 通知更多页面关闭动画
        runOnUiThread{
            // Runs on the UI thread, so it can be called from whichever thread delivers the
            // log-off check result, and always clears the spinner first.
            stopProgressAnimation()
            // 0 means log-off is allowed, 1 means a transaction blocks it, 2 means the top-up
            // amount is too high, and -1 means the check failed; any other value only stops the
            // spinner.
            when(SDKLoginManager.logOffCode){
                0 -> { //可注销
                    // While a game is running, the user confirms in a dialog first instead of
                    // going straight to the log-off screen.
                    if (SDKLoginManager.isPlaying){
                        val string = this.getString(ProxyUtils.getString(this, "str_account_logOff_toast"))
                        showLogOffDialog(string)
                    }else{
                        startActivity(Intent(this, AccountLogOffActivity::class.java))
                    }
                }
                1 -> { //存在交易无法注销
                    val string = this.getString(ProxyUtils.getString(this, "str_account_logOffNot_transaction"))
                    showLogOffDialog(string)
                    Log.e("SDKConfigure", "当前账号存在交易无法注销")
                }
                2 -> {//充值金额大于10w
                    val string = this.getString(ProxyUtils.getString(this, "str_account_logOff_amount_toast"))
                    showLogOffDialog(string)
                    Log.e("SDKConfigure", "当前账号充值金额大于10w")
                }
                -1 ->{
                    GMToastUtils.show("检查账号注销异常，请稍后重试")
                    Log.e("SDKConfigure", "检查账号注销异常错误")
                }
            }
        }
    }

    private fun initListener(){
        // If no clickAccountLogOffCallback is registered, the tap does nothing and the spinner
        // never starts.
        tvAccountLogOff.setOnClick{
            SDKLoginManager.clickAccountLogOffCallback?.let {
                startProgressAnimation()
                // The activity is stored before the callback fires, so code reached through the
                // manager can find this screen when the result arrives.
                SDKLoginManager.currentMoreActivity = this
                it.clickAccountLogOff()
            }
        }

        ivBack.setOnClick{
            finish()
        }

        invoiceHelperTv.setOnClick{
            // The invoice screen opens only once the URL has been loaded into HttpConstant;
            // otherwise the user sees a toast.
            if (!TextUtils.isEmpty(HttpConstant.INVOICE_H5_URL)){
                startActivity(Intent(this, InvoiceHelperActivity::class.java))
            }else{
                GMToastUtils.show("未获取到发票助手URL,请稍后再试")
            }
        }
    }

    private fun initview(){
        tvAccountLogOff = findViewById(ProxyUtils.getControl(this, "tv_accountLogOff"))
        ivBack = findViewById(ProxyUtils.getControl(this, "iv_back"))
        invoiceHelperTv = findViewById(ProxyUtils.getControl(this, "invoiceHelperTv"))
        mIvLoading = findViewById(ProxyUtils.getControl(this, "iv_auto_login_progressbar"))
        // 进度条动画
        mLoadAnim = AnimationUtils.loadAnimation(this, ProxyUtils.getAnim(this, "xqhy_loading"))
        // A linear interpolator keeps the loading animation at a constant speed instead of easing
        // in and out.
        mLoadAnim.interpolator = LinearInterpolator()
    }


    private fun showLogOffDialog(msgStr: String) {
        // The callback is attached only when the holder is first created. Because it reads
        // logOffCode at the moment the button is pressed, a reused dialog acts on the current
        // code, not the code from creation time.
        if (null == basicDialogHolder) {
            basicDialogHolder = BasicDialogHolder(this)
            basicDialogHolder?.callback = object : BasicDialogHolder.BasicDialogCallback {
                override fun onHandleCallback(isOkBtn: Boolean) {
                    // On OK, codes 0 and 2 either ask the game to exit for log-off or open
                    // AccountLogOffActivity; for code 1, for any other code, or when OK is not
                    // pressed, nothing happens.
                    if (isOkBtn){
                        when(SDKLoginManager.logOffCode){
                            0 -> { //可注销
                                if (SDKLoginManager.isPlaying){
                                    SDKLoginManager.exitGameRequestLogOffCallback?.exitGameRequestLogOff()
                                    Log.e("SDKConfigure", "当前游戏中，确认注销")
                                }else{
                                    Log.e("SDKConfigure", "当前非游戏中，确认注销")
                                    startActivity(Intent(this@MoreActivity, AccountLogOffActivity::class.java))
                                }
                            }
                            2 -> {//充值金额大于10w
                                if (SDKLoginManager.isPlaying){
                                    SDKLoginManager.exitGameRequestLogOffCallback?.exitGameRequestLogOff()
                                    Log.e("SDKConfigure", "当前游戏中，确认注销")
                                }else{
                                    Log.e("SDKConfigure", "当前非游戏中，确认注销")
                                    startActivity(Intent(this@MoreActivity, AccountLogOffActivity::class.java))
                                }
                            }
                        }
                    }
                }
            }
        }
        // Each call reuses the same dialog and only replaces its message.
        basicDialogHolder?.show(msgStr)
    }

    // 启动进度条
    private fun startProgressAnimation() {
        mIvLoading.visibility = View.VISIBLE
        mIvLoading.startAnimation(mLoadAnim)
    }

    // 停止进度条
    private fun stopProgressAnimation() {
        mIvLoading.clearAnimation()
        mIvLoading.visibility = View.GONE
    }

    override fun onDestroy() {
        // The animation is cleared here so it does not keep running on a destroyed view.
        super.onDestroy()
        // 停止进度条动画
        stopProgressAnimation()
    }
}
