/*
 * A fixed-size, centred popup that tells the player a game failed to start. It shows a reason
 * supplied by the caller and has a single confirm button. Construction inflates the layout and
 * wires the button, so show() only has to fill in the text and display the window. A tap on the
 * button dismisses the popup and hands control to CloudGameFailedCallback.exitGame(), but only
 * when CloudFeatureFlags.canExit() returns false; otherwise the tap has no effect.
 */
package com.galravex.cloudphone.view

import android.app.Activity
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.TextView
import com.galravex.cloudphone.R
import com.galravex.cloudphone.callback.CloudGameFailedCallback
import sdk.storage.CloudFeatureFlags
import sdk.common.util.DensityUtil

/**
 * 弹窗：游戏开启失败提醒
 */
class CloudGameFailedPop(var activity: Activity, var cloudGameFailedCallback: CloudGameFailedCallback) :
    BasePopWindow() {

    private lateinit var tv_game_failed_reason: TextView
    private lateinit var tv_know: TextView

    init {
        initView()
    }

    private fun initView() {
        isClippingEnabled = true
        animationStyle = R.style.cpBasicDialogAnim
        isOutsideTouchable = false
        isFocusable = false
        width = DensityUtil.dp2px(323f)
        height = DensityUtil.dp2px(170f)
        LayoutInflater.from(activity).apply {
            contentView = inflate(R.layout.cp_pop_game_failed, null)
        }.also {
            tv_game_failed_reason = contentView.findViewById(R.id.tv_game_failed_reason)
            tv_know = contentView.findViewById(R.id.tv_know)
        }

        tv_know.setOnClickListener {
            if (!CloudFeatureFlags.canExit()) {
                dismissPopWindow()
                cloudGameFailedCallback.exitGame()
            }

        }
    }

    /**
     * The message is set only while the popup is hidden, so a second call made while it is showing
     * keeps the first reason on screen.
     */
    fun show(activity: Activity, message: String) {
        if (isShowing.not()) {
            tv_game_failed_reason.text = message
            showAtLocation(
                activity.window.decorView,
                Gravity.CENTER,
                0, 0
            )
        }
    }
}
