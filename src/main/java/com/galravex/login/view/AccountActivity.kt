/*
 * Shows the account center screen, filling the account name and uid from the "xqhy_sp_login"
 * shared preferences and routing each row to another screen. onCreate inflates the layout by name,
 * looks up views, then wires listeners. The stored phone decides whether the phone row offers
 * binding or changing, and onStart re-checks it each time the screen becomes visible. Switching
 * account logs out through SDKLoginManager and closes the screen.
 */
package com.galravex.login.view

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import com.galravex.lib.SDKContextHolder
import com.galravex.lib.base.view.BaseActivity
import com.galravex.lib.util.GMToastUtils
import com.galravex.lib.util.ProxyUtils
import com.galravex.login.SDKLoginManager
import common.ui.view.ext.setClickAction
import common.ui.view.ext.setClickListener

/**
 * 账号中心界面
 *
 */
class AccountActivity : BaseActivity() {
    /**
     * All view fields are lateinit and assigned only in initView, so reading one before initView
     * has run throws UninitializedPropertyAccessException.
     */
    private lateinit var tvUid: TextView // uid文本控件
    private lateinit var tvCopy: TextView // 复制文本控件
    private lateinit var tvTitle: TextView // 标题文本控件
    private lateinit var ivBack: ImageView // 返回图片控件
    private lateinit var tvAccount: TextView // 账户文本控件
    private lateinit var groupChangePassword: Group // 修改密码组控件
    private lateinit var groupBindPhone: Group // 绑定手机组控件
    private lateinit var tvSwitchAccount: TextView // 切换账号文本控件
    private lateinit var groupRealName: Group // 实名认证组控件
    private lateinit var groupMoreSettings: Group // 更多设置组控件
    private lateinit var tvChangeBindPhone: TextView // 变更绑定手机号码文本控件

    /**
     * initView must run before initListener, because initListener writes to and attaches listeners
     * on the lateinit views.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(ProxyUtils.getLayout(this, "activity_account_center"))

        // 初始化View
        initView()
        // 设置窗口背景
        setWindowBg()
        // 初始化监听
        initListener()
    }

    /**
     * Runs after onCreate and again whenever the screen returns to the foreground, for example
     * after the bind-phone screen closes, so the phone row reflects the latest stored phone.
     */
    override fun onStart() {
        super.onStart()
        // 获取登录的手机号
        val phone =
            SDKContextHolder.getContext().getSharedPreferences("xqhy_sp_login", Context.MODE_PRIVATE)
                .getString("xqhy_phone", "")!!
        // 判读手机号码是否为空，进行界面设置
        if (phone.isEmpty()) {
            // An empty stored phone, including a missing key, which defaults to "", selects the
            // bind wording.
            tvChangeBindPhone.text =
                getString(ProxyUtils.getString(this, "xqhy_bind_phone"))
            // Type 1 makes the phone row open BindPhoneActivity.
            onClick(1)
        } else {
            tvChangeBindPhone.text =
                getString(ProxyUtils.getString(this, "change_bind_phone"))
            // Type 0 makes the phone row open the change-phone verification screen.
            onClick(0)
        }
    }

    /**
     * 初始化View
     */
    private fun initView() {
        // Each view id is resolved by its resource name through ProxyUtils, and the field's
        // declared type sets the type findViewById returns, so the layout's views must match these
        // types.
        tvUid = findViewById(ProxyUtils.getControl(this, "tv_uid"))
        tvCopy = findViewById(ProxyUtils.getControl(this, "tv_copy"))
        tvTitle = findViewById(ProxyUtils.getControl(this, "title"))
        ivBack = findViewById(ProxyUtils.getControl(this, "iv_back"))
        tvAccount = findViewById(ProxyUtils.getControl(this, "tv_account"))
        groupChangePassword = findViewById(ProxyUtils.getControl(this, "group_change_password"))
        groupBindPhone = findViewById(ProxyUtils.getControl(this, "group_bind_phone"))
        tvSwitchAccount = findViewById(ProxyUtils.getControl(this, "tv_switch_account"))
        groupRealName = findViewById(ProxyUtils.getControl(this, "group_real_name"))
        groupMoreSettings = findViewById(ProxyUtils.getControl(this, "group_more_settings"))
        tvChangeBindPhone = findViewById(ProxyUtils.getControl(this, "tv_change_bind_phone"))
    }

