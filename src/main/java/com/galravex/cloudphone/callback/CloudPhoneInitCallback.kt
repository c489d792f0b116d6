package com.galravex.cloudphone.callback

/** The host hears how the cloud phone's init ended, and pays what the cloud phone asks for. */
interface CloudPhoneInitCallback {
    fun initSuccess()

    fun initError(code: Int, msg: String)

    fun payment(data: String?)
}
