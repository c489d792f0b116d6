/*
 * Lets a signed-in user change their password. Three masked fields (current, new, repeat new) are
 * tied to the shared InputValidator state, and the submit button runs a chain of local checks
 * before posting a change request. Views, strings and the layout are found by resource name
 * through ProxyUtils at runtime. The stored username and uid are read from the "xqhy_sp_login"
 * preferences. On success the new password is saved for that account and the session is logged
 * out; on failure the server message is shown.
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
import com.galravex.login.SDKLoginManager
import com.galravex.login.SavePasswordLoginAccount
import sdk.login.core.util.InputValidator
import sdk.login.core.util.InputWatcher
import sdk.login.core.util.setClickListener
import sdk.login.core.util.showToast
import sdk.login.core.request.ChangePasswordRequest

class ChangePassWordActivity : BaseActivity() {
    private lateinit var tvTitle: TextView
    private lateinit var ivBack: ImageView
    private lateinit var tvSubmit: Button
    private lateinit var editNewPwd: EditText
    private lateinit var editPassword: EditText
    private lateinit var editAgainPwd: EditText

    private lateinit var mCheckboxNewPwd: CheckBox
    private lateinit var mCheckboxOldPwd: CheckBox
    private lateinit var mCheckAgainPwd: CheckBox

    /**
     * The layout must be set before initView looks up views, and initView must run before
     * initListener, because the listeners read the lateinit fields that initView assigns.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(ProxyUtils.getLayout(this, "activity_change_pass_word"))
        initView()
        setWindowBg()
        initListener()
    }

    /**
     * Binds every lateinit view field, sets the title and attaches input filters and watchers, so
     * no field may be read before this method has run.
     */
    private fun initView() {
        tvTitle = findViewById(ProxyUtils.getControl(this, "title"))
        ivBack = findViewById(ProxyUtils.getControl(this, "back"))
        tvSubmit = findViewById(ProxyUtils.getControl(this, "tv_submit"))

        editNewPwd = findViewById(ProxyUtils.getControl(this, "edit_new_password"))
        editPassword = findViewById(ProxyUtils.getControl(this, "edit_old_password"))
        editAgainPwd = findViewById(ProxyUtils.getControl(this, "edit_new_again_password"))

        mCheckboxNewPwd = findViewById(ProxyUtils.getControl(this, "checkbox_new_password"))
        mCheckboxOldPwd = findViewById(ProxyUtils.getControl(this, "checkbox_old_password"))
        mCheckAgainPwd = findViewById(ProxyUtils.getControl(this, "checkbox_new_again_password"))

        tvTitle.text = getString(ProxyUtils.getString(this, "change_password"))
        InputValidator.addInputFilter(editAgainPwd)
        InputValidator.addInputFilter(editNewPwd)
        InputValidator.addInputFilter(editPassword)
        // Reset the shared input state before binding the submit button
        InputValidator.firstInputState = 0
        InputValidator.secondInputState = 0
        InputValidator.thirdInputState = 0
        // The fields are passed in old, new, repeat order, matching the three InputValidator state
        // counters reset just above.
        InputValidator.bindSubmitButton(this, editPassword, editNewPwd, editAgainPwd, tvSubmit)

        editPassword.addTextChangedListener(InputWatcher(20,editPassword,this))
        editNewPwd.addTextChangedListener(InputWatcher(20,editNewPwd,this))
        editAgainPwd.addTextChangedListener(InputWatcher(20,editAgainPwd,this))
    }

    private fun initListener() {

        setClickListener(ivBack) {

            finish()

        }

        // The checks run in order and the first failure shows its toast and stops. For example,
        // new "abc12" fails the length check; new "abc123" with repeat "abc124" fails the match
        // check. Only input that passes every check reaches sendSubmit.
        setClickListener(tvSubmit) {
            val password: String = editPassword.text.toString()
            if (password.isEmpty()) {
                showToast(getString(ProxyUtils.getString(this, "please_input_password")))
                return@setClickListener
            }
            val password1: String = editNewPwd.text.toString()
            if (password1.isEmpty()) {
                showToast(getString(ProxyUtils.getString(this, "please_input_new_password")))
                return@setClickListener
            }
            val password2: String = editNewPwd.text.toString()
            // Six characters is the shortest new password accepted, so "abc123" passes and "abc12"
            // is rejected.
            if (password2.length < 6) {
                showToast(getString(ProxyUtils.getString(this, "password_size")))
                return@setClickListener
            }
            if (editNewPwd.text.toString() != editAgainPwd.text.toString()) {
                showToast(getString(ProxyUtils.getString(this, "input_new_pwd_error")))
                return@setClickListener
            }
            // This runs only after the two new fields match, so testing the new field alone covers
            // both.
            if (!InputValidator.isLettersAndDigits(editNewPwd.text.toString())) {
                showToast(getString(ProxyUtils.getString(this, "numberAndEnglish")))
                return@setClickListener
            }
            // A missing username reads as "". The new password is non-empty by this point, so an
            // empty account never blocks submission.
            val sharedPreferences = SDKContextHolder.getContext().getSharedPreferences("xqhy_sp_login", Context.MODE_PRIVATE)
            val account: String = sharedPreferences.getString("username", "")!!
            if (account == editNewPwd.text.toString()) {
                showToast(getString(ProxyUtils.getString(this, "account_and_password_cannot_be_the_same")))
                return@setClickListener
            }
            sendSubmit()
        }

        // All three fields start masked. Each checkbox below unmasks only its own field.
        editNewPwd.transformationMethod = (PasswordTransformationMethod.getInstance())
        editAgainPwd.transformationMethod = (PasswordTransformationMethod.getInstance())
        editPassword.transformationMethod = (PasswordTransformationMethod.getInstance())

        // Checked shows plain text and unchecked masks it again. Moving the selection to the text
        // length keeps the cursor at the end after the switch.
        mCheckAgainPwd.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                editAgainPwd.transformationMethod = (HideReturnsTransformationMethod.getInstance())
            } else {
                editAgainPwd.transformationMethod = (PasswordTransformationMethod.getInstance())
            }
            editAgainPwd.setSelection(editAgainPwd.text.length)
        }

        mCheckboxNewPwd.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                editNewPwd.transformationMethod = (HideReturnsTransformationMethod.getInstance())
            } else {
                editNewPwd.transformationMethod = (PasswordTransformationMethod.getInstance())
            }
            editNewPwd.setSelection(editNewPwd.text.length)
        }

        mCheckboxOldPwd.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                editPassword.transformationMethod = (HideReturnsTransformationMethod.getInstance())
            } else {
                editPassword.transformationMethod = (PasswordTransformationMethod.getInstance())
            }
            editPassword.setSelection(editPassword.text.length)

        }

    }

    /**
     * Builds the request and its callback, then posts the old and new passwords with the stored
     * username and uid.
     */
    private fun sendSubmit() {
        val request = ChangePasswordRequest()
        // The callback is assigned before sendPostRequest, so the response has a handler when it
        // arrives.
        request.callBack = (object : AbsBaseRequest.CallBack<ResponseBean<*>>() {
            override fun onRequestSuccess(data: ResponseBean<*>?) {
                showToast(getString(ProxyUtils.getString(this@ChangePassWordActivity, "change_success")))

                val sharedPreferences =
                    SDKContextHolder.getContext().getSharedPreferences("xqhy_sp_login", Context.MODE_PRIVATE)
                val account: String = sharedPreferences.getString("username", "")!!
                // The new password is read from the field when the response arrives, not when the
                // request was sent, and it is stored against the username from preferences.
                SavePasswordLoginAccount.saveAccount(account, editNewPwd.text.toString())
                // Logging out after the save means the next sign-in uses the account and password
                // saved just above.
                SDKLoginManager.logout()
            }

            override fun onRequestDefeat(data: ResponseBean<*>?) {
                // A null failure body shows no message.
                data?.let { showToast(it.msg) }
            }
        })
        val sharedPreferences =
            SDKContextHolder.getContext().getSharedPreferences("xqhy_sp_login", Context.MODE_PRIVATE)
        val userName: String = sharedPreferences.getString("username", "")!!
        val sharedPreferences1 =
            SDKContextHolder.getContext().getSharedPreferences("xqhy_sp_login", Context.MODE_PRIVATE)
        val userId: String = sharedPreferences1.getString("xqhy_uid", "")!!
        // Missing preference values are sent as empty strings. The current password goes under
        // "password" and the new one under "newpassword".
        request.sendPostRequest(
            mutableMapOf(
                Pair("username", userName),
                Pair("password", editPassword.text.toString()),
                Pair("newpassword", editNewPwd.text.toString()),
                Pair("uid", userId)
            )
        )
    }
}
