/*
 * Screen for registering with an account and a password. setView inflates the layout and binds the
 * fields, and init then prefills them from the presenter and wires the buttons. Pressing register
 * first checks that both fields are non-empty. It then draws the whole container into a bitmap,
 * writes it as a JPEG into the DCIM folder at the root of external storage, and asks the media
 * scanner to index the file. Whatever the outcome of the save, the presenter's register is then
 * called with the entered values. getData returns the launching intent's extras.
 */
package com.galravex.login.view

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.galravex.lib.base.view.BaseMvpActivity
import com.galravex.lib.util.GMToastUtils
import com.galravex.lib.util.ProxyUtils
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import login.contract.LoginPresenterContract
import login.contract.LoginView
import sdk.login.presenter.LoginPresenter
import sdk.login.core.util.InputValidator

class KeyRegisterActivity : BaseMvpActivity<LoginPresenterContract>(),LoginView{
    private lateinit var mContainer: ConstraintLayout
    private lateinit var mIvBack: ImageView
    private lateinit var mEtAccount: EditText
    private lateinit var mEtPassword: EditText
    private lateinit var mBtnRegister: Button
    override fun setView() {
        setContentView(ProxyUtils.getLayout(this,"activity_key_register"))
        // Every lateinit view is bound in setView, so setView must have run before init uses any
        // of them.
        mContainer =findViewById(ProxyUtils.getControl(this,"windowBgView"))
        mIvBack =findViewById(ProxyUtils.getControl(this,"iv_back"))
        mEtAccount = findViewById(ProxyUtils.getControl(this,"et_account"))
        mEtPassword = findViewById(ProxyUtils.getControl(this,"et_password"))
        mBtnRegister = findViewById(ProxyUtils.getControl(this,"btn_register"))
        InputValidator.addInputFilter(mEtPassword)
        InputValidator.addInputFilter(mEtAccount)

    }

    override fun createPresenter(): LoginPresenterContract {
        return LoginPresenter()
    }

    override fun getData(): Bundle? {
       return intent.extras
    }
    override fun init() {
        mIvBack.setOnClickListener {
            finish()
        }
        // After prefilling the account, the cursor is placed after its last character.
        mPresenter.account?.let {
            mEtAccount.setText(it)
            mEtAccount.setSelection(it.length)
        }
        mPresenter.password?.let { mEtPassword.setText(it) }
        mBtnRegister.setOnClickListener {
            val account = mEtAccount.text.toString()
            val password = mEtPassword.text.toString()
            if (account.isEmpty()) {
                GMToastUtils.show(ProxyUtils.getString(this,"input_account"))
                return@setOnClickListener
            }
            if (password.isEmpty()) {
                GMToastUtils.show(ProxyUtils.getString(this,"input_password"))
                return@setOnClickListener
            }

            //把秘钥界面保存至相册
            //创建和背景图一样大小的图片
            val bitmap = Bitmap.createBitmap(mContainer.width, mContainer.height, Bitmap.Config.ARGB_8888)
            //创建一个画布
            val canvas = Canvas(bitmap)
            //调用控件的draw方法
            mContainer.draw(canvas)

            if (bitmap != null) {
                try {
                    var rootFile: File? = getExternalFilesDir(null)!!

                    // 向上查找到外部存储根目录
                    do {
                        // This always climbs at least once. Starting from
                        // /storage/emulated/0/Android/data/<pkg>/files, it moves up to .../data,
                        // then to .../Android, then to /storage/emulated/0. That last path no
                        // longer contains "/Android", so the loop stops there.
                        rootFile = rootFile!!.parentFile

                    } while (rootFile!!.absolutePath.contains("/Android"))
                    val fileName = rootFile.absolutePath + "/" + Environment.DIRECTORY_DCIM + "/"

                    val dirF = File(fileName)
                    // mkdirs creates DCIM and any missing parent directories when the folder does
                    // not exist yet.
                    if (!dirF.exists()) dirF.mkdirs()
                    // Naming the file after the current time in milliseconds keeps repeated saves
                    // from overwriting each other, unless two happen in the same millisecond.
                    val file = File(dirF, System.currentTimeMillis().toString() + ".jpg")
                    val out = FileOutputStream(file)
                    // 100 is the highest JPEG quality setting. The stream is flushed and closed
                    // only on the success path.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)
                    out.flush()
                    out.close()
                    // 通知图库更新
                    sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + file.path)))
                    // This toast and the failure toasts below are the only report the user gets
                    // about the saved image.
                    GMToastUtils.show(ProxyUtils.getString(this,"save_to_gallery"))
                } catch (e: FileNotFoundException) {
                    e.printStackTrace()
                    GMToastUtils.showLength("当前账号信息截图保存失败!")
                } catch (e: Exception) {
                    e.printStackTrace()
                    GMToastUtils.showLength("当前账号信息截图保存失败!")
                }
                // The bitmap is recycled after either outcome, once compress has finished with it.
                bitmap.recycle()
            }
            // Registration runs even when the save failed, because both catch blocks only log and
            // show a toast.
            mPresenter.register(account, password)
        }


    }
}
