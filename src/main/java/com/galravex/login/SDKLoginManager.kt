/*
 * Keeps the SDK's login state, the game's registered callbacks and the routing between login
 * screens in one process-wide object. login fetches the one-key config and either starts
 * QuickLogin with a number prefetch or opens password login. autoLogin first tries a token from
 * the clipboard, then opens AutoLoginActivity. The callbackXxx methods are called by screens and
 * request callbacks, and they forward results to the callback last stored in the matching field.
 * The token, uid and username live in the preferences file xqhy_sp_login, which init reads into
 * the X-Token header and logout clears. Most entry points pass checkLoginAuthority first.
 */
package com.galravex.login

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.util.Log
import com.netease.nis.quicklogin.QuickLogin
import com.galravex.lib.GMSDKUtil
import com.galravex.lib.SDKContextHolder
import com.galravex.lib.authentication.SDKServiceUtil
import com.galravex.lib.authentication.SecurityModuleInterface
import com.galravex.lib.base.view.BaseActivity
import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.lib.network.net.HttpConstant
import com.galravex.lib.network.net.HttpRequestHelper
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.lib.util.GMToastUtils
import com.galravex.lib.util.PasswordCipher
import com.galravex.lib.util.ProxyUtils
import com.galravex.lib.util.StringFormatHelper
import com.galravex.lib.util.log.GMLogUtils
import com.galravex.login.bean.ChangePhoneBean
import com.galravex.login.bean.InitYiDunBean
import com.galravex.login.bean.LogBean
import com.galravex.login.bean.LoginBean
import com.galravex.login.callback.IChangeCallback
import com.galravex.login.callback.IClickAccountLogOffCallback
import com.galravex.login.callback.IExitGameRequestLogOffCallback
import com.galravex.login.callback.IIdentificationCallback
import com.galravex.login.callback.ILoginCallback
import com.galravex.login.callback.ILogoutCallback
import com.galravex.login.callback.RefreshTokenCallback
import com.galravex.login.callback.VerificationCallback
import com.galravex.login.view.AccountActivity
import com.galravex.login.view.AccountLogOffActivity
import com.galravex.login.view.AutoLoginActivity
import com.galravex.login.view.MoreActivity
import com.galravex.login.view.PasswordLoginActivity
import com.galravex.login.view.RealNameActivity
import com.galravex.login.view.SetNewPasswordActivity
import com.galravex.login.view.VerifitionActivity
import kotlin.jvm.JvmStatic
import quicklogin.crash.UnifyUiConfigFactory
import sdk.login.core.request.OneKeyConfigRequest
import sdk.login.core.request.UpdateGameIdRequest
import sdk.login.core.widget.dialog.BasicDialogHolder
import sdk.login.floating.ui.session.UserSession

/**
 * 登录管理类
 */
object SDKLoginManager {
    private val TAG = "SDKLoginManager"
    /**
     * Shown by checkLoginAuthority when login use is not permitted, so the user sees a network
     * message rather than the real cause.
     */
    private val net_error: String = "网络错误，请检查网络连接"

    //Token
    var clipboardToken: String? = null

    private var mLogList: List<LogBean> = ArrayList()

    /**
     * checkAccountLogOff calls into this activity only while it is neither destroyed nor
     * finishing.
     */
    internal var currentMoreActivity: MoreActivity? = null
    private var mVerCallback: VerificationCallback? = null
    private var mILogoutCallback: ILogoutCallback? = null
    private var mRefreshTokenCallback: RefreshTokenCallback? = null
    private var mChangeCallback: IChangeCallback? = null
    private var mIIdentificationCallback: IIdentificationCallback? = null
    /**
     * Set by login and checkToken. callbackLoginSuccess and callbackLoginDefeat reach whichever
     * callback was stored last, and they do nothing while it is null.
     */
    private var mLoginCallback: ILoginCallback? = null
    var isBox = false
    private var AliAppKey: String = ""
    internal var prefetchResult = false


    //注销回调
    var clickAccountLogOffCallback: IClickAccountLogOffCallback? = null
    var exitGameRequestLogOffCallback: IExitGameRequestLogOffCallback? = null
    var logOffCode = 0
    var isPlaying = false
    /**
     * Created in yiDunLogin(activity, key). The prefetch and the quitActivity calls go through ?.,
     * so they do nothing until it exists.
     */
    var quickLogin: QuickLogin? = null
    /**
     * Holds bind_phone from the latest login, or 0 when that is null; getBindPhone returns it.
     */
    var bind = 0

