/*
 * Runs the SDK's account-and-password login screen. init() binds the views, pre-fills the first
 * saved account, builds the saved-account drop-down and requests a one-key-login config that shows
 * or hides the quick-login and fast-register entries. The login button runs login(), which checks
 * the network, the input and the agreement checkbox, then picks a device identifier and calls the
 * presenter built by createPresenter(). The presenter replies through the PasswordLoginView
 * callbacks, which show the logoff dialog, open verification or phone-binding screens, or finish.
 * The QuickLogin path runs initYiDun() then yiDunLogin(), using the shared
 * SDKLoginManager.quickLogin and the HttpConstant globals.
 */
package com.galravex.login.view

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.ColorDrawable
import android.provider.Settings
import android.text.TextUtils
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.netease.nis.quicklogin.QuickLogin
import com.netease.nis.quicklogin.listener.QuickLoginPreMobileListener
import com.galravex.lib.GMSDKUtil
import com.galravex.lib.base.view.BaseMvpActivity
import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.lib.network.net.HttpConstant
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.lib.network.net.domain.DomainConfigFactory
import com.galravex.lib.oaid.OAIDConstants
import com.galravex.lib.util.GMToastUtils
import com.galravex.lib.util.ProxyUtils
import com.galravex.lib.util.deviceutils.GMNetworkUtils
import com.galravex.login.DataReportingManage
import com.galravex.login.LoginConstants
import com.galravex.login.SDKLoginManager
import com.galravex.login.bean.InitYiDunBean
import com.galravex.login.bean.LoginBean

import quicklogin.crash.UnifyUiConfigFactory

import sdk.login.presenter.AutoLoginAfterRegister
import sdk.login.presenter.SavedAccountLoginPresenter

import sdk.login.core.util.InputValidator
import sdk.login.core.util.UiHelper
import sdk.login.core.widget.AccountItemDecoration
import sdk.login.core.widget.dialog.BasicDialogHolder
import sdk.login.core.request.OneKeyConfigRequest
import com.galravex.login.ui.adapter.PasswordAccountAdapter
import login.contract.SavedAccountLoginPresenterContract
import login.contract.PasswordLoginView

/**
 * Login screen and view for SavedAccountLoginPresenter; the base class calls setView(), init() and
 * createPresenter(), and mPresenter must exist before init() reads savedAccounts().
 */
