package com.galravex.lib.db.login

/**
 * A saved account of password login (table PasswordLogin).
 */
data class PasswordLoginBean(var account: String?, var password: String?, var time: Long)
