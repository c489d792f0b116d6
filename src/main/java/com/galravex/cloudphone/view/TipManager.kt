package com.galravex.cloudphone.view

import android.app.Activity
import android.widget.PopupWindow

/** A tip bubble beside the float ball: it follows the ball and goes with it. */
class TipManager(private val activity: Activity) {
    private var tip: PopupWindow? = null

    fun hideTip() {
        tip?.dismiss()
        tip = null
    }

    /** Beside the ball at (x, y): right of it on the left half of the screen, else left of it. */
    fun updateTipPosition(x: Int, y: Int, isLeft: Boolean, iconSize: Int) {
        val tip = tip ?: return
        if (tip.isShowing && !activity.isFinishing) {
            tip.update(if (isLeft) x + iconSize else x - tip.contentView.width, y, -1, -1)
        }
    }
}
