/*
 * Runs a two-step account log-off screen in which a conditions panel and an agreement panel share
 * one layout that is loaded by name through ProxyUtils. onCreate inflates the layout, then
 * initview binds the views and builds the styled texts, then initListener wires the checkbox and
 * the two buttons. The current step is kept only in logOffAgreementLayout's visibility: the code
 * treats GONE as the conditions step and VISIBLE as the agreement step. NextStepAction and
 * AgreementToggleAction read that visibility to switch panels, open the confirm screen or finish.
 * The checkbox's checked state drives whether the next-step button is enabled.
 */
package com.galravex.login.view

import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.galravex.lib.base.view.BaseActivity
import com.galravex.lib.network.net.domain.DomainConfigFactory
import com.galravex.lib.util.ProxyUtils

import sdk.login.core.util.UiHelper

/**
 * 描述：账号注销界面
 */
class AccountLogOffActivity : BaseActivity() {

    private lateinit var logOffDesc1Tv: TextView
    private lateinit var logOffDesc3Tv: TextView
    private lateinit var back: ImageView
    private lateinit var title: TextView
    private lateinit var nextStepTv: TextView
    private lateinit var checkBox: CheckBox
    private lateinit var logOffAgreementLayout: LinearLayout
    private lateinit var logOffConditionLayout: LinearLayout
    private lateinit var logOffConditionDescTv: TextView
    private lateinit var checkBoxDescTv: TextView

    /**
     * The next-step button is enabled only through checked-state changes, so any code that sets
     * isChecked also enables or disables the button.
     */
    private fun initListener() {
        checkBox.setOnCheckedChangeListener { buttonView, isChecked ->
            nextStepTv.isEnabled = isChecked
        }

        // Back does not simply close the screen: from the agreement step it returns to the
        // conditions step first.
        UiHelper.setClick(back, AgreementToggleAction())
        UiHelper.setClick(nextStepTv, NextStepAction())
    }

    /**
     * Must run after setContentView, because every view is looked up by its id name in the
     * inflated layout.
     */
    private fun initview() {
        logOffDesc1Tv = findViewById(ProxyUtils.getControl(this, "logOffDesc1Tv"))
        logOffDesc3Tv = findViewById(ProxyUtils.getControl(this, "logOffDesc3Tv"))
        back = findViewById(ProxyUtils.getControl(this, "back"))
        title = findViewById(ProxyUtils.getControl(this, "title"))
        title.text = "账号注销"
        nextStepTv = findViewById(ProxyUtils.getControl(this, "nextStepTv"))
        checkBox = findViewById(ProxyUtils.getControl(this, "checkbox"))
        logOffAgreementLayout = findViewById(ProxyUtils.getControl(this, "logOffAgreementLayout"))
        logOffConditionLayout = findViewById(ProxyUtils.getControl(this, "logOffConditionLayout"))
        logOffConditionDescTv = findViewById(ProxyUtils.getControl(this, "logOffConditionDescTv"))
        checkBoxDescTv = findViewById(ProxyUtils.getControl(this, "checkBoxDescTv"))

        val desc1 = resources.getString(ProxyUtils.getString(this, "str_logOff_desc1"))
        val desc1Spannable = SpannableString(desc1)
        val desc1Color = resources.getString(ProxyUtils.getString(this, "str_logOff_desc1_color"))
        val desc1ColorSpannable = SpannableString(desc1Color)
        val desc1Tail = SpannableString("我们再次特别提示您：")
        // Both spans cover the whole middle segment, from 0 to its length, so it is coloured and
        // bold while the text around it stays plain.
        desc1ColorSpannable.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(this, ProxyUtils.getColor(this, "xqhy_color"))), 0,
            desc1ColorSpannable.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        desc1ColorSpannable.setSpan(
            StyleSpan(Typeface.BOLD), 0,
            desc1ColorSpannable.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // Append order sets the display order: plain desc1, then the coloured bold part, then the
        // fixed tail.
        logOffDesc1Tv.append(desc1Spannable)
        logOffDesc1Tv.append(desc1ColorSpannable)
        logOffDesc1Tv.append(desc1Tail)

        val desc3 = resources.getString(ProxyUtils.getString(this, "str_logOff_desc3"))
        // Splits at the first "《". For example, "请阅读《X》" gives the prefix "请阅读" and the link
        // "《X》". The resource must contain "《", or indexOf returns -1 and substring throws.
        val desc3Prefix = desc3.substring(0, desc3.indexOf("《"))
        val desc3PrefixSpannable = SpannableString(desc3Prefix)
        val desc3Link = desc3.substring(desc3.indexOf("《"), desc3.length)
        val desc3LinkSpannable = SpannableString(desc3Link)
        // Overriding updateDrawState without calling super skips the default link colour and
        // underline, so the link colour comes from the ForegroundColorSpan added below.
        desc3LinkSpannable.setSpan(object : ClickableSpan() {
            //点击隐私协议
            override fun onClick(widget: View) {
                //启动webView页面
                val intent = Intent(this@AccountLogOffActivity, WebViewActivity::class.java)
                // The page address is read from the domain config each time the link is tapped,
                // not when the text is built.
                intent.putExtra("url", DomainConfigFactory.getDomainConfig().userResignPrivacy)
                startActivity(intent)
            }

            override fun updateDrawState(tp: TextPaint) {
                //取消下划线
                tp.setUnderlineText(false)
            }
        }, 0, desc3LinkSpannable.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        desc3LinkSpannable.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(this, ProxyUtils.getColor(this, "xqhy_color"))),
            0,
            desc3LinkSpannable.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        logOffDesc3Tv.append(desc3PrefixSpannable)
        logOffDesc3Tv.append(desc3LinkSpannable)
        // Without LinkMovementMethod, the TextView would not pass taps to the ClickableSpan.
        logOffDesc3Tv.movementMethod = LinkMovementMethod.getInstance()

        val conditionDesc1 = resources.getString(ProxyUtils.getString(this, "str_logOff_condition_desc1"))
        val conditionDesc1Spannable = SpannableString(conditionDesc1)
        val conditionDesc2 = resources.getString(ProxyUtils.getString(this, "str_logOff_condition_desc2"))
        val conditionDesc2Spannable = SpannableString(conditionDesc2)
        val conditionDesc3 = resources.getString(ProxyUtils.getString(this, "str_logOff_condition_desc3"))
        val conditionDesc3Spannable = SpannableString(conditionDesc3)

        // Only the middle condition segment is highlighted; the first and third parts are appended
        // unstyled.
        conditionDesc2Spannable.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(this, ProxyUtils.getColor(this, "xqhy_color"))), 0,
            conditionDesc2Spannable.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        conditionDesc2Spannable.setSpan(
            StyleSpan(Typeface.BOLD), 0,
            conditionDesc2Spannable.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        logOffConditionDescTv.append(conditionDesc1Spannable)
        logOffConditionDescTv.append(conditionDesc2Spannable)
        logOffConditionDescTv.append(conditionDesc3Spannable)
        // This is the label for the conditions step; AgreementToggleAction restores the same text
        // when it steps back.
        checkBoxDescTv.text = "我已详细阅读并满足账号注销条件"
    }

