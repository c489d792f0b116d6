package com.galravex.login.bean

/**
 * The one-key login settings: its business id, whether it is on (switch 1), whether it comes before the
 * password page (firstShow 1), and whether fast register is offered (quickRegStatus 1).
 */
class InitYiDunBean(
    var businessId: String? = null,
    var switch: Int? = null,
    var firstShow: Int? = null,
    var quickRegStatus: Int? = null
)
