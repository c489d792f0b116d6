/*
 * Binds a new phone number: the user types the new number and its SMS code, and
 * ChangePhonePresenter performs the change. setView sets the layout, binds the views and resets
 * the shared validator state; init wires the listeners and relies on those lateinit views, so it
 * must run after setView. On submit the current phone from "xqhy_sp_login", the new number and the
 * code go to the presenter, and the new number is written to the "changephone" preferences.
 */
package com.galravex.login.view

import android.content.Context
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.galravex.lib.SDKContextHolder
import com.galravex.lib.base.view.BaseMvpActivity
import com.galravex.lib.util.GMToastUtils
import com.galravex.lib.util.ProxyUtils
import sdk.login.core.util.CodeCountdownHelper
import sdk.login.core.util.InputValidator
import sdk.login.core.util.InputWatcher
import sdk.login.core.util.UiHelper
import sdk.login.presenter.ChangePhonePresenterImpl
import sdk.login.core.contract.ChangePhoneView
import sdk.login.core.contract.ChangePhonePresenter

class ChangePhoneActivity : BaseMvpActivity<ChangePhonePresenter>(), ChangePhoneView {
    /**
     * Static handle to the live screen, set in setView; onDestroy clears it only when it still
     * refers to this instance.
     */
    companion object {
        private var instance: ChangePhoneActivity? = null

        @JvmStatic
        fun getInstance(): ChangePhoneActivity? {
            return instance
        }

        @JvmStatic
        fun setInstance(activity: ChangePhoneActivity?) {
            instance = activity
        }
    }

    private lateinit var mIvBack: ImageView
    private lateinit var mTvSendCode: TextView
    private lateinit var mEtAccount: EditText
    private lateinit var mEtCode: EditText
    private lateinit var mBtnBind: Button
    override fun init() {
        mIvBack.setOnClickListener {
            finish()
        }

        // The code is sent to the number typed in the field, not the stored one; an empty field
        // shows a prompt and stops.
        mTvSendCode.setOnClickListener { //发送验证码
            val phone = mEtAccount.text.toString()
            if (phone.isEmpty()) {
                GMToastUtils.show(
                    resources.getString(
                        ProxyUtils.getString(
                            this,
                            "please_input_phone"
                        )
                    )
                )
                return@setOnClickListener
            }
            CodeCountdownHelper.sendCode(mTvSendCode, phone)
        }

        // Account and code are checked in that order, and each empty field shows its own prompt
        // and returns before the presenter is called.
        mBtnBind.setOnClickListener {
            if (mEtAccount.text.isEmpty()) {
                UiHelper.showToast(this, getString(ProxyUtils.getString(this, "please_input_account")))
                return@setOnClickListener
            }

            if (mEtCode.text.isEmpty()) {
                UiHelper.showToast(this, getString(ProxyUtils.getString(this, "please_phone_code")))
                return@setOnClickListener
            }


            // The stored current number falls back to "" when it was never saved; it goes in
            // first, ahead of the new number and the code.
            val preferences =
                SDKContextHolder.getContext().getSharedPreferences("xqhy_sp_login", Context.MODE_PRIVATE)
            val str = preferences.getString("xqhy_phone", "")!!
            val newPhone = mEtAccount.text.toString()
            mPresenter.changePhone(str, newPhone, mEtCode.text.toString())

            // The new number is written on every submit that passes both checks, whatever the
            // presenter's outcome; commit() writes it synchronously.
            val edit = this.getSharedPreferences("changephone", Context.MODE_PRIVATE).edit()
            edit.putString("phone",mEtAccount.text.toString()).commit()
        }
    }

    override fun setView() {
        setContentView(ProxyUtils.getLayout(this, "activity_bind_newphone"))
        setInstance(this)
        mIvBack = findViewById(ProxyUtils.getControl(this, "iv_back"))
        mTvSendCode = findViewById(ProxyUtils.getControl(this, "tv_send_code"))
        mEtAccount = findViewById(ProxyUtils.getControl(this, "et_account"))
        mEtCode = findViewById(ProxyUtils.getControl(this, "et_code"))
        mBtnBind = findViewById(ProxyUtils.getControl(this, "btn_bind"))
        // Filters, state resets and the button binding come before the watchers, and both shared
        // states restart at 0 for this screen.
        InputValidator.addInputFilter(mEtAccount)
        InputValidator.addInputFilter(mEtCode)
        InputValidator.accountInputState = 0
        InputValidator.codeInputState = 0
        InputValidator.bindSubmitButton(this, mEtAccount, mEtCode, mBtnBind)
        mEtAccount.addTextChangedListener(InputWatcher(11, mEtAccount, this))
        mEtCode.addTextChangedListener(InputWatcher(6, mEtCode, this))
    }


    override fun createPresenter(): ChangePhonePresenter? {
        return ChangePhonePresenterImpl()
    }

    /**
     * Empty body: this activity does nothing itself when the presenter reports success.
     */
    override fun changeSuccess() {
    }

    /**
     * The identity check stops a later instance's registration from being cleared.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (instance === this) instance = null
    }
}