    /**
     * 设置展示账号注销登陆的协议
     */
    private fun setCheckBoxDescForAgreement() {
        // Clears the label first because the rest of the method appends; this method runs on every
        // switch to the agreement step.
        checkBoxDescTv.text = ""
        //处理checkbox多种颜色文本
        //str_logOff_check_desc
        val checkDesc = resources.getString(ProxyUtils.getString(this, "str_logOff_check_desc"))
        // Uses the same "《" split and carries the same precondition as desc3.
        val checkDescPrefix = checkDesc.substring(0, checkDesc.indexOf("《"))
        val checkDescPrefixSpannable = SpannableString(checkDescPrefix)
        val checkDescLink = checkDesc.substring(checkDesc.indexOf("《"), checkDesc.length)
        val checkDescLinkSpannable = SpannableString(checkDescLink)
        checkDescLinkSpannable.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(this, ProxyUtils.getColor(this, "xqhy_color"))), 0,
            checkDescLinkSpannable.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        checkDescLinkSpannable.setSpan(object : ClickableSpan() {
            //点击隐私协议
            override fun onClick(widget: View) {
                //启动webView页面
                if (logOffAgreementLayout.visibility == View.VISIBLE) {
                    val intent = Intent(this@AccountLogOffActivity, WebViewActivity::class.java)
                    intent.putExtra("url", DomainConfigFactory.getDomainConfig().userResignPrivacy)
                    startActivity(intent)
                }
            }

            override fun updateDrawState(tp: TextPaint) {
                //取消下划线
                tp.setUnderlineText(false)
            }
        }, 0, checkDescLinkSpannable.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        //checkBox文本
        checkBoxDescTv.append(checkDescPrefixSpannable)
        checkBoxDescTv.append(checkDescLinkSpannable)
        // Needed here as well so the agreement link in the checkbox label receives taps.
        checkBoxDescTv.movementMethod = LinkMovementMethod.getInstance()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout is resolved by name and must be set before initview binds views from it.
        setContentView(ProxyUtils.getLayout(this, "activity_account_logoff"))
        initview()
        // Listeners are attached after initview because they refer to the lateinit views it
        // assigns.
        initListener()
    }

    /**
     * 下一步按钮点击
     */
    private inner class NextStepAction : () -> Unit {
        /**
         * On the conditions step it switches to the agreement panel; on the agreement step it
         * opens the confirm screen and leaves this activity on the stack.
         */
        override fun invoke() {
            if (logOffAgreementLayout.visibility == View.GONE) {
                //当协议界面关闭的时候，表示用户当前界面是条件界面，当点击下一步的时候
                //需要更换当前同意协议界面的显示底部文本内容
                logOffAgreementLayout.visibility = View.VISIBLE
                logOffConditionLayout.visibility = View.GONE
                setCheckBoxDescForAgreement()
                // If the box was ticked, unticking it fires the listener and disables the
                // next-step button, so the agreement must be accepted separately.
                checkBox.isChecked = false
            } else {
                //跳转至注销确认界面
                startActivity(Intent(this@AccountLogOffActivity, AccountLogOffConfirmActivity::class.java))
            }
        }
    }

    /**
     * 返回按钮点击
     */
    private inner class AgreementToggleAction : () -> Unit {
        /**
         * Reverses NextStepAction: it restores the conditions panel and its plain label, and it
         * ticks the box so the listener re-enables the next-step button. On the conditions step it
         * closes the screen.
         */
        override fun invoke() {
            if (logOffAgreementLayout.visibility == View.VISIBLE) {
                logOffAgreementLayout.visibility = View.GONE
                logOffConditionLayout.visibility = View.VISIBLE
                checkBoxDescTv.text = "我已详细阅读并满足账号注销条件"
                checkBox.isChecked = true
            } else {
                finish()
            }
        }
    }

}
