/*
 * Shows a non-focusable notice with a title and body text at the top centre of an activity.
 * initPopupWindow sets its width, height and animation, and showPopWindow fills both texts and
 * displays it.
 */
package com.galravex.customerservice.view

import android.app.Activity
import android.content.res.Resources
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.galravex.customerservice.R
import sdk.common.util.DensityUtil

/**
 * 权限描述 悬浮窗
 */
class PermissionDescriptionPop(var mContext: Activity) : BasePopWindow(), View.OnClickListener {

    private lateinit var popTitleTv: TextView
    private lateinit var popContentTv: TextView

    init {
        initView()
    }

    private fun initView() {
        val root = LayoutInflater.from(mContext).inflate(R.layout.sdk_pop_permission_des, null)
        contentView = root
        popTitleTv = root.findViewById(R.id.popTitleTv)
        popContentTv = root.findViewById(R.id.popContentTv)
    }

    override fun initPopupWindow() {
        // 设置宽
        width = Resources.getSystem().displayMetrics.widthPixels - DensityUtil.dp2px(20.0f)
        height = WindowManager.LayoutParams.WRAP_CONTENT
        // 设置能否获取焦点
        isFocusable = false
        animationStyle = R.style.popPushUpStyle
    }

    override fun onClick(view: View?) {
    }

    fun showPopWindow(titleStr: String, contentStr: String) {
        // While the popup is already showing, the call is ignored and the texts are not replaced.
        if (!isShowing) {
            popTitleTv.text = titleStr
            popContentTv.text = contentStr
            showAtLocation(mContext.window.decorView, Gravity.TOP or Gravity.CENTER_HORIZONTAL, 0, 0)
        }
    }
}
