/*
 * Runs automatic login behind a loading spinner: after layout, onCreate starts the animation and
 * calls refreshToken, which logs in with the X-Token saved in xqhy_sp_login. If there is no token,
 * or the token login fails, checkOneClickLogin asks the server for the one-click configuration.
 * That path either sets up QuickLogin in initYiDun and prefetches the phone number in yiDunLogin,
 * or falls back to PasswordLoginActivity through gotoLoginPage. The QuickLogin instance and the
 * Yidun values live in the shared SDKLoginManager and HttpConstant holders, so callbacks such as
 * OnePassLoginCallback reach the same objects.
 */
package com.galravex.login.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import com.netease.nis.quicklogin.QuickLogin
import com.netease.nis.quicklogin.listener.QuickLoginPreMobileListener
import com.galravex.lib.SDKContextHolder
import com.galravex.lib.base.view.BaseActivity
import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.lib.network.net.HttpConstant
import com.galravex.lib.network.net.HttpRequestHelper
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.lib.util.GMToastUtils
import com.galravex.lib.util.ProxyUtils
import com.galravex.lib.util.deviceutils.GMNetworkUtils
import com.galravex.login.LoginConstants
import com.galravex.login.SDKLoginManager
import com.galravex.login.bean.InitYiDunBean
import com.galravex.login.bean.LoginBean
import sdk.login.presenter.AutoLoginAfterRegister
import sdk.login.core.request.OneKeyConfigRequest
import sdk.login.core.request.TokenLoginRequest
import sdk.login.core.handler.LoginResultHandler
import sdk.login.core.widget.dialog.BasicDialogHolder
import quicklogin.crash.UnifyUiConfigFactory

class AutoLoginActivity : BaseActivity() {
    /**
     * Spinner view; assigned in onCreate before the posted block that first calls refreshToken, so
     * every clearAnimation call finds it set.
     */
    private lateinit var mIvLoading: ImageView
    /**
     * Loading animation, given a LinearInterpolator in onCreate so it runs at an even rate.
     */
    private lateinit var mLoadAnim: Animation
    /**
     * Created on the first showLogOffDialog call and reused afterwards, so its callback is
     * attached only once.
     */
    var basicDialogHolder: BasicDialogHolder? = null
    /**
     * Internal so OnePassLoginCallback can log under the same tag.
     */
    internal val TAG = "AutoLoginActivity"


    /**
     * Posts the one-click configuration request. Each callback path ends in either initYiDun or
     * gotoLoginPage.
     */
    private fun checkOneClickLogin() {
        val request = OneKeyConfigRequest()
        request.setCallBack(object : AbsBaseRequest.CallBack<ResponseBean<InitYiDunBean>>() {
            override fun onRequestDefeat(data: ResponseBean<*>?) {
                gotoLoginPage()
            }

            override fun onRequestSuccess(data: ResponseBean<InitYiDunBean>?) {
                Log.e("GAMESDKCONTANT", "" + data?.data?.businessId)
                if (data != null && data.data != null) {
                    // One-click login runs only when switch is 1, businessId is neither null nor ""
                    // and firstShow is 1. Any other response, or a failed request, opens the password
                    // page.
                    if (data.data.switch == 1) {
                        //包含一键登录
                        if (!data.data.businessId.isNullOrEmpty() && data.data.firstShow == 1) {
                            //进行一键登录的业务处理
                            HttpConstant.YIDUN_KEY = data.data.businessId
                            HttpConstant.SWITCH = data.data.switch!!
                            Log.d("SDKConfigure", "易盾参数:${HttpConstant.YIDUN_KEY}")
                            // businessId was already checked as non-empty; the let only re-reads
                            // it as a non-null value.
                            data.data.businessId?.let { businessId ->
                                initYiDun(businessId)
                            }
                        } else {
                            Log.d("SDKConfigure", "当前无法优先进行一键登录")
                            gotoLoginPage()
                        }
                    } else {
                        //不包含
                        gotoLoginPage()
                    }
                } else {
                    gotoLoginPage()
                }

            }
        })
        request.sendPostRequest()
    }

