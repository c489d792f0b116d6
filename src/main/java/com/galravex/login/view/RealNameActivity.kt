/*
 * Shows the real-name form, reports that it was opened, and on submit checks the inputs before
 * posting the name and id card. On success it stores the age status in the login preferences,
 * shows a toast, tells the game and closes. On failure it reports the code and message and shows
 * the message, and the form stays open for another try.
 */
package com.galravex.login.view

import android.content.Context
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import com.galravex.lib.base.view.BaseActivity
import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.lib.util.GMToastUtils
import com.galravex.lib.util.ProxyUtils
import com.galravex.login.DataReportingManage
import com.galravex.login.SDKLoginManager
import com.galravex.login.bean.LoginBean
import sdk.login.core.request.RealNameRequest
import sdk.login.core.util.InputValidator

/**
 * Real-name verification of the account logged in: its owner's name and id card go to the server, which
 * answers the account's age status; the game learns it (SDKLoginManager.callbackIdentificationSuccess).
 */
class RealNameActivity : BaseActivity() {
    private lateinit var etName: EditText
    private lateinit var etIdCard: EditText

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(ProxyUtils.getLayout(this, "activity_real_name"))
        DataReportingManage.sendEvent("open_idverify")
        etName = findViewById(ProxyUtils.getControl(this, "et_real_name"))
        etIdCard = findViewById(ProxyUtils.getControl(this, "et_id_card"))
        // Both fields get InputValidator's filter before the user types into them.
        InputValidator.addInputFilter(etName)
        InputValidator.addInputFilter(etIdCard)
        val back: ImageView = findViewById(ProxyUtils.getControl(this, "iv_back"))
        val submit: Button = findViewById(ProxyUtils.getControl(this, "btn_real_name"))
        back.setOnClickListener { finish() }
        submit.setOnClickListener { submit() }
    }

    private fun submit() {
        val name = etName.text.toString()
        val idCard = etIdCard.text.toString()
        // The checks run in order, so an empty name is reported before the id card. The id card is
        // only checked for length: 17 or 19 characters are refused, and any 18 characters pass.
        when {
            name.isEmpty() -> GMToastUtils.show(ProxyUtils.getString(this, "input_real_name"))
            idCard.length != 18 -> GMToastUtils.show(ProxyUtils.getString(this, "input_id_card"))
            else -> {
                DataReportingManage.sendEvent("click_idverify")
                val request = RealNameRequest()
                request.callBack = object : AbsBaseRequest.CallBack<ResponseBean<LoginBean>>() {
                    override fun onRequestSuccess(data: ResponseBean<LoginBean>?) {
                        // A success without an age status stops here: nothing is stored, no toast
                        // is shown and the screen stays open.
                        val ageStatus = data?.data?.ageStatus ?: return
                        // commit writes synchronously, so the stored status is in place before the
                        // game is called back.
                        getSharedPreferences("xqhy_sp_login", Context.MODE_PRIVATE).edit().putInt("xqhy_age_status", ageStatus).commit()
                        GMToastUtils.show(ProxyUtils.getString(this@RealNameActivity, "real_name_success"))
                        SDKLoginManager.callbackIdentificationSuccess(ageStatus)
                        finish()
                    }

                    override fun onRequestDefeat(data: ResponseBean<*>?) {
                        // The failure event reuses the name click_idverify with a detail string of
                        // code and msg; a null answer puts "null" into both.
                        DataReportingManage.sendEvent("click_idverify", "实名认证失败,code:" + data?.code + ",msg:" + data?.msg)
                        GMToastUtils.show(data?.msg)
                    }
                }
                request.sendPostRequest(mapOf("name" to name, "idcard" to idCard))
            }
        }
    }
}
