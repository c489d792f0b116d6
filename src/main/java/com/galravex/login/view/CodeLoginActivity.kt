/*
 * Phone-and-code login screen: setView inflates the layout by name through ProxyUtils, binds every
 * widget, applies an optional title from the intent and wires input validation. init then attaches
 * the click handlers, so setView has to run before init or the lateinit fields throw. Sending a
 * code hands the typed account to CodeCountdownHelper, and pressing login runs network,
 * agreement-checkbox and empty-field checks before the presenter is asked to log in. The presenter
 * answers through loginSuccess, which either finishes with RESULT_OK or, when SDKLoginManager
 * flags the account as being logged off, shows a confirm dialog whose OK button repeats the login
 * with 1 instead of 0. Events are reported through DataReportingManage along the way.
 */
package com.galravex.login.view

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.util.Log
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.galravex.lib.base.view.BaseMvpActivity
import com.galravex.lib.network.net.HttpConstant
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.lib.network.net.domain.DomainConfigFactory
import com.galravex.lib.util.GMToastUtils
import com.galravex.lib.util.ProxyUtils
import com.galravex.lib.util.deviceutils.GMNetworkUtils
import com.galravex.login.DataReportingManage
import com.galravex.login.SDKLoginManager
import com.galravex.login.bean.LoginBean

import sdk.login.presenter.LoginVerifyRemindPresenterImpl

import sdk.login.core.util.CodeCountdownHelper
import sdk.login.core.util.InputValidator
import sdk.login.core.util.InputWatcher
import sdk.login.core.widget.dialog.BasicDialogHolder
import sdk.login.core.contract.LoginVerifyRemindPresenter
import sdk.login.core.contract.LoginVerifyRemindView

/**
 * Serves as the LoginVerifyRemindView for the presenter built in createPresenter, and login
 * results come back through loginSuccess.
 */
class CodeLoginActivity : BaseMvpActivity<LoginVerifyRemindPresenter>(), LoginVerifyRemindView {

    private val TAG: String = "CodeLoginActivity"

    private lateinit var mIvBack: ImageView
    lateinit var mTvSendCode: TextView//发送验证码
    lateinit var mEtAccount: EditText//手机输入框
    private lateinit var mEtCode: EditText//验证码
    private lateinit var mBtnLogin: Button
    lateinit var mTvCountDownTime: TextView

    private lateinit var checkBox: CheckBox
    private lateinit var userAgreement: TextView
    private lateinit var privacyAgreement: TextView
    private lateinit var childPrivacy: TextView
    private lateinit var third_privacy: TextView
    private lateinit var codeLoginTitle: TextView

    /**
     * Created on the first log-off prompt and reused afterwards, so its callback is attached only
     * once.
     */
    var basicDialogHolder: BasicDialogHolder? = null