    internal fun gotoLoginPage() {
        // finish keeps this loading screen off the back stack once the password page opens.
        startActivity(Intent(this@AutoLoginActivity, PasswordLoginActivity::class.java))
        finish()
    }

    //初始化易盾
    private fun initYiDun(yidunId: String) {
        // Creates the QuickLogin instance for the business id and stores it in SDKLoginManager,
        // where yiDunLogin and OnePassLoginCallback read it. Debug mode and the unified UI config
        // are set before the first prefetch, which passes isCancel 0; the log-off dialog later
        // passes 1.
        Log.d("TAG", "执行易盾初始化")
        SDKLoginManager.quickLogin = QuickLogin.getInstance(this, yidunId)
        SDKLoginManager.quickLogin?.setDebugMode(true)
        SDKLoginManager.quickLogin?.setUnifyUiConfig(UnifyUiConfigFactory.create(this))
        yiDunLogin(0)
    }

    private fun refreshToken() {
        // With no connection there is no point trying either login request, so it goes straight to
        // the password page.
        if (!GMNetworkUtils.isNetworkConnected(this)) {
            startActivity(Intent(this, PasswordLoginActivity::class.java))
            finish()
        } else {
            // The empty default means a missing token takes the same path as an empty one.
            val xToken = SDKContextHolder.getContext().getSharedPreferences("xqhy_sp_login", Context.MODE_PRIVATE)
                    .getString("X-Token", "")!!
            //SP文件中无token
            if (TextUtils.isEmpty(xToken)) {
                // The spinner stops here because this branch hands over to the one-click setup or
                // the password page.
                mIvLoading.clearAnimation()
                //如果有易盾
                checkOneClickLogin()
            } else {
                // The params carry no token. The failure path removes an X-Token header from
                // HttpRequestHelper.
                val request = TokenLoginRequest()
                val params = mutableMapOf<String, Any>()

                //请求参数
                val uid = SDKContextHolder.getContext()
                        .getSharedPreferences("xqhy_sp_login", Context.MODE_PRIVATE)
                        .getString("xqhy_uid", "")!!
                params["uid"] = uid
                //创建的游戏ID
                params["gameIdForLogin"] = HttpConstant.SDK_GAME_ID
                //创建的渠道ID
                params["channelIdForLogin"] = HttpConstant.SDK_CHANNEL_ID
                //参数签名
                params["sdkParamsSign"] = HttpConstant.SDK_PARAMS_SIGN
                //请求环境
                params["_client_env"] = HttpConstant.CLIENT_ENV
                Log.d("SDKConfigure", "本地${uid}")

                request.setCallBack(object : AbsBaseRequest.CallBack<ResponseBean<LoginBean>>() {
                    override fun onRequestDefeat(data: ResponseBean<*>?) {
                        mIvLoading.clearAnimation()
                        // Clears every entry in xqhy_sp_login, not just the token, and drops the
                        // X-Token header, so the stale credentials are not sent again. commit
                        // writes synchronously before the one-click retry starts.
                        val editor = SDKContextHolder.getContext()
                                .getSharedPreferences("xqhy_sp_login", Context.MODE_PRIVATE).edit()
                        editor.clear()
                        editor.commit()
                        HttpRequestHelper.removeHeader("X-Token")
                        checkOneClickLogin()
                    }

                    override fun onRequestSuccess(data: ResponseBean<LoginBean>?) {
                        data?.apply {
                            // When the returned token matches SDKLoginManager.clipboardToken, that
                            // token is consumed by setting it to null and isBox is set, so the
                            // match counts only once.
                            if (SDKLoginManager.clipboardToken != null && SDKLoginManager.clipboardToken.equals(this.data.token)) {
                                SDKLoginManager.clipboardToken = null
                                SDKLoginManager.isBox = true
                            }
                            GMToastUtils.show("登录成功")
                            mIvLoading.clearAnimation()
                            // Order: save the session, report success to SDKLoginManager, run
                            // AutoLoginAfterRegister with the user name, then close this screen.
                            LoginResultHandler.INSTANCE.saveLoginInfo(this.data.uid, this.data.token, this.data.userName, this.data.mobile, this.data.ageStatus, this.data.chat_service)
                            SDKLoginManager.callbackLoginSuccess(this.data)
                            AutoLoginAfterRegister().login(this.data.userName.toString())
                            finish()
                        }
                    }
                })
                request.sendPostRequest(params)
            }
        }
    }


