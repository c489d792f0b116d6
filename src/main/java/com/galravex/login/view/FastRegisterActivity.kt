/*
 * Runs a quick-registration screen. On init it binds the views, wires the agreement links, input
 * limits and password toggle, then asks the server for a generated account and password and fills
 * them in. The loading image runs while that request or a register request is pending, and every
 * presenter callback here stops it. The register button checks the input in a fixed order, sending
 * each failure as a toast and an analytics event, and sends RegisterRequest only when the network
 * is up and the agreement box is checked. On success it draws the window to a PNG and saves it to
 * the public Pictures collection.
 */
package com.galravex.login.view

import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.util.Log
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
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
import com.galravex.login.bean.FastRegisterUserDataBean
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream
import quicklogin.crash.UnifyUiConfigFactory
import sdk.login.core.contract.FastRegisterView
import sdk.login.core.presenter.FastRegisterInfoCallback
import sdk.login.core.presenter.FastRegisterPresenter
import sdk.login.core.presenter.RegisterCallback
import sdk.login.core.request.FastRegisterInfoRequest
import sdk.login.core.request.RegisterRequest
import sdk.login.core.util.InputValidator
import sdk.login.core.util.InputWatcher
import sdk.login.core.util.UiHelper
import sdk.login.core.widget.dialog.BasicDialogHolder

/**
 * Results come back through the FastRegisterView methods below, reached via the callbacks given to
 * each request; the presenter comes from createPresenter and is read as mPresenter.
 */
class FastRegisterActivity : BaseMvpActivity<FastRegisterPresenter?>(), FastRegisterView {
    private lateinit var checkBox: CheckBox
    private lateinit var userAgreement: TextView
    private lateinit var privacyAgreement: TextView
    private lateinit var childPrivacy: TextView
    private lateinit var back: ImageView
    private lateinit var isShowPassword: CheckBox
    private lateinit var etAccount: EditText
    private lateinit var etPassword: EditText
    private lateinit var btnRegister: Button
    private lateinit var third_privacy: TextView
    var basicDialogHolder: BasicDialogHolder? = null

    /*
    加載progressBar
    * */
    private lateinit var mIvLoading //加载动画
            : ImageView
    /**
     * Loaded in init with a LinearInterpolator, so it keeps an even speed through each cycle.
     */
    private lateinit var mLoadAnim //动画
            : Animation

    /**
     * Posts with an empty parameter map; FastRegisterInfoCallback hands the result to the
     * presenter, which ends in getAccountPwdSuccess or getAccountPwdError, and both stop the
     * animation started here. init must already have assigned mIvLoading and mLoadAnim, and
     * mPresenter!! throws if no presenter exists.
     */
    private fun getFastRegisterUserInfo() {
        startProgressAnimation()
        val presenter = mPresenter!!
        val request = FastRegisterInfoRequest()
        request.setCallBack(FastRegisterInfoCallback(presenter))
        request.sendPostRequest(LinkedHashMap<String, Any>())
    }

    /**
     * The layout is looked up by resource name through ProxyUtils, not by a generated R id.
     */
    override fun setView() {
        setContentView(ProxyUtils.getLayout(this, "activity_fast_register"))
    }

    /**
     * Shared by the prefill request and the register request; the matching stop is in each result
     * callback and in onDestroy.
     */
    private fun startProgressAnimation() {
        mIvLoading.setVisibility(View.VISIBLE)
        mIvLoading.startAnimation(mLoadAnim)
    }

    private fun stopProgressAnimation() {
        mIvLoading.clearAnimation()
        mIvLoading.setVisibility(View.GONE)
    }

    /**
     * The account field is disabled so the generated account stays as sent. Checking
     * isShowPassword fires its listener, which shows the password as plain text. If data is null,
     * both fields stay empty and editable.
     */
    override fun getAccountPwdSuccess(data: ResponseBean<FastRegisterUserDataBean?>) {
        stopProgressAnimation()
        val data_bean = data.data
        if (data_bean != null) {
            etAccount.setText(data_bean.account)
            etAccount.setEnabled(false)
            etPassword.setText(data_bean.password)
            isShowPassword.setChecked(true)
        }
    }

