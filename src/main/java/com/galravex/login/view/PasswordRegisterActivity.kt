/*
 * Runs the account-and-password registration screen: it finds its views by name, wires up the
 * agreement links, the show-password toggles and the input checks, then passes valid input to the
 * presenter. The register button's listener checks input in a fixed order and calls register only
 * if every check passes, reporting an event for each rejection. The presenter answers through the
 * RegisterView callbacks: bindPhoneAndLogin opens the bind-phone screen with request code 1, and
 * onActivityResult closes this screen when that screen returns OK. logOffAccountRegisterError
 * shows a message through a dialog holder that is created once and reused.
 */
package com.galravex.login.view

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.util.Log
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.galravex.lib.base.view.BaseMvpActivity
import com.galravex.lib.network.net.HttpConstant
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.lib.network.net.domain.DomainConfigFactory
import com.galravex.lib.util.GMToastUtils
import com.galravex.lib.util.ProxyUtils
import com.galravex.login.DataReportingManage
import com.galravex.login.bean.LoginBean
import quicklogin.crash.UnifyUiConfigFactory
import sdk.login.presenter.RegisterPresenter
import sdk.login.core.util.InputValidator
import sdk.login.core.util.InputWatcher
import sdk.login.core.widget.dialog.BasicDialogHolder
import login.contract.RegisterPresenterContract
import login.contract.RegisterView

class PasswordRegisterActivity : BaseMvpActivity<RegisterPresenterContract>(), RegisterView {
    /**
     * Stays null until the first error dialog is needed, and is then reused by showRegisterError.
     */
    var basicDialogHolder: BasicDialogHolder? = null

    private lateinit var checkBox: CheckBox
    private lateinit var userAgreement: TextView
    private lateinit var privacyAgreement: TextView
    private lateinit var childPrivacy: TextView
    private lateinit var back: ImageView
    private lateinit var third_privacy: TextView
    private lateinit var isShowAgainPassword: CheckBox
    private lateinit var isShowPassword: CheckBox
    private lateinit var btnRegister: Button
    private lateinit var etPassword: EditText
    private lateinit var etAccount: EditText
    private lateinit var etAgainPassword: EditText

    override fun setView() {
        // The layout is found by name through ProxyUtils instead of through a generated resource
        // id, and every view in init is found the same way.
        setContentView(ProxyUtils.getLayout(this, "activity_password_register"))
    }

    override fun createPresenter(): RegisterPresenterContract {
        return RegisterPresenter()
    }

    /**
     * Creates the dialog holder on first use only, so repeated errors reuse one holder instead of
     * stacking new dialogs.
     */
    private fun showRegisterError(msgStr: String) {
        if (null == basicDialogHolder) {
            basicDialogHolder = BasicDialogHolder(this)
        }
        basicDialogHolder?.show(msgStr)
    }

    /**
     * Called by the presenter when the new account still needs a phone bound to it. It forwards
     * the token along with the account and password as typed.
     */
    override fun bindPhoneAndLogin(data: ResponseBean<*>) {

        // The safe cast gives null when data.data is not a LoginBean, and that case falls into the
        // empty-token branch below.
        val uToken = (data.data as? LoginBean)?.uToken
        val account = etAccount.text.toString()
        val password = etPassword.text.toString()
        if (!TextUtils.isEmpty(uToken)) {
            // Request code 1 must match the check in onActivityResult, which closes this screen
            // only when the bind screen returns RESULT_OK.
            startActivityForResult(
                Intent(this, BindPhoneAndLoginActivity::class.java).putExtra(
                    "KEY_U_TOKEN",
                    uToken
                ).putExtra(
                    "KEY_ACCOUNT",
                    account
                ).putExtra("KEY_PASSWORD", password),
                1

            )
        } else {
            // With no token, only a log line is written: no screen opens and the user gets no
            // message.
            Log.i("SDKConfigure", "uToken isEmpty")
        }
    }