    /**
     * 初始化监听
     */
    private fun initListener() {
        // 账号
        val username =
            SDKContextHolder.getContext().getSharedPreferences("xqhy_sp_login", Context.MODE_PRIVATE)
                .getString("username", "")!!
        // The username defaults to an empty string. The uid line below formats the "xqhy_uid"
        // string resource with the stored uid as its argument.
        tvAccount.text = username

        // 获取uid文本
        val uid = ProxyUtils.getString(this, "xqhy_uid")
        // 设置uid文本
        tvUid.text = getString(
            uid,
            SDKContextHolder.getContext()
                .getSharedPreferences("xqhy_sp_login", Context.MODE_PRIVATE).getString(
                    "xqhy_uid",
                    ""
                )!!
        )
        // 点击复制
        tvCopy.setClickAction {
            // 复制账号信息
            copyAccountInfo()
        }

        // 点击关闭
        ivBack.setClickAction {
            // Closes only this screen; no account state is changed.
            finish()
        }

        // 绑定手机和变更手机（根据手机是否绑定）
        val phone =
            SDKContextHolder.getContext().getSharedPreferences("xqhy_sp_login", Context.MODE_PRIVATE)
                .getString("xqhy_phone", "")!!
        // 判读手机号码是否为空，进行界面设置
        if (phone.isEmpty()) {
            // Sets the same state that onStart sets; since onStart follows onCreate, the row is
            // configured twice on first launch.
            tvChangeBindPhone.text =
                getString(ProxyUtils.getString(this, "xqhy_bind_phone"))
            onClick(1)
        } else {
            tvChangeBindPhone.text =
                getString(ProxyUtils.getString(this, "change_bind_phone"))
            onClick(0)
        }

        // 实名认证-点击事件监听
        groupRealName.setClickListener {
            // 判读是否完成实名认证，返回结果：0-未进行实名认证
            val realNameResult =
                SDKContextHolder.getContext()
                    .getSharedPreferences("xqhy_sp_login", Context.MODE_PRIVATE)
                    .getInt(
                        "xqhy_age_status",
                        0
                    )
            // 判读是否进行实名认证
            if (realNameResult == 0) {
                // 未进行实名认证
                startActivity(Intent(this, RealNameActivity::class.java))
            } else {
                // 显示吐司
                GMToastUtils.show("您已完成实名认证")
            }
        }

        // 判断手机号码是否绑定
        groupChangePassword.setClickListener {
            // Reads the phone again when clicked, not from the captured value, so a phone bound
            // after the screen opened is seen.
            val phone1 =
                SDKContextHolder.getContext().getSharedPreferences("xqhy_sp_login", Context.MODE_PRIVATE)
                    .getString("xqhy_phone", "")!!
            // With no bound phone, the password is changed directly; otherwise the user first
            // verifies through the phone.
            if (phone1 == "") {
                startActivity(Intent(this, ChangePassWordActivity::class.java))
            } else {
                startActivity(Intent(this, ChangePasswordVerificationPhone::class.java))
            }
        }

        // 切换账号
        tvSwitchAccount.setClickAction {
            // 登出操作
            SDKLoginManager.logout()
            // 关闭当前界面
            finish()
        }

        // 更多设置
        groupMoreSettings.setClickListener {
            // Opens the more-settings screen without finishing this one, so back returns here.
            startActivity(Intent(this, MoreActivity::class.java))
        }
    }

    /**
     * 复制账号信息
     */
    private fun copyAccountInfo() {
        // 用户的账号信息
        val userActInfo = "账号:${tvAccount.text}\n${tvUid.text}"
        // Any exception from getting the clipboard service or setting the clip is caught and
        // ignored, so the copy never crashes the screen.
        this.run {
            try {
                // 获取剪贴板管理器
                val cmb: ClipboardManager = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                // 创建普通字符型ClipData
                val mClipData = ClipData.newPlainText("data", userActInfo)
                // 将ClipData内容放到系统剪贴板里。
                cmb.setPrimaryClip(mClipData)
            } catch (e: java.lang.Exception) {

            }
        }
        // The toast sits outside the try block, so it is shown whether or not the clip was set.
        GMToastUtils.show("复制成功")
    }

    /**
     * 点击方法
     *
     * @param type 0-变更手机 1-关联手机
     */
    private fun onClick(type: Int) {
        // 变更手机
        if (type == 0) {
            // A type other than 0 or 1 matches neither branch and leaves the phone row's listener
            // as it was.
            groupBindPhone.setClickListener {
                // 跳转到手机变更认证界面
                startActivity(Intent(this, ChangephoneVerifitionActivity::class.java))
            }
        } else if (type == 1) {
            // 关联手机
            groupBindPhone.setClickListener {
                // 跳到绑定手机界面
                startActivity(Intent(this, BindPhoneActivity::class.java).putExtra("KEY_BOOLEAN", true))
            }
        }
    }

}