    fun getLogList(): List<LogBean> {
        return mLogList
    }

    /**
     * Holds user_cancel from the latest login reply; a value of 1 means the account is being
     * cancelled.
     */
    var accountLogOffing: Int? = 0

    /**
     * Puts the saved X-Token back on every request. An empty string is sent when no token was
     * saved. The security module starts only when USE_SECURITY_MODULE is set.
     */
    fun init(context: Context) {
        val token_sp = SDKContextHolder.getContext().getSharedPreferences("xqhy_sp_login", Context.MODE_PRIVATE)
        val token = token_sp.getString("X-Token", "")!!
        HttpRequestHelper.addHeader("X-Token", token)
        if (GMSDKUtil.USE_SECURITY_MODULE) {
            securityService = SDKServiceUtil.getSecurityService()
            securityService?.securityModuleInit(context)
        }
    }

    /**
     * Stays null unless init ran with USE_SECURITY_MODULE, so getSMDeviceID returns null until
     * then.
     */
    private var securityService: SecurityModuleInterface? = null

    /**
     * 获取SM设备ID
     */
    internal fun getSMDeviceID(): String? {
        return securityService?.getSMDeviceId()
    }

    /**
     * Holds the businessId from the latest one-key config that enabled QuickLogin.
     */
    var yidunkey: String? = null

    @JvmStatic
    fun autoLogin(activity: Activity, gameId: String, channelId: String, callback: ILoginCallback) {
        GMLogUtils.writeLog("call autoLogin")
        GMLogUtils.sdkLog("call autoLogin")
        if (!checkLoginAuthority(activity)) return
        // channelId must equal the value already configured. For example, with "1001" configured
        // and "1002" passed, the game gets loginDefeat and no screen opens.
        if (HttpConstant.SDK_CHANNEL_ID != channelId) {
            callback.loginDefeat(LoginConstants.LOGIN_PARAMS_ERROR_CODE, LoginConstants.LOGIN_PARAMS_ERROR_MSG)
            Log.d("SDKConfigure", LoginConstants.LOGIN_PARAMS_ERROR_MSG)
            return
        }
        HttpConstant.SDK_GAME_ID = gameId
        HttpConstant.SDK_CHANNEL_ID = channelId
        // An accepted box token has already gone through checkToken, so returning here avoids
        // opening AutoLoginActivity twice.
        if (SDKLoginManager.autoLoginBy996Box(activity, callback)) return
        Log.d("GameSdkManager", "自动登录")
        checkToken(activity, callback)
    }

    /**
     * Returns true only when the clipboard holds a token, in which case it takes over the auto
     * login. Only the first clip item is read.
     */
    private fun autoLoginBy996Box(activity: Activity, callback: ILoginCallback): Boolean {
        val context = SDKContextHolder.getContext()
        val cm = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = cm.primaryClip
        var token = ""
        if (clip != null) {
            val addedText = clip.getItemAt(0)
            if (addedText != null && addedText.text != null) token = addedText.text.toString()
        }
        Log.d("GameSDKConstant", if (TextUtils.isEmpty(token)) "false" else "true")
        // only the token the box handed over at its launch (SDKUtil.isBoxGame), not any text copied
        if (TextUtils.isEmpty(token) || token != clipboardToken) return false
        // The token is made header-compliant before it is stored, sent and kept as clipboardToken,
        // so all three hold the same form.
        val token_new = StringFormatHelper.compliantHeaderValue(token)
        val token_sp = SDKContextHolder.getContext().getSharedPreferences("xqhy_sp_login", Context.MODE_PRIVATE)
        val token_Edit = token_sp.edit()
        token_Edit?.putString("X-Token", token_new)
        HttpRequestHelper.addHeader("X-Token", token_new)
        // commit writes the token synchronously, so it is on disk before AutoLoginActivity starts.
        token_Edit?.commit()
        clipboardToken = token_new
        checkToken(activity, callback)
        // Wiping the clipboard after use means a later autoLogin finds no token and goes through
        // checkToken alone. A failure to wipe is ignored and the method still returns true.
        try {
            val cm = SDKContextHolder.getContext()
                    .getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
            val clip = ClipData.newPlainText("data", "")
            cm?.setPrimaryClip(clip)
        } catch (e: Exception) {
        }
        return true
    }

