/*
 * Shows an update screen from an UpgradeResponse passed in the launching intent, then drives its
 * download and install through DownloadUtil. onCreate fills the views and calls startDownload,
 * which registers a DownloadListener and the button click handlers. The listener callbacks switch
 * between the button row and the progress group. The downloadComplete flag and tvNow's label
 * together decide whether a tap downloads or installs. Installing first checks the unknown-sources
 * permission, may send the user to system settings, and tries again in onActivityResult with
 * request code 1001.
 */
package com.galravex.update.view

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.text.method.ScrollingMovementMethod
import android.util.Log
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import com.galravex.lib.base.view.BaseActivity
import com.galravex.lib.util.ProxyUtils
import com.galravex.lib.util.log.GMLogUtils
import com.galravex.update.R
import com.galravex.update.bean.UpgradeResponse
import com.galravex.update.upgrade.DownloadUtil
import com.galravex.update.upgrade.listener.DownloadListener

class ForceUpdateActivity : BaseActivity() {
    private var tvContent: TextView? = null
    private var tvVersion: TextView? = null
    private var tvNow: TextView? = null
    private var tvCancel: TextView? = null
    private var gpProgress: Group? = null
    private var tvProgress: TextView? = null
    private var progressBar: ProgressBar? = null
    /**
     * Set only by onComplete; the tvNow click handler needs it and the install label together
     * before it installs instead of downloading.
     */
    private var downloadComplete: Boolean = false
    /**
     * Kept in a field so that the listener and click handlers, which run later, can read status,
     * version and downloadUrl.
     */
    private var upgradeResponse: UpgradeResponse? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // ProxyUtils resolves layout, view, and string ids by resource name, so a renamed resource
        // fails here at runtime rather than at compile time.
        setContentView(ProxyUtils.getLayout(this,"activity_force_update"))

        // Initialize views
        tvContent = findViewById(ProxyUtils.getControl(this,"upgrade_tv_content"))
        tvVersion = findViewById(ProxyUtils.getControl(this,"upgrade_tv_version"))
        tvNow = findViewById(ProxyUtils.getControl(this,"upgrade_tv_now"))
        tvCancel = findViewById(ProxyUtils.getControl(this,"upgrade_tv_cancel"))
        gpProgress = findViewById(ProxyUtils.getControl(this,"gp_progress"))
        tvProgress = findViewById(ProxyUtils.getControl(this,"tv_progress"))
        progressBar = findViewById(ProxyUtils.getControl(this,"upgrade_progress"))

        // Get upgrade data from intent
        val upgradeData =
            intent.getSerializableExtra("update_data") as UpgradeResponse
        // The cast on the line above is non-nullable, so onCreate throws if the intent carries no
        // such extra.
        upgradeResponse = upgradeData

        // Set content
        upgradeData.updateContent?.let {
            tvContent?.text = it
            tvContent?.movementMethod = ScrollingMovementMethod.getInstance()
        }
        upgradeData.version?.let {
            // The version is formatted into the named string resource as its argument.
            tvVersion?.text = getString(ProxyUtils.getString(this,"xqhy_sdk_versionName"), it)
        }