    override fun getAccountPwdError(data: ResponseBean<*>) {
        stopProgressAnimation()
        GMToastUtils.show(data.msg)
    }

    /**
     * The event carries the server's code and msg, so failed registrations can be told apart in
     * reports.
     */
    override fun onHandleRegisterError(data: ResponseBean<*>) {
        stopProgressAnimation()
        DataReportingManage.sendEvent(
            "click_register",
            "注册信息错误," + "code:" + data.code + ",msg:" + data.msg
        )
        GMToastUtils.show(data.msg)
    }

    /*
     * 注册成功之后截图保存账号信息
     * */
    override fun onHandleRegisterSuccess(data: ResponseBean<*>) {
        stopProgressAnimation()
        // 保存截图
        try {
            // Captures the whole window, including the filled account and password fields. The
            // bitmap matches the root view's pixel size; a 1080x2340 window gives a 1080x2340
            // image.
            val rootView = window.decorView.rootView
            val bitmap = Bitmap.createBitmap(rootView.width, rootView.height, Bitmap.Config.RGB_565)
            rootView.draw(Canvas(bitmap))
            // Below API 29 it writes straight into the public Pictures directory; from 29 on it
            // goes through MediaStore.
            if (Build.VERSION.SDK_INT < 29) {
                val picturesDir =
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                if (!picturesDir.exists()) {
                    picturesDir.mkdirs()
                }
                // The file name is the current epoch millisecond count plus .png, so repeated
                // registrations give different files.
                val path = picturesDir.absolutePath + "/" + System.currentTimeMillis() + ".png"
                val file = File(path)
                FileOutputStream(file).use { stream ->
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
                    stream.flush()
                }
                // The media scan makes the new file show up in gallery apps; without it the image
                // may not be listed until a later scan.
                MediaScannerConnection.scanFile(this, arrayOf(path), arrayOf("image/png"), null)
                GMToastUtils.showLength("注册成功，当前账号信息已截图保存!")
            } else {
                val values = ContentValues()
                // These keys are MediaStore column names. is_pending set to 1 hides the row from
                // other apps while the bytes are being written.
                values.put("_display_name", "/" + System.currentTimeMillis() + ".png")
                values.put("mime_type", "image/png")
                values.put("relative_path", Environment.DIRECTORY_PICTURES + "/")
                values.put("is_pending", 1)
                // Uses the external images collection when storage reads as mounted, otherwise the
                // internal one.
                val contentUri: Uri = if (Environment.getExternalStorageState() == "mounted")
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                else
                    MediaStore.Images.Media.INTERNAL_CONTENT_URI
                val imageUri = contentResolver.insert(contentUri, values)
                // If insert returns null, nothing is written and no toast is shown.
                if (imageUri != null) {
                    val stream: OutputStream? = contentResolver.openOutputStream(imageUri)
                    stream.use {
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
                        stream?.flush()
                    }
                    // Clearing values before the update means only is_pending changes, and setting
                    // it to 0 makes the finished image visible.
                    values.clear()
                    values.put("is_pending", 0)
                    contentResolver.update(imageUri, values, null, null)
                    GMToastUtils.showLength("注册成功，当前账号信息已截图保存!")
                }
            }
            // Frees the bitmap's pixel memory once either branch has written it.
            bitmap.recycle()
        } catch (e: Exception) {
            e.printStackTrace()
            Log.d("SDKConfigure", "当前账号信息截图保存失败!")
            GMToastUtils.showLength("当前账号信息截图保存失败!")
        }
    }

