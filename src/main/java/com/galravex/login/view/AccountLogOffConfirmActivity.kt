/*
 * Runs a four-screen account deletion flow: confirm the account, enter an ID number and name, read
 * the warnings, then show the result. One counter, currentStep, picks the screen, and updateStepUi
 * redraws all four panels from it. The next button moves the counter forward. Steps 3 and 4 send
 * presenter requests, whose success callbacks redraw and whose error callbacks roll the counter
 * back. The visible loading ring works as a busy flag that blocks the back and next buttons.
 * Leaving from the final screen, by cancel, back button or back key, logs out and opens the
 * password login screen.
 */
package com.galravex.login.view

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Handler
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextUtils
import android.text.TextWatcher
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat

import com.galravex.lib.SDKContextHolder
import com.galravex.lib.base.view.BaseMvpActivity
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.lib.network.net.domain.DomainConfigFactory
import com.galravex.lib.util.GMSoftKeyboardUtil
import com.galravex.lib.util.GMToastUtils
import com.galravex.lib.util.ProxyUtils
import com.galravex.lib.util.timer.GMStringUtils
import com.galravex.login.R
import com.galravex.login.SDKLoginManager
import com.galravex.login.bean.AccountLogOffBean

import sdk.login.core.contract.LogOffView
import sdk.login.presenter.IdentityCheckCallback
import sdk.login.presenter.LogOffPresenter
import sdk.login.presenter.LogOffPresenterCallback
import sdk.login.core.util.UiHelper

/**
 * Acts as the LogOffView for LogOffPresenter, which reports the identity check and deletion
 * outcomes back through the four override callbacks below.
 */
class AccountLogOffConfirmActivity : BaseMvpActivity<LogOffPresenter>(), LogOffView {

    private lateinit var back: ImageView
    private lateinit var title: TextView
    private lateinit var step1Tv: TextView
    private lateinit var confirmAccountTv: TextView
    private lateinit var step2Tv: TextView
    private lateinit var confirmInfoTv: TextView
    private lateinit var step3Tv: TextView
    private lateinit var confirmLogOffTv: TextView
    /**
     * Step indicator row (numbered circles and their labels), hidden only on the final screen.
     */
    private lateinit var stepGroup: Group
    private lateinit var step1Layout: ConstraintLayout
    /**
     * Prefilled from shared preferences in init; nothing here reads it back.
     */
    private lateinit var accountInputEt: EditText
    private lateinit var step2Layout: ConstraintLayout
    private lateinit var IDCardNumEt: EditText
    private lateinit var nameEt: EditText
    private lateinit var step3Layout: ConstraintLayout
    private lateinit var confirmLogOffDesc1Tv: TextView
    private lateinit var confirmLogOffDesc2Tv: TextView
    private lateinit var confirmLogOffDesc3Tv: TextView
    private lateinit var step4Layout: ConstraintLayout
    private lateinit var logOffSuccessTv: TextView
    private lateinit var coolingOffPeriodTv: TextView
    private lateinit var logOffSuccessDesc: TextView
    private lateinit var nextStepTv: TextView
    private lateinit var cancelTv: TextView
    private lateinit var mainView: ConstraintLayout

