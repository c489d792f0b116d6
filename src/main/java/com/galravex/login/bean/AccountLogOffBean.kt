package com.galravex.login.bean

/** The texts of a finished account log-off. */
class AccountLogOffBean(var top: String? = null, var mid: String? = null, var down: String? = null)
