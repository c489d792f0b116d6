/*
 * Drives a second-step login check in which the user reads a reminder and then types an SMS code
 * sent to a phone number supplied by the caller. The caller launches it with a JSON string holding
 * a phone and a message. setView parses that string into currentPhoneStr and msgStr, and init then
 * wires two panels: the reminder panel and the code-entry panel. The entered code goes to the
 * presenter through login, and loginSuccess either returns RESULT_OK or asks whether to retry with
 * is_cancel set to 1. The views are lateinit fields bound in setView, so init and every handler
 * depend on setView having run first.
 */
package com.galravex.login.view

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.galravex.lib.base.view.BaseMvpActivity
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.lib.util.GMToastUtils
import com.galravex.lib.util.ProxyUtils
import com.galravex.lib.util.deviceutils.GMNetworkUtils
import com.galravex.login.SDKLoginManager
import com.galravex.login.bean.LoginBean

import org.json.JSONObject

import sdk.login.core.util.CodeCountdownHelper
import sdk.login.core.widget.dialog.BasicDialogHolder
import sdk.login.presenter.LoginVerifyRemindPresenterImpl
import sdk.login.core.contract.LoginVerifyRemindPresenter
import sdk.login.core.contract.LoginVerifyRemindView

/**
 * 用户登录验证提醒 Activity
 */