    /**
     * 当前步骤：只有三个，但注销成功的时候同一屏，所以算是第四个
     */
    private var currentStep = 1
    /**
     * Spinner shown during requests; its visibility is also checked by the click handlers as a
     * busy flag.
     */
    private lateinit var mIvLoading: ImageView
    private lateinit var mLoadAnim: Animation
    /**
     * Three states: null means no identity check has answered yet, true means it passed, and false
     * means the last one failed. Step 2's redraw uses it to decide whether the next button is
     * enabled.
     */
    private var currentCheckIdSuccess: Boolean? = null
    /**
     * Views are looked up by resource name through ProxyUtils. The text watchers below use
     * nextStepTv, which is only bound further down; that works because they fire only when the ID
     * or name fields are edited, and nothing edits them before the binding.
     */
    override fun init() {
        mIvLoading = findViewById(ProxyUtils.getControl(this, "iv_auto_login_progressbar"))
        mLoadAnim =
            AnimationUtils.loadAnimation(this, ProxyUtils.getAnim(this, "xqhy_loading"))
        // A linear interpolator keeps the loading rotation at a constant speed instead of easing
        // in and out.
        mLoadAnim.interpolator = LinearInterpolator() //匀速

        mainView = findViewById(ProxyUtils.getControl(this, "mainView"))
        back = findViewById(ProxyUtils.getControl(this, "back"))
        title = findViewById(ProxyUtils.getControl(this, "title"))
        title.text = "账号注销"

        step1Tv = findViewById(ProxyUtils.getControl(this, "step1Tv"))
        confirmAccountTv = findViewById(ProxyUtils.getControl(this, "confirmAccountTv"))

        step2Tv = findViewById(ProxyUtils.getControl(this, "step2Tv"))
        confirmInfoTv = findViewById(ProxyUtils.getControl(this, "confirmInfoTv"))

        step3Tv = findViewById(ProxyUtils.getControl(this, "step3Tv"))
        confirmLogOffTv = findViewById(ProxyUtils.getControl(this, "confirmLogOffTv"))

        stepGroup = findViewById(ProxyUtils.getControl(this, "stepGroup"))

        step1Layout = findViewById(ProxyUtils.getControl(this, "step1Layout"))
        accountInputEt = findViewById(ProxyUtils.getControl(this, "accountInputEt"))

        step2Layout = findViewById(ProxyUtils.getControl(this, "step2Layout"))
        IDCardNumEt = findViewById(ProxyUtils.getControl(this, "IDCardNumEt"))
        nameEt = findViewById(ProxyUtils.getControl(this, "nameEt"))
        // Enables next only when the ID number is exactly 18 characters and the name is non-empty.
        // It reads the name field directly, so both watchers compute the same rule.
        IDCardNumEt.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable) {
                val IDCardNum = s.toString()
                val name = nameEt.text.toString()
                // Example: a 17-character ID with any name gives false, and 18 characters with an
                // empty name also gives false.
                nextStepTv.isEnabled =
                    (!TextUtils.isEmpty(IDCardNum) && IDCardNum.length == 18 && !TextUtils.isEmpty(
                        name
                    ))
            }
        })

        nameEt.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val name = nameEt.text.toString()
                // Replaces the text with what GMStringUtils.checkChinese returns, but only when
                // that differs, and moves the cursor to the end. The comparison keeps the setText
                // it triggers from being repeated when nothing changed.
                val newStr = GMStringUtils.checkChinese(name)
                if (name != newStr) {
                    nameEt.setText(newStr)
                    nameEt.setSelection(newStr.length)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                val IDCardNum = IDCardNumEt.text.toString()
                val name = s?.toString()
                nextStepTv.isEnabled =
                    (!TextUtils.isEmpty(IDCardNum) && IDCardNum.length == 18 && !TextUtils.isEmpty(
                        name
                    ))
            }
        })

        step3Layout = findViewById(ProxyUtils.getControl(this, "step3Layout"))

        // Reads the stored login name. The empty default means a missing key just leaves the
        // account field blank.
        with(SDKContextHolder.getContext().getSharedPreferences("xqhy_sp_login", Context.MODE_PRIVATE)) {
            val username = getString("username", "")!!
            accountInputEt.setText(username)
        }

        confirmLogOffDesc1Tv = findViewById(ProxyUtils.getControl(this, "confirmLogOffDesc1Tv"))
        val span1 = SpannableString("为防止误操作，请再次确认是否注销账号并确认注销后的影响，该影响包括但不限于(具体详见")
        val span2 = SpannableString("游戏账号注销协议")
        val span3 = SpannableString(") :")
        // Colours the agreement title with the theme colour so it reads as a link.
        span2.setSpan(
            ForegroundColorSpan(
                ContextCompat.getColor(
                    this, ProxyUtils.getColor(
                        this, "xqhy_color"
                    )
                )
            ),
            0, span2.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // Tapping the agreement title opens WebViewActivity on the deletion agreement URL from the
        // domain config.
        span2.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                val intent = Intent(this@AccountLogOffConfirmActivity, WebViewActivity::class.java)
                intent.putExtra("url", DomainConfigFactory.getDomainConfig().userResignPrivacy)
                startActivity(intent)
            }

            // Because super is not called, ClickableSpan's default link colour and underline are
            // not applied. The ForegroundColorSpan colour stays, and no underline is drawn.
            override fun updateDrawState(ds: TextPaint) {
                ds.setUnderlineText(false)
            }
        }, 0, span2.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // The three pieces are appended in order, so the clickable title sits between the intro
        // sentence and the closing bracket.
        confirmLogOffDesc1Tv.append(span1)
        confirmLogOffDesc1Tv.append(span2)
        confirmLogOffDesc1Tv.append(span3)

        confirmLogOffDesc2Tv = findViewById(ProxyUtils.getControl(this, "confirmLogOffDesc2Tv"))
        val span4 =
            SpannableString("该账号一旦注销，您将无法登录、使用该游戏账号，且无法恢复。除法律法规和游戏账号注销协议另有规定外，")
        val span5 =
            SpannableString("您该游戏账号下的个人信息将会被删除或匿名化处理，您无法再找回您的个人信息，也无权要求我们找回。")
        // The second sentence is both coloured and bolded, while span4 before it stays plain.
        span5.setSpan(
            ForegroundColorSpan(
                ContextCompat.getColor(
                    this, ProxyUtils.getColor(
                        this, "xqhy_color"
                    )
                )
            ),
            0, span5.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        span5.setSpan(
            StyleSpan(Typeface.BOLD),
            0,
            span5.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        confirmLogOffDesc2Tv.append(span4)
        confirmLogOffDesc2Tv.append(span5)

        confirmLogOffDesc3Tv = findViewById(ProxyUtils.getControl(this, "confirmLogOffDesc3Tv"))
        val span6 =
            SpannableString("该账号在本游戏使用期间已产生及未来可能产生的所有收益或权益将会清除。")
        val span7 =
            SpannableString("据此，也特别提示您，在您注销本游戏账号前请您确保已妥善处理您的游戏收益或权益。否则，账号注销后，我们有权利对该账号下的全部收益或权益做清除处理，因此产生的后果由您自行承担，前述游戏收益或权益包括但不限于账号内剩余的所有游戏虚拟货币、虚拟道具及其他虚拟物品及增值服务。")
        // Here the first sentence is highlighted, and the longer span7 that follows is left
        // unstyled.
        span6.setSpan(
            ForegroundColorSpan(
                ContextCompat.getColor(
                    this, ProxyUtils.getColor(
                        this, "xqhy_color"
                    )
                )
            ),
            0, span6.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        span6.setSpan(
            StyleSpan(Typeface.BOLD),
            0,
            span6.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        confirmLogOffDesc3Tv.append(span6)
        confirmLogOffDesc3Tv.append(span7)

        step4Layout = findViewById(ProxyUtils.getControl(this, "step4Layout"))
        logOffSuccessTv = findViewById(ProxyUtils.getControl(this, "logOffSuccessTv"))
        coolingOffPeriodTv = findViewById(ProxyUtils.getControl(this, "coolingOffPeriodTv"))
        logOffSuccessDesc = findViewById(ProxyUtils.getControl(this, "logOffSuccessDesc"))

        nextStepTv = findViewById(ProxyUtils.getControl(this, "nextStepTv"))
        cancelTv = findViewById(ProxyUtils.getControl(this, "cancelTv"))

        // Listeners are wired before the first redraw, and currentStep is 1 at this point, so the
        // screen opens on the account confirmation panel.
        initListener()
        updateStepUi()
    }

    private fun initListener() {
        UiHelper.setClick(back) {
            // Not while a request is on its way (its answer moves the step).
            if (mIvLoading.visibility == View.VISIBLE) return@setClick
            // Example: on step 2 a back tap gives 1 and redraws step 1; on step 1 it gives 0 and
            // the activity finishes.
            currentStep -= 1
            if (currentStep < 1) {
                finish()
                return@setClick
            }
            // Only reachable from the final screen (4 becomes 3). It goes to the logout path
            // instead of redrawing step 3, and currentStep is left at 3.
            if (currentStep >= 3) {
                onHandleLogOffSuccess()
            } else {
                updateStepUi()
            }
        }
        // Tapping empty background dismisses the soft keyboard.
        UiHelper.setClick(mainView) {
            GMSoftKeyboardUtil.hideKeyboard(this)
        }

        UiHelper.setClick(nextStepTv) {
            // Steps 3 and 4 are only requests. The screen redraws in the success callbacks, and
            // the error callbacks undo this increment so the next tap retries the same request.
            // A tap while a request is on its way (the loading ring shows) is not taken.
            if (mIvLoading.visibility == View.VISIBLE) return@setClick
            currentStep += 1
            when (currentStep) {
                // Moving from 1 to 2 is local only; no request is made.
                2 -> {
                    GMSoftKeyboardUtil.hideKeyboard(this)
                    updateStepUi()
                }

                // Sends the typed name and ID number under the keys "name" and "idcard". The
                // screen stays on step 2's panel until identityCheckSuccess redraws it.
                3 -> {
                    startProgressAnimation()
                    val name = nameEt.text.toString()
                    val idCardNum = IDCardNumEt.text.toString()
                    val requestParams = mutableMapOf<String, Any>()
                    requestParams["name"] = name
                    requestParams["idcard"] = idCardNum
                    // The callback is installed again before every send, so each retry uses a
                    // fresh callback instance.
                    mPresenter.identityCheckRequest.setCallBack(IdentityCheckCallback(mPresenter))
                    mPresenter.identityCheckRequest.sendPostRequest(requestParams)
                    GMSoftKeyboardUtil.hideKeyboard(this)
                }

                // The deletion request carries an empty body.
                4 -> {
                    startProgressAnimation()
                    mPresenter.logOffRequest.setCallBack(LogOffPresenterCallback(mPresenter))
                    mPresenter.logOffRequest.sendPostRequest(mutableMapOf<String, Any>())
                }
            }

        }

        // On step 3 this button reads "放弃" and only closes the screen. On step 4 it reads "确定" and
        // also logs out and opens the login screen.
        UiHelper.setClick(cancelTv) {
            finish()
            if (currentStep > 3) {
                onHandleLogOffSuccess()
            }
        }
    }

    /**
     * Clears the login session at once. After 500 ms it opens PasswordLoginActivity, posting the
     * delayed start through a Handler bound to the calling thread's looper.
     */
    private fun onHandleLogOffSuccess() {
        SDKLoginManager.logout()
        Handler().postDelayed({
            startActivity(Intent(this, PasswordLoginActivity::class.java))
        }, 500)
    }


    //开始进度条动画方法
    private fun startProgressAnimation() {
        // Making the ring visible is what the click handlers test to ignore taps while a request
        // is pending.
        mIvLoading.visibility = View.VISIBLE
        mIvLoading.startAnimation(mLoadAnim)
    }

    //停止进度条动画方法
    private fun stopProgressAnimation() {
        // Both the animation and the visibility must be reset, because the busy check reads
        // visibility only.
        mIvLoading.clearAnimation()
        mIvLoading.visibility = View.GONE
    }

    /**
     * Each branch sets the visibility of all four panels, so whatever the previous step was, only
     * the current panel shows. Indicator circles move through three looks: upcoming (grey),
     * current (outlined), and done (check drawable with no text).
     */
    private fun updateStepUi() {
        when (currentStep) {
            1 -> {
                step1Layout.visibility = View.VISIBLE
                step2Layout.visibility = View.GONE
                step3Layout.visibility = View.GONE
                step4Layout.visibility = View.GONE

                stepGroup.visibility = View.VISIBLE
                confirmAccountTv.setTextColor(
                    ContextCompat.getColor(
                        this,
                        R.color.xqhy_color
                    )
                )
                confirmInfoTv.setTextColor(ContextCompat.getColor(this, R.color.color_888888))
                confirmLogOffTv.setTextColor(ContextCompat.getColor(this, R.color.color_888888))

                step1Tv.text = "1"
                step1Tv.setTextColor(ContextCompat.getColor(this, R.color.xqhy_color))
                step1Tv.setBackgroundResource(R.drawable.shape_circle_stroke_cda059)
                step2Tv.text = "2"
                step2Tv.setTextColor(ContextCompat.getColor(this, R.color.color_888888))
                step2Tv.setBackgroundResource(R.drawable.shape_circle_f7f7f7)
                step3Tv.text = "3"
                step3Tv.setTextColor(ContextCompat.getColor(this, R.color.color_888888))
                step3Tv.setBackgroundResource(R.drawable.shape_circle_f7f7f7)

                nextStepTv.visibility = View.VISIBLE
                // Step 1 needs no input, so next is always enabled here.
                nextStepTv.isEnabled = true
                nextStepTv.text = "下一步"
                cancelTv.visibility = View.GONE
            }

            2 -> {
                step1Layout.visibility = View.GONE
                step2Layout.visibility = View.VISIBLE
                step3Layout.visibility = View.GONE
                step4Layout.visibility = View.GONE

                stepGroup.visibility = View.VISIBLE
                confirmInfoTv.setTextColor(
                    ContextCompat.getColor(
                        this,
                        R.color.xqhy_color
                    )
                )
                confirmAccountTv.setTextColor(
                    ContextCompat.getColor(
                        this,
                        R.color.xqhy_color
                    )
                )
                confirmLogOffTv.setTextColor(ContextCompat.getColor(this, R.color.color_888888))

                // An empty label lets the check drawable stand alone to mark step 1 as done.
                step1Tv.text = ""
                step1Tv.setBackgroundResource(R.drawable.logoff_step_complete)
                step2Tv.text = "2"
                step2Tv.setTextColor(ContextCompat.getColor(this, R.color.xqhy_color))
                step2Tv.setBackgroundResource(R.drawable.shape_circle_stroke_cda059)
                step3Tv.text = "3"
                step3Tv.setTextColor(ContextCompat.getColor(this, R.color.color_888888))
                step3Tv.setBackgroundResource(R.drawable.shape_circle_f7f7f7)

                nextStepTv.visibility = View.VISIBLE
                nextStepTv.text = "下一步"
                cancelTv.visibility = View.GONE
                // After a passed check, returning to step 2 keeps next enabled; after a failed one
                // it stays disabled until an edit re-runs a watcher. With no check yet, the
                // 18-character rule decides.
                if (currentCheckIdSuccess == true) {
                    nextStepTv.isEnabled = true
                } else if (currentCheckIdSuccess == false) {
                    nextStepTv.isEnabled = false
                } else {
                    val idCardNum = IDCardNumEt.text.toString()
                    val name = nameEt.text.toString()
                    nextStepTv.isEnabled =
                        (!TextUtils.isEmpty(idCardNum) && idCardNum.length == 18 && !TextUtils.isEmpty(
                            name
                        ))
                }
            }

            // nextStepTv.isEnabled is not set here, so it keeps the value it had on step 2; it is
            // enabled there whenever the check passed.
            3 -> {
                step1Layout.visibility = View.GONE
                step2Layout.visibility = View.GONE
                step4Layout.visibility = View.GONE
                step3Layout.visibility = View.VISIBLE

                stepGroup.visibility = View.VISIBLE
                confirmInfoTv.setTextColor(
                    ContextCompat.getColor(
                        this,
                        R.color.xqhy_color
                    )
                )
                confirmAccountTv.setTextColor(
                    ContextCompat.getColor(
                        this,
                        R.color.xqhy_color
                    )
                )
                confirmLogOffTv.setTextColor(ContextCompat.getColor(this, R.color.xqhy_color))

                step1Tv.text = ""
                step1Tv.setBackgroundResource(R.drawable.logoff_step_complete)

                step2Tv.text = ""
                step2Tv.setBackgroundResource(R.drawable.logoff_step_complete)

                step3Tv.text = "3"
                step3Tv.setTextColor(ContextCompat.getColor(this, R.color.xqhy_color))
                step3Tv.setBackgroundResource(R.drawable.shape_circle_stroke_cda059)


                nextStepTv.text = "确认游戏账号注销"
                nextStepTv.visibility = View.VISIBLE
                cancelTv.text = "放弃"
                cancelTv.visibility = View.VISIBLE
            }

            // The indicator colours are left alone because the whole indicator row is hidden.
            // cancelTv now serves as the only exit button.
            4 -> {
                stepGroup.visibility = View.GONE
                step4Layout.visibility = View.VISIBLE
                step1Layout.visibility = View.GONE
                step2Layout.visibility = View.GONE
                step3Layout.visibility = View.GONE
                cancelTv.text = "确定"
                nextStepTv.visibility = View.GONE
            }
        }
    }

    override fun setView() {
        // The layout is resolved by name through ProxyUtils rather than by a generated R id.
        setContentView(ProxyUtils.getLayout(this, "activity_account_logoff_confirm"))
    }

    override fun createPresenter(): LogOffPresenter {
        // Called by the base activity to supply mPresenter, which the request code in initListener
        // relies on.
        return LogOffPresenter();
    }

    /**
     * Shows the server message and disables next. It does not redraw, so step 2's panel stays on
     * screen.
     */
    override fun identityCheckError(data: ResponseBean<*>) {
        Log.e("SDKConfigure", "账号注销，身份认证失败")
        currentCheckIdSuccess = false
        GMToastUtils.show(data.msg)
        stopProgressAnimation()
        nextStepTv.isEnabled = false
        // Rolls 3 back to 2 so the counter matches the visible panel; the next tap goes through
        // step 2's checks again.
        currentStep -= 1
    }

    /**
     * currentStep is already 3 from the next tap, so this redraw switches to the warnings panel.
     */
    override fun identityCheckSuccess(data: ResponseBean<*>) {
        Log.e("SDKConfigure", "账号注销，身份认证成功")
        currentCheckIdSuccess = true
        stopProgressAnimation()
        updateStepUi()
    }

    override fun accountLogOffError(data: ResponseBean<*>) {
        Log.e("SDKConfigure", "账号注销失败")
        GMToastUtils.show(data.msg)
        stopProgressAnimation()
        // Rolls 4 back to 3, keeping the warnings panel so the next tap resends the deletion
        // request.
        currentStep -= 1
    }

    override fun accountLogOffSuccess(data: ResponseBean<AccountLogOffBean>) {
        Log.d("SDKConfigure", "账号已成功注销")
        // If the response has no data, the result texts keep whatever the layout set.
        data.data?.let {
            logOffSuccessTv.text = it.top
            coolingOffPeriodTv.text = it.mid
            logOffSuccessDesc.text = it.down
        }
        stopProgressAnimation()
        updateStepUi()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // On the final screen the back key runs the logout path and returns false without calling
        // the superclass; on other steps the default handling applies.
        if (keyCode == KeyEvent.KEYCODE_BACK && currentStep > 3) {
            onHandleLogOffSuccess()
            return false
        }
        return super.onKeyDown(keyCode, event)
    }
}
