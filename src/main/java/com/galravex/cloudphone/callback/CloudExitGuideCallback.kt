package com.galravex.cloudphone.callback

/** The host's answer to checkShowExitGuide: show the exit guide, or not; the guide's exit button. */
interface CloudExitGuideCallback {
    fun isShowPop(show: Boolean)

    fun exitGame()
}