    /**
     * Passes only when LoginConstants.USE_LOGIN is 1; for any other value it shows the
     * network-error toast and returns false.
     */
    private fun checkLoginAuthority(activity: Activity): Boolean {
        if (LoginConstants.USE_LOGIN != 1) {
            GMToastUtils.show(net_error)
            Log.e(TAG, "暂无登录使用权限")
            return false
        }
        return true
    }


    /**
     * Stores the callback before opening AutoLoginActivity, so the later callbackLoginSuccess or
     * callbackLoginDefeat can reach it.
     */
    private fun checkToken(activity: Activity, callback: ILoginCallback) {
        if (!checkLoginAuthority(activity)) return
        mLoginCallback = callback
        activity.startActivity(Intent(activity, AutoLoginActivity::class.java))
    }

    /**
     * Reads the uid and username from xqhy_sp_login, using empty strings when they are missing,
     * and sends the username as both account and nickname.
     */
    fun updateGameId(gameId: String) {
        HttpConstant.SDK_GAME_ID = gameId
        val request = UpdateGameIdRequest()
        request.callBack = UpdateGameIdCallback()
        request.sendPostRequest(
            mutableMapOf(
                "user_id" to SDKContextHolder.getContext()
                    .getSharedPreferences("xqhy_sp_login", Context.MODE_PRIVATE).getString("xqhy_uid", "")!!,
                "user_account" to SDKContextHolder.getContext()
                    .getSharedPreferences("xqhy_sp_login", Context.MODE_PRIVATE).getString("username", "")!!,
                "user_nickname" to SDKContextHolder.getContext()
                    .getSharedPreferences("xqhy_sp_login", Context.MODE_PRIVATE).getString("username", "")!!,
                "game_id" to HttpConstant.SDK_GAME_ID, "promote_id" to HttpConstant.SDK_PROMOTE_ID))
    }


    fun isBoxLogin(): Boolean {
        Log.d("isBoxLogin", "isBoxLogin:" + isBox)
        return isBox
    }

    /**
     * Runs the same permission and channel checks as autoLogin, then asks the server whether
     * one-key login is allowed.
     */
    fun login(activity: Activity, gameId: String, channelId: String, callback: ILoginCallback) {
        GMLogUtils.writeLog("call login")
        GMLogUtils.sdkLog("call login")
        if (!checkLoginAuthority(activity)) return
        if (HttpConstant.SDK_CHANNEL_ID != channelId) {
            callback.loginDefeat(LoginConstants.LOGIN_PARAMS_ERROR_CODE, LoginConstants.LOGIN_PARAMS_ERROR_MSG)
            Log.d("SDKConfigure", LoginConstants.LOGIN_PARAMS_ERROR_MSG)
            return
        }
        HttpConstant.SDK_GAME_ID = gameId
        HttpConstant.SDK_CHANNEL_ID = channelId
        // Stored before the request, so a success reached through QuickLogin or through the
        // password page reports to this callback.
        mLoginCallback = callback
        //请求易盾参数
        val request = OneKeyConfigRequest()
        request.callBack = object : AbsBaseRequest.CallBack<ResponseBean<InitYiDunBean>>() {
            override fun onRequestDefeat(data: ResponseBean<*>?) {
                //失败去密码登录页面
                activity.startActivity(Intent(activity, PasswordLoginActivity::class.java))
            }

            override fun onRequestSuccess(data: ResponseBean<InitYiDunBean>?) {
                Log.e("GAMESDKCONTANT", "" + data?.data?.businessId)
                if (data != null && data.data != null) {
                    // A null switch also differs from 1, so it leads to the password page.
                    if (data.data.switch != 1) {
                        activity.startActivity(Intent(activity, PasswordLoginActivity::class.java))
                        return
                    }
                    // QuickLogin starts only with a non-empty businessId and a firstShow of 1. For
                    // example, switch 1 with businessId "abc" and firstShow 0 opens the password
                    // page.
                    if (!data.data.businessId.isNullOrEmpty() && data.data.firstShow == 1) {
                        HttpConstant.YIDUN_KEY = data.data.businessId
                        yidunkey = data.data.businessId
                        // switch is 1 at this point, so the non-null assertion holds.
                        HttpConstant.SWITCH = data.data.switch!!
                        Log.e("SDKLoginManager", "易盾参数:" + HttpConstant.YIDUN_KEY)
                        //初始化易盾一键登录
                        if (data.data.businessId != null) {
                            SDKLoginManager.yiDunLogin(activity, data.data.businessId!!)
                        }
                    } else {
                        Log.d("SDKConfigure", "当前无法优先进行一键登录")
                        activity.startActivity(Intent(activity,
                            PasswordLoginActivity::class.java))
                    }
                } else activity.startActivity(Intent(activity, PasswordLoginActivity::class.java))
            }
        }
        request.sendPostRequest()
    }

