/*
 * Implementers hear a download's start, progress, error text and completion; nothing here fixes
 * which thread calls them.
 */
package com.galravex.update.upgrade.listener

/** What DownloadUtil tells of an APK download; onComplete type 0 = just downloaded, 1 = found already there. */
interface DownloadListener {
    fun onStart()

    fun onProgress(progress: Int)

    fun onError(message: String)

    fun onComplete(type: Int)
}
