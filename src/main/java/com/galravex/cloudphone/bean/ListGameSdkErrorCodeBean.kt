/*
 * Groups StatusBean entries under one type code; fields default to 0, empty string, null.
 */
package com.galravex.cloudphone.bean

data class ListGameSdkErrorCodeBean(
    var typeCode: Int? = 0,//健康状态类型码
    var typeDesc: String? = "",//健康状态类型描述
    var errorCodes: ArrayList<StatusBean>? = null //健康状态描述列表
)