class LoginVerifyRemindActivity : BaseMvpActivity<LoginVerifyRemindPresenter>(),
    LoginVerifyRemindView {

    /**
     * Must match the extra name written by toAct, which repeats the same literal.
     */
    private val msgKey = "msgKey"
    private var msgJsonStr = ""
    /**
     * Filled only from the launch JSON and used both for masking and as the number sent with the
     * code.
     */
    private var currentPhoneStr = ""
    private var msgStr = ""

    private lateinit var mIvBack: ImageView
    private lateinit var closeIv: ImageView
    private lateinit var mTvSendCode: TextView
    private lateinit var mEtCode: EditText
    private lateinit var mBtnLogin: Button
    private lateinit var verifyBtn: Button
    private lateinit var loginVerifyRemindLayout: LinearLayout
    private lateinit var codeLoginLayout: ConstraintLayout
    private lateinit var currentPhoneTv: TextView
    private lateinit var remindTv: TextView

    /**
     * Created on first use and reused, so the callback is attached only once.
     */
    private var basicDialogHolder: BasicDialogHolder? = null

    override fun setView() {
        setContentView(
            ProxyUtils.getLayout(
                this,
                "activity_login_verify_remind"
            )
        )
        mIvBack = findViewById(ProxyUtils.getControl(this, "iv_back"))
        closeIv = findViewById(ProxyUtils.getControl(this, "closeIv"))
        mTvSendCode = findViewById(ProxyUtils.getControl(this, "tv_send_code"))
        mEtCode = findViewById(ProxyUtils.getControl(this, "et_code"))
        mBtnLogin = findViewById(ProxyUtils.getControl(this, "btn_login"))
        verifyBtn = findViewById(ProxyUtils.getControl(this, "verifyBtn"))
        loginVerifyRemindLayout = findViewById(ProxyUtils.getControl(this, "loginVerifyRemindLayout"))
        codeLoginLayout = findViewById(ProxyUtils.getControl(this, "codeLoginLayout"))
        currentPhoneTv = findViewById(ProxyUtils.getControl(this, "currentPhoneTv"))
        remindTv = findViewById(ProxyUtils.getControl(this, "remindTv"))

        // Runs after the findViewById calls because it writes to remindTv and currentPhoneTv.
        onHandleRemindMsg()

        mEtCode.addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(
                    s: CharSequence,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                    // The login button is enabled only at exactly 6 characters; for example, 5 or
                    // 7 characters disable it.
                    if (mEtCode.text.toString().length == 6) {
                        mBtnLogin.isEnabled = true
                    } else {
                        mBtnLogin.isEnabled = false
                    }
                }

                override fun afterTextChanged(s: Editable) {
                }
            }
        )
    }

    override fun createPresenter(): LoginVerifyRemindPresenter {
        return LoginVerifyRemindPresenterImpl()
    }

    override fun init() {
        mIvBack.setOnClickListener {
            // Returns to the reminder panel and hides the back arrow while keeping its layout
            // space.
            loginVerifyRemindLayout.visibility = View.VISIBLE
            codeLoginLayout.visibility = View.GONE
            mIvBack.visibility = View.INVISIBLE
        }

        closeIv.setOnClickListener {
            finish()
        }

        // Switches to the code-entry panel, where the back arrow leads back to the reminder.
        verifyBtn.setOnClickListener {
            mIvBack.visibility = View.VISIBLE
            loginVerifyRemindLayout.visibility = View.GONE
            codeLoginLayout.visibility = View.VISIBLE
        }

        mTvSendCode.setOnClickListener {
            CodeCountdownHelper.sendCode(mTvSendCode, currentPhoneStr)
        }

        mBtnLogin.setOnClickListener {
            // 0 is the first attempt; only the log-off dialog retries with 1.
            login(0)
        }
    }

    /**
     * 登录事件
     *
     * @param is_cancel 是否需要解除注销
     */
    private fun login(is_cancel: Int) {
        // Requires an active connection that is not routed through a Wi-Fi proxy, or the request
        // is not sent at all.
        if (GMNetworkUtils.isNetworkConnected(this) && !GMNetworkUtils.isWifiProxy(this)) {
            val phone = currentPhoneStr
            val code = mEtCode.text.toString()

            if (phone.isEmpty()) {
                GMToastUtils.show(ProxyUtils.getString(this, "please_input_phone"))
                return
            }

            if (code.isEmpty()) {
                GMToastUtils.show(ProxyUtils.getString(this, "input_code"))
                return
            }

            // The phone comes from the launch JSON, never from user input, so the empty-phone
            // branch only fires if that JSON held an empty phone.
            mPresenter.login(phone, code, is_cancel)
        } else {
            GMToastUtils.showLength(
                "网络不给力哦！请检查网络"
            )
        }
    }

    override fun loginSuccess(data: ResponseBean<LoginBean>) {
        val logOffingFlag = SDKLoginManager.accountLogOffing
        // Anything other than 1, including null, counts as finished. Otherwise the user is offered
        // a retry that sets is_cancel.
        if (logOffingFlag == null || (logOffingFlag != 1)) {
            setResult(Activity.RESULT_OK)
            finish()
        } else {
            showLogOffDialog(getString(ProxyUtils.getString(this, "str_account_logOffIng_desc")))
        }
    }

    private fun onHandleRemindMsg() {
        try {
            // A missing extra becomes an empty string, which JSONObject rejects, so the catch
            // below closes the screen.
            msgJsonStr = intent.getStringExtra(msgKey).orEmpty()
            val jsonObject = JSONObject(msgJsonStr)
            currentPhoneStr = jsonObject.getString("phone")
            msgStr = jsonObject.getString("msg")

            remindTv.text = msgStr
            // Masks the middle digits by position, so it assumes at least 11 characters. For
            // example, 12345678901 shows as 123****8901, and a shorter string throws and reaches
            // the catch.
            currentPhoneTv.text =
                currentPhoneStr.subSequence(0, 3).toString() + "****" + currentPhoneStr.subSequence(
                    7,
                    11
                )
        } catch (tr: Exception) {
            tr.printStackTrace()
            GMToastUtils.show("验证信息有误")
            // The lookups and parsing above can fail on a malformed payload, a missing key or a
            // short phone; any of these ends the screen.
            finish()
        }
    }

    private fun showLogOffDialog(msgStr: String) {
        if (basicDialogHolder == null) {
            basicDialogHolder = BasicDialogHolder(this).also {
                it.callback = object : BasicDialogHolder.BasicDialogCallback {
                    override fun onHandleCallback(isOkBtn: Boolean) {
                        // Only the OK button triggers the retry; any other choice just lets the
                        // dialog close.
                        if (isOkBtn) {
                            login(1)
                        }
                    }
                }
            }
        }
        basicDialogHolder?.show(msgStr)
    }

    companion object {
        fun toAct(activity: Activity, msg: String) {
            Intent(activity, LoginVerifyRemindActivity::class.java).also {
                it.putExtra("msgKey", msg)
                // Request code 1 lets the launching Activity match the RESULT_OK set in
                // loginSuccess.
                activity.startActivityForResult(it, 1)
            }
        }
    }
}
