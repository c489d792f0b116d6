package com.galravex.pay.wechat

import android.content.Context
import android.webkit.WebView

/** The WebView the H5 pay pages show in. */
class GMPayWebView(context: Context) : WebView(context)
