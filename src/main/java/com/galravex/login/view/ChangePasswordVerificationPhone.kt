/*
 * Verifies the phone number stored in the "xqhy_sp_login" preferences with an SMS code before a
 * password change. onCreate sets the layout and registers the static instance, then initView binds
 * the views and shows the masked number, and initData wires the listeners; initData must come
 * after initView because it uses the lateinit views. The send-code click passes the stored phone
 * to CodeCountdownHelper. Submit posts phone, code, uid and event 1 through VerifyCodeRequest, and
 * on success opens SetNewTwoPasswordActivity with the response payload as "tmpToken".
 */
package com.galravex.login.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.galravex.lib.SDKContextHolder
import com.galravex.lib.base.view.BaseActivity
import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.lib.util.GMToastUtils
import com.galravex.lib.util.ProxyUtils
import sdk.login.core.util.CodeCountdownHelper
import sdk.login.core.util.InputValidator
import sdk.login.core.util.InputWatcher
import sdk.login.core.util.UiHelper
import sdk.login.core.request.VerifyCodeRequest

class ChangePasswordVerificationPhone : BaseActivity() {
    private lateinit var back: ImageView
    private lateinit var btnSubmit: Button
    private lateinit var phone: TextView
    private lateinit var sendCode: TextView
    private lateinit var code: EditText


    /**
     * Static handle to the live screen, set in onCreate; onDestroy clears it only while it still
     * points to the instance being destroyed, so an older screen cannot wipe a newer one's
     * registration.
     */
    companion object {
        private var instance: ChangePasswordVerificationPhone? = null

        @JvmStatic
        fun getInstance(): ChangePasswordVerificationPhone? {
            return instance
        }

        @JvmStatic
        fun setInstance(activity: ChangePasswordVerificationPhone?) {
            instance = activity
        }
    }

    fun initData() {
        back.setOnClickListener() {
            finish()
        }
        // The phone is read again on every click; a missing key falls back to "", so an empty
        // value shows a prompt and returns before any code is sent.
        UiHelper.setClick(sendCode) {
            val preferences =
                SDKContextHolder.getContext().getSharedPreferences("xqhy_sp_login", Context.MODE_PRIVATE)
            val phones = preferences.getString("xqhy_phone", "")!!
            if (phones.isEmpty()) {
                GMToastUtils.show(
                    resources.getString(
                        ProxyUtils.getString(this, "please_input_phone")
                    )
                )
                return@setClick
            }
            CodeCountdownHelper.sendCode(sendCode, phones)
        }

        btnSubmit.setOnClickListener {
            // An empty code field shows a prompt and returns without building a request.
            if (code.text.isNullOrEmpty()) {
                GMToastUtils.show(
                    resources.getString(
                        ProxyUtils.getString(this, "input_code")
                    )
                )
                return@setOnClickListener
            }
            sendChangeRequest()
        }
    }

    fun initView() {
        back = findViewById(ProxyUtils.getControl(this, "iv_back"))
        btnSubmit = findViewById(ProxyUtils.getControl(this, "btn_login"))
        phone = findViewById(ProxyUtils.getControl(this, "et_account"))
        sendCode = findViewById(ProxyUtils.getControl(this, "tv_send_code"))
        code = findViewById(ProxyUtils.getControl(this, "et_code"))
        val preferences =
            SDKContextHolder.getContext().getSharedPreferences("xqhy_sp_login", Context.MODE_PRIVATE)
        val phoneNumber = preferences.getString("xqhy_phone", "")!!
        phone.text = InputValidator.maskPhone(phoneNumber)
        // InputValidator holds this state outside the activity, so it is reset to 0 before the
        // submit button is bound to the code field.
        InputValidator.verifyCodeInputState = 0
        InputValidator.bindSubmitButton(this, code, btnSubmit)
        code.addTextChangedListener(InputWatcher(6, code, this))

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be in place before initView's findViewById calls, so this order cannot
        // be swapped.
        setContentView(ProxyUtils.getLayout(this, "changepassword_verphone"))
        setInstance(this)
        initView()
        setWindowBg()
        initData()

    }

    fun sendChangeRequest() {
        val request = VerifyCodeRequest()
        request.setCallBack(object : AbsBaseRequest.CallBack<ResponseBean<*>>() {
            // The payload goes through toString(), so a null response or null data arrives at the
            // next screen as the text "null".
            override fun onRequestSuccess(data: ResponseBean<*>?) {
                GMToastUtils.show("验证成功")
                startActivity(Intent(this@ChangePasswordVerificationPhone, SetNewTwoPasswordActivity::class.java)
                    .putExtra("tmpToken",data?.data.toString()))
                // Finishing here drops this screen, so going back from the new-password screen
                // skips the verification step.
                finish()
            }

            // On failure the server message is shown and the screen stays open, so the user can
            // correct the code and submit again.
            override fun onRequestDefeat(data: ResponseBean<*>) {
                GMToastUtils.show(data.msg)
            }

        })
        // Phone and uid come from the same preferences file; each defaults to "" when missing, so
        // the !! never sees null.
        val preferences =
            SDKContextHolder.getContext().getSharedPreferences("xqhy_sp_login", Context.MODE_PRIVATE)
        val phones = preferences.getString("xqhy_phone", "")!!
        val preferences2 =
            SDKContextHolder.getContext().getSharedPreferences("xqhy_sp_login", Context.MODE_PRIVATE)
        val uid = preferences2.getString("xqhy_uid", "")!!


        // Mixed value types make this a map of String to Any; "event" is sent as the number 1, not
        // as text.
        val map = mutableMapOf(
            "phone" to phones,
            "code" to code.text.toString(),
            "uid" to uid,
            "event" to 1
        )
        request.sendPostRequest(map)
    }

    override fun onDestroy() {
        super.onDestroy()
        if (instance === this) instance = null
    }
}
