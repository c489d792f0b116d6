/*
 * Lets the user set a new password after a verification step, using a temporary token taken from
 * the launching intent. onCreate loads the layout and token, initView binds the views and input
 * rules, and initListener wires the back button, the submit button and the show/hide toggles.
 * Submit checks the input locally and only then calls sendSubmit, which posts both fields with the
 * token. On success it stores the username with the new password and closes this screen and
 * several earlier verification screens.
 */
package com.galravex.login.view

import android.content.Context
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
import com.galravex.lib.util.ProxyUtils
import com.galravex.login.SavePasswordLoginAccount

import sdk.login.core.util.InputValidator
import sdk.login.core.util.InputWatcher
import sdk.login.core.util.UiHelper
import sdk.base.common.request.SetNewPasswordRequest

class SetNewTwoPasswordActivity : BaseActivity() {

    private lateinit var ivBack: ImageView // 返回
    private lateinit var tvTitle: TextView // 标题
    private lateinit var tvSubmit: Button // 确认

    private lateinit var editNewPwd: EditText // 新密码
    private lateinit var editAgainPwd: EditText // 再次输入新密码

    private lateinit var mCheckboxNewPwd: CheckBox // 是否明文显示?
    private lateinit var mCheckboxAgainPwd: CheckBox // 是否明文显示?