        // 根据 status 控制取消按钮显示：status==1 显示，其余隐藏
        tvCancel?.visibility = if (upgradeResponse != null && upgradeResponse!!.status == 1) View.VISIBLE else View.GONE
        // Starting state: the action button is shown and the progress group is hidden until a
        // download begins.
        tvNow?.visibility = View.VISIBLE
        gpProgress?.visibility = View.GONE
        DownloadUtil.logStatus(Log.INFO, "forceUpdate page status:${upgradeResponse?.status} show")
        // Sets up the listener and the buttons; an APK already downloaded for this version is taken at once,
        // otherwise the download starts on a tap of tvNow.
        startDownload()
    }

    fun startDownload() {
        // The listener is handed to DownloadUtil together with the URL and version; its callbacks
        // update this activity's views.
        DownloadUtil.download(this, this.upgradeResponse?.downloadUrl, this.upgradeResponse?.version, object : DownloadListener {
            override fun onStart() {
                DownloadUtil.logStatus(Log.INFO, "download sdk:${upgradeResponse?.version} onStart")
                tvProgress?.let {
                    it.text = getString(
                        ProxyUtils.getString(this@ForceUpdateActivity,"xqhy_upgrade_progress"),
                        "0%"
                    )
                }
            }

            override fun onProgress(progress: Int) {
                // Only onProgress posts its view updates to the main thread; the other callbacks
                // set views directly.
                runOnUiThread {
                    progressBar?.progress = progress
                    tvProgress?.text = getString(
                        ProxyUtils.getString(this@ForceUpdateActivity,"xqhy_upgrade_progress"),
                        "$progress%"
                    )
                }
            }

            override fun onError(message: String) {
                DownloadUtil.logStatus(Log.ERROR, "download sdk:${upgradeResponse?.version} error:$message")
                // Puts back the pre-download layout, so the user can tap tvNow to try again.
                tvCancel?.visibility = if (upgradeResponse != null && upgradeResponse!!.status == 1) View.VISIBLE else View.GONE
                gpProgress?.visibility = View.GONE
                tvNow?.visibility = View.VISIBLE
            }

            override fun onComplete(type: Int) {
                DownloadUtil.logStatus(Log.INFO, "download sdk:${upgradeResponse?.version} onComplete")
                progressBar?.progress = 100
                // The text is read back from the bar after it is set to 100, so it shows "100%".
                tvProgress?.let { it.text = getString(ProxyUtils.getString(this@ForceUpdateActivity,"xqhy_upgrade_progress"), "${progressBar?.progress}%") }
                downloadComplete = true
                // 根据 status 控制取消按钮显示：status==1 显示，其余隐藏
                tvCancel?.visibility = if (upgradeResponse != null && upgradeResponse!!.status == 1) View.VISIBLE else View.GONE
                gpProgress?.visibility = View.GONE
                // 显示 now 按钮并设置安装文案
                tvNow?.visibility = View.VISIBLE
                // The click handler compares this label with R.string.xqhy_install_now, so
                // changing the text also changes what a tap does.
                tvNow?.let { it.text = getString(ProxyUtils.getString(this@ForceUpdateActivity,"xqhy_install_now")) }
                // Only type 0 starts installing by itself; any other type only leaves tvNow
                // showing the install label.
                if(type == 0){
                    if (canInstallApps()) {
                        DownloadUtil.installIfDownloaded(this@ForceUpdateActivity, upgradeResponse?.version)
                    } else {
                        openInstallPermissionSettings()
                    }
                }
            }
        })

        // Set click listeners
        tvNow?.setOnClickListener {
            // If previous download completed and button shows install text, call install
            if (downloadComplete && getString(R.string.xqhy_install_now) == tvNow?.text.toString()) {
                // Both conditions must hold. After onComplete, downloadComplete is true and the
                // label reads install, so a tap installs; before that, a tap takes the download
                // branch.
                if (canInstallApps()) {
                    DownloadUtil.installIfDownloaded(this, upgradeResponse?.version)
                } else {
                    openInstallPermissionSettings()
                }
            } else {
                // If downloadUrl/version missing, log and do not start download
                if (upgradeResponse?.downloadUrl.isNullOrBlank() || upgradeResponse?.version.isNullOrBlank()) {
                    // A tap with a missing URL or version only logs, and the screen stays
                    // unchanged.
                    GMLogUtils.i("GMUpdate", "downloadUrl or version is null or blank")
                } else {
                    // The buttons are hidden while downloading so that they cannot be tapped
                    // twice; onError and onComplete show them again.
                    tvNow?.visibility = View.INVISIBLE
                    tvCancel?.visibility = View.GONE
                    gpProgress?.visibility = View.VISIBLE
                    // Start download
                    DownloadUtil.startDownload(
                        this,
                        upgradeResponse?.downloadUrl
                    )
                }
            }
        }
        tvCancel?.setOnClickListener {
            // This is the only way off the screen, and it appears only when status is 1.
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stop pending download work and release the receiver
        DownloadUtil.isDownloading = false
        val handler = DownloadUtil.handler
        handler.removeCallbacks(DownloadUtil.progressPoller)
        // With a null token, this removes every pending callback and message on the handler, the
        // poller included.
        handler.removeCallbacksAndMessages(null)
        DownloadUtil.listener = null
        try {
            // unregisterReceiver throws IllegalArgumentException when the receiver is not
            // registered, which is caught and logged below.
            unregisterReceiver(DownloadUtil.completionReceiver)
        } catch (e: IllegalArgumentException) {
            GMLogUtils.d("GMUpdate", "cleanup: receiver was not registered or already unregistered:$e")
        } catch (e: Exception) {
            GMLogUtils.d("GMUpdate", "cleanup: error while unregistering receiver:$e")
        }
    }

    /**
     * super is not called, so the back key does nothing.
     */
    override fun onBackPressed() {
        // no back
    }

    // 检查是否允许安装未知来源
    fun canInstallApps(): Boolean {
        // From API 26 the permission is per app; on older versions this returns true and
        // installing goes ahead.
        return if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            packageManager.canRequestPackageInstalls()
        } else {
            true
        }
    }

    // 跳转到系统设置页面（仅 Android O-Q 使用）
    fun openInstallPermissionSettings() {
        DownloadUtil.logStatus(Log.INFO, "open install permission setting")
        // The settings page is opened only on API 26 to 29. On other versions this installs
        // straight away without the permission check.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O &&
            android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.Q) {
            // a. 跳转 Android 8.0-10.0 安装未知应用权限设置页
            val intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES)
            intent.data = Uri.parse("package:$packageName")
            try {
                // Request code 1001 is matched in onActivityResult to retry installing.
                startActivityForResult(intent, 1001)
            } catch (e: Exception) {
                DownloadUtil.logStatus(Log.ERROR, "open install permission setting error:$e")
                // 失败时改为打开应用详情页
                val fallbackIntent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                fallbackIntent.data = Uri.parse("package:$packageName")
                // This fallback launch sits outside the try block.
                startActivityForResult(fallbackIntent, 1001)
            }
        } else {
            // Android 8.0 以下或 10.0 以上直接安装
            DownloadUtil.installIfDownloaded(this, upgradeResponse?.version)
        }
    }

    // 跳转系统设置页面后返回处理
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // If the permission is still denied, nothing happens; tvNow keeps its install label, so a
        // later tap checks again.
        if (requestCode == 1001) {
            if (canInstallApps()) {
                DownloadUtil.installIfDownloaded(this, upgradeResponse?.version)
            }
        }
    }
}
