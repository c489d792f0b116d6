/*
 * Embeds a customer-service chat page in a WebView and connects the page's file uploads to the
 * host activity. At construction it turns on JavaScript, turns off caching and blocks mixed
 * content. It opens links with one fixed prefix in an external viewer and takes over the page's
 * file chooser. Each chooser request stores its callback in uploadMessage, shows a permission
 * explanation popup and asks PermissionHelper for camera or storage access. The host must forward
 * activity results to onHandleActivityResult. That method answers the stored callback with the
 * picked files, the captured photoFile, or null on cancel.
 */
package com.galravex.customerservice.view

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.provider.MediaStore
import android.text.TextUtils
import android.util.AttributeSet
import android.webkit.SslErrorHandler
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.core.content.FileProvider

import com.galravex.lib.util.GMToastUtils

import java.io.File

import lib.core.permission.PermissionHelper

@SuppressLint("SetJavaScriptEnabled")
internal class CustomerServiceWebView : WebView {
    /**
     * Callback of the chooser request that is still waiting for a result; it is cleared after each
     * answer so it is answered at most once.
     */
    var uploadMessage: ValueCallback<Array<Uri>>? = null
    /**
     * Codes sent with startActivityForResult and matched again in onHandleActivityResult, so they
     * must not collide with other request codes the host activity uses.
     */
    val IMAGE_REQUEST_CODE = 101
    val VIDEO_REQUEST_CODE = 102
    val FILE_REQUEST_CODE = 104
    /**
     * Camera output target: getUri turns it into the EXTRA_OUTPUT URI, and onHandleActivityResult
     * returns it only if the file exists.
     */
    var photoFile: File? = null
    var permissionDescriptionPop: PermissionDescriptionPop? = null
    /**
     * Host activity used to start activities and request permissions; GameCustomerServicePop sets
     * it in showPopWindow before loading the page.
     */
    var mContext: Activity? = null

    constructor(context: Context) : super(context) {
        initSet()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initSet()

    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initSet()

    }

    /**
     * Returns the app-specific external directory for type. When external storage is unavailable
     * it builds filesDir/type/ by hand without creating it; for type "photo" the fallback is
     * .../files/photo/ with a trailing separator, while the external path has none.
     */
    fun getSelfCachePath(context: Context, type: String): String {
        val externalFilesDir = context.getExternalFilesDir(type)
        if (externalFilesDir == null) {
            return context.filesDir.absolutePath + File.separator + type + File.separator
        }

        return externalFilesDir.absolutePath
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun initSet() {
        // DOM storage and databases are off, so page state lives only in memory; JavaScript is
        // also what lets GameCustomerServicePop call finallySession.
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = false
        settings.databaseEnabled = false
        // LOAD_NO_CACHE fetches every resource from the network, and MIXED_CONTENT_NEVER_ALLOW
        // drops http resources inside an https page.
        settings.cacheMode = WebSettings.LOAD_NO_CACHE
        settings.blockNetworkImage = false
        settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW

        webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
            }

            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                super.onReceivedError(view, request, error)
            }


            override fun onReceivedHttpError(
                view: WebView?,
                request: WebResourceRequest?,
                errorResponse: WebResourceResponse?
            ) {
                super.onReceivedHttpError(view, request, errorResponse)
            }


            override fun onReceivedSslError(
                view: WebView,
                handler: SslErrorHandler,
                error: SslError
            ) {
                // 证书校验失败时不继续加载
                handler.cancel()
            }