    fun gameAccount(context: Activity) {
        if (!checkLoginAuthority(context)) return
        context.startActivity(Intent(context, AccountActivity::class.java))
    }

    /**
     * Does nothing unless a login is active. Otherwise it clears the whole xqhy_sp_login file,
     * which holds the token, uid and username, drops the X-Token header, resets the flags and
     * closes every BaseActivity.
     */
    fun logout() {
        if (!LoginConstants.isLogin) return
        var kv_sp = SDKContextHolder.getContext().getSharedPreferences("xqhy_sp_login", Context.MODE_PRIVATE)
        val kv_edit = kv_sp.edit()
        kv_edit?.clear()
        kv_edit?.commit()
        HttpRequestHelper.removeHeader("X-Token")
        LoginConstants.isLogin = false
        HttpConstant.SDK_IS_REGISTER = false
        // The game is told of the logout after the local state is reset, so it sees a logged-out
        // SDK.
        mILogoutCallback?.logout()
        UserSession.getInstance().isShowing
        UserSession.getInstance().clear()
        BaseActivity.clearAllActivity()
        isPlaying = false
    }

    /**
     * Reports the verification code, then opens SetNewPasswordActivity with tmpToken from the
     * application context.
     */
    fun callbackSetSuccess(code: Int, tmpToken: String) {
        mVerCallback?.verificationSuccess(code)
        SDKContextHolder.getContext().startActivity(Intent(SDKContextHolder.getContext(),
            SetNewPasswordActivity::class.java).putExtra("tmpToken", tmpToken))
    }

    /**
     * Saves uid and username only when they are non-null, keeping old values otherwise, then opens
     * VerifitionActivity with the mobile number.
     */
    fun callbackChangeSuccess(data: ChangePhoneBean) {
        mChangeCallback?.changeSuccess(data)
        data.uid?.let {
            val sp_sdk = SDKContextHolder.getContext()
                .getSharedPreferences("xqhy_sp_login", Context.MODE_PRIVATE)
            val edit = sp_sdk?.edit()
            edit?.putString("xqhy_uid", it)
            edit?.commit()
        }
        data.username?.let {
            val sp_sdk = SDKContextHolder.getContext()
                .getSharedPreferences("xqhy_sp_login", Context.MODE_PRIVATE)
            val edit = sp_sdk?.edit()
            edit?.putString("username", it)
            edit?.commit()
        }
        val tent = Intent(SDKContextHolder.getContext(), VerifitionActivity::class.java)
        tent.putExtra("mobile", data.mobile)
        SDKContextHolder.getContext().startActivity(tent)
    }

    fun callbackChangeError(code: Int, key: String) {
        mChangeCallback?.changeError(code, key)
        // Only these two codes show a toast; every code is first forwarded to the change callback.
        if (20001 == code) {
            GMToastUtils.show("用户不存在")
        } else if (20031 == code) {
            GMToastUtils.show("当前账户未绑定手机号，请联系客服")
        }
    }

