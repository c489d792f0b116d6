package com.galravex.cloudphone.callback

/** The failed-start pop's button. */
interface CloudGameFailedCallback {
    fun exitGame()
}
