package com.galravex.cloudphone.callback

/** How sending the game's data to the cloud phone server ended. */
interface SendDataToSDKCallback {
    fun onSuccess(data: String?)

    fun onFail(code: Int, msg: String?)
}