    /**
     * Marks the session as logged in and reports to the game, then chooses between the account
     * path and the real-name screen.
     */
    fun callbackLoginSuccess(data: LoginBean) {
        //是否注册
        if (data.reigster == 1 || data.is_first_login == true) HttpConstant.SDK_IS_REGISTER = true
        SDKLoginManager.accountLogOffing = data.user_cancel
        Log.d("SDKConfigure", "SDKLoginManager.isBox：" + SDKLoginManager.isBox)
        LoginConstants.isLogin = true
        // The game hears of the success before the real-name check, so an ageStatus of 0 still
        // reports loginSuccess first.
        mLoginCallback?.loginSuccess(data)
        SDKLoginManager.bind = data.bind_phone ?: 0
        Log.d("SDKLoginManager", "callbackLoginSuccess: " + data.is_first_login)
        if (data.is_first_login == true) {
            Log.d("ZXSKConfig", "__register")
        }
        // 实名认证
        if (data.ageStatus == null || data.ageStatus != 0) {
            if (data.bind_phone != null && data.bind_phone == 1) {
                if (data.mobile.equals("")) {
                    UnifyUiConfigFactory.showBindPhoneDialog(SDKContextHolder.getContext())
                }
            }
            // The account and encrypted password come from the separate sp_account file, and the
            // password is decrypted with PasswordCipher before use.
            UnifyUiConfigFactory.loginWithAccount(SDKContextHolder.getContext(), PasswordCipher.decrypt(SDKContextHolder.getContext()
                    .getSharedPreferences("sp_account",
                        Context.MODE_PRIVATE).getString("password", "")),
                SDKContextHolder.getContext()
                    .getSharedPreferences("sp_account", Context.MODE_PRIVATE)
                    .getString("account", "")!!)
            return
        }
        GMToastUtils.show(SDKContextHolder.getContext().getString(
            ProxyUtils.getString(SDKContextHolder.getContext(), "your_is_not_real_name")))
        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the application
        // context, not from an Activity.
        SDKContextHolder.getContext().startActivity(
            Intent(SDKContextHolder.getContext(),
                RealNameActivity::class.java).putExtra("data", data)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    fun callbackLoginDefeat(code: Int, msg: String) {
        mLoginCallback?.loginDefeat(code, msg)
    }

    fun addLogoutCallback(callbackI: ILogoutCallback) {
        mILogoutCallback = callbackI
    }

    fun openIdentification(activity: Activity) {
        activity.startActivity(Intent(activity, RealNameActivity::class.java))
    }

    fun setIdentificationCallback(callback: IIdentificationCallback) {
        mIIdentificationCallback = callback
    }

    fun callbackIdentificationSuccess(ageStatus: Int) {
        mIIdentificationCallback?.identificationSuccess(ageStatus)
    }

    /**
     * Only stores the callback and sends no request; other code reads it through
     * getRefreshTokenCallback.
     */
    fun refreshToken(callback: RefreshTokenCallback) {
        mRefreshTokenCallback = callback
    }

    fun getRefreshTokenCallback(): RefreshTokenCallback? {
        return mRefreshTokenCallback
    }

    fun startAccountLogOff(activity: Activity) {
        if (!checkLoginAuthority(activity)) return
        activity.startActivity(Intent(activity, AccountLogOffActivity::class.java))
    }

    /**
     * The Int parameter picks this overload over yiDunLogin(activity, key). It starts the number
     * prefetch, which does nothing while quickLogin is null.
     */
    private fun yiDunLogin(activity: Activity, is_cancel: Int) {
        if (!checkLoginAuthority(activity)) return
        quickLogin?.prefetchMobileNumber(YiDunPrefetchCallback(is_cancel, activity))
    }

    /**
     * Continues only when YIDUN_KEY is non-empty. login sets YIDUN_KEY to the businessId just
     * before it calls this method.
     */
    fun yiDunLogin(activity: Activity, key: String) {
        if (HttpConstant.YIDUN_KEY != "") {
            Log.d("SDKLoginManager", "执行易盾初始化")
            quickLogin = QuickLogin.getInstance(SDKContextHolder.getContext(), key)
            quickLogin?.setDebugMode(true)
            quickLogin?.setUnifyUiConfig(UnifyUiConfigFactory
                    .create(SDKContextHolder.getContext())
            )
            // The literal 0 selects the private Int overload and is passed to
            // YiDunPrefetchCallback as is_cancel.
            SDKLoginManager.yiDunLogin(activity, 0)
        } else activity.startActivity(Intent(activity, PasswordLoginActivity::class.java))
    }

    fun getBindPhone(): Int {
        return bind
    }

    /**
     * Called by OneKeyLoginCallback when user_cancel is 1. The dialog's buttons go to a
     * LogOffDialogListener bound to the same activity.
     */
    internal fun showLogOffDialogForYiDun(activity: Activity, msgStr: String) {
        val ad = BasicDialogHolder(activity)
        val onClickListener = LogOffDialogListener(activity)
        ad.callback = onClickListener
        ad.show(msgStr)
    }

    fun checkAccountLogOff() {
        if (currentMoreActivity != null && !currentMoreActivity!!.isDestroyed && !currentMoreActivity!!.isFinishing) currentMoreActivity!!.checkAccountLogOff()
    }
}
