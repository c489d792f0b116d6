/*
 * Verifies the account's currently stored phone number with an SMS code before the user may go on
 * to change it. setView inflates the layout, binds the views and registers this activity as the
 * static instance; init then masks and shows the stored phone and wires the back, send-code and
 * submit clicks. Submit posts the stored phone, the typed code and the stored uid; on success it
 * opens ChangePhoneActivity and closes this screen. The phone and uid are read from the
 * "xqhy_sp_login" preferences at each use rather than cached.
 */
package com.galravex.login.view

import android.content.Context
import android.content.Intent
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.galravex.lib.SDKContextHolder
import com.galravex.lib.base.view.BaseMvpActivity
import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.lib.util.GMToastUtils
import com.galravex.lib.util.ProxyUtils
import sdk.login.core.contract.VerificationPresenter
import sdk.login.core.contract.ChangePhoneView
import sdk.login.presenter.VerificationPresenterImpl
import sdk.login.core.request.VerifyCodeRequest
import sdk.login.core.util.CodeCountdownHelper
import sdk.login.core.util.InputValidator
import sdk.login.core.util.InputWatcher
import sdk.login.core.util.UiHelper

class ChangephoneVerifitionActivity: BaseMvpActivity<VerificationPresenter>(), ChangePhoneView{
    // 实例对象
    companion object{
        /**
         * Static handle to the live screen; setView stores it and onDestroy clears it, so other
         * code can reach the activity while it is open.
         */
        private var instance: ChangephoneVerifitionActivity? = null

        @JvmStatic
        fun getInstance(): ChangephoneVerifitionActivity?{
            return instance
        }

        @JvmStatic
        fun setInstance(activity: ChangephoneVerifitionActivity?){
            instance = activity
        }
    }

    /**
     * Left empty, so reporting a change through the view interface has no effect on this screen.
     */
    override fun changeSuccess() {

    }

    private lateinit var back: ImageView
    private lateinit var btnSubmit: Button
    private lateinit var code: EditText
    private lateinit var newphone: TextView
    private lateinit var newphonegetcode: TextView

    override fun createPresenter(): VerificationPresenter {
        return VerificationPresenterImpl()
    }


    private fun sendSubmit() {
        val request = VerifyCodeRequest()
        request.callBack = object : AbsBaseRequest.CallBack<ResponseBean<*>>() {
            override fun onRequestDefeat(data: ResponseBean<*>?) {
                // A failure with a null response shows no toast; otherwise the server's msg is
                // shown and the user stays here to retry.
                data?.run { UiHelper.showToast(this@ChangephoneVerifitionActivity , msg) }
            }

            override fun onRequestSuccess(data: ResponseBean<*>?) {
                // Finishing after starting the next screen takes this one off the back stack, so
                // Back from ChangePhoneActivity does not return to verification.
                startActivity(Intent(this@ChangephoneVerifitionActivity , ChangePhoneActivity::class.java))
                finish()
            }
        }
        // A missing key yields the empty-string default, so the request is still sent, with an
        // empty phone or uid.
        val phone = SDKContextHolder.getContext()
            .getSharedPreferences("xqhy_sp_login", Context.MODE_PRIVATE).getString("xqhy_phone", "")!!
        val uid = SDKContextHolder.getContext()
            .getSharedPreferences("xqhy_sp_login", Context.MODE_PRIVATE).getString("xqhy_uid", "")!!
        request.sendPostRequest(mutableMapOf(
            "phone" to phone,
            "code" to code.text,
            "uid" to uid ,
            "event" to 1
        ))
    }

    override fun init() {
        val phone = SDKContextHolder.getContext()
            .getSharedPreferences("xqhy_sp_login", Context.MODE_PRIVATE)
            .getString("xqhy_phone", "")!!
        // Reads newphone, which is only assigned in setView; calling init before setView would
        // throw on the uninitialized lateinit field.
        newphone.text = InputValidator.maskPhone(phone)

        UiHelper.setClick(back) {
            finish()
        }

        CodeCountdownHelper.onSendCodeClick(newphonegetcode) {
            CodeCountdownHelper.sendCode(newphonegetcode , SDKContextHolder.getContext()
                .getSharedPreferences("xqhy_sp_login", Context.MODE_PRIVATE)
                .getString("xqhy_phone", "")!!)
        }

        btnSubmit.setOnClickListener {
            val codes = code.text.toString()
            // Blocks an empty code locally, so no request is sent until at least one character is
            // typed.
            if (codes.isEmpty()) {
                GMToastUtils.show(ProxyUtils.getString(this, "input_code"))
            } else {
                sendSubmit()
            }
        }
    }

    override fun setView() {
        setContentView(ProxyUtils.getLayout(this, "activity_verify_phone"))
        instance = this
        back = findViewById(ProxyUtils.getControl(this, "iv_back"))
        btnSubmit = findViewById(ProxyUtils.getControl(this, "btn_login"))
        code = findViewById(ProxyUtils.getControl(this, "et_code"))
        newphone = findViewById(ProxyUtils.getControl(this, "et_account"))
        newphonegetcode = findViewById(ProxyUtils.getControl(this, "tv_send_code"))
        InputValidator.countdown = 0
        InputValidator.bindSubmitButton(this, code, btnSubmit)
        code.addTextChangedListener(InputWatcher(6, code, this))
    }

    override fun onDestroy() {
        super.onDestroy()
        // The identity check keeps an older instance's destroy, arriving after a newer one has
        // registered, from clearing the newer reference.
        if (instance === this) instance = null
    }
}
