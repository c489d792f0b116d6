/*
 * Verifies a phone login with an SMS code. setView must run before init, because it reads the
 * phone number and U-token from the intent and binds the views that init uses. The send-code
 * button starts a countdown tied to the U-token. Submit sends the token and the typed code through
 * the presenter's model. The presenter reports back through verifyPhoneLoginError or
 * verifyPhoneLoginSuccess; both stop the spinner, report the outcome to SDKLoginManager and clear
 * UserSession.
 */
package com.galravex.login.view

import android.app.Activity
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.galravex.lib.base.view.BaseMvpActivity
import com.galravex.lib.network.net.HttpConstant
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.lib.util.GMToastUtils
import com.galravex.lib.util.ProxyUtils
import com.galravex.login.SDKLoginManager
import com.galravex.login.bean.LoginBean

import sdk.login.core.handler.LoginResultHandler
import sdk.login.core.presenter.VerifyLoginCallback
import sdk.login.core.presenter.VerifyLoginPresenter
import sdk.login.floating.ui.session.UserSession
import sdk.login.core.util.InputValidator
import sdk.login.core.util.InputWatcher
import sdk.login.core.util.bindSendCode
import sdk.login.core.util.setOnClick
import sdk.login.core.util.startCountdown
import sdk.login.core.view.VerifyLoginView

class PhoneVerifyLoginActivity : BaseMvpActivity<VerifyLoginPresenter>(), VerifyLoginView {

    private lateinit var back: ImageView
    private lateinit var btnSubmit: Button
    private lateinit var code: EditText
    private lateinit var newphone: TextView
    private lateinit var newphonegetcode: TextView

    private lateinit var mIvLoading: ImageView
    private lateinit var mLoadAnim: Animation
    /**
     * These stay empty if the launching intent lacks the matching extras.
     */
    private var currentPhone: String = "" // 当前手机号
    private var currentUToken: String = "" // 当前U-token

    override fun createPresenter(): VerifyLoginPresenter = VerifyLoginPresenter()

    private fun startProgressAnimation() {
        mIvLoading.visibility = View.VISIBLE
        mIvLoading.startAnimation(mLoadAnim)
    }

    // 停止进度条
    private fun stopProgressAnimation() {
        mIvLoading.clearAnimation()
        mIvLoading.visibility = View.GONE
    }

    override fun init() {
        newphone.text = currentPhone

        back.setOnClick{
            finish()
        }

        // 发送验证码
        newphonegetcode.bindSendCode {
            startCountdown(newphonegetcode, currentUToken)
        }

        // 提交验证
        btnSubmit.setOnClickListener {
            // An empty code is caught here with a toast, so no request is sent and the spinner
            // never starts.
            if (code.text.toString().isEmpty()){
                GMToastUtils.show(ProxyUtils.getString(this, "input_code"))
            }else{
                verifyPhoneLogin()
            }
        }
    }

    private fun verifyPhoneLogin(){
        // The spinner keeps running until one of the two presenter result methods stops it.
        startProgressAnimation()
        // 组装验证登录请求参数
        val map: MutableMap<String, Any> = LinkedHashMap()
        map["utoken"] = currentUToken
        map["code"] = code.text.toString()
        map["is_cancel"] = 0
        map["gameIdForLogin"] = HttpConstant.SDK_GAME_ID
        map["channelIdForLogin"] = HttpConstant.SDK_CHANNEL_ID
        map["sdkParamsSign"] = HttpConstant.SDK_PARAMS_SIGN
        map["_client_env"] = HttpConstant.CLIENT_ENV
        // A new callback bound to the presenter is set before every request, so the response
        // reaches this view through the presenter.
        mPresenter.model.setCallBack(VerifyLoginCallback(mPresenter))
        mPresenter.model.sendPostRequest(map)
    }

    override fun setView() {
        setContentView(ProxyUtils.getLayout(this, "activity_verify_phone_login"))
        // 获取传递的登录参数
        currentPhone = intent.getStringExtra("KEY_PHONE") ?: ""
        currentUToken = intent.getStringExtra("KEY_U_TOKEN") ?: ""

        back = findViewById(ProxyUtils.getControl(this, "iv_back"))
        btnSubmit = findViewById(ProxyUtils.getControl(this, "btn_login"))
        code = findViewById(ProxyUtils.getControl(this, "et_code"))
        newphone = findViewById(ProxyUtils.getControl(this, "et_account"))
        newphonegetcode = findViewById(ProxyUtils.getControl(this, "tv_send_code"))

        // InputValidator is a shared object, so its status is reset here before it binds the code
        // field to the submit button.
        InputValidator.apply {
            status = 0
            bindSubmitButton(this@PhoneVerifyLoginActivity, code, btnSubmit)
        }

        code.addTextChangedListener(InputWatcher(6, code, this))

        mIvLoading = findViewById(ProxyUtils.getControl(this, "iv_auto_login_progressbar"))
        // 进度条动画
        mLoadAnim = AnimationUtils.loadAnimation(this, ProxyUtils.getAnim(this, "xqhy_loading"))
        mLoadAnim.interpolator = LinearInterpolator()
    }

    /**
     * On failure, the server message is shown and passed, with its code, to SDKLoginManager, and
     * the pending session is cleared so a retry starts fresh.
     */
    override fun verifyPhoneLoginError(data: ResponseBean<*>) {
        stopProgressAnimation()
        GMToastUtils.show(data.msg)
        // 回调登录失败
        SDKLoginManager.callbackLoginDefeat(data.code, data.msg)
        UserSession.getInstance().clear()
    }

    override fun verifyPhoneLoginSuccess(data: ResponseBean<LoginBean>?) {
        stopProgressAnimation()
        // If data is null, only the spinner stops; the screen stays open and no success is
        // reported.
        data?.let {
            GMToastUtils.show("登录成功")
            // The login info is saved before the success callback fires, so listeners of that
            // callback can already read it.
            LoginResultHandler.INSTANCE.saveLoginInfo(
                data.data.uid,
                data.data.token,
                data.data.userName,
                data.data.mobile,
                data.data.ageStatus,
                data.data.chat_service
            )
            SDKLoginManager.callbackLoginSuccess(it.data)
            UserSession.getInstance().clear()
            // RESULT_OK tells the launching activity that login finished before this screen
            // closes.
            setResult(Activity.RESULT_OK)
            finish()
        }
    }
}
