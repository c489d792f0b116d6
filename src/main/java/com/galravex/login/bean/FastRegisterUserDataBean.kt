package com.galravex.login.bean

/** An account and password the server offers for fast register. */
class FastRegisterUserDataBean(var account: String? = null, var password: String? = null)
