package com.galravex.cloudphone.bean

/**
 *Description:狀態
 */
data class StatusBean(
    var errorDesc: String? = "",
    var errorCode: Int? = 0
)
