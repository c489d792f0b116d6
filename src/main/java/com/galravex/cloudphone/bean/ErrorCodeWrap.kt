/*
 * Wraps a nullable list of error-code groups; the list is null unless set.
 */
package com.galravex.cloudphone.bean

data class ErrorCodeWrap(
    var typeList: ArrayList<ListGameSdkErrorCodeBean>? = null
)