    /**
     * Reports that the screen opened, then only registers click handlers; no login request starts
     * here.
     */
    override fun init() {
        //上报打开自由登录
        DataReportingManage.sendEvent("open_freelogin")

        mIvBack.setOnClickListener { finish() }

        mTvSendCode.setOnClickListener {
            val account = mEtAccount.text.toString()

            // Only emptiness is checked before a code is requested, and nothing is reported when
            // the field is empty.
            if (account.isEmpty()) {
                GMToastUtils.show(resources.getString(ProxyUtils.getString(this, "please_input_phone")))
            } else {
                //上报点击发送验证码
                DataReportingManage.sendEvent("click_freelogin_sendcode")

                CodeCountdownHelper.sendCode(mTvSendCode, account)
            }
        }

        // A normal button press passes 0; only the OK button of the log-off dialog passes 1.
        mBtnLogin.setOnClickListener { login(0) }

        //用户注销协议
        userAgreement.setOnClickListener {
            // Each agreement link follows the same pattern: a non-empty HttpConstant URL wins,
            // otherwise the matching field of the current domain config is opened in
            // WebViewActivity under the "url" extra.
            if (!TextUtils.isEmpty(HttpConstant.SDK_RESIGN_PRIVACY)) {
                val intent = Intent(this, WebViewActivity::class.java)
                intent.putExtra("url", HttpConstant.SDK_RESIGN_PRIVACY)
                startActivity(intent)
            } else {
                val intent = Intent(this, WebViewActivity::class.java)
                val config = DomainConfigFactory.getDomainConfig()
                intent.putExtra("url", config.userResignPrivacy)
                startActivity(intent)
            }
        }

        //隐私协议
        privacyAgreement.setOnClickListener {
            if (!TextUtils.isEmpty(HttpConstant.SDK_USER_PRIVACY)) {
                val intent = Intent(this, WebViewActivity::class.java)
                intent.putExtra("url", HttpConstant.SDK_USER_PRIVACY)
                startActivity(intent)
            } else {
                val intent = Intent(this, WebViewActivity::class.java)
                val config = DomainConfigFactory.getDomainConfig()
                intent.putExtra("url", config.userPrivacy)
                startActivity(intent)
            }
        }

        //儿童隐私协议
        childPrivacy.setOnClickListener {
            if (!TextUtils.isEmpty(HttpConstant.SDK_CHILDREN_PRIVACY)) {
                val intent = Intent(this, WebViewActivity::class.java)
                intent.putExtra("url", HttpConstant.SDK_CHILDREN_PRIVACY)
                startActivity(intent)
            } else {
                val intent = Intent(this, WebViewActivity::class.java)
                val config = DomainConfigFactory.getDomainConfig()
                intent.putExtra("url", config.childrenPrivacy)
                startActivity(intent)
            }
        }


        // The two Log.d calls show whether the HttpConstant branch was taken.
        third_privacy.setOnClickListener {
            Log.d(TAG, "三方信息清单")
            if (!TextUtils.isEmpty(HttpConstant.SDK_SHARE_LIST)) {
                val intent = Intent(this, WebViewActivity::class.java)
                intent.putExtra("url", HttpConstant.SDK_SHARE_LIST)
                Log.d(TAG, "三方信息清单2")
                startActivity(intent)
            } else {
                val intent = Intent(this, WebViewActivity::class.java)
                val config = DomainConfigFactory.getDomainConfig()
                intent.putExtra("url", config.thirdListPrivacy)
                startActivity(intent)
            }
        }


    }

    /**
     * Checks run in a fixed order and stop at the first failure: network, agreement checkbox,
     * phone, then code. Each failure except an empty phone reports a click_freelogin_login event
     * with its reason. For example, with a connection, the box ticked, the phone filled and the
     * code empty, the code-error reason is reported and input_code is toasted without calling the
     * presenter.
     */
    private fun login(is_cancel: Int) {

        // An active Wi-Fi proxy is handled the same way as having no connection.
        if (!(GMNetworkUtils.isNetworkConnected(this)) || GMNetworkUtils.isWifiProxy(this)) {
            GMToastUtils.showLength("网络不给力哦！请检查网络")
            DataReportingManage.sendEvent(
                "click_freelogin_login",
                "其他原因无法登录"
            )
            return
        }

        if (!checkBox.isChecked) {
            //未勾选隐私协议
            // 上报点击登录按钮
            DataReportingManage.sendEvent(
                "click_freelogin_login",
                "未勾选隐私协议"
            )
            GMToastUtils.show("请勾选同意《用户协议》《隐私协议》《儿童隐私保护协议》《第三方信息共享清单》")
            return
        }

        val account = mEtAccount.text.toString()
        val code = mEtCode.text.toString()
        if (account.isEmpty()) {
            GMToastUtils.show(ProxyUtils.getString(this, "please_input_phone"))
        } else if (code.isEmpty()) {
            //上报点击登录按钮
            DataReportingManage.sendEvent(
                "click_freelogin_login",
                "验证码信息错误"
            )
            GMToastUtils.show(ProxyUtils.getString(this, "input_code"))
        } else {
            // Reached only when both fields are non-empty; is_cancel is forwarded unchanged.
            mPresenter.login(account, code, is_cancel)
        }
    }

