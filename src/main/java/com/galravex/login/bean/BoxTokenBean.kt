package com.galravex.login.bean

/**
 * Desc: Box token实体类
 */
class BoxTokenBean(
    var certificate: String? = "",
    var certificateTime: Long? = 0L
)