    override fun init() {
        // Every view is resolved by name. This has to come before getFastRegisterUserInfo, which
        // uses mIvLoading and mLoadAnim.
        mIvLoading = findViewById<ImageView>(ProxyUtils.getControl(this, "progressbarIv"))
        mLoadAnim =
            AnimationUtils.loadAnimation(this, ProxyUtils.getAnim(this, "xqhy_loading")) //加载动画
        val lin = LinearInterpolator()
        mLoadAnim.setInterpolator(lin)
        DataReportingManage.sendEvent("open_register")
        checkBox = findViewById<CheckBox>(ProxyUtils.getControl(this, "checkbox"))
        userAgreement = findViewById<TextView>(ProxyUtils.getControl(this, "user_agreement"))
        privacyAgreement = findViewById<TextView>(ProxyUtils.getControl(this, "privacy_agreement"))
        childPrivacy = findViewById<TextView>(ProxyUtils.getControl(this, "child_privacy"))
        back = findViewById<ImageView>(ProxyUtils.getControl(this, "ivback"))
        isShowPassword = findViewById<CheckBox>(ProxyUtils.getControl(this, "is_show_password"))
        etAccount = findViewById<EditText>(ProxyUtils.getControl(this, "et_account"))
        etPassword = findViewById<EditText>(ProxyUtils.getControl(this, "et_password"))
        btnRegister = findViewById<Button>(ProxyUtils.getControl(this, "btn_register"))
        third_privacy = findViewById<TextView>(ProxyUtils.getControl(this, "third_privacy"))

        // 注册时清空为0
        InputValidator.clickCount = 0
        // The counters are members of InputValidator, not of this activity, so each time the
        // screen opens they start again from zero.
        InputValidator.retryCount = 0

        // 绑定账号密码的监听
        InputValidator.bindSubmitButton(this, etAccount, etPassword, btnRegister)

        //用户协议
        userAgreement.setOnClickListener(View.OnClickListener {
            // Each agreement link uses the URL in HttpConstant when it is non-empty, and otherwise
            // the matching URL from the current domain config, opened in WebViewActivity.
            if (HttpConstant.SDK_RESIGN_PRIVACY != "") {
                val intent = Intent(this, WebViewActivity::class.java)
                intent.putExtra("url", HttpConstant.SDK_RESIGN_PRIVACY)
                startActivity(intent)
            } else {
                val intent = Intent(this, WebViewActivity::class.java)
                intent.putExtra(
                    "url",
                    DomainConfigFactory.getDomainConfig().userResignPrivacy
                )
                startActivity(intent)
            }
        })
        //隐私协议
        privacyAgreement.setOnClickListener(View.OnClickListener {
            if (HttpConstant.SDK_USER_PRIVACY != "") {
                val intent = Intent(this, WebViewActivity::class.java)
                intent.putExtra("url", HttpConstant.SDK_USER_PRIVACY)
                startActivity(intent)
            } else {
                val intent = Intent(this, WebViewActivity::class.java)
                intent.putExtra("url", DomainConfigFactory.getDomainConfig().userPrivacy)
                startActivity(intent)
            }
        })
        //儿童隐私协议
        childPrivacy.setOnClickListener(View.OnClickListener {
            if (HttpConstant.SDK_CHILDREN_PRIVACY != "") {
                val intent = Intent(this, WebViewActivity::class.java)
                intent.putExtra("url", HttpConstant.SDK_CHILDREN_PRIVACY)
                startActivity(intent)
            } else {
                val intent = Intent(this, WebViewActivity::class.java)
                intent.putExtra(
                    "url",
                    DomainConfigFactory.getDomainConfig().childrenPrivacy
                )
                startActivity(intent)
            }
        })
        //第三方隐私协议
        third_privacy.setOnClickListener(View.OnClickListener {
            if (HttpConstant.SDK_SHARE_LIST != "") {
                val intent = Intent(this, WebViewActivity::class.java)
                intent.putExtra("url", HttpConstant.SDK_SHARE_LIST)
                startActivity(intent)
            } else {
                val intent = Intent(this, WebViewActivity::class.java)
                intent.putExtra(
                    "url",
                    DomainConfigFactory.getDomainConfig().thirdListPrivacy
                )
                startActivity(intent)
            }
        })

        //输入监听
        etPassword.addTextChangedListener(InputWatcher(20, etPassword, this))
        // Both fields get an InputWatcher with the same limit argument 20, plus InputValidator's
        // input filter.
        etAccount.addTextChangedListener(InputWatcher(20, etAccount, this))
        InputValidator.addInputFilter(etAccount)
        InputValidator.addInputFilter(etPassword)

        back.setOnClickListener(View.OnClickListener { v: View? -> finish() })
        // The password starts masked; the checkbox listener below switches between masked and
        // plain.
        etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance()) //显示为密码状态
        isShowPassword.setOnCheckedChangeListener { buttonView: CompoundButton?, isChecked: Boolean ->
            if (isChecked) {
                etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance())
            } else {
                etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance())
            }
            // Changing the transformation method can move the cursor, so it is put back at the end
            // of the text.
            etPassword.setSelection(etPassword.getText().length)
        }
        // Debounced, so a quick second tap does not send a second register request.
        UiHelper.setDebounceClick(
            btnRegister
        ) {
            // Checks run in order and stop at the first failure. For example, account "ab" with
            // password "ab" reports the same-value message, not the length message, because
            // equality is checked first.
            if (InputValidator.isNetworkConnected(this)) {
                val username = etAccount.getText().toString()
                val psd = etPassword.getText().toString()
                if (username.isEmpty()) {
                    GMToastUtils.show(ProxyUtils.getString(this, "input_account"))
                    DataReportingManage.sendEvent("click_register", "注册信息错误,请输入Example账号")
                } else if (psd.isEmpty()) {
                    GMToastUtils.show(ProxyUtils.getString(this, "input_password"))
                    DataReportingManage.sendEvent("click_register", "注册信息错误,请输入密码")
                } else if (psd == username) {
                    GMToastUtils.show(
                        ProxyUtils.getString(
                            this,
                            "account_and_password_cannot_be_the_same"
                        )
                    )
                    DataReportingManage.sendEvent("click_register", "注册信息错误,账号不能与密码相同")
                } else if (username.length < 6) {
                    GMToastUtils.show(ProxyUtils.getString(this, "account_size"))
                    DataReportingManage.sendEvent("click_register", "注册信息错误,账号长度不得低于6位")
                } else if (psd.length < 6) {
                    GMToastUtils.show(ProxyUtils.getString(this, "password_size"))
                    DataReportingManage.sendEvent("click_register", "注册信息错误,密码长度不得低于6位")
                } else if (!InputValidator.isLettersAndDigits(psd)) {
                    GMToastUtils.show(ProxyUtils.getString(this, "numberAndEnglish"))
                    DataReportingManage.sendEvent("click_register", "注册信息错误,密码必须包含数字和字母")
                } else if (!InputValidator.isLettersAndDigits(username)) {
                    GMToastUtils.show(ProxyUtils.getString(this, "account_num_Edg"))
                    DataReportingManage.sendEvent("click_register", "注册信息错误,账号必须包含数字和字母")
                } else {
                    // The agreement box is checked only after every field check has passed, so a
                    // missing checkmark is reported last.
                    if (!checkBox.isChecked) {
                        DataReportingManage.sendEvent("click_register", "未勾选隐私协议")
                        GMToastUtils.show("请勾选同意《用户协议》《隐私协议》《儿童隐私保护协议》《第三方信息共享清单》")
                    } else {
                        startProgressAnimation()
                        // RegisterCallback receives username and psd along with the presenter, so
                        // the success path has the submitted credentials.
                        val presenter = mPresenter!!
                        val request = RegisterRequest()
                        request.setCallBack(RegisterCallback(presenter, username, psd))
                        // LinkedHashMap keeps the insertion order of the parameters. type is sent
                        // as the Int 1 and isQuickReg as the String "1".
                        val params: MutableMap<String, Any> = LinkedHashMap()
                        params["username"] = username
                        params["password"] = psd
                        params["type"] = 1
                        params["isQuickReg"] = "1"
                        params["_client_env"] = HttpConstant.CLIENT_ENV
                        request.sendPostRequest(params)
                    }
                }
            } else {
                // When there is no network, no request is sent; a separate dialog is shown and the
                // failure is reported.
                DataReportingManage.sendEvent("click_register", "其他原因无法注册")
                UnifyUiConfigFactory.showOtherReasonDialog(this)
            }
        }
        //主动快速注册
        getFastRegisterUserInfo()
    }

    /**
     * Stops the loading animation so it is not left running after the activity is destroyed, for
     * example if a request was still pending.
     */
    override fun onDestroy() {
        super.onDestroy()
        stopProgressAnimation()
    }

    /**
     * Supplies the presenter that the base class stores as mPresenter, which the request callbacks
     * above depend on.
     */
    override fun createPresenter(): FastRegisterPresenter? {
        return FastRegisterPresenter()
    }
}
