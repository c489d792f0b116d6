/*
 * Asks for the account whose password should be recovered and passes it to the presenter's
 * checkAccount after local checks. init reports an open event, binds the views through initview,
 * then wires the submit and back buttons. Submitting needs a connected network with no Wi-Fi
 * proxy. Before the presenter call, the account is written to the "xqhy_sp_login" preferences.
 * changeSuccess, the FindPwdView callback, only reports the next-step event. The static instance
 * points at this screen from setView until its own onDestroy.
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
import com.galravex.lib.util.deviceutils.GMNetworkUtils
import com.galravex.login.DataReportingManage
import sdk.login.module.contract.FindPwdPresenterContract
import sdk.login.module.contract.FindPwdView
import sdk.login.module.presenter.FindPwdPresenter
import sdk.login.core.util.InputValidator
import sdk.login.core.util.InputWatcher
import sdk.login.core.util.UiHelper

class FindUserNamePhoneChangePwdActivity : BaseMvpActivity<FindPwdPresenterContract>(), FindPwdView {
    private lateinit var editAccount: EditText
    private lateinit var btnSubmit: Button

    override fun changeSuccess() {
        DataReportingManage.sendEvent("click_forgetpassword_next", "执行下一步")
    }

    override fun setView() {
        setContentView(ProxyUtils.getLayout(this,"activity_phone_change_passwordone"))
        instance = this
    }

    override fun createPresenter(): FindPwdPresenterContract {
        return FindPwdPresenter()
    }

    override fun init() {
        DataReportingManage.sendEvent("open_forgetpassword")
        // This must run before the click listeners below, because editAccount and btnSubmit are
        // lateinit and are bound here.
        initview()

        btnSubmit.setOnClickListener {
            if (GMNetworkUtils.isNetworkConnected(this@FindUserNamePhoneChangePwdActivity) && !GMNetworkUtils.isWifiProxy(this@FindUserNamePhoneChangePwdActivity)) {
                if (editAccount.text.isEmpty()) {
                    UiHelper.showToast(this@FindUserNamePhoneChangePwdActivity, getString(ProxyUtils.getString(this,"please_input_account")))
                } else if (!InputValidator.isValidAccount(editAccount.text.toString()) && editAccount.text.toString().length != 11) {
                    GMToastUtils.show("纯数字的账号无法使用找回密码功能")
                    DataReportingManage.sendEvent("open_forgetpassword", "账号信息错误:纯数字的账号无法使用找回密码功能")
                } else {
                    val username = editAccount.text.toString()
                    // commit() writes synchronously, so the username is stored before checkAccount
                    // is called.
                    val sp = SDKContextHolder.getContext().getSharedPreferences("xqhy_sp_login", Context.MODE_PRIVATE)
                    val editor = sp.edit()
                    editor.putString("username", username)
                    editor.commit()

                    mPresenter.checkAccount(editAccount.text.toString())
                }
            } else {
                //网络不可用or被wifi代理
                GMToastUtils.showLength("网络不给力哦！请检查网络")
                // The network-failure branch reports under the same event name as the open event,
                // with a different detail text.
                DataReportingManage.sendEvent("open_forgetpassword", "账号信息错误:其他原因无法执行下一步")
            }
        }

        findViewById<ImageView>(ProxyUtils.getControl(this,"back")).apply {
            UiHelper.setClick(this) {
                finish()
            }
        }
    }

    fun initview() {
        editAccount = findViewById(ProxyUtils.getControl(this,"edit_forget_pwd_account"))
        btnSubmit = findViewById(ProxyUtils.getControl(this,"btn_forget_pwd_submit"))
        val title = findViewById<TextView>(ProxyUtils.getControl(this,"title"))
        title.text = getString(ProxyUtils.getString(this,"forget_password"))
        InputValidator.addInputFilter(editAccount)
        editAccount.addTextChangedListener(InputWatcher(20, editAccount, this))
        InputValidator.bindSubmitButton(this, editAccount, btnSubmit)
    }

    companion object{
        @JvmStatic
        var instance: FindUserNamePhoneChangePwdActivity? = null
    }

    override fun onDestroy() {
        super.onDestroy()
        // Compares by identity, so a newer screen already stored in instance is not cleared when
        // an older one is destroyed.
        if (instance === this) instance = null
    }
}
