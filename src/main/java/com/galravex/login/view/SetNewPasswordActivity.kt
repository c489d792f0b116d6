/*
 * Shows a screen where the user sets a new password, checks the two entries locally, then posts
 * them along with a token that arrived through the launching Intent. onCreate loads the layout,
 * reads the token and reports an open event. It then runs initView before initListener, because
 * the listeners use lateinit views that only initView assigns. A tap on submit runs a chain of
 * checks, each of which shows a toast, sends an analytics event and stops. Only when every check
 * passes does sendSubmit send the request. On success the screen closes itself and any
 * verification screens still reachable through their static instance accessors.
 */
package com.galravex.login.view

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.galravex.lib.SDKContextHolder
import com.galravex.lib.base.view.BaseActivity
import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.lib.util.GMToastUtils
import com.galravex.lib.util.ProxyUtils
import com.galravex.lib.util.deviceutils.GMNetworkUtils
import com.galravex.login.DataReportingManage
import sdk.login.core.util.InputValidator
import sdk.login.core.util.InputWatcher
import sdk.login.core.util.UiHelper
import sdk.base.common.request.SetNewPasswordRequest

class SetNewPasswordActivity : BaseActivity() {

    private lateinit var tvTitle: TextView
    private lateinit var ivBack: ImageView
    private lateinit var tvSubmit: Button

    private lateinit var editNewPwd: EditText
    private lateinit var editAgainPwd: EditText