class PasswordLoginActivity : BaseMvpActivity<SavedAccountLoginPresenterContract>(), PasswordLoginView,
    ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Set to this in setView(); no other assignment appears in this class.
     */
    var activity: PasswordLoginActivity? = null

    /**
     * Inflates the layout found by its resource name and stores this instance in activity; the
     * TELEPHONY_SERVICE lookup result is not kept.
     */
    override fun setView() {
        setContentView(ProxyUtils.getLayout(this, "activity_password_login"))
        getSystemService(Context.TELEPHONY_SERVICE)
        activity = this
    }

    var TAG = "PasswordLoginActivity"

    /**
     * login() overwrites both fields on each attempt, and loginSuccess() later reads account to
     * start the auto-login.
     */
    var account: String? = ""
    var password: String? = ""
    private lateinit var tvQuestion: LinearLayout
    private lateinit var checkBox: CheckBox
    private lateinit var userAgreement: TextView
    private lateinit var privacyAgreement: TextView
    private lateinit var childPrivacy: TextView
    private lateinit var third_privacy: TextView
    private lateinit var btnLogin: Button
    private lateinit var etAccount: EditText
    private lateinit var etPassword: EditText
    private lateinit var mCbAccount: CheckBox
    private lateinit var tvCodeLogin: TextView
    private lateinit var tvRegister: TextView
    private lateinit var tvForgetPassword: TextView
    /**
     * Built once in init(); hidePopWindow() dereferences it with !!, so it must not be called
     * before init() has run.
     */
    private var mPopWindow: PopupWindow? = null
    var basicDialogHolder: BasicDialogHolder? = null
    /**
     * Created in addrecyclerview(); setListener() uses it with !!, so init() must build the list
     * before it calls setListener().
     */
    private var mLoginAccountAdapter: PasswordAccountAdapter? = null
    private lateinit var isShowPassword: CheckBox
    private lateinit var mLoadAnim: Animation
    private lateinit var mProgressBar: ImageView
    lateinit var fastRegisterBtn: Button
    private lateinit var mTvVersionCode: TextView

    /**
     * Order matters: views are bound first, then the config request is sent, the fields are
     * filled, the popup and list are built, and listeners are attached last, because they need the
     * adapter.
     */
    override fun init() {
        if (LoginConstants.USE_LOGIN != 1) {
            GMToastUtils.show("\u6743\u9650\u4e0d\u8db3")
            finish()
        }
        DataReportingManage.sendEvent("open_login")

        // Each view is looked up from a string name passed to ProxyUtils.getControl rather than
        // from a generated R id, so a renamed layout id must also be renamed here.
        tvQuestion =
            findViewById(
                ProxyUtils.getControl(this, "tv_question_")
            )
        checkBox = findViewById(
            ProxyUtils.getControl(this, "checkbox")
        )
        userAgreement = findViewById(
            ProxyUtils.getControl(this, "user_agreement")
        )
        privacyAgreement = findViewById(
            ProxyUtils.getControl(this, "privacy_agreement")
        )
        childPrivacy = findViewById(
            ProxyUtils.getControl(this, "child_privacy")
        )
        third_privacy = findViewById(
            ProxyUtils.getControl(this, "third_privacy")
        )
        btnLogin = findViewById(
            ProxyUtils.getControl(this, "btn_psw_login")
        )
        etAccount = findViewById(
            ProxyUtils.getControl(this, "et_psw_login_account")
        )
        etPassword = findViewById(
            ProxyUtils.getControl(this, "et_psw_login_password")
        )
        mCbAccount = findViewById(
            ProxyUtils.getControl(this, "cb_psw_login_account")
        )
        tvCodeLogin = findViewById(
            ProxyUtils.getControl(this, "tv_code_login")
        )
        tvForgetPassword = findViewById(
            ProxyUtils.getControl(this, "tv_forget_password")
        )
        tvRegister = findViewById(
            ProxyUtils.getControl(this, "tv_register")
        )
        isShowPassword = findViewById(
            ProxyUtils.getControl(this, "cb_show_password")
        )
        mProgressBar = findViewById(
            ProxyUtils.getControl(this, "iv_psw_progressbar")
        )
        mTvVersionCode = findViewById(
            ProxyUtils.getControl(this, "tv_versionCode")
        )
        fastRegisterBtn = findViewById(
            ProxyUtils.getControl(this, "fastRegisterBtn")
        )
        // Shows the SDK version name returned by GMSDKUtil next to a fixed label.
        mTvVersionCode.text = "SDK" + "版本号:" + GMSDKUtil.getSDKVersionName()
        mLoadAnim =
            AnimationUtils.loadAnimation(this, ProxyUtils.getAnim(this, "xqhy_loading"))

        /*加载动画*/
        mLoadAnim.interpolator = LinearInterpolator()
        /*输入框*/
        InputValidator.addInputFilter(etAccount)
        InputValidator.addInputFilter(etPassword)
        /*默认最小登录字符*/
        InputValidator.accountMinLength = 0
        InputValidator.passwordMinLength = 0
        InputValidator.addInputWatcher(this, etAccount, etPassword, btnLogin)


        // Startup config fetch. When switch is 1 and businessId is non-empty, it stores YIDUN_KEY
        // and SWITCH and shows tvQuestion. A null switch fails the == 1 test and changes nothing.
        // Failures are ignored.
        val absBaseRequest: AbsBaseRequest = OneKeyConfigRequest()
        absBaseRequest.setCallBack(object : AbsBaseRequest.CallBack<ResponseBean<InitYiDunBean>>() {
            override fun onRequestDefeat(data: ResponseBean<*>?) {}

            override fun onRequestSuccess(data: ResponseBean<InitYiDunBean>?) {
                Log.e("GAMESDKCONTANT", "" + data?.data?.businessId)
                if (data?.data != null) {
                    val zwich = data.data.switch
                    if (zwich == 1) {
                        if (!data.data.businessId.isNullOrEmpty()) {
                            data.data.businessId?.let { HttpConstant.YIDUN_KEY = it }
                            // zwich already equals 1 here, so SWITCH becomes 1 and the next test
                            // always makes tvQuestion visible.
                            HttpConstant.SWITCH = data.data.switch!!
                            if (HttpConstant.SWITCH == 1) tvQuestion.visibility = View.VISIBLE
                            Log.e(TAG, "易盾参数:" + HttpConstant.YIDUN_KEY)
                        } else {
                            Log.e(TAG, "易盾一键登录参数为空")
                        }
                    }
                    // Only a value of exactly 1 shows fast register; 0, 2 or null all hide it.
                    val quickRegStatus = data.data.quickRegStatus
                    if (quickRegStatus != 1) {
                        fastRegisterBtn.visibility = View.GONE
                    } else {
                        fastRegisterBtn.visibility = View.VISIBLE
                    }
                }
            }
        })
        absBaseRequest.sendPostRequest()
        /** tvQuestion 点击后重新获取易盾配置并发起一键登录 */
        tvQuestion.setOnClickListener {
            val request: AbsBaseRequest = OneKeyConfigRequest()
            request.setCallBack(object :
                AbsBaseRequest.CallBack<ResponseBean<InitYiDunBean>>() {
                override fun onRequestDefeat(data: ResponseBean<*>?) {}
                override fun onRequestSuccess(data: ResponseBean<InitYiDunBean>?) {
                    Log.e("GAMESDKCONTANT", "" + data?.data?.businessId)
                    if (data?.data != null) {
                        val quickRegStatus = data.data.quickRegStatus
                        if (quickRegStatus != 1) {
                            fastRegisterBtn.visibility = View.GONE
                        } else {
                            fastRegisterBtn.visibility = View.VISIBLE
                        }
                        // Any switch other than 1, including null, shows a toast and hides the
                        // entry, so a second tap sends no request until the view is shown again.
                        if (data.data.switch != 1) {
                            GMToastUtils.show("“一键登录”服务已暂停，请联系官方GM！")
                            tvQuestion.visibility = View.GONE
                        } else if (data.data.businessId != "") {
                            HttpConstant.SWITCH = data.data.switch!!
                            data.data.businessId?.let {
                                initYiDun(
                                    this@PasswordLoginActivity,
                                    it,
                                    HttpConstant.SDK_GAME_ID,
                                    HttpConstant.SDK_APPID
                                )
                            }
                            Log.e(TAG, "易盾参数:" + HttpConstant.YIDUN_KEY)
                        } else {
                            Log.e(TAG, "易盾一键登录参数为空")
                        }
                    }
                }
            })
            request.sendPostRequest()
        }

        // Each agreement link opens WebViewActivity with a "url" extra. It uses the HttpConstant
        // URL when that is non-empty, otherwise the matching DomainConfigFactory domain config
        // field.
        userAgreement.setOnClickListener {
            if (!TextUtils.isEmpty(HttpConstant.SDK_RESIGN_PRIVACY)) {
                val activity = WebViewActivity::class.java
                val starter = Intent(this, activity)
                starter.putExtra("url", HttpConstant.SDK_RESIGN_PRIVACY)
                startActivity(starter)
            } else {
                Log.d(TAG, "init2: " + DomainConfigFactory.getDomainConfig().userResignPrivacy)
                val activity = WebViewActivity::class.java
                val starter = Intent(this, activity)
                starter.putExtra("url", DomainConfigFactory.getDomainConfig().userResignPrivacy)
                startActivity(starter)
            }
        }
        privacyAgreement.setOnClickListener {
            if (!TextUtils.isEmpty(HttpConstant.SDK_USER_PRIVACY)) {
                val activity = WebViewActivity::class.java
                val starter = Intent(this, activity)
                starter.putExtra("url", HttpConstant.SDK_USER_PRIVACY)
                startActivity(starter)
            } else {
                Log.d(TAG, "init4: " + DomainConfigFactory.getDomainConfig().userPrivacy)
                val activity = WebViewActivity::class.java
                val starter = Intent(this, activity)
                starter.putExtra("url", DomainConfigFactory.getDomainConfig().userPrivacy)
                startActivity(starter)
            }
        }

        childPrivacy.setOnClickListener {
            if (!TextUtils.isEmpty(HttpConstant.SDK_CHILDREN_PRIVACY)) {
                val activity = WebViewActivity::class.java
                val starter = Intent(this, activity)
                starter.putExtra("url", HttpConstant.SDK_CHILDREN_PRIVACY)
                startActivity(starter)
            } else {
                val activity = WebViewActivity::class.java
                val starter = Intent(this, activity)
                starter.putExtra("url", DomainConfigFactory.getDomainConfig().childrenPrivacy)
                startActivity(starter)
            }
        }

        third_privacy.setOnClickListener {
            Log.d(TAG, "\u4e09\u65b9\u4fe1\u606f\u6e05\u5355")
            if (!TextUtils.isEmpty(HttpConstant.SDK_SHARE_LIST)) {
                val activity = WebViewActivity::class.java
                val starter = Intent(this, activity)
                starter.putExtra("url", HttpConstant.SDK_SHARE_LIST)
                Log.d(TAG, "\u4e09\u65b9\u4fe1\u606f\u6e05\u53552")
                startActivity(starter)
            } else {
                val activity = WebViewActivity::class.java
                val starter = Intent(this, activity)
                starter.putExtra("url", DomainConfigFactory.getDomainConfig().thirdListPrivacy)
                startActivity(starter)
            }
        }
        /************** 获取已保存的 account *****************/
        val account =
            if (mPresenter.savedAccounts().isNotEmpty())
                // Only the first saved entry is used. An empty list, or a null account or password
                // in that entry, leaves the field as "". These locals shadow the account and
                // password fields, which stay "" until login() runs.
                mPresenter.savedAccounts()[0].account ?: ""
            else ""
        /************** 获取已保存的 password **************** */
        val password =
            if (mPresenter.savedAccounts().isNotEmpty()) mPresenter.savedAccounts()[0].password
                ?: "" else ""
        /************** 设置输入账户和密码框的值 **************** */
        etAccount.setText(account)
        etPassword.setText(password)
        // Places the cursor after the pre-filled account.
        etAccount.setSelection(account.length)
        /************** 下拉账号列表 ***************** */
        val contentView = LayoutInflater.from(this).inflate(
            ProxyUtils.getLayout(this, "pop_psw_login_account"), null
        )
        val constraintLayout: ConstraintLayout =
            contentView.findViewById(ProxyUtils.getControl(this, "constraintLayout"))
        /************** 添加列表item **************** */
        addrecyclerview(constraintLayout, account)

        // The popup width comes from the dp_221 dimension resource, and its height wraps the
        // account list.
        mPopWindow = PopupWindow(
            contentView,
            resources.getDimensionPixelSize(ProxyUtils.getDimen(this, "dp_221")),
            WindowManager.LayoutParams.WRAP_CONTENT
        )
        mPopWindow!!.setBackgroundDrawable(
            getDrawable(
                ProxyUtils.getDrawable(
                    this,
                    "transparent"
                )
            )
        )
        // Outside taps dismiss the popup, and the dismiss listener unchecks mCbAccount, so the
        // arrow checkbox matches the popup's state however it was closed.
        mPopWindow!!.isOutsideTouchable = true
        mPopWindow!!.isFocusable = true
        mPopWindow!!.setOnDismissListener { mCbAccount.isChecked = false }
        /************** 设置监听事件 **************** */
        setListener()
    }

    /**
     * Returns the Settings.Secure ANDROID_ID; login() uses it as the device identifier when the
     * phone-state permission check fails.
     */
    fun getphoneID(): String? {
        return Settings.Secure.getString(
            contentResolver,
            Settings.Secure.ANDROID_ID
        )
    }

    /**
     * Creates the QuickLogin instance for yidunId, stores it in SDKLoginManager.quickLogin and
     * sets its UI config, then starts the number prefetch with is_cancel 0.
     */
    fun initYiDun(context: Activity, yidunId: String, gameId: String, appid: String) {
        Log.d("TAG", "执行易盾初始化")
        SDKLoginManager.quickLogin = QuickLogin.getInstance(this, yidunId)
        SDKLoginManager.quickLogin?.setDebugMode(true)
        SDKLoginManager.quickLogin?.setUnifyUiConfig(UnifyUiConfigFactory.create(this))

        yiDunLogin(0)
    }

    /**
     * Prefetches the mobile number. On success it finishes this screen, sets the UI config again
     * and starts onePass with OnePassCallback carrying is_cancel. On failure it only logs and
     * shows a toast.
     */
    fun yiDunLogin(is_cancel: Int) {
        SDKLoginManager.quickLogin?.prefetchMobileNumber(object : QuickLoginPreMobileListener {
            override fun onGetMobileNumberSuccess(s: String?, mobileNumber: String?) {
                finish()
                Log.d("TAG", "onGetMobileNumberSuccess")
                SDKLoginManager.quickLogin?.setUnifyUiConfig(UnifyUiConfigFactory.create(this@PasswordLoginActivity))
                SDKLoginManager.quickLogin?.onePass(
                    OnePassCallback(
                        this@PasswordLoginActivity,
                        is_cancel
                    )
                )
            }

            override fun onGetMobileNumberError(s: String?, msg: String?) {
                Log.d(
                    TAG,
                    "获取易盾手机号码失败！" + msg + s
                )
                Log.d(TAG, GMNetworkUtils.getNetworkType(this@PasswordLoginActivity).toString())
                // The toast depends on whether mobile data is enabled, as reported by
                // GMNetworkUtils.isMobileEnableReflex.
                if (!GMNetworkUtils.isMobileEnableReflex(this@PasswordLoginActivity)) GMToastUtils.show("使用一键登录功能请先打开流量开关") else GMToastUtils.show(
                    "一键获取手机号失败，请选择其它登录方式"
                )
            }
        })
    }

    /**
     * Builds the drop-down list in code over the presenter's saved accounts and marks the
     * pre-filled account as selected, so an empty pre-fill selects nothing that matches.
     */
    private fun addrecyclerview(constraintLayout: ConstraintLayout, account: String) {
        val rvLoginAccountList = RecyclerView(this)

        rvLoginAccountList.setLayoutManager(
            LinearLayoutManager(
                this
            )
        )

        rvLoginAccountList.addItemDecoration(
            AccountItemDecoration(
                RecyclerView.VERTICAL,
                resources.getDimensionPixelSize(ProxyUtils.getDimen(this, "dp_1"))
            )
        )

        mLoginAccountAdapter =
            PasswordAccountAdapter(
                mPresenter
                    .savedAccounts(),
                this
            )

        mLoginAccountAdapter!!.selectedAccount = account
        rvLoginAccountList.adapter = mLoginAccountAdapter
        constraintLayout.addView(rvLoginAccountList)
    }

    /**
     * 监听
     */
    private fun setListener() {
        //显示密码
        etPassword.transformationMethod = PasswordTransformationMethod.getInstance()
        isShowPassword.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                etPassword.transformationMethod = HideReturnsTransformationMethod.getInstance()
            } else {
                etPassword.transformationMethod = PasswordTransformationMethod.getInstance()
            }
            // Changing the transformation method can move the cursor, so it is set back to the end
            // of the password.
            etPassword.setSelection(etPassword.text.length)
        }
        //账号登录
        UiHelper.setClick(btnLogin) {
            login(0)
        }
        //跳转代码登录（验证码登录）
        UiHelper.setClick(tvCodeLogin) {
            // Blocks the jump when there is no connection or when GMNetworkUtils reports a Wi-Fi
            // proxy; the register and forgot-password links use the same check.
            if (!GMNetworkUtils.isNetworkConnected(this) || GMNetworkUtils.isWifiProxy(this)) {
                GMToastUtils.showLength("网络不给力哦！请检查网络")
            } else {
                DataReportingManage.sendEvent("click_freelogin")
                // Request code 1; onActivityResult() finishes this screen when that screen returns
                // RESULT_OK.
                startActivityForResult(Intent(this, CodeLoginActivity::class.java), 1)
            }
        }
        //跳转注册
        UiHelper.setClick(tvRegister) {
            if (!GMNetworkUtils.isNetworkConnected(this) || GMNetworkUtils.isWifiProxy(this)) {
                GMToastUtils.showLength("网络不给力哦！请检查网络")
            } else {
                DataReportingManage.sendEvent("click_996register")
                startActivity(
                    Intent(
                        this,
                        PasswordRegisterActivity::class.java
                    )
                )
            }
        }
        //快速注册
        UiHelper.setClick(fastRegisterBtn) {

            // Unlike the other links, fast register opens without the network check.
            startActivity(
                Intent(
                    this,
                    FastRegisterActivity::class.java
                )
            )
        }
        //跳转通过手机号验证修改密码
        UiHelper.setClick(tvForgetPassword) {
            if (!GMNetworkUtils.isNetworkConnected(this) || GMNetworkUtils.isWifiProxy(this)) {
                GMToastUtils.showLength("网络不给力哦！请检查网络")
            } else {
                DataReportingManage.sendEvent("click_forgetpassword")
                startActivity(Intent(this, FindUserNamePhoneChangePwdActivity::class.java))
            }
        }
        //账户列表相关
        mLoginAccountAdapter!!.listener = object : PasswordAccountAdapter.OnAccountActionListener {

            //删除账户回调
            override fun onDeleteAccount(accountListSize: Int) {
                // The arrow is hidden only when both the adapter's remaining count and the
                // presenter's saved list are empty; a delete that leaves one account keeps it
                // visible.
                if (accountListSize <= 0 && mPresenter.savedAccounts().size <= 0) {
                    /**
                     * 账户列表已清空：隐藏下拉箭头并关闭弹窗
                     */
                    runOnUiThread {
                        mCbAccount.visibility = View.GONE
                        mCbAccount.isChecked = false
                        hidePopWindow()
                    }
                }
            }

            //选择账户回调
            override fun onItemClick(loginAccount: String, loginPassword: String) {
                // Fills both fields with the chosen entry, moves each cursor to its end, then
                // closes the popup.
                etAccount.setText(loginAccount)
                etAccount.setSelection(loginAccount.length)
                etPassword.setText(loginPassword)
                etPassword.setSelection(loginPassword.length)
                hidePopWindow()
            }
        }
        //点击事件
        mCbAccount
            .setOnCheckedChangeListener { buttonView, isChecked ->
                if (isChecked) { //窗口显示
                    showPopwindow()
                } else { //窗口隐藏
                    hidePopWindow()
                }
            }
    }

    /**
     * 隐藏下拉列表
     */
    private fun hidePopWindow() {
        // Precondition: init() has created mPopWindow.
        mPopWindow!!.dismiss()
    }

    /**
     * 显示下拉框
     */
    private fun showPopwindow() {
        // Anchors the popup below the account field with no offset.
        mPopWindow?.showAsDropDown(etAccount, 0, 0)
    }

    /**
     * 判断当前登录页面是否在前台
     */
    private fun isForeground(activity: Activity): Boolean {
        // Compares against this activity's own class name.
        return isForeground(activity, activity.javaClass.name)
    }

    /**
     * 判断指定页面是否在前台
     */
    fun isForeground(context: Context?, className: String): Boolean {
        if (context == null || TextUtils.isEmpty(className))
            return false
        val am = context.getSystemService(ACTIVITY_SERVICE) as ActivityManager
        val list = am.getRunningTasks(1)
        if (list.isNotEmpty()) {
            val cpn = list[0].topActivity ?:
            return false
            if (className == cpn.className)
                return true
        }
        return false
    }

    /**
     * 账号密码登录
     */
    fun login(is_cancel: Int) {
        // This first check runs before any input is read and also reports the failure as a
        // click_login event.
        if (!GMNetworkUtils.isNetworkConnected(this) || GMNetworkUtils.isWifiProxy(
                this
            )
        ) { //检测网络
            GMToastUtils.showLength("网络不给力哦！请检查网络")
            DataReportingManage.sendEvent("click_login", "其他原因无法登录")
            return
        }
        /*获取密码输入框账号*/
        account = etAccount.text.toString()
        password = etPassword.text.toString()
        if (account.isNullOrEmpty()) {
            GMToastUtils.show(ProxyUtils.getString(this, "input_account"))
            return
        }
        if (password.isNullOrEmpty()) {
            GMToastUtils.show(ProxyUtils.getString(this, "input_password"))
            return
        }
        // Without the agreement checkbox ticked, only a toast and an event are sent and no request
        // goes out.
        if (!checkBox
                .isChecked
        ) {
            GMToastUtils.show("请勾选同意《用户协议》《隐私协议》《儿童隐私保护协议》《第三方信息共享清单》")
            DataReportingManage.sendEvent("click_login", "未勾选隐私协议")
        } else {
            var hasRead: Boolean
            // The permission is checked for the fixed package name com.galravex.gamesdk, not for this
            // app's packageName.
            hasRead =
                packageManager.checkPermission("android.permission.READ_PHONE_STATE", "com.galravex.gamesdk") ==
                        PackageManager.PERMISSION_GRANTED
            // This second check tests only the connection and shows a dialog instead of a toast.
            if (!GMNetworkUtils.isNetworkConnected(this)) {
                UnifyUiConfigFactory.showOtherReasonDialog(this)
                return
            }

            // 是否有读取手机状态权限
            if (hasRead) {
                if (HttpConstant.IMEI != null) {
                    mPresenter.passwordLogin(account!!, password!!, HttpConstant.IMEI, is_cancel)
                    Log.e(TAG, HttpConstant.IMEI)
                } else {
                    if (OAIDConstants.OAID != null) {
                        mPresenter.passwordLogin(account!!, password!!, OAIDConstants.OAID, is_cancel)
                    }
                    if (OAIDConstants.OAID != null) {
                        Log.e(TAG, OAIDConstants.OAID)
                    }
                }
            } else {
                // Without the permission, the Android ID is sent; when it is null, no request is
                // made.
                val phoneId = getphoneID()
                if (phoneId != null) {
                    mPresenter.passwordLogin(account!!, password!!, phoneId, is_cancel)
                }
                Log.e(TAG, "PassWordActivityAndroidId" + getphoneID())
            }
        }
    }

    /**
     * 显示加载进度
     */
    fun showLoading() {
        mProgressBar.visibility = View.VISIBLE
        mProgressBar.startAnimation(mLoadAnim)
    }

    /**
     * 隐藏进度条
     */
    fun dimissLoading() {
        mProgressBar.visibility = View.GONE
        mProgressBar.clearAnimation()
    }


    /**
     * Called by the presenter to show or hide the drop-down arrow.
     */
    override fun showAccountDropDownList(isShow: Boolean) {
        if (isShow) {
            mCbAccount.visibility = View.VISIBLE
        } else {
            mCbAccount.visibility = View.GONE
        }
    }

    /**
     * Only reports the error code and message as an analytics event; no toast is shown here.
     */
    override fun loginError(data: ResponseBean<*>) {
        DataReportingManage.sendEvent(
            "click_login",
            "登录信息错误,code:" + data.code.toString() + ",msg:" + data.msg
        )
    }

    override fun createPresenter(): SavedAccountLoginPresenterContract {
        return SavedAccountLoginPresenter()
    }

    /**
     * When SDKLoginManager.accountLogOffing is 1, the logoff dialog is shown and the screen stays
     * open. Any other value, including null, reports the event, starts the auto-login with account
     * and finishes.
     */
    override fun loginSuccess(data: ResponseBean<LoginBean>) {
        val is_log_Off: Int? = SDKLoginManager.accountLogOffing
        if (is_log_Off == 1) {
            val ch = this.getString(
                ProxyUtils.getString(
                    this,
                    "str_account_logOffIng_desc"
                )
            )
            showLogOffDialog(false, ch)

        } else {
            DataReportingManage.sendEvent("click_login", "执行登录")
            val autoLogin = AutoLoginAfterRegister()
            autoLogin.autoLogin("" + account)
            finish()
        }
    }

    /**
     * 账号注销中提示弹窗
     */
    fun showLogOffDialog(isYiDunLogin: Boolean, msgStr: String) {
        if (basicDialogHolder == null) {
            basicDialogHolder = BasicDialogHolder(this)
            basicDialogHolder!!.onConfirm = {
                if (isYiDunLogin) yiDunLogin(1) else login(1)
            }
        }
        basicDialogHolder?.show(msgStr)
    }

    override fun loginVerify(msg: String) {

        // Hands the server message to LoginVerifyRemindActivity.
        LoginVerifyRemindActivity.toAct(this, msg)

    }

    /**
     * Opens phone binding with the uToken under request code 1. A missing LoginBean or an empty
     * token only logs.
     */
    override fun bindPhoneAndLogin(data: ResponseBean<*>) {
        val loginBean = data.data as? LoginBean
        val uToken = loginBean?.uToken
        if (!TextUtils.isEmpty(uToken)) {
            startActivityForResult(Intent(this, BindPhoneAndLoginActivity::class.java).putExtra("KEY_U_TOKEN", uToken),
                1)
        } else {
            Log.i("SDKConfigure", "uToken isEmpty")
        }
    }

    /**
     * Passes uPhone and uToken to PhoneVerifyLoginActivity under request code 1; if data is not a
     * LoginBean, it only logs.
     */
    override fun verifyPhoneLogin(data: ResponseBean<*>) {
        val loginBean: LoginBean? = data.data as? LoginBean
        if (loginBean != null) {
            startActivityForResult(Intent(this, PhoneVerifyLoginActivity::class.java)
                .putExtra("KEY_PHONE", loginBean.uPhone)
                .putExtra("KEY_U_TOKEN", loginBean.uToken),
                1)
        } else {
            Log.i("SDKConfigure", "verifyPhoneLogin loginBean is null")
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 1 is shared by code login, phone binding and phone verification; any of
        // them returning RESULT_OK closes this screen.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            finish()
        }
    }

    /**
     * Hides the loading animation and opens KeyRegisterActivity with the generated account and
     * password as extras.
     */
    fun getAccountSuccess(account: String?, password: String?) {
        dimissLoading()
        val intent = Intent(this, KeyRegisterActivity::class.java)
        intent.putExtra("account", account)
        intent.putExtra("password", password)
        startActivity(intent)

    }

    fun getAccountDefeat() {
        dimissLoading()
    }

    /**
     * Returns false for back and true for every other key, without calling super.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return when (keyCode) {
            KeyEvent.KEYCODE_BACK -> false
            else -> true
        }
    }

}
