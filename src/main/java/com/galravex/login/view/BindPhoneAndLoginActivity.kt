/*
 * Binds a phone number and logs in with it in one request, using a token that the launching intent
 * passes in. The bind button and the dialog's confirm button both call bindPhoneAndLogin and
 * differ only in isCancel: 0 on the first try, 1 after the user confirms. The presenter reports
 * back through bindAndLoginSuccess. If the intent carried an account and password, they are stored
 * and used for an automatic login. The account's log-off status then decides whether to show a
 * confirmation dialog or to return RESULT_OK and clear all activities. setView must assign the
 * lateinit views before the listeners from init can run.
 */
package com.galravex.login.view

import android.app.Activity
import android.content.Context
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.galravex.lib.SDKContextHolder
import com.galravex.lib.base.view.BaseActivity
import com.galravex.lib.base.view.BaseMvpActivity
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.lib.util.GMToastUtils
import com.galravex.lib.util.PasswordCipher
import com.galravex.lib.util.ProxyUtils
import com.galravex.lib.util.deviceutils.GMEditTextUtil
import com.galravex.lib.util.deviceutils.GMViewClickUtils
import com.galravex.login.DataReportingManage
import com.galravex.login.SDKLoginManager
import com.galravex.login.SavePasswordLoginAccount
import com.galravex.login.bean.LoginBean
import sdk.login.core.contract.BindPhonePresenter
import sdk.login.core.contract.BindPhoneView
import sdk.login.presenter.AutoLoginAfterRegister
import sdk.login.core.presenter.BindPhonePresenterImpl
import sdk.login.core.util.CodeCountdownHelper
import sdk.login.core.util.InputWatcher
import sdk.login.core.widget.dialog.BasicDialogHolder

/**
 * 绑定手机号并直接登录
 *
 */
class BindPhoneAndLoginActivity : BaseMvpActivity<BindPhonePresenter>(), BindPhoneView {
    private lateinit var mIvBack: ImageView
    private lateinit var mTvSendCode: TextView
    private lateinit var mEtAccount: EditText
    private lateinit var mEtCode: EditText
    private lateinit var mBtnBind: Button
    /**
     * currentUToken, currentAccount and currentPwd are filled from intent extras in setView. A
     * missing extra becomes an empty string, and the account and password are used only when both
     * are non-empty.
     */
    private var currentUToken = ""
    private var currentAccount = ""
    private var currentPwd = ""

    /**
     * 注销提醒
     */
    var basicDialogHolder: BasicDialogHolder? = null

    override fun init() {
        mIvBack.setOnClickListener { finish() }

        mTvSendCode.setOnClickListener {
            val phone = mEtAccount.text.toString()
            if (phone.isEmpty()) {
                GMToastUtils.show(resources.getString(ProxyUtils.getString(this, "please_input_phone")))
                return@setOnClickListener
            }
            CodeCountdownHelper.sendCode(mTvSendCode, phone)
        }


        mBtnBind.setOnClickListener {
            bindPhoneAndLogin(0)
        }
    }

    override fun setView() {
        setContentView(ProxyUtils.getLayout(this, "activity_bind_phone_and_login"))
        currentUToken = intent.getStringExtra("KEY_U_TOKEN") ?: ""
        currentAccount = intent.getStringExtra("KEY_ACCOUNT") ?: ""
        currentPwd = intent.getStringExtra("KEY_PASSWORD") ?: ""
        mIvBack = findViewById(ProxyUtils.getControl(this, "iv_back"))
        mTvSendCode = findViewById(ProxyUtils.getControl(this, "tv_send_code"))
        mEtAccount = findViewById(ProxyUtils.getControl(this, "et_account"))
        mEtCode = findViewById(ProxyUtils.getControl(this, "et_code"))
        mBtnBind = findViewById(ProxyUtils.getControl(this, "btn_bind"))

        GMEditTextUtil.setEditTextInhibitInputSpace(mEtAccount)
        GMEditTextUtil.setEditTextInhibitInputSpace(mEtCode)
        // 重置输入状态后再绑定按钮可点击联动
        GMViewClickUtils.firstTextLength = 0
        GMViewClickUtils.secondTextLength = 0
        GMViewClickUtils.enableWhenBothFilled(this, mEtAccount, mEtCode, mBtnBind)

        mEtAccount.addTextChangedListener(InputWatcher(11, mEtAccount, this))
        mEtCode.addTextChangedListener(
            InputWatcher(
                6,
                mEtCode,
                this
            )
        )
    }