    private lateinit var mCheckboxNewPwd: CheckBox
    private lateinit var mCheckboxAgainPwd: CheckBox
    /**
     * Token from the "tmpToken" Intent extra, read in onCreate and sent as pwdToken; it stays null
     * when the extra is absent.
     */
    private var mTmpToken: String ?=null
    /**
     * Needs initView to have run first, since every handler here touches lateinit views.
     */
    private fun initListener() {
        UiHelper.setClick(ivBack) {
            finish()
        }

        UiHelper.setClick(tvSubmit) {
            // The field checks run only when a network is connected and no Wi-Fi proxy is
            // detected; otherwise the else branch shows a network toast and reports a different
            // reason.
            if (GMNetworkUtils.isNetworkConnected(this) && !GMNetworkUtils.isWifiProxy(this)) {
                // The checks run in the order empty, length, match, same as username, letters and
                // digits, and the first one that fails returns from the click handler.
                if (editNewPwd.text.toString().isEmpty()) {
                    UiHelper.showToast(this, getString(ProxyUtils.getString(this,"please_input_new_password")))
                    DataReportingManage.sendEvent("click_forgetpassword_submit","密码信息错误")
                    return@setClick
                }
                //如果密码长度不足6个字符
                if (editNewPwd.text.toString().length < 6) {
                    UiHelper.showToast(this, getString(ProxyUtils.getString(this,"password_min_size")))
                    DataReportingManage.sendEvent("click_forgetpassword_submit","密码信息错误，密码长度不够")
                    return@setClick
                }
                //如果两次输入的密码不一致
                val newPassword = editNewPwd.text.toString()
                if (newPassword != editAgainPwd.text.toString()) {
                    UiHelper.showToast(this, getString(ProxyUtils.getString(this,"input_new_pwd_error")))
                    DataReportingManage.sendEvent("click_forgetpassword_submit","密码信息错误，新密码不一致")
                    return@setClick
                }
                //如果用户名密码相同
                val shared: SharedPreferences = SDKContextHolder.getContext().getSharedPreferences("xqhy_sp_login", Context.MODE_PRIVATE)
                // An absent username yields the empty default, so this comparison cannot match
                // here: the password already has at least 6 characters.
                val userName = shared.getString("username", "")!!
                if (userName == editNewPwd.text.toString()) {
                    UiHelper.showToast(this, getString(ProxyUtils.getString(this,"account_and_password_cannot_be_the_same")))
                    DataReportingManage.sendEvent("click_forgetpassword_submit","密码信息错误，账号不能与密码相同")
                    return@setClick
                }
                //如果不是字母和数字组合
                if (!InputValidator.isLettersAndDigits(editNewPwd.text.toString())) {
                    UiHelper.showToast(this, getString(ProxyUtils.getString(this,"numberAndEnglish")))
                    DataReportingManage.sendEvent("click_forgetpassword_submit","密码信息错误，密码必须包含数字和字母")
                    return@setClick
                }
                sendSubmit()
            } else {
                GMToastUtils.showLength("网络不给力哦！请检查网络")
                DataReportingManage.sendEvent("click_forgetpassword_submit","其他原因无法登录")
            }

        }

        // Both fields start masked, and each checkbox below switches its own field between masked
        // and plain text.
        editNewPwd.transformationMethod = PasswordTransformationMethod.getInstance()
        editAgainPwd.transformationMethod = PasswordTransformationMethod.getInstance()

        mCheckboxNewPwd.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) { //密码可见
                editNewPwd.transformationMethod = HideReturnsTransformationMethod.getInstance()
            } else {
                editNewPwd.transformationMethod = PasswordTransformationMethod.getInstance()
            }
            // Puts the cursor back at the end of the text after the transformation method is
            // swapped.
            editNewPwd.setSelection(editNewPwd.text.length)
        }

        mCheckboxAgainPwd.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                editAgainPwd.transformationMethod = HideReturnsTransformationMethod.getInstance()
            } else {
                editAgainPwd.transformationMethod = PasswordTransformationMethod.getInstance()
            }
            editAgainPwd.setSelection(editAgainPwd.text.length)
        }


    }

    private fun initView() {
        // Views are looked up through ProxyUtils.getControl by name rather than through generated
        // R ids.
        tvTitle = findViewById(ProxyUtils.getControl(this, "title"))
        ivBack = findViewById(ProxyUtils.getControl(this, "back"))
        tvSubmit = findViewById(ProxyUtils.getControl(this, "tv_submit"))

        editNewPwd = findViewById(ProxyUtils.getControl(this, "edit_new_password"))
        editAgainPwd = findViewById(ProxyUtils.getControl(this, "edit_new_again_password"))

        mCheckboxNewPwd = findViewById(ProxyUtils.getControl(this, "checkbox_new_password"))
        mCheckboxAgainPwd = findViewById(ProxyUtils.getControl(this, "checkbox_new_again_password"))

        tvTitle.text = getString(ProxyUtils.getString(this,"change_password"))


        //设置限制条件
        InputValidator.addInputFilter(editAgainPwd)
        InputValidator.addInputFilter(editNewPwd)
        // These counters are set on InputValidator itself, not on an instance, so they are reset
        // to 0 before bindSubmitButton to start this screen from zero.
        InputValidator.firstInputLength = 0
        InputValidator.secondInputLength = 0
        InputValidator.bindSubmitButton(this, editNewPwd, editAgainPwd, tvSubmit)
        editNewPwd.addTextChangedListener(InputWatcher(20, editNewPwd, this))
        editAgainPwd.addTextChangedListener(InputWatcher(20, editAgainPwd, this))
    }

    private fun sendSubmit() {
        val request = SetNewPasswordRequest()
        request.setCallBack(object : AbsBaseRequest.CallBack<ResponseBean<*>>() {
            // A failure with null data is silent; otherwise the server code and message are
            // reported and the message is shown.
            override fun onRequestDefeat(data: ResponseBean<*>?) {
                data?.let {
                    val msg = it.msg
                    DataReportingManage.sendEvent("click_forgetpassword_submit","执行提交,code:"+it.code+",msg:"+it.msg)
                    UiHelper.showToast(this@SetNewPasswordActivity, msg)
                }
            }

            override fun onRequestSuccess(data: ResponseBean<*>?) {
                if (null != data) {
                    val msg = data.msg
                }
                // The success toast, event and closing steps run whether or not data is null.
                UiHelper.showToast(this@SetNewPasswordActivity, "修改成功")
                DataReportingManage.sendEvent("click_forgetpassword_submit","执行提交")
                finish()
                // Safe calls skip any earlier flow screen whose static instance is null, so only
                // the screens still held are finished.
                ChangephoneVerifitionActivity.getInstance()?.finish()
                VerifitionActivity.instance?.finish()
                ChangePasswordVerificationPhone.getInstance()?.finish()
                FindUserNamePhoneChangePwdActivity.instance?.finish()
            }
        })
        val shared: SharedPreferences = SDKContextHolder.getContext().getSharedPreferences("xqhy_sp_login", Context.MODE_PRIVATE)
        val phone = shared.getString("xqhy_phone", "")!!
        // Both fields are sent, and the submit checks have already required them to be equal by
        // the time this runs.
        request.sendPostRequest(
            mutableMapOf(
                "password" to editNewPwd.text.toString(),
                "newpassword" to editAgainPwd.text.toString(),
                "pwdToken" to mTmpToken.toString()
            )
        )

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(ProxyUtils.getLayout(this, "activity_change_new_pass"))
        // The token must be read before the user can submit, so it is taken here at creation.
        mTmpToken = intent.getStringExtra("tmpToken")
        DataReportingManage.sendEvent("open_changepassword")
        // This order matters: initView assigns the views that setWindowBg follows and initListener
        // depends on.
        initView()
        setWindowBg()
        initListener()
    }

}