    /**
     * Builds the dialog once; the callback ignores the non-OK button and retries the login with 1
     * when OK is pressed, while later calls only pass a new message to show.
     */
    private fun showLogOffDialog(msgStr: String) {
        if (basicDialogHolder == null) {
            basicDialogHolder = BasicDialogHolder(this)
            basicDialogHolder!!.callback = object : BasicDialogHolder.BasicDialogCallback {
                override fun onHandleCallback(isOkBtn: Boolean) {
                    if (isOkBtn) {
                        login(1)
                    }
                }

            }
        }
        basicDialogHolder?.show(msgStr)
    }

    /**
     * Reports the login, then reads the shared log-off flag. Only the value 1 keeps the screen
     * open to ask for confirmation, while null, 0 or any other value returns RESULT_OK to the
     * caller and closes.
     */
    override fun loginSuccess(data: ResponseBean<LoginBean>) {
        DataReportingManage.sendEvent("click_freelogin_login", "执行登录")

        var accountLogOffing: Int? = SDKLoginManager.accountLogOffing
        if (accountLogOffing != 1) {
            setResult(Activity.RESULT_OK)
            finish()
        } else {
            var msgStr: String = getString(ProxyUtils.getString(this, "str_account_logOffIng_desc"))
            showLogOffDialog(msgStr)
        }
    }

    /**
     * Supplies the concrete presenter for the LoginVerifyRemindPresenter type parameter.
     */
    override fun createPresenter(): LoginVerifyRemindPresenter = LoginVerifyRemindPresenterImpl()

    override fun setView() {
        // The layout and view ids are looked up by name through ProxyUtils rather than through R
        // constants, so these names must match the packaged resources.
        setContentView(ProxyUtils.getLayout(this, "activity_code_login"))

        mIvBack = findViewById(ProxyUtils.getControl(this, "iv_back"))
        mTvSendCode = findViewById(ProxyUtils.getControl(this, "tv_send_code"))
        mEtAccount = findViewById(ProxyUtils.getControl(this, "et_account"))
        mEtCode = findViewById(ProxyUtils.getControl(this, "et_code"))
        mBtnLogin = findViewById(ProxyUtils.getControl(this, "btn_login"))
        mTvCountDownTime = findViewById(ProxyUtils.getControl(this, "tv_countdown_time"))

        checkBox = findViewById(ProxyUtils.getControl(this, "checkbox"))
        userAgreement = findViewById(ProxyUtils.getControl(this, "user_agreement"))
        privacyAgreement = findViewById(ProxyUtils.getControl(this, "privacy_agreement"))
        childPrivacy = findViewById(ProxyUtils.getControl(this, "child_privacy"))
        third_privacy = findViewById(ProxyUtils.getControl(this, "third_privacy"))
        codeLoginTitle = findViewById(ProxyUtils.getControl(this, "codeLoginTitle"))

        // An absent or empty KEY_PAGE_TITLE leaves the layout's own title in place.
        var title: String? = intent.getStringExtra("KEY_PAGE_TITLE")
        var isEmpty: Boolean = TextUtils.isEmpty(title)
        if (!isEmpty) {
            codeLoginTitle.text = title
        }

        // Filters go on both fields before the watchers are added. The input types are set to 1
        // before bindSubmitButton ties both fields to the login button.
        InputValidator.addInputFilter(mEtCode)
        InputValidator.addInputFilter(mEtAccount)
        mEtAccount.addTextChangedListener(InputWatcher(11, mEtAccount, this))
        mEtCode.addTextChangedListener(InputWatcher(6, mEtCode, this))
        InputValidator.accountInputType = 1
        InputValidator.codeInputType = 1
        InputValidator.bindSubmitButton(this, mEtAccount, mEtCode, mBtnLogin)
    }
}
