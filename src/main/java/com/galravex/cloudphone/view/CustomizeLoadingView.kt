package com.galravex.cloudphone.view

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ProgressBar

/** What the cloud player shows while the cloud phone connects. */
class CustomizeLoadingView(context: Context) : FrameLayout(context) {
    init {
        setBackgroundColor(Color.BLACK)
        addView(ProgressBar(context), LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
    }
}