    /**
     * isCancel is passed to the presenter unchanged along with the token: 0 from the bind button,
     * 1 once the user has accepted the log-off dialog.
     */
    private fun bindPhoneAndLogin(isCancel: Int) {
        val phone = mEtAccount.text.toString()
        val code = mEtCode.text.toString()
        // Empty input returns early with a toast, the phone first, so a request goes out only when
        // both fields are filled.
        if (phone.isEmpty()) {
            GMToastUtils.show(ProxyUtils.getString(this, "please_input_phone"))
            return
        }
        if (code.isEmpty()) {
            GMToastUtils.show(ProxyUtils.getString(this, "input_code"))
            return
        }
        mPresenter.bindAndLogin(phone, code, isCancel, currentUToken)
    }

    /**
     * 显示登录时注销账号提醒
     */
    private fun showLogOffDialog(msgStr: String) {
        // The holder and its callback are built only when none exists yet; later calls skip this
        // block and just show the new message.
        basicDialogHolder ?: let {
            basicDialogHolder = BasicDialogHolder(this)
            basicDialogHolder!!.callback = object : BasicDialogHolder.BasicDialogCallback {
                override fun onHandleCallback(isOkBtn: Boolean) {
                    // Any other button does nothing, which leaves this screen open for the user to
                    // retry or go back.
                    if (isOkBtn) {
                        bindPhoneAndLogin(1)
                    }
                }
            }
        }
        basicDialogHolder?.show(msgStr)
    }

    override fun createPresenter(): BindPhonePresenter = BindPhonePresenterImpl()

    override fun bindSuccess() {
    }

    override fun bindAndLoginSuccess(data: ResponseBean<LoginBean>) {
        // 执行注册
        if (currentAccount.isNotEmpty() && currentPwd.isNotEmpty()) {
            // Runs only when both values came from the intent; for example, an empty KEY_PASSWORD
            // skips the storing and the auto login.
            DataReportingManage.sendEvent("click_register", "执行注册")
            val sharedPreferences = SDKContextHolder.getContext().getSharedPreferences("sp_account", Context.MODE_PRIVATE)
            val editor = sharedPreferences.edit()
            editor.putString("account", currentAccount)
            // sp_account receives the password through PasswordCipher.encrypt, while
            // SavePasswordLoginAccount is given the plain value.
            editor.putString("password", PasswordCipher.encrypt(currentPwd))
            // commit() writes synchronously, so both entries are on disk before autoLogin starts.
            editor.commit()
            SavePasswordLoginAccount.saveAccount(currentAccount, currentPwd)
            AutoLoginAfterRegister().autoLogin("" + currentAccount)
        }
        // 获取账号注销状态
        val logOffing: Int? = SDKLoginManager.accountLogOffing
        // let runs even for a null status, and null fails the == 1 test, so both null and 0 take
        // the else branch; only 1 opens the dialog.
        logOffing.let {
            if (it == 1) {
                // 显示注销弹窗
                val txt = getString(ProxyUtils.getString(this, "str_account_logOffIng_desc"))
                // Confirming the dialog sends the request again through bindPhoneAndLogin with
                // isCancel 1.
                showLogOffDialog(txt)
            } else {
                // The result is set before finish so that the caller receives RESULT_OK.
                setResult(Activity.RESULT_OK)
                finish()
                BaseActivity.clearAllActivity()
            }
        }
    }


}
