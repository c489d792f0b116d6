package com.galravex.customerservice.view

import android.content.Intent
import android.os.Environment
import android.webkit.WebChromeClient
import lib.core.permission.request.PermissionCallback
import java.io.File

/**
 * The answer to the page's file chooser permission request: the description banner goes (also when it
 * is still to come), and a refusal answers the page's callback with nothing.
 */
internal abstract class FileChooserPermissionCallback(
    protected val webView: CustomerServiceWebView,
    protected val params: WebChromeClient.FileChooserParams?
) : PermissionCallback {

    override fun onGranted() {
        dismissDescription()
        choose()
    }

    override fun onDenied(neverAskAgain: Boolean) {
        dismissDescription()
        webView.uploadMessage?.onReceiveValue(null)
        webView.uploadMessage = null
    }

    protected abstract fun choose()

    private fun dismissDescription() {
        webView.permissionDescriptionPop?.dismiss()
        webView.permissionDescriptionPop = null
    }
}

/** Camera granted: a photo (or a video when the page accepts only video) into the app's own files. */
internal class CameraPermissionCallback(
    webView: CustomerServiceWebView,
    params: WebChromeClient.FileChooserParams?
) : FileChooserPermissionCallback(webView, params) {

    override fun choose() {
        val takePhotos = params?.acceptTypes.orEmpty().none { it.startsWith("video/") }
        val type = if (takePhotos) Environment.DIRECTORY_PICTURES else Environment.DIRECTORY_MOVIES
        val dir = File(webView.getSelfCachePath(webView.context, type))
        dir.mkdirs()
        webView.photoFile = File(dir, "cs_${System.currentTimeMillis()}" + if (takePhotos) ".jpg" else ".mp4")
        webView.startCamera(takePhotos)
    }
}

/** Storage granted: the system picker for the types the page accepts. */
internal class StoragePermissionCallback(
    webView: CustomerServiceWebView,
    params: WebChromeClient.FileChooserParams?
) : FileChooserPermissionCallback(webView, params) {

    override fun choose() {
        val intent = params?.createIntent()
            ?: Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*")
        webView.mContext?.startActivityForResult(intent, webView.FILE_REQUEST_CODE)
    }
}