    /**
     * Filled once in onCreate from the "tmpToken" extra and read only when sendSubmit builds the
     * request map.
     */
    private var mTmpToken: String?=null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(ProxyUtils.getLayout(this,"activity_change_new_pass"))
            mTmpToken = intent.getStringExtra("tmpToken")
        initView()
        setWindowBg()
        initListener()
    }

    private fun initListener() {
        UiHelper.setClick(ivBack) {
            finish()
        }
        UiHelper.setClick(tvSubmit) {
            // The checks run in order and the first failure shows its toast and stops; for example
            // "abc12" fails the six-character minimum, and "abcdef" with a confirmation of
            // "abcdeg" fails the equality check.
            if (editNewPwd.text.toString().isEmpty()){
                UiHelper.showToast(this@SetNewTwoPasswordActivity, getString(ProxyUtils.getString(this,"please_input_new_password")))
            }else if(editNewPwd.text.toString().length < 6){
                UiHelper.showToast(this@SetNewTwoPasswordActivity, getString(ProxyUtils.getString(this,"password_min_size")))
            }else if(editNewPwd.text.toString() != editAgainPwd.text.toString()){
                UiHelper.showToast(this@SetNewTwoPasswordActivity, getString(ProxyUtils.getString(this,"input_new_pwd_error")))
            }else{

                // The username comes from the "xqhy_sp_login" preferences and defaults to an empty
                // string, which can never match here because an empty password was already
                // rejected above.
                var sharePre = SDKContextHolder.getContext()
                    .getSharedPreferences("xqhy_sp_login", Context.MODE_PRIVATE)
                var userName: String =
                    sharePre.getString("username", "") as String
                if (userName==editNewPwd.text.toString()){
                    UiHelper.showToast(this@SetNewTwoPasswordActivity, getString(ProxyUtils.getString(this,"account_and_password_cannot_be_the_same")))
                }else{
                    // 判断密码格式
                    if (!InputValidator.isLettersAndDigits(editNewPwd.text.toString())) {
                        UiHelper.showToast(this@SetNewTwoPasswordActivity, getString(ProxyUtils.getString(this,"numberAndEnglish")))
                    }else{
                        // Reached only when the password is non-empty, at least six characters,
                        // equal to its confirmation, different from the stored username and made
                        // of letters and digits.
                        sendSubmit()
                    }
                }
            }
        }
        //密码明文和密文切换
        editNewPwd.transformationMethod = PasswordTransformationMethod.getInstance()
        editAgainPwd.transformationMethod = PasswordTransformationMethod.getInstance()
        mCheckboxNewPwd.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked){
                editNewPwd.transformationMethod = HideReturnsTransformationMethod.getInstance()
            }else{
                editNewPwd.transformationMethod = PasswordTransformationMethod.getInstance()
            }
            // Moves the cursor back to the end of the text after the transformation method is
            // swapped.
            editNewPwd.setSelection(editNewPwd.text.length)
        }
        mCheckboxAgainPwd.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked){
                editAgainPwd.transformationMethod = HideReturnsTransformationMethod.getInstance()
            }else{
                editAgainPwd.transformationMethod = PasswordTransformationMethod.getInstance()
            }
            editAgainPwd.setSelection(editAgainPwd.text.length)
        }
    }

    /**
     * @Description: 确认
     */
    private fun sendSubmit(){
        val request = SetNewPasswordRequest()
        request.setCallBack(object : AbsBaseRequest.CallBack<ResponseBean<Any>>(){
            // Shows the server message only when a response body came back; a null body gives no
            // feedback.
            override fun onRequestDefeat(data: ResponseBean<Any>?) {
                data?.let {
                    UiHelper.showToast(this@SetNewTwoPasswordActivity, it.msg)
                }
            }

            override fun onRequestSuccess(data: ResponseBean<Any>?) {

                data?.msg
                //保存密码
                val loginPre = SDKContextHolder.getContext()
                    .getSharedPreferences("xqhy_sp_login", Context.MODE_PRIVATE)
                // Saves the new password under the stored username; the new password field is used
                // because it already equals the confirmation field at this point.
                SavePasswordLoginAccount.saveAccount(
                    loginPre.getString("username", "")!!, editNewPwd.text.toString()
                )
                UiHelper.showToast(this@SetNewTwoPasswordActivity, "修改成功")
                finish()
                // Closes the earlier screens of the flows that lead here; each safe call does
                // nothing when that screen has no current instance.
                ChangephoneVerifitionActivity.getInstance()?.finish()
                VerifitionActivity.instance?.finish()
                ChangePasswordVerificationPhone.getInstance()?.finish()
                FindUserNamePhoneChangePwdActivity.instance?.finish()  //用户名找回修改密码界面

            }

        })
        var sharePre = SDKContextHolder.getContext()
            .getSharedPreferences("xqhy_sp_login", Context.MODE_PRIVATE)
        var phone: String = sharePre.getString("xqhy_phone", "") as String

        var map: MutableMap<String, String> = mutableMapOf()
        // "password" takes the first field and "newpassword" the confirmation; submit only gets
        // here when the two are equal.
        map["password"] = editNewPwd.text.toString()
        map["newpassword"] = editAgainPwd.text.toString()

        // The token from the intent goes with the request under the key "pwdToken".
        map["pwdToken"] = mTmpToken.toString()

        request.sendPostRequest(map)

    }

    private fun initView() {

        tvTitle = findViewById(ProxyUtils.getControl(this,"title"))
        ivBack = findViewById(ProxyUtils.getControl(this,"back"))

        tvSubmit = findViewById(ProxyUtils.getControl(this,"tv_submit"))
        editNewPwd = findViewById(ProxyUtils.getControl(this,"edit_new_password"))
        editAgainPwd = findViewById(ProxyUtils.getControl(this,"edit_new_again_password"))

        mCheckboxNewPwd = findViewById(ProxyUtils.getControl(this,"checkbox_new_password"))
        mCheckboxAgainPwd = findViewById(ProxyUtils.getControl(this,"checkbox_new_again_password"))

        tvTitle.text = getString(ProxyUtils.getString(this,"change_password"))
        // Both fields get the same input filter before the submit button is bound to them.
        InputValidator.addInputFilter(editAgainPwd)
        InputValidator.addInputFilter(editNewPwd)
        // These states live on the shared InputValidator object, so values left by another screen
        // would carry over; they are reset to 0 before bindSubmitButton starts tracking these two
        // fields.
        InputValidator.firstFieldState = 0
        InputValidator.secondFieldState = 0
        InputValidator.bindSubmitButton(
            this,
            editNewPwd,
            editAgainPwd,
            tvSubmit
        )
        // Each field gets its own InputWatcher, built with the same limit argument of 20.
        editNewPwd.addTextChangedListener(InputWatcher(20, editNewPwd, this))
        editAgainPwd.addTextChangedListener(InputWatcher(20, editAgainPwd, this))
    }
}
