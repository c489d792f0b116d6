/*
 * Screen that collects a verification code for a masked mobile number and submits it, with the
 * phone field and the stored user id, to the presenter. init runs initview first, then reports an
 * open event, shows the number from the "mobile" intent extra, and wires the back, send-code and
 * submit clicks. Each click that needs the user id reads it again from the "xqhy_sp_login"
 * preferences. setView sets the layout and publishes the activity in the static instance, which
 * onDestroy clears.
 */
package com.galravex.login.view

import android.util.Log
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

import sdk.login.presenter.VerificationPresenterImpl
import sdk.login.core.util.UiHelper
import sdk.login.core.util.InputWatcher
import sdk.login.core.util.InputValidator
import sdk.login.core.contract.VerificationPresenter
import sdk.login.core.contract.ChangePhoneView

class VerifitionActivity : BaseMvpActivity<VerificationPresenter>(), ChangePhoneView {
    private lateinit var newphone: EditText
    private lateinit var newcodephone: EditText
    private lateinit var btnSubmit: Button
    private lateinit var currentphone: TextView
    private lateinit var back: ImageView
    private lateinit var newphonegetcode: TextView

    /**
     * init depends on initview having assigned every lateinit view field; reading one of them
     * before that throws UninitializedPropertyAccessException.
     */
    override fun init() {
        //初始化
        initview()
        DataReportingManage.sendEvent("open_verify")
        currentphone.text =
            "发送验证码至" + InputValidator.maskPhone(intent.getStringExtra("mobile"))
        currentphone.textSize = 14f
        //返回
        UiHelper.setClick(back) { finish() }
        //获取验证码
        newphonegetcode.setOnClickListener {
            // A code is requested only when a network is connected and no Wi-Fi proxy is set;
            // otherwise a toast is shown and the same event is reported with an extra reason
            // argument.
            if (GMNetworkUtils.isNetworkConnected(this) && !GMNetworkUtils.isWifiProxy(
                    this
                )
            ) {
                DataReportingManage.sendEvent("click_forgetpassword_sendcode")
                // getString returns the "" default when "xqhy_uid" is missing, so the !! does not
                // throw in that case and sendVerifyCode receives an empty string.
                UiHelper.sendVerifyCode(
                    newphonegetcode,
                    SDKContextHolder.getContext().getSharedPreferences("xqhy_sp_login", MODE_PRIVATE)
                        .getString("xqhy_uid", "")!!
                )
                val string = SDKContextHolder.getContext().getSharedPreferences("xqhy_sp_login", MODE_PRIVATE)
                    .getString("xqhy_uid", "")!!
                Log.e("VerifitionActivity", "" + string)
            } else {
                GMToastUtils.showLength("网络不给力哦！请检查网络")
                DataReportingManage.sendEvent("click_forgetpassword_sendcode", "其他原因无法登录")
            }
        }
        //修改
        btnSubmit.setOnClickListener {
            // Only the code field is checked here, so an empty phone field still reaches verify.
            if (newcodephone.text.toString().isEmpty()) {
                GMToastUtils.show(ProxyUtils.getString(this, "input_code"))
                return@setOnClickListener
            } else {
                val phone = newphone.text.toString()
                val code = newcodephone.text.toString()
                val string = SDKContextHolder.getContext().getSharedPreferences("xqhy_sp_login", MODE_PRIVATE)
                    .getString("xqhy_uid", "")!!
                // mPresenter is the VerificationPresenterImpl from createPresenter; it receives
                // the phone, the code and the stored uid in that order.
                mPresenter.verify(phone, code, string)
            }
        }
    }

    /**
     * Views are found by resource name through ProxyUtils, and setView must already have set the
     * layout so that findViewById searches it.
     */
    fun initview() {
        back = findViewById(ProxyUtils.getControl(this, "iv_back"))
        btnSubmit = findViewById(ProxyUtils.getControl(this, "btn_change_phone_submit"))
        newphone = findViewById(ProxyUtils.getControl(this, "edit_new_phone"))
        currentphone = findViewById(ProxyUtils.getControl(this, "current_phone"))
        newphonegetcode = findViewById(ProxyUtils.getControl(this, "tv_new_phone_getcode"))
        newcodephone = findViewById(ProxyUtils.getControl(this, "edit_new_phone_code"))
        InputValidator.addInputFilter(newcodephone)
        InputValidator.addInputFilter(newphone)
        newcodephone.addTextChangedListener(InputWatcher(6, newcodephone, this))
        // inputCount lives on the shared InputValidator object, so it is reset before bindSubmitButton
        // ties the code field to the submit button.
        InputValidator.inputCount = 0
        InputValidator.bindSubmitButton(this, newcodephone, btnSubmit)
    }

    override fun setView() {
        setContentView(ProxyUtils.getLayout(this, "activity_phone_change_passwordtwo"))
        // This static reference outlives the activity unless onDestroy clears it.
        instance = this
    }

    override fun createPresenter(): VerificationPresenter? {
        return VerificationPresenterImpl()
    }

    override fun changeSuccess() {

    }

    companion object {
        @JvmStatic
        var instance: VerifitionActivity? = null
    }

    override fun onDestroy() {
        super.onDestroy()
        // The identity check means a newer activity that replaced instance in its own setView is
        // not cleared when an older one is destroyed.
        if (instance === this) instance = null
    }
}
