/*
 * Downloads an update APK through the system DownloadManager, tracks its progress, and opens the
 * package installer for it. download() records the version and derives the file name and
 * preference key from it. It reports an already-present valid file through onComplete(1).
 * startDownload() then either reattaches to a stored task id or enqueues a new request and saves
 * its id. While a task runs, progressPoller posts message 1 every 500 ms to ProgressHandler, and
 * completionReceiver posts message 2 on the completion broadcast. All state lives in this
 * singleton and is shared by these paths, so download() must run first to set downloadManager,
 * versionName and downloadIdKey.
 */
package com.galravex.update.upgrade

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log

import androidx.core.content.FileProvider

import com.galravex.lib.util.GMToastUtils
import com.galravex.lib.util.deviceutils.GMSPUtils
import com.galravex.lib.util.log.GMLogUtils
import com.galravex.update.upgrade.listener.DownloadListener

import java.io.File
import java.lang.ref.WeakReference

internal object DownloadUtil {
    /**
     * Assigned only in download(). If startDownload() or installIfDownloaded() runs before that,
     * this throws UninitializedPropertyAccessException, and their catch blocks turn it into
     * onError or a log line.
     */
    private lateinit var downloadManager: DownloadManager
    /**
     * Id of the tracked task, with -1 meaning none. It filters every progress query and is
     * compared with broadcast ids. installIfDownloaded() falls back to it when no id is stored for
     * the version.
     */
    private var downloadId: Long = -1L
    /**
     * Set by download() and kept for later callbacks. onComplete(1) means a finished file was
     * already present, and onComplete(0) means a tracked task has just finished.
     */
    var listener: DownloadListener? = null
    /**
     * Gates progressPoller: once this is false, the next run neither sends a message nor
     * reschedules itself.
     */
    var isDownloading = false
    private var versionName: String = ""
    /**
     * Per-version preference key for the stored task id. For version 2.3.1 it is downloadId_2.3.1,
     * and the file is app_update_2.3.1.apk.
     */
    private var downloadIdKey: String = ""

    /**
     * Bound to the main looper, so progress, completion and error callbacks reach the listener on
     * the main thread.
     */
    val handler = ProgressHandler(WeakReference(this))

