package com.galravex.cloudphone.callback

/** The native failed-start pop's two buttons. */
interface CloudGameFailedConfigCallback {
    fun exitGame()

    fun jumpToPage()
}
