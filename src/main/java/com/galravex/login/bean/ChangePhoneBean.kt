package com.galravex.login.bean

/** The account a forgotten password belongs to. */
class ChangePhoneBean(var uid: String? = null, var username: String? = null, var mobile: String? = null)
