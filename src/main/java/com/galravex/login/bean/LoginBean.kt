package com.galravex.login.bean

import java.io.Serializable

/**
 * A login's answer: the account, its token, its real-name state (ageStatus 0 = not real-named) and what
 * the server asks of it (user_cancel 1 = the account is being logged off, bind_phone 1 = bind a phone);
 * a login refused for a phone check carries uToken (and uPhone).
 */
class LoginBean(
    var uid: String? = null,
    var token: String? = null,
    var userName: String? = null,
    var mobile: String? = null,
    var ageStatus: Int? = null,
    var chat_service: String? = null,
    var user_cancel: Int? = null,
    var is_first_login: Boolean? = null,
    var bind_phone: Int? = null,
    var uToken: String? = null,
    var uPhone: String? = null,
    var reigster: Int? = null
) : Serializable