            // Returning true keeps the chat page in place while the link opens elsewhere; other
            // URLs go to the default handling, which returns false and loads them inside this
            // WebView.
            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest
            ): Boolean {
                val newUrl = request.url.toString()

                // 游戏客服聊天时 当发图片消息时候 点击图片填充可能会跳转，需要判断和跳转
                if (!TextUtils.isEmpty(newUrl) && newUrl.startsWith("https://res.kf.service.example/im/customer/")) {
                    mContext!!.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(newUrl)))
                    return true
                }
                return super.shouldOverrideUrlLoading(view, request)
            }
        }

        webChromeClient = object : WebChromeClient() {
            // Returning true takes ownership of filePathCallback, and the WebView opens no new
            // chooser until it is answered. That happens later in onHandleActivityResult or in the
            // failure path of startCamera.
            override fun onShowFileChooser(
                webView: WebView?,
                filePathCallback: ValueCallback<Array<Uri>>?,
                fileChooserParams: FileChooserParams?
            ): Boolean {
                // An earlier unanswered request is released with null before the new callback
                // replaces it.
                if (null != uploadMessage) {
                    uploadMessage!!.onReceiveValue(null)
                }
                uploadMessage = null
                uploadMessage = filePathCallback
                if (fileChooserParams != null && fileChooserParams.isCaptureEnabled) {
                    //拍照
                    if (null == permissionDescriptionPop) {
                        permissionDescriptionPop = PermissionDescriptionPop(mContext!!)
                    }
                    // The explanation popup is posted 300 ms later, while the permission request
                    // below is issued at once.
                    postDelayed({
                        permissionDescriptionPop?.showPopWindow(
                            "相机",
                            "我们需要使用您的相机权限，用于完成拍照发送图片的功能"
                        )
                    }, 300)
                    val cameraPermission = arrayOf(Manifest.permission.CAMERA)
                    PermissionHelper.requestPermissions(mContext, CameraPermissionCallback(
                        this@CustomerServiceWebView,
                        fileChooserParams
                    ),
                        *cameraPermission
                    )
                } else {
                    val storagePermissionCallback =
                        StoragePermissionCallback(this@CustomerServiceWebView, fileChooserParams)
                    // From API 33 the media-specific read permissions are requested instead of the
                    // general storage permissions.
                    val storagePermission = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        //>=33
                        arrayOf(
                            Manifest.permission.READ_MEDIA_IMAGES,
                            Manifest.permission.READ_MEDIA_VIDEO
                        )
                    } else {
                        arrayOf(
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                        )
                    }
                    if (null == permissionDescriptionPop) {
                        permissionDescriptionPop = PermissionDescriptionPop(mContext!!)
                    }
                    postDelayed({
                        permissionDescriptionPop?.showPopWindow(
                            "存储",
                            "我们需要使用您的存储读写权限，用于完成选择发送图片的功能"
                        )
                    }, 300)
                    PermissionHelper.requestPermissions(mContext, storagePermissionCallback, *storagePermission)
                }
                return true
            }
        }
    }

    /**
     * Starts image capture, or video capture when takePhotos is false, writing to the URI from
     * getUri. If anything throws, such as a missing photoFile or no activity for the intent, the
     * popup is dropped. The pending callback then gets null so the page can choose again.
     */
    fun startCamera(takePhotos: Boolean) {
        //拍照
        try {
            val intent = Intent()
            val imageUri: Uri = getUri()
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
            intent.addCategory(Intent.CATEGORY_DEFAULT)
            if (takePhotos) {
                intent.action = MediaStore.ACTION_IMAGE_CAPTURE
                mContext?.startActivityForResult(intent, IMAGE_REQUEST_CODE)
            } else {
                intent.action = MediaStore.ACTION_VIDEO_CAPTURE
                mContext?.startActivityForResult(intent, VIDEO_REQUEST_CODE)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            permissionDescriptionPop?.dismiss()
            permissionDescriptionPop = null
            uploadMessage?.onReceiveValue(null)
            uploadMessage = null
            GMToastUtils.showLength("设备不支持")
        }
    }

    private fun getUri(): Uri {
        val uri: Uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            FileProvider.getUriForFile(
                mContext!!.applicationContext,
                mContext!!.packageName + ".fileprovider",
                photoFile!!
            )
        } else {
            Uri.fromFile(photoFile)
        }
        return uri
    }

    /**
     * A non-OK result first answers and clears the callback, so the branches below then return
     * early; a cancelled photo with code 101 yields just null.
     */
    fun onHandleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode != Activity.RESULT_OK) {
            uploadMessage?.onReceiveValue(null)
            uploadMessage = null
        }
        if (requestCode == FILE_REQUEST_CODE) {
            //文件
            if (null == uploadMessage) {
                return
            }
            // parseResult reads the picked URIs from data and gives null unless resultCode is
            // RESULT_OK.
            val r = WebChromeClient.FileChooserParams.parseResult(resultCode, data)
            uploadMessage?.onReceiveValue(r)
            uploadMessage = null

        } else if (requestCode == IMAGE_REQUEST_CODE || requestCode == VIDEO_REQUEST_CODE) {
            //相机
            if (null == uploadMessage) {
                return
            }
            // The result is a file: URI built from the absolute path, not the FileProvider URI
            // given to the camera; if the file is missing the callback stays pending until the
            // next chooser request releases it.
            if (photoFile != null && photoFile?.exists() == true) {
                val imgUri = Uri.parse("file:" + photoFile?.absolutePath)
                val results = arrayOf(imgUri)
                uploadMessage?.onReceiveValue(results)
                uploadMessage = null
            }
        }
    }
}
