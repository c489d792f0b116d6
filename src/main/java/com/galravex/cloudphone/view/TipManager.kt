package com.galravex.cloudphone.view

import android.app.Activity

/**
 * The ball's tip bubbles beside it. Nothing in the module shows one (the ball's own tip strip is its
 * tipsLayout), so there is none to hide or to move with the ball.
 */
@Suppress("UNUSED_PARAMETER")
class TipManager(activity: Activity) {
    fun hideTip() {
    }

    fun updateTipPosition(x: Int, y: Int, isLeft: Boolean, iconSize: Int) {
    }
}
