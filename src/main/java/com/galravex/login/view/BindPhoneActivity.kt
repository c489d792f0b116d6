/*
 * Binds a phone number to the current account: the user types a phone and a verification code, the
 * send-code link hands the phone to CodeCountdownHelper, and the bind button passes both values to
 * the presenter. The listeners set in init read the lateinit views that setView assigns, so
 * setView has to run first. The presenter reports back through bindSuccess, which saves the phone
 * and closes the screen. It also opens AccountActivity unless the launching intent asked only to
 * go back.
 */
package com.galravex.login.view

import android.content.Intent
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.galravex.lib.base.view.BaseMvpActivity
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.lib.util.GMToastUtils
import com.galravex.lib.util.ProxyUtils
import com.galravex.lib.util.deviceutils.GMEditTextUtil
import com.galravex.lib.util.deviceutils.GMViewClickUtils
import com.galravex.login.bean.LoginBean
import sdk.login.core.contract.BindPhonePresenter
import sdk.login.core.contract.BindPhoneView
import sdk.login.core.handler.LoginResultHandler
import sdk.login.core.presenter.BindPhonePresenterImpl
import sdk.login.core.util.CodeCountdownHelper
import sdk.login.core.util.InputWatcher

/**
 * 绑定手机号页面
 *
 */
class BindPhoneActivity : BaseMvpActivity<BindPhonePresenter>(), BindPhoneView {
    private lateinit var mIvBack: ImageView
    private lateinit var mTvSendCode: TextView
    private lateinit var mEtAccount: EditText
    private lateinit var mEtCode: EditText
    private lateinit var mBtnBind: Button

    /**
     * 是否需要返回
     */
    private var needBack = false

    override fun init() {
        mIvBack.setOnClickListener { finish() }

        mTvSendCode.setOnClickListener {
            val phone = mEtAccount.text.toString()
            // A blank phone stops here with a toast, so no code request is ever sent for an empty
            // number.
            if (phone.isEmpty()) {
                GMToastUtils.show(resources.getString(ProxyUtils.getString(this, "please_input_phone")))
                return@setOnClickListener
            }
            CodeCountdownHelper.sendCode(mTvSendCode, phone)
        }
        mBtnBind.setOnClickListener {
            val phone = mEtAccount.text.toString()
            val code = mEtCode.text.toString()
            // The phone is checked before the code, so when both are empty only the phone toast
            // appears and the presenter is not called.
            if (phone.isEmpty()) {
                GMToastUtils.show(ProxyUtils.getString(this, "please_input_phone"))
                return@setOnClickListener
            }
            if (code.isEmpty()) {
                GMToastUtils.show(ProxyUtils.getString(this, "input_code"))
                return@setOnClickListener
            }
            mPresenter.bindPhone(phone, code)
        }
    }

    override fun setView() {
        setContentView(ProxyUtils.getLayout(this, "activity_bind_phone"))
        needBack = intent.getBooleanExtra("KEY_BOOLEAN", false)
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

        // The watchers receive limits of 11 for the phone field and 6 for the code field.
        mEtAccount.addTextChangedListener(InputWatcher(11, mEtAccount, this))
        mEtCode.addTextChangedListener(
            InputWatcher(
                6,
                mEtCode,
                this
            )
        )
    }

    override fun createPresenter(): BindPhonePresenter = BindPhonePresenterImpl()

    override fun bindSuccess() {
        // The phone is read from the field when success arrives, so it is whatever the field holds
        // at that moment.
        LoginResultHandler.INSTANCE.saveMobile(mEtAccount.text.toString())
        finish()
        // finish() does not stop the method, so the following startActivity still runs from this
        // context.
        if (!needBack) {
            startActivity(Intent(this, AccountActivity::class.java))
        }
    }

    override fun bindAndLoginSuccess(data: ResponseBean<LoginBean>) {
    }


}