    /**
     * Must finish before any input arrives, because every listener and filter that drives
     * validation and the register button is attached here.
     */
    override fun init() {
        DataReportingManage.sendEvent("open_register")
        checkBox = findViewById(ProxyUtils.getControl(this, "checkbox"))
        userAgreement = findViewById(ProxyUtils.getControl(this, "user_agreement"))
        privacyAgreement = findViewById(ProxyUtils.getControl(this, "privacy_agreement"))
        childPrivacy = findViewById(ProxyUtils.getControl(this, "child_privacy"))
        back = findViewById(ProxyUtils.getControl(this, "ivback"))
        isShowAgainPassword = findViewById(ProxyUtils.getControl(this, "is_show_again_password"))
        isShowPassword = findViewById(ProxyUtils.getControl(this, "is_show_password"))

        etAccount = findViewById(ProxyUtils.getControl(this, "et_account"))
        etAgainPassword = findViewById(ProxyUtils.getControl(this, "et_again_password"))
        etPassword = findViewById(ProxyUtils.getControl(this, "et_password"))
        btnRegister = findViewById(ProxyUtils.getControl(this, "btn_register"))
        third_privacy = findViewById(ProxyUtils.getControl(this, "third_privacy"))
        // 重置输入状态
        InputValidator.accountState = 0
        // These states are fields of a shared object, so values left by an earlier screen would
        // persist. They are set to 0 before the submit button is bound to the three fields.
        InputValidator.passwordState = 0
        InputValidator.againPasswordState = 0

        // 绑定输入监听
        InputValidator.bindSubmitButton(this, etAccount, etPassword, etAgainPassword, btnRegister)

        userAgreement.setOnClickListener {
            // A non-empty HttpConstant URL takes priority. Only an empty string falls back to the
            // URL from the current domain config. The three links below use the same rule.
            if (HttpConstant.SDK_RESIGN_PRIVACY != "") {

                val intent = Intent(this@PasswordRegisterActivity, WebViewActivity::class.java)
                intent.putExtra("url", HttpConstant.SDK_RESIGN_PRIVACY);
                startActivity(intent)
            } else {
                val intent = Intent(this@PasswordRegisterActivity, WebViewActivity::class.java)
                intent.putExtra("url", DomainConfigFactory.getDomainConfig().userResignPrivacy);
                startActivity(intent)
            }

        }
        privacyAgreement.setOnClickListener {
            if (HttpConstant.SDK_USER_PRIVACY != "") {
                val intent = Intent(this@PasswordRegisterActivity, WebViewActivity::class.java)
                intent.putExtra("url", HttpConstant.SDK_USER_PRIVACY);
                startActivity(intent)
            } else {
                val intent = Intent(this@PasswordRegisterActivity, WebViewActivity::class.java)
                intent.putExtra("url", DomainConfigFactory.getDomainConfig().userPrivacy);
                startActivity(intent)
            }

        }
        childPrivacy.setOnClickListener {
            if (HttpConstant.SDK_CHILDREN_PRIVACY != "") {
                val intent = Intent(this@PasswordRegisterActivity, WebViewActivity::class.java)
                intent.putExtra("url", HttpConstant.SDK_CHILDREN_PRIVACY);
                startActivity(intent)
            } else {
                val intent = Intent(this@PasswordRegisterActivity, WebViewActivity::class.java)
                intent.putExtra("url", DomainConfigFactory.getDomainConfig().childrenPrivacy);
                startActivity(intent)
            }
        }
        third_privacy.setOnClickListener {
            if (HttpConstant.SDK_SHARE_LIST != "") {
                val intent = Intent(this@PasswordRegisterActivity, WebViewActivity::class.java)
                intent.putExtra("url", HttpConstant.SDK_SHARE_LIST);
                startActivity(intent)
            } else {
                val intent = Intent(this@PasswordRegisterActivity, WebViewActivity::class.java)
                intent.putExtra("url", DomainConfigFactory.getDomainConfig().thirdListPrivacy);
                startActivity(intent)
            }

        }

        // Each field gets its own watcher with limitSize 20. The minimum of 6 for account and
        // password is checked only when the register button is clicked.
        etPassword.addTextChangedListener(
            InputWatcher(
                limitSize = 20,
                editText = etPassword,
                activity = this
            )
        )
        etAgainPassword.addTextChangedListener(
            InputWatcher(
                limitSize = 20,
                editText = etAgainPassword,
                activity = this
            )
        )
        etAccount.addTextChangedListener(
            InputWatcher(
                limitSize = 20,
                editText = etAccount,
                activity = this
            )
        )
        // The filters are added after the watchers and apply to all three fields, including the
        // confirmation field.
        InputValidator.addInputFilter(etAccount)
        InputValidator.addInputFilter(etPassword)
        InputValidator.addInputFilter(etAgainPassword)

        back.setOnClickListener { finish() }

        // Both password fields start masked. The show-password checkboxes below switch each field
        // on its own.
        etPassword.transformationMethod = PasswordTransformationMethod.getInstance()
        etAgainPassword.transformationMethod = PasswordTransformationMethod.getInstance()

        isShowPassword.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                //密码显示
                etPassword.transformationMethod = HideReturnsTransformationMethod.getInstance()
            } else {
                //密码隐藏
                etPassword.transformationMethod = PasswordTransformationMethod.getInstance()
            }
            // Changing the transformation method can move the cursor, so it is put back at the end
            // of the text.
            etPassword.setSelection(etPassword.text.length)
        }
        isShowAgainPassword.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                //密码显示
                etAgainPassword.transformationMethod = HideReturnsTransformationMethod.getInstance()
            } else {
                //密码隐藏
                etAgainPassword.transformationMethod = PasswordTransformationMethod.getInstance()
            }


            etAgainPassword.setSelection(etAgainPassword.text.length)
        }
        btnRegister.setOnClickListener {

            // If the validator's own check fails, the user is sent back to login instead of seeing
            // a field error, and no other check runs.
            if (!InputValidator.canRegister(this)) {
                DataReportingManage.sendEvent("click_register", "其他原因无法注册")
                UnifyUiConfigFactory.backToLogin(this)
                return@setOnClickListener
            }
            val account = etAccount.text.toString()
            val password = etPassword.text.toString()
            val again = etAgainPassword.text.toString()
            // Checks run in order and stop at the first failure, each with its own toast and
            // report event. For example, account "abc123" with both passwords "abc123" passes the
            // empty and match checks but stops at the same-as-account check, so the length checks
            // never run.
            if (account.isEmpty()) {
                GMToastUtils.show(ProxyUtils.getString(this, "input_account"))
                DataReportingManage.sendEvent("click_register", "注册信息错误,请输入Demo账号")
                return@setOnClickListener
            }
            if (password.isEmpty() || again.isEmpty()) {
                GMToastUtils.show(ProxyUtils.getString(this, "input_password"))
                DataReportingManage.sendEvent("click_register", "注册信息错误,请输入密码")
                return@setOnClickListener
            }

            // In Kotlin, equals here compares string contents, the same as the == used on the next
            // check.
            if (!password.equals(again)) {
                GMToastUtils.show(ProxyUtils.getString(this, "password_different"))
                DataReportingManage.sendEvent("click_register", "注册信息错误,两次密码不一致")

                return@setOnClickListener
            }

            if (password == account) {
                GMToastUtils.show(
                    ProxyUtils.getString(
                        this, "account_and_password_cannot_be_the_same"
                    )
                )
                DataReportingManage.sendEvent("click_register", "注册信息错误,账号不能与密码相同")

                return@setOnClickListener
            }
            // Length counts characters. For example, "ab12c" has length 5, fails here, and gets
            // the account_size toast.
            if (account.length < 6) {
                GMToastUtils.show(ProxyUtils.getString(this, "account_size"))
                DataReportingManage.sendEvent("click_register", "注册信息错误,账号长度不得低于6位")

                return@setOnClickListener
            }
            if (password.length < 6) {
                GMToastUtils.show(ProxyUtils.getString(this, "password_size"))
                DataReportingManage.sendEvent("click_register", "注册信息错误,密码长度不得低于6位")

                return@setOnClickListener
            }
            // The password is checked before the account. When both fail, only the password
            // message is shown.
            if (!InputValidator.isLettersAndDigits(password)) {
                GMToastUtils.show(ProxyUtils.getString(this, "numberAndEnglish"))

                DataReportingManage.sendEvent("click_register", "注册信息错误,密码必须包含数字和字母")
                return@setOnClickListener
            }
            if (!InputValidator.isLettersAndDigits(account)) {
                GMToastUtils.show(ProxyUtils.getString(this, "account_num_Edg"))

                DataReportingManage.sendEvent("click_register", "注册信息错误,账号必须包含数字和字母")
                return@setOnClickListener

            }

            // The agreement checkbox is checked last, so a user with bad input sees the field
            // errors first.
            if (!checkBox.isChecked) {
                DataReportingManage.sendEvent("click_register", "未勾选隐私协议")
                GMToastUtils.show("请勾选同意《用户协议》《隐私协议》《儿童隐私保护协议》《第三方信息共享清单》")
                return@setOnClickListener
            }

            // 密码和确认密码一致，执行注册操作
            mPresenter.register(account, password)
        }

    }

    override fun logOffAccountRegisterError() {
        // The value from ProxyUtils.getString is passed to the activity's getString here, while
        // the toasts above pass it straight to GMToastUtils.show.
        var conversionMsg= getString(ProxyUtils.getString(this, "str_account_logOff_register_error"))
        showRegisterError(conversionMsg)
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a RESULT_OK reply to request 1 closes this screen. A cancelled bind screen leaves
        // the user here with the fields still filled in.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            finish()
        }
    }
}