    /**
     * Called by OnePassLoginCallback when the account is marked as being cancelled. Only the OK
     * button acts: it reruns the prefetch with isCancel 1.
     */
    internal fun showLogOffDialog(msgStr: String) {
        if (basicDialogHolder == null) {
            basicDialogHolder = BasicDialogHolder(this)
            basicDialogHolder!!.callback = object : BasicDialogHolder.BasicDialogCallback {
                override fun onHandleCallback(isOkBtn: Boolean) {
                    if (isOkBtn) {
                        yiDunLogin(1)
                    }
                }

            }
        }
        basicDialogHolder?.show(msgStr)
    }

    /**
     * Prefetches the phone number through the shared QuickLogin; if quickLogin is null, the safe
     * calls do nothing. isCancel is only passed through to OnePassCallback.
     */
    private fun yiDunLogin(isCancel: Int) { //预拉取当前手机号码
        SDKLoginManager.quickLogin?.prefetchMobileNumber(object : QuickLoginPreMobileListener {
            override fun onGetMobileNumberError(
                    token: String,
                    msg: String
            ) { //拉取手机号码失败时执行，转到其他登录方式
                Log.d(TAG, "获取易盾手机号码失败！" + msg + token)
                Log.d(TAG, GMNetworkUtils.getNetworkType(this@AutoLoginActivity).toString())
                // The toast tells apart mobile data being switched off from other failures; both
                // cases end on the password page.
                if (!GMNetworkUtils.isMobileEnableReflex(this@AutoLoginActivity)) {
                    GMToastUtils.show("使用一键登录功能请先打开流量开关")
                } else {
                    GMToastUtils.show("一键获取手机号失败，请选择其它登录方式")
                }
                gotoLoginPage()
            }

            //预拉取手机号码成功后，可以进行预登录
            override fun onGetMobileNumberSuccess(token: String, mobileNumber: String) {
                Log.d("TAG", "onGetMobileNumberSuccess")
                // The UI config is built again for this activity before onePass opens the
                // authorisation page, and isCancel is passed along.
                SDKLoginManager.quickLogin?.setUnifyUiConfig(UnifyUiConfigFactory.create(this@AutoLoginActivity))
                finish()
                //拉取手机号码成功后，加载授权页面进行一键登录取号
                SDKLoginManager.quickLogin?.onePass(OnePassCallback(this@AutoLoginActivity, isCancel))
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(ProxyUtils.getLayout(this, "activity_auto_login"))
        mIvLoading = findViewById(ProxyUtils.getControl(this, "iv_auto_login_progressbar"))
        mLoadAnim = AnimationUtils.loadAnimation(this, ProxyUtils.getAnim(this, "xqhy_loading"))
        mLoadAnim.interpolator = LinearInterpolator()
        if (LoginConstants.USE_LOGIN != 1) {
            GMToastUtils.show("权限不足")
            finish()
        }
        // post defers the work until the view is attached, so the animation and refreshToken run
        // after layout.
        mIvLoading.post {
            mIvLoading.startAnimation(mLoadAnim)
            refreshToken()
        }


    }


    /**
     * Never calls super. Returns false for the Back key and true for every other key, marking
     * those keys as handled.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return keyCode != KeyEvent.KEYCODE_BACK
    }

}