    class ProgressHandler(private val ownerRef: WeakReference<DownloadUtil>) :
        Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            // Skips handling if the reference has been cleared. The object is read through it only
            // for logStatus; the other state is accessed directly.
            val owner = ownerRef.get() ?: return
            when (msg.what) {
                1 -> { // Update progress
                    try {
                        val query = DownloadManager.Query().setFilterById(downloadId)
                        // The cursor is closed by use even on the early returns inside the lambda,
                        // which exit handleMessage for this tick.
                        downloadManager.query(query).use { cursor ->
                            if (cursor.moveToFirst()) {
                                val status =
                                    cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS))
                                // Completion is reported via message 2
                                if (status == DownloadManager.STATUS_SUCCESSFUL) return
                                val bytesDownloaded =
                                    cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR))
                                val totalBytes =
                                    cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES))

                                // A total size that is still unknown or zero skips this tick
                                // instead of dividing by zero, so the listener gets no value until
                                // the size is known.
                                if (totalBytes <= 0) return
                                // The multiplication is done in Long before dividing, so small
                                // ratios are not lost. For example, 3,145,728 of 12,582,912 bytes
                                // gives 314,572,800 / 12,582,912 = 25.
                                val progress = ((bytesDownloaded * 100) / totalBytes).toInt()
                                listener?.onProgress(progress)

                                if (status == DownloadManager.STATUS_SUCCESSFUL && progress < 100) {
                                    listener?.onProgress(100)
                                }
                            }
                        }
                    } catch (e: Exception) {
                        // Any query failure ends tracking. The flag is cleared and pending poller
                        // runs are removed, so no further progress messages follow the error.
                        listener?.onError(e.message ?: "UNKNOWN ERROR")
                        isDownloading = false
                        handler.removeCallbacks(progressPoller)
                    }
                }

                2 -> { // Download complete
                    // Stays 0 if the row is gone or the query throws, which sends the listener to
                    // the onError branch below.
                    var status = 0
                    try {
                        // Final progress update to ensure 100%
                        val query = DownloadManager.Query().setFilterById(downloadId)
                        downloadManager.query(query).use { cursor ->
                            if (cursor.moveToFirst()) {
                                status = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS))
                                val bytesDownloaded =
                                    cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR))
                                val totalBytes =
                                    cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES))

                                // Sends a final 100 only when the computed percentage would fall
                                // short, such as 99 from integer rounding.
                                if (totalBytes > 0 && status == DownloadManager.STATUS_SUCCESSFUL) {
                                    val progress = ((bytesDownloaded * 100) / totalBytes).toInt()
                                    if (progress < 100) {
                                        listener?.onProgress(100)
                                    }
                                }
                            }
                        }
                    } catch (e: Exception) {
                        owner.logStatus(Log.ERROR, "Error updating final progress: ${e.message}")
                    }

                    // Tracking stops whatever the outcome, so a late poller run finds the flag
                    // false and does not reschedule.
                    isDownloading = false
                    // Ensure polling stops
                    handler.removeCallbacks(progressPoller)
                    // Status 0 here means no row was found; any other non-success value is the
                    // DownloadManager status code shown in the message.
                    if (status == DownloadManager.STATUS_SUCCESSFUL) listener?.onComplete(0) else listener?.onError("Download failed, status: $status")
                }
            }
        }
    }

    // Polling for progress updates
    val progressPoller = object : Runnable {
        override fun run() {
            // The flag is checked on every run, so clearing it plus removeCallbacks is enough to
            // stop the loop.
            if (isDownloading) {
                // Only a message is sent here; the DownloadManager query happens in
                // ProgressHandler.
                handler.sendEmptyMessage(1)
                handler.postDelayed(this, 500) // Poll every 500ms
            }
        }
    }

    // Broadcast receiver for download completion notification
    val completionReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)
            // The completion broadcast covers every DownloadManager task, so a broadcast is acted
            // on only when its id matches the tracked one.
            if (id == downloadId) {
                handler.sendEmptyMessage(2)
            }
        }
    }

    fun download(context: Context, apkUrl: String?, version: String?, listener: DownloadListener) {
        // Both values are required because the version names the file and the preference key.
        if (apkUrl.isNullOrBlank() || version.isNullOrBlank()) {
            listener.onError("Invalid APK URL or version identifier")
            return
        }

        // Both must be set before findExistingApk(), which reads them to locate the file and the
        // stored id.
        versionName = version
        downloadIdKey = "downloadId_$version"
        this.listener = listener
        downloadManager =
            context.getSystemService(Context.DOWNLOAD_SERVICE) as? DownloadManager ?: run {
                GMLogUtils.e(TAG, "DownloadManager service not available")
                listener.onError("Download service not available")
                return
            }

        // 首先检查本地是否存在对应版本的APK文件（无论任务状态如何）
        val existingApk = findExistingApk(context)
        // download() itself never enqueues a transfer; when no usable file is found it returns
        // without a callback, and startDownload() must be called separately.
        if (existingApk != null) {
            GMLogUtils.i(TAG, "Local file exists for $version, skipping download")
            listener.onComplete(1) // 触发安装
        }
    }

    /**
     * 查找已下载的APK文件
     */
    private fun findExistingApk(context: Context): File? {
        return try {
            val fileName = "app_update_${versionName}.apk"
            // Joining an empty child path and then the file name gives the app's external Download
            // directory plus app_update_<version>.apk, the same path that buildRequest() targets.
            val apkFile = File(
                context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
                ""
            ).let { dir ->
                File(dir, fileName)
            }

            // Files that are missing, unreadable or 10240 bytes or smaller are treated as absent.
            if (!isValidApkFile(apkFile)) return null

            // With a stored id, the file counts only if the system still reports that task as
            // successful. Without one, a file that passes the size check is returned as is.
            val downloadId = GMSPUtils.getInstance(context).getLong(downloadIdKey, -1L)
            if (downloadId != -1L) {
                verifyDownloadedFile(context, downloadId, apkFile)
            } else {
                // 文件存在但没有下载记录，可能是之前下载的但记录丢失，直接使用
                GMLogUtils.i(TAG, "Found existing APK file without download record: ${apkFile.absolutePath}")
                apkFile
            }
        } catch (e: Exception) {
            GMLogUtils.e(TAG, "Error checking existing APK: ${e.message}")
            // Any failure reads as "no file", so callers go on to download or query instead of
            // aborting.
            null
        }
    }

    /**
     * 开始新的下载任务
     */
    fun startDownload(context: Context, apkUrl: String?) {
        try {
            // Returns silently here; the listener gets no error for a blank URL in this method.
            if (apkUrl.isNullOrBlank()) {
                GMLogUtils.i(TAG, "apkUrl is null or blank")
                return
            }

            // Check if we have a previous download task
            GMSPUtils.getInstance(context).getLong(downloadIdKey, -1L).takeIf { id ->
                id != -1L && resumeExistingDownload(
                    context,
                    downloadManager,
                    id,
                    apkUrl
                )
            }
                ?: run {
                    // Reached when no id is stored or resumeExistingDownload() returned false,
                    // meaning the old task was absent, failed, unknown, unreadable, or successful
                    // but without its file.
                    GMLogUtils.i(TAG, "Starting new download task")
                    val request = buildRequest(context, apkUrl)
                    downloadId = downloadManager.enqueue(request)
                    // Persisting the id under the version key lets a later call resume this task
                    // instead of enqueuing a duplicate.
                    GMSPUtils.getInstance(context).put(downloadIdKey, downloadId)
                    beginTracking(context)
                }
        } catch (e: Exception) {
            // Also catches the error from an uninitialized downloadManager when download() has not
            // completed first.
            listener?.onError("Failed to start download: ${e.message}")
        }
    }

    /**
     * Returns true when it has taken over the request by tracking, reporting completion or
     * restarting, and false when the caller should enqueue a fresh task.
     */
    private fun resumeExistingDownload(
        context: Context,
        manager: DownloadManager,
        taskId: Long,
        apkUrl: String
    ): Boolean {
        return try {
            val query = DownloadManager.Query().setFilterById(taskId)
            manager.query(query).use { cursor ->
                if (!cursor.moveToFirst()) {
                    GMLogUtils.d(TAG, "No download task found with ID: $taskId")
                    // A non-local return out of the inline use block, so the cursor is still
                    // closed.
                    return false
                }

                val status = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS))
                when (status) {
                    DownloadManager.STATUS_PENDING, DownloadManager.STATUS_RUNNING -> {
                        GMLogUtils.i(TAG, "Resuming previous download task: $taskId")
                        // Adopts the old task id so progress queries and the completion broadcast
                        // match it.
                        downloadId = taskId

                        // Register broadcast receiver
                        try {
                            // Unregistering first prevents registering the same receiver twice
                            // when tracking is restarted.
                            context.unregisterReceiver(completionReceiver)
                        } catch (e: Exception) {
                            // Receiver wasn't registered, continue
                        }

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) context.registerReceiver(
                            completionReceiver,
                            IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE), Context.RECEIVER_EXPORTED
                        ) else context.registerReceiver(completionReceiver, IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE))

                        // Same tracking start as beginTracking(): set the flag, post the first
                        // poll immediately, then notify onStart.
                        isDownloading = true
                        handler.post(progressPoller)
                        listener?.onStart()
                        return true
                    }
                    DownloadManager.STATUS_SUCCESSFUL -> {
                        // Check if the downloaded file still exists and is valid
                        val verifiedFile = findExistingApk(context)
                        if (verifiedFile != null) {
                            GMLogUtils.i(TAG, "Previous download already completed and file exists")
                            listener?.onComplete(1) // Previous download already completed
                            return true
                        } else {
                            // File was deleted or corrupted, remove record and restart download
                            GMLogUtils.w(TAG, "Downloaded file not found or invalid, removing record and restarting")
                            // Removing the successful task record lets the caller enqueue a fresh
                            // download under a new id.
                            manager.remove(taskId)
                            return false // Will continue to start new download in startDownload()
                        }
                    }
                    DownloadManager.STATUS_PAUSED -> {
                        // Paused task is dropped and the download is started again
                        manager.remove(taskId)
                        // The nested call looks up the same stored id again. When that lookup
                        // yields false, it enqueues a new task and overwrites the stored id.
                        startDownload(context, apkUrl)
                        // Returns true so the outer startDownload() does not enqueue a second task
                        // after the nested call.
                        return true
                    }
                    DownloadManager.STATUS_FAILED -> {
                        GMLogUtils.w(TAG, "Previous download failed, removing and restarting")
                        manager.remove(taskId)
                        return false // Will continue to start new download in startDownload()
                    }
                    else -> {
                        GMLogUtils.w(TAG, "Unknown download status: $status")
                        manager.remove(taskId)
                        return false // Will continue to start new download in startDownload()
                    }
                }
            }
        } catch (e: Exception) {
            GMLogUtils.e(TAG, "Error checking existing download: ${e.message}")
            // Any error while reading the old task discards it, so startDownload() always falls
            // back to a new request.
            manager.remove(taskId)
            return false // Will continue to start new download in startDownload()
        }
    }

    private fun buildRequest(context: Context, apkUrl: String): DownloadManager.Request {
        // Must stay identical to the name in findExistingApk(), or finished downloads would never
        // be found locally.
        val fileName = "app_update_${versionName}.apk"

        return DownloadManager.Request(Uri.parse(apkUrl)).apply {
            setTitle("应用更新")
            setDescription("正在下载新版本...")
            setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
            // Writes into the app-specific external files directory, which needs no storage
            // permission and is removed with the app.
            setDestinationInExternalFilesDir(
                context,
                Environment.DIRECTORY_DOWNLOADS,
                fileName
            )
            // Both network restrictions are lifted, so the transfer also proceeds on metered and
            // roaming connections.
            setAllowedOverMetered(true)
            setAllowedOverRoaming(true)
        }
    }

    /**
     * 验证已下载的文件
     */
    private fun verifyDownloadedFile(
        context: Context,
        downloadId: Long,
        apkFile: File
    ): File? {
        // Looks up its own manager instead of the lateinit field, so this check does not depend on
        // that field having been set.
        val downloadManager =
            context.getSystemService(Context.DOWNLOAD_SERVICE) as? DownloadManager
                ?: return null

        return try {
            downloadManager.query(DownloadManager.Query().setFilterById(downloadId))
                .use { cursor ->
                    if (cursor.moveToFirst()) {
                        val status =
                            cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS))
                        // Only a successful status accepts the file. A pending, running, paused or
                        // failed task returns null even though the file passed the size check.
                        if (status == DownloadManager.STATUS_SUCCESSFUL) {
                            GMLogUtils.i(TAG, "Found existing and complete APK file: ${apkFile.absolutePath}")
                            apkFile
                        } else {
                            // 下载未完成，返回null让新的下载任务继续
                            GMLogUtils.i(TAG, "Found APK file but download not completed, status: $status")
                            null
                        }
                    } else {
                        // 下载任务不存在，返回null
                        null
                    }
                }
        } catch (e: Exception) {
            GMLogUtils.e(TAG, "Error verifying downloaded APK: ${e.message}")
            null
        }
    }

    /**
     * 验证APK文件有效性
     */
    private fun isValidApkFile(file: File): Boolean {
        // 10 * 1024 = 10240 bytes, and the comparison is strict, so a file of exactly 10240 bytes
        // is rejected.
        return file.exists() &&
                file.canRead() &&
                file.length() > 10 * 1024 // 最小10KB
    }

    private const val TAG = "GMUpdate"
    fun logStatus(status: Int, message: String) {
        // Levels other than ERROR, INFO and DEBUG skip the console log, but every message is still
        // written by writeLog.
        when (status) {
            Log.ERROR -> GMLogUtils.e(TAG, message)
            Log.INFO -> GMLogUtils.i(TAG, message)
            Log.DEBUG -> GMLogUtils.d(TAG, message)
        }
        GMLogUtils.writeLog("$TAG,$message")
    }

    private fun beginTracking(context: Context) {
        // Register broadcast receiver
        try {
            // Unregistering first prevents a double registration when tracking starts more than
            // once in a process.
            context.unregisterReceiver(completionReceiver)
        } catch (e: Exception) {
            // Receiver wasn't registered, continue
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) context.registerReceiver(
            completionReceiver,
            IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE), Context.RECEIVER_EXPORTED
        ) else context.registerReceiver(completionReceiver, IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE))

        // Start progress polling
        isDownloading = true
        // Posting instead of waiting makes the first progress query run on the next main-loop
        // turn.
        handler.post(progressPoller)
        listener?.onStart()
    }

    // Installation handling with FileProvider support
    fun installIfDownloaded(context: Context, version: String?) {
        // Sets the version state itself below, so it can run without a prior download() call,
        // though the fallback query still needs downloadManager.
        if (version.isNullOrBlank()) {
            GMLogUtils.d(TAG, "Invalid version identifier")
            return
        }

        try {
            versionName = version
            downloadIdKey = "downloadId_$version"
            
            // 优先查找本地文件
            val existingApk = findExistingApk(context)
            // A verified local file wins, and the stored id is kept in that case.
            if (existingApk != null) {
                installApk(context, existingApk)
                return
            }

            // 如果没有找到本地文件，才查询下载任务
            val query = DownloadManager.Query().setFilterById(GMSPUtils.getInstance(context).getLong(downloadIdKey, downloadId))
            downloadManager.query(query).use { cursor ->
                if (!cursor.moveToFirst() ||
                    cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS)) !=
                    DownloadManager.STATUS_SUCCESSFUL
                ) {
                    // This return exits installIfDownloaded entirely, so an unfinished or missing
                    // task simply does nothing.
                    return
                }

                // Use safe URI to file path conversion
                val apkFile: File? = try {
                    val uri = Uri.parse(
                        cursor.getString(
                            cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI)
                        )
                    )
                    // COLUMN_LOCAL_URI holds a file URI string, and its path part gives the
                    // filesystem location checked below.
                    uri.path?.let { File(it) }
                } catch (e: Exception) {
                    val errorMessage = "Failed to parse APK file path: ${e.message}"
                    GMLogUtils.e(TAG, errorMessage)
                    GMLogUtils.writeLog("$TAG,$errorMessage")
                    null
                }

                if (apkFile != null && isValidApkFile(apkFile)) {
                    installApk(context, apkFile)
                    // The stored id is cleared after the install is launched, so the next check
                    // for this version starts without a download record.
                    GMSPUtils.getInstance(context).remove(downloadIdKey)
                } else if (apkFile == null) {
                    GMLogUtils.e(TAG, "Failed to get APK file from cursor")
                    GMLogUtils.writeLog("$TAG,Failed to get APK file from cursor")
                } else {
                    logStatus(Log.ERROR, "APK is corrupted or unavailable")
                    GMToastUtils.show("文件损坏或不可用，请重新下载")
                }
            }
        } catch (e: Exception) {
            logStatus(Log.ERROR, "Failed to install APK: ${e.message}")
        }
    }

    private fun installApk(context: Context, apkFile: File) {
        try {
            logStatus(Log.INFO, "apk install prepare")
            val intent = Intent(Intent.ACTION_VIEW).apply {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // FileProvider needs a provider declared with this authority and a path
                    // covering the download directory; otherwise getUriForFile throws, and the
                    // catch below logs it.
                    val apkUri = FileProvider.getUriForFile(
                        context,
                        "${context.packageName}.fileprovider",
                        apkFile
                    )
                    // Grants read access to every activity that can handle this view intent, not
                    // only the one the system finally chooses.
                    context.packageManager.queryIntentActivities(this, PackageManager.MATCH_DEFAULT_ONLY).forEach {
                        context.grantUriPermission(it.activityInfo.packageName, apkUri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    }

                    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    setDataAndType(apkUri, "application/vnd.android.package-archive")
                } else {
                    // Below API 24 a plain file URI is passed directly, with no permission grant.
                    setDataAndType(
                        Uri.fromFile(apkFile),
                        "application/vnd.android.package-archive"
                    )
                }
                // Needed because the context may not be an Activity, and starting an activity from
                // a non-Activity context requires a new task.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        } catch (e: Exception) {
            logStatus(Log.ERROR, "install apk error:${e.message}")
        }
    }
}
